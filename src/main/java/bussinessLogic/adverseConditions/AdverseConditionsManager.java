package bussinessLogic.adverseConditions;

import modelClasses.DriverAcum;
import modelClasses.event.Event;

/**
 * Tells whether the adverse driving conditions extension may be used now: one of the
 * AdverseConditionFactory status strings (ENABLE_ADV_COND, DISABLE_ADV_COND, NORMAL_COND).
 */
public interface AdverseConditionsManager {

    String getAdverseConditionStatus(int ruleSet, DriverAcum driverAcum, int jurisdictionCode, Event lastEvent);
}
