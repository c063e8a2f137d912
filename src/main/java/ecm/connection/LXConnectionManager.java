/*
 * Creates one instance on first use and forwards to LXSerialDriver: connectDevice opens the driver
 * and getMacAddress returns the driver's UId. The device type is fixed to LX, and this class holds
 * no state of its own beyond its instance.
 */
package ecm.connection;

import ecm.processors.lx.LXSerialDriver;

import utils.Core;
import utils.Utils;

public class LXConnectionManager {

    private final static String TAG = LXConnectionManager.class.getSimpleName();

    private static LXConnectionManager lxConnectionManager;

    public static LXConnectionManager getInstance() {

        try {
            if (lxConnectionManager == null) {
                lxConnectionManager = new LXConnectionManager();
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getInstance(): ", e.getMessage());
        }

        return lxConnectionManager;
    }

    public void connectDevice() {
        LXSerialDriver.getInstance().open();
    }

    public Core.BTDeviceType getDeviceType() {
        return Core.BTDeviceType.LX;
    }

    /**
     * The returned value is whatever the driver reports as its UId; nothing is read from the
     * hardware here.
     */
    public String getMacAddress() {
        return LXSerialDriver.getInstance().getUId();
    }
}
