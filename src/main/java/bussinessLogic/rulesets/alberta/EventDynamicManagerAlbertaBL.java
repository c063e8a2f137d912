/*
 * Replays one driver's stored duty-status events from the start of the current cycle and rebuilds,
 * for each event, its running on-duty, driving and off-duty totals, its shift-reset marker, the
 * deferral state and the shift violations. UpdateValuesForDutyStatusChange first finds the first
 * shift after the cycle start, replaying the events before it on a temporary accumulator, and then
 * replays every event from that shift onward. Each step goes through
 * updateValuesForNewDutyStatusChange, which charges the elapsed time to the previous event's
 * status, may reset the shift, and then runs the shift checks. The results are written back as
 * changed events, the accumulator, a dashboard and a violation list. The static fields below are
 * shared by every call and are reset only at the points noted on them.
 */
package bussinessLogic.rulesets.alberta;

import androidx.annotation.NonNull;

import apollo.hos.R;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.rulesets.canada.DayEventDynamicManagerCanada;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import modelClasses.Dashboard;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Violation;
import modelClasses.event.Event;
import modelClasses.event.EventCodeDeferral;
import modelClasses.event.EventTypeInfo;
import modelClasses.event.Header;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

import static modelClasses.event.EventTypeInfo.DUTY_STATUS_D;
import static modelClasses.event.EventTypeInfo.DUTY_STATUS_OFF;

public class EventDynamicManagerAlbertaBL {

    private static final String TAG = EventDynamicManagerAlbertaBL.class.getSimpleName();
    /**
     * Set once a driving event with adverse conditions enabled is replayed, and cleared at the
     * start of each full replay and after the first-shift scan. While it is true,
     * updateAdverseConditions enables the flag on every later event.
     */
    private static boolean isAdverseConditionsStarted = false;
    /**
     * Shift limits in hours, rewritten by UpdateAllowedValues before each shift check. A value of
     * 0 makes the matching check skip, because every check requires its limit to be greater than
     * 0.
     */
    private static int allowedShiftDriving = 0;
    private static int allowedShiftOnDuty = 0;
    private static int allowedShiftFrame = 0;
    private static int allowedCycleOnDuty = 0;

    /**
     * Predecessor of a PS stretch whose outcome was not yet known (result 3 of
     * isPSConsideredOffTime). It is set only while null, and ResetPS clears it.
     */
    private static Event lastPSEvent = null;

    /**
     * Returns true only when a positive co-driver id differs from the event's driver id. If
     * reading the ids throws, the error is reported and the result is false.
     */
    private static boolean IsTeamDriver(Event event) {

        boolean result = false;

        try {

            if (event.getHosCoDriverId() > 0 && event.getHosDriverId() != event.getHosCoDriverId()) {
                result = true;
            }

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".IsTeamDriver: ", ex.getMessage());
        }

        return result;
    }

    /**
     * Copies deferral data into the accumulator from a deferral event found in the window from the
     * current shift start to the next shift start. If no event is found, or its code is 0, the
     * accumulator keeps the deferral state it already had. Any exception is swallowed. This runs
     * before every replayed event and once more after the replay, so the state always follows the
     * shift start that is current at that moment.
     */
    private static void LoadDeferralInformation(DriverAcum driverAcum, Driver driver) {

        try {

            long nextShiftStarTime = EventBL.FindNextShift(driver, driverAcum.getShiftStartTimestamp());

            // Builds a quoted, comma-separated list of the three accepted deferral codes, shaped
            // like 'a','b','c', for the lookup below.
            String validDeferralCodes = "'" + EventCodeDeferral.NONE.getCode() + "'";
            validDeferralCodes += ",'" + EventCodeDeferral.DAY_1.getCode() + "'";
            validDeferralCodes += ",'" + EventCodeDeferral.DAY_2.getCode() + "'";

            List<Integer> lstCacOption = new ArrayList<>();
            lstCacOption.add(20);

            Event deferralEvent = EventBL.existDeferralEventByCodeAndRuleSet(driver.getHosDriverId(),
                    driverAcum.getShiftStartTimestamp(), nextShiftStarTime,
                    validDeferralCodes, lstCacOption);

            // Only a found event with a non-zero code overwrites the deferral day, timestamp and
            // deferred off-duty minutes.
            if (deferralEvent != null && deferralEvent.getEventCode() != 0) {
                driverAcum.setDeferralDay(deferralEvent.getEventCode());
                driverAcum.setDeferralTimestamp(deferralEvent.getTimestamp());
                driverAcum.setOffDutyTimeDeferred(deferralEvent.getOffDutyTimeDeferred());
            }

        } catch (Exception ignored) {

        }
    }

    /**
     * Forgets the pending PS predecessor. It is called from the driving case, from the PS case
     * that leads to driving, and from ResetShift.
     */
    private static void ResetPS() {

        if(lastPSEvent != null) {
            lastPSEvent = null;
        }
    }

    /**
     * Starts a new shift at newEvent. It zeroes the shift driving and on-duty totals, the
     * violation flags, the break flag and the split-sleeper tracking, and it also zeroes
     * newEvent's running totals. During a long off stretch several consecutive events can qualify.
     * Clearing the predecessor's marker means only the latest of them keeps resetType 1, so the
     * first-shift scan sees where the rest ended.
     */
    private static void ResetShift(DriverAcum driverAcum, Event newEvent, Event lastEvent) {

        driverAcum.setDrvShiftAcum(0.0);
        driverAcum.setOnShiftAcum(0.0);
        driverAcum.setShiftStartTimestamp(newEvent.getTimestamp());
        driverAcum.setVioDrvShift(0);
        driverAcum.setVioOnShift(0);
        driverAcum.setVioShift(0);
        driverAcum.setVioBreak(0);
        driverAcum.setSbSplitDuration(0);
        driverAcum.setSbSplitTimestamp(0);
        newEvent.setOnAcum(0);
        newEvent.setdAcum(0);
        if(lastEvent.getResetType() == 1)
            lastEvent.setResetType(0);
        // A resetType above 0 is what findFirstShiftLaterThanCycleReset reads as a shift start.
        newEvent.setResetType(1);
        ResetPS();

        // A deferral advances at each shift reset. Day 1 becomes day 2, and the reset that happens
        // on day 2 ends the deferral and clears its timestamp and deferred minutes.
        if (driverAcum.getDeferralDay() == 1) {
            driverAcum.setDeferralDay(2);
        } else if (driverAcum.getDeferralDay() == 2) {
            driverAcum.setDeferralDay(0);
            driverAcum.setDeferralTimestamp(0);
            driverAcum.setOffDutyTimeDeferred(0);
        }
    }

    /**
     * Recomputes the four limits from the driver's rule set and jurisdiction. The driving and
     * on-duty limits also depend on whether this event has adverse conditions, and the on-duty
     * limit on its short-haul flag. If a lookup throws, the limits not yet reached keep their
     * previous values.
     */
    private static void UpdateAllowedValues(Event newEvent, DriverAcum driverAcum, Driver driver) {

        try {

            boolean cacIncluded = EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), newEvent.getAdverseConditions());

            allowedShiftDriving = EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode(), cacIncluded);
            allowedShiftOnDuty = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode(), cacIncluded, newEvent.getIsShortHaulEnabled());
            allowedShiftFrame = EventManagerUtil.getShiftHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode());
            allowedCycleOnDuty = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode());

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateAllowedValues: ", ex.getMessage());
        }
    }

    /**
     * Public entry point. It loads the stored accumulator, refreshes its 24-hour-off timestamp,
     * and finds the cycle start for tMachine. It then replays the events before the first shift on
     * a temporary accumulator and replays all events from the first shift on a fresh one. After
     * that it persists the changed events, the driver, the accumulator, the dashboard and the
     * violations. Nothing is persisted when the driver has no stored accumulator, or when no
     * events exist from the first shift onward.
     */
    public static void UpdateValuesForDutyStatusChange(Driver driver, long tMachine) {

        try {
            isAdverseConditionsStarted = false;
            int index = 0;
            int originEventsSize;
            List<Event> lstEvents;
            DriverAcum driverAcum;
            Dashboard dashboard = null;
            List<Event> tmpEvents;
            List<Violation> lstViolations;

            driverAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());

            if (driverAcum != null) {

                // This must run before the new accumulator is built below. The 24-hour-off
                // timestamp it sets is read from the stored accumulator during that construction.
                updateCurrentDriverAcumForCanada(driverAcum, driver);

                long startingCycleTimestamp = EventManagerUtil.GetStartingCycleTimestamp(driver, tMachine);
                // create a DriverAcum for the cycle to the first shift
                DriverAcum driverAcumTmp = new DriverAcum(driver.getHosDriverId(), 0, 0, 0,
                        startingCycleTimestamp, startingCycleTimestamp, 0, 0,
                        0, 0, 0, startingCycleTimestamp, 0,
                        startingCycleTimestamp, 0, startingCycleTimestamp, 0,
                        startingCycleTimestamp, 0, 0, 0,
                        0, 0, 0, 0, startingCycleTimestamp,
                        startingCycleTimestamp, 0, 0, 0,
                        0, 0, 0, 0, 0, 0, 0);

                // Filled by calculateVariablesBetweenCycleAndShift with the replayed events that
                // come before the first shift. They are later written back ahead of the shift
                // events.
                List<Event> lstEventsToFirsShift = new ArrayList<>();
                // find the first shift
                long firstShiftTimestamp = calculateVariablesBetweenCycleAndShift(driver, startingCycleTimestamp, driverAcumTmp, lstEventsToFirsShift, tMachine);

                // get all the events since the first shift to the current shift
                lstEvents = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), firstShiftTimestamp, 0);
                EventBL.RemoveDrivingAutomaticsDisableEvents(lstEvents);

                if (lstEvents != null) {
                    if (lstEvents.size() > 0) {

                        lstViolations = new ArrayList<>();
                        // The replay list starts with the pre-shift events, so the first shift
                        // event takes the last of them as its predecessor. The accumulator built
                        // next takes its daily totals, cycle on-duty total and deferred minutes
                        // from the temporary one. It takes the 24-hour-off timestamp and the two
                        // PU values from the stored accumulator: the arguments are evaluated
                        // before driverAcum is reassigned.
                        tmpEvents = new ArrayList<>(lstEventsToFirsShift);
                        // driverAcum for the shift
                        driverAcum = new DriverAcum(driver.getHosDriverId(), 0, 0, driverAcumTmp.getOnCycleAcum(),
                                firstShiftTimestamp, startingCycleTimestamp, 0, 0,
                                0, 0, 0, firstShiftTimestamp, 0,
                                firstShiftTimestamp, 0, firstShiftTimestamp, 0,
                                firstShiftTimestamp, driverAcumTmp.getDrvDailyAcum(), driverAcumTmp.getOnDailyAcum(),
                                driverAcumTmp.getOffDailyAcum(), driverAcumTmp.getSbDailyAcum(), driverAcumTmp.getSb10HDaily(),
                                driverAcumTmp.getOff8HDailyAcum(), driverAcumTmp.getOff10HDaily(), driverAcum.getOff24HTimestamp(),
                                startingCycleTimestamp, driverAcumTmp.getVioDrvDaily(), driverAcumTmp.getVioOnDaily(),
                                0, 0, 0,
                                driverAcumTmp.getSb8HDaily(), driverAcumTmp.getOff2HDailyAcum(), driverAcumTmp.getOffDutyTimeDeferred(),
                                driverAcum.getPuDailyAcum(), driverAcum.getPu24HTimestamp());
                        // Number of leading pre-shift entries in tmpEvents. The write-back loop
                        // uses it to tell them apart from the shift events.
                        originEventsSize = lstEventsToFirsShift.size();

                        // Clears any PS predecessor left by the pre-shift replay so it cannot
                        // carry over into the shift replay.
                        lastPSEvent = null;
                        for (int i = 0; i < lstEvents.size(); i++) {

                            // The clone is what gets updated, so lstEvents keeps the stored values
                            // for the isEqual comparison during write-back.
                            Event newEvent = (Event) lstEvents.get(i).clone();
                            Event lastEvent = null;

                            // The predecessor is read from storage only when no earlier replayed
                            // event exists.
                            if (tmpEvents.size() > 0) {
                                lastEvent = tmpEvents.get(tmpEvents.size() - 1);
                            }

                            // Only the first shift event with no pre-shift events reaches this.
                            // Its predecessor is read from storage, or otherwise made up as an OFF
                            // event at timestamp 0.
                            if (lastEvent == null) {
                                lastEvent = EventBL.GetBefore(driver.getHosDriverId(), newEvent.getTimestamp());

                                if (lastEvent == null) {

                                    lastEvent = new Event();
                                    lastEvent.setNewDriverStatus(DUTY_STATUS_OFF.getShortName());// first event
                                    lastEvent.setHosHeaderId(0);
                                    lastEvent.setTimestamp(0);
                                }
                            }

                            Event nextEvent = null;
                            if (i < lstEvents.size() - 1) {
                                nextEvent = lstEvents.get(i + 1);
                            }

                            updateValuesForNewDutyStatusChange(newEvent, lastEvent, nextEvent, driver, driverAcum, tmpEvents, lstViolations, lstEvents);

                            // ResetShift can change the predecessor's reset marker in place.
                            // Storing it back keeps the list entry in step before the next event
                            // reads it.
                            if (tmpEvents.size() > 0) {
                                tmpEvents.set(tmpEvents.size() - 1, lastEvent);
                            }

                            // The additional data is built after the accumulators include this
                            // event, so it reflects the totals at this event.
                            newEvent.setAdditionalData(EventBL.GetAdditionalData(driver, driverAcum, newEvent, lastEvent));

                            tmpEvents.add(newEvent);
                        }

                        // adjust events since firstShift
                        for (Event event : tmpEvents) {

                            // Pre-shift entries are always saved and queued. Each shift entry is
                            // matched to its stored original by position, since one entry was
                            // appended per element of lstEvents, and is saved only when it
                            // changed.
                            if (index < originEventsSize) {
                                // add new events to server
                                EventBL.UpdateEvent(event);
                                EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                            } else {
                                if (!event.isEqual(lstEvents.get(index - originEventsSize))) {
                                    EventBL.UpdateEvent(event);
                                    EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                                }
                            }

                            index++;
                        }

                        // Reloads deferral data for the shift that is current after the replay,
                        // because ResetShift may have advanced or cleared it during the replay.
                        LoadDeferralInformation(driverAcum, driver);

                        DriverBL.UpdateDriver(driver);
                        DriverAcumBL.UpdateDriverAcum(driverAcum);

                        // tmpEvents holds at least one entry here, because lstEvents was
                        // non-empty.
                        Event lastEvent = tmpEvents.get(tmpEvents.size() - 1);
                        
                        if (lastEvent != null) {
                            // The schedule is updated from the final event, using whether adverse
                            // conditions are enabled on that event.
                            ScheduleBL.UpdateChangeStatusSchedule(lastEvent, driver, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), lastEvent.getAdverseConditions()));
                            String dutyStatus = EventBL.GetNewDutyStatus(lastEvent);
                            dashboard = new Dashboard(driverAcum.getHosDriverId(), driverAcum.getOnShiftAcum(), driverAcum.getDrvShiftAcum(), driverAcum.getOnCycleAcum(), driverAcum.getLastBreakTimestamp(), dutyStatus, lastEvent.getTimestamp(), lastEvent.getLocation(), driver);
                        }

                        // The dashboard exists whenever the final event is non-null. In that case
                        // the accumulator is queued together with it; otherwise it is queued
                        // alone.
                        if (dashboard != null) {
                            // add driver acum to be send
                            DriverAcumBL.AddDriverAcumDashboardToTransfer(driverAcum, dashboard);
                        } else {
                            DriverAcumBL.AddDriverAcumToTransfer(driverAcum);
                        }

                        // store violations
                        EventBL.adjustViolationsInServerFromViolationList(lstViolations, startingCycleTimestamp,
                                driver.getHosDriverId(), driver.getRuleSet());
                    }
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateValuesForDutyStatusChange: ", ex.getMessage());
        }
    }

    /**
     * Finds the first shift at or after the cycle start and fills driverAcum and
     * lstEventsToFirsShift with the state between the two. When events in the window begin before
     * the shift, they are replayed one by one. When events exist but none begins before the shift,
     * only the off and SB totals are set from the gap. When the shift does not start after the
     * cycle start, nothing is filled. The method returns the first-shift timestamp in every case.
     */
    private static long calculateVariablesBetweenCycleAndShift(Driver driver, long startingCycleTimestamp,
                                                               DriverAcum driverAcum, List<Event> lstEventsToFirsShift,
                                                               long tMachine) {

        List<Event> lstEvents;
        long firstShiftTimestamp;

        // find the first shift
        firstShiftTimestamp = getTimestampOfFirstShiftLaterThanCycleReset(startingCycleTimestamp, driver);
        // The scan above replays events and can set the adverse flag. It is cleared here so that
        // the real replay starts without it.
        isAdverseConditionsStarted = false;

        // If the shift starts exactly at the cycle start, there is nothing between them to replay.
        if (firstShiftTimestamp > startingCycleTimestamp) {
            // the first event of the first shift
            driverAcum.setShiftStartTimestamp(firstShiftTimestamp);
            // Shift-related timestamps start at the first shift so the later shift replay measures
            // from it.
            driverAcum.setSbSplitTimestamp(firstShiftTimestamp);
            driverAcum.setOffSplitTimestamp(firstShiftTimestamp);
            driverAcum.setLastBreakTimestamp(firstShiftTimestamp);

            // get all the events since the cycle time to the first shift
            lstEvents = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), startingCycleTimestamp, firstShiftTimestamp);
            EventBL.RemoveDrivingAutomaticsDisableEvents(lstEvents);

            if (lstEvents != null && lstEvents.size() > 0 && lstEvents.get(0).getTimestamp() < firstShiftTimestamp) {

                // The last event before the cycle start is put at the front of the list as a seed.
                // The first loop pass has no predecessor, so updateValuesForNewDutyStatusChange
                // zeroes that seed and returns, and each later event is measured from the one
                // before it.
                Event lastEvent = EventBL.GetBefore(driver.getHosDriverId(), startingCycleTimestamp);
                if (lastEvent != null) {
                    lstEvents.add(0, lastEvent);
                }

                List<Violation> lstViolations = new ArrayList<>();
                Event newEvent;

                for (int i = 0; i < lstEvents.size(); i++) {

                    lastEvent = null;
                    if (lstEventsToFirsShift.size() > 0) {
                        lastEvent = lstEventsToFirsShift.get(lstEventsToFirsShift.size() - 1);
                    }

                    // Clones are replayed, so the fetched events keep their stored values.
                    newEvent = (Event) lstEvents.get(i).clone();
                    updateValuesForNewDutyStatusChange(newEvent, lastEvent, i < lstEvents.size() - 1 ? lstEvents.get(i + 1) : null,
                            driver, driverAcum, lstEventsToFirsShift, lstViolations, lstEvents);

                    if (lstEventsToFirsShift.size() > 0) {
                        lstEventsToFirsShift.set(lstEventsToFirsShift.size() - 1, lastEvent);
                    }

                    lstEventsToFirsShift.add(newEvent);
                }

                // The final replayed entry is removed before the list is handed back, so the main
                // replay neither uses it as a predecessor nor writes it back.
                lstEventsToFirsShift.remove(lstEventsToFirsShift.size() - 1);
            } else {
                if(lstEvents != null && lstEvents.size() > 0) {
                    // The off time is the whole gap in hours from cycle start to first shift. For
                    // example, 36,000 s gives 10.0 h. It stays 0 when the cycle start is 0.
                    double offTimeWhenCycleReset = 0.0;
                    if (startingCycleTimestamp > 0) {
                        offTimeWhenCycleReset = (firstShiftTimestamp - startingCycleTimestamp) / 3600.0;
                    }

                    // aplicate the off time
                    try {
                        // get the lastEvent
                        Event lastEvent = EventBL.GetBefore(driver.getHosDriverId(), startingCycleTimestamp);
                        // With no earlier event, an OFF event at timestamp 0 stands in as the
                        // predecessor.
                        if (lastEvent == null) {
                            lastEvent = new Event();
                            // the first event
                            lastEvent.setNewDriverStatus(DUTY_STATUS_OFF.getShortName());
                            lastEvent.setHosHeaderId(0);
                            lastEvent.setTimestamp(0);
                        }
                        // update the OFF and SB variables with the trailing off events
                        Event newEvent = lstEvents.get(0);

                        List<Violation> lstTmpViolations = new ArrayList<>();
                        // Only the trailing run of off events, plus the first event if its off
                        // total is positive, is passed on to fill the off and SB daily totals.
                        // Violations found there go into a throwaway list.
                        DayEventDynamicManagerCanada.updateOffAndSBVariablesInsideDay(
                                getOffEventsFromEvents(lstEvents, newEvent),
                                newEvent,
                                lastEvent,
                                driver,
                                lstTmpViolations,
                                driverAcum,
                                offTimeWhenCycleReset,
                                0,
                                false,
                                false
                        );

                    } catch (Exception ignored) {
                    }

                }
            }
        }

        return firstShiftTimestamp;
    }

    /**
     * Runs the shift checks only when all needed arguments are non-null, and reports any exception
     * instead of throwing it.
     */
    private static void checkViolations(Event event, Event lastEvent, DriverAcum driverAcum, Driver driver,
                                        List<Violation> lstViolations, List<Event> lstAllEvents, double onDutyTimeDelta) {

        if (event != null && lastEvent != null && driverAcum != null && driver != null && lstViolations != null) {

            try {

                checkViolationsShift(event, lastEvent, driverAcum, driver, lstViolations, lstAllEvents, onDutyTimeDelta);

            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".CheckViolations: ", ex.getMessage());
            }
        }
    }

    /**
     * Adds at most one violation of each shift kind per shift, guarded by the vio flags that
     * ResetShift clears. The limits are refreshed first because they depend on this event's
     * adverse and short-haul flags. For each limit there are two cases. If the current event is
     * driving and the total has already reached the limit, the violation spans from the
     * predecessor to this event. If the predecessor was driving and the total passed the limit
     * during that stretch, the violation ends at the moment the limit was crossed.
     */
    private static void checkViolationsShift(Event event, Event lastEvent, DriverAcum driverAcum, Driver driver, List<Violation> lstViolations,
                                             List<Event> lstAllEvents,
                                             double onDutyTimeDelta) {

        if (event != null && lastEvent != null && driverAcum != null && driver != null && lstViolations != null) {

            try {

                String lastEventStatus = EventBL.GetNewDutyStatus(lastEvent);
                String currEventStatus = EventBL.GetNewDutyStatus(event);
                Violation violation;
                int color;

                UpdateAllowedValues(event, driverAcum, driver);

                if (currEventStatus.equals(DUTY_STATUS_D.getShortName()) && driverAcum.getDrvShiftAcum() > 0) {

                    Header objLastHeaderEventDriving = EventBL.FindEventDriving(driver, driverAcum.getShiftStartTimestamp(), event);

                    if (objLastHeaderEventDriving != null) {

                        Header objRightHeader = EventBL.GetAfter(driver.getHosDriverId(), objLastHeaderEventDriving.getTimestamp());

                        if (objRightHeader != null) { // Break

                            // plannedBreak is the hours from the found driving header to the
                            // header after it. realBreakMinutes is the whole minutes from that
                            // next header to this event. For example, a 12,600 s gap (3.5 h) and
                            // 300 s to this event (5 minutes) falls in the 3-4 h band with under
                            // 10 minutes, so the 10-minute violation applies.
                            double plannedBreak = (objRightHeader.getTimestamp() - objLastHeaderEventDriving.getTimestamp()) / 3600.0;
                            int realBreakMinutes = (int) Math.floor((event.getTimestamp() - objRightHeader.getTimestamp()) / 60.0);

                            // Gaps outside 3-6 h, or with enough minutes, add no break violation.
                            if (plannedBreak >= 3.0 && plannedBreak <= 4.0 && realBreakMinutes < 10) {
                                color = EventManagerUtil.getShiftBreakViolationCode(driver.getRuleSet(), 10);
                                violation = new Violation(event.getHosDriverId(), lastEvent.getTimestamp(), event.getTimestamp(), color, " 10 Minutes break Shift Driving");
                                driverAcum.setVioBreak(1);
                                lstViolations.add(violation);
                            } else if (plannedBreak > 4.0 && plannedBreak <= 6.0 && realBreakMinutes < 30) {
                                color = EventManagerUtil.getShiftBreakViolationCode(driver.getRuleSet(), 30);

                                violation = new Violation(event.getHosDriverId(), lastEvent.getTimestamp(), event.getTimestamp(), color, " 30 Minutes break Shift Driving");
                                driverAcum.setVioBreak(1);
                                lstViolations.add(violation);

                            }
                        }
                    }
                }

                if (lastEventStatus.equals(DUTY_STATUS_D.getShortName())) {

                    if(driverAcum.getDrvShiftAcum() > 0 && allowedShiftDriving > 0) {

                        // onDutyTimeDelta is this driving stretch in hours, before any exemption
                        // is subtracted. The violation ends where the stretch passed 6 h. For
                        // example, a 7.5 h stretch ending at T ends the violation at T - 5,400 s.
                        if (onDutyTimeDelta > 6.0 && onDutyTimeDelta < allowedShiftDriving) {
                            color = EventManagerUtil.getShiftBreakViolationCode(driver.getRuleSet(), 31);
                            long timestamp = (long) (event.getTimestamp() - (onDutyTimeDelta - 6.0) * 3600.0);

                            violation = new Violation(event.getHosDriverId(), lastEvent.getTimestamp(), timestamp, color, "  30 Minutes break Shift Driving after 6 Hours Driving");
                            driverAcum.setVioBreak(1);
                            lstViolations.add(violation);

                        }
                    }
                }

                color = EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet());
                // On driving shift events
                if (driverAcum.getVioDrvShift() == 0 && color > 0 && allowedShiftDriving > 0) {

                    if (currEventStatus.equals(DUTY_STATUS_D.getShortName())
                            && driverAcum.getDrvShiftAcum() >= allowedShiftDriving) {

                        violation = new Violation(event.getHosDriverId(), lastEvent.getTimestamp(), event.getTimestamp(), color, MyApplication.GetAppContext().getString(R.string.x_hrs_shift_driving_limit, allowedShiftDriving));
                        driverAcum.setVioDrvShift(1);
                        lstViolations.add(violation);

                    }

                    // Last event is on driving.
                    if (driverAcum.getVioDrvShift() == 0 && lastEventStatus.equals(DUTY_STATUS_D.getShortName())
                            && driverAcum.getDrvShiftAcum() > allowedShiftDriving) {

                        // Goes back from this event by the hours over the limit. If the limit were
                        // 13 h and the total is 14.5 h, the violation ends 5,400 s before this
                        // event.
                        long timestamp = (long) (event.getTimestamp() - (driverAcum.getDrvShiftAcum() - allowedShiftDriving) * 3600.0);

                        violation = new Violation(event.getHosDriverId(), lastEvent.getTimestamp(), timestamp, color, MyApplication.GetAppContext().getString(R.string.x_hrs_shift_driving_limit, allowedShiftDriving));
                        driverAcum.setVioDrvShift(1);
                        lstViolations.add(violation);
                    }
                }

                // On duty shift
                color = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());
                if (driverAcum.getVioOnShift() == 0 && color > 0 && allowedShiftOnDuty > 0) {

                    String tmpViolation;

                    if (currEventStatus.equals(DUTY_STATUS_D.getShortName())
                            && driverAcum.getOnShiftAcum() >= allowedShiftOnDuty) {

                        tmpViolation = MyApplication.GetAppContext().getString(R.string.x_hrs_shift_onduty_limit, allowedShiftOnDuty);
                        violation = new Violation(event.getHosDriverId(), lastEvent.getTimestamp(), event.getTimestamp(), color, tmpViolation);
                        driverAcum.setVioOnShift(1);
                        lstViolations.add(violation);
                    }

                    // Last event is on driving.
                    if (driverAcum.getVioOnShift() == 0 && lastEventStatus.equals(DUTY_STATUS_D.getShortName())
                            && driverAcum.getOnShiftAcum() > allowedShiftOnDuty) {

                        // Same back-dating as for driving: the on-duty hours over the limit,
                        // converted to seconds, are taken off this event's timestamp.
                        long timestamp = (long) (event.getTimestamp() - (driverAcum.getOnShiftAcum() - allowedShiftOnDuty) * 3600.0);

                        tmpViolation = MyApplication.GetAppContext().getString(R.string.x_hrs_shift_onduty_limit, allowedShiftOnDuty);
                        violation = new Violation(event.getHosDriverId(), lastEvent.getTimestamp(), timestamp, color, tmpViolation);
                        driverAcum.setVioOnShift(1);
                        lstViolations.add(violation);
                    }
                }

                // Working shift
                color = EventManagerUtil.getShiftViolationCode(driver.getRuleSet());
                // Off time since the shift start pushes the shift deadline later. For example, a
                // 16 h frame with 2 h off gives a deadline of shift start plus 64,800 s.
                double offTimeFromStartShift = EventBL.GetOffTimeFromStartShift(driver, driverAcum, event, lstAllEvents);

                if (driverAcum.getVioShift() == 0 && color > 0 && allowedShiftFrame > 0) {

                    String tmpViolation;

                    // <= here means that driving at exactly the deadline counts. The check for a
                    // predecessor that was driving uses < instead.
                    if (currEventStatus.equals(DUTY_STATUS_D.getShortName())
                            && (driverAcum.getShiftStartTimestamp() + ((allowedShiftFrame + offTimeFromStartShift) * 3600)) <= event.getTimestamp()) {

                        tmpViolation = MyApplication.GetAppContext().getString(R.string.hours_elapsed_shift, allowedShiftFrame);
                        violation = new Violation(event.getHosDriverId(), lastEvent.getTimestamp(), event.getTimestamp(), color, tmpViolation);
                        driverAcum.setVioShift(1);
                        lstViolations.add(violation);
                    }

                    // Last event is on driving.
                    if (driverAcum.getVioShift() == 0 && lastEventStatus.equals(DUTY_STATUS_D.getShortName())
                            && (driverAcum.getShiftStartTimestamp() + ((allowedShiftFrame + offTimeFromStartShift) * 3600)) < event.getTimestamp()) {

                        // For a driving stretch that ran past the deadline, the violation ends at
                        // the deadline itself.
                        long timestamp = (long) (driverAcum.getShiftStartTimestamp() + ((allowedShiftFrame + offTimeFromStartShift) * 3600));

                        tmpViolation = MyApplication.GetAppContext().getString(R.string.hours_elapsed_shift, allowedShiftFrame);
                        violation = new Violation(event.getHosDriverId(), lastEvent.getTimestamp(), timestamp, color, tmpViolation);
                        driverAcum.setVioShift(1);
                        lstViolations.add(violation);
                    }
                }

            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".checkViolationsShift: ", ex.getMessage());
            }
        }
    }

    /**
     * Subtracts exemption hours; Math.max keeps the result non-negative, so 2 h with a 3 h
     * exemption counts as 0 h. Driving time counts toward on-duty as well.
     */
    private static void drivingDutyTime(Event newEvent, Event lastEvent, DriverAcum driverAcum, double eventAmountTime, Driver driver) {

        try {
            //get Hours to substract to manage exemptions
            double amountToSubtract = EventBL.GetAmountExemption(lastEvent, newEvent, driver);

            eventAmountTime = Math.max(0, eventAmountTime - amountToSubtract);

            // update event
            newEvent.setOnDuty(eventAmountTime);
            newEvent.setDriving(eventAmountTime);

            // The running totals chain from the predecessor's totals. The shift totals below are
            // the ones ResetShift zeroes and the limit checks read.
            newEvent.setOnAcum(lastEvent.getOnAcum() + eventAmountTime);
            newEvent.setdAcum(lastEvent.getdAcum() + eventAmountTime);

            // update Driver Acum
            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + eventAmountTime);
            driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() + eventAmountTime);

        } catch (Exception ignored) {
        }
    }

    /**
     * Get the timestamp when cycle is reset and the drive acum update the shift timestamp
     *
     * @param cycleStartTimestamp cyle time reset timestamp
     * @param driver              driver
     * @return timestamp of the first shift
     */
    private static long findFirstShiftLaterThanCycleReset(Driver driver, List<Event> lstEvents, long cycleStartTimestamp) {

        // Replays the given events in place on a throwaway accumulator, so they gain reset
        // markers, and looks for the first run of reset-marked events at or after the cycle start.
        // For example, take OFF at t0, then ON at t0+10h, then D at t0+12h. The ON event gets a 10
        // h off total and a reset, and the D event does not reset, so t0+10h is returned. If no
        // event after such a run is free of a reset, the cycle start itself is returned.
        long firstShiftTimestamp = 0;

        if (lstEvents != null) {

            Event newEvent, lastEvent;

            List<Violation> lstViolations = new ArrayList<>();
            List<Event> lstTmpEvents = new ArrayList<>();

            DriverAcum tmpDriverAcum = new DriverAcum();

            for (int i = 0; i < lstEvents.size(); i++) {

                lastEvent = null;
                if (i > 0) {
                    lastEvent = lstEvents.get(i - 1);
                }

                // The first element has no predecessor, so an OFF event at timestamp 0 stands in.
                // Its whole timestamp then counts as off hours, which is enough to mark a reset.
                if (lastEvent == null) {

                    lastEvent = new Event();
                    lastEvent.setNewDriverStatus(DUTY_STATUS_OFF.getShortName());// first event
                    lastEvent.setHosHeaderId(0);
                    lastEvent.setTimestamp(0);
                }

                Event nextEvent = null;
                updateValuesForNewDutyStatusChange(lstEvents.get(i), lastEvent, nextEvent, driver, tmpDriverAcum, lstTmpEvents, lstViolations, lstEvents);

                // Within one run each reset event replaces the recorded timestamp. The first event
                // without a reset that follows the run returns the last timestamp recorded.
                if (lstEvents.get(i).getResetType() > 0 && lstEvents.get(i).getTimestamp() >= cycleStartTimestamp) {
                    firstShiftTimestamp = lstEvents.get(i).getTimestamp();
                } else if (firstShiftTimestamp != 0) {
                    // found the shift timestamp
                    return firstShiftTimestamp;
                }
            }
        }

        return cycleStartTimestamp;
    }

    /**
     * Collects the trailing run of events whose off total is positive, in time order, and adds
     * newEvent if its own off total is positive. On an empty list, or on any exception, the result
     * is an empty list, never null.
     */
    @NonNull
    private static ArrayList<Event> getOffEventsFromEvents(List<Event> lstEvents, Event newEvent) {

        try {
            ArrayList<Event> offEvents = new ArrayList<>();

            // Walks backward from the end and stops at the first event without off time, because a
            // zero off total marks the end of a consecutive off stretch.
            for (int i = lstEvents.size() - 1; i >= 0; i--) {
                Event event = lstEvents.get(i);
                if (event.getOffAcum() > 0) {
                    offEvents.add(event);
                } else {
                    break;
                }
            }

            // The backward walk collected the run newest first, so it is reversed into time order.
            Collections.reverse(offEvents);

            if (newEvent.getOffAcum() > 0) {
                offEvents.add(newEvent);
            }

            return offEvents;
        } catch (Exception ignored) {
            return new ArrayList<>();
        }
    }

    /**
     * Fetches the events from the cycle start onward and puts the latest earlier event in front as
     * a seed, skipping automatic driving events marked as errors. It then passes the list to
     * findFirstShiftLaterThanCycleReset.
     */
    public static long getTimestampOfFirstShiftLaterThanCycleReset(long cycleStartTimestamp, Driver driver) {

        List<Event> lstNewEvents = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), cycleStartTimestamp, 0);
        List<Event> lstAllEvents = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), 0, cycleStartTimestamp - 1);
        // Reversed so the loop meets the latest earlier event first.
        Collections.reverse(lstAllEvents);
        Event lastEvent;

        // the latest valid event before the cycle start
        lastEvent = null;
        for (Event event : lstAllEvents) {
            if (!EventBL.isAutomaticDrivingEventMarkedAsError(event)) {
                lastEvent = event;
                break;
            }
        }

        if (lastEvent != null) {
            lstNewEvents.add(0, lastEvent);
        }

        // find the first shift later than the cycle reset time
        return findFirstShiftLaterThanCycleReset(driver, lstNewEvents, cycleStartTimestamp);
    }

    /**
     * Looks ahead from newEvent's position in lstAllEvent. It returns 1 if a driving status is
     * reached first, and 2 if an off-time event followed by at least 8 h before the next event is
     * reached first. It returns 3 when neither is reached, when newEvent is not found, or on any
     * exception. For example, an OFF event at 14:00 whose next event is at 23:00 gives 9 h, so the
     * result is 2.
     */
    private static int isPSConsideredOffTime(Event newEvent, List<Event> lstAllEvent) {

        try {
            if (newEvent != null) {

                int idxCurrent = EventBL.ExistEventBySequenceId(newEvent, lstAllEvent);
                if (idxCurrent != -1) {
                    while (idxCurrent < lstAllEvent.size()) {

                        Event currentEvent = lstAllEvent.get(idxCurrent);
                        if (EventTypeInfo.DUTY_STATUS_D.getShortName().equals(EventBL.GetNewDutyStatus(currentEvent))) {
                            return 1;
                        } else if (idxCurrent < lstAllEvent.size() - 1) {
                            double timeDelta = (lstAllEvent.get(idxCurrent + 1).getTimestamp() - currentEvent.getTimestamp()) / 3600.0;

                            // The last event in the list has no next event, so it is never counted
                            // as an 8-hour off period.
                            if (EventBL.newStatusIsOffTime(currentEvent) && timeDelta >= 8) {
                                return 2;
                            }
                        }
                        idxCurrent++;
                    }
                }
            }
        } catch (Exception ignored) {
        }

        return 3;
    }

    /**
     * Off time extends the consecutive off total, which any on-duty or driving event breaks
     * because each event's off total starts at zero. The driving and on-duty running totals are
     * carried over unchanged.
     */
    private static void offDutyTime(Event newEvent, Event lastEvent, double eventAmountTime, Driver driver, DriverAcum driverAcum) {

        try {
            // update event
            newEvent.setOffDuty(eventAmountTime);

            newEvent.setOffAcum(lastEvent.getOffAcum() + eventAmountTime);
            newEvent.setOnAcum(lastEvent.getOnAcum());
            newEvent.setdAcum(lastEvent.getdAcum());

            // Deferred minutes change the rest needed for a reset. On day 1 they count as rest
            // already taken: 120 deferred minutes make 6 h of off time enough. On day 2 they must
            // be made up: the same 120 minutes raise the need to 10 h. With no deferral, 8 h are
            // needed.
            if (driverAcum.getDeferralDay() == 1) {
                double timeToRest = (driverAcum.getOffDutyTimeDeferred() / 60.0);

                if ((newEvent.getOffAcum() + timeToRest) >= 8) {
                    // reset shift and update deferral day
                    ResetShift(driverAcum, newEvent, lastEvent);
                }
            } else if (driverAcum.getDeferralDay() == 2) {
                double timeToRest = (driverAcum.getOffDutyTimeDeferred() / 60.0);

                if (newEvent.getOffAcum() >= (8 + timeToRest)) {
                    // reset shift and update deferral day
                    ResetShift(driverAcum, newEvent, lastEvent);
                }
            } else if (newEvent.getOffAcum() >= 8) {
                ResetShift(driverAcum, newEvent, lastEvent);
            }

            // Records the latest event ending a 24-hour off stretch.
            if (newEvent.getOffAcum() >= 24) {
                driverAcum.setOff24HTimestamp(newEvent.getTimestamp());
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * On-duty time after exemptions adds to the event's running on-duty total and the shift
     * on-duty total. The driving total is carried over, and the off total stays at the zero it was
     * reset to, which ends any consecutive off stretch.
     */
    private static void onDutyTime(Event newEvent, Event lastEvent, DriverAcum driverAcum, double eventAmountTime, Driver driver) {

        try {
            //get Hours to subtract to manage exemptions
            double amountToSubtract = EventBL.GetAmountExemption(lastEvent, newEvent, driver);

            // Math.max keeps the charged time non-negative when the exemption exceeds the stretch.
            eventAmountTime = Math.max(0, eventAmountTime - amountToSubtract);

            // update event
            newEvent.setOnDuty(eventAmountTime);

            newEvent.setOnAcum(lastEvent.getOnAcum() + eventAmountTime);
            newEvent.setdAcum(lastEvent.getdAcum());

            // update Driver Acum
            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + eventAmountTime);
        } catch (Exception ignored) {
        }
    }

    /**
     * Treats sleeper time like off time for the consecutive off total and deferral resets. Without
     * a deferral and below 8 h, it adds split-sleeper handling.
     */
    private static void sbDutyTime(Event newEvent, Event lastEvent, double eventAmountTime, Driver driver, DriverAcum driverAcum) {

        try {
            boolean isTeamDriver = IsTeamDriver(newEvent);
            // update event
            newEvent.setOffDuty(eventAmountTime);

            newEvent.setOffAcum(lastEvent.getOffAcum() + eventAmountTime);
            newEvent.setOnAcum(lastEvent.getOnAcum());
            newEvent.setdAcum(lastEvent.getdAcum());

            if (driverAcum.getDeferralDay() == 1) {

                double timeToRest = (driverAcum.getOffDutyTimeDeferred() / 60.0);

                if ((newEvent.getOffAcum() + timeToRest) >= 8) {
                    // reset shift and update deferral day
                    ResetShift(driverAcum, newEvent, lastEvent);
                }
            } else if (driverAcum.getDeferralDay() == 2) {

                double timeToRest = (driverAcum.getOffDutyTimeDeferred() / 60.0);

                if (newEvent.getOffAcum() >= (8 + timeToRest)) {
                    // reset shift and update deferral day
                    ResetShift(driverAcum, newEvent, lastEvent);
                }
            } else {

                if (newEvent.getOffAcum() >= 8) {
                    ResetShift(driverAcum, newEvent, lastEvent);
                } else {

                    // A stretch qualifies as a split when it is at least 4 h for a team driver or
                    // at least 2 h for a solo driver. Any shorter stretch clears the stored split.
                    if (((newEvent.getDurationTime() >= 4 && isTeamDriver) ||
                            newEvent.getDurationTime() >= 2 && !isTeamDriver) &&
                            ((newEvent.getDurationTime() >= 4 && isTeamDriver) ||
                                    newEvent.getDurationTime() >= 2 && !isTeamDriver)) {

                        // update SB Split Duration
                        double splitDurationTime = 8;
                        // Solo drivers in the CANADA_SOUTH jurisdiction need 10 h combined to
                        // reset, and everyone else needs 8 h.
                        if (newEvent.getDurationTime() >= 2 && !isTeamDriver &&
                                driver.getJurisdictionCode() == Core.JurisdictionCoordinates.CANADA_SOUTH.getCode()) {
                            splitDurationTime = 10;
                        }

                        // For example, a solo driver in the south has a stored 3 h split and this
                        // stretch is 7 h. The sum of 10 h reaches the threshold and resets the
                        // shift.
                        if ((driverAcum.getSbSplitDuration() + newEvent.getDurationTime()) >= splitDurationTime) {
                            ResetShift(driverAcum, newEvent, lastEvent);
                        } else {
                            // The stored split is replaced by this stretch, not added to it, so
                            // only the latest qualifying stretch pairs with the next one.
                            driverAcum.setSbSplitDuration(newEvent.getDurationTime());
                            driverAcum.setSbSplitTimestamp(newEvent.getTimestamp());
                        }

                    } else {
                        driverAcum.setSbSplitDuration(0);
                        driverAcum.setSbSplitTimestamp(0);
                    }
                }
            }

            // As in offDutyTime, the latest event ending 24 h of consecutive off time is recorded.
            if (newEvent.getOffAcum() >= 24) {
                driverAcum.setOff24HTimestamp(newEvent.getTimestamp());
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Returns true only when the previous status is not off time and the new status is OFF, PU or
     * SB. A previous PS status counts as off time only when lastPS is given and has positive
     * off-duty time.
     */
    private static boolean shouldCheckDayStatus(Event lastPS, String lastStatus, String currentStatus) {
        boolean isLastStatusMarkedAsOffTime = false;

        //validate if last PS is considered as off time
        if (lastStatus.equals(EventTypeInfo.DUTY_STATUS_OFF.getShortName()) ||
                lastStatus.equals(EventTypeInfo.ALLOWED_CONDITIONS_PU.getShortName()) ||
                lastStatus.equals(EventTypeInfo.DUTY_STATUS_SB.getShortName())) {
            isLastStatusMarkedAsOffTime = true;
        }

        if (!isLastStatusMarkedAsOffTime && lastPS != null && lastStatus.equals(EventTypeInfo.DUTY_STATUS_ON_PS.getShortName()) && lastPS.getOffDuty() > 0) {
            isLastStatusMarkedAsOffTime = true;
        }

        boolean isNewStatusOffTime = false;

        //Validate if the new status (that comes from EventType) is considered off time
        if (currentStatus.equals(EventTypeInfo.DUTY_STATUS_OFF.getShortName()) ||
                currentStatus.equals(EventTypeInfo.ALLOWED_CONDITIONS_PU.getShortName()) ||
                currentStatus.equals(EventTypeInfo.DUTY_STATUS_SB.getShortName())) {
            isNewStatusOffTime = true;
        }

        return !isLastStatusMarkedAsOffTime && isNewStatusOffTime;
    }

    private static void updateAdverseConditions(Event newEvent, Driver driver) {
        try {
            // Only a driving event with adverse conditions enabled under its own rule set id
            // starts the adverse period. Starting it also sets the driver's flag to 1.
            if (!isAdverseConditionsStarted && EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(newEvent.getHosRuleSetId(), newEvent.getAdverseConditions()) && EventBL.GetNewDutyStatus(newEvent).equals(DUTY_STATUS_D.getShortName())) {
                isAdverseConditionsStarted = true;
                driver.setAdverseConditions(1);
            }

            // Once started, every later event replayed in this pass has the adverse flag enabled
            // for the driver's rule set.
            if (isAdverseConditionsStarted) {
                newEvent.setAdverseConditions(EventManagerUtil.enableAdverseCondition(driver.getRuleSet(), newEvent.getAdverseConditions()));
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Keeps the timestamp of the last event whose off totals reach 24 h. From the second event on,
     * the previous event must be off time and the gap at least 24 h; the first event takes it
     * without that check.
     */
    private static void updateCurrentDriverAcumForCanada(DriverAcum driverAcum, Driver driver) {

        try {
            // Scans every stored event except automatic driving events marked as errors. A later
            // match overwrites an earlier one, so the last qualifying event wins. For example, a
            // predecessor with off-time status at T followed by this event at T + 86,400 s gives
            // 24.0 h, which qualifies.
            List<Event> lstAllEvent = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), 0, 0);
            lstAllEvent = EventBL.removingAutomaticDrivingEventsMarkedAsErrorFromList(lstAllEvent);

            for (int i = 0; i < lstAllEvent.size(); i++) {

                Event currentEvent = lstAllEvent.get(i);
                // Either the off total or the USA off total reaching 24 h selects the event.
                if (currentEvent.getOffAcum() >= 24 || currentEvent.getOffAcumUSA() >= 24) {
                    if (i > 0) {
                        Event lastEvent = lstAllEvent.get(i - 1);
                        if (EventBL.newStatusIsOffTime(lastEvent)) {
                            double totalOffTime = (currentEvent.getTimestamp() - lastEvent.getTimestamp()) / 3600.0;
                            if (totalOffTime >= 24.0) {
                                driverAcum.setOff24HTimestamp(currentEvent.getTimestamp());
                            }
                        }
                    } else {
                        driverAcum.setOff24HTimestamp(currentEvent.getTimestamp());
                    }
                }

            }

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".updateCurrentDriverAcumForCanada: ", ex.getMessage());
        }
    }

    /**
     * Recomputes one event's totals from its predecessor. The time between the two is charged to
     * the predecessor's status, so a D event followed by an OFF event charges the gap to driving.
     * Deferral data is reloaded first, and the day start is refreshed. Deferral day 1 is cleared
     * once the daily rest totals are met. Then the adverse flag is updated and, if either event is
     * driving, the shift checks run. Exceptions are reported, and whatever was updated before the
     * failure stays.
     */
    public static void updateValuesForNewDutyStatusChange(Event newEvent, Event lastEvent, Event nextEvent, Driver driver,
                                                          DriverAcum driverAcum, List<Event> lstEventsSinceShift,
                                                          List<Violation> lstViolations, List<Event> lstAllEvents) {

        // Every replayed event starts from zero totals and no reset marker, so stale stored values
        // never leak into the sums.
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

        // With no predecessor the event stays zeroed and serves as the seed for the events that
        // follow it.
        if (lastEvent == null) {
            return;
        }

        try {
            String lastEventStatus = EventBL.GetNewDutyStatus(lastEvent);
            String currEventStatus = EventBL.GetNewDutyStatus(newEvent);

            // Reloaded on every event because a ResetShift on the previous event may have moved
            // the shift window that the lookup uses.
            LoadDeferralInformation(driverAcum, driver);

            // Get the start time of day
            driverAcum.setDayStartTimestamp(EventBL.GetDayStartTime(driverAcum.getDayStartTimestamp(), newEvent.getTimestamp()));

            // The gap in hours, for example 5,400 s between the events gives 1.5 h. A predecessor
            // with a later timestamp would give a negative value.
            double eventAmountTime = (newEvent.getTimestamp() - lastEvent.getTimestamp()) / 3600.0;
            newEvent.setDurationTime(eventAmountTime);

            // Any status not listed here charges no time, so the event keeps the zero totals set
            // above.
            switch (lastEventStatus) {

                case "ON": // Same for Yard move case.
                case "YM":
                    onDutyTime(newEvent, lastEvent, driverAcum, eventAmountTime, driver);
                    break;

                case "D":

                    ResetPS();

                    // Automatic driving events whose clientData1 is 1 add no driving or on-duty
                    // time; the event carries the previous totals.
                    if(!EventBL.isEventDrivingAutomatic(lastEvent))
                        drivingDutyTime(newEvent, lastEvent, driverAcum, eventAmountTime, driver);
                    else if(lastEvent.getClientData1() != 1)
                        drivingDutyTime(newEvent, lastEvent, driverAcum, eventAmountTime, driver);
                    else {
                        newEvent.setOnAcum(lastEvent.getOnAcum());
                        newEvent.setdAcum(lastEvent.getdAcum());
                    }
                    break;

                case "SB":
                    sbDutyTime(newEvent, lastEvent, newEvent.getDurationTime(), driver, driverAcum);
                    break;

                case "OFF":
                case "PU":
                    offDutyTime(newEvent, lastEvent, newEvent.getDurationTime(), driver, driverAcum);
                    break;
                case "PS":

                    // The PS gap is charged as off time when an 8-hour off period comes before the
                    // next driving, and as on-duty time otherwise. In the undecided case the
                    // predecessor is also kept in lastPSEvent.
                    int resultPSOffTime = isPSConsideredOffTime(newEvent, lstAllEvents);
                    if(resultPSOffTime == 2) {
                        offDutyTime(newEvent, lastEvent, newEvent.getDurationTime(), driver, driverAcum);
                    }
                    else if(resultPSOffTime == 1) {
                        ResetPS();
                        onDutyTime(newEvent, lastEvent, driverAcum, eventAmountTime, driver);
                    }
                    else if(resultPSOffTime == 3){
                        if (lastPSEvent == null) {
                            lastPSEvent = lastEvent;
                        }
                        onDutyTime(newEvent, lastEvent, driverAcum, eventAmountTime, driver);
                    }
                    break;
            }

            // Deferral day 1 is cancelled once the daily rest is complete, meaning an 8-hour off
            // total together with 2 h off, or 10 h of sleeper time.
            if (driverAcum.getDeferralDay() == 1 && ((driverAcum.getOff8HDailyAcum() >= 8 && driverAcum.getOffDailyAcum() >= 2) || driverAcum.getSbDailyAcum() >= 10)) {
                driverAcum.setDeferralDay(0);
                driverAcum.setDeferralTimestamp(0);
                driverAcum.setOffDutyTimeDeferred(0);
            }

            // The adverse flag is updated before the checks because UpdateAllowedValues reads it
            // to choose the driving and on-duty limits.
            updateAdverseConditions(newEvent, driver);

            // check for violations when the current or last event is driving
            if (currEventStatus.equals(DUTY_STATUS_D.getShortName()) || lastEventStatus.equals(DUTY_STATUS_D.getShortName()))
                checkViolations(newEvent, lastEvent, driverAcum, driver, lstViolations, lstAllEvents, eventAmountTime);

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateValuesForDutyStatusChange: ", ex.getMessage());
        }
    }
}
