/*
 * Drives a simulated ECM link end to end. After login and tractor selection, a Bluetooth scan
 * finds a PT device and links it. Its readings then pass through ECMDataManager into speed, VIN,
 * odometer and the driving event. Raw frames from the VNA, Raven and LMU drivers are also fed in
 * directly to check unit conversion and link loss. linkPtDevice, pickTractor and startServices are
 * static so other tests can reuse the same path. The running list they fill is shared with
 * stopAll, which tearDown calls after each test. startServices only picks up services the app has
 * already asked for, so it runs after login and tractor selection.
 */
package apptest;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pt.sdk.TrackerManager;
import com.raven.ravensdk.RavenELDRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import apollo.hos.DeviceListActivity;
import apollo.hos.DiagnosticDashboardActivity;
import apollo.hos.R;
import bussinessLogic.EventBL;
import distance.DistanceDataManager;
import distance.PUDistanceDataManager;
import ecm.connection.BluetoothConnectionManager;
import ecm.connection.ConnectionManager;
import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;
import ecm.data.IECMData;
import ecm.processors.lmu.LMUBluetoothDriver;
import ecm.processors.raven.RavenSdkDriver;
import ecm.processors.vna.VNABluetoothDriver;
import ecm.processors.vna.VNAGattBluetoothDriver;
import modelClasses.event.Event;
import services.BluetoothService;
import utils.Utils;

import static apptest.AppHost.idle;
import static apptest.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J24: an ECM device is scanned, linked, and its engine data reach ECMDataManager and the events. */
@RunWith(HostRunner.class)
public class J24EcmDeviceTest {

    /**
     * The VIN the PT stub is given in linkPtDevice; the VNA frame in vnaVinComesAsItsCharacters is
     * expected to yield the same text, and J25 checks that the dashboard shows it.
     */
    static final String VIN = "1FUJGLDR3CLBP8834";

    @Before
    public void setUp() throws Exception {
        // Only the server starts here; login, tractor choice and linking happen inside each test
        // that needs them, through linkPtDevice.
        AppHost.startServer();
    }

    @After
    public void tearDown() {
        // Also used by J25DiagnosticsTest, so any service a test started is destroyed and the
        // device unlinked before the server stops.
        stopAll();
    }

    /** Unlinks the device and stops the started services, as leaving the app does, then the server. */
    static void stopAll() {
        // The link is closed first, while BluetoothService and the other started services are
        // still alive.
        BluetoothConnectionManager.getInstance().disconnectDevice(true);
        // running is static, so clearing it after the destroys keeps one test's services out of
        // the next test's teardown.
        for (ServiceController<?> service : running) service.destroy();
        running.clear();
        // Lets work posted by the disconnect and the service destroys run before the server they
        // may call goes away.
        idle();
        AppHost.stopServer();
    }

    @Test
    public void deviceIsScannedLinkedAndItsEngineDataReachTheEvents() throws Exception {
        // The carrier lets ECM speed move the driver to driving.
        stubs.hos.HosServer.store().getAsJsonArray("clients").get(0).getAsJsonObject().addProperty("c6", 1);
        // Returns the device list screen; a successful link makes it start the diagnostic
        // dashboard, which is read from the shadow below rather than built.
        Activity next = linkPtDevice("driver1", "pass1", "PT30_4D5E");
        assertEquals(DiagnosticDashboardActivity.class.getName(),
                shadowOf(next).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ConnectionManager.getInstance().isDeviceConnected());
        assertEquals("PT30_4D5E", bussinessLogic.EldBL.GetELD().getDeviceName());

        // 96.56 km/h is about 60 mph and 200,000 km is taken as 124,274.55 miles, as the next
        // assertions expect; the VIN comes from setVin in linkPtDevice.
        TrackerManager.setReadings(96.56, 200000, 5000.5, 1200); // km/h, km, h, rpm
        assertEquals(124274.55, ECMDataManager.getInstance().getLastOdometer(), 0.01);
        assertEquals(60, BluetoothService.getLastSpeed().getValue(), 0.001);
        assertEquals(VIN, BluetoothService.getLastVINValue().getValue());
        // An odometer going back, or ahead faster than 120 mph allows, is not taken.
        TrackerManager.setReadings(96.56, 199000, 5000.5, 1200);
        // Both readings follow the accepted 200,000 km within moments: 199,000 is lower, and
        // 201,000 is about 621 miles ahead, far more than 120 mph covers in that time, so the last
        // odometer stays put.
        TrackerManager.setReadings(96.56, 201000, 5000.5, 1200);
        assertEquals(124274.55, ECMDataManager.getInstance().getLastOdometer(), 0.01);

        // Polls until driver 101's latest active duty status is D, which the 60 mph reading is
        // expected to bring about.
        waitFor(() -> "D".equals(EventBL.GetNewDutyStatus(EventBL.GetLastActiveDutyStatusChangeWithDriver(101))));
        Event driving = EventBL.GetLastActiveDutyStatusChangeWithDriver(101);
        // The driving event carries the last accepted odometer and engine hours, not the rejected
        // 199,000 or 201,000 km readings.
        assertEquals(124274.55, driving.getVehicleMiles(), 0.01);
        assertEquals(5000.5, driving.getElapsedEngineHours(), 0.001);
    }

    @Test
    public void otherDevicesReadingsComeInMilesAndHours() {
        // A VNA high-resolution odometer frame (PGN FEC1) counts 5 m: 40,000,000 counts are 200,000 km.
        ECMDataManager.getInstance().resetLastOdometer();
        // The reset clears the previous odometer, so this frame is taken as a first reading and
        // not checked against whatever an earlier test left in the singleton.
        VNABluetoothDriver.processData("0000060000FEC1FF0000005A6202");
        assertEquals(124274.55, ECMDataManager.getInstance().getLastOdometer(), 0.01);
        // A Raven engine runtime counts minutes: 300,000 minutes are 5000 hours.
        List<Double> hours = new ArrayList<>();
        List<Double> speeds = new ArrayList<>();
        // The listener stays registered on the ECMDataManager singleton and records only the speed
        // and engine-hour callbacks.
        ECMDataManager.getInstance().addDataListener(new IECMData() {
            public void OnEngineState(boolean isOn) {}
            public void OnOdometer(ECMDoubleValue value) {}
            public void OnRPM(ECMDoubleValue value, boolean isEngineOn) {}
            public void OnSpeed(ECMDoubleValue value) { speeds.add(value.getValue()); }
            public void OnTotalEngineHours(ECMDoubleValue value) { hours.add(value.getValue()); }
            public void OnVIN(ECMStringValue value) {}
        });
        RavenSdkDriver.getInstance().onLiveRecord(new RavenELDRecord(1, 0, null, 300000, null, null, null, null, null, null, null, null));
        // Exactly one value arrives, so the record triggers a single OnTotalEngineHours call.
        assertEquals(Arrays.asList(5000.0), hours);
        // A VNA wheel-speed frame (PGN FEF1) counts 1/256 km/h: 25,600 counts are 100 km/h.
        VNABluetoothDriver.processData("0000060000FEF1FF0000FF0064FFFFFFFFFF");
        // 100 km/h is 62.14 mph to two decimals, and the single entry shows the frame produced one
        // speed callback.
        assertEquals(Arrays.asList(62.14), speeds);
    }

    @Test
    public void vnaVinComesAsItsCharacters() {
        List<String> vins = new ArrayList<>();
        ECMDataManager.getInstance().addDataListener(new IECMData() {
            public void OnEngineState(boolean isOn) {}
            public void OnOdometer(ECMDoubleValue value) {}
            public void OnRPM(ECMDoubleValue value, boolean isEngineOn) {}
            public void OnSpeed(ECMDoubleValue value) {}
            public void OnTotalEngineHours(ECMDoubleValue value) {}
            public void OnVIN(ECMStringValue value) { vins.add(value.getValue()); }
        });
        // A VNA VIN frame (PGN FEEC): 10 header bytes, the VIN's text with its '*', a checksum byte.
        String frame = "001B060000FEECFF0000" + "3146554A474C445233434C4250383833342A" + "62";
        // First path: the frame is parsed straight from its hex text.
        VNABluetoothDriver.processData(frame);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:1A:2B:3C:4D:5F");
        // Second path: the GATT driver over a shadow device, where open() connects and the shadow
        // keeps the BluetoothGatt along with its callback.
        VNAGattBluetoothDriver driver = new VNAGattBluetoothDriver(device);
        driver.open();
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(UUID.fromString("F8287520-BD28-11E4-B64D-0002A5D5C51B"), 0, 0);
        // The same frame, with a C0 byte before and after it, arrives as a characteristic change
        // on that connection.
        data.setValue(Utils.hexStringToByteArray("C0" + frame + "C0"));
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, data);
        driver.close();
        // Two equal entries show that both paths decode the same VIN.
        assertEquals(Arrays.asList(VIN, VIN), vins);
    }

    @Test
    public void lmuReaderClosesWhenTheLinkDies() throws Exception {
        // The adapter is switched on before the driver opens its connection to the shadow device.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:1A:2B:3C:4D:60");
        LMUBluetoothDriver driver = new LMUBluetoothDriver(device, "");
        assertTrue(driver.open());
        // After run(), the private inputStream is replaced by reflection, so every later read or
        // available() call throws.
        driver.run();
        // The remote side is gone while the socket still reports connected: each stream call fails.
        java.lang.reflect.Field input = LMUBluetoothDriver.class.getDeclaredField("inputStream");
        input.setAccessible(true);
        input.set(driver, new InputStream() {
            public int available() throws IOException { throw new IOException("link lost"); }
            public int read() throws IOException { throw new IOException("link lost"); }
        });
        // Passes once the driver has closed itself after the stream errors, even though the socket
        // still reports connected.
        waitFor(() -> !driver.isOpen());
    }

    @Test
    public void ecmDistanceIsCountedOnceWhilePersonalUseListens() {
        // The three resets clear both totals and the previous odometer, so the first reading below
        // only sets a baseline.
        PUDistanceDataManager.getInstance().addDataListener();
        PUDistanceDataManager.getInstance().resetDistance();
        DistanceDataManager.getInstance().resetDistancesECM();
        ECMDataManager.getInstance().resetLastOdometer();
        long start = System.currentTimeMillis();
        // Three readings a minute apart, a mile each: two miles, each on both totals once.
        for (int i = 0; i < 3; i++)
            ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(124000 + i, new Date(start + i * 60000)));
        // 2.0 and not 4.0: each mile was added once, even with PUDistanceDataManager listening
        // too.
        assertEquals(2.0, DistanceDataManager.getInstance().getLastDistanceByECM().getValue(), 0.001);
        assertEquals(2.0, PUDistanceDataManager.getInstance().getLastDistanceInPU().getValue(), 0.001);
    }

    /**
     * Logs in, picks tractor T101 with its odometer, runs the services the app starts, then on the
     * device list screen it opens scans and links the PT device named; returns that screen.
     */
    static Activity linkPtDevice(String user, String pass, String deviceName, String... services) throws Exception {
        TrackerManager.setVin(VIN);
        // Login comes from J07VehicleTest and returns the vehicle profile intent; pickTractor
        // returns the intent that saving starts, which opens the device list below.
        Intent toDevices = pickTractor(J07VehicleTest.login(user, pass), "T101");
        // Without names, only AlarmService and BluetoothService run; any other service the app
        // asked for is dropped.
        startServices(services.length > 0 ? services : new String[]{"services.AlarmService", "services.BluetoothService"});
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth and the GPS provider are both switched on before the device list screen is
        // created.
        shadowOf(bt).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Activity screen = Robolectric.buildActivity(DeviceListActivity.class, toDevices).setup().get();
        screen.findViewById(R.id.btnScan).performClick();
        // Two devices are reported, and the one named Headset is not an ECM device, so only the PT
        // one may be listed.
        BluetoothDevice headset = bt.getRemoteDevice("00:1A:2B:3C:4D:00");
        shadowOf(headset).setName("Headset"); // not an ECM device: not listed
        BluetoothDevice pt = bt.getRemoteDevice("00:1A:2B:3C:4D:5E");
        shadowOf(pt).setName(deviceName);
        for (BluetoothDevice found : new BluetoothDevice[]{headset, pt})
            RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        // Lets the screen handle both ACTION_FOUND broadcasts before the list is read.
        idle();
        RecyclerView list = screen.findViewById(R.id.rvDevices);
        // A RecyclerView creates its child views only when measured and laid out; without this,
        // getChildCount would be 0.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        // One row means the headset was filtered out; clicking it starts linking the PT device.
        assertEquals(1, list.getChildCount());
        list.getChildAt(0).performClick();
        idle();
        return screen;
    }

    /** On the vehicle profile screen login opened: picks the tractor, enters the odometer, saves; returns the next screen. */
    static Intent pickTractor(Intent profile, String tractor) throws Exception {
        // The profile screen's class is taken from the intent login produced, so this works
        // whichever activity login opens.
        Activity vp = Robolectric.buildActivity(
                Class.forName(profile.getComponent().getClassName()).asSubclass(Activity.class), profile).setup().get();
        vp.findViewById(R.id.llSelectTractor).performClick();
        // Tapping the tractor row starts the selection screen for a result, and its intent is
        // needed again to hand that result back.
        Intent select = shadowOf(vp).getNextStartedActivityForResult().intent;
        Activity st = Robolectric.buildActivity(
                Class.forName(select.getComponent().getClassName()).asSubclass(Activity.class), select).setup().get();
        RecyclerView rows = st.findViewById(R.id.rvTractorList);
        // Rows come from the server, so this polls until the adapter has at least one.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (hasText(rows.getChildAt(i), " " + tractor))
                rows.getChildAt(i).findViewById(R.id.item_container).performClick();
        st.findViewById(R.id.btnSave).performClick();
        // Robolectric does not return results by itself: the selection screen's result code and
        // intent are handed to the profile screen with the original request intent.
        shadowOf(vp).receiveResult(select, shadowOf(st).getResultCode(), shadowOf(st).getResultIntent());
        ((EditText) vp.findViewById(R.id.etVisualOdometer)).setText("124000");
        ((EditText) vp.findViewById(R.id.etVisualOdometerConfirmation)).setText("124000");
        // Saving starts the next screen only after the save completes, so the following line polls
        // for it.
        vp.findViewById(R.id.btnSave).performClick();
        waitFor(() -> shadowOf(vp).peekNextStartedActivity() != null);
        // getNextStartedActivity also takes the intent off the shadow's queue, unlike
        // peekNextStartedActivity above.
        return shadowOf(vp).getNextStartedActivity();
    }

    /**
     * Depth-first search of v and its descendants for a TextView whose text ends with end; stops
     * at the first match and returns false when none has it.
     */
    private static boolean hasText(View v, String end) {
        if (v instanceof TextView && ((TextView) v).getText().toString().endsWith(end)) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (hasText(((ViewGroup) v).getChildAt(i), end)) return true;
        return false;
    }

    /**
     * Controllers of the services startServices created, kept so stopAll can destroy them; being
     * static, it outlives a test until stopAll clears it.
     */
    static final List<ServiceController<?>> running = new ArrayList<>();

    /** Runs, as Android would, the services the app asked to start, of those named (the rest stay unstarted). */
    static void startServices(String... names) {
        List<String> wanted = Arrays.asList(names);
        // Three rounds, each followed by idle(), let services started in one round request others,
        // which the next round picks up.
        for (int round = 0; round < 3; round++) {
            Intent next;
            // Each intent is taken off the shadow's queue even when skipped, so an unwanted
            // service is never started later.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                String cls = next.getComponent().getClassName();
                if (!wanted.contains(cls)) continue;
                try {
                    // create() then startCommand(0, 1) is the lifecycle Android runs for a started
                    // service, with 1 passed as the start id.
                    running.add(Robolectric.buildService(Class.forName(cls).asSubclass(android.app.Service.class), next)
                            .create().startCommand(0, 1));
                } catch (ClassNotFoundException e) {
                    // A requested class that does not exist fails the test instead of being
                    // skipped.
                    throw new AssertionError(e);
                }
            }
            idle();
        }
    }

}
