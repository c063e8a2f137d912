/*
 * Recomputes one driver's Canadian hours-of-service totals, per-event derived values and
 * violations, starting from the driver's current cycle start, then saves the results and queues
 * them for transfer. UpdateValuesForDutyStatusChange first finds the first shift after the cycle
 * reset (getTimestampOfFirstShiftLaterThanCycleReset runs a trial recalculation to find it) and
 * recalculates the events before that shift. It then walks every later event through
 * updateValuesForNewDutyStatusChange. That method charges the interval since the previous event to
 * the previous event's status (on-duty, driving, off, sleeper or PS), hands it to
 * DayEventDynamicManagerCanada for daily totals, and checks shift and cycle limits when driving is
 * involved. The static fields carry state from event to event during one pass (limits, the open PS
 * run, the adverse-conditions latch), and the entry point resets them, so the per-event methods
 * depend on it having run first.
 */
package bussinessLogic.rulesets.canada;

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

/**
 * Holds only static members; all state lives in the static fields below and in the DriverAcum and
 * Event objects passed through each call.
 */
public class EventDynamicManagerCanadaBL {
    private static final String TAG = "EventDynamicManagerCanadaBL";

    /**
     * Limits in hours, compared against the hour-based accumulators and multiplied by 3600 when
     * turned into seconds; UpdateAllowedValues rewrites all four before each violation check.
     */
    private static int allowedShiftDriving; //Depending of its ruleSet.
    private static int allowedShiftOnDuty; //Depending of its ruleSet.
    private static int allowedShiftFrame;
    private static int allowedCycleOnDuty;
    /**
     * First PS event of the current unbroken PS run; ResetPS clears it when driving follows or a
     * shift resets.
     */
    private static Event lastPSEvent;
    /**
     * One-way latch for a recalculation pass: once set by a driving event under adverse
     * conditions, every later event in the pass is flagged adverse too.
     */
    private static boolean isAdverseConditionsStarted;

    /**
     * True only when a co-driver id is set (positive) and differs from the driver's own id; for
     * example, driver 10 with co-driver 10 is not a team. On an exception the error is logged and
     * false is returned.
     */
    private static boolean IsTeamDriver(Event mDriverEvent) {
        boolean teamDriver = false;
        try {
            if (mDriverEvent.getHosCoDriverId() > 0 && mDriverEvent.getHosDriverId() != mDriverEvent.getHosCoDriverId()) {
                teamDriver = true;
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".IsTeamDriver: ", ex.getMessage());
        }
        return teamDriver;
    }

    /**
     * Loads deferral information to the DriverAcum for this day.
     *
     * @param driverAcum         DriverAcum for this day
     * @param driver             Driver current driver
     */
    private static void LoadDeferralInformation(DriverAcum driverAcum, Driver driver) {
        // Any exception is swallowed, so a failed lookup leaves the deferral fields as they were.
        try {
            double dayEndTime;
            // The window is the whole day inclusive of its last second; for a day start of 1000
            // the search covers 1000 to 87399.
            dayEndTime = driverAcum.getDayStartTimestamp() + 86400.0 - 1.0; //End of day.
            Event deferralEvent = EventBL.existDeferralEventForCanada(driver.getHosDriverId(), driverAcum.getDayStartTimestamp(),
                    (long) dayEndTime);

            // An event code of 0 counts as no deferral, the same as a missing event.
            if (deferralEvent != null && deferralEvent.getEventCode() != 0) {
                driverAcum.setDeferralDay(deferralEvent.getEventCode());
                // The deferral timestamp is stored as the start of the day containing the deferral
                // event, not the event's own time.
                driverAcum.setDeferralTimestamp(DayEventManagerCanada.GetDayStartTime(driverAcum.getDayStartTimestamp(), deferralEvent.getTimestamp()));
                driverAcum.setOffDutyTimeDeferred(deferralEvent.getOffDutyTimeDeferred());
            } else {
                //There is no deferral day for this day.
                driverAcum.setDeferralDay(0);
                driverAcum.setDeferralTimestamp(0);
            }
        } catch (Exception ex) {
        }
    }

    // Reset driver cycle date.
    private static void ResetCycle(Driver currentDriver, DriverAcum driverAcum, Event ev, Event prevEvent) {
        // The cycle start comes from the rule helper applied to this event's time, and the day
        // start and last 24-hour-off mark are moved to it, so all three agree right after a reset.
        driverAcum.setCycleStartTimestamp(EventManagerUtil.GetStartingCycleTimestamp(currentDriver, ev.getTimestamp()));
        driverAcum.setDayStartTimestamp(driverAcum.getCycleStartTimestamp());
        driverAcum.setOff24HTimestamp(driverAcum.getCycleStartTimestamp());
        driverAcum.setOnCycleAcum(0d);
        // Cycle violation flags are cleared so the checks in checkViolationsCycle can fire again
        // in the new cycle.
        driverAcum.setVio24HCycle2(0);
        driverAcum.setVio24Off(0);
        driverAcum.setVioOnCycle(0);
        // Reset type 2 marks the cycle reset on this event; the previous event's mark is cleared
        // unconditionally, so within a run of qualifying off events only the latest one carries
        // it.
        prevEvent.setResetType(0);
        ev.setResetType(2);
    }

    // Reset Personal Situation.
    private static void ResetPS() {
        if (lastPSEvent != null) {
            lastPSEvent = null;
        }
    }

    /**
     * Starts a new shift at this event: shift totals, split-sleeper tracking and the three shift
     * violation flags are cleared, and the shift start becomes the event time.
     */
    private static void ResetShift(DriverAcum driverAcum, Event ev, Event prevEvent) {
        driverAcum.setDrvShiftAcum(0d);
        driverAcum.setOnShiftAcum(0d);
        driverAcum.setShiftStartTimestamp(ev.getTimestamp());
        driverAcum.setVioDrvShift(0);
        driverAcum.setVioOnShift(0);
        driverAcum.setVioShift(0);
        driverAcum.setSbSplitDuration(0d);
        driverAcum.setSbSplitTimestamp(0);
        // The event's own running on-duty and driving totals restart at zero, so the next event
        // accumulates from here.
        ev.setOnAcum(0);
        ev.setdAcum(0d);
        // Only a shift mark (1) on the previous event is cleared; a cycle mark (2) there is kept.
        if (prevEvent.getResetType() == 1) {
            prevEvent.setResetType(0);
        }
        ev.setResetType(1);
        // An open PS run cannot span a shift reset.
        ResetPS();
    }

    /**
     * Limits depend on the driver's rule set and jurisdiction; the event's adverse-conditions flag
     * feeds the driving and on-duty limits, and its short-haul flag feeds the on-duty limit. On an
     * exception the limits keep their previous values.
     */
    private static void UpdateAllowedValues(Event ev, DriverAcum driverAcum, Driver currentDriver) {
        try {
            boolean isAdverseEnabled = EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(currentDriver.getRuleSet(), ev.getAdverseConditions());
            allowedShiftDriving = EventManagerUtil.getDrivingShiftHoursAmount(currentDriver.getRuleSet(), currentDriver.getJurisdictionCode(), isAdverseEnabled);
            allowedShiftOnDuty = EventManagerUtil.getOnDutyShiftHoursAmount(currentDriver.getRuleSet(), currentDriver.getJurisdictionCode(), isAdverseEnabled, ev.getIsShortHaulEnabled());
            allowedShiftFrame = EventManagerUtil.getShiftHoursAmount(currentDriver.getRuleSet(), currentDriver.getJurisdictionCode());
            allowedCycleOnDuty = EventManagerUtil.getOnDutyCycleHoursAmount(currentDriver.getRuleSet(), currentDriver.getJurisdictionCode());
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateAllowedValues: ", ex.getMessage());
        }
    }

    public static void UpdateValuesForDutyStatusChange(Driver currentDriver, long updateFromTime) {
        int indexEvent = 0;

        try {
            // Clears the adverse latch left from any earlier pass so it only reflects events
            // recalculated now.
            isAdverseConditionsStarted = false;

            // With no stored accumulator for the driver nothing is recalculated or saved.
            DriverAcum currentDriverDriverAcum = DriverAcumBL.GetDriverAcum(currentDriver.getHosDriverId());
            if (currentDriverDriverAcum != null) {
                // Refreshes the stored accumulator's last 24-hour-off mark from the full event
                // history before it is used as a source below.
                updateCurrentDriverAcumForCanada(currentDriverDriverAcum, currentDriver);
                // The updateFromTime argument is only used to derive the cycle start;
                // recalculation always begins at that cycle start.
                long startingCycle = EventManagerUtil.GetStartingCycleTimestamp(currentDriver, updateFromTime);
                DriverAcum
                    newDriverAcum = new DriverAcum(currentDriver.getHosDriverId(), 0, 0, 0, startingCycle, startingCycle, 0, 0, 0, 0, 0,
                    startingCycle, 0, startingCycle, 0, startingCycle, 0, startingCycle, 0, 0, 0, 0, 0, 0, 0, startingCycle, startingCycle, 0,
                    0, 0, 0, 0, 0, 0, 0, 0, 0);

                List<Event> originalEvents = new ArrayList<>();
                // originalEvents receives the recalculated events that lie between the cycle start
                // and the first shift, and newDriverAcum receives the totals built from them.
                long firstShiftTimestamp = calculateVariablesBetweenCycleAndShift(currentDriver, startingCycle, newDriverAcum,
                        originalEvents);

                List<Event> eventsToUpdate = EventBL.GetEventsByTimestamps(currentDriver.getHosDriverId(), firstShiftTimestamp, 0);

                EventBL.RemoveDrivingAutomaticsDisableEvents(eventsToUpdate);

                if (eventsToUpdate != null && eventsToUpdate.size() > 0) {
                    // Current time in epoch seconds, the unit used by event timestamps, serves as
                    // the end of the search for the last 24 hours off.
                    long off24HTimestamp = System.currentTimeMillis() / 1000;
                    long off24HTimestampFound = EventBL.getOff24hTimestampForDriverId(currentDriver.getHosDriverId(), currentDriver.getRuleSet(), startingCycle, off24HTimestamp);
                    // The accumulator is rebuilt with the shift and split timestamps set to the
                    // first shift, while the cycle on-duty total, daily driving and on-duty totals
                    // and daily violation flags from the pre-shift pass carry over, and the
                    // personal-use values come from the stored accumulator.
                    newDriverAcum =
                        new DriverAcum(currentDriver.getHosDriverId(), 0, 0, newDriverAcum.getOnCycleAcum(),
                        firstShiftTimestamp, startingCycle, 0, 0, 0, 0, 0, firstShiftTimestamp,
                        0, firstShiftTimestamp, 0, firstShiftTimestamp, 0, firstShiftTimestamp,
                        newDriverAcum.getDrvDailyAcum(), newDriverAcum.getOnDailyAcum(), 0, 0, 0, 0, 0,
                        off24HTimestampFound, startingCycle, newDriverAcum.getVioDrvDaily(),
                        newDriverAcum.getVioOnDaily(), 0, 0, 0, 0, 0, 0, currentDriverDriverAcum.getPuDailyAcum(),
                        currentDriverDriverAcum.getPu24HTimestamp());

                    ArrayList<Violation> viols = new ArrayList<>();
                    List<Event> calculatedEvents = new ArrayList<>(originalEvents);

                    // A PS run left over from the pre-shift pass must not be continued into the
                    // main pass.
                    lastPSEvent = null;

                    for (int i = 0; i < eventsToUpdate.size(); i++) {
                        Event prevEvent = null;
                        Event nextEvent = null;

                        // Working on a clone keeps eventsToUpdate unchanged, which the save loop
                        // below needs as its baseline for detecting changes.
                        Event ev = (Event) eventsToUpdate.get(i).clone();

                        if (calculatedEvents.size() > 0) {
                            // Because calculatedEvents starts as a copy of originalEvents, the
                            // first event here chains off the last recalculated pre-shift event.
                            prevEvent = calculatedEvents.get(calculatedEvents.size() - 1);
                        }

                        // Each iteration takes the previous event
                        // from those already corrected in the following list;
                        // only when that list is empty the first event takes
                        // the stored event before it
                        if (prevEvent == null) {
                            // Only when nothing was recalculated before is the stored event
                            // preceding this one used; with none at all, an OFF placeholder at
                            // time 0 stands in.
                            prevEvent = EventBL.GetBefore(currentDriver.getHosDriverId(), ev.getTimestamp());
                            if (prevEvent == null) {
                                prevEvent = new Event();
                                prevEvent.setNewDriverStatus(EventTypeInfo.DUTY_STATUS_OFF.getShortName());
                                prevEvent.setHosHeaderId(0);
                                prevEvent.setTimestamp(0);
                            }
                        }

                        if (i < eventsToUpdate.size() - 1) {
                            // The next event is the raw stored one, not a recalculated clone.
                            nextEvent = eventsToUpdate.get(i + 1);
                        }

                        // Fills in ev's derived values and may also change prevEvent's reset type,
                        // so prevEvent must be written back before ev is appended.
                        updateValuesForNewDutyStatusChange(ev, prevEvent, nextEvent, currentDriver, newDriverAcum,
                                calculatedEvents, viols, eventsToUpdate);

                        if (calculatedEvents.size() > 0) {
                            calculatedEvents.set(calculatedEvents.size() - 1, prevEvent);
                        }
                        // Additional data is built after both the event and the accumulator are
                        // updated, so it reflects the state as of this event.
                        String additionalData = EventBL.GetAdditionalData(currentDriver, newDriverAcum, ev, prevEvent);
                        ev.setAdditionalData(additionalData);
                        calculatedEvents.add(ev);
                    }

                    // Positions line up as follows: with 3 pre-shift events and 5 later ones,
                    // entries 0 to 2 are always saved, and entries 3 to 7 are compared with
                    // eventsToUpdate entries 0 to 4.
                    int startIndexForEvents = 0;
                    int listSize = originalEvents.size();
                    for (Event calculatedEvent : calculatedEvents) {
                        if (indexEvent < listSize) {
                            //Always update this events
                            EventBL.UpdateEvent(calculatedEvent);
                            EventBL.AddEventToTransfer(calculatedEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                        } else {
                            //Update this events only if there are changes
                            if (!calculatedEvent.isEqual(eventsToUpdate.get(startIndexForEvents))) {
                                EventBL.UpdateEvent(calculatedEvent);
                                EventBL.AddEventToTransfer(calculatedEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                            }
                            startIndexForEvents++;
                        }
                        indexEvent++;
                    }

                    //Deferral: load info
                    LoadDeferralInformation(newDriverAcum, currentDriver);

                    // The driver is saved because updateAdverseConditions may have set its
                    // adverse-conditions flag during the pass.
                    DriverBL.UpdateDriver(currentDriver);
                    DriverAcumBL.UpdateDriverAcum(newDriverAcum);

                    // The list cannot be empty here because eventsToUpdate had at least one event
                    // and each one was appended.
                    Event currentEvent = calculatedEvents.get(calculatedEvents.size() - 1); // Get last event
                    Dashboard dashboard = null;
                    if (currentEvent != null) {
                        // Adverse state for the schedule and dashboard is taken from the last
                        // event's own rule set and flag.
                        boolean isAdverseEnabled = EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(currentEvent.getHosRuleSetId(), currentEvent.getAdverseConditions());
                        ScheduleBL.UpdateChangeStatusSchedule(currentEvent, currentDriver, isAdverseEnabled);
                        String newDutyStatus = EventBL.GetNewDutyStatus(currentEvent);
                        dashboard = new Dashboard(newDriverAcum.getHosDriverId(), newDriverAcum.getOnShiftAcum(), newDriverAcum.getDrvShiftAcum(),
                            newDriverAcum.getOnCycleAcum(), newDriverAcum.getLastBreakTimestamp(), newDutyStatus, currentEvent.getTimestamp(), currentEvent.getLocation(), currentDriver);
                    }
                    if (dashboard != null) {
                        DriverAcumBL.AddDriverAcumDashboardToTransfer(newDriverAcum, dashboard);
                    } else {
                        DriverAcumBL.AddDriverAcumToTransfer(newDriverAcum);
                    }

                    // Violations found in this pass are reconciled with the server for the range
                    // starting at the cycle start.
                    EventBL.adjustViolationsInServerFromViolationList(viols, startingCycle, currentDriver.getHosDriverId(), currentDriver.getRuleSet());
                } else {
                    //Load DriverAcum Deferral information.
                    LoadDeferralInformation(currentDriverDriverAcum, currentDriver);

                    // Without events from the first shift onward, the stored accumulator is kept
                    // and only its deferral and 24-hour-off data are refreshed before saving and
                    // queueing it.
                    DriverAcumBL.UpdateDriverAcum(currentDriverDriverAcum);
                    DriverAcumBL.AddDriverAcumToTransfer(currentDriverDriverAcum);
                }
            }
        } catch (Exception ex) {
            // Any writes done before the exception stay as they are; nothing is rolled back.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateValuesForDutyStatusChange: ", ex.getMessage());
        }
    }

    /**
     * Prepares the pre-shift part of the recalculation: it appends recalculated events from the
     * cycle start up to the first shift into calculatedEvents, seeds newDriverAcum, and returns
     * the first shift timestamp.
     */
    private static long calculateVariablesBetweenCycleAndShift(Driver currentDriver, long startingCycle,
                                                               DriverAcum newDriverAcum, List<Event> calculatedEvents) {
        // The trial recalculation inside this call can set the static adverse latch, which is why
        // the latch is cleared right after it and not before.
        long firstShiftTimestamp = getTimestampOfFirstShiftLaterThanCycleReset(startingCycle, currentDriver);
        isAdverseConditionsStarted = false;

        // When the first shift is the cycle start itself, nothing is seeded and the caller
        // recalculates everything from the cycle start.
        if (firstShiftTimestamp > startingCycle) {
            newDriverAcum.setShiftStartTimestamp(firstShiftTimestamp);
            newDriverAcum.setSbSplitTimestamp(firstShiftTimestamp);
            newDriverAcum.setOffSplitTimestamp(firstShiftTimestamp);
            newDriverAcum.setLastBreakTimestamp(firstShiftTimestamp);

            List<Event> betweenEvents = EventBL.GetEventsByTimestamps(currentDriver.getHosDriverId(), startingCycle, firstShiftTimestamp);
            if (betweenEvents != null && betweenEvents.size() > 0) {
                // Only when some event starts before the first shift are the pre-shift events
                // fully recalculated.
                if (betweenEvents.get(0).getTimestamp() < firstShiftTimestamp) {
                    //Need to recalculate.
                    Event before = EventBL.GetBefore(currentDriver.getHosDriverId(), startingCycle);
                    if (before != null) {
                        // The event preceding the cycle start is prepended as context so the first
                        // real event has a predecessor.
                        betweenEvents.add(0, before);
                    }

                    ArrayList<Violation> violationList = new ArrayList<>();
                    for (int i = 0; i < betweenEvents.size(); i++) {
                        // On the first pass calculatedEvents is empty, so prevEvent stays null and
                        // updateValuesForNewDutyStatusChange only clears that event's derived
                        // fields without accumulating anything.
                        Event prevEvent = null;
                        if (calculatedEvents.size() > 0) {
                            prevEvent = calculatedEvents.get(calculatedEvents.size() - 1);
                        }

                        Event ev = (Event) betweenEvents.get(i).clone();
                        Event nextEvent = null;
                        if (i < betweenEvents.size() - 1) {
                            nextEvent = betweenEvents.get(i + 1);
                        }

                        updateValuesForNewDutyStatusChange(ev, prevEvent, nextEvent, currentDriver, newDriverAcum,
                                calculatedEvents, violationList, betweenEvents);

                        if (calculatedEvents.size() > 0) {
                            calculatedEvents.set(calculatedEvents.size() - 1, prevEvent);
                        }

                        calculatedEvents.add(ev);
                    }

                    //The last element is the one after this one. Remove it
                    calculatedEvents.remove(calculatedEvents.size() - 1);
                } else {
                    // Update the off and SB variables up to the first shift
                    double off24HAmount = 0;
                    if (startingCycle > 0) {
                        // Hours from cycle start to first shift are treated as off time; for a gap
                        // of 129600 seconds this gives 36.0.
                        off24HAmount = (firstShiftTimestamp - startingCycle) / 3600.0;
                    }
                    if (betweenEvents != null && betweenEvents.size() > 0) {
                        try {
                            Event before = EventBL.GetBefore(currentDriver.getHosDriverId(), startingCycle);
                            // Without a stored predecessor, an OFF placeholder at time 0 is used,
                            // matching the main loop.
                            if (before == null) {
                                before = new Event();
                                before.setNewDriverStatus(EventTypeInfo.DUTY_STATUS_OFF.getShortName());
                                before.setHosHeaderId(0);
                                before.setTimestamp(0);
                            }

                            Event firstEvent = betweenEvents.get(0);
                            // Passes the trailing events that already carry off time, plus
                            // firstEvent when it has off time, to the day manager so its off and
                            // sleeper totals start from them.
                            List<Event> events = getOffEventsFromEvents(betweenEvents, firstEvent);
                            DayEventDynamicManagerCanada.updateOffAndSBVariablesInsideDay(events, firstEvent,
                                before, currentDriver, new ArrayList<>(), newDriverAcum, off24HAmount, 0,
                                false, false);
                        } catch (Exception ex) {
                            // Errors are ignored here
                        }
                    }
                }
            }
        }
        return firstShiftTimestamp;
    }

    // Checks the shift and cycle violations for the current event.
    private static void checkViolations(Event ev, Event prevEvent, DriverAcum newDriverAcum,
                                        Driver mDriver, List<Violation> violList, List<Event> previousEvents) {
        // Any missing argument skips all checks; otherwise shift limits are checked before cycle
        // limits.
        if (ev == null || prevEvent == null || newDriverAcum == null || mDriver == null || violList == null) {
            return;
        }

        try {
            checkViolationsShift(ev, prevEvent, newDriverAcum, mDriver, violList, previousEvents);
            checkViolationsCycle(ev, prevEvent, newDriverAcum, mDriver, violList);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CheckViolations: ", ex.getMessage());
        }
    }

    /**
     * Check cyclic violations.
     *
     * @param ev            Current event checked.
     * @param prevEvent     Previous event.
     * @param newDriverAcum Current driver acumulated.
     * @param mDriver       Current driver.
     * @param violList      List of last violations.
     */
    private static void checkViolationsCycle(Event ev, Event prevEvent, DriverAcum newDriverAcum, Driver mDriver, List<Violation> violList) {
        if (ev == null || prevEvent == null || newDriverAcum == null || mDriver == null || violList == null) {
            return;
        }

        Violation viol = null;
        try {
            // Use current status returned when closing last interval
            String prevNewDutyStatus = EventBL.GetNewDutyStatus(prevEvent);
            String currNewDutyStatus = EventBL.GetNewDutyStatus(ev);
            boolean driverInvolved = false;
            long timestambOfViol = -1;
            String violMsg;
            // Limits are recomputed per event because the adverse-conditions and short-haul flags
            // can change from event to event.
            UpdateAllowedValues(ev, newDriverAcum, mDriver);
            // A code of 0 or less means the rule set has no such violation, which disables the
            // check below.
            int onDuty14HourViolationCD = EventManagerUtil.getOnDutyCycleViolationCode(mDriver.getRuleSet());

            // Cycle checks only act when the interval ends in driving or was spent driving.
            if (currNewDutyStatus.equals(EventTypeInfo.DUTY_STATUS_D.getShortName()) ||
                    prevNewDutyStatus.equals(EventTypeInfo.DUTY_STATUS_D.getShortName())) {
                driverInvolved = true;
            }

            //Validations for cycle on duty violation.
            if (onDuty14HourViolationCD > 0 && allowedCycleOnDuty > 0 && newDriverAcum.getVioOnCycle() == 0) //If no already exists a violation code.
            {
                if (driverInvolved) {
                    //By default, this violation is cleared at the beginning of the new reset.
                    // Size cycle reached.
                    if (currNewDutyStatus.equals(EventTypeInfo.DUTY_STATUS_D.getShortName()) && newDriverAcum.getOnCycleAcum() >= allowedCycleOnDuty) {
                        timestambOfViol = ev.getTimestamp();
                    } else if (prevNewDutyStatus.equals(EventTypeInfo.DUTY_STATUS_D.getShortName()) && newDriverAcum.getOnCycleAcum() > allowedCycleOnDuty) {

                        // When the driving interval crossed the limit, the violation is moved back
                        // by the overrun; for ev at 100000, a total of 70.5 and a limit of 70, it
                        // is dated 100000 - 1800 = 98200.
                        timestambOfViol = (long) (ev.getTimestamp() - ((3600.0) * (newDriverAcum.getOnCycleAcum() - allowedCycleOnDuty)));
                    }

                    if (timestambOfViol != -1) {
                        violMsg = MyApplication.GetAppContext().getString(R.string.x_hrs_cycle_onduty_limit, allowedCycleOnDuty);
                        viol = new Violation(ev.getHosDriverId(), prevEvent.getTimestamp(), timestambOfViol, onDuty14HourViolationCD, violMsg);
                        // The flag stops a second cycle on-duty violation until ResetCycle clears
                        // it.
                        newDriverAcum.setVioOnCycle(1);
                        violList.add(viol);
                    }
                }
            }

            //Validations for 24 hours off in Cycle 2.
            int H24Cycle2 = EventManagerUtil.getOnDutyAmountFor24HoursOffInCycle2(mDriver.getRuleSet(), mDriver.getJurisdictionCode());
            onDuty14HourViolationCD = EventManagerUtil.getOnDutyCycleViolationCode(mDriver.getRuleSet());

            violMsg = null;
            // This check applies only to rule set 6.
            if (newDriverAcum.getVio24HCycle2() == 0 && mDriver.getRuleSet() == 6) //If no already exists a violation code.
            {
                long timestampOfCycleRestart = newDriverAcum.getCycleStartTimestamp();
                // Subtracting a day from the last 24-hour-off mark gives an approximate start of
                // that off period; when that is at or before the cycle start, no such off period
                // lies inside the current cycle.
                long timestampOf24HoursLooking = newDriverAcum.getOff24HTimestamp() - 86400;
                if (newDriverAcum.getOnCycleAcum() >= H24Cycle2) {
                    if (driverInvolved && timestampOf24HoursLooking <= timestampOfCycleRestart) {
                        // Dated back by the hours over the threshold, in the same way as the cycle
                        // on-duty violation above.
                        timestambOfViol = (long) (ev.getTimestamp() - ((3600.0) * (newDriverAcum.getOnCycleAcum() - H24Cycle2)));
                        violMsg = MyApplication.GetAppContext().getString(R.string.hours_off_cycle2);

                        viol = new Violation(ev.getHosDriverId(), prevEvent.getTimestamp(), timestambOfViol, onDuty14HourViolationCD, violMsg);
                        newDriverAcum.setVio24HCycle2(1);

                        violList.add(viol);
                    }
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".checkViolationsCycle: ", ex.getMessage());
        }
    }

    /**
     * Check shift violations.
     *
     * @param ev            Current event checked.
     * @param prevEvent     Previous event.
     * @param newDriverAcum Current driver acumulated.
     * @param mDriver       Current driver.
     * @param violList      List of last violations.
     */
    private static void checkViolationsShift(Event ev, Event prevEvent, DriverAcum newDriverAcum, Driver mDriver, List<Violation> violList, List<Event> previousEvents) {

        if (ev == null || prevEvent == null || newDriverAcum == null || mDriver == null || violList == null) {
            return;
        }

        Violation viol = null;
        try {
            // Use current status returned when closing last interval
            String prevNewDutyStatus = EventBL.GetNewDutyStatus(prevEvent);
            String currNewDutyStatus = EventBL.GetNewDutyStatus(ev);
            String violMsg;
            long timestampOfViol;
            // Limits are refreshed here too, so the shift checks use this event's adverse and
            // short-haul flags.
            UpdateAllowedValues(ev, newDriverAcum, mDriver);

            //Validations for shift driving violation.
            int driving13HourViolationCD = EventManagerUtil.getDrivingShiftViolationCode(mDriver.getRuleSet());
            // Each violation type is raised at most once per shift; its flag is cleared only by
            // ResetShift.
            if (newDriverAcum.getVioDrvShift() == 0 && driving13HourViolationCD > 0 && allowedShiftDriving > 0) {
                // Shift driving limit exceeded.
                if (currNewDutyStatus.equals(EventTypeInfo.DUTY_STATUS_D.getShortName()) &&
                        newDriverAcum.getDrvShiftAcum() >= allowedShiftDriving) {
                    violMsg = MyApplication.GetAppContext().getString(R.string.x_hrs_shift_driving_limit, allowedShiftDriving);
                    viol = new Violation(ev.getHosDriverId(), prevEvent.getTimestamp(), ev.getTimestamp(), driving13HourViolationCD, violMsg);
                    newDriverAcum.setVioDrvShift(1);
                    violList.add(viol); // Add event to pendant event list of violations.
                }

                // This second case runs only if the first did not fire; it dates the violation
                // back by the overrun, e.g. ev at 50000 with 13.25 hours against 13 gives 50000 -
                // 900 = 49100.
                if (newDriverAcum.getVioDrvShift() == 0 && prevNewDutyStatus.equals(EventTypeInfo.DUTY_STATUS_D.getShortName()) &&
                        newDriverAcum.getDrvShiftAcum() > allowedShiftDriving) {
                    timestampOfViol = (long) (ev.getTimestamp() - 3600.0 * (newDriverAcum.getDrvShiftAcum() - allowedShiftDriving));
                    violMsg = MyApplication.GetAppContext().getString(R.string.x_hrs_shift_driving_limit, allowedShiftDriving);
                    viol = new Violation(ev.getHosDriverId(), prevEvent.getTimestamp(), timestampOfViol, driving13HourViolationCD, violMsg);
                    newDriverAcum.setVioDrvShift(1);
                    // Add event to pendant event list of violations.
                    violList.add(viol);
                }
            }

            //Validations for shift on duty violation.
            int onDuty15HourViolationCD = EventManagerUtil.getOnDutyShiftViolationCode(mDriver.getRuleSet());
            if (newDriverAcum.getVioOnShift() == 0 && onDuty15HourViolationCD > 0 && allowedShiftOnDuty > 0) {
                if (currNewDutyStatus.equals(EventTypeInfo.DUTY_STATUS_D.getShortName()) &&
                        newDriverAcum.getOnShiftAcum() >= allowedShiftOnDuty) {
                    violMsg = MyApplication.GetAppContext().getString(R.string.x_hrs_shift_onduty_limit, allowedShiftOnDuty);
                    viol = new Violation(ev.getHosDriverId(), prevEvent.getTimestamp(), ev.getTimestamp(), onDuty15HourViolationCD, violMsg);
                    newDriverAcum.setVioOnShift(1);
                    violList.add(viol); // Add event to pendant event list of violations.
                }

                // Same back-dating as for driving, using the on-duty total; e.g. 14.5 hours
                // against 14 moves the time back 1800 seconds.
                if (newDriverAcum.getVioOnShift() == 0 && prevNewDutyStatus.equals(EventTypeInfo.DUTY_STATUS_D.getShortName()) &&
                        newDriverAcum.getOnShiftAcum() > allowedShiftOnDuty) {
                    timestampOfViol = (long) (ev.getTimestamp() - 3600.0 * (newDriverAcum.getOnShiftAcum() - allowedShiftOnDuty));
                    violMsg = MyApplication.GetAppContext().getString(R.string.x_hrs_shift_onduty_limit, allowedShiftOnDuty);
                    viol = new Violation(ev.getHosDriverId(), prevEvent.getTimestamp(), timestampOfViol, onDuty15HourViolationCD, violMsg);
                    newDriverAcum.setVioOnShift(1);
                    violList.add(viol); // Add event to pendant event list of violations.
                }
            }

            //Validations for elapsed shift violation.
            int violationCode13H14H = EventManagerUtil.getShiftViolationCode(mDriver.getRuleSet());
            // Off time taken since the shift start stretches the shift window; it is computed even
            // when the check below is skipped.
            double wholeTimeOff = EventBL.GetOffTimeFromStartShift(mDriver, newDriverAcum, ev, previousEvents);
            if (newDriverAcum.getVioShift() == 0 && violationCode13H14H > 0 && allowedShiftFrame > 0) {
                if (currNewDutyStatus.equals(EventTypeInfo.DUTY_STATUS_D.getShortName()) &&
                        newDriverAcum.getShiftStartTimestamp() + (allowedShiftFrame + wholeTimeOff) * 3600.0 <= ev.getTimestamp()) {
                    violMsg = MyApplication.GetAppContext().getString(R.string.hours_elapsed_shift, allowedShiftFrame);
                    viol = new Violation(ev.getHosDriverId(), prevEvent.getTimestamp(), ev.getTimestamp(), violationCode13H14H, violMsg);
                    newDriverAcum.setVioShift(1);
                    violList.add(viol);
                }

                if (newDriverAcum.getVioShift() == 0 && prevNewDutyStatus.equals(EventTypeInfo.DUTY_STATUS_D.getShortName()) &&
                        newDriverAcum.getShiftStartTimestamp() + (allowedShiftFrame + wholeTimeOff) * 3600.0 < ev.getTimestamp()) {
                    timestampOfViol = (long) (newDriverAcum.getShiftStartTimestamp() + (allowedShiftFrame + wholeTimeOff) * 3600.0);
                    violMsg = MyApplication.GetAppContext().getString(R.string.hours_elapsed_shift, allowedShiftFrame);
                    viol = new Violation(ev.getHosDriverId(), prevEvent.getTimestamp(), timestampOfViol, violationCode13H14H, violMsg);
                    newDriverAcum.setVioShift(1);
                    violList.add(viol);
                }
            }

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".checkViolationsShift: ", ex.getMessage());
        }
    }

    /**
     * Update time All Status for a Driving Duty Time.
     */
    private static void drivingDutyTime(Event currentEvent, Event prevEvent, Driver mDriver,
                                        DriverAcum newDriverAcum, List<Event> calculatedEvents, List<Event> previousEvents,
                                        List<Violation> violList, double offDutyTime) {
        try {
            // The exemption is subtracted from the interval, and Math.max keeps the result
            // non-negative. For example, 3.0 - 0.5 gives 2.5 h.
            offDutyTime = Math.max(0, offDutyTime - EventBL.GetAmountExemption(prevEvent, currentEvent, mDriver));

            // Set event OnDuty Time and Acum On Duty
            currentEvent.setOnDuty(offDutyTime);
            // Driving time counts as on-duty time as well, so both the event totals and the shift
            // totals grow by the same amount.
            currentEvent.setOnAcum(prevEvent.getOnAcum() + offDutyTime);
            newDriverAcum.setOnShiftAcum(newDriverAcum.getOnShiftAcum() + offDutyTime);

            // Set event Driving Time and Acum Driving
            currentEvent.setDriving(offDutyTime);
            currentEvent.setdAcum(prevEvent.getdAcum() + offDutyTime);
            newDriverAcum.setDrvShiftAcum(newDriverAcum.getDrvShiftAcum() + offDutyTime);

            // Passes false for the PS argument; any exception in this method is swallowed and the
            // event keeps whatever was set before it.
            DayEventDynamicManagerCanada.UpdateValuesForDutyStatusChange(currentEvent, prevEvent, mDriver, newDriverAcum,
                calculatedEvents, previousEvents, violList, lastPSEvent, isAdverseConditionsStarted, false);

        } catch (Exception ex) {
        }
    }

    /**
     * Runs a trial recalculation over the given events with a throwaway accumulator and returns
     * the timestamp of the last event in the first run of reset-marked events at or after the
     * cycle start. If no such run is followed by an unmarked event, the cycle start is returned.
     */
    private static long findFirstShiftLaterThanCycleReset(Driver currentDriver, List<Event> betweenEvents, long startingCycle) {

        long firstShiftLaterThanCycleReset = startingCycle;
        List<Event> originalEvents = betweenEvents;

        if (originalEvents != null) {
            ArrayList<Violation> viols = new ArrayList<>();
            List<Event> calculatedEvents = new ArrayList<>();
            // The events are recalculated in place, not cloned, so their derived fields are
            // overwritten by this trial pass.
            DriverAcum newDriverAcum = new DriverAcum();
            long prevTime = 0;

            for (int i = 0; i < originalEvents.size(); i++) {
                Event prevEvent = null;

                if (i > 0) {
                    // The predecessor is the previous list element, already recalculated by the
                    // previous iteration.
                    prevEvent = originalEvents.get(i - 1);
                }

                if (prevEvent == null) {
                    prevEvent = new Event();
                    prevEvent.setNewDriverStatus(EventTypeInfo.DUTY_STATUS_OFF.getShortName());
                    prevEvent.setHosHeaderId(0);
                    prevEvent.setTimestamp(0);
                }

                updateValuesForNewDutyStatusChange(originalEvents.get(i), prevEvent, null, currentDriver, newDriverAcum,
                    calculatedEvents, viols, originalEvents);

                // Example: with the cycle start at 900, marks at 1000 and 2000 followed by an
                // unmarked event at 2500, prevTime ends at 2000 and 2000 is returned.
                if (originalEvents.get(i).getResetType() > 0 && originalEvents.get(i).getTimestamp() >= startingCycle) {
                    prevTime = originalEvents.get(i).getTimestamp();
                } else if (prevTime != 0) {
                    firstShiftLaterThanCycleReset = prevTime;
                    break;
                }
            }
        }

        return firstShiftLaterThanCycleReset;
    }

    /**
     * Scans from the end, so among events with the same timestamp the latest in the list is
     * returned; null if none matches or an exception is logged.
     */
    private static Event getEvent(long timestampOfEventToFind, List<Event> eventList) {
        try {
            for (int i = eventList.size() - 1; i >= 0; i--) {
                Event ev = eventList.get(i);
                if (ev.getTimestamp() == timestampOfEventToFind) {
                    return ev;
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".GetEvent: ", ex.getMessage());
        }

        return null;
    }

    @NonNull
    private static ArrayList<Event> getOffEventsFromEvents(List<Event> events, Event before) {
        try {
            // Collects the trailing events with accumulated off time
            ArrayList<Event> auxList = new ArrayList<>();
            for (int i = events.size() - 1; i >= 0; i--) {
                if (events.get(i).getOffAcum() > 0) {
                    auxList.add(events.get(i));
                } else {
                    break;
                }
            }

            Collections.reverse(auxList);
            if (before.getOffAcum() > 0) {
                auxList.add(before);
            }

            return auxList;
        } catch (Exception ex) {
            return new ArrayList<>();
        }
    }

    public static long getTimestampOfFirstShiftLaterThanCycleReset(long startingCycle, Driver currentDriver) {
        // Events from the cycle start onward form the trial list.
        List<Event> betweenEvents = EventBL.GetEventsByTimestamps(currentDriver.getHosDriverId(), startingCycle, 0);

        // The end bound of startingCycle - 1 excludes the event at the cycle start from the
        // earlier list; the list is reversed so the newest earlier event is checked first.
        List<Event> eventsBeforeStartingCycle = EventBL.GetEventsByTimestamps(currentDriver.getHosDriverId(), 0, startingCycle - 1);
        Collections.reverse(eventsBeforeStartingCycle);
        Event before = null;
        for (Event event : eventsBeforeStartingCycle) {
            // Automatic driving events marked as errors are skipped, so the predecessor is the
            // newest valid event before the cycle.
            if (!EventBL.isAutomaticDrivingEventMarkedAsError(event)) {
                before = event;
                break;
            }
        }
        if (before != null) {
            betweenEvents.add(0, before);
        }

        return findFirstShiftLaterThanCycleReset(currentDriver, betweenEvents, startingCycle);
    }

    /**
     * @return 1 if a driving status follows, 2 if an off time of at least 8 hours follows, 3 otherwise.
     */
    private static int isPSConsideredOffTime(Event currentEvent, List<Event> previousEvents) {
        if (currentEvent != null) {
            try {
                // An event not found in the list by sequence id yields 3.
                int indexEvent = EventBL.ExistEventBySequenceId(currentEvent, previousEvents);
                if (indexEvent != -1) {
                    // check if there is a driving status or a long off time from the PS on
                    for (int i = indexEvent; i < previousEvents.size(); i++) {
                        Event event = previousEvents.get(i);
                        if (EventTypeInfo.DUTY_STATUS_D.getShortName().equals(EventBL.GetNewDutyStatus(event))) {
                            return 1;
                        } else if (i < previousEvents.size() - 1) {
                            Event nextEvent = previousEvents.get(i + 1);
                            double duration = (nextEvent.getTimestamp() - event.getTimestamp()) / 3600.0;
                            if (EventBL.newStatusIsOffTime(event) && duration >= 8) {
                                return 2;
                            }
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
        return 3;
    }

    /**
     * True only when the day start falls strictly between the two timestamps; for 100, 150 and 200
     * it is true, and a day start equal to either bound gives false.
     */
    private static boolean isStartDayInsideStatus(long startDay, long eventTimestamp, long nextEventTimestamp) {
        return eventTimestamp < startDay && startDay < nextEventTimestamp;
    }

    /**
     * Update all duty status time for an OFF Time.
     */
    private static void offDutyTime(Event currentEvent, Event prevEvent, double offDutyTime, Driver mDriver,
                                    DriverAcum newDriverAcum, List<Event> calculatedEvents, List<Event> previousEvents, List<Violation> violList,
                                    boolean isPS) {
        try {
            // Off time adds to the off total while the on-duty and driving totals carry over
            // unchanged.
            currentEvent.setOffDuty(offDutyTime);
            currentEvent.setOffAcum(prevEvent.getOffAcum() + offDutyTime);
            currentEvent.setOnAcum(prevEvent.getOnAcum());
            currentEvent.setdAcum(prevEvent.getdAcum());

            // Validating if the status was of reset type.
            if (currentEvent.getOffAcum() >= 8.0D) {
                // At 8 accumulated off hours a new shift starts.
                ResetShift(newDriverAcum, currentEvent, prevEvent);
            }

            if (currentEvent.getOffAcum() >= 24.0D) {
                // Reaching 24 off hours records this event as the last 24-hour-off mark.
                newDriverAcum.setOff24HTimestamp(currentEvent.getTimestamp());
            }

            // Validate restart of acumulates for off duty time of restart cycle
            if (currentEvent.getOffAcum() >= EventManagerUtil.getCycleResetHours(mDriver.getRuleSet(), newDriverAcum)) {
                ResetCycle(mDriver, newDriverAcum, currentEvent, prevEvent);
            }

            // The isPS argument is forwarded, so a PS period counted as off time is flagged to the
            // day manager.
            DayEventDynamicManagerCanada.UpdateValuesForDutyStatusChange(currentEvent, prevEvent, mDriver, newDriverAcum,
                calculatedEvents, previousEvents, violList, lastPSEvent, isAdverseConditionsStarted, isPS);

        } catch (Exception ex) {
        }
    }

    /**
     * Update time All Status for an ON Duty Time.
     */
    private static void onDutyTime(Event currentEvent, Event prevEvent, Driver mDriver,
                                   DriverAcum newDriverAcum, List<Event> calculatedEvents, List<Event> previousEvents,
                                   List<Violation> violList, double offDutyTime) {
        try {
            // Exemption hours are subtracted and the result floored at zero, as in
            // drivingDutyTime.
            offDutyTime = Math.max(0, offDutyTime - EventBL.GetAmountExemption(prevEvent, currentEvent, mDriver));

            // Set event OnDuty Time and Acum On Duty
            currentEvent.setOnDuty(offDutyTime);
            currentEvent.setOnAcum(prevEvent.getOnAcum() + offDutyTime);

            // Driving totals carry over unchanged; only the on-duty total and the shift on-duty
            // total grow.
            currentEvent.setdAcum(prevEvent.getdAcum());
            newDriverAcum.setOnShiftAcum(newDriverAcum.getOnShiftAcum() + offDutyTime);

            DayEventDynamicManagerCanada.UpdateValuesForDutyStatusChange(currentEvent, prevEvent, mDriver, newDriverAcum,
                calculatedEvents, previousEvents, violList, lastPSEvent, isAdverseConditionsStarted, false);
        } catch (Exception ex) {
        }
    }


    /**
     * Update time All Status for an SBDuty Time.
     */
    private static void sbDutyTime(Event currentEvent, Event prevEvent, double offDutyTime, Driver currentDriver,
                                   DriverAcum newDriverAcum, List<Violation> violList, List<Event> calculatedEvents, List<Event> previousEvents) {
        try {
            // Team status decides the minimum sleeper period that can count as a split.
            boolean teamDriver = IsTeamDriver(currentEvent);
            currentEvent.setOffDuty(offDutyTime);
            currentEvent.setOffAcum(prevEvent.getOffAcum() + offDutyTime);
            currentEvent.setOnAcum(prevEvent.getOnAcum());
            currentEvent.setdAcum(prevEvent.getdAcum());


            // A sleeper period bringing accumulated off time to 8 hours resets the shift outright.
            if (currentEvent.getOffAcum() >= 8.0D) {
                ResetShift(newDriverAcum, currentEvent, prevEvent);
            } else if ((currentEvent.getDurationTime() >= 4.0D && teamDriver
                || currentEvent.getDurationTime() >= 2.0D && !teamDriver) ||
                (currentEvent.getDurationTime() >= 4.0D && teamDriver
                    || currentEvent.getDurationTime() >= 2.0D && !teamDriver)) {

                double splitDurationLimit = 8.0D;

                // Canada South non-team drivers need a 10 hours split
                if (currentEvent.getDurationTime() >= 2.0D && !teamDriver &&
                    currentDriver.getJurisdictionCode() == Core.JurisdictionCoordinates.CANADA_SOUTH.getCode()) {
                    splitDurationLimit = 10.0D;
                }
                if (newDriverAcum.getSbSplitDuration() + currentEvent.getDurationTime() >= splitDurationLimit) {
                    ResetShift(newDriverAcum, currentEvent, prevEvent);
                } else {
                    // Store the SB split duration and the timestamp.
                    newDriverAcum.setSbSplitDuration(currentEvent.getDurationTime());
                    newDriverAcum.setSbSplitTimestamp(currentEvent.getTimestamp());
                }
            } else {
                // A sleeper period below the split minimum drops any pending split.
                newDriverAcum.setSbSplitDuration(0);
                newDriverAcum.setSbSplitTimestamp(0);
            }

            if (currentEvent.getOffAcum() >= 24.0D) {
                newDriverAcum.setOff24HTimestamp(currentEvent.getTimestamp());
            }

            // Validate restart of acumulates for off duty time of restart cycle
            if (currentEvent.getOffAcum() >= EventManagerUtil.getCycleResetHours(currentDriver.getRuleSet(), newDriverAcum)) {
                ResetCycle(currentDriver, newDriverAcum, currentEvent, prevEvent);
            }

            DayEventDynamicManagerCanada.UpdateValuesForDutyStatusChange(currentEvent, prevEvent, currentDriver, newDriverAcum,
                calculatedEvents, previousEvents, violList, lastPSEvent, isAdverseConditionsStarted, false);

        } catch (Exception ex) {
        }
    }

    private static boolean shouldCheckDayStatus(Event currentValidableEvent, String newStatusPrevEvent, String newStatusCurrEvent) {
        // The previous status counts as rest when it is OFF, PU or SB, or PS with off time
        // recorded on the current event.
        boolean causesReset = newStatusPrevEvent.equals(EventTypeInfo.DUTY_STATUS_OFF.getShortName()) ||
            newStatusPrevEvent.equals(EventTypeInfo.ALLOWED_CONDITIONS_PU.getShortName()) ||
            newStatusPrevEvent.equals(EventTypeInfo.DUTY_STATUS_SB.getShortName());

        if (!causesReset && currentValidableEvent != null &&
            newStatusPrevEvent.equals(EventTypeInfo.DUTY_STATUS_ON_PS.getShortName())) {
            causesReset = currentValidableEvent.getOffDuty() > 0;
        }

        boolean setsReset = newStatusCurrEvent.equals(EventTypeInfo.DUTY_STATUS_OFF.getShortName()) ||
            newStatusCurrEvent.equals(EventTypeInfo.ALLOWED_CONDITIONS_PU.getShortName()) ||
            newStatusCurrEvent.equals(EventTypeInfo.DUTY_STATUS_SB.getShortName());

        // True only on a change from a non-rest status to a rest status; ON to OFF gives true, OFF
        // to SB gives false.
        return !causesReset && setsReset;
    }

    private static void updateAdverseConditions(Event ev, Driver currentDriver) {
        try {
            // The latch is set by the first driving event under adverse conditions, and the
            // driver's flag is set at the same moment.
            if (!isAdverseConditionsStarted &&
                EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(ev.getHosRuleSetId(), ev.getAdverseConditions()) &&
                EventBL.GetNewDutyStatus(ev).equals(EventTypeInfo.DUTY_STATUS_D.getShortName())) {
                isAdverseConditionsStarted = true;
                currentDriver.setAdverseConditions(1);
            }

            if (isAdverseConditionsStarted) { // If adverse condition enabled and after that, all are adverse conditions
                // From then on every event in the pass, including this one, has adverse conditions
                // enabled for the driver's rule set.
                ev.setAdverseConditions(EventManagerUtil.enableAdverseCondition(currentDriver.getRuleSet(), ev.getAdverseConditions()));
            }
        } catch (Exception ex) {
        }
    }

    private static void updateCurrentDriverAcumForCanada(DriverAcum currentDriverDriverAcum, Driver currentDriver) {
        try {
            // The whole event history, excluding automatic driving events marked as errors, is
            // scanned.
            List<Event> previousEvents = EventBL.removingAutomaticDrivingEventsMarkedAsErrorFromList(EventBL.GetEventsByTimestamps(currentDriver.getHosDriverId(), 0, 0));

            for (int i = 0; i < previousEvents.size(); i++) {
                Event ev = previousEvents.get(i);
                // Either the Canadian or the USA off total can qualify an event.
                if (ev.getOffAcum() >= 24 || ev.getOffAcumUSA() >= 24) {
                    if (i > 0) {
                        Event prevEv = previousEvents.get(i - 1);
                        if (EventBL.newStatusIsOffTime(prevEv)) {
                            //Calculates the duration between both statuses.
                            double duration = (ev.getTimestamp() - prevEv.getTimestamp()) / 3600.0;
                            if (duration >= 24) {
                                currentDriverDriverAcum.setOff24HTimestamp(ev.getTimestamp());
                            }
                        }
                    } else {
                        // The first event in the history qualifies on its off total alone; later
                        // qualifying events overwrite the mark, so the last one wins.
                        currentDriverDriverAcum.setOff24HTimestamp(ev.getTimestamp());
                    }
                }

            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".updateCurrentDriverAcumForCanada: ", ex.getMessage());
        }
    }

    public static void updateValuesForNewDutyStatusChange(Event currentEvent, Event prevEvent, Event nextEvent, Driver mDriver,
                                                          DriverAcum newDriverAcum, List<Event> calculatedEvents, List<Violation> violList, List<Event> previousEvents) {
        // Every derived field is cleared first, so recalculating an event gives the same result
        // each time; with a null prevEvent nothing else happens.
        currentEvent.setResetType(0);
        currentEvent.setOnAcum(0);
        currentEvent.setdAcum(0);
        currentEvent.setOffAcum(0);
        currentEvent.setOnDuty(0);
        currentEvent.setOnDuty24H(0);
        currentEvent.setOffDuty(0);
        currentEvent.setOffDuty24H(0);
        currentEvent.setDriving(0);
        currentEvent.setDriving24H(0);

        if (prevEvent != null) {
            try {
                String newDutyStatusLT = EventBL.GetNewDutyStatus(prevEvent); // Previous Event Status
                String newDutyStatusC = EventBL.GetNewDutyStatus(currentEvent); // Current Event Status
                double offDutyTime;

                // Deferral data is loaded for the accumulator's current day before the day start
                // is moved to this event's day.
                LoadDeferralInformation(newDriverAcum, mDriver);

                // Fix day start time value for current event.
                newDriverAcum.setDayStartTimestamp(EventBL.GetDayStartTime(newDriverAcum.getDayStartTimestamp(), currentEvent.getTimestamp()));
                // Duration of the previous status in hours
                offDutyTime = (currentEvent.getTimestamp() - prevEvent.getTimestamp()) / 3600.0;

                currentEvent.setDurationTime(offDutyTime);

                // Validate the previous event status.
                switch (newDutyStatusLT) {
                    case "ON":
                    case "YM":
                        onDutyTime(currentEvent, prevEvent, mDriver, newDriverAcum, calculatedEvents, previousEvents, violList, offDutyTime);
                        break;
                    case "D":
                        // Driving ends any open PS run.
                        ResetPS();

                        // An automatic driving event with clientData1 equal to 1 adds no driving
                        // or on-duty time for its interval; the previous totals carry over.
                        if (!EventBL.isEventDrivingAutomatic(prevEvent) ||
                            prevEvent.getClientData1() != 1) {
                            drivingDutyTime(currentEvent, prevEvent, mDriver, newDriverAcum, calculatedEvents, previousEvents, violList, offDutyTime);
                        } else {
                            currentEvent.setOnAcum(prevEvent.getOnAcum());
                            currentEvent.setdAcum(prevEvent.getdAcum());
                        }

                        break;
                    case "OFF":
                    case "PU":
                        offDutyTime(currentEvent, prevEvent, offDutyTime, mDriver, newDriverAcum, calculatedEvents, previousEvents,
                            violList, false);
                        break;
                    case "SB":
                        // The sleeper branch uses the stored duration, which equals the value just
                        // computed.
                        offDutyTime = currentEvent.getDurationTime();
                        sbDutyTime(currentEvent, prevEvent, offDutyTime, mDriver, newDriverAcum, violList, calculatedEvents, previousEvents);
                        break;
                    case "PS":
                        int piCanadaStatus = isPSConsideredOffTime(currentEvent, previousEvents);
                        // A PS followed by 8 or more off hours before any driving is counted as
                        // off time, with the PS flag set for the day manager.
                        if (piCanadaStatus == 2) {
                            offDutyTime(currentEvent, prevEvent, currentEvent.getDurationTime(), mDriver, newDriverAcum,
                                calculatedEvents, previousEvents, violList, true);
                        } else {
                            if (piCanadaStatus == 1) {
                                // A driving status follows the PS
                                ResetPS();
                            } else if (piCanadaStatus == 3) {
                                // Keep the first PS event of the sequence
                                if (lastPSEvent == null) {
                                    // Only the first PS event of an unbroken run is kept.
                                    lastPSEvent = prevEvent;
                                }
                            }
                            onDutyTime(currentEvent, prevEvent, mDriver, newDriverAcum, calculatedEvents, previousEvents, violList, offDutyTime);
                        }
                        break;
                }

                // Clear the deferral once the required off time is reached
                if (newDriverAcum.getDeferralDay() == 1 && ((newDriverAcum.getOff8HDailyAcum() >= 8 && newDriverAcum.getOffDailyAcum() >= 2)
                    || newDriverAcum.getSbDailyAcum() >= 10)) {
                    newDriverAcum.setDeferralDay(0);
                    newDriverAcum.setDeferralTimestamp(0);
                    newDriverAcum.setOffDutyTimeDeferred(0);
                }

                // Adverse flags are updated after time is charged and before the violation checks,
                // so UpdateAllowedValues sees this event's flag.
                updateAdverseConditions(currentEvent, mDriver);

                // Violations are checked only when driving ends at or starts from this event.
                if (newDutyStatusC.equals(EventTypeInfo.DUTY_STATUS_D.getShortName()) || newDutyStatusLT.equals(EventTypeInfo.DUTY_STATUS_D.getShortName())) {
                    checkViolations(currentEvent, prevEvent, newDriverAcum, mDriver, violList, previousEvents);
                }

            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateValuesForDutyStatusChange: ", ex.getMessage());
            }
        }
    }
}
