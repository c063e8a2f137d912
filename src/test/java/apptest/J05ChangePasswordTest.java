/*
 * Changes a driver's password through ChangePasswordActivity, opened from the login screen's link,
 * and checks the result in the server's store. change builds that screen from the intent the login
 * screen records, fills user, licence, password and confirmation, and presses Change.
 * serverPassword reads the first driver's password straight from the store, so the tests see the
 * server's side rather than the app's.
 */
package apptest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import apollo.hos.ChangePasswordActivity;
import apollo.hos.R;
import stubs.hos.HosServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J5: a driver changes the password from the login screen's link; the server's password changes. */
@RunWith(HostRunner.class)
public class J05ChangePasswordTest {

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

    /** Opens the change-password screen from the login screen, fills the form and presses Change. */
    private static Activity change(String user, String license, String password, String confirmation) throws Exception {
        Activity login = AppHost.startLauncher();
        login.findViewById(R.id.btnChangePassword).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ChangePasswordActivity.class.getName(), next.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(ChangePasswordActivity.class, next).setup().get();
        ((EditText) screen.findViewById(R.id.etUser)).setText(user);
        ((EditText) screen.findViewById(R.id.etDriverLicence)).setText(license);
        ((EditText) screen.findViewById(R.id.etPass)).setText(password);
        ((EditText) screen.findViewById(R.id.etPassConfirmation)).setText(confirmation);
        screen.findViewById(R.id.btnChangePassword).performClick();
        return screen;
    }

    private static String serverPassword() {
        // The first driver in the store is the one these tests use: driver1, licence D1000001,
        // password pass1 before any change.
        return HosServer.store().getAsJsonArray("drivers").get(0).getAsJsonObject().get("password").getAsString();
    }

    @Test
    public void serversPasswordChanges() throws Exception {
        Activity screen = change("driver1", "D1000001", "newpass1", "newpass1");
        String done = screen.getString(R.string.text_change_successfully);
        // The success message arrives in an alert dialog after the request; waiting on its text
        // keeps an earlier dialog from ending the wait.
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && done.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

        assertEquals(done, String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertEquals("newpass1", serverPassword());
    }

    @Test
    public void mismatchedOrEmptyFieldsAreRefused() throws Exception {
        // The mismatch is checked right after the click with no wait, so it is refused on the
        // screen itself.
        Activity screen = change("driver1", "D1000001", "newpass1", "newpass2");
        TextView error = screen.findViewById(R.id.tvLoginError);
        assertEquals(screen.getString(R.string.text_dont_match), error.getText().toString());

        ((EditText) screen.findViewById(R.id.etDriverLicence)).setText("");
        ((EditText) screen.findViewById(R.id.etPassConfirmation)).setText("newpass1");
        screen.findViewById(R.id.btnChangePassword).performClick();
        assertEquals(screen.getString(R.string.fill_all_fields), error.getText().toString());
        // Neither refused attempt changed the server: its password is still pass1.
        assertEquals("pass1", serverPassword());
    }
}
