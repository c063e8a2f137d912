package distance;

/**
 * Listener of DistanceDataManager: receives each distance increment read from the ECM.
 */
public interface IDistanceData {

    void OnDistance(DistanceDoubleValue data);
}
