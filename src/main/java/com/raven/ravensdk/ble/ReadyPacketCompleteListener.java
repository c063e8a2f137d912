package com.raven.ravensdk.ble;

import com.raven.ravensdk.ble.io.CompletionListener;
import ble.io.ConnectionState;

/**
 * Runs when a send finishes: it logs success and sets the connection's status to CONNECTED, so the
 * connection counts as connected only once this message has been fully written.
 */
public final class ReadyPacketCompleteListener implements CompletionListener {
  public final BleConnection connection;

  public ReadyPacketCompleteListener(BleConnection connection) {
    this.connection = connection;
  }

  @Override
  public final void onComplete() {
    BleConnection.getLogger(connection).v("BleConnection", "BleConnection ready packet sent successfully!");
    BleConnection.updateStatus(connection, ConnectionState.CONNECTED);
  }
}
