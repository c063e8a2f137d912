/*
 * Runs a background loop that, about every 15 seconds, calls the start helpers for the GPS,
 * Bluetooth, transfer and report services, keeps two malfunction schedules stored, and hands each
 * schedule returned for the current time to a handler on its own thread. onStartCommand enters
 * startService, which posts mRunnable on a Handler. Each pass of mRunnable starts doJob and
 * checkStatus on new threads and then posts itself again. doJob first snapshots the drivers,
 * vehicle readings and time into fields that the handlers read, so many threads share those
 * fields, and the next pass can replace them while older threads still run. Most handlers delete
 * or re-add their own schedule and record diagnostic or malfunction events through EventBL, so the
 * stored schedules and the last stored event of each code decide what a later pass does.
 */
package services;

import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import apollo.hos.R;
import apollo.hos.jurisdiction.JurisdictionDataManager;
import apollo.hos.notification.LocalNotificationManager;

import bussinessLogic.AssetBL;
import bussinessLogic.CustomDVIRTemplateBL;
import bussinessLogic.DTCCodeBL;
import bussinessLogic.DashboardBL;
import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.ECMLinkUpgradeBL;
import bussinessLogic.EldBL;
import bussinessLogic.EventBL;
import bussinessLogic.MovementSnapshotBL;
import bussinessLogic.NotificationBL;
import bussinessLogic.ReportBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.TransferBL;
import bussinessLogic.currentStatus.CurrentStatusManager;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.gson.Gson;
import com.mpcharlibdraw.Job.CheckStatus;
import com.mpcharlibdraw.Service.DataRequest;

import distance.PUDistanceDataManager;

import ecm.connection.ConnectionManager;
import ecm.connection.VeoSphereConnectionManager;
import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import modelClasses.Asset;
import modelClasses.Dashboard;
import modelClasses.DataSchedule;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.ECMLinkUpgrade;
import modelClasses.ELD;
import modelClasses.GPSLocation;
import modelClasses.HosClient;
import modelClasses.MovementProcess;
import modelClasses.Notification;
import modelClasses.ReportService;
import modelClasses.Schedule;
import modelClasses.Transfer;
import modelClasses.VehicleProfile;
import modelClasses.event.Event;
import modelClasses.event.EventInformation;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import modelClasses.exemption.ExemptionType;
import modelClasses.requests.CheckAppVersionRequest;
import modelClasses.requests.FilesRequest;
import modelClasses.requests.SendAppLogDataRequest;
import modelClasses.requests.Version168UpdateRequest;
import modelClasses.requests.Version172UpdateRequest;
import modelClasses.requests.Version197UpdateRequest;
import modelClasses.requests.Version232UpdateRequest;
import modelClasses.requests.VersionUpdateRequest;
import modelClasses.responses.ELDLogResponse;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/**
 * Alarm service that executes the actions to be performed.
 */
public class AlarmService extends Service {
    /**
     * Separates the possible-violation section of the combined alert from the violation section,
     * and also a section title from its body.
     */
    private final String DOUBLE_DIVIDER = "\n\n";
    /**
     * Ends each violation subject in an alert body, so subjects "A" and "B" give the body
     * "A\nB\n".
     */
    private final String SINGLE_DIVIDER = "\n";
    private static final String TAG = "AlarmService";
    /**
     * Static, so it outlives a single service instance in the process; startService uses it to
     * ignore repeated start commands while a loop is posted, and onDestroy clears it so the next
     * start builds a fresh loop.
     */
    private static boolean isRunning = false;
    /**
     * Current time in whole seconds, set at the start of each doJob pass and also by
     * initSchedules. Static helpers such as checkIdleAndRunningTime compare against it, so a call
     * from outside the loop uses the value of the last pass; it stays 0 until the first pass or
     * initSchedules sets it.
     */
    public static long nowTimestamp = 0;
    /**
     * Decides in moveLockedDriver which of two logged-in drivers is moved to driving; it is
     * compared by HOS driver id with the active driver and the co-driver.
     */
    public static Driver lockedDriver = null;
    /**
     * Active driver read from MySingleton at the start of each doJob pass, even on passes with no
     * vehicle profile. The worker threads of a pass read this shared field rather than a copy, so
     * a later pass can replace it while they run.
     */
    static Driver driver;
    /**
     * This field and the ones down to lastEngineHours, plus context, form a per-pass snapshot that
     * doJob fills only when a vehicle profile exists; the schedule handlers read them instead of
     * querying MySingleton and Utils again.
     */
    private Driver coDriver = null;
    private Context context;
    private String mobileId = "";
    /**
     * Last duty status change read with driver id 0;
     * doUnidentifiedDrivingRecordsDiagnosticSchedule only records a new code 3 event when the
     * status derived from it is "D".
     */
    private Event unidentifiedLastDuty = null;
    /**
     * Read by doDashboardSchedule to build the "city, state" location text sent with a dashboard.
     */
    private GPSLocation gpsLoc = null;
    private double lastOdometer = 0, lastEngineHours = 0;
    /**
     * Counts doJob passes between remaining-time refreshes. It goes 0, 1, 2, 3, 4 and the refresh
     * fires on the pass that reads 4, so with the 15 s loop the refresh runs on every fifth pass,
     * roughly every 75 s, while the floating view or a widget is shown.
     */
    private int timeToRefreshWidget = 0;
    /**
     * Seconds of the last personal-use distance check; 0 means not yet seeded, and the first call
     * only seeds it without checking.
     */
    private long checkPuDistanceTimestamp = 0;
    /**
     * Seconds of the last status request. startService seeds it a day ahead, which checkStatus
     * treats as a reset, so the first request goes out on the first pass that reads it.
     */
    static long checkStatusTimestamp;
    /**
     * Seconds of the last idle and running evaluation; with a co-driver logged in, evaluations are
     * spaced at least 60 s apart by comparing nowTimestamp with it.
     */
    static long checkIdleRunningTimestamp;
    /**
     * Evaluations since the last clear of the idle data and of the movement data in the
     * MovementProcess; checkIdleAndRunningTime compares them with thresholds that depend on
     * whether a co-driver is logged in.
     */
    static int onDutyCount, onDrivingCount;
    /**
     * Guard for doEngineSynchronizationDiagnosticSchedule, tested and set under the class lock and
     * cleared on each exit after it is set; volatile so the clearing writes outside the lock are
     * seen by other threads, and onDestroy also clears it.
     */
    public static volatile boolean isCheckingEngineSync = false;
    public boolean notificationEngineSync = false;

    /**
     * Created on the thread that calls executeJobUsingHandler and reused to repost mRunnable;
     * startService discards it before each new loop.
     */
    private Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        // From API 26 on, the service moves to the foreground as soon as it is created, using the
        // id and notification from ServiceNotificationCreator, so the background execution limits
        // of those versions do not stop it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(ServiceNotificationCreator.getNotificationId(),
                    ServiceNotificationCreator.getNotification(this));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // We don't provide binding, so return null
        return null;
    }

    /**
     * Fires when the service is stopped.
     */
    @Override
    public void onDestroy() {
        // Clears the running flag and the engine sync guard first, so a later start goes through
        // startService in full and a check cut short by teardown does not leave the guard set; any
        // exception during teardown is swallowed.
        try {
            isRunning = false;
            isCheckingEngineSync = false;
            // Removes the pending pass so the old loop stops before any new one is posted.
            if (handler != null)
                handler.removeCallbacks(mRunnable);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Passing true removes the foreground notification along with the foreground
                // state.
                stopForeground(true);
            }
            super.onDestroy();
            // Utils.StartAlarmService is called after super.onDestroy, so the destruction of the
            // service is followed by a start request through that helper.
            Utils.StartAlarmService();
        } catch (Exception e) {
        }
    }

    /**
     * Fires when the service is started.
     *
     * @param intent  Intent representing the service.
     * @param flags   Flags that indicate additional options or request specific behaviors that are appropriate for a start
     *                request.
     * @param startId A unique integer representing this specific request to start.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command goes through startService, which returns at once while a loop is
        // already running, so repeated starts do not stack loops; exceptions are swallowed here.
        try {
            startService();
        } catch (Exception e) {
        }
        // START_STICKY asks Android to recreate the service after it is killed to free memory,
        // which calls onStartCommand again and restarts the loop.
        return START_STICKY;
    }

    /**
     * Checks if the service is running.
     *
     * @return True if the service is running, false otherwise.
     */
    public static boolean isRunning() {
        return isRunning;
    }

    /**
     * Executes the actions to be performed.
     */
    private void doJob() {
        // One pass of work. Without a vehicle profile nothing beyond reading the active driver
        // happens. An exception ends the pass and is reported to Crashlytics with only its
        // message, while threads already started keep running.
        try {
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            // Assigned before the vehicle-profile check, so the static driver is refreshed even on
            // passes that do nothing else.
            driver = MySingleton.getInstance().getActiveDriver();
            if (vehicleProfile != null) {
                Date now = Calendar.getInstance().getTime();
                // Milliseconds are cut to whole seconds, e.g. 1,700,000,000,123 ms becomes
                // 1,700,000,000 s; every handler started in this pass gets this same value.
                nowTimestamp = now.getTime() / 1000;
                coDriver = MySingleton.getInstance().getCoDriver();
                mobileId = MySingleton.getInstance().getMobileId();
                // Called with driver id 0, the id this service also uses for schedules and events
                // that belong to no driver.
                unidentifiedLastDuty = EventBL.GetLastDutyStatusChange(0);
                gpsLoc = Utils.GetGPSLocation();
                lastOdometer = Utils.GetLastReadOdometer();
                lastEngineHours = Utils.GetElapsedEngineHours();
                context = MyApplication.GetAppContext();

                // The stored widget id is compared with AppWidgetManager.INVALID_APPWIDGET_ID to
                // tell whether a home-screen widget is registered.
                int mAppWidgetId = MySingleton.getInstance().getWidgetStatus().getmAppWidgetId();

                // Remaining times are recomputed only while something shows them: the floating
                // view service or a registered widget; the counter does not move otherwise.
                if (FloatingSmallViewService.isRunning() || mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                    if (timeToRefreshWidget == 4) {
                        timeToRefreshWidget = 0;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on its own thread so the pass does not wait for the
                                // recalculation.
                                CurrentStatusManager.UpdateRemainingTimes();
                            }
                        }).start();
                    } else {
                        timeToRefreshWidget++;
                    }
                }

                // Runs on the pass thread before the schedules are read below, so schedules that a
                // version step adds or deletes are already reflected in this pass.
                updateDataVersion();

                // The cycle check, the idle and running check, the personal-use check and the
                // yard-move check each run on a separate thread, with no ordering between them or
                // with the schedule handlers started later.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        checkAdjustCycle(driver);
                    }
                }).start();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        checkIdleAndRunningTime();
                        // Below API 26 local notifications are checked on this thread right after
                        // the idle and running check, and only with an active driver for whom
                        // DriverBL allows it; from API 26 on this pass does not check them.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                            if (driver != null && DriverBL.canCheckNotification())
                                LocalNotificationManager.getInstance().checkNotifications();
                    }
                }).start();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        checkPersonalUseDistance();
                    }
                }).start();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        validateDriverInYM();
                    }
                }).start();

                // Schedules returned for nowTimestamp. Each is run on a new thread, and the
                // handler decides whether to delete or re-add it, so a schedule a handler leaves
                // in place is returned again on a later pass.
                List<Schedule> schedules = ScheduleBL.GetSchedulesBeforeATime(nowTimestamp);
                // Builds one combined alert for the drivers' recent violations and possible
                // violations, and deletes those stored schedules. The list read above still holds
                // them, so the loop below skips them.
                tryToShowAnyViolationFromSchedules(schedules, nowTimestamp);
                for (Schedule schedule : schedules) {
                    if (schedule.getType() == Core.ScheduleType.POSSIBLE_VIOLATION.ordinal() || schedule.getType() == Core.ScheduleType.VIOLATION.ordinal())
                        continue;
                    // Stays null for a type with no branch below, so such a schedule is neither
                    // run nor deleted by this loop.
                    Thread th = null;
                    if (schedule.getType() == Core.ScheduleType.POSSIBLE_VIOLATION.ordinal()) {
                        th = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                doPossibleViolation(schedule, nowTimestamp);
                            }
                        });
                    } else if (schedule.getType() == Core.ScheduleType.INTERMDIATE_LOG.ordinal() || schedule.getType() == Core.ScheduleType.END_OF_DAY.ordinal()) {
                        th = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The pass time is passed as a Date as well, so END_OF_DAY can
                                // compute the next local midnight from it.
                                doIntermediateLogSchedule(schedule, now, nowTimestamp);
                            }
                        });
                    } else if (schedule.getType() == Core.ScheduleType.DASHBOARD.ordinal()) {
                        th = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                doDashboardSchedule(schedule, nowTimestamp);
                            }
                        });
                    } else if (schedule.getType() == Core.ScheduleType.VIOLATION.ordinal()) {
                        th = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                doViolationSchedule(schedule, nowTimestamp);
                            }
                        });
                    } else if (schedule.getType() == Core.ScheduleType.POWER_DIAGNOSTIC.ordinal()) {
                        th = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                doPowerDiagnosticSchedule(schedule, nowTimestamp);
                            }
                        });
                    } else if (schedule.getType() == Core.ScheduleType.ENGINE_SYNC_DIAGNOSTIC.ordinal()) {
                        th = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The handler is public static, so it takes the pass snapshot as
                                // arguments; the triggering schedule is not deleted on this path
                                // and is deleted inside the handler only after an event is stored.
                                doEngineSynchronizationDiagnosticSchedule(nowTimestamp, driver, coDriver, mobileId, lastOdometer, lastEngineHours);
                            }
                        });
                    } else if (schedule.getType() == Core.ScheduleType.UNIDENTIFIED_DRIVING_RECORDS_DIAGNOSTIC.ordinal()) {
                        th = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The handler deletes this schedule only on its code 4 path and on
                                // the path where neither case applies, so on the other paths it is
                                // handled again on later passes.
                                doUnidentifiedDrivingRecordsDiagnosticSchedule(schedule, now, nowTimestamp);
                            }
                        });
                    } else if (schedule.getType() == Core.ScheduleType.POWER_MALFUNCTION.ordinal()) {
                        th = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                doPowerMalfunctionSchedule(schedule, nowTimestamp);
                            }
                        });
                    } else if (schedule.getType() == Core.ScheduleType.ENGINE_SYNC_MALFUNCTION.ordinal()) {
                        th = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                doEngineSynchronizationMalfunctionSchedule(schedule, nowTimestamp);
                            }
                        });
                    } else if (schedule.getType() == Core.ScheduleType.UPGRADE_FIRMWARE.ordinal()) {
                        th = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                doUpgradeFirmwareSchedule(schedule, nowTimestamp);
                            }
                        });
                    } else if (schedule.getType() == Core.ScheduleType.DTC_REPORT.ordinal()) {
                        th = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                doDTCReportSchedule(schedule, nowTimestamp);
                            }
                        });
                    } else if (schedule.getType() == Core.ScheduleType.UPDATE_DATE.ordinal()) {
                        th = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                doUpdateDateSchedule(schedule, nowTimestamp);
                            }
                        });
                    } else if (schedule.getType() == Core.ScheduleType.DATA_RECORDING_MALFUNCTION.ordinal()) {
                        th = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                doDataRecordingMalfunctionSchedule(schedule, nowTimestamp);
                            }
                        });
                    } else if (schedule.getType() == Core.ScheduleType.NOTIFICATION_ENGINE_SYNC.ordinal()) {
                        th = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Takes no schedule and never deletes one, so the notification
                                // check repeats on every pass while a schedule of this type is
                                // stored.
                                doEngineSyncNotificationSchedule();
                            }
                        });
                    } else if (schedule.getType() == Core.ScheduleType.UPDATE_APP_VERSION.ordinal()) {
                        th = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                doUpdateAppVersionSchedule(schedule, nowTimestamp);
                            }
                        });
                    } else if (schedule.getType() == Core.ScheduleType.SEND_LOG_APP_DATA.ordinal()) {
                        th = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                doSendLogAppDataSchedule(schedule, nowTimestamp);
                            }
                        });
                    } else if (schedule.getType() == Core.ScheduleType.POSITIONING_MALFUNCTION.ordinal()) {
                        th = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The positioning check in EventBL gets only the pass time; the
                                // schedule is not deleted here.
                                EventBL.checkPositioningMalfunction(nowTimestamp);
                            }
                        });
                    } else if (schedule.getType() == Core.ScheduleType.CHECK_ENG_SYNC_ELD_BOOT.ordinal()) {
                        th = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The boot check deletes all schedules of its type before it runs,
                                // so it is not repeated by later passes.
                                doCheckEldBootSchedule(schedule);
                            }
                        });
                    }

                    // Each handler runs on its own new thread, so several schedules of one pass
                    // run at the same time and read the same snapshot fields.
                    if (th != null)
                        th.start();
                }
            }
        } catch (Exception e) {
            // Only the message is reported; the stack trace is dropped.
            Utils.SendErrorToFirebaseCrashlytics("AlarmService.doJob: ", e.getMessage());
        }
    }

    /**
     * Does nothing without an active driver or without stored accumulations for that driver;
     * otherwise EventManagerUtil.checkAdjustCycle works on the stored DriverAcum.
     */
    private void checkAdjustCycle(Driver driver) {
        if (driver != null) {
            DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
            if (driverAcum != null)
                EventManagerUtil.checkAdjustCycle(driverAcum, driver);
        }
    }

    /**
     * Decides from the movement snapshot whether to record an on-duty or a driving change, and
     * clears the stored idle and movement data after a number of evaluations. Static so the
     * Bluetooth service can trigger it through checkIdleAndRunningTimeFromBluetoothService; it
     * reads the shared nowTimestamp, so such calls use the time of the last pass.
     */
    private static void checkIdleAndRunningTime() {
        try {
            // Clear thresholds depend on the co-driver: 40 and 24 evaluations when alone, 10 and 6
            // with a co-driver. Alone, the check runs on each call, so the counts grow much faster
            // than with the 60 s spacing used for a team.
            int onDutyCountGreaterThan = MySingleton.getInstance().getCoDriver() == null ? 40 : 10;
            int onDrivingCountGreaterThan = MySingleton.getInstance().getCoDriver() == null ? 24 : 6;
            MovementProcess process = MySingleton.getInstance().getMovementProcess();

            // Seeds the timestamp on first use and re-seeds it when the clock moved back. Example:
            // stored 5000 and nowTimestamp 4900 give a negative gap, so 4900 is stored and the
            // next team evaluation waits 60 s from there instead of being blocked.
            if (checkIdleRunningTimestamp == 0 || nowTimestamp - checkIdleRunningTimestamp < 0)
                checkIdleRunningTimestamp = nowTimestamp;

            // Example with a co-driver: last run at 1000, now 1045 gives 45 and is skipped; now
            // 1060 gives 60 and runs. Without a co-driver the right-hand test is true and it runs
            // on each call.
            if (nowTimestamp - checkIdleRunningTimestamp >= 60 || MySingleton.getInstance().getCoDriver() == null) {
                checkIdleRunningTimestamp = nowTimestamp;
                // On-duty has priority: the driving suggestion is only asked for when no on-duty
                // change is suggested, so at most one duty change is recorded per evaluation.
                EventInformation shouldGoToOnDuty = MovementSnapshotBL.shouldGoToOnDuty(process);

                if (shouldGoToOnDuty != null) {
                    EventBL.moveToOnDutyWithTimestamp(shouldGoToOnDuty, nowTimestamp);
                } else {
                    EventInformation shouldGoToDriving = MovementSnapshotBL.shouldGoToDriving(process);
                    if (shouldGoToDriving != null) {
                        Log.i("MOV_PROCESS", "Should go to on driving: true");
                        // Logged only for driving; the duty change itself goes through
                        // moveLockedDriver, which picks who is moved.
                        moveLockedDriver(shouldGoToDriving, nowTimestamp);
                    }
                }

                // Example alone: onDutyCount climbs from 0 to 39 over 40 evaluations, and the next
                // one, seeing 40, clears the idle location, odometer and engine hours and sets the
                // count back to 0.
                if (onDutyCount >= onDutyCountGreaterThan) {
                    process.setLastIdleKnownLocation(null);
                    process.setLastIdleOdometer(0);
                    process.setLastIdleEngineHours(0);
                    onDutyCount = 0;
                } else {
                    onDutyCount++;
                }

                // The same cycle for movement data with the driving threshold: alone, the
                // evaluation that sees 24 clears the last movement location, odometer and engine
                // hours and restarts the count.
                if (onDrivingCount >= onDrivingCountGreaterThan) {
                    process.setLastMovementKnownLocation(null);
                    process.setLastMovementOdometer(0);
                    process.setLastMovementEngineHours(0);
                    onDrivingCount = 0;
                } else {
                    onDrivingCount++;
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("AlarmService.checkIdleAndRunningTime: ", e.getMessage());
        }
    }

    /**
     * Lets the Bluetooth service run the same check off its own thread; the counters and
     * timestamps it touches are static fields shared with the doJob thread.
     */
    public static void checkIdleAndRunningTimeFromBluetoothService() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                checkIdleAndRunningTime();
            }
        }).start();
    }

    /**
     * Moves the drivers (or the unidentified driver when nobody is logged in) to driving.
     */
    private static void moveLockedDriver(EventInformation information, long timestamp) {
        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
        Driver coDriver = MySingleton.getInstance().getCoDriver();
        NotificationManager notificationManager = (NotificationManager) MyApplication.GetAppContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The sound is stopped and the notification with id 2 is cancelled before any decision, so
        // both happen even when nobody is moved.
        Utils.StopSound();
        if (notificationManager != null)
            notificationManager.cancel(2);

        // With neither driver logged in, the unidentified duty history of the current tractor
        // number and VIN is used; without a vehicle profile lastEvent is null.
        if (activeDriver == null && coDriver == null) {
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            Event lastEvent = vehicleProfile != null
                    ? EventBL.GetLastActiveDutyStatusChangeUnidentified(vehicleProfile.getTractorNumber(), vehicleProfile.getTractorVin())
                    : null;
            // Returns when the last unidentified event is at or after the suggested timestamp, so
            // an older suggestion is not recorded after a newer event.
            if (lastEvent != null && lastEvent.getTimestamp() >= timestamp)
                return;

            // Records unidentified driving only when the status derived from the last event is not
            // already "D".
            if (!EventBL.GetNewDutyStatus(lastEvent).equals("D"))
                EventBL.moveToDriving(null, null, information);
        } else if (Utils.canDriverGoToDriving(activeDriver, timestamp)
                && (coDriver == null || Utils.canDriverGoToDriving(coDriver, timestamp))) {
            // Both drivers must pass Utils.canDriverGoToDriving to get here. With a co-driver,
            // lockedDriver decides: matching the active driver falls through so the active driver
            // drives; matching the co-driver makes the co-driver drive with the active driver as
            // second; null or any other id returns without a change. Example: active 11, co-driver
            // 22, locked 22 gives moveToDriving(driver 22, driver 11).
            if (coDriver != null && (lockedDriver == null || lockedDriver.getHosDriverId() != activeDriver.getHosDriverId())) {
                // The locked driver is the co-driver: it is the one that goes to driving
                if (lockedDriver != null && lockedDriver.getHosDriverId() == coDriver.getHosDriverId())
                    EventBL.moveToDriving(coDriver, activeDriver, information);
                return;
            }
            // Reached with no co-driver, or when lockedDriver is the active driver.
            EventBL.moveToDriving(activeDriver, coDriver, information);
        }
    }

    /**
     * Spaces personal-use distance checks at least 60 s apart using nowTimestamp. Example: seeded
     * at 2000, the check runs at 2060, then at 2120. The timestamp advances even without an active
     * driver, in which case nothing is checked.
     */
    private void checkPersonalUseDistance() {
        try {
            if (checkPuDistanceTimestamp == 0)
                checkPuDistanceTimestamp = nowTimestamp;

            if (nowTimestamp - checkPuDistanceTimestamp >= 60) {
                checkPuDistanceTimestamp = nowTimestamp;
                if (driver != null)
                    PUDistanceDataManager.getInstance().checkPUDistance(driver, coDriver, nowTimestamp);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("AlarmService.checkPersonalUseDistance: ", e.getMessage());
        }
    }

    /**
     * Sends a status request through CheckStatus at most once per 86,400 s (one day), or at once
     * when the stored time is 0 or later than nowTimestamp. Example: last send at 10,000 and now
     * 96,399 gives 86,399 and is skipped; now 96,400 sends. Exceptions are swallowed without
     * reporting.
     */
    private void checkStatus() {
        try {
            boolean isReset = false;
            if (checkStatusTimestamp == 0 || nowTimestamp - checkStatusTimestamp < 0) {
                checkStatusTimestamp = nowTimestamp;
                isReset = true;
            }

            if (isReset || nowTimestamp - checkStatusTimestamp >= 86400) {
                checkStatusTimestamp = nowTimestamp;

                DataRequest request = new DataRequest();

                // Without an active driver the driver, client, account and home base ids are sent
                // as 0.
                request.setDriverId(driver != null ? driver.getHosDriverId() : 0);
                request.setHosClientId(driver != null ? driver.getHosClientId() : 0);
                request.setAccountId(driver != null ? driver.getHOSAccountId() : 0);
                request.setHomeBaseId(driver != null && driver.getHomeBase() != null ? driver.getHomeBase().getHomeBaseId() : 0);
                request.setVersion(Utils.GetVersionCode());
                request.setAction(1);
                // ECM connection and GPS provider state are sent as 1 or 0.
                request.setIsECMConnected(ConnectionManager.getInstance().isDeviceConnected() ? 1 : 0);
                request.setIsGPSEnabled(Utils.IsGPSProviderEnabled() ? 1 : 0);
                // Reads the location from GPSService directly rather than from the pass snapshot
                // gpsLoc; without a location the text fields are empty and the coordinates 0.
                GPSLocation gpsLocation = GPSService.getGpsLocation();
                request.setCity(gpsLocation != null ? gpsLocation.getCity() : "");
                request.setState(gpsLocation != null ? gpsLocation.getState() : "");
                request.setLatitude(gpsLocation != null ? gpsLocation.getLatitude() : 0);
                request.setLongitude(gpsLocation != null ? gpsLocation.getLongitude() : 0);
                request.setTimestamp(nowTimestamp);
                request.setDriverLocationDesc(gpsLocation != null ? gpsLocation.getGeoLocationDescription() : "");
                request.setPackageName(MyApplication.GetAppContext().getPackageName());

                CheckStatus checkStatus = new CheckStatus(MyApplication.GetAppContext());
                checkStatus.CheckDriverStatus(request);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Displays a notification to the user for a possible violation.
     *
     * @param schedule The schedule for the event that generated the possible violation.
     */
    private void doPossibleViolation(Schedule schedule, long now) {
        // The schedule is deleted first, so it is not returned again even if a later step throws.
        try {
            ScheduleBL.DeleteSchedule(schedule.getId());
            // Only a schedule of the active driver or the co-driver produces a notification; any
            // other is just deleted.
            boolean isADriverSchedule = (driver != null && driver.getHosDriverId() == schedule.getHOSDriverId()) ||
                    (coDriver != null && coDriver.getHosDriverId() == schedule.getHOSDriverId());
            if (isADriverSchedule) {
                NotificationBL.AddNotification(new Notification(schedule.getHOSDriverId(), now, schedule.getSubject(), schedule.getBody()));
                // A popup is shown only for occurrences at most 300 s old. Example: occurred at
                // 1000, now 1250 gives 250 and shows; now 1400 gives 400 and only stores the
                // notification.
                if (now - schedule.getOccurrenceTime() <= 300) {
                    Utils.ShowSystemAlert(schedule.getSubject(), schedule.getBody(), 60, Core.SystemAlertMotive.RESERVED.ordinal(), null, null);
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("AlarmService.doPossibleViolation: ", e.getMessage());
        }
    }

    /**
     * Returns a filtered list of schedules that meet the specified criteria.
     *
     * @param schedules The list of schedules to be filtered.
     * @param type      The type of schedule to filter by.
     * @return A new list of schedules filtered by the specified criteria.
     */
    private List<Schedule> filterSchedulesByType(List<Schedule> schedules, int type) {
        // Keeps input order and leaves the input list unchanged.
        List<Schedule> filteredSchedules = new ArrayList<>();

        for (Schedule schedule : schedules) {
            if (schedule.getType() == type) {
                filteredSchedules.add(schedule);
            }
        }

        return filteredSchedules;
    }

    /**
     * @param schedules    The list of schedules to be filtered.
     * @param hosDriverId1 The first HOS driver ID to filter by.
     * @param hosDriverId2 The second HOS driver ID to filter by.
     * @return A new list of schedules filtered by the specified HOS driver IDs.
     */
    private List<Schedule> filterSchedulesForDrivers(List<Schedule> schedules, int hosDriverId1, int hosDriverId2) {
        List<Schedule> filteredSchedules = new ArrayList<>();

        for (Schedule schedule : schedules) {
            // A missing driver is passed as id 0, so when either slot is empty, schedules stored
            // with driver id 0 also pass.
            boolean isValidSchedule = schedule.getHOSDriverId() == hosDriverId1 || schedule.getHOSDriverId() == hosDriverId2;
            if (isValidSchedule) {
                filteredSchedules.add(schedule);
            }
        }

        return filteredSchedules;
    }

    /**
     * Returns a list of schedules that have occurred within the last five minutes (300 seconds).
     *
     * @param schedules The list of schedules to be filtered.
     * @return A list of schedules that have occurred within the last five minutes.
     */
    private List<Schedule> filterSchedulesUpToDate(List<Schedule> schedules, long now) {
        List<Schedule> filteredSchedules = new ArrayList<>();

        for (Schedule schedule : schedules) {
            // An occurrence later than now gives a negative gap and is kept. Example: with now
            // 5000, an occurrence at 4700 (gap 300) is kept and one at 4699 (gap 301) is dropped.
            if (now - schedule.getOccurrenceTime() <= 300) {
                filteredSchedules.add(schedule);
            }
        }

        return filteredSchedules;
    }

    /**
     * Returns the string representation of a potential or actual violation for the given occurrence time.
     *
     * <p>If no violations are found, returns an empty string.
     *
     * @param violations    a list of schedules representing the violations.
     * @param occurrenceTime the occurrence time to filter the violations by.
     * @return the string representation of the potential or actual violation for the given occurrence time, or an empty string.
     */
    private String getAnyViolationFromSchedules(List<Schedule> violations, long occurrenceTime) {
        // The two calls run in this order and each deletes the stored schedules of its type and
        // adds notifications, so calling this method has side effects even when it returns empty
        // text.
        String possibleViolationString = handleViolationsFromSchedules(violations, Core.ScheduleType.POSSIBLE_VIOLATION.ordinal(), occurrenceTime);
        String violationString = handleViolationsFromSchedules(violations, Core.ScheduleType.VIOLATION.ordinal(), occurrenceTime);
        ArrayList<String> items = new ArrayList<>(Arrays.asList(possibleViolationString, violationString));

        // Empty text only when both sections are empty; tryToShowAnyViolationFromSchedules relies
        // on this to skip the broadcast.
        boolean isNotViolationExists = possibleViolationString.isEmpty() && violationString.isEmpty();
        return isNotViolationExists ? "" : String.join(DOUBLE_DIVIDER, items);
    }

    /**
     * Retrieves the title of a violation dialog for a given schedule type.
     *
     * <p>If the schedule type is a possible violation, returns the string representation of the possible violation title resource.
     * <p>If the schedule type is a violation, returns the string representation of the violations title resource.
     * <p>If the schedule type is neither a possible violation nor a violation, returns an empty string.
     *
     * @param scheduleType the schedule type for which to retrieve the violation dialog title.
     * @return the title of the violation dialog for the given schedule type, or an empty string.
     */
    private String getViolationDialogTitleForScheduleType(int scheduleType) {
        // Other types get an empty title, which sanitizeArray later drops, leaving only the body.
        if (scheduleType == Core.ScheduleType.POSSIBLE_VIOLATION.ordinal()) {
            return getString(R.string.possible_violation);
        } else if (scheduleType == Core.ScheduleType.VIOLATION.ordinal()) {
            return getString(R.string.violations);
        } else {
            return "";
        }
    }

    /**
     * Returns the string representation of the violation body for a given list of violations.
     *
     * <p>Appends the subject of each violation in the list to a string builder.
     *
     * @param violations the list of violations to be included in the body string.
     * @return the string representation of the violation body for the given list of violations.
     */
    private String getViolationsBodyFromSchedules(List<Schedule> violations) {
        StringBuilder bodyBuilder = new StringBuilder();

        for (Schedule violation : violations) {
            // A schedule with an empty subject adds nothing; the schedule body is not read here,
            // and each kept subject is followed by SINGLE_DIVIDER.
            if (!violation.getSubject().isEmpty()) {
                bodyBuilder.append(violation.getSubject());
                bodyBuilder.append(SINGLE_DIVIDER);
            }
        }

        return bodyBuilder.toString();
    }

    /**
     * Returns the string representation of the potential or actual violation message for a given list of violations.
     *
     * <p>If no violations are found, returns an empty string.
     * <p>The message includes the violation title and body, separated by the divider.
     *
     * @param violations             a list of schedules representing the violations.
     * @param violationScheduleType the schedule type of the violations.
     * @return the string representation of the potential or actual violation message for the given list of violations.
     */
    private String getViolationsMessageFromSchedules(List<Schedule> violations, int violationScheduleType) {
        // An empty list returns at once, so a title is never shown without at least one entry.
        if (violations.isEmpty()) {
            return "";
        }

        String violationsTitle = getViolationDialogTitleForScheduleType(violationScheduleType);
        String violationsBody = getViolationsBodyFromSchedules(violations);
        // A list whose subjects are all empty also yields empty text. Example: title T and body
        // "A\n" give "T\n\nA\n".
        boolean isViolationBodyExists = !violationsBody.isEmpty();
        if (isViolationBodyExists) {
            ArrayList<String> items = new ArrayList<>(Arrays.asList(violationsTitle, violationsBody));
            return sanitizeArray(items, DOUBLE_DIVIDER);
        } else {
            return "";
        }
    }

    /**
     * Returns the string representation of a potential or actual violation message for a given schedule type and occurrence time.
     *
     * <p>If no violations are found, returns an empty string.
     * <p>Filters the list of violations by their schedule types and filters also by their drivers and by their occurrence time.
     * <p>The schedules of the given type are removed from the stored schedules and the drivers' ones are added to the notifications.
     *
     * @param schedules     a list of schedules representing the all the different schedule entries.
     * @param scheduleType  the schedule type to filter the schedules by.
     * @param occurrenceTime the occurrence time to filter the schedules by.
     * @return the string representation of the potential or actual violation message for the given schedule type and occurrence time.
     */
    private String handleViolationsFromSchedules(List<Schedule> schedules, int scheduleType, long occurrenceTime) {
        // Three filters narrow the list: by type, then to the current drivers, then to occurrences
        // within 300 s of occurrenceTime, which is the pass time.
        List<Schedule> potentialViolationsList = filterSchedulesByType(schedules, scheduleType);
        int driverId1 = driver == null ? 0 : driver.getHosDriverId();
        int driverId2 = coDriver == null ? 0 : coDriver.getHosDriverId();
        List<Schedule> filteredViolations = filterSchedulesForDrivers(potentialViolationsList, driverId1, driverId2);
        List<Schedule> filterSchedules = filterSchedulesUpToDate(filteredViolations, occurrenceTime);

        // Delete every violation or potential violation and keep the drivers' ones as notifications
        for (Schedule schedule : potentialViolationsList)
            ScheduleBL.DeleteSchedule(schedule.getId());
        // Every schedule of the type was deleted above, but only those of the current drivers
        // become notifications, stamped with the pass time rather than their own occurrence; for
        // VIOLATION the stored key named by the driver id is first set to "false".
        for (Schedule schedule : filteredViolations) {
            if (scheduleType == Core.ScheduleType.VIOLATION.ordinal())
                Utils.SaveKey(String.valueOf(schedule.getHOSDriverId()), String.valueOf(false));
            NotificationBL.AddNotification(new Notification(schedule.getHOSDriverId(), occurrenceTime, schedule.getSubject(), schedule.getBody()));
        }

        // Only the recent, driver-matched subset reaches the alert text, so older entries are kept
        // as notifications without a popup.
        return getViolationsMessageFromSchedules(filterSchedules, scheduleType);
    }

    /**
     * Tries to show any violation or potential violation from a list of schedules.
     *
     * <p>If any of the violations is a selection of possible violations or violation logs entries, sends an alert notification.
     *
     * @param schedules      a list of schedules representing the violations.
     * @param occurrenceTime the occurrence time to filter the violations by.
     */
    private void tryToShowAnyViolationFromSchedules(List<Schedule> schedules, long occurrenceTime) {
        // Called once per pass with all schedules of that pass, so possible violations and
        // violations due together become one broadcast.
        String anyViolation = getAnyViolationFromSchedules(schedules, occurrenceTime);
        boolean isNotViolationFound = anyViolation.isEmpty();
        if (isNotViolationFound) {
            return;
        }

        SendViolationAlert(anyViolation);
    }

    /**
     * Sends a violation alert notification to any registered broadcast receivers.
     *
     * <p>Creates an intent with the action "VIOLATION_ACKNOWLEDGED" and adds the provided string message as an extra.
     * <p>Sends the intent to the broadcast receivers using the MyApplication.GetAppContext() context.
     *
     * @param message a string representing the message to be sent with the notification.
     */
    private void SendViolationAlert(String message) {
        // The intent carries only the action and the "message" extra; no component or package is
        // set on it.
        Intent intent = new Intent();
        intent.setAction("VIOLATION_ACKNOWLEDGED");
        intent.putExtra("message", message);
        Context context = MyApplication.GetAppContext();
        context.sendBroadcast(intent);
    }

    /**
     * Broadcasts the engine sync action with no extras; doEngineSyncNotificationSchedule calls it
     * only for a Canadian rule set without a stored acknowledgement.
     */
    private void SendEngineSyncAlert() {
        Intent intent = new Intent();
        intent.setAction("ENGINE_SYNC_NOTIFICATION_ACKNOWLEDGED");
        Context context = MyApplication.GetAppContext();
        context.sendBroadcast(intent);
    }

    /**
     * Makes sure the engine synchronization and data recording malfunction schedules exist.
     */
    private void initSchedules() {
        // Runs on the handler thread at the start of each pass unless the DVIR configuration is
        // on, so if a handler deletes all schedules of one of these two types, a new one is added
        // on the next pass. Exceptions are swallowed.
        try {
            Date now = Calendar.getInstance().getTime();
            // Also moves the shared nowTimestamp, which the static checks read.
            nowTimestamp = now.getTime() / 1000;

            List<Schedule> schedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.ENGINE_SYNC_MALFUNCTION.ordinal());
            // A null or empty list adds one schedule with driver id 0 and the current time; a
            // stored one is kept as is, so a second one is not added.
            if (schedules == null || schedules.size() == 0)
                ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.ENGINE_SYNC_MALFUNCTION.ordinal(), 0, nowTimestamp, 0, "", ""));

            schedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.DATA_RECORDING_MALFUNCTION.ordinal());
            if (schedules == null || schedules.size() == 0)
                ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.DATA_RECORDING_MALFUNCTION.ordinal(), 0, nowTimestamp, 0, "", ""));
        } catch (Exception e) {
        }
    }

    /**
     * Handles both INTERMDIATE_LOG and END_OF_DAY schedules: deletes the schedule, adds the next
     * one and records an intermediate log event. A schedule of neither logged-in driver is only
     * deleted, except a driver-id-0 intermediate log while nobody is logged in, which keeps its
     * hourly chain.
     */
    private void doIntermediateLogSchedule(Schedule schedule, Date now, long startTime) {
        try {
            ScheduleBL.DeleteSchedule(schedule.getId());
            boolean isADriverSchedule = (driver != null && driver.getHosDriverId() == schedule.getHOSDriverId()) ||
                    (coDriver != null && coDriver.getHosDriverId() == schedule.getHOSDriverId());

            // The owner of the schedule becomes firstDriver and the other driver secondDriver, so
            // the event is built for the owner with the partner as second.
            Driver firstDriver = null, secondDriver = null;

            if (isADriverSchedule) {
                if (driver != null && driver.getHosDriverId() == schedule.getHOSDriverId()) {
                    firstDriver = driver;
                    secondDriver = coDriver;
                } else if (coDriver != null && coDriver.getHosDriverId() == schedule.getHOSDriverId()) {
                    firstDriver = coDriver;
                    secondDriver = driver;
                }

                if (schedule.getType() == Core.ScheduleType.INTERMDIATE_LOG.ordinal()) {
                    // The next intermediate log is set one hour (3600 s) after the pass time, not
                    // after the old schedule time, so a late pass shifts the chain.
                    ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.INTERMDIATE_LOG.ordinal(), schedule.getHOSDriverId(), startTime + 60 * 60, 0, "", ""));

                    // The ECM connection is reported the first time a known Bluetooth device type
                    // is seen while connected with an owner; the stored key
                    // "ECM_CONNECTION_REPORTED" is then set to "1" and later passes skip the
                    // report.
                    if (Utils.isBluetoothConfig() && ConnectionManager.getInstance().isDeviceConnected() && firstDriver != null) {
                        ELD eld = MySingleton.getInstance().getEld();
                        if (eld != null && eld.getDeviceName().length() > 0) {
                            // A device name that maps to UNKNOWN is not reported and does not set
                            // the key.
                            Core.BTDeviceType deviceType = ConnectionManager.getInstance().getDeviceType(eld.getDeviceName());
                            if (deviceType != Core.BTDeviceType.UNKNOWN &&
                                    !"1".equals(Utils.GetValue("ECM_CONNECTION_REPORTED"))) {
                                Utils.SaveKey("ECM_CONNECTION_REPORTED", "1");

                                int hosDriverId = firstDriver.getHosDriverId();
                                int hosClientId = firstDriver.getHosClientId();

                                EldBL.updateEldConnection(hosDriverId, hosClientId, eld.getDeviceAddress(), deviceType.name(), "MOV");
                            }
                        }
                    }
                } else if (schedule.getType() == Core.ScheduleType.END_OF_DAY.ordinal() && firstDriver != null) {
                    // The next midnight is taken in the owner's time zone. Example: a pass at
                    // 15:30 local time is set to 00:00:00 of the same day and then moved one day
                    // ahead; leftover milliseconds vanish in the division by 1000.
                    TimeZone tz = TimeZone.getTimeZone(firstDriver.TimeZone());
                    GregorianCalendar tomorrow = new GregorianCalendar(tz);
                    tomorrow.setTime(now);
                    tomorrow.set(Calendar.HOUR_OF_DAY, 0);
                    tomorrow.set(Calendar.MINUTE, 0);
                    tomorrow.set(Calendar.SECOND, 0);
                    tomorrow.add(Calendar.DATE, 1);

                    // schedule now points to the new END_OF_DAY schedule; its type is the same, so
                    // the Canada test below still reads END_OF_DAY.
                    schedule = new Schedule(Core.ScheduleType.END_OF_DAY.ordinal(), firstDriver.getHosDriverId(), tomorrow.getTimeInMillis() / 1000, 0, "", "");
                    ScheduleBL.AddSchedule(schedule);
                }

                // Both schedule types record an intermediate log for the owner at the pass time;
                // the transfer is queued only when AddEvent returns a positive value.
                Event event = EventBL.buildIntermediateLogEvent(firstDriver, secondDriver, startTime);
                if (event != null && EventBL.AddEvent(event) > 0) {
                    EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                }

                // In Canada the second driver also gets an intermediate log
                if (secondDriver == null || !Utils.isRuleSetCanada() || schedule.getType() != Core.ScheduleType.INTERMDIATE_LOG.ordinal()) {
                    // Without a partner, outside the Canadian rule set, or for END_OF_DAY, only
                    // the owner gets an event.
                    return;
                }

                // Roles are swapped, so each driver of a Canadian team gets an intermediate log at
                // the same startTime.
                Event eventSecondDriver = EventBL.buildIntermediateLogEvent(secondDriver, firstDriver, startTime);
                if (eventSecondDriver != null && EventBL.AddEvent(eventSecondDriver) > 0) {
                    EventBL.AddEventToTransfer(eventSecondDriver, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                }
            } else if (driver == null && coDriver == null && schedule.getHOSDriverId() == 0
                    && schedule.getType() == Core.ScheduleType.INTERMDIATE_LOG.ordinal()) {
                // Unidentified driver intermediate log
                ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.INTERMDIATE_LOG.ordinal(), schedule.getHOSDriverId(), startTime + 60 * 60, 0, "", ""));

                // Both driver arguments are null, so the event has no driver; the re-added
                // schedule keeps driver id 0 and the hourly chain.
                Event event = EventBL.buildIntermediateLogEvent(null, null, startTime);
                if (event != null && EventBL.AddEvent(event) > 0) {
                    EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("AlarmService.doIntermediateLogSchedule: ", e.getMessage());
        }
    }

    /**
     * Sends a dashboard for the schedule's driver every 20 minutes while that driver is logged in;
     * a schedule of a driver no longer logged in is deleted and not renewed.
     */
    private void doDashboardSchedule(Schedule schedule, long now) {
        try {
            ScheduleBL.DeleteSchedule(schedule.getId());

            Driver dashboardDriver = null;
            boolean isADriverDashboard = (driver != null && driver.getHosDriverId() == schedule.getHOSDriverId()) || (coDriver != null && coDriver.getHosDriverId() == schedule.getHOSDriverId());
            if (isADriverDashboard) {
                // Re-added at pass time + 1200 s before the status check, so the chain continues
                // even when the driver is off duty and nothing is sent.
                ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.DASHBOARD.ordinal(), schedule.getHOSDriverId(), now + 20 * 60, 0, "", ""));

                if (driver != null && driver.getHosDriverId() == schedule.getHOSDriverId()) {
                    dashboardDriver = driver;
                } else if (coDriver != null && coDriver.getHosDriverId() == schedule.getHOSDriverId()) {
                    dashboardDriver = coDriver;
                }

                if (dashboardDriver != null) {
                    Event event = EventBL.GetLastActiveDutyStatusChangeWithDriver(dashboardDriver.getHosDriverId());
                    String status = EventBL.GetNewDutyStatus(event);
                    // Only driving ("D") and on-duty ("ON") produce a dashboard; other statuses
                    // send nothing on this pass.
                    if (status.equals("D") || status.equals("ON")) {
                        DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(dashboardDriver.getHosDriverId());
                        if (driverAcum != null) {
                            // Hours since the last duty change: now 10,000 and the event at 4,600
                            // give 5,400 s / 3600 = 1.5 h; shift and cycle totals are topped up by
                            // this amount for both statuses.
                            double addTime = (now - event.getTimestamp()) / 3600.;
                            // Rest hours start from the stored driving-shift total and grow by
                            // addTime only while driving.
                            double hoursSinceLastRest = driverAcum.getDrvShiftAcum();
                            double hoursSinceLastShift = driverAcum.getOnShiftAcum() + addTime;
                            double hoursSinceLastCycle = driverAcum.getOnCycleAcum() + addTime;
                            long lastBreakTimeInSeconds = driverAcum.getLastBreakTimestamp();

                            // Location text comes from the pass snapshot gpsLoc.
                            String driverLocation = gpsLoc.getCity() + ", " + gpsLoc.getState();

                            if (status.equals("D")) {
                                hoursSinceLastRest += addTime;
                                int shiftBreakHoursAmount = EventManagerUtil.GetShiftBreakHoursAmount(dashboardDriver.getRuleSet());
                                // While driving, the break time moves forward by the rule set's
                                // break hours. Those hours come from the dashboard driver's rule
                                // set. Example: a value of 8
                                // adds 28800 s.
                                lastBreakTimeInSeconds = driverAcum.getLastBreakTimestamp() + shiftBreakHoursAmount * 60 * 60;
                            }

                            Dashboard dashboard = new Dashboard(dashboardDriver.getHosDriverId(), hoursSinceLastShift, hoursSinceLastRest, hoursSinceLastCycle, lastBreakTimeInSeconds, status, now, driverLocation, dashboardDriver);
                            DashboardBL.AddDashboardToTransfer(dashboard);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("AlarmService.doDashboardSchedule: ", e.getMessage());
        }
    }

    /**
     * Same flow as doPossibleViolation, but a matched schedule also stores "false" under a key
     * equal to the driver id, as handleViolationsFromSchedules does.
     */
    private void doViolationSchedule(Schedule schedule, long now) {
        try {
            ScheduleBL.DeleteSchedule(schedule.getId());
            boolean isADriverSchedule = (driver != null && driver.getHosDriverId() == schedule.getHOSDriverId()) ||
                    (coDriver != null && coDriver.getHosDriverId() == schedule.getHOSDriverId());
            if (isADriverSchedule) {
                Utils.SaveKey(String.valueOf(schedule.getHOSDriverId()), String.valueOf(false));
                NotificationBL.AddNotification(new Notification(schedule.getHOSDriverId(), now, schedule.getSubject(), schedule.getBody()));

                // The popup window is 300 s, as in doPossibleViolation; older violations are only
                // stored as notifications.
                if (now - schedule.getOccurrenceTime() <= 300) {
                    Utils.ShowSystemAlert(schedule.getSubject(), schedule.getBody(), 60, Core.SystemAlertMotive.RESERVED.ordinal(), null, null);
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("AlarmService.doEndoViolationScheduledOfDaySchedule: ", e.getMessage());
        }
    }

    /**
     * Records a power diagnostic with code 3 while isPowerCompliance is false, checking again
     * about a minute later, and records code 4 once compliance is back and the last event has code
     * 3. The schedule body may hold DataSchedule JSON whose odometer is used for the code 3 event.
     */
    private void doPowerDiagnosticSchedule(Schedule schedule, long now) {
        try {
            Event event;
            DataSchedule data = null;
            if (schedule.getBody() != null && schedule.getBody().length() > 0) {
                try {
                    // A body that is not valid JSON leaves data null, and lastOdometer is used.
                    data = new Gson().fromJson(schedule.getBody(), DataSchedule.class);
                } catch (Exception e) {
                }
            }

            // Every stored POWER_DIAGNOSTIC schedule is deleted, this one included, so only the
            // one re-added below remains.
            List<Schedule> schedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.POWER_DIAGNOSTIC.ordinal());
            for (Schedule scheduleAux : schedules)
                ScheduleBL.DeleteSchedule(scheduleAux.getId());

            if (!isPowerCompliance()) {
                int hosDriverId = driver != null ? driver.getHosDriverId() : 0;

                // The last power diagnostic is read for the active driver, or for driver id 0
                // without one; the code is wrapped in single quotes for the query.
                event = EventBL.GetLastMalFunctionDiagnosticForDriver(mobileId, "'" + Core.DiagnosticCode.POWER.getCode() + "'", hosDriverId);

                // One second after the schedule time; a schedule time of 1000 s or less is treated
                // as unset and the pass time is used. Example: schedule time 0 gives 1, which is
                // at most 1000, so eventTimestamp becomes now.
                long eventTimestamp = schedule.getTimestamp() + 1;
                if (eventTimestamp <= 1000)
                    eventTimestamp = now;

                // A code 3 event is written when none exists, or when the last one has code 4 and
                // is no later than eventTimestamp; a last event with code 3 adds nothing.
                boolean makeDiagnosticEvent = event == null ||
                        (event.getEventCode() == 4 && event.getTimestamp() <= eventTimestamp);

                if (makeDiagnosticEvent) {
                    HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                    int hosClientId = driver != null ? driver.getHosClientId() : hosClient != null ? hosClient.getHosClientId() : 0;

                    // Location fields are left empty, the new status is "DIAG", and the diagnostic
                    // code is "1"; the client id falls back from the driver to the app client and
                    // then to 0.
                    event = new Event();
                    event.setMobileId(mobileId);
                    event.setHosClientId(hosClientId);
                    event.setTimestamp(eventTimestamp);
                    event.setHosDriverId(driver == null ? 0 : driver.getHosDriverId());
                    event.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
                    event.setHosRuleSetId(driver == null ? 0 : driver.getRuleSet());
                    event.setJurisdictionCode(driver == null ? 0 : driver.getJurisdictionCode());
                    EventBL.SetVehicleProfileInfo(event, Boolean.TRUE);
                    event.setCity("");
                    event.setState("");
                    event.setLatitude("");
                    event.setLongitude("");
                    event.setDistanceLastCoordinates(0);
                    // The odometer from the schedule body wins when it is above 0; otherwise the
                    // pass snapshot is used.
                    event.setVehicleMiles(data != null && data.getLastVehicleMiles() > 0 ? data.getLastVehicleMiles() : lastOdometer);
                    event.setElapsedEngineHours(lastEngineHours);
                    event.setType(Core.HeaderType.EVENT.ordinal());
                    event.setOldDriverStatus("");
                    event.setNewDriverStatus("DIAG");
                    event.setVerifiedTime(0);
                    event.setClientData0(0);
                    event.setClientData1(0);
                    event.setEventStatus(EventStatus.ACTIVE.ordinal());
                    event.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                    event.setEventType(EventType.DIAGNOSTIC.ordinal());
                    event.setEventCode(3);
                    event.setDriverLocationDesc("");
                    event.setDrivenMiles(0);
                    event.setMalFunctionDiagnosticCode("1");
                    // The data check value is computed from the event as filled so far, so the
                    // exemption and sequence id set after it are not part of its input.
                    event.setDataCheckValue(Utils.CalculateDataCheckValue(event, driver));
                    event.setExemption(Utils.isDriverUnderExemption(driver));

                    EventBL.CheckDiagnosticForEvent(event, driver, coDriver);

                    // The sequence id is taken just before AddEvent, after CheckDiagnosticForEvent
                    // has seen the event.
                    event.setEventSequenceId(EventBL.GetEventSequenceId(mobileId));
                    // The malfunction schedule is added only after the event is stored and when
                    // none of that type exists; it carries this schedule's body.
                    if (EventBL.AddEvent(event) > 0) {
                        EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                        schedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.POWER_MALFUNCTION.ordinal());
                        if (schedules == null || schedules.size() == 0)
                            ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.POWER_MALFUNCTION.ordinal(), 0, now, 0, "", schedule.getBody()));
                    }
                }
                // Added on each non-compliant run, whether or not an event was stored, with time
                // now + 60 and the pass time as its fourth value, so the check comes back about a
                // minute later.
                ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.POWER_DIAGNOSTIC.ordinal(), 0, now + 60, now, "", ""));
            } else {
                // When compliant, the last power diagnostic for any driver is read; one with code
                // 3 that is not later than now gets a code 4 event. No POWER_DIAGNOSTIC schedule
                // is re-added here, so the chain stops until one is stored again.
                event = EventBL.GetLastMalFunctionDiagnostic(mobileId, "'" + Core.DiagnosticCode.POWER.getCode() + "'");
                if (event != null && event.getEventCode() == 3 && event.getTimestamp() <= now) {
                    HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                    int hosClientId = driver != null ? driver.getHosClientId() : hosClient != null ? hosClient.getHosClientId() : 0;

                    // Same fields as the code 3 event except for the pass time, the odometer from
                    // the snapshot only, and code 4.
                    event = new Event();
                    event.setMobileId(mobileId);
                    event.setHosClientId(hosClientId);
                    event.setTimestamp(now);
                    event.setHosDriverId(driver == null ? 0 : driver.getHosDriverId());
                    event.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
                    event.setHosRuleSetId(driver == null ? 0 : driver.getRuleSet());
                    event.setJurisdictionCode(driver == null ? 0 : driver.getJurisdictionCode());
                    EventBL.SetVehicleProfileInfo(event, Boolean.TRUE);
                    event.setCity("");
                    event.setState("");
                    event.setLatitude("");
                    event.setLongitude("");
                    event.setDistanceLastCoordinates(0);
                    event.setVehicleMiles(lastOdometer);
                    event.setElapsedEngineHours(lastEngineHours);
                    event.setType(Core.HeaderType.EVENT.ordinal());
                    event.setOldDriverStatus("");
                    event.setNewDriverStatus("DIAG");
                    event.setVerifiedTime(0);
                    event.setClientData0(0);
                    event.setClientData1(0);
                    event.setEventStatus(EventStatus.ACTIVE.ordinal());
                    event.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                    event.setEventType(EventType.DIAGNOSTIC.ordinal());
                    event.setEventCode(4);
                    event.setDriverLocationDesc("");
                    event.setDrivenMiles(0);
                    event.setMalFunctionDiagnosticCode("1");
                    event.setDataCheckValue(Utils.CalculateDataCheckValue(event, driver));
                    event.setExemption(Utils.isDriverUnderExemption(driver));

                    EventBL.CheckDiagnosticForEvent(event, driver, coDriver);

                    event.setEventSequenceId(EventBL.GetEventSequenceId(mobileId));
                    if (EventBL.AddEvent(event) > 0)
                        EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("AlarmService.doPowerDiagnosticSchedule: ", e.getMessage());
        }
    }

    /**
     * Power is compliant when battery, storage and GPS are fine and an RPM value was read in the last two minutes.
     */
    private boolean isPowerCompliance() {
        boolean isCompliance = false;
        try {
            // Battery above 15, storage above 1024 and an enabled GPS provider are all needed
            // before RPM is checked; units are those returned by Utils.
            if (Utils.BatteryLevel() > 15 && Utils.StorageAvailable() > 1024 && Utils.IsGPSProviderEnabled()) {
                long now = System.currentTimeMillis() / 1000;
                ECMDoubleValue lastRPMValue = BluetoothService.getLastRPMValue();
                // The RPM reading must be strictly newer than 120 s. Example: now 10,000 with a
                // reading at 9,890 passes since 9,880 < 9,890; a reading at 9,880 fails. No
                // reading at all fails.
                if (lastRPMValue != null && now - 120 < lastRPMValue.getTimestamp().getTime() / 1000)
                    isCompliance = true;
            }
        } catch (Exception e) {
            // Any exception leaves the result false.
            Utils.SendErrorToFirebaseCrashlytics("AlarmService.isPowerCompliance: ", e.getMessage());
        }
        return isCompliance;
    }

    /**
     * Returns 4 after storing a code 4 engine sync diagnostic, 3 after storing a code 3 one, and
     * -1 when another call holds the guard, nothing was stored or an exception occurred; the calls
     * in doJob and doCheckEldBootSchedule ignore the result.
     */
    public static int doEngineSynchronizationDiagnosticSchedule(long now, Driver driver, Driver coDriver, String mobileId, double vehicleMiles, double elapsedEngineHours) {
        try {
            // Test and set happen under the class lock, so two threads cannot both pass; the
            // second returns -1 at once without touching the flag.
            synchronized (AlarmService.class) {
                if (isCheckingEngineSync)
                    return -1;

                isCheckingEngineSync = true;
            }
            Event event;

            int driverId = driver != null ? driver.getHosDriverId() : 0;

            event = EventBL.GetLastMalFunctionDiagnosticForDriver(mobileId, "'" + Core.DiagnosticCode.ENGINE_SYNC.getCode() + "'", driverId);

            // Code 4 needs the last event for this driver to have code 3, engine sync compliance,
            // and that event to be no later than now.
            boolean makePassiveEvent = event != null && event.getEventCode() == 3 && Utils.isEngineSynchronizationCompliance() && event.getTimestamp() <= now;

            if (makePassiveEvent) {
                HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                int hosClientId = driver != null ? driver.getHosClientId() : hosClient != null ? hosClient.getHosClientId() : 0;

                // Same fields as the power diagnostic events, with diagnostic code "2" and the
                // miles and engine hours the caller passes in; this method does not call
                // CheckDiagnosticForEvent.
                event = new Event();
                event.setMobileId(mobileId);
                event.setHosClientId(hosClientId);
                event.setTimestamp(now);
                event.setHosDriverId(driver == null ? 0 : driver.getHosDriverId());
                event.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
                event.setHosRuleSetId(driver == null ? 0 : driver.getRuleSet());
                event.setJurisdictionCode(driver == null ? 0 : driver.getJurisdictionCode());
                EventBL.SetVehicleProfileInfo(event, Boolean.TRUE);
                event.setCity("");
                event.setState("");
                event.setLatitude("");
                event.setLongitude("");
                event.setDistanceLastCoordinates(0);
                event.setVehicleMiles(vehicleMiles);
                event.setElapsedEngineHours(elapsedEngineHours);
                event.setType(Core.HeaderType.EVENT.ordinal());
                event.setOldDriverStatus("");
                event.setNewDriverStatus("DIAG");
                event.setVerifiedTime(0);
                event.setClientData0(0);
                event.setClientData1(0);
                event.setEventStatus(EventStatus.ACTIVE.ordinal());
                event.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                event.setEventType(EventType.DIAGNOSTIC.ordinal());
                event.setEventCode(4);
                event.setDriverLocationDesc("");
                event.setDrivenMiles(0);
                event.setMalFunctionDiagnosticCode("2");
                event.setDataCheckValue(Utils.CalculateDataCheckValue(event, driver));
                event.setExemption(Utils.isDriverUnderExemption(driver));

                event.setEventSequenceId(EventBL.GetEventSequenceId(mobileId));

                if (EventBL.AddEvent(event) > 0) {
                    EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                    // Each return after the guard is set clears it first; paths that store nothing
                    // reach the clear at the end.
                    isCheckingEngineSync = false;

                    List<Schedule> schedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.ENGINE_SYNC_DIAGNOSTIC.ordinal());
                    // Once code 4 is stored, all pending engine sync diagnostic schedules are
                    // dropped.
                    for (Schedule scheduleAux : schedules)
                        ScheduleBL.DeleteSchedule(scheduleAux.getId());

                    return 4;
                }
            } else {
                // Code 3 needs no previous event or a code 4 one, no compliance, and a previous
                // event no later than now. Example: last event code 4 at 500, now 600, not
                // compliant gives a code 3 event at 600.
                boolean makeActiveEvent = (event == null || event.getEventCode() == 4) &&
                        !Utils.isEngineSynchronizationCompliance() &&
                        (event == null || event.getTimestamp() <= now);

                if (makeActiveEvent) {
                    HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                    int hosClientId = driver != null ? driver.getHosClientId() : hosClient != null ? hosClient.getHosClientId() : 0;

                    event = new Event();
                    event.setMobileId(mobileId);
                    event.setHosClientId(hosClientId);
                    event.setTimestamp(now);
                    event.setHosDriverId(driver == null ? 0 : driver.getHosDriverId());
                    event.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
                    event.setHosRuleSetId(driver == null ? 0 : driver.getRuleSet());
                    event.setJurisdictionCode(driver == null ? 0 : driver.getJurisdictionCode());
                    EventBL.SetVehicleProfileInfo(event, Boolean.TRUE);
                    event.setCity("");
                    event.setState("");
                    event.setLatitude("");
                    event.setLongitude("");
                    event.setDistanceLastCoordinates(0);
                    event.setVehicleMiles(vehicleMiles);
                    event.setElapsedEngineHours(elapsedEngineHours);
                    event.setType(Core.HeaderType.EVENT.ordinal());
                    event.setOldDriverStatus("");
                    event.setNewDriverStatus("DIAG");
                    event.setVerifiedTime(0);
                    event.setClientData0(0);
                    event.setClientData1(0);
                    event.setEventStatus(EventStatus.ACTIVE.ordinal());
                    event.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                    event.setEventType(EventType.DIAGNOSTIC.ordinal());
                    event.setEventCode(3);
                    event.setDriverLocationDesc("");
                    event.setDrivenMiles(0);
                    event.setMalFunctionDiagnosticCode("2");
                    event.setDataCheckValue(Utils.CalculateDataCheckValue(event, driver));
                    event.setExemption(Utils.isDriverUnderExemption(driver));

                    event.setEventSequenceId(EventBL.GetEventSequenceId(mobileId));

                    if (EventBL.AddEvent(event) > 0) {
                        EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                        isCheckingEngineSync = false;

                        List<Schedule> schedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.ENGINE_SYNC_DIAGNOSTIC.ordinal());
                        for (Schedule scheduleAux : schedules)
                            ScheduleBL.DeleteSchedule(scheduleAux.getId());

                        // All engine sync diagnostic schedules are replaced by one with the
                        // current time, so one stays stored after code 3.
                        ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.ENGINE_SYNC_DIAGNOSTIC.ordinal(), 0, now, 0, "", ""));

                        List<Schedule> diagnosticSchedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.ENGINE_SYNC_MALFUNCTION.ordinal());
                        // Makes sure one engine sync malfunction schedule exists to follow up on
                        // the diagnostic.
                        if (diagnosticSchedules == null || diagnosticSchedules.size() == 0)
                            ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.ENGINE_SYNC_MALFUNCTION.ordinal(), 0, now, 0, "", ""));

                        return 3;
                    }
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("AlarmService.doEngineSynchronizationDiagnosticSchedule: ", e.getMessage());
        }

        // Reached on each path that did not return 3 or 4 after the guard was taken, exceptions
        // included.
        isCheckingEngineSync = false;

        return -1;
    }

    /**
     * Records code 4 of the unidentified driving records diagnostic when driving for driver id 0
     * over the last 7 or 14 days is at most 0.25 h after a code 3, and code 3 when that driving
     * over the last 24 h exceeds 0.5 h while the last unidentified status is "D".
     */
    private void doUnidentifiedDrivingRecordsDiagnosticSchedule(Schedule schedule, Date now, long timestamp) {
        try {
            Event event = EventBL.GetLastMalFunctionDiagnostic(mobileId, "'" + Core.DiagnosticCode.UNIDENTIFIED_DRIVING_RECORDS.getCode() + "'");

            // A last event at or after this timestamp means nothing newer is added, and the
            // schedule stays.
            if (event != null && event.getTimestamp() >= timestamp)
                return;

            if (event != null && event.getEventCode() == 3) {
                // The window starts at midnight of today in the device's default time zone, moved
                // back 7 days for the USA jurisdiction code and 14 days for any other.
                GregorianCalendar startDate = new GregorianCalendar();
                startDate.setTime(now);
                startDate.set(GregorianCalendar.HOUR_OF_DAY, 0);
                startDate.set(GregorianCalendar.MINUTE, 0);
                startDate.set(GregorianCalendar.SECOND, 0);
                startDate.set(GregorianCalendar.MILLISECOND, 0);

                int jurisdictionCode;
                if (driver == null) {
                    Core.JurisdictionCoordinates lastJurisdiction = JurisdictionDataManager.getInstance().getLastJurisdiction();
                    // Without a driver the last known jurisdiction is used, falling back to code 1
                    // when none is known.
                    jurisdictionCode = lastJurisdiction != null ? lastJurisdiction.getCode() : 1;
                } else {
                    jurisdictionCode = driver.getJurisdictionCode();
                }
                startDate.add(GregorianCalendar.DATE, jurisdictionCode == Core.JurisdictionCode.USA.getCode() ? -7 : -14);

                // Driving hours for driver id 0 between the window start and now. Example: 0.2 h
                // is at most 0.25 and allows code 4; 0.3 h returns and leaves the schedule for a
                // later pass.
                double drivingHours = EventBL.CalculateDrivingTime(0, mobileId, startDate.getTimeInMillis() / 1000, now.getTime() / 1000);
                boolean canGoToFixedState = drivingHours <= 0.25;
                if (!canGoToFixedState) {
                    return;
                }

                HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                int hosClientId = driver != null ? driver.getHosClientId() : hosClient != null ? hosClient.getHosClientId() : 0;

                // Diagnostic code "5" with the pass timestamp and the snapshot odometer and engine
                // hours.
                event = new Event();
                event.setMobileId(mobileId);
                event.setHosClientId(hosClientId);
                event.setTimestamp(timestamp);
                event.setHosDriverId(driver == null ? 0 : driver.getHosDriverId());
                event.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
                event.setHosRuleSetId(driver == null ? 0 : driver.getRuleSet());
                event.setJurisdictionCode(driver == null ? 0 : driver.getJurisdictionCode());
                EventBL.SetVehicleProfileInfo(event, Boolean.TRUE);
                event.setCity("");
                event.setState("");
                event.setLatitude("");
                event.setLongitude("");
                event.setDistanceLastCoordinates(0);
                event.setVehicleMiles(lastOdometer);
                event.setElapsedEngineHours(lastEngineHours);
                event.setType(Core.HeaderType.EVENT.ordinal());
                event.setOldDriverStatus("");
                event.setNewDriverStatus("DIAG");
                event.setVerifiedTime(0);
                event.setClientData0(0);
                event.setClientData1(0);
                event.setEventStatus(EventStatus.ACTIVE.ordinal());
                event.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                event.setEventType(EventType.DIAGNOSTIC.ordinal());
                event.setEventCode(4);
                event.setDriverLocationDesc("");
                event.setDrivenMiles(0);
                event.setMalFunctionDiagnosticCode("5");
                event.setDataCheckValue(Utils.CalculateDataCheckValue(event, driver));
                event.setExemption(Utils.isDriverUnderExemption(driver));

                EventBL.CheckDiagnosticForEvent(event, driver, coDriver);

                event.setEventSequenceId(EventBL.GetEventSequenceId(mobileId));
                if (EventBL.AddEvent(event) > 0) {
                    EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                }
                // The schedule is deleted once code 4 is attempted, even if AddEvent did not store
                // it.
                ScheduleBL.DeleteSchedule(schedule.getId());
            } else if ((event == null || event.getEventCode() == 4)
                    && EventBL.GetNewDutyStatus(unidentifiedLastDuty).equals("D")) {
                // A rolling 24-hour window: one day back from now, not from midnight.
                GregorianCalendar startDate = new GregorianCalendar();
                startDate.setTime(now);
                startDate.add(GregorianCalendar.DATE, -1);

                double drivingHours = EventBL.CalculateDrivingTime(0, mobileId, startDate.getTimeInMillis() / 1000, now.getTime() / 1000);
                // Example: 0.6 h is above 0.5 and adds a code 3 event; exactly 0.5 h returns. The
                // schedule is not deleted on this path, so it keeps running until the code 4 path
                // or the final branch deletes it.
                boolean canGoToActiveState = drivingHours > 0.50;
                if (!canGoToActiveState) {
                    return;
                }

                HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                int hosClientId = driver != null ? driver.getHosClientId() : hosClient != null ? hosClient.getHosClientId() : 0;

                event = new Event();
                event.setMobileId(mobileId);
                event.setHosClientId(hosClientId);
                event.setTimestamp(timestamp);
                event.setHosDriverId(driver == null ? 0 : driver.getHosDriverId());
                event.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
                event.setHosRuleSetId(driver == null ? 0 : driver.getRuleSet());
                event.setJurisdictionCode(driver == null ? 0 : driver.getJurisdictionCode());
                EventBL.SetVehicleProfileInfo(event, Boolean.TRUE);
                event.setCity("");
                event.setState("");
                event.setLatitude("");
                event.setLongitude("");
                event.setDistanceLastCoordinates(0);
                event.setVehicleMiles(lastOdometer);
                event.setElapsedEngineHours(lastEngineHours);
                event.setType(Core.HeaderType.EVENT.ordinal());
                event.setOldDriverStatus("");
                event.setNewDriverStatus("DIAG");
                event.setVerifiedTime(0);
                event.setClientData0(0);
                event.setClientData1(0);
                event.setEventStatus(EventStatus.ACTIVE.ordinal());
                event.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                event.setEventType(EventType.DIAGNOSTIC.ordinal());
                event.setEventCode(3);
                event.setDriverLocationDesc("");
                event.setDrivenMiles(0);
                event.setMalFunctionDiagnosticCode("5");
                event.setDataCheckValue(Utils.CalculateDataCheckValue(event, driver));
                event.setExemption(Utils.isDriverUnderExemption(driver));

                EventBL.CheckDiagnosticForEvent(event, driver, coDriver);

                event.setEventSequenceId(EventBL.GetEventSequenceId(mobileId));
                if (EventBL.AddEvent(event) > 0) {
                    EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                }
            } else {
                // Any other state, such as no event while the last unidentified status is not "D",
                // deletes the schedule.
                ScheduleBL.DeleteSchedule(schedule.getId());
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("AlarmService.doUnidentifiedDrivingRecordsDiagnosticSchedule: ", e.getMessage());
        }
    }

    /**
     * Keeps the power malfunction state in step with two EventBL checks: code 1 when either
     * reports a malfunction and the last event is absent or code 2, code 2 when neither does and
     * the last is code 1. The schedule is deleted only after a code 2 is attempted; otherwise it
     * stays and runs again.
     */
    private void doPowerMalfunctionSchedule(Schedule schedule, long timestamp) {
        try {
            Event event;
            boolean isMalfunction = EventBL.IsPowerMalfunction(mobileId);
            boolean isMalfunctionOdometer = EventBL.IsPowerMalfunctionByOdometer(mobileId);

            event = EventBL.GetLastMalFunctionDiagnostic(mobileId, "'" + Core.MalfunctionCode.POWER.getCode() + "'");
            // Skips when the last malfunction event is at or after this timestamp.
            if (event != null && event.getTimestamp() >= timestamp)
                return;

            if (isMalfunction || isMalfunctionOdometer) {
                // A last code 1 means one is already recorded, so nothing is added while the
                // malfunction lasts.
                if (event == null || event.getEventCode() == 2) {
                    HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                    int hosClientId = driver != null ? driver.getHosClientId() : hosClient != null ? hosClient.getHosClientId() : 0;

                    // Code 1 with malfunction code "P", built from the pass snapshot like the
                    // other handlers.
                    event = new Event();
                    event.setMobileId(mobileId);
                    event.setHosClientId(hosClientId);
                    event.setTimestamp(timestamp);
                    event.setHosDriverId(driver == null ? 0 : driver.getHosDriverId());
                    event.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
                    event.setHosRuleSetId(driver == null ? 0 : driver.getRuleSet());
                    event.setJurisdictionCode(driver == null ? 0 : driver.getJurisdictionCode());
                    EventBL.SetVehicleProfileInfo(event, Boolean.TRUE);
                    event.setCity("");
                    event.setState("");
                    event.setLatitude("");
                    event.setLongitude("");
                    event.setDistanceLastCoordinates(0);
                    event.setVehicleMiles(lastOdometer);
                    event.setElapsedEngineHours(lastEngineHours);
                    event.setType(Core.HeaderType.EVENT.ordinal());
                    event.setOldDriverStatus("");
                    event.setNewDriverStatus("DIAG");
                    event.setVerifiedTime(0);
                    event.setClientData0(0);
                    event.setClientData1(0);
                    event.setEventStatus(EventStatus.ACTIVE.ordinal());
                    event.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                    event.setEventType(EventType.DIAGNOSTIC.ordinal());
                    event.setEventCode(1);
                    event.setDriverLocationDesc("");
                    event.setDrivenMiles(0);
                    event.setMalFunctionDiagnosticCode("P");
                    event.setDataCheckValue(Utils.CalculateDataCheckValue(event, driver));
                    event.setExemption(Utils.isDriverUnderExemption(driver));

                    EventBL.CheckDiagnosticForEvent(event, driver, coDriver);

                    event.setEventSequenceId(EventBL.GetEventSequenceId(mobileId));
                    if (EventBL.AddEvent(event) > 0)
                        EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                }
            } else {
                if (event != null && event.getEventCode() == 1) {
                    HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                    int hosClientId = driver != null ? driver.getHosClientId() : hosClient != null ? hosClient.getHosClientId() : 0;

                    // Code 2 with malfunction code "P"; written only after a code 1.
                    event = new Event();
                    event.setMobileId(mobileId);
                    event.setHosClientId(hosClientId);
                    event.setTimestamp(timestamp);
                    event.setHosDriverId(driver == null ? 0 : driver.getHosDriverId());
                    event.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
                    event.setHosRuleSetId(driver == null ? 0 : driver.getRuleSet());
                    event.setJurisdictionCode(driver == null ? 0 : driver.getJurisdictionCode());
                    EventBL.SetVehicleProfileInfo(event, Boolean.TRUE);
                    event.setCity("");
                    event.setState("");
                    event.setLatitude("");
                    event.setLongitude("");
                    event.setDistanceLastCoordinates(0);
                    event.setVehicleMiles(lastOdometer);
                    event.setElapsedEngineHours(lastEngineHours);
                    event.setType(Core.HeaderType.EVENT.ordinal());
                    event.setOldDriverStatus("");
                    event.setNewDriverStatus("DIAG");
                    event.setVerifiedTime(0);
                    event.setClientData0(0);
                    event.setClientData1(0);
                    event.setEventStatus(EventStatus.ACTIVE.ordinal());
                    event.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                    event.setEventType(EventType.DIAGNOSTIC.ordinal());
                    event.setEventCode(2);
                    event.setDriverLocationDesc("");
                    event.setDrivenMiles(0);
                    event.setMalFunctionDiagnosticCode("P");
                    event.setDataCheckValue(Utils.CalculateDataCheckValue(event, driver));
                    event.setExemption(Utils.isDriverUnderExemption(driver));

                    EventBL.CheckDiagnosticForEvent(event, driver, coDriver);

                    event.setEventSequenceId(EventBL.GetEventSequenceId(mobileId));
                    if (EventBL.AddEvent(event) > 0)
                        EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(), null);

                    ScheduleBL.DeleteSchedule(schedule.getId());
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("AlarmService.doPowerMalfunctionSchedule: ", e.getMessage());
        }
    }

    /**
     * Same pattern as the power malfunction with EventBL.IsEngineSynchronizationMalfunction and
     * code "E". After a code 2 is attempted all ENGINE_SYNC_MALFUNCTION schedules are deleted, and
     * initSchedules adds a fresh one on the next pass unless the DVIR configuration is on.
     */
    private void doEngineSynchronizationMalfunctionSchedule(Schedule schedule, long timestamp) {
        try {
            boolean isMalfunction = EventBL.IsEngineSynchronizationMalfunction(mobileId);

            Event event = EventBL.GetLastMalFunctionDiagnostic(mobileId, "'" + Core.MalfunctionCode.ENGINE_SYNC.getCode() + "'");
            if (event != null && event.getTimestamp() >= timestamp)
                return;

            if (isMalfunction) {
                // A last code 1 adds nothing while the malfunction lasts; the schedule stays.
                if (event == null || event.getEventCode() == 2) {
                    HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                    int hosClientId = (driver != null) ? driver.getHosClientId() : (hosClient != null) ? hosClient.getHosClientId() : 0;

                    event = new Event();
                    event.setMobileId(mobileId);
                    event.setHosClientId(hosClientId);
                    event.setTimestamp(timestamp);
                    event.setHosDriverId((driver == null) ? 0 : driver.getHosDriverId());
                    event.setHosCoDriverId((coDriver == null) ? 0 : coDriver.getHosDriverId());
                    event.setHosRuleSetId((driver == null) ? 0 : driver.getRuleSet());
                    event.setJurisdictionCode((driver == null) ? 0 : driver.getJurisdictionCode());
                    EventBL.SetVehicleProfileInfo(event, Boolean.TRUE);
                    event.setCity("");
                    event.setState("");
                    event.setLatitude("");
                    event.setLongitude("");
                    event.setDistanceLastCoordinates(0);
                    event.setVehicleMiles(lastOdometer);
                    event.setElapsedEngineHours(lastEngineHours);
                    event.setType(Core.HeaderType.EVENT.ordinal());
                    event.setOldDriverStatus("");
                    event.setNewDriverStatus("DIAG");
                    event.setVerifiedTime(0);
                    event.setClientData0(0);
                    event.setClientData1(0);
                    event.setEventStatus(EventStatus.ACTIVE.ordinal());
                    event.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                    event.setEventType(EventType.DIAGNOSTIC.ordinal());
                    event.setEventCode(1);
                    event.setDriverLocationDesc("");
                    event.setDrivenMiles(0);
                    event.setMalFunctionDiagnosticCode("E");
                    event.setDataCheckValue(Utils.CalculateDataCheckValue(event, driver));
                    event.setExemption(Utils.isDriverUnderExemption(driver));

                    event.setEventSequenceId(EventBL.GetEventSequenceId(mobileId));
                    if (EventBL.AddEvent(event) > 0)
                        EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                }
            } else {
                if (event != null && event.getEventCode() == 1) {
                    HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                    int hosClientId = driver != null ? driver.getHosClientId() : hosClient != null ? hosClient.getHosClientId() : 0;

                    event = new Event();
                    event.setMobileId(mobileId);
                    event.setHosClientId(hosClientId);
                    event.setTimestamp(timestamp);
                    event.setHosDriverId(driver == null ? 0 : driver.getHosDriverId());
                    event.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
                    event.setHosRuleSetId(driver == null ? 0 : driver.getRuleSet());
                    event.setJurisdictionCode(driver == null ? 0 : driver.getJurisdictionCode());
                    EventBL.SetVehicleProfileInfo(event, Boolean.TRUE);
                    event.setCity("");
                    event.setState("");
                    event.setLatitude("");
                    event.setLongitude("");
                    event.setDistanceLastCoordinates(0);
                    event.setVehicleMiles(lastOdometer);
                    event.setElapsedEngineHours(lastEngineHours);
                    event.setType(Core.HeaderType.EVENT.ordinal());
                    event.setOldDriverStatus("");
                    event.setNewDriverStatus("DIAG");
                    event.setVerifiedTime(0);
                    event.setClientData0(0);
                    event.setClientData1(0);
                    event.setEventStatus(EventStatus.ACTIVE.ordinal());
                    event.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                    event.setEventType(EventType.DIAGNOSTIC.ordinal());
                    event.setEventCode(2);
                    event.setDriverLocationDesc("");
                    event.setDrivenMiles(0);
                    event.setMalFunctionDiagnosticCode("E");
                    event.setDataCheckValue(Utils.CalculateDataCheckValue(event, driver));
                    event.setExemption(Utils.isDriverUnderExemption(driver));

                    event.setEventSequenceId(EventBL.GetEventSequenceId(mobileId));
                    if (EventBL.AddEvent(event) > 0)
                        EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(), null);

                    // Removes every schedule of the type, not just this one.
                    List<Schedule> schedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.ENGINE_SYNC_MALFUNCTION.ordinal());
                    for (Schedule scheduleAux : schedules)
                        ScheduleBL.DeleteSchedule(scheduleAux.getId());
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("AlarmService.doEngineSynchronizationMalfunctinSchedule: ", e.getMessage());
        }
    }

    /**
     * Only deletes the schedule, so stored UPDATE_DATE schedules are cleared as doJob hands them
     * in.
     */
    @Deprecated
    private void doUpdateDateSchedule(Schedule schedule, long timestamp) {
        try {
            ScheduleBL.DeleteSchedule(schedule.getId());
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("AlarmService.doUpdateDateSchedule: ", e.getMessage());
        }
    }

    /**
     * Keeps a daily check chain: all schedules of this type are deleted and one is added at pass
     * time + 86,400 s. The download transfer is queued only with an active driver and when the
     * transfer query returns an empty list; a null list queues nothing.
     */
    private void doUpdateAppVersionSchedule(Schedule schedule, long timestamp) {
        try {
            ScheduleBL.DeleteSchedule(schedule.getId());
            List<Schedule> checkIfExitsTransfer = ScheduleBL.GetSchedulesByType(Core.ScheduleType.UPDATE_APP_VERSION.ordinal());
            for (Schedule scheduleAux : checkIfExitsTransfer) {
                ScheduleBL.DeleteSchedule(scheduleAux.getId());
            }
            ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.UPDATE_APP_VERSION.ordinal(), 0, timestamp + 24 * 60 * 60, 0, "", ""));
            List<Transfer> transfers = TransferBL.GetTransfersByMotive(Core.TransferMotive.CHECK_UPDATE_APP.ordinal());
            if (driver != null && transfers != null && transfers.size() == 0) {
                CheckAppVersionRequest checkAppVersionRequest = new CheckAppVersionRequest();
                checkAppVersionRequest.setHosClientId(driver.getHosClientId());
                checkAppVersionRequest.setHosDriverId(driver.getHosDriverId());
                // The request is stored as JSON in the transfer data with the DOWNLOAD task.
                Gson gson = new Gson();
                Transfer transfer = new Transfer();
                transfer.setData(gson.toJson(checkAppVersionRequest));
                transfer.setHosDriverId(driver.getHosDriverId());
                transfer.setTask(Core.TypeTaskTransfer.DOWNLOAD.ordinal());
                transfer.setMotive(Core.TransferMotive.CHECK_UPDATE_APP.ordinal());
                TransferBL.AddTransferToTransfer(transfer);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("AlarmService.doUpdateDateSchedule: ", e.getMessage());
        }
    }

    /**
     * Checks again daily (+86,400 s). When an upgrade is available the ECMLinkUpgrade record is
     * created or updated with the check time and flag 1; when none is available nothing is
     * written, so an earlier flag stays.
     */
    private void doUpgradeFirmwareSchedule(Schedule schedule, long timestamp) {
        try {
            ScheduleBL.DeleteSchedule(schedule.getId());
            ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.UPGRADE_FIRMWARE.ordinal(), 0, timestamp + 24 * 60 * 60, 0, "", ""));

            if (ConnectionManager.getInstance().isUpgradeFirmwareAvailable()) {
                ECMLinkUpgrade ecmLinkUpgrade = ECMLinkUpgradeBL.GetECMLinkUpgrade();
                if (ecmLinkUpgrade == null) {
                    ecmLinkUpgrade = new ECMLinkUpgrade();
                    ecmLinkUpgrade.setCheckTimestamp(timestamp);
                    ecmLinkUpgrade.setUpgradeAvailable(1);

                    ECMLinkUpgradeBL.AddECMLinkUpgrade(ecmLinkUpgrade);
                } else {
                    ecmLinkUpgrade.setCheckTimestamp(timestamp);
                    ecmLinkUpgrade.setUpgradeAvailable(1);

                    ECMLinkUpgradeBL.UpdateECMLinkUpgrade(ecmLinkUpgrade);
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("AlarmService.doUpgradeFirmwareSchedule: ", e.getMessage());
        }
    }

    /**
     * Repeats every 900 s (15 minutes) for the same driver id; the next schedule is stored before
     * the DTC image check and the code request, so an exception in them does not end the chain.
     */
    private void doDTCReportSchedule(Schedule schedule, long timestamp) {
        try {
            ScheduleBL.DeleteSchedule(schedule.getId());
            ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.DTC_REPORT.ordinal(), schedule.getHOSDriverId(), timestamp + 15 * 60, 0, "", ""));

            DTCCodeBL.checkDTCImages();
            ConnectionManager.getInstance().getDTCCodes();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("AlarmService.doDTCReportSchedule: ", e.getMessage());
        }
    }

    /**
     * Checks storage every hour: all schedules of the type are replaced by one at pass time + 3600
     * s. Storage of 1024 or less writes a code 1 event unless the last is code 1; more storage
     * writes code 2 only after a code 1. Exceptions here are swallowed without reporting.
     */
    private void doDataRecordingMalfunctionSchedule(Schedule schedule, long timestamp) {
        try {
            List<Schedule> schedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.DATA_RECORDING_MALFUNCTION.ordinal());
            for (Schedule scheduleAux : schedules)
                ScheduleBL.DeleteSchedule(scheduleAux.getId());

            ScheduleBL.DeleteSchedule(schedule.getId());
            ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.DATA_RECORDING_MALFUNCTION.ordinal(), 0, timestamp + 60 * 60, 0, "", ""));

            // Drivers, mobile id and vehicle readings are read fresh from MySingleton and Utils
            // instead of the pass snapshot; these locals hide the fields of the same names.
            String mobileId = MySingleton.getInstance().getMobileId();

            if (Utils.StorageAvailable() <= 1024) {
                Event event = EventBL.GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "'" + Core.MalfunctionCode.DATA_RECORDING.getCode() + "'");
                if (event == null || event.getEventCode() == 2) {
                    Driver activeDriver = MySingleton.getInstance().getActiveDriver();
                    Driver coDriver = MySingleton.getInstance().getCoDriver();
                    double lastOdometer = Utils.GetLastReadOdometer();
                    double lastEngineHours = Utils.GetElapsedEngineHours();
                    HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                    int hosClientId = activeDriver != null ? activeDriver.getHosClientId() : hosClient != null ? hosClient.getHosClientId() : 0;

                    // Code 1 with malfunction code "R"; the client id falls back from the active
                    // driver to the app client and then to 0.
                    event = new Event();
                    event.setMobileId(mobileId);
                    event.setHosClientId(hosClientId);
                    event.setTimestamp(timestamp);
                    event.setHosDriverId(activeDriver == null ? 0 : activeDriver.getHosDriverId());
                    event.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
                    event.setHosRuleSetId(activeDriver == null ? 0 : activeDriver.getRuleSet());
                    event.setJurisdictionCode(activeDriver == null ? 0 : activeDriver.getJurisdictionCode());
                    EventBL.SetVehicleProfileInfo(event, Boolean.TRUE);
                    event.setCity("");
                    event.setState("");
                    event.setLatitude("");
                    event.setLongitude("");
                    event.setDistanceLastCoordinates(0);
                    event.setVehicleMiles(lastOdometer);
                    event.setElapsedEngineHours(lastEngineHours);
                    event.setType(Core.HeaderType.EVENT.ordinal());
                    event.setOldDriverStatus("");
                    event.setNewDriverStatus("DIAG");
                    event.setVerifiedTime(0);
                    event.setClientData0(0);
                    event.setClientData1(0);
                    event.setEventStatus(EventStatus.ACTIVE.ordinal());
                    event.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                    event.setEventType(EventType.DIAGNOSTIC.ordinal());
                    event.setEventCode(1);
                    event.setDriverLocationDesc("");
                    event.setDrivenMiles(0);
                    event.setMalFunctionDiagnosticCode("R");
                    event.setDataCheckValue(Utils.CalculateDataCheckValue(event, activeDriver));
                    event.setExemption(Utils.isDriverUnderExemption(activeDriver));

                    EventBL.CheckDiagnosticForEvent(event, activeDriver, coDriver);

                    event.setEventSequenceId(EventBL.GetEventSequenceId(mobileId));
                    if (EventBL.AddEvent(event) > 0)
                        EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                }
            } else if (Utils.StorageAvailable() > 1024) {
                Event event = EventBL.GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "'" + Core.MalfunctionCode.DATA_RECORDING.getCode() + "'");
                if (event != null && event.getEventCode() == 1) {
                    Driver activeDriver = MySingleton.getInstance().getActiveDriver();
                    Driver coDriver = MySingleton.getInstance().getCoDriver();
                    double lastOdometer = Utils.GetLastReadOdometer();
                    double lastEngineHours = Utils.GetElapsedEngineHours();
                    HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                    int hosClientId = activeDriver != null ? activeDriver.getHosClientId() : hosClient != null ? hosClient.getHosClientId() : 0;

                    // Code 2 with malfunction code "R"; written only after a code 1.
                    event = new Event();
                    event.setMobileId(mobileId);
                    event.setHosClientId(hosClientId);
                    event.setTimestamp(timestamp);
                    event.setHosDriverId(activeDriver == null ? 0 : activeDriver.getHosDriverId());
                    event.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
                    event.setHosRuleSetId(activeDriver == null ? 0 : activeDriver.getRuleSet());
                    event.setJurisdictionCode(activeDriver == null ? 0 : activeDriver.getJurisdictionCode());
                    EventBL.SetVehicleProfileInfo(event, Boolean.TRUE);
                    event.setCity("");
                    event.setState("");
                    event.setLatitude("");
                    event.setLongitude("");
                    event.setDistanceLastCoordinates(0);
                    event.setVehicleMiles(lastOdometer);
                    event.setElapsedEngineHours(lastEngineHours);
                    event.setType(Core.HeaderType.EVENT.ordinal());
                    event.setOldDriverStatus("");
                    event.setNewDriverStatus("DIAG");
                    event.setVerifiedTime(0);
                    event.setClientData0(0);
                    event.setClientData1(0);
                    event.setEventStatus(EventStatus.ACTIVE.ordinal());
                    event.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                    event.setEventType(EventType.DIAGNOSTIC.ordinal());
                    event.setEventCode(2);
                    event.setDriverLocationDesc("");
                    event.setDrivenMiles(0);
                    event.setMalFunctionDiagnosticCode("R");
                    event.setDataCheckValue(Utils.CalculateDataCheckValue(event, activeDriver));
                    event.setExemption(Utils.isDriverUnderExemption(activeDriver));

                    EventBL.CheckDiagnosticForEvent(event, activeDriver, coDriver);

                    event.setEventSequenceId(EventBL.GetEventSequenceId(mobileId));
                    if (EventBL.AddEvent(event) > 0)
                        EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Leaves its schedule in place, so it runs on each pass while one is stored. When engine sync
     * is compliant the acknowledgement is reset so a later loss alerts again; otherwise a Canadian
     * rule set without an acknowledgement gets the alert broadcast on each pass.
     */
    private void doEngineSyncNotificationSchedule() {
        try {
            if (Utils.isEngineSynchronizationCompliance()) {
                Utils.resetEngineSyncNotificationAcknowledged();
                return;
            }

            boolean isCanadianDriver = driver != null && Utils.isCanada(driver.getRuleSet());
            boolean hasEngineSyncNotificationAcknowledged = Utils.hasEngineSyncNotificationAcknowledged();
            boolean shouldShowEngineSyncNotification = isCanadianDriver && !hasEngineSyncNotificationAcknowledged;
            if (shouldShowEngineSyncNotification) {
                SendEngineSyncAlert();
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("AlarmService.doEngineSyncNotificationSchedule: ", e.getMessage());
        }
    }

    /**
     * Sends collected app log files as one transfer and, while ECM logging is on, keeps a chain of
     * schedules up to the end time found in the schedule body.
     */
    private void doSendLogAppDataSchedule(Schedule schedule, long timestamp) {
        try {
            ELD eld;
            List<FilesRequest> dataFiles = new ArrayList<>();
            List<File> files = new ArrayList<>();

            // This schedule and all others of its type are deleted before the next one is added,
            // so only the one added below remains.
            ScheduleBL.DeleteSchedule(schedule.getId());

            List<Schedule> schedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.SEND_LOG_APP_DATA.ordinal());
            for (Schedule scheduleAux : schedules)
                ScheduleBL.DeleteSchedule(scheduleAux.getId());

            if (schedule.getBody() != null && schedule.getBody().length() > 0) {
                Gson gson = new Gson();
                ELDLogResponse eldLogResponse = gson.fromJson(schedule.getBody(), ELDLogResponse.class);
                if (eldLogResponse != null) {
                    // The interval comes from the body, or 600 s (10 minutes) when it is 0 or
                    // less. Example: occurrence 1000 with no interval gives 1600; an end timestamp
                    // of 1500 then stops logging instead of rescheduling.
                    long occurrenceTime = eldLogResponse.getOccurrenceTime() > 0 ? eldLogResponse.getOccurrenceTime() : 10 * 60;
                    long newTimestamp = schedule.getOccurrenceTime() + occurrenceTime;

                    eld = MySingleton.getInstance().getEld();
                    // Stops when the next time passes the end or logging is already off: the flag
                    // is set to 0, saved, and the ECM log file deleted.
                    if (newTimestamp <= eldLogResponse.getEndTimestamp() && eld.getLogEcmData() == 1) {
                        ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.SEND_LOG_APP_DATA.ordinal(), 0, newTimestamp, timestamp, "", schedule.getBody()));
                    } else {
                        eld.setLogEcmData(0);
                        EldBL.AddEld(eld);
                        Utils.DeleteECMLogFile();
                    }

                    // Files are read for the body's file type whether or not the chain continues;
                    // without a body there are no files and nothing is sent.
                    files = Utils.ReadFilesToSend(eldLogResponse.getTypeFile());
                }
            }

            List<Transfer> transfers = TransferBL.GetTransfersByMotive(Core.TransferMotive.SEND_APP_LOG_DATA.ordinal());
            // Sends only when no SEND_APP_LOG_DATA transfer is pending and there are files;
            // otherwise the files are left for a later run.
            if (transfers != null && transfers.size() == 0 && files != null && files.size() > 0) {
                for (File file : files) {
                    // Each file is read whole into memory and Base64-encoded with DEFAULT flags,
                    // which break the text into lines of 76 characters.
                    byte[] bytes = new byte[(int) file.length()];

                    FileInputStream fileInputStream = new FileInputStream(file);
                    fileInputStream.read(bytes);
                    fileInputStream.close();

                    FilesRequest filesRequest = new FilesRequest();
                    filesRequest.setDataFile(Base64.encodeToString(bytes, Base64.DEFAULT));
                    filesRequest.setFileName(file.getName());
                    dataFiles.add(filesRequest);
                }

                SendAppLogDataRequest sendAppLogDataRequest = new SendAppLogDataRequest();
                sendAppLogDataRequest.setFiles(dataFiles);

                Gson gson = new Gson();
                Transfer transfer = new Transfer();
                transfer.setData(gson.toJson(sendAppLogDataRequest));
                transfer.setHosDriverId(driver != null ? driver.getHosDriverId() : 0);
                transfer.setMotive(Core.TransferMotive.SEND_APP_LOG_DATA.ordinal());
                TransferBL.AddTransferToTransfer(transfer);

                // The temp log file is deleted only after the transfer is queued.
                Utils.DeleteTempLogFile();
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("AlarmService.doSendLogAppDataSchedule: ", e.getMessage());
        }
    }

    /**
     * Ends yard move for the active driver once the ECM speed reading is 19.8839 or more and
     * EventBL reports the last active status as yard move; the co-driver passed along is read
     * fresh from MySingleton.
     */
    private void validateDriverInYM() {
        try {
            if (driver != null && ECMDataManager.getInstance().isSpeedECMConnected() && BluetoothService.getLastSpeed().getValue() >= 19.8839) {
                Event lastEvent = EventBL.GetLastActiveDutyStatus(driver, true);
                if (EventBL.isDriverInYM(lastEvent, driver)) {
                    EventBL.ExitOfPersonalUseYardMove(driver, MySingleton.getInstance().getCoDriver());
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("AlarmService.validateDriverInYM: ", e.getMessage());
        }
    }

    /**
     * Deletes this schedule and all others of its type, then runs the engine sync diagnostic with
     * the pass snapshot. If another engine sync check holds the guard, the call returns -1, and
     * with the schedules gone this boot check is not repeated.
     */
    private void doCheckEldBootSchedule(Schedule schedule) {
        try {
            ScheduleBL.DeleteSchedule(schedule.getId());

            List<Schedule> schedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.CHECK_ENG_SYNC_ELD_BOOT.ordinal());
            for (Schedule scheduleAux : schedules)
                ScheduleBL.DeleteSchedule(scheduleAux.getId());

            doEngineSynchronizationDiagnosticSchedule(nowTimestamp, driver, coDriver, mobileId, lastOdometer, lastEngineHours);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("AlarmService.doCheckEldBootSchedule: ", e.getMessage());
        }
    }

    /**
     * Moves a report file from the old folder to Utils.getAlbumStorageDirHOS() under the same
     * name. An existing target is not overwritten and the old file stays; the renameTo result is
     * not checked, so a failed move leaves the file where it was.
     */
    private void migrateReportFile(File hosFolder, ReportService report) {
        File fileName = new File(hosFolder, report.getFileName());
        if (fileName.exists()) {
            File newFile = new File(Utils.getAlbumStorageDirHOS(), report.getFileName());
            if (!newFile.exists()) {
                fileName.renameTo(newFile);
            }
        }
    }

    /**
     * Looks for "HOSFolder" in the public Downloads directory and returns when it is missing; only
     * the files named by the reports from ReportBL.GetPendingReports are moved.
     */
    private void migrateHOSFolderFiles() {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "HOSFolder");
        if (!folder.exists())
            return;

        List<ReportService> finished = ReportBL.GetPendingReports();
        if (finished != null && !finished.isEmpty()) {
            for (ReportService finish : finished) {
                migrateReportFile(folder, finish);
            }
        }
    }

    /**
     * Runs one-time steps for each app version between the stored ELD appVersion and the current
     * version code. Plain steps advance appVersion and go on; steps that queue a download transfer
     * set timestampVersion to the current milliseconds and return, and a nonzero timestampVersion
     * stops further steps until it is 0 again.
     */
    private void updateDataVersion() {
        try {
            ELD eld = MySingleton.getInstance().getEld();
            if (eld == null)
                return;

            // A new ELD record is seeded at version code - 1, so only the current version's step
            // runs; e.g. version 210 seeds 209 and the loop visits i = 210 only.
            if (eld.getAppVersion() == 0) {
                eld.setAppVersion(Utils.GetVersionCode() - 1);
                EldBL.AddEld(eld);
            }

            int version = Utils.GetVersionCode();

            // Example: stored 200, current 210, timestampVersion 0: 201 is plain, 202 re-arms the
            // app version check, 203 to 207 are plain, 208 prunes diagnostic schedules, 209 and
            // 210 are plain, ending at appVersion 210.
            if (eld.getTimestampVersion() == 0 && (eld.getAppVersion() + 1 <= Utils.GetVersionCode())) {
                List<Transfer> transfers = TransferBL.GetTransfersFromTransferByTask(Core.TypeTaskTransfer.DOWNLOAD.ordinal());
                boolean existTransfer = false;
                // A pending DOWNLOAD_DATA_FOR_UPDATE_VERSION transfer stops the loop for this
                // pass.
                if (transfers != null && transfers.size() > 0)
                    for (Transfer transfer : transfers)
                        if (transfer.getMotive() == Core.TransferMotive.DOWNLOAD_DATA_FOR_UPDATE_VERSION.ordinal()) {
                            existTransfer = true;
                            break;
                        }
                if (!existTransfer) {
                    HosClient hosClient = MySingleton.getInstance().getHosAppClient();

                    for (int i = eld.getAppVersion() + 1; i <= version; i++) {
                        // Steps 168, 173 and 197 queue their transfer and stamp timestampVersion
                        // without advancing appVersion. When their condition fails (no driver, no
                        // app client, ForceAssetSelection not 0, or client id 0), the final else
                        // marks that version done without the step.
                        if (i == 168 && driver != null && hosClient != null && hosClient.getForceAssetSelection() == 0) {
                            VersionUpdateRequest versionUpdateRequest = new VersionUpdateRequest();
                            Version168UpdateRequest version168UpdateRequest = new Version168UpdateRequest();
                            version168UpdateRequest.setHosClientId(hosClient.getHosClientId());
                            version168UpdateRequest.setHosDriverId(driver.getHosDriverId());
                            version168UpdateRequest.setTractorNumber(MySingleton.getInstance().getVehicleProfile().getTractorNumber());
                            version168UpdateRequest.setTractorVin(MySingleton.getInstance().getVehicleProfile().getTractorVin());
                            Asset asset = AssetBL.GetLastAssets();
                            version168UpdateRequest.setLastModifiedAssetTimestamp(asset != null ? asset.getTimestamp() : 0);
                            versionUpdateRequest.setMotive(Core.TransferSubMotive.MISSING_ASSET_INFO.ordinal());
                            versionUpdateRequest.setData(version168UpdateRequest);
                            EldBL.AddELDToTransfer(versionUpdateRequest, Core.TransferMotive.DOWNLOAD_DATA_FOR_UPDATE_VERSION.ordinal());

                            eld.setTimestampVersion(System.currentTimeMillis());
                            EldBL.AddEld(eld);
                            return;
                        } else if (i == 173 && driver != null) {
                            VersionUpdateRequest versionUpdateRequest = new VersionUpdateRequest();
                            Version172UpdateRequest version172UpdateRequest = new Version172UpdateRequest();
                            version172UpdateRequest.setHosDriverId(driver.getHosDriverId());
                            versionUpdateRequest.setMotive(Core.TransferSubMotive.RESTORED_REQUEST_EDIT_SERVER.ordinal());
                            versionUpdateRequest.setData(version172UpdateRequest);
                            EldBL.AddELDToTransfer(versionUpdateRequest, Core.TransferMotive.DOWNLOAD_DATA_FOR_UPDATE_VERSION.ordinal());

                            eld.setTimestampVersion(System.currentTimeMillis());
                            EldBL.AddEld(eld);
                            return;
                        } else if (i == 197 && driver != null && driver.getHosClientId() > 0) {
                            VersionUpdateRequest versionUpdateRequest = new VersionUpdateRequest();
                            Version197UpdateRequest version197UpdateRequest = new Version197UpdateRequest();
                            version197UpdateRequest.setHosClientId(driver.getHosClientId());
                            versionUpdateRequest.setMotive(Core.TransferSubMotive.DOWNLOAD_HOS_CLIENT.ordinal());
                            versionUpdateRequest.setData(version197UpdateRequest);
                            EldBL.AddELDToTransfer(versionUpdateRequest, Core.TransferMotive.DOWNLOAD_DATA_FOR_UPDATE_VERSION.ordinal());

                            eld.setTimestampVersion(System.currentTimeMillis());
                            EldBL.AddEld(eld);
                            return;
                        } else if (i == 202) {
                            // Every UPDATE_APP_VERSION schedule is replaced by one with the
                            // current time, so the daily check chain restarts.
                            long now = System.currentTimeMillis() / 1000;
                            List<Schedule> checkIfExitsTransfer = ScheduleBL.GetSchedulesByType(Core.ScheduleType.UPDATE_APP_VERSION.ordinal());
                            for (Schedule scheduleAux : checkIfExitsTransfer) {
                                ScheduleBL.DeleteSchedule(scheduleAux.getId());
                            }
                            ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.UPDATE_APP_VERSION.ordinal(), 0, now, 0, "", ""));

                            eld.setAppVersion(i);
                            eld.setTimestampVersion(0);
                            EldBL.AddEld(eld);
                        } else if (i == 208) {
                            // Each of three schedule types is removed only when its last event is
                            // absent or has code 4 for engine sync and power, or code 2 for
                            // positioning.
                            Event event = EventBL.GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "'" + Core.DiagnosticCode.ENGINE_SYNC.getCode() + "'");

                            if (event == null || event.getEventCode() == 4) {
                                List<Schedule> schedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.ENGINE_SYNC_DIAGNOSTIC.ordinal());
                                for (Schedule scheduleAux : schedules)
                                    ScheduleBL.DeleteSchedule(scheduleAux.getId());
                            }

                            event = EventBL.GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "'" + Core.DiagnosticCode.POWER.getCode() + "'");

                            if (event == null || event.getEventCode() == 4) {
                                List<Schedule> schedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.POWER_DIAGNOSTIC.ordinal());
                                for (Schedule scheduleAux : schedules)
                                    ScheduleBL.DeleteSchedule(scheduleAux.getId());
                            }

                            event = EventBL.GetLastMalFunctionDiagnostic(MySingleton.getInstance().getMobileId(), "'" + Core.MalfunctionCode.POSITIONING.getCode() + "'");

                            if (event == null || event.getEventCode() == 2) {
                                List<Schedule> schedules = ScheduleBL.GetSchedulesByType(Core.ScheduleType.POSITIONING_MALFUNCTION.ordinal());
                                for (Schedule scheduleAux : schedules)
                                    ScheduleBL.DeleteSchedule(scheduleAux.getId());
                            }

                            eld.setAppVersion(Integer.parseInt(String.valueOf(i)));
                            eld.setTimestampVersion(0);
                            EldBL.AddEld(eld);
                        } else if (i == 232 && driver != null) {
                            // START MOA
                            VersionUpdateRequest versionUpdateRequest = new VersionUpdateRequest();
                            Version232UpdateRequest version232UpdateRequest = new Version232UpdateRequest();

                            // The request lists the active driver id and, when one is logged in,
                            // the co-driver id.
                            version232UpdateRequest.getHosDriverId().add(driver.getHosDriverId());
                            if (coDriver != null)
                                version232UpdateRequest.getHosDriverId().add(coDriver.getHosDriverId());

                            versionUpdateRequest.setData(version232UpdateRequest);
                            versionUpdateRequest.setMotive(Core.TransferSubMotive.DOWNLOAD_MOA_INFO.ordinal());

                            EldBL.AddELDToTransfer(versionUpdateRequest, Core.TransferMotive.DOWNLOAD_DATA_FOR_UPDATE_VERSION.ordinal());
                            // This step advances appVersion before returning, so the loop resumes
                            // after 232 once timestampVersion is 0 again.
                            eld.setAppVersion(i);
                            eld.setTimestampVersion(System.currentTimeMillis());
                            EldBL.AddEld(eld);
                            return;
                        } else if (i == 242 && driver != null) {
                            // Templates are requested by account id when it is positive, otherwise
                            // by client id.
                            if (driver.getHOSAccountId() > 0)
                                CustomDVIRTemplateBL.downloadCustomDVIRTemplates(driver.getHosDriverId(), 0, driver.getHOSAccountId(), 0, 0);
                            else
                                CustomDVIRTemplateBL.downloadCustomDVIRTemplates(driver.getHosDriverId(), driver.getHosClientId(), 0, 0, 0);
                            eld.setAppVersion(i);
                            // Sets timestampVersion without returning, so later versions in this
                            // same loop still run, while the next pass's entry check sees a
                            // nonzero timestampVersion.
                            eld.setTimestampVersion(System.currentTimeMillis());
                            EldBL.AddEld(eld);
                        } else if (i == 252 && driver != null) {
                            // An exemption of 1 or more is compared with the id of the
                            // ExemptionType matching the driver's reason short name; the driver is
                            // updated and queued for transfer only when the type is known and the
                            // ids differ.
                            if (driver.getExemption() >= 1){
                                int exemption = driver.getExemption();

                                ExemptionType driverExemption = ExemptionType.getExemptionTypeByShortName(driver.getReasonExemption());
                                if (driverExemption != null && driverExemption != ExemptionType.UNKNOWN){
                                    if (exemption != driverExemption.getExemptionId()){
                                        driver.setExemption(driverExemption.getExemptionId());
                                        DriverBL.UpdateDriver(driver);
                                        DriverBL.AddDriverToTransfer(driver);
                                    }
                                }
                            }

                            eld.setAppVersion(i);
                            eld.setTimestampVersion(0);
                            EldBL.AddEld(eld);
                        }
                        else if (i == 258 && driver != null) {
                            // The step is marked done once the files are migrated.
                            migrateHOSFolderFiles();
                            eld.setAppVersion(i);
                            eld.setTimestampVersion(0);
                            EldBL.AddEld(eld);
                        }
                        else {
                            // Versions with no step, and steps whose condition fails, are marked
                            // done here.
                            eld.setAppVersion(i);
                            eld.setTimestampVersion(0);
                            EldBL.AddEld(eld);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("AlarmService.updateDataVersion: ", e.getMessage());
        }
    }

    /**
     * Joins the non-empty items with the delimiter. Example: ["T", "", "B"] with "\n\n" gives
     * "T\n\nB"; an all-empty list gives empty text.
     */
    public static String sanitizeArray(List<String> stringArray, String delimiter) {
        List<String> finalMessages = new ArrayList<>();

        for (String item : stringArray) {
            if (!item.isEmpty())
                finalMessages.add(item);
        }

        return String.join(delimiter, finalMessages);
    }

    /**
     * Checks if the service is running. If it's running, the method will do nothing.
     *
     * <p>If the service is not running, it will start the service and set the isRunning flag to true.
     *
     * <p>Any previous callbacks of the handler are removed, the handler is reset and the jobs are started.
     */
    private void startService() {
        try {
            if (isRunning)
                return;

            isRunning = true;

            // Removes a pass left over from an earlier handler before that handler is discarded.
            if (handler != null)
                handler.removeCallbacks(mRunnable);

            // Restart Handle
            handler = null;

            // Seeded one day ahead of now. checkStatus treats a value later than nowTimestamp as
            // stale and replaces it with nowTimestamp. That counts as a reset there, so the
            // status request goes out on the first pass that reads this value, not a day later.
            checkStatusTimestamp = System.currentTimeMillis() / 1000 + 24 * 60 * 60;
            // A new Handler is created on this thread, which for a call from onStartCommand is the
            // main thread, and the first pass is posted at once.
            executeJobUsingHandler();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("AlarmService.startService: ", e.getMessage());
        }
    }

    /**
     * A runnable that starts the services, runs the `doJob()` method and reschedules itself every 15 seconds.
     */
    private final Runnable mRunnable = new Runnable() {
        public void run() {
            try {
                // The four start helpers are called on every pass, not just on the first one.
                Utils.StartGPSService();
                Utils.StartBluetoothService();
                Utils.StartTransferService();
                Utils.StartReportService();

                // Skipped under the DVIR configuration, so the two malfunction schedules are not
                // kept then.
                if (!Utils.isDVIRConfig())
                    initSchedules();

                // doJob and checkStatus run on new threads because this runnable runs on the
                // handler's thread, the main thread when the handler was made from onStartCommand.
                new Thread(new Runnable() {
                    public void run() {
                        doJob();
                    }
                }).start();

                // Device reconnection and the VeoSphere state are called on the handler thread on
                // each pass.
                ConnectionManager.getInstance().reconnectDevice();

                if (Utils.isVeosphereConfig()) {
                    VeoSphereConnectionManager.getInstance().sendConnectionState();
                }

                new Thread(new Runnable() {
                    public void run() {
                        checkStatus();
                    }
                }).start();
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("AlarmService.mRunnable.run: ", e.getMessage());
            }

            // Outside the try, so the next pass is posted even after an exception; onDestroy and
            // startService remove it through removeCallbacks.
            handler.postDelayed(mRunnable, 15000);
        }
    };

    /**
     * Executes the jobs using a handler.
     */
    private void executeJobUsingHandler() {
        // Checks if the HANDLER is NULL OR NOT
        if (handler == null) {
            // If NULL then we create a handler
            handler = new Handler();
        }

        // the runnable will be execute.
        // so until you have closed the application or stopped the service
        handler.postDelayed(mRunnable, 0);
    }
}
