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
import modelClasses.event.Header;

import utils.MyApplication;

public class MexicoViolationManager implements ViolationManager {

    @Override
    public Violation getNextViolation(Driver driver, Event event, DriverAcum acum, int ruleSet, int shiftSetApplied, int onDutyShiftSetApplied, int cycleSetApplied, int dailySetApplied, int onDutyDailySetApplied, double nextTripTimeEstimated) {

        // get data for violations
        String newStatus = EventBL.GetNewDutyStatus(event);
        long now = System.currentTimeMillis() / 1000L;

        //Seconds to hours
        double drivingInMiliSec = ((now - event.getTimestamp()));
        double drivingInHours = drivingInMiliSec / 3600.0;

        Violation  violation = null;
        Violation  nextShiftDrivingViolation;
        Violation  nextBreakViolation;
        Violation  nextDrivingEvery24HoursViolation;

        // check if current status is driving
        if("D".equals(newStatus)) {
            nextBreakViolation = buildNextBreakViolation(acum, now, drivingInHours, nextTripTimeEstimated);
            nextShiftDrivingViolation = buildNextShiftDrivingViolation(acum, drivingInHours, now, ruleSet, shiftSetApplied, nextTripTimeEstimated);

            // Prefers shift driving only when it is strictly earlier. On a tie, or when shift
            // driving is null, the break result is used, even if that is null too.
            if(nextShiftDrivingViolation != null && (nextBreakViolation == null || nextShiftDrivingViolation.getViolationTimestamp() < nextBreakViolation.getViolationTimestamp())) {
                violation = nextShiftDrivingViolation;
            } else {
                violation = nextBreakViolation;
            }

            nextDrivingEvery24HoursViolation = this.buildNextDrivingEvery24HoursViolation(acum, event.getTimestamp(), now, nextTripTimeEstimated);

            if(nextDrivingEvery24HoursViolation != null && (violation == null || nextDrivingEvery24HoursViolation.getViolationTimestamp() < violation.getViolationTimestamp())) {
                violation = nextDrivingEvery24HoursViolation;
            }
        }

        return violation;
    }

    @Override
    public List<Violation> getNextViolations(Driver driver, Event event, DriverAcum acum, int ruleSet, int shiftSetApplied, int onDutyShiftSetApplied, int cycleSetApplied, int dailySetApplied, int onDutyDailySetApplied, double nextTripTimeEstimated) {
        List<Violation> nextPossibleViolations = new ArrayList<Violation>();

        // get data for violations
        String newStatus = EventBL.GetNewDutyStatus(event);
        long now = System.currentTimeMillis() / 1000L;

        //Seconds to hours
        double drivingInMiliSec = ((now - event.getTimestamp()));
        double drivingInHours = drivingInMiliSec / 3600.0;

        Violation  violation = null;

        // check if current status is driving
        if("D".equals(newStatus)) {
            violation = buildNextBreakViolation(acum, now, drivingInHours, nextTripTimeEstimated);
            if(violation != null) nextPossibleViolations.add(violation);

            violation = buildNextShiftDrivingViolation(acum, drivingInHours, now, ruleSet, shiftSetApplied, nextTripTimeEstimated);
            if(violation != null) nextPossibleViolations.add(violation);

            violation = this.buildNextDrivingEvery24HoursViolation(acum, event.getTimestamp(), now, nextTripTimeEstimated);
            if(violation != null) nextPossibleViolations.add(violation);
        }

        return nextPossibleViolations;
    }

    /**
     * Building method for next break violation for Mexico truck driver rulesets
     *
     * @param acum - driver acumulators
     * @param now -  current time
     * @param drivingInHours - working time elapsed since last event
     * @param nextTripTimeEstimated - time to travel trip
     * @return next break violation
     * */
    private Violation buildNextBreakViolation(DriverAcum acum, long now, double drivingInHours, double nextTripTimeEstimated) {
        Violation nextBreakViolation = null;

        // get events from last break event on.
        List<Event> drivingEvents = EventBL.GetEventsByTimestamps(acum.getHosDriverId(), acum.getLastBreakTimestamp(), 0);
        // Driving since the last break, before adding the time since the current event.
        double driverBreakDrivingHours = this.getDrivingHoursSince(drivingEvents, acum.getLastBreakTimestamp(), acum.getHosDriverId());

        //Add elapsed time since previous event
        driverBreakDrivingHours = driverBreakDrivingHours + drivingInHours;

        // Hours left are the break limit from the helper minus driving since the last break. For
        // example, a 5 h limit with 3.5 h driven gives now + 5400. The violation code is fixed at
        // 4.
        long nextViolationTs = (long)(now + ((EventManagerUtil.GetShiftBreakHoursAmount(8) - driverBreakDrivingHours)*3600));
        nextViolationTs += (long)(nextTripTimeEstimated*3600);

        if(nextViolationTs > now){

            // build next break violation
            String nextBreakViolationString = MyApplication.GetAppContext().getString(R.string.break_minutes);
            nextBreakViolation = new Violation(acum.getHosDriverId(), nextViolationTs, nextViolationTs, 4, nextBreakViolationString);
        }

        return nextBreakViolation;
    }

    private Violation buildNextDrivingEvery24HoursViolation(DriverAcum acum, long eventTimestamp, long now, double nextTripTimeEstimated) {
        Violation violation = null;

        long logTime = now - eventTimestamp;
        double drivingInHours = logTime / 3600.0; //seconds to hours

        long time24HoursAgo = now - 86400;
        List<Event> drivingEvents = EventBL.GetEventsByTimestamps(acum.getHosDriverId(), time24HoursAgo, 0);
        double drivingHoursIn24Hours = this.getDrivingHoursSince(drivingEvents, time24HoursAgo, acum.getHosDriverId());
        drivingHoursIn24Hours += drivingInHours;

        // 14 h is the driving limit within the window. The violation is built only when some
        // hours remain before the limit. The fixed violation code is 23.
        if(drivingHoursIn24Hours < 14.0) {
            double hoursToNextViolation = 14.0 - drivingHoursIn24Hours;
            if(hoursToNextViolation > 0) {
                String description = MyApplication.GetAppContext().getString(R.string.hours_driving_every_24h);
                long violationTs = now + (long) (hoursToNextViolation * 3600);
                violationTs += (long)(nextTripTimeEstimated*3600);
                violation = new Violation(acum.getHosDriverId(), violationTs, violationTs, 23, description);
            }
        }

        return violation;
    }

    /**
     * Building method for next shift driving violation for Mexico truck rulesets
     *
     * @param acum - driver acumulators
     * @param drivingInHours - working time elapsed since last event
     * @param now - current time
     * @param ruleSet - ruleset applied for driver
     * @param shiftDrvRuleSet - driving hours allowed in a shift
     * @param nextTripTimeEstimated - time to travel trip
     * @return next shift driving violation
     * */
    private Violation buildNextShiftDrivingViolation(DriverAcum acum, double drivingInHours, long now, int ruleSet, int shiftDrvRuleSet, double nextTripTimeEstimated) {
        Violation nextShiftViolation = null;
        long nextShiftViolationTs = 0;

        // get data for violations
        String nextShiftViolationString;

        // create new violation
        nextShiftViolationTs = (long)((shiftDrvRuleSet - acum.getDrvShiftAcum() - drivingInHours)*3600) + now + (long)(nextTripTimeEstimated*3600);
        if(nextShiftViolationTs > now){
            // build next shift driving violation
            int nextShiftViolationCode = EventManagerUtil.getDrivingShiftViolationCode(ruleSet);
            nextShiftViolationString = MyApplication.GetAppContext().getString(R.string.hours_driving, shiftDrvRuleSet);

            nextShiftViolation = new Violation(acum.getHosDriverId(), nextShiftViolationTs, nextShiftViolationTs, nextShiftViolationCode, nextShiftViolationString);
        }

        return nextShiftViolation;
    }

    private double getDrivingHoursSince(List<Event> drivingEvents, long timestamp, int hosDriverId) {
        double driverBreakDrivingHours = 0;

        if (drivingEvents != null && drivingEvents.size() > 0) {
            // Check first event
            Header event = drivingEvents.get(0);
            // If the first fetched event starts after the timestamp and the event before it was
            // driving, the gap from the timestamp to that first event counts as driving.
            if (event.getTimestamp() > timestamp) {
                Event eventBefore = EventBL.GetBefore(hosDriverId, timestamp);
                if (eventBefore != null && "D".equals(eventBefore.getNewDriverStatus())) {
                    // Add time til first event started
                    driverBreakDrivingHours += (event.getTimestamp() - timestamp) / 3600.0;
                }
            }

            // Sum all events after given
            for (Event e : drivingEvents) {
                // The first event in the list is never summed. Only later events after the
                // timestamp add their own driving value.
                if (drivingEvents.indexOf(e) != 0 && e.getTimestamp() > timestamp) {
                    driverBreakDrivingHours += e.getDriving();
                }
            }
        }
        return driverBreakDrivingHours;
    }
}
