package apptest;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import apollo.hos.R;

import static apptest.AppHost.idle;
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
        AppHost.signIn();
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

}
