package modelClasses.event;

/**
 * Event record origin; ordinal() is the ELD file code (1 automatic, 2 driver, 3 other user,
 * 4 unidentified driver profile).
 */
public enum EventOrigin {
    NONE,
    AUTOMATICALLY_RECORDED,
    EDITED_ENTERED_BY_DRIVER,
    EDIT_REQUESTED_BY_OTHER_DRIVER,
    ASSUMED_FROM_UNIDENTIFIED_DRIVER
}
