package apptest;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.util.function.BooleanSupplier;

import apollo.hos.HelpAndSupportActivity;
import apollo.hos.R;
import bussinessLogic.EldBL;
import bussinessLogic.VehicleProfileBL;
import helios.hos.ui.activity.VsMainActivity;
import modelClasses.ELD;
import modelClasses.VehicleProfile;
import utils.MySingleton;
import utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J27: help opens its page; the drawer's about and certification pages show the app's and device's data. */
@RunWith(HostRunner.class)
public class J27HelpTest {

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        login();
        VehicleProfile tractor = new VehicleProfile();
        tractor.setTractorNumber("T101");
        VehicleProfileBL.AddVehicleProfile(tractor);
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    @Test
    public void helpAboutAndCertificationPagesShow() throws Exception {
        HelpAndSupportActivity help = Robolectric.buildActivity(HelpAndSupportActivity.class).setup().get();
        assertFalse(shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl().isEmpty());

        VsMainActivity main = Robolectric.buildActivity(VsMainActivity.class).setup().get();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_about_eld, 0);
        idle();
        assertEquals(MySingleton.getInstance().getMobileId(), text(main, R.id.mtvEld));
        assertEquals(Utils.GetVersionName(), text(main, R.id.mtvAppVersion));
        assertFalse(text(main, R.id.mtvFirmware).isEmpty());

        drawer.getMenu().performIdentifierAction(R.id.nav_eld_certification, 0);
        idle();
        assertEquals(main.getString(R.string.text_fmcsa_information), text(main, R.id.mtvTitleInformation));
        assertFalse(text(main, R.id.mtvName).isEmpty());
        assertFalse(text(main, R.id.mtvRegistrationId).isEmpty());

        drawer.getMenu().performIdentifierAction(R.id.nav_help_and_support, 0);
        idle();
        assertFalse(shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl().isEmpty());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Signs driver1 in through the launcher's login screen against the server stand-in. */
    static void login() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ELD eld = new ELD();
        eld.setMobileId(MySingleton.getInstance().getMobileId());
        eld.setConfigured(1);
        EldBL.AddEld(eld);
        Activity login = AppHost.startLauncher();
        ((EditText) login.findViewById(R.id.etUser)).setText("driver1");
        ((EditText) login.findViewById(R.id.etPass)).setText("pass1");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        shadowOf(login).getNextStartedActivity();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        idle();
        assertTrue("timed out", done.getAsBoolean());
    }
}
