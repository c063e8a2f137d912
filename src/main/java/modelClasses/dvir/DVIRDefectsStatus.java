package modelClasses.dvir;

/**
 * A reviewer's verdict on a defect; callers store and compare the ordinal (0 repair needed,
 * 1 repair made, 2 repair not needed, 3 not reviewed yet).
 */
public enum DVIRDefectsStatus {
    REPAIR_NEED,
    REPAIR_MADE,
    REPAIR_NOT_NEED,
    UNKNOWN
}
