/*
 * Maps the app identifier from Utils.getAppIdentifierPath to a six-character model identifier,
 * which FMCSAELDInformation.fillForUSA stores through setModelIdentifier. getModelIdentifier
 * switches over 35 keys, two of which share one value, and sends any other non-empty key to the
 * APOLLO fallback. FMCSARegistrationId and FMCSARegistrationName switch over the same 35 keys, so
 * a key known to one of the three classes is known to all of them. A key added here but not in
 * those two would still get its model identifier, while the other two classes return their
 * fallbacks for it. Nothing is cached between calls; each call reads the app identifier again.
 */
package apollo.hos.eld.usa;

import utils.Utils;

public class FMCSAModelIdentifier {
    /**
     * Prefix for the messages this class reports to Firebase Crashlytics.
     */
    private static final String TAG = FMCSAModelIdentifier.class.getSimpleName();
    /**
     * Every value below is six characters long. APOLLO is returned for any non-empty key the
     * switch does not list, and each other constant is returned by its own case.
     */
    private static final String APOLLO = "APOLLO";
    private static final String INTELELOGS = "ITELD1";
    private static final String GPS_INSIGHT = "GPSI03";
    private static final String TOP_TRACKING = "TTSP3T";
    private static final String FLEET_HAWKS = "FHUSA1";
    private static final String BLUE_START_ELD = "BSE193";
    private static final String TRUCKING_KIT = "TRK221";
    private static final String ELDPLUS = "ELGP22";
    private static final String ISPP_ELD = "ISPP22";
    private static final String STREET_EAGLE_ELD = "SEELD3";
    private static final String HELIOS = "HELS22";
    private static final String RAND_ELD = "RMVL21";
    private static final String MONDO_ELD_HOS = "MNEL21";
    private static final String ISOTRACK_ELD = "IELD01";
    private static final String KINESIS_ELD = "KNSS10";
    private static final String DIGILOG = "DGLG23";
    private static final String HOS_REPORTER_PLUS = "XEL003";
    private static final String HAULIN_ASS_ELD = "HAELD3";
    private static final String EZ_ELD = "EZFLT1";
    private static final String FLEET_METRIKS_HOS = "FMELD1";
    private static final String FLEETILLA = "FLELD1";
    private static final String CLOUDHAWK_ELD = "CELD01";
    private static final String SKYLABS = "VT324U";
    private static final String ST20_ELD = "SNST20";
    private static final String ELD365 = "ELD365";
    private static final String TOTAL_ELD = "TLELD1";
    private static final String ALERT_GPS_INC_ELD = "ALERT1";
    private static final String GEOSAVI = "GEO100";
    private static final String TRAFFIX_ELD = "TRAFFX";
    private static final String E7_ELD = "E7LG21";
    private static final String ELD305 = "2BR305";
    private static final String ETMELD = "ETMELD";
    private static final String B2ELD = "2BRELD";
    private static final String ASSETMONITOR = "AMSELD";
    private static final String RAMELD = "RAMELD";
    /**
     * Returns an empty string when the app identifier is empty or reading it throws, the listed
     * constant for a known key, and APOLLO for any other key; for example, "tt" gives "TTSP3T" and
     * "zz" gives APOLLO.
     */
    public static String getModelIdentifier() {
        // Starts empty, so an empty identifier or a caught exception gives back an empty string
        // rather than the fallback.
        String modelIdentifier = "";
        try {
            // Read on every call; this method keeps no copy of it.
            final String appIdentifier = Utils.getAppIdentifierPath();
            // Keeps an empty identifier away from the default branch. A null result would make
            // isEmpty throw, which lands in the catch and leaves the result empty.
            if (!appIdentifier.isEmpty()) {
                // A String switch compares with equals, so keys are case-sensitive: "TT" does not
                // match "tt" and gets APOLLO.
                switch (appIdentifier){
                    case "el":
                        modelIdentifier = ELD305;
                        break;
                    case "tt":
                        modelIdentifier = TOP_TRACKING;
                        break;
                    case "in":
                        modelIdentifier = INTELELOGS;
                        break;
                    // Both keys fall through to the same assignment, so "as" and "ats" report the
                    // same model identifier.
                    case "as":
                    case "ats":
                        modelIdentifier = TOTAL_ELD;
                        break;
                    case "fk":
                        modelIdentifier = FLEET_METRIKS_HOS;
                        break;
                    case "fx":
                        modelIdentifier = TRAFFIX_ELD;
                        break;
                    case "is":
                        modelIdentifier = ISOTRACK_ELD;
                        break;
                    case "fh":
                        modelIdentifier = FLEET_HAWKS;
                        break;
                    case "kt":
                        modelIdentifier = TRUCKING_KIT;
                        break;
                    case "bs":
                        modelIdentifier = BLUE_START_ELD;
                        break;
                    case "e7":
                        modelIdentifier = E7_ELD;
                        break;
                    case "gp":
                        modelIdentifier = GPS_INSIGHT;
                        break;
                    case "mt":
                        modelIdentifier = MONDO_ELD_HOS;
                        break;
                    case "se":
                        modelIdentifier = STREET_EAGLE_ELD;
                        break;
                    case "rr":
                        modelIdentifier = HOS_REPORTER_PLUS;
                        break;
                    case "su":
                        modelIdentifier = ST20_ELD;
                        break;
                    case "ct":
                        modelIdentifier = ELD365;
                        break;
                    case "fl":
                        modelIdentifier = FLEETILLA;
                        break;
                    case "pp":
                        modelIdentifier = ISPP_ELD;
                        break;
                    case "ep":
                        modelIdentifier = ELDPLUS;
                        break;
                    case "hl":
                        modelIdentifier = HELIOS;
                        break;
                    case "ki":
                        modelIdentifier = KINESIS_ELD;
                        break;
                    case "ha":
                        modelIdentifier = HAULIN_ASS_ELD;
                        break;
                    case "rd":
                        modelIdentifier = RAND_ELD;
                        break;
                    case "ez":
                        modelIdentifier = EZ_ELD;
                        break;
                    case "ch":
                        modelIdentifier = CLOUDHAWK_ELD;
                        break;
                    case "ge":
                        modelIdentifier = GEOSAVI;
                        break;
                    case "ag":
                        modelIdentifier = ALERT_GPS_INC_ELD;
                        break;
                    case "dg":
                        modelIdentifier = DIGILOG;
                        break;
                    case "sk":
                        modelIdentifier = SKYLABS;
                        break;
                    case "tm":
                        modelIdentifier = ETMELD;
                        break;
                    case "b2":
                        modelIdentifier = B2ELD;
                        break;
                    case "ma":
                        modelIdentifier = RAMELD;
                        break;
                    case "am":
                        modelIdentifier = ASSETMONITOR;
                        break;
                    // Catches every non-empty key not listed above, so an unknown identifier still
                    // yields a non-empty value.
                    default:
                        modelIdentifier = APOLLO;
                        break;
                }
            }
        } catch (Exception ex) {
            // Only the exception message is reported and the method still returns normally. The
            // result is empty here, because assignment only happens after the identifier has been
            // read.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getELDIdentifier: ", ex.getMessage());
        }
        // Never null: every path leaves either the empty string or one of the constants.
        return modelIdentifier;
    }
}
