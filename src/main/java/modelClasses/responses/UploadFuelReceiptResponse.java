package modelClasses.responses;

import java.io.Serializable;

/**
 * Reply of the fuel receipt upload: the server id and timestamp of the receipt.
 */
public class UploadFuelReceiptResponse implements Serializable {

    private int hosFuelReceiptId;

    private long serverTimestamp;

    public int getHosFuelReceiptId() {
        return hosFuelReceiptId;
    }

    public long getServerTimestamp() {
        return serverTimestamp;
    }
}
