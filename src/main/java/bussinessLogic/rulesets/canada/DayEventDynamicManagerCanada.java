package bussinessLogic.rulesets.canada;

import bussinessLogic.EventBL;
import bussinessLogic.rulesets.EventManagerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Violation;
import modelClasses.event.Event;

import utils.Utils;

/**
 * The day part of the Canadian rules while a driver's events are recalculated (see
 * DayEventManagerCanada for the rules). Works on the events and totals it is given and stores
 * nothing.
 */
public class DayEventDynamicManagerCanada {
    private static final String TAG = "DayEventDynamicManagerCanada";

    /**
     * Adds the period that ends at currentEvent to the day and cycle totals and checks the daily limits.
     * With isPS the period of a personal situation counts as off duty.
     */
    public static void UpdateValuesForDutyStatusChange(Event currentEvent, Event prevEvent, Driver driver, DriverAcum driverAcum,
                                                       List<Event> calculatedEvents, List<Event> previousEvents,
                                                       List<Violation> violations, Event lastPSEvent,
                                                       boolean isAdverseConditionsStarted, boolean isPS) {
        try {
            boolean adverse = isAdverseConditionsStarted || EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(
                    driver.getRuleSet(), currentEvent.getAdverseConditions());
            DayEventManagerCanada.updateDay(currentEvent, prevEvent, driver, driverAcum, violations, adverse, isPS);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateValuesForDutyStatusChange: ", ex.getMessage());
        }
    }

    /**
     * Loads the off time that precedes the first shift of a recalculation (offHours, from the day
     * start) into the day totals: the off time, its consecutive part and the sleeper berth time of
     * offEvents, the events of that off stretch. A positive deferredMinutes is kept as the off time
     * deferred; with checkViolations the day's off time is checked.
     */
    public static void updateOffAndSBVariablesInsideDay(List<Event> offEvents, Event firstEvent, Event before, Driver driver,
                                                        List<Violation> violations, DriverAcum driverAcum, double offHours,
                                                        int deferredMinutes, boolean isPS, boolean checkViolations) {
        try {
            if (driverAcum == null) {
                return;
            }
            if (deferredMinutes > 0) {
                driverAcum.setOffDutyTimeDeferred(deferredMinutes);
            }
            List<Event> events = new ArrayList<>(offEvents);
            Collections.sort(events, Comparator.comparingLong(Event::getTimestamp));

            double chain = offHours;
            if (chain <= 0 && events.size() > 1) {
                chain = (events.get(events.size() - 1).getTimestamp() - events.get(0).getTimestamp()) / 3600.0;
            }
            double hoursInDay = Math.min(chain, 24.0);
            DayEventManagerCanada.addOffTime(driverAcum, "OFF", hoursInDay, chain, hoursInDay, chain);

            for (int i = 0; i < events.size() - 1; i++) {
                String dutyStatus = EventBL.GetNewDutyStatus(events.get(i));
                if (isPS && "PS".equals(dutyStatus)) {
                    dutyStatus = "OFF";
                }
                if ("SB".equals(dutyStatus)) {
                    long start = Math.max(events.get(i).getTimestamp(), driverAcum.getDayStartTimestamp());
                    double sbHours = Math.max(0, (events.get(i + 1).getTimestamp() - start) / 3600.0);
                    double sbBlock = (events.get(i + 1).getTimestamp() - events.get(i).getTimestamp()) / 3600.0;
                    driverAcum.setSbDailyAcum(driverAcum.getSbDailyAcum() + sbHours);
                    if (sbBlock >= 8.0) {
                        driverAcum.setSb8HDaily(1);
                    }
                    if (sbBlock >= 10.0) {
                        driverAcum.setSb10HDaily(1);
                    }
                }
            }

            if (checkViolations && driver != null && firstEvent != null) {
                DayEventManagerCanada.checkDayOffTime(firstEvent, driver, driverAcum, violations,
                        driverAcum.getDayStartTimestamp() + 24 * 3600);
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".updateOffAndSBVariablesInsideDay: ", ex.getMessage());
        }
    }

    /**
     * For an off-duty status that began at event before the day start and still runs: adds the
     * hoursInDay that fall in the day to the day's off totals. hoursBeforeDayStart is the part of
     * it before the day start.
     */
    public static void updateOffVariablesInsideStartDay(Event event, DriverAcum driverAcum, double hoursBeforeDayStart, double hoursInDay) {
        try {
            String dutyStatus = EventBL.GetNewDutyStatus(event);
            if (!DayEventManagerCanada.isOffStatus(dutyStatus) || hoursInDay <= 0) {
                return;
            }
            double block = Math.max(0, hoursBeforeDayStart) + hoursInDay;
            double chain = event.getOffAcum() + block;
            DayEventManagerCanada.addOffTime(driverAcum, dutyStatus, hoursInDay, chain, Math.min(chain, hoursInDay), block);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".updateOffVariablesInsideStartDay: ", ex.getMessage());
        }
    }
}
