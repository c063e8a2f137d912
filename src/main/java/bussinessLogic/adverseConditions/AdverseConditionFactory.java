/*
 * Picks the adverse-conditions manager for a driver's rule set, maps rule-set codes to a region
 * code, and decides whether a rule-set change should reset adverse conditions. A static
 * SparseArray is filled once when the class loads, and every later lookup reads that same table.
 * MakeAdverseConditionsManager first applies the exemption checks and only then looks up the
 * table, so a caller can get null for an exempt driver or for an unregistered code. The managers
 * return the three status strings declared here, and callers compare results against them with
 * equals.
 */
package bussinessLogic.adverseConditions;

import android.util.SparseArray;

import modelClasses.Driver;
import modelClasses.event.Event;

import utils.Utils;

/**
 * This class contains a methods to make AdversConditionsManager based on the rule set of driver and current event.
 */
public class AdverseConditionFactory {

    /**
     * Status values returned by the managers: disable wins over enable, and normal means neither
     * threshold applies.
     */
    public final static String DISABLE_ADV_COND = "DISABLE_ADV_COND";
    public final static String ENABLE_ADV_COND = "ENABLE_ADV_COND";
    public final static String NORMAL_COND = "NORMAL_COND";

    /**
     * Keyed by rule-set code, and each put creates its own instance. Codes 5, 6 and 19 get the
     * Canada manager, 20 gets Alberta, 17, 18 and 26 get Alaska, and every other listed code gets
     * USA.
     */
    private static final SparseArray<AdverseConditionsManager> factory = new SparseArray<>();

    static {
        factory.put(0, new USAAdverseConditionsManager());
        factory.put(1, new USAAdverseConditionsManager());
        factory.put(24, new USAAdverseConditionsManager());
        factory.put(25, new USAAdverseConditionsManager());
        factory.put(5, new CanadaAdverseConditionsManager());
        factory.put(6, new CanadaAdverseConditionsManager());
        factory.put(19, new CanadaAdverseConditionsManager());
        factory.put(20, new AlbertaAdverseConditionsManager());
        factory.put(11, new USAAdverseConditionsManager());
        factory.put(12, new USAAdverseConditionsManager());
        factory.put(23, new USAAdverseConditionsManager());
        factory.put(27, new USAAdverseConditionsManager());
        factory.put(28, new USAAdverseConditionsManager());
        factory.put(17, new AlaskaAdverseConditionsManager());
        factory.put(18, new AlaskaAdverseConditionsManager());
        factory.put(26, new AlaskaAdverseConditionsManager());
        factory.put(2, new USAAdverseConditionsManager());
        factory.put(3, new USAAdverseConditionsManager());
        factory.put(4, new USAAdverseConditionsManager());
        factory.put(7, new USAAdverseConditionsManager());
        factory.put(9, new USAAdverseConditionsManager());
        factory.put(10, new USAAdverseConditionsManager());
        factory.put(15, new USAAdverseConditionsManager());
        factory.put(16, new USAAdverseConditionsManager());
        factory.put(31, new USAAdverseConditionsManager());
        factory.put(32, new USAAdverseConditionsManager());
    }

    /**
     * Because && binds tighter than ||, the lastEvent exemption check runs even when driver is
     * null. Any code not registered above, for example 8, falls through to SparseArray.get and
     * returns null.
     */
    public static AdverseConditionsManager MakeAdverseConditionsManager(int ruleSet, Driver driver, Event lastEvent) {
        if (driver != null && driver.getExemption() >= 1
                || Utils.IsEventUnderExemptionOntarioEnabled(lastEvent)) {
            return null;
        }
        return factory.get(ruleSet);
    }

    /**
     * Every code registered in the factory returns 1 or 2, and anything else returns 0. Alaska
     * codes 17, 18 and 26 count as 1, while 20 returns 2 even though it maps to the Alberta
     * manager.
     */
    public static int getRuleSetCode(int ruleSet) {
        //Canada ruleSets
        if (ruleSet == 5
                || ruleSet == 6
                || ruleSet == 19
                || ruleSet == 20) {
            return 2;
        }

        //US ruleSets
        if (ruleSet == 0
                || ruleSet == 1
                || ruleSet == 2
                || ruleSet == 3
                || ruleSet == 4
                || ruleSet == 7
                || ruleSet == 9
                || ruleSet == 10
                || ruleSet == 11
                || ruleSet == 12
                || ruleSet == 15
                || ruleSet == 16
                || ruleSet == 17
                || ruleSet == 18
                || ruleSet == 23
                || ruleSet == 24
                || ruleSet == 25
                || ruleSet == 26
                || ruleSet == 27
                || ruleSet == 28
                || ruleSet == 31
                || ruleSet == 32) {

            return 1;
        }

        return 0;
    }

    /**
     * A reset happens when crossing between USA and Canada in either direction, or when entering
     * Alaska, Florida or Michigan from outside. Leaving one of those three does not match its own
     * clause.
     */
    public static boolean shouldResetAdverseConditionsGoingToRuleSet(int oldRuleSet, int currentRuleSet) {
        boolean isNewUSA = Utils.isUSA(currentRuleSet);
        boolean isOldUSA = Utils.isUSA(oldRuleSet);
        boolean isNewCanada = Utils.isCanada(currentRuleSet);
        boolean isOldCanada = Utils.isCanada(oldRuleSet);

        boolean isNewAlaska = Utils.isAlaska(currentRuleSet);
        boolean isOldAlaska = Utils.isAlaska(oldRuleSet);

        boolean isNewFlorida = Utils.isFlorida(currentRuleSet);
        boolean isOldFlorida = Utils.isFlorida(oldRuleSet);

        boolean isNewMichigan = Utils.isMichigan(currentRuleSet);
        boolean isOldMichigan = Utils.isMichigan(oldRuleSet);

        return isNewUSA && isOldCanada || isNewCanada && isOldUSA
                || isNewAlaska && !isOldAlaska
                || isNewFlorida && !isOldFlorida
                || isNewMichigan && !isOldMichigan;
    }
}
