package bussinessLogic.rulesets.ontario;

import bussinessLogic.rulesets.canada.DayEventDynamicManagerCanada;

/**
 * Ontario keeps the federal daily limits; the day recalculation is the Canadian one.
 */
public class DayEventDynamicManagerOntario extends DayEventDynamicManagerCanada {
}
