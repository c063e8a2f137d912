/*
 * Holds one ELD record as built by RavenELD.convertRecord. Boxed fields are null when the source
 * message lacked that value, engine runtimes are whole minutes, and the timestamp is in seconds.
 * getFormattedTimestamp is the only method that computes anything; the rest return fields as
 * stored.
 */
package com.raven.ravensdk;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class RavenELDRecord {

    private final int sequenceId;
    private final long timestamp;
    /**
     * Null means the source record carried no speed, so callers must check before unboxing.
     */
    private final Integer vehicleSpeed;
    /**
     * Minutes rounded from the engine-hours value, so 1.5 hours becomes 90; null when the hours
     * were absent.
     */
    private final Integer totalEngineRuntime;
    private final Integer odometer;
    private final Integer rpm;
    private final Double latitude;
    private final Double longitude;
    private final Float accuracy;
    private final Float bearing;
    /**
     * Taken from the record's calculated odometer and kept separate from the vehicle odometer.
     */
    private final Integer totalRavenDistance;
    /**
     * Minutes rounded from the calculated engine hours, so 2.01 hours is 120.6 and rounds to 121.
     */
    private final Integer totalRavenEngineRuntime;


    public RavenELDRecord(int sequenceId,
                          long timestamp,
                          Integer vehicleSpeed,
                          Integer totalEngineRuntime,
                          Integer odometer,
                          Integer rpm,
                          Double latitude,
                          Double longitude,
                          Float accuracy,
                          Float bearing,
                          Integer totalRavenDistance,
                          Integer totalRavenEngineRuntime) {
        this.sequenceId = sequenceId;
        this.timestamp = timestamp;
        this.vehicleSpeed = vehicleSpeed;
        this.totalEngineRuntime = totalEngineRuntime;
        this.odometer = odometer;
        this.rpm = rpm;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.bearing = bearing;
        this.totalRavenDistance = totalRavenDistance;
        this.totalRavenEngineRuntime = totalRavenEngineRuntime;
    }

    public Float getAccuracy() {
        return accuracy;
    }

    public Float getBearing() {
        return bearing;
    }

    public String getFormattedTimestamp(Locale locale, String format, String timeZone) {

        // The timestamp is in seconds, so it is scaled to milliseconds; 90 becomes 90000.
        Date date = new Date(timestamp * 1000);
        // A fresh formatter is built on every call, so no SimpleDateFormat instance, which is not
        // thread-safe, is shared; an invalid pattern throws IllegalArgumentException.
        SimpleDateFormat sdf = new SimpleDateFormat(format, locale);
        // An unrecognised zone ID makes TimeZone fall back to GMT rather than fail.
        sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
        return sdf.format(date);
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Integer getOdometer() {
        return odometer;
    }

    public Integer getRPM() {
        return rpm;
    }

    public int getSequenceId() {
        return sequenceId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Integer getTotalEngineRuntime() {
        return totalEngineRuntime;
    }

    public Integer getTotalRavenDistance() {
        return totalRavenDistance;
    }

    public Integer getTotalRavenEngineRuntime() {
        return totalRavenEngineRuntime;
    }

    public Integer getVehicleSpeed() {
        return vehicleSpeed;
    }
}
