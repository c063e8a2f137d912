/*
 * Picks the ELD identifier string for the Canadian record from the app identifier returned by
 * Utils.getAppIdentifierPath. Each known identifier maps to a fixed value. Any other non-empty
 * identifier takes the default branch, where a connected GEOMETRIS device chooses an alternate
 * value and any other device the base value. The code follows the same shape as the certification
 * lookup, so the two stay paired per identifier. An empty identifier or an exception yields "",
 * and the exception is logged to Crashlytics.
 */
package apollo.hos.eld.Canada;

import utils.Core;
import utils.Utils;

//ELD Identifier for Canada ELD
public class ELDIdentifierCanada {

    /**
     * Used only in the default branch when the connected device is not GEOMETRIS.
     */
    private static final String APOLLO = "APAX20";
    private static final String APOLLO_GEOMETRIS = "APAG87";
    private static final String ISOTRAK_ELD = "ISO100";
    private static final String PIONEER_ELD = "PROELD";
    private static final String FLEET_WAZE_ELD = "ELD FLWZ87";
    private static final String FLEET_HAWKS = "FH1313";
    private static final String CLOUDHAWK_ELD = "0CHELD";
    private static final String RAND_ELD = "RMVL21";
    private static final String ISPP_ELD = "JCP831";
    private static final String EZ_ELD = "BB0101";
    private static final String ELD_MANDATE_PRIME = "EMPRM1";

    final static private String TAG = ELDIdentifierCanada.class.getSimpleName();

    /**
     * Returns "" rather than null when nothing was chosen.
     */
    public static String getELDIdentifierCanada(){
        String eldIdentifier = "";

        try{
            String appId = Utils.getAppIdentifierPath();
            // An empty identifier bypasses the switch, so neither a mapped value nor the device
            // check applies.
            if (!appId.isEmpty()){
                switch (appId){
                    case "fh":
                        eldIdentifier = FLEET_HAWKS;
                        break;
                    case "is":
                        eldIdentifier = ISOTRAK_ELD;
                        break;
                    case "pi":
                        eldIdentifier = PIONEER_ELD;
                        break;
                    case "fz":
                        eldIdentifier = FLEET_WAZE_ELD;
                        break;
                    case "ch":
                        eldIdentifier = CLOUDHAWK_ELD;
                        break;
                    case "ez":
                        eldIdentifier = EZ_ELD;
                        break;
                    case "pp":
                        eldIdentifier = ISPP_ELD;
                        break;
                    case "rd":
                        eldIdentifier = RAND_ELD;
                        break;
                    case "em":
                        eldIdentifier = ELD_MANDATE_PRIME;
                        break;
                    default:
                        // For example, an unrecognised identifier with a GEOMETRIS device yields
                        // the alternate value, and otherwise the base value.
                        if (Utils.GetTypeDeviceConnected() == Core.BTDeviceType.GEOMETRIS)
                            eldIdentifier = APOLLO_GEOMETRIS;
                        else
                            eldIdentifier = APOLLO;

                        break;
                }
            }
        }catch(Exception ex){
            // The assignment is the last step of each branch, so a throw leaves eldIdentifier as
            // "".
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getELDIdentifierCanada: ", ex.getMessage());
        }

        return eldIdentifier;
    }
}
