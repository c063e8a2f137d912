/*
 * A singleton facade over STDriver that delegates connecting, the firmware version check,
 * downloading an update and starting the firmware update. It also reports the connection state,
 * and getMacAddress returns the driver's ESN. Any required order among the firmware calls lives in
 * STDriver, since this class keeps no state besides its instance.
 */
package ecm.connection;

import ecm.processors.st.STDriver;

import utils.Core;
import utils.Utils;

public class STConnectionManager {

    private final static String TAG = STConnectionManager.class.getSimpleName();

    private static STConnectionManager stConnectionManager;

    /**
     * The instance is created lazily. A construction failure is reported to Crashlytics, and the
     * possibly null field is returned.
     */
    public static STConnectionManager getInstance() {

        try {
            if (stConnectionManager == null) {
                stConnectionManager = new STConnectionManager();
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getInstance(): ", e.getMessage());
        }

        return stConnectionManager;
    }

    public void checkFirmwareVersion() {
        STDriver.getInstance().checkFirmwareVersion();
    }

    public void connectDevice() {
        STDriver.getInstance().connectDevice();
    }

    public void downloadUpdate() {
        STDriver.getInstance().downloadUpdate();
    }

    public Core.BTDeviceType getDeviceType() {
        return Core.BTDeviceType.ST20;
    }

    public String getFirmwareVersion() {
        return STDriver.getInstance().getFirmwareVersion();
    }

    public String getMacAddress() {
        return STDriver.getInstance().getEsn();
    }

    public boolean isDeviceConnected() {
        return STDriver.getInstance().isConnected();
    }

    /**
     * Returns true for every device, whatever its connection or firmware state.
     */
    public boolean isDeviceUpgradeable() {
        return true;
    }

    public void startFirmwareUpdate() {
        STDriver.getInstance().startFirmwareUpdate();
    }
}
