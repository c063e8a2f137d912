package modelClasses;

/**
 * One duty status change on a day's logbook graph: when (seconds), the odometer, the status
 * before and after, and the allowed condition (YM or PU) it was made under.
 */
public class Logbook {
    private long timestamp;
    private double vehicleMiles;
    private String oldDriverStatus;
    private String newDriverStatus;
    private String allowConditions = "";

    public Logbook(long timestamp, double vehicleMiles, String oldDriverStatus, String newDriverStatus) {
        this.timestamp = timestamp;
        this.vehicleMiles = vehicleMiles;
        this.oldDriverStatus = oldDriverStatus;
        this.newDriverStatus = newDriverStatus;
    }

    public String getNewDriverStatus() {
        return newDriverStatus;
    }

    public String getOldDriverStatus() {
        return oldDriverStatus;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setAllowConditions(String allowConditions) {
        this.allowConditions = allowConditions;
    }

    public void setNewDriverStatus(String newDriverStatus) {
        this.newDriverStatus = newDriverStatus;
    }

    public void setOldDriverStatus(String oldDriverStatus) {
        this.oldDriverStatus = oldDriverStatus;
    }
}
