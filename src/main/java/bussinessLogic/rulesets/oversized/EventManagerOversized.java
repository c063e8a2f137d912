/*
 * Works out hours-of-service running totals each time a duty status event is recorded, and turns
 * limit overruns into violation records. UpdateValuesForDutyStatusChange is the entry point. It
 * loads the driver's stored accumulator into the static driverAcum, then takes the period since
 * the previous event and applies it by that event's status: it adds on-duty or driving hours,
 * re-bases the shift for split sleeper periods, or resets the shift or cycle after enough off
 * time. It then stores the event, its violations and the accumulator. The private helpers all read
 * and write driverAcum, so they only work after that field has been set for the current driver.
 * ActivatePersonalUse and checkAdjustCycle are separate entry points that reuse the same helpers.
 */
package bussinessLogic.rulesets.oversized;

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
import utils.MySingleton;
import utils.Utils;

public class EventManagerOversized {

    /**
     * Prefix for every crash report sent from this class, so each report names the method it came
     * from.
     */
    private static final String TAG = EventManagerOversized.class.getSimpleName();
    /**
     * Accumulator for the driver being processed, shared by every static method here.
     * UpdateValuesForDutyStatusChange replaces it at the start of each call, and
     * ActivatePersonalUse swaps in a copy for the duration of its check. Helpers dereference it
     * without a null check, except adjustCycle. A null value therefore raises an exception that
     * the helper's own catch reports.
     */
    private static DriverAcum driverAcum = null;
    /**
     * Shift start that was in force just before the last shift reset, captured by ShiftReset
     * before it overwrites the accumulator. It keeps its value across calls when no reset happens,
     * and checkInHomeBaseViolation uses it as the lower bound for summing on-duty time.
     */
    private static long shiftBeforeActual = 0;

    /**
     * True only if personal use is enabled and either no acum or event is given, or, when driving
     * starts or ends here, checkViolations finds nothing. checkViolations reads and flags a copy
     * of the passed acum held in the class-level driverAcum, which gets its earlier value back
     * afterwards. Returns false on error.
     */
    public static boolean ActivatePersonalUse(Driver driver, DriverAcum actualDriverAcum, Event actualEvent) {
        boolean result = false;
        try {
            if (driver != null && driver.getPersonalUse() != 0) {
                if (actualDriverAcum == null || actualEvent == null){
                    result = true;
                } else {
                    // The previous event is looked up by timestamp, so the check covers the period
                    // that ends at actualEvent.
                    Event lastEvent = EventBL.GetBefore(driver.getHosDriverId(), actualEvent.getTimestamp());
                    List<Violation> riolations = new ArrayList<>();
                    // Only a change into or out of driving can produce the limits that block
                    // personal use. Any other transition leaves the list empty and allows it.
                    if ("D".equals(EventBL.GetNewDutyStatus(actualEvent)) || "D".equals(EventBL.GetNewDutyStatus(lastEvent))) {
                        DriverAcum savedAcum = driverAcum;
                        // A Gson serialise-then-parse round trip produces a separate object. The
                        // violation flags that checkViolations sets therefore never reach the
                        // caller's accumulator.
                        driverAcum = new Gson().fromJson(new Gson().toJson(actualDriverAcum), DriverAcum.class);
                        try {
                            checkViolations(actualEvent, lastEvent, driver, riolations);
                        } finally {
                            // Runs in finally, so the shared field is restored even if the check
                            // throws.
                            driverAcum = savedAcum;
                        }
                    }
                    result = riolations.size() == 0;
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ActivatePersonalUse: ", e.getMessage());
        }
        return result;
    }

    /**
     * Starts a new cycle. It zeroes shift and cycle hours, clears every violation flag, and
     * restarts the shift, split and break timestamps at this event. The cycle start comes from
     * GetStartingCycleTimestamp, and the long-haul timestamp is zeroed. Changes stay in memory;
     * the caller persists driverAcum later. lastEvent must be non-null.
     */
    private static void CycleReset(Driver driver, Event actualEvent, Event lastEvent) {
        try {
            double onShiftAcum = 0;
            double onCycleAcum = 0;
            long shiftStartTimestamp = actualEvent.getTimestamp();
            long cycleStartTimestamp = EventManagerUtil.GetStartingCycleTimestamp(driver, actualEvent.getTimestamp());
            long sbSplitTimestamp = actualEvent.getTimestamp();
            long offSplitTimestamp = actualEvent.getTimestamp();
            long lastBreakTimestamp = actualEvent.getTimestamp();
            long longHaulTimestamp = 0;
            UpdateDriverAcum(onShiftAcum, onCycleAcum, shiftStartTimestamp, cycleStartTimestamp, sbSplitTimestamp, offSplitTimestamp, lastBreakTimestamp, longHaulTimestamp);

            // Any non-zero reset marker on the previous event is cleared, whereas ShiftReset
            // clears only type 1. The previous event is then saved and queued for transfer as
            // ADD_EVENT, so the server copy matches.
            if (lastEvent.getResetType() != 0) {
                lastEvent.setResetType(0);
                EventBL.UpdateEvent(lastEvent);
                EventBL.AddEventToTransfer(lastEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
            }

            // A cycle reset always ends short haul. The singleton's active driver is replaced so
            // the in-memory copy matches the stored one.
            if (driver != null && driver.getShortHaulEnabled() == 1) {
                driver.setShortHaulEnabled(0);
                driver.setShortHaulTimestamp(0);
                DriverBL.UpdateDriver(driver);
                MySingleton.getInstance().setActiveDriver(driver);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CycleReset: ", e.getMessage());
        }
    }

    /**
     * Takes the time of day of originTimestamp (seconds) and places it on the calendar day of
     * startTimestamp, then on the day of endTimestamp, in the device's default time zone. It
     * returns the first of the two that lies strictly inside (start, end), in seconds, and 0 if
     * neither does or on error. Example: origin at 06:00, start Mon 22:00, end Tue 08:00. Mon
     * 06:00 is before the start; Tue 06:00 is inside, so that is returned. Only the start and end
     * days are tried.
     */
    public static long GetStartDayInsideStatus (long originTimestamp, long startTimestamp, long endTimestamp) {
        long startDayInsideStatus = 0;
        try {
            // Timestamps are in seconds; Date expects milliseconds.
            Date timeOfOriginTimestamp = new Date(originTimestamp * 1000);
            Calendar timeOfOriginCalendar = Calendar.getInstance();
            timeOfOriginCalendar.setTime(timeOfOriginTimestamp);
            Date startDate = new Date(startTimestamp * 1000);
            Calendar startCalendar = Calendar.getInstance();
            startCalendar.setTime(startDate);
            // Only the time fields are overwritten, so the date of startTimestamp is kept.
            startCalendar.set(Calendar.HOUR_OF_DAY, timeOfOriginCalendar.get(Calendar.HOUR_OF_DAY));
            startCalendar.set(Calendar.MINUTE, timeOfOriginCalendar.get(Calendar.MINUTE));
            startCalendar.set(Calendar.SECOND, timeOfOriginCalendar.get(Calendar.SECOND));
            Date endDate = new Date(endTimestamp * 1000);
            Calendar endCalendar = Calendar.getInstance();
            endCalendar.setTime(endDate);
            endCalendar.set(Calendar.HOUR_OF_DAY, timeOfOriginCalendar.get(Calendar.HOUR_OF_DAY));
            endCalendar.set(Calendar.MINUTE, timeOfOriginCalendar.get(Calendar.MINUTE));
            endCalendar.set(Calendar.SECOND, timeOfOriginCalendar.get(Calendar.SECOND));
            // Comparisons are strict, so a day boundary equal to the start or the end does not
            // count as inside.
            if (startDate.before(startCalendar.getTime()) && endDate.after(startCalendar.getTime())) {
                startDayInsideStatus = startCalendar.getTimeInMillis() / 1000;
            } else if (startDate.before(endCalendar.getTime()) && endDate.after(endCalendar.getTime())) {
                startDayInsideStatus = endCalendar.getTimeInMillis() / 1000;
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".GetStartDayInsideStatus: ", e.getMessage());
        }
        return startDayInsideStatus;
    }

    /**
     * Starts a new shift when the current off run (offAcumUSA) reaches 10 hours. Shift hours,
     * split and break data are restarted at this event. Cycle hours, cycle start and long-haul
     * timestamp carry over. actualEvent gets reset type 1, which callers test to skip their daily
     * additions. Below 10 hours it does nothing.
     */
    private static void ShiftReset(Event actualEvent, Event lastEvent, Driver driver) {
        try {
            //ShiftReset
            if (actualEvent.getOffAcumUSA() >= 10) {
                // Only a type-1 marker is moved off the previous event. A type-2 cycle marker
                // stays.
                if (lastEvent.getResetType() == 1) {
                    lastEvent.setResetType(0);
                    EventBL.UpdateEvent(lastEvent);
                    EventBL.AddEventToTransfer(lastEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                }
                double onShiftAcum = 0;
                long shiftStartTimestamp = actualEvent.getTimestamp();
                // If the event carries both an off-duty and an on-duty part, the on-duty hours
                // open the new shift. Example: onDuty 1.5 moves the shift start back 5400 s and
                // begins onShiftAcum at 1.5.
                if (actualEvent.getOffDuty() > 0) {
                    if (actualEvent.getOnDuty() > 0) {
                        shiftStartTimestamp -= (actualEvent.getOnDuty() * 60 * 60);
                        onShiftAcum = actualEvent.getOnDuty();
                    }
                }
                // Must be read before UpdateDriverAcum overwrites the shift start. The short-haul
                // check below and the home base check use the old value.
                shiftBeforeActual = driverAcum.getShiftStartTimestamp();
                double onCycleAcum = driverAcum.getOnCycleAcum();
                long cycleStartTimestamp = driverAcum.getCycleStartTimestamp();
                long sbSplitTimestamp = shiftStartTimestamp;
                long offSplitTimestamp = shiftStartTimestamp;
                long lastBreakTimestamp = shiftStartTimestamp;
                long longHaulTimestamp = driverAcum.getLongHaulTimestamp();
                UpdateDriverAcum(onShiftAcum, onCycleAcum, shiftStartTimestamp, cycleStartTimestamp, sbSplitTimestamp, offSplitTimestamp, lastBreakTimestamp, longHaulTimestamp);
                actualEvent.setResetType(1);

                if (driver != null && driver.getShortHaulEnabled() == 1) {
                    // Short haul is turned off only when the driver used it in the shift that just
                    // ended.
                    if (EventBL.DriverUsedShortHaul(driver, shiftBeforeActual)) {
                        driver.setShortHaulEnabled(0);
                        driver.setShortHaulTimestamp(0);
                        DriverBL.UpdateDriver(driver);
                        MySingleton.getInstance().setActiveDriver(driver);
                    }
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".DailyClean: ", e.getMessage());
        }
    }

    /**
     * Writes the computed totals onto the event. offAcum is stored as both offAcum and offDuty.
     * resetType is always overwritten, so callers pass 2 after a cycle reset and call this before
     * ShiftReset when its type-1 marker must survive.
     */
    private static void UpdateAcum(Event actualEvent, double onAcum, double dAcum, int resetType, double offAcum, double onDuty){
        try {
            actualEvent.setOnAcum(onAcum);
            actualEvent.setdAcum(dAcum);
            actualEvent.setResetType(resetType);
            actualEvent.setOffAcum(offAcum);
            actualEvent.setOffDuty(offAcum);
            actualEvent.setOnDuty(onDuty);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateAcum: ", e.getMessage());
        }
    }

    /**
     * Overwrites the shift and cycle fields of driverAcum with the given values. It always zeroes
     * driving shift hours, the drive, on-duty, cycle and break violation flags, and the sleeper
     * and off split data. The home base flag is not touched. Nothing is persisted here.
     */
    private static void UpdateDriverAcum(double onShiftAcum, double onCycleAcum, long shiftStartTimestamp, long cycleStartTimestamp, long sbSplitTimestamp, long offSplitTimestamp, long lastBreakTimestamp, long longHaulTimestamp) {
        try {
            driverAcum.setDrvShiftAcum(0);
            driverAcum.setOnShiftAcum(onShiftAcum);
            driverAcum.setOnCycleAcum(onCycleAcum);
            driverAcum.setShiftStartTimestamp(shiftStartTimestamp);
            driverAcum.setCycleStartTimestamp(cycleStartTimestamp);
            driverAcum.setVioDrvShift(0);
            driverAcum.setVioOnShift(0);
            driverAcum.setVioOnCycle(0);
            driverAcum.setSb8H(0);
            driverAcum.setSbSplitDuration(0);
            driverAcum.setSbSplitTimestamp(sbSplitTimestamp);
            driverAcum.setOffSplit(0);
            driverAcum.setOffSplitTimestamp(offSplitTimestamp);
            driverAcum.setVioBreak(0);
            driverAcum.setLastBreakTimestamp(lastBreakTimestamp);
            driverAcum.setLongHaulTimestamp(longHaulTimestamp);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateDriverAcum: ", e.getMessage());
        }
    }

    /**
     * Computes and stores the totals for a newly recorded duty status event. Steps in order: zero
     * the event's computed fields; load or create the accumulator; measure the period since the
     * previous event and apply it by that event's status. Then run the home base, break and
     * violation checks, store the event and its transfer, store the new violations, and save the
     * accumulator. Returns the shared accumulator; after an error it may be partly updated or
     * null.
     */
    public static DriverAcum UpdateValuesForDutyStatusChange(Event actualEvent, Event lastEvent, Driver driver, List<Violation> violations, int transferMotive, EventInformation eventInformation) {
        try {
            // A null list is replaced locally so violations can still be collected and stored. The
            // caller's reference is not changed.
            if (violations == null)
                violations = new ArrayList<>();

            // Every computed field starts at zero, so fields a branch below does not set stay 0.
            resetAccums(actualEvent);

            // Always reloaded from storage, which drops whatever an earlier call or driver left in
            // the shared field.
            driverAcum = DriverAcumBL.GetDriverAcum(actualEvent.getHosDriverId());

            // The previous event is looked up only when the caller passes none.
            if (lastEvent == null)
                lastEvent = EventBL.GetLastActiveDutyStatusChangeWithDriver(actualEvent.getHosDriverId());

            // First record for this driver. Shift, split and break timestamps start at this event,
            // and the cycle start is computed from the driver. The record is stored immediately so
            // later updates have a row to change.
            if (driverAcum == null) {
                driverAcum = new DriverAcum(driver.getHosDriverId(), 0, 0, 0,
                        actualEvent.getTimestamp(), EventManagerUtil.GetStartingCycleTimestamp(driver, actualEvent.getTimestamp()), 0, 0, 0, 0, 0, actualEvent.getTimestamp(),
                        0, actualEvent.getTimestamp(), 0, actualEvent.getTimestamp(), 0, actualEvent.getTimestamp(), 0, 0, 0, 0, 0, 0, 0,
                        actualEvent.getTimestamp(), actualEvent.getTimestamp(), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0L);

                DriverAcumBL.AddDriverAcum(driverAcum);
            } else {
                // The accumulator exists but there is no previous duty event. Shift and cycle
                // restart here; the long-haul timestamp is kept.
                if (lastEvent == null) {
                    UpdateDriverAcum(0, 0,
                            actualEvent.getTimestamp(), EventManagerUtil.GetStartingCycleTimestamp(driver, actualEvent.getTimestamp()),
                            actualEvent.getTimestamp(), actualEvent.getTimestamp(), actualEvent.getTimestamp(), driverAcum.getLongHaulTimestamp());
                    DriverAcumBL.UpdateDriverAcum(driverAcum);
                }
            }

            // Without a previous event nothing is accumulated, and the event is stored with zeroed
            // totals.
            if (lastEvent != null) {
                String lastEventStatus = EventBL.GetNewDutyStatus(lastEvent);
                String actualStatus = EventBL.GetNewDutyStatus(actualEvent);
                // Length of the period spent in the previous status, in hours. Example: 5400 s
                // gives 1.5.
                double timeDiff = (double) (actualEvent.getTimestamp() - lastEvent.getTimestamp()) / 3600;
                actualEvent.setDurationTime(timeDiff);
                // When the previous event is automatic driving with clientData1 == 1, the period
                // is counted by the status before it. If that event is missing or is the same
                // kind, a synthetic OFF at the previous event's time is used. A genuine D found
                // this way reaches the D case, and its else branch then adds no hours.
                if (EventBL.isEventDrivingAutomatic(lastEvent) && lastEvent.getClientData1() == 1) {
                    Event eventBefore = EventBL.GetBefore(lastEvent.getHosDriverId(), lastEvent.getTimestamp());
                    if (eventBefore == null || (EventBL.isEventDrivingAutomatic(eventBefore) && eventBefore.getClientData1() == 1)) {
                        eventBefore = new Event();
                        eventBefore.setNewDriverStatus("OFF");
                        eventBefore.setEventType(1);
                        eventBefore.setEventCode(1);
                        eventBefore.setTimestamp(lastEvent.getTimestamp());
                    }
                    lastEventStatus = EventBL.GetNewDutyStatus(eventBefore);
                }

                // Only some completed paths check the home base limit
                boolean checkHomeBase = false;
                // Statuses not listed add nothing and skip the home base check. The break and
                // driving checks below still run. A null status makes the switch throw into the
                // catch below, so the event is not stored.
                switch (lastEventStatus) {
                    case "ON":
                    case "YM": {
                        // Total Time - Exemption minutes
                        double onDutyAmount = Math.max(0, actualEvent.getDurationTime() - EventBL.GetAmountExemption(lastEvent, actualEvent, driver));
                        UpdateAcum(actualEvent, lastEvent.getOnAcum() + onDutyAmount, lastEvent.getdAcum(), 0, 0, onDutyAmount);
                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + onDutyAmount);
                        // adjustCycle rebuilds cycle hours from stored events. The period ending
                        // now is not stored yet, so it is added on top afterwards.
                        driverAcum = adjustCycle(driver);
                        driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + onDutyAmount);
                        checkHomeBase = true;
                        break;
                    }
                    case "D": {
                        // Driving time goes into the event's on-duty and driving totals and into
                        // the shift's on-duty and driving hours.
                        if (!(EventBL.isEventDrivingAutomatic(lastEvent) && lastEvent.getClientData1() == 1)) {
                            // Total Time - Exemption minutes
                            double drivingAmount = Math.max(0, actualEvent.getDurationTime() - EventBL.GetAmountExemption(lastEvent, actualEvent, driver));
                            UpdateAcum(actualEvent, lastEvent.getOnAcum() + drivingAmount, lastEvent.getdAcum() + drivingAmount, 0, 0, drivingAmount);
                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + drivingAmount);
                            driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() + drivingAmount);

                            driverAcum = adjustCycle(driver);
                            driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + drivingAmount);
                            // Limits are checked with the new totals. If the new status is also D,
                            // the check at the end runs again, but the flags set here stop the
                            // same kind being added twice.
                            checkViolations(actualEvent, lastEvent, driver, violations);
                            checkHomeBase = true;
                        } else {
                            UpdateAcum(actualEvent, lastEvent.getOnAcum(), lastEvent.getdAcum(), 0, 0, 0);
                        }
                        break;
                    }
                    case "PS": {
                        // lastEvent's duration is the period before it. A duration of at least 8 h
                        // means a long sleeper period ended with the start of this passenger seat
                        // time.
                        Event eventBefore = EventBL.GetBefore(driver.getHosDriverId(), lastEvent.getTimestamp());
                        if (EventBL.GetNewDutyStatus(eventBefore).equals("SB") && lastEvent.getDurationTime() >= 8) {
                            // Up to 2 hours of passenger seat after a long sleeper berth count as off duty
                            double offDutyAmount = 2 - eventBefore.getRightOffDuty() > timeDiff ? timeDiff : 2 - eventBefore.getRightOffDuty();
                            double onDutyAmount = timeDiff - offDutyAmount;
                            // The off run continues only if the whole passenger seat period fits
                            // in the allowance; any on-duty part ends the run.
                            if (onDutyAmount == 0)
                                actualEvent.setOffAcumUSA(lastEvent.getOffAcumUSA() + offDutyAmount);
                            else
                                actualEvent.setOffAcumUSA(0);
                            // This event's on-duty total starts from the on-duty part alone, and
                            // its driving total from 0.
                            UpdateAcum(actualEvent, onDutyAmount, 0, 0, offDutyAmount, onDutyAmount);
                            driverAcum = adjustCycle(driver);
                            driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + onDutyAmount);
                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + onDutyAmount);
                        } else {
                            // Otherwise the whole passenger seat period counts as on duty, with no
                            // exemption taken off.
                            UpdateAcum(actualEvent, lastEvent.getOnAcum() + timeDiff, lastEvent.getdAcum(), 0, 0, timeDiff);
                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + timeDiff);
                            driverAcum = adjustCycle(driver);
                            driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + timeDiff);
                        }
                        // If the off run reaches the cycle reset threshold, the cycle restarts and
                        // the event is marked type 2. Otherwise ShiftReset decides on a shift
                        // reset.
                        if (actualEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) {
                            CycleReset(driver, actualEvent, lastEvent);
                            UpdateAcum(actualEvent, 0, 0, 2, timeDiff, 0);
                        } else {
                            ShiftReset(actualEvent, lastEvent, driver);
                        }
                        break;
                    }
                    case "ON-WT":
                    case "PU":
                    case "OFF": {
                        // Off, personal use and waiting periods all extend the previous off run.
                        actualEvent.setOffAcumUSA(lastEvent.getOffAcumUSA() + actualEvent.getDurationTime());

                        // The cycle reset threshold comes from the rule set and the accumulator.
                        if (actualEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) {
                            CycleReset(driver, actualEvent, lastEvent);
                            UpdateAcum(actualEvent, 0,0, 2, actualEvent.getDurationTime(), 0);
                        } else {
                            // Cycle hours are rebuilt before ShiftReset reads them into the
                            // accumulator.
                            driverAcum = adjustCycle(driver);
                            actualEvent.setOffAcum(actualEvent.getDurationTime());
                            actualEvent.setOffDuty(actualEvent.getDurationTime());
                            ShiftReset(actualEvent, lastEvent, driver);

                            // Type 1 means ShiftReset already restarted the shift, so no daily
                            // additions apply.
                            if (actualEvent.getResetType() != 1) {
                                double aggregateAcum = lastEvent.getOnAcum();
                                double dAccum = lastEvent.getdAcum();
                                double driverOnAcum = driverAcum.getOnShiftAcum();
                                // Except for personal use, the period is added for now to the
                                // shift and event totals. Split handling below removes it again,
                                // or show time replaces it.
                                if (!"PU".equals(lastEventStatus)) {
                                    driverAcum.setOnShiftAcum(driverOnAcum + timeDiff);
                                    aggregateAcum += timeDiff;
                                }
                                boolean addShowTime;
                                // An off run of 2 h or more may pair with an earlier sleeper
                                // period as a split. Its timestamp is recorded.
                                if (actualEvent.getOffAcumUSA() >= 2) {
                                    driverAcum.setOffSplit(1);
                                    driverAcum.setOffSplitTimestamp(actualEvent.getTimestamp());
                                    // Search window runs from the shift start, pulled back by the
                                    // off run before the shift's first event, to the start of the
                                    // current off run. Example: shift start 10:00 whose first
                                    // event has 3 h off gives 07:00; a 2.5 h run ending 18:00
                                    // gives 15:30.
                                    Event firstEventOfShift = EventBL.GetEvent(actualEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp());
                                    long shiftOffStartTimestamp = firstEventOfShift != null ?
                                            (driverAcum.getShiftStartTimestamp() - (long) (firstEventOfShift.getOffAcumUSA() * 60 * 60)) :
                                            driverAcum.getShiftStartTimestamp();
                                    long shiftOffEndTimestamp = actualEvent.getTimestamp() - (long) (actualEvent.getOffAcumUSA() * 60 * 60);
                                    List<Event> eventsBetweenShifts = EventBL.GetEventsByTimestamps(actualEvent.getHosDriverId(), shiftOffStartTimestamp, shiftOffEndTimestamp);
                                    // Null means no sleeper event in the window pairs with this
                                    // off run.
                                    Event shiftOffEvent = SplitManagerBL.checkSBEventForSplit(actualEvent.getOffAcumUSA(), eventsBetweenShifts);

                                    if (shiftOffEvent != null) {
                                        // if not reset / if reset do nothing
                                        if (lastEvent.getOffAcumUSA() < 2) { // If prior to breaking point
                                            // For a pairing event inside the shift, its on-duty
                                            // total plus the off time already added is removed,
                                            // along with its driving total. For one before the
                                            // shift, only the off time is removed.
                                            if (shiftOffEvent.getTimestamp() > driverAcum.getShiftStartTimestamp()) { // if on shift break
                                                double onAcumToRemove = shiftOffEvent.getOnAcum() + lastEvent.getOffAcumUSA();
                                                aggregateAcum -= onAcumToRemove;
                                                dAccum -= shiftOffEvent.getdAcum();
                                                driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - onAcumToRemove);
                                                driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - shiftOffEvent.getdAcum());
                                            } else { // if off shift break
                                                aggregateAcum -= lastEvent.getOffAcumUSA();
                                                driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - lastEvent.getOffAcumUSA());
                                            }
                                            // The shift restarts at the pairing event and sleeper
                                            // split data is cleared. Violations are then
                                            // reconsidered from the end of the current off run.
                                            // resetViolations reads the new shift start, so this
                                            // order matters.
                                            driverAcum.setShiftStartTimestamp(shiftOffEvent.getTimestamp());
                                            driverAcum.setSb8H(0);
                                            driverAcum.setSbSplitTimestamp(0);
                                            driverAcum.setSbSplitDuration(0);
                                            resetViolations(actualEvent, violations, driver, shiftOffEndTimestamp);
                                            addShowTime = false;
                                        } else { // If after breaking point
                                            addShowTime = true;
                                        }
                                        // Takes back the provisional period added above.
                                        if (!"PU".equals(lastEventStatus)) {
                                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - timeDiff);
                                            aggregateAcum -= timeDiff;
                                        }
                                    } else {
                                        addShowTime = true;
                                    }
                                } else {
                                    addShowTime = true;
                                }
                                if (addShowTime) {
                                    // Show time is the period less exemptions, floored at 0. It is
                                    // rebuilt from the totals captured before the provisional
                                    // addition, so it replaces rather than adds. Example: previous
                                    // total 5, period 1 h, exemption 0.25 gives 5.75. Personal use
                                    // adds nothing.
                                    double showTime = Math.max(0, actualEvent.getDurationTime() - EventBL.GetAmountExemption(lastEvent, actualEvent, driver));
                                    if (!"PU".equals(lastEventStatus)) {
                                        aggregateAcum = lastEvent.getOnAcum() + showTime;
                                        driverAcum.setOnShiftAcum(driverOnAcum + showTime);
                                    }
                                }
                                // The driving total carries over, less any driving removed by a
                                // split; offAcum is the period length.
                                UpdateAcum(actualEvent, aggregateAcum, dAccum, 0, actualEvent.getDurationTime(), 0);
                                checkHomeBase = true;
                            }
                        }
                        break;
                    }
                    case "SB": {
                        // At least 8 h of sleeper directly after passenger seat turns up to 2 h of
                        // that passenger seat into off time. The passenger seat event is
                        // rewritten, saved and queued again. Example: 3 h of passenger seat leaves
                        // 1 h on duty with 2 h credited as rightOffDuty.
                        if (actualEvent.getDurationTime() >= 8) {
                            Event eventBefore = EventBL.GetBefore(driver.getHosDriverId(), lastEvent.getTimestamp());
                            if (EventBL.GetNewDutyStatus(eventBefore).equals("PS") && lastEvent.getOnDuty() > 0) {
                                double psDuration = lastEvent.getOnDuty() > 2 ? 2 : lastEvent.getOnDuty();
                                lastEvent.setOnDuty(lastEvent.getOnDuty() - psDuration);
                                lastEvent.setOnAcum(0);
                                lastEvent.setRightOffDuty(psDuration);
                                // If no on-duty part is left, the off run spans the event before
                                // plus the whole passenger seat period. Otherwise it restarts with
                                // the credited hours.
                                if (lastEvent.getOnDuty() == 0)
                                    lastEvent.setOffAcumUSA(eventBefore.getOffAcumUSA() + lastEvent.getDurationTime());
                                else
                                    lastEvent.setOffAcumUSA(psDuration);

                                EventBL.UpdateEvent(lastEvent);

                                EventBL.AddEventToTransfer(lastEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                                // The credit is taken from cycle hours only when that cannot push
                                // them below zero.
                                if (psDuration <= driverAcum.getOnCycleAcum())
                                    driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() - psDuration);
                            }
                        }
                        // Uses lastEvent's off run as possibly rewritten above.
                        actualEvent.setOffAcumUSA(lastEvent.getOffAcumUSA() + actualEvent.getDurationTime());
                        actualEvent.setOffAcum(actualEvent.getDurationTime());
                        actualEvent.setOffDuty(actualEvent.getDurationTime());
                        if (actualEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) {
                            CycleReset(driver, actualEvent, lastEvent);
                            UpdateAcum(actualEvent, 0,0, 2, actualEvent.getDurationTime(), 0);
                        } else {
                            driverAcum = adjustCycle(driver);
                            ShiftReset(actualEvent, lastEvent, driver);

                            // Checking, Daily additions
                            if (actualEvent.getResetType() != 1) {
                                double aggregateAcum = lastEvent.getOnAcum();
                                double dAccum = lastEvent.getdAcum();
                                double driverOnAcum = driverAcum.getOnShiftAcum();
                                List<Event> eventsBetweenShifts = null;
                                Event shiftOffEvent = null;
                                // A sleeper period of 7 h or more looks for an off period between
                                // the shift start and the previous event to pair with. If one is
                                // found and moves the shift start, its on-duty and driving totals
                                // leave the shift and event totals, and violations are
                                // reconsidered. The sleeper split data is recorded whether or not
                                // a pair is found.
                                if (actualEvent.getDurationTime() >= 7) {
                                    eventsBetweenShifts = EventBL.GetEventsByTimestamps(actualEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp(), lastEvent.getTimestamp());
                                    shiftOffEvent = SplitManagerBL.checkOffTimeEventForSplit(driverAcum.getShiftStartTimestamp(), actualEvent.getDurationTime(), eventsBetweenShifts);
                                    if (shiftOffEvent != null) {
                                        if (shiftOffEvent.getTimestamp() != driverAcum.getShiftStartTimestamp()) {
                                            driverAcum.setShiftStartTimestamp(shiftOffEvent.getTimestamp());
                                            driverAcum.setOnShiftAcum(driverOnAcum - shiftOffEvent.getOnAcum());
                                            driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - shiftOffEvent.getdAcum());
                                            aggregateAcum -= shiftOffEvent.getOnAcum();
                                            dAccum -= shiftOffEvent.getdAcum();
                                            resetViolations(actualEvent, violations, driver, lastEvent.getTimestamp());
                                        }
                                    }
                                    driverAcum.setSb8H(1);
                                    driverAcum.setSbSplitDuration(actualEvent.getDurationTime());
                                    driverAcum.setSbSplitTimestamp(actualEvent.getTimestamp());
                                } else {
                                    // Shorter sleeper periods follow the same 2-hour pairing
                                    // search as off duty. Here the shift hours are reduced from
                                    // the value captured before this period.
                                    if (actualEvent.getOffAcumUSA() >= 2) {
                                        driverAcum.setOffSplit(1);
                                        driverAcum.setOffSplitTimestamp(actualEvent.getTimestamp());
                                        Event firstEventOfShift = EventBL.GetEvent(actualEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp());
                                        long shiftOffStartTimestamp = firstEventOfShift != null ?
                                                (driverAcum.getShiftStartTimestamp() - (long) (firstEventOfShift.getOffAcumUSA() * 60 * 60)) :
                                                driverAcum.getShiftStartTimestamp();
                                        long shiftOffEndTimestamp = actualEvent.getTimestamp() - (long) (actualEvent.getOffAcumUSA() * 60 * 60);
                                        eventsBetweenShifts = EventBL.GetEventsByTimestamps(actualEvent.getHosDriverId(), shiftOffStartTimestamp, shiftOffEndTimestamp);
                                        shiftOffEvent = SplitManagerBL.checkSBEventForSplit(actualEvent.getOffAcumUSA(), eventsBetweenShifts);

                                        // if not reset / if reset do nothing
                                        if (shiftOffEvent != null && lastEvent.getOffAcumUSA() < 2) { // If prior to breaking point
                                            if (shiftOffEvent.getTimestamp() > driverAcum.getShiftStartTimestamp()) { // if on shift break
                                                double onAcumToRemove = shiftOffEvent.getOnAcum() + lastEvent.getOffAcumUSA();
                                                aggregateAcum -= onAcumToRemove;
                                                dAccum -= shiftOffEvent.getdAcum();
                                                driverAcum.setOnShiftAcum(driverOnAcum - onAcumToRemove);
                                                driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - shiftOffEvent.getdAcum());
                                            } else { // if off shift break
                                                aggregateAcum -= lastEvent.getOffAcumUSA();
                                                driverAcum.setOnShiftAcum(driverOnAcum - lastEvent.getOffAcumUSA());
                                            }
                                            driverAcum.setShiftStartTimestamp(shiftOffEvent.getTimestamp());
                                            driverAcum.setSb8H(0);
                                            driverAcum.setSbSplitTimestamp(0);
                                            driverAcum.setSbSplitDuration(0);
                                            resetViolations(actualEvent, violations, driver, shiftOffEndTimestamp);
                                        }
                                    }
                                }
                                // Only a sleeper period under 7 h with no pairing event counts as
                                // show time. Longer sleeper periods add nothing to the shift.
                                if (shiftOffEvent == null && actualEvent.getDurationTime() < 7) {
                                    double showTime = Math.max(0, actualEvent.getDurationTime() - EventBL.GetAmountExemption(lastEvent, actualEvent, driver));
                                    aggregateAcum += showTime;
                                    driverAcum.setOnShiftAcum(driverOnAcum + showTime);
                                }
                                UpdateAcum(actualEvent, aggregateAcum, dAccum, 0, actualEvent.getDurationTime(), 0);
                                checkHomeBase = true;
                            }
                        }
                        break;
                    }
                }
                // Set only by branches that completed their additions without a shift or cycle
                // reset.
                if (checkHomeBase)
                    checkInHomeBaseViolation(driver, actualEvent, violations);

                // Runs for every status, so the 30-minute break point can move after any period.
                setLast30BreakTimestamp(actualEvent, lastEvent);

                // Starting to drive is checked against the limits even when the previous period
                // was not driving.
                if (actualStatus.equals("D"))
                    checkViolations(actualEvent, lastEvent, driver, violations);
            }

            // INSERT EVENT AND TRANSFER
            int hosHeaderId = EventBL.AddEvent(actualEvent);
            actualEvent.setHosHeaderId(hosHeaderId);
            EventBL.AddEventToTransfer(actualEvent, transferMotive, eventInformation);

            // Duplicates are dropped first. Each remaining violation gets its local id from
            // storage before it is queued.
            violations = ViolationBL.RemoveRepeatedViolations(violations);
            int violationId;
            for (Violation vioItem : violations) {
                violationId = ViolationBL.AddViolation(vioItem);
                vioItem.setLocalViolationId(violationId);
                ViolationBL.AddViolationToTransfer(vioItem);
            }

            // Saved last. An exception earlier skips this and the steps before it, while events
            // and transfers already written stay.
            DriverAcumBL.UpdateDriverAcum(driverAcum);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateValuesForDutyStatusChange: ", e.getMessage());
        }

        return driverAcum;
    }

    /**
     * Works on the shared accumulator. The cycle start moves forward to GetDaysCycleTimestamp when
     * that is later. Cycle hours are then always rebuilt from stored events and saved. Errors are
     * swallowed, and the field is returned as it stands.
     */
    private static DriverAcum adjustCycle(Driver driver) {
        try {
            if (driverAcum != null && driver != null) {
                long daysCycleTimestamp = EventManagerUtil.GetDaysCycleTimestamp(driverAcum, driver.getRuleSet());
                long newCycleTimestamp = driverAcum.getCycleStartTimestamp();
                if (daysCycleTimestamp > driverAcum.getCycleStartTimestamp()) {
                    driverAcum.setCycleStartTimestamp(daysCycleTimestamp);
                    newCycleTimestamp = daysCycleTimestamp;
                }
                double updatedOnCycleAcum = getOnDutyCycle(driver.getHosDriverId(), newCycleTimestamp, 0);
                driverAcum.setOnCycleAcum(updatedOnCycleAcum);
                DriverAcumBL.UpdateDriverAcum(driverAcum);
            }
        } catch (Exception ignored) {
        }
        return driverAcum;
    }

    /**
     * Works on the accumulator passed in, not the shared one, and acts only when the cycle start
     * moves forward. Cycle hours are rebuilt from the new start, and a long-haul timestamp before
     * it is zeroed. Errors are swallowed.
     */
    public static void checkAdjustCycle(DriverAcum driverAcum, Driver driver) {
        if (driverAcum != null && driver != null) {
            try {
                long daysCycleTimestamp = EventManagerUtil.GetDaysCycleTimestamp(driverAcum, driver.getRuleSet());
                if (daysCycleTimestamp > driverAcum.getCycleStartTimestamp()) {
                    driverAcum.setOnCycleAcum(getOnDutyCycle(driver.getHosDriverId(), daysCycleTimestamp, 0));
                    driverAcum.setCycleStartTimestamp(daysCycleTimestamp);
                    if (driverAcum.getLongHaulTimestamp() < daysCycleTimestamp)
                        driverAcum.setLongHaulTimestamp(0);
                    DriverAcumBL.UpdateDriverAcum(driverAcum);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Sums on-duty hours from shiftBeforeActual over stored events since the shift start plus the
     * unsaved current event. When the total exceeds the rule-set limit, the flag is still clear
     * and the driver is not at home base, it adds one violation and sets the flag. A violation
     * code of 0 or less adds nothing.
     */
    private static void checkInHomeBaseViolation(Driver driver, Event timeSheetEvent, List<Violation> violations) {
        Event actualEvent = new Event();
        actualEvent.setNewDriverStatus("OFF");

        boolean adverseConditionApplied = EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), timeSheetEvent.getAdverseConditions());
        int dutyONHours = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, adverseConditionApplied, driver.getShortHaulEnabled() == 1);
        List<Event> events = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), driverAcum.getShiftStartTimestamp(), 0);
        // The current event is not stored yet, so it is appended to be counted.
        events.add(timeSheetEvent);
        double tOnDuty = 0;
        long beforeTimestamp = 0;
        for (Event item : events) {
            if (item.getTimestamp() >= shiftBeforeActual) {
                if (item.getOnDuty() > 0) {
                    // Only the first event at or after shiftBeforeActual counts elapsed time from
                    // that point; later ones use their own on-duty hours. Example: with a limit of
                    // 14, sums of 13 then 1.5 reach 14.5 and trigger.
                    tOnDuty += (beforeTimestamp == 0) ? ((double) (item.getTimestamp() - shiftBeforeActual) / 3600) : item.getOnDuty();
                    if (tOnDuty > dutyONHours && driverAcum.getVioHomeBase() == 0 &&
                            !EventBL.isDriverInHomeBase(driver, timeSheetEvent)) {
                        int vioCode = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());
                        if (vioCode > 0) {
                            Violation violation = new Violation(timeSheetEvent.getHosDriverId(), timeSheetEvent.getTimestamp(), timeSheetEvent.getTimestamp(),
                                    vioCode, dutyONHours + "-Hours ON without return to home base");
                            driverAcum.setVioHomeBase(1);
                            violations.add(violation);
                        }
                    }
                }
                // Advances for every event in range, even one with no on-duty time.
                beforeTimestamp = item.getTimestamp();
            }
        }
    }

    /**
     * Compares the accumulator's shift driving, shift on-duty and cycle hours with the rule-set
     * limits. Each kind is added at most once until UpdateDriverAcum clears its flag. A limit
     * crossed while driving is dated at the crossing; a limit already exceeded when driving starts
     * is dated at the current event.
     */
    private static void checkViolations(Event actualEvent, Event lastEvent, Driver driver, List<Violation> violations) {
        try {
            String lastEventStatus = EventBL.GetNewDutyStatus(lastEvent);
            String actualEventStatus = EventBL.GetNewDutyStatus(actualEvent);
            actualEvent.getTimestamp();
            driverAcum.getLastBreakTimestamp();

            // Driving shift
            int vioDrvShiftAmount = EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(), 0, false);
            int dShiftVioCode = EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet());
            if (dShiftVioCode > 0 && vioDrvShiftAmount > 0 && driverAcum.getVioDrvShift() == 0) {
                if (driverAcum.getDrvShiftAcum() >= vioDrvShiftAmount) {
                    Violation violation = null;
                    if (lastEventStatus.equals("D")) {
                        // Crossing time is this event minus the excess. Example: 11.5 h against a
                        // limit of 11 puts it 1800 s earlier.
                        long timestamp = (long) (actualEvent.getTimestamp() - (driverAcum.getDrvShiftAcum() - vioDrvShiftAmount) * 3600);
                        violation = new Violation(actualEvent.getHosDriverId(), lastEvent.getTimestamp(), timestamp,
                                dShiftVioCode, vioDrvShiftAmount + "-Hours Shift Driving Limit");
                    }
                    if (violation != null) {
                        driverAcum.setVioDrvShift(1);
                        violations.add(violation);
                    }
                }
            }

            // OnDuty shift
            int vioONShiftAmount = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, false, driver.getShortHaulEnabled() == 1);
            int odShiftVioCode = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());
            if (odShiftVioCode > 0 && driverAcum.getVioOnShift() == 0) {
                if (driverAcum.getOnShiftAcum() >= vioONShiftAmount) {
                    Violation violation = null;
                    // The crossing must fall inside the driving period just ended. Otherwise no
                    // violation is added for it.
                    if (lastEventStatus.equals("D")) {
                        long timestamp = (long) (actualEvent.getTimestamp() - (driverAcum.getOnShiftAcum() - vioONShiftAmount) * 3600);
                        if (timestamp > lastEvent.getTimestamp() && timestamp <= actualEvent.getTimestamp()) {
                            violation = new Violation(actualEvent.getHosDriverId(), lastEvent.getTimestamp(), timestamp,
                                    odShiftVioCode, vioONShiftAmount + "-Hours Shift OnDuty Limit");
                        }
                    } else if (actualEventStatus.equals("D")) {
                        violation = new Violation(actualEvent.getHosDriverId(), actualEvent.getTimestamp(), actualEvent.getTimestamp(),
                                odShiftVioCode, vioONShiftAmount + "-Hours Shift OnDuty Limit");
                    }
                    if (violation != null) {
                        driverAcum.setVioOnShift(1);
                        violations.add(violation);
                    }
                }
            }

            // OnDuty in Cycle
            int vioONCycleAmount = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), 0);
            int odCycleVioCode = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());
            if (odCycleVioCode > 0 && vioONCycleAmount > 0 && driverAcum.getVioOnCycle() == 0) {
                // Same rule as the shift on-duty check, but against hours counted since the cycle
                // start.
                if (driverAcum.getOnCycleAcum() >= vioONCycleAmount) {
                    Violation violation = null;
                    if (lastEventStatus.equals("D")) {
                        long timestamp = (long) (actualEvent.getTimestamp() - (driverAcum.getOnCycleAcum() - vioONCycleAmount) * 3600);
                        if (timestamp > lastEvent.getTimestamp() && timestamp <= actualEvent.getTimestamp()) {
                            violation = new Violation(actualEvent.getHosDriverId(), lastEvent.getTimestamp(), timestamp,
                                    odCycleVioCode, vioONCycleAmount + " Hours On-Duty Limit");
                        }
                    } else if (actualEventStatus.equals("D")) {
                        violation = new Violation(actualEvent.getHosDriverId(), actualEvent.getTimestamp(), actualEvent.getTimestamp(),
                                odCycleVioCode, vioONCycleAmount + " Hours On-Duty Limit");
                    }
                    if (violation != null) {
                        driverAcum.setVioOnCycle(1);
                        violations.add(violation);
                    }
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CheckViolationsForOldStatusDriving: ", e.getMessage());
        }
    }

    /**
     * Sums the hours spent in ON, D or YM, and the on-duty part of PS, from startCycleTimestamp.
     * A non-zero startDutyDateTimestamp must be later than the start. Returns 0 for a
     * non-positive start or on error. Each period is counted at its end event, so time after the last stored event is
     * not included.
     */
    public static double getOnDutyCycle(int driverId, long startCycleTimestamp, long startDutyDateTimestamp) {
        double onDutyCycle = 0;
        if (startCycleTimestamp > 0) {
            if (startDutyDateTimestamp == 0 || startCycleTimestamp < startDutyDateTimestamp) {
                try {
                    List<Event> data = EventBL.GetEventsByTimestamps(driverId, startCycleTimestamp, startDutyDateTimestamp);
                    Event previous = null;
                    for (Event timeSheetEvent : data) {
                        if (timeSheetEvent.getTimestamp() > startCycleTimestamp) {
                            // The first event in range gets its predecessor from storage; after
                            // that the loop's previous event is used. Events exactly at the start
                            // are skipped but still become the predecessor.
                            previous = previous == null ? EventBL.GetBefore(driverId, timeSheetEvent.getTimestamp()) : previous;
                            // With no earlier event the period is treated as OFF and adds nothing.
                            if (previous == null) {
                                previous = new Event();
                                previous.setNewDriverStatus("OFF");
                            }

                            String status = EventBL.GetNewDutyStatus(previous);
                            boolean completeRegister = "ON".equals(status) || "D".equals(status) || "YM".equals(status);

                            double timeDiff;
                            if (completeRegister) {
                                // if selected events has 1st event in range
                                if (!EventBL.isAutomaticDrivingEventMarkedAsError(previous)) {
                                    if (previous.getTimestamp() >= startCycleTimestamp) {
                                        timeDiff = (timeSheetEvent.getTimestamp() - previous.getTimestamp());
                                        onDutyCycle += (timeDiff / 3600);
                                    } else if (previous.getTimestamp() < startCycleTimestamp) {
                                        timeDiff = (timeSheetEvent.getTimestamp() - startCycleTimestamp);
                                        onDutyCycle += (timeDiff / 3600);
                                    }
                                }
                            } else if ("PS".equals(status)) {
                                // PS counts only its on-duty part, kept on the event that closes it.
                                timeDiff = timeSheetEvent.getTimestamp() - Math.max(previous.getTimestamp(), startCycleTimestamp);
                                onDutyCycle += Math.min(timeSheetEvent.getOnDuty(), timeDiff / 3600);
                            }
                        }
                        previous = timeSheetEvent;
                    }
                } catch (Exception ignored) {
                }
            }
        }
        return onDutyCycle;
    }

    /**
     * Clears every computed total, the reset marker and rightOffDuty on the event. durationTime is
     * left alone and is set later only when a previous event exists.
     */
    private static void resetAccums(Event actualEvent) {
        actualEvent.setResetType(0);
        actualEvent.setOnAcum(0);
        actualEvent.setdAcum(0);
        actualEvent.setOnDuty(0);
        actualEvent.setOffAcum(0);
        actualEvent.setOnDuty24H(0);
        actualEvent.setOffDuty(0);
        actualEvent.setOffDuty24H(0);
        actualEvent.setDriving(0);
        actualEvent.setDriving24H(0);
        actualEvent.setOffAcumUSA(0);
        actualEvent.setRightOffDuty(0);
    }

    /**
     * After a shift re-base, drops shift break, shift driving and shift on-duty violations dated
     * from the new shift start on. Pending ones are removed from the list. Stored ones get a
     * delete transfer and are removed locally. It reads driverAcum's shift start, so callers move
     * it first. Cycle violations are kept. Errors are swallowed.
     */
    private static void resetViolations(Event actualEvent, List<Violation> violations, Driver driver, long shiftOffEndTimestamp) {
        try {
            List<Integer> violationCodes = new ArrayList<Integer>(){{
                add(EventManagerUtil.getShiftBreakViolationCode(driver.getRuleSet()));
                add(EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet()));
                add(EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet()));
            }};

            List<Violation> toDelete = new ArrayList<>();
            if (violations != null && violations.size() != 0) {
                Violation vioItem;
                for (int i = 0; i < violations.size(); i++) {
                    vioItem = violations.get(i);
                    // The new shift start is the cut-off, so violations from the part of the shift
                    // now dropped are kept.
                    if (violationCodes.contains(vioItem.getViolationCode()) && vioItem.getViolationTimestamp() >= driverAcum.getShiftStartTimestamp())
                        toDelete.add(violations.get(i));
                }
                violations.removeAll(toDelete);
            }

            List<Violation> existingViolations = ViolationBL.GetViolationsByTimestamp(driver.getHosDriverId(), driverAcum.getShiftStartTimestamp());
            if (existingViolations != null && existingViolations.size() > 0) {
                Violation vioItem;
                for (int i = 0; i < existingViolations.size(); i++) {
                    vioItem = existingViolations.get(i);
                    if (violationCodes.contains(vioItem.getViolationCode())) {
                        Gson gson = new Gson();
                        String data;
                        // Without a hosViolationId the whole violation goes in the delete
                        // transfer; otherwise only that id is sent.
                        if (vioItem.getHosViolationId() == 0) {
                            data = gson.toJson(vioItem);
                        } else {
                            ViolationResponse vioResponse = new ViolationResponse();
                            vioResponse.setHosViolationId(vioItem.getHosViolationId());
                            data = gson.toJson(vioResponse);
                        }
                        Transfer mTransfer = new Transfer();
                        mTransfer.setData(data);
                        mTransfer.setHosDriverId(driver.getHosDriverId());
                        mTransfer.setMotive(Core.TransferMotive.DELETE_VIOLATIONS_BY_CODE.ordinal());
                        TransferBL.AddTransferToTransfer(mTransfer);
                        ViolationBL.DeleteViolationsByLocalId(vioItem.getLocalViolationId());
                    }
                }
            }

            // Events are recalculated only when pending violations were removed and the shift
            // still has more than 8 h driving or is over the on-duty limit.
            if (toDelete.size() > 0) {
                int dutyONShiftHoursAmount = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0,
                        EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), actualEvent.getAdverseConditions()),
                        driver.getShortHaulEnabled() == 1);
                if (driverAcum.getDrvShiftAcum() > 8 || dutyONShiftHoursAmount < driverAcum.getOnShiftAcum())
                    EventManagerUtil.UpdateEventsForDutyStatusChange(driver, driverAcum, violations, shiftOffEndTimestamp);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Moves the last-break timestamp to this event when the period just ended completes a break of
     * at least half an hour; vioBreak is then cleared. Nothing changes when the timestamp is
     * already here or the period was driving. If the previous event was the break point, the point
     * simply moves forward and vioBreak is left as is.
     */
    private static void setLast30BreakTimestamp(Event actualEvent, Event lastEvent) {
        if (actualEvent.getTimestamp() == driverAcum.getLastBreakTimestamp()) {
            return;
        }
        if (lastEvent.getEventType() == EventType.DUTY_STATUS.ordinal() && lastEvent.getEventCode() == EventCode.DRIVING.ordinal()) {
            return;
        }
        if (lastEvent.getTimestamp() == driverAcum.getLastBreakTimestamp()) {
            driverAcum.setLastBreakTimestamp(actualEvent.getTimestamp());
        } else {
            // Any non-driving period of 0.5 h or more counts, as does an off run reaching 0.5 h.
            // Example: 20 min OFF after 15 min sleeper gives a 35 min run, which counts.
            if (actualEvent.getDurationTime() >= 0.5 || actualEvent.getOffAcumUSA() >= 0.5) {
                driverAcum.setLastBreakTimestamp(actualEvent.getTimestamp());
                driverAcum.setVioBreak(0);
            } else {
                // Otherwise time is measured from the event after the latest driving in this
                // shift. Example: a 10 min ON followed by a 25 min OFF gives 35 min, which counts.
                Header initiationPointEvent = EventBL.getNextToFirstPreviousDriving(actualEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp(), actualEvent.getTimestamp());
                if (initiationPointEvent != null) {
                    double offAccum = (double) (actualEvent.getTimestamp() - initiationPointEvent.getTimestamp()) / 3600;
                    if (offAccum >= 0.5) {
                        driverAcum.setLastBreakTimestamp(actualEvent.getTimestamp());
                        driverAcum.setVioBreak(0);
                    }
                }
            }
        }
    }
}
