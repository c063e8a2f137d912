package app.cgm;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.common.profile.cgm.CGMSessionStartTimeCallback;
import no.nordicsemi.android.ble.data.Data;

// Static hook for the CGM session start time callback; it does nothing.
public abstract class CgmSessionStartTimeNotifier {
    /**
     * Empty body, so the callback never receives session start time data.
     */
    public static void deliverSessionStartTime(CGMSessionStartTimeCallback callback, BluetoothDevice device, Data data) {}
}
