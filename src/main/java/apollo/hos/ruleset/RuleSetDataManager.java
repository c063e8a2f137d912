/*
 * Checks each GPS result against the active driver's rule set and raises a change-rule-set
 * notification when the location does not fit. As the geolocation delegate, it first stores the
 * latest location. It returns early until a vehicle profile and an active driver exist, and skips
 * the check when the state is missing or "Unknown". It also keeps a duplicate-free list of
 * IRuleSetData listeners that callers add and remove.
 */
package apollo.hos.ruleset;

import bussinessLogic.DriverBL;

import interfaces.IDelegateGeolocationResult;

import java.util.ArrayList;

import modelClasses.Driver;
import modelClasses.GPSLocation;

import utils.MySingleton;
import utils.Utils;

public class RuleSetDataManager implements IDelegateGeolocationResult {
    private final static String TAG = RuleSetDataManager.class.getSimpleName();
    private static RuleSetDataManager rulesetDataManager;
    private ArrayList<IRuleSetData> dataListeners = new ArrayList<>();
    private GPSLocation lastGPSLocation;

    /**
     * Returns false only when the location contradicts the rule set. An Ontario rule set needs
     * state "ON" and an Alberta one needs "AB". Other Canadian rule sets need a known country code
     * to be "CA". A Mexico rule set needs "MX", and every other rule set needs "US". For example,
     * an Ontario rule set in state "QC" yields false. Any exception is swallowed and treated as
     * valid.
     */
    private boolean ValidateRuleSetByState(Driver activeDriver){
        try{
            int ruleSet = activeDriver.getRuleSet();
            String state = lastGPSLocation.getState();
            String countryCode = lastGPSLocation.getCountryCode();
            // An empty, null or "Unknown" country code cannot fail a check, so with no country
            // code only the province checks can reject.
            boolean hasCountryCode = countryCode != null && countryCode.length() > 0 && !countryCode.equals("Unknown");
            if(Utils.isCanada(ruleSet)){
                if(Utils.isOntarioCanada(ruleSet) && !state.equals("ON")){
                    return false;
                }
                else if(Utils.isAlberta(ruleSet) && !state.equals("AB")){
                    return false;
                }
                else if(hasCountryCode && !countryCode.equals("CA")){
                    return false;
                }
            }
            else{
                if(Utils.isMexico(ruleSet) && hasCountryCode && !countryCode.equals("MX")){
                    return false;
                }
                else if(!Utils.isMexico(ruleSet) && hasCountryCode && !countryCode.equals("US")){
                    return false;
                }
            }
        }
        catch (Exception e){
        }

        return true;
    }

    /**
     * Creates the instance lazily on the first call, with no stored location.
     */
    public static RuleSetDataManager getInstance() {
        try{
            if (rulesetDataManager == null){
                rulesetDataManager = new RuleSetDataManager();
                rulesetDataManager.lastGPSLocation = null;
            }
        }
        catch (Exception ex){
            String msg = TAG + ".getInstance(): ";
            Utils.SendErrorToFirebaseCrashlytics(msg, ex.getMessage());
        }

        return rulesetDataManager;
    }

    /**
     * Compares by equals, so registering the same listener twice keeps a single entry.
     */
    public void addDataListener(IRuleSetData listener) {
        if (!dataListeners.contains(listener)) {
            dataListeners.add(listener);
        }
    }

    public boolean exitDataListener(IRuleSetData listener) {
        return dataListeners.contains(listener);
    }

    public ArrayList<IRuleSetData> getDataListeners() {
        return dataListeners;
    }

    public GPSLocation getLastGPSLocation() {
        return lastGPSLocation;
    }

    /**
     * Stores every result first, even null or when the check is skipped, so getLastGPSLocation
     * always returns the latest result. The notification call repeats on each result that fails
     * validation.
     */
    @Override
    public void onGeolocationResultByGPS(GPSLocation geolocationResult) {
        try{

            lastGPSLocation = geolocationResult;
            Driver activeDriver = MySingleton.getInstance().getActiveDriver();

            if (MySingleton.getInstance().getVehicleProfile() == null || activeDriver == null) {
                return;
            }

            // This guard also keeps the state non-null inside ValidateRuleSetByState.
            if(lastGPSLocation != null && lastGPSLocation.getState() != null && !lastGPSLocation.getState().equals("Unknown")) {
                if(!ValidateRuleSetByState(activeDriver)){
                    DriverBL.showChangeRuleSetNotification(activeDriver);
                }
            }
        }
        catch(Exception ex){
            String msg = TAG + ".onGeolocationResultByGPS(): ";
            Utils.SendErrorToFirebaseCrashlytics(msg, ex.getMessage());
        }

    }

    public void removeDataListener(IRuleSetData listener) {
        dataListeners.remove(listener);
    }

    /**
     * Clears only the location; registered listeners stay.
     */
    public void reset() {
        lastGPSLocation = null;
    }

    /**
     * Replaces the list reference without copying it, and null makes later add or contains calls
     * throw.
     */
    public void setDataListeners(ArrayList<IRuleSetData> dataListeners) {
        this.dataListeners = dataListeners;
    }

    public void setLastGPSLocation(GPSLocation lastGPSLocation) {
        this.lastGPSLocation = lastGPSLocation;
    }


}
