/*
 * Copies the registration name, model identifier and registration ID that the current app
 * identifier selects onto a given ELDInformation object.
 */
package apollo.hos.eld.usa;

import modelClasses.ELDInformation;

import utils.Utils;

public class FMCSAELDInformation {
    private static final String TAG = FMCSAELDInformation.class.getSimpleName();

    public static void fillForUSA(ELDInformation eldInformation)
    {
        // If eldInformation is null, the first setter throws, the catch logs it, and nothing is
        // set.
        try {
            eldInformation.setDeviceName(FMCSARegistrationName.getELDRegistrationName());
            eldInformation.setModelIdentifier(FMCSAModelIdentifier.getModelIdentifier());
            eldInformation.setRegistrationId(FMCSARegistrationId.getRegistrationId());
        }catch(Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".fillForUSA: ", ex.getMessage());
        }
    }
}
