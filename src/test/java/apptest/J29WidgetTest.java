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
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.shadows.ShadowAppWidgetManager;

import apollo.hos.PrincipalActivity;
import apollo.hos.widget.AppWidget;

/** J29: the home-screen widget shows the signed-in driver's status and its buttons open the app. */
@RunWith(HostRunner.class)
public class J29WidgetTest {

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
    public void showsDriverAndOpensMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(AppWidget.class, R.layout.app_widget);
        idle();
        View shown = widgets.getViewFor(id);
        assertEquals("driver1", ((TextView) shown.findViewById(R.id.tvUserName)).getText().toString());
        assertEquals(app.getString(R.string.on_duty), ((TextView) shown.findViewById(R.id.btnOn)).getText().toString());
        shadowOf(app).clearNextStartedActivities();
        shown.findViewById(R.id.btnOn).performClick();
        idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(PrincipalActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("ON", opened.getAction());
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
