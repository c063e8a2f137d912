/*
 * Drives the co-driver flow through real activities under Robolectric. Before each test driver1
 * signs in and tractor T101 (asset 201) is stored as the vehicle profile. The first test opens the
 * login screen for driver 102, follows it to the co-driver screen and checks the stored drivers,
 * the active and co-driver ids and a LOG_IN event. It then opens the login for 101, which makes
 * 101 active again, and sends an ACTION_UPDATE broadcast for 101 that hands the active role back
 * to 102. The second test checks that the already active driver is refused as co-driver.
 */
package apptest;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import apollo.hos.CoDriverActivity;
import apollo.hos.LoginActivity;
import apollo.hos.PrincipalActivity;
import apollo.hos.R;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.VehicleProfileBL;
import modelClasses.VehicleProfile;
import utils.MySingleton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6: with driver1 signed in on tractor T101, driver2 signs in beside him and the active driver switches. */
@RunWith(HostRunner.class)
public class J06CoDriverTest {

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
        AppHost.startServer();
        AppHost.device();
        Activity login = AppHost.login("driver1", "pass1");
        // Waits until the login screen has started its next activity, so the sign-in has finished
        // before the profile is stored; peek leaves the intent queued.
        AppHost.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        VehicleProfile tractor = new VehicleProfile();
        tractor.setTractorNumber("T101");
        tractor.setHosAssetId(201);
        // A profile on T101 is in place before each test, so the co-driver sign-in happens with a
        // tractor already chosen.
        VehicleProfileBL.AddVehicleProfile(tractor);
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    /** The login screen opened for a driver id, as a notification or the HOS link does. */
    private static Activity openLoginFor(int driverId, String user) {
        // The driver id and user name travel as the HOSDriverId and HOSUserName extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("HOSDriverId", driverId).putExtra("HOSUserName", user);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    @Test
    public void secondDriverSignsInAndBecomesActive() throws Exception {
        Activity login = openLoginFor(102, "driver2");
        // Unlike peek, this takes the intent off the queue, so the later check on the same screen
        // sees only newer starts.
        Intent next = shadowOf(login).getNextStartedActivity();
        // With driver1 already signed in, a login for another driver id is routed to the co-driver
        // screen.
        assertEquals(CoDriverActivity.class.getName(), next.getComponent().getClassName());
        // Built from the captured intent so the co-driver screen receives the extras.
        Activity co = Robolectric.buildActivity(CoDriverActivity.class, next).setup().get();
        // The user field is filled from HOSUserName, so only the password is typed.
        assertEquals("driver2", ((EditText) co.findViewById(R.id.etUser)).getText().toString());
        ((EditText) co.findViewById(R.id.etPass)).setText("pass2");
        co.findViewById(R.id.btnLogin).performClick();
        AppHost.waitFor(co::isFinishing);

        assertTrue("co-driver screen closed", co.isFinishing());
        // Two drivers are stored: driver1 from setUp and driver2 just signed in.
        assertEquals(2, DriverBL.GetDrivers().size());
        assertEquals(102, MySingleton.getInstance().getActiveDriver().getHosDriverId());
        assertEquals(101, MySingleton.getInstance().getCoDriver().getHosDriverId());
        assertEquals(102, DriverBL.GetActiveDriver().getHosDriverId());
        // Seconds; the event search window is ten minutes either side of now.
        long now = System.currentTimeMillis() / 1000;
        assertTrue("co-driver's log-in event", EventBL.GetCertificationLoginLogoutDiagnosticMalfunctions(102, now - 600, now + 600)
                .stream().anyMatch(e -> "LOG_IN".equals(e.getNewDriverStatus())));

        Activity back = openLoginFor(101, "driver1");
        // For a driver who is already signed in, the login goes straight to the main screen and
        // makes that driver active.
        assertEquals(PrincipalActivity.class.getName(), shadowOf(back).getNextStartedActivity().getComponent().getClassName());
        assertEquals(101, MySingleton.getInstance().getActiveDriver().getHosDriverId());
        assertEquals(101, DriverBL.GetActiveDriver().getHosDriverId());

        // The HOS link locks driver1 only: driver2 stays signed in and becomes the active driver.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("ACTION_UPDATE").setPackage(back.getPackageName())
                .putExtra("dataResponse", new com.mpcharlibdraw.Service.DataResponse(1, 101)));
        // Runs the main looper so the broadcast receiver handles the update before the check.
        AppHost.idle();
        assertEquals(102, MySingleton.getInstance().getActiveDriver().getHosDriverId());
    }

    @Test
    public void activeDriverCannotSignInAgainAsCoDriver() throws Exception {
        // Built without an intent, so no user name is filled in.
        Activity co = Robolectric.buildActivity(CoDriverActivity.class).setup().get();
        ((EditText) co.findViewById(R.id.etUser)).setText("driver1");
        ((EditText) co.findViewById(R.id.etPass)).setText("pass1");
        co.findViewById(R.id.btnLogin).performClick();

        // The error text is the string resource formatted with the rejected user name.
        assertEquals(co.getString(R.string.driver_already_logged_in, "driver1"),
                ((TextView) co.findViewById(R.id.tvLoginError)).getText().toString());
        // The refused sign-in adds no driver.
        assertEquals(1, DriverBL.GetDrivers().size());
    }
}
