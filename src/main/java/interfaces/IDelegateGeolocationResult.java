/*
 * Callback through which each geolocated GPS fix reaches its listener as a GPSLocation.
 */
package interfaces;

import modelClasses.GPSLocation;

/**
 * Geolocated GPS fixes.
 */
public interface IDelegateGeolocationResult {
    void onGeolocationResultByGPS(GPSLocation gpsLocation);
}
