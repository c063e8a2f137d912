/*
 * Rebuilds a driver's hours-of-service counters for the Canadian oilfield rule set by replaying
 * stored duty-status events in time order, then saves the changed events, the driver, a new
 * DriverAcum and any shift violations found. The cycle start is found first, events between cycle
 * and shift start seed the daily counters, and then every event from the shift start is replayed.
 * Each replay step goes through updateValuesForNewDutyStatusChange, which chooses an off, SB,
 * on-duty or driving handler by the previous status. Adverse conditions, a pending PS event and
 * shift allowances are held in static fields shared across replays.
 */
package bussinessLogic.rulesets.oilfieldCanada;

import androidx.annotation.NonNull;

import apollo.hos.R;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.rulesets.EventManagerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import modelClasses.Dashboard;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Violation;
import modelClasses.event.Event;
import modelClasses.event.EventTypeInfo;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

public class EventDynamicManagerOilfieldCanadaBL {

    /**
     * Set once a driving event with adverse conditions is replayed; it then stays on for each
     * later event of the same replay. Each entry point clears it before its loop.
     */
    private static boolean isAdverseConditionsStarted = false;
    /**
     * First PS event of an unresolved PS run. It is cleared when driving follows or a shift
     * resets, and it is handed to the day-level manager with each step.
     */
    private static Event lastPSEvent = null;
    /**
     * Limits in hours, written by UpdateAllowedValues just before each shift violation check. A
     * value of 0 turns off that check.
     */
    private static int allowedShiftDriving, allowedShiftOnDuty, allowedShiftFrame, allowedCycleOnDuty;
    private static final String TAG = "EventDynamicManagerOilfieldCanadaBL";

    //METHODS TO GENERATE A DRIVER ACUM - ANDROID
    public static void UpdateValuesForDutyStatusChange(Driver driver, long occurrenceTimestamp){
    // Entry point: recomputes everything from the cycle that holds occurrenceTimestamp. If no
    // DriverAcum is stored, or no events exist from the shift start, nothing is written. Any
    // exception is logged and ends the rest of the run.
    try {
        // Cleared so that adverse conditions from an earlier replay do not carry over.
        isAdverseConditionsStarted = false;
        DriverAcum lastDriverAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
        if (lastDriverAcum != null){
            updateCurrentDriverAcumForCanada(lastDriverAcum, driver);

            long startingCycle = EventManagerUtil.GetStartingCycleTimestamp(driver,
                    occurrenceTimestamp);


            // Scratch accumulator whose counters all start at zero and whose timestamps all start
            // at the cycle start. The replay between cycle and shift fills its daily and cycle
            // counters.
            DriverAcum driverAcumTmp = new DriverAcum(driver.getHosDriverId(), 0, 0, 0, startingCycle,
                    startingCycle, 0, 0, 0, 0, 0, startingCycle,
                    0,startingCycle, 0, startingCycle, 0, startingCycle, 0, 0, 0, 0, 0, 0,
                    0, startingCycle, startingCycle, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);

            // Receives the replayed clones of the events before the shift start. They become the
            // head of adjustedEvents, and each of them is saved later.
            List<Event> oldEvents = new ArrayList<>();
            long startingShift = calculateVariablesBetweenCycleAndShift(driver, startingCycle,
                    driverAcumTmp, oldEvents);


            // Get all events.
            List<Event> updatedEvents = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), startingShift, 0);

            // Automatic driving events that are marked as disabled are taken out before the
            // replay, so they neither add time nor act as predecessors.
            EventBL.RemoveDrivingAutomaticsDisableEvents(updatedEvents);

            if (updatedEvents != null && updatedEvents.size() > 0){
                // The new accumulator starts the shift at startingShift. It takes its cycle and
                // daily counters from the scratch accumulator, and its off-24h and PU values from
                // the stored one.
                DriverAcum newDriverAcum = new DriverAcum(driver.getHosDriverId(), 0, 0,
                        driverAcumTmp.getOnCycleAcum(), startingShift, startingCycle, 0, 0, 0, 0,
                        0, startingShift, 0,startingShift, 0, startingShift, 0,
                        startingShift, driverAcumTmp.getDrvDailyAcum(), driverAcumTmp.getOnDailyAcum(),
                        driverAcumTmp.getOffDailyAcum(), driverAcumTmp.getSbDailyAcum(),
                        driverAcumTmp.getSb10HDaily(), driverAcumTmp.getOff8HDailyAcum(),
                        driverAcumTmp.getOff10HDaily(), lastDriverAcum.getOff24HTimestamp(), startingCycle,
                        driverAcumTmp.getVioDrvDaily(), driverAcumTmp.getVioOnDaily(), 0, 0, 0,
                        driverAcumTmp.getSb8HDaily(), driverAcumTmp.getOff2HDailyAcum(), driverAcumTmp.getOffDutyTimeDeferred(),
                        lastDriverAcum.getPuDailyAcum(), lastDriverAcum.getPu24HTimestamp());

                // These extra off-24h timestamps are not constructor arguments, so they are copied
                // from the stored accumulator one by one.
                newDriverAcum.setOff24HTimestamp2(lastDriverAcum.getOff24HTimestamp2());
                newDriverAcum.setOff24HTimestamp3(lastDriverAcum.getOff24HTimestamp3());

                List<Violation> violations = new ArrayList<>();
                List<Event> adjustedEvents = new ArrayList<>(oldEvents);
                int i = 0;
                Dashboard dashboardToTransfer = null;
                // Cleared so that a PS run from the pre-shift replay does not reach into the main
                // replay.
                lastPSEvent = null;
                while(i < updatedEvents.size()){
                    Event nextEvent = null;
                    // A clone is replayed, so the stored original in updatedEvents stays unchanged
                    // for the isEqual comparison on save.
                    Event currentTmpEvent = (Event) updatedEvents.get(i).clone();
                    Event prevTmpEvent = null;

                    // For the first event, the predecessor comes from the database only when no
                    // events before the shift were replayed.
                    if (adjustedEvents.size() > 0){
                        // When the pre-shift replay produced events, the last of them becomes the
                        // predecessor. Its counters are already rebuilt, unlike a database copy.
                        prevTmpEvent = adjustedEvents.get(adjustedEvents.size() - 1);
                    }
                    if (prevTmpEvent == null){
                        // Used only when no event has been replayed yet. If there is no earlier
                        // stored event either, a synthetic OFF event at timestamp 0 stands in, so
                        // the first step always has a predecessor.
                        prevTmpEvent = EventBL.GetBefore(driver.getHosDriverId(), currentTmpEvent.getTimestamp());
                        if (prevTmpEvent == null) {
                            prevTmpEvent = new Event();
                            prevTmpEvent.setNewDriverStatus(EventTypeInfo.DUTY_STATUS_OFF.getShortName());
                            prevTmpEvent.setHosHeaderId(0);
                            prevTmpEvent.setTimestamp(0);
                        }
                    }
                    if (i < updatedEvents.size() - 1){
                        // The look-ahead is the stored original, not a clone.
                        nextEvent = updatedEvents.get(i + 1);
                    }
                    // Updates currentTmpEvent, and the predecessor too when a shift reset marks
                    // it. It also updates newDriverAcum and may append to violations.
                    updateValuesForNewDutyStatusChange(currentTmpEvent, prevTmpEvent, nextEvent, driver, newDriverAcum,
                            adjustedEvents, violations, updatedEvents);
                    if(adjustedEvents.size() > 0){
                        // Puts the predecessor back in the last slot, so changes made to it during
                        // this step are the ones that get saved.
                        adjustedEvents.set(adjustedEvents.size() - 1, prevTmpEvent);
                    }

                    // Computed after the step, so the additional data reflects the accumulator as
                    // it stands once this event has been counted.
                    currentTmpEvent.setAdditionalData(EventBL.GetAdditionalData(driver, newDriverAcum, currentTmpEvent,
                            prevTmpEvent));
                    adjustedEvents.add(currentTmpEvent);
                    i++;
                }

                // Updating events.
                i = 0;
                // adjustedEvents holds the pre-shift clones first and then one clone per
                // updatedEvents entry. So for i at or past deletedEventSize, its stored original
                // is updatedEvents.get(i - deletedEventSize). With 2 pre-shift clones, adjusted
                // index 5 maps to updatedEvents index 3.
                int deletedEventSize = oldEvents.size();
                for (Event adjustedEvent : adjustedEvents) {
                    // Pre-shift clones have no original in updatedEvents to compare with, so every
                    // one of them is saved and queued for transfer.
                    if (i < deletedEventSize){
                        // When we are inside here it means that
                        // we are going to start adding or deleting
                        // this event.
                        EventBL.UpdateEvent(adjustedEvent);
                        EventBL.AddEventToTransfer(adjustedEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                    }
                    else  if (!adjustedEvent.isEqual(updatedEvents.get(i - deletedEventSize))){
                        // When we are inside here it means that
                        // we are updating this event.
                        EventBL.UpdateEvent(adjustedEvent);
                        EventBL.AddEventToTransfer(adjustedEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                    }
                    // else the event is the same as the event that we have on the database.

                    i++;
                }

                // Load the deferral information of the current day into the new driver acum.
                LoadDeferralInformation(newDriverAcum, driver);

                // Save Updated Driver.
                DriverBL.UpdateDriver(driver);
                // Update Driver Acum
                DriverAcumBL.UpdateDriverAcum(newDriverAcum);

                // Adjusting schedule.
                Event nextEvent = adjustedEvents.get(adjustedEvents.size() - 1);
                // Always true here, because the main loop added at least one event. The last
                // replayed event sets the schedule and the dashboard status.
                if (nextEvent != null){
                    ScheduleBL.UpdateChangeStatusSchedule(nextEvent, driver,
                            EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(nextEvent.getHosRuleSetId(),
                                    nextEvent.getAdverseConditions()));
                    String newDutyStatus = EventBL.GetNewDutyStatus(nextEvent);
                    dashboardToTransfer = new Dashboard(newDriverAcum.getHosDriverId(), newDriverAcum.getOnShiftAcum(),
                            newDriverAcum.getDrvShiftAcum(), newDriverAcum.getOnCycleAcum(),
                            newDriverAcum.getLastBreakTimestamp(), newDutyStatus, nextEvent.getTimestamp(),
                            nextEvent.getLocation(), driver);
                }

                if (dashboardToTransfer != null)
                    DriverAcumBL.AddDriverAcumDashboardToTransfer(newDriverAcum, dashboardToTransfer);
                else
                    DriverAcumBL.AddDriverAcumToTransfer(newDriverAcum);

                // Adjust Violations.
                EventBL.adjustViolationsInServerFromViolationList(violations, startingCycle, driver.getHosDriverId(),
                        driver.getRuleSet());
            }
        }
    }
    catch (Exception e){
        // A failure at any step skips every step after it, including the saves and the violation
        // sync.
        Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateValuesForDutyStatusChange: ", e.getMessage());
    }
    }
    //METHODS TO GENERATE A DRIVER ACUM - ANDROID
    private static long calculateVariablesBetweenCycleAndShift(Driver driver, long startingCycle,
                                                              DriverAcum driverAcum, List<Event> returnNewEvents){
        // Replays from the cycle start to find where the current shift begins. It returns the
        // timestamp of that shift start; startingShift equals startingCycle when no later shift
        // reset is found.
        long startingShift = getTimestampOfFirstShiftLaterThanCycleReset(startingCycle, driver);
        // The search above replays events and can turn on the adverse flag, so the flag is cleared
        // again before this replay.
        isAdverseConditionsStarted = false;

        // Only when the shift starts after the cycle start is there a stretch to replay. Otherwise
        // driverAcum keeps its values at the cycle start.
        if (startingShift > startingCycle) {
            driverAcum.setShiftStartTimestamp(startingShift);
            driverAcum.setSbSplitTimestamp(startingShift);
            driverAcum.setOffSplitTimestamp(startingShift);
            driverAcum.setLastBreakTimestamp(startingShift);

            List<Event> eventsBetweenCycleAndShift = EventBL.GetEventsByTimestamps(driver.getHosDriverId(),
                    startingCycle, startingShift);

            // This branch needs at least one event strictly before the shift start, so the stretch
            // holds real activity to replay.
            if (eventsBetweenCycleAndShift != null && eventsBetweenCycleAndShift.size() > 0 &&
                    eventsBetweenCycleAndShift.get(0).getTimestamp() < startingShift) {
                Event eventBefore = EventBL.GetBefore(driver.getHosDriverId(), startingCycle);

                if (eventBefore != null){
                    // Put in front as the first predecessor. At i = 0 the list of new events is
                    // still empty, so that event has its counters zeroed and nothing else. It only
                    // serves to anchor the next step.
                    eventsBetweenCycleAndShift.add(0, eventBefore);
                }

                List<Violation> violations = new ArrayList<>();
                for (int i = 0; i < eventsBetweenCycleAndShift.size(); i++){
                    Event previousEvent = null;
                    if (returnNewEvents.size() > 0){
                        previousEvent = returnNewEvents.get(returnNewEvents.size() - 1);
                    }
                    // Replayed as a clone, so the stored events in this range stay unchanged.
                    Event event = (Event) eventsBetweenCycleAndShift.get(i).clone();
                    Event nextEvent = null;

                    if (i < eventsBetweenCycleAndShift.size() - 1){
                        nextEvent = eventsBetweenCycleAndShift.get(i + 1);
                    }
                    updateValuesForNewDutyStatusChange(event, previousEvent, nextEvent, driver, driverAcum,
                            returnNewEvents, violations, eventsBetweenCycleAndShift);
                    if (returnNewEvents.size() > 0){
                        returnNewEvents.set(returnNewEvents.size() - 1, previousEvent);
                    }
                    returnNewEvents.add(event);
                }
                // The last replayed clone is dropped from the returned list. The list is never
                // empty here, because the loop added at least one event.
                returnNewEvents.remove( returnNewEvents.size() - 1);

            } else if (eventsBetweenCycleAndShift != null && eventsBetweenCycleAndShift.size() > 0) {
                double offDutyTime = 0;

                // With no cycle start, that is a timestamp of 0, the gap is left at 0 hours.
                // Example: cycle 1000 and shift 37000 give 36000 / 3600 = 10 hours.
                if (startingCycle > 0)
                    offDutyTime = (startingShift - startingCycle)/3600.0;
                try{
                    Event prevEvent = EventBL.GetBefore(driver.getHosDriverId(),
                            startingCycle);
                    if (prevEvent == null) {
                        prevEvent = new Event();
                        prevEvent.setNewDriverStatus(EventTypeInfo.DUTY_STATUS_OFF.getShortName());
                        prevEvent.setHosHeaderId(0);
                        prevEvent.setTimestamp(0);
                    }
                    Event event = eventsBetweenCycleAndShift.get(0);
                    // Seeds the daily off and SB counters of driverAcum through the day-level
                    // manager. A fresh list stands in for the violations, so any violations from
                    // here are thrown away.
                    DayEventDynamicManagerOilfieldCanada.updateOffAndSBVariablesInsideDay(getOffEventsFromEvents(eventsBetweenCycleAndShift,
                            event),
                            event,  prevEvent,
                            driver, new ArrayList<>(), driverAcum,
                            offDutyTime, 0, false, false);
                }
                catch (Exception ignored){
                }
            }
        }
        return startingShift;
    }

    /**
     * Builds the list that the reset search needs. It holds every event from the cycle start on,
     * led by the latest earlier event that is not an automatic driving event marked as an error.
     */
    public static long getTimestampOfFirstShiftLaterThanCycleReset(long startingCycleTimestamp, Driver driver){
        List<Event> returnEvents = EventBL.GetEventsByTimestamps(driver.getHosDriverId(),
                startingCycleTimestamp, 0);

        List<Event> eventsBefore = EventBL.GetEventsByTimestamps(driver.getHosDriverId(),
                0, startingCycleTimestamp - 1);
        // The events before the cycle are reversed so that the loop meets the most recent one
        // first.
        Collections.reverse(eventsBefore);
        Event eventBefore = null;

        for (Event event : eventsBefore){
            if (!EventBL.isAutomaticDrivingEventMarkedAsError(event)){
                eventBefore = event;
                break;
            }
        }

        if (eventBefore != null){
            // Put in front so that the first event at or after the cycle start has a real
            // predecessor in the replay.
            returnEvents.add(0, eventBefore);
        }

        return findFirstShiftLaterThanCycleReset(driver, returnEvents, startingCycleTimestamp);
    }

    /**
     * Replays the events into a throwaway accumulator just to learn their reset types. The events
     * in returnEvents are changed in place, and no look-ahead is passed.
     */
    private static long findFirstShiftLaterThanCycleReset(Driver driver, List<Event> returnEvents, long startCycle){
        if (returnEvents != null){
            List<Violation> returnViolations = new ArrayList<>();
            List<Event> dictionaryEvents = new ArrayList<>();
            DriverAcum returnLongestAcum = new DriverAcum();
            // Holds the newest timestamp of the current run of reset events at or after the cycle
            // start. 0 means no run has been seen yet.
            long resetTimestamp = 0;

            for (int i = 0; i < returnEvents.size(); i++){
                Event prevDiccEvent = null;
                if (i > 0) {
                    prevDiccEvent = returnEvents.get(i - 1);
                }

                if (prevDiccEvent == null){
                    // Used only at index 0, for the same predecessor fallback as the main replay.
                    prevDiccEvent = EventBL.GetBefore(driver.getHosDriverId(), returnEvents.get(i).getTimestamp());
                }

                if (prevDiccEvent == null){
                    prevDiccEvent = new Event();
                    prevDiccEvent.setNewDriverStatus(EventTypeInfo.DUTY_STATUS_OFF.getShortName());
                    prevDiccEvent.setHosHeaderId(0);
                    prevDiccEvent.setTimestamp(0);
                }

                updateValuesForNewDutyStatusChange(returnEvents.get(i), prevDiccEvent, null, driver,
                        returnLongestAcum, dictionaryEvents, returnViolations, returnEvents);

                // A run of reset events at or after the cycle start moves resetTimestamp forward.
                // Example: resets at 500 and 900, followed by a plain event, return 900.
                if (returnEvents.get(i).getResetType() > 0 && returnEvents.get(i).getTimestamp() >= startCycle){
                    resetTimestamp = returnEvents.get(i).getTimestamp();
                }
                else if (resetTimestamp != 0){
                    // The first event without a reset after a run ends the search. If the run goes
                    // on to the end of the list, the loop finishes and startCycle is returned.
                    return resetTimestamp;
                }
            }
        }
        return startCycle;
    }

    /**
     * Rebuilds the counters of one event from its predecessor and updates dAcum. The previous
     * event's status decides which handler adds the elapsed time. nextEvent is accepted but not
     * used here.
     */
    public static void updateValuesForNewDutyStatusChange(Event newEvent, Event prevEvent,
                                                          Event nextEvent, Driver driver,
                                                          DriverAcum dAcum, List<Event> dictionaryEvents,
                                                          List<Violation> returnViolations,
                                                          List<Event> recordCollection){
        // Everything is zeroed first, so a replayed event never keeps stale totals. With a null
        // predecessor, the zeroing is all that happens.
        newEvent.setResetType(0);

        newEvent.setOnAcum(0);
        newEvent.setdAcum(0);
        newEvent.setOffAcum(0);
        newEvent.setOnDuty(0);
        newEvent.setOnDuty24H(0);
        newEvent.setOffDuty(0);
        newEvent.setOffDuty24H(0);
        newEvent.setDriving(0);
        newEvent.setDriving24H(0);

        if (prevEvent != null){
            try{
                String prevEventStatus = EventBL.GetNewDutyStatus(prevEvent);
                String newEventStatus = EventBL.GetNewDutyStatus(newEvent);
                double dutyTime = 0;

                // Load the deferral information of the current day.
                LoadDeferralInformation(dAcum, driver);
                // This will get the new start day time.
                dAcum.setDayStartTimestamp(EventBL.GetDayStartTime(dAcum.getDayStartTimestamp(), newEvent.getTimestamp()));

                // Elapsed hours since the predecessor. Example: 1000 to 8200 seconds gives 7200 /
                // 3600 = 2.0 hours.
                dutyTime = (newEvent.getTimestamp() - prevEvent.getTimestamp())/3600.0;
                newEvent.setDurationTime(dutyTime);

                switch (prevEventStatus){
                    // OFF, PU and ON-WT time all count as off. considerOnAcum is false here.
                    case "OFF":
                    case "PU":
                    case "ON-WT":
                        offDutyTime(newEvent, prevEvent, newEvent.getDurationTime(), driver, dAcum,
                                dictionaryEvents, recordCollection, returnViolations, false);
                        break;
                    case "ON":
                    case "YM":
                        onDutyTime(newEvent, prevEvent, driver, dAcum,
                                dictionaryEvents, recordCollection, returnViolations, dutyTime);
                        break;
                    case "D":
                        ResetPS();
                        // An automatic driving period with clientData1 == 1 adds no time. The new
                        // event just carries on the predecessor's on-duty and driving totals.
                        if (EventBL.isEventDrivingAutomatic(prevEvent) && prevEvent.getClientData1() == 1){
                            newEvent.setOnAcum(prevEvent.getOnAcum());
                            newEvent.setdAcum(prevEvent.getdAcum());
                            break;
                        }
                        drivingDutyTime(newEvent, prevEvent, driver, dAcum,
                                dictionaryEvents, recordCollection, returnViolations, dutyTime);
                        break;
                    case "SB":
                        sbDutyTime(newEvent, prevEvent, newEvent.getDurationTime(), driver, dAcum,
                                returnViolations, dictionaryEvents, recordCollection);
                        break;
                    case "PS":
                    {
                        // PS time counts as off when an off period of 8 hours or more comes before
                        // any driving (result 2). Otherwise it counts as on duty. Result 1 means
                        // driving came first and ends the PS run. Result 3 keeps the first PS
                        // event of the run.
                        int resultPrevDay = isPSConsideredOffTime(newEvent, recordCollection);
                        if (resultPrevDay == 2){
                            offDutyTime(newEvent, prevEvent, newEvent.getDurationTime(), driver, dAcum,
                                    dictionaryEvents, recordCollection, returnViolations, true);
                        }
                        else{
                            if (resultPrevDay == 1){
                                ResetPS();
                            }
                            else if (resultPrevDay == 3 && lastPSEvent == null){
                                lastPSEvent = prevEvent;
                            }
                            onDutyTime(newEvent, prevEvent, driver, dAcum,
                                    dictionaryEvents, recordCollection, returnViolations, dutyTime);
                        }
                        break;
                    }
                    default:
                        break;
                }

                // This method will verify if the driver is finish with his deferral day and update the value off this date.
                if (dAcum.getDeferralDay() == 1 && ((dAcum.getOff8HDailyAcum() >= 8 && dAcum.getOffDailyAcum() >= 2) ||
                    dAcum.getSbDailyAcum() >= 10)){
                    // A deferral day of 1 ends once the day has 8 hours of off time together with
                    // 2 hours of daily off time, or 10 hours of SB.
                    dAcum.setDeferralDay(0);
                    dAcum.setDeferralTimestamp(0);
                    dAcum.setOffDutyTimeDeferred(0);
                }

                // Check if adverse conditions is enabled for this event.
                updateAdverseConditions(newEvent, driver);

                // Shift limits are checked only when driving starts or ends at this event.
                if (newEventStatus.equals(EventTypeInfo.DUTY_STATUS_D.getShortName()) ||
                        prevEventStatus.equals(EventTypeInfo.DUTY_STATUS_D.getShortName())){
                    checkViolations(newEvent, prevEvent, dAcum, driver, returnViolations, recordCollection);
                }
            }
            catch (Exception e){
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateValuesForDutyStatusChange: ", e.getMessage());
            }
        }
    }

    /**
     * Finds a deferral event inside the 24-hour day that starts at dAcum's day start. Example: a
     * day start of 86400 searches 86400 through 172799. An event code of 0 leaves the deferral
     * fields as they are.
     */
    private static void LoadDeferralInformation(DriverAcum dAcum, Driver driver) {
        try {
            long endTimestampDay = (long)(dAcum.getDayStartTimestamp() + 86400.0 - 1);
            Event deferralEvent = EventBL.existDeferralEventForCanada(driver.getHosDriverId(),
                    dAcum.getDayStartTimestamp(), endTimestampDay);
            if (deferralEvent != null && deferralEvent.getEventCode() != 0) {
                dAcum.setDeferralDay(deferralEvent.getEventCode());
                //Setting the start of the deferral.
                dAcum.setDeferralTimestamp(DayEventManagerOilfieldCanada.GetDayStartTime(dAcum.
                        getDayStartTimestamp(), deferralEvent.getTimestamp()));
                dAcum.setOffDutyTimeDeferred(deferralEvent.getOffDutyTimeDeferred());
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Guard wrapper: it checks nothing when any argument except recordCollection is null. Failures
     * are logged, and a failure skips only the shift check.
     */
    private static void checkViolations(Event newEvent, Event prevEvent,
                                        DriverAcum dAcum, Driver driver,
                                        List<Violation> returnViolations,
                                        List<Event> recordCollection){
        if (newEvent != null && prevEvent != null && dAcum != null &&
                driver != null && returnViolations != null) {
            try{
                checkViolationsShift(newEvent, prevEvent, dAcum, driver, returnViolations, recordCollection);
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".CheckViolations: ", e.getMessage());
            }
        }
    }

    /**
     * Three shift limits are checked: driving time, on-duty time and elapsed shift time. Each
     * raises at most one violation per shift, because its flag is set when the violation is raised
     * and cleared only by ResetShift.
     */
    private static void checkViolationsShift(Event newEvent, Event prevEvent,
                                             DriverAcum dAcum, Driver driver,
                                             List<Violation> returnViolations,
                                             List<Event> recordCollection){
        if (newEvent != null && prevEvent != null && dAcum != null &&
                driver != null && returnViolations != null) {
            try {
                String prevEventStatus = EventBL.GetNewDutyStatus(prevEvent);
                String newEventStatus = EventBL.GetNewDutyStatus(newEvent);

                UpdateAllowedValues(newEvent, dAcum, driver);

                int violationDriving = EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet());
                // A violation code of 0 for the rule set, or an allowance of 0, turns this check
                // off.
                if (dAcum.getVioDrvShift() == 0 && violationDriving > 0 && allowedShiftDriving > 0){
                    // Driving begins with the limit already used up, so the whole gap from the
                    // predecessor to this event is reported.
                    if (newEventStatus.equals(EventTypeInfo.DUTY_STATUS_D.getShortName()) && dAcum.getDrvShiftAcum() >= allowedShiftDriving){
                        Violation violation = new Violation(newEvent.getHosDriverId() , prevEvent.getTimestamp(),
                                newEvent.getTimestamp(),
                                violationDriving,
                                MyApplication.GetAppContext().getString(R.string.x_hrs_shift_driving_limit, allowedShiftDriving));
                        dAcum.setVioDrvShift(1);
                        returnViolations.add(violation);
                    }
                    // A driving period just ended above the limit, so the end time moves back by
                    // the excess. Example: limit 13 and total 14.5 give an excess of 1.5 h, and an
                    // event at 100000 gives 100000 - 5400 = 94600.
                    if (dAcum.getVioDrvShift() == 0 && prevEventStatus.equals(EventTypeInfo.DUTY_STATUS_D.getShortName()) && (dAcum.getDrvShiftAcum() > allowedShiftDriving)){
                        double totalTimeDriving = dAcum.getDrvShiftAcum() - allowedShiftDriving;
                        long violationTimestamp = (long)(newEvent.getTimestamp() - totalTimeDriving * 3600.0);
                        Violation violation = new Violation(newEvent.getHosDriverId() , prevEvent.getTimestamp(),
                                violationTimestamp,
                                violationDriving,
                                MyApplication.GetAppContext().getString(R.string.x_hrs_shift_driving_limit, allowedShiftDriving));
                        dAcum.setVioDrvShift(1);
                        returnViolations.add(violation);
                    }
                }

                int violationOnDuty = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());
                if (dAcum.getVioOnShift() == 0 && violationOnDuty > 0 && allowedShiftOnDuty > 0){
                    if (newEventStatus.equals(EventTypeInfo.DUTY_STATUS_D.getShortName()) && (dAcum.getOnShiftAcum() >= allowedShiftOnDuty)){
                        Violation violation = new Violation(newEvent.getHosDriverId() ,  prevEvent.getTimestamp(), newEvent.getTimestamp(),
                                violationOnDuty,
                                MyApplication.GetAppContext().getString(R.string.x_hrs_shift_onduty_limit, allowedShiftOnDuty));
                        dAcum.setVioOnShift(1);
                        returnViolations.add(violation);
                    }
                    // Same back-dating as for driving, but measured on the on-duty shift total.
                    if (dAcum.getVioOnShift() == 0 && prevEventStatus.equals(EventTypeInfo.DUTY_STATUS_D.getShortName()) && (dAcum.getOnShiftAcum() > allowedShiftOnDuty)){
                        double totalTimeDriving = dAcum.getOnShiftAcum() - allowedShiftOnDuty;
                        long violationTimestamp = (long)(newEvent.getTimestamp() - totalTimeDriving * 3600.0);
                        Violation violation = new Violation(newEvent.getHosDriverId() ,  prevEvent.getTimestamp(), violationTimestamp,
                                violationOnDuty,
                                MyApplication.GetAppContext().getString(R.string.x_hrs_shift_onduty_limit, allowedShiftOnDuty));
                        dAcum.setVioOnShift(1);
                        returnViolations.add(violation);
                    }
                }

                int violationShift = EventManagerUtil.getShiftViolationCode(driver.getRuleSet());
                // The off time found since the shift start stretches the window. Example: shift
                // start 0, frame 16 and 2 off hours give a limit of 18 h = 64800 s.
                double off2HElapsedTime = EventBL.GetOffTimeFromStartShift(driver, dAcum,
                        newEvent, recordCollection);

                if (dAcum.getVioShift() == 0 && violationShift > 0 && allowedShiftFrame > 0){
                    if (newEventStatus.equals(EventTypeInfo.DUTY_STATUS_D.getShortName()) &&
                            (dAcum.getShiftStartTimestamp() + ((allowedShiftFrame + off2HElapsedTime) * 3600.0)) <= newEvent.getTimestamp()){

                        Violation violation = new Violation(newEvent.getHosDriverId(), prevEvent.getTimestamp(), newEvent.getTimestamp(),
                                violationShift,
                                MyApplication.GetAppContext().getString(R.string.hours_elapsed_shift, allowedShiftFrame));
                        dAcum.setVioShift(1);
                        returnViolations.add(violation);
                    }

                    // Driving ended after the window closed, so the violation ends at the moment
                    // the window closed, not at this event.
                    if (dAcum.getVioShift() == 0 && prevEventStatus.equals(EventTypeInfo.DUTY_STATUS_D.getShortName()) &&
                            (dAcum.getShiftStartTimestamp() + ((allowedShiftFrame + off2HElapsedTime) * 3600.0)) < newEvent.getTimestamp()){

                        long resetShiftTimestamp = (long)(dAcum.getShiftStartTimestamp() + ((allowedShiftFrame + off2HElapsedTime) * 3600.0));

                        Violation violation = new Violation(newEvent.getHosDriverId() , prevEvent.getTimestamp(), resetShiftTimestamp,
                                violationShift,
                                MyApplication.GetAppContext().getString(R.string.hours_elapsed_shift, allowedShiftFrame));
                        dAcum.setVioShift(1);
                        returnViolations.add(violation);
                    }
                }
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".checkViolationsShift: ", e.getMessage());
            }
        }
    }

    /**
     * For each stored event with at least 24 h of off time, the off total is recounted from the
     * previous event without waiting time. The event at index 0 takes the else branch and records
     * the fixed value 259200.
     */
    private static void updateCurrentDriverAcumForCanada(DriverAcum driverAcum, Driver driver){
        // The search covers every stored event for the driver, with automatic driving events
        // marked as errors taken out.
        try {
            List<Event> events = EventBL.removingAutomaticDrivingEventsMarkedAsErrorFromList(
                    EventBL.GetEventsByTimestamps(driver.getHosDriverId(), 0, 0));

            for (int i = 0; i < events.size(); i++) {
                Event event = events.get(i);
                if (event.getOffAcum() >= 24 || event.getOffAcumUSA() >= 24) {
                    int prevIndex = i - 1;
                    if (prevIndex >= 0) {
                        Event prevEvent = events.get(prevIndex);
                        if (EventBL.newStatusIsOffTime(prevEvent)) {
                            double offDutyTime = (event.getTimestamp() - prevEvent.getTimestamp()) / 3600.0;
                            // Adds the off time that runs without a break before the previous
                            // event, so an off period split over several events still counts
                            // toward 24 hours.
                            double off24HAcum = countOffAcumWithoutWaitingTime(prevEvent, offDutyTime, driver);
                            if (off24HAcum >= 24) {
                                driverAcum.setValuesForOff24H(event.getTimestamp(), off24HAcum);
                            }
                        }
                    }
                    else{
                        driverAcum.setValuesForOff24H(event.getTimestamp(), 259200);
                    }
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".updateCurrentDriverAcumForCanada: ", e.getMessage());
        }
    }

    /**
     * Returns offDutyTime plus the off time of the events that run back-to-back before
     * currentEvent. It stops at any ON-WT event or reset event. If currentEvent itself is ON-WT,
     * nothing is added.
     */
    private static double countOffAcumWithoutWaitingTime(Event currentEvent, double offDutyTime, Driver driver){
        try{
            if (EventBL.GetNewDutyStatus(currentEvent).equals("ON-WT")){
                return offDutyTime;
            }

            // The look-back window starts currentEvent's off total before it. Example: an offAcum
            // of 6 at 50000 searches from 50000 - 21600 = 28400 to 49999.
            long onAcumEventTimestamp = currentEvent.getTimestamp() - (long)(currentEvent.getOffAcum() * 3600.0);
            long endTimestamp = currentEvent.getTimestamp() - 1;
            List<Event> events = EventBL.GetEventsByTimestamps(driver.getHosDriverId(),
                    onAcumEventTimestamp, endTimestamp);

            // Walks back from the newest event. Each off event adds the gap up to the event after
            // it, and the newest event is measured up to currentEvent.
            for (int i = events.size() - 1; i >= 0; i--){
                Event event = events.get(i);
                Event nextEvent;
                if (i == events.size() - 1){
                    nextEvent = currentEvent;
                }
                else {
                    int eventIndex = i + 1;
                    if (eventIndex <= events.size() - 1){
                        nextEvent = events.get(eventIndex);
                    }
                    else{
                        nextEvent = null;
                    }
                }

                // An ON-WT event or a reset marks the start of the off stretch, so the time
                // gathered so far is returned.
                if ("ON-WT".equals(EventBL.GetNewDutyStatus(event)) ||
                        event.getResetType() >= 1) {
                    return offDutyTime;
                }

                if (EventBL.newStatusIsOffTime(event) && nextEvent != null){
                    offDutyTime += (nextEvent.getTimestamp() - event.getTimestamp())/3600.0;
                }
            }
        }
        catch (Exception ignored){
            // Just in case something happen.
        }
        return offDutyTime;
    }

    /**
     * Starts a new shift at the timestamp of its second argument. It clears the shift totals, the
     * violation flags, the SB split and the PS marker. That event gets reset type 1 and zeroed
     * on-duty and driving totals. The off and SB handlers pass the new event in this slot.
     */
    private static void ResetShift(DriverAcum dAcum, Event prevEvent, Event newEvent){
        dAcum.setDrvShiftAcum(0);
        dAcum.setOnShiftAcum(0);
        dAcum.setShiftStartTimestamp(prevEvent.getTimestamp());

        dAcum.setVioDrvShift(0);
        dAcum.setVioOnShift(0);
        dAcum.setVioShift(0);

        dAcum.setSbSplitDuration(0);
        dAcum.setSbSplitTimestamp(0);

        prevEvent.setOnAcum(0);
        prevEvent.setdAcum(0);

        if (newEvent.getResetType() == 1){
            newEvent.setResetType(0);
        }
        prevEvent.setResetType(1);
        ResetPS();
    }

    /**
     * Clears the pending PS event so that the next PS run starts fresh.
     */
    private static void ResetPS(){
        if (lastPSEvent != null) {
            lastPSEvent = null;
        }
    }

    /**
     * Starts a new cycle from the predecessor's timestamp. The day start and off-24h timestamp
     * move to that cycle start, the cycle counter and its flags are cleared, and the predecessor
     * is marked with reset type 2.
     */
    private static void ResetCycle(Driver driver, DriverAcum dAcum, Event prevEvent, Event newEvent){
        dAcum.setCycleStartTimestamp(EventManagerUtil.GetStartingCycleTimestamp(driver,
                prevEvent.getTimestamp()));
        dAcum.setDayStartTimestamp(dAcum.getCycleStartTimestamp());
        dAcum.setOff24HTimestamp(dAcum.getCycleStartTimestamp());

        dAcum.setOnCycleAcum(0);
        dAcum.setVio24HCycle2(0);
        dAcum.setVio24Off(0);
        dAcum.setVioOnCycle(0);

        newEvent.setResetType(0);
        prevEvent.setResetType(2);
    }

    /**
     * Fills the static allowances for this event. Adverse conditions come from the event's flag
     * and the driver's rule set, and the on-duty allowance also depends on short haul. A failure
     * keeps the values from the previous call.
     */
    private static void UpdateAllowedValues(Event driverEvent, DriverAcum dAcum, Driver driver){
        try{
            boolean isAdverseConditionEnabled = EventManagerUtil.
                    isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), driverEvent.getAdverseConditions());
            allowedShiftDriving = EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(),
                    driver.getJurisdictionCode(), isAdverseConditionEnabled);
            allowedShiftOnDuty = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(),
                    driver.getJurisdictionCode(), isAdverseConditionEnabled, driverEvent.getIsShortHaulEnabled());
            allowedShiftFrame = EventManagerUtil.getShiftHoursAmount(driver.getRuleSet(),
                    driver.getJurisdictionCode());
            allowedCycleOnDuty = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(),
                    driver.getJurisdictionCode());
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateAllowedValues: ", e.getMessage());
        }
    }

    /**
     * Only a driving event with adverse conditions can turn the flag on, and nothing here turns it
     * off. Once on, the driver and each later event are marked.
     */
    private static void updateAdverseConditions(Event newEvent, Driver driver){
        try{
            if (!isAdverseConditionsStarted &&
                    EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(newEvent.getHosRuleSetId(), newEvent.getAdverseConditions()) &&
                    EventBL.GetNewDutyStatus(newEvent).equals(EventTypeInfo.DUTY_STATUS_D.getShortName())){
                isAdverseConditionsStarted = true;
                driver.setAdverseConditions(1);
            }
            if (isAdverseConditionsStarted){
                newEvent.setAdverseConditions(EventManagerUtil.enableAdverseCondition(driver.getRuleSet(),
                        newEvent.getAdverseConditions()));
            }
        }
        catch(Exception ignored){

        }
    }

    /**
     * Counts an SB period as off time. A period of 8 hours or more resets the shift; a shorter one
     * may complete a sleeper split.
     */
    private static void sbDutyTime(Event newEvent, Event prevEvent, double timeDuration, Driver driver,
                                   DriverAcum dAcum, List<Violation> returnViolations, List<Event> dictionaryEvents,
                                   List<Event> recordCollection){
        try{
            // Team status is read from the event itself: a positive co-driver id that differs from
            // the driver's id.
            boolean isTeamDriver = IsTeamDriver(newEvent);

            newEvent.setOffDuty(timeDuration);

            newEvent.setOffAcum(prevEvent.getOffAcum() + timeDuration);
            newEvent.setOnAcum(prevEvent.getOnAcum());
            newEvent.setdAcum(prevEvent.getdAcum());

            // Adds the off time right before this SB period. If that total reaches 24 hours, the
            // off-24h values are recorded.
            double off2HElapsedTime = countOffAcumWithoutWaitingTime(prevEvent, timeDuration, driver);

            if (timeDuration >= 8 && timeDuration > off2HElapsedTime){
                off2HElapsedTime = timeDuration;
            }

            // ResetShift gets the new event in its first slot, so the new event is marked with
            // reset type 1 and the split logic below is skipped.
            if (timeDuration >= 8){
                ResetShift(dAcum, newEvent, prevEvent);

                if (off2HElapsedTime >= 24){
                    dAcum.setValuesForOff24H(newEvent.getTimestamp(), off2HElapsedTime);
                }
            }

            // Split rules: a team period of 4 hours or more, or a solo period of 2 hours or more,
            // counts toward the split. Shorter periods clear any stored split.
            if (newEvent.getResetType() == 0){
                if ((newEvent.getDurationTime() >= 4 && isTeamDriver) ||
                        (newEvent.getDurationTime() >= 2 && !isTeamDriver)){
                    // The sleeper berth period is long enough for the split provision.
                    if ((newEvent.getDurationTime() >= 4 && isTeamDriver) || (newEvent.getDurationTime() >= 2 && !isTeamDriver)){
                        // A solo split in CANADA_SOUTH must add up to 10 hours. Every other
                        // qualifying split must add up to 8.
                        if ((newEvent.getDurationTime() >= 2 && !isTeamDriver) &&
                                driver.getJurisdictionCode() == Core.JurisdictionCoordinates.CANADA_SOUTH.getCode()){
                            // Here the time reset for SB split provision is 10.
                            timeDuration = 10;
                        }
                        else{
                            // Here the time reset for SB split provision is 8.
                            timeDuration = 8;
                        }
                        // Example: a solo driver in CANADA_SOUTH with a stored 6 h split who adds
                        // 4 h reaches 10 and resets the shift. Otherwise this period replaces the
                        // stored split.
                        if (dAcum.getSbSplitDuration() + newEvent.getDurationTime() >= timeDuration){
                            ResetShift(dAcum, newEvent, prevEvent);
                        }
                        else {
                            dAcum.setSbSplitDuration(newEvent.getDurationTime());
                            dAcum.setSbSplitTimestamp(newEvent.getTimestamp());
                        }
                    }
                }
                else{
                    dAcum.setSbSplitDuration(0);
                    dAcum.setSbSplitTimestamp(0);
                }
            }
            DayEventDynamicManagerOilfieldCanada.UpdateValuesForDutyStatusChange(newEvent, prevEvent,
                    driver, dAcum, dictionaryEvents, recordCollection, returnViolations,
                    EventDynamicManagerOilfieldCanadaBL.lastPSEvent, isAdverseConditionsStarted,
                    false);
        }
        catch (Exception ignored){

        }
    }

    /**
     * A failure while reading the ids is logged, and the driver then counts as solo.
     */
    private static boolean IsTeamDriver(Event newEvent){
        boolean isTeamDriver = false;
        try {
            if (newEvent.getHosCoDriverId() > 0 &&
                    newEvent.getHosDriverId() != newEvent.getHosCoDriverId()) {
                isTeamDriver = true;
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".IsTeamDriver: ", e.getMessage());
        }
        return isTeamDriver;
    }

    private static void onDutyTime(Event newEvent, Event prevEvent, Driver driver,
                                   DriverAcum dAcum, List<Event> dictionaryEvents,
                                   List<Event> recordCollection,
                                   List<Violation> returnViolations, double timeDuration){
        try{
            // The exempt amount is removed from the elapsed time, and the result is floored at
            // zero.
            double exemptionAmount = Math.max(0, timeDuration - EventBL.GetAmountExemption(prevEvent, newEvent, driver));
            // Example: 3 h elapsed with 1 h exempt adds 2 h. If 5 h are exempt, the result is
            // floored to 0.
            newEvent.setOnDuty(exemptionAmount);

            newEvent.setOnAcum(prevEvent.getOnAcum() + exemptionAmount);
            newEvent.setdAcum(prevEvent.getdAcum());

            dAcum.setOnShiftAcum(dAcum.getOnShiftAcum() + exemptionAmount);

            // The day-level manager runs after the shift totals are updated, so it sees this
            // step's on-duty time.
            DayEventDynamicManagerOilfieldCanada.UpdateValuesForDutyStatusChange(newEvent, prevEvent,
                    driver, dAcum, dictionaryEvents, recordCollection, returnViolations,
                    EventDynamicManagerOilfieldCanadaBL.lastPSEvent, isAdverseConditionsStarted,
                    false);
        }
        catch (Exception ignored){

        }
    }

    /**
     * Like onDutyTime, but the time after exemption is also added to the event's driving total and
     * the shift driving total.
     */
    private static void drivingDutyTime(Event newEvent, Event prevEvent, Driver driver,
                                        DriverAcum dAcum, List<Event> dictionaryEvents,
                                        List<Event> recordCollection,
                                        List<Violation> returnViolations, double timeDuration){
        try{
            // The exemption is floored at zero in the same way as for on-duty time.
            double exemptionAmount = Math.max(0, timeDuration - EventBL.GetAmountExemption(prevEvent, newEvent, driver));

            newEvent.setOnDuty(exemptionAmount);
            newEvent.setDriving(exemptionAmount);

            newEvent.setOnAcum(prevEvent.getOnAcum() + exemptionAmount);
            newEvent.setdAcum(prevEvent.getdAcum() + exemptionAmount);
            dAcum.setOnShiftAcum(dAcum.getOnShiftAcum() + exemptionAmount);
            dAcum.setDrvShiftAcum(dAcum.getDrvShiftAcum() + exemptionAmount);
            DayEventDynamicManagerOilfieldCanada.UpdateValuesForDutyStatusChange(newEvent, prevEvent,
                    driver, dAcum, dictionaryEvents, recordCollection, returnViolations,
                lastPSEvent, isAdverseConditionsStarted, false);
        }
        catch (Exception ignored){

        }
    }

    /**
     * Counts off time from OFF, PU, ON-WT or PS. considerOnAcum is true only for PS that counts as
     * off, and it is passed on to the day-level manager.
     */
    private static void offDutyTime(Event newEvent, Event prevEvent, double timeDuration, Driver driver, DriverAcum dAcum,
                                    List<Event> dictionaryEvents, List<Event> recordCollection,
                                    List<Violation> returnViolations, boolean considerOnAcum){
        try{
            String prevEventStatus = EventBL.GetNewDutyStatus(prevEvent);

            newEvent.setOffDuty(timeDuration);

            newEvent.setOffAcum(prevEvent.getOffAcum() + timeDuration);
            newEvent.setOnAcum(prevEvent.getOnAcum());
            newEvent.setdAcum(prevEvent.getdAcum());

            // After ON-WT, the time still adds to offAcum, but it is never combined and never
            // resets the shift.
            if (!"ON-WT".equals(prevEventStatus)){
                double off2HElapsedTime = countOffAcumWithoutWaitingTime(prevEvent, timeDuration, driver);
                // A shorter off period, or one that follows more off time, is measured together
                // with the preceding off time.
                if (!(timeDuration >= 8) || off2HElapsedTime > timeDuration){
                    timeDuration = off2HElapsedTime;
                }

                if (timeDuration >= 8){
                    ResetShift(dAcum, newEvent, prevEvent);

                    if (timeDuration >= 24){
                        dAcum.setValuesForOff24H(newEvent.getTimestamp(), timeDuration);
                    }
                }
            }
            DayEventDynamicManagerOilfieldCanada.UpdateValuesForDutyStatusChange(newEvent, prevEvent,
                    driver, dAcum, dictionaryEvents, recordCollection, returnViolations,
                    lastPSEvent, isAdverseConditionsStarted, considerOnAcum);
        }
        catch (Exception ignored){

        }
    }

    /**
     * Scans forward from newEvent's own position in eventList. Returns 1 when driving comes first,
     * 2 when an off event lasting 8 hours or more to the next event comes first, and 3 when the
     * event is not found, neither case happens, or the scan fails.
     */
    private static int isPSConsideredOffTime(Event newEvent, List<Event> eventList){
        if (newEvent != null){
            try{
                int index = EventBL.ExistEventBySequenceId(newEvent, eventList);
                if (index != -1){
                    for (int i = index; i < eventList.size(); i++){
                        Event event = eventList.get(i);
                        if (EventTypeInfo.DUTY_STATUS_D.getShortName().equals(EventBL.GetNewDutyStatus(event))){
                            return 1;
                        }
                        else {
                            if (i < eventList.size() - 1){
                                double offDutyDuration = (eventList.get(i + 1).getTimestamp() - event.getTimestamp())/3600.0;
                                if (EventBL.newStatusIsOffTime(event) && offDutyDuration >= 8){
                                    return 2;
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception ignored){
                // Just in case that something happen.
            }
        }
        return 3;
    }

    /**
     * Returns the latest event whose timestamp matches exactly. Returns null when no event matches
     * or the search fails.
     */
    private static Event getEvent(long timestamp, List<Event> events){
        try{
            for (int i = events.size() - 1; i >= 0; i--){
                Event event = events.get(i);
                if (event.getTimestamp() == timestamp){
                    return event;
                }
            }
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".GetEvent: ", e.getMessage());
        }
        return null;
    }

    // Collects the trailing events that carry off time, plus the current event when it carries off time too.
    @NonNull
    private static ArrayList<Event> getOffEventsFromEvents(List<Event> events, Event currentEvent){
        // The backward scan stops at the first event whose offAcum is 0 or less. Reversing the
        // result restores time order. A failure returns an empty list rather than null.
        try{
            ArrayList<Event> offEvents = new ArrayList<>();
            for (int i = events.size() - 1; i >= 0 && events.get(i).getOffAcum() > 0; i--){
                offEvents.add(events.get(i));
            }
            Collections.reverse(offEvents);
            if (currentEvent.getOffAcum() > 0){
                offEvents.add(currentEvent);
            }
            return offEvents;
        }
        catch (Exception e){
            return new ArrayList<>();
        }
    }

    /**
     * Both bounds are strict, so a day start exactly at a status edge does not count as inside.
     */
    private static boolean isStartDayInsideStatus(long startDayTimestamp, long statusStart, long statusEnd){
        return statusStart < startDayTimestamp && startDayTimestamp < statusEnd;
    }

    /**
     * True only for a change from a status that is not off to OFF, PU or SB. Example: ON to SB
     * gives true, and SB to OFF gives false.
     */
    private static boolean shouldCheckDayStatus(Event event, String status, String newStatus){
        boolean statusIsOff = status.equals(EventTypeInfo.DUTY_STATUS_OFF.getShortName()) ||
                status.equals(EventTypeInfo.ALLOWED_CONDITIONS_PU.getShortName()) ||
                status.equals(EventTypeInfo.DUTY_STATUS_SB.getShortName());
        // A PS status that already carries off duty time counts as off.
        if (!statusIsOff && event != null && status.equals(EventTypeInfo.DUTY_STATUS_ON_PS.getShortName()) &&
                event.getOffDuty() > 0.0){
            statusIsOff = true;
        }
        boolean newStatusIsOff = newStatus.equals(EventTypeInfo.DUTY_STATUS_OFF.getShortName()) ||
                newStatus.equals(EventTypeInfo.ALLOWED_CONDITIONS_PU.getShortName()) ||
                newStatus.equals(EventTypeInfo.DUTY_STATUS_SB.getShortName());
        return !statusIsOff && newStatusIsOff;
    }
}
