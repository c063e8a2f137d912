/*
 * Read-only wrapper around a deserialized list of fuel receipts; the getter returns the stored
 * list, null when the reply lacks it.
 */
package modelClasses.responses;

import java.io.Serializable;
import java.util.List;

import modelClasses.requests.FuelReceiptRequest;

/**
 * Reply of a DOWNLOAD_DRIVER_FUEL_RECEIPT transfer.
 */
public class FuelReceiptListResponse implements Serializable {

    private List<FuelReceiptRequest> fuelReceiptList;

    public List<FuelReceiptRequest> getFuelReceiptList() {
        return fuelReceiptList;
    }
}
