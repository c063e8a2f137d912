package ecm.connection;

import android.bluetooth.BluetoothDevice;

/**
 * Listener for the discovery, adapter, bond and link events that BluetoothConnectionManager
 * passes on.
 */
public interface IBluetoothListener {

    void onAdapterStateChanged(int state);

    void onDeviceBonded(BluetoothDevice device);

    void onDeviceConnected(BluetoothDevice device);

    void onDeviceDisconnected(BluetoothDevice device);

    void onDeviceFound(BluetoothDevice device);

    void onDeviceUnbonded(BluetoothDevice device);

    void onDiscoveryFinished();

    void onDiscoveryStarted();

    void onNameChanged(BluetoothDevice device, String name);
}
