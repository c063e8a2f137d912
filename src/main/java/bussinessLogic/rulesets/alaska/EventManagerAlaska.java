/*
 * Maintains a driver's running hours-of-service totals under the Alaska rule set and turns them
 * into violations as duty-status events are recorded. UpdateValuesForDutyStatusChange is the entry
 * point. It loads the driver's accumulator into a static field, credits the time since the
 * previous duty status to shift, driving and cycle totals, applies shift and cycle resets and
 * split-period adjustments, and then persists the event, its violations and the accumulator,
 * queuing each for transfer. The private helpers all read and write that shared accumulator, so
 * they only work inside a call that has loaded it. getOnDutyCycle, checkAdjustCycle and
 * GetStartDayInsideStatus are public helpers that recompute cycle totals or locate day boundaries
 * from stored events.
 */
package bussinessLogic.rulesets.alaska;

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
import java.util.Iterator;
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

public class EventManagerAlaska {
    /**
     * Prefix for every error message this class sends to Crashlytics.
     */
    private static final String TAG = EventManagerAlaska.class.getSimpleName();
    /**
     * Accumulator for the driver being processed. UpdateValuesForDutyStatusChange loads or creates
     * it and saves it at the end, and every private helper reads and mutates it in between. It is
     * null until the first call, which is why the helpers guard against null before using it.
     */
    private static DriverAcum driverAcum;

    /**
     * Decides whether the personal-use option may be offered. It needs the driver's personal-use
     * flag set, then requires that shift limits are clean or enough off-duty time has passed to
     * reset them, and likewise for the cycle. A null accumulator means no totals to check, so it
     * returns true. Any exception is swallowed and the value built so far, normally false, is
     * returned.
     */
    public static boolean ActivatePersonalUse(Driver myDriver, DriverAcum calculateAcum, Event lastEvent) {
        boolean enableActivatePersonalConveyanceDialog = false;
        try {
            if (myDriver != null && myDriver.getPersonalUse() != 0) {
                if (calculateAcum == null) return true;
                // Off-duty hours already banked before the last event; the open interval of the
                // current status is added next.
                double offDuty = EventManagerUtil.getOffDutyDuration(myDriver.getRuleSet(), lastEvent);
                String newDutyStatus = EventBL.GetNewDutyStatus(lastEvent);
                // When the driver is currently off or in sleeper berth, the time since that status
                // began also counts. For example, a last event 5400 seconds ago adds 1.5 hours.
                if (newDutyStatus.equals("OFF") || newDutyStatus.equals("SB")) {
                    offDuty = offDuty + ((System.currentTimeMillis() / 1000 - lastEvent.getTimestamp()) / 3600.0);
                }
                //To Enable Activate Personal Use option - (no shift violation OR off duty >= Shift Reset Hours) AND (no cycle violation OR off duty >= Cycle Reset Hours)
                boolean shiftDuration = calculateAcum.getVioOnShift() == 0 && calculateAcum.getVioDrvShift() == 0 || offDuty >= EventManagerUtil.getShiftResetHours(myDriver.getRuleSet());
                // The shift condition groups as (no on-duty shift violation and no driving shift
                // violation) or enough off-duty hours, because && binds tighter than ||.
                if (shiftDuration) {
                    boolean cycleDuration = calculateAcum.getVioOnCycle() == 0 || offDuty >= EventManagerUtil.getCycleResetHours(myDriver.getRuleSet(), calculateAcum);
                    if (cycleDuration) {
                        enableActivatePersonalConveyanceDialog = true;
                    }
                }
            }
        } catch (Exception ex) { }
        return enableActivatePersonalConveyanceDialog;
    }

    /**
     * Runs when the new status is driving. If the on-duty shift or cycle total has already reached
     * its limit and that limit is not yet flagged on the accumulator, it records a violation
     * stamped at the new event's time for both start and marker. It sets the flag on the shared
     * accumulator so later checks in the same call do not add a second violation. The accumulator
     * is not saved here; the caller saves it at the end.
     */
    private static void CheckViolationsForNewStatusDriving(Event newEvent, Event lastEvent, Driver driver, List<Violation> listVio) {
        try {
            // Any missing input, including an accumulator that was never loaded, skips all checks.
            if (newEvent == null || lastEvent == null || driverAcum == null || driver == null || listVio == null)
                return;

            int usHours, vio = 0;

            // The on-duty shift limit here uses the driver's own adverse-conditions flag and
            // short-haul setting, not the flag stored on the event.
            usHours = EventManagerUtil.getOnDutyShiftHoursAmount(
                    driver.getRuleSet(),
                    0,
                    driver.getAdverseConditions() >= 1,
                    driver.getShortHaulEnabled() == 1
            );
            vio = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());
            // A limit or violation code of zero disables the check for this rule set.
            if (vio > 0 && usHours > 0) {
                // Reaching the limit exactly already counts here, unlike the driving-interval
                // check, which needs the total to exceed it.
                if (driverAcum.getOnShiftAcum() >= usHours && driverAcum.getVioOnShift() == 0) {
                    Violation nVio = new Violation(
                            newEvent.getHosDriverId(),
                            newEvent.getTimestamp(),
                            newEvent.getTimestamp(),
                            vio,
                            String.valueOf(usHours) + "-Hours Shift OnDuty Limit");
                    driverAcum.setVioOnShift(1);
                    listVio.add(nVio);
                }
            }

            // The cycle limit is looked up with a base of zero, the same way as in the
            // driving-interval check.
            usHours = 0;
            usHours = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), usHours);
            vio = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());
            if (vio > 0 && usHours > 0) {
                if (driverAcum.getVioOnCycle() == 0 && driverAcum.getOnCycleAcum() >= usHours) {
                    Violation nVio = new Violation(
                            newEvent.getHosDriverId(),
                            newEvent.getTimestamp(),
                            newEvent.getTimestamp(),
                            vio,
                            String.valueOf(usHours) + "-Hours Cycle Limit");
                    driverAcum.setVioOnCycle(1);
                    listVio.add(nVio);
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CheckViolationsForNewStatusDriving: ", ex.getMessage());
        }
    }

    /**
     * Checks a driving interval that has just ended (reference to event) against the
     * driving-shift, on-duty-shift and cycle limits. For each limit it works out the instant the
     * total crossed it and records a violation only if that instant is not in the future. If
     * anything was recorded, the accumulator is saved at once.
     */
    private static void CheckViolationsForOldStatusDriving(Event event, Event reference, Driver driver, List<Violation> listVio) {
        try {
            boolean hasChanges = false;
            long now, vioMarker;
            int vio, usHoursInt;

            if (event == null || reference == null || driverAcum == null || driver == null || listVio == null)
                return;

            // Current time in epoch seconds, the unit used by every event timestamp here.
            now = System.currentTimeMillis() / 1000;

            vio = 0;
            // Both shift checks run only when the event does not carry adverse conditions for this
            // rule set; the cycle check below always runs.
            if (EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), event.getAdverseConditions()) == false) {
                usHoursInt = EventManagerUtil.getDrivingShiftHoursAmount(
                        driver.getRuleSet(),
                        0,
                        EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(
                                driver.getRuleSet(),
                                event.getAdverseConditions()
                        )
                );
                vio = EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet());
                if ((vio > 0) && (usHoursInt > 0)) {
                    // Strictly above the limit. The marker walks back from the event by the
                    // overshoot. For example, with a limit of 10, a total of 10.25 and an event at
                    // time T, the violation instant is T minus 900 seconds.
                    if (driverAcum.getVioDrvShift() == 0 && driverAcum.getDrvShiftAcum() > usHoursInt) {
                        vioMarker = (long) (event.getTimestamp() - (driverAcum.getDrvShiftAcum() - usHoursInt) * 3600.0); // use marker to set event timestamp in the future time to review how and when the event will be in violation
                        if (vioMarker <= now) { // check if vio time is lower than current to record vio
                            Violation nVio = new Violation(event.getHosDriverId(), reference.getTimestamp(), vioMarker, vio, String.valueOf(usHoursInt) + "-Hours Shift Driving Limit");
                            driverAcum.setVioDrvShift(1);
                            listVio.add(nVio);
                            hasChanges = true;
                        }
                    }
                }

                vio = 0;
                usHoursInt = EventManagerUtil.getOnDutyShiftHoursAmount(
                        driver.getRuleSet(),
                        0,
                        EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(
                                driver.getRuleSet(),
                                event.getAdverseConditions()
                        ),
                        driver.getShortHaulEnabled() == 1
                );
                vio = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());
                if ((vio > 0) && (usHoursInt > 0))
                    if (driverAcum.getVioOnShift() == 0 && driverAcum.getOnShiftAcum() > (double) usHoursInt) {
                        // The on-duty shift limit is measured in wall-clock time from the shift
                        // start. A qualifying sleeper-berth split (Sb8H set) extends that window
                        // by the split duration.
                        double extraInSeconds = 0.0;
                        double vioUSLimitInSeconds = usHoursInt * 3600.0;

                        if (driverAcum.getSb8H() == 1) {
                            vioUSLimitInSeconds += driverAcum.getSbSplitDuration() * 3600.0;
                        }

                        // A violation is recorded only when the limit instant falls strictly
                        // inside this interval. That keeps it from being placed again on a later
                        // interval once the window has already passed.
                        if (
                                driverAcum.getShiftStartTimestamp() + vioUSLimitInSeconds > reference.getTimestamp() &&
                                        driverAcum.getShiftStartTimestamp() + vioUSLimitInSeconds < event.getTimestamp()
                        ) {
                            // extraInSeconds is how far the event runs past the limit instant, so
                            // the marker equals shift start plus the limit. For example, a shift
                            // start of S, a 10-hour window and an event at S+40000 give a marker
                            // of S+36000.
                            extraInSeconds = event.getTimestamp() - driverAcum.getShiftStartTimestamp() - vioUSLimitInSeconds;
                            vioMarker = (long) (event.getTimestamp() - extraInSeconds);
                            if (vioMarker <= now) {
                                Violation nVio = new Violation(event.getHosDriverId(), reference.getTimestamp(), vioMarker, vio, String.valueOf(usHoursInt) + "-Hours Shift OnDuty Limit");
                                driverAcum.setVioOnShift(1);
                                listVio.add(nVio);
                                hasChanges = true;
                            }
                        }
                    }
            }
            usHoursInt = 0;
            vio = 0;
            usHoursInt = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), usHoursInt);
            vio = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());
            // The cycle violation uses the same overshoot marker as the driving check: event time
            // minus the excess cycle hours.
            if (vio > 0 && usHoursInt > 0)
                if (driverAcum.getVioOnCycle() == 0 && driverAcum.getOnCycleAcum() > usHoursInt) {
                    vioMarker = (long) (event.getTimestamp() - (driverAcum.getOnCycleAcum() - usHoursInt) * 3600.0);
                    if (vioMarker <= now) { // check if vio time is lower than current to record vio
                        Violation nVio = new Violation(event.getHosDriverId(), reference.getTimestamp(), vioMarker, vio, String.valueOf(usHoursInt) + " Hours On-Duty Limit");
                        driverAcum.setVioOnCycle(1);
                        listVio.add(nVio);
                        hasChanges = true;
                    }
                }
            // The shared accumulator is saved here because its violation flags were changed.
            if (hasChanges == true)
                DriverAcumBL.UpdateDriverAcum(driverAcum);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CheckViolationsForOldStatusDriving: ", ex.getMessage());
        }
    }

    /**
     * Applies a cycle reset. All accumulator totals and flags are cleared, and the new cycle start
     * is derived from the new event's time. The caller passes the new event as lastDutyEvent and
     * the previous duty event as lastEvent.
     */
    private static void CycleReset(Driver driver, Event lastDutyEvent, Event lastEvent) {
        try {
            // The shift start and all split and break timestamps are set to the new event's time,
            // so the next shift and cycle are counted from this point.
            UpdateDriverAcum(0.0, 0.0, lastDutyEvent.getTimestamp(), EventManagerUtil.GetStartingCycleTimestamp(driver, lastDutyEvent.getTimestamp()), lastDutyEvent.getTimestamp(), lastDutyEvent.getTimestamp(), lastDutyEvent.getTimestamp());
            DriverAcumBL.UpdateDriverAcum(driverAcum);
            // If the previous event carried a reset marker, it is cleared to zero and that event
            // is saved and queued again. UpdateAcum also copies its OffDuty into OffAcum and keeps
            // its OnDuty and OnDuty24H.
            if (lastEvent.getResetType() != 0) {
                UpdateAcum(lastEvent, lastEvent.getOnAcum(), lastEvent.getdAcum(), 0, lastEvent.getOffDuty(), lastEvent.getOnDuty(), lastEvent.getOnDuty24H());
                EventBL.UpdateEvent(lastEvent);
                EventBL.AddEventToTransfer(lastEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
            }
            // Adverse conditions on the driver are cleared by a reset; the driver is saved later
            // by UpdateValuesForDutyStatusChange.
            if (driver.getAdverseConditions() >= 1)
                driver.setAdverseConditions(0);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CycleReset: ", ex.getMessage());
        }
    }

    /**
     * Returns the hours between a daily boundary inside the status and the status end. The
     * boundary is found by GetStartDayInsideStatus using the cycle start's time of day. It returns
     * 0 when no boundary falls inside the status. A positive extra value moves the status start
     * later by that many hours, and a negative one moves the end earlier. Every call in this class
     * passes 0, so only the plain end-minus-boundary branch runs.
     */
    private static double GetOnDuty24HBetweenStatus(long startTimeStatus, long endTimeStatus, long startTimeCycle, double extraOffDutyOrOnDuty) {
        double onDuty24HBetweenStatus = 0;
        try {
            long starOfDay = GetStartDayInsideStatus(startTimeCycle, startTimeStatus, endTimeStatus);
            if (starOfDay > 0) {
                if (extraOffDutyOrOnDuty != 0) {
                    if (extraOffDutyOrOnDuty > 0) { //Extra On-Duty Hours Case
                        // With extra on-duty hours, time before the shifted start is excluded. If
                        // the boundary is earlier than the shifted start, counting begins at the
                        // shifted start instead.
                        double newTimeStatus = startTimeStatus + extraOffDutyOrOnDuty * 3600.0;
                        if (starOfDay < newTimeStatus)
                            onDuty24HBetweenStatus = (endTimeStatus - newTimeStatus) / 3600.0;
                        else
                            onDuty24HBetweenStatus = (endTimeStatus - starOfDay) / 3600.0;
                    } else { //Extra Off-Duty Hours Case
                        // With extra off-duty hours the end is pulled back, and nothing is counted
                        // if the boundary is not before the new end.
                        double newEndTimeStatus = endTimeStatus + extraOffDutyOrOnDuty * 3600.0;
                        if (starOfDay < newEndTimeStatus)
                            onDuty24HBetweenStatus = (newEndTimeStatus - starOfDay) / 3600.0;
                    }
                } else {
                    onDuty24HBetweenStatus = (endTimeStatus - starOfDay) / 3600.0;
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("Utils.GetOnDuty24HBetweenStatus: ", ex.getMessage());
        }
        return onDuty24HBetweenStatus;
    }

    /**
     * Finds the first instant inside a status (exclusive at both ends) that has the same hour,
     * minute and second as the reference time, searching only on the status's start date and then
     * its end date. It returns epoch seconds, or 0 when neither candidate falls strictly inside.
     * For example, with a reference at 06:00 and a status from 22:00 to 09:00 the next day, the
     * start-date candidate 06:00 is before the start, so the end-date 06:00 is returned. The
     * calendars use the default time zone.
     */
    public static long GetStartDayInsideStatus(long startRefTime, long startTimeStatus, long endTimeStatus) {
        long startDayInsideStatus = 0;
        try {
            // Inputs are epoch seconds; Date works in milliseconds, hence the factor of 1000.
            Date dateRefInitial = new Date(startRefTime * 1000);
            Calendar dateRefInitialCal = Calendar.getInstance();
            dateRefInitialCal.setTime(dateRefInitial);

            Date dateInitial = new Date(startTimeStatus * 1000); // Start date
            Calendar startDateInitialCal = Calendar.getInstance();
            startDateInitialCal.setTime(dateInitial);
            // Only the time of day is copied from the reference; the date stays that of the status
            // start.
            startDateInitialCal.set(Calendar.HOUR_OF_DAY, dateRefInitialCal.get(Calendar.HOUR_OF_DAY)); //Set Hour
            startDateInitialCal.set(Calendar.MINUTE, dateRefInitialCal.get(Calendar.MINUTE)); //Set Minute
            startDateInitialCal.set(Calendar.SECOND, dateRefInitialCal.get(Calendar.SECOND)); //Set Second

            Date dateEnd = new Date(endTimeStatus * 1000); // End date
            Calendar endDateInitialCal = Calendar.getInstance();
            endDateInitialCal.setTime(dateEnd);
            endDateInitialCal.set(Calendar.HOUR_OF_DAY, dateRefInitialCal.get(Calendar.HOUR_OF_DAY)); //Set Hour
            endDateInitialCal.set(Calendar.MINUTE, dateRefInitialCal.get(Calendar.MINUTE)); //Set Minute
            endDateInitialCal.set(Calendar.SECOND, dateRefInitialCal.get(Calendar.SECOND)); //Set Second

            // The start-date candidate takes precedence, so when both dates have a boundary inside
            // the status, the earlier one is returned.
            if (dateInitial.before(startDateInitialCal.getTime()) && dateEnd.after(startDateInitialCal.getTime())) {
                startDayInsideStatus = startDateInitialCal.getTimeInMillis() / 1000;
            } else if (dateInitial.before(endDateInitialCal.getTime()) && dateEnd.after(endDateInitialCal.getTime())) {
                startDayInsideStatus = endDateInitialCal.getTimeInMillis() / 1000;
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".GetStartDayInsideStatus: ", ex.getMessage());
        }
        return startDayInsideStatus;
    }

    /**
     * Starts a new shift when the off-duty run ending at the new event (OffAcumUSA) reaches the
     * rule set's shift-reset hours. The caller passes the new event as lastDutyEvent and the
     * previous event as lastEvent. The new event is marked with reset type 1, which the caller
     * tests to skip its normal shift accounting. That marker reaches storage only when the caller
     * adds the event.
     */
    private static void ShiftReset(Event lastDutyEvent, Event lastEvent, Driver driver) {
        try {
            double offDuty = lastDutyEvent.getOffAcumUSA();
            if (offDuty >= EventManagerUtil.getShiftResetHours(driver.getRuleSet())) {
                // Only one event in a continuous off-duty run keeps reset type 1. The previous
                // event loses it and is saved and queued again.
                if (lastEvent.getResetType() == 1) { // undo
                    lastEvent.setResetType(0);
                    EventBL.UpdateEvent(lastEvent);
                    EventBL.AddEventToTransfer(lastEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                }

                long newTimestamp = lastDutyEvent.getTimestamp();
                double newOnDuty = 0;
                // When the new event carries both off-duty and on-duty hours, the shift start is
                // moved back by the on-duty part, which carries into the new shift. For example,
                // OnDuty 1.5 moves the start 5400 seconds earlier and opens the shift with 1.5
                // on-duty hours.
                if (lastDutyEvent.getOffDuty() > 0 && lastDutyEvent.getOnDuty() > 0) {
                    newTimestamp = (long) (newTimestamp - lastDutyEvent.getOnDuty() * 3600.0);
                    newOnDuty = lastDutyEvent.getOnDuty();
                }

                // The cycle total and cycle start are kept, while driving, shift flags and split
                // state are cleared.
                UpdateDriverAcum(newOnDuty, driverAcum.getOnCycleAcum(), newTimestamp, driverAcum.getCycleStartTimestamp(), lastDutyEvent.getTimestamp(), lastDutyEvent.getTimestamp(), lastDutyEvent.getTimestamp());
                DriverAcumBL.UpdateDriverAcum(driverAcum);
                lastDutyEvent.setResetType(1);

                if (driver.getAdverseConditions() >= 1)
                    driver.setAdverseConditions(0);
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShiftReset: ", ex.getMessage());
        }
    }

    /**
     * Writes the per-event totals onto an event. The offAcum argument goes into both OffAcum and
     * OffDuty, the offDuty argument into OnDuty, and extraOnDutyForVio into OnDuty24H. Callers
     * rely on this exact mapping. The event is only modified in memory, not saved.
     */
    private static void UpdateAcum(Event lastDutyEvent, double onAcum, double dAcum, int resetType, double offAcum, double offDuty, double extraOnDutyForVio) {
        try {
            lastDutyEvent.setOnAcum(onAcum);
            lastDutyEvent.setdAcum(dAcum);
            lastDutyEvent.setResetType(resetType);
            lastDutyEvent.setOffAcum(offAcum);
            lastDutyEvent.setOffDuty(offAcum);
            lastDutyEvent.setOnDuty(offDuty);
            lastDutyEvent.setOnDuty24H(extraOnDutyForVio);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateAcum: ", ex.getMessage());
        }
    }

    /**
     * Clears the shared accumulator for a reset. Driving, split and violation flags go to zero,
     * and the given values become the new on-duty shift total, cycle total, shift start, cycle
     * start and the sleeper split, off split and last break timestamps. If the accumulator was
     * never loaded, the resulting exception is reported and nothing is changed.
     */
    private static void UpdateDriverAcum(double newOnDuty, double newOnCycle, long newTimestamp, long startTimeCycle, long timestamp, long timestamp2, long timestamp3) {
        try {
            driverAcum.setDrvShiftAcum(0);
            driverAcum.setOnShiftAcum(newOnDuty);
            driverAcum.setOnCycleAcum(newOnCycle);
            driverAcum.setShiftStartTimestamp(newTimestamp);
            driverAcum.setCycleStartTimestamp(startTimeCycle);
            driverAcum.setVioDrvShift(0);
            driverAcum.setVioOnShift(0);
            driverAcum.setVioOnCycle(0);
            driverAcum.setSb8H(0);
            driverAcum.setSbSplitDuration(0.0);
            driverAcum.setSbSplitTimestamp(timestamp);
            driverAcum.setOffSplit(0);
            driverAcum.setOffSplitTimestamp(timestamp2);
            driverAcum.setVioBreak(0);
            driverAcum.setLastBreakTimestamp(timestamp3);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateDriverAcum: ", ex.getMessage());
        }
    }

    /**
     * Records a new duty-status event. It computes the hours since the previous duty status and
     * credits them according to what that status was: driving, pause, off-type, sleeper berth, or
     * on-duty/yard move. It then applies resets and split adjustments, updates the break timestamp
     * and adverse conditions, and checks driving limits. Finally it saves the driver, adds the
     * event and queues it with the given transfer motive, saves de-duplicated violations and saves
     * the accumulator. It returns the shared accumulator, which may be partly updated if an
     * exception was reported.
     */
    public static DriverAcum UpdateValuesForDutyStatusChange(Event newEvent, Event lastEvent, Driver driver, List<Violation> lstViolation, int transferMotive, EventInformation eventInformation) {
        try {
            double onDuty, offDuty, amountExpected, hours;
            Event reference;

            // Callers may pass null; violations are then collected in a fresh list.
            if (lstViolation == null)
                lstViolation = new ArrayList<>();

            // Totals are cleared first because the status branches below build them from the
            // previous event's values.
            newEvent.setResetType(0);
            newEvent.setOnAcum(0);
            newEvent.setdAcum(0);

            // Load acum
            driverAcum = DriverAcumBL.GetDriverAcum(newEvent.getHosDriverId());

            // Try to validate with last event if the last event is null
            reference = lastEvent;
            // When the caller gives no previous event, the last stored active duty status for this
            // driver is used.
            if (reference == null) {
                reference = EventBL.GetLastActiveDutyStatusChangeWithDriver(newEvent.getHosDriverId());
            }

            // A driver with no accumulator gets a new record with zero totals, started at the new
            // event. With a stored accumulator but no previous event, the totals are reset to
            // start from this event.
            if (driverAcum == null) {
                //Persist Acum record
                driverAcum = new DriverAcum(driver.getHosDriverId(), 0, 0, 0, newEvent.getTimestamp(), EventManagerUtil.GetStartingCycleTimestamp(driver, newEvent.getTimestamp()), 0, 0, 0, 0, 0.0, newEvent.getTimestamp(), 0, newEvent.getTimestamp(), 0, newEvent.getTimestamp(), 0, newEvent.getTimestamp(), 0.0, 0.0, 0.0, 0.0, 0, 0.0, 0, newEvent.getTimestamp(), newEvent.getTimestamp(), 0, 0, 0, 0, 0, 0, 0.0, 0, 0.0, 0);
                DriverAcumBL.AddDriverAcum(driverAcum);
            } else if (reference == null) {
                // reset acum values if the reference is null
                UpdateDriverAcum(0.0, 0.0, newEvent.getTimestamp(), EventManagerUtil.GetStartingCycleTimestamp(driver, newEvent.getTimestamp()), newEvent.getTimestamp(), newEvent.getTimestamp(), newEvent.getTimestamp());
                DriverAcumBL.UpdateDriverAcum(driverAcum);
            }

            // Without a previous duty status, only the save steps at the end run.
            if (reference != null) {
                onDuty = 0;
                offDuty = 0;
                amountExpected = 0;
                // #1 Update acum values
                String newStatus, oldStatus;
                oldStatus = EventBL.GetNewDutyStatus(reference);
                newStatus = EventBL.GetNewDutyStatus(newEvent);

                // Hours since the previous status, stored as the duration of the status that just
                // ended. For example, 9000 seconds gives 2.5.
                hours = (newEvent.getTimestamp() - reference.getTimestamp()) / 3600.0;
                newEvent.setDurationTime(hours);

                // here check for auto driving, if yes, check if the driving event is marked as error
                if (EventBL.isEventDrivingAutomatic(reference)) {
                    // A previous automatic driving event marked as error (ClientData1 == 1) is
                    // treated as the status before it. If there is no such event, or it is also a
                    // marked automatic drive, the interval is treated as off duty.
                    if (reference.getClientData1() == 1) {
                        Event eventPrevious = EventBL.GetBefore(reference.getHosDriverId(), reference.getTimestamp());
                        if (eventPrevious == null || (EventBL.isEventDrivingAutomatic(eventPrevious) && (eventPrevious.getClientData1() == 1))) {
                            eventPrevious = new Event();
                            eventPrevious.setNewDriverStatus("OFF");
                            eventPrevious.setEventType(1);
                            eventPrevious.setEventCode(1);
                            eventPrevious.setTimestamp(reference.getTimestamp());
                        }
                        oldStatus = EventBL.GetNewDutyStatus(eventPrevious);
                    }
                }
                // Status codes handled: "D" driving, "PS" pause, "OFF", "PU" and "ON-WT" as
                // off-type time, "SB" sleeper berth, "ON" and "YM" on duty. Any other code adds no
                // hours.
                switch (oldStatus) {
                    case "D": // #1.2 Driving
                        // Reaching this case with a marked automatic drive means the event before
                        // it was driving; the interval is still not accumulated.
                        if (EventBL.isEventDrivingAutomatic(reference) && (reference.getClientData1() == 1)) {
                            // automatic driving marked as error is not accumulated
                        } else {
                            // Discount the exempted time from the accumulated driving time
                            amountExpected = EventBL.GetAmountExemption(reference, newEvent, driver);
                            // Exempt hours are subtracted but never below zero. For example, 3
                            // hours with 4 exempt counts 0.
                            amountExpected = Math.max(0, hours - amountExpected);

                            // OnDuty24H gets the part of the interval after the daily boundary
                            // derived from the cycle start.
                            onDuty = GetOnDuty24HBetweenStatus(reference.getTimestamp(), newEvent.getTimestamp(), driverAcum.getCycleStartTimestamp(), 0);

                            newEvent.setOffAcumUSA(0);
                            UpdateAcum(newEvent, reference.getOnAcum() + amountExpected, reference.getdAcum() + amountExpected, 0, 0, amountExpected, onDuty);
                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + amountExpected);
                            driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() + amountExpected);
                            // adjustCycle recomputes the cycle total from stored events. The new
                            // event is only stored at the end of this method, so the interval
                            // ending here is added on top of that total.
                            driverAcum = adjustCycle(driver);
                            driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + amountExpected);
                            setAdverseConditions(newEvent, reference, driver);
                            // The driving interval is checked against limits now, using the totals
                            // just updated.
                            CheckViolationsForOldStatusDriving(newEvent, reference, driver, lstViolation);
                        }
                        break;
                    case "PS": // #1.3 Pause
                        // A pause lasting 8 hours or more that directly follows a sleeper berth
                        // can turn up to 2 hours, less any RightOffDuty already granted, into
                        // off-duty time.
                        if (reference.getDurationTime() >= 8) {
                            // a sleeper berth before the pause lets part of the pause count as off-duty
                            Event lastOffDuty = EventBL.GetBefore(driver.getHosDriverId(), reference.getTimestamp());
                            oldStatus = EventBL.GetNewDutyStatus(lastOffDuty);
                            if (oldStatus.equals("SB")) {
                                double offDutyExempt;
                                // The exempt part is min(hours, 2 − RightOffDuty). For example,
                                // RightOffDuty 0.5 and 3 hours give 1.5 off duty and 1.5 on duty.
                                if (2 - lastOffDuty.getRightOffDuty() > hours) {
                                    offDutyExempt = hours;
                                } else {
                                    offDutyExempt = (2 - lastOffDuty.getRightOffDuty());
                                }
                                double onD = hours - offDutyExempt;
                                newEvent.setOnDuty(onD);
                                newEvent.setOnAcum(onD);

                                newEvent.setOffAcum(offDutyExempt);
                                newEvent.setOffDuty(offDutyExempt);

                                // The off-duty run continues only if the whole interval was
                                // exempt; otherwise it restarts at zero.
                                if (onD == 0)
                                    newEvent.setOffAcumUSA(reference.getOffAcumUSA() + offDutyExempt);
                                else
                                    newEvent.setOffAcumUSA(0);

                                // In this branch DriveAcum stays at the zero set at the start, and
                                // OnAcum holds only this interval's on-duty part.
                                driverAcum = adjustCycle(driver);
                                driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + onD);
                                driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + onD);
                            } else {
                                onDuty = GetOnDuty24HBetweenStatus(reference.getTimestamp(), newEvent.getTimestamp(), driverAcum.getCycleStartTimestamp(), 0);
                                UpdateAcum(newEvent, reference.getOnAcum() + hours, reference.getdAcum(), 0, 0, hours, onDuty);
                                driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + hours);
                                driverAcum = adjustCycle(driver);
                                driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + hours);
                            }
                        } else {
                            onDuty = GetOnDuty24HBetweenStatus(reference.getTimestamp(), newEvent.getTimestamp(), driverAcum.getCycleStartTimestamp(), 0);
                            UpdateAcum(newEvent, reference.getOnAcum() + hours, reference.getdAcum(), 0, 0, hours, onDuty);
                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + hours);
                            driverAcum = adjustCycle(driver);
                            driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + hours);
                        }

                        // Pause time carries an off-duty run onward only through the sleeper-berth
                        // exemption above, so a cycle or shift reset can be reached from a pause
                        // too. After a cycle reset, the event is marked with reset type 2 and its
                        // totals restart from zero.
                        if (newEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) {//CYCLE RESET
                            CycleReset(driver, newEvent, reference);
                            UpdateAcum(newEvent, 0, 0, 2, hours, 0, 0);
                        } else {
                            // Check shift change
                            ShiftReset(newEvent, reference, driver);
                        }
                        break;
                    case "OFF": // #1.4 Off
                    case "PU":
                    case "ON-WT": // ON - WT
                        // Off-type time extends the previous off-duty run. For example, a run of 6
                        // hours followed by 4 more gives 10.
                        newEvent.setOffAcumUSA(reference.getOffAcumUSA() + hours);
                        if (newEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) { //CYCLE RESET
                            CycleReset(driver, newEvent, reference);
                            UpdateAcum(newEvent, 0, 0, 2, hours, 0, 0);
                        } else {
                            // The cycle is recomputed before ShiftReset because ShiftReset keeps
                            // the cycle total it finds on the accumulator.
                            driverAcum = adjustCycle(driver);
                            newEvent.setOffAcum(hours);
                            newEvent.setOffDuty(hours);

                            // Cycle needs to be adjusted before entering the off time reset
                            ShiftReset(newEvent, reference, driver);
                            if (newEvent.getResetType() != 1) {
                                //Update shift acum
                                onDuty = reference.getdAcum();
                                // From here offDuty holds the previous event's on-duty total and
                                // onDuty its driving total. They are carried forward, after any
                                // split deduction, into the new event's OnAcum and DriveAcum.
                                offDuty = reference.getOnAcum();

                                double prevShiftAcum = driverAcum.getOnShiftAcum();
                                // An off-duty run of at least 2 hours may pair with an earlier
                                // sleeper-berth period to form a split. That moves the shift start
                                // to the sleeper event and removes the hours before it from the
                                // shift totals.
                                if (newEvent.getOffAcumUSA() >= 2) {
                                    driverAcum.setOffSplit(1);
                                    driverAcum.setOffSplitTimestamp(newEvent.getTimestamp());
                                    Event firstEventFromShift = EventBL.GetEvent(newEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp());
                                    long startShiftTimestamp, endShiftTimestamp;
                                    Event sbEventForSplit;
                                    // The search window opens at the shift start minus the
                                    // off-duty run that led into it, so a sleeper period just
                                    // before the shift is included.
                                    if (firstEventFromShift != null)
                                        startShiftTimestamp = driverAcum.getShiftStartTimestamp() - (long) (firstEventFromShift.getOffAcumUSA() * 3600);
                                    else
                                        startShiftTimestamp = driverAcum.getShiftStartTimestamp();

                                    // The window ends where the current off-duty run began. For
                                    // example, a run of 2.5 hours ending at T stops the window at
                                    // T − 9000.
                                    endShiftTimestamp = newEvent.getTimestamp() - (long) (newEvent.getOffAcumUSA() * 3600);
                                    List<Event> splitEvents = EventBL.GetEventsByTimestamps(newEvent.getHosDriverId(), startShiftTimestamp, endShiftTimestamp);
                                    sbEventForSplit = SplitManagerBL.checkSBEventForSplit(newEvent.getOffAcumUSA(), splitEvents);
                                    // The split is applied only when the run crosses 2 hours with
                                    // this interval, meaning the previous run was under 2, so it
                                    // is applied once per run.
                                    if (sbEventForSplit != null && reference.getOffAcumUSA() < 2) {
                                        // For a sleeper event inside the current shift, its own
                                        // on-duty total plus the previous off-duty run comes off
                                        // the shift total and the event's carried total. Its
                                        // driving total comes off the driving figures.
                                        if (sbEventForSplit.getTimestamp() > driverAcum.getShiftStartTimestamp()) {
                                            double onAcumSbShift = sbEventForSplit.getOnAcum() + reference.getOffAcumUSA();
                                            offDuty = offDuty - onAcumSbShift;
                                            onDuty = onDuty - sbEventForSplit.getdAcum();
                                            driverAcum.setOnShiftAcum(prevShiftAcum - onAcumSbShift);
                                            driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - sbEventForSplit.getdAcum());
                                        } else {
                                            // For a sleeper event at or before the shift start,
                                            // only the previous off-duty run is removed.
                                            offDuty = offDuty - reference.getOffAcumUSA();
                                            driverAcum.setOnShiftAcum(prevShiftAcum - reference.getOffAcumUSA());
                                        }
                                        driverAcum.setShiftStartTimestamp(sbEventForSplit.getTimestamp());
                                        driverAcum.setSb8H(0);
                                        driverAcum.setSbSplitTimestamp(0);
                                        driverAcum.setSbSplitDuration(0);
                                        // The shift start has moved, so shift-scope violations
                                        // from the new start onward are withdrawn and, if needed,
                                        // recomputed.
                                        resetViolations(newEvent, lstViolation, driver, endShiftTimestamp);
                                    }
                                }

                                // Reset type stays 0 and this interval becomes the event's OffAcum
                                // and OffDuty.
                                UpdateAcum(newEvent, offDuty, onDuty, 0, hours, 0, 0);
                            }
                        }
                        break;
                    case "SB": // #1.5 Sleep Berth
                        // A sleeper berth of 8 hours or more, following a pause, moves up to 2 of
                        // the hours the previous event held in OnDuty into off duty. The previous
                        // event is rewritten, saved and queued again.
                        if (hours >= 8) {
                            // up to 2 hours of a previous pause are moved to off-duty
                            Event lastPause = EventBL.GetBefore(driver.getHosDriverId(), reference.getTimestamp());
                            if (EventBL.GetNewDutyStatus(lastPause).equals("PS") && reference.getOnDuty() > 0) {
                                // For example, OnDuty 3 gives 2 exempt and 1 remaining, and OnDuty
                                // 1.5 gives 1.5 exempt and 0 remaining.
                                double offDutyExempt = reference.getOnDuty() > 2 ? 2 : reference.getOnDuty();
                                double onD = reference.getOnDuty() - offDutyExempt;
                                reference.setOnDuty(onD);
                                reference.setOnAcum(0);
                                reference.setRightOffDuty(offDutyExempt);
                                // With nothing left on duty, the off-duty run spans the pause's
                                // run plus the previous event's whole duration; otherwise it
                                // restarts at the exempt hours.
                                if (onD == 0)
                                    reference.setOffAcumUSA(lastPause.getOffAcumUSA() + reference.getDurationTime());
                                else
                                    reference.setOffAcumUSA(offDutyExempt);
                                EventBL.UpdateEvent(reference);
                                EventBL.AddEventToTransfer(reference, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                                // Exempt hours are removed from the cycle total only when that
                                // keeps it from going negative.
                                if (offDutyExempt <= driverAcum.getOnCycleAcum())
                                    driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() - offDutyExempt);
                            }
                        }
                        // The run is extended from the previous event's OffAcumUSA, which the
                        // exemption above may just have rewritten.
                        newEvent.setOffAcumUSA(reference.getOffAcumUSA() + hours);
                        newEvent.setOffAcum(hours);
                        newEvent.setOffDuty(hours);
                        if (newEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) { //CYCLE RESET
                            CycleReset(driver, newEvent, reference);
                            UpdateAcum(newEvent, 0, 0, 2, hours, 0, 0);
                        } else {
                            driverAcum = adjustCycle(driver);
                            ShiftReset(newEvent, reference, driver);
                            // normalSB runs only when no shift reset was applied, because a reset
                            // has already cleared the shift totals it would adjust.
                            if (newEvent.getResetType() != 1)
                                normalSB(newEvent, reference, driverAcum, hours, newEvent.getOffAcumUSA(), driver, lstViolation);
                        }
                        break;
                    case "ON": // #1.6 On Duty Not Driving
                    case "YM": // #1.1 Yard Move
                        // Discount the exempted time from the accumulated On-Duty time
                        amountExpected = EventBL.GetAmountExemption(reference, newEvent, driver);
                        // As with driving, exempt hours come off the interval and the result is
                        // never below zero; only OnAcum grows, not DriveAcum.
                        amountExpected = Math.max(0, hours - amountExpected);

                        onDuty = GetOnDuty24HBetweenStatus(reference.getTimestamp(), newEvent.getTimestamp(), driverAcum.getCycleStartTimestamp(), 0);
                        newEvent.setOffAcumUSA(0);
                        UpdateAcum(newEvent, reference.getOnAcum() + amountExpected, reference.getdAcum(), 0, 0, amountExpected, onDuty);
                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + amountExpected);
                        driverAcum = adjustCycle(driver);
                        driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + amountExpected);
                        break;
                }

                // #3 Update status break timestamp and flag
                setLast30BreakTimestamp(newEvent, reference);

                // #4 Adverse Conditions
                setAdverseConditions(newEvent, reference, driver);

                // #5 Validate violations adding event
                if (newStatus.equals("D")) { //Violation - Driving - Only Alaska
                    CheckViolationsForNewStatusDriving(newEvent, reference, driver, lstViolation);
                }
            }

            // The driver is saved after the status branches because resets and adverse-condition
            // updates may have changed it. The event is then added and its returned id stored as
            // the header id.
            DriverBL.UpdateDriver(driver);

            // #6 Save changes in db
            newEvent.setHosHeaderId(EventBL.AddEvent(newEvent));
            // The event is queued for transfer before violations are saved.
            EventBL.AddEventToTransfer(newEvent, transferMotive, eventInformation);
            // Duplicates collected from the several checks are removed before each violation is
            // saved and queued.
            lstViolation = ViolationBL.RemoveRepeatedViolations(lstViolation);
            for (Violation violation : lstViolation) {
                violation.setLocalViolationId(ViolationBL.AddViolation(violation));
                ViolationBL.AddViolationToTransfer(violation);
            }
            // The accumulator is saved last so that it reflects every adjustment made in this
            // call.
            DriverAcumBL.UpdateDriverAcum(driverAcum);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateValuesForNewDutyStatusChange: ", ex.getMessage());
        }
        return driverAcum;
    }

    /**
     * Moves the cycle start forward to the rule set's day-based boundary when that boundary is
     * later than the stored one. It then rebuilds the cycle total from stored events from the
     * cycle start onward and saves the accumulator. It returns the shared accumulator, or null
     * when none is loaded. Exceptions are swallowed.
     */
    private static DriverAcum adjustCycle(Driver driver) {
        try {
            if (driverAcum == null || driver == null)
                return driverAcum;
            long newCycleTimestamp = EventManagerUtil.GetDaysCycleTimestamp(driverAcum, driver.getRuleSet());
            // The cycle start only ever moves forward; an earlier computed boundary keeps the
            // stored start.
            if (newCycleTimestamp > driverAcum.getCycleStartTimestamp())
                driverAcum.setCycleStartTimestamp(newCycleTimestamp);
            else
                newCycleTimestamp = driverAcum.getCycleStartTimestamp();
            // An end of 0 passes getOnDutyCycle's guard, so the total is not capped by an end time
            // here.
            double newOnAcum = getOnDutyCycle(driver.getHosDriverId(), newCycleTimestamp, 0);
            driverAcum.setOnCycleAcum(newOnAcum);
            DriverAcumBL.UpdateDriverAcum(driverAcum);
        } catch (Exception ex) {
        }
        return driverAcum;
    }

    /**
     * Does the same boundary check as adjustCycle on an accumulator supplied by the caller, not
     * the shared field. It changes and saves it only when the cycle start moves forward, leaving
     * the total alone otherwise. Null inputs and exceptions leave it untouched.
     */
    public static void checkAdjustCycle(DriverAcum driverAcum, Driver driver) {
        if (driverAcum == null || driver == null)
            return;
        try {
            long newCycleTimestamp = EventManagerUtil.GetDaysCycleTimestamp(driverAcum, driver.getRuleSet());
            if (newCycleTimestamp > driverAcum.getCycleStartTimestamp()) {
                double newOnAcum = getOnDutyCycle(driver.getHosDriverId(), newCycleTimestamp, 0);
                driverAcum.setOnCycleAcum(newOnAcum);
                driverAcum.setCycleStartTimestamp(newCycleTimestamp);
                DriverAcumBL.UpdateDriverAcum(driverAcum);
            }
        } catch (Exception ex) { }
    }

    /**
     * Sums the on-duty hours (ON, D or YM) between stored events of the driver from cycleStart, up
     * to toTimestamp when one is given. Each event closes the interval begun by the event before
     * it. Automatic driving marked as error is skipped. It returns 0 for a non-positive
     * cycleStart, for a toTimestamp not after cycleStart, or on any exception.
     */
    public static double getOnDutyCycle(int driverId, long cycleStart, long toTimestamp) {
        double onDuty = 0;
        if (cycleStart > 0 && (toTimestamp == 0 || cycleStart < toTimestamp))
            try {
                List<Event> events = EventBL.GetEventsByTimestamps(driverId, cycleStart, toTimestamp);
                Event newEvent = null, lastEvent = null;
                for (Iterator<Event> iterator = events.iterator(); iterator.hasNext(); ) {
                    newEvent = iterator.next();
                    // Events exactly at cycleStart add nothing but still become the previous event
                    // for the next one.
                    if (newEvent.getTimestamp() > cycleStart) {
                        if (lastEvent == null)
                            lastEvent = EventBL.GetBefore(driverId, newEvent.getTimestamp());
                        // For the first event the previous one is fetched from storage; if none
                        // exists, the time is treated as off duty.
                        if (lastEvent == null) {
                            lastEvent = new Event();
                            lastEvent.setNewDriverStatus("OFF");
                        }
                        String newStatus = EventBL.GetNewDutyStatus(lastEvent);
                        boolean shouldCounted = "ON".equals(newStatus) || "D".equals(newStatus) || "YM".equals(newStatus);
                        if (shouldCounted && !EventBL.isAutomaticDrivingEventMarkedAsError(lastEvent)) {
                            // An interval that began before the cycle start is clipped to it. For
                            // example, with cycleStart 1000, an ON event at 400 and the next event
                            // at 4600, this adds 1.0 hour.
                            if (lastEvent.getTimestamp() >= cycleStart) {
                                long diff = newEvent.getTimestamp() - lastEvent.getTimestamp();
                                onDuty = onDuty + (diff / 3600.0);
                            } else if (lastEvent.getTimestamp() < cycleStart) {
                                long diff = newEvent.getTimestamp() - cycleStart;
                                onDuty = onDuty + (diff / 3600.0);
                            }
                        }
                    }
                    // Time after the last returned event is not counted.
                    lastEvent = newEvent;
                }
            } catch (Exception ex) { }
        return onDuty;
    }

    /**
     * Finishes sleeper-berth accounting when no shift reset occurred. offDuty is the sleeper
     * duration just ended. At 7 hours or more it looks for an earlier off-time event that pairs
     * with it as a split, moves the shift start there, and records this period as the qualifying
     * sleeper split. Shorter periods use the same 2-hour off-run split check as off-type time. If
     * no split is found, the sleeper hours are added to the shift's on-duty totals. Totals are
     * written onto the new event at the end.
     */
    private static void normalSB(Event newEvent, Event lastOffDutyEvent, DriverAcum driverAcum, double offDuty, double offAcumUSA, Driver driver, List<Violation> lstViolation) {
        double onDutyValue = lastOffDutyEvent.getOnAcum();
        double dAcum = lastOffDutyEvent.getdAcum();
        // A sleeper period of 7 hours or more qualifies; the events searched run from the shift
        // start to the sleeper event itself.
        if (offDuty >= 7) {
            List<Event> shiftEvents = EventBL.GetEventsByTimestamps(newEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp(), lastOffDutyEvent.getTimestamp());

            Event sbEventForSplit = SplitManagerBL.checkOffTimeEventForSplit(driverAcum.getShiftStartTimestamp(), offDuty, shiftEvents);
            // A split event already at the shift start would move nothing, so it is ignored.
            if (sbEventForSplit != null && sbEventForSplit.getTimestamp() != driverAcum.getShiftStartTimestamp()) {
                driverAcum.setShiftStartTimestamp(sbEventForSplit.getTimestamp());
                driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - sbEventForSplit.getOnAcum());
                driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - sbEventForSplit.getdAcum());

                onDutyValue = onDutyValue - sbEventForSplit.getOnAcum();
                dAcum = dAcum - sbEventForSplit.getdAcum();
                resetViolations(newEvent, lstViolation, driver, lastOffDutyEvent.getTimestamp());
            }

            // Sb8H and SbSplitDuration are what widen the on-duty shift window in the
            // driving-interval check.
            driverAcum.setSb8H(1);
            driverAcum.setSbSplitDuration((offDuty));
            driverAcum.setSbSplitTimestamp(newEvent.getTimestamp());
        } else {

            Event sbEventForSplit = null;
            // Same off-run split logic as the off-type branch of UpdateValuesForDutyStatusChange,
            // applied to the run that ends with this sleeper period.
            if (newEvent.getOffAcumUSA() >= 2) {
                driverAcum.setOffSplit(1);
                driverAcum.setOffSplitTimestamp(newEvent.getTimestamp());
                Event firstEventFromShift = EventBL.GetEvent(newEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp());
                long startShiftTimestamp, endShiftTimestamp;
                if (firstEventFromShift != null)
                    startShiftTimestamp = driverAcum.getShiftStartTimestamp() - (long) (firstEventFromShift.getOffAcumUSA() * 3600);
                else
                    startShiftTimestamp = driverAcum.getShiftStartTimestamp();

                // The window stops where the current off-duty run started.
                endShiftTimestamp = newEvent.getTimestamp() - (long) (newEvent.getOffAcumUSA() * 3600);
                List<Event> splitEvents = EventBL.GetEventsByTimestamps(newEvent.getHosDriverId(), startShiftTimestamp, endShiftTimestamp);
                sbEventForSplit = SplitManagerBL.checkSBEventForSplit(newEvent.getOffAcumUSA(), splitEvents);
                // Applied only when the run crosses 2 hours now, so a run is split at most once.
                if (sbEventForSplit != null && lastOffDutyEvent.getOffAcumUSA() < 2) {
                    if (sbEventForSplit.getTimestamp() > driverAcum.getShiftStartTimestamp()) {
                        double onAcumSbShift = sbEventForSplit.getOnAcum() + lastOffDutyEvent.getOffAcumUSA();
                        onDutyValue = onDutyValue - onAcumSbShift;
                        dAcum = dAcum - sbEventForSplit.getdAcum();
                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - onAcumSbShift);
                        driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - sbEventForSplit.getdAcum());
                    } else {
                        onDutyValue = onDutyValue - lastOffDutyEvent.getOffAcumUSA();
                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - lastOffDutyEvent.getOffAcumUSA());
                    }
                    driverAcum.setShiftStartTimestamp(sbEventForSplit.getTimestamp());
                    driverAcum.setSb8H(0);
                    driverAcum.setSbSplitTimestamp(0);
                    driverAcum.setSbSplitDuration(0);
                    resetViolations(newEvent, lstViolation, driver, endShiftTimestamp);
                }
            }

            // With no split, the short sleeper period is added to both the event's OnAcum and the
            // shift on-duty total.
            if (sbEventForSplit == null && offDuty < 7) {
                onDutyValue = onDutyValue + offDuty;
                driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + offDuty);
            }
        }
        // OffAcum and OffDuty record the sleeper duration, OnDuty is zero, and the reset type
        // stays 0.
        UpdateAcum(newEvent, onDutyValue, dAcum, 0, offDuty, 0, 0);
    }

    /**
     * Withdraws shift-scope violations (break, driving shift, on-duty shift) from the current
     * shift start onward, both in the pending list and in stored violations. It queues a delete
     * transfer for each stored one. When any pending violations were removed and the shift totals
     * still exceed limits, violations are rebuilt from newShiftTimestamp. Exceptions are
     * swallowed.
     */
    private static void resetViolations(Event newEvent, List<Violation> lstViolation, Driver driver, long newShiftTimestamp) {
        try {
            List<Integer> listIntVio = new ArrayList<>();
            // Only these three codes depend on the shift start; cycle violations are kept.
            listIntVio.add(EventManagerUtil.getShiftBreakViolationCode(driver.getRuleSet()));
            listIntVio.add(EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet()));
            listIntVio.add(EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet()));

            // Remove by timestamp
            List<Violation> toRemove = new ArrayList<Violation>();
            if (lstViolation != null && lstViolation.size() != 0) {
                for (int i = 0; i < lstViolation.size(); i++) {
                    Violation vio = lstViolation.get(i);
                    // A pending violation is dropped when its violation instant is at or after the
                    // new shift start.
                    if (listIntVio.contains(vio.getViolationCode()) && vio.getViolationTimestamp() >= driverAcum.getShiftStartTimestamp()) {
                        toRemove.add(lstViolation.get(i));
                    }
                }
                lstViolation.removeAll(toRemove);
            }

            // Remove from local table
            List<Violation> lstVio = ViolationBL.GetViolationsByTimestamp(driver.getHosDriverId(), driverAcum.getShiftStartTimestamp());
            // Each matching stored violation is queued for deletion and then removed locally.
            if (lstVio != null && lstVio.size() > 0) {
                for (int i = 0; i < lstVio.size(); i++) {
                    Violation vio = lstVio.get(i);
                    if (listIntVio.contains(vio.getViolationCode())) {
                        String json = "";
                        Gson gson = new Gson();
                        // A violation never assigned a server id (0) is sent whole; otherwise only
                        // its server id is sent.
                        if (vio.getHosViolationId() == 0) {
                            json = gson.toJson(vio);
                        } else {
                            ViolationResponse responseObject = new ViolationResponse();
                            responseObject.setHosViolationId(vio.getHosViolationId());
                            json = gson.toJson(responseObject);
                        }
                        Transfer transferVio = new Transfer();
                        transferVio.setData(json);
                        transferVio.setHosDriverId(driver.getHosDriverId());
                        transferVio.setMotive(Core.TransferMotive.DELETE_VIOLATIONS_BY_CODE.ordinal());
                        TransferBL.AddTransferToTransfer(transferVio);

                        ViolationBL.DeleteViolationsByLocalId(vio.getLocalViolationId());
                    }
                }
            }

            // Recreate shift driving and shift duty
            if (toRemove.size() > 0) {
                // The rebuild depends only on pending violations that were removed, not on stored
                // ones deleted above.
                int hours = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), newEvent.getAdverseConditions()), driver.getShortHaulEnabled() == 1);
                // The rebuild runs when driving exceeds 8 hours or on-duty exceeds the shift limit
                // for the event's adverse-condition state.
                if (driverAcum.getDrvShiftAcum() > 8 || hours < driverAcum.getOnShiftAcum()) {
                    EventManagerUtil.UpdateEventsForDutyStatusChange(driver, driverAcum, lstViolation, newShiftTimestamp);
                }
            }
        } catch (Exception ex) { }
    }

    /**
     * When the driver has adverse conditions enabled and driving in the shift reaches the base
     * driving limit, the new event is marked with adverse conditions. A previous event that
     * already carried the flag has it applied again and is saved and queued. For a driving
     * interval the call from the driving branch and the later common call can both run.
     */
    private static void setAdverseConditions(Event newEvent, Event oldEvent, Driver driver) {
        if (driver.getAdverseConditions() >= 1) {
            // The driving interval just ended is added only when the previous status was driving;
            // the driving branch has already added it to the shift total as well.
            double hours = driverAcum.getDrvShiftAcum();
            if ("D".equals(oldEvent.getNewDriverStatus())) {
                hours += newEvent.getDurationTime();
            }
            // The threshold is the driving limit computed without adverse conditions.
            if (hours >= EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(), 0, false)) {
                newEvent.setAdverseConditions(EventManagerUtil.enableAdverseCondition(driver.getRuleSet(), newEvent.getAdverseConditions()));

                if (EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), oldEvent.getAdverseConditions())) {
                    oldEvent.setAdverseConditions(EventManagerUtil.enableAdverseCondition(driver.getRuleSet(), oldEvent.getAdverseConditions())); //Only aplicable for alaska
                    EventBL.UpdateEvent(oldEvent);
                    EventBL.AddEventToTransfer(oldEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                }
            }
        }
    }

    /**
     * Moves the accumulator's last-break timestamp to the new event when the time since the last
     * driving qualifies as a break of at least 30 minutes, and clears the break violation flag. It
     * does nothing when the previous event was a driving duty status or the new event is already
     * the last-break point.
     */
    private static void setLast30BreakTimestamp(Event newEvent, Event oldEvent) {
        if (newEvent.getTimestamp() != driverAcum.getLastBreakTimestamp()) {
            if (!(oldEvent.getEventType() == EventType.DUTY_STATUS.ordinal() && oldEvent.getEventCode() == EventCode.DRIVING.ordinal())) {
                // If the previous event was itself the last-break point, the non-driving stretch
                // continues and the marker moves forward without a length check.
                if (oldEvent.getTimestamp() == driverAcum.getLastBreakTimestamp()) {
                    driverAcum.setLastBreakTimestamp(newEvent.getTimestamp());
                } else {
                    // DurationTime on the new event is the status that just ended, so a 0.5-hour
                    // status or off-duty run qualifies on its own.
                    boolean is30MinutesBreak = newEvent.getDurationTime() >= 0.5 || newEvent.getOffAcumUSA() >= 0.5;
                    if (!is30MinutesBreak) {
                        // Otherwise, the time from a driving-related header found between the
                        // shift start and the new event up to the new event is measured. For
                        // example, 2400 seconds gives 0.67 hours, which qualifies.
                        Header drivingEvent = EventBL.getNextToFirstPreviousDriving(newEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp(), newEvent.getTimestamp());
                        long startAccum = newEvent.getTimestamp();
                        if (drivingEvent != null) {
                            long endAccum = drivingEvent.getTimestamp();
                            double diff = (startAccum - endAccum) / 3600.0;
                            is30MinutesBreak = diff >= 0.5;
                        }
                    }
                    // A qualifying break resets the break-violation flag so a later missed break
                    // can be flagged again.
                    if (is30MinutesBreak) {
                        driverAcum.setLastBreakTimestamp(newEvent.getTimestamp());
                        driverAcum.setVioBreak(0);
                    }
                }
            }
        }
    }
}
