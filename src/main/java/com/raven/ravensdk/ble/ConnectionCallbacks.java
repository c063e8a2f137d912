/*
 * Translates BleConnection events into BleManager actions and the manager's public callbacks. A
 * connected state stops scanning and reports Connected, while a disconnect or error starts a
 * reconnect. Message buffers are forwarded as-is, and integer send results become booleans.
 */
package com.raven.ravensdk.ble;

import ble.io.ConnectionState;

import java.nio.ByteBuffer;

// The callbacks for the connection
public final class ConnectionCallbacks implements BleConnection.Callbacks {
  public final BleManager manager;

  public ConnectionCallbacks(BleManager manager) {
    this.manager = manager;
  }

  @Override
  public final void onConnectionStatusUpdate(ConnectionState status) {
    BleManager.getLogger(this.manager).d("BleManager", "onConnection (" + status + ")");
    switch (status) {
      case CONNECTED: {
        BleManager.setScanActive(this.manager, false);
        BleManager.updateStatus(this.manager, CommunicationServiceStatus.Connected);
        break;
      }
      case DISCONNECTED:
      case ERROR: {
        // The scan-active flag guards the reconnect. Repeated DISCONNECTED or ERROR events before
        // the next CONNECTED, which clears the flag, start only one reset and reconnect.
        if (!BleManager.isScanActive(this.manager)) {
          BleManager.setScanActive(this.manager, true);
          BleManager.resetConnectionOf(this.manager);
          BleManager.reconnect(this.manager);
        }
        break;
      }
      default: {
        break;
      }
    }

  }

  @Override
  public final void onDtc(ByteBuffer message) {
    BleManager.getCallbacks(this.manager).onDtcList(message);
  }

  @Override
  public final void onLiveRecord(ByteBuffer message) {
    BleManager.getCallbacks(this.manager).onLiveRecord(message);
  }

  @Override
  public final void onSendRecordRequestComplete(int result) {
    // -1 reports failure and 0 reports success; any other code is dropped without a callback. The
    // completion listeners in this package pass 0.
    switch (result) {
      case -1: {
        BleManager.getCallbacks(this.manager).onSendRecordRequestComplete(false);
        break;
      }
      case 0: {
        BleManager.getCallbacks(this.manager).onSendRecordRequestComplete(true);
        break;
      }
      default: {
        break;
      }
    }

  }

  @Override
  public final void onSendTripRequestComplete(int result) {
    // Uses the same mapping as for records: -1 becomes false, 0 becomes true, and anything else is
    // ignored.
    switch (result) {
      case -1: {
        BleManager.getCallbacks(this.manager).onSendTripRequestComplete(false);
        break;
      }
      case 0: {
        BleManager.getCallbacks(this.manager).onSendTripRequestComplete(true);
        break;
      }
      default: {
        break;
      }
    }

  }

  @Override
  public final void onUnassignedRecord(ByteBuffer buff) {
    BleManager.getCallbacks(this.manager).onRecordList(buff);
  }

  @Override
  public final void onUnassignedTrip(ByteBuffer buff) {
    BleManager.getCallbacks(this.manager).onTripList(buff);
  }
}
