/*
 * Collects, through setters, the state behind one automatic duty status change: whether location
 * and the engine module were available, three located fixes with their times, four stop and motion
 * time marks, the resulting status and a motive code. Every field keeps its zero, false or empty
 * default until its setter runs, and nothing here checks that the values agree with each other.
 */
package modelClasses.event;

/**
 * What the movement process saw when it decided on an automatic duty status change: the
 * locations and times of the last idle and moving fixes, the snapshots that triggered it, the
 * new status and the transfer motive.
 */
public class EventInformation {
    /**
     * Both are false until set, and false also means not enabled or not connected, so an unset
     * flag cannot be told apart from a false one.
     */
    private boolean locationEnabled;
    private boolean ecmConnected;
    /**
     * Coordinates default to 0.0, which is a real position, so an unset fix reads as the point 0,0
     * rather than as missing.
     */
    private double pivotLocationLatitude;
    private double pivotLocationLongitude;
    /**
     * Each fix keeps its own timestamp beside its coordinates, and each setter changes one part
     * only, so a caller must set all three to keep a fix whole.
     */
    private long pivotLocationTimestamp;
    private double lastIdleLocationLatitude;
    private double lastIdleLocationLongitude;
    private long lastIdleLocationTimestamp;
    private double lastMovementLocationLatitude;
    private double lastMovementLocationLongitude;
    private long lastMovementLocationTimestamp;
    /**
     * These four marks are stored exactly as given; nothing orders them, so a firstStopped later
     * than lastStopped is kept as is.
     */
    private long firstStopped;
    private long lastStopped;
    private long firstInMotion;
    private long lastInMotion;
    /**
     * Empty rather than null until setStatus runs.
     */
    private String status = "";
    private int motive;

    public int getMotive() {
        return motive;
    }

    public void setEcmConnected(boolean ecmConnected) {
        this.ecmConnected = ecmConnected;
    }

    public void setFirstInMotion(long firstInMotion) {
        this.firstInMotion = firstInMotion;
    }

    public void setFirstStopped(long firstStopped) {
        this.firstStopped = firstStopped;
    }

    public void setLastIdleLocationLatitude(double lastIdleLocationLatitude) {
        this.lastIdleLocationLatitude = lastIdleLocationLatitude;
    }

    public void setLastIdleLocationLongitude(double lastIdleLocationLongitude) {
        this.lastIdleLocationLongitude = lastIdleLocationLongitude;
    }

    public void setLastIdleLocationTimestamp(long lastIdleLocationTimestamp) {
        this.lastIdleLocationTimestamp = lastIdleLocationTimestamp;
    }

    public void setLastInMotion(long lastInMotion) {
        this.lastInMotion = lastInMotion;
    }

    public void setLastMovementLocationLatitude(double lastMovementLocationLatitude) {
        this.lastMovementLocationLatitude = lastMovementLocationLatitude;
    }

    public void setLastMovementLocationLongitude(double lastMovementLocationLongitude) {
        this.lastMovementLocationLongitude = lastMovementLocationLongitude;
    }

    public void setLastMovementLocationTimestamp(long lastMovementLocationTimestamp) {
        this.lastMovementLocationTimestamp = lastMovementLocationTimestamp;
    }

    public void setLastStopped(long lastStopped) {
        this.lastStopped = lastStopped;
    }

    public void setLocationEnabled(boolean locationEnabled) {
        this.locationEnabled = locationEnabled;
    }

    public void setMotive(int motive) {
        this.motive = motive;
    }

    public void setPivotLocationLatitude(double pivotLocationLatitude) {
        this.pivotLocationLatitude = pivotLocationLatitude;
    }

    public void setPivotLocationLongitude(double pivotLocationLongitude) {
        this.pivotLocationLongitude = pivotLocationLongitude;
    }

    public void setPivotLocationTimestamp(long pivotLocationTimestamp) {
        this.pivotLocationTimestamp = pivotLocationTimestamp;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
