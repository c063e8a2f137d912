package interfaces;

import android.location.Address;

/**
 * Result of a reverse geocoding.
 */
public interface IDelegateGetGeoCodeTaskControl {
    void onTaskGetGeoCodeSuccess(Address address);
    void onTaskGetGeoCodeFailure(Throwable throwable);
}
