package ecm.processors.atbs;

import android.bluetooth.BluetoothDevice;

import ecm.processors.ax.AXBluetoothUtil;

/**
 * Stand-in for the ATBS classic Bluetooth driver, a device that is not here and whose protocol the project does
 * not show. Like AXBluetoothUtil, whose members it shares, it remembers the device it is asked to link, and no
 * link ever comes up.
 */
public class ATBSBluetoothClassicUtil extends AXBluetoothUtil {

    /**
     * Called when the bonded device's ACL link comes up; the stand-in has nothing to start.
     */
    public static void onDeviceConnected(BluetoothDevice device) {
        if (device != null)
            connectDevice(device.getAddress());
    }
}
