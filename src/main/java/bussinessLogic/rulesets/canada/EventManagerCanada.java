package bussinessLogic.rulesets.canada;

import bussinessLogic.rulesets.ontario.EventManagerOntario;

/**
 * Canada south and north of 60 (cycle 1: 70 h in 7 days, 80 h north; cycle 2: 120 h in 14 days
 * with 24 h off after 70 h; 13 h driving, 14 h on duty and 16 h elapsed per shift, 8 h off to
 * end it; 36 h and 72 h cycle resets). The Ontario manager applies exactly these federal rules
 * (its limits come from EventManagerUtil by rule set, and its Ontario exemption checks do not
 * touch Canadian events), so the Canadian rule sets use it.
 */
public class EventManagerCanada extends EventManagerOntario {
}
