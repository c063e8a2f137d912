package ecm.processors.lmu.lmu3640M;

import android.bluetooth.BluetoothDevice;

/**
 * Stand-in for the LMU 3640M BLE GATT driver, a device that is not here and whose protocol the project
 * does not show. Shaped like the GATT drivers beside it (LMU3640GattBluetooth, AX11GattBluetooth):
 * a singleton that remembers the device it is asked to link; no link ever comes up.
 */
public class LMU3640MGattBluetooth {
    private static LMU3640MGattBluetooth instance;
    private BluetoothDevice device;

    public static LMU3640MGattBluetooth getInstance() {
        if (instance == null)
            instance = new LMU3640MGattBluetooth();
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
}
