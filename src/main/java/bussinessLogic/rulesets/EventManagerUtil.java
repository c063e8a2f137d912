/*
 * Routes hours-of-service calculations to ruleset-specific managers and answers table lookups of
 * limits and violation codes by ruleset id. Each dispatch method reads the driver's ruleset id and
 * walks an if/else chain of Utils tests, so the first test that accepts the id picks the manager,
 * and an id that no test accepts leaves the method's default result. The table methods map ids to
 * hour amounts, reset hours, cycle lengths and violation codes, and return 0 for any id they do
 * not list. The timestamp helpers turn the current time, a cycle start or an event time into
 * epoch-second window boundaries. The class holds no mutable state; the only field is the TAG
 * string.
 */
package bussinessLogic.rulesets;

import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.rulesets.alaska.EventManagerAlaska;
import bussinessLogic.rulesets.alaska.EventManagerDynamicAlaskaBL;
import bussinessLogic.rulesets.alberta.EventDynamicManagerAlbertaBL;
import bussinessLogic.rulesets.alberta.EventManagerAlberta;
import bussinessLogic.rulesets.asphalt.EventManagerAsphalt;
import bussinessLogic.rulesets.asphalt.EventManagerDynamicAsphaltBL;
import bussinessLogic.rulesets.california.EventManagerCalifornia;
import bussinessLogic.rulesets.california.EventManagerDynamicCaliforniaBL;
import bussinessLogic.rulesets.canada.EventDynamicManagerCanadaBL;
import bussinessLogic.rulesets.canada.EventManagerCanada;
import bussinessLogic.rulesets.mexico.EventDynamicManagerMexicoBL;
import bussinessLogic.rulesets.mexico.EventManagerMexico;
import bussinessLogic.rulesets.oilfield.EventManagerDynamicOilfieldBL;
import bussinessLogic.rulesets.oilfield.EventManagerOilfield;
import bussinessLogic.rulesets.oilfieldCanada.EventDynamicManagerOilfieldCanadaBL;
import bussinessLogic.rulesets.oilfieldCanada.EventManagerOilfieldCanada;
import bussinessLogic.rulesets.ontario.EventDynamicManagerOntarioBL;
import bussinessLogic.rulesets.ontario.EventManagerOntario;
import bussinessLogic.rulesets.oversized.EventManagerDynamicOversizedBL;
import bussinessLogic.rulesets.oversized.EventManagerOversized;
import bussinessLogic.rulesets.passenger.EventManagerDynamicPassengerBL;
import bussinessLogic.rulesets.passenger.EventManagerPassenger;
import bussinessLogic.rulesets.texas.EventDynamicManagerTexasBL;
import bussinessLogic.rulesets.texas.EventManagerTexas;
import bussinessLogic.rulesets.usa.EventManagerDynamicUSABL;
import bussinessLogic.rulesets.usa.EventManagerUSA;
import bussinessLogic.split.SplitManagerBL;

import ecm.connection.ConnectionManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.RuleSet;
import modelClasses.Violation;
import modelClasses.event.Event;
import modelClasses.event.EventCodeDeferral;
import modelClasses.event.EventInformation;
import modelClasses.event.EventTypeInfo;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

public class EventManagerUtil {

    /**
     * Prefix for every error message this class reports, except the yard-move check, which reports
     * under its own literal prefix.
     */
    private final static String TAG = EventManagerUtil.class.getSimpleName();

    /**
     * Asks the dynamic manager for the driver's ruleset to recompute its values for a duty status
     * change at newDutyStatusTimestamp. Returns nothing, so its effect is only what the chosen
     * manager does. The test order matters: an id accepted by more than one Utils test goes to the
     * branch that appears first.
     */
    public static void UpdateEventsForDutyStatusChange(Driver driver, long newDutyStatusTimestamp) {
        // A null driver does nothing at all, and no error is reported for it.
        if (driver != null) {
            try {
                int rulesetId = driver.getRuleSet();
                // Ids below 3 (0, 1 and 2, and any negative id) share the USA dynamic manager with
                // the Florida and Michigan ids.
                if (rulesetId < 3 || Utils.isFlorida(rulesetId) || Utils.isMichigan(rulesetId)) {
                    EventManagerDynamicUSABL.UpdateValuesForDutyStatusChange(driver, newDutyStatusTimestamp);
                } else if (Utils.isOilfield(rulesetId)) {
                    EventManagerDynamicOilfieldBL.UpdateValuesForDutyStatusChange(driver, newDutyStatusTimestamp);
                } else if (Utils.isTexas(rulesetId)) {
                    EventDynamicManagerTexasBL.UpdateValuesForDutyStatusChange(driver, newDutyStatusTimestamp);
                } else if (Utils.isAlberta(rulesetId)) {
                    EventDynamicManagerAlbertaBL.UpdateValuesForDutyStatusChange(driver, newDutyStatusTimestamp);
                } else if (Utils.isOilfieldCanada(rulesetId)) {
                    EventDynamicManagerOilfieldCanadaBL.UpdateValuesForDutyStatusChange(driver, newDutyStatusTimestamp);
                } else if (Utils.isOntarioCanada(rulesetId)) {
                    EventDynamicManagerOntarioBL.UpdateValuesForDutyStatusChange(driver, newDutyStatusTimestamp);
                } else if (Utils.isCanada(rulesetId)) {
                    EventDynamicManagerCanadaBL.UpdateValuesForDutyStatusChange(driver, newDutyStatusTimestamp);
                } else if (Utils.isMexico(rulesetId)) {
                    // The Mexico, Passenger, Asphalt and Oversized managers take only the driver,
                    // so newDutyStatusTimestamp has no effect for those rulesets.
                    EventDynamicManagerMexicoBL.UpdateValuesForDutyStatusChange(driver);
                } else if (Utils.isPassenger(rulesetId)) {
                    EventManagerDynamicPassengerBL.UpdateValuesForDutyStatusChange(driver);
                } else if (Utils.isAsphalt(rulesetId)) {
                    EventManagerDynamicAsphaltBL.UpdateValuesForDutyStatusChange(driver);
                } else if (Utils.isCalifornia(rulesetId)) {
                    EventManagerDynamicCaliforniaBL.UpdateValuesForDutyStatusChange(driver, newDutyStatusTimestamp);
                } else if (Utils.isAlaska(rulesetId)) {
                    EventManagerDynamicAlaskaBL.UpdateValuesForDutyStatusChange(driver, newDutyStatusTimestamp);
                } else if (Utils.isOversized(rulesetId)) {
                    EventManagerDynamicOversizedBL.UpdateValuesForDutyStatusChange(driver);
                } else if (Utils.isWisconsin(rulesetId) || Utils.isUS7DaysSalesPerson(rulesetId) ||
                        Utils.isUS8DaysSalesPerson(rulesetId)) {
                    // Wisconsin and both sales-person ids reuse the USA dynamic manager, as do the
                    // Maryland ids further down.
                    EventManagerDynamicUSABL.UpdateValuesForDutyStatusChange(driver, newDutyStatusTimestamp);
                } else if (Utils.isAlaska7DaysOilfield(rulesetId)) {
                    EventManagerDynamicAlaskaBL.UpdateValuesForDutyStatusChange(driver, newDutyStatusTimestamp);
                } else if (Utils.isMaryland7DaysPropertyCarrying(rulesetId) || Utils.isMaryland8DaysPropertyCarrying(rulesetId)) {
                    EventManagerDynamicUSABL.UpdateValuesForDutyStatusChange(driver, newDutyStatusTimestamp);
                }
            } catch (Exception e) {
                // Any exception is reported and swallowed; the caller gets no signal that the
                // update failed part way.
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateEventsForDutyStatusChange: ", e.getMessage());
            }
        }
    }

    /**
     * Returns 4 for every ruleset in the US-style group tested below, Mexico included, and 0 for
     * all others. This one-argument form ignores the break length; the two-argument overload below
     * covers Alberta, which this form never matches.
     */
    public static int getShiftBreakViolationCode(int ruleSet) {
        int violationCode = 0;

        if (Utils.isUSA(ruleSet) || Utils.isUS7DaysSalesPerson(ruleSet) || Utils.isUS8DaysSalesPerson(ruleSet) ||
                Utils.isOilfield(ruleSet) || Utils.isFlorida(ruleSet) || Utils.isWisconsin(ruleSet) ||
                Utils.isMaryland7DaysPropertyCarrying(ruleSet) || Utils.isMaryland8DaysPropertyCarrying(ruleSet) ||
                Utils.isAsphalt(ruleSet) || Utils.isCalifornia(ruleSet) || Utils.isMexico(ruleSet) ||
                Utils.isOversized(ruleSet) || Utils.isMichigan(ruleSet)) {
            violationCode = 4;
        }

        return violationCode;
    }

    /**
     * Accumulator-based variant of the dispatch above: the chosen manager also receives driverAcum
     * and the violations list, so it can update them. Only the US-style group, Asphalt,
     * California, Alaska, Oversized, Wisconsin, the sales-person ids, Alaska 7-day oilfield and
     * Maryland reach a manager here.
     */
    public static void UpdateEventsForDutyStatusChange(Driver driver, DriverAcum driverAcum,
                                                       List<Violation> violations, long newDutyStatusTimestamp) {
        // As in the other overload, a null driver is a silent no-op, and driverAcum and violations
        // are passed through unchecked.
        if (driver != null) {
            try {
                int rulesetId = driver.getRuleSet();
                if (rulesetId < 3 || Utils.isFlorida(rulesetId) || Utils.isMichigan(rulesetId)) {
                    EventManagerDynamicUSABL.UpdateValuesForDutyStatusChange(driver, driverAcum, violations, newDutyStatusTimestamp);
                } else if (Utils.isOilfield(rulesetId) || Utils.isTexas(rulesetId) ||
                        Utils.isAlberta(rulesetId) || Utils.isOilfieldCanada(rulesetId) || Utils.isOntarioCanada(rulesetId)
                        || Utils.isCanada(rulesetId) || Utils.isMexico(rulesetId) || Utils.isPassenger(rulesetId)) {
                    // these rule sets have no accumulator-based dynamic update
                } else if (Utils.isAsphalt(rulesetId)) {
                    // Unlike the timestamp-only overload, Asphalt and Oversized here receive the
                    // timestamp along with the accumulators.
                    EventManagerDynamicAsphaltBL.UpdateValuesForDutyStatusChange(driver, driverAcum, violations, newDutyStatusTimestamp);
                } else if (Utils.isCalifornia(rulesetId)) {
                    EventManagerDynamicCaliforniaBL.UpdateValuesForDutyStatusChange(driver, driverAcum, violations, newDutyStatusTimestamp);
                } else if (Utils.isAlaska(rulesetId)) {
                    EventManagerDynamicAlaskaBL.UpdateValuesForDutyStatusChange(driver, driverAcum, violations, newDutyStatusTimestamp);
                } else if (Utils.isOversized(rulesetId)) {
                    EventManagerDynamicOversizedBL.UpdateValuesForDutyStatusChange(driver, driverAcum, violations, newDutyStatusTimestamp);
                } else if (Utils.isWisconsin(rulesetId) || Utils.isUS7DaysSalesPerson(rulesetId) ||
                        Utils.isUS8DaysSalesPerson(rulesetId)) {
                    EventManagerDynamicUSABL.UpdateValuesForDutyStatusChange(driver, driverAcum, violations, newDutyStatusTimestamp);
                } else if (Utils.isAlaska7DaysOilfield(rulesetId)) {
                    EventManagerDynamicAlaskaBL.UpdateValuesForDutyStatusChange(driver, driverAcum, violations, newDutyStatusTimestamp);
                } else if (Utils.isMaryland7DaysPropertyCarrying(rulesetId) || Utils.isMaryland8DaysPropertyCarrying(rulesetId)) {
                    EventManagerDynamicUSABL.UpdateValuesForDutyStatusChange(driver, driverAcum, violations, newDutyStatusTimestamp);
                }
            } catch (Exception e) {
                // Exceptions from any manager are reported and swallowed, so driverAcum and
                // violations may be left partly updated.
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateEventsForDutyStatusChange: ", e.getMessage());
            }
        }
    }

    /**
     * Alberta-only lookup keyed by a minutes value: 10 and 30 select the matching break codes, and
     * 31 selects the code named MINUTES_BREAK_30_AFTER_6_HRS_DRIVING. Any other minutes value, or
     * any ruleset that is not Alberta, returns 0.
     */
    public static int getShiftBreakViolationCode(int ruleSet, int shiftBreakMinutes) {
        int violationCode = 0;

        if (Utils.isAlberta(ruleSet)) {
            switch (shiftBreakMinutes) {
                case 10:
                    violationCode = Core.ALBERTA_VIOLATION_CODE.MINUTES_BREAK_10.getCode();
                    break;
                case 30:
                    violationCode = Core.ALBERTA_VIOLATION_CODE.MINUTES_BREAK_30.getCode();
                    break;
                case 31:
                    violationCode = Core.ALBERTA_VIOLATION_CODE.MINUTES_BREAK_30_AFTER_6_HRS_DRIVING.getCode();
                    break;
            }
        }

        return violationCode;
    }

    /**
     * Decides whether the personal-use event may be activated by delegating to the ruleset's
     * manager with the accumulators and the previous event. The result starts as true, so a
     * ruleset with no branch here, such as Mexico, and any exception thrown inside a manager both
     * leave it true.
     */
    public static boolean ActivatePersonalUse(Driver mDriver, Driver mCoDriver, DriverAcum driverAcum, Event previousEvent) {
        boolean activateEvent = true;
        try {
            // The vehicle-asset test runs before the driver check, so a vehicle whose asset id
            // equals Core.ASSET_ID_NOME blocks personal use even when mDriver is null.
            if (MySingleton.getInstance().getVehicleProfile() != null
                    && MySingleton.getInstance().getVehicleProfile().getHosAssetId().equals(Core.ASSET_ID_NOME)) {
                return false;
            }
            // With a null mDriver no manager is asked and the method returns true.
            if (mDriver != null) {
                int rulesetId = mDriver.getRuleSet();
                if (rulesetId < 3 || Utils.isFlorida(rulesetId) || Utils.isMichigan(rulesetId)) {
                    activateEvent = EventManagerUSA.ActivatePersonalUse(mDriver, driverAcum, previousEvent);
                } else if (Utils.isOilfield(rulesetId)) {
                    activateEvent = EventManagerOilfield.ActivatePersonalUse(mDriver, driverAcum, previousEvent);
                } else if (Utils.isTexas(rulesetId)) {
                    activateEvent = EventManagerTexas.ActivatePersonalUse(mDriver, driverAcum, previousEvent);
                } else if (Utils.isAlberta(rulesetId)) {
                    // Only the Alberta, Oilfield Canada, Ontario and Canada managers receive the
                    // co-driver; the others see the main driver alone.
                    activateEvent = EventManagerAlberta.ActivatePersonalUse(mDriver, mCoDriver, driverAcum, previousEvent);
                } else if (Utils.isOilfieldCanada(rulesetId)) {
                    activateEvent = EventManagerOilfieldCanada.ActivatePersonalUse(mDriver, mCoDriver, driverAcum, previousEvent);
                } else if (Utils.isOntarioCanada(rulesetId)) {
                    activateEvent = EventManagerOntario.ActivatePersonalUse(mDriver, mCoDriver, driverAcum, previousEvent);
                } else if (Utils.isCanada(rulesetId)) {
                    activateEvent = EventManagerCanada.ActivatePersonalUse(mDriver, mCoDriver, driverAcum, previousEvent);
                } else if (Utils.isPassenger(rulesetId)) {
                    activateEvent = EventManagerPassenger.ActivatePersonalUse(mDriver, driverAcum, previousEvent);
                } else if (Utils.isAsphalt(rulesetId)) {
                    activateEvent = EventManagerAsphalt.ActivatePersonalUse(mDriver, driverAcum, previousEvent);
                } else if (Utils.isCalifornia(rulesetId)) {
                    activateEvent = EventManagerCalifornia.ActivatePersonalUse(mDriver, driverAcum, previousEvent);
                } else if (Utils.isAlaska(rulesetId)) {
                    activateEvent = EventManagerAlaska.ActivatePersonalUse(mDriver, driverAcum, previousEvent);
                } else if (Utils.isOversized(rulesetId)) {
                    activateEvent = EventManagerOversized.ActivatePersonalUse(mDriver, driverAcum, previousEvent);
                } else if (Utils.isWisconsin(rulesetId)) {
                    activateEvent = EventManagerUSA.ActivatePersonalUse(mDriver, driverAcum, previousEvent);
                } else if (Utils.isUS7DaysSalesPerson(rulesetId)) {
                    activateEvent = EventManagerUSA.ActivatePersonalUse(mDriver, driverAcum, previousEvent);
                } else if (Utils.isUS8DaysSalesPerson(rulesetId)) {
                    activateEvent = EventManagerUSA.ActivatePersonalUse(mDriver, driverAcum, previousEvent);
                } else if (Utils.isAlaska7DaysOilfield(rulesetId)) {
                    activateEvent = EventManagerAlaska.ActivatePersonalUse(mDriver, driverAcum, previousEvent);
                } else if (Utils.isMaryland7DaysPropertyCarrying(rulesetId)) {
                    activateEvent = EventManagerUSA.ActivatePersonalUse(mDriver, driverAcum, previousEvent);
                } else if (Utils.isMaryland8DaysPropertyCarrying(rulesetId)) {
                    activateEvent = EventManagerUSA.ActivatePersonalUse(mDriver, driverAcum, previousEvent);
                }
            }
        } catch (Exception e) {
        }

        // If the vehicle-profile lookup or a manager throws, the empty catch leaves activateEvent
        // at its last value, which is true unless a manager already returned false.
        return activateEvent;
    }

    /**
     * Returns the epoch-second start of the window that spans the ruleset's cycle length in days,
     * aligned to the clock time of the accumulator's cycle start. It returns 0 for a null
     * accumulator, for a ruleset with no cycle length, and on any exception.
     */
    public static long GetDaysCycleTimestamp(DriverAcum acum, int ruleset) {
        long cycleTimestamp = 0;
        try {
            if (acum != null) {
                // One day is taken off because today's partial day counts as the first day of the
                // window. For a ruleset with no cycle length getDaysCycle gives 0, so daysCycle
                // becomes -1 and the branch below is skipped.
                int daysCycle = getDaysCycle(ruleset) - 1;
                if (daysCycle > 0) {
                    long now = System.currentTimeMillis() / 1000;
                    // The stored cycle start is in epoch seconds; Date needs milliseconds. The
                    // calendar reads its hour, minute and second in the device's default time
                    // zone.
                    Date date = new Date(acum.getCycleStartTimestamp() * 1000);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    // anchorCalendar starts as now in the device's default time zone. It takes only
                    // the hour, minute and second of the cycle start, so the anchor is today at
                    // the cycle-start clock time. Milliseconds keep their current value and are
                    // dropped by the division by 1000.
                    Calendar anchorCalendar = Calendar.getInstance();
                    anchorCalendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
                    anchorCalendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
                    anchorCalendar.set(Calendar.SECOND, calendar.get(Calendar.SECOND));
                    long timestamp = anchorCalendar.getTimeInMillis() / 1000;
                    // When today's cycle-start clock time has not come yet, the latest anchor is
                    // really yesterday's, so one more day is subtracted to keep the window the
                    // same length.
                    daysCycle = now < timestamp ? daysCycle + 1 : daysCycle;
                    // Worked case for a 7-day ruleset (daysCycle 6) with a 06:00 cycle-start time:
                    // at 10:00 the anchor is today 06:00 and the result is six days before it; at
                    // 05:00 the anchor is later today, daysCycle becomes 7, and the result lands
                    // six days before yesterday's 06:00. Days are counted as fixed 86400-second
                    // spans, not calendar days.
                    cycleTimestamp = (long) (timestamp - (86400.0 * daysCycle));
                }
            }
        } catch (Exception e) {
        }
        return cycleTimestamp;
    }

    /**
     * Variant used without a driver accumulator: the window starts at midnight of the current day
     * in zone tz and reaches back the full cycle length in days. Returns 0 for a ruleset with no
     * cycle length or on any exception.
     */
    public static long GetDaysCycleTimestampForUnidentified(int ruleset, String tz) {
        long cycleTimestamp = 0;
        try {
            long now = System.currentTimeMillis() / 1000;
            // Here the full cycle length is subtracted, with no minus one, because the anchor is
            // midnight rather than a clock time inside today.
            int daysCycle = getDaysCycle(ruleset);
            if (daysCycle > 0) {
                Calendar timeZoneCalendar = Calendar.getInstance();
                // The zone is set before the instant, so the sets below give midnight of today
                // in that zone, not in the device zone. An id that TimeZone.getTimeZone does not
                // recognise falls back to GMT.
                timeZoneCalendar.setTimeZone(TimeZone.getTimeZone(tz));
                // The current time is converted back to milliseconds so the calendar fields then
                // describe today in the chosen zone.
                timeZoneCalendar.setTimeInMillis(now * 1000);
                timeZoneCalendar.set(Calendar.HOUR_OF_DAY, 0);
                timeZoneCalendar.set(Calendar.MINUTE, 0);
                timeZoneCalendar.set(Calendar.SECOND, 0);
                // Example: for an 8-day ruleset, if today's midnight in tz is epoch second M, the
                // result is M - 8 * 86400 = M - 691200. Milliseconds are not cleared on the
                // calendar but are dropped by the division by 1000.
                cycleTimestamp = (long) ((timeZoneCalendar.getTimeInMillis() / 1000) - (86400.0 * daysCycle));
            }
        } catch (Exception e) {
        }
        return cycleTimestamp;
    }

    /**
     * Returns the on-duty cycle total the ruleset's manager computes for the driver at timestamp,
     * passing ptoMinutes through unchanged. Mexico has no branch here, so Mexico drivers, null
     * drivers and any exception all yield 0.0.
     */
    public static double GetOnDutyCycle(Driver mDriver, long timestamp, long ptoMinutes) {
        double onDutyCycle = 0.0;
        if (mDriver != null) {
            try {
                int rulesetId = mDriver.getRuleSet();
                if (rulesetId < 3 || Utils.isFlorida(rulesetId) || Utils.isMichigan(rulesetId)) {
                    onDutyCycle = EventManagerUSA.getOnDutyCycle(mDriver.getHosDriverId(), timestamp, ptoMinutes);
                } else if (Utils.isOilfield(rulesetId)) {
                    onDutyCycle = EventManagerOilfield.getOnDutyCycle(mDriver.getHosDriverId(), timestamp, ptoMinutes);
                } else if (Utils.isTexas(rulesetId)) {
                    onDutyCycle = EventManagerTexas.getOnDutyCycle(mDriver.getHosDriverId(), timestamp, ptoMinutes);
                } else if (Utils.isAlberta(rulesetId)) {
                    onDutyCycle = EventManagerAlberta.getOnDutyCycle(mDriver.getHosDriverId(), timestamp, ptoMinutes);
                } else if (Utils.isOilfieldCanada(rulesetId)) {
                    onDutyCycle = EventManagerOilfieldCanada.getOnDutyCycle(mDriver.getHosDriverId(), timestamp, ptoMinutes);
                } else if (Utils.isOntarioCanada(rulesetId)) {
                    onDutyCycle = EventManagerOntario.getOnDutyCycle(mDriver.getHosDriverId(), timestamp, ptoMinutes);
                } else if (Utils.isCanada(rulesetId)) {
                    onDutyCycle = EventManagerCanada.getOnDutyCycle(mDriver.getHosDriverId(), timestamp, ptoMinutes);
                } else if (Utils.isPassenger(rulesetId)) {
                    onDutyCycle = EventManagerPassenger.getOnDutyCycle(mDriver.getHosDriverId(), timestamp, ptoMinutes);
                } else if (Utils.isAsphalt(rulesetId)) {
                    onDutyCycle = EventManagerAsphalt.getOnDutyCycle(mDriver.getHosDriverId(), timestamp, ptoMinutes);
                } else if (Utils.isCalifornia(rulesetId)) {
                    onDutyCycle = EventManagerCalifornia.getOnDutyCycle(mDriver.getHosDriverId(), timestamp, ptoMinutes);
                } else if (Utils.isAlaska(rulesetId)) {
                    onDutyCycle = EventManagerAlaska.getOnDutyCycle(mDriver.getHosDriverId(), timestamp, ptoMinutes);
                } else if (Utils.isOversized(rulesetId)) {
                    onDutyCycle = EventManagerOversized.getOnDutyCycle(mDriver.getHosDriverId(), timestamp, ptoMinutes);
                } else if (Utils.isWisconsin(rulesetId)) {
                    onDutyCycle = EventManagerUSA.getOnDutyCycle(mDriver.getHosDriverId(), timestamp, ptoMinutes);
                } else if (Utils.isUS7DaysSalesPerson(rulesetId)) {
                    onDutyCycle = EventManagerUSA.getOnDutyCycle(mDriver.getHosDriverId(), timestamp, ptoMinutes);
                } else if (Utils.isUS8DaysSalesPerson(rulesetId)) {
                    onDutyCycle = EventManagerUSA.getOnDutyCycle(mDriver.getHosDriverId(), timestamp, ptoMinutes);
                } else if (Utils.isAlaska7DaysOilfield(rulesetId)) {
                    onDutyCycle = EventManagerAlaska.getOnDutyCycle(mDriver.getHosDriverId(), timestamp, ptoMinutes);
                } else if (Utils.isMaryland7DaysPropertyCarrying(rulesetId)) {
                    onDutyCycle = EventManagerUSA.getOnDutyCycle(mDriver.getHosDriverId(), timestamp, ptoMinutes);
                } else if (Utils.isMaryland8DaysPropertyCarrying(rulesetId)) {
                    onDutyCycle = EventManagerUSA.getOnDutyCycle(mDriver.getHosDriverId(), timestamp, ptoMinutes);
                }
            } catch (Exception e) {
                // Failures are reported and the result stays 0.0, the same value a driver with no
                // on-duty time would give.
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".checkAdjustCycle: ", e.getMessage());
            }
        }
        return onDutyCycle;
    }

    /**
     * Returns 8 for the US-style group tested below and 5 for Mexico; every other ruleset gets 0.
     * The first test uses Utils.isUSA rather than the id-below-3 check used by the dispatch
     * methods.
     */
    public static int GetShiftBreakHoursAmount(int ruleset) {
        int drivingDailyHoursAmount = 0;

        if (Utils.isUSA(ruleset) || Utils.isUS7DaysSalesPerson(ruleset) || Utils.isUS8DaysSalesPerson(ruleset) ||
                Utils.isOilfield(ruleset) || Utils.isFlorida(ruleset) || Utils.isWisconsin(ruleset) ||
                Utils.isMaryland7DaysPropertyCarrying(ruleset) || Utils.isMaryland8DaysPropertyCarrying(ruleset)
                || Utils.isAsphalt(ruleset) || Utils.isCalifornia(ruleset) || Utils.isOversized(ruleset)
                || Utils.isMichigan(ruleset)) {
            drivingDailyHoursAmount = 8;
        } else if (Utils.isMexico(ruleset)) {
            drivingDailyHoursAmount = 5;
        }
        return drivingDailyHoursAmount;
    }

    /**
     * Asks the ruleset's manager for a duty-status start-of-day timestamp, giving it one reference
     * time from driverAcum plus the two passed timestamps. Returns 0 for a null driver, a ruleset
     * without a branch such as Mexico, or any exception, including a null driverAcum.
     */
    public static long GetStartDayInsideStatus(Driver mDriver, DriverAcum driverAcum, long onDutyOrOffShiftTimestamp, long origindutyStatusstartdayTimestamp) {
        long newDutyStatusstartdayTimestamp = 0;

        if (mDriver != null) {
            try {
                int rulesetId = mDriver.getRuleSet();
                if (rulesetId < 3 || Utils.isFlorida(rulesetId) || Utils.isMichigan(rulesetId)) {
                    // The US-style, Oilfield and Texas managers get the accumulator's cycle start
                    // as their reference, while the Alberta through Oversized branches get its day
                    // start instead.
                    newDutyStatusstartdayTimestamp = EventManagerUSA.GetStartDayInsideStatus(driverAcum.getCycleStartTimestamp(), onDutyOrOffShiftTimestamp, origindutyStatusstartdayTimestamp);
                } else if (Utils.isOilfield(rulesetId)) {
                    newDutyStatusstartdayTimestamp = EventManagerOilfield.GetStartDayInsideStatus(driverAcum.getCycleStartTimestamp(), onDutyOrOffShiftTimestamp, origindutyStatusstartdayTimestamp);
                } else if (Utils.isTexas(rulesetId)) {
                    newDutyStatusstartdayTimestamp = EventManagerTexas.GetStartDayInsideStatus(driverAcum.getCycleStartTimestamp(), onDutyOrOffShiftTimestamp, origindutyStatusstartdayTimestamp);
                } else if (Utils.isAlberta(rulesetId)) {
                    newDutyStatusstartdayTimestamp = EventManagerAlberta.GetStartDayInsideStatus(driverAcum.getDayStartTimestamp(), onDutyOrOffShiftTimestamp, origindutyStatusstartdayTimestamp);
                } else if (Utils.isOilfieldCanada(rulesetId)) {
                    newDutyStatusstartdayTimestamp = EventManagerOilfieldCanada.GetStartDayInsideStatus(driverAcum.getDayStartTimestamp(), onDutyOrOffShiftTimestamp, origindutyStatusstartdayTimestamp);
                } else if (Utils.isOntarioCanada(rulesetId)) {
                    newDutyStatusstartdayTimestamp = EventManagerOntario.GetStartDayInsideStatus(driverAcum.getDayStartTimestamp(), onDutyOrOffShiftTimestamp, origindutyStatusstartdayTimestamp);
                } else if (Utils.isCanada(rulesetId)) {
                    newDutyStatusstartdayTimestamp = EventManagerCanada.GetStartDayInsideStatus(driverAcum.getDayStartTimestamp(), onDutyOrOffShiftTimestamp, origindutyStatusstartdayTimestamp);
                } else if (Utils.isPassenger(rulesetId)) {
                    newDutyStatusstartdayTimestamp = EventManagerPassenger.GetStartDayInsideStatus(driverAcum.getDayStartTimestamp(), onDutyOrOffShiftTimestamp, origindutyStatusstartdayTimestamp);
                } else if (Utils.isAsphalt(rulesetId)) {
                    newDutyStatusstartdayTimestamp = EventManagerAsphalt.GetStartDayInsideStatus(driverAcum.getDayStartTimestamp(), onDutyOrOffShiftTimestamp, origindutyStatusstartdayTimestamp);
                } else if (Utils.isCalifornia(rulesetId)) {
                    newDutyStatusstartdayTimestamp = EventManagerCalifornia.GetStartDayInsideStatus(driverAcum.getDayStartTimestamp(), onDutyOrOffShiftTimestamp, origindutyStatusstartdayTimestamp);
                } else if (Utils.isAlaska(rulesetId)) {
                    newDutyStatusstartdayTimestamp = EventManagerAlaska.GetStartDayInsideStatus(driverAcum.getDayStartTimestamp(), onDutyOrOffShiftTimestamp, origindutyStatusstartdayTimestamp);
                } else if (Utils.isOversized(rulesetId)) {
                    newDutyStatusstartdayTimestamp = EventManagerOversized.GetStartDayInsideStatus(driverAcum.getDayStartTimestamp(), onDutyOrOffShiftTimestamp, origindutyStatusstartdayTimestamp);
                } else if (Utils.isWisconsin(rulesetId)) {
                    newDutyStatusstartdayTimestamp = EventManagerUSA.GetStartDayInsideStatus(driverAcum.getCycleStartTimestamp(), onDutyOrOffShiftTimestamp, origindutyStatusstartdayTimestamp);
                } else if (Utils.isUS7DaysSalesPerson(rulesetId)) {
                    newDutyStatusstartdayTimestamp = EventManagerUSA.GetStartDayInsideStatus(driverAcum.getCycleStartTimestamp(), onDutyOrOffShiftTimestamp, origindutyStatusstartdayTimestamp);
                } else if (Utils.isUS8DaysSalesPerson(rulesetId)) {
                    newDutyStatusstartdayTimestamp = EventManagerUSA.GetStartDayInsideStatus(driverAcum.getCycleStartTimestamp(), onDutyOrOffShiftTimestamp, origindutyStatusstartdayTimestamp);
                } else if (Utils.isAlaska7DaysOilfield(rulesetId)) {
                    // Alaska 7-day oilfield uses the cycle start, unlike the plain Alaska branch
                    // above, which passes the day start to the same manager.
                    newDutyStatusstartdayTimestamp = EventManagerAlaska.GetStartDayInsideStatus(driverAcum.getCycleStartTimestamp(), onDutyOrOffShiftTimestamp, origindutyStatusstartdayTimestamp);
                } else if (Utils.isMaryland7DaysPropertyCarrying(rulesetId)) {
                    newDutyStatusstartdayTimestamp = EventManagerUSA.GetStartDayInsideStatus(driverAcum.getCycleStartTimestamp(), onDutyOrOffShiftTimestamp, origindutyStatusstartdayTimestamp);
                } else if (Utils.isMaryland8DaysPropertyCarrying(rulesetId)) {
                    newDutyStatusstartdayTimestamp = EventManagerUSA.GetStartDayInsideStatus(driverAcum.getCycleStartTimestamp(), onDutyOrOffShiftTimestamp, origindutyStatusstartdayTimestamp);
                }
            } catch (Exception e) {
                // Exceptions are reported and the method returns 0, so callers cannot tell a
                // failure from a zero result.
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".IsStartDayInsideStatus: ", e.getMessage());
            }
        }

        return newDutyStatusstartdayTimestamp;
    }

    /**
     * Finds the timestamp from which the driver's 24-hour period is counted for event_timestamp.
     * When the driver's starting time setting equals the MIDNIGHT ordinal, the result is midnight
     * of the event's day in the driver's zone; any other setting returns the event time unchanged.
     */
    public static long GetStartingCycleTimestamp(Driver mDriver, long event_timestamp) {
        Calendar calendar = Calendar.getInstance();
        if (mDriver != null) {
            if (mDriver.getStarting24hTime() == Core.Starting24hTime.MIDNIGHT.ordinal()) {
                // The zone is set before the instant, so the fields set below are read in the
                // driver's zone.
                calendar.setTimeZone(TimeZone.getTimeZone(mDriver.TimeZone()));
                calendar.setTimeInMillis(event_timestamp * 1000);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                // Example: an event at 15:20:45 local time returns that day's 00:00:00 in the same
                // zone, 55245 seconds earlier.
                return calendar.getTimeInMillis() / 1000;
            } else {
                return event_timestamp;
            }
        }

        // A null driver gives -1, which callers must treat as a sentinel since a real timestamp is
        // never negative in this range.
        return -1;
    }

    /**
     * Reports whether a deferral is available for a driver on the Canada ruleset as a small code:
     * 0 when the driver is null, not Canada, or an exception occurs; 2 with no previous event or
     * no accumulator; otherwise 3, 4 or 1 from the accumulator checks below.
     */
    public static int IsDeferralAvailable(Driver driver, Event previousEvent, DriverAcum driverAcum) {
        int availableType = 0;
        try {
            if (driver != null && Utils.isCanada(driver.getRuleSet())) {
                if (previousEvent != null) {
                    Event tempEvent = new Event();
                    // The temporary event is stamped now, in seconds, so the recomputation
                    // measures the status running from previousEvent up to the present moment.
                    tempEvent.setTimestamp(System.currentTimeMillis() / 1000);
                    tempEvent.setHosDriverId(driver.getHosDriverId());
                    // The simulated change flips the previous status: from OFF or SB it goes to
                    // ON, and from any other status it goes to OFF, so the time in the current
                    // status is closed off.
                    tempEvent.setNewDriverStatus("OFF".equals(EventBL.GetNewDutyStatus(previousEvent)) ||
                            "SB".equals(EventBL.GetNewDutyStatus(previousEvent)) ?
                            "ON" : "OFF");
                    tempEvent.setOldDriverStatus(EventBL.GetNewDutyStatus(previousEvent));

                    // The Canada dynamic manager recomputes values for the simulated change with
                    // throwaway lists and a null third argument; driverAcum is read right after,
                    // so the checks see whatever this call leaves in it.
                    EventDynamicManagerCanadaBL.updateValuesForNewDutyStatusChange(tempEvent, previousEvent,
                            null, driver, driverAcum, new ArrayList<>(), new ArrayList<>(), new ArrayList<>());

                    if (driverAcum != null) {
                        // Any of the three 10-hour accumulators at 10 or more wins first and gives
                        // 3. For example, getOffDailyAcum 10.5 gives 3 even when the 2-hour
                        // accumulator is also reached.
                        if (driverAcum.getOff10HDaily() >= 10 || driverAcum.getOffDailyAcum() >= 10 || driverAcum.getSbDailyAcum() >= 10) {
                            availableType = 3;
                        } else if (driverAcum.getOff2HDailyAcum() >= 2) {
                            availableType = 4;
                        } else {
                            availableType = 1;
                        }
                    } else {
                        availableType = 2;
                    }
                } else {
                    availableType = 2;
                }
            }
        } catch (Exception e) {
        }
        return availableType;
    }

    /**
     * Computes Alberta deferral availability as a code: 0 when the driver is null, not Alberta, or
     * an exception occurs; 1 with no previous event; 2 when the current off or sleeper stretch
     * already reaches the target hours; 3 when on-duty time since the last reset exceeds 15 hours;
     * and 1 or 4 depending on whether a day-2 deferral event exists in the last seven days.
     */
    public static int IsDeferralAvailableForAlbertaCanada(Driver driver, Event previousEvent, DriverAcum driverAcum) {
        int availableType = 0;
        try {
            long now = System.currentTimeMillis() / 1000;
            if (driver != null && Utils.isAlberta(driver.getRuleSet())) {
                if (previousEvent != null) {
                    if (EventBL.newStatusIsOffTime(previousEvent)) {
                        // Although named offminutes, the value is seconds divided by 3600, so it
                        // holds hours, and the 8, 4 and 2 thresholds below compare hours.
                        double offminutes = (double) (now - previousEvent.getTimestamp()) / 3600.0;
                        // An off stretch of 8 hours or more returns 2 right away, before any event
                        // query is made.
                        if (offminutes >= 8) {
                            return 2;
                        } else {
                            double hours = 8;
                            // A shorter stretch can still reach the target when the driver is in
                            // SB and the accumulator already holds a sleeper split, because the
                            // split duration and the current stretch are added together.
                            if ("SB".equals(previousEvent.getNewDriverStatus()) && driverAcum.getSbSplitDuration() > 0) {
                                boolean isTeamDriver = EventManagerAlberta.IsTeamDriver(previousEvent);
                                // A team driver needs at least 4 hours in the current SB stretch
                                // and a solo driver at least 2 before the split sum is tried at
                                // all.
                                if ((offminutes >= 4 && isTeamDriver) || (offminutes >= 2 && !isTeamDriver)) {
                                    // Only a solo driver whose jurisdiction code is CANADA_SOUTH
                                    // raises the target from 8 to 10 hours.
                                    if (offminutes >= 2 && !isTeamDriver && driver.getJurisdictionCode() == Core.JurisdictionCoordinates.CANADA_SOUTH.getCode()) {
                                        hours = 10;
                                    }
                                    // Example: a solo driver 2.5 hours into SB with a 6-hour split
                                    // has 8.5 hours; that meets the 8-hour target and returns 2,
                                    // but falls short of 10 in CANADA_SOUTH and goes on to the
                                    // on-duty check.
                                    if ((driverAcum.getSbSplitDuration() + offminutes) >= hours) {
                                        return 2;
                                    }
                                }
                            }
                        }
                    }

                    // The events between the cycle start and the shift start form the span whose
                    // on-duty time is summed.
                    List<Event> eventList = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), driverAcum.getCycleStartTimestamp(), driverAcum.getShiftStartTimestamp());

                    double onDutyHours = 0.0;
                    // The walk starts at the second-to-last event because each interval needs a
                    // following event for its end, and moves backward in time. With zero or one
                    // event the loop does not run and onDutyHours stays 0.
                    for (int i = eventList.size() - 2; i >= 0; i--) {
                        Event tempEvent = eventList.get(i);
                        Event nextEvent = eventList.get(i + 1);
                        // Each event whose status is not off time contributes the gap up to the
                        // next event. Example: events at 0, 3600 and 10800 seconds, with the first
                        // two not off time, add 1 hour and 2 hours, giving 3.
                        if (!EventBL.newStatusIsOffTime(tempEvent) && nextEvent != null) {
                            onDutyHours += ((double) (nextEvent.getTimestamp() - tempEvent.getTimestamp()) / 3600.0);
                        }
                        // The break runs after the event's own interval is added, so a reset event
                        // of type 1 or 2 is counted and everything before it is ignored.
                        if (tempEvent.getResetType() == 1 || tempEvent.getResetType() == 2) {
                            break;
                        }
                    }

                    // At 15 hours or less the day-2 check runs; above 15 the result is 3.
                    if (onDutyHours <= 15) {
                        Calendar calendarToday = Calendar.getInstance();
                        long timestampToday = calendarToday.getTimeInMillis() / 1000;

                        Calendar calendarToDay7 = Calendar.getInstance();
                        // The lower bound is midnight seven calendar days ago in the device zone;
                        // the upper bound is the current moment.
                        calendarToDay7.add(Calendar.DATE, -7);
                        calendarToDay7.set(Calendar.HOUR_OF_DAY, 0);
                        calendarToDay7.set(Calendar.MINUTE, 0);
                        calendarToDay7.set(Calendar.SECOND, 0);
                        long timestampFromDay7 = calendarToDay7.getTimeInMillis() / 1000;

                        List<Integer> deferralDayRules = new ArrayList<>();
                        // The query receives a one-element list holding 20 as its ruleset filter.
                        deferralDayRules.add(20);

                        // The code is passed with surrounding single quotes, the form
                        // existDeferralEventByCodeAndRuleSet receives it in.
                        String codeDEDay2 = "'" + EventCodeDeferral.DAY_2.getCode() + "'";

                        // No matching day-2 deferral in the window gives 1; an existing one gives
                        // 4.
                        if (EventBL.existDeferralEventByCodeAndRuleSet(driver.getHosDriverId(), timestampFromDay7, timestampToday, codeDEDay2, deferralDayRules) == null) {
                            availableType = 1;
                        } else {
                            availableType = 4;
                        }
                    } else {
                        availableType = 3;
                    }
                } else {
                    availableType = 1;
                }
            }
        } catch (Exception e) {
        }

        return availableType;
    }

    /**
     * Runs the timestamp-based dynamic update once per ruleset in ruleSetList, each time on the
     * same cloned driver with its ruleset id, name and ruleset timestamp replaced, so every
     * ruleset's manager sees the driver as if it were on that ruleset.
     */
    public static void UpdateEventsForDutyStatusChangeListRuleSet(Driver driverMostRestrictive,
                                                                  List<RuleSet> ruleSetList, long newDutyStatusTimestamp) {
        try {
            // Setting fields on the clone leaves the driverMostRestrictive object itself unchanged
            // by the setters below.
            Driver driver = (Driver) driverMostRestrictive.clone();
            // The try surrounds the whole loop, so an exception for one ruleset stops the
            // remaining rulesets from being processed.
            for (int i = 0; i < ruleSetList.size(); i++) {
                RuleSet ruleSet = ruleSetList.get(i);
                int rulesetId = ruleSet.getRulesetId();
                driver.setRuleSet(rulesetId);
                driver.setRuleSetName(ruleSet.getRulesetName());
                // Each ruleset gets the current time in seconds as its ruleset timestamp, taken
                // fresh on every iteration.
                driver.setRuleSetTimestamp(System.currentTimeMillis() / 1000);

                if (rulesetId < 3 || Utils.isFlorida(rulesetId) || Utils.isMichigan(rulesetId)) {
                    EventManagerDynamicUSABL.UpdateValuesForDutyStatusChange(driver, newDutyStatusTimestamp);
                } else if (Utils.isOilfield(rulesetId)) {
                    EventManagerDynamicOilfieldBL.UpdateValuesForDutyStatusChange(driver, newDutyStatusTimestamp);
                } else if (Utils.isTexas(rulesetId)) {
                    EventDynamicManagerTexasBL.UpdateValuesForDutyStatusChange(driver, newDutyStatusTimestamp);
                } else if (Utils.isAlberta(rulesetId)) {
                    EventDynamicManagerAlbertaBL.UpdateValuesForDutyStatusChange(driver, newDutyStatusTimestamp);
                } else if (Utils.isOilfieldCanada(rulesetId)) {
                    EventDynamicManagerOilfieldCanadaBL.UpdateValuesForDutyStatusChange(driver, newDutyStatusTimestamp);
                } else if (Utils.isOntarioCanada(rulesetId)) {
                    EventDynamicManagerOntarioBL.UpdateValuesForDutyStatusChange(driver, newDutyStatusTimestamp);
                } else if (Utils.isCanada(rulesetId)) {
                    EventDynamicManagerCanadaBL.UpdateValuesForDutyStatusChange(driver, newDutyStatusTimestamp);
                } else if (Utils.isMexico(rulesetId)) {
                    EventDynamicManagerMexicoBL.UpdateValuesForDutyStatusChange(driver);
                } else if (Utils.isPassenger(rulesetId)) {
                    EventManagerDynamicPassengerBL.UpdateValuesForDutyStatusChange(driver);
                } else if (Utils.isAsphalt(rulesetId)) {
                    EventManagerDynamicAsphaltBL.UpdateValuesForDutyStatusChange(driver);
                } else if (Utils.isCalifornia(rulesetId)) {
                    EventManagerDynamicCaliforniaBL.UpdateValuesForDutyStatusChange(driver, newDutyStatusTimestamp);
                }  else if (Utils.isAlaska(rulesetId)) {
                    EventManagerDynamicAlaskaBL.UpdateValuesForDutyStatusChange(driver, newDutyStatusTimestamp);
                } else if (Utils.isOversized(rulesetId)) {
                    EventManagerDynamicOversizedBL.UpdateValuesForDutyStatusChange(driver);
                } else if (Utils.isWisconsin(rulesetId) || Utils.isUS7DaysSalesPerson(rulesetId) || Utils.isUS8DaysSalesPerson(rulesetId)) {
                    EventManagerDynamicUSABL.UpdateValuesForDutyStatusChange(driver, newDutyStatusTimestamp);
                } else if (Utils.isAlaska7DaysOilfield(rulesetId)) {
                    EventManagerDynamicAlaskaBL.UpdateValuesForDutyStatusChange(driver, newDutyStatusTimestamp);
                } else if (Utils.isMaryland7DaysPropertyCarrying(rulesetId) || Utils.isMaryland8DaysPropertyCarrying(rulesetId)) {
                    EventManagerDynamicUSABL.UpdateValuesForDutyStatusChange(driver, newDutyStatusTimestamp);
                }
            }
        } catch (Exception e) {
            // A null driver or list, a failed clone, or a manager exception all end here and are
            // only reported.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateEventsForDutyStatusChangeListRuleSet: ", e.getMessage());
        }
    }

    /**
     * Returns the accumulator the ruleset's manager builds for the change from previousEvent to
     * newEvent, with violations, minutes and the original status passed straight through. Unlike
     * the dispatch methods above, Mexico has a branch here. The result is null for a null driver,
     * an unmatched ruleset, or any exception.
     */
    public static DriverAcum UpdateValuesForDutyStatusChange(Event previousEvent, Event newEvent, Driver driver,
                                                             List<Violation> violations, int minutes,
                                                             EventInformation eventOriginalDriverStatus) {
        DriverAcum driverAcum = null;
        if (driver != null) {
            try {
                int rulesetId = driver.getRuleSet();
                if (rulesetId < 3 || Utils.isFlorida(rulesetId) || Utils.isMichigan(rulesetId)) {
                    driverAcum = EventManagerUSA.UpdateValuesForDutyStatusChange(previousEvent, newEvent, driver, violations, minutes, eventOriginalDriverStatus);
                } else if (Utils.isOilfield(rulesetId)) {
                    driverAcum = EventManagerOilfield.UpdateValuesForDutyStatusChange(previousEvent, newEvent, driver, violations, minutes, eventOriginalDriverStatus);
                } else if (Utils.isTexas(rulesetId)) {
                    driverAcum = EventManagerTexas.UpdateValuesForDutyStatusChange(previousEvent, newEvent, driver, violations, minutes, eventOriginalDriverStatus);
                } else if (Utils.isAlberta(rulesetId)) {
                    driverAcum = EventManagerAlberta.UpdateValuesForDutyStatusChange(previousEvent, newEvent, driver, violations, minutes, eventOriginalDriverStatus);
                } else if (Utils.isOilfieldCanada(rulesetId)) {
                    driverAcum = EventManagerOilfieldCanada.UpdateValuesForDutyStatusChange(previousEvent, newEvent, driver, violations, minutes, eventOriginalDriverStatus);
                } else if (Utils.isOntarioCanada(rulesetId)) {
                    driverAcum = EventManagerOntario.UpdateValuesForDutyStatusChange(previousEvent, newEvent, driver, violations, minutes, eventOriginalDriverStatus);
                } else if (Utils.isCanada(rulesetId)) {
                    driverAcum = EventManagerCanada.UpdateValuesForDutyStatusChange(previousEvent, newEvent, driver, violations, minutes, eventOriginalDriverStatus);
                } else if (Utils.isMexico(rulesetId)) {
                    driverAcum = EventManagerMexico.UpdateValuesForDutyStatusChange(previousEvent, newEvent, driver, violations, minutes, eventOriginalDriverStatus);
                } else if (Utils.isPassenger(rulesetId)) {
                    driverAcum = EventManagerPassenger.UpdateValuesForDutyStatusChange(previousEvent, newEvent, driver, violations, minutes, eventOriginalDriverStatus);
                } else if (Utils.isAsphalt(rulesetId)) {
                    driverAcum = EventManagerAsphalt.UpdateValuesForDutyStatusChange(previousEvent, newEvent, driver, violations, minutes, eventOriginalDriverStatus);
                } else if (Utils.isCalifornia(rulesetId)) {
                    driverAcum = EventManagerCalifornia.UpdateValuesForDutyStatusChange(previousEvent, newEvent, driver, violations, minutes, eventOriginalDriverStatus);
                }  else if (Utils.isAlaska(rulesetId)) {
                    driverAcum = EventManagerAlaska.UpdateValuesForDutyStatusChange(previousEvent, newEvent, driver, violations, minutes, eventOriginalDriverStatus);
                } else if (Utils.isOversized(rulesetId)) {
                    driverAcum = EventManagerOversized.UpdateValuesForDutyStatusChange(previousEvent, newEvent, driver, violations, minutes, eventOriginalDriverStatus);
                } else if (Utils.isWisconsin(rulesetId) || Utils.isUS7DaysSalesPerson(rulesetId) || Utils.isUS8DaysSalesPerson(rulesetId)) {
                    driverAcum = EventManagerUSA.UpdateValuesForDutyStatusChange(previousEvent, newEvent, driver, violations, minutes, eventOriginalDriverStatus);
                } else if (Utils.isAlaska7DaysOilfield(rulesetId)) {
                    driverAcum = EventManagerAlaska.UpdateValuesForDutyStatusChange(previousEvent, newEvent, driver, violations, minutes, eventOriginalDriverStatus);
                } else if (Utils.isMaryland7DaysPropertyCarrying(rulesetId) || Utils.isMaryland8DaysPropertyCarrying(rulesetId)) {
                    driverAcum = EventManagerUSA.UpdateValuesForDutyStatusChange(previousEvent, newEvent, driver, violations, minutes, eventOriginalDriverStatus);
                }
            } catch (Exception e) {
                // After a failure the caller receives null, so it must check the result before
                // use.
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateValuesForDutyStatusChange: ", e.getMessage());
            }
        }
        return driverAcum;
    }

    /**
     * Looks for a sleeper event that can serve as a split within the current shift. Both ends of
     * the search window are moved back by their event's USA off accumulation, so the off stretch
     * that opened the shift and the one leading into the new event are included.
     */
    public static Event VerifyExistSplit(Event newEvent, DriverAcum driverAcum, double splitMinimum) {
        try {
            // The event stored at the shift start time supplies how much off time led into the
            // shift.
            Event startShiftEvent = EventBL.GetEvent(newEvent.getHosDriverId(), driverAcum.getShiftStartTimestamp());
            long shiftStartTimestamp = driverAcum.getShiftStartTimestamp();
            if (startShiftEvent != null) {
                // Example: a shift starting at 10000 seconds after 2.5 hours off moves the lower
                // bound back by 9000 seconds, to 1000.
                shiftStartTimestamp -= (long) (3600.0 * startShiftEvent.getOffAcumUSA());
            }

            // The upper bound likewise moves back from the new event by its off accumulation, so
            // the query ends where that off stretch began.
            long currentEventTimestamp = newEvent.getTimestamp() - (long) (3600.0 * newEvent.getOffAcumUSA());
            List<Event> events = EventBL.GetEventsByTimestamps(newEvent.getHosDriverId(), shiftStartTimestamp, currentEventTimestamp);
            // SplitManagerBL decides which event in the window qualifies against splitMinimum; a
            // null from it, a null driverAcum or any exception all make the method return null.
            Event event = SplitManagerBL.checkSBEventForSplit(splitMinimum, events);
            if (event != null) {
                return event;
            }
        } catch (Exception e) {

        }

        return null;
    }

    /**
     * Decides whether the yard-move button should be enabled: mainDriver supplies the settings and
     * ruleset, and mDriver, when present, supplies the current duty status.
     */
    public static boolean activateYardMoveButton(Driver mainDriver, Driver mDriver) {
        try {
            Driver driver = mainDriver;
            // A null main driver, or a yard-move setting of 0, disables the button before any
            // other check.
            if (mainDriver == null || driver.getYardMove() == 0) {
                return false;
            }

            // Canada drivers need a connected device; any driver on a vehicle whose asset id
            // equals Core.ASSET_ID_NOME is refused.
            if ((Utils.isCanada(driver.getRuleSet()) && !ConnectionManager.getInstance().isDeviceConnected()) ||
                    (MySingleton.getInstance().getVehicleProfile() != null
                    && MySingleton.getInstance().getVehicleProfile().getHosAssetId().equals(Core.ASSET_ID_NOME))) {
                return false;
            }

            if (mDriver != null) {
                // If the status lookup returns null, none of the three equals calls match and the
                // button stays enabled.
                String dutyStatus = DriverBL.GetNewDutyStatus(mDriver.getHosDriverId());
                // The button is off while the driver is already in YM, D or PU.
                if ("YM".equals(dutyStatus) || "D".equals(dutyStatus) || "PU".equals(dutyStatus)) {
                    return false;
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("PrincipalActivity.activateYardMoveButton: ", e.getMessage());
        }
        // Reaching here, either by passing every check or after an exception is reported, enables
        // the button.
        return true;
    }

    /**
     * Lets the ruleset's manager adjust the driver's cycle from driverAcum. Mexico has no branch,
     * so nothing happens for it; a null driver also does nothing.
     */
    public static void checkAdjustCycle(DriverAcum driverAcum, Driver driver) {
        if (driver != null) {
            try {
                int rulesetId = driver.getRuleSet();
                if (rulesetId < 3 || Utils.isFlorida(rulesetId) || Utils.isMichigan(rulesetId)) {
                    EventManagerUSA.checkAdjustCycle(driverAcum, driver);
                } else if (Utils.isOilfield(rulesetId)) {
                    EventManagerOilfield.checkAdjustCycle(driverAcum, driver);
                } else if (Utils.isTexas(rulesetId)) {
                    EventManagerTexas.checkAdjustCycle(driverAcum, driver);
                } else if (Utils.isAlberta(rulesetId)) {
                    EventManagerAlberta.checkAdjustCycle(driverAcum, driver);
                } else if (Utils.isOilfieldCanada(rulesetId)) {
                    EventManagerOilfieldCanada.checkAdjustCycle(driverAcum, driver);
                } else if (Utils.isOntarioCanada(rulesetId)) {
                    EventManagerOntario.checkAdjustCycle(driverAcum, driver);
                } else if (Utils.isCanada(rulesetId)) {
                    EventManagerCanada.checkAdjustCycle(driverAcum, driver);
                } else if (Utils.isPassenger(rulesetId)) {
                    EventManagerPassenger.checkAdjustCycle(driverAcum, driver);
                } else if (Utils.isAsphalt(rulesetId)) {
                    EventManagerAsphalt.checkAdjustCycle(driverAcum, driver);
                } else if (Utils.isCalifornia(rulesetId)) {
                    // The California manager takes its arguments in the opposite order, driver
                    // first.
                    EventManagerCalifornia.checkAdjustCycle(driver, driverAcum);
                }  else if (Utils.isAlaska(rulesetId)) {
                    EventManagerAlaska.checkAdjustCycle(driverAcum, driver);
                } else if (Utils.isOversized(rulesetId)) {
                    EventManagerOversized.checkAdjustCycle(driverAcum, driver);
                } else if (Utils.isWisconsin(rulesetId) || Utils.isUS7DaysSalesPerson(rulesetId) || Utils.isUS8DaysSalesPerson(rulesetId)) {
                    EventManagerUSA.checkAdjustCycle(driverAcum, driver);
                } else if (Utils.isAlaska7DaysOilfield(rulesetId)) {
                    EventManagerAlaska.checkAdjustCycle(driverAcum, driver);
                } else if (Utils.isMaryland7DaysPropertyCarrying(rulesetId) || Utils.isMaryland8DaysPropertyCarrying(rulesetId)) {
                    EventManagerUSA.checkAdjustCycle(driverAcum, driver);
                }
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".checkAdjustCycle: ", e.getMessage());
            }
        }
    }

    /**
     * Returns the minutes the ruleset's manager grants for the given adverse condition type. The
     * US-style group, Wisconsin, Maryland and Alaska go to the USA manager, Canada to its own
     * manager, and every other ruleset gets 0.
     */
    public static int enableAdverseCondition(int ruleSet, int adverseConditionType) {
        int minutes = 0;
        try {
            if (ruleSet < 3 || Utils.isFlorida(ruleSet) || Utils.isWisconsin(ruleSet) ||
                    Utils.isMaryland7DaysPropertyCarrying(ruleSet) || Utils.isMaryland8DaysPropertyCarrying(ruleSet) ||
                    Utils.isAlaska(ruleSet) || Utils.isMichigan(ruleSet)) {
                minutes = EventManagerUSA.EnableAdverseCondition(adverseConditionType);
            } else if (Utils.isCanada(ruleSet)) {
                minutes = EventManagerCanada.EnableAdverseCondition(adverseConditionType);
            }
        } catch (Exception e) {
            // On failure the result stays 0, the same as for a ruleset with no adverse allowance.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".enableAdverseCondition: ", e.getMessage());
        }
        return minutes;
    }

    /**
     * Only ruleset id 19 has a code for this check, 31; every other id returns 0.
     */
    public static int get72hOFFDailyViolationCode(int ruleSet) {
        int violationCode = 0;
        if (ruleSet == 19) {
            violationCode = 31;
        }
        return violationCode;
    }

    /**
     * Returns the off-duty hours that reset the cycle for a ruleset id: 34, 24, 36 or 72 from the
     * table, and 0 for ids it does not list (8, 9, 10, 20 and anything outside 0 to 32).
     */
    public static int getCycleResetHours(int ruleSet, DriverAcum driverAcum) {
        int hours = 0;

        switch (ruleSet) {
            case 0:
            case 1:
            case 2:
            case 7:
            case 11:
            case 12:
            case 15:
            case 17:
            case 18:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 31:
            case 32:
                hours = 34;
                break;
            case 3:
            case 4:
            case 16:
                hours = 24;
                break;
            case 5:
            case 29:
                hours = 36;
                break;
            case 6:
            case 19:
            case 30:
                hours = 72;
                break;
            case 13:
            case 14:
            case 21:
            case 22:
                // For ids 13, 14, 21 and 22 the answer depends on the accumulator: a long-haul
                // timestamp of 0 gives 24, any other value gives 34, and a null accumulator also
                // gives 24.
                if (driverAcum != null) {
                    hours = driverAcum.getLongHaulTimestamp() == 0 ? 24 : 34;
                } else {
                    hours = 24;
                }
                break;
        }

        return hours;
    }

    /**
     * Returns the cycle length in days for a ruleset id: 8, 14 or 7. Every id from 0 to 32 is
     * listed; any other id gives 0, which makes both window helpers above return 0.
     */
    public static int getDaysCycle(int ruleset) {
        int daysCycle = 0;

        switch (ruleset) {
            case 1:
            case 2:
            case 4:
            case 10:
            case 12:
            case 14:
            case 18:
            case 22:
            case 25:
            case 28:
            case 32:
                daysCycle = 8;
                break;
            case 6:
            case 30:
                daysCycle = 14;
                break;
            case 0:
            case 3:
            case 5:
            case 7:
            case 8:
            case 9:
            case 11:
            case 13:
            case 15:
            case 16:
            case 17:
            case 19:
            case 20:
            case 21:
            case 23:
            case 24:
            case 26:
            case 27:
            case 29:
            case 31:
                daysCycle = 7;
                break;
        }

        return daysCycle;
    }

    /**
     * Daily driving limit in hours. Only ids 5, 6, 19, 29 and 30 have a base, 13 hours or 15 in
     * CANADA_NORTH; the shift type check comes after the jurisdiction check, so a shift type of 2
     * gives 26 regardless of jurisdiction.
     */
    public static int getDrivingDailyHoursAmount(int ruleSet, int jurisdictionCode, int shiftTypeCode, boolean hasExtension) {
        int drivingDailyHoursAmount = 0;

        if (ruleSet == 5 || ruleSet == 6 || ruleSet == 19 || ruleSet == 29 || ruleSet == 30) {
            drivingDailyHoursAmount = 13;
            if (jurisdictionCode > 0) {
                try {
                    if (jurisdictionCode == Core.JurisdictionCoordinates.CANADA_NORTH.getCode()) {
                        drivingDailyHoursAmount = 15;
                    }
                } catch (Exception e) {
                }
            }
            if (shiftTypeCode == 2) {
                drivingDailyHoursAmount = 26;
            }
        }

        // The extension is added for every id, not only the five above. Example: id 5 with shift
        // type 2 and an extension gives 26 + 2 = 28, while id 0 with an extension gives 0 + 2 = 2.
        if (hasExtension) {
            try {
                drivingDailyHoursAmount += getDrivingHoursExtensionAmount(ruleSet);
            } catch (Exception e) {

            }
        }

        return drivingDailyHoursAmount;
    }

    /**
     * Violation code for the daily driving limit: ids 5, 6, 19, 20, 29 and 30 start at 6,
     * CANADA_NORTH changes it to 29, and shift type 2 gives 7, overriding the jurisdiction because
     * it is checked last. All other ids return 0.
     */
    public static int getDrivingDailyViolationCode(int ruleSet, int shiftTypeCode, int jurisdictionCode) {
        int violationCode = 0;

        if (ruleSet == 5 || ruleSet == 6 || ruleSet == 19 || ruleSet == 20 || ruleSet == 29 || ruleSet == 30) {
            violationCode = 6;
            if (jurisdictionCode > 0) {
                try {
                    if (jurisdictionCode == Core.JurisdictionCoordinates.CANADA_NORTH.getCode()) {
                        violationCode = 29;
                    }
                } catch (Exception e) {
                }
            }
            if (shiftTypeCode == 2) {
                violationCode = 7;
            }
        }

        return violationCode;
    }

    /**
     * Hours added to driving limits when an extension applies: 2 for the listed ids and 0 for 8,
     * 13, 14, 21, 22 and any unlisted id.
     */
    public static int getDrivingHoursExtensionAmount(int ruleSet) {
        int extensionHours = 0;

        switch (ruleSet) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 9:
            case 10:
            case 11:
            case 12:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
                extensionHours = 2;
                break;
        }

        return extensionHours;
    }

    /**
     * Per-shift driving limit in hours from the id table below; ids 5, 6, 19, 29 and 30 give 15 in
     * CANADA_NORTH instead of 13, and unlisted ids give 0.
     */
    public static int getDrivingShiftHoursAmount(int ruleSet, int jurisdictionCode, boolean hasExtension) {
        int drivingShiftHoursAmount = 0;

        switch (ruleSet) {
            case 0:
            case 1:
            case 3:
            case 4:
            case 13:
            case 14:
            case 21:
            case 22:
            case 24:
            case 25:
                drivingShiftHoursAmount = 11;
                break;
            case 2:
            case 7:
            case 11:
            case 12:
            case 16:
            case 23:
            case 27:
            case 28:
            case 31:
            case 32:
                drivingShiftHoursAmount = 12;
                break;
            case 5:
            case 6:
            case 19:
            case 29:
            case 30:
                drivingShiftHoursAmount = 13;
                if (jurisdictionCode > 0) {
                    try {
                        if (jurisdictionCode == Core.JurisdictionCoordinates.CANADA_NORTH.getCode()) {
                            drivingShiftHoursAmount = 15;
                        }
                    } catch (Exception e) {
                    }
                }
                break;
            case 8:
                drivingShiftHoursAmount = 14;
                break;
            case 9:
            case 10:
            case 15:
                drivingShiftHoursAmount = 10;
                break;
            case 17:
            case 18:
            case 26:
                drivingShiftHoursAmount = 15;
                break;
            case 20:
                drivingShiftHoursAmount = 13;
                break;
        }

        // The extension is added only when the ruleset is not Canada or is Alberta. Example: id 0
        // with an extension gives 11 + 2 = 13; id 8 with one stays 14, because the extension table
        // gives 0 for 8.
        if (hasExtension && (!Utils.isCanada(ruleSet) || Utils.isAlberta(ruleSet))) {
            try {
                drivingShiftHoursAmount += getDrivingHoursExtensionAmount(ruleSet);
            } catch (Exception e) {

            }
        }

        return drivingShiftHoursAmount;
    }

    /**
     * Violation code for the per-shift driving limit, grouped the same way as
     * getDrivingShiftHoursAmount except that id 20 joins the 5, 6, 19, 29, 30 group; unlisted ids
     * return 0.
     */
    public static int getDrivingShiftViolationCode(int ruleSet) {
        int violationCode = 0;

        switch (ruleSet) {
            case 0:
            case 1:
            case 3:
            case 4:
            case 13:
            case 14:
            case 21:
            case 22:
            case 24:
            case 25:
                violationCode = 3;
                break;
            case 2:
            case 7:
            case 11:
            case 12:
            case 16:
            case 23:
            case 27:
            case 28:
            case 31:
            case 32:
                violationCode = 18;
                break;
            case 5:
            case 6:
            case 19:
            case 20:
            case 29:
            case 30:
                violationCode = 8;
                break;
            case 8:
                violationCode = 22;
                break;
            case 9:
            case 10:
                violationCode = 25;
                break;
            case 15:
                violationCode = 26;
                break;
            case 17:
            case 18:
            case 26:
                violationCode = 27;
                break;
        }

        return violationCode;
    }

    /**
     * Off-duty hours recorded on the event: Canada rulesets read the Canada off accumulation,
     * every other ruleset reads the USA one. A null event gives 0.0.
     */
    public static double getOffDutyDuration(int ruleSet, Event event) {
        double hours = 0.0;

        if (event != null) {
            try {
                if (Utils.isCanada(ruleSet)) {
                    hours = event.getOffAcum();
                } else {
                    hours = event.getOffAcumUSA();
                }
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".getOffDutyDuration: ", e.getMessage());
            }
        }

        return hours;
    }

    /**
     * On-duty amount tied to 24 hours off for ids 6 and 30: 80, or 70 when the jurisdiction equals
     * the Canada-south event code. Other ids return 0. The south code comes from EventTypeInfo,
     * unlike the CANADA_NORTH checks elsewhere, which use Core.
     */
    public static int getOnDutyAmountFor24HoursOffInCycle2(int ruleSet, int jurisdictionCode) {
        int onDutyAmount = 0;

        if (ruleSet == 6 || ruleSet == 30) {
            onDutyAmount = 80;
            if (jurisdictionCode == EventTypeInfo.JURISDICTION_CANADA_SOUTH.getEventCode().intValue()) {
                onDutyAmount = 70;
            }
        }

        return onDutyAmount;
    }

    /**
     * On-duty cycle limit in hours by ruleset id: 60, 70, 80 or 120 from the table, and 0 for ids
     * not listed.
     */
    public static int getOnDutyCycleHoursAmount(int ruleSet, int jurisdictionCode) {
        int onDutyCycleHoursAmount = 0;

        switch (ruleSet) {
            case 0:
            case 3:
            case 9:
            case 13:
            case 15:
            case 21:
            case 24:
                onDutyCycleHoursAmount = 60;
                break;
            case 1:
            case 4:
            case 7:
            case 10:
            case 11:
            case 14:
            case 16:
            case 17:
            case 22:
            case 23:
            case 25:
            case 26:
            case 27:
            case 31:
                onDutyCycleHoursAmount = 70;
                break;
            case 2:
            case 12:
            case 18:
            case 28:
            case 32:
                onDutyCycleHoursAmount = 80;
                break;
            case 5:
            case 19:
            case 29:
                onDutyCycleHoursAmount = 70;
                // Ids 5, 19 and 29 start at 70 and rise to 80 only in CANADA_NORTH; a jurisdiction
                // of 0 or below skips the comparison.
                if (jurisdictionCode > 0) {
                    try {
                        if (jurisdictionCode == Core.JurisdictionCoordinates.CANADA_NORTH.getCode()) {
                            onDutyCycleHoursAmount = 80;
                        }
                    } catch (Exception e) {
                    }
                }
                break;
            case 6:
            case 30:
                onDutyCycleHoursAmount = 120;
                break;
        }

        return onDutyCycleHoursAmount;
    }

    /**
     * Violation code for the on-duty cycle limit, grouped exactly as in getOnDutyCycleHoursAmount;
     * unlisted ids return 0.
     */
    public static int getOnDutyCycleViolationCode(int ruleSet) {
        int violationCode = 0;

        switch (ruleSet) {
            case 0:
            case 3:
            case 9:
            case 13:
            case 15:
            case 21:
            case 24:
                violationCode = 1;
                break;
            case 1:
            case 4:
            case 7:
            case 10:
            case 11:
            case 14:
            case 16:
            case 17:
            case 22:
            case 23:
            case 25:
            case 26:
            case 27:
            case 31:
                violationCode = 5;
                break;
            case 2:
            case 12:
            case 18:
            case 28:
            case 32:
                violationCode = 20;
                break;
            case 5:
            case 19:
            case 29:
                violationCode = 12;
                break;
            case 6:
            case 30:
                violationCode = 13;
                break;
        }

        return violationCode;
    }

    /**
     * Daily on-duty limit in hours: 14 for ids 5, 6, 19, 29 and 30, or 18 in CANADA_NORTH, with 0
     * for the rest. Unlike the shift limit, the extension here is added without a Canada test.
     * Example: id 5 in CANADA_NORTH with an extension gives 18 + 2 = 20.
     */
    public static int getOnDutyDailyHoursAmount(int ruleSet, int jurisdictionCode, boolean hasExtension) {
        int onDutyDailyHoursAmount = 0;

        if (ruleSet == 5 || ruleSet == 6 || ruleSet == 19 || ruleSet == 29 || ruleSet == 30) {
            onDutyDailyHoursAmount = 14;
            if (jurisdictionCode > 0) {
                try {
                    if (jurisdictionCode == Core.JurisdictionCoordinates.CANADA_NORTH.getCode()) {
                        onDutyDailyHoursAmount = 18;
                    }
                } catch (Exception e) {
                }
            }
        }

        if (hasExtension) {
            onDutyDailyHoursAmount += getOnDutyHoursExtensionAmount(ruleSet);
        }

        return onDutyDailyHoursAmount;
    }

    /**
     * Violation code 30 for the daily on-duty limit, only for ids 5, 6, 19, 29 and 30; every other
     * id returns 0.
     */
    public static int getOnDutyDailyViolationCode(int ruleSet) {
        int violationCode = 0;

        if (ruleSet == 5 || ruleSet == 6 || ruleSet == 19 || ruleSet == 29 || ruleSet == 30) {
            violationCode = 30;
        }

        return violationCode;
    }

    /**
     * On-duty extension hours: 2 for the same id list as the driving extension, 0 for 8, 13, 14,
     * 21, 22 and unlisted ids.
     */
    private static int getOnDutyHoursExtensionAmount(int ruleSet) {
        int extensionHours = 0;

        switch (ruleSet) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 9:
            case 10:
            case 11:
            case 12:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
                extensionHours = 2;
                break;
        }

        return extensionHours;
    }

    /**
     * Short-haul extension hours: 2 only for ids 13, 14, 21 and 22, exactly the ids the general
     * on-duty extension gives 0.
     */
    private static int getOnDutyHoursExtensionAmountShortHaul(int ruleset) {
        int extensionHours = 0;

        switch (ruleset) {
            case 13:
            case 14:
            case 21:
            case 22:
                extensionHours = 2;
                break;
        }

        return extensionHours;
    }

    /**
     * Per-shift on-duty limit in hours from the id table, with up to two extensions added
     * independently: the general one, subject to the Canada test, and the short-haul one when
     * shortHaulOverRide is set.
     */
    public static int getOnDutyShiftHoursAmount(int ruleSet, int jurisdictionCode, boolean hasExtension, boolean shortHaulOverRide) {
        int onDutyShiftHoursAmount = 0;

        switch (ruleSet) {
            case 0:
            case 1:
            case 3:
            case 4:
            case 13:
            case 14:
            case 15:
            case 21:
            case 22:
            case 24:
            case 25:
                onDutyShiftHoursAmount = 14;
                break;
            case 2:
            case 11:
            case 12:
            case 23:
            case 27:
            case 28:
            case 31:
            case 32:
                onDutyShiftHoursAmount = 16;
                break;
            case 5:
            case 6:
            case 19:
            case 29:
            case 30:
                onDutyShiftHoursAmount = 14;
                if (jurisdictionCode > 0) {
                    try {
                        if (jurisdictionCode == Core.JurisdictionCoordinates.CANADA_NORTH.getCode()) {
                            onDutyShiftHoursAmount = 18;
                        }
                    } catch (Exception e) {
                    }
                }
                break;
            case 7:
            case 9:
            case 10:
            case 16:
            case 20:
                onDutyShiftHoursAmount = 15;
                break;
            case 17:
            case 18:
            case 26:
                onDutyShiftHoursAmount = 20;
                break;
        }

        if (hasExtension && (!Utils.isCanada(ruleSet) || Utils.isAlberta(ruleSet))) {
            onDutyShiftHoursAmount += getOnDutyHoursExtensionAmount(ruleSet);
        }

        // Because the two extension tables do not overlap, each id gains at most 2 here. Example:
        // id 13 with both flags gives 14 + 0 + 2 = 16; id 0 with both gives 14 + 2 + 0 = 16.
        if (shortHaulOverRide) {
            onDutyShiftHoursAmount += getOnDutyHoursExtensionAmountShortHaul(ruleSet);
        }

        return onDutyShiftHoursAmount;
    }

    /**
     * Violation code for the per-shift on-duty limit. Id 20 joins the 9 group here, while in the
     * hours table it sits with 15 hours; unlisted ids return 0.
     */
    public static int getOnDutyShiftViolationCode(int ruleSet) {
        int violationCode = 0;

        switch (ruleSet) {
            case 0:
            case 1:
            case 3:
            case 4:
            case 13:
            case 14:
            case 15:
            case 21:
            case 22:
            case 24:
            case 25:
                violationCode = 2;
                break;
            case 2:
            case 11:
            case 12:
            case 23:
            case 27:
            case 28:
            case 31:
            case 32:
                violationCode = 19;
                break;
            case 5:
            case 6:
            case 19:
            case 20:
            case 29:
            case 30:
                violationCode = 9;
                break;
            case 7:
            case 16:
                violationCode = 21;
                break;
            case 9:
            case 10:
                violationCode = 24;
                break;
            case 17:
            case 18:
            case 26:
                violationCode = 28;
                break;
        }

        return violationCode;
    }

    /**
     * Total shift span in hours: 16 for ids 5, 6, 19, 29 and 30, or 20 in CANADA_NORTH, and 0 for
     * other ids. Here the jurisdiction is compared directly, with no greater-than-zero guard or
     * try block.
     */
    public static int getShiftHoursAmount(int ruleSet, int jurisdictionCode) {
        int shiftHoursAmount = 0;

        if (ruleSet == 5 || ruleSet == 6 || ruleSet == 19 || ruleSet == 29 || ruleSet == 30) {
            shiftHoursAmount = 16;
            if (jurisdictionCode == Core.JurisdictionCoordinates.CANADA_NORTH.getCode()) {
                shiftHoursAmount = 20;
            }
        }

        return shiftHoursAmount;
    }

    /**
     * Off-duty hours that reset a shift: 10 or 8 by id, and 0 for ids not listed.
     */
    public static int getShiftResetHours(int ruleSet) {
        int hours = 0;

        switch (ruleSet) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 17:
            case 18:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 31:
            case 32:
                hours = 10;
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 16:
            case 19:
            case 20:
            case 29:
            case 30:
                hours = 8;
                break;
        }

        return hours;
    }

    /**
     * Shift-span violation code 10 for ids 5, 6, 19, 20, 29 and 30; all others return 0.
     */
    public static int getShiftViolationCode(int ruleSet) {
        int violationCode = 0;

        if (ruleSet == 5 || ruleSet == 6 || ruleSet == 19 || ruleSet == 20 || ruleSet == 29 || ruleSet == 30) {
            violationCode = 10;
        }

        return violationCode;
    }


    /**
     * Whether the adverse-condition setting counts as enabled for a ruleset, using the same
     * ruleset grouping as enableAdverseCondition. Rulesets outside both groups return false, as
     * does any exception.
     */
    public static boolean isAdverseConditionEnabledUsingRuleSet(int drivingRuleSet, int setting) {
        boolean isEnabled = false;

        try {
            int rulesetId = drivingRuleSet;
            if (rulesetId < 3 || Utils.isFlorida(rulesetId) || Utils.isWisconsin(rulesetId) ||
                    Utils.isMaryland7DaysPropertyCarrying(drivingRuleSet) || Utils.isMaryland8DaysPropertyCarrying(drivingRuleSet)
                    || Utils.isAlaska(rulesetId) || Utils.isMichigan(rulesetId)) {
                isEnabled = EventManagerUSA.IsAdverseConditionEnable(setting);
            } else if (Utils.isCanada(rulesetId)) {
                isEnabled = EventManagerCanada.IsAdverseConditionEnable(setting);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".isAdverseConditionEnable: ", e.getMessage());
        }

        return isEnabled;
    }

    /**
     * True only for the Asphalt and Oversized rulesets.
     */
    public static boolean isRuleSetAllowToUse16ShortHaulExemption(int ruleset) {
        return Utils.isAsphalt(ruleset) || Utils.isOversized(ruleset);
    }

    /**
     * Whether the ruleset offers adverse conditions at all; this is a plain OR of Utils tests with
     * no try block, so any exception from a test reaches the caller.
     */
    public static boolean useAdverseCondition(int ruleSet) {
        return Utils.isUSA(ruleSet) || Utils.isFlorida(ruleSet) || Utils.isCanada(ruleSet) || Utils.isAlaska(ruleSet) || Utils.isWisconsin(ruleSet)
                || Utils.isUS7DaysSalesPerson(ruleSet) || Utils.isUS8DaysSalesPerson(ruleSet) || Utils.isAlaska7DaysOilfield(ruleSet) || Utils.isMaryland7DaysPropertyCarrying(ruleSet) ||
                Utils.isMaryland8DaysPropertyCarrying(ruleSet) || Utils.isMichigan(ruleSet) || Utils.isTexas(ruleSet);
    }
}
