package ecm.processors.syrus;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import utils.Utils;

/**
 * Holds a single shared SyrusGattBluetoothDriver for the whole process.
 */
public class SyrusGattBluetoothUtil {

    private static SyrusGattBluetoothDriver driver;

    /**
     * An open driver is reused. Otherwise a new one is made for the address and opened; the link
     * comes up later, through the driver's GATT callback. Returns null for an unknown address.
     */
    public static SyrusGattBluetoothDriver connectDevice(final String address) {
        try {
            if (driver != null) {
                if (driver.isOpen())
                    return driver;
                driver = null;
            }
            BluetoothDevice device = getDevice(address);
            if (device == null)
                return null;
            driver = new SyrusGattBluetoothDriver(device);
            driver.open();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("SyrusGattBluetoothUtil.connectDevice: ", e.getMessage());
        }
        return driver;
    }

    public static boolean disconnectDevice() {
        boolean isClosed = false;
        if (driver != null && driver.isOpen()) {
            isClosed = driver.close();
            driver = null;
        }
        return isClosed;
    }

    public static BluetoothDevice getDevice(String address) {
        if (address == null || address.length() == 0) return null;
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    }

    public static boolean isConnected() {
        return driver != null && driver.isOpen();
    }
}
