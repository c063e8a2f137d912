package bussinessLogic;

import apollo.hos.R;
import apollo.hos.jurisdiction.JurisdictionDataManager;
import java.util.List;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.GPSLocation;
import modelClasses.HosClient;
import modelClasses.VehicleProfile;
import modelClasses.event.Event;
import modelClasses.event.EventCode;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/**
 * Static builders for Event records that read the current session (drivers, client, mobile id,
 * vehicle) from MySingleton.
 */
public class EventBL {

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
}
