package apptest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J20 documents. */
@RunWith(RobolectricTestRunner.class)
public class J20DocumentsTest {

    @Before
    public void server() throws Exception {
        AppHost.startServer();
    }

    @After
    public void stop() {
        AppHost.stopServer();
    }

    @Test
    public void login() throws Exception {
        Intent next = login("driver1", "pass1");
        System.out.println("NEXT " + next);
        System.out.println("DRIVERS " + bussinessLogic.DriverBL.GetDrivers().size());
    }

    /** Signs in through the launcher's login screen against the server stand-in; returns the screen it opens. */
    static Intent login(String user, String pass) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                bussinessLogic.controllers.PermissionController.getPermissions());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        Activity login = AppHost.startLauncher();
        ((EditText) login.findViewById(apollo.hos.R.id.etUser)).setText(user);
        ((EditText) login.findViewById(apollo.hos.R.id.etPass)).setText(pass);
        login.findViewById(apollo.hos.R.id.btnLogin).performClick();
        idle();
        AlertDialog configure = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("DIALOG " + configure + " " + (configure == null ? "" : configure.isShowing()));
        if (configure != null && configure.isShowing()) {
            configure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> bussinessLogic.EldBL.isELDConfigured());
            AlertDialog ok = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            if (ok != configure && ok.isShowing()) ok.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            login.findViewById(apollo.hos.R.id.btnLogin).performClick();
        }
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        System.out.println(AppHost.describe(login));
        return shadowOf(login).getNextStartedActivity();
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
