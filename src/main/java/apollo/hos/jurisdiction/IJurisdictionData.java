package apollo.hos.jurisdiction;

import modelClasses.GPSLocation;

/**
 * Listener of JurisdictionDataManager: hears the fix at which the jurisdiction changed.
 */
public interface IJurisdictionData {

    void OnJurisdictionChange(GPSLocation gpsLocation);
}
