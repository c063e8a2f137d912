package ble.io;

import java.nio.ByteBuffer;

/**
 * Receives a ByteBuffer.
 */
public interface BufferConsumer {
    /**
     * @param buffer - the incoming ByteBuffer
     */
    void accept(ByteBuffer buffer);
}
