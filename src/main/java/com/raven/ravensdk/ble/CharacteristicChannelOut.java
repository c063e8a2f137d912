/*
 * Sends one message at a time over two GATT characteristics. sendMessage stores the message as the
 * current send and queues a write of its length as a 32-bit unsigned value. Each write completion
 * reported through handleWriteComplete then queues the next chunk on the data characteristic until
 * the buffer is drained. At that point the completion listener is called once and the channel is
 * free again. close and cancelCurrentSend drop the current send, after which later write
 * completions are ignored.
 */
package com.raven.ravensdk.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.SystemClock;

import com.raven.ravensdk.ble.io.CompletionListener;

import java.util.UUID;

// Splits outgoing messages into characteristic writes: the length first, then the data in chunks.
public class CharacteristicChannelOut {
  private final BluetoothGattCharacteristic dataCharacteristic;
  private final BluetoothGattCharacteristic lengthCharacteristic;
  private final BleConnectionManager connectionManager;
  private final int chunkSize;
  private final String name;

  private boolean closed;

  // Tracks progress of an initiated write.
  private OutgoingData currentSend;

  public CharacteristicChannelOut(BleConnectionManager connectionManager,
                                  BluetoothGattCharacteristic dataCharacteristic,
                                  BluetoothGattCharacteristic lengthCharacteristic,
                                  String name) {
    this.connectionManager = connectionManager;
    this.dataCharacteristic = dataCharacteristic;
    this.lengthCharacteristic = lengthCharacteristic;
    this.chunkSize = 20;
    this.name = name;
  }

  public boolean cancelCurrentSend() {
    // Returns true only if a send was in progress. The dropped send's listener is never called,
    // because later completions find no current send.
    boolean canceled = this.currentSend != null;
    this.currentSend = null;
    return canceled;
  }

  @SuppressLint("MissingPermission")
  public void close() {
    this.closed = true;
    if(this.currentSend != null) {
      currentSend.listener = null;
      currentSend = null;
    }
  }

  public boolean handlesCharacteristic(BluetoothGattCharacteristic characteristic) {
    UUID uuid = characteristic.getUuid();
    return dataCharacteristic.getUuid().equals(uuid) || lengthCharacteristic.getUuid().equals(uuid);
  }

  public boolean isBusy() {
    return currentSend != null;
  }

  public boolean isClosed() {
    return this.closed;
  }

  public String name() {
    return name;
  }

  public final void handleWriteComplete(BluetoothGattCharacteristic characteristic) {
    // Completions on either characteristic advance the send, so the length write's completion
    // sends the first data chunk.
    if(this.currentSend != null && (characteristic.getUuid().equals(this.dataCharacteristic.getUuid()) || characteristic.getUuid().equals(this.lengthCharacteristic.getUuid()))) {
      sendNextChunk(currentSend);
    }
  }

  private void sendNextChunk(OutgoingData sendData) {
    if(sendData.buffer.hasRemaining()) {
      // there is still stuff to do so construct our chunk
      byte[] chunk = new byte[Math.min(sendData.offset, sendData.buffer.remaining())];
      sendData.buffer.get(chunk);
      // send another write
      dataCharacteristic.setValue(chunk);
      long queueTimeStamp = SystemClock.elapsedRealtime();
      connectionManager.queue(connectionManager.new Write(dataCharacteristic));
    } else {
      // we're done!
      this.currentSend = null;
      if(sendData.listener != null) {
        sendData.listener.onComplete();
        sendData.listener = null;
      }
    }
  }

  @SuppressLint("MissingPermission")
  public void sendMessage(byte[] message, CompletionListener completionCallback) {
    if(this.closed) {
      throw new IllegalStateException("attempt to call sendMessage on closed Channel");
    }
    // A second send while one is active throws instead of waiting; isBusy reports whether one is
    // active.
    if(currentSend != null) {
      throw new IllegalStateException("already sending a message");
    }
    currentSend = new OutgoingData(message, chunkSize, completionCallback);
    // write the length
    lengthCharacteristic.setValue(currentSend.length, BluetoothGattCharacteristic.FORMAT_UINT32, 0);
    final long startWriteTime = SystemClock.elapsedRealtime();
    connectionManager.queue(connectionManager.new Write(lengthCharacteristic));
  }

  public interface Disposable {
    void dispose();
  }

}
