package bussinessLogic.violations;

import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Violation;
import modelClasses.event.Event;

/**
 * What every rule set's violation manager answers: the next violation the driver would reach and
 * all the candidate ones, from the driver's totals and the limits in force.
 */
public interface ViolationManager {

    Violation getNextViolation(Driver driver, Event event, DriverAcum acum, int ruleSet, int shiftSetApplied,
                               int onDutyShiftSetApplied, int cycleSetApplied, int dailySetApplied,
                               int onDutyDailySetApplied, double nextTripTimeEstimated);

    List<Violation> getNextViolations(Driver driver, Event event, DriverAcum acum, int ruleSet, int shiftSetApplied,
                                      int onDutyShiftSetApplied, int cycleSetApplied, int dailySetApplied,
                                      int onDutyDailySetApplied, double nextTripTimeEstimated);
}
