/*
 * Predicts when a driver will next break an hours-of-service limit. It works from the driver's
 * latest duty event, the running totals in DriverAcum and the limits passed in by the caller.
 * getNextViolations and getNextViolation both derive the same rest flags from the current status
 * and the elapsed off time, then call the same private builders in the same order. The first
 * collects every non-null result into a list; the second keeps only the one with the earliest
 * violation timestamp. Each builder projects a deadline in epoch seconds, and most of them shift
 * it by userHoursOffset hours. A Violation is returned only when that deadline is later than the
 * current time. Violation text comes from app string resources through MyApplication's context.
 */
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

/**
 * Holds no state. Each call reads only its arguments, events fetched through EventBL and the
 * system clock.
 */
public class OntarioViolationManager implements ViolationManager {
    /**
     * Returns null while the driver is in a rest status (OFF, PU or SB). Otherwise it anchors the
     * cycle deadline at the event start rather than at now, and does not add the hours spent in
     * the current event. Example: a limit of 70, onCycleAcum of 60.5 and an event at T give T +
     * 9.5 * 3600 = T + 34200 seconds, plus the offset.
     */
    private static Violation buildNextOnDutyCycleViolation(
            DriverAcum driverAcum, long eventTimestamp, long currentTimestamp,
            int on_duty_cycle_amount, int ruleset, String dutyStatus,
            double userHoursOffset) {

        boolean isRestStatus = dutyStatus.equals("OFF") || dutyStatus
                .equals("PU") || dutyStatus.equals("SB");
        if (isRestStatus){
            return null;
        }else{
            long timeStamp = (long) ((on_duty_cycle_amount - driverAcum.getOnCycleAcum()) * 3600)
                    + eventTimestamp;
            timeStamp += (long) (3600 * userHoursOffset);

            // A deadline at or before now means the limit is already reached, so no future
            // violation is produced.
            if (timeStamp > currentTimestamp) {
                int violationCode = EventManagerUtil.getOnDutyCycleViolationCode(ruleset);

                String text = MyApplication.GetAppContext()
                        .getString(R.string.hours_cycle_onDuty, on_duty_cycle_amount);
                return new Violation(driverAcum.getHosDriverId(), timeStamp,
                        timeStamp, violationCode, text);
            }
        }
        return null;
    }




    /**
     * Applies only while driving and when deferralDay is not 1. Elapsed daily driving time is
     * taken one of two ways. If GetStartDayInsideStatus reports a positive value, it is the whole
     * span from the current day start to now. Otherwise it is drvDailyAcum plus the hours spent in
     * the current event. Example: a limit of 13, drvDailyAcum of 10 and 1.5 hours into the event
     * give 11.5 elapsed and 1.5 left, so the deadline is now + 5400 seconds plus the offset.
     */
    private static Violation buildNextDailyDrivingViolation(
            DriverAcum driverAcum, String currentDutyStatus,
            long lastEventTimestamp, double hoursToNewEvent,
            long currentTimestamp, int driving_daily_amount,
            int ruleset, int jursidiction, double userHoursOffset) {

        if(driverAcum.getDeferralDay() != 1 &&
                currentDutyStatus.equals("D") ){

            long dayStartTime = EventManagerCanada
                    .GetDayStartTime(driverAcum.getDayStartTimestamp(), currentTimestamp);

            long dutyDaySeconds = EventManagerCanada
                    .GetStartDayInsideStatus(dayStartTime, lastEventTimestamp,
                            currentTimestamp);

            double elapsedDutyTime;
            // In the positive case drvDailyAcum is ignored and only wall time since dayStartTime
            // counts.
            if(dutyDaySeconds > 0)
                elapsedDutyTime = (currentTimestamp - dayStartTime) / 3600.0;
            else
                elapsedDutyTime = driverAcum.getDrvDailyAcum() + hoursToNewEvent;

            double hoursLeft = driving_daily_amount - elapsedDutyTime;

            long eventTimestamp = (long) (currentTimestamp + hoursLeft * 3600);
            eventTimestamp += (long) (userHoursOffset * 3600);

            if (eventTimestamp > currentTimestamp) {
                // Unlike the other builders, this code also depends on the deferral day and the
                // jurisdiction.
                int violationCode = EventManagerUtil.getDrivingDailyViolationCode(
                        ruleset, driverAcum.getDeferralDay(), jursidiction);

                String text = MyApplication.GetAppContext()
                        .getString(R.string.hours_driving_daily, driving_daily_amount);

                return new Violation(driverAcum.getHosDriverId(), eventTimestamp,
                        eventTimestamp, violationCode, text);
            }
        }
        return null;
    }

    /**
     * Uses the same projection as the daily driving builder, but applies to any non-rest status
     * and uses onDailyAcum and on_duty_daily_amount. It runs only when deferralDay is exactly 0,
     * so deferral days 1 and 2 get no daily on-duty deadline from here.
     */
    private static Violation buildNextOnDutyDailyViolation(
            DriverAcum driverAcum, String currentDutyStatus,
            long lastEventTimestamp, double hoursToNewEvent,
            long currentTimestamp, int on_duty_daily_amount,
            int ruleset, double userHoursOffset) {

        boolean isRestStatus = currentDutyStatus.equals("OFF") || currentDutyStatus
                .equals("PU") || currentDutyStatus.equals("SB");

        if(!isRestStatus && driverAcum.getDeferralDay() == 0){

            long dayStartTime = EventManagerCanada
                    .GetDayStartTime(driverAcum.getDayStartTimestamp(), currentTimestamp);

            long dutyDaySeconds = EventManagerCanada
                    .GetStartDayInsideStatus(dayStartTime, lastEventTimestamp,
                            currentTimestamp);

            double elapsedDutyTime;
            if(dutyDaySeconds > 0)
                elapsedDutyTime = (currentTimestamp - dayStartTime) / 3600.0;
            else
                elapsedDutyTime = driverAcum.getOnDailyAcum() + hoursToNewEvent;

            double hoursLeft = on_duty_daily_amount - elapsedDutyTime;

            long eventTimestamp = (long) (currentTimestamp + hoursLeft * 3600);
            eventTimestamp += (long) (userHoursOffset * 3600);

            if (eventTimestamp > currentTimestamp) {
                int violationCode = EventManagerUtil.getOnDutyDailyViolationCode(ruleset);

                String text = MyApplication.GetAppContext()
                        .getString(R.string.hours_onDuty_daily, on_duty_daily_amount);

                return new Violation(driverAcum.getHosDriverId(), eventTimestamp,
                        eventTimestamp, violationCode, text);
            }
        }
        return null;
    }

    /**
     * Only while driving. It adds the hours already spent in the current event to drvShiftAcum and
     * projects the remainder forward from now. Example: a limit of 13, drvShiftAcum of 9 and 2
     * hours into the event leave 2 hours, so the deadline is now + 7200 seconds plus the offset.
     */
    private static Violation buildNextShiftDrivingViolation(
            DriverAcum driverAcum, String currentDutyStatus,
            double hoursToNewEvent, long currentTimestamp,
            int driving_shift_amount, int ruleset, double userHoursOffset) {

        if(currentDutyStatus.equals("D")){

            long eventTimestamp = (long) (currentTimestamp + (driving_shift_amount -
                            (driverAcum.getDrvShiftAcum() + hoursToNewEvent)) * 3600);

            eventTimestamp += (long) (userHoursOffset * 3600);

            if (eventTimestamp > currentTimestamp) {
                int violationCode = EventManagerUtil.getDrivingShiftViolationCode(ruleset);

                String text = MyApplication.GetAppContext()
                        .getString(R.string.hours_driving, driving_shift_amount);

                return new Violation(driverAcum.getHosDriverId(), eventTimestamp,
                        eventTimestamp, violationCode, text);
            }
        }
        return null;
    }

    /**
     * Uses the same arithmetic as the shift driving builder, with onShiftAcum and on_shift_amount,
     * but for every non-rest status rather than driving only.
     */
    private static Violation buildNextShiftOnDutyViolation(
            DriverAcum driverAcum, String currentDutyStatus,
            double hoursToNewEvent, long currentTimestamp,
            int on_shift_amount, int ruleset, double userHoursOffset) {

        boolean isRestStatus = currentDutyStatus.equals("OFF") || currentDutyStatus
                .equals("PU") || currentDutyStatus.equals("SB");
        if(!isRestStatus){

            long eventTimestamp = (long) (currentTimestamp +
                            (on_shift_amount - (driverAcum.getOnShiftAcum() + hoursToNewEvent)) * 3600);
            eventTimestamp += (long) (userHoursOffset * 3600);


            if (eventTimestamp > currentTimestamp) {
                int violationCode = EventManagerUtil.getOnDutyShiftViolationCode(ruleset);

                String text = MyApplication.GetAppContext()
                        .getString(R.string.hours_onDuty, on_shift_amount);

                return new Violation(driverAcum.getHosDriverId(), eventTimestamp,
                        eventTimestamp, violationCode, text);
            }
        }
        return null;
    }

    /**
     * Measures wall time from shiftStartTimestamp to timestamp. It extends the shift allowance by
     * the off time that EventBL.GetOffTimeFromStartShift returns for the events stored between the
     * shift start and the event. Example: an allowance of 16, 10 hours since the shift start and 2
     * hours of off time give 16 + 2 - 10 = 8 hours left, so the deadline is timestamp + 28800 plus
     * the offset.
     */
    private static Violation buildNextShiftViolation(
            Event event, DriverAcum driverAcum, long timestamp,
            int ruleset, String currentDutyStatus, Driver driver, double userHoursOffset) {

        boolean isRestStatus = currentDutyStatus.equals("OFF") || currentDutyStatus.equals("PU") || currentDutyStatus.equals("SB");
        if(!isRestStatus) {
            // The allowance depends on the driver's jurisdiction as well as the ruleset.
            int shift_hour_amount = EventManagerUtil.getShiftHoursAmount(ruleset, driver.getJurisdictionCode());
            double elapsed_shift_time = (timestamp - driverAcum.getShiftStartTimestamp()) / 3600.0;
            double offTimeFromStartShift = EventBL.GetOffTimeFromStartShift(driver, driverAcum, event,
                    EventBL.GetEventsByTimestamps(driver.getHosDriverId(), driverAcum.getShiftStartTimestamp(), event.getTimestamp()));
            double hours_left_to_limit = shift_hour_amount + offTimeFromStartShift - elapsed_shift_time;

            long eventTimestamp = (long)(timestamp + hours_left_to_limit * 3600);
            eventTimestamp += (long) (3600 * userHoursOffset);

            if(eventTimestamp > timestamp) {

                int violationCode = EventManagerUtil.getShiftViolationCode(ruleset);

                String text = MyApplication.GetAppContext()
                        .getString(R.string.hours_elapsed_shift, shift_hour_amount);

                return new Violation(driverAcum.getHosDriverId(), eventTimestamp,
                        eventTimestamp, violationCode, text);

            }
        }
        return null;

    }

    /**
     * Zeroes the ten daily counters set below and leaves shift, cycle and timestamp fields
     * unchanged. Its only caller passes a clone, so the caller's own accumulator keeps its totals.
     */
    private static void ResetDay(DriverAcum driverAcum) {
        driverAcum.setDrvDailyAcum(0);
        driverAcum.setOff10HDaily(0);
        driverAcum.setOff8HDailyAcum(0);
        driverAcum.setOffDailyAcum(0);
        driverAcum.setOnDailyAcum(0);
        driverAcum.setSb10HDaily(0);
        driverAcum.setSb8H(0);
        driverAcum.setSb8HDaily(0);
        driverAcum.setSbDailyAcum(0);
        driverAcum.setOff2HDailyAcum(0);
    }

    /**
     * Gathers every upcoming deadline into a list in a fixed order: daily driving, daily on-duty,
     * the three shift limits, the ruleset 6 on-duty check, the cycle limit, daily off time,
     * deferral and the 24-hour off period. The list is empty when no check applies. It is not
     * sorted by time; getNextViolation is the variant that picks the earliest.
     */
    @Override
    public List<Violation> getNextViolations(Driver driver, Event event, DriverAcum driverAcum, int ruleset, int driving_shift_amount, int on_shift_amount, int on_duty_cycle_amount, int driving_daily_amount, int on_duty_daily_amount, double userHoursOffset) {

        List<Violation> nextViolationsList = new ArrayList<>();
        boolean offShiftReset = false;
        boolean offServiceReset = false;

        String currentDutyStatus = EventBL.GetNewDutyStatus(event);
        // The clock is read once, in seconds, and shared by every builder so that all deadlines
        // are measured from the same instant.
        long currentTimestamp = System.currentTimeMillis() / 1000;

        // Hours already spent in the current event; for example, an event that began 5400 seconds
        // ago gives 1.5.
        double hoursToNewEvent = (currentTimestamp - event.getTimestamp()) / 3600.0;
        double currentOffDuty, currentOffDaily;

        // Off-duty time that the ruleset credits to the event. It grows below only when the driver
        // is resting.
        currentOffDuty = EventManagerUtil.getOffDutyDuration(ruleset, event);

        currentOffDaily = driverAcum.getOffDailyAcum();
        boolean isRestStatus = currentDutyStatus.equals("OFF") || currentDutyStatus.equals("PU")
                || currentDutyStatus.equals("SB");
        // While resting, the time since the event counts as additional off time. Reaching the
        // ruleset's reset hours marks a shift or cycle reset, which suppresses the matching
        // deadlines below. Example: 7 recorded hours plus 3 hours since the event give 10, which
        // is compared with getShiftResetHours(ruleset).
        if (isRestStatus) {
            currentOffDuty += hoursToNewEvent;
            currentOffDaily += hoursToNewEvent;

            if (currentOffDuty >= EventManagerUtil.getShiftResetHours(ruleset))
                offShiftReset = true;

            if (currentOffDuty >= EventManagerUtil.getCycleResetHours(ruleset, driverAcum))
                offServiceReset = true;
        }

        Violation vioNextDaily = buildNextDailyDrivingViolation(driverAcum, currentDutyStatus, event.getTimestamp(), hoursToNewEvent, currentTimestamp, driving_daily_amount, ruleset, driver.getJurisdictionCode(), userHoursOffset);
        if (vioNextDaily != null)
            nextViolationsList.add(vioNextDaily);

        Violation vioNextOnDutyDaily = buildNextOnDutyDailyViolation(driverAcum, currentDutyStatus, event.getTimestamp(), hoursToNewEvent, currentTimestamp, on_duty_daily_amount, ruleset, userHoursOffset);
        if (vioNextOnDutyDaily != null)
            nextViolationsList.add(vioNextOnDutyDaily);

        // Shift limits are projected only when the rest so far has not reached a shift reset.
        if (!offShiftReset) {
            Violation vioNextShiftDriving = buildNextShiftDrivingViolation(driverAcum, currentDutyStatus, hoursToNewEvent, currentTimestamp, driving_shift_amount, ruleset, userHoursOffset);
            if (vioNextShiftDriving != null)
                nextViolationsList.add(vioNextShiftDriving);

            Violation vioShiftOnDuty = buildNextShiftOnDutyViolation(driverAcum, currentDutyStatus, hoursToNewEvent, currentTimestamp, on_shift_amount, ruleset, userHoursOffset);
            if (vioShiftOnDuty != null)
                nextViolationsList.add(vioShiftOnDuty);

            Violation vioNextShift = buildNextShiftViolation(event, driverAcum, currentTimestamp, ruleset, currentDutyStatus, driver, userHoursOffset);
            if (vioNextShift != null)
                nextViolationsList.add(vioNextShift);
        }

        // Only for ruleset 6, and only while the event's off total plus the time since the event
        // is under 24 hours.
        if (ruleset == 6 && (event.getOffAcum() + hoursToNewEvent < 24)) {
            Violation vioNext24h = buildNextOnDutyViolationWithoutBreak(driverAcum, currentTimestamp, currentDutyStatus, hoursToNewEvent, userHoursOffset, driver);
            if (vioNext24h != null)
                nextViolationsList.add(vioNext24h);
        }

        // The cycle deadline is skipped once the rest so far reaches the cycle reset hours.
        if (!offServiceReset) {
            Violation vioNextCycle = buildNextOnDutyCycleViolation(driverAcum, event.getTimestamp(), currentTimestamp, on_duty_cycle_amount, ruleset, currentDutyStatus, userHoursOffset);
            if (vioNextCycle != null)
                nextViolationsList.add(vioNextCycle);
        }
        // currentOffDaily already includes the time in the current rest event when the driver is
        // resting.
        Violation vioOffDaily = buildNextOffDailyTimeViolation(driverAcum, event, hoursToNewEvent, currentTimestamp, currentOffDaily, driver);
        if (vioOffDaily != null)
            nextViolationsList.add(vioOffDaily);

        // The deferral deadline, as in getNextViolation.
        if (driverAcum.getDeferralDay() == 2 && !isRestStatus && (driverAcum.getOff10HDaily() == 0) && (driverAcum.getOffDutyTimeDeferred() > 0)) {
            Violation vioDeferral = buildDeferralTimeViolation(driverAcum, event, hoursToNewEvent, currentTimestamp, currentOffDaily, driver);
            if (vioDeferral != null)
                nextViolationsList.add(vioDeferral);
        }

        // Projected only when vio24Off is 0 and an off24HTimestamp has been recorded.
        // currentOffDuty includes any rest time added above.
        if ((driverAcum.getVio24Off() == 0) && (driverAcum.getOff24HTimestamp() > 0)) {
            Violation vio24h = buildNext24HOffDailyTimeViolation(driverAcum, currentTimestamp, currentOffDuty, driver, userHoursOffset);
            if (vio24h != null)
                nextViolationsList.add(vio24h);

        }
        return nextViolationsList;
    }

    /**
     * Returns null when currentOffDuty has already reached 24 hours or when driver is null.
     * Otherwise it takes local midnight, in the driver's time zone, of the day holding
     * off24HTimestamp and passes it, together with that timestamp, to GetDayStartTime. The
     * deadline is 14 days after the result, plus the offset. Example: a day start at D gives D +
     * 1209600 seconds.
     */
    private static Violation buildNext24HOffDailyTimeViolation(
            DriverAcum driverAcum, long currentTimestamp,
            double currentOffDuty, Driver driver, double userHoursOffset) {
        String text = MyApplication.GetAppContext().getString(R.string.text_violation_24h_off_daily_time);

        if (currentOffDuty < 24) {
            if (driver != null) {
                TimeZone tz = TimeZone.getTimeZone(driver.TimeZone());

                GregorianCalendar gCal = new GregorianCalendar(tz);
                gCal.setTimeZone(tz);
                gCal.setTime(new Date(driverAcum.getOff24HTimestamp() * 1000L));

                // Clearing hour, minute and second moves the calendar to the start of that local
                // day. Milliseconds are already zero because the time was set from whole seconds.
                gCal.set(Calendar.HOUR_OF_DAY, 0);
                gCal.set(Calendar.MINUTE, 0);
                gCal.set(Calendar.SECOND, 0);

                long off24HStart = gCal.getTimeInMillis() / 1000;
                long deadLine24hStart = EventManagerCanada.GetDayStartTime(off24HStart, driverAcum.getOff24HTimestamp());
                long eventTimestamp = deadLine24hStart + 14 * 24 * 3600;

                eventTimestamp += (long) (userHoursOffset * 3600);
                if (eventTimestamp > currentTimestamp)
                    return new Violation(driver.getHosDriverId(), eventTimestamp, eventTimestamp, 11, text);
            }
        }
        return null;
    }

    /**
     * Treats offDutyTimeDeferred as minutes and converts it to hours. The deadline lies offTime +
     * 8 hours before the end of the current day. Example: 120 deferred minutes give 2 hours, so
     * the deadline is day start + 86400 - 36000 = day start + 50400.
     */
    private static Violation buildDeferralTimeViolation(
            DriverAcum driverAcum, Event event, double hoursToNewEvent,
            long currentTimestamp, double currentOffDaily, Driver driver) {


        double offTime = driverAcum.getOffDutyTimeDeferred() / 60.0;
        String text = MyApplication.GetAppContext()
                .getString(R.string.text_violation_off_daily_time_consecutive);

        long lastDayStart = EventManagerCanada.GetDayStartTime(
                driverAcum.getDayStartTimestamp(), currentTimestamp);
        long eventTimestamp = lastDayStart + 24 * 3600 - (long) (3600 * (offTime + 8));

        if (eventTimestamp > currentTimestamp)
            return new Violation(driver.getHosDriverId(), eventTimestamp, eventTimestamp, 0, text);
        else
            return null;
    }

    /**
     * Takes the on-duty allowance and the violation code from the driver's own ruleset and
     * jurisdiction, not from a ruleset argument. Returns null when resting, when the cycle start
     * check fails, or when the allowance is used up. Example: an allowance of 70, onCycleAcum of
     * 65 and 2 hours into the event leave 3 hours, so the deadline is now + 10800 plus the offset.
     */
    private static  Violation buildNextOnDutyViolationWithoutBreak(DriverAcum driverAcum, long currentTimestamp, String currentDutyStatus, double hoursToNewEvent, double userHoursOffset, Driver driver) {

        int on_duty_cycle_amount = EventManagerUtil.getOnDutyAmountFor24HoursOffInCycle2(
                driver.getRuleSet(), driver.getJurisdictionCode());
        int violationCode = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());

        boolean isRestStatus = currentDutyStatus.equals("OFF") || currentDutyStatus.equals("PU") || currentDutyStatus.equals("SB");
        if(!isRestStatus){

            // Only applies when the cycle started no earlier than one day before the last 24h off period
            if(driverAcum.getCycleStartTimestamp() >= driverAcum.getOff24HTimestamp() - 24 * 3600){

                double hoursLeft = on_duty_cycle_amount - (driverAcum.getOnCycleAcum() + hoursToNewEvent);

                // Zero or fewer hours left means the allowance is already spent, so there is no
                // future deadline.
                if(hoursLeft <= 0)
                    return null;
                long eventTs = (long) (currentTimestamp + hoursLeft * 3600);

                eventTs += (long) (userHoursOffset * 3600);


                if (currentTimestamp >= eventTs)
                    return null;
                String text = MyApplication.GetAppContext().getString(R.string.hours_off_cycle2);

                return new Violation(driverAcum.getHosDriverId(), eventTs, eventTs, violationCode, text);
            }
        }
        return null;
    }

    /**
     * The deadline is the next day start minus the hours of daily off time still missing. The
     * requirement is 10 hours with code 15; deferral day 1 changes it to 8 hours with code 16, and
     * deferral day 2 to 20 hours with code 17. Example: 10 hours required and 4 already off leave
     * 6 missing, giving nextDayStart - 21600. No userHoursOffset is added here.
     */
    private static Violation buildNextOffDailyTimeViolation(
            DriverAcum driverAcum, Event event, double hoursToNewEvent,
            long currentTimestamp, double currentOffDaily, Driver driver) {

        boolean offDutyDaily = false;
        int off_daily_amount = 10;
        String text = MyApplication.GetAppContext().getString(R.string.text_violation_off_daily_time);
        int vioCode = 15;

        double hoursLeft = 0;

        if (driverAcum.getDeferralDay() == 1) {

            text = MyApplication.GetAppContext().getString(R.string.text_violation_deferral_day_1);
            off_daily_amount = 8;
            vioCode = 16;

        } else if (driverAcum.getDeferralDay() == 2) {

            text = MyApplication.GetAppContext().getString(R.string.text_violation_deferral_day_2);
            off_daily_amount = 20;
            vioCode = 17;
        }

        long lastDayStart = EventManagerCanada.GetDayStartTime(
                driverAcum.getDayStartTimestamp(), currentTimestamp);
        long nextDayStart = lastDayStart + (24 * 3600);
        double offDaily;
        long dutyDaySeconds = EventManagerCanada.GetStartDayInsideStatus(
                lastDayStart, event.getTimestamp(), currentTimestamp);
        // A positive value marks the case that the branches below treat as the current status
        // running across the day start.
        if (dutyDaySeconds > 0)
            offDutyDaily = true;
        if(event.getNewDriverStatus().equals("OFF") || event.getNewDriverStatus().equals("PU")
                || event.getNewDriverStatus().equals("SB")){
            // When a rest event spans the day start, the day's off time is rebuilt on a clone, so
            // the changes never reach driverAcum. ResetDay clears the clone's daily counters, then
            // updateOffVariablesInsideStartDay receives the rest hours before and after the day
            // start. Example: rest that began 3 hours ago with the day starting 1 hour ago passes
            // 2 and 1.
            if(offDutyDaily){
                DriverAcum lastDriverAcum;
                lastDriverAcum = (DriverAcum) driverAcum.clone();
                lastDriverAcum.setDayStartTimestamp(lastDayStart);
                if (currentTimestamp >= lastDriverAcum.getDayStartTimestamp()) {
                    double hoursSinceLastEventToDayStart = (currentTimestamp - lastDriverAcum.getDayStartTimestamp()) / 3600.0;
                    ResetDay(lastDriverAcum);
                    DayEventDynamicManagerCanada.updateOffVariablesInsideStartDay(event, lastDriverAcum, hoursToNewEvent - hoursSinceLastEventToDayStart, hoursSinceLastEventToDayStart);
                    offDaily = lastDriverAcum.getOffDailyAcum();


                    if (offDaily < off_daily_amount) {
                        hoursLeft = off_daily_amount - lastDriverAcum.getOffDailyAcum();
                    }
                } else {
                    // Now is still before the recomputed day start, so no missing time is counted.
                    hoursLeft = 0;
                }



            }else{
                // The rest began within the current day, so currentOffDaily already covers it.
                if (currentOffDaily < off_daily_amount) {

                    hoursLeft = off_daily_amount - currentOffDaily;
                }
            }
        }else if (offDutyDaily) {
            // Working since before the day started: no off time yet today.
            hoursLeft = off_daily_amount;
        }else{
            // No rest is in progress and nothing spans the day start, so only the off time already
            // recorded for the day counts.
            offDaily = currentOffDaily;
            if (offDaily < off_daily_amount) {

                hoursLeft = off_daily_amount - currentOffDaily;
            }
        }

        // hoursLeft stays 0 whenever the required off time is already met, so nothing is returned.
        if(hoursLeft == 0)
            return null;
        else{
            long eventTimestamp = nextDayStart - (long) (hoursLeft * 3600);

            if (eventTimestamp > currentTimestamp)
                return new Violation(driver.getHosDriverId(), eventTimestamp, eventTimestamp, vioCode, text);
            else
                return null;
        }
    }

    /**
     * Runs the same checks in the same order as getNextViolations but keeps only the earliest
     * deadline. Comparisons are strict, so on a tie the violation found first wins. Returns null
     * when no builder yields a future deadline.
     */
    @Override
    public Violation getNextViolation(Driver driver, Event event, DriverAcum driverAcum, int ruleset, int driving_shift_amount, int on_shift_amount, int on_duty_cycle_amount, int driving_daily_amount, int on_duty_daily_amount, double userHoursOffset) {

        boolean offShiftReset = false;
        boolean offServiceReset = false;

        Violation nextViolation = null;
        String currentDutyStatus = EventBL.GetNewDutyStatus(event);
        long currentTimestamp = System.currentTimeMillis() / 1000;

        double hoursToNewEvent = (currentTimestamp - event.getTimestamp()) / 3600.0;
        double currentOffDuty, currentOffDaily;

        currentOffDuty = EventManagerUtil.getOffDutyDuration(ruleset, event);

        currentOffDaily = driverAcum.getOffDailyAcum();
        boolean isRestStatus = currentDutyStatus.equals("OFF") || currentDutyStatus.equals("PU") ||
                currentDutyStatus.equals("SB");
        if (isRestStatus) {
            currentOffDuty += hoursToNewEvent;
            currentOffDaily += hoursToNewEvent;

            if (currentOffDuty >= EventManagerUtil.getShiftResetHours(ruleset))
                offShiftReset = true;

            if (currentOffDuty >= EventManagerUtil.getCycleResetHours(ruleset, driverAcum))
                offServiceReset = true;
        }


        Violation vioNextDaily = buildNextDailyDrivingViolation(driverAcum, currentDutyStatus, event.getTimestamp(), hoursToNewEvent, currentTimestamp, driving_daily_amount, ruleset, driver.getJurisdictionCode(), userHoursOffset);

        if (vioNextDaily != null)
            nextViolation = vioNextDaily;

        Violation vioNextOnDutyDaily = buildNextOnDutyDailyViolation(driverAcum, currentDutyStatus, event.getTimestamp(), hoursToNewEvent, currentTimestamp, on_duty_daily_amount, ruleset, userHoursOffset);

        if (vioNextOnDutyDaily != null) {
            if (nextViolation == null)
                nextViolation = vioNextOnDutyDaily;

            else if (vioNextOnDutyDaily.getViolationTimestamp() < nextViolation.getViolationTimestamp())
                nextViolation = vioNextOnDutyDaily;
        }

        // Shift candidates are considered only when the rest so far has not reached a shift reset.
        if (!offShiftReset) {
            Violation vioNextShiftDriving = buildNextShiftDrivingViolation(driverAcum, currentDutyStatus, hoursToNewEvent, currentTimestamp, driving_shift_amount, ruleset, userHoursOffset);
            if (vioNextShiftDriving != null) {
                if (nextViolation == null)
                    nextViolation = vioNextShiftDriving;

                else if (vioNextShiftDriving.getViolationTimestamp() < nextViolation.getViolationTimestamp())
                    nextViolation = vioNextShiftDriving;
            }
            Violation vioNextShiftOnDuty = buildNextShiftOnDutyViolation(driverAcum, currentDutyStatus, hoursToNewEvent, currentTimestamp, on_shift_amount, ruleset, userHoursOffset);
            if (vioNextShiftOnDuty != null) {
                if (nextViolation == null)
                    nextViolation = vioNextShiftOnDuty;

                else if (vioNextShiftOnDuty.getViolationTimestamp() < nextViolation.getViolationTimestamp())
                    nextViolation = vioNextShiftOnDuty;
            }
            Violation vioNextShift = buildNextShiftViolation(event, driverAcum, currentTimestamp, ruleset, currentDutyStatus, driver, userHoursOffset);
            if (vioNextShift != null) {
                if (nextViolation == null)
                    nextViolation = vioNextShift;

                else if (vioNextShift.getViolationTimestamp() < nextViolation.getViolationTimestamp())
                    nextViolation = vioNextShift;
            }
        }

        // Same ruleset 6 gate as in getNextViolations: the event's off total plus the time since
        // the event must be under 24 hours.
        if (ruleset == 6 && (event.getOffAcum() + hoursToNewEvent < 24)) {
            Violation vioNext24h = buildNextOnDutyViolationWithoutBreak(driverAcum, currentTimestamp, currentDutyStatus, hoursToNewEvent, userHoursOffset, driver);
            if (vioNext24h != null) {
                if (nextViolation == null)
                    nextViolation = vioNext24h;

                else if (vioNext24h.getViolationTimestamp() < nextViolation.getViolationTimestamp())
                    nextViolation = vioNext24h;
            }
        }

        if (!offServiceReset) {

            Violation vioNextCycle = buildNextOnDutyCycleViolation(driverAcum, event.getTimestamp(), currentTimestamp, on_duty_cycle_amount, ruleset, currentDutyStatus, userHoursOffset);
            if (vioNextCycle != null) {
                if (nextViolation == null)
                    nextViolation = vioNextCycle;

                else if (vioNextCycle.getViolationTimestamp() < nextViolation.getViolationTimestamp())
                    nextViolation = vioNextCycle;
            }
        }
        Violation vioOffDaily = buildNextOffDailyTimeViolation(driverAcum, event, hoursToNewEvent, currentTimestamp, currentOffDaily, driver);
        if (vioOffDaily != null) {
            if (nextViolation == null)
                nextViolation = vioOffDaily;

            else if (vioOffDaily.getViolationTimestamp() < nextViolation.getViolationTimestamp())
                nextViolation = vioOffDaily;
        }

        // The deferral deadline applies only on deferral day 2, outside a rest status, with no
        // 10-hour daily off recorded and some deferred off time stored.
        if (driverAcum.getDeferralDay() == 2 && !isRestStatus && (driverAcum.getOff10HDaily() == 0) && (driverAcum.getOffDutyTimeDeferred() > 0)) {

            Violation vioDeferral = buildDeferralTimeViolation(driverAcum, event, hoursToNewEvent, currentTimestamp, currentOffDaily, driver);

            if (vioDeferral != null) {
                if (nextViolation == null)
                    nextViolation = vioDeferral;

                else if (vioDeferral.getViolationTimestamp() < nextViolation.getViolationTimestamp())
                    nextViolation = vioDeferral;
            }

        }

        // Same gate as in getNextViolations. currentOffDuty includes the rest time since the event
        // when the driver is resting.
        if ((driverAcum.getVio24Off() == 0) && (driverAcum.getOff24HTimestamp() > 0)) {
            Violation vio24h = buildNext24HOffDailyTimeViolation(driverAcum, currentTimestamp, currentOffDuty, driver, userHoursOffset);
            if (vio24h != null) {
                if (nextViolation == null)
                    nextViolation = vio24h;

                else if (vio24h.getViolationTimestamp() < nextViolation.getViolationTimestamp())
                    nextViolation = vio24h;
            }

        }

        // Null when every builder returned null.
        return nextViolation;
    }
}
