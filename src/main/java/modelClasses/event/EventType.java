package modelClasses.event;

/**
 * ELD event types. The ordinal of the first seven equals the USA/Canada file code (1 duty status
 * change ... 7 malfunction/diagnostic), and callers compare with either ordinal() or getCode().
 * The Canadian types (deferral 20, cycle 21, operating zone 22, additional hours 23) and the
 * app's exemption event (24) are compared with getCode() only.
 */
public enum EventType {
    NONE(0),
    DUTY_STATUS(1),
    INTERMEDIATE_LOG(2),
    ALLOWED_CONDITIONS(3),
    CERTIFICATION(4),
    LOG_IN_OUT(5),
    ENGINE_ON_OFF(6),
    DIAGNOSTIC(7),
    DEFERRAL(20),
    CYCLE(21),
    JURISDICTION(22),
    ADDITIONAL_HOURS(23),
    EXEMPTION(24);

    private final Integer code;

    EventType(Integer code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }
}
