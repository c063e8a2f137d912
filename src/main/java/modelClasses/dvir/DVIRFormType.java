package modelClasses.dvir;

/**
 * The kind of inspection a DVIR records: code (as stored and sent) and display name.
 */
public enum DVIRFormType {
    PRE_TRIP(1, "Pre-Trip"),
    POST_TRIP(2, "Post-Trip"),
    AD_HOC(3, "Ad Hoc");

    private final Integer code;
    private final String value;

    DVIRFormType(Integer code, String value) {
        this.code = code;
        this.value = value;
    }

    /**
     * Unknown codes give PRE_TRIP, the table's default report type.
     */
    public static DVIRFormType getDVIRFormType(int code) {
        for (DVIRFormType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return PRE_TRIP;
    }

    public Integer getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }
}
