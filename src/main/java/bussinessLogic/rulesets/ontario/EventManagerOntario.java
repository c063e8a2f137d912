/*
 * Computes hours-of-service totals and violations for the Ontario ruleset each time a driver's
 * duty status changes. UpdateValuesForDutyStatusChange loads or creates the driver's DriverAcum,
 * moves the day start forward, and dispatches on the previous status to onDutyTime,
 * drivingDutyTime, sbDutyTime or offDutyTime. Those helpers add the elapsed hours to the event and
 * shift totals, may reset the shift or cycle, and then hand over to DayEventManagerOntario. When
 * driving starts or ends, shift and cycle violations are checked, and the event, totals and
 * violations are saved before EventEndPoint runs. Static fields hold the limits and the shift and
 * PS context between calls, and they are shared by every driver.
 */
package bussinessLogic.rulesets.ontario;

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
import modelClasses.event.EventInformation;
import modelClasses.event.EventTypeInfo;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

public class EventManagerOntario {
    private static final String TAG = "EventManagerOntario";
    /**
     * PS-status event found between the previous shift start and the event before the current one.
     * It is set in UpdateValuesForDutyStatusChange before the status dispatch, read by
     * UpdateAcumOfEvents, and passed on to DayEventManagerOntario.
     */
    private static Event lastPSEvent = null;
    /**
     * Shift start that was in effect before the latest change. It is written before ResetShift
     * overwrites the stored shift start, and it is the lower bound of the lastPSEvent query.
     */
    private static long lastShiftStartTimestamp = 0;
    /**
     * Hour limits filled by UpdateAllowedValues just before each violation check. A value of 0
     * disables its check, because every check requires the limit to be greater than 0.
     */
    private static int allowedCycleOnDuty = 0;

    private static int allowedShiftDriving = 0;
    private static int allowedShiftOnDuty = 0;
    private static int allowedShiftFrame = 0;

    /**
     * Decides whether personal use may begin. The answer is false when there is no driver,
     * personal use is 0, or the device is not connected. It is also false when the co-driver's
     * status is YM, D or PU, when the daily PU total reaches the threshold, or when a violation
     * check produces anything. Any exception also yields false.
     */
    public static boolean ActivatePersonalUse(Driver driver, Driver coDriver, DriverAcum driverAcum,
                                              Event personalUseEvent) {
        try {
            // Verify if driverId and rules have value
            if (driver == null || driver.getPersonalUse() == 0 || !ConnectionManager.getInstance().isDeviceConnected()) {
                return false;
            }
            // verify the co driver is moving
            if(coDriver != null){
                // A co-driver who is moving or already in personal use blocks activation for this
                // driver.
                String ns = DriverBL.GetNewDutyStatus(coDriver.getHosDriverId());
                if ("YM".equals(ns) ||
                        "D".equals(ns) ||
                        "PU".equals(ns)){
                    return false;
                }
            }

            // Compares the stored daily personal-use total against a fixed threshold, inclusively.
            if (driverAcum != null && driverAcum.getPuDailyAcum() >= 46.6028) {
                return false;
            }

            //checks violations
            if (driverAcum != null) {
                // The violation check runs as if personal use began at the requested time,
                // measured against the driver's last event before it. This may set violation flags
                // on the passed driverAcum object, but nothing is saved here.
                Event lastEvent = EventBL.GetBefore(driver.getHosDriverId(), personalUseEvent.getTimestamp());

                List<Violation> violations = new ArrayList<>();
                checkViolations(personalUseEvent, lastEvent, driverAcum, driver, violations);
                // An empty list means no rule would be broken, so personal use is allowed.
                return violations.size() == 0;
            }

            // With no totals record, only the driver, device and co-driver checks apply.
            return true;
        } catch (Exception ex) {

        }
        return false;
    }

    /**
     * Clears the bit of value 2 and keeps only the low eight bits. For example, 0x07 becomes 0x05.
     */
    public static int DisableAdverseCondition(int currentFlag) {
        return currentFlag & 0xFD;
    }

    /**
     * Sets the bit of value 2 and leaves the others as they are. For example, 0x05 becomes 0x07.
     */
    public static int EnableAdverseCondition(int currentFlag) {
        return currentFlag | 0x00000002;
    }

    /**
     * Moves a day start forward by whole 24-hour steps. If the previous start is 0 and the event
     * is at 100000 s, that is 1.157 days, truncated to 1, so the result is 86400. The cast
     * truncates toward zero, so an event less than a day before the previous start returns that
     * same start.
     */
    public static long GetDayStartTime(long previousDayStartTimestamp, long eventTimestamp) {
        double offsetDays = (eventTimestamp - previousDayStartTimestamp) / 3600.0 / 24.0;
        return previousDayStartTimestamp + ((long) offsetDays) * 24 * 3600;
    }

    /**
     * Returns the timestamp only when it lies strictly between the two crossing times, and 0
     * otherwise. With start 100 and end 200: 150 gives 150, while 100 and 200 both give 0.
     */
    public static long GetStartDayInsideStatus(long timestamp, long startCrossingTimestamp,
                                               long endCrossingTimestamp) {
        return timestamp <= startCrossingTimestamp || endCrossingTimestamp <= timestamp ?
                0 : timestamp;
    }

    /**
     * Tests the same bit that EnableAdverseCondition sets and DisableAdverseCondition clears.
     */
    public static boolean IsAdverseConditionEnable(int eventFlag) {
        return (eventFlag & 0x00000002) == 0x00000002;
    }

    /**
     * A team drive needs a positive co-driver id that differs from the driver id. Any exception,
     * for example on a null event, is reported and counts as not a team drive.
     */
    public static boolean IsTeamDriver(Event event) {
        try {
            return event.getHosCoDriverId() > 0 && event.getHosDriverId() != event.getHosCoDriverId();
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".IsTeamDriver: ", ex.getMessage());
        }
        return false;
    }

    /**
     * Fills the deferral fields of driverAcum from a deferral event inside the current stored day.
     * A non-zero event code becomes the deferral day, and the deferral timestamp is the start of
     * the day containing that event. Otherwise the day and timestamp are cleared, but
     * offDutyTimeDeferred keeps its old value. Exceptions are ignored, leaving whatever was
     * already set.
     */
    private static void LoadDeferralInformation(DriverAcum driverAcum, Driver driver) {
        try {
            // The day window is inclusive, ending one second before the next day start (dayStart +
            // 86399).
            long endDate = driverAcum.getDayStartTimestamp() + 24 * 3600 - 1;
            Event auxEvent = EventBL.existDeferralEventForCanada(driver.getHosDriverId(),
                    driverAcum.getDayStartTimestamp(), endDate);
            if (auxEvent != null && auxEvent.getEventCode() != 0) {
                driverAcum.setDeferralDay(auxEvent.getEventCode()); // Set deferral day
                driverAcum.setDeferralTimestamp(DayEventManagerOntario.GetDayStartTime(driverAcum.getDayStartTimestamp(),
                        auxEvent.getTimestamp()));
                driverAcum.setOffDutyTimeDeferred(auxEvent.getOffDutyTimeDeferred());
            } else {
                driverAcum.setDeferralDay(0); // Clear deferral day
                driverAcum.setDeferralTimestamp(0);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Starts a new cycle at the starting-cycle timestamp computed for the current event time. The
     * day start and the 24-hour-off anchor are moved to that timestamp, and the cycle total and
     * cycle violation flags are cleared.
     */
    private static void ResetCycle(Driver driver, DriverAcum driverAcum, Event currentEvent,
                                   Event eventBefore) {
        driverAcum.setCycleStartTimestamp(EventManagerUtil.GetStartingCycleTimestamp(driver, currentEvent.getTimestamp()));
        driverAcum.setDayStartTimestamp(driverAcum.getCycleStartTimestamp());
        driverAcum.setOff24HTimestamp(driverAcum.getCycleStartTimestamp());
        driverAcum.setOnCycleAcum(0.0);
        driverAcum.setVio24HCycle2(0);
        driverAcum.setVio24Off(0);
        driverAcum.setVioOnCycle(0);
        // Only one event should carry a reset marker. Any marker on the previous event, shift or
        // cycle, is removed, saved and queued for transfer before the current event is tagged 2.
        if (eventBefore.getResetType() != 0) {
            eventBefore.setResetType(0);
            EventBL.UpdateEvent(eventBefore);
            EventBL.AddEventToTransfer(eventBefore, Core.TransferMotive.ADD_EVENT.ordinal(), null);
        }
        // When ResetShift already ran for this event, its marker 1 is overwritten here by 2.
        currentEvent.setResetType(2);
    }

    /**
     * Opens a new shift at the current event. It zeros the shift totals, the shift violation flags
     * and the sleeper split, and the current event's on-duty and driving totals. The old shift
     * start is kept in lastShiftStartTimestamp.
     */
    private static void ResetShift(DriverAcum driverAcum, Event currentEvent, Event eventBefore) {
        driverAcum.setDrvShiftAcum(0.0);
        driverAcum.setOnShiftAcum(0.0);
        setLastShiftStartTimestamp(driverAcum.getShiftStartTimestamp());
        driverAcum.setShiftStartTimestamp(currentEvent.getTimestamp());
        driverAcum.setVioDrvShift(0);
        driverAcum.setVioOnShift(0);
        driverAcum.setVioShift(0);
        driverAcum.setSbSplitDuration(0.0);
        driverAcum.setSbSplitTimestamp(0L);
        currentEvent.setOnAcum(0.0);
        currentEvent.setdAcum(0.0);
        // Only a shift marker (1) on the previous event is removed, so a cycle marker (2) there
        // survives.
        if (eventBefore.getResetType() == 1) {
            eventBefore.setResetType(0);
            EventBL.UpdateEvent(eventBefore);
            EventBL.AddEventToTransfer(eventBefore, Core.TransferMotive.ADD_EVENT.ordinal(), null);
        }
        currentEvent.setResetType(1);
    }

    /**
     * After a shift reset, rewalks every event from lastPSEvent up to the current event. Each gap
     * is counted by the status of the event that precedes it in the walk, and every event is saved
     * and queued along the way. Does nothing when no PS event was found, and reports any
     * exception.
     */
    private static void UpdateAcumOfEvents(Event currentEvent, Event eventBefore,
                                           DriverAcum driverAcum, Driver driver, double elapsedTime) {
        try {
            Event lastEventPS = lastPSEvent;
            if (lastEventPS == null) {
                return;
            }
            List<Event> eventsBetweenHistory = EventBL.GetEventsByTimestamps(driver.getHosDriverId(),
                    lastEventPS.getTimestamp(), currentEvent.getTimestamp());

            // The first result is taken to be lastEventPS itself, so it is dropped and the walk
            // starts with the event after it.
            if (!eventsBetweenHistory.isEmpty()) { // remove first event that its lastEventPS
                eventsBetweenHistory.remove(0);

                for (Event eventsBetween : eventsBetweenHistory) {
                    String newDutyStatus = EventBL.GetNewDutyStatus(lastEventPS);
                    // Gap in hours from the preceding event. For example, a PS event at 10:00
                    // followed by an event at 11:30 gives 1.5.
                    double dutyTime = (eventsBetween.getTimestamp() - lastEventPS.getTimestamp()) / 3600.0;

                    switch (newDutyStatus) {
                        case "ON":
                        case "D":
                        case "YM":
                            eventsBetween.setOnDuty(dutyTime);
                            eventsBetween.setOnAcum(lastEventPS.getOnAcum() + dutyTime);
                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + dutyTime);
                            break;
                        case "OFF":
                        case "PU":
                        case "SB":
                        case "PS":
                            eventsBetween.setOnDuty(0.0);
                            eventsBetween.setOffDuty(dutyTime);
                            eventsBetween.setOffAcum(lastEventPS.getOffAcum() + dutyTime);
                            eventsBetween.setOnAcum(lastEventPS.getOnAcum());
                            if ("PS".equals(newDutyStatus)){
                                // PS time is taken back out of the daily and cycle on-duty totals,
                                // but only for events after the day start or cycle start
                                // respectively.
                                if (eventsBetween.getTimestamp() > driverAcum.getDayStartTimestamp())
                                    driverAcum.setOnDailyAcum(driverAcum.getOnDailyAcum() - dutyTime);
                                if (eventsBetween.getTimestamp() > driverAcum.getCycleStartTimestamp())
                                    driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() - dutyTime);
                            }
                            break;
                    }

                    // Each event is saved and queued, and the totals are saved on every iteration
                    // rather than once at the end.
                    EventBL.UpdateEvent(eventsBetween);
                    EventBL.AddEventToTransfer(eventsBetween, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                    DriverAcumBL.UpdateDriverAcum(driverAcum);
                    // The processed event becomes the reference for the next gap.
                    lastEventPS = eventsBetween;
                }

                // Update the event before
                eventBefore.setOffDuty(lastEventPS.getOffDuty());
                eventBefore.setOffAcum(lastEventPS.getOffAcum());
                eventBefore.setOnDuty(lastEventPS.getOnDuty());
                eventBefore.setOnAcum(lastEventPS.getOnAcum());

                // Update the current event
                currentEvent.setOffDuty(elapsedTime);
                currentEvent.setOffAcum(eventBefore.getOffAcum() + elapsedTime);
                currentEvent.setOnAcum(eventBefore.getOnAcum());
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateAcumOfEvents: ", ex.getMessage());
        }
    }

    /**
     * Refreshes the four static hour limits from the ruleset, the jurisdiction, the
     * adverse-condition flag of lastEvent and the short-haul flag. If lastEvent is null, the
     * exception is reported and the limits keep the values from the previous call.
     */
    private static void UpdateAllowedValues(Event lastEvent, DriverAcum driverAcum, Driver driver) {
        try {

            if (Utils.isCanada(driver.getRuleSet())) {
                GPSLocation location = Utils.GetGPSLocation();
                if (location != null && location.getLatitude() != 0) {
                    String lat = String.valueOf(location.getLatitude());

                } else if (lastEvent != null) {
                    try {
                        Double auxiliarLatitude = Double.parseDouble(lastEvent.getLatitude());
                        String lat = lastEvent.getLatitude();
                    } catch (Exception ex) {

                    }
                }
            }
            boolean adverseCondition = EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), lastEvent.getAdverseConditions());

            // driving shift
            allowedShiftDriving = EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(),
                    driver.getJurisdictionCode(), adverseCondition);

            // onDuty shift
            allowedShiftOnDuty = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(),
                    driver.getJurisdictionCode(), adverseCondition, driver.getShortHaulEnabled().intValue() == 1);

            // shift frame
            allowedShiftFrame = EventManagerUtil.getShiftHoursAmount(driver.getRuleSet(),
                    driver.getJurisdictionCode());

            allowedCycleOnDuty = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(),
                    driver.getJurisdictionCode());

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateAllowedValues: ", ex.getMessage());
        }
    }

    /**
     * Main entry for a status change. It returns the driver's totals record, which is saved unless
     * an exception interrupts the flow. If an exception occurs after loading, the returned record
     * may be partly updated and unsaved, or null if loading itself failed. A null violations list
     * is replaced by a local one, so found violations are still stored.
     */
    public static DriverAcum UpdateValuesForDutyStatusChange(
            Event currentEvent, Event eventBefore, Driver driver, List<Violation> violations,
            int transferOnGoOffDuty, EventInformation eInfo) {

        List<Violation> violationList = violations == null ? new ArrayList<>() : violations;
        DriverAcum driverAcum = null;

        try {
            driverAcum = DriverAcumBL.GetDriverAcum(currentEvent.getHosDriverId());
            long startCycleTimestamp = EventManagerUtil.GetStartingCycleTimestamp(driver,
                    currentEvent.getTimestamp());

            // With no stored record, a fresh one is created and inserted. With a record but no
            // previous event, the stored record is overwritten by a fresh one. In both cases the
            // start-type fields are set to the current event time and the cycle fields to the
            // computed cycle start.
            if (driverAcum == null) {
                driverAcum = new DriverAcum(currentEvent.getHosDriverId(), 0, 0, 0,
                        currentEvent.getTimestamp(), startCycleTimestamp, 0, 0, 0, 0, 0,
                        currentEvent.getTimestamp(), 0, currentEvent.getTimestamp(), 0,
                        currentEvent.getTimestamp(), 0, currentEvent.getTimestamp(), 0, 0, 0, 0, 0, 0,
                        0, startCycleTimestamp, startCycleTimestamp, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                        0);
                DriverAcumBL.AddDriverAcum(driverAcum);
            } else if (eventBefore == null) {
                driverAcum = new DriverAcum(currentEvent.getHosDriverId(), 0, 0, 0,
                        currentEvent.getTimestamp(), startCycleTimestamp, 0, 0, 0, 0, 0,
                        currentEvent.getTimestamp(), 0, currentEvent.getTimestamp(), 0,
                        currentEvent.getTimestamp(), 0, currentEvent.getTimestamp(), 0, 0, 0, 0, 0, 0, 0,
                        startCycleTimestamp, startCycleTimestamp, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                        0);
                DriverAcumBL.UpdateDriverAcum(driverAcum);
            }

            // Deferral is read for the stored day before the day start moves, and it is read again
            // before saving.
            LoadDeferralInformation(driverAcum, driver);

            // Move the day start to the day that contains the current event
            driverAcum.setDayStartTimestamp(GetDayStartTime(driverAcum.getDayStartTimestamp(),
                    currentEvent.getTimestamp()));
            // Records the shift in effect before this change, so the PS lookup below spans that
            // shift even if a reset happens afterwards.
            setLastShiftStartTimestamp(driverAcum.getShiftStartTimestamp());

            //actualizar acumulados
            if (eventBefore != null) {
                String oldDutyStatus = EventBL.GetNewDutyStatus(eventBefore);
                String newDutyStatus = EventBL.GetNewDutyStatus(currentEvent);
                // Elapsed hours since the previous event. For example, 5400 s gives 1.5.
                double difference = (currentEvent.getTimestamp() - eventBefore.getTimestamp()) / 3600.0;
                currentEvent.setDurationTime(difference);
                // Found before the dispatch because the reset paths and DayEventManagerOntario use
                // it.
                lastPSEvent = EventBL.GetEventPS(driver.getHosDriverId(), getLastShiftStartTimestamp(), eventBefore.getTimestamp());

                // Confirmed automatic driving takes the duty status that preceded it
                if (EventBL.isEventDrivingAutomatic(eventBefore) &&
                        eventBefore.getClientData1() == 1) {
                    Event eventBeforeAutomDriving = EventBL.GetBefore(eventBefore.getHosDriverId(), eventBefore.getTimestamp());

                    if (eventBeforeAutomDriving == null || 
                            (EventBL.isEventDrivingAutomatic(eventBeforeAutomDriving) && 
                            eventBeforeAutomDriving.getClientData1() == 1)) {
                            // Create Previous Off Duty event if needed
                            eventBeforeAutomDriving = new Event();
                            eventBeforeAutomDriving.setNewDriverStatus("OFF");
                            eventBeforeAutomDriving.setEventType(1);
                            eventBeforeAutomDriving.setEventCode(1);
                            eventBeforeAutomDriving.setTimestamp(eventBefore.getTimestamp());
                    }

                    // Use the duty status of the event before the automatic driving
                    oldDutyStatus = EventBL.GetNewDutyStatus(eventBeforeAutomDriving);
                }

                // Statuses not listed here leave every total untouched.
                switch (oldDutyStatus) {
                    case "PS":
                    case "ON":
                    case "YM":
                        onDutyTime(currentEvent, eventBefore, driver, driverAcum, violationList, difference);
                        break;
                    case "D":
                        // Do not set/save driving acum for confirmed automatic driving
                        if (!EventBL.isEventDrivingAutomatic(eventBefore) || eventBefore.getClientData1() != 1)
                        {
                            drivingDutyTime(currentEvent, eventBefore, driver, driverAcum,
                                violationList, transferOnGoOffDuty, difference);
                        } else {
                            currentEvent.setOnAcum(eventBefore.getOnAcum());
                            currentEvent.setdAcum(eventBefore.getdAcum());
                        }
                        break;
                    case "SB":
                        sbDutyTime(currentEvent, eventBefore, currentEvent.getDurationTime(), driver, driverAcum, violationList);
                        break;
                    case "OFF":
                    case "PU":
                        offDutyTime(currentEvent, eventBefore, currentEvent.getDurationTime(), driver, driverAcum, violationList);
                        break;
                }
                // Violations are evaluated only when driving starts or ends. The check uses the
                // original old status, including the substituted one.
                if (newDutyStatus.equals("D") || oldDutyStatus.equals("D")) {
                    checkViolations(currentEvent, eventBefore, driverAcum, driver, violationList);
                }
            }
            // The event is stored first so it carries its header id when queued for transfer.
            currentEvent.setHosHeaderId(EventBL.AddEvent(currentEvent));
            EventBL.AddEventToTransfer(currentEvent, transferOnGoOffDuty, eInfo);
            // Reload deferral information before saving the acums
            LoadDeferralInformation(driverAcum, driver);
            DriverAcumBL.UpdateDriverAcum(driverAcum);
            // Duplicates are dropped, then each violation is stored, receives its local id and is
            // queued.
            for (Violation violation : ViolationBL.RemoveRepeatedViolations(violationList)) {
                violation.setLocalViolationId(ViolationBL.AddViolation(violation));
                ViolationBL.AddViolationToTransfer(violation);
            }
            EventEndPoint.ProcessEndPoint(currentEvent, eventBefore, driver, driverAcum);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateValuesForDutyStatusChange: ", ex.getMessage());
        }
        return driverAcum;
    }

    /**
     * Moves the cycle start forward when the ruleset's day-count rule yields a later start. The
     * cycle on-duty total is then recomputed from all events since the new start, using 0 for
     * lastTimestamp, and saved. The start never moves backward, and exceptions are ignored.
     */
    public static void checkAdjustCycle(DriverAcum driverAcum, Driver driver) {
        if (driverAcum == null || driver == null) {
            return;
        }
        try {
            long newCycleStartTimestamp = EventManagerUtil.GetDaysCycleTimestamp(driverAcum, driver.getRuleSet());
            if (newCycleStartTimestamp > driverAcum.getCycleStartTimestamp()) {
                driverAcum.setOnCycleAcum(EventManagerOntario.getOnDutyCycle(driver.getHosDriverId(),
                        newCycleStartTimestamp, 0));
                driverAcum.setCycleStartTimestamp(newCycleStartTimestamp);
                DriverAcumBL.UpdateDriverAcum(driverAcum);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Exits early when eventBefore is under the Ontario exemption. Otherwise it runs the shift
     * checks and then the cycle checks on the same list. Flags they set on driverAcum persist only
     * if the caller saves it.
     */
    private static void checkViolations(Event currentEvent, Event eventBefore, DriverAcum driverAcum,
                                        Driver driver, List<Violation> violationList) {
        if(Utils.IsEventUnderExemptionOntarioEnabled(eventBefore)){
            return;
        }
        if (currentEvent != null && eventBefore != null && driverAcum != null && violationList != null) {
            try {
                checkViolationsShift(currentEvent, eventBefore, driverAcum, driver, violationList);
                checkViolationsCycle(currentEvent, eventBefore, driverAcum, driver,
                        violationList);
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".CheckViolations: ", ex.getMessage());
            }
        }
    }

    /**
     * Adds at most one cycle on-duty violation and one 24-hour-off violation per cycle; the flags
     * stay set until ResetCycle clears them. The violation time is the current event when driving
     * starts over the limit. When driving ended over the limit, it is back-dated to the moment the
     * limit was reached.
     */
    private static void checkViolationsCycle(Event currentEvent, Event eventBefore,
                                             DriverAcum driverAcum, Driver driver,
                                             List<Violation> violationList) {

        if (currentEvent == null || eventBefore == null || driverAcum == null || driver == null || violationList == null) {
            return;
        }

        try {
            String oldDutyStatus = EventBL.GetNewDutyStatus(eventBefore);
            String newDutyStatus = EventBL.GetNewDutyStatus(currentEvent);
            int violationCode;
            Violation violation;

            // onDuty cycle
            UpdateAllowedValues(currentEvent, driverAcum, driver);

            violationCode = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());

            boolean isDriving = newDutyStatus.equals(EventTypeInfo.DUTY_STATUS_D.getShortName()) ||
                    oldDutyStatus.equals(EventTypeInfo.DUTY_STATUS_D.getShortName());
            if (violationCode > 0 && allowedCycleOnDuty > 0 && driverAcum.getVioOnCycle() == 0 &&
                    isDriving) {
                // Check if on duty cycle is exceeded
                long diff = -1;
                boolean valWithEvent = newDutyStatus.equals(EventTypeInfo.DUTY_STATUS_D.getShortName());
                boolean valWithEventBefore = oldDutyStatus.equals(EventTypeInfo.DUTY_STATUS_D.getShortName());
                // Starting to drive already at the limit counts; a driving period that ended must
                // exceed it strictly. For example, with limit 70, a total of 71.5 and the current
                // event at T, the violation time is T − 5400.
                if (valWithEvent && (driverAcum.getOnCycleAcum()) >= allowedCycleOnDuty){
                    diff = currentEvent.getTimestamp();
                }else if (valWithEventBefore && driverAcum.getOnCycleAcum() > allowedCycleOnDuty) {
                    double diffHours = driverAcum.getOnCycleAcum() - allowedCycleOnDuty;
                    diff = (long)(currentEvent.getTimestamp() - diffHours * 3600.0);
                }
                if (diff != -1) {
                    String text;
                    text = MyApplication.GetAppContext().getString(R.string.x_hrs_cycle_onduty_limit, allowedCycleOnDuty);
                    violation = new Violation(currentEvent.getHosDriverId(), eventBefore.getTimestamp(),diff, violationCode, text);
                    driverAcum.setVioOnCycle(1);
                    violationList.add(violation);
                }
            }

            // 24-hours off duty
            int maxOnDutyAllowedToHave24HoursOffDuty = EventManagerUtil.getOnDutyAmountFor24HoursOffInCycle2(
                            driver.getRuleSet(),driver.getJurisdictionCode()
            );

            violationCode = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());

            // Applies only when the ruleset value is 6 and the flag is not yet set. The code 14 is
            // used directly instead of the looked-up one.
            if (driverAcum.getVio24HCycle2() == 0 &&  driver.getRuleSet() == 6) {
                // Check if on duty cycle is exceeded
                double onDutyRuleLimit = maxOnDutyAllowedToHave24HoursOffDuty;
                if (driverAcum.getOnCycleAcum() >= onDutyRuleLimit && isDriving) {
                    // The 24-hour off is considered missing when the recorded off24H time minus 24
                    // h is at or before the cycle start. For example, an off24H time equal to the
                    // cycle start counts as missing.
                    boolean missingHours24Off = (driverAcum.getOff24HTimestamp() - 24*3600) <= driverAcum.getCycleStartTimestamp();
                    if(missingHours24Off){
                        // Back-dated by the hours above the limit. For example, a total of 72
                        // against a limit of 70 places the violation 2 h before the current event.
                        long diff = (long)(currentEvent.getTimestamp() - ((driverAcum.getOnCycleAcum() - onDutyRuleLimit) * 3600));
                        String text = MyApplication.GetAppContext().getString(R.string.hours_off_cycle2);
                        violation = new Violation(currentEvent.getHosDriverId(), eventBefore.getTimestamp(), diff, 14, text);
                        driverAcum.setVio24HCycle2(1);
                        violationList.add(violation);
                    }
                }
            }

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".checkViolationsCycle: ", ex.getMessage());
        }
    }

    /**
     * Runs three shift checks: driving hours, on-duty hours and elapsed shift time. Each is
     * skipped once its flag is set, until ResetShift clears it. Starting to drive counts at or
     * over the limit, with the violation at the current event; a driving period that ended counts
     * only over the limit, back-dated to the limit.
     */
    private static void checkViolationsShift(Event currentEvent, Event eventBefore,
                                             DriverAcum driverAcum, Driver driver,
                                             List<Violation> violationList) {
        if (currentEvent == null || eventBefore == null || driverAcum == null || driver == null || violationList == null) {
            return;
        }
        try {
            String oldDutyStatus = EventBL.GetNewDutyStatus(eventBefore);
            String newDutyStatus = EventBL.GetNewDutyStatus(currentEvent);
            EventTypeInfo delimiterStatus = EventTypeInfo.DUTY_STATUS_D;
            boolean valWithEvent;
            boolean valWithEventBefore;
            int violationCode;
            long diff;
            Violation violation;

            valWithEventBefore = oldDutyStatus.equals(delimiterStatus.getShortName());
            valWithEvent = newDutyStatus.equals(delimiterStatus.getShortName());

            UpdateAllowedValues(currentEvent, driverAcum, driver);

            // driving shift
            violationCode = EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet());
            // Drives past the shift driving limit. For example, with limit 13, a total of 14 and
            // the current event at T, the violation time is T − 3600.
            if (violationCode > 0 && allowedShiftDriving > 0 && driverAcum.getVioDrvShift() == 0) {
                //check is there is Driving Shift violation
                diff = -1;
                if (valWithEvent && (driverAcum.getDrvShiftAcum()) >= allowedShiftDriving){
                    diff = currentEvent.getTimestamp();
                }else if (valWithEventBefore && driverAcum.getDrvShiftAcum() > allowedShiftDriving){
                    double diffHours = driverAcum.getDrvShiftAcum() - allowedShiftDriving;
                    diff = (long)(currentEvent.getTimestamp() - diffHours * 3600.0);
                }
                if (diff != -1) {
                    String text = MyApplication.GetAppContext()
                            .getString(R.string.x_hrs_shift_driving_limit, allowedShiftDriving);
                    violation = new Violation(currentEvent.getHosDriverId(),
                            eventBefore.getTimestamp(), diff, violationCode, text);

                    // no temporary value, permanent for the shift
                    driverAcum.setVioDrvShift(1);
                    violationList.add(violation);
                }
            }

            // onDuty/driving shift
            violationCode = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());
            // Same rule applied to the on-duty shift total, which includes driving.
            if (violationCode > 0 && allowedShiftOnDuty > 0 && driverAcum.getVioOnShift() == 0) {
                //check is there is onDuty/driving Shift violation
                diff = -1;
                if (valWithEvent && driverAcum.getOnShiftAcum() >= allowedShiftOnDuty){
                        diff = currentEvent.getTimestamp();
                }else if (valWithEventBefore && driverAcum.getOnShiftAcum() > allowedShiftOnDuty){
                    double diffHours = driverAcum.getOnShiftAcum() - allowedShiftOnDuty;
                    diff = (long)(currentEvent.getTimestamp() - diffHours * 3600.0);
                }
                if (diff != -1) {
                    String text = MyApplication.GetAppContext()
                            .getString(R.string.x_hrs_shift_onduty_limit, allowedShiftOnDuty);
                    violation = new Violation(currentEvent.getHosDriverId(),
                            eventBefore.getTimestamp(), diff, violationCode, text);

                    // no temporary value, permanent for the shift
                    driverAcum.setVioOnShift(1);
                    violationList.add(violation);
                }
            }

            // duty/shift
            violationCode = EventManagerUtil.getShiftViolationCode(driver.getRuleSet());
            if (violationCode > 0 && allowedShiftFrame > 0 && driverAcum.getVioShift() == 0) {
                double off_hours;
                List<Event> events = EventBL.GetEventsByTimestamps(driver.getHosDriverId(),
                        driverAcum.getShiftStartTimestamp(), currentEvent.getTimestamp());
                off_hours = EventBL.GetOffTimeFromStartShift(driver, driverAcum, currentEvent, events);
                // The elapsed-time limit is stretched by the off time taken since the shift start.
                // For example, with start S, a frame of 16 and 2 off hours, the limit is S + 18 ×
                // 3600.
                long timestamplimit = driverAcum.getShiftStartTimestamp() + (long)((allowedShiftFrame + off_hours)*3600);
                diff = -1;
                if (valWithEvent && timestamplimit <= currentEvent.getTimestamp()  ){
                    diff = currentEvent.getTimestamp();
                }else if (valWithEventBefore && timestamplimit < currentEvent.getTimestamp()){
                    diff = timestamplimit;
                }
                if (diff != -1) {
                    String text = MyApplication.GetAppContext()
                            .getString(R.string.hours_elapsed_shift, allowedShiftFrame);
                    violation = new Violation(currentEvent.getHosDriverId(),
                            eventBefore.getTimestamp(), diff, violationCode, text);

                    // no temporary value, permanent for the shift
                    driverAcum.setVioShift(1);
                    violationList.add(violation);
                }
            }

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".checkViolationsShift: ", ex.getMessage());
        }
    }

    /**
     * Counts the elapsed gap, minus exempt hours, as on duty in every case. It counts the gap as
     * driving only when eventBefore is not under the Ontario exemption. Then it hands over to
     * DayEventManagerOntario with the caller's transfer motive, and ignores any exception.
     */
    private static void drivingDutyTime(Event currentEvent, Event eventBefore, Driver driver,
                                        DriverAcum driverAcum, List<Violation> violationList,
                                        int transferOnGoOffDuty, double difference) {
        try {
            // Exempt hours are removed from the elapsed time, e.g. 3 h elapsed with 1 h exempt
            // counts 2. Math.max gives zero when the exemption exceeds the elapsed time.
            double exemptionHours = EventBL.GetAmountExemption(eventBefore, currentEvent, driver);
            exemptionHours = Math.max(0, difference - exemptionHours);

            // From here, exemptionHours holds the counted, non-exempt hours, not the exempt
            // amount.
            currentEvent.setOnDuty(exemptionHours);
            currentEvent.setOnAcum(eventBefore.getOnAcum() + exemptionHours);
            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + exemptionHours);

            if(!Utils.IsEventUnderExemptionOntarioEnabled(eventBefore)){
                currentEvent.setDriving(exemptionHours);
                currentEvent.setdAcum(eventBefore.getdAcum() + exemptionHours);
                driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() + exemptionHours);
            }
            DayEventManagerOntario.UpdateValuesForDutyStatusChange(currentEvent, eventBefore, driver, driverAcum,
                    violationList, transferOnGoOffDuty, lastPSEvent);
        } catch (Exception ex) {

        }

    }

    /**
     * Read by UpdateValuesForDutyStatusChange as the lower bound of the PS event lookup.
     */
    public static long getLastShiftStartTimestamp() {
        return lastShiftStartTimestamp;
    }

    /**
     * Sums on-duty hours (ON, D, YM) from the cycle start up to the last event found. Each gap is
     * counted by the status of the earlier event; automatic driving marked as error is excluded.
     * Time after the last event is not counted. Returns 0 for a non-positive start, or when
     * lastTimestamp is non-zero and not after the start. Exceptions are ignored and the partial
     * total is returned.
     */
    public static double getOnDutyCycle(int driverId, long cycleStartTimestamp, long lastTimestamp) {
        double onDutyTotal = 0;
        long eventTimestamp;

        if (cycleStartTimestamp <= 0 || (lastTimestamp != 0 && cycleStartTimestamp >= lastTimestamp)) {
            return 0;
        }
        try {
            List<Event> events = EventBL.GetEventsByTimestamps(driverId, cycleStartTimestamp, lastTimestamp);
            Event prevEvent = null;

            for (Event currEvent : events) {
                // Events at or before the cycle start contribute nothing themselves; they only
                // become the earlier event for the next gap.
                if (currEvent.getTimestamp() > cycleStartTimestamp) {
                    if (prevEvent == null) {
                        prevEvent = EventBL.GetBefore(driverId, currEvent.getTimestamp());
                    }
                    // With no earlier event stored, the first gap is treated as off duty.
                    if (prevEvent == null) {
                        prevEvent = new Event();
                        prevEvent.setNewDriverStatus("OFF");
                    }
                    String dutyStatus = EventBL.GetNewDutyStatus(prevEvent);


                    // Only events in on duty are counted
                    boolean isOnDuty = ("ON".equals(dutyStatus) ||
                            "D".equals(dutyStatus) ||
                            "YM".equals(dutyStatus));

                    if (isOnDuty && !EventBL.isAutomaticDrivingEventMarkedAsError(prevEvent)) {
                        if (prevEvent.getTimestamp() >= cycleStartTimestamp) {
                            eventTimestamp = currEvent.getTimestamp() - prevEvent.getTimestamp();
                            onDutyTotal = onDutyTotal + eventTimestamp / 3600.0;
                        } else if (prevEvent.getTimestamp() < cycleStartTimestamp) {
                            eventTimestamp = currEvent.getTimestamp() - cycleStartTimestamp;
                            onDutyTotal = onDutyTotal + eventTimestamp / 3600.0;
                        }
                    }
                }

                prevEvent = currEvent;

            }
        } catch (Exception e) {
        }
        return onDutyTotal;
    }

    /**
     * Counts the gap as off time and carries the on-duty and driving totals forward. It resets the
     * shift at 8 consecutive off hours and then rewalks events since the PS event. It moves the
     * 24-hour-off anchor, resets the cycle at the ruleset's reset hours, and hands over with
     * transfer motive −1.
     */
    private static void offDutyTime(Event currentEvent, Event eventBefore, double difference,
                                    Driver driver, DriverAcum driverAcum,
                                    List<Violation> violationList) {
        try {
            currentEvent.setOffDuty(difference);
            currentEvent.setOffAcum(eventBefore.getOffAcum() + difference);
            currentEvent.setOnAcum(eventBefore.getOnAcum());
            currentEvent.setdAcum(eventBefore.getdAcum());

            // If offduty  >= shift hours the shift restarts
            if (currentEvent.getOffAcum() >= 8.0) {
                ResetShift(driverAcum, currentEvent, eventBefore);
            }

            // The marker 1 comes from ResetShift above, so the rewalk runs before a cycle reset
            // can change the marker to 2.
            if (currentEvent.getResetType() == 1) {
                UpdateAcumOfEvents(currentEvent, eventBefore, driverAcum, driver, difference);
            }

            // If offDuty  >= 24 the variable off24HTimestamp is updated
            if (currentEvent.getOffAcum() >= 24.0) {
                driverAcum.setOff24HTimestamp(currentEvent.getTimestamp());
            }

            //we use this function for reset acums regarding the cycles reset hours
            if (currentEvent.getOffAcum() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum))
                ResetCycle(driver, driverAcum, currentEvent, eventBefore);

            DayEventManagerOntario.UpdateValuesForDutyStatusChange(currentEvent, eventBefore, driver, driverAcum,
                    violationList, -1, lastPSEvent);

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".offDutyTime: ", ex.getMessage());
        }
    }

    /**
     * Adds the non-exempt part of the gap to the event's and shift's on-duty totals and carries
     * the driving total forward. It then hands over with transfer motive −1 and ignores any
     * exception.
     */
    private static void onDutyTime(Event currentEvent, Event eventBefore, Driver driver, DriverAcum driverAcum, List<Violation> violationList, double difference) {
        try {
            double exemptionHours = EventBL.GetAmountExemption(eventBefore, currentEvent, driver);
            exemptionHours = Math.max(0, difference - exemptionHours);

            currentEvent.setOnDuty(exemptionHours);
            currentEvent.setOnAcum(eventBefore.getOnAcum() + exemptionHours);
            currentEvent.setdAcum(eventBefore.getdAcum());
            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + exemptionHours);
            // Going on duty breaks the off streak, so the next off or sleeper period accumulates
            // from zero.
            currentEvent.setOffAcum(0.0);
            DayEventManagerOntario.UpdateValuesForDutyStatusChange(currentEvent, eventBefore, driver, driverAcum,
                    violationList, -1, lastPSEvent);
        } catch (Exception ex) {

        }

    }

    /**
     * Handles sleeper time. 8 consecutive off hours reset the shift; otherwise a long enough
     * sleeper period is tried as one half of a split. It then follows the same rewalk, 24-hour and
     * cycle steps as offDutyTime, and ignores any exception.
     */
    private static void sbDutyTime(Event currentEvent, Event eventBefore, double difference,
                                   Driver driver, DriverAcum driverAcum,
                                   List<Violation> violationList) {
        try {

            boolean isTeamDriver = IsTeamDriver(currentEvent);
            double sbReqHours = 8.0; // NOTE: 8 hours regardless of team driving

            currentEvent.setOffDuty(difference);
            currentEvent.setOffAcum(eventBefore.getOffAcum() + difference);
            currentEvent.setOnAcum(eventBefore.getOnAcum());
            currentEvent.setdAcum(eventBefore.getdAcum());

            if (currentEvent.getOffAcum() >= sbReqHours){
                ResetShift(driverAcum, currentEvent, eventBefore);
            }else{
                // Because && binds tighter than ||, this reads as "at least 4 h for a team, or at
                // least 2 h solo". Shorter periods clear any stored split.
                if ((currentEvent.getDurationTime() >= 4.0) && isTeamDriver || ( (currentEvent.getDurationTime() >= 2.0) && !isTeamDriver) ){
                    // A solo driver in the CANADA_SOUTH jurisdiction needs 10 split hours instead
                    // of 8.
                    if (currentEvent.getDurationTime() >= 2 && !isTeamDriver && driver.getJurisdictionCode() == Core.JurisdictionCoordinates.CANADA_SOUTH.getCode()){
                        sbReqHours = 10;
                    }
                    // Adds the stored half to this period. For example, solo in CANADA_SOUTH, 4
                    // stored plus 6 now gives 10 and a reset. Otherwise, as with 4 plus 5, the
                    // current period replaces the stored half rather than adding to it.
                    if ((driverAcum.getSbSplitDuration() + currentEvent.getDurationTime() ) >= sbReqHours){
                        ResetShift(driverAcum, currentEvent, eventBefore);
                    }else{
                        driverAcum.setSbSplitDuration(currentEvent.getDurationTime());
                        driverAcum.setSbSplitTimestamp(currentEvent.getTimestamp());
                    }
                }else{
                    driverAcum.setSbSplitDuration(0);
                    driverAcum.setSbSplitTimestamp(0L);
                }
            }

            if (currentEvent.getResetType() == 1) {
                UpdateAcumOfEvents(currentEvent, eventBefore, driverAcum, driver, difference);
            }

            // If offDuty  >= 24 the variable off24HTimestamp is updated
            if (currentEvent.getOffAcum() >= 24.0){
                driverAcum.setOff24HTimestamp(currentEvent.getTimestamp());
            }

            if (currentEvent.getOffAcum() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum))
                ResetCycle(driver, driverAcum, currentEvent, eventBefore);

            DayEventManagerOntario.UpdateValuesForDutyStatusChange(currentEvent, eventBefore, driver, driverAcum,
                    violationList, -1, lastPSEvent);
        } catch (Exception ex) {

        }
    }

    /**
     * Written by ResetShift and by UpdateValuesForDutyStatusChange, and shared by every driver.
     */
    public static void setLastShiftStartTimestamp(long lastShiftStartTimestampNew) {
        lastShiftStartTimestamp = lastShiftStartTimestampNew;
    }
}
