package interfaces;

import modelClasses.requests.FuelReceiptActionRequest;
import modelClasses.requests.UpdateFuelReceiptActionRequest;

/**
 * Results of the fuel receipt tasks. The action of a failure is the request's action.
 */
public interface IDelegateFuelReceipt {
    void onDeleteFuelReceiptSuccess(FuelReceiptActionRequest request);
    void onDownloadFuelReceiptSuccess(FuelReceiptActionRequest request);
    void onDownloadAllFuelReceiptSuccess(UpdateFuelReceiptActionRequest request);
    void onFailure(Throwable throwable, int action);
}
