package ecm.processors.atbs;

import android.bluetooth.BluetoothDevice;

/**
 * Stand-in for the ATBS classic Bluetooth driver, a device that is not here and whose protocol the project does
 * not show. Shaped like the classic Bluetooth utils beside it (VNABluetoothUtil, LMUBluetoothUtil):
 * it remembers the device it is asked to link, and no link ever comes up.
 */
public class ATBSBluetoothClassicUtil {

    private static String deviceAddress;

    public static void connectDevice(final String address) {
        deviceAddress = address;
    }

    public static boolean disconnectDevice() {
        deviceAddress = null;
        return false;
    }

    public static boolean isConnected() {
        return false;
    }

    /**
     * Called when the bonded device's ACL link comes up; the stand-in has nothing to start.
     */
    public static void onDeviceConnected(BluetoothDevice device) {
        if (device != null)
            deviceAddress = device.getAddress();
    }
}
