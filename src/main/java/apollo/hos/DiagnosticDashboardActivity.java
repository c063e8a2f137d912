/*
 * Runs a device self-check screen that rates battery, storage, GPS, firmware, VIN, the Bluetooth
 * link and four engine readings as passed or failed, on both a list and a gauge-style dashboard. A
 * background TaskControl loop repaints every check every 5 seconds. ECMDataManager and
 * BluetoothConnectionManager also push readings to the activity, which registers with them in
 * onCreate and unregisters in onDestroy. Most checks write a shared boolean flag inside a
 * runOnUiThread block. updateEngineState folds the four engine flags into engineDataOk, and
 * updateOtherFeatures folds everything into diagOk, which ends the loop early. onResume starts the
 * loop, onStop cancels it, and Continue routes to login, unidentified-log review, carrier-edit
 * review or the main screen.
 */
package apollo.hos;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import bussinessLogic.EventBL;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.ConnectionManager;
import ecm.connection.IBluetoothListener;
import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;
import ecm.data.IECMData;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import modelClasses.Driver;
import modelClasses.GPSLocation;
import modelClasses.UnidentifiedLog;
import modelClasses.event.Event;

import services.BluetoothService;
import services.GPSService;

import tasks.AsyncTaskExecutorService;

import utils.Core;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

/**
 * Acts as its own swipe-to-refresh handler, ECM data listener and Bluetooth listener, so a
 * pull-down, a new engine reading and a link loss all feed the same update methods.
 */
public class DiagnosticDashboardActivity extends MyActivity implements SwipeRefreshLayout.OnRefreshListener, IECMData, IBluetoothListener {
    private static final String TAG = "DiagnosticDashboardActivity";

    /**
     * Where the screen was opened from. It is read in onCreate with "principal" as the default,
     * and goToNextActivity uses it to decide whether the unidentified-log and carrier-edit checks
     * run.
     */
    private String origin;
    /**
     * Overall pass result recomputed by updateOtherFeatures. TaskControl stops polling once it
     * reads true, and doDiagnostic and the Test button reset it to false before new work.
     */
    private boolean diagOk = false;
    /**
     * Timestamp format for the list rows and dashboard time labels, including the zone name.
     * SimpleDateFormat is not thread-safe, and both formatters are only used inside runOnUiThread
     * blocks.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm:ss a (z)", Locale.US);
    /**
     * Clock format without the zone, used only by updateClockTime.
     */
    private final SimpleDateFormat dateFormat2 = new SimpleDateFormat("hh:mm:ss a", Locale.US);
    /**
     * Current polling task. onRefresh cancels the previous one before starting another, so an
     * older loop is told to stop before a new one writes the same views.
     */
    private TaskControl taskControl = null;
    /**
     * Set from the "login" extra. When true, goToNextActivity runs the review checks whatever the
     * origin is.
     */
    private Boolean isFromLogin = false;
    SwipeRefreshLayout swipeRefreshLayout;
    LinearLayout llStatusEH;
    LinearLayout llStatusEngine;
    ImageView ivSpeed;
    ImageView ivRpm;
    LinearLayout llStatusSpeed;
    LinearLayout llStatusRpm;
    LinearLayout llStatusOdometer;
    /**
     * Last fresh odometer reading, stored unconverted by updateLastOdometer. On ATBS devices that
     * send no engine hours, updateLastEngineHours derives an engine-hours figure from it.
     */
    ECMDoubleValue odo = null;
    View viewDashboard;
    View viewSpeedIndicator;
    View viewRpmIndicator;
    TextView tvSpeedDash;
    TextView tvSpeedTime;
    TextView tvClock;
    TextView tvVinText;
    TextView tvRpmDash;
    TextView tvRpmTime;
    TextView tvEngineHoursDash;
    TextView tvEngineTime;
    TextView tvOdometerDash;
    TextView tvOdometerTime;
    ImageView ivEngineState;
    ImageView ivBatteryLevelDash;
    ImageView ivBluetooth;
    ImageView ivLocation;
    ImageView ivStorage;
    TextView tvFirmwareDash;

    private TextView tvLocationAvailability;
    private TextView tvStorageSpace;
    private TextView tvBatteryLevel;
    private TextView tvBluetooth;
    private TextView tvEngineData;
    private TextView tvRpm;
    private TextView tvOdometer;
    private TextView tvSpeed;
    private TextView tvEngineHours;
    private TextView tvFirmware;
    private TextView tvBluetoothLabel;
    private TextView tvVin;
    private Button btnTest;
    private Button btnContinue;
    private Button btnScan;

    /**
     * True only when rpmOk, odometerOk, speedOk and engHoursOk are all true. updateEngineState
     * recomputes it on the UI thread.
     */
    boolean engineDataOk;
    /**
     * Per-check flags written by the update methods and read by updateEngineState and
     * updateOtherFeatures. cleanUI leaves them untouched, so they keep their last values until the
     * next reading, or until updateBluetoothState(false) clears the engine ones.
     */
    boolean rpmOk = false;
    boolean odometerOk = false;
    boolean speedOk = false;
    boolean engHoursOk = false;
    boolean locationOk = false;
    boolean storageOk = false;
    boolean batteryOk = false;
    boolean btConnectionOk = false;

    /**
     * Device last reported by BluetoothConnectionManager.getDevice. Null fails the Bluetooth row,
     * but in updateOtherFeatures it lifts the engine-data requirement.
     */
    BluetoothDevice device = null;

    /**
     * Previous needle positions: lastSpeed is in the displayed unit (mph or km/h) and lastRpm is
     * in thousands of rpm, so each animation starts from where the needle was.
     */
    double lastSpeed = 0;
    double lastRpm = 0;


    /**
     * Reads the launch extras, binds views and listeners, and registers for ECM and Bluetooth
     * callbacks. The first diagnostic run is started by onResume, which follows.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnostic_dashboard);
        setTitle(getString(R.string.diagnostic));
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            origin = bundle.getString("origin", "principal");
            isFromLogin = bundle.getBoolean("login",false);
        }

        // LoadingUI must run before LoadingEvent, because the click listeners go on buttons that
        // LoadingUI looks up; reversing the two would dereference null fields.
        LoadingUI();
        LoadingEvent();

        // Registered here and removed only in onDestroy, so readings keep repainting views while
        // the activity is stopped but not destroyed.
        ECMDataManager.getInstance().addDataListener(this);
        BluetoothConnectionManager.getInstance().addListener(this);
    }

    /**
     * Wires the three buttons: Test reruns the checks, Continue leaves when GPS is on, and Scan
     * opens the device picker.
     */
    private void LoadingEvent() {
        btnTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing diagOk is required: doInBackground tests it before the first pass, so a
                // true value left from an earlier run would make the new loop exit without
                // running.
                diagOk = false;
                cleanUI();
                onRefresh();

                // Continue is enabled at once here, whereas onResume keeps it disabled until the
                // task finishes.
                btnContinue.setEnabled(true);
            }
        });

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the GPS provider switch is checked here. Other failed rows do not block
                // continuing.
                boolean gpsEnable = Utils.IsGPSProviderEnabled();
                if (gpsEnable) {
                    goToNextActivity();
                } else {
                    Toast.makeText(DiagnosticDashboardActivity.this, getString(R.string.enable_gps_provider), Toast.LENGTH_LONG).show();

                    // The location row is forced to failure and Continue is disabled until the
                    // Test button or the end of a polling task enables it again.
                    tvLocationAvailability.setText(R.string.failure);
                    tvLocationAvailability.setTextColor(Color.RED);
                    btnContinue.setEnabled(false);
                }
            }
        });

        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the device picker tagged with origin "diagnostic" and closes this screen,
                // so coming back means a new activity and a new diagnostic.
                Intent intent = new Intent(DiagnosticDashboardActivity.this, DeviceListActivity.class);
                intent.putExtra("origin", "diagnostic");

                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Looks up every view, wires swipe refresh, starts the initial needle animations and shows the
     * Scan button only when Bluetooth is configured.
     */
    private void LoadingUI() {
        tvLocationAvailability = findViewById(R.id.tvLocationAvailavility);
        tvStorageSpace = findViewById(R.id.tvStorageSpace);
        tvBatteryLevel = findViewById(R.id.tvBatteryLevel);
        tvBluetooth = findViewById(R.id.tvBluetooth);
        tvEngineData = findViewById(R.id.tvEngineData);
        tvRpm = findViewById(R.id.tvRPM);
        tvOdometer = findViewById(R.id.tvOdometer);
        tvSpeed = findViewById(R.id.tvSpeed);
        tvEngineHours = findViewById(R.id.tvEngineHours);
        tvFirmware = findViewById(R.id.tvFirmware);

        btnTest = findViewById(R.id.btnTest);
        btnContinue = findViewById(R.id.btnContinue);
        btnScan = findViewById(R.id.btnScan);

        // Label of the Bluetooth row. updateBluetoothConnection hides it together with the row
        // when Bluetooth is not configured.
        tvBluetoothLabel = findViewById(R.id.textView4);
        tvVin = findViewById(R.id.tvVin);

        // Dashboard widgets are searched inside viewDashboard because several ids, such as
        // tvSpeed, tvOdometer and tvFirmware, also name the list rows. Scoping the search keeps
        // the two sets apart.
        viewDashboard = findViewById(R.id.viewDashboard);

        ivSpeed = viewDashboard.findViewById(R.id.ivSped);
        ivRpm = viewDashboard.findViewById(R.id.ivRpm);
        viewSpeedIndicator = viewDashboard.findViewById(R.id.viewSpeedIndicator);
        viewRpmIndicator = viewDashboard.findViewById(R.id.viewRpmIndicator);

        tvSpeedDash = viewDashboard.findViewById(R.id.tvSpeed);
        tvSpeedTime = viewDashboard.findViewById(R.id.tvSpeedTime);
        tvClock = viewDashboard.findViewById(R.id.tvClock);
        tvVinText = viewDashboard.findViewById(R.id.tvVinText);
        tvRpmDash = viewDashboard.findViewById(R.id.tvRpm);
        tvRpmTime = viewDashboard.findViewById(R.id.tvRpmTime);
        tvEngineHoursDash = viewDashboard.findViewById(R.id.tvEngine);
        tvEngineTime = viewDashboard.findViewById(R.id.tvEngineTime);
        tvOdometerDash = viewDashboard.findViewById(R.id.tvOdometer);
        tvOdometerTime = viewDashboard.findViewById(R.id.tvOdometerTime);
        tvFirmwareDash = viewDashboard.findViewById(R.id.tvFirmware);
        ivLocation = viewDashboard.findViewById(R.id.ivLocation);
        ivStorage = viewDashboard.findViewById(R.id.ivStorage);
        ivBluetooth = viewDashboard.findViewById(R.id.ivBluetooth);
        ivBatteryLevelDash = viewDashboard.findViewById(R.id.ivBatteryLevel);
        ivEngineState = viewDashboard.findViewById(R.id.ivEngineState);

        llStatusSpeed = viewDashboard.findViewById(R.id.llStatusSpeed);
        llStatusRpm = viewDashboard.findViewById(R.id.llStatusRpm);
        llStatusEngine = viewDashboard.findViewById(R.id.llStatusEngine);
        llStatusEH = viewDashboard.findViewById(R.id.llStatusEH);
        llStatusOdometer = viewDashboard.findViewById(R.id.llStatusOdometer);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        // Pulling down calls onRefresh, the same entry point used by onResume and the Test button.
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorScheme(android.R.color.holo_red_dark, android.R.color.holo_blue_dark,
                android.R.color.holo_green_light, android.R.color.holo_red_light);
        swipeRefreshLayout.setSize(100);

        // Plays the move_indicator_speed and move_indicator_rpm animations on the two needles
        // before any reading arrives.
        startAnimation(0,270);

        if (Utils.isBluetoothConfig()) {
            btnScan.setVisibility(View.VISIBLE);
        }
        else {
            btnScan.setVisibility(View.GONE);
        }
    }

    /**
     * Blanks the list rows and resets the dashboard readouts and status bars to white before a
     * manual re-test. The ok flags are not reset here.
     */
    private void cleanUI() {
        tvLocationAvailability.setText("");
        tvStorageSpace.setText("");
        tvBatteryLevel.setText("");
        tvBluetooth.setText("");
        tvSpeedDash.setText("");
        tvSpeedDash.setTextColor(Color.rgb(255, 255, 255));
        llStatusSpeed.setBackgroundColor(Color.rgb(255, 255, 255));

        tvSpeedTime.setText("");
        tvRpmDash.setText("");
        tvRpmDash.setTextColor(Color.rgb(255, 255, 255));
        llStatusRpm.setBackgroundColor(Color.rgb(255, 255, 255));

        tvRpmTime.setText("");
        tvOdometerDash.setText("");
        tvOdometerDash.setTextColor(Color.rgb(255, 255, 255));
        llStatusOdometer.setBackgroundColor(Color.rgb(255, 255, 255));

        tvOdometerTime.setText("");
        tvEngineHoursDash.setText("");
        tvEngineHoursDash.setTextColor(Color.rgb(255, 255, 255));
        llStatusEH.setBackgroundColor(Color.rgb(255, 255, 255));

        tvEngineTime.setText("");
        llStatusEngine.setBackgroundColor(Color.rgb(255, 255, 255));
        // The VIN row falls back to the bare label with a colon until updateVin fills it.
        tvVin.setText(getString(R.string.text_dash_vin)+":");
    }

    /**
     * The devices menu is inflated only when Bluetooth is configured. The method returns true
     * either way.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();

        if (Utils.isBluetoothConfig()) {
            inflater.inflate(R.menu.diagnostic, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        // Same route as the Scan button: device picker with origin "diagnostic", then finish.
        // Every item returns true, including ids other than DevicesMenu.
        if (id == R.id.DevicesMenu) {
            Intent intent = new Intent(this, DeviceListActivity.class);
            intent.putExtra("origin", "diagnostic");
            startActivity(intent);
            finish();
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Cancels the polling loop when the screen leaves view. A new one starts in onResume.
     */
    @Override
    public void onStop() {
        if (taskControl != null) {
            taskControl.cancel();
            taskControl = null;
        }
        super.onStop();
    }

    /**
     * Mirrors the registrations made in onCreate, so the managers stop calling into a destroyed
     * activity.
     */
    @Override
    public void onDestroy() {
        ECMDataManager.getInstance().removeDataListener(this);
        BluetoothConnectionManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * Continue stays disabled until TaskControl.onPostExecute enables it, that is, until the
     * polling loop ends.
     */
    @Override
    public void onResume() {
        super.onResume();

        btnContinue.setEnabled(false);
        onRefresh();
    }

    /**
     * One polling pass, run on the TaskControl background thread: diagOk is cleared, the engine
     * state is repainted, then every other check is repainted and diagOk recomputed. If an
     * exception stops the pass before the recompute, diagOk stays false and the loop keeps going.
     */
    private void doDiagnostic(){
        diagOk = false;

        try {
            updateEngineState();
            updateOtherFeatures();
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".doDiagnostic: ", e.getMessage());
        }
    }

    /**
     * Chooses the next screen. Without an active driver it shows a confirmation dialog and then
     * opens LoginActivity with origin "diagnostic". With a driver it may route through review
     * screens first.
     */
    private void goToNextActivity() {
        Driver driver = MySingleton.getInstance().getActiveDriver();
        if (driver == null) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            // set dialog message
            alertDialogBuilder
                    .setCancelable(false)
                    .setTitle("")
                    .setMessage(getString(R.string.device_ready))
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            Bundle bundle = new Bundle();
                            bundle.putString("origin", "diagnostic");
                            Intent intent = new Intent(DiagnosticDashboardActivity.this, LoginActivity.class);

                            intent.putExtras(bundle);
                            startActivity(intent);
                            finish();
                        }
                    });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();
            // show it
            alertDialog.show();
        } else {
            Intent intent = null;
            // Review screens are considered only after login or for an origin other than
            // principal, vehicle_profile and devices_list. Example: origin "principal" with login
            // false goes straight to PrincipalActivity, while origin "diagnostic" runs the checks
            // below.
            if (this.isFromLogin || (!("principal".equals(origin) || "vehicle_profile".equals(origin) || "devices_list".equals(origin)))) {
                String deviceId = MySingleton.getInstance().getMobileId();

                String vehicleId = MySingleton.getInstance().getVehicleProfile().getTractorNumber();

                // Unidentified logs for this driver, mobile id and tractor number take priority.
                // Any entry opens UnidentifiedListActivity before carrier edits are looked at.
                List<UnidentifiedLog> unAssignmentEvent = EventBL.GetUnidentifiedEventsLogsList(driver.getHosDriverId(), deviceId, vehicleId);

                if (unAssignmentEvent.size() > 0) {
                    intent = new Intent(this, UnidentifiedListActivity.class);
                } else {
                    List<Event> carrierEditEvents = EventBL.GetCarrierEditEvents(driver.getHosDriverId());

                    // A null carrier-edit list is treated like an empty one and leads to the main
                    // screen.
                    if (carrierEditEvents != null && carrierEditEvents.size() > 0) {
                        intent = new Intent(this, CarrierEditListActivity.class);
                    } else {
                        intent = new Intent(this, PrincipalActivity.class);
                    }
                }
            } else {
                intent = new Intent(this, PrincipalActivity.class);
            }

            if (intent != null) {
                // finish removes this screen, so Back from the next activity does not return to
                // the diagnostic.
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Sets batteryOk and the battery row and icon from Utils.BatteryLevel. Called off the UI
     * thread, the block runs later and outside this try, so the flag changes after the method
     * returns and errors inside the block are not caught here.
     */
    private void updateBatteryLevel() {
        try {
            runOnUiThread(() -> {
                // A battery reading below 15 fails and clears batteryOk.
                if (Utils.BatteryLevel() < 15) {
                    batteryOk = false;
                    tvBatteryLevel.setText(getString(R.string.failure));
                    tvBatteryLevel.setTextColor(Color.RED);
                    ivBatteryLevelDash.setImageResource(R.drawable.battery_down);
                }
                else {
                    tvBatteryLevel.setText(getString(R.string.passed));
                    tvBatteryLevel.setTextColor(Color.rgb(0, 153, 0));
                    batteryOk = true;
                    ivBatteryLevelDash.setImageResource(R.drawable.battery_ok);
                }
            });
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".updateBatteryLevel: ", e.getMessage());
        }
    }

    /**
     * Without Bluetooth configuration the row is hidden and btConnectionOk and the engine flags
     * are left as they are. With it, a missing device and a dropped link both go through
     * updateBluetoothState(false), which clears the engine flags.
     */
    private void updateBluetoothConnection() {
        if (!Utils.isBluetoothConfig()) {
            tvBluetooth.setVisibility(View.GONE);
            tvBluetoothLabel.setVisibility(View.GONE);
            ivBluetooth.setVisibility(View.GONE);
        }
        else {
            ivBluetooth.setVisibility(View.VISIBLE);
            BluetoothConnectionManager bluetoothConnectionManager = BluetoothConnectionManager.getInstance();
            // Kept in a field because updateOtherFeatures reads it right after this call to decide
            // whether engine data is required.
            device = BluetoothConnectionManager.getDevice();
            if(device==null){
                updateBluetoothState(false);
                return;
            }

            btConnectionOk = bluetoothConnectionManager.isDeviceConnected();
            updateBluetoothState(btConnectionOk);
        }
    }

    /**
     * On success only the Bluetooth row turns green; the engine flags are left to the reading
     * callbacks. On failure the four engine flags are cleared on the calling thread before any UI
     * work is posted, so the updateEngineState block queued last finds them false and shows the
     * engine as failed.
     */
    private void updateBluetoothState(boolean isConnected) {
        if (isConnected) {
            runOnUiThread(() -> {
                tvBluetooth.setText(getString(R.string.passed));
                tvBluetooth.setTextColor(Color.rgb(0, 153, 0));
                ivBluetooth.setImageResource(R.drawable.bluetooth_ok);
            });
        } else {
            speedOk = false;
            rpmOk = false;
            odometerOk = false;
            engHoursOk = false;

            runOnUiThread(() -> {
                tvBluetooth.setText(getString(R.string.failure));
                tvBluetooth.setTextColor(Color.RED);
                ivBluetooth.setImageResource(R.drawable.bluetooth_error);
            });
            // Each readout is reset to the missing state with its default unit. These helpers only
            // repaint views; they do not change the flags cleared above.
            updateLastSpeedStatus(false, 0, getString(R.string.mph), "");
            updateLastRPMStatus(false, 0, "");
            updateLastOdometerStatus(false, 0, getString(R.string.miles), "");
            updateEngineHoursStatus(false, 0, "");
            updateEngineState();
        }
    }

    /**
     * Shows the current device time on the dashboard clock. It refreshes once per polling pass and
     * on each speed reading, since both go through updateOtherFeatures.
     */
    private void updateClockTime() {
        try {
            runOnUiThread(() -> {
                final String time = dateFormat2.format(System.currentTimeMillis());
                tvClock.setText(time);
            });
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".updateClockTime: ", e.getMessage());
        }
    }

    /**
     * Paints the engine-hours list row and dashboard readout from the given status and leaves
     * engHoursOk alone. A true status formats the value to one decimal, so 1234.56 becomes
     * "1234.6" plus the hours label, in green. A false status shows the missing text in red and
     * blanks the time.
     */
    private void updateEngineHoursStatus(boolean isOk, double val, String lastUpdate) {
        runOnUiThread(() -> {
            String title = getString(R.string.missing);
            String time = lastUpdate;
            int color = Color.RED;
            if (isOk) {
                title = String.format(Locale.US, "%.1f", val) + " " + getString(R.string.hours);
                color = Color.rgb(0, 153, 0);
            } else
                time = "";

            tvEngineHours.setText(title);
            tvEngineHours.setTextColor(color);

            tvEngineHoursDash.setText(title);
            tvEngineHoursDash.setTextColor(color);
            tvEngineTime.setText(time);
            llStatusEH.setBackgroundColor(color);
        });
    }

    /**
     * Recomputes engineDataOk inside the UI-thread block, so the result reflects whatever the
     * blocks queued before it have set. It then paints the engine row, icon and status bar.
     */
    private void updateEngineState() {
        try {
            runOnUiThread(() -> {
                engineDataOk = rpmOk && odometerOk && speedOk && engHoursOk;

                if (engineDataOk) {
                    tvEngineData.setText(getString(R.string.passed));
                    tvEngineData.setTextColor(Color.rgb(0, 153, 0));
                    ivEngineState.setImageResource(R.drawable.check_engine_ok);
                    llStatusEngine.setBackgroundColor(Color.rgb(0, 153,0));
                } else {
                    tvEngineData.setText(getString(R.string.failure));
                    tvEngineData.setTextColor(Color.RED);
                    ivEngineState.setImageResource(R.drawable.check_engine);
                    llStatusEngine.setBackgroundColor(Color.RED);
                }
            });
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".updateEngineState: ", e.getMessage());
        }
    }

    /**
     * Reads the version from ConnectionManager: an empty string shows "not available" on the list
     * and a dash on the dashboard. No flag is set, so firmware never affects diagOk.
     */
    private void updateFirmware() {
        try {
            runOnUiThread(() -> {
                final String firmware = ConnectionManager.getInstance().getFirmwareVersion();
                if (firmware.isEmpty()) {
                    tvFirmware.setText(getString(R.string.not_available));
                    tvFirmwareDash.setText(String.format("%s: -", getString(R.string.firmware)));
                } else {
                    tvFirmware.setText(firmware);
                    tvFirmwareDash.setText(String.format("%s: %s", getString(R.string.firmware), firmware));
                }
            });
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".updateFirmware: ", e.getMessage());
        }
    }

    /**
     * Handles an engine-hours reading. A null reading or a non-positive timestamp falls back, on
     * ATBS devices only, to the cached odometer divided by 30: an odo value of 3000 shows 100.0
     * hours with the odometer's timestamp. Other devices show missing. A valid reading counts only
     * if it is fresh, and then it sets engHoursOk.
     */
    private void updateLastEngineHours(ECMDoubleValue val, long now) {
        try {
            runOnUiThread(() -> {
                if (val == null || val.getTimestamp().getTime() <= 0) {
                    Core.BTDeviceType deviceType = ConnectionManager.getInstance().getDeviceType("");
                    if (deviceType == Core.BTDeviceType.ATBS) {
                        // odo is set only by a fresh odometer reading, so this fallback shows
                        // missing until one has arrived on this activity instance.
                        if (odo != null) {
                            tvEngineHours.setText(String.format("%s - %s %s", dateFormat.format(odo.getTimestamp().getTime()), odo.getValue() / 30, getString(R.string.hours)));
                            tvEngineHours.setTextColor(Color.rgb(0, 153, 0));

                            engHoursOk = true;

                            tvEngineHoursDash.setText(String.format("%s %s", odo.getValue() / 30, getString(R.string.hours)));
                            tvEngineHoursDash.setTextColor(Color.rgb(0, 153, 0));
                            tvEngineTime.setText(dateFormat.format(odo.getTimestamp().getTime()));
                            llStatusEH.setBackgroundColor(Color.rgb(0, 153, 0));
                        }
                        else{
                            updateEngineHoursStatus(false, 0, "");
                        }
                    } else {
                        updateEngineHoursStatus(false, 0, "");
                    }
                } else {
                    // If "now" minus 2 minutes is bigger than Value timestamp... then it doesn't show
                    if ((now - 120) >= (val.getTimestamp().getTime() / 1000)) {
                        // Age rule shared by all four engine readings, with now in seconds: for
                        // now = 1000 and a timestamp of 880000 ms (880 s), 1000 - 120 = 880 is not
                        // below 880, so the reading is rejected, while 881000 ms would pass. Only
                        // readings less than 120 seconds old are shown.
                        updateEngineHoursStatus(false, 0, "");
                    } else {
                        // The list row prints the raw double while the dashboard rounds it to one
                        // decimal.
                        tvEngineHours.setText(String.format("%s - %s %s", dateFormat.format(val.getTimestamp().getTime()), val.getValue(), getString(R.string.hours)));
                        tvEngineHours.setTextColor(Color.rgb(0, 153, 0));

                        engHoursOk = true;

                        tvEngineHoursDash.setText(String.format("%s %s", String.format(Locale.US, "%.1f", val.getValue()), getString(R.string.hours)));
                        tvEngineHoursDash.setTextColor(Color.rgb(0, 153, 0));
                        tvEngineTime.setText(dateFormat.format(val.getTimestamp().getTime()));
                        llStatusEH.setBackgroundColor(Color.rgb(0, 153, 0));
                    }
                }
            });
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".updateLastEngineHours: ", e.getMessage());
        }
    }


    /**
     * Shows an odometer reading, converted to kilometres when the driver's distance unit code is 2
     * and truncated to a whole number, so 12345.9 miles shows as 12345 miles. A fresh reading sets
     * odometerOk and caches the unconverted reading in odo for the engine-hours fallback.
     */
    private void updateLastOdometer(ECMDoubleValue val, long now) {
        try {
            runOnUiThread(() -> {
                // If Value is null or zero, don't show any data
                String unitDistance = getString(R.string.miles);
                // A zero timestamp marks the reading as empty, not a zero value. A negative
                // timestamp passes this test and is then rejected by the age check, because now -
                // 120 is always above a negative second count.
                if (val == null || val.getTimestamp().getTime() == 0)
                    updateLastOdometerStatus(false, 0, unitDistance, "");
                else {
                    // Without an active driver the default miles are kept.
                    Driver driver = MySingleton.getInstance().getActiveDriver();
                    int value = (int)val.getValue();

                    if(driver != null && driver.getDistanceUnitCode() == 2){
                        unitDistance = getString(R.string.kilometers);
                        value = (int)Utils.ConvertMilesToKm(val.getValue());
                    }

                    // If "now" minus 2 minutes is bigger than Value timestamp... then it doesn't show
                    if ((now - 120) >= (val.getTimestamp().getTime() / 1000)) {
                        // Stale readings use the same 120-second rule as engine hours and show
                        // missing in the chosen unit.
                        updateLastOdometerStatus(false, 0, unitDistance, "");
                    } else {
                        odometerOk = true;

                        odo = val;

                        updateLastOdometerStatus(true,
                                value,
                                unitDistance,
                                dateFormat.format(val.getTimestamp().getTime()));
                    }
                }
            });
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".updateLastOdometer: ", e.getMessage());
        }
    }

    /**
     * Paints the odometer row as "time - value unit" and the dashboard as "value unit" in green,
     * or shows the missing text in red with the time blanked. odometerOk is left alone.
     */
    private void updateLastOdometerStatus(boolean isOk, int val, String distanceUnit, String lastUpdate) {
        runOnUiThread(() -> {
            String title = getString(R.string.missing);
            String time = lastUpdate;
            String dashTitle = getString(R.string.missing);
            int color = Color.RED;

            if (isOk) {
                title = time + " - " + val + " " + distanceUnit;
                dashTitle = val + " " + distanceUnit;
                color = Color.rgb(0, 153, 0);
            } else
                time = "";

            tvOdometer.setText(title);
            tvOdometer.setTextColor(color);

            tvOdometerDash.setText(dashTitle);
            tvOdometerDash.setTextColor(color);
            tvOdometerTime.setText(time);
            llStatusOdometer.setBackgroundColor(color);
        });
    }

    /**
     * Shows an RPM reading and moves the RPM needle, and only fresh readings set rpmOk. The scale
     * puts 7000 rpm at 270 degrees: the reading is divided by 1000 and multiplied by 270/7, so
     * 3500 rpm gives 3.5 × 38.57 = 135 degrees.
     */
    private void updateLastRPM(ECMDoubleValue val, long now) {

        try {
            runOnUiThread(() -> {
                // If Value is null or zero, don't show any data
                if (val == null || val.getTimestamp().getTime() == 0)
                    updateLastRPMStatus(false, 0, "");
                else {
                    // If "now" minus 2 minutes is bigger than Value timestamp... then it doesn't show
                    if ((now - 120) >= (val.getTimestamp().getTime() / 1000)) {
                        updateLastRPMStatus(false, 0, "");
                    } else {
                        rpmOk = true;

                        // The displayed RPM is truncated, so 812.7 shows as 812.
                        updateLastRPMStatus(true,
                                (int) val.getValue(),
                                dateFormat.format(val.getTimestamp().getTime()));

                        double rprometerVal = val.getValue()/1000;

                        //270 --> 7000 rpm

                        float oldAngleRpm = (float)lastRpm*(270f/7f);
                        float currentMaxAngle = (float)rprometerVal*(270f/7f);

                        // Within the scale, the animation runs from the smaller to the larger of
                        // the old and new angles, and lastRpm takes the new reading.
                        if (currentMaxAngle >= 0 && currentMaxAngle <= 270) {
                            if (lastRpm <= rprometerVal) //clockwise
                                startRotateRpm(oldAngleRpm, currentMaxAngle);
                            else //anticlockwise
                                startRotateRpm(currentMaxAngle, oldAngleRpm);

                            lastRpm = rprometerVal;
                        } else if ((rprometerVal * (270f/7f)) > 270){
                            startRotateRpm(oldAngleRpm, 270);
                        }
                    }
                }
            });
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".updateLastRPM: ", e.getMessage());
        }
    }

    /**
     * Paints the RPM row as "time - value rpm" and the dashboard as "value rpm" in green, or shows
     * the missing text in red with the time blanked. rpmOk is left alone.
     */
    private void updateLastRPMStatus(boolean isOk, int val, String lastUpdate) {
        runOnUiThread(() -> {
            String dashTitle = getString(R.string.missing);
            String title = getString(R.string.missing);
            String time = lastUpdate;
            int color = Color.RED;

            if (isOk) {
                dashTitle = val + " " + getString(R.string.rpm);
                title = time + " - " + val + " " + getString(R.string.rpm);
                color = Color.rgb(0, 153, 0);
            } else
                time = "";

            tvRpm.setText(title);
            tvRpm.setTextColor(color);

            tvRpmDash.setText(dashTitle);
            tvRpmDash.setTextColor(color);
            tvRpmTime.setText(time);
            llStatusRpm.setBackgroundColor(color);
        });
    }

    /**
     * Shows a speed reading in mph, or km/h when the driver's distance unit code is 2, truncated
     * to a whole number, and moves the speed needle. A fresh reading sets speedOk; staleness
     * follows the same 120-second rule as engine hours.
     */
    private void updateLastSpeed(ECMDoubleValue val, long now) {
        try {
            runOnUiThread(() -> {
                // If Value is null or zero, don't show any data
                if (val == null || val.getTimestamp().getTime() == 0)
                    updateLastSpeedStatus(false, 0, getString(R.string.mph), "");
                else {
                    Driver driver = MySingleton.getInstance().getActiveDriver();

                    String type = getString(R.string.mph);
                    int value = (int) val.getValue();

                    if (driver != null && driver.getDistanceUnitCode() == 2) {
                        //Km
                        type = getString(R.string.kmh);
                        value = (int)Utils.ConvertMilesToKm(val.getValue());
                    }

                    // If "now" minus 2 minutes is bigger than Value timestamp... then it doesn't show
                    if ((now - 120) >= (val.getTimestamp().getTime() / 1000)) {
                        updateLastSpeedStatus(false, 0, type, "");
                    } else {
                        speedOk = true;
                        updateLastSpeedStatus(true,
                                value,
                                type,
                                dateFormat.format(val.getTimestamp().getTime()));

                        // Convert speed to gauge angle (270 degrees is the end of the scale)
                        float angleOld = (float) lastSpeed * 2.0833333f;
                        // The factor 2.0833333 maps about 129.6 display units onto 270 degrees, so
                        // 60 gives about 125 degrees. value is already converted, so the needle
                        // tracks the displayed unit rather than the raw reading.
                        float angle = value * 2.0833333f;

                        // Same handling as the RPM needle: within range the smaller angle comes
                        // first and lastSpeed takes the new value. Past the scale end the needle
                        // sweeps to 270 without updating lastSpeed, and negative angles start
                        // nothing.
                        if (angle >= 0 && angle <= 270) {
                            if (lastSpeed <= value) //clockwise
                                startRotateSpeed(angleOld, angle);
                            else  //anticlock wise
                                startRotateSpeed(angle, angleOld);

                            lastSpeed = value;
                        } else if (angle > 270) {
                            startRotateSpeed(angleOld, 270);
                        }
                    }
                }
            });
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".updateLastSpeed: ", e.getMessage());
        }
    }

    /**
     * Paints the speed row as "time - value unit" and the dashboard as "value unit" in green, or
     * shows the missing text in red with the time blanked. speedOk is left alone.
     */
    private void updateLastSpeedStatus(boolean isOk, int val, String speedUnit, String lastUpdate) {
        runOnUiThread(() -> {
            String dash = getString(R.string.missing);
            String title = getString(R.string.missing);
            String time = lastUpdate;
            int color = Color.RED;

            if (isOk) {
                title = time + " - " + val + " " + speedUnit;
                dash = val + " " + speedUnit;
                color = Color.rgb(0, 153, 0);
            } else
                time = "";

            tvSpeed.setText(title);
            tvSpeed.setTextColor(color);
            tvSpeedDash.setText(dash);
            tvSpeedDash.setTextColor(color);

            tvSpeedTime.setText(time);

            llStatusSpeed.setBackgroundColor(color);
        });
    }


    /**
     * Passes only when the GPS provider is enabled and GPSService has a location whose longitude
     * is not exactly 0.0. A location with zero longitude fails like a missing one, and locationOk
     * follows the result.
     */
    private void updateLocation() {
        try {
            runOnUiThread(() -> {
                final GPSLocation currentLocation = GPSService.getGpsLocation();

                if (Utils.IsGPSProviderEnabled() && currentLocation != null && currentLocation.getLongitude() != 0.0) {
                    tvLocationAvailability.setText(getString(R.string.passed));
                    tvLocationAvailability.setTextColor(Color.rgb(0, 153, 0));
                    locationOk = true;

                    ivLocation.setImageResource(R.drawable.location_on);
                } else {
                    locationOk = false;
                    tvLocationAvailability.setText(getString(R.string.failure));
                    tvLocationAvailability.setTextColor(Color.RED);
                    ivLocation.setImageResource(R.drawable.location_error);
                }
            });
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".updateLocation: ", e.getMessage());
        }
    }

    /**
     * Repaints the non-engine checks, then recomputes diagOk. Called from the background task,
     * each update posts its block to the UI thread, so the flags read in the last line may still
     * hold values from an earlier pass or callback.
     */
    private void updateOtherFeatures() {
        updateBatteryLevel();
        updateStorageSpace();
        updateLocation();
        updateFirmware();
        updateVin();
        updateBluetoothConnection();
        updateClockTime();

        // && binds tighter than ||. Without Bluetooth configuration engine data must pass; with it
        // and no device engine data is not required; with it and a device engine data must pass.
        // Example: location, storage and battery pass, Bluetooth is configured and device is null,
        // so diagOk is true even when engineDataOk is false.
        diagOk = locationOk && storageOk && batteryOk && (!Utils.isBluetoothConfig() && engineDataOk || Utils.isBluetoothConfig() && device==null || (Utils.isBluetoothConfig() && (device!=null) && engineDataOk));
    }

    /**
     * Sets storageOk and the storage row and icon. storageOk is one of the three checks diagOk
     * requires in every configuration.
     */
    private void updateStorageSpace() {
        try{
            runOnUiThread(() -> {
                long diskSpace = Utils.StorageAvailable();
                // Available storage below 1024 fails and clears storageOk.
                if (diskSpace < 1024) {
                    storageOk = false;
                    tvStorageSpace.setText(getString(R.string.failure));
                    tvStorageSpace.setTextColor(Color.RED);
                    ivStorage.setImageResource(R.drawable.storage_error);
                }
                else {
                    tvStorageSpace.setText(getString(R.string.passed));
                    tvStorageSpace.setTextColor(Color.rgb(0, 153, 0));
                    storageOk = true;
                    ivStorage.setImageResource(R.drawable.storage_ok);
                }
            });
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".updateStorageSpace: ", e.getMessage());
        }
    }

    /**
     * Reads the VIN from BluetoothService, so OnVIN and the polling pass show the same value. A
     * present VIN that fails Utils.validateVin shows as not available in gray, just like a missing
     * one. A valid VIN shows in green on both rows. No flag is set, so the VIN never affects
     * diagOk.
     */
    private void updateVin() {
        try{
            runOnUiThread(() -> {
                if(BluetoothService.getLastVINValue()!=null && BluetoothService.getLastVINValue().getValue()!=null && !BluetoothService.getLastVINValue().getValue().isEmpty()){
                    String currentVIN = BluetoothService.getLastVINValue().getValue();
                    if(!Utils.validateVin(currentVIN)){
                        String naMessage = getString(R.string.not_available);
                        tvVin.setTextColor(Color.GRAY);
                        tvVin.setText(naMessage);
                        tvVinText.setText(String.format("%s: -", getString(R.string.text_dash_vin)));
                    }
                    else {
                        tvVin.setText(currentVIN);
                        tvVin.setTextColor(Color.rgb(0, 153, 0));
                        tvVinText.setText(String.format("%s:%s", getString(R.string.text_dash_vin), currentVIN));
                    }
                } else {
                    tvVin.setText(getString(R.string.not_available));
                    tvVin.setTextColor(Color.GRAY);

                    tvVinText.setText(String.format("%s: -", getString(R.string.text_dash_vin)));
                }
            });
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".updateVin: ", e.getMessage());
        }
    }

    /**
     * Discovery, bonding, connection and rename events are not used by this screen. Only
     * disconnection and adapter shutdown change its state.
     */
    @Override
    public void onDiscoveryStarted() {

    }

    @Override
    public void onDiscoveryFinished() {

    }

    @Override
    public void onDeviceFound(BluetoothDevice bluetoothDevice) {

    }

    @Override
    public void onDeviceUnbonded(BluetoothDevice bluetoothDevice) {

    }

    @Override
    public void onDeviceBonded(BluetoothDevice bluetoothDevice) {

    }

    /**
     * A disconnect closes the GATT link and marks Bluetooth and all four engine readings as
     * failed.
     */
    @Override
    public void onDeviceDisconnected(BluetoothDevice bluetoothDevice) {
        BluetoothConnectionManager.closeGattBluetooth();
        updateBluetoothState(false);
    }

    @Override
    public void onDeviceConnected(BluetoothDevice bluetoothDevice) {

    }

    @Override
    public void onNameChanged(BluetoothDevice bluetoothDevice, String s) {

    }

    /**
     * Only the off and turning-off states act here, with the same effect as a disconnect. Other
     * adapter states are ignored.
     */
    @Override
    public void onAdapterStateChanged(int mode) {
        if (mode == BluetoothAdapter.STATE_OFF || mode == BluetoothAdapter.STATE_TURNING_OFF) {
            BluetoothConnectionManager.closeGattBluetooth();
            updateBluetoothState(false);
        }
    }

    @Override
    public void OnRPM(ECMDoubleValue rpm, boolean upToDate) {
        // Null readings are dropped without changing any row. The time is passed in seconds
        // because the age checks compare it with the reading timestamp divided by 1000.
        if (rpm == null) return;

        updateLastRPM(rpm, System.currentTimeMillis() / 1000);
        // Runs after the RPM block, whether that block ran inline or was queued, so it uses the
        // rpmOk value that block set.
        updateEngineState();
    }

    @Override
    public void OnSpeed(ECMDoubleValue speed) {
        if (speed == null) return;

        updateLastSpeed(speed, System.currentTimeMillis() / 1000);
        // Speed readings also rerun every non-engine check and recompute diagOk, so the whole page
        // refreshes at the speed update rate even while no polling task runs.
        updateOtherFeatures();
        updateEngineState();
    }

    @Override
    public void OnOdometer(ECMDoubleValue odometer) {
        if (odometer == null) return;

        updateLastOdometer(odometer, System.currentTimeMillis() / 1000);
        updateEngineState();
    }

    @Override
    public void OnTotalEngineHours(ECMDoubleValue totalEngineHours) {
        if (totalEngineHours == null) return;

        updateLastEngineHours(totalEngineHours, System.currentTimeMillis() / 1000);
        updateEngineState();
    }

    @Override
    public void OnEngineState(boolean isEngineRunning) {
        // The running flag is not used. The callback only repaints the combined engine state.
        updateEngineState();
    }

    @Override
    public void OnVIN(ECMStringValue vin) {
        if (vin == null) return;

        // The vin argument is only checked for null; updateVin reads the value from
        // BluetoothService.
        updateVin();
    }

    /**
     * Shared entry point for onResume, the Test button and pull-to-refresh. It shows the spinner,
     * cancels any running task and starts a new polling loop.
     */
    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);

        if (taskControl != null) {
            taskControl.cancel();
        }
        taskControl = new TaskControl(getString(R.string.doing_automatic_diagnostic));
        taskControl.execute(0);
    }

    /**
     * Polling task: up to 10 passes 5 seconds apart, about 50 seconds at most, stopping early once
     * diagOk reads true at the top of a pass. When it completes, the spinner stops and Continue is
     * enabled whether or not the checks passed.
     */
    public class TaskControl extends AsyncTaskExecutorService<Integer, Void, Integer> {

        private final int action;

        public TaskControl(String text) {
            super();
            action = 0;
        }

        @Override
        public void onPreExecute() {
            // Keeps the screen on while the loop runs.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        @Override
        public Integer doInBackground(Integer params) {
            try {
                int cont = 0;
                while (cont < 10 && !diagOk) {
                    doDiagnostic();
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        // cancel() interrupts the sleep; the loop ends so no orphaned loop runs on.
                        break;
                    }
                    cont++;
                }
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".TaskControl.doInBackground: ", ex.getMessage());
            }

            // The input is returned unchanged; onPostExecute does not use it.
            return params;
        }

        @Override
        public void onPostExecute(Integer action) {
            btnContinue.setEnabled(true);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Back does nothing on this screen. The ways out shown here are Continue, Scan and the devices
     * menu.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Starts the resource-defined indicator animations on both needles, from LoadingUI before any
     * reading arrives.
     */
    public void startAnimation(float oldAngle, float currentAngle) {
        Animation moveIndicatorSpeed = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_indicator_speed);
        Animation moveIndicatorRpm = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_indicator_rpm);

        viewSpeedIndicator.startAnimation(moveIndicatorSpeed);
        viewRpmIndicator.startAnimation(moveIndicatorRpm);

    }

    /**
     * Sweeps both needles together between 61 and 300 degrees over one second, with the direction
     * set by the flag. One animation object drives both views.
     */
    public void startRotate(boolean isClockwise){
        RotateAnimation rotate;

        if(isClockwise)
            rotate = new RotateAnimation(61, 300, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        else
            rotate = new RotateAnimation(300, 61, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        rotate.setInterpolator(new LinearInterpolator());
        rotate.setStartOffset(0);
        rotate.setDuration(1000);

        viewRpmIndicator.startAnimation(rotate);
        viewSpeedIndicator.startAnimation(rotate);
    }

    /**
     * Rotates the RPM needle about its centre from oldAngle to currentAngle over one second,
     * linearly. It keeps replaying that sweep until the next reading replaces the animation.
     */
    public void startRotateRpm(float oldAngle, float currentAngle){
        RotateAnimation rotate = new RotateAnimation(oldAngle, currentAngle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        // -1 repeats the animation indefinitely
        rotate.setRepeatCount(-1);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setStartOffset(0);
        rotate.setDuration(1000);

        viewRpmIndicator.startAnimation(rotate);
    }

    /**
     * Speed counterpart of startRotateRpm: a one-second linear sweep about the needle's centre
     * that repeats until the next speed reading replaces it.
     */
    public void startRotateSpeed(float oldAngle, float currentAngle){
        RotateAnimation rotate = new RotateAnimation(oldAngle, currentAngle, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        // -1 repeats the animation indefinitely
        rotate.setRepeatCount(-1);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setStartOffset(0);
        rotate.setDuration(1000);

        viewSpeedIndicator.startAnimation(rotate);
    }
}
