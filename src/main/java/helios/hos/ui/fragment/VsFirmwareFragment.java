/*
 * Runs a firmware upgrade screen over one of two connection setups chosen by configuration.
 * Tapping the button disables it. With a Bluetooth setup and a connected device, it runs a
 * FirmwareTaskController behind a loading dialog whose text follows the task's progress strings
 * until onPostExecute reports a result code. With a Suntech setup it asks STConnectionManager for
 * a version check, and the callbacks then lead the user through download and install prompts.
 * Progress, success and failure callbacks update the title, the progress bar and the button.
 * Listeners are added in onResume and removed in onPause, which also cancels a running Bluetooth
 * task.
 */
package helios.hos.ui.fragment;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import apollo.hos.R;

import bussinessLogic.ECMLinkUpgradeBL;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textview.MaterialTextView;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.ConnectionManager;
import ecm.connection.IBluetoothListener;
import ecm.connection.IECMFirmware;
import ecm.connection.STConnectionManager;

import helios.hos.interfaces.UIRefreshPage;
import helios.hos.ui.activity.VsMainActivity;

import interfaces.IDelegateFirmwareTaskControl;

import services.FloatingSmallViewService;

import tasks.FirmwareTaskController;

import utils.MySingleton;
import utils.Utils;

public class VsFirmwareFragment extends Fragment implements IECMFirmware, IBluetoothListener, IDelegateFirmwareTaskControl, UIRefreshPage {

    /**
     * Prefix for the method names sent with Crashlytics error reports.
     */
    private static final String TAG = "VsFirmwareFragment";
    
    private LinearProgressIndicator lpProgressUpgrade;
    private MaterialTextView mtvTitle;
    private MaterialButton mbUpgrade;
    /**
     * Message view inside the loading dialog that is showing now; it is replaced on each
     * ShowLoadingDialog call, and onProgressUpdate writes into it.
     */
    private MaterialTextView mtvMessageDialog;

    private AlertDialog loadingDialog;

    /**
     * Non-null only while a Bluetooth check task runs. The result, pause and disconnect paths
     * clear it, and they use it to decide whether to cancel the task and re-enable the button.
     */
    private FirmwareTaskController firmwareTaskController;
    /**
     * Progress values matched in onProgressUpdate to pick the dialog text.
     */
    private static final String DOWNLOADING_FIRMWARE_FILE = "DOWNLOADING_FIRMWARE_FILE";
    private static final String CHECKING_NEW_FIRMWARE = "CHECKING_NEW_FIRMWARE";
    private View root;

    /**
     * Does nothing once the host activity is finishing or destroyed, and dismisses only a dialog
     * that is actually showing.
     */
    private void HideLoadingDialog() {
        if (!getActivity().isFinishing() && !getActivity().isDestroyed()) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Builds a new non-cancelable dialog on each call, so the user cannot close it while the task
     * runs; loadingDialog always points at the newest one.
     */
    private void ShowLoadingDialog(String message) {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams")
        View v = layoutInflater.inflate(R.layout.dialog_vs_loading, null,false);

        mtvMessageDialog = v.findViewById(R.id.mtvMessage);
        mtvMessageDialog.setText(message);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),R.style.CustomAlertDialog);
        builder.setView(v)
                  .setCancelable(false);
         loadingDialog = builder.create();

        loadingDialog.show();
    }

    /**
     * The dialog starts with empty text until onProgressUpdate fills it. The listener is set
     * before execute so every task callback reaches this fragment.
     */
    private void checkFirmware() {
        ShowLoadingDialog("");
        firmwareTaskController = new FirmwareTaskController();
        firmwareTaskController.setListener(this);
        firmwareTaskController.execute();
    }

    /**
     * For Bluetooth, a disconnected device shows an error and re-enables the button here, because
     * no task is started that would re-enable it later.
     */
    private void doUpgrade() {
        if (Utils.isBluetoothConfig()) {
            if (ConnectionManager.getInstance().isDeviceConnected()) {
                checkFirmware();
            } else {
                Utils.ShowDialogAppCompatDialog(getActivity(), getString(R.string.firmware_upgrade_error), getString(R.string.connect_ecm_link));
                mbUpgrade.setEnabled(true);
            }
        } else if (Utils.isSuntechConfig()) {
            STConnectionManager.getInstance().checkFirmwareVersion();
        }
    }

    public void LoadingEvent() {
        // Disabling the button first keeps repeated taps from starting a second check.
        mbUpgrade.setOnClickListener(view -> {
            mbUpgrade.setEnabled(false);
            doUpgrade();

        });
    }

    /**
     * Must run after root is inflated. The bar starts determinate at 0 of 100, matching the
     * percent values passed to onFirmwareUpgradeProgress.
     */
    public void    LoadingUI (){
        mtvTitle = root.findViewById(R.id.mtvTitle);
        lpProgressUpgrade = root.findViewById(R.id.lpProgressUpgrade);
        lpProgressUpgrade.setMax(100);
        lpProgressUpgrade.setIndeterminate(false);
        lpProgressUpgrade.setProgressCompat(0, true);
        mbUpgrade = root.findViewById(R.id.mbUpgrade);
    }

    @Override
    public void onAdapterStateChanged(int state) {
        // Closes the GATT connection when the adapter is turning off or is already off.
        if (state == BluetoothAdapter.STATE_OFF || state == BluetoothAdapter.STATE_TURNING_OFF) {
            BluetoothConnectionManager.closeGattBluetooth();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_vs_firmware, container, false);

        //Keep Screen on while this page shows
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //Assign VsMainActivity's uiRefreshPage Object to this fragment
        VsMainActivity.uiRefreshPage = this;

        // LoadingUI runs before LoadingEvent because the click listener uses mbUpgrade.
        LoadingUI();
        LoadingEvent ();

        return root;
    }

    @Override
    public void onDestroyView() {
        // The drawer's always-on setting keeps the flag.
        if (!"ON".equals(MySingleton.getInstance().getScreenConfig()))
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Clears the shared reference only if it still points here, so a newer page that already
        // took it over keeps it.
        if (VsMainActivity.uiRefreshPage == this)
            VsMainActivity.uiRefreshPage = null;
        super.onDestroy();
    }

    @Override
    public void onDeviceBonded(BluetoothDevice device) {}

    @Override
    public void onDeviceConnected(BluetoothDevice device) {}

    @Override
    public void onDeviceDisconnected(BluetoothDevice device) {
        // The GATT connection is always closed, but the error dialog and button reset happen only
        // when a Bluetooth task was running.
        BluetoothConnectionManager.closeGattBluetooth();
        if (firmwareTaskController != null) {
            firmwareTaskController.cancel();
            firmwareTaskController = null;
            mbUpgrade.setEnabled(true);
            Utils.ShowDialogAppCompatDialog(getActivity(), getString(R.string.firmware_upgrade_error), getString(R.string.connect_ecm_link));
        }
    }

    @Override
    public void onDeviceFound(BluetoothDevice device) {}

    @Override
    public void onDeviceUnbonded(BluetoothDevice device) {}

    @Override
    public void onDiscoveryFinished() {}

    @Override
    public void onDiscoveryStarted() {}

    @Override
    public void onDownloadFailed(String reason) {
        // View updates are posted to the UI thread. Indeterminate mode is reset in case progress
        // had reached 100 and switched the bar. Errors are reported with their message only.
        getActivity().runOnUiThread(() -> {
            try {
                mbUpgrade.setEnabled(true);
                mtvTitle.setText(reason);
                lpProgressUpgrade.setIndeterminate(false);
                ECMLinkUpgradeBL.CleanECMLinkUpgrade();
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".onDownloadFailed: ", e.getMessage());
            }
        });
    }

    @Override
    public void onDownloadSuccessful() {
        // A Suntech step after the download finishes. "No" re-enables the button, while "Install
        // Now" leaves it disabled until the completion or failure callback turns it back on.
        new AlertDialog.Builder(getContext(),R.style.CustomAlertDialog)
                .setMessage("Update downloaded.  Do you want to install the update now?")
                .setNegativeButton("No", (dialog, which) -> {
                    mbUpgrade.setEnabled(true);
                    dialog.dismiss();
                })
                .setPositiveButton("Install Now", (dialog, which) -> {
                    STConnectionManager.getInstance().startFirmwareUpdate();
                    dialog.dismiss();
                }).show();
    }

    @Override
    public void onFirmwareAvailable() {
        // "Download Now" keeps the button disabled; the next step arrives through
        // onDownloadSuccessful or onDownloadFailed.
        new AlertDialog.Builder(getContext(),R.style.CustomAlertDialog)
                .setMessage("Update available.  Do you want to download the update now?")
                .setNegativeButton("No", (dialog, which) -> {
                    mbUpgrade.setEnabled(true);
                    dialog.dismiss();
                })
                .setPositiveButton("Download Now", (dialog, which) -> {
                    STConnectionManager.getInstance().downloadUpdate();
                    dialog.dismiss();
                }).show();
    }

    @Override
    public void onFirmwareNotNecessary() {
        mbUpgrade.setEnabled(true);
        mtvTitle.setText(getString(R.string.no_upgrade_available));
    }

    @Override
    public void onFirmwareUpgradeCompleted() {
       // Resets the screen, then shows a non-cancelable dialog whose OK button navigates from this
       // page to home.
       getActivity().runOnUiThread(() -> {
           mbUpgrade.setEnabled(true);
           mtvTitle.setText(getString(R.string.firmware_successfully_upgraded));
           lpProgressUpgrade.setIndeterminate(false);
           ECMLinkUpgradeBL.CleanECMLinkUpgrade();

           final AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),R.style.CustomAlertDialog);
           builder.setTitle(getString(R.string.firmware_upgrade))
                   .setMessage(getString(R.string.firmware_successfully_upgraded))
                   .setCancelable(false)
                   .setPositiveButton(getString(R.string.ok), (dialog, which) -> Navigation.findNavController(root).navigate(R.id.action_nav_firmware_to_nav_home));

           builder.create().show();
       });
    }

    @Override
    public void onFirmwareUpgradeFailed(String reason) {
        getActivity().runOnUiThread(() -> {
            mbUpgrade.setEnabled(true);
            mtvTitle.setText(getString(R.string.upgrade_failed));
            lpProgressUpgrade.setIndeterminate(false);
            ECMLinkUpgradeBL.CleanECMLinkUpgrade();
        });
    }

    @Override
    public void onFirmwareUpgradeProgress(int progress) {
        getActivity().runOnUiThread(() -> {
            try {
                lpProgressUpgrade.setProgressCompat(progress, true);
                // For example, progress 42 shows the upgrading text followed by " 42%". At 100 the
                // title changes to the verifying text and the bar turns indeterminate until a
                // completion or failure callback resets it.
                String title = getString(R.string.upgrading_firmware) + " " + progress + "%";
                mtvTitle.setText(title);
                if (progress == 100) {
                    mtvTitle.setText(getString(R.string.verifying_firmware));
                    lpProgressUpgrade.setIndeterminate(true);
                }
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".onFirmwareUpgradeProgress: ", e.getMessage());
            }
        });
    }

    @Override
    public void onNameChanged(BluetoothDevice device, String name) {}

    @Override
    public void onPause() {
        super.onPause();

        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(getActivity());

        // The firmware listener is removed under every configuration, while the task cancel and
        // the Bluetooth listener removal apply only to the Bluetooth setup, which is the only one
        // that creates a task.
        ConnectionManager.getInstance().removeFirmwareListener(this);

        if (Utils.isBluetoothConfig()) {
            if (firmwareTaskController != null) {
                firmwareTaskController.cancel();
                firmwareTaskController = null;
                mbUpgrade.setEnabled(true);
            }

            // Hides the dialog so it does not stay up after the page leaves the foreground.
            HideLoadingDialog();

            BluetoothConnectionManager.getInstance().removeListener(this);
        }
    }

    @Override
    public void onPostExecute(Integer response) {
        HideLoadingDialog();
        int r = 0;
        firmwareTaskController = null;
        // Code 2 keeps the button disabled, and any other code re-enables it. A null response
        // re-enables it too; unboxing in the switch then throws, and the catch reports it.
        mbUpgrade.setEnabled(!Integer.valueOf(2).equals(response));
        try {
            switch (response) {
                case 1:
                    r = R.string.no_upgrade_available;
                    mtvTitle.setText(getString(r));
                    break;
                case 2:
                    r = R.string.upgrading_firmware;
                    mtvTitle.setText(getString(r));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".onPostExecute: ", e.getMessage());
        }
    }

    @Override
    public void onProgressUpdate(String value) {
        // Unknown values leave the dialog text as it is. The dialog was created by checkFirmware
        // before the task started.
        if (CHECKING_NEW_FIRMWARE.equals(value)) {
            String message = getString(R.string.checking_new_firmware);
            mtvMessageDialog.setText(message);
        }else if (DOWNLOADING_FIRMWARE_FILE.equals(value)) {
            String message = getString(R.string.downloading_firmware_file);
            mtvMessageDialog.setText(message);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stops the floating small view service while this page is in front.
        getActivity().stopService(new Intent(getContext(), FloatingSmallViewService.class));
        // Matches the removals in onPause, so listeners are attached only while the page is
        // resumed.
        ConnectionManager.getInstance().addFirmwareListener(this);
        if (Utils.isBluetoothConfig()) {
            BluetoothConnectionManager.getInstance().addListener(this);
        }
    }

    @Override
    public void refreshPage() {
        // Re-runs the resume steps, which stop the service and add the listeners again, outside
        // the framework lifecycle.
        onResume();
    }
}
