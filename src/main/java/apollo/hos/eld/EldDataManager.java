/*
 * Lazily creates a single shared instance and builds an ELDInformation for a driver. The branch is
 * chosen by the driver's rule set: US-type rule sets are filled by the FMCSA filler, and Canadian
 * ones by the Canadian filler. Any rule set matched by no branch leaves the object unfilled.
 */
package apollo.hos.eld;

import apollo.hos.eld.Canada.CanadaELDInformation;
import apollo.hos.eld.usa.FMCSAELDInformation;

import modelClasses.Driver;
import modelClasses.ELDInformation;

import utils.Utils;

public class EldDataManager {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static EldDataManager eldDataManager = null;
    private static final String TAG = EldDataManager.class.getSimpleName();

    public static EldDataManager getInstance() {
        try {
            if (eldDataManager == null)
                eldDataManager = new EldDataManager();
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getInstance(): ", ex.getMessage());
        }

        return eldDataManager;
    }

    public ELDInformation GetEldInformation(Driver activeDriver) {
        // Created before the try, so the method never returns null, even for a null driver or an
        // exception.
        ELDInformation eldInformation = new ELDInformation();

        try {
            if (null != activeDriver) {
                int ruleSet = activeDriver.getRuleSet();

                // Order matters: rule sets below 3 and those passing any US check here take the US
                // branch before isCanada is tested.
                if ((ruleSet < 3) || Utils.isFlorida(ruleSet)
                        || Utils.isMichigan(activeDriver.getRuleSet())
                        || Utils.isOilfield(ruleSet)
                        || Utils.isTexas(ruleSet)) {
                    FMCSAELDInformation.fillForUSA(eldInformation);
                } else if (Utils.isCanada(ruleSet)) {
                    CanadaELDInformation.fillForCanada(eldInformation);
                } else if (Utils.isMexico(ruleSet)
                        || Utils.isPassenger(ruleSet)
                        || Utils.isAsphalt(ruleSet)
                        || Utils.isCalifornia(ruleSet)
                        || Utils.isAlaska(ruleSet)
                        || Utils.isOversized(activeDriver.getRuleSet())) {
                    // Rule sets outside every listed group reach no filler and return default
                    // fields.
                    FMCSAELDInformation.fillForUSA(eldInformation);
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".GetEldInformation: ", ex.getMessage());
        }

        return eldInformation;
    }
}
