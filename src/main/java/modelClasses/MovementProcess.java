/*
 * Tracks motion state: snapshots of the first and last moments in motion and stopped, the last
 * known idle and movement locations with when they were set, matching odometer and engine-hour
 * readings, and whether ECM readings are valid. Location setters stamp their timestamp from the
 * system clock, so setting a location overwrites any timestamp stored before it. Nothing here
 * decides when motion starts or stops; callers fill every field.
 */
package modelClasses;

public class MovementProcess {

    private MovementSnapshot firstInMotion;

    private MovementSnapshot lastInMotion;

    private MovementSnapshot firstStopped;

    private MovementSnapshot lastStopped;

    private android.location.Location lastIdleKnownLocation;

    private android.location.Location lastMovementKnownLocation;

    /**
     * Zero means no idle location was recorded or it was cleared with null; otherwise it holds the
     * wall-clock milliseconds from the location setter, or whatever setLastIdleKnownTimestamp
     * stored.
     */
    private long lastIdleKnownTimestamp;

    private long lastMovementKnownTimestamp;

    /**
     * The odometer and engine-hour fields are plain values set separately from the locations;
     * nothing ties their updates to the timestamps.
     */
    private double lastIdleOdometer;

    private double lastMovementOdometer;

    private double lastIdleEngineHours;

    private double lastMovementEngineHours;

    // whether the ECM odometer and engine hours can be trusted
    private boolean isECMValid;

    /**
     * Takes the snapshots, locations and ECM flag from the caller, but starts both timestamps,
     * odometers and engine-hour values at zero even when a location is given, because only the
     * location setters stamp a time.
     */
    public MovementProcess(MovementSnapshot firstInMotion, MovementSnapshot lastInMotion, MovementSnapshot firstStopped, MovementSnapshot lastStopped, android.location.Location lastIdleKnownLocation, android.location.Location lastMovementKnownLocation, boolean isECMValid) {
        this.firstInMotion = firstInMotion;
        this.lastInMotion = lastInMotion;
        this.firstStopped = firstStopped;
        this.lastStopped = lastStopped;
        this.lastIdleKnownLocation = lastIdleKnownLocation;
        this.lastMovementKnownLocation = lastMovementKnownLocation;
        this.isECMValid = isECMValid;
        lastIdleKnownTimestamp = 0;
        lastMovementKnownTimestamp = 0;
        lastIdleOdometer = 0;
        lastMovementOdometer = 0;
        lastIdleEngineHours = 0;
        lastMovementEngineHours = 0;
    }

    public MovementSnapshot getFirstInMotion() {
        return firstInMotion;
    }

    public MovementSnapshot getFirstStopped() {
        return firstStopped;
    }

    public double getLastIdleEngineHours() {
        return lastIdleEngineHours;
    }

    public android.location.Location getLastIdleKnownLocation() {
        return lastIdleKnownLocation;
    }

    public long getLastIdleKnownTimestamp() {
        return lastIdleKnownTimestamp;
    }

    public double getLastIdleOdometer() {
        return lastIdleOdometer;
    }

    public MovementSnapshot getLastInMotion() {
        return lastInMotion;
    }

    public double getLastMovementEngineHours() {
        return lastMovementEngineHours;
    }

    public android.location.Location getLastMovementKnownLocation() {
        return lastMovementKnownLocation;
    }

    public long getLastMovementKnownTimestamp() {
        return lastMovementKnownTimestamp;
    }

    public double getLastMovementOdometer() {
        return lastMovementOdometer;
    }

    public MovementSnapshot getLastStopped() {
        return lastStopped;
    }

    public boolean isECMValid() {
        return isECMValid;
    }

    public void setECMValid(boolean ECMValid) {
        isECMValid = ECMValid;
    }

    public void setFirstInMotion(MovementSnapshot firstInMotion) {
        this.firstInMotion = firstInMotion;
    }

    public void setFirstStopped(MovementSnapshot firstStopped) {
        this.firstStopped = firstStopped;
    }

    public void setLastIdleEngineHours(double lastIdleEngineHours) {
        this.lastIdleEngineHours = lastIdleEngineHours;
    }

    /**
     * Null also resets the timestamp to 0, while a non-null location gets the current epoch
     * milliseconds, so to store a different time call setLastIdleKnownTimestamp after this.
     */
    public void setLastIdleKnownLocation(android.location.Location lastIdleKnownLocation) {
        this.lastIdleKnownLocation = lastIdleKnownLocation;
        lastIdleKnownTimestamp = (lastIdleKnownLocation == null ? 0 : System.currentTimeMillis());
    }

    public void setLastIdleKnownTimestamp(long lastIdleKnownTimestamp) {
        this.lastIdleKnownTimestamp = lastIdleKnownTimestamp;
    }

    public void setLastIdleOdometer(double lastIdleOdometer) {
        this.lastIdleOdometer = lastIdleOdometer;
    }

    public void setLastInMotion(MovementSnapshot lastInMotion) {
        this.lastInMotion = lastInMotion;
    }

    public void setLastMovementEngineHours(double lastMovementEngineHours) {
        this.lastMovementEngineHours = lastMovementEngineHours;
    }

    /**
     * Same rule as the idle setter: null clears the timestamp to 0, and otherwise
     * System.currentTimeMillis replaces any earlier value.
     */
    public void setLastMovementKnownLocation(android.location.Location lastMovementKnownLocation) {
        this.lastMovementKnownLocation = lastMovementKnownLocation;
        lastMovementKnownTimestamp = (lastMovementKnownLocation == null ? 0 : System.currentTimeMillis());
    }

    public void setLastMovementKnownTimestamp(long lastMovementKnownTimestamp) {
        this.lastMovementKnownTimestamp = lastMovementKnownTimestamp;
    }

    public void setLastMovementOdometer(double lastMovementOdometer) {
        this.lastMovementOdometer = lastMovementOdometer;
    }

    public void setLastStopped(MovementSnapshot lastStopped) {
        this.lastStopped = lastStopped;
    }
}
