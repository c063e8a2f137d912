package bussinessLogic.rulesets.ontario;

import bussinessLogic.rulesets.canada.DayEventManagerCanada;

/**
 * Ontario keeps the federal daily limits; the day work is the Canadian one.
 */
public class DayEventManagerOntario extends DayEventManagerCanada {
}
