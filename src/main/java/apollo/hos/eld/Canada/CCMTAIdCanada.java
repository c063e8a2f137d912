/*
 * Picks the certification code for the Canadian ELD record from the app identifier that
 * Utils.getAppIdentifierPath returns. Each known identifier maps to its own fixed code. Any other
 * non-empty identifier falls to a device check: a connected GEOMETRIS device gets one code, and
 * anything else gets the base code. An empty identifier or a thrown exception leaves the result as
 * the empty string, and the exception is logged to Crashlytics.
 */
package apollo.hos.eld.Canada;

import utils.Core;
import utils.Utils;

//CCMTA Certification ID for Canada ELD
public class CCMTAIdCanada {

    /**
     * Base code, chosen only in the default branch when the connected device is not GEOMETRIS.
     */
    private static final String APOLLO = "6T01";
    private static final String APOLLO_GEOMETRIS = "6T05";
    private static final String ISOTRAK_ELD = "6T09";
    private static final String PIONEER_ELD = "6T10";
    private static final String FLEET_WAZE_ELD = "6T11";
    private static final String FLEET_HAWKS = "6T08";
    private static final String CLOUDHAWK_ELD = "6T18";
    private static final String RAND_ELD = "6T17";
    private static final String ISPP_ELD = "6T22";
    private static final String EZ_ELD = "6T23";
    private static final String ELD_MANDATE_PRIME = "6T28";

    final static private String TAG = CCMTAIdCanada.class.getSimpleName();

    /**
     * Never returns null; callers get "" when no code could be chosen.
     */
    public static String getCCMTAIdCanada(){
        String ccmtaId = "";

        try{
            String appId = Utils.getAppIdentifierPath();
            // An empty identifier skips the switch entirely, so the device check below runs only
            // for a non-empty identifier that matches no case.
            if (!appId.isEmpty()) {
                switch (appId) {
                    case "fh":
                        ccmtaId = FLEET_HAWKS;
                        break;
                    case "is":
                        ccmtaId = ISOTRAK_ELD;
                        break;
                    case "pi":
                        ccmtaId = PIONEER_ELD;
                        break;
                    case "fz":
                        ccmtaId = FLEET_WAZE_ELD;
                        break;
                    case "ch":
                        ccmtaId = CLOUDHAWK_ELD;
                        break;
                    case "ez":
                        ccmtaId = EZ_ELD;
                        break;
                    case "pp":
                        ccmtaId = ISPP_ELD;
                        break;
                    case "rd":
                        ccmtaId = RAND_ELD;
                        break;
                    case "em":
                        ccmtaId = ELD_MANDATE_PRIME;
                        break;
                    default:

                        // For example, an unlisted identifier with a GEOMETRIS device connected
                        // yields the alternate code, and the same identifier with any other device
                        // yields the base code.
                        if (Utils.GetTypeDeviceConnected() == Core.BTDeviceType.GEOMETRIS)
                            ccmtaId = APOLLO_GEOMETRIS;
                        else
                            ccmtaId = APOLLO;

                        break;
                }
            }
        }catch(Exception ex){
            // Only logged; since each assignment is the last step of its branch, a throw leaves
            // ccmtaId as "".
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getCCMTAIdCanada: ",ex.getMessage());
        }
        return ccmtaId;
    }
}
