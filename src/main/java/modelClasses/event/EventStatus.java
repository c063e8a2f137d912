package modelClasses.event;

/**
 * Event record status; ordinal() is the ELD file code (1 active, 2 inactive-changed,
 * 3 inactive-change requested, 4 inactive-change rejected).
 */
public enum EventStatus {
    NONE,
    ACTIVE,
    INACTIVE_CHANGED,
    INACTIVE_CHANGED_REQUESTED,
    INACTIVE_CHANGED_REJECTED
}
