package interfaces;

import modelClasses.GPSLocation;

/**
 * GPS fixes for the jurisdiction check.
 */
public interface IDelegateJurisdictionResult {
    void onJurisdictionResultByGPS(GPSLocation gpsLocation);
}
