package com.raven.ravensdk.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.IntentFilter;

import com.raven.ravensdk.util.Logger;

import ble.io.BleConnectionHolder;
import ble.io.BleLinkHolder;
import ble.io.ConnectionState;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * One GATT link to a Raven device. connect() queues, on the BleConnectionManager thread: connect,
 * MTU request, service discovery and then the channel set-up, which ends by sending the ready packet.
 * The status becomes CONNECTED once that packet is written (ReadyPacketCompleteListener).
 * <p>
 * In channels, in order: DTC lists, live records, unassigned records, unassigned trips. Out channels,
 * in order: ready packet, record request, trip list request. Each channel is a pair of characteristics
 * (data, length); they are taken in the order the service lists them, the notifying ones for the in
 * channels and the writable ones for the out channels.
 */
public class BleConnection {

    /**
     * Told about status changes and finished messages. The request results are 0 when the request was
     * written and -1 when it could not be sent.
     */
    public interface Callbacks {
        void onConnectionStatusUpdate(ConnectionState status);
        void onDtc(ByteBuffer message);
        void onLiveRecord(ByteBuffer message);
        void onSendRecordRequestComplete(int result);
        void onSendTripRequestComplete(int result);
        void onUnassignedRecord(ByteBuffer buff);
        void onUnassignedTrip(ByteBuffer buff);
    }

    private final Logger logger = Logger.getInstance();
    private final BluetoothDevice device;
    private final Context context;
    private final UUID serviceUuid;
    private final Callbacks callbacks;
    private final BleConnectionManager connectionManager;
    private final GattCallback gattCallback;
    private final BluetoothStateReceiver stateReceiver;
    private int mtu;
    private ConnectionState status;
    /**
     * Set by disconnect(). After it no status change reaches the callbacks, so a deliberate disconnect
     * does not start a reconnect.
     */
    private boolean closed;
    private boolean receiverRegistered;

    private CharacteristicChannelIn firstInChannel;
    private CharacteristicChannelIn secondInChannel;
    private CharacteristicChannelIn thirdInChannel;
    private CharacteristicChannelIn fourthInChannel;
    private CharacteristicChannelOut firstOutChannel;
    private CharacteristicChannelOut secondOutChannel;
    private CharacteristicChannelOut thirdOutChannel;

    public BleConnection(BluetoothDevice device, Context context, UUID serviceUuid, Callbacks callbacks, int mtu) {
        this.device = device;
        this.context = context;
        this.serviceUuid = serviceUuid;
        this.callbacks = callbacks;
        this.mtu = mtu;
        this.status = ConnectionState.UNKNOWN;
        this.gattCallback = new GattCallback(this);
        this.stateReceiver = new BluetoothStateReceiver(this);
        this.connectionManager = new BleConnectionManager(new BleLinkHolder(this));
        this.connectionManager.start();
        // The manager makes its queue when its thread starts; its first sleep shows the queue exists.
        while (connectionManager.getState() == Thread.State.NEW || connectionManager.getState() == Thread.State.RUNNABLE) {
            Thread.yield();
        }
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public ConnectionState getStatus() {
        return status;
    }

    public void connect() {
        logger.i("BleConnection", "connect " + device.getAddress());
        context.registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        receiverRegistered = true;
        updateStatus(this, ConnectionState.CONNECTING);
        connectionManager.queue(connectionManager.new Connect(device, context, gattCallback));
        connectionManager.queue(connectionManager.new RequestMtu(mtu));
        connectionManager.queue(connectionManager.new DiscoverServices());
        connectionManager.queue(connectionManager.new SynchronizedTask(new BleConnectionHolder(this)));
    }

    public void disconnect() {
        if (closed) {
            return;
        }
        logger.i("BleConnection", "disconnect " + device.getAddress());
        closed = true;
        if (receiverRegistered) {
            receiverRegistered = false;
            context.unregisterReceiver(stateReceiver);
        }
        CharacteristicChannelIn[] ins = {firstInChannel, secondInChannel, thirdInChannel, fourthInChannel};
        for (CharacteristicChannelIn channel : ins) {
            if (channel != null) channel.close();
        }
        CharacteristicChannelOut[] outs = {firstOutChannel, secondOutChannel, thirdOutChannel};
        for (CharacteristicChannelOut channel : outs) {
            if (channel != null) channel.close();
        }
        // On the manager's own thread (a status callback from its loop) the queue cannot drain, so the
        // link is closed at once.
        if (Thread.currentThread() == connectionManager) {
            connectionManager.new Disconnect().execute();
        } else {
            connectionManager.queue(connectionManager.new Disconnect());
        }
        connectionManager.close();
        status = ConnectionState.DISCONNECTED;
    }

    public void sendRecordRequest(byte[] request) {
        sendRequest(secondOutChannel, request, new SendRecordCompleteListener(this), true);
    }

    public void sendTripListRequest(byte[] request) {
        sendRequest(thirdOutChannel, request, new SendTripCompleteListener(this), false);
    }

    private void sendRequest(CharacteristicChannelOut channel, byte[] request,
                             com.raven.ravensdk.ble.io.CompletionListener listener, boolean record) {
        try {
            if (channel == null) {
                throw new IllegalStateException("channels not open");
            }
            channel.sendMessage(request, listener);
        } catch (IllegalStateException e) {
            logger.e("BleConnection", "cannot send request: " + e.getMessage());
            if (record) {
                callbacks.onSendRecordRequestComplete(-1);
            } else {
                callbacks.onSendTripRequestComplete(-1);
            }
        }
    }

    /**
     * Runs on the manager thread once the services are discovered: builds the channels and sends the
     * ready packet, which carries no payload.
     */
    private void openChannels() {
        BluetoothGattService service = connectionManager.getService(serviceUuid);
        if (service == null) {
            logger.e("BleConnection", "service not found: " + serviceUuid);
            updateStatus(this, ConnectionState.ERROR);
            return;
        }
        List<BluetoothGattCharacteristic> notifying = new ArrayList<>();
        List<BluetoothGattCharacteristic> writable = new ArrayList<>();
        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
            int properties = characteristic.getProperties();
            if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                notifying.add(characteristic);
            } else if ((properties & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                writable.add(characteristic);
            }
        }
        if (notifying.size() < 8 || writable.size() < 6) {
            logger.e("BleConnection", "service lacks characteristics: " + notifying.size() + " in, " + writable.size() + " out");
            updateStatus(this, ConnectionState.ERROR);
            return;
        }
        firstInChannel = new CharacteristicChannelIn(connectionManager, notifying.get(0), notifying.get(1), "dtc");
        firstInChannel.setMessageReceivedListener(new DtcListener(this));
        secondInChannel = new CharacteristicChannelIn(connectionManager, notifying.get(2), notifying.get(3), "liveRecord");
        secondInChannel.setMessageReceivedListener(new LiveRecordListener(this));
        thirdInChannel = new CharacteristicChannelIn(connectionManager, notifying.get(4), notifying.get(5), "unassignedRecord");
        thirdInChannel.setMessageReceivedListener(new UnassignedRecordListener(this));
        fourthInChannel = new CharacteristicChannelIn(connectionManager, notifying.get(6), notifying.get(7), "unassignedTrip");
        fourthInChannel.setMessageReceivedListener(new UnassignedTripListener(this));
        firstOutChannel = new CharacteristicChannelOut(connectionManager, writable.get(0), writable.get(1), "ready");
        secondOutChannel = new CharacteristicChannelOut(connectionManager, writable.get(2), writable.get(3), "recordRequest");
        thirdOutChannel = new CharacteristicChannelOut(connectionManager, writable.get(4), writable.get(5), "tripRequest");
        firstOutChannel.sendMessage(new byte[0], new ReadyPacketCompleteListener(this));
    }

    /**
     * Reports a change once; repeats of the same status and anything after disconnect() are dropped.
     * The callback runs outside the lock, since it may disconnect this connection.
     */
    public static void updateStatus(BleConnection connection, ConnectionState status) {
        synchronized (connection) {
            if (connection.closed || connection.status == status) {
                return;
            }
            connection.status = status;
        }
        connection.logger.d("BleConnection", "status " + status);
        connection.callbacks.onConnectionStatusUpdate(status);
    }

    public static void runSynchronizedTask(BleConnection connection) {
        if (!connection.closed) {
            connection.openChannels();
        }
    }

    public static String gattStatusToString(int status) {
        switch (status) {
            case BluetoothGatt.GATT_SUCCESS: return "GATT_SUCCESS";
            case BluetoothGatt.GATT_READ_NOT_PERMITTED: return "GATT_READ_NOT_PERMITTED";
            case BluetoothGatt.GATT_WRITE_NOT_PERMITTED: return "GATT_WRITE_NOT_PERMITTED";
            case BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION: return "GATT_INSUFFICIENT_AUTHENTICATION";
            case BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED: return "GATT_REQUEST_NOT_SUPPORTED";
            case BluetoothGatt.GATT_INVALID_OFFSET: return "GATT_INVALID_OFFSET";
            case BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH: return "GATT_INVALID_ATTRIBUTE_LENGTH";
            case BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION: return "GATT_INSUFFICIENT_ENCRYPTION";
            case BluetoothGatt.GATT_CONNECTION_CONGESTED: return "GATT_CONNECTION_CONGESTED";
            case BluetoothGatt.GATT_FAILURE: return "GATT_FAILURE";
            default: return "GATT_STATUS_" + status;
        }
    }

    public static Logger getLogger(BleConnection connection) {
        return connection.logger;
    }

    public static Callbacks getCallbacks(BleConnection connection) {
        return connection.callbacks;
    }

    public static BleConnectionManager getConnectionManager(BleConnection connection) {
        return connection.connectionManager;
    }

    public static void setMtu(BleConnection connection, int mtu) {
        connection.mtu = mtu;
    }

    public static CharacteristicChannelIn getFirstInChannel(BleConnection connection) {
        return connection.firstInChannel;
    }

    public static CharacteristicChannelIn getSecondInChannel(BleConnection connection) {
        return connection.secondInChannel;
    }

    public static CharacteristicChannelIn getThirdInChannel(BleConnection connection) {
        return connection.thirdInChannel;
    }

    public static CharacteristicChannelIn getFourthInChannel(BleConnection connection) {
        return connection.fourthInChannel;
    }

    public static CharacteristicChannelOut getFirstOutChannel(BleConnection connection) {
        return connection.firstOutChannel;
    }

    public static CharacteristicChannelOut getSecondOutChannel(BleConnection connection) {
        return connection.secondOutChannel;
    }

    public static CharacteristicChannelOut getThirdOutChannel(BleConnection connection) {
        return connection.thirdOutChannel;
    }
}
