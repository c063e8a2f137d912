package bussinessLogic;
import android.content.Context;

import apollo.hos.R;
import apollo.hos.jurisdiction.JurisdictionDataManager;
import apollo.hos.notification.LocalNotificationManager;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import modelClasses.Driver;
import modelClasses.GPSLocation;
import modelClasses.HosClient;
import modelClasses.Schedule;
import modelClasses.Transfer;
import modelClasses.VehicleProfile;
import modelClasses.event.Event;
import modelClasses.event.EventCode;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import modelClasses.ifta.IFTAFuel;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

/**
 * Creates, clears and confirms HOS log events. Each created event is stored locally and queued as
 * a transfer.
 */
public class EventBL {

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
        List<Event> mustBeUpdateCode2 = EventBL.GetEventsForCertifiying(driverId, firstNonCertifiedTimestamp, lastCertifiedTimestamp);
        return mustBeUpdateCode2.size() > 0;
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
            EventManagerUtil.UpdateValuesForDutyStatusChange(eventBefore, lastEvent, theDriver, new ArrayList<Event>(), Core.TransferMotive.ADD_EVENT.ordinal(), null);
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
}
