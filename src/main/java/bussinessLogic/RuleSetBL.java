/*
 * Builds RuleSet objects, each holding an id and a display name, from a fixed id list and a name
 * switch. getRuleSetsForDriver walks that list and drops the Canadian ids unless Canada is enabled
 * for the driver or the id is the driver's own rule set. getRulesetsForCrossingBorder pairs the
 * current rule set with the two of the other side of the border. The class keeps no state, and
 * every call returns newly made objects.
 */
package bussinessLogic;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Driver;
import modelClasses.RuleSet;

import utils.Utils;

/**
 * The rule sets the app knows, by the ids the server and the managers use (see Utils.isUSA and
 * the limits in EventManagerUtil).
 */
public class RuleSetBL {

    private static final String TAG = "RuleSetBL";

    /**
     * This order is the order of the list from getRuleSetsForDriver, and every id here needs a
     * case in getName or its name is empty.
     */
    private static final int[] RULESET_IDS = {0, 1, 2, 15, 3, 4, 9, 10, 7, 16, 11, 12, 13, 14, 17, 18, 26, 21, 22,
            23, 24, 25, 27, 28, 31, 32, 8, 5, 6, 19, 20, 29, 30};

    private static String getName(int ruleSetId) {
        switch (ruleSetId) {
            case 0: return "USA 60 hour / 7 day";
            case 1: return "USA 70 hour / 8 day";
            case 2: return "California 80 hour / 8 day";
            case 3: return "USA Oilfield 60 hour / 7 day";
            case 4: return "USA Oilfield 70 hour / 8 day";
            case 5: return "Canada Cycle 1 (7 days)";
            case 6: return "Canada Cycle 2 (14 days)";
            case 7: return "Texas 70 hour / 7 day";
            case 8: return "Mexico";
            case 9: return "USA Passenger 60 hour / 7 day";
            case 10: return "USA Passenger 70 hour / 8 day";
            case 11: return "Florida 70 hour / 7 day";
            case 12: return "Florida 80 hour / 8 day";
            case 13: return "Asphalt 60 hour / 7 day";
            case 14: return "Asphalt 70 hour / 8 day";
            case 15: return "California 60 hour / 7 day";
            case 16: return "Texas 70 hour / 7 day (passenger)";
            case 17: return "Alaska 70 hour / 7 day";
            case 18: return "Alaska 80 hour / 8 day";
            case 19: return "Canada Oilfield";
            case 20: return "Alberta";
            case 21: return "Oversized 60 hour / 7 day";
            case 22: return "Oversized 70 hour / 8 day";
            case 23: return "Wisconsin 70 hour / 7 day";
            case 24: return "USA Salesperson 60 hour / 7 day";
            case 25: return "USA Salesperson 70 hour / 8 day";
            case 26: return "Alaska Oilfield 70 hour / 7 day";
            case 27: return "Maryland 70 hour / 7 day";
            case 28: return "Maryland 80 hour / 8 day";
            case 29: return "Ontario Cycle 1 (7 days)";
            case 30: return "Ontario Cycle 2 (14 days)";
            case 31: return "Michigan 70 hour / 7 day";
            case 32: return "Michigan 80 hour / 8 day";
        }
        // An unknown id gets an empty name instead of an error, so makeRuleSet still builds a
        // RuleSet for it.
        return "";
    }

    private static RuleSet makeRuleSet(int ruleSetId) {
        RuleSet ruleSet = new RuleSet();
        ruleSet.setRulesetId(ruleSetId);
        ruleSet.setRulesetName(getName(ruleSetId));
        return ruleSet;
    }

    /**
     * Returns a whole new RuleSet on each call, not just a name.
     */
    public static RuleSet getRuleSetName(int ruleSetId) {
        return makeRuleSet(ruleSetId);
    }

    /**
     * The rule sets a driver may pick: the US and Mexican ones, the Canadian ones when Canada is
     * enabled for the driver and the app, and always the driver's own.
     */
    public static List<RuleSet> getRuleSetsForDriver(Driver driver) {
        List<RuleSet> ruleSets = new ArrayList<>();
        try {
            // The null check runs before the comparison with 1, so a missing Canada flag yields
            // false instead of failing to unbox.
            boolean canada = driver != null && driver.getCanadaEnabled() != null && driver.getCanadaEnabled() == 1
                    && Utils.isAllowToUseCanada();
            for (int ruleSetId : RULESET_IDS) {
                // A non-Canadian id is always kept. A Canadian id is kept only when canada is true
                // or it equals the driver's current rule set, so that rule set still appears in
                // the choices.
                if (!Utils.isCanada(ruleSetId) || canada || (driver != null && driver.getRuleSet() == ruleSetId)) {
                    ruleSets.add(makeRuleSet(ruleSetId));
                }
            }
        } catch (Exception ex) {
            // Any exception is reported, and the list built up to that point is returned, which
            // may be partial or empty.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getRuleSetsForDriver: ", ex.getMessage());
        }
        return ruleSets;
    }

    /**
     * The current rule set first, then those of the other side of the US-Canada border (USA
     * 60/7 and 70/8, or Canada cycle 1 and 2).
     */
    public static List<RuleSet> getRulesetsForCrossingBorder(int ruleSetId) {
        List<RuleSet> ruleSets = new ArrayList<>();
        // The current id always comes first. A Mexican id gets no partners, so its list holds only
        // itself.
        ruleSets.add(makeRuleSet(ruleSetId));
        if (Utils.isCanada(ruleSetId)) {
            // A Canadian rule set is paired with ids 0 and 1, the USA 60 h and 70 h rule sets.
            ruleSets.add(makeRuleSet(0));
            ruleSets.add(makeRuleSet(1));
        } else if (!Utils.isMexico(ruleSetId)) {
            // Any other non-Mexican rule set is paired with ids 5 and 6, Canada cycles 1 and 2.
            ruleSets.add(makeRuleSet(5));
            ruleSets.add(makeRuleSet(6));
        }
        return ruleSets;
    }
}
