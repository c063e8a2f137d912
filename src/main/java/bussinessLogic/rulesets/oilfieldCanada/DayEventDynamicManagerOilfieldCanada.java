package bussinessLogic.rulesets.oilfieldCanada;

import bussinessLogic.rulesets.canada.DayEventDynamicManagerCanada;

/**
 * The oil well service rule set keeps the federal daily limits; the day recalculation is the
 * Canadian one.
 */
public class DayEventDynamicManagerOilfieldCanada extends DayEventDynamicManagerCanada {
}
