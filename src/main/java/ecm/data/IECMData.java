package ecm.data;

/**
 * Listener for the ECM readings that ECMDataManager passes on.
 */
public interface IECMData {

    void OnEngineState(boolean isOn);

    void OnOdometer(ECMDoubleValue value);

    void OnRPM(ECMDoubleValue value, boolean isEngineOn);

    void OnSpeed(ECMDoubleValue value);

    void OnTotalEngineHours(ECMDoubleValue value);

    void OnVIN(ECMStringValue value);
}
