/*
 * Has the same shape as DocumentActionRequest, for fuel receipts. The caller fills the action, the
 * receipt, the ids and the list position, and the result code and image bytes come back on the
 * same object. The boxed fields start at 0, so they are null only if a setter is given null;
 * fuelReceiptItem and image stay null until set.
 */
package modelClasses.requests;

import java.io.Serializable;

import modelClasses.fuelReceipt.FuelReceipt;

/**
 * A delete (action 1) or download (action 2) of one fuel receipt, with the server's result.
 */
public class FuelReceiptActionRequest implements Serializable {

    private Integer action = 0;

    /**
     * The receipt's own hosFuelReceiptId is separate from the hosFuelReceiptId field here, and
     * nothing keeps the two equal.
     */
    private FuelReceipt fuelReceiptItem;

    private Integer hosDriverId = 0;

    private Integer hosFuelReceiptId = 0;

    /**
     * Kept by reference, just as setImage receives the array.
     */
    private byte[] image;

    private int indexSelected;

    private Integer responseCode = 0;

    public Integer getAction() {
        return action;
    }

    public FuelReceipt getFuelReceiptItem() {
        return fuelReceiptItem;
    }

    public Integer getHosDriverId() {
        return hosDriverId;
    }

    public Integer getHosFuelReceiptId() {
        return hosFuelReceiptId;
    }

    public byte[] getImage() {
        return image;
    }

    public int getIndexSelected() {
        return indexSelected;
    }

    public Integer getResponseCode() {
        return responseCode;
    }

    public void setAction(Integer action) {
        this.action = action;
    }

    public void setFuelReceiptItem(FuelReceipt fuelReceiptItem) {
        this.fuelReceiptItem = fuelReceiptItem;
    }

    public void setHosDriverId(Integer hosDriverId) {
        this.hosDriverId = hosDriverId;
    }

    public void setHosFuelReceiptId(Integer hosFuelReceiptId) {
        this.hosFuelReceiptId = hosFuelReceiptId;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public void setIndexSelected(int indexSelected) {
        this.indexSelected = indexSelected;
    }

    public void setResponseCode(Integer responseCode) {
        this.responseCode = responseCode;
    }
}
