package ble.io;

import java.nio.ByteBuffer;

/**
 * Stores incoming byte data in a ByteBuffer.
 */
public interface ByteSink {
    /**
     * Retrieves the ByteBuffer holding the stored data.
     *
     * @return the ByteBuffer holding the incoming data
     */
    ByteBuffer getBuffer();

    /**
     * Writes the incoming data out to whatever buffer this ByteSink holds.
     *
     * @param data - the incoming data
     * @return true once the buffer is complete
     */
    boolean write(byte[] data);
}
