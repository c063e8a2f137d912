package bussinessLogic.rulesets.canada;

import apollo.hos.R;

import bussinessLogic.EventBL;
import bussinessLogic.rulesets.EventManagerUtil;

import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Violation;
import modelClasses.event.Event;

import utils.MyApplication;
import utils.Utils;

/**
 * The day part of the Canadian rules: totals of the driver's day (the 24 h period from the day
 * start) and the daily limits. In a day a driver may not drive after 13 h of driving (15 h north
 * of 60) or after 14 h on duty (18 h north of 60), and must take 10 h off duty, counted in blocks
 * of at least 30 minutes, 2 h of which may lie outside the 8 consecutive hours off. With a
 * deferral, up to 2 h of the day 1 off time move to day 2 (day 1: 10 h less the deferred time,
 * day 2: 10 h plus it, with 8 h plus it consecutive, and no more than 26 h driving over both
 * days). Timestamps are seconds and durations hours.
 */
public class DayEventManagerCanada {
    private static final String TAG = "DayEventManagerCanada";

    /** Off-duty blocks shorter than this do not count toward the daily off time. */
    private static final double MINIMUM_OFF_BLOCK = 0.5;

    /**
     * Moves the day start forward by whole days up to the day that holds the timestamp.
     */
    public static long GetDayStartTime(long dayStartTimestamp, long timestamp) {
        double offsetDays = (timestamp - dayStartTimestamp) / 3600.0 / 24.0;
        return dayStartTimestamp + ((long) offsetDays) * 24 * 3600;
    }

    /**
     * True only for a positive co-driver id different from the driver. Errors return false.
     */
    public static boolean IsTeamDriver(Event event) {
        try {
            return event.getHosCoDriverId() > 0 && event.getHosDriverId() != event.getHosCoDriverId();
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".IsTeamDriver: ", ex.getMessage());
        }
        return false;
    }

    /**
     * Adds the period that ends at currentEvent (in the status of eventBefore) to the day and cycle
     * totals and checks the daily limits. The day start of driverAcum must already be the start of the
     * day of currentEvent; when eventBefore lies in an earlier day, that day is closed first.
     */
    public static void UpdateValuesForDutyStatusChange(Event currentEvent, Event eventBefore, Driver driver,
                                                       DriverAcum driverAcum, List<Violation> violations,
                                                       int transferMotive, Event lastPSEvent) {
        try {
            boolean adverse = EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(),
                    currentEvent.getAdverseConditions());
            updateDay(currentEvent, eventBefore, driver, driverAcum, violations, adverse, false);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateValuesForDutyStatusChange: ", ex.getMessage());
        }
    }

    static boolean isOffStatus(String dutyStatus) {
        return "OFF".equals(dutyStatus) || "SB".equals(dutyStatus) || "PU".equals(dutyStatus) || "ON-WT".equals(dutyStatus);
    }

    static void resetDay(DriverAcum acum) {
        acum.setDrvDailyAcum(0);
        acum.setOnDailyAcum(0);
        acum.setOffDailyAcum(0);
        acum.setOff8HDailyAcum(0);
        acum.setOff2HDailyAcum(0);
        acum.setOff10HDaily(0);
        acum.setSbDailyAcum(0);
        acum.setSb8HDaily(0);
        acum.setSb10HDaily(0);
        acum.setVioDrvDaily(0);
        acum.setVioOnDaily(0);
    }

    /**
     * Adds hoursInDay of an off-duty stretch to the day. chainHours is the whole consecutive off
     * time the stretch belongs to, chainHoursInDay the part of it inside the day, and blockHours
     * the length of this status period.
     */
    static void addOffTime(DriverAcum acum, String dutyStatus, double hoursInDay, double chainHours,
                           double chainHoursInDay, double blockHours) {
        if (hoursInDay <= 0) {
            return;
        }
        if (chainHours >= MINIMUM_OFF_BLOCK) {
            acum.setOffDailyAcum(acum.getOffDailyAcum() + hoursInDay);
        }
        if (chainHours >= 8.0) {
            // The part of the day that lies in the 8 (or more) consecutive hours off.
            acum.setOff8HDailyAcum(Math.max(acum.getOff8HDailyAcum(), chainHoursInDay));
        }
        acum.setOff2HDailyAcum(Math.max(0, acum.getOffDailyAcum() - acum.getOff8HDailyAcum()));
        if (chainHours >= 10.0) {
            acum.setOff10HDaily(Math.max(acum.getOff10HDaily(), (int) chainHours));
        }
        if ("SB".equals(dutyStatus)) {
            acum.setSbDailyAcum(acum.getSbDailyAcum() + hoursInDay);
            if (blockHours >= 8.0) {
                acum.setSb8HDaily(1);
            }
            if (blockHours >= 10.0) {
                acum.setSb10HDaily(1);
            }
        }
    }

    /**
     * The day work shared with the dynamic recalculation.
     */
    static void updateDay(Event currentEvent, Event eventBefore, Driver driver, DriverAcum acum,
                          List<Violation> violations, boolean adverse, boolean psAsOff) {
        if (currentEvent == null || eventBefore == null || driver == null || acum == null) {
            return;
        }
        String oldStatus = EventBL.GetNewDutyStatus(eventBefore);
        String newStatus = EventBL.GetNewDutyStatus(currentEvent);
        if (psAsOff && "PS".equals(oldStatus)) {
            oldStatus = "OFF";
        }
        long dayStart = acum.getDayStartTimestamp();
        long periodStart = eventBefore.getTimestamp();
        long periodEnd = currentEvent.getTimestamp();
        double periodHours = Math.max(0, (periodEnd - periodStart) / 3600.0);
        boolean isOff = isOffStatus(oldStatus);
        double chainHours = isOff ? Math.max(currentEvent.getOffAcum(), periodHours) : 0;

        if (periodStart < dayStart && eventBefore.getTimestamp() > 0) {
            // The day that held eventBefore ends inside this period: it is completed and checked.
            long dayEnd = dayStart - ((dayStart - periodStart - 1) / (24 * 3600)) * 24 * 3600;
            if (dayEnd - periodStart <= 24 * 3600) {
                double hoursBefore = (dayEnd - periodStart) / 3600.0;
                if (isOff) {
                    double hoursAfter = (periodEnd - dayEnd) / 3600.0;
                    addOffTime(acum, oldStatus, hoursBefore, chainHours, Math.min(24, chainHours - hoursAfter), periodHours);
                } else {
                    addOnTime(acum, oldStatus, eventBefore, hoursBefore);
                    if ("D".equals(oldStatus)) {
                        // Limits of the closing day passed before its end.
                        checkDailyLimits(currentEvent, eventBefore, driver, acum, violations, adverse, false, true, dayEnd - 24 * 3600);
                    }
                }
                checkDayOffTime(currentEvent, driver, acum, violations, dayEnd);
            }
            resetDay(acum);
            periodStart = dayStart;
        }

        double hoursInDay = Math.max(0, (periodEnd - periodStart) / 3600.0);
        if (isOff) {
            addOffTime(acum, oldStatus, hoursInDay, chainHours, Math.min(chainHours, (periodEnd - dayStart) / 3600.0), periodHours);
        } else if (periodHours > 0) {
            // The on-duty time of the event already has the exemptions taken out.
            double onDuty = currentEvent.getOnDuty() > 0 ? Math.min(currentEvent.getOnDuty(), periodHours) : 0;
            addOnTime(acum, oldStatus, eventBefore, hoursInDay * (onDuty / periodHours));
        }

        if ("D".equals(oldStatus) || "D".equals(newStatus)) {
            checkDailyLimits(currentEvent, eventBefore, driver, acum, violations, adverse, "D".equals(newStatus), "D".equals(oldStatus), dayStart);
        }
    }

    private static void addOnTime(DriverAcum acum, String dutyStatus, Event eventBefore, double hours) {
        if (hours <= 0) {
            return;
        }
        if ("ON".equals(dutyStatus) || "D".equals(dutyStatus) || "YM".equals(dutyStatus) || "PS".equals(dutyStatus)) {
            acum.setOnDailyAcum(acum.getOnDailyAcum() + hours);
            // The cycle total (hours) grows with the day's; the callers compare it with the cycle limits.
            acum.setOnCycleAcum(acum.getOnCycleAcum() + hours);
        }
        // Under an Ontario exemption the time counts as on duty but not as driving.
        if ("D".equals(dutyStatus) && !Utils.IsEventUnderExemptionOntarioEnabled(eventBefore)
                && !(EventBL.isEventDrivingAutomatic(eventBefore) && eventBefore.getClientData1() == 1)) {
            acum.setDrvDailyAcum(acum.getDrvDailyAcum() + hours);
        }
    }

    /**
     * Daily driving and on-duty limits of the day that starts at dayStart, dated like the shift limits:
     * at the event when driving starts over the limit, back-dated by the excess from the event (or the
     * day's end, if earlier) when driving ends over it.
     */
    private static void checkDailyLimits(Event currentEvent, Event eventBefore, Driver driver, DriverAcum acum,
                                         List<Violation> violations, boolean adverse, boolean startsDriving,
                                         boolean endsDriving, long dayStart) {
        if (violations == null) {
            return;
        }
        int ruleSet = driver.getRuleSet();
        int jurisdiction = driver.getJurisdictionCode();
        int shiftType = acum.getDeferralDay() == 2 ? 2 : 0;

        int drivingCode = EventManagerUtil.getDrivingDailyViolationCode(ruleSet, shiftType, jurisdiction);
        int drivingLimit = EventManagerUtil.getDrivingDailyHoursAmount(ruleSet, jurisdiction, shiftType, adverse);
        if (drivingCode > 0 && drivingLimit > 0 && acum.getVioDrvDaily() == 0) {
            double driving = acum.getDrvDailyAcum();
            if (shiftType == 2) {
                // Day 2 of a deferral: the limit covers the driving of both days.
                driving += EventBL.CalculateDrivingTime(driver.getHosDriverId(), "", dayStart - 24 * 3600, dayStart);
            }
            long timestamp = violationTimestamp(currentEvent, driving, drivingLimit, startsDriving, endsDriving, dayStart);
            if (timestamp != -1) {
                String text = MyApplication.GetAppContext().getString(R.string.hours_driving_daily, drivingLimit);
                violations.add(new Violation(currentEvent.getHosDriverId(), eventBefore.getTimestamp(), timestamp, drivingCode, text));
                acum.setVioDrvDaily(1);
            }
        }

        int onDutyCode = EventManagerUtil.getOnDutyDailyViolationCode(ruleSet);
        int onDutyLimit = EventManagerUtil.getOnDutyDailyHoursAmount(ruleSet, jurisdiction, adverse);
        if (onDutyCode > 0 && onDutyLimit > 0 && acum.getVioOnDaily() == 0) {
            long timestamp = violationTimestamp(currentEvent, acum.getOnDailyAcum(), onDutyLimit, startsDriving, endsDriving, dayStart);
            if (timestamp != -1) {
                String text = MyApplication.GetAppContext().getString(R.string.hours_onDuty_daily, onDutyLimit);
                violations.add(new Violation(currentEvent.getHosDriverId(), eventBefore.getTimestamp(), timestamp, onDutyCode, text));
                acum.setVioOnDaily(1);
            }
        }
    }

    private static long violationTimestamp(Event currentEvent, double total, int limit, boolean startsDriving, boolean endsDriving, long dayStart) {
        if (startsDriving && total >= limit) {
            return currentEvent.getTimestamp();
        }
        if (endsDriving && total > limit) {
            return (long) (Math.min(currentEvent.getTimestamp(), dayStart + 24 * 3600) - (total - limit) * 3600.0);
        }
        return -1;
    }

    /**
     * Checks the off time of the day that ends at dayEnd: 10 h (deferral day 1: 10 h less the
     * deferred time; day 2: 10 h plus it, with 8 h plus it consecutive). A day without on-duty
     * time has nothing to check.
     */
    static void checkDayOffTime(Event currentEvent, Driver driver, DriverAcum acum, List<Violation> violations, long dayEnd) {
        if (violations == null || acum.getOnDailyAcum() <= 0 || !Utils.isCanada(driver.getRuleSet())
                || Utils.isAlberta(driver.getRuleSet())) {
            return;
        }
        double deferred = acum.getOffDutyTimeDeferred() / 60.0;
        double required = 10.0;
        int code = 15;
        int text = R.string.text_violation_off_daily_time;
        if (acum.getDeferralDay() == 1) {
            required = 10.0 - deferred;
            code = 16;
            text = R.string.text_violation_deferral_day_1;
        } else if (acum.getDeferralDay() == 2) {
            required = 10.0 + deferred;
            code = 17;
            text = R.string.text_violation_deferral_day_2;
        }
        if (acum.getOffDailyAcum() < required) {
            violations.add(new Violation(currentEvent.getHosDriverId(), dayEnd - 24 * 3600, dayEnd, code,
                    MyApplication.GetAppContext().getString(text)));
        } else if (acum.getDeferralDay() == 2 && acum.getOff10HDaily() == 0 && acum.getOff8HDailyAcum() < 8.0 + deferred) {
            violations.add(new Violation(currentEvent.getHosDriverId(), dayEnd - 24 * 3600, dayEnd, code,
                    MyApplication.GetAppContext().getString(R.string.text_violation_off_daily_time_consecutive)));
        }
    }
}
