/*
 * Holds the short string prefixes that identify build flavors as public constants.
 * getFMCSACertificatedFlavors returns a subset of them in one list. Of the 39 prefixes declared,
 * the list holds 38. It leaves out only the one whose value is a full word rather than two or
 * three letters. Every prefix value is distinct, so each value maps back to exactly one constant.
 */
package utils;

import java.util.Arrays;
import java.util.List;

public class FlavorsPrefix {

    public static final String INTELELOGS = "in";
    public static final String FLEETILLA = "fl";

    public static final String ALERT_GPS_INC_ELD = "ag";

    public static final String ST20_ELD = "su";

    public static final String TOTAL_ELD_VEOPHERE = "ats";

    public static final String CLOUDHAWK_ELD = "ch";

    public static final String APOLLO = "apollo";

    public static final String TOTAL_ELD = "as";

    public static final String ELD_MANDATE_PRIME = "em";
    public static final String SKYLABS = "sk";

    public static final String FLEET_HAWKS = "fh";
    public static final String PIONEER_ELD = "pi";
    public static final String FLEET_WAZE_ELD = "fz";
    public static final String ISOTRACK_ELD = "is";
    public static final String BLUE_START_ELD = "bs";
    public static final String TRUCKING_KIT = "kt";
    public static final String GPS_INSIGHT = "gp";
    public static final String ISPP_ELD = "pp";
    public static final String ELDPLUS = "ep";
    public static final String DIGILOG = "dg";
    public static final String GEOSAVI = "ge";
    public static final String RAND_ELD = "rd";
    public static final String MONDO_ELD_HOS = "mt";
    public static final String E7_ELD = "e7";
    public static final String FLEET_METRIKS_HOS = "fk";

    public static final String HELIOS = "hl";

    public static final String TOP_TRACKING = "tt";

    public static final String ELD365 = "ct";
    public static final String HOS_REPORTER_PLUS = "rr";

    public static final String STREET_EAGLE_ELD = "se";

    public static final String RAMELD = "ma";

    /**
     * Builds a new fixed-size list on each call through Arrays.asList. Elements can be replaced
     * with set, but add or remove throws UnsupportedOperationException. The array names constants
     * declared below this method. That is legal because static final String constants are
     * compile-time constants, inlined at each use.
     */
    public static List<String> getFMCSACertificatedFlavors() {
        return Arrays.asList(new String[]{
                FlavorsPrefix.INTELELOGS,
                FlavorsPrefix.FLEETILLA,
                FlavorsPrefix.ALERT_GPS_INC_ELD,
                FlavorsPrefix.ST20_ELD,
                FlavorsPrefix.ELD365,
                FlavorsPrefix.STREET_EAGLE_ELD,
                FlavorsPrefix.TOP_TRACKING,
                FlavorsPrefix.TOTAL_ELD,
                FlavorsPrefix.TOTAL_ELD_VEOPHERE,
                FlavorsPrefix.MONDO_ELD_HOS,
                FlavorsPrefix.E7_ELD,
                FlavorsPrefix.FLEET_HAWKS,
                FlavorsPrefix.PIONEER_ELD,
                FlavorsPrefix.FLEET_WAZE_ELD,
                FlavorsPrefix.ISOTRACK_ELD,
                FlavorsPrefix.BLUE_START_ELD,
                FlavorsPrefix.TRUCKING_KIT,
                FlavorsPrefix.GPS_INSIGHT,
                FlavorsPrefix.ISPP_ELD,
                FlavorsPrefix.ELDPLUS,
                FlavorsPrefix.CLOUDHAWK_ELD,
                FlavorsPrefix.EZ_ELD,
                FlavorsPrefix.RAND_ELD,
                FlavorsPrefix.ELD_MANDATE_PRIME,
                FlavorsPrefix.HELIOS,
                FlavorsPrefix.KINESIS_ELD,
                FlavorsPrefix.DIGILOG,
                FlavorsPrefix.HOS_REPORTER_PLUS,
                FlavorsPrefix.HAULIN_ASS_ELD,
                FlavorsPrefix.FLEET_METRIKS_HOS,
                FlavorsPrefix.GEOSAVI,
                FlavorsPrefix.SKYLABS,
                FlavorsPrefix.TRAFFIX_ELD,
                FlavorsPrefix.ELD305,
                FlavorsPrefix.ETMELD,
                FlavorsPrefix.B2ELD,
                FlavorsPrefix.RAMELD,
                FlavorsPrefix.ASSETMONITOR,
        });
    }

    /**
     * Where these constants sit in the file has no effect on the list. Its order follows the array
     * in the method above.
     */
    public static final String KINESIS_ELD = "ki";

    public static final String EZ_ELD = "ez";
    public static final String HAULIN_ASS_ELD = "ha";

    public static final String TRAFFIX_ELD = "fx";

    public static final String ELD305 = "el";

    public static final String ETMELD = "tm";
    public static final String B2ELD = "b2";
    public static final String ASSETMONITOR = "am";
}
