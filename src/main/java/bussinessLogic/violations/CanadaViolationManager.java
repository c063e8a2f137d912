package bussinessLogic.violations;

import apollo.hos.R;

import bussinessLogic.EventBL;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.rulesets.canada.DayEventDynamicManagerCanada;
import bussinessLogic.rulesets.canada.EventManagerCanada;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Violation;
import modelClasses.event.Event;

import utils.MyApplication;

public class CanadaViolationManager implements ViolationManager {
    @Override
    public Violation getNextViolation(Driver driver, Event event, DriverAcum acum, int ruleSet, int shiftSetApplied, int onDutyShiftSetApplied,int cycleSetApplied, int dailySetApplied, int onDutyDailySetApplied, double nextTripTimeEstimated){
        Violation violation = null;
        Violation nextOnDutyDailyViolation = null;
        Violation nextDailyViolation = null;
        Violation nextCycleViolation = null;
        Violation nextOffDailyTimeViolation = null;
        Violation nextDeferralTimeViolation = null;
        Violation nextOffTimeViolation = null;
        Violation nextOnDutyWithoutBreakViolation = null;
        Violation nextShiftDrivingViolation = null;
        Violation nextOnShiftDutyViolation = null;
        Violation nextShiftViolation = null;

        // get data for violations
        String newStatus = bussinessLogic.EventBL.GetNewDutyStatus(event);
        long now = System.currentTimeMillis() / 1000L;

        //Seconds to hours
        double drivingInMiliSec = ((now - event.getTimestamp()));
        double drivingInHours = drivingInMiliSec / 3600.0;

        //Total Off Duty time including current Off event.
        double offDuty = EventManagerUtil.getOffDutyDuration(ruleSet, event);
        double offDutyDaily = acum.getOffDailyAcum();
        boolean shiftReset = false;
        boolean cycleReset = false;

        // check if new status is Off Duty and if it meets OffDuty conditions
        if(newStatus.equals("OFF") || newStatus.equals("PU") || newStatus.equals("SB")) {
            offDuty += drivingInHours;
            offDutyDaily += drivingInHours;
            // Only an off-type status (OFF, PU or SB) can complete a reset. The ongoing off time
            // is added first, so a reset reached right now already suppresses the shift and cycle
            // checks below.
            if(offDuty >= EventManagerUtil.getShiftResetHours(ruleSet)) shiftReset = true;
            double cycleResetHours = EventManagerUtil.getCycleResetHours(ruleSet, acum);
            if(offDuty >= cycleResetHours) cycleReset = true;
        }
        // build next daily driving violation
        nextDailyViolation = buildNextDailyDrivingViolation(acum, newStatus, event.getTimestamp(), drivingInHours, now, dailySetApplied, ruleSet, driver.getJurisdictionCode(), nextTripTimeEstimated);

        if(nextDailyViolation != null) {
            violation = nextDailyViolation;
        }
        // build next on duty daily violation
        nextOnDutyDailyViolation = buildNextOnDutyDailyViolation(acum, newStatus, event.getTimestamp(), drivingInHours, now, onDutyDailySetApplied, ruleSet, nextTripTimeEstimated);

        if(nextOnDutyDailyViolation != null){
            // The earliest violation wins. Because the comparison is strict (<), a tie keeps the
            // violation that was computed first, so the order of these steps decides which of two
            // equal-time violations is returned.
            if(nextDailyViolation == null || nextOnDutyDailyViolation.getViolationTimestamp() < nextDailyViolation.getViolationTimestamp()) {
                violation = nextOnDutyDailyViolation;
            }
        }

        // check if any reset happened
        if(!shiftReset) {
            // build next shift driving violation
            nextShiftDrivingViolation = buildNextShiftDrivingViolation(acum, newStatus, drivingInHours, now, shiftSetApplied, ruleSet, nextTripTimeEstimated);
            if (nextShiftDrivingViolation != null) {
                if (violation == null || nextShiftDrivingViolation.getViolationTimestamp() < violation.getViolationTimestamp()) {
                    violation = nextShiftDrivingViolation;
                }
            }

            //build next on shift violation
            nextOnShiftDutyViolation = buildNextShiftOnDutyViolation(acum, newStatus, drivingInHours, now, onDutyShiftSetApplied, ruleSet, nextTripTimeEstimated);

            if(nextOnShiftDutyViolation != null){
                if(violation == null || nextOnShiftDutyViolation.getViolationTimestamp() < violation.getViolationTimestamp()){
                    violation = nextOnShiftDutyViolation;
                }
            }

            // build next shift violation
            nextShiftViolation = buildNextShiftViolation(event, acum, now, ruleSet, newStatus, driver, nextTripTimeEstimated);
            if(nextShiftViolation != null){
                if(violation == null || nextShiftViolation.getViolationTimestamp() < violation.getViolationTimestamp()){
                    violation = nextShiftViolation;
                }
            }
        }

        // ruleset 6 without a 24 hour off period
        if(ruleSet == 6 && (event.getOffAcum() + drivingInHours < 24.0)) {
            // build next on duty violation without a 24 hour break
            nextOnDutyWithoutBreakViolation = buildNextOnDutyViolationWithoutBreak(acum, now, newStatus, drivingInHours, nextTripTimeEstimated, driver);
            if(nextOnDutyWithoutBreakViolation != null){
                if(violation == null || nextOnDutyWithoutBreakViolation.getViolationTimestamp() < violation.getViolationTimestamp()){
                    violation = nextOnDutyWithoutBreakViolation;
                }
            }
        }
        // After a cycle reset, the cycle on-duty total starts over, so no cycle violation is
        // predicted.
        if(!cycleReset) {
            // build next cycle violation
            nextCycleViolation = buildNextOnDutyCycleViolation(acum, event.getTimestamp(), now, cycleSetApplied, ruleSet, newStatus, nextTripTimeEstimated);
            if(nextCycleViolation != null){
                if(violation == null || nextCycleViolation.getViolationTimestamp() < violation.getViolationTimestamp()){
                    violation = nextCycleViolation;
                }
            }

        }
        //Next Off Daily violation
        nextOffDailyTimeViolation = buildNextOffDailyTimeViolation(acum, event, drivingInHours, now, offDutyDaily, driver);
        if(nextOffDailyTimeViolation != null){
            if(violation == null || nextOffDailyTimeViolation.getViolationTimestamp() < violation.getViolationTimestamp())
                violation = nextOffDailyTimeViolation;
        }
        //Next deferral time violation (only for deferral day == 2 while not off duty)
        if(acum.getDeferralDay() == 2 && !(newStatus.equals("OFF") || newStatus.equals("PU") || newStatus.equals("SB")) && acum.getOff10HDaily() == 0 && acum.getOffDutyTimeDeferred() > 0) {
            nextDeferralTimeViolation = buildDeferralTimeViolation(acum, event, drivingInHours, now, offDutyDaily, driver);
            if (nextDeferralTimeViolation != null) {
                if (violation == null || nextDeferralTimeViolation.getViolationTimestamp() < violation.getViolationTimestamp())
                    violation = nextDeferralTimeViolation;
            }
        }

        //Next off violation for within 24h
        if(acum.getVio24Off() == 0 && acum.getOff24HTimestamp() > 0) {
            nextOffTimeViolation = buildNext24HOffDailyTimeViolation(acum, now, offDuty, driver, nextTripTimeEstimated);
            if (nextOffTimeViolation != null) {
                if (violation == null || nextOffTimeViolation.getViolationTimestamp() < violation.getViolationTimestamp())
                    violation = nextOffTimeViolation;
            }
        }

        return violation;
    }

    @Override
    public List<Violation> getNextViolations(Driver driver, Event event, DriverAcum acum, int ruleSet, int shiftSetApplied, int onDutyShiftSetApplied, int cycleSetApplied, int dailySetApplied, int onDutyDailySetApplied, double nextTripTimeEstimated) {
        // Collects every candidate violation, unsorted and in computation order. Null results are
        // skipped.
        List<Violation> nextPossibleViolations = new ArrayList<Violation>();
        Violation violation = null;

        String newStatus = bussinessLogic.EventBL.GetNewDutyStatus(event);
        long now = System.currentTimeMillis() / 1000L;

        //Seconds to hours
        double drivingInMiliSec = ((now - event.getTimestamp()));
        double drivingInHours = drivingInMiliSec / 3600.0;


        //Total Off Duty time including current Off event.
        double offDuty = EventManagerUtil.getOffDutyDuration(ruleSet, event);
        double offDutyDaily = acum.getOffDailyAcum();
        boolean shiftReset = false;
        boolean cycleReset = false;

        if(newStatus.equals("OFF") || newStatus.equals("PU") || newStatus.equals("SB")) {
            offDuty += drivingInHours;
            offDutyDaily += drivingInHours;
            if(offDuty >= EventManagerUtil.getShiftResetHours(ruleSet)) shiftReset = true;
            double cycleResetHours = EventManagerUtil.getCycleResetHours(ruleSet, acum);
            if(offDuty >= cycleResetHours) cycleReset = true;
        }

        // build next daily driving violation
        violation = buildNextDailyDrivingViolation(acum, newStatus, event.getTimestamp(), drivingInHours, now, dailySetApplied, ruleSet, driver.getJurisdictionCode(), nextTripTimeEstimated);
        if(violation != null) nextPossibleViolations.add(violation);

        // build next on duty daily violation
        violation = null;
        violation = buildNextOnDutyDailyViolation(acum, newStatus, event.getTimestamp(), drivingInHours, now, onDutyDailySetApplied, ruleSet, nextTripTimeEstimated);
        if(violation != null) nextPossibleViolations.add(violation);

        // check if any reset happened
        if(shiftReset == false) {
            // build next shift driving violation
            violation = null;
            violation = buildNextShiftDrivingViolation(acum, newStatus, drivingInHours, now, shiftSetApplied, ruleSet, nextTripTimeEstimated);
            if(violation != null) nextPossibleViolations.add(violation);

            //build next on shift violation
            violation = null;
            violation = buildNextShiftOnDutyViolation(acum, newStatus, drivingInHours, now, onDutyShiftSetApplied, ruleSet, nextTripTimeEstimated);
            if(violation != null) nextPossibleViolations.add(violation);

            // build next shift violation
            violation = null;
            violation = buildNextShiftViolation(event, acum, now, ruleSet, newStatus, driver, nextTripTimeEstimated);
            if(violation != null) nextPossibleViolations.add(violation);
        }
        // ruleset 6 without a 24 hour off period
        if(ruleSet == 6 && (event.getOffAcum() + drivingInHours < 24.0)) {
            violation = null;
            // build next on duty violation without a 24 hour break
            violation = buildNextOnDutyViolationWithoutBreak(acum, now, newStatus, drivingInHours, nextTripTimeEstimated, driver);
            if(violation != null) nextPossibleViolations.add(violation);
        }
        if(cycleReset == false) {
            violation = null;
            // build next cycle violation
            violation = buildNextOnDutyCycleViolation(acum, event.getTimestamp(), now, cycleSetApplied, ruleSet, newStatus, nextTripTimeEstimated);
            if(violation != null) nextPossibleViolations.add(violation);
        }
        //Next Off Daily violation
        violation = buildNextOffDailyTimeViolation(acum, event, drivingInHours, now, offDutyDaily, driver);
        if(violation != null) nextPossibleViolations.add(violation);

        //Next deferral time violation (only for deferral day == 2 while not off duty)
        if(acum.getDeferralDay() == 2 && !(newStatus.equals("OFF") || newStatus.equals("PU") || newStatus.equals("SB")) && acum.getOff10HDaily() == 0 && acum.getOffDutyTimeDeferred() > 0) {
            violation = null;
            violation = buildDeferralTimeViolation(acum, event, drivingInHours, now, offDutyDaily, driver);
            if (violation != null) nextPossibleViolations.add(violation);
        }

        //Next off violation for within 24h
        if(acum.getVio24Off() == 0 && acum.getOff24HTimestamp() > 0) {
            violation = null;
            violation = buildNext24HOffDailyTimeViolation(acum, now, offDuty, driver, nextTripTimeEstimated);
            if (violation != null) nextPossibleViolations.add(violation);
        }

        return nextPossibleViolations;
    }

    /**
     * Zeroes only the daily accumulators. Shift and cycle totals are kept.
     */
    private static void ResetDay(DriverAcum acum){
        acum.setDrvDailyAcum(0);
        acum.setOff10HDaily(0);
        acum.setOff8HDailyAcum(0);
        acum.setOffDailyAcum(0);
        acum.setOnDailyAcum(0);
        acum.setSb10HDaily(0);
        acum.setSb8H(0);
        acum.setSb8HDaily(0);
        acum.setSbDailyAcum(0);
        acum.setOff2HDailyAcum(0);
    }

    /*
    * Building method for next driving daily violation
    *
    * @param acum - driver acumulators
    * @param newStatus - new duty status
    * @param eventTimestamp - event time stamp
    * @param drivingInHours - working time elapsed since last event
    * @param now - current time
    * @param dailyRuleSet - ruleset applied for daily driving driver
    * @param ruleSet - ruleset applied for driver
    * @param jurisdictionCode - driver state
    * @param nextTripTimeEstimated - time to travel trip
    * @return next daily driving violation
    * */
    private Violation buildNextDailyDrivingViolation(DriverAcum acum, String newStatus, long eventTimestamp, double drivingInHours, long now, int dailyRuleSet, int ruleSet, int jurisdictionCode, double nextTripTimeEstimated) {
        Violation nextDailyViolation = null;
        long nextDailyViolationTs = 0;

        // get data for violations
        String nextDailyViolationString = "";

        // check that it is not deferral day 1
        if(acum.getDeferralDay() != 1){
            // check if current status is driving
            if(newStatus.equals("D")){
                // calculate next daily violation timestamp
                long startDayTime = EventManagerCanada.GetDayStartTime(acum.getDayStartTimestamp(), now);
                boolean startDayInStatus = (EventManagerCanada.GetStartDayInsideStatus(startDayTime, eventTimestamp, now) > 0);

                double hoursLeft;
                if(startDayInStatus){
                    // When the day started during the current status, only the time since the day
                    // start counts. The accumulator from the previous day is ignored.
                    hoursLeft = dailyRuleSet - (now - startDayTime)/3600.0;
                }else{
                    // Otherwise the daily accumulator plus the time since the event is consumed.
                    // For example, with a 13 h rule, 10 h accumulated and 1.5 h since the event,
                    // 1.5 h are left (5400 s).
                    hoursLeft = dailyRuleSet - acum.getDrvDailyAcum() - drivingInHours;
                }

                nextDailyViolationTs = (long)(now + hoursLeft * 3600.0);
                nextDailyViolationTs += (long)(nextTripTimeEstimated * 3600);

                // A non-positive remainder pushes the timestamp to now or earlier, so no violation
                // is built.
                if (nextDailyViolationTs > now){
                    // set violation code
                    int nextDailyViolationCode = EventManagerUtil.getDrivingDailyViolationCode(ruleSet, acum.getDeferralDay(), jurisdictionCode);

                    // build violation string
                    nextDailyViolationString = MyApplication.GetAppContext().getString(R.string.hours_driving_daily, dailyRuleSet);

                    // build and return violation
                    nextDailyViolation = new Violation(acum.getHosDriverId(), nextDailyViolationTs, nextDailyViolationTs, nextDailyViolationCode, nextDailyViolationString);
                }
            }
        }
        return nextDailyViolation;
    }

    /*
    * Building method for next driving shift violation
    *
    * @param acum - driver acumulators
    * @param newStatus - new duty status
    * @param drivingInHours - working time elapsed since last event
    * @param now - current time
    * @param shiftDrvRuleSet - ruleset applied for shift driving driver
    * @param ruleSet - ruleset applied for driver
    * @param nextTripTimeEstimated - time to travel trip
    * @return next shift driving violation
    * */
    private Violation buildNextShiftDrivingViolation(DriverAcum acum, String newStatus, double drivingInHours, long now, int shiftDrvRuleSet, int ruleSet, double nextTripTimeEstimated) {
        Violation nextShiftDrivingViolation = null;
        long nextShiftDrivingViolationTs = 0;

        // get data for violations
        String nextShiftDrivingViolationString = "";

        // check if current status is driving
        if(newStatus.equals("D")){
            // Hours left are the shift limit minus shift driving minus the time since the event.
            // For example, 13 - 10 - 1 = 2 h gives now + 7200.
            nextShiftDrivingViolationTs = (long)(now + (shiftDrvRuleSet - acum.getDrvShiftAcum() - drivingInHours) * 3600);
            nextShiftDrivingViolationTs += (long)(nextTripTimeEstimated*3600);
            if (nextShiftDrivingViolationTs > now){
                // set violation code
                int nextShiftDrivingViolationCode = EventManagerUtil.getDrivingShiftViolationCode(ruleSet);

                // build violation string
                nextShiftDrivingViolationString = MyApplication.GetAppContext().getString(R.string.hours_driving, shiftDrvRuleSet);

                // build and return violation
                nextShiftDrivingViolation = new Violation(acum.getHosDriverId(), nextShiftDrivingViolationTs, nextShiftDrivingViolationTs, nextShiftDrivingViolationCode, nextShiftDrivingViolationString);
            }
        }
        return nextShiftDrivingViolation;
    }

    /*
    * Building method for next on duty shift violation
    *
    * @param acum - driver acumulators
    * @param newStatus - new duty status
    * @param drivingInHours - working time elapsed since last event
    * @param now - current time
    * @param onShiftDrvRuleSet - ruleset applied for shift driving driver
    * @param ruleSet - ruleset applied for driver
    * @param nextTripTimeEstimated - time to travel trip
    * @return next on duty shift violation
    * */
    private Violation buildNextShiftOnDutyViolation(DriverAcum acum, String newStatus, double drivingInHours, long now, int onShiftDrvRuleSet, int ruleSet, double nextTripTimeEstimated) {
        Violation nextShiftOnDutyViolation = null;
        long nextShiftOnDutyViolationTs = 0;

        // get data for violations
        String nextShiftOnDutyViolationString = "";

        // check if current status is not OFF, PU or SB
        if(!newStatus.equals("OFF") && !newStatus.equals("PU") && !newStatus.equals("SB")){
            // Same formula as shift driving, using the on-duty shift accumulator. For example, 14
            // - 11 - 0.5 = 2.5 h gives now + 9000.
            nextShiftOnDutyViolationTs = (long)(now + (onShiftDrvRuleSet - acum.getOnShiftAcum() - drivingInHours) * 3600);
            nextShiftOnDutyViolationTs += (long)(nextTripTimeEstimated*3600);
            if (nextShiftOnDutyViolationTs > now){
                // set violation code
                int nextShiftOnDutyViolationCode = EventManagerUtil.getOnDutyShiftViolationCode(ruleSet);

                // build violation string
                nextShiftOnDutyViolationString = MyApplication.GetAppContext().getString(R.string.hours_onDuty, onShiftDrvRuleSet);

                // build and return violation
                nextShiftOnDutyViolation = new Violation(acum.getHosDriverId(), nextShiftOnDutyViolationTs, nextShiftOnDutyViolationTs, nextShiftOnDutyViolationCode, nextShiftOnDutyViolationString);
            }
        }
        return nextShiftOnDutyViolation;
    }

    /*
    * Building method for next on duty daily violation
    *
    * @param acum - driver acumulators
    * @param newStatus - new duty status
    * @param eventTimestamp - event time stamp
    * @param drivingInHours - working time elapsed since last event
    * @param now - current time
    * @param onDrvRuleSet - ruleset applied for daily on duty driver
    * @param ruleSet - ruleset applied for driver
    * @param nextTripTimeEstimated - time to travel trip
    * @return next on duty daily violation
    * */
    private Violation buildNextOnDutyDailyViolation(DriverAcum acum, String newStatus, long eventTimestamp, double drivingInHours, long now, int onDrvRuleSet, int ruleSet, double nextTripTimeEstimated) {
        Violation nextOnDutyDailyViolation = null;
        long nextOnDutyDailyViolationTs = 0;

        // get data for violations
        String nextOnDutyDailyViolationString = "";

        // check if current status is not OFF, PU or SB and no deferral day is logged
        if(!newStatus.equals("OFF") && !newStatus.equals("PU") && !newStatus.equals("SB") && acum.getDeferralDay() == 0){
            long startDayTime = EventManagerCanada.GetDayStartTime(acum.getDayStartTimestamp(), now);
            boolean startDayInStatus = (EventManagerCanada.GetStartDayInsideStatus(startDayTime, eventTimestamp, now) > 0);

            double hoursLeft;
            if(startDayInStatus){
                // Same day-start split as daily driving: inside the status, only the hours since
                // the day start count toward the limit.
                hoursLeft = onDrvRuleSet - (now - startDayTime)/3600.0;
            }else {
                hoursLeft = onDrvRuleSet - acum.getOnDailyAcum() - drivingInHours;
            }

            nextOnDutyDailyViolationTs = (long)(now + hoursLeft * 3600.0);
            nextOnDutyDailyViolationTs += (long)(nextTripTimeEstimated*3600);

            if (nextOnDutyDailyViolationTs > now) {
                // set violation code
                int nextOnDutyDailyViolationCode = EventManagerUtil.getOnDutyDailyViolationCode(ruleSet);

                // build violation string
                nextOnDutyDailyViolationString = MyApplication.GetAppContext().getString(R.string.hours_onDuty_daily, onDrvRuleSet);

                // build and return violation
                nextOnDutyDailyViolation = new Violation(acum.getHosDriverId(), nextOnDutyDailyViolationTs, nextOnDutyDailyViolationTs, nextOnDutyDailyViolationCode, nextOnDutyDailyViolationString);
            }
        }
        return nextOnDutyDailyViolation;
    }

    /*
     * Building method for next on duty violation without a 24 hour break
     *
     * @param acum - driver acumulators
     * @param nowTimestamp - current time
     * @param newStatus - new duty status
     * @param drivingInHours - working time elapsed since last event
     * @param nextTripTimeEstimated - time to travel trip
     * @param driver - driver object
     * @return next on duty violation without a 24 hour break
     * */
    private Violation buildNextOnDutyViolationWithoutBreak(DriverAcum acum, long nowTimestamp, String newStatus, double drivingInHours, double nextTripTimeEstimated, Driver driver) {
        // Get information necessary for violation
        double maxOnDutyHoursIn14DayShift = (double)EventManagerUtil.getOnDutyAmountFor24HoursOffInCycle2(driver.getRuleSet(), driver.getJurisdictionCode());
        int maxHoursVioCode = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());

        // Check if status is Off duty
        boolean logDriverIntoOFFMode = (newStatus.equals("OFF") || newStatus.equals("PU") || newStatus.equals("SB"));

        if (logDriverIntoOFFMode) return null;

        // No violation when the cycle started more than 24 hours before the last 24 hour off period
        if (acum.getCycleStartTimestamp() < acum.getOff24HTimestamp() - 86400.0) {
            return null;
        }

        double maxDrivingHoursForTripIn14Days = (acum.getOnCycleAcum() + drivingInHours);

        //No violation when the on duty hours already reach the limit
        if (maxOnDutyHoursIn14DayShift <= maxDrivingHoursForTripIn14Days)
            return null;

        //Next off violation timestamp
        long nextViolationTs = (long)(nowTimestamp + (maxOnDutyHoursIn14DayShift - maxDrivingHoursForTripIn14Days) * 3600.0);
        nextViolationTs += (long)(nextTripTimeEstimated*3600.0);

        if (nowTimestamp >= nextViolationTs)
            return null;

        //Create violation
        String nextOnDutyViolationString = MyApplication.GetAppContext().getString(R.string.hours_off_cycle2);
        return new Violation(acum.getHosDriverId(), nextViolationTs, nextViolationTs, maxHoursVioCode, nextOnDutyViolationString);

    }

    /*
    * Building method for next on duty (Cycle) violation
    *
    * @param acum - driver acumulators
    * @param eventTimestamp - event time stamp
    * @param nowTimestamp - current time
    * @param cycleRuleSet - ruleset applied for cycle driver
    * @param ruleSet - ruleset applied for driver
    * @param newStatus - new duty status
    * @param nextTripTimeEstimated - time to travel trip
    * @return next on duty cycle violation
    * */
    private Violation buildNextOnDutyCycleViolation(DriverAcum acum, long eventTimestamp, long nowTimestamp, int cycleRuleSet, int ruleSet, String newStatus, double nextTripTimeEstimated) {
        Violation nextOnDutyCycleViolation = null;
        long nextOnDutyCycleViolationTs = 0;

        // get data for violations
        String nextOnDutyCycleViolationString = "";

        // check if current status is not OFF, PU or SB
        if(!newStatus.equals("OFF") && !newStatus.equals("PU") && !newStatus.equals("SB")){
            // This is anchored at the event timestamp, not at now. The time elapsed since the
            // event is not subtracted here, and only timestamps after now are kept. For example, a
            // 70 h cycle with 65 h accumulated gives eventTimestamp + 18000.
            nextOnDutyCycleViolationTs = eventTimestamp + (long)((cycleRuleSet - acum.getOnCycleAcum()) * 3600);
            nextOnDutyCycleViolationTs += (long)(3600 * nextTripTimeEstimated);
            if (nextOnDutyCycleViolationTs > nowTimestamp){
                int nextOnDutyCycleViolationCode = EventManagerUtil.getOnDutyCycleViolationCode(ruleSet);

                // build violation string
                nextOnDutyCycleViolationString = MyApplication.GetAppContext().getString(R.string.hours_cycle_onDuty, cycleRuleSet);

                // build and return violation
                nextOnDutyCycleViolation = new Violation(acum.getHosDriverId(), nextOnDutyCycleViolationTs, nextOnDutyCycleViolationTs, nextOnDutyCycleViolationCode, nextOnDutyCycleViolationString);
            }
        }
        return nextOnDutyCycleViolation;
    }

    /*
    * Building method for next shift violation
    *
    * @param event - last event
    * @param acum - driver acumulators
    * @param now -  current time
    * @param ruleSet - ruleset applied for driver
    * @param newStatus - new duty status
    * @param driver - driver object
    * @param nextTripTimeEstimated - time to travel trip
    * @return next shift violation
    * */
    private Violation buildNextShiftViolation(Event event, DriverAcum acum, long now, int ruleSet, String newStatus, Driver driver, double nextTripTimeEstimated) {
        Violation nextShiftViolation = null;
        long nextShiftViolationTs = 0;

        // get data for violations
        String nextShiftViolationString;

        if(!newStatus.equals("OFF") && !newStatus.equals("PU") && !newStatus.equals("SB")) {
            // check next shift violations
            int shiftHoursAmount = EventManagerUtil.getShiftHoursAmount(ruleSet, driver.getJurisdictionCode());

            // Loads the events from shift start up to the current event, so that the off time
            // within the shift can be measured.
            double driverOffTimeFromStartShift = EventBL.GetOffTimeFromStartShift(driver, acum, event, EventBL.GetEventsByTimestamps(driver.getHosDriverId(), acum.getShiftStartTimestamp(), event.getTimestamp()));
            double driverShiftDrivingHours = (now - acum.getShiftStartTimestamp())/3600.0;

            // create new violation
            nextShiftViolationTs = (long)(now + (shiftHoursAmount + driverOffTimeFromStartShift - driverShiftDrivingHours)*3600);
            nextShiftViolationTs += (long)(nextTripTimeEstimated*3600.0);
            if(nextShiftViolationTs > now){
                // build next shift violation
                int nextShiftViolationCode = EventManagerUtil.getShiftViolationCode(ruleSet);
                nextShiftViolationString = MyApplication.GetAppContext().getString(R.string.hours_elapsed_shift, shiftHoursAmount);

                nextShiftViolation = new Violation(acum.getHosDriverId(), nextShiftViolationTs, nextShiftViolationTs, nextShiftViolationCode, nextShiftViolationString);

            }
       }
       return nextShiftViolation;
    }

    /**
     * Returns off duty next violation.
     *
     * @param acum
     * @param event
     * @param drivingInHours
     * @param now
     * @param offDutyDaily
     * @param driver
     * @return
     */
    private Violation buildNextOffDailyTimeViolation(DriverAcum acum, Event event, double drivingInHours, long now, double offDutyDaily, Driver driver) {
        Violation nextOffDailyTimeViolation = null;
        //Next off daily violation timestamp and its description.
        int maxHoursVioCode;
        int maxHours = 10;
        DriverAcum auxAcum;
        String nextOffDailyTimeViolationString = MyApplication.GetAppContext().getString(R.string.text_violation_off_daily_time);

        // Deferral day 1 uses code 16 with 8 h, deferral day 2 uses code 17 with 20 h, and any
        // other value uses code 15 with the default 10 h.
        if(acum.getDeferralDay() == 1){
            maxHoursVioCode = 16;
            nextOffDailyTimeViolationString = MyApplication.GetAppContext().getString(R.string.text_violation_deferral_day_1);
            maxHours = 8;
        }else if(acum.getDeferralDay() == 2){
            maxHoursVioCode = 17;
            nextOffDailyTimeViolationString = MyApplication.GetAppContext().getString(R.string.text_violation_deferral_day_2);
            maxHours = 20;
        }else{
            maxHoursVioCode = 15;
        }

        //Calculate next 24 hours period timestamp.
        long startDayTime = EventManagerCanada.GetDayStartTime(acum.getDayStartTimestamp(), now);
        long endDayTime = startDayTime + 86400;

        boolean startDayInStatus = (EventManagerCanada.GetStartDayInsideStatus(startDayTime, event.getTimestamp(), now) > 0);

        double hoursLeft = 0;
        if(event.getNewDriverStatus().equals("OFF") || event.getNewDriverStatus().equals("PU") || event.getNewDriverStatus().equals("SB")) {
            if (startDayInStatus) {
                //Clone acumulator to calculate next daily off duty violation.
                auxAcum = (DriverAcum) acum.clone();
                auxAcum.setDayStartTimestamp(startDayTime);

                if(now >= auxAcum.getDayStartTimestamp()) {
                    double startDayDrivingHours = (now - auxAcum.getDayStartTimestamp()) / 3600.0;
                    //Reset driver daily acumulator variables to calculate next off duty violation or other daily violations.
                    ResetDay(auxAcum);
                    //Update acumulators of daily acumulators.
                    DayEventDynamicManagerCanada.updateOffVariablesInsideStartDay(event, auxAcum, drivingInHours - startDayDrivingHours, startDayDrivingHours);
                    hoursLeft = auxAcum.getOffDailyAcum() < maxHours ? maxHours - auxAcum.getOffDailyAcum() : 0;
                }
            } else if(offDutyDaily < maxHours) {
                hoursLeft = maxHours - offDutyDaily;
            }
        }else if(startDayInStatus) {
            // Working since before the day started: no off time yet today.
            hoursLeft = maxHours;
        }else if(offDutyDaily < maxHours) {
            hoursLeft = maxHours - offDutyDaily;
        }

        // This uses an exact comparison. hoursLeft is set to exactly 0 when the off total already
        // meets maxHours, or when no branch assigns it (an off status whose day start falls inside
        // the status but lies after now).
        if(hoursLeft == 0) return null;

        // The violation time is the last moment the missing off hours can still fit before the day
        // ends. For example, with a maximum of 10 h and 6 h already off, 4 h are left and the
        // violation falls at endDayTime - 14400.
        long nextOffVio = endDayTime - (long)(hoursLeft * 3600);

        if(nextOffVio > now) {
            nextOffDailyTimeViolation = new Violation(driver.getHosDriverId(), nextOffVio, nextOffVio, maxHoursVioCode, nextOffDailyTimeViolationString);
        }

        return nextOffDailyTimeViolation;
    }

    /**
     * Returns deferral day 2 off duty next violation.
     *
     * @param acum
     * @param event
     * @param drivingInHours
     * @param now
     * @param offDutyDaily
     * @param driver
     * @return
     */
    private Violation buildDeferralTimeViolation(DriverAcum acum, Event event, double drivingInHours, long now, double offDutyDaily, Driver driver) {
        Violation nextDeferralViolation = null;
        int maxHoursVioCode = 0;
        //Calculate next 24 hours period timestamp.
        long startDayTime = EventManagerCanada.GetDayStartTime(acum.getDayStartTimestamp(), now);

        //Deferred off duty minutes in hours plus 8 hours.
        double maxDeferralHours = (acum.getOffDutyTimeDeferred() / 60.0) + 8.0;

        //End of day minus the required off hours.
        long deferralViolationVio = startDayTime + 86400 - (long)(maxDeferralHours * 3600.0);

        if(deferralViolationVio > now) {
            String vioString = MyApplication.GetAppContext().getString(R.string.text_violation_off_daily_time_consecutive);
            nextDeferralViolation = new Violation(driver.getHosDriverId(), deferralViolationVio, deferralViolationVio, maxHoursVioCode, vioString);
        }

        return nextDeferralViolation;
    }

    //Building method for next invalid 24 hour off period violation
    private Violation buildNext24HOffDailyTimeViolation(DriverAcum acum, long now, double offDuty, Driver driver, double nextTripTimeEstimated) {
        Violation nextOffViolation = null;
        int maxHoursVioCode = 11;
        String vioString = MyApplication.GetAppContext().getString(R.string.text_violation_24h_off_daily_time);

        // When the current off stretch already reaches 24 h, no violation is produced.
        if(offDuty >= 24.0) {
            return null;
        }

        if(driver == null)
            return null;

        //Start of the day of the last 24 hour off period in driver time zone.
        TimeZone TZoneLoc = TimeZone.getTimeZone(driver.TimeZone());
        GregorianCalendar OffDutyStart = new GregorianCalendar(TZoneLoc);
        OffDutyStart.setTimeZone(TZoneLoc);
        OffDutyStart.setTime(new Date(acum.getOff24HTimestamp() * 1000L));
        // Truncates to midnight of the day of the last 24 h off period, in the driver's time zone,
        // before GetDayStartTime aligns it to the driver's day start.
        OffDutyStart.set(Calendar.HOUR_OF_DAY, 0);
        OffDutyStart.set(Calendar.MINUTE, 0);
        OffDutyStart.set(Calendar.SECOND, 0);

        long offDutyStartTime = EventManagerCanada.GetDayStartTime(OffDutyStart.getTimeInMillis() / 1000L, acum.getOff24HTimestamp());
        int shiftStartDay = 14;
        // Adds 14 days (1,209,600 s) to that day start. Only the trip estimate is added on top.
        offDutyStartTime += (long)(shiftStartDay) * 24L * 60L * 60L;

        long nextOffVio = (long)(nextTripTimeEstimated*3600.0) + offDutyStartTime;

        if(nextOffVio > now) {
            nextOffViolation = new Violation(driver.getHosDriverId(), nextOffVio, nextOffVio, maxHoursVioCode, vioString);
        }

        return nextOffViolation;
    }

}
