/*
 * Holds a single BleConnection in a final field set at construction.
 */
package ble.io;

import com.raven.ravensdk.ble.BleConnection;

public final class BleConnectionHolder {
    public final BleConnection connection;

    public BleConnectionHolder(BleConnection bleConnection) {
        connection = bleConnection;
    }
}
