/*
 * Records one moment with a timestamp, a location and odometer and engine-hour readings, all
 * freely settable.
 */
package modelClasses;

public class MovementSnapshot {

    private long timestamp;

    private android.location.Location location;

    private double odometer;

    private double engineHours;

    /**
     * Leaves location null; odometer and engine hours fall back to Java's zero default.
     */
    public MovementSnapshot() {
        timestamp = 0;
    }

    /**
     * Odometer and engine hours start at zero and must be set separately; the timestamp is stored
     * as given, with no clock read.
     */
    public MovementSnapshot(android.location.Location location, long timestamp) {
        this.location = location;
        this.timestamp = timestamp;
        odometer = 0;
        engineHours = 0;
    }

    public double getEngineHours() {
        return engineHours;
    }

    public android.location.Location getLocation() {
        return location;
    }

    public double getOdometer() {
        return odometer;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setEngineHours(double engineHours) {
        this.engineHours = engineHours;
    }

    public void setLocation(android.location.Location location) {
        this.location = location;
    }

    public void setOdometer(double odometer) {
        this.odometer = odometer;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
