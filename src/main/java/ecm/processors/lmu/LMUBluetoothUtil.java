/*
 * Keeps at most one serial driver in a static field and starts or stops the link to a device given
 * by its Bluetooth address. connectDevice() returns at once while a new thread runs open() and
 * then run().
 */
package ecm.processors.lmu;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import utils.Utils;

public class LMUBluetoothUtil {
    private static LMUBluetoothDriver driver = null;

    /**
     * A held driver that is open or connecting is returned as is, even for another address;
     * otherwise it is closed and replaced. The result may not be connected yet.
     */
    public static LMUBluetoothDriver connectDevice(final String deviceAddress) {
        try {
            if (driver != null) {
                if (driver.isOpen() || driver.isConnecting()) {
                    return driver;
                } else {
                    driver.close();
                    driver = null;
                }
            }
            final BluetoothDevice device = getDevice(deviceAddress);
            if (device == null)
                return null;
            driver = new LMUBluetoothDriver(device, "");
            final LMUBluetoothDriver started = driver;
            (new Thread() {
                @Override
                public void run() {
                    // If open() fails, the driver stays held but not open, so the next
                    // connectDevice() replaces it.
                    if (started.open())
                        started.run();
                }
            }).start();
            return driver;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("ATBSBluetoothUtil.connectDevice: ", e.getMessage());
        }
        return driver;
    }

    /**
     * Only an open driver is closed; one still connecting is kept and false is returned.
     */
    public static boolean disconnectDevice() {
        boolean bRetval = false;
        if (driver != null && driver.isOpen()) {
            bRetval = driver.close();
            driver = null;
        }
        return bRetval;
    }

    public static BluetoothDevice getDevice(String deviceAddress) {
        BluetoothDevice device = null;
        if (deviceAddress != null && deviceAddress.length() != 0)
            device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceAddress);
        return device;
    }

    public static boolean isConnected() {
        return (driver != null && driver.isOpen());
    }
}
