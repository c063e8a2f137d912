/*
 * A BufferConsumer that passes each accepted buffer, unchanged, to onDtc on the callbacks of the
 * BleConnection it was built with.
 */
package com.raven.ravensdk.ble;

import ble.io.BufferConsumer;

import java.nio.ByteBuffer;

public final class DtcListener implements BufferConsumer {
  public final BleConnection connection;

  public DtcListener(BleConnection connection) {
    this.connection = connection;
  }

  @Override
  public final void accept(ByteBuffer buffer) {
    BleConnection.getCallbacks(connection).onDtc(buffer);
  }
}
