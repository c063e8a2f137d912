package modelClasses.document;

import apollo.hos.R;

/**
 * Types of driver documents. The code is the server's document type id and equals the ordinal;
 * FUEL_RECEIPT (7) is kept out of the document screens, receipts having their own.
 */
public enum DocType {
    UNKNOWN(0, R.string.text_document_type, "Select document type"),
    BILL_OF_LADING(1, R.string.doc_type_bill_of_lading, "Bill of lading"),
    PROOF_OF_DELIVERY(2, R.string.doc_type_proof_of_delivery, "Proof of delivery"),
    SCALE_TICKET(3, R.string.doc_type_scale_ticket, "Scale ticket"),
    TOLL_RECEIPT(4, R.string.doc_type_toll_receipt, "Toll receipt"),
    LUMPER_RECEIPT(5, R.string.doc_type_lumper_receipt, "Lumper receipt"),
    TRIP_SHEET(6, R.string.doc_type_trip_sheet, "Trip sheet"),
    FUEL_RECEIPT(7, R.string.title_activity_fuel_receipt, "Fuel receipt"),
    OTHER(8, R.string.text_other, "Other");

    private final Integer code;
    private final int resourceId;
    private final String value;

    DocType(Integer code, int resourceId, String value) {
        this.code = code;
        this.resourceId = resourceId;
        this.value = value;
    }

    /**
     * Unknown codes give UNKNOWN.
     */
    public static DocType getDocTypeByCode(int code) {
        for (DocType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return UNKNOWN;
    }

    public Integer getCode() {
        return code;
    }

    public int getResourceId() {
        return resourceId;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
