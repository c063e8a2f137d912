/*
 * Builds, per driver, two schedules for each violation still ahead of the current time, in list
 * order, with every time in epoch seconds and the driver id taken from the incoming event. A null
 * list or event gives an empty list; an exception is reported to Crashlytics and the schedules
 * made so far are returned.
 */
package bussinessLogic.schedules;

import apollo.hos.R;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Schedule;
import modelClasses.Violation;
import modelClasses.event.Event;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

/**
 * Turns the coming violations of a driver into alarms: a POSSIBLE_VIOLATION schedule a while
 * before each violation (at once when it is nearer than that) and a VIOLATION schedule when it
 * happens. The subject carries the violation's text.
 */
public class ScheduleManager {

    private static final String TAG = "ScheduleManager";

    /**
     * Warning lead time in seconds (30 minutes), to match the epoch-second timestamps.
     */
    private static final long WARNING_SECONDS = 30 * 60;

    public List<Schedule> getSchedules(List<Violation> violations, Event incomingEvent) {
        List<Schedule> schedules = new ArrayList<>();
        try {
            if (violations == null || incomingEvent == null) {
                return schedules;
            }
            long now = System.currentTimeMillis() / 1000L;
            int hosDriverId = incomingEvent.getHosDriverId();
            for (Violation violation : violations) {
                // A violation due now or earlier gets no schedules.
                if (violation == null || violation.getViolationTimestamp() <= now) {
                    continue;
                }
                long violationTimestamp = violation.getViolationTimestamp();
                String text = violation.getViolation() == null ? "" : violation.getViolation();
                long warningTimestamp = Math.max(now, violationTimestamp - WARNING_SECONDS);
                // Example: a violation 600 s away gives a warning at now reading 10m; one 7200 s
                // away gives a warning 1800 s before it reading 30m.
                long minutes = (violationTimestamp - warningTimestamp) / 60;

                String possibleBody = MyApplication.GetAppContext().getString(R.string.possible_violation_in) + " " + minutes + "m";
                schedules.add(new Schedule(Core.ScheduleType.POSSIBLE_VIOLATION.ordinal(), hosDriverId, warningTimestamp, now, text, possibleBody));

                String violationBody = MyApplication.GetAppContext().getString(R.string.violation);
                schedules.add(new Schedule(Core.ScheduleType.VIOLATION.ordinal(), hosDriverId, violationTimestamp, now, text, violationBody));
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getSchedules: ", ex.getMessage());
        }
        return schedules;
    }
}
