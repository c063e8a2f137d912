package modelClasses.dvir;

/**
 * Who reviews or certifies a DVIR: code (as stored and sent) and display name.
 */
public enum DVIReviewer {
    UNKNOWN(0, ""),
    DRIVER(1, "Driver"),
    MECHANIC(2, "Mechanic"),
    OTHER(3, "Other");

    private final Integer code;
    private final String value;

    DVIReviewer(Integer code, String value) {
        this.code = code;
        this.value = value;
    }

    /**
     * Unknown codes give UNKNOWN.
     */
    public static DVIReviewer getDVIReviewer(int code) {
        for (DVIReviewer reviewer : values()) {
            if (reviewer.code == code) {
                return reviewer;
            }
        }
        return UNKNOWN;
    }

    public Integer getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }
}
