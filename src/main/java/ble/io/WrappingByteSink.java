package ble.io;

import java.nio.ByteBuffer;

/**
 * A ByteSink that allocates no memory.  Instead, each write wraps the incoming data
 * in a new ByteBuffer, which getBuffer returns until the next write.
 */
public final class WrappingByteSink implements ByteSink {
    public ByteBuffer buffer;

    @Override
    public final ByteBuffer getBuffer() {
        return buffer;
    }

    @Override
    public final boolean write(final byte[] data) {
        // The data is not copied: the buffer shares the caller's array, so later changes to that
        // array show through. Every write counts as complete.
        buffer = ByteBuffer.wrap(data);
        return true;
    }
}
