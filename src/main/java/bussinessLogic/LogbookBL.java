/*
 * Builds a day's logbook rows from duty events. GetDataByDay reads a driver's events in a
 * timestamp window through EventBL, adds the status in force before the window and the first event
 * after it, and turns each status change into a Logbook row. Each candidate row passes through
 * addItemToList, which keeps only rows inside the window, normalizes statuses with
 * EventBL.GetDutyStatus, tags YM and PU rows through SetAllowConditionsStatus, and drops rows that
 * change nothing. Events following a PS status are split into OFF, ON and personal-use rows from
 * their hour counts.
 */
package bussinessLogic;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import modelClasses.Logbook;
import modelClasses.event.Event;
import modelClasses.event.EventType;

import utils.Utils;

public class LogbookBL {
    /**
     * Timestamps are in seconds: hour counts are multiplied by 3600, and the current time is
     * divided down from milliseconds before it is compared with the window start. On an exception
     * the rows built so far are returned.
     */
    public static List<Logbook> GetDataByDay(int driverId, long startDateTimepstamp, long endDateTimestamp) {
        List<Logbook> logbookList = new ArrayList<>();
        try {

            List<Event> eventList = EventBL.GetEventsByTimestamps(driverId, startDateTimepstamp, endDateTimestamp);

            if (eventList != null && eventList.size() > 0) {
                // we need to add the status before
                Event currEvent = null;
                // The event before the window supplies the status at the window's start; if there
                // is none, a new Event with status OFF is used.
                Event prevEvent = EventBL.GetBefore(driverId, eventList.get(0).getTimestamp());

                if (prevEvent == null) {
                    prevEvent = new Event();
                    prevEvent.setNewDriverStatus("OFF");
                }

                // The first event after the window is appended so the last event inside the window
                // has a successor; it yields rows only through the PS branch, and addItemToList
                // drops any of its rows that fall outside the window.
                Event afterEvent = EventBL.GetAfter(driverId, eventList.get(eventList.size() - 1).getTimestamp());
                if (afterEvent != null) {
                    eventList.add(afterEvent);
                }


                for (int i = 0; i < eventList.size(); i++) {
                    currEvent = eventList.get(i);
                    // For i = 0 the previous event stays the one before the window, or the OFF
                    // event built above.
                    if (i > 0) {
                        prevEvent = eventList.get(i - 1);
                    }

                    String prevEventNewStatus = EventBL.GetNewDutyStatus(prevEvent);
                    // When the previous status is PS, the gap up to currEvent is rebuilt from its
                    // hour fields. For example, with prevEvent at 10000, offDuty 0.5 and onDuty
                    // 1.0, an OFF row lands at 10000 + 1800 = 11800 and an ON row at 10000 + 5400
                    // = 15400. Each later row rewrites the previous row's new status, so the chain
                    // reads OFF, ON, OFF.
                    if (prevEventNewStatus.equals("PS")) {

                        Logbook itemOFF = null;
                        Logbook itemON = null;
                        Logbook itemPU = null;

                        // off duty time
                        if (currEvent.getOffDuty() > 0.0) {
                            // change the status of the last item to off
                            if (logbookList.size() > 0) {
                                // The row already in the list now ends in OFF, since the first
                                // segment after PS is off-duty time.
                                logbookList.get(logbookList.size() - 1).setNewDriverStatus("OFF");
                            }

                            itemOFF = new Logbook(
                                    (long) (prevEvent.getTimestamp() + (currEvent.getOffDuty() * 3600)),
                                    currEvent.getVehicleMiles(),
                                    "OFF",
                                    currEvent.getNewDriverStatus());
                        }

                        // on duty time
                        if (currEvent.getOnDuty() > 0.0) {
                            if (itemOFF != null) {
                                itemOFF.setNewDriverStatus("ON");
                            } else {
                                if (logbookList.size() > 0) {
                                    logbookList.get(logbookList.size() - 1).setNewDriverStatus("ON");
                                }
                            }

                            itemON = new Logbook(
                                    (long) (prevEvent.getTimestamp() + ((currEvent.getOffDuty() + currEvent.getOnDuty()) * 3600)),
                                    currEvent.getVehicleMiles(),
                                    "ON",
                                    currEvent.getNewDriverStatus());
                        }

                        // personal use time
                        if (currEvent.getRightOffDuty() > 0.0) {
                            if (itemON != null) {
                                itemON.setNewDriverStatus("OFF");
                            } else if (itemOFF != null) {
                                itemOFF.setNewDriverStatus("OFF");
                            } else {
                                // change the status of the last item to off
                                if (logbookList.size() > 0) {
                                    logbookList.get(logbookList.size() - 1).setNewDriverStatus("OFF");
                                }
                            }

                            // Unlike the OFF and ON rows, the personal-use row sits at currEvent's
                            // own timestamp, not at an offset from prevEvent.
                            itemPU = new Logbook(
                                    currEvent.getTimestamp(),
                                    currEvent.getVehicleMiles(),
                                    "OFF",
                                    currEvent.getNewDriverStatus());
                        }

                        // Rows are added in time order OFF, ON, personal use, so addItemToList
                        // compares each one with its predecessor.
                        if (itemOFF != null) {
                            addItemToList(itemOFF, logbookList, startDateTimepstamp, endDateTimestamp);
                        }

                        if (itemON != null) {
                            addItemToList(itemON, logbookList, startDateTimepstamp, endDateTimestamp);
                        }

                        if (itemPU != null) {
                            addItemToList(itemPU, logbookList, startDateTimepstamp, endDateTimestamp);
                        }


                    } else {
                        // Two events can share a timestamp and produce the same logbook entry.
                        // A waiting time (ON-WT) event is logged as a change to OFF, unless it is
                        // the event appended after the interval.
                        Logbook item = null;
                        // An ON-WT event inside the list becomes a change to OFF; the appended
                        // after-event is excluded here and skipped by the next branch.
                        if (EventBL.GetNewDutyStatus(currEvent).equals("ON-WT") && (afterEvent == null || i != eventList.size() - 1)) {
                            item = new Logbook(
                                    currEvent.getTimestamp(),
                                    currEvent.getVehicleMiles(),
                                    prevEvent.getNewDriverStatus(),
                                    "OFF");
                        } else if (afterEvent != null && i == eventList.size() - 1) {
                            continue;
                        } else {
                            item = new Logbook(
                                    currEvent.getTimestamp(),
                                    currEvent.getVehicleMiles(),
                                    prevEvent.getNewDriverStatus(),
                                    currEvent.getNewDriverStatus());
                        }

                        addItemToList(item, logbookList, startDateTimepstamp, endDateTimestamp);
                    }

                }
            } else {
                // With no events in the window, a row is made only once the current time, in
                // seconds, has passed the window start.
                if (Calendar.getInstance().getTimeInMillis() / 1000 > startDateTimepstamp) {
                    Event event = null;
                    // Selection string of the DUTY_STATUS and ALLOWED_CONDITIONS ordinals, each in
                    // single quotes and comma-separated, which limits the lookup to those event
                    // types.
                    String selectionQuery = "'" + String.valueOf(EventType.DUTY_STATUS.ordinal()) + "'," +
                            "'" + String.valueOf(EventType.ALLOWED_CONDITIONS.ordinal()) + "'";

                    event = EventBL.GetBefore(driverId, "", selectionQuery, startDateTimepstamp);

                    Logbook logbook = null;
                    if (event != null) {
                        // The last such event's status is carried in as both old and new, so the
                        // day opens in the status it inherited; with no such event, the day opens
                        // OFF with 0 miles.
                        logbook = new Logbook(
                                startDateTimepstamp,
                                event.getVehicleMiles(),
                                event.getNewDriverStatus(),
                                event.getNewDriverStatus());
                    } else {
                        logbook = new Logbook(startDateTimepstamp, 0.0, "OFF", "OFF");
                    }

                    addItemToList(logbook, logbookList, startDateTimepstamp, endDateTimestamp);
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("LogbookBL.GetDataByDay: ", e.getMessage());
        }

        return logbookList;
    }

    /**
     * Only YM and PU set allowConditions; any other status or an empty one leaves the row
     * unchanged, and a null status throws and is reported.
     */
    public static void SetAllowConditionsStatus(String driverNewStatus, Logbook currItem){
        try {
            if(driverNewStatus.length() > 0){
                switch (driverNewStatus){
                    case "YM":
                        currItem.setAllowConditions("YM");
                        break;

                    case "PU":
                        currItem.setAllowConditions("PU");
                        break;
                }
            }
        } catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.SetAllowConditionsStatus: ", ex.getMessage());
        }
    }

    /*Add item into the list only if timestamp is in interval*/
    private static void addItemToList(Logbook item, List<Logbook> logbookList, long startDateTimepstamp, long endDateTimestamp){
        try {
            // check if item timestamp is in interval
            if (item.getTimestamp() >= startDateTimepstamp && item.getTimestamp() <= endDateTimestamp) {
                String newDrivingStatus = EventBL.GetDutyStatus(item.getNewDriverStatus());
                // Runs before the statuses are normalized below, because it matches the raw YM or
                // PU code still held in the row.
                SetAllowConditionsStatus(item.getNewDriverStatus(), item);

                if (logbookList.size() > 0) {

                    // A row whose normalized old and new statuses match changes nothing and is
                    // dropped, unless it is the first row.
                    if (EventBL.GetDutyStatus(item.getNewDriverStatus()).equals(EventBL.GetDutyStatus(item.getOldDriverStatus()))) {
                        return;
                    }

                    int lastItemIndex = logbookList.size() - 1;
                    Logbook lastItem = logbookList.get(lastItemIndex);

                    // check if the last item's new status is equal to its old status
                    if (EventBL.GetDutyStatus(lastItem.getNewDriverStatus()).equals(EventBL.GetDutyStatus(lastItem.getOldDriverStatus()))) {
                        // get rid of the item that did absolutely nothing
                        if (lastItemIndex != 0) {
                            // A no-change last row is removed unless it is the first row, which
                            // holds the day's opening status; lastItem still refers to it for the
                            // comparison below.
                            logbookList.remove(lastItem);
                        }
                    }

                    // If the last row already ends in the status this item moves to, adding the
                    // item would repeat that status, so it is not added.
                    if(EventBL.GetDutyStatus(lastItem.getNewDriverStatus()).equals(newDrivingStatus)){
                        return;
                    }

                    // Both statuses are stored normalized, so later calls compare rows that
                    // already use the same codes.
                    item.setOldDriverStatus(EventBL.GetDutyStatus(item.getOldDriverStatus()));
                    item.setNewDriverStatus(newDrivingStatus);
                } else {
                    // The first in-window row is kept even when its old and new statuses match,
                    // e.g. the OFF/OFF row made for a day with no events.
                    item.setOldDriverStatus(EventBL.GetDutyStatus(item.getOldDriverStatus()));
                    item.setNewDriverStatus(newDrivingStatus);
                }
                logbookList.add(item);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("LogbookBL.addItemToList: ", e.getMessage());
        }
    }

}
