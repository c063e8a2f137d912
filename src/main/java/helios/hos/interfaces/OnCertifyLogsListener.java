package helios.hos.interfaces;

import android.content.Context;

import modelClasses.Driver;
import modelClasses.DriverAcum;

/**
 * Asks to certify the logs of a driver between two timestamps.
 */
public interface OnCertifyLogsListener {
    void certify(Context context, Driver driver, DriverAcum acum, long startTimestamp, long endTimestamp);
}
