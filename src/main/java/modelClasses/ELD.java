/*
 * Plain data holder for the eld row: every field has a getter and a setter that store and return
 * the value unchanged, with no checks and no conversion to or from a cursor or ContentValues in
 * this class. Until the setters run, a fresh ELD reads 0 for every number and null for every text.
 */
package modelClasses;

/**
 * The single row of the eld table: this device's ELD settings (operating mode, configured flag,
 * language, mobile id, odometer delta, paired ECM device, ECM logging and automatic location
 * flags), the app version code it last ran with and when, and the last event sequence id used.
 */
public class ELD {
    private int operatingMode;
    private int configured;
    /**
     * Unlike ELDInformation, these text fields have no "" default, so callers of getLanguage,
     * getMobileId, getDeviceAddress and getDeviceName must expect null before the setters run.
     */
    private String language;
    private String mobileId;
    private int odometerDelta;
    private String deviceAddress;
    private String deviceName;
    private int logEcmData;
    private int automaticLocation;
    /**
     * appVersion is an int version code and timestampVersion a long time value; they are set
     * independently, so nothing here keeps them in step.
     */
    private int appVersion;
    private long timestampVersion;
    private int forceECMLinkConnection;
    /**
     * Only holds the number; nothing in this class increments it, so whoever issues a new sequence
     * id must set it back here.
     */
    private int lastSequenceId;

    public int getAppVersion() {
        return appVersion;
    }

    public int getAutomaticLocation() {
        return automaticLocation;
    }

    public int getConfigured() {
        return configured;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getForceECMLinkConnection() {
        return forceECMLinkConnection;
    }

    public String getLanguage() {
        return language;
    }

    public int getLastSequenceId() {
        return lastSequenceId;
    }

    public int getLogEcmData() {
        return logEcmData;
    }

    public String getMobileId() {
        return mobileId;
    }

    public int getOdometerDelta() {
        return odometerDelta;
    }

    public int getOperatingMode() {
        return operatingMode;
    }

    public long getTimestampVersion() {
        return timestampVersion;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    public void setAutomaticLocation(int automaticLocation) {
        this.automaticLocation = automaticLocation;
    }

    public void setConfigured(int configured) {
        this.configured = configured;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setForceECMLinkConnection(int forceECMLinkConnection) {
        this.forceECMLinkConnection = forceECMLinkConnection;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLastSequenceId(int lastSequenceId) {
        this.lastSequenceId = lastSequenceId;
    }

    public void setLogEcmData(int logEcmData) {
        this.logEcmData = logEcmData;
    }

    public void setMobileId(String mobileId) {
        this.mobileId = mobileId;
    }

    public void setOdometerDelta(int odometerDelta) {
        this.odometerDelta = odometerDelta;
    }

    public void setOperatingMode(int operatingMode) {
        this.operatingMode = operatingMode;
    }

    public void setTimestampVersion(long timestampVersion) {
        this.timestampVersion = timestampVersion;
    }
}
