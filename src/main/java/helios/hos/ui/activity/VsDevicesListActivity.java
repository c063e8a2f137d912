/*
 * Lets the user scan for nearby Bluetooth devices, choose one to connect to, and then move on to
 * VsDiagnosticActivity. onCreate reads the intent extras, binds the views, shows the device the
 * BluetoothConnectionManager singleton already holds, and wires the scan, continue and
 * pull-to-refresh handlers. The activity is registered as the manager's listener only between
 * onStart and onStop, so discovery callbacks fill the list and end the scan only while the screen
 * is started. Scanning and connecting both need the adapter on and the GPS provider enabled; the
 * settings screens for these are opened through result launchers that replay the scan click. A
 * tapped row goes through onClick, which may enforce a forced ECM address, then onDeviceClicked
 * records, resets ECM state, connects and leaves.
 */
package helios.hos.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import apollo.hos.LoginActivity;
import apollo.hos.R;

import bussinessLogic.AssetBL;
import bussinessLogic.EldBL;
import bussinessLogic.MovementSnapshotBL;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.BluetoothHelper;
import ecm.connection.ConnectionManager;
import ecm.connection.IBluetoothListener;
import ecm.data.ECMDataManager;

import helios.hos.adapters.VsDevicesListAdapter;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Asset;
import modelClasses.Driver;
import modelClasses.HosClient;
import modelClasses.VehicleProfile;

import services.BluetoothService;

import utils.Core;
import utils.LocaleManager;
import utils.MySingleton;
import utils.Utils;

public class VsDevicesListActivity extends AppCompatActivity
        implements IBluetoothListener, View.OnClickListener {
    private static final String TAG = VsDevicesListActivity.class.getSimpleName();
    public static final int initialState = 0;
    private LinearLayoutCompat llDeviceSelected;
    private MaterialTextView mtName, mtAddress, mtvStatus;
    private AppCompatImageView acivDevice;
    private MaterialButton mbScan, mbContinue;
    private RecyclerView rvDevices;
    private SwipeRefreshLayout swipeRefreshLayout;

    private VsDevicesListAdapter adapter;
    /**
     * Mirrors what was added to the adapter during the current scan so onDeviceFound can drop
     * repeats; it is cleared together with the adapter in startToScanDevices.
     */
    private final List<BluetoothDevice> devices = new ArrayList<>();

    /**
     * Read in initUI and forwarded as the "login" extra to whichever screen comes next; stays
     * false when the intent carries no extras.
     */
    private boolean isFromLogin;
    /**
     * Chooses the back destination in onBackPressed; stays null when the intent has no extras,
     * which sends back-navigation to the login or no-op branches.
     */
    private String origin;

    @SuppressLint("UseCompatLoadingForDrawables")
    ActivityResultLauncher<Intent> BluetoothActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // Once the user turns Bluetooth on, the scan click is replayed so its GPS check
                // still runs.
                if (result.getResultCode() == RESULT_OK) {
                    mbScan.performClick();
                }
            }
    );
    ActivityResultLauncher<Intent> LocationActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // Replays the scan click after the location settings screen returns with the GPS
                // provider on (the settings screen returns no result), so both checks run again
                // before scanning.
                if (Utils.IsGPSProviderEnabled()) {
                    mbScan.performClick();
                }
            }
    );

    /**
     * Ends a scan and restores the idle UI: stops the spinner and re-enables the scan button that
     * startToScanDevices disabled. The UI part is posted with runOnUiThread so it can be called
     * from listener callbacks as well as from the main thread; goToNextActivity, onBackPressed,
     * onStop and onDiscoveryFinished all use it.
     */
    private void FinishDiscovery() {
        BluetoothConnectionManager.getInstance().cancelDiscovery();

        runOnUiThread(() -> {
            swipeRefreshLayout.setRefreshing(false);
            mbScan.setTextColor(ContextCompat.getColor(this, R.color.scanTextColor));
            mbScan.setEnabled(true);
        });
    }

    private void LoadingEvents() {
        // Checks run in a fixed order, adapter first and then GPS. Each missing requirement opens
        // a prompt and returns, and the matching launcher replays this click later, so a scan
        // starts only once both pass.
        mbScan.setOnClickListener(view -> {
            if (!BluetoothConnectionManager.getInstance().isAdapterEnabled()) {
                openBluetoothActivityForResult();
                return;
            }
            if (!Utils.IsGPSProviderEnabled()) {
                showAlertGPSProviderDisabled();
                return;
            }
            if (!swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(true);
            }
            startToScanDevices();
        });

        // Without a connected device the user must confirm going on without odometer data; with
        // one, the screen is left directly. Both paths go through goToNextActivity, which also
        // stops discovery.
        mbContinue.setOnClickListener(view -> {
            if (!BluetoothConnectionManager.getInstance().isDeviceConnected()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
                builder.setCancelable(false)
                        .setTitle(getString(R.string.warning))
                        .setMessage(getString(R.string.continue_without_odometer))
                        .setNegativeButton(getString(R.string.cancel), (AlertDialog.OnClickListener) (dialog, id) -> dialog.dismiss())
                        .setPositiveButton(getString(R.string.ok), (AlertDialog.OnClickListener) (dialog, id) -> {
                            dialog.dismiss();

                            goToNextActivity();
                        })
                        .create()
                        .show();
            }
            else {
                goToNextActivity();
            }
        });

        // Pull-to-refresh goes through the scan button, so it passes the same Bluetooth and GPS
        // checks. The swipe's spinner is stopped first; a scan that starts shows it again.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(false);
            mbScan.performClick();
        });
    }

    /**
     * Looks up views inside the selected-device card, so it must run after LoadingUI has assigned
     * llDeviceSelected.
     */
    private void LoadingSelectedDeviceUI() {
        mtName = llDeviceSelected.findViewById(R.id.mtvName);
        mtAddress = llDeviceSelected.findViewById(R.id.mtvAddress);
        acivDevice = llDeviceSelected.findViewById(R.id.acivDevice);
        mtvStatus = llDeviceSelected.findViewById(R.id.mtvStatus);
    }

    private void LoadingUI() {
        llDeviceSelected = findViewById(R.id.llDeviceSelected);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);

        mbScan = findViewById(R.id.mbScan);
        mbContinue = findViewById(R.id.mbContinue);

        rvDevices = findViewById(R.id.rvDevices);
    }

    /**
     * Gathers only the Android 12+ (API S) Bluetooth runtime permissions that are not yet granted
     * and requests them with code 1. Returns false whenever a request was issued, so onResume
     * skips turning the adapter on until a later resume finds them granted. Below API S the
     * version test makes each condition false, so the list stays empty and the method returns
     * true.
     */
    private boolean checkAndRequestPermissions() {
        List<String> listPermissionsNeeded = new ArrayList<String>();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            listPermissionsNeeded.add(Manifest.permission.BLUETOOTH_CONNECT);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            listPermissionsNeeded.add(Manifest.permission.BLUETOOTH_SCAN);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1);
            return false;
        }

        return true;
    }

    /**
     * Passes "devices_list" as the origin and the login flag on to the diagnostic screen, then
     * finishes so Back does not return to this list.
     */
    private void goToNextActivity() {
        FinishDiscovery();

        Intent activity = new Intent(this, VsDiagnosticActivity.class);
        activity.putExtra("origin", "devices_list");
        activity.putExtra("login", isFromLogin);
        startActivity(activity);
        finish();
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    private void initDevicesList() {
        adapter = new VsDevicesListAdapter(new ArrayList<>());
        rvDevices.setLayoutManager(new LinearLayoutManager(this));
        rvDevices.setAdapter(adapter);
        adapter.setListener(this);
    }

    /**
     * Shows the card for the device the connection manager already holds and hides it when there
     * is none. A null or empty device name is shown as the generic ELD label. The icon comes from
     * the type that ConnectionManager derives from the raw device name.
     */
    private void initSelectedDevice() {
        BluetoothDevice device = BluetoothConnectionManager.getInstance().getDevice();
        if (device == null) {
            llDeviceSelected.setVisibility(View.GONE);

            return;
        }

        llDeviceSelected.setVisibility(View.VISIBLE);

        String name = device.getName() != null && device.getName().length() > 0 ? device.getName() : getString(R.string.eld);
        mtName.setText(name);
        mtAddress.setText(device.getAddress());

        setDeviceStatus(device);

        Core.BTDeviceType deviceType = ConnectionManager.getInstance().getDeviceType(device.getName());
        acivDevice.setImageResource(Utils.getDeviceImageFromDevice(deviceType));
    }

    /**
     * When extras exist but have no "origin" key, origin defaults to "vehicle_profile"; without
     * any extras both fields keep their defaults.
     */
    private void initUI() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle intentExtras = getIntent().getExtras();

            origin = intentExtras.getString("origin", "vehicle_profile");
            isFromLogin = intentExtras.getBoolean("login", false);
        }
    }

    /**
     * Re-checks the adapter and GPS because a row can be tapped without going through the scan
     * button. Devices with no name, or whose name maps to an UNKNOWN type, are ignored without
     * feedback.
     */
    private void onDeviceClicked(int position, View view) {
        if (!BluetoothConnectionManager.getInstance().isAdapterEnabled()) {
            openBluetoothActivityForResult();
            return;
        }

        if (!Utils.IsGPSProviderEnabled()) {
            showAlertGPSProviderDisabled();
            return;
        }

        BluetoothDevice device = adapter.getItem(position);
        if (device == null || device.getName() == null || device.getName().length() == 0) {
            return;
        }

        Core.BTDeviceType deviceType = ConnectionManager.getInstance().getDeviceType(device.getName());
        if (deviceType == Core.BTDeviceType.UNKNOWN) {
            return;
        }

        // The connection is recorded before the pairing check, so an unpaired ATBS device is still
        // posted even though no connection follows.
        postBluetoothData(device.getAddress(), deviceType);

        // ATBS devices must already be bonded; otherwise the user is sent to the system Bluetooth
        // settings and this screen stays open.
        if (deviceType == Core.BTDeviceType.ATBS) {
            if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                showAlertBluetoothATBSNotPaired();
                return;
            }
        }

        // ECM variables and the last odometer are cleared before connectDevice, so values kept
        // from an earlier device are not mixed with readings from the new one.
        BluetoothService.ResetECMVariables();
        ECMDataManager.getInstance().resetLastOdometer();

        // Discovery is cancelled before connecting, and the movement process's ECM state is reset
        // before leaving for the diagnostic screen.
        BluetoothConnectionManager.getInstance().cancelDiscovery();
        ConnectionManager.getInstance().connectDevice(device);

        MovementSnapshotBL.resetECMProcess(MySingleton.getInstance().getMovementProcess());

        startActivity(
                new Intent(this, VsDiagnosticActivity.class)
                .putExtra("origin", "devices_list")
                .putExtra("login", isFromLogin)
        );
        finish();
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    /**
     * The label shows the manager's overall connection state, not the state of the device passed
     * in; the device is used only for the null check. Connected shows in the primary color,
     * anything else in red.
     */
    private void setDeviceStatus(BluetoothDevice device) {
        if (device == null) {
            return;
        }

        if (BluetoothConnectionManager.getInstance().isDeviceConnected()) {
            mtvStatus.setText(getString(R.string.text_device_connected));
            mtvStatus.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
        else {
            mtvStatus.setText(getString(R.string.text_device_disconnected));
            mtvStatus.setTextColor(Color.RED);
        }
    }

    private void showAlertBluetoothATBSNotPaired() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        builder.setCancelable(false)
                .setTitle(getString(R.string.action_required))
                .setMessage(getString(R.string.bt_pair_requiered))
                .setPositiveButton(getString(R.string.ok), (DialogInterface.OnClickListener) (dialog, id) ->
                        startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS)))
                .create()
                .show();
    }

    /**
     * Tells the user which ECM address the vehicle's asset expects, after a tap on a device with a
     * different address.
     */
    private void showAlertForceECMLinkConnectionIncorrectSelection(Asset asset) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.alert));
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.force_ecm_link_connection_incorrect_selection, asset.getEcmAddress()));

        builder.setPositiveButton(getString(R.string.ok),
                (dialog, which) -> dialog.dismiss());

        builder.show();
    }

    /**
     * Not cancelable and offers only Accept, which opens the location settings through
     * LocationActivityResultLauncher so the scan can be replayed afterwards.
     */
    private void showAlertGPSProviderDisabled() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setCancelable(false)
                .setTitle(getString(R.string.action_required))
                .setMessage(getString(R.string.enable_gps_provider))
                .setPositiveButton(getString(R.string.accept), (dialog, which) -> openLocationActivityForResult())
                .create()
                .show();
    }

    /**
     * Resets everything from the previous scan: the helper's stored device, the duplicate list,
     * the adapter rows and the selected-device card. The scan button stays disabled until
     * FinishDiscovery runs. Discovery is started only if it is not already running, so a second
     * call does not restart it.
     */
    private void startToScanDevices() {
        BluetoothHelper.clearBluetoothDevice(true);
        if (devices != null) {
            devices.clear();
        }
        adapter.clearDevices();
        llDeviceSelected.setVisibility(View.GONE);

        swipeRefreshLayout.setRefreshing(true);
        mbScan.setTextColor(ContextCompat.getColor(this, R.color.statusDisabledTextColor));
        mbScan.setEnabled(false);

        if (!BluetoothConnectionManager.getInstance().isDiscovering()) {
            BluetoothConnectionManager.getInstance().startDiscovery();
        }
    }

    /**
     * Wraps the base context with the app's saved locale so string resources load in the chosen
     * language.
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    /**
     * Only the off and turning-off states act, closing the GATT connection; turning-on and on are
     * ignored.
     */
    @Override
    public void onAdapterStateChanged(int newState) {
        // Bluetooth Adapter state
        if (newState == BluetoothAdapter.STATE_OFF ||
                newState == BluetoothAdapter.STATE_TURNING_OFF) {
            BluetoothConnectionManager.closeGattBluetooth();
        }
    }

    /**
     * super.onBackPressed is never called, so Back always asks for confirmation first. On OK the
     * destination is chosen in order: "principal" goes to VsMainActivity; otherwise no active
     * driver goes to LoginActivity; otherwise "vehicle_profile" goes to VsVehicleProfileActivity.
     * For example, origin "vehicle_profile" with no active driver goes to login. Any other origin
     * stops discovery but leaves the activity open.
     */
    @Override
    public void onBackPressed() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
            builder.setCancelable(false)
                    .setTitle(getString(R.string.warning))
                    .setMessage(getString(R.string.continue_without_odometer))
                    .setNegativeButton(getString(R.string.cancel), (dialog, id) -> dialog.dismiss())
                    .setPositiveButton(getString(R.string.ok), (dialog, id) -> {
                        dialog.dismiss();

                        Intent activity;
                        FinishDiscovery();

                        if ("principal".equals(origin)) {
                            activity = new Intent(this, VsMainActivity.class);
                        }
                        else if (MySingleton.getInstance().getActiveDriver() == null) {
                            activity = new Intent(this, LoginActivity.class);
                        }
                        else if ("vehicle_profile".equals(origin)) {
                            activity = new Intent(this, VsVehicleProfileActivity.class);
                        }
                        else {
                            return;
                        }
                        activity.putExtra("origin", "devices_list");
                        activity.putExtra("login", isFromLogin);
                        startActivity(activity);
                        finish();
                        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                    })
                    .create()
                    .show();
        } catch (Exception e) {
            Log.e(TAG, ".onBackPressed: " + e.getMessage(), e);
        }
    }

    /**
     * Receives the clicked row view and turns it into an adapter position; out-of-range positions,
     * such as -1 for a detached view, are ignored. The forced mode applies only when the ELD's
     * flag equals 1.
     */
    @Override
    public void onClick(View view) {
        boolean isUseForceECMLinkConnection = MySingleton.getInstance().getEld().getForceECMLinkConnection() == 1;

        VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();

        int position = rvDevices.getChildAdapterPosition(view);
        if (!isUseForceECMLinkConnection) {
            if (position >= 0 && position < adapter.getItemCount()) {
                onDeviceClicked(position, view);
            }
        }
        else {
            // In forced mode a device can be chosen only if the vehicle profile's asset has a
            // non-empty ECM address equal to the device address. For example, with asset address A
            // and tapped address B, the mismatch alert is shown. A missing asset, an empty asset
            // address or a device with no address does nothing.
            Asset vehicleProfileAsset = AssetBL.GetAssetsById(vehicleProfile.getHosAssetId());
            if (vehicleProfileAsset != null &&
                    vehicleProfileAsset.getEcmAddress() != null &&
                    !vehicleProfileAsset.getEcmAddress().isEmpty()) {

                if (position >= 0 && position < adapter.getItemCount()) {
                    BluetoothDevice device = adapter.getItem(position);
                    if (device != null &&
                            device.getAddress() != null &&
                            !device.getAddress().isEmpty()) {

                        if (!vehicleProfileAsset.getEcmAddress().equals(device.getAddress())) {
                            showAlertForceECMLinkConnectionIncorrectSelection(vehicleProfileAsset);
                            return;
                        }

                        onDeviceClicked(position, view);
                    }
                }
            }
        }
    }

    /**
     * Order matters: extras are read first, the card views must exist before initSelectedDevice
     * fills them, and the adapter must exist before any click handler can use it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vs_device_list);
        setTitle(R.string.select_device);

        initUI();

        LoadingUI();
        LoadingSelectedDeviceUI();
        initSelectedDevice();
        initDevicesList();

        LoadingEvents();
    }

    /**
     * Each bond or connection callback refreshes the status label, which always reflects the
     * manager's overall state.
     */
    @Override
    public void onDeviceBonded(BluetoothDevice device) {
        setDeviceStatus(device);

        Log.i("BT", "onDeviceBonded: " + device.getAddress());
    }

    @Override
    public void onDeviceConnected(BluetoothDevice device) {
        setDeviceStatus(device);

        Log.i("BT", "onDeviceConnected: " + device.getAddress());
    }

    /**
     * Besides updating the label, a disconnect closes the GATT connection.
     */
    @Override
    public void onDeviceDisconnected(BluetoothDevice device) {
        setDeviceStatus(device);
        BluetoothConnectionManager.closeGattBluetooth();

        Log.i("BT", "onDeviceDisconnected: " + device.getAddress());
    }

    /**
     * Posted to the UI thread because it changes the adapter. Unnamed devices and ones already in
     * the list (matched by equals, which compares hardware addresses) are skipped. When both the
     * Canada rule set and Canada use are on, only device types allowed in Canada are added. Errors
     * are reported to Crashlytics and never rethrown, so one bad device does not stop the scan.
     */
    @Override
    public void onDeviceFound(BluetoothDevice device) {
        runOnUiThread(() -> {
            try {
                if (device == null || device.getName() == null || device.getName().length() <= 0) {
                    return;
                }

                if (devices.contains(device)) {
                    return;
                }
                Core.BTDeviceType deviceType = BluetoothConnectionManager.getInstance().getDeviceType(device.getName());
                if (Utils.isRuleSetCanada() && Utils.isAllowToUseCanada()) {
                    if (!Utils.isDeviceAllowToUseCanada(deviceType)) {
                        return;
                    }
                }
                devices.add(device);
                adapter.addDevice(device);
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".onDeviceFound: ", ex.getMessage());
            }
        });
    }

    @Override
    public void onDeviceUnbonded(BluetoothDevice device) {
        setDeviceStatus(device);

        Log.i("BT", "onDeviceUnbonded: " + device.getAddress());
    }

    /**
     * When discovery ends on its own, the spinner stops and the scan button is enabled again.
     */
    @Override
    public void onDiscoveryFinished() {
        FinishDiscovery();
    }

    @Override
    public void onDiscoveryStarted() {
    }

    @Override
    public void onNameChanged(BluetoothDevice device, String name) {
    }

    /**
     * The toolbar up arrow follows the same confirmed-back flow as the system Back button.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * With permissions held, the adapter is turned on directly rather than through a prompt. The
     * scan button is re-enabled on every resume, whatever state the last scan left it in.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (checkAndRequestPermissions()) {
            if (!BluetoothConnectionManager.getInstance().isAdapterEnabled()) {
                BluetoothConnectionManager.getInstance().enableAdapter();
            }
        }
        mbScan.setTextColor(ContextCompat.getColor(this, R.color.scanTextColor));
        mbScan.setEnabled(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and removed in onStop, so device and discovery callbacks arrive only
        // while the activity is started.
        BluetoothConnectionManager.getInstance().addListener(this);
    }

    @Override
    public void onStop() {
        // Discovery is cancelled before unregistering, so no scan keeps running once this screen
        // stops listening.
        FinishDiscovery();
        BluetoothConnectionManager.getInstance().removeListener(this);

        super.onStop();
    }

    /**
     * Asks the system to turn Bluetooth on; RESULT_OK replays the scan click through
     * BluetoothActivityResultLauncher.
     */
    public void openBluetoothActivityForResult() {
        Intent enableAdapterIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        BluetoothActivityResultLauncher.launch(enableAdapterIntent);
    }

    /**
     * Opens the location source settings; on return the scan is replayed only if the GPS provider
     * is now enabled.
     */
    public void openLocationActivityForResult() {
        Intent enableAdapterIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        LocationActivityResultLauncher.launch(enableAdapterIntent);
    }

    /**
     * The client id comes from the active driver when there is one, otherwise from the app client,
     * and is 0 when both are null. The connection update is sent only when a driver is active,
     * with the device type's enum name and the "CON" status.
     */
    public void postBluetoothData(String address, Core.BTDeviceType deviceType) {
        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
        HosClient hosClient = MySingleton.getInstance().getHosAppClient();

        int hosClientId = 0;
        if (activeDriver != null) {
            hosClientId = activeDriver.getHosClientId();
        }
        else if (hosClient != null) {
            hosClientId = hosClient.getHosClientId();
        }

        if (activeDriver != null) {
            EldBL.updateEldConnection(
                    activeDriver.getHosDriverId(), hosClientId, address, deviceType.name(), "CON");
        }
    }
}
