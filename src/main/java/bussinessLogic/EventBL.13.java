package bussinessLogic;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import apollo.hos.notification.LocalNotificationManager;
import apollo.hos.widget.AppWidget;

import bussinessLogic.currentStatus.CurrentStatusManager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import modelClasses.Driver;
import modelClasses.GPSLocation;
import modelClasses.HosClient;
import modelClasses.Schedule;
import modelClasses.VehicleProfile;
import modelClasses.WidgetStatus;
import modelClasses.event.Event;
import modelClasses.event.EventAdditionalData;
import modelClasses.event.EventInformation;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import modelClasses.event.Header;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class EventBL {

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
