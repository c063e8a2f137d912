/*
 * Routes GATT client events for one BleConnection. Notifications and reads go to the first of the
 * connection's four input channels that handles the characteristic, and write completions go to
 * the first of its three output channels. Connection, MTU and service-discovery results complete
 * the matching operation on the connection manager. A non-zero status on reads, writes, connection
 * changes, MTU changes or discovery sets the connection to ERROR instead of finishing the
 * operation. Every successful result calls the manager's finish before any further handling.
 */
package com.raven.ravensdk.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;

import ble.io.ConnectionState;

public final class GattCallback extends BluetoothGattCallback {
  public final BleConnection connection;

  public GattCallback(BleConnection connection) {
    super();
    this.connection = connection;
  }

  @Override
  public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
    // The older callback forms without a value array take the value from the characteristic and
    // forward it to the newer overloads, so both API levels share one path.
    this.onCharacteristicChanged(gatt, characteristic, characteristic.getValue());
  }

  @Override
  public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
    this.onCharacteristicRead(gatt, characteristic, characteristic.getValue(), status);
  }

  @Override
  public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
    BleConnection.getLogger(connection).v("BluetoothGattCallback", "BleConnection.onCharacteristicChanged " + characteristic.getUuid());
    CharacteristicChannelIn channel;
    // Channels are checked in order from first to fourth, and the first match wins. A notification
    // that no channel handles is logged and dropped.
    if (BleConnection.getFirstInChannel(connection) != null && BleConnection.getFirstInChannel(connection).handlesCharacteristic(characteristic)) {
      channel = BleConnection.getFirstInChannel(connection);
    } else if (BleConnection.getSecondInChannel(connection) != null && BleConnection.getSecondInChannel(connection).handlesCharacteristic(characteristic)) {
      channel = BleConnection.getSecondInChannel(connection);
    } else if (BleConnection.getThirdInChannel(connection) != null && BleConnection.getThirdInChannel(connection).handlesCharacteristic(characteristic)) {
      channel = BleConnection.getThirdInChannel(connection);
    } else if (BleConnection.getFourthInChannel(connection) != null && BleConnection.getFourthInChannel(connection).handlesCharacteristic(characteristic)) {
      channel = BleConnection.getFourthInChannel(connection);
    } else {
      BleConnection.getLogger(connection).e("BluetoothGattCallback", "Unhandled characteristic!");
      return;
    }

    channel.handleChanged(gatt, characteristic, value);
  }

  @Override
  public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
    BleConnection.getLogger(connection).v("BluetoothGattCallback", String.format("BleConnection.onCharacteristicRead %s :%s (%d)", characteristic.getUuid(), BleConnection.gattStatusToString(status), status));
    if (status == 0) {
      // finish is called before the channel handles the value, so any Read the channel queues in
      // response comes after this one's completion.
      BleConnection.getConnectionManager(connection).finish(BleConnection.getConnectionManager(connection).new Read());
      CharacteristicChannelIn channel;
      if (BleConnection.getFirstInChannel(connection) != null && BleConnection.getFirstInChannel(connection).handlesCharacteristic(characteristic)) {
        channel = BleConnection.getFirstInChannel(connection);
      } else if (BleConnection.getSecondInChannel(connection) != null && BleConnection.getSecondInChannel(connection).handlesCharacteristic(characteristic)) {
        channel = BleConnection.getSecondInChannel(connection);
      } else if (BleConnection.getThirdInChannel(connection) != null && BleConnection.getThirdInChannel(connection).handlesCharacteristic(characteristic)) {
        channel = BleConnection.getThirdInChannel(connection);
      } else {
        // Unlike a notification, a read for an unhandled characteristic returns silently, after
        // the Read has still been finished.
        if (BleConnection.getFourthInChannel(connection) == null || !BleConnection.getFourthInChannel(connection).handlesCharacteristic(characteristic)) {
          return;
        }

        channel = BleConnection.getFourthInChannel(connection);
      }

      channel.handleRead(gatt, characteristic, value);
    } else {
      BleConnection.getLogger(connection).e("BluetoothGattCallback", "BleConnection.onCharacteristicRead reporting " + BleConnection.gattStatusToString(status));
      // A failed read never reaches the channel, so a partly assembled message stays in its sink.
      BleConnection.updateStatus(connection, ConnectionState.ERROR);
    }

  }

  @Override
  public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
    super.onCharacteristicWrite(gatt, characteristic, status);
    BleConnection.getLogger(connection).v("BluetoothGattCallback", "BleConnection.onCharacteristicWrite " + characteristic.getUuid() + " " + BleConnection.gattStatusToString(status));
    if (status == 0) {
      // Finishing the Write first means the next chunk the output channel queues follows it.
      BleConnection.getConnectionManager(connection).finish(BleConnection.getConnectionManager(connection).new Write());
      CharacteristicChannelOut channel;
      if (BleConnection.getFirstOutChannel(connection) != null && BleConnection.getFirstOutChannel(connection).handlesCharacteristic(characteristic)) {
        channel = BleConnection.getFirstOutChannel(connection);
      } else if (BleConnection.getSecondOutChannel(connection) != null && BleConnection.getSecondOutChannel(connection).handlesCharacteristic(characteristic)) {
        channel = BleConnection.getSecondOutChannel(connection);
      } else {
        // A write on a characteristic that no output channel handles is finished but otherwise
        // ignored.
        if (BleConnection.getThirdOutChannel(connection) == null || !BleConnection.getThirdOutChannel(connection).handlesCharacteristic(characteristic)) {
          return;
        }

        channel = BleConnection.getThirdOutChannel(connection);
      }

      channel.handleWriteComplete(characteristic);
    } else {
      BleConnection.getLogger(connection).e("BluetoothGattCallback", "BleConnection.onCharacteristicWrite reporting " + BleConnection.gattStatusToString(status));
      BleConnection.updateStatus(connection, ConnectionState.ERROR);
    }

  }

  @Override
  public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
    super.onConnectionStateChange(gatt, status, newState);
    // New states 0 to 3 are the profile's disconnected, connecting, connected and disconnecting
    // values, logged by name.
    BleConnection.getLogger(connection).d("BluetoothGattCallback", "BleConnection.onConnectionStateChange " + (newState != 0 ? (newState != 1 ? (newState != 2 ? (newState != 3 ? "Unknown State: " + newState : "Disconnecting") : "Connected") : "Connecting") : "Disconnected"));
    // A non-zero status reports ERROR whatever the new state is, and neither Connect nor
    // Disconnect is finished.
    if (status != 0) {
      BleConnection.updateStatus(connection, ConnectionState.ERROR);
    } else {
      switch (newState) {
        // A disconnected state finishes the pending Disconnect and then reports DISCONNECTED. A
        // connected state only finishes the Connect and leaves the status unchanged. Connecting
        // and disconnecting states do nothing.
        case 0:
          BleConnection.getConnectionManager(connection).finish(BleConnection.getConnectionManager(connection).new Disconnect());
          BleConnection.updateStatus(connection, ConnectionState.DISCONNECTED);
          break;
        case 2:
          BleConnection.getConnectionManager(connection).finish(BleConnection.getConnectionManager(connection).new Connect());
      }

    }
  }

  @Override
  public final void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
    super.onMtuChanged(gatt, mtu, status);
    BleConnection.getLogger(connection).i("BluetoothGattCallback", String.format("BleConnection.onMtuChanged %d %s", mtu, BleConnection.gattStatusToString(status)));
    if (status == 0) {
      BleConnection.getConnectionManager(connection).finish(BleConnection.getConnectionManager(connection).new RequestMtu());
      // The negotiated MTU is stored only on success, after the RequestMtu is finished.
      BleConnection.setMtu(connection, mtu);
    } else {
      BleConnection.getLogger(connection).e("BluetoothGattCallback", "BleConnection.onMtuChanged reporting " + BleConnection.gattStatusToString(status));
      BleConnection.updateStatus(connection, ConnectionState.ERROR);
    }

  }

  @Override
  public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
    super.onServicesDiscovered(gatt, status);
    BleConnection.getLogger(connection).d("BluetoothGattCallback", "BleConnection.onServicesDiscovered " + BleConnection.gattStatusToString(status));
    if (status != 0) {
      BleConnection.getLogger(connection).e("BluetoothGattCallback", "BleConnection.onServicesDiscovered called with error. Failing.");
      BleConnection.updateStatus(connection, ConnectionState.ERROR);
    } else {
      // Success only finishes DiscoverServices; failure logs and reports ERROR without finishing
      // it.
      BleConnection.getConnectionManager(connection).finish(BleConnection.getConnectionManager(connection).new DiscoverServices());
    }
  }
}
