package bussinessLogic;

import apollo.hos.R;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.GPSLocation;
import modelClasses.HosClient;
import modelClasses.Transfer;
import modelClasses.VehicleProfile;
import modelClasses.Violation;
import modelClasses.event.Event;
import modelClasses.event.EventCode;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import modelClasses.responses.HOSTransfer;
import modelClasses.responses.TransferEvent;
import modelClasses.responses.TransferEventType4;

import org.json.JSONObject;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/**
 * Reconciles local events with change lists from the server. Each method reports failures to
 * Crashlytics and returns a neutral value instead of throwing.
 */
public class EventBL {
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
                    if(event.getEventType() == 1){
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

}
