/*
 * Static factories that build one Command per step of the multi-part bootloader exchanges: get,
 * product id, version, read memory, erase, download, go, reset and protection changes. Each
 * factory returns a new Command that holds a label, the payload bytes and an int third argument.
 * The parts of one operation are meant to be sent in part order. Checksummed payloads use
 * Utilities.createChecksum, which XORs the bytes. Memory addresses are turned into bytes by
 * StringUtilities.parseAddress.
 */
package com.norlera.library;

import com.norlera.library.infrastructure.communication.ftdi.update.Command;

/**
 * Usage of commands are sequential such as Part1, Part2, etc.
 */
public class BootloaderCommands {
    /**
     * Frame markers used only by wrapCommand: two header bytes go before the payload and one
     * footer byte goes after it.
     */
    private final static byte FOOTER = (byte) 0xFE;
    private final static byte HEADER_1 = (byte) 0xFA;
    private final static byte HEADER_2 = (byte) 0xFB;
    private final static byte INITIALIZE = (byte) 0x7F;
    private final static String READ_SYSTEM_MEMORY_PART_2 = "Read System Memory Part 2";
    public final static String READ_SYSTEM_MEMORY_PART_3 = "Read System Memory Part 3";


    /**
     * Sends the given byte unchanged as the single payload byte. The byte-array overload below
     * sends a length byte instead.
     */
    public static Command downloadCommandPart3(byte address) {
        byte[] code = new byte[]{address};
        return new Command("Download - Part 3", code, 0);
    }

    public static Command downloadCommandPart5(byte checksum) {
        byte[] code = new byte[]{checksum};
        return new Command("Download - Part 5", code, 1);
    }

    /**
     * Sends one byte equal to the array length minus one, so a 4-byte address gives 3. An empty
     * array gives 0xFF after the cast.
     */
    public static Command downloadCommandPart3(byte[] address) {
        byte[] code = new byte[]{(byte) (address.length - 1)};
        return new Command("Download - Part 3", code, 0);
    }

    /**
     * Builds a temporary array of the length-minus-one byte followed by the data, XORs it, and
     * sends only that one checksum byte, not the data. For data {0x01, 0x02} the array is {0x01,
     * 0x01, 0x02} and the checksum is 0x02.
     */
    public static Command downloadCommandPart5(byte[] data) {
        byte[] code = new byte[data.length + 1];
        code[0] = (byte) (data.length - 1);
        int count = 1;
        for (byte b : data) {
            code[count++] = b;
        }

        byte[] checkSum = new byte[1];
        checkSum[0] = Utilities.createChecksum(code);
        return new Command("Download - Part 5", checkSum, 1);
    }

    public static Command GoCommandPart1() {
        byte[] code = new byte[]{};
        return new Command("Go - Part 1", code, 1);
    }

    public static Command GoCommandPart2() {
        byte[] code = new byte[5];
        code[0] = (byte) 0x00000008;                    // address byte 0
        code[1] = (byte) 0x00000800;                    // address byte 1
        code[2] = (byte) 0x00080000;                    // address byte 2
        code[3] = (byte) 0x08000000;                    // address byte 3
        // code[4] is still zero when the checksum is taken, so the XOR covers just the four
        // address bytes.
        code[4] = Utilities.createChecksum(code);       // address checksum

        return new Command("Go - Part 2", code, 1);
    }

    private static Command disableReadProtection() {
        return new Command("Disable Read Protection", new byte[]{(byte) 0x92, 0x6D}, 1);
    }

    private static Command disableWriteProtection() {
        return new Command("Disable Write Protection", new byte[]{}, 1);
    }

    public static Command downloadCommandPart1() {
        byte[] code = new byte[]{};
        return new Command("Download file Part 1", code, 1);
    }

    public static Command downloadCommandPart2(long address) {
        byte[] code = StringUtilities.parseAddress(address);
        return new Command("Download - Part 2", code, 1);
    }

    public static Command downloadCommandPart4(byte[] data) {
        return new Command("Download - Part 4", data, 0);
    }

    private static Command enableReadProtection() {
        byte[] code = new byte[]{(byte) 0x82, 0x7D};
        return new Command("Enable Read Protection", code, 1);
    }

    private static Command enableWriteProtection() {
        return new Command("Enable Write Protection", new byte[]{}, 1);
    }

    public static Command eraseMemorySectionsPart1() {
        return new Command("Erase Memory Part 1", new byte[]{}, 1);
    }

    public static Command eraseMemorySectionsPart2(byte[] sectionNumber) {
        return new Command("Erase Memory Part 2", sectionNumber, 0);
    }

    public static Command eraseMemorySectionsPart3(byte[] checksum) {
        return new Command("Erase Memory Part 3", checksum, 0);
    }

    public static Command eraseMemorySectionsPart4(byte[] sectionCode) {
        return new Command("Erase Memory Part 4", sectionCode, 1);
    }

    public static Command getCommand() {
        return new Command("Get", new byte[]{}, 15);
    }

    /**
     * Builds 56 two-byte section numbers, low byte first and then high byte, so for i = 5 the pair
     * at index 10 is {5, 0}. Since i stays below 256, the high byte is always 0.
     */
    private static byte[] getExtendedEraseMemoryAddressArray() {
        byte[] sectionNumberArray = new byte[112];

        for (int i = 0; i < 56; i++) {
            int sectionCode = i;
            byte sectionNumber1 = (byte) (sectionCode >> 8 & 255);
            byte sectionNumber2 = (byte) (sectionCode >> 0 & 255);

            int index = i * 2;

            sectionNumberArray[(index + 0)] = sectionNumber2;
            sectionNumberArray[(index + 1)] = sectionNumber1;
        }

        return sectionNumberArray;
    }

    public static Command getInitializeCommand() {
        byte[] data = new byte[]{INITIALIZE};
        return new Command("Initializer", data, 1);
    }

    public static Command getProductIdCommand() {
        return new Command("Product Id", new byte[]{}, 5);
    }

    public static Command getVersionReadProtectionCommand() {
        return new Command("Version and Read Protection", new byte[]{}, 5);
    }

    public static Command readSystemMemoryCommandPart1() {
        return new Command("Read System Memory Part 1", new byte[]{}, 1);
    }

    public static Command readSystemMemoryCommandPart2(long address) {
        byte[] code = StringUtilities.parseAddress(address);
        return new Command(READ_SYSTEM_MEMORY_PART_2, code, 1);
    }

    /**
     * Only the low byte of numOfBytes is sent, followed by its bitwise complement, so 16 gives
     * {0x10, 0xEF}. The third argument stays the full numOfBytes plus 2.
     */
    public static Command readSystemMemoryCommandPart3(int numOfBytes) {
        byte[] code = new byte[2];
        code[0] = (byte) numOfBytes;
        code[1] = (byte) ~code[0];
        return new Command(READ_SYSTEM_MEMORY_PART_3, code, numOfBytes + 2);
    }

    public static Command resetCommand() {
        // Sends the same single byte value as INITIALIZE (0x7F); only the label differs.
        byte[] data = new byte[]{127};
        return new Command("Resetting", data, 1);
    }

    /**
     * Picks the enable or disable builder. Enabling and disabling read protection send different
     * fixed two-byte payloads.
     */
    public static Command setReadProtection(boolean enable) {
        if (enable) {
            return enableReadProtection();
        } else {
            return disableReadProtection();
        }
    }

    public static Command setWriteProtection(boolean enable) {
        if (enable) {
            return enableWriteProtection();
        } else {
            return disableWriteProtection();
        }
    }

    /**
     * Returns a new array three bytes longer than the input: HEADER_1, HEADER_2, the command
     * bytes, then FOOTER. An empty command gives just the three frame bytes.
     */
    private static byte[] wrapCommand(byte[] command) {
        byte[] wrapped = new byte[command.length + 3];
        wrapped[0] = HEADER_1;
        wrapped[1] = HEADER_2;
        System.arraycopy(command, 0, wrapped, 2, command.length);
        wrapped[wrapped.length - 1] = FOOTER;
        return wrapped;
    }
}
