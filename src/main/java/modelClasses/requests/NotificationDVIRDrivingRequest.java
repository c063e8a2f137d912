package modelClasses.requests;

import java.io.Serializable;

/**
 * Data of the notification sent when a driver drives without a DVIR.
 */
public class NotificationDVIRDrivingRequest implements Serializable {

    private int hosDriverId;

    private String tractorNumber;

    private long timeStamp;

    public void setHosDriverId(int hosDriverId) {
        this.hosDriverId = hosDriverId;
    }

    public void setTractorNumber(String tractorNumber) {
        this.tractorNumber = tractorNumber;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
