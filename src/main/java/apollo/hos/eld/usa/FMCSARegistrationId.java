/*
 * Maps the app identifier from Utils.getAppIdentifierPath to a four-character registration ID,
 * which FMCSAELDInformation.fillForUSA stores through setRegistrationId. getRegistrationId reads
 * the identifier, returns nothing for an empty one, picks the constant for each of 35 listed keys
 * ("as" and "ats" share one), and falls back to APOLLO otherwise. The key set matches the one in
 * FMCSAModelIdentifier and FMCSARegistrationName, which keeps the three lookups aligned when they
 * run for the same app identifier. Adding a key means adding it to all three switches; otherwise
 * the missing classes return their fallback values for it.
 */
package apollo.hos.eld.usa;

import utils.Utils;

public class FMCSARegistrationId {
    /**
     * Prefix that tags crash reports from this class.
     */
    private static final String TAG = FMCSARegistrationId.class.getSimpleName();
    /**
     * Every ID below is four uppercase letters or digits. APOLLO is the default-branch value for
     * unlisted non-empty keys, and each other constant answers its own case.
     */
    private static final String APOLLO = "000B";
    private static final String INTELELOGS = "2PR8";
    private static final String GPS_INSIGHT = "BWST";
    private static final String TOP_TRACKING = "986V";
    private static final String FLEET_HAWKS = "XVB2";
    private static final String BLUE_START_ELD = "U7PC";
    private static final String TRUCKING_KIT = "Z46E";
    private static final String ELDPLUS = "UXMG";
    private static final String ISPP_ELD = "FJET";
    private static final String STREET_EAGLE_ELD = "IX6N";
    private static final String HELIOS = "LOFP";
    private static final String RAND_ELD = "U7DJ";
    private static final String MONDO_ELD_HOS = "4G2I";
    private static final String ISOTRACK_ELD = "WLXX";
    private static final String KINESIS_ELD = "WGDQ";
    private static final String DIGILOG = "8WIG";
    private static final String HOS_REPORTER_PLUS = "JSRD";
    private static final String HAULIN_ASS_ELD = "AELP";
    private static final String EZ_ELD = "VK8H";
    private static final String FLEET_METRIKS_HOS = "OECB";
    private static final String FLEETILLA = "EKU5";
    private static final String CLOUDHAWK_ELD = "STLC";
    private static final String SKYLABS = "VCI1";
    private static final String ST20_ELD = "YPLH";
    private static final String ELD365 = "JH3D";
    private static final String TOTAL_ELD = "JW25";
    private static final String ALERT_GPS_INC_ELD = "001A";
    private static final String GEOSAVI = "53G3";
    private static final String TRAFFIX_ELD = "CP9B";
    private static final String E7_ELD = "T90S";
    private static final String ELD305 = "EJLC";
    private static final String ETMELD = "143L";
    private static final String B2ELD = "958L";
    private static final String RAMELD = "DE1D";
    private static final String ASSETMONITOR = "P1LN";

    /**
     * Returns the registration ID for the current app identifier, for example "986V" for "tt". An
     * unlisted key such as "zz" gets APOLLO, and an empty identifier or a thrown exception gives
     * an empty string.
     */
    public static String getRegistrationId() {
        // The empty starting value is what callers receive whenever the switch is skipped or the
        // read fails.
        String registrationid = "";
        try {
            // Fetched anew on each call; no value is held in this class.
            final String appIdentifier = Utils.getAppIdentifierPath();
            // An empty identifier skips the switch, so it returns an empty string rather than
            // APOLLO. A null identifier throws here instead and ends in the catch with the same
            // empty result.
            if (!appIdentifier.isEmpty()) {
                // Matching uses String.equals, so only exact lowercase keys hit a case; any other
                // spelling takes the default branch.
                switch (appIdentifier) {
                    case "el":
                        registrationid = ELD305;
                        break;
                    case "tt":
                        registrationid = TOP_TRACKING;
                        break;
                    // Fall-through lets two identifiers share one registration ID.
                    case "as":
                    case "ats":
                        registrationid = TOTAL_ELD;
                        break;
                    case "rr":
                        registrationid = HOS_REPORTER_PLUS;
                        break;
                    case "is":
                        registrationid = ISOTRACK_ELD;
                        break;
                    case "fh":
                        registrationid = FLEET_HAWKS;
                        break;
                    case "kt":
                        registrationid = TRUCKING_KIT;
                        break;
                    case "bs":
                        registrationid = BLUE_START_ELD;
                        break;
                    case "e7":
                        registrationid = E7_ELD;
                        break;
                    case "in":
                        registrationid = INTELELOGS;
                        break;
                    case "gp":
                        registrationid = GPS_INSIGHT;
                        break;
                    case "mt":
                        registrationid = MONDO_ELD_HOS;
                        break;
                    case "se":
                        registrationid = STREET_EAGLE_ELD;
                        break;
                    case "dg":
                        registrationid = DIGILOG;
                        break;
                    case "ki":
                        registrationid = KINESIS_ELD;
                        break;
                    case "su":
                        registrationid = ST20_ELD;
                        break;
                    case "ct":
                        registrationid = ELD365;
                        break;
                    case "fl":
                        registrationid = FLEETILLA;
                        break;
                    case "pp":
                        registrationid = ISPP_ELD;
                        break;
                    case "ep":
                        registrationid = ELDPLUS;
                        break;
                    case "hl":
                        registrationid = HELIOS;
                        break;
                    case "ha":
                        registrationid = HAULIN_ASS_ELD;
                        break;
                    case "rd":
                        registrationid = RAND_ELD;
                        break;
                    case "ez":
                        registrationid = EZ_ELD;
                        break;
                    case "ch":
                        registrationid = CLOUDHAWK_ELD;
                        break;
                    case "ge":
                        registrationid = GEOSAVI;
                        break;
                    case "ag":
                        registrationid = ALERT_GPS_INC_ELD;
                        break;
                    case "fk":
                        registrationid = FLEET_METRIKS_HOS;
                        break;
                    case "sk":
                        registrationid = SKYLABS;
                        break;
                    case "fx":
                        registrationid = TRAFFIX_ELD;
                        break;
                    case "tm":
                        registrationid = ETMELD;
                        break;
                    case "b2":
                        registrationid = B2ELD;
                        break;
                    case "ma":
                        registrationid = RAMELD;
                        break;
                    case "am":
                        registrationid = ASSETMONITOR;
                        break;
                    // Reached by every non-empty key without a case, so new app identifiers get
                    // APOLLO until a case is added.
                    default:
                        registrationid = APOLLO;
                        break;
                }
            }
        } catch (Exception ex) {
            // The exception is logged by message only and not rethrown; the caller still gets the
            // empty starting value.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getFMCSARegistrationId: ", ex.getMessage());
        }
        // Always non-null, either empty or one of the constants above.
        return registrationid;
    }
}
