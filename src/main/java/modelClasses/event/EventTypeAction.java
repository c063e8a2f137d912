package modelClasses.event;

/**
 * Event types of the edits a carrier sends for the driver to accept or reject. They lie above the
 * ELD event types, so every value is at or above UNKNOWN.
 */
public enum EventTypeAction {
    UNKNOWN(100),
    ADD_DUTY_STATUS(101),
    DELETE_DUTY_STATUS(102),
    ADD_ALLOWED_CONDITIONS(103),
    DELETE_ALLOWED_CONDITIONS(104),
    ASSIGN_UNIDENTIFIED_DUTY_STATUS(105),
    CHANGE_DUTY_STATUS_TO_UNIDENTIFIED(106),
    ASSIGN_DUTY_STATUS_TO_CO_DRIVER(107),
    ASSIGN_DUTY_STATUS_TO_CO_DRIVER_LOCAL(108);

    private final int value;

    EventTypeAction(int value) {
        this.value = value;
    }

    public int toValue() {
        return value;
    }
}
