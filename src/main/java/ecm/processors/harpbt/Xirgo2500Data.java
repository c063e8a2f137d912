/*
 * Data holder that Gson fills from a JSON object. @SerializedName binds each field to its short
 * JSON key, and the getters and setters read and write the fields directly. The class implements
 * Serializable, so it can be passed around as serialized data.
 */
package ecm.processors.harpbt;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Every field is a boxed type, String or array, so a key that is absent from the JSON leaves the
 * field null rather than zero.
 */
public class Xirgo2500Data implements Serializable {
    @SerializedName("EH")
    private Long engineHour;
    /**
     * The getter and setter pass this array by reference, and no copy is made.
     */
    @SerializedName("JEH")
    private Integer[] engineHour2;
    @SerializedName("FWM")
    private String firmware;
    @SerializedName("IG")
    private Integer ignition;
    /**
     * Like engineHour2, this array is shared with callers rather than copied.
     */
    @SerializedName("JOMI")
    private Integer[] odometerData;
    @SerializedName("RM")
    private Integer rpm;
    @SerializedName("SPT")
    private Integer speed;
    @SerializedName("VN")
    private String vin;

    public Long getEngineHour() {
        return engineHour;
    }

    public Integer[] getEngineHour2() {
        return engineHour2;
    }

    public String getFirmware() {
        return firmware;
    }

    public Integer getIgnition() {
        return ignition;
    }

    public Integer[] getOdometerData() {
        return odometerData;
    }

    public Integer getRpm() {
        return rpm;
    }

    public Integer getSpeed() {
        return speed;
    }

    public String getVin() {
        return vin;
    }

    public void setEngineHour(Long engineHour) {
        this.engineHour = engineHour;
    }

    public void setEngineHour2(Integer[] engineHour2) {
        this.engineHour2 = engineHour2;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public void setIgnition(Integer ignition) {
        this.ignition = ignition;
    }

    public void setOdometerData(Integer[] odometerData) {
        this.odometerData = odometerData;
    }

    public void setRpm(Integer rpm) {
        this.rpm = rpm;
    }

    public void setSpeed(Integer speed) {
        this.speed = speed;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }
}
