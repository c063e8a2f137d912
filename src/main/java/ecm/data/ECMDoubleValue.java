package ecm.data;

import java.util.Date;

/**
 * A numeric ECM reading (odometer, RPM, speed, engine hours) and the time it was read. Readings
 * made without a time are stamped with the current time.
 */
public class ECMDoubleValue {

    private double value;
    private Date timestamp;

    public ECMDoubleValue(double value) {
        this(value, new Date());
    }

    public ECMDoubleValue(double value, Date timestamp) {
        this.value = value;
        this.timestamp = timestamp;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
