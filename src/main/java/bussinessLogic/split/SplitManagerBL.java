package bussinessLogic.split;

import bussinessLogic.EventBL;

import java.util.List;

import modelClasses.event.Event;

import utils.Utils;

/**
 * Finds the partner rest period of a split sleeper-berth pairing among the events of a shift.
 * The events are duty status events in ascending timestamp order; the period that ends at an event
 * has the status of the event before it. The partner is returned as the event that ends it (the
 * point from which the shift is measured once the pair is made), or null when there is none.
 * USA pairings: a sleeper berth period of at least 7 hours with another rest of at least 2 hours,
 * both together at least 10 hours (7/3, 8/2). Texas: two sleeper berth periods of at least 2 hours
 * each, together at least 8 hours.
 */
public class SplitManagerBL {

    private static final String TAG = "SplitManagerBL";

    private static final double SPLIT_SB_MINIMUM_HOURS = 7.0;
    private static final double SPLIT_OFF_MINIMUM_HOURS = 2.0;
    private static final double SPLIT_TOTAL_HOURS = 10.0;

    private static final double TEXAS_SPLIT_SB_MINIMUM_HOURS = 2.0;
    private static final double TEXAS_SPLIT_TOTAL_HOURS = 8.0;

    /**
     * The current rest (offHours, at least 2 hours) looks for an earlier sleeper berth period of
     * at least 7 hours that completes 10 hours with it.
     */
    public static Event checkSBEventForSplit(double offHours, List<Event> events) {
        return findSleeperPartner(0, Long.MAX_VALUE, offHours, events, SPLIT_OFF_MINIMUM_HOURS,
                SPLIT_SB_MINIMUM_HOURS, SPLIT_TOTAL_HOURS);
    }

    /**
     * Same as checkSBEventForSplit, counting only the periods that end between startTimestamp and
     * endTimestamp.
     */
    public static Event checkSBEventForSplitDynamic(long startTimestamp, long endTimestamp, double offHours, List<Event> events) {
        return findSleeperPartner(startTimestamp, endTimestamp, offHours, events, SPLIT_OFF_MINIMUM_HOURS,
                SPLIT_SB_MINIMUM_HOURS, SPLIT_TOTAL_HOURS);
    }

    /**
     * Texas: the current sleeper berth rest (offHours, at least 2 hours) pairs with an earlier
     * sleeper berth period of at least 2 hours when both make 8 hours.
     */
    public static Event checkSBEventForSplitTexas(double offHours, List<Event> events) {
        return findSleeperPartner(0, Long.MAX_VALUE, offHours, events, TEXAS_SPLIT_SB_MINIMUM_HOURS,
                TEXAS_SPLIT_SB_MINIMUM_HOURS, TEXAS_SPLIT_TOTAL_HOURS);
    }

    public static Event checkSBEventForSplitTexasDynamic(long startTimestamp, long endTimestamp, double offHours, List<Event> events) {
        return findSleeperPartner(startTimestamp, endTimestamp, offHours, events, TEXAS_SPLIT_SB_MINIMUM_HOURS,
                TEXAS_SPLIT_SB_MINIMUM_HOURS, TEXAS_SPLIT_TOTAL_HOURS);
    }

    /**
     * The current sleeper berth period (sbHours, at least 7 hours) looks for an earlier rest of at
     * least 2 hours, off duty or sleeper berth, that completes 10 hours with it, from the shift
     * start on.
     */
    public static Event checkOffTimeEventForSplit(long shiftStartTimestamp, double sbHours, List<Event> events) {
        return findRestPartner(shiftStartTimestamp, Long.MAX_VALUE, sbHours, events);
    }

    /**
     * Same as checkOffTimeEventForSplit, counting only the rests that end between the shift start
     * and endTimestamp.
     */
    public static Event checkOffTimeEventForSplitDynamic(long shiftStartTimestamp, long endTimestamp, double sbHours, List<Event> events) {
        return findRestPartner(shiftStartTimestamp, endTimestamp, sbHours, events);
    }

    private static Event findSleeperPartner(long startTimestamp, long endTimestamp, double offHours, List<Event> events,
                                            double currentMinimum, double sbMinimum, double total) {
        Event partner = null;
        try {
            if (events == null || events.size() < 2 || offHours < currentMinimum) {
                return null;
            }
            double sbRun = 0;
            for (int i = 1; i < events.size(); i++) {
                Event previous = events.get(i - 1);
                Event event = events.get(i);
                double hours = (event.getTimestamp() - previous.getTimestamp()) / 3600.0;
                if ("SB".equals(EventBL.GetNewDutyStatus(previous))) {
                    sbRun += hours;
                } else {
                    sbRun = 0;
                }
                // The sleeper period ends at this event when the next status is no longer SB.
                boolean periodEnds = sbRun > 0 && !"SB".equals(EventBL.GetNewDutyStatus(event));
                if (periodEnds && event.getTimestamp() >= startTimestamp && event.getTimestamp() <= endTimestamp
                        && sbRun >= sbMinimum && sbRun + offHours >= total) {
                    partner = event;
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".findSleeperPartner: ", e.getMessage());
        }
        return partner;
    }

    private static Event findRestPartner(long startTimestamp, long endTimestamp, double sbHours, List<Event> events) {
        Event partner = null;
        try {
            if (events == null || events.size() < 2 || sbHours < SPLIT_SB_MINIMUM_HOURS) {
                return null;
            }
            double restRun = 0;
            for (int i = 1; i < events.size(); i++) {
                Event previous = events.get(i - 1);
                Event event = events.get(i);
                double hours = (event.getTimestamp() - previous.getTimestamp()) / 3600.0;
                if (isRest(EventBL.GetNewDutyStatus(previous))) {
                    restRun += hours;
                } else {
                    restRun = 0;
                }
                boolean periodEnds = restRun > 0 && !isRest(EventBL.GetNewDutyStatus(event));
                if (periodEnds && event.getTimestamp() >= startTimestamp && event.getTimestamp() <= endTimestamp
                        && restRun >= SPLIT_OFF_MINIMUM_HOURS && restRun + sbHours >= SPLIT_TOTAL_HOURS) {
                    partner = event;
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".findRestPartner: ", e.getMessage());
        }
        return partner;
    }

    private static boolean isRest(String dutyStatus) {
        return "OFF".equals(dutyStatus) || "SB".equals(dutyStatus) || "PU".equals(dutyStatus) || "ON-WT".equals(dutyStatus);
    }
}
