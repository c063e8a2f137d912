/*
 * Keeps a driver's hours-of-service running totals under US rule sets as each duty status change
 * arrives. UpdateValuesForDutyStatusChange loads the driver's stored acum into the shared static
 * field and measures the segment that the new event closes. Based on that segment's status, it
 * adds on-duty, driving and off-duty time to the new event and the acum, applying cycle resets,
 * shift resets and split-shift adjustments as they occur. The violation checks, reset helpers and
 * cycle adjustment all read and write that one static acum, so they rely on it having been loaded
 * first. The method then stores the driver, the event, deduplicated violations and the acum,
 * queuing each for transfer. ActivatePersonalUse reuses the same checks to test a status change,
 * and getOnDutyCycle rebuilds cycle on-duty hours from stored events.
 */
package bussinessLogic.rulesets.usa;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.TransferBL;
import bussinessLogic.ViolationBL;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.split.SplitManagerBL;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Transfer;
import modelClasses.Violation;
import modelClasses.event.Event;
import modelClasses.event.EventCode;
import modelClasses.event.EventInformation;
import modelClasses.event.EventType;
import modelClasses.event.Header;
import modelClasses.responses.ViolationResponse;

import utils.Core;
import utils.Utils;

public class EventManagerUSA {

    /**
     * Prefix for every crash report sent from the catch blocks, followed by the method name.
     */
    private static final String TAG = "EventManagerUSA";

    /**
     * Shared by every helper in the class. It is overwritten on each
     * UpdateValuesForDutyStatusChange call and also by ActivatePersonalUse when an acum is passed,
     * so helpers always work on whichever driver's acum was loaded last.
     */
    private static DriverAcum driverAcum; //Global variable for Acums

    //Activate Personal Use
    public static boolean ActivatePersonalUse(Driver driver, DriverAcum driverAcum, Event newEvent){
        // True only when personal use is enabled and the driving change at newEvent adds no
        // violation. Also true when no acum is loaded or newEvent is null; false on any exception.
        // Vio flags the checks set on the acum are put back and the acum is stored again.
        boolean result = false;

        try
        {
            if (driver != null && driver.getPersonalUse() != 0)
            {
                // Uses the driverAcum parameter when given, else the shared field loaded by
                // UpdateValuesForDutyStatusChange.
                if (driverAcum != null)
                    EventManagerUSA.driverAcum = driverAcum;

                if (EventManagerUSA.driverAcum != null && newEvent != null)
                {
                    DriverAcum acum = EventManagerUSA.driverAcum;
                    int vioBreak = acum.getVioBreak();
                    int vioDrvShift = acum.getVioDrvShift();
                    int vioOnShift = acum.getVioOnShift();
                    int vioOnCycle = acum.getVioOnCycle();
                    // The segment being judged runs from this earlier event up to newEvent.
                    Event lastEvent = EventBL.GetBefore(driver.getHosDriverId(), newEvent.getTimestamp());
                    List<Violation> violations = new ArrayList<>();

                    // Entering driving checks limits already reached, while leaving driving checks
                    // limits crossed during the driving segment. Any other change runs no check,
                    // so it yields an empty list.
                    if ("D".equals(EventBL.GetNewDutyStatus(newEvent))) {
                        CheckViolationsForNewStatusDriving(newEvent, lastEvent, driver, violations);
                    } else if ("D".equals(EventBL.GetNewDutyStatus(lastEvent))) {
                        CheckViolationsForOldStatusDriving(newEvent, lastEvent, driver, violations);
                    }

                    // Both check methods return without adding anything when lastEvent is null, so
                    // a driver with no earlier event gets true here.
                    result = violations.size() == 0;

                    // Only a permission check: no violation is recorded, so the flags go back.
                    if (!result) {
                        acum.setVioBreak(vioBreak);
                        acum.setVioDrvShift(vioDrvShift);
                        acum.setVioOnShift(vioOnShift);
                        acum.setVioOnCycle(vioOnCycle);
                        DriverAcumBL.UpdateDriverAcum(acum);
                    }
                }
                else
                {
                    result = true; //Keep the status flow
                }
            }
        }
        catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ActivatePersonalUse: ", ex.getMessage());
        }

        return result;
    }

    //Add Time Before Driving
    private static void AddTimeBeforeDriving(Event currentEvent, double timeBeforeDriving)
    {
        try
        {
            switch (EventBL.GetNewDutyStatus(currentEvent))
            {
                case "D":

                    break;
                case "OFF":

                    break;
                case "SB":

                    break;
                case "PU":

                    break;
                case "YM":

                    break;
                case "PS":

                    break;
                case "ON-WT":

                    break;
                case "ON":

                    break;
            }
        }
        catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".AddTimeBeforeDriving: ", ex.getMessage());
        }
    }

    //Check Violations For New Status Driving
    private static void CheckViolationsForNewStatusDriving(Event currentEvent, Event lastEvent, Driver driver, List<Violation> violations)
    {
        try
        {
            // Every argument and the shared acum must be present; otherwise nothing is checked and
            // the list is left as it was.
            if (currentEvent != null && lastEvent != null && driverAcum != null && driver != null && violations != null)
            {
                //Get rule set limits here
                int maxOnDutyCycle = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), 0);
                // The shift limit depends on the rule set, on whether adverse conditions are
                // active for this event under that rule set, and on the driver's short-haul
                // setting.
                int maxOnDutyShift = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), currentEvent.getAdverseConditions()),driver.getShortHaulEnabled() == 1);

                int onDutyShiftViolationType = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());

                // The comparison uses >= because driving is only starting, so a shift already at
                // its limit is already over it. A violation code of 0 or less, or a limit of 0,
                // turns this check off. The vio flag stops a repeat until UpdateDriverAcum clears
                // it.
                if (onDutyShiftViolationType > 0 && maxOnDutyShift > 0 && driverAcum.getOnShiftAcum() >= maxOnDutyShift && driverAcum.getVioOnShift() == 0)
                {
                    // Both start and end are the new event's time, and the text is built from the
                    // limit; for example, a limit of 14 gives "14-Hours Shift OnDuty Limit".
                    Violation violation = new Violation(currentEvent.getHosDriverId(), currentEvent.getTimestamp(), currentEvent.getTimestamp(), onDutyShiftViolationType, String.valueOf(maxOnDutyShift) + "-Hours Shift OnDuty Limit");

                    driverAcum.setVioOnShift(1);
                    violations.add(violation);
                }

                int onDutyCycleViolationType = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());

                // The cycle check follows the same pattern, with its own flag so each limit is
                // reported once per reset.
                if (onDutyCycleViolationType > 0 && maxOnDutyCycle > 0 && driverAcum.getVioOnCycle() == 0 && driverAcum.getOnCycleAcum() >= maxOnDutyCycle) {
                    Violation violation = new Violation(currentEvent.getHosDriverId(), currentEvent.getTimestamp(), currentEvent.getTimestamp(), onDutyCycleViolationType, String.valueOf(maxOnDutyCycle) + "-Hours Cycle Limit");

                    driverAcum.setVioOnCycle(1);
                    violations.add(violation);
                }
            }
        }
        catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CheckViolationsForNewStatusDriving: ", ex.getMessage());
        }
    }

    //Check Violations For Old Status Driving
    private static void CheckViolationsForOldStatusDriving(Event currentEvent, Event lastEvent, Driver driver, List<Violation> violations)
    {
        try {
            if (currentEvent != null && lastEvent != null && driverAcum != null && driver != null && violations != null) {
                //Rest violation
                boolean flagUpdate = false; //Flag to see if we need to update DriverAcum
                // The device clock in epoch seconds. Violation times later than this are dropped
                // below.
                long currentTimestamp = System.currentTimeMillis() / 1000;

                //Check if break is required
                boolean drivingBreak = driverAcum.getVioBreak() == 0 &&
                        ((currentEvent.getTimestamp() - driverAcum.getLastBreakTimestamp()) / 3600.0) > 8.0;

                long violationTimestamp;

                // A break check runs only when none has been flagged yet and more than 8
                // wall-clock hours have passed since the last recorded break point.
                if (drivingBreak) {
                    Event lastBreakEvent = EventBL.GetEvent(currentEvent.getHosDriverId(), driverAcum.getLastBreakTimestamp());
                    // The difference in dAcum between the event at the last break point and this
                    // event gives the driving hours since that break.
                    if (lastBreakEvent != null && currentEvent.getdAcum() - lastBreakEvent.getdAcum() > 8.0) {
                        double dAcum = currentEvent.getdAcum() - lastBreakEvent.getdAcum();
                        // The violation is placed where driving passed 8 hours. For example, 8.5
                        // driving hours gives a time 0.5 × 3600 = 1800 seconds before
                        // currentEvent.
                        violationTimestamp = currentEvent.getTimestamp() - ((long) ((dAcum - 8.0) * 3600));

                        // The point must fall strictly inside the driving segment that just ended;
                        // otherwise it was already reported or lies outside this segment.
                        if (violationTimestamp > lastEvent.getTimestamp() && violationTimestamp < currentEvent.getTimestamp())
                        {
                            // This check uses the fixed code 4 rather than a code from the rule
                            // set. The violation starts at the beginning of the segment and ends
                            // at the crossing point.
                            Violation violation = new Violation(currentEvent.getHosDriverId(), lastEvent.getTimestamp(), violationTimestamp, 4, "30 Minutes break");

                            driverAcum.setVioBreak(1);
                            violations.add(violation);
                            flagUpdate = true;
                        }
                    }
                }

                //Get rule set limits here
                int maxOnDutyCycle = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), 0);
                int maxOnDutyShift = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), currentEvent.getAdverseConditions()),driver.getShortHaulEnabled() == 1);
                // The driving limit uses the same adverse-condition test as the shift limit but
                // ignores short haul.
                int maxDrivingShift = EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(), 0, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), currentEvent.getAdverseConditions()));

                int drivingShiftViolationType = EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet());

                // The comparison is strictly greater, since driving has just ended and reaching
                // the limit exactly is not over it.
                if (drivingShiftViolationType > 0 && maxDrivingShift > 0 && driverAcum.getVioDrvShift() == 0 && driverAcum.getDrvShiftAcum() > maxDrivingShift)
                {
                    // The crossing point is found by stepping back the excess hours. For example,
                    // a limit of 11 with an acum of 11.25 puts the violation 0.25 × 3600 = 900
                    // seconds before currentEvent.
                    violationTimestamp = (long) (currentEvent.getTimestamp() - (60.0 * 60 * (driverAcum.getDrvShiftAcum() - maxDrivingShift)));

                    // A crossing point later than the device clock is skipped.
                    if (violationTimestamp <= currentTimestamp) {
                        Violation violation = new Violation(currentEvent.getHosDriverId(), lastEvent.getTimestamp(), violationTimestamp, drivingShiftViolationType, String.valueOf(maxDrivingShift) + "-Hours Shift Driving Limit");

                        driverAcum.setVioDrvShift(1);
                        violations.add(violation);
                        flagUpdate = true;
                    }
                }

                int onDutyShiftViolationType = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());

                if (onDutyShiftViolationType > 0 && maxOnDutyShift > 0 && driverAcum.getVioOnShift() == 0 && driverAcum.getOnShiftAcum() > maxOnDutyShift)
                {
                    // The limit is passed in seconds; the helper may extend it by a sleeper split,
                    // and it returns the updated persistence flag.
                    flagUpdate = addViolationShiftOnDuty(currentEvent, lastEvent, violations, currentTimestamp, flagUpdate, onDutyShiftViolationType, maxOnDutyShift, 60.0 * 60 * maxOnDutyShift);
                }


                int onDutyCycleViolationType = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());
                if (onDutyCycleViolationType > 0 && maxOnDutyCycle > 0 && driverAcum.getVioOnCycle() == 0 && driverAcum.getOnCycleAcum() > maxOnDutyCycle)
                {
                    // The cycle excess is stepped back the same way. For example, a limit of 70
                    // with an acum of 71 puts the violation 3600 seconds before currentEvent.
                    violationTimestamp = (long) (currentEvent.getTimestamp() - (60.0 * 60 * (driverAcum.getOnCycleAcum() - maxOnDutyCycle)));

                    if (violationTimestamp <= currentTimestamp) {
                        Violation violation = new Violation(currentEvent.getHosDriverId(), lastEvent.getTimestamp(), violationTimestamp, onDutyCycleViolationType, String.valueOf(maxOnDutyCycle) + " Hours On-Duty Limit");

                        driverAcum.setVioOnCycle(1);
                        violations.add(violation);
                        flagUpdate = true;
                    }
                }

                // Stored here; ActivatePersonalUse puts the flags back and stores the acum
                // again.
                if (flagUpdate)
                    DriverAcumBL.UpdateDriverAcum(driverAcum);
            }
        }
        catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CheckViolationsForOldStatusDriving: ", ex.getMessage());
        }
    }

    //Cycle reset
    private static void CycleReset(Driver driver, Event currentEvent, Event lastEvent)
    {
        try
        {
            //Reset data at ending
            long cycleTimestamp = EventManagerUtil.GetStartingCycleTimestamp(driver, currentEvent.getTimestamp());
            // Shift and cycle totals go to 0, every vio flag and split mark is cleared, and the
            // cycle restarts from the starting cycle time that EventManagerUtil derives for this
            // event.
            UpdateDriverAcum(0, 0, currentEvent.getTimestamp(), cycleTimestamp, currentEvent.getTimestamp(), currentEvent.getTimestamp(), currentEvent.getTimestamp());

            DriverAcumBL.UpdateDriverAcum(driverAcum);

            //Check if it needs to update
            if (lastEvent.getResetType() != 0) {
                UpdateAcum(lastEvent, lastEvent.getOnAcum(), lastEvent.getdAcum(), 0, lastEvent.getOffDuty(), lastEvent.getOnDuty(), lastEvent.getOnDuty24H());
                EventBL.UpdateEvent(lastEvent);
                EventBL.AddEventToTransfer(lastEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
            }

            // Only the in-memory driver is changed here; UpdateValuesForDutyStatusChange saves the
            // driver later.
            if (driver != null && driver.getAdverseConditions() >= 1) {
                driver.setAdverseConditions(0);
            }
        }
        catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CycleReset: ", ex.getMessage());
        }
    }

    //DisableAdverseCondition
    public static int DisableAdverseCondition(int adverseCondition){
        // Clears bit 0 using an 8-bit mask, so only bits 1 to 7 survive. For example, 3 gives 2
        // and 256 gives 0.
        return adverseCondition & 0b11111110;
    }

    //EnableAdverseCondition
    public static int EnableAdverseCondition(int adverseCondition){
        // Sets bit 0 and keeps all other bits; for example, 2 gives 3.
        return adverseCondition | 0b1;
    }

    //Get On Duty 24H Between Status
    private static double GetOnDuty24HBetweenStatus(long timestampStart, long timestampEnd, long cycleTimestamp, double timeBeforeDriving) {
        // Returns hours after the cycle's daily start time inside the status span, or 0 when no
        // such daily start time falls inside it.
        double result = 0.0;
        try {
            // The boundary is the cycle start's time of day, placed on the status's start or end
            // day.
            long timestampDayStart = GetStartDayInsideStatus(cycleTimestamp, timestampStart, timestampEnd);

            if (timestampDayStart > 0)
            {
                // Every call in this class passes 0, which skips straight to end minus boundary.
                // For example, a status from 22:00 to 02:00 with a 00:00 boundary gives 2.0.
                if (timeBeforeDriving != 0)
                {
                    if (timeBeforeDriving > 0)
                    {
                        // A positive value moves the status start later. When the boundary comes
                        // before that shifted start, the hours are counted from the shifted start
                        // instead.
                        double timestampStartStatus = timestampStart + (timeBeforeDriving * 3600);

                        if (timestampDayStart < timestampStartStatus)
                            return (timestampEnd - timestampStartStatus) / 3600;
                    }
                    else
                    {
                        // A negative value moves the status end earlier. Time after the boundary
                        // is counted only up to that shifted end, and the result is 0 when the
                        // boundary is not before it.
                        double timestampEndStatus = timestampEnd + (timeBeforeDriving * 3600);

                        if (timestampDayStart < timestampEndStatus)
                            return (timestampEndStatus - timestampDayStart) / 3600;

                        return result;
                    }
                }

                result = (double) (timestampEnd - timestampDayStart) / 3600;
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("Utils.GetOnDuty24HBetweenStatus: ", ex.getMessage());
        }

        return result;
    }

    //Get Start Day Inside Status
    public static long GetStartDayInsideStatus(long startCycleUTCTimestampGMT0, long startStatus, long endStatus) {
        long result = 0;

        try
        {
            // Calendar.getInstance uses the device time zone, so the boundary is the cycle start's
            // local time of day.
            Date cycleDate = new Date(startCycleUTCTimestampGMT0 * 1000);
            Calendar cycleCalendar = Calendar.getInstance();
            cycleCalendar.setTime(cycleDate);

            Date startStatusDate = new Date(startStatus * 1000);
            Calendar startStatusCalendar = Calendar.getInstance();
            startStatusCalendar.setTime(startStatusDate);
            // Copies the cycle's hour, minute and second onto the start day. Milliseconds stay as
            // in startStatus × 1000, which are always 0.
            startStatusCalendar.set(Calendar.HOUR_OF_DAY, cycleCalendar.get(Calendar.HOUR_OF_DAY));
            startStatusCalendar.set(Calendar.MINUTE, cycleCalendar.get(Calendar.MINUTE));
            startStatusCalendar.set(Calendar.SECOND, cycleCalendar.get(Calendar.SECOND));

            Date endStatusDate = new Date(endStatus * 1000);
            Calendar endStatusCalendar = Calendar.getInstance();
            endStatusCalendar.setTime(endStatusDate);
            endStatusCalendar.set(Calendar.HOUR_OF_DAY, cycleCalendar.get(Calendar.HOUR_OF_DAY));
            endStatusCalendar.set(Calendar.MINUTE, cycleCalendar.get(Calendar.MINUTE));
            endStatusCalendar.set(Calendar.SECOND, cycleCalendar.get(Calendar.SECOND));

            // Strict before and after checks mean a boundary equal to either end of the span is
            // not counted. For example, a span from 22:00 to 03:00 with a 01:00 cycle skips 01:00
            // on the first day and returns 01:00 on the next day.
            if (startStatusDate.before(startStatusCalendar.getTime()) && endStatusDate.after(startStatusCalendar.getTime()))
            {
                result = startStatusCalendar.getTimeInMillis() / 1000;
            }
            else if (startStatusDate.before(endStatusCalendar.getTime()) && endStatusDate.after(endStatusCalendar.getTime()))
            {
                result = endStatusCalendar.getTimeInMillis() / 1000;
            }
        }
        catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".GetStartDayInsideStatus: ", ex.getMessage());
        }

        return result;
    }

    //IsAdverseConditionEnable
    public static boolean IsAdverseConditionEnable(int adverseCondition){
        // True when bit 0 is set; for example, 3 gives true and 2 gives false.
        return (adverseCondition &  (0b1)) == 1 ;
    }

    //Shift Reset
    private static void ShiftReset(Event currentEvent, Event lastEvent, Driver driver)
    {
        try
        {
            // A shift reset needs enough consecutive off time, counted in offAcumUSA, to reach the
            // rule set's shift reset hours.
            if (currentEvent.getOffAcumUSA() >= EventManagerUtil.getShiftResetHours(driver.getRuleSet())) {
                //Check if last event was resetType 1
                if (lastEvent.getResetType() == 1) {
                    lastEvent.setResetType(0);

                    EventBL.UpdateEvent(lastEvent);
                    EventBL.AddEventToTransfer(lastEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                }

                //Reset data at ending
                long shiftStartTimestamp = currentEvent.getTimestamp();
                double onDuty = 0;

                // When this event already carries both off and on time, the new shift starts that
                // many on-duty hours earlier with those hours counted. For example, onDuty 0.5
                // moves the start back 1800 seconds.
                if (currentEvent.getOffDuty() > 0 && currentEvent.getOnDuty() > 0) {
                    shiftStartTimestamp = (long) (currentEvent.getTimestamp() - (currentEvent.getOnDuty() * 3600));
                    onDuty = currentEvent.getOnDuty();
                }

                // Cycle totals and the cycle start are kept. Driving, flags and split marks are
                // cleared, and the break and split points move to this event.
                UpdateDriverAcum(onDuty, driverAcum.getOnCycleAcum(), shiftStartTimestamp, driverAcum.getCycleStartTimestamp(), currentEvent.getTimestamp(), currentEvent.getTimestamp(), currentEvent.getTimestamp());

                DriverAcumBL.UpdateDriverAcum(driverAcum);

                // Callers read resetType 1 afterwards to skip their normal off-time accumulation
                // for this event.
                currentEvent.setResetType(1);

                if (driver.getAdverseConditions() >= 1) {
                    driver.setAdverseConditions(0);
                }
            }
        }
        catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShiftReset: ", ex.getMessage());
        }
    }

    //Update Acum
    private static void UpdateAcum(Event currentEvent, double onShiftAcum, double drvShiftAcum, int resetType, double offAcum, double onAcum, double onAcum24)
    {
        try
        {
            currentEvent.setOnAcum(onShiftAcum);
            currentEvent.setdAcum(drvShiftAcum);
            // resetType is 2 after a cycle reset, 1 after a shift reset and 0 otherwise.
            currentEvent.setResetType(resetType);
            // The offAcum argument is written both as offAcum and as offDuty.
            currentEvent.setOffAcum(offAcum);
            currentEvent.setOffDuty(offAcum);
            currentEvent.setOnDuty(onAcum);
            currentEvent.setOnDuty24H(onAcum24);
        }
        catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateAcum: ", ex.getMessage());
        }
    }

    /**
     * Starts a fresh shift on the shared acum. Driving time, every vio flag, the sleeper split and
     * the off-split are cleared, and the given totals and timestamps are set. With no acum loaded,
     * the call throws and is only logged.
     */
    private static void UpdateDriverAcum(double onShiftAcum, double onCycleAcum, long shiftStartTimestamp, long cycleStartTimestamp, long sb8HTimestamp, long offSplitTimestamp, long lastBreakTimestamp)
    {
        try
        {
            driverAcum.setDrvShiftAcum(0);
            driverAcum.setOnShiftAcum(onShiftAcum);
            driverAcum.setOnCycleAcum(onCycleAcum);
            driverAcum.setShiftStartTimestamp(shiftStartTimestamp);
            driverAcum.setCycleStartTimestamp(cycleStartTimestamp);
            driverAcum.setVioDrvShift(0);
            driverAcum.setVioOnShift(0);
            driverAcum.setVioOnCycle(0);
            driverAcum.setSb8H(0);
            driverAcum.setSbSplitDuration(0.0);
            driverAcum.setSbSplitTimestamp(sb8HTimestamp);
            driverAcum.setOffSplit(0);
            driverAcum.setOffSplitTimestamp(offSplitTimestamp);
            driverAcum.setVioBreak(0);
            driverAcum.setLastBreakTimestamp(lastBreakTimestamp);
        }
        catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateDriverAcum: ", ex.getMessage());
        }
    }

    //UpdateValuesForDutyStatusChange USA
    public static DriverAcum UpdateValuesForDutyStatusChange(Event newEvent, Event lastEvent, Driver driver, List<Violation> violations, int motive, EventInformation eventInformation)
    {
        try
        {
            // With no list passed, violations found here go into a local list and are still stored
            // at the end.
            if (violations == null)
            {
                violations = new ArrayList<Violation>();
            }

            //Reset Event Data
            newEvent.setResetType(0);
            // Totals on the new event are rebuilt from zero. They are not carried from whatever
            // the object held.
            newEvent.setOnAcum(0);
            newEvent.setdAcum(0);

            //Get Driver ACUM
            driverAcum = DriverAcumBL.GetDriverAcum(newEvent.getHosDriverId());

            // With no previous event passed in, the driver's last active duty status change is
            // used as the segment start.
            if (lastEvent == null)
            {
                //Get last Active Duty
                lastEvent = EventBL.GetLastActiveDutyStatusChangeWithDriver(newEvent.getHosDriverId());
            }

            // The first event for a driver creates the acum with zero totals, with every point set
            // to this event and the cycle start taken from the rule set.
            if (driverAcum == null)
            {
                //Add new DriverAcum
                long cycleTimestamp = EventManagerUtil.GetStartingCycleTimestamp(driver, newEvent.getTimestamp());
                driverAcum = new DriverAcum(driver.getHosDriverId(), 0.0, 0.0, 0.0, newEvent.getTimestamp(), cycleTimestamp, 0, 0, 0, 0, 0.0, newEvent.getTimestamp(), 0, newEvent.getTimestamp(), 0, newEvent.getTimestamp(), 0, newEvent.getTimestamp(), 0.0, 0.0, 0.0, 0.0, 0, 0.0, 0, newEvent.getTimestamp(), newEvent.getTimestamp(), 0, 0, 0, 0, 0, 0, 0.0, 0, 0.0, 0L);

                DriverAcumBL.AddDriverAcum(driverAcum);
            }
            else if (lastEvent == null) {
                //Previous ACUM Data
                //We need to override values
                long cycleTimestamp = EventManagerUtil.GetStartingCycleTimestamp(driver, newEvent.getTimestamp());
                // An acum exists but there is no earlier duty status, so a fresh shift and cycle
                // start at this event.
                UpdateDriverAcum(0, 0, newEvent.getTimestamp(), cycleTimestamp, newEvent.getTimestamp(), newEvent.getTimestamp(), newEvent.getTimestamp());
                DriverAcumBL.UpdateDriverAcum(driverAcum);
            }

            //If there is a last event
            if (lastEvent != null)
            {
                // lastDutyStatus is the status of the segment being closed, and it picks the case
                // below.
                String lastDutyStatus = EventBL.GetNewDutyStatus(lastEvent);
                String currentDutyStatus = EventBL.GetNewDutyStatus(newEvent);
                double duration;

                // The segment length is in hours; for example, 5400 seconds gives 1.5.
                duration = (double) (newEvent.getTimestamp() - lastEvent.getTimestamp()) / 3600;

                newEvent.setDurationTime(duration);

                // When the previous event is automatic driving with clientData1 of 1, the segment
                // is treated as having the status of the event before it.
                if (EventBL.isEventDrivingAutomatic(lastEvent) && lastEvent.getClientData1() == 1)
                {
                    Event eventAuxiliary = EventBL.GetBefore(lastEvent.getHosDriverId(), lastEvent.getTimestamp());
                    // When no earlier event exists, or it has the same automatic driving mark, an
                    // OFF event at the same time stands in.
                    if (eventAuxiliary == null || (EventBL.isEventDrivingAutomatic(eventAuxiliary) && eventAuxiliary.getClientData1() == 1)) {
                        eventAuxiliary = new Event();
                        eventAuxiliary.setNewDriverStatus("OFF");
                        eventAuxiliary.setEventType(1);
                        eventAuxiliary.setEventCode(1);
                        eventAuxiliary.setTimestamp(lastEvent.getTimestamp());
                    }

                    lastDutyStatus = EventBL.GetNewDutyStatus(eventAuxiliary);
                }

                switch (lastDutyStatus)
                {
                    // Accumulates from the last duty status change in an ON
                    case "ON":
                    case "YM":
                        {
                            //Get Amount exemption
                            double amountExemption = EventBL.GetAmountExemption(lastEvent, newEvent, driver);

                            //Calculate DutyTime
                            double dutyTime = Math.max(0, duration - amountExemption);

                            // Hours of this segment after the cycle's daily start time; UpdateAcum
                            // stores it as onDuty24H.
                            double onDuty24 = GetOnDuty24HBetweenStatus(lastEvent.getTimestamp(), newEvent.getTimestamp(), driverAcum.getCycleStartTimestamp(), 0);

                            newEvent.setOffAcumUSA(0);
                            // The event's shift on-duty total grows by the working time less any
                            // exemption, its driving total is carried over unchanged, and the
                            // off-duty chain is broken.
                            UpdateAcum(newEvent, lastEvent.getOnAcum() + dutyTime, lastEvent.getdAcum(), 0, 0.0, dutyTime, onDuty24);

                            //Update Acum
                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + dutyTime);
                            // adjustCycle rebuilds the cycle total from stored events, which do
                            // not yet include this segment. The duty time is therefore added
                            // afterwards, because adding it first would be overwritten.
                            driverAcum = adjustCycle(driver);
                            driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + dutyTime);
                        }
                        break;

                    // Accumulates from the last duty status change in an OFF
                    case "OFF":
                    case "PU":
                    case "ON-WT":
                        {
                            // Consecutive off-type time carries on from the previous event; for
                            // example, 3.0 before plus 1.5 now gives 4.5.
                            newEvent.setOffAcumUSA(lastEvent.getOffAcumUSA() + duration);

                            // Once the consecutive off time reaches the cycle reset hours, the
                            // whole cycle restarts and the case ends. Shift reset and split checks
                            // are then skipped.
                            if (newEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) {
                                CycleReset(driver, newEvent, lastEvent);
                                // resetType 2 marks the cycle reset, and all running totals on
                                // this event are 0.
                                UpdateAcum(newEvent, 0, 0, 2, duration, 0.0, 0.0);
                                break;
                            }

                            // Unlike the working cases, no time is added to the cycle here.
                            driverAcum = adjustCycle(driver);

                            // These record only this segment's length, while offAcumUSA holds the
                            // running chain.
                            newEvent.setOffAcum(duration);
                            newEvent.setOffDuty(duration);

                            //For resetType
                            ShiftReset(newEvent, lastEvent, driver);

                            //We just update offAcum
                            if (newEvent.getResetType() != 1)
                            {
                                // Without a shift reset, the event continues the previous event's
                                // shift totals.
                                double onAcumNewEvent = lastEvent.getOnAcum();
                                double drvAcumNewEvent = lastEvent.getdAcum();
                                double onShift = driverAcum.getOnShiftAcum();

                                boolean isSplitShift = false;

                                //We check to see if we need to adjust OnShiftAcum
                                if ("OFF".equals(lastDutyStatus))
                                {
                                    // Only OFF, not PU or ON-WT, adds its time to the shift
                                    // on-duty total.
                                    onAcumNewEvent += duration;
                                    driverAcum.setOnShiftAcum(onShift + duration);
                                }

                                //Check for split shift
                                if (newEvent.getOffAcumUSA() >= 2.0) {
                                    // Two or more consecutive off hours mark a possible split,
                                    // with the off-split point set at this event.
                                    driverAcum.setOffSplit(1);
                                    driverAcum.setOffSplitTimestamp(newEvent.getTimestamp());

                                    //Let's get all events from start of the shift to the current event
                                    long startTimestamp;
                                    // The search window starts before the shift start by the off
                                    // time recorded on the event at the shift start, so the rest
                                    // that opened the shift is included.
                                    Event beforeShift = EventBL.GetEvent(newEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp());

                                    if (beforeShift != null)
                                    {
                                        // For example, a shift started at 08:00 after 3 off hours
                                        // gives a search window starting at 05:00.
                                        startTimestamp = driverAcum.getShiftStartTimestamp() - (long) (beforeShift.getOffAcumUSA() * 3600);
                                    }
                                    else
                                    {
                                        startTimestamp = driverAcum.getShiftStartTimestamp();
                                    }

                                    // The window ends where the current off chain began.
                                    long endTimestamp = newEvent.getTimestamp() - (long) (newEvent.getOffAcumUSA() * 3600);
                                    List<Event> events = EventBL.GetEventsByTimestamps(newEvent.getHosDriverId(), startTimestamp, endTimestamp);
                                    // SplitManagerBL picks an event in that window that can pair
                                    // with the current off period to form a split shift.
                                    Event eventAuxiliary = SplitManagerBL.checkSBEventForSplit(newEvent.getOffAcumUSA(), events);
                                    if (eventAuxiliary != null) {
                                        // The split is applied only on the segment that first
                                        // takes the chain to 2 hours or more, so it is not applied
                                        // again on later segments of the same chain.
                                        if (lastEvent.getOffAcumUSA() < 2.0) {
                                            isSplitShift = true;
                                            if (eventAuxiliary.getTimestamp() > driverAcum.getShiftStartTimestamp())
                                            {
                                                //This will trigger for split shift with SB
                                                onAcumNewEvent -= eventAuxiliary.getOnAcum() + lastEvent.getOffAcumUSA();
                                                // With a sleeper pairing, the shift totals lose what
                                                // had built up up to the paired event, and the shift
                                                // then restarts from that event.
                                                drvAcumNewEvent -= eventAuxiliary.getdAcum();
                                                driverAcum.setOnShiftAcum(onShift - (eventAuxiliary.getOnAcum() + lastEvent.getOffAcumUSA()));
                                                driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - eventAuxiliary.getdAcum());
                                            }
                                            else
                                            {
                                                //This will trigger for split shift with OFF DUTY
                                                onAcumNewEvent -= lastEvent.getOffAcumUSA();
                                                driverAcum.setOnShiftAcum(onShift - lastEvent.getOffAcumUSA());
                                            }

                                            // The shift start moves to the paired event, and the
                                            // sleeper split marks are cleared.
                                            driverAcum.setShiftStartTimestamp(eventAuxiliary.getTimestamp());

                                            driverAcum.setSb8H(0);
                                            driverAcum.setSbSplitTimestamp(0);
                                            driverAcum.setSbSplitDuration(0.0);

                                            //Check for violations to be deleted
                                            resetViolations(newEvent, violations, driver, endTimestamp);
                                        }

                                        // This undoes the OFF time added earlier. When no split
                                        // was applied, the acum is also set back to its value
                                        // before this segment.
                                        if ("OFF".equals(lastDutyStatus)) {
                                            onAcumNewEvent -= duration;
                                            if (!isSplitShift)
                                                driverAcum.setOnShiftAcum(onShift);
                                        }
                                    }
                                }

                                // Without a split, OFF time is recounted with the exemption
                                // removed, replacing any adjustment made above.
                                if (!isSplitShift)
                                {
                                    double dutyTime = Math.max(0, duration - EventBL.GetAmountExemption(lastEvent, newEvent, driver));

                                    if ("OFF".equals(lastDutyStatus))
                                    {
                                        // For example, 2.0 OFF hours with a 0.5 exemption adds 1.5
                                        // hours to the previous event's total.
                                        onAcumNewEvent = lastEvent.getOnAcum() + dutyTime;
                                        driverAcum.setOnShiftAcum(onShift + dutyTime);
                                    }
                                }

                                // Stores this event's totals with the segment as its off time and
                                // 0 for both on-duty values.
                                UpdateAcum(newEvent, onAcumNewEvent, drvAcumNewEvent, 0, duration, 0, 0);
                            }
                        }
                        break;

                    // Accumulates from the last duty status change in a Driving
                    case "D":
                        {
                            //Ignore automatic driving; the event keeps the earlier totals
                            if (EventBL.isEventDrivingAutomatic(lastEvent) && lastEvent.getClientData1() == 1) {
                                // Automatic driving with clientData1 of 1 adds nothing, and the
                                // event keeps the previous totals.
                                UpdateAcum(newEvent, lastEvent.getOnAcum(), lastEvent.getdAcum(), 0, 0.0, 0.0, 0.0);
                                break;
                            }

                            //Get Amount exemption
                            double amountExemption = EventBL.GetAmountExemption(lastEvent, newEvent, driver);
                            // The exemption is taken off the driving segment, with a floor of 0;
                            // for example, 3.0 hours with a 0.25 exemption gives 2.75.
                            double dutyTime = Math.max(0, duration - amountExemption);

                            double onDuty24 = GetOnDuty24HBetweenStatus(lastEvent.getTimestamp(), newEvent.getTimestamp(), driverAcum.getCycleStartTimestamp(), 0);

                            newEvent.setOffAcumUSA(0);
                            // Driving time counts toward both the shift on-duty total and the
                            // driving total.
                            UpdateAcum(newEvent, lastEvent.getOnAcum() + dutyTime, lastEvent.getdAcum() + dutyTime, 0, 0.0, dutyTime, onDuty24);

                            //Update Acum
                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + dutyTime);
                            driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() + dutyTime);
                            // The cycle total is recomputed first and then raised by this segment,
                            // as in the ON case.
                            driverAcum = adjustCycle(driver);
                            driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + dutyTime);

                            //Set adverse conditions
                            setAdverseConditions(newEvent, lastEvent, driver);

                            // Leaving driving, so limits crossed during the segment are checked
                            // now that the totals include it.
                            CheckViolationsForOldStatusDriving(newEvent, lastEvent, driver, violations);
                        }
                        break;

                    // Accumulates from the last duty status change in a SB
                    case "SB":
                        // A sleeper period of at least 8 hours can take up to 2 hours of a PS
                        // period just before it and count them as off time.
                        if (duration >= 8.0) {
                            Event eventAuxiliary = EventBL.GetBefore(driver.getHosDriverId(), lastEvent.getTimestamp());
                            // The PS period's on-duty hours are stored on this SB event, which
                            // closed it.
                            if (EventBL.GetNewDutyStatus(eventAuxiliary).equals("PS") && lastEvent.getOnDuty() > 0) {
                                // Up to 2 hours move to off. For example, 3.0 on-duty hours gives
                                // 2.0 moved and 1.0 left, while 1.5 gives 1.5 moved and 0 left.
                                double amountSplit = lastEvent.getOnDuty() > 2.0 ? 2.0 : lastEvent.getOnDuty();
                                double onDuty = lastEvent.getOnDuty() - amountSplit;
                                lastEvent.setOnDuty(onDuty);
                                lastEvent.setOnAcum(0.0);
                                lastEvent.setRightOffDuty(amountSplit);

                                // When all PS time moved, the off chain runs through the PS
                                // period; otherwise it restarts with the moved hours.
                                if (onDuty == 0) {
                                    lastEvent.setOffAcumUSA(eventAuxiliary.getOffAcumUSA() + lastEvent.getDurationTime());
                                } else {
                                    lastEvent.setOffAcumUSA(amountSplit);
                                }

                                EventBL.UpdateEvent(lastEvent);
                                EventBL.AddEventToTransfer(lastEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);

                                // The cycle total is reduced only when it would not go below 0.
                                if (amountSplit <= driverAcum.getOnCycleAcum()) {
                                    driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() - amountSplit);
                                }
                            }
                        }

                        // Reads the previous event's possibly adjusted chain, so the moved PS
                        // hours count toward cycle and shift resets.
                        newEvent.setOffAcumUSA(lastEvent.getOffAcumUSA() + duration);
                        newEvent.setOffAcum(duration);
                        newEvent.setOffDuty(duration);

                        if (newEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum))
                        {
                            CycleReset(driver, newEvent, lastEvent);
                            UpdateAcum(newEvent, 0, 0, 2, duration, 0.0, 0.0);
                            break;
                        }

                        // Recomputes the cycle total from stored events, including the updated SB
                        // event.
                        driverAcum = adjustCycle(driver);

                        //For resetType
                        ShiftReset(newEvent, lastEvent, driver);

                        //We just update offAcum
                        if (newEvent.getResetType() != 1)
                        {
                            // Handles sleeper split logic and on-shift counting for an SB segment
                            // that did not reset the shift.
                            normalSB(newEvent, lastEvent, duration, newEvent.getOffAcumUSA(), driver, violations);
                        }
                        break;

                    // Accumulates from the last duty status change in a PS
                    case "PS":
                        double onAcum = 0;
                        double onShift = 0;

                        // A PS segment after a previous segment of at least 8 hours may have part
                        // of its time counted as off.
                        if (lastEvent.getDurationTime() >= 8.0) {
                            //Get previous event
                            Event eventAuxiliary = EventBL.GetBefore(driver.getHosDriverId(), lastEvent.getTimestamp());

                            // This applies only when that previous segment was SB. Otherwise the
                            // whole PS period is counted as on-duty.
                            if (EventBL.GetNewDutyStatus(eventAuxiliary).equals("SB")) {
                                double coDriving = 0;

                                // Off time is capped so that the SB's earlier moved hours plus
                                // this segment make at most 2. For example, 0.5 already moved with
                                // 3.0 hours of PS gives 1.5 off and 1.5 on.
                                if (2.0 - eventAuxiliary.getRightOffDuty() > duration) {
                                    coDriving = duration;
                                } else {
                                    coDriving = 2.0 - eventAuxiliary.getRightOffDuty();
                                }

                                // onAcum here is only this segment's on-duty part, and it is
                                // written directly as the event's on total.
                                onAcum = duration - coDriving;
                                onShift = onAcum;

                                newEvent.setOnDuty(onAcum);
                                newEvent.setOnAcum(onAcum);
                                newEvent.setOffAcum(coDriving);
                                newEvent.setOffDuty(coDriving);

                                // The off chain continues only when the whole segment counted as
                                // off.
                                if (onAcum == 0) {
                                    newEvent.setOffAcumUSA(lastEvent.getOffAcumUSA() + coDriving);
                                } else {
                                    newEvent.setOffAcumUSA(0);
                                }

                                driverAcum = adjustCycle(driver);
                                driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + onAcum);
                                driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + onShift);
                            } else {
                                //Calculate Auto-Duty-USA
                                double onDuty24 = GetOnDuty24HBetweenStatus(lastEvent.getTimestamp(), newEvent.getTimestamp(), driverAcum.getCycleStartTimestamp(), 0);

                                // The whole PS period is on-duty time with no exemption, and the
                                // driving total is carried over.
                                onAcum = duration;
                                onShift = onAcum;

                                UpdateAcum(newEvent, lastEvent.getOnAcum() + duration, lastEvent.getdAcum(), 0, 0.0, duration, onDuty24);

                                //Update Acum
                                driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + onShift);
                                driverAcum = adjustCycle(driver);
                                driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + onAcum);

                            }
                        } else {
                            //Calculate Auto-Duty-USA
                            double onDuty24 = GetOnDuty24HBetweenStatus(lastEvent.getTimestamp(), newEvent.getTimestamp(), driverAcum.getCycleStartTimestamp(), 0);

                            onAcum = duration;
                            onShift = onAcum;

                            UpdateAcum(newEvent, lastEvent.getOnAcum() + duration, lastEvent.getdAcum(), 0, 0.0, duration, onDuty24);

                            //Update Acum
                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + onShift);
                            driverAcum = adjustCycle(driver);
                            driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + onAcum);
                        }

                        // The off chain is whatever the branch above left on the event. Reaching
                        // the cycle reset hours restarts the cycle as in the other off cases.
                        if (newEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum))
                        {
                            CycleReset(driver, newEvent, lastEvent);
                            UpdateAcum(newEvent, 0, 0, 2, duration, 0.0, 0.0);
                            break;
                        }

                        //For resetType
                        ShiftReset(newEvent, lastEvent, driver);
                        // The PS case has no split check, unlike the OFF and SB cases.
                        break;
                }

                //Update 30 minutos break
                setLast30BreakTimestamp(newEvent, lastEvent);

                //Set Adverse Condition
                setAdverseConditions(newEvent, lastEvent, driver);

                //If new current duty status is D, we check for violations
                if (currentDutyStatus.equals("D"))
                {
                    // When driving starts, limits already reached are checked against the totals
                    // built above.
                    CheckViolationsForNewStatusDriving(newEvent, lastEvent, driver, violations);
                }
            }

            //Update Driver
            DriverBL.UpdateDriver(driver);

            //Add event
            newEvent.setHosHeaderId(EventBL.AddEvent(newEvent));
            // The event is queued only after it is stored, so it carries the id that AddEvent
            // returned.
            EventBL.AddEventToTransfer(newEvent, motive, eventInformation);

            //Check for repeated violations
            List<Violation> violationList = ViolationBL.RemoveRepeatedViolations(violations);

            //Add Violations
            for (Violation violation : violationList)
            {
                // Each violation is stored first and then queued with its local id.
                violation.setLocalViolationId(ViolationBL.AddViolation(violation));
                ViolationBL.AddViolationToTransfer(violation);
            }

            //Update DriverACUM
            DriverAcumBL.UpdateDriverAcum(driverAcum);
        }
        catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateValuesForNewDutyStatusChange: ", ex.getMessage());
        }

        // Returns the shared acum. When loading it threw, this is null or the value left by an
        // earlier call.
        return driverAcum;
    }

    /**
     * Returns true when it adds a violation and otherwise hands back flagUpdate unchanged.
     */
    private static boolean addViolationShiftOnDuty(Event currentEvent, Event lastEvent, List<Violation> violations, long currentTimestamp, boolean flagUpdate, int onDutyShiftViolationType, int maxOnDutyShift, double seconds) {
        // After an SB of 7 hours or more, the shift limit is extended by that sleeper period. For
        // example, a 14-hour limit with a 7.5-hour SB allows 21.5 hours from the shift start.
        if (driverAcum.getSb8H() == 1) {
            seconds += driverAcum.getSbSplitDuration() * 3600;
        }

        long violationTimestamp;
        // The crossing point, shift start plus limit, must fall strictly inside the segment just
        // closed.
        if (driverAcum.getShiftStartTimestamp() + seconds > lastEvent.getTimestamp() && driverAcum.getShiftStartTimestamp() + seconds < currentEvent.getTimestamp()) {
            double dAcum = currentEvent.getTimestamp() - driverAcum.getShiftStartTimestamp() - seconds;
            // This always equals shift start plus the limit. For example, a 06:00 start with 14
            // hours gives 20:00.
            violationTimestamp = (long) (currentEvent.getTimestamp() - dAcum);

            // A crossing point later than the device clock is skipped.
            if (violationTimestamp <= currentTimestamp) {
                Violation violation = new Violation(currentEvent.getHosDriverId(), lastEvent.getTimestamp(), violationTimestamp, onDutyShiftViolationType, String.valueOf(maxOnDutyShift) + "-Hours Shift OnDuty Limit");
                driverAcum.setVioOnShift(1);
                violations.add(violation);
                return true;
            }
        }
        return flagUpdate;
    }

    /**
     * Returns the shared acum after any change. Exceptions are ignored, leaving the acum as it
     * was.
     */
    private static DriverAcum adjustCycle(Driver driver) {
        try
        {
            if(driverAcum != null && driver != null) {
                // The start of the rule set's rolling days window. The cycle start only moves
                // forward to it, never back.
                long daysCycleTimestamp = EventManagerUtil.GetDaysCycleTimestamp(driverAcum, driver.getRuleSet());
                long timestamp = driverAcum.getCycleStartTimestamp();

                if (daysCycleTimestamp > timestamp) {
                    driverAcum.setCycleStartTimestamp(daysCycleTimestamp);
                    timestamp = daysCycleTimestamp;
                }

                // The cycle total is rebuilt from stored events since the cycle start, so the
                // segment now being closed is not in it yet.
                double cycleAcumOnDuty = getOnDutyCycle(driver.getHosDriverId(), timestamp, 0);
                driverAcum.setOnCycleAcum(cycleAcumOnDuty);
                DriverAcumBL.UpdateDriverAcum(driverAcum);
            }
        }
        catch (Exception ignored)
        {

        }
        return driverAcum;
    }

    /**
     * Works on the passed acum, whose name hides the shared field. It changes and saves that acum
     * only when the days window has moved past its cycle start.
     */
    public static void checkAdjustCycle(DriverAcum driverAcum, Driver driver) {
        try
        {
            if(driverAcum != null && driver != null) {
                long daysCycleTimestamp = EventManagerUtil.GetDaysCycleTimestamp(driverAcum, driver.getRuleSet());
                if (daysCycleTimestamp > driverAcum.getCycleStartTimestamp()) {

                    double onDuty = getOnDutyCycle(driver.getHosDriverId(), daysCycleTimestamp, 0);

                    driverAcum.setOnCycleAcum(onDuty);
                    driverAcum.setCycleStartTimestamp(daysCycleTimestamp);

                    DriverAcumBL.UpdateDriverAcum(driverAcum);
                }
            }
        }
        catch (Exception ignored)
        {

        }
    }

    /**
     * Applies the same two break tests as CheckViolationsForOldStatusDriving, but records nothing.
     * Any exception gives false.
     */
    private static boolean existVioBreak(Event currentEvent) {
        try {
            //Check if break is required
            boolean drivingBreak = driverAcum.getVioBreak() == 0 && ((currentEvent.getTimestamp() - driverAcum.getLastBreakTimestamp()) / 3600.0) > 8.0;
            if (drivingBreak) {
                Event lastBreakEvent = EventBL.GetEvent(currentEvent.getHosDriverId(), driverAcum.getLastBreakTimestamp());
                if (lastBreakEvent != null && currentEvent.getdAcum() - lastBreakEvent.getdAcum() > 8.0) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Hours in ON, D or YM, plus the on-duty part of PS, between timestamp1 and timestamp2 (0
     * leaves the end open), taken from
     * stored events; each event closes the status of the one before it. The first event inside
     * takes its status from the event before it, or OFF if there is none, and time before
     * timestamp1 is cut off. The status after the last stored event is not counted, so callers add
     * the current segment themselves. Returns 0 when timestamp1 is not positive or not before
     * timestamp2.
     */
    public static double getOnDutyCycle(int hosDriverId, long timestamp1, long timestamp2) {
        double result = 0;

        // For example, a start of 0 or an end at or before the start returns 0 without reading
        // events.
        if (timestamp1 > 0 && (timestamp2 == 0 || timestamp1 < timestamp2)) {
            try
            {
                List<Event> events = EventBL.GetEventsByTimestamps(hosDriverId, timestamp1, timestamp2);
                Event lastEvent = null;

                for (Event event : events) {
                    // Events at or before timestamp1 only set lastEvent, so they add nothing
                    // themselves.
                    if (event.getTimestamp() > timestamp1) {
                        if (lastEvent == null) {
                            // The status in force at the first event inside the range comes from
                            // before it; GetBefore is called only when the list had no earlier
                            // event.
                            lastEvent = EventBL.GetBefore(hosDriverId, event.getTimestamp());
                        }

                        if (lastEvent == null) {
                            lastEvent = new Event();
                            lastEvent.setNewDriverStatus("OFF");
                        }

                        String dutyStatus = EventBL.GetNewDutyStatus(lastEvent);
                        boolean isWorking = ("ON".equals(dutyStatus) || "D".equals(dutyStatus) || "YM".equals(dutyStatus));
                        // Automatic driving events marked as errors do not count as work.
                        if (isWorking && !EventBL.isAutomaticDrivingEventMarkedAsError(lastEvent)) {

                            // Spans starting before timestamp1 are cut. For example, ON from 07:00
                            // to 10:00 with timestamp1 at 08:00 adds 2.0 hours.
                            if (lastEvent.getTimestamp() >= timestamp1) {
                                long diff = event.getTimestamp() - lastEvent.getTimestamp();
                                result += (double) (diff) / 3600;
                            } else if (lastEvent.getTimestamp() < timestamp1) {
                                long diff = event.getTimestamp() - timestamp1;
                                result += (double) (diff) / 3600;
                            }
                        } else if ("PS".equals(dutyStatus)) {
                            // PS counts only its on-duty part, kept on the event that closes it.
                            long start = Math.max(lastEvent.getTimestamp(), timestamp1);
                            // For example, PS from 09:00 to 12:00 whose closing event holds onDuty
                            // 1.0 adds 1.0.
                            result += Math.min(event.getOnDuty(), (double) (event.getTimestamp() - start) / 3600);
                        }
                    }

                    lastEvent = event;
                }
            }
            catch (Exception ignored)
            {
            }
        }

        return result;
    }

    /**
     * Takes the previous event's totals and the acum's shift total as a base, adjusts them for a
     * sleeper split or a short SB, and writes the result to currentEvent. The offAcum argument is
     * not read.
     */
    private static void normalSB(Event currentEvent, Event lastEvent, double duration, double offAcum, Driver driver, List<Violation> violations)
    {
        double onAcum = lastEvent.getOnAcum();
        double drvAcum = lastEvent.getdAcum();
        double onShift = driverAcum.getOnShiftAcum();

        //Check for auto split
        Event splitEvent = null;

        //SB of 7 hours or more
        List<Event> events;

        // An SB of 7 hours or more may pair with an earlier qualifying off-time period in the
        // shift to form a split.
        if (duration >= 7.0) {
            events = EventBL.GetEventsByTimestamps(currentEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp(), lastEvent.getTimestamp());
            // Only events from the shift start up to the start of this SB are searched.
            splitEvent = SplitManagerBL.checkOffTimeEventForSplit(driverAcum.getShiftStartTimestamp(), duration, events);

            // Pairing with the event already at the shift start would change nothing, so it is
            // skipped.
            if (splitEvent != null && splitEvent.getTimestamp() != driverAcum.getShiftStartTimestamp())
            {
                driverAcum.setShiftStartTimestamp(splitEvent.getTimestamp());
                // Time up to the paired event leaves the shift totals, on both the acum and this
                // event.
                driverAcum.setOnShiftAcum(onShift - splitEvent.getOnAcum());
                driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - splitEvent.getdAcum());

                onAcum -= splitEvent.getOnAcum();
                drvAcum -= splitEvent.getdAcum();

                //Check for violations to be deleted
                resetViolations(currentEvent, violations, driver, lastEvent.getTimestamp());
            }

            // sb8H and the split duration let addViolationShiftOnDuty extend the on-duty shift
            // limit, even when no pairing was found.
            driverAcum.setSb8H(1);
            driverAcum.setSbSplitDuration(duration);
            driverAcum.setSbSplitTimestamp(currentEvent.getTimestamp());
        }
        else if (currentEvent.getOffAcumUSA() >= 2.0) {
            // A shorter SB can still complete a 2-hour off chain, which is handled as in the OFF
            // case of UpdateValuesForDutyStatusChange.
            driverAcum.setOffSplit(1);
            driverAcum.setOffSplitTimestamp(currentEvent.getTimestamp());

            //Let's get all events from start of the shift to the current event
            long startTimestamp;
            Event beforeShift = EventBL.GetEvent(currentEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp());

            if (beforeShift != null)
            {
                // The window reaches back by the off hours recorded on the event at the shift
                // start.
                startTimestamp = driverAcum.getShiftStartTimestamp() - (long) (beforeShift.getOffAcumUSA() * 3600);
            }
            else {
                startTimestamp = driverAcum.getShiftStartTimestamp();
            }

            // The window ends where the current off chain began.
            long endTimestamp = currentEvent.getTimestamp() - (long) (currentEvent.getOffAcumUSA() * 3600);
            events = EventBL.GetEventsByTimestamps(currentEvent.getHosDriverId(), startTimestamp, endTimestamp);
            splitEvent = SplitManagerBL.checkSBEventForSplit(currentEvent.getOffAcumUSA(), events);
            if (splitEvent != null)
            {
                // The split is applied only on the segment that first takes the chain to 2 hours
                // or more.
                if (lastEvent.getOffAcumUSA() < 2.0)
                {
                    // A paired event after the shift start is a sleeper pairing, so its totals and
                    // the previous chain come off the shift.
                    if (splitEvent.getTimestamp() > driverAcum.getShiftStartTimestamp())
                    {
                        //This will trigger for split shift with SB
                        double dBefore = splitEvent.getOnAcum() + lastEvent.getOffAcumUSA();

                        drvAcum -= splitEvent.getdAcum();
                        onAcum -= dBefore;
                        driverAcum.setOnShiftAcum(onShift - dBefore);
                        driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - splitEvent.getdAcum());
                    }
                    else
                    {
                        //This will trigger for split shift with OFF DUTY
                        double offAcumUSA = lastEvent.getOffAcumUSA();
                        onAcum -= offAcumUSA;
                        driverAcum.setOnShiftAcum(onShift - offAcumUSA);
                    }

                    driverAcum.setShiftStartTimestamp(splitEvent.getTimestamp());

                    driverAcum.setSb8H(0);
                    driverAcum.setSbSplitTimestamp(0);
                    driverAcum.setSbSplitDuration(0);

                    //Check for violations to be deleted
                    resetViolations(currentEvent, violations, driver, endTimestamp);
                }
            }
        }

        // Only a short SB with no pairing counts toward the shift, less any exemption. An SB of 7
        // hours or more adds nothing even when unpaired.
        if (splitEvent == null && duration < 7.0) {
            double dutyTime = Math.max(0, duration - EventBL.GetAmountExemption(lastEvent, currentEvent, driver));

            onAcum += dutyTime;
            driverAcum.setOnShiftAcum(onShift + dutyTime);
        }

        // Stores the resulting totals on currentEvent with the SB length as its off time.
        UpdateAcum(currentEvent, onAcum, drvAcum, 0, duration, 0, 0);
    }

    private static void resetViolations(Event currentEvent, List<Violation> violations, Driver driver, long endTimestamp)
    {
        try
        {
            //Set violations to recalculate
            List<Integer> violationTypes = new ArrayList<>();
            // Break, driving-shift and on-duty-shift codes are the ones recalculated after a split
            // moves the shift start.
            violationTypes.add(EventManagerUtil.getShiftBreakViolationCode(driver.getRuleSet()));
            violationTypes.add(EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet()));
            violationTypes.add(EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet()));

            //First, let's check the violations we haven't uploaded
            List<Violation> toRemove = new ArrayList<Violation>();
            if (violations != null && violations.size() != 0)
            {
                for (int i = 0; i < violations.size(); i++)
                {
                    Violation violation = violations.get(i);

                    // Pending violations of those codes at or after the new shift start are
                    // dropped before they are stored.
                    if (violationTypes.contains(violation.getViolationCode()) && violation.getViolationTimestamp() >= driverAcum.getShiftStartTimestamp())
                    {
                        toRemove.add(violations.get(i));
                    }
                }

                violations.removeAll(toRemove);
            }

            //We have to check if there is any violation that we have to update/send
            //This need to be from lastSleeperShift
            List<Violation> deleteViolations = ViolationBL.GetViolationsByTimestamp(driver.getHosDriverId(), driverAcum.getShiftStartTimestamp());

            // Stored violations since the new shift start are removed, both locally and through a
            // queued delete.
            if (deleteViolations != null && deleteViolations.size() > 0)
            {
                for (int i = 0; i < deleteViolations.size(); i++)
                {
                    Violation violation = deleteViolations.get(i);

                    if (violationTypes.contains(violation.getViolationCode()))
                    {
                        String data;
                        Gson gson = new Gson();
                        // A server id of 0 means the violation has no server id yet, so the whole
                        // violation is sent. Otherwise only its server id is sent.
                        if (violation.getHosViolationId() == 0) {
                            data = gson.toJson(violation);
                        } else {
                            ViolationResponse response = new ViolationResponse();
                            response.setHosViolationId(violation.getHosViolationId());
                            data = gson.toJson(response);
                        }

                        Transfer transfer = new Transfer();
                        transfer.setData(data);
                        transfer.setHosDriverId(driver.getHosDriverId());
                        transfer.setMotive(Core.TransferMotive.DELETE_VIOLATIONS_BY_CODE.ordinal());

                        TransferBL.AddTransferToTransfer(transfer);
                        ViolationBL.DeleteViolationsByLocalId(violation.getLocalViolationId());
                    }
                }
            }

            // When pending violations were dropped and the driving acum is above 8 or the on-shift
            // acum is above its limit, EventManagerUtil rebuilds the events and violations up to
            // endTimestamp.
            if (toRemove.size() > 0 )
            {
                int maxOnDutyShift = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), currentEvent.getAdverseConditions()),driver.getShortHaulEnabled() == 1);

                if (driverAcum.getDrvShiftAcum() > 8 || maxOnDutyShift < driverAcum.getOnShiftAcum())
                    EventManagerUtil.UpdateEventsForDutyStatusChange(driver, driverAcum, violations, endTimestamp);
            }
        }
        catch (Exception ignored)
        {
        }
    }

    /**
     * Applies only to the listed rule sets, and only while the driver's adverse condition is on.
     */
    private static void setAdverseConditions(Event currentEvent, Event lastEvent, Driver driver)
    {
        if ((Utils.isUSA(driver.getRuleSet())
                || Utils.isFlorida(driver.getRuleSet())
                || Utils.isMichigan(driver.getRuleSet())
                || Utils.isWisconsin(driver.getRuleSet())
                || Utils.isUS7DaysSalesPerson(driver.getRuleSet())
                || Utils.isUS8DaysSalesPerson(driver.getRuleSet())
                || Utils.isMaryland7DaysPropertyCarrying(driver.getRuleSet())
                || Utils.isMaryland8DaysPropertyCarrying(driver.getRuleSet())) && driver.getAdverseConditions() >= 1)
        {
            double drvShiftAcum = driverAcum.getDrvShiftAcum();

            // The normal driving limit is used here, so adverse marking starts once driving
            // reaches it.
            if (drvShiftAcum >= EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(), 0, false))
            {
                currentEvent.setAdverseConditions(EventManagerUtil.enableAdverseCondition(driver.getRuleSet(), currentEvent.getAdverseConditions()));

                // The previous event is marked too, and it is saved and queued only when its mark
                // actually changes. The current event is saved by the caller.
                if (!EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), lastEvent.getAdverseConditions())) {
                    lastEvent.setAdverseConditions(EventManagerUtil.enableAdverseCondition(driver.getRuleSet(), lastEvent.getAdverseConditions()));

                    EventBL.UpdateEvent(lastEvent);
                    EventBL.AddEventToTransfer(lastEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                }
            }
        }
    }

    /**
     * Moves the last break point forward when the status just ended was a rest of 30 minutes or
     * more, or continued an earlier break; the caller runs it after the totals are updated.
     */
    private static void setLast30BreakTimestamp(Event currentEvent, Event lastEvent)
    {
        // When this event is already the break point, nothing changes.
        if (currentEvent.getTimestamp() == driverAcum.getLastBreakTimestamp())
        {
            return;
        }

        // A driving segment that just ended cannot count as a break.
        if (lastEvent.getEventType() == EventType.DUTY_STATUS.ordinal() && lastEvent.getEventCode() == EventCode.DRIVING.ordinal())
        {
            return;
        }

        // When the break point was the previous event, a continuous non-driving run goes on, so
        // the point follows it without clearing vioBreak.
        if (lastEvent.getTimestamp() == driverAcum.getLastBreakTimestamp())
        {
            driverAcum.setLastBreakTimestamp(currentEvent.getTimestamp());
        }
        else {
            boolean updateLastBreakTimestamp = false;

            // durationTime is the segment just closed, and offAcumUSA is the consecutive off
            // chain. Either reaching 0.5 hours counts as a break.
            if (currentEvent.getDurationTime() >= 0.5 || currentEvent.getOffAcumUSA() >= 0.5)
            {
                updateLastBreakTimestamp = true;
            }
            else
            {
                // For a shorter segment, the time from the header that EventBL returns for this
                // shift up to now is measured instead.
                Header driving = EventBL.getNextToFirstPreviousDriving(currentEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp(), currentEvent.getTimestamp());

                if (driving != null) {
                    // For example, a header 40 minutes earlier gives 0.667 hours, which is at
                    // least 0.5, so the break point moves.
                    if (((currentEvent.getTimestamp() - driving.getTimestamp()) / 3600.0) >= 0.5) {
                        updateLastBreakTimestamp = true;
                    }
                }
            }

            if (updateLastBreakTimestamp)
            {
                driverAcum.setLastBreakTimestamp(currentEvent.getTimestamp());
                // A new break point clears the break flag so that
                // CheckViolationsForOldStatusDriving can report a later missed break.
                driverAcum.setVioBreak(0);
            }
        }
    }
}
