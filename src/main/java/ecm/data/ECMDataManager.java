/*
 * Takes ECM readings (engine state, odometer, RPM, speed, engine hours, VIN) and passes each to
 * the registered IECMData listeners, filtering odometer values first. It keeps the last odometer,
 * RPM and speed. The odometer is the baseline for plausibility checks and distance, while the RPM
 * and speed timestamps decide whether the ECM counts as connected. An accepted odometer step
 * reached within 180 seconds is sent to DistanceDataManager as ECM distance. While the vehicle
 * profile has zero ECM miles, the optional OnECMChangeListener also gets the reading.
 * OnOdometerWithVisual instead advances the profile's visual odometer by each accepted step.
 */
package ecm.data;

import bussinessLogic.VehicleProfileBL;

import distance.DistanceDataManager;
import distance.DistanceDoubleValue;

import interfaces.OnECMChangeListener;

import java.util.ArrayList;

import modelClasses.VehicleProfile;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

public class ECMDataManager {

    private final static String TAG = ECMDataManager.class.getSimpleName();
    private static ECMDataManager ecmDataManager;
    /**
     * Kept free of duplicates by addDataListener and notified in the order listeners were added. A
     * listener that adds or removes listeners during a callback makes the for-each loop throw
     * ConcurrentModificationException.
     */
    private ArrayList<IECMData> dataListeners = new ArrayList<>();
    private OnECMChangeListener onECMChangeListener;

    private ECMDoubleValue lastOdometer;
    private ECMDoubleValue lastRpm;
    private ECMDoubleValue lastSpeed;

    public static ECMDataManager getInstance() {

        try {
            if (ecmDataManager == null) {
                ecmDataManager = new ECMDataManager();
                ecmDataManager.lastOdometer = null;
                ecmDataManager.lastRpm = null;
                ecmDataManager.lastSpeed = null;
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getInstance(): ", e.getMessage());
        }

        return ecmDataManager;
    }

    public void OnEngineState(boolean isOn) {
        for (IECMData iecmData : dataListeners) {
            iecmData.OnEngineState(isOn);
        }
    }

    /**
     * A first reading, a reading after a zero baseline, or one equal to the baseline is taken
     * without checks. Otherwise a value that is not higher is dropped unless Canada certification
     * is on. A higher value must stay below baseline + hours × 120. For example, 1000 followed an
     * hour later by 1100 gives a limit of 1120, so it passes, while 1130 is dropped. A dropped
     * reading leaves the baseline unchanged. Canada certification skips both the time check and
     * the range check.
     */
    public void OnOdometer(ECMDoubleValue value) {
        if (lastOdometer == null || lastOdometer.getValue() == 0 || lastOdometer.getValue() == value.getValue()) {
            lastOdometer = value;

            // Check if odometer is back and update logic in ECMOdometerChange
            if (isECMOdometerBack())
                getOnECMChangeListener().OnECMOdometerChange(value);

            for (IECMData iecmData : dataListeners) {
                iecmData.OnOdometer(value);
            }
        } else if (lastOdometer.getValue() >= value.getValue() && !Utils.CanadaCertification())
            return;

        else {
            // Computed from the millisecond gap. Equal timestamps or timestamps out of order give
            // 0 or less, which blocks acceptance unless Canada certification is on.
            double totalHours = (value.getTimestamp().getTime() - lastOdometer.getTimestamp().getTime()) / (double) (1000 * 3600);
            if (totalHours > 0 || Utils.CanadaCertification()) {
                if ((value.getValue() > lastOdometer.getValue() &&
                        value.getValue() < lastOdometer.getValue() + totalHours * 120) ||
                        Utils.CanadaCertification()) {

                    if (isECMOdometerBack())
                        getOnECMChangeListener().OnECMOdometerChange(value);

                    for (IECMData iecmData : dataListeners) {
                        iecmData.OnOdometer(value);
                    }

                    double totalTimeInSeconds = (value.getTimestamp().getTime() - lastOdometer.getTimestamp().getTime()) / 1000.0;

                    // Only gaps of up to 180 seconds produce a distance record. For example,
                    // 1000.0 to 1000.5 in 30 seconds sends 0.5. A longer gap still moves the
                    // baseline forward but records no distance.
                    if (totalTimeInSeconds <= 180.0) {
                        double distanceInMiles = value.getValue() - lastOdometer.getValue();

                        DistanceDoubleValue distanceDoubleValue = new DistanceDoubleValue(distanceInMiles, Core.DistanceProvider.ECM.ordinal());
                        DistanceDataManager.getInstance().onDistanceResultByECM(distanceDoubleValue);
                    }

                    lastOdometer = value;
                }
            }
        }
    }

    /**
     * Listeners get the profile's visual mileage, not the raw ECM value. A baseline reading
     * forwards the current visual mileage unchanged. A higher reading adds its step to the visual
     * mileage, which is saved on the profile and through VehicleProfileBL: raw 5000 to 5002 over
     * one hour, with visual 800, gives 802. Readings that are not higher are ignored, and Canada
     * certification brings no bypass here.
     */
    public void OnOdometerWithVisual(ECMDoubleValue value) {
        VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
        if (vehicleProfile == null)
            return;

        if (lastOdometer == null || lastOdometer.getValue() == 0 || lastOdometer.getValue() == value.getValue()) {
            lastOdometer = value;

            // Check if odometer is back and update logic in ECMOdometerChange
            if (isECMOdometerBack())
                getOnECMChangeListener().OnECMOdometerChange(new ECMDoubleValue(vehicleProfile.getVisualVehicleMile(), value.getTimestamp()));

            for (IECMData iecmData : dataListeners) {
                iecmData.OnOdometer(new ECMDoubleValue(vehicleProfile.getVisualVehicleMile(), value.getTimestamp()));
            }
        } else if (lastOdometer.getValue() < value.getValue()) {

            double _valueInMiles = value.getValue() - lastOdometer.getValue();
            VehicleProfile vehicleProfileTMP = MySingleton.getInstance().getVehicleProfile();

            double totalHours = (value.getTimestamp().getTime() - lastOdometer.getTimestamp().getTime()) / (double) (1000 * 3600);
            // The same 120-per-hour ceiling as in OnOdometer applies. A rejected reading changes
            // neither the baseline nor the visual mileage.
            if (totalHours > 0 && vehicleProfileTMP != null && _valueInMiles > 0
                && value.getValue() < lastOdometer.getValue() + totalHours * 120) {

                lastOdometer = value;
                double newValue = vehicleProfileTMP.getVisualVehicleMile() + _valueInMiles;
                vehicleProfileTMP.setVisualVehicleMile(newValue);
                VehicleProfileBL.UpdateVisualOdometerVehicleProfile(newValue);

                if (isECMOdometerBack())
                    getOnECMChangeListener().OnECMOdometerChange(new ECMDoubleValue(newValue, value.getTimestamp()));

                for (IECMData iecmData : dataListeners) {
                    iecmData.OnOdometer(new ECMDoubleValue(newValue, value.getTimestamp()));
                }
            }
        }
    }

    /**
     * The stored value's timestamp is what isECMConnected measures against.
     */
    public void OnRPM(ECMDoubleValue value, boolean isEngineOn) {
        lastRpm = value;
        for (IECMData iecmData : dataListeners) {
            iecmData.OnRPM(value, isEngineOn);
        }
    }

    public void OnSpeed(ECMDoubleValue value) {
        lastSpeed = value;
        for (IECMData iecmData : dataListeners) {
            iecmData.OnSpeed(value);
        }
    }

    public void OnTotalEngineHours(ECMDoubleValue value) {
        for (IECMData iecmData : dataListeners) {
            iecmData.OnTotalEngineHours(value);
        }
    }

    public void OnVIN(ECMStringValue value) {
        for (IECMData iecmData : dataListeners) {
            iecmData.OnVIN(value);
        }
    }

    public void addDataListener(IECMData dataListener) {
        if (!dataListeners.contains(dataListener)) {
            dataListeners.add(dataListener);
        }
    }

    /**
     * Returns 0 when no baseline exists, the same value as a zero reading.
     */
    public double getLastOdometer() {
        if (lastOdometer != null)
            return lastOdometer.getValue();
        else
            return 0;
    }

    public OnECMChangeListener getOnECMChangeListener() {
        return onECMChangeListener;
    }

    /**
     * Whole seconds since the last RPM reading must be under 120. Integer division truncates, so a
     * gap of 119.9 seconds counts as 119 and still reads as connected.
     */
    public boolean isECMConnected() {
        if (lastRpm == null) {
            return false;
        }

        long secs = (System.currentTimeMillis() - lastRpm.getTimestamp().getTime()) / 1000;

        return secs < 120;
    }

    /**
     * True only when a change listener is set, a vehicle profile exists, and its ECM miles are
     * exactly 0.
     */
    public boolean isECMOdometerBack() {
        VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
        return getOnECMChangeListener() != null && vehicleProfile != null && vehicleProfile.getEcmVehicleMiles() == 0;
    }

    public boolean isSpeedECMConnected() {
        if (lastSpeed == null) {
            return false;
        }

        long secs = (System.currentTimeMillis() - lastSpeed.getTimestamp().getTime()) / 1000;

        return secs < 120;
    }

    public void removeDataListener(IECMData dataListener) {
        dataListeners.remove(dataListener);
    }

    /**
     * The next odometer reading is then taken without checks as the new baseline.
     */
    public void resetLastOdometer() {
        lastOdometer = null;
    }

    public void setOnECMChangeListener(OnECMChangeListener onECMChangeListener) {
        this.onECMChangeListener = onECMChangeListener;
    }
}
