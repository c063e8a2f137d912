package app.cgm;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.common.profile.cgm.CGMStatusCallback;
import no.nordicsemi.android.ble.data.Data;

// Static hook for the CGM status callback; it does nothing.
public abstract class CgmStatusNotifier {
    /**
     * Empty body: status data is never parsed or handed to the callback.
     */
    public static void deliverStatus(CGMStatusCallback callback, BluetoothDevice device, Data data) {}
}
