/*
 * Recomputes a driver's Ontario hours-of-service totals and violations after a duty status change
 * by replaying the stored events in time order. UpdateValuesForDutyStatusChange finds the cycle
 * start, replays the events between cycle start and the first later shift start as carry-over,
 * then replays every event from that shift start on. Each clone is paired with its predecessor in
 * updateValuesForNewDutyStatusChange, which picks an on-duty, driving, sleeper or off handler from
 * the predecessor's status and then checks shift and cycle limits. The static fields are shared by
 * every call in a run. Changed events, the accumulator and a dashboard are saved and queued for
 * transfer.
 */
package bussinessLogic.rulesets.ontario;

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

public class EventDynamicManagerOntarioBL {

    private static final String TAG = "EventDynamicManagerOntarioBL";
    /**
     * Latches true once a driving event with adverse conditions is seen; after that, every later
     * event in the run is stamped with adverse conditions. It is cleared at the start of each full
     * recompute and again after the search for the first shift start.
     */
    private static boolean isAdverseConditionsStarted = false;
    /**
     * Predecessor PS event remembered while a PS stretch has led neither to driving nor to an
     * 8-hour off gap. It is passed on to the day-level manager and cleared by ResetPS on driving,
     * on a shift reset or when PS is followed by driving.
     */
    private static Event lastPSEvent;
    /**
     * Limits in hours, refreshed by UpdateAllowedValues just before each violation check; on an
     * exception the previous values stay in place.
     */
    private static int allowedShiftDriving;
    private static int allowedShiftOnDuty;
    private static int allowedShiftFrame;
    private static int allowedCycleOnDuty;

    /**
     * True only when the co-driver id is positive and differs from the driver id; on an exception
     * it logs and returns false.
     */
    private static boolean IsTeamDriver(Event tmpEvent) {
        boolean TeamDriverEnable = false;
        try {
            if (tmpEvent.getHosCoDriverId() >0  && (tmpEvent.getHosDriverId() != tmpEvent.getHosCoDriverId()))
                TeamDriverEnable = true;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".IsTeamDriver: ", ex.getMessage());
        }
        return TeamDriverEnable;
    }

    private static void LoadDeferralInformation(DriverAcum driverAcum, Driver Driver) {
        try {
            // End of the 24-hour window as the last second of the day, so a day start of 1000
            // gives 87399.
            long before24hTimestamp = (long) (driverAcum.getDayStartTimestamp() + 86400.0 - 1.0);
            Event event24H = EventBL.existDeferralEventForCanada(Driver.getHosDriverId(), driverAcum.getDayStartTimestamp(), before24hTimestamp);
            // A deferral event with code 0 is treated like no deferral, so both deferral fields
            // are zeroed.
            if (event24H != null && event24H.getEventCode() != 0) {
                driverAcum.setDeferralDay(event24H.getEventCode());
                // The deferral timestamp is stored as the start of the day that holds the deferral
                // event, not the event's own time.
                driverAcum.setDeferralTimestamp(DayEventManagerOntario.GetDayStartTime(driverAcum.getDayStartTimestamp(), event24H.getTimestamp()));
                driverAcum.setOffDutyTimeDeferred(event24H.getOffDutyTimeDeferred());
            } else {
                driverAcum.setDeferralDay(0);
                driverAcum.setDeferralTimestamp(0);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Starts a new cycle at the timestamp given by EventManagerUtil. The day start and the
     * 24-hour-off timestamp move to the cycle start, and the cycle totals and cycle violation
     * flags are cleared so cycle checks can fire again.
     */
    private static void ResetCycle(Driver driver, DriverAcum driverAcum, Event statusEvent, Event beforeEvent) {
        driverAcum.setCycleStartTimestamp(EventManagerUtil.GetStartingCycleTimestamp(driver, statusEvent.getTimestamp()));  // Store next cycle start time
        driverAcum.setDayStartTimestamp(driverAcum.getCycleStartTimestamp());
        driverAcum.setOff24HTimestamp(driverAcum.getCycleStartTimestamp());
        driverAcum.setOnCycleAcum(0);
        driverAcum.setVio24HCycle2(0);
        driverAcum.setVio24Off(0);
        driverAcum.setVioOnCycle(0);
        // Clears the predecessor's marker whatever its value, so within one long off stretch only
        // the latest event keeps the cycle reset marker 2.
        beforeEvent.setResetType(0);
        statusEvent.setResetType(2);
    }

    private static void ResetPS() {
        if (lastPSEvent != null)
            lastPSEvent = null;
    }

    /**
     * Begins a new shift at this event. It zeros the shift totals, the shift violation flags and
     * the pending split sleeper, zeros the event's running on-duty and driving sums, and drops the
     * remembered PS event.
     */
    private static void ResetShift(DriverAcum driverAcum, Event statusEvent, Event beforeEvent) {
        driverAcum.setDrvShiftAcum(0);
        driverAcum.setOnShiftAcum(0);
        driverAcum.setShiftStartTimestamp(statusEvent.getTimestamp()); // Store next shift start time
        driverAcum.setVioDrvShift(0);
        driverAcum.setVioOnShift(0);
        driverAcum.setVioShift(0);
        driverAcum.setSbSplitDuration(0);
        driverAcum.setSbSplitTimestamp(0);
        statusEvent.setOnAcum(0);
        statusEvent.setdAcum(0);
        // Only a shift marker (1) is moved off the predecessor, so a cycle marker (2) there
        // survives a later shift reset.
        if (beforeEvent.getResetType() == 1) {
            beforeEvent.setResetType(0);
        }
        // When the same call goes on to ResetCycle, this marker is overwritten with 2.
        statusEvent.setResetType(1);
        ResetPS();
    }

    /**
     * The driving and on-duty limits depend on the rule set, the jurisdiction and whether this
     * event's adverse conditions count under the rule set. The on-duty limit also depends on short
     * haul.
     */
    private static void UpdateAllowedValues(Event tmpEvent, DriverAcum driverAcum, Driver driver) {
        try {
            boolean adverseConditionsActive = EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), tmpEvent.getAdverseConditions());
            allowedShiftDriving = EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode(), adverseConditionsActive);
            allowedShiftOnDuty = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode(), adverseConditionsActive, tmpEvent.getIsShortHaulEnabled());
            allowedShiftFrame = EventManagerUtil.getShiftHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode());
            allowedCycleOnDuty = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode());
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateAllowedValues: ", ex.getMessage());
        }
    }

    public static void UpdateValuesForDutyStatusChange(Driver Driver, long statusChangeTimestamp) {
        try {
            // Each recompute starts with adverse conditions not yet detected.
            isAdverseConditionsStarted = false;
            // With no stored accumulator for the driver, the method does nothing.
            DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(Driver.getHosDriverId());
            if (driverAcum != null) {
                // Refreshes the 24-hour-off timestamp on the stored accumulator before it is
                // copied into the main-pass accumulator below.
                updateCurrentDriverAcumForCanada(driverAcum, Driver);

                DriverAcum tmpDriverAcum;
                List<Event> carryEventsBase = new ArrayList<>();
                //Calculate first Cycle Start
                long cycleTimestamp = EventManagerUtil.GetStartingCycleTimestamp(Driver, statusChangeTimestamp);
                // Scratch accumulator for the carry-over pass: zero totals, with cycleTimestamp in
                // each timestamp position it fills.
                tmpDriverAcum = new DriverAcum(Driver.getHosDriverId(), 0, 0, 0, cycleTimestamp, cycleTimestamp, 0, 0, 0, 0, 0, cycleTimestamp, 0, cycleTimestamp, 0, cycleTimestamp, 0, cycleTimestamp, 0, 0, 0, 0, 0, 0, 0, cycleTimestamp, cycleTimestamp, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0L);

                //Save event from CycleStart to ShiftStart
               long startingEventTimestamp = calculateVariablesBetweenCycleAndShift(Driver, cycleTimestamp, tmpDriverAcum, carryEventsBase,statusChangeTimestamp);
                // Events from the chosen shift start onward form the main replay.
                List<Event> eventList = EventBL.GetEventsByTimestamps(Driver.getHosDriverId(), startingEventTimestamp, 0);

                // Disabled automatic driving events are removed before replay, so positions in
                // this list match the offsets used in the save loop below.
                EventBL.RemoveDrivingAutomaticsDisableEvents(eventList);

                // With nothing from the shift start onward, the else branch only reloads deferral
                // data on the stored accumulator and saves it.
                if (eventList != null && eventList.size() > 0) {
                    // Main-pass accumulator: keeps the cycle on-duty total, the daily driving and
                    // on-duty totals and the daily violation flags from the carry-over pass. It
                    // takes the 24-hour-off and PU values from the stored accumulator, starts the
                    // shift fields at startingEventTimestamp and starts the shift totals at zero.
                    tmpDriverAcum = new DriverAcum(Driver.getHosDriverId(), 0, 0, tmpDriverAcum.getOnCycleAcum(), startingEventTimestamp, cycleTimestamp, 0, 0, 0, 0, 0, startingEventTimestamp, 0, startingEventTimestamp, 0, startingEventTimestamp, 0, startingEventTimestamp, tmpDriverAcum.getDrvDailyAcum(), tmpDriverAcum.getOnDailyAcum(), 0, 0, 0, 0, 0, driverAcum.getOff24HTimestamp(), cycleTimestamp, tmpDriverAcum.getVioDrvDaily(), tmpDriverAcum.getVioOnDaily(), 0, 0, 0, 0, 0, 0,driverAcum.getPuDailyAcum(), driverAcum.getPu24HTimestamp());

                    List<Violation> violationList = new ArrayList<>();
                    List<Event> carriedEventList = new ArrayList<>(carryEventsBase);
                    // PS memory left over from the carry-over pass is dropped before the main
                    // replay.
                    lastPSEvent = null;
                    for (int i = 0; i < eventList.size(); i++) {
                        Event tmpEventAux = eventList.get(i);
                        // Replaying a clone leaves the eventList entry as it was stored, which the
                        // save loop below compares against.
                        Event tmpEvent2 = (Event) tmpEventAux.clone();
                        // The first main event takes the last carry-over event as its predecessor
                        // when there is one. Otherwise it uses the stored event before its own
                        // timestamp.
                        Event tmpEvent2Aux2 = (carriedEventList.size() > 0) ? carriedEventList.get(carriedEventList.size() - 1) : null;

                        if (tmpEvent2Aux2 == null) {
                            //If null get before Event
                            tmpEvent2Aux2 = EventBL.GetBefore(Driver.getHosDriverId(), tmpEventAux.getTimestamp());
                            if (tmpEvent2Aux2 == null) {
                                // Create Empty Event With 0 timestamp
                                tmpEvent2Aux2 = new Event();
                                tmpEvent2Aux2.setNewDriverStatus("OFF");
                                tmpEvent2Aux2.setHosHeaderId(0);
                                tmpEvent2Aux2.setTimestamp(0);
                            }
                        }

                        // The next event is the raw stored entry, not a replayed clone.
                        Event nextEvent = (i < eventList.size() - 1) ? eventList.get(i + 1) : null;
                        updateValuesForNewDutyStatusChange(tmpEvent2, tmpEvent2Aux2, nextEvent, Driver, tmpDriverAcum, carriedEventList, violationList, eventList,statusChangeTimestamp);
                        if(carriedEventList.size() > 0) {
                            // Writes the predecessor back into the last slot, so changes such as a
                            // cleared reset type are saved. On the first iteration this writes
                            // back the last carry-over event with its updated values.
                            carriedEventList.set(carriedEventList.size() - 1, tmpEvent2Aux2);
                        }
                        // Additional data is built after the write-back above, so it sees the
                        // predecessor's final values.
                        tmpEvent2.setAdditionalData(EventBL.GetAdditionalData(Driver, tmpDriverAcum, tmpEvent2, tmpEvent2Aux2));
                        carriedEventList.add(tmpEvent2);
                    }

                    // Save dynamic generated events to local or to Transfer List
                    int booleanBaseEvents = carryEventsBase.size();
                    int positionEvent = 0;

                    for (Event eventWrapup : carriedEventList) {
                        if(positionEvent < booleanBaseEvents) {
                            EventBL.UpdateEvent(eventWrapup);
                            EventBL.AddEventToTransfer(eventWrapup, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                        }else if(!eventWrapup.isEqual(eventList.get(positionEvent - booleanBaseEvents))) {
                            EventBL.UpdateEvent(eventWrapup);
                            EventBL.AddEventToTransfer(eventWrapup, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                        }
                        positionEvent++;
                    }
                    // Load deferral variables
                    LoadDeferralInformation(tmpDriverAcum, Driver);
                    //Update Driver
                    DriverBL.UpdateDriver(Driver);
                    DriverAcumBL.UpdateDriverAcum(tmpDriverAcum);
                    Dashboard dashboard = null;
                    // The list cannot be empty here, because the loop above added one clone for
                    // each entry of a non-empty eventList.
                    Event lastEvent = carriedEventList.get(carriedEventList.size() -1);
                    if (lastEvent != null) {
                        // The adverse-conditions flag for the schedule comes from the last event's
                        // own rule set, not from the driver's.
                        ScheduleBL.UpdateChangeStatusSchedule(lastEvent, Driver, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(lastEvent.getHosRuleSetId(), lastEvent.getAdverseConditions()));
                        String dutyStatus = EventBL.GetNewDutyStatus(lastEvent);
                        // The dashboard shows the replayed shift and cycle totals together with
                        // the last event's status, time and location.
                        dashboard = new Dashboard(tmpDriverAcum.getHosDriverId(), tmpDriverAcum.getOnShiftAcum(), tmpDriverAcum.getDrvShiftAcum(), tmpDriverAcum.getOnCycleAcum(), tmpDriverAcum.getLastBreakTimestamp(), dutyStatus, lastEvent.getTimestamp(), lastEvent.getLocation(), Driver);
                    }


                    // Without a last event, only the accumulator is queued.
                    if (dashboard != null)
                        DriverAcumBL.AddDriverAcumDashboardToTransfer(tmpDriverAcum, dashboard);
                    else
                        DriverAcumBL.AddDriverAcumToTransfer(tmpDriverAcum);

                    // Adjust violations on the server with the new data
                    EventBL.adjustViolationsInServerFromViolationList(violationList, cycleTimestamp, Driver.getHosDriverId(), Driver.getRuleSet());
                }else{
                    // With no events from the shift start onward, the stored accumulator is kept
                    // apart from the deferral reload.
                    LoadDeferralInformation(driverAcum, Driver);
                    DriverAcumBL.UpdateDriverAcum(driverAcum);
                    DriverAcumBL.AddDriverAcumToTransfer(driverAcum);
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateValuesForDutyStatusChange: ", ex.getMessage());
        }
    }

    /**
     * Finds the first shift start after the cycle start. When it is later than the cycle start,
     * this sets the scratch accumulator's shift, split and break timestamps to it and replays the
     * events between the two into carryEventsBase. This builds up the cycle totals that lead into
     * the main pass. It returns the shift start, or the cycle start when none is found.
     */
    private static long calculateVariablesBetweenCycleAndShift(Driver Driver, long cycleTimestamp, DriverAcum tmpDriverAcum, List<Event> carryEventsBase, long statusChangeTimestamp) {
        long startingEventTimestamp;
        List<Event> eventList = EventBL.GetEventsByTimestamps(Driver.getHosDriverId(), cycleTimestamp, 0);
        // This search replays the fetched events in place and can set the adverse-conditions flag,
        // which is why the flag is cleared right after.
        startingEventTimestamp = findFirstShiftLaterThanCycleReset(Driver, eventList, cycleTimestamp, statusChangeTimestamp);
        // The main replay has to detect adverse conditions again from its own events.
        isAdverseConditionsStarted = false;
        if(startingEventTimestamp > cycleTimestamp) {
            tmpDriverAcum.setShiftStartTimestamp(startingEventTimestamp);
            tmpDriverAcum.setSbSplitTimestamp(startingEventTimestamp);
            tmpDriverAcum.setOffSplitTimestamp(startingEventTimestamp);
            tmpDriverAcum.setLastBreakTimestamp(startingEventTimestamp);
            List<Event> eventListCarryOver = EventBL.GetEventsByTimestamps(Driver.getHosDriverId(), cycleTimestamp, startingEventTimestamp);
            // The full replay runs only when the first carry-over event is earlier than the shift
            // start; otherwise only off and sleeper variables are worked out in the branch below.
            if (eventListCarryOver != null && eventListCarryOver.size() > 0 && eventListCarryOver.get(0).getTimestamp() < startingEventTimestamp){
                // The event before the cycle start is put first. On the first iteration
                // carryEventsBase is empty, so its clone has only its totals zeroed, and it then
                // serves as the predecessor for the first real carry-over event.
                Event tmpEventBefore = EventBL.GetBefore(Driver.getHosDriverId(), cycleTimestamp);
                if(tmpEventBefore != null)
                    eventListCarryOver.add(0, tmpEventBefore);

                List<Violation> violationListCarryOver = new ArrayList<>();

                // Each iteration uses the last entry of carryEventsBase, updated in the iteration
                // before, as its predecessor.
                for (int i = 0; i < eventListCarryOver.size(); i++ ) {
                    Event tmpEvent2Aux2 = (carryEventsBase.size() > 0) ? carryEventsBase.get(carryEventsBase.size() - 1) : null;
                    Event tmpEventAux = eventListCarryOver.get(i);
                    Event tmpEvent2 = (Event) tmpEventAux.clone();
                    Event nextEvent = (i < eventListCarryOver.size() -1) ? eventListCarryOver.get(i + 1) : null;
                    updateValuesForNewDutyStatusChange(tmpEvent2, tmpEvent2Aux2, nextEvent, Driver, tmpDriverAcum, carryEventsBase, violationListCarryOver, eventListCarryOver,statusChangeTimestamp);
                    if (carryEventsBase.size() > 0) {
                        // Writes the updated predecessor back, so reset markers cleared by the
                        // handlers are kept.
                        carryEventsBase.set(carryEventsBase.size() - 1, tmpEvent2Aux2);
                    }
                    carryEventsBase.add(tmpEvent2);
                }
                // The last replayed event is removed, so the first main event takes the one before
                // it as predecessor.
                carryEventsBase.remove(carryEventsBase.size() - 1);
            }else if(eventListCarryOver != null && eventListCarryOver.size() > 0){
                // Gap in hours from cycle start to shift start, for example 36000 seconds gives
                // 10.0. It stays 0 when the cycle start is 0.
                double amountBetweenEvents = 0;
                if (cycleTimestamp > 0) {
                    amountBetweenEvents = (startingEventTimestamp - cycleTimestamp);
                    amountBetweenEvents = amountBetweenEvents / 3600;
                }
                try {
                    // Without a stored earlier event, an OFF placeholder at timestamp 0 serves as
                    // the predecessor.
                    Event beforeEvent = EventBL.GetBefore(Driver.getHosDriverId(), cycleTimestamp);
                    if (beforeEvent == null) {
                        // Create Empty Event With 0 timestamp
                        beforeEvent = new Event();
                        beforeEvent.setNewDriverStatus("OFF");
                        beforeEvent.setHosHeaderId(0);
                        beforeEvent.setTimestamp(0);
                    }
                    Event firstDayEvent = eventListCarryOver.get(0);
                    Event dayEvent = firstDayEvent;
                    // Collects the run of events with off time at the end of the carry-over list.
                    ArrayList<Event> offEvents = getOffEventsFromEvents(eventListCarryOver, dayEvent);
                    List<Violation> dayViolations = new ArrayList<>();
                    // Only the day-level off and sleeper variables are updated here; any exception
                    // from this step is ignored.
                    DayEventDynamicManagerOntario.updateOffAndSBVariablesInsideDay(offEvents, firstDayEvent, beforeEvent, Driver, dayViolations, tmpDriverAcum, amountBetweenEvents, 0, false, false);
                }catch (Exception ex){}
            }
        }
        return startingEventTimestamp;
    }


    /**
     * Runs shift checks and then cycle checks. All checks are skipped when the predecessor is
     * under the Ontario exemption or any required argument is null; exceptions are logged.
     */
    private static void checkViolations(Event tmpEvent2, Event tmpEvent2Aux2, DriverAcum driverAcum, Driver driver, List<Violation> violationList, List<Event> eventList) {

        if(Utils.IsEventUnderExemptionOntarioEnabled(tmpEvent2Aux2)) return;


        if (tmpEvent2 == null || tmpEvent2Aux2 == null || driverAcum == null || driver == null || violationList == null) return;
        try {
            checkViolationsShift(tmpEvent2, tmpEvent2Aux2, driverAcum, driver, violationList, eventList);
            checkViolationsCycle(tmpEvent2, tmpEvent2Aux2, driverAcum, driver, violationList);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CheckViolations: ", ex.getMessage());
        }
    }

    private static void checkViolationsCycle(Event tmpEvent2, Event tmpEvent2Aux2, DriverAcum driverAcum, Driver driver, List<Violation> violationList) {
        if (tmpEvent2 == null || tmpEvent2Aux2 == null || driverAcum == null || driver == null || violationList == null) return;
        try {
            long timestampViolation;
            String dutyTypeBefore = EventBL.GetNewDutyStatus(tmpEvent2Aux2);
            String dutyTypeCurrent = EventBL.GetNewDutyStatus(tmpEvent2);
            UpdateAllowedValues(tmpEvent2, driverAcum, driver);

            /// OnDuty Cycle Violations
            int onDutyCycleVioCode = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());
            // Cycle checks apply when driving is on either side of the interval.
            boolean dutyTypeD = (dutyTypeCurrent.equals(EventTypeInfo.DUTY_STATUS_D.getShortName()) || dutyTypeBefore.equals(EventTypeInfo.DUTY_STATUS_D.getShortName()));
            // The vioOnCycle flag stops a repeat until ResetCycle clears it.
            if (onDutyCycleVioCode > 0 && allowedCycleOnDuty > 0 && driverAcum.getVioOnCycle() == 0 && dutyTypeD) {
                String message;
                timestampViolation = -1;
                // Driving that starts with the cycle total already at or over the limit is a
                // violation at this event's own time.
                if (dutyTypeCurrent.equals(EventTypeInfo.DUTY_STATUS_D.getShortName()) && driverAcum.getOnCycleAcum() >= allowedCycleOnDuty) {
                    timestampViolation = tmpEvent2.getTimestamp();
                } else if (dutyTypeBefore.equals(EventTypeInfo.DUTY_STATUS_D.getShortName()) && driverAcum.getOnCycleAcum() > allowedCycleOnDuty) {
                    // Driving that ended here over the limit is backdated by the excess: allowed
                    // 70, total 72.5 and event time T give T - 9000.
                    timestampViolation = (long) (tmpEvent2.getTimestamp() - ((driverAcum.getOnCycleAcum() - allowedCycleOnDuty) * 3600.0));
                }

                if (timestampViolation != -1) {
                    message = MyApplication.GetAppContext().getString(R.string.x_hrs_cycle_onduty_limit, allowedCycleOnDuty);
                    // The violation spans from the predecessor's time to the computed violation
                    // time.
                    Violation violation = new Violation(tmpEvent2.getHosDriverId(), tmpEvent2Aux2.getTimestamp(), timestampViolation, onDutyCycleVioCode, message);
                    driverAcum.setVioOnCycle(1);
                    violationList.add(violation);
                }
            }

            /// Cycle 2 effective to Violations
            int allowedCycleOnDuty24h = EventManagerUtil.getOnDutyAmountFor24HoursOffInCycle2(driver.getRuleSet(),driver.getJurisdictionCode());

            onDutyCycleVioCode = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());
            // This check runs only for rule set 6, and only once until ResetCycle clears
            // vio24HCycle2.
            if (driverAcum.getVio24HCycle2() == 0 && (driver.getRuleSet() == 6)) {
                if (driverAcum.getOnCycleAcum() >= allowedCycleOnDuty24h && dutyTypeD) {
                    // Fires when the last 24-hour-off time, moved back 24 hours, is not after the
                    // cycle start. With cycle start 0, an off time of 86400 gives 0 <= 0 and a
                    // violation, while 90000 gives 3600 and none.
                    if ((driverAcum.getOff24HTimestamp() - 86400.0) <= driverAcum.getCycleStartTimestamp()) {
                        // Backdated by the hours over the 24-hour-off threshold, in the same way
                        // as the cycle limit above.
                        timestampViolation = (long) (tmpEvent2.getTimestamp() - ((driverAcum.getOnCycleAcum() - allowedCycleOnDuty24h) * 3600.0));
                        String message = MyApplication.GetAppContext().getString(R.string.hours_off_cycle2);
                        Violation violation = new Violation(tmpEvent2.getHosDriverId(), tmpEvent2Aux2.getTimestamp(), timestampViolation, onDutyCycleVioCode, message);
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
     * Checks the driving limit, the on-duty limit and the elapsed shift window in turn. Each check
     * fires at most once until ResetShift clears its flag, and each uses the same two cases:
     * driving starting at or over the limit, or driving that ended over it.
     */
    private static void checkViolationsShift(Event tmpEvent2, Event tmpEvent2Aux2, DriverAcum driverAcum, Driver driver, List<Violation> violationList, List<Event> eventList) {
        if (tmpEvent2 == null || tmpEvent2Aux2 == null || driverAcum == null || driver == null || violationList == null) return;
        try {
            int vioCode;
            String message;
            Violation violation;
            long timestampViolation;

            String dutyTypeBefore = EventBL.GetNewDutyStatus(tmpEvent2Aux2);
            String dutyTypeCurrent = EventBL.GetNewDutyStatus(tmpEvent2);
            UpdateAllowedValues(tmpEvent2, driverAcum, driver);

            /// Driving Shift Violations
            vioCode = EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet());
            if (driverAcum.getVioDrvShift() == 0 && vioCode > 0 && allowedShiftDriving > 0) {
                // Driving begins with the shift driving total already at or above the limit, so
                // the violation is placed at this event.
                if (dutyTypeCurrent.equals("D")) {
                    if (driverAcum.getDrvShiftAcum() >= allowedShiftDriving) {
                        message = MyApplication.GetAppContext().getString(R.string.x_hrs_shift_driving_limit, allowedShiftDriving);
                        violation = new Violation(tmpEvent2.getHosDriverId(), tmpEvent2Aux2.getTimestamp(), tmpEvent2.getTimestamp(), vioCode, message);
                        driverAcum.setVioDrvShift(1);
                        violationList.add(violation);
                    }
                }
                // Strictly over, and backdated: allowed 13 and a total of 14.25 give T - 4500.
                if (driverAcum.getVioDrvShift() == 0 && dutyTypeBefore.equals("D")) {
                    if (driverAcum.getDrvShiftAcum() > allowedShiftDriving) {
                        timestampViolation = (long) (tmpEvent2.getTimestamp() - ((driverAcum.getDrvShiftAcum() - allowedShiftDriving) * 3600.0));
                        message = MyApplication.GetAppContext().getString(R.string.x_hrs_shift_driving_limit, allowedShiftDriving);
                        violation = new Violation(tmpEvent2.getHosDriverId(), tmpEvent2Aux2.getTimestamp(), timestampViolation, vioCode, message);
                        driverAcum.setVioDrvShift(1);
                        violationList.add(violation);
                    }
                }
            }

            /// OnDuty Shift Violations
            vioCode = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());
            // Same pattern as the driving limit, applied to the shift on-duty total.
            if (driverAcum.getVioOnShift() == 0 && vioCode > 0 && allowedShiftOnDuty > 0) {
                if (dutyTypeCurrent.equals("D")) {
                    if (driverAcum.getOnShiftAcum() >= allowedShiftOnDuty) {
                        message = MyApplication.GetAppContext().getString(R.string.x_hrs_shift_onduty_limit, allowedShiftOnDuty);
                        violation = new Violation(tmpEvent2.getHosDriverId(), tmpEvent2Aux2.getTimestamp(), tmpEvent2.getTimestamp(), vioCode, message);
                        driverAcum.setVioOnShift(1);
                        violationList.add(violation);
                    }
                }
                if (driverAcum.getVioOnShift() == 0 && dutyTypeBefore.equals("D")) {
                    if (driverAcum.getOnShiftAcum() > allowedShiftOnDuty) {
                        timestampViolation = (long) (tmpEvent2.getTimestamp() - ((driverAcum.getOnShiftAcum() - allowedShiftOnDuty) * 3600.0));
                        message = MyApplication.GetAppContext().getString(R.string.x_hrs_shift_onduty_limit, allowedShiftOnDuty);
                        violation = new Violation(tmpEvent2.getHosDriverId(), tmpEvent2Aux2.getTimestamp(), timestampViolation, vioCode, message);
                        driverAcum.setVioOnShift(1);
                        violationList.add(violation);
                    }
                }
            }

            /// Shift Frame Violations
            vioCode = EventManagerUtil.getShiftViolationCode(driver.getRuleSet());
            // Extra hours from GetOffTimeFromStartShift stretch the allowed shift window.
            double elapsedTimeFromStartShift =  EventBL.GetOffTimeFromStartShift(driver, driverAcum, tmpEvent2, eventList);
            if (driverAcum.getVioShift() == 0 && vioCode > 0 && allowedShiftFrame > 0) {
                if (dutyTypeCurrent.equals("D")) {
                    // With shift start S, a window of 16 and 2 extra hours, the deadline is S +
                    // 64800; driving that starts at or after it is a violation.
                    if (driverAcum.getShiftStartTimestamp() + ((allowedShiftFrame + elapsedTimeFromStartShift) * 3600.0) <= tmpEvent2.getTimestamp()) {
                        message = MyApplication.GetAppContext().getString(R.string.hours_elapsed_shift, allowedShiftFrame);
                        violation = new Violation(tmpEvent2.getHosDriverId(), tmpEvent2Aux2.getTimestamp(), tmpEvent2.getTimestamp(), vioCode, message);
                        driverAcum.setVioShift(1);
                        violationList.add(violation);
                    }
                }
                if (driverAcum.getVioShift() == 0 && dutyTypeBefore.equals("D")) {
                    if (driverAcum.getShiftStartTimestamp() + ((allowedShiftFrame + elapsedTimeFromStartShift) * 3600.0) < tmpEvent2.getTimestamp()) {
                        // For driving that crossed the deadline, the violation is placed at the
                        // deadline itself.
                        timestampViolation = (long) (driverAcum.getShiftStartTimestamp() + ((allowedShiftFrame + elapsedTimeFromStartShift) * 3600.0));
                        message = MyApplication.GetAppContext().getString(R.string.hours_elapsed_shift, allowedShiftFrame);
                        violation = new Violation(tmpEvent2.getHosDriverId(), tmpEvent2Aux2.getTimestamp(), timestampViolation, vioCode, message);
                        driverAcum.setVioShift(1);
                        violationList.add(violation);
                    }
                }
            }

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".checkViolationsShift: ", ex.getMessage());
        }
    }


    /**
     * Charges the interval, less any exemption amount, as on duty. It is also charged as driving
     * only when the predecessor is not under the Ontario exemption. The result then goes to the
     * day-level manager with the shared PS and adverse state.
     */
    private static void drivingDutyTime(Event statusEvent, Event beforeEvent, Driver driver, DriverAcum driverAcum, List<Event> currentEventList, List<Event> eventListBase, List<Violation> violationList, double durationTime) {
        try {
            double amountData = EventBL.GetAmountExemption(beforeEvent, statusEvent, driver);
            // Duration 3.0 with an exemption of 0.5 gives 2.5; an exemption of 4 gives -1, which
            // the floor below turns into 0.
            double finalDuration =  durationTime - amountData;
            // The result is floored at zero, so the charged duration is never negative.
            finalDuration = Math.max(0, finalDuration);
            statusEvent.setOnDuty(finalDuration);
            statusEvent.setOnAcum(beforeEvent.getOnAcum() + finalDuration);
            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + statusEvent.getOnDuty());

            if(!Utils.IsEventUnderExemptionOntarioEnabled(beforeEvent)) {
                statusEvent.setDriving(finalDuration);
                statusEvent.setdAcum(beforeEvent.getdAcum() + finalDuration);
                driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() + statusEvent.getDriving());
            }

            DayEventDynamicManagerOntario.UpdateValuesForDutyStatusChange(statusEvent, beforeEvent, driver, driverAcum, currentEventList, eventListBase, violationList, lastPSEvent, isAdverseConditionsStarted,false);
        } catch (Exception ex) {
        }
    }

    /**
     * Replays the list in place with a throwaway accumulator and tracks the latest event with a
     * reset marker at or after the cycle reset. It returns that timestamp at the first later event
     * that breaks the run. For example, resets at A and B followed by C with none return B's time.
     * If the list ends before such a break, the cycle reset timestamp is returned.
     */
    private static long findFirstShiftLaterThanCycleReset(Driver driver, List<Event> eventList, long timestampCycleReset, long statusChangeTimestamp) {
        if (eventList != null) {
            List<Violation> violationList = new ArrayList<>();
            DriverAcum tmpDriverAcum = new DriverAcum();
            Event tmpEvent;
            List<Event> currentEventList = new ArrayList<>();

            long currentTimestamp = 0;
            for(int i = 0; i < eventList.size(); i++) {
                // The predecessor is the previous list entry, already updated in the previous
                // iteration. The first entry gets the stored event before it, or an OFF
                // placeholder at timestamp 0.
                tmpEvent = (i > 0) ? eventList.get(i - 1) : null;
                if(tmpEvent == null)
                    tmpEvent = EventBL.GetBefore(driver.getHosDriverId(), eventList.get(i).getTimestamp());
                if(tmpEvent == null) {
                    // Create Empty Event With 0 timestamp
                    tmpEvent = new Event();
                    tmpEvent.setNewDriverStatus("OFF");
                    tmpEvent.setHosHeaderId(0);
                    tmpEvent.setTimestamp(0);
                }
                // No next event is given during this search.
                Event nextEvent = null;
                updateValuesForNewDutyStatusChange(eventList.get(i), tmpEvent, nextEvent, driver, tmpDriverAcum, currentEventList, violationList, eventList,statusChangeTimestamp);
                if (eventList.get(i).getResetType() > 0 && eventList.get(i).getTimestamp() >= timestampCycleReset) {
                    currentTimestamp = eventList.get(i).getTimestamp();
                }else if(currentTimestamp != 0)
                    return currentTimestamp;
            }
        }
        return timestampCycleReset;
    }

    /**
     * Scans from the end and returns the latest event whose timestamp matches exactly, or null
     * when none matches or an exception is logged.
     */
    private static Event getEvent(long timeStamp, List<Event> eventList) {
        Event result = null;
        try {
            for (int i = eventList.size() - 1; i >= 0; i--) {
                Event event = eventList.get(i);
                if (event.getTimestamp() == timeStamp) {
                    return event;
                }
            }
        }catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".GetEvent: ", ex.getMessage());
        }
        return result;
    }

    @NonNull
    private static ArrayList<Event> getOffEventsFromEvents(List<Event> eventListCarryOver, Event firstDayEvent) {
        // Walks back from the end while events have off time, stops at the first with none, puts
        // the result back in time order and appends firstDayEvent if it has off time. Off totals
        // of [0, 3, 5] give the events with 3 and 5. An exception gives an empty list.
        try {
            ArrayList<Event> offEvents = new ArrayList<>();
            Event event;
            for (int i = eventListCarryOver.size() - 1; i >= 0; i--) {
                event = eventListCarryOver.get(i);
                if (event.getOffAcum() <= 0) break;
                offEvents.add(event);
            }
            Collections.reverse(offEvents);
            if (firstDayEvent.getOffAcum() > 0)
                offEvents.add(firstDayEvent);
            return offEvents;
        }
        catch(Exception e){
            return new ArrayList<>();
        }
    }

    /**
     * Starting at the given event's position by sequence id, this returns 1 if a driving event
     * comes first. It returns 2 if an off-time event lasting at least 8 hours comes first, and 3
     * otherwise, including when the event is null, not found, or an exception occurs.
     */
    private static int isPSConsideredOffTime(Event psEvent, List<Event> eventList) {
        try {
            if (psEvent != null) {
                int elementIdPosition = EventBL.ExistEventBySequenceId(psEvent, eventList);
                if (elementIdPosition != -1) {
                    for (int i = elementIdPosition; i < eventList.size(); i++) {
                        Event event = eventList.get(i);
                        String dutyTypeCurrent = EventBL.GetNewDutyStatus(event);
                        if ("D".equals(dutyTypeCurrent))
                            return 1;
                        if (i < eventList.size() - 1) {
                            // Gap to the next event in hours, for example 32400 seconds gives 9.0,
                            // which is enough for 2 when this event is off time.
                            double amount = (double) (eventList.get(i + 1).getTimestamp() - event.getTimestamp());
                            amount = amount / 3600;
                            if(EventBL.newStatusIsOffTime(event)){
                                if (amount >= 8)
                                    return 2;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        return 3;
    }

    /**
     * True only when the day start falls strictly between the two timestamps: 100, 150, 200 gives
     * true, and a day start equal to either end gives false.
     */
    private static boolean isStartDayInsideStatus(long dayStartTimestamp, long timestamp, long nextTimestamp) {
        return (timestamp < dayStartTimestamp && dayStartTimestamp < nextTimestamp);
    }

    private static void offDutyTime(Event statusEvent, Event beforeEvent, double durationTime, Driver driver, DriverAcum driverAcum, List<Event> currentEventList, List<Event> eventListBase, List<Violation> violationList, boolean isPSAsOffTime) {
        try {
            // Continues the off total from the predecessor and carries the on-duty and driving
            // totals unchanged. An off total of 8 hours resets the shift, 24 hours stores the
            // 24-hour-off time, and the rule-set threshold resets the cycle; since ResetShift runs
            // first, ResetCycle's marker 2 wins.
            statusEvent.setOffDuty(durationTime);
            statusEvent.setOffAcum(beforeEvent.getOffAcum() + durationTime);
            statusEvent.setOnAcum(beforeEvent.getOnAcum());
            statusEvent.setdAcum(beforeEvent.getdAcum());

            ///Reset Shift & PS
            if (statusEvent.getOffAcum() >= 8.0)
                ResetShift(driverAcum, statusEvent, beforeEvent);

            ///Store the 24h off timestamp
            if (statusEvent.getOffAcum() >= 24.0)
                driverAcum.setOff24HTimestamp(statusEvent.getTimestamp());

            // The cycle reset threshold comes from EventManagerUtil using the rule set and the
            // accumulator.
            if (statusEvent.getOffAcum() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum))
                ResetCycle(driver, driverAcum, statusEvent, beforeEvent);
            DayEventDynamicManagerOntario.UpdateValuesForDutyStatusChange(statusEvent, beforeEvent, driver, driverAcum, currentEventList, eventListBase, violationList, lastPSEvent, isAdverseConditionsStarted, isPSAsOffTime);
        } catch (Exception ex) {
        }
    }

    /**
     * Like drivingDutyTime without the driving totals. The off total is not carried, so it stays
     * at the zero set by the caller and an on-duty interval ends any off run.
     */
    private static void onDutyTime(Event statusEvent, Event beforeEvent, Driver driver, DriverAcum driverAcum, List<Event> currentEventList, List<Event> eventListBase, List<Violation> violationList, double durationTime) {
        try {
            double amountData = EventBL.GetAmountExemption(beforeEvent, statusEvent,driver);
            double finalDuration = durationTime - amountData;
            finalDuration = Math.max(0, finalDuration);
            statusEvent.setOnDuty(finalDuration);
            statusEvent.setOnAcum(beforeEvent.getOnAcum() + finalDuration);
            statusEvent.setdAcum(beforeEvent.getdAcum());
            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + statusEvent.getOnDuty());

            DayEventDynamicManagerOntario.UpdateValuesForDutyStatusChange(statusEvent, beforeEvent, driver, driverAcum, currentEventList, eventListBase, violationList, lastPSEvent, isAdverseConditionsStarted,false);
        } catch (Exception ex) {
        }
    }

    private static void sbDutyTime(Event statusEvent, Event beforeEvent, double durationTime, Driver driver, DriverAcum driverAcum, List<Violation> violationList, List<Event> currentEventList, List<Event> eventListBase) {
        try {
            // Sleeper time extends the off total like off time, but it also drives the split
            // sleeper rules below.
            boolean tmpTeamDriver = IsTeamDriver(statusEvent);
            statusEvent.setOffDuty(durationTime);
            statusEvent.setOffAcum(beforeEvent.getOffAcum() + durationTime);
            statusEvent.setOnAcum(beforeEvent.getOnAcum());
            statusEvent.setdAcum(beforeEvent.getdAcum());

            if (statusEvent.getOffAcum() >= 8.0) {
                ResetShift(driverAcum, statusEvent, beforeEvent);
            } else if ((statusEvent.getDurationTime() >= 4.0 && tmpTeamDriver) || (statusEvent.getDurationTime() >= 2.0 && !tmpTeamDriver)) {
                if ((statusEvent.getDurationTime() >= 4.0 && tmpTeamDriver) || (statusEvent.getDurationTime() >= 2.0 && !tmpTeamDriver)) {
                    double timeMinimumSplitCycle = 8.0;

                    // Solo drivers in Canada South need 10 hours of split sleeper time
                    if (!tmpTeamDriver && statusEvent.getDurationTime() >= 2.0 && (driver.getJurisdictionCode() == Core.JurisdictionCoordinates.CANADA_SOUTH.getCode())) {
                        timeMinimumSplitCycle = 10.0;
                    }


                    // Solo in Canada South with a pending split of 3 and a new segment of 7 gives
                    // 10 and resets the shift; a segment of 6 gives 9 and is stored instead.
                    if ((driverAcum.getSbSplitDuration() + statusEvent.getDurationTime()) >= timeMinimumSplitCycle) {
                        ResetShift(driverAcum, statusEvent, beforeEvent);
                    } else {
                        // Replaces rather than adds, so only the latest qualifying segment pairs
                        // with the next one.
                        driverAcum.setSbSplitDuration(statusEvent.getDurationTime() );
                        driverAcum.setSbSplitTimestamp(statusEvent.getTimestamp());
                    }
                } else {
                    ResetShift(driverAcum, statusEvent, beforeEvent);
                }
            } else {
                // A segment too short to qualify clears any pending split.
                driverAcum.setSbSplitDuration(0);
                driverAcum.setSbSplitTimestamp(0);
            }


            // As with off time, 24 hours stores the 24-hour-off time and the rule-set threshold
            // resets the cycle.
            if (statusEvent.getOffAcum() >= 24.0)
                driverAcum.setOff24HTimestamp(statusEvent.getTimestamp());

            if (statusEvent.getOffAcum() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum))
                ResetCycle(driver, driverAcum, statusEvent, beforeEvent);

            DayEventDynamicManagerOntario.UpdateValuesForDutyStatusChange(statusEvent, beforeEvent, driver, driverAcum, currentEventList, eventListBase, violationList, lastPSEvent, isAdverseConditionsStarted, false);
        } catch (Exception ex) {
        }
    }

    private static boolean shouldCheckDayStatus(Event tmpEvent, String dutyTypeBefore, String dutyTypeCurrent) {
        // True when the predecessor is not off-type and the current event is OFF, PU or SB. With
        // ON before and SB now the result is true; with PS before and tmpEvent having 2 hours off
        // duty the result is false.
        boolean invalidBeforeEventDuty = dutyTypeBefore.equals("OFF") || dutyTypeBefore.equals("PU") || dutyTypeBefore.equals("SB");

        // A PS event carrying off duty time counts as off time
        if(!invalidBeforeEventDuty && tmpEvent != null && dutyTypeBefore.equals("PS") && tmpEvent.getOffDuty() > 0)
            invalidBeforeEventDuty = true;

        boolean validCurrentValidEventDuty = dutyTypeCurrent.equals("OFF") || dutyTypeCurrent.equals("PU") || dutyTypeCurrent.equals("SB");
        return (!invalidBeforeEventDuty && validCurrentValidEventDuty);
    }

    // region - Adverse Conditions
    private static void updateAdverseConditions(Event tmpEvent2, Driver driver) {
        // The first driving event with adverse conditions active under its rule set latches the
        // static flag and sets the driver's adverse flag. From then on, each event gets its
        // adverse value from enableAdverseCondition. Exceptions are ignored.
        try {
            if(!isAdverseConditionsStarted) {
                boolean adverseConditionsActive = EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(tmpEvent2.getHosRuleSetId(), tmpEvent2.getAdverseConditions());
                String dutyTypeCurrent = EventBL.GetNewDutyStatus(tmpEvent2);
                if(adverseConditionsActive && dutyTypeCurrent.equals("D")) {
                    isAdverseConditionsStarted = true;
                    driver.setAdverseConditions(1);
                }
            }

            if(isAdverseConditionsStarted) {
                int adverseConditions = EventManagerUtil.enableAdverseCondition(driver.getRuleSet(),tmpEvent2.getAdverseConditions());
                tmpEvent2.setAdverseConditions(adverseConditions);
            }
        }catch (Exception ex){}
    }
    //endregion

    /// Update the last 24 hours off timestamp for Canada
    private static void updateCurrentDriverAcumForCanada(DriverAcum currentDriverAcum, Driver driver) {
        // Scans every stored event, minus automatic driving events marked as errors. The last
        // qualifying event wins because each match overwrites the value. An event qualifies with
        // 24 hours of off total (Canadian or USA) when it is first, or its predecessor is off time
        // and the gap is at least 24 hours. For example, 90000 seconds gives 25 hours.
        try {
            List<Event> eventList = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), 0, 0);

            eventList = EventBL.removingAutomaticDrivingEventsMarkedAsErrorFromList(eventList);

            for (int i = 0; i < eventList.size(); i++) {
                Event event = eventList.get(i);

                if (event.getOffAcum() >= 24.0 ||(event.getOffAcumUSA() >= 24.0) ){

                    long newTimestamp = event.getTimestamp();
                    if((i-1) >= 0){ // We need the before event
                        Event beforeEvent = eventList.get(i - 1);
                        if(!EventBL.newStatusIsOffTime(beforeEvent))
                            continue;
                        double hoursOffDuty = (event.getTimestamp() - beforeEvent.getTimestamp()) / 3600.0;
                        if (!(hoursOffDuty >= 24.0))
                            continue;
                    }

                    currentDriverAcum.setOff24HTimestamp(newTimestamp);
                }
            }
        }catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".updateCurrentDriverAcumForCanada: ", ex.getMessage());
        }
    }

    /**
     * Zeros the event's totals and, when a predecessor exists, charges the interval since the
     * predecessor according to the predecessor's status, because that is the status held during
     * the interval. For example, predecessor at 1000 and event at 8200 give 2.0 hours. With a null
     * predecessor, the event keeps only the zeroed totals.
     */
    public static void updateValuesForNewDutyStatusChange(Event tmpEvent2, Event tmpEvent2Aux2, Event nextEvent, Driver driver, DriverAcum driverAcum, List<Event> currentEventList, List<Violation> violationList, List<Event> eventList, long statusChangeTimestamp) {
        tmpEvent2.setResetType(0);
        tmpEvent2.setOnAcum(0);
        tmpEvent2.setdAcum(0);
        tmpEvent2.setOffAcum(0);
        tmpEvent2.setOnDuty(0);
        tmpEvent2.setOnDuty24H(0);
        tmpEvent2.setOffDuty(0);
        tmpEvent2.setOffDuty24H(0);
        tmpEvent2.setDriving(0);
        tmpEvent2.setDriving24H(0);

        if(tmpEvent2Aux2 != null) {
            try {
                boolean checkForViolation;

                String dutyTypeBefore = EventBL.GetNewDutyStatus(tmpEvent2Aux2);
                String dutyTypeCurrent = EventBL.GetNewDutyStatus(tmpEvent2);

                // Load deferral variables
                LoadDeferralInformation(driverAcum, driver);
                long date = driverAcum.getDayStartTimestamp();
                // Moves the day start forward to the day that holds this event.
                date = EventBL.GetDayStartTime(date, tmpEvent2.getTimestamp());
                driverAcum.setDayStartTimestamp(date);

                double durationTime = tmpEvent2.getTimestamp() - tmpEvent2Aux2.getTimestamp();
                durationTime = durationTime / 3600;
                tmpEvent2.setDurationTime(durationTime);

                switch (dutyTypeBefore) {
                    case "ON":
                    case "YM":
                        onDutyTime(tmpEvent2, tmpEvent2Aux2, driver, driverAcum, currentEventList, eventList, violationList, durationTime);
                        break;
                    case "D":
                        ResetPS();
                        /// Skip automatic driving events flagged in client data
                        if(EventBL.isEventDrivingAutomatic(tmpEvent2Aux2) && tmpEvent2Aux2.getClientData1() == 1) {
                            tmpEvent2.setOnAcum(tmpEvent2Aux2.getOnAcum());
                            tmpEvent2.setdAcum(tmpEvent2Aux2.getdAcum());
                            break;
                        }
                        drivingDutyTime(tmpEvent2, tmpEvent2Aux2, driver, driverAcum, currentEventList, eventList, violationList, durationTime);
                        break;
                    case "SB":
                        // This is the same value stored on the event just above.
                        durationTime = tmpEvent2.getDurationTime();
                        sbDutyTime(tmpEvent2, tmpEvent2Aux2, durationTime, driver, driverAcum, violationList, currentEventList, eventList);
                        break;
                    case "OFF":
                    case "PU":
                        durationTime = tmpEvent2.getDurationTime();
                        offDutyTime(tmpEvent2, tmpEvent2Aux2, durationTime, driver, driverAcum, currentEventList, eventList, violationList, false);
                        break;
                    case "PS":
                        // The PS result decides how the interval counts: 2 counts it as off time
                        // with the PS flag, 1 drops the PS memory and counts it as on duty, and 3
                        // remembers the predecessor if nothing is remembered yet and counts it as
                        // on duty.
                        int psConsideredOff = isPSConsideredOffTime(tmpEvent2, eventList);
                        if (psConsideredOff == 2) {
                            durationTime = tmpEvent2.getDurationTime();
                            offDutyTime(tmpEvent2, tmpEvent2Aux2, durationTime, driver, driverAcum, currentEventList, eventList, violationList, true);
                        } else if (psConsideredOff == 1) {
                            ResetPS();
                            onDutyTime(tmpEvent2, tmpEvent2Aux2, driver, driverAcum, currentEventList, eventList, violationList, durationTime);
                        }else {
                            if(psConsideredOff == 3 && lastPSEvent == null)
                                lastPSEvent = tmpEvent2Aux2;
                            onDutyTime(tmpEvent2, tmpEvent2Aux2, driver, driverAcum, currentEventList, eventList, violationList, durationTime);
                        }
                        break;
                }

                // Clear the deferral once the required off time is taken
                if(driverAcum.getDeferralDay() == 1 && ((driverAcum.getOff8HDailyAcum() >= 8.0 && driverAcum.getOffDailyAcum() >= 2.0) || driverAcum.getSbDailyAcum() >= 10.0)){
                    driverAcum.setDeferralDay(0);
                    driverAcum.setDeferralTimestamp(0);
                    driverAcum.setOffDutyTimeDeferred(0);
                }
                // Runs after the handlers and before the checks, so UpdateAllowedValues sees this
                // event's adverse value.
                updateAdverseConditions(tmpEvent2, driver);


                // Check violations when driving is involved
                checkForViolation = (dutyTypeCurrent.equals("D") || dutyTypeBefore.equals("D"));

                if (checkForViolation) {
                    checkViolations(tmpEvent2, tmpEvent2Aux2, driverAcum, driver, violationList, eventList);
                }


            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateValuesForDutyStatusChange: ", ex.getMessage());
            }
        }
    }

}
