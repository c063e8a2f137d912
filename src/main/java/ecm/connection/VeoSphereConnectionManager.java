/*
 * On every call, picks one of two VeoSphere driver singletons according to
 * Utils.isVeosphereCalampConfig, then forwards connection queries and state broadcasts to it.
 * Because the flag is read each time, a change in configuration between calls changes which driver
 * is asked. The class keeps no state besides its own instance.
 */
package ecm.connection;

import ecm.processors.veosphere.VeoShpereCalampDriver;
import ecm.processors.veosphere.VeoShpereDriver;

import utils.Core;
import utils.Utils;

public class VeoSphereConnectionManager {

    private final static String TAG = VeoSphereConnectionManager.class.getSimpleName();

    private static VeoSphereConnectionManager veoSphereConnectionManager;

    public static VeoSphereConnectionManager getInstance() {

        try {
            if (veoSphereConnectionManager == null) {
                veoSphereConnectionManager = new VeoSphereConnectionManager();
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getInstance(): ", e.getMessage());
        }

        return veoSphereConnectionManager;
    }

    /**
     * The only thing done here is calling getInstance on the selected driver; the result is
     * neither kept nor called again.
     */
    public void connectDevice() {
        if (Utils.isVeosphereCalampConfig())
            VeoShpereCalampDriver.getInstance();
        else
            VeoShpereDriver.getInstance();
    }

    public Core.BTDeviceType getDeviceType() {
        return Core.BTDeviceType.VEOSPEHRE;
    }

    /**
     * Only the driver that matches the current configuration is asked, so the other driver's
     * connection state has no effect on the result.
     */
    public boolean isDeviceConnected() {
        if (Utils.isVeosphereCalampConfig())
            return VeoShpereCalampDriver.getInstance().isConnected();
        else return VeoShpereDriver.getInstance().isConnected();
    }

    public void sendConnectionState() {
        if (Utils.isVeosphereCalampConfig())
            VeoShpereCalampDriver.getInstance().sendConnectionState();
        else
            VeoShpereDriver.getInstance().sendConnectionState();
    }
}
