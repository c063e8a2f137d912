/*
 * Checks for, downloads and installs device firmware, and shows progress in a title text, a
 * progress bar and dialogs. Under a Bluetooth config, doUpgrade runs a FirmwareTaskController with
 * this activity as its listener; onProgressUpdate and onPostExecute then report on it. Under a
 * Suntech config, STConnectionManager drives the steps instead: onFirmwareAvailable leads to
 * downloadUpdate, and onDownloadSuccessful leads to startFirmwareUpdate. Both paths feed the
 * progress, completion and failure callbacks. Those callbacks arrive only between onResume and
 * onPause, since the listeners are added and removed there. The upgrade button is disabled while
 * work runs and enabled again on each end state.
 */
package apollo.hos;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import bussinessLogic.ECMLinkUpgradeBL;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.ConnectionManager;
import ecm.connection.IBluetoothListener;
import ecm.connection.IECMFirmware;
import ecm.connection.STConnectionManager;

import interfaces.IDelegateFirmwareTaskControl;

import services.FloatingSmallViewService;

import tasks.FirmwareTaskController;

import utils.AlertDialogsUtils;
import utils.MySingleton;
import utils.Utils;

public class FirmwareUpgradeActivity extends AppCompatActivity implements IECMFirmware, IBluetoothListener, IDelegateFirmwareTaskControl {

    private final static String TAG = FirmwareUpgradeActivity.class.getSimpleName();

    private TextView tvTitle;

    private Button upgradeButton;

    private ProgressBar mPb;

    /**
     * Non-null only while a Bluetooth firmware check runs. It is cleared in onPostExecute, onPause
     * and onDeviceDisconnected, and those null checks decide whether a running check must be
     * cancelled.
     */
    private FirmwareTaskController firmwareTaskController;

    // codes to identify the loading status
    private static final String CHECKING_NEW_FIRMWARE = "CHECKING_NEW_FIRMWARE";
    /**
     * Only these two status values change the loading dialog in onProgressUpdate; any other status
     * is ignored.
     */
    private static final String DOWNLOADING_FIRMWARE_FILE = "DOWNLOADING_FIRMWARE_FILE";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that the views inflated afterwards use it.
        Utils.setViewAppTheme(this, R.style.AppTheme, R.style.AppThemeDayNight);

        super.onCreate(savedInstanceState);
        // The flag is set true here, in onResume and in onPause, and is cleared only in onDestroy.
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);
        setContentView(R.layout.activity_firmware_upgrade);
        // Keeps the display awake so the screen does not turn off during a long upgrade.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTitle(getString(R.string.firmware_upgrade));
        // LoadingUI must run first because it assigns upgradeButton, which LoadingEvent and
        // doUpgrade use.
        LoadingUI();
        LoadingEvent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MySingleton.getInstance().setFlagStartActivity(false);
    }

    public void LoadingEvent()
    {
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops a second upgrade from starting while one runs. The button is enabled again
                // once the check or upgrade ends, fails or is declined.
                upgradeButton.setEnabled(false);
                doUpgrade();
            }
        });
    }

    public void LoadingUI()
    {
        this.upgradeButton = findViewById(R.id.btnUpgrade);
        this.tvTitle = findViewById(R.id.tvTitle);
        this.mPb = findViewById(R.id.progressBar);
        this.mPb.setMax(100);
        this.mPb.setProgress(0);
        this.mPb.setIndeterminate(false);

        // A missing extra reads as 0. Only 1 waits for a tap; 0 or any other value starts the
        // upgrade right away and leaves the title empty.
        int action = getIntent().getIntExtra("action", 0);
        if (action == 1)
        {
            tvTitle.setText(getString(R.string.tap_upgrade_button));
        }
        else
        {
            tvTitle.setText("");
            doUpgrade();
        }
    }

    private void doUpgrade(){
        // The Bluetooth path needs a connected device before checking. The Suntech path calls
        // checkFirmwareVersion with no connection check here, and its result comes back through
        // onFirmwareAvailable or onFirmwareNotNecessary. If neither config is set, nothing
        // happens.
        if(Utils.isBluetoothConfig()) {
            if (ConnectionManager.getInstance().isDeviceConnected()) {
                checkFirmware();
            } else {
                Utils.ShowDialog(this, getString(R.string.firmware_upgrade_error), getString(R.string.connect_ecm_link));
                upgradeButton.setEnabled(true);
            }
        } else if (Utils.isSuntechConfig()){
            STConnectionManager.getInstance().checkFirmwareVersion();
        }
    }

    private void checkFirmware(){
        // The loading dialog cannot be cancelled by the user; onPostExecute or onPause hides it.
        AlertDialogsUtils.ShowLoadingDialog(this, getString(R.string.loading), false);
        // A new controller is made for each check, and the listener is set before execute so that
        // onProgressUpdate and onPostExecute reach this activity.
        this.firmwareTaskController = new FirmwareTaskController();
        this.firmwareTaskController.setListener(this);
        this.firmwareTaskController.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);
        // Stops the floating view service while this screen is in front.
        Intent intent = new Intent(this, FloatingSmallViewService.class);
        stopService(intent);
        // Paired with the removals in onPause, so firmware and Bluetooth events reach only a
        // visible screen.
        ConnectionManager.getInstance().addFirmwareListener(this);
        if(Utils.isBluetoothConfig()) {
            BluetoothConnectionManager.getInstance().addListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);
        ConnectionManager.getInstance().removeFirmwareListener(this);
        if(Utils.isBluetoothConfig()) {
            // Leaving the screen during a Bluetooth check cancels it and enables the button again,
            // so coming back needs a new tap to restart.
            if (this.firmwareTaskController != null) {
                this.firmwareTaskController.cancel();
                this.firmwareTaskController = null;
                upgradeButton.setEnabled(true);
            }
            AlertDialogsUtils.HideLoadingDialog(this);
            BluetoothConnectionManager.getInstance().removeListener(this);
        }
    }

    // interface callbacks
    @Override
    public void onDeviceDisconnected(BluetoothDevice device) {
        // GATT is closed on every disconnect, but the error dialog appears only if a check was
        // running.
        BluetoothConnectionManager.closeGattBluetooth();
        if (this.firmwareTaskController != null) {
            this.firmwareTaskController.cancel();
            this.firmwareTaskController = null;
            upgradeButton.setEnabled(true);
            Utils.ShowDialog(this, getString(R.string.firmware_upgrade_error), getString(R.string.connect_ecm_link));
        }
    }

    @Override
    public void onAdapterStateChanged(int state) {
        // Both the turning-off and the off states close GATT, so it is released as soon as
        // shutdown begins.
        if (state == BluetoothAdapter.STATE_OFF || state == BluetoothAdapter.STATE_TURNING_OFF) {
            BluetoothConnectionManager.closeGattBluetooth();
        }
    }

    @Override
    public void onDeviceConnected(BluetoothDevice device) {

    }

    @Override
    public void onFirmwareAvailable() {
        // "No" enables the button again. "Download Now" asks STConnectionManager for the file, and
        // the result then arrives in onDownloadSuccessful or onDownloadFailed.
        new AlertDialog.Builder(this)
                .setMessage("Update available.  Do you want to download the update now?")
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        upgradeButton.setEnabled(true);
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Download Now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        STConnectionManager.getInstance().downloadUpdate();
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onFirmwareNotNecessary() {
        upgradeButton.setEnabled(true);
        tvTitle.setText(getString(R.string.no_upgrade_available));
    }

    @Override
    public void onFirmwareUpgradeProgress(final int progress) {
        // View updates go through runOnUiThread so that the views are touched only on the main
        // thread, whichever thread calls this.
        runOnUiThread( () -> {
            try{
                mPb.setProgress(progress);
                String title = getString(R.string.upgrading_firmware) + " " + String.valueOf(progress) + "%";
                tvTitle.setText(title);
                // For example, progress 45 sets the bar to 45 and shows the upgrading text
                // followed by "45%". At 100 the text switches to verifying and the bar turns
                // indeterminate until completion or failure resets it.
                if(progress == 100) {
                    tvTitle.setText(getString(R.string.verifying_firmware));
                    mPb.setIndeterminate(true);
                }
            } catch (Exception ex){
                // Any exception here is swallowed, so one bad update does not stop later ones.
                ex.getMessage();
            }
        });

    }

    @Override
    public void onFirmwareUpgradeCompleted() {
        runOnUiThread( () -> {
            upgradeButton.setEnabled(true);
            tvTitle.setText(getString(R.string.firmware_successfully_upgraded));
            mPb.setIndeterminate(false);
            // Clears the stored ECMLink upgrade state. The failure and download-failure callbacks
            // do the same.
            ECMLinkUpgradeBL.CleanECMLinkUpgrade();
            android.app.AlertDialog.Builder builder;
            builder = new android.app.AlertDialog.Builder(FirmwareUpgradeActivity.this);
            builder.setTitle(getString(R.string.firmware_upgrade))
                    .setMessage(getString(R.string.firmware_successfully_upgraded))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok), (dialog, which) -> finish());
            android.app.AlertDialog dialog_upgrade = builder.create();
            dialog_upgrade.show();
        });
    }

    @Override
    public void onFirmwareUpgradeFailed(String message) {
        runOnUiThread( () -> {
            upgradeButton.setEnabled(true);
            tvTitle.setText(getString(R.string.upgrade_failed));
            mPb.setIndeterminate(false);
            ECMLinkUpgradeBL.CleanECMLinkUpgrade();
        });
    }

    @Override
    public void onDiscoveryStarted() {

    }

    @Override
    public void onDeviceFound(BluetoothDevice device) {

    }

    @Override
    public void onDiscoveryFinished() {

    }

    @Override
    public void onDeviceBonded(BluetoothDevice bondedDevice) {

    }

    @Override
    public void onDeviceUnbonded(BluetoothDevice device) {

    }

    @Override
    public void onNameChanged(BluetoothDevice device, String name) {

    }

    @Override
    public void onDownloadSuccessful() {
        new AlertDialog.Builder(this)
                .setMessage("Update downloaded.  Do you want to install the update now?")
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        upgradeButton.setEnabled(true);
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Install Now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Installing starts the device update; progress then comes through
                        // onFirmwareUpgradeProgress and ends in onFirmwareUpgradeCompleted or
                        // onFirmwareUpgradeFailed.
                        STConnectionManager.getInstance().startFirmwareUpdate();
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onDownloadFailed(String message) {
        runOnUiThread( () -> {
            try{
                upgradeButton.setEnabled(true);
                // The title shows the failure message exactly as received.
                tvTitle.setText(message);
                mPb.setIndeterminate(false);
                ECMLinkUpgradeBL.CleanECMLinkUpgrade();
            }
            catch (Exception ex){
            }
        });
    }

    // interface ends

    @Override
    public void onProgressUpdate(String loadingStatus) {
        int res;
        if(CHECKING_NEW_FIRMWARE.equals(loadingStatus)){
            res= R.string.checking_new_firmware;
        } else if (DOWNLOADING_FIRMWARE_FILE.equals(loadingStatus)){
            res= R.string.downloading_firmware_file;
        }
        else {
            return;
        }
        // Only a known status reaches this point; unknown ones returned above without changing the
        // dialog.
        AlertDialogsUtils.UpdateLoadingDialogMessage(getString(res));
    }

    @Override
    public void onPostExecute(Integer result) {
        AlertDialogsUtils.HideLoadingDialog(this);
        this.firmwareTaskController = null;
        // Result 2 means the upgrade is now running, so the button stays disabled. Any other value
        // enables it, including null, since equals(null) is false. Example: 1 enables the button
        // and shows no upgrade available; 3 enables it and leaves the title unchanged.
        upgradeButton.setEnabled(!Integer.valueOf(2).equals(result));
        try {
            switch (result)
            {
                case 1:
                    this.tvTitle.setText(getString(R.string.no_upgrade_available));
                    break;
                case 2:
                    this.tvTitle.setText(getString(R.string.upgrading_firmware));
                    break;
            }
        }catch (Exception e){
            // A null result reaches here because unboxing it in the switch throws; the error is
            // reported with this method's name.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".onPostExecute", e.getMessage());
        }
    }

}
