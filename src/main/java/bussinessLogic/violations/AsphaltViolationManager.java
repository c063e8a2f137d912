/*
 * Predicts the next hours-of-service limit a driver will reach, working from the latest duty event
 * and the driver's accumulated totals. Both public methods take "now" from the system clock in
 * epoch seconds. They first check whether off-duty time since the event already resets the shift
 * or cycle, then call private builders for the limits that still apply. Each builder turns
 * remaining hours into an epoch-second deadline and returns a Violation only when that deadline
 * lies after now, otherwise null. getNextViolation keeps the single earliest candidate, including
 * home-base and cycle-reset checks, while getNextViolations returns the shift and cycle candidates
 * in a list.
 */
package bussinessLogic.violations;

import apollo.hos.R;

import bussinessLogic.EventBL;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.split.SplitManagerBL;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Violation;
import modelClasses.event.Event;

import utils.MyApplication;
import utils.Utils;

/**
 * This class members are responsible for build the next applicable violations.
 *
 */
public class AsphaltViolationManager implements ViolationManager {

    private static boolean underShortHaul = true;

    /**
     * Finds when the event's accumulated off-duty time reaches the reset threshold. It starts at
     * the event timestamp, adds the remaining off hours plus adjustExtraHours, and converts to
     * seconds. Example: with a 24-hour threshold, offAcumUSA 10 and adjust 0, the result is event
     * + 14*3600 = event + 50400. It uses code -1 and returns null once that moment is not after
     * now.
     */
    private Violation buildNextCycleReset(DriverAcum currentAcum, long currentTimeStamp, Event currentEvent, double adjustExtraHours) {
        long violationTimestamp;
        // 34 hours when a long haul timestamp exists, otherwise 24 hours
        int hours = currentAcum.getLongHaulTimestamp() > 0 ? 34 : 24;
        double offUSA = currentEvent.getOffAcumUSA();
        // Each hour term is cast to long separately, so any fractional second is truncated per
        // term rather than once for the sum.
        violationTimestamp = currentEvent.getTimestamp() + (long) ((hours - offUSA) * 3600.0) + (long) (adjustExtraHours * 3600.0);
        if (violationTimestamp > currentTimeStamp) { // The violation is in the future
            String description = MyApplication.GetAppContext().getString(R.string.hours_to_reset_cycle);
            return new Violation(currentAcum.getHosDriverId(), violationTimestamp, violationTimestamp, -1, description);
        }

        return null;
    }

    /**
     * Finds when the on-duty shift limit runs out, counted from the event timestamp. Example:
     * limit 14 and onShiftAcum 9.5 give event + 5.5*3600 = event + 19800. The result is null when
     * that moment is already past, and code -1 is used.
     */
    private Violation buildNextHomeBaseReset(DriverAcum currentAcum, long currentTimeStamp, Event currentEvent, Driver driver, double adjustExtraHours) {
        long violationTimestamp;
        // Short-haul is passed as true only when the driver flag equals exactly 1; the other two
        // arguments are fixed at 0 and false.
        int onDutyLimitAmount = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, false, driver.getShortHaulEnabled() == 1);
        violationTimestamp = currentEvent.getTimestamp() + (long) ((onDutyLimitAmount - currentAcum.getOnShiftAcum()) * 3600.0)
                + (long) (adjustExtraHours * 3600.0);
        if (violationTimestamp > currentTimeStamp) { // The violation is in the future
            String description = MyApplication.GetAppContext().getString(R.string.hours_to_reset_home_base);
            return new Violation(currentAcum.getHosDriverId(), violationTimestamp, violationTimestamp, -1, description);
        }

        return null;
    }

    /**
     * Callers pass the event timestamp as currentTimestamp and now as newTimestamp, so the
     * deadline is anchored at the event but judged against now. Example: maxHours 70 and
     * onCycleAcum 65.25 give event + 4.75*3600 = event + 17100.
     */
    private Violation buildNextOnDutyCycleViolation(DriverAcum currentAcum, String newDriverStatus, long currentTimestamp, long newTimestamp, int maxHours, int ruleSetID, double adjustExtraHours) {
        long violationTimestamp;
        violationTimestamp = (long) ((maxHours - currentAcum.getOnCycleAcum()) * 3600.0) + currentTimestamp + (long) (adjustExtraHours * 3600.0);
        if (violationTimestamp > newTimestamp) { // The violation is in the future
            int violationCode = EventManagerUtil.getOnDutyCycleViolationCode(ruleSetID);
            String description = MyApplication.GetAppContext().getString(R.string.hours_cycle_onDuty, maxHours);
            return new Violation(currentAcum.getHosDriverId(), violationTimestamp, violationTimestamp, violationCode, description);
        }

        return null;
    }

    /**
     * Unlike the other builders, this deadline is anchored at now, and offDutyHoursAmount is
     * subtracted from it. Callers pass the hours elapsed since the event. Example: max 11,
     * drvShiftAcum 8 and 1.5 elapsed give now + 1.5*3600 = now + 5400. Because the anchor is now,
     * a non-null result needs the remaining hours plus adjustExtraHours to be positive.
     */
    private Violation buildNextShiftDrivingViolation(DriverAcum currentAcum, String newDriverStatus, double offDutyHoursAmount, long newTimestamp, int maxHours, int ruleSetID, double adjustExtraHours) {
        long violationTimestamp;
        violationTimestamp = (long) ((maxHours - currentAcum.getDrvShiftAcum() - offDutyHoursAmount) * 3600.0) + newTimestamp + (long) (adjustExtraHours * 3600.0);
        if (violationTimestamp > newTimestamp) { // The violation is in the future
            int violationCode = EventManagerUtil.getDrivingShiftViolationCode(ruleSetID);
            String description = MyApplication.GetAppContext().getString(R.string.hours_driving, maxHours);
            return new Violation(currentAcum.getHosDriverId(), violationTimestamp, violationTimestamp, violationCode, description);
        }

        return null;
    }

    /**
     * Finds the on-duty shift deadline from the event timestamp. The deadline can move later when
     * the event's status is one of the rest-type statuses and the rule set belongs to the listed
     * group. extraHours adds the time elapsed since the event, so the resting period does not
     * consume the limit. tempOnAcum removes on-duty time that a qualifying split takes out of
     * onShiftAcum.
     */
    private Violation buildNextShiftOnDutyViolation(Event currentEvent, DriverAcum currentAcum, long newTimestamp, int maxHours, int ruleSetID, double adjustExtraHours) {
        long violationTimestamp;
        int violationCode;
        // Hours elapsed since the event. For example, 9000 seconds gives 2.5.
        double offDutyHours = ((double) newTimestamp - (double) currentEvent.getTimestamp()) / 3600.0;
        boolean verifySplitForAsphalt = Utils.isUSA(ruleSetID) || Utils.isFlorida(ruleSetID) || Utils.isMichigan(ruleSetID) || Utils.isAlaska(ruleSetID) || Utils.isCalifornia(ruleSetID) || Utils.isAsphalt(ruleSetID) || Utils.isOversized(ruleSetID);
        String newDutyStatus = currentEvent.getNewDriverStatus();
        boolean onSB_PU_Status = "SB".equals(newDutyStatus) || "OFF".equals(newDutyStatus) || "PU".equals(newDutyStatus) || "ON-WT".equals(newDutyStatus);
        double extraHours = 0;
        double tempOnAcum = 0;
        if (verifySplitForAsphalt && onSB_PU_Status) {
            double offDuty = 0;
            if (newDutyStatus.equals("OFF") || newDutyStatus.equals("PU") || newDutyStatus.equals("SB")) {
                // Combines the elapsed hours with prior off duty from the utility. For example,
                // 1.5 + 0.75 = 2.25, which is enough to enter the 2-hour split branch below. For
                // ON-WT this value stays 0.
                offDuty = offDutyHours + EventManagerUtil.getOffDutyDuration(ruleSetID, currentEvent);
            }
            Event stillExistSplit = null;
            // The SB path needs at least 7 elapsed hours and offSplit equal to 1. It searches the
            // events from shift start up to now for the matching split period.
            if ("SB".equals(newDutyStatus) && offDutyHours >= 7 && currentAcum.getOffSplit() == 1) {
                List<Event> events = EventBL.GetEventsByTimestamps(currentEvent.getHosDriverId(), currentAcum.getShiftStartTimestamp(), newTimestamp);
                if (events.size() > 0) {
                    stillExistSplit = SplitManagerBL.checkOffTimeEventForSplit(currentAcum.getShiftStartTimestamp(), offDutyHours, events);
                    // A match at the current event's own timestamp is dropped, so the ongoing rest
                    // cannot pair with itself.
                    if (stillExistSplit != null && stillExistSplit.getTimestamp() == currentEvent.getTimestamp())
                        stillExistSplit = null;
                    if (stillExistSplit != null) {
                        // A split after shift start excludes its onAcum plus the event's
                        // offAcumUSA. A split at or before shift start excludes only offAcumUSA.
                        if (stillExistSplit.getTimestamp() > currentAcum.getShiftStartTimestamp()) {
                            tempOnAcum = stillExistSplit.getOnAcum() + currentEvent.getOffAcumUSA();
                        } else {
                            tempOnAcum = currentEvent.getOffAcumUSA();
                        }
                        extraHours += offDutyHours;
                    }
                }
            } else if (offDuty >= 2) {
                // For other statuses with at least 2 combined off hours, the utility looks for a
                // split. Only when the event's offAcumUSA is under 2 is any on-duty time excluded.
                stillExistSplit = EventManagerUtil.VerifyExistSplit(currentEvent, currentAcum, offDuty);
                if (stillExistSplit != null) {
                    if (currentEvent.getOffAcumUSA() < 2) {
                        if (stillExistSplit.getTimestamp() > currentAcum.getShiftStartTimestamp()) {
                            tempOnAcum = stillExistSplit.getOnAcum() + currentEvent.getOffAcumUSA();
                        } else {
                            tempOnAcum = currentEvent.getOffAcumUSA();
                        }
                    } else {
                        tempOnAcum = 0;
                    }
                    extraHours += offDutyHours;
                }
            }
            // Without a split, SB of 7 or more elapsed hours, or any PU, still pauses the shift
            // clock by the elapsed hours.
            if (stillExistSplit == null) {
                if (("SB".equals(currentEvent.getNewDriverStatus()) && offDutyHours >= 7) || "PU".equals(currentEvent.getNewDriverStatus())) {
                    extraHours += offDutyHours;
                }
            }
        }

        // Example: maxHours 14, onShiftAcum 10, tempOnAcum 1 and extraHours 3 give (14 - 9) + 3 =
        // 8 hours. The deadline is then event + 28800.
        violationTimestamp = currentEvent.getTimestamp() + (long) (((maxHours - (currentAcum.getOnShiftAcum() - tempOnAcum)) + extraHours) * 3600.0) + (long) (adjustExtraHours * 3600.0);
        if (violationTimestamp > newTimestamp) { // The violation is in the future
            violationCode = EventManagerUtil.getOnDutyShiftViolationCode(ruleSetID);
            String description = MyApplication.GetAppContext().getString(R.string.hours_onDuty, maxHours);
            return new Violation(currentAcum.getHosDriverId(), violationTimestamp, violationTimestamp, violationCode, description);
        }
        return null;
    }

    private static boolean isDriverInHomeBase(Driver currentDriver, Event newEvent) {
        return EventBL.isDriverInHomeBase(currentDriver, newEvent);
    }

    /**
     * Returns the earliest future candidate or null. When two candidates share a timestamp, the
     * one found first is kept, because replacement needs a strictly earlier time.
     */
    @Override
    public Violation getNextViolation(Driver currentDriver, Event newEvent, DriverAcum currentAcum, int ruleSetID, int drivingLimitAmount, int onDutyLimitAmount, int cycleOnDutyLimitAmount, int cycleUSADays, int shiftUSAHours, double adjustExtraHours) {
        String newDutyStatus = EventBL.GetNewDutyStatus(newEvent);
        // Now in epoch seconds; every builder compares its deadline against this value.
        long newTimestamp = System.currentTimeMillis() / 1000; // Current time
        double offDutyHours = ((double) newTimestamp - (double) newEvent.getTimestamp()) / 3600.0;
        boolean resetShift = false;
        boolean resetCycle = false;
        // Only OFF, PU and SB can reset anything. Example: shift reset 10 and cycle reset 34, with
        // 8 elapsed plus 3 prior hours, give 11. That sets resetShift but not resetCycle, so only
        // cycle-related candidates remain.
        boolean isOff_PU_SB = newDutyStatus.equals("OFF") || newDutyStatus.equals("PU") || newDutyStatus.equals("SB");
        if (isOff_PU_SB) {
            int shiftResetHours = EventManagerUtil.getShiftResetHours(ruleSetID);
            int cycleResetHours = EventManagerUtil.getCycleResetHours(ruleSetID, currentAcum);
            double timeResetShift = offDutyHours + EventManagerUtil.getOffDutyDuration(ruleSetID, newEvent);
            resetShift = timeResetShift >= shiftResetHours; //Check reset shift
            resetCycle = timeResetShift >= cycleResetHours;  //Check reset cycle
        }

        Violation nextDrivingShiftViolation = null;
        if (!resetShift) {
            // The on-duty shift limit is taken from the driver's rule set through
            // EventManagerUtil, not from the onDutyLimitAmount argument.
            Violation nextShiftOnDutyViolation = buildNextShiftOnDutyViolation(newEvent, currentAcum, newTimestamp, EventManagerUtil.getOnDutyShiftHoursAmount(currentDriver.getRuleSet(), 0, false, currentDriver.getShortHaulEnabled() == 1), ruleSetID, adjustExtraHours);
            if (nextShiftOnDutyViolation != null) {
                nextDrivingShiftViolation = nextShiftOnDutyViolation;
            }
            // The driving limit is only checked while the status is D.
            if (newDutyStatus.equals("D")) {
                Violation nextShiftDrivingViolation = buildNextShiftDrivingViolation(currentAcum, newDutyStatus, offDutyHours, newTimestamp, drivingLimitAmount, ruleSetID, adjustExtraHours);
                if (nextShiftDrivingViolation != null) {
                    if (nextDrivingShiftViolation == null) {
                        nextDrivingShiftViolation = nextShiftDrivingViolation;
                    } else if (nextShiftDrivingViolation.getViolationTimestamp() < nextDrivingShiftViolation.getViolationTimestamp()) {
                        nextDrivingShiftViolation = nextShiftDrivingViolation;
                    }
                }
            }
            // Home base is checked only when the driver and the event share a HOS driver id and
            // the driver is away from home base.
            if (currentDriver.getHosDriverId() == newEvent.getHosDriverId() && !isDriverInHomeBase(currentDriver, newEvent)) {
                Violation nextHomeBaseResetViolation = buildNextHomeBaseReset(currentAcum, newTimestamp, newEvent, currentDriver, adjustExtraHours);
                if (nextHomeBaseResetViolation != null) {
                    if (nextDrivingShiftViolation != null) {
                        if (nextHomeBaseResetViolation.getViolationTimestamp() < nextDrivingShiftViolation.getViolationTimestamp()) {
                            nextDrivingShiftViolation = nextHomeBaseResetViolation;
                        }
                    } else
                        nextDrivingShiftViolation = nextHomeBaseResetViolation;
                }
            }
        }

        Violation nextOnDutyCycleViolation = null;
        // The cycle limit is skipped for any OFF, PU or SB status, even when no cycle reset was
        // reached.
        if (!resetCycle && !isOff_PU_SB) {
            nextOnDutyCycleViolation = buildNextOnDutyCycleViolation(currentAcum, newDutyStatus, newEvent.getTimestamp(), newTimestamp, cycleOnDutyLimitAmount, ruleSetID, adjustExtraHours);
            if (nextOnDutyCycleViolation != null) {
                if (nextDrivingShiftViolation == null) {
                    nextDrivingShiftViolation = nextOnDutyCycleViolation;
                } else if (nextOnDutyCycleViolation.getViolationTimestamp() < nextDrivingShiftViolation.getViolationTimestamp()) {
                    nextDrivingShiftViolation = nextOnDutyCycleViolation;
                }
            }
        }

        if (isOff_PU_SB)
        { // Current status is off duty, check for the next cycle reset
            // Runs for off statuses regardless of resetShift or resetCycle. The builder returns
            // null once the reset moment has passed.
            Violation nextCycleResetViolation = buildNextCycleReset(currentAcum, newTimestamp, newEvent, adjustExtraHours);
            if (nextCycleResetViolation != null) {
                if (nextDrivingShiftViolation == null) {
                    nextDrivingShiftViolation = nextCycleResetViolation;
                } else if (nextCycleResetViolation.getViolationTimestamp() < nextDrivingShiftViolation.getViolationTimestamp()) {
                    nextDrivingShiftViolation = nextCycleResetViolation;
                }
            }
        }

        return nextDrivingShiftViolation;
    }

    /**
     * Applies the same reset rules but collects every non-null candidate, in the order on-duty
     * shift, driving shift, then on-duty cycle. Home-base and cycle-reset entries are not
     * included, and the list is empty when nothing is pending.
     */
    @Override
    public List<Violation> getNextViolations(Driver currentDriver, Event newEvent, DriverAcum currentAcum, int ruleSetID, int drivingLimitAmount, int onDutyLimitAmount, int cycleOnDutyLimitAmount, int cycleUSADays, int shiftUSAHours, double adjustExtraHours) {
        List<Violation> resultViolationCollection = new ArrayList<>();
        String newDutyStatus = EventBL.GetNewDutyStatus(newEvent);
        long newTimestamp = System.currentTimeMillis() / 1000; // Current time
        double offDutyHours = ((double) newTimestamp - (double) newEvent.getTimestamp()) / 3600.0;
        boolean resetShift = false;
        boolean resetCycle = false;
        boolean isOff_PU_SB = newDutyStatus.equals("OFF") || newDutyStatus.equals("PU") || newDutyStatus.equals("SB");
        if (isOff_PU_SB) {
            int shiftResetHours = EventManagerUtil.getShiftResetHours(ruleSetID);
            int cycleResetHours = EventManagerUtil.getCycleResetHours(ruleSetID, currentAcum);
            double timeResetShift = offDutyHours + EventManagerUtil.getOffDutyDuration(ruleSetID, newEvent);
            resetShift = timeResetShift >= shiftResetHours; //Check reset shift
            resetCycle = timeResetShift >= cycleResetHours;  //Check reset cycle
        }

        if (!resetShift) {
            Violation nextShiftOnDutyViolation = buildNextShiftOnDutyViolation(newEvent, currentAcum, newTimestamp, EventManagerUtil.getOnDutyShiftHoursAmount(currentDriver.getRuleSet(), 0, false, currentDriver.getShortHaulEnabled() == 1), ruleSetID, adjustExtraHours);
            if (nextShiftOnDutyViolation != null) {
                resultViolationCollection.add(nextShiftOnDutyViolation);
            }
            if (newDutyStatus.equals("D")) {
                Violation nextShiftDrivingViolation = buildNextShiftDrivingViolation(currentAcum, newDutyStatus, offDutyHours, newTimestamp, drivingLimitAmount, ruleSetID, adjustExtraHours);
                if (nextShiftDrivingViolation != null) {
                    resultViolationCollection.add(nextShiftDrivingViolation);
                }
            }
        }

        if (!resetCycle && !isOff_PU_SB) {
            Violation nextOnDutyCycleViolation = buildNextOnDutyCycleViolation(currentAcum, newDutyStatus, newEvent.getTimestamp(), newTimestamp, cycleOnDutyLimitAmount, ruleSetID, adjustExtraHours);
            if (nextOnDutyCycleViolation != null) {
                resultViolationCollection.add(nextOnDutyCycleViolation);
            }
        }

        return resultViolationCollection;
    }
}
