package modelClasses.requests;

import java.io.Serializable;

/**
 * Payload of a DOWNLOAD_DRIVER_DOCUMENTS transfer: the documents changed on the server after
 * the given server timestamp.
 */
public class DocumentUpdateRequest implements Serializable {

    private Integer HOSDriverId = 0;

    private long LastServerTimestampUpdate;

    public Integer getHOSDriverId() {
        return HOSDriverId;
    }

    public void setHOSDriverId(Integer HOSDriverId) {
        this.HOSDriverId = HOSDriverId;
    }

    public void setLastServerTimestampUpdate(long lastServerTimestampUpdate) {
        LastServerTimestampUpdate = lastServerTimestampUpdate;
    }
}
