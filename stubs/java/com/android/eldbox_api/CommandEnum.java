/*
 * Stand-in for the ELDBOX device API's command table (com.android.eldbox_api.CommandEnum), which
 * is not part of the project. The device and its native framing library are not here and the
 * project does not show the command bytes, so each body here is a two-byte code of this stand-in
 * only; where the project shows the reply type of a query (version 0x6001, sleep delay 0x6002),
 * the query uses that code.
 */
package com.android.eldbox_api;

public class CommandEnum {
    public enum Response {
        checkErr(0x00, 0x01), checkSuccess(0x00, 0x02);

        private final byte[] command;

        Response(int high, int low) {
            this.command = new byte[]{(byte) high, (byte) low};
        }

        public byte[] getCommand() {
            return command.clone();
        }
    }

    public enum SimpleQueryOrSet {
        requestVersion(0x60, 0x01), requestSleepdelay(0x60, 0x02), requestDeviceSN(0x60, 0x03),
        requestBusProtocol(0x60, 0x04), requestWorkMode(0x60, 0x05), requestDTC(0x60, 0x06),
        requestClearDTC(0x60, 0x07), OTAFileSendComplete(0x50, 0x02);

        private final byte[] command;

        SimpleQueryOrSet(int high, int low) {
            this.command = new byte[]{(byte) high, (byte) low};
        }

        public byte[] getCommand() {
            return command.clone();
        }
    }

    public enum BusProtocol {
        J1939_Protocol(0x70, 0x01), J1587_Protocol(0x70, 0x02);

        private final byte[] command;

        BusProtocol(int high, int low) {
            this.command = new byte[]{(byte) high, (byte) low};
        }

        public byte[] getCommand() {
            return command.clone();
        }
    }

    public enum WorkMode {
        ELD_MODE(0x71, 0x01), PTR_MODE(0x71, 0x02), CMD_MODE(0x71, 0x03);

        private final byte[] command;

        WorkMode(int high, int low) {
            this.command = new byte[]{(byte) high, (byte) low};
        }

        public byte[] getCommand() {
            return command.clone();
        }
    }
}
