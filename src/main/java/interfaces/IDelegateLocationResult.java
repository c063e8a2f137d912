package interfaces;

import android.location.Location;

/**
 * Locations delivered by a location provider.
 */
public interface IDelegateLocationResult {
    void onLocationResult(Location location);
}
