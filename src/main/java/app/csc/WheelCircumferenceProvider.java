package app.csc;

import no.nordicsemi.android.ble.common.profile.csc.CyclingSpeedAndCadenceCallback;

// Supplies a fixed wheel circumference for the cycling speed and cadence callback.
public abstract class WheelCircumferenceProvider {
    public static float getWheelCircumference(CyclingSpeedAndCadenceCallback callback) {
        // Returns the same constant for every callback. The argument is never read.
        return 2340.0f;
    }
}
