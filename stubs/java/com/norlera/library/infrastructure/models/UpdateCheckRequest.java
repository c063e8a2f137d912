/*
 * Stand-in for part of the Suntech ST device library (com.norlera.library), whose other parts the
 * project holds. Written from what StConnection, BootloaderCommands and STDriver call; the ST
 * device, its USB link and its update web service are not here.
 */
package com.norlera.library.infrastructure.models;

public class UpdateCheckRequest {
    private final String esn;
    private final String imei;
    private final int currentFirmwareVersion;
    private final long lastUpdatedTimestamp;
    private final String vin;
    private final long timestamp;
    private final String eldAppCompany;
    private final String eldAppVersion;
    private final String stApiVersion;

    public UpdateCheckRequest(String esn, String imei, int currentFirmwareVersion, long lastUpdatedTimestamp, String vin,
                              long timestamp, String eldAppCompany, String eldAppVersion, String stApiVersion) {
        this.esn = esn;
        this.imei = imei;
        this.currentFirmwareVersion = currentFirmwareVersion;
        this.lastUpdatedTimestamp = lastUpdatedTimestamp;
        this.vin = vin;
        this.timestamp = timestamp;
        this.eldAppCompany = eldAppCompany;
        this.eldAppVersion = eldAppVersion;
        this.stApiVersion = stApiVersion;
    }
}
