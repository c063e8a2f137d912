package apptest;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1: the app starts from the manifest's launcher and the login screen shows its user-name and password fields. */
@RunWith(HostRunner.class)
public class LoginScreenTest {

    @Before
    public void server() throws Exception {
        AppHost.startServer();
    }

    @After
    public void stop() {
        AppHost.stopServer();
    }

    @Test
    public void launcherShowsLoginFields() throws Exception {
        assertEquals("utils.MyApplication", RuntimeEnvironment.getApplication().getClass().getName());
        assertEquals("apollo.hos.LoginActivity", AppHost.launcherActivity());

        // first start: the user grants what the app asks for (else its permission dialog covers the screen)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(bussinessLogic.controllers.PermissionController.getPermissions());
        Activity login = AppHost.startLauncher();

        View user = login.findViewById(apollo.hos.R.id.etUser);
        View pass = login.findViewById(apollo.hos.R.id.etPass);
        assertNotNull("user-name field", user);
        assertNotNull("password field", pass);
        assertTrue(user instanceof EditText);
        assertTrue(pass instanceof EditText);
        assertTrue("user-name field shown", user.isShown());
        assertTrue("password field shown", pass.isShown());
    }
}
