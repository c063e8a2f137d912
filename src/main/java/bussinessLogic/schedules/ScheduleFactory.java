package bussinessLogic.schedules;

import bussinessLogic.violations.ViolationFactory;

import modelClasses.Driver;
import modelClasses.event.Event;

/**
 * Gives the schedule manager for a rule set: one exists wherever a violation manager exists.
 */
public class ScheduleFactory {

    private static final ScheduleManager scheduleManager = new ScheduleManager();

    /**
     * Returns null when no violation manager applies (exempt driver, unknown rule set, ...).
     */
    public static ScheduleManager MakeScheduleManager(int ruleSet, Driver driver, Event lastEvent) {
        if (ViolationFactory.MakeViolationManager(ruleSet, driver, lastEvent) == null) {
            return null;
        }
        return scheduleManager;
    }
}
