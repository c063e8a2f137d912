package apptest;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.util.function.BooleanSupplier;

import apollo.hos.R;
import apollo.hos.VehicleProfileActivity;
import bussinessLogic.AssetBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EldBL;
import bussinessLogic.EventBL;
import bussinessLogic.HosClientBL;
import bussinessLogic.controllers.PermissionController;
import modelClasses.Driver;
import modelClasses.ELD;
import modelClasses.event.Event;
import stubs.hos.HosServer;
import utils.MySingleton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2: a driver signs in on the classic login screen against the server stand-in. */
@RunWith(HostRunner.class)
public class J02LoginTest {

    @Before
    public void setUp() throws Exception {
        newProcess();
        AppHost.startServer();
        device();
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    /** Each test runs as a new app process: the app's process-wide singletons start empty. */
    static void newProcess() throws Exception {
        for (String[] f : new String[][]{{"utils.MySingleton", "ourInstance"}, {"dataAccess.MySQLClass", "instance"}}) {
            java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            if (field.get(null) instanceof android.database.sqlite.SQLiteOpenHelper) {
                ((android.database.sqlite.SQLiteOpenHelper) field.get(null)).close();
            }
            field.set(null, null);
        }
    }

    /** The host device: permissions granted, overlay allowed and an Android id, as on a phone. */
    static void device() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PermissionController.getPermissions());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the launcher with a configured ELD, types the credentials and presses Login. */
    static Activity login(String user, String password) throws Exception {
        ELD eld = new ELD();
        eld.setMobileId(MySingleton.getInstance().getMobileId());
        eld.setConfigured(1);
        EldBL.AddEld(eld);
        Activity login = AppHost.startLauncher();
        ((EditText) login.findViewById(R.id.etUser)).setText(user);
        ((EditText) login.findViewById(R.id.etPass)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    @Test
    public void goodCredentialsStoreTheServersDataAndOpenTheVehicleScreen() throws Exception {
        long now = System.currentTimeMillis() / 1000;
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
        HosServer.store().add("events", events);

        Activity login = login("driver1", "pass1");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        assertEquals(VehicleProfileActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        Driver driver = DriverBL.GetDriver(101);
        assertNotNull("driver stored", driver);
        assertEquals("Alex", driver.getFirstName());
        assertEquals(101, MySingleton.getInstance().getActiveDriver().getHosDriverId());
        assertEquals("Sample Freight LLC", HosClientBL.GetHosClientById(1).getCarrierName());
        assertEquals(4, AssetBL.GetAssets().size());
        Event stored = EventBL.GetEventByHosEventId(5001);
        assertNotNull("server event stored", stored);
        assertEquals("ON", stored.getNewDriverStatus());
        assertTrue("log-in event recorded", EventBL.GetCertificationLoginLogoutDiagnosticMalfunctions(101, now - 60, now + 600)
                .stream().anyMatch(e -> "LOG_IN".equals(e.getNewDriverStatus())));
    }

    @Test
    public void wrongPasswordShowsTheServersError() throws Exception {
        Activity login = login("driver1", "nope");
        TextView error = login.findViewById(R.id.tvLoginError);
        waitFor(() -> error.getText().length() > 0);

        assertEquals("Invalid user name or password", error.getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(DriverBL.GetDriver(101));
    }

    @Test
    public void emptyPasswordIsRefused() throws Exception {
        Activity login = login("driver1", "");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(login.getString(R.string.fill_all_fields), ((TextView) login.findViewById(R.id.tvLoginError)).getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
