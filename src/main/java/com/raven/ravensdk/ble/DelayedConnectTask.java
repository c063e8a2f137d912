/*
 * A TimerTask that, when it fires, logs the target device and posts a job to the factory's
 * Handler. That job creates a new BleConnection with the factory's context, connection callbacks
 * and MTU, and hands it to the factory callbacks' onConnection.
 */
package com.raven.ravensdk.ble;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import java.util.TimerTask;
import java.util.UUID;

public final class DelayedConnectTask extends TimerTask {
  public final BleConnectionFactory factory;
  public final BluetoothDevice device;
  public final UUID uuid;

  public DelayedConnectTask(BleConnectionFactory factory, BluetoothDevice device, UUID uuid) {
    this.factory = factory;
    this.device = device;
    this.uuid = uuid;
  }

  @Override
  public final void run() {
    BleConnectionFactory.getLogger(this.factory).i("BleConnectionFactory", "Connecting to: " + this.device.getAddress());
    Handler handler = BleConnectionFactory.getHandler(this.factory);
    BluetoothDevice device = this.device;
    UUID uuid = this.uuid;
    // Posting moves the connection's construction and the onConnection call off the timer thread
    // onto the handler's thread.
    handler.post(() -> BleConnectionFactory.getFactoryCallbacks(factory)
        .onConnection(new BleConnection(device, BleConnectionFactory.getContext(factory), uuid,
            BleConnectionFactory.getConnectionCallbacks(factory), BleConnectionFactory.getMtu(factory))));
  }
}
