package com.raven.ravensdk.ble;

import ble.io.BufferConsumer;

import java.nio.ByteBuffer;

/**
 * Passes each accepted buffer unchanged to onUnassignedTrip of the connection's callbacks, which
 * ConnectionCallbacks forwards as a trip list.
 */
public final class UnassignedTripListener implements BufferConsumer {
  public final BleConnection connection;

  public UnassignedTripListener(BleConnection connection) {
    this.connection = connection;
  }

  @Override
  public final void accept(ByteBuffer buffer) {
    BleConnection.getCallbacks(connection).onUnassignedTrip(buffer);
  }
}
