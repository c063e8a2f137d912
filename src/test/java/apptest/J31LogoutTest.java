/*
 * Checks logout from the Vs main screen's drawer, with a new process, the stub server and a device
 * set up before each test. Both tests sign driver1 in and add tractor T101 locally. One test
 * confirms the certify dialog if it shows, then runs the clock and starts by hand each service the
 * app requests until the login screen opens. It then checks that the server holds LOG_IN and
 * LOGOUT and that local transfers, drivers and the active driver are gone. The other seeds an ON
 * status on the server first and expects only a toast.
 */
package apptest;

import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import apollo.hos.LoginActivity;
import apollo.hos.R;
import bussinessLogic.DriverBL;
import bussinessLogic.TransferBL;
import bussinessLogic.VehicleProfileBL;
import helios.hos.ui.activity.VsMainActivity;
import modelClasses.VehicleProfile;
import stubs.hos.HosServer;
import utils.MySingleton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J31: driver1, signed in on tractor T101, logs out from the Vs main screen's drawer. */
@RunWith(HostRunner.class)
public class J31LogoutTest {
    /**
     * Holds every service built by runUntil, so tearDown can destroy them all.
     */
    private final List<ServiceController<? extends Service>> hosted = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
        AppHost.startServer();
        AppHost.device();
    }

    @After
    public void tearDown() {
        // Hosted services are destroyed before the server stops, in that order.
        hosted.forEach(ServiceController::destroy);
        AppHost.stopServer();
    }

    /** Signs driver1 in, puts him on T101 and opens the Vs main screen. */
    private VsMainActivity signedIn() throws Exception {
        AppHost.signIn();
        // Only a local vehicle profile is added; hosAssetId 201 is paired with tractor T101.
        VehicleProfile tractor = new VehicleProfile();
        tractor.setTractorNumber("T101");
        tractor.setHosAssetId(201);
        VehicleProfileBL.AddVehicleProfile(tractor);
        return Robolectric.buildActivity(VsMainActivity.class).setup().get();
    }

    /** Lets the clock run while the host starts the services the app asks for, until done. */
    private void runUntil(BooleanSupplier done) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric does not run started services by itself, so each pass builds and starts
        // every service intent queued since the last pass, then advances the clock 200 ms. At most
        // 400 passes (80 s of simulated time) run. The loop ends early once done is true and
        // returns without failing either way.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(s.getComponent().getClassName());
                // startCommand(0, 1) passes no flags and start id 1.
                hosted.add(Robolectric.buildService(cls, s).create().startCommand(0, 1));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // A short real sleep lets work on other threads move forward between passes.
            Thread.sleep(20);
        }
    }

    /**
     * True when the stub server's store holds an event with 101 in e5 and the given status in e20.
     */
    private static boolean serverHas(String status) {
        for (JsonElement e : HosServer.store().getAsJsonArray("events")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("e5").getAsInt() == 101 && status.equals(o.get("e20").getAsString())) return true;
        }
        return false;
    }

    private static void logout(VsMainActivity main) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
    }

    @Test
    public void pendingTransfersGoTheServerIsToldAndLocalDataIsCleared() throws Exception {
        VsMainActivity main = signedIn();
        // Without pending transfers, the zero count checked after logout would show nothing.
        assertTrue("transfers pending before logout", TransferBL.GetTransfersFromTransfer(101).size() > 0);

        logout(main);
        shadowOf(Looper.getMainLooper()).idle();
        // A certify dialog may or may not appear; when one shows, its positive button is pressed
        // so that logout goes on.
        Dialog certify = ShadowDialog.getLatestDialog();
        if (certify instanceof AlertDialog && certify.isShowing()) {
            ((AlertDialog) certify).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        List<String> started = new ArrayList<>();
        runUntil(() -> {
            // Each call drains the activities the main screen has started and keeps their class
            // names, so the loop stops once the login screen is among them.
            for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) started.add(i.getComponent().getClassName());
            return started.contains(LoginActivity.class.getName());
        });

        assertTrue("login screen opened", started.contains(LoginActivity.class.getName()));
        assertTrue("log-in event sent before logout", serverHas("LOG_IN"));
        assertTrue("server told of the logout", serverHas("LOGOUT"));
        assertEquals(0, TransferBL.GetTransfersFromTransfer(101).size());
        assertEquals(0, DriverBL.GetDrivers().size());
        assertNull(MySingleton.getInstance().getActiveDriver());
    }

    @Test
    public void driverOnDutyIsToldToGoOffDutyFirst() throws Exception {
        // The seeded event for 101 goes from OFF (e19) to ON (e20), with e4 set 600 s before now
        // in seconds, so after sign-in the driver's latest status is on duty.
        JsonObject onDuty = new JsonObject();
        onDuty.addProperty("e18", 5001);
        onDuty.addProperty("e4", System.currentTimeMillis() / 1000 - 600);
        onDuty.addProperty("e5", 101);
        onDuty.addProperty("e19", "OFF");
        onDuty.addProperty("e20", "ON");
        onDuty.addProperty("e25", 1);
        onDuty.addProperty("e27", 1);
        onDuty.addProperty("e28", 4);
        JsonArray events = new JsonArray();
        events.add(onDuty);
        // Replacing the store's events array leaves only this event on the server when the app
        // signs in.
        HosServer.store().add("events", events);
        VsMainActivity main = signedIn();

        logout(main);
        shadowOf(Looper.getMainLooper()).idle();

        // Logout is refused with the to_go_off toast. No screen opens, the driver stays stored,
        // and no LOGOUT reaches the server.
        assertEquals(main.getString(R.string.to_go_off), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(1, DriverBL.GetDrivers().size());
        assertTrue(!serverHas("LOGOUT"));
    }
}
