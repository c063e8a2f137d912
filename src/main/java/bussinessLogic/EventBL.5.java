package bussinessLogic;

import dataAccess.MySQLClass;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import modelClasses.UnidentifiedLog;
import modelClasses.event.Event;
import modelClasses.event.EventCode;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import modelClasses.event.Header;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

/**
 * Static helpers over stored events. Timestamps are epoch seconds, and query filters are passed as
 * comma-separated, single-quoted value lists.
 */
public class EventBL {
    // Maps a duty status abbreviation to its event type and event code.
    public static Event GetTypeCodeToEventStatus(String type) {
        try {
            Event event = new Event();
            // A null, empty or unlisted abbreviation leaves the Event without a type or code set.
            // Null is returned only when an exception is caught.
            if (type != null && type.length() > 0) {
                switch (type) {
                    case "ON":
                        event.setEventType(1);
                        event.setEventCode(4);
                        break;
                    case "SB":
                        event.setEventType(1);
                        event.setEventCode(2);
                        break;
                    case "D":
                        event.setEventType(1);
                        event.setEventCode(3);
                        break;
                    case "OFF":
                        event.setEventType(1);
                        event.setEventCode(1);
                        break;
                    case "YM":
                        event.setEventType(3);
                        event.setEventCode(2);
                        break;
                    case "MOV":
                        event.setEventType(2);
                        event.setEventCode(1);
                        break;
                    case "EXE":
                        event.setEventType(24);
                        event.setEventCode(0);
                        break;
                    case "PU":
                        event.setEventType(3);
                        event.setEventCode(1);
                        break;
                }
            }
            return event;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetTypeCodeToEventStatus: ", ex.getMessage());
        }
        return null;
    }

    public static List<Event> GetUnidentifiedEvents(int vehicleId) {
        List<Event> listEvents = new ArrayList<>();
        try {
            // Filters match enum ordinals, so reordering EventType or EventStatus constants
            // changes which stored rows match.
            String eventNumTypes = '\'' + String.valueOf(EventType.DUTY_STATUS.ordinal()) + '\'';
            eventNumTypes += ",'" + String.valueOf(EventType.INTERMEDIATE_LOG.ordinal()) + '\'';
            String driverNum = "";
            Header lastDutyStatusChange = GetOldActiveDutyStatusChangeWithDriver(vehicleId);
            long fromTimestamp = 0;
            if (lastDutyStatusChange != null) {
                // Adding 1 makes the range start one second after that header, which leaves the
                // header's own event out. With no header, the range starts at 0.
                fromTimestamp = lastDutyStatusChange.getTimestamp() + 1;
            }
            long toTimestamp = System.currentTimeMillis() / 1000;
            // Ascending order matters: GetUnidentifiedEventsLogsList walks this list in time
            // order.
            listEvents = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(0, driverNum, fromTimestamp, toTimestamp, null, null, eventNumTypes, null, null, null, "ASC", 0);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetUnidentifiedEvents: ", ex.getMessage());
        }
        return listEvents;
    }

    /**
     * Returns newest first. Only active duty-status events with codes 3 and 4 are kept, the codes
     * the switch above gives "D" and "ON".
     */
    public static List<Event> GetUnidentifiedEventsByTimestampsForReport(String driverNum, long fromTimestamp, long toTimestamp) {
        List<Event> listEvents = new ArrayList<>();
        try {
            String eventNumTypes = '\'' + String.valueOf(EventType.DUTY_STATUS.ordinal()) + '\'';
            String eventStatus = '\'' + String.valueOf(EventStatus.ACTIVE.ordinal()) + '\'';
            String eventCodes = '\'' + "3" + '\'' + ',';
            eventCodes += '\'' + "4" + '\'';
            listEvents = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(0, driverNum, fromTimestamp, toTimestamp, eventStatus, null, eventNumTypes, eventCodes, null, null, "DESC", 0);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetUnidentifiedEventsByTimestamps: ", ex.getMessage());
        }
        return listEvents;
    }

    public static List<Event> GetUnidentifiedEventsForReport(int vehicleId) {
        List<Event> listEvents = new ArrayList<>();
        try {
            String eventNumTypes = '\'' + String.valueOf(EventType.DUTY_STATUS.ordinal()) + '\'';
            eventNumTypes += ",'" + String.valueOf(EventType.INTERMEDIATE_LOG.ordinal()) + '\'';
            String driverNum = "";
            Header lastDutyStatusChange = GetOldActiveDutyStatusChangeWithDriver(vehicleId);
            long fromTimestamp = 0;
            if (lastDutyStatusChange != null) {
                fromTimestamp = lastDutyStatusChange.getTimestamp() + 1;
            }
            long toTimestamp = System.currentTimeMillis() / 1000;

            listEvents = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(0, driverNum, fromTimestamp, toTimestamp, null, null, eventNumTypes, null, null, null, "ASC", 0);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetUnidentifiedEvents: ", ex.getMessage());
        }
        return listEvents;
    }

    /**
     * Groups events into segments. An active driving event opens a report, intermediate logs on
     * the same asset are attached to it, and an on-duty event on that asset adds it to the result.
     * The input must be in ascending time order.
     */
    public static List<UnidentifiedLog> GetUnidentifiedEventsLogsList(int hosDriverId, String mobileName, String tractorName) {
        List<Event> listEvents = GetUnidentifiedEvents(hosDriverId);
        List<UnidentifiedLog> listUnidentifiedLog = new ArrayList<>();
        UnidentifiedLog currentReport = null;
        for (Event event : listEvents) {
            if (event.getEventStatus() == EventStatus.ACTIVE.ordinal() && event.getEventType() == EventType.DUTY_STATUS.ordinal() && event.getEventCode() == EventCode.DRIVING.ordinal()) {
                // A driving event from another mobile or tractor opens nothing and leaves the
                // current report as it is.
                if (isEventFromThisMobileAndTractor(event, mobileName, tractorName)) {
                    currentReport = new UnidentifiedLog(event, null);
                }
            } else if (currentReport != null && currentReport.getDrivingEvent() != null && event.getHosAssetId() == currentReport.getDrivingEvent().getHosAssetId()) {
                if (event.getEventStatus() == EventStatus.ACTIVE.ordinal() && event.getEventType() == EventType.INTERMEDIATE_LOG.ordinal()) {
                    if (currentReport.getMovementEvents() != null && isEventFromThisMobileAndTractor(event, mobileName, tractorName)) {
                        currentReport.getMovementEvents().add(event);
                    }
                } else if (event.getEventStatus() == EventStatus.ACTIVE.ordinal() && event.getEventType() == EventType.DUTY_STATUS.ordinal() && event.getEventCode() == EventCode.ON_DUTY.ordinal()) {
                    // The on-duty event is stored even when it fails the mobile and tractor check,
                    // but in that case the report is not added.
                    currentReport.setOnDutyEvent(event);
                    if (isEventFromThisMobileAndTractor(event, mobileName, tractorName)) {
                        listUnidentifiedLog.add(currentReport);
                    }
                }
            }
        }
        return listUnidentifiedLog;
    }

    /**
     * Maps an elapsed time onto a width where yBottom spans 24 hours, clamped to yBottom. The
     * result is 0 when timestampFirst is earlier than timestampSecond. Example: yBottom 480 and a
     * gap of 21600 s gives 6 h * 20 = 120.
     */
    public static float GetXFromTimestamp(long timestampFirst, long timestampSecond, float yBottom) {
        float x = 0f;
        if (timestampFirst >= timestampSecond) {
            double hours = (timestampFirst - timestampSecond) / 3600.0;
            double minutes = yBottom / 24.0F;
            x = (float) (hours * minutes);
            if (x >= yBottom)
                x = yBottom;
        }
        return x;
    }

    public static boolean IsDataRecordingMalfunction(String driverNum) {
        try {
            String diagnosticCodes = '\'' + String.valueOf(Core.MalfunctionCode.DATA_RECORDING.getCode()) + '\'';
            Event event = GetLastMalFunctionDiagnostic(driverNum, diagnosticCodes);
            if (event != null) {
                // Only the latest record counts: the result is true when its event code is 1.
                return event.getEventCode() == 1;
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.IsDataRecordingMalfunction: ", ex.getMessage());
        }
        return false;
    }

    public static boolean IsDataTransferMalfunction(String driverNum) {
        try {
            String diagnosticCodes = '\'' + String.valueOf(Core.MalfunctionCode.DATA_TRANSFER.getCode()) + '\'';
            Event event = GetLastMalFunctionDiagnostic(driverNum, diagnosticCodes);
            if (event != null) {
                return event.getEventCode() == 1;
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.IsDataTransferMalfunction: ", ex.getMessage());
        }
        return false;
    }

    public static boolean IsDiagnostic(String driverNum, int hosDriverId) {
        try {
            int len = Core.DiagnosticCode.values().length;
            // Stops at len - 1, so the last DiagnosticCode constant is never checked. Appending a
            // constant changes which one is skipped.
            for (int i = 0; i < len - 1; i++) {
                String diagnosticCodes = '\'' + String.valueOf(Core.DiagnosticCode.values()[i].getCode()) + '\'';
                Event event = GetLastMalFunctionDiagnostic(driverNum, diagnosticCodes);
                // Code 3 counts when this driver is either the driver or the co-driver on the
                // event.
                if (event != null && (event.getEventCode() == 3) && (event.getHosDriverId() == hosDriverId || event.getHosCoDriverId() == hosDriverId)) {
                    return true;
                }
                // This also counts for events with no driver (id 0) whose diagnostic code is "5".
                // A null diagnostic code throws here, and the catch then ends the whole check with
                // false.
                if (event != null && (event.getEventCode() == 3) && ((event.getHosDriverId() == 0) && (event.getMalFunctionDiagnosticCode().equals("5")))) {
                    return true;
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.IsDiagnostic: ", ex.getMessage());
        }
        return false;
    }

    /**
     * Sums the hours the ENGINE_SYNC diagnostic was active in the last day, where code 3 starts a
     * span and code 4 ends it. The result is true at 0.5 h (30 min) or more.
     */
    public static boolean IsEngineSynchronizationMalfunction(String driverNum) {
        double dif = 0;
        try {
            Calendar cal = Calendar.getInstance();
            long tomorrowDate = cal.getTimeInMillis() / 1000;
            cal.add(Calendar.DATE, -1);
            // tomorrowDate holds the current time and yesterdayDate holds one calendar day
            // earlier. Around a daylight-saving change that gap is 23 or 25 hours.
            long yesterdayDate = cal.getTimeInMillis() / 1000;

            String eventNumTypes = '\'' + String.valueOf(EventType.DIAGNOSTIC.ordinal()) + '\'';
            String eventStatus = '\'' + String.valueOf(EventStatus.ACTIVE.ordinal()) + '\'';
            String diagnosticCodes = '\'' + String.valueOf(Core.DiagnosticCode.ENGINE_SYNC.getCode()) + '\'';

            List<Event> listEngineSynchronizationDiagnosticEvents = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, driverNum, yesterdayDate, tomorrowDate, eventStatus, null, eventNumTypes, "'3','4'", diagnosticCodes, null, "ASC", 0);
            if (listEngineSynchronizationDiagnosticEvents.size() > 0) {
                int i = 0;
                // If the first event in the window is a code 4, the diagnostic was already active
                // at the window start, so that leading span counts. Example: window start 1000 and
                // code 4 at 2800 give 1800 s, which is 0.5 h on its own.
                if (listEngineSynchronizationDiagnosticEvents.get(0).getEventCode() == 4) {
                    dif += listEngineSynchronizationDiagnosticEvents.get(0).getTimestamp() - yesterdayDate;
                    i = 1;
                }
                for (; i < listEngineSynchronizationDiagnosticEvents.size(); i++) {
                    Event event = listEngineSynchronizationDiagnosticEvents.get(i);
                    if (event.getEventCode() == 3) {
                        long toTimestamp = tomorrowDate;
                        // Each code 3 runs to the next code 4 after it, skipping further code 3
                        // events, or to now if none follows. Two code 3 events before one code 4
                        // therefore both count up to it. Example: 3 at 0, 3 at 600 and 4 at 1800
                        // give 3000 s.
                        if (i != listEngineSynchronizationDiagnosticEvents.size() - 1) {
                            for (int j = i + 1; j < listEngineSynchronizationDiagnosticEvents.size(); j++) {
                                Event prevEvent = listEngineSynchronizationDiagnosticEvents.get(j);
                                if (prevEvent.getEventCode() == 4) {
                                    toTimestamp = prevEvent.getTimestamp();
                                    break;
                                }
                            }
                        }
                        dif += (toTimestamp - event.getTimestamp());
                    }
                }
                // Seconds to hours.
                dif = dif / 3600.0;
            } else {
                // With no events in the window, the newest earlier event decides. If it is a code
                // 3, the diagnostic was active all day and counts as 24 h.
                List<Event> listSecond = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, driverNum, 0, yesterdayDate, eventStatus, null, eventNumTypes, "'3','4'", diagnosticCodes, null, "DESC", 1);
                if (listSecond.size() > 0 && listSecond.get(0).getEventCode() == 3) {
                    dif = 24;
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.IsEngineSynchronizationMalfunction: ", ex.getMessage());
        }
        return dif >= 0.5;
    }

    /**
     * Same as IsEngineSynchronizationMalfunction, except a code 3 span ends at the very next event
     * of either code.
     */
    public static boolean IsEngineSynchronizationMalfunctionOld(String driverNum) {
        double dif = 0;
        try {
            Calendar cal = Calendar.getInstance();
            long tomorrowDate = cal.getTimeInMillis() / 1000;
            cal.add(Calendar.DATE, -1);
            long yesterdayDate = cal.getTimeInMillis() / 1000;

            String eventNumTypes = '\'' + String.valueOf(EventType.DIAGNOSTIC.ordinal()) + '\'';
            String eventStatus = '\'' + String.valueOf(EventStatus.ACTIVE.ordinal()) + '\'';
            String diagnosticCodes = '\'' + String.valueOf(Core.DiagnosticCode.ENGINE_SYNC.getCode()) + '\'';

            List<Event> listFirst = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, driverNum, yesterdayDate, tomorrowDate, eventStatus, null, eventNumTypes, "'3','4'", diagnosticCodes, null, "ASC", 0);
            if (listFirst.size() > 0) {
                int i = 0;
                if (listFirst.get(0).getEventCode() == 4) {
                    dif += listFirst.get(0).getTimestamp() - yesterdayDate;
                    i = 1;
                }
                for (; i < listFirst.size(); i++) {
                    if (listFirst.get(i).getEventCode() == 3) {
                        long toTimestamp = tomorrowDate;
                        if (i != listFirst.size() - 1) {
                            // This takes the immediately following event, even if it is another
                            // code 3.
                            toTimestamp = listFirst.get(i + 1).getTimestamp();
                        }
                        dif += (toTimestamp - listFirst.get(i).getTimestamp());
                    }
                }
                dif = dif / 3600.0;
            } else {
                List<Event> listSecond = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, driverNum, 0, yesterdayDate, eventStatus, null, eventNumTypes, "'3','4'", diagnosticCodes, null, "DESC", 1);
                if (listSecond.size() > 0 && listSecond.get(0).getEventCode() == 3) {
                    dif = 24;
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.IsEngineSynchronizationMalfunction: ", ex.getMessage());
        }
        return dif >= 0.5;
    }

    /**
     * Returns at the first check that reports true, so later checks and their queries only run
     * when earlier ones are false. IsMissingDataMalfunction and IsDiagnostic are not part of this.
     */
    public static boolean IsMalFunction(String driverNum) {
        try {
            if (IsEngineSynchronizationMalfunction(driverNum))
                return true;
            if (IsPowerMalfunction(driverNum))
                return true;
            if (IsPowerMalfunctionByOdometer(driverNum))
                return true;
            if (IsTimingMalfunction(driverNum))
                return true;
            if (IsPositioningMalfunction(driverNum))
                return true;
            if (IsDataRecordingMalfunction(driverNum))
                return true;
            if (IsDataTransferMalfunction(driverNum))
                return true;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.IsMalFunction: ", ex.getMessage());
        }
        return false;
    }

    /**
     * Same span summing as IsEngineSynchronizationMalfunction for MISSING_DATA, but the threshold
     * is 1 h.
     */
    public static boolean IsMissingDataMalfunction(String driverNum) {
        double dif = 0;
        try {
            Calendar cal = Calendar.getInstance();
            long tomorrowDate = cal.getTimeInMillis() / 1000;
            cal.add(Calendar.DATE, -1);
            long yesterdayDate = cal.getTimeInMillis() / 1000;
            String eventNumTypes = '\'' + String.valueOf(EventType.DIAGNOSTIC.ordinal()) + '\'';
            String eventStatus = '\'' + String.valueOf(EventStatus.ACTIVE.ordinal()) + '\'';
            String diagnosticCodes = '\'' + String.valueOf(Core.DiagnosticCode.MISSING_DATA.getCode()) + '\'';

            List<Event> listMissingDataDiagnosticEvents = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, driverNum, yesterdayDate, tomorrowDate, eventStatus, null, eventNumTypes, "'3','4'", diagnosticCodes, null, "ASC", 0);
            if (listMissingDataDiagnosticEvents.size() > 0) {
                int i = 0;
                if (listMissingDataDiagnosticEvents.get(0).getEventCode() == 4) {
                    dif += listMissingDataDiagnosticEvents.get(0).getTimestamp() - yesterdayDate;
                    i = 1;
                }
                for (; i < listMissingDataDiagnosticEvents.size(); i++) {
                    Event event = listMissingDataDiagnosticEvents.get(i);
                    if (event.getEventCode() == 3) {
                        long toTimestamp = tomorrowDate;
                        if (i != listMissingDataDiagnosticEvents.size() - 1) {
                            for (int j = i + 1; j < listMissingDataDiagnosticEvents.size(); j++) {
                                Event prevEvent = listMissingDataDiagnosticEvents.get(j);
                                if (prevEvent.getEventCode() == 4) {
                                    toTimestamp = prevEvent.getTimestamp();
                                    break;
                                }
                            }
                        }
                        dif += (toTimestamp - event.getTimestamp());
                    }
                }
                dif = dif / 3600.0;
            } else {
                List<Event> listSecond = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, driverNum, 0, yesterdayDate, eventStatus, null, eventNumTypes, "'3','4'", diagnosticCodes, null, "DESC", 1);
                if (listSecond.size() > 0 && listSecond.get(0).getEventCode() == 3) {
                    dif = 24;
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.IsEngineSynchronizationMalfunction: ", ex.getMessage());
        }
        return dif >= 1;
    }

    public static boolean IsPositioningMalfunction(String driverNum) {
        try {
            String diagnosticCodes = '\'' + String.valueOf(Core.MalfunctionCode.POSITIONING.getCode()) + '\'';
            Event event = GetLastMalFunctionDiagnostic(driverNum, diagnosticCodes);
            if (event != null) {
                return event.getEventCode() == 1;
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.IsPositioningMalfunction: ", ex.getMessage());
        }
        return false;
    }

    /**
     * Like IsEngineSynchronizationMalfunction, but each active POWER span adds the
     * CalculateDrivingTime result for that span rather than elapsed time. There is no division by
     * 3600 here, so the 0.5 threshold applies to that result as it is returned.
     */
    public static boolean IsPowerMalfunction(String driverNum) {
        double dif = 0;
        try {
            Calendar cal = Calendar.getInstance();
            long tomorrowDate = cal.getTimeInMillis() / 1000;
            cal.add(Calendar.DATE, -1);
            long yesterdayDate = cal.getTimeInMillis() / 1000;

            String eventNumTypes = '\'' + String.valueOf(EventType.DIAGNOSTIC.ordinal()) + '\'';
            String eventStatus = '\'' + String.valueOf(EventStatus.ACTIVE.ordinal()) + '\'';
            String diagnosticCodes = '\'' + String.valueOf(Core.DiagnosticCode.POWER.getCode()) + '\'';

            List<Event> listFirst = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, driverNum, yesterdayDate, tomorrowDate, eventStatus, null, eventNumTypes, "'3','4'", diagnosticCodes, null, "ASC", 0);
            if (listFirst.size() > 0) {
                int i = 0;
                if (listFirst.get(0).getEventCode() == 4) {
                    // Leading code 4: driving from the window start up to that event counts.
                    dif += CalculateDrivingTime(-1, driverNum, yesterdayDate, listFirst.get(0).getTimestamp());
                    i = 1;
                }
                for (; i < listFirst.size(); i++) {
                    if (listFirst.get(i).getEventCode() == 3) {
                        long toTimestamp = tomorrowDate;
                        if (i != listFirst.size() - 1) {
                            for (int j = i + 1; j < listFirst.size(); j++) {
                                Event prevEvent = listFirst.get(j);
                                if (prevEvent.getEventCode() == 4) {
                                    toTimestamp = prevEvent.getTimestamp();
                                    break;
                                }
                            }
                        }
                        dif += CalculateDrivingTime(-1, driverNum, listFirst.get(i).getTimestamp(), toTimestamp);
                    }
                }
            } else {
                List<Event> listSecond = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, driverNum, 0, yesterdayDate, eventStatus, null, eventNumTypes, "'3','4'", diagnosticCodes, null, "DESC", 1);
                if (listSecond.size() > 0 && listSecond.get(0).getEventCode() == 3) {
                    // An open code 3 before the window counts driving time across the whole
                    // window.
                    dif = CalculateDrivingTime(-1, driverNum, yesterdayDate, tomorrowDate);
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.IsPowerMalfunction: ", ex.getMessage());
        }
        return dif >= 0.5;
    }

    /**
     * Pairs each code 3 with the next code 4. A pair adds its elapsed hours only when the odometer
     * at the start is positive and at least 5 miles were driven in between. The result is true as
     * soon as the running sum reaches 0.5 h.
     */
    public static boolean IsPowerMalfunctionByOdometer(String driverNum) {
        double dif = 0;
        try {
            Calendar cal = Calendar.getInstance();
            long tomorrowDate = cal.getTimeInMillis() / 1000;
            cal.add(Calendar.DATE, -1);
            long yesterdayDate = cal.getTimeInMillis() / 1000;
            String eventNumTypes = '\'' + String.valueOf(EventType.DIAGNOSTIC.ordinal()) + '\'';
            String eventStatus = '\'' + String.valueOf(EventStatus.ACTIVE.ordinal()) + '\'';
            String diagnosticCodes = '\'' + String.valueOf(Core.DiagnosticCode.POWER.getCode()) + '\'';
            List<Event> listFirst = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, driverNum, yesterdayDate, tomorrowDate, eventStatus, null, eventNumTypes, "'3','4'", diagnosticCodes, null, "ASC", 0);
            Header eventTime1 = null;
            Header eventTime2 = null;
            for (int i = 0; i < listFirst.size(); i++) {
                Event event = listFirst.get(i);
                // A later code 3 before any code 4 replaces the pending start. A code 4 with no
                // pending start and a code 3 left open at the end add nothing.
                if (event.getEventCode() == 3) {
                    eventTime1 = event;
                }
                if ((eventTime1 != null) && (event.getEventCode() == 4)) {
                    eventTime2 = event;
                    GetEventsByTimestamps(-1, eventTime1.getTimestamp(), eventTime2.getTimestamp());
                    double time = (eventTime2.getTimestamp() - eventTime1.getTimestamp()) / 3600.0;
                    double milage = eventTime2.getVehicleMiles() - eventTime1.getVehicleMiles();
                    // Example: start at 100 miles and end 1800 s later at 106 miles gives 0.5 h
                    // with 6 miles, so the result is true.
                    if ((eventTime1.getVehicleMiles() > 0) && (milage >= 5)) {
                        dif = dif + time;
                    }
                    if (dif >= 0.5)
                        return true;
                    eventTime1 = null;
                    eventTime2 = null;
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.IsPowerMalfunctionByOdometer: ", ex.getMessage());
        }
        return false;
    }

    /**
     * Same as IsPowerMalfunction, except a code 3 span ends at the very next event of either code.
     */
    public static boolean IsPowerMalfunctionOld(String driverNum) {
        double dif = 0;
        try {
            Calendar cal = Calendar.getInstance();
            long tomorrowDate = cal.getTimeInMillis() / 1000;
            cal.add(Calendar.DATE, -1);
            long yesterdayDate = cal.getTimeInMillis() / 1000;

            String eventNumTypes = '\'' + String.valueOf(EventType.DIAGNOSTIC.ordinal()) + '\'';
            String eventStatus = '\'' + String.valueOf(EventStatus.ACTIVE.ordinal()) + '\'';
            String diagnosticCodes = '\'' + String.valueOf(Core.DiagnosticCode.POWER.getCode()) + '\'';

            List<Event> listFirst = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, driverNum, yesterdayDate, tomorrowDate, eventStatus, null, eventNumTypes, "'3','4'", diagnosticCodes, null, "ASC", 0);
            if (listFirst.size() > 0) {
                int i = 0;
                if (listFirst.get(0).getEventCode() == 4) {
                    dif += CalculateDrivingTime(-1, driverNum, yesterdayDate, listFirst.get(0).getTimestamp());
                    i = 1;
                }
                for (; i < listFirst.size(); i++) {
                    if (listFirst.get(i).getEventCode() == 3) {
                        long toTimestamp = tomorrowDate;
                        if (i != listFirst.size() - 1) {
                            toTimestamp = listFirst.get(i + 1).getTimestamp();
                        }
                        dif += CalculateDrivingTime(-1, driverNum, listFirst.get(i).getTimestamp(), toTimestamp);
                    }
                }
            } else {
                List<Event> listSecond = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, driverNum, 0, yesterdayDate, eventStatus, null, eventNumTypes, "'3','4'", diagnosticCodes, null, "DESC", 1);
                if (listSecond.size() > 0 && listSecond.get(0).getEventCode() == 3) {
                    dif = CalculateDrivingTime(-1, driverNum, yesterdayDate, tomorrowDate);
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.IsPowerMalfunction: ", ex.getMessage());
        }
        return dif >= 0.5;
    }

}
