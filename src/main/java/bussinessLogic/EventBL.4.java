package bussinessLogic;
import bussinessLogic.rulesets.canada.DayEventManagerCanada;

import dataAccess.MySQLClass;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import modelClasses.CMV;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.ListEventInDay;
import modelClasses.event.Event;
import modelClasses.event.EventCode;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class EventBL {

    /**
     * Type and status filters are the enums' ordinals in quotes, joined by commas. Reordering
     * EventType or EventStatus changes which stored rows match.
     */
    public static List<Event> GetEventsByTimestamps(int hosDriverId, long tsFrom, long tsTo) {
        List<Event> eventList = new ArrayList<Event>();

        try {
            // Get events for a time window
            String eventTypes = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            eventTypes += ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";
            String eventStatus = "'" + EventStatus.ACTIVE.ordinal() + "'"; //filter to get only active events
            eventList = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(hosDriverId, "", tsFrom, tsTo, eventStatus, null, eventTypes, null, null, null, "ASC", 0);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventsByTimestamps: ", e.getMessage());
        }
        return eventList;
    }

    public static List<Event> GetEventsDeferralCycleJurisdictionByTimestamps(int hosDriverId, long tsFrom, long tsTo) {
        List<Event> eventList = new ArrayList<>();
        try {
            // These three types are filtered by getCode() rather than by ordinal, unlike the duty
            // status queries.
            String eventTypes = "'" + EventType.DEFERRAL.getCode() + "'";
            eventTypes += ",'" + EventType.CYCLE.getCode() + "'";
            eventTypes += ",'" + EventType.JURISDICTION.getCode() + "'";
            // Get events for a time window
            eventList = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(hosDriverId, "", tsFrom, tsTo, null, null, eventTypes, null, null, null, "ASC", 0);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventsDeferralCycleJurisdictionByTimestamps: ", e.getMessage());
        }
        return eventList;
    }

    public static List<Event> GetEventsDutyAllowIntermediateByTimestamps(int hosDriverId, long tsFrom, long tsTo) {
        List<Event> eventList = new ArrayList<>();
        try {
            String eventTypes = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            eventTypes += ",'" + EventType.INTERMEDIATE_LOG.ordinal() + "'";
            eventTypes += ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";
            // Get events for a time window
            eventList = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(hosDriverId, "", tsFrom, tsTo, null, null, eventTypes, null, null, null, "ASC", 0);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventsDutyAllowIntermediateByTimestamps: ", e.getMessage());
        }
        return eventList;
    }

    public static List<Event> GetEventsForCertifiying(int hosDriverId, long tsFrom, long tsTo) {
        List<Event> eventList = new ArrayList<>();

        try {
            String eventTypes = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            eventTypes += ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";

            String eventStatus = "'" + EventStatus.ACTIVE.ordinal() + "'"; //filter to get only active events
            List<Event> filteredEventList = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(hosDriverId, "", tsFrom, tsTo, eventStatus, null, eventTypes, null, null, null, "ASC", 0);

            for (Event e : filteredEventList) {
                // Get event, if it was not already verified
                if (e.getVerifiedTime() == 0) {
                    eventList.add(e);
                }
            }

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventsForCerifiying: ", e.getMessage());
        }
        return eventList;

    }

    /**
     * Returns active duty status and allowed-condition events in the window that have not been
     * verified yet. A null acum gives an empty list. When tsTo is 0, the window is capped at a
     * time built from the cycle start (see below).
     */
    public static List<Event> GetEventsForCertifiying2(int hosDriverId, long tsFrom, long tsTo, DriverAcum acum) {
        List<Event> eventList = new ArrayList<>();
        if (acum == null) {
            return eventList;
        }
        try {
            // get timestamp to cap the time
            if (tsTo == 0) {
                // The cycle start is stored in seconds, so it is scaled to milliseconds here and
                // scaled back at the end. Only its hour, minute and second are used. The date
                // comes from the device's current day and default time zone.
                Date d = new Date(acum.getCycleStartTimestamp() * 1000L);
                Calendar calStart = Calendar.getInstance();
                calStart.setTime(d);
                Calendar calNow = Calendar.getInstance();
                Date now = calNow.getTime();
                calNow.set(Calendar.HOUR_OF_DAY, calStart.get(Calendar.HOUR_OF_DAY));
                calNow.set(Calendar.MINUTE, calStart.get(Calendar.MINUTE));
                calNow.set(Calendar.SECOND, calStart.get(Calendar.SECOND));
                Date limitDate = calNow.getTime();
                // Example: cycle start 06:00:00 and now 14:30 gives today 06:00, because that is
                // before now. Now 05:00 gives tomorrow 06:00. A limit equal to now also moves one
                // day forward.
                if (!limitDate.before(now)) {
                    calNow.add(Calendar.DATE, 1);
                    limitDate = calNow.getTime();
                }
                tsTo = limitDate.getTime()/1000;
            }

            String eventTypes = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            eventTypes += ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";

            String eventStatus = "'" + EventStatus.ACTIVE.ordinal() + "'"; //filter to get only active events
            
            List<Event> filteredEventList = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(hosDriverId, "", tsFrom, tsTo, eventStatus, null, eventTypes, null, null, null, "ASC", 0);

            for (Event e : filteredEventList) {
                // Get event, if it was not already verified
                if (e.getVerifiedTime() == 0) {
                    eventList.add(e);
                }
            }

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventsForCerifiying: ", e.getMessage());
        }
        return eventList;

    }

    public static List<Event> GetEventsForReport(long tsFrom, long tsTo) {
        List<Event> eventList = new ArrayList<>();
        try {
            eventList = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, "", tsFrom, tsTo, null, null, null, null, null, null, "DESC", 0);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventsForReport: ", e.getMessage());
        }
        return eventList;
    }

    /**
     * beforeEvent is never null in the result: with no event before tsFrom, an OFF placeholder
     * with timestamp 0 stands in. afterDay is left unset when nothing follows tsTo.
     */
    public static ListEventInDay GetEventsInDay (int hosDriverId, long tsFrom, long tsTo)  {
        ListEventInDay listEventInDay = new ListEventInDay();

        try {
            List<Event> eventList = GetEventsByTimestamps(hosDriverId, tsFrom, tsTo);
            
            Event beforeEvent = GetBefore(hosDriverId, tsFrom);
            
            if (beforeEvent == null) {
                beforeEvent = new Event();
                beforeEvent.setNewDriverStatus("OFF");
                beforeEvent.setHosHeaderId(0);
                beforeEvent.setTimestamp(0);
            }
            listEventInDay.setBeforeDay(beforeEvent);
            
            Event afterDay = GetAfter(hosDriverId, tsTo);
            if (afterDay != null) {
                listEventInDay.setAfterDay(afterDay);
            }
            
            listEventInDay.setEventList(eventList);

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventsOff: ", e.getMessage());
        }
        return listEventInDay;
    }

    /**
     * Unlike most methods here, the export queries have no try/catch, so storage errors reach the
     * caller.
     */
    public static List<Event> GetEventsUnidentifiedByCMVForExportELDData(CMV HosCMV, long tsFrom, long tsTo) {
        List<Event> filteredEventList = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEventsUnidentifiedByCMVForExportELDData(HosCMV, tsFrom, tsTo);

        return filteredEventList;
    }

    
    public static List<Event> GetEventsByDriverAndELDForExportELDData(int hosDriverId, String eld, long tsFrom, long tsTo) {
        List<Event> filteredEventList = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEventsByDriverAndELDForExportELDData(hosDriverId, eld, tsFrom, tsTo);

        return filteredEventList;
    }

    /**
     * Returns every active duty status or allowed-condition event with a non-empty remark, newest
     * first.
     */
    public static List<Event> GetEventsWithRemark(int hosDriverId) {
        List<Event> eventList = new ArrayList<>();

        try {
            // Get events without timestamps
            String eventTypes = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            eventTypes += ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";
            String eventStatus = "'" + EventStatus.ACTIVE.ordinal() + "'"; //filter to get only active events
            List<Event> tempEventList = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(hosDriverId, "", 0, 0, eventStatus, null, eventTypes, null, null, null, "DESC", 0);
            
            for (Event e : tempEventList) {
                if (e.getRemark() !=null && e.getRemark().length() > 0) {
                    eventList.add(e);
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEvents: ", e.getMessage());
        }
        return eventList;
    }

    public static List<Event> GetExemptionsEventsByTimestamps(int hosDriverId, long tsFrom, long tsTo) {
        List<Event> eventList = new ArrayList<>();
        try {
            // Both the event type and the two event codes use getCode(), so this query does not
            // depend on enum order.
            String eventTypes = "'" + EventType.EXEMPTION.getCode() + "'";
            String eventStatus = "'" + EventStatus.ACTIVE.ordinal() + "'"; //filter to get only active events
            String eventCode = "'" + EventCode.EXEMPTION_CLEAR.getCode() + "'";
            eventCode += ",'" + EventCode.EXEMPTION.getCode() + "'";

            // Get events for a time window
            eventList = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(hosDriverId, "", tsFrom, tsTo, eventStatus, null, eventTypes, eventCode, null, null, "ASC", 0);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetExemptionsEventsByTimestamps: ", e.getMessage());
        }
        return eventList;
    }

    public static List<Event> GetIgnitionsByTimestamps(int hosDriverId, long tsFrom, long tsTo) {
        List<Event> eventList = new ArrayList<>();
        try {
            String eventTypes = "'" + EventType.ENGINE_ON_OFF.ordinal() + "'";
            String eventStatus = "'" + EventStatus.ACTIVE.ordinal() + "'"; //filter to get only active events

            // Get events for a time window
            eventList = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(hosDriverId, "", tsFrom, tsTo, eventStatus, null, eventTypes, null, null, null, "ASC", 0);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetIgnitionsByTimestamps: ", e.getMessage());
        }
        return eventList;
    }

    public static List<Event> GetIntermediateEventsByTimestamps(int hosDriverId, long tsFrom, long tsTo) {
        List<Event> eventList = new ArrayList<>();
        try {
            String eventTypes = "'" + EventType.INTERMEDIATE_LOG.ordinal() + "'";
            String eventStatus = "'" + EventStatus.ACTIVE.ordinal() + "'"; //filter to get only active events

            // Get events for a time window
            eventList = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(hosDriverId, "", tsFrom, tsTo, eventStatus, null, eventTypes, null, null, null, "ASC", 0);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetIntermediateEventsByTimestamps: ", e.getMessage());
        }
        return eventList;
    }

    public static List<Event> GetIntermediateEventsByTimestampsAndTractor(int hosDriverId, long tsFrom, long tsTo, String hosTractorId, String hosTrailerId) {
        List<Event> eventList = new ArrayList<>();
        try {
            String eventTypes = "'" + EventType.INTERMEDIATE_LOG.ordinal() + "'";
            String eventStatus = "'" + EventStatus.ACTIVE.ordinal() + "'"; //filter to get only active events

            // Get events for a time window
            eventList = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEventsIntermediatesByTimeStampAndTractor(hosDriverId, "", tsFrom, tsTo, eventStatus, eventTypes, hosTractorId, hosTrailerId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetIntermediateEventsByTimestamps: ", e.getMessage());
        }
        return eventList;
    }

    /**
     * Caches the result in MySingleton as the driver's or co-driver's last duty event. A null
     * driver throws inside the try, so null is returned and nothing is cached.
     */
    public static Event GetLastActiveDutyStatus(Driver driver, boolean isDriver) {
        try {
            Event lastEvent = GetLastActiveDutyStatusChangeWithDriver(driver.getHosDriverId());
            
            if (lastEvent == null ) {
                lastEvent = new Event();
                lastEvent.setNewDriverStatus("OFF");
                lastEvent.setClientData1(0);
                lastEvent.setHosHeaderId(0);
                lastEvent.setTimestamp(0);
            }

            if (isDriver) {
                MySingleton.getInstance().setLastDutyDriver(lastEvent);
            } else {
                MySingleton.getInstance().setLastDutyCoDriver(lastEvent);
            }

            return lastEvent;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetLastActiveDutyStatus: ", e.getMessage());
        }
        return null;
    }

    public static Event GetLastActiveDutyStatusChangeUnidentified(String tractor, String trailer) {
        Event lastEvent = null;

        try {
            lastEvent = MySQLClass.getInstance(MyApplication.GetAppContext()).GetLastUnidentifiedByCMV(tractor, trailer);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetLastActiveDutyStatusChangeUnidentified: ", e.getMessage());
        }
        return lastEvent;
    }

    /**
     * Returns the newest duty status or allowed-condition event, or an OFF placeholder with
     * timestamp 0 when none exists. An automatic driving event with clientData1 1 is swapped for
     * the event before it. Any other automatic driving event is returned as stored.
     */
    public static Event GetLastActiveDutyStatusChangeWithDriver(int hosDriverId) {

        Event lastEvent = null;

        try {
            String eventTypes = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            eventTypes = eventTypes + ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";
            lastEvent = MySQLClass.getInstance(MyApplication.GetAppContext()).GetLastDutyStatusEvent(hosDriverId, "", eventTypes, "DESC");

            if (lastEvent == null) {
                lastEvent = new Event();
                lastEvent.setNewDriverStatus("OFF");
                lastEvent.setClientData1(0);
                lastEvent.setHosHeaderId(0);
            } else {
                if (isEventDrivingAutomatic(lastEvent)) {
                    // If nothing precedes the swapped-out driving event, control falls through to
                    // the OFF placeholder below.
                    if (lastEvent.getClientData1() == 1) {
                        lastEvent = GetBefore(hosDriverId, lastEvent.getTimestamp());
                    } else {
                        return lastEvent;
                    }
                    if (lastEvent == null) {
                        lastEvent = new Event();
                        lastEvent.setNewDriverStatus("OFF");
                        lastEvent.setClientData1(0);
                        lastEvent.setHosHeaderId(0);
                    } else {
                        return lastEvent;
                    }
                } else {
                    return lastEvent;
                }
            }
            // Only the placeholder reaches this line, so every returned event that is not from the
            // database has timestamp 0. If an exception is thrown, whatever was assigned so far is
            // returned unchanged.
            lastEvent.setTimestamp(0);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetLastActiveDutyStatusChange: ", e.getMessage());
        }
        return lastEvent;
    }

    public static Event GetLastActiveDutyStatusWithDriver(int hosDriverId) {
        Event lastEvent = null;

        try {
            lastEvent = MySQLClass.getInstance(MyApplication.GetAppContext()).GetLastActiveDutyStatusWithDriver(hosDriverId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetLastActiveDutyStatusWithDriver: ", e.getMessage());
        }
        return lastEvent;
    }

    /**
     * This query has no status filter, so the newest event may be inactive. The final argument
     * limits the result to one row in descending order.
     */
    public static Event GetLastDutyStatusChange(int hosDriverId) {
        Event lastEvent = null;

        try {
            String eventTypes = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            eventTypes = eventTypes + ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";
            List<Event> eventList = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(hosDriverId, "", 0, 0, null, null, eventTypes, null, null, null, "DESC", 1);
            if (eventList != null && eventList.size() > 0) {
                lastEvent = eventList.get(0);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetLastDutyStatusChange: ", e.getMessage());
        }
        return lastEvent;
    }

    /**
     * There is no try/catch here either, so a failure in the query propagates to the caller.
     */
    public static Event GetLastIgnOnEvent(String tractor, String trailer, long tsFrom, long tsTo, String direction) {
        return MySQLClass.getInstance(MyApplication.GetAppContext()).GetLastIgnOnEvent(tractor, trailer, tsFrom, tsTo, direction);
    }

    public static Event GetLastIgnition(String tractor, String trailer) {
        Event lastEvent = null;

        try {
            lastEvent = MySQLClass.getInstance(MyApplication.GetAppContext()).GetLastIgnition(tractor, trailer);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetLastIgnition: ", e.getMessage());
        }
        return lastEvent;
    }

    public static Event GetLastMalFunctionDiagnostic(String hosTractorId, String malfunctionCode) {
        Event lastEvent = null;

        try {
            String eventCode = "'" + EventType.DIAGNOSTIC.ordinal() + "'";
            List<Event> eventList = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, hosTractorId, 0, 0, null, null, eventCode, null, malfunctionCode, null, "DESC", 1);
            if (eventList != null && eventList.size() > 0) {
                lastEvent = eventList.get(0);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetLastMalFunctionDiagnostic: ", e.getMessage());
        }
        return lastEvent;
    }

    /**
     * Same as GetLastMalFunctionDiagnostic, but the lookup is also restricted to hosDriverId.
     */
    public static Event GetLastMalFunctionDiagnosticForDriver(String hosTractorId, String malfunctionCode, int hosDriverId) {
        Event lastEvent = null;

        try {
            String eventCode = "'" + EventType.DIAGNOSTIC.ordinal() + "'";
            List<Event> eventList = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(hosDriverId, hosTractorId, 0, 0, null, null, eventCode, null, malfunctionCode, null, "DESC", 1);
            if (eventList != null && eventList.size() > 0) {
                lastEvent = eventList.get(0);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetLastMalFunctionDiagnostic: ", e.getMessage());
        }
        return lastEvent;
    }

    /**
     * Returns 0 on any failure, so a failed lookup looks the same as no certifications.
     */
    public static int GetLastNCertification(int hosDriverId, long tsFrom, long tsTo) {
        int count = 0;
        try {
            count = MySQLClass.getInstance(MyApplication.GetAppContext()).GetLastNCertification(hosDriverId, tsFrom, tsTo);

            return count;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetLastNCertification: ", e.getMessage());
            return count;
        }
    }

    /**
     * Returns null, not an empty list, when the query throws.
     */
    public static List<Event> GetMalFunctionDiagnostic(String hosTractorId, long tsFrom, long tsTo) {
        List<Event> eventList = null;

        try {
            String eventCode = "'" + EventType.DIAGNOSTIC.ordinal() + "'";
            eventList = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, hosTractorId, tsFrom, tsTo, null, null, eventCode, null, null, null, "ASC", -1);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetMalFunctionDiagnostic: ", e.getMessage());
        }
        return eventList;
    }

    /**
     * A malfunction code is listed only if its newest diagnostic event for this tractor has event
     * code 1. This costs one query per code.
     */
    public static List<Core.MalfunctionCode> GetMalfunctionsLogged(String hosTractorId) {
        List<Core.MalfunctionCode> malfunctionList = new ArrayList<>();
        try {
            Core.MalfunctionCode malfunction;
            Event diagEvent;

            // The loop stops one short of the enum's length, so the last MalfunctionCode value is
            // never queried.
            for (int i = 0; i < Core.MalfunctionCode.values().length - 1; i++) {
                malfunction = Core.MalfunctionCode.values()[i];
                // The code is wrapped in single quotes because GetEvents takes its filters as
                // quoted, comma-separated lists.
                diagEvent = GetLastMalFunctionDiagnostic(hosTractorId, "'" + malfunction.getCode() + "'");
                if (diagEvent != null) {
                    if (diagEvent.getEventCode() == 1) {
                        malfunctionList.add(malfunction);
                    }
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetDiagnosticLogged: ", e.getMessage());
        }
        return malfunctionList;

    }

    /**
     * Maps a stored status to its display form. ON with clientData1 2 becomes PS. ON with
     * clientData1 1 becomes ON-WT only under oilfield, asphalt or oilfield Canada rule sets. A
     * null event or null status gives an empty string.
     */
    public static String GetNewDutyStatus(Event event) {
        String driverStatus = "";
        try {
            if (event != null) {
                if (event.getNewDriverStatus() != null) {
                    if (event.getNewDriverStatus().equals("ON") && event.getClientData1() == 2) {
                        driverStatus = "PS";
                    } else if (event.getNewDriverStatus().equals("ON") && event.getClientData1() == 1) {
                        // This loads the driver from storage on every call, which matters when the
                        // method is called once per event in a loop.
                        Driver driver = DriverBL.GetDriver(event.getHosDriverId());
                        if (driver !=null && (Utils.isOilfield(driver.getRuleSet()) || Utils.isAsphalt(driver.getRuleSet()) || Utils.isOilfieldCanada(driver.getRuleSet()))) {
                            driverStatus = "ON-WT";
                        } else {
                            driverStatus = event.getNewDriverStatus();
                        }
                    } else {
                        driverStatus = event.getNewDriverStatus();
                    }
                } else {
                    driverStatus = "";
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetNewDutyStatus: ", e.getMessage());
        }
        return driverStatus;
    }

    /**
     * Sums the hours of SB periods that start at or after the shift start and before evCurrent.
     * eventList must be in ascending timestamp order, because each period ends at the next list
     * entry.
     */
    public static double GetOffTimeFromStartShift (Driver driver, DriverAcum acum, Event evCurrent, List<Event> eventList) {
        double acumOff = 0;
        try {
            for (int i =0; i < eventList.size(); i++) {
                Event event = eventList.get(i);

                // A single SB period counts only if it lasts at least 2 hours, or 4 hours when
                // this event is a team-driver event. Shorter periods add nothing.
                double offHours = 2;
                if (DayEventManagerCanada.IsTeamDriver(event)) {
                    offHours = 4;
                }

                // Only the event's start is checked against the window. The next entry is taken
                // from the whole list, so a period can run past evCurrent.
                if (event.getTimestamp() < acum.getShiftStartTimestamp() || event.getTimestamp() >= evCurrent.getTimestamp()){
                    continue;
                }

                Event nextEvent = null;
                if (i < (eventList.size() - 1)) {
                    nextEvent = eventList.get(i + 1);
                }

                if (EventBL.GetNewDutyStatus(event).equals("SB")) {
                    long tsEndEvent = evCurrent.getTimestamp();
                    if (nextEvent != null) {
                        tsEndEvent = nextEvent.getTimestamp();
                    }
                    // Example: SB at 10:00 followed by an event at 13:00 gives 3.0 hours, which
                    // counts. SB from 10:00 to 11:30 gives 1.5 hours, which is ignored.
                    double offEventHours = (tsEndEvent - event.getTimestamp()) / 3600.0;
                    if (offEventHours >= offHours) {
                        acumOff += offEventHours;
                    }
                }
            }
        } catch (Exception e) {
            // keep the off time summed up so far
        }
        return acumOff;
    }

    /**
     * Ascending order returns the oldest duty status or allowed-condition event. With none, it
     * returns an OFF placeholder with timestamp 0.
     */
    public static Event GetOldActiveDutyStatusChangeWithDriver(int hosDriverId) {

        Event lastEvent = null;

        try {
            String eventTypes = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            eventTypes = eventTypes + ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";
            lastEvent = MySQLClass.getInstance(MyApplication.GetAppContext()).GetLastDutyStatusEvent(hosDriverId, "", eventTypes, "ASC");

            if (lastEvent == null) {
                lastEvent = new Event();

                lastEvent.setNewDriverStatus("OFF");
                lastEvent.setClientData1(0);
                lastEvent.setHosHeaderId(0);
                lastEvent.setTimestamp(0);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetOldActiveDutyStatusChangeWithDriver: ", e.getMessage());
        }
        return lastEvent;
    }

    
    /**
     * Passing the same timestamp as both bounds matches only active events at exactly that second.
     * The first match in ascending order is returned, or null when there is none.
     */
    public static Event GetOriginalActiveForCarrierEdit(int hosDriverId, long eventTimestamp) {
        Event mainEvent = null;

        try {
            String eventTypes = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            eventTypes = eventTypes + ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";
            String eventStatus = "'" + EventStatus.ACTIVE.ordinal() + "'"; //filter to get only active events
            List<Event> eventList = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(hosDriverId, "", eventTimestamp, eventTimestamp, eventStatus, null, eventTypes, null, null, null, "ASC", 0);

            if (eventList.size() > 0) {
                mainEvent = eventList.get(0);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetOriginalActiveForCarrierEdit: ", e.getMessage());
        }
        return mainEvent;
    }

}
