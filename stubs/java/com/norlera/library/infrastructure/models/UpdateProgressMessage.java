/*
 * Stand-in for part of the Suntech ST device library (com.norlera.library), whose other parts the
 * project holds. Written from what StConnection, BootloaderCommands and STDriver call; the ST
 * device, its USB link and its update web service are not here.
 */
package com.norlera.library.infrastructure.models;

public class UpdateProgressMessage implements IStMessage {
    private final String progressDescription;
    private final int progressPercentage;

    public UpdateProgressMessage(String progressDescription, int progressPercentage) {
        this.progressDescription = progressDescription;
        this.progressPercentage = progressPercentage;
    }

    public int getProgressPercentage() { return progressPercentage; }
}
