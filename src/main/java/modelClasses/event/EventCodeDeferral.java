package modelClasses.event;

/**
 * Event codes of the Canadian off-duty time deferral event: 0 none, 1 day 1, 2 day 2.
 */
public enum EventCodeDeferral {
    NONE(0),
    DAY_1(1),
    DAY_2(2);

    private final int code;

    EventCodeDeferral(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
