package com.raven.ravensdk.ble;

import com.raven.ravensdk.ble.io.CompletionListener;

/**
 * On send completion, reports result code 0 to onSendRecordRequestComplete, the code
 * ConnectionCallbacks treats as success.
 */
public final class SendRecordCompleteListener implements CompletionListener {
  public final BleConnection connection;

  public SendRecordCompleteListener(BleConnection connection) {
    this.connection = connection;
  }

  @Override
  public final void onComplete() {
    BleConnection.getCallbacks(connection).onSendRecordRequestComplete(0);
  }
}
