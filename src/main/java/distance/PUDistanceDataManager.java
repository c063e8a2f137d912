/*
 * Tracks personal-use distance for drivers on a Canadian ruleset and keeps their daily
 * personal-use total in the stored DriverAcum record. As an IDistanceData listener registered with
 * DistanceDataManager, it sums incoming ECM samples into lastDistanceInPU. checkPUDistance
 * validates the primary driver and then the co-driver. For each, it rolls the daily total over
 * after 24 hours and adds the latest time-based personal-use distance while the driver is in
 * personal use. It shows a notification when the total first crosses the limit, then clears the
 * local accumulator. When that distance is zero, it makes sure it is registered as a listener so
 * distance starts arriving.
 */
package distance;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.rulesets.canada.EventManagerCanada;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.event.Event;

import utils.Utils;

public class PUDistanceDataManager implements IDistanceData {

    private static final String TAG = PUDistanceDataManager.class.getSimpleName();

    /***********************************************
     * Properties
     *************************************************/

    private static PUDistanceDataManager puDistanceDataManager;
    /**
     * One accumulator is shared by both drivers, so a reset triggered while validating either
     * driver clears it for both.
     */
    private DistanceDoubleValue lastDistanceInPU;


    /**************************************************
     * Public Methods
     ***************************************************/

    public static PUDistanceDataManager getInstance() {
        // Created lazily on first call with an empty accumulator; on failure the error is reported
        // and the field's current value, possibly null, is returned.
        try {
            if (puDistanceDataManager == null) {
                puDistanceDataManager = new PUDistanceDataManager();
                puDistanceDataManager.setLastDistanceInPU(null);
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getInstance(): ", ex.getMessage());
        }
        return puDistanceDataManager;
    }

    @Override
    public void OnDistance(DistanceDoubleValue data) {
        try {
            // A null or zero accumulator is replaced by the sample.
            // Anything else is added to it, and the first sample object itself is mutated.
            if (this.lastDistanceInPU != null && this.lastDistanceInPU.getValue() != 0) {
                double newValue = this.lastDistanceInPU.getValue() + data.getValue();
                this.lastDistanceInPU.setValue(newValue);
                this.lastDistanceInPU.setTimestamp(data.getTimestamp());
            } else
                this.lastDistanceInPU = data;
        }catch (Exception ignored){}
    }
    /**
     * Registers this singleton with DistanceDataManager, which ignores a second registration of
     * the same listener.
     */
    public void addDataListener() {
        DistanceDataManager.getInstance().addDataListener(this);
    }

    /**
     * Each driver is checked independently, primary first; a null driver or one not on a Canadian
     * ruleset is skipped.
     */
    public void checkPUDistance(Driver primaryDriver, Driver coDriver, long timestamp) {
        try {
            if (primaryDriver != null && Utils.isCanada(primaryDriver.getRuleSet())) {
                ValidateDriverInPU(primaryDriver, timestamp);
            }
            if (coDriver != null && Utils.isCanada(coDriver.getRuleSet())) {
                ValidateDriverInPU(coDriver, timestamp);
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".checkPUDistance: ", ex.getMessage());
        }
    }

    public DistanceDoubleValue getLastDistanceInPU() {
        return this.lastDistanceInPU;
    }

    public void setLastDistanceInPU(DistanceDoubleValue lastDistanceInPU) {
        this.lastDistanceInPU = lastDistanceInPU;
    }

    public void removeDataListener() {
        DistanceDataManager.getInstance().removeDataListener(this);
    }

    /**
     * Only the in-memory accumulator is cleared; the stored daily total in DriverAcum is
     * unchanged.
     */
    public void resetDistance() {
        lastDistanceInPU = null;
    }

    /*******************************************************
     * Private Methods
     *********************************************************/

    private void ValidateDriverInPU(Driver driver, long currentTimestamp) {
        // Any failure in the lookups, updates or notification ends the check silently for this
        // driver only, so the co-driver is still checked.
        try {
            // Nothing is done when the driver has no DriverAcum record.
            DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
            if (driverAcum != null) {
                Event lastActiveDuty = EventBL.GetLastActiveDutyStatus(driver, true);
                long dayStartTimestamp = EventManagerCanada.GetDayStartTime(driverAcum.getPu24HTimestamp(), currentTimestamp);

                // Reset the daily PU accumulation once 24 hours have passed and a new day has started
                if ((currentTimestamp - driverAcum.getPu24HTimestamp()) / 3600d >= 24.0 && dayStartTimestamp != driverAcum.getPu24HTimestamp()) {
                    // Timestamps are in seconds: with pu24HTimestamp 1000 and currentTimestamp
                    // 87400 the gap is 86400 / 3600 = 24 hours, so the total rolls over unless the
                    // computed day start is still 1000, and the new day start becomes the
                    // reference.
                    driverAcum.setPuDailyAcum(0);
                    driverAcum.setPu24HTimestamp(dayStartTimestamp);

                    // The rollover is saved before the personal-use check, so the new day's total
                    // starts from zero plus this reading.
                    DriverAcumBL.UpdateDriverAcum(driverAcum);

                    resetDistance();
                }

                boolean driverInPU = EventBL.isDriverInPU(lastActiveDuty, driver);
                if (driverInPU) {
                    // The added distance comes from Utils.GetLastDistanceInPuByTime rather than
                    // directly from lastDistanceInPU.
                    DistanceDoubleValue lastDistanceInPU = Utils.GetLastDistanceInPuByTime();
                    if (lastDistanceInPU.getValue() != 0) {

                        double puDailyAcum = driverAcum.getPuDailyAcum();
                        // Example: a stored total of 40.0 plus a reading of 7.0 gives 47.0, which
                        // is saved at once.
                        double newPuDailyAcum = lastDistanceInPU.getValue() + puDailyAcum;

                        driverAcum.setPuDailyAcum(newPuDailyAcum);
                        DriverAcumBL.UpdateDriverAcum(driverAcum);


                        /**
                         * Notify once the daily PU accumulation crosses the limit
                         */
                        if (puDailyAcum < 46.6028 && newPuDailyAcum >= 46.6028) {
                            // The old total must be below the limit and the new one at or above
                            // it, so 40.0 to 47.0 notifies and 47.0 to 50.0 does not; it can fire
                            // again only after a rollover sets the total back to zero.
                            DriverBL.showPUNotification(driver);
                        }
                        resetDistance();
                    } else {
                        // With no distance yet, the manager makes sure it is a listener so ECM
                        // samples reach OnDistance; the exitDataListener check keeps it from being
                        // added twice.
                        if (!DistanceDataManager.getInstance().exitDataListener(this))
                            DistanceDataManager.getInstance().addDataListener(this);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    private void updateDriverAcum(Driver driver, DriverAcum driverAcum, DistanceDoubleValue lastDistanceInPU, Event lastActiveDuty) {

    }
}
