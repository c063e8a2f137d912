/*
 * Records a driver's new duty status event, works out how long the previous status lasted, and
 * adds that time to driving, on-duty or off-duty totals before storing the event, the driver's
 * running totals and any violations found. UpdateValuesForDutyStatusChange is the entry point: it
 * loads or creates the driver's DriverAcum and picks a branch from the previous event's status.
 * For driving it calls checkViolations, which uses getDrivingHoursSince to total driving since the
 * last break and over the past 24 hours. Off-duty time may call resetShift or
 * getLast30BreakAccumulated to move the last break timestamp. The static hosDriverId is set by
 * each entry call and read afterwards by checkViolations and the break lookup.
 */
package bussinessLogic.rulesets.mexico;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.ViolationBL;
import bussinessLogic.rulesets.EventManagerUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Violation;
import modelClasses.event.Event;
import modelClasses.event.EventInformation;

import utils.Core;
import utils.Utils;

public class EventManagerMexico {
    /**
     * Shared across calls: set from the driver at the start of UpdateValuesForDutyStatusChange and
     * used as the driver id for violations and event lookups in the helpers.
     */
    private static int hosDriverId;

    /**
     * Clears shift, cycle, split and break totals and their violation flags, and starts the shift
     * at timestamp. The entry method calls it when a stored record exists but no previous duty
     * status event does, passing the new event's timestamp for every timestamp argument.
     */
    private static void UpdateDriverAcum(DriverAcum driverAcum, long timestamp,
                                         long sbSplitTimestamp, long offSplitTimestamp,
                                         long breakTimestamp) {
        try {
            driverAcum.setDrvShiftAcum(0.0);
            driverAcum.setOnShiftAcum(0.0);
            driverAcum.setOnCycleAcum(0.0);
            driverAcum.setShiftStartTimestamp(timestamp);
            driverAcum.setCycleStartTimestamp(0);
            driverAcum.setVioDrvShift(0);
            driverAcum.setVioOnShift(0);
            driverAcum.setVioOnCycle(0);
            driverAcum.setSb8H(0);
            driverAcum.setSbSplitDuration(0.0);
            driverAcum.setSbSplitTimestamp(sbSplitTimestamp);
            driverAcum.setOffSplit(0);
            driverAcum.setOffSplitTimestamp(offSplitTimestamp);
            driverAcum.setVioBreak(0);
            driverAcum.setLastBreakTimestamp(breakTimestamp);
        } catch (Exception e) {
            // Errors are only reported, so driverAcum may be left partly cleared.
            Utils.SendErrorToFirebaseCrashlytics("EventManagerMexico.UpdateDriverAcum: ", e.getMessage());
        }
    }

    /**
     * Returns the driver's totals after the change, or whatever was loaded before an exception; a
     * null violations list is replaced by a local one that this call fills and saves.
     */
    public static DriverAcum UpdateValuesForDutyStatusChange(Event newEvent, Event previousEvent, Driver driver, List<Violation> violations, int transferMotive, EventInformation newEventInformation) {
        if (violations == null) {
            violations = new ArrayList<>();
        }
        DriverAcum driverAcum = null;
        try {
            hosDriverId = driver.getHosDriverId();
            // Resets and accumulations start at zero; the branches below set them only when they
            // apply.
            newEvent.setResetType(0);
            newEvent.setOnAcum(0.0D);
            newEvent.setdAcum(0.0D);
            driverAcum = DriverAcumBL.GetDriverAcum(newEvent.getHosDriverId());
            if (previousEvent == null) {
                // With no previous event given, the driver's last active duty status change is
                // used instead.
                previousEvent = EventBL.GetLastActiveDutyStatusChangeWithDriver(newEvent.getHosDriverId());
            }
            if (driverAcum == null) {
                // No stored totals yet: a new record starts with zero accumulations and flags and
                // with its timestamps set to the new event's time, and is saved before use.
                driverAcum = new DriverAcum(driver.getHosDriverId(), 0.0D, 0.0D, 0.0D, newEvent.getTimestamp(), 0L, 0, 0, 0, 0, 0.0D, newEvent.getTimestamp(), 0, newEvent.getTimestamp(), 0, newEvent.getTimestamp(), 0, newEvent.getTimestamp(), 0.0D, 0.0D, 0.0D, 0.0D, 0, 0.0D, 0, newEvent.getTimestamp(), newEvent.getTimestamp(), 0, 0, 0, 0, 0, 0, 0.0D, 0, 0.0D, 0L);
                DriverAcumBL.AddDriverAcum(driverAcum);
            } else if (previousEvent == null) {
                UpdateDriverAcum(driverAcum, newEvent.getTimestamp(), newEvent.getTimestamp(), newEvent.getTimestamp(), newEvent.getTimestamp());
                DriverAcumBL.UpdateDriverAcum(driverAcum);
            }
            if (previousEvent != null) {
                String dutyStatus = EventBL.GetNewDutyStatus(previousEvent);
                // Seconds between events turned into hours; for example, 5400 seconds gives 1.5.
                double durationOptim = (newEvent.getTimestamp() - previousEvent.getTimestamp()) / 3600.0D;
                newEvent.setDurationTime(durationOptim);
                Event event;
                // Automatic driving marked with client data 1 takes the status of the event before it
                if (EventBL.isEventDrivingAutomatic(previousEvent) && previousEvent.getClientData1() == 1) {
                    event = EventBL.GetBefore(previousEvent.getHosDriverId(), previousEvent.getTimestamp());
                    // If no earlier event exists, or it is also such automatic driving, a
                    // synthetic OFF event at the previous event's time decides the status instead.
                    if (event == null || EventBL.isEventDrivingAutomatic(event) && event.getClientData1() == 1) {
                        event = new Event();
                        event.setNewDriverStatus("OFF");
                        event.setEventType(1);
                        event.setEventCode(1);
                        event.setTimestamp(previousEvent.getTimestamp());
                    }
                    dutyStatus = EventBL.GetNewDutyStatus(event);
                }
                // The status string is matched by its hash code and then confirmed with equals;
                // any other string leaves -1 and no branch below runs, though the event is still
                // saved.
                int statusIndex = -1;
                switch (dutyStatus.hashCode()) {
                    case 2836:
                        if (dutyStatus.equals("YM"))
                            statusIndex = 3;
                        break;
                    case 2639:
                        if (dutyStatus.equals("SB"))
                            statusIndex = 5;
                        break;
                    case 2565:
                        if (dutyStatus.equals("PU"))
                            statusIndex = 6;
                        break;
                    case 2563:
                        if (dutyStatus.equals("PS"))
                            statusIndex = 2;
                        break;
                    case 2527:
                        if (dutyStatus.equals("ON"))
                            statusIndex = 1;
                        break;
                    case 78159:
                        if (dutyStatus.equals("OFF"))
                            statusIndex = 4;
                        break;
                    case 68:
                        if (dutyStatus.equals("D"))
                            statusIndex = 0;
                        break;
                    default:
                        break;
                }
                switch (statusIndex) {
                    case 0:
                        // True unless the previous event is automatic driving with client data 1,
                        // whose time is not counted as driving here.
                        boolean bool = ((!EventBL.isEventDrivingAutomatic(previousEvent) || previousEvent.getClientData1() != 1)) ? true : false;
                        if (bool) {
                            // An exemption larger than the duration yields zero.
                            double driving = Math.max(0, durationOptim - EventBL.GetAmountExemption(previousEvent, newEvent, driver));
                            newEvent.setDriving(driving);
                            newEvent.setdAcum(driving);
                            driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() + driving);
                            // Only the driving branch checks for violations.
                            checkViolations(newEvent, previousEvent, driver, driverAcum, violations);
                        }
                        break;
                    case 1:
                    case 2:
                    case 3:
                        // On-duty statuses subtract the exemption as driving does and add the rest
                        // to the previous event's on-duty total.
                        durationOptim = Math.max(0, durationOptim - EventBL.GetAmountExemption(previousEvent, newEvent, driver));
                        newEvent.setOnAcum(previousEvent.getOnAcum() + durationOptim);
                        newEvent.setOnDuty(durationOptim);
                        break;
                    case 4:
                    case 5:
                    case 6:
                        newEvent.setOffDuty(durationOptim);
                        // Off-duty time keeps adding to the previous event's running off total.
                        newEvent.setOffAcumUSA(previousEvent.getOffAcumUSA() + durationOptim);
                        // Enough continuous off time resets the shift and marks this event as the
                        // reset point.
                        if (newEvent.getOffAcumUSA() >= EventManagerUtil.getShiftResetHours(driver.getRuleSet()))
                            resetShift(driverAcum, newEvent, previousEvent);
                        // Half an hour or more of off time counts as a break ending at this event.
                        if (newEvent.getOffAcumUSA() >= 0.5D) {
                            driverAcum.setLastBreakTimestamp(newEvent.getTimestamp());
                        } else {
                            // Look for accumulated off-duty time within the last 5 hours
                            long ts = getLast30BreakAccumulated(driverAcum.getLastBreakTimestamp(), newEvent.getTimestamp() - 5L * 3600L, newEvent, hosDriverId, newEvent.getTimestamp());
                            if (ts > 0L)
                                driverAcum.setLastBreakTimestamp(ts);
                        }
                        // Any off-duty status clears the break violation flag so a later break
                        // violation can be raised again.
                        driverAcum.setVioBreak(0);
                        break;
                }
                // The event is saved first so its id is set before it is queued for transfer; the
                // totals, including flags changed by checkViolations, are saved after it.
                newEvent.setHosHeaderId(EventBL.AddEvent(newEvent));
                EventBL.AddEventToTransfer(newEvent, transferMotive, newEventInformation);
                DriverAcumBL.UpdateDriverAcum(driverAcum);
                // Duplicates are removed before each violation is saved and queued, and each gets
                // back its local id.
                Iterator<Violation> iterator = ViolationBL.RemoveRepeatedViolations(violations).iterator();
                while (iterator.hasNext()) {
                    Violation violation = iterator.next();
                    violation.setLocalViolationId(ViolationBL.AddViolation(violation));
                    ViolationBL.AddViolationToTransfer(violation);
                }
            }
        } catch (Exception e) {
            // Reported only; the caller still receives driverAcum.
            Utils.SendErrorToFirebaseCrashlytics("EventManagerMexico.UpdateValuesForDutyStatusChange: ", e.getMessage());
        }
        return driverAcum;
    }

    /**
     * Adds violations to the list and sets the matching flags on driverAcum, which the caller
     * later saves; break and shift violations are raised only while their flags are 0.
     */
    private static void checkViolations(Event newEvent, Event previousEvent, Driver driver, DriverAcum driverAcum, List<Violation> violations) {
        if (driverAcum != null)
            try {
                long lastBreakTimestamp = driverAcum.getLastBreakTimestamp();
                List<Event> eventsSinceBreak = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), lastBreakTimestamp, 0L);
                // Driving since the last break, not counting the period now ending.
                double amountliemit = getDrivingHoursSince(eventsSinceBreak, lastBreakTimestamp, driver.getHosDriverId());
                double pendingDriving = 0.0D;
                if ("D".equals(EventBL.GetNewDutyStatus(previousEvent))) {
                    // When the previous status was driving, the period now closing is added, since
                    // it is not yet stored.
                    pendingDriving = newEvent.getDurationTime();
                    amountliemit += pendingDriving;
                }
                int liShfLim = EventManagerUtil.GetShiftBreakHoursAmount(driver.getRuleSet());
                if (driverAcum.getVioBreak() == 0 && amountliemit >= liShfLim) {
                    // The violation time is moved back by the excess over the limit; with a 5-hour
                    // limit and 5.5 hours of driving it lands 1800 seconds before the new event.
                    long violationTimestamp = newEvent.getTimestamp() - (long) ((amountliemit - liShfLim) * 3600.0D);
                    Violation violation = new Violation(hosDriverId, previousEvent.getTimestamp(), violationTimestamp, 4, "30 Minutes break");
                    driverAcum.setVioBreak(1);
                    violations.add(violation);
                }
                int drivingShiftHoursAmount = EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(), 0, false);
                int drivingShiftViolationCode = EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet());
                // Both the hour limit and the violation code must be positive for this check to
                // run.
                if (drivingShiftViolationCode > 0 && drivingShiftHoursAmount > 0)
                    if (driverAcum.getDrvShiftAcum() >= drivingShiftHoursAmount &&
                            driverAcum.getVioDrvShift() == 0) {
                        // As for the break, the time is moved back to when the shift total reached
                        // the limit.
                        long violationTimestamp = newEvent.getTimestamp() - (long) ((driverAcum.getDrvShiftAcum() - drivingShiftHoursAmount) * 3600.0D);
                        Violation violation = new Violation(hosDriverId, previousEvent.getTimestamp(), violationTimestamp, drivingShiftViolationCode, drivingShiftHoursAmount + "-Hours Shift Driving Limit");
                        driverAcum.setVioDrvShift(1);
                        violations.add(violation);
                    }
                // Covers the 86400 seconds (24 hours) before the new event, plus the period now
                // ending.
                long dayStart = newEvent.getTimestamp() - 86400L;
                List<Event> eventsInDay = EventBL.GetEventsByTimestamps(hosDriverId, dayStart, 0L);
                double drivingHoursIn24h = getDrivingHoursSince(eventsInDay, dayStart, hosDriverId);
                drivingHoursIn24h += pendingDriving;
                // This check does not read vioDrvDaily, so it is raised every time the total is
                // above 14 hours.
                if (drivingHoursIn24h > 14.0D) {
                    Violation violation = new Violation(hosDriverId, previousEvent.getTimestamp(), newEvent.getTimestamp(), 23, "More than 14 hours driving in 24 Hours");
                    driverAcum.setVioDrvDaily(1);
                    violations.add(violation);
                }
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("EventManagerMexico.checkViolations: ", e.getMessage());
            }
    }

    /**
     * Sums driving hours from sinceTimeStamp. The first listed event adds no driving of its own;
     * instead, if it starts after sinceTimeStamp and the event before sinceTimeStamp was driving,
     * the gap up to it counts. For example, a first event 1800 seconds after sinceTimeStamp
     * following driving adds 0.5 hours. Later events add their stored driving only if they start
     * after sinceTimeStamp.
     */
    public static double getDrivingHoursSince(List<Event> events, long sinceTimeStamp, int driverId) {
        double hours = 0.0;
        if (events != null && events.size() > 0) {
            Event header = events.get(0);
            // Driving that was already in progress at sinceTimeStamp counts up to the first event
            if (header.getTimestamp() > sinceTimeStamp) {
                Event previous = EventBL.GetBefore(driverId, sinceTimeStamp);
                if (previous != null && "D".equals(previous.getNewDriverStatus()))
                    hours += (header.getTimestamp() - sinceTimeStamp) / 3600.0D;
            }
            for (Event event : events) {
                if (events.indexOf(event) != 0 &&
                        event.getTimestamp() > sinceTimeStamp)
                    hours += event.getDriving();
            }
        }
        return hours;
    }

    /**
     * Adds up off-duty time from fiveHoursSince onward that starts after sinceTimeStamp, including
     * the given event, and returns the time where the last off period counted ends if the total
     * exceeds half an hour, else 0. With off periods of 0.2 and 0.4 hours, 0.6 exceeds 0.5 and the
     * later one's timestamp is returned.
     */
    public static long getLast30BreakAccumulated(long sinceTimeStamp, long fiveHoursSince, Event event, int driverId, long eventRegistrationDate) {
        List<Event> events = EventBL.GetEventsByTimestamps(driverId, fiveHoursSince, 0L);
        double totalOffHours = 0;
        long timestamp = 0;
        if (events != null && events.size() > 0) {
            Event firstEvent = events.get(0);
            // The first event adds only the gap from the window start to it, and only when an
            // earlier event exists.
            if (firstEvent.getOffDuty() > 0 && firstEvent.getTimestamp() > sinceTimeStamp) {
                Event eventBef = EventBL.GetBefore(driverId, fiveHoursSince);
                if (eventBef != null) {
                    totalOffHours = (firstEvent.getTimestamp() - fiveHoursSince) / 3600.0;
                    timestamp = firstEvent.getTimestamp();
                }
            }
            for (Event event1 : events) {
                if (events.indexOf(event1) != 0 &&
                        event1.getTimestamp() > sinceTimeStamp &&
                        event1.getOffDuty() > 0) {
                    totalOffHours += event1.getOffDuty();
                    timestamp = event1.getTimestamp();
                }
            }
        }
        if (event.getTimestamp() > sinceTimeStamp) {
            if (event.getOffDuty() > 0) {
                totalOffHours += event.getOffDuty();
                timestamp = event.getTimestamp();
            }
            // Time from an off-duty status event up to eventRegistrationDate counts as well; the
            // entry method passes the event's own timestamp, which adds zero.
            if ("OFF".equals(event.getNewDriverStatus()) ||
                    "SB".equals(event.getNewDriverStatus()) ||
                    "PU".equals(event.getNewDriverStatus())) {
                totalOffHours += (eventRegistrationDate - event.getTimestamp()) / 3600.0;
                timestamp = eventRegistrationDate;
            }
        }
        // Exactly 0.5 hours does not qualify here, unlike the >= 0.5 check in the caller.
        if (totalOffHours > 0.5)
            return timestamp;
        return 0L;
    }

    /**
     * Starts a new shift at the new event and moves the reset marker from the previous event to
     * the new one; the previous event is updated and queued for transfer only if it held the
     * marker.
     */
    private static void resetShift(DriverAcum driverAcum, Event newEvent, Event previousEvent) {
        driverAcum.setDrvShiftAcum(0.0);
        driverAcum.setShiftStartTimestamp(newEvent.getTimestamp());
        driverAcum.setVioDrvShift(0);
        driverAcum.setVioShift(0);
        driverAcum.setVioBreak(0);
        newEvent.setdAcum(0.0D);
        if (previousEvent.getResetType() == 1) {
            previousEvent.setResetType(0);
            EventBL.UpdateEvent(previousEvent);
            EventBL.AddEventToTransfer(previousEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
        }
        newEvent.setResetType(1);
    }
}
