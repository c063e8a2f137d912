/*
 * Recomputes a driver's hours-of-service totals under a Texas ruleset after a duty status change,
 * by replaying the stored events from the most recent shift reset onward. The public entry point
 * finds the cycle start and the first shift reset after it, and seeds the cycle on-duty total from
 * the hours between them. It then steps through cloned events, each measured against its
 * recomputed predecessor, and accumulates into one shared DriverAcum while collecting violations.
 * Changed events, the final DriverAcum with a dashboard, and the recomputed violations are then
 * stored and queued for transfer.
 */
package bussinessLogic.rulesets.texas;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.TransferBL;
import bussinessLogic.ViolationBL;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.split.SplitManagerBL;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import modelClasses.Dashboard;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Transfer;
import modelClasses.Violation;
import modelClasses.event.Event;

import org.json.JSONObject;

import utils.Core;
import utils.Utils;

/**
 * Holds no instance state: every method is static, and all working state passes through the
 * DriverAcum, event and violation objects given as arguments.
 */
public class EventDynamicManagerTexasBL {
    /**
     * Prefix for every error report, so each report names this class and the method it came from.
     */
    private static final String TAG = "EventDynamicManagerTexasBL";

    /**
     * Starts a new cycle at the current event: the DriverAcum gets zero cycle on-duty hours, a
     * cycle start recomputed for that timestamp, and shift, split and break timestamps all set to
     * it. Errors are reported, not thrown.
     */
    private static void CycleReset(Driver driver, DriverAcum driverAcum, Event onCurrentEvent, Event onBeforeEvent)
    {
        try {
            long cycleResetTimestamp = onCurrentEvent.getTimestamp();
            long startingCycleTimestamp=EventManagerUtil.GetStartingCycleTimestamp(driver, cycleResetTimestamp);

            UpdateDriverAcum(driverAcum, 0
                    , cycleResetTimestamp
                    , startingCycleTimestamp
                    , cycleResetTimestamp
                    , cycleResetTimestamp
                    , cycleResetTimestamp);

            // Clears any reset marker on the previous event so it stays only on the current one,
            // which the caller marks with type 2. UpdateEventAcum writes the off argument into
            // both OffAcum and OffDuty, so the previous event's OffAcum becomes its OffDuty value.
            if (onBeforeEvent.getResetType() != 0) {
                UpdateEventAcum(onBeforeEvent
                        , onBeforeEvent.getOnAcum()
                        , onBeforeEvent.getdAcum()
                        , 0
                        , onBeforeEvent.getOffDuty()
                        , onBeforeEvent.getOnDuty()
                        , onBeforeEvent.getOnDuty24H());
            }
        }
        catch (Exception onError)
        {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CycleReset: ", onError.getMessage());
        }
    }

    /**
     * Returns the hours from the last crossing of the cycle start's time of day up to the current
     * event, or 0 when the span between the two events crosses none. Timestamps are seconds,
     * scaled to milliseconds for Date, and the crossing uses the local time zone. Example: with a
     * cycle start at 06:00, a previous event ending at 22:00 and a current event at 08:00 the next
     * day, the crossing is 06:00 and the result is 2.0. Because the checks are strict, an event
     * exactly at the crossing instant gives 0.
     */
    private static double GetOnDuty24HBetweenStatus(long onBeforeEventEndTimestamp, long onCurrentEventTimestamp, long cycleStartTimestamp){
        Date onBeforeEventEndDate, onCurrentEventDate,newCycleStartingDate;
        double onDuty24h = 0.0;
        try {
            onBeforeEventEndDate = new Date(onBeforeEventEndTimestamp*1000);
            onCurrentEventDate = new Date(onCurrentEventTimestamp*1000);
            newCycleStartingDate = new Date(cycleStartTimestamp*1000);
            Date lastCycleReset = null;
            Date yesterdayCycleReset = new Date(onBeforeEventEndDate.getTime());
            yesterdayCycleReset.setHours(newCycleStartingDate.getHours());
            yesterdayCycleReset.setMinutes(newCycleStartingDate.getMinutes());
            yesterdayCycleReset.setSeconds(newCycleStartingDate.getSeconds());
            Date todayCycleReset = new Date(onCurrentEventDate.getTime());
            todayCycleReset.setHours(newCycleStartingDate.getHours());
            todayCycleReset.setMinutes(newCycleStartingDate.getMinutes());
            todayCycleReset.setSeconds(newCycleStartingDate.getSeconds());
            // The first candidate takes the current event's date and the second takes the previous
            // event's date, so the most recent crossing on either calendar day is found.
            if (onBeforeEventEndDate.before(todayCycleReset) && onCurrentEventDate.after(todayCycleReset)){
                lastCycleReset = todayCycleReset;
            }else if (onBeforeEventEndDate.before(yesterdayCycleReset) && onCurrentEventDate.after(yesterdayCycleReset)){
                lastCycleReset = yesterdayCycleReset;
            }
            if (lastCycleReset!=null){
                // getTime is in milliseconds, so dividing by 1000 puts it back in seconds before
                // the difference is turned into hours.
                onDuty24h = ((onCurrentEventTimestamp) - (lastCycleReset.getTime()/1000))/3600.0;
            }
        }
        catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".GetOnDuty24HBetweenStatus: ", e.getMessage());
        }
        return onDuty24h;
    }

    /**
     * Starts a new shift, without a new cycle, once the current event's consecutive off time
     * reaches the ruleset's shift reset hours. The current event is then marked with reset type 1,
     * and the caller reads that marker to decide whether to carry totals forward.
     */
    private static void ShiftReset(Driver driver, DriverAcum driverAcum, Event onCurrentEvent, Event onBeforeEvent, List<Event> events) {
        try {
            // The positive check means zero off time never counts as a reset, even if the ruleset
            // threshold were 0.
            if (onCurrentEvent.getOffAcumUSA() > 0 && onCurrentEvent.getOffAcumUSA() >= EventManagerUtil.getShiftResetHours(driver.getRuleSet())) {
                // Only a shift-reset marker is moved off the previous event; a cycle-reset marker
                // (type 2) stays where it is.
                if (onBeforeEvent.getResetType() == 1) {
                    onBeforeEvent.setResetType(0);
                }

                // The cycle total is kept, so a shift reset zeroes the shift totals and violation
                // flags but not the cycle hours or cycle start.
                double onDuty = driverAcum.getOnCycleAcum();

                UpdateDriverAcum(driverAcum, onDuty
                        , onCurrentEvent.getTimestamp()
                        , driverAcum.getCycleStartTimestamp()
                        , onCurrentEvent.getTimestamp()
                        , onCurrentEvent.getTimestamp()
                        , onCurrentEvent.getTimestamp());

                onCurrentEvent.setResetType(1);
            }
        } catch (Exception onError) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".DailyClean: ", onError.getMessage());
        }
    }

    /**
     * Zeroes the shift driving and on-duty totals, the three limit violation flags, the sleeper
     * and split durations and the break flag, clearing those flags so checkViolations can report
     * again. It sets the cycle total and the given timestamps, and leaves every other DriverAcum
     * field as it was.
     */
    private static void UpdateDriverAcum(DriverAcum driverAcum, double onDuty, long shiftStartTimestamp, long cycleStartTimestamp, long sbSplitTimestamp, long offSplitTimestamp, long lastBreakTimestamp){
        try {
            driverAcum.setDrvShiftAcum(0.0);
            driverAcum.setOnShiftAcum(0.0);
            driverAcum.setOnCycleAcum(onDuty);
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
        }
        catch (Exception onError)
        {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateDriverAcum: ", onError.getMessage());
        }
    }

    /**
     * The off argument is written to both OffAcum and OffDuty. OffAcumUSA, OffDuty24H and the
     * driving fields are left untouched.
     */
    private static void UpdateEventAcum(Event event, double onAcum, double dAcum, int resetType, double off, double onDuty, double onDuty24H) {
        try
        {
            event.setOnAcum(onAcum);
            event.setdAcum(dAcum);
            event.setResetType(resetType);
            event.setOffAcum(off);
            event.setOffDuty(off);
            event.setOnDuty(onDuty);
            event.setOnDuty24H(onDuty24H);
        }
        catch (Exception onError) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateEventAcum: ", onError.getMessage());
        }
    }

    /**
     * Runs only when a DriverAcum is already stored for the driver, and timeStamp is used only to
     * find the cycle start. When the event list is empty nothing is written. Errors at any step
     * are reported and stop the rest of the work.
     */
    public static void UpdateValuesForDutyStatusChange(Driver driver, long timeStamp){
        try {
            DriverAcum driverAcum;
            double onDuty;
            long shiftResetTimestamp;

            // The stored DriverAcum only acts as a presence check; it is replaced by a fresh one
            // before the replay.
            driverAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());

            if (driverAcum != null) {

                List<Event> events, newEvents = new ArrayList<>();

                long cycleStartTimeStamp=EventManagerUtil.GetStartingCycleTimestamp(driver, timeStamp);

                // Replays the events fetched from the cycle start to find the first shift reset
                // after it; when there is none, the cycle start itself is used.
                shiftResetTimestamp = findFirstShiftLaterThanCycleReset(driver, EventBL.GetEventsByTimestamps(driver.getHosDriverId(), cycleStartTimeStamp, 0), cycleStartTimeStamp);

                // Sums the on-duty hours between the cycle start and that reset to seed the cycle
                // total. When both timestamps are equal, getOnDutyCycle returns 0.
                onDuty = getOnDutyCycle(driver.getHosDriverId(), cycleStartTimeStamp, shiftResetTimestamp);

                events = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), shiftResetTimestamp, 0);
                // The list is filtered in place, and the replay and the change check below both
                // use this same filtered list, so their indexes line up.
                EventBL.RemoveDrivingAutomaticsDisableEvents(events);

                if (events!=null && events.size()>0) {

                    // The fresh accumulator starts with zero shift totals, the seeded cycle total,
                    // and the shift reset as its shift start and as most of its tracking
                    // timestamps.
                    driverAcum = new DriverAcum(driver.getHosDriverId(), 0.0, 0.0, onDuty, shiftResetTimestamp,  cycleStartTimeStamp,
                            0, 0//reseteo de ELD 60 horas
                            , 0, 0//Violaciones USA
                            , 0.0, shiftResetTimestamp//Alerta de 8 horas USA
                            , 0, shiftResetTimestamp //Split sin alerta
                            , 0, shiftResetTimestamp // Off sin alerta
                            , 0, shiftResetTimestamp
                            , 0.0, 0.0, 0.0, 0.0
                            , 0, 0.0, 0 //Exemption
                            , shiftResetTimestamp, shiftResetTimestamp //Progress driving, on duty 15min
                            , 0 //ELD mode
                            , 0, 0, 0, 0, 0, 0
                            , 0.0, 0
                            , 0.0, 0L);

                    // Violations are gathered over the whole replay and stored only after the old
                    // ones are deleted.
                    ArrayList<Violation> violations = new ArrayList<Violation>();

                    // onBeforeEvent is kept across iterations, so it is null only on the first
                    // pass.
                    Event onCurrentEvent, onBeforeEvent = null;
                    for (int i = 0; i < events.size(); i++) {
                        // Cloning leaves the fetched events untouched, so the comparison below can
                        // tell which recomputed events differ from what is stored.
                        onCurrentEvent = (Event) events.get(i).clone();

                        if (i != 0){
                            if (newEvents.size() > 0) {
                                // From the second event on, the predecessor is the last recomputed
                                // clone, so totals chain forward through new values, not stored
                                // ones.
                                onBeforeEvent = newEvents.get(newEvents.size() - 1);
                            }
                        }

                        if (onBeforeEvent == null) {
                            // For the first event, the predecessor is the stored event just before
                            // it. Failing that, it is a synthetic OFF event at timestamp 0, which
                            // makes the first span its whole timestamp in hours, counted as off
                            // time.
                            onBeforeEvent = EventBL.GetBefore(driver.getHosDriverId(), onCurrentEvent.getTimestamp());
                            if (onBeforeEvent == null) {
                                onBeforeEvent = new Event();
                                onBeforeEvent.setNewDriverStatus("OFF");
                                onBeforeEvent.setHosHeaderId(0);
                                onBeforeEvent.setTimestamp(0);
                            }
                        }
                        // This may change both events, since a reset clears the predecessor's
                        // reset marker.
                        updateValuesForNewDutyStatusChange(onCurrentEvent, onBeforeEvent, driver, driverAcum, newEvents, violations);

                        if (newEvents.size()>0){
                            // Writes the possibly changed predecessor back into its slot. On the
                            // first pass newEvents is empty, so changes to a predecessor fetched
                            // from storage are not part of newEvents and are not written here.
                            newEvents.set(newEvents.size()-1,onBeforeEvent);
                        }
                        newEvents.add(onCurrentEvent);
                    }

                    // newEvents and events have the same length and order, so index pairs each
                    // recomputed clone with its original. Only events that differ are updated and
                    // queued with the ADD_EVENT motive.
                    int index = 0;
                    for (Event event:newEvents) {
                        if (!event.isEqual(events.get(index))){
                            EventBL.UpdateEvent(event);
                            EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                        }
                        index++;
                    }

                    DriverAcumBL.UpdateDriverAcum(driverAcum);

                    Dashboard dashboard = null;
                    // newEvents cannot be empty here because events was non-empty, so the last
                    // element always exists.
                    Event lastEvent = newEvents.get(newEvents.size()-1);
                    if (lastEvent != null){
                        ScheduleBL.UpdateChangeStatusSchedule(lastEvent, driver, false);
                        String status = EventBL.GetNewDutyStatus(lastEvent);
                        // The dashboard shows the final totals together with the last event's
                        // status, timestamp and location. When it exists it is queued with the
                        // accumulator; otherwise the accumulator is queued alone.
                        dashboard = new Dashboard(driverAcum.getHosDriverId(), driverAcum.getOnShiftAcum(), driverAcum.getDrvShiftAcum(), driverAcum.getOnCycleAcum(), driverAcum.getLastBreakTimestamp(), status, lastEvent.getTimestamp(), lastEvent.getLocation(), driver);
                    }
                    if (dashboard != null){
                        DriverAcumBL.AddDriverAcumDashboardToTransfer(driverAcum, dashboard);
                    }
                    else {
                        DriverAcumBL.AddDriverAcumToTransfer(driverAcum);
                    }

                    // Stored violations from the shift reset on are deleted before the recomputed
                    // ones are added. The deletion is queued as a transfer carrying that
                    // timestamp.
                    int violationsDeleted = ViolationBL.DeleteViolationsAfterEventTimestamp(driver.getHosDriverId(), shiftResetTimestamp);
                    // A deletion transfer is queued only when at least one stored violation was
                    // actually removed.
                    if (violationsDeleted > 0) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("timestamp", shiftResetTimestamp);

                        Transfer transfer = new Transfer();
                        transfer.setData(jsonObject.toString());
                        transfer.setHosDriverId(driver.getHosDriverId());
                        transfer.setMotive(Core.TransferMotive.DELETE_VIOLATIONS.ordinal());
                        TransferBL.AddTransferToTransfer(transfer);
                    }

                    // Duplicates from the replay are dropped first. Each remaining violation is
                    // then validated against the filtered event list, stored, given its local id,
                    // and queued in that order.
                    List<Violation> finalViolations = ViolationBL.RemoveRepeatedViolations(violations);

                    for (Violation violation : finalViolations) {
                        if (EventBL.ValidateViolation(violation, events)){
                            long violationId = ViolationBL.AddViolation(violation);
                            violation.setLocalViolationId(violationId);
                            ViolationBL.AddViolationToTransferByDynamicAlgorithm(violation);
                        }
                    }
                }
            }
        }
        catch (Exception onError) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateValuesForDutyStatusChange: ", onError.getMessage());
        }
    }

    /**
     * Checks three limits in turn: shift driving, shift on-duty and cycle on-duty. Each one fires
     * at most once until UpdateDriverAcum clears its flag on a shift or cycle reset. Because this
     * can run twice for one event, the flags also stop duplicates. Null arguments skip every
     * check.
     */
    private static void checkViolations (Event onCurrentEvent, Event onBeforeEvent, DriverAcum driverAcum, Driver driver, List<Violation> violationList) {
        if (onCurrentEvent != null && onBeforeEvent != null && driverAcum != null && driver != null && violationList != null) {
            try {
                String onBeforeStatus = EventBL.GetNewDutyStatus(onBeforeEvent);
                String onCurrentStatus = EventBL.GetNewDutyStatus(onCurrentEvent);

                int violationCode = EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet());
                // Adverse conditions can change the shift limits; the cycle limit further down
                // depends only on the ruleset.
                boolean adverseConditionEnabledUsingRuleSet = EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(onCurrentEvent.getHosRuleSetId(), onCurrentEvent.getAdverseConditions());
                int drivingHours = EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(), 0, adverseConditionEnabledUsingRuleSet);
                if (violationCode > 0 && drivingHours > 0 && driverAcum.getVioDrvShift()==0) {
                    if (driverAcum.getDrvShiftAcum() > drivingHours) {
                        Violation violation = null;
                        if (onBeforeStatus.equals("D")) {
                            //Calcula el exceso de tiempo que tuvo que conducir en exceso
                            long violationTimestamp = (long)(onCurrentEvent.getTimestamp() - ((driverAcum.getDrvShiftAcum() - drivingHours) * 3600.0));

                            // When the computed crossing falls at or before the previous event,
                            // the limit was passed earlier. No violation is made and the flag
                            // stays clear.
                            if (violationTimestamp > onBeforeEvent.getTimestamp() && violationTimestamp <= onCurrentEvent.getTimestamp()) {
                                violation = new Violation(onCurrentEvent.getHosDriverId(), onBeforeEvent.getTimestamp(), violationTimestamp, violationCode, String.valueOf(drivingHours) + "-Hours Shift Driving Limit");
                            }
                        } else if (onCurrentStatus.equals("D")) {
                            // The previous status was not driving, so the limit was already over
                            // when driving began, and the violation starts and ends at the current
                            // event.
                            violation = new Violation(onCurrentEvent.getHosDriverId(), onCurrentEvent.getTimestamp(), onCurrentEvent.getTimestamp(), violationCode, String.valueOf(drivingHours) + "-Hours Shift Driving Limit");
                        }

                        if (violation != null) {
                            driverAcum.setVioDrvShift(1);
                            violationList.add(violation);
                        }
                    }
                }

                // drivingHours is reused here for the shift on-duty limit, which also depends on
                // whether short haul is on.
                drivingHours = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, adverseConditionEnabledUsingRuleSet, onCurrentEvent.getIsShortHaulEnabled());
                violationCode = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());
                if (violationCode > 0 && drivingHours > 0 && driverAcum.getVioOnShift() == 0) {
                    if (driverAcum.getOnShiftAcum() > drivingHours) {
                        Violation violation = null;
                        if (onBeforeStatus.equals("D")) {
                            //Calcula el exceso de tiempo que tuvo que conducir en exceso
                            long violationTimestamp = (long)(onCurrentEvent.getTimestamp() - ((driverAcum.getOnShiftAcum() - drivingHours) * 3600.0));
                            if (violationTimestamp > onBeforeEvent.getTimestamp() && violationTimestamp <= onCurrentEvent.getTimestamp()) {
                                violation = new Violation(onCurrentEvent.getHosDriverId(), onBeforeEvent.getTimestamp(), violationTimestamp, violationCode, String.valueOf(drivingHours) + "-Hours Shift OnDuty Limit");
                            }
                        } else if (onCurrentStatus.equals("D")) {
                            violation = new Violation(onCurrentEvent.getHosDriverId(), onCurrentEvent.getTimestamp(), onCurrentEvent.getTimestamp(), violationCode, String.valueOf(drivingHours) + "-Hours Shift OnDuty Limit");
                        }

                        if (violation != null) {
                            driverAcum.setVioOnShift(1);
                            violationList.add(violation);
                        }
                    }
                }

                // The cycle limit takes no adverse-condition or short-haul input.
                drivingHours = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), 0);
                violationCode = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());
                if (violationCode > 0 && drivingHours > 0 && driverAcum.getVioOnCycle()==0) {
                    if (driverAcum.getOnCycleAcum() > drivingHours) {
                        Violation violation = null;
                        if (onBeforeStatus.equals("D")) {
                            //Calcula el exceso de tiempo que tuvo que conducir en exceso
                            long violationTimestamp = (long)(onCurrentEvent.getTimestamp() - ((driverAcum.getOnCycleAcum() - drivingHours) * 3600.0));

                            if (violationTimestamp > onBeforeEvent.getTimestamp() && violationTimestamp <= onCurrentEvent.getTimestamp()) {
                                violation = new Violation(onCurrentEvent.getHosDriverId(), onBeforeEvent.getTimestamp(), violationTimestamp, violationCode, String.valueOf(drivingHours) + " Hours On-Duty Limit");
                            }
                        } else if (onCurrentStatus.equals("D")) {
                            violation = new Violation(onCurrentEvent.getHosDriverId(), onCurrentEvent.getTimestamp(), onCurrentEvent.getTimestamp(), violationCode, String.valueOf(drivingHours) + " Hours On-Duty Limit");
                        }

                        if (violation != null) {
                            driverAcum.setVioOnCycle(1);
                            violationList.add(violation);
                        }
                    }
                }
            } catch (Exception onError) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".CheckViolations: ", onError.getMessage());
            }
        }
    }

    /**
     * Replays the given events on a scratch DriverAcum to mark resets, and changes those fetched
     * events in place, with each event's predecessor being the already updated one before it. It
     * returns the timestamp of the last event in the first run of consecutive reset-marked events
     * at or after the cycle reset, as soon as an unmarked event follows. Example: marks at t2 and
     * t3 with none at t4 return t3. If no event is marked, or the list ends inside the run, the
     * cycle reset timestamp is returned.
     */
    private static long findFirstShiftLaterThanCycleReset (Driver driver, List<Event> events, long cycleResetTimeStamp){

        if (events != null){
            ArrayList<Violation> violations = new ArrayList<Violation>();
            ArrayList<Event> newEvents = new ArrayList<Event>();
            DriverAcum driverAcum = new DriverAcum();
            long shiftResetTimestamp = 0;
            for (int i=0;i<events.size();i++){
                Event previousEvent = null;
                if (i>0) {
                    previousEvent = events.get(i-1);
                }
                if (previousEvent == null) {
                    previousEvent = EventBL.GetBefore(driver.getHosDriverId(), events.get(i).getTimestamp());
                }
                if (previousEvent == null) {
                    previousEvent = new Event();
                    previousEvent.setNewDriverStatus("OFF");
                    previousEvent.setHosHeaderId(0);
                    previousEvent.setTimestamp(0);
                }
                Event currentEvent = events.get(i);
                updateValuesForNewDutyStatusChange(currentEvent, previousEvent, driver, driverAcum, newEvents, violations);
                // resetType above 0 covers both shift resets (1) and cycle resets (2).
                if (events.get(i).getResetType() > 0 && events.get(i).getTimestamp() >= cycleResetTimeStamp) {
                    shiftResetTimestamp = events.get(i).getTimestamp();
                }else if (shiftResetTimestamp != 0) {
                    return shiftResetTimestamp;
                }
            }
        }
        return cycleResetTimeStamp;
    }

    /**
     * Sums hours spent in ON, D, YM and PS status between initialCycle and finalCycle. Each span
     * runs from an event's predecessor to that event, so time after the last event is not counted.
     * It returns 0 unless 0 < initialCycle < finalCycle, and an exception leaves the partial sum.
     */
    public static double getOnDutyCycle(int hosDriverId, long initialCycle, long finalCycle){
        double onDuty = 0.0;
        if (initialCycle > 0 && initialCycle < finalCycle ) {
            try {
                List<Event> events = EventBL.GetEventsByTimestamps(hosDriverId, initialCycle, finalCycle);
                Event previousEvent = null;
                for (Event event : events) {
                    // Events at or before initialCycle add nothing but still become the
                    // predecessor of the next event.
                    if (event.getTimestamp()>initialCycle) {
                        if (previousEvent == null) {
                            previousEvent = EventBL.GetBefore(hosDriverId, event.getTimestamp());
                        }
                        if (previousEvent == null) {
                            previousEvent = new Event();
                            previousEvent.setNewDriverStatus("OFF");
                        }
                        String status = EventBL.GetNewDutyStatus(previousEvent);
                        boolean countOnDuty = ("ON".equals(status) || "D".equals(status) || "YM".equals(status) || "PS".equals(status));
                        // Automatic driving events marked as errors add no hours.
                        if (countOnDuty && !EventBL.isAutomaticDrivingEventMarkedAsError(previousEvent)) {
                            if (previousEvent.getTimestamp()>=initialCycle) {
                                onDuty += ((event.getTimestamp() - previousEvent.getTimestamp()) / 3600.0);
                            } else if (previousEvent.getTimestamp()<initialCycle){
                                // A predecessor that began before the window is clipped. Example:
                                // with initialCycle 1000, an ON predecessor before it and an event
                                // at 4600, this adds (4600 - 1000) / 3600 = 1.0.
                                onDuty += ((event.getTimestamp() - initialCycle) / 3600.0);
                            }

                        }
                    }
                    previousEvent = event;
                }
            } catch (Exception ex) {
            }
        }
        return onDuty;
    }

    /**
     * Recomputes one event from its predecessor. The time between them is credited according to
     * the predecessor's status and added to the shared DriverAcum. Off-type spans may trigger a
     * cycle reset, a shift reset or a sleeper split. Any status not listed matches no case and
     * leaves the current event's totals at zero.
     */
    private static void updateValuesForNewDutyStatusChange(Event onCurrentEvent, Event onBeforeEvent, Driver driver, DriverAcum driverAcum, List<Event> events, List<Violation> violations) {
        try {
            // Inicializar el evento actual
            onCurrentEvent.setResetType(0);
            onCurrentEvent.setOnAcum(0);
            onCurrentEvent.setdAcum(0);
            onCurrentEvent.setOnDuty(0);
            onCurrentEvent.setOffAcum(0);
            onCurrentEvent.setOnDuty24H(0);
            onCurrentEvent.setOffDuty(0);
            onCurrentEvent.setOffDuty24H(0);
            onCurrentEvent.setDriving(0);
            onCurrentEvent.setDriving24H(0);
            onCurrentEvent.setOffAcumUSA(0);

            if (onBeforeEvent != null) {
                // Timestamps are seconds, so this is the span in hours.
                double durationTime = (onCurrentEvent.getTimestamp() - onBeforeEvent.getTimestamp()) / 3600.0;
                onCurrentEvent.setDurationTime(durationTime);

                // Obtener el estado del evento anterior
                String status = EventBL.GetNewDutyStatus(onBeforeEvent);

                switch (status) {
                    case "ON":
                    case "YM":
                    case "PS":
                    case "ON-WT":
                        // Math.max keeps the span non-negative, giving zero when the exemption
                        // returned is larger than the span itself.
                        durationTime = Math.max(0.0, durationTime - EventBL.GetAmountExemption(onBeforeEvent, onCurrentEvent, driver));
                        // The 24-hour figure uses the time of day of the accumulator's current
                        // cycle start.
                        double onDuty24H = GetOnDuty24HBetweenStatus(onBeforeEvent.getTimestamp(), onCurrentEvent.getTimestamp(), driverAcum.getCycleStartTimestamp());
                        UpdateEventAcum(onCurrentEvent
                                , onBeforeEvent.getOnAcum() + durationTime
                                , onBeforeEvent.getdAcum()
                                , 0
                                , 0
                                , durationTime
                                , onDuty24H);
                        // The shift and cycle totals grow in step with the event's own totals.
                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + durationTime);
                        driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + durationTime);
                        break;
                    case "D":
                        //Verificar si el evento es un evento automático
                        if (EventBL.isEventDrivingAutomatic(onBeforeEvent) && onBeforeEvent.getClientData1() == 1){
                            // Totals are carried forward unchanged, and nothing is added to the
                            // accumulator for this span.
                            UpdateEventAcum(onCurrentEvent, onBeforeEvent.getOnAcum(), onBeforeEvent.getdAcum(), 0, 0, 0, 0);
                            break;
                        }
                        durationTime = Math.max(0.0, durationTime - EventBL.GetAmountExemption(onBeforeEvent, onCurrentEvent, driver));
                        onDuty24H = GetOnDuty24HBetweenStatus(onBeforeEvent.getTimestamp(), onCurrentEvent.getTimestamp(), driverAcum.getCycleStartTimestamp());
                        UpdateEventAcum(onCurrentEvent
                                , onBeforeEvent.getOnAcum() + durationTime
                                , onBeforeEvent.getdAcum() + durationTime
                                , 0
                                , 0
                                , durationTime
                                , onDuty24H);
                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + durationTime);
                        driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() + durationTime);
                        driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + durationTime);
                        checkViolations(onCurrentEvent, onBeforeEvent, driverAcum, driver, violations);
                        break;
                    case "OFF":
                    case "PU":
                    case "SB":
                        // OffAcumUSA is reset to 0 at the start, so it chains only over
                        // consecutive off-type spans. Example: OFF for 3 hours then SB for 5 hours
                        // gives 3 on the first event and 8 on the next.
                        onCurrentEvent.setOffAcumUSA(onBeforeEvent.getOffAcumUSA() + durationTime);
                        // The cycle reset is checked before the shift reset, so a span long enough
                        // for both counts only as a cycle reset.
                        if (onCurrentEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) {
                            CycleReset(driver, driverAcum, onCurrentEvent, onBeforeEvent);
                            // The event is marked with reset type 2, its totals are zeroed, and
                            // only this span's duration is recorded as off time.
                            UpdateEventAcum(onCurrentEvent, 0, 0, 2, durationTime, 0, 0.0);
                            break;
                        }

                        // En caso contrario se considera todo como off sin EOC
                        onCurrentEvent.setOffAcum(durationTime);
                        onCurrentEvent.setOffDuty(durationTime);

                        ShiftReset(driver, driverAcum, onCurrentEvent, onBeforeEvent, events);

                        // Without a shift reset, the predecessor's on-duty and driving totals are
                        // carried forward, less any split below.
                        if (onCurrentEvent.getResetType() != 1) {
                            double dAcum = onBeforeEvent.getdAcum();
                            double onAcum = onBeforeEvent.getOnAcum();
                            if (status.equals("SB")) {
                                // The 2-hour test uses this single sleeper span, not the
                                // consecutive off total.
                                if (onCurrentEvent.getDurationTime() >= 2){
                                    List<Event> eventsFromShiftDay;
                                    long fromTime, toTime;
                                    Event splitEvent;

                                    Event startEvent = EventBL.GetEvent(onCurrentEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp());
                                    //Si el evento de dia anterior, tiene SB anterior, toma internos de su inicio
                                    if (startEvent!=null){
                                        // Steps back from the shift start by that event's
                                        // consecutive off hours. Example: a shift start at 50000
                                        // with 10 off hours gives 50000 - 36000 = 14000.
                                        fromTime = driverAcum.getShiftStartTimestamp()-((long)(startEvent.getOffAcumUSA()*3600));
                                    }else {
                                        //Si el evento del dia anterior, no tiene SB anterior, se toma su inicio
                                        fromTime = driverAcum.getShiftStartTimestamp();
                                    }
                                    //Split hacia atras a mas tardar desde inicio del driverAcum.getShiftStartTimeStamp()
                                    toTime = onCurrentEvent.getTimestamp()-((long)(onCurrentEvent.getOffAcumUSA()*3600));
                                    eventsFromShiftDay = EventBL.GetEventsByTimestamps(onCurrentEvent.getHosDriverId(), fromTime, toTime);
                                    splitEvent = SplitManagerBL.checkSBEventForSplitTexasDynamic(fromTime, toTime, onCurrentEvent.getOffAcumUSA(), eventsFromShiftDay);
                                    // A qualifying split event after the shift start removes its
                                    // on-duty and driving totals from the carried and shift
                                    // totals, moves the shift start to it, and clears the sleeper
                                    // and split state. Example: a carried onAcum of 9 less a split
                                    // event's 4 leaves 5.
                                    if (splitEvent != null && splitEvent.getTimestamp() > driverAcum.getShiftStartTimestamp()) {
                                        onAcum -= splitEvent.getOnAcum();
                                        dAcum -= splitEvent.getdAcum();
                                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - splitEvent.getOnAcum());
                                        driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - splitEvent.getdAcum());
                                        driverAcum.setShiftStartTimestamp(splitEvent.getTimestamp());
                                        driverAcum.setSb8H(0);
                                        driverAcum.setSbSplitTimestamp(0);
                                        driverAcum.setSbSplitDuration(0.0);
                                    }
                                }
                            }
                            // OnDuty and OnDuty24H are zero for an off span, and the duration goes
                            // to both OffAcum and OffDuty.
                            UpdateEventAcum(onCurrentEvent, onAcum, dAcum, 0, durationTime, 0, 0.0);
                        }
                        break;
                }

                //Revisar si el estado del evento acutual es D para revisar violaciones.
                if (EventBL.GetNewDutyStatus(onCurrentEvent).equals("D")){
                    checkViolations(onCurrentEvent, onBeforeEvent, driverAcum, driver, violations);
                }
            }
        } catch (Exception onError) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateValuesForNewDutyStatusChange: ", onError.getMessage());
        }
    }
}
