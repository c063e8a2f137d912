/*
 * Keeps one shared set of running distance totals fed by two sources: location samples arrive
 * through onDistanceResultByLocation and ECM samples through onDistanceResultByECM. Location
 * samples are added to lastDistanceGPS and to the separate odometerGPS total, but only while no
 * device is connected and the latest time-based odometer reading is zero. ECM samples are added to
 * lastDistanceByECM, and each raw sample is then forwarded to every registered IDistanceData
 * listener. The reset methods clear only the two distance totals; odometerGPS changes only through
 * updateOdometerGPS and its setter.
 */
package distance;

import ecm.connection.ConnectionManager;

import interfaces.IDelegateDistanceResult;

import java.util.ArrayList;

import utils.Core;
import utils.Utils;

public class DistanceDataManager implements IDelegateDistanceResult {

    private static final String TAG = DistanceDataManager.class.getSimpleName();

    /******************************************
     * Properties
     ********************************************/
    private static DistanceDataManager distanceDataManager;
    private DistanceDoubleValue lastDistanceGPS;
    private DistanceDoubleValue lastDistanceByECM;
    /**
     * Listeners receive each ECM sample, not the running total; addDataListener keeps duplicates
     * out with a contains check.
     */
    private ArrayList<IDistanceData> dataListeners = new ArrayList<>();
    private DistanceDoubleValue odometerGPS;

    /********************************************
     * Public Methods
     ********************************************/

    public static DistanceDataManager getInstance() {
        // The instance is created lazily on first call and starts with all three totals empty; if
        // setup throws, the error is reported and the field's current value, possibly null, is
        // returned.
        try {
            if (distanceDataManager == null) {
                distanceDataManager = new DistanceDataManager();
                distanceDataManager.setLastDistanceGPS(null);
                distanceDataManager.setLastDistanceByECM(null);
                distanceDataManager.setOdometerGPS(null);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getInstance(): ", e.getMessage());
        }
        return distanceDataManager;
    }

    public ArrayList<IDistanceData> getDataListeners() {
        return dataListeners;
    }

    /**
     * Replaces the list reference itself, so later additions and removals act on the caller's
     * list.
     */
    public void setDataListeners(ArrayList<IDistanceData> dataListeners) {
        this.dataListeners = dataListeners;
    }

    public DistanceDoubleValue getLastDistanceByECM() {
        return lastDistanceByECM;
    }

    public void setLastDistanceByECM(DistanceDoubleValue lastDistanceByECM) {
        this.lastDistanceByECM = lastDistanceByECM;
    }

    public DistanceDoubleValue getLastDistanceGPS() {
        return lastDistanceGPS;
    }

    public void setLastDistanceGPS(DistanceDoubleValue lastDistanceGPS) {
        this.lastDistanceGPS = lastDistanceGPS;
    }

    public void addDataListener(IDistanceData delegate) {
        if (!this.dataListeners.contains(delegate))
            this.dataListeners.add(delegate);
    }

    /**
     * Reports whether the listener is registered, using the same contains check that
     * addDataListener relies on.
     */
    public boolean exitDataListener(IDistanceData delegate) {
        return this.dataListeners.contains(delegate);
    }

    public void removeDataListener(IDistanceData delegate) {
        this.dataListeners.remove(delegate);
    }

    /**
     * odometerGPS is left untouched, so the GPS odometer keeps growing across distance resets.
     */
    public void resetDistances() {
        this.lastDistanceByECM = null;
        this.lastDistanceGPS = null;
    }

    public void resetDistancesECM() {
        this.lastDistanceByECM = null;
    }

    public void resetDistancesGPS() {
        this.lastDistanceGPS = null;
    }

    @Override
    public void onDistanceResultByLocation(DistanceDoubleValue data) {
        try {
            // GPS distance counts only as a fallback: when a device is connected, or the latest
            // time-based odometer value is non-zero, the sample is dropped and no total changes.
            if(!ConnectionManager.getInstance().isDeviceConnected() && Utils.GetLastReadOdometerValueByTime().getValue() == 0) {
                if (this.lastDistanceGPS != null && this.lastDistanceGPS.getValue() != 0) {
                    // Example: a total of 2.0 and a sample of 0.25 give 2.25, and the total takes
                    // the sample's timestamp.
                    double newValue = this.lastDistanceGPS.getValue() + data.getValue();
                    this.lastDistanceGPS.setValue(newValue);
                    this.lastDistanceGPS.setTimestamp(data.getTimestamp());
                    // Every counted sample, including the first after a reset, reaches the GPS
                    // odometer.
                    updateOdometerGPS(data);
                } else {
                    // The sample object itself becomes the total, so later additions mutate the
                    // object the caller passed in; a total of exactly zero is likewise replaced by
                    // the next sample.
                    this.lastDistanceGPS = data;
                    updateOdometerGPS(data);
                }
            }
        }catch (Exception ignored){}
    }


    @Override
    public void onDistanceResultByECM(DistanceDoubleValue data) {
        try {
            // A sample replaces the total when the total is null or zero.
            if (this.lastDistanceByECM != null && this.lastDistanceByECM.getValue() != 0){
                // Example: a total of 5.0 plus a sample of 0.4 gives 5.4 with the sample's
                // timestamp, while listeners still get the 0.4 sample, not the 5.4 total.
                double newValue = this.lastDistanceByECM.getValue() + data.getValue();
                this.lastDistanceByECM.setValue(newValue);
                this.lastDistanceByECM.setTimestamp(data.getTimestamp());
                for (IDistanceData l: this.dataListeners)
                    l.OnDistance(data);
            }
            else {
                // Unlike the GPS path, a new object tagged with the ECM provider ordinal is built,
                // so later additions do not mutate the caller's sample.
                this.lastDistanceByECM = new DistanceDoubleValue(data.getValue(), Core.DistanceProvider.ECM.ordinal());
                this.lastDistanceByECM.setTimestamp(data.getTimestamp());

                // Any exception, including one thrown by a listener, is swallowed by the outer
                // catch and skips the listeners after it.
                for (IDistanceData l: this.dataListeners)
                    l.OnDistance(data);
            }
        }catch (Exception ignored){}
    }

    public DistanceDoubleValue getOdometerGPS() {
        return odometerGPS;
    }

    public void setOdometerGPS(DistanceDoubleValue odometerGPS) {
        this.odometerGPS = odometerGPS;
    }

    /*****************************************
     * Private Methods
     *******************************************/

    private void updateOdometerGPS(DistanceDoubleValue data) {
        try {
            // Only the value grows; neither branch copies a timestamp from the samples into the
            // odometer.
            if (this.odometerGPS != null && this.odometerGPS.getValue() != 0) {
                double newValue = this.odometerGPS.getValue() + data.getValue();
                this.odometerGPS.setValue(newValue);
            }
            else {
                // A fresh GPS-tagged object is made, so the odometer never shares an instance with
                // lastDistanceGPS, even when that total is the same sample.
                this.odometerGPS = new DistanceDoubleValue(data.getValue(), Core.DistanceProvider.GPS.ordinal());
            }
        }catch (Exception ignored){}
    }
}
