/*
 * Configures the ELD from the dialog the launcher shows while none is configured, with a fresh
 * process and server per test as in the login tests. configure starts the launcher and presses
 * that dialog's positive button, and dialogSaying waits until the latest alert dialog shows a
 * given message. One test follows the device's events from the server into the local ELD and on to
 * the next log-in event. The other stops the server first and expects the not-configured dialog to
 * be offered again.
 */
package apptest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import apollo.hos.R;
import bussinessLogic.EldBL;
import bussinessLogic.EventBL;
import modelClasses.ELD;
import modelClasses.event.Event;
import stubs.hos.HosServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3: the login screen's configure-ELD dialog registers this device and loads its events from the server. */
@RunWith(HostRunner.class)
public class J03EldConfigTest {
    /**
     * The Android id AppHost.device writes; the configured ELD is expected to take it as its
     * mobile id, and the server's events carry it in e2.
     */
    private static final String DEVICE = "a1b2c3d4e5f60718";

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
        AppHost.startServer();
        AppHost.device();
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    /** Waits for the latest dialog to show the given message and returns it. */
    private static AlertDialog dialogSaying(String message) throws InterruptedException {
        // Polls on the message text, not just on a dialog existing, so an earlier dialog still on
        // screen does not end the wait.
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, String.valueOf(shadowOf(dialog).getMessage()));
        return dialog;
    }

    /** Presses Configure in the dialog the launcher shows while no ELD is configured. */
    private static Activity configure() throws Exception {
        Activity login = AppHost.startLauncher();
        // setUp stores no ELD, so the launcher's first dialog is expected to be the not-configured
        // one.
        AlertDialog dialog = dialogSaying(login.getString(R.string.eld_not_configured));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return login;
    }

    @Test
    public void configureStoresTheDeviceWithItsServerEventsAndLoginUsesIt() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        JsonArray events = new JsonArray();
        // Two events for driver 102 and this device, one second apart an hour ago: e18 becomes
        // 6040 and 6041, and the larger e24 (41) is expected as the ELD's last sequence id.
        for (int seq = 40; seq <= 41; seq++) {
            JsonObject e = new JsonObject();
            e.addProperty("e18", 6000 + seq);
            e.addProperty("e2", DEVICE);
            e.addProperty("e4", now - 3600 + seq);
            e.addProperty("e5", 102);
            e.addProperty("e24", seq);
            e.addProperty("e25", 1);
            e.addProperty("e27", 1);
            e.addProperty("e28", 1);
            e.addProperty("e20", "OFF");
            events.add(e);
        }
        HosServer.store().add("events", events);

        Activity login = configure();
        AlertDialog done = dialogSaying(login.getString(R.string.eld_configured));

        ELD eld = EldBL.GetELD();
        assertEquals(1, eld.getConfigured());
        assertEquals(DEVICE, eld.getMobileId());
        // 41 is the larger e24 of the two downloaded events.
        assertEquals(41, eld.getLastSequenceId());
        assertNotNull("device's events stored", EventBL.GetEventByHosEventId(6041));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ((EditText) login.findViewById(R.id.etUser)).setText("driver1");
        ((EditText) login.findViewById(R.id.etPass)).setText("pass1");
        login.findViewById(R.id.btnLogin).performClick();
        AppHost.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Event logIn = EventBL.GetCertificationLoginLogoutDiagnosticMalfunctions(101, now - 60, now + 600).stream()
                .filter(e -> "LOG_IN".equals(e.getNewDriverStatus())).findFirst().orElse(null);
        assertNotNull("log-in event recorded", logIn);
        assertEquals(DEVICE, logIn.getMobileId());
        // The log-in event takes the sequence number after the ELD's last one, 41 + 1 = 42, and
        // the device's mobile id.
        assertEquals(42, logIn.getEventSequenceId());
    }

    @Test
    public void unreachableServerLeavesTheDeviceUnconfigured() throws Exception {
        // With the server stopped before configure, the request fails; the test waits for a dialog
        // other than the first one that has a message.
        AppHost.stopServer();
        Activity login = configure();
        AlertDialog first = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null);

        AlertDialog again = dialogSaying(login.getString(R.string.eld_not_configured));
        // A different dialog object from the first, so the configure offer is shown anew rather
        // than the first one left open.
        assertTrue("configure offered again", again != first && again.isShowing());
        assertFalse(EldBL.isELDConfigured());
    }
}
