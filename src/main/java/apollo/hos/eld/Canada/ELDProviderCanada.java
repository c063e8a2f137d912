/*
 * Maps the app identifier from Utils.getAppIdentifierPath to the provider name shown in the
 * Canadian ELD record. Known identifiers get their own fixed name. Any other non-empty identifier
 * gets the base name, with no device check, unlike the identifier and certification lookups. An
 * empty identifier or an exception returns "", and the exception is logged to Crashlytics.
 */
package apollo.hos.eld.Canada;

import utils.Utils;

public class ELDProviderCanada {

    /**
     * Returned for every non-empty identifier that matches no case, whatever device is connected.
     */
    private static final String APOLLO = "Apollo ELD";
    private static final String ISOTRAK_ELD = "Isotrak ELD";
    private static final String PIONEER_ELD = "Pioneer ELD";
    private static final String FLEET_WAZE_ELD = "Fleet Waze ELD";
    private static final String FLEET_HAWKS = "Fleet Hawks ELD";
    private static final String CLOUDHAWK_ELD = "CloudHawk ELD";
    private static final String RAND_ELD = "Rand ELD";
    private static final String ISPP_ELD = "ISPP ELD";
    private static final String EZ_ELD = "EzFleet";
    private static final String ELD_MANDATE_PRIME = "ELD Mandate Prime";

    final static private String TAG = ELDProviderCanada.class.getSimpleName();

    /**
     * Never returns null; "" signals that no name was chosen.
     */
    public static String getELDProviderCanada(){
        String eldProviderName = "";

        try{
            String appId = Utils.getAppIdentifierPath();

            // An empty identifier skips even the default branch, so the result is "" rather than
            // the base name.
            if (!appId.isEmpty()){
                switch(appId){
                    case "fh":
                        eldProviderName = FLEET_HAWKS;
                        break;
                    case "is":
                        eldProviderName = ISOTRAK_ELD;
                        break;
                    case "pi":
                        eldProviderName = PIONEER_ELD;
                        break;
                    case "fz":
                        eldProviderName = FLEET_WAZE_ELD;
                        break;
                    case "ch":
                        eldProviderName = CLOUDHAWK_ELD;
                        break;
                    case "ez":
                        eldProviderName = EZ_ELD;
                        break;
                    case "pp":
                        eldProviderName = ISPP_ELD;
                        break;
                    case "rd":
                        eldProviderName = RAND_ELD;
                        break;
                    case "em":
                        eldProviderName = ELD_MANDATE_PRIME;
                        break;
                    // For example, an identifier of "xy" falls here and yields the base name.
                    default:
                        eldProviderName = APOLLO;
                        break;
                }
            }
        }catch(Exception ex){
            // Only logged; the name keeps its initial "".
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getELDProvider: ",ex.getMessage());
        }

        return eldProviderName;
    }
}
