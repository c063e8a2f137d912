package modelClasses.event;

/**
 * Event codes within their event type. The first five keep ordinal() equal to the code, because
 * callers compare DRIVING and ON_DUTY by ordinal(); the others are compared with getCode().
 */
public enum EventCode {
    PERSONAL_USE_CLEAR(0),
    PERSONAL_USE(1),
    YARD_MOVE(2),
    DRIVING(3),
    ON_DUTY(4),
    YARD_MOVE_CLEAR(0),
    INTERMEDIATE_CONVENTIONAL(1),
    INTERMEDIATE_REDUCED(2),
    ENGINE_ON_CONVENTIONAL(1),
    ENGINE_ON_REDUCED(2),
    ENGINE_OFF_CONVENTIONAL(3),
    ENGINE_OFF_REDUCED(4),
    EXEMPTION_CLEAR(0),
    EXEMPTION(1);

    private final Integer code;

    EventCode(Integer code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }
}
