/*
 * Lists the exemptions a driver can claim, each with a numeric id and two string resource ids that
 * are resolved to text only when needed. getExemptionTypeByShortName maps stored short-name text
 * back to a constant.
 */
package modelClasses.exemption;

import apollo.hos.R;

import utils.MyApplication;

/**
 * The exemptions a driver can claim. The id is stored as the driver's exemption (0 is none); short
 * name and description are string resources.
 */
public enum ExemptionType {
    /**
     * UNKNOWN carries zero for both resource ids, and zero is not a valid resource id. The
     * short-name lookup skips this constant, so those ids are never resolved there.
     */
    UNKNOWN(0, 0, 0),
    /**
     * Each id here equals the constant's ordinal, from 0 to 16.
     */
    AGRICULTURAL_EXEMPTION(1, R.string.agricultural_exemption_short_name, R.string.agricultural_exemption_description),
    SALE_PERSON_EXEMPTION(2, R.string.sale_person_exemption_short_name, R.string.sale_person_exemption_description),
    EMERGENCY_CONDITIONS_EXEMPTION(3, R.string.emergency_conditions_exemption_short_name, R.string.emergency_conditions_exemption_description),
    CONSTRUCTION_EXEMPTION(4, R.string.construction_exemption_short_name, R.string.construction_exemption_description),
    NO_COMMERCIAL_MOTOR_EXEMPTION(5, R.string.no_commercial_motor_exemption_short_name, R.string.no_commercial_motor_exemption_description),
    CDL_SHORT_HAUL_EXEMPTION(6, R.string.cdl_short_haul_exemption_short_name, R.string.cdl_short_haul_exemption_description),
    ASPHALT_SHORT_HAUL_EXEMPTION(7, R.string.asphalt_short_haul_exemption_short_name, R.string.asphalt_short_haul_exemption_description),
    STATE_EMERGENCY_EXEMPTION(8, R.string.state_emergency_exemption_short_name, R.string.state_emergency_exemption_description),
    UTILITY_SERVICE_EXEMPTION(9, R.string.utility_service_exemption_short_name, R.string.utility_service_exemption_description),
    HOME_TERMINAL_EXEMPTION(10, R.string.home_terminal_exemption_short_name, R.string.home_terminal_exemption_description),
    ONTARIO_EXEMPTION_FARM(11, R.string.ontario_exemption_farm_short_name, R.string.ontario_exemption_farm_description),
    ONTARIO_EXEMPTION_EMERGENCY(12, R.string.ontario_exemption_emergency_short_name, R.string.ontario_exemption_emergency_description),
    ONTARIO_EXEMPTION_INSPECTION(13, R.string.ontario_exemption_inspection_short_name, R.string.ontario_exemption_inspection_description),
    ONTARIO_EXEMPTION_BUSES(14, R.string.ontario_exemption_buses_short_name, R.string.ontario_exemption_buses_description),
    ONTARIO_EXEMPTION_CRANE(15, R.string.ontario_exemption_crane_short_name, R.string.ontario_exemption_crane_description),
    CUSTOM_REASON_EXEMPTION(16, R.string.custom_reason_exemption_short_name, R.string.custom_reason_exemption_description);

    private final int exemptionId;
    /**
     * shortName and description hold R.string ids, not text. Callers turn them into text with
     * getString.
     */
    private final int shortName;
    private final int description;

    ExemptionType(int exemptionId, int shortName, int description) {
        this.exemptionId = exemptionId;
        this.shortName = shortName;
        this.description = description;
    }

    /**
     * Finds the type whose short name text equals the given reason, as stored with the driver.
     * No match, or a null reason, gives UNKNOWN.
     */
    public static ExemptionType getExemptionTypeByShortName(String shortName) {
        // Every short name is resolved against the current app context on each call, so matching
        // follows the current locale, and a reason saved in another language's text falls through
        // to UNKNOWN. Constants are tried in declaration order, and the first equal text wins.
        for (ExemptionType type : values()) {
            // equals is called on the resolved resource text, so a null argument does not throw;
            // it just never matches.
            if (type != UNKNOWN && MyApplication.GetAppContext().getString(type.shortName).equals(shortName)) {
                return type;
            }
        }
        return UNKNOWN;
    }

    public int getDescription() {
        return description;
    }

    public int getExemptionId() {
        return exemptionId;
    }

    public int getShortName() {
        return shortName;
    }
}
