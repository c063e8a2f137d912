package app.cgm;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.common.profile.cgm.CGMSessionRunTimeCallback;
import no.nordicsemi.android.ble.data.Data;

// Static hook for the CGM session run time callback; it does nothing.
public abstract class CgmSessionRunTimeNotifier {
    /**
     * Empty body, so the callback never receives session run time data.
     */
    public static void deliverSessionRunTime(CGMSessionRunTimeCallback callback, BluetoothDevice device, Data data) {}
}
