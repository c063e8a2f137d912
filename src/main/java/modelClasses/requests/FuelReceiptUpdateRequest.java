package modelClasses.requests;

/**
 * Payload of a DOWNLOAD_DRIVER_FUEL_RECEIPT transfer: the receipts changed on the server after
 * the given server timestamp. Same fields as DocumentUpdateRequest.
 */
public class FuelReceiptUpdateRequest extends DocumentUpdateRequest {
}
