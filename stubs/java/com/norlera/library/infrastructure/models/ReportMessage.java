/*
 * Stand-in for part of the Suntech ST device library (com.norlera.library), whose other parts the
 * project holds. Written from what StConnection, BootloaderCommands and STDriver call; the ST
 * device, its USB link and its update web service are not here.
 */
package com.norlera.library.infrastructure.models;

/**
 * A report from the ST device with the engine readings; type 1 carries them. Speed is in km/h,
 * odometer in km.
 */
public class ReportMessage implements IStMessage {
    private final int messageType;
    private final String deviceId;
    private final String vin;
    private final double rpm;
    private final String engineHours;
    private final String speed;
    private final String odometer;

    public ReportMessage(int messageType, String deviceId, String vin, double rpm, String engineHours, String speed, String odometer) {
        this.messageType = messageType;
        this.deviceId = deviceId;
        this.vin = vin;
        this.rpm = rpm;
        this.engineHours = engineHours;
        this.speed = speed;
        this.odometer = odometer;
    }

    public int getMessageType() { return messageType; }

    public String getDeviceId() { return deviceId; }

    public String getVin() { return vin; }

    public double getRpm() { return rpm; }

    public String getEngineHours() { return engineHours; }

    public String getSpeed() { return speed; }

    public String getOdometer() { return odometer; }
}
