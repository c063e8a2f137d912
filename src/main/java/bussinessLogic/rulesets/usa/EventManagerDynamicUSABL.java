/*
 * Recomputes US hours-of-service totals by replaying a driver's duty-status events in time order
 * and turning them into per-event accumulators, a running DriverAcum and a list of violations. The
 * first public entry point finds the first shift after the latest cycle reset, adds up the cycle's
 * earlier on-duty hours, and then feeds each event through updateValuesForNewDutyStatusChange
 * together with the two events before it. It then stores and queues the changed events, the
 * accumulator, the dashboard and the violations. The second entry point replays one shift up to an
 * edited event and copies break and shift-violation results back to the caller's accumulator. Two
 * static fields, cycleStartTimestamp and isAdverseConditionsStarted, carry state across all these
 * calls, so each replay depends on them being reset at its start.
 */
package bussinessLogic.rulesets.usa;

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
import java.util.Date;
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
import utils.Utils;

public class EventManagerDynamicUSABL {
    /**
     * Prefix for every error report this class sends.
     */
    final private static String TAG = "EventManagerDynamicUSABL";
    /**
     * Seeded by the first entry point and moved by findFirstShiftLaterThanCycleReset when it meets
     * a cycle-reset event (reset type 2). The entry point compares it against its own value to
     * detect a later cycle reset.
     */
    private static long cycleStartTimestamp;
    /**
     * Becomes true at the first driving event whose rule set has adverse conditions enabled. It
     * then stays true until a shift or cycle reset clears it, and while true the limit lookups
     * receive extended hours.
     */
    private static boolean isAdverseConditionsStarted = false;

    /**
     * Recomputes every event from the first shift after the last cycle reset, writes back the
     * changed events, the driver and the accumulator, queues them for transfer, and replaces
     * stored violations from the first shift on. An exception ends the run; writes made before it
     * stay.
     */
    public static void UpdateValuesForDutyStatusChange(Driver driver, long currentTimestamp) {
        try {
            // Cleared so that a flag left over from an earlier call does not affect the scan
            // below.
            isAdverseConditionsStarted = false;
            // When the driver has no stored accumulator, nothing is recomputed or written.
            DriverAcum da = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
            if (da != null) {
                long startingCycleTimestamp = EventManagerUtil.GetStartingCycleTimestamp(driver, currentTimestamp);
                // Seeding the static here lets the comparison below tell whether the scan found a
                // later cycle-reset event.
                cycleStartTimestamp = startingCycleTimestamp;
                // may move cycleStartTimestamp to a later cycle reset
                long firstShiftTimestamp = findFirstShiftLaterThanCycleReset(driver, EventBL.GetEventsByTimestamps(driver.getHosDriverId(), startingCycleTimestamp, 0), startingCycleTimestamp);
                // The scan replays events and may have switched adverse conditions on, so the flag
                // is cleared again before the real replay.
                isAdverseConditionsStarted = false;
                // If the scan moved the cycle start, the cycle start is recomputed from that
                // reset; otherwise the first lookup is reused.
                long cycleStatTimestamp = startingCycleTimestamp != cycleStartTimestamp ?
                        EventManagerUtil.GetStartingCycleTimestamp(driver, cycleStartTimestamp) : startingCycleTimestamp;
                // On-duty hours already used in the cycle before the first shift; they seed the
                // cycle total. Example: the cycle starts at T, the first shift starts at T+48h,
                // and 20 on-duty hours lie between, so onCyle is 20.
                double onCyle = getOnDutyCycle(driver.getHosDriverId(), cycleStatTimestamp, firstShiftTimestamp);
                List<Event> events = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), firstShiftTimestamp, 0);
                // Removing these events before the replay means no span starts or ends at them.
                EventBL.RemoveDrivingAutomaticsDisableEvents(events);
                // With no events left, nothing is written and no violations are touched.
                if (events != null && events.size() > 0) {
                    // A fresh accumulator: shift, split and break timestamps all sit at the first
                    // shift, the cycle total holds onCyle, and every counter and flag is zero.
                    DriverAcum lastDriverAcum = new DriverAcum(driver.getHosDriverId(), 0, 0, onCyle,
                            firstShiftTimestamp, cycleStatTimestamp, 0, 0, 0, 0, 0, firstShiftTimestamp, 0, firstShiftTimestamp, 0, firstShiftTimestamp, 0, firstShiftTimestamp, 0, 0, 0, 0, 0, 0, 0, firstShiftTimestamp, firstShiftTimestamp, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
                    // Collects violations during the replay; they are deduplicated and validated
                    // before being stored.
                    ArrayList<Violation> violationList = new ArrayList<>();

                    // Holds the recomputed clones in order. It is also the events list the replay
                    // helpers search, so they only ever see events already processed in this pass.
                    List<Event> newEventList = new ArrayList<>();
                    // Each pass clones one stored event, so the loaded originals stay unchanged
                    // for the comparison and the violation validation below.
                    for (int i = 0; i < events.size(); i++) {
                        /**
                         * Clone of actual event for reference
                         */
                        Event event = (Event) events.get(i).clone();

                        // Both the previous and the second-previous event come from the recomputed
                        // list, so each step builds on values updated earlier in this pass.
                        Event prevEvent = (i != 0 && newEventList.size() > 0 ? newEventList.get(newEventList.size() - 1) : null);
                        Event nexPrevEvent = (i > 1 && newEventList.size() > 1 ? newEventList.get(newEventList.size() - 2) : null);

                        if (prevEvent == null) {
                            // Sometime previous event is different from newEventList.
                            // It doesn't set previous event correctly, it can set wrong previous event in the first iteration.
                            // It reads event from previous shift from database to compute duration of actual event.
                            prevEvent = EventBL.GetBefore(driver.getHosDriverId(), event.getTimestamp());
                            if (prevEvent == null) {
                                 /*
                                 If previous event is null the actual is the first event of driver
                                 */
                                prevEvent = new Event();
                                prevEvent.setNewDriverStatus("OFF");
                                prevEvent.setHosHeaderId(0);
                                prevEvent.setTimestamp(0);
                            }

                        }
                        /*
                        If does not exist nexPrevEvent,it means there is a cycle change in that time
                         */
                        if (nexPrevEvent == null) {
                            // Without two earlier events, the second-previous status defaults to
                            // OFF, so the sleeper-berth and PS pairing rules do not trigger.
                            nexPrevEvent = new Event();
                            nexPrevEvent.setNewDriverStatus("OFF");
                        }

                        // first event of the given cycle: previous statuses are taken as OFF
                        if (i == 0 && cycleStatTimestamp == EventManagerUtil.GetStartingCycleTimestamp(driver, firstShiftTimestamp)) {
                            prevEvent = new Event();
                            prevEvent.setNewDriverStatus("OFF");

                            nexPrevEvent = new Event();
                            nexPrevEvent.setNewDriverStatus("OFF");
                        }

                        // Fills in the clone's totals and updates lastDriverAcum in place; it can
                        // also change prevEvent, for example by moving PS time to off duty or
                        // clearing its reset type.
                        updateValuesForNewDutyStatusChange(event, prevEvent, nexPrevEvent, driver, lastDriverAcum, newEventList, violationList);

                        // Puts the passed prevEvent back into the last slot so that any change the
                        // replay made to it is kept in the output.
                        if (newEventList.size() > 0) {
                            newEventList.set(newEventList.size() - 1, prevEvent);
                        }

                        newEventList.add(event);
                    }

                    // The comparison works by index, so it relies on newEventList holding exactly
                    // one clone per loaded event, in the same order.
                    int ix = 0;
                    for (Event newEvent : newEventList) {
                        // Only events whose recomputed values differ from the stored ones are
                        // written back and queued for transfer.
                        if (!newEvent.isEqual(events.get(ix))) {
                            EventBL.UpdateEvent(newEvent);
                            EventBL.AddEventToTransfer(newEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                        }
                        ix++;
                    }

                    // The replay may have changed the driver's adverse-conditions flag, so the
                    // driver is saved as well.
                    DriverBL.UpdateDriver(driver);
                    DriverAcumBL.UpdateDriverAcum(lastDriverAcum);

                    Dashboard dash = null;
                    // The newest recomputed event decides the schedule and the dashboard status.
                    Event lastEvent = newEventList.get(newEventList.size() - 1);
                    if (lastEvent != null) {
                        boolean isAdverseConditions = EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(lastEvent.getHosRuleSetId(), lastEvent.getAdverseConditions());
                        // update the schedule for the last status
                        ScheduleBL.UpdateChangeStatusSchedule(lastEvent, driver, isAdverseConditions);

                        String status = EventBL.GetNewDutyStatus(lastEvent);
                        dash = new Dashboard(lastDriverAcum.getHosDriverId(), lastDriverAcum.getOnShiftAcum(),
                                lastDriverAcum.getDrvShiftAcum(),
                                lastDriverAcum.getOnCycleAcum(),
                                lastDriverAcum.getLastBreakTimestamp(), status,
                                lastEvent.getTimestamp(), lastEvent.getLocation(), driver);

                        // While driving, the next break is due the rule set's break hours after
                        // the last break. Example: with 8 break hours and the last break at T, it
                        // is due at T+28800.
                        if (status.equals("D")) {
                            int break_hours = EventManagerUtil.GetShiftBreakHoursAmount(driver.getRuleSet());
                            dash.setNext30Break((long) (lastDriverAcum.getLastBreakTimestamp() + (break_hours * 3600.0)));
                        }
                    }

                    // The dashboard variant is queued when a last event exists; otherwise only the
                    // accumulator is queued.
                    if (dash != null) {
                        DriverAcumBL.AddDriverAcumDashboardToTransfer(lastDriverAcum, dash);
                    } else {
                        DriverAcumBL.AddDriverAcumToTransfer(lastDriverAcum);
                    }

                    // Every stored violation from the first shift on is replaced. When any are
                    // deleted, a deletion notice carrying that timestamp is queued so the same
                    // range is dropped on the receiving side.
                    int ret = ViolationBL.DeleteViolationsAfterEventTimestamp(driver.getHosDriverId(), firstShiftTimestamp);
                    if (ret > 0) {
                        JSONObject json = new JSONObject();
                        json.put("timestamp", firstShiftTimestamp);

                        Transfer transfer = new Transfer();
                        transfer.setData(json.toString());
                        transfer.setHosDriverId(driver.getHosDriverId());
                        transfer.setMotive(Core.TransferMotive.DELETE_VIOLATIONS.ordinal());
                        TransferBL.AddTransferToTransfer(transfer);
                    }


                    // Duplicates are dropped first. Each remaining violation is stored only if it
                    // passes validation against the original events, and its local id is set
                    // before it is queued.
                    for (Violation violation : ViolationBL.RemoveRepeatedViolations(violationList)) {
                        if (EventBL.ValidateViolation(violation, events)) {
                            int local_violation_id = ViolationBL.AddViolation(violation);
                            violation.setLocalViolationId(local_violation_id);
                            ViolationBL.AddViolationToTransferByDynamicAlgorithm(violation);
                        }
                    }

                }

            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateValuesForDutyStatusChange: ", ex.getMessage());
        }

    }

    /**
     * Replays the current shift from the accumulator's shift start up to the edited event, using a
     * scratch accumulator. The scratch accumulator carries over the cycle total, the cycle start,
     * the cycle violation flag and the last break. Violations are appended to the caller's list.
     * Nothing is stored here; only the break and shift-violation fields are copied back to
     * driverAcum.
     */
    public static void UpdateValuesForDutyStatusChange(Driver driver, DriverAcum driverAcum, List<Violation> violationList, long editedEventTimestamp) {
        try {
            // The shift start also serves as the scratch accumulator's split, off-split and
            // break-related timestamps.
            long lastShiftTimestamp = driverAcum.getShiftStartTimestamp();

            // Loads only the events between the shift start and the edited event; the loop below
            // also stops at any later timestamp.
            List<Event> events = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), driverAcum.getShiftStartTimestamp(), editedEventTimestamp);
            // driving automatics disable events are not valid for rule set computations
            EventBL.RemoveDrivingAutomaticsDisableEvents(events);

            // The shift on-duty and driving counters start at zero because the replay adds every
            // span of the shift again.
            DriverAcum lastDriverAcum = new DriverAcum(driver.getHosDriverId(), 0, 0, driverAcum.getOnCycleAcum(),
                    lastShiftTimestamp, driverAcum.getCycleStartTimestamp(), 0, 0, driverAcum.getVioOnCycle(), 0, 0,
                    lastShiftTimestamp, 0, lastShiftTimestamp, 0, driverAcum.getLastBreakTimestamp(), 0, lastShiftTimestamp,
                    0, 0, 0, 0, 0, 0, 0, lastShiftTimestamp, lastShiftTimestamp, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
            List<Event> newEventList = new ArrayList<>();
            for (int i = 0; i < events.size(); i++) {
                /**
                 * Clone of actual event for reference
                 */
                Event event = (Event) events.get(i).clone();
                // recompute only up to the edited event
                if (event.getTimestamp() > editedEventTimestamp) break;
                Event prevEvent = null, nexPrevEvent = null;
                // As in the first entry point, the previous events come from the recomputed list
                // so that changes made to them carry forward.
                prevEvent = (i != 0 && newEventList.size() > 0 ? newEventList.get(newEventList.size() - 1) : null);
                nexPrevEvent = (i > 1 && newEventList.size() > 1 ? newEventList.get(newEventList.size() - 2) : null);

                if (prevEvent == null) {
                    // Unlike the first entry point, the first event of the shift gets no stored
                    // predecessor. Its span is measured from an OFF event at timestamp 0.
                    prevEvent = new Event();
                    prevEvent.setNewDriverStatus("OFF");
                    prevEvent.setHosHeaderId(0);
                    prevEvent.setTimestamp(0);
                }

                // If does not exist nexPrevEvent, it means there is a cycle change in that time
                if (nexPrevEvent == null) {
                    nexPrevEvent = new Event();
                    nexPrevEvent.setNewDriverStatus("OFF");
                }


                // Updates lastDriverAcum and the caller's violationList; earlier clones in
                // newEventList may change as well.
                updateValuesForNewDutyStatusChange(event, prevEvent, nexPrevEvent, driver, lastDriverAcum, newEventList, violationList);

                // Keeps any change the replay made to prevEvent in the list that later steps
                // search.
                if (newEventList.size() > 0) {
                    newEventList.set(newEventList.size() - 1, prevEvent);
                }

                newEventList.add(event);
            }

            // Update the necessary data from lastDriverAcum to driverAcum
            driverAcum.setVioBreak(lastDriverAcum.getVioBreak());
            // Only these four fields are copied back. The other recomputed totals stay on the
            // scratch accumulator and are dropped when this method returns.
            driverAcum.setLastBreakTimestamp(lastDriverAcum.getLastBreakTimestamp());
            driverAcum.setVioOnShift(lastDriverAcum.getVioOnShift());
            driverAcum.setVioDrvShift(lastDriverAcum.getVioDrvShift());
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateValuesForDutyStatusChange: ", ex.getMessage());
        }
    }


    /**
     * Called when the new event starts a driving span. It reports a shift or cycle limit that the
     * totals have already reached (>=), before any of this driving is added. The violation starts
     * and ends at the event itself, and the flag set on the accumulator means each limit is
     * reported once until UpdateDriverAcum clears it.
     */
    private static void CheckViolationsForNewStatusDriving(Event newEvent, Event prevEvent, DriverAcum driverAcum, Driver driver, List<Violation> violationList) {
        if (driverAcum == null) {
            return;
        }

        try {
            int maxOnCycleAcumHours = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), 0);
            int maxOnShiftAcumHours = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, isAdverseConditionsStarted, newEvent.getIsShortHaulEnabled());

            int vioCode = 0;

            vioCode = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());
            // A zero code means the rule set has no such rule, and a zero limit disables the
            // check. Example: with a 14-hour limit, an on-shift total of 14.0 at the start of
            // driving gives "14-Hours Shift OnDuty Limit".
            if (vioCode > 0 && maxOnShiftAcumHours > 0 && driverAcum.getOnShiftAcum() >= maxOnShiftAcumHours && driverAcum.getVioOnShift() == 0) {
                Violation violation = new Violation(newEvent.getHosDriverId(), newEvent.getTimestamp(), newEvent.getTimestamp(), vioCode, String.valueOf(maxOnShiftAcumHours) + "-Hours Shift OnDuty Limit");
                driverAcum.setVioOnShift(1);
                violationList.add(violation);
            }

            vioCode = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());
            // Same once-only test for the cycle total, driven by the cycle violation flag.
            if (vioCode > 0 && maxOnCycleAcumHours > 0 && driverAcum.getVioOnCycle() == 0 && driverAcum.getOnCycleAcum() >= maxOnCycleAcumHours) {
                Violation violation = new Violation(newEvent.getHosDriverId(), newEvent.getTimestamp(), newEvent.getTimestamp(), vioCode, String.valueOf(maxOnCycleAcumHours) + "-Hours Cycle Limit");
                driverAcum.setVioOnCycle(1);
                violationList.add(violation);
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CheckViolationsForNewStatusDriving: ", ex.getMessage());
        }
    }

    /**
     * Called after a driving span ending at newEvent has been added to the totals. Each violation
     * runs from the span start (prevEvent) to the moment the limit was crossed, computed back from
     * newEvent. Limits here must be exceeded (>), not merely reached.
     */
    private static void CheckViolationsForOldStatusDriving(Event newEvent, Event prevEvent, DriverAcum driverAcum, Driver driver, List<Event> events, List<Violation> violationList) {
        try {
            // Only rule sets with a break rule are checked (Alaska has none). Needs both more than
            // 8 hours since the last break and more than 8 driving hours since then; the break
            // event is looked up only in events, and if it is missing no violation is made.
            if (EventManagerUtil.getShiftBreakViolationCode(driver.getRuleSet()) > 0 && driverAcum.getVioBreak() == 0
                    && ((newEvent.getTimestamp() - driverAcum.getLastBreakTimestamp()) / 3600.0) > 8.0) {
                // Inside the replay, events is the recomputed list, so the break event must be one
                // already processed, found by its exact timestamp.
                Event breakEvent = GetEvent(driverAcum.getLastBreakTimestamp(), events);
                if (breakEvent != null) {
                    // Driving hours since the break are the difference of the running driving
                    // totals. Example: dAcum 10.5 now and 2.0 at the break gives 8.5, so the break
                    // violation ends 0.5 h (1800 s) before newEvent.
                    double dif = newEvent.getdAcum() - breakEvent.getdAcum();
                    if (dif > 8.0) {
                        long breakVioTime = newEvent.getTimestamp() - (long) ((dif - 8) * 3600);
                        Violation violation = new Violation(newEvent.getHosDriverId(), prevEvent.getTimestamp(), breakVioTime, 4, "30 Minutes break");

                        driverAcum.setVioBreak(1);
                        violationList.add(violation);
                    }

                }
            }

            int maxDrivingShiftHours = EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(), 0, isAdverseConditionsStarted);
            int maxOnCycleAcumHours = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), 0);
            int maxOnShiftAcumHours = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, isAdverseConditionsStarted, newEvent.getIsShortHaulEnabled());

            int vioCode = 0;

            vioCode = EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet());
            // Example: with an 11-hour limit and a driving total of 11.25 at time T, the violation
            // ends at T - 900.
            if (vioCode > 0 && maxDrivingShiftHours > 0 && driverAcum.getVioDrvShift() == 0 && driverAcum.getDrvShiftAcum() > maxDrivingShiftHours) {
                Violation violation = new Violation(newEvent.getHosDriverId(), prevEvent.getTimestamp(), (long) (newEvent.getTimestamp() - ((driverAcum.getDrvShiftAcum() - maxDrivingShiftHours) * 3600)), vioCode, String.valueOf(maxDrivingShiftHours) + "-Hours Shift Driving Limit");
                driverAcum.setVioDrvShift(1);
                violationList.add(violation);
            }

            vioCode = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());
            // The on-duty shift limit is a wall-clock window starting at the shift start. It is
            // lengthened by the recorded sleeper split duration when a long sleeper period (sb8H)
            // was seen.
            if (vioCode > 0 && maxOnShiftAcumHours > 0 && driverAcum.getVioOnShift() == 0 && driverAcum.getOnShiftAcum() > maxOnShiftAcumHours) {
                double maxOnShiftAcumSeconds = maxOnShiftAcumHours * 3600.0;

                if (driverAcum.getSb8H() == 1) {
                    maxOnShiftAcumSeconds += (driverAcum.getSbSplitDuration() * 3600.0);
                }

                // A violation is made only if the end of the window falls strictly inside this
                // driving span. Example: shift start S with a 14-hour limit gives a window end of
                // S+50400. With prev at S+48000 and new at S+54000, the excess is 3600 s and the
                // violation ends at S+50400.
                if (driverAcum.getShiftStartTimestamp() + maxOnShiftAcumSeconds > prevEvent.getTimestamp() && driverAcum.getShiftStartTimestamp() + maxOnShiftAcumSeconds < newEvent.getTimestamp()) {
                    double onShiftExcess = (newEvent.getTimestamp() - driverAcum.getShiftStartTimestamp()) - maxOnShiftAcumSeconds;

                    Violation violation = new Violation(newEvent.getHosDriverId(), prevEvent.getTimestamp(), (long) (newEvent.getTimestamp() - onShiftExcess), vioCode, String.valueOf(maxOnShiftAcumHours) + "-Hours Shift OnDuty Limit");
                    driverAcum.setVioOnShift(1);
                    violationList.add(violation);
                }
            }

            vioCode = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());
            // Example: with a 70-hour limit and a cycle total of 70.5, the violation ends 1800 s
            // before newEvent.
            if (vioCode > 0 && maxOnCycleAcumHours > 0 && driverAcum.getVioOnCycle() == 0 && driverAcum.getOnCycleAcum() > maxOnCycleAcumHours) {
                Violation violation = new Violation(newEvent.getHosDriverId(), prevEvent.getTimestamp(), (long) (newEvent.getTimestamp() - ((driverAcum.getOnCycleAcum() - maxOnCycleAcumHours) * 3600)), vioCode, String.valueOf(maxOnCycleAcumHours) + " Hours On-Duty Limit");
                driverAcum.setVioOnCycle(1);
                violationList.add(violation);
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CheckViolationsForOldStatusDriving: ", ex.getMessage());
        }

    }


    /**
     * Starts a new cycle at newEvent. Shift and cycle totals go to zero, the cycle start is
     * recomputed from the event, and the shift, split and break timestamps move to the event. If
     * the previous event carried a reset marker, only that marker is cleared and its other values
     * are kept.
     */
    private static void CycleReset(Driver driver, DriverAcum driverAcum, Event newEvent, Event prevEvent) {
        try {
            UpdateDriverAcum(driverAcum, 0, 0, newEvent.getTimestamp(), EventManagerUtil.GetStartingCycleTimestamp(driver, newEvent.getTimestamp()), newEvent.getTimestamp(), newEvent.getTimestamp(), newEvent.getTimestamp());

            if (prevEvent.getResetType() != 0) {
                UpdateEventAcum(prevEvent, prevEvent.getOnAcum(), prevEvent.getdAcum(), 0, prevEvent.getOffDuty(), prevEvent.getOnDuty(), prevEvent.getOnDuty24H());
            }

            // A cycle reset also ends any adverse-conditions extension.
            resetAdverseConditions(driver);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CycleReset: ", ex.getMessage());
        }

    }

    private static Event GetEvent(long timestamp, List<Event> events) {
        Event lastEvent;
        try {
            // Scans from the end, so among events sharing the timestamp the latest one is
            // returned. The result is null when none match or the scan fails.
            for (int index = events.size() - 1; index >= 0; index--) {
                lastEvent = events.get(index);
                if (lastEvent.getTimestamp() == timestamp) {
                    return lastEvent;
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".GetEvent: ", ex.getMessage());
        }
        return null;
    }

    /**
     * Gets the on-duty hours after the daily cycle reset time between two timestamps
     *
     * @param initTimestamp
     * @param endTimestamp
     * @param cycleResetTimestamp
     * @param onDuty50Hours
     * @return
     */
    private static double GetOnDuty24HBetweenStatus(long initTimestamp, long endTimestamp, long cycleResetTimestamp, double onDuty50Hours) {
        try {
            // Timestamps are in seconds while Date works in milliseconds.
            Date initDate = new Date(initTimestamp * 1000);
            Date endDate = new Date(endTimestamp * 1000);
            Date cycleResetDate = new Date(cycleResetTimestamp * 1000);
            //cycle reset time on the start day - local time
            Date cycle_0h = new Date(initDate.getTime());
            // The deprecated Date setters work in the default local time zone, so the reset time
            // of day depends on that zone.
            cycle_0h.setHours(cycleResetDate.getHours());
            cycle_0h.setMinutes(cycleResetDate.getMinutes());
            cycle_0h.setSeconds(cycleResetDate.getSeconds());

            //cycle reset time on the end day - local time
            Date cycle_24h = new Date(endDate.getTime());
            cycle_24h.setHours(cycleResetDate.getHours());
            cycle_24h.setMinutes(cycleResetDate.getMinutes());
            cycle_24h.setSeconds(cycleResetDate.getSeconds());

            Date cycleDate = null;
            // The reset time on the start day is preferred when it falls strictly inside the span,
            // then the one on the end day. If neither does, the result is 0.
            if (initDate.before(cycle_0h) && endDate.after(cycle_0h)) {
                cycleDate = cycle_0h;
            } else if (initDate.before(cycle_24h) && endDate.after(cycle_24h)) {
                cycleDate = cycle_24h;
            }

            if (cycleDate != null) {
                double onDutySeconds;
                // Callers in this class always pass 0, which gives the hours from the reset time
                // to the span end. Example: a span from 22:00 to 02:00 with a midnight reset takes
                // the end-day midnight and returns 2.0.
                if (onDuty50Hours == 0) {
                    onDutySeconds = endTimestamp - cycleDate.getTime() / 1000;
                } else if (!(onDuty50Hours > 0)) {
                    if (!(cycleDate.getTime() < endDate.getTime() + onDuty50Hours * 3600000.0)) {
                        return 0.0;
                    }
                    onDutySeconds = endTimestamp + onDuty50Hours * 3600.0 - cycleDate.getTime() / 1000;
                } else {
                    // A positive value measures from that many hours after the span start whenever
                    // the reset time comes before that point.
                    if (cycleDate.getTime() < initDate.getTime() + onDuty50Hours * 3600000.0) {
                        return (endTimestamp - (initTimestamp + onDuty50Hours * 3600.0)) / 3600.0;
                    }
                    onDutySeconds = endTimestamp - cycleDate.getTime() / 1000;
                }
                return onDutySeconds / 3600.0;
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".GetOnDuty24HBetweenStatus: ", ex.getMessage());
        }

        return 0.0;
    }


    private static void ShiftReset(DriverAcum driverAcum, Event newEvent, Event prevEvent, Driver driver) {
        try {
            // A new shift starts only once the continuous off time (offAcumUSA) reaches the rule
            // set's shift reset hours; otherwise nothing changes.
            if (newEvent.getOffAcumUSA() >= EventManagerUtil.getShiftResetHours(driver.getRuleSet())) {

                // Only the latest event of a run of off-duty events keeps the shift reset marker.
                if (prevEvent.getResetType() == 1) {
                    prevEvent.setResetType(0);
                }

                long newShiftTime = newEvent.getTimestamp();
                double onDutyTime = 0.0;

                // An event holding both off and on-duty parts, such as a split PS span, starts the
                // shift at its on-duty part. Example: an event at T with onDuty 1.5 gives a shift
                // start of T-5400 and a shift total of 1.5.
                if (newEvent.getOffDuty() > 0 && newEvent.getOnDuty() > 0) {
                    newShiftTime = (long) (newEvent.getTimestamp() - (newEvent.getOnDuty() * 3600));
                    onDutyTime = newEvent.getOnDuty();
                }

                // Cycle totals and the cycle start are kept; only shift values, split markers and
                // the break are reset to the new shift time.
                UpdateDriverAcum(driverAcum, onDutyTime, driverAcum.getOnCycleAcum(), newShiftTime, driverAcum.getCycleStartTimestamp(), newShiftTime, newShiftTime, newShiftTime);
                newEvent.setResetType(1);
                // A shift reset also ends any adverse-conditions extension.
                resetAdverseConditions(driver);
            }

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".DailyClean: ", ex.getMessage());
        }
    }


    /**
     * Resets the shift values of the given driver acum
     *
     * @param driverAcum
     * @param onShiftAcum           : on-duty hours of the new shift
     * @param onCycleAcum           : on-duty hours of the cycle
     * @param shiftStartTimestamp   : start of the shift
     * @param cycleStartTimestamp   : start of the cycle
     * @param sbSplitTimestamp      : sleeper berth split timestamp
     * @param offSplitTimestamp     : off-duty split timestamp
     * @param vioBreakLastTimestamp : last break timestamp
     */
    private static void UpdateDriverAcum(DriverAcum driverAcum, double onShiftAcum, double onCycleAcum, long shiftStartTimestamp
            , long cycleStartTimestamp, long sbSplitTimestamp, long offSplitTimestamp, long vioBreakLastTimestamp) {
        try {
            // Driving total, all three violation flags, the break flag and both split markers are
            // cleared unconditionally.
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
            driverAcum.setLastBreakTimestamp(vioBreakLastTimestamp);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateDriverAcum: ", ex.getMessage());
        }
    }

    private static void UpdateEventAcum(Event newEvent, double onAcum, double dAcum, int resetType, double offAcum, double onDuty, double onDuty24H) {
        try {
            // Only these fields are written; offAcumUSA, driving and the 24-hour off fields are
            // left as they are. The offAcum argument goes into both offAcum and offDuty.
            newEvent.setOnAcum(onAcum);
            newEvent.setdAcum(dAcum);
            newEvent.setResetType(resetType);
            newEvent.setOffAcum(offAcum);
            newEvent.setOffDuty(offAcum);
            newEvent.setOnDuty(onDuty);
            newEvent.setOnDuty24H(onDuty24H);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateEventAcum: ", ex.getMessage());
        }

    }

    private static boolean existVioBreak(Event event, DriverAcum driveAcum) {
        try {
            // Same test as the break check in CheckViolationsForOldStatusDriving, except that the
            // break event is read from storage instead of an in-memory list. It needs more than 8
            // hours since the last break and more than 8 driving hours since then.
            if (driveAcum.getVioBreak() == 0 && ((event.getTimestamp() - driveAcum.getLastBreakTimestamp()) / 3600.0) > 8.0) {
                Event lastBreak = EventBL.GetEvent(event.getHosDriverId(), driveAcum.getLastBreakTimestamp());
                if (lastBreak != null) {
                    double dif = event.getdAcum() - lastBreak.getdAcum();
                    if (dif > 8.0) {
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            //do nothing!!!
        }

        // Also false when no break event is found or the lookup throws.
        return false;
    }


    /**
     * Find shift starting after cycle reset
     *
     * @param events
     * @param currentTimestamp
     * @return
     */
    private static long findFirstShiftLaterThanCycleReset(Driver driver, List<Event> events, long currentTimestamp) {
        // Replays the raw events on a scratch accumulator without cloning, so these loaded objects
        // receive recomputed values. newEventsList stays empty, so searches the replay makes
        // through it find nothing.
        if (events != null) {
            ArrayList<Violation> violationList = new ArrayList<>();
            List<Event> newEventsList = new ArrayList<>();
            long firstShiftTimestamp = 0;
            DriverAcum driverAcum = new DriverAcum();     //dummy DriverAcum object
            for (int i = 0; i < events.size(); i++) {
                /*
                Previous event
                 */
                Event prevEvent = (i > 0 ? events.get(i - 1) : null);
                // The previous events are taken from the same list, so they already carry the
                // values computed in earlier passes.
                Event _prevEvent = (i > 1 ? events.get(i - 2) : null);
                if (prevEvent == null)
                    prevEvent = EventBL.GetBefore(driver.getHosDriverId(), events.get(i).getTimestamp());
                // With no stored predecessor, the first span is measured from an OFF event at
                // timestamp 0.
                if (prevEvent == null) {
                    prevEvent = new Event();
                    prevEvent.setNewDriverStatus("OFF");
                    prevEvent.setHosHeaderId(0);
                    prevEvent.setTimestamp(0);
                }
                if (_prevEvent == null) {
                    _prevEvent = new Event();
                    _prevEvent.setNewDriverStatus("OFF");
                }

                /*
                Update acums values from shift with this event
                 */
                updateValuesForNewDutyStatusChange(events.get(i), prevEvent, _prevEvent, driver, driverAcum, newEventsList, violationList);
                // Only events at or after currentTimestamp count. The result is the timestamp of
                // the last event in the first run of consecutive reset events, and the run ends at
                // the first non-reset event. Example: resets at T (type 2) and T+10h (type 1),
                // then none at T+12h, returns T+10h and sets cycleStartTimestamp to T.
                if (events.get(i).getResetType() > 0 && events.get(i).getTimestamp() >= currentTimestamp) {
                    if (events.get(i).getResetType() == 2) {
                        cycleStartTimestamp = events.get(i).getTimestamp();
                    }
                    firstShiftTimestamp = events.get(i).getTimestamp();
                } else {
                    if (firstShiftTimestamp != 0) {
                        return firstShiftTimestamp;
                    }
                }
            }
        }
        // Also reached when the list ends while still inside a run of reset events, or when no run
        // exists.
        return currentTimestamp;
    }

    /**
     * Gets On Duty in cycle
     *
     * @param initTimestamp
     * @param endTimestamp
     * @return
     */
    public static double getOnDutyCycle(int hosDriverId, long initTimestamp, long endTimestamp) {
        // Sums ON, D and YM spans, and the on-duty part of PS spans, between the loaded events that
        // end after initTimestamp. Returns 0 unless initTimestamp is positive and before
        // endTimestamp; on error the partial sum is returned.
        double hours = 0;
        Event prevEvent = null;
        Event currentEvent;


        // Invalid or empty ranges return 0 without loading anything.
        if (initTimestamp > 0 && initTimestamp < endTimestamp) {
            try {
                List<Event> events = EventBL.GetEventsByTimestamps(hosDriverId, initTimestamp, endTimestamp);
                for (Iterator<Event> iter = events.iterator(); iter.hasNext(); ) {
                    currentEvent = iter.next();
                    // Events at or before initTimestamp only become the start of the next span;
                    // each counted span ends at a later event. Time after the last loaded event is
                    // not counted.
                    if (currentEvent.getTimestamp() > initTimestamp) {
                        if (prevEvent == null) {
                            // A stored predecessor is looked up only when the very first loaded
                            // event already lies after initTimestamp.
                            prevEvent = EventBL.GetBefore(hosDriverId, currentEvent.getTimestamp());
                        }

                        if (prevEvent == null) {
                            prevEvent = new Event();
                            prevEvent.setNewDriverStatus("OFF");
                        }

                        boolean isOnDutyStatus = false;
                        String status = EventBL.GetNewDutyStatus(prevEvent);
                        if ("ON".equals(status) || "D".equals(status) || "YM".equals(status)) {
                            isOnDutyStatus = true;
                        }

                        // Automatic driving events marked as errors do not count as on-duty time.
                        if (isOnDutyStatus && !EventBL.isAutomaticDrivingEventMarkedAsError(prevEvent)) {
                            // A span that began before initTimestamp is clipped to it. Example: ON
                            // from init-1h until an event at init+2h counts 2 hours.
                            if (prevEvent.getTimestamp() >= initTimestamp) {
                                long duration = currentEvent.getTimestamp() - prevEvent.getTimestamp();
                                hours += duration / 3600.0;
                            } else if (prevEvent.getTimestamp() < initTimestamp) {
                                long duration = currentEvent.getTimestamp() - initTimestamp;
                                hours += duration / 3600.0;
                            }
                        } else if ("PS".equals(status)) {
                            // PS counts only its on-duty part, kept on the event that closes it.
                            long duration = currentEvent.getTimestamp()
                                    - Math.max(prevEvent.getTimestamp(), initTimestamp);
                            // Example: PS from 10:00 to 13:00 whose closing event has onDuty 1
                            // adds 1 hour.
                            hours += Math.min(currentEvent.getOnDuty(), duration / 3600.0);
                        }
                    }
                    // Every loaded event, counted or not, becomes the start of the next span.
                    prevEvent = currentEvent;

                }
            } catch (Exception ex) {
                //do nothing!!!
            }
        }

        return hours;
    }

    private static void resetAdverseConditions(Driver driver) {
        // Clears both the static flag and the flag on the driver, which is saved by the first
        // entry point.
        isAdverseConditionsStarted = false;
        driver.setAdverseConditions(0);
    }

    /**
     * Called after a split moves the shift start. It drops break, driving-shift and on-duty-shift
     * violations at or after the new start, both from the in-memory list and from storage. Cycle
     * violations are kept. Errors are swallowed.
     */
    private static void resetViolations(Event newEvent, DriverAcum driverAcum, List<Violation> violationList, Driver driver, long endTimestamp) {
        try {
            ArrayList<Integer> vioCodes = new ArrayList();
            vioCodes.add(EventManagerUtil.getShiftBreakViolationCode(driver.getRuleSet()));
            vioCodes.add(EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet()));
            vioCodes.add(EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet()));

            List<Violation> violationToRemove = new ArrayList<>();
            if (violationList != null && violationList.size() != 0) {
                for (int i = 0; i < violationList.size(); i++) {
                    Violation vioItem = violationList.get(i);
                    // Compared with the shift start just set by the caller, so only violations in
                    // the re-based shift are removed.
                    if (vioCodes.contains(vioItem.getViolationCode()) && vioItem.getViolationTimestamp() >= driverAcum.getShiftStartTimestamp()) {
                        violationToRemove.add(violationList.get(i));
                    }
                }
                violationList.removeAll(violationToRemove);
            }

            // Remove violations in DB
            List<Violation> violationsDB = ViolationBL.GetViolationsByTimestamp(driver.getHosDriverId(), driverAcum.getShiftStartTimestamp());
            if (violationsDB != null && violationsDB.size() > 0) {
                for (int i = 0; i < violationsDB.size(); i++) {
                    Violation vioItem = violationsDB.get(i);
                    // Each stored match is queued for deletion and then removed locally. The whole
                    // violation is sent when hosViolationId is 0; otherwise only that id is sent.
                    if (vioCodes.contains(vioItem.getViolationCode())) {
                        //add transfer
                        Gson gson = new Gson();
                        String jsonData = null;
                        if (vioItem.getHosViolationId() == 0) {
                            jsonData = gson.toJson(vioItem);
                        } else {
                            ViolationResponse vioResponse = new ViolationResponse();
                            vioResponse.setHosViolationId(vioItem.getHosViolationId());
                            jsonData = gson.toJson(vioResponse);
                        }
                        Transfer transfer = new Transfer();
                        transfer.setData(jsonData);
                        transfer.setHosDriverId(driver.getHosDriverId());
                        transfer.setMotive(Core.TransferMotive.DELETE_VIOLATIONS_BY_CODE.ordinal());
                        TransferBL.AddTransferToTransfer(transfer);
                        ViolationBL.DeleteViolationsByLocalId(vioItem.getLocalViolationId());
                    }
                }
            }

            // A recheck is done only if in-memory violations were removed and the shift still has
            // more than 8 driving hours or has reached the on-duty limit.
            if (violationToRemove.size() > 0) {
                // Adverse conditions are read from the event here, not from the static flag.
                int maxOnShiftAcumHours = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(newEvent.getHosRuleSetId(), newEvent.getAdverseConditions()), newEvent.getIsShortHaulEnabled());
                if (driverAcum.getDrvShiftAcum() > 8 || maxOnShiftAcumHours <= driverAcum.getOnShiftAcum()) {
                    EventManagerUtil.UpdateEventsForDutyStatusChange(driver, driverAcum, violationList, endTimestamp);
                }
            }
        } catch (Exception ex) {
            //do nothing
        }

    }


    /*
    Set last 30 min break based on Event Timestamp (or timestamp if there is one available)
     */
    private static void setLast30BreakTimestamp(Event event, Event prevEvent, DriverAcum driverAcum, List<Event> events) {
        // The last-break marker always points at the event that ends a non-driving stretch long
        // enough to count as a break. Nothing changes if this event already holds it.
        if (event.getTimestamp() == driverAcum.getLastBreakTimestamp()) {
            return;
        }

        // A span that was driving cannot be part of a break.
        if (prevEvent.getEventType() == EventType.DUTY_STATUS.ordinal() && prevEvent.getEventCode() == EventCode.DRIVING.ordinal()) {
            return;
        }

        // When the previous event held the marker, the break simply extends to this event and the
        // violation flag is left unchanged.
        if (prevEvent.getTimestamp() == driverAcum.getLastBreakTimestamp()) {
            driverAcum.setLastBreakTimestamp(event.getTimestamp());
        } else {
            // A new break is taken when this span or the continuous off time lasted at least 30
            // minutes, and the break violation flag is cleared.
            if (event.getDurationTime() >= 0.5 || event.getOffAcumUSA() >= 0.5) {
                driverAcum.setLastBreakTimestamp(event.getTimestamp());
                driverAcum.setVioBreak(0);
            } else {
                // Otherwise the break is measured from the header that
                // EventBL.getNextToFirstPreviousDriving finds within the shift. Example: a header
                // at 10:00 and this event at 10:45 give 0.75 h, so the break moves here.
                Header h = EventBL.getNextToFirstPreviousDriving(events, driverAcum.getShiftStartTimestamp(), event.getTimestamp());
                if (h != null) {
                    if ((event.getTimestamp() - h.getTimestamp()) / 3600.0 >= 0.5) {
                        driverAcum.setLastBreakTimestamp(event.getTimestamp());
                        driverAcum.setVioBreak(0);
                    }
                }
            }
        }
    }

    //Event processor
    private static void updateAdverseConditions(Event event, Driver driver) {
        // The extension starts only at a driving event whose rule set has adverse conditions
        // enabled.
        if (!isAdverseConditionsStarted && EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(event.getHosRuleSetId(), event.getAdverseConditions()) && EventBL.GetNewDutyStatus(event).equals("D")) {
            isAdverseConditionsStarted = true;
            driver.setAdverseConditions(1);
        }
        // From then on, every event replayed until a reset gets adverse conditions set through its
        // rule set.
        if (isAdverseConditionsStarted) {
            event.setAdverseConditions(EventManagerUtil.enableAdverseCondition(driver.getRuleSet(), event.getAdverseConditions()));
        }
    }

    /**
     * Computes the totals for newEvent from the span that ends at it. That span's status is
     * prevEvent's status, and the second-previous event is used for the sleeper-berth and PS
     * pairing. Shift and cycle totals, split markers, the break and violations are updated on
     * driverAcum, and prevEvent may be modified.
     */
    private static void updateValuesForNewDutyStatusChange(Event newEvent, Event prevEvent, Event _prevEvent, Driver driver, DriverAcum driverAcum, List<Event> events, List<Violation> violationList) {
        try {
            String newStatus = "";
            // Every computed field is zeroed first, so values from an earlier replay do not leak;
            // a status with no branch below keeps them all at zero.
            newEvent.setResetType(0);
            newEvent.setOnAcum(0);
            newEvent.setdAcum(0);
            newEvent.setOnDuty(0);
            newEvent.setOffAcum(0);
            newEvent.setOnDuty24H(0);
            newEvent.setOffDuty(0);
            newEvent.setOffDuty24H(0);
            newEvent.setDriving(0);
            newEvent.setDriving24H(0);
            newEvent.setOffAcumUSA(0);
            newEvent.setRightOffDuty(0);
            if (prevEvent != null) {
                // Span length in hours. Example: prev at 08:00 and new at 10:30 give 2.5.
                double duration = (double) (newEvent.getTimestamp() - prevEvent.getTimestamp()) / 3600.0;
                newEvent.setDurationTime(duration);
                double oParameter, dParameter, hours, onDuty24, exemption;
                hours = dParameter = oParameter = onDuty24 = exemption = 0;


                // The span takes the status of the event that opened it, not newEvent's own
                // status.
                newStatus = EventBL.GetNewDutyStatus(prevEvent);
                // Checking for automatic that contains error, so we have to get the duty status previously and get the timestamp
                if (EventBL.isEventDrivingAutomatic(prevEvent) && prevEvent.getClientData1() == 1) {
                    // For a flagged automatic driving event, the span takes the status of the
                    // event before it: from the list when found past index 0, otherwise from
                    // storage, otherwise OFF.
                    Event previousEvent = events.indexOf(prevEvent) > 0 ? events.get(events.indexOf(prevEvent) - 1) : EventBL.GetBefore(prevEvent.getHosDriverId(), prevEvent.getTimestamp());
                    if (previousEvent == null) {
                        previousEvent = new Event();
                        previousEvent.setNewDriverStatus("OFF");
                        previousEvent.setEventType(1);
                        previousEvent.setEventCode(1);
                        previousEvent.setTimestamp(prevEvent.getTimestamp());
                    }
                    newStatus = EventBL.GetNewDutyStatus(previousEvent);
                }
                switch (newStatus) {
                    case "ON":
                    case "YM":
                        // ON and YM count as on duty after the exemption. Example: a 3 h span with
                        // a 0.5 h exemption adds 2.5 to the event, shift and cycle totals.
                        hours = duration;
                        exemption = EventBL.GetAmountExemption(prevEvent, newEvent, driver);
                        // The exemption is subtracted and the result floored at zero, so hours is
                        // never negative.
                        hours = Math.max(0, hours - exemption);
                        // The cycle start is passed as the daily reset time.
                        onDuty24 = GetOnDuty24HBetweenStatus(prevEvent.getTimestamp(), newEvent.getTimestamp(), driverAcum.getCycleStartTimestamp(), onDuty24);
                        UpdateEventAcum(newEvent, prevEvent.getOnAcum() + hours, prevEvent.getdAcum(), 0, 0, hours, onDuty24);

                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + hours);
                        driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + hours);
                        break;

                    case "D":
                        // A flagged automatic driving event does not count; its totals are just
                        // carried forward. Otherwise the driving hours go into the on-duty,
                        // driving, shift and cycle totals, and then the driving limits are
                        // checked.
                        if (!(EventBL.isEventDrivingAutomatic(prevEvent) && prevEvent.getClientData1() == 1)) {

                            hours = duration;
                            exemption = EventBL.GetAmountExemption(prevEvent, newEvent, driver);
                            hours = Math.max(0, hours - exemption);
                            onDuty24 = GetOnDuty24HBetweenStatus(prevEvent.getTimestamp(), newEvent.getTimestamp(), driverAcum.getCycleStartTimestamp(), onDuty24);
                            UpdateEventAcum(newEvent, prevEvent.getOnAcum() + hours, prevEvent.getdAcum() + hours, 0,
                                    0, hours, onDuty24);
                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + hours);
                            driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() + hours);
                            driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + hours);
                            CheckViolationsForOldStatusDriving(newEvent, prevEvent, driverAcum, driver, events, violationList);
                        } else {
                            UpdateEventAcum(newEvent, prevEvent.getOnAcum(), prevEvent.getdAcum(), 0, 0, 0, 0);
                        }
                        break;
                    case "PS":
                        // PS right after a sleeper-berth span of at least 8 h is split. Up to 2 h,
                        // less what was already moved off duty, counts as off duty and the rest as
                        // on duty. Example: a 3 h PS gives 2 off and 1 on; a 1.5 h PS gives 1.5
                        // off and 0 on.
                        if (EventBL.GetNewDutyStatus(_prevEvent).equals("SB") && prevEvent.getDurationTime() >= 8.0) {
                            // up to 2 hours (less what the sleeper berth already took) count as off duty
                            double offDutyTime = 2.0 - _prevEvent.getRightOffDuty() > duration ? duration : 2.0 - _prevEvent.getRightOffDuty();
                            double onDutyTime = duration - offDutyTime;
                            newEvent.setOnDuty(onDutyTime);
                            newEvent.setOnAcum(onDutyTime);
                            newEvent.setOffAcum(offDutyTime);
                            newEvent.setOffDuty(offDutyTime);
                            // Off time chains into offAcumUSA only when the whole span counted as
                            // off duty.
                            if (onDutyTime == 0) {
                                newEvent.setOffAcumUSA(prevEvent.getOffAcumUSA() + offDutyTime);
                            } else {
                                newEvent.setOffAcumUSA(0);
                            }
                            driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + onDutyTime);
                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + onDutyTime);
                        } else {
                            hours = duration;
                            onDuty24 = GetOnDuty24HBetweenStatus(prevEvent.getTimestamp(), newEvent.getTimestamp(), driverAcum.getCycleStartTimestamp(), onDuty24);
                            UpdateEventAcum(newEvent, prevEvent.getOnAcum() + hours, prevEvent.getdAcum(), 0, 0, hours, onDuty24);
                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + hours);
                            driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + hours);
                        }
                        // Both PS branches then check whether the off time reached a cycle reset;
                        // otherwise they check for a shift reset.
                        if (newEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) {
                            CycleReset(driver, driverAcum, newEvent, prevEvent);
                            // Applied after CycleReset so that the event ends with zero totals and
                            // reset type 2.
                            UpdateEventAcum(newEvent, 0, 0, 2, duration, 0, 0);
                        } else {
                            ShiftReset(driverAcum, newEvent, prevEvent, driver);
                        }
                        break;
                    case "ON-WT":
                    case "OFF":
                    case "PU":
                        // These statuses extend the continuous off time. Example: a previous
                        // offAcumUSA of 3 plus a 4 h OFF span gives 7.
                        exemption = 0;
                        hours = duration;
                        newEvent.setOffAcumUSA(prevEvent.getOffAcumUSA() + hours);
                        if (newEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) {
                            CycleReset(driver, driverAcum, newEvent, prevEvent);
                            UpdateEventAcum(newEvent, 0, 0, 2, hours, 0, 0);
                        } else {
                            newEvent.setOffAcum(hours);
                            newEvent.setOffDuty(hours);
                            ShiftReset(driverAcum, newEvent, prevEvent, driver);

                            // The steps below run only when no shift reset happened at this event.
                            if (newEvent.getResetType() != 1) {
                                double current_dacum = prevEvent.getdAcum();
                                double current_onacum = prevEvent.getOnAcum();
                                double current_sbonshiftacum = driverAcum.getOnShiftAcum();

                                // Only OFF spans are added to the on-duty totals here. They are
                                // later replaced by the hours left after the exemption, or taken
                                // back out when a split re-bases the shift. ON-WT and PU add
                                // nothing.
                                if (("OFF").equals(newStatus)) {
                                    current_onacum = current_onacum + hours;
                                    driverAcum.setOnShiftAcum(current_sbonshiftacum + hours);
                                }

                                boolean applyExemption = true;
                                // check for split off-time event
                                if (newEvent.getOffAcumUSA() >= 2) {
                                    driverAcum.setOffSplit(1);
                                    driverAcum.setOffSplitTimestamp(newEvent.getTimestamp());

                                    Event shiftResetEvent = EventBL.findEventOfShitReset(driverAcum, events);
                                    // The search window is widened back by the off time of the
                                    // event that reset the shift.
                                    long shiftStartTimestamp = shiftResetEvent != null ? driverAcum.getShiftStartTimestamp() - (long) (shiftResetEvent.getOffAcumUSA() * 3600) : driverAcum.getShiftStartTimestamp();
                                    // Start of the current off stretch. Example: an event at T
                                    // with offAcumUSA 3 gives T-10800.
                                    long timestamp = newEvent.getTimestamp() - (long) (newEvent.getOffAcumUSA() * 3600);

                                    Event sbEventSplit = SplitManagerBL.checkSBEventForSplitDynamic(shiftStartTimestamp, timestamp, newEvent.getOffAcumUSA(), events);
                                    if (sbEventSplit != null) {
                                        // Runs only at the event where the off stretch first
                                        // reaches 2 hours, so the shift is re-based once per
                                        // stretch.
                                        if (prevEvent.getOffAcumUSA() < 2) {
                                            // When the split event lies inside the shift, its
                                            // totals and the earlier off time are removed.
                                            // Example: a running total of 9 minus a split onAcum
                                            // of 4 and a prev offAcumUSA of 1 gives 4.
                                            if (sbEventSplit.getTimestamp() > driverAcum.getShiftStartTimestamp()) {
                                                current_onacum = current_onacum - (sbEventSplit.getOnAcum() + prevEvent.getOffAcumUSA());
                                                current_dacum = current_dacum - sbEventSplit.getdAcum();
                                                driverAcum.setOnShiftAcum(current_sbonshiftacum - (sbEventSplit.getOnAcum() + prevEvent.getOffAcumUSA()));
                                                driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - sbEventSplit.getdAcum());
                                            } else {
                                                current_onacum = current_onacum - prevEvent.getOffAcumUSA();
                                                driverAcum.setOnShiftAcum(current_sbonshiftacum - prevEvent.getOffAcumUSA());
                                            }
                                            // new shiftstart timestamp
                                            driverAcum.setShiftStartTimestamp(sbEventSplit.getTimestamp());
                                            // reset variables for sbEventSplit.timestamp
                                            driverAcum.setSb8H(0);
                                            driverAcum.setSbSplitTimestamp(0);
                                            driverAcum.setSbSplitDuration(0);
                                            // Called after the new shift start is set, because it
                                            // removes violations relative to that start.
                                            resetViolations(newEvent, driverAcum, violationList, driver, timestamp);

                                            // Skips the exemption step so that the re-based totals
                                            // are not overwritten.
                                            applyExemption = false;
                                        }
                                        // daily reset - variables by status
                                        if (("OFF").equals(newStatus)) {
                                            // In the re-based case only the event total is
                                            // reduced, because the shift total was already set
                                            // above.
                                            current_onacum = current_onacum - hours;
                                            if (applyExemption)
                                                driverAcum.setOnShiftAcum(current_sbonshiftacum - hours);
                                        }
                                    }
                                }

                                if (applyExemption) {
                                    // Net effect for OFF: the span counts as on duty minus the
                                    // exemption, floored at zero.
                                    exemption = EventBL.GetAmountExemption(prevEvent, newEvent, driver);
                                    double onDutyHours = Math.max(0, hours - exemption);

                                    if (("OFF").equals(newStatus)) {
                                        current_onacum = prevEvent.getOnAcum() + onDutyHours;
                                        driverAcum.setOnShiftAcum(current_sbonshiftacum + onDutyHours);
                                    }
                                }

                                // The span's hours are stored as its off time.
                                UpdateEventAcum(newEvent, current_onacum,
                                        current_dacum, 0, hours, 0, 0);
                            }
                        }

                        break;
                    case "SB":
                        // move up to 2 hours of the previous PS on-duty time to off duty
                        if (duration >= 8) {
                            // Moving PS time to off duty changes prevEvent, which is why the main
                            // loop writes prevEvent back into its list.
                            if (EventBL.GetNewDutyStatus(_prevEvent).equals("PS")) {
                                if (prevEvent.getOnDuty() > 0) {
                                    // Example: PS onDuty 3 gives 2 moved and 1 left, with
                                    // offAcumUSA 2. With PS onDuty 1.5, everything moves, so
                                    // offAcumUSA becomes the earlier off time plus the PS span.
                                    double capture_off_duty_time = prevEvent.getOnDuty() > 2 ? 2 : prevEvent.getOnDuty();
                                    prevEvent.setOnDuty(prevEvent.getOnDuty() - capture_off_duty_time);
                                    prevEvent.setOnAcum(0);
                                    prevEvent.setRightOffDuty(capture_off_duty_time);

                                    prevEvent.setOffAcumUSA(prevEvent.getOnDuty() == 0 ? (_prevEvent.getOffAcumUSA() + prevEvent.getDurationTime()) : capture_off_duty_time);

                                    // The moved time is taken out of the cycle total only if the
                                    // total is at least that large.
                                    if (capture_off_duty_time <= driverAcum.getOnCycleAcum()) {
                                        driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() - capture_off_duty_time);
                                    }
                                }

                            }
                        }

                        hours = duration;
                        // Sleeper-berth time always extends the continuous off time before the
                        // reset checks.
                        newEvent.setOffAcumUSA(prevEvent.getOffAcumUSA() + hours);
                        newEvent.setOffAcum(hours);
                        newEvent.setOffDuty(hours);
                        if (newEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) {
                            CycleReset(driver, driverAcum, newEvent, prevEvent);
                            UpdateEventAcum(newEvent, 0, 0, 2, hours, 0, 0);
                        } else {
                            ShiftReset(driverAcum, newEvent, prevEvent, driver);
                            if (newEvent.getResetType() != 1) {
                                double current_onacum = prevEvent.getOnAcum();

                                double current_dacum = prevEvent.getdAcum();
                                double current_sbonshiftacum = driverAcum.getOnShiftAcum();

                                Event vioBreakEventSplit = null;
                                // A sleeper period of 7 h or more records the long-sleeper split.
                                // Its length later lengthens the on-duty shift window. Example:
                                // 7.5 h adds 27000 s.
                                if (hours >= 7) {
                                    vioBreakEventSplit = SplitManagerBL.checkOffTimeEventForSplitDynamic(driverAcum.getShiftStartTimestamp(), prevEvent.getTimestamp(), hours, events);
                                    // A qualifying off-time split at a new timestamp re-bases the
                                    // shift start there and removes the totals that split event
                                    // already held.
                                    if (vioBreakEventSplit != null && vioBreakEventSplit.getTimestamp() != driverAcum.getShiftStartTimestamp()) {
                                        driverAcum.setShiftStartTimestamp(vioBreakEventSplit.getTimestamp());
                                        driverAcum.setOnShiftAcum(current_sbonshiftacum - vioBreakEventSplit.getOnAcum());
                                        driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - vioBreakEventSplit.getdAcum());

                                        current_onacum = current_onacum - vioBreakEventSplit.getOnAcum();
                                        current_dacum = current_dacum - vioBreakEventSplit.getdAcum();

                                        resetViolations(newEvent, driverAcum, violationList, driver, prevEvent.getTimestamp());
                                    }
                                    driverAcum.setSb8H(1);
                                    driverAcum.setSbSplitDuration(hours);
                                    driverAcum.setSbSplitTimestamp(newEvent.getTimestamp());
                                }
                                // check for split off-time event
                                else {
                                    // Shorter sleeper periods use the same 2-hour off-split
                                    // pairing as the OFF branch.
                                    if (newEvent.getOffAcumUSA() >= 2) {
                                        driverAcum.setOffSplit(1);
                                        driverAcum.setOffSplitTimestamp(newEvent.getTimestamp());

                                        Event shiftResetEvent = EventBL.findEventOfShitReset(driverAcum, events);
                                        long shiftStartTimestamp = shiftResetEvent != null ? driverAcum.getShiftStartTimestamp() - (long) (shiftResetEvent.getOffAcumUSA() * 3600) : driverAcum.getShiftStartTimestamp();
                                        long timestamp = newEvent.getTimestamp() - (long) (newEvent.getOffAcumUSA() * 3600);

                                        vioBreakEventSplit = SplitManagerBL.checkSBEventForSplitDynamic(shiftStartTimestamp, timestamp, newEvent.getOffAcumUSA(), events);
                                        // Runs only at the event where the off stretch first
                                        // reaches 2 hours, so the shift is re-based once per
                                        // stretch.
                                        if (vioBreakEventSplit != null && prevEvent.getOffAcumUSA() < 2) {
                                            if (vioBreakEventSplit.getTimestamp() > driverAcum.getShiftStartTimestamp()) {
                                                current_onacum = current_onacum - (vioBreakEventSplit.getOnAcum() + prevEvent.getOffAcumUSA());
                                                current_dacum = current_dacum - vioBreakEventSplit.getdAcum();
                                                driverAcum.setOnShiftAcum(current_sbonshiftacum - (vioBreakEventSplit.getOnAcum() + prevEvent.getOffAcumUSA()));
                                                driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - vioBreakEventSplit.getdAcum());
                                            } else {
                                                current_onacum = current_onacum - prevEvent.getOffAcumUSA();
                                                driverAcum.setOnShiftAcum(current_sbonshiftacum - prevEvent.getOffAcumUSA());
                                            }
                                            // new shiftstart timestamp
                                            driverAcum.setShiftStartTimestamp(vioBreakEventSplit.getTimestamp());
                                            // reset variables for the split event timestamp
                                            driverAcum.setSb8H(0);
                                            driverAcum.setSbSplitTimestamp(0);
                                            driverAcum.setSbSplitDuration(0);
                                            resetViolations(newEvent, driverAcum, violationList, driver, timestamp);
                                        }
                                    }
                                }
                                if (vioBreakEventSplit == null) {
                                    // A short sleeper span with no split counts as on duty minus
                                    // the exemption. Example: 3 h with a 2 h exemption adds 1 h;
                                    // spans of 7 h or more add nothing.
                                    if (hours < 7) {
                                        exemption = EventBL.GetAmountExemption(prevEvent, newEvent, driver);
                                        double onDutyHours = Math.max(0, hours - exemption);

                                        current_onacum = current_onacum + onDutyHours;
                                        driverAcum.setOnShiftAcum(current_sbonshiftacum + onDutyHours);
                                    }
                                }
                                UpdateEventAcum(newEvent, current_onacum,
                                        current_dacum, 0, hours, 0, 0);
                            }
                        }
                        break;
                    // Any other status keeps every total at zero. This includes offAcumUSA, so an
                    // unlisted status ends the off stretch.
                    default:
                        break;
                }

                // Runs after the totals are set, because the break test reads durationTime and
                // offAcumUSA.
                setLast30BreakTimestamp(newEvent, prevEvent, driverAcum, events);
                // A new driving span is checked for limits that are already reached before any of
                // its hours are added.
                if (EventBL.GetNewDutyStatus(newEvent).equals("D")) {
                    CheckViolationsForNewStatusDriving(newEvent, prevEvent, driverAcum, driver, violationList);
                }
            }
            // Applied to every event, so the extension flag follows events in replay order.
            updateAdverseConditions(newEvent, driver);
        } catch (Exception ex) {
            // An exception abandons the remaining steps for this event only; the caller's loop
            // continues.
            Utils.SendErrorToFirebaseCrashlytics("Utils.UpdateValuesForNewDutyStatusChange: ", ex.getMessage());
        }
    }
}
