package ecm.connection;

import bussinessLogic.ECMLinkUpgradeBL;

import ecm.data.ECMDataManager;

import services.BluetoothService;

import utils.Utils;

/**
 * Common methods for interacting with Bluetooth devices
 */
public class BluetoothHelper {

    private static final String TAG = BluetoothHelper.class.getSimpleName();

    /**
     * Clear stored ECM data and disconnect the current device.
     *
     * @param isAuthError passed on to the device disconnect
     */
    public static void clearBluetoothDevice(boolean isAuthError) {
        // All steps share one try, so a failure in any step skips those after it. Upgrade data is
        // cleared before the disconnect, and the ECM variables and last odometer only after it.
        try {
            // Clean ECMLinkUpgrade data
            ECMLinkUpgradeBL.CleanECMLinkUpgrade();

            BluetoothConnectionManager.getInstance().disconnectDevice(isAuthError);

            Utils.SaveKey("ECM_CONNECTION_REPORTED", "0");

            BluetoothService.ResetECMVariables();
            
            // Reset last Odometer
            ECMDataManager.getInstance().resetLastOdometer();
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".clearBluetoothDevice(): ", ex.getMessage());
        }
    }
}
