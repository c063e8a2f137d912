/*
 * Runs the app's background services end to end. A simulated GPS fix and tracker readings become a
 * driving event that the transfer service uploads to the stub server. The alarm service notifies a
 * due violation once and moves an old report file into the app folder. A failed report pass leaves
 * the sending flag clear. Battery, shutdown and boot broadcasts leave notifications, schedules or
 * a started login screen. Each test begins with a new process and a started stub server, and
 * uploads are checked by reading the server's store directly.
 */
package apptest;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pt.sdk.TrackerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import apollo.hos.LoginActivity;
import apollo.hos.R;
import bussinessLogic.EventBL;
import bussinessLogic.NotificationBL;
import bussinessLogic.ReportBL;
import bussinessLogic.ScheduleBL;
import modelClasses.Notification;
import modelClasses.ReportService;
import modelClasses.Schedule;
import modelClasses.event.Event;
import services.BluetoothService;
import services.GPSService;
import services.ReportTransferService;
import utils.Core;
import utils.Utils;

import static apptest.AppHost.idle;
import static apptest.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J30: background work: a location goes into the next event, events upload, system broadcasts act. */
@RunWith(HostRunner.class)
public class J30BackgroundTest {

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
        AppHost.startServer();
    }

    @After
    public void tearDown() {
        J24EcmDeviceTest.stopAll();
    }

    @Test
    public void locationsBecomeEventsAndEventsUpload() throws Exception {
        // The carrier lets ECM speed move the driver to driving.
        stubs.hos.HosServer.store().getAsJsonArray("clients").get(0).getAsJsonObject().addProperty("c6", 1);
        // Signs driver1 in with the PT30_4D5E device and starts the four named services, so
        // whatever reacts to the fix and the readings below is running before either arrives.
        J24EcmDeviceTest.linkPtDevice("driver1", "pass1", "PT30_4D5E", "services.AlarmService",
                "services.BluetoothService", "services.GPSService", "services.TransferService");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.7817);
        fix.setLongitude(-89.6501);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        // The fix carries the current time and 5 m accuracy and is fed through Robolectric's
        // LocationManager shadow to any listener the app has registered.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
        // The wait needs both a stored GPS location and a description for it that already ends in
        // Springfield IL.
        waitFor(() -> GPSService.getGpsLocation() != null
                && GPSService.getGpsLocation().getGeoLocationDescription().endsWith("Springfield IL"));

        TrackerManager.setReadings(96.56, 200000, 5000.5, 1200);
        // These readings supply the ECM values; the wait ends only when the last duty status
        // change for 101 has become D.
        waitFor(() -> "D".equals(EventBL.GetNewDutyStatus(EventBL.GetLastActiveDutyStatusChangeWithDriver(101))));
        Event driving = EventBL.GetLastActiveDutyStatusChangeWithDriver(101);
        // The event keeps the fix shortened to two decimals: 39.7817 is stored as 39.78 and
        // -89.6501 as -89.65.
        assertEquals("39.78", driving.getLatitude());
        assertEquals("-89.65", driving.getLongitude());
        assertEquals("Springfield", driving.getCity());

        // The transfer service's minute ticks send the queued events.
        for (int i = 0; i < 10 && uploaded("D") == null; i++) {
            // Each pass moves the main looper on by 60 s so a minute tick can fire; at most ten
            // passes give ten simulated minutes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            // A real pause follows each pass, since the upload may finish outside the looper being
            // advanced.
            Thread.sleep(200);
        }
        // waitFor still runs after the loop, so an upload that lands just after the last pass is
        // not missed.
        waitFor(() -> uploaded("D") != null);
        // The uploaded D event's e12 must hold the same two-decimal latitude string that the local
        // event holds.
        assertEquals("39.78", uploaded("D").get("e12").getAsString());
        assertTrue(uploaded("LOG_IN") != null);
    }

    /**
     * Returns the first event in the stub server's store with 101 in e5 and the given status in
     * e20, or null when none matches, including when the array is empty.
     */
    private static JsonObject uploaded(String status) {
        for (JsonElement e : stubs.hos.HosServer.store().getAsJsonArray("events"))
            if (e.getAsJsonObject().get("e5").getAsInt() == 101 && status.equals(e.getAsJsonObject().get("e20").getAsString()))
                return e.getAsJsonObject();
        return null;
    }

    @Test
    public void aDueViolationIsNotifiedOnce() throws Exception {
        J24EcmDeviceTest.pickTractor(J07VehicleTest.login("driver1", "pass1"), "T101");
        // The schedule's start and end are both set to now in seconds, so it is already due when
        // the alarm service first looks.
        long now = System.currentTimeMillis() / 1000;
        ScheduleBL.AddSchedule(new Schedule(Core.ScheduleType.VIOLATION.ordinal(), 101, now, now, "11-hour limit", "Over"));
        J24EcmDeviceTest.startServices("services.AlarmService");
        // The wait ends once no violation schedule is left, meaning the service has taken it.
        waitFor(() -> ScheduleBL.GetSchedulesByType(Core.ScheduleType.VIOLATION.ordinal()).isEmpty());
        // The extra second gives a repeated pass time to add a second notification, so the count
        // of exactly one shows the driver was notified once.
        Thread.sleep(1000);
        assertEquals(1, NotificationBL.GetNotifications(101).stream().filter(n -> "11-hour limit".equals(n.getSubject())).count());
    }

    @Test
    public void versionStep258MovesPendingReportFilesIntoTheAppFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothService.ResetECMVariables(); // a new process has no engine readings of an earlier test
        J24EcmDeviceTest.pickTractor(AppHost.signIn(), "T101");
        // The installed versionCode is set to 258 so the step tied to that version runs when the
        // alarm service starts.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 258;
        // The old location is HOSFolder under the public Downloads directory, holding a three-byte
        // file; the report record names only the file.
        File old = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "HOSFolder");
        assertTrue(old.mkdirs());
        Files.write(new File(old, "report_old.pdf").toPath(), new byte[]{1, 2, 3});
        ReportService report = new ReportService();
        report.setFileName("report_old.pdf");
        ReportBL.addDVIRReport(report);
        J24EcmDeviceTest.startServices("services.AlarmService");
        // The move is complete when a file of that name and three bytes exists in the app's report
        // folder; length() gives 0 while it is absent.
        waitFor(() -> new File(Utils.getAlbumStorageDirHOS(), "report_old.pdf").length() == 3);
    }

    @Test
    public void aFailedReportPassLeavesTheUploadGuardFree() throws Exception {
        // The report folder cannot be made: the storage above it is not a folder.
        File base = new File(Core.getStoragePathHosFolder()).getParentFile();
        // Deleting the parent folder and creating a plain file at its path leaves no directory in
        // which the report folder could be made.
        base.delete();
        assertTrue(base.createNewFile());
        // A null folder confirms the failure case is in place before the service runs.
        assertTrue(Utils.getAlbumStorageDirHOS() == null);
        ReportService report = new ReportService();
        report.setFileName("report.pdf");
        ReportBL.addDVIRReport(report);
        // runService is called on the test thread, so its pass has ended by the time it returns
        // and the flag can be read at once.
        ReportTransferService.runService();
        assertFalse(ReportTransferService.isIsSendingData());
    }

    @Test
    public void batteryShutdownAndBootBroadcastsAct() throws Exception {
        J07VehicleTest.login("driver1", "pass1");
        Application app = RuntimeEnvironment.getApplication();

        // Robolectric delivers the broadcast to the app's receivers; idle() lets them run before
        // the notifications are read.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        idle();
        String charger = app.getString(R.string.connect_device_charger);
        assertFalse(NotificationBL.GetNotifications(101).isEmpty());
        for (Notification n : NotificationBL.GetNotifications(101))
            assertTrue(charger.equals(n.getSubject()) || charger.equals(n.getBody()));

        app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        idle();
        // Exactly one power diagnostic schedule must exist after the shutdown broadcast.
        assertEquals(1, ScheduleBL.GetSchedulesByType(Core.ScheduleType.POWER_DIAGNOSTIC.ordinal()).size());

        // At boot the app is not in front: the login screen opens and the engine sync check is due.
        ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        // This cached-importance record is the only process the ActivityManager shadow reports, so
        // the app finds itself not in the foreground.
        proc.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(proc));
        // Earlier starts are cleared so that the next started activity read is the one caused by
        // the boot broadcast.
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, ScheduleBL.GetSchedulesByType(Core.ScheduleType.CHECK_ENG_SYNC_ELD_BOOT.ordinal()).size());
    }
}
