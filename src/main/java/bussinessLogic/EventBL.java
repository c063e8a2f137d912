package bussinessLogic;

import com.google.gson.Gson;

import dataAccess.MySQLClass;

import java.util.ArrayList;
import java.util.List;
import modelClasses.Driver;
import modelClasses.DriverConfig;
import modelClasses.GPSLocation;
import modelClasses.Transfer;
import modelClasses.VehicleProfile;
import modelClasses.event.Event;
import modelClasses.event.EventCode;
import modelClasses.event.EventInformation;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import modelClasses.event.EventTypeAction;
import modelClasses.event.Header;
import modelClasses.export.LogbookCMV;
import modelClasses.responses.HOSTransfer;
import modelClasses.responses.TransferEventType4;

import services.AlarmService;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import apollo.hos.R;
import apollo.hos.jurisdiction.JurisdictionDataManager;
import apollo.hos.notification.LocalNotificationManager;
import apollo.hos.widget.AppWidget;
import bussinessLogic.currentStatus.CurrentStatusManager;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.rulesets.canada.DayEventManagerCanada;
import ecm.data.ECMDataManager;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import modelClasses.Asset;
import modelClasses.CMV;
import modelClasses.Coordinates;
import modelClasses.Dashboard;
import modelClasses.DriverAcum;
import modelClasses.DriverCMV;
import modelClasses.ELD;
import modelClasses.HosClient;
import modelClasses.ListEventInDay;
import modelClasses.MovementProcess;
import modelClasses.PointLogbook;
import modelClasses.Schedule;
import modelClasses.UnidentifiedLog;
import modelClasses.Violation;
import modelClasses.WidgetStatus;
import modelClasses.event.EventAdditionalData;
import modelClasses.event.EventAnnotationData;
import modelClasses.event.EventTypeInfo;
import modelClasses.ifta.IFTAFuel;
import modelClasses.responses.TransferEvent;
import org.json.JSONObject;
import services.BluetoothService;

/**
 * Static helpers that store events, queue them for transfer and derive hours and distances. Most
 * failures are reported to Firebase Crashlytics and swallowed, so callers get null, 0 or false
 * instead of an exception.
 */
public class EventBL {

    /**
     * The event is serialized to JSON as the transfer data, under the event's driver. motive is a
     * TransferMotive ordinal.
     */
    public static void AddEventToTransfer(Event event, int motive, int transfertype) {
        try {
            Gson gson = new Gson();
            Transfer transfer = new Transfer();
            String sEvent = gson.toJson(event);
            transfer.setData(sEvent);
            transfer.setHosDriverId(event.getHosDriverId());
            transfer.setMotive(motive);
            TransferBL.AddTransferToTransfer(transfer);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.AddDriverToTransfer: ", ex.getMessage());
        }
    }

    /**
     * The active driver must be non-null.
     */
    public static void ConfirmAddEvent(Event event) {
        Driver driver = MySingleton.getInstance().getActiveDriver();
        Driver codriver = MySingleton.getInstance().getCoDriver();
        CheckDiagnosticForEvent(event, driver, codriver);
        Event eventAfter = GetAfter(driver.getHosDriverId(), event.getTimestamp());
        if (eventAfter != null) {
            // The following duty status now starts from this new event, so its old status and
            // client data 0 are chained from the new event's new status and client data 1. It is
            // updated before the new event is stored.
            eventAfter.setOldDriverStatus(event.getNewDriverStatus());
            eventAfter.setClientData0(event.getClientData1());
            UpdateEvent(eventAfter);
            // A null third argument can only bind to the EventInformation overload, because an int
            // parameter cannot take null.
            AddEventToTransfer(eventAfter, Core.TransferMotive.ADD_EDITED_EVENT.ordinal(),  null);
        }
        AddEvent(event);
        AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(),  null);
    }

    public static Event GetAfter(int hosDriverId, long timeStamp) {
        Event event = null;
        try {
            // The types go in as a quoted, comma-separated list of enum ordinals, such as
            // '<DUTY_STATUS>','<ALLOWED_CONDITIONS>'. Reordering EventType changes these values.
            String typeDS = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            typeDS += ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";
            event = MySQLClass.getInstance(MyApplication.GetAppContext()).GetAfterEvent(hosDriverId, typeDS, timeStamp);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetBefore: ", ex.getMessage());
        }
        return event;
    }

    public static Event GetBefore(int hosDriverId, long timeStamp) {
        Event event = null;
        try {
            String typeDS = "'" + EventType.DUTY_STATUS.ordinal() + "'";
            typeDS += ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";
            event = MySQLClass.getInstance(MyApplication.GetAppContext()).GetBeforeEvent(hosDriverId, "", typeDS, timeStamp);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetBefore: ", ex.getMessage());
        }
        return event;
    }

    /**
     * isNewProfile is unboxed, so a null value throws here. Nothing happens when there is no
     * vehicle profile.
     */
    public static void SetVehicleProfileInfo(Header header, Boolean isNewProfile) {
        VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
        if (vehicleProfile != null) {
            header.setTractorNumber(vehicleProfile.getTractorNumber());
            header.setTractorVin(vehicleProfile.getTractorVin());
            header.setTractorPlate(vehicleProfile.getTractorLicensePlate());
            header.setTrailerNumber(vehicleProfile.getTrailerNumber());
            header.setTrailerPlate(vehicleProfile.getTrailerLicensePlate());
            header.setTrailer2Number(vehicleProfile.getTrailerNumber2());
            header.setTrailer2Plate(vehicleProfile.getTrailerLicensePlate2());
            header.setHosAssetId(vehicleProfile.getHosAssetId());
            if (vehicleProfile.getTrailerNumber3() != null && vehicleProfile.getTrailerNumber3().length() > 0) {
                // A third trailer is packed into the second trailer's fields with "&", so "T2" and
                // "T3" become "T2&T3".
                header.setTrailer2Number(header.getTrailer2Number() + "&" + vehicleProfile.getTrailerNumber3());
                header.setTrailer2Plate(header.getTrailer2Plate() + "&" + vehicleProfile.getTrailerLicensePlate3());
            }
            // The visual and offset miles are copied only for a new profile.
            if (isNewProfile) {
                header.setVisualVehicleMiles(vehicleProfile.getVisualVehicleMile());
                header.setOffsetVehicleMiles(vehicleProfile.getOffsetVehicleMile());
            }
        }
    }

    /**
     * Exemption mode holds when an exemption event is at or before currentTimestamp and the entry
     * right after it in the list is at or after currentTimestamp, or there is no later entry. The
     * next entry may have any event code. With an exemption at 100 and the next entry at 200,
     * timestamp 150 gives true and 250 gives false. An empty list gives false, and a null list is
     * reported and also gives false.
     */
    public static boolean ValidateEventInsideExemptionMode(long currentTimestamp, List<Event> exemptionEvents) {
        boolean exemptionMode = false;
        try {
            for (int i = 0; i < exemptionEvents.size(); i++) {
                Event eventAux = exemptionEvents.get(i);
                Event nextEvent = null;
                if (i < (exemptionEvents.size() - 1)) {
                    nextEvent = exemptionEvents.get(i + 1);
                }
                if (eventAux.getEventCode() == EventCode.EXEMPTION.getCode()) {
                    if (eventAux.getTimestamp() <= currentTimestamp) {
                        if (nextEvent == null) {
                            exemptionMode = true;
                            break;
                        }
                        if (nextEvent.getTimestamp() >= currentTimestamp) {
                            exemptionMode = true;
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.ValidateEventInsideExemptionMode: ", ex.getMessage());
        }
        return exemptionMode;
    }

    public static Event getNextToFirstPreviousDriving(int hosDriverId, long startDate, long endDate) {
        List<Event> events = GetEventsByTimestamps(hosDriverId, startDate, endDate);
        return getNextToFirstPreviousDriving(events);
    }

    public static void AddEventToTransfer(Event event, int motive, EventInformation eventInformation) {
        try {
            AddEventToTransfer(event, motive, event.getHosDriverId());
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.AddDriverToTransfer: ", ex.getMessage());
        }
    }

    public static void ConfirmAddEvent(Event event, Event eventAfter) {
        if (eventAfter != null) {
            eventAfter.setOldDriverStatus(event.getNewDriverStatus());
            eventAfter.setClientData0(event.getClientData1());
            UpdateEvent(eventAfter);
            AddEventToTransfer(eventAfter, Core.TransferMotive.ADD_EVENT.ordinal(),  null);
        }
        AddEvent(event);
        AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(),  null);
    }

    /**
     * Returns the first entry, in list order, for this driver that is strictly after timeStamp and
     * is a delete duty status or delete allowed conditions action. Returns null if there is none
     * or if the list is null.
     */
    public static Event GetAfter(int hosDriverId, long timeStamp, List<Event> events) {
        try {
            for (Event event : events) {
                if (event.getHosDriverId() == hosDriverId &&
                        event.getTimestamp() > timeStamp &&
                        (event.getEventType() == EventTypeAction.DELETE_DUTY_STATUS.toValue() ||
                                event.getEventType() == EventTypeAction.DELETE_ALLOWED_CONDITIONS.toValue()
                        )) {
                    return event;
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetAfter: ", ex.getMessage());
        }
        return null;
    }

    public static Event GetBefore(int hosDriverId, String events2Ignore, String eventTypes, long timeStamp) {
        Event event = null;
        try {
            event = MySQLClass.getInstance(MyApplication.GetAppContext()).GetBeforeEvent(hosDriverId, events2Ignore, eventTypes, timeStamp);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetBefore: ", ex.getMessage());
        }
        return event;
    }

    /**
     * Copies only the vehicle identity fields. Unlike the profile overload, it does not copy miles
     * and does not join a third trailer.
     */
    public static void SetVehicleProfileInfo(Header header, Header eventDuty) {
        header.setTractorNumber(eventDuty.getTractorNumber());
        header.setTractorVin(eventDuty.getTractorVin());
        header.setTractorPlate(eventDuty.getTractorPlate());
        header.setTrailerNumber(eventDuty.getTrailerNumber());
        header.setTrailerPlate(eventDuty.getTrailerPlate());
        header.setTrailer2Number(eventDuty.getTrailer2Number());
        header.setTrailer2Plate(eventDuty.getTrailer2Plate());
        header.setHosAssetId(eventDuty.getHosAssetId());
    }

    public static boolean ValidateEventInsideExemptionMode(Driver activeDriver, long currentTimestamp) {
        try {
            // The exemption events are read for the active driver and checked against
            // currentTimestamp. Any error gives false.
            List<Event> events = GetExemptionsEventsByTimestamps(activeDriver.getHosDriverId(), 0, 0);
            return ValidateEventInsideExemptionMode(currentTimestamp, events);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.ValidateEventInsideExemptionMode2: ", ex.getMessage());
        }
        return false;
    }

    /**
     * Scans from the end for the latest driving event that has an event after it, and returns that
     * next event. For [ON, D, OFF, D] the final D is skipped because nothing follows it, and OFF
     * (index 2) is returned. An empty list gives null.
     */
    private static Event getNextToFirstPreviousDriving(List<Event> events) {
        for (int i = events.size() - 1; i >= 0; i--) {
            Event event = events.get(i);
            // event type 1 with event code 3: driving duty status
            if (event.getEventType() == EventType.DUTY_STATUS.ordinal()
                    && event.getEventCode() == EventCode.DRIVING.ordinal() && i != events.size() - 1) {
                return events.get(i + 1);
            }
        }
        return null;
    }

    public static Event GetAfter(int hosDriverId, String eventTypes, long timeStamp) {
        Event event = null;
        try {
            event = MySQLClass.getInstance(MyApplication.GetAppContext()).GetAfterEvent(hosDriverId, eventTypes, timeStamp);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetAfter: ", ex.getMessage());
        }
        return event;
    }

    /**
     * Keeps only events with startDate <= timestamp <= endDate, both ends inclusive, before
     * searching.
     */
    public static Event getNextToFirstPreviousDriving(List<Event> list, long startDate, long endDate) {
        List<Event> events = new ArrayList<>();
        for (Event event : list) {
            if (event.getTimestamp() >= startDate && event.getTimestamp() <= endDate) {
                events.add(event);
            }
        }
        return getNextToFirstPreviousDriving(events);
    }

    /**
     * The header is written first, and its id becomes the event's header id. The event row is only
     * written when that id is above 0. Returns the header id, or 0 on failure. Callers test for a
     * value above 0 before queuing a transfer.
     */
    public static int AddEvent(Event event) {
        int result = 0;
        try {
            result = HeaderBL.AddHeader(event);
            if (result > 0) {
                event.setHosHeaderId(result);
                MySQLClass.getInstance(MyApplication.GetAppContext()).AddEvent(event);
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.AddDutyStatus: ", ex.getMessage());
        }
        return result;
    }

    /**
     * Applies only to automatically recorded driving events that have a co-driver. The copy
     * carries a reference to the original event id and has the driver and co-driver ids swapped.
     */
    public static void AssignEventToCoDriver(int driverId, Event eventDuty, Driver driver, Driver coDriver, String notes) {
        boolean isDriverNotLoggedInThisELD = false;
        try {
            if (isEventDrivingAutomatic(eventDuty) && eventDuty.getHosCoDriverId() > 0) {
                // The setters below act on this copy, so they do not change eventDuty.
                Event event = (Event) eventDuty.clone();
                List<Event> events = new ArrayList<>();
                // Duty Status edited event deleted for driver to assign it for codriver
                event.setEventType(EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER.toValue());
                event.setEventStatus(EventStatus.INACTIVE_CHANGED_REQUESTED.ordinal());
                event.setEventOrigin(EventOrigin.EDIT_REQUESTED_BY_OTHER_DRIVER.ordinal());
                event.setHosEventId(0);
                event.setHosEventReferenceId(eventDuty.getHosEventId());
                event.setHosDriverId(eventDuty.getHosCoDriverId());
                event.setHosCoDriverId(eventDuty.getHosDriverId());
                event.setRemark(notes);
                event.setDataCheckValue("00");
                events.add(event);

                // Duty Status off duty to be included for driver, replace the event lost because of assignment
                String typeDS = "'" + EventType.DUTY_STATUS.ordinal() + "'";
                typeDS += ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";
                // The driver's next duty status after the driving event is reused as a
                // reassignment record. If there is none, an OFF status stamped with the current
                // time in seconds is created instead.
                Event eventOFF = GetAfterEventWithOutStatus(driver.getHosDriverId(), typeDS, null, null, eventDuty.getTimestamp());
                if (eventOFF != null) {
                    eventOFF.setEventType(EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER.toValue());
                    eventOFF.setEventStatus(EventStatus.INACTIVE_CHANGED_REQUESTED.ordinal());
                    eventOFF.setEventOrigin(EventOrigin.EDIT_REQUESTED_BY_OTHER_DRIVER.ordinal());
                    // The reference id must be copied from the current event id before that id is
                    // reset to 0 on the next line; swapping the two would store 0 as the
                    // reference.
                    eventOFF.setHosEventReferenceId(eventOFF.getHosEventId());
                    eventOFF.setHosEventId(0);
                } else {
                    eventOFF = new Event();
                    eventOFF.setNewDriverStatus("OFF");
                    eventOFF.setHosEventId(0);
                    eventOFF.setTimestamp((long) (System.currentTimeMillis() / 1000d));
                    eventOFF.setEventType(EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER.toValue());
                    eventOFF.setEventStatus(EventStatus.INACTIVE_CHANGED_REQUESTED.ordinal());
                    eventOFF.setEventOrigin(EventOrigin.EDIT_REQUESTED_BY_OTHER_DRIVER.ordinal());
                    eventOFF.setHosEventReferenceId(0);
                    eventOFF.setRemark(notes);
                }
                eventOFF.setHosDriverId(eventDuty.getHosCoDriverId());
                eventOFF.setHosCoDriverId(eventDuty.getHosDriverId());
                eventOFF.setDataCheckValue("00");
                events.add(eventOFF);

                // Transfer for codriver
                if (DriverBL.isDriverLoggedInThisELD(eventDuty.getHosCoDriverId(), -1) > 0) { // codriver logged In in this device
                    event.setEventType(EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER_LOCAL.toValue());
                    event.setEventStatus(EventStatus.INACTIVE_CHANGED_REQUESTED.ordinal());
                    event.setEventOrigin(EventOrigin.EDIT_REQUESTED_BY_OTHER_DRIVER.ordinal());
                    // AddEvent(event) replaces this event's header id with the new header's id.
                    event.setHosEventReferenceId(eventDuty.getHosHeaderId());
                    AddEvent(event);
                    eventOFF.setEventType(EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER_LOCAL.toValue());
                    eventOFF.setEventStatus(EventStatus.INACTIVE_CHANGED_REQUESTED.ordinal());
                    eventOFF.setEventOrigin(EventOrigin.EDIT_REQUESTED_BY_OTHER_DRIVER.ordinal());
                    eventOFF.setHosEventReferenceId(eventOFF.getHosHeaderId());
                    AddEvent(eventOFF);
                } else {
                    isDriverNotLoggedInThisELD = true;
                }

                if (isDriverNotLoggedInThisELD) {
                    Gson gson = new Gson();
                    HOSTransfer eventData = new HOSTransfer<>();
                    eventData.setHosDriverId(coDriver.getHosDriverId());
                    eventData.setType(Core.TransferType.ASSIGN_DUTY_STATUS_TO_CO_DRIVER.getCode());
                    eventData.setStatus(Core.TransferStatus.UNKNOWN.ordinal());
                    TransferEventType4 transferEventType4 = new TransferEventType4();
                    transferEventType4.setEventList(events);
                    // The event list is serialized inside HOSTransfer, which is serialized again
                    // as the Transfer data. The inner record names coDriver, and the outer record
                    // names driver, so coDriver must be non-null on this path.
                    eventData.setData(gson.toJson(transferEventType4));
                    Transfer transfer = new Transfer();
                    transfer.setData(gson.toJson(eventData));
                    transfer.setHosDriverId(driver.getHosDriverId());
                    transfer.setMotive(Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
                    TransferBL.AddTransferToTransfer(transfer);
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.AssignEventToCoDriver: ", ex.getMessage());
        }
    }

    /**
     * Uses the current vehicle profile's tractor unless the last event in the range names a
     * different tractor; in that case that tractor is used. Returns 0 when there is no profile or
     * on error.
     */
    public static double CalculateDistanceToday(Driver driver, long startTime, long endTime) {
        try {
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            if (vehicleProfile != null) {
                LogbookCMV logbookCMV = new LogbookCMV();
                logbookCMV.setNumber(vehicleProfile.getTractorNumber());
                logbookCMV.setVin(vehicleProfile.getTractorVin());
                List<Event> events = GetEventsByTimestamps(driver.getHosDriverId(), startTime, endTime);
                if (events != null && events.size() > 0) {
                    Event event = events.get(events.size() - 1);
                    if (!EventBL.isSameVehicleProfileCMV(logbookCMV.getNumber(), logbookCMV.getVin(), event.getTractorNumber(), event.getTractorVin())) {
                        logbookCMV.setNumber(event.getTractorNumber());
                        logbookCMV.setVin(event.getTractorVin());
                    }
                }
                ExportBL.SetOdometerAndEngineHoursInformation(events, logbookCMV, startTime, endTime, driver.getHosDriverId());
                logbookCMV.CalculateDistanceToday();
                return logbookCMV.getDistanceToday();
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.CalculateDistanceToday: ", ex.getMessage());
        }
        return 0;
    }

    /**
     * Driving time is returned in hours, calculated from second timestamps; for example, 5400 s
     * becomes 1.5 h.
     */
    public static double CalculateDrivingTime(int hosDriverId, String events2Ignore, long startTime, long endTime) {
        double totalDuration = 0;
        String typeDS = "'" + EventType.DUTY_STATUS.ordinal() + "'";
        String statusActive = "'" + EventStatus.ACTIVE.ordinal() + "'";
        List<Event> events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(hosDriverId, events2Ignore, startTime, endTime, statusActive, null, typeDS, null, null, null, "ASC", 0);
        Event eventBefore = GetBefore(hosDriverId, events2Ignore, typeDS, startTime);
        if (eventBefore != null && "D".equals(GetNewDutyStatus(eventBefore)) && events.size() > 0) {
            long difference = events.get(0).getTimestamp() - startTime;
            totalDuration += (difference / 3600d);
        }
        if (events != null && events.size() > 0) {
            totalDuration += sumDrivingBetweenTimestamps(events, startTime, endTime);
        } else {
            // If no events fall in the window but the status before startTime was driving, the
            // whole window counts. A window of 7200 s gives 2.0 h.
            if (eventBefore != null && "D".equals(GetNewDutyStatus(eventBefore))) {
                long difference = endTime - startTime;
                totalDuration += (difference / 3600d);
            }
        }
        return totalDuration;
    }

    public static boolean ChangeJurisdiction(Driver driver, Event eventDuty)  {
        boolean result = false;
        try {
            // A null event gives false. Otherwise the result is true when its jurisdiction code
            // differs from the driver's.
            if (eventDuty == null) {
                return result;
            }
            if(eventDuty.getJurisdictionCode() != driver.getJurisdictionCode()){
                result = true;
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.ChangeJurisdiction: ", ex.getMessage());
        }
        return  result;
    }

    /**
     * The movement process and the locked driver are reset even when no event is recorded.
     */
    public static void CheckCloseUnidentifiedEvent(Driver driver, DriverConfig driverConfig) {
        try {
            long currentTimestamp = System.currentTimeMillis() / 1000;
            GPSLocation gpsLocation = Utils.GetGPSLocation();
            double calculationIntelliradarOdometer = Utils.GetLastReadOdometer();
            double calculationEngineHours = Utils.GetElapsedEngineHours();
            MovementSnapshotBL.resetProcess(MySingleton.getInstance().getMovementProcess());
            AlarmService.lockedDriver = null;
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            Event eventDutyStatus = null;
            if (vehicleProfile != null) {
                eventDutyStatus = GetLastActiveDutyStatusChangeUnidentified(vehicleProfile.getTractorNumber(), vehicleProfile.getTractorVin());
            }
            String lastStatusUnidentified = GetNewDutyStatus(eventDutyStatus);
            // The last unidentified status for this vehicle is still driving, so an automatic ON
            // event with driver ids 0 is recorded to close it.
            if (lastStatusUnidentified.equals("D")) {
                Event eventUnidentifiedAutomatically = new Event();
                eventUnidentifiedAutomatically.setMobileId(MySingleton.getInstance().getMobileId());
                eventUnidentifiedAutomatically.setHosClientId(eventDutyStatus.getHosClientId());
                eventUnidentifiedAutomatically.setTimestamp(currentTimestamp);
                eventUnidentifiedAutomatically.setHosDriverId(0);
                eventUnidentifiedAutomatically.setHosCoDriverId(0);
                SetVehicleProfileInfo(eventUnidentifiedAutomatically, eventDutyStatus);
                SetLocationInfoAutomatic(eventUnidentifiedAutomatically, MySingleton.getInstance().getMobileId(), gpsLocation);
                eventUnidentifiedAutomatically.setDistanceLastCoordinates(gpsLocation.getDistanceLastCoordinates());
                eventUnidentifiedAutomatically.setVehicleMiles(calculationIntelliradarOdometer);
                eventUnidentifiedAutomatically.setElapsedEngineHours(calculationEngineHours);
                eventUnidentifiedAutomatically.setOffsetVehicleMiles(eventDutyStatus.getOffsetVehicleMiles());
                eventUnidentifiedAutomatically.setVisualVehicleMiles(eventDutyStatus.getVisualVehicleMiles());
                eventUnidentifiedAutomatically.setType(Core.HeaderType.EVENT.ordinal());
                eventUnidentifiedAutomatically.setOldDriverStatus("D");
                eventUnidentifiedAutomatically.setNewDriverStatus("ON");
                eventUnidentifiedAutomatically.setVerifiedTime(0L);
                eventUnidentifiedAutomatically.setClientData0(0);
                eventUnidentifiedAutomatically.setClientData1(0);
                eventUnidentifiedAutomatically.setEventStatus(EventStatus.ACTIVE.ordinal());
                eventUnidentifiedAutomatically.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                eventUnidentifiedAutomatically.setEventType(EventType.DUTY_STATUS.ordinal());
                eventUnidentifiedAutomatically.setEventCode(4);
                // While the cycle is changing, the event carries the old rule set and jurisdiction
                // instead of the driver's current ones.
                if (driverConfig != null && driverConfig.changeCycle()) {
                    eventUnidentifiedAutomatically.setHosRuleSetId(driverConfig.getOldRuleSet());
                    eventUnidentifiedAutomatically.setJurisdictionCode(driverConfig.getOldJurisdiction());
                } else {
                    eventUnidentifiedAutomatically.setHosRuleSetId(driver.getRuleSet());
                    eventUnidentifiedAutomatically.setJurisdictionCode(driver.getJurisdictionCode());
                }
                // Duration runs from the open driving event to now, in hours; 1800 s gives 0.5 h.
                eventUnidentifiedAutomatically.setDurationTime((currentTimestamp - eventDutyStatus.getTimestamp()) / (3600d));
                eventUnidentifiedAutomatically.setDriverLocationDesc("");
                // Driven miles are set only when both odometers are positive and increasing. For
                // example, 1200.5 - 1180.0 = 20.5.
                if(eventUnidentifiedAutomatically.getVehicleMiles() > 0 && eventDutyStatus.getVehicleMiles() > 0 && eventDutyStatus.getVehicleMiles() < eventUnidentifiedAutomatically.getVehicleMiles()) {
                    eventUnidentifiedAutomatically.setDrivenMiles(eventUnidentifiedAutomatically.getVehicleMiles() - eventDutyStatus.getVehicleMiles());
                }
                eventUnidentifiedAutomatically.setDataCheckValue(Utils.CalculateDataCheckValue(eventUnidentifiedAutomatically, null));
                eventUnidentifiedAutomatically.setExemption(Utils.isDriverUnderExemption(driver));
                CheckDiagnosticForEvent(eventUnidentifiedAutomatically, null, null);
                eventUnidentifiedAutomatically.setDiagnosticIndicator(IsDiagnostic(MySingleton.getInstance().getMobileId(), eventUnidentifiedAutomatically.getHosDriverId()) ? 1 : 0);
                eventUnidentifiedAutomatically.setMalFunctionIndicator(IsMalFunction(MySingleton.getInstance().getMobileId()) ? 1 : 0);
                eventUnidentifiedAutomatically.setEventSequenceId(GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                int id = EventBL.AddEvent(eventUnidentifiedAutomatically);
                // The transfer is queued only if the header and event were stored.
                if (id > 0) {
                    EventBL.AddEventToTransfer(eventUnidentifiedAutomatically, Core.TransferMotive.ADD_EVENT.ordinal(),  null);
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.CheckCloseUnidentifiedEvent: ", ex.getMessage());
        }
    }

    /**
     * Checks the engine synchronization and missing data diagnostics for the given event.
     */
    public static void CheckDiagnosticForEvent(Event event, Driver driver, Driver coDriver) {
        // Any exception ends the check silently and nothing is reported.
        try {
            if (MySingleton.getInstance().getVehicleProfile() != null) {
                // Only active events other than certifications are checked.
                int eventStatus = event.getEventStatus();
                EventStatus status = EventStatus.ACTIVE;
                if (eventStatus == status.ordinal() && event.getEventType() != EventType.CERTIFICATION.ordinal()) {
                    // Engine synchronization is scheduled only for events whose
                    // malfunction/diagnostic code is neither "2" nor "E", and only while
                    // BluetoothService.lasEngineState is true.
                    if (!event.getMalFunctionDiagnosticCode().equals("2")
                            && !event.getMalFunctionDiagnosticCode().equals("E") && BluetoothService.lasEngineState) {
                        AlarmService.doEngineSynchronizationDiagnosticSchedule(event.getTimestamp(), driver, coDriver,
                                event.getMobileId(), event.getVehicleMiles(), event.getElapsedEngineHours());
                    }
                    // The code is wrapped in single quotes, the same form Exist uses for its event
                    // type filter.
                    Event lastMissingDataDiagnostic = GetLastMalFunctionDiagnostic(event.getMobileId(),
                            "'" + Core.DiagnosticCode.MISSING_DATA.getCode() + "'");
                    int eventType = event.getEventType();
                    EventType type = EventType.DUTY_STATUS;
                    int ordinal = type.ordinal();
                    int diagnosticAdded = 1;
                    int noDriverId = 0;
                    // This is 1 for duty status or allowed-conditions events and 0 for every other
                    // type. Only those two types can raise a missing data diagnostic.
                    int isDutyStatusEvent = eventType != ordinal
                            && event.getEventType() != EventType.ALLOWED_CONDITIONS.ordinal() ? 0 : 1;
                    // Record a missing data diagnostic when moving without a previous one still active
                    if (Utils.GetLastSpeed().intValue() >= Core.VELOCITY_IN_MOTION.intValue() && isDutyStatusEvent != 0
                            && (driver == null || driver.getExemption() == 0) && Utils.isMissingData(event)
                            && (lastMissingDataDiagnostic == null || lastMissingDataDiagnostic.getEventCode() == 4)) {
                        // A new diagnostic is recorded only when none exists yet or the last one
                        // has code 4. One with code 3 still blocks it, so no duplicate is logged
                        // while one is active.
                        Event diagnosticEvent = new Event();
                        diagnosticEvent.setMobileId(event.getMobileId());
                        diagnosticEvent.setHosClientId(event.getHosClientId());
                        diagnosticEvent.setTimestamp(event.getTimestamp());
                        diagnosticEvent.setHosDriverId(event.getHosDriverId());
                        diagnosticEvent.setHosCoDriverId(event.getHosCoDriverId());
                        diagnosticEvent.setHosRuleSetId(event.getHosRuleSetId());
                        diagnosticEvent.setJurisdictionCode(event.getJurisdictionCode());
                        SetVehicleProfileInfo(diagnosticEvent, event);
                        diagnosticEvent.setCity("");
                        diagnosticEvent.setState("");
                        diagnosticEvent.setLatitude("");
                        diagnosticEvent.setLongitude("");
                        diagnosticEvent.setDistanceLastCoordinates(0);
                        diagnosticEvent.setVehicleMiles(event.getVehicleMiles());
                        diagnosticEvent.setElapsedEngineHours(event.getElapsedEngineHours());
                        VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
                        if (vehicleProfile != null) {
                            diagnosticEvent.setOffsetVehicleMiles(vehicleProfile.getOffsetVehicleMile());
                            diagnosticEvent.setVisualVehicleMiles(vehicleProfile.getVisualVehicleMile());
                        }
                        diagnosticEvent.setType(Core.HeaderType.EVENT.ordinal());
                        diagnosticEvent.setOldDriverStatus("");
                        diagnosticEvent.setNewDriverStatus("DIAG");
                        diagnosticEvent.setVerifiedTime(0L);
                        diagnosticEvent.setClientData0(0);
                        diagnosticEvent.setClientData1(0);
                        diagnosticEvent.setEventSequenceId(GetEventSequenceId(event.getMobileId()));
                        diagnosticEvent.setEventStatus(status.ordinal());
                        diagnosticEvent.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                        diagnosticEvent.setEventType(EventType.DIAGNOSTIC.ordinal());
                        // Code 3 is what the clearing check below looks for, and the recording
                        // check above waits for code 4 before logging again.
                        diagnosticEvent.setEventCode(3);
                        diagnosticEvent.setDriverLocationDesc("");
                        diagnosticEvent.setDrivenMiles(0.0);
                        diagnosticEvent.setDiagnosticIndicator(0);
                        diagnosticEvent.setMalFunctionIndicator(0);
                        diagnosticEvent.setMalFunctionDiagnosticCode("3");
                        diagnosticEvent.setDataCheckValue(Utils.CalculateDataCheckValue(diagnosticEvent, driver));
                        diagnosticEvent.setExemption(event.getExemption());
                        // Only a stored diagnostic is queued for transfer and schedules a
                        // positioning malfunction check. A failed insert leaves diagnosticAdded at
                        // 0, so the clearing step may still run.
                        if (AddEvent(diagnosticEvent) > 0) {
                            AddEventToTransfer(diagnosticEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                            Core.ScheduleType scheduleType = Core.ScheduleType.POSITIONING_MALFUNCTION;
                            List<Schedule> schedules = ScheduleBL.GetSchedulesByType(scheduleType.ordinal());
                            // At most one positioning malfunction schedule is added, due 60
                            // seconds after the event; for example, an event at 1,700,000,000
                            // schedules 1,700,000,060.
                            if (schedules == null || schedules.size() == 0) {
                                ScheduleBL.AddSchedule(new Schedule(scheduleType.ordinal(), 0, event.getTimestamp() + 60L,
                                        0L, "", ""));
                            }
                        } else {
                            diagnosticAdded = 0;
                        }
                    } else {
                        diagnosticAdded = 0;
                    }
                    // Clear the missing data diagnostic once no event since it lacks data
                    if (Utils.CanadaCertification() && lastMissingDataDiagnostic != null
                            && lastMissingDataDiagnostic.getEventCode() == 3 && diagnosticAdded == 0) {
                        // Without a driver the lookup uses driver id 0.
                        List<Event> events = GetEventsByTimestamps(driver != null ? driver.getHosDriverId() : noDriverId,
                                lastMissingDataDiagnostic.getTimestamp(), 0L);
                        // The current event is scanned too when it is a duty status or
                        // allowed-conditions event, the same types that can raise the diagnostic.
                        if (event.getEventType() == type.ordinal()
                                || event.getEventType() == EventType.ALLOWED_CONDITIONS.ordinal()) {
                            events.add(event);
                        }
                        for (Event listedEvent : events) {
                            if (Utils.isMissingData(listedEvent)) {
                                // Any event since the diagnostic that still lacks data keeps the
                                // diagnostic in place.
                                return;
                            }
                        }
                        checkMissingDataDiagnostic();
                    }
                }
            }
        } catch (Exception e) {}
    }

    public static void ConfirmAddEventOld(Event newEvent, Event nextEvent) {
        if (nextEvent != null) {
            // The following event is relinked before the new one is added, so its old status and
            // ClientData0 match the new event's new status and ClientData1. Both events are queued
            // for transfer.
            nextEvent.setOldDriverStatus(newEvent.getNewDriverStatus());
            nextEvent.setClientData0(newEvent.getClientData1());
            UpdateEvent(nextEvent);
            AddEventToTransfer(nextEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
        }
        AddEvent(newEvent);
        AddEventToTransfer(newEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
    }

    public static void CreateChangeJurisdiction(DriverConfig config, String mobileId) {
        try {
            // A jurisdiction change event is built only when the old or the new rule set is
            // Canadian.
            if (Utils.isCanada(config.getOldRuleSet()) || Utils.isCanada(config.getNewRuleSet())) {
                // The timestamp is in seconds.
                Event event = buildJurisdictionEvent(config.getNewJurisdiction(),
                        EventOrigin.AUTOMATICALLY_RECORDED.ordinal(),
                        MyApplication.GetAppContext()
                        .getString(R.string.text_remark_jurisdiction, String.valueOf(config.getNewJurisdiction())),
                        System.currentTimeMillis() / 1000L, config.getNewRuleSet(), mobileId);
                if (event != null) {
                    // Here the event is queued for transfer before it is stored, the reverse of
                    // the order used elsewhere in this class.
                    AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                    AddEvent(event);
                }
                // Notification 7 is removed and the last jurisdiction is reset even when no event
                // was built.
                LocalNotificationManager.getInstance().removeNotifications(7);
                JurisdictionDataManager.getInstance().setLastJurisdiction(null);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.ValidateChangeCycleAndJurisdiction: ", e.getMessage());
        }
    }

    public static PointLogbook CreatePointLogbookFromEvent(Event event, Driver driver, Context context,
            long startTimestamp, long endTimestamp, float graphWidth, float graphHeight) {
        // The driver must be non-null because it is read before the try.
        PointLogbook logbook = new PointLogbook(context, driver.getHosDriverId(), event.getHosCoDriverId());
        // An exception leaves the logbook partly filled, and it is still returned.
        try {
            // x places the event relative to startTimestamp across graphWidth.
            float x = GetXFromTimestamp(event.getTimestamp(), startTimestamp, graphWidth);
            float newMiddleYFromEventCode = logbook.getNewMiddleYFromEventCode(graphHeight, event.getEventCode(),
                    event.getEventType(), event.getClientData1(), driver, event);
            logbook.setCoordinates(new Coordinates(x, newMiddleYFromEventCode));
            logbook.setMotionAction(0);
            logbook.setEventType(event.getEventType());
            logbook.setEventCode(event.getEventCode());
            logbook.setEventOrigin(event.getEventOrigin());
            logbook.setEventStatus(event.getEventStatus());
            logbook.setEventName(event.getNewDriverStatus());
            logbook.setMiddleY(newMiddleYFromEventCode);
            logbook.setTimestamp(event.getTimestamp());
            logbook.setHosHeaderId(event.getHosHeaderId());
            logbook.setIsMiddlePoint(false);
            logbook.setRemark(event.getRemark());
            logbook.setLocation(event.getLocation());
            logbook.setDurationTime(event.getDurationTime());
        } catch (Exception e) {}
        return logbook;
    }

    //#region CRUD
    public static void DeleteAllEvents() {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteAllEvents();
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.DeleteAllEvents: ", ex.getMessage());
        }
    }

    /**
     * Delete the events older than 15 days.
     */
    public static void DeleteOldEvents() {
        List<Event> events;
        Calendar calendar;
        long defaultTimestamp;

        try {
            calendar = Calendar.getInstance();
            // The cutoff is 15 calendar days before now, converted to seconds to match event
            // timestamps.
            calendar.add(Calendar.DAY_OF_MONTH, -15);
            defaultTimestamp = calendar.getTimeInMillis() / 1000;

            events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(-1, "", 0, defaultTimestamp, null, null, null, null, null, null, "ASC", 0);

            // Each header is deleted only when its event row was deleted. A failed delete returns
            // 0 and keeps the header.
            for (Event event : events) {
                if (DeleteEvent(event.getHosHeaderId()) > 0)
                    HeaderBL.DeleteHeader(event.getHosHeaderId());
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.DeleteOldEvents: ", ex.getMessage());
        }
    }

    /**
     * Delete all the driver events.
     */
    public static void DeleteDriverEvents(int hosDriverId) {
        List<Event> events;

        // There is no try here, so a failing query throws to the caller.
        events = MySQLClass.getInstance(MyApplication.GetAppContext()).getDriverEventsToDelete(hosDriverId);

        for (Event event : events) {
            if (DeleteEvent(event.getHosHeaderId()) > 0)
                HeaderBL.DeleteHeader(event.getHosHeaderId());
        }
    }

    /**
     * Delete the ELD events selected for deletion at login, using a limit of 15 days ago.
     */
    public static void DeleteELDEventsInLogin() {
        long defaultTimestamp;
        List<Event> events;
        Calendar calendar;

        calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -15);
        defaultTimestamp = calendar.getTimeInMillis() / 1000;

        events = MySQLClass.getInstance(MyApplication.GetAppContext()).getELDEventsToDeleteInLogin(defaultTimestamp);

        for (Event event : events) {
            if (DeleteEvent(event.getHosHeaderId()) > 0)
                HeaderBL.DeleteHeader(event.getHosHeaderId());
        }
    }

    /**
     * Delete the driver events selected for deletion at login.
     */
    public static void DeleteDriverEventsInLogin() {

        List<Event> events;

        events = MySQLClass.getInstance(MyApplication.GetAppContext()).getDriverEventsToDeleteInLogin();

        for (Event event : events) {
            if (DeleteEvent(event.getHosHeaderId()) > 0)
                HeaderBL.DeleteHeader(event.getHosHeaderId());
        }
    }

    /**
     * Delete Event by hos HeaderId
     */
    private static int DeleteEvent(int hosHeaderId) {
        // Returns 0 on any exception, so callers keep the header.
        int result = 0;

        try {
            result = MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteEvent(hosHeaderId);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.DeleteEvent: ", ex.getMessage());
        }

        return result;
    }

    /**
     * Delete Event by HeaderId
     */
    public static void DeleteEventByHosHeaderId(int headerId) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteEventByHosHeaderId(headerId);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.DeleteEventByHosHeaderId: ", ex.getMessage());
        }
    }

    //#endregion

    public static boolean DriverChangeCycle(Driver driver, Event event) {
        if (event != null) {
            try {
                // The driver must be non-null. A null driver is caught and reported, and the
                // method returns false.
                int ruleSetChanged = event.getHosRuleSetId() != driver.getRuleSet() ? 1 : 0;
                int hosRuleSetId = event.getHosRuleSetId();
                int ruleSet = driver.getRuleSet();
                // Returns true only for a change between two different Canadian rule sets; a move
                // into or out of Canada returns false.
                if (ruleSetChanged != 0 && Utils.isCanada(hosRuleSetId) && Utils.isCanada(ruleSet)) {
                    return true;
                }
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("EventBL.DriverChangeCycle: ", e.getMessage());
            }
        }
        return false;
    }

    /**
     * Looks back from now to the given timestamp, stopping at a reset, for an event with short haul enabled.
     */
    public static boolean DriverUsedShortHaul(Driver driver, long fromTimestamp) {
        if (driver != null) {
            try {
                List<Event> events = GetEventsByTimestamps(driver.getHosDriverId(), fromTimestamp,
                        System.currentTimeMillis() / 1000L);
                // Scans from the last event backward. A reset of type 1 or 2 ends the search with
                // false before older events are looked at.
                for (int index = events.size() - 1; index >= 0; index--) {
                    Event event = events.get(index);
                    if (event.getResetType() == 1 || event.getResetType() == 2) {
                        return false;
                    }
                    EventAdditionalData data = GetEventAdditionalData(event);
                    if (data != null && data.getShortHaulEnabled() == 1) {
                        return true;
                    }
                }
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("EventBL.EnabledShortHaulInDriver: ", e.getMessage());
            }
        }
        return false;
    }

    public static void EditEventCarrierEdit(Event originalEvent, Event editedEvent, Event previousEvent,
            List<Event> changedEvents) {
        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
        if (Utils.isFlavorAllowToUseAllPermission()) {
            int hosDriverId;
            long fromTimestamp;
            long toTimestamp;
            // Editing a driving event disables the events it covers. If the status changes, that
            // runs up to the next header; if the event only moves later, it covers the gap between
            // the old and new start.
            if ("D".equals(originalEvent.getNewDriverStatus())) {
                Header header = GetAfter(originalEvent.getHosDriverId(), originalEvent.getTimestamp());
                if (header != null) {
                    if (!editedEvent.getNewDriverStatus().equals(originalEvent.getNewDriverStatus())) {
                        disableIntermediateEventsAllPermission(originalEvent.getHosDriverId(),
                                originalEvent.getTimestamp(), header.getTimestamp());
                    } else if (originalEvent.getTimestamp() < editedEvent.getTimestamp()) {
                        hosDriverId = originalEvent.getHosDriverId();
                        fromTimestamp = originalEvent.getTimestamp();
                        toTimestamp = editedEvent.getTimestamp();
                        disableIntermediateEventsAllPermission(hosDriverId, fromTimestamp, toTimestamp);
                    }
                }
            } else if (originalEvent.getTimestamp() > editedEvent.getTimestamp() && previousEvent != null
                    && "D".equals(previousEvent.getNewDriverStatus())) {
                hosDriverId = originalEvent.getHosDriverId();
                fromTimestamp = editedEvent.getTimestamp();
                toTimestamp = originalEvent.getTimestamp();
                disableIntermediateEventsAllPermission(hosDriverId, fromTimestamp, toTimestamp);
            }
        }
        Calendar instance = Calendar.getInstance();
        EventStatus status = EventStatus.INACTIVE_CHANGED;
        // The original event stays stored but becomes inactive, with the edit time in seconds.
        originalEvent.setEventStatus(status.ordinal());
        originalEvent.setEditedTime(instance.getTimeInMillis() / 1000L);
        UpdateEvent(originalEvent);
        changedEvents.add(originalEvent);
        if (previousEvent != null) {
            editedEvent.setOldDriverStatus(previousEvent.getNewDriverStatus());
            editedEvent.setClientData0(previousEvent.getClientData1());
        }
        Event nextEvent = GetAfter(originalEvent.getHosDriverId(), editedEvent.getTimestamp());
        // A following event with the same duty status as the edited one is made inactive too.
        // Otherwise, if the edited status differs from the previous one, the following event is
        // relinked so its old status and ClientData0 follow the edited event.
        if (nextEvent != null && GetNewDutyStatus(nextEvent).equals(GetNewDutyStatus(editedEvent))) {
            nextEvent.setEventStatus(status.ordinal());
            nextEvent.setEditedTime(instance.getTimeInMillis() / 1000L);
            UpdateEvent(nextEvent);
            changedEvents.add(nextEvent);
        } else if (nextEvent != null && !GetNewDutyStatus(previousEvent).equals(GetNewDutyStatus(editedEvent))) {
            nextEvent.setOldDriverStatus(editedEvent.getNewDriverStatus());
            nextEvent.setClientData0(editedEvent.getClientData1());
            UpdateEvent(nextEvent);
            changedEvents.add(nextEvent);
        }
        // An automatic driving event keeps an inactive copy of the edit
        if (isEventDrivingAutomatic(originalEvent)) {
            Event inactiveCopy = (Event) editedEvent.clone();
            // Zero clears the id carried over by the clone, so the copy does not share the edited
            // event's id.
            inactiveCopy.setHosEventId(0);
            inactiveCopy.setEventStatus(status.ordinal());
            inactiveCopy.setEventOrigin(EventOrigin.EDIT_REQUESTED_BY_OTHER_DRIVER.ordinal());
            // The copy must take the edited time before the active edited event resets it to zero
            // further down, so this order has to stay.
            inactiveCopy.setEditedTime(editedEvent.getEditedTime());
            inactiveCopy.setEventSequenceId(GetEventSequenceId(MySingleton.getInstance().getMobileId()));
            inactiveCopy.setDataCheckValue(Utils.CalculateDataCheckValue(inactiveCopy, activeDriver));
            inactiveCopy.setAdditionalData(originalEvent.getAdditionalData());
            inactiveCopy.setRemark("");
            changedEvents.add(inactiveCopy);
            AddEvent(inactiveCopy);
            // The active edited event keeps the origin of the event it replaces; only the inactive
            // copy is marked as requested by another driver.
            editedEvent.setEventOrigin(originalEvent.getEventOrigin());
        }
        editedEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
        editedEvent.setEventSequenceId(GetEventSequenceId(MySingleton.getInstance().getMobileId()));
        editedEvent.setDataCheckValue(Utils.CalculateDataCheckValue(editedEvent, activeDriver));
        editedEvent.setAdditionalData(originalEvent.getAdditionalData());
        editedEvent.setEditedTime(0L);
        UpdateEvent(editedEvent);
        changedEvents.add(editedEvent);
    }

    /**
     * Restores the short haul setting of the driver from the events of the current shift.
     */
    public static void EnabledShortHaulInDriver(Driver driver, boolean isActiveDriver) {
        if (driver != null) {
            try {
                DriverAcum acum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
                // Nothing happens when the driver has no accumulated record.
                if (acum != null) {
                    List<Event> events = GetEventsByTimestamps(driver.getHosDriverId(), acum.getShiftStartTimestamp(),
                            System.currentTimeMillis() / 1000L);
                    // Uses the same backward scan from shift start. The first event with short
                    // haul enabled copies its flag and timestamp to the driver, stores it, and
                    // sets it as active driver or co-driver. A reset or no match leaves the driver
                    // unchanged.
                    for (int index = events.size() - 1; index >= 0; index--) {
                        Event event = events.get(index);
                        if (event.getResetType() == 1 || event.getResetType() == 2) {
                            return;
                        }
                        EventAdditionalData data = GetEventAdditionalData(event);
                        if (data != null && data.getShortHaulEnabled() == 1) {
                            driver.setShortHaulEnabled(data.getShortHaulEnabled());
                            driver.setShortHaulTimestamp(data.getShortHaulTimestamp());
                            DriverBL.UpdateDriver(driver);
                            if (isActiveDriver) {
                                MySingleton.getInstance().setActiveDriver(driver);
                                return;
                            }
                            MySingleton.getInstance().setCoDriver(driver);
                            return;
                        }
                    }
                    return;
                }
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("EventBL.EnabledShortHaulInDriver: ", e.getMessage());
            }
        }
    }

    public static boolean EventInsideOfDay(Event event, long dayStart, long dayEnd) {
        // Both bounds are inclusive.
        return event.getTimestamp() >= dayStart && event.getTimestamp() <= dayEnd;
    }

    public static Event Exist(Event event) {
        try {
            String eventTypes = "'" + event.getEventType() + "'";
            long timestamp = event.getTimestamp();
            long timestamp1 = event.getTimestamp();
            // Only stored events with the same driver, mobile id, exact timestamp and event type
            // are compared, and a match is by sequence id. Returns null when none match or on
            // error.
            for (Event storedEvent : MySQLClass.getInstance(MyApplication.GetAppContext())
                    .GetEvents(event.getHosDriverId(), event.getMobileId(), timestamp, timestamp1, null, null,
                    eventTypes, null, null, null, "DESC", 0)) {
                if (storedEvent.getEventSequenceId() == event.getEventSequenceId()) {
                    return storedEvent;
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.Exist: ", e.getMessage());
        }
        return null;
    }

    public static int ExistEventBySequenceId(Event event, List<Event> events) {
        int index = 0;
        try {
            // Returns the first matching index, or -1 when none matches or on error.
            for (; index < events.size(); index++) {
                if (event.getEventSequenceId() == events.get(index).getEventSequenceId()) {
                    return index;
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.ExistEventBySequenceId: ", e.getMessage());
        }
        return -1;
    }

    public static Boolean ExistVehicleProfileCMV(Event event, List<CMV> cmvs) {
        // An empty list gives FALSE.
        for (CMV cmv : cmvs) {
            if (isSameVehicleProfileCMV(cmv.getTractorNumber(), cmv.getTractorVin(), event.getTractorNumber(),
                    event.getTractorVin())) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    /**
     * Ends personal use or yard move for a Canadian driver, switching to driving or on duty.
     */
    public static void ExitOfPersonalUseYardMove(Driver driver, Driver coDriver) {
        try {
            if (Utils.isCanada(driver.getRuleSet())) {
                int canDrive = 1;
                Event lastDutyStatus = GetLastActiveDutyStatus(driver, true);
                // A null last duty status throws here and is reported, so no event is built.
                boolean isPersonalUse = "PU".equals(lastDutyStatus.getNewDriverStatus());
                boolean isYardMove = "YM".equals(lastDutyStatus.getNewDriverStatus());
                if (isPersonalUse || isYardMove) {
                    if (coDriver != null) {
                        Event coDriverDutyStatus = GetLastActiveDutyStatus(coDriver, false);
                        // A co-driver who is already driving blocks an automatic switch to
                        // driving.
                        if (coDriverDutyStatus != null && "D".equals(coDriverDutyStatus.getNewDriverStatus())) {
                            canDrive = 0;
                        }
                    }
                    // Switches to driving only when ECM speed is connected and the last speed is
                    // at least 5.0; otherwise it switches to on duty.
                    if (ECMDataManager.getInstance().isSpeedECMConnected()
                            && BluetoothService.getLastSpeed().getValue() >= 5.0 && canDrive != 0) {
                        buildToDrivingAutomatic(driver, coDriver, lastDutyStatus,
                                EventOrigin.AUTOMATICALLY_RECORDED.ordinal(), null);
                    } else {
                        buildOnDutyAutomatic(driver, coDriver, lastDutyStatus,
                                EventOrigin.AUTOMATICALLY_RECORDED.ordinal(), null);
                    }
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.ExitOfPersonalUseYardMove: ", e.getMessage());
        }
    }

    public static boolean FinalEventOfDay(Event event, long dayStart, long dayEnd, List<Event> events) {
        // An event missing from the list gives -1. With an empty list that equals size - 1 and the
        // method returns true; otherwise the first element's timestamp decides.
        int indexOf = events.indexOf(event);
        int size = events.size();
        boolean isFinal = true;
        if (indexOf == size - 1) {
            return true;
        }
        if (indexOf < events.size() - 1) {
            // The event is final when the next one starts after dayEnd.
            return events.get(indexOf + 1).getTimestamp() <= dayEnd ? false : isFinal;
        }
        return false;
    }

    public static Event FindEventDriving(Driver driver, long fromTimestamp, Event event) {
        if (driver != null && event != null) {
            try {
                List<Event> events = GetEventsByTimestamps(driver.getHosDriverId(), fromTimestamp, event.getTimestamp());
                // Returns the latest event with type 1 and code 3 between fromTimestamp and the
                // event's timestamp, or null if there is none.
                for (int index = events.size() - 1; index >= 0; index--) {
                    Event candidate = events.get(index);
                    if (candidate.getEventType() == EventType.DUTY_STATUS.ordinal() && candidate.getEventCode() == EventCode.DRIVING.ordinal()) {
                        return candidate;
                    }
                }
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("EventBL.FindEventDriving: ", e.getMessage());
            }
        }
        return null;
    }

	public static long FindNextShift(Driver driver, long timestamp) {
    	try {
    		if (driver != null) {
    			// Starting at timestamp + 1 leaves out an event at exactly the given timestamp.
    			// End 0 is passed as the open upper bound.
    			List<Event> events = GetEventsByTimestamps(driver.getHosDriverId(), (timestamp + 1), 0);
    			for (Event event : events) {
    				if (event.getResetType() == 1 || event.getResetType() == 2) {
    					return event.getTimestamp();
    				}
    			}
    		}
    	} catch (Exception e) {
    		Utils.SendErrorToFirebaseCrashlytics("EventBL.FindNextShift: ", e.getMessage());
    	}
    	// With no later reset, or on any error, the current time is returned in seconds, the same
    	// unit as event timestamps.
    	return System.currentTimeMillis() / 1000;
    }

	public static boolean FirstEventOfDay(Event e, long dayOrigin, long time0, List<Event> list) {
	    // The event is the first of its day unless the event just before it in the list is at or
	    // after dayOrigin.
	    boolean result = true;

        int index = list.indexOf(e);
		if (index == 0) {
			return true;
		} else if (index > 0) {
			Event before = list.get(index-1);
			if(before.getTimestamp() >= dayOrigin){
                result = false;
            }
		} else {
			// An event that is not in the list is never the first of a day.
			return false;
		}

	    return result;
	}

    public static List<Event> GetActiveEventsByTimestamp(int driverId, long time0, long time1) {
    	List<Event> list = new ArrayList<>();
    	try {
    		// Status and type filters are passed as comma-separated, single-quoted values.
    		String eventStatus = "'" + EventStatus.ACTIVE.ordinal() + "'";
    		list = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(driverId, "", time0, time1, eventStatus, null, null, null, null, null, "ASC",0);
    	} catch (Exception e) {
    		Utils.SendErrorToFirebaseCrashlytics("EventBL.GetActiveEventsByTimestamp: ", e.getMessage());
    	}
    	return list;
    }

    public static List<Event> GetActiveEventsByTimestampForPDF(int driverId, long time0, long time1) {
    	List<Event> list = new ArrayList<>();
    	try {
    		// This filter is built from type codes, where most other queries here use ordinals.
    		String eventType = "'" + EventType.DUTY_STATUS.getCode() + "'";
    		eventType += ",'" + EventType.ALLOWED_CONDITIONS.getCode() + "'";
    		eventType += ",'" + EventType.INTERMEDIATE_LOG.getCode() + "'";
    		eventType += ",'" + EventType.LOG_IN_OUT.getCode() + "'";
    		eventType += ",'" + EventType.ENGINE_ON_OFF.getCode() + "'";
    		eventType += ",'" + EventType.CERTIFICATION.getCode() + "'";

    		String eventStatus = "'" + EventStatus.ACTIVE.ordinal() + "'";
    		list = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(driverId, "", time0, time1, eventStatus, null, eventType, null, null, null, "ASC",0);
    	} catch (Exception e) {
    		Utils.SendErrorToFirebaseCrashlytics("EventBL.GetActiveEventsByTimestamp: ", e.getMessage());
    	}
    	return list;
    }

    public static String GetAdditionalData(Driver driver, DriverAcum driverAcum, Event newEvent, Event lastEvent) {
        String output = "";
        try {
            Gson gson = new Gson();

            EventAdditionalData newEventAdditionalData = new EventAdditionalData();
            // The manual odometer flag is carried over from the JSON already on the new event. An
            // absent or empty value gives 0.
            EventAdditionalData eventAdditionalData = new Gson().fromJson(newEvent.getAdditionalData(), EventAdditionalData.class);
            int manualValue = (eventAdditionalData != null) ? eventAdditionalData.getIsManualOdometer() : 0;
            newEventAdditionalData.setIsManualOdometer(manualValue);

            int maxOnDutyShiftHours = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode(), false, false);
	        //Conversion to hours
	        double lastEventElapsedHours = (lastEvent != null) ? (double)(newEvent.getTimestamp() - lastEvent.getTimestamp()) / 3600 : 0;
	        //Round to two decimals
	        double onAcumShift = Math.round(driverAcum.getOnShiftAcum() * 100.0) / 100.0;
	        double onAcumCycle = Math.round(driverAcum.getOnCycleAcum() * 100.0) / 100.0;
	        // Remaining cycle hours are the cycle limit minus the rounded accumulation. This can
	        // go negative once the limit is exceeded.
	        double remainingOnAcumCycle = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode()) - onAcumCycle;

	        newEventAdditionalData.setOnAcumShift(onAcumShift);
	        newEventAdditionalData.setOnAcumCycle(onAcumCycle);
	        newEventAdditionalData.setRemainingOnAcumCycle(remainingOnAcumCycle);

			EventAnnotationData eventAnnotationData = new EventAnnotationData();
			eventAnnotationData.setEventSequenceId(newEvent.getEventSequenceId());
			eventAnnotationData.setEpochTimestamp(newEvent.getTimestamp());

			newEventAdditionalData.setEventAnnotationData(eventAnnotationData);

	        if (lastEvent != null) {
	            if (lastEvent.getEventType() == EventType.ALLOWED_CONDITIONS.ordinal()) {
	                // A mileage delta is recorded only when the previous event is an allowed
	                // condition and the miles increased.
	                double deltaInAllowCondition = newEvent.getVehicleMiles() - lastEvent.getVehicleMiles();
                    if (deltaInAllowCondition > 0) {
                        newEventAdditionalData.setDeltaInAllowCondition(deltaInAllowCondition);
                    }
                }
            }

	        if (driver.getShortHaulEnabled() == 1 && !newStatusIsOffTime(lastEvent)) {
	            // Short-haul fields are copied only when shift hours plus the time since the last
	            // event reach the on-duty shift limit.
	            if ((onAcumShift + lastEventElapsedHours) >= maxOnDutyShiftHours) {
	                newEventAdditionalData.setShortHaulEnabled(driver.getShortHaulEnabled());
	                newEventAdditionalData.setShortHaulTimestamp(driver.getShortHaulTimestamp());
                }
            }

			output = gson.toJson(newEventAdditionalData);

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetAdditionalData: ", e.getMessage());
        }
        // Any failure yields an empty string, not null.
        return output;
    }

    public static Event GetAfterEvent(Event e, long time0, long time1, List<Event> list) {
        int index = list.indexOf(e);
        if (index < list.size() - 1) {
        	return list.get(index + 1);
        } else {
        	return null;
        }
    }

	public static Event GetAfterEventWithOutStatus(int driverId, String eventTypes, String eventCodes, String origins, long time) {
		Event event = null;
		try {
			event = MySQLClass.getInstance(MyApplication.GetAppContext()).GetAfterEventWithOutStatus(driverId, eventTypes, eventCodes, origins, time);
		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("EventBL.GetAfterEventWithOutStatus: ", e.getMessage());
		}
		return event;
	}

	public static Event GetAfterWithOutStatus(int driverId, long time) {
		Event event = null;
		try {
			String eventType = "'" + EventType.DUTY_STATUS.ordinal() + "'";
			eventType += ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";
			// Limit 1 in ascending order gives the first duty status or allowed condition event
			// strictly after time, whatever its status.
			List<Event> events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(driverId, "", (time + 1), 0, null, null, eventType, null, null, null, "ASC", 1);
			if (events != null && events.size() > 0) {
				event = events.get(0);
			}
		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("EventBL.GetAfterWithOutStatus: ", e.getMessage());
		}
		return event;
	}

	public static List<Event> GetAllEventsByDriverForExportELDDataCanada(int hosDriverId, String mobileId, long startDate, long endDate) {
		// There is no try block here, so database exceptions reach the caller.
		return MySQLClass.getInstance(MyApplication.GetAppContext()).GetAllEventsByDriverForExportELDDataCanada(hosDriverId, mobileId, startDate, endDate);
	}

    public static List<Event> GetAllEventsByTimestamps(int driverId, long time0, long time1) {
    	List<Event> list = new ArrayList<>();
    	try {
    		String type = "'" + EventType.DUTY_STATUS.ordinal() + "'";
    		type += ",'" + EventType.ENGINE_ON_OFF.ordinal() + "'";
    		type += ",'" + EventType.DIAGNOSTIC.ordinal() + "'";
    		// No status filter is passed here; duty status, engine and diagnostic events of every
    		// status are returned.
    		list = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(driverId, "", time0, time1, null, null, type, null, null, null, "ASC",0);
    	} catch (Exception e) {
    		Utils.SendErrorToFirebaseCrashlytics("EventBL.GetAllEventsByTimestamps: ", e.getMessage());
    	}
    	return list;
    }

    public static double GetAmountExemption(Event event0, Event event1, Driver driver) {
    	double hours = 0;
    	if (event0 != null && event1 != null && driver != null) {
	    	try {
                List<Event> list = GetExemptionsEventsByTimestamps(driver.getHosDriverId(), event0.getTimestamp(), event1.getTimestamp());
		    	for (int i = 0; i < list.size(); i++) {
		    		Event event = list.get(i);
		    		// A code 0 replaces the running total with the hours from event0 to this event
		    		// rather than adding to it.
		    		if (event.getEventCode() == 0) {
		    			// Dividing by 3600.0 keeps fractional hours: 5400 seconds gives 1.5.
		    			hours = Math.abs((event.getTimestamp() - event0.getTimestamp()) / 3600.0);
		    		} else if (event.getEventCode() == 1) {
		    			long onTimestamp = 0;
		    			for (int j = i + 1; j < list.size(); j++) {
		    				Event temp = list.get(j);
		    				if (temp.getEventCode() == 0) {
		    					onTimestamp = temp.getTimestamp();
		    					// the event right after this one is skipped
		    					i++;
		    					break;
		    				}
		    			}
		    			if (onTimestamp != 0) {
		    				hours += Math.abs((onTimestamp - event.getTimestamp()) / 3600.0);
		    			} else {
		    				hours += Math.abs((event1.getTimestamp() - event.getTimestamp()) / 3600.0);
		    			}
		    		}
		    	}
	    	} catch (Exception e) {
	    		Utils.SendErrorToFirebaseCrashlytics("EventBL.GetAmountExemption: ", e.getMessage());
	    	}
    	}
    	return hours;
    }

    public static Event GetBeforeByTractor(int driverId, long time, int vehicleProfileId) {
    	Event event = null;
    	try {
    		String eventType = "'" + EventType.DUTY_STATUS.ordinal() + "'";
    		eventType += ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";
    		event = MySQLClass.getInstance(MyApplication.GetAppContext()).GetBeforeEventByTractor(driverId, "", eventType, time, vehicleProfileId);
    	} catch (Exception e) {
    		Utils.SendErrorToFirebaseCrashlytics("EventBL.GetBefore: ", e.getMessage());
    	}
    	return event;
    }

    public static Event GetBeforeEvent(Event e, long time0, long time1, List<Event> list) {
        int index = list.indexOf(e);
        if (index == 0) {
        	return null;
        } else if (index > 0) {
            return list.get(index - 1);
        } else {
        	return null;
        }
    }

    public static List<Event> GetBeforeExemptionsByTimestamps(int driverId, long time0, long time1) {
    	List<Event> list = new ArrayList<>();
    	try {
    		String type = "'" + EventType.EXEMPTION.getCode() + "'";
    		String eventStatus = "'" + EventStatus.ACTIVE.ordinal() + "'";
    		list = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(driverId, "", time0, time1, eventStatus, null, type, null, null, null, "ASC",0);
    	} catch (Exception e) {
    		Utils.SendErrorToFirebaseCrashlytics("EventBL.GetBeforeExemptionsByTimestamps: ", e.getMessage());
    	}
    	return list;
    }

    public static List<CMV> GetCMVs(int hosDriverId, List<Event> events, VehicleProfile vehicleProfile) {
    	List<CMV> cmvs = new ArrayList<>();
    	try {
    		for (Event event : events) {
    			// Only events of this driver with both a tractor number and a VIN are considered.
    			// Of these, only event types 1 to 3 are kept.
    			if (event.getHosDriverId() == hosDriverId && event.getTractorNumber().length() > 0 && event.getTractorVin().length() > 0) {
	    			if (!isSameVehicleProfileCMV(vehicleProfile.getTractorNumber(), vehicleProfile.getTractorVin(), event.getTractorNumber(), event.getTractorVin()) &&
			                !ExistVehicleProfileCMV(event, cmvs) && event.getEventType() > 0 && event.getEventType() < 4) {
			    		CMV cmv = new CMV();
			    		cmv.setTractorNumber(event.getTractorNumber());
			    		// Hyphens are stripped from VINs before they are stored.
			    		cmv.setTractorVin(event.getTractorVin().replace("-",""));
			    		cmvs.add(cmv);
	    			}
    			}
    		}
    		// The current vehicle profile is always appended last. This happens after the loop so
    		// that it is never deduplicated away.
    		CMV cmv = new CMV();
    		cmv.setTractorNumber(vehicleProfile.getTractorNumber());
    		cmv.setTractorVin(vehicleProfile.getTractorVin().replace("-",""));
    		cmvs.add(cmv);
    	} catch (Exception e) {}
    	return cmvs;
    }

	public static List<Event> GetCarrierEditEvents(int driverId) {
		try {
			return MySQLClass.getInstance(MyApplication.GetAppContext()).GetCarrierEditEvents(driverId);
	    } catch (Exception e) {
	    	Utils.SendErrorToFirebaseCrashlytics("EventBL.GetCarrierEditEvents: ", e.getMessage());
	    }
		// Unlike the list queries here, a failure returns null rather than an empty list.
		return null;
	}

    public static List<Event> GetCertificationLoginLogoutDiagnosticMalfunctions(int driverId, long time0, long time1) {
    	List<Event> list = new ArrayList<>();
    	try {
    		String type = "'" + EventType.CERTIFICATION.ordinal() + "'";
    		type += ",'" + EventType.LOG_IN_OUT.ordinal() + "'";
    		type += ",'" + EventType.DIAGNOSTIC.ordinal() + "'";
    		String eventStatus = "'" + EventStatus.ACTIVE.ordinal() + "'";
    		list = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(driverId, "", time0, time1, eventStatus, null, type, null, null, null, "ASC", 0);
    	} catch (Exception e) {
    		Utils.SendErrorToFirebaseCrashlytics("EventBL.GetIgnitionsByTimestamps: ", e.getMessage());
    	}
    	return list;
    }

    private static Event GetCloseEvent(Event event, long timestamp, int groupCode){
		Event closeEvent = null;
		try {
			closeEvent = MySQLClass.getInstance(MyApplication.GetAppContext()).GetCloseEvent(
					event.getEventType(),
					timestamp,
					event.getHosDriverId(),
					event.getMobileId(),
					groupCode
			);
		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("EventBL.GetCloseEvent: ", e.getMessage());
		}
		return closeEvent;
	}

    public static long GetDayStartTime(long dayOrigin, long timestamp) {
	    // Whole days since dayOrigin are truncated, then added back to dayOrigin. With dayOrigin 0
	    // and timestamp 90000, 90000 / 86400 is 1.04, which truncates to 1 and gives 86400. Before
	    // dayOrigin, the cast truncates toward zero.
	    return (long)(dayOrigin + (int)((timestamp - dayOrigin) / 3600.0 / 24.0) * 24 * 3600.0);
    }

    public static List<Core.DiagnosticCode> GetDiagnosticsLogged(String mobileId, int driverId) {
        List<Core.DiagnosticCode> list = new ArrayList<>();
        try {
            // Every diagnostic code except the last enum value is checked.
            for (int i = 0; i < Core.DiagnosticCode.values().length - 1; i++) {
                Core.DiagnosticCode diagnosticCode = Core.DiagnosticCode.values()[i];
                Event event = GetLastMalFunctionDiagnostic(mobileId, "'" + diagnosticCode.getCode() + "'");
                // A code is reported when its latest event has event code 3 and belongs to this
                // driver as driver or co-driver. It is also reported for code "5" when the event
                // has no driver (id 0).
                if ((event != null && event.getEventCode() == 3 && (event.getHosDriverId() == driverId || event.getHosCoDriverId() == driverId)) ||
                        (event != null && event.getEventCode() == 3 && event.getHosDriverId() == 0 && event.getMalFunctionDiagnosticCode().equals("5"))) {
                    list.add(diagnosticCode);
                }
            }
        } catch(Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetDiagnosticLogged: ", e.getMessage());
        }
        return list;
    }

    public static String GetDutyStatus(String dutyStatus) {
        try {
	        if (dutyStatus.length() > 0) {
				// YM counts as ON; PU and ON-WT count as OFF. Any other status is returned
				// unchanged.
				switch (dutyStatus) {
				case "YM":
					dutyStatus = "ON";
					break;
				case "PU":
				case "ON-WT":
					dutyStatus = "OFF";
					break;
				}
	        } else {
	            dutyStatus = "";
	        }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.Get4DutyStatus: ", e.getMessage());
            dutyStatus = "";
        }
        return dutyStatus;
    }

    public static Event GetEarlierIgnitionOn(int driverId, Event e) {
    	if (e != null) {
	    	// The event itself is returned when it is already an engine event with code 1 or 2
	    	// from this device.
	    	if (e.getEventType() == EventType.ENGINE_ON_OFF.ordinal() &&
	    			e.getMobileId().equals(MySingleton.getInstance().getMobileId()) && (e.getEventCode() == 1 || e.getEventCode() == 2)) {
	    		return e;
	    	} else {
	    		List<Event> events = GetEventsByTimestamps(driverId, 0, e.getTimestamp());
		    	if (events != null) {
		    		// Otherwise events up to the given timestamp are scanned from newest to
		    		// oldest. The latest matching engine event from this device is returned.
		    		for (int i = events.size() - 1; i >= 0; i--) {
		    			if (events.get(i).getEventType() == EventType.ENGINE_ON_OFF.ordinal() && events.get(i).getMobileId().equals(MySingleton.getInstance().getMobileId()) && (events.get(i).getEventCode() == 1 || events.get(i).getEventCode() == 2)) {
		    				return events.get(i);
		    			}
		    		}
		    	}
	    	}
    	}
    	return null;
    }

    public static Event GetEvent(int driverId, long time) {
    	Event event = null;
    	try {
    		String eventType = "'" + EventType.DUTY_STATUS.ordinal() + "'";
    		eventType += ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";
    		String eventStatus = "'" + EventStatus.ACTIVE.ordinal() + "'";
    		// Descending order with limit 1 keeps only the latest active duty status or allowed
    		// condition row.
    		List<Event> events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(driverId, "", time, time, eventStatus, null, eventType, null, null, null, "DESC", 1);
			if (events != null && events.size() > 0) {
				event = events.get(0);
			}
    	} catch (Exception e) {
    		Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEvent: ", e.getMessage());
    	}
    	return event;
    }

    public static EventAdditionalData GetEventAdditionalData(Event event) {
    	try {
	    	// A null or empty JSON string yields null without trying to parse.
	    	if (event != null && event.getAdditionalData() != null && event.getAdditionalData().length() > 0) {
	    		return new Gson().fromJson(event.getAdditionalData(), EventAdditionalData.class);
	    	}
    	} catch (Exception e) {
    		Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventAdditionalData: ", e.getMessage());
    	}
		return null;
    }

	public static Event GetEventByFields(int eventType, long timestamp, int driverId, String mobileId, int eventSequenceId) {
		try {
			return MySQLClass.getInstance(MyApplication.GetAppContext()).GetEventByFields(eventType, timestamp, driverId, mobileId, eventSequenceId);
		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventByFields: ", e.getMessage());
			return null;
		}
	}

	public static Event GetEventByHeaderId(int headerId) {
	    try {
	        return MySQLClass.getInstance(MyApplication.GetAppContext()).GetEventByHeaderId(headerId);
	    } catch (Exception e) {
	        Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventByHeaderId: ", e.getMessage());
	        return null;
	    }
    }

	public static Event GetEventByHosEventId(int hosEventId) {
		try {
			return MySQLClass.getInstance(MyApplication.GetAppContext()).GetEventByHosEventId(hosEventId);
		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventByHosEventId: ", e.getMessage());
			return null;
		}
	}

    public static Event GetEventPS(int driverId, long time0, long time1) {
    	Event eventPS = null;
    	try {
    		String type = "'" + EventType.DUTY_STATUS.ordinal() + "'";
    		type += ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";
    		String eventStatus = "'" + EventStatus.ACTIVE.ordinal() + "'";
    		// Results are newest first, so the loop walks back in time from time1.
    		List<Event> events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(driverId, "", time0, time1, eventStatus, null, type, null, null, null, "DESC", 0);
    		if (events != null && !events.isEmpty()) {
                for (Event event : removingAutomaticDrivingEventsMarkedAsErrorFromList(events)) {
					String dutyStatus = GetNewDutyStatus(event);

					if (EventTypeInfo.DUTY_STATUS_D.getShortName().equals(dutyStatus)) {
						// The walk stops at the most recent driving event. Because eventPS is
						// overwritten on each match, the result is the oldest PS event after that
						// driving event.
						break;
					} else if (EventTypeInfo.DUTY_STATUS_ON_PS.getShortName().equals(dutyStatus)) {
						eventPS = event;
					}
				}
    		}
    	} catch (Exception e) {
    		Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventPSDriving: ", e.getMessage());
    	}
        return eventPS;
    }

    public static int GetEventSequenceId(String mobileId) {
        ELD eld = MySingleton.getInstance().getEld();

        int eventSequenceId = 0;

        try {
            if (eld != null) {
                eventSequenceId = eld.getLastSequenceId();
            } else {
                eventSequenceId = 0;
            }

            // Sequence ids stay in the range 1 to 65535. A stored 65535 is reset to 0 and then
            // incremented, so the id after 65535 is 1.
            if (eventSequenceId >= 65535) {
                eventSequenceId = 0;
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventSequenceId: ", e.getMessage());
            eventSequenceId = 1;
            eld.setLastSequenceId(eventSequenceId);
            EldBL.AddEld(eld);
            return eventSequenceId;
        }
        // The incremented id is written back to the ELD record before it is returned, so the next
        // call continues from it. The exception path above restarts at 1 and saves that instead.
        eventSequenceId++;
        if (eld != null) {
            eld.setLastSequenceId(eventSequenceId);
            EldBL.AddEld(eld);
        }
        return eventSequenceId;
    }

    @Deprecated
    public static int GetEventSequenceIdOld(String mobileId) {
    	int eventSequenceId = 0;
    	try {
    		eventSequenceId = MySQLClass.getInstance(MyApplication.GetAppContext()).GetLastEventSequenceId(mobileId, null);
    		if (eventSequenceId >= 65535) {
    			eventSequenceId = 0;
    		}
    	} catch (Exception e) {
    		Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventSequenceId: ", e.getMessage());
    	}
    	// The same wrap rule is applied to the highest stored id: 65535 leads to 1.
    	return ++eventSequenceId;
    }
    
    public static List<Event> GetEventsAllByTimestamps(int driverId, long time0, long time1) {
    	List<Event> list = new ArrayList<>();
		try {
			String eventType = "'" + EventType.DUTY_STATUS.ordinal() + "'";
			eventType += ",'" + EventType.ALLOWED_CONDITIONS.ordinal() + "'";
			// No status filter is passed, so inactive events are included as well.
			list = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(driverId, "", time0, time1, null, null, eventType, null, null, null, "ASC",0);
		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("EventBL.GetEventsByTimestamps: ", e.getMessage());
		}
		return list;
    }

	public static List<Event> GetEventsByCMVForExportELDData(CMV cmv, long startDate, long endDate) {
		return MySQLClass.getInstance(MyApplication.GetAppContext()).GetEventsByCMVForExportELDData(cmv, startDate, endDate);
	}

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

    /**
     * Static helpers over stored events. Timestamps are epoch seconds, and query filters are passed as
     * comma-separated, single-quoted value lists.
     */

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

	private static boolean IsTimingMalfunction(String pMobileId) {
		try {
			Event lastMalfunctionDiagnostic =  EventBL.GetLastMalFunctionDiagnostic(pMobileId, "'" + Core.MalfunctionCode.TIMING.getCode() + "'");
			if (lastMalfunctionDiagnostic != null) {
				// True only when the latest timing record has event code 1. With no record, or on
				// error, the result is false.
				return lastMalfunctionDiagnostic.getEventCode() == 1;
			}
		}catch (Exception e){
			Utils.SendErrorToFirebaseCrashlytics("EventBL.IsTimingMalfunction: ",  e.getMessage());
		}
		return false;
	}

	public static void RejectCarrierLog(Event pEvent, Event pCarrierEvent) {

		try {

			// Both logs are marked rejected and queued as edits so the server sees the rejection.
			// The carrier event is optional.
			pEvent.setEventStatus(EventStatus.INACTIVE_CHANGED_REJECTED.ordinal());
			EventBL.UpdateEvent(pEvent);
			EventBL.AddEventToTransfer(pEvent, Core.TransferMotive.ADD_EDITED_EVENT.ordinal(), null);
			if(pCarrierEvent != null){
				pCarrierEvent.setEventStatus(EventStatus.INACTIVE_CHANGED_REJECTED.ordinal());
				EventBL.UpdateEvent(pCarrierEvent);
				EventBL.AddEventToTransfer(pCarrierEvent, Core.TransferMotive.ADD_EDITED_EVENT.ordinal(), null);
			}
		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("EventBL.RejectCarrierLog: ",  e.getMessage());
		}
	}

	public static void RejectChangeCycle(Driver currentDriver, DriverConfig pDriverConfig, boolean pIsMainDriver) {
        
        try {
        
        	// Rejection restores the rule set the driver had before the change request.
        	currentDriver.setRuleSet(pDriverConfig.getOldRuleSet());
    		DriverBL.UpdateDriver(currentDriver);
    		DriverBL.AddDriverToTransfer(currentDriver);
    		
    		if (pIsMainDriver) {
    			MySingleton.getInstance().setActiveDriver(currentDriver);
    		} else {
    			// A non-main driver goes back into the co-driver slot when ids match, otherwise
    			// into the active slot.
    			if (MySingleton.getInstance().getCoDriver().getHosDriverId() == currentDriver.getHosDriverId()) {
    				MySingleton.getInstance().setCoDriver(currentDriver);
    			} else {
    				MySingleton.getInstance().setActiveDriver(currentDriver);
    			}
    		}	
        } catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("EventBL.RejectChangeCycle: ",  e.getMessage());
		}
	}

	public static void RemoveDrivingAutomaticsDisableEvents(List<Event> pEventList) {
		// Matches are collected first and removed after the loop. Removing inside the for-each
		// would throw ConcurrentModificationException.
		List<Event> eventsToRemove = new ArrayList<>();
		try {
			for (Event anEvent : pEventList) {
				// Only automatic driving events whose clientData1 is 1 are removed.
				if(isEventDrivingAutomatic(anEvent) && anEvent.getClientData1() == 1){
					eventsToRemove.add(anEvent);
				}
			}
			
			pEventList.removeAll(eventsToRemove);
		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("EventBL.RemoveDrivingAutomaticsDisableEvents: ",  e.getMessage());
		}
	}

	public static boolean RemoveEvent(Event currentEvent) {
        
        try {
            
        	
        	// Neighbours are looked up before anything is disabled, so the chain can be relinked
        	// around the removed event.
        	Event eventAfter = EventBL.GetAfter(currentEvent.getHosDriverId(), currentEvent.getTimestamp());
        	Event eventBefore = EventBL.GetBefore(currentEvent.getHosDriverId(), currentEvent.getTimestamp());

            String oldStatus = "OFF";
            if (eventBefore != null) {
                oldStatus = EventBL.GetNewDutyStatus(eventBefore);
            }
			boolean blnEventDeleted = EventBL.canRemoveEvent(eventBefore, currentEvent, eventAfter);
            if (eventAfter != null && blnEventDeleted) {
                String eventAfterStatus = EventBL.GetNewDutyStatus(eventAfter);
               
                //si el evento siguiente tiene el mismo status que el nuevo resultado, se marca como borrado
                if (eventAfterStatus.equals(oldStatus)) {
                    //Marcar como borrado el eventoAfterSiguiente
                    disableEvent(eventAfter);
                	if(Utils.isCanada(currentEvent.getHosRuleSetId())) {
                		removeNextClearEvent(currentEvent);
					}
                    // se cambia el old status al eventAfterSiguiente si existe un evento anterior a currentEvent de lo contrario queda la default OFF
                } else {
                	
                	// clientData0 of the next event mirrors clientData1 of whatever now precedes
                	// it, and is 0 when nothing does.
                	if(eventBefore != null){
						eventAfter.setOldDriverStatus(eventBefore.getNewDriverStatus());
						eventAfter.setClientData0(eventBefore.getClientData1());
					}else{
						eventAfter.setOldDriverStatus("OFF");
						eventAfter.setClientData0(0);
					}
                	
                	EventBL.UpdateEvent(eventAfter);
                    EventBL.AddEventToTransfer(eventAfter, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                }

                
            }
            
            if(blnEventDeleted){
				disableEvent(currentEvent);
				
				if(Utils.isCanada(currentEvent.getHosRuleSetId())) {
					removeNextClearEvent(currentEvent);
				}
				
				// allpermission - disable the intermediate events up to the next event (or now)
				if( Utils.isFlavorAllowToUseAllPermission() && "D".equals(currentEvent.getNewDriverStatus()) ) {
					long endTime;
					if( eventAfter == null ) {
						endTime = System.currentTimeMillis() / 1000;
					} else {
						endTime = eventAfter.getTimestamp();
					}
					EventBL.disableIntermediateEventsAllPermission(currentEvent.getHosDriverId(), currentEvent.getTimestamp(), endTime);
				}
				
				return true;
			}
            
        } catch (IndexOutOfBoundsException ex) {
            //Do nothing
        }

        return false;
    }

	/**
	 * Unlike RemoveEvent, this queues nothing for transfer. Changed events are appended to
	 * eventsList, and the caller is expected to send them.
	 */
	public static boolean RemoveEventFromCarrierLog(Event currentEvent, List<Event> eventsList) {

		try {


			Event eventAfter = EventBL.GetAfter(currentEvent.getHosDriverId(), currentEvent.getTimestamp());
			Event eventBefore = EventBL.GetBefore(currentEvent.getHosDriverId(), currentEvent.getTimestamp());

			String oldStatus = "OFF";
			if (eventBefore != null) {
				oldStatus = EventBL.GetNewDutyStatus(eventBefore);
			}
			boolean blnEventDeleted = EventBL.canRemoveEvent(eventBefore, currentEvent, eventAfter);
			if (eventAfter != null && blnEventDeleted) {
				String eventAfterStatus = EventBL.GetNewDutyStatus(eventAfter);

				//si el evento siguiente tiene el mismo status que el nuevo resultado, se marca como borrado
				if (eventAfterStatus.equals(oldStatus)) {
					//Marcar como borrado el eventoAfterSiguiente
					disableEvent(eventAfter);
					// se cambia el old status al eventAfterSiguiente si existe un evento anterior a currentEvent de lo contrario queda la default OFF
				} else {

					if(eventBefore != null){
						eventAfter.setOldDriverStatus(eventBefore.getNewDriverStatus());
						eventAfter.setClientData0(eventBefore.getClientData1());
					}else{
						eventAfter.setOldDriverStatus("OFF");
						eventAfter.setClientData0(0);
					}

					EventBL.UpdateEvent(eventAfter);
					eventsList.add(eventAfter);
				}


			}

			// Outside the all-permission flavor the event is kept as INACTIVE_CHANGED with an edit
			// time in seconds. In that flavor the row is deleted outright.
			if(blnEventDeleted){
				if (!Utils.isFlavorAllowToUseAllPermission()) {
					currentEvent.setEventStatus(EventStatus.INACTIVE_CHANGED.ordinal());
					currentEvent.setEditedTime(Calendar.getInstance().getTimeInMillis() / 1000);
					EventBL.UpdateEvent(currentEvent);
					eventsList.add(currentEvent);
				}
				else{
					DeleteEvent(currentEvent.getHosHeaderId());
				}

				return true;
			}

		} catch (IndexOutOfBoundsException ex) {
			//Do nothing
		}

		return false;
	}

	/**
	 * newEvent must be an Event at runtime, or the casts below throw ClassCastException. Any
	 * additional data already on the event is replaced by a fresh empty object.
	 */
	public static void SetLocationInfo(Header newEvent, String pMobileId, GPSLocation currentLocation, String pMovementLocationDescription){
		if (currentLocation.getGeoLocationDescription().length() > 0 && !"Unknown".equals(currentLocation.getGeoLocationDescription())
		) {
			newEvent.setCity(currentLocation.getCity());
			newEvent.setState(currentLocation.getState());
			// Locale.US forces a dot as the decimal separator whatever the device locale.
			// Coordinates are kept to two decimals, so 25.6789 becomes "25.68".
			newEvent.setLatitude(String.format(Locale.US, "%.2f", currentLocation.getLatitude()));
			newEvent.setLongitude(String.format(Locale.US, "%.2f", currentLocation.getLongitude()));
			((Event) newEvent).setDriverLocationDesc(currentLocation.getGeoLocationDescription());
		} else {
			// Without a usable description, latitude and longitude carry a marker instead of
			// numbers. That marker is "M" here and "E" while positioning is in malfunction.
			String lValue = "M";
			if (EventBL.IsPositioningMalfunction(pMobileId)){
				lValue = "E";
			}else if (currentLocation.getGeoLocationDescription().length() != 0
					&& !"Unknown".equals(currentLocation.getGeoLocationDescription())
			){
				lValue = "M";
			}

			newEvent.setLatitude(lValue);
			newEvent.setLongitude(lValue);
			newEvent.setCity("");
			newEvent.setState("");

			((Event) newEvent).setDriverLocationDesc(pMovementLocationDescription);
		}
		EventAdditionalData lAdditionalData = new EventAdditionalData();
		((Event) newEvent).setAdditionalData(new Gson().toJson(lAdditionalData));
	}

	public static void SetLocationInfoAutomatic(Event newEvent, String pMobileId, GPSLocation currentLocation){
		if (currentLocation.getGeoLocationDescription().length() > 0 && !"Unknown".equals(currentLocation.getGeoLocationDescription())
		) {
			newEvent.setCity(currentLocation.getCity());
			newEvent.setState(currentLocation.getState());
			newEvent.setLatitude(String.format(Locale.US, "%.2f", currentLocation.getLatitude()));
			newEvent.setLongitude(String.format(Locale.US, "%.2f", currentLocation.getLongitude()));
			newEvent.setDriverLocationDesc(currentLocation.getGeoLocationDescription());
		} else {
			// Automatic events use "X" rather than the "M" used by SetLocationInfo. Their location
			// description is blanked instead of taken from the movement description.
			String lValue = "X";
			if (EventBL.IsPositioningMalfunction(pMobileId)){
				lValue = "E";
			}else if (currentLocation.getGeoLocationDescription().length() != 0
					&& !"Unknown".equals(currentLocation.getGeoLocationDescription())
			){
				lValue = "X";
			}

			newEvent.setLatitude(lValue);
			newEvent.setLongitude(lValue);
			newEvent.setCity("");
			newEvent.setState("");

			newEvent.setDriverLocationDesc("");
		}
		EventAdditionalData lAdditionalData = new EventAdditionalData();
		newEvent.setAdditionalData(new Gson().toJson(lAdditionalData));
	}

	/**
	 * A null, empty or unlisted status leaves the event's type and code unchanged.
	 */
	public static void SetTypeCodeToEvent(Event pEventToInsert) {

		try {
			if (pEventToInsert != null && pEventToInsert.getNewDriverStatus() != null && pEventToInsert.getNewDriverStatus().length() > 0) {
				switch (pEventToInsert.getNewDriverStatus()) {
					case "ON":
						pEventToInsert.setEventType(1);
						pEventToInsert.setEventCode(4);
						break;
					case "D":
						pEventToInsert.setEventType(1);
						pEventToInsert.setEventCode(3);
						break;
					case "SB":
						pEventToInsert.setEventType(1);
						pEventToInsert.setEventCode(2);
						break;
					case "OFF":
						pEventToInsert.setEventType(1);
						pEventToInsert.setEventCode(1);
						break;
					case "YM":
						pEventToInsert.setEventType(3);
						pEventToInsert.setEventCode(2);
						break;
					case "PU":
						pEventToInsert.setEventType(3);
						pEventToInsert.setEventCode(1);
						break;
					case "MOV":
						pEventToInsert.setEventType(2);
						pEventToInsert.setEventCode(1);
						break;
				}
			}
		}catch (Exception e){
			Utils.SendErrorToFirebaseCrashlytics("EventBL.SetTypeCodeToEvent: ",  e.getMessage());
		}
	}

	/**
	 * The new event keeps any other fields of its own additional data. Its annotation is pointed
	 * at the edited event's timestamp and sequence id, which ties the edit to the record it
	 * replaces.
	 */
	public static void UpdateAdditionalDataForEdit(Event pEventToEdit, Event pNewEvent) {
		try {
			Gson lGson = new Gson();
			EventAdditionalData lAdditionalData = lGson.fromJson(pNewEvent.getAdditionalData(), EventAdditionalData.class);
			EventAnnotationData lEventAnnotationData;
			if( lAdditionalData != null ) {
				lEventAnnotationData = new EventAnnotationData();
				lEventAnnotationData.setEpochTimestamp(pEventToEdit.getTimestamp());
				lEventAnnotationData.setEventSequenceId(pEventToEdit.getEventSequenceId());
			} else {
				// When the stored JSON parses to null, a fresh object is built so the annotation
				// is still written.
				lAdditionalData = new EventAdditionalData();
				lEventAnnotationData = new EventAnnotationData();
				lEventAnnotationData.setEpochTimestamp(pEventToEdit.getTimestamp());
				lEventAnnotationData.setEventSequenceId(pEventToEdit.getEventSequenceId());
			}
			lAdditionalData.setEventAnnotationData(lEventAnnotationData);
			pNewEvent.setAdditionalData(lGson.toJson(lAdditionalData));
		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("EventBL.UpdateAdditionalDataForEdit: ",  e.getMessage());
		}
	}
	
	public static void UpdateEvent(Event currentEvent) {
        
        try {
            // Errors are reported and swallowed, so callers cannot tell whether the row was
            // written.
            MySQLClass.getInstance(MyApplication.GetAppContext()).UpdateEvent(currentEvent);
        } catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("EventBL.UpdateDutyStatus: ",  e.getMessage());
		}
    }

	public static void UpdateEventTractorAndTrailers(Event event, Asset tractor, List<Asset> trailerList, Driver currentDriver) {

		event.setHosAssetId(tractor.getAssetId());
		event.setHOSHomeBaseId(tractor.getHosHomeBaseId());
		event.setTractorNumber(tractor.getNumber());
		event.setTractorVin(tractor.getVin());
		event.setTractorPlate(tractor.getPlate());
		// The first trailer fills the trailer fields. The second and third are joined with "&"
		// into trailer2, so trailers T1, T2 and T3 give "T2&T3"; any fourth trailer is dropped.
		// With no trailers the old trailer fields stay as they were.
		if (trailerList != null && trailerList.size() > 0) {
			event.setTrailerNumber(trailerList.get(0).getNumber());
			event.setTrailerPlate(trailerList.get(0).getPlate());

			String lTrailer2 = "";
			String lTrailer2Plate = "";
			if (trailerList.size() > 1) {
				lTrailer2 = trailerList.get(1).getNumber();
				lTrailer2Plate = trailerList.get(1).getPlate();
			}

			if (trailerList.size() > 2) {
				lTrailer2 = lTrailer2 + "&" + trailerList.get(2).getNumber();
				lTrailer2Plate = lTrailer2Plate + "&" + trailerList.get(2).getPlate();
			}
			event.setTrailer2Number(lTrailer2);
			event.setTrailer2Plate(lTrailer2Plate);
		}

		// Runs last because the check value is calculated from the fields set above.
		event.setDataCheckValue(Utils.CalculateDataCheckValue(event, currentDriver));
	}

	public static boolean ValidateChangeCycle(Driver currentDriver, DriverConfig pDriverConfig, boolean pIsMainDriver,
			Event pLastHosEvent, String pMobileId) {
        
		
		try {
			if( pLastHosEvent != null ) {
				
				// Only a switch between two Canadian rule sets can trigger an automatic cycle
				// reset.
				if( Utils.isCanada(pDriverConfig.getOldRuleSet()) && Utils.isCanada(pDriverConfig.getNewRuleSet()) ) {
					
					long epochTimestampNow	= System.currentTimeMillis() / 1000;
					int cycleResetHoursMax=	EventManagerUtil.getCycleResetHours(pDriverConfig.getOldRuleSet(), null);
					
					//calculate hours off duty in new event, subtracting the epoch timestamp now less epoch timestamp of last event. Then to convert in hours, do divide for 3600. 
					double hoursOffDuty = 0;
					// Off time since the last event counts only if that event went to an off
					// status. For example, a last event 27000 s ago gives 7.5 h; with offAcum 30
					// and a reset threshold of 36, the total of 37.5 triggers the reset.
					if( EventBL.newStatusIsOffTime(pLastHosEvent) ){
						hoursOffDuty = (double) ( epochTimestampNow - pLastHosEvent.getTimestamp() ) / 3600.0 ;
					}
					
					//verify if change cycle should be automatically
					if( ( pLastHosEvent.getOffAcum() >= cycleResetHoursMax) ||
						( ( pLastHosEvent.getOffAcum() + hoursOffDuty ) >= cycleResetHoursMax )
					) {
						// rule set 6 uses cycle 2, the others cycle 1
						int lCycle;
						if( pDriverConfig.getOldRuleSet() == 6 ) {
							lCycle = 2;
						} else {
							lCycle = 1;
						}
						// Rule set 6 resets into cycle 2 and every other rule set into cycle 1.
						// The event is queued for transfer before it is stored locally.
						Event lCycleEvent = EventBL.buildCycleEvent(lCycle, EventOrigin.AUTOMATICALLY_RECORDED.ordinal(),
								MyApplication.GetAppContext().getString(R.string.text_remark_cycle, String.valueOf(lCycle)),
								System.currentTimeMillis() / 1000, pDriverConfig.getOldRuleSet(), pMobileId);
						// Returns true only when a cycle event was actually built, queued and
						// stored.
						if( lCycleEvent != null ) {
							EventBL.AddEventToTransfer(lCycleEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
							EventBL.AddEvent(lCycleEvent);
							return true;
						}
					}
				}
			}
        } catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("EventBL.ValidateChangeCycle: ",  e.getMessage());
		}
		
		return false;
	}

	public static void ValidateDriving( int pHosDriverId ){
		try {
			Driver lDriver = MySingleton.getInstance().getDriverByHosDriverId(pHosDriverId);
			if( lDriver != null ){
				Event lLastHosEvent = EventBL.GetLastActiveDutyStatusChangeWithDriver(lDriver.getHosDriverId());
				// A null last event throws here, and the catch below absorbs it.
				if( "D".equals(lLastHosEvent.getNewDriverStatus()) ){
					MovementProcess lLastMovementSnapshotProcess = MySingleton.getInstance().getMovementProcess();
					
					EventInformation lEventInformationECM = MovementSnapshotBL.shouldGoToOnDutyByECM(lLastMovementSnapshotProcess);
					EventInformation lEventInformationStopGPS = MovementSnapshotBL.shouldGoToOnDutyByGPS(lLastMovementSnapshotProcess);
					
					boolean lIsOnDutyAutomaticEvent = lEventInformationECM != null || lEventInformationStopGPS != null;
					
					if( lIsOnDutyAutomaticEvent ) {
						// The justification is attributed to the other driver in the vehicle: the
						// co-driver when pHosDriverId is the active driver, otherwise the active
						// driver.
						Driver lDriverOnJustification = MySingleton.getInstance().getActiveDriver().getHosDriverId() == pHosDriverId ? MySingleton.getInstance().getCoDriver() : MySingleton.getInstance().getActiveDriver();
						EventBL.buildOnDutyAutomatic(lDriver, lDriverOnJustification, lLastHosEvent, EventOrigin.AUTOMATICALLY_RECORDED.ordinal(), null);
					}
				}
			}
		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("EventBL.ValidateDriving: ",  e.getMessage());
		}
	}

	/**
	 * True when some exemption event is at or after pEvent, and nothing lies between the two
	 * except pEvent itself.
	 */
	public static boolean ValidateOFFEventIsBeforeExemptionMode(Driver currentDriver, Event pEvent, List<Event> eventList) {


		try {
			for (int i = 0; i < eventList.size(); i++) {

				if (pEvent.getTimestamp() <= eventList.get(i).getTimestamp()
						&& eventList.get(i).getEventCode() == EventCode.EXEMPTION.getCode()) {
					List<Event> events = EventBL.GetEventsByTimestamps(currentDriver.getHosDriverId(), pEvent.getTimestamp(), eventList.get(i).getTimestamp());
					if (events.size() == 0) {
						return true;
					}
					if (events.size() == 1 && pEvent.getHosHeaderId() == events.get(0).getHosHeaderId()) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("EventBL.ValidateOFFEventIsBeforeExemptionMode: ",  e.getMessage());
		}

		return false;
	}

	public static boolean ValidateViolation(Violation violation, List<Event> events) {

		try {
			if (events.size() == 0) {
				return true;
			}
			// A single event passes when its rule set matches or it is not later than the
			// violation.
			if (events.size() == 1) {
				if (events.get(0).getHosRuleSetId() == violation.getHosRuleSetId()
						|| events.get(0).getTimestamp() <= violation.getViolationTimestamp()) {
					return true;
				}
			} else {
				// With several events, the violation must fall between two consecutive events,
				// ends included, and the earlier of the pair must carry the violation's rule set.
				for (int i = 0; i < events.size() - 1; i++) {

					if (events.get(i).getTimestamp() <= violation.getViolationTimestamp()
							&& violation.getViolationTimestamp() <= events.get(i + 1).getTimestamp()) {
						if (events.get(i).getHosRuleSetId() == violation.getHosRuleSetId()) {
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("EventBL.ValidateViolation: ",  e.getMessage());
		}

		return false;
	}

	public static Boolean VerifyDriversInCurrentCMV(int pHosDriverId, int pAssetId,String pMobileId, String tag) {
       
		try {
			return MySQLClass.getInstance(MyApplication.GetAppContext()).getExistDriversInCurrentCMV(pHosDriverId, pAssetId, pMobileId, tag);
			
		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("EventBL.VerifyDriversInCurrentCMV: ",  e.getMessage());
			return false;
		}

		
    }

	private static void addExemptionEventFromCode(int pDriverID, String remark, long eventTimestamp, GPSLocation geoCity) {
		Event event = buildExemptionEvent(pDriverID, EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal(), remark, eventTimestamp, Utils.getGeoLocation());
		if (event != null) {
			EventBL.SetLocationInfo(event, MySingleton.getInstance().getMobileId(), geoCity, "");
			AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(), null);
			AddEvent(event);
		}
	}
    
    public static int adjustAddEventsForServerAllPermission( HOSTransfer pCurrentHOSTransfer, TransferEvent pCurrentTransferEvent, Driver pSelectedDriver ) {
    	int result = 0;
    	try {
    		
    		
    		Event lNewEvent = pCurrentTransferEvent.getDriverEvent();
    		if( lNewEvent != null ) {
    			Event lLastHosEvent = EventBL.GetBefore(pSelectedDriver.getHosDriverId(), lNewEvent.getTimestamp());
    			
    			lNewEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
    			// The sequence id is set before the check value is calculated, so the check covers
    			// the final sequence id.
    			lNewEvent.setEventSequenceId(GetEventSequenceId(MySingleton.getInstance().getMobileId()));
    			lNewEvent.setDataCheckValue(Utils.CalculateDataCheckValue(lNewEvent, pSelectedDriver));
    			
    			List<Event> lEventList = new ArrayList<>();
				// A server event is stored only when an earlier event exists and it is not older
				// than that event. It is still echoed back in the transfer either way.
				if (lLastHosEvent != null && lNewEvent.getTimestamp() >= lLastHosEvent.getTimestamp()) {
					EventBL.AddEvent(lNewEvent);
					result = 1;
				}
    				
    			lEventList.add(lNewEvent);
    			
    			// The incoming transfer is marked completed and sent back carrying the events it
    			// processed.
    			pCurrentHOSTransfer.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
    			TransferEventType4 lTransferEventType4 = new TransferEventType4();
    			lTransferEventType4.setEventList(lEventList);
    			pCurrentHOSTransfer.setData(new Gson().toJson(lTransferEventType4));
    			HOSTransferBL.AddHOSTransferToTransfer(pCurrentHOSTransfer, Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
    		}
    	} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("EventBL.adjustAddEventsForServerAllPermission: ",  e.getMessage());
		}
    	
    	// 1 means the event was inserted locally; 0 means it was skipped or an error occurred.
    	return result;
    }

	public static int adjustAddListEventsForServerAllPermission( HOSTransfer pCurrentHOSTransfer, TransferEventType4 pCurrentTransferEventType4, Driver pSelectedDriver ) {
		int result = 0;
		try {

			List<Event> lEventList = new ArrayList<>();
			for (Event lNewEvent : pCurrentTransferEventType4.getEventList()) {

				Event lLastHosEvent = EventBL.GetBefore(pSelectedDriver.getHosDriverId(), lNewEvent.getTimestamp());

				lNewEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
				lNewEvent.setEventSequenceId(GetEventSequenceId(MySingleton.getInstance().getMobileId()));
				lNewEvent.setDataCheckValue(Utils.CalculateDataCheckValue(lNewEvent, pSelectedDriver));

				// result stays 1 if any event in the list was inserted, even when later ones are
				// skipped.
				if (lLastHosEvent != null && lNewEvent.getTimestamp() >= lLastHosEvent.getTimestamp()) {
					EventBL.AddEvent(lNewEvent);
					result = 1;
				}

				lEventList.add(lNewEvent);
			}

			pCurrentHOSTransfer.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
			TransferEventType4 lTransferEventType4 = new TransferEventType4();
			lTransferEventType4.setEventList(lEventList);
			pCurrentHOSTransfer.setData(new Gson().toJson(lTransferEventType4));
			HOSTransferBL.AddHOSTransferToTransfer(pCurrentHOSTransfer, Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());

		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("EventBL.adjustAddListEventsForServerAllPermission: ",  e.getMessage());
		}

		return result;
	}

    /**
     * Reconciles local events with change lists from the server. Each method reports failures to
     * Crashlytics and returns a neutral value instead of throwing.
     */

    /**
     * Deletes each local event that matches a listed event by driver id and timestamp. Returns the
     * oldest timestamp seen, or 0 when the list is null or empty or an exception occurs.
     */
    public static long adjustDeleteEventsForServerAllPermission(HOSTransfer hosTransfer, TransferEventType4 transferEventType4, Driver driver) {
        long oldestDate = 0;
        try{

            List<Event> deleteEvents = transferEventType4.getEventList();
            if (deleteEvents!=null && deleteEvents.size() > 0) {
                // The first listed timestamp is the starting point, so the result is never later
                // than it, even when nothing matches. Example: listed 500 and 300, and only 300
                // matches, so the result is 300.
                oldestDate = deleteEvents.get(0).getTimestamp();
                for (Event deleteEvent: deleteEvents){
                    Event event = EventBL.GetEvent(deleteEvent.getHosDriverId(), deleteEvent.getTimestamp());
                    if(event != null){
                        if(oldestDate > event.getTimestamp())
                            oldestDate = event.getTimestamp();
                        EventBL.DeleteEvent(event.getHosHeaderId());

                    }
                }
            }

        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.adjustDeleteEventsForServerAllPermission: " , e.getMessage());
        }

        return oldestDate;
    }

    /**
     * Updates the local copies of the listed events by reference id. All listed events, matched or
     * not, are then written into the transfer data and the transfer is queued as completed.
     */
    public static long adjustDutyStatusToUnidentifiedAllPermission(HOSTransfer hosTransfer, TransferEventType4 transferEventType4, Driver driver) {
        long oldestDate = 0;
        try{
            List<Event> newEvents = new ArrayList<>();
            List<Event> updateEvents = transferEventType4.getEventList();

            if (updateEvents!=null && updateEvents.size() > 0){
                oldestDate = updateEvents.get(0).getTimestamp();
                for (Event event:updateEvents){
                    // The check value is calculated with no driver here.
                    event.setDataCheckValue(Utils.CalculateDataCheckValue(event, null));
                    newEvents.add(event);

                    Event eventDb = GetEventByHosEventId(event.getHosEventReferenceId());
                    if (eventDb != null){
                        if(oldestDate > eventDb.getTimestamp())
                            oldestDate = eventDb.getTimestamp();
                        // Reusing the stored header id makes the header and event updates hit the
                        // existing rows instead of adding new ones. The header is updated before
                        // the event.
                        event.setHosHeaderId(eventDb.getHosHeaderId());
                        HeaderBL.UpdateHeader(event);
                        EventBL.UpdateEvent(event);
                    }
                }

                hosTransfer.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                TransferEventType4 transferEventList = new TransferEventType4();
                transferEventList.setEventList(newEvents);
                hosTransfer.setData(new Gson().toJson(transferEventList));

                HOSTransferBL.AddHOSTransferToTransfer(hosTransfer, Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
            }
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.adjustDutyStatusToUnidentifiedAllPermission: " , e.getMessage());
        }
        return  oldestDate;
    }

    /**
     * Replaces the stored copy of the driver event with the incoming one. Returns 1 on success,
     * and 0 when there is no driver event or an exception occurs.
     */
    public static int adjustEditEventsForServerAllPermission(HOSTransfer hosTransfer, TransferEvent updateEvent, Driver driver) {
        try {
            Event newEvent = updateEvent.getDriverEvent();

            if (newEvent != null){
                Event eventDb = GetEventByHosEventId(newEvent.getHosEventReferenceId());
                if(eventDb != null)
                    EventBL.DeleteEventByHosHeaderId(eventDb.getHosHeaderId());
                // The status is set before the check value is calculated, so the calculation sees
                // ACTIVE.
                newEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
                newEvent.setDataCheckValue(Utils.CalculateDataCheckValue(newEvent, driver));
                List<Event> newEventList = new ArrayList<Event>();
                EventBL.AddEvent(newEvent);
                newEventList.add(newEvent);

                hosTransfer.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                TransferEventType4 transferEventType4 = new TransferEventType4();
                transferEventType4.setEventList(newEventList);
                hosTransfer.setData(new Gson().toJson(transferEventType4));

                HOSTransferBL.AddHOSTransferToTransfer(hosTransfer, Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
            } else {
                return 0;
            }

        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.adjustEditEventsForServerAllPermission: " , e.getMessage());
            return 0;
        }
        return 1;
    }

    /**
     * Changes the event in place. Intermediate logs always get the reduced code. Engine on/off
     * events get it only when they currently hold the matching conventional code, and any other
     * code is left as it is.
     */
    public static void adjustEventCodeForReducedPrecision(Event event) {
        if (event.getEventType() == EventType.INTERMEDIATE_LOG.getCode()){
            event.setEventCode(EventCode.INTERMEDIATE_REDUCED.getCode());
        }
        if(event.getEventType() == EventType.ENGINE_ON_OFF.getCode()){
            if(event.getEventCode() == EventCode.ENGINE_ON_CONVENTIONAL.getCode())
                event.setEventCode(EventCode.ENGINE_ON_REDUCED.getCode());
            if(event.getEventCode() == EventCode.ENGINE_OFF_CONVENTIONAL.getCode())
                event.setEventCode(EventCode.ENGINE_OFF_REDUCED.getCode());
        }
    }

    /**
     * A stored event matches only when type, timestamp, driver, mobile id and sequence id all
     * agree. With a match the event is updated; without one it is inserted.
     */
    public static void adjustEventsEditForServer(Event editedEvent, Driver driver, int clientConfigId) {
        try {
            Event  originalEvent = EventBL.GetEventByFields(editedEvent.getEventType(), editedEvent.getTimestamp(), editedEvent.getHosDriverId(), editedEvent.getMobileId(), editedEvent.getEventSequenceId());
            // Additional data is set before the branch, so both the update and the insert carry
            // it.
            setAdditionalDataForHOSTransfer(editedEvent, clientConfigId);
            if(originalEvent != null) { //update
                editedEvent.setHosHeaderId(originalEvent.getHosHeaderId());
                HeaderBL.UpdateHeader(editedEvent);
                EventBL.UpdateEvent(editedEvent);
            } else { //insert
                // Only inserts take this device's mobile id. Updates keep the incoming one.
                editedEvent.setMobileId(MySingleton.getInstance().getMobileId());
                EventBL.AddEvent(editedEvent);
            }
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics(".EventBL.adjustEventsEditForServer: " , e.getMessage());
        }

    }

    /**
     * The list must not be null. An empty list does nothing. The first event's timestamp is the
     * lower bound for the stored events compared against.
     */
    public static void adjustEventsForChangeCMV(List<Event> newCMVEvents) {
        try{
            if(newCMVEvents.size() > 0) {
                long eventDateMillis = newCMVEvents.get(0).getTimestamp();
                List<Event> eventDrivers = EventBL.GetAllEventsByTimestamps(-1, eventDateMillis, 0);
                for (Event event : newCMVEvents) {
                    Event tempEventDriver = existEventInList(event, eventDrivers);
                    if(tempEventDriver != null){ //update event
                        event.setHosHeaderId(tempEventDriver.getHosHeaderId());
                        HeaderBL.UpdateHeader(event);
                        EventBL.UpdateEvent(event);
                        // A matched stored event is removed, so a later incoming event cannot
                        // match and update the same row twice.
                        eventDrivers.remove(tempEventDriver);
                    } else { //add event
                        EventBL.AddEvent(event);
                    }
                }
            }
        } catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.adjustEventsForChangeCMV: " , e.getMessage());
        }
    }

    /**
     * Stores the events received at login, updating any that already exist locally and adding the
     * rest. The list must not be null.
     */
    public static void adjustEventsForLogin(List<Event> eventDrivers, Driver driver) {
        try{
            if(eventDrivers.size() > 0) {
                //get all events stored from the first event's timestamp on
                long firsteEventForCompare = eventDrivers.get(0).getTimestamp();
                List<Event> lastEventsDriverLastDriver = EventBL.GetAllEventsByTimestamps(-1, firsteEventForCompare, 0);
                Event tempEventDriver = null;
                Event event = null;
                for (int j = 0; j < eventDrivers.size(); j++) {
                    event = eventDrivers.get(j);
                    // Type 1 events also refresh the driver's adverse-condition flag to 1 or 0
                    // under the driver's rule set.
                    if(event.getEventType() == EventType.DUTY_STATUS.ordinal()){
                        driver.setAdverseConditions(EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), event.getAdverseConditions()) ? 1 : 0);
                    }
                    // Only these events are matched against stored ones. Every other event is
                    // always added, so a duplicate of such an event would be stored twice.
                    if(event.getEventType() >= 6 || event.getHosDriverId() != driver.getHosDriverId()) {
                        tempEventDriver = existEventInList(event, lastEventsDriverLastDriver);
                        if (tempEventDriver != null) { //update event
                            event.setHosHeaderId(tempEventDriver.getHosHeaderId());
                            HeaderBL.UpdateHeader(event);
                            EventBL.UpdateEvent(event);
                            // Removed so that one stored row is updated at most once.
                            lastEventsDriverLastDriver.remove(tempEventDriver);
                            continue;
                        }
                    }
                    EventBL.AddEvent(event);

                }

            }

        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.adjustEventsForLogin: " , e.getMessage());
        }
    }


    public static void adjustEventsForServer(Event event, Driver driver, int clientConfigId) {
        try {
            Event eventDb = EventBL.GetEventByFields(event.getEventType(), event.getTimestamp(), event.getHosDriverId(), event.getMobileId(), event.getEventSequenceId());
            setAdditionalDataForHOSTransfer(event, clientConfigId);
            if(eventDb != null) { //update
                event.setHosHeaderId(eventDb.getHosHeaderId());
                HeaderBL.UpdateHeader(event);
                EventBL.UpdateEvent(event);
            } else { //insert
                event.setMobileId(MySingleton.getInstance().getMobileId());
                EventBL.AddEvent(event);
            }
        } catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.adjustEventsForServer: " , e.getMessage());
        }



    }

    /**
     * Moves unidentified events to a driver. If the event before the range is a "D" status assumed
     * from the unidentified driver, or any event in the range has that origin, the incoming events
     * are reset to unassigned instead. Returns the oldest timestamp touched, or 0.
     */
    public static long adjustUnidentifiedToDutyStatusAllPermission(HOSTransfer hosTransfer, TransferEventType4 transferEventType4, Driver unidentifiedDriver, Driver assumedDriver) {
        long oldestDate = 0;
        try{
            List<Event> newEvents = new ArrayList<>();
            List<Event> updateEvents = transferEventType4.getEventList();

            if (updateEvents!=null && updateEvents.size() > 0){
                Event firstEventValidation = updateEvents.get(0);
                Event lastEventValidation = updateEvents.get(updateEvents.size() - 1);
                oldestDate = firstEventValidation.getTimestamp();

                Event lastEventAddedWithAutomaticallySpecialDriven = GetBefore(firstEventValidation.getHosDriverId(), oldestDate);
                boolean isLastEventsAddedWithUnassignSpecialDriving = lastEventAddedWithAutomaticallySpecialDriven != null && "D".equals(lastEventAddedWithAutomaticallySpecialDriven.getNewDriverStatus()) && lastEventAddedWithAutomaticallySpecialDriven.getEventOrigin() == EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal();
                List<Event> eventsAfterTimestamp = GetAllEventsByTimestamps(firstEventValidation.getHosDriverId(), oldestDate, lastEventValidation.getTimestamp());
                // The scan is skipped when the event before the range already decides the outcome.
                // The first event found with that origin ends the scan.
                if(!isLastEventsAddedWithUnassignSpecialDriving && eventsAfterTimestamp != null && eventsAfterTimestamp.size() > 0) {
                    for (Event eventAfterTimestamp : eventsAfterTimestamp){
                        if(eventAfterTimestamp.getEventOrigin() == EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal()) {
                            isLastEventsAddedWithUnassignSpecialDriving = true;
                            break;
                        }
                    }
                }

                if(!isLastEventsAddedWithUnassignSpecialDriving) { //disable previous duty status
                    if(lastEventAddedWithAutomaticallySpecialDriven != null) {
                        // The earlier event is disabled only when it has the same status as the
                        // first incoming event, since the incoming one takes over that status.
                        if(firstEventValidation.getNewDriverStatus().equals(lastEventAddedWithAutomaticallySpecialDriven.getNewDriverStatus()))
                            EventBL.disableEvent(lastEventAddedWithAutomaticallySpecialDriven);
                    }
                    for (Event eventAfterTimestamp:eventsAfterTimestamp){
                        EventBL.disableEvent(eventAfterTimestamp);
                    }
                }

                if(!isLastEventsAddedWithUnassignSpecialDriving) {
                    for (Event event: updateEvents){
                        // The check value is calculated with the unidentified driver, not the
                        // assumed one.
                        event.setDataCheckValue(Utils.CalculateDataCheckValue(event, unidentifiedDriver));
                        newEvents.add(event);

                        Event eventDb = GetEventByHosEventId(event.getHosEventReferenceId());
                        if(eventDb != null){
                            if(oldestDate > eventDb.getTimestamp())
                                oldestDate = eventDb.getTimestamp();
                            event.setHosHeaderId(eventDb.getHosHeaderId());
                            HeaderBL.UpdateHeader(event);
                            EventBL.UpdateEvent(event);
                        }
                    }
                } else {
                    // Unassigned path: driver and co-driver become 0, the origin becomes
                    // automatic, and the check value uses no driver. Nothing is written to the
                    // local tables here; the events only go into the transfer.
                    for (Event event: updateEvents){
                        event.setEventStatus(EventStatus.ACTIVE.ordinal());
                        event.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                        event.setHosDriverId(0); //driver was unassigned
                        event.setHosCoDriverId(0); //cd was unassigned
                        event.setDataCheckValue(Utils.CalculateDataCheckValue(event, null));
                        newEvents.add(event);
                    }
                }

                if (newEvents.size() > 0){
                    hosTransfer.setStatus(Core.TransferStatus.PROCESS_COMPLETED.ordinal());
                    TransferEventType4 transferEventType4Aux = new TransferEventType4();
                    transferEventType4Aux.setEventList(newEvents);
                    hosTransfer.setData(new Gson().toJson(transferEventType4Aux));

                    HOSTransferBL.AddHOSTransferToTransfer(hosTransfer, Core.TransferMotive.PROCESS_HOS_EVENT_TRANSFER.ordinal());
                }
            }
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.adjustUnidentifiedToDutyStatusAllPermission: " , e.getMessage());
        }
        return oldestDate;
    }

    /**
     * Deletes the local violations for the driver and rule set from the timestamp on. It then
     * stores and queues each deduplicated violation that passes validation against the active
     * events since that timestamp.
     */
    public static void adjustViolationsInServerFromViolationList(List<Violation> violations, long oldestUpdatedTimeStamp, int hosDriverId, int hosRuleSetId) {
        try {
            //delete violation from local database
            int affectedRows = ViolationBL.DeleteViolationsAfterEventTimestampWithRuleSet(hosDriverId, oldestUpdatedTimeStamp, hosRuleSetId);
            if(affectedRows > 0) {
                JSONObject deleteViolations = new JSONObject();
                deleteViolations.put("timestamp", oldestUpdatedTimeStamp);
                deleteViolations.put("ruleSet", hosRuleSetId);

                Transfer transfer = new Transfer();
                transfer.setData(deleteViolations.toString());
                transfer.setHosDriverId(hosDriverId);
                transfer.setMotive(Core.TransferMotive.DELETE_VIOLATIONS.ordinal());
                TransferBL.AddTransferToTransfer(transfer);
            }

            // These are the active events from the oldest updated timestamp on. Each violation is
            // checked against them.
            List<Event> handledEvent = EventBL.GetActiveEventsByTimestamp(hosDriverId, oldestUpdatedTimeStamp, 0);

            //remove repeated violations
            violations = ViolationBL.RemoveRepeatedViolations(violations);

            for(Violation violation : violations){
                if(ValidateViolation(violation, handledEvent)) {
                    violation.setLocalViolationId(ViolationBL.AddViolation(violation));
                    ViolationBL.AddViolationToTransferByDynamicAlgorithm(violation);
                }
            }

        } catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.adjustViolationsInServerFromViolationList: " , e.getMessage());
        }
    }

    /**
     * Builds an allowed-conditions event from the current device, GPS and vehicle state. Returns
     * null on any exception, including a null remark or driver.
     */
    public static Event buildAllowConditionEvent(int status, int eventOrigin, String driverStatus, String remarkText, long timestamp, Driver driver, Driver coDriver, String address, int verifiedTime, Event originalEvent) {
        try{
            String mMobileId = MySingleton.getInstance().getMobileId();
            GPSLocation mGpsLocation = Utils.GetGPSLocation();
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
            MySingleton.getInstance().getHosAppClient();
            int clientId = driver.getHosClientId();

            Event event = new Event();
            event.setMobileId(mMobileId);
            // When adverse conditions are on, the adverse-conditions text is appended with a ", "
            // separator. Example: "Rain" becomes "Rain, " plus the text, while an empty remark
            // becomes the text alone.
            if(driver.getAdverseConditions() >= 1)
                remarkText = (remarkText.length() > 0 ? remarkText + ", " : remarkText) + MyApplication.GetAppContext().getString(R.string.text_adverse_conditions);
            event.setRemark(remarkText);
            event.setHosClientId(clientId);
            event.setHosDriverId(driver.getHosDriverId());
            event.setTimestamp(timestamp);
            event.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
            EventBL.SetVehicleProfileInfo(event, true);
            EventBL.SetLocationInfo(event, mMobileId, mGpsLocation, address);
            if(vehicleProfile != null) {
                event.setOffsetVehicleMiles(vehicleProfile.getOffsetVehicleMile());
                event.setVisualVehicleMiles(vehicleProfile.getVisualVehicleMile());
            }
            event.setDistanceLastCoordinates(mGpsLocation.getDistanceLastCoordinates());
            event.setVehicleMiles(Utils.GetLastOdometerByTime());
            event.setElapsedEngineHours(Utils.GetElapsedEngineHours());
            event.setType(Core.HeaderType.EVENT.ordinal());
            event.setOldDriverStatus("");
            event.setNewDriverStatus(driverStatus);
            event.setVerifiedTime(0);
            event.setClientData0(0);
            // The verifiedTime argument goes into client data 1, while the event's own verified
            // time stays 0.
            event.setClientData1(verifiedTime);
            event.setHosRuleSetId(driver.getRuleSet());
            event.setJurisdictionCode(driver.getJurisdictionCode());
            event.setEventStatus(EventStatus.ACTIVE.ordinal());
            event.setEventOrigin(eventOrigin);
            event.setEventType(EventType.ALLOWED_CONDITIONS.getCode());
            event.setEventCode(status);
            event.setDrivenMiles(0);
            event.setOffDutyTimeDeferred(0);

            // The check value is calculated before the exemption, diagnostic, malfunction,
            // sequence id and additional data are set, so the calculation sees their earlier
            // values.
            event.setDataCheckValue(Utils.CalculateDataCheckValue(event, driver));
            event.setExemption(Utils.isDriverUnderExemption(driver));


            EventBL.CheckDiagnosticForEvent(event, driver, coDriver);

            event.setDiagnosticIndicator(EventBL.IsDiagnostic(mMobileId, event.getHosDriverId()) ? 1 : 0);

            event.setMalFunctionIndicator(EventBL.IsMalFunction(mMobileId) ? 1 : 0);

            // Sequence ids are drawn per mobile id.
            event.setEventSequenceId(EventBL.GetEventSequenceId(mMobileId));

            // Additional data is set only when an accumulator exists for the driver.
            if(driverAcum != null)
                event.setAdditionalData(EventBL.GetAdditionalData(driver, driverAcum, event, originalEvent));

            return event;

        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.buildAllowConditionEvent: " , e.getMessage());
            return null;
        }
    }

    /**
     * Builds the certification event for the day that starts at the given timestamp and marks
     * the events of that day as verified.
     * @param driver driver that certifies the day.
     * @param timeStamp start of the certified day, in seconds.
     * @param input not used.
     * */
    public static Event buildCertificationsEvents(Driver driver, Long timeStamp, List<Event> input) {
        try{
            String mobileId = MySingleton.getInstance().getMobileId();
            // The event time is the current time in seconds, not the certified day.
            long timestampEventSystem = System.currentTimeMillis()/1000L;
            HosClient hosAppClient = MySingleton.getInstance().getHosAppClient();
            int clientConfigId = 0;
            if(driver != null) {
                clientConfigId = driver.getHosClientId();
            } else if(hosAppClient != null){
                clientConfigId = hosAppClient.getHosClientId();
            }

            Event event = new Event();
            event.setMobileId(mobileId);
            event.setHosClientId(clientConfigId);
            event.setTimestamp(timestampEventSystem);
            event.setHosDriverId(driver.getHosDriverId());
            Driver coDriver = MySingleton.getInstance().getCoDriver();
            event.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
            EventBL.SetVehicleProfileInfo(event, false);

            event.setCity("");
            event.setState("");
            event.setLatitude("");
            event.setLongitude("");
            event.setDistanceLastCoordinates(0);
            event.setVehicleMiles(0);
            event.setElapsedEngineHours(0);
            event.setType(Core.HeaderType.EVENT.ordinal());
            event.setOldDriverStatus("");
            event.setNewDriverStatus("CERT");
            event.setEventStatus(EventStatus.ACTIVE.ordinal());
            event.setEventOrigin(EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
            event.setEventType(EventType.CERTIFICATION.ordinal());
            event.setExemption(Utils.isDriverUnderExemption(driver));

            // The day's end is found with Calendar in the default time zone, so across a
            // daylight-saving change the window is 23 or 25 hours, not 24.
            Date dateCert = new Date(timeStamp*1000L);
            Calendar dateTemp = Calendar.getInstance();
            dateTemp.setTime(dateCert);
            dateTemp.add(Calendar.DATE, 1);
            List<Event> eventsdb = GetEventsForCertifiying(driver.getHosDriverId(), dateCert.getTime()/1000L, dateTemp.getTime().getTime()/1000L);
            for(Event ev: eventsdb){
                // Both ends are inclusive, so an event exactly at the next day's start is also
                // marked. Marked events get the certification's time, not the day's start.
                if(timeStamp <= ev.getTimestamp() && ev.getTimestamp() <= (dateTemp.getTimeInMillis() / 1000L)) {
                    ev.setVerifiedTime(event.getTimestamp());
                    EventBL.UpdateEvent(ev);
                }
            }

            event.setEventSequenceId(EventBL.GetEventSequenceId(mobileId));

            // The code is one more than the value GetLastNCertification returns for the day.
            // Example: a return of 2 gives code 3.
            event.setEventCode(GetLastNCertification(driver.getHosDriverId(), timeStamp, (dateTemp.getTimeInMillis() / 1000L)) + 1);

            event.setDataCheckValue(Utils.CalculateDataCheckValue(event, driver));
            // This is set after the check value is calculated, so the calculation saw the verified
            // time as it was before.
            event.setVerifiedTime(timeStamp);

            return event;
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.buildCertificationsEvents: " , e.getMessage());
            return null;
        }

    }

    /**
     * Builds a cycle event for the active driver.
     * */
    public static Event buildCycleEvent(int status, int eventOrigin, String remarkText, long timestamp, int ruleSet, String address) {
        try {
            Driver driver = MySingleton.getInstance().getActiveDriver();
            Driver coDriver = MySingleton.getInstance().getCoDriver();
            String mMobileId = MySingleton.getInstance().getMobileId();
            GPSLocation mGpsLocation = Utils.GetGPSLocation();
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            HosClient hosAppClient = MySingleton.getInstance().getHosAppClient();
            int clientConfigId = 0;
            if(driver != null) {
                clientConfigId = driver.getHosClientId();
            }
            else if(hosAppClient != null){
                clientConfigId = hosAppClient.getHosClientId();
            }

            Event event = new Event();
            event.setMobileId(mMobileId);
            event.setRemark(remarkText);
            event.setHosClientId(clientConfigId);
            if (driver != null) {
                event.setHosDriverId(driver.getHosDriverId());
            }
            event.setTimestamp(timestamp);
            event.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
            EventBL.SetVehicleProfileInfo(event, true);
            EventBL.SetLocationInfo(event, mMobileId, mGpsLocation, address);
            if (vehicleProfile != null) {
                event.setOffsetVehicleMiles(vehicleProfile.getOffsetVehicleMile());
                event.setVisualVehicleMiles(vehicleProfile.getVisualVehicleMile());
            }
            event.setDistanceLastCoordinates(mGpsLocation.getDistanceLastCoordinates());
            event.setVehicleMiles(Utils.GetLastOdometerByTime());
            event.setElapsedEngineHours(Utils.GetElapsedEngineHours());
            event.setType(Core.HeaderType.EVENT.ordinal());
            event.setOldDriverStatus("");
            event.setNewDriverStatus("CYC");
            event.setVerifiedTime(0);
            event.setClientData0(0);
            event.setClientData1(0);
            event.setEventStatus(EventStatus.ACTIVE.ordinal());
            event.setEventOrigin(eventOrigin);
            event.setEventType(EventType.CYCLE.getCode());
            event.setEventCode(status);
            event.setDrivenMiles(0);
            event.setOffDutyTimeDeferred(0);
            event.setHosRuleSetId(ruleSet);
            // The check value is calculated before the exemption, jurisdiction, diagnostic and
            // sequence fields are set.
            event.setDataCheckValue(Utils.CalculateDataCheckValue(event, driver));
            if (driver != null) {
                event.setExemption(Utils.isDriverUnderExemption(driver));
                event.setJurisdictionCode(driver.getJurisdictionCode());
            }
            EventBL.CheckDiagnosticForEvent(event, driver, coDriver);
            event.setDiagnosticIndicator(EventBL.IsDiagnostic(mMobileId, event.getHosDriverId()) ? 1 : 0);
            event.setMalFunctionIndicator(EventBL.IsMalFunction(mMobileId) ? 1 : 0);
            event.setEventSequenceId(EventBL.GetEventSequenceId(mMobileId));

            return event;
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.buildCycleEvent: " , e.getMessage());
            return null;
        }
    }

    /**
     * Static builders for Event records that read the current session (drivers, client, mobile id,
     * vehicle) from MySingleton.
     */

    /**
     * Builds a deferral ("DEF") event at the given timestamp. On any exception it reports to
     * Crashlytics and returns null, so callers must handle null.
     */
    public static Event buildDeferralEvent(int eventCode, int eventOrigin, String remark, long timestamp,
                                           int offDutyTimeDeferred) {
        try {
            Driver activeDriver = MySingleton.getInstance().getActiveDriver();
            Driver coDriver = MySingleton.getInstance().getCoDriver();
            HosClient hosAppClient = MySingleton.getInstance().getHosAppClient();
            String mobileId = MySingleton.getInstance().getMobileId();
            GPSLocation location = Utils.GetGPSLocation();
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            // The client id comes from the active driver, else from the app client, else 0.
            int hosClientId = activeDriver != null ? activeDriver.getHosClientId()
                    : hosAppClient != null ? hosAppClient.getHosClientId() : 0;

            Event event = new Event();
            event.setMobileId(mobileId);
            event.setRemark(remark);
            event.setHosClientId(hosClientId);
            if (activeDriver != null) {
                event.setHosDriverId(activeDriver.getHosDriverId());
            }
            event.setTimestamp(timestamp);
            event.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
            SetVehicleProfileInfo(event, Boolean.TRUE);
            SetLocationInfo(event, mobileId, location, "");
            if (vehicleProfile != null) {
                event.setOffsetVehicleMiles(vehicleProfile.getOffsetVehicleMile());
                event.setVisualVehicleMiles(vehicleProfile.getVisualVehicleMile());
            }
            event.setDistanceLastCoordinates(location.getDistanceLastCoordinates());
            event.setVehicleMiles(Utils.GetLastOdometerByTime());
            event.setElapsedEngineHours(Utils.GetElapsedEngineHours());
            event.setType(Core.HeaderType.EVENT.ordinal());
            event.setHosRuleSetId(activeDriver == null ? 0 : activeDriver.getRuleSet());
            event.setJurisdictionCode(activeDriver == null ? 0 : activeDriver.getJurisdictionCode());
            event.setOldDriverStatus("");
            event.setNewDriverStatus("DEF");
            event.setVerifiedTime(0L);
            event.setClientData0(0);
            event.setClientData1(0);
            event.setEventStatus(EventStatus.ACTIVE.ordinal());
            event.setEventOrigin(eventOrigin);
            event.setEventType(EventType.DEFERRAL.getCode());
            event.setEventCode(eventCode);
            event.setDrivenMiles(0.0);
            event.setOffDutyTimeDeferred(offDutyTimeDeferred);
            // The check value is computed from the event as filled so far. Exemption, the
            // indicators and the sequence id are set after this call, so moving a setter across it
            // can change the result.
            event.setDataCheckValue(Utils.CalculateDataCheckValue(event, activeDriver));
            if (activeDriver != null) {
                event.setExemption(Utils.isDriverUnderExemption(activeDriver));
            }
            // Kept ahead of IsDiagnostic and IsMalFunction so the flags are evaluated after the
            // diagnostic check for this event.
            CheckDiagnosticForEvent(event, activeDriver, coDriver);
            // Keyed by mobile id and the driver id set above, which stays unset when there is no
            // active driver.
            event.setDiagnosticIndicator(IsDiagnostic(mobileId, event.getHosDriverId()) ? 1 : 0);
            event.setMalFunctionIndicator(IsMalFunction(mobileId) ? 1 : 0);
            event.setEventSequenceId(GetEventSequenceId(mobileId));
            return event;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.buildDeferralEvent: ", e.getMessage());
            return null;
        }
    }

    /**
     * Builds an exemption ("EXE") event. Unlike the deferral builder, rule set, exemption and
     * jurisdiction are only set when there is an active driver. Returns null on any exception.
     */
    public static Event buildExemptionEvent(int exemption, int eventOrigin, String remark, long timestamp,
                                            String locationDesc) {
        try {
            Driver activeDriver = MySingleton.getInstance().getActiveDriver();
            Driver coDriver = MySingleton.getInstance().getCoDriver();
            String mobileId = MySingleton.getInstance().getMobileId();
            GPSLocation location = Utils.GetGPSLocation();
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            HosClient hosAppClient = MySingleton.getInstance().getHosAppClient();
            int hosClientId = activeDriver != null ? activeDriver.getHosClientId()
                    : hosAppClient != null ? hosAppClient.getHosClientId() : 0;

            Event event = new Event();
            event.setMobileId(mobileId);
            event.setRemark(remark);
            event.setHosClientId(hosClientId);
            if (activeDriver != null) {
                event.setHosDriverId(activeDriver.getHosDriverId());
            }
            event.setTimestamp(timestamp);
            event.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
            SetVehicleProfileInfo(event, Boolean.TRUE);
            SetLocationInfo(event, mobileId, location, locationDesc);
            if (vehicleProfile != null) {
                event.setOffsetVehicleMiles(vehicleProfile.getOffsetVehicleMile());
                event.setVisualVehicleMiles(vehicleProfile.getVisualVehicleMile());
            }
            event.setDistanceLastCoordinates(location.getDistanceLastCoordinates());
            event.setVehicleMiles(Utils.GetLastOdometerByTime());
            event.setElapsedEngineHours(Utils.GetElapsedEngineHours());
            event.setType(Core.HeaderType.EVENT.ordinal());
            event.setOldDriverStatus("");
            event.setNewDriverStatus("EXE");
            event.setVerifiedTime(0L);
            event.setClientData0(0);
            event.setClientData1(0);
            event.setEventStatus(EventStatus.ACTIVE.ordinal());
            event.setEventOrigin(eventOrigin);
            event.setEventType(EventType.EXEMPTION.getCode());
            // Any exemption value of 1 or more is recorded as code 1
            event.setEventCode(exemption >= 1 ? 1 : 0);
            event.setDrivenMiles(0.0);
            event.setOffDutyTimeDeferred(0);
            if (activeDriver != null) {
                event.setHosRuleSetId(activeDriver.getRuleSet());
                event.setExemption(Utils.isDriverUnderExemption(activeDriver));
                event.setJurisdictionCode(activeDriver.getJurisdictionCode());
            }
            // Computed after rule set and jurisdiction are set, so both are part of what this call
            // sees.
            event.setDataCheckValue(Utils.CalculateDataCheckValue(event, activeDriver));
            event.setDiagnosticIndicator(IsDiagnostic(mobileId, event.getHosDriverId()) ? 1 : 0);
            event.setMalFunctionIndicator(IsMalFunction(mobileId) ? 1 : 0);
            return event;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.buildExemptionEvent: ", e.getMessage());
            return null;
        }
    }

    /**
     * Builds an automatic intermediate log ("MOV") for the given driver and co-driver, either of
     * which may be null. Returns null on any exception.
     */
    public static Event buildIntermediateLogEvent(Driver driver, Driver coDriver, long timestamp) {
        try {
            Event event = new Event();
            String mobileId = MySingleton.getInstance().getMobileId();
            GPSLocation location = Utils.GetGPSLocation();
            // With no driver, the accumulator is looked up for id 0.
            DriverAcum acum = DriverAcumBL.GetDriverAcum(driver != null ? driver.getHosDriverId() : 0);
            HosClient hosAppClient = MySingleton.getInstance().getHosAppClient();
            int hosClientId = driver != null ? driver.getHosClientId()
                    : hosAppClient != null ? hosAppClient.getHosClientId() : 0;
            int jurisdictionCode;
            if (driver == null) {
                // Without a driver, fall back to the last known jurisdiction
                Core.JurisdictionCoordinates lastJurisdiction = JurisdictionDataManager.getInstance()
                        .getLastJurisdiction();
                // With no last jurisdiction known, the code falls back to 1.
                jurisdictionCode = lastJurisdiction != null ? lastJurisdiction.getCode() : 1;
            } else {
                jurisdictionCode = driver.getJurisdictionCode();
            }
            event.setMobileId(mobileId);
            event.setHosClientId(hosClientId);
            // Drivers under an exemption (other than Ontario's) are not attached to the event
            int hosDriverId = driver != null && (driver.getExemption() < 1 || Utils.IsExemptionOntario(driver.getExemption()))
                    ? driver.getHosDriverId() : 0;
            int hosCoDriverId = coDriver != null && (coDriver.getExemption() < 1 || Utils.IsExemptionOntario(coDriver.getExemption()))
                    ? coDriver.getHosDriverId() : 0;
            event.setHosDriverId(hosDriverId);
            event.setHosCoDriverId(hosCoDriverId);
            event.setTimestamp(timestamp);
            SetVehicleProfileInfo(event, Boolean.TRUE);
            event.setHosRuleSetId(driver == null ? 0 : driver.getRuleSet());
            event.setJurisdictionCode(jurisdictionCode);
            // The location is filled automatically from the GPS fix, with no user description.
            SetLocationInfoAutomatic(event, MySingleton.getInstance().getMobileId(), location);
            event.setDistanceLastCoordinates(location.getDistanceLastCoordinates());
            event.setVehicleMiles(Utils.GetLastOdometerByTime());
            // A zero odometer reading adds manual odometer data. GetAdditionalData below replaces
            // this value whenever an accumulator exists, so it survives only when acum is null.
            if (event.getVehicleMiles() == 0.0) {
                event.setAdditionalData(setManualOdometer(event, 1));
            }
            event.setElapsedEngineHours(Utils.GetElapsedEngineHours());
            event.setType(Core.HeaderType.EVENT.ordinal());
            event.setOldDriverStatus("");
            event.setNewDriverStatus("MOV");
            event.setVerifiedTime(0L);
            event.setClientData0(0);
            event.setClientData1(0);
            event.setEventStatus(EventStatus.ACTIVE.ordinal());
            event.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
            event.setEventType(EventType.INTERMEDIATE_LOG.ordinal());
            event.setEventCode(EventCode.INTERMEDIATE_CONVENTIONAL.getCode());
            // Looked up for driver id 0 when no driver is given.
            Event lastDutyStatusEvent = GetLastActiveDutyStatusChangeWithDriver(driver == null ? 0 : driver.getHosDriverId());
            // Miles since the last duty status change, for example 1250.5 - 1200.0 = 50.5. The
            // result is 0 when there is no such event or the current odometer reads 0.
            event.setDrivenMiles(lastDutyStatusEvent != null && event.getVehicleMiles() > 0.0
                    ? event.getVehicleMiles() - lastDutyStatusEvent.getVehicleMiles() : 0.0);
            event.setDataCheckValue(Utils.CalculateDataCheckValue(event, driver));
            if (driver != null) {
                event.setExemption(Utils.isDriverUnderExemption(driver));
            }
            CheckDiagnosticForEvent(event, driver, coDriver);
            event.setDiagnosticIndicator(IsDiagnostic(mobileId, event.getHosDriverId()) ? 1 : 0);
            event.setMalFunctionIndicator(IsMalFunction(mobileId) ? 1 : 0);
            event.setEventSequenceId(GetEventSequenceId(mobileId));
            if (acum != null) {
                // Computed last because it reads the event, including driven miles, and the last
                // duty status event.
                event.setAdditionalData(GetAdditionalData(driver, acum, event, lastDutyStatusEvent));
            }
            return event;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.buildIntermediateLogEvent: ", e.getMessage());
            return null;
        }
    }

    /**
     * Builds a jurisdiction ("ZON") event. Rule set and jurisdiction come from the arguments, not
     * from the active driver. Returns null on any exception.
     */
    public static Event buildJurisdictionEvent(int jurisdictionCode, int eventOrigin, String remark, long timestamp,
                                               int ruleSetId, String locationDesc) {
        try {
            Driver activeDriver = MySingleton.getInstance().getActiveDriver();
            Driver coDriver = MySingleton.getInstance().getCoDriver();
            HosClient hosAppClient = MySingleton.getInstance().getHosAppClient();
            String mobileId = MySingleton.getInstance().getMobileId();
            GPSLocation location = Utils.GetGPSLocation();
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            int hosClientId = activeDriver != null ? activeDriver.getHosClientId()
                    : hosAppClient != null ? hosAppClient.getHosClientId() : 0;

            Event event = new Event();
            event.setMobileId(mobileId);
            event.setRemark(remark);
            event.setHosClientId(hosClientId);
            if (activeDriver != null) {
                event.setHosDriverId(activeDriver.getHosDriverId());
            }
            event.setTimestamp(timestamp);
            event.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
            SetVehicleProfileInfo(event, Boolean.TRUE);
            SetLocationInfo(event, mobileId, location, locationDesc);
            if (vehicleProfile != null) {
                event.setOffsetVehicleMiles(vehicleProfile.getOffsetVehicleMile());
                event.setVisualVehicleMiles(vehicleProfile.getVisualVehicleMile());
            }
            event.setDistanceLastCoordinates(location.getDistanceLastCoordinates());
            event.setVehicleMiles(Utils.GetLastOdometerByTime());
            event.setElapsedEngineHours(Utils.GetElapsedEngineHours());
            event.setType(Core.HeaderType.EVENT.ordinal());
            event.setOldDriverStatus("");
            event.setNewDriverStatus("ZON");
            event.setVerifiedTime(0L);
            event.setClientData0(0);
            event.setClientData1(0);
            event.setEventStatus(EventStatus.ACTIVE.ordinal());
            event.setEventOrigin(eventOrigin);
            event.setEventType(EventType.JURISDICTION.getCode());
            // The jurisdiction code doubles as the event code
            event.setEventCode(jurisdictionCode);
            event.setDrivenMiles(0.0);
            event.setOffDutyTimeDeferred(0);
            event.setHosRuleSetId(ruleSetId);
            event.setJurisdictionCode(jurisdictionCode);
            event.setDataCheckValue(Utils.CalculateDataCheckValue(event, activeDriver));
            if (activeDriver != null) {
                event.setExemption(Utils.isDriverUnderExemption(activeDriver));
            }
            CheckDiagnosticForEvent(event, activeDriver, coDriver);
            event.setDiagnosticIndicator(IsDiagnostic(mobileId, event.getHosDriverId()) ? 1 : 0);
            event.setMalFunctionIndicator(IsMalFunction(mobileId) ? 1 : 0);
            event.setEventSequenceId(GetEventSequenceId(mobileId));
            return event;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.buildCycleEvent: ", e.getMessage());
            return null;
        }
    }

    /**
     * Builds a duty status event for a new entry (eventToEdit null) or for an edit of eventToEdit.
     * It has no try/catch, and it needs a non-null active driver, newDriverStatus and remark. When
     * editing, the edited event's city must also be non-null.
     */
    public static Event buildNewEvent(Event eventToEdit, Event previousEvent, long timestamp, String newDriverStatus,
                                      boolean manualLocation, boolean recalculate, String locationDesc, String remark) {
        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
        Driver coDriver = MySingleton.getInstance().getCoDriver();
        Event lastEvent;
        if (eventToEdit == null) {
            // For a new entry the previous event is looked up by timestamp for the active driver.
            // When editing, the caller supplies it.
            lastEvent = GetBefore(activeDriver.getHosDriverId(), timestamp);
        } else {
            lastEvent = previousEvent;
        }

        Event newEvent = new Event();
        newEvent.setTimestamp(timestamp);
        newEvent.setNewDriverStatus(newDriverStatus);
        // Special on-duty statuses are stored as "ON" with a marker in clientData1
        if (newDriverStatus.equals("PS")) {
            newEvent.setNewDriverStatus("ON");
            newEvent.setClientData1(2);
        } else if (newDriverStatus.equals("ON-WT")) {
            newEvent.setNewDriverStatus("ON");
            newEvent.setClientData1(1);
        }
        // Runs after the PS and ON-WT mapping, so it sees "ON" with the clientData1 marker rather
        // than the original status text.
        SetTypeCodeToEvent(newEvent);
        if (lastEvent != null) {
            newEvent.setOldDriverStatus(lastEvent.getNewDriverStatus());
            // The old status and its marker both come from the previous event, mirroring the new
            // status and marker pair. With no previous event the old status is "OFF" and
            // clientData0 is not set.
            newEvent.setClientData0(lastEvent.getClientData1());
        } else {
            newEvent.setOldDriverStatus("OFF");
        }

        // The edited event's location is kept only if it has a city and a manual location was not
        // requested. Otherwise the location is manual, with "M" as latitude and longitude.
        if (eventToEdit != null && eventToEdit.getCity().length() > 0 && !manualLocation) {
            newEvent.setCity(eventToEdit.getCity());
            newEvent.setState(eventToEdit.getState());
            newEvent.setDriverLocationDesc(eventToEdit.getDriverLocationDesc());
            newEvent.setLatitude(eventToEdit.getLatitude());
            newEvent.setLongitude(eventToEdit.getLongitude());
        } else {
            newEvent.setCity("");
            newEvent.setState("");
            newEvent.setDriverLocationDesc(locationDesc);
            newEvent.setLatitude("M");
            newEvent.setLongitude("M");
        }
        newEvent.setHosHeaderId(0);
        newEvent.setMobileId(MySingleton.getInstance().getMobileId());
        newEvent.setEventSequenceId(GetEventSequenceId(MySingleton.getInstance().getMobileId()));
        newEvent.setEventStatus(EventStatus.ACTIVE.ordinal());

        // Edited automatic driving stays automatic, and edits requested by another driver keep
        // that origin. Everything else counts as entered by the driver.
        int eventOrigin;
        if (eventToEdit != null) {
            if (isEventDrivingAutomatic(eventToEdit)) {
                eventOrigin = EventOrigin.AUTOMATICALLY_RECORDED.ordinal();
            } else if (eventToEdit.getEventOrigin() == EventOrigin.EDIT_REQUESTED_BY_OTHER_DRIVER.ordinal()) {
                eventOrigin = eventToEdit.getEventOrigin();
            } else {
                eventOrigin = EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal();
            }
        } else {
            eventOrigin = EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal();
        }
        newEvent.setEventOrigin(eventOrigin);
        newEvent.setType(Core.HeaderType.EVENT.ordinal());
        // With adverse conditions, the localized text is appended: "Weather" becomes "Weather,
        // <text>", and an empty remark becomes just the text.
        newEvent.setRemark(activeDriver.getAdverseConditions() >= 1
                ? (remark.length() > 0 ? remark + ", " : remark)
                + MyApplication.GetAppContext().getString(R.string.text_adverse_conditions) : remark);

        if (eventToEdit != null) {
            newEvent.setHosClientId(eventToEdit.getHosClientId());
            newEvent.setHosDriverId(eventToEdit.getHosDriverId());
            newEvent.setHosCoDriverId(eventToEdit.getHosCoDriverId());
            newEvent.setHosRuleSetId(eventToEdit.getHosRuleSetId());
            newEvent.setJurisdictionCode(eventToEdit.getJurisdictionCode());
            newEvent.setHosEventReferenceId(eventToEdit.getHosEventReferenceId());
            newEvent.setAdditionalData(eventToEdit.getAdditionalData());
        } else {
            newEvent.setHosClientId(activeDriver.getHosClientId());
            newEvent.setHosDriverId(activeDriver.getHosDriverId());
            newEvent.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
            newEvent.setHosRuleSetId(activeDriver.getRuleSet());
            newEvent.setJurisdictionCode(activeDriver.getJurisdictionCode());
            newEvent.setHosEventReferenceId(0);
            DriverAcum acum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());
            if (acum != null) {
                newEvent.setAdditionalData(GetAdditionalData(activeDriver, acum, newEvent, lastEvent));
            }
        }

        // The vehicle profile is copied from the previous event only for new entries. Edits take
        // it from the current profile.
        if (lastEvent != null && eventToEdit == null) {
            SetVehicleProfileInfo(newEvent, lastEvent);
        } else {
            SetVehicleProfileInfo(newEvent, Boolean.FALSE);
        }

        // Miles and hours start at 0. When editing without recalculation they come from the edited
        // event; otherwise they come from the previous event, or from the latest intermediate log
        // when that event was driving.
        newEvent.setVehicleMiles(0.0);
        newEvent.setElapsedEngineHours(0.0);
        if (eventToEdit != null && !recalculate) {
            newEvent.setVehicleMiles(eventToEdit.getVehicleMiles());
            newEvent.setVisualVehicleMiles(eventToEdit.getVisualVehicleMiles());
            newEvent.setOffsetVehicleMiles(eventToEdit.getOffsetVehicleMiles());
            newEvent.setElapsedEngineHours(eventToEdit.getElapsedEngineHours());
        } else if (lastEvent != null) {
            newEvent.setVehicleMiles(lastEvent.getVehicleMiles());
            newEvent.setVisualVehicleMiles(lastEvent.getVisualVehicleMiles());
            newEvent.setOffsetVehicleMiles(lastEvent.getOffsetVehicleMiles());
            newEvent.setElapsedEngineHours(lastEvent.getElapsedEngineHours());
            if ("D".equals(lastEvent.getNewDriverStatus())) {
                // After driving, take the odometer from the latest intermediate log in between
                List<Event> intermediateEvents = GetIntermediateEventsByTimestamps(activeDriver.getHosDriverId(),
                        lastEvent.getTimestamp(), newEvent.getTimestamp());
                if (intermediateEvents != null && intermediateEvents.size() > 0) {
                    Event lastIntermediate = intermediateEvents.get(intermediateEvents.size() - 1);
                    newEvent.setVehicleMiles(lastIntermediate.getVehicleMiles());
                    newEvent.setVisualVehicleMiles(lastIntermediate.getVisualVehicleMiles());
                    newEvent.setOffsetVehicleMiles(lastIntermediate.getOffsetVehicleMiles());
                    newEvent.setElapsedEngineHours(lastIntermediate.getElapsedEngineHours());
                }
            }
        }
        // Computed before exemption and driven miles are set on the event, so those two fields are
        // not part of what this call sees.
        newEvent.setDataCheckValue(Utils.CalculateDataCheckValue(newEvent, activeDriver));
        newEvent.setExemption(Utils.isDriverUnderExemption(activeDriver));

        boolean lastWasMoving = lastEvent != null && ("D".equals(lastEvent.getNewDriverStatus())
                || "PU".equals(lastEvent.getNewDriverStatus())
                || "YM".equals(lastEvent.getNewDriverStatus()));
        // Driven miles are set only when both odometers are positive and the previous status was
        // D, PU or YM, for example 1320.0 - 1300.0 = 20.0. Otherwise they are not set here.
        if (newEvent.getVehicleMiles() > 0.0 && lastEvent != null && lastEvent.getVehicleMiles() > 0.0 && lastWasMoving) {
            newEvent.setDrivenMiles(newEvent.getVehicleMiles() - lastEvent.getVehicleMiles());
        }

        // When editing, the indicators come from the edited event. For a new entry they come from
        // the previousEvent parameter, not from lastEvent, and are 0 when that parameter is null.
        if (eventToEdit != null) {
            newEvent.setDiagnosticIndicator(eventToEdit.getDiagnosticIndicator());
            newEvent.setMalFunctionIndicator(eventToEdit.getMalFunctionIndicator());
            newEvent.setAdverseConditions(eventToEdit.getAdverseConditions());
        } else if (previousEvent == null) {
            newEvent.setDiagnosticIndicator(0);
            newEvent.setMalFunctionIndicator(0);
        } else {
            newEvent.setDiagnosticIndicator(previousEvent.getDiagnosticIndicator());
            newEvent.setMalFunctionIndicator(previousEvent.getMalFunctionIndicator());
            newEvent.setAdverseConditions(previousEvent.getAdverseConditions());
        }

        // Without recalculation, the accumulated durations are copied from the edited event.
        // Otherwise they are left unset here.
        if (eventToEdit != null && !recalculate) {
            newEvent.setDurationTime(eventToEdit.getDurationTime());
            newEvent.setOnDuty(eventToEdit.getOnDuty());
            newEvent.setOnDuty24H(eventToEdit.getOnDuty24H());
            newEvent.setOffDuty(eventToEdit.getOffDuty());
            newEvent.setOffDuty24H(eventToEdit.getOffDuty24H());
            newEvent.setOffAcum(eventToEdit.getOffAcum());
            newEvent.setOffAcumUSA(eventToEdit.getOffAcumUSA());
            newEvent.setOnAcum(eventToEdit.getOnAcum());
            newEvent.setdAcum(eventToEdit.getdAcum());
            newEvent.setResetType(eventToEdit.getResetType());
            newEvent.setDriving(eventToEdit.getDriving());
            newEvent.setDriving24H(eventToEdit.getDriving24H());
            newEvent.setRightOffDuty(eventToEdit.getRightOffDuty());
        }
        return newEvent;
    }

    public static Event buildNewEventForDraw(Event newEvent, Event oldEvent, String remark, String remarkDefault) {
        Driver drvPrincipal = MySingleton.getInstance().getActiveDriver();
        Driver drvCoDriver = MySingleton.getInstance().getCoDriver();


        // The new event continues from the previous one: the old event's resulting status becomes
        // this event's starting status, and location and vehicle data carry over.
        if (oldEvent != null) {
            newEvent.setOldDriverStatus(oldEvent.getNewDriverStatus());
            newEvent.setClientData0(oldEvent.getClientData1());
            newEvent.setCity(oldEvent.getCity());
            newEvent.setState(oldEvent.getState());
            newEvent.setDriverLocationDesc(oldEvent.getDriverLocationDesc());
            newEvent.setLatitude(oldEvent.getLatitude());
            newEvent.setLongitude(oldEvent.getLongitude());
            SetVehicleProfileInfo(newEvent,oldEvent);
        }
        newEvent.setHosHeaderId(0);
        newEvent.setMobileId(MySingleton.getInstance().getMobileId());
        newEvent.setEventSequenceId(GetEventSequenceId(MySingleton.getInstance().getMobileId()));
        newEvent.setEventStatus((EventStatus.ACTIVE.ordinal()));
        // The origin is automatic only for automatic driving; anything else counts as entered by
        // the driver.
        newEvent.setEventOrigin((isEventDrivingAutomatic(newEvent) ? EventOrigin.AUTOMATICALLY_RECORDED : EventOrigin.EDITED_ENTERED_BY_DRIVER).ordinal());
        newEvent.setType(Core.HeaderType.EVENT.ordinal());

        // The default remark is used only when no remark is set. The adverse conditions text is
        // appended after ", " when the default is non-empty, e.g. "Fuel" becomes "Fuel, " plus
        // that text. remarkDefault must not be null.
        if (newEvent.getRemark() == null || newEvent.getRemark().length() == 0) {
            if (drvPrincipal.getAdverseConditions() >= 1) {
                if (remarkDefault.length() > 0)
                    remarkDefault += ", ";
                remarkDefault += MyApplication.GetAppContext().getString(R.string.text_adverse_conditions);
            }
            newEvent.setRemark(remarkDefault);
        }
        newEvent.setHosClientId((drvPrincipal == null) ? 0 : drvPrincipal.getHosClientId());

        newEvent.setHosDriverId(drvPrincipal.getHosDriverId());
        newEvent.setHosCoDriverId((drvCoDriver == null) ? 0 : drvCoDriver.getHosDriverId());
        newEvent.setHosRuleSetId(drvPrincipal.getRuleSet());
        newEvent.setJurisdictionCode(drvPrincipal.getJurisdictionCode());
        newEvent.setHosEventReferenceId(0);

        DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(drvPrincipal.getHosDriverId());
        if (driverAcum != null) {
            newEvent.setAdditionalData(GetAdditionalData(drvPrincipal, driverAcum, newEvent, oldEvent));
        }
        // Miles and hours reset to 0 and are overwritten below when a previous event exists.
        // Visual and offset miles are not reset here.
        newEvent.setVehicleMiles(0);
        newEvent.setElapsedEngineHours(0);

        if (oldEvent != null) {
            newEvent.setVehicleMiles(oldEvent.getVehicleMiles());
            newEvent.setVisualVehicleMiles(oldEvent.getVisualVehicleMiles());
            newEvent.setOffsetVehicleMiles(oldEvent.getOffsetVehicleMiles());
            newEvent.setElapsedEngineHours(oldEvent.getElapsedEngineHours());
            // After driving, the odometer and engine hours come from the last event logged between
            // the two timestamps, because it holds later readings than the old event. With none,
            // the old event's values stay.
            if ("D".equals(oldEvent.getNewDriverStatus())) {
                List<Event> intermediateEvents = GetIntermediateEventsByTimestamps(drvPrincipal.getHosDriverId(), oldEvent.getTimestamp(), newEvent.getTimestamp());

                if (intermediateEvents != null && intermediateEvents.size() > 0) {
                    Event lastEvent = intermediateEvents.get(intermediateEvents.size() - 1);
                    newEvent.setVehicleMiles(lastEvent.getVehicleMiles());
                    newEvent.setVisualVehicleMiles(lastEvent.getVisualVehicleMiles());
                    newEvent.setOffsetVehicleMiles(lastEvent.getOffsetVehicleMiles());
                    newEvent.setElapsedEngineHours(lastEvent.getElapsedEngineHours());
                }
            }
        }

        // The check value is computed before driven miles and the indicators below are assigned,
        // so moving assignments across this call changes what the event holds when it runs.
        newEvent.setDataCheckValue(Utils.CalculateDataCheckValue(newEvent, drvPrincipal));
        newEvent.setExemption(Utils.isDriverUnderExemption(drvPrincipal));

        String status = oldEvent == null ? "" : oldEvent.getNewDriverStatus();
        boolean isDriving = false;

        if ("D".equals(status) || "PU".equals(status) || "YM".equals(status)) {
            isDriving = true;
        }

        // Driven miles are filled only when the previous status was D, PU or YM and both odometers
        // are positive; otherwise the value on the incoming event is kept.
        if (newEvent.getVehicleMiles() > 0 && oldEvent != null && oldEvent.getVehicleMiles() > 0 && isDriving) {
            newEvent.setDrivenMiles(newEvent.getVehicleMiles() - oldEvent.getVehicleMiles());
        }

        // Indicators are inherited from the previous event. Without one they are 0, and adverse
        // conditions keep whatever the caller set.
        if (oldEvent != null) {
            newEvent.setDiagnosticIndicator(oldEvent.getDiagnosticIndicator());
            newEvent.setMalFunctionIndicator(oldEvent.getMalFunctionIndicator());
            newEvent.setAdverseConditions(oldEvent.getAdverseConditions());
        } else {
            newEvent.setDiagnosticIndicator(0);
            newEvent.setMalFunctionIndicator(0);
        }

        return newEvent;
    }

    public static void buildOnDutyAutomatic(Driver drvPrincipal, Driver drvCoDriver, Event oldEvent, int originalEventOrigin, EventInformation eventInfo){

        try{

            // The flag stops a second automatic on-duty build while one is in progress. It is
            // cleared before any work, and the line after the try/catch always sets it back, even
            // after an exception or an early skip.
            if(MySingleton.getInstance().isFlagCreateOnDutyAutomatic()){

                MySingleton.getInstance().setFlagCreateOnDutyAutomatic(false);

                String mobileId = MySingleton.getInstance().getMobileId();
                HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                VehicleProfile vp = MySingleton.getInstance().getVehicleProfile();
                // The client id comes from the driver, then the app client, then 0.
                int hosClientId = drvPrincipal!=null?drvPrincipal.getHosClientId():(hosClient!=null?hosClient.getHosClientId():0);
                int jurisdiction = 0;
                // Without a driver, the last known jurisdiction is used, falling back to code 1.
                if(drvPrincipal == null){
                    Core.JurisdictionCoordinates jurisdictionCoordinates = JurisdictionDataManager.getInstance().getLastJurisdiction();
                    jurisdiction = jurisdictionCoordinates!=null?jurisdictionCoordinates.getCode():1;
                }else{
                    jurisdiction = drvPrincipal.getJurisdictionCode();
                }

                // Without a vehicle profile or previous event nothing is built, but the flag is
                // still restored.
                if(vp != null && oldEvent != null){

                    Event newEvent = new Event();
                    newEvent.setMobileId(mobileId);
                    newEvent.setHosClientId(hosClientId);

                    long currentTime = System.currentTimeMillis();
                    long currentTimeSec = currentTime / 1000;

                    long tsIgnionOff = 0;
                    double odometer = 0;
                    double hours = 0;
                    MovementProcess movement = MySingleton.getInstance().getMovementProcess();

                    // A first-stopped snapshot wins over the last idle location. If neither has a
                    // positive timestamp, the stop time, odometer and hours stay 0. Movement
                    // timestamps are in milliseconds and become seconds here.
                    if (movement != null) {
                        if (movement.getFirstStopped() != null && movement.getFirstStopped().getTimestamp() > 0) {
                            tsIgnionOff = movement.getFirstStopped().getTimestamp() / 1000;
                            odometer = movement.getFirstStopped().getOdometer();
                            hours = movement.getFirstStopped().getEngineHours();

                        } else if (movement.getLastIdleKnownLocation() != null && movement.getLastIdleKnownTimestamp() > 0) {
                            tsIgnionOff = movement.getLastIdleKnownTimestamp() / 1000;
                            odometer = movement.getLastIdleOdometer();
                            hours = movement.getLastIdleEngineHours();

                        }
                    }

                    // Use the moment the vehicle stopped when it lies between the previous event and now
                    boolean isValidTimestampIgnitionOff = tsIgnionOff >= oldEvent.getTimestamp() && tsIgnionOff <= currentTimeSec;
                    // The stop time is used only when the setting allows a past timestamp and the
                    // stop falls between the previous event and now. For example, previous event
                    // at 1000, stop at 1600 and now at 2000 give 1600; a stop at 900 gives 2000.
                    boolean tsInThePast = shouldAutomaticOnDutyTimestampBeInThePast() && isValidTimestampIgnitionOff;
                    long newTimeStamp = tsInThePast ? tsIgnionOff : currentTimeSec;

                    newEvent.setTimestamp(newTimeStamp);

                    // The driver id is kept only when the driver has no exemption (below 1) or an
                    // Ontario exemption; otherwise it is 0. A 0 id sends the event down the
                    // unassigned branch further on, which stores it without updating driver
                    // accumulators.
                    int hosDriverId = (drvPrincipal != null) && ((drvPrincipal.getExemption() < 1) || Utils.IsExemptionOntario(drvPrincipal.getExemption())) ? drvPrincipal.getHosDriverId() : 0;
                    int hosCoDriverId = (drvCoDriver != null) && ((drvCoDriver.getExemption() < 1) || Utils.IsExemptionOntario(drvCoDriver.getExemption())) ? drvCoDriver.getHosDriverId() : 0;
                    newEvent.setHosDriverId(hosDriverId);
                    newEvent.setHosCoDriverId(hosCoDriverId);

                    SetVehicleProfileInfo(newEvent, true);

                    GPSLocation location = Utils.GetGPSLocation();

                    SetLocationInfoAutomatic(newEvent, mobileId, location);
                    // GetGPSLocation must return a non-null location; it is dereferenced here and
                    // later for the dashboard city and state.
                    newEvent.setDistanceLastCoordinates(location.getDistanceLastCoordinates());

                    double vehicleMiles = Utils.GetLastReadOdometer();

                    // Odometer fallback order: last read odometer, then the snapshot odometer,
                    // then 0 with a manual odometer flag in the additional data.
                    if (vehicleMiles == 0) {
                        newEvent.setVehicleMiles(odometer);
                        if (odometer == 0) {
                            newEvent.setAdditionalData(setManualOdometer(newEvent, 1));
                        }
                    } else {
                        newEvent.setVehicleMiles(vehicleMiles);
                    }

                    // Engine hours fall back to the snapshot hours only when the live reading is
                    // exactly 0.
                    double elapsedHours = Utils.GetElapsedEngineHours();
                    if (elapsedHours != 0) {
                        newEvent.setElapsedEngineHours(elapsedHours);
                    } else {
                        newEvent.setElapsedEngineHours(hours);
                    }
                    newEvent.setType(Core.HeaderType.EVENT.ordinal());
                    newEvent.setOldDriverStatus(oldEvent.getNewDriverStatus());
                    newEvent.setNewDriverStatus("ON");
                    newEvent.setVerifiedTime(0);
                    newEvent.setClientData0(0);
                    newEvent.setClientData1(0);
                    newEvent.setHosRuleSetId(drvPrincipal==null?0:drvPrincipal.getRuleSet());
                    newEvent.setJurisdictionCode(jurisdiction);
                    newEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
                    newEvent.setEventOrigin(originalEventOrigin);
                    newEvent.setEventType(EventType.DUTY_STATUS.ordinal());
                    newEvent.setEventCode(4);
                    // Duration in hours is measured to the stop time, when there is one, even when
                    // the event timestamp is now; without a stop time it is measured to the event
                    // timestamp. For example, 5400 s since the previous event gives 1.5.
                    newEvent.setDurationTime(((tsIgnionOff > 0 ? tsIgnionOff : newTimeStamp) - oldEvent.getTimestamp())/3600.0);

                    newEvent.setDrivenMiles(0D );
                    // Driven miles are set only when both odometers are positive and the reading
                    // increased; otherwise they stay 0. For example, 1250.5 after 1200.0 gives
                    // 50.5.
                    if(newEvent.getVehicleMiles() > 0  &&  oldEvent.getVehicleMiles() > 0  &&  newEvent.getVehicleMiles() > oldEvent.getVehicleMiles()  ){
                        newEvent.setDrivenMiles(newEvent.getVehicleMiles() - oldEvent.getVehicleMiles()  );
                    }
                    newEvent.setDataCheckValue(Utils.CalculateDataCheckValue(newEvent, drvPrincipal));
                    newEvent.setExemption(Utils.isDriverUnderExemption(drvPrincipal));
                    // A principal driver must have a home base, since it is dereferenced without a
                    // check.
                    newEvent.setHOSHomeBaseId(drvPrincipal==null?0:drvPrincipal.getHomeBase().getHomeBaseId());

                    CheckDiagnosticForEvent(newEvent, drvPrincipal, drvCoDriver);
                    boolean isDiagnostic = IsDiagnostic(mobileId, newEvent.getHosDriverId());
                    newEvent.setDiagnosticIndicator(isDiagnostic ? 1 : 0);
                    newEvent.setMalFunctionIndicator(IsMalFunction(mobileId) ? 1 : 0);

                    String remark = "";
                    newEvent.setEventSequenceId(GetEventSequenceId(newEvent.getMobileId()));

                    if(drvPrincipal != null && drvPrincipal.getAdverseConditions() >= 1){
                        remark += MyApplication.GetAppContext().getString(R.string.text_adverse_conditions);
                    }
                    newEvent.setRemark(remark);

                    // With an assigned driver, accumulators, schedules and the dashboard are
                    // updated. Otherwise the event is inserted directly and queued for transfer
                    // only when the insert returns a positive id.
                    if (drvPrincipal != null && newEvent.getHosDriverId() != 0) {
                        DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(drvPrincipal.getHosDriverId());
                        if (driverAcum != null) {
                            newEvent.setAdditionalData(GetAdditionalData(drvPrincipal, driverAcum, newEvent, oldEvent));
                        }
                        driverAcum = EventManagerUtil.UpdateValuesForDutyStatusChange(newEvent, oldEvent, drvPrincipal, new ArrayList<>(), eventInfo != null ? eventInfo.getMotive() : Core.TransferMotive.ADD_EVENT.ordinal(), eventInfo);

                        ScheduleBL.UpdateChangeStatusSchedule(newEvent, drvPrincipal, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(drvPrincipal.getRuleSet(), newEvent.getAdverseConditions()));
                        DriverAcumBL.AddDriverAcumDashboardToTransfer(driverAcum, new Dashboard(drvPrincipal.getHosDriverId(), driverAcum.getOnShiftAcum(), driverAcum.getDrvShiftAcum(), driverAcum.getOnCycleAcum(), driverAcum.getLastBreakTimestamp(), "ON", newEvent.getTimestamp(), location.getCity() + "," + location.getState(), drvPrincipal));
                    } else {
                        int eventId = AddEvent(newEvent);
                        if (eventId > 0) {
                            AddEventToTransfer(newEvent, eventInfo != null ? eventInfo.getMotive() : Core.TransferMotive.ADD_EVENT.ordinal(), eventInfo);
                        }
                    }
                    // This runs on both branches, so the movement snapshot used above is reset
                    // either way.
                    MovementSnapshotBL.resetProcess(MySingleton.getInstance().getMovementProcess());

                    AlarmService.lockedDriver = null;
                    if (drvPrincipal != null) {
                        refreshPrincipalView(drvPrincipal.getHosDriverId(), "ON");
                    }

                    // Pending intermediate log schedules are all dropped once the on-duty event is
                    // built.
                    List<Schedule> schedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.INTERMDIATE_LOG.ordinal());
                    if (schedules != null && schedules.size() > 0) {
                        for (Schedule schedule : schedules) {
                            ScheduleBL.DeleteSchedule(schedule.getId());
                        }
                    }
                }
            }

        }catch (Exception exception){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.buildOnDutyAutomatic: ", exception.getMessage());
        }

        // This runs outside the try block, so the guard is reopened on every exit path.
        MySingleton.getInstance().setFlagCreateOnDutyAutomatic(true);
    }

    public static void buildToDrivingAutomatic(Driver drvPrincipal, Driver drvCoDriver, Event oldD, int originalEventOrigin, EventInformation eventInfo) {

        try {
            // This lookup only decides whether to skip, so nothing happens when the last active
            // duty status is already driving. Every field below comes from oldD as passed in, not
            // from this event.
            Event oldEvent = GetLastActiveDutyStatus(drvPrincipal, true);

            if (MySingleton.getInstance().isFlagCreateDrivingAutomatic() && !"D".equals(GetNewDutyStatus(oldEvent))) {
                MySingleton.getInstance().setFlagCreateDrivingAutomatic(false);

                VehicleProfile vp = MySingleton.getInstance().getVehicleProfile();

                HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                int hosClientId = drvPrincipal != null ? drvPrincipal.getHosClientId() : (hosClient != null ? hosClient.getHosClientId() : 0);
                int jurisdiction = 0;
                if (drvPrincipal == null) {
                    Core.JurisdictionCoordinates jurisdictionCoordinates = JurisdictionDataManager.getInstance().getLastJurisdiction();
                    jurisdiction = jurisdictionCoordinates != null ? jurisdictionCoordinates.getCode() : 1;
                } else {
                    jurisdiction = drvPrincipal.getJurisdictionCode();
                }
                if (vp != null) {
                    String mobileId = MySingleton.getInstance().getMobileId();

                    Event eventDriving = new Event();
                    eventDriving.setMobileId(mobileId);
                    eventDriving.setHosClientId(hosClientId);

                    long currentTime = System.currentTimeMillis();
                    long currentTimeSec = currentTime / 1000;
                    // Unlike automatic on duty, the driving event is always stamped with the
                    // current time.
                    eventDriving.setTimestamp(currentTimeSec);

                    int hosDriverId = (drvPrincipal != null) && ((drvPrincipal.getExemption() < 1) || Utils.IsExemptionOntario(drvPrincipal.getExemption())) ? drvPrincipal.getHosDriverId() : 0;
                    int hosCoDriverId = (drvCoDriver != null) && ((drvCoDriver.getExemption() < 1) || Utils.IsExemptionOntario(drvCoDriver.getExemption())) ? drvCoDriver.getHosDriverId() : 0;
                    eventDriving.setHosDriverId(hosDriverId);
                    eventDriving.setHosCoDriverId(hosCoDriverId);

                    eventDriving.setHosRuleSetId(drvPrincipal == null ? 0 : drvPrincipal.getRuleSet());
                    eventDriving.setJurisdictionCode(jurisdiction);

                    SetVehicleProfileInfo(eventDriving, true);
                    GPSLocation location = Utils.GetGPSLocation();
                    SetLocationInfoAutomatic(eventDriving, mobileId, location);
                    eventDriving.setDistanceLastCoordinates(location.getDistanceLastCoordinates());

                    eventDriving.setVehicleMiles(Utils.GetLastReadOdometer());
                    if (eventDriving.getVehicleMiles() == 0) {
                        eventDriving.setAdditionalData(setManualOdometer(eventDriving, 1));
                    }

                    eventDriving.setElapsedEngineHours(Utils.GetElapsedEngineHours());
                    eventDriving.setType(Core.HeaderType.EVENT.ordinal());
                    // With no previous event, the starting status is recorded as "OFF".
                    eventDriving.setOldDriverStatus(oldD == null ? "OFF" : oldD.getNewDriverStatus());
                    eventDriving.setNewDriverStatus("D");  //Driving
                    eventDriving.setVerifiedTime(0);

                    // clientData0 carries the previous event's clientData1 only when there is a
                    // principal driver.
                    eventDriving.setClientData0(drvPrincipal == null ? 0 : (oldD == null ? 0 : oldD.getClientData1()));
                    eventDriving.setClientData1(0);
                    eventDriving.setEventStatus(EventStatus.ACTIVE.ordinal());
                    eventDriving.setEventOrigin(originalEventOrigin);
                    eventDriving.setEventType(EventType.DUTY_STATUS.ordinal());
                    eventDriving.setEventCode(3);
                    eventDriving.setDrivenMiles(0D);

                    eventDriving.setDataCheckValue(Utils.CalculateDataCheckValue(eventDriving, drvPrincipal));
                    eventDriving.setExemption(Utils.isDriverUnderExemption(drvPrincipal));
                    eventDriving.setHOSHomeBaseId(drvPrincipal == null ? 0 : drvPrincipal.getHomeBase().getHomeBaseId());

                    CheckDiagnosticForEvent(eventDriving, drvPrincipal, drvCoDriver);
                    eventDriving.setEventSequenceId(GetEventSequenceId(eventDriving.getMobileId()));
                    boolean isDiagnostic = IsDiagnostic(mobileId, eventDriving.getHosDriverId());
                    eventDriving.setDiagnosticIndicator(isDiagnostic ? 1 : 0);
                    eventDriving.setMalFunctionIndicator(IsMalFunction(mobileId) ? 1 : 0);

                    String remark = "";
                    if (drvPrincipal != null && drvPrincipal.getAdverseConditions() >= 1) {
                        remark += MyApplication.GetAppContext().getString(R.string.text_adverse_conditions);
                    }
                    eventDriving.setRemark(remark);

                    DriverAcum driverAcum = null;

                    if (drvPrincipal != null && eventDriving.getHosDriverId() != 0) {
                        driverAcum = DriverAcumBL.GetDriverAcum(drvPrincipal.getHosDriverId());
                        if (driverAcum != null) {
                            eventDriving.setAdditionalData(GetAdditionalData(drvPrincipal, driverAcum, eventDriving, oldD));
                        }
                        driverAcum = EventManagerUtil.UpdateValuesForDutyStatusChange(eventDriving, oldD, drvPrincipal, new ArrayList<>(), eventInfo != null ? eventInfo.getMotive() : Core.TransferMotive.ADD_EVENT.ordinal(), eventInfo);
                        ScheduleBL.UpdateChangeStatusSchedule(eventDriving, drvPrincipal, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(drvPrincipal.getRuleSet(), eventDriving.getAdverseConditions()));

                        String newStatus = GetNewDutyStatus(eventDriving);
                        Dashboard dashboard = new Dashboard(drvPrincipal.getHosDriverId(), driverAcum.getOnShiftAcum(), driverAcum.getDrvShiftAcum(), driverAcum.getOnCycleAcum(), driverAcum.getLastBreakTimestamp(), newStatus, eventDriving.getTimestamp(), eventDriving.getLocation(), drvPrincipal);
                        // The next break is due 8 hours (28,800 s) after the last break timestamp.
                        dashboard.setNext30Break(driverAcum.getLastBreakTimestamp() + 8 * 3600);

                        // The cycle start is recomputed from this driving timestamp when there is
                        // no previous event, the previous one has header id 0, or its reset type
                        // is 2.
                        if (oldD == null || oldD.getHosHeaderId() == 0 || oldD.getResetType() == 2) {
                            //Resetting cycle start time
                            DriverBL.SetCycleStartTimestampByStarting24hTime(drvPrincipal, driverAcum, eventDriving.getTimestamp());
                        }
                        DriverAcumBL.AddDriverAcumDashboardToTransfer(driverAcum, dashboard);

                        //Drivers CMV list Driving
                        DriverCMV driverCV = new DriverCMV();
                        driverCV.setFirstName(drvPrincipal.getFirstName());
                        driverCV.setLastName(drvPrincipal.getLastName());
                        driverCV.setHosDriverId(drvPrincipal.getHosDriverId());
                        driverCV.setLastDrivingTime(currentTimeSec); //Update LastRecordedIn CMV
                        DriverCMVBL.AddDriver(driverCV);
                    } else {
                        int eventId = AddEvent(eventDriving);
                        if (eventId > 0) {
                            AddEventToTransfer(eventDriving, eventInfo != null ? eventInfo.getMotive() : Core.TransferMotive.ADD_EVENT.ordinal(), eventInfo);
                        }


                        // Successive unassigned driving events toggle this schedule: if one
                        // exists, every schedule of this type is deleted; otherwise a new one is
                        // added at the current time. Two unassigned drives in a row therefore
                        // leave none.
                        List<Schedule> existingSchedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.UNIDENTIFIED_DRIVING_RECORDS_DIAGNOSTIC.ordinal());
                        if (existingSchedules != null && existingSchedules.size() > 0) {
                            for (Schedule schedule : existingSchedules) {
                                ScheduleBL.DeleteSchedule(schedule.getId());
                            }
                        } else {
                            Schedule sch = new Schedule(Core.ScheduleType.UNIDENTIFIED_DRIVING_RECORDS_DIAGNOSTIC.ordinal(), 0, currentTimeSec, 0, "", "");
                            ScheduleBL.AddSchedule(sch);
                        }

                        // The intermediate log schedule toggles the same way. A new one is set one
                        // hour ahead, e.g. now 1,700,000,000 gives 1,700,003,600.
                        List<Schedule> schedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.INTERMDIATE_LOG.ordinal());
                        if (schedules != null && schedules.size() > 0) {
                            for (Schedule schedule : schedules) {
                                ScheduleBL.DeleteSchedule(schedule.getId());
                            }
                        } else {
                            Schedule schedule = new Schedule(Core.ScheduleType.INTERMDIATE_LOG.ordinal(), 0, currentTimeSec + (3600), 0, "", "");
                            ScheduleBL.AddSchedule(schedule);
                        }
                    }

                    MovementSnapshotBL.resetProcess(MySingleton.getInstance().getMovementProcess());

                    AlarmService.lockedDriver = null;
                    if (drvPrincipal != null) {
                        refreshPrincipalView(drvPrincipal.getHosDriverId(), "D");
                    }

                    if (drvPrincipal != null) {
                        // driverAcum is still null here when the principal driver was routed to
                        // the unassigned branch by an exemption.
                        HOSNotificationBL.ValidateDrivingDVIRNotification(drvPrincipal, eventDriving, driverAcum, vp);
                    }


                }
            }
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.buildToDrivingAutomatic: ",e.getMessage());
        }

        // This runs outside the try block, so the driving guard is reopened on every exit path.
        MySingleton.getInstance().setFlagCreateDrivingAutomatic(true);
    }

    /**
     * Diagnostic and malfunction events for the data transfer and missing data checks, and the rule
     * for whether a driver event may be removed. Every timestamp compared here is in seconds.
     */

    /**
     * Raises the data transfer diagnostic while driving and clears it when not, then hands over to
     * the malfunction check. At most one event is added per call: a code 3 only over a missing or
     * code 4 last event, a code 4 only over a code 3. Any exception is swallowed and ends the
     * whole check, including the malfunction step.
     */
    public static void checkDataTransferDiagnostic(long now, boolean isdriving) {
        try {
            if (MySingleton.getInstance().getVehicleProfile() != null) {
                String setId = MySingleton.getInstance().getMobileId();
                // The diagnostic code is passed already wrapped in single quotes, and the lookup
                // receives it in that form.
                Event lastEvent = GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "'" + Core.DiagnosticCode.DATA_TRANSFER.getCode() + "'");
                if (isdriving) {
                    // Raise the data transfer diagnostic (code 3) when there is none or the last one was cleared (code 4)
                    if (lastEvent == null || lastEvent.getEventCode() == 4) {
                        Driver currentDriver = MySingleton.getInstance().getActiveDriver();
                        Driver currentCodriver = MySingleton.getInstance().getCoDriver();
                        HosClient currentAuxDriver = MySingleton.getInstance().getHosAppClient();
                        double lastReadOdometer = Utils.GetLastReadOdometer();
                        double EngineHours = Utils.GetElapsedEngineHours();
                        // The client id comes from the active driver first, then from the app
                        // client, and is 0 when neither is set.
                        int clientId = 0;
                        if (currentDriver != null) {
                            clientId = currentDriver.getHosClientId();
                        } else if (currentAuxDriver != null) {
                            clientId = currentAuxDriver.getHosClientId();
                        }
                        Event newEvent = new Event();
                        newEvent.setMobileId(setId);
                        newEvent.setHosClientId(clientId);
                        newEvent.setTimestamp(now);
                        // With no active driver, the driver, rule set and jurisdiction fields are
                        // all 0. The co-driver id is resolved on its own.
                        newEvent.setHosDriverId(currentDriver != null ? currentDriver.getHosDriverId() : 0);
                        newEvent.setHosCoDriverId(currentCodriver != null ? currentCodriver.getHosDriverId() : 0);
                        newEvent.setHosRuleSetId(currentDriver != null ? currentDriver.getRuleSet() : 0);
                        newEvent.setJurisdictionCode(currentDriver != null ? currentDriver.getJurisdictionCode() : 0);
                        SetVehicleProfileInfo(newEvent, true);
                        newEvent.setCity("");
                        newEvent.setState("");
                        newEvent.setLatitude("");
                        newEvent.setLongitude("");
                        newEvent.setDistanceLastCoordinates(0);
                        newEvent.setVehicleMiles(lastReadOdometer);
                        newEvent.setElapsedEngineHours(EngineHours);
                        newEvent.setType(Core.HeaderType.EVENT.ordinal());
                        newEvent.setOldDriverStatus("");
                        newEvent.setNewDriverStatus("DIAG");
                        newEvent.setVerifiedTime(0);
                        newEvent.setClientData0(0);
                        newEvent.setClientData1(0);
                        // Status, origin, type and header are stored as enum ordinals, so
                        // reordering those enum constants changes the stored values.
                        newEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
                        newEvent.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                        newEvent.setEventType(EventType.DIAGNOSTIC.ordinal());
                        newEvent.setEventCode(3);
                        newEvent.setDriverLocationDesc("");
                        newEvent.setDrivenMiles(0);
                        newEvent.setMalFunctionDiagnosticCode("4");
                        // The check value is computed from the event as built up to this point.
                        // Moving a setter above or below this call changes what it receives.
                        newEvent.setDataCheckValue(Utils.CalculateDataCheckValue(newEvent, currentDriver));
                        newEvent.setExemption(utils.Utils.isDriverUnderExemption(currentDriver));
                        EventBL.CheckDiagnosticForEvent(newEvent, currentDriver, currentCodriver);
                        newEvent.setEventSequenceId(GetEventSequenceId(setId));
                        // An event is queued for transfer only when AddEvent returns a positive
                        // result. A failed insert is neither queued nor retried here.
                        int result = AddEvent(newEvent);
                        if (result > 0)
                            EventBL.AddEventToTransfer(newEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                    }
                } else {
                    // Clear an active data transfer diagnostic (code 3) with a code 4 event
                    if (lastEvent != null && lastEvent.getEventCode() == 3) {

                        Driver currentDriver = MySingleton.getInstance().getActiveDriver();
                        Driver currentCodriver = MySingleton.getInstance().getCoDriver();
                        HosClient currentAuxDriver = MySingleton.getInstance().getHosAppClient();
                        double lastReadOdometer = Utils.GetLastReadOdometer();
                        double EngineHours = Utils.GetElapsedEngineHours();
                        int clientId = 0;
                        if (currentDriver != null) {
                            clientId = currentDriver.getHosClientId();
                        } else if (currentAuxDriver != null) {
                            clientId = currentAuxDriver.getHosClientId();
                        }

                        Event newEvent = new Event();
                        newEvent.setMobileId(setId);
                        newEvent.setHosClientId(clientId);
                        newEvent.setTimestamp(now);
                        newEvent.setHosDriverId(currentDriver != null ? currentDriver.getHosDriverId() : 0);
                        newEvent.setHosCoDriverId(currentCodriver != null ? currentCodriver.getHosDriverId() : 0);
                        newEvent.setHosRuleSetId(currentDriver != null ? currentDriver.getRuleSet() : 0);
                        newEvent.setJurisdictionCode(currentDriver != null ? currentDriver.getJurisdictionCode() : 0);
                        SetVehicleProfileInfo(newEvent, true);
                        newEvent.setCity("");
                        newEvent.setState("");
                        newEvent.setLatitude("");
                        newEvent.setLongitude("");
                        newEvent.setDistanceLastCoordinates(0);
                        newEvent.setVehicleMiles(lastReadOdometer);
                        newEvent.setElapsedEngineHours(EngineHours);
                        newEvent.setType(Core.HeaderType.EVENT.ordinal());
                        newEvent.setOldDriverStatus("");
                        newEvent.setNewDriverStatus("DIAG");
                        newEvent.setVerifiedTime(0);
                        newEvent.setClientData0(0);
                        newEvent.setClientData1(0);
                        newEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
                        newEvent.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                        newEvent.setEventType(EventType.DIAGNOSTIC.ordinal());
                        newEvent.setEventCode(4);
                        newEvent.setDriverLocationDesc("");
                        newEvent.setDrivenMiles(0);
                        newEvent.setMalFunctionDiagnosticCode("4");
                        newEvent.setDataCheckValue(Utils.CalculateDataCheckValue(newEvent, currentDriver));
                        newEvent.setExemption(utils.Utils.isDriverUnderExemption(currentDriver));
                        EventBL.CheckDiagnosticForEvent(newEvent, currentDriver, currentCodriver);
                        newEvent.setEventSequenceId(GetEventSequenceId(setId));
                        int result = AddEvent(newEvent);
                        if (result > 0)
                            EventBL.AddEventToTransfer(newEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                    }
                }

                // Runs after any event added above, so its lookup can return that event. A
                // diagnostic added here has an age of 0, which meets neither the 3 day nor the 1
                // hour threshold, so a single call never escalates or clears the malfunction.
                checkDataTransferMalfunction(now);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Escalates a data transfer diagnostic that has stayed active for 3 days into a malfunction,
     * and clears that malfunction once the diagnostic has been cleared for over an hour. Both
     * steps use the caller's now.
     */
    public static void checkDataTransferMalfunction(long now) {
        try {
            if (MySingleton.getInstance().getVehicleProfile() != null) {
                String setId = MySingleton.getInstance().getMobileId();
                Event lastEvent = GetLastMalFunctionDiagnostic(setId, "'" + Core.DiagnosticCode.DATA_TRANSFER.getCode() + "'");

                if (lastEvent != null && lastEvent.getEventCode() == 3) {
                    // Example: diagnostic stamped 1,000,000 and now 1,259,200 gives 259,200, which
                    // raises the malfunction because the test is >=. A diagnostic stamped later
                    // than now gives a negative age and never raises it.
                    long diffInDayMalfunction = now - lastEvent.getTimestamp();
                    // Diagnostic active for at least 3 days (in seconds): raise the malfunction
                    if (diffInDayMalfunction >= 259200L) {
                        // From here lastEvent holds the last data transfer malfunction, not the
                        // diagnostic.
                        lastEvent = GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "'" + Core.MalfunctionCode.DATA_TRANSFER.getCode() + "'");
                        // Raised only when there is no malfunction or the last one is a code 2, so
                        // an active code 1 is never duplicated.
                        if (lastEvent == null || lastEvent.getEventCode() == 2) {
                            Driver currentDriver = MySingleton.getInstance().getActiveDriver();
                            Driver currentCodriver = MySingleton.getInstance().getCoDriver();
                            HosClient currentAuxDriver = MySingleton.getInstance().getHosAppClient();
                            double lastReadOdometer = Utils.GetLastReadOdometer();
                            double EngineHours = Utils.GetElapsedEngineHours();
                            int clientId = 0;
                            if (currentDriver != null) {
                                clientId = currentDriver.getHosClientId();
                            } else if (currentAuxDriver != null) {
                                clientId = currentAuxDriver.getHosClientId();
                            }

                            Event newEvent = new Event();
                            newEvent.setMobileId(setId);
                            newEvent.setHosClientId(clientId);
                            newEvent.setTimestamp(now);
                            newEvent.setHosDriverId(currentDriver != null ? currentDriver.getHosDriverId() : 0);
                            newEvent.setHosCoDriverId(currentCodriver != null ? currentCodriver.getHosDriverId() : 0);
                            newEvent.setHosRuleSetId(currentDriver != null ? currentDriver.getRuleSet() : 0);
                            newEvent.setJurisdictionCode(currentDriver != null ? currentDriver.getJurisdictionCode() : 0);
                            SetVehicleProfileInfo(newEvent, true);
                            newEvent.setCity("");
                            newEvent.setState("");
                            newEvent.setLatitude("");
                            newEvent.setLongitude("");
                            newEvent.setDistanceLastCoordinates(0);
                            newEvent.setVehicleMiles(lastReadOdometer);
                            newEvent.setElapsedEngineHours(EngineHours);
                            newEvent.setType(Core.HeaderType.EVENT.ordinal());
                            newEvent.setOldDriverStatus("");
                            newEvent.setNewDriverStatus("DIAG");
                            newEvent.setVerifiedTime(0);
                            newEvent.setClientData0(0);
                            newEvent.setClientData1(0);
                            newEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
                            newEvent.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                            newEvent.setEventType(EventType.DIAGNOSTIC.ordinal());
                            // The malfunction uses codes 1 (raised) and 2 (cleared) with code "S",
                            // while the diagnostic uses 3 and 4.
                            newEvent.setEventCode(1);
                            newEvent.setDriverLocationDesc("");
                            newEvent.setDrivenMiles(0);
                            newEvent.setMalFunctionDiagnosticCode("S");
                            newEvent.setDataCheckValue(Utils.CalculateDataCheckValue(newEvent, currentDriver));
                            newEvent.setExemption(utils.Utils.isDriverUnderExemption(currentDriver));
                            EventBL.CheckDiagnosticForEvent(newEvent, currentDriver, currentCodriver);
                            newEvent.setEventSequenceId(GetEventSequenceId(setId));
                            int result = AddEvent(newEvent);
                            if (result > 0)
                                EventBL.AddEventToTransfer(newEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                        }
                    }
                } else {
                    if (lastEvent != null && lastEvent.getEventCode() == 4) {
                        // The test is strict: a diagnostic cleared exactly 3,600 seconds ago
                        // leaves the malfunction active. Now 10,000 against a code 4 stamped 6,000
                        // gives 4,000 and clears it.
                        long diffInDayMalfunction = now - lastEvent.getTimestamp();
                        // Diagnostic cleared for more than 1 hour (in seconds): clear the malfunction
                        if (diffInDayMalfunction > 3600L) {
                            lastEvent = GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "'" + Core.MalfunctionCode.DATA_TRANSFER.getCode() + "'");

                            // Cleared only over an active code 1, so a code 2 is never written
                            // twice in a row.
                            if (lastEvent != null && lastEvent.getEventCode() == 1) {
                                Driver currentDriver = MySingleton.getInstance().getActiveDriver();
                                Driver currentCodriver = MySingleton.getInstance().getCoDriver();
                                HosClient currentAuxDriver = MySingleton.getInstance().getHosAppClient();
                                double lastReadOdometer = Utils.GetLastReadOdometer();
                                double EngineHours = Utils.GetElapsedEngineHours();
                                int clientId = 0;
                                if (currentDriver != null) {
                                    clientId = currentDriver.getHosClientId();
                                } else if (currentAuxDriver != null) {
                                    clientId = currentAuxDriver.getHosClientId();
                                }
                                Event newEvent = new Event();
                                newEvent.setMobileId(setId);
                                newEvent.setHosClientId(clientId);
                                newEvent.setTimestamp(now);
                                newEvent.setHosDriverId(currentDriver != null ? currentDriver.getHosDriverId() : 0);
                                newEvent.setHosCoDriverId(currentCodriver != null ? currentCodriver.getHosDriverId() : 0);
                                newEvent.setHosRuleSetId(currentDriver != null ? currentDriver.getRuleSet() : 0);
                                newEvent.setJurisdictionCode(currentDriver != null ? currentDriver.getJurisdictionCode() : 0);
                                SetVehicleProfileInfo(newEvent, true);
                                newEvent.setCity("");
                                newEvent.setState("");
                                newEvent.setLatitude("");
                                newEvent.setLongitude("");
                                newEvent.setDistanceLastCoordinates(0);
                                newEvent.setVehicleMiles(lastReadOdometer);
                                newEvent.setElapsedEngineHours(EngineHours);
                                newEvent.setType(Core.HeaderType.EVENT.ordinal());
                                newEvent.setOldDriverStatus("");
                                newEvent.setNewDriverStatus("DIAG");
                                newEvent.setVerifiedTime(0);
                                newEvent.setClientData0(0);
                                newEvent.setClientData1(0);
                                newEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
                                newEvent.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                                newEvent.setEventType(EventType.DIAGNOSTIC.ordinal());
                                newEvent.setEventCode(2);
                                newEvent.setDriverLocationDesc("");
                                newEvent.setDrivenMiles(0);
                                newEvent.setMalFunctionDiagnosticCode("S");
                                newEvent.setDataCheckValue(Utils.CalculateDataCheckValue(newEvent, currentDriver));
                                newEvent.setExemption(utils.Utils.isDriverUnderExemption(currentDriver));
                                EventBL.CheckDiagnosticForEvent(newEvent, currentDriver, currentCodriver);
                                newEvent.setEventSequenceId(GetEventSequenceId(setId));
                                int result = AddEvent(newEvent);
                                if (result > 0)
                                    EventBL.AddEventToTransfer(newEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Only clears an active missing data diagnostic and never raises one. It reads its own clock
     * instead of taking now from the caller.
     */
    public static void checkMissingDataDiagnostic() {
        try {
            VehicleProfile currentTelematicUnit = MySingleton.getInstance().getVehicleProfile();
            // Milliseconds divided down to whole seconds, matching the other event timestamps.
            long now = System.currentTimeMillis() / 1000;
            if (currentTelematicUnit != null) {
                String setId = MySingleton.getInstance().getMobileId();
                // Clear an active missing data diagnostic (code 3) with a code 4 event
                Event lastEvent = GetLastMalFunctionDiagnostic(setId, "'" + Core.DiagnosticCode.MISSING_DATA.getCode() + "'");

                // A diagnostic stamped later than this clock is left active.
                if (lastEvent != null && lastEvent.getEventCode() == 3 && lastEvent.getTimestamp() <= now) {
                    Driver currentDriver = MySingleton.getInstance().getActiveDriver();
                    Driver currentCodriver = MySingleton.getInstance().getCoDriver();
                    HosClient currentAuxDriver = MySingleton.getInstance().getHosAppClient();
                    double lastReadOdometer = Utils.GetLastReadOdometer();
                    double EngineHours = Utils.GetElapsedEngineHours();
                    int clientId = 0;
                    if (currentDriver != null) {
                        clientId = currentDriver.getHosClientId();
                    } else if (currentAuxDriver != null) {
                        clientId = currentAuxDriver.getHosClientId();
                    }
                    Event newEvent = new Event();
                    newEvent.setMobileId(setId);
                    newEvent.setHosClientId(clientId);
                    newEvent.setTimestamp(now);
                    newEvent.setHosDriverId(currentDriver != null ? currentDriver.getHosDriverId() : 0);
                    newEvent.setHosCoDriverId(currentCodriver != null ? currentCodriver.getHosDriverId() : 0);
                    newEvent.setHosRuleSetId(currentDriver != null ? currentDriver.getRuleSet() : 0);
                    newEvent.setJurisdictionCode(currentDriver != null ? currentDriver.getJurisdictionCode() : 0);
                    SetVehicleProfileInfo(newEvent, true);
                    newEvent.setCity("");
                    newEvent.setState("");
                    newEvent.setLatitude("");
                    newEvent.setLongitude("");
                    newEvent.setDistanceLastCoordinates(0);
                    newEvent.setVehicleMiles(lastReadOdometer);
                    newEvent.setElapsedEngineHours(EngineHours);
                    newEvent.setType(Core.HeaderType.EVENT.ordinal());
                    newEvent.setOldDriverStatus("");
                    newEvent.setNewDriverStatus("DIAG");
                    newEvent.setVerifiedTime(0);
                    newEvent.setClientData0(0);
                    newEvent.setClientData1(0);
                    // The sequence id is taken before the code fields are set and before the check
                    // value is computed.
                    newEvent.setEventSequenceId(GetEventSequenceId(setId));
                    newEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
                    newEvent.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                    newEvent.setEventType(EventType.DIAGNOSTIC.ordinal());
                    newEvent.setEventCode(4);
                    newEvent.setDriverLocationDesc("");
                    newEvent.setDrivenMiles(0);
                    // This path does not call CheckDiagnosticForEvent. Both indicators are written
                    // as 0 here.
                    newEvent.setDiagnosticIndicator(0);
                    newEvent.setMalFunctionIndicator(0);
                    newEvent.setMalFunctionDiagnosticCode("3");
                    newEvent.setDataCheckValue(Utils.CalculateDataCheckValue(newEvent, currentDriver));
                    newEvent.setExemption(utils.Utils.isDriverUnderExemption(currentDriver));
                    int result = AddEvent(newEvent);
                    if (result > 0)
                        EventBL.AddEventToTransfer(newEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Decides whether currentEvent may be removed, given its neighbours. Flavors with all
     * permissions always allow removal. Under the company config a D event is refused, and so is
     * any event that reaches the final check. An exception anywhere, including in the calls made
     * before the flavor check, is logged and the method returns true.
     */
    public static boolean canRemoveEvent(Event currentEvent, Event nextEvent, Event formerEvent) {
        try {
            // isEventDrivingAutomatic(nextEvent) on the next line is evaluated before this
            // short-circuit, so it runs even for permissive flavors.
            boolean isTestOrProfessionalOrStaging = Utils.isFlavorAllowToUseAllPermission();
            boolean isCompanyConfig = Utils.isAllFleetillaConfig();
            boolean isAllEventsFromDriving = isEventDrivingAutomatic(nextEvent);
            if (isTestOrProfessionalOrStaging) {
                return true;
            }
            if (currentEvent != null) {
                String currentEventDutyStatus = GetNewDutyStatus(currentEvent);
                //The constraints for this configuration are: No D events can be removed.
                if (isCompanyConfig && "D".equals(currentEventDutyStatus)) {
                    return false;
                }
                if (formerEvent != null) {
                    // formerEventDutyStatus is read from nextEvent and lastEventDutyStatus from
                    // formerEvent. The ON/ON-WT test below therefore pairs ON-WT with a former ON,
                    // and ON with a next ON-WT.
                    String formerEventDutyStatus = GetNewDutyStatus(nextEvent);
                    String lastEventDutyStatus = GetNewDutyStatus(formerEvent);
                    if (("ON-WT".equals(currentEventDutyStatus) &&
                            "ON".equals(lastEventDutyStatus)) || ("ON".equals(currentEventDutyStatus) && "ON-WT".equals(formerEventDutyStatus))) {
                        return false;
                    }
                    boolean isCurrentDrivingEvent = "D".equals(currentEventDutyStatus);
                    boolean isCurrentPersonalUseEvent = "PU".equals(currentEventDutyStatus);
                    if (isCurrentDrivingEvent) {
                        // A D or PU event cannot be removed when the former event has the same
                        // status with origin 1 or 4.
                        boolean isFormerDrivingEventUserEdition = "D".equals(GetNewDutyStatus(formerEvent)) && (formerEvent.getEventOrigin() == 1 || formerEvent.getEventOrigin() == 4);
                        if (isFormerDrivingEventUserEdition) {
                            return false;
                        }
                    } else if (isCurrentPersonalUseEvent) {
                        boolean isFormerPersonalUseEventUserEdition = "PU".equals(GetNewDutyStatus(formerEvent)) && (formerEvent.getEventOrigin() == 1 || formerEvent.getEventOrigin() == 4);
                        if (isFormerPersonalUseEventUserEdition) {
                            return false;
                        }
                    }
                }
            }


            // Reached when no earlier rule decided. It refuses when the next event counts as
            // automatic driving, or under the company config for any status other than D.
            if (isAllEventsFromDriving || isCompanyConfig) {
                return false;
            }


        } catch (Exception ex) {
            // Falls through to return true after logging.
            Utils.SendErrorToFirebaseCrashlytics("EventBL.canRemoveEvent: ", ex.getMessage());
        }
        return true;
    }

    /**
     * Creates, clears and confirms HOS log events. Each created event is stored locally and queued as
     * a transfer.
     */

    /**
     * Records a positioning diagnostic set (code 1) or clear (code 2) at the given timestamp,
     * based on IsMissingDataMalfunction. Nothing happens without a vehicle profile, or when the
     * last positioning diagnostic is not older than the timestamp. Any exception ends the check
     * silently, with no event written.
     */
    public static void checkPositioningMalfunction(long timestamp)
    {
        try {
            if (MySingleton.getInstance().getVehicleProfile() != null) {
                String mobileId = MySingleton.getInstance().getMobileId();
                Event diagnosticEvent = EventBL.GetLastMalFunctionDiagnostic(mobileId, "'" + Core.MalfunctionCode.POSITIONING.getCode() + "'");
                boolean positioningMalfunction = EventBL.IsMissingDataMalfunction(mobileId);
                //If there is no diagnostic or the diagnostic is old
                if (diagnosticEvent == null || diagnosticEvent.getTimestamp() < timestamp) {
                    // A set event is written only when no diagnostic exists or the last one is a
                    // clear. An existing active one is never duplicated.
                    if (positioningMalfunction) {
                        // If there is no diagnosticEvent or there is one but it is clear
                        if (diagnosticEvent == null || diagnosticEvent.getEventCode() == 2) {
                            Driver theActiveDriver = MySingleton.getInstance().getActiveDriver();
                            Driver theCodriver = MySingleton.getInstance().getCoDriver();
                            HosClient theHosClient = MySingleton.getInstance().getHosAppClient();
                            double theVehicleMiles = Utils.GetLastReadOdometer();
                            double theEngineHours = Utils.GetElapsedEngineHours();

                            // The client id comes from the active driver, then from the app
                            // client, then defaults to 0. Driver-derived fields below default to 0
                            // without an active driver.
                            int hos_client_id = theActiveDriver != null ? theActiveDriver.getHosClientId() : (theHosClient != null ? theHosClient.getHosClientId() : 0);

                            Event newMalfunctionEvent = new Event();
                            newMalfunctionEvent.setMobileId(mobileId);
                            newMalfunctionEvent.setHosClientId(hos_client_id);
                            newMalfunctionEvent.setTimestamp(timestamp);

                            newMalfunctionEvent.setHosDriverId(theActiveDriver != null ? theActiveDriver.getHosDriverId() : 0);
                            newMalfunctionEvent.setHosCoDriverId(theCodriver != null ? theCodriver.getHosDriverId() : 0);
                            newMalfunctionEvent.setHosRuleSetId(theActiveDriver != null ? theActiveDriver.getRuleSet() : 0);
                            newMalfunctionEvent.setJurisdictionCode(theActiveDriver != null ? theActiveDriver.getJurisdictionCode() : 0);
                            EventBL.SetVehicleProfileInfo(newMalfunctionEvent, true);

                            // Diagnostic events carry no location, so city, state and coordinates
                            // are left empty.
                            newMalfunctionEvent.setCity("");
                            newMalfunctionEvent.setState("");
                            newMalfunctionEvent.setLatitude("");
                            newMalfunctionEvent.setLongitude("");
                            newMalfunctionEvent.setDistanceLastCoordinates(0);
                            newMalfunctionEvent.setVehicleMiles(theVehicleMiles);
                            newMalfunctionEvent.setElapsedEngineHours(theEngineHours);
                            newMalfunctionEvent.setType(Core.HeaderType.EVENT.ordinal());
                            newMalfunctionEvent.setOldDriverStatus("");
                            newMalfunctionEvent.setNewDriverStatus("DIAG");

                            //Non-editable fields
                            newMalfunctionEvent.setVerifiedTime(0);
                            newMalfunctionEvent.setClientData0(0);
                            newMalfunctionEvent.setClientData1(0);
                            newMalfunctionEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
                            newMalfunctionEvent.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                            newMalfunctionEvent.setEventType(EventType.DIAGNOSTIC.ordinal());
                            newMalfunctionEvent.setEventCode(1);
                            newMalfunctionEvent.setDriverLocationDesc("");
                            newMalfunctionEvent.setDrivenMiles(0);
                            newMalfunctionEvent.setMalFunctionDiagnosticCode("L");

                            // The check value is computed from the event as built up to this line
                            // and the active driver.
                            String calculated_dcv = Utils.CalculateDataCheckValue(newMalfunctionEvent, theActiveDriver);
                            newMalfunctionEvent.setDataCheckValue(calculated_dcv);
                            newMalfunctionEvent.setExemption(Utils.isDriverUnderExemption(theActiveDriver));

                            EventBL.CheckDiagnosticForEvent(newMalfunctionEvent, theActiveDriver, theCodriver);

                            // The sequence id is taken right before AddEvent, so each stored event
                            // gets the next number for this mobile id.
                            newMalfunctionEvent.setEventSequenceId(GetEventSequenceId(mobileId));
                            // A transfer is queued only when the store returns a positive id.
                            int diagnosticID = AddEvent(newMalfunctionEvent);
                            if (diagnosticID > 0) {
                                EventBL.AddEventToTransfer(newMalfunctionEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                            }
                        }
                    } else {
                        // If there is an active diagnosticEvent, clear it
                        if (diagnosticEvent != null && diagnosticEvent.getEventCode() == 1) {
                            // Same build as the set branch above, except the event code is 2
                            // (clear).
                            Driver theActiveDriver = MySingleton.getInstance().getActiveDriver();
                            Driver theCodriver = MySingleton.getInstance().getCoDriver();
                            HosClient theHosClient = MySingleton.getInstance().getHosAppClient();
                            double theVehicleMiles = Utils.GetLastReadOdometer();
                            double theEngineHours = Utils.GetElapsedEngineHours();

                            int hos_client_id = theActiveDriver != null ? theActiveDriver.getHosClientId() : (theHosClient != null ? theHosClient.getHosClientId() : 0);

                            Event newMalfunctionEvent = new Event();
                            newMalfunctionEvent.setMobileId(mobileId);
                            newMalfunctionEvent.setHosClientId(hos_client_id);

                            newMalfunctionEvent.setTimestamp(timestamp);

                            newMalfunctionEvent.setHosDriverId(theActiveDriver != null ? theActiveDriver.getHosDriverId() : 0);
                            newMalfunctionEvent.setHosCoDriverId(theCodriver != null ? theCodriver.getHosDriverId() : 0);
                            newMalfunctionEvent.setHosRuleSetId(theActiveDriver != null ? theActiveDriver.getRuleSet() : 0);
                            newMalfunctionEvent.setJurisdictionCode(theActiveDriver != null ? theActiveDriver.getJurisdictionCode() : 0);
                            EventBL.SetVehicleProfileInfo(newMalfunctionEvent, true);

                            newMalfunctionEvent.setCity("");
                            newMalfunctionEvent.setState("");
                            newMalfunctionEvent.setLatitude("");
                            newMalfunctionEvent.setLongitude("");
                            newMalfunctionEvent.setDistanceLastCoordinates(0);
                            newMalfunctionEvent.setVehicleMiles(theVehicleMiles);
                            newMalfunctionEvent.setElapsedEngineHours(theEngineHours);
                            newMalfunctionEvent.setType(Core.HeaderType.EVENT.ordinal());
                            newMalfunctionEvent.setOldDriverStatus("");
                            newMalfunctionEvent.setNewDriverStatus("DIAG");

                            //Non-editable fields
                            newMalfunctionEvent.setVerifiedTime(0);
                            newMalfunctionEvent.setClientData0(0);
                            newMalfunctionEvent.setClientData1(0);
                            newMalfunctionEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
                            newMalfunctionEvent.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                            newMalfunctionEvent.setEventType(EventType.DIAGNOSTIC.ordinal());
                            newMalfunctionEvent.setEventCode(2);
                            newMalfunctionEvent.setDriverLocationDesc("");
                            newMalfunctionEvent.setDrivenMiles(0);
                            newMalfunctionEvent.setMalFunctionDiagnosticCode("L");

                            String calculated_dcv = Utils.CalculateDataCheckValue(newMalfunctionEvent, theActiveDriver);
                            newMalfunctionEvent.setDataCheckValue(calculated_dcv);
                            newMalfunctionEvent.setExemption(Utils.isDriverUnderExemption(theActiveDriver));

                            EventBL.CheckDiagnosticForEvent(newMalfunctionEvent, theActiveDriver, theCodriver);

                            newMalfunctionEvent.setEventSequenceId(GetEventSequenceId(mobileId));
                            int diagnosticID = AddEvent(newMalfunctionEvent);
                            if(diagnosticID>0){
                                EventBL.AddEventToTransfer(newMalfunctionEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                            }

                            //Remove the pending positioning malfunction notifications
                            List<Schedule> scheduleNotifs = ScheduleBL.GetSchedulesByType(Core.ScheduleType.POSITIONING_MALFUNCTION.ordinal());
                            // Pending positioning schedules are deleted whether or not the clear
                            // event was stored.
                            for (Schedule objSchedule :  scheduleNotifs) {
                                ScheduleBL.DeleteSchedule(objSchedule.getId());
                            }
                        }
                    }
                }
            }
        }catch (Exception ex){};
    }

    /**
     * Both arguments are epoch seconds. A timing diagnostic is set when the corrected event time
     * differs from device time by more than 600 s (10 min), and cleared when it is within that.
     */
    public static void checkTimingMalfunction(long timestamp, long currentDeviceTime)
    {
        try {

            if(MySingleton.getInstance().getVehicleProfile() != null) {
            String mobileId = MySingleton.getInstance().getMobileId();
            Event diagnosticEvent = EventBL.GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "'" + Core.MalfunctionCode.TIMING.getCode() + "'");
            TimeZone tz = TimeZone.getDefault();
            Calendar cal = Calendar.getInstance(tz);
            cal.setTimeInMillis(currentDeviceTime * 1000L);
            Calendar calTag = Calendar.getInstance(tz);
            calTag.setTimeInMillis(timestamp * 1000L);
            // Candidate time shifted by 1024 weeks (GPS week rollover); the closer one to the device time is used
            long timestampDevice = ((calTag.getTimeInMillis() / 1000L) + 619315200L);
            // Example: device 1700000000, tag 1080684850, shifted 1700000050. diff1 = 50 and diff2
            // = 619315150, so the shifted value is used. diff3 = 50 ≤ 600, so this is the clear
            // path.
            long diff1 = Math.abs(currentDeviceTime - timestampDevice);
            long diff2 = Math.abs(currentDeviceTime - timestamp);
            // timestampDevice is timestamp + 619315200 (1024 weeks × 604800 s). The candidate
            // nearer to device time wins.
            long difflun = diff1 < diff2 ? timestampDevice : timestamp;
            long diff3 = Math.abs(currentDeviceTime - difflun);
            //If the time difference is more than 10 min create the event
            if (diff3 > 600 && mobileId.length() > 0) {
                //If there is no diagnostic, or there is an old one that is clear
                if (diagnosticEvent == null || (diagnosticEvent.getEventCode() == 2 && diagnosticEvent.getTimestamp() <= timestamp)) {
                    // An active diagnostic (code 1) blocks a new set. So does a clear that is
                    // newer than the timestamp.
                    Driver theActiveDriver = MySingleton.getInstance().getActiveDriver();
                    Driver theCodriver = MySingleton.getInstance().getCoDriver();
                    HosClient theHosClient = MySingleton.getInstance().getHosAppClient();
                    double theVehicleMiles = Utils.GetLastReadOdometer();
                    double theEngineHours = Utils.GetElapsedEngineHours();

                    int hos_client_id = theActiveDriver != null ? theActiveDriver.getHosClientId() : (theHosClient != null ? theHosClient.getHosClientId() : 0);

                    Event newMalfunctionEvent = new Event();
                    newMalfunctionEvent.setMobileId(mobileId);
                    newMalfunctionEvent.setHosClientId(hos_client_id);
                    // Stamped with the corrected time, not the raw timestamp.
                    newMalfunctionEvent.setTimestamp(difflun);

                    newMalfunctionEvent.setHosDriverId(theActiveDriver != null ? theActiveDriver.getHosDriverId() : 0);
                    newMalfunctionEvent.setHosCoDriverId(theCodriver != null ? theCodriver.getHosDriverId() : 0);
                    newMalfunctionEvent.setHosRuleSetId(theActiveDriver != null ? theActiveDriver.getRuleSet() : 0);
                    newMalfunctionEvent.setJurisdictionCode(theActiveDriver != null ? theActiveDriver.getJurisdictionCode() : 0);
                    EventBL.SetVehicleProfileInfo(newMalfunctionEvent, true);

                    newMalfunctionEvent.setCity("");
                    newMalfunctionEvent.setState("");
                    newMalfunctionEvent.setLatitude("");
                    newMalfunctionEvent.setLongitude("");
                    newMalfunctionEvent.setDistanceLastCoordinates(0);
                    newMalfunctionEvent.setVehicleMiles(theVehicleMiles);
                    newMalfunctionEvent.setElapsedEngineHours(theEngineHours);
                    newMalfunctionEvent.setType(Core.HeaderType.EVENT.ordinal());
                    newMalfunctionEvent.setOldDriverStatus("");
                    newMalfunctionEvent.setNewDriverStatus("DIAG");

                    //Non-editable fields
                    newMalfunctionEvent.setVerifiedTime(0);
                    newMalfunctionEvent.setClientData0(0);
                    newMalfunctionEvent.setClientData1(0);
                    newMalfunctionEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
                    newMalfunctionEvent.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                    newMalfunctionEvent.setEventType(EventType.DIAGNOSTIC.ordinal());
                    newMalfunctionEvent.setEventCode(1);
                    newMalfunctionEvent.setDriverLocationDesc("");
                    newMalfunctionEvent.setDrivenMiles(0);
                    newMalfunctionEvent.setMalFunctionDiagnosticCode("T");

                    String calculated_dcv = Utils.CalculateDataCheckValue(newMalfunctionEvent, theActiveDriver);
                    newMalfunctionEvent.setDataCheckValue(calculated_dcv);
                    newMalfunctionEvent.setExemption(Utils.isDriverUnderExemption(theActiveDriver));

                    EventBL.CheckDiagnosticForEvent(newMalfunctionEvent, theActiveDriver, theCodriver);

                    newMalfunctionEvent.setEventSequenceId(GetEventSequenceId(mobileId));
                    int diagnosticID = AddEvent(newMalfunctionEvent);
                    if (diagnosticID > 0) {
                        EventBL.AddEventToTransfer(newMalfunctionEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                    }
                }
            } else if (diff3 <= 600 && mobileId.length() > 0) {
                // If there is an active diagnosticEvent that is not newer, clear it
                if ((diagnosticEvent == null || diagnosticEvent.getTimestamp() <= timestamp)) {
                    // Only an active diagnostic that is not newer than the timestamp is cleared.
                    // With no diagnostic, nothing is written.
                    if (diagnosticEvent != null && diagnosticEvent.getEventCode() == 1) {
                        Driver theActiveDriver = MySingleton.getInstance().getActiveDriver();
                        Driver theCodriver = MySingleton.getInstance().getCoDriver();
                        HosClient theHosClient = MySingleton.getInstance().getHosAppClient();
                        double theVehicleMiles = Utils.GetLastReadOdometer();
                        double theEngineHours = Utils.GetElapsedEngineHours();

                        int hos_client_id = theActiveDriver != null ? theActiveDriver.getHosClientId() : (theHosClient != null ? theHosClient.getHosClientId() : 0);

                        Event newMalfunctionEvent = new Event();
                        newMalfunctionEvent.setMobileId(mobileId);
                        newMalfunctionEvent.setHosClientId(hos_client_id);

                        // The clear event also uses the corrected time.
                        newMalfunctionEvent.setTimestamp(difflun);

                        newMalfunctionEvent.setHosDriverId(theActiveDriver != null ? theActiveDriver.getHosDriverId() : 0);
                        newMalfunctionEvent.setHosCoDriverId(theCodriver != null ? theCodriver.getHosDriverId() : 0);
                        newMalfunctionEvent.setHosRuleSetId(theActiveDriver != null ? theActiveDriver.getRuleSet() : 0);
                        newMalfunctionEvent.setJurisdictionCode(theActiveDriver != null ? theActiveDriver.getJurisdictionCode() : 0);
                        EventBL.SetVehicleProfileInfo(newMalfunctionEvent, true);

                        newMalfunctionEvent.setCity("");
                        newMalfunctionEvent.setState("");
                        newMalfunctionEvent.setLatitude("");
                        newMalfunctionEvent.setLongitude("");
                        newMalfunctionEvent.setDistanceLastCoordinates(0);
                        newMalfunctionEvent.setVehicleMiles(theVehicleMiles);
                        newMalfunctionEvent.setElapsedEngineHours(theEngineHours);
                        newMalfunctionEvent.setType(Core.HeaderType.EVENT.ordinal());
                        newMalfunctionEvent.setOldDriverStatus("");
                        newMalfunctionEvent.setNewDriverStatus("DIAG");

                        //Non-editable fields
                        newMalfunctionEvent.setVerifiedTime(0);
                        newMalfunctionEvent.setClientData0(0);
                        newMalfunctionEvent.setClientData1(0);
                        newMalfunctionEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
                        newMalfunctionEvent.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                        newMalfunctionEvent.setEventType(EventType.DIAGNOSTIC.ordinal());
                        newMalfunctionEvent.setEventCode(2);
                        newMalfunctionEvent.setDriverLocationDesc("");
                        newMalfunctionEvent.setDrivenMiles(0);
                        newMalfunctionEvent.setMalFunctionDiagnosticCode("T");

                        String calculated_dcv = Utils.CalculateDataCheckValue(newMalfunctionEvent, theActiveDriver);
                        newMalfunctionEvent.setDataCheckValue(calculated_dcv);
                        newMalfunctionEvent.setExemption(Utils.isDriverUnderExemption(theActiveDriver));

                        EventBL.CheckDiagnosticForEvent(newMalfunctionEvent, theActiveDriver, theCodriver);

                        newMalfunctionEvent.setEventSequenceId(GetEventSequenceId(mobileId));
                        int diagnosticID = AddEvent(newMalfunctionEvent);
                        if (diagnosticID > 0) {
                            EventBL.AddEventToTransfer(newMalfunctionEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                        }
                    }
                }
            }
        }
        }catch (Exception ex){};
    }

    /**
     * Stores the new event and queues it first. Then it relinks the following event (currentEvent)
     * so its old status and clientData0 match the new event.
     */
    public static void confirmAddEvent(Event theNewEvent, Event dest, Event currentEvent, Event lastEvent, boolean lastCurrent, boolean lastCodriver)
    {
        AddEvent(theNewEvent);
        AddEventToTransfer(theNewEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);

        if(currentEvent != null) {
            // Keeps the status chain consistent: the next event's previous status is the inserted
            // event's new status.
            currentEvent.setOldDriverStatus(theNewEvent.getNewDriverStatus());
            currentEvent.setClientData0(theNewEvent.getClientData1());
            UpdateEvent(currentEvent);
            AddEventToTransfer(currentEvent, Core.TransferMotive.ADD_EDITED_EVENT.ordinal(), null);
        }

        // Only the all-permission flavor removes overlapped events, and only when a D status is
        // involved.
        if (Utils.isFlavorAllowToUseAllPermission()) {
            if("D".equals(dest.getNewDriverStatus())) {
                // With no following event, the overlap runs up to now (epoch seconds).
                long endTime =  (currentEvent == null ? (System.currentTimeMillis() / 1000L) : currentEvent.getTimestamp());
                // When dest is not the last current event, the range ends at the new event. It is
                // skipped entirely if dest is not earlier than the new event.
                if(!lastCurrent) {
                    if(dest.getTimestamp() < theNewEvent.getTimestamp()){
                        endTime = theNewEvent.getTimestamp();
                    }
                    else return;
                }
                disableIntermediateEventsAllPermission(theNewEvent.getHosDriverId(), dest.getTimestamp(), endTime);
            }
            else{
                // For a co-driver's last D event, events between the new event and a later dest
                // are removed.
                if(lastCodriver && lastEvent != null && "D".equals(lastEvent.getNewDriverStatus())
                        && dest.getTimestamp() > theNewEvent.getTimestamp()){
                    disableIntermediateEventsAllPermission(theNewEvent.getHosDriverId(), theNewEvent.getTimestamp(), dest.getTimestamp());
                }
            }
        }
    }

    /**
     * Same store-then-relink order as confirmAddEvent, but without removing any intermediate
     * events.
     */
    public static void confirmUpdateEvent(Event theUpdatedEvent, Event dest, Event currentEvent, Event lastEvent, boolean lastCurrent, boolean lastCodriver)
    {
        AddEvent(theUpdatedEvent);
        AddEventToTransfer(theUpdatedEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);

        if(currentEvent != null) {
            currentEvent.setOldDriverStatus(theUpdatedEvent.getNewDriverStatus());
            currentEvent.setClientData0(theUpdatedEvent.getClientData1());
            UpdateEvent(currentEvent);
            AddEventToTransfer(currentEvent, Core.TransferMotive.ADD_EDITED_EVENT.ordinal(), null);
        }
    }

    /**
     * Disables every event of the driver returned for the given time range.
     */
    public static void disableIntermediateEventsAllPermission(int driverId, long firstPossibleTime, long lastPossibleTime) {
        List<Event> intermediateEvents = GetIntermediateEventsByTimestamps(driverId, firstPossibleTime, lastPossibleTime);
        for (Event intermediate : intermediateEvents) {
            disableEvent(intermediate);
        }
    }

    public static void disableEvent(Event intermediate) {
        disableEventByDriverId(intermediate, intermediate.getHosDriverId());
    }

    /**
     * Flavor decides the outcome. Without all-permission, the event is kept, marked
     * INACTIVE_CHANGED with an edit time in seconds, and queued for driverId. With all-permission,
     * it is deleted locally and a server delete is queued.
     */
    public static void disableEventByDriverId(Event intermediate, int driverId) {
        if(!Utils.isFlavorAllowToUseAllPermission()){
            intermediate.setEventStatus(EventStatus.INACTIVE_CHANGED.ordinal());
            intermediate.setEditedTime(Calendar.getInstance().getTimeInMillis() / 1000);
            UpdateEvent(intermediate);
            AddEventToTransfer(intermediate, Core.TransferMotive.ADD_EVENT.ordinal(), driverId);
        }
        else{
            DeleteEvent(intermediate.getHosHeaderId());
            AddEventToTransfer(intermediate, Core.TransferMotive.DELETE_EVENT_SERVER.ordinal(), null);
        }
    }

    /**
     * Certification is needed when no certification exists in the range (count 0), or when events
     * in the range still need certifying.
     */
    public static boolean dayMustBeCertified(Integer driverId, long firstNonCertifiedTimestamp, long lastCertifiedTimestamp) {
        int last = EventBL.GetLastNCertification(driverId, firstNonCertifiedTimestamp, lastCertifiedTimestamp);
        if (last == 0)
            return true;
        return EventBL.GetEventsForCertifiying(driverId, firstNonCertifiedTimestamp, lastCertifiedTimestamp).size() > 0;
    }

    /**
     * Codes ≤ EXEMPTION_CLEAR are ignored; only opening codes create events.
     */
    private static void createOpenExemptionEventFromCode(int exemptionCode, Driver theDriver, long dateTimestamp, GPSLocation gpsLocation, String location) {
        if (!(exemptionCode > EventCode.EXEMPTION_CLEAR.getCode())) {
            return;
        }

        // With no prior event, an OFF placeholder with header id 0 at dateTimestamp is used.
        Event lastEvent = GetBefore(theDriver.getHosDriverId(), dateTimestamp);
        if(lastEvent == null){
            lastEvent = new Event();
            lastEvent.setNewDriverStatus("OFF");
            lastEvent.setHosHeaderId(0);
            lastEvent.setTimestamp(dateTimestamp);
        }

        // If the driver is not already in an off-time status, an OFF event of type
        // EVENT_BEFORE_EXEMPT is inserted first.
        if(!newStatusIsOffTime(lastEvent)) {
            Event eventBefore = buildNewEvent(null, lastEvent, dateTimestamp, "OFF", false, false, Utils.getGeoLocation(), "");
            eventBefore.setType(Core.HeaderType.EVENT_BEFORE_EXEMPT.ordinal());
            SetLocationInfo(eventBefore, location, gpsLocation, "");
            EventManagerUtil.UpdateValuesForDutyStatusChange(eventBefore, lastEvent, theDriver, new ArrayList<Violation>(), Core.TransferMotive.ADD_EVENT.ordinal(), null);
        }

        // Placed one second later so it is ordered after the OFF event built for dateTimestamp.
        addExemptionEventFromCode(exemptionCode, theDriver.getReasonExemption(), dateTimestamp+1, gpsLocation);
    }

    /**
     * Unidentified events are closed for the driver before the exemption clear is written.
     */
    private static void createCloseExemptionEventUsingDriver(Driver theDriver, VehicleProfile theVehicle, long dateTimestamp, GPSLocation gpsLocation) {
        tryToCloseUnidentifiedEventUsingDriver(theDriver, theVehicle);
        addExemptionEventFromCode(EventCode.EXEMPTION_CLEAR.getCode(), "", dateTimestamp, gpsLocation);
    }

    /**
     * The first failing delete stops the loop and is logged. Later schedules in the list are kept.
     */
    public static void deleteScheduleByType(List<Schedule> schedules, int type){
        try {
            for (Schedule objSchedule : schedules) {
                ScheduleBL.DeleteSchedule(objSchedule.getId());
            }
        }catch(Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.deleteScheduleByType: ", ex.getMessage());
        }
    }

    public static void createChangeCycleEvent(Context _context, int code1_2, String remark){
        // A code1_2 of 6 maps to cycle 2, and any other value maps to cycle 1. The same number
        // goes into the remark text. The transfer is queued before the local add.
        Event cycleEvent = buildCycleEvent( code1_2 == 6 ? 2 : 1, EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal(),
                _context.getString(R.string.text_remark_cycle, String.valueOf(code1_2 == 6 ? 2 : 1)),
                System.currentTimeMillis() / 1000, code1_2, remark);
        if (cycleEvent != null) {
            EventBL.AddEventToTransfer(cycleEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
            EventBL.AddEvent(cycleEvent);
        }
    }

    public static void createJurisdictionEvent(Context _context, int jurisdictionCode, int usCode, String remark){
        Event jurisdictionEvent = buildJurisdictionEvent(jurisdictionCode, EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal(),
                _context.getString(R.string.text_remark_jurisdiction, String.valueOf(jurisdictionCode)),
        System.currentTimeMillis() / 1000, usCode, remark);
        if (jurisdictionEvent != null) {
            EventBL.AddEventToTransfer(jurisdictionEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
            EventBL.AddEvent(jurisdictionEvent);
        }
        // Notification 7 is removed and the last jurisdiction is reset even when no event was
        // built.
        LocalNotificationManager.getInstance().removeNotifications(7);
        JurisdictionDataManager.getInstance().setLastJurisdiction(null);
    }

    /**
     * Build or store failures are logged and do not propagate.
     */
    public static void createDeferralEvent(int jurisdictionCode, int usCode, String remark, long timestamp, int deferralHours){
        try {
            Event event = buildDeferralEvent(jurisdictionCode, usCode, remark, timestamp, deferralHours);
            if (event != null) {
                EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                EventBL.AddEvent(event);
            }
        }catch(Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.createDeferralEvent: ", ex.getMessage());
        }
    }

    /**
     * Queues an IFTA fuel transfer at the event's position. If the event's coordinates do not
     * parse, the current GPS location is used instead.
     */
    public static void createIftaFuel(Event theEvent, double fuelQuantity){
        double lat = 0;
        double lon = 0;
        String state = "";
        try {
            lat = Double.parseDouble(theEvent.getLatitude());
            lon = Double.parseDouble(theEvent.getLongitude());
            state = theEvent.getState();
        } catch (Exception ex){
            // Fall back to the current GPS location
            try {
                GPSLocation gpsLocation = Utils.GetGPSLocation();
                lat = gpsLocation.getLatitude();
                lon = gpsLocation.getLongitude();
                state = gpsLocation.getState();
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("EventBL.IFTAFuelUsingGPSLocation: ", e.getMessage());
                // If GPS also fails, coordinates keep whatever was parsed before the failure, and
                // state is empty.
                state = "";
            }
        }
        // A zero latitude or longitude means no usable position, so no record is sent.
        if(lat != 0 && lon != 0) {
            // Requires a vehicle profile with an asset id. A null here throws outside the try
            // blocks.
            IFTAFuel fuelTransfer = new IFTAFuel(theEvent.getMobileId(), theEvent.getTimestamp(), theEvent.getHosClientId(),
                    theEvent.getHosDriverId(), theEvent.getHosCoDriverId(), theEvent.getTractorNumber(), theEvent.getTractorVin(),
                    state, lat, lon, fuelQuantity, MySingleton.getInstance().getVehicleProfile().getHosAssetId().intValue());
            Transfer transfer = new Transfer();
            transfer.setData((new Gson()).toJson(fuelTransfer));
            transfer.setHosDriverId(theEvent.getHosDriverId());
            transfer.setMotive(Core.TransferMotive.IFTA_FUEL.ordinal());
            TransferBL.AddTransferToTransfer(transfer);
        }
    }

    public static Event existDeferralEventByCodeAndRuleSet(int driverId, long dateFromTs, long dateToTs, String eventCode, List<Integer> ruleSetIds){
        try{
            // Type and status are wrapped in single quotes because GetEvents takes them as quoted
            // lists. Results are requested newest first.
            String eventTypeString = "'"+EventType.DEFERRAL.getCode()+"'";
            String eventStatusString = "'"+EventStatus.ACTIVE.ordinal()+"'";
            List<Event> events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(driverId,"",dateFromTs,dateToTs,eventStatusString,null,eventTypeString,eventCode, null, null, "DESC",-1);
            for (Event event:events) {
                for(Integer ruleSetId:ruleSetIds) {
                    // Returns the first event whose rule set is in ruleSetIds. Null means either
                    // none was found or the query failed.
                    if (ruleSetId.equals(event.getHosRuleSetId())) {
                        return event;
                    }
                }
            }
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.existDeferralEvent: ", e.getMessage());
        }
        return null;
    }


    public static Event existDeferralEventForCanada(int driverId, long dateFromTs, long dateToTs){
        try{
            String eventTypeString = "'"+EventType.DEFERRAL.getCode()+"'";
            String eventStatusString = "'"+EventStatus.ACTIVE.ordinal()+"'";
            List<Event> events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(driverId,"",dateFromTs,dateToTs,eventStatusString,null,eventTypeString,null, null, null, "DESC",-1);
            for (Event event:events) {
                // The first deferral under a Canada-only rule set is returned, newest first as
                // requested.
                if (Utils.isCanadaOnly(event.getHosRuleSetId())) {
                    return event;
                }
            }
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.existDeferralEvent: ", e.getMessage());
        }
        return null;
    }

    private static Event existEventInList(Event event, List<Event> events) {
        for (Event ev:events) {
            // Events match on type, timestamp, driver, mobile id and sequence id. Every event in
            // the list needs a non-null mobile id.
            if(ev.getEventType() == event.getEventType() &&
                    ev.getTimestamp() == event.getTimestamp() &&
                    ev.getHosDriverId() == event.getHosDriverId() &&
                    ev.getMobileId().equals(event.getMobileId()) &&
                    ev.getEventSequenceId() == event.getEventSequenceId()){
                return ev;
            }
        }
        return null;
    }



    public static Event findEventOfShitReset(DriverAcum driverAcum,List<Event> events){

        for (Event e:events) {
            // Only an active duty status or allowed-conditions event placed exactly at the shift
            // start counts.
            if(e.getEventStatus() == EventStatus.ACTIVE.ordinal()
                    && ((e.getEventType() == EventType.DUTY_STATUS.ordinal() || e.getEventType() == EventType.ALLOWED_CONDITIONS.ordinal())
                    && e.getTimestamp() == driverAcum.getShiftStartTimestamp())){
                return e;
            }
        }
        return null;
    }

    private static Event getBeforeEvent(int driverId,long timestamp){
        Event before = GetBefore(driverId, timestamp);
        if(before != null)
            return before;
        // The placeholder has only an OFF status set, so time before the driver's first event
        // reads as off duty.
        Event event = new Event();
        event.setNewDriverStatus(EventTypeInfo.DUTY_STATUS_OFF.getShortName());
        return event;
    }


    public static List<Long> getDatesForCertifying(DriverAcum driverAcum, Driver driver){
        List<Long> daysTs = new ArrayList<>();
        int ruleSet = driver.getRuleSet();
        Event firstEvent = getFirstEvent(driver.getHosDriverId());
        long initialTimestamp;
        // A first event at 1000 seconds or less is treated the same as having no first event.
        if(firstEvent != null && firstEvent.getTimestamp() > 1000)
            initialTimestamp = EventManagerUtil.GetStartingCycleTimestamp(driver,firstEvent.getTimestamp());
        else //no usable first event: start from the cycle days
            initialTimestamp = EventManagerUtil.GetDaysCycleTimestamp(driverAcum, ruleSet);

        // Event timestamps are Unix seconds, and Date needs milliseconds.
        Date dateFrom = new Date(initialTimestamp *1000);

        Date dateTmpFrom = new Date(initialTimestamp *1000);  //recap date
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateFrom);

        Date dateTo = Calendar.getInstance().getTime();

        // lateTs is in seconds and MAX_DELAY is 7 * 24 * 3600 * 12 = 7,257,600 s (84 days).
        // Math.abs also catches a start that lies in the future. When beyond the limit, the range
        // restarts 84 days before the current cycle start, and the calendar has to be moved with
        // it.
        long lateTs = dateTo.getTime() / 1000 - dateTmpFrom.getTime() / 1000;
        long MAX_DELAY = 7 * 3600 * 24 * 12;    //12 weeks
        if(Math.abs(lateTs) > MAX_DELAY){
            initialTimestamp = EventManagerUtil.GetStartingCycleTimestamp(driver,dateTo.getTime() / 1000) - MAX_DELAY;
            dateTmpFrom = new Date(initialTimestamp * 1000);
            calendar.setTime(dateTmpFrom);
        }

        Date dateAux;
        // Each pass checks one day as [dateTmpFrom, dateTmpFrom + 1 day) and then steps the
        // calendar. Because of <=, the day that contains the current time is included.
        while (dateTmpFrom.getTime() <= dateTo.getTime()) {
            calendar.add(Calendar.DATE, 1);
            dateAux = calendar.getTime();
            if(dayMustBeCertified(driver.getHosDriverId(), dateTmpFrom.getTime()/1000,dateAux.getTime()/1000)){
                daysTs.add(dateTmpFrom.getTime() / 1000);
            }
            dateTmpFrom = calendar.getTime();
        }
        return daysTs;
    }

    public static List<Long> getDatesForLogbookRecapOld(DriverAcum driverAcum,Driver driver ){
        List<Long> daysTs = new ArrayList<>();
        int ruleSet = driver.getRuleSet();
        Long initialTimestamp = EventManagerUtil.GetDaysCycleTimestamp(driverAcum, ruleSet);
        Date dateFrom = new Date(initialTimestamp *1000);
        Date dateTmpFrom = new Date(initialTimestamp *1000);  //recap date
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateFrom);

        Date dateTo = Calendar.getInstance().getTime();
        Date dateAux;

        // Every day from the cycle start up to now is listed, with no certification check.
        while (dateTmpFrom.getTime() <= dateTo.getTime()) {
            calendar.add(Calendar.DATE, 1);
            dateAux = calendar.getTime();
            daysTs.add(dateTmpFrom.getTime()/1000);
            dateTmpFrom = calendar.getTime();
        }
        return daysTs;

    }

    /**
     * Returns the list of timestamps to be shown in the Graph/Logs module.
     * Range: [start of the day (days of the ruleset cycle - 1) days ago, current time]
     */
    public static List<Long> getDatesForLogs(Driver driver) {
        List<Long> daysTs = new ArrayList<>();
        Calendar currentDate = Calendar.getInstance(TimeZone.getTimeZone(driver.TimeZone()));

        int dayRuleSet = EventManagerUtil.getDaysCycle(driver.getRuleSet());
        //Takes from dayRuleSet down to day 0 according to the ruleset
        int numberOfDays = dayRuleSet - 1;

        Calendar dateFrom = Calendar.getInstance(TimeZone.getTimeZone(driver.TimeZone()));
        // A cycle of 7 days gives a start at midnight 6 days ago in the driver's time zone. The
        // loop then yields 7 midnights, today included.
        dateFrom.add(Calendar.DATE, -numberOfDays);
        dateFrom.set(Calendar.HOUR_OF_DAY, 0);
        dateFrom.set(Calendar.MINUTE, 0);
        // Milliseconds are not cleared, but the division by 1000 drops them.
        dateFrom.set(Calendar.SECOND, 0);

        while(dateFrom.before(currentDate)){
            daysTs.add(dateFrom.getTimeInMillis() / 1000);
            dateFrom.add(Calendar.DATE, 1);

        }
        return daysTs;
    }

    /**
     * Get the latest engine on of the CMV before or equal to {@code timestamp},
     * or else its latest engine off
     */
    public static Event getEarlierIgnitionByCMV(CMV cmv, long timestamp) {
        List<Event> ignitionEvents = GetIgnitionsByTimestamps(-1, 0, timestamp);
        Event affectedIgnitionOff = null;

        // Walking from the end makes the first match count as the latest, which relies on the list
        // being in ascending time order. An engine on wins over any engine off seen after it.
        for (int i = ignitionEvents.size() - 1; i >= 0; i--) {
            Event event = ignitionEvents.get(i);
            if (event.getEventType() != EventType.ENGINE_ON_OFF.ordinal())
                continue;

            if(!isSameVehicleProfileCMV(cmv.getTractorNumber(),cmv.getTractorVin(), event.getTractorNumber(),event.getTractorVin()))
                continue;

            //Engine on
            if (event.getEventCode() == 1)
                return event;

            //Grab the latest engine off
            if (event.getEventCode() == 3 && affectedIgnitionOff == null)
                affectedIgnitionOff = event;
        }
        return affectedIgnitionOff;
    }

    //This returns the event if is the final event of that day. If it is not the final event, it returns null
    public static Event getFinalEventOfDay(Event currentEvent,long startDate, long endDate,List<Event> allEvents){
        int eventIdx = allEvents.indexOf(currentEvent);
        // An event is final when it is last in the list or the next event falls after endDate.
        if(eventIdx == allEvents.size()-1) return currentEvent;
        if(eventIdx < allEvents.size()-1){
            Event nextEvent = allEvents.get(eventIdx+1);
            if(nextEvent.getTimestamp() <= endDate) return null;
            return  currentEvent;
        }
        return null;
    }

    public static Event getFirstEvent(int driverId) {
        try{
            return MySQLClass.getInstance(MyApplication.GetAppContext()).getFirstEvent( driverId);
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.getFirstEvent: ", e.getMessage());
        }
        return null;
    }

    /**
     * Returns the given ignition on event if it is not later than the first duty event of the same CMV
     */
    private static Event getFirstIgnitionOnPreviousFirstDuty(CMV cmv, List<Event> allDayEvents, Event beforeEngineEvent) {
        if (beforeEngineEvent == null)
            return null;

        for (Event e : allDayEvents) {
            // Only event types ordered before CERTIFICATION are compared against the ignition.
            if (e.getEventType() >= EventType.CERTIFICATION.ordinal())
                continue;
            if (isSameVehicleProfileCMV(cmv.getTractorNumber(),cmv.getTractorVin(), e.getTractorNumber(),e.getTractorVin())) {
                if (beforeEngineEvent.getTimestamp() > e.getTimestamp())
                    beforeEngineEvent = null;
                // Only the first event of the same CMV decides. An ignition later than it is
                // discarded.
                break;
            }
        }
        return beforeEngineEvent;
    }

    /**
     * Get the first ignition on that occurred before the first unidentified duty status event
     */
    private static Event getFirstIgnitionOnPreviousUnidentifiedEvent(CMV cmv, List<Event> unidentifiedEvents) {
        Event finalPreviousEngineEvent = null;
        for (Event unidentifiedEvent : unidentifiedEvents) {

            if(!isSameVehicleProfileCMV(cmv.getTractorNumber(),cmv.getTractorVin(), unidentifiedEvent.getTractorNumber(),unidentifiedEvent.getTractorVin()))
                continue;

            //Break when reaching the first unidentified duty status event:
            // no need to keep looking for more engine events.
            if (unidentifiedEvent.getEventType() == EventType.DUTY_STATUS.ordinal() &&
                    unidentifiedEvent.getHosDriverId() == 0)
                break;

            if (unidentifiedEvent.getEventType() == EventType.ENGINE_ON_OFF.ordinal() &&
                    unidentifiedEvent.getEventCode() == 1) {
                finalPreviousEngineEvent = unidentifiedEvent;
                break;
            }
        }
        return finalPreviousEngineEvent;
    }

    /**
     * Get the first ignition on event previous to first unidentified event
     */
    public static Event getIgnitionOnBeforeEvents(CMV cmv, List<Event> unidentifiedEvents, List<Event> allDayEvents) {
        Event finalPreviousEngineEvent = getFirstIgnitionOnPreviousUnidentifiedEvent(cmv, unidentifiedEvents);
        if (finalPreviousEngineEvent != null)
            return getFirstIgnitionOnPreviousFirstDuty(cmv, allDayEvents, finalPreviousEngineEvent);
        return null;
    }

    public static Event getNextEventFromList(List<Event> events, long timestamp) {
        for (Event event:events){
            if(event.getTimestamp() > timestamp)
                return event;
        }
        return null;
    }

    /**
     * Returns the timestamp of the latest consecutive off time of 24h or more, or the
     * shifted start timestamp when there is none. Cycles shorter than 14 days return the timestamp as is.
     */
    public static long getOff24hTimestampForDriverId(int driverId, int ruleSet, long timestamp, long timestampTo){
        int daysCycle = EventManagerUtil.getDaysCycle(ruleSet);
        boolean isCycleAtLeast14Days = daysCycle >= 14;
        if(!isCycleAtLeast14Days)
            return timestamp;
        // daysCycle is at least 14 here, so the shift is zero or negative. A 14-day cycle leaves
        // timestamp unchanged, and a 21-day cycle would move it 7 * 86400 = 604,800 s later.
        int daysDifference = 14- daysCycle;
        timestamp = (long) (timestamp - (daysDifference*86400.0));
        long resultTS = timestamp;
        //last consecutive (24hs or more) off-area
        long resultOff =  getTimestampForLatestConsecutiveOffTimeOf24hOrMoreForDriverId(driverId, timestamp, timestampTo);
        // 0 means no 24 h off run was found, so the shifted timestamp is kept.
        if(resultOff != 0)
            resultTS = resultOff;
        return resultTS;
    }

    /**
     * Get the latest engine on event of the given tractor before or equal to {@code timestamp}
     */
    public static Event getPreviousIgnitionOn(List<Event> events, long timestamp, String tractorNumber, String tractorVin) {
        Event res = null;

        for (Event event:events){
            if(event.getEventType() != EventType.ENGINE_ON_OFF.ordinal())
                continue;

            if (event.getEventCode() != 1) //Looking for Engine ON
                continue;

            //The engine should belong to the same tractor
            if(!isSameVehicleProfileCMV(tractorNumber,tractorVin, event.getTractorNumber(),event.getTractorVin()))
                continue;

            // Stops at the first engine on past timestamp, which relies on ascending order. res
            // then holds the last one at or before it.
            if(event.getTimestamp() > timestamp)
                break;

            res = event;
        }
        return res;
    }

    /**
     * Get the end of the latest consecutive off-time area of 24hs or more, or 0 if there is none
     */
    private static long getTimestampForLatestConsecutiveOffTimeOf24hOrMoreForDriverId(int driverId, long timestamp, long timestampTo) {
        List<Event> events = GetEventsByTimestamps(driverId,timestamp,timestampTo);
        events = EventBL.removingAutomaticDrivingEventsMarkedAsErrorFromList(events);
        Event beforeEvent = getBeforeEvent( driverId, timestamp);
        // The status in effect at the window start goes first, so the scan knows whether the
        // window opens off duty. With no earlier event, getBeforeEvent supplies an OFF
        // placeholder.
        events.add(0,beforeEvent);
        return getTimestampForLatestConsecutiveOffTimeOf24hOrMoreFromEvents(events, timestamp, timestampTo);
    }

    /**
     * Get the end of the latest consecutive off-time area of 24hs or more, or 0 if there is none
     */
    private static long getTimestampForLatestConsecutiveOffTimeOf24hOrMoreFromEvents(List<Event> events, long timestamp, long timestampTo) {
        if(events.isEmpty() || timestamp < 0  || timestampTo <= 0)
            return 0;
        Event currentEvent = events.get(0);
        if(currentEvent.getTimestamp() < timestamp)
            return 0;

        boolean isOff = newStatusIsOffTime(currentEvent);
        long result = 0;
        long offAcum = 0;
        long timeInit;

        Event previousEvent = currentEvent;
        for (int i = 1; i < events.size(); i++) {
            currentEvent = events.get(i);
            timeInit = previousEvent.getTimestamp();
            if(isOff) {
                // The first interval is counted from the window start, not from the prepended
                // event's own time. The off time before the window does not count.
                if(i == 1)
                    timeInit = timestamp;
                offAcum += (currentEvent.getTimestamp() - timeInit);
                // result keeps the latest event time at which a run reached 24 h. A later run that
                // qualifies overwrites it.
                if(offAcum >= 86400.0)
                    result = currentEvent.getTimestamp();
            }else{
                // Any non-off status breaks the run, so only consecutive off time adds up. For
                // example, off at the window start and the next event 30 h later gives 108,000 s,
                // which is at least 86,400, so result becomes that event's timestamp.
                offAcum = 0;
            }
            isOff = newStatusIsOffTime(currentEvent);
            previousEvent = currentEvent;
        }

        //if the last event is off time, count the off time up to timestampTo
        if(isOff){
            //get initial timestamp
            timeInit = events.size() > 1 ? previousEvent.getTimestamp() : timestamp;
            offAcum += (timestampTo - timeInit);
            if(offAcum >= 86400.0)
                return timestampTo;
        }
        return result;
    }

    public static void handleExemptionTransition(ExemptionBL.ExemptionTransition transition, int authorizationExemptionId){
        try{
            Driver activeDriver = MySingleton.getInstance().getActiveDriver();
            GPSLocation gpsLocation = Utils.GetGPSLocation();
            String mobileId = MySingleton.getInstance().getMobileId();
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            long timestamp = System.currentTimeMillis() / 1000;

            // ACTIVATE only opens and DEACTIVATE only closes. SWITCH closes the current exemption
            // and then opens the new one with the same timestamp, so the close has to come first.
            // Any other value writes nothing.
            switch (transition){
                case EXEMPTION_TRANSITION_ACTIVATE:
                    break;
                case EXEMPTION_TRANSITION_DEACTIVATE:
                    createCloseExemptionEventUsingDriver(activeDriver,vehicleProfile,timestamp,gpsLocation);
                    return;
                case EXEMPTION_TRANSITION_SWITCH:
                    createCloseExemptionEventUsingDriver(activeDriver,vehicleProfile,timestamp,gpsLocation);
                    break;
                default:
                    return;
            }
            createOpenExemptionEventFromCode(authorizationExemptionId,activeDriver,timestamp,gpsLocation,mobileId);
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.handleExemptionTransition: ", e.getMessage());
        }
    }

    public static boolean hasMinimumOffDutyTimeRequirementToChangeFromRuleSet(int from, int to, int currentDriverid) {
        boolean needsCheckForCanadaRule = Utils.isCanada(from) && Utils.isCanada(to);
        boolean needsCheckForAtx = Utils.isOilfieldCanada(from);
        boolean needsCheckForMinimumOffDuty = needsCheckForCanadaRule || needsCheckForAtx;

        // The off-duty minimum applies only between two Canada rule sets or when leaving oilfield
        // Canada. Every other change is allowed.
        if(!needsCheckForMinimumOffDuty) return true;
        Event lastChangeEvent = GetLastActiveDutyStatusChangeWithDriver(currentDriverid);
        Integer offAcumHours = EventManagerUtil.getCycleResetHours(from, null);
        // A driver with no duty status change has nothing to check and is allowed.
        if(lastChangeEvent == null) return true;

        long currTime = System.currentTimeMillis() / 1000;
        double tmpOffHours = 0;
        // When the driver is off right now, the time since that change is added to the stored off
        // hours. For example, 30 h stored plus 7 h currently off meets a 36 h requirement.
        if(newStatusIsOffTime(lastChangeEvent)){
            long tmpOffSecs = currTime - lastChangeEvent.getTimestamp();
            tmpOffHours = (double) tmpOffSecs / 3600;
        }

        double offAcumOfDriver = lastChangeEvent.getOffAcum();

        if(offAcumOfDriver >= offAcumHours) return true;
        if(offAcumOfDriver + tmpOffHours >= offAcumHours) return true;

        return false;
    }

    public static boolean isActivePersonalUse(Event event){
        boolean isActive = false;
        if(event == null ) return false;
        // Only an active personal use event counts. Inactive or edited ones return false.
        if(event.getEventType() == EventType.ALLOWED_CONDITIONS.getCode() &&
                event.getEventCode() == EventCode.PERSONAL_USE.getCode() &&
                event.getEventStatus() == EventStatus.ACTIVE.ordinal())
            isActive = true;
        return isActive;
    }

    public static boolean isAutomaticDrivingEventMarkedAsError(Event event) {
        if(isEventDrivingAutomatic(event))
            return (event.getClientData1() == 1);
        return false;
    }

    public static boolean isDriverInHomeBase(Driver driver, Event event) {
        // A driver with no home base, or with an empty address, always counts as at home base.
        if(driver.getHomeBase() == null || "".equals(driver.getHomeBase().getHomeBaseAddress()))
            return true;
        Location locationA = new Location("newLocation");
        locationA.setLatitude(driver.getHomeBase().getHomeBaseLatitude());
        locationA.setLongitude(driver.getHomeBase().getHomeBaseLongitude());
        Location locationB = new Location("eventLocation");
        double eventLatitude = 0.0;
        double eventLongitude = 0.0;
        // A latitude that is missing, one character long, or unparsable also counts as at home
        // base.
        if((event.getLatitude() != null) && (event.getLatitude().length() > 1)) {
            try {
                eventLatitude = Double.parseDouble(event.getLatitude());
                eventLongitude = Double.parseDouble(event.getLongitude());
                locationB.setLatitude(eventLatitude);
                locationB.setLongitude(eventLongitude);
                // within 2000 meters of the home base
                return locationB.distanceTo(locationA) <= 2000.0F;
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics("EventBL.isDriverInHomeBase: ", ex.getMessage());
            }
        }
        return true;
    }

    public static boolean isDriverInPU(Event event, Driver driver){
        return (driver != null && event != null && "PU".equals(GetNewDutyStatus(event)));
    }

    public static boolean isDriverInYM(Event event, Driver driver){
        return (driver != null && event != null && "YM".equals(GetNewDutyStatus(event)));
    }

    private static boolean isDrivingEvent(Event event, long beginDrivingTs){
        return  ("D".equals(GetNewDutyStatus(event)) &&
                (event.getTimestamp() < beginDrivingTs));
    }

    public static boolean isEventBeforeExemptionMode(Event event){
        try{
            return event!= null && ("OFF".equals(GetNewDutyStatus(event)) && (event.getType()== Core.HeaderType.EVENT_BEFORE_EXEMPT.ordinal()));
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.isEventBeforeExemptionMode: ", e.getMessage());
        }
        return false;
    }

    public static boolean isEventDrivingAutomatic(Event event){
        try{
            if(event != null) {
                boolean isDrivingEvent = "D".equals(GetNewDutyStatus(event)) || "PU".equals(GetNewDutyStatus(event));
                // Only origins 1 and 4 count as automatic.
                boolean isEventAutomatic = event.getEventOrigin() == 1
                        || event.getEventOrigin() == 4;

                return isDrivingEvent && isEventAutomatic;
            }
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.canRemoveEvent: ", e.getMessage());
        }
        return false;
    }

    private  static boolean isEventFromThisMobileAndTractor(Event event,String mobileId, String tractorNumber){
        return (event != null && event.getMobileId() != null && event.getTractorNumber()!= null &&
                event.getTractorNumber().equals(tractorNumber) && event.getMobileId().equals(mobileId));
    }

    public static boolean isFirstDrivingAfterResetShift(Event event, DriverAcum driverAcum, Driver driver){
        Boolean isFirst = true;
        try{
            // The window ends one second before the event, so the event itself is not counted. An
            // exception leaves the result true.
            List<Event> events = GetActiveEventsByTimestamp(driver.getHosDriverId(),driverAcum.getShiftStartTimestamp(),event.getTimestamp()-1);
            for (Event e:events){
                if("D".equals(GetNewDutyStatus(e)))
                    return false;
            }
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.isFirstDrivingAfterResetShift: ", e.getMessage());
        }
        return isFirst;
    }

    public static boolean isPointLogbookBeforeExemptionMode(PointLogbook point, Driver driver){
        try{
            if(point != null){
                // Looks up the event stored at the point's exact timestamp. With no such event,
                // the point is not before exemption mode.
                Event evt = GetEvent(driver.getHosDriverId(), point.getTimestamp());
                if(evt !=null){
                    return isEventBeforeExemptionMode(evt);
                }
            }
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.isPointLogbookBeforeExemptionMode: ", e.getMessage());
        }
        return false;
    }
    public static Boolean isSameVehicleProfileCMV(String tractorNumber1, String vin1, String tractorNumber2, String vin2){
        // tractorNumber1 must not be null. The VINs are read only when the tractor numbers match,
        // then neither may be null, and they compare ignoring hyphens and case.
        return tractorNumber1.equals(tractorNumber2) && vin1.replace("-","").equalsIgnoreCase(vin2.replace("-",""))  ;
    }


    public static void moveToDriving(Driver driverFrom, Driver driverTo, EventInformation eventInformation){
        try{
            Event lastEventWithActiveDriver;
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            if(vehicleProfile != null){
                if(driverFrom != null){
                    // An exempt driver may be behind either their own last change or the vehicle's
                    // unidentified one. If either is already driving, nothing is recorded.
                    if(driverFrom.getExemption() >=1) { //check the driver's and the vehicle's latest events and whether either is driving
                        Event defaultEvent = GetLastActiveDutyStatusChangeWithDriver(driverFrom.getHosDriverId());
                        Event unidentifiedEvent = GetLastActiveDutyStatusChangeUnidentified(vehicleProfile.getTractorNumber(), vehicleProfile.getTractorVin());
                        if("D".equals(GetNewDutyStatus(defaultEvent))){//if latest event is driving, we do nothing
                            return;
                        }
                        if("D".equals(GetNewDutyStatus(unidentifiedEvent))){
                            return;
                        }
                        // The unidentified change takes precedence over the driver's own when both
                        // exist.
                        if(unidentifiedEvent != null){
                            lastEventWithActiveDriver = unidentifiedEvent;
                        }else
                            lastEventWithActiveDriver = defaultEvent;

                    }else { //we just need the last active change of status of the driver
                        lastEventWithActiveDriver = GetLastActiveDutyStatusChangeWithDriver(driverFrom.getHosDriverId());
                    }
                }else {//no driver: check the last active unidentified change of status of the vehicle
                    lastEventWithActiveDriver = GetLastActiveDutyStatusChangeUnidentified(vehicleProfile.getTractorNumber(), vehicleProfile.getTractorVin());
                }
                // With the ECM speed connected and below the in-motion speed, no driving event is
                // created. The movement process and the locked driver are reset instead.
                if(ECMDataManager.getInstance().isSpeedECMConnected() && BluetoothService.getLastSpeed().getValue() < Core.VELOCITY_IN_MOTION.intValue()){
                    MovementSnapshotBL.resetProcess(MySingleton.getInstance().getMovementProcess());
                    AlarmService.lockedDriver = null;
                    return;
                }
                // A driving event is only created when the last status is not already D.
                if(!"D".equals(GetNewDutyStatus(lastEventWithActiveDriver))){
                    buildToDrivingAutomatic(driverFrom, driverTo, lastEventWithActiveDriver, EventOrigin.AUTOMATICALLY_RECORDED.ordinal(), eventInformation);
                }
            }
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.MoveToDriving: ", e.getMessage());
        }
    }

    public static void moveToOnDuty(EventInformation eventInformation, final long lastTimestampIOs) {

        try {

            VehicleProfile vehicleMovement = MySingleton.getInstance().getVehicleProfile();

            if (vehicleMovement != null) {
                Driver driverA = MySingleton.getInstance().getActiveDriver();
                Driver driverB = MySingleton.getInstance().getCoDriver();
                String eldMobileId = MySingleton.getInstance().getMobileId();


                Event driverAEvent = null;

                if (driverA != null) {

                    // Drivers with an exemption use their last change only when it is driving
                    // ("D"). A driving unidentified event on this vehicle replaces it, even when
                    // the driver's own event is driving.
                    if (driverA.getExemption() >= 1) {
                        Event lastDriverADrivingEvent = EventBL.GetLastActiveDutyStatusChangeWithDriver(driverA.getHosDriverId());
                        Event lastUnidentifiedDrivingEvent = EventBL.GetLastActiveDutyStatusChangeUnidentified(vehicleMovement.getTractorNumber(), vehicleMovement.getTractorVin());

                        if (!"D".equals(EventBL.GetNewDutyStatus(lastDriverADrivingEvent))) {
                            lastDriverADrivingEvent = null;
                        }

                        if (!(lastUnidentifiedDrivingEvent == null || !"D".equals(EventBL.GetNewDutyStatus(lastUnidentifiedDrivingEvent)))) {
                            lastDriverADrivingEvent = lastUnidentifiedDrivingEvent;
                        }

                        driverAEvent = lastDriverADrivingEvent;

                    } else {
                        driverAEvent = EventBL.GetLastActiveDutyStatusChangeWithDriver(driverA.getHosDriverId());
                    }
                } else {
                    driverAEvent = EventBL.GetLastActiveDutyStatusChangeUnidentified(vehicleMovement.getTractorNumber(), vehicleMovement.getTractorVin());
                }

                // An unidentified event (driver id 0) recorded on a different tractor number or
                // VIN is dropped, so another vehicle's driving never drives this decision.
                if (driverAEvent != null && driverAEvent.getHosDriverId() == 0 && !isSameVehicleProfileCMV(vehicleMovement.getTractorNumber(), vehicleMovement.getTractorVin(), driverAEvent.getTractorNumber(), driverAEvent.getTractorVin())) {
                    driverAEvent = null;
                }

                // If the active driver has no driving reference but a co-driver is signed in, the
                // co-driver's last change is tried. When that one is driving, the two drivers swap
                // roles for the rest of this method.
                if (!"D".equals(EventBL.GetNewDutyStatus(driverAEvent)) && (driverA != null && driverB != null)) {
                    driverAEvent = EventBL.GetLastActiveDutyStatusChangeWithDriver(driverB.getHosDriverId());
                    if ("D".equals(EventBL.GetNewDutyStatus(driverAEvent))) {
                        driverA = MySingleton.getInstance().getCoDriver();
                        driverB = MySingleton.getInstance().getActiveDriver();
                    }
                }

                // Nothing happens unless there is no reference event or it is older than
                // lastTimestampIOs.
                if (driverAEvent == null || driverAEvent.getTimestamp() < lastTimestampIOs) {

                    boolean isNotificationExit = false;

                    int notificationExitForDriving = LocalNotificationManager.getInstance().exitNotificationsForDriving();

                    if (driverA != null) {
                        // The notification is shown only when exitNotificationsForDriving returns
                        // -1.
                        if (notificationExitForDriving == -1) {
                            DriverBL.ShowNotificationGoToOnDuty(driverA);
                            isNotificationExit = true;
                        }
                    }

                    // An automatic on-duty event is built only when no driver and no co-driver are
                    // signed in, and only from a driving reference event. With a driver present,
                    // the most that can happen is the notification above.
                    if (!isNotificationExit && driverA == null && driverB == null) {
                        if ("D".equals(EventBL.GetNewDutyStatus(driverAEvent))) {
                            buildOnDutyAutomatic(driverA, driverB, driverAEvent, EventOrigin.AUTOMATICALLY_RECORDED.ordinal(), eventInformation);
                        }

                    }
                }
            }
        } catch (Exception e) {
            // Errors are only reported, so callers cannot tell whether the move happened.
            Utils.SendErrorToFirebaseCrashlytics("EventBL.MoveToOnDuty: ", e.getMessage());
        }
    }

    public static void moveToOnDutyWithTimestamp(EventInformation eventInformation, final long lastTimestampIOs) {
        MySingleton mySingleton = MySingleton.getInstance();
        VehicleProfile vehicleProfile = mySingleton.getVehicleProfile();
        Driver driverA = mySingleton.getActiveDriver();
        Driver driverB = mySingleton.getCoDriver();

        // The active driver is tried first. Only when that driver is not notified are the roles
        // swapped to try the co-driver. The unidentified check below runs in every case.
        if (!tryToNotifyDriverToKeepDrivingStatus(driverA, driverB, lastTimestampIOs, eventInformation)) {
            tryToNotifyDriverToKeepDrivingStatus(driverB, driverA, lastTimestampIOs, eventInformation);
        }

        tryToMoveUnidentifiedDriverToOnDutyWithVehicleProfile(vehicleProfile, lastTimestampIOs, eventInformation);
    }

    public static boolean newStatusIsOffTime(Event event) {
        // Off-duty, sleeper berth and personal use count as off time. The PS variant below adds
        // PS.
        return "OFF".equals(EventBL.GetNewDutyStatus(event)) ||
                "SB".equals(EventBL.GetNewDutyStatus(event)) ||
                "PU".equals(EventBL.GetNewDutyStatus(event));
    }

    public static boolean newStatusIsOff_PSTime(Event event) {
        return "OFF".equals(EventBL.GetNewDutyStatus(event)) ||
                "SB".equals(EventBL.GetNewDutyStatus(event)) ||
                "PU".equals(EventBL.GetNewDutyStatus(event)) ||
                "PS".equals(EventBL.GetNewDutyStatus(event));
    }

    public static void onStartEngine() {
        try {
            if (MySingleton.getInstance().getVehicleProfile() != null) {
                long currentTimestamp = System.currentTimeMillis() / 1000L;

                // Existing power diagnostic schedules are removed first, so exactly one stays
                // pending after each start.
                for (Schedule schedule : ScheduleBL.GetSchedulesByType(Core.ScheduleType.POWER_DIAGNOSTIC.ordinal())) {
                    ScheduleBL.DeleteSchedule(schedule.getId());
                }

                // Timestamps are in seconds, so the schedules fire 60 seconds after the ignition
                // event.
                long scheduleTimestamp = currentTimestamp + 60L;
                ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.POWER_DIAGNOSTIC.ordinal(), 0, scheduleTimestamp, currentTimestamp, "", ""));

                if (Utils.CanadaCertification()) {
                    Core.ScheduleType engineSyncType = Core.ScheduleType.ENGINE_SYNC_DIAGNOSTIC;
                    deleteScheduleByType(ScheduleBL.GetSchedulesByType(engineSyncType.ordinal()), engineSyncType.ordinal());
                    ScheduleBL.AddSchedule(new Schedule(engineSyncType.ordinal(), 0, scheduleTimestamp, currentTimestamp, "", ""));
                }

                Core.ScheduleType notificationType = Core.ScheduleType.NOTIFICATION_ENGINE_SYNC;
                deleteScheduleByType(ScheduleBL.GetSchedulesByType(notificationType.ordinal()), notificationType.ordinal());
                ScheduleBL.AddSchedule(new Schedule(notificationType.ordinal(), 0, scheduleTimestamp, currentTimestamp, "", ""));

                Driver driverA = MySingleton.getInstance().getActiveDriver();
                Driver driverB = MySingleton.getInstance().getCoDriver();
                HosClient hosAppClient = MySingleton.getInstance().getHosAppClient();
                String mobileId = MySingleton.getInstance().getMobileId();

                // Client id comes from the active driver, then from the app client, and falls back
                // to 0.
                int hosClientId = driverA != null ? driverA.getHosClientId()
                        : hosAppClient != null ? hosAppClient.getHosClientId() : 0;

                GPSLocation location = Utils.GetGPSLocation();
                double odometer = Utils.GetLastReadOdometer();
                double engineHours = Utils.GetElapsedEngineHours();

                Event event = new Event();
                event.setMobileId(mobileId);
                event.setHosClientId(hosClientId);
                event.setTimestamp(currentTimestamp);
                event.setHosDriverId(driverA == null ? 0 : driverA.getHosDriverId());
                event.setHosCoDriverId(driverB == null ? 0 : driverB.getHosDriverId());
                SetVehicleProfileInfo(event, Boolean.TRUE);
                SetLocationInfoAutomatic(event, mobileId, location);
                event.setDistanceLastCoordinates(location.getDistanceLastCoordinates());
                event.setVehicleMiles(odometer);
                event.setElapsedEngineHours(engineHours);
                event.setType(Core.HeaderType.EVENT.ordinal());
                event.setOldDriverStatus("");
                event.setNewDriverStatus("IGN_ON");
                event.setVerifiedTime(0L);
                event.setClientData0(0);
                event.setClientData1(0);
                event.setEventStatus(EventStatus.ACTIVE.ordinal());
                event.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                event.setEventType(EventType.ENGINE_ON_OFF.ordinal());
                // Ignition on uses event code 1; onStopEngine records ignition off with code 3.
                event.setEventCode(1);
                event.setDrivenMiles(0.0);
                event.setDataCheckValue(Utils.CalculateDataCheckValue(event, driverA));
                event.setExemption(Utils.isDriverUnderExemption(driverA));
                event.setHosRuleSetId(driverA == null ? 0 : driverA.getRuleSet());
                event.setJurisdictionCode(driverA != null ? driverA.getJurisdictionCode() : 0);
                CheckDiagnosticForEvent(event, driverA, driverB);
                // The sequence id is taken last, just before the event is stored.
                event.setEventSequenceId(GetEventSequenceId(mobileId));

                // The event is queued for transfer only when storing it reports a positive result.
                if (AddEvent(event) > 0) {
                    AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                }

                if (driverA != null || driverB != null) {
                    DriverBL.VerifyDriverStatus();
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.OnStartEngine: ", e.getMessage());
        }
    }

    public static void onStopEngine() {
        try {
            if (MySingleton.getInstance().getVehicleProfile() != null) {
                Driver driverA = MySingleton.getInstance().getActiveDriver();
                Driver driverB = MySingleton.getInstance().getCoDriver();
                HosClient hosAppClient = MySingleton.getInstance().getHosAppClient();
                String mobileId = MySingleton.getInstance().getMobileId();

                // Stopping only clears the engine sync and notification schedules set at start.
                // The power diagnostic schedule is left in place and nothing new is scheduled.
                if (Utils.CanadaCertification()) {
                    Core.ScheduleType engineSyncType = Core.ScheduleType.ENGINE_SYNC_DIAGNOSTIC;
                    deleteScheduleByType(ScheduleBL.GetSchedulesByType(engineSyncType.ordinal()), engineSyncType.ordinal());
                }

                Core.ScheduleType notificationType = Core.ScheduleType.NOTIFICATION_ENGINE_SYNC;
                deleteScheduleByType(ScheduleBL.GetSchedulesByType(notificationType.ordinal()), notificationType.ordinal());

                int hosClientId = driverA != null ? driverA.getHosClientId()
                        : hosAppClient != null ? hosAppClient.getHosClientId() : 0;

                long currentTimestamp = System.currentTimeMillis() / 1000L;
                GPSLocation location = Utils.GetGPSLocation();
                double odometer = Utils.GetLastReadOdometer();
                double engineHours = Utils.GetElapsedEngineHours();

                Event event = new Event();
                event.setMobileId(mobileId);
                event.setHosClientId(hosClientId);
                event.setTimestamp(currentTimestamp);
                event.setHosDriverId(driverA == null ? 0 : driverA.getHosDriverId());
                event.setHosCoDriverId(driverB == null ? 0 : driverB.getHosDriverId());
                SetVehicleProfileInfo(event, Boolean.TRUE);
                SetLocationInfoAutomatic(event, mobileId, location);
                event.setDistanceLastCoordinates(location.getDistanceLastCoordinates());
                event.setVehicleMiles(odometer);
                event.setElapsedEngineHours(engineHours);
                event.setType(Core.HeaderType.EVENT.ordinal());
                event.setOldDriverStatus("");
                event.setNewDriverStatus("IGN_OFF");
                event.setVerifiedTime(0L);
                event.setClientData0(0);
                event.setClientData1(0);
                event.setEventStatus(EventStatus.ACTIVE.ordinal());
                event.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                event.setEventType(EventType.ENGINE_ON_OFF.ordinal());
                event.setEventCode(3);
                event.setDrivenMiles(0.0);
                event.setDataCheckValue(Utils.CalculateDataCheckValue(event, driverA));
                event.setExemption(Utils.isDriverUnderExemption(driverA));
                event.setHosRuleSetId(driverA == null ? 0 : driverA.getRuleSet());
                event.setJurisdictionCode(driverA != null ? driverA.getJurisdictionCode() : 0);
                CheckDiagnosticForEvent(event, driverA, driverB);
                event.setEventSequenceId(GetEventSequenceId(mobileId));

                if (AddEvent(event) > 0) {
                    AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.OnStopEngine: ", e.getMessage());
        }
    }

    private static void refreshPrincipalView(int hosDriverId, String status) {
        Intent intent = new Intent();
        intent.setAction("refreshPrincipalView");
        intent.putExtra("hosDriverId", hosDriverId);
        intent.putExtra("status", status);
        MyApplication.GetAppContext().sendBroadcast(intent);

        // The widget is updated only when a widget id is registered. In that case status must be
        // non-null.
        if (MySingleton.getInstance().getWidgetStatus().getmAppWidgetId() != 0) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(MyApplication.GetAppContext());
            WidgetStatus widgetStatus = MySingleton.getInstance().getWidgetStatus();
            // All buttons are cleared first. Only "D" and "ON" light one again; any other status
            // leaves them all off.
            widgetStatus.resetStatus();

            if (status.equals("D")) {
                widgetStatus.setEnableD(true);
                widgetStatus.setD(true);
            } else if (status.equals("ON")) {
                widgetStatus.setON(true);
            }

            MySingleton.getInstance().setWidgetStatus(widgetStatus);
            AppWidget.updateButtonsBackground(MyApplication.GetAppContext(), appWidgetManager, widgetStatus);
            CurrentStatusManager.UpdateRemainingTimes();
        }
    }

    public static void removeNextClearEvent(Event event) {
        Event nextClearEvent;
        // Only yard move ("YM") and personal use ("PU") events have a following event to disable,
        // looked up with mode 2 and 1 respectively. Every other status returns without change.
        if ("YM".equals(event.getNewDriverStatus())) {
            nextClearEvent = EventBL.GetCloseEvent(event, event.getTimestamp(), 2);
            if (nextClearEvent == null) {
                return;
            }
        } else if (!"PU".equals(event.getNewDriverStatus())) {
            return;
        } else {
            nextClearEvent = EventBL.GetCloseEvent(event, event.getTimestamp(), 1);
            if (nextClearEvent == null) {
                return;
            }
        }
        disableEvent(nextClearEvent);
    }

    public static void removeTwiceEventsAllPermission(Driver driver) {

        try {

            List<Event> events = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), 0, 0);

            // Compares adjacent events as fetched, so disabled ones stay in the list. A run of
            // OFF, OFF, OFF disables the second and third and keeps the first. Lists of fewer than
            // two events skip the loop.
            for (int i = 0; i < events.size() - 1; i++) {

                Event currentEvent = events.get(i);
                Event nextEvent = events.get(i + 1);

                if (GetNewDutyStatus(currentEvent).equals(GetNewDutyStatus(nextEvent))) {
                    disableEvent(nextEvent);
                }
            }

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.removeTwiceEvents: ", e.getMessage());
        }
    }

    /**
     * Builds a new list, so allEvents itself is not modified.
     */
    public static List<Event> removingAutomaticDrivingEventsMarkedAsErrorFromList(List<Event> allEvents) {
        List<Event> validEvents = new ArrayList<>();

        for (Event event : allEvents) {

            if (!EventBL.isAutomaticDrivingEventMarkedAsError(event)) {
                validEvents.add(event);
            }
        }

        return validEvents;
    }

    public static void setAdditionalDataForHOSTransfer(Event eventToSend, int transferReferenceId) {
        try {
            Gson gson = new Gson();
            // Other fields already in the JSON are kept; only the transfer reference id is
            // replaced. When parsing yields null, a fresh object holds just the id. Malformed JSON
            // is reported, and the event's data stays as it was.
            EventAdditionalData additionalData = gson.fromJson(eventToSend.getAdditionalData(), EventAdditionalData.class);
            if (additionalData != null) {
                additionalData.setTransferReferenceId(transferReferenceId);
                eventToSend.setAdditionalData(gson.toJson(additionalData));
            } else {
                additionalData = new EventAdditionalData();
                additionalData.setTransferReferenceId(transferReferenceId);
                eventToSend.setAdditionalData(gson.toJson(additionalData));
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.setAdditionalDataForHOSTransfer: ", e.getMessage());
        }
    }

    /**
     * Returns the new JSON without storing it on the event. Malformed JSON throws to the caller
     * because nothing here catches it.
     */
    private static String setManualOdometer(Event event, int manualInputOpt) {

        Gson gson = new Gson();
        EventAdditionalData additionalData = gson.fromJson(event.getAdditionalData(), EventAdditionalData.class);
        if (additionalData != null) {
            additionalData.setIsManualOdometer(manualInputOpt);
        } else {
            additionalData = new EventAdditionalData();
            additionalData.setIsManualOdometer(manualInputOpt);

        }

        return new Gson().toJson(additionalData);
    }

    private static boolean shouldAutomaticOnDutyTimestampBeInThePast() {
        return Utils.isGPSInsightConfig();
    }

    private static boolean shouldNotifyDriverToKeepDrivingStatus(Driver driver) {
        boolean shouldNotifyDriver = false;

        if (driver != null) {
            Event driverLastActiveEvent = GetLastActiveDutyStatusWithDriver(driver.getHosDriverId());

            String newDutyStatus = GetNewDutyStatus(driverLastActiveEvent);
            boolean isDriving = "D".equals(newDutyStatus);

            int notificationExitForDriving = LocalNotificationManager.getInstance().exitNotificationsForDriving();

            // Notifies only for a driver whose last active status is driving, and only when
            // exitNotificationsForDriving returns -1.
            if (isDriving && notificationExitForDriving == -1) {
                shouldNotifyDriver = true;
            }
        }

        return shouldNotifyDriver;
    }

    /**
     * Expects drivingEvents sorted by ascending timestamp; timestamps are in seconds.
     */
    private static double sumDrivingBetweenTimestamps(List<Event> drivingEvents, long lowerRange, long upperRange) {

        long timestamp = 0;
        double totalHours = 0.0;
        int posRecorrido = 0;

        for (int count = 0; count < drivingEvents.size(); ++count) {
            Event event = drivingEvents.get(count);

            if ("D".equals(GetNewDutyStatus(event))) {

                //If current event is not the last, then calculate hours between current event and next one, else hours between current and upperRange
                if (posRecorrido <= drivingEvents.size() - 2) {
                    timestamp = drivingEvents.get(posRecorrido + 1).getTimestamp() - drivingEvents.get(posRecorrido).getTimestamp();
                } else {
                    timestamp = upperRange - drivingEvents.get(posRecorrido).getTimestamp();
                }

                double hours = (double) timestamp / 3600.0D;
                totalHours += hours;
            }

            ++posRecorrido;
        }

        return totalHours;
    }

    private static void tryToCloseUnidentifiedEventUsingDriver(Driver driver, VehicleProfile profile) {

        if (driver == null && profile == null) {
            return;
        }

        // Only drivers with a non-zero exemption continue.
        if (driver != null && driver.getExemption() == 0) {
            return;
        }

        Header lastDriverActiveDutyStatusEvent = GetLastActiveDutyStatusChangeWithDriver(driver.getHosDriverId());
        Event lastUnidentifiedDrivingEvent = EventBL.GetLastActiveDutyStatusChangeUnidentified(profile.getTractorNumber(), profile.getTractorVin());

        boolean unidentifiedIsDrivingState = "D".equals(GetNewDutyStatus(lastUnidentifiedDrivingEvent));

        //Check if the unidentified event is driving and not older than the driver's last duty status change
        if (lastUnidentifiedDrivingEvent != null && lastDriverActiveDutyStatusEvent != null && lastUnidentifiedDrivingEvent.getTimestamp() >= lastDriverActiveDutyStatusEvent.getTimestamp() && unidentifiedIsDrivingState) {
            if (lastUnidentifiedDrivingEvent.getExemption() >= 1) {
                CheckCloseUnidentifiedEvent(driver, null);
            }
        }
    }

    private static void tryToMoveDriverToOnDuty(Driver driver, Driver driverB, long lastTimestampIOs, EventInformation eventInformation) {

        if (driver != null) {
            Event eventA = EventBL.GetLastActiveDutyStatusWithDriver(driver.getHosDriverId());
            if (isDrivingEvent(eventA, lastTimestampIOs)) {
                buildOnDutyAutomatic(driver, driverB, eventA, EventOrigin.AUTOMATICALLY_RECORDED.ordinal(), eventInformation);
            }
        }
    }

    private static boolean tryToNotifyDriverToKeepDrivingStatus(Driver driver, Driver driverB, final long lastTimestampIOs, EventInformation eventInformation) {

        // While this driver gets the notification, the other driver is the one checked for an
        // automatic on-duty event.
        if (shouldNotifyDriverToKeepDrivingStatus(driver)) {
            DriverBL.ShowNotificationGoToOnDuty(driver);

            tryToMoveDriverToOnDuty(driverB, driver, lastTimestampIOs, eventInformation);
            // True tells the caller not to repeat the attempt with the roles swapped.
            return true;
        }

        return false;
    }

    /**
     * The profile is dereferenced without a null check, so a non-null profile is required.
     */
    private static void tryToMoveUnidentifiedDriverToOnDutyWithVehicleProfile(VehicleProfile vehicleProfile, final long lastTimestampIOs, EventInformation eventInformation) {

        Event lastUnidentifiedDrivingEvent = EventBL.GetLastActiveDutyStatusChangeUnidentified(vehicleProfile.getTractorNumber(), vehicleProfile.getTractorVin());
        boolean unnidentifiedIsDrivingState = isDrivingEvent(lastUnidentifiedDrivingEvent, lastTimestampIOs);
        //Verify the vehicle profile when driver in same CMV

        boolean isMobileOnTheSameTrack = lastUnidentifiedDrivingEvent != null
                && lastUnidentifiedDrivingEvent.getTractorNumber().equals(vehicleProfile.getTractorNumber());

        // Also requires the unidentified event's tractor number to match the current profile's.
        if (unnidentifiedIsDrivingState && isMobileOnTheSameTrack) {
            buildOnDutyAutomatic(null, null, lastUnidentifiedDrivingEvent, EventOrigin.AUTOMATICALLY_RECORDED.ordinal(), eventInformation);
        }
    }

    public static int validateShortHaulIn7Days(Driver driver) {
        try {
            Calendar calendar = Calendar.getInstance();

            long currentTimestamp = calendar.getTimeInMillis() / 1000;
            // Window start is midnight seven calendar days back in local time. At 15:30 on the
            // 10th it starts at 00:00:00 on the 3rd. Milliseconds are not cleared, but dividing by
            // 1000 drops them.
            calendar.add(Calendar.DAY_OF_MONTH, -7);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);

            long sevenDaysBeforeTimestamp = calendar.getTimeInMillis() / 1000;
            List<Event> events = GetEventsByTimestamps(driver.getHosDriverId(), sevenDaysBeforeTimestamp, currentTimestamp);

            List<Event> reseteoEvents = new ArrayList<Event>();

            // Walks the list from its last element back to its first. The first resetType 2 seen
            // returns 1, and the first short-haul flag seen returns 2, whichever comes earlier in
            // this walk. A resetType 1 event is collected before those checks on the same event.
            for (int i = events.size() - 1; i >= 0; i--) {
                Event event = events.get(i);

                if (event.getResetType() == 1) {
                    reseteoEvents.add(event);
                }

                if (event.getResetType() == 2) {
                    return 1;
                }

                EventAdditionalData eventAdditionalData = EventBL.GetEventAdditionalData(event);
                if (eventAdditionalData != null && eventAdditionalData.getShortHaulEnabled() == 1) {
                    return 2;
                }
            }

            // Only the first five resetType 1 events collected are checked. Any one outside the
            // home base gives 3.
            for (int idx = 0; idx < reseteoEvents.size() && idx < 5; idx++)
                if (!isDriverInHomeBase(driver, reseteoEvents.get(idx)))
                    return 3;


        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EventBL.validateShortHaulIn7Days: ", e.getMessage());
        }

        // Also the result when an exception was reported, so a failure reads the same as "no
        // short-haul restriction found".
        return 1;
    }
}
