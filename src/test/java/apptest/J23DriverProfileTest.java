package apptest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.function.BooleanSupplier;

import apollo.hos.DriverProfileActivity;
import apollo.hos.R;
import bussinessLogic.DriverBL;
import bussinessLogic.EldBL;
import modelClasses.Driver;
import modelClasses.ELD;
import utils.KeyValueSpinner;
import utils.MySingleton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J23: the driver changes units, rule set and exemption on the profile screen and they are stored. */
@RunWith(HostRunner.class)
public class J23DriverProfileTest {

    @Before
    public void setUp() throws Exception {
        // Spinners select as on a device: the listener hears a change once, after layout
        // (Robolectric's default calls it on every setSelection, so the screen's listener, which
        // sets its own selection again, would call itself without end).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        AppHost.startServer();
        login();
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    @Test
    public void unitsRuleSetAndExemptionAreStored() throws Exception {
        DriverProfileActivity screen = Robolectric.buildActivity(DriverProfileActivity.class).setup().get();
        idle();
        ((Spinner) screen.findViewById(R.id.spinUnitsSet)).setSelection(1);
        Spinner ruleSets = screen.findViewById(R.id.spinRuleSet);
        ruleSets.setSelection(((KeyValueSpinner) ruleSets.getAdapter()).getIndexById(0));
        idle();
        screen.findViewById(R.id.cbAllowDriverExemption).performClick();
        ((Spinner) screen.findViewById(R.id.spExemptionReason)).setSelection(2);
        idle();
        screen.findViewById(R.id.btnSave).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) confirm.findViewById(R.id.etLocation)).setText("Springfield, IL");
        confirm.findViewById(R.id.btnSave).performClick();
        idle();

        Driver stored = DriverBL.GetDriver(101);
        assertEquals(2, stored.getDistanceUnitCode());
        assertEquals(0, stored.getRuleSet());
        assertTrue(stored.getExemption() > 0);
        assertTrue(screen.isFinishing());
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
