/*
 * Computes live hours-of-service totals by taking the accumulators stored in a DriverAcum record
 * and extending them from the driver's last duty-status-change event up to the current clock time.
 * Each total is worked out in hours, as a double: driving in the shift, on-duty shift, on-duty
 * cycle and, for Mexico, driving since the last break. The code applies ruleset-specific reset and
 * split-sleeper rules along the way. UpdateRemainingTimes is the entry point that loads the active
 * driver, event and accumulators, picks the hour limits and asks a ViolationManager for the next
 * violation. It then writes everything into the shared widget status on MySingleton and broadcasts
 * "updateServiceView" when the floating view service is running.
 */
package bussinessLogic.currentStatus;

import android.content.Intent;

import apollo.hos.R;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.adverseConditions.AdverseConditionFactory;
import bussinessLogic.adverseConditions.AdverseConditionsManager;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.rulesets.canada.EventManagerCanada;
import bussinessLogic.rulesets.mexico.EventManagerMexico;
import bussinessLogic.rulesets.oilfieldCanada.EventManagerOilfieldCanada;
import bussinessLogic.split.SplitManagerBL;
import bussinessLogic.violations.ViolationFactory;
import bussinessLogic.violations.ViolationManager;

import ecm.connection.ConnectionManager;
import ecm.data.ECMDataManager;

import java.util.List;
import java.util.Locale;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Violation;
import modelClasses.event.Event;

import services.FloatingSmallViewService;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class CurrentStatusManager {
    /**
     * Returns the driving hours in the current shift. It starts from the stored drvShiftAcum and
     * then adds the elapsed time while driving, zeroes it after a long enough off-duty stretch, or
     * subtracts the driving of an earlier sleeper segment that forms a split. If driverAcum or
     * lastDSCEvent is null it returns 0, and ON or YM statuses return the stored value unchanged.
     * Example: the last event is "D" and was 5400 s ago, drvShiftAcum is 3 and tempActiveDAcum is
     * 0, so the result is 3 + 1.5 = 4.5.
     */
    public static double GetDrivingShift(DriverAcum driverAcum, Event lastDSCEvent, int ruleSet, Driver activeDriver, double tempActiveDAcum) {
        double mTempDShiftAcum = 0;
        if (driverAcum != null && lastDSCEvent != null) {
            String eventStatus = EventBL.GetNewDutyStatus(lastDSCEvent);
            long currentTimestamp = System.currentTimeMillis() / 1000L;
            // Elapsed hours since the last event, less the exempted hours passed in by the caller;
            // timestamps are Unix seconds, so dividing by 3600 gives hours.
            double diff = (double) (currentTimestamp - lastDSCEvent.getTimestamp()) / 3600 - tempActiveDAcum;
            mTempDShiftAcum = driverAcum.getDrvShiftAcum();
            boolean toBeAdded = false;
            // These four statuses are the ones that can end or split a shift; only they reach the
            // reset and split checks below.
            if ("SB".equals(eventStatus) || "OFF".equals(eventStatus) || "PU".equals(eventStatus)
                    || "ON-WT".equals(eventStatus)) {
                toBeAdded = true;
            }
            // An automatic driving event with clientData1 equal to 1 freezes the total at the
            // stored value, so no elapsed time is added.
            if (EventBL.isEventDrivingAutomatic(lastDSCEvent) && lastDSCEvent.getClientData1() == 1) {
                return mTempDShiftAcum;
            } else if (Utils.IsDriverUnderExemptionOntarioEnabled(activeDriver) || Utils.IsEventUnderExemptionOntarioEnabled(lastDSCEvent)) {
                return mTempDShiftAcum;
            } else if (eventStatus.equals("D")) {
                mTempDShiftAcum += diff;
            } else if (toBeAdded) {
                // Total off-duty hours for the reset test: the off-duty duration the ruleset
                // already credits to the last event plus the hours elapsed since it.
                double offDutyDiff = EventManagerUtil.getOffDutyDuration(ruleSet, lastDSCEvent) + diff;

                if (Utils.isOilfieldCanada(ruleSet)) {
                    // In Oilfield Canada, waiting time (ON-WT) never resets the shift; only SB,
                    // OFF or PU can.
                    if (!eventStatus.equals("ON-WT")) {
                        // If the current off-duty period alone reaches the reset hours, the shift
                        // resets without looking at earlier events.
                        if (diff >= EventManagerUtil.getShiftResetHours(ruleSet)) {
                            mTempDShiftAcum = 0;
                            return mTempDShiftAcum;
                        } else if (offDutyDiff >= EventManagerUtil.getShiftResetHours(ruleSet)) {
                            // When only the combined off-duty time reaches the reset, the off time
                            // is recounted from the event before the last one with waiting time
                            // excluded. The reset happens only if that recount still reaches the
                            // threshold; if no earlier event exists, nothing is reset.
                            Event prevOFFEvent = EventBL.GetBefore(activeDriver.getHosDriverId(), lastDSCEvent.getTimestamp());
                            if (prevOFFEvent != null && EventManagerOilfieldCanada.countOffAcumWithoutWaitingTime(prevOFFEvent, diff,
                                    activeDriver) >= EventManagerUtil.getShiftResetHours(ruleSet)) {
                                mTempDShiftAcum = 0;
                                return mTempDShiftAcum;
                            }
                        }
                    }
                } else {
                    // For every other ruleset the combined figure alone decides. Example with a
                    // reset of 10 h: 6 h already credited plus 4 h elapsed gives 10 ≥ 10, so the
                    // total becomes 0.
                    if (offDutyDiff >= EventManagerUtil.getShiftResetHours(ruleSet)) {
                        mTempDShiftAcum = 0;
                        return mTempDShiftAcum;
                    }
                }

                /*
                 * Detect split when driving in USA
                 */
                if (Utils.isUSA(ruleSet) || Utils.isFlorida(ruleSet) || Utils.isAlaska(ruleSet)
                        || Utils.isCalifornia(ruleSet) || Utils.isAsphalt(ruleSet)
                        || Utils.isOversized(ruleSet) || Utils.isMichigan(ruleSet)) {
                    // Sleeper split with the Off Split option: the current SB period is at least 7
                    // h. The events from shift start to now are scanned for the partner off-time
                    // segment, and its driving hours are removed from the shift total. The segment
                    // is ignored if it is the current event itself or the event that opened the
                    // shift.
                    if ("SB".equals(eventStatus) && diff >= 7 && driverAcum.getOffSplit() == 1) {
                        // SB Split, we must subtract dAcum of event for SB split if the user selects Off Split
                        List<Event> eventList = EventBL.GetEventsByTimestamps(lastDSCEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp(), currentTimestamp);

                        if (eventList.size() > 0) {
                            Event sbEvent = SplitManagerBL.checkOffTimeEventForSplit(driverAcum.getShiftStartTimestamp(), diff, eventList);
                            if (sbEvent != null && sbEvent.getTimestamp() != lastDSCEvent.getTimestamp() && sbEvent.getTimestamp() != driverAcum.getShiftStartTimestamp()) {
                                // Get dAcum from this event and subtract from shift
                                mTempDShiftAcum -= sbEvent.getdAcum();
                            }
                        }
                    } else if (offDutyDiff >= 2) { // Required minimum time to qualify as split
                        //Get Event before shift start time
                        Event prevEvent = EventBL.GetEvent(lastDSCEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp());
                        long startTimeStamp = driverAcum.getShiftStartTimestamp();


                        // subtract prevEvent offAcumUSA seconds from offAcumUSA
                        if (prevEvent != null) {
                            // The search window is widened back by the previous event's USA
                            // off-duty hours in seconds. Example: 1.5 h gives a start 5400 s
                            // before the shift start.
                            startTimeStamp = driverAcum.getShiftStartTimestamp() - (long) (prevEvent.getOffAcumUSA() * 3600);
                        }

                        // get timestamp of end of event
                        long endTimeStamp = lastDSCEvent.getTimestamp() - ((long) (lastDSCEvent.getOffAcumUSA() * 3600));
                        // get OFF time events between the two time stamps
                        List<Event> eventList = EventBL.GetEventsByTimestamps(lastDSCEvent.getHosDriverId(),
                                startTimeStamp, endTimeStamp);
                        // Here the split search gets only the current period's diff, while
                        // GetOnDutyShift passes the combined offDutyDiff.
                        Event sbEvent = SplitManagerBL.checkSBEventForSplit(diff, eventList);
                        // Driving is removed only when the current run has less than 2 h of
                        // earlier USA off-duty time and the found sleeper event lies after the
                        // shift start, so a segment from a previous shift is left alone.
                        if (sbEvent != null &&
                                lastDSCEvent.getOffAcumUSA() < 2) {
                            // add timestamp of starting shift
                            long shiftStart = driverAcum.getShiftStartTimestamp();
                            if (sbEvent.getTimestamp() > shiftStart) {
                                // Get dAcum from this event and subtract from shift
                                double dAcum = sbEvent.getdAcum();
                                mTempDShiftAcum -= dAcum;
                            }
                        }
                    }
                } else if (Utils.isCanada(ruleSet)) {
                    // Canada: the sleeper period must be at least 4 h for a team driver or 2 h for
                    // a solo driver before the split total is tested.
                    boolean isTeamDriver = EventManagerCanada.IsTeamDriver(lastDSCEvent);
                    if (eventStatus.equals("SB") && ((diff >= 4 && isTeamDriver) || (diff >= 2 && !isTeamDriver))) {
                        double maximumHours = 8;
                        if (diff >= 2 && !isTeamDriver) {
                            // A solo driver in the CANADA_SOUTH jurisdiction needs 10 h of
                            // combined sleeper time; every other case needs 8. Example: solo,
                            // south, sbSplitDuration 7 and diff 3 gives 10 ≥ 10, so the shift
                            // resets.
                            maximumHours = (lastDSCEvent.getJurisdictionCode() == Core.JurisdictionCoordinates.CANADA_SOUTH.getCode() ? 10 : 8);
                        }
                        if (driverAcum.getSbSplitDuration() + diff >= maximumHours) {
                            // Required minimum time to qualify as split
                            // maximum hours of SB to qualify for split (4 for team driver / 2 for not team driver)
                            mTempDShiftAcum = 0;
                            return mTempDShiftAcum;
                        }
                    }
                }
            }
        }
        return mTempDShiftAcum;
    }

    /**
     * Returns the driving hours since the last qualifying break, used for the Mexico ruleset. The
     * stored driving since lastBreakTimestamp is recomputed from the event list, and then elapsed
     * time is added while driving. The total drops to 0 while OFF, SB or PU if an accumulated
     * break is found. activeDriver must be non-null once driverAcum and lastDSCEvent are present;
     * if either of those is null, it returns 0.
     */
    public static double GetHoursSinceBreak(Driver activeDriver, DriverAcum driverAcum, Event lastDSCEvent, double tempActiveDAcum) {
        double lastBreakDriving = 0;
        if (driverAcum != null && lastDSCEvent != null) {
            String eventStatus = EventBL.GetNewDutyStatus(lastDSCEvent);
            // Events from the last break onward form the base driving total, computed by
            // EventManagerMexico rather than taken from driverAcum.
            List<Event> eventList = EventBL.GetEventsByTimestamps(activeDriver.getHosDriverId(), driverAcum.getLastBreakTimestamp(), 0);
            lastBreakDriving = EventManagerMexico.getDrivingHoursSince(eventList, driverAcum.getLastBreakTimestamp(), activeDriver.getHosDriverId());
            long currentTimestamp = System.currentTimeMillis() / 1000L;


            // In any status other than D, OFF, SB or PU, such as ON, the recomputed total is
            // returned unchanged.
            if (eventStatus.equals("D")) {
                double diff = (double) (currentTimestamp - lastDSCEvent.getTimestamp()) / 3600 - tempActiveDAcum;
                lastBreakDriving += diff;
            } else if ("OFF".equals(eventStatus) || "SB".equals(eventStatus) || "PU".equals(eventStatus)) {
                // look back 5.5 hours for an accumulated break
                long duration = EventManagerMexico.getLast30BreakAccumulated(driverAcum.getLastBreakTimestamp(), currentTimestamp - 19800L, lastDSCEvent, activeDriver.getHosDriverId(), currentTimestamp);
                if (duration > 0) {
                    lastBreakDriving = 0;
                }
            }
            return lastBreakDriving;
        }

        return 0;
    }

    /**
     * Returns on-duty cycle hours. D, ON and YM add the elapsed time to onCycleAcum; any other
     * status zeroes the cycle once the off-duty total reaches the ruleset's cycle reset hours.
     * Example with a 34 h reset: 30 h already credited plus 4 h elapsed gives 34 ≥ 34, so it
     * returns 0. It returns 0 when driverAcum or lastDSCEvent is null.
     */
    public static double GetOnDutyCycle(DriverAcum driverAcum, Event lastDSCEvent, int ruleSet, Driver activeDriver, double tempActiveDAcum) {
        if (driverAcum != null && lastDSCEvent != null) {
            long currentTimestamp = System.currentTimeMillis() / 1000L;
            String eventStatus = EventBL.GetNewDutyStatus(lastDSCEvent);
            double mTempCycleAcum = driverAcum.getOnCycleAcum();
            // An automatic driving event with clientData1 equal to 1 keeps the stored cycle value,
            // matching GetDrivingShift.
            if (EventBL.isEventDrivingAutomatic(lastDSCEvent) && lastDSCEvent.getClientData1() == 1) {
                return mTempCycleAcum;
            } else {
                double diff = (double) (currentTimestamp - lastDSCEvent.getTimestamp()) / 3600 - tempActiveDAcum;
                if (eventStatus.equals("D") || eventStatus.equals("ON") || eventStatus.equals("YM")) {
                    mTempCycleAcum += diff;
                } else {
                    int resetCycleHour = EventManagerUtil.getCycleResetHours(ruleSet, driverAcum);
                    diff += EventManagerUtil.getOffDutyDuration(ruleSet, lastDSCEvent);
                    // A reset value of 0 or less means the cycle never resets here, however long
                    // the off-duty time.
                    if (resetCycleHour > 0 && diff >= resetCycleHour) {
                        mTempCycleAcum = 0;
                    }
                }
                return mTempCycleAcum;
            }
        }
        return 0;
    }

    /**
     * Returns on-duty shift hours, starting from onShiftAcum. Off-duty statuses may reset it; in
     * US-style rulesets, sleeper or off segments forming a split are subtracted. Elapsed time is
     * added only for the statuses each ruleset counts as part of the shift. Unlike the other
     * methods, diff is raw here: the thresholds use full elapsed time, and tempActiveDAcum is
     * removed only where elapsed time is added.
     */
    public static double GetOnDutyShift(DriverAcum driverAcum, Event lastDSCEvent, int ruleSet, Driver activeDriver, double tempActiveDAcum) {
        if (driverAcum != null && lastDSCEvent != null) {
            String eventStatus = EventBL.GetNewDutyStatus(lastDSCEvent);
            long currentTimestamp = System.currentTimeMillis() / 1000L;
            double diff = (double) (currentTimestamp - lastDSCEvent.getTimestamp()) / 3600;
            double origShift = driverAcum.getOnShiftAcum();
            if (EventBL.isEventDrivingAutomatic(lastDSCEvent) && lastDSCEvent.getClientData1() == 1) {
                return origShift;
            } else {
                // offDutyDiff stays 0 for D, ON and YM, so the US split search below cannot run
                // for them.
                double offDutyDiff = 0;
                if (eventStatus.equals("OFF") || eventStatus.equals("PU") || eventStatus.equals("SB") || eventStatus.equals("ON-WT")) {
                    offDutyDiff = EventManagerUtil.getOffDutyDuration(ruleSet, lastDSCEvent) + diff;

                    // The same Oilfield Canada reset logic as in GetDrivingShift: ON-WT never
                    // resets, the current period alone can reset, or a recount that excludes
                    // waiting time must confirm the combined total.
                    if (Utils.isOilfieldCanada(ruleSet)) {
                        if (!eventStatus.equals("ON-WT")) {
                            if (diff >= EventManagerUtil.getShiftResetHours(ruleSet)) {
                                origShift = 0;
                                return origShift;
                            } else if (offDutyDiff >= EventManagerUtil.getShiftResetHours(ruleSet)) {
                                Event prevOFFEvent = EventBL.GetBefore(activeDriver.getHosDriverId(), lastDSCEvent.getTimestamp());
                                if (prevOFFEvent != null && EventManagerOilfieldCanada.countOffAcumWithoutWaitingTime(prevOFFEvent, diff,
                                        activeDriver) >= EventManagerUtil.getShiftResetHours(ruleSet)) {
                                    origShift = 0;
                                    return origShift;
                                }
                            }
                        }
                    } else {
                        if (offDutyDiff >= EventManagerUtil.getShiftResetHours(ruleSet)) {
                            origShift = 0;
                            return origShift;
                        }
                    }
                }

                /*
                 * Detect split when on duty in USA
                 */
                boolean shiftAcumCalculation = true;
                if (Utils.isUSA(ruleSet) || Utils.isFlorida(ruleSet) || Utils.isAlaska(ruleSet)
                        || Utils.isCalifornia(ruleSet) || Utils.isAsphalt(ruleSet) || Utils.isOversized(ruleSet) || Utils.isMichigan(ruleSet)) {
                    boolean waitingTime = false;
                    if ("SB".equals(eventStatus) || "OFF".equals(eventStatus) || "PU".equals(eventStatus) || "ON-WT".equals(eventStatus)) {
                        waitingTime = true;
                    }
                    // A sleeper period of 7 h or more, or personal use, is not added to the shift.
                    if ((eventStatus.equals("SB") && diff >= 7) || "PU".equals(eventStatus)) {
                        shiftAcumCalculation = false;
                    }
                    // Off Split option: the partner segment's on-duty hours, rather than its
                    // driving hours, are removed from the shift total.
                    if ("SB".equals(eventStatus) && diff >= 7 && driverAcum.getOffSplit() == 1) {
                        // SB Split, we must subtract oAcum of event for SB split if the user selects Off Split
                        List<Event> eventList = EventBL.GetEventsByTimestamps(lastDSCEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp(), currentTimestamp);

                        if (eventList.size() > 0) {
                            Event sbEvent = SplitManagerBL.checkOffTimeEventForSplit(driverAcum.getShiftStartTimestamp(), diff, eventList);
                            if (sbEvent != null && sbEvent.getTimestamp() != lastDSCEvent.getTimestamp() && sbEvent.getTimestamp() != driverAcum.getShiftStartTimestamp()) {
                                // Get oAcum from this event and subtract from shift
                                origShift -= sbEvent.getOnAcum();
                            }
                        }
                    } else if (waitingTime && offDutyDiff >= 2) { // Required minimum time to qualify as split
                        //Get Event before shift start time
                        Event prevEvent = EventBL.GetEvent(lastDSCEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp());
                        long startTimeStamp = driverAcum.getShiftStartTimestamp();


                        // subtract prevEvent offAcumUSA seconds from offAcumUSA
                        if (prevEvent != null) {
                            startTimeStamp = driverAcum.getShiftStartTimestamp() - (long) (prevEvent.getOffAcumUSA() * 3600);
                        }

                        // get timestamp of end of event
                        long endTimeStamp = lastDSCEvent.getTimestamp() - ((long) (lastDSCEvent.getOffAcumUSA() * 3600));
                        // get OFF time events between the two time stamps
                        List<Event> eventList = EventBL.GetEventsByTimestamps(lastDSCEvent.getHosDriverId(),
                                startTimeStamp, endTimeStamp);
                        // The search uses the combined off-duty hours, so 1 h credited plus 1.5 h
                        // elapsed counts as 2.5 h when the pairing is tested.
                        Event sbEvent = SplitManagerBL.checkSBEventForSplit(offDutyDiff, eventList);
                        if (sbEvent != null) {
                            if (lastDSCEvent.getOffAcumUSA() < 2) {
                                if (sbEvent.getTimestamp() > driverAcum.getShiftStartTimestamp()) {
                                    // Get oAcum from this event and subtract from shift
                                    double oAcum = sbEvent.getOnAcum();
                                    // Outside Alaska the current run's earlier USA off-duty hours
                                    // are also removed. Example: an oAcum of 3 and an offAcumUSA
                                    // of 1.5 remove 4.5 h.
                                    if (!Utils.isAlaska(ruleSet))
                                        oAcum += lastDSCEvent.getOffAcumUSA();
                                    origShift -= oAcum;
                                } else {
                                    // Split is in a prev shift-> we should cut the prev shift's hours here
                                    if (!Utils.isAlaska(ruleSet))
                                        origShift -= lastDSCEvent.getOffAcumUSA();
                                }
                            }
                            // Once a partner segment is found, the elapsed time is not added,
                            // whether or not anything was subtracted.
                            shiftAcumCalculation = false;
                        }
                    }

                    // Alaska never adds elapsed off-duty or waiting time to the shift. This check
                    // reads the ruleset from activeDriver rather than from the ruleSet parameter.
                    if (Utils.isAlaska(activeDriver.getRuleSet()) && waitingTime) {
                        shiftAcumCalculation = false;
                    }

                    // In all remaining US-style cases the elapsed time is added, including OFF, so
                    // short off-duty breaks still use up the shift.
                    if (shiftAcumCalculation) {
                        origShift += diff - tempActiveDAcum;
                    }
                } else if (Utils.isCanada(ruleSet)) {
                    boolean isTeamDriver = EventManagerCanada.IsTeamDriver(lastDSCEvent);
                    // The same Canada sleeper-split reset as in GetDrivingShift; after it, elapsed
                    // time counts only for PS, D, ON and YM.
                    if (eventStatus.equals("SB") && ((diff >= 4 && isTeamDriver) || (diff >= 2 && !isTeamDriver))) {
                        double maximumHours = 8;
                        if (diff >= 2 && !isTeamDriver) {
                            maximumHours = (lastDSCEvent.getJurisdictionCode() == Core.JurisdictionCoordinates.CANADA_SOUTH.getCode() ? 10 : 8);
                        }
                        if (driverAcum.getSbSplitDuration() + diff >= maximumHours) {
                            // Required minimum time to qualify as split
                            // maximum hours of SB to qualify for split (4 for team driver / 2 for not team driver)
                            origShift = 0;
                            return origShift;
                        }
                    }
                    if (eventStatus.equals("PS") || eventStatus.equals("D") || eventStatus.equals("ON") || eventStatus.equals("YM")) {
                        origShift += diff - tempActiveDAcum;
                    }
                } else if (Utils.isOilfield(ruleSet) && !(eventStatus.equals("SB") || (eventStatus.equals("OFF") && diff >= 2) || "PU".equals(eventStatus) || "ON-WT".equals(eventStatus))) {
                    origShift = origShift + (diff - tempActiveDAcum);
                } else if (!Utils.isOilfield(ruleSet)) {
                    if (eventStatus.equals("D") || eventStatus.equals("ON") || eventStatus.equals("YM")) {
                        origShift = origShift + (diff - tempActiveDAcum);
                    }
                }
            }
            return origShift;
        }
        return 0;
    }

    /**
     * Refreshes the shared widget status with current totals, limits, next violation text, time in
     * the current status and user name. It writes nothing while the principal activity is shown.
     * Any exception stops the refresh partway and is reported to Crashlytics with its message, so
     * fields already set keep their new values.
     */
    public static void UpdateRemainingTimes() {
        try {
            if (MySingleton.getInstance().getWidgetStatus().isPrincipalActivityShow()) {
                return;
            }
            long currentTimestamp = System.currentTimeMillis() / 1000L;

            Driver activeDriver = MySingleton.getInstance().getActiveDriver();
            // The ECM and Bluetooth flags are written even when there is no active driver.
            MySingleton.getInstance().getWidgetStatus().setActiveECM(ECMDataManager.getInstance().isECMConnected());
            MySingleton.getInstance().getWidgetStatus().setActiveBluetooth(ConnectionManager.getInstance().isDeviceConnected());
            if (activeDriver != null) {
                Event lastDSCEvent = EventBL.GetLastActiveDutyStatusChangeWithDriver(activeDriver.getHosDriverId());
                DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());
                int ruleSet = activeDriver.getRuleSet();

                // Temp OFF Event
                Event mTempOFFEvent = new Event();
                mTempOFFEvent.setTimestamp(System.currentTimeMillis() / 1000L);
                mTempOFFEvent.setHosHeaderId(0);
                mTempOFFEvent.setNewDriverStatus("OFF");

                double tempActiveDAcum = EventBL.GetAmountExemption(lastDSCEvent, mTempOFFEvent, activeDriver);
                boolean checkAdverseCondition = EventManagerUtil.useAdverseCondition(activeDriver.getRuleSet());
                int maximumCycle = EventManagerUtil.getOnDutyCycleHoursAmount(ruleSet, activeDriver.getJurisdictionCode());
                // The adverse-condition limit is chosen only if the ruleset supports it and the
                // driver has adverseConditions of 1 or more. The daily limits below check only the
                // driver's flag.
                int maximumShift = EventManagerUtil.getOnDutyShiftHoursAmount(ruleSet, activeDriver.getJurisdictionCode(), checkAdverseCondition && activeDriver.getAdverseConditions() >= 1, activeDriver.getShortHaulEnabled() == 1);
                int shiftMaximumDriving = EventManagerUtil.getDrivingShiftHoursAmount(ruleSet, activeDriver.getJurisdictionCode(), checkAdverseCondition && activeDriver.getAdverseConditions() >= 1);
                if (driverAcum != null && lastDSCEvent != null) {
                    String eventStatus = EventBL.GetNewDutyStatus(lastDSCEvent);
                    int maximumAmountDrivingDaily = EventManagerUtil.getDrivingDailyHoursAmount(ruleSet, activeDriver.getJurisdictionCode(), driverAcum.getDeferralDay(), activeDriver.getAdverseConditions() >= 1);
                    int maximumAmountDaily = EventManagerUtil.getOnDutyDailyHoursAmount(ruleSet, activeDriver.getJurisdictionCode(), activeDriver.getAdverseConditions() >= 1);

                    // check if adverse condition is valid;
                    String isAdverseUsed = checkAdverseConditionStatus(ruleSet, activeDriver.getJurisdictionCode(), eventStatus, lastDSCEvent, driverAcum, activeDriver);
                    // Only NORMAL_COND recomputes all four limits without adverse conditions;
                    // ENABLE_ADV_COND, DISABLE_ADV_COND and the empty string keep the limits
                    // chosen above.
                    if (isAdverseUsed.equals("NORMAL_COND")) {
                        shiftMaximumDriving = EventManagerUtil.getDrivingShiftHoursAmount(ruleSet, activeDriver.getJurisdictionCode(), false);
                        maximumShift = EventManagerUtil.getOnDutyShiftHoursAmount(ruleSet, activeDriver.getJurisdictionCode(), false, activeDriver.getShortHaulEnabled() == 1);
                        maximumAmountDrivingDaily = EventManagerUtil.getDrivingDailyHoursAmount(ruleSet, activeDriver.getJurisdictionCode(), driverAcum.getDeferralDay(), false);
                        maximumAmountDaily = EventManagerUtil.getOnDutyDailyHoursAmount(ruleSet, activeDriver.getJurisdictionCode(), false);
                    }

                    ViolationManager violationManager = ViolationFactory.MakeViolationManager(ruleSet, activeDriver, lastDSCEvent);
                    String nextViolationString = "";
                    if (violationManager != null) {
                        Violation nextViolation = violationManager.getNextViolation(activeDriver, lastDSCEvent, driverAcum, ruleSet, shiftMaximumDriving, maximumShift, maximumCycle, maximumAmountDrivingDaily,
                                maximumAmountDaily, tempActiveDAcum);

                        // Only a violation time still in the future produces text; otherwise
                        // nextViolationString stays empty.
                        if (nextViolation != null && nextViolation.getViolationTimestamp() > currentTimestamp) {
                            String temp;
                            // Under 24 h the countdown is formatted in hours and minutes; from 24
                            // h up, days are included. The violation's own text follows on a new
                            // line.
                            if (Math.abs(nextViolation.getViolationTimestamp() - currentTimestamp) < 24 * 3600)
                                temp = Utils.FormatDateToString(nextViolation.getViolationTimestamp(), currentTimestamp, "h ", "m") + System.lineSeparator() + nextViolation.getViolation();
                            else
                                temp = Utils.FormatDateWithDaysToString(nextViolation.getViolationTimestamp(), currentTimestamp, "d", "h", "m") + System.lineSeparator() + nextViolation.getViolation();

                            // Code -1 marks a reset rather than a violation, so the text is
                            // prefixed with reset_in instead of possible_violation_in.
                            if (nextViolation.getViolationCode() == -1)
                                nextViolationString = Utils.getLocalizedResources(MyApplication.GetAppContext(), Locale.getDefault(), R.string.reset_in) + " " + temp;
                            else
                                nextViolationString = Utils.getLocalizedResources(MyApplication.GetAppContext(), Locale.getDefault(), R.string.possible_violation_in) + " " + temp;
                        }
                    }
                    double currentAmountDriving = GetDrivingShift(driverAcum, lastDSCEvent, ruleSet, activeDriver, tempActiveDAcum);
                    // Mexico puts the driving-since-break hours in the shift slot and shows no
                    // cycle. Alberta and Oilfield Canada show the on-duty shift with the cycle
                    // fields zeroed. Every other ruleset also fills the cycle value and its limit.
                    if (Utils.isMexico(ruleSet)) {
                        double currentAmountMexicoDriving = GetHoursSinceBreak(activeDriver, driverAcum, lastDSCEvent, tempActiveDAcum);
                        MySingleton.getInstance().getWidgetStatus().setCurrentAmountDriving(currentAmountDriving);
                        MySingleton.getInstance().getWidgetStatus().setCurrentAmountShift(currentAmountMexicoDriving);
                        MySingleton.getInstance().getWidgetStatus().setCurrentAmountCycle(0);
                        MySingleton.getInstance().getWidgetStatus().setDrivingShiftHoursAmount(shiftMaximumDriving);
                        MySingleton.getInstance().getWidgetStatus().setOnDutyShiftHoursAmount(maximumShift);
                        MySingleton.getInstance().getWidgetStatus().setCycleHoursAmount(0);
                    } else if (Utils.isAlberta(ruleSet)) {
                        double currentAmountShift = GetOnDutyShift(driverAcum, lastDSCEvent, ruleSet, activeDriver, tempActiveDAcum);
                        MySingleton.getInstance().getWidgetStatus().setCurrentAmountDriving(currentAmountDriving);
                        MySingleton.getInstance().getWidgetStatus().setCurrentAmountShift(currentAmountShift);
                        MySingleton.getInstance().getWidgetStatus().setCurrentAmountCycle(0);
                        MySingleton.getInstance().getWidgetStatus().setDrivingShiftHoursAmount(shiftMaximumDriving);
                        MySingleton.getInstance().getWidgetStatus().setOnDutyShiftHoursAmount(maximumShift);
                        MySingleton.getInstance().getWidgetStatus().setCycleHoursAmount(0);
                    } else if (Utils.isOilfieldCanada(ruleSet)) {
                        double currentAmountShift = GetOnDutyShift(driverAcum, lastDSCEvent, ruleSet, activeDriver, tempActiveDAcum);
                        MySingleton.getInstance().getWidgetStatus().setCurrentAmountDriving(currentAmountDriving);
                        MySingleton.getInstance().getWidgetStatus().setCurrentAmountShift(currentAmountShift);
                        MySingleton.getInstance().getWidgetStatus().setCurrentAmountCycle(0);
                        MySingleton.getInstance().getWidgetStatus().setDrivingShiftHoursAmount(shiftMaximumDriving);
                        MySingleton.getInstance().getWidgetStatus().setOnDutyShiftHoursAmount(maximumShift);
                        MySingleton.getInstance().getWidgetStatus().setCycleHoursAmount(0);
                    } else {
                        double currentAmountShift = GetOnDutyShift(driverAcum, lastDSCEvent, ruleSet, activeDriver, tempActiveDAcum);
                        double cycleHourTemp = GetOnDutyCycle(driverAcum, lastDSCEvent, ruleSet, activeDriver, tempActiveDAcum);
                        MySingleton.getInstance().getWidgetStatus().setCurrentAmountDriving(currentAmountDriving);
                        MySingleton.getInstance().getWidgetStatus().setCurrentAmountShift(currentAmountShift);
                        MySingleton.getInstance().getWidgetStatus().setCurrentAmountCycle(cycleHourTemp);
                        MySingleton.getInstance().getWidgetStatus().setDrivingShiftHoursAmount(shiftMaximumDriving);
                        MySingleton.getInstance().getWidgetStatus().setOnDutyShiftHoursAmount(maximumShift);
                        MySingleton.getInstance().getWidgetStatus().setCycleHoursAmount(maximumCycle);
                    }
                    String totalHoursTemp = "";
                    long diff = currentTimestamp - lastDSCEvent.getTimestamp();

                    // The time-in-status text is left empty when the gap since the last event is
                    // 400000 h or more.
                    if (((double) diff / 3600) < 400000.0) {
                        totalHoursTemp = Utils.FormatSecondToString(diff);
                    }

                    MySingleton.getInstance().getWidgetStatus().setNextViolation(nextViolationString);
                    MySingleton.getInstance().getWidgetStatus().setTimeStatus(totalHoursTemp);
                    MySingleton.getInstance().getWidgetStatus().setUserName(activeDriver.getHosUserName());

                    // The broadcast is sent only while the floating view service reports itself
                    // running; it runs after all the widget fields are set.
                    if (FloatingSmallViewService.isRunning()) {
                        Intent intent = new Intent("updateServiceView");
                        MyApplication.GetAppContext().sendBroadcast(intent);
                    }
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("CurrentStatusManager.UpdateRemainingTimes: ", e.getMessage());
        }
    }


    /**
     * Asks the ruleset's adverse-conditions manager for its status and returns one of
     * "NORMAL_COND", "ENABLE_ADV_COND" or "DISABLE_ADV_COND", or "" when the factory gives no
     * manager or the status is any other string. Because Java's string switch throws
     * NullPointerException on null, a null status from the manager would throw here rather than
     * return "".
     */
    public static String checkAdverseConditionStatus(int ruleSet, int jurisdictionCode, String eventStatus, Event lastDSCEvent, DriverAcum driverAcum, Driver activeDriver) {
        AdverseConditionsManager adverseConditionsManager = AdverseConditionFactory.MakeAdverseConditionsManager(ruleSet, activeDriver, lastDSCEvent);
        if (adverseConditionsManager == null) {
            return "";
        }
        switch (adverseConditionsManager.getAdverseConditionStatus(ruleSet, driverAcum, jurisdictionCode, lastDSCEvent)) {
            case "NORMAL_COND":
                return "NORMAL_COND";
            case "ENABLE_ADV_COND":
                return "ENABLE_ADV_COND";
            case "DISABLE_ADV_COND":
                return "DISABLE_ADV_COND";
            default:
                break;
        }
        return "";
    }
}
