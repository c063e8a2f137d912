package app.cgm;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.common.profile.cgm.ContinuousGlucoseMeasurementCallback;
import no.nordicsemi.android.ble.data.Data;

// Static hooks for the continuous glucose measurement callback.
public abstract class ContinuousGlucoseNotifier {
    /**
     * Does nothing. Only mmolToMgDl in this class has behaviour.
     */
    public static void deliverMeasurement(ContinuousGlucoseMeasurementCallback callback, BluetoothDevice device, Data data) {}

    /**
     * Converts glucose concentration given in mmol/L to mg/dL unit.
     *
     * @param mmol glucose concentration in mmol/L unit.
     * @return glucose concentration in mg/dL unit.
     */
    public static float mmolToMgDl(final float mmol) {
        // Fixed factor 18.2, so 5.5 mmol/L gives 100.1 mg/dL.
        return 18.2f * mmol;
    }
}
