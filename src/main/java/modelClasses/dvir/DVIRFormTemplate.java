/*
 * Lists the built-in DVIR form kinds, each with an integer code and a string value, and converts
 * stored codes or names back into constants. Both static lookups map any unknown input to
 * CUSTOM_TEMPLATE instead of failing. Codes do not follow declaration order:
 * CANADA_SCHEDULE_1_WITHOUT_CTPAT is declared fourth but has code 9. As a result, ordinal() and
 * getCode() differ for that constant and for every constant after it, and getDDVIRFormTemplate
 * understands only the code.
 */
package modelClasses.dvir;

/**
 * Enum with the different DVIRs templates
 */
public enum DVIRFormTemplate {
    /**
     * Custom DVIR
     */
    CUSTOM_TEMPLATE(0, "CUSTOM_TEMPLATE"),
    /**
     * DVIR US
     */
    UNITED_STATES(1 , "UNITED_STATES"),
    /**
     * Annex 1 CTPAT
     */
    CANADA_SCHEDULE_1(2, "CANADA_SCHEDULE_1"),

    /**
     * Annex 1 NON CTPAT
     */
    CANADA_SCHEDULE_1_WITHOUT_CTPAT(9, "CANADA_SCHEDULE_1_WITHOUT_CTPAT"),
    /**
     * List 1 Quebec
     */
    CANADA_QUEBEC_LIST_1(3 , "CANADA_QUEBEC_LIST_1"),
    /**
     * List 2 Quebec
     */
    CANADA_QUEBEC_LIST_2( 4, "CANADA_QUEBEC_LIST_2"),
    /**
     * List 3 Quebec
     */
    CANADA_QUEBEC_LIST_3(5, "CANADA_QUEBEC_LIST_3"),
    /**
     * Crane
     */
    CRANE(6, "CRANE"),
    /**
     * Annex 2
     */
    CANADA_SCHEDULE_2(7, "CANADA_SCHEDULE_2"),
    /**
     * Annex 3
     */
    CANADA_SCHEDULE_3(8, "CANADA_SCHEDULE_3");

    /**
     * For every constant, the value string equals the constant's own name, so
     * getDDVIRFormTemplateByName(x.getValue()) gives back x.
     */
    Integer code;
    String value;

    /**
     * Constructor
     *
     * @param code id template
     * @param value String - template's name
     */
    DVIRFormTemplate(Integer code, String value) {
        this.code = code;
        this.value = value;
    }

    /**
     * Get the enum by code
     *
     * @param value integer with the code template
     * @return the DVIR enum
     */
    public static DVIRFormTemplate getDDVIRFormTemplate(int value) {
        // For example, 9 returns CANADA_SCHEDULE_1_WITHOUT_CTPAT, while -1 or 10 fall to the
        // default and return CUSTOM_TEMPLATE. A new constant needs a case here and another in the
        // name lookup.
        switch (value) {
            case 0:
                return DVIRFormTemplate.CUSTOM_TEMPLATE;
            case 1:
                return DVIRFormTemplate.UNITED_STATES;
            case 2:
                return DVIRFormTemplate.CANADA_SCHEDULE_1;
            case 3:
                return DVIRFormTemplate.CANADA_QUEBEC_LIST_1;
            case 4:
                return DVIRFormTemplate.CANADA_QUEBEC_LIST_2;
            case 5:
                return DVIRFormTemplate.CANADA_QUEBEC_LIST_3;
            case 6:
                return DVIRFormTemplate.CRANE;
            case 7:
                return DVIRFormTemplate.CANADA_SCHEDULE_2;
            case 8:
                return DVIRFormTemplate.CANADA_SCHEDULE_3;
            case 9:
                return DVIRFormTemplate.CANADA_SCHEDULE_1_WITHOUT_CTPAT;
            default:
                return DVIRFormTemplate.CUSTOM_TEMPLATE;
        }
    }

    /**
     * Get enum by name
     *
     * @param value String with the template's name
     * @return the DVIR enum
     */
    public static DVIRFormTemplate getDDVIRFormTemplateByName(String value) {
        // Matching is exact and case-sensitive, so crane returns CUSTOM_TEMPLATE; a null argument
        // makes the string switch throw NullPointerException.
        switch (value) {
            case "CUSTOM_TEMPLATE":
                return CUSTOM_TEMPLATE;
            case "UNITED_STATES":
                return DVIRFormTemplate.UNITED_STATES;
            case "CANADA_SCHEDULE_1":
                return DVIRFormTemplate.CANADA_SCHEDULE_1;
            case "CANADA_SCHEDULE_1_WITHOUT_CTPAT":
                return CANADA_SCHEDULE_1_WITHOUT_CTPAT;
            case "CANADA_QUEBEC_LIST_1":
                return DVIRFormTemplate.CANADA_QUEBEC_LIST_1;
            case "CANADA_QUEBEC_LIST_2":
                return DVIRFormTemplate.CANADA_QUEBEC_LIST_2;
            case "CANADA_QUEBEC_LIST_3":
                return DVIRFormTemplate.CANADA_QUEBEC_LIST_3;
            case "CRANE":
                return DVIRFormTemplate.CRANE;
            case "CANADA_SCHEDULE_2":
                return DVIRFormTemplate.CANADA_SCHEDULE_2;
            case "CANADA_SCHEDULE_3":
                return DVIRFormTemplate.CANADA_SCHEDULE_3;
            default:
                return CUSTOM_TEMPLATE;
        }
    }

    public Integer getCode() {
        return this.code;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * Returns value, which is the same text as name() for each constant.
     */
    @Override
    public String toString() {
        return value;
    }
}
