package modelClasses.dvir;

import apollo.hos.R;

/**
 * How far a DVIR report has come, in certification order; the code is stored and sent, the
 * value is the string resource shown for it.
 */
public enum DVIRProgress {
    IN_PROGRESS(1, R.string.status_working),
    CERTIFIED_BY_DRIVER(2, R.string.certified),
    CERTIFIED_BY_CO_DRIVER(3, R.string.certified),
    CERTIFIED_BY_MECHANIC(4, R.string.certified),
    CERTIFIED_BY_OTHER(5, R.string.certified),
    CERTIFIED_BY_ALL(6, R.string.certified);

    private final Integer code;
    private final int value;

    DVIRProgress(Integer code, int value) {
        this.code = code;
        this.value = value;
    }

    public Integer getCode() {
        return code;
    }

    public int getValue() {
        return value;
    }
}
