/*
 * Holds the client and driver ids; both fields have setters only and stay 0 until set.
 */
package modelClasses.requests;

import java.io.Serializable;

/**
 * Payload of a CHECK_UPDATE_APP transfer.
 */
public class CheckAppVersionRequest implements Serializable {

    private int hosClientId;

    private int hosDriverId;

    public void setHosClientId(int hosClientId) {
        this.hosClientId = hosClientId;
    }

    public void setHosDriverId(int hosDriverId) {
        this.hosDriverId = hosDriverId;
    }
}
