/*
 * Robolectric tests of adding and editing duty statuses, each run against a host server with a
 * freshly logged-in driver. yesterday() stores a fixed day of events and returns its midnight in
 * seconds. addStatus fills in and confirms the Vs add-status screen for that day, eventAt reads a
 * stored event back by exact timestamp, and addEvent, also used by J11, writes one duty status
 * through EventBL. Tests call yesterday() before any lookup, because the events it stores are what
 * the add-status screen, eventAt and the chart edit work on. The remaining tests exercise
 * refusals: an equal neighbouring status, a short assignment reason and an empty odometer.
 */
package apptest;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import apollo.hos.EditLogActivity;
import apollo.hos.LogbookTabActivity;
import apollo.hos.R;
import apollo.hos.adapters.LogListAdapter;
import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import helios.hos.ui.activity.VsAddEditStatusActivity;
import interfaces.IDelegateLogListOnclick;
import modelClasses.Driver;
import modelClasses.event.Event;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import utils.Core;
import utils.MySingleton;

import static apptest.AppHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * J12: on yesterday's log (ON 06:00, driving 06:30 to 16:30, OFF) the driver adds a sleeper-berth status at
 * 12:30 with an annotation on the Vs add-status screen; the event is stored with it and the day is
 * recomputed (6 h of driving left in the shift).
 */
@RunWith(HostRunner.class)
public class J12EditLogTest {

    /**
     * Logged in anew for each test; its id, client, time zone and rule set go into every stored
     * event.
     */
    private Driver driver;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        driver = J10RulesTest.login("driver1", "pass1");
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    @Test
    public void anAddedStatusIsStoredWithItsAnnotationAndTheDayRecomputed() throws Exception {
        // Stores the fixture day; 25 × 1800 s after this midnight is 45000 s, the 12:30 that
        // addStatus picks.
        long midnight = yesterday();
        EditLogActivity screen = addStatus(midnight, 2); // SB
        // Polls for up to 200 rounds of idle plus 25 ms (about 5 s) and stops as soon as the
        // screen is finishing, rather than relying on a single idle.
        for (int i = 0; i < 200 && !screen.isFinishing(); i++) {
            idle();
            Thread.sleep(25);
        }
        // The latest toast goes into the message, so a refusal shown instead of a close is visible
        // on failure.
        assertTrue("the screen closes once the day is recomputed; shown: " + ShadowToast.getTextOfLatestToast(), screen.isFinishing());

        Event added = eventAt(midnight + 25 * 1800);
        assertNotNull("the SB at 12:30 is stored", added);
        assertEquals("SB", added.getNewDriverStatus());
        assertEquals("Lunch break at the yard", added.getRemark());
        // Driving from 06:30 up to the 12:30 SB spans 6 h, and the shift accumulator must read 6.0
        // within 0.01.
        assertEquals(6.0, DriverAcumBL.GetDriverAcum(driver.getHosDriverId()).getDrvShiftAcum(), 0.01);
    }

    /** A status equal to the one that follows it (OFF before OFF) is refused and nothing is stored. */
    @Test
    public void aStatusEqualToItsNeighbourIsRefused() throws Exception {
        long midnight = yesterday();
        // The next stored status after 12:30 is the fixture's OFF at 16:30, so an added OFF would
        // sit right before an equal status.
        EditLogActivity screen = addStatus(midnight, 1); // OFF
        idle();
        // The refusal comes as a toast with this error string; nothing is stored at 12:30 and the
        // screen stays open.
        assertEquals(screen.getString(R.string.error_not_valid_status), ShadowToast.getTextOfLatestToast());
        assertNull(eventAt(midnight + 25 * 1800));
        assertTrue(!screen.isFinishing());
    }

    /** A driving event with two trailers but a single plate opens for editing. */
    @Test
    public void anEventWithTwoTrailersAndOnePlateOpens() throws Exception {
        // 13 × 1800 s is the fixture's 06:30 driving event. Two trailer numbers joined by & with a
        // single plate is the case under test, and the edited event is passed unsaved in the EVENT
        // extra.
        Event driving = eventAt(yesterday() + 13 * 1800);
        driving.setTrailer2Number("T2&T3");
        driving.setTrailer2Plate("P2");
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), VsAddEditStatusActivity.class)
                .putExtra("EVENT", driving);
        EditLogActivity screen = Robolectric.buildActivity(VsAddEditStatusActivity.class, edit).setup().get();
        idle();
        // Opening counts as success if the screen has not finished itself.
        assertTrue(!screen.isFinishing());
    }

    /** Assigning an automatic driving row to the co-driver: a reason under 4 characters keeps the dialog open with the error. */
    @Test
    public void assignWithShortReasonKeepsTheDialogOpen() throws Exception {
        // Built in memory only, never stored: a driving row with origin 1 and a co-driver id, used
        // as the row to assign.
        Event drive = new Event();
        drive.setHosDriverId(driver.getHosDriverId());
        drive.setTimestamp(yesterday() + 13 * 1800);
        drive.setNewDriverStatus("D");
        drive.setEventType(EventType.DUTY_STATUS.ordinal());
        drive.setEventCode(3);
        drive.setEventOrigin(1);
        drive.setHosCoDriverId(102);
        // A bare activity hosts the adapter's views and the dialog it opens.
        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LogListAdapter adapter = new LogListAdapter(screen, new ArrayList<>(List.of(drive)), driver);
        // A one-element array lets the anonymous observer record the remark, since it can capture
        // only effectively final locals; null means the observer was never called.
        String[] assigned = {null};
        adapter.setObserver(new IDelegateLogListOnclick() {
            public void eventOnClickEditLog(int position) { }
            public void eventOnRemoveClick(int position) { }
            public void eventOnClickAddAnnotation(int position) { }
            public void eventOnAssignClick(int position, Event event, Driver coDriver, String remark) { assigned[0] = remark; }
        });
        // A null convertView makes getView inflate a fresh row, whose assign icon opens the
        // AlertDialog read back next.
        adapter.getView(0, null, new FrameLayout(screen)).findViewById(R.id.ivAssignLog).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText reason = dialog.findViewById(R.id.etReasonTextArea);
        // Two characters is under the four-character minimum, so the positive button must set the
        // error and keep the dialog open.
        reason.setText("ab");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(dialog.isShowing());
        assertEquals(screen.getString(R.string.remark_validation), String.valueOf(reason.getError()));
        assertNull(assigned[0]);
        // A valid reason reaches the observer unchanged and dismisses the dialog.
        reason.setText("Co-driver drove");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Co-driver drove", assigned[0]);
        assertTrue(!dialog.isShowing());
    }

    /** On the classic logbook chart, an edit of the ON at 06:00 with the odometer left empty is refused with a message. */
    @Test
    public void aChartEditWithAnEmptyOdometerIsRefused() throws Exception {
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone(driver.TimeZone()));
        // yesterday() both stores the fixture day and supplies its midnight, which is turned from
        // seconds back into milliseconds.
        day.setTimeInMillis(yesterday() * 1000);
        LogbookTabActivity logbook = Robolectric.buildActivity(LogbookTabActivity.class).setup().get();
        // Calls the picker callback directly with no picker view and an empty tag; Calendar's
        // month is zero-based, matching what a date picker passes.
        logbook.eventDatePicked(null, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), "");
        idle();
        ViewGroup chart = logbook.findViewById(R.id.chart_layout);
        // The chart is laid out and drawn so its event icons have positions before edit mode is
        // turned on.
        chart.getChildAt(0).layout(0, 0, 1000, 400);
        chart.getChildAt(0).draw(new Canvas(Bitmap.createBitmap(1000, 400, Bitmap.Config.ARGB_8888)));
        logbook.findViewById(R.id.editLog).performClick();
        logbook.findViewById(R.id.llRemark).performClick();
        chart.getChildAt(2).performClick(); // the icon of the ON at 06:00
        idle();
        // Location and reason are filled in so that the empty odometer is the only thing left to
        // refuse.
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.etLocation)).setText("Springfield Terminal, IL");
        ((EditText) edit.findViewById(R.id.etReasonTextArea)).setText("Odometer was misread");
        ((EditText) edit.findViewById(R.id.etOdometer)).setText("");
        edit.findViewById(R.id.btConfirmChanges).performClick();
        idle();
        assertEquals(logbook.getString(R.string.error_odometer_cant_be_zero_or_empty), ShadowToast.getTextOfLatestToast());
    }

    /** Yesterday: OFF, ON 06:00, driving 06:30 to 16:30, OFF; gives yesterday's midnight. */
    private long yesterday() {
        // Milliseconds are cleared as well, so midnight × 1000 is an exact millisecond midnight.
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone(driver.TimeZone()));
        day.add(Calendar.DATE, -1);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long midnight = day.getTimeInMillis() / 1000;
        // The OFF at 23:00 the day before sets the status the day opens with; 13 × 1800 s is 06:30
        // and 33 × 1800 s is 59400 s, or 16:30. Each call stores all four events again, so a test
        // calls it only once.
        addEvent(driver, midnight - 3600, "OFF", 1);
        addEvent(driver, midnight + 6 * 3600, "ON", 4);
        addEvent(driver, midnight + 13 * 1800, "D", 3);
        addEvent(driver, midnight + 33 * 1800, "OFF", 1);
        return midnight;
    }

    /** On the add-status screen of that day (as the log details open it): status, 12:30, location, annotation, confirm. */
    private EditLogActivity addStatus(long midnight, int statusIndex) {
        // EVENT_DATE is the day in milliseconds that the screen adds to.
        Intent add = new Intent(RuntimeEnvironment.getApplication(), VsAddEditStatusActivity.class)
                .putExtra("EVENT_DATE", midnight * 1000);
        EditLogActivity screen = Robolectric.buildActivity(VsAddEditStatusActivity.class, add).setup().get();
        idle();
        ((Spinner) screen.findViewById(R.id.spStatus)).setSelection(statusIndex);
        // Sets 12:30 through the time-picker callback with a null view and the picker's tag.
        screen.eventTimePicked(null, 12, 30, "timePicker");
        ((EditText) screen.findViewById(R.id.etLocation)).setText("Springfield Terminal, IL");
        ((EditText) screen.findViewById(R.id.etReasonTextArea)).setText("Lunch break at the yard");
        // An odometer the screen has already filled is kept; only an empty one gets 1000.
        if (((EditText) screen.findViewById(R.id.etOdometer)).getText().length() == 0) {
            ((EditText) screen.findViewById(R.id.etOdometer)).setText("1000");
        }
        // Returns right after the confirm without waiting; callers idle or poll before checking
        // the result.
        screen.findViewById(R.id.btConfirmChanges).performClick();
        return screen;
    }

    private Event eventAt(long timestamp) {
        // Queries from one second before the target and returns the first event whose timestamp
        // matches exactly, or null when none does.
        for (Event e : EventBL.GetEventsByTimestamps(driver.getHosDriverId(), timestamp - 1, 0)) {
            if (e.getTimestamp() == timestamp) {
                return e;
            }
        }
        return null;
    }

    /** Stores a driver-entered duty status of the driver, on the vehicle of the profile (J11 uses it too). */
    static void addEvent(Driver driver, long timestamp, String status, int code) {
        // Event type, status, origin and header type are stored as enum ordinals, so reordering
        // those enums changes the stored values.
        addEvent(driver, timestamp, status, EventType.DUTY_STATUS.ordinal(), code);
    }

    static void addEvent(Driver driver, long timestamp, String status, int type, int code) {
        Event e = new Event();
        // Fills the fields a stored event carries: device mobile id, driver and client, header
        // type EVENT, an ACTIVE status, driver-entered origin and the driver's rule set.
        e.setMobileId(MySingleton.getInstance().getMobileId());
        e.setHosDriverId(driver.getHosDriverId());
        e.setHosClientId(driver.getHosClientId());
        e.setTimestamp(timestamp);
        e.setNewDriverStatus(status);
        e.setType(Core.HeaderType.EVENT.ordinal());
        e.setEventType(type);
        e.setEventCode(code);
        e.setEventStatus(EventStatus.ACTIVE.ordinal());
        e.setEventOrigin(EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
        e.setHosRuleSetId(driver.getRuleSet());
        EventBL.SetVehicleProfileInfo(e, Boolean.FALSE); // tractor T101, as a status change records it
        // AddEvent must return a positive value; otherwise the calling test fails here, before any
        // screen opens.
        assertTrue(EventBL.AddEvent(e) > 0);
    }

}
