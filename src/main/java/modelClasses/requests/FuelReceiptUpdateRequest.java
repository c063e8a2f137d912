package modelClasses.requests;

import java.io.Serializable;

/**
 * Payload of a DOWNLOAD_DRIVER_FUEL_RECEIPT transfer: the receipts changed on the server after
 * the given server timestamp.
 */
public class FuelReceiptUpdateRequest implements Serializable {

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
