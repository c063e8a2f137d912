/*
 * Receives whole messages over two GATT characteristics. A notification on the read characteristic
 * starts a message in a WrappingByteSink; a notification on the length characteristic carries a
 * little-endian byte count and starts a FixedByteSink of that size. Either way handleChanged
 * queues a read on the connection manager. handleRead then feeds each read value to the sink and
 * queues more reads until the sink reports done, and the finished buffer goes to the message
 * listener. Notifications are enabled at construction and disabled by close.
 */
package com.raven.ravensdk.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import ble.io.BufferConsumer;
import ble.io.ByteSink;
import ble.io.FixedByteSink;
import ble.io.WrappingByteSink;
import com.raven.ravensdk.util.Logger;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.UUID;

// Assembles incoming messages from characteristic notifications and reads.
public class CharacteristicChannelIn {

  private final Logger logger = Logger.getInstance();
  // these are set at creation
  private final BluetoothGattCharacteristic lengthCharacteristic;
  private final BluetoothGattCharacteristic readCharacteristic;
  private final BleConnectionManager connectionManager;
  private final String name;

  /**
   * Must be set before any message completes, because handleChanged and handleRead call it without
   * a null check.
   */
  private BufferConsumer messageReceivedListener;

  private boolean closed;
  /**
   * Holds the sink for the message in progress and is null between messages. Each new notification
   * replaces it, so a notification arriving mid-message discards the bytes gathered so far.
   */
  private ByteSink messageStrategy;

  @SuppressLint("MissingPermission")
  public CharacteristicChannelIn(BleConnectionManager connectionManager,
                                 BluetoothGattCharacteristic readCharacteristic,
                                 BluetoothGattCharacteristic lengthCharacteristic,
                                 String name) {
    this.connectionManager = connectionManager;
    this.readCharacteristic = readCharacteristic;
    this.lengthCharacteristic = lengthCharacteristic;
    this.name = name;
    connectionManager.queue(connectionManager.new setCharacteristicNotification(readCharacteristic, true));
    connectionManager.queue(connectionManager.new setCharacteristicNotification(lengthCharacteristic, true));
  }

  // This is called when a notification is received.
  public final void handleChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
    if(closed) return;
    UUID characteristicUuid = characteristic.getUuid();
    logger.v("CharacteristicChannelIn", "onCharacteristicChanged " + characteristicUuid);
    if(characteristicUuid.equals(readCharacteristic.getUuid())) {
      // single read strategy
      logger.v("CharacteristicChannelIn", "using single read strategy");
      messageStrategy = new WrappingByteSink();
      connectionManager.queue(connectionManager.new Read(characteristic, gatt));
    } else if(characteristicUuid.equals(lengthCharacteristic.getUuid())) {
      // multi read strategy
      int readLength = 0;
      // A null or shorter value leaves readLength at 0 and is treated as an empty message.
      // Example: bytes 10 02 00 00 give 0x0210 = 528. A set high bit in the fourth byte makes the
      // result negative, which also takes the empty-message branch.
      if(value != null && value.length >= 4) {
        // extract little-endian integer from the bytes
        readLength = (value[3] & 0xff) << 24 |
                (value[2] & 0xff) << 16 |
                (value[1] & 0xff) << 8 |
                (value[0] & 0xff);
      }
      logger.v("CharacteristicChannelIn", String.format("using multi read strategy. readLength=%d", readLength));
      if(readLength > 0) {
        // we know exactly how many bytes we will receive, so use the fixed buffer strategy.
        messageStrategy = new FixedByteSink(readLength);
        connectionManager.queue(connectionManager.new Read(this.readCharacteristic, gatt));
      } else {
        // the length was 0! Inform the listener that this completed.
        ByteBuffer buffer = ByteBuffer.allocate(0);
        messageReceivedListener.accept(buffer);
      }
    }
  }

  public final void handleRead(BluetoothGatt bluetoothGatt,
                        BluetoothGattCharacteristic characteristic, byte[] value) {
    if(closed) return;
    if(readCharacteristic.getUuid().equals(characteristic.getUuid())) {
      if(messageStrategy != null) {
        final boolean doneReading;
        // An overflow from the sink drops the partial message without notifying the listener and
        // queues no further read.
        try {
          doneReading = messageStrategy.write(value);
        } catch(BufferOverflowException e) {
          logger.e("onCharacteristicRead",
                  "BleConnection read more bytes than expected " + e.getMessage());
          messageStrategy = null;
          return;
        }
        // On completion the sink is cleared, so a later read with no new notification is only
        // logged as having no strategy.
        if(doneReading) {
          ByteBuffer finishedMessage = messageStrategy.getBuffer();
          messageReceivedListener.accept(finishedMessage);
          messageStrategy = null;
          return;
        }
        // If the message is not yet complete, another read of the same characteristic is queued;
        // its result comes back here through the GATT callback.
        connectionManager.queue(connectionManager.new Read(characteristic, bluetoothGatt));
      } else {
        logger.e("onCharacteristicRead",
                "BleConnection.onCharacteristicRead no message strategy!");
      }
    }
  }

  @SuppressLint("MissingPermission")
  public void close() {
    // Setting closed first makes both handlers ignore callbacks still arriving for operations that
    // were already queued.
    closed = true;
    connectionManager.queue(connectionManager.new setCharacteristicNotification(readCharacteristic, false));
    connectionManager.queue(connectionManager.new setCharacteristicNotification(lengthCharacteristic, false));
    messageReceivedListener = null;
    messageStrategy = null;
  }

  public boolean handlesCharacteristic(BluetoothGattCharacteristic characteristic) {
    UUID uuid = characteristic.getUuid();
    return readCharacteristic.getUuid().equals(uuid) || lengthCharacteristic.getUuid().equals(uuid);
  }

  public boolean isClosed() {
    return this.closed;
  }

  public String name() {
    return name;
  }

  public void setMessageReceivedListener(BufferConsumer messageReceivedListener) {
    this.messageReceivedListener = messageReceivedListener;
  }

}
