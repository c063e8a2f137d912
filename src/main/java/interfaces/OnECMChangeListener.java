package interfaces;

import ecm.data.ECMDoubleValue;

/**
 * Odometer changes read from the ECM.
 */
public interface OnECMChangeListener {
    void OnECMOdometerChange(ECMDoubleValue value);
}
