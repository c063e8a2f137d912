package apptest;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import apollo.hos.R;
import bussinessLogic.DriverBL;
import bussinessLogic.TransferBL;
import bussinessLogic.VehicleProfileBL;
import helios.hos.ui.activity.VsMainActivity;
import modelClasses.VehicleProfile;
import utils.MySingleton;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J31: the driver logs out from the Vs main screen's drawer. */
@RunWith(HostRunner.class)
public class J31LogoutTest {

    @Before
    public void setUp() throws Exception {
        J02LoginTest.newProcess();
        AppHost.startServer();
        J02LoginTest.device();
        Activity login = J02LoginTest.login("driver1", "pass1");
        J02LoginTest.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        VehicleProfile tractor = new VehicleProfile();
        tractor.setTractorNumber("T101");
        tractor.setHosAssetId(201);
        VehicleProfileBL.AddVehicleProfile(tractor);
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    @Test
    public void explore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent s;
        while ((s = shadowOf(app).getNextStartedService()) != null) System.out.println("SERVICE " + s);
        System.out.println("TRANSFERS " + TransferBL.GetTransfersFromTransfer(101).size());
        VsMainActivity main = Robolectric.buildActivity(VsMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        while ((s = shadowOf(app).getNextStartedService()) != null) System.out.println("SERVICE " + s);
        Menu menu = ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        menu.performIdentifierAction(R.id.nav_logout, 0);
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
        System.out.println(AppHost.describe(main));
        System.out.println("NEXT " + shadowOf(main).getNextStartedActivity());
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        System.out.println("DIALOG " + org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
        System.out.println("EVENTS " + stubs.hos.HosServer.store().get("events"));
        System.out.println("DRIVERS " + DriverBL.GetDrivers().size() + " active " + MySingleton.getInstance().getActiveDriver());
    }
}
