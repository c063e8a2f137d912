/*
 * Keeps a driver's hours-of-service totals up to date as duty status events arrive, and raises
 * break, shift and cycle violations. UpdateValuesForDutyStatusChange is the main path. It loads or
 * creates the DriverAcum and finds the previous duty status event. It adds the time between the
 * two events to on-duty, driving or off-duty totals, chosen by the earlier status, and applies
 * cycle or shift resets once enough off time has built up. It then runs the violation checks and
 * stores the event, the deduplicated violations and the accumulator. ActivatePersonalUse reuses
 * the same driving checks to decide whether personal use may start, and getOnDutyCycle rebuilds
 * cycle on-duty hours from stored events for adjustCycle and checkAdjustCycle. Timestamps are in
 * seconds and all amounts are in hours.
 */
package bussinessLogic.rulesets.oilfield;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.ViolationBL;
import bussinessLogic.rulesets.EventManagerUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Violation;
import modelClasses.event.Event;
import modelClasses.event.EventCode;
import modelClasses.event.EventInformation;
import modelClasses.event.EventType;
import modelClasses.event.Header;

import utils.Core;
import utils.Utils;

public class EventManagerOilfield {
    /**
     * Prefix for the error reports sent from most catch blocks in this class; the method name is
     * appended to it.
     */
    private static final String TAG = "EventManagerOilfield";

    /**
     * Returns true only when the driver has personal use set and the driving checks for newEvent
     * raise no violation. With no accumulator or event it returns true; a null driver, personal
     * use 0 or any exception gives false. The checks for starting to drive set violation flags on
     * driverAcum as a side effect.
     */
    public static boolean ActivatePersonalUse(Driver driver, DriverAcum driverAcum, Event newEvent) {
        // A null driver skips straight to the final return false.
        if (driver != null) {
            try {
                // A personal use value of 0 falls through to return false without any checks.
                if (driver.getPersonalUse() != 0) {
                    int result = 0;
                    if (driverAcum != null && newEvent != null) {
                        // The event stored just before newEvent supplies the earlier status. If it
                        // is null, both check methods return without adding anything, so personal
                        // use is allowed.
                        Event oldEvent = EventBL.GetBefore(driver.getHosDriverId(), newEvent.getTimestamp());
                        List<Violation> violations = new ArrayList<>();
                        // Starting to drive: this checks whether a limit is already reached at
                        // newEvent's time. Any flags it sets stay on driverAcum and are not saved
                        // here.
                        if ("D".equals(EventBL.GetNewDutyStatus(newEvent))) {
                            CheckViolationsForNewStatusDriving(newEvent, oldEvent, driverAcum, driver, violations);
                        } else if ("D".equals(EventBL.GetNewDutyStatus(oldEvent))) {
                            // The four flags are copied first because
                            // CheckViolationsForOldStatusDriving sets them and saves the
                            // accumulator itself.
                            int vioBreak = driverAcum.getVioBreak();
                            int vioDrvShift = driverAcum.getVioDrvShift();
                            int vioOnShift = driverAcum.getVioOnShift();
                            int vioOnCycle = driverAcum.getVioOnCycle();
                            CheckViolationsForOldStatusDriving(newEvent, oldEvent, driverAcum, driver, violations);
                            // These violations are not recorded here, so the saved flags go back
                            // to their earlier values and later status processing can raise them.
                            if (violations.size() > 0) {
                                driverAcum.setVioBreak(vioBreak);
                                driverAcum.setVioDrvShift(vioDrvShift);
                                driverAcum.setVioOnShift(vioOnShift);
                                driverAcum.setVioOnCycle(vioOnCycle);
                                DriverAcumBL.UpdateDriverAcum(driverAcum);
                            }
                        }
                        // A violation from either check leaves result at 0, so personal use is
                        // refused.
                        if (violations.size() == 0)
                            result = 1;
                    } else {
                        result = 1;
                    }
                    return result > 0;
                }
            } catch (Exception ex) {
                // After an exception the method reaches the final return and gives false.
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".ActivatePersonalUse: ", ex.getMessage());
            }
        }
        return false;
    }

    /**
     * Runs when the new status is driving. It compares the current totals with the rule set's
     * limits and adds one violation for each limit whose flag is still 0, with start and end both
     * at newEvent's time. It sets the matching flag but does not save driverAcum; callers do that.
     */
    private static void CheckViolationsForNewStatusDriving(Event newEvent, Event oldEvent, DriverAcum driverAcum, Driver driver, List<Violation> violations) {
        if (newEvent != null && oldEvent != null && driverAcum != null && driver != null && violations != null) {
            try {
                // Hours since the last break. Example: last break at 06:00 and new event at 14:30
                // give 8.5, which is 8 or more, so a code 4 violation is added.
                double driverAcumAux = (newEvent.getTimestamp() - driverAcum.getLastBreakTimestamp()) / 3600.0;
                if (driverAcum.getVioBreak() == 0 && driverAcumAux >= 8) {
                    Violation breakVio = new Violation(newEvent.getHosDriverId(), newEvent.getTimestamp(), newEvent.getTimestamp(), 4, "30 Minutes break");
                    driverAcum.setVioBreak(1);
                    violations.add(breakVio);
                }
                // drivingUsa holds the cycle on-duty limit and resetHours holds the shift on-duty
                // limit. The second argument 0 is passed to EventManagerUtil unchanged.
                int drivingUsa = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), 0);
                // Here adverse conditions come from the driver record. The old-status check
                // instead takes them from the event through isAdverseConditionEnabledUsingRuleSet.
                int resetHours = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, driver.getAdverseConditions() >= 1, driver.getShortHaulEnabled() == 1);
                int usaDriveHours = EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(), 0, driver.getAdverseConditions() >= 1);
                int driveViolationCode = EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet());
                // A violation code or hour amount of 0 skips this check. The test is >= because
                // the limit only has to be reached when driving begins; the old-status check uses
                // > instead.
                if (driveViolationCode > 0 && usaDriveHours > 0 && (driverAcum.getDrvShiftAcum()) >= usaDriveHours && driverAcum.getVioDrvShift() == 0) {
                    Violation dVio = new Violation(newEvent.getHosDriverId(), newEvent.getTimestamp(), newEvent.getTimestamp(),
                            driveViolationCode, usaDriveHours + "-Hours Shift Driving Limit");
                    driverAcum.setVioDrvShift(1);
                    violations.add(dVio);
                }
                int onDutyUsaViolationCode = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());
                if (onDutyUsaViolationCode > 0 && resetHours > 0 && driverAcum.getOnShiftAcum() >= resetHours && driverAcum.getVioOnShift() == 0) {
                    Violation usaVio = new Violation(newEvent.getHosDriverId(), newEvent.getTimestamp(), newEvent.getTimestamp(),
                            onDutyUsaViolationCode, resetHours + "-Hours Shift OnDuty Limit");
                    driverAcum.setVioOnShift(1);
                    violations.add(usaVio);
                }
                int onDutyViolationCode = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());
                // The flag is tested before the total, so a cycle violation is added at most once
                // until a reset clears vioOnCycle.
                if (onDutyViolationCode > 0 && drivingUsa > 0 && driverAcum.getVioOnCycle() == 0 && driverAcum.getOnCycleAcum() >= drivingUsa) {
                    Violation onVio = new Violation(newEvent.getHosDriverId(), newEvent.getTimestamp(), newEvent.getTimestamp(),
                            onDutyViolationCode, drivingUsa + "-Hours Cycle Limit");
                    driverAcum.setVioOnCycle(1);
                    violations.add(onVio);
                }
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".CheckViolationsForNewStatusDriving: ", ex.getMessage());
            }
        }
    }

    /**
     * Runs after a driving period from oldEvent to newEvent has ended. It works out when inside
     * that period each limit was crossed and back-dates the violation's end time to that moment.
     * Unlike the new-status check, it saves driverAcum whenever it sets a flag. Callers must add
     * this period's hours to the totals before calling.
     */
    private static void CheckViolationsForOldStatusDriving(Event newEvent, Event oldEvent, DriverAcum driverAcum, Driver driver, List<Violation> violations) {
        if (newEvent != null && oldEvent != null && driverAcum != null && driver != null && violations != null) {
            try {

                // Wall-clock time in seconds. A computed violation time later than this is not
                // recorded.
                long currentTimestamp = (System.currentTimeMillis() / 1000);
                boolean dirtyAcum = false;
                // 28800 seconds is 8 hours after the last break. A violation is added only if that
                // moment falls strictly inside the driving period. Example: last break at 06:00
                // and driving from 13:00 to 15:00 put 14:00 inside, so a violation ending at 14:00
                // is added.
                if ((newEvent.getTimestamp() - driverAcum.getLastBreakTimestamp()) / 3600.0 > 8 && driverAcum.getVioBreak() == 0 && (driverAcum.getLastBreakTimestamp() + 28800) > oldEvent.getTimestamp() && (driverAcum.getLastBreakTimestamp() + 28800) < newEvent.getTimestamp()) {
                    Violation breakVio = new Violation(newEvent.getHosDriverId(), oldEvent.getTimestamp(), driverAcum.getLastBreakTimestamp() + 28800, 4, "30 Minutes break");
                    driverAcum.setVioBreak(1);
                    violations.add(breakVio);
                    dirtyAcum = true;
                }

                int onDutyViolationAmount = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), 0);
                // Here adverse conditions are decided from newEvent's own flag together with the
                // rule set.
                int onDutyUsaAmount = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), newEvent.getAdverseConditions()), driver.getShortHaulEnabled() == 1);
                int driveUsaAmount = EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(), 0, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), newEvent.getAdverseConditions()));
                int driveUsaViolationCode = EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet());
                if (driveUsaViolationCode > 0 && driveUsaAmount > 0 && driverAcum.getVioDrvShift() == 0 &&
                        (driverAcum.getDrvShiftAcum()) > driveUsaAmount) {
                    // The overrun is subtracted from the end of the period. Example: a driving
                    // total of 12, a limit of 11 and newEvent at 15:00 give 14:00.
                    long vTimestamp = (long) (newEvent.getTimestamp() - ((driverAcum.getDrvShiftAcum()) - driveUsaAmount) * 3600);
                    // Only the future is ruled out here. This check, like the cycle check, does
                    // not require the time to lie after oldEvent.
                    if (vTimestamp <= currentTimestamp) {
                        Violation dVio = new Violation(newEvent.getHosDriverId(), oldEvent.getTimestamp(), vTimestamp,
                                driveUsaViolationCode, driveUsaAmount + "-Hours Shift Driving Limit");
                        driverAcum.setVioDrvShift(1);
                        violations.add(dVio);
                        dirtyAcum = true;
                    }
                }

                int onDutyUsaViolationCode = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());
                if (onDutyUsaViolationCode > 0 && onDutyUsaAmount > 0 && driverAcum.getVioOnShift() == 0 &&
                        driverAcum.getOnShiftAcum() > onDutyUsaAmount) {
                    // The time is derived the same way as the driving limit, but it must also lie
                    // between oldEvent and newEvent to be recorded.
                    long vTimestamp = newEvent.getTimestamp() - (long) ((driverAcum.getOnShiftAcum() - (double) onDutyUsaAmount) * 3600);
                    if (vTimestamp >= oldEvent.getTimestamp() && vTimestamp <= newEvent.getTimestamp() && vTimestamp <= currentTimestamp) {
                        Violation usaVio = new Violation(newEvent.getHosDriverId(), oldEvent.getTimestamp(), vTimestamp,
                                onDutyUsaViolationCode, onDutyUsaAmount + "-Hours Shift OnDuty Limit");
                        driverAcum.setVioOnShift(1);
                        violations.add(usaVio);
                        dirtyAcum = true;
                    }
                }

                int onDutyViolationCode = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());
                if (onDutyViolationCode > 0 && onDutyViolationAmount > 0 && driverAcum.getVioOnCycle() == 0 &&
                        driverAcum.getOnCycleAcum() > onDutyViolationAmount) {
                    // Example: a cycle total of 71.5 with a limit of 70 and newEvent at 18:00 puts
                    // the violation at 16:30.
                    long vTimestamp = (long) (newEvent.getTimestamp() - ((driverAcum.getOnCycleAcum()) - onDutyViolationAmount) * 3600);
                    if (vTimestamp <= currentTimestamp) {
                        Violation onVio = new Violation(newEvent.getHosDriverId(), oldEvent.getTimestamp(), vTimestamp,
                                onDutyViolationCode, onDutyViolationAmount + " Hours On-Duty Limit");
                        driverAcum.setVioOnCycle(1);
                        violations.add(onVio);
                        dirtyAcum = true;
                    }
                }
                // Only this check saves the accumulator itself; ActivatePersonalUse saves the
                // earlier violation flags back afterwards.
                if (dirtyAcum) {
                    DriverAcumBL.UpdateDriverAcum(driverAcum);
                }
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".CheckViolationsForOldStatusDriving: ", ex.getMessage());
            }
        }
    }

    /**
     * Starts a new cycle. It zeroes the shift and cycle totals, takes the cycle start from
     * EventManagerUtil for newEvent's time, sets the last break to newEvent, and saves the
     * accumulator. If oldEvent carried a reset mark, the mark is cleared through UpdateAcum, which
     * also copies its offDuty into offAcum, and the event is saved and queued for transfer again.
     * The caller then marks newEvent with reset type 2.
     */
    private static void CycleReset(Driver driver, DriverAcum driverAcum, Event newEvent, Event oldEvent) {
        try {
            // The 0.0 and 0 arguments are the shift on-duty total and the cycle on-duty total.
            UpdateDriverAcum(driverAcum, 0.0, 0, newEvent.getTimestamp(), EventManagerUtil.GetStartingCycleTimestamp(driver, newEvent.getTimestamp()), newEvent.getTimestamp());
            DriverAcumBL.UpdateDriverAcum(driverAcum);
            // Clearing the earlier mark leaves newEvent as the only event carrying the reset.
            if (oldEvent.getResetType() != 0) {
                UpdateAcum(oldEvent, oldEvent.getOnAcum(), oldEvent.getdAcum(), 0, oldEvent.getOffDuty(), oldEvent.getOnDuty(), oldEvent.getOnDuty24H());
                EventBL.UpdateEvent(oldEvent);
                EventBL.AddEventToTransfer(oldEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
            }
            // A reset ends adverse conditions. The driver record is saved later by the caller
            // through DriverBL.UpdateDriver.
            if (driver != null) {
                if (driver.getAdverseConditions() >= 1)
                    driver.setAdverseConditions(0);
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CycleReset: ", ex.getMessage());
        }
    }

    /**
     * Returns the hours of the period from start to end that lie after a daily boundary at the
     * time of day of cycleStartTimestamp. It returns 0 when no boundary falls inside the period.
     * Example: boundary time 08:00 and a status from 06:00 to 10:00 give 2.0. A positive
     * rightBreak removes that many hours from the start of the period and a negative one from its
     * end. Every caller in this class passes 0, so only the final formula applies there.
     */
    private static double GetOnDuty24HBetweenStatus(long start, long end, long cycleStartTimestamp, double rightBreak) {
        double returnValue = 0.0;
        try {
            long result = GetStartDayInsideStatus(cycleStartTimestamp, start, end);
            if (result > 0) {
                if (rightBreak != 0) {
                    if (rightBreak > 0) {
                        // Positive case: counting starts at breakTime when the boundary falls
                        // before it. Otherwise the normal formula counts from the boundary.
                        double breakTime = start + rightBreak * 3600;
                        if (result < breakTime)
                            return (end - breakTime) / 3600;
                    } else {
                        // Negative case: the period is cut short by the absolute value of
                        // rightBreak. Hours are counted from the boundary to the new end, or 0
                        // when the boundary falls after it.
                        double breakTime = end + rightBreak * 3600;
                        if (result < breakTime)
                            return (breakTime - result) / 3600;
                        return returnValue;
                    }
                }
                returnValue = ((double) (end - result)) / 3600;
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("Utils.GetOnDuty24HBetweenStatus: ", ex.getMessage());
        }
        return returnValue;
    }

    /**
     * Puts the time of day of start onto the calendar dates of cStart and of cEnd, in the default
     * time zone. It returns, in seconds, the first of those two moments that lies strictly between
     * cStart and cEnd, or 0 if neither does. Example: start at 08:00 any day and a period from
     * 06:00 to 10:00 give 08:00 of that day. Only the two end dates are tried, so a period
     * spanning several days yields a boundary on its first or last date at most.
     */
    public static long GetStartDayInsideStatus(long start, long cStart, long cEnd) {
        long startDay = 0;
        try {
            Date cDate = new Date(start * 1000);
            Calendar cCalendar = Calendar.getInstance();
            cCalendar.setTime(cDate);

            Date eventStart = new Date(cStart * 1000);
            Calendar eventStartCalendar = Calendar.getInstance();
            eventStartCalendar.setTime(eventStart);
            eventStartCalendar.set(Calendar.HOUR_OF_DAY, cCalendar.get(Calendar.HOUR_OF_DAY));
            eventStartCalendar.set(Calendar.MINUTE, cCalendar.get(Calendar.MINUTE));
            eventStartCalendar.set(Calendar.SECOND, cCalendar.get(Calendar.SECOND));
            Date eventEnd = new Date(cEnd * 1000);
            Calendar eventEndCalendar = Calendar.getInstance();
            eventEndCalendar.setTime(eventEnd);
            eventEndCalendar.set(Calendar.HOUR_OF_DAY, cCalendar.get(Calendar.HOUR_OF_DAY));
            eventEndCalendar.set(Calendar.MINUTE, cCalendar.get(Calendar.MINUTE));
            eventEndCalendar.set(Calendar.SECOND, cCalendar.get(Calendar.SECOND));

            // before and after are strict, so a boundary exactly at cStart or cEnd does not count.
            if (eventStart.before(eventStartCalendar.getTime()) && eventEnd.after(eventStartCalendar.getTime()))
                startDay = eventStartCalendar.getTimeInMillis() / 1000;
            else if (eventStart.before(eventEndCalendar.getTime()) && eventEnd.after(eventEndCalendar.getTime()))
                startDay = eventEndCalendar.getTimeInMillis() / 1000;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".GetStartDayInsideStatus: ", ex.getMessage());
        }
        return startDay;
    }


    /**
     * Starts a new shift when the off-duty run up to newEvent reaches the rule set's shift reset
     * hours. A reset mark of 1 on oldEvent is cleared, and the event is saved and re-sent, so only
     * newEvent carries it. Cycle totals are kept. Setting newEvent's reset type to 1 tells the
     * caller to skip its no-reset bookkeeping.
     */
    private static void ShiftReset(DriverAcum driverAcum, Event newEvent, Event oldEvent, Driver driver) {
        try {
            if (newEvent.getOffAcumUSA() >= EventManagerUtil.getShiftResetHours(driver.getRuleSet())) {
                if (oldEvent.getResetType() == 1) {
                    oldEvent.setResetType(0);
                    EventBL.UpdateEvent(oldEvent);
                    EventBL.AddEventToTransfer(oldEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                }
                long timeStartShift = newEvent.getTimestamp();
                double amountOn = 0.0;
                // When newEvent already holds both off and on hours, the shift starts that many on
                // hours earlier and those hours count toward it. Example: newEvent at 20:00 with
                // onDuty 1.5 gives a shift start of 18:30 and a shift on-duty total of 1.5.
                if (newEvent.getOffDuty() > 0 && newEvent.getOnDuty() > 0) {
                    timeStartShift = (long) (newEvent.getTimestamp() - (newEvent.getOnDuty() * 3600));
                    amountOn = newEvent.getOnDuty();
                }
                // Besides the new totals, this zeroes driving, all violation flags and the split
                // fields, and moves the last break to newEvent.
                UpdateDriverAcum(driverAcum, amountOn, driverAcum.getOnCycleAcum(), timeStartShift, driverAcum.getCycleStartTimestamp(), newEvent.getTimestamp());
                DriverAcumBL.UpdateDriverAcum(driverAcum);
                newEvent.setResetType(1);
                if (driver.getAdverseConditions() >= 1)
                    driver.setAdverseConditions(0);
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShiftReset: ", ex.getMessage());
        }
    }

    /**
     * Writes an event's running totals in memory only. The off value goes into both offAcum and
     * offDuty, and offAcumUSA is left unchanged.
     */
    private static void UpdateAcum(Event newEvent, double onAcum, double dAcum, int resetType, double off, double on, double on24H) {
        try {
            newEvent.setOnAcum(onAcum);
            newEvent.setdAcum(dAcum);
            newEvent.setResetType(resetType);
            newEvent.setOffAcum(off);
            newEvent.setOffDuty(off);
            newEvent.setOnDuty(on);
            newEvent.setOnDuty24H(on24H);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateAcum: ", ex.getMessage());
        }
    }

    /**
     * Puts the accumulator back to the start of a shift in memory: driving total 0, all four
     * violation flags 0 and the sleeper and off split fields cleared. Callers save it with
     * DriverAcumBL.UpdateDriverAcum.
     */
    private static void UpdateDriverAcum(DriverAcum driverAcum, double usa, double usw, long startShift, long startCycle, long lastBreak) {
        try {
            driverAcum.setDrvShiftAcum(0.0);
            driverAcum.setOnShiftAcum(usa);
            driverAcum.setOnCycleAcum(usw);
            driverAcum.setShiftStartTimestamp(startShift);
            driverAcum.setCycleStartTimestamp(startCycle);
            driverAcum.setVioDrvShift(0);
            driverAcum.setVioOnShift(0);
            driverAcum.setVioOnCycle(0);
            driverAcum.setSb8H(0);
            driverAcum.setSbSplitDuration(0.0);
            driverAcum.setSbSplitTimestamp(0);
            driverAcum.setOffSplit(0);
            driverAcum.setOffSplitTimestamp(0);
            driverAcum.setVioBreak(0);
            driverAcum.setLastBreakTimestamp(lastBreak);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateDriverAcum: ", ex.getMessage());
        }
    }

    /**
     * Applies one duty status change. The time from oldEvent to newEvent is credited according to
     * oldEvent's status, reset rules are applied, and driving violations are checked. Then the
     * driver, the event, the violations and the accumulator are stored, and newEvent and the
     * violations are queued for transfer. If an exception is thrown, it is reported and the
     * accumulator is returned as far as it got; the event may then not be stored.
     */
    public static DriverAcum UpdateValuesForDutyStatusChange(Event newEvent, Event oldEvent, Driver driver, List<Violation> violations, int transferMotive, EventInformation eventInfo) {
        DriverAcum driverAcum = null;
        // A null list is replaced by a local one so violations can still be collected; the caller
        // never sees that list.
        if (violations == null) {
            violations = new ArrayList<>();
        }
        try {
            // The totals start at zero and the branches below fill them in.
            newEvent.setResetType(0);
            newEvent.setOnAcum(0.0);
            newEvent.setdAcum(0.0);
            driverAcum = DriverAcumBL.GetDriverAcum(newEvent.getHosDriverId());
            if (oldEvent == null) {
                oldEvent = EventBL.GetLastActiveDutyStatusChangeWithDriver(newEvent.getHosDriverId());
            }
            if (driverAcum == null) {
                // The constructor starts every total and flag at zero and sets the shift start,
                // the last break and the other timestamp fields to newEvent's time, except the
                // cycle start, which comes from EventManagerUtil.
                driverAcum = new DriverAcum(driver.getHosDriverId(), 0.0, 0.0, 0.0,
                        newEvent.getTimestamp(), EventManagerUtil.GetStartingCycleTimestamp(driver, newEvent.getTimestamp()), 0, 0, 0, 0, 0, newEvent.getTimestamp(), 0, newEvent.getTimestamp(), 0, newEvent.getTimestamp(), 0, newEvent.getTimestamp(), 0, 0, 0.0, 0.0, 0, 0.0, 0, newEvent.getTimestamp(), newEvent.getTimestamp(), 0, 0, 0, 0, 0, 0, 0.0, 0, 0.0, 0);
                DriverAcumBL.AddDriverAcum(driverAcum);
            } else if (oldEvent == null) {
                UpdateDriverAcum(driverAcum, 0.0, 0, newEvent.getTimestamp(), EventManagerUtil.GetStartingCycleTimestamp(driver, newEvent.getTimestamp()), newEvent.getTimestamp());
                DriverAcumBL.UpdateDriverAcum(driverAcum);
            }
            if (oldEvent != null) {
                String oldStatus = EventBL.GetNewDutyStatus(oldEvent);
                String newStatus = EventBL.GetNewDutyStatus(newEvent);
                // Example: an old event at 08:00 and a new one at 10:15 give 2.25.
                double durationHours = (newEvent.getTimestamp() - oldEvent.getTimestamp()) / 3600.0;
                newEvent.setDurationTime(durationHours);
                // A flagged automatic driving event takes its status from the event before it (or OFF duty)
                if (EventBL.isEventDrivingAutomatic(oldEvent) && oldEvent.getClientData1() == 1) {
                    Event beforeOldEvent = EventBL.GetBefore(oldEvent.getHosDriverId(), oldEvent.getTimestamp());
                    // When the earlier event is also a flagged automatic driving event, or there
                    // is none, an OFF event at oldEvent's time stands in.
                    if (beforeOldEvent == null || (EventBL.isEventDrivingAutomatic(beforeOldEvent) && beforeOldEvent.getClientData1() == 1)) {
                        beforeOldEvent = new Event();
                        beforeOldEvent.setNewDriverStatus("OFF");
                        beforeOldEvent.setEventType(1);
                        beforeOldEvent.setEventCode(1);
                        beforeOldEvent.setTimestamp(oldEvent.getTimestamp());
                    }
                    oldStatus = EventBL.GetNewDutyStatus(beforeOldEvent);
                }
                // Each case credits the period that began at oldEvent. A status not listed adds
                // nothing, but the break and driving checks after the switch still run.
                switch (oldStatus) {
                    case "D": {
                        // A flagged automatic driving event reaches this case only when the event
                        // before it is unflagged driving. Its totals are carried forward
                        // unchanged, with no hours added and no violation check.
                        if (EventBL.isEventDrivingAutomatic(oldEvent) && oldEvent.getClientData1() == 1) {
                            UpdateAcum(newEvent, oldEvent.getOnAcum(), oldEvent.getdAcum(), 0, 0, 0, 0);
                            break;
                        }
                        // Exemption hours from EventBL are taken off, and the result never goes
                        // below 0. Example: 3 hours driving with a 1 hour exemption adds 2 to the
                        // on-duty and driving totals.
                        double aux = Math.max(0, durationHours - EventBL.GetAmountExemption(oldEvent, newEvent, driver));
                        long onStartTimestamp = oldEvent.getTimestamp();
                        // On-duty hours after the daily boundary; this value is stored on the
                        // event as onDuty24H.
                        double onTimeUSA24H = GetOnDuty24HBetweenStatus(onStartTimestamp, newEvent.getTimestamp(), driverAcum.getCycleStartTimestamp(), 0);
                        // Any on-duty time ends the off-duty run.
                        newEvent.setOffAcumUSA(0.0);
                        UpdateAcum(newEvent, (oldEvent.getOnAcum() + aux), (oldEvent.getdAcum() + aux), 0, 0, aux, onTimeUSA24H);
                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + aux);
                        driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() + aux);
                        // adjustCycle rebuilds the cycle total from stored events. newEvent is not
                        // stored until later, so the period ending at newEvent is missing from it
                        // and is added on the next line. Swapping the two lines would lose those
                        // hours.
                        adjustCycle(driverAcum, driver);
                        driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + aux);
                        // This runs after the totals include the period, because the back-dated
                        // violation times depend on them.
                        CheckViolationsForOldStatusDriving(newEvent, oldEvent, driverAcum, driver, violations);
                        break;
                    }
                    case "ON":
                    case "YM": {
                        // ON and YM are credited like driving, except that the driving totals stay
                        // unchanged.
                        double amount = Math.max(0, durationHours - EventBL.GetAmountExemption(oldEvent, newEvent, driver));
                        long onStartTimestamp = oldEvent.getTimestamp();
                        double onTimeUSA24H = GetOnDuty24HBetweenStatus(onStartTimestamp, newEvent.getTimestamp(), driverAcum.getCycleStartTimestamp(), 0);
                        newEvent.setOffAcumUSA(0.0);
                        UpdateAcum(newEvent, (oldEvent.getOnAcum() + amount), oldEvent.getdAcum(), 0, 0.0, amount, onTimeUSA24H);
                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + amount);
                        adjustCycle(driverAcum, driver);
                        driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + amount);
                        break;
                    }
                    case "ON-WT":
                    case "PU":
                    case "OFF": {
                        // The off-duty run grows by this period. Example: 9 hours already plus 2
                        // gives 11.
                        newEvent.setOffAcumUSA(oldEvent.getOffAcumUSA() + durationHours);
                        // Reaching the cycle reset hours restarts everything, and newEvent is
                        // marked with reset type 2 and this period as its off-duty time.
                        if (newEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) {
                            CycleReset(driver, driverAcum, newEvent, oldEvent);
                            UpdateAcum(newEvent, 0.0, 0.0, 2, durationHours, 0.0, 0.0);
                        } else {
                            adjustCycle(driverAcum, driver);
                            newEvent.setOffAcum(durationHours);
                            newEvent.setOffDuty(durationHours);
                            ShiftReset(driverAcum, newEvent, oldEvent, driver);
                            // No shift reset happened, so the totals are carried forward from
                            // oldEvent.
                            if (newEvent.getResetType() != 1) {
                                double onAux = oldEvent.getOnAcum();
                                double dAux = oldEvent.getdAcum();
                                double acumAux = driverAcum.getOnShiftAcum();
                                // An off-duty run of at least 30 minutes counts as a break.
                                if (newEvent.getOffAcumUSA() >= 0.50) {
                                    driverAcum.setLastBreakTimestamp(newEvent.getTimestamp());
                                    driverAcum.setVioBreak(0);
                                }
                                // Only OFF can count toward the shift total or start a split.
                                // ON-WT and PU carry the totals forward unchanged.
                                if ("OFF".equals(oldStatus)) {
                                    if (newEvent.getOffAcumUSA() >= 2) {
                                        // checkEventForSplit looks in this shift for an earlier
                                        // rest that pairs with this one. If one is found, the
                                        // shift restarts where that rest ended, and the totals
                                        // gathered up to then are removed. Example: a shift total
                                        // of 10 and a found event onAcum of 4 leave 6.
                                        Event event = checkEventForSplit(newEvent, oldEvent, driverAcum, durationHours);
                                        if (event != null) {
                                            driverAcum.setShiftStartTimestamp(event.getTimestamp());
                                            driverAcum.setOnShiftAcum(acumAux - event.getOnAcum());
                                            driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - event.getdAcum());
                                            onAux -= event.getOnAcum();
                                            dAux -= event.getdAcum();
                                        } else {
                                            double aux = Math.max(0, durationHours - EventBL.GetAmountExemption(oldEvent, newEvent, driver));
                                            onAux = onAux + aux;
                                            driverAcum.setOnShiftAcum(acumAux + aux);
                                        }
                                        UpdateAcum(newEvent, onAux, dAux, 0, durationHours, 0, 0);
                                    } else {
                                        // An off-duty run shorter than 2 hours is added to the
                                        // shift on-duty total and to the event's onAcum, after
                                        // exemption.
                                        double aux = Math.max(0, durationHours - EventBL.GetAmountExemption(oldEvent, newEvent, driver));
                                        onAux = onAux + aux;
                                        driverAcum.setOnShiftAcum(acumAux + aux);
                                        UpdateAcum(newEvent, onAux, dAux, 0, durationHours, 0, 0);
                                    }
                                } else
                                    UpdateAcum(newEvent, onAux, dAux, 0, durationHours, 0, 0);
                            }
                        }
                        break;
                    }
                    case "PS": {
                        // oldEvent's durationTime was set when it was stored, as the length of the
                        // period that ended when PS began.
                        double duration = oldEvent.getDurationTime();
                        // When that earlier period was under 8 hours, the whole PS period counts
                        // as on duty.
                        if (duration < 8) {
                            double onTimeUSA24H = GetOnDuty24HBetweenStatus(oldEvent.getTimestamp(), newEvent.getTimestamp(), driverAcum.getCycleStartTimestamp(), 0);
                            UpdateAcum(newEvent, (oldEvent.getOnAcum() + durationHours), oldEvent.getdAcum(), 0, 0, durationHours, onTimeUSA24H);
                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + durationHours);
                            adjustCycle(driverAcum, driver);
                            driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + durationHours);
                        } else {
                            Event beforeOldEvent = EventBL.GetBefore(driver.getHosDriverId(), oldEvent.getTimestamp());
                            // After SB, part of PS becomes off duty, so the time before the switch
                            // to SB can reach the 2 hour allowance.
                            if (EventBL.GetNewDutyStatus(beforeOldEvent).equals("SB")) {
                                // Up to 2 hours in total are counted as off duty, the rest as on duty
                                double amountOff = 2 - beforeOldEvent.getRightOffDuty();
                                if (amountOff > durationHours)
                                    amountOff = durationHours;
                                double amountOn = durationHours - amountOff;
                                newEvent.setOnDuty(amountOn);
                                newEvent.setOnAcum(amountOn);
                                newEvent.setOffAcum(amountOff);
                                newEvent.setOffDuty(amountOff);
                                // The off-duty run continues only when all of PS fit as off time;
                                // otherwise it restarts at 0.
                                if (amountOn == 0) {
                                    newEvent.setOffAcumUSA(oldEvent.getOffAcumUSA() + amountOff);
                                } else {
                                    newEvent.setOffAcumUSA(0.0);
                                }
                                adjustCycle(driverAcum, driver);
                                driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + amountOn);
                                driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + amountOn);

                            } else {
                                double onTimeUSA24H = GetOnDuty24HBetweenStatus(oldEvent.getTimestamp(), newEvent.getTimestamp(), driverAcum.getCycleStartTimestamp(), 0);
                                UpdateAcum(newEvent, (oldEvent.getOnAcum() + durationHours), oldEvent.getdAcum(), 0, 0, durationHours, onTimeUSA24H);
                                driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + durationHours);
                                adjustCycle(driverAcum, driver);
                                driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + durationHours);
                            }
                        }
                        // Reset rules are checked after the PS branch, using the off-duty run it
                        // left.
                        if (newEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) {
                            CycleReset(driver, driverAcum, newEvent, oldEvent);
                            UpdateAcum(newEvent, 0.0, 0.0, 2, durationHours, 0.0, 0.0);
                        } else {
                            ShiftReset(driverAcum, newEvent, oldEvent, driver);
                        }
                        break;
                    }
                    case "SB": {
                        // A sleeper period of 8 hours or more directly after PS moves up to 2 of
                        // PS's on-duty hours to off duty.
                        if (durationHours >= 8) {
                            Event beforeOldEvent = EventBL.GetBefore(driver.getHosDriverId(), oldEvent.getTimestamp());
                            // Move up to 2 hours of the preceding on duty time to off duty
                            if (EventBL.GetNewDutyStatus(beforeOldEvent).equals("PS") && oldEvent.getOnDuty() > 0) {
                                // Example: 3 hours of PS on duty move 2 and leave 1; 1.5 hours
                                // move entirely.
                                double amountOff = 2;
                                if (oldEvent.getOnDuty() <= 2)
                                    amountOff = oldEvent.getOnDuty();
                                double amountOn = oldEvent.getOnDuty() - amountOff;
                                oldEvent.setOnDuty(amountOn);
                                oldEvent.setOnAcum(0);
                                oldEvent.setRightOffDuty(amountOff);
                                if (amountOn == 0) {
                                    // When none of PS stays on duty, the off-duty run spans the
                                    // run before PS plus PS's stored duration.
                                    oldEvent.setOffAcumUSA(beforeOldEvent.getOffAcumUSA() + oldEvent.getDurationTime());
                                } else {
                                    oldEvent.setOffAcumUSA(amountOff);
                                }
                                // The corrected PS event is saved and queued again so the changes
                                // are sent.
                                EventBL.UpdateEvent(oldEvent);
                                EventBL.AddEventToTransfer(oldEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                                // The moved hours are taken off the cycle total only if it stays
                                // at 0 or above.
                                if (amountOff <= driverAcum.getOnCycleAcum())
                                    driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() - amountOff);
                            }
                        }
                        // The sleeper period extends the off-duty run, using oldEvent's value as
                        // it may have just been updated.
                        newEvent.setOffAcumUSA(oldEvent.getOffAcumUSA() + durationHours);
                        newEvent.setOffAcum(durationHours);
                        newEvent.setOffDuty(durationHours);
                        if (newEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) {
                            CycleReset(driver, driverAcum, newEvent, oldEvent);
                            UpdateAcum(newEvent, 0.0, 0.0, 2, durationHours, 0.0, 0.0);
                        } else {
                            adjustCycle(driverAcum, driver);
                            ShiftReset(driverAcum, newEvent, oldEvent, driver);
                            if (newEvent.getResetType() != 1) {
                                double onAux = oldEvent.getOnAcum();
                                double dAux = oldEvent.getdAcum();
                                double acumAux = driverAcum.getOnShiftAcum();
                                if (newEvent.getOffAcumUSA() >= 0.50) {
                                    driverAcum.setLastBreakTimestamp(newEvent.getTimestamp());
                                    driverAcum.setVioBreak(0);
                                }
                                // A sleeper period of 2 hours or more may pair with an earlier
                                // rest as a split. A shorter one is added to the shift on-duty
                                // total like a short OFF period.
                                if (durationHours >= 2) {
                                    Event event = checkEventForSplit(newEvent, oldEvent, driverAcum, durationHours);
                                    if (event != null) {
                                        driverAcum.setShiftStartTimestamp(event.getTimestamp());
                                        driverAcum.setOnShiftAcum(acumAux - event.getOnAcum());
                                        driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - event.getdAcum());
                                        onAux -= event.getOnAcum();
                                        dAux -= event.getdAcum();
                                    }
                                } else {
                                    double aux = Math.max(0, durationHours - EventBL.GetAmountExemption(oldEvent, newEvent, driver));
                                    onAux = onAux + aux;
                                    driverAcum.setOnShiftAcum(acumAux + aux);
                                }
                                UpdateAcum(newEvent, onAux, dAux, 0, durationHours, 0, 0);
                            }
                        }
                        break;
                    }
                }
                // Runs for every earlier status and updates the 30-minute break point for
                // newEvent.
                setLast30BreakTimestamp(newEvent, oldEvent, driverAcum);
                // Starting to drive: checks whether a limit has already been reached.
                if (newStatus.equals("D")) {
                    CheckViolationsForNewStatusDriving(newEvent, oldEvent, driverAcum, driver, violations);
                }
            }
            // The driver is saved because a reset may have cleared its adverse conditions.
            DriverBL.UpdateDriver(driver);
            // The id returned from storing the event is set on it before it is queued for
            // transfer.
            newEvent.setHosHeaderId(EventBL.AddEvent(newEvent));
            EventBL.AddEventToTransfer(newEvent, transferMotive, eventInfo);
            // Duplicates from the checks above are removed before each violation is stored and
            // queued.
            violations = ViolationBL.RemoveRepeatedViolations(violations);
            for (Violation v : violations) {
                v.setLocalViolationId(ViolationBL.AddViolation(v));
                ViolationBL.AddViolationToTransfer(v);
            }
            DriverAcumBL.UpdateDriverAcum(driverAcum);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateValuesForNewDutyStatusChange: ", ex.getMessage());
        }
        return driverAcum;
    }

    /**
     * Moves the cycle start forward to EventManagerUtil's window start when that is later. It
     * always rebuilds the cycle on-duty total from the cycle start and saves the accumulator.
     * Exceptions are ignored, and the same object is returned.
     */
    private static DriverAcum adjustCycle(DriverAcum driverAcum, Driver driver) {
        if (driverAcum != null && driver != null) {
            try {
                long cycleTimestamp = EventManagerUtil.GetDaysCycleTimestamp(driverAcum, driver.getRuleSet());
                final long cycleStartTimestamp = driverAcum.getCycleStartTimestamp();
                if (cycleTimestamp > cycleStartTimestamp) {
                    driverAcum.setCycleStartTimestamp(cycleTimestamp);
                } else {
                    cycleTimestamp = cycleStartTimestamp;
                }
                driverAcum.setOnCycleAcum(getOnDutyCycle(driver.getHosDriverId(), cycleTimestamp, 0));
                DriverAcumBL.UpdateDriverAcum(driverAcum);
            } catch (Exception ex) {

            }
        }
        return driverAcum;
    }

    /**
     * Like adjustCycle, but it acts only when the cycle window has moved forward; otherwise the
     * totals stay as they are.
     */
    public static void checkAdjustCycle(DriverAcum driverAcum, Driver driver) {
        if (driverAcum != null && driver != null) {
            try {
                long cycleTimestamp = EventManagerUtil.GetDaysCycleTimestamp(driverAcum, driver.getRuleSet());
                if (cycleTimestamp > driverAcum.getCycleStartTimestamp()) {
                    driverAcum.setOnCycleAcum(getOnDutyCycle(driver.getHosDriverId(), cycleTimestamp, 0));
                    driverAcum.setCycleStartTimestamp(cycleTimestamp);
                    DriverAcumBL.UpdateDriverAcum(driverAcum);
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Walks the shift's events from the newest backward and returns the event that ended the first
     * SB or OFF period lasting at least 2 hours, where that period and durationTime together reach
     * 10 hours. It returns null if nothing matches or an exception occurs. Example: an earlier 3
     * hour SB period and a current 7 hours reach 10 and match; 2 and 7 reach only 9.
     */
    private static Event checkEventForSplit(Event newEvent, Event oldEvent, DriverAcum driverAcum, double durationTime) {
        Event event = null;
        try {
            List<Event> events = EventBL.GetEventsByTimestamps(newEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp(), oldEvent.getTimestamp());
            // Starting at size - 2 keeps i + 1 in range. The last returned event never starts a
            // rest, and lists with fewer than two events skip the loop.
            for (int i = events.size() - 2; i >= 0; i--) {
                Event e = events.get(i);
                if (EventBL.GetNewDutyStatus(e).equals("SB") || EventBL.GetNewDutyStatus(e).equals("OFF")) {
                    Event e2 = events.get(i + 1);
                    double total = (e2.getTimestamp() - e.getTimestamp()) / 3600.0;
                    if (total >= 2 && (total + durationTime) >= 10) {
                        event = e2;
                        break;
                    }
                }
            }
        } catch (Exception ex) {
        }
        return event;
    }

    /**
     * Sums hours in ON, D or YM, and the on-duty part of PS, between consecutive stored events
     * after startTimestamp, clipping the first period at startTimestamp. A stopTimestamp of 0
     * means no upper bound, and time after the last stored event is not counted. Example: ON from 07:00 to 09:30 with start 08:00
     * adds 1.5.
     */
    public static double getOnDutyCycle(int hosDriverId, long startTimestamp, long stopTimestamp) {
        double result = 0.0;
        // The start must be positive and, when a stop is given, before it; otherwise the result is
        // 0.
        if (startTimestamp > 0 && (stopTimestamp == 0 || startTimestamp < stopTimestamp)) {
            try {
                long diff;
                Event oldEvent = null;
                List<Event> events = EventBL.GetEventsByTimestamps(hosDriverId, startTimestamp, stopTimestamp);
                for (Event newEvent : events) {
                    if ((newEvent.getTimestamp() > startTimestamp)) {
                        // For the first event after the start, the previous status comes from the
                        // stored event before it, which may lie before startTimestamp. When there
                        // is none, OFF is assumed.
                        if (oldEvent == null)
                            oldEvent = EventBL.GetBefore(hosDriverId, newEvent.getTimestamp());
                        if (oldEvent == null) {
                            oldEvent = new Event();
                            oldEvent.setNewDriverStatus("OFF");
                        }
                        String oldStatus = EventBL.GetNewDutyStatus(oldEvent);
                        boolean validStatus = "ON".equals(oldStatus) || "D".equals(oldStatus) || "YM".equals(oldStatus);
                        // Automatic driving events marked as errors add no hours.
                        if (validStatus && !EventBL.isAutomaticDrivingEventMarkedAsError(oldEvent)) {
                            if (oldEvent.getTimestamp() >= startTimestamp) {
                                diff = (newEvent.getTimestamp() - oldEvent.getTimestamp());
                                result = result + (diff / 3600.0);
                            } else if (oldEvent.getTimestamp() < startTimestamp) {
                                diff = (newEvent.getTimestamp() - startTimestamp);
                                result = result + (diff / 3600.0);
                            }
                        } else if ("PS".equals(oldStatus)) {
                            // PS counts only its on-duty part, kept on the event that closes it.
                            diff = newEvent.getTimestamp() - Math.max(oldEvent.getTimestamp(), startTimestamp);
                            // Example: PS from 10:00 to 13:00 with 1.0 on duty recorded on the
                            // closing event adds 1.0. With a start of 12:30 it adds min(1.0, 0.5)
                            // = 0.5.
                            result = result + Math.min(newEvent.getOnDuty(), diff / 3600.0);
                        }
                    }
                    // Every event, including those at or before the start, becomes the previous
                    // event for the next one.
                    oldEvent = newEvent;
                }
            } catch (Exception ex) {

            }
        }
        return result;
    }

    /**
     * Decides whether newEvent becomes the point of the last 30-minute break and, when it does,
     * clears the break violation flag. The checks run in order, and the first one that applies
     * ends the method.
     */
    private static void setLast30BreakTimestamp(Event newEvent, Event oldEvent, DriverAcum driverAcum) {
        // The break point is already at newEvent's time, so there is nothing to do.
        if (newEvent.getTimestamp() == driverAcum.getLastBreakTimestamp())
            return;
        // Leaving a driving status never counts as a break.
        if (oldEvent.getEventType() == EventType.DUTY_STATUS.ordinal() && oldEvent.getEventCode() == EventCode.DRIVING.ordinal())
            return;
        // When the break point was at oldEvent, the non-driving time continues, so the point moves
        // forward while vioBreak keeps its value.
        if (oldEvent.getTimestamp() == driverAcum.getLastBreakTimestamp()) {
            driverAcum.setLastBreakTimestamp(newEvent.getTimestamp());
            return;
        } else if (newEvent.getDurationTime() >= 0.5 || newEvent.getOffAcumUSA() >= 0.5) {
            driverAcum.setLastBreakTimestamp(newEvent.getTimestamp());
            driverAcum.setVioBreak(0);
            return;
        } else {
            // Otherwise the Header from EventBL.getNextToFirstPreviousDriving within this shift is
            // used. If it lies at least 30 minutes before newEvent, newEvent becomes the break
            // point.
            Header firstDriving = EventBL.getNextToFirstPreviousDriving(newEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp(), newEvent.getTimestamp());
            if (firstDriving != null) {
                double val = (newEvent.getTimestamp() - firstDriving.getTimestamp()) / 3600.0;
                if (val >= 0.5) {
                    driverAcum.setLastBreakTimestamp(newEvent.getTimestamp());
                    driverAcum.setVioBreak(0);
                }
            }
        }
    }
}
