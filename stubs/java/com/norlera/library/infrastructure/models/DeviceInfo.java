/*
 * Stand-in for part of the Suntech ST device library (com.norlera.library), whose other parts the
 * project holds. Written from what StConnection, BootloaderCommands and STDriver call; the ST
 * device, its USB link and its update web service are not here.
 */
package com.norlera.library.infrastructure.models;

/**
 * What is known of the attached device and of the app talking to it.
 */
public class DeviceInfo {
    private String eldAppCompany;
    private String eldAppVersion;
    private String stApiVersion;
    private String imei;
    private String esn;
    private String vin;
    private int currentFirmwareVersion;

    public String getEldAppCompany() { return eldAppCompany; }

    public void setEldAppCompany(String eldAppCompany) { this.eldAppCompany = eldAppCompany; }

    public String getEldAppVersion() { return eldAppVersion; }

    public void setEldAppVersion(String eldAppVersion) { this.eldAppVersion = eldAppVersion; }

    public String getStApiVersion() { return stApiVersion; }

    public void setStApiVersion(String stApiVersion) { this.stApiVersion = stApiVersion; }

    public String getImei() { return imei; }

    public void setImei(String imei) { this.imei = imei; }

    public String getEsn() { return esn; }

    public void setEsn(String esn) { this.esn = esn; }

    public String getVin() { return vin; }

    public void setVin(String vin) { this.vin = vin; }

    public int getCurrentFirmwareVersion() { return currentFirmwareVersion; }

    public void setCurrentFirmwareVersion(int currentFirmwareVersion) { this.currentFirmwareVersion = currentFirmwareVersion; }

    /**
     * Forgets the device; the app's own data stays.
     */
    public void clear() {
        esn = null;
        vin = null;
        currentFirmwareVersion = 0;
    }
}
