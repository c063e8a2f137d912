/*
 * Shows nearby Bluetooth devices found by discovery, lets the user pick one to connect as the
 * vehicle's ECM link, and then moves on to DiagnosticDashboardActivity. The activity registers
 * itself with BluetoothConnectionManager between onStart and onStop, so discovery and connection
 * callbacks fill the list and refresh the status of the connected-device card. Scanning and
 * connecting both require the Bluetooth adapter to be on and the GPS provider to be enabled. Taps
 * on list items reach onClick, which can restrict the choice to the asset's assigned ECM address,
 * and then onDeviceClicked, which connects and leaves the screen.
 */
package apollo.hos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.adapters.DeviceListAdapter;

import bussinessLogic.AssetBL;
import bussinessLogic.EldBL;
import bussinessLogic.MovementSnapshotBL;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.BluetoothHelper;
import ecm.connection.ConnectionManager;
import ecm.connection.IBluetoothListener;
import ecm.data.ECMDataManager;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Asset;
import modelClasses.Driver;
import modelClasses.HosClient;
import modelClasses.VehicleProfile;

import services.BluetoothService;

import utils.Core;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

public class DeviceListActivity extends MyActivity implements IBluetoothListener, View.OnClickListener {

    private static final String TAG = "DeviceListActivity";
    private static final int REQUEST_ENABLE_BT= 1;
    private View deviceConnected;
    private TextView deviceName;
    private TextView deviceMac;
    private ImageView deviceImage;
    private TextView status;
    private RecyclerView recyclerView;
    private DeviceListAdapter adapter;
    /**
     * Holds the devices found in the current scan and is used to reject duplicates in
     * onDeviceFound; it is cleared together with the adapter in startToScanDevices, so both always
     * start a scan empty.
     */
    private final List<BluetoothDevice> devices= new ArrayList<>();
    private ProgressBar pbScan;
    private Button btnScan;
    private Button btnContinue;
    /**
     * Stays null when the intent has no extras; when extras exist but lack the key it becomes
     * "vehicle_profile". onBackPressed uses it to pick the screen to return to.
     */
    private String origin;
    /**
     * Forwarded unchanged as the "login" extra to whichever activity this screen opens next.
     */
    private Boolean isFromLogin = false;
    /**
     * When the user agrees to turn Bluetooth on, the scan button is clicked again so its checks
     * run once more, now moving on to the GPS check or the scan itself.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    ActivityResultLauncher<Intent> BluetoothActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),  result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    btnScan.performClick();

                }
            });

    /**
     * The result code is ignored here; the GPS provider state is checked directly after returning
     * from location settings, and the scan resumes only if it is now enabled.
     */
    ActivityResultLauncher<Intent> LocationActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),  result -> {
                if (Utils.IsGPSProviderEnabled()) {
                    btnScan.performClick();

                }
            });

    public void openBluetoothActivityForResult() {

        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        BluetoothActivityResultLauncher.launch(intent);
    }

    public void openLocationActivityForResult() {

        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        LocationActivityResultLauncher.launch(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // LoadingUI must run before LoadingEvents, because LoadingEvents attaches listeners to the
        // buttons that LoadingUI looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devices_list);
        setTitle(getString(R.string.ecm_linked_devices));
        LoadingUI();
        LoadingEvents();
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            origin = bundle.getString("origin", "vehicle_profile");
            isFromLogin = bundle.getBoolean("login", false);
        }

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Turns the adapter back on each time the screen returns to the foreground if it was
        // switched off meanwhile.
        if(!BluetoothConnectionManager.getInstance().isAdapterEnabled()) BluetoothConnectionManager.getInstance().enableAdapter();

    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Paired with removeListener in onStop, so callbacks arrive only while the activity is
        // visible.
        BluetoothConnectionManager.getInstance().addListener(this);
    }

    @Override
    public void onStop()
    {
        // Discovery is cancelled before the listener is removed, so a running scan does not
        // outlive the screen and the scan button is restored for the next visit.
        FinishDiscovery();
        BluetoothConnectionManager.getInstance().removeListener(this);
        super.onStop();
    }

    /**
     * Sets up the device list and, when the manager already holds a device, fills the
     * connected-device card with its name, address, status and type image; otherwise the card is
     * hidden.
     */
    private void LoadingUI()
    {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, layoutManager.getOrientation());
        recyclerView = findViewById(R.id.rvDevices);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(dividerItemDecoration);
        adapter= new DeviceListAdapter(new ArrayList<>());
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);
        pbScan = findViewById(R.id.pbScan);
        btnScan = findViewById(R.id.btnScan);
        btnContinue = findViewById(R.id.btnContinue);
        deviceConnected = findViewById(R.id.item_device_connected);
        deviceName = deviceConnected.findViewById(R.id.device_name);
        deviceMac = deviceConnected.findViewById(R.id.device_mac);
        deviceImage = deviceConnected.findViewById(R.id.device_image);
        status = deviceConnected.findViewById(R.id.device_status);
        BluetoothDevice device = BluetoothConnectionManager.getInstance().getDevice();
        if(device != null)
        {
            deviceConnected.setVisibility(View.VISIBLE);
            TextView textView = deviceName;
            String name;
            // A null or empty Bluetooth name falls back to the generic ELD label, so the card
            // never shows a blank title.
            if(device.getName() != null && device.getName().length() > 0) name = device.getName();
            else name = getString(R.string.eld);
            textView.setText(name);
            deviceMac.setText(device.getAddress());
            setDeviceStatus(device);
            // The device type is derived from the name and selects the image shown on the card.
            Core.BTDeviceType deviceImage = ConnectionManager.getInstance().getDeviceType(device.getName());
            this.deviceImage.setImageResource(Utils.getDeviceImageFromDevice(deviceImage));
        }
        else deviceConnected.setVisibility(View.GONE);
    }

    private void LoadingEvents()
    {
        // The checks run in a fixed order: adapter first, then GPS, then the scan. Each missing
        // prerequisite opens a prompt whose result launcher clicks this button again.
        btnScan.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (!BluetoothConnectionManager.getInstance().isAdapterEnabled())
                {
                    openBluetoothActivityForResult();
                } else if (!Utils.IsGPSProviderEnabled()) {
                    showAlertGPSProviderDisabled();
                } else
                {
                    startToScanDevices();
                }
            }
        });

        btnContinue.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Leaving without a connected device needs confirmation, because the next screens
                // would have no odometer from the ECM.
                if(!BluetoothConnectionManager.getInstance().isDeviceConnected())
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(DeviceListActivity.this);
                    builder.setCancelable(false)
                            .setTitle(getString(R.string.warning))
                            .setMessage(getString(R.string.continue_without_odometer))
                            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                    goToNextActivity();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                else {

                    goToNextActivity();
                }

            }
        });
    }

    /**
     * Stops discovery before leaving and finishes this activity, so it is not kept on the back
     * stack.
     */
    private void goToNextActivity()
    {
        FinishDiscovery();
        Intent intent = new Intent(DeviceListActivity.this, DiagnosticDashboardActivity.class);
        intent.putExtra("origin", "devices_list");
        intent.putExtra("login",this.isFromLogin);
        startActivity(intent);
        finish();
    }

    /**
     * Checks the same prerequisites as the scan button, then connects to the device at the given
     * list position. Devices without a name or of UNKNOWN type are ignored without any message.
     */
    private void onDeviceClicked(int position)
    {
        if (!BluetoothConnectionManager.getInstance().isAdapterEnabled())
        {
            openBluetoothActivityForResult();
        } else if (!Utils.IsGPSProviderEnabled()) {
            showAlertGPSProviderDisabled();
        } else {
            BluetoothDevice device = adapter.getDevice(position);
            if(device != null && device.getName() != null && device.getName().length() != 0)
            {
                Core.BTDeviceType type = ConnectionManager.getInstance().getDeviceType(device.getName());
                if(type == Core.BTDeviceType.UNKNOWN) return;

                // The connection record is posted before the pairing check, so an unpaired ATBS
                // device is still recorded even though no connection is attempted.
                postBluetoothData(device.getAddress(),type);

                // ATBS devices must be paired before connecting
                if(type == Core.BTDeviceType.ATBS)
                {
                    int bondState = device.getBondState();

                    if(bondState != BluetoothDevice.BOND_BONDED)
                    {
                        showAlertBluetoothATBSNotPaired();
                        return;
                    }
                }
                // ECM state and the last odometer are reset before connecting, so values from a
                // previous device do not carry over to the new one.
                BluetoothService.ResetECMVariables();
                ECMDataManager.getInstance().resetLastOdometer();
                // Android advises cancelling discovery before connecting, because an ongoing scan
                // slows down connection setup.
                BluetoothConnectionManager.getInstance().cancelDiscovery();
                ConnectionManager.getInstance().connectDevice(device);
                MovementSnapshotBL.resetECMProcess(MySingleton.getInstance().getMovementProcess());
                goToNextActivity();
            }
        }
    }

    /**
     * Clears the previous results, hides the connected card and swaps the scan button for the
     * progress bar. Discovery is started only if it is not already running, so pressing the button
     * again never starts a second scan.
     */
    private void startToScanDevices()
    {
        BluetoothHelper.clearBluetoothDevice(true);
        if(devices!=null) devices.clear();
        adapter.clearDevices();
        deviceConnected.setVisibility(View.GONE);
        pbScan.setVisibility(View.VISIBLE);
        btnScan.setVisibility(View.GONE);

        if(!BluetoothConnectionManager.getInstance().isDiscovering())BluetoothConnectionManager.getInstance().startDiscovery();

    }

    @Override
    public void onDiscoveryStarted()
    {

    }

    @Override
    public void onDiscoveryFinished()
    {
        // Reached when the scan ends by itself; it restores the scan button in the same way as a
        // manual stop.
        FinishDiscovery();
    }

    /**
     * Can be called from any thread: the view changes are posted to the UI thread, while
     * cancelling discovery runs on the caller's thread.
     */
    private void FinishDiscovery()
    {
        BluetoothConnectionManager.getInstance().cancelDiscovery();
        runOnUiThread(()-> {
            pbScan.setVisibility(View.GONE);
            btnScan.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void onDeviceFound(BluetoothDevice device) {
        // Devices are accepted only if they are non-null, have a non-empty name and are not
        // already listed. Under the Canada rule set, when Canada use is allowed, device types not
        // permitted there are dropped. Any exception is reported to Crashlytics and that device is
        // skipped.
        runOnUiThread(()-> {
            try {

                if (device != null && device.getName() != null && device.getName().length() > 0 && !devices.contains(device)) {
                    Core.BTDeviceType deviceType = BluetoothConnectionManager.getInstance().getDeviceType(device.getName());
                    if (Utils.isRuleSetCanada() && Utils.isAllowToUseCanada() && !Utils.isDeviceAllowToUseCanada(deviceType))
                    {
                        return;
                    }

                    devices.add(device);
                    adapter.addDevice(device);
                }

            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".onDeviceFound: ", e.getMessage());
            }
        });
    }

    @Override
    public void onDeviceConnected(BluetoothDevice device)
    {
        // The card text comes from the manager's overall connection state, not from the device
        // passed in.
        setDeviceStatus(device);
        Log.i("BT","onDeviceConnected: " + device.getAddress());
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice device)
    {

        setDeviceStatus(device);
        // The GATT connection is closed on every disconnect reported here.
        BluetoothConnectionManager.closeGattBluetooth();
        Log.i("BT", "onDeviceDisconnected: " + device.getAddress());
    }

    @Override
    public void onDeviceBonded(BluetoothDevice device)
    {
        setDeviceStatus(device);
        Log.i("BT","onDeviceBonded: " + device.getAddress());
    }

    @Override
    public void onDeviceUnbonded(BluetoothDevice device)
    {
        setDeviceStatus(device);
        Log.i("BT","onDeviceUnbonded: " + device.getAddress());
    }

    @Override
    public void onNameChanged(BluetoothDevice device, String name)
    {

    }

    @Override
    public void onAdapterStateChanged(int state)
    {
        // GATT is closed as soon as the adapter starts turning off, without waiting for STATE_OFF.
        if(state == BluetoothAdapter.STATE_OFF || state == BluetoothAdapter.STATE_TURNING_OFF)BluetoothConnectionManager.closeGattBluetooth();
    }

    /**
     * Shows green "connected" or red "disconnected" depending on whether the manager reports a
     * connected device. A null device leaves the label unchanged.
     */
    private void setDeviceStatus(BluetoothDevice device)
    {
        if (device != null)
        {
            if (BluetoothConnectionManager.getInstance().isDeviceConnected())
            {
                status.setText(getString(R.string.text_device_connected));
                status.setTextColor(Color.rgb(0, 153, 0));
            } else
            {
                status.setText(getString(R.string.text_device_disconnected));
                status.setTextColor(Color.RED);
            }
        }
    }

    /**
     * The dialog cannot be cancelled; its only button opens the system Bluetooth settings so the
     * user can pair the ATBS device and then tap it again.
     */
    private void showAlertBluetoothATBSNotPaired()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false).setTitle(getString(R.string.action_required))
                .setMessage(getString(R.string.bt_pair_requiered))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                        startActivity(intent);
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows the ECM address that the asset requires, so the user can tell which device to choose.
     */
    private void showAlertForceECMLinkConnectionIncorrectSelection(final Asset hosAsset)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.alert));
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.force_ecm_link_connection_incorrect_selection,hosAsset.getEcmAddress()));
        builder.setPositiveButton(getString(R.string.ok), (dialog, which) ->
        {
            dialog.dismiss();
        });

        builder.show();
    }

    /**
     * Accepting opens location settings through LocationActivityResultLauncher, which restarts the
     * scan if GPS was enabled.
     */
    private void showAlertGPSProviderDisabled()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false).setTitle(getString(R.string.action_required))
                .setMessage(getString(R.string.enable_gps_provider))
                .setPositiveButton(getString(R.string.accept), (dialog, which) -> {
                    openLocationActivityForResult();
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * After confirmation, the destination is chosen in this order: origin "principal" goes to
     * PrincipalActivity, no active driver goes to LoginActivity, origin "vehicle_profile" goes to
     * VehicleProfileActivity. Otherwise the handler returns and the activity stays open. For
     * example, with a null origin and an active driver, nothing opens and only discovery is
     * stopped.
     */
    @Override
    public void onBackPressed() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false)
                    .setTitle(getString(R.string.warning))
                    .setMessage(getString(R.string.continue_without_odometer))
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            FinishDiscovery();
                            Intent intent = null;
                            if ("principal".equals(origin))
                                intent = new Intent(DeviceListActivity.this, PrincipalActivity.class);
                            else if (MySingleton.getInstance().getActiveDriver() == null)
                                intent = new Intent(DeviceListActivity.this, LoginActivity.class);
                            else if ("vehicle_profile".equals(origin))
                                intent = new Intent(DeviceListActivity.this, VehicleProfileActivity.class);
                            else return ;
                            intent.putExtra("origin","devices_list");
                            intent.putExtra("login",isFromLogin);
                            startActivity(intent);
                            finish();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".onBackPressed: ", e.getMessage());
        }
    }

    /**
     * The client id comes from the active driver, else from the app client, else 0. The ELD
     * connection update with status "CON" and the device type name is sent only when there is an
     * active driver.
     */
    public void postBluetoothData(String idBluetooth,Core.BTDeviceType deviceMark) {

        Driver driver = MySingleton.getInstance().getActiveDriver();
        HosClient client = MySingleton.getInstance().getHosAppClient();
        int idClient = 0;
        if (driver != null)
            idClient = driver.getHosClientId();
        else if (client != null)
            idClient = client.getHosClientId();
        if (driver != null)
            EldBL.updateEldConnection(driver.getHosDriverId(), idClient, idBluetooth, deviceMark.name(), "CON");

    }

    @Override
    public void onClick(View v)
    {
        // When the ELD's force flag equals 1, only the device whose address matches the vehicle
        // asset's ECM address may be connected.
        boolean isOnlyForceECMConnection = MySingleton.getInstance().getEld().getForceECMLinkConnection() == 1 ? true : false;
        VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
        // getChildAdapterPosition returns a negative value when the view is not a current list
        // item, which is why both branches check the range.
        int itemPosition = recyclerView.getChildAdapterPosition(v);

        // Without the force flag, any valid position goes straight to onDeviceClicked.
        if(!isOnlyForceECMConnection)
        {
            if(itemPosition >= 0 && itemPosition < adapter.getItemCount())
            {
                onDeviceClicked(itemPosition);
            }
            return;
        }

        // Only the ECM link assigned to the vehicle's asset may be selected
        Asset  hosAsset = AssetBL.GetAssetsById(vehicleProfile.getHosAssetId());
        // If the vehicle's asset or its ECM address is missing, the tap is ignored silently and no
        // alert is shown.
        if(hosAsset == null || hosAsset.getEcmAddress() == null || hosAsset.getEcmAddress().isEmpty() || itemPosition < 0 || itemPosition >= adapter.getItemCount())
            return;

        BluetoothDevice ecmLinkDevice = adapter.getDevice(itemPosition);
        if(ecmLinkDevice == null || ecmLinkDevice.getAddress() == null || ecmLinkDevice.getAddress().isEmpty()) return;
        // String equality is case-sensitive, so an address stored in lowercase never matches the
        // uppercase form of the same address and shows the mismatch alert.
        if(!hosAsset.getEcmAddress().equals(ecmLinkDevice.getAddress()))
        {
            showAlertForceECMLinkConnectionIncorrectSelection(hosAsset);
            return;
        }

        onDeviceClicked(itemPosition);
    }

}
