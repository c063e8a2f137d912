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
            if (event.getEventType() == 1
                    && event.getEventCode() == 3 && i != events.size() - 1) {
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
            totalDuration = sumDrivingBetweenTimestamps(events, startTime, endTime);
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
}
