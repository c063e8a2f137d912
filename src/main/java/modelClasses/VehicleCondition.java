package modelClasses;

/**
 * The vehicle condition a DVIR certifies; getValue gives the code stored with the report (2 and
 * above: defects not corrected).
 */
public enum VehicleCondition {
    SATISFACTORY(0),
    DEFECTS_CORRECTED(1),
    DEFECTS_NOT_CORRECTED(2),
    DEFECTS_NEED_BE_CORRECTED(3);

    private final int value;

    VehicleCondition(int value) {
        this.value = value;
    }

    /**
     * A null condition gives SATISFACTORY's code.
     */
    public static int getValue(VehicleCondition condition) {
        return condition == null ? SATISFACTORY.value : condition.value;
    }
}
