/*
 * Signs in a support user from the login screen's support link, with a fresh process and server
 * per test. supportLogin stores a configured ELD, starts the launcher, follows the intent the
 * support button records into a LoginSupportActivity built from it, and submits the credentials
 * there. The tests check the intent the support login starts, the support flag in the session
 * singleton and what is stored from the server.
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

import apollo.hos.LoginSupportActivity;
import apollo.hos.R;
import apollo.hos.VehicleProfileActivity;
import bussinessLogic.AssetBL;
import bussinessLogic.EldBL;
import bussinessLogic.HosClientBL;
import modelClasses.ELD;
import utils.MySingleton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4: a support user signs in from the login screen's support link through the server stand-in. */
@RunWith(HostRunner.class)
public class J04SupportLoginTest {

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

    /** Opens the support screen from the login screen's link, types the credentials and presses Login. */
    private static Activity supportLogin(String user, String password) throws Exception {
        // A configured ELD with this device's mobile id, as AppHost.login stores, so the flow
        // starts from the plain login screen.
        ELD eld = new ELD();
        eld.setMobileId(MySingleton.getInstance().getMobileId());
        eld.setConfigured(1);
        EldBL.AddEld(eld);
        Activity login = AppHost.startLauncher();
        login.findViewById(R.id.btnSupport).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(LoginSupportActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric records started intents without launching them, so the support screen is
        // built by hand from the recorded intent.
        Activity support = Robolectric.buildActivity(LoginSupportActivity.class, next).setup().get();
        ((EditText) support.findViewById(R.id.etUser)).setText(user);
        ((EditText) support.findViewById(R.id.etPass)).setText(password);
        support.findViewById(R.id.btnLogin).performClick();
        return support;
    }

    @Test
    public void supportUserSignsInAndGetsTheCarriersAssets() throws Exception {
        Activity support = supportLogin("support", "support1");
        AppHost.waitFor(() -> shadowOf(support).peekNextStartedActivity() != null);

        Intent next = shadowOf(support).getNextStartedActivity();
        assertEquals(VehicleProfileActivity.class.getName(), next.getComponent().getClassName());
        // The support path marks the intent it starts with origin "support".
        assertEquals("support", next.getStringExtra("origin"));
        // The flag is expected only after a successful support sign-in; the failing test expects
        // it false.
        assertTrue(MySingleton.getInstance().isLoginSupport());
        assertEquals("Sample Freight LLC", HosClientBL.GetHosClientById(1).getCarrierName());
        assertEquals(4, AssetBL.GetAssets().size());
    }

    @Test
    public void wrongPasswordShowsTheServersError() throws Exception {
        // "driver" is not the support user's password in the server's store, so the server's error
        // text is shown and no screen is started.
        Activity support = supportLogin("support", "driver");
        TextView error = support.findViewById(R.id.tvLoginError);
        AppHost.waitFor(() -> error.getText().length() > 0);

        assertEquals("Invalid user name or password", error.getText().toString());
        assertNull(shadowOf(support).getNextStartedActivity());
        assertFalse(MySingleton.getInstance().isLoginSupport());
    }
}
