/*
 * Receives connection-factory events and passes them into BleManager through its static accessors.
 * A new connection is stored, its device name is recorded if not empty, and then it is connected.
 * Found devices go to the manager's callbacks, and error codes become status updates.
 */
package com.raven.ravensdk.ble;

import android.bluetooth.BluetoothDevice;

public final class BleFactoryCallbacks implements BleConnectionFactory.FactoryCallbacks {
    public final BleManager manager;

    public BleFactoryCallbacks(BleManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onConnection(BleConnection connection) {
        BleManager.getLogger(manager).d("BleManager", String.format("onConnection (%s)", connection));
        BleManager.setConnection(manager, connection);

        // Extract the device name
        String name = connection.getDevice().getName();
        // A null or empty name leaves the previously stored device name in place.
        if (name != null && !name.equals("")) {
            BleManager.setDeviceName(manager, name);
        }

        // Start the connection
        BleManager.getConnection(manager).connect();
    }

    @Override
    public final void onDeviceFound(BluetoothDevice device, int status) {
        BleManager.getCallbacks(manager).onDeviceFound(device, status);
    }

    @Override
    public final void onError(int errorCode) {
        // Codes 1 and 2 set PreconditionFailed, codes 3 to 8 set ScanFailed, and any other code
        // changes nothing.
        switch (errorCode) {
            case 1:
            case 2:
                BleManager.updateStatus(manager, CommunicationServiceStatus.PreconditionFailed);
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                BleManager.updateStatus(manager, CommunicationServiceStatus.ScanFailed);
                break;
        }
    }
}
