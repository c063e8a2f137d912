/*
 * Applies California hours-of-service accounting to each new duty status event. For each event it
 * measures the status that just ended and adds those hours to the event's running totals and to
 * the driver's shift and cycle accumulators. It also detects shift and cycle resets and split
 * sleeper pairs, and raises or withdraws violations. UpdateValuesForDutyStatusChange drives this
 * path, then stores the driver, the event and its violations and queues them for transfer. Most
 * private helpers read and write the class-level driverAcum, so they depend on that method loading
 * it first, and calls from several threads share this one field. ActivatePersonalUse reuses the
 * driving checks on a throwaway copy of the accumulators.
 */
package bussinessLogic.rulesets.california;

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
import java.util.Iterator;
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
import utils.Utils;

public class EventManagerCalifornia {

    //region Variables

    private static final String TAG = EventManagerCalifornia.class.getSimpleName();
    /**
     * Working accumulators for the call in progress. UpdateValuesForDutyStatusChange loads them,
     * and ActivatePersonalUse swaps in a Gson copy for the length of its checks. Most private
     * helpers read or change this field instead of taking an accumulator argument; normalSB
     * receives the same object as a parameter.
     */
    private static DriverAcum driverAcum;

    //endregion

    //region Methods

    /**
     * Check if a new event violates some rule
     *
     * @param driver Instance of type Driver
     * @param dAcum Instance of type DriverAcum
     * @param event Instance of type Event
     * @return true if the new event will not generate any violation
     */
    public static boolean ActivatePersonalUse(Driver driver, DriverAcum dAcum, Event event){
        // Stays false unless the checks actually run and find nothing, so an exception caught
        // below also yields false.
        boolean result = false;
        try{
            // A null driver, or one with personal use switched off, is refused; a missing dAcum or
            // event falls to the final else and is allowed without any check.
            if(driver == null || driver.getPersonalUse() == 0){
                return false;
            }
            else if (dAcum != null && event != null){
                // The check helpers read and flag a copy of dAcum held in the class-level
                // driverAcum, which gets its earlier value back afterwards.
                Event pastEvent = EventBL.GetBefore(driver.getHosDriverId(), event.getTimestamp());
                // The previous event decides which check applies. A new driving status tests the
                // limits already reached. A personal use that ends a driving period tests the
                // driving interval just closed. Both checks do nothing when pastEvent is null.
                List<Violation> listViolation = new ArrayList<>();
                DriverAcum savedAcum = driverAcum;
                driverAcum = new Gson().fromJson(new Gson().toJson(dAcum), DriverAcum.class);
                try {
                    if("D".equals(EventBL.GetNewDutyStatus(event)))
                        CheckViolationsForNewStatusDriving(event, pastEvent, driver, listViolation);
                    else if ("D".equals(EventBL.GetNewDutyStatus(pastEvent))) {
                        CheckViolationsForOldStatusDriving(event, pastEvent, driver, listViolation);
                        // The check saves its flags when it finds a violation, so the passed
                        // accumulators are stored again.
                        if(listViolation.size() > 0)
                            DriverAcumBL.UpdateDriverAcum(dAcum);
                    }
                } finally {
                    driverAcum = savedAcum;
                }
                // Limits already flagged in dAcum raise nothing again, so an over-limit driver
                // whose violation is already flagged can still get true here.
                if(listViolation.size() == 0)
                    result = true;
            }
            else
                return true;
        }
        catch (Exception ex){
            // Logs the message and falls through, returning the result as it stood.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ActivatePersonalUse: ", ex.getMessage());
        }

        return result;
    }

    /**
     * Check that values are within the standards in case the new status is driving
     *
     * @param eventNewDriver Instance of type Event
     * @param eventOldDriver Instance of type Event
     * @param driver Instance of type Driver
     * @param listViolation List of type Violation
     */
    private static void CheckViolationsForNewStatusDriving(Event eventNewDriver, Event eventOldDriver, Driver driver, List<Violation> listViolation) {
        try {
            // All inputs must be present; otherwise no violation is added and no flag changes.
            if (eventNewDriver != null && eventOldDriver != null && driverAcum != null && driver != null && listViolation != null){
                // Both limits come from the rule set; a limit or violation code of 0 or less
                // switches the matching check off.
                int maxODH = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), 0);
                // Adverse conditions come from the driver's own setting here, whereas the
                // old-status check asks EventManagerUtil using the event's value.
                int maxONSH = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0,
                        driver.getAdverseConditions() >= 1, driver.getShortHaulEnabled() == 1);
                int vioONShift = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());
                // Uses >= because the driver is about to drive with the total already at or past
                // the limit; for example, with a limit of 16 and an on-shift total of 16.0 the
                // check fires. The violation starts and ends at the new event's timestamp, and
                // vioOnShift keeps it to one until UpdateDriverAcum clears the flag.
                if (vioONShift > 0 && maxONSH > 0 && driverAcum.getOnShiftAcum() >= maxONSH && driverAcum.getVioOnShift() == 0){
                    Violation vio = new Violation(eventNewDriver.getHosDriverId(), eventNewDriver.getTimestamp(), eventNewDriver.getTimestamp(),
                            vioONShift, String.valueOf(maxONSH) + "-Hours Shift OnDuty Limit");
                    driverAcum.setVioOnShift(1);
                    listViolation.add(vio);
                }
                int vioONCycle = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());
                if (vioONCycle > 0 && maxODH > 0 && driverAcum.getVioOnCycle() == 0 && driverAcum.getOnCycleAcum() >= maxODH){
                    Violation vio = new Violation(eventNewDriver.getHosDriverId(), eventNewDriver.getTimestamp(), eventNewDriver.getTimestamp(),
                            vioONCycle, String.valueOf(maxODH) + "-Hours Cycle Limit");
                    // Flags set here are saved only when the caller stores driverAcum; under
                    // ActivatePersonalUse the copy is dropped afterwards.
                    driverAcum.setVioOnCycle(1);
                    listViolation.add(vio);
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CheckViolationsForNewStatusDriving: ", ex.getMessage());
        }
    }

    /**
     * Check that values are within the standards in case the current status is driving
     *
     * @param eventNewDriver Instance of type Event
     * @param eventOldDriver Instance of type Event
     * @param driver Instance of type Driver
     * @param listViolation List of type Violation
     */
    private static void CheckViolationsForOldStatusDriving(Event eventNewDriver, Event eventOldDriver, Driver driver, List<Violation> listViolation) {
        try {
            if (eventNewDriver != null && eventOldDriver != null && driverAcum != null && driver != null && listViolation != null){
                // Wall-clock time in seconds, used below to drop violations whose computed time is
                // still in the future.
                long currentTimestamp = System.currentTimeMillis() / 1000;
                boolean isAddViolation = false;
                int vioBreak = EventManagerUtil.getShiftBreakViolationCode(driver.getRuleSet());
                // The break check runs only while no break violation is flagged and more than 8
                // hours of clock time have passed since the break marker that
                // setLast30BreakTimestamp keeps.
                if(driverAcum.getVioBreak() == 0){
                    double hoursDiff =  (eventNewDriver.getTimestamp() - driverAcum.getLastBreakTimestamp()) / 3600.0;
                    if(hoursDiff > 8){
                        Event eventLastBrk = EventBL.GetEvent(eventNewDriver .getHosDriverId(), driverAcum.getLastBreakTimestamp());
                        if(eventLastBrk != null){
                            // Driving hours since that break, taken from the difference between
                            // the two events' running dAcum totals.
                            double lastBrkdAcum = eventNewDriver.getdAcum() - eventLastBrk.getdAcum();
                            if(lastBrkdAcum > 8){
                                // The violation time is when driving passed 8 hours. With 8.5
                                // driving hours the excess is 0.5 h, so the violation lies 1800 s
                                // before the new event.
                                long timestampViolation = eventNewDriver.getTimestamp() - (long)((lastBrkdAcum - 8) * 3600);
                                // Kept only if that moment falls strictly inside the driving
                                // interval that just ended, between the old and new events.
                                if (timestampViolation > eventOldDriver.getTimestamp() && timestampViolation < eventNewDriver.getTimestamp()){
                                    Violation vio = new Violation(eventNewDriver.getHosDriverId(), eventOldDriver.getTimestamp(), timestampViolation, vioBreak, "30 Minutes break");
                                    driverAcum.setVioBreak(1);
                                    listViolation.add(vio);
                                    isAddViolation = true;
                                }
                            }
                        }
                    }
                }
                // Here adverse conditions are resolved from the event's value through the rule
                // set, unlike the new-status check.
                int maxODH = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), 0);
                int maxONSH = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0,
                        EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), eventNewDriver.getAdverseConditions()),
                        driver.getShortHaulEnabled() == 1);
                int maxDSH = EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(), 0,
                        EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), eventNewDriver.getAdverseConditions()));
                int vioDrvShift = EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet());
                // Driving shift limit: skipped when its code or limit is 0 or less, or when the
                // flag is already set.
                if (vioDrvShift > 0 && maxDSH > 0 && driverAcum.getVioDrvShift() == 0){
                    if(driverAcum.getDrvShiftAcum() > maxDSH){
                        // Places the violation by the excess hours. A limit of 11 with 11.25 hours
                        // driven is 0.25 h over, which gives a violation 900 s before the new
                        // event.
                        long timestampViolation = (long) (eventNewDriver.getTimestamp() - (((driverAcum.getDrvShiftAcum() - maxDSH) * 3600)));
                        // A violation time later than now is not recorded.
                        if(timestampViolation <= currentTimestamp){
                            Violation vio = new Violation(eventNewDriver.getHosDriverId(), eventOldDriver.getTimestamp(), timestampViolation,
                                    vioDrvShift, String.valueOf(maxDSH) + "-Hours Shift Driving Limit");
                            driverAcum.setVioDrvShift(1);
                            listViolation.add(vio);
                            isAddViolation = true;
                        }
                    }
                }
                int vioONShift = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());
                if (vioONShift > 0 && maxONSH > 0 && driverAcum.getVioOnShift() == 0){
                    // The on-duty shift violation is placed from the shift start plus the limit
                    // rather than from the excess hours; see addViolationShiftOnDuty.
                    if (driverAcum.getOnShiftAcum() > maxONSH){
                        isAddViolation = addViolationShiftOnDuty(eventNewDriver, eventOldDriver, listViolation, currentTimestamp, isAddViolation, vioONShift, maxONSH, maxONSH * 3600.0);
                    }
                }
                int vioONCycler = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());
                if (vioONCycler > 0 && maxODH > 0 && driverAcum.getVioOnCycle() == 0){
                    if (driverAcum.getOnCycleAcum() > maxODH){
                        // Same placement rule as the driving limit, using the cycle total and the
                        // cycle limit.
                        long timestampViolation = (long) (eventNewDriver.getTimestamp() - (((driverAcum.getOnCycleAcum() - maxODH) * 3600)));
                        if(timestampViolation <= currentTimestamp) {
                            Violation vio = new Violation(eventNewDriver.getHosDriverId(), eventOldDriver.getTimestamp(), timestampViolation, vioONCycler, String.valueOf(maxODH) + " Hours On-Duty Limit");
                            driverAcum.setVioOnCycle(1);
                            listViolation.add(vio);
                            isAddViolation = true;
                        }
                    }
                }
                // Stores driverAcum as soon as anything was flagged; under
                // UpdateValuesForDutyStatusChange the same object is saved again at the end.
                if(isAddViolation){
                    DriverAcumBL.UpdateDriverAcum(driverAcum);
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CheckViolationsForOldStatusDriving: ", ex.getMessage());
        }
    }

    /**
     * Calculate the violation date and add it to the list of violations
     *
     *
     * @param eventNewDriver Instance of type Event
     * @param eventOldDriver Instance of type Event
     * @param listViolation List of type Violation
     * @param currentTimestamp Current date in seconds
     * @param isAddViolation If a violations has been added to the list
     * @param vioONShift Violation code Shift On
     * @param maxONDSH Limit for On-duty
     * @param shiftLimitSeconds Value to consider for limit calculation
     * @return true if add a new violation
     */
    private static boolean addViolationShiftOnDuty(Event eventNewDriver, Event eventOldDriver, List<Violation> listViolation, long currentTimestamp, boolean isAddViolation, int vioONShift, int maxONDSH, double shiftLimitSeconds) {
        // After a sleeper period of 7 hours or more, normalSB sets sb8H and records its length,
        // which widens the window. For example, a 16-hour limit with a 7.5-hour sleeper period
        // ends 23.5 hours after the shift start.
        if(driverAcum.getSb8H() == 1){
            shiftLimitSeconds += (driverAcum.getSbSplitDuration() * 3600);
        }
        // The end of the window must fall inside the interval that just closed: after the old
        // event and before the new one.
        if(driverAcum.getShiftStartTimestamp() + shiftLimitSeconds > eventOldDriver.getTimestamp()){
            if(driverAcum.getShiftStartTimestamp() + shiftLimitSeconds < eventNewDriver.getTimestamp()) {
                // diff is the time past the window, so timestampViolation works out to shift start
                // plus limit. With a shift start of 1000 and a 57600-second limit it is 58600,
                // whatever the new event's time.
                double diff = eventNewDriver.getTimestamp() - driverAcum.getShiftStartTimestamp();
                diff = diff - shiftLimitSeconds;
                long timestampViolation = (long) (eventNewDriver.getTimestamp() - diff);
                // Violation times later than now are not recorded.
                if(timestampViolation <= currentTimestamp) {
                    Violation vio = new Violation(eventNewDriver.getHosDriverId(), eventOldDriver.getTimestamp(), timestampViolation, vioONShift, String.valueOf(maxONDSH) + "-Hours Shift OnDuty Limit");
                    driverAcum.setVioOnShift(1);
                    listViolation.add(vio);
                    isAddViolation = true;
                }
            }
        }
        // Returns the incoming flag unchanged when nothing was added, so the caller's earlier
        // result survives.
        return isAddViolation;
    }

    /**
     * Updates the driver's total cycle duty hours depending on the driver's last cycle reset
     *
     * @param driver Instance of type Driver
     * @return The updated driver accumulators
     */
    private static DriverAcum adjustCycle(Driver driver){
        try {
            if(driverAcum != null && driver != null){
                // GetDaysCycleTimestamp may give a later cycle start than the stored one; the
                // window only ever moves forward here, never back.
                long newCycleStart = EventManagerUtil.GetDaysCycleTimestamp(driverAcum, driver.getRuleSet());
                long cycleTs = driverAcum.getCycleStartTimestamp();
                if(newCycleStart > cycleTs){
                    driverAcum.setCycleStartTimestamp(newCycleStart);
                    cycleTs = newCycleStart;
                }
                // Recounts the cycle total from stored events since the cycle start. The new event
                // is stored only later in UpdateValuesForDutyStatusChange, so the count stops at
                // the previous event, and each caller adds the interval just ended after this
                // returns.
                double dTmp = getOnDutyCycle(driver.getHosDriverId(), cycleTs, 0);
                driverAcum.setOnCycleAcum(dTmp);
                // Persists the recount at once; any exception is swallowed and the field is
                // returned as it stands.
                DriverAcumBL.UpdateDriverAcum(driverAcum);
            }
        }
        catch (Exception ex){

        }
        return driverAcum;
    }

    /**
     * Public counterpart of adjustCycle that works on the caller's dAcum instead of the class
     * field. It recounts and saves only when the cycle start moves forward, so an unchanged cycle
     * keeps its onCycleAcum. Exceptions are swallowed.
     */
    public static void checkAdjustCycle(Driver driver, DriverAcum dAcum){
        try {
            if(dAcum != null && driver != null){
                long newCycleStart = EventManagerUtil.GetDaysCycleTimestamp(dAcum, driver.getRuleSet());
                long cycleTs = dAcum.getCycleStartTimestamp();
                if(newCycleStart > cycleTs) {
                    double dTmp = getOnDutyCycle(driver.getHosDriverId(), newCycleStart, 0);
                    dAcum.setOnCycleAcum(dTmp);
                    dAcum.setCycleStartTimestamp(newCycleStart);
                    DriverAcumBL.UpdateDriverAcum(dAcum);
                }
            }
        }
        catch (Exception ex){

        }
    }

    /**
     * Sum the hours spent in On-duty, Driving or Yard move statuses, and the on-duty part of PS,
     * between two timestamps
     *
     * @param hosDriverId Driver Identifier
     * @param fromTimestamp Start timestamp
     * @param toTimestamp End timestamp (0 for no limit)
     * @return Sum of on-duty hours
     */
    public static double getOnDutyCycle(int hosDriverId, long fromTimestamp, long toTimestamp)
    {
        double result = 0;

        // Returns 0 for a start of 0 or less, or for a range whose end is not after its start;
        // toTimestamp 0 means up to the latest stored event.
        if (fromTimestamp > 0 && (toTimestamp == 0 || fromTimestamp < toTimestamp)){
            try {
                List<Event> listEvent = EventBL.GetEventsByTimestamps(hosDriverId, fromTimestamp, toTimestamp);
                Event prevEvent = null;
                for (Event e:
                        listEvent) {
                    // Only events after fromTimestamp close an interval; earlier ones in the list
                    // still become prevEvent for the next event.
                    if(e.getTimestamp()> fromTimestamp){
                        if(prevEvent == null) {
                            // For the first closing event, the status in force before it is looked
                            // up. When no such event exists, an OFF event is created, and it adds
                            // nothing.
                            prevEvent = EventBL.GetBefore(hosDriverId, e.getTimestamp());
                        }
                        if(prevEvent == null){
                            prevEvent = new Event();
                            prevEvent.setNewDriverStatus("OFF");
                        }
                        String strPrevStatus = EventBL.GetNewDutyStatus(prevEvent);
                        boolean isValid = false;
                        if("ON".equals(strPrevStatus) || "D".equals(strPrevStatus) || "YM".equals(strPrevStatus)){
                            isValid = true;
                        }
                        if(isValid && !EventBL.isAutomaticDrivingEventMarkedAsError(prevEvent)) {
                            // Intervals that began before fromTimestamp are clipped. For example,
                            // with prev at 400, e at 4600 and from at 1000, the sum grows by (4600
                            // - 1000) / 3600 = 1.0 h.
                            if(prevEvent.getTimestamp() >= fromTimestamp){
                                result += ((e.getTimestamp() - prevEvent.getTimestamp()) / 3600.0);
                            }
                            else if (prevEvent.getTimestamp() < fromTimestamp){
                                result += ((e.getTimestamp() - fromTimestamp) / 3600.0);
                            }
                        }
                        else if("PS".equals(strPrevStatus)) {
                            // PS counts only its on-duty part, kept on the event that closes it.
                            result += Math.min(e.getOnDuty(), (e.getTimestamp() - Math.max(prevEvent.getTimestamp(), fromTimestamp)) / 3600.0);
                        }
                    }
                    // The time after the last listed event is never counted, since no later event
                    // closes it.
                    prevEvent = e;
                }
            }
            catch(Exception ex){

            }
        }
        // An exception leaves the hours summed up to that point.
        return result;
    }

    /**
     * Set the accumulated values of an event
     *
     * @param event Event to update
     * @param newOn On-duty hours accumulated
     * @param newOff Driving hours accumulated
     * @param newReset Reset type of the event
     * @param offDuty Current rest hours
     * @param onDuty Current on-duty hours
     * @param onDuty24 On-duty hours in the last 24 hours
     */
    private static void UpdateAcum(Event event, double newOn, double newOff, int newReset, double offDuty, double onDuty, double onDuty24){
        try {
            // offDuty fills both offAcum and offDuty, and newOff lands in the driving total dAcum;
            // the event is not saved here.
            event.setOnAcum(newOn);
            event.setdAcum(newOff);
            event.setResetType(newReset);
            event.setOffAcum(offDuty);
            event.setOffDuty(offDuty);
            event.setOnDuty(onDuty);
            event.setOnDuty24H(onDuty24);
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateAcum: ", e.getMessage());
        }
    }

    /**
     * Updates the global acumulators, renewing the boolean values to 0
     *
     * @param onShiftAcum Shift acumulated
     * @param onCycleAcum Cycle acumulated
     * @param shiftStartTimestamp Shift start timestamp
     * @param cycleStartTimestamp Cycle start timestamp
     * @param lastSbSplitTime Last sb split timestamp
     * @param lastOffSplitTime Last off split timestamp
     * @param lastBreakTimestamp Last break timestamp
     */
    private static void UpdateDriverAcum(double onShiftAcum, double onCycleAcum, long shiftStartTimestamp, long cycleStartTimestamp, long lastSbSplitTime, long lastOffSplitTime, long lastBreakTimestamp){
        try {
            // Clears the driving shift total, the driving, on-duty shift, cycle and break
            // violation flags, and both split flags, so the new period starts with no open
            // violations. Callers persist driverAcum afterwards.
            driverAcum.setDrvShiftAcum(0.0);
            driverAcum.setOnShiftAcum(onShiftAcum);
            driverAcum.setOnCycleAcum(onCycleAcum);
            driverAcum.setShiftStartTimestamp(shiftStartTimestamp);
            driverAcum.setCycleStartTimestamp(cycleStartTimestamp);
            driverAcum.setVioDrvShift(0);
            driverAcum.setVioOnShift(0);
            driverAcum.setVioOnCycle(0);
            driverAcum.setSb8H(0);
            driverAcum.setSbSplitDuration(0.0);
            driverAcum.setSbSplitTimestamp(lastSbSplitTime);
            driverAcum.setOffSplit(0);
            driverAcum.setOffSplitTimestamp(lastOffSplitTime);
            driverAcum.setVioBreak(0);
            driverAcum.setLastBreakTimestamp(lastBreakTimestamp);
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateDriverAcum: ", e.getMessage());
        }
    }

    /**
     * Renew the variables for the duty status change event according to the specifications of the California state rule set
     * @param event New event added
     * @param lastEvent Last selected event
     * @param driver Driver instance
     * @param listViolation List of violations found
     * @param sourceTransfer Transfer motive used to send the event
     * @param eventInformation Instance of type EventInformation
     * @return Instance of type DriverAcum with the new values for the driver
     */
    public static DriverAcum UpdateValuesForDutyStatusChange(Event event, Event lastEvent, Driver driver, List<Violation> listViolation, int sourceTransfer, EventInformation eventInformation){
        try {
            // A null list is replaced by a local one; violations found then are still stored
            // below, but the caller's reference stays null.
            if(listViolation == null)
                listViolation = new ArrayList<>();
            // The event's totals start at zero. Each case below fills them, and a previous status
            // matched by no case leaves them at zero.
            event.setResetType(0);
            event.setOnAcum(0);
            event.setdAcum(0);
            // Loads the driver's stored accumulators into the class field that the helpers below
            // read and change.
            driverAcum = DriverAcumBL.GetDriverAcum(event.getHosDriverId());
            if(lastEvent == null)
                lastEvent = EventBL.GetLastActiveDutyStatusChangeWithDriver(event.getHosDriverId());
            // First record for this driver: it is seeded from this event's timestamp, with a cycle
            // start from GetStartingCycleTimestamp, and saved.
            if(driverAcum == null){
                driverAcum = new DriverAcum(driver.getHosDriverId(), 0, 0, 0,
                        event.getTimestamp(), EventManagerUtil.GetStartingCycleTimestamp(driver, event.getTimestamp()),
                        0, 0, 0, 0, 0, event.getTimestamp(), 0, event.getTimestamp(),
                        0, event.getTimestamp(), 0, event.getTimestamp(), 0, 0, 0, 0, 0, 0,
                        0, event.getTimestamp(), event.getTimestamp(), 0, 0, 0,
                        0, 0, 0, 0, 0, 0, 0);
                DriverAcumBL.AddDriverAcum(driverAcum);
            }
            else if (lastEvent == null) {
                // Accumulators exist but no earlier duty status does. They are reset with shift,
                // split and break timing at this event, and with the cycle start from
                // GetStartingCycleTimestamp.
                UpdateDriverAcum(0, 0, event.getTimestamp(), EventManagerUtil.GetStartingCycleTimestamp(driver, event.getTimestamp()), event.getTimestamp(), event.getTimestamp(), event.getTimestamp());
                DriverAcumBL.UpdateDriverAcum(driverAcum);
            }
            if(lastEvent != null){
                String strPrevStatus = EventBL.GetNewDutyStatus(lastEvent);
                String strNewStatus = EventBL.GetNewDutyStatus(event);
                // Length in hours of the status that just ended. It is stored on the new event, so
                // an event's durationTime holds the length of the status before it, which the PS
                // case relies on.
                double duration = (double) (event.getTimestamp() - lastEvent.getTimestamp()) / 3600.00;
                event.setDurationTime(duration);
                // When lastEvent is an automatic driving event with clientData1 equal to 1, the
                // interval is classified by the status of the event before it. It falls back to
                // OFF when there is no earlier event or that one is the same kind of automatic
                // event.
                if(EventBL.isEventDrivingAutomatic(lastEvent) && lastEvent.getClientData1() == 1) {
                    Event secondBack = EventBL.GetBefore(lastEvent.getHosDriverId(), lastEvent.getTimestamp());
                    if(secondBack == null || (EventBL.isEventDrivingAutomatic(secondBack) && secondBack.getClientData1() == 1)){
                        secondBack = new Event();
                        secondBack.setNewDriverStatus("OFF");
                        secondBack.setEventType(1);
                        secondBack.setEventCode(1);
                        secondBack.setTimestamp(lastEvent.getTimestamp());
                    }
                    strPrevStatus = EventBL.GetNewDutyStatus(secondBack);
                }
                double onDutyTemp;
                switch (strPrevStatus) {
                    case "YM":
                    case "ON":
                        // On-duty time is the duration less EventBL.GetAmountExemption, never
                        // below 0; for example, a 3-hour ON period with a 0.5-hour exemption adds
                        // 2.5 hours.
                        onDutyTemp = Math.max(0, duration - EventBL.GetAmountExemption(lastEvent, event, driver));
                        // The part of the period after a cycle-day boundary inside it, or 0 when
                        // no boundary falls inside.
                        double onDuty24 = GetOnDuty24HBetweenStatus(lastEvent.getTimestamp(), event.getTimestamp(), driverAcum.getCycleStartTimestamp(), 0);
                        // Any on-duty time breaks the consecutive off-duty run that the reset
                        // checks measure.
                        event.setOffAcumUSA(0);
                        UpdateAcum(event, lastEvent.getOnAcum() + onDutyTemp, lastEvent.getdAcum(), 0, 0, onDutyTemp, onDuty24);
                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + onDutyTemp);
                        // adjustCycle recounts onCycleAcum from stored events, so the period is
                        // added after it, not before.
                        driverAcum = adjustCycle(driver);
                        driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + onDutyTemp);
                        break;
                    case "D":
                        // lastEvent is still the automatic event here. When the status taken from
                        // the event before it is "D", this guard is false and the interval adds no
                        // time, but the running totals carry over.
                        if(!EventBL.isEventDrivingAutomatic(lastEvent) || lastEvent.getClientData1() != 1) {
                            onDutyTemp = Math.max(0, duration - EventBL.GetAmountExemption(lastEvent, event, driver));
                            onDuty24 = GetOnDuty24HBetweenStatus(lastEvent.getTimestamp(), event.getTimestamp(), driverAcum.getCycleStartTimestamp(), 0);
                            event.setOffAcumUSA(0);
                            UpdateAcum(event, lastEvent.getOnAcum() + onDutyTemp, lastEvent.getdAcum() + onDutyTemp, 0, 0, onDutyTemp, onDuty24);
                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + onDutyTemp);
                            // Driving counts toward both the on-duty and the driving totals.
                            driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() + onDutyTemp);
                            driverAcum = adjustCycle(driver);
                            driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + onDutyTemp);
                            // Driving limits are checked once the totals include this period, with
                            // lastEvent as the start of the interval.
                            CheckViolationsForOldStatusDriving(event, lastEvent, driver, listViolation);
                        }
                        else {
                            UpdateAcum(event, lastEvent.getOnAcum(), lastEvent.getdAcum(), 0, 0, 0, 0);
                        }
                        break;
                    case "OFF":
                    case "PU":
                    case "ON-WT":
                        // Off-duty, PU and ON-WT extend the consecutive off run carried from
                        // lastEvent; for example, 4 hours before plus 3 now gives 7.
                        event.setOffAcumUSA(lastEvent.getOffAcumUSA() + duration);
                        // A run that reaches the rule set's cycle reset hours resets everything,
                        // and the event gets reset type 2 with zero totals.
                        if(event.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum))
                        {
                            CycleReset(driver, event, lastEvent);
                            UpdateAcum(event, 0, 0, 2, duration, 0, 0);
                        }
                        else {
                            driverAcum = adjustCycle(driver);
                            event.setOffAcum(duration);
                            event.setOffDuty(duration);
                            // ShiftReset may start a new shift and give the event reset type 1;
                            // the rest of this branch applies only when it did not.
                            ShiftReset(event, lastEvent, driver);
                            if (event.getResetType() != 1) {
                                double newOn = lastEvent.getOnAcum();
                                double newDrv = lastEvent.getdAcum();
                                double onShiftAcum = driverAcum.getOnShiftAcum();
                                // Only OFF counts toward the on-duty shift total; PU and ON-WT add
                                // nothing to newOn or onShiftAcum.
                                if("OFF".equals(strPrevStatus)) {
                                    newOn += duration;
                                    driverAcum.setOnShiftAcum(onShiftAcum + duration);
                                }
                                boolean addAsDuty = true;
                                // Once the off run reaches 2 hours it may pair with an earlier
                                // sleeper period to form a split; normalSB repeats this for a
                                // sleeper status.
                                if(event.getOffAcumUSA() >= 2.0) {
                                    driverAcum.setOffSplit(1);
                                    driverAcum.setOffSplitTimestamp(event.getTimestamp());
                                    Event offEvent = EventBL.GetEvent(event.getHosDriverId(), driverAcum.getShiftStartTimestamp());
                                    // The search window starts before the shift start by the off
                                    // run that ended there, and ends where the present off run
                                    // began. For example, a 3-hour run ending at a new event at T
                                    // gives toOff = T - 10800.
                                    long fromOff = driverAcum.getShiftStartTimestamp();
                                    if(offEvent != null)
                                        fromOff -= (long) (offEvent.getOffAcumUSA() * 3600);
                                    long toOff = event.getTimestamp() - (long) (event.getOffAcumUSA() * 3600);
                                    List<Event> listEvent = EventBL.GetEventsByTimestamps(event.getHosDriverId(), fromOff, toOff);
                                    Event splitEvent = SplitManagerBL.checkSBEventForSplit(event.getOffAcumUSA(), listEvent);
                                    if(splitEvent != null) {
                                        // Applied only on the interval that first takes the run to
                                        // 2 hours, so later intervals of the same run do not move
                                        // the shift start again.
                                        if(lastEvent.getOffAcumUSA() < 2.0) {
                                            // When the sleeper event lies after the shift start,
                                            // its onAcum plus the off run carried in by lastEvent
                                            // leave the on-duty totals, and its dAcum leaves the
                                            // driving totals.
                                            if(splitEvent.getTimestamp() > driverAcum.getShiftStartTimestamp()) {
                                                double roundDiff = splitEvent.getOnAcum() + lastEvent.getOffAcumUSA();
                                                newOn -= roundDiff;
                                                newDrv -= splitEvent.getdAcum();
                                                driverAcum.setOnShiftAcum(onShiftAcum - roundDiff);
                                                driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - splitEvent.getdAcum());
                                            }
                                            else {
                                                newOn -= lastEvent.getOffAcumUSA();
                                                driverAcum.setOnShiftAcum(onShiftAcum - lastEvent.getOffAcumUSA());
                                            }
                                            driverAcum.setShiftStartTimestamp(splitEvent.getTimestamp());
                                            addAsDuty = false;
                                            driverAcum.setSb8H(0);
                                            driverAcum.setSbSplitTimestamp(0);
                                            driverAcum.setSbSplitDuration(0);
                                            // Shift violations raised at or after the moved shift
                                            // start are withdrawn.
                                            resetViolations(event, listViolation, driver, toOff);
                                        }
                                        if("OFF".equals(strPrevStatus)) {
                                            newOn -= duration;
                                            driverAcum.setOnShiftAcum(onShiftAcum + newOn - lastEvent.getOnAcum());
                                        }
                                    }
                                }
                                // Without an applied split, OFF time counts toward the shift less
                                // the exemption, replacing the plain duration added above. The
                                // cycle total gains nothing in any of the three statuses.
                                if(addAsDuty) {
                                    onDutyTemp = Math.max(0, duration - EventBL.GetAmountExemption(lastEvent, event, driver));
                                    if ("OFF".equals(strPrevStatus)) {
                                        newOn = lastEvent.getOnAcum() + onDutyTemp;
                                        driverAcum.setOnShiftAcum(onShiftAcum + onDutyTemp);
                                    }
                                }
                                UpdateAcum(event, newOn, newDrv, 0, duration, 0, 0);
                            }
                        }
                        break;
                    case "PS":
                        // lastEvent's durationTime is the length of the status before the PS
                        // event, so this asks whether at least 8 hours came just before PS.
                        if(lastEvent.getDurationTime() >= 8.0){
                            Event prevOffEvent = EventBL.GetBefore(driver.getHosDriverId(), lastEvent.getTimestamp());
                            if(EventBL.GetNewDutyStatus(prevOffEvent).equals("SB")){
                                double sbToSubstract = 0.0, offSbToAdd = 0.0;
                                // At most 2 hours of PS beside an SB period count as off duty,
                                // less what the SB case already recorded in rightOffDuty; the rest
                                // is on duty. For example, with rightOffDuty 0.5 and a 3-hour PS,
                                // 1.5 hours are off and 1.5 are on.
                                if(2.0 - prevOffEvent.getRightOffDuty() > duration)
                                    offSbToAdd = duration;
                                else
                                    offSbToAdd = 2.0 - prevOffEvent.getRightOffDuty();
                                sbToSubstract = duration - offSbToAdd;
                                event.setOnDuty(sbToSubstract);
                                event.setOnAcum(sbToSubstract);
                                event.setOffAcum(offSbToAdd);
                                event.setOffDuty(offSbToAdd);
                                // The off run continues only if the whole PS period was off; any
                                // on-duty part restarts it at 0.
                                if(sbToSubstract == 0)
                                    event.setOffAcumUSA(lastEvent.getOffAcumUSA() + offSbToAdd);
                                else
                                    event.setOffAcumUSA(0);
                                // Only the on-duty part of PS is added to the cycle and shift
                                // totals.
                                driverAcum = adjustCycle(driver);
                                driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + sbToSubstract);
                                driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + sbToSubstract);
                            }
                            else {
                                // Otherwise the whole PS period counts as on duty.
                                onDuty24 = GetOnDuty24HBetweenStatus(lastEvent.getTimestamp(), event.getTimestamp(), driverAcum.getCycleStartTimestamp(), 0);
                                UpdateAcum(event, lastEvent.getOnAcum() + duration, lastEvent.getdAcum(), 0, 0, duration, onDuty24);
                                driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + duration);
                                driverAcum = adjustCycle(driver);
                                driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + duration);
                            }
                        }
                        else {
                            onDuty24 = GetOnDuty24HBetweenStatus(lastEvent.getTimestamp(), event.getTimestamp(), driverAcum.getCycleStartTimestamp(), 0);
                            UpdateAcum(event, lastEvent.getOnAcum() + duration, lastEvent.getdAcum(), 0, 0, duration, onDuty24);
                            driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + duration);
                            driverAcum = adjustCycle(driver);
                            driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + duration);
                        }
                        // After either PS path the event is tested for a cycle reset, and
                        // otherwise for a shift reset, using offAcumUSA as set above.
                        if(event.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum))
                        {
                            CycleReset(driver, event, lastEvent);
                            UpdateAcum(event, 0, 0, 2, duration, 0, 0);
                        }
                        else {
                            ShiftReset(event, lastEvent, driver);
                        }
                        break;
                    case "SB":
                        // An SB period of 8 hours or more right after a PS period that left
                        // on-duty time on lastEvent moves up to 2 hours of that time to off duty;
                        // for example, 3 hours on duty gives 2 off and 1 kept.
                        if(duration >= 8.0){
                            Event prevEvent = EventBL.GetBefore(driver.getHosDriverId(), lastEvent.getTimestamp());
                            if(EventBL.GetNewDutyStatus(prevEvent).equals("PS") && lastEvent.getOnDuty() > 0){
                                double sbToSubstract = 0.0, offSbToAdd = 0.0;
                                if(lastEvent.getOnDuty() > 2)
                                    offSbToAdd = 2;
                                else offSbToAdd = lastEvent.getOnDuty();
                                sbToSubstract = lastEvent.getOnDuty() - offSbToAdd;
                                lastEvent.setOnDuty(sbToSubstract);
                                lastEvent.setOnAcum(0);
                                // rightOffDuty records the moved part, which the PS case later
                                // reads to cap its own off time at 2 hours in total.
                                lastEvent.setRightOffDuty(offSbToAdd);
                                // If all the PS time became off, lastEvent's off run becomes the
                                // run before it plus the PS duration; otherwise it is just the
                                // moved part.
                                if(sbToSubstract == 0)
                                    lastEvent.setOffAcumUSA(prevEvent.getOffAcumUSA() + lastEvent.getDurationTime());
                                else
                                    lastEvent.setOffAcumUSA(offSbToAdd);
                                // lastEvent is already stored, so it is updated in place and
                                // queued for transfer again.
                                EventBL.UpdateEvent(lastEvent);
                                EventBL.AddEventToTransfer(lastEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                                // The moved hours leave the cycle total, unless that would take it
                                // below zero.
                                if(offSbToAdd <= driverAcum.getOnCycleAcum())
                                    driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() - offSbToAdd);
                            }
                        }
                        // Reads lastEvent's off run after the adjustment above, so the sleeper run
                        // includes any PS time made off duty.
                        event.setOffAcumUSA(lastEvent.getOffAcumUSA() + duration);
                        event.setOffAcum(duration);
                        event.setOffDuty(duration);
                        if(event.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum))
                        {
                            CycleReset(driver, event, lastEvent);
                            UpdateAcum(event, 0, 0, 2, duration, 0, 0);
                        }
                        else {
                            driverAcum = adjustCycle(driver);
                            ShiftReset(event, lastEvent, driver);
                            if (event.getResetType() != 1) {
                                // Split sleeper handling runs only when no shift reset took place.
                                normalSB(event, lastEvent, driverAcum, duration, event.getOffAcumUSA(), driver, listViolation);
                            }
                        }
                        break;
                }
                // Runs for every previous status, once the totals are set, and decides whether the
                // break marker moves to this event.
                setLast30BreakTimestamp(event, lastEvent);
                // Starting to drive checks the limits already reached, even after a reset above.
                if(strNewStatus.equals("D")){
                    CheckViolationsForNewStatusDriving(event, lastEvent, driver, listViolation);
                }
            }
            // Runs even without a lastEvent; the driver is saved because ShiftReset or CycleReset
            // may have cleared its adverse conditions.
            DriverBL.UpdateDriver(driver);
            // The event is stored first, and its header id comes from that insert.
            event.setHosHeaderId(EventBL.AddEvent(event));
            EventBL.AddEventToTransfer(event, sourceTransfer, eventInformation);
            // Duplicates are removed first; then each violation is stored, given its local id and
            // queued for transfer.
            listViolation = ViolationBL.RemoveRepeatedViolations(listViolation);
            Iterator<Violation> iterator = listViolation.iterator();
            while (iterator.hasNext()) {
                Violation v = iterator.next();
                v.setLocalViolationId(ViolationBL.AddViolation(v));
                ViolationBL.AddViolationToTransfer(v);
            }
            // Final save of driverAcum, after any saves the helpers made along the way.
            DriverAcumBL.UpdateDriverAcum(driverAcum);
        }
        catch (Exception e){
            // Exceptions are logged, and the accumulators are returned as far as they were
            // updated.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateValuesForNewDutyStatusChange: ", e.getMessage());
        }
        return driverAcum;
    }

    /**
     * Moves the last 30 minutes break timestamp to the new event when the break requirement is met
     *
     * @param event New event being added
     * @param lastEvent Previous duty status event
     */
    private static void setLast30BreakTimestamp(Event event, Event lastEvent) {
        // Nothing to do when this event already is the break marker.
        if(event.getTimestamp() == driverAcum.getLastBreakTimestamp())
            return;
        // An interval that ended a driving status never counts as a break.
        if(lastEvent.getEventType() == EventType.DUTY_STATUS.ordinal() && lastEvent.getEventCode() == EventCode.DRIVING.ordinal())
            return;
        // If the marker sat on lastEvent, the non-driving time simply continues, so the marker
        // advances to this event and the break flag is left as it is.
        if(lastEvent.getTimestamp() == driverAcum.getLastBreakTimestamp()){
            driverAcum.setLastBreakTimestamp(event.getTimestamp());
        }
        else {
            // Otherwise a break needs 0.5 hours or more. That can be the status just ended, the
            // off run, or the time since the header returned by getNextToFirstPreviousDriving
            // within the shift; 0.4 hours in each means no move.
            if(!(event.getDurationTime() >= 0.5) && !(event.getOffAcumUSA() >= 0.5)) {
                Header nextToFirstPreviousDriving = EventBL.getNextToFirstPreviousDriving(event.getHosDriverId(), driverAcum.getShiftStartTimestamp(), event.getTimestamp());
                if(nextToFirstPreviousDriving == null || !((event.getTimestamp() - nextToFirstPreviousDriving.getTimestamp()) / 3600.0 >= 0.5))
                    return;
            }
            // A qualifying break clears the break flag, so a later driving stretch of more than 8
            // hours can raise it again.
            driverAcum.setLastBreakTimestamp(event.getTimestamp());
            driverAcum.setVioBreak(0);
        }
    }

    /**
     * Renew the variables when there is a shift reset
     *
     * @param event New event being added
     * @param lastEvent Previous duty status event
     * @param driver Driver associated with the event
     */
    private static void ShiftReset(Event event, Event lastEvent, Driver driver){
        try {
            // Triggered when the consecutive off run reaches the rule set's shift reset hours.
            if(event.getOffAcumUSA() >= EventManagerUtil.getShiftResetHours(driver.getRuleSet())) {
                // lastEvent was a reset point within the same off run; its mark is cleared and
                // re-sent, so the newest event carries reset type 1.
                if(lastEvent.getResetType() == 1){
                    lastEvent.setResetType(0);
                    EventBL.UpdateEvent(lastEvent);
                    EventBL.AddEventToTransfer(lastEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                }
                long shiftStartTimestamp = event.getTimestamp();
                double onDuty = 0;
                // When the event carries both off and on duty, as the PS case sets, the shift
                // starts earlier by the on-duty hours, which stay in the new shift total; 1.5
                // hours moves it 5400 s back.
                if(event.getOffDuty() > 0 && event.getOnDuty() > 0){
                    shiftStartTimestamp = (long)(shiftStartTimestamp - (event.getOnDuty() * 3600));
                    onDuty = event.getOnDuty();
                }
                // The cycle total and cycle start are kept, while shift totals, split data and
                // violation flags restart from this event.
                UpdateDriverAcum(onDuty, driverAcum.getOnCycleAcum(), shiftStartTimestamp, driverAcum.getCycleStartTimestamp(), event.getTimestamp(), event.getTimestamp(), event.getTimestamp());
                DriverAcumBL.UpdateDriverAcum(driverAcum);
                event.setResetType(1);
                // Adverse conditions end with the shift; the driver is saved later by
                // UpdateValuesForDutyStatusChange.
                if(driver.getAdverseConditions() >= 1)
                    driver.setAdverseConditions(0);
            }
        }
        catch (Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShiftReset: ", e.getMessage());
        }
    }

    /**
     * Renew the variables when there is a cycle reset
     *
     * @param driver Driver associated with the event
     * @param event New event being added
     * @param lastEvent Previous duty status event
     */
    private static void CycleReset(Driver driver, Event event, Event lastEvent){
        try {
            // Zeroes the shift and cycle totals and starts shift, split and break timing at this
            // event, with the cycle start from GetStartingCycleTimestamp.
            UpdateDriverAcum(0, 0, event.getTimestamp(), EventManagerUtil.GetStartingCycleTimestamp(driver, event.getTimestamp()),
                    event.getTimestamp(), event.getTimestamp(), event.getTimestamp());
            DriverAcumBL.UpdateDriverAcum(driverAcum);
            // A reset mark left on lastEvent is cleared, and that event is saved and queued again;
            // the caller then gives the new event reset type 2.
            if(lastEvent.getResetType() != 0){
                UpdateAcum(lastEvent, lastEvent.getOnAcum(), lastEvent.getdAcum(), 0, lastEvent.getOffDuty(), lastEvent.getOnDuty(), lastEvent.getOnDuty24H());
                EventBL.UpdateEvent(lastEvent);
                EventBL.AddEventToTransfer(lastEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
            }
            if(driver != null){
                if (driver.getAdverseConditions() >= 1) {
                    driver.setAdverseConditions(0);
                }
            }
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CycleReset: ", e.getMessage());
        }
    }

    /**
     * Hours between the start of the cycle day that falls inside the status and the end of the status
     */
    private static double GetOnDuty24HBetweenStatus(long prevTs, long newTs, long dayCycleTs, double newTimes){
        double result = 0;
        try {
            // Callers in this class pass newTimes 0, so only the first branch is reached from
            // here. Positive values push the start forward by that many hours; negative ones pull
            // the end back.
            long startDayTs = GetStartDayInsideStatus(dayCycleTs, prevTs, newTs);
            if (startDayTs > 0) {
                if(newTimes == 0) {
                    // For example, with a day start at 06:00 and a status from 04:00 to 09:00 the
                    // result is 3.0 hours.
                    result = (double) (newTs - startDayTs) / 3600.0;
                }
                else if (newTimes > 0){
                    double startFinal = prevTs + (newTimes * 3600);
                    if(startDayTs < startFinal)
                        result = (newTs - startFinal) / 3600.0;
                    else
                        result = (double) (newTs - startDayTs) / 3600.0;
                }
                else if(startDayTs < (newTs + (newTimes * 3600)))
                    result = ((newTs + (newTimes * 3600)) - startDayTs) / 3600.0;
            }
        }
        catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("Utils.GetOnDuty24HBetweenStatus: ", ex.getMessage());
        }
        return result;
    }

    /**
     * Timestamp (in seconds) of the cycle day start time that lies between beforeTs and afterTs, or 0 if none
     */
    public static long GetStartDayInsideStatus(long dayTs, long beforeTs, long afterTs){
        long result = 0;
        try {
            // Only the time of day of dayTs matters; it is applied, in the default time zone, to
            // the calendar days of beforeTs and afterTs.
            Date dayDateInnit = new Date(dayTs * 1000);
            Calendar gcStart = Calendar.getInstance();
            gcStart.setTime(dayDateInnit);
            Date actualDateInnit = new Date(beforeTs * 1000);
            Calendar gcBefore = Calendar.getInstance();
            gcBefore.setTime(actualDateInnit);
            gcBefore.set(Calendar.HOUR_OF_DAY, gcStart.get(Calendar.HOUR_OF_DAY));
            gcBefore.set(Calendar.MINUTE, gcStart.get(Calendar.MINUTE));
            gcBefore.set(Calendar.SECOND, gcStart.get(Calendar.SECOND));
            Date actualDateFinish = new Date(afterTs * 1000);
            Calendar gcAfter = Calendar.getInstance();
            gcAfter.setTime(actualDateFinish);
            gcAfter.set(Calendar.HOUR_OF_DAY, gcStart.get(Calendar.HOUR_OF_DAY));
            gcAfter.set(Calendar.MINUTE, gcStart.get(Calendar.MINUTE));
            gcAfter.set(Calendar.SECOND, gcStart.get(Calendar.SECOND));
            // The candidate on beforeTs's day is tried first, and the interval must contain it
            // strictly. With a 06:00 day start, a status from 05:00 to 07:00 gives that day's
            // 06:00, while one from 07:00 to 08:00 gives 0.
            if (actualDateInnit.before(gcBefore.getTime()) && actualDateFinish.after(gcBefore.getTime()))
                result = gcBefore.getTimeInMillis() / 1000;
            else if(actualDateInnit.before(gcAfter.getTime()) && actualDateFinish.after(gcAfter.getTime()))
                result = gcAfter.getTimeInMillis() / 1000;
        }
        catch(Exception ex){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".GetStartDayInsideStatus: ", ex.getMessage());
        }
        return result;
    }

    /**
     * Update accumulators after a sleeper berth period, applying split sleeper berth rules
     */
    private static void normalSB(Event event, Event lastEvent, DriverAcum driverAcum, double duration, double offAcumUSA, Driver driver, List<Violation> listViolation) {
        // Works on the driverAcum parameter, which is the same object as the class field when
        // called from UpdateValuesForDutyStatusChange; resetViolations reads the field.
        double newOn = lastEvent.getOnAcum();
        double newDrv = lastEvent.getdAcum();
        double onShiftAcum = driverAcum.getOnShiftAcum();
        // A sleeper period of 7 hours or more may pair with an earlier off period since the shift
        // start; SplitManagerBL.checkOffTimeEventForSplit picks that partner.
        if(duration >= 7.0){
            List<Event> listEvent = EventBL.GetEventsByTimestamps(event.getHosDriverId(), driverAcum.getShiftStartTimestamp(), lastEvent.getTimestamp());
            Event splitEvent = SplitManagerBL.checkOffTimeEventForSplit(driverAcum.getShiftStartTimestamp(), duration, listEvent);
            // A partner other than the current shift start becomes the new shift start, and what
            // had accumulated up to it leaves the shift and event totals.
            if(splitEvent != null && splitEvent.getTimestamp() != driverAcum.getShiftStartTimestamp()){
                driverAcum.setShiftStartTimestamp(splitEvent.getTimestamp());
                driverAcum.setOnShiftAcum(onShiftAcum - splitEvent.getOnAcum());
                driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - splitEvent.getdAcum());
                newOn -= splitEvent.getOnAcum();
                newDrv -= splitEvent.getdAcum();
                resetViolations(event, listViolation, driver, lastEvent.getTimestamp());
            }
            // Marks the sleeper period, whether or not a partner was found, so
            // addViolationShiftOnDuty widens the on-duty window by its length.
            driverAcum.setSb8H(1);
            driverAcum.setSbSplitDuration(duration);
            driverAcum.setSbSplitTimestamp(event.getTimestamp());
        }
        else if(event.getOffAcumUSA() >= 2.0) {
            // Shorter sleeper time that brings the off run to 2 hours may instead pair with an
            // earlier sleeper period, as in the OFF case.
            driverAcum.setOffSplit(1);
            driverAcum.setOffSplitTimestamp(event.getTimestamp());
            Event offEvent = EventBL.GetEvent(event.getHosDriverId(), driverAcum.getShiftStartTimestamp());
            long fromOff = driverAcum.getShiftStartTimestamp();
            if(offEvent != null)
                fromOff -= (long) (offEvent.getOffAcumUSA() * 3600);
            long toOff = event.getTimestamp() - (long) (event.getOffAcumUSA() * 3600);
            List<Event> listEvent = EventBL.GetEventsByTimestamps(event.getHosDriverId(), fromOff, toOff);
            Event splitEvent = SplitManagerBL.checkSBEventForSplit(event.getOffAcumUSA(), listEvent);
            if(splitEvent != null)
            {
                if(lastEvent.getOffAcumUSA() < 2.0){
                    if(splitEvent.getTimestamp() > driverAcum.getShiftStartTimestamp()) {
                        double roundDiff = splitEvent.getOnAcum() + lastEvent.getOffAcumUSA();
                        newOn -= roundDiff;
                        newDrv -= splitEvent.getdAcum();
                        driverAcum.setOnShiftAcum(onShiftAcum - roundDiff);
                        driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - splitEvent.getdAcum());
                    }
                    else {
                        newOn -= lastEvent.getOffAcumUSA();
                        driverAcum.setOnShiftAcum(onShiftAcum - lastEvent.getOffAcumUSA());
                    }
                    driverAcum.setShiftStartTimestamp(splitEvent.getTimestamp());
                    driverAcum.setSb8H(0);
                    driverAcum.setSbSplitTimestamp(0);
                    driverAcum.setSbSplitDuration(0);
                    resetViolations(event, listViolation, driver, toOff);

                }
            }
            // Sleeper time that forms no split counts toward the shift less the exemption; with an
            // off run under 2 hours it adds nothing at all.
            if(splitEvent == null && duration < 7.0){
                double onDutyTemp = Math.max(0, duration - EventBL.GetAmountExemption(lastEvent, event, driver));
                newOn += onDutyTemp;
                driverAcum.setOnShiftAcum(onShiftAcum + onDutyTemp);
            }
        }
        // The event's onAcum and dAcum carry the adjusted totals, and its off time is the sleeper
        // duration.
        UpdateAcum(event, newOn, newDrv, 0, duration, 0, 0);
    }

    /**
     * Remove shift related violations that happened after the new shift start, both pending and stored
     */
    private static void resetViolations(Event event, List<Violation> listViolation, Driver driver, long toOff) {
        try {
            // Only break, driving shift and on-duty shift codes are withdrawn; cycle violations
            // stay.
            List<Integer> violations = new ArrayList();
            violations.add(EventManagerUtil.getShiftBreakViolationCode(driver.getRuleSet()));
            violations.add(EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet()));
            violations.add(EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet()));
            List<Violation> listDelete = new ArrayList<>();
            if(listViolation != null && listViolation.size() != 0) {
                for(int i = 0; i < listViolation.size(); i++){
                    Violation v = listViolation.get(i);
                    // Pending violations are dropped when they start at or after the new shift
                    // start.
                    if(violations.contains(v.getViolationCode()) && v.getViolationTimestamp() >= driverAcum.getShiftStartTimestamp()){
                        listDelete.add(listViolation.get(i));
                    }
                }
                listViolation.removeAll(listDelete);
            }
            // Stored violations from the shift start onward with these codes are deleted locally,
            // and a delete is queued for the server.
            List<Violation> databaseViolations = ViolationBL.GetViolationsByTimestamp(driver.getHosDriverId(), driverAcum.getShiftStartTimestamp());
            if(databaseViolations != null && databaseViolations.size() > 0){
                for(int i = 0; i < databaseViolations.size(); i++){
                    Violation v = databaseViolations.get(i);
                    if(violations.contains(v.getViolationCode())){
                        String strViolationObj = "";
                        Gson gson = new Gson();
                        // A violation with hosViolationId 0 is sent whole; otherwise only its
                        // server id is sent.
                        if(v.getHosViolationId() == 0)
                            strViolationObj = gson.toJson(v);
                        else {
                            ViolationResponse violationResponse = new ViolationResponse();
                            violationResponse.setHosViolationId(v.getHosViolationId());
                            strViolationObj = gson.toJson(violationResponse);
                        }
                        Transfer transferViolation = new Transfer();
                        transferViolation.setData(strViolationObj);
                        transferViolation.setHosDriverId(driver.getHosDriverId());
                        transferViolation.setMotive(Core.TransferMotive.DELETE_VIOLATIONS_BY_CODE.ordinal());
                        TransferBL.AddTransferToTransfer(transferViolation);
                        ViolationBL.DeleteViolationsByLocalId(v.getLocalViolationId());
                    }
                }
            }
            // If a pending violation was withdrawn while the moved shift still has more than 8.0
            // driving hours or is over the on-duty shift limit,
            // EventManagerUtil.UpdateEventsForDutyStatusChange is called with the same list and
            // toOff. Exceptions here are ignored.
            if(listDelete.size() > 0){
                int maxONDSH = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0,
                        EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), event.getAdverseConditions()),
                        driver.getShortHaulEnabled() == 1);
                if(driverAcum.getDrvShiftAcum() > 8.0 || maxONDSH < driverAcum.getOnShiftAcum()) {
                    EventManagerUtil.UpdateEventsForDutyStatusChange(driver, driverAcum, listViolation, toOff);
                }
            }
        }
        catch (Exception ex){

        }
    }

    //endregion
}
