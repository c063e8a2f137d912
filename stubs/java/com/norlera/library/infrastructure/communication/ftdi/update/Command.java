/*
 * Stand-in for part of the Suntech ST device library (com.norlera.library), whose other parts the
 * project holds. Written from what StConnection, BootloaderCommands and STDriver call; the ST
 * device, its USB link and its update web service are not here.
 */
package com.norlera.library.infrastructure.communication.ftdi.update;

/**
 * One bootloader command: its name, its bytes and how many bytes the device answers.
 */
public class Command {
    private final String name;
    private final byte[] code;
    private final int responseLength;

    public Command(String name, byte[] code, int responseLength) {
        this.name = name;
        this.code = code;
        this.responseLength = responseLength;
    }
}
