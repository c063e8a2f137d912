/*
 * Checks the diagnostic side of a linked PT device. After J24EcmDeviceTest.linkPtDevice links it,
 * one pass verifies the dashboard's checks, the storage malfunction, the trouble codes read and
 * reported through DTCCodeBL, and the firmware page. Two shorter tests sign in without a device.
 * One taps firmware upgrade; the other delivers a code report straight to ConnectionManager after
 * the code pages were paused and resumed. tearDown reuses J24's stopAll, so services and the link
 * started here are torn down the same way.
 */
package apptest;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.pt.sdk.DTCParam;
import com.pt.sdk.TrackerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import apollo.hos.DTCCodesActivity;
import apollo.hos.DiagnosticDashboardActivity;
import apollo.hos.FirmwareUpgradeActivity;
import apollo.hos.R;
import bussinessLogic.DTCCodeBL;
import bussinessLogic.EventBL;
import ecm.connection.ConnectionManager;
import helios.hos.ui.activity.VsMainActivity;
import modelClasses.dtc.DTCCodeReport;
import modelClasses.dtc.DTCReport;
import utils.Core;
import utils.MySingleton;
import utils.Utils;

import static apptest.AppHost.idle;
import static apptest.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J25: diagnostics: the device checks, trouble codes, a malfunction event, the firmware check. */
@RunWith(HostRunner.class)
public class J25DiagnosticsTest {

    @Before
    public void setUp() throws Exception {
        // Sign-in is left to each test, since the first one signs in through linkPtDevice.
        AppHost.startServer();
    }

    @After
    public void tearDown() {
        J24EcmDeviceTest.stopAll();
    }

    @Test
    public void checksTroubleCodesMalfunctionAndFirmware() throws Exception {
        Activity devices = J24EcmDeviceTest.linkPtDevice("driver1", "pass1", "PT30_4D5E");
        Intent toDashboard = shadowOf(devices).getNextStartedActivity();
        // The dashboard is built from the intent the device list started, so it gets the same
        // extras a real start would.
        Activity dash = Robolectric.buildActivity(DiagnosticDashboardActivity.class, toDashboard).setup().get();
        TrackerManager.setReadings(88.5, 200000, 5000.5, 1200);
        // The readings are sent after the dashboard exists, and waitFor polls until the engine
        // data check shows passed.
        waitFor(() -> text(dash, R.id.tvEngineData).equals(dash.getString(R.string.passed)));
        assertEquals(dash.getString(R.string.passed), text(dash, R.id.tvBluetooth));
        assertEquals(J24EcmDeviceTest.VIN, text(dash, R.id.tvVin));
        // 200,000 km is 124,274.55 miles; the label shows the whole number, without rounding up.
        assertEquals("124274 Miles", text(dash, R.id.tvOdometer));

        // Free storage at or below 1024 KB is a data recording malfunction, and the check fails.
        boolean lowStorage = Utils.StorageAvailable() <= 1024;
        waitFor(() -> lowStorage == EventBL.GetMalfunctionsLogged(MySingleton.getInstance().getMobileId())
                .contains(Core.MalfunctionCode.DATA_RECORDING));
        waitFor(() -> text(dash, R.id.tvStorageSpace).equals(dash.getString(lowStorage ? R.string.failure : R.string.passed)));

        // The codes page is open before any code is read, so it has to update when the report
        // arrives.
        Activity codes = Robolectric.buildActivity(DTCCodesActivity.class).setup().get();
        // The assertions below fix what the page is expected to show for this single code.
        TrackerManager.setTroubleCodes(DTCParam.BusType.J1939, true, "64000101");
        // What the DTC report schedule does: read the device's codes, then report them.
        ConnectionManager.getInstance().getDTCCodes();
        DTCCodeBL.checkDTCImages();
        idle();
        RecyclerView rv = codes.findViewById(R.id.rvCodes);
        // Measured and laid out so the row views exist for the text lookups.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 1000);
        assertEquals("100", text(codes, R.id.tvDTCCodeId));
        assertEquals("Engine Oil Pressure", text(codes, R.id.tvDTCCodeName));
        assertEquals("1", text(codes, R.id.tvFMI));

        // A new code read while no vehicle is chosen is stored and reported too.
        MySingleton.getInstance().setVehicleProfile(null);
        TrackerManager.setTroubleCodes(DTCParam.BusType.J1939, true, "64000101", "6E000101");
        ConnectionManager.getInstance().getDTCCodes();
        DTCCodeBL.checkDTCImages();
        // The last report holds both codes: the one read before and the new one.
        assertEquals(2, MySingleton.getInstance().getLastDTCReport().getCodes().size());

        Activity firmware = Robolectric.buildActivity(FirmwareUpgradeActivity.class).setup().get();
        // Polls until the firmware check ends with no upgrade available for the linked device.
        waitFor(() -> text(firmware, R.id.tvTitle).equals(firmware.getString(R.string.no_upgrade_available)));
    }

    /** Upgrade tapped while no device is connected: the error shows and the button can be tapped again. */
    @Test
    public void upgradeWithoutADeviceCanBeTappedAgain() throws Exception {
        AppHost.signIn();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FirmwareUpgradeActivity.class).putExtra("action", 1);
        Activity firmware = Robolectric.buildActivity(FirmwareUpgradeActivity.class, open).setup().get();
        // Nothing is connected, so the upgrade cannot proceed; the test only requires that the
        // button is enabled again afterwards.
        firmware.findViewById(R.id.btnUpgrade).performClick();
        idle();
        assertTrue(firmware.findViewById(R.id.btnUpgrade).isEnabled());
    }

    /** Codes read after the page was paused and resumed (a dialog over it) still show, classic and Vs. */
    @Test
    public void codesShowAfterThePageIsPausedAndResumed() throws Exception {
        AppHost.signIn();
        ActivityController<DTCCodesActivity> codes = Robolectric.buildActivity(DTCCodesActivity.class).setup();
        ActivityController<VsMainActivity> main = Robolectric.buildActivity(VsMainActivity.class).setup();
        ((NavigationView) main.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_dtc_code, 0);
        idle();
        codes.pause().resume();
        main.pause().resume();
        DTCReport report = new DTCReport();
        report.getCodes().add(new DTCCodeReport("100", "Engine Oil Pressure", 1, "", 1, 0));
        // onDTCCodes is called directly with a one-code report, skipping the device read.
        ConnectionManager.getInstance().onDTCCodes(report);
        idle();
        for (Activity page : new Activity[]{codes.get(), main.get()}) {
            RecyclerView rv = page.findViewById(R.id.rvCodes);
            assertEquals(View.VISIBLE, rv.getVisibility());
            // Each page must show its list with exactly the one code.
            assertEquals(1, rv.getAdapter().getItemCount());
        }
    }

    /**
     * Reads a TextView's text by id; a missing view or another view type fails the test with an
     * exception.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
