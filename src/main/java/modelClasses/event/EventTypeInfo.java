package modelClasses.event;

/**
 * An event code together with the short status name the app stores in newDriverStatus.
 */
public enum EventTypeInfo {
    DUTY_STATUS_OFF(1, "OFF"),
    DUTY_STATUS_SB(2, "SB"),
    DUTY_STATUS_D(3, "D"),
    DUTY_STATUS_ON_PS(4, "PS"),
    ALLOWED_CONDITIONS_PU(1, "PU"),
    JURISDICTION_CANADA_SOUTH(1, "");

    private final Integer eventCode;
    private final String shortName;

    EventTypeInfo(Integer eventCode, String shortName) {
        this.eventCode = eventCode;
        this.shortName = shortName;
    }

    public Integer getEventCode() {
        return eventCode;
    }

    public String getShortName() {
        return shortName;
    }
}
