/*
 * Stand-in for part of the Suntech ST device library (com.norlera.library), whose other parts the
 * project holds. Written from what BootloaderCommands calls.
 */
package com.norlera.library;

public class StringUtilities {
    /**
     * A bootloader address frame: the four address bytes, most significant first, then their XOR
     * checksum (Utilities.createChecksum).
     */
    public static byte[] parseAddress(long address) {
        byte[] frame = new byte[5];
        for (int i = 0; i < 4; i++)
            frame[i] = (byte) (address >> (8 * (3 - i)));
        frame[4] = Utilities.createChecksum(new byte[]{frame[0], frame[1], frame[2], frame[3]});
        return frame;
    }
}
