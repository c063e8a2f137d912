/*
 * A single shared instance sorts GPS fixes into USA, CANADA_NORTH, CANADA_SOUTH or UNKNOWN. It
 * compares latitude and longitude with thresholds from Core.JurisdictionCoordinates, and in one
 * band the fix's country code decides. onJurisdictionResultByGPS keeps the last fix and
 * jurisdiction. On the first classified fix, or when a fix moves to a different known
 * jurisdiction, it shows a change notification if the new code differs from the active driver's
 * and calls OnJurisdictionChange on every registered listener. reset clears that state, so the
 * next fix is handled as a first fix again.
 */
package apollo.hos.jurisdiction;

import bussinessLogic.DriverBL;

import interfaces.IDelegateJurisdictionResult;

import java.util.ArrayList;

import modelClasses.Driver;
import modelClasses.GPSLocation;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

public class JurisdictionDataManager implements IDelegateJurisdictionResult {
    private static final String TAG = "JurisdictionDataManager";

    private static JurisdictionDataManager jurisdictionDataManager;

    private GPSLocation lastGPSLocation;
    private Core.JurisdictionCoordinates lastJurisdiction;
    private ArrayList<IJurisdictionData> dataListeners = new ArrayList<>();

    /**
     * Creates the instance on first use with no last fix and no last jurisdiction.
     */
    public static JurisdictionDataManager getInstance() {
        try {
            if (jurisdictionDataManager == null) {
                jurisdictionDataManager = new JurisdictionDataManager();
                jurisdictionDataManager.setLastGPSLocation(null);
                jurisdictionDataManager.setLastJurisdiction(null);
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getInstance(): ", ex.getMessage());
        }
        return jurisdictionDataManager;
    }

    /**
     * Uses exact double equality and needs lastGPSLocation to be non-null.
     */
    private boolean isSameCoordinates(GPSLocation gpsLocation) {
        return lastGPSLocation.getLatitude() == gpsLocation.getLatitude()
                && lastGPSLocation.getLongitude() == gpsLocation.getLongitude();
    }

    /**
     * False whenever the last fix lacks a country or country code. Both the name and the code must
     * match.
     */
    private boolean isSameJurisdictionByAddress(GPSLocation gpsLocation) {
        return lastGPSLocation.getCountry() != null
                && lastGPSLocation.getCountryCode() != null
                && lastGPSLocation.getCountry().equals(gpsLocation.getCountry())
                && lastGPSLocation.getCountryCode().equals(gpsLocation.getCountryCode());
    }

    /**
     * A listener already in the list, by equals, is not added twice.
     */
    public void addDataListener(IJurisdictionData dataListener) {
        if (!dataListeners.contains(dataListener)) {
            dataListeners.add(dataListener);
        }
    }

    /**
     * Only reports whether the listener is registered and removes nothing.
     */
    public boolean exitDataListener(IJurisdictionData dataListener) {
        return dataListeners.contains(dataListener);
    }

    /**
     * Returns the live list, so changes to it change who is notified.
     */
    public ArrayList<IJurisdictionData> getDataListeners() {
        return dataListeners;
    }

    /**
     * Tests run in order and the first match wins. Comparisons are strict, so a fix exactly on a
     * threshold falls through to later tests. Any exception, such as a null fix, gives UNKNOWN.
     */
    public Core.JurisdictionCoordinates getJurisdictionByCoordinates(GPSLocation gpsLocation) {
        try {
            /** DEFINE USA */
            if (gpsLocation.getLatitude() > Core.JurisdictionCoordinates.ALASKA.getLatitude() &&
                    gpsLocation.getLongitude() < Core.JurisdictionCoordinates.ALASKA.getLongitude()) {
                return Core.JurisdictionCoordinates.USA;
            }

            /** DEFINE CANADA NORTH */
            if (gpsLocation.getLatitude() > Core.JurisdictionCoordinates.CANADA_NORTH.getLatitude() &&
                    gpsLocation.getLongitude() > Core.JurisdictionCoordinates.CANADA_NORTH.getLongitude()) {
                return Core.JurisdictionCoordinates.CANADA_NORTH;
            }

            /** DEFINE CANADA SOUTH */
            if (gpsLocation.getLatitude() > Core.JurisdictionCoordinates.CANADA_SOUTH.getLatitude() &&
                    gpsLocation.getLongitude() < Core.JurisdictionCoordinates.CANADA_SOUTH.getLongitude()) {
                return Core.JurisdictionCoordinates.CANADA_SOUTH;
            }

            /** DEFINE USA WITH STATES */
            if (gpsLocation.getLatitude() < Core.JurisdictionCoordinates.USA.getLatitude() || (
                    (gpsLocation.getLatitude() < Core.JurisdictionCoordinates.CANADA_SOUTH.getLatitude() &&
                            gpsLocation.getLongitude() < Core.JurisdictionCoordinates.USA.getLongitude()))) {
                return Core.JurisdictionCoordinates.USA;
            }

            /** DEFINE GRAY ZONE */
            if (gpsLocation.getLatitude() > Core.JurisdictionCoordinates.GRAY_ZONE.getLatitude() &&
                    gpsLocation.getLatitude() < Core.JurisdictionCoordinates.CANADA_NORTH.getLatitude() &&
                    gpsLocation.getLongitude() > Core.JurisdictionCoordinates.GRAY_ZONE.getLongitude()) {
                if (gpsLocation.getCountryCode() != null && "US".equals(gpsLocation.getCountryCode().toUpperCase())) {
                    return Core.JurisdictionCoordinates.USA;
                } else if (gpsLocation.getCountryCode() != null && "CA".equals(gpsLocation.getCountryCode().toUpperCase())) {
                    return Core.JurisdictionCoordinates.CANADA_SOUTH;
                }
            }
        } catch (Exception ex) {
            // Don't report this in Firebase Crashlytics
        }

        return Core.JurisdictionCoordinates.UNKNOWN;
    }

    public GPSLocation getLastGPSLocation() {
        return lastGPSLocation;
    }

    public Core.JurisdictionCoordinates getLastJurisdiction() {
        return lastJurisdiction;
    }

    @Override
    public void onJurisdictionResultByGPS(GPSLocation gpsLocation) {
        try {
            // The fix is recorded even when the vehicle profile check below returns early.
            lastGPSLocation = gpsLocation;

            Driver driver = MySingleton.getInstance().getActiveDriver();

            if (MySingleton.getInstance().getVehicleProfile() == null) {
                return;
            }

            // First-fix branch. It runs only with an active driver and sets lastJurisdiction even
            // to UNKNOWN, so later fixes take the change path below.
            if (driver != null && lastJurisdiction == null) {

                lastGPSLocation = gpsLocation;

                lastJurisdiction = getJurisdictionByCoordinates(lastGPSLocation);

                // No notification for UNKNOWN or for the driver's own code, but listeners are
                // still called on the first fix, even an UNKNOWN one.
                if (lastJurisdiction.getCode() != Core.JurisdictionCoordinates.UNKNOWN.getCode() &&
                        lastJurisdiction.getCode() != driver.getJurisdictionCode()) {
                    DriverBL.showChangeJurisdictionNotification(driver, lastJurisdiction);
                }

                for (IJurisdictionData dataListener : dataListeners) {
                    dataListener.OnJurisdictionChange(gpsLocation);
                }

                return;
            }

            Core.JurisdictionCoordinates currentJurisdiction = getJurisdictionByCoordinates(gpsLocation);

            // UNKNOWN never replaces the last jurisdiction, so a gray-zone fix without a country
            // code keeps the previous one. For example, last USA and a fix classified CANADA_NORTH
            // updates the jurisdiction and notifies listeners.
            if (currentJurisdiction.getCode() != Core.JurisdictionCoordinates.UNKNOWN.getCode() &&
                    lastJurisdiction.getCode() != currentJurisdiction.getCode()) {

                lastJurisdiction = currentJurisdiction;

                if (driver != null && currentJurisdiction.getCode() != driver.getJurisdictionCode()) {
                    DriverBL.showChangeJurisdictionNotification(driver, currentJurisdiction);
                }

                for (IJurisdictionData dataListener : dataListeners) {
                    // lastGPSLocation is the same fix stored at the start of this call.
                    dataListener.OnJurisdictionChange(lastGPSLocation);
                }

            }
        } catch (Exception ex) {
            // Don't report this in Firebase Crashlytics
        }
    }

    public void removeDataListener(IJurisdictionData dataListener) {
        dataListeners.remove(dataListener);
    }

    /**
     * Puts the next fix back through the first-fix branch.
     */
    public void reset() {
        lastGPSLocation = null;
        lastJurisdiction = null;
    }

    /**
     * Replaces the list with the caller's own list object, not a copy.
     */
    public void setDataListeners(ArrayList<IJurisdictionData> dataListeners) {
        this.dataListeners = dataListeners;
    }

    public void setLastGPSLocation(GPSLocation lastGPSLocation) {
        this.lastGPSLocation = lastGPSLocation;
    }

    public void setLastJurisdiction(Core.JurisdictionCoordinates lastJurisdiction) {
        this.lastJurisdiction = lastJurisdiction;
    }

}
