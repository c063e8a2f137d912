package app.cgm;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.common.profile.cgm.CGMFeatureCallback;
import no.nordicsemi.android.ble.data.Data;

// Static hook for the CGM feature callback; it does nothing.
public abstract class CgmFeatureNotifier {
    /**
     * Empty body: the callback is never invoked and the data is neither parsed nor passed on.
     */
    public static void deliverFeature(CGMFeatureCallback callback, BluetoothDevice device, Data data) {}
}
