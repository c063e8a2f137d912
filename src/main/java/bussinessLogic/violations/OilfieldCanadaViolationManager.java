/*
 * Projects, for the Canadian oilfield ruleset, the next hours-of-service violations a driver would
 * hit by staying in the duty status of the given event from now on. Both public methods share one
 * preamble. It finds the duty status and the hours since the event, extends the OFF totals to now
 * when the status is OFF/PU/SB/ON-WT, and decides whether the current OFF stretch already reset
 * the shift. Each private builder then turns a limit into a timestamp, usually now plus the
 * remaining hours times 3600, and returns null when that moment is not after now. getNextViolation
 * keeps the earliest candidate, while getNextViolations returns every candidate in build order.
 */
package bussinessLogic.violations;

import apollo.hos.R;

import bussinessLogic.EventBL;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.rulesets.oilfieldCanada.DayEventDynamicManagerOilfieldCanada;
import bussinessLogic.rulesets.oilfieldCanada.EventManagerOilfieldCanada;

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
import modelClasses.event.EventTypeInfo;

import utils.MyApplication;

/**
 * Holds no fields, so each call depends only on its arguments, the records read through EventBL,
 * and the clock read at the start of each public method.
 */
public class OilfieldCanadaViolationManager implements ViolationManager {

    /**
     * Returns the candidate with the smallest violation timestamp, or null when no builder
     * produced one that is still in the future.
     */
    @Override
    public Violation getNextViolation(Driver d, Event eventToProcess, DriverAcum da, int ruleset, int shiftDrivingHours,
                                      int shiftOnDutyHours, int cycleHours, int dailyDrivingHours, int dailyOnDutyHours,
                                      double extraHoursGoal) {

        //** Duty status variable
        String dutyStatus = EventBL.GetNewDutyStatus(eventToProcess);

        //** Current time in seconds
        long now = System.currentTimeMillis() / 1000;

        //** Time from last saved event to now
        double lastEventTime = (now - eventToProcess.getTimestamp()) / (double) 3600;

        //** OFF duty time accumulated up to the current event
        double offDutyElapsedTime = EventManagerUtil.getOffDutyDuration(ruleset, eventToProcess);

        //** Daily OFF duty acum
        double auxOffDailyAcum = da.getOffDailyAcum();

        //** If current driver status is OFF/PU/SB/WT then we add the time between events to
        //** the real acumulated OFF/PU/SB/WT
        int isOffDuty = dutyStatus.equals("OFF") ||
                dutyStatus.equals("PU") ||
                dutyStatus.equals("SB") ||
                dutyStatus.equals("ON-WT") ? 1 : 0;

        // Stays 0 unless the OFF stretch since the event alone meets the shift-reset hours, or the
        // total meets them and the previous-event check below also reaches 8 hours; ON-WT can add
        // to the totals but never sets it.
        int shift_RESET = 0;

        //** Get OFF/PU/SB/WT acumulated if current status is OFF duty
        if (isOffDuty == 1) {
            //** Add the difference between lastEvent timestamp and current time
            offDutyElapsedTime += lastEventTime;
            // This copy of the daily OFF total, extended to now, is what
            // buildNextOffDailyTimeViolation uses when the day is not in start-day status.
            auxOffDailyAcum += lastEventTime;

            //** Waiting time never resets the shift
            if(!dutyStatus.equals("ON-WT")){
                //** If current component of OFF/PU/SB time is greater than the OFF time needed for a shift reset then shift reset
                if (lastEventTime >= (double) EventManagerUtil.getShiftResetHours(ruleset))
                    shift_RESET = 1;
                    //** Else if current off time elapsed time is greater than the OFF Time needed to shift reset
                    //** Get a reference to the previous event
                else if (offDutyElapsedTime >= ((double) EventManagerUtil.getShiftResetHours(ruleset))) {
                    // The event just before the processed one is needed to count the earlier OFF
                    // time; when there is none, no reset is recorded and the shift limits still
                    // apply.
                    Event e;
                    e = EventBL.GetBefore(d.getHosDriverId(), eventToProcess.getTimestamp());

                    //** If there is a previous event, count the OFF time without the waiting time
                    if (e != null) {
                        // The 8.0-hour threshold is fixed here, apart from getShiftResetHours. A
                        // total that met the reset hours only while this value stays below 8
                        // leaves the shift running.
                        if(EventManagerOilfieldCanada.countOffAcumWithoutWaitingTime(e, lastEventTime, d)>=8.) {
                            shift_RESET = 1;
                        }
                    }
                }
            }
        }

        // Daily limits are built whether or not the shift reset, since they follow the day rather
        // than the shift.
        Violation auxV1 = buildNextDailyDrivingViolation(da, dutyStatus, eventToProcess.getTimestamp(), lastEventTime, now, dailyDrivingHours, ruleset, d.getJurisdictionCode());
        // The first candidate, possibly null, seeds the running minimum.
        Violation minV = auxV1 == null ? null : auxV1;

        auxV1 = buildNextOnDutyDailyViolation(da, dutyStatus, eventToProcess.getTimestamp(), lastEventTime, now, dailyOnDutyHours, ruleset);
        // The comparison is strict, so when two timestamps are equal the one built first is kept.
        if ((auxV1 != null) && ((minV == null) || (auxV1.getViolationTimestamp() < minV.getViolationTimestamp()))){
            minV = auxV1;
        }

        // After a shift reset, the shift driving, shift on-duty and elapsed-shift limits are not
        // projected at all.
        if(shift_RESET == 0 ){
            auxV1 = buildNextShiftDrivingViolation(da, dutyStatus, lastEventTime, now, shiftDrivingHours, ruleset, extraHoursGoal);
            if ((auxV1 != null) && ((minV == null) || (auxV1.getViolationTimestamp() < minV.getViolationTimestamp())))
                minV = auxV1;

            auxV1 = buildNextShiftOnDutyViolation(da, dutyStatus, lastEventTime, now, shiftOnDutyHours, ruleset, extraHoursGoal);
            if ((auxV1 != null) && ((minV == null) || (auxV1.getViolationTimestamp() < minV.getViolationTimestamp()))){
                minV = auxV1;
            }

            auxV1 = buildNextShiftViolation(eventToProcess, da, now, ruleset, dutyStatus, d, extraHoursGoal);
            if ((auxV1 != null) && ((minV == null) || (auxV1.getViolationTimestamp() < minV.getViolationTimestamp()))){
                minV = auxV1;
            }
        }

        // The daily OFF requirement is checked in every status, using the OFF total extended to
        // now.
        auxV1 = buildNextOffDailyTimeViolation(da, eventToProcess, lastEventTime, now, auxOffDailyAcum, d);
        if ((auxV1 != null) && ((minV == null) || (auxV1.getViolationTimestamp() < minV.getViolationTimestamp()))){
            minV = auxV1;
        }

        // The 72-hour check runs only while no such violation is flagged and a third 24-hour OFF
        // timestamp has been stored.
        if(da.getVio72Off()==0 && da.getOff24HTimestamp3()>0) {
            auxV1 = buildNext72HOffDailyTimeViolation(da, eventToProcess, now, offDutyElapsedTime, d);
            if ((auxV1 != null) && ((minV == null) || (auxV1.getViolationTimestamp() < minV.getViolationTimestamp()))){
                minV = auxV1;
            }
        }

        // Null means no limit is projected to be crossed after now.
        return minV;
    }

    /**
     * Same preamble and builders as getNextViolation, but every non-null candidate is kept. The
     * list is not sorted, and it is empty when nothing is pending.
     */
    @Override
    public List<Violation> getNextViolations(Driver d, Event eventToProcess, DriverAcum da, int ruleset, int shiftDrivingHours,
                                             int shiftOnDutyHours, int cycleHours, int dailyDrivingHours, int dailyOnDutyHours,
                                             double extraHoursGoal) {

        //** List to save next violations
        List<Violation> nextViolations = new ArrayList<>();

        //** Duty status variable
        String dutyStatus = EventBL.GetNewDutyStatus(eventToProcess);

        //** Current time in seconds
        long now = System.currentTimeMillis() / 1000;

        //** Time from last saved event to now
        double lastEventTime = (now - eventToProcess.getTimestamp()) / (double) 3600;

        //** OFF duty time accumulated up to the current event
        double offDutyElapsedTime = EventManagerUtil.getOffDutyDuration(ruleset, eventToProcess);

        //** Daily OFF duty acum
        double auxOffDailyAcum = da.getOffDailyAcum();

        //** If current driver status is OFF/PU/SB/WT then we add the time between events to
        //** the real acumulated OFF/PU/SB/WT
        int isOffDuty = dutyStatus.equals("OFF") ||
                dutyStatus.equals("PU") ||
                dutyStatus.equals("SB") ||
                dutyStatus.equals("ON-WT") ? 1 : 0;
        // These reset rules mirror getNextViolation, so the two preambles must be changed together
        // or the single and list results will disagree.
        int shift_RESET = 0;

        //** Get OFF/PU/SB/WT acumulated if current status is OFF duty
        if (isOffDuty == 1) {
            //** Add the difference between lastEvent timestamp and current time
            offDutyElapsedTime += lastEventTime;
            auxOffDailyAcum += lastEventTime;
            //** Waiting time never resets the shift
            if(!dutyStatus.equals("ON-WT")){
                //** If current component of OFF/PU/SB time is greater than the OFF time needed for a shift reset then shift reset
                if (lastEventTime >= (double) EventManagerUtil.getShiftResetHours(ruleset))
                    shift_RESET = 1;
                    //** Else if current off time elapsed time is greater than the OFF Time needed to shift reset
                    //** Get a reference to the previous event
                else if (offDutyElapsedTime >= ((double) EventManagerUtil.getShiftResetHours(ruleset))) {
                    Event e = EventBL.GetBefore(d.getHosDriverId(), eventToProcess.getTimestamp());

                    //** If there is a previous event, count the OFF time without the waiting time
                    if (e != null) {
                        if(EventManagerOilfieldCanada.countOffAcumWithoutWaitingTime(e, lastEventTime, d)>=8.) {
                            shift_RESET = 1;
                        }
                    }
                }
            }

        }

        // The order of the adds fixes the list order: daily driving, daily on-duty, the three
        // shift limits, daily OFF, then 72-hour OFF.
        Violation auxV1 = buildNextDailyDrivingViolation(da, dutyStatus, eventToProcess.getTimestamp(), lastEventTime, now, dailyDrivingHours, ruleset, d.getJurisdictionCode());
        if (auxV1 != null) {
            nextViolations.add(auxV1);
        }

        auxV1 = buildNextOnDutyDailyViolation(da, dutyStatus, eventToProcess.getTimestamp(), lastEventTime, now, dailyOnDutyHours, ruleset);
        if (auxV1 != null) {
            nextViolations.add(auxV1);
        }

        // A shift reset drops the three shift-based entries from the list.
        if (shift_RESET == 0) {
            auxV1 = buildNextShiftDrivingViolation(da, dutyStatus, lastEventTime, now, shiftDrivingHours, ruleset, extraHoursGoal);
            if (auxV1 != null) {
                nextViolations.add(auxV1);
            }

            auxV1 = buildNextShiftOnDutyViolation(da, dutyStatus, lastEventTime, now, shiftOnDutyHours, ruleset, extraHoursGoal);
            if (auxV1 != null) {
                nextViolations.add(auxV1);
            }

            auxV1 = buildNextShiftViolation(eventToProcess, da, now, ruleset, dutyStatus, d, extraHoursGoal);
            if (auxV1 != null) {
                nextViolations.add(auxV1);
            }
        }

        auxV1 = buildNextOffDailyTimeViolation(da, eventToProcess, lastEventTime, now, auxOffDailyAcum, d);
        if (auxV1 != null) {
            nextViolations.add(auxV1);
        }

        if(da.getVio72Off()==0 && da.getOff24HTimestamp3()>0){
            auxV1 = buildNext72HOffDailyTimeViolation(da, eventToProcess, now, offDutyElapsedTime, d);
            if (auxV1 != null) {
                nextViolations.add(auxV1);
            }
        }
        // Callers that need the earliest entry must search the list, since it is not ordered by
        // timestamp.
        return nextViolations;
    }

    /**
     * Deferral day 1 requires 8 OFF hours (code 16), day 2 requires 20 (code 17), and any other
     * value requires 10 (code 15). The violation moment is the day end minus the OFF hours still
     * missing: the last moment the driver can begin the rest and still finish it inside the day.
     */
    private Violation buildNextOffDailyTimeViolation(DriverAcum da, Event eNow, double lastEventTime, long now, double auxOffDailyAcum, Driver r) {

        String description = MyApplication.GetAppContext().getString(R.string.text_violation_off_daily_time);
        int vioCode;
        int offHours;

        if (da.getDeferralDay() == 1) {
            description = MyApplication.GetAppContext().getString(R.string.text_violation_deferral_day_1);
            vioCode = 16;
            offHours = 8;
        } else if (da.getDeferralDay() == 2) {
            description = MyApplication.GetAppContext().getString(R.string.text_violation_deferral_day_2);
            vioCode = 17;
            offHours = 20;
        } else {
            vioCode = 15;
            offHours = 10;
        }

        // GetDayStartTime works from the stored day start and now; the day is treated as exactly
        // 86400 seconds long.
        long dayStartTimestamp = EventManagerOilfieldCanada.GetDayStartTime(da.getDayStartTimestamp(), now);
        long dayEndTimestamp = dayStartTimestamp + 86400L;

        boolean inStartDayStatus = EventManagerOilfieldCanada.GetStartDayInsideStatus(dayStartTimestamp, eNow.getTimestamp(), now) > 0;

        //** Remaining OFF hours needed for the day
        double auxOffDailyDeferred = offHours;
        double diffFromDayStartTime = 0;

        // This branch applies to an OFF-type status while the day is in start-day status; the
        // day's OFF total is then rebuilt on a clone rather than taken from auxOffDailyAcum.
        if ((eNow.getNewDriverStatus().equals("OFF")
                || eNow.getNewDriverStatus().equals("PU")
                || eNow.getNewDriverStatus().equals("SB")
                || eNow.getNewDriverStatus().equals("ON-WT")) && inStartDayStatus) {
            //if the day is still in progress, recalculate the OFF variables from the day start
            DriverAcum newDriverAcum = (DriverAcum)da.clone();
            newDriverAcum.setDayStartTimestamp(dayStartTimestamp);

            // When now is still before the day start, nothing is required yet, so the result is
            // null.
            if (now >= newDriverAcum.getDayStartTimestamp()) {
                //The diffFromDayStartTime tells us how many hours have been since the starting Day until current time.
                diffFromDayStartTime = (double)(now - newDriverAcum.getDayStartTimestamp()) / 3600;
                // Daily totals are zeroed so the update counts only time from the day start.
                ResetDay(newDriverAcum);
                // With the event 5 hours ago and the day started 3 hours ago, the two arguments
                // are 2.0 and 3.0.
                DayEventDynamicManagerOilfieldCanada.updateOffVariablesInsideStartDay(eNow, newDriverAcum, lastEventTime - diffFromDayStartTime, diffFromDayStartTime);
                // For example, 10 required hours with 6 already taken leaves 4; a total of 10 or
                // more leaves 0.
                if (newDriverAcum.getOffDailyAcum() < auxOffDailyDeferred) {
                    auxOffDailyDeferred -= newDriverAcum.getOffDailyAcum();
                } else {
                    auxOffDailyDeferred = 0;
                }
            } else {
                auxOffDailyDeferred = 0;
            }
        }
        //else use default calculation of auxOffDailyAcum
        else if (!inStartDayStatus) {
            // Outside start-day status, the extended total is subtracted; for example, 7.5 hours
            // of a 10-hour requirement leaves 2.5.
            if (auxOffDailyAcum < offHours) {
                auxOffDailyDeferred -= auxOffDailyAcum;
            } else {
                auxOffDailyDeferred = 0;
            }
        }

        // With an on-duty status inside the start day, neither branch runs and the full offHours
        // stay required; zero means the requirement is met.
        if (auxOffDailyDeferred == 0) {
            return null;
        }

        // For example, 4 remaining hours become 14400 seconds, so vioT is 14400 seconds before the
        // day end.
        long vioHours = (long) (auxOffDailyDeferred * 3600);
        long vioT = dayEndTimestamp - vioHours;

        Violation v = null;
        // When the latest start time has already passed, no violation is projected.
        if (vioT > now) {
            v = new Violation(r.getHosDriverId(), vioT, vioT, vioCode, description);
        }
        return v;
    }

    /**
     * Zeroes the daily driving, on-duty, OFF and sleeper totals and flags of the given object in
     * place; it is applied only to the clone in buildNextOffDailyTimeViolation.
     */
    private static void ResetDay(DriverAcum acumDay) {
        double resetValue = 0;
        acumDay.setDrvDailyAcum(resetValue);
        acumDay.setOff10HDaily(0);
        acumDay.setOff8HDailyAcum(resetValue);
        acumDay.setOffDailyAcum(resetValue);
        acumDay.setOnDailyAcum(resetValue);
        acumDay.setSb10HDaily(0);
        acumDay.setSb8H(0);
        acumDay.setSb8HDaily(0);
        acumDay.setSbDailyAcum(resetValue);
        acumDay.setOff2HDailyAcum(resetValue);

    }


    /**
     * Projects only while driving and never on deferral day 1. Inside start day, the limit minus
     * the hours since day start is what remains; otherwise the limit minus recorded daily driving
     * and the time since the event.
     */
    private Violation buildNextDailyDrivingViolation(DriverAcum da, String dutyStatus, long eventTimestamp, double elapsedTime, long now, int dailyDrivingHours, int ruleset, int currentJurisdictionCode) {
        Violation v = null;

        if (da.getDeferralDay() != 1) {
            if (dutyStatus.equals("D")) {

                long dayStartTimestamp = EventManagerOilfieldCanada.GetDayStartTime(da.getDayStartTimestamp(), now);
                long vioT;
                double vioH;
                boolean inStartDayStatus = EventManagerOilfieldCanada.GetStartDayInsideStatus(dayStartTimestamp, eventTimestamp, now) > 0;
                if (inStartDayStatus) {
                    // For example, a limit of 13 with the day started 2.5 hours ago leaves 10.5
                    // hours, so vioT is now plus 37800.
                    double diffFromDayStartTime = (double) (now - dayStartTimestamp) / 3600;
                    vioH = dailyDrivingHours - diffFromDayStartTime;
                } else {
                    // For example, 13 minus 8 recorded minus 1.5 since the event leaves 3.5 hours.
                    vioH = dailyDrivingHours - da.getDrvDailyAcum() - elapsedTime;
                }
                // Multiplying by 3600 turns hours into seconds, and the cast truncates to whole
                // seconds; a negative vioH gives a past time that is rejected below.
                vioT = (long) (now + (vioH * 3600));

                if (vioT > now) {
                    // The code depends on ruleset, deferral day and jurisdiction, so it is
                    // resolved only once a violation will actually be built.
                    int vioCode = EventManagerUtil.getDrivingDailyViolationCode(ruleset, da.getDeferralDay(), currentJurisdictionCode);
                    String description = MyApplication.GetAppContext().getString(R.string.hours_driving_daily, dailyDrivingHours);

                    v = new Violation(da.getHosDriverId(), vioT, vioT, vioCode, description);
                }
            }
        }

        return v;
    }

    /**
     * Applies to any status other than OFF/PU/SB/ON-WT, and only when deferralDay is 0, so both
     * deferral days skip it. It uses the same two formulas as daily driving, with the on-duty
     * total.
     */
    private Violation buildNextOnDutyDailyViolation(DriverAcum da, String dutyStatus, long eventTimestamp, double elapsedTime, long now, int dailyOnDutyHours, int ruleset) {
        Violation v = null;
        if (!(dutyStatus.equals("OFF")
                || dutyStatus.equals("PU")
                || dutyStatus.equals("SB")
                || dutyStatus.equals("ON-WT"))) {

            if (da.getDeferralDay() == 0) {
                long dayStartTimestamp = EventManagerOilfieldCanada.GetDayStartTime(da.getDayStartTimestamp(), now);
                long vioT;
                double vioH;

                boolean inStartDayStatus = EventManagerOilfieldCanada.GetStartDayInsideStatus(dayStartTimestamp, eventTimestamp, now) > 0;
                if (inStartDayStatus) {
                    double diffFromDayStartTime = (double) (now - dayStartTimestamp) / 3600;
                    vioH = dailyOnDutyHours - diffFromDayStartTime;
                } else {
                    vioH = dailyOnDutyHours - da.getOnDailyAcum() - elapsedTime;
                }
                vioT = (long) (now + (vioH * 3600));

                if (vioT > now) {
                    int vioCode = EventManagerUtil.getOnDutyDailyViolationCode(ruleset);
                    String description = MyApplication.GetAppContext().getString(R.string.hours_onDuty_daily, dailyOnDutyHours);

                    v = new Violation(da.getHosDriverId(), vioT, vioT, vioCode, description);
                }
            }
        }

        return v;
    }

    /**
     * Only driving counts here. For example, a limit of 13, 9.5 shift hours, 1.0 hour since the
     * event and 0.25 grace give now plus 2.5 hours plus 900 seconds, that is now plus 9900.
     */
    private Violation buildNextShiftDrivingViolation(DriverAcum da, String dutyStatus, double elapsedTime, long now, int shiftDrivingHours, int ruleset, double graceTime) {
        Violation v = null;
        long vioT;
        double vioH;
        if (dutyStatus.equals("D")) {

            //The resulting hours in this section are in H
            vioH = shiftDrivingHours - da.getDrvShiftAcum() - elapsedTime;

            //vioTimestamp has seconds, so multiply by 3600
            vioT = (long) (now + (vioH * 3600)) + ((long) (graceTime * 3600));

            if (vioT > now) {
                int vioCode = EventManagerUtil.getDrivingShiftViolationCode(ruleset);
                String description = MyApplication.GetAppContext().getString(R.string.hours_driving, shiftDrivingHours);

                v = new Violation(da.getHosDriverId(), vioT, vioT, vioCode, description);
            }

        }
        return v;
    }

    /**
     * Any status other than OFF/PU/SB/ON-WT, driving included, uses up the shift on-duty
     * allowance; grace time pushes the moment later just as in the driving case.
     */
    private Violation buildNextShiftOnDutyViolation(DriverAcum da, String dutyStatus,  double elapsedTime, long now, int shiftOnDutyHours, int ruleset, double graceTime) {
        Violation v = null;
        long vioT;
        double vioH;

        if (!(dutyStatus.equals("OFF")
                || dutyStatus.equals("PU")
                || dutyStatus.equals("SB")
                || dutyStatus.equals("ON-WT"))) {

            //The resulting hours in this section are in H
            vioH = shiftOnDutyHours - da.getOnShiftAcum() - elapsedTime;

            //vioTimestamp has seconds, so multiply by 3600
            vioT = (long) (now + (vioH * 3600)) + ((long) (graceTime * 3600));

            if (vioT > now) {
                int vioCode = EventManagerUtil.getOnDutyShiftViolationCode(ruleset);
                String description = MyApplication.GetAppContext().getString(R.string.hours_onDuty, shiftOnDutyHours);

                v = new Violation(da.getHosDriverId(), vioT, vioT, vioCode, description);
            }

        }

        return v;
    }

    /**
     * Projects the end of the elapsed shift window for any non-OFF status. The window is
     * shiftHours long and is lengthened by the OFF time that GetOffTimeFromStartShift finds among
     * the events from shift start to the processed event.
     */
    private Violation buildNextShiftViolation(Event eToProcess, DriverAcum da, long nowTimestamp, int ruleset, String dutyStatus, Driver driver, double graceTime) {

        // Set up defaults
        Violation v = null;

        if (!(dutyStatus.equals("OFF")
                || dutyStatus.equals("PU")
                || dutyStatus.equals("SB")
                || dutyStatus.equals("ON-WT")) ) {

            long vioT;
            double shiftBeforeE;
            int shiftHours;

            shiftHours = EventManagerUtil.getShiftHoursAmount(ruleset, driver.getJurisdictionCode());
            //** OFF time taken since the shift started, it extends the shift
            shiftBeforeE = EventBL.GetOffTimeFromStartShift(driver, da, eToProcess, EventBL.GetEventsByTimestamps(driver.getHosDriverId(), da.getShiftStartTimestamp(), eToProcess.getTimestamp()));
            // The now terms cancel, so this equals shift start plus (shiftHours + OFF time) hours
            // plus grace; for example, a 16-hour window with 2 OFF hours ends 64800 seconds after
            // shift start.
            vioT = (long) (nowTimestamp + (shiftHours + shiftBeforeE - (nowTimestamp - da.getShiftStartTimestamp()) / 3600.0) * 3600) + (long) (graceTime * 3600);

            if (vioT > nowTimestamp) {
                int vioCode = EventManagerUtil.getShiftViolationCode(ruleset);
                String description = MyApplication.GetAppContext().getString(R.string.hours_elapsed_shift, shiftHours);

                v = new Violation(da.getHosDriverId(), vioT, vioT, vioCode, description);
            }
        }

        return v;
    }

    /**
     * Needs the 24-hour OFF total below 24 and a non-null driver. It places the violation 14 days
     * (1209600 seconds) after the start of the day holding the last 24-hour OFF reset.
     */
    private Violation buildNext24HOffDailyTimeViolation(DriverAcum da, long now, double auxOffDailyAcum, Driver driver) {

        String description = MyApplication.GetAppContext().getString(R.string.text_violation_24h_off_daily_time);
        int vioCode = 11;

        Violation v = null;
        double auxOffDailyDiffEvent = 24;
        int offHours = 24;

        if (auxOffDailyAcum < offHours) {
            auxOffDailyDiffEvent -= auxOffDailyAcum;
        } else {
            auxOffDailyDiffEvent = 0;
        }


        if (auxOffDailyDiffEvent == 0) {
            v = null;
        } else {

            if(driver != null) {

                // Midnight of the day holding getOff24HTimestamp, in the driver's time zone, is
                // passed with that timestamp to GetDayStartTime to find the day start.
                TimeZone timeZone = TimeZone.getTimeZone(driver.TimeZone());
                GregorianCalendar date = new GregorianCalendar(timeZone);
                date.setTimeZone(timeZone);
                date.setTime(new Date(da.getOff24HTimestamp() * 1000));
                date.set(Calendar.HOUR_OF_DAY, 0);
                date.set(Calendar.MINUTE, 0);
                date.set(Calendar.SECOND, 0);
                long dayStartTimestamp = EventManagerOilfieldCanada.GetDayStartTime(date.getTimeInMillis() / 1000, da.getOff24HTimestamp());
                // End of the cycle: start of the day of the last 24h OFF reset plus 14 days
                long fin3 = dayStartTimestamp + 1209600L;
                // A 14-day mark that has already passed yields null.
                if (fin3 > now) {
                    v = new Violation(driver.getHosDriverId(), fin3, fin3, vioCode, description);
                }

            }

        }
        return v;
    }

    /**
     * Projects only while the event status is driving and no 72-hour violation is flagged. The
     * rolling 24-day window must hold the 72 OFF hours, and it begins one day before the third
     * 24-hour OFF timestamp or 24 days ago, whichever is later.
     */
    private Violation buildNext72HOffDailyTimeViolation(DriverAcum da, Event eNow, long now, double auxOffDailyAcum, Driver driver) {
        Violation v = null;

        boolean isDriving = eNow.getNewDriverStatus().equals(EventTypeInfo.DUTY_STATUS_D.getShortName());

        if (da.getVio72Off()==0 && isDriving) {

            //** Period of 24 days that has to contain the 72 hours OFF
            double period = 24 * 86400.0;
            // For example, a third timestamp 10 days ago starts the window 11 days ago, giving
            // fin3 13 days from now.
            long tiempo_inicial = Math.max((long) (da.getOff24HTimestamp3() - 86400.0), (long) (now - period));

            // When the third timestamp is 23 or more days old, the window starts exactly 24 days
            // ago, so fin3 equals now and nothing is built.
            long fin3 = (long) (tiempo_inicial + period);

                if (fin3 > now) {
                    // The code comes from the driver's own ruleset, not the ruleset passed to the
                    // public methods.
                    int vioCode = EventManagerUtil.get72hOFFDailyViolationCode(driver.getRuleSet());
                    String description = MyApplication.GetAppContext().getString(R.string.text_violation_72h_off_daily_time);
                    v = new Violation(driver.getHosDriverId(), fin3, fin3, vioCode, description);
                }

        }
        return v;
    }


}
