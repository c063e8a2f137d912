/*
 * Holds a single BleConnection in a final field, fixed at construction.
 */
package ble.io;

import com.raven.ravensdk.ble.BleConnection;

public final class BleLinkHolder {
    public final BleConnection connection;

    public BleLinkHolder(BleConnection bleConnection) {
        connection = bleConnection;
    }
}
