package bussinessLogic.violations;

import apollo.hos.R;

import bussinessLogic.EventBL;
import bussinessLogic.rulesets.EventManagerUtil;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Violation;
import modelClasses.event.Event;

import utils.MyApplication;

/**
 * Violation manager for the oilfield ruleset, covering break, shift on-duty, shift driving and
 * on-duty cycle deadlines. Timestamps are epoch seconds and accumulators are hours. extraHoursGoal
 * pushes every deadline later by that many hours.
 */
public class OilfieldViolationManager implements ViolationManager{

    /**
     * Returns the earliest upcoming violation, or null. Its checks must be kept in step with
     * getNextViolations.
     */
    @Override
    public Violation getNextViolation(Driver d, Event eventToProcess, DriverAcum da, int ruleset, int shiftDrivingHours, int shiftOnDutyHours, int cycleHours, int dailyDrivingHours, int dailyOnDutyHours, double extraHoursGoal) {

        //** Variable to save violation instance
        Violation minV = null;
        Violation auxV;

        //** Duty status variable
        String dutyStatus = EventBL.GetNewDutyStatus(eventToProcess);

        //** Current time in seconds
        long now = System.currentTimeMillis() / 1000;

        //** Time from last saved event to now
        double elapsedTime = (double)(now-eventToProcess.getTimestamp())/(double)3600;

        //** If current driver status is OFF/PU/SB/ON-WT then we add the time between events to
        //** the real acumulated OFF/PU/SB/ON-WT
        int isOffDuty = dutyStatus.equals("OFF") ||
                        dutyStatus.equals("PU") ||
                        dutyStatus.equals("SB") ||
                        dutyStatus.equals("ON-WT")
                        ? 1 : 0;

        // Both resets compare getOffDutyDuration plus the time in the current status against the
        // ruleset's reset hours. ON-WT is among the statuses that count, and waiting time is not
        // split out as in the Canada manager.
        int cycleReset = 0;
        int shiftReset = 0;
        double offDutyElapsedTime = 0.;

        //** Get OFF/PU/SB/ON-WT acumulated if current status is OFF duty
        if(isOffDuty == 1) {
            //** Get Shift Reset hours
            int shiftResetHours = EventManagerUtil.getShiftResetHours(ruleset);

            //** Get Cycle Reset hours
            int cycleResetHours = EventManagerUtil.getCycleResetHours(ruleset, da);

            //** Add the difference between lastEvent timestamp and current time
            offDutyElapsedTime = EventManagerUtil.getOffDutyDuration(ruleset, eventToProcess) + elapsedTime;

            //** If current component of OFF time is greater than the OFF time needed for a shift reset then shift reset
            if(offDutyElapsedTime >= (double) shiftResetHours )
                shiftReset = 1;

            //** Same than shift reset but for detect a Cycle reset
            if(offDutyElapsedTime >= (double) cycleResetHours ) {
                cycleReset = 1;
            }

        }

        //** Verify driver already reset Shift, if so next shift violations will be skipped
        if(shiftReset == 0) {
            // The break check runs only in D or ON. Its result is the first candidate, so later
            // checks replace it only when strictly earlier.
            if(dutyStatus.equals("D") ||
                    dutyStatus.equals("ON") ) {

                auxV = buildNextBreakViolation(da, dutyStatus, now, ruleset, extraHoursGoal);
                if ( auxV != null ) {
                    minV = auxV;
                }
            }

            //** Build next shift on duty violation
            auxV = buildNextShiftOnDutyViolation(eventToProcess, da, now, shiftOnDutyHours, ruleset, extraHoursGoal);
            if ((auxV != null) && ((minV == null) || (auxV.getViolationTimestamp() < minV.getViolationTimestamp())) ) {
                minV = auxV;
            }

            //** If current status is Driving, build shift driving violation
            if(dutyStatus.equals("D")) {
                //** Build next driving violation
                auxV =  buildNextShiftDrivingViolation(da, dutyStatus, elapsedTime, now, shiftDrivingHours, ruleset, extraHoursGoal);
                if ((auxV != null) && ((minV == null) || (auxV.getViolationTimestamp() < minV.getViolationTimestamp())) ) {
                    minV = auxV;
                }
            }
        }

        //** Build next cycle violation
        if(cycleReset == 0 && isOffDuty == 0 ) {
            // Skipped in any OFF, PU, SB or ON-WT status, even before a cycle reset is reached.
            auxV = buildNextOnDutyCycleViolation(da, dutyStatus, eventToProcess.getTimestamp(), now, cycleHours, ruleset, extraHoursGoal);
            if ( (auxV != null) && ((minV == null) || (auxV.getViolationTimestamp() < minV.getViolationTimestamp())) ) {
                minV = auxV;
            }
        }
        return minV;
    }

    /**
     * Shift on-duty deadline, anchored at the event time rather than now. PU and ON-WT time since
     * the event always pushes it later; OFF and SB do so only once they reach 2 hours. Example: a
     * 14-hour limit with 10 accumulated gives event time + 7 hours after 3 hours OFF, but event
     * time + 4 hours after 1 hour OFF.
     */
    private Violation buildNextShiftOnDutyViolation(Event eventToProcess, DriverAcum da, long now, int shiftOnDutyHours, int ruleset, double extraHoursGoal) {
        String eventStatus = EventBL.GetNewDutyStatus(eventToProcess);
        double elapsedTime = (double)(now-eventToProcess.getTimestamp())/(double)3600;
        double vioTimestampElapsedSinceEvent = 0.;
        //PU and waiting time always extend the shift; OFF and SB only after 2 hours
        if(("PU".equals(eventStatus) || "ON-WT".equals(eventStatus)) ||  (elapsedTime >= 2. &&  ("OFF".equals(eventStatus) || "SB".equals(eventStatus)))) {
            vioTimestampElapsedSinceEvent = elapsedTime;
        }

        long vioTimestamp = (long) (extraHoursGoal*3600) + (eventToProcess.getTimestamp() + (long) ((vioTimestampElapsedSinceEvent + shiftOnDutyHours - da.getOnShiftAcum()) * 3600));

        Violation v = null;

        if(vioTimestamp > now) {
            int vioCode = EventManagerUtil.getOnDutyShiftViolationCode(ruleset);
            String description = MyApplication.GetAppContext().getString(R.string.hours_onDuty, shiftOnDutyHours);

            v = new Violation(da.getHosDriverId(), vioTimestamp, vioTimestamp, vioCode, description);
        }

        return v;
    }

    /**
     * Called only while driving; the remaining shift driving hours are counted from now. Example:
     * a 13-hour limit, 9 accumulated and 1 hour into the drive give now + 3 hours, before
     * extraHoursGoal is added.
     */
    private Violation buildNextShiftDrivingViolation(DriverAcum da, String dutyStatus, double elapsedTime, long now, int shiftDrivingHours, int ruleset, double extraHoursGoal) {
        Violation v = null;

        //current time is passed with whatever is remaining driving time
        long vioTimestamp = (long) ((shiftDrivingHours - da.getDrvShiftAcum() - elapsedTime) * 3600) + now + (long) (extraHoursGoal*3600);

        if(vioTimestamp > now) {
            int vioCode = EventManagerUtil.getDrivingShiftViolationCode(ruleset);
            String description = MyApplication.GetAppContext().getString(R.string.hours_driving, shiftDrivingHours);

            v = new Violation(da.getHosDriverId(), vioTimestamp, vioTimestamp, vioCode, description);
        }

        return v;
    }

    /**
     * The deadline reduces to the last break time plus the ruleset's break hours, since now
     * cancels out. Example: with 8 break hours and the last break 5 hours ago, it falls at now + 3
     * hours. The violation code is always 4.
     */
    private Violation buildNextBreakViolation(DriverAcum da, String dutyStatus, long now, int ruleset, double extraHoursGoal) {
        Violation v = null;

        int shiftBreakHours = EventManagerUtil.GetShiftBreakHoursAmount(ruleset);

        long vioT = (long) (now + ( shiftBreakHours- ((now - da.getLastBreakTimestamp()) / (double)3600) ) * 3600) + (long) (extraHoursGoal*3600);
        if (vioT > now) {

            String description = MyApplication.GetAppContext().getString(R.string.break_minutes);

            v = new Violation(da.getHosDriverId(), vioT, vioT, 4, description);
        }
        return v;
    }

    private Violation buildNextOnDutyCycleViolation(DriverAcum da, String dutyStatus, long eventTimestamp, long now, int onCycleViolationHours, int rulesetId, double extraShiftGoal) {

        Violation violation = null;

        // Anchored at the event time; the callers run this only while not in an OFF status.
        // Example: a 70-hour cycle with 60 accumulated gives event time + 10 hours.
        long vioTimestamp = (long) ( (onCycleViolationHours - da.getOnCycleAcum()) * 3600 ) + eventTimestamp + (long) (extraShiftGoal*3600);
        if(vioTimestamp > now) {

            int vioCode = EventManagerUtil.getOnDutyCycleViolationCode(rulesetId);
            String description = MyApplication.GetAppContext().getString(R.string.hours_cycle_onDuty, onCycleViolationHours);

            violation = new Violation(da.getHosDriverId(), vioTimestamp, vioTimestamp, vioCode, description);
        }

        return violation;
    }


    /**
     * Runs the same checks as getNextViolation but returns every upcoming violation in check
     * order, unsorted. The list is empty, never null, when none is pending.
     */
    @Override
    public List<Violation> getNextViolations(Driver d, Event eventToProcess, DriverAcum da, int ruleset, int shiftDrivingHours, int shiftOnDutyHours, int cycleHours, int dailyDrivingHours, int dailyOnDutyHours, double extraHoursGoal) {
        //** List to save next violations
        List<Violation> allNextViolations = new ArrayList<>();

        //** Variable stores violations instance
        Violation auxV;

        //** Duty status variable
        String dutyStatus = EventBL.GetNewDutyStatus(eventToProcess);

        //** Current time in seconds
        long now = System.currentTimeMillis() / 1000;

        //** Time from last saved event to now
        double elapsedTime = (double)(now-eventToProcess.getTimestamp())/(double)3600;

        //** If current driver status is OFF/PU/SB/ON-WT then we add the time between events to
        //** the real acumulated OFF/PU/SB/ON-WT
        int isOffDuty = dutyStatus.equals("OFF") ||
                      dutyStatus.equals("PU") ||
                      dutyStatus.equals("SB") ||
                      dutyStatus.equals("ON-WT")
                      ? 1 : 0;

        int cycleReset = 0;
        int shiftReset = 0;
        double offDutyElapsedTime = 0.;

        //** Get OFF/PU/SB or ON-WT acumulated if current status is OFF duty
        if(isOffDuty == 1) {
            //** Get Shift Reset hours
            int shiftResetHours = EventManagerUtil.getShiftResetHours(ruleset);

            //** Get Cycle Reset hours
            int cycleResetHours = EventManagerUtil.getCycleResetHours(ruleset, da);

            //** Add the difference between lastEvent timestamp and current time
            offDutyElapsedTime = EventManagerUtil.getOffDutyDuration(ruleset, eventToProcess) + elapsedTime;

            //** If current component of OFF time is greater than the OFF time needed for a shift reset then shift reset
            if(offDutyElapsedTime >= (double) shiftResetHours )
                shiftReset = 1;

            //** Same than shift reset but for detect a Cycle reset
            if(offDutyElapsedTime >= (double) cycleResetHours ) {
                cycleReset = 1;
            }
        }

        //** Verify driver already reset Shift, if so next shift violations will be skipped
        if(shiftReset == 0) {
            if(dutyStatus.equals("D") ||
               dutyStatus.equals("ON") ) {

                // Build next break pending violations
                auxV = buildNextBreakViolation(da, dutyStatus, now, ruleset, extraHoursGoal);
                if (auxV != null) allNextViolations.add(auxV);
            }

            //** Build next duty violation
            auxV = buildNextShiftOnDutyViolation(eventToProcess, da, now, shiftOnDutyHours, ruleset, extraHoursGoal);
            if (auxV != null) {
                allNextViolations.add(auxV);
            }

            //** If current status is Driving, build shift driving violation
            if(dutyStatus.equals("D")) {
                //** Build next driving violation
                auxV = buildNextShiftDrivingViolation(da, dutyStatus, elapsedTime, now, shiftDrivingHours, ruleset, extraHoursGoal);
                if (auxV != null) {
                    allNextViolations.add(auxV);
                }
            }
        }

        //** Build next cycle violation
        if(cycleReset == 0 && isOffDuty == 0 ){
            auxV = buildNextOnDutyCycleViolation(da, dutyStatus, eventToProcess.getTimestamp(), now, cycleHours, ruleset, extraHoursGoal);
            if(auxV != null) {
                allNextViolations.add(auxV);
            }
        }
        return allNextViolations;
    }
}
