/*
 * Accumulates written chunks in a buffer of fixed capacity and reports when it is exactly full.
 */
package ble.io;

import java.nio.ByteBuffer;

/**
 * A ByteSink that uses a pre-allocated fixed-size ByteBuffer.
 */
public final class FixedByteSink implements ByteSink {
    public final ByteBuffer buffer;

    public FixedByteSink(int size) {
        buffer = ByteBuffer.allocate(size);
    }

    @Override
    public final ByteBuffer getBuffer() {
        return buffer;
    }

    @Override
    public final boolean write(byte[] data) {
        buffer.put(data);
        // For example, with size 20, writes of 8 then 12 bytes return false, then true.
        return buffer.position() == buffer.capacity();
    }
}
