package interfaces;

import modelClasses.geolocation.GeoLocation;

/**
 * Result of the location dialog.
 */
public interface IUpdateLocationSelected {
    void OnLocationSelected(GeoLocation geoLocation);
    void CancelLocationSelected();
}
