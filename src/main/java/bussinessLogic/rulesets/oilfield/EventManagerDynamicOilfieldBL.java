package bussinessLogic.rulesets.oilfield;

import bussinessLogic.rulesets.usa.EventManagerDynamicUSABL;

/**
 * Recalculation for the USA oilfield rule sets (60 h in 7 days or 70 h in 8 days, 24 h restart,
 * waiting time at a well site, ON-WT, counted as off duty). The USA recalculation takes every
 * limit, reset and violation code from EventManagerUtil by the driver's rule set and treats ON-WT
 * as off duty, so the oilfield rule sets use it.
 */
public class EventManagerDynamicOilfieldBL extends EventManagerDynamicUSABL {
}
