package interfaces;

import modelClasses.Driver;

/**
 * Taps and long taps on a driver in a driver list.
 */
public interface DriverItemClick {
    void OnClickItemDriver(Driver driver);
    void OnLongClickItemDriver(Driver driver);
}
