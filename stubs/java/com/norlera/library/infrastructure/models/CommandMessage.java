/*
 * Stand-in for part of the Suntech ST device library (com.norlera.library), whose other parts the
 * project holds. Written from what StConnection, BootloaderCommands and STDriver call; the ST
 * device, its USB link and its update web service are not here.
 */
package com.norlera.library.infrastructure.models;

/**
 * The device's answer to a command, as text.
 */
public class CommandMessage implements IStMessage {
    private final String text;

    public CommandMessage(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
