package interfaces;

import distance.DistanceDoubleValue;

/**
 * Distances read from the ECM and computed from locations.
 */
public interface IDelegateDistanceResult {
    void onDistanceResultByECM(DistanceDoubleValue data);
    void onDistanceResultByLocation(DistanceDoubleValue data);
}
