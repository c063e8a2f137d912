package apptest;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import apollo.hos.R;

import static apptest.AppHost.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import apollo.hos.LoginActivity;
import apollo.hos.PrincipalActivity;
import apollo.hos.widget.AppWidget;
import bussinessLogic.EventBL;
import helios.hos.ui.activity.VsChangeStatusActivity;
import modelClasses.event.Event;
import utils.MySingleton;

/** J29: the home-screen widget shows the signed-in driver's status and its buttons change it. */
@RunWith(HostRunner.class)
@Config(shadows = J29WidgetTest.PartialUpdateHost.class)
public class J29WidgetTest {

    /**
     * Android applies a partial update onto the widget as shown (and merges it into the views it
     * keeps); Robolectric's widget host drops it, so it is applied here as Android does.
     */
    @Implements(AppWidgetManager.class)
    public static class PartialUpdateHost extends ShadowAppWidgetManager {
        @Implementation
        protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
            views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
        }
    }

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    /** Taps the widget's view and returns the intent of the screen it opens. */
    private static Intent tap(View shown, int button) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();
        shown.findViewById(button).performClick();
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void placedBeforeLoginItsSleeperButtonChangesTheStatus() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(AppWidget.class, R.layout.app_widget);
        idle();
        assertEquals(LoginActivity.class.getName(), tap(widgets.getViewFor(id), R.id.btnSB).getComponent().getClassName());

        J07VehicleTest.loginWithTractor("driver2", "pass2");
        // the widget's periodic update
        widgets.getAppWidgetProviderFor(id).onUpdate(app, AppWidgetManager.getInstance(app), new int[]{id});
        idle();
        View shown = widgets.getViewFor(id);
        assertEquals("driver2", ((TextView) shown.findViewById(R.id.tvUserName)).getText().toString());
        assertEquals(app.getString(R.string.sleeper), ((TextView) shown.findViewById(R.id.btnSB)).getText().toString());
        Intent opened = tap(shown, R.id.btnSB);
        assertEquals(PrincipalActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("SB", opened.getAction());

        // Robolectric gives each activity an AppWidgetManager of its own that knows no widget, so
        // the screens opened from here are told of none.
        MySingleton.getInstance().getWidgetStatus().setmAppWidgetId(0);
        PrincipalActivity home = J07VehicleTest.start(PrincipalActivity.class, opened);
        Intent handed = shadowOf(home).getNextStartedActivity();
        assertEquals(VsChangeStatusActivity.class.getName(), handed.getComponent().getClassName());
        VsChangeStatusActivity change = J07VehicleTest.start(VsChangeStatusActivity.class, handed);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ((TextInputLayout) change.findViewById(R.id.tilLocation)).getEditText().setText("Springfield, IL");
        change.findViewById(R.id.mbSave).performClick();
        idle();
        Event last = EventBL.GetLastActiveDutyStatus(MySingleton.getInstance().getActiveDriver(), true);
        assertEquals("SB", EventBL.GetNewDutyStatus(last));
        assertEquals("T101", last.getTractorNumber());
    }

}
