package interfaces;

import modelClasses.fuelReceipt.FuelReceipt;

/**
 * A tap on a fuel receipt in a list.
 */
public interface IFuelReceiptItemClick {
    void OnClickItemFuelReceipt(FuelReceipt fuelReceipt);
}
