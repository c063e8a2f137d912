package ecm.processors.iosix;

import android.bluetooth.BluetoothDevice;

/**
 * Stand-in for the driver of the IOSiX device and its vendor SDK, neither of which is here.
 * Shaped like PTSdkDriver: a singleton that remembers the device it is asked to link; no link
 * ever comes up, so it reports no firmware and no trouble codes.
 */
public class IOSIXSdkDriver {
    private static IOSIXSdkDriver instance;
    private BluetoothDevice device;

    public static IOSIXSdkDriver getInstance() {
        if (instance == null)
            instance = new IOSIXSdkDriver();
        return instance;
    }

    public void connectDevice(BluetoothDevice device) {
        this.device = device;
    }

    public void disconnectDevice() {
        this.device = null;
    }

    public void getDTCCodes() {
    }

    public String getFirmwareVersion() {
        return "";
    }

    public boolean isConnected() {
        return false;
    }

    public boolean isUpgradeFirmwareAvailable() {
        return false;
    }

    public void upgradeFirmware() {
    }
}
