package bussinessLogic.rulesets.alaska;

import bussinessLogic.rulesets.usa.EventManagerDynamicUSABL;

/**
 * Recalculation for the Alaska rule sets (15 h driving and 20 h on duty after 10 h off, 70 h in
 * 7 days or 80 h in 8 days, 34 h restart). The USA recalculation takes every limit, reset and
 * violation code from EventManagerUtil by the driver's rule set, so Alaska uses it.
 */
public class EventManagerDynamicAlaskaBL extends EventManagerDynamicUSABL {
}
