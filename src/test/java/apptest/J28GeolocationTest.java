package apptest;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.util.function.BooleanSupplier;

import apollo.hos.R;
import bussinessLogic.EldBL;
import modelClasses.ELD;
import utils.MySingleton;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import helios.hos.ui.activity.VsGeolocationActivity;
import modelClasses.geolocation.GeoLocation;

/** J28: the picker lists the driver's country, narrows it by search and returns the place tapped. */
@RunWith(HostRunner.class)
public class J28GeolocationTest {

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        login();
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    @Test
    public void searchAndPickReturnsThePlace() throws Exception {
        VsGeolocationActivity picker = Robolectric.buildActivity(VsGeolocationActivity.class).setup().get();
        RecyclerView list = picker.findViewById(R.id.rvLocations);
        int all = list.getAdapter().getItemCount();
        ((TextInputLayout) picker.findViewById(R.id.tilSearch)).getEditText().setText("dalla");
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(true, all > 1);
        list.measure(0, 0);
        list.layout(0, 0, 800, 1200);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        assertEquals(true, picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        GeoLocation chosen = (GeoLocation) result.getSerializableExtra("LOCATION");
        assertEquals("Dallas", chosen.getGeoGraphicalName());
        assertEquals("US", chosen.getCountryCode());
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
        org.junit.Assert.assertTrue("timed out", done.getAsBoolean());
    }
}
