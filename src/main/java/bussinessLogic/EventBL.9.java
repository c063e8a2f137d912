package bussinessLogic;

import apollo.hos.R;
import apollo.hos.jurisdiction.JurisdictionDataManager;
import bussinessLogic.rulesets.EventManagerUtil;

import java.util.ArrayList;
import java.util.List;
import modelClasses.Dashboard;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.DriverCMV;
import modelClasses.GPSLocation;
import modelClasses.HosClient;
import modelClasses.MovementProcess;
import modelClasses.Schedule;
import modelClasses.VehicleProfile;
import modelClasses.event.Event;
import modelClasses.event.EventInformation;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;

import services.AlarmService;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class EventBL {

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
                    // Duration in hours is measured to the stop time even when the event timestamp
                    // is now. For example, 5400 s since the previous event gives 1.5.
                    newEvent.setDurationTime((tsIgnionOff - oldEvent.getTimestamp())/3600.0);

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
}
