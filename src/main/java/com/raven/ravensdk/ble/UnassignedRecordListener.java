package com.raven.ravensdk.ble;

import ble.io.BufferConsumer;

import java.nio.ByteBuffer;

/**
 * Passes each accepted buffer unchanged to onUnassignedRecord of the connection's callbacks, which
 * ConnectionCallbacks forwards as a record list.
 */
public final class UnassignedRecordListener implements BufferConsumer {
  public final BleConnection connection;

  public UnassignedRecordListener(BleConnection connection) {
    this.connection = connection;
  }

  @Override
  public final void accept(ByteBuffer buffer) {
    BleConnection.getCallbacks(connection).onUnassignedRecord(buffer);
  }
}
