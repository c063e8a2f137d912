/*
 * Rebuilds a driver's hours-of-service totals each time a duty status event is recorded under this
 * rule set, and collects the violations those totals cause. UpdateValuesForDutyStatusChange is the
 * entry point. It loads the stored DriverAcum into the class-level driverAcum field and measures
 * the interval since the previous duty status event. Based on the status in force during that
 * interval, it adds on-duty, driving or off-duty hours, detects cycle resets, shift resets and
 * split periods, and checks limits. It then saves the event, the violations and the DriverAcum,
 * each with a transfer record. The private helpers read and write the shared static driverAcum and
 * shiftBeforeActual, so they rely on the entry point having loaded driverAcum first, while
 * checkAdjustCycle and getOnDutyCycle work only on what they are given.
 */
package bussinessLogic.rulesets.asphalt;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.TransferBL;
import bussinessLogic.ViolationBL;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.split.SplitManagerBL;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Transfer;
import modelClasses.Violation;
import modelClasses.event.Event;
import modelClasses.event.EventCode;
import modelClasses.event.EventInformation;
import modelClasses.event.EventType;
import modelClasses.event.Header;
import modelClasses.responses.ViolationResponse;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

public class EventManagerAsphalt {
    private static final String TAG = "EventManagerAsphalt";
    /**
     * Working totals for the driver whose event is being processed.
     * UpdateValuesForDutyStatusChange loads it, and the accumulating and violation helpers below
     * change it in place, so they need it to be non-null. ActivatePersonalUse swaps it out for a
     * while.
     */
    private static DriverAcum driverAcum;
    /**
     * Shift start as it was before ShiftReset last moved it; checkInHomeBaseViolation counts
     * on-duty hours from here. Being static and never cleared, it keeps its value from earlier
     * events unless it is still 0.
     */
    private static long shiftBeforeActual;

    /**
     * Personal use is allowed only when the driver has it enabled and no violation comes out of
     * checking the driving interval it touches. checkViolations reads a copy of dAcum held in the
     * class-level driverAcum, which gets its earlier value back afterwards. Any exception denies
     * personal use.
     */
    public static boolean ActivatePersonalUse(Driver driver, DriverAcum dAcum, Event eventPU) {try{
            // A null driver or a personal-use setting of 0 denies personal use before anything is
            // read.
            if (driver == null || driver.getPersonalUse() == 0)//if PU is disabled dont activate PU
                return false;
            if (dAcum == null || eventPU == null)//nothing to check, so PU can be activated
                return true;
            // The event just before the personal-use event plays the part of the previous event
            // when checkViolations is called.
            Event previousEvent = EventBL.GetBefore(driver.getHosDriverId(), eventPU.getTimestamp());
            List<Violation> violationToPostList = new ArrayList<>();
            // Limits are only checked when the personal-use event or the one before it has status
            // "D"; otherwise the list stays empty and the method returns true.
            if ("D".equals(EventBL.GetNewDutyStatus(eventPU)) || "D".equals(EventBL.GetNewDutyStatus(previousEvent))){
                DriverAcum savedAcum = driverAcum;
                // The Gson round trip builds a separate DriverAcum, so the violation flags
                // checkViolations sets land on the copy and not on the caller's dAcum.
                driverAcum = new Gson().fromJson(new Gson().toJson(dAcum), DriverAcum.class);
                try {
                    checkViolations(eventPU,previousEvent,driver,violationToPostList);
                } finally {
                    // In finally, so the working totals of an ongoing
                    // UpdateValuesForDutyStatusChange are put back even if the check throws.
                    driverAcum = savedAcum;
                }
            }
            return violationToPostList.size() == 0;
        }catch (Exception ex){Utils.SendErrorToFirebaseCrashlytics(TAG + ".ActivatePersonalUse: ", ex.getMessage());}
        return false;
    }

    /**
     * Starts a new cycle at the current event: UpdateDriverAcum zeroes the shift and cycle totals
     * and the long-haul timestamp, takes the cycle start from EventManagerUtil, and puts the
     * shift, split and break markers at this event. Callers then mark the event with reset type 2.
     */
    private static void CycleReset(Driver actualDrv, Event actualEvent, Event lastEvent){try {
        UpdateDriverAcum(0, 0, actualEvent.getTimestamp(), EventManagerUtil.GetStartingCycleTimestamp(actualDrv,actualEvent.getTimestamp()), actualEvent.getTimestamp(),actualEvent.getTimestamp(), actualEvent.getTimestamp(), 0);
        // A reset marker left on the previous event is cleared, saved and queued for transfer, so
        // the reset is recorded only on the current event.
        if (lastEvent.getResetType() != 0){
            lastEvent.setResetType(0);
            EventBL.UpdateEvent(lastEvent);
            EventBL.AddEventToTransfer(lastEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
        }
        // A cycle reset always switches short haul off, saving the driver and making it the active
        // driver again.
        if (actualDrv != null && actualDrv.getShortHaulEnabled() == 1){
            actualDrv.setShortHaulEnabled(0);
            actualDrv.setShortHaulTimestamp(0);
            DriverBL.UpdateDriver(actualDrv);
            MySingleton.getInstance().setActiveDriver(actualDrv);
        }
    }catch (Exception ex){Utils.SendErrorToFirebaseCrashlytics(TAG + ".CycleReset: ", ex.getMessage());}}
    /**
     * Puts the time of day of timeStampParam onto the calendar date of startStatus, then of
     * endStatus, in the default time zone. It returns, in seconds, the first of these two
     * candidates that lies strictly between startStatus and endStatus, or 0 if neither does.
     * Example: start on day 1 at 22:00, end on day 2 at 06:00, time of day 00:00. The day-1
     * candidate (00:00) is before the start, but the day-2 candidate (00:00) is inside, so that is
     * returned.
     */
    public static long GetStartDayInsideStatus(long timeStampParam, long startStatus, long endStatus) {
        long response = 0;
        try {
            // All timestamps here are in seconds, so they are scaled to milliseconds for Date.
            Date currentTimeStamp = new Date(timeStampParam * 1000);
            Calendar calendarCurrentTime =  Calendar.getInstance();
            calendarCurrentTime.setTime(currentTimeStamp);

            Date startStatusTime = new Date(startStatus * 1000);
            Calendar calendarStartStatusTime =  Calendar.getInstance();
            calendarStartStatusTime.setTime(startStatusTime);
            calendarStartStatusTime.set(Calendar.HOUR_OF_DAY, calendarCurrentTime.get(Calendar.HOUR_OF_DAY));
            calendarStartStatusTime.set(Calendar.MINUTE, calendarCurrentTime.get(Calendar.MINUTE));
            calendarStartStatusTime.set(Calendar.SECOND, calendarCurrentTime.get(Calendar.SECOND));

            Date endStatusTime = new Date(endStatus * 1000);
            Calendar calendarEndStatusTime =  Calendar.getInstance();
            calendarEndStatusTime.setTime(endStatusTime);
            calendarEndStatusTime.set(Calendar.HOUR_OF_DAY, calendarCurrentTime.get(Calendar.HOUR_OF_DAY));
            calendarEndStatusTime.set(Calendar.MINUTE, calendarCurrentTime.get(Calendar.MINUTE));
            calendarEndStatusTime.set(Calendar.SECOND, calendarCurrentTime.get(Calendar.SECOND));

            if (startStatusTime.before(calendarStartStatusTime.getTime()) && endStatusTime.after(calendarStartStatusTime.getTime())) {
                response = (calendarStartStatusTime.getTimeInMillis()) / 1000L;
            }else if(startStatusTime.before(calendarEndStatusTime.getTime()) && endStatusTime.after(calendarEndStatusTime.getTime())) {
                response =(calendarEndStatusTime.getTimeInMillis()) / 1000L;
            }

        }catch(Exception ex){Utils.SendErrorToFirebaseCrashlytics(TAG + ".GetStartDayInsideStatus: ", ex.getMessage());}
        return response;
    }

    /**
     * Runs only when the off-duty total on actualEvent reaches 10 hours. It then starts a new
     * shift while keeping the cycle total, cycle start and long-haul timestamp, and sets reset
     * type 1 on actualEvent. Callers check that marker to skip their own shift accounting.
     */
    private static void ShiftReset(Event actualEvent, Event modifiedEvent, Driver actualDrvEvents){try{
            if (actualEvent.getOffAcumUSA() >= 10) {
                // The previous event loses its own shift-reset marker, and that change is saved
                // and queued, so the reset is carried by the current event.
                if (modifiedEvent.getResetType() == 1) {
                    modifiedEvent.setResetType(0);
                    EventBL.UpdateEvent(modifiedEvent);
                    EventBL.AddEventToTransfer(modifiedEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                }
                long newShiftStartTS = actualEvent.getTimestamp();
                double itShoudBeTheONShiftFinalValue;
                // Example: event at T with onDuty 1.5 and offDuty above 0 gives a shift start of T
                // − 5400, with 1.5 on-duty hours already counted in the new shift.
                if (actualEvent.getOffDuty() > 0 && actualEvent.getOnDuty() > 0) {
                    newShiftStartTS -= (actualEvent.getOnDuty() * 3600);// the on-duty part of the off event belongs to the new shift
                    itShoudBeTheONShiftFinalValue = actualEvent.getOnDuty();
                } else {
                    itShoudBeTheONShiftFinalValue = 0;
                }
                // Taken before UpdateDriverAcum overwrites the shift start, so the short-haul
                // check below and checkInHomeBaseViolation see the shift that just ended.
                shiftBeforeActual = driverAcum.getShiftStartTimestamp();
                UpdateDriverAcum(itShoudBeTheONShiftFinalValue, driverAcum.getOnCycleAcum(), newShiftStartTS, driverAcum.getCycleStartTimestamp(), newShiftStartTS, newShiftStartTS, newShiftStartTS, driverAcum.getLongHaulTimestamp());
                actualEvent.setResetType(1);
                // Short haul is turned off only if the driver used it in the shift that just
                // ended.
                if (actualDrvEvents != null && actualDrvEvents.getShortHaulEnabled() == 1 && EventBL.DriverUsedShortHaul(actualDrvEvents, shiftBeforeActual)) {
                    actualDrvEvents.setShortHaulEnabled(0);
                    actualDrvEvents.setShortHaulTimestamp(0);
                    DriverBL.UpdateDriver(actualDrvEvents);
                    MySingleton.getInstance().setActiveDriver(actualDrvEvents);
                }
            }
        }catch (Exception ex){Utils.SendErrorToFirebaseCrashlytics(TAG + ".DailyClean: ", ex.getMessage());}
    }

    /**
     * Writes the rebuilt totals onto the event. The off value goes into both offAcum and offDuty,
     * and the on-duty value into onDuty. The event's own offAcumUSA is not touched here.
     */
    private static void UpdateAcum(Event actualEvent, double oNAcum, double dAcum, int resetType, double offAcum, double onDutyAcum){try{
            actualEvent.setOnAcum(oNAcum);
            actualEvent.setdAcum(dAcum);
            actualEvent.setResetType(resetType);
            actualEvent.setOffAcum(offAcum);
            actualEvent.setOffDuty(offAcum);
            actualEvent.setOnDuty(onDutyAcum);
        }catch (Exception ex){Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateAcum: ", ex.getMessage());}
    }
    /**
     * Overwrites the shift state in driverAcum. It zeroes the driving-shift total, the drive,
     * shift, cycle and break violation flags, sb8H, sbSplitDuration and offSplit, and stores the
     * given totals and timestamps. vioHomeBase is not among the fields it sets.
     */
    private static void UpdateDriverAcum(double onDutyAcum, double onCycleHours, long shiftTimestamp, long cycleTimestamp, long sbStartTimestamp, long offSplitStartTS, long lastBreakStartTS, long offLongHaulTS){try{
            driverAcum.setDrvShiftAcum(0);
            driverAcum.setOnShiftAcum(onDutyAcum);
            driverAcum.setOnCycleAcum(onCycleHours);
            driverAcum.setShiftStartTimestamp(shiftTimestamp);
            driverAcum.setCycleStartTimestamp(cycleTimestamp);
            driverAcum.setVioDrvShift(0);
            driverAcum.setVioOnShift(0);
            driverAcum.setVioOnCycle(0);
            driverAcum.setSb8H(0);
            driverAcum.setSbSplitDuration(0);
            driverAcum.setSbSplitTimestamp(sbStartTimestamp);
            driverAcum.setOffSplit(0);
            driverAcum.setOffSplitTimestamp(offSplitStartTS);
            driverAcum.setVioBreak(0);
            driverAcum.setLastBreakTimestamp(lastBreakStartTS);
            driverAcum.setLongHaulTimestamp(offLongHaulTS);
        }catch (Exception ex){Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateDriverAcum: ", ex.getMessage());}
    }

    /**
     * Records actualEvent and recalculates everything that depends on it. It returns the
     * class-level driverAcum, which may be null or only partly updated if an exception was
     * reported on the way.
     */
    public static DriverAcum UpdateValuesForDutyStatusChange(Event actualEvent, Event lastEvent, Driver actualDrvEvents, List<Violation> violationToPostList, int transferMotive, EventInformation eventInformation){
        // A null list is replaced so helpers can always add to it; violations are only posted from
        // this local list.
        if (violationToPostList == null)
            violationToPostList = new ArrayList<>();
        try{
            // Clears the event's totals so they are rebuilt only from the previous event and the
            // new interval.
            resetAccums(actualEvent);

            driverAcum = DriverAcumBL.GetDriverAcum(actualEvent.getHosDriverId());

            Event eventAux = lastEvent;
            // Without an explicit lastEvent, the latest active duty status change stored for the
            // driver is used.
            if (eventAux == null)
                eventAux = EventBL.GetLastActiveDutyStatusChangeWithDriver(actualEvent.getHosDriverId());

            // No stored totals: a fresh DriverAcum starts shift, cycle and split markers at this
            // event and is saved before any accounting. This path dereferences actualDrvEvents, so
            // a driver must be given.
            if (driverAcum == null) {
                driverAcum = new DriverAcum(actualDrvEvents.getHosDriverId(), 0, 0, 0, actualEvent.getTimestamp(),
                        EventManagerUtil.GetStartingCycleTimestamp(actualDrvEvents, actualEvent.getTimestamp()),
                        0, 0, 0, 0, 0, actualEvent.getTimestamp(), 0, actualEvent.getTimestamp(), 0, actualEvent.getTimestamp(),
                        0, actualEvent.getTimestamp(), 0, 0, 0, 0, 0, 0, 0, actualEvent.getTimestamp(),
                        actualEvent.getTimestamp(), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
                DriverAcumBL.AddDriverAcum(driverAcum);
            } else if (eventAux == null) {//no previous duty status: start a new shift and cycle and save the driverAcum.
                UpdateDriverAcum(0, 0, actualEvent.getTimestamp(), EventManagerUtil.GetStartingCycleTimestamp(actualDrvEvents, actualEvent.getTimestamp()), actualEvent.getTimestamp(), actualEvent.getTimestamp(), actualEvent.getTimestamp(), driverAcum.getLongHaulTimestamp());
                DriverAcumBL.UpdateDriverAcum(driverAcum);
            }
            if (eventAux != null) {//we first check if there is lastEvent

                String oldDutyStatus = EventBL.GetNewDutyStatus(eventAux);
                String nowDutyStatus = EventBL.GetNewDutyStatus(actualEvent);

                // Interval length in hours. Example: previous event at 09:00 and this one at 11:30
                // gives 9000 s / 3600 = 2.5.
                double newDurationTime = (actualEvent.getTimestamp() - eventAux.getTimestamp()) / 3600.0;

                actualEvent.setDurationTime(newDurationTime);
                // When the previous event is an automatic driving event with ClientData1 equal to
                // 1, its status is not used. The status before it is used instead, or "OFF" if
                // that event is missing or marked the same way.
                if (EventBL.isEventDrivingAutomatic(eventAux) && eventAux.getClientData1() == 1) {
                    Event prevEA = EventBL.GetBefore(eventAux.getHosDriverId(), eventAux.getTimestamp());
                    if (prevEA == null || (EventBL.isEventDrivingAutomatic(prevEA) && prevEA.getClientData1() == 1)) {
                        prevEA = new Event();prevEA.setNewDriverStatus("OFF");prevEA.setEventType(1);prevEA.setEventCode(1);prevEA.setTimestamp(eventAux.getTimestamp());
                    }
                    oldDutyStatus = EventBL.GetNewDutyStatus(prevEA);// the old status should be the previous one that is not marked automatic driving.
                }
                // The interval is classed by the status in force during it, the one set by the
                // previous event. A status matching no case adds no hours, but the event is still
                // saved below.
                switch (oldDutyStatus) {
                    case "ON": {
                        // The exemption returned for this interval is taken off its length. Math.max
                        // keeps the added hours from being negative.
                        double onDualIntervals = Math.max(0, newDurationTime - EventBL.GetAmountExemption(eventAux, actualEvent, actualDrvEvents));
                        UpdateAcum(actualEvent, eventAux.getOnAcum() + onDualIntervals, eventAux.getdAcum(), 0, 0, onDualIntervals);
                        // Shift total first; the cycle total is rebuilt next and then receives the
                        // same hours.
                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + onDualIntervals);
                        // adjustCycle sums only stored events, and this interval ends at
                        // actualEvent, which is saved only further down. Adding the interval
                        // afterwards therefore counts it once.
                        driverAcum = adjustCycle(actualDrvEvents);
                        driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + onDualIntervals);
                        // ON and YM intervals can push the shift past the on-duty limit away from
                        // home base, so that check follows each of them.
                        checkInHomeBaseViolation(actualDrvEvents, actualEvent, violationToPostList);
                        break;
                    }
                    case "YM": {
                        double yardMovesDuration = Math.max(0, newDurationTime - EventBL.GetAmountExemption(eventAux, actualEvent, actualDrvEvents));
                        UpdateAcum(actualEvent, eventAux.getOnAcum() + yardMovesDuration, eventAux.getdAcum(), 0, 0, yardMovesDuration);
                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + yardMovesDuration);
                        driverAcum = adjustCycle(actualDrvEvents);
                        driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + yardMovesDuration);
                        checkInHomeBaseViolation(actualDrvEvents, actualEvent, violationToPostList);
                        break;
                    }
                    case "D": {
                        // No hours are counted or checked for an interval that starts at a marked
                        // automatic driving event, but the running totals carry over.
                        if (!EventBL.isEventDrivingAutomatic(eventAux) || eventAux.getClientData1() != 1) {
                            // Driving hours count towards on-duty, driving and cycle totals alike,
                            // less any exemption returned for the interval.
                            double drivingDualIntervals = Math.max(0, newDurationTime - EventBL.GetAmountExemption(eventAux, actualEvent, actualDrvEvents));
                            UpdateAcum(actualEvent, eventAux.getOnAcum() + drivingDualIntervals, eventAux.getdAcum() + drivingDualIntervals, 0, 0, drivingDualIntervals);
                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + drivingDualIntervals);
                            driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() + drivingDualIntervals);
                            driverAcum = adjustCycle(actualDrvEvents);
                            driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + drivingDualIntervals);
                            // Limits are checked only after all totals include this interval,
                            // since checkViolations dates violations back from the excess over
                            // each limit.
                            checkViolations(actualEvent, eventAux, actualDrvEvents, violationToPostList);
                            checkInHomeBaseViolation(actualDrvEvents, actualEvent, violationToPostList);
                        } else {
                            // The totals of the previous event carry over unchanged, and no
                            // driving time is added.
                            UpdateAcum(actualEvent, eventAux.getOnAcum(), eventAux.getdAcum(), 0, 0, 0);
                        }
                        break;
                    }
                    case "SB": {
                        // A sleeper period of 8 hours or more that follows a "PS" status
                        // reclassifies the on-duty hours held on the SB event from that PS
                        // interval. Up to 2 of them become off-duty time (rightOffDuty) and the
                        // rest stay on duty. Example: onDuty 3 gives 2 off and 1 on, with
                        // offAcumUSA 2. onDuty 1.5 gives 1.5 off and 0 on, with offAcumUSA equal
                        // to the PS event's value plus the SB event's durationTime.
                        if (newDurationTime >= 8) {
                            Event LastStatusEvent = EventBL.GetBefore(actualDrvEvents.getHosDriverId(), eventAux.getTimestamp());
                            if (EventBL.GetNewDutyStatus(LastStatusEvent).equals("PS")) {       // Previous status is PS (SB has to be split)
                                if (eventAux.getOnDuty() > 0) {
                                    double offTime = 0.0;
                                    if (eventAux.getOnDuty() > 2) {
                                        offTime = 2;
                                    } else {
                                        offTime = eventAux.getOnDuty();
                                    }
                                    double onTime = eventAux.getOnDuty() - offTime;
                                    eventAux.setOnDuty(onTime);
                                    eventAux.setOnAcum(0);
                                    eventAux.setRightOffDuty(offTime);
                                    if (onTime == 0) {
                                        eventAux.setOffAcumUSA(LastStatusEvent.getOffAcumUSA() + eventAux.getDurationTime());
                                    } else {
                                        eventAux.setOffAcumUSA(offTime);
                                    }
                                    // The SB event changed, so it is saved and queued for transfer
                                    // again.
                                    EventBL.UpdateEvent(eventAux);
                                    EventBL.AddEventToTransfer(eventAux, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                                    // The hours now counted as off come off the cycle total, but
                                    // only if that keeps it from going negative.
                                    if (offTime <= driverAcum.getOnCycleAcum())
                                        driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() - offTime);
                                }

                            }
                        }
                        // Off-duty time builds on the previous event's off total, so consecutive
                        // SB and off intervals add up to one off run.
                        actualEvent.setOffAcumUSA(eventAux.getOffAcumUSA() + newDurationTime);
                        double offDutyNow = newDurationTime;
                        actualEvent.setOffAcum(offDutyNow);
                        actualEvent.setOffDuty(offDutyNow);
                        // A long enough off run starts a new cycle, and the event is stored with
                        // reset type 2 and no on or driving hours.
                        if (actualEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(actualDrvEvents.getRuleSet(), driverAcum)) {
                            CycleReset(actualDrvEvents, actualEvent, eventAux);
                            UpdateAcum(actualEvent, 0, 0, 2, newDurationTime, 0);
                        } else {
                            driverAcum = adjustCycle(actualDrvEvents);
                            ShiftReset(actualEvent, eventAux, actualDrvEvents);
                            // Split accounting only runs when ShiftReset did not start a new
                            // shift.
                            if (actualEvent.getResetType() != 1) {
                                double onAcumUpdate = eventAux.getOnAcum();
                                double dAcumUpdate = eventAux.getdAcum();
                                double onHoursRuleUpdate = driverAcum.getOnShiftAcum();
                                Event sbEvent = null;
                                if (newDurationTime >= 7) {//this is considered a sleeper berth
                                    // Looks for an earlier off period between the shift start and
                                    // the start of this sleeper period that pairs with it. If one
                                    // is found at a new timestamp, the shift start moves there.
                                    // The on and driving hours recorded up to it come off the
                                    // shift and event totals, and shift violations are
                                    // re-evaluated. Example: shift on-duty 9 and sbEvent onAcum 4
                                    // give 5.
                                    List<Event> loEvent = EventBL.GetEventsByTimestamps(actualEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp(), eventAux.getTimestamp());
                                    sbEvent = SplitManagerBL.checkOffTimeEventForSplit(driverAcum.getShiftStartTimestamp(), newDurationTime, loEvent);
                                    if (sbEvent != null && sbEvent.getTimestamp() != driverAcum.getShiftStartTimestamp()) {
                                        driverAcum.setShiftStartTimestamp(sbEvent.getTimestamp());
                                        driverAcum.setOnShiftAcum(onHoursRuleUpdate - sbEvent.getOnAcum());
                                        driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - sbEvent.getdAcum());
                                        onAcumUpdate -= sbEvent.getOnAcum();
                                        dAcumUpdate -= sbEvent.getdAcum();
                                        resetViolations(actualEvent, violationToPostList, actualDrvEvents, eventAux.getTimestamp());
                                    }
                                    // The 7-hour-plus period is always remembered as a possible
                                    // sleeper half of a later split.
                                    driverAcum.setSb8H(1);
                                    driverAcum.setSbSplitDuration(newDurationTime);
                                    driverAcum.setSbSplitTimestamp(actualEvent.getTimestamp());
                                } else if (actualEvent.getOffAcumUSA() >= 2) {//Offduty time
                                    // An off run of 2 hours or more is recorded as the off half of
                                    // a possible split.
                                    driverAcum.setOffSplit(1);
                                    driverAcum.setOffSplitTimestamp(actualEvent.getTimestamp());
                                    Event shiftStartEvent = EventBL.GetEvent(actualEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp());
                                    // Query window: from the shift start, moved back by the off
                                    // time stored on the shift-start event, to the start of the
                                    // current off run. Example: offAcumUSA 2.5 at T gives an end
                                    // of T − 9000.
                                    long startQueryTimestamp = driverAcum.getShiftStartTimestamp();
                                    if (shiftStartEvent != null)
                                        startQueryTimestamp -= (long) (shiftStartEvent.getOffAcumUSA() * 3600);
                                    long endQueryTimestamp = actualEvent.getTimestamp() - (long) (actualEvent.getOffAcumUSA() * 3600);
                                    List<Event> lEvent = EventBL.GetEventsByTimestamps(actualEvent.getHosDriverId(), startQueryTimestamp, endQueryTimestamp);
                                    sbEvent = SplitManagerBL.checkSBEventForSplit(actualEvent.getOffAcumUSA(), lEvent);
                                    // Applied only at the event where the off total goes from
                                    // under 2 to 2 or more, so the same pairing is not taken off
                                    // twice.
                                    if (sbEvent != null && eventAux.getOffAcumUSA() < 2) {
                                        // A sleeper event after the shift start also removes the
                                        // on hours up to it. Either way, the off time before this
                                        // interval, which was counted as shift time, is removed.
                                        if (sbEvent.getTimestamp() > driverAcum.getShiftStartTimestamp()) {
                                            double sbOnSHiftHours = sbEvent.getOnAcum() + eventAux.getOffAcumUSA();
                                            onAcumUpdate -= sbOnSHiftHours;
                                            dAcumUpdate -= sbEvent.getdAcum();
                                            driverAcum.setOnShiftAcum(onHoursRuleUpdate - sbOnSHiftHours);
                                            driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - sbEvent.getdAcum());
                                        } else {
                                            onAcumUpdate -= eventAux.getOffAcumUSA();
                                            driverAcum.setOnShiftAcum(onHoursRuleUpdate - eventAux.getOffAcumUSA());
                                        }
                                        driverAcum.setShiftStartTimestamp(sbEvent.getTimestamp());
                                        driverAcum.setSb8H(0);
                                        driverAcum.setSbSplitTimestamp(0);
                                        driverAcum.setSbSplitDuration(0);
                                        // The sleeper markers are cleared because the pairing has
                                        // used them, and shift violations from the new start are
                                        // re-evaluated.
                                        resetViolations(actualEvent, violationToPostList, actualDrvEvents, endQueryTimestamp);
                                    }
                                }
                                if (sbEvent == null && newDurationTime < 7) {//no split found: the interval counts towards the shift
                                    // Short off intervals that pair with nothing stay in the shift
                                    // on-duty total, less exemption.
                                    double onDualIntervals = Math.max(0, newDurationTime - EventBL.GetAmountExemption(eventAux, actualEvent, actualDrvEvents));
                                    onAcumUpdate += onDualIntervals;
                                    driverAcum.setOnShiftAcum(onHoursRuleUpdate + onDualIntervals);
                                }
                                // The event is stored with off time equal to the interval and no
                                // on-duty hours.
                                UpdateAcum(actualEvent, onAcumUpdate, dAcumUpdate, 0, offDutyNow, 0);
                                checkInHomeBaseViolation(actualDrvEvents, actualEvent, violationToPostList);
                            }
                        }
                        break;
                    }
                    case "PS": {
                        Event preBreakEventToo = EventBL.GetBefore(actualDrvEvents.getHosDriverId(), eventAux.getTimestamp());
                        // A PS interval after an SB status is split when the SB interval (the PS
                        // event's durationTime) was at least 8 hours. Off time fills what is left
                        // of 2 hours after the SB event's rightOffDuty, and the rest is on duty.
                        // Example: rightOffDuty 0.5 and interval 3 give 1.5 off, 1.5 on and
                        // offAcumUSA 0. Interval 1 gives 1 off, 0 on, and the off run continues.
                        if ((EventBL.GetNewDutyStatus(preBreakEventToo).equals("SB")) && eventAux.getDurationTime() >= 8) {
                            double offTime = 0.0;
                            if (2 - preBreakEventToo.getRightOffDuty() > newDurationTime) {
                                offTime = newDurationTime;
                            } else {
                                offTime = 2 - preBreakEventToo.getRightOffDuty();
                            }
                            double onTime = newDurationTime - offTime;
                            if (onTime == 0) {
                                actualEvent.setOffAcumUSA(eventAux.getOffAcumUSA() + offTime);
                            } else {
                                actualEvent.setOffAcumUSA(0);
                            }
                            // In this branch the event's on-duty total restarts from onTime and
                            // its driving total from 0, instead of carrying the previous event's
                            // totals.
                            UpdateAcum(actualEvent, onTime, 0, 0, offTime, onTime);
                            driverAcum = adjustCycle(actualDrvEvents);
                            driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + onTime);
                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + onTime);
                        } else {
                            // Otherwise the whole PS interval is on-duty time; the event's
                            // offAcumUSA stays 0 from resetAccums.
                            UpdateAcum(actualEvent, eventAux.getOnAcum() + newDurationTime, eventAux.getdAcum(), 0, 0, newDurationTime);
                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + newDurationTime);
                            driverAcum = adjustCycle(actualDrvEvents);
                            driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + newDurationTime);
                        }
                        // Reset checks follow both branches, but only the split branch with onTime
                        // 0 carries any off total into them.
                        if (actualEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(actualDrvEvents.getRuleSet(), driverAcum)) {
                            CycleReset(actualDrvEvents, actualEvent, eventAux);
                            UpdateAcum(actualEvent, 0, 0, 2, newDurationTime, 0);
                        } else {
                            ShiftReset(actualEvent, eventAux, actualDrvEvents);
                        }
                        break;
                    }
                    case "OFF":
                    case "PU":
                    case "ON-WT": {
                        double offTime = newDurationTime;
                        // OFF, PU and ON-WT intervals extend the off run.
                        actualEvent.setOffAcumUSA(eventAux.getOffAcumUSA() + offTime);
                        if (actualEvent.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(actualDrvEvents.getRuleSet(), driverAcum)) {
                            CycleReset(actualDrvEvents, actualEvent, eventAux);
                            UpdateAcum(actualEvent, 0, 0, 2, offTime, 0);
                        } else {
                            driverAcum = adjustCycle(actualDrvEvents);
                            actualEvent.setOffAcum(offTime);
                            actualEvent.setOffDuty(offTime);
                            ShiftReset(actualEvent, eventAux, actualDrvEvents);
                            if (actualEvent.getResetType() != 1) {
                                double onAcumUpdate = eventAux.getOnAcum();
                                double dAcumUpdate = eventAux.getdAcum();
                                double onHoursRuleUpdate = driverAcum.getOnShiftAcum();
                                // PU hours never enter the shift on-duty totals. OFF and ON-WT
                                // hours are added at once, and this addition may be undone or
                                // replaced below.
                                boolean isPersonalUse = "PU".equals(oldDutyStatus);
                                if (!isPersonalUse) {
                                    driverAcum.setOnShiftAcum(onHoursRuleUpdate + newDurationTime);
                                    onAcumUpdate += newDurationTime;
                                }
                                boolean addOnDutyInterval = true;
                                // Same split search as in the SB case, using the same query window
                                // built from the current off run.
                                if (actualEvent.getOffAcumUSA() >= 2) {//Offduty time
                                    driverAcum.setOffSplit(1);
                                    driverAcum.setOffSplitTimestamp(actualEvent.getTimestamp());
                                    Event shiftStartEvent = EventBL.GetEvent(actualEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp());
                                    long startQueryTimestamp = driverAcum.getShiftStartTimestamp();
                                    if (shiftStartEvent != null)
                                        startQueryTimestamp -= (long) (shiftStartEvent.getOffAcumUSA() * 3600);
                                    long endQueryTimestamp = actualEvent.getTimestamp() - (long) (actualEvent.getOffAcumUSA() * 3600);
                                    List<Event> lEvent = EventBL.GetEventsByTimestamps(actualEvent.getHosDriverId(), startQueryTimestamp, endQueryTimestamp);
                                    Event sbEvent = SplitManagerBL.checkSBEventForSplit(actualEvent.getOffAcumUSA(), lEvent);
                                    if (sbEvent != null) {
                                        // As in the SB case, the pairing is applied only where the
                                        // off total first reaches 2, and it also turns off the
                                        // normal interval accounting below.
                                        if (eventAux.getOffAcumUSA() < 2) {
                                            if (sbEvent.getTimestamp() > driverAcum.getShiftStartTimestamp()) {
                                                double sbOnSHiftHours = sbEvent.getOnAcum() + eventAux.getOffAcumUSA();
                                                onAcumUpdate -= sbOnSHiftHours;
                                                dAcumUpdate -= sbEvent.getdAcum();
                                                driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - sbOnSHiftHours);
                                                driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - sbEvent.getdAcum());
                                            } else {
                                                onAcumUpdate -= eventAux.getOffAcumUSA();
                                                driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - eventAux.getOffAcumUSA());
                                            }
                                            driverAcum.setShiftStartTimestamp(sbEvent.getTimestamp());
                                            addOnDutyInterval = false;
                                            driverAcum.setSb8H(0);
                                            driverAcum.setSbSplitTimestamp(0);
                                            driverAcum.setSbSplitDuration(0);
                                            resetViolations(actualEvent, violationToPostList, actualDrvEvents, endQueryTimestamp);
                                        }
                                        // When a sleeper event is found, the tentative addition
                                        // made above is taken back.
                                        if (!isPersonalUse) {
                                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - newDurationTime);
                                            onAcumUpdate -= newDurationTime;
                                        }
                                    }
                                }
                                // With no pairing applied, the totals are recomputed from the
                                // values before the tentative addition, so the interval counts
                                // only once and less its exemption. Example: shift total 6,
                                // interval 1.5, exemption 0.5 gives 7.
                                if (addOnDutyInterval) {
                                    double onDualIntervals = Math.max(0, newDurationTime - EventBL.GetAmountExemption(eventAux, actualEvent, actualDrvEvents));
                                    if (!isPersonalUse) {
                                        onAcumUpdate = eventAux.getOnAcum() + onDualIntervals;
                                        driverAcum.setOnShiftAcum(onHoursRuleUpdate + onDualIntervals);
                                    }
                                }
                                // Off time is the whole interval, with no on-duty hours on the
                                // event.
                                UpdateAcum(actualEvent, onAcumUpdate, dAcumUpdate, 0, offTime, 0);
                                checkInHomeBaseViolation(actualDrvEvents, actualEvent, violationToPostList);
                            }
                        }
                        break;
                    }
                }
                // The break marker is updated after the totals are final, since it reads the
                // event's durationTime and offAcumUSA.
                setLast30BreakTimestamp(actualEvent, eventAux);
                // Moving into "D" is checked again so that limits already reached are reported at
                // this event's timestamp. The violation flags stop a "D" interval from producing
                // the same violation twice.
                if (nowDutyStatus.equals("D")){
                    checkViolations(actualEvent,eventAux,actualDrvEvents,violationToPostList);
                }
            }
            // The event is saved before its violations, and the id returned is kept on the event.
            actualEvent.setHosHeaderId(EventBL.AddEvent(actualEvent));
            EventBL.AddEventToTransfer(actualEvent, transferMotive, eventInformation);
            // Duplicates are dropped, then each violation is saved and queued with the local id it
            // received.
            violationToPostList = ViolationBL.RemoveRepeatedViolations(violationToPostList);
            for(Violation violation : violationToPostList){
                violation.setLocalViolationId(ViolationBL.AddViolation(violation));
                ViolationBL.AddViolationToTransfer(violation);
            }
            // Saved last, after every helper has finished changing the shared totals.
            DriverAcumBL.UpdateDriverAcum(driverAcum);
        }catch(Exception ex){Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateValuesForDutyStatusChange: ", ex.getMessage());}
        return driverAcum;
    }
    /**
     * Moves the cycle start forward to the day-based cycle timestamp from EventManagerUtil, never
     * back. It rebuilds onCycleAcum from the stored events since that start and saves the result.
     * It returns the same shared object, so callers' reassignment keeps one instance. Errors are
     * ignored silently.
     */
    private static DriverAcum adjustCycle (Driver actualDrv){
        try{
            if (driverAcum != null && actualDrv != null){
                long calculatedDriverCycleTS = EventManagerUtil.GetDaysCycleTimestamp(driverAcum, actualDrv.getRuleSet());
                long actualDriverCycleTS = driverAcum.getCycleStartTimestamp();
                if (calculatedDriverCycleTS > actualDriverCycleTS){
                    driverAcum.setCycleStartTimestamp(calculatedDriverCycleTS);
                }else {
                    calculatedDriverCycleTS = actualDriverCycleTS;
                }
                double cycleHours = getOnDutyCycle(actualDrv.getHosDriverId(), calculatedDriverCycleTS,0);
                driverAcum.setOnCycleAcum(cycleHours);
                DriverAcumBL.UpdateDriverAcum(driverAcum);
            }
        }catch (Exception ex){}
        return driverAcum;
    }
    /**
     * Does the same cycle adjustment on a DriverAcum passed in, without touching the shared field.
     * It acts only when the calculated start is later. A long-haul timestamp older than the new
     * cycle start is cleared.
     */
    public static void checkAdjustCycle(DriverAcum da, Driver dr){
        if(da != null && dr != null){try{
            long calculatedDriverCycleTS = EventManagerUtil.GetDaysCycleTimestamp(da, dr.getRuleSet());
            long actualDriverCycleTS = da.getCycleStartTimestamp();
            if (calculatedDriverCycleTS > actualDriverCycleTS){
                double cycleHours = getOnDutyCycle(dr.getHosDriverId(), calculatedDriverCycleTS,0);
                da.setOnCycleAcum(cycleHours);
                da.setCycleStartTimestamp(calculatedDriverCycleTS);
                if (da.getLongHaulTimestamp() < calculatedDriverCycleTS)
                    da.setLongHaulTimestamp(0);
                DriverAcumBL.UpdateDriverAcum(da);
            }
        }catch (Exception ex){}}
    }
    /**
     * Adds up on-duty hours in the current shift, counted from shiftBeforeActual and including the
     * event not yet stored. It posts one violation when the total exceeds the on-duty shift limit
     * and the driver is not at home base. Adverse conditions and short haul feed into the limit.
     * vioHomeBase stops a repeat.
     */
    private static void checkInHomeBaseViolation (Driver drv, Event le, List<Violation> violationToPostList){
        Event eTmp = new Event();eTmp.setNewDriverStatus("OFF");
        if (shiftBeforeActual == 0)
            shiftBeforeActual = driverAcum.getShiftStartTimestamp();
        int onDutyShiftLimit = EventManagerUtil.getOnDutyShiftHoursAmount(drv.getRuleSet(),0,EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(drv.getRuleSet(),le.getAdverseConditions()), (drv.getShortHaulEnabled() == 1));
        List<Event> evList = EventBL.GetEventsByTimestamps(drv.getHosDriverId(), driverAcum.getShiftStartTimestamp(),0);
        // le is appended because it is saved only after this check.
        evList.add(le);
        long lastTimeStampO = 0;
        double onDutyShiftHours = 0;
        for(Event event: evList){
            boolean isDriving = event.getTimestamp() >= shiftBeforeActual;//last shift start timestamp should be the one calculated before adjusting.
            if (isDriving){
                if (event.getOnDuty() > 0) {
                    // The first counted event with on-duty time adds its whole gap from
                    // shiftBeforeActual, and later ones add their own onDuty. Example: shift start
                    // 08:00 and first such event at 10:00 add 2 hours.
                    onDutyShiftHours += (lastTimeStampO == 0?(event.getTimestamp() - shiftBeforeActual)/3600.0 : event.getOnDuty());
                    if (onDutyShiftHours > onDutyShiftLimit && driverAcum.getVioHomeBase() == 0 && !EventBL.isDriverInHomeBase(drv,le)) {
                        int onShiftViolationCode = EventManagerUtil.getOnDutyShiftViolationCode(drv.getRuleSet());
                        // A code of 0 or less for this rule set posts nothing, and the flag is
                        // left unset.
                        if(onShiftViolationCode > 0){
                            Violation vio = new Violation(le.getHosDriverId(), le.getTimestamp(), le.getTimestamp(), onShiftViolationCode, onDutyShiftLimit + "-Hours ON without return to home base");
                            driverAcum.setVioHomeBase(1);
                            violationToPostList.add(vio);
                        }
                    }
                }
                // Set for every counted event, even one without on-duty time, so the gap rule
                // above applies only to the first counted event.
                lastTimeStampO = event.getTimestamp();
            }
        }
    }
    /**
     * Checks the driving-shift, on-duty-shift and cycle limits against driverAcum once the totals
     * include the current interval. Each violation is raised only while its flag in driverAcum is
     * 0, and raising it sets the flag.
     */
    private static void checkViolations(Event e, Event lastEvent, Driver drvActual, List<Violation> violationToPostList){
        try{
            String lastDutyStatus = EventBL.GetNewDutyStatus(lastEvent);
            String nowDutyStatus = EventBL.GetNewDutyStatus(e);
            long newEventTimestamp = e.getTimestamp();
            long startSecuentialViolationsDetectionTimestamp = driverAcum.getLastBreakTimestamp();
            int drivingShiftLimit = EventManagerUtil.getDrivingShiftHoursAmount(drvActual.getRuleSet(),0,false);
            int drivingShiftViolationCode = EventManagerUtil.getDrivingShiftViolationCode(drvActual.getRuleSet());

            if (drivingShiftViolationCode > 0 && drivingShiftLimit > 0 && driverAcum.getVioDrvShift() == 0){
                if (driverAcum.getDrvShiftAcum() >= drivingShiftLimit  ){
                    Violation vio = null;
                    if(lastDutyStatus.equals("D")) {
                        // The violation time goes back from the new event by the hours past the
                        // limit. Example: limit 11, total 11.5, event at T gives T − 1800.
                        long violationDate = (long) (newEventTimestamp - (driverAcum.getDrvShiftAcum() - drivingShiftLimit) * 3600);
                        vio = new Violation(e.getHosDriverId(), lastEvent.getTimestamp(), violationDate, drivingShiftViolationCode, String.valueOf(drivingShiftLimit) + "-Hours Shift Driving Limit");
                    }
                    if (vio != null){
                        driverAcum.setVioDrvShift(1);
                        violationToPostList.add(vio);
                    }
                }
            }
            int onDutyShiftLimit = EventManagerUtil.getOnDutyShiftHoursAmount(drvActual.getRuleSet(),0,false, (drvActual.getShortHaulEnabled() == 1));
            int onDutyShiftViolationCode = EventManagerUtil.getOnDutyShiftViolationCode(drvActual.getRuleSet());
            if (onDutyShiftViolationCode > 0 && driverAcum.getVioOnShift() == 0){
                Violation vio = null;
                if (driverAcum.getOnShiftAcum() >= onDutyShiftLimit ) {
                    if(lastDutyStatus.equals("D")) {
                        // Example: limit 14, total 14.25, event at T gives T − 900. It is kept
                        // only if it falls after lastEvent and no later than T, that is inside the
                        // driving interval.
                        long violationDate = (long) (newEventTimestamp - (driverAcum.getOnShiftAcum() - onDutyShiftLimit) * 3600);
                        if(violationDate > lastEvent.getTimestamp() && violationDate <= newEventTimestamp )
                            vio = new Violation(e.getHosDriverId(), lastEvent.getTimestamp(), violationDate, onDutyShiftViolationCode, String.valueOf(onDutyShiftLimit) + "-Hours Shift OnDuty Limit");
                    }else if (nowDutyStatus.equals("D")){
                        vio = new Violation(e.getHosDriverId(), e.getTimestamp(), e.getTimestamp(), onDutyShiftViolationCode, String.valueOf(onDutyShiftLimit) + "-Hours Shift OnDuty Limit");
                    }
                    if (vio != null){
                        driverAcum.setVioOnShift(1);
                        violationToPostList.add(vio);
                    }
                }
            }
            int onDutyCycleLimit = EventManagerUtil.getOnDutyCycleHoursAmount(drvActual.getRuleSet(), 0);
            int onDutyCycleViolationCode = EventManagerUtil.getOnDutyCycleViolationCode(drvActual.getRuleSet());
            if (onDutyCycleViolationCode > 0 && onDutyCycleLimit > 0 && driverAcum.getVioOnCycle() == 0){
                Violation vio = null;
                if (driverAcum.getOnCycleAcum() >= onDutyCycleLimit) {
                    if(lastDutyStatus.equals("D")){
                        // Same backdating and range check as the on-duty shift limit, but against
                        // the cycle total.
                        long violationDate = (long) (newEventTimestamp - (driverAcum.getOnCycleAcum() - onDutyCycleLimit) * 3600);
                        if(violationDate > lastEvent.getTimestamp() && violationDate <= newEventTimestamp )
                            vio = new Violation(e.getHosDriverId(), lastEvent.getTimestamp(), violationDate, onDutyCycleViolationCode, String.valueOf(onDutyCycleLimit) + " Hours On-Duty Limit");
                    }else if (nowDutyStatus.equals("D")){
                        vio = new Violation(e.getHosDriverId(), e.getTimestamp(), e.getTimestamp(), onDutyCycleViolationCode, String.valueOf(onDutyCycleLimit) + " Hours On-Duty Limit");
                    }
                    if (vio != null) {
                        driverAcum.setVioOnCycle(1);
                        violationToPostList.add(vio);
                    }
                }
            }
        }catch (Exception ex){Utils.SendErrorToFirebaseCrashlytics(TAG +".CheckViolationsForOldStatusDriving: ", ex.getMessage());}
    }
    /**
     * Sums ON, D and YM intervals, and the on-duty part of PS intervals, after timestamp1, up to
     * timestamp2, where 0 means no upper bound. Returns 0 when timestamp1 is 0 or less, or not before timestamp2.
     */
    public static double getOnDutyCycle(int hosDriverId, long timestamp1, long timestamp2){
        //this is going to get onduty cycle only.
        double result = 0;
        if (timestamp1 <= 0 || (timestamp2 != 0 && timestamp1 >= timestamp2))
            return result;
        try{
            long startTS = timestamp1;
            List<Event> loEvent = EventBL.GetEventsByTimestamps(hosDriverId, timestamp1, timestamp2);
            Event lastEvent = null;

            // Each event closes the interval begun by the one before it. For the first event after
            // timestamp1, the earlier event is looked up, or an "OFF" status is assumed if none
            // exists.
            for (Event e : loEvent) {

                if(e.getTimestamp()>startTS){
                    if(lastEvent == null)
                        lastEvent = EventBL.GetBefore(hosDriverId,e.getTimestamp());
                    if(lastEvent == null) {
                        lastEvent = new Event();lastEvent.setNewDriverStatus("OFF");
                    }
                    String lastDutyStatus = EventBL.GetNewDutyStatus(lastEvent);

                    boolean isValidPair = ("ON".equals(lastDutyStatus)||"D".equals(lastDutyStatus)||"YM".equals(lastDutyStatus));
                    // Automatic driving events marked as errors add no hours.
                    if (isValidPair && EventBL.isAutomaticDrivingEventMarkedAsError(lastEvent)){
                        isValidPair = false;
                    }
                    if (isValidPair){
                        if(lastEvent.getTimestamp()>=startTS){
                            result += ((double) (e.getTimestamp() - lastEvent.getTimestamp()) / 3600.0);
                        }else if (lastEvent.getTimestamp()<startTS) {
                            double pSum = (double) (e.getTimestamp() - startTS) / 3600.0;
                            result += pSum;
                        }
                    } else if ("PS".equals(lastDutyStatus)) {
                        // PS counts only its on-duty part, kept on the event that closes it.
                        result += Math.min(e.getOnDuty(), (double) (e.getTimestamp() - Math.max(lastEvent.getTimestamp(), startTS)) / 3600.0);
                    }
                }
                // Events at or before timestamp1 only serve as the start of the next interval.
                lastEvent = e;
            }
        }catch (Exception ex){}
        return result;
    }

    /**
     * Zeroes every per-event total so UpdateValuesForDutyStatusChange rebuilds them; durationTime
     * is set separately.
     */
    private static void resetAccums(Event actualEvent){
        actualEvent.setResetType(0);
        actualEvent.setOnAcum(0);
        actualEvent.setdAcum(0);
        actualEvent.setOnDuty(0);
        actualEvent.setOffAcum(0);
        actualEvent.setOnDuty24H(0);
        actualEvent.setOffDuty(0);
        actualEvent.setOffDuty24H(0);
        actualEvent.setDriving(0);
        actualEvent.setDriving24H(0);
        actualEvent.setOffAcumUSA(0);
        actualEvent.setRightOffDuty(0);
    }

    /**
     * After the shift start moves, shift-break, driving-shift and on-duty-shift violations at or
     * after the new start are withdrawn. Pending ones are removed from the list. Stored ones get a
     * delete transfer and are removed locally. Errors are ignored.
     */
    private static void resetViolations(Event actualEvent, List<Violation> violationToPostList, Driver actualDrvEvents, long toDelete){try {
            List<Integer> violationCodeList = new ArrayList<>();
            violationCodeList.add(EventManagerUtil.getShiftBreakViolationCode(actualDrvEvents.getRuleSet()));
            violationCodeList.add(EventManagerUtil.getDrivingShiftViolationCode(actualDrvEvents.getRuleSet()));
            violationCodeList.add(EventManagerUtil.getOnDutyShiftViolationCode(actualDrvEvents.getRuleSet()));
            List<Violation> toDeleteFromViolationList = new ArrayList<>();
            if (violationToPostList != null && violationToPostList.size() != 0) {
                for (int i = 0; i < violationToPostList.size(); i++) {
                    Violation removeIfDaafe = violationToPostList.get(i);
                    if (violationCodeList.contains(removeIfDaafe.getViolationCode()) && removeIfDaafe.getViolationTimestamp() >= driverAcum.getShiftStartTimestamp()) {
                        toDeleteFromViolationList.add(violationToPostList.get(i));
                    }
                }
                violationToPostList.removeAll(toDeleteFromViolationList);
            }
            List<Violation> violationsToDelete = ViolationBL.GetViolationsByTimestamp(actualDrvEvents.getHosDriverId(), driverAcum.getShiftStartTimestamp());
            if (violationsToDelete != null && violationsToDelete.size() > 0) {
                for (int i = 0; i < violationsToDelete.size(); i++) {
                    Violation vio = violationsToDelete.get(i);
                    if (violationCodeList.contains(vio.getViolationCode())) {
                        Gson gson = new Gson();
                        String jsonViolation;
                        // A violation with hosViolationId 0 is sent in full; otherwise only its
                        // hosViolationId is sent with the delete motive.
                        if(vio.getHosViolationId()==0)
                            jsonViolation = gson.toJson(vio);
                        else{
                            ViolationResponse deleteObj = new ViolationResponse();
                            deleteObj.setHosViolationId(vio.getHosViolationId());
                            jsonViolation = gson.toJson(deleteObj);
                        }
                        Transfer tViolation = new Transfer();
                        tViolation.setData(jsonViolation);tViolation.setHosDriverId(actualDrvEvents.getHosDriverId());tViolation.setMotive(Core.TransferMotive.DELETE_VIOLATIONS_BY_CODE.ordinal());
                        TransferBL.AddTransferToTransfer(tViolation);
                        ViolationBL.DeleteViolationsByLocalId(vio.getLocalViolationId());
                    }
                }
            }
            // Only when pending violations were withdrawn and the shift is still over 8 driving
            // hours or over the on-duty limit are the events re-evaluated from toDelete.
            if(toDeleteFromViolationList.size() > 0 ){
                int onDutyShiftLimit = EventManagerUtil.getOnDutyShiftHoursAmount(actualDrvEvents.getRuleSet(),0,EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(actualDrvEvents.getRuleSet(),actualEvent.getAdverseConditions()), (actualDrvEvents.getShortHaulEnabled() == 1));
                if (driverAcum.getDrvShiftAcum() > 8 || onDutyShiftLimit < driverAcum.getOnShiftAcum())
                    EventManagerUtil.UpdateEventsForDutyStatusChange(actualDrvEvents, driverAcum, violationToPostList, toDelete);
            }

        }catch(Exception ex){}  }

    /**
     * Moves the last-break marker to EV when the time since the previous event counts as a break
     * of at least half an hour, or when the marker already sat on the previous event. Nothing
     * moves if the previous event is a driving duty status or EV already holds the marker.
     */
    private static void setLast30BreakTimestamp(Event EV, Event lastEV){
        if (EV.getTimestamp() == driverAcum.getLastBreakTimestamp())
            return;
        if (lastEV.getEventType() == EventType.DUTY_STATUS.ordinal() && lastEV.getEventCode() == EventCode.DRIVING.ordinal()){
            return;
        }
        // A marker on the previous event moves forward without clearing vioBreak, so an open break
        // violation stays.
        if (lastEV.getTimestamp() == driverAcum.getLastBreakTimestamp() ){
            driverAcum.setLastBreakTimestamp(EV.getTimestamp());
        }else if (EV.getDurationTime() >= 0.5 || EV.getOffAcumUSA() >= 0.5){
            driverAcum.setLastBreakTimestamp(EV.getTimestamp());
            driverAcum.setVioBreak(0);
        }else{
            // Otherwise the break can still be met by the gap from the header
            // getNextToFirstPreviousDriving returns within the shift. Example: header at 10:00 and
            // EV at 10:40 give 0.67 hours, which counts.
            Header hf30 = EventBL.getNextToFirstPreviousDriving(EV.getHosDriverId(), driverAcum.getShiftStartTimestamp(), EV.getTimestamp());
            if (hf30 != null && ((double)(EV.getTimestamp()-hf30.getTimestamp())/3600) >= 0.5 ){
                driverAcum.setLastBreakTimestamp(EV.getTimestamp());
                driverAcum.setVioBreak(0);
            }
        }
    }
}
