/*
 * Stand-in for part of the Suntech ST device library (com.norlera.library), whose other parts the
 * project holds. Written from what StConnection, BootloaderCommands and STDriver call; the ST
 * device, its USB link and its update web service are not here.
 */
package com.norlera.library.infrastructure.models;

/**
 * A firmware updated date of 0 means no update is available.
 */
public class UpdateCheckResponse {
    private final long firmwareUpdatedDate;
    private final String firmwareFileUrl;

    public UpdateCheckResponse(long firmwareUpdatedDate, String firmwareFileUrl) {
        this.firmwareUpdatedDate = firmwareUpdatedDate;
        this.firmwareFileUrl = firmwareFileUrl;
    }

    public long getFirmwareUpdatedDate() { return firmwareUpdatedDate; }

    public String getFirmwareFileUrl() { return firmwareFileUrl; }
}
