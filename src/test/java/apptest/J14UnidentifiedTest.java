/*
 * Robolectric tests of a driver taking over driving recorded on this device with no driver.
 * unidentified() builds such events for HosServer's store. driverAssumesUnidentifiedDriving goes
 * from login through DeviceListActivity and DiagnosticDashboardActivity to
 * UnidentifiedListActivity, assumes the first row and checks the stored event. The other tests
 * check that assuming with no row picked leaves no loading dialog showing in either list. They
 * also check that, when an assumed drive breaks limits, each list waits on its violations dialog
 * before finishing. ok() and started() are shared helpers; started() is also used by
 * J15CarrierEditsTest.
 */
package apptest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import apollo.hos.DeviceListActivity;
import apollo.hos.DiagnosticDashboardActivity;
import apollo.hos.PrincipalActivity;
import apollo.hos.R;
import apollo.hos.UnidentifiedListActivity;
import bussinessLogic.EventBL;
import helios.hos.ui.activity.VsUnidentifiedListActivity;
import modelClasses.event.Event;
import modelClasses.event.EventOrigin;
import stubs.hos.HosServer;
import utils.MySingleton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14: driving recorded on this device with no driver comes from the server; after login the driver assumes it. */
@RunWith(HostRunner.class)
public class J14UnidentifiedTest {
    /**
     * The same device id is given to GetUnidentifiedEventsLogsList, together with "T101", when
     * checking that nothing is left to assume.
     */
    private static final String DEVICE = "a1b2c3d4e5f60718";

    @Before
    public void server() throws Exception {
        AppHost.newProcess();
        AppHost.startServer();
    }

    @After
    public void stop() {
        AppHost.stopServer();
    }

    /** A duty-status event of this device on T101 with no driver, as the server keeps it. */
    static JsonObject unidentified(int id, long timestamp, int code, String status) {
        // Only the id, timestamp, code and status vary between calls. The one derived value is e24
        // = id − 7000, so 7001 gives 1 and 7002 gives 2.
        JsonObject e = new JsonObject();
        e.addProperty("e18", id);
        e.addProperty("e2", DEVICE);
        e.addProperty("e4", timestamp);
        e.addProperty("e5", 0);
        e.addProperty("e7", "T101");
        e.addProperty("e63", 201);
        e.addProperty("e24", id - 7000);
        e.addProperty("e25", 1);
        e.addProperty("e27", 1);
        e.addProperty("e28", code);
        e.addProperty("e20", status);
        return e;
    }

    @Test
    public void driverAssumesUnidentifiedDriving() throws Exception {
        // now is in epoch seconds; the two events sit 7200 s and 3600 s before it, so the first
        // ends where the second begins.
        long now = System.currentTimeMillis() / 1000;
        JsonArray events = new JsonArray();
        events.add(unidentified(7001, now - 7200, 3, "D"));
        events.add(unidentified(7002, now - 3600, 4, "ON"));
        HosServer.store().add("events", events);

        Intent next = J07VehicleTest.loginWithTractor("driver1", "pass1");
        DeviceListActivity devices = J07VehicleTest.start(DeviceListActivity.class, next);
        // Continue on the device list asks for confirmation; its positive button lets the list
        // start the diagnostic dashboard.
        devices.findViewById(R.id.btnContinue).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        DiagnosticDashboardActivity diagnostic = J07VehicleTest.start(DiagnosticDashboardActivity.class, shadowOf(devices).getNextStartedActivity());
        diagnostic.findViewById(R.id.btnContinue).performClick();
        Intent open = shadowOf(diagnostic).getNextStartedActivity();
        // With unidentified events present, the dashboard's Continue must lead to
        // UnidentifiedListActivity.
        assertEquals(UnidentifiedListActivity.class.getName(), open.getComponent().getClassName());

        UnidentifiedListActivity list = J07VehicleTest.start(UnidentifiedListActivity.class, open);
        // The list shows its prompt as soon as it starts; answering it is needed before the rows
        // can be used.
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(list.getString(R.string.there_are_unidentified_logs), shadowOf(prompt).getMessage().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ListView rows = list.findViewById(R.id.lvUnidentifiedLogs);
        // A ListView creates its row views only once measured and laid out; without this
        // getChildAt(0) would be null.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 4000);
        rows.getChildAt(0).performClick();
        list.findViewById(R.id.btnAssume).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Assuming finishes the list; the wait allows up to 20000 ms for that background work.
        J07VehicleTest.waitFor(list::isFinishing, 20000);

        int driverId = MySingleton.getInstance().getActiveDriver().getHosDriverId();
        // Both ends of the range are now − 7200, the start of the first event, so get(0) is the
        // assumed driving event.
        Event driving = EventBL.GetActiveEventsByTimestamp(driverId, now - 7200, now - 7200).get(0);
        assertEquals("D", EventBL.GetNewDutyStatus(driving));
        // The origin is stored as the ordinal of EventOrigin.
        assertEquals(EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal(), driving.getEventOrigin());
        assertTrue("nothing left to assume", EventBL.GetUnidentifiedEventsLogsList(driverId, DEVICE, "T101").isEmpty());
        // started() drains the application's queue of started activities, which also holds the
        // start made by the list.
        assertTrue("the list moves on to the main screen", started().contains(PrincipalActivity.class.getName()));
    }

    @Test
    public void assumingWithNoRowPickedLeavesNoLoadingDialog() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        JsonArray events = new JsonArray();
        events.add(unidentified(7001, now - 7200, 3, "D"));
        events.add(unidentified(7002, now - 3600, 4, "ON"));
        HosServer.store().add("events", events);
        J07VehicleTest.loginWithTractor("driver1", "pass1");

        // The list is started directly with a bare Intent, not through the login flow.
        UnidentifiedListActivity list = J07VehicleTest.start(UnidentifiedListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UnidentifiedListActivity.class));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Assume is tapped with no row clicked, then confirmed.
        list.findViewById(R.id.btnAssume).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A showing dialog that holds an mtvMessage view counts as a loading dialog; none may
        // remain after the looper idles.
        for (Dialog d : ShadowDialog.getShownDialogs())
            assertFalse("no loading dialog blocks the list", d.isShowing() && d.findViewById(R.id.mtvMessage) != null);

        VsUnidentifiedListActivity vsList = J07VehicleTest.start(VsUnidentifiedListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VsUnidentifiedListActivity.class));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        vsList.findViewById(R.id.btnAssume).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Dialog d : ShadowDialog.getShownDialogs())
            assertFalse("no loading dialog blocks the Vs list", d.isShowing() && d.findViewById(R.id.mtvMessage) != null);
    }

    /** Two drives of 13 hours break the limits: each list (classic, then Vs) assumes one, shows the violations and moves on only after OK. */
    @Test
    public void listsShowViolationsBeforeMovingOn() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        JsonArray events = new JsonArray();
        // Each pair spans 13 hours of driving: 60 h to 47 h ago, then 14 h to 1 h ago.
        events.add(unidentified(7001, now - 60 * 3600, 3, "D"));
        events.add(unidentified(7002, now - 47 * 3600, 4, "ON"));
        events.add(unidentified(7003, now - 14 * 3600, 3, "D"));
        events.add(unidentified(7004, now - 3600, 4, "ON"));
        for (int i = 0; i < 4; i++) // the rule set the recording device stamps on them
            events.get(i).getAsJsonObject().addProperty("e58", 1);
        HosServer.store().add("events", events);
        J07VehicleTest.loginWithTractor("driver1", "pass1");

        // Both lists run the same steps against the same store.
        for (Class<? extends Activity> cls : List.of(UnidentifiedListActivity.class, VsUnidentifiedListActivity.class)) {
            Activity screen = J07VehicleTest.start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
            // Dismisses the prompt each list shows on start.
            ok();
            ListView rows = screen.findViewById(R.id.lvUnidentifiedLogs);
            rows.measure(0, 0);
            rows.layout(0, 0, 1000, 4000);
            rows.getChildAt(0).performClick();
            screen.findViewById(R.id.btnAssume).performClick();
            // Confirms the assume; the latest dialog after this is the loading dialog waited on
            // next.
            ok();
            Dialog loading = ShadowDialog.getLatestDialog();
            J07VehicleTest.waitFor(() -> !loading.isShowing(), 20000);
            // After loading, the violations dialog is showing and the screen must still be open.
            assertFalse(cls.getSimpleName() + " stays while its violations show", screen.isFinishing());
            // OK on the violations dialog is what lets the screen finish.
            ok();
            assertTrue(cls.getSimpleName() + " moves on after OK", screen.isFinishing());
        }
    }

    /** Taps the positive button of the dialog shown last, of either kind. */
    static void ok() {
        // The latest dialog may be a platform or an androidx AlertDialog; the instanceof check
        // picks the cast, and both accept the same BUTTON_POSITIVE constant.
        Dialog d = ShadowDialog.getLatestDialog();
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE)
                : ((androidx.appcompat.app.AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE)).performClick();
        // Idling runs the work the click posted, so callers see its effect at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activities started since the last look (the queue is the app's, not one activity's). */
    static List<String> started() {
        // Each getNextStartedActivity call removes one Intent, so the loop stops at the first null
        // and a later call returns only newer starts.
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            names.add(i.getComponent().getClassName());
        return names;
    }
}
