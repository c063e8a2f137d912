/*
 * Robolectric tests of the logbook screens, each run against a host server started in setUp and
 * stopped in tearDown, with a driver logged in anew for every test. Yesterday's duty statuses are
 * stored through J12EditLogTest.addEvent. They are then read back through VsLogsActivity, whose
 * static dates list the tests index directly, and through the details screen it starts. Other
 * tests cover the classic logbook's date picker across a recreate, the date shown after an arrow
 * and a pause/resume, and whether a chart point equals its source event.
 */
package apptest;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.TimeZone;

import apollo.hos.R;
import bussinessLogic.EventBL;
import helios.hos.adapters.VsDatesOfLogsAdapter;
import helios.hos.ui.activity.VsLogDetailsActivity;
import helios.hos.ui.activity.VsLogsActivity;
import modelClasses.Driver;

import static apptest.AppHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J11: yesterday's duty statuses (stored through EventBL) show in the logbook: the driver picks the
 * day in the list of log dates and its details show the chart and each status's total.
 */
@RunWith(HostRunner.class)
public class J11LogbookTest {

    /**
     * Set in setUp; its time zone fixes where yesterday's midnight falls.
     */
    private Driver driver;

    @Before
    public void setUp() throws Exception {
        // The host is started before login, so every test begins with a fresh server and session.
        AppHost.startServer();
        driver = J10RulesTest.login("driver1", "pass1");
    }

    @After
    public void tearDown() {
        // Stopped after each test so the next setUp can start it again.
        AppHost.stopServer();
    }

    /** The classic logbook's date picker, left open while the screen turns, shows again. */
    @Test
    public void theDatePickerSurvivesARotation() {
        org.robolectric.android.controller.ActivityController<apollo.hos.LogbookTabActivity> logbook =
                Robolectric.buildActivity(apollo.hos.LogbookTabActivity.class).setup();
        logbook.get().findViewById(R.id.bt_actual_date).performClick();
        // Idling lets the picker dialog show before the activity is recreated, as on a rotation.
        idle();
        logbook.recreate();
        idle();
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // After the recreate, the latest dialog must again be a DatePickerDialog that is showing.
        assertTrue(picker instanceof android.app.DatePickerDialog && picker.isShowing());
    }

    @Test
    public void aDayShowsItsChartAndTotals() throws Exception {
        // Yesterday 00:00 in the driver's zone; the leftover milliseconds are dropped when the
        // value is divided into seconds.
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone(driver.TimeZone()));
        day.add(Calendar.DATE, -1);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        long midnight = day.getTimeInMillis() / 1000;
        // Worked totals: OFF from the 23:00 event runs to 06:00 (6 h) and again from 12:00 to
        // 24:00 (12 h), giving 18:00. ON from 06:00 to 06:30 is 00:30. 13 × 1800 s is 06:30 and 21
        // × 1800 s is 10:30, so D is 04:00 and SB from 10:30 to 12:00 is 01:30, 24 h in all.
        J12EditLogTest.addEvent(driver, midnight - 3600, "OFF", 1);
        J12EditLogTest.addEvent(driver, midnight + 6 * 3600, "ON", 4);
        J12EditLogTest.addEvent(driver, midnight + 13 * 1800, "D", 3);        // 06:30 to 10:30 driving
        J12EditLogTest.addEvent(driver, midnight + 21 * 1800, "SB", 2);       // 10:30 to 12:00 sleeper berth
        J12EditLogTest.addEvent(driver, midnight + 12 * 3600, "OFF", 1);

        Activity logs = Robolectric.buildActivity(VsLogsActivity.class).setup().get();
        idle();
        RecyclerView list = logs.findViewById(R.id.rvLogs);
        // The second-to-last date is taken as yesterday; the next assertion checks that it equals
        // midnight in milliseconds, the unit dates holds.
        int yesterday = VsLogsActivity.dates.size() - 2;
        assertEquals(midnight * 1000, (long) VsLogsActivity.dates.get(yesterday));
        list.scrollToPosition(yesterday);
        // A RecyclerView under Robolectric binds no rows until it is measured and laid out. The
        // 5000 px height gives the scrolled-to row room; without it the lookup below returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        VsDatesOfLogsAdapter.ViewHolder row = (VsDatesOfLogsAdapter.ViewHolder) list.findViewHolderForAdapterPosition(yesterday);
        assertNotNull("the day is listed", row);
        // Tapping the date card starts the details screen; the shadow captures that intent instead
        // of launching it, and the intent is reused to build the details activity.
        row.getMcvDate().performClick();
        Intent details = shadowOf(logs).getNextStartedActivity();
        assertEquals(VsLogDetailsActivity.class.getName(), details.getComponent().getClassName());

        Activity screen = Robolectric.buildActivity(VsLogDetailsActivity.class, details).setup().get();
        idle();
        View chart = ((ViewGroup) screen.findViewById(R.id.chart_layout)).getChildAt(0);
        assertTrue("the day's chart", chart instanceof VsLogDetailsActivity.LogbookView);
        chart.layout(0, 0, 1000, 400);
        // Laying out the chart and drawing it onto an off-screen bitmap runs its drawing at 1000 ×
        // 400 before the totals are read.
        chart.draw(new Canvas(Bitmap.createBitmap(1000, 400, Bitmap.Config.ARGB_8888)));
        // startsWith accepts any text after HH:MM, and the message argument shows the actual text
        // on failure.
        assertTrue(text(screen, R.id.tvTotalOff), text(screen, R.id.tvTotalOff).startsWith("18:00"));
        assertTrue(text(screen, R.id.tvTotalD), text(screen, R.id.tvTotalD).startsWith("04:00"));
        assertTrue(text(screen, R.id.tvTotalON), text(screen, R.id.tvTotalON).startsWith("00:30"));
        assertTrue(text(screen, R.id.tvTotalSB), text(screen, R.id.tvTotalSB).startsWith("01:30"));
    }

    @Test
    public void theDayReachedByAnArrowStaysOnResume() throws Exception {
        // Setting up the list screen fills VsLogsActivity.dates, which POSITION indexes; size
        // minus two is yesterday, as in the test above.
        Robolectric.buildActivity(VsLogsActivity.class).setup();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VsLogDetailsActivity.class)
                .putExtra("POSITION", VsLogsActivity.dates.size() - 2);
        ActivityController<VsLogDetailsActivity> details = Robolectric.buildActivity(VsLogDetailsActivity.class, open).setup();
        Activity screen = details.get();
        screen.findViewById(R.id.acivEndArrow).performClick();
        String today = text(screen, R.id.mtvLogDate);
        // The date reached by the arrow must survive pause and resume, and the chart layout must
        // still hold one chart rather than gaining a second one on resume.
        details.pause().resume();
        idle();
        assertEquals(today, text(screen, R.id.mtvLogDate));
        assertEquals("one chart", 1, ((ViewGroup) screen.findViewById(R.id.chart_layout)).getChildCount());
    }

    /** A chart point built from an event is equal to that event, and no longer once the event's status changes. */
    @Test
    public void aPointEqualsTheEventItWasBuiltFrom() {
        // An unsaved event with only type, code and origin set; changing the code afterwards makes
        // isEqual false, so the code is part of the comparison.
        modelClasses.event.Event event = new modelClasses.event.Event();
        event.setEventType(1);
        event.setEventCode(3);
        event.setEventOrigin(2);
        modelClasses.PointLogbook point = EventBL.CreatePointLogbookFromEvent(event, driver,
                RuntimeEnvironment.getApplication(), 0, 86400, 1000, 400);
        assertTrue(point.isEqual(event));
        event.setEventCode(4);
        assertTrue(!point.isEqual(event));
    }

    /**
     * Throws if the id is missing or its view is not a TextView, which fails the calling test.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

}
