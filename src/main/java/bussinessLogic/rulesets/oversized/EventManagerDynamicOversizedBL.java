/*
 * Rebuilds a driver's hours-of-service totals and violations under this ruleset by replaying
 * duty-status events in time order. The no-argument-accumulator entry point picks a cycle start
 * and finds the first shift after a reset in a throwaway pre-pass. It then replays every event
 * from there through updateValuesForNewDutyStatusChange and persists changed events, accumulators,
 * the dashboard and violations, queuing a transfer for each. Each replay step reads the status in
 * force during the segment that ends at the current event and adds its hours to the shift, driving
 * and cycle totals. It also detects shift and cycle resets, split rests and breaks, and raises
 * violations. All steps share one DriverAcum mutated in place, the list of events already
 * processed, a violation list and the static shiftBeforeActual, so events must be fed oldest
 * first.
 */
package bussinessLogic.rulesets.oversized;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.TransferBL;
import bussinessLogic.ViolationBL;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.rulesets.asphalt.EventManagerDynamicAsphaltBL;
import bussinessLogic.split.SplitManagerBL;

import com.google.gson.Gson;

import java.util.ArrayList;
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

/**
 * Only static methods. Every method that touches shiftBeforeActual reads or writes the one shared
 * copy, so two replays running at once would interfere.
 */
public class EventManagerDynamicOversizedBL {

    private static final boolean underShortHaul = true;
    private static final String TAG = EventManagerDynamicAsphaltBL.class.getSimpleName();
    /**
     * Holds the shift start that the latest ShiftReset replaced. ShiftReset writes it, a full
     * replay starts it at its first shift, and checkInHomeBaseViolation reads it. Being static, it
     * keeps its value across events, replays
     * and calls.
     */
    private static long shiftBeforeActual = 0;

    /**
     * Full replay for one driver. Loads the stored accumulators, but only to find the cycle start,
     * then rebuilds them from zero. It ends by writing events, accumulators, dashboard and
     * violations locally and queuing transfers. Exceptions are reported to Crashlytics and end the
     * run, so a failure partway can leave some events updated and the accumulators unsaved.
     */
    public static void UpdateValuesForDutyStatusChange(Driver driver){

        try{
            // With no stored accumulators there is nothing to anchor the cycle on, so the method
            // returns without replaying.
            DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());

            if(driverAcum == null)
                return;

            // The cycle start is first derived from the stored accumulators and the ruleset, then
            // adjusted by the driver's cycle rules.
            long timestamp = EventManagerUtil.GetDaysCycleTimestamp(driverAcum, driver.getRuleSet());
            timestamp = EventManagerUtil.GetStartingCycleTimestamp(driver, timestamp);
            // A cycle start older than the ruleset assignment is replaced by the earlier of one
            // day ago and the ruleset timestamp. Example: ruleset set 3 days ago gives the ruleset
            // timestamp; set 1 hour ago gives now minus 86400.
            if(timestamp < driver.getRuleSetTimestamp()) {
                timestamp = System.currentTimeMillis() / 1000 - 86400;
                if (timestamp >= driver.getRuleSetTimestamp())
                    timestamp = driver.getRuleSetTimestamp();
            }

            // A pre-pass over the events from the cycle start finds where the first completed
            // shift begins; the real replay starts there instead of at the cycle start.
            long initialCycleTimestamp = findFirstShiftLaterThanCycleReset(driver, EventBL.GetEventsByTimestamps(driver.getHosDriverId(), timestamp, 0), timestamp);
            // Seeds the shared previous-shift marker so checkInHomeBaseViolation has a window
            // start even before any ShiftReset runs in this replay.
            shiftBeforeActual = initialCycleTimestamp;
            // On-duty hours between the cycle start and the first shift are summed separately,
            // because the replay below only covers events from the first shift on.
            double VioOnCycle = getOnDutyCycle(driver.getHosDriverId(), timestamp, initialCycleTimestamp);

            // Events are fetched again from the first shift on; the pre-pass mutated its own
            // fetched objects, and these fresh copies are compared against their clones later.
            List<Event> eventsList = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), initialCycleTimestamp, 0);
            EventBL.RemoveDrivingAutomaticsDisableEvents(eventsList);
            if(eventsList == null || eventsList.size() <= 0)
                return;

            // Fresh accumulators: driving and shift totals start at zero, the pre-shift on-duty
            // hours go in the slot the shift-level overload fills from getOnCycleAcum, and the
            // shift, split and break timestamps all start at initialCycleTimestamp.
            DriverAcum newAccumulators = new DriverAcum(driver.getHosDriverId(), 0, 0, VioOnCycle, initialCycleTimestamp, timestamp, 0, 0, 0, 0, 0, initialCycleTimestamp, 0, initialCycleTimestamp, 0, initialCycleTimestamp, 0, initialCycleTimestamp, 0, 0, 0, 0, 0, 0, 0, initialCycleTimestamp, initialCycleTimestamp, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
            List<Violation> violations = new ArrayList<Violation>();

            List<Event> newEvents = new ArrayList<Event>();
            Event currentEvent, nextEvent=null, previousEvent = null;
            Dashboard driverAcumDashboard = null;

            // Each event is replayed once in order; newEvents grows by one per iteration, so after
            // the loop it lines up index for index with eventsList.
            for(int i=0; i<eventsList.size(); i++) {
                // The replay works on a clone so the untouched original can be compared afterwards
                // to decide what to save.
                currentEvent = (Event)eventsList.get(i).clone();

                nextEvent = null;
                // nextEvent is the event just before the current one (the start of the segment
                // that ends here) and previousEvent the one before that; both come from
                // already-replayed clones so their recomputed totals feed forward.
                if(i != 0 && newEvents.size() > 0)
                    nextEvent = newEvents.get(newEvents.size() - 1);
                previousEvent = null;
                if(i > 1 && newEvents.size() > 1)
                    previousEvent = newEvents.get(newEvents.size() - 2);

                // For the first event, the preceding event is looked up in storage. If none
                // exists, an OFF placeholder at timestamp 0 is used, so the first segment counts
                // as off duty.
                if (nextEvent == null) {
                    nextEvent = EventBL.GetBefore(driver.getHosDriverId(), currentEvent.getTimestamp());

                    if (nextEvent == null) {
                        nextEvent = new Event();
                        nextEvent.setNewDriverStatus("OFF");
                        nextEvent.setHosHeaderId(0);
                        nextEvent.setTimestamp(0);
                    }
                }

                // Without a second-preceding event, an OFF placeholder keeps the PS and SB checks
                // on prevNextEvent from seeing a null status.
                if (previousEvent == null) {
                    previousEvent = new Event();
                    previousEvent.setNewDriverStatus("OFF");
                }

                // Mutates currentEvent, accumulators and violations, and in the SB branch also the
                // preceding event's totals.
                updateValuesForNewDutyStatusChange(currentEvent, nextEvent, previousEvent, driver, newAccumulators, newEvents, violations);
                // Keeps the last slot pointing at nextEvent, which the SB branch may have edited
                // in place, before the current event is appended.
                if (newEvents.size() > 0)
                    newEvents.set(newEvents.size() - 1, nextEvent);
                newEvents.add(currentEvent);
            }

            // Only events whose recomputed values differ from the stored originals are written
            // back and sent as ADD_EVENT transfers.
            int index = 0;
            for (Event event : newEvents) {
                Event originalEvent = eventsList.get(index);
                // index follows the loop position, which stays aligned with eventsList because
                // both lists have one entry per replayed event.
                if (!event.isEqual(originalEvent)) {
                    EventBL.UpdateEvent(event);
                    EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                }

                index++;
            }

            // Accumulators are saved before the dashboard is built, so the dashboard is built from
            // the same totals that were just stored.
            DriverAcumBL.UpdateDriverAcum(newAccumulators);
            int eventCount = newEvents.size();
            // The last replayed event gives the current status, schedule and dashboard location;
            // the list is non-empty here because of the earlier empty check.
            currentEvent = newEvents.get(eventCount - 1);
            if (currentEvent != null){
                ScheduleBL.UpdateChangeStatusSchedule(currentEvent, driver, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(currentEvent.getHosRuleSetId(), currentEvent.getAdverseConditions()));
                String status= EventBL.GetNewDutyStatus(currentEvent);
                driverAcumDashboard = new Dashboard(newAccumulators.getHosDriverId(), newAccumulators.getOnShiftAcum(), newAccumulators.getDrvShiftAcum(), newAccumulators.getOnCycleAcum(), newAccumulators.getLastBreakTimestamp(), status, currentEvent.getTimestamp(), currentEvent.getLocation(), driver);
                // While driving, the next break is due amountHours after the last break. Example:
                // last break at 1000 with 8 hours gives 1000 + 28800 = 29800.
                if(status.equals("D")) {
                    int amountHours= EventManagerUtil.GetShiftBreakHoursAmount(driver.getRuleSet());
                    driverAcumDashboard.setNext30Break(newAccumulators.getLastBreakTimestamp() + amountHours * 3600);
                }
            }

            // Without a dashboard only the accumulators are queued; with one, both go in a single
            // transfer.
            if(driverAcumDashboard != null)
                DriverAcumBL.AddDriverAcumDashboardToTransfer(newAccumulators, driverAcumDashboard);
            else
                DriverAcumBL.AddDriverAcumToTransfer(newAccumulators);


            // Stored violations from initialCycleTimestamp on are deleted before the recomputed
            // ones are added. One DELETE_VIOLATIONS transfer carrying that timestamp is queued, and
            // only when something was deleted.
            if (ViolationBL.DeleteViolationsAfterEventTimestamp(driver.getHosDriverId(), initialCycleTimestamp) > 0)
            {
                JSONObject data = new JSONObject();
                data.put("timestamp", initialCycleTimestamp);

                Transfer t = new Transfer();
                t.setData(data.toString());
                t.setHosDriverId(driver.getHosDriverId());
                t.setMotive(Core.TransferMotive.DELETE_VIOLATIONS.ordinal());
                TransferBL.AddTransferToTransfer(t);
            }

            // Duplicates from the replay are dropped first. Each remaining violation is stored,
            // given its local id and queued only if EventBL accepts it against the replayed
            // events.
            violations = ViolationBL.RemoveRepeatedViolations(violations);

            for(Violation violation : violations) {
                if (EventBL.ValidateViolation(violation, eventsList)) {
                    int violationId = ViolationBL.AddViolation(violation);
                    violation.setLocalViolationId(violationId);
                    ViolationBL.AddViolationToTransferByDynamicAlgorithm(violation);
                }
            }
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateValuesForDutyStatusChange: ", e.getMessage());
        }
    }

    /**
     * Partial replay limited to the current shift, from the shift start in currentAccumulators up
     * to startTimestamp. Nothing is saved here. Only the break and shift violation flags and the
     * last break timestamp are copied back into currentAccumulators, and new violations are
     * appended to the caller's list.
     */
    public static void UpdateValuesForDutyStatusChange(Driver driver, DriverAcum currentAccumulators, List<Violation> violations, long startTimestamp){

        try{
            long initialShiftTimestamp = currentAccumulators.getShiftStartTimestamp();
            shiftBeforeActual = initialShiftTimestamp;
            // Events after startTimestamp are also cut in the loop below, so the bound holds even
            // if the query returns later events.
            List<Event> eventsList = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), currentAccumulators.getShiftStartTimestamp(), startTimestamp);
            EventBL.RemoveDrivingAutomaticsDisableEvents(eventsList);
            // Cycle totals, cycle start, on-cycle violation flag and last break timestamp are
            // carried over from the current accumulators; the shift, driving and split values
            // restart at the shift start.
            DriverAcum newAccumulators = new DriverAcum(driver.getHosDriverId(), 0, 0, currentAccumulators.getOnCycleAcum(), initialShiftTimestamp, currentAccumulators.getCycleStartTimestamp(), 0, 0, currentAccumulators.getVioOnCycle(), 0, 0, initialShiftTimestamp, 0, initialShiftTimestamp, 0, currentAccumulators.getLastBreakTimestamp(), 0, initialShiftTimestamp, 0, 0, 0, 0, 0, 0, 0, initialShiftTimestamp, initialShiftTimestamp, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);

            List<Event> newEvents = new ArrayList<Event>();
            Event currentEvent, nextEvent, previousEvent;

            for(int i=0; i<eventsList.size(); i++) {
                currentEvent = (Event)eventsList.get(i).clone();
                // Replay stops at the first event later than startTimestamp; events are assumed to
                // be in time order.
                if (currentEvent.getTimestamp() > startTimestamp)
                    break;
                nextEvent = null;
                if(i != 0 && newEvents.size() > 0)
                    nextEvent = newEvents.get(newEvents.size() - 1);
                previousEvent = null;
                if(i > 1 && newEvents.size() > 1)
                    previousEvent = newEvents.get(newEvents.size() - 2);

                // Unlike the full replay, no stored event is looked up here: the first event's
                // segment is always treated as off duty from timestamp 0.
                if (nextEvent == null) {
                    nextEvent = new Event();
                    nextEvent.setNewDriverStatus("OFF");
                    nextEvent.setHosHeaderId(0);
                    nextEvent.setTimestamp(0);
                }

                if (previousEvent == null) {
                    previousEvent = new Event();
                    previousEvent.setNewDriverStatus("OFF");
                }

                updateValuesForNewDutyStatusChange(currentEvent, nextEvent, previousEvent, driver, newAccumulators, newEvents, violations);
                if (newEvents.size() > 0)
                    newEvents.set(newEvents.size() - 1, nextEvent);
                newEvents.add(currentEvent);
            }
            // Only these four values are copied back; the shift and cycle totals computed here are
            // left in newAccumulators and discarded.
            currentAccumulators.setVioBreak(newAccumulators.getVioBreak());
            currentAccumulators.setLastBreakTimestamp(newAccumulators.getLastBreakTimestamp());
            currentAccumulators.setVioOnShift(newAccumulators.getVioOnShift());
            currentAccumulators.setVioDrvShift(newAccumulators.getVioDrvShift());

        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateValuesForDutyStatusChange: ", e.getMessage());

        }
    }
    /**
     * Checks three limits in order: shift driving, shift on-duty and cycle on-duty. A check runs
     * only when the ruleset gives a code above 0, its violation flag is still 0 and the total has
     * reached the limit. Raising a violation sets the flag, so each limit fires at most once until
     * UpdateDriverAcum clears the flags on a reset.
     */
    private static void CheckViolations(Event currentEvent, Event nextEvent, DriverAcum accums, Driver driver, List<Event> everyEventChecked, List<Violation> todayViolations){
        try {

            String vdstatus = EventBL.GetNewDutyStatus(nextEvent);
            String vcstatus = EventBL.GetNewDutyStatus(currentEvent);
            long vtimestamp = currentEvent.getTimestamp();
            long vtimestampPrevStatus = accums.getLastBreakTimestamp();
            int shiftAmount = EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(), 0, false);

            int vioNumber = EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet());
            // The driving-limit violation is raised only when the segment just closed was driving
            // (the status of nextEvent); a violation is never raised while the current event
            // starts driving.
            if (vioNumber > 0 && shiftAmount > 0 && accums.getVioDrvShift() == 0 && accums.getDrvShiftAcum() >= shiftAmount) {
                Violation vio = null;
                if (vdstatus.equals("D")) {
                    // The crossing point is found by backing off the overshoot. Example: limit 11,
                    // driving total 11.5, current event at 50000 gives 50000 - 0.5 × 3600 = 48200.
                    vtimestamp = (long) (currentEvent.getTimestamp() - (accums.getDrvShiftAcum() - shiftAmount) * 3600);
                    vio = new Violation(currentEvent.getHosDriverId(), nextEvent.getTimestamp(), vtimestamp, vioNumber, shiftAmount + "-Hours Shift Driving Limit");
                }
                if (vio != null) {
                    accums.setVioDrvShift(1);
                    todayViolations.add(vio);
                }
            }

            Violation vio = null;
            vioNumber = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());
            shiftAmount = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, false, currentEvent.getIsShortHaulEnabled());
            // This check does not require shiftAmount to be above 0, unlike the driving and cycle
            // checks.
            if (vioNumber > 0 && accums.getVioOnShift() == 0 && accums.getOnShiftAcum() >= shiftAmount) {
                vio = null;
                // When the segment just closed was driving, the violation is kept only if the
                // computed crossing falls inside that segment, (nextEvent, currentEvent].
                if (vdstatus.equals("D")) {
                    vtimestamp = (long) (currentEvent.getTimestamp() - (accums.getOnShiftAcum() - shiftAmount) * 3600);
                    if (((vtimestamp > nextEvent.getTimestamp()) && (vtimestamp <= currentEvent.getTimestamp())))
                        vio = new Violation(currentEvent.getHosDriverId(), nextEvent.getTimestamp(), vtimestamp, vioNumber, shiftAmount + "-Hours Shift OnDuty Limit");
                } else {
                    // When the limit was already reached before this event and the driver starts
                    // driving now, the violation is placed at the current event's timestamp.
                    if (vcstatus.equals("D")) {
                        vtimestamp = currentEvent.getTimestamp();
                        vio = new Violation(currentEvent.getHosDriverId(), currentEvent.getTimestamp(), vtimestamp, vioNumber, shiftAmount + "-Hours Shift OnDuty Limit");
                    }
                }

                if (vio != null) {
                    accums.setVioOnShift(1);
                    todayViolations.add(vio);
                }
            }

            vioNumber = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());
            shiftAmount = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), 0);
            // Same pattern against the cycle limit; the cycle total spans every shift since the
            // last cycle reset.
            if (vioNumber > 0 && shiftAmount > 0 && accums.getVioOnCycle() == 0 && accums.getOnCycleAcum() >= shiftAmount) {
                vio = null;
                if (vdstatus.equals("D")) {
                    // Example: limit 70, cycle total 70.25, current at 90000 gives 90000 - 900 =
                    // 89100, kept only if later than the segment start.
                    vtimestamp = (long) (currentEvent.getTimestamp() - (accums.getOnCycleAcum() - shiftAmount) * 3600);
                    if (vtimestamp > nextEvent.getTimestamp() && vtimestamp <= currentEvent.getTimestamp())
                        vio = new Violation(currentEvent.getHosDriverId(), nextEvent.getTimestamp(), vtimestamp, vioNumber, shiftAmount + " Hours On-Duty Limit");
                } else if (vcstatus.equals("D"))
                    vio = new Violation(currentEvent.getHosDriverId(), currentEvent.getTimestamp(), currentEvent.getTimestamp(), vioNumber, shiftAmount + " Hours On-Duty Limit");

                if (vio != null) {
                    accums.setVioOnCycle(1);
                    todayViolations.add(vio);
                }
            }
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CheckViolationsForOldStatusDriving: ", e.getMessage());
        }
    }

    /**
     * Starts a new cycle at currentEvent: shift and cycle totals go to zero, the violation flags
     * clear, and shift, split and break timestamps all move to the reset time. The long-haul
     * timestamp is set to 0.
     */
    private static void CycleReset(Driver driver, DriverAcum accums, Event currentEvent, Event pastEvent)
    {
        try {
            long timestamp = currentEvent.getTimestamp();

            // Only the cycle start passes through GetStartingCycleTimestamp; the other timestamps
            // are the raw reset time.
            UpdateDriverAcum(accums,
                    0,
                    0,
                    timestamp,
                    EventManagerUtil.GetStartingCycleTimestamp(driver, timestamp),
                    timestamp,
                    timestamp,
                    timestamp,
                    0);

            // A reset mark on the preceding event is cleared, so only the latest event of a run of
            // off time carries a reset. Its running totals are kept, and its off values are
            // rewritten from its off-duty and on-duty hours.
            if (pastEvent.getResetType() != 0)
                UpdateEventAcum(pastEvent, pastEvent.getOnAcum(), pastEvent.getdAcum(), 0, pastEvent.getOffDuty(), pastEvent.getOnDuty());

            // Short haul turned on by the reset's time is cleared, then saved and set on the active
            // driver.
            if (driver != null && driver.getShortHaulEnabled() == 1 && driver.getShortHaulTimestamp() <= timestamp) {
                driver.setShortHaulEnabled(0);
                driver.setShortHaulTimestamp(0);
                DriverBL.UpdateDriver(driver);
                MySingleton.getInstance().setActiveDriver(driver);
            }
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CycleReset: ", e.getMessage());
        }
    }
    /**
     * Scans from the end, so among events sharing the timestamp the latest one in the list is
     * returned. Returns null when nothing matches or the scan fails.
     */
    private static Event GetEvent(long timestamp, List<Event> eventList)
    {
        Event evt = null;
        try{
            for (int i=eventList.size()-1; i>=0; i--)
            {
                evt = eventList.get(i);
                if (evt.getTimestamp() == timestamp)
                    return evt;
            }
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".GetEvent: ", e.getMessage());
        }
        return null;
    }
    /**
     * Starts a new shift when the consecutive off time ending at currentEvent reaches 10 hours;
     * below that it does nothing. Cycle totals, cycle start and long-haul timestamp are kept,
     * while shift, driving, split and break values restart.
     */
    private static void ShiftReset(DriverAcum accums, Event currentEvent, Event pastEvent, Driver driver)
    {
        try{
            // The 10-hour threshold is fixed here, not taken from the ruleset.
            if(currentEvent.getOffAcumUSA() >= 10) {
                // A reset mark on the preceding event is moved to this one, so during a long off
                // stretch only the newest event stays marked.
                if (pastEvent.getResetType() == 1) {
                    pastEvent.setResetType(0);
                }

                long timestamp = currentEvent.getTimestamp();
                double onDuty = 0;

                // Both values are above zero only after the PS branch split a segment into off and
                // on parts. The new shift then starts onDuty hours before this event and already
                // holds those hours. Example: event at 40000 with 0.5 h on gives start 38200 and
                // on-shift 0.5.
                if (currentEvent.getOffDuty() > 0 && currentEvent.getOnDuty() > 0) {
                    timestamp = (long)(timestamp - currentEvent.getOnDuty() * 3600);
                    onDuty = currentEvent.getOnDuty();
                }

                // The ending shift's start is saved before it is overwritten; the home-base check
                // and the short-haul check below both measure from it.
                shiftBeforeActual = accums.getShiftStartTimestamp();
                UpdateDriverAcum(accums,
                        onDuty,
                        accums.getOnCycleAcum(),
                        timestamp,
                        accums.getCycleStartTimestamp(),
                        timestamp,
                        timestamp,
                        timestamp,
                        accums.getLongHaulTimestamp());
                // Type 1 marks a shift reset; the callers return early when they see it, and
                // findFirstShiftLaterThanCycleReset treats any non-zero type as a reset.
                currentEvent.setResetType(1);
                // Short haul is switched off and saved only if the driver actually used it during
                // the shift that just ended.
                if (driver != null && driver.getShortHaulEnabled() == 1 && EventBL.DriverUsedShortHaul(driver, shiftBeforeActual)) {
                    driver.setShortHaulEnabled(0);
                    driver.setShortHaulTimestamp(0);
                    DriverBL.UpdateDriver(driver);
                    MySingleton.getInstance().setActiveDriver(driver);
                }
            }
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".DailyClean: ", e.getMessage());
        }

    }

    /**
     * Resets the per-shift state of the accumulators in one place. Driving total, violation flags,
     * SB and split values and the break flag go to zero, and the remaining totals and timestamps
     * come from the arguments.
     */
    private static void UpdateDriverAcum(DriverAcum accums, double onDuty, double onCycle, long onShiftTimestamp, long onCycleTimestamp, long sb8hTimestamp, long splitTimestamp, long breakTimestamp, long longHaulTime)
    {
        try{
            accums.setDrvShiftAcum(0);
            accums.setOnShiftAcum(onDuty);
            accums.setOnCycleAcum(onCycle);
            accums.setShiftStartTimestamp(onShiftTimestamp);
            accums.setCycleStartTimestamp(onCycleTimestamp);
            accums.setVioDrvShift(0);
            accums.setVioOnShift(0);
            accums.setVioOnCycle(0);
            accums.setSb8H(0);
            accums.setSbSplitDuration(0);
            accums.setSbSplitTimestamp(sb8hTimestamp);
            accums.setOffSplit(0);
            accums.setOffSplitTimestamp(splitTimestamp);
            accums.setVioBreak(0);
            accums.setLastBreakTimestamp(breakTimestamp);
            accums.setLongHaulTimestamp(longHaulTime);
            accums.setVioHomeBase(0);
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateDriverAcum: ", e.getMessage());
        }
    }
    /**
     * Writes an event's running totals; timeOff goes into both the off-accumulator and off-duty
     * fields.
     */
    private static void UpdateEventAcum(Event currentEvent, double onShift, double cycleDuration, int resetType, double timeOff, double timeOn)
    {
        try{
            currentEvent.setOnAcum(onShift);
            currentEvent.setdAcum(cycleDuration);
            currentEvent.setResetType(resetType);
            currentEvent.setOffAcum(timeOff);
            currentEvent.setOffDuty(timeOff);
            currentEvent.setOnDuty(timeOn);
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateEventAcum: ", e.getMessage());
        }
    }

    /**
     * Adds up on-duty hours from shiftBeforeActual across the events already processed plus the
     * current one. Once the sum passes the on-duty shift limit and the driver is not at the home
     * base at the current event, one violation is raised and vioHomeBase blocks more until a
     * reset.
     */
    private static void checkInHomeBaseViolation(Driver driver, DriverAcum accums, Event event, List<Event> cycleEvents, List<Violation> todayViolations){
        Event lastStatus = new Event();
        lastStatus.setNewDriverStatus("OFF");
        long lastOnTimestamp = 0;
        double onDutyAccum=0;
        boolean isAdverse = EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(event.getHosRuleSetId(), event.getAdverseConditions());
        int shiftAmount = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, isAdverse, event.getIsShortHaulEnabled());

        // The caller's list is copied so that appending the current event does not change it.
        List<Event> fullShiftEvents = new ArrayList<Event>(cycleEvents);
        fullShiftEvents.add(event);

        for (Event ev : fullShiftEvents) {
            // Events before the previous shift start are ignored. lastOnTimestamp is set for every
            // event in the window, so only the first one in it can use the elapsed-time rule
            // below.
            if(ev.getTimestamp() >= shiftBeforeActual) {
                if (ev.getOnDuty() > 0) {
                    // The first in-window event with on-duty time counts the full hours since
                    // shiftBeforeActual, and later events add their own on-duty hours. Example:
                    // window start 10000 and first event at 17200 give 2.0 h.
                    onDutyAccum += lastOnTimestamp == 0 ? (ev.getTimestamp() - shiftBeforeActual) / 3600.0 : ev.getOnDuty();
                    // The limit test is strictly greater than; reaching exactly shiftAmount raises
                    // nothing.
                    if (onDutyAccum > shiftAmount && accums.getVioHomeBase() == 0) {
                        if (!EventBL.isDriverInHomeBase(driver, event)) {
                            int vioNumber = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());
                            if (vioNumber > 0) {
                                Violation vio = new Violation(event.getHosDriverId(), event.getTimestamp(), event.getTimestamp(), vioNumber, shiftAmount + "-Hours ON without return to home base");
                                accums.setVioHomeBase(1);
                                todayViolations.add(vio);
                            }
                        }
                    }
                }
                lastOnTimestamp = ev.getTimestamp();
            }
        }
    }

    /**
     * A pre-pass that replays the raw events with scratch accumulators only to see where resets
     * land. It returns the timestamp of the last event in the first run of reset-marked events at
     * or after timestamp. Example: t1 none, t2 reset, t3 reset, t4 none gives t3. If there is no
     * reset, or the list ends inside the run, timestamp itself is returned.
     */
    private static long findFirstShiftLaterThanCycleReset(Driver driver, List<Event> cycleEvents, long timestamp){

        if(cycleEvents == null)
            return timestamp;

        List<Violation> todayViolations = new ArrayList<Violation>();
        long reset = 0;
        List<Event> newEvents = new ArrayList<Event>();
        // Scratch accumulators and violations are thrown away; newEvents is never filled, so the
        // split and home-base lookups see an empty history. The events in cycleEvents are mutated
        // in place.
        DriverAcum accums = new DriverAcum();

        for (int i=0; i<cycleEvents.size(); i++){

            Event nextEvent = null;
            Event prevNextEvent = null;
            // Neighbours are taken from the same list; they were already replayed in earlier
            // iterations, so their totals are current.
            if(i > 0)
                nextEvent = cycleEvents.get(i - 1);
            if(i > 1)
                prevNextEvent = cycleEvents.get(i - 2);

            // Only the first event falls back to the stored event before it, then to an OFF
            // placeholder at timestamp 0.
            if(nextEvent == null)
                nextEvent = EventBL.GetBefore(driver.getHosDriverId(), cycleEvents.get(i).getTimestamp());

            if(nextEvent == null) {
                nextEvent = new Event();
                nextEvent.setNewDriverStatus("OFF");
                nextEvent.setHosHeaderId(0);
                nextEvent.setTimestamp(0);
            }

            if(prevNextEvent == null) {
                prevNextEvent = new Event();
                prevNextEvent.setNewDriverStatus("OFF");
            }

            updateValuesForNewDutyStatusChange(cycleEvents.get(i), nextEvent, prevNextEvent, driver, accums, newEvents, todayViolations);
            // A reset before timestamp is ignored; an unmarked event resets nothing while no reset
            // has been seen, and ends the search once one has.
            if(cycleEvents.get(i).getResetType() > 0 && cycleEvents.get(i).getTimestamp() >= timestamp){
                reset = cycleEvents.get(i).getTimestamp();
            }
            else if (reset != 0){
                return reset;
            }
        }

        return timestamp;
    }

    /**
     * Hours spent in D, ON or YM, and the on-duty part of PS, from timestamp up to newTimestamp.
     * The result is 0 unless timestamp is positive and either before newTimestamp or newTimestamp
     * is 0. A segment that began earlier counts only from timestamp. Example: ON at 09:00, next event at 11:00,
     * timestamp 10:00 gives 1.0 h. Automatic driving marked as error adds nothing, and an
     * exception returns whatever was summed so far.
     */
    private static double getOnDutyCycle(int hosDriverId, long timestamp, long newTimestamp){

        double cycleOnDuty = 0;

        if(timestamp > 0 && (newTimestamp == 0 || timestamp < newTimestamp)){

            try {
                long startTimestamp = timestamp;
                List<Event> events = EventBL.GetEventsByTimestamps(hosDriverId, startTimestamp, newTimestamp);
                Event prevEvent= null;
                boolean increaseOnCycle = false;
                for(Event ev:events) {
                    // Events at or before timestamp are not counted but still become prevEvent, so
                    // the first counted segment is clipped to start at timestamp.
                    if(ev.getTimestamp() > timestamp) {
                        if (prevEvent == null) {
                            prevEvent = EventBL.GetBefore(hosDriverId, ev.getTimestamp());
                        }
                        if (prevEvent == null) {
                            prevEvent = new Event();
                            prevEvent.setNewDriverStatus("OFF");
                        }
                        // The status of the segment's opening event decides whether the segment
                        // counts.
                        String status = EventBL.GetNewDutyStatus(prevEvent);
                        increaseOnCycle = ("D".equals(status) || "ON".equals(status) || "YM".equals(status));
                        // A segment that opened before startTimestamp is clipped, as in the class
                        // comment's example.
                        if(increaseOnCycle == true && !EventBL.isAutomaticDrivingEventMarkedAsError(prevEvent))
                            if (prevEvent != null && prevEvent.getTimestamp() >= startTimestamp) {
                                cycleOnDuty += (ev.getTimestamp() - prevEvent.getTimestamp()) / 3600.0;
                            } else if (prevEvent != null && prevEvent.getTimestamp() < startTimestamp) {
                                cycleOnDuty += (ev.getTimestamp() - startTimestamp) / 3600.0;
                            }
                        if ("PS".equals(status)) {
                            // PS counts only its on-duty part, kept on the event that closes it.
                            cycleOnDuty += Math.min(ev.getOnDuty(),
                                    (ev.getTimestamp() - Math.max(prevEvent.getTimestamp(), startTimestamp)) / 3600.0);
                        }

                    }
                    // Every event becomes the opener of the next segment, including ones skipped
                    // above.
                    prevEvent = ev;
                }
            }
            catch (Exception e){
            }
        }
        return cycleOnDuty;
    }
    /**
     * Clears every computed field on an event so each replay recomputes it from its neighbours;
     * durationTime is not cleared here because the caller sets it right after.
     */
    private static void resetAccums(Event ev){
        ev.setResetType(0);

        ev.setOnAcum(0);
        ev.setdAcum(0);

        ev.setOnDuty(0);
        ev.setOffAcum(0);
        ev.setOnDuty24H(0);

        ev.setOffDuty(0);
        ev.setOffDuty24H(0);

        ev.setDriving(0);
        ev.setDriving24H(0);

        ev.setOffAcumUSA(0);
        ev.setRightOffDuty(0);
    }

    /**
     * Undoes shift-level violations after the shift start has been moved back for a split. Break,
     * driving-shift and on-duty-shift violations are dropped from the in-memory list and from
     * storage. When some were dropped and the shift still looks over a limit, EventManagerUtil
     * recomputes the shift. Exceptions are swallowed.
     */
    private static void resetViolations(Event event, DriverAcum accums, List<Violation> todayViolations, Driver driver, long shiftStartTimestamp){
        try {

            // Only these three ruleset codes are affected; cycle and home-base violations are
            // kept.
            List<Integer> violationListCodes = new ArrayList<>();
            violationListCodes.add(EventManagerUtil.getShiftBreakViolationCode(driver.getRuleSet()));
            violationListCodes.add(EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet()));
            violationListCodes.add(EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet()));

            List<Violation> toDelete = new ArrayList<Violation>();
            // In-memory violations are removed only from the current shift start on; earlier ones
            // stay.
            if (todayViolations != null && todayViolations.size() != 0) {
                for (int i = 0; i < todayViolations.size(); i++) {
                    Violation vio = todayViolations.get(i);
                    if (violationListCodes.contains(vio.getViolationCode())){
                        if (vio.getViolationTimestamp() >= accums.getShiftStartTimestamp())
                            toDelete.add(todayViolations.get(i));
                    }
                }
                todayViolations.removeAll(toDelete);
            }

            // Stored violations from the shift start with one of the codes are deleted locally,
            // and each is sent as a DELETE_VIOLATIONS_BY_CODE transfer.
            List<Violation> violations = ViolationBL.GetViolationsByTimestamp(driver.getHosDriverId(), accums.getShiftStartTimestamp());
            if (violations != null && violations.size() > 0){
                for (int i=0; i<violations.size(); i++){
                    Violation vio = violations.get(i);
                    if (violationListCodes.contains(vio.getViolationCode())){
                        String vioData = "";
                        Gson gson = new Gson();
                        // A violation with no server id is sent in full; one that has a server id
                        // is sent as just that id.
                        if(vio.getHosViolationId()==0)
                            vioData = gson.toJson(vio);
                        else {
                            ViolationResponse response= new ViolationResponse();
                            response.setHosViolationId(vio.getHosViolationId());
                            vioData = gson.toJson(response);
                        }
                        Transfer trans = new Transfer();
                        trans.setData(vioData);
                        trans.setHosDriverId(driver.getHosDriverId());
                        trans.setMotive(Core.TransferMotive.DELETE_VIOLATIONS_BY_CODE.ordinal());

                        TransferBL.AddTransferToTransfer(trans);
                        ViolationBL.DeleteViolationsByLocalId(vio.getLocalViolationId());
                    }
                }
            }

            // The recomputation runs only when in-memory violations were removed. It is triggered
            // by more than 8 driving hours or an on-shift total above the limit, with short haul
            // taken from the driver.
            if (toDelete.size() > 0){
                boolean isAdverse = EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(event.getHosRuleSetId(), event.getAdverseConditions());
                int onDutyShiftAmount = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, isAdverse, driver.getShortHaulEnabled() == 1);
                if (accums.getDrvShiftAcum() > 8 || onDutyShiftAmount < accums.getOnShiftAcum())
                    EventManagerUtil.UpdateEventsForDutyStatusChange(driver, accums, todayViolations, shiftStartTimestamp);
            }
        }
        catch (Exception e){}
    }

    /**
     * Moves the last-break timestamp to currentEvent when the segment that just ended counts as a
     * break. A segment that was itself driving never counts. Only the SB branch calls this.
     */
    private static void setLast30BreakTimestamp(Event currentEvent, Event nextEvent, DriverAcum accums, List<Event> cycleEvents){

        // Already recorded as the last break; nothing to do.
        if(currentEvent.getTimestamp() == accums.getLastBreakTimestamp())
            return;
        // The closed segment was driving, so it cannot be a break.
        if(nextEvent.getEventType() == EventType.DUTY_STATUS.ordinal() && nextEvent.getEventCode() == EventCode.DRIVING.ordinal())
            return;

        // A break that started at the preceding event simply extends to the current one, whatever
        // its length.
        if(nextEvent.getTimestamp() == accums.getLastBreakTimestamp()){
            accums.setLastBreakTimestamp(currentEvent.getTimestamp());
        }
        else {
            boolean setLastBreak = false;
            // A break needs half an hour, either in this segment or in the consecutive off time
            // that ends here.
            if (currentEvent.getDurationTime() >= 0.5 || currentEvent.getOffAcumUSA() >= 0.5) {
                setLastBreak = true;
            }
            else {
                // Otherwise the time since the event EventBL finds before the first earlier
                // driving in the shift is measured. Example: 2400 s gives 0.67 h, which is enough.
                Header firstDiving = EventBL.getNextToFirstPreviousDriving(cycleEvents, accums.getShiftStartTimestamp(), currentEvent.getTimestamp());
                if (firstDiving != null) {
                    long duration = currentEvent.getTimestamp() - firstDiving.getTimestamp();
                    double hourDiff = duration / 3600.0;
                    if (hourDiff >= 0.5) {
                        setLastBreak = true;
                    }
                }
            }

            // A qualifying break also clears the break violation flag.
            if(setLastBreak == true){
                accums.setLastBreakTimestamp(currentEvent.getTimestamp());
                accums.setVioBreak(0);
            }
        }
    }

    /**
     * Replays one event. nextEvent is the event before currentEvent and opens the segment being
     * closed; prevNextEvent is the event before that. The branch follows nextEvent's status, and
     * currentEvent's totals are built from nextEvent's. Accumulators and violations change in
     * place. The SB branch can also rewrite nextEvent. Exceptions are swallowed.
     */
    private static void updateValuesForNewDutyStatusChange(Event currentEvent, Event nextEvent, Event prevNextEvent, Driver driver, DriverAcum accums, List<Event> cycleEvents, List<Violation> todayViolations) {
        try {
            // Clearing first makes repeated replays of the same event give the same result.
            resetAccums(currentEvent);

            if (nextEvent != null) {
                // Segment length in hours. Example: 36000 - 28800 gives 2.0.
                double duration = (currentEvent.getTimestamp() - nextEvent.getTimestamp()) / 3600.0;
                currentEvent.setDurationTime(duration);
                // An unrecognised status reaches default, which leaves the event with only its
                // duration set.
                switch (EventBL.GetNewDutyStatus(nextEvent)) {
                    case "D":

                        // Automatic driving flagged by clientData1 == 1 adds no time and carries
                        // the previous totals; returning here also skips the home-base check.
                        if(EventBL.isEventDrivingAutomatic(nextEvent) && nextEvent.getClientData1() == 1) {
                            UpdateEventAcum(currentEvent, nextEvent.getOnAcum(), nextEvent.getdAcum(), 0, 0, 0);
                            return;
                        }

                        // The segment minus the exemption EventBL reports, floored at zero. It
                        // feeds the shift, driving and cycle totals, and the event's
                        // running totals continue from the previous event.
                        double timeAdded = Math.max(0, duration - EventBL.GetAmountExemption(nextEvent, currentEvent, driver));
                        UpdateEventAcum(currentEvent, nextEvent.getOnAcum() + timeAdded, nextEvent.getdAcum() + timeAdded, 0, 0, timeAdded);

                        accums.setOnShiftAcum(accums.getOnShiftAcum() + timeAdded);
                        accums.setDrvShiftAcum(accums.getDrvShiftAcum() + timeAdded);
                        accums.setOnCycleAcum(accums.getOnCycleAcum() + timeAdded);

                        CheckViolations(currentEvent, nextEvent, accums, driver, cycleEvents, todayViolations);
                        break;

                    // On-duty and yard moves count toward shift and cycle but not driving, so the
                    // event's driving total is carried over unchanged.
                    case "ON":
                    case "YM":

                        timeAdded = Math.max(0, duration - EventBL.GetAmountExemption(nextEvent, currentEvent, driver));
                        UpdateEventAcum(currentEvent, nextEvent.getOnAcum() + timeAdded, nextEvent.getdAcum(), 0, 0, timeAdded);
                        accums.setOnShiftAcum(accums.getOnShiftAcum() + timeAdded);
                        accums.setOnCycleAcum(accums.getOnCycleAcum() + timeAdded);

                        break;

                    // PS always returns after the reset checks, so it never reaches the home-base
                    // check below.
                    case "PS":
                        // After an SB segment of at least 8 hours (nextEvent's durationTime), up
                        // to 2 hours of PS count as off, minus what was already credited in
                        // rightOffDuty; the rest is on duty.
                        if (EventBL.GetNewDutyStatus(prevNextEvent).equals("SB") && nextEvent.getDurationTime() >= 8) {
                            double offdutyTime;
                            // Example: rightOffDuty 0 and 3 h of PS gives 2 h off and 1 h on; 1.5
                            // h of PS gives 1.5 h off and 0 h on.
                            if (2 - prevNextEvent.getRightOffDuty() > duration)
                                offdutyTime = duration;
                            else
                                offdutyTime = 2 - prevNextEvent.getRightOffDuty();
                            // The consecutive off time continues only if the whole PS counted as
                            // off; any on part breaks the run to 0. The event's on total restarts
                            // at onAcum instead of continuing nextEvent's.
                            double onAcum = duration - offdutyTime;
                            if (onAcum == 0)
                                currentEvent.setOffAcumUSA(nextEvent.getOffAcumUSA() + offdutyTime);
                            else
                                currentEvent.setOffAcumUSA(0);
                            UpdateEventAcum(currentEvent, onAcum, 0, 0, offdutyTime, onAcum);
                            accums.setOnCycleAcum(accums.getOnCycleAcum() + onAcum);
                            accums.setOnShiftAcum(accums.getOnShiftAcum() + onAcum);
                        } else {
                            UpdateEventAcum(currentEvent, nextEvent.getOnAcum() + duration, nextEvent.getdAcum(), 0, 0, duration);
                            accums.setOnShiftAcum(accums.getOnShiftAcum() + duration);
                            accums.setOnCycleAcum(accums.getOnCycleAcum() + duration);
                        }

                        // Type 2 marks a cycle reset. Otherwise a shift reset is tried; ShiftReset
                        // sees both the off and on parts set here and backdates the shift start.
                        if (currentEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), accums)) {
                            CycleReset(driver, accums, currentEvent, nextEvent);
                            UpdateEventAcum(currentEvent, 0, 0, 2, duration, 0);
                        } else {
                            ShiftReset(accums, currentEvent, nextEvent, driver);
                        }

                        return;

                    // Off-type segments extend the consecutive off time and may end the shift or
                    // cycle.
                    case "OFF":
                    case "PU":
                    case "ON-WT":

                        // Consecutive off time builds across events through nextEvent's value,
                        // which is why events must be replayed in order.
                        currentEvent.setOffAcumUSA(nextEvent.getOffAcumUSA() + duration);

                        if (currentEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), accums)) {
                            CycleReset(driver, accums, currentEvent, nextEvent);
                            UpdateEventAcum(currentEvent, 0, 0, 2, duration, 0);
                            return;
                        } else {
                            currentEvent.setOffAcum(duration);
                            currentEvent.setOffDuty(duration);

                            // After a shift reset the event keeps only its off values; it returns
                            // before any on-shift hours or home-base check.
                            ShiftReset(accums, currentEvent, nextEvent, driver);
                            if (currentEvent.getResetType() == 1)
                                return;

                            double onAcum = nextEvent.getOnAcum();
                            double dAcum = nextEvent.getdAcum();
                            double onShift = accums.getOnShiftAcum();
                            boolean shouldAddTime = true;

                            // Unless the segment was PU, its length is first added to the running
                            // on total and the accumulators' on-shift total. The shouldAddTime
                            // step below overwrites both when no split applies.
                            if (!"PU".equals(EventBL.GetNewDutyStatus(nextEvent))) {
                                onAcum += duration;
                                accums.setOnShiftAcum(onShift + duration);
                            }

                            // From 2 hours of consecutive off time an off split is recorded, and a
                            // matching SB rest for a split is searched between the shift start,
                            // reached back past the off time that opened the shift, and the start
                            // of this off run.
                            if (currentEvent.getOffAcumUSA() >= 2) {
                                accums.setOffSplit(1);
                                accums.setOffSplitTimestamp(currentEvent.getTimestamp());

                                Event shiftReset = EventBL.findEventOfShitReset(accums, cycleEvents);
                                long timestamp;
                                if(shiftReset != null)
                                    timestamp = accums.getShiftStartTimestamp() - (long)(shiftReset.getOffAcumUSA() * 3600);
                                else
                                    timestamp = accums.getShiftStartTimestamp();
                                long timestampAux = currentEvent.getTimestamp() - (long)(currentEvent.getOffAcumUSA() * 3600);
                                // sbEv is the paired rest returned by SplitManagerBL; when it is
                                // null no split applies and the time is added normally below.
                                Event sbEv = SplitManagerBL.checkSBEventForSplitDynamic(timestamp, timestampAux, currentEvent.getOffAcumUSA(), cycleEvents);
                                if (sbEv != null){
                                    // The shift is moved only when this event is the one crossing
                                    // 2 hours, so a long off run moves the shift start once.
                                    if (nextEvent.getOffAcumUSA() < 2){
                                        double adverseAccum = 0;


                                        // A rest inside the current shift also takes its own on
                                        // and driving totals off; otherwise only the off time
                                        // before this event is removed.
                                        if (sbEv.getTimestamp() > accums.getShiftStartTimestamp()){
                                            adverseAccum = sbEv.getOnAcum() + nextEvent.getOffAcumUSA();
                                            onAcum -= adverseAccum;
                                            dAcum -= sbEv.getdAcum();
                                            accums.setOnShiftAcum(onShift - adverseAccum);
                                            accums.setDrvShiftAcum(accums.getDrvShiftAcum() - sbEv.getdAcum());
                                        }
                                        else {
                                            adverseAccum = nextEvent.getOffAcumUSA();
                                            onAcum -= adverseAccum;
                                            accums.setOnShiftAcum(onShift - adverseAccum);
                                        }
                                        // The new shift starts at the paired rest, so violations
                                        // raised in the old window are undone by resetViolations.
                                        accums.setShiftStartTimestamp(sbEv.getTimestamp());


                                        accums.setSb8H(0);
                                        accums.setSbSplitTimestamp(0);
                                        accums.setSbSplitDuration(0);

                                        // Passes the start of this off run, which becomes the
                                        // start of the partial replay that resetViolations may
                                        // trigger.
                                        resetViolations(currentEvent, accums, todayViolations, driver, timestampAux);

                                        shouldAddTime = false;
                                    }

                                    // The off segment added earlier is taken back out; when
                                    // shouldAddTime is still true, on-shift returns to its value
                                    // before this event, and the addition is redone below with the
                                    // exemption.
                                    if (!"PU".equals(EventBL.GetNewDutyStatus(nextEvent))) {
                                        onAcum -= duration;
                                        if (shouldAddTime)
                                            accums.setOnShiftAcum(onShift - duration);
                                    }
                                }
                            }

                            // Without a split move, the segment counts toward the shift minus the
                            // exemption, floored at zero; PU segments add nothing.
                            if(shouldAddTime) {
                                timeAdded = Math.max(0, duration - EventBL.GetAmountExemption(nextEvent, currentEvent, driver));
                                if (!"PU".equals(EventBL.GetNewDutyStatus(nextEvent))) {
                                    onAcum = nextEvent.getOnAcum() + timeAdded;
                                    accums.setOnShiftAcum(onShift + timeAdded);
                                }
                            }

                            // The event stores the totals in onAcum and dAcum and the segment as
                            // its off time.
                            UpdateEventAcum(currentEvent, onAcum, dAcum, 0, duration, 0);
                        }
                        break;

                    // SB always returns before the shared home-base check at the end, running its
                    // own check inside when no reset happened.
                    case "SB":

                        // An SB of at least 8 hours after a PS with on-duty time turns up to 2
                        // hours of that PS into off time. This edits the preceding event in place,
                        // and the full replay later saves that change.
                        if (duration >= 8 && EventBL.GetNewDutyStatus(prevNextEvent).equals("PS") && nextEvent.getOnDuty() > 0) {
                            double limit2;
                            if (nextEvent.getOnDuty() > 2)
                                limit2 = 2;
                            else
                                limit2 = nextEvent.getOnDuty();

                            // Example: PS with 3 h on gives 2 h credited, 1 h left on duty, and an
                            // off run of 2 h.
                            double offDutyAux = nextEvent.getOnDuty() - limit2;

                            nextEvent.setOnDuty(offDutyAux);
                            nextEvent.setOnAcum(0);
                            nextEvent.setRightOffDuty(limit2);

                            // If all the PS on time became off, the off run continues from the
                            // event before the PS and spans the whole PS; otherwise it restarts at
                            // the credited amount.
                            if (offDutyAux == 0)
                                nextEvent.setOffAcumUSA(prevNextEvent.getOffAcumUSA() + nextEvent.getDurationTime());
                            else
                                nextEvent.setOffAcumUSA(limit2);
                            // The credit is taken off the cycle only when the cycle total is large
                            // enough, so the cycle never goes negative.
                            if (limit2 <= accums.getOnCycleAcum())
                                accums.setOnCycleAcum(accums.getOnCycleAcum() - limit2);
                        }

                        // The SB off run builds on the corrected value from nextEvent.
                        currentEvent.setOffAcumUSA(nextEvent.getOffAcumUSA() + duration);
                        currentEvent.setOffAcum(duration);
                        currentEvent.setOffDuty(duration);
                        if (currentEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), accums)) {
                            CycleReset(driver, accums, currentEvent, nextEvent);
                            UpdateEventAcum(currentEvent, 0, 0, 2, duration, 0);
                            return;
                        } else {
                            // Any non-reset result goes through split handling, so its on-shift
                            // total and home-base check are computed here.
                            ShiftReset(accums, currentEvent, nextEvent, driver);
                            if (currentEvent.getResetType() != 1) {

                                double onAcum = nextEvent.getOnAcum();
                                double dAcum = nextEvent.getdAcum();
                                double onShift = accums.getOnShiftAcum();
                                Event sbEv = null;

                                // An SB of 7 hours or more is recorded as a split candidate. If
                                // SplitManagerBL returns an earlier off period from the current
                                // shift start, the shift start moves there and that period's on
                                // and driving totals are removed.
                                if (duration >= 7) {
                                    long timestampAux_1 = accums.getShiftStartTimestamp();
                                    double hours = duration;
                                    sbEv = SplitManagerBL.checkOffTimeEventForSplitDynamic(timestampAux_1, nextEvent.getTimestamp(), hours, cycleEvents);
                                    if (sbEv != null) {
                                        // A match at the existing shift start leaves the totals
                                        // alone, so a second lookup of the same pair removes
                                        // nothing.
                                        if(sbEv.getTimestamp() != accums.getShiftStartTimestamp()) {
                                            accums.setShiftStartTimestamp(sbEv.getTimestamp());
                                            accums.setOnShiftAcum(onShift - sbEv.getOnAcum());
                                            accums.setDrvShiftAcum(accums.getDrvShiftAcum() - sbEv.getdAcum());

                                            onAcum -= sbEv.getOnAcum();
                                            dAcum -= sbEv.getdAcum();

                                            resetViolations(currentEvent, accums, todayViolations, driver, nextEvent.getTimestamp());
                                        }
                                    }

                                    // These fields are set for every SB of 7 hours or more,
                                    // matched or not.
                                    accums.setSb8H(1);
                                    accums.setSbSplitDuration(duration);
                                    accums.setSbSplitTimestamp(currentEvent.getTimestamp());
                                }
                                else if (currentEvent.getOffAcumUSA() >= 2) {
                                    accums.setOffSplit(1);
                                    accums.setOffSplitTimestamp(currentEvent.getTimestamp());

                                    Event shiftReset = EventBL.findEventOfShitReset(accums, cycleEvents);
                                    long timestamp;
                                    if(shiftReset != null)
                                        timestamp = accums.getShiftStartTimestamp() - (long)(shiftReset.getOffAcumUSA() * 3600);
                                    else
                                        timestamp = accums.getShiftStartTimestamp();
                                    long timestampAux = currentEvent.getTimestamp() - (long)(currentEvent.getOffAcumUSA() * 3600);
                                    sbEv = SplitManagerBL.checkSBEventForSplitDynamic(timestamp, timestampAux, currentEvent.getOffAcumUSA(), cycleEvents);
                                    // Same split pairing as the OFF branch: the shift moves only
                                    // when this event is the one that brings the off run to 2
                                    // hours.
                                    if (sbEv != null && nextEvent.getOffAcumUSA() < 2){
                                        double adverseAccum = 0;

                                        if (sbEv.getTimestamp() > accums.getShiftStartTimestamp()){
                                            adverseAccum = sbEv.getOnAcum() + nextEvent.getOffAcumUSA();
                                            onAcum -= adverseAccum;
                                            dAcum -= sbEv.getdAcum();
                                            accums.setOnShiftAcum(onShift - adverseAccum);
                                            accums.setDrvShiftAcum(accums.getDrvShiftAcum() - sbEv.getdAcum());
                                        }
                                        else {
                                            adverseAccum = nextEvent.getOffAcumUSA();
                                            onAcum -= adverseAccum;
                                            accums.setOnShiftAcum(accums.getOnShiftAcum() - adverseAccum);
                                        }
                                        accums.setShiftStartTimestamp(sbEv.getTimestamp());


                                        accums.setSb8H(0);
                                        accums.setSbSplitTimestamp(0);
                                        accums.setSbSplitDuration(0);

                                        resetViolations(currentEvent, accums, todayViolations, driver, timestampAux);
                                    }
                                }

                                // Only short SB segments with no split match count toward the
                                // shift; a 7-hour-plus SB or a matched split adds nothing.
                                if (sbEv == null && duration < 7){
                                    timeAdded = Math.max(0, duration - EventBL.GetAmountExemption(nextEvent, currentEvent, driver));
                                    onAcum += timeAdded;
                                    accums.setOnShiftAcum(onShift + timeAdded);
                                }

                                // The event stores the adjusted totals and the SB length as its
                                // off time before the home-base window is summed.
                                UpdateEventAcum(currentEvent, onAcum, dAcum, 0, duration, 0);
                                checkInHomeBaseViolation(driver, accums, currentEvent, cycleEvents, todayViolations);
                            }
                        }
                        // Runs even after a shift reset, but a cycle reset returns before reaching
                        // it.
                        setLast30BreakTimestamp(currentEvent, nextEvent, accums, cycleEvents);
                        // The violation check runs only if the current event itself is driving,
                        // that is, when driving starts right after the SB.
                        if (EventBL.GetNewDutyStatus(currentEvent).equals("D")) {
                            CheckViolations(currentEvent, nextEvent, accums, driver, cycleEvents, todayViolations);
                        }

                        return;

                    default:
                        return;
                }
                // Reached only from the D, ON or YM and non-reset off branches.
                checkInHomeBaseViolation(driver, accums, currentEvent, cycleEvents, todayViolations);
            }
        }
        catch (Exception e){}
    }
}
