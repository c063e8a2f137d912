/*
 * Keeps per-driver hours-of-service totals up to date each time a new duty-status event is
 * recorded, and records any shift violations found. UpdateValuesForDutyStatusChange is the entry
 * point. It loads or creates the driver's DriverAcum and classifies the span since the previous
 * event by the previous duty status. It then hands that span to onDutyTime, drivingDutyTime,
 * sbDutyTime or offDutyTime, which grow event and shift totals or call ResetShift once enough off
 * time has built up. Violations are checked only when driving starts or ends, and the event,
 * totals and violations are then stored and queued for transfer. The static fields
 * lastShiftStartTimestamp, lastPSEvent and the allowed-hours limits are shared by every call: one
 * call sets them and later helpers in the same call read them.
 */
package bussinessLogic.rulesets.alberta;

import apollo.hos.R;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.ViolationBL;
import bussinessLogic.rulesets.EventEndPoint;
import bussinessLogic.rulesets.EventManagerUtil;

import ecm.connection.ConnectionManager;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.GPSLocation;
import modelClasses.Violation;
import modelClasses.event.Event;
import modelClasses.event.EventCodeDeferral;
import modelClasses.event.EventInformation;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventTypeInfo;
import modelClasses.event.Header;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

/**
 * All members are static, so every driver processed in the app shares the same class-level fields.
 */
public class EventManagerAlberta {

    /**
     * Prefix for messages sent to Crashlytics so reports show which method failed.
     */
    private static final String TAG = "EventManagerAlberta";
    /**
     * Holds the shift start that was in effect before the latest reset.
     * UpdateValuesForDutyStatusChange sets it, and ResetShift sets it again before overwriting the
     * shift start. GetEventPS and moveDeferralShift read it as the lower bound of their searches.
     */
    private static long lastShiftStartTimestamp = 0;
    /**
     * Set in UpdateValuesForDutyStatusChange to the PS event found between the last shift start
     * and the previous event, and cleared when the previous status is driving. A null value makes
     * UpdateAcumOfEvents do nothing.
     */
    private static Event lastPSEvent = null;  //se utiliza para los acum
    /**
     * Shift and cycle limits in hours, filled by UpdateAllowedValues just before each violation
     * check. A value of 0 turns off the checks that use it.
     */
    private static int allowedShiftDriving;
    private static int allowedShiftOnDuty;
    private static int allowedShiftFrame;
    private static int allowedCycleOnDuty;

    /**
     * @param currentDriver Current driver
     * @param codriver      codriver
     * @param driverAcum    driver acum
     * @param currentEvent  latest event
     * @return true if can be in personal use, false otherwise
     */
    public static boolean ActivatePersonalUse(Driver currentDriver, Driver codriver, DriverAcum driverAcum, Event currentEvent) {
        // The result is true only if all of these hold: the driver's personal-use flag is nonzero,
        // the device is connected, any codriver is not in YM, D or PU, and the daily PU total is
        // absent or below the fixed limit. Any exception yields false.
        try {

            if (currentDriver != null && currentDriver.getPersonalUse() != 0) {
                if (ConnectionManager.getInstance().isDeviceConnected()) {
                    if (codriver != null) {
                        String codriverDutyStatus = DriverBL.GetNewDutyStatus(codriver.getHosDriverId());
                        if ("YM".equals(codriverDutyStatus) || "D".equals(codriverDutyStatus) || "PU".equals(codriverDutyStatus)) {
                            return false;
                        }
                    }

                    // With no acum record yet there is nothing to check, so personal use is
                    // allowed at once.
                    if (driverAcum == null || (driverAcum.getPuDailyAcum() < 46.6028)) {
                        if (driverAcum != null) {
                            // If there is no event before the current one, checkViolations
                            // receives a null previous event, adds nothing, and the method returns
                            // true.
                            Event currentEventBefore = EventBL.GetBefore(currentDriver.getHosDriverId(), currentEvent.getTimestamp());
                            List<Violation> violations = new ArrayList<>();
                            // The off-time argument is 0, so the after-six-hours break check,
                            // which needs more than 6, can never fire here.
                            checkViolations(currentEvent, currentEventBefore, driverAcum, currentDriver, violations, 0);
                            if (violations.size() == 0) {
                                return true;
                            }
                        } else {
                            return true;
                        }
                    }
                }
            }

            return false;
        } catch (Exception ignore) {
            return false;
        }
    }

    /**
     * Enable the adverse condition.
     *
     * @param adverseCondition adverse condition
     */
    public static int EnableAdverseCondition(final int adverseCondition) {

        // Sets the bit with value 2 and keeps the others: 0 gives 2, 5 gives 7.
        return adverseCondition | 2;
    }

    /**
     * Disable the adverse condition.
     *
     * @param adverseCondition adverse condition
     */
    public static int DisableAdverseCondition(int adverseCondition) {

        // The mask keeps only the low eight bits, minus the bit with value 2: 7 gives 5 and 2
        // gives 0.
        return adverseCondition & 0xfd;
    }

    /**
     * Gets the start of the day of an event, the initial timestamp
     *
     * @param endDateTimeStamp        current datetime
     * @param dayStartTimeTimestamp   current day start timestamp
     * @return the start time of an event.
     */
    public static long GetDayStartTime(long dayStartTimeTimestamp, long endDateTimeStamp) {

        // Counts whole days elapsed, truncated toward zero. With a start of 0 and an end of 200000
        // s, the count is 2.31, which becomes 2, so 172800 is returned. An end a little before the
        // start truncates to 0 and returns the start unchanged.
        int differenceDay = (int) ((endDateTimeStamp - dayStartTimeTimestamp) / 3600.0 / 24.0);
        return (long) (dayStartTimeTimestamp + differenceDay * 24 * 3600.0);
    }

    /**
     * Gets the start of the day on duty time passed in an event
     *
     * @param shiftStartTimestamp start shift timestamp
     * @param endDateTimeStamp    current datetime
     * @param eventTimestamp      timestamp of the event
     * @return the shift start timestamp when it lies after the event and before the end datetime, 0 otherwise
     */
    public static long GetStartDayInsideStatus(long shiftStartTimestamp, long eventTimestamp, long endDateTimeStamp) {

        // Both bounds are strict, so a shift start equal to either timestamp returns 0.
        if ((shiftStartTimestamp > eventTimestamp)
                && (shiftStartTimestamp < endDateTimeStamp)) {
            return shiftStartTimestamp;
        }
        return 0;
    }

    /**
     * Determines if adverse condition is enable
     *
     * @param adverseCondition adverse condition
     * @return on adverse condition enabled
     */
    public static boolean IsAdverseConditionEnable(int adverseCondition) {
        // Tests only the bit that EnableAdverseCondition sets and DisableAdverseCondition clears.
        return (adverseCondition & 2) == 2;
    }

    /**
     * @param e current event
     * @return True if driver has a codriver
     */
    public static boolean IsTeamDriver(Event e) {
        try {
            // A codriver id of 0 or less, or one equal to the driver's own id, counts as driving
            // alone.
            return (e.getHosCoDriverId() > 0 && (e.getHosDriverId() != e.getHosCoDriverId()));
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".IsTeamDriver: ", ex.getMessage());
        }

        return false;
    }

    /**
     * Copies the deferral day, timestamp and deferred off-duty minutes from the newest matching
     * deferral event onto the acum. The search runs from the current shift start to now.
     */
    private static void LoadDeferralInformation(DriverAcum acum, Driver driver) {

        try {
            // Event timestamps are in seconds, so the current time is converted from milliseconds.
            long timeTimeStamp = System.currentTimeMillis() / 1000;
            // Builds a quoted, comma-separated list of the NONE, DAY_1 and DAY_2 codes to pass as
            // the code filter. Only rule set 20 is searched.
            String strDeferralCodes = "'" + EventCodeDeferral.NONE.getCode() + "'";
            strDeferralCodes += ",'" + EventCodeDeferral.DAY_1.getCode() + "'";
            strDeferralCodes += ",'" + EventCodeDeferral.DAY_2.getCode() + "'";
            List<Integer> ruleSets = new ArrayList<Integer>();
            ruleSets.add(20);
            Event eventDeferral = EventBL.existDeferralEventByCodeAndRuleSet(driver.getHosDriverId(), acum.getShiftStartTimestamp(), timeTimeStamp, strDeferralCodes, ruleSets);
            // A missing event, or one with code 0, leaves the acum's deferral fields as they were.
            if (eventDeferral != null && eventDeferral.getEventCode() != 0) {
                acum.setDeferralDay(eventDeferral.getEventCode());
                acum.setDeferralTimestamp(eventDeferral.getTimestamp());
                acum.setOffDutyTimeDeferred(eventDeferral.getOffDutyTimeDeferred());
            }
        } catch (Exception ex) {
            //do nothing
        }
    }

    /**
     * Dropping the PS marker means the next reset will not recompute totals of earlier events.
     */
    private static void ResetPS() {
        if (lastPSEvent != null) {
            lastPSEvent = null;
        }
    }

    /**
     * Starts a new shift at the current event: shift totals, violation flags and split-sleeper
     * state go back to zero.
     */
    private static void ResetShift(DriverAcum DriverAcum, Event currentEvent, Event previousEvent, Driver driver) {
        DriverAcum.setDrvShiftAcum(0);
        DriverAcum.setOnShiftAcum(0);
        // The old shift start must be saved before it is overwritten, because moveDeferralShift
        // searches between the old and new starts.
        lastShiftStartTimestamp = DriverAcum.getShiftStartTimestamp();
        DriverAcum.setShiftStartTimestamp(currentEvent.getTimestamp());
        DriverAcum.setVioDrvShift(0);
        DriverAcum.setVioOnShift(0);
        DriverAcum.setVioShift(0);
        DriverAcum.setVioBreak(0);
        DriverAcum.setSbSplitDuration(0);
        DriverAcum.setSbSplitTimestamp(0);

        // The event that starts the shift begins with zero on-duty and driving totals.
        currentEvent.setOnAcum(0);
        currentEvent.setdAcum(0);
        // Only the latest reset event keeps the reset marker. The previous event loses it, and the
        // change is saved and queued so the server sees it too.
        if (previousEvent.getResetType() == 1) {
            previousEvent.setResetType(0);
            EventBL.UpdateEvent(previousEvent);
            EventBL.AddEventToTransfer(previousEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
        }

        // Reset type 1 also tells offDutyTime and sbDutyTime to run UpdateAcumOfEvents.
        currentEvent.setResetType(1);
        //Agrego los Programados de reset.
        if (DriverAcum.getDeferralDay() == 1) {
            String description = MyApplication.GetAppContext().getString(R.string.deferral_shift_2);
            moveDeferralShift(currentEvent, DriverAcum, driver, 2, description, DriverAcum.getOffDutyTimeDeferred());
        } else if (DriverAcum.getDeferralDay() == 2) {
            String description = MyApplication.GetAppContext().getString(R.string.text_remark_none);
            moveDeferralShift(currentEvent, DriverAcum, driver, 0, description, 0);
        }
    }

    /**
     * Recomputes the durations and running totals of the events between lastPSEvent and the
     * current event. Each event is measured from the one before it and classified by that earlier
     * event's status.
     */
    private static void UpdateAcumOfEvents(Event currentEvent, Event previousEvent, DriverAcum drivereAcum, Driver driver, double offTimeDuration) {
        try {
            // Work on a local copy so the stored PS event is not modified
            Event previousPSEvent = lastPSEvent;
            if (previousPSEvent != null) {
                List<Event> events = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), previousPSEvent.getTimestamp(), currentEvent.getTimestamp());
                if (!events.isEmpty()) {
                    // The first event of the range is skipped; each remaining event gets the span
                    // since the event before it.
                    events.remove(0);
                    for (Event event : events) {
                        String dutyStatus = EventBL.GetNewDutyStatus(previousPSEvent);
                        // Converts seconds to hours: 5400 s gives 1.5 h.
                        double duration = (event.getTimestamp() - previousPSEvent.getTimestamp()) / 3600.0;
                        switch (dutyStatus) {
                            case "ON":
                            case "D":
                            case "YM":
                                event.setOnDuty(duration);
                                event.setOnAcum(previousPSEvent.getOnAcum() + duration);
                                // Spans that follow an on-duty status also add to the shift
                                // on-duty total.
                                drivereAcum.setOnShiftAcum(drivereAcum.getOnShiftAcum() + duration);
                                break;
                            case "SB":
                            case "OFF":
                            case "PU":
                            case "PS":
                                event.setOnDuty(0);
                                event.setOffDuty(duration);
                                event.setOffAcum(previousPSEvent.getOffAcum() + duration);
                                event.setOnAcum(previousPSEvent.getOnAcum());

                                // A PS span takes its hours back off the daily and cycle on-duty
                                // totals, but only when the event falls after the start of that
                                // day or cycle.
                                if ("PS".equals(dutyStatus)) {

                                    if (event.getTimestamp() > drivereAcum.getDayStartTimestamp())
                                        drivereAcum.setOnDailyAcum(drivereAcum.getOnDailyAcum() - duration);
                                    if (event.getTimestamp() > drivereAcum.getCycleStartTimestamp())
                                        drivereAcum.setOnCycleAcum(drivereAcum.getOnCycleAcum() - duration);
                                }
                                break;
                        }
                        // Each recomputed event is saved and queued, and the acum is saved again,
                        // on every pass through the loop.
                        EventBL.UpdateEvent(event);
                        EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                        DriverAcumBL.UpdateDriverAcum(drivereAcum);
                        // The chain moves forward so the next event is measured from the one just
                        // handled.
                        previousPSEvent = event;

                    }
                    // The previous event takes the totals of the last recomputed event. The
                    // current event's off totals are then built on them, and its on total replaces
                    // the 0 set by ResetShift.
                    previousEvent.setOffDuty(previousPSEvent.getOffDuty());
                    previousEvent.setOffAcum(previousPSEvent.getOffAcum());
                    previousEvent.setOnDuty(previousPSEvent.getOnDuty());
                    previousEvent.setOnAcum(previousPSEvent.getOnAcum());

                    currentEvent.setOffDuty(offTimeDuration);
                    currentEvent.setOffAcum(previousEvent.getOffAcum() + offTimeDuration);
                    currentEvent.setOnAcum(previousEvent.getOnAcum());
                }
            }
        } catch (Exception e) {
            //do nothing
        }
    }

    /**
     * Fills the static allowed-hours limits from the driver's rule set and jurisdiction. If an
     * exception occurs, any limits not yet assigned keep their values from the last successful
     * call.
     */
    private static void UpdateAllowedValues(Event currentEvent, DriverAcum driverAcum, Driver currentDriver) {
        try {
            if (Utils.isCanada(currentDriver.getRuleSet())) {
                GPSLocation currentGPSLocation = Utils.GetGPSLocation();
                String adverseConditionGPSLocation = null;
                if (currentGPSLocation != null && currentGPSLocation.getLatitude() != 0.0) {
                    adverseConditionGPSLocation = String.valueOf(currentGPSLocation.getLatitude());
                } else if (currentEvent != null) {
                    try {
                        Double.parseDouble(currentEvent.getLatitude());
                        adverseConditionGPSLocation = currentEvent.getLatitude();
                    } catch (Exception ignore) {
                    }
                }
            }

            // Whether adverse conditions apply depends on both the rule set and the event's
            // adverse-condition bits. When they apply, the shift driving and on-duty limits may
            // change, and the short-haul flag also feeds into the on-duty limit.
            boolean isAdverseConditionEnable = EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(currentDriver.getRuleSet(), currentEvent.getAdverseConditions());
            allowedShiftDriving = EventManagerUtil.getDrivingShiftHoursAmount(currentDriver.getRuleSet(), currentDriver.getJurisdictionCode(), isAdverseConditionEnable);
            allowedShiftOnDuty = EventManagerUtil.getOnDutyShiftHoursAmount(currentDriver.getRuleSet(), currentDriver.getJurisdictionCode(), isAdverseConditionEnable, currentDriver.getShortHaulEnabled() == 1);
            allowedShiftFrame = EventManagerUtil.getShiftHoursAmount(currentDriver.getRuleSet(), currentDriver.getJurisdictionCode());
            allowedCycleOnDuty = EventManagerUtil.getOnDutyCycleHoursAmount(currentDriver.getRuleSet(), currentDriver.getJurisdictionCode());
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateAllowedValues: ", ex.getMessage());
        }
    }

    /**
     * Runs the whole update for one new event: loads the totals, adds the span since the previous
     * event, checks violations, then stores the event, totals and violations. It returns the acum,
     * which may be null if an exception came before it was loaded.
     */
    public static DriverAcum UpdateValuesForDutyStatusChange(Event currentEvent, Event previousEvent, Driver driver, List<Violation> currentViolations
            , int syncMotive, EventInformation eventInformation) {

        // A null list is replaced so violations can still be collected and stored.
        currentViolations = (currentViolations == null) ? new ArrayList<>() : currentViolations;
        DriverAcum driverAcum = null;
        try {
            driverAcum = DriverAcumBL.GetDriverAcum(currentEvent.getHosDriverId());

            long cycleStartTimestamp = EventManagerUtil.GetStartingCycleTimestamp(driver, currentEvent.getTimestamp());

            if (driverAcum == null) {
                // For a driver with no record, this starts fresh totals whose day and shift starts
                // are the current event's timestamp and whose cycle starts at the computed cycle
                // start. The record is then added.
                driverAcum = new DriverAcum(currentEvent.getHosDriverId(), 0, 0, 0, currentEvent.getTimestamp(), cycleStartTimestamp, 0, 0, 0, 0, 0,
                        currentEvent.getTimestamp(), 0, currentEvent.getTimestamp(), 0, currentEvent.getTimestamp(), 0, currentEvent.getTimestamp(), 0, 0, 0, 0,
                        0, 0, 0, cycleStartTimestamp, cycleStartTimestamp, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
                DriverAcumBL.AddDriverAcum(driverAcum);
            } else if (previousEvent == null) {
                driverAcum = new DriverAcum(currentEvent.getHosDriverId(), 0, 0, 0, currentEvent.getTimestamp(), cycleStartTimestamp, 0, 0, 0, 0, 0,
                        currentEvent.getTimestamp(), 0, currentEvent.getTimestamp(), 0, currentEvent.getTimestamp(), 0, currentEvent.getTimestamp(), 0, 0, 0, 0,
                        0, 0, 0, cycleStartTimestamp, cycleStartTimestamp, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
                DriverAcumBL.UpdateDriverAcum(driverAcum);
            }

            // Deferral state has to be loaded before the duty helpers read it to decide on a
            // reset.
            LoadDeferralInformation(driverAcum, driver);
            // Moves the day start forward by whole days so it is the latest day start at or before
            // this event.
            driverAcum.setDayStartTimestamp(GetDayStartTime(driverAcum.getDayStartTimestamp(), currentEvent.getTimestamp()));
            // Captured before any reset in this call, so GetEventPS searches the shift that was in
            // effect.
            lastShiftStartTimestamp = driverAcum.getShiftStartTimestamp();

            if (previousEvent != null) {
                String previousDutyStatus = EventBL.GetNewDutyStatus(previousEvent);
                String currentDutyStatus = EventBL.GetNewDutyStatus(currentEvent);
                // The span of the previous status, in hours; later code reads it back from the
                // event.
                double durationTime = (currentEvent.getTimestamp() - previousEvent.getTimestamp()) / 3600.0;
                currentEvent.setDurationTime(durationTime);

                lastPSEvent = EventBL.GetEventPS(driver.getHosDriverId(), getLastShiftStartTimestamp(), previousEvent.getTimestamp());

                // When the previous event is automatic driving and its client-data flag is 1, the
                // status is taken from the event before it. If that event is missing or flagged
                // the same way, a placeholder OFF event is used.
                if (EventBL.isEventDrivingAutomatic(previousEvent) && previousEvent.getClientData1() == 1) {
                    Event eventBefore = EventBL.GetBefore(previousEvent.getHosDriverId(), previousEvent.getTimestamp());
                    if (eventBefore == null || (EventBL.isEventDrivingAutomatic(eventBefore) && eventBefore.getClientData1() == 1)) {
                        eventBefore = new Event();
                        eventBefore.setNewDriverStatus("OFF");
                        eventBefore.setEventType(1);
                        eventBefore.setEventCode(1);
                        eventBefore.setTimestamp(previousEvent.getTimestamp());
                    }
                    previousDutyStatus = EventBL.GetNewDutyStatus(eventBefore);
                }

                // Statuses not listed here add nothing to any total.
                switch (previousDutyStatus) {
                    case "PS":
                    case "ON":
                    case "YM":
                        onDutyTime(currentEvent, previousEvent, driverAcum, durationTime, driver);
                        break;
                    // Reaching here with the flagged automatic event as previousEvent means the
                    // event before it was driving. In that case the span is not added to the
                    // driving totals, and the previous totals carry over.
                    case "D":
                        ResetPS();
                        if (EventBL.isEventDrivingAutomatic(previousEvent) && previousEvent.getClientData1() == 1) {
                            currentEvent.setOnAcum(previousEvent.getOnAcum());
                            currentEvent.setdAcum(previousEvent.getdAcum());
                        } else {
                            drivingDutyTime(currentEvent, previousEvent, driverAcum, durationTime, driver);
                        }
                        break;
                    case "SB":
                        // The duration read back from the event is the same value stored just
                        // above.
                        sbDutyTime(currentEvent, previousEvent, currentEvent.getDurationTime(), driver, driverAcum);
                        break;
                    case "OFF":
                    case "PU":
                        offDutyTime(currentEvent, previousEvent, currentEvent.getDurationTime(), driver, driverAcum, currentViolations);
                        break;
                }

                // Shift violations are checked only when driving begins or ends. The span passed
                // on is the length of the status just ended.
                if (currentDutyStatus.equals("D") || previousDutyStatus.equals("D")) {
                    checkViolations(currentEvent, previousEvent, driverAcum, driver, currentViolations, durationTime);
                }
            }
            // The id returned by storing the event becomes its header id before the event is
            // queued for transfer.
            int eventId = EventBL.AddEvent(currentEvent);
            currentEvent.setHosHeaderId(eventId);
            EventBL.AddEventToTransfer(currentEvent, syncMotive, eventInformation);
            // Loading again picks up a deferral event created during a reset, since the search now
            // starts at the possibly new shift start.
            LoadDeferralInformation(driverAcum, driver);
            DriverAcumBL.UpdateDriverAcum(driverAcum);

            // Duplicates are removed first. Each remaining violation is then stored, given its
            // local id and queued.
            List<Violation> violations = ViolationBL.RemoveRepeatedViolations(currentViolations);
            for (Violation violation : violations) {
                int violationId = ViolationBL.AddViolation(violation);
                violation.setLocalViolationId(violationId);
                ViolationBL.AddViolationToTransfer(violation);
            }
            EventEndPoint.ProcessEndPoint(currentEvent, previousEvent,driver, driverAcum);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateValuesForDutyStatusChange: ", ex.getMessage());
        }
        return driverAcum;
    }

    /**
     * When the computed cycle start is later than the stored one, the cycle on-duty total is
     * recomputed from the new start with no upper bound, and both values are saved. Exceptions are
     * ignored.
     */
    public static void checkAdjustCycle(DriverAcum driverAcum, Driver driver) {
        if (driverAcum != null && driver != null) {
            try {
                long cycleStartTimestamp2 = EventManagerUtil.GetDaysCycleTimestamp(driverAcum, driver.getRuleSet());
                if (cycleStartTimestamp2 > driverAcum.getCycleStartTimestamp()) {
                    driverAcum.setOnCycleAcum(getOnDutyCycle(driver.getHosDriverId(), cycleStartTimestamp2, 0));
                    driverAcum.setCycleStartTimestamp(cycleStartTimestamp2);
                    DriverAcumBL.UpdateDriverAcum(driverAcum);
                }
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * If any argument is null, nothing is checked and the list is left unchanged.
     */
    private static void checkViolations(Event currentEvent, Event previousEvent, DriverAcum driverAcum, Driver driver, List<Violation> violations, double offTimeDuration) {
        if (currentEvent == null || previousEvent == null || driverAcum == null || driver == null || violations == null) {


        } else {
            try {
                checkViolationsShift(currentEvent, previousEvent, driverAcum, driver, violations, offTimeDuration);
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".CheckViolations: ", ex.getMessage());
            }
        }
    }

    /**
     * Adds break, shift-driving, shift on-duty and shift-frame violations to the list. A flag on
     * the acum marks each kind as raised, so it is added at most once until ResetShift clears the
     * flags.
     */
    private static void checkViolationsShift(Event currentEvent, Event previousEvent, DriverAcum driverAcum, Driver driver, List<Violation> violations, double offTimeDuration) {

        if (currentEvent == null || previousEvent == null || driverAcum == null || driver == null || violations == null) {

        } else {
            try {
                String previousDutyStatus = EventBL.GetNewDutyStatus(previousEvent);
                String currentDutyStatus = EventBL.GetNewDutyStatus(currentEvent);
                // The limits must be refreshed first, because every check below reads the static
                // fields.
                UpdateAllowedValues(currentEvent, driverAcum, driver);

                //break violations from the last driving period and the off time taken after it
                if (currentDutyStatus.equals("D") && driverAcum.getDrvShiftAcum() > 0) {
                    Header lastDrivingHeader = EventBL.FindEventDriving(driver, driverAcum.getShiftStartTimestamp(), currentEvent);
                    if (lastDrivingHeader != null) {
                        Header offStatusAfterDriving = EventBL.GetAfter(driver.getHosDriverId(), lastDrivingHeader.getTimestamp());

                        if (offStatusAfterDriving != null) {
                            double onTimeDuration = (offStatusAfterDriving.getTimestamp() - lastDrivingHeader.getTimestamp()) / 3600.0;
                            // Off time is counted in whole minutes, rounded down.
                            int offDutyDuration = (int) Math.floor((currentEvent.getTimestamp() - offStatusAfterDriving.getTimestamp()) / 60.0);
                            int violationOn = 0;
                            Violation breakViolation = null;
                            if (onTimeDuration >= 3 && onTimeDuration <= 4 && offDutyDuration < 10) {
                                violationOn = EventManagerUtil.getShiftBreakViolationCode(driver.getRuleSet(), 10);
                                breakViolation = new Violation(currentEvent.getHosDriverId(), previousEvent.getTimestamp(), currentEvent.getTimestamp(), violationOn, " 10 Minutes break Shift Driving");
                                driverAcum.setVioBreak(1);
                                violations.add(breakViolation);
                            } else if (onTimeDuration > 4 && onTimeDuration <= 6 && offDutyDuration < 30) {
                                violationOn = EventManagerUtil.getShiftBreakViolationCode(driver.getRuleSet(), 30);
                                breakViolation = new Violation(currentEvent.getHosDriverId(), previousEvent.getTimestamp(), currentEvent.getTimestamp(), violationOn, " 30 Minutes break Shift Driving");
                                driverAcum.setVioBreak(1);
                                violations.add(breakViolation);
                            }
                        }
                    }
                }

                // The span passed in is the driving period that just ended. For example, 7.5 h
                // with a higher driving limit dates the violation 1.5 h before the current event.
                if (previousDutyStatus.equals("D") && driverAcum.getDrvShiftAcum() > 0) {
                    if (allowedShiftDriving > 0 && offTimeDuration > 6 && offTimeDuration < allowedShiftDriving) {
                        int violationOn = EventManagerUtil.getShiftBreakViolationCode(driver.getRuleSet(), 31);
                        long violationTimestamp = (long) (currentEvent.getTimestamp() - ((offTimeDuration - 6) * 3600));
                        Violation breakViolation = new Violation(currentEvent.getHosDriverId(), previousEvent.getTimestamp(), violationTimestamp, violationOn, "  30 Minutes break Shift Driving after 6 Hours Driving");
                        driverAcum.setVioBreak(1);
                        violations.add(breakViolation);
                    }
                }

                // Two cases are checked. Starting to drive while already at the limit dates the
                // violation now. Finishing a driving period above the limit dates it back by the
                // excess, so a limit of 13 with 14.25 h driven places it 1.25 h (4500 s) earlier.
                int violationOn = EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet());
                if (violationOn > 0 && allowedShiftDriving > 0 && driverAcum.getVioDrvShift() == 0) {

                    if (currentDutyStatus.equals("D") && driverAcum.getDrvShiftAcum() >= allowedShiftDriving) {
                        Violation breaksViolation = new Violation(currentEvent.getHosDriverId(), previousEvent.getTimestamp(), currentEvent.getTimestamp(), violationOn,
                                MyApplication.GetAppContext().getString(R.string.x_hrs_shift_driving_limit, allowedShiftDriving));
                        driverAcum.setVioDrvShift(1);
                        violations.add(breaksViolation);
                    }

                    if (driverAcum.getVioDrvShift() == 0 && previousDutyStatus.equals("D") && driverAcum.getDrvShiftAcum() > allowedShiftDriving) {
                        long violationTimestamp = (long) (currentEvent.getTimestamp() - ((driverAcum.getDrvShiftAcum() - allowedShiftDriving) * 3600));
                        Violation breaksViolation = new Violation(currentEvent.getHosDriverId(), previousEvent.getTimestamp(), violationTimestamp, violationOn,
                                MyApplication.GetAppContext().getString(R.string.x_hrs_shift_driving_limit, allowedShiftDriving));
                        driverAcum.setVioDrvShift(1);
                        violations.add(breaksViolation);
                    }
                }

                // Same two cases as the driving limit, applied to shift on-duty hours.
                violationOn = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());
                if (violationOn > 0 && allowedShiftOnDuty > 0 && driverAcum.getVioOnShift() == 0) {
                    if (currentDutyStatus.equals("D") && driverAcum.getOnShiftAcum() >= allowedShiftOnDuty) {
                        Violation violation = new Violation(currentEvent.getHosDriverId(), previousEvent.getTimestamp(), currentEvent.getTimestamp(), violationOn,
                                MyApplication.GetAppContext().getString(R.string.x_hrs_shift_onduty_limit, allowedShiftOnDuty));
                        driverAcum.setVioOnShift(1);
                        violations.add(violation);
                    }

                    if (driverAcum.getVioOnShift() == 0 && previousDutyStatus.equals("D") && driverAcum.getOnShiftAcum() > allowedShiftOnDuty) {
                        long violationTimestamp = (long) (currentEvent.getTimestamp() - ((driverAcum.getOnShiftAcum() - allowedShiftOnDuty) * 3600));
                        Violation violation = new Violation(currentEvent.getHosDriverId(), previousEvent.getTimestamp(), violationTimestamp, violationOn,
                                MyApplication.GetAppContext().getString(R.string.x_hrs_shift_onduty_limit, allowedShiftOnDuty));
                        driverAcum.setVioOnShift(1);
                        violations.add(violation);
                    }
                }

                // The shift-frame deadline is extended by off time taken since the shift start.
                // For example, a 16 h frame with 2 h off gives a deadline 18 h after the start.
                violationOn = EventManagerUtil.getShiftViolationCode(driver.getRuleSet());
                List<Event> eventsShift = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), driverAcum.getShiftStartTimestamp(), currentEvent.getTimestamp());
                double offTimeDurationFromStartShift = EventBL.GetOffTimeFromStartShift(driver, driverAcum, currentEvent, eventsShift);

                if (violationOn > 0 && allowedShiftFrame > 0 && driverAcum.getVioShift() == 0) {
                    if (currentDutyStatus.equals(EventTypeInfo.DUTY_STATUS_D.getShortName())
                            && (driverAcum.getShiftStartTimestamp() + ((allowedShiftFrame + offTimeDurationFromStartShift) * 3600) <= currentEvent.getTimestamp())) {
                        Violation violation = new Violation(currentEvent.getHosDriverId(), previousEvent.getTimestamp(), currentEvent.getTimestamp(), violationOn,
                                MyApplication.GetAppContext().getString(R.string.hours_elapsed_shift, allowedShiftFrame));
                        driverAcum.setVioShift(1);
                        violations.add(violation);
                    }

                    // When driving has just ended past the deadline, the violation is dated at the
                    // deadline itself.
                    if (driverAcum.getVioShift() == 0 && previousDutyStatus.equals(EventTypeInfo.DUTY_STATUS_D.getShortName())
                            && (driverAcum.getShiftStartTimestamp() + ((allowedShiftFrame + offTimeDurationFromStartShift) * 3600) < currentEvent.getTimestamp())) {

                        long violationTimestamp = (long) (driverAcum.getShiftStartTimestamp() + ((allowedShiftFrame + offTimeDurationFromStartShift) * 3600));
                        Violation violation = new Violation(currentEvent.getHosDriverId(), previousEvent.getTimestamp(), violationTimestamp, violationOn,
                                MyApplication.GetAppContext().getString(R.string.hours_elapsed_shift, allowedShiftFrame));
                        driverAcum.setVioShift(1);
                        violations.add(violation);
                    }
                }
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".checkViolationsShift: ", ex.getMessage());
            }
        }
    }

    private static void drivingDutyTime(Event currentEvent, Event previousEvent, DriverAcum driverAcum, double durationTime, Driver driver) {

        try {
            // The exemption is subtracted and Math.max keeps the result non-negative: a 2 h span
            // with a 3 h exemption gives 0 h. Only event and shift totals change here, not daily or cycle
            // totals.
            double driving = Math.max(0, durationTime - EventBL.GetAmountExemption(previousEvent, currentEvent, driver));
            currentEvent.setOnDuty(driving);
            currentEvent.setDriving(driving);
            currentEvent.setOnAcum(previousEvent.getOnAcum() + driving);
            currentEvent.setdAcum(previousEvent.getdAcum() + driving);
            // Driving counts toward both the shift on-duty total and the shift driving total,
            // which checkViolationsShift compares with the limits.
            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + driving);
            driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() + driving);
        } catch (Exception ignore) {
        }
    }

    /**
     * Returns the shift start that was in effect before the latest reset.
     */
    public static long getLastShiftStartTimestamp() {
        return lastShiftStartTimestamp;
    }

    /**
     * Gets the amount of on duty of a Driver in a range of time.
     *
     * @param driverId        driver identifier
     * @param timestamp_1     initial datetime of a range.
     * @param timestamp_2     end datetime of a range.
     * @return Amount of hrs on duty.
     */
    public static double getOnDutyCycle(int driverId, long timestamp_1, long timestamp_2) {

        // Sums hours in ON, D or YM status, and the on-duty part of PS. timestamp_2 of 0 means no
        // upper bound. The sum is 0 when timestamp_1 is not positive or not before timestamp_2.
        // Time after the last returned event is not counted.
        double onTotal = 0;

        if (timestamp_1 > 0 && (timestamp_2 == 0 || timestamp_1 < timestamp_2)) {

            try {
                List<Event> events = EventBL.GetEventsByTimestamps(driverId, timestamp_1, timestamp_2);
                Event previousEvent = null;

                for (Event currentEvent : events) {
                    if (currentEvent.getTimestamp() > timestamp_1) {
                        // The first event after timestamp_1 is measured from the event before it,
                        // or from an OFF placeholder if there is none.
                        if (previousEvent == null)
                            previousEvent = EventBL.GetBefore(driverId, currentEvent.getTimestamp());
                        if (previousEvent == null) {
                            previousEvent = new Event();
                            previousEvent.setNewDriverStatus("OFF");
                        }


                        String duty = EventBL.GetNewDutyStatus(previousEvent);
                        boolean isOnStatus = "ON".equals(duty) || "D".equals(duty) || "YM".equals(duty) ? true : false;
                        // Automatic driving events marked as errors add no on-duty time.
                        if (isOnStatus && !EventBL.isAutomaticDrivingEventMarkedAsError(previousEvent)) {
                            long endTime = 0;
                            // Spans that began before timestamp_1 are clipped to it. A previous
                            // event at timestamp_1 − 1800 with the current one at timestamp_1 +
                            // 3600 adds 1 h.
                            if (previousEvent.getTimestamp() >= timestamp_1) {
                                endTime = currentEvent.getTimestamp() - previousEvent.getTimestamp();
                                onTotal = onTotal + (endTime / 3600.0);
                            } else if (previousEvent.getTimestamp() < timestamp_1) {
                                endTime = currentEvent.getTimestamp() - timestamp_1;
                                onTotal = onTotal + (endTime / 3600.0);
                            }
                        } else if ("PS".equals(duty)) {
                            // PS counts only its on-duty part, kept on the event that closes it.
                            long endTime = currentEvent.getTimestamp() - Math.max(previousEvent.getTimestamp(), timestamp_1);
                            // A 2 h PS span whose closing event records 0.5 h on duty adds 0.5 h.
                            // If the range start clips the span to 0.25 h, it adds 0.25 h.
                            onTotal = onTotal + Math.min(currentEvent.getOnDuty(), endTime / 3600.0);
                        }
                    }
                    // Every event becomes the previous one, including those at or before
                    // timestamp_1, so later spans are measured correctly.
                    previousEvent = currentEvent;
                }

            } catch (Exception ignore) {
            }
        }
        return onTotal;
    }

    /**
     * Moves the acum's deferral state to the given code. It also records a deferral event at the
     * current event unless the ending shift already has one with that code.
     */
    private static void moveDeferralShift(Event currentEvent, DriverAcum DriverAcum, Driver driver, int deferralCode, String deferralDescription, int offDutyTimeDeferred) {

        try {

            // No deferred time clears all three deferral fields. Otherwise only the day changes,
            // and the timestamp and deferred minutes stay.
            if (offDutyTimeDeferred == 0) {
                DriverAcum.setDeferralDay(0);
                DriverAcum.setDeferralTimestamp(0);
                DriverAcum.setOffDutyTimeDeferred(0);
            } else {
                DriverAcum.setDeferralDay(deferralCode);
            }

            String strDeferralCodes = "'" + EventCodeDeferral.NONE.getCode() + "'";
            strDeferralCodes += ",'" + EventCodeDeferral.DAY_1.getCode() + "'";
            strDeferralCodes += ",'" + EventCodeDeferral.DAY_2.getCode() + "'";
            List<Integer> ruleSets = new ArrayList<Integer>();
            ruleSets.add(20);

            // The search window runs from the previous shift start to the new one, which
            // ResetShift has just set.
            Event eventDeferral = EventBL.existDeferralEventByCodeAndRuleSet(driver.getHosDriverId(), lastShiftStartTimestamp, DriverAcum.getShiftStartTimestamp(), strDeferralCodes, ruleSets);
            if (eventDeferral == null || eventDeferral.getEventCode() != deferralCode) {
                EventBL.createDeferralEvent(deferralCode, EventOrigin.AUTOMATICALLY_RECORDED.ordinal(), deferralDescription,
                        currentEvent.getTimestamp(), offDutyTimeDeferred);
            }
        } catch (Exception ignore) {
            //do nothing
        }
    }

    /**
     * Off-duty and PU spans add to the off total, while on-duty and driving totals carry over.
     * Enough off time resets the shift.
     */
    private static void offDutyTime(Event currentEvent, Event previousEvent, double durationTime, Driver currentDriver, DriverAcum driverAcum, List<Violation> violations) {

        try {
            currentEvent.setOffDuty(durationTime);
            currentEvent.setOffAcum(previousEvent.getOffAcum() + durationTime);
            currentEvent.setOnAcum(previousEvent.getOnAcum());
            currentEvent.setdAcum(previousEvent.getdAcum());
            // On deferral day 1, deferred minutes count toward the 8 h. With 120 min deferred, 6 h
            // off is enough.
            if (driverAcum.getDeferralDay() == 1) {
                double offTimeDeferred = driverAcum.getOffDutyTimeDeferred() / 60.0;
                if (currentEvent.getOffAcum() + offTimeDeferred >= 8) {
                    ResetShift(driverAcum, currentEvent, previousEvent, currentDriver);
                }
            } else if (driverAcum.getDeferralDay() == 2) {
                double offTimeDeferred = driverAcum.getOffDutyTimeDeferred() / 60.0;
                if (currentEvent.getOffAcum() >= offTimeDeferred + 8) {
                    ResetShift(driverAcum, currentEvent, previousEvent, currentDriver);
                }
            } else if (currentEvent.getOffAcum() >= 8) {
                ResetShift(driverAcum, currentEvent, previousEvent, currentDriver);
            }
            // After a reset, earlier events are recomputed if a PS event was found in the old
            // shift.
            if (currentEvent.getResetType() == 1) {
                UpdateAcumOfEvents(currentEvent, previousEvent, driverAcum, currentDriver, durationTime);
            }

            // Records the moment the off total first reaches or passes 24 h.
            if (currentEvent.getOffAcum() >= 24.0) {
                driverAcum.setOff24HTimestamp(currentEvent.getTimestamp());
            }


        } catch (Exception e) {
            //do nothing
        }
    }

    /**
     * Adds the on-duty span, less any exemption, to event and shift totals. The exemption is
     * subtracted with a floor of zero, and the driving total carries over.
     */
    private static void onDutyTime(Event currentEvent, Event previousEvent, DriverAcum driverAcum, double durationTime, Driver driver) {

        try {
            double onDuty = Math.max(0, durationTime - EventBL.GetAmountExemption(previousEvent, currentEvent, driver));
            currentEvent.setOnDuty(onDuty);
            currentEvent.setOnAcum(previousEvent.getOnAcum() + onDuty);
            currentEvent.setdAcum(previousEvent.getdAcum());
            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + onDuty);
            // Any on-duty time clears the off total, so off time must build up from zero again
            // before a reset.
            currentEvent.setOffAcum(0.0);

        } catch (Exception e) {
            //do nothing
        }
    }

    /**
     * Sets the status SB
     *
     * @param currentEvent   event to assign status to SB
     * @param previousEvent  event before the current one
     * @param durationTime   duration of the previous status in hours
     * @param driver         driver
     * @param driverAcum     driver acum
     */
    private static void sbDutyTime(Event currentEvent, Event previousEvent, double durationTime, Driver driver, DriverAcum driverAcum) {
        // Sleeper time counts as off time with the same reset thresholds as offDutyTime, and also
        // follows split-sleeper rules when no reset happens.
        try {
            boolean isTeamDriver = IsTeamDriver(currentEvent);
            currentEvent.setOffDuty(durationTime);
            currentEvent.setOffAcum(previousEvent.getOffAcum() + durationTime);
            currentEvent.setOnAcum(previousEvent.getOnAcum());
            currentEvent.setdAcum(previousEvent.getdAcum());

            if (driverAcum.getDeferralDay() == 1) {
                double offTimeDeferred = driverAcum.getOffDutyTimeDeferred() / 60.0;
                if (currentEvent.getOffAcum() + offTimeDeferred >= 8) {
                    ResetShift(driverAcum, currentEvent, previousEvent, driver);
                }
            } else if (driverAcum.getDeferralDay() == 2) {
                double offTimeDeferred = driverAcum.getOffDutyTimeDeferred() / 60.0;
                if (currentEvent.getOffAcum() >= offTimeDeferred + 8) {
                    ResetShift(driverAcum, currentEvent, previousEvent, driver);
                }
            } else if (currentEvent.getOffAcum() >= 8) {
                ResetShift(driverAcum, currentEvent, previousEvent, driver);
            } else if ((currentEvent.getDurationTime() >= 4 && isTeamDriver) || (currentEvent.getDurationTime() >= 2 && !isTeamDriver)) {

                // A solo driver in the CANADA_SOUTH jurisdiction needs 10 h of split sleeper to
                // reset, while everyone else needs 8 h.
                double maxSbSplitDurationAllowed = 8.0;
                if (currentEvent.getDurationTime() >= 2 && !isTeamDriver && driver.getJurisdictionCode() == Core.JurisdictionCoordinates.CANADA_SOUTH.getCode()) {
                    maxSbSplitDurationAllowed = 10.0;
                }
                // The stored split plus this one reaching the maximum resets the shift. For
                // example, a solo driver with 3 h and then 5 h reaches 8 h.
                if ((driverAcum.getSbSplitDuration() + currentEvent.getDurationTime()) >= maxSbSplitDurationAllowed) {
                    ResetShift(driverAcum, currentEvent, previousEvent, driver);
                } else {
                    // Too short to reset: this period replaces the stored split rather than adding
                    // to it.
                    driverAcum.setSbSplitDuration(currentEvent.getDurationTime());
                    driverAcum.setSbSplitTimestamp(currentEvent.getTimestamp());
                }
            } else {
                // A sleeper period too short to qualify clears any stored split part.
                driverAcum.setSbSplitDuration(0);
                driverAcum.setSbSplitTimestamp(0);
            }

            if (currentEvent.getResetType() == 1) {
                UpdateAcumOfEvents(currentEvent, previousEvent, driverAcum, driver, durationTime);
            }

            if (currentEvent.getOffAcum() >= 24.0) {
                driverAcum.setOff24HTimestamp(currentEvent.getTimestamp());
            }

        } catch (Exception ex) {
            //do nothing
        }
    }

    /**
     * Lets other code set the shift start that GetEventPS and moveDeferralShift search from.
     */
    public static void setLastShiftStartTimestamp(long lastShiftStartTimestamp) {
        EventManagerAlberta.lastShiftStartTimestamp = lastShiftStartTimestamp;
    }
}
