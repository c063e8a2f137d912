package bussinessLogic.rulesets.oilfieldCanada;

import bussinessLogic.rulesets.canada.DayEventManagerCanada;

/**
 * The oil well service rule set keeps the federal daily limits (waiting time, ON-WT, counts as
 * off duty in the day); the day work is the Canadian one.
 */
public class DayEventManagerOilfieldCanada extends DayEventManagerCanada {
}
