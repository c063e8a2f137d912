/*
 * Recomputes a driver's hours-of-service totals by replaying stored duty-status events in time
 * order, then saves changed events, accumulators, dashboard and violations and queues them for
 * transfer. Both public entry points walk the events in order, passing each event together with
 * the one or two before it to updateValuesForNewDutyStatusChange. That method accounts for the
 * elapsed segment according to the earlier event's status, applies cycle resets, shift resets and
 * sleeper splits, and calls CheckViolations, checkInHomeBaseViolation and the break tracker.
 * Totals live in a DriverAcum passed through every helper and on the events themselves, which
 * later events read back as their predecessors. The static shiftBeforeActual is shared state: each
 * replay seeds it, ShiftReset moves it, and the home-base check reads it, so it must be set before
 * events are replayed.
 */
package bussinessLogic.rulesets.asphalt;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.TransferBL;
import bussinessLogic.ViolationBL;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.split.SplitManagerBL;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import modelClasses.Dashboard;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Transfer;
import modelClasses.Violation;
import modelClasses.event.Event;
import modelClasses.event.EventCode;
import modelClasses.event.EventType;
import modelClasses.event.Header;
import modelClasses.responses.ViolationResponse;

import org.json.JSONObject;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

public class EventManagerDynamicAsphaltBL {
    /**
     * Prefix for every crash report this class sends, followed by a method label.
     */
    private static final String TAG = "EventManagerDynamicAsphaltBL";
    /**
     * Holds the shift start as it was before the latest ShiftReset. Each replay starts it at its
     * first shift, and checkInHomeBaseViolation reads it.
     */
    private static long shiftBeforeActual;

    /**
     * Rebuilds the current shift and cycle from storage. It picks a cycle start, finds the shift
     * start after it with a trial replay, and sums cycle on-duty hours up to that shift start. It
     * then replays every event from the shift start with a fresh DriverAcum, writes back events
     * whose replayed values differ, and saves and queues the accumulator and dashboard. Finally it
     * replaces stored violations from the cycle start with the ones just found. Any exception is
     * reported and ends the update partway.
     */
    public static void UpdateValuesForDutyStatusChange(Driver driver) {
        try {
            DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
            if (driverAcum != null) {
                long lastTimestamp = EventManagerUtil.GetStartingCycleTimestamp(driver, EventManagerUtil.GetDaysCycleTimestamp(driverAcum, driver.getRuleSet()));
                // A cycle start older than the driver's rule set timestamp is not used; the start
                // becomes the earlier of 24 hours ago and the rule set timestamp. With the rule
                // set set 3 days ago the start is the rule set timestamp, and with it set 2 hours
                // ago the start is 24 hours ago.
                if (lastTimestamp < driver.getRuleSetTimestamp()) {
                    lastTimestamp = System.currentTimeMillis() / 1000L - 86400L;
                    if (lastTimestamp >= driver.getRuleSetTimestamp())
                        lastTimestamp = driver.getRuleSetTimestamp();
                }
                // The trial replay returns the shift start to rebuild from, or the cycle start
                // itself when it finds no qualifying reset.
                long timestamp = findFirstShiftLaterThanCycleReset(driver, EventBL.GetEventsByTimestamps(driver.getHosDriverId(), lastTimestamp, 0), lastTimestamp);
                // Seeds the shared shift start before the replay, so the home-base check measures
                // from it until a ShiftReset in this replay replaces it.
                shiftBeforeActual = timestamp;
                // Cycle hours before the shift start are summed separately, so the replay below
                // only adds hours from the shift start onward.
                double onDutyCycle = getOnDutyCycle(driver.getHosDriverId(), lastTimestamp, timestamp);
                List events = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), timestamp, 0);
                EventBL.RemoveDrivingAutomaticsDisableEvents(events);
                if (events != null && events.size() > 0) {
                    // The fresh accumulator starts with the cycle hours just summed, the shift
                    // start and the cycle start; shift totals and violation flags begin at zero.
                    DriverAcum driverAcumToUpdate = new DriverAcum(driver.getHosDriverId(),
                            0.0, 0.0, onDutyCycle, timestamp, lastTimestamp,
                            0, 0, 0, 0, 0.0, timestamp,
                            0, timestamp, 0, timestamp,
                            0, timestamp, 0.0, 0.0, 0.0, 0.0, 0,
                            0.0, 0, timestamp, timestamp, 0, 0, 0, 0, 0, 0,
                            0.0, 0, 0.0, 0);
                    ArrayList violationsArrayList = new ArrayList();
                    List newEventsList = new ArrayList();
                    Dashboard dashboardToUpdate = null;
                    for (int i = 0; i < events.size(); ++i) {
                        // Each event is cloned, so the replay changes copies while the stored list
                        // stays intact for the comparison and violation validation below.
                        Event event = (Event)((Event)events.get(i)).clone();
                        // The previous and second-previous events come from the replayed copies,
                        // so they carry totals computed in this replay rather than stored ones.
                        Event previousEvent = i != 0 && newEventsList.size() > 0 ? (Event)newEventsList.get(newEventsList.size() - 1) : null;
                        Event eventBeforePrevious = i > 1 && newEventsList.size() > 1 ? (Event)newEventsList.get(newEventsList.size() - 2) : null;
                        if (previousEvent == null) {
                            // Only the first event has no replayed predecessor; the stored event
                            // before it stands in, or a synthetic OFF event at timestamp 0 when
                            // there is none.
                            previousEvent = EventBL.GetBefore(driver.getHosDriverId(), event.getTimestamp());
                            if (previousEvent == null) {
                                previousEvent = new Event();
                                previousEvent.setNewDriverStatus("OFF");
                                previousEvent.setHosHeaderId(0);
                                previousEvent.setTimestamp(0L);
                            }
                        }
                        // With fewer than two replayed events, the second-previous event is a
                        // synthetic OFF event, which only the PS and SB sleeper rules look at.
                        if (eventBeforePrevious == null) {
                            eventBeforePrevious = new Event();
                            eventBeforePrevious.setNewDriverStatus("OFF");
                        }
                        updateValuesForNewDutyStatusChange(event, previousEvent, eventBeforePrevious, driver, driverAcumToUpdate, newEventsList, violationsArrayList);
                        // Whenever the list is non-empty its last element is previousEvent, which
                        // the replay may have changed (reset type, PS on-duty split). That same
                        // object is written back into the slot before the current event is
                        // appended.
                        if (newEventsList.size() > 0) newEventsList.set(newEventsList.size() - 1, previousEvent);
                        newEventsList.add(event);
                    }
                    // newEventsList holds exactly one replayed copy per stored event, in the same
                    // order, so equal indexes pair each copy with its original.
                    int index = 0;
                    for (Iterator iterator = newEventsList.iterator(); iterator.hasNext(); ++index) {
                        Event replayedEvent = (Event)iterator.next();
                        Event storedEvent = (Event)events.get(index);
                        // Only events whose replayed values differ are saved and queued, so an
                        // unchanged history queues nothing.
                        if (!replayedEvent.isEqual(storedEvent)) {
                            EventBL.UpdateEvent(replayedEvent);
                            EventBL.AddEventToTransfer(replayedEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                        }
                    }
                    DriverAcumBL.UpdateDriverAcum(driverAcumToUpdate);
                    // The list is non-empty here because events had at least one element and each
                    // one was appended.
                    Event lastEvent = (Event)newEventsList.get(newEventsList.size() - 1);
                    if (lastEvent != null) {
                        ScheduleBL.UpdateChangeStatusSchedule(lastEvent, driver, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(lastEvent.getHosRuleSetId(), lastEvent.getAdverseConditions()));
                        String newStatus = EventBL.GetNewDutyStatus(lastEvent);
                        dashboardToUpdate = new Dashboard(driverAcumToUpdate.getHosDriverId(), driverAcumToUpdate.getOnShiftAcum(), driverAcumToUpdate.getDrvShiftAcum(), driverAcumToUpdate.getOnCycleAcum(), driverAcumToUpdate.getLastBreakTimestamp(), newStatus, lastEvent.getTimestamp(), lastEvent.getLocation(), driver);
                        // While driving, the dashboard shows when the next break is due: the last
                        // break plus the rule set's break hours. With a last break at 1000 and
                        // breakHours 2, that is 1000 + 7200 = 8200.
                        if (newStatus.equals("D")) {
                            int breakHours = EventManagerUtil.GetShiftBreakHoursAmount(driver.getRuleSet());
                            dashboardToUpdate.setNext30Break((long)((double)driverAcumToUpdate.getLastBreakTimestamp() + (double)breakHours * 3600.0D));
                        }
                    }

                    // The dashboard is queued with the accumulator when one was built; otherwise
                    // the accumulator is queued alone.
                    if (dashboardToUpdate != null) DriverAcumBL.AddDriverAcumDashboardToTransfer(driverAcumToUpdate, dashboardToUpdate);
                    else DriverAcumBL.AddDriverAcumToTransfer(driverAcumToUpdate);
                    // Stored violations from the cycle start on are dropped because the replay
                    // re-derives them. The deletion is queued with that timestamp only when at
                    // least one row was removed.
                    if (ViolationBL.DeleteViolationsAfterEventTimestamp(driver.getHosDriverId(), lastTimestamp) > 0) {
                        JSONObject data = new JSONObject();
                        data.put("timestamp", lastTimestamp);
                        Transfer transfer = new Transfer();
                        transfer.setData(data.toString());
                        transfer.setHosDriverId(driver.getHosDriverId());
                        transfer.setMotive(Core.TransferMotive.DELETE_VIOLATIONS.ordinal());
                        TransferBL.AddTransferToTransfer(transfer);
                    }
                    // Duplicates from the replay are removed, and each remaining violation is
                    // stored and queued only if ValidateViolation accepts it against the stored
                    // events.
                    List violations = ViolationBL.RemoveRepeatedViolations(violationsArrayList);
                    Iterator iterator = violations.iterator();
                    while (iterator.hasNext()) {
                        Violation violation = (Violation) iterator.next();
                        if (EventBL.ValidateViolation(violation, events)) {
                            violation.setLocalViolationId(ViolationBL.AddViolation(violation));
                            ViolationBL.AddViolationToTransferByDynamicAlgorithm(violation);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including a null driver, is reported here and leaves in place whatever
            // was saved before it.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateValuesForDutyStatusChange: ", e.getMessage());
        }
    }

    /**
     * Replays one shift, from driverAcum's shift start up to timestamp, to recompute break,
     * on-duty shift and driving shift violation state, appending new violations to listViolations.
     * Only vioBreak, lastBreakTimestamp, vioOnShift and vioDrvShift are copied back into
     * driverAcum. No event, accumulator or violation is saved here.
     */
    public static void UpdateValuesForDutyStatusChange(Driver driver, DriverAcum driverAcum, List<Violation> listViolations, long timestamp) {
        try {
            long shiftStartTimestamp = driverAcum.getShiftStartTimestamp();
            // The shift start being replayed also becomes the shared shift start for the home-base
            // check.
            shiftBeforeActual = shiftStartTimestamp;
            List events = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), driverAcum.getShiftStartTimestamp(), timestamp);
            EventBL.RemoveDrivingAutomaticsDisableEvents(events);
            // The scratch accumulator keeps the caller's cycle hours, cycle start, cycle violation
            // flag and last break, and restarts shift totals at zero from the shift start.
            DriverAcum driverAcumToUpdate = new DriverAcum(driver.getHosDriverId(),
                    0.0, 0.0, driverAcum.getOnCycleAcum(),
                    shiftStartTimestamp, driverAcum.getCycleStartTimestamp(), 0, 0,
                    driverAcum.getVioOnCycle(), 0, 0.0, shiftStartTimestamp,
                    0, shiftStartTimestamp, 0,
                    driverAcum.getLastBreakTimestamp(), 0, shiftStartTimestamp, 0.0,
                    0.0, 0.0, 0.0, 0, 0.0,
                    0, shiftStartTimestamp, shiftStartTimestamp,
                    0, 0, 0, 0, 0, 0,
                    0.0, 0, 0.0, 0);
            List newEventsList = new ArrayList();
            for (int i = 0; i < events.size(); ++i) {
                Event ev1 = (Event)((Event)events.get(i)).clone();
                // Events after the end timestamp stop the replay.
                if (ev1.getTimestamp() > timestamp) {
                    break;
                }
                Event lastSavedEv1 = i != 0 && newEventsList.size() > 0 ? (Event)newEventsList.get(newEventsList.size() - 1) : null;
                Event newPreviousEvent = i > 1 && newEventsList.size() > 1 ? (Event)newEventsList.get(newEventsList.size() - 2) : null;
                // Unlike the full rebuild, no stored event is looked up: the first event's
                // predecessor is always a synthetic OFF event at timestamp 0, so its segment is
                // measured from timestamp 0.
                if (lastSavedEv1 == null) {
                    lastSavedEv1 = new Event();
                    lastSavedEv1.setNewDriverStatus("OFF");
                    lastSavedEv1.setHosHeaderId(0);
                    lastSavedEv1.setTimestamp(0L);
                }
                if (newPreviousEvent == null) {
                    newPreviousEvent = new Event();
                    newPreviousEvent.setNewDriverStatus("OFF");
                }
                updateValuesForNewDutyStatusChange(ev1, lastSavedEv1, newPreviousEvent, driver,
                        driverAcumToUpdate, newEventsList, listViolations);
                if (newEventsList.size() > 0) {
                    newEventsList.set(newEventsList.size() - 1, lastSavedEv1);
                }
                newEventsList.add(ev1);
            }
            // Only these four values leave the replay; the caller's shift and cycle totals stay as
            // they were.
            driverAcum.setVioBreak(driverAcumToUpdate.getVioBreak());
            driverAcum.setLastBreakTimestamp(driverAcumToUpdate.getLastBreakTimestamp());
            driverAcum.setVioOnShift(driverAcumToUpdate.getVioOnShift());
            driverAcum.setVioDrvShift(driverAcumToUpdate.getVioDrvShift());
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateValuesForDutyStatusChange: ", e.getMessage());
        }
    }

    /**
     * Checks the driving-shift, on-duty-shift and on-duty-cycle limits at the end of the segment
     * lastSavedEvdut → ev, against totals already added to driverAcum. Each check needs a positive
     * violation code from the rule set. Each check fires at most once per flag: once vioDrvShift,
     * vioOnShift or vioOnCycle is 1, that check is skipped until UpdateDriverAcum clears the flags
     * at a reset.
     */
    private static void CheckViolations(Event ev, Event lastSavedEvdut, DriverAcum driverAcum, Driver driver, List<Event> events, List<Violation> listViolations) {
        try {
            String oldStatus = EventBL.GetNewDutyStatus(lastSavedEvdut);
            String newStatus = EventBL.GetNewDutyStatus(ev);
            long newEventCheckedTimeStamp = ev.getTimestamp();
            long lastBreakTimestamp = driverAcum.getLastBreakTimestamp();
            long ONE_HOUR = 3600L;
            int shiftDrivingLimit = EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(), 0, false);
            Violation violationPresumption = null;
            int driverShiftViolationObligationId = EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet());
            if (driverShiftViolationObligationId > 0 && shiftDrivingLimit > 0) {
                if (driverAcum.getVioDrvShift() == 0) {
                    Violation violationShiftDraving = null;
                    // The limit counts as reached when the shift's driving hours are at or above
                    // it; only a driving segment (old status D) creates the violation.
                    if ((double)shiftDrivingLimit <= driverAcum.getDrvShiftAcum()) {
                        if (oldStatus.equals("D")) {
                            // Steps back from the event by the overage to find when the limit was
                            // crossed. With limit 11, drvShiftAcum 11.5 and ev at 50000, the start
                            // is 50000 − 0.5 × 3600 = 48200.
                            long shiftShiftDrivingViolationStartEvent = (long)((double)ev.getTimestamp() - (driverAcum.getDrvShiftAcum() - (double)shiftDrivingLimit) * (double)ONE_HOUR);
                            violationShiftDraving = new Violation(ev.getHosDriverId(), lastSavedEvdut.getTimestamp(), shiftShiftDrivingViolationStartEvent, driverShiftViolationObligationId, shiftDrivingLimit + "-Hours Shift Driving Limit");
                        }
                        if (violationShiftDraving != null) {
                            driverAcum.setVioDrvShift(1);
                            listViolations.add(violationShiftDraving);
                        }
                    }
                }
            }
            boolean newEventCheckedAreAcum = EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), ev.getAdverseConditions());
            // The on-duty shift limit varies with ev's adverse conditions and its short-haul flag.
            int shiftOnDutyLimit = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, newEventCheckedAreAcum, ev.getIsShortHaulEnabled());
            int driverShiftOnDutyViolationObligationId = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());
            if (driverShiftOnDutyViolationObligationId > 0 && driverAcum.getVioOnShift() == 0) {
                Violation violationOnDuty = null;
                if ((double)shiftOnDutyLimit <= driverAcum.getOnShiftAcum()) {
                    if (oldStatus.equals("D")) {
                        long shiftOnDutyViolationStartEvent = (long)((double)ev.getTimestamp() - (driverAcum.getOnShiftAcum() - (double)shiftOnDutyLimit) * (double)ONE_HOUR);
                        // Only a crossing inside this segment counts: the computed start must be
                        // after the previous event and no later than ev. With limit 14,
                        // onShiftAcum 14.25 and ev at 50000, the start 49100 qualifies only if the
                        // previous event is before 49100.
                        if (shiftOnDutyViolationStartEvent > lastSavedEvdut.getTimestamp() && shiftOnDutyViolationStartEvent <= ev.getTimestamp()) {
                            violationOnDuty = new Violation(ev.getHosDriverId(), lastSavedEvdut.getTimestamp(), shiftOnDutyViolationStartEvent, driverShiftOnDutyViolationObligationId, shiftOnDutyLimit + "-Hours Shift OnDuty Limit");
                        }
                    } else if (newStatus.equals("D")) {
                        // Starting to drive while already over the limit records the violation at
                        // ev's own timestamp.
                        violationOnDuty = new Violation(ev.getHosDriverId(), ev.getTimestamp(), ev.getTimestamp(), driverShiftOnDutyViolationObligationId, shiftOnDutyLimit + "-Hours Shift OnDuty Limit");
                    }
                    if (violationOnDuty != null) {
                        driverAcum.setVioOnShift(1);
                        listViolations.add(violationOnDuty);
                    }
                }
            }
            // The cycle check repeats the on-duty pattern against onCycleAcum: either a crossing
            // inside a driving segment, or the start of driving while already over the limit.
            int cycleLimit = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), 0);
            int driverOnDutyCycleViolationObligationId = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());
            if (driverOnDutyCycleViolationObligationId > 0 && cycleLimit > 0) {
                if (driverAcum.getVioOnCycle() == 0 && (double)cycleLimit <= driverAcum.getOnCycleAcum()) {
                    if (oldStatus.equals("D")) {
                        long oldDutyViolationStartEvent = (long)((double)ev.getTimestamp() - (driverAcum.getOnCycleAcum() - (double)cycleLimit) * (double)ONE_HOUR);
                        if (oldDutyViolationStartEvent > lastSavedEvdut.getTimestamp() && oldDutyViolationStartEvent <= ev.getTimestamp()) {
                            violationPresumption = new Violation(ev.getHosDriverId(), lastSavedEvdut.getTimestamp(), oldDutyViolationStartEvent, driverOnDutyCycleViolationObligationId, cycleLimit + " Hours On-Duty Limit");
                        }
                    } else if (newStatus.equals("D")) {
                        violationPresumption = new Violation(ev.getHosDriverId(), ev.getTimestamp(), ev.getTimestamp(), driverOnDutyCycleViolationObligationId, cycleLimit + " Hours On-Duty Limit");
                    }
                    if (violationPresumption != null) {
                        driverAcum.setVioOnCycle(1);
                        listViolations.add(violationPresumption);
                    }
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CheckViolationsForOldStatusDriving: ", e.getMessage());
        }
    }

    /**
     * Starts a new cycle at ev. Shift and cycle hours go to zero, the cycle start comes from
     * GetStartingCycleTimestamp for ev's time, and the shift start, split timestamps and break
     * timestamp move to ev. Every caller then marks ev with reset type 2.
     */
    private static void CycleReset(Driver driver, DriverAcum driverAcum, Event ev, Event lastSavedEvdut) {
        try {
            long startingCycleTimestamp = EventManagerUtil.GetStartingCycleTimestamp(driver, ev.getTimestamp());
            UpdateDriverAcum(driverAcum, 0.0, 0.0, ev.getTimestamp(), startingCycleTimestamp, ev.getTimestamp(), ev.getTimestamp(), ev.getTimestamp(), 0L);
            // The previous event loses its reset mark so that only ev carries one. UpdateEventAcum
            // writes its fifth argument to both offAcum and offDuty, so the previous event's
            // offAcum takes its offDuty value.
            if (lastSavedEvdut.getResetType() != 0) {
                UpdateEventAcum(lastSavedEvdut, lastSavedEvdut.getOnAcum(), lastSavedEvdut.getdAcum(), 0, lastSavedEvdut.getOffDuty(), lastSavedEvdut.getOnDuty());
            }
            // Short haul turned on by the reset's time is turned off at a cycle reset. The change
            // is saved and the active driver is replaced.
            if ((driver != null) && (driver.getShortHaulEnabled() == 1) && (driver.getShortHaulTimestamp() <= ev.getTimestamp())) {
                driver.setShortHaulEnabled(0);
                driver.setShortHaulTimestamp(0L);
                DriverBL.UpdateDriver(driver);
                MySingleton.getInstance().setActiveDriver(driver);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CycleReset: ", e.getMessage());
        }
    }

    /**
     * Scans from the end and returns the last event whose timestamp equals the given one exactly.
     * Returns null when none matches, or when the list is null (that exception is reported).
     */
    private static Event GetEvent(long timestamp, List<Event> events) {
        try {
            for(int i = events.size() - 1; i >= 0; --i) {
                Event ev = events.get(i);
                if (ev.getTimestamp() == timestamp) {
                    return ev;
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".GetEvent: ", e.getMessage());
        }

        return null;
    }

    /**
     * Applies a shift reset when the off run ending at ev is long enough. ev gets reset type 1,
     * and the accumulator restarts the shift with zero driving and the cycle hours, cycle start
     * and long-haul timestamp kept. The break and split timestamps move to the new shift start.
     * shiftBeforeActual takes the ending shift's start before that start is overwritten, so the
     * short-haul and home-base checks still see it.
     */
    private static void ShiftReset(DriverAcum driverAcum, Event ev, Event lastSavedEvdut, Driver driver) {
        try {
            // A shift resets after at least 10 hours off duty
            if (ev.getOffAcumUSA() >= 10.0D) {
                // Only the newest reset in a run of off events keeps type 1; the previous event's
                // mark is cleared.
                if (lastSavedEvdut.getResetType() == 1) {
                    lastSavedEvdut.setResetType(0);
                }

                long offSplitTimestamp = ev.getTimestamp();
                double sbSplitDuration = 0.0D;
                // On-duty time counted inside the off period opens the new shift
                if (ev.getOffDuty() > 0.0D && ev.getOnDuty() > 0.0D) {
                    // When the event carries both off and on hours, as the PS branch writes them,
                    // the new shift starts that many on-duty hours earlier and begins with them
                    // counted. With ev at 100000 and onDuty 0.5, the shift starts at 98200 with
                    // 0.5 on-duty hours.
                    offSplitTimestamp = (long)((double)offSplitTimestamp - ev.getOnDuty() * 3600.0D);
                    sbSplitDuration = ev.getOnDuty();
                }

                shiftBeforeActual = driverAcum.getShiftStartTimestamp();
                UpdateDriverAcum(driverAcum, sbSplitDuration, driverAcum.getOnCycleAcum(), offSplitTimestamp, driverAcum.getCycleStartTimestamp(), offSplitTimestamp, offSplitTimestamp, offSplitTimestamp, driverAcum.getLongHaulTimestamp());
                ev.setResetType(1);
                // If short haul was used in the shift that just ended, it is switched off, and the
                // driver is saved and made the active driver.
                if ((driver != null) && (driver.getShortHaulEnabled() == 1)) {
                    if (EventBL.DriverUsedShortHaul(driver, shiftBeforeActual)) {
                        driver.setShortHaulEnabled(0);
                        driver.setShortHaulTimestamp(0L);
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
     * Rewrites the accumulator for a reset. Driving shift hours go to zero, as do every violation
     * flag (including break and home base), the 8-hour sleeper mark, the split duration and the
     * off-split mark. On-shift and cycle hours, shift and cycle starts, split and break timestamps
     * and the long-haul timestamp take the arguments.
     */
    private static void UpdateDriverAcum(DriverAcum driverAcum, double onAcum, double driverOnAcum, long timeStamp, long cycleStartTimestamp, long sbSplitTimestamp, long offSplitTimestamp, long lastBreakTimestamp, long longHaulTimestamp) {
        try {
            driverAcum.setDrvShiftAcum(0.0D);
            driverAcum.setOnShiftAcum(onAcum);
            driverAcum.setOnCycleAcum(driverOnAcum);
            driverAcum.setShiftStartTimestamp(timeStamp);
            driverAcum.setCycleStartTimestamp(cycleStartTimestamp);
            driverAcum.setVioDrvShift(0);
            driverAcum.setVioOnShift(0);
            driverAcum.setVioOnCycle(0);
            driverAcum.setSb8H(0);
            driverAcum.setSbSplitDuration(0.0D);
            driverAcum.setSbSplitTimestamp(sbSplitTimestamp);
            driverAcum.setOffSplit(0);
            driverAcum.setOffSplitTimestamp(offSplitTimestamp);
            driverAcum.setVioBreak(0);
            driverAcum.setLastBreakTimestamp(lastBreakTimestamp);
            driverAcum.setLongHaulTimestamp(longHaulTimestamp);
            driverAcum.setVioHomeBase(0);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateDriverAcum: ", e.getMessage());
        }

    }

    /**
     * Stores the totals computed for a segment on its closing event; the offAcum argument is
     * written to both offAcum and offDuty, so callers pass one value for both.
     */
    private static void UpdateEventAcum(Event ev, double onAcum, double dAcum, int resetType, double offAcum, double onDuty) {
        try {
            ev.setOnAcum(onAcum);
            ev.setdAcum(dAcum);
            ev.setResetType(resetType);
            ev.setOffAcum(offAcum);
            ev.setOffDuty(offAcum);
            ev.setOnDuty(onDuty);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateEventAcum: ", e.getMessage());
        }

    }

    /**
     * Adds the home-base violation once per shift when on-duty hours since shiftBeforeActual
     * exceed the on-duty shift limit while the driver is away from home base. The hours are summed
     * from scratch on each call, over the earlier replayed events plus ev.
     */
    private static void checkInHomeBaseViolation(Driver driver, DriverAcum driverAcum, Event ev, List<Event> events, List<Violation> listViolations) {
        Event newPreviousEvent = new Event();
        newPreviousEvent.setNewDriverStatus("OFF");
        boolean newEventCheckedAreAcum = EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(ev.getHosRuleSetId(), ev.getAdverseConditions());
        // This value is the on-duty shift hour limit, used both as the threshold and in the
        // violation text; the violation code comes from getOnDutyShiftViolationCode below.
        int driverShiftOnDutyViolationObligationId = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, newEventCheckedAreAcum, ev.getIsShortHaulEnabled());
        List<Event> eventsFullCycle = new ArrayList<>(events);
        eventsFullCycle.add(ev);
        double acum = 0.0;
        long previousTimeStamp = 0;

        // Only events at or after shiftBeforeActual count. If the first of them has on-duty hours,
        // it adds the whole time from shiftBeforeActual to its timestamp; later events add their
        // own onDuty. With shiftBeforeActual S, a first event at S+7200 with onDuty 1.0 adds 2.0,
        // and a next event with onDuty 3.0 brings the sum to 5.0.
        for (Event newDateEvent : eventsFullCycle) {
            if (newDateEvent.getTimestamp() >= shiftBeforeActual) {
                if (0.0D < newDateEvent.getOnDuty()) {
                    if (previousTimeStamp == 0L) {
                        acum += (double)(newDateEvent.getTimestamp() - shiftBeforeActual) / 3600.0D;
                    } else {
                        acum += newDateEvent.getOnDuty();
                    }

                    // The check runs after each addition, but vioHomeBase stops it after the first
                    // violation; home base is tested at ev, not at the event just summed.
                    if (acum > (double)driverShiftOnDutyViolationObligationId && driverAcum.getVioHomeBase() == 0 && !EventBL.isDriverInHomeBase(driver, ev)) {
                        int onDutyViolationObligationId = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());
                        if (onDutyViolationObligationId > 0) {
                            Violation violation = new Violation(ev.getHosDriverId(), ev.getTimestamp(), ev.getTimestamp(), onDutyViolationObligationId, driverShiftOnDutyViolationObligationId + "-Hours ON without return to home base");
                            driverAcum.setVioHomeBase(1);
                            listViolations.add(violation);
                        }
                    }
                }
                // previousTimeStamp is set for every counted event, with or without on-duty hours,
                // so only the first event in range uses the elapsed-time rule.
                previousTimeStamp = newDateEvent.getTimestamp();
            }
        }
    }

    /**
     * Replays the given events in place with a throwaway accumulator to find where the current
     * shift starts. It returns the timestamp of the last event in the first run of consecutive
     * reset events at or after cycleReset, as soon as a non-reset event follows that run. If no
     * such event follows, or no reset is found, cycleReset is returned.
     */
    private static long findFirstShiftLaterThanCycleReset(Driver driver, List<Event> events, long cycleReset) {
        if (events != null) {
            List listViolations = new ArrayList();
            // newEventsList is never filled here, so the helpers that search earlier events (split
            // searches, home-base sum) see none during this pass.
            List newEventsList = new ArrayList();
            // The accumulator and violation list are discarded; only the events' reset types are
            // used, though short-haul changes made by resets still update the driver.
            DriverAcum driverAcum = new DriverAcum();
            long timestamp = 0L;
            for(int i = 0; i < events.size(); ++i) {
                Event newPreviousEvent = null;
                Event newPreviousEvent2 = null;
                // Unlike the rebuild, the predecessors are the stored events themselves, not
                // clones, so the reset marks and totals this pass writes stay on the objects in
                // events.
                if (i > 0) newPreviousEvent = events.get(i - 1);

                if (i > 1) newPreviousEvent2 = events.get(i - 2);

                if (newPreviousEvent == null) newPreviousEvent = EventBL.GetBefore(driver.getHosDriverId(), events.get(i).getTimestamp());

                if (newPreviousEvent == null) {
                    newPreviousEvent = new Event();
                    newPreviousEvent.setNewDriverStatus("OFF");
                    newPreviousEvent.setHosHeaderId(0);
                    newPreviousEvent.setTimestamp(0L);
                }

                if (newPreviousEvent2 == null) {
                    newPreviousEvent2 = new Event();
                    newPreviousEvent2.setNewDriverStatus("OFF");
                }

                updateValuesForNewDutyStatusChange(events.get(i), newPreviousEvent, newPreviousEvent2, driver, driverAcum, newEventsList, listViolations);
                // The reset type is read after the event has been replayed, so it reflects this
                // pass's ShiftReset or CycleReset. With resets on events at 200 and 300, a plain
                // event at 400 and cycleReset 100, the result is 300.
                if (events.get(i).getResetType() > 0 && events.get(i).getTimestamp() >= cycleReset) {
                    timestamp = events.get(i).getTimestamp();
                } else if (timestamp != 0L) {
                    return timestamp;
                }
            }
        }
        return cycleReset;
    }

    /**
     * Sums hours spent in ON, D and YM, and the on-duty part of PS, between the two timestamps. A segment that starts before
     * the range counts only from the range start. Returns 0 when the start is not positive or not
     * before the end. An end of 0 passes the range check.
     */
    private static double getOnDutyCycle(int driverID, long cyclestartTimeStamp, long endTimeStamp) {
        double onDutyTimeCycle = 0.0;
        if (cyclestartTimeStamp > 0 && (endTimeStamp == 0 || cyclestartTimeStamp < endTimeStamp)) {
            try {
                Event newPreviuousDutyStatusEvent = null;
                List<Event> events = EventBL.GetEventsByTimestamps(driverID, cyclestartTimeStamp, endTimeStamp);
                for (Event newDateEvent : events) {
                    // Events at or before the start only serve as the predecessor of the next
                    // event; each segment is credited when its closing event is reached.
                    if (newDateEvent.getTimestamp() > cyclestartTimeStamp) {
                        if (newPreviuousDutyStatusEvent == null)
                            newPreviuousDutyStatusEvent = EventBL.GetBefore(driverID, newDateEvent.getTimestamp());
                        if (newPreviuousDutyStatusEvent == null) {
                            newPreviuousDutyStatusEvent = new Event();
                            newPreviuousDutyStatusEvent.setNewDriverStatus("OFF");
                        }
                        String newDutyStatus = EventBL.GetNewDutyStatus(newPreviuousDutyStatusEvent);
                        boolean onDutyStatus = ("ON".equals(newDutyStatus) || "D".equals(newDutyStatus)
                                || "YM".equals(newDutyStatus));
                        // Driving that isAutomaticDrivingEventMarkedAsError flags adds nothing. A
                        // segment opened before the range counts only from the range start: with
                        // the start at 10000, an ON event at 9000 and the next event at 13600, 1.0
                        // hour is added.
                        if (onDutyStatus && !EventBL.isAutomaticDrivingEventMarkedAsError(newPreviuousDutyStatusEvent)) {
                            long previousDutyTimestamp = newPreviuousDutyStatusEvent.getTimestamp();
                            if (previousDutyTimestamp >= cyclestartTimeStamp) {
                                onDutyTimeCycle += (double) (newDateEvent.getTimestamp() - previousDutyTimestamp) / 3600.0D;
                            } else if (previousDutyTimestamp < cyclestartTimeStamp) {
                                onDutyTimeCycle += (double) (newDateEvent.getTimestamp() - cyclestartTimeStamp) / 3600.0D;
                            }
                        } else if ("PS".equals(newDutyStatus)) {
                            // PS counts only its on-duty part, kept on the event that closes it.
                            onDutyTimeCycle += Math.min(newDateEvent.getOnDuty(), (double) (newDateEvent.getTimestamp()
                                    - Math.max(newPreviuousDutyStatusEvent.getTimestamp(), cyclestartTimeStamp)) / 3600.0D);
                        }
                    }
                    // Every event becomes the next predecessor, including events at or before the
                    // range start.
                    newPreviuousDutyStatusEvent = newDateEvent;
                }
            } catch (Exception ex) {}
        }

        // Exceptions are swallowed, so the value returned is whatever was counted before a
        // failure.
        return onDutyTimeCycle;
    }

    /**
     * Zeroes every per-event total before the event is recomputed, so nothing from its stored
     * values or an earlier replay carries into the new result.
     */
    private static void resetAccums(Event ev) {
        ev.setResetType(0);
        ev.setOnAcum(0.0D);
        ev.setdAcum(0.0D);
        ev.setOnDuty(0.0D);
        ev.setOffAcum(0.0D);
        ev.setOnDuty24H(0.0D);
        ev.setOffDuty(0.0D);
        ev.setOffDuty24H(0.0D);
        ev.setDriving(0.0D);
        ev.setDriving24H(0.0D);
        ev.setOffAcumUSA(0.0D);
        ev.setRightOffDuty(0.0D);
    }

    /**
     * Drops break, driving-shift and on-duty-shift violations belonging to the shift that now
     * starts at driverAcum's shift start, both from the in-memory list and from storage. It then
     * re-derives them when the shift is already over a limit. Cycle violations are not touched,
     * and exceptions are swallowed.
     */
    private static void resetViolations(Event ev, DriverAcum driverAcum, List<Violation> listViolations, Driver driver, long timestamp) {
        try {
            List codes = new ArrayList();
            codes.add(EventManagerUtil.getShiftBreakViolationCode(driver.getRuleSet()));
            codes.add(EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet()));
            codes.add(EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet()));
            List listToDeleteInViolations = new ArrayList();
            int i;
            if (listViolations != null && listViolations.size() != 0) {
                for(i = 0; i < listViolations.size(); ++i) {
                    Violation v = listViolations.get(i);
                    // Only violations at or after the new shift start are removed; earlier ones
                    // belong to a previous shift.
                    if (codes.contains(v.getViolationCode()) && v.getViolationTimestamp() >= driverAcum.getShiftStartTimestamp()) {
                        listToDeleteInViolations.add(listViolations.get(i));
                    }
                }

                listViolations.removeAll(listToDeleteInViolations);
            }

            List listEV = ViolationBL.GetViolationsByTimestamp(driver.getHosDriverId(), driverAcum.getShiftStartTimestamp());
            Transfer transfer;
            if (listEV != null && listEV.size() > 0) {
                for(i = 0; i < listEV.size(); ++i) {
                    Violation v = (Violation)listEV.get(i);
                    if (codes.contains(v.getViolationCode())) {
                        Gson gson = new Gson();
                        String dataTransfV;
                        // A violation with hosViolationId 0 is sent whole; otherwise only its
                        // server id is sent. The local row is deleted right after queuing.
                        if (v.getHosViolationId() == 0) {
                            dataTransfV = gson.toJson(v);
                        } else {
                            ViolationResponse vr = new ViolationResponse();
                            vr.setHosViolationId(v.getHosViolationId());
                            dataTransfV = gson.toJson(vr);
                        }
                        transfer = new Transfer();
                        transfer.setData(dataTransfV);
                        transfer.setHosDriverId(driver.getHosDriverId());
                        transfer.setMotive(Core.TransferMotive.DELETE_VIOLATIONS_BY_CODE.ordinal());
                        TransferBL.AddTransferToTransfer(transfer);
                        ViolationBL.DeleteViolationsByLocalId(v.getLocalViolationId());
                    }
                }
            }

            // Re-derivation runs only when in-memory violations were removed and the shift has
            // either more than 8.0 driving hours or on-duty hours above the on-duty shift amount.
            // It passes listViolations and the end timestamp to
            // EventManagerUtil.UpdateEventsForDutyStatusChange.
            if (listToDeleteInViolations.size() > 0) {
                boolean adverseConditions = EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(ev.getHosRuleSetId(), ev.getAdverseConditions());
                int ed = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, adverseConditions, ev.getIsShortHaulEnabled());
                if (driverAcum.getDrvShiftAcum() > 8.0D || ed < driverAcum.getOnShiftAcum()) {
                    EventManagerUtil.UpdateEventsForDutyStatusChange(driver, driverAcum, listViolations, timestamp);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Keeps lastBreakTimestamp at the latest event that ends a qualifying non-driving stretch, and
     * clears vioBreak when a new break is recorded.
     */
    private static void setLast30BreakTimestamp(Event ev, Event lastSavedEvdut, DriverAcum driverAcum, List<Event> events) {
        if (ev.getTimestamp() == driverAcum.getLastBreakTimestamp()) return;
        // A driving segment is never a break.
        if (lastSavedEvdut.getEventType() == EventType.DUTY_STATUS.ordinal() && lastSavedEvdut.getEventCode() == EventCode.DRIVING.ordinal()) return;
        // If the break already reached the previous event, the non-driving stretch continues and
        // the break timestamp moves to ev.
        if (lastSavedEvdut.getTimestamp() == driverAcum.getLastBreakTimestamp()) {
            driverAcum.setLastBreakTimestamp(ev.getTimestamp());
        } else {
            // A segment under 0.5 h whose off run is also under 0.5 h still counts if at least 0.5
            // h has passed since the header getNextToFirstPreviousDriving finds between the shift
            // start and ev. For example, 40 minutes since that header gives 0.67 h, and the break
            // is recorded.
            if (!(ev.getDurationTime() >= 0.5D) && !(ev.getOffAcumUSA() >= 0.5)) {
                Header nextToFirstPreviousDriving = EventBL.getNextToFirstPreviousDriving(events, driverAcum.getShiftStartTimestamp(), ev.getTimestamp());
                if (nextToFirstPreviousDriving == null
                        || !(((double) (ev.getTimestamp() - nextToFirstPreviousDriving.getTimestamp()) / 3600D) >= 0.5)) {
                    return;
                }
            }
            driverAcum.setLastBreakTimestamp(ev.getTimestamp());
            driverAcum.setVioBreak(0);
        }
    }

    /**
     * Accounts for the segment from lastSavedEvdut to ev according to the status lastSavedEvdut
     * opened, writing totals onto ev and into driverAcum. Off statuses (PU, OFF, ON-WT, SB, and
     * part of PS) build ev's offAcumUSA run and may trigger a cycle reset (type 2) or a shift
     * reset (type 1); PU, OFF, ON-WT and SB runs may also restart the shift at a sleeper split.
     * newPreviousEvent, the event before lastSavedEvdut, is used only by the PS/SB pairing.
     * listEVs holds earlier replayed events for the split and home-base searches. Exceptions are
     * swallowed, leaving ev partly updated.
     */
    private static void updateValuesForNewDutyStatusChange(Event ev,
                                                           Event lastSavedEvdut,
                                                           Event newPreviousEvent,
                                                           Driver driver,
                                                           DriverAcum driverAcum,
                                                           List<Event> listEVs,
                                                           List<Violation> listViolations) {
        try {
            resetAccums(ev);
            if (lastSavedEvdut != null) {
                // Segment length in hours: 5400 seconds gives 1.5.
                double duration = (double) (ev.getTimestamp() - lastSavedEvdut.getTimestamp()) / 3600.0D;
                ev.setDurationTime(duration);
                double newAcum;
                double dAcum;
                Event ev1;
                double driverOnAcum;
                double duration2;
                // The status of the earlier event decides how this segment counts; an unknown
                // status leaves ev with zero totals and only its duration.
                switch (EventBL.GetNewDutyStatus(lastSavedEvdut)) {
                    case "YM":
                    case "ON":
                        newAcum = lastSavedEvdut.getOnAcum();
                        dAcum = lastSavedEvdut.getdAcum();
                        driverOnAcum = driverAcum.getOnShiftAcum();
                        // The exemption is subtracted and the result floored at zero, so the
                        // added time is never negative. For example, 2.0 h with a 0.5 h exemption
                        // adds 1.5.
                        double realDuration = Math.max(0, duration - EventBL.GetAmountExemption(lastSavedEvdut, ev, driver));
                        newAcum += realDuration;
                        driverOnAcum += realDuration;
                        // ev carries the on-duty total forward with driving unchanged, and its
                        // onDuty holds the hours counted for this segment.
                        UpdateEventAcum(ev, newAcum, dAcum, 0, 0.0D, realDuration);
                        driverAcum.setOnShiftAcum(driverOnAcum);
                        driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + realDuration);
                        break;
                    case "PS":
                        // Part of the personal conveyance after an 8-hour sleeper counts as off duty
                        ev1 = EventBL.GetNewDutyStatus(newPreviousEvent).equals("SB") && lastSavedEvdut.getDurationTime()
                                >= 8.0D ? newPreviousEvent : null;
                        if (ev1 != null) {
                            // At most 2 hours of the PS segment, less the rightOffDuty already
                            // recorded on that sleeper event, count as off. With nothing recorded,
                            // a 3.0 h PS gives 2.0 off and 1.0 on, and a 1.5 h PS gives 1.5 off
                            // and 0 on.
                            duration2 = 2.0D - ev1.getRightOffDuty() > duration ? duration : 2.0D - ev1.getRightOffDuty();
                            driverOnAcum = duration - duration2;
                            // A PS segment that is entirely off extends the sleeper's off run; any
                            // on part breaks the run.
                            if (driverOnAcum == 0.0D) {
                                ev.setOffAcumUSA(lastSavedEvdut.getOffAcumUSA() + duration2);
                            } else {
                                ev.setOffAcumUSA(0.0D);
                            }
                            // The off part goes to offAcum and offDuty and the on part to onAcum
                            // and onDuty; ShiftReset uses this pair to place the new shift start.
                            UpdateEventAcum(ev, driverOnAcum, 0.0D, 0, duration2, driverOnAcum);
                            driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + driverOnAcum);
                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + driverOnAcum);
                        } else {
                            // Otherwise the whole PS segment counts as on duty, with no exemption
                            // applied.
                            driverOnAcum = driverAcum.getOnShiftAcum();
                            driverOnAcum += duration;
                            UpdateEventAcum(ev, lastSavedEvdut.getOnAcum() + duration, lastSavedEvdut.getdAcum(), 0, 0.0D, duration);
                            driverAcum.setOnShiftAcum(driverOnAcum);
                            driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + duration);
                        }
                        // PS returns without the home-base check. A cycle reset leaves ev with
                        // reset type 2, zero on and driving totals, and the segment recorded as
                        // off time.
                        if (ev.getOffAcumUSA() >= (double) EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) {
                            CycleReset(driver, driverAcum, ev, lastSavedEvdut);
                            UpdateEventAcum(ev, 0, 0, 2, duration, 0);
                            return;
                        }
                        ShiftReset(driverAcum, ev, lastSavedEvdut, driver);
                        return;
                    case "PU":
                    case "OFF":
                    case "ON-WT":
                        // Consecutive off segments add up in offAcumUSA; each reset check uses
                        // this running total, not the single segment.
                        double offAcumAccordingUSA = lastSavedEvdut.getOffAcumUSA() + duration;
                        ev.setOffAcumUSA(offAcumAccordingUSA);
                        if (ev.getOffAcumUSA() >= (double) EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) {
                            CycleReset(driver, driverAcum, ev, lastSavedEvdut);
                            UpdateEventAcum(ev, 0, 0, 2, duration, 0);
                            return;
                        }
                        ev.setOffAcum(duration);
                        ev.setOffDuty(duration);
                        ShiftReset(driverAcum, ev, lastSavedEvdut, driver);
                        // A shift reset returns at once; otherwise off time inside the shift still
                        // adds to the event's onAcum and to onShiftAcum, except for PU.
                        if (ev.getResetType() != 1) {
                            newAcum = lastSavedEvdut.getOnAcum();
                            dAcum = lastSavedEvdut.getdAcum();
                            driverOnAcum = driverAcum.getOnShiftAcum();
                            double offAcum;
                            boolean splitInterruptedByPersonalUse = false;
                            if ("PU".equals(EventBL.GetNewDutyStatus(lastSavedEvdut))) splitInterruptedByPersonalUse = true;
                            // This first addition uses the full duration; when no split is applied
                            // now, the block below replaces it with the exemption-adjusted amount.
                            if (!splitInterruptedByPersonalUse) {
                                newAcum += duration;
                                driverAcum.setOnShiftAcum(driverOnAcum + duration);
                            }
                            boolean isOKSplitSleeper = true;
                            // Once the off run reaches 2 hours it may pair with a sleeper event to
                            // form a split. The search runs from the shift start, moved back by
                            // the off run of the event findEventOfShitReset returns, to the start
                            // of this off run; with ev at 100000 and a 2.5 h run, the search ends
                            // at 91000.
                            if (ev.getOffAcumUSA() >= 2.0D) {
                                driverAcum.setOffSplit(1);
                                driverAcum.setOffSplitTimestamp(ev.getTimestamp());
                                Event evShift = EventBL.findEventOfShitReset(driverAcum, listEVs);
                                long startSearchTimestamp = driverAcum.getShiftStartTimestamp();
                                if (evShift != null) {
                                    startSearchTimestamp = driverAcum.getShiftStartTimestamp() - (long) (evShift.getOffAcumUSA() * 3600.0D);
                                }
                                long endSearchTimestamp = ev.getTimestamp() - (long) (ev.getOffAcumUSA() * 3600D);
                                Event evSplitSbEvent = SplitManagerBL.checkSBEventForSplitDynamic(startSearchTimestamp, endSearchTimestamp, ev.getOffAcumUSA(), listEVs);
                                if (evSplitSbEvent != null) {
                                    // The split is applied only on the segment where the run first
                                    // reaches 2 hours, that is, when the run before it was still
                                    // under 2.
                                    if (lastSavedEvdut.getOffAcumUSA() < 2.0D) {
                                        // Split found: the shift restarts at the split event
                                        if (evSplitSbEvent.getTimestamp() > driverAcum.getShiftStartTimestamp()) {
                                            // On-duty and driving hours before the split event,
                                            // plus the earlier part of the off run, come off the
                                            // totals, so the restarted shift counts from the split
                                            // event.
                                            offAcum = evSplitSbEvent.getOnAcum() + lastSavedEvdut.getOffAcumUSA();
                                            newAcum -= offAcum;
                                            dAcum -= evSplitSbEvent.getdAcum();
                                            driverAcum.setOnShiftAcum(driverOnAcum - offAcum);
                                            driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - evSplitSbEvent.getdAcum());
                                        } else {
                                            // When the split event is not after the shift start,
                                            // only the earlier part of the off run comes off.
                                            offAcum = lastSavedEvdut.getOffAcumUSA();
                                            newAcum -= offAcum;
                                            driverAcum.setOnShiftAcum(driverOnAcum - offAcum);
                                        }
                                        driverAcum.setShiftStartTimestamp(evSplitSbEvent.getTimestamp());
                                        driverAcum.setSb8H(0);
                                        driverAcum.setSbSplitTimestamp(0L);
                                        driverAcum.setSbSplitDuration(0.0D);
                                        // Shift violations raised from the new shift start on are
                                        // withdrawn and, when still over a limit, re-derived up to
                                        // the start of the off run.
                                        resetViolations(ev, driverAcum, listViolations, driver, endSearchTimestamp);
                                        isOKSplitSleeper = false;
                                    }
                                    // When a split event was found, this segment's duration is
                                    // taken back off newAcum (except for PU), and also off
                                    // onShiftAcum if the split was not applied now.
                                    if (!splitInterruptedByPersonalUse) {
                                        newAcum -= duration;
                                        if (isOKSplitSleeper) driverAcum.setOnShiftAcum(driverOnAcum - duration);
                                    }
                                }
                            }
                            // Without a freshly applied split, the totals are rebuilt from the
                            // values before this segment plus the absolute difference of duration
                            // and exemption. For example, 1.0 h with a 1.5 h exemption adds 0.5.
                            if (isOKSplitSleeper) {
                                offAcum = duration - EventBL.GetAmountExemption(lastSavedEvdut, ev, driver);
                                if (offAcum < 0.0D) offAcum *= -1.0D;
                                if (!splitInterruptedByPersonalUse) {
                                    newAcum = lastSavedEvdut.getOnAcum() + offAcum;
                                    driverAcum.setOnShiftAcum(driverOnAcum + offAcum);
                                }
                            }
                            // ev records the segment as off time with zero onDuty, and the switch
                            // then breaks to the home-base check.
                            UpdateEventAcum(ev, newAcum, dAcum, 0, duration, 0.0D);
                            break;
                        }
                        // Reached only after a shift reset, which skips the home-base check.
                        return;
                    case "SB":
                        // Up to 2 hours of the personal conveyance before an 8-hour sleeper count as off duty
                        if (duration >= 8.0D && EventBL.GetNewDutyStatus(newPreviousEvent).equals("PS") && lastSavedEvdut.getOnDuty() > 0.0D) {
                            // Up to 2 hours of the PS segment's on-duty time move to rightOffDuty
                            // on the event that closes it (lastSavedEvdut). With 2.5 h on the PS,
                            // 2.0 moves and 0.5 stays on; with 1.5 h, all of it moves and the PS
                            // joins the off run before it.
                            double rightOffDuty = lastSavedEvdut.getOnDuty() > 2.0D ? 2.0D : lastSavedEvdut.getOnDuty();
                            double remainingOnDuty = lastSavedEvdut.getOnDuty() - rightOffDuty;
                            lastSavedEvdut.setOnDuty(remainingOnDuty);
                            lastSavedEvdut.setOnAcum(0.0D);
                            lastSavedEvdut.setRightOffDuty(rightOffDuty);
                            if (remainingOnDuty == 0.0D) {
                                lastSavedEvdut.setOffAcumUSA(newPreviousEvent.getOffAcumUSA() + lastSavedEvdut.getDurationTime());
                            } else {
                                lastSavedEvdut.setOffAcumUSA(rightOffDuty);
                            }
                            // The credited hours come off the cycle total only when the total
                            // covers them, so the subtraction never takes it below zero.
                            if (rightOffDuty <= driverAcum.getOnCycleAcum()) {
                                driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() - rightOffDuty);
                            }
                        }
                        // ev's off run continues from lastSavedEvdut's, which the block above may
                        // just have rewritten.
                        ev.setOffAcumUSA(lastSavedEvdut.getOffAcumUSA() + duration);
                        ev.setOffAcum(duration);
                        ev.setOffDuty(duration);
                        if (ev.getOffAcumUSA() >= (double) EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) {
                            CycleReset(driver, driverAcum, ev, lastSavedEvdut);
                            UpdateEventAcum(ev, 0, 0, 2, duration, 0);
                            return;
                        }
                        ShiftReset(driverAcum, ev, lastSavedEvdut, driver);
                        if (ev.getResetType() != 1) {
                            newAcum = lastSavedEvdut.getOnAcum();
                            dAcum = lastSavedEvdut.getdAcum();
                            driverOnAcum = driverAcum.getOnShiftAcum();
                            Event evSplitEvent;
                            // A sleeper segment of 7 hours or more looks for an earlier off-duty
                            // period in the shift to pair with. If one is found at a timestamp
                            // other than the shift start, the shift restarts there and the hours
                            // before it come off the totals.
                            if (duration >= 7.0D) {
                                evSplitEvent = SplitManagerBL.checkOffTimeEventForSplitDynamic(driverAcum.getShiftStartTimestamp(),
                                        lastSavedEvdut.getTimestamp(), duration, listEVs);
                                if (evSplitEvent != null && evSplitEvent.getTimestamp() != driverAcum.getShiftStartTimestamp()) {
                                    driverAcum.setShiftStartTimestamp(evSplitEvent.getTimestamp());
                                    driverAcum.setOnShiftAcum(driverOnAcum - evSplitEvent.getOnAcum());
                                    driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - evSplitEvent.getdAcum());
                                    newAcum -= evSplitEvent.getOnAcum();
                                    dAcum -= evSplitEvent.getdAcum();
                                    resetViolations(ev, driverAcum, listViolations, driver, lastSavedEvdut.getTimestamp());
                                }
                                // The long sleeper is recorded on the accumulator whether or not a
                                // pairing was found.
                                driverAcum.setSb8H(1);
                                driverAcum.setSbSplitDuration(duration);
                                driverAcum.setSbSplitTimestamp(ev.getTimestamp());
                            } else if (ev.getOffAcumUSA() >= 2.0D) {
                                driverAcum.setOffSplit(1);
                                driverAcum.setOffSplitTimestamp(ev.getTimestamp());
                                Event evShift = EventBL.findEventOfShitReset(driverAcum, listEVs);
                                long startSearchTimestamp = driverAcum.getShiftStartTimestamp();
                                if (evShift != null) {
                                    startSearchTimestamp = driverAcum.getShiftStartTimestamp() - (long) (evShift.getOffAcumUSA() * 3600.0D);
                                }
                                long endSearchTimestamp = ev.getTimestamp() - (long) (ev.getOffAcumUSA() * 3600D);
                                evSplitEvent = SplitManagerBL.checkSBEventForSplitDynamic(startSearchTimestamp, endSearchTimestamp, ev.getOffAcumUSA(), listEVs);
                                if (evSplitEvent != null && lastSavedEvdut.getOffAcumUSA() < 2.0D) {
                                    if (evSplitEvent.getTimestamp() > driverAcum.getShiftStartTimestamp()) {
                                        double offAcum = evSplitEvent.getOnAcum() + lastSavedEvdut.getOffAcumUSA();
                                        newAcum -= offAcum;
                                        dAcum -= evSplitEvent.getdAcum();
                                        driverAcum.setOnShiftAcum(driverOnAcum - offAcum);
                                        driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - evSplitEvent.getdAcum());
                                    } else {
                                        double offAcum = lastSavedEvdut.getOffAcumUSA();
                                        newAcum -= offAcum;
                                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - offAcum);
                                    }
                                    driverAcum.setShiftStartTimestamp(evSplitEvent.getTimestamp());
                                    driverAcum.setSb8H(0);
                                    driverAcum.setSbSplitTimestamp(0L);
                                    driverAcum.setSbSplitDuration(0.0D);
                                    resetViolations(ev, driverAcum, listViolations, driver, endSearchTimestamp);
                                }
                            } else {
                                evSplitEvent = null;
                            }
                            // Only a sleeper shorter than 7 hours with no split adds to on-duty
                            // hours, after the exemption and floored at zero.
                            if (evSplitEvent == null && duration < 7.0D) {
                                double sbDuration = Math.max(0, duration - EventBL.GetAmountExemption(lastSavedEvdut, ev, driver));
                                newAcum += sbDuration;
                                driverAcum.setOnShiftAcum(driverOnAcum + sbDuration);
                            }
                            UpdateEventAcum(ev, newAcum, dAcum, 0, duration, 0.0D);
                            checkInHomeBaseViolation(driver, driverAcum, ev, listEVs, listViolations);
                        }
                        // The break tracker runs only from this SB branch, and the limit checks
                        // here run only when ev starts driving; after a cycle reset neither runs.
                        setLast30BreakTimestamp(ev, lastSavedEvdut, driverAcum, listEVs);
                        if (EventBL.GetNewDutyStatus(ev).equals("D")) {
                            CheckViolations(ev, lastSavedEvdut, driverAcum, driver, listEVs, listViolations);
                        }
                        return;
                    case "D":
                        // Such a segment adds nothing. ev carries lastSavedEvdut's totals, and no
                        // violation checks run.
                        if (EventBL.isEventDrivingAutomatic(lastSavedEvdut) && lastSavedEvdut.getClientData1() == 1) {
                            UpdateEventAcum(ev, lastSavedEvdut.getOnAcum(), lastSavedEvdut.getdAcum(), 0, 0.0D, 0.0D);
                            return;
                        }
                        // Driving adds the exemption-reduced duration, floored at zero, to ev's
                        // on-duty and driving totals and to driverAcum's shift, driving and cycle
                        // totals, then checks the limits.
                        driverOnAcum = lastSavedEvdut.getOnAcum();
                        dAcum = lastSavedEvdut.getdAcum();
                        double durationActualD = Math.max(0, duration - EventBL.GetAmountExemption(lastSavedEvdut, ev, driver));
                        driverOnAcum += durationActualD;
                        dAcum += durationActualD;
                        UpdateEventAcum(ev, driverOnAcum, dAcum, 0, 0.0D, durationActualD);
                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + durationActualD);
                        driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() + durationActualD);
                        driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + durationActualD);
                        CheckViolations(ev, lastSavedEvdut, driverAcum, driver, listEVs, listViolations);
                        break;
                    default:
                        return;
                }
                // The ON/YM, non-resetting off and D cases all end at the home-base check.
                checkInHomeBaseViolation(driver, driverAcum, ev, listEVs, listViolations);
            }
        } catch (Exception e) {
        }
    }
}
