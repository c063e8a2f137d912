package ecm.processors.ax;

import android.bluetooth.BluetoothDevice;

/**
 * Stand-in for the AX BLE GATT driver, a device that is not here and whose protocol the project
 * does not show. Shaped like the GATT drivers beside it (LMU3640GattBluetooth, AX11GattBluetooth):
 * a singleton that remembers the device it is asked to link; no link ever comes up.
 */
public class AXGattBluetooth {
    private static AXGattBluetooth instance;
    private BluetoothDevice device;

    public static AXGattBluetooth getInstance() {
        if (instance == null)
            instance = new AXGattBluetooth();
        return instance;
    }

    public void connect(BluetoothDevice device) {
        this.device = device;
    }

    public void disconnect() {
        this.device = null;
    }

    public boolean isConnected() {
        return false;
    }

    /**
     * Without a link no trouble codes can be read, so none reach ConnectionManager.
     */
    public void getDTCCodes() {
    }
}
