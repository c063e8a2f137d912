package modelClasses.requests;

import java.io.Serializable;

/**
 * New status (a Core.TransferStatus ordinal) of a downloaded HOS transfer.
 */
public class TransferStatusRequest implements Serializable {

    private int transferId;

    private int status;

    public TransferStatusRequest(int transferId, int status) {
        this.transferId = transferId;
        this.status = status;
    }
}
