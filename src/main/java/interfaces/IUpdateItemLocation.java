package interfaces;

import modelClasses.geolocation.GeoLocation;

/**
 * A location chosen in a location list.
 */
public interface IUpdateItemLocation {
    void OnChangedItemLocation(GeoLocation geoLocation);
}
