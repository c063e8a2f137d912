/*
 * Runs the classic login against HosServer on a loopback port, with a fresh app process and server
 * for each test: setUp clears the app singletons, starts the server and sets up the device, and
 * tearDown stops the server again. Each test drives the login screen through AppHost.login, which
 * stores a configured ELD before opening the launcher. It then idles the main looper until a
 * screen is started or an error text appears. The tests check what a sign-in leaves in the local
 * store and the session singleton, and what the screen shows when an attempt is refused.
 */
package apptest;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apollo.hos.R;
import apollo.hos.VehicleProfileActivity;
import bussinessLogic.AssetBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.HosClientBL;
import modelClasses.Driver;
import modelClasses.event.Event;
import stubs.hos.HosServer;
import utils.MySingleton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2: a driver signs in on the classic login screen against the server stand-in. */
@RunWith(HostRunner.class)
public class J02LoginTest {

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess(); // a new app process for each of the tests below
        AppHost.startServer();
        AppHost.device();
    }

    @After
    public void tearDown() {
        // Stops the server started in setUp, so every test begins with its own server on a new
        // free port.
        AppHost.stopServer();
    }

    @Test
    public void goodCredentialsStoreTheServersDataAndOpenTheVehicleScreen() throws Exception {
        // Seconds, the unit of the app's event timestamps; the server event is placed two hours
        // before this.
        long now = System.currentTimeMillis() / 1000;
        // An event the server hands out at login: its e18 value (5001) is the id it is looked up
        // by below, e5 ties it to driver 101, and e20 is the status read back as "ON".
        JsonObject onDuty = new JsonObject();
        onDuty.addProperty("e18", 5001);
        onDuty.addProperty("e2", "other-eld");
        onDuty.addProperty("e3", 1);
        onDuty.addProperty("e4", now - 7200);
        onDuty.addProperty("e5", 101);
        onDuty.addProperty("e7", "T101");
        onDuty.addProperty("e19", "OFF");
        onDuty.addProperty("e20", "ON");
        onDuty.addProperty("e24", 7);
        onDuty.addProperty("e25", 1);
        onDuty.addProperty("e27", 1);
        onDuty.addProperty("e28", 4);
        JsonArray events = new JsonArray();
        events.add(onDuty);
        // JsonObject.add replaces any earlier "events" array in the store, so the login download
        // holds just this event.
        HosServer.store().add("events", events);

        Activity login = AppHost.login("driver1", "pass1");
        // Login runs in background tasks; waitFor idles the main looper until the next screen is
        // started and fails after 15 s.
        AppHost.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        assertEquals(VehicleProfileActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // Driver, carrier name and the four assets are expected to come from the server's store,
        // written locally by the sign-in.
        Driver driver = DriverBL.GetDriver(101);
        assertNotNull("driver stored", driver);
        assertEquals("Alex", driver.getFirstName());
        assertEquals(101, MySingleton.getInstance().getActiveDriver().getHosDriverId());
        assertEquals("Sample Freight LLC", HosClientBL.GetHosClientById(1).getCarrierName());
        assertEquals(4, AssetBL.GetAssets().size());
        // The event is stored even though its e2 value differs from this device's mobile id.
        Event stored = EventBL.GetEventByHosEventId(5001);
        assertNotNull("server event stored", stored);
        assertEquals("ON", stored.getNewDriverStatus());
        // The app records its own LOG_IN event for driver 101; the window from a minute before now
        // to ten minutes after covers the moment of login.
        assertTrue("log-in event recorded", EventBL.GetCertificationLoginLogoutDiagnosticMalfunctions(101, now - 60, now + 600)
                .stream().anyMatch(e -> "LOG_IN".equals(e.getNewDriverStatus())));
    }

    @Test
    public void wrongPasswordShowsTheServersError() throws Exception {
        // The server refuses "nope"; its message is shown on the screen, no screen is started and
        // driver 101 is not stored.
        Activity login = AppHost.login("driver1", "nope");
        TextView error = login.findViewById(R.id.tvLoginError);
        AppHost.waitFor(() -> error.getText().length() > 0);

        assertEquals("Invalid user name or password", error.getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(DriverBL.GetDriver(101));
    }

    /** Coming back to the login screen after a wrong password does not handle the old answer again. */
    @Test
    public void returningAfterAWrongPasswordKeepsTheMovementRecord() throws Exception {
        Activity login = AppHost.login("driver1", "nope");
        TextView error = login.findViewById(R.id.tvLoginError);
        AppHost.waitFor(() -> error.getText().length() > 0);
        // Set after the refused login, so the check shows whether pause and resume handle the old
        // answer again and overwrite this value.
        MySingleton.getInstance().getMovementProcess().setLastMovementOdometer(1200);

        // Pause then resume, as when the user leaves the screen and comes back; the odometer must
        // still read 1200.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(login);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(login);

        assertEquals(1200, MySingleton.getInstance().getMovementProcess().getLastMovementOdometer(), 0);
    }

    @Test
    public void emptyPasswordIsRefused() throws Exception {
        Activity login = AppHost.login("driver1", "");
        // A single idle of the main looper is enough here: the test expects the refusal without
        // waiting on the server.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(login.getString(R.string.fill_all_fields), ((TextView) login.findViewById(R.id.tvLoginError)).getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void forcedAssetSelectionWithNoAssetsLeavesNoLoadingDialog() throws Exception {
        // With c7 set to 1 on the first client and an empty asset list, the login is expected to
        // end on the empty-asset toast.
        HosServer.store().getAsJsonArray("clients").get(0).getAsJsonObject().addProperty("c7", 1);
        HosServer.store().add("assets", new JsonArray());
        Activity login = AppHost.login("driver1", "pass1");
        AppHost.waitFor(() -> login.getString(R.string.text_list_asset_empty).equals(ShadowToast.getTextOfLatestToast()));

        // Any dialog still showing that holds the mtvMessage view counts as a leftover loading
        // dialog.
        for (Dialog d : ShadowDialog.getShownDialogs())
            assertFalse("no loading dialog blocks the login screen", d.isShowing() && d.findViewById(R.id.mtvMessage) != null);
    }
}
