/*
 * Robolectric tests of certifying logs. The first logs driver1 in with a tractor and opens the
 * certify menu item on PrincipalActivity, then ticks all open days, agrees, draws a signature and
 * accepts. It then checks that one certification covers today and that no day is left open. The
 * second pins where a driver's day starts for one fixed instant. The third opens the same menu
 * item on VsMainActivity and checks that a hand tick followed by check-all selects each shown day
 * once. Each test runs after AppHost.newProcess() and AppHost.startServer(), and
 * AppHost.stopServer() runs after it.
 */
package apptest;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.List;

import apollo.hos.PrincipalActivity;
import apollo.hos.R;
import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.VehicleProfileBL;
import bussinessLogic.rulesets.EventManagerUtil;
import helios.hos.ui.activity.VsMainActivity;
import modelClasses.Driver;
import modelClasses.VehicleProfile;
import stubs.hos.HosServer;
import utils.MySingleton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13: the driver certifies the open days from the main screen's menu; a certification event is stored. */
@RunWith(HostRunner.class)
public class J13CertifyTest {

    @Before
    public void server() throws Exception {
        AppHost.newProcess();
        AppHost.startServer();
    }

    @After
    public void stop() {
        AppHost.stopServer();
    }

    @Test
    public void certifyOpenDays() throws Exception {
        // loginWithTractor returns the Intent the login flow would start next; a copy of it,
        // redirected to PrincipalActivity, starts the main screen directly with the same extras.
        Intent next = J07VehicleTest.loginWithTractor("driver1", "pass1");
        PrincipalActivity home = J07VehicleTest.start(PrincipalActivity.class, new Intent(next).setClass(RuntimeEnvironment.getApplication(), PrincipalActivity.class));
        Driver driver = MySingleton.getInstance().getActiveDriver();
        // today is the start of the driver's current day in epoch seconds, derived from now; the
        // stored certification is later looked for in the range today to today + 86400.
        long today = EventManagerUtil.GetStartingCycleTimestamp(driver, System.currentTimeMillis() / 1000);
        // The open days are read from the driver's acum record, so they reflect what login stored.
        List<Long> open = EventBL.getDatesForCertifying(DriverAcumBL.GetDriverAcum(driver.getHosDriverId()), driver);
        assertTrue("today (login event) is open for certifying: " + open, open.contains(today));

        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_certify_logs, 0);
        // Idling the main looper runs the work posted by the menu action, so the certify dialog is
        // showing before getLatestDialog reads it; the same idle follows each later click that
        // opens the next dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        ((MaterialCheckBox) list.findViewById(R.id.cbCheckAll)).setChecked(true);
        list.findViewById(R.id.mbCertify).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.mbAgree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog sign = (AlertDialog) ShadowDialog.getLatestDialog();
        SignaturePad pad = sign.findViewById(R.id.signature_pad);
        // The pad gets a real size, 400 by 200 pixels, before it is touched; each point of the
        // stroke below falls inside that area.
        pad.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        pad.layout(0, 0, 400, 200);
        long t = SystemClock.uptimeMillis();
        // Each row is action, x, y: press at (20, 20), move to (200, 120) and then (300, 60),
        // release at (300, 60).
        int[][] stroke = {{MotionEvent.ACTION_DOWN, 20, 20}, {MotionEvent.ACTION_MOVE, 200, 120}, {MotionEvent.ACTION_MOVE, 300, 60}, {MotionEvent.ACTION_UP, 300, 60}};
        for (int i = 0; i < stroke.length; i++)
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, stroke[i][0], stroke[i][1], stroke[i][2], 0));
        sign.findViewById(R.id.mbAccept).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one certification must fall in the one-day window from today to today + 86400
        // seconds.
        assertEquals("one certification of today stored", 1, EventBL.GetLastNCertification(driver.getHosDriverId(), today, today + 86400));
        // The open days are read again from a fresh acum record, so this sees what the
        // certification stored.
        assertTrue("no day left to certify", EventBL.getDatesForCertifying(DriverAcumBL.GetDriverAcum(driver.getHosDriverId()), driver).isEmpty());
        assertFalse(sign.isShowing());
    }

    /** The driver's day starts at midnight of the driver's zone, also when the device's date there differs (02:53 UTC is 21:53 Eastern the day before). */
    @Test
    public void dayStartsAtMidnightOfDriversZone() {
        // The same ANDROID_ID value appears as DEVICE in J14UnidentifiedTest.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Driver eastern = new Driver();
        eastern.setTimeZone("0");
        eastern.setStarting24hTime(0);
        // Worked: 1797476026 − 1797397200 = 78826 s, which is 21 h 53 min 46 s. The expected start
        // is therefore the midnight before 21:53 in the driver's zone, not the UTC midnight only 2
        // h 53 min 46 s back.
        assertEquals(1797397200L, EventManagerUtil.GetStartingCycleTimestamp(eastern, 1797476026L));
    }

    /** Vs: with two open days, one ticked by hand and then "check all", each day is selected once. */
    @Test
    public void vsCheckAllAfterATickSelectsEachDayOnce() throws Exception {
        // The one server event is stamped two days back (now − 2 × 86400 s); the row-count check
        // below requires at least two open days.
        JsonObject onDuty = new JsonObject();
        onDuty.addProperty("e18", 5001);
        onDuty.addProperty("e4", System.currentTimeMillis() / 1000 - 2 * 86400);
        onDuty.addProperty("e5", 101);
        onDuty.addProperty("e19", "OFF");
        onDuty.addProperty("e20", "ON");
        onDuty.addProperty("e24", 1);
        onDuty.addProperty("e27", 1);
        JsonArray events = new JsonArray();
        events.add(onDuty);
        // The event is placed in HosServer's store before AppHost.signIn(), so it is present when
        // the app signs in.
        HosServer.store().add("events", events);
        AppHost.signIn();
        VehicleProfile tractor = new VehicleProfile();
        tractor.setTractorNumber("T101");
        tractor.setHosAssetId(201);
        // The tractor profile is stored locally before VsMainActivity is built.
        VehicleProfileBL.AddVehicleProfile(tractor);
        VsMainActivity main = Robolectric.buildActivity(VsMainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_certify_logs, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView days = list.findViewById(R.id.rvLogs);
        // A RecyclerView creates its row views only once measured and laid out; without this
        // getChildCount() would be 0.
        days.measure(0, 0);
        days.layout(0, 0, 1000, 4000);
        assertTrue("two days or more open", days.getChildCount() >= 2);
        ((CompoundButton) days.getChildAt(0).findViewById(R.id.cbLogDate)).setChecked(true);
        ((MaterialCheckBox) list.findViewById(R.id.cbCheckAll)).setChecked(true);
        // The list is laid out again after check-all, so its rows and child count reflect the
        // rebinding.
        days.measure(0, 0);
        days.layout(0, 0, 1000, 4000);
        List<Long> selected = VsMainActivity.vsCertifyDateLogsAdapter.getSelectedDates();
        // The selection must have one entry per shown row.
        assertEquals(days.getChildCount(), selected.size());
        // A day ticked by hand and then added again by check-all would appear twice, making the
        // list larger than its HashSet.
        assertEquals(selected.size(), new HashSet<>(selected).size());
    }
}
