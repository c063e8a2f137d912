/*
 * Holds a byte array queued for sending, wrapped without copying in a ByteBuffer, together with a
 * start offset and a listener that dispose drops.
 */
package com.raven.ravensdk.ble;

import java.nio.ByteBuffer;

public final class OutgoingData implements CharacteristicChannelOut.Disposable {
    public final ByteBuffer buffer;
    public final int length;
    public final int offset;
    public OutgoingDataHandler.OutgoingDataListener listener;

    public OutgoingData(byte[] buffer, int offset, OutgoingDataHandler.OutgoingDataListener listener) {
        this.buffer = ByteBuffer.wrap(buffer);
        // The length is the whole array's length and is not reduced by offset.
        this.length = buffer.length;
        this.offset = offset;
        this.listener = listener;
    }

    @Override
    public final void dispose() {
        listener = null;
    }
}
