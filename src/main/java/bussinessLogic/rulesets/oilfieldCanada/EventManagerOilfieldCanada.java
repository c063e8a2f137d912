/*
 * Keeps a driver's hours-of-service totals up to date as duty-status events arrive.
 * UpdateValuesForDutyStatusChange loads or creates the stored accumulator and measures the hours
 * spent in the previous status. It passes them to the on-duty, driving, sleeper or off-duty
 * handler that matches that status. The handlers update event and shift totals, reset the shift
 * after enough rest or split sleeper time, and then call DayEventManagerOilfieldCanada. When
 * either event is driving, shift driving, on-duty and elapsed-time limits are checked, and the
 * event, accumulator and any new violations are then saved and queued for transfer. Static fields
 * carry the limits, the last PS event and the previous shift start between these steps, so every
 * call shares them.
 */
package bussinessLogic.rulesets.oilfieldCanada;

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

import utils.Core;
import utils.MyApplication;
import utils.Utils;

/**
 * Holds only static members, so its fields act as shared state across all drivers and calls, and
 * each update relies on the entry method setting them before the handlers read them.
 */
public class EventManagerOilfieldCanada {
    private static final String TAG = EventManagerOilfieldCanada.class.getSimpleName();
    /**
     * Limits in hours, set by UpdateAllowedValues; the three shift limits are read by
     * checkViolationsShift straight after that call.
     */
    private static int allowedCycleOnDuty;
    private static int allowedShiftDriving;
    private static int allowedShiftFrame;
    private static int allowedShiftOnDuty;
    /**
     * PS event found for the current shift by UpdateValuesForDutyStatusChange; read by
     * UpdateAcumOfEvents and passed on to the day manager by each handler.
     */
    private static Event lastPSEvent;
    /**
     * Shift start as it stood before the current update, or before the latest ResetShift; used as
     * the lower bound of the PS event lookup.
     */
    private static long lastShiftStartTimestamp;

    /**
     * Decides whether personal use may start. It returns true only when the driver's personal-use
     * flag is non-zero, the device is connected, and the second driver, if given, is not reported
     * as YM, D or PU. The daily personal-use total must also be below the fixed limit, and a shift
     * check between the event before and this event must find no violation. With no accumulator,
     * those last two checks are skipped and the answer is true. Any exception, including a null
     * event when an accumulator is given, yields false.
     */
    public static boolean ActivatePersonalUse(Driver driver, Driver driver2, DriverAcum driverAcum, Event event) {
        try {
            if (driver != null) {
                if (driver.getPersonalUse() != 0) {
                    if (ConnectionManager.getInstance().isDeviceConnected()) {
                        if (driver2 != null) {
                            String newStatus = DriverBL.GetNewDutyStatus(driver2.getHosDriverId());
                            if ("YM".equals(newStatus) || "D".equals(newStatus) || "PU".equals(newStatus)) {
                                return false;
                            }
                        }
                        if (driverAcum != null && driverAcum.getPuDailyAcum() >= 46.6028d) {
                            return false;
                        }
                        if (driverAcum != null) {
                            // With no earlier event checkViolations adds nothing, so a driver
                            // without history passes; when it finds a breach it also sets the
                            // accumulator's shift violation flags in memory.
                            Event before = EventBL.GetBefore(driver.getHosDriverId(), event.getTimestamp());
                            List<Violation> arrayList = new ArrayList<>();
                            checkViolations(event, before, driverAcum, driver, arrayList);
                            if (arrayList.size() == 0) {
                                return true;
                            }
                            return false;
                        }
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Clears the adverse-condition flag, value 2, by masking with 253: 3 becomes 1 and 2 becomes
     * 0.
     */
    public static int DisableAdverseCondition(int adverseConditions) {
        return adverseConditions & 253;
    }

    /**
     * Sets flag value 2 and keeps the other bits: 1 becomes 3, and 3 stays 3.
     */
    public static int EnableAdverseCondition(int adverseConditions) {
        return adverseConditions | 2;
    }

    /**
     * Example: start 0 and timestamp 200000 give 200000 / 86400 = 2.31, truncated to 2, so the
     * result is 172800. A timestamp less than one day before the start leaves the start unchanged,
     * because the int cast truncates towards zero.
     */
    public static long GetDayStartTime(long dayStartTimestamp, long timestamp) {
        // Advance the day start by the number of whole days elapsed until the timestamp
        return (long) (dayStartTimestamp + (int) ((timestamp - dayStartTimestamp) / 3600.0d / 24.0d) * 24 * 3600.0d);
    }

    /**
     * Returns gpsDate only when it lies strictly after gpsDayStartDate and strictly before
     * eventOnTimestamp, otherwise 0: day start 100, gps 150 and event 200 give 150, while gps 200
     * gives 0.
     */
    public static long GetStartDayInsideStatus(long gpsDate, long gpsDayStartDate, long eventOnTimestamp) {
        if (gpsDayStartDate >= gpsDate || gpsDate >= eventOnTimestamp) {
            return 0;
        }
        return gpsDate;
    }

    public static boolean IsAdverseConditionEnable(int adverseConditions) {
        return (adverseConditions & 2) == 2;
    }

    /**
     * A team event needs a positive co-driver id that differs from the driver id; driver 5 with
     * co-driver 0 or 5 is not a team. A null event is reported and returns false.
     */
    public static boolean IsTeamDriver(Event aEvent) {
        boolean returningValue = false;

        try {
            if (aEvent.getHosCoDriverId() > 0 && aEvent.getHosDriverId() != aEvent.getHosCoDriverId()) {
                returningValue = true;
            }

            return returningValue;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".IsTeamDriver: ", ex.getMessage());

            return false;
        }
    }

    /**
     * Looks for a deferral event inside the accumulator's current day, from day start to day start
     * plus 86399 s. If one is found with a non-zero code, its code, the day start that contains it
     * and its deferred off-duty time are copied into the accumulator. Otherwise the accumulator is
     * left as it is, and errors are ignored.
     */
    private static void LoadDeferralInformation(DriverAcum driverAcum, Driver driver) {
        try {
            long day_end = (long) (((double) driverAcum.getDayStartTimestamp()) + 86400.0d - 1.0d);

            Event eventDay = EventBL.existDeferralEventForCanada(driver.getHosDriverId(), driverAcum.getDayStartTimestamp(), day_end);
            if (eventDay != null && eventDay.getEventCode() != 0) {
                driverAcum.setDeferralDay(eventDay.getEventCode());
                driverAcum.setDeferralTimestamp(DayEventManagerOilfieldCanada.GetDayStartTime(driverAcum.getDayStartTimestamp(), eventDay.getTimestamp()));
                driverAcum.setOffDutyTimeDeferred(eventDay.getOffDutyTimeDeferred());
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Starts a new cycle at the rule set's starting-cycle timestamp for the event and moves the
     * day start and the 24 h off mark to it. It zeroes the cycle total and its three violation
     * flags. Any reset mark on the earlier event is cleared, saved and queued again, so only the
     * current event, marked type 2, carries the reset.
     */
    private static void ResetCycle(Driver driver, DriverAcum driverAcum, Event event, Event event2) {
        driverAcum.setCycleStartTimestamp(EventManagerUtil.GetStartingCycleTimestamp(driver, event.getTimestamp()));
        driverAcum.setDayStartTimestamp(driverAcum.getCycleStartTimestamp());
        driverAcum.setOff24HTimestamp(driverAcum.getCycleStartTimestamp());
        driverAcum.setOnCycleAcum(0.0d);
        driverAcum.setVio24HCycle2(0);
        driverAcum.setVio24Off(0);
        driverAcum.setVioOnCycle(0);
        if (event2.getResetType() != 0) {
            event2.setResetType(0);
            EventBL.UpdateEvent(event2);
            EventBL.AddEventToTransfer(event2, Core.TransferMotive.ADD_EVENT.ordinal(), null);
        }
        event.setResetType(2);
    }

    /**
     * Starts a new shift at the event. It zeroes the shift driving and on-duty totals, the three
     * shift violation flags, the split sleeper state and the event's on and driving totals, and
     * marks the event as reset type 1. The old shift start is saved to lastShiftStartTimestamp
     * before it is overwritten. Only a type 1 mark on the earlier event is cleared and re-queued,
     * so a type 2 cycle mark there survives. The current event is stored later by
     * UpdateValuesForDutyStatusChange.
     */
    private static void ResetShift(DriverAcum driverAcum, Event event, Event event2) {
        driverAcum.setDrvShiftAcum(0.0d);
        driverAcum.setOnShiftAcum(0.0d);
        setLastShiftStartTimestamp(driverAcum.getShiftStartTimestamp());
        driverAcum.setShiftStartTimestamp(event.getTimestamp());
        driverAcum.setVioDrvShift(0);
        driverAcum.setVioOnShift(0);
        driverAcum.setVioShift(0);
        driverAcum.setSbSplitDuration(0.0d);
        driverAcum.setSbSplitTimestamp(0);
        event.setOnAcum(0.0d);
        event.setdAcum(0.0d);
        if (event2.getResetType() == 1) {
            event2.setResetType(0);
            EventBL.UpdateEvent(event2);
            EventBL.AddEventToTransfer(event2, Core.TransferMotive.ADD_EVENT.ordinal(), null);
        }
        event.setResetType(1);
    }

    /**
     * After a shift reset, recomputes the on and off figures of each event from the last PS event
     * up to the current one. Each period takes its status from the event that opens it. The local
     * lastPSEvent steps forward, so each period is measured from the event just before. ON, YM and
     * D periods count as on duty and add to the shift total. OFF, PU, SB, PS and ON-WT periods
     * count as off duty. Each changed event and the accumulator are saved and queued inside the
     * loop. An error stops the walk silently.
     */
    private static void UpdateAcumOfEvents(Event currentEvent, Event previousEvent, DriverAcum aDriverAcum, Driver aDriver, double aOffDurationTime) {
        double durationTime = 0d;

        try {
            // Works on a local copy so the shared last PS event is left untouched
            Event lastPSEvent = EventManagerOilfieldCanada.lastPSEvent;
            if (lastPSEvent != null) {
                List<Event> eventsUpdated = EventBL.GetEventsByTimestamps(aDriver.getHosDriverId(), lastPSEvent.getTimestamp(), currentEvent.getTimestamp());

                if (!eventsUpdated.isEmpty()) {
                    // Drops the first event returned, so durations are measured only for the
                    // events after it; if nothing remains, the earlier event simply copies the PS
                    // event's figures below.
                    eventsUpdated.remove(0);

                    for (Event pSEvent : eventsUpdated) {
                        String eventDutyStatus = EventBL.GetNewDutyStatus(lastPSEvent);
                        // Hours since the opening event: 10:00 to 11:30 is 5400 s, or 1.5 h.
                        durationTime = ((double) (pSEvent.getTimestamp() - lastPSEvent.getTimestamp())) / 3600.0d;

                        // Picks the bucket by string hash and confirms it with equals. 65535 means
                        // no match; such an event keeps its figures but is still saved and becomes
                        // the next opener.
                        char c = 65535;
                        switch (eventDutyStatus.hashCode()) {
                            case 68:
                                if (eventDutyStatus.equals("D")) {
                                    c = 2;
                                    break;
                                }
                                break;

                            case 2527:
                                if (eventDutyStatus.equals("ON")) {
                                    c = 0;
                                    break;
                                }
                                break;

                            case 2563:
                                if (eventDutyStatus.equals("PS")) {
                                    c = 6;
                                    break;
                                }
                                break;
                            case 2565:
                                if (eventDutyStatus.equals("PU")) {
                                    c = 4;
                                    break;
                                }
                                break;
                            case 2639:
                                if (eventDutyStatus.equals("SB")) {
                                    c = 5;
                                    break;
                                }
                                break;
                            case 2836:
                                if (eventDutyStatus.equals("YM")) {
                                    c = 1;
                                    break;
                                }
                                break;
                            case 78159:
                                if (eventDutyStatus.equals("OFF")) {
                                    c = 3;
                                    break;
                                }
                                break;
                            case 75327883:
                                if (eventDutyStatus.equals("ON-WT")) {
                                    c = 7;
                                    break;
                                }
                                break;
                        }
                        switch (c) {
                            case 0:
                            case 1:
                            case 2:
                                pSEvent.setOnDuty(durationTime);
                                pSEvent.setOnAcum(lastPSEvent.getOnAcum() + durationTime);
                                aDriverAcum.setOnShiftAcum(aDriverAcum.getOnShiftAcum() + durationTime);
                                break;
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                                pSEvent.setOnDuty(0.0d);
                                pSEvent.setOffDuty(durationTime);
                                pSEvent.setOffAcum(lastPSEvent.getOffAcum() + durationTime);
                                pSEvent.setOnAcum(lastPSEvent.getOnAcum());
                                // A PS period falling after the day start or cycle start is taken
                                // back from the daily or cycle on-duty total; 1.5 h of PS lowers
                                // the daily total by 1.5.
                                if ("PS".equals(eventDutyStatus)) {
                                    if (pSEvent.getTimestamp() > aDriverAcum.getDayStartTimestamp()) {
                                        aDriverAcum.setOnDailyAcum(aDriverAcum.getOnDailyAcum() - durationTime);
                                    }
                                    if (pSEvent.getTimestamp() > aDriverAcum.getCycleStartTimestamp()) {
                                        aDriverAcum.setOnCycleAcum(aDriverAcum.getOnCycleAcum() - durationTime);
                                        break;
                                    }
                                }
                                break;
                        }
                        EventBL.UpdateEvent(pSEvent);
                        EventBL.AddEventToTransfer(pSEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                        DriverAcumBL.UpdateDriverAcum(aDriverAcum);
                        lastPSEvent = pSEvent;
                    }

                    // The earlier event takes the figures of the last walked event, and the
                    // current event's off time and totals are built on them using the off duration
                    // passed in.
                    previousEvent.setOffDuty(lastPSEvent.getOffDuty());
                    previousEvent.setOffAcum(lastPSEvent.getOffAcum());
                    previousEvent.setOnDuty(lastPSEvent.getOnDuty());
                    previousEvent.setOnAcum(lastPSEvent.getOnAcum());

                    currentEvent.setOffDuty(aOffDurationTime);
                    currentEvent.setOffAcum(previousEvent.getOffAcum() + aOffDurationTime);
                    currentEvent.setOnAcum(previousEvent.getOnAcum());
                }
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Refreshes the shared limits from the driver's rule set and jurisdiction. The shift driving
     * and on-duty limits also depend on the event's adverse-condition flags, and the on-duty limit
     * also depends on short haul. If the event is null or a lookup throws, the error is reported
     * and any limit not yet assigned keeps its earlier value.
     */
    private static void UpdateAllowedValues(Event lastEvent, DriverAcum driverAcum, Driver driver) {
        try {
            if (Utils.isCanada(driver.getRuleSet())) {
                GPSLocation gpsLoc = Utils.GetGPSLocation();
                if (gpsLoc != null && gpsLoc.getLatitude() != 0.0) {
                    String.valueOf(gpsLoc.getLatitude());
                } else if (lastEvent != null) {
                    try {
                        Double.parseDouble(lastEvent.getLatitude());
                        lastEvent.getLatitude();
                    } catch (Exception ex) {
                    }
                }
            }

            boolean adverseConditionEnabled = EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), lastEvent.getAdverseConditions());

            allowedShiftDriving = EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode(), adverseConditionEnabled);
            allowedShiftOnDuty = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode(), adverseConditionEnabled, (driver.getShortHaulEnabled() == 1) ? true : false);
            allowedShiftFrame = EventManagerUtil.getShiftHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode());
            allowedCycleOnDuty = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode());
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateAllowedValues: ", ex.getMessage());
        }
    }

    /**
     * Returns the accumulator it worked on; after a caught and reported exception this may be null
     * or only partly updated, and the event may not have been stored.
     */
    public static DriverAcum UpdateValuesForDutyStatusChange(Event currentEvent, Event previousEvent, Driver 
        driver, List<Violation> violationsAl, int transferMotiveState, EventInformation eventInformation) {
        DriverAcum driverAcum = null;
        // New violations go into the caller's list when one is given, so the caller sees them;
        // otherwise a local list is used.
        List<Violation> arrayList = violationsAl == null ? new ArrayList<>() : violationsAl;

        try {
            driverAcum = DriverAcumBL.GetDriverAcum(currentEvent.getHosDriverId());
            long cycleTimestamp = EventManagerUtil.GetStartingCycleTimestamp(driver, currentEvent.getTimestamp());

            // First event for this driver: a fresh accumulator is built from the event timestamp
            // and the cycle start, with its other values zero, and it is stored.
            if (driverAcum == null) {
                driverAcum = new DriverAcum(currentEvent.getHosDriverId(), 0.0d, 0.0d, 0.0d, currentEvent.getTimestamp(),
                        cycleTimestamp, 0, 0, 0, 0, 0.0d, currentEvent.getTimestamp(),
                        0, currentEvent.getTimestamp(), 0, currentEvent.getTimestamp(), 0, currentEvent.getTimestamp(), 0.0d,
                        0.0d, 0.0d, 0.0d, 0, 0.0d, 0, cycleTimestamp,
                        cycleTimestamp, 0, 0, 0, 0, 0, 0, 0.0d, 0, 0.0d, 0);
                DriverAcumBL.AddDriverAcum(driverAcum);

            } else {
                // With no previous event, the stored accumulator is replaced by the same fresh
                // values, so earlier totals are dropped.
                if (previousEvent == null) {
                    driverAcum = new DriverAcum(currentEvent.getHosDriverId(), 0.0d, 0.0d, 0.0d, currentEvent.getTimestamp(),
                            cycleTimestamp, 0, 0, 0, 0, 0.0d, currentEvent.getTimestamp(),
                            0, currentEvent.getTimestamp(), 0, currentEvent.getTimestamp(), 0, currentEvent.getTimestamp(), 0.0d,
                            0.0d, 0.0d, 0.0d, 0, 0.0d, 0, cycleTimestamp,
                            cycleTimestamp, 0, 0, 0, 0, 0, 0, 0.0d, 0, 0.0d, 0);
                    DriverAcumBL.UpdateDriverAcum(driverAcum);
                }
            }

            // Read before the day start is advanced, so this looks at the day stored in the
            // accumulator.
            LoadDeferralInformation(driverAcum, driver);

            driverAcum.setDayStartTimestamp(GetDayStartTime(driverAcum.getDayStartTimestamp(), currentEvent.getTimestamp()));

            // Captures the shift start before any handler can reset it; the PS lookup below uses
            // this value.
            setLastShiftStartTimestamp(driverAcum.getShiftStartTimestamp());

            if (previousEvent != null) {
                String previousDutyStatus = EventBL.GetNewDutyStatus(previousEvent);
                final String currentDutyStatus = EventBL.GetNewDutyStatus(currentEvent);
                // Hours spent in the previous status: 08:00 to 10:30 is 9000 s, or 2.5 h.
                double durationTime = (double) (currentEvent.getTimestamp() - previousEvent.getTimestamp()) / 3600.0d;

                currentEvent.setDurationTime(durationTime);
                // Stored in the shared field so UpdateAcumOfEvents and the day manager see the
                // same PS event.
                lastPSEvent = EventBL.GetEventPS(driver.getHosDriverId(), getLastShiftStartTimestamp(), previousEvent.getTimestamp());

                // An automatic driving event flagged in client data takes the status of the event before it
                if (EventBL.isEventDrivingAutomatic(previousEvent) && previousEvent.getClientData1() == 1) {
                    Event lastOffDutyEvent = EventBL.GetBefore(previousEvent.getHosDriverId(), previousEvent.getTimestamp());
                    // With no earlier event, or with one that is itself a flagged automatic drive,
                    // the period is treated as OFF through a temporary event at the same time.
                    if (lastOffDutyEvent == null
                            || (EventBL.isEventDrivingAutomatic(lastOffDutyEvent) && lastOffDutyEvent.getClientData1() == 1)) {
                        lastOffDutyEvent = new Event();
                        lastOffDutyEvent.setNewDriverStatus("OFF");
                        lastOffDutyEvent.setEventType(1);
                        lastOffDutyEvent.setEventCode(1);
                        lastOffDutyEvent.setTimestamp(previousEvent.getTimestamp());
                    }
                    previousDutyStatus = EventBL.GetNewDutyStatus(lastOffDutyEvent);
                }

                // The hash, confirmed by equals, picks the handler. PS, ON and YM go to
                // onDutyTime, D to drivingDutyTime, SB to sbDutyTime, and OFF, PU and ON-WT to
                // offDutyTime. Any other status runs no handler.
                char c = 65535;
                switch (previousDutyStatus.hashCode()) {
                    case 68:
                        if (previousDutyStatus.equals("D")) {
                            c = 3;
                            break;
                        }
                        break;
                    case 2527:
                        if (previousDutyStatus.equals("ON")) {
                            c = 1;
                            break;
                        }
                        break;
                    case 2563:
                        if (previousDutyStatus.equals("PS")) {
                            c = 0;
                            break;
                        }
                        break;
                    case 2565:
                        if (previousDutyStatus.equals("PU")) {
                            c = 6;
                            break;
                        }
                        break;
                    case 2639:
                        if (previousDutyStatus.equals("SB")) {
                            c = 4;
                            break;
                        }
                        break;
                    case 2836:
                        if (previousDutyStatus.equals("YM")) {
                            c = 2;
                            break;
                        }
                        break;
                    case 78159:
                        if (previousDutyStatus.equals("OFF")) {
                            c = 5;
                            break;
                        }
                        break;
                    case 75327883:
                        if (previousDutyStatus.equals("ON-WT")) {
                            c = 7;
                            break;
                        }
                        break;
                }
                switch (c) {
                    case 0:
                    case 1:
                    case 2:
                        onDutyTime(currentEvent, previousEvent, driver, driverAcum, arrayList, durationTime);
                        break;
                    case 3:
                        // A flagged automatic drive reaches this case only when the event before
                        // it was D. It adds no time: the totals are carried over and the day
                        // manager is not called.
                        if (EventBL.isEventDrivingAutomatic(previousEvent) && previousEvent.getClientData1() == 1) {
                            currentEvent.setOnAcum(previousEvent.getOnAcum());
                            currentEvent.setdAcum(previousEvent.getdAcum());
                        } else {
                            drivingDutyTime(currentEvent, previousEvent, driver, driverAcum, arrayList, transferMotiveState, durationTime);
                        }
                        break;
                    case 4:
                        sbDutyTime(currentEvent, previousEvent, currentEvent.getDurationTime(), driver, driverAcum, arrayList);
                        break;
                    case 5:
                    case 6:
                    case 7:
                        offDutyTime(currentEvent, previousEvent, currentEvent.getDurationTime(), driver, driverAcum, arrayList, previousDutyStatus);
                        break;
                }
                // Shift limits are checked only when driving starts or ends with this event.
                if (currentDutyStatus.equals("D") || previousDutyStatus.equals("D")) {
                    checkViolations(currentEvent, previousEvent, driverAcum, driver, arrayList);
                }
            }

            // The event gets its stored header id from AddEvent before it is queued for transfer.
            currentEvent.setHosHeaderId(EventBL.AddEvent(currentEvent));
            EventBL.AddEventToTransfer(currentEvent, transferMotiveState, eventInformation);
            // Reloaded because the day start may have moved during this update.
            LoadDeferralInformation(driverAcum, driver);
            DriverAcumBL.UpdateDriverAcum(driverAcum);
            // Duplicates are removed first; each remaining violation is stored, given its local id
            // and queued.
            arrayList = ViolationBL.RemoveRepeatedViolations(arrayList);
            for (Violation violation : arrayList) {
                violation.setLocalViolationId(ViolationBL.AddViolation(violation));
                ViolationBL.AddViolationToTransfer(violation);
            }
            EventEndPoint.ProcessEndPoint(currentEvent, previousEvent, driver, driverAcum);

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateValuesForDutyStatusChange: ", ex.getMessage());
        }
        return driverAcum;
    }

    /**
     * When the rule set's cycle window now starts later than the stored cycle start, the cycle
     * total is recounted by getOnDutyCycle from that timestamp, with finish 0, and the accumulator
     * is saved with the new start. An earlier or equal window, null arguments or an error leave it
     * unchanged.
     */
    public static void checkAdjustCycle(DriverAcum aDrvAcum, Driver aDriver) {
        if (aDrvAcum != null && aDriver != null) {
            try {
                long timestamp = EventManagerUtil.GetDaysCycleTimestamp(aDrvAcum, aDriver.getRuleSet());
                if (timestamp > aDrvAcum.getCycleStartTimestamp()) {
                    aDrvAcum.setOnCycleAcum(getOnDutyCycle(aDriver.getHosDriverId(), timestamp, 0));
                    aDrvAcum.setCycleStartTimestamp(timestamp);
                    DriverAcumBL.UpdateDriverAcum(aDrvAcum);
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Runs the shift checks only when all five arguments are present; failures are reported rather
     * than thrown.
     */
    private static void checkViolations(Event currentEvent, Event previousEvent, DriverAcum aDriverAcum, Driver aDriver, List<Violation> aViolations) {
        if (currentEvent != null) {
            if (previousEvent != null) {
                if (aDriverAcum != null) {
                    if (aDriver != null) {
                        if (aViolations != null) {
                            try {
                                checkViolationsShift(currentEvent, previousEvent, aDriverAcum, aDriver, aViolations);
                            } catch (Exception ex) {
                                Utils.SendErrorToFirebaseCrashlytics(TAG + ".CheckViolations: ", ex.getMessage());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks three shift limits: driving, on-duty and elapsed shift time. A limit of 0, or a rule
     * set with no violation code, skips that check. Once a check's flag on the accumulator is set,
     * later calls skip it until ResetShift clears the flag. When driving starts and the total has
     * already reached the limit, the violation covers the whole previous period. When driving ends
     * and the total is over the limit, the violation ends at the moment the limit was passed.
     */
    private static void checkViolationsShift(Event currentEvent, Event previousEvent, DriverAcum aDriverAcum, Driver aDriver, List<Violation> aViolations) {
        if (currentEvent != null) {
            if (previousEvent != null) {
                if (aDriverAcum != null) {
                    if (aDriver != null) {
                        if (aViolations != null) {

                            try {
                                String previousDutyStatus = EventBL.GetNewDutyStatus(previousEvent);
                                String currentDutyStatus = EventBL.GetNewDutyStatus(currentEvent);
                                // The limits are taken from the current event's adverse-condition
                                // flags.
                                UpdateAllowedValues(currentEvent, aDriverAcum, aDriver);

                                int violationCode = EventManagerUtil.getDrivingShiftViolationCode(aDriver.getRuleSet());
                                if (violationCode > 0 && allowedShiftDriving > 0 && aDriverAcum.getVioDrvShift() == 0) {
                                    if (currentDutyStatus.equals("D") && aDriverAcum.getDrvShiftAcum() >= ((double) allowedShiftDriving)) {
                                        Violation newViolation = new Violation(currentEvent.getHosDriverId(), previousEvent.getTimestamp(),
                                                currentEvent.getTimestamp(), violationCode, MyApplication.GetAppContext().getString(R.string.x_hrs_shift_driving_limit, Integer.valueOf(allowedShiftDriving)));
                                        aDriverAcum.setVioDrvShift(1);
                                        aViolations.add(newViolation);
                                    }
                                    if (previousDutyStatus.equals("D") && aDriverAcum.getDrvShiftAcum() > ((double) allowedShiftDriving)) {
                                        // The end time backs off the overrun: with a 13 h limit
                                        // and 13.5 h driven, the violation ends 1800 s before the
                                        // current event.
                                        Violation newViolation2 = new Violation(currentEvent.getHosDriverId(), previousEvent.getTimestamp(),
                                                (long) (((double) currentEvent.getTimestamp()) - ((aDriverAcum.getDrvShiftAcum() - ((double) allowedShiftDriving)) * 3600.0d)),
                                                violationCode, MyApplication.GetAppContext().getString(R.string.x_hrs_shift_driving_limit, Integer.valueOf(allowedShiftDriving)));
                                        aDriverAcum.setVioDrvShift(1);
                                        aViolations.add(newViolation2);
                                    }
                                }

                                violationCode = EventManagerUtil.getOnDutyShiftViolationCode(aDriver.getRuleSet());
                                if (violationCode > 0 && allowedShiftOnDuty > 0 && aDriverAcum.getVioOnShift() == 0) {
                                    if (currentDutyStatus.equals("D") && aDriverAcum.getOnShiftAcum() >= ((double) allowedShiftOnDuty)) {
                                        Violation newViolation3 = new Violation(currentEvent.getHosDriverId(), previousEvent.getTimestamp(),
                                                currentEvent.getTimestamp(), violationCode, MyApplication.GetAppContext().getString(R.string.x_hrs_shift_onduty_limit, Integer.valueOf(allowedShiftOnDuty)));
                                        aDriverAcum.setVioOnShift(1);
                                        aViolations.add(newViolation3);
                                    }
                                    if (previousDutyStatus.equals("D") && aDriverAcum.getOnShiftAcum() > ((double) allowedShiftOnDuty)) {
                                        Violation newViolation4 = new Violation(currentEvent.getHosDriverId(), previousEvent.getTimestamp(),
                                                (long) (((double) currentEvent.getTimestamp()) - ((aDriverAcum.getOnShiftAcum() - ((double) allowedShiftOnDuty)) * 3600.0d)),
                                                violationCode, MyApplication.GetAppContext().getString(R.string.x_hrs_shift_onduty_limit, Integer.valueOf(allowedShiftOnDuty)));
                                        aDriverAcum.setVioOnShift(1);
                                        aViolations.add(newViolation4);
                                    }
                                }
                                violationCode = EventManagerUtil.getShiftViolationCode(aDriver.getRuleSet());

                                List<Event> shiftEvents = EventBL.GetEventsByTimestamps(aDriver.getHosDriverId(), aDriverAcum.getShiftStartTimestamp(), currentEvent.getTimestamp());
                                // Off time since the shift start pushes the elapsed-shift deadline
                                // back hour for hour.
                                double amountOffUntilStart = EventBL.GetOffTimeFromStartShift(aDriver, aDriverAcum, currentEvent, shiftEvents);
                                if (violationCode > 0 && allowedShiftFrame > 0 && aDriverAcum.getVioShift() == 0) {
                                    // The deadline is shift start plus (limit + off hours) × 3600.
                                    // With start 0, a 16 h limit and 2 h off, it is 64800, so
                                    // driving at 70000 is a violation.
                                    if (currentDutyStatus.equals("D") && ((double) aDriverAcum.getShiftStartTimestamp()) + (((double) allowedShiftFrame + amountOffUntilStart) * 3600.0d) <= ((double) currentEvent.getTimestamp())) {
                                        Violation newViolation5 = new Violation(currentEvent.getHosDriverId(), previousEvent.getTimestamp(), currentEvent.getTimestamp(), violationCode, MyApplication.GetAppContext().getString(R.string.hours_elapsed_shift, Integer.valueOf(allowedShiftFrame)));
                                        aDriverAcum.setVioShift(1);
                                        aViolations.add(newViolation5);
                                    }

                                    // Ending a drive past the deadline records the violation up to
                                    // the deadline itself, 64800 in the example above.
                                    if (previousDutyStatus.equals("D") && ((double) aDriverAcum.getShiftStartTimestamp()) + (((double) allowedShiftFrame + amountOffUntilStart) * 3600.0d) < ((double) currentEvent.getTimestamp())) {
                                        Violation newViolation6 = new Violation(currentEvent.getHosDriverId(), previousEvent.getTimestamp(),
                                                (long) (((double) aDriverAcum.getShiftStartTimestamp()) + (((double) allowedShiftFrame + amountOffUntilStart) * 3600.0d)),
                                                violationCode, MyApplication.GetAppContext().getString(R.string.hours_elapsed_shift, Integer.valueOf(allowedShiftFrame)));
                                        aDriverAcum.setVioShift(1);
                                        aViolations.add(newViolation6);
                                    }
                                }
                            } catch (Exception ex) {
                                Utils.SendErrorToFirebaseCrashlytics(TAG + ".checkViolationsShift: ", ex.getMessage());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds to the given off duration the off time just before the event, stopping at a waiting
     * period or a reset. The look-back window is the event's own off total in hours. An ON-WT
     * event returns the duration as given, and an error returns whatever has been added so far.
     */
    public static double countOffAcumWithoutWaitingTime(Event aCurrentEvent, double aOffDuration, Driver aDriver) {
        try {

            String newDutyStatus = EventBL.GetNewDutyStatus(aCurrentEvent);
            if (newDutyStatus.equals("ON-WT")) {
                return aOffDuration;
            }

            // The window starts offAcum hours before the event and ends one second before it:
            // offAcum 3 at time T gives T - 10800 to T - 1.
            long tmpFromTimestamp = aCurrentEvent.getTimestamp() - (long) (aCurrentEvent.getOffAcum() * 3600d);
            long tmpToTimestamp = aCurrentEvent.getTimestamp() - 1;

            List<Event> evList = EventBL.GetEventsByTimestamps(aDriver.getHosDriverId(), tmpFromTimestamp, tmpToTimestamp);

            // Walk backwards adding off-duty periods until a waiting time or a reset is found
            for (int i = evList.size() - 1; i >= 0; i--) {
                Event currEv = evList.get(i);
                Event nextEv = null;

                // The newest event's period runs up to the event itself; each earlier event's
                // period runs up to the event after it.
                if (i == evList.size() - 1) {
                    nextEv = aCurrentEvent;
                } else if (i + 1 <= evList.size() - 1) {
                    nextEv = evList.get(i + 1);
                }

                String evStatus = EventBL.GetNewDutyStatus(currEv);

                if ("ON-WT".equals(evStatus)) {
                    return aOffDuration;
                } else if (currEv.getResetType() >= 1) {
                    return aOffDuration;
                } else if (EventBL.newStatusIsOffTime(currEv)) {
                    if (nextEv != null) {
                        aOffDuration += (nextEv.getTimestamp() - currEv.getTimestamp()) / 3600d;
                    }
                } else {
                    // Other events add nothing, and the walk goes on past them.
                    continue;
                }
            }

        } catch (Exception ignored) {
        }
        return aOffDuration;
    }

    /**
     * Adds the driving period, less any exemption, to the event and shift totals. The result is
     * floored at zero: a 2 h period with 3 h exempt counts 0 h.
     */
    private static void drivingDutyTime(Event currentEvent, Event previousEvent, Driver driver, DriverAcum driverAcum, List<Violation> violationsAl, int transferMotiveState, double durationTime) {
        try {
            double previousOnAcum;

            double exemptionTime = EventBL.GetAmountExemption(previousEvent, currentEvent, driver);
            durationTime = Math.max(0, durationTime - exemptionTime);

            currentEvent.setOnDuty(durationTime);
            currentEvent.setDriving(durationTime);

            previousOnAcum = previousEvent.getOnAcum() + durationTime;

            currentEvent.setOnAcum(previousOnAcum);
            // Driving adds to both the on-duty and the driving totals, on the event and on the
            // shift.
            currentEvent.setdAcum(previousEvent.getdAcum()+durationTime);

            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + durationTime);
            driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() + durationTime);

            // The day manager receives the shared lastPSEvent and the caller's transfer motive,
            // unlike the other handlers, which pass -1.
            DayEventManagerOilfieldCanada.UpdateValuesForDutyStatusChange(currentEvent, previousEvent, driver, driverAcum, violationsAl, transferMotiveState, lastPSEvent);
        } catch (Exception ignored) {
        }
    }

    public static long getLastShiftStartTimestamp() {
        return lastShiftStartTimestamp;
    }

    /**
     * Sums the hours spent in ON, D or YM from timeStart through the fetched events. Each event
     * closes the period opened by the one before it, so time after the last event is not counted.
     * A period that opened before timeStart counts only from timeStart. Automatic drives marked as
     * errors add nothing. A non-positive start returns 0, as does a non-zero finish that is not
     * after the start; an error returns the sum reached so far.
     */
    public static double getOnDutyCycle(int driverId, long timeStart, long timeFinish) {
        List<Event> events;
        double amountOn = 0.0d;

        if (timeStart > 0) {
            if (timeFinish != 0) {
                if (timeStart >= timeFinish) {
                    return amountOn;
                }
            }
            try {
                long myToDate = timeFinish;
                events = EventBL.GetEventsByTimestamps(driverId, timeStart, myToDate);
                Event eventBefore = null;
                for (Event ev : events) {
                    if (ev.getTimestamp() > timeStart) {
                        if (eventBefore == null) {
                            // Only the first event after the start looks up its predecessor; when
                            // none exists, the period counts as OFF.
                            eventBefore = EventBL.GetBefore(driverId, ev.getTimestamp());
                        }
                        if (eventBefore == null) {
                            eventBefore = new Event();
                            eventBefore.setNewDriverStatus("OFF");
                        }
                        String currDuty = EventBL.GetNewDutyStatus(eventBefore);
                        boolean isOnTime = "ON".equals(currDuty) || "D".equals(currDuty) || "YM".equals(currDuty);
                        if (isOnTime && !EventBL.isAutomaticDrivingEventMarkedAsError(eventBefore)) {
                            // Example: start 1000, ON at 400 and the next event at 4600 count 3600
                            // s, or 1 h.
                            if (eventBefore.getTimestamp() >= timeStart) {
                                amountOn += ((double) (ev.getTimestamp() - eventBefore.getTimestamp())) / 3600.0d;
                            } else if (eventBefore.getTimestamp() < timeStart) {
                                amountOn += ((double) (ev.getTimestamp() - timeStart)) / 3600.0d;
                            }

                        }
                    }
                    // Every event, including one at or before timeStart, becomes the opener of the
                    // next period.
                    eventBefore = ev;
                }
            } catch (Exception ignored) {
            }
        }
        return amountOn;
    }

    /**
     * Books the period as off time and carries over the on and driving totals. It then decides
     * whether the rest since the last waiting time or reset is long enough for a shift reset. A
     * period that follows ON-WT never triggers a reset here.
     */
    private static void offDutyTime(Event currentEvent, Event previousEvent, double durationTime, Driver driver, DriverAcum driverAcum, List<Violation> violationsAl, String previousDutyStatus) {
        try {
            currentEvent.setOffDuty(durationTime);
            currentEvent.setOffAcum(previousEvent.getOffAcum() + durationTime);
            currentEvent.setOnAcum(previousEvent.getOnAcum());
            currentEvent.setdAcum(previousEvent.getdAcum());

            if (!"ON-WT".equals(previousDutyStatus)) {
                double offDurationTime = countOffAcumWithoutWaitingTime(previousEvent, durationTime, driver);

                // A single period of 8 h or more counts on its own when it exceeds the combined value.
                if (durationTime >= 8.0d && durationTime > offDurationTime) {
                    offDurationTime = durationTime;
                }

                // Example: 5 h now plus 3 h of earlier off time gives 8 h and resets the shift; 24
                // h or more also records the long rest on the accumulator.
                if (offDurationTime >= 8.0d) {
                    ResetShift(driverAcum, currentEvent, previousEvent);
                    if (offDurationTime >= 24.0d) {
                        driverAcum.setValuesForOff24H(currentEvent.getTimestamp(), offDurationTime);
                    }
                }
            }

            // A shift reset marks the event type 1, which triggers recomputing the events since
            // the last PS event.
            if (currentEvent.getResetType() == 1) {
                UpdateAcumOfEvents(currentEvent, previousEvent, driverAcum, driver, durationTime);
            }

            DayEventManagerOilfieldCanada.UpdateValuesForDutyStatusChange(currentEvent, previousEvent, driver, driverAcum, violationsAl, -1, lastPSEvent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Adds the period, less any exemption and floored at zero, to the event's and the shift's
     * on-duty totals; 3 h with 1 h exempt adds 2 h. The driving total carries over. The off total
     * restarts at zero, so a later look-back from this event in countOffAcumWithoutWaitingTime has
     * an empty window.
     */
    private static void onDutyTime(Event currentEvent, Event previousEvent, Driver driver, DriverAcum driverAcum, List<Violation> violationsAl, double durationTime) {
        try {
            double onDuration;
            double exemptionTime = EventBL.GetAmountExemption(previousEvent, currentEvent, driver);
            durationTime = Math.max(0, durationTime - exemptionTime);

            currentEvent.setOnDuty(durationTime);

            onDuration = previousEvent.getOnAcum() + durationTime;

            currentEvent.setOnAcum(onDuration);
            currentEvent.setdAcum(previousEvent.getdAcum());

            onDuration = driverAcum.getOnShiftAcum() + durationTime;

            driverAcum.setOnShiftAcum(onDuration);
            currentEvent.setOffAcum(0.0d);
            DayEventManagerOilfieldCanada.UpdateValuesForDutyStatusChange(currentEvent, previousEvent, driver, driverAcum, violationsAl, -1, lastPSEvent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Books sleeper time like off time and applies the same 8 h and 24 h rest rules, without the
     * ON-WT exception. It then handles split sleeper periods only when no reset has happened yet.
     */
    private static void sbDutyTime(Event currentEvent, Event previousEvent, double durationTime, Driver driver, DriverAcum driverAcum, List<Violation> violationsAl) {
        try {
            double minAmountSplit;
            boolean isTeamDriver = IsTeamDriver(currentEvent);
            currentEvent.setOffDuty(durationTime);
            currentEvent.setOffAcum(previousEvent.getOffAcum() + durationTime);
            currentEvent.setOnAcum(previousEvent.getOnAcum());
            currentEvent.setdAcum(previousEvent.getdAcum());

            double offDurationTime = countOffAcumWithoutWaitingTime(previousEvent, durationTime, driver);

            minAmountSplit = offDurationTime;
            if (durationTime >= 8.0d && durationTime > offDurationTime) {
                minAmountSplit = durationTime;
            }
            if (minAmountSplit >= 8.0d) {
                ResetShift(driverAcum, currentEvent, previousEvent);

                if (minAmountSplit >= 24.0d) {
                    driverAcum.setValuesForOff24H(currentEvent.getTimestamp(), minAmountSplit);
                }
            }

            // Split sleeper berth: long enough periods add up towards a shift reset
            if (currentEvent.getResetType() == 0) {
                minAmountSplit = 8.0d;
                // A period counts towards a split from 2 h for a solo driver and from 4 h for a
                // team; a shorter period clears any stored split.
                if ((currentEvent.getDurationTime() < 4.0d || !isTeamDriver)
                        && (currentEvent.getDurationTime() < 2.0d || isTeamDriver)) {
                    driverAcum.setSbSplitDuration(0.0d);
                    driverAcum.setSbSplitTimestamp(0);
                } else {
                    // A solo driver in the CANADA_SOUTH jurisdiction needs 10 h combined; everyone
                    // else needs 8 h.
                    if (currentEvent.getDurationTime() >= 2.0d && !isTeamDriver && driver.getJurisdictionCode() == Core.JurisdictionCoordinates.CANADA_SOUTH.getCode()) {
                        minAmountSplit = 10.0d;
                    }
                    // The stored split plus this one: solo south 8 + 2 = 10 resets the shift. A
                    // team with 4 + 3 = 7 stays below 8 and stores 3, which replaces the 4 rather
                    // than adding to it.
                    if (driverAcum.getSbSplitDuration() + currentEvent.getDurationTime() >= minAmountSplit) {
                        ResetShift(driverAcum, currentEvent, previousEvent);
                    } else {
                        driverAcum.setSbSplitDuration(currentEvent.getDurationTime());
                        driverAcum.setSbSplitTimestamp(currentEvent.getTimestamp());
                    }
                }
            }

            if (currentEvent.getResetType() == 1) {
                UpdateAcumOfEvents(currentEvent, previousEvent, driverAcum, driver, durationTime);
            }

            DayEventManagerOilfieldCanada.UpdateValuesForDutyStatusChange(currentEvent, previousEvent, driver, driverAcum, violationsAl, -1, lastPSEvent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Also called by ResetShift with the shift start it is about to replace.
     */
    public static void setLastShiftStartTimestamp(long shiftStartTimestamp) {
        lastShiftStartTimestamp = shiftStartTimestamp;
    }
}
