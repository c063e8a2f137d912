/*
 * Creates one instance on first use and forwards connect and disconnect calls to VT7Driver. It
 * reports VT7 as the device type and tracks no connection state itself.
 */
package ecm.connection;

import ecm.processors.vt7.VT7Driver;

import utils.Core;
import utils.Utils;

public class VT7ConnectionManager {

    private final static String TAG = VT7ConnectionManager.class.getSimpleName();

    private static VT7ConnectionManager instance;

    /**
     * Any exception during creation is reported to Crashlytics, and the current field, which may
     * be null, is returned.
     */
    public static VT7ConnectionManager getInstance() {

        try {
            if (instance == null) {
                instance = new VT7ConnectionManager();
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getInstance(): ", e.getMessage());
        }

        return instance;
    }

    public void connectDevice() {
        VT7Driver.getInstance().connectDevice();
    }

    public void disconnectDevice() {
        VT7Driver.getInstance().disconnectDevice();
    }

    public Core.BTDeviceType getDeviceType() {
        return Core.BTDeviceType.VT7;
    }
}
