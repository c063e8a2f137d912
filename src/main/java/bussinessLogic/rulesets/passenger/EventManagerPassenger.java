/*
 * Updates a driver's hours-of-service totals when a new duty-status event is recorded, and flags
 * shift and cycle limit violations. UpdateValuesForDutyStatusChange is the main path: it loads or
 * creates the driver's DriverAcum, measures the interval since the previous status event, and adds
 * it to on-duty, driving or off-duty totals depending on the status in force over that interval.
 * adjustCycle and getOnDutyCycle rebuild the cycle total from stored events, while ShiftReset,
 * moveDCP and findCloserEventToSplit handle rest resets and sleeper-berth splits. The event, any
 * violations and the accumulator are then saved. checkViolations is shared with
 * ActivatePersonalUse. Timestamps are in seconds and durations in hours.
 */
package bussinessLogic.rulesets.passenger;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.ViolationBL;
import bussinessLogic.rulesets.EventManagerUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Violation;
import modelClasses.event.Event;
import modelClasses.event.EventInformation;

import utils.Core;
import utils.Utils;

/**
 * Every member is static and the only field is the log tag, so all state lives in the DriverAcum
 * and Event objects passed in or loaded through the BL classes.
 */
public class EventManagerPassenger {
    private static final String TAG = EventManagerPassenger.class.getSimpleName();

    /**
     * Returns false when driver is null or its personal-use flag is 0. Returns true when the flag
     * is set but the accumulator or candidate is missing. Otherwise it returns true only if
     * checkViolations finds nothing for the interval ending at the candidate. checkViolations may
     * set violation flags on driverAcum in memory, but nothing is saved here.
     */
    public static boolean ActivatePersonalUse(Driver driver, DriverAcum driverAcum, Event newEventCandidate)
    {
        boolean response = false;
        try
        {
            if (driver != null && driver.getPersonalUse() != 0)
            {
                if (driverAcum != null && newEventCandidate != null)
                {
                    // If no earlier event exists, before is null, checkViolations does nothing,
                    // and the result is true.
                    Event before = EventBL.GetBefore(driver.getHosDriverId(), newEventCandidate.getTimestamp());
                    List<Violation> violations = new ArrayList<>();
                    checkViolations(newEventCandidate, before, driverAcum, driver, violations);
                    response = violations.size() == 0;
                }
                else
                    return true;
            }
        }
        catch (Exception ex)
        {
            // An exception leaves response false, so personal use is refused.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ActivatePersonalUse: " , ex.getMessage());
        }
        return response;
    }

    /**
     * Copies the hour, minute and second of currentTimestamp onto the start date and then onto the
     * end date. It returns the first of those two candidates, in seconds, that lies strictly
     * between start and end, or 0 if neither does. Example: start day1 22:00, end day2 06:00,
     * current 03:00; day1 03:00 is before start, but day2 03:00 is inside, so that value is
     * returned. Calendar.getInstance uses the default time zone.
     */
    public static long GetStartDayInsideStatus(long currentTimestamp, long startTimestamp, long endTimestamp)
    {
        long answer = 0;
        try
        {
            Date current =  new Date(currentTimestamp * 1000);
            Calendar calendarCurrent = Calendar.getInstance();
            calendarCurrent.setTime(current);

            Date start =  new Date(startTimestamp * 1000);
            Calendar calendarStart = Calendar.getInstance();
            calendarStart.setTime(start);
            // Milliseconds are not copied; they stay at zero because the inputs are whole seconds
            // multiplied by 1000.
            calendarStart.set(Calendar.HOUR_OF_DAY, calendarCurrent.get(Calendar.HOUR_OF_DAY));
            calendarStart.set(Calendar.MINUTE, calendarCurrent.get(Calendar.MINUTE));
            calendarStart.set(Calendar.SECOND, calendarCurrent.get(Calendar.SECOND));

            Date end =  new Date(endTimestamp * 1000);
            Calendar calendarEnd = Calendar.getInstance();
            calendarEnd.setTime(end);
            calendarEnd.set(Calendar.HOUR_OF_DAY, calendarCurrent.get(Calendar.HOUR_OF_DAY));
            calendarEnd.set(Calendar.MINUTE, calendarCurrent.get(Calendar.MINUTE));
            calendarEnd.set(Calendar.SECOND, calendarCurrent.get(Calendar.SECOND));

            // Both comparisons are strict, so a candidate equal to start or end is not a match.
            if (start.before(calendarStart.getTime()) && end.after(calendarStart.getTime()))
                answer = calendarStart.getTimeInMillis() / 1000;
            else if (start.before(calendarEnd.getTime()) && end.after(calendarEnd.getTime()))
                answer = calendarEnd.getTimeInMillis() / 1000;
        }
        catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".GetStartDayInsideStatus: " , ex.getMessage());
        }
        return answer;
    }

    /**
     * Moves the reset marker from last to eventChange and restarts the shift at eventChange. If
     * last carried resetType 1, the flag is cleared, saved and queued for transfer. The shift
     * totals are then cleared, keeping the cycle total and cycle start. The accumulator is not
     * saved here; the caller saves it at the end.
     */
    private static void ShiftReset(DriverAcum currentDriverAcum, Event eventChange, Event last)
    {
        if (last.getResetType() == 1)
        {
            last.setResetType(0);
            EventBL.UpdateEvent(last);
            EventBL.AddEventToTransfer(last, Core.TransferMotive.ADD_EVENT.ordinal(), null);
        }
        UpdateDriverAcum(currentDriverAcum,0,currentDriverAcum.getOnCycleAcum(), eventChange.getTimestamp(),
                currentDriverAcum.getCycleStartTimestamp(),eventChange.getTimestamp(),eventChange.getTimestamp(),eventChange.getTimestamp());
        // This must run after UpdateAcum, which the caller calls just before with resetType 0;
        // done earlier, the flag would be overwritten.
        eventChange.setResetType(1);
    }

    /**
     * The arguments map to the setters by position, not by name: offDuty goes to onAcum,
     * drivingDuty to dAcum, offDriver to both offAcum and offDuty, exceptionOnDuty to onDuty, and
     * exceptionDrv to onDuty24H.
     */
    private static void UpdateAcum(Event event, double offDuty, double drivingDuty, int resetType, double offDriver, double exceptionOnDuty, double exceptionDrv, double offDriverUSA)
    {
        try
        {
            event.setOnAcum(offDuty);
            event.setdAcum(drivingDuty);
            event.setResetType(resetType);
            event.setOffAcum(offDriver);
            event.setOffDuty(offDriver);
            event.setOffAcumUSA(offDriverUSA);
            event.setOnDuty(exceptionOnDuty);
            event.setOnDuty24H(exceptionDrv);
        }
        catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateAcum: " , ex.getMessage());
        }
    }

    /**
     * Zeroes the driving-shift total, the three violation flags, sb8H, the sleeper split duration
     * and the off split. It sets the on-shift and cycle totals, the shift and cycle starts, and
     * the split and break timestamps from the arguments. It does not save; callers save
     * afterwards.
     */
    private static void UpdateDriverAcum(DriverAcum userDriverAcum,
                                         double onDuty,
                                         double offDutyClock,
                                         long offDutyClockStampMillisecond,
                                         long cycleStartDate,
                                         long sbSplitClock,
                                         long lastSplitClock,
                                         long startBreakClock)
    {
        try
        {
            userDriverAcum.setDrvShiftAcum(0);
            userDriverAcum.setOnShiftAcum(onDuty);
            userDriverAcum.setOnCycleAcum(offDutyClock);
            userDriverAcum.setShiftStartTimestamp(offDutyClockStampMillisecond);
            userDriverAcum.setCycleStartTimestamp(cycleStartDate);

            userDriverAcum.setVioDrvShift(0);
            userDriverAcum.setVioOnShift(0);
            userDriverAcum.setVioOnCycle(0);

            userDriverAcum.setSb8H(0);
            userDriverAcum.setSbSplitDuration(0);
            userDriverAcum.setSbSplitTimestamp(sbSplitClock);

            userDriverAcum.setOffSplit(0);
            userDriverAcum.setOffSplitTimestamp(lastSplitClock);

            userDriverAcum.setVioBreak(0);
            userDriverAcum.setLastBreakTimestamp(startBreakClock);
        }
        catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateDriverAcum: " , ex.getMessage());
        }
    }

    /**
     * Steps: clear the event's totals, load or create the accumulator, find the previous event,
     * add the closed interval to the totals, check violations, then save the event, the violations
     * and the accumulator in that order. On an exception it returns the accumulator as it was at
     * that point, possibly null, and the event may not be saved.
     */
    public static DriverAcum UpdateValuesForDutyStatusChange(Event eventChange,
                                                             Event last,
                                                             Driver driver,
                                                             List<Violation> violations,
                                                             int transferMotive,
                                                             EventInformation eventInformation)
    {
        double durationTime;
        String newStatus;
        DriverAcum userDriverAcum = null;
        boolean drivingAutomatic;
        // A null list is replaced so that checkViolations can add to it and the save loop can
        // iterate it.
        if (violations == null)
            violations = new ArrayList<>();
        try
        {
            // These stay zero for a driver's first event, because no interval is added when last
            // is null.
            eventChange.setResetType(0);
            eventChange.setOnAcum(0.0);
            eventChange.setdAcum(0.0);
            userDriverAcum = DriverAcumBL.GetDriverAcum(eventChange.getHosDriverId());

            if (last == null)
                last = EventBL.GetLastActiveDutyStatusChangeWithDriver(eventChange.getHosDriverId());

            // With no stored accumulator, a new one starts its shift at this event, with the cycle
            // start taken from GetStartingCycleTimestamp. driver must be non-null here.
            if (userDriverAcum == null)
            {
                userDriverAcum = new DriverAcum(driver.getHosDriverId(), 0, 0, 0, eventChange.getTimestamp(),
                        EventManagerUtil.GetStartingCycleTimestamp(driver, eventChange.getTimestamp()), 0, 0, 0,0,
                        0.0, eventChange.getTimestamp(), 0, eventChange.getTimestamp(), 0, eventChange.getTimestamp(),
                        0, 0L, 0.0, 0.0, 0.0, 0.0, 0, 0.0, 0, eventChange.getTimestamp(),
                        0L, 0, 0,  0, 0, 0, 0, 0.0, 0, 0.0, 0L);
                DriverAcumBL.AddDriverAcum(userDriverAcum);
            }
            else if(last == null)
            {
                UpdateDriverAcum(userDriverAcum, 0, 0, eventChange.getTimestamp(),
                        EventManagerUtil.GetStartingCycleTimestamp(driver, eventChange.getTimestamp()),eventChange.getTimestamp(),
                        eventChange.getTimestamp(), eventChange.getTimestamp());
                DriverAcumBL.UpdateDriverAcum(userDriverAcum);
            }

            if (last != null)
            {
                // The status of last is the one in force over the interval now closing.
                // durationTime is in hours: last at 1000 and eventChange at 8200 gives 7200/3600 =
                // 2.0.
                newStatus = EventBL.GetNewDutyStatus(last);
                durationTime = (eventChange.getTimestamp() - last.getTimestamp()) / 3600.0;
                eventChange.setDurationTime(durationTime);

                drivingAutomatic = EventBL.isEventDrivingAutomatic(last);
                // When last is an automatic driving event with clientData1 equal to 1, the
                // interval is charged to the status before last instead. If there is no such
                // event, or it is also that kind of event, a placeholder OFF event is used.
                if(drivingAutomatic && last.getClientData1() == 1)
                {
                    Event before = EventBL.GetBefore(last.getHosDriverId(), last.getTimestamp());
                    if(before == null || (EventBL.isEventDrivingAutomatic(before) && before.getClientData1() == 1))
                    {
                        before = new Event();
                        before.setNewDriverStatus("OFF");
                        before.setEventType(1);
                        before.setEventCode(1);
                        before.setTimestamp(last.getTimestamp());
                    }
                    newStatus = EventBL.GetNewDutyStatus(before);
                }

                // Any status not listed adds nothing, and eventChange keeps the zero totals set
                // above.
                switch (newStatus)
                {
                    case "ON":
                    case "YM":
                    case "PS":
                        // The exempted amount is subtracted from the interval. The result is
                        // floored at zero so the added hours are never negative.
                        double exemption = Math.max(0, durationTime - EventBL.GetAmountExemption(last, eventChange, driver));
                        // onAcum carries last's running on-duty total plus the reduced hours,
                        // while dAcum carries over unchanged. The same reduced hours also go into
                        // onDuty.
                        UpdateAcum(eventChange, last.getOnAcum() + exemption, last.getdAcum(), 0, 0, exemption, 0, 0);
                        userDriverAcum.setOnShiftAcum(userDriverAcum.getOnShiftAcum() + exemption);
                        // adjustCycle rebuilds onCycleAcum from stored events. eventChange is
                        // saved only later, so the interval now closing is not yet in storage and
                        // is added after the rebuild. Adding it first would lose it.
                        userDriverAcum = adjustCycle(userDriverAcum, driver);
                        userDriverAcum.setOnCycleAcum(userDriverAcum.getOnCycleAcum() + exemption);
                        break;

                    case "D":
                        drivingAutomatic = EventBL.isEventDrivingAutomatic(last);
                        // This equals !(drivingAutomatic && clientData1 == 1). For that kind of
                        // driving event the totals are carried over with no hours added.
                        if (!drivingAutomatic || (drivingAutomatic && last.getClientData1() != 1))
                        {
                            exemption = Math.max(0, durationTime - EventBL.GetAmountExemption(last, eventChange, driver));
                            UpdateAcum(eventChange, last.getOnAcum() + exemption, last.getdAcum() + exemption, 0, 0, exemption, 0, 0);
                            userDriverAcum.setOnShiftAcum(userDriverAcum.getOnShiftAcum() + exemption);
                            userDriverAcum.setDrvShiftAcum(userDriverAcum.getDrvShiftAcum() + exemption);
                            userDriverAcum = adjustCycle(userDriverAcum, driver);
                            userDriverAcum.setOnCycleAcum(userDriverAcum.getOnCycleAcum() + exemption);
                            // The violation flags set here stop the same limit from being added
                            // again by the check after the switch.
                            checkViolations(eventChange, last, userDriverAcum, driver, violations);
                        } else {
                            UpdateAcum(eventChange, last.getOnAcum(), last.getdAcum(), 0, 0, 0, 0, 0);
                        }
                        break;

                    case "OFF":
                    case "PU":
                        userDriverAcum = adjustCycle(userDriverAcum, driver);
                        userDriverAcum.setOnCycleAcum(userDriverAcum.getOnCycleAcum());
                        // offAcum and offDuty hold only this interval. offAcumUSA chains it onto
                        // last's value, so consecutive off and sleeper intervals add up, while
                        // on-duty and driving branches pass 0 and break the chain. Example: 3h
                        // sleeper then 5.5h off gives 3 then 8.5, and 8.5 triggers ShiftReset.
                        UpdateAcum(eventChange, last.getOnAcum(), last.getdAcum(), 0, durationTime, 0, 0, last.getOffAcumUSA() + durationTime);
                        if (eventChange.getOffAcumUSA() >= 8)
                            ShiftReset(userDriverAcum, eventChange, last);
                        break;

                    case "SB":
                        userDriverAcum = adjustCycle(userDriverAcum, driver);
                        userDriverAcum.setOnCycleAcum(userDriverAcum.getOnCycleAcum());
                        UpdateAcum(eventChange, last.getOnAcum(), last.getdAcum(), 0, durationTime, 0, 0, last.getOffAcumUSA() + durationTime);
                        if (eventChange.getOffAcumUSA() >= 8)
                            ShiftReset(userDriverAcum, eventChange, last);
                        else if (eventChange.getDurationTime() >= 2)
                        {
                            // A split timestamp of 0 means no period is pending; the moveDCP paths
                            // set it back to 0. A period starting exactly at the shift start is
                            // not recorded.
                            if (userDriverAcum.getSbSplitTimestamp() == 0)
                            {
                                if (userDriverAcum.getShiftStartTimestamp() != eventChange.getTimestamp())
                                {
                                    userDriverAcum.setSbSplitTimestamp(eventChange.getTimestamp());
                                    userDriverAcum.setSbSplitDuration(eventChange.getDurationTime());
                                }
                            }
                            else
                            {
                                // Example: a pending 3h period plus this 5h period makes 8, so the
                                // shift start moves to this event, provided canMoveDCP allows it.
                                if (userDriverAcum.getSbSplitDuration() + eventChange.getDurationTime() >= 8)
                                {
                                    if (canMoveDCP(userDriverAcum))
                                    {
                                        moveDCP(userDriverAcum, eventChange);
                                        userDriverAcum.setSbSplitTimestamp(0);
                                        userDriverAcum.setSbSplitDuration(0);
                                    }
                                }
                                else
                                {
                                    // When the pending period cannot pair with this one, an
                                    // earlier sleeper period between shift start and the pending
                                    // split is searched for one that reaches 8 hours with the
                                    // current period.
                                    Event closer = findCloserEventToSplit(userDriverAcum.getShiftStartTimestamp(), userDriverAcum.getSbSplitTimestamp(), eventChange);
                                    if (closer != null && canMoveDCP(userDriverAcum))
                                    {
                                        userDriverAcum.setSbSplitTimestamp(closer.getTimestamp());
                                        userDriverAcum.setSbSplitDuration(closer.getDurationTime());

                                        moveDCP(userDriverAcum, closer);

                                        userDriverAcum.setSbSplitTimestamp(0);
                                        userDriverAcum.setSbSplitDuration(0);
                                    }
                                }
                                // This overwrites the zeros set above only when the shift start
                                // differs from this event. After moveDCP(eventChange) the two are
                                // equal, so nothing stays pending. After moveDCP(closer) they
                                // differ, so the current period becomes the new pending split.
                                if (userDriverAcum.getShiftStartTimestamp() != eventChange.getTimestamp())
                                {
                                    userDriverAcum.setSbSplitTimestamp(eventChange.getTimestamp());
                                    userDriverAcum.setSbSplitDuration(eventChange.getDurationTime());
                                }
                            }
                        }
                        break;
                }
                // If the new status is driving, limits already exceeded are reported at its start,
                // using the totals updated above.
                newStatus = EventBL.GetNewDutyStatus(eventChange);
                if (newStatus.equals("D"))
                    checkViolations(eventChange, last, userDriverAcum, driver, violations);
            }
            // The id returned by the save is stored on the event before it is queued for transfer
            // with the given motive.
            eventChange.setHosHeaderId(EventBL.AddEvent(eventChange));
            EventBL.AddEventToTransfer(eventChange, transferMotive, eventInformation);

            // Duplicates are removed before each violation is saved, has its local id set, and is
            // queued.
            violations = ViolationBL.RemoveRepeatedViolations(violations);

            for (Violation v : violations)
            {
                v.setLocalViolationId(ViolationBL.AddViolation(v));
                ViolationBL.AddViolationToTransfer(v);
            }
            // Saved last, so the violation flags set by checkViolations are included.
            DriverAcumBL.UpdateDriverAcum(userDriverAcum);
            return userDriverAcum;
        }
        catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateValuesForNewDutyStatusChange: ",ex.getMessage());
        }
        return userDriverAcum;
    }

    /**
     * Moves the cycle start forward to GetDaysCycleTimestamp when that is later, never backward.
     * It then always recomputes onCycleAcum from stored events since the cycle start and saves.
     * Exceptions are swallowed, which can leave the accumulator partly updated. With null inputs
     * the accumulator is returned unchanged.
     */
    private static DriverAcum adjustCycle(DriverAcum userDriverAcum, Driver user)
    {
        if(userDriverAcum != null && user != null)
        {
            try
            {
                long daysCycleTimestamp = EventManagerUtil.GetDaysCycleTimestamp(userDriverAcum, user.getRuleSet());
                long savedCycleDate = userDriverAcum.getCycleStartTimestamp();
                long newCycleDate;

                if (daysCycleTimestamp > savedCycleDate)
                {
                    userDriverAcum.setCycleStartTimestamp(daysCycleTimestamp);
                    newCycleDate = daysCycleTimestamp;
                }
                else
                    newCycleDate = savedCycleDate;

                // Passing 0 as the current timestamp removes the upper bound check in
                // getOnDutyCycle.
                userDriverAcum.setOnCycleAcum(getOnDutyCycle(user.getHosDriverId(), newCycleDate, 0));
                DriverAcumBL.UpdateDriverAcum(userDriverAcum);
            }
            catch (Exception ignored) { }
        }
        return userDriverAcum;
    }

    /**
     * Both limits are inclusive: a driving total of exactly 10.0 passes, 10.01 does not.
     */
    private static boolean canMoveDCP(DriverAcum userDriverAcum)
    {
        return (userDriverAcum.getDrvShiftAcum() <= 10	&& userDriverAcum.getOnShiftAcum() <= 15);
    }

    /**
     * Unlike adjustCycle, this recomputes and saves only when the cycle start moves forward;
     * otherwise onCycleAcum is left as it is.
     */
    public static void checkAdjustCycle(DriverAcum userDriverAcum, Driver user)
    {
        if(userDriverAcum != null && user != null)
        {
            try
            {
                long daysCycleTimestamp = EventManagerUtil.GetDaysCycleTimestamp(userDriverAcum, user.getRuleSet());
                if(daysCycleTimestamp > userDriverAcum.getCycleStartTimestamp())
                {
                    userDriverAcum.setOnCycleAcum(getOnDutyCycle(user.getHosDriverId(), daysCycleTimestamp, 0));
                    userDriverAcum.setCycleStartTimestamp(daysCycleTimestamp);
                    DriverAcumBL.UpdateDriverAcum(userDriverAcum);
                }
            }
            catch (Exception ignored) { }
        }
    }


    /**
     * Runs three checks in turn: driving shift, on-duty shift and on-duty cycle. Each applies only
     * when the rule set gives a positive code and limit, its flag is still 0, and the total
     * exceeds the limit. If the closing interval was driving, the violation runs from before's
     * timestamp to the moment the limit was crossed. Otherwise, if the new status is driving, it
     * is a zero-length violation at the new event. Setting the flag reports each limit once until
     * UpdateDriverAcum clears it.
     */
    private static void checkViolations(Event newEventCandidate, Event before, DriverAcum userDriverAcum, Driver user, List<Violation> violations)
    {
        try
        {
            if(newEventCandidate != null && before != null && userDriverAcum != null && user != null && violations != null)
            {
                Violation violation = null;
                String oldDutyStatus = EventBL.GetNewDutyStatus(before);
                String newDutyStatus = EventBL.GetNewDutyStatus(newEventCandidate);

                int driveShiftViolationCode = EventManagerUtil.getDrivingShiftViolationCode(user.getRuleSet());
                int driveShiftHourstAmount = EventManagerUtil.getDrivingShiftHoursAmount(user.getRuleSet(), 0, false);
                //Drive Shift
                if(driveShiftViolationCode > 0 && driveShiftHourstAmount > 0 && userDriverAcum.getVioDrvShift() == 0 && userDriverAcum.getDrvShiftAcum() > driveShiftHourstAmount)
                {
                    if (oldDutyStatus.equals("D"))
                    {
                        // The excess hours are backed off from the new event. Example: limit 11,
                        // total 11.5, event at T gives T-1800. That is kept only if it falls after
                        // before's timestamp, so the crossing must lie inside this interval.
                        long timestampToTrunc = (long) (newEventCandidate.getTimestamp() - ((userDriverAcum.getDrvShiftAcum() - driveShiftHourstAmount) * 3600));
                        violation = (timestampToTrunc > before.getTimestamp() && timestampToTrunc <= newEventCandidate.getTimestamp()) ? new Violation(newEventCandidate.getHosDriverId(), before.getTimestamp(), timestampToTrunc, driveShiftViolationCode, driveShiftHourstAmount + "-Hours Shift Driving Limit") : null;
                    }
                    else if (newDutyStatus.equals("D"))
                        violation = new Violation(newEventCandidate.getHosDriverId(), newEventCandidate.getTimestamp(), newEventCandidate.getTimestamp(), driveShiftViolationCode, driveShiftHourstAmount + "-Hours Shift Driving Limit");

                    if (violation != null)
                    {
                        userDriverAcum.setVioDrvShift(1);
                        violations.add(violation);
                    }
                }

                //On Shift
                int onDutyShiftHoursAmount = EventManagerUtil.getOnDutyShiftHoursAmount(user.getRuleSet(), 0, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(user.getRuleSet(), newEventCandidate.getAdverseConditions()), user.getShortHaulEnabled() == 1);
                int onDutyShiftViolationCode = EventManagerUtil.getOnDutyShiftViolationCode(user.getRuleSet());

                if(onDutyShiftViolationCode > 0 && onDutyShiftHoursAmount > 0 && userDriverAcum.getVioOnShift() == 0 && userDriverAcum.getOnShiftAcum() > onDutyShiftHoursAmount)
                {
                    if (oldDutyStatus.equals("D"))
                    {
                        long timestampToTrunc = (long) (newEventCandidate.getTimestamp() - ((userDriverAcum.getOnShiftAcum() - onDutyShiftHoursAmount) * 3600));
                        violation = (timestampToTrunc > before.getTimestamp() && timestampToTrunc <= newEventCandidate.getTimestamp()) ? new Violation(newEventCandidate.getHosDriverId(), before.getTimestamp(), timestampToTrunc, onDutyShiftViolationCode, onDutyShiftHoursAmount + "-Hours Shift OnDuty Limit") : null;
                    }
                    else if (newDutyStatus.equals("D"))
                        violation = new Violation(newEventCandidate.getHosDriverId(), newEventCandidate.getTimestamp(), newEventCandidate.getTimestamp(), onDutyShiftViolationCode, onDutyShiftHoursAmount + "-Hours Shift OnDuty Limit");

                    if (violation != null)
                    {
                        userDriverAcum.setVioOnShift(1);
                        violations.add(violation);
                    }
                }

                //On Cycle
                int onDutyCiclehoursAmount = EventManagerUtil.getOnDutyCycleHoursAmount(user.getRuleSet(), 0);
                int onDutyCicleViolationCode  = EventManagerUtil.getOnDutyCycleViolationCode(user.getRuleSet());
                if (onDutyCicleViolationCode > 0 && onDutyCiclehoursAmount > 0 && userDriverAcum.getVioOnCycle() == 0 && userDriverAcum.getOnCycleAcum() > onDutyCiclehoursAmount)
                {
                    if (oldDutyStatus.equals("D"))
                    {
                        long timestampToTrunc = (long) (newEventCandidate.getTimestamp() - ((userDriverAcum.getOnCycleAcum() - onDutyCiclehoursAmount) * 3600));
                        violation = (timestampToTrunc > before.getTimestamp() && timestampToTrunc <= newEventCandidate.getTimestamp()) ? new Violation(newEventCandidate.getHosDriverId(), before.getTimestamp(), timestampToTrunc, onDutyCicleViolationCode, onDutyCiclehoursAmount + " Hours On-Duty Limit") : null;
                    }
                    else if (newDutyStatus.equals("D"))
                        violation = new Violation(newEventCandidate.getHosDriverId(), newEventCandidate.getTimestamp(), newEventCandidate.getTimestamp(), onDutyCicleViolationCode, onDutyCiclehoursAmount + " Hours On-Duty Limit");

                    if (violation != null)
                    {
                        userDriverAcum.setVioOnCycle(1);
                        violations.add(violation);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CheckViolations: " , ex.getMessage());
        }
    }

    /**
     * Walks the events between shift start and the pending split, newest first. durationTime on an
     * event is the interval ending at it, so the event just after an SB event carries that sleeper
     * period's length. lastSBEvent holds the previously visited event, which is that later
     * neighbour, whatever its status. It is returned when its length plus the current period's
     * reaches 8. Returns null if no pair is found.
     */
    private static Event findCloserEventToSplit(long shiftStartTimestamp, long sbSplitTimestamp, Event currentEvent)
    {
        List<Event> closerEvents = EventBL.GetEventsByTimestamps(currentEvent.getHosDriverId(), shiftStartTimestamp, sbSplitTimestamp);
        Collections.reverse(closerEvents);
        Event lastSBEvent = null;
        for (Event closerEvent : closerEvents)
        {
            if ("SB".equals(closerEvent.getNewDriverStatus()))
            {
                if (lastSBEvent != null)
                {
                    if (lastSBEvent.getDurationTime() + currentEvent.getDurationTime() >= 8)
                        return lastSBEvent;
                }
            }
            lastSBEvent = closerEvent;
        }
        return null;
    }
    /**
     * Sums the hours between consecutive stored events whose opening status is ON, D, YM or PS,
     * counting only events after cycleTimestamp. An interval that opened before the cycle start is
     * clipped to it. Example: ON at C-3600 and the next event at C+7200 gives 7200/3600 = 2h.
     * Returns 0 when cycleTimestamp is not positive or the upper bound is not after it. An
     * exception returns the partial sum.
     */
    public static double getOnDutyCycle(int driverId, long cycleTimestamp, long currentEventTimestamp)
    {
        double answer = 0;
        if (cycleTimestamp > 0 && (currentEventTimestamp == 0 || cycleTimestamp < currentEventTimestamp))
        {
            try{
                List<Event> lstEvents = EventBL.GetEventsByTimestamps(driverId, cycleTimestamp, currentEventTimestamp);
                Event before = null;
                for (Event event : lstEvents)
                {
                    if (event.getTimestamp() > cycleTimestamp)
                    {
                        // Only the first counted event can lack a predecessor from the list; one
                        // is looked up, and if none exists an OFF placeholder is used, which adds
                        // nothing.
                        if (before == null)
                            before = EventBL.GetBefore(driverId, event.getTimestamp());
                        if (before == null)
                        {
                            before = new Event();
                            before.setNewDriverStatus("OFF");
                        }
                        String dutyStatus = EventBL.GetNewDutyStatus(before);
                        if ("ON".equals(dutyStatus) ||
                            "D".equals(dutyStatus) ||
                            "YM".equals(dutyStatus) ||
                            "PS".equals(dutyStatus))
                        {
                            // Intervals opened by an automatic driving event marked as an error
                            // are not counted.
                            if(!EventBL.isAutomaticDrivingEventMarkedAsError(before))
                            {
                                if (before.getTimestamp() >= cycleTimestamp)
                                    answer += (event.getTimestamp() - before.getTimestamp()) / 3600.0;
                                else if (before.getTimestamp() < cycleTimestamp)
                                    answer += (event.getTimestamp() - cycleTimestamp) / 3600.0;
                            }
                        }
                    }
                    // Every event becomes the opener of the next interval, including events at or
                    // before the cycle start, which add nothing themselves.
                    before = event;
                }
            }
            catch (Exception ex)
            {
            }
        }
        return answer;
    }

    /**
     * Subtracts the totals recorded on the given event from the shift and cycle totals and
     * restarts the shift at that event. Example: on-shift 12 and event onAcum 5 gives 7. The split
     * fields are left for the caller to reset.
     */
    private static void moveDCP(DriverAcum userDriverAcum, Event lastSBEvent)
    {
        userDriverAcum.setOnShiftAcum(userDriverAcum.getOnShiftAcum() - lastSBEvent.getOnAcum());
        userDriverAcum.setOnCycleAcum(userDriverAcum.getOnCycleAcum() - lastSBEvent.getOnAcum());
        userDriverAcum.setDrvShiftAcum(userDriverAcum.getDrvShiftAcum() - lastSBEvent.getdAcum());
        userDriverAcum.setShiftStartTimestamp(lastSBEvent.getTimestamp());
    }

}
