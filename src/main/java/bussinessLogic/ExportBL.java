/*
 * Builds the one-day logbook export for an ELD data file. It produces two reports: a driver report
 * made of a header, four event lists and a remarks list, and an unidentified-driving report made
 * of a header and one duty-status list. The two public entry methods turn dpDate into a one-day
 * window in epoch seconds in the driver's time zone, fetch the day's events through EventBL, and
 * pass the window to builders that each fill one part of the report. Header builders resolve
 * carrier, home base, vehicles, trailers, operating zone, cycle, shift totals and malfunction
 * state, falling back from the day's events to the event before the day and then to the driver
 * record. Every builder catches its own exceptions and sends them to Crashlytics, so a builder
 * that throws leaves only its own part unset.
 */
package bussinessLogic;

import apollo.hos.eld.EldDataManager;

import bussinessLogic.rulesets.EventManagerUtil;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import modelClasses.CMV;
import modelClasses.CoDriverReport;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.ELDInformation;
import modelClasses.GPSLocation;
import modelClasses.HomeBase;
import modelClasses.HosClient;
import modelClasses.VehicleProfile;
import modelClasses.csv.ELDDataFile;
import modelClasses.event.Event;
import modelClasses.event.EventAdditionalData;
import modelClasses.event.EventAnnotationData;
import modelClasses.event.EventType;
import modelClasses.event.Header;
import modelClasses.export.LogbookCMV;
import modelClasses.export.LogbookEvent;
import modelClasses.export.LogbookHeader;
import modelClasses.export.LogbookHeaderUnidentified;
import modelClasses.export.LogbookRemark;
import modelClasses.export.LogbookReport;
import modelClasses.export.LogbookReportUnidentified;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

import utilsGraph.TimeFormatter;

/**
 * Holds only static methods and no fields. Each call builds its own formatters and report objects,
 * so calls share nothing except the MySingleton and EldDataManager instances and the report or
 * list objects passed in.
 */
public class ExportBL {
    /**
     * Builds the remarks list from the event list passed in rather than querying its own, so it
     * sees the same filtered day list as the header. Each event with a non-empty remark becomes
     * one row, identified by its own timestamp and hex sequence id. The Original fields point at
     * the annotated event when the additional-data JSON carries one, and at the event itself
     * otherwise.
     */
    private static void CreateCommentRemarksAnnotations(ELDDataFile eldDataFile, LogbookReport report, Date dpDate, Driver driver, List<Event> systemEvents, long ttlini, long ttlfin) {
        try {
            List<LogbookRemark> lstRemarks = new ArrayList<>();
            TimeZone tz = TimeZone.getTimeZone(driver.TimeZone());
            SimpleDateFormat sdf1 = new SimpleDateFormat("MM-dd-yy", Locale.US);
            sdf1.setTimeZone(tz);
            SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MMM-yy", Locale.US);
            sdf2.setTimeZone(tz);
            SimpleDateFormat sdf3 = new SimpleDateFormat("HH:mm:ss", Locale.US);
            sdf3.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
            Gson gson = new Gson();
            for (Event newEvent : systemEvents) {
                if (newEvent.getRemark() != null && newEvent.getRemark().length() > 0) {
                    LogbookRemark logRemark2 = new LogbookRemark();
                    logRemark2.setEpochTimestamp(newEvent.getTimestamp());
                    logRemark2.setEventSequenceId(Utils.DecToHex(newEvent.getEventSequenceId()));
                    logRemark2.setRemark(newEvent.getRemark());
                    logRemark2.setUserName(driver.getHosUserName());
                    // When Gson returns null, or the annotation is missing or has a zero
                    // timestamp, the next check makes the remark point back at its own event.
                    EventAdditionalData json2Object = gson.fromJson(newEvent.getAdditionalData(), EventAdditionalData.class);
                    if (json2Object == null || json2Object.getEventAnnotationData() == null || json2Object.getEventAnnotationData().getEpochTimestamp() == 0) {
                        logRemark2.setEpochTimestampOriginal(newEvent.getTimestamp());
                        logRemark2.setEventSequenceIdOriginal(Utils.DecToHex(newEvent.getEventSequenceId()));
                    } else {
                        EventAnnotationData originalEvent = json2Object.getEventAnnotationData();
                        logRemark2.setEpochTimestampOriginal(originalEvent.getEpochTimestamp());
                        logRemark2.setEventSequenceIdOriginal(Utils.DecToHex(originalEvent.getEventSequenceId()));
                    }
                    lstRemarks.add(logRemark2);
                }
            }
            // The remarks are replaced only after the whole loop succeeds, so an exception
            // part-way through leaves the report's earlier remarks value in place.
            report.setRemarks(lstRemarks);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ExportBL.CreateCommentRemarksAnnotations: ", ex.getMessage());
        }
    }

    /**
     * Fills list 4 with one row per event returned by GetIgnitionsByTimestamps for the driver and
     * window, in fetch order. Rows carry total odometer and engine hours but no accumulated values
     * or status fields.
     */
    private static void CreateEnginePowerUpShutDown(ELDDataFile eldDataFile, LogbookReport report, Date dpDate, Driver driver, long ttlini, long ttlfin) {
        List<LogbookEvent> lstDetail2 = new ArrayList<>();
        try {
            TimeZone tz = TimeZone.getTimeZone(driver.TimeZone());
            SimpleDateFormat sdf1 = new SimpleDateFormat("MM-dd-yy", Locale.US);
            sdf1.setTimeZone(tz);
            SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MMM-yy", Locale.US);
            sdf2.setTimeZone(tz);
            SimpleDateFormat sdf3 = new SimpleDateFormat("HH:mm:ss", Locale.US);
            sdf3.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
            SimpleDateFormat sdfHH = new SimpleDateFormat("HH:mm", Locale.US);
            sdf3.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
            SimpleDateFormat sdfFull = new SimpleDateFormat("MM-dd-yy HH:mm:ss", Locale.US);
            sdf1.setTimeZone(tz);
            List<Event> systemEvents = EventBL.GetIgnitionsByTimestamps(driver.getHosDriverId(), ttlini, ttlfin);
            for (Event newEvent : systemEvents) {
                LogbookEvent logEvent = new LogbookEvent();
                logEvent.setEpochTimestamp(newEvent.getTimestamp());
                SetDescriptionAndAdditionalInfoToEvent(newEvent, logEvent, driver);
                logEvent.setGeoLocation(newEvent.getDriverLocationDesc());
                logEvent.setLatitude(newEvent.getLatitude());
                logEvent.setLongitude(newEvent.getLongitude());
                logEvent.setDistanceLastCoordinates(newEvent.getDistanceLastCoordinates());
                logEvent.setTractorNumber(newEvent.getTractorNumber());
                logEvent.setTotalDistance(newEvent.getVehicleMiles());
                logEvent.setTotalHours(newEvent.getElapsedEngineHours());
                logEvent.setEventSequenceId(Utils.DecToHex(newEvent.getEventSequenceId()));
                lstDetail2.add(logEvent);
            }
            // The list is attached only after every row is built, so an exception leaves list 4
            // unset.
            report.getEvents().setList4(lstDetail2);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ExportBL.CreateEnginePowerUpShutDown: ", ex.getMessage());
        }
    }

    /**
     * Fills list 3 with one row per event returned by
     * GetEventsDeferralCycleJurisdictionByTimestamps. Unlike the ignition rows, these carry status
     * and origin but no distance or hour totals. Their descriptions come from the deferral, cycle
     * and jurisdiction branches of SetDescriptionAndAdditionalInfoToEvent.
     */
    private static void CreateEventDetailDeferralCycleJurisdiction(ELDDataFile eldDataFile, LogbookReport report, Date dpDate, Driver driver, long ttlini, long ttlfin) {
        try {
            List<LogbookEvent> lstDetail3 = new ArrayList<>();
            TimeZone tz = TimeZone.getTimeZone(driver.TimeZone());
            SimpleDateFormat sdf1 = new SimpleDateFormat("MM-dd-yy", Locale.US);
            sdf1.setTimeZone(tz);
            SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MMM-yy", Locale.US);
            sdf2.setTimeZone(tz);
            SimpleDateFormat sdf3 = new SimpleDateFormat("HH:mm:ss", Locale.US);
            sdf3.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
            List<Event> systemEvents = EventBL.GetEventsDeferralCycleJurisdictionByTimestamps(driver.getHosDriverId(), ttlini, ttlfin);
            for (Event newEvent : systemEvents) {
                LogbookEvent logEvent = new LogbookEvent();
                logEvent.setEpochTimestamp(newEvent.getTimestamp());
                SetDescriptionAndAdditionalInfoToEvent(newEvent, logEvent, driver);
                logEvent.setGeoLocation(newEvent.getDriverLocationDesc());
                logEvent.setLatitude(newEvent.getLatitude());
                logEvent.setLongitude(newEvent.getLongitude());
                logEvent.setDistanceLastCoordinates(newEvent.getDistanceLastCoordinates());
                logEvent.setTractorNumber(newEvent.getTractorNumber());
                logEvent.setEventStatus(newEvent.getEventStatus());
                logEvent.setEventOrigin(newEvent.getEventOrigin());
                logEvent.setEventSequenceId(Utils.DecToHex(newEvent.getEventSequenceId()));
                lstDetail3.add(logEvent);
            }
            report.getEvents().setList3(lstDetail3);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ExportBL.CreateEventDetailDeferralCycleJurisdiction: ", ex.getMessage());
        }
    }

    /**
     * Fills list 1 with the driver's duty-status, intermediate and allowed-condition rows. Each
     * row's accumulated distance and hours run from the vehicle's last ignition-on event
     * (eventLast) up to the row. Personal-conveyance miles driven before the row are then
     * subtracted from that distance.
     */
    private static void CreateEventDetailDutyStatus(ELDDataFile eldDataFile, LogbookReport report, Date dpDate, Driver driver, long ttlini, long ttlfin) {
        double distancepu;
        Event eventLast;
        List<LogbookEvent> lstDetail1 = new ArrayList<>();
        try {
            TimeZone tz = TimeZone.getTimeZone(driver.TimeZone());
            SimpleDateFormat sdf1 = new SimpleDateFormat("MM-dd-yy", Locale.US);
            sdf1.setTimeZone(tz);
            SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MMM-yy", Locale.US);
            sdf2.setTimeZone(tz);
            SimpleDateFormat sdf3 = new SimpleDateFormat("HH:mm:ss", Locale.US);
            sdf3.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
            // distancepu stays 0 when the day has no events or no ignition is found before the
            // loop, so the accumulated distance is then not reduced.
            distancepu = 0.0d;
            List<Event> systemEvents = EventBL.GetEventsDutyAllowIntermediateByTimestamps(driver.getHosDriverId(), ttlini, ttlfin);
            if (systemEvents != null && systemEvents.size() > 0) {
                // Looks up the ignition-on event that the first row is measured from, using that
                // row's tractor number, VIN, timestamp and mobile id.
                eventLast = EventBL.GetLastIgnOnEvent(systemEvents.get(0).getTractorNumber(), systemEvents.get(0).getTractorVin(), 0L, systemEvents.get(0).getTimestamp(), systemEvents.get(0).getMobileId());
                if (eventLast != null) {
                    // When the ignition came before the window, the events between it and ttlini
                    // are placed ahead of the day's events, so PC segments closed before the first
                    // row still count. Example: ignition yesterday at 300 mi, PC START at 310, PC
                    // END yesterday at 330 gives 20 PC miles for the first row. Without this step
                    // the walk would stop at once at the first row of the day.
                    if (eventLast.getTimestamp() < ttlini) {
                        List<Event> entrydata2 = EventBL.GetEventsDutyAllowIntermediateByTimestamps(driver.getHosDriverId(), eventLast.getTimestamp(), ttlini);
                        List<Event> entrydata3 = new ArrayList<>();
                        entrydata3.addAll(entrydata2);
                        entrydata3.addAll(systemEvents);
                        distancepu = GetDistanceInPU(entrydata3, ttlini, ttlfin, eventLast, systemEvents.get(0));
                    } else {
                        // The ignition lies inside the window, so the day's own list already
                        // covers the span from it to the first row.
                        distancepu = GetDistanceInPU(systemEvents, ttlini, ttlfin, eventLast, systemEvents.get(0));
                    }
                }
                int i = 0;
                while (i < systemEvents.size()) {
                    Event newEvent = systemEvents.get(i);
                    LogbookEvent logEvent = new LogbookEvent();
                    logEvent.setEpochTimestamp(newEvent.getTimestamp());
                    SetDescriptionAndAdditionalInfoToEvent(newEvent, logEvent, driver);
                    logEvent.setGeoLocation(newEvent.getDriverLocationDesc());
                    logEvent.setLatitude(newEvent.getLatitude());
                    logEvent.setLongitude(newEvent.getLongitude());
                    logEvent.setDistanceLastCoordinates(newEvent.getDistanceLastCoordinates());
                    logEvent.setTractorNumber(newEvent.getTractorNumber());
                    // Runs when no ignition was found before the loop, or when an earlier row
                    // cleared eventLast after a vehicle change.
                    if (eventLast == null) {
                        eventLast = EventBL.GetLastIgnOnEvent(newEvent.getTractorNumber(), newEvent.getTractorVin(), 0L, newEvent.getTimestamp(), newEvent.getMobileId());
                    }
                    if (eventLast != null) {
                        // Rows after the first look up their own ignition. A different ignition
                        // (compared by header id) replaces eventLast. No ignition keeps eventLast
                        // only while the row is on the same vehicle profile.
                        if (i != 0) {
                            Event eventAux = EventBL.GetLastIgnOnEvent(newEvent.getTractorNumber(), newEvent.getTractorVin(), 0L, newEvent.getTimestamp(), newEvent.getMobileId());
                            if (eventAux == null) {
                                if (!EventBL.isSameVehicleProfileCMV(eventLast.getTractorNumber(), eventLast.getTractorVin(), newEvent.getTractorNumber(), newEvent.getTractorVin())) {
                                    eventLast = null;
                                }
                            } else if (eventAux.getHosHeaderId() != eventLast.getHosHeaderId()) {
                                eventLast = eventAux;
                            }
                            // For rows after the first, the PC distance is recomputed over the
                            // day's list alone, up to this row. The pre-window events that were
                            // added for the first row are not part of this walk.
                            distancepu = GetDistanceInPU(systemEvents, ttlini, ttlfin, eventLast, newEvent);
                        }
                        double vehicleMilsTtl = Utils.ValidateAccumulatedVehicleMiles(eventLast, newEvent);
                        // An allowed-condition end right after its start keeps the distance accumulated at the start
                        if (newEvent.getEventType() == EventType.ALLOWED_CONDITIONS.ordinal() && newEvent.getEventCode() == 0 && i > 0) {
                            Event previousEvent = systemEvents.get(i - 1);
                            if (previousEvent.getEventType() == EventType.ALLOWED_CONDITIONS.ordinal() && previousEvent.getEventCode() == 1) {
                                vehicleMilsTtl = Utils.ValidateAccumulatedVehicleMiles(eventLast, previousEvent);
                            }
                        }
                        // Example: 120 accumulated miles with 30 PC miles gives 90. If the PC
                        // miles exceed the accumulated value, the row shows 0 rather than a
                        // negative distance.
                        logEvent.setDistanceAccum(vehicleMilsTtl < distancepu ? 0.0d : vehicleMilsTtl - distancepu);
                        logEvent.setHoursAccum(Utils.ValidateAccumulatedEngineHours(eventLast, newEvent));
                    }
                    logEvent.setTotalDistance(newEvent.getVehicleMiles());
                    logEvent.setEventStatus(newEvent.getEventStatus());
                    logEvent.setEventOrigin(newEvent.getEventOrigin());
                    logEvent.setEventSequenceId(Utils.DecToHex(newEvent.getEventSequenceId()));
                    lstDetail1.add(logEvent);
                    i++;
                }
            }
            // Rows are in fetch order, and the list is attached only if the whole loop completes.
            report.getEvents().setList1(lstDetail1);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ExportBL.CreateEventDetailDutyStatus: ", ex.getMessage());
        }
    }

    /**
     * Fills the report header for the day. systemEventsByDate is the filtered day list and may be
     * changed here: GetCMVs inserts a fallback event into it when it is empty. Client, home base,
     * operating zone and cycle come from the latest day event that has them, then from the event
     * before the day, then from the driver record.
     */
    public static void CreateLogbookHeaderData(ELDDataFile eldDataFile, LogbookReport report, Date dpDate, Driver driver, List<Event> systemEventsByDate, long ttlini, long ttlfin) {
        Header previousEvent;
        HomeBase hb;
        HosClient hosClient;
        LogbookHeader header = new LogbookHeader();
        try {
            String mobileId = MySingleton.getInstance().getMobileId();
            TimeZone tz = TimeZone.getTimeZone(driver.TimeZone());
            SimpleDateFormat sdf1 = new SimpleDateFormat("MM-dd-yy", Locale.US);
            sdf1.setTimeZone(tz);
            SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MMM-yy", Locale.US);
            sdf2.setTimeZone(tz);
            SimpleDateFormat simpleDateFormatTime = new SimpleDateFormat("HH:mm:ss", Locale.US);
            simpleDateFormatTime.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
            TimeFormatter tf = new TimeFormatter();
            SimpleDateFormat sdfFull = new SimpleDateFormat("MM-dd-yy HH:mm:ss", Locale.US);
            sdfFull.setTimeZone(tz);
            header.setRecordDate(sdf1.format(dpDate));
            // The day start comes from the driver's current accumulator, looked up by driver id
            // only, so it does not depend on dpDate or the window. It is stored in seconds and
            // multiplied by 1000 for the formatter.
            header.setDayStartingTime(simpleDateFormatTime.format(Long.valueOf(DriverAcumBL.GetDriverAcum(driver.getHosDriverId()).getDayStartTimestamp() * 1000)));
            // The offset is the raw standard-time offset in whole hours, found by integer
            // division, with the sign dropped. Example: -18000000 ms gives 5, and -12600000 ms
            // (UTC-3:30) gives 3.
            header.setUtcTimeZoneOffset(tf.getFormattedValue(Math.abs(tz.getRawOffset() / 3600000)));
            // The location is the device's GPS fix at export time, not a location from the
            // exported day.
            GPSLocation gpsLocation = Utils.GetGPSLocation();
            header.setCurrentLocation(gpsLocation.getGeoLocationDescription());
            header.setLatitude(String.valueOf(gpsLocation.getLatitude()));
            header.setLongitude(String.valueOf(gpsLocation.getLongitude()));
            header.setFileComment(eldDataFile.getFileComment());
            header.setCurrentDatetime(sdfFull.format(new Date(System.currentTimeMillis())));
            header.setDriverName(driver.getFirstName());
            header.setDriverLastName(driver.getLastName());
            header.setDriverUserName(driver.getHosUserName());
            header.setDriverLicenceNumber(driver.getLicenseNumber());
            header.setDriverLicenceJurisdiction(driver.getLicenseState());
            // An exemption value of 1 or more exports as E; anything else exports as 0.
            header.setExemptDriverStatus(driver.getExemption() >= 1 ? "E" : "0");
            // The co-driver is the last non-zero co-driver id found among the day's events.
            Driver coDriver = GetCoDriverForCurrentDay(systemEventsByDate);
            if (coDriver != null) {
                header.setCoDriverName(coDriver.getFirstName());
                header.setCoDriverLastName(coDriver.getLastName());
                header.setCoDriverUserName(coDriver.getHosUserName());
            }
            VehicleProfile vehicleProfileAux = MySingleton.getInstance().getVehicleProfile();
            List<LogbookCMV> lstTractors = new ArrayList<>();
            List<LogbookCMV> lstTrailers = new ArrayList<>();
            // GetCMVs fills the two empty lists in place. With an empty day list, it first inserts
            // a fallback event into systemEventsByDate.
            GetCMVs(driver.getHosDriverId(), systemEventsByDate, vehicleProfileAux, lstTractors, lstTrailers, ttlini, ttlfin);
            header.setTractors(lstTractors);
            header.setTrailerNumber(lstTrailers);
            int hosClientId = 0;
            // Scans from the end, so the latest event with a positive client id wins. Events with
            // an id of 0 or less are skipped.
            if (systemEventsByDate != null && systemEventsByDate.size() > 0) {
                int i = systemEventsByDate.size() - 1;
                while (true) {
                    if (i < 0) {
                        break;
                    }
                    if (systemEventsByDate.get(i).getHosClientId() <= 0) {
                        i--;
                    } else {
                        hosClientId = systemEventsByDate.get(i).getHosClientId();
                        break;
                    }
                }
            }
            // The event before the day is fetched only when the day has events but none carries a
            // client id. The lookup is bounded by the timestamp of the day's first event.
            if (hosClientId != 0 || systemEventsByDate == null || systemEventsByDate.size() <= 0) {
                previousEvent = null;
            } else {
                previousEvent = EventBL.GetBefore(driver.getHosDriverId(), systemEventsByDate.get(0).getTimestamp());
            }
            if (hosClientId == 0 && previousEvent != null && previousEvent.getHosClientId() > 0) {
                hosClientId = previousEvent.getHosClientId();
            }
            // Example: no client id on any day event or on the previous event falls back to the
            // driver's own client id.
            if (hosClientId == 0) {
                hosClientId = driver.getHosClientId();
            }
            // No matching client leaves hosClient null, and the carrier name and address are then
            // empty strings.
            List<HosClient> lstHosClients = HosClientBL.GetHosClients();
            if (lstHosClients == null || lstHosClients.size() <= 0) {
                hosClient = null;
            } else {
                hosClient = null;
                // A linear search; the first client with a matching id wins, and any later
                // duplicates are ignored.
                int i = 0;
                while (true) {
                    if (i >= lstHosClients.size()) {
                        break;
                    } else if (lstHosClients.get(i).getHosClientId() != hosClientId) {
                        i++;
                    } else {
                        hosClient = lstHosClients.get(i);
                        break;
                    }
                }
            }
            String carrierName = hosClient == null ? "" : hosClient.getCarrierName();
            if (hosClient != null) {
                hosClient.getCarrierId();
            }
            String carrierAddress = hosClient == null ? "" : hosClient.getCarrierAddress();
            header.setCarrierName(carrierName);
            int homeBaseId = 0;
            // The home base id uses the same latest-first scan as the client id; ids of 0 or less
            // are skipped.
            if (systemEventsByDate != null && systemEventsByDate.size() > 0) {
                int i = systemEventsByDate.size() - 1;
                while (true) {
                    if (i < 0) {
                        break;
                    } else if (systemEventsByDate.get(i).getHOSHomeBaseId() <= 0) {
                        i--;
                    } else {
                        homeBaseId = systemEventsByDate.get(i).getHOSHomeBaseId();
                        break;
                    }
                }
            }
            // The previous event is fetched again for the home base. When the day list is empty,
            // previousEvent is still the null set in the client step, so the driver's home base is
            // used.
            if (homeBaseId == 0 && systemEventsByDate != null && systemEventsByDate.size() > 0) {
                previousEvent = EventBL.GetBefore(driver.getHosDriverId(), systemEventsByDate.get(0).getTimestamp());
            }
            if (homeBaseId == 0 && previousEvent != null && previousEvent.getHOSHomeBaseId() > 0) {
                homeBaseId = previousEvent.getHOSHomeBaseId();
            }
            if (homeBaseId == 0) {
                homeBaseId = driver.getHomeBase().getHomeBaseId();
            }
            // A home base id with no match in the list leaves the address as an empty string.
            List<HomeBase> lstHomeBases = HomeBaseBL.GetHomeBases();
            if (lstHomeBases == null || lstHomeBases.size() <= 0) {
                hb = null;
            } else {
                hb = null;
                int i = 0;
                while (true) {
                    if (i >= lstHomeBases.size()) {
                        break;
                    } else if (lstHomeBases.get(i).getHomeBaseId() != homeBaseId) {
                        i++;
                    } else {
                        hb = lstHomeBases.get(i);
                        break;
                    }
                }
            }
            header.setHomeBaseAddress(hb == null ? "" : hb.getHomeBaseAddress());
            header.setCarrierAddress(carrierAddress);
            // For the day that contains the current time, operating zone and cycle come straight
            // from the driver's present settings.
            if (Utils.isCurrentDay(ttlini, ttlfin, System.currentTimeMillis() / 1000)) {
                header.setOperatingZone(driver.getJurisdictionCode());
                header.setCycle(EventManagerUtil.getDaysCycle(driver.getRuleSet()));
            } else {
                // For a past day, the latest event before ttlfin is used only if it lies inside
                // the window. Otherwise the last event before the day supplies the values, and the
                // driver record is the last resort. Example: a day whose latest earlier event is
                // from yesterday evening uses that event's jurisdiction and rule set.
                boolean previousDay = true;
                if (systemEventsByDate != null && systemEventsByDate.size() > 0) {
                    Event previousEvent2 = EventBL.GetBefore(driver.getHosDriverId(), ttlfin);
                    if (previousEvent2 != null && previousEvent2.getTimestamp() >= ttlini && previousEvent2.getTimestamp() <= ttlfin) {
                        header.setOperatingZone(previousEvent2.getJurisdictionCode());
                        header.setCycle(EventManagerUtil.getDaysCycle(previousEvent2.getHosRuleSetId()));
                        previousDay = false;
                    }
                }
                if (previousDay) {
                    Event beforeEventAux = EventBL.GetBefore(driver.getHosDriverId(), ttlini);
                    if (beforeEventAux != null) {
                        header.setOperatingZone(beforeEventAux.getJurisdictionCode());
                        header.setCycle(EventManagerUtil.getDaysCycle(beforeEventAux.getHosRuleSetId()));
                    } else {
                        header.setOperatingZone(driver.getJurisdictionCode());
                        header.setCycle(EventManagerUtil.getDaysCycle(driver.getRuleSet()));
                    }
                }
            }
            // Shift and cycle totals come from the snapshot on the driver's latest active
            // duty-status change; see SetShiftAndCycleInfo.
            SetShiftAndCycleInfo(header, driver, ttlini, ttlfin, tf);
            String offDutyTimeDeferral = "0 (none)";
            // The search ends one second before ttlfin, so it stops just short of the next day's
            // start.
            Event existDeferral = EventBL.existDeferralEventForCanada(driver.getHosDriverId(), ttlini, ttlfin - 1);
            if (existDeferral != null) {
                // Deferred off-duty time is stored in minutes, so 90 becomes 1.5 hours before
                // formatting. The text is the event code followed by the formatted time in
                // parentheses.
                float timeDeferred = (float) (existDeferral.getOffDutyTimeDeferred() / 60.0d);
                String strTime = tf.getFormattedValue(timeDeferred);
                offDutyTimeDeferral = String.format("%s (%s)", Integer.valueOf(existDeferral.getEventCode()), strTime);
            }
            header.setOffDutyTimeDeferral(offDutyTimeDeferral);
            Map<String, Core.DiagnosticCode> lstDiagnostics = new HashMap<>();
            Map<String, Core.MalfunctionCode> lstMalfunctions = new HashMap<>();
            // Malfunction and diagnostic events are fetched by the device's mobile id rather than
            // by driver id.
            List<Event> origenEvents2 = EventBL.GetMalFunctionDiagnostic(mobileId, ttlini, ttlfin);
            if (origenEvents2 != null && origenEvents2.size() > 0) {
                // Events are applied in list order and keyed by code, so the last event for each
                // code wins. A malfunction detected (1) and then cleared (2) ends at status 0;
                // cleared and then detected ends at status 1. Codes unknown to the lookup are
                // skipped.
                for (Event newEvent : origenEvents2) {
                    if (newEvent.getEventType() == EventType.DIAGNOSTIC.ordinal()) {
                        switch (newEvent.getEventCode()) {
                            case 1:
                                Core.MalfunctionCode malfunctionCode = Core.MalfunctionCode.getMalfunctionCodeByCode(newEvent.getMalFunctionDiagnosticCode());
                                if (malfunctionCode != null) {
                                    malfunctionCode.setStatus(1);
                                    lstMalfunctions.put(malfunctionCode.getCode(), malfunctionCode);
                                    break;
                                } else {
                                    break;
                                }
                            case 2:
                                Core.MalfunctionCode malfunctionCode2 = Core.MalfunctionCode.getMalfunctionCodeByCode(newEvent.getMalFunctionDiagnosticCode());
                                if (malfunctionCode2 != null) {
                                    malfunctionCode2.setStatus(0);
                                    lstMalfunctions.put(malfunctionCode2.getCode(), malfunctionCode2);
                                    break;
                                } else {
                                    break;
                                }
                            case 3:
                                Core.DiagnosticCode diagnosticCode = Core.DiagnosticCode.getDiagnosticCodeByCode(newEvent.getMalFunctionDiagnosticCode());
                                if (diagnosticCode != null) {
                                    diagnosticCode.setStatus(1);
                                    lstDiagnostics.put(diagnosticCode.getCode(), diagnosticCode);
                                    break;
                                } else {
                                    break;
                                }
                            case 4:
                                Core.DiagnosticCode diagnosticCode2 = Core.DiagnosticCode.getDiagnosticCodeByCode(newEvent.getMalFunctionDiagnosticCode());
                                if (diagnosticCode2 != null) {
                                    diagnosticCode2.setStatus(0);
                                    lstDiagnostics.put(diagnosticCode2.getCode(), diagnosticCode2);
                                    break;
                                } else {
                                    break;
                                }
                        }
                    }
                }
            }
            header.setDataDiagnosticStatus(lstDiagnostics);
            header.setDataMalfunctionStatus(lstMalfunctions);
            List<Event> systemEventsUnidentified = EventBL.GetUnidentifiedEventsByTimestampsForReport(mobileId, ttlini, ttlfin);
            // Only a flag is exported: 1 when any unidentified event exists for this device in the
            // window, otherwise 0.
            header.setUnidentifiedDrivingRecords(systemEventsUnidentified.size() > 0 ? 1 : 0);
            ELDInformation eldInformation = EldDataManager.getInstance().GetEldInformation(driver);
            header.setEldIdentifier(eldInformation.getEldIdentifier());
            header.setEldProvider(eldInformation.getEldProvider());
            header.setEldCertificationId(eldInformation.getEldCertification());
            header.setEldAuthenticationValue(eldInformation.getEldAuthentication());
            // The header is attached last, so an exception anywhere above leaves the report
            // without a header. The other builders still run.
            report.setHeader(header);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ExportBL.CreateLogbookHeader: ", ex.getMessage());
        }
    }

    /**
     * Builds the driver's report for one day and stores it on eldDataFile. The window starts at
     * the instant dpDate, used as given without truncation, and ends one calendar day later in the
     * driver's time zone. Both bounds are in epoch seconds.
     */
    public static void CreateLogbookReportData(ELDDataFile eldDataFile, Date dpDate, Core.ReportType reportType) {
        LogbookReport report = new LogbookReport();
        try {
            Driver driver = eldDataFile.getDriver();
            String mobileId = MySingleton.getInstance().getMobileId();
            TimeZone tz = TimeZone.getTimeZone(driver.TimeZone());
            Calendar calendarIni = Calendar.getInstance();
            calendarIni.setTimeZone(tz);
            calendarIni.setTime(dpDate);
            long ttlini = calendarIni.getTimeInMillis() / 1000;
            // Field 5 is Calendar.DATE, so this adds one calendar day in the driver's zone. Across
            // a daylight-saving change the window is 23 or 25 hours long.
            calendarIni.add(5, 1);
            long ttlfin = calendarIni.getTimeInMillis() / 1000;
            List<Event> systemEvents = EventBL.GetAllEventsByDriverForExportELDDataCanada(driver.getHosDriverId(), mobileId, ttlini, ttlfin);
            // The filtered list is shared. The header receives it first and may insert a fallback
            // event (see GetCMVs), and the remarks builder then reads the same list.
            Utils.RemoveEventNotExport(systemEvents, true);
            CreateLogbookHeaderData(eldDataFile, report, dpDate, driver, systemEvents, ttlini, ttlfin);
            // The detail builders fetch their own events by driver id and window. Each fills one
            // list on report.getEvents(), so their order among themselves does not affect the
            // results.
            CreateEventDetailDutyStatus(eldDataFile, report, dpDate, driver, ttlini, ttlfin);
            CreateLoginCertificationDiagnosticMalfunctions(eldDataFile, report, dpDate, driver, ttlini, ttlfin);
            CreateEventDetailDeferralCycleJurisdiction(eldDataFile, report, dpDate, driver, ttlini, ttlfin);
            CreateCommentRemarksAnnotations(eldDataFile, report, dpDate, driver, systemEvents, ttlini, ttlfin);
            CreateEnginePowerUpShutDown(eldDataFile, report, dpDate, driver, ttlini, ttlfin);
            // The report is stored even when some builders failed, because each one catches its
            // own exceptions.
            eldDataFile.setLogbookReport(report);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ExportBL.CreateLogbookHeader: ", ex.getMessage());
        }
    }

    /**
     * Fills list 2 with certification, login/logout, diagnostic and malfunction rows. The rows
     * keep the fetch order, but the number of malfunction and diagnostic rows is limited. Walking
     * backwards while decrementing counters favours the entries at the end of the list.
     */
    private static void CreateLoginCertificationDiagnosticMalfunctions(ELDDataFile eldDataFile, LogbookReport report, Date dpDate, Driver driver, long ttlini, long ttlfin) {
        boolean filterCriteria;
        List<LogbookEvent> lstDetail2 = new ArrayList<>();
        try {
            TimeZone tz = TimeZone.getTimeZone(driver.TimeZone());
            SimpleDateFormat sdf1 = new SimpleDateFormat("MM-dd-yy", Locale.US);
            sdf1.setTimeZone(tz);
            SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MMM-yy", Locale.US);
            sdf2.setTimeZone(tz);
            SimpleDateFormat sdf3 = new SimpleDateFormat("HH:mm:ss", Locale.US);
            sdf3.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
            List<Event> systemEvents = EventBL.GetCertificationLoginLogoutDiagnosticMalfunctions(driver.getHosDriverId(), ttlini, ttlfin);
            // Only the latest 10 malfunction and 10 diagnostic events are kept
            int countDiagnostic = 10;
            int countMalfunction = 10;
            // Example: with 12 malfunction events, the last 10 in the list are kept and the first
            // 2 are dropped. Non-diagnostic events and diagnostic codes other than 1 to 4 are
            // never counted or dropped.
            for (int i = systemEvents.size() - 1; i >= 0; i--) {
                Event newEvent = systemEvents.get(i);
                if (newEvent.getEventType() == EventType.DIAGNOSTIC.ordinal()) {
                    if (newEvent.getEventCode() != 1 && newEvent.getEventCode() != 2) {
                        if (newEvent.getEventCode() == 3 || newEvent.getEventCode() == 4) {
                            if (countDiagnostic == 0) {
                                filterCriteria = false;
                            } else {
                                countDiagnostic--;
                                filterCriteria = true;
                            }
                        } else {
                            filterCriteria = true;
                        }
                    } else if (countMalfunction == 0) {
                        filterCriteria = false;
                    } else {
                        countMalfunction--;
                        filterCriteria = true;
                    }
                } else {
                    filterCriteria = true;
                }
                if (filterCriteria) {
                    LogbookEvent logEvent = new LogbookEvent();
                    logEvent.setEpochTimestamp(newEvent.getTimestamp());
                    SetDescriptionAndAdditionalInfoToEvent(newEvent, logEvent, driver);
                    logEvent.setTractorNumber(newEvent.getTractorNumber());
                    logEvent.setTotalDistance(newEvent.getVehicleMiles());
                    logEvent.setTotalHours(newEvent.getElapsedEngineHours());
                    logEvent.setEventSequenceId(Utils.DecToHex(newEvent.getEventSequenceId()));
                    // Inserting at the front undoes the backward walk, so lstDetail2 ends in the
                    // same order as systemEvents.
                    lstDetail2.add(0, logEvent);
                }
            }
            report.getEvents().setList2(lstDetail2);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ExportBL.CreateLoginCertificationDiagnosticMalfunctions: ", ex.getMessage());
        }
    }

    /**
     * Fills list 1 of the unidentified report with the unidentified events for the vehicle in the
     * current vehicle profile. Each row's accumulated distance and hours come from that row's own
     * last ignition, with no personal-conveyance deduction.
     */
    private static void CreateUnidentifiedEventDetailDutyStatus(ELDDataFile eldDataFile, LogbookReportUnidentified report, Date dpDate, Driver driver, long ttlini, long ttlfin) {
        List<LogbookEvent> lstDetail1 = new ArrayList<>();
        try {
            TimeZone tz = TimeZone.getTimeZone(driver.TimeZone());
            SimpleDateFormat sdf1 = new SimpleDateFormat("MM-dd-yy", Locale.US);
            sdf1.setTimeZone(tz);
            SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MMM-yy", Locale.US);
            sdf2.setTimeZone(tz);
            SimpleDateFormat sdf3 = new SimpleDateFormat("HH:mm:ss", Locale.US);
            sdf3.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
            VehicleProfile vp = MySingleton.getInstance().getVehicleProfile();
            CMV cmv = new CMV();
            cmv.setTractorNumber(vp != null ? vp.getTractorNumber() : "");
            // Dashes are removed from the VIN before the query. With no vehicle profile, both keys
            // are empty strings.
            cmv.setTractorVin(vp != null ? vp.getTractorVin().replace("-", "") : "");
            List<Event> systemEvents = EventBL.GetEventsUnidentifiedByCMVForExportELDData(cmv, ttlini, ttlfin);
            for (Event newEvent : systemEvents) {
                LogbookEvent logEvent = new LogbookEvent();
                logEvent.setEpochTimestamp(newEvent.getTimestamp());
                SetDescriptionAndAdditionalInfoToEvent(newEvent, logEvent, driver);
                logEvent.setGeoLocation(newEvent.getDriverLocationDesc());
                logEvent.setLatitude(newEvent.getLatitude());
                logEvent.setLongitude(newEvent.getLongitude());
                logEvent.setDistanceLastCoordinates(newEvent.getDistanceLastCoordinates());
                logEvent.setTractorNumber(newEvent.getTractorNumber());
                // The ignition is looked up per row, so rows after a new ignition are measured
                // from that ignition.
                Event eventLast = EventBL.GetLastIgnOnEvent(newEvent.getTractorNumber(), newEvent.getTractorVin(), 0L, newEvent.getTimestamp(), newEvent.getMobileId());
                if (eventLast != null) {
                    logEvent.setDistanceAccum(Utils.ValidateAccumulatedVehicleMiles(eventLast, newEvent));
                    logEvent.setHoursAccum(Utils.ValidateAccumulatedEngineHours(eventLast, newEvent));
                }
                logEvent.setTotalDistance(newEvent.getVehicleMiles());
                logEvent.setEventStatus(newEvent.getEventStatus());
                logEvent.setEventOrigin(newEvent.getEventOrigin());
                logEvent.setEventSequenceId(Utils.DecToHex(newEvent.getEventSequenceId()));
                lstDetail1.add(logEvent);
            }
            report.getEvents().setList1(lstDetail1);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ExportBL.CreateUnidentifiedEventDetailDutyStatus: ", ex.getMessage());
        }
    }

    /**
     * Fills the header of the unidentified report. driver supplies names, licence, time zone and
     * the driver-id event lookups. eldDataFile.getDriver(), which may be null, supplies the day
     * start, home base, cycle limit, rule set and ELD information.
     */
    public static void CreateUnidentifiedLogbookHeaderData(ELDDataFile eldDataFile, LogbookReportUnidentified report, Date dpDate, Driver driver, List<Event> systemEvents, long ttlini, long ttlfin, CMV cmv) {
        LogbookHeaderUnidentified header = new LogbookHeaderUnidentified();
        try {
            String mobileId = MySingleton.getInstance().getMobileId();
            TimeZone tz = TimeZone.getTimeZone(driver.TimeZone());
            SimpleDateFormat sdf1 = new SimpleDateFormat("MM-dd-yy", Locale.US);
            sdf1.setTimeZone(tz);
            SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MMM-yy", Locale.US);
            sdf2.setTimeZone(tz);
            SimpleDateFormat simpleDateFormatTime = new SimpleDateFormat("HH:mm:ss", Locale.US);
            simpleDateFormatTime.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
            TimeFormatter tf = new TimeFormatter();
            SimpleDateFormat sdfFull = new SimpleDateFormat("MM-dd-yy HH:mm:ss", Locale.US);
            sdfFull.setTimeZone(tz);
            header.setRecordDate(sdf1.format(dpDate));
            // Without a file driver, or with an id of 0 or less, a blank DriverAcum is used with
            // its day start set to ttlini, so the starting time prints as the window's own start.
            DriverAcum driverAcum = (eldDataFile.getDriver() == null || eldDataFile.getDriver().getHosDriverId() <= 0) ? new DriverAcum() : DriverAcumBL.GetDriverAcum(eldDataFile.getDriver().getHosDriverId());
            if (eldDataFile.getDriver() == null || eldDataFile.getDriver().getHosDriverId() <= 0) {
                driverAcum.setDayStartTimestamp(ttlini);
            }
            header.setDayStartingTime(simpleDateFormatTime.format(Long.valueOf(driverAcum.getDayStartTimestamp() * 1000)));
            header.setUtcTimeZoneOffset(tf.getFormattedValue(Math.abs(tz.getRawOffset() / 3600000)));
            GPSLocation gpsLocation = Utils.GetGPSLocation();
            header.setCurrentLocation(gpsLocation.getGeoLocationDescription());
            header.setLatitude(String.valueOf(gpsLocation.getLatitude()));
            header.setLongitude(String.valueOf(gpsLocation.getLongitude()));
            header.setFileComment(eldDataFile.getFileComment());
            header.setCurrentDatetime(sdfFull.format(new Date(System.currentTimeMillis())));
            header.setDriverName(driver.getFirstName());
            header.setDriverLastName(driver.getLastName());
            header.setDriverUserName(driver.getHosUserName());
            header.setDriverLicenceNumber(driver.getLicenseNumber());
            header.setDriverLicenceJurisdiction(driver.getLicenseState());
            header.setExemptDriverStatus(driver.getExemption() >= 1 ? "E" : "0");
            Driver drv = GetCoDriverForCurrentDay(systemEvents);
            if (drv != null) {
                header.setCoDriverName(drv.getFirstName());
                header.setCoDriverLastName(drv.getLastName());
                header.setCoDriverUserName(drv.getHosUserName());
            }
            VehicleProfile vehicleProfileAux = MySingleton.getInstance().getVehicleProfile();
            List<LogbookCMV> lstTractors = new ArrayList<>();
            List<LogbookCMV> lstTrailers = new ArrayList<>();
            GetCMVs(driver.getHosDriverId(), systemEvents, vehicleProfileAux, lstTractors, lstTrailers, ttlini, ttlfin);
            header.setTractors(lstTractors);
            header.setTrailerNumber(lstTrailers);
            // The carrier comes from the client stored on eldDataFile, not from the events. No
            // client leaves both the name and the address empty.
            String carrierName = eldDataFile.getHosClient() == null ? "" : eldDataFile.getHosClient().getCarrierName();
            if (eldDataFile.getHosClient() != null) {
                eldDataFile.getHosClient().getCarrierId();
            }
            String carrierAddress = eldDataFile.getHosClient() == null ? "" : eldDataFile.getHosClient().getCarrierAddress();
            header.setCarrierName(carrierName);
            header.setHomeBaseAddress(eldDataFile.getDriver() != null ? eldDataFile.getDriver().getHomeBase().getHomeBaseAddress() : "");
            header.setCarrierAddress(carrierAddress);
            // Operating zone and cycle follow the driver report's past-day logic, without the
            // current-day shortcut. The latest event before ttlfin is used if it lies inside the
            // window, otherwise the event before the day, otherwise the driver record.
            boolean useDriver = true;
            if (systemEvents != null && systemEvents.size() > 0) {
                Event event = EventBL.GetBefore(driver.getHosDriverId(), ttlfin);
                if (event != null && event.getTimestamp() >= ttlini && event.getTimestamp() <= ttlfin) {
                    header.setOperatingZone(event.getJurisdictionCode());
                    header.setCycle(EventManagerUtil.getDaysCycle(event.getHosRuleSetId()));
                    useDriver = false;
                }
            }
            if (useDriver) {
                Event event2 = EventBL.GetBefore(driver.getHosDriverId(), ttlini);
                if (event2 != null) {
                    header.setOperatingZone(event2.getJurisdictionCode());
                    header.setCycle(EventManagerUtil.getDaysCycle(event2.getHosRuleSetId()));
                } else {
                    header.setOperatingZone(driver.getJurisdictionCode());
                    header.setCycle(EventManagerUtil.getDaysCycle(driver.getRuleSet()));
                }
            }
            // Totals are recomputed from the vehicle's unidentified events rather than read from a
            // snapshot; see SetShiftAndCycleInfoUnidentified.
            SetShiftAndCycleInfoUnidentified(header, driver, eldDataFile.getDriver(), ttlini, ttlfin, tf, cmv);
            String offDutyTimeDeferral = "0 (none)";
            Event existDeferral = EventBL.existDeferralEventForCanada(driver.getHosDriverId(), ttlini, ttlfin - 1);
            if (existDeferral != null) {
                String strTime = tf.getFormattedValue((float) (existDeferral.getOffDutyTimeDeferred() / 60.0d));
                offDutyTimeDeferral = String.format("%s (%s)", Integer.valueOf(existDeferral.getEventCode()), strTime);
            }
            header.setOffDutyTimeDeferral(offDutyTimeDeferral);
            Map<String, Core.DiagnosticCode> lstDiagnostics = new HashMap<>();
            Map<String, Core.MalfunctionCode> lstMalfunctions = new HashMap<>();
            // Builds the same last-event-wins status maps as the driver header, from the device's
            // events in the window.
            List<Event> origenEvents = EventBL.GetMalFunctionDiagnostic(mobileId, ttlini, ttlfin);
            if (origenEvents != null && origenEvents.size() > 0) {
                for (Event newEvent : origenEvents) {
                    if (newEvent.getEventType() == EventType.DIAGNOSTIC.ordinal()) {
                        switch (newEvent.getEventCode()) {
                            case 1:
                                Core.MalfunctionCode malfunctionCode = Core.MalfunctionCode.getMalfunctionCodeByCode(newEvent.getMalFunctionDiagnosticCode());
                                if (malfunctionCode == null) {
                                    break;
                                } else {
                                    malfunctionCode.setStatus(1);
                                    lstMalfunctions.put(malfunctionCode.getCode(), malfunctionCode);
                                    break;
                                }
                            case 2:
                                Core.MalfunctionCode malfunctionCode2 = Core.MalfunctionCode.getMalfunctionCodeByCode(newEvent.getMalFunctionDiagnosticCode());
                                if (malfunctionCode2 == null) {
                                    break;
                                } else {
                                    malfunctionCode2.setStatus(0);
                                    lstMalfunctions.put(malfunctionCode2.getCode(), malfunctionCode2);
                                    break;
                                }
                            case 3:
                                Core.DiagnosticCode diagnosticCode = Core.DiagnosticCode.getDiagnosticCodeByCode(newEvent.getMalFunctionDiagnosticCode());
                                if (diagnosticCode == null) {
                                    break;
                                } else {
                                    diagnosticCode.setStatus(1);
                                    lstDiagnostics.put(diagnosticCode.getCode(), diagnosticCode);
                                    break;
                                }
                            case 4:
                                Core.DiagnosticCode diagnosticCode2 = Core.DiagnosticCode.getDiagnosticCodeByCode(newEvent.getMalFunctionDiagnosticCode());
                                if (diagnosticCode2 == null) {
                                    break;
                                } else {
                                    diagnosticCode2.setStatus(0);
                                    lstDiagnostics.put(diagnosticCode2.getCode(), diagnosticCode2);
                                    break;
                                }
                        }
                    }
                }
            }
            header.setDataDiagnosticStatus(lstDiagnostics);
            header.setDataMalfunctionStatus(lstMalfunctions);
            List<Event> systemEventsUnidentified = EventBL.GetUnidentifiedEventsByTimestampsForReport(mobileId, ttlini, ttlfin);
            header.setUnidentifiedDrivingRecords(systemEventsUnidentified.size() > 0 ? 1 : 0);
            // ELD information is fetched for the file's driver, not for the unidentified identity.
            ELDInformation eldInformation = EldDataManager.getInstance().GetEldInformation(eldDataFile.getDriver());
            header.setEldIdentifier(eldInformation.getEldIdentifier());
            header.setEldProvider(eldInformation.getEldProvider());
            header.setEldCertificationId(eldInformation.getEldCertification());
            header.setEldAuthenticationValue(eldInformation.getEldAuthentication());
            report.setHeader(header);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ExportBL.CreateUnidentifiedLogbookHeaderData: ", ex.getMessage());
        }
    }

    /**
     * Builds the unidentified-driving report for one day and stores it on eldDataFile. The time
     * zone comes from eldDataFile.getDriverUnidentified(), and the window is derived from dpDate
     * exactly as in CreateLogbookReportData.
     */
    public static void CreateUnidentifiedLogbookReportData(ELDDataFile eldDataFile, Date dpDate, Core.ReportType reportType) {
        LogbookReportUnidentified report = new LogbookReportUnidentified();
        try {
            Driver driver = eldDataFile.getDriverUnidentified();
            TimeZone tz = TimeZone.getTimeZone(driver.TimeZone());
            Calendar calendarIni = Calendar.getInstance();
            calendarIni.setTimeZone(tz);
            calendarIni.setTime(dpDate);
            long ttlini = calendarIni.getTimeInMillis() / 1000;
            calendarIni.add(5, 1);
            long ttlfin = calendarIni.getTimeInMillis() / 1000;
            VehicleProfile vp = MySingleton.getInstance().getVehicleProfile();
            CMV cmv = new CMV();
            cmv.setTractorNumber(vp != null ? vp.getTractorNumber() : "");
            cmv.setTractorVin(vp != null ? vp.getTractorVin().replace("-", "") : "");
            // The filtered day list goes to the header only. The duty-status builder fetches the
            // same vehicle and window again and does not pass its list through
            // RemoveEventNotExport.
            List<Event> systemEvents = EventBL.GetEventsUnidentifiedByCMVForExportELDData(cmv, ttlini, ttlfin);
            Utils.RemoveEventNotExport(systemEvents, true);
            CreateUnidentifiedLogbookHeaderData(eldDataFile, report, dpDate, driver, systemEvents, ttlini, ttlfin, cmv);
            CreateUnidentifiedEventDetailDutyStatus(eldDataFile, report, dpDate, driver, ttlini, ttlfin);
            eldDataFile.setLogbookReportUnidentified(report);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ExportBL.CreateUnidentifiedLogbookReportData: ", ex.getMessage());
        }
    }

    /**
     * Uses a case-sensitive String.equals match on the trailer number and returns at the first
     * hit.
     */
    public static Boolean ExistTrailerInList(String number, List<LogbookCMV> lstTrailers) {
        for (LogbookCMV trailer : lstTrailers) {
            if (trailer.getNumber().equals(number)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matching is left to isSameVehicleProfileCMV, which compares number and VIN, rather than to
     * an exact string match.
     */
    public static Boolean ExistVehicleProfileCMV(Event eventAux, List<LogbookCMV> lstTractors) {
        for (LogbookCMV tractor : lstTractors) {
            if (EventBL.isSameVehicleProfileCMV(tractor.getNumber(), tractor.getVin(), eventAux.getTractorNumber(), eventAux.getTractorVin())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects the tractors and trailers the driver used from the day's duty-status, intermediate
     * and allowed-condition events. Each new tractor gets odometer and engine-hour readings from
     * all of the driver's filtered events, then its distance today. The lists are reversed at the
     * end, so the vehicle met last comes first: tractors A then B give [B, A].
     */
    public static void GetCMVs(int hosDriverId, List<Event> systemEvents, VehicleProfile vp, List<LogbookCMV> lstTractors, List<LogbookCMV> lstTrailers, long ttlini, long ttlfin) {
        try {
            // An empty day still needs a vehicle. The last event before the day is used, or else a
            // synthetic OFF event built from the vehicle profile. The event is inserted into the
            // caller's list, so later readers of that list see it.
            if (systemEvents.size() == 0) {
                Event eventLastTemp = EventBL.GetBefore(hosDriverId, ttlini);
                if (eventLastTemp == null) {
                    eventLastTemp = new Event();
                    eventLastTemp.setNewDriverStatus("OFF");
                    eventLastTemp.setHosHeaderId(0);
                    eventLastTemp.setTimestamp(0L);
                    eventLastTemp.setTractorNumber(vp.getTractorNumber());
                    eventLastTemp.setTractorVin(vp.getTractorVin());
                }
                systemEvents.add(0, eventLastTemp);
            }
            List<Event> origenDutyStatusEvents = new ArrayList<>();
            for (Event newEvent : systemEvents) {
                boolean filterCriteria = newEvent.getEventType() == EventType.DUTY_STATUS.ordinal() || newEvent.getEventType() == EventType.INTERMEDIATE_LOG.ordinal() || newEvent.getEventType() == EventType.ALLOWED_CONDITIONS.ordinal();
                // Events recorded under another driver id are excluded.
                if (filterCriteria && newEvent.getHosDriverId() == hosDriverId) {
                    origenDutyStatusEvents.add(newEvent);
                }
            }
            for (Event eventAux : origenDutyStatusEvents) {
                // Only events with both a tractor number and a VIN create a tractor entry.
                if (eventAux.getTractorNumber().length() > 0 && eventAux.getTractorVin().length() > 0 && !ExistVehicleProfileCMV(eventAux, lstTractors).booleanValue()) {
                    LogbookCMV cmv = new LogbookCMV();
                    cmv.setNumber(eventAux.getTractorNumber());
                    cmv.setVin(eventAux.getTractorVin());
                    SetOdometerAndEngineHoursInformation(origenDutyStatusEvents, cmv, ttlini, ttlfin, hosDriverId);
                    cmv.CalculateDistanceToday();
                    lstTractors.add(cmv);
                }
                // Secondary trailers are read only when the primary trailer is new to the list.
                // The field is split on '&', trimmed and deduplicated, so 'T2 & T3' adds T2 and
                // T3.
                if (eventAux.getTrailerNumber() != null && eventAux.getTrailerNumber().length() > 0 && !ExistTrailerInList(eventAux.getTrailerNumber(), lstTrailers).booleanValue()) {
                    LogbookCMV cmv2 = new LogbookCMV();
                    cmv2.setNumber(eventAux.getTrailerNumber());
                    lstTrailers.add(cmv2);
                    String trailer2NumberAux = eventAux.getTrailer2Number().trim();
                    for (String str : trailer2NumberAux.split("&")) {
                        String trailer2NumberAux2 = str.trim();
                        if (trailer2NumberAux2.length() > 0 && !ExistTrailerInList(trailer2NumberAux2, lstTrailers).booleanValue()) {
                            LogbookCMV cmv3 = new LogbookCMV();
                            cmv3.setNumber(trailer2NumberAux2);
                            lstTrailers.add(cmv3);
                        }
                    }
                }
            }
            Collections.reverse(lstTractors);
            Collections.reverse(lstTrailers);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ExportBL.GetCMVs: ", ex.getMessage());
        }
    }

    /**
     * Returns a Driver holding only the co-driver's id, user name and names. If several co-driver
     * ids appear, the last non-zero one in the list wins. Returns null when there is none, when
     * CoDriverBL finds no record, or when the list is null (the loop throws and the catch keeps
     * the null default).
     */
    private static Driver GetCoDriverForCurrentDay(List<Event> systemEventsByDate) {
        Driver coDriver = null;
        try {
            int coDriverId = 0;
            for (Event newEvent : systemEventsByDate) {
                if (newEvent.getHosCoDriverId() != 0) {
                    coDriverId = newEvent.getHosCoDriverId();
                }
            }
            if (coDriverId != 0) {
                CoDriverReport coDrv = CoDriverBL.GetCoDriverById(coDriverId);
                if (coDrv != null) {
                    coDriver = new Driver();
                    coDriver.setHosDriverId(coDrv.getHosDriverId());
                    coDriver.setHosUserName(coDrv.getHosUserName());
                    coDriver.setFirstName(coDrv.getFirstName());
                    coDriver.setLastName(coDrv.getLastName());
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ExportBL.GetCoDriverForCurrentDay: ", ex.getMessage());
        }
        return coDriver;
    }

    /**
     * Sums personal-conveyance miles before EventAux. A segment opens at an allowed-condition
     * event with code 1 and closes at the next code 0 or at any event of another type; the closing
     * step adds the odometer difference, clamped at 0. An end with no open start is measured from
     * EventPUini. Code 2 neither opens nor closes a segment. Example: PC START 100, INT 110, PC
     * START 120, PC END 150 gives 10 + 30 = 40.
     */
    private static double GetDistanceInPU(List<Event> origenEvents, long ttlini, long ttlfin, Event EventPUini, Event EventAux) {
        double distancepu = 0.0d;
        try {
            // Start of the current personal conveyance segment, cleared once its distance is counted
            Event eventLas = null;
            for (Event eventCurrent : origenEvents) {
                // The walk stops at the first event at or after EventAux's time, so only the
                // leading run of earlier events counts. A segment still open at that point adds
                // nothing.
                if (eventCurrent.getTimestamp() >= EventAux.getTimestamp()) {
                    break;
                }
                double vehicleMiles = 0.0d;
                if (eventCurrent.getEventType() == EventType.ALLOWED_CONDITIONS.ordinal()) {
                    if (eventCurrent.getEventCode() == 1) {
                        eventLas = eventCurrent;
                    } else if (eventCurrent.getEventCode() == 0) {
                        if (eventLas != null) {
                            vehicleMiles = eventCurrent.getVehicleMiles() - eventLas.getVehicleMiles();
                        } else {
                            vehicleMiles = eventCurrent.getVehicleMiles() - EventPUini.getVehicleMiles();
                        }
                        if (vehicleMiles < 0.0d) {
                            vehicleMiles = 0.0d;
                        }
                        distancepu += vehicleMiles;
                        eventLas = null;
                    }
                } else if (eventLas != null) {
                    vehicleMiles = eventCurrent.getVehicleMiles() - eventLas.getVehicleMiles();
                    if (vehicleMiles < 0.0d) {
                        vehicleMiles = 0.0d;
                    }
                    distancepu += vehicleMiles;
                    eventLas = null;
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ExportBL.GetDistanceInPU: ", ex.getMessage());
        }
        return distancepu;
    }

    /**
     * Picks, from eventIni, origenEvents and eventFin, the reading used as the odometer at time
     * ttlDate. eventIni is inserted at the front and eventFin appended, changing the caller's
     * list, so a list reused across calls keeps these additions. A candidate replaces the current
     * best when it is closer in time with positive miles, or whenever the best has zero miles.
     * Example, ttlDate 1000: eventIni at 900 with 0 miles, then 1500 with 50, then 1100 with 60.
     * The reading at 1500 replaces the zero reading, then 1100 wins as closer.
     */
    public static Event GetNearEventTimestamp(List<Event> origenEvents, long ttlDate, Event eventIni, Event eventFin) {
        Event eventAux;
        long timestampAux;
        try {
            origenEvents.add(0, eventIni);
            if (eventFin != null) {
                origenEvents.add(eventFin);
            }
            if (origenEvents.size() <= 0) {
                return eventIni;
            }
            timestampAux = Math.abs(ttlDate - origenEvents.get(0).getTimestamp());
            eventAux = origenEvents.get(0);
        } catch (Exception e) {
            return eventIni;
        }
        try {
            for (int i = 1; i < origenEvents.size(); i++) {
                Event newEvent = origenEvents.get(i);
                long timestampCurrent = Math.abs(ttlDate - newEvent.getTimestamp());
                if ((timestampCurrent < timestampAux && newEvent.getVehicleMiles() > 0.0d) || eventAux.getVehicleMiles() == 0.0d) {
                    timestampAux = timestampCurrent;
                    eventAux = newEvent;
                }
            }
        } catch (Exception e) {
        }
        return eventAux;
    }

    /**
     * Sets the row's description from event type and code; for certification and diagnostic rows
     * it also sets additional info. Deferral, cycle and jurisdiction are matched against the
     * enum's code value, and the other types against its ordinal. An unknown type or code returns
     * without touching logEvent.
     */
    private static void SetDescriptionAndAdditionalInfoToEvent(Event newEvent, LogbookEvent logEvent, Driver driver) {
        String str = "";
        String strStatus = "";
        String strCode = "";
        String strAux = "";
        try {
            if (newEvent.getEventType() == EventType.DUTY_STATUS.ordinal()) {
                switch (newEvent.getEventCode()) {
                    case 1:
                        str = "OFF";
                        break;
                    case 2:
                        str = "SB";
                        break;
                    case 3:
                        str = "D";
                        break;
                    case 4:
                        str = "ON";
                        break;
                    default:
                        return;
                }
            } else if (newEvent.getEventType() == EventType.INTERMEDIATE_LOG.ordinal()) {
                str = "INT";
            } else if (newEvent.getEventType() == EventType.ALLOWED_CONDITIONS.ordinal()) {
                switch (newEvent.getEventCode()) {
                    case 0:
                        // Both kinds of allowed-condition end use code 0. A clientData1 of 1 marks
                        // the end of personal conveyance; any other value marks the end of yard
                        // moves.
                        if (newEvent.getClientData1() == 1) {
                            str = "PC END";
                            break;
                        } else {
                            str = "YM END";
                            break;
                        }
                    case 1:
                        str = "PC START";
                        break;
                    case 2:
                        str = "YM START";
                        break;
                    default:
                        return;
                }
            } else if (newEvent.getEventType() == EventType.CERTIFICATION.ordinal()) {
                // Code 1 is the first certification. Higher codes show as re-certifications with
                // the code, e.g. 'Re-Certification of RODS (3)'. Additional info carries the
                // driver's time-zone text.
                if (newEvent.getEventCode() == 1) {
                    strCode = "Certification of RODS";
                } else {
                    strCode = String.format("Re-Certification of RODS (%s)", Integer.valueOf(newEvent.getEventCode()));
                }
                logEvent.setEventDescription(strCode);
                strAux = getTimeZoneOffset(driver);
                logEvent.setAdditionalInfo(strAux);
                return;
            } else if (newEvent.getEventType() == EventType.LOG_IN_OUT.ordinal()) {
                switch (newEvent.getEventCode()) {
                    case 1:
                        str = "Login";
                        break;
                    case 2:
                        str = "Logout";
                        break;
                    default:
                        return;
                }
            } else if (newEvent.getEventType() == EventType.ENGINE_ON_OFF.ordinal()) {
                switch (newEvent.getEventCode()) {
                    case 1:
                        str = "Power Up";
                        break;
                    case 3:
                        str = "Shut Down";
                        break;
                    default:
                        return;
                }
            } else if (newEvent.getEventType() == EventType.DIAGNOSTIC.ordinal()) {
                switch (newEvent.getEventCode()) {
                    case 1:
                        strStatus = "Malfunction (detected)";
                        break;
                    case 2:
                        strStatus = "Malfunction (cleared)";
                        break;
                    case 3:
                        strStatus = "Diagnostic (detected)";
                        break;
                    case 4:
                        strStatus = "Diagnostic (cleared)";
                        break;
                    default:
                        return;
                }
                logEvent.setEventDescription(strStatus);
                // Diagnostic rows put the diagnostic code and its description into additional
                // info, while the description holds only the detected or cleared status.
                strAux = String.format("Code %s (%s)", newEvent.getMalFunctionDiagnosticCode(), newEvent.getMalFunctionDiagnosticDescription());
                logEvent.setAdditionalInfo(strAux);
                return;
            } else if (newEvent.getEventType() == EventType.DEFERRAL.getCode().intValue()) {
                TimeFormatter tf = new TimeFormatter();
                switch (newEvent.getEventCode()) {
                    case 0:
                        str = "Off-Duty Time Deferral none";
                        break;
                    case 1:
                        // Deferred minutes are shown in hours: 120 minutes is passed to
                        // TimeFormatter as 2.0.
                        str = String.format("Off-Duty Time Deferral Day 1 (%s)", tf.getFormattedValue((float) (newEvent.getOffDutyTimeDeferred() / 60.0d)));
                        break;
                    case 2:
                        str = String.format("Off-Duty Time Deferral Day 2 (%s)", tf.getFormattedValue((float) (newEvent.getOffDutyTimeDeferred() / 60.0d)));
                        break;
                    default:
                        return;
                }
            } else if (newEvent.getEventType() == EventType.CYCLE.getCode().intValue()) {
                switch (newEvent.getEventCode()) {
                    case 1:
                        str = "Cycle 1 (7 days)";
                        break;
                    case 2:
                        str = "Cycle 2 (14 days)";
                        break;
                    default:
                        return;
                }
            } else if (newEvent.getEventType() != EventType.JURISDICTION.getCode().intValue()) {
                return;
            } else {
                switch (newEvent.getEventCode()) {
                    case 1:
                        str = "Operating Zone 1 (South of latitude 60 N in Canada)";
                        break;
                    case 2:
                        str = "Operating Zone 2 (North of latitude 60 N in Canada)";
                        break;
                    case 3:
                        str = "United States";
                        break;
                    default:
                        return;
                }
            }
            logEvent.setEventDescription(str);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ExportBL.SetDescriptionAndAdditionalInfoToEvent: ", ex.getMessage());
        }
    }

    /**
     * Computes the distance driven today in one vehicle and stores it on cmv. lstDriving takes
     * every duty-status event of any vehicle, plus this vehicle's allowed-condition starts with
     * status 1. lstEngine takes this vehicle's intermediate events with status 1 as odometer
     * readings. Driving carried over from the previous day counts from the reading nearest ttlini,
     * and each D row adds the miles up to the next reading. Exceptions are swallowed and leave the
     * distance unset.
     */
    public static void SetDistanceTodayInformation(List<Event> origenEvents, LogbookCMV cmv, long ttlini, long ttlfin, int hosDriverId) {
        try {
            Event eventLast = EventBL.GetBefore(hosDriverId, ttlini);
            Event eventAfter = EventBL.GetAfter(hosDriverId, ttlfin);
            List<Event> lstDriving = new ArrayList<>();
            List<Event> lstEngine = new ArrayList<>();
            for (Event newEvent : origenEvents) {
                boolean filterCriteria3 = false;
                boolean filterCriteria = EventBL.isSameVehicleProfileCMV(cmv.getNumber(), cmv.getVin(), newEvent.getTractorNumber(), newEvent.getTractorVin());
                if (newEvent.getEventType() == EventType.DUTY_STATUS.ordinal()) {
                    filterCriteria3 = true;
                } else if (newEvent.getEventType() == EventType.ALLOWED_CONDITIONS.ordinal() && newEvent.getEventCode() != 0 && newEvent.getEventStatus() == 1 && filterCriteria) {
                    filterCriteria3 = true;
                }
                if (filterCriteria3) {
                    lstDriving.add(newEvent);
                }
                if (newEvent.getEventType() == EventType.INTERMEDIATE_LOG.ordinal() && newEvent.getEventStatus() == 1 && filterCriteria) {
                    lstEngine.add(newEvent);
                }
            }
            double distanceToday = 0.0d;
            // Carry-over case: the last event before the day is driving in this vehicle. Example:
            // a reading of 500 nearest the day start and a first row of the day at 540 give 40
            // miles.
            if (eventLast != null && "D".equals(eventLast.getNewDriverStatus()) && EventBL.isSameVehicleProfileCMV(cmv.getNumber(), cmv.getVin(), eventLast.getTractorNumber(), eventLast.getTractorVin())) {
                if (lstDriving.size() > 0) {
                    // Each GetNearEventTimestamp call adds its anchor events to lstEngine, so
                    // later calls in this method also consider them as candidates.
                    Event eventEngine = GetNearEventTimestamp(lstEngine, ttlini, eventLast, lstDriving.get(0));
                    if (eventEngine != null && lstDriving.get(0).getVehicleMiles() > eventEngine.getVehicleMiles()) {
                        distanceToday = 0.0d + (lstDriving.get(0).getVehicleMiles() - eventEngine.getVehicleMiles());
                    }
                } else if (eventAfter != null && EventBL.isSameVehicleProfileCMV(cmv.getNumber(), cmv.getVin(), eventAfter.getTractorNumber(), eventAfter.getTractorVin())) {
                    Event eventLastEngine = GetNearEventTimestamp(lstEngine, ttlini, eventLast, null);
                    Event eventAfterEngine = GetNearEventTimestamp(lstEngine, ttlfin, eventAfter, null);
                    if (eventLastEngine != null && eventAfterEngine != null && eventAfterEngine.getVehicleMiles() > eventLastEngine.getVehicleMiles()) {
                        distanceToday = 0.0d + (eventAfterEngine.getVehicleMiles() - eventLastEngine.getVehicleMiles());
                    }
                }
            }
            for (int i = 0; i < lstDriving.size(); i++) {
                Event evento = lstDriving.get(i);
                Event eventNext = null;
                if (i < lstDriving.size() - 1) {
                    eventNext = lstDriving.get(i + 1);
                }
                if ("D".equals(evento.getNewDriverStatus())) {
                    // A D row is measured to the next driving-list row when the odometer
                    // increased. Otherwise it is measured to the reading nearest ttlfin, which
                    // also considers the first event after the day when that event is on the same
                    // vehicle.
                    if (eventNext != null && eventNext.getVehicleMiles() > evento.getVehicleMiles()) {
                        distanceToday += eventNext.getVehicleMiles() - evento.getVehicleMiles();
                    } else if (eventAfter == null || !EventBL.isSameVehicleProfileCMV(cmv.getNumber(), cmv.getVin(), eventAfter.getTractorNumber(), eventAfter.getTractorVin())) {
                        Event eventEnd = GetNearEventTimestamp(lstEngine, ttlfin, evento, null);
                        if (eventEnd != null && eventEnd.getVehicleMiles() > evento.getVehicleMiles()) {
                            distanceToday += eventEnd.getVehicleMiles() - evento.getVehicleMiles();
                        }
                    } else {
                        Event eventEnd2 = GetNearEventTimestamp(lstEngine, ttlfin, evento, eventAfter);
                        if (eventEnd2 != null && eventEnd2.getVehicleMiles() > evento.getVehicleMiles()) {
                            distanceToday += eventEnd2.getVehicleMiles() - evento.getVehicleMiles();
                        }
                    }
                }
            }
            cmv.setDistanceToday(distanceToday);
        } catch (Exception e) {
        }
    }

    /**
     * Sets the start and end odometer and engine hours for one vehicle from its events in
     * origenEvents. Start is the first positive reading and end the highest, and the totals equal
     * the end values. A null or empty list stores zeros. Example: readings 0, 1000, 1050 give
     * start 1000 and end 1050.
     */
    public static void SetOdometerAndEngineHoursInformation(List<Event> origenEvents, LogbookCMV cmv, long ttlini, long ttlfin, int hosDriverId) {
        double engineHoursStart;
        double engineHoursEnd;
        double odometerStart;
        double odometerEnd;
        try {
            if (origenEvents == null || origenEvents.size() <= 0) {
                engineHoursStart = 0.0d;
                engineHoursEnd = 0.0d;
                odometerStart = 0.0d;
                odometerEnd = 0.0d;
            } else {
                Event eventLast = EventBL.GetBefore(hosDriverId, ttlini);
                Event eventAfter = EventBL.GetAfter(hosDriverId, ttlfin);
                Event eventStart = null;
                odometerEnd = 0.0d;
                odometerStart = 0.0d;
                engineHoursStart = 0.0d;
                engineHoursEnd = 0.0d;
                for (int i2 = 0; i2 < origenEvents.size(); i2++) {
                    Event eventCurrent = origenEvents.get(i2);
                    // D, PU and YM count as moving. The previous-day event is the driver's last
                    // event before ttlini.
                    boolean isOnPreviousDay = eventLast != null && ("D".equals(eventLast.getNewDriverStatus()) || "PU".equals(eventLast.getNewDriverStatus()) || "YM".equals(eventLast.getNewDriverStatus()));
                    if (EventBL.isSameVehicleProfileCMV(cmv.getNumber(), cmv.getVin(), eventCurrent.getTractorNumber(), eventCurrent.getTractorVin())) {
                        if (odometerStart == 0.0d && eventCurrent.getVehicleMiles() > 0.0d) {
                            odometerStart = eventCurrent.getVehicleMiles();
                        }
                        if (engineHoursStart == 0.0d && eventCurrent.getElapsedEngineHours() > 0.0d) {
                            engineHoursStart = eventCurrent.getElapsedEngineHours();
                        }
                        odometerEnd = Math.max(odometerEnd, eventCurrent.getVehicleMiles());
                        engineHoursEnd = Math.max(engineHoursEnd, eventCurrent.getElapsedEngineHours());
                        if (eventStart == null) {
                            // A vehicle still moving from the previous day starts at the reading nearest to the start of the day
                            if (eventLast != null && isOnPreviousDay && EventBL.isSameVehicleProfileCMV(cmv.getNumber(), cmv.getVin(), eventLast.getTractorNumber(), eventLast.getTractorVin())) {
                                // The candidates are the driver's intermediate events between the
                                // previous event and this one, plus both ends. A positive value
                                // below the first reading lowers the start. Example: a first
                                // reading today of 540 and a reading of 500 nearest midnight give
                                // a start of 500.
                                Event eventAux = GetNearEventTimestamp(EventBL.GetIntermediateEventsByTimestamps(hosDriverId, eventLast.getTimestamp(), eventCurrent.getTimestamp()), ttlini, eventLast, eventCurrent);
                                if (eventAux != null) {
                                    boolean setOdometer = eventAux.getVehicleMiles() > 0.0d && eventAux.getVehicleMiles() < odometerStart;
                                    boolean setHours = eventAux.getElapsedEngineHours() > 0.0d && eventAux.getElapsedEngineHours() < engineHoursStart;
                                    if (setOdometer) {
                                        odometerStart = eventAux.getVehicleMiles();
                                    }
                                    if (setHours) {
                                        engineHoursStart = eventAux.getElapsedEngineHours();
                                        eventStart = eventCurrent;
                                    } else {
                                        eventStart = eventCurrent;
                                    }
                                } else {
                                    eventStart = eventCurrent;
                                }
                            } else {
                                eventStart = eventCurrent;
                            }
                        }
                        if (eventCurrent.getVehicleMiles() > odometerEnd) {
                            odometerEnd = eventCurrent.getVehicleMiles();
                            engineHoursEnd = eventCurrent.getElapsedEngineHours();
                        }
                        boolean isOnCurrentDay = "D".equals(eventCurrent.getNewDriverStatus()) || "PU".equals(eventCurrent.getNewDriverStatus()) || "YM".equals(eventCurrent.getNewDriverStatus());
                        // A vehicle still moving at the end of the day ends at the reading nearest to the end of the day
                        if (i2 == origenEvents.size() - 1 && isOnCurrentDay) {
                            // The search runs to the first event after the day, or to ttlfin if
                            // there is none. Its result replaces the maximum-based end values even
                            // when it is lower.
                            long timeAtTimetstampEnd = eventAfter != null ? eventAfter.getTimestamp() : ttlfin;
                            Event eventAux2 = GetNearEventTimestamp(EventBL.GetIntermediateEventsByTimestamps(hosDriverId, eventCurrent.getTimestamp(), timeAtTimetstampEnd), ttlfin, eventCurrent, eventAfter);
                            if (eventAux2 != null) {
                                odometerEnd = eventAux2.getVehicleMiles();
                                engineHoursEnd = eventAux2.getElapsedEngineHours();
                            }
                        }
                    }
                }
            }
            // currentTotalDistance and totalEngineHours mirror the end values.
            cmv.setStartOdometer(odometerStart);
            cmv.setEndOdometer(odometerEnd);
            cmv.setCurrentTotalDistance(odometerEnd);
            cmv.setStartEngineHours(engineHoursStart);
            cmv.setEndEngineHours(engineHoursEnd);
            cmv.setTotalEngineHours(engineHoursEnd);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ExportBL.SetOdometerAndEngineHoursInformation: ", ex.getMessage());
        }
    }

    /**
     * A simpler odometer variant. Start is the first matching event's miles, even when 0, and end
     * is the highest miles among matching events. cmv is left untouched for an empty list or no
     * match, and exceptions are swallowed.
     */
    public static void SetOdometerInformationOld(List<Event> origenEvents, LogbookCMV cmv) {
        try {
            if (origenEvents != null && origenEvents.size() > 0) {
                Event eventStart = null;
                Event eventEnd = null;
                double odometerEnd = 0.0d;
                for (Event eventCurrent : origenEvents) {
                    if (EventBL.isSameVehicleProfileCMV(cmv.getNumber(), cmv.getVin(), eventCurrent.getTractorNumber(), eventCurrent.getTractorVin())) {
                        if (eventStart == null) {
                            eventStart = eventCurrent;
                        }
                        if (eventCurrent.getVehicleMiles() > odometerEnd) {
                            odometerEnd = eventCurrent.getVehicleMiles();
                        }
                        eventEnd = eventCurrent;
                    }
                }
                if (eventStart != null) {
                    cmv.setStartOdometer(eventStart.getVehicleMiles());
                }
                if (eventEnd != null) {
                    cmv.setEndOdometer(odometerEnd);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sets shift, cycle and remaining-cycle hours from the additional-data snapshot of the
     * driver's last active duty-status change, advanced to now but capped at ttlfin. No such
     * event, or empty data, gives zeros. JSON that Gson turns into null returns without setting
     * any totals.
     */
    private static void SetShiftAndCycleInfo(LogbookHeader header, Driver driver, long ttlini, long ttlfin, TimeFormatter tf) {
        String shiftStart;
        try {
            Event lastActiveDutyStatusChangeWithDriver = EventBL.GetLastActiveDutyStatusChangeWithDriver(driver.getHosDriverId());
            if (lastActiveDutyStatusChangeWithDriver == null || lastActiveDutyStatusChangeWithDriver.getAdditionalData() == null || lastActiveDutyStatusChangeWithDriver.getAdditionalData().length() <= 0) {
                header.setTotalHoursShift(tf.getFormattedValue(0.0f));
                header.setTotalHoursCycle(tf.getFormattedValue(0.0f));
                shiftStart = tf.getFormattedValue(0.0f);
            } else {
                Gson gson = new Gson();
                EventAdditionalData jsonObject = gson.fromJson(lastActiveDutyStatusChangeWithDriver.getAdditionalData(), EventAdditionalData.class);
                if (jsonObject == null) {
                    return;
                }
                long currentTimestamp = System.currentTimeMillis() / 1000;
                if (currentTimestamp > ttlfin) {
                    currentTimestamp = ttlfin;
                }
                // Hours since the snapshot event, never negative. Example: an event at 10:00 and a
                // current time of 13:30 give 3.5 hours. For a past day the clock stops at ttlfin.
                double amountActiveTime = Math.max(0.0d, (currentTimestamp - lastActiveDutyStatusChangeWithDriver.getTimestamp()) / 3600.0d);
                int maxTimeInHours = EventManagerUtil.getOnDutyCycleHoursAmount(lastActiveDutyStatusChangeWithDriver.getHosRuleSetId(), lastActiveDutyStatusChangeWithDriver.getJurisdictionCode());
                // If the driver is still on duty, the hours are added to shift and cycle, with the
                // cycle capped at the rule set's maximum. Example: a maximum of 70, a snapshot of
                // 65 and 7 more hours give a cycle of 70 and 0 remaining.
                if (isOnAcum(lastActiveDutyStatusChangeWithDriver)) {
                    jsonObject.setOnAcumShift(jsonObject.getOnAcumShift() + amountActiveTime);
                    double onAcumTotalCycle = jsonObject.getOnAcumCycle() + amountActiveTime;
                    if (onAcumTotalCycle >= maxTimeInHours) {
                        jsonObject.setOnAcumCycle(maxTimeInHours);
                        jsonObject.setRemainingOnAcumCycle(0.0d);
                    } else {
                        jsonObject.setOnAcumCycle(onAcumTotalCycle);
                        jsonObject.setRemainingOnAcumCycle(maxTimeInHours - onAcumTotalCycle);
                    }
                } else {
                    // Otherwise the hours count as time off. Eight or more clear the shift total,
                    // and the rule set's reset hours clear the cycle and restore the full
                    // remaining amount.
                    if (amountActiveTime >= 8.0d) {
                        jsonObject.setOnAcumShift(0.0d);
                    }
                    if (amountActiveTime >= EventManagerUtil.getCycleResetHours(lastActiveDutyStatusChangeWithDriver.getHosRuleSetId(), null)) {
                        jsonObject.setOnAcumCycle(0.0d);
                        jsonObject.setRemainingOnAcumCycle(maxTimeInHours);
                    }
                }
                header.setTotalHoursShift(tf.getFormattedValue((float) jsonObject.getOnAcumShift()));
                header.setTotalHoursCycle(tf.getFormattedValue((float) jsonObject.getOnAcumCycle()));
                shiftStart = tf.getFormattedValue((float) jsonObject.getRemainingOnAcumCycle());
            }
            // Remaining hours are set after either branch; the shift and cycle fields were set
            // inside the branches.
            header.setRemainingHoursCycle(shiftStart);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ExportBL.SetShiftAndCycleInfo: ", ex.getMessage());
        }
    }

    /**
     * Recomputes shift and cycle totals for unidentified driving by replaying the vehicle's
     * unidentified events. The replay runs from the cycle start (derived from driverOrigen's rule
     * set and time zone) up to now. A null driverOrigen ends in the catch without setting any
     * totals.
     */
    private static void SetShiftAndCycleInfoUnidentified(LogbookHeaderUnidentified header, Driver driver, Driver driverOrigen, long ttlini, long ttlfin, TimeFormatter tf, CMV cmv) {
        double drivingHours;
        try {
            DriverAcum acl = new DriverAcum();
            acl.setOnShiftAcum(0.0d);
            acl.setOnCycleAcum(0.0d);
            long currentTimestamp = System.currentTimeMillis() / 1000;
            double OnPerCycleTimeTotal = (double) EventManagerUtil.getOnDutyCycleHoursAmount(driverOrigen.getRuleSet(), driverOrigen.getJurisdictionCode());
            List<Event> originEventsDuty = EventBL.GetEventsUnidentifiedByCMVForExportELDData(cmv, EventManagerUtil.GetDaysCycleTimestampForUnidentified(driverOrigen.getRuleSet(), driverOrigen.getTimeZone()), currentTimestamp);
            if (originEventsDuty.size() >= 2) {
                Event eventAux = originEventsDuty.get(0);
                // Each event's duration is the time to the next event, cut at ttlfin, and is
                // applied with that event's own status. The loop stops once an event starts after
                // ttlfin. Example: D at ttlfin minus 5 h with the next event at ttlfin plus 2 h
                // adds 5 hours.
                for (int i = 1; i < originEventsDuty.size() && eventAux.getTimestamp() <= ttlfin; i++) {
                    String dutyStatus2 = EventBL.GetNewDutyStatus(eventAux);
                    Event eventAux2 = originEventsDuty.get(i);
                    double drivingHours2 = ((double) (eventAux2.getTimestamp() - eventAux.getTimestamp())) / 3600.0d;
                    if (eventAux2.getTimestamp() >= ttlfin) {
                        drivingHours = ((double) (ttlfin - eventAux.getTimestamp())) / 3600.0d;
                    } else {
                        drivingHours = drivingHours2;
                    }
                    onDutyTime(acl, Double.valueOf(drivingHours), driverOrigen, dutyStatus2);
                    // The last event's own time, from it to now capped at ttlfin, is added on top.
                    if ((originEventsDuty.indexOf(eventAux2) == originEventsDuty.size() - 1) && isOnAcum(eventAux2) && eventAux2.getTimestamp() < ttlfin) {
                        if (currentTimestamp > ttlfin) {
                            currentTimestamp = ttlfin;
                        }
                        onDutyTime(acl, Double.valueOf(((double) (currentTimestamp - eventAux2.getTimestamp())) / 3600.0d), driverOrigen, EventBL.GetNewDutyStatus(eventAux2));
                    }
                    eventAux = eventAux2;
                }
            } else if (originEventsDuty.size() == 1) {
                // A single event counts from itself to ttlfin, not to now.
                Event eventAux3 = originEventsDuty.get(0);
                if (eventAux3.getTimestamp() <= ttlfin) {
                    onDutyTime(acl, Double.valueOf(((double) (ttlfin - eventAux3.getTimestamp())) / 3600.0d), driverOrigen, EventBL.GetNewDutyStatus(eventAux3));
                }
            }
            double hoursRemaining = 0.0d;
            // The cycle total is capped at the limit, so the remaining hours are the difference
            // and never negative.
            if (acl.getOnCycleAcum() >= OnPerCycleTimeTotal) {
                acl.setOnCycleAcum(OnPerCycleTimeTotal);
                hoursRemaining = 0.0d;
            } else {
                hoursRemaining = OnPerCycleTimeTotal - acl.getOnCycleAcum();
            }
            header.setTotalHoursShift(tf.getFormattedValue((float) acl.getOnShiftAcum()));
            header.setTotalHoursCycle(tf.getFormattedValue((float) acl.getOnCycleAcum()));
            header.setRemainingHoursCycle(tf.getFormattedValue((float) hoursRemaining));
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ExportBL.SetShiftAndCycleInfoUnidentified: ", ex.getMessage());
        }
    }

    /**
     * Builds text such as 'Time Zone: <name> (UTC -03:30)' from the driver's time zone. It uses
     * the short standard-time name (0 is TimeZone.SHORT) and the raw offset, which ignores
     * daylight saving. Negative hours are zero-padded to width 3 to fit the minus sign, so -5
     * gives -05. Positive hours get an explicit +, as in +05:30.
     */
    public static String getTimeZoneOffset(Driver driver) {
        TimeZone tz = TimeZone.getTimeZone(driver.TimeZone());
        TimeZone tzm = TimeZone.getTimeZone(tz.getID());
        String timeZone = tzm.getDisplayName(false, 0);
        String offsetHours = String.format(Locale.US, tz.getRawOffset() < 0 ? "%03d" : "%02d", Integer.valueOf(tz.getRawOffset() / 3600000));
        // Minutes come from the absolute offset: -12600000 ms leaves 1800000 ms after whole hours,
        // which gives 30.
        String offsetMinutes = String.format(Locale.US, "%02d", Integer.valueOf(Math.abs(tz.getRawOffset()) % 3600000 / 60000));
        return "Time Zone: " + (timeZone + " (UTC " + (tz.getRawOffset() >= 0 ? "+" : "") + (offsetHours + ":" + offsetMinutes)) + ")";
    }

    /**
     * D, ON, PS and YM, as returned by GetNewDutyStatus, count as on-duty time; any other status
     * counts as time off.
     */
    private static boolean isOnAcum(Event newEvent) {
        String dutyStatus = EventBL.GetNewDutyStatus(newEvent);
        switch (dutyStatus) {
            case "D":
            case "ON":
            case "PS":
            case "YM":
                return true;
            default:
                return false;
        }
    }

    /**
     * hourMinutes is a value in hours. For D, ON, PS and YM it is added to both totals; for any
     * other status it is time off, which clears the shift total at 8 hours or more and the cycle
     * total at the rule set's cycle reset hours.
     */
    private static void onDutyTime(DriverAcum acl, Double hourMinutes, Driver driver, String dutyStatus) {
        try {
            switch (dutyStatus) {
                case "D":
                case "ON":
                case "PS":
                case "YM":
                    acl.setOnShiftAcum(acl.getOnShiftAcum() + hourMinutes.doubleValue());
                    acl.setOnCycleAcum(acl.getOnCycleAcum() + hourMinutes.doubleValue());
                    return;
                default:
                    // Each time-off span is judged on its own: two separate 5-hour off spans do
                    // not add up to the 8-hour shift reset.
                    if (hourMinutes.doubleValue() >= 8.0d) {
                        acl.setOnShiftAcum(0.0d);
                    }
                    if (hourMinutes.doubleValue() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), null)) {
                        acl.setOnCycleAcum(0.0d);
                        return;
                    }
                    return;
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ExportBL.onDutyTime: ", ex.getMessage());
        }
    }
}
