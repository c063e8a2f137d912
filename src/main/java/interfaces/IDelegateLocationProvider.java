package interfaces;

/**
 * A source of location updates.
 */
public interface IDelegateLocationProvider {
    void startLocationUpdates();
    void removeLocationUpdates();
}
