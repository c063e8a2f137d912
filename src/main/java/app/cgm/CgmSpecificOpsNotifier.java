/*
 * Static delivery points for results of the CGM Specific Ops Control Point. Each takes the
 * callback to notify, the device, and either the raw Data packet or values already split out of it
 * plus a secured flag. Every body is empty, so a call has no effect and never reaches the
 * callback. The methods share no state and need no particular call order.
 */
package app.cgm;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.common.profile.cgm.CGMSpecificOpsControlPointCallback;
import no.nordicsemi.android.ble.common.profile.cgm.CGMTypes;
import no.nordicsemi.android.ble.data.Data;

// Static hooks for the CGM specific ops control point callback; they do nothing.
public abstract class CgmSpecificOpsNotifier {
    /**
     * The only entry point that takes the packet as raw Data; the others take values already
     * decoded from it.
     */
    public static void deliverSpecificOpsResponse(CGMSpecificOpsControlPointCallback callback, BluetoothDevice device, Data data) {}

    /**
     * Carries the calibration result twice: as the raw int calibrationStatus and as the typed
     * CGMCalibrationStatus, next to the numeric calibration fields.
     */
    public static void deliverCalibrationStatus(CGMSpecificOpsControlPointCallback callback, BluetoothDevice device,
                                         float calibrationGlucoseConcentration, int calibrationTimeOffset,
                                         int nextCalibrationTime, int calibrationDataRecordNumber,
                                         int calibrationData, int calibrationStatus,
                                         CGMTypes.CGMCalibrationStatus status, boolean secured) {}

    /**
     * The only entry point that passes a single int rather than a float level.
     */
    public static void deliverSpecificOpsInt(CGMSpecificOpsControlPointCallback callback, BluetoothDevice device,
                                      int value, boolean secured) {}

    public static void deliverHighAlertLevel(CGMSpecificOpsControlPointCallback callback, BluetoothDevice device,
                                      float highAlertLevel, boolean secured) {}

    public static void deliverLowAlertLevel(CGMSpecificOpsControlPointCallback callback, BluetoothDevice device,
                                     float lowAlertLevel, boolean secured) {}

    public static void deliverHypoAlertLevel(CGMSpecificOpsControlPointCallback callback, BluetoothDevice device,
                                      float hypoAlertLevel, boolean secured) {}

    public static void deliverHyperAlertLevel(CGMSpecificOpsControlPointCallback callback, BluetoothDevice device,
                                       float hyperAlertLevel, boolean secured) {}

    public static void deliverRateOfChangeAlert(CGMSpecificOpsControlPointCallback callback, BluetoothDevice device,
                                         float rateOfChangeAlertLevel, boolean secured) {}

    public static void deliverTimeAlertLevel(CGMSpecificOpsControlPointCallback callback, BluetoothDevice device,
                                      float timeAlertLevel, boolean secured) {}
}
