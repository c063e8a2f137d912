/*
 * Stores, lists and removes scheduled items through the MySQLClass singleton, and rebuilds a
 * driver's schedules when a new event arrives. The delete helpers turn ScheduleType ordinals into
 * a comma-separated list of quoted values and pass it to the data layer.
 * UpdateChangeStatusSchedule clears the duty-status schedules, adds new ones based on the new duty
 * status, and then calls UpdateViolationsSchedule. That method clears the violation schedules,
 * works out the hour limits, asks a ViolationManager for the next violations and has a
 * ScheduleManager turn them into schedules, and AddSchedule stores each one. Most methods catch
 * exceptions and report them rather than rethrowing.
 */
package bussinessLogic;

import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.schedules.ScheduleFactory;
import bussinessLogic.schedules.ScheduleManager;
import bussinessLogic.violations.ViolationFactory;
import bussinessLogic.violations.ViolationManager;

import dataAccess.MySQLClass;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Schedule;
import modelClasses.Violation;
import modelClasses.event.Event;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

public class ScheduleBL {

    /**
     * The row is inserted first, and the id the data layer returns is then written back into the
     * caller's object, so the caller can use it afterwards. If the insert throws, the object's id
     * is left as it was and the error is only reported.
     */
    public static void AddSchedule(Schedule schedule)
    {
        try
        {
            int id = MySQLClass.getInstance(MyApplication.GetAppContext()).AddSchedule(schedule);
            schedule.setId(id);
        }
        catch (Exception E)
        {
            Utils.SendErrorToFirebaseCrashlytics("ScheduleBL.AddSchedule: ", E.getMessage());
        }
    }

    /**
     * There is no try/catch here, so any exception from the data layer reaches the caller.
     */
    public static void DeleteDTCReportSchedule() {
        String types = "";
        // The list holds a single quoted ordinal. In the driver-id slot, -1 is passed where
        // DeleteSchedulesForDriver passes a real driver id.
        types = types + "'" + String.valueOf(Core.ScheduleType.DTC_REPORT.ordinal() ) + "'";
        MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteSchedulesByTypes(types,-1);
    }

    public static void DeleteECMLinkUpgradeSchedule() {
        String types = "";
        types = types + "'" + String.valueOf(Core.ScheduleType.UPGRADE_FIRMWARE.ordinal() ) + "'";
        MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteSchedulesByTypes(types,-1);
    }

    /**
     * Deletes one schedule by its row id and reports any failure instead of throwing.
     */
    public static void DeleteSchedule(int schedule_id)
    {
        try
        {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteSchedule(schedule_id);
        }
        catch (Exception E)
        {
            Utils.SendErrorToFirebaseCrashlytics("ScheduleBL.DeleteViolationSchedule: ", E.getMessage());
        }
    }

    /**
     * Clears five schedule types for one driver. The first ordinal has no leading comma and each
     * later one starts with ",", so the string reads like 'a','b','c','d','e' with the real
     * ordinals in place of the letters.
     */
    public static void DeleteSchedulesForDriver(int driverId) {
        try
        {
            String types = "";
            types = types + "'" + String.valueOf(Core.ScheduleType.POSSIBLE_VIOLATION.ordinal() ) + "'";
            types = types + ",'" + String.valueOf(Core.ScheduleType.INTERMDIATE_LOG.ordinal() ) + "'";
            types = types + ",'" + String.valueOf(Core.ScheduleType.DASHBOARD.ordinal() ) + "'";
            types = types + ",'" + String.valueOf(Core.ScheduleType.VIOLATION.ordinal() ) + "'";
            types = types + ",'" + String.valueOf(Core.ScheduleType.END_OF_DAY.ordinal() ) + "'";
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteSchedulesByTypes(types,driverId);
        }
        catch (Exception E)
        {
            Utils.SendErrorToFirebaseCrashlytics("ScheduleBL.DeleteSchedulesForDutyStatusChange: ", E.getMessage());
        }
    }

    /**
     * Clears only the three types that a duty-status change recreates. It uses the data layer's
     * driver-first delete, not DeleteSchedulesByTypes.
     */
    private static void DeleteSchedulesForDutyStatusChange(int driverId)
    {
        try
        {
            String types = "";
            types = types + "'" + String.valueOf(Core.ScheduleType.INTERMDIATE_LOG.ordinal() ) + "'";
            types = types + ",'" + String.valueOf(Core.ScheduleType.DASHBOARD.ordinal() ) + "'";
            types = types + ",'" + String.valueOf(Core.ScheduleType.END_OF_DAY.ordinal() ) + "'";
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteSchedulesForDutyStatusChange(driverId,types);
        }
        catch (Exception E)
        {
            Utils.SendErrorToFirebaseCrashlytics("ScheduleBL.DeleteSchedulesForDutyStatusChange: ", E.getMessage());
        }
    }

    /**
     * Removes the eight diagnostic, malfunction and intermediate-log types with -1 in the driver
     * slot. Any exception here is dropped without being reported.
     */
    public static void DeleteSchedulesForELD()
    {
        try
        {
            String types = "";
            types = types + "'" + String.valueOf(Core.ScheduleType.POWER_DIAGNOSTIC.ordinal() ) + "'";
            types = types + ",'" + String.valueOf(Core.ScheduleType.ENGINE_SYNC_DIAGNOSTIC.ordinal() ) + "'";
            types = types + ",'" + String.valueOf(Core.ScheduleType.UNIDENTIFIED_DRIVING_RECORDS_DIAGNOSTIC.ordinal() ) + "'";
            types = types + ",'" + String.valueOf(Core.ScheduleType.POWER_MALFUNCTION.ordinal() ) + "'";
            types = types + ",'" + String.valueOf(Core.ScheduleType.ENGINE_SYNC_MALFUNCTION.ordinal() ) + "'";
            types = types + ",'" + String.valueOf(Core.ScheduleType.INTERMDIATE_LOG.ordinal() ) + "'";
            types = types + ",'" + String.valueOf(Core.ScheduleType.DATA_RECORDING_MALFUNCTION.ordinal() ) + "'";
            types = types + ",'" + String.valueOf(Core.ScheduleType.POSITIONING_MALFUNCTION.ordinal() ) + "'";
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteSchedulesByTypes(types,-1);
        }
        catch (Exception E)
        {
        }
    }

    /**
     * Clears the two violation types through the same driver-first delete.
     * UpdateViolationsSchedule calls it before adding newly computed violation schedules.
     */
    private static void DeleteViolationsSchedule(int driverId)
    {
        try
        {
            String types = "";
            types = types + "'" + String.valueOf(Core.ScheduleType.POSSIBLE_VIOLATION.ordinal() ) + "'";
            types = types + ",'" + String.valueOf(Core.ScheduleType.VIOLATION.ordinal() ) + "'";
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteSchedulesForDutyStatusChange(driverId,types);
        }
        catch (Exception E)
        {
            Utils.SendErrorToFirebaseCrashlytics("ScheduleBL.DeleteViolationsSchedule: ", E.getMessage());
        }
    }

    /**
     * If the query throws, the empty list created above is returned, so callers get a list rather
     * than an exception.
     */
    public static List<Schedule> GetSchedulesBeforeATime(long timestamp)
    {
        List<Schedule> schedule = new ArrayList<>();
        try
        {
            schedule = MySQLClass.getInstance(MyApplication.GetAppContext()).GetSchedulesBeforeATime(timestamp);
        }
        catch (Exception E)
        {
            Utils.SendErrorToFirebaseCrashlytics("ScheduleBL.GetSchedulesBeforeATime: ", E.getMessage());
        }

        return schedule;
    }

    /**
     * Loads every schedule and filters in memory by comparing getType() with the given ordinal. An
     * exception part-way through returns whatever was matched before it.
     */
    public static List<Schedule> GetSchedulesByType(int type)
    {
        List<Schedule> schedule = new ArrayList<>();
        try
        {
            List<Schedule> allSchedules = MySQLClass.getInstance(MyApplication.GetAppContext()).GetSchedules();
            for (Schedule item : allSchedules)
            {
                if(item.getType() == type){
                    schedule.add(item);
                }
            }

        }
        catch (Exception E)
        {
            Utils.SendErrorToFirebaseCrashlytics("ScheduleBL.GetSchedulesByType: ", E.getMessage());
        }

        return schedule;
    }

    /**
     * Timestamps here are Unix seconds. The existing duty-status schedules are deleted before new
     * ones are added, so calling this again does not stack duplicates. Any exception is reported,
     * and it also skips the violation update at the end.
     */
    public static void UpdateChangeStatusSchedule(Event incomingEvent, Driver driver, boolean isDataDiagnosticDetected)
    {
        // A null event leaves every schedule untouched.
        if(incomingEvent != null)
        {
            try
            {
                // The delete keeps only the given id's rows, so the co-driver id clears this driver's.
                DeleteSchedulesForDutyStatusChange(incomingEvent.getHosCoDriverId());
                String newDriverStatus = EventBL.GetNewDutyStatus(incomingEvent);
                // The current time is taken once, in whole seconds, and each new schedule is
                // offset from it.
                long now = System.currentTimeMillis() / 1000L;

                //DASHBOARD, INTERMEDIATE_LOG and END_OF_DAY
                if (Utils.isMovementStatus(newDriverStatus) || newDriverStatus.equals("ON")) {
                    if (newDriverStatus.equals("D") || newDriverStatus.equals("ON")) {
                        // DASHBOARD fires 1200 s later. With now = 1000 the schedule time is 2200.
                        long TwentyMinutesLater = now + 60 * 20;
                        Schedule dashSchedule = new Schedule(Core.ScheduleType.DASHBOARD.ordinal(), incomingEvent.getHosDriverId(), TwentyMinutesLater, 0, "", "");
                        AddSchedule(dashSchedule);
                    }

                    if(Utils.isMovementStatus(newDriverStatus))
                    {
                        // INTERMDIATE_LOG fires 3600 s after now, and only for movement statuses,
                        // not for "ON".
                        long oneHourLater = now + 60 * 60;
                        Schedule intermediateSchedule = new Schedule(Core.ScheduleType.INTERMDIATE_LOG.ordinal(), incomingEvent.getHosDriverId(), oneHourLater, 0, "", "");
                        AddSchedule(intermediateSchedule);

                        // END_OF_DAY fires at the next local midnight in the driver's time zone.
                        // If it is 22:15 there now, tomorrowBegining is 00:00 of the next day,
                        // 6300 s later. Millis need no reset because now was already truncated to
                        // whole seconds. A null driver throws here and ends the whole update.
                        GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone(driver.TimeZone()));
                        gc.setTimeInMillis(now * 1000);
                        gc.set(GregorianCalendar.HOUR_OF_DAY, 0);
                        gc.set(GregorianCalendar.MINUTE, 0);
                        gc.set(GregorianCalendar.SECOND, 0);
                        gc.add(GregorianCalendar.DAY_OF_MONTH, 1);
                        long tomorrowBegining = gc.getTimeInMillis() / 1000L; //Midnight tomorrow

                        // END_OF_DAY is added only when the computed midnight lies after now.
                        if(now < tomorrowBegining)
                        {
                            Schedule endOfDaySchedule = new Schedule(Core.ScheduleType.END_OF_DAY.ordinal(), incomingEvent.getHosDriverId(), tomorrowBegining, 0, "", "");
                            AddSchedule(endOfDaySchedule);
                        }
                    }
                }

                // The violation schedules are rebuilt after the duty-status ones, with the same
                // event, driver and diagnostic flag.
                UpdateViolationsSchedule(incomingEvent, driver, isDataDiagnosticDetected);
            }
            catch (Exception ex)
            {
                Utils.SendErrorToFirebaseCrashlytics("ScheduleBL.UpdateChangeStatusSchedule: ", ex.getMessage());
            }
        }
    }

    /**
     * Any exception inside is dropped without being reported.
     */
    public static void UpdateViolationsSchedule(Event incomingEvent, Driver driver, boolean isDataDiagnosticDetected)
    {
        if (incomingEvent != null)
        {
            try
            {
                // Old violation schedules are cleared before the driver null check, so a null
                // driver still removes them and adds nothing.
                DeleteViolationsSchedule(incomingEvent.getHosCoDriverId());

                if(driver != null)
                {
                    int rulesetId = driver.getRuleSet();

                    ViolationManager violationManager = ViolationFactory.MakeViolationManager(rulesetId, driver, incomingEvent);
                    DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(incomingEvent.getHosDriverId());

                    // Both the ruleset's violation manager and the driver's accumulated totals are
                    // needed; if either is missing, nothing new is scheduled.
                    if(violationManager != null && driverAcum != null)
                    {
                        // The adverse-condition allowance applies only when the ruleset supports
                        // it and a data diagnostic was detected.
                        boolean adverseCondition = EventManagerUtil.useAdverseCondition(driver.getRuleSet()) && isDataDiagnosticDetected;
                        int cycleHoursLimit = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode());
                        int onDutyShiftHoursAmount = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode(), adverseCondition, driver.getShortHaulEnabled().intValue() == 1);
                        int drivingShiftHoursAmount = EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode(), adverseCondition);
                        // The two daily limits take the raw diagnostic flag rather than
                        // adverseCondition, so they ignore whether the ruleset supports adverse
                        // conditions.
                        int drivingDailyHourLimit = EventManagerUtil.getDrivingDailyHoursAmount(rulesetId, driver.getJurisdictionCode(), driverAcum.getDeferralDay(), isDataDiagnosticDetected);
                        int onDutyDailyHourLimit = EventManagerUtil.getOnDutyDailyHoursAmount(rulesetId, driver.getJurisdictionCode(), isDataDiagnosticDetected);

                        long now = System.currentTimeMillis() / 1000L;
                        // A synthetic OFF event stamped now, with header id 0, serves only as the
                        // second argument to GetAmountExemption.
                        Event eventFuture = new Event();
                        eventFuture.setTimestamp(now);
                        eventFuture.setHosHeaderId(0);
                        eventFuture.setNewDriverStatus("OFF");

                        List<Violation> violations = violationManager.getNextViolations(driver, incomingEvent, driverAcum, rulesetId, drivingShiftHoursAmount, onDutyShiftHoursAmount, cycleHoursLimit, drivingDailyHourLimit, onDutyDailyHourLimit, EventBL.GetAmountExemption(incomingEvent, eventFuture, driver));
                        ScheduleManager scheduleManager = ScheduleFactory.MakeScheduleManager(rulesetId, driver, incomingEvent);
                        // If the ruleset has no schedule manager, the violations computed above
                        // are discarded and nothing is added.
                        if(scheduleManager != null)
                        {
                            List<Schedule> auxList = scheduleManager.getSchedules(violations, incomingEvent);
                            for (Schedule item : auxList) {
                                AddSchedule(item);
                            }
                        }
                    }
                }
            }
            catch (Exception ex)
            {
            }
        }
    }
}
