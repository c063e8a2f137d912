/*
 * Recomputes a driver's hours-of-service figures under the Mexico ruleset by replaying stored
 * events from the start of the current cycle. UpdateValuesForDutyStatusChange picks a replay start
 * and moves it forward to a shift reset with findFirstShiftLaterThatStartTimestamp. It then walks
 * the events in order through updateValuesForNewDutyStatusChange, which fills per-event durations
 * and accumulators, starts shifts through resetShift and raises violations through
 * checkViolations. The results are written back as changed events, a new DriverAcum with dashboard
 * data and a refreshed violation set, each queued for transfer. The helpers read the static
 * hosDriverId, which must be set before any replay.
 */
package bussinessLogic.rulesets.mexico;

import androidx.annotation.NonNull;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.TransferBL;
import bussinessLogic.ViolationBL;
import bussinessLogic.rulesets.EventManagerUtil;

import java.util.ArrayList;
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

public class EventDynamicManagerMexicoBL {

    /**
     * Driver id shared by the helpers for event lookups and new Violation objects; it is assigned
     * in UpdateValuesForDutyStatusChange before the first helper call and keeps the last driver's
     * id afterwards.
     */
    private static int hosDriverId;

    public static void UpdateValuesForDutyStatusChange(Driver driver) {

        try {

            DriverAcum original = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
            // Without a stored DriverAcum nothing is recalculated; beyond this check, the loaded
            // record is not read again.
            if (original == null) {
                return;
            }

            double daysCycle = EventManagerUtil.getDaysCycle(driver.getRuleSet());
            // Looks back one full cycle in epoch seconds: daysCycle days of 86400 seconds each
            // before now.
            long from = (long) (System.currentTimeMillis() / 1000 - daysCycle * 86400.0);
            long startCycleTimestamp = EventManagerUtil.GetStartingCycleTimestamp(driver, from);
            // The start may not predate the current ruleset. When it does, a start 24 hours back
            // is tried, and if that is at or after the ruleset timestamp, the ruleset timestamp is
            // used instead. For example, with the ruleset set 10 days ago the replay starts at the
            // ruleset timestamp, while with it set 2 hours ago the start stays 24 hours back.
            if (startCycleTimestamp < driver.getRuleSetTimestamp()) {
                startCycleTimestamp = System.currentTimeMillis() / 1000 - 86400;
                if (startCycleTimestamp >= driver.getRuleSetTimestamp()) {
                    startCycleTimestamp = driver.getRuleSetTimestamp();
                }
            }
            // Must be assigned before findFirstShiftLaterThatStartTimestamp runs, because the
            // helpers it calls read hosDriverId.
            hosDriverId = driver.getHosDriverId();
            List<Event> originalEvents = EventBL.GetEventsByTimestamps(hosDriverId, startCycleTimestamp, 0);
            // Moves the start to a shift reset found at or after it, then reloads so that only
            // events from that shift on are recalculated.
            startCycleTimestamp = findFirstShiftLaterThatStartTimestamp(driver, originalEvents, startCycleTimestamp);
            List<Event> events = EventBL.GetEventsByTimestamps(hosDriverId, startCycleTimestamp, 0);
            EventBL.RemoveDrivingAutomaticsDisableEvents(events);

            if (events != null && events.size() > 0) {

                DriverAcum newDriverAcum = getResetDriverAcum(driver, startCycleTimestamp);
                List<Violation> violations = new ArrayList<>();

                List<Event> lastDayEvents = new ArrayList<>();

                for (int i = 0; i < events.size(); i++) {

                    // Works on a clone so that events keeps the stored values for the change check
                    // after the loop.
                    Event eventCurrent = (Event) events.get(i).clone();
                    Event eventPrevious = null;

                    // From the second event on, the previous event is the already recalculated
                    // one, so chained values such as onAcum and offAcumUSA build on fresh figures.
                    if(i != 0 && lastDayEvents.size() > 0){
                        eventPrevious = lastDayEvents.get(lastDayEvents.size() - 1);
                    }

                    if(eventPrevious == null){
                        eventPrevious = EventBL.GetBefore(driver.getHosDriverId(), eventCurrent.getTimestamp());

                        // With no earlier stored event, a synthetic OFF at timestamp 0 stands in,
                        // which gives the first event an off-duty span equal to its whole
                        // timestamp in hours, that is, a long rest before it.
                        if (eventPrevious == null) {
                            eventPrevious = new Event();
                            eventPrevious.setNewDriverStatus("OFF");
                            eventPrevious.setHosHeaderId(0);
                            eventPrevious.setTimestamp(0);
                        }
                    }

                    updateValuesForNewDutyStatusChange(eventCurrent, eventPrevious, driver, newDriverAcum, lastDayEvents, violations);

                    // Writes the previous event back into its slot, keeping any change resetShift
                    // made to it, such as clearing its reset marker.
                    if (lastDayEvents.size() > 0){
                        lastDayEvents.set(lastDayEvents.size() - 1, eventPrevious);
                    }

                    lastDayEvents.add(eventCurrent);
                }

                // Each iteration added exactly one entry, so lastDayEvents matches events in
                // length and order, and index i pairs each recalculated event with its stored
                // original; only events that differ are updated and queued.
                int i = 0;
                for (Event event : lastDayEvents) {
                    if(!event.isEqual(events.get(i))){
                        EventBL.UpdateEvent(event);

                        EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                    }
                    i++;
                }

                DriverAcumBL.UpdateDriverAcum(newDriverAcum);

                // adding dashboard data with the last event
                Dashboard dashboard = null;
                // Never empty here because events was non-empty, so this is the event that sets
                // the current status shown on the dashboard.
                Event lastEvent = lastDayEvents.get(lastDayEvents.size() - 1);

                if (lastEvent != null) {
                    ScheduleBL.UpdateChangeStatusSchedule(lastEvent, driver, false);

                    String lastEventNewStatus = EventBL.GetNewDutyStatus(lastEvent);

                    dashboard = new Dashboard(hosDriverId, newDriverAcum.getOnShiftAcum(), newDriverAcum.getDrvShiftAcum(), newDriverAcum.getOnCycleAcum(),
                            newDriverAcum.getLastBreakTimestamp(), lastEventNewStatus, lastEvent.getTimestamp(), lastEvent.getLocation(), driver);

                    // While driving, the next required break is due shiftBreakHours after the last
                    // break; for example, a value of 5 puts it 18000 seconds after
                    // getLastBreakTimestamp.
                    if ("D".equals(lastEventNewStatus)) {
                        int shiftBreakHours = EventManagerUtil.GetShiftBreakHoursAmount(driver.getRuleSet());
                        dashboard.setNext30Break((long) (newDriverAcum.getLastBreakTimestamp() + shiftBreakHours * 3600.0));
                    }
                }

                if (dashboard != null) {
                    DriverAcumBL.AddDriverAcumDashboardToTransfer(newDriverAcum, dashboard);
                } else {
                    DriverAcumBL.AddDriverAcumToTransfer(newDriverAcum);
                }

                // deleting violations
                int violationsDeleted = ViolationBL.DeleteViolationsAfterEventTimestamp(hosDriverId, startCycleTimestamp);

                // Violations from startCycleTimestamp on are regenerated below, so when any were
                // deleted locally, a DELETE_VIOLATIONS transfer carrying that timestamp is queued
                // as well.
                if (violationsDeleted > 0) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("timestamp", startCycleTimestamp);

                    Transfer transfer = new Transfer();
                    transfer.setData(jsonObject.toString());
                    transfer.setHosDriverId(driver.getHosDriverId());
                    transfer.setMotive(Core.TransferMotive.DELETE_VIOLATIONS.ordinal());

                    TransferBL.AddTransferToTransfer(transfer);
                }

                // saving new violations
                violations = ViolationBL.RemoveRepeatedViolations(violations);

                // Each deduplicated violation must pass ValidateViolation against the recalculated
                // events before it is stored, and the local id returned by AddViolation is set on
                // it before it is queued.
                for (Violation violation : violations) {

                    if (!EventBL.ValidateViolation(violation, lastDayEvents))
                        continue;

                    violation.setLocalViolationId(ViolationBL.AddViolation(violation));

                    ViolationBL.AddViolationToTransferByDynamicAlgorithm(violation);
                }

                return;
            }
        }
        catch (Exception e){

        }
    }

    /**
     * Raises up to three violations for a driving segment just added to newDriverAcum. It is
     * called only from the D branch of updateValuesForNewDutyStatusChange, before eventCurrent is
     * appended to lastDayEvents.
     */
    private static void checkViolations(Event eventCurrent, Event eventPrevious, Driver driver, DriverAcum newDriverAcum, List<Event> lastDayEvents, List<Violation> violations){

        if(newDriverAcum != null){
            try {
                // Driving since the last break counts only events already in lastDayEvents, so the
                // current segment's raw duration, not its exemption-reduced driving, is added
                // separately.
                double drivingAmount = getDrivingHoursSince(lastDayEvents, newDriverAcum.getLastBreakTimestamp());
                double oldDrivingAcum = 0;

                if ("D".equals(EventBL.GetNewDutyStatus(eventPrevious))) {
                    oldDrivingAcum = eventCurrent.getDurationTime();
                    drivingAmount += oldDrivingAcum;
                }

                int shiftHoursBreak = EventManagerUtil.GetShiftBreakHoursAmount(driver.getRuleSet());

                // vioBreak acts as a once-per-break flag: it is set here and cleared by resetShift
                // or by a new break in the off-duty branch. The violation is dated where the limit
                // was crossed; for example, with a 5-hour limit and 5.5 hours driven, it is 1800
                // seconds before eventCurrent.
                if (newDriverAcum.getVioBreak() == 0 && drivingAmount >= shiftHoursBreak) {
                    long timestampVio = eventCurrent.getTimestamp() - (long) ((drivingAmount - shiftHoursBreak) * 3600);
                    Violation violation = new Violation(hosDriverId, eventPrevious.getTimestamp(), timestampVio, 4,
                            "30 Minutes break");

                    newDriverAcum.setVioBreak(1);

                    violations.add(violation);
                }

                int shiftHoursDriving = EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(), 0, false);

                int drivingShiftViolationCode = EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet());
                // Checked only when the ruleset yields a positive violation code and a positive
                // driving-shift limit, and at most once per shift through vioDrvShift.
                if (drivingShiftViolationCode > 0 && shiftHoursDriving > 0 && newDriverAcum.getDrvShiftAcum() >= shiftHoursDriving && newDriverAcum.getVioDrvShift() == 0) {
                    Violation violation = new Violation(hosDriverId, eventPrevious.getTimestamp(), eventCurrent.getTimestamp(), drivingShiftViolationCode,
                            String.valueOf(shiftHoursDriving) + "-Hours Shift Driving Limit");

                    newDriverAcum.setVioDrvShift(1);

                    violations.add(violation);
                }

                // Driving in the 24 hours before eventCurrent plus the current segment must not
                // exceed 14 hours; no flag guards this check, so each qualifying segment adds
                // another violation.
                double dayDrivingAmount = getDrivingHoursSince(lastDayEvents, eventCurrent.getTimestamp() - 86400);
                if (dayDrivingAmount + oldDrivingAcum > 14) {
                    long timestampVio = eventCurrent.getTimestamp();
                    Violation violation = new Violation(hosDriverId, eventPrevious.getTimestamp(), timestampVio, 23,
                            "More than 14 hours driving in 24 Hours");

                    violations.add(violation);
                }
            }
            catch (Exception e){
                Utils.SendErrorToFirebaseCrashlytics("EventDynamicManagerMexicoBL.checkViolations: ", e.getMessage());
            }
        }
    }

    /**
     * Replays originalEvents with a throwaway DriverAcum, an unused violation list and an empty
     * lastDayEvents, only to set reset markers. It returns the timestamp of the last event in the
     * first run of consecutive resets at or after startTimestamp; for example, resets at t1 and t2
     * followed by a non-reset event return t2. If no reset is found, or the run lasts to the end
     * of the list, startTimestamp is returned.
     */
    private static long findFirstShiftLaterThatStartTimestamp(Driver driver, List<Event> originalEvents, long startTimestamp) {

        if (originalEvents != null) {

            List<Violation> violations = new ArrayList<>();
            List<Event> lastDayEvents = new ArrayList<>();
            DriverAcum newDriverAcum = new DriverAcum();

            long shiftValidation = 0;
            Event eventPrevious;

            for (int i = 0; i < originalEvents.size(); i++) {

                eventPrevious = null;
                // Unlike the main loop, the previous event is the raw list neighbour, which the
                // prior iteration has already updated in place.
                if(i > 0){
                    eventPrevious = originalEvents.get(i - 1);
                }

                if (eventPrevious == null) {
                    eventPrevious = EventBL.GetBefore(driver.getHosDriverId(), originalEvents.get(i).getTimestamp());
                }

                if (eventPrevious == null) {
                    eventPrevious = new Event();
                    eventPrevious.setNewDriverStatus("OFF");
                    eventPrevious.setHosHeaderId(0);
                    eventPrevious.setTimestamp(0);
                }

                updateValuesForNewDutyStatusChange(originalEvents.get(i), eventPrevious, driver, newDriverAcum, lastDayEvents, violations);

                if (originalEvents.get(i).getResetType() > 0 && originalEvents.get(i).getTimestamp() >= startTimestamp) {
                    shiftValidation = originalEvents.get(i).getTimestamp();
                } else if (shiftValidation != 0) {
                    return shiftValidation;
                }
            }
        }

        return startTimestamp;
    }

    /**
     * Sums driving hours after timestamp and returns 0 for a null or empty list. Each event's
     * driving covers the span since its predecessor, so the first listed event is skipped.
     * Instead, if that event starts after timestamp and the stored event before timestamp is D,
     * the gap is counted directly; for example, timestamp T, a first event at T+3600 and a D event
     * before T add 1.0 hour.
     */
    private static double getDrivingHoursSince(List<Event> events, long timestamp) {

        double hoursDrivingSince = 0;
        List<Event> oldEvents = events;
        if (oldEvents != null) {
            if (oldEvents.size() > 0 && oldEvents.get(0).getTimestamp() > timestamp) {
                Event eventSecondDay = EventBL.GetBefore(hosDriverId, timestamp);
                if (eventSecondDay != null) {

                    if ("D".equals(eventSecondDay.getNewDriverStatus())) {
                        hoursDrivingSince += (double) (oldEvents.get(0).getTimestamp() - timestamp) / 3600;
                    }
                }
            }

            for (Event event : oldEvents) {
                if (oldEvents.indexOf(event) != 0 && event.getTimestamp() > timestamp) {
                    hoursDrivingSince += event.getDriving();
                }
            }
        }
        return hoursDrivingSince;
    }

    /**
     * Adds up scattered off-duty time after timestampSince: the gap before the first listed event
     * when that event has off-duty time, then the offDuty hours of later listed events and of
     * eventCurrent. If the total exceeds half an hour, it returns the last contributing timestamp,
     * otherwise 0; for example, 0.25 and 0.3 hours give 0.55 and the later timestamp, while
     * exactly 0.5 gives 0. timestampNow only feeds the GetBefore lookup, whose result is checked
     * just for null.
     */
    private static long getLast30BreakAccumulated(long timestampSince, long timestampNow, Event eventCurrent, List<Event> events) {

        double last30breakAmount = 0;
        long last30BreakTimestamp = 0;
        List<Event> oldEvents = events;
        if (oldEvents != null && oldEvents.size() > 0) {
            if (oldEvents.get(0).getOffDuty() > 0 && oldEvents.get(0).getTimestamp() > timestampSince) {
                Event eventSecondDay = EventBL.GetBefore(hosDriverId, timestampNow);
                if (eventSecondDay != null) {
                    last30breakAmount += (double) (oldEvents.get(0).getTimestamp() - timestampSince) / 3600;
                    last30BreakTimestamp = oldEvents.get(0).getTimestamp();
                }
            }
            for (Event event : oldEvents) {
                if (oldEvents.indexOf(event) != 0 && event.getTimestamp() > timestampSince) {
                    if (event.getOffDuty() > 0) {
                        last30breakAmount += event.getOffDuty();
                        last30BreakTimestamp = event.getTimestamp();
                    }
                }
            }
            if (eventCurrent.getTimestamp() > timestampSince && eventCurrent.getOffDuty() > 0) {
                last30breakAmount += eventCurrent.getOffDuty();
                last30BreakTimestamp = eventCurrent.getTimestamp();
            }
        }
        if (last30breakAmount > 0.5) {
            return last30BreakTimestamp;
        }
        return 0;
    }

    /**
     * Starting accumulator for a replay: zeros, with selected positions of the DriverAcum
     * constructor set to startCycleTimestamp.
     */
    @NonNull
    private static DriverAcum getResetDriverAcum(Driver driver, long startCycleTimestamp) {
        return new DriverAcum(driver.getHosDriverId(), 0, 0, 0, startCycleTimestamp, startCycleTimestamp, 0, 0, 0, 0,
                0, startCycleTimestamp, 0, startCycleTimestamp, 0, startCycleTimestamp,
                0, startCycleTimestamp, 0, 0, 0, 0, 0, 0, 0,
                startCycleTimestamp, startCycleTimestamp, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    /**
     * Starts a new shift at eventCurrent by clearing driving-shift time and the shift-related
     * violation flags. The type 1 reset marker moves forward from eventPrevious to eventCurrent,
     * so along a chain of off-duty events that each meet the reset threshold, only the latest
     * keeps it.
     */
    private static void resetShift(DriverAcum driverAcum, Event eventCurrent, Event eventPrevious) {
        driverAcum.setDrvShiftAcum(0);
        driverAcum.setShiftStartTimestamp(eventCurrent.getTimestamp());
        driverAcum.setVioDrvShift(0);
        driverAcum.setVioShift(0);
        driverAcum.setVioBreak(0);

        eventCurrent.setdAcum(0);

        if (eventPrevious.getResetType() == 1) {
            eventPrevious.setResetType(0);
        }

        eventCurrent.setResetType(1);
    }

    /**
     * Fills eventCurrent's figures from the span since eventPrevious and adds driving to
     * newDriverAcum. All per-event counters are cleared first, so only the branch for
     * eventPrevious's status fills any, and the 24H counters stay zero here.
     */
    private static void updateValuesForNewDutyStatusChange(Event eventCurrent, Event eventPrevious, Driver driver, DriverAcum newDriverAcum, List<Event> lastDayEvents, List<Violation> violations) {
        eventCurrent.setResetType(0);
        eventCurrent.setOnAcum(0);
        eventCurrent.setdAcum(0);
        eventCurrent.setOnDuty(0);
        eventCurrent.setOffAcum(0);
        eventCurrent.setOnDuty24H(0);
        eventCurrent.setOffDuty(0);
        eventCurrent.setOffDuty24H(0);
        eventCurrent.setDriving(0);
        eventCurrent.setDriving24H(0);
        eventCurrent.setOffAcumUSA(0);

        if (eventPrevious != null) {

            // Timestamps are in seconds, so a 5400-second gap, for example, gives 1.5 hours.
            double lastEventTime = (eventCurrent.getTimestamp() - eventPrevious.getTimestamp()) / 3600.0;
            eventCurrent.setDurationTime(lastEventTime);

            String eventPreviousDutyStatus = EventBL.GetNewDutyStatus(eventPrevious);
            switch (eventPreviousDutyStatus) {
                case "D": {

                    // Only automatic driving events add driving time; a D event that fails
                    // isEventDrivingAutomatic leaves this segment at zero.
                    if (EventBL.isEventDrivingAutomatic(eventPrevious)) {

                        if(eventPrevious.getClientData1() == 1){ // Event with driiving automatics disabled. no driving will be added
                            break;
                        }

                        // The exemption reported by GetAmountExemption is taken off the span and
                        // the result is floored at zero, so driving never goes negative.
                        double durationTimeConsiderEventExemption = lastEventTime - EventBL.GetAmountExemption(eventPrevious, eventCurrent, driver);
                        durationTimeConsiderEventExemption = Math.max(0, durationTimeConsiderEventExemption);
                        eventCurrent.setDriving(durationTimeConsiderEventExemption);
                        eventCurrent.setdAcum(durationTimeConsiderEventExemption);
                        newDriverAcum.setDrvShiftAcum(newDriverAcum.getDrvShiftAcum() + durationTimeConsiderEventExemption);

                        checkViolations(eventCurrent, eventPrevious, driver, newDriverAcum, lastDayEvents, violations);
                    }
                    break;
                }

                case "ON":
                case "YM":
                case "PS": {
                    // onAcum chains only through consecutive ON, YM or PS events, since every
                    // other branch leaves it at the zero set above.
                    double durationTimeConsiderEventExemption = lastEventTime - EventBL.GetAmountExemption(eventPrevious, eventCurrent, driver);
                    durationTimeConsiderEventExemption = Math.max(0, durationTimeConsiderEventExemption);
                    eventCurrent.setOnAcum(eventPrevious.getOnAcum() + durationTimeConsiderEventExemption);
                    eventCurrent.setOnDuty(durationTimeConsiderEventExemption);
                    break;
                }

                case "SB":
                case "PU":
                case "OFF": {
                    long currentLastBreakTimestamp = newDriverAcum.getLastBreakTimestamp();

                    // Off-duty time uses the raw span with no exemption, and offAcumUSA chains
                    // only through consecutive SB, PU or OFF events; for example, 6 hours OFF
                    // followed by 5 hours SB gives 11 hours.
                    eventCurrent.setOffDuty(lastEventTime);
                    eventCurrent.setOffAcumUSA(eventPrevious.getOffAcumUSA() + lastEventTime);

                    // Reaching the ruleset's reset hours of continuous off time starts both a new
                    // shift and a new cycle at eventCurrent.
                    if (eventCurrent.getOffAcumUSA() >= EventManagerUtil.getShiftResetHours(driver.getRuleSet())) {
                        resetShift(newDriverAcum, eventCurrent, eventPrevious); // Reset shift
                        newDriverAcum.setCycleStartTimestamp(eventCurrent.getTimestamp());
                    }

                    long lastBreakTime = 0;
                    // Half an hour of continuous off time counts as a break by itself; shorter
                    // stretches fall back to adding up scattered off time since the last recorded
                    // break.
                    if (eventCurrent.getOffAcumUSA() >= 0.5) {
                        lastBreakTime = eventCurrent.getTimestamp();
                    } else {
                        // look back 5.5 hours for accumulated off-duty time
                        long minTime = eventCurrent.getTimestamp() - 19800L;
                        long last30BreakAmount = getLast30BreakAccumulated(currentLastBreakTimestamp, minTime, eventCurrent, lastDayEvents);
                        if (last30BreakAmount > 0) {
                            lastBreakTime = last30BreakAmount;
                        }
                    }

                    if(lastBreakTime > 0){
                        newDriverAcum.setLastBreakTimestamp(lastBreakTime);
                        newDriverAcum.setVioBreak(0);
                    }

                    break;
                }

                default:
                    break;
            }
        }
    }
}
