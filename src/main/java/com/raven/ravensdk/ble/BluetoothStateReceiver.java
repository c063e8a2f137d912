/*
 * Listens for Bluetooth adapter state broadcasts and logs each new state by name. When the adapter
 * reaches the fully off state, it marks the shared BleConnection as DISCONNECTED through
 * BleConnection.updateStatus.
 */
package com.raven.ravensdk.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ble.io.ConnectionState;
import com.raven.ravensdk.util.Logger;

// Reports the connection as DISCONNECTED when the Bluetooth adapter turns off.
public final class BluetoothStateReceiver extends BroadcastReceiver {

  final public Logger logger = Logger.getInstance();
  final public BleConnection connection;

  public BluetoothStateReceiver(BleConnection connection) {
    this.connection = connection;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    // A null intent, or any other broadcast action, is ignored.
    if(intent != null && BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
      // A missing extra yields 0, which matches none of the adapter constants, so it is logged as
      // an unknown state and never causes a disconnect.
      final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0 /* default */);
      final String stateString;
      switch(state) {
        case BluetoothAdapter.STATE_OFF:
          stateString = "OFF";
          break;
        case BluetoothAdapter.STATE_ON:
          stateString = "ON";
          break;
        case BluetoothAdapter.STATE_TURNING_OFF:
          stateString = "TURNING_OFF";
          break;
        case BluetoothAdapter.STATE_TURNING_ON:
          stateString = "TURNING_ON";
          break;
        default:
          stateString = "Unknown state (" + state + ")";
      }
      logger.v("BTAdapterStateRec", "Bluetooth adapter state changed to " + stateString);
      // Only the final off state triggers the update; the turning-off state is logged but leaves
      // the connection status alone.
      if(state == BluetoothAdapter.STATE_OFF) {
        logger.i("BTAdapterStateRec", "setting BleConnection Status to DISCONNECTED because Bluetooth turned off");
        BleConnection.updateStatus(connection, ConnectionState.DISCONNECTED);
      }
    }
  }
}
