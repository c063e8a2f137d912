package com.raven.ravensdk.ble;

import com.raven.ravensdk.ble.io.CompletionListener;

/**
 * On send completion, reports result code 0 to onSendTripRequestComplete, which
 * ConnectionCallbacks maps to success.
 */
public final class SendTripCompleteListener implements CompletionListener {
  public final BleConnection connection;

  public SendTripCompleteListener(BleConnection connection) {
    this.connection = connection;
  }

  @Override
  public final void onComplete() {
    BleConnection.getCallbacks(connection).onSendTripRequestComplete(0);
  }
}
