/*
 * Maps the app identifier from Utils.getAppIdentifierPath to a human-readable registration name,
 * which FMCSAELDInformation.fillForUSA stores as the device name through setDeviceName.
 * getELDRegistrationName switches over the same 35 keys as FMCSAModelIdentifier and
 * FMCSARegistrationId, with "as" and "ats" sharing a value. Any other non-empty key yields the
 * APOLLO name, while an empty identifier or a failure yields an empty string. Because the three
 * classes are switched separately, a key must be added to each of them for its name, model
 * identifier and registration ID to be set together; otherwise the missing ones fall back.
 */
package apollo.hos.eld.usa;

import utils.Utils;

public class FMCSARegistrationName {
    /**
     * Used as the prefix of this class's Crashlytics error messages.
     */
    private static final String TAG = FMCSARegistrationName.class.getSimpleName();
    /**
     * Unlike the other two classes' constants, these names vary in length and contain spaces,
     * apostrophes and parentheses, so code reading the device name cannot assume a fixed width or
     * character set. APOLLO is the fallback; the rest are each returned by a case below.
     */
    private static final String APOLLO = "Apollo ELD(at.eDash)";
    private static final String INTELELOGS = "INTELELOGS";
    private static final String GPS_INSIGHT = "ELD Complete";
    private static final String TOP_TRACKING = "P3TS";
    private static final String FLEET_HAWKS_ELD = "Fleet Hawks ELD";
    private static final String BLUE_STAR_ELD = "Blue Star ELD";
    private static final String TRUCKING_KIT_ELD = "Trucking Kit ELD";
    private static final String ELDPLUS = "eLogsPlus ELD";
    private static final String ISPP_ELD = "ISPP ELD DCE";
    private static final String STREETEAGLE_ELD = "StreetEagle ELD";
    private static final String HELIOS = "Helios ELD";
    private static final String RAND_ELD = "Rand ELD";
    private static final String Mondo_ELD = "Mondo ELD HOS";
    private static final String ISOTRAK_ELD = "Isotrak ELD";
    private static final String KINESIS_ELD = "Kinesis ELD";
    private static final String DIGILOG = "Digilog";
    private static final String HOS_REPORTER_PLUS = "HOS Reporter PLUS";
    private static final String HAULIN_ASS_ELD = "Haulin' Ass ELD";
    private static final String EZ_ELD = "Ez ELD";
    private static final String FLEET_METRIKS_ELD = "FleetMetriks ELD";
    private static final String FLEETILLA = "Fleetilla ELD";
    private static final String CLOUDHAWK_ELD = "CloudHawk ELD";
    private static final String SKYLABS = "VisionTrack ELD";
    private static final String ST20_ELD = "ST20 ELD";
    private static final String ELD365 = "ELD365 ELOG";
    private static final String TOTAL_ELD = "Total ELD";
    private static final String ALERT_GPS_INC_ELD = "Alert Gps Inc. ELD";
    private static final String GEOSAVI = "Geosavi ELD";
    private static final String TRAFFIX_ELD = "Traffix ELD";
    private static final String E7_LOGS = "E7 LOGS";
    private static final String ELD305 = "305ELD";
    private static final String ETMELD = "ETM ELD";
    private static final String B2ELD = "2BRO ELD";
    private static final String RAMELD = "Ram Tracking ELD";
    private static final String ASSETMONITOR = "AMS ELD";

    /**
     * Result examples: "tt" gives "P3TS", "e7" gives "E7 LOGS", and an unlisted key such as "zz"
     * gives APOLLO. An empty identifier, or any exception while reading it, gives an empty string.
     */
    public static String getELDRegistrationName() {
        // Holds the empty default that survives when the identifier is empty or the read throws.
        String registrationName = "";
        try {
            // Fetched on each call, so consecutive calls may differ if the identifier changes
            // between them.
            final String appIdentifier = Utils.getAppIdentifierPath();
            // Keeps the empty identifier out of the switch, so it returns an empty string instead
            // of the fallback name. A null result would throw on isEmpty and be caught, giving the
            // same empty string.
            if (!appIdentifier.isEmpty()) {
                // Keys match only by exact, case-sensitive equality; "EL" would not select the
                // "el" name.
                switch (appIdentifier) {
                    case "el":
                        registrationName = ELD305;
                        break;
                    case "tt":
                        registrationName = TOP_TRACKING;
                        break;
                    // Shared branch: both keys produce the same registration name.
                    case "as":
                    case "ats":
                        registrationName = TOTAL_ELD;
                        break;
                    case "rr":
                        registrationName = HOS_REPORTER_PLUS;
                        break;
                    case "is":
                        registrationName = ISOTRAK_ELD;
                        break;
                    case "fh":
                        registrationName = FLEET_HAWKS_ELD;
                        break;
                    case "kt":
                        registrationName = TRUCKING_KIT_ELD;
                        break;
                    case "gp":
                        registrationName = GPS_INSIGHT;
                        break;
                    case "e7":
                        registrationName = E7_LOGS;
                        break;
                    case "in":
                        registrationName = INTELELOGS;
                        break;
                    case "bs":
                        registrationName = BLUE_STAR_ELD;
                        break;
                    case "mt":
                        registrationName = Mondo_ELD;
                        break;
                    case "se":
                        registrationName = STREETEAGLE_ELD;
                        break;
                    case "dg":
                        registrationName = DIGILOG;
                        break;
                    case "ki":
                        registrationName = KINESIS_ELD;
                        break;
                    case "su":
                        registrationName = ST20_ELD;
                        break;
                    case "ct":
                        registrationName = ELD365;
                        break;
                    case "fl":
                        registrationName = FLEETILLA;
                        break;
                    case "pp":
                        registrationName = ISPP_ELD;
                        break;
                    case "ep":
                        registrationName = ELDPLUS;
                        break;
                    case "hl":
                        registrationName = HELIOS;
                        break;
                    case "ha":
                        registrationName = HAULIN_ASS_ELD;
                        break;
                    case "rd":
                        registrationName = RAND_ELD;
                        break;
                    case "ez":
                        registrationName = EZ_ELD;
                        break;
                    case "ch":
                        registrationName = CLOUDHAWK_ELD;
                        break;
                    case "ge":
                        registrationName = GEOSAVI;
                        break;
                    case "ag":
                        registrationName = ALERT_GPS_INC_ELD;
                        break;
                    case "fk":
                        registrationName = FLEET_METRIKS_ELD;
                        break;
                    case "sk":
                        registrationName = SKYLABS;
                        break;
                    case "fx":
                        registrationName = TRAFFIX_ELD;
                        break;
                    case "tm":
                        registrationName = ETMELD;
                        break;
                    case "b2":
                        registrationName = B2ELD;
                        break;
                    case "ma":
                        registrationName = RAMELD;
                        break;
                    case "am":
                        registrationName = ASSETMONITOR;
                        break;
                    // Gives every unlisted non-empty key a usable, non-empty device name.
                    default:
                        registrationName = APOLLO;
                        break;
                }
            }
        } catch (Exception ex) {
            // Reports only the message text and then continues, so the caller still receives a
            // string rather than an exception.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getELDRegistrationName: ", ex.getMessage());
        }
        // Non-null in every case: the empty string or one of the named constants.
        return registrationName;
    }
}
