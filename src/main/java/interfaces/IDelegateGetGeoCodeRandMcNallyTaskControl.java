package interfaces;

import android.location.Address;

/**
 * Result of a reverse geocoding through the Rand McNally service.
 */
public interface IDelegateGetGeoCodeRandMcNallyTaskControl {
    void onTaskGetGeoCodeRandSuccess(Address address);
    void onTaskGetGeoCodeRandFailure(Throwable throwable);
}
