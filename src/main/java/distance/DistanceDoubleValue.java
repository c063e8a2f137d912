package distance;

import java.util.Date;

/**
 * A distance (miles) measured by a provider (Core.DistanceProvider: ECM or GPS) and the time it
 * was measured; made with the current time.
 */
public class DistanceDoubleValue {

    private double value;
    private final int provider;
    private Date timestamp;

    public DistanceDoubleValue(double value, int provider) {
        this.value = value;
        this.provider = provider;
        this.timestamp = new Date();
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public double getValue() {
        return value;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
