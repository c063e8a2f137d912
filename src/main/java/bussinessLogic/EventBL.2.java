package bussinessLogic;
import android.content.Context;

import apollo.hos.R;
import apollo.hos.jurisdiction.JurisdictionDataManager;
import apollo.hos.notification.LocalNotificationManager;

import dataAccess.MySQLClass;

import ecm.data.ECMDataManager;
import java.util.Calendar;
import java.util.List;
import modelClasses.CMV;
import modelClasses.Coordinates;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.DriverConfig;
import modelClasses.PointLogbook;
import modelClasses.Schedule;
import modelClasses.VehicleProfile;
import modelClasses.event.Event;
import modelClasses.event.EventAdditionalData;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import modelClasses.event.Header;

import services.AlarmService;
import services.BluetoothService;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class EventBL {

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
                boolean equals = "PU".equals(lastDutyStatus.getNewDriverStatus());
                boolean equals1 = "YM".equals(lastDutyStatus.getNewDriverStatus());
                if (equals || equals1) {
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
                    if (candidate.getEventType() == 1 && candidate.getEventCode() == 3) {
                        return candidate;
                    }
                }
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("EventBL.FindEventDriving: ", e.getMessage());
            }
        }
        return null;
    }
}
