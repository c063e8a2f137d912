package modelClasses.requests;

import java.io.Serializable;
import java.util.List;

/**
 * Payload of a CONFIRMATION_DOWNLOAD_TRANSFERS_BY_DRIVER_NEW transfer: the new status of each
 * downloaded HOS transfer.
 */
public class ConfirmationTransfersRequest implements Serializable {

    private List<TransferStatusRequest> transferIds;

    public void setTransferIds(List<TransferStatusRequest> transferIds) {
        this.transferIds = transferIds;
    }
}
