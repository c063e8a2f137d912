/*
 * Public entry point that turns connect, scan and discovery requests into calls on a
 * BleConnectionFactory and reports progress as CommunicationServiceStatus values through
 * Callbacks.onConnectionUpdated. Every start method and disconnect() first calls resetConnection,
 * which stops the scan, cancels the timeout timer and drops the current connection. The start
 * methods then set the status, may arm a scan timeout and start the factory action. Helper objects
 * built in the constructor reach private state through the static accessors, and reconnect() uses
 * autoReconnect and deviceName to choose between scanning again and reporting ConnectionLost.
 */
package com.raven.ravensdk.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.raven.ravensdk.util.Logger;

import ble.io.ConnectionState;

import java.nio.ByteBuffer;
import java.util.Timer;

public class BleManager {
    private final BleConnectionFactory connectionFactory;
    private final Callbacks callbacks;
    /**
     * Read by reconnect(); together with a known deviceName it lets a lost connection start a new
     * scan. disconnect() clears it.
     */
    private boolean autoReconnect;
    /**
     * Seconds for the timer armed by startScanTimer; 0 or less means 300.
     */
    private int scanTimeoutSeconds;
    /**
     * Name that reconnect() scans for; null until setDeviceName is called, and cleared again by
     * disconnect().
     */
    private String deviceName;
    private BleConnection connection;
    private CommunicationServiceStatus status;
    private final Logger logger = Logger.getInstance();
    /**
     * At most one timeout is armed; startScanTimer and resetConnection cancel the previous one.
     */
    private Timer scanTimer;
    /**
     * Accessed only under the manager's monitor, through isScanActive and setScanActive.
     */
    private boolean scanActive = false;

    public interface Callbacks {
        void onConnectionUpdated(CommunicationServiceStatus status);
        void onDeviceFound(BluetoothDevice device, int rssi);
        void onDtcList(ByteBuffer buffer);
        void onLiveRecord(ByteBuffer buffer);
        void onRecordList(ByteBuffer buffer);
        void onSendRecordRequestComplete(boolean success);
        void onSendTripRequestComplete(boolean success);
        void onTripList(ByteBuffer buffer);
    }

    /**
     * The MTU is set on the factory before the connect starts, because the factory reads it when
     * it builds the connection; the timeout timer is armed here even though no scan runs.
     */
    public void connectToDevice(int mtu, int scanTimeoutSeconds, BluetoothDevice device) {
        resetConnection();
        this.scanTimeoutSeconds = scanTimeoutSeconds;
        autoReconnect = true;
        notifyStatus(CommunicationServiceStatus.Connecting);
        connectionFactory.setMtu(mtu);
        startScanTimer();
        connectionFactory.connectToDevice(device);
    }

    /**
     * Unlike the overload that takes mtu and a timeout, this one arms no timeout timer and keeps
     * the factory's current MTU.
     */
    public void scanForAndConnectToAny() {
        resetConnection();
        autoReconnect = true;
        notifyStatus(CommunicationServiceStatus.Connecting);
        connectionFactory.scanForAndConnectToAny();
    }

    public void scanForAndConnectToDeviceName(int mtu, int scanTimeoutSeconds, String deviceName) {
        resetConnection();
        this.scanTimeoutSeconds = scanTimeoutSeconds;
        autoReconnect = true;
        notifyStatus(CommunicationServiceStatus.Connecting);
        connectionFactory.setMtu(mtu);
        startScanTimer();
        connectionFactory.scanForAndConnectToDeviceName(deviceName);
    }

    private void startScanTimer() {
        // Non-positive values fall back to 300 s: 0 gives 300 * 1000 = 300000 ms; the long cast
        // keeps large second counts from overflowing int.
        if (this.scanTimeoutSeconds <= 0) {
            this.scanTimeoutSeconds = 300;
        }
        // A second call replaces the pending timeout instead of adding another.
        if(this.scanTimer != null) {
            logger.e("BleManager", "scan in progress, resetting timer");
            this.scanTimer.cancel();
            this.scanTimer.purge();
        }
        logger.i("BleManager", "starting scan timeout timer...");
        this.scanTimer = new Timer();
        this.scanTimer.schedule(new ScanTimeoutTask(this), (long)this.scanTimeoutSeconds * 1000L);
    }

    /**
     * Same as the overload with mtu and timeout, but with no timeout timer and no MTU change.
     */
    public void connectToDevice(BluetoothDevice device) {
        resetConnection();
        autoReconnect = true;
        notifyStatus(CommunicationServiceStatus.Connecting);
        connectionFactory.connectToDevice(device);
    }

    public void scanForAndConnectToAny(int mtu, int scanTimeoutSeconds) {
        resetConnection();
        this.scanTimeoutSeconds = scanTimeoutSeconds;
        autoReconnect = true;
        connectionFactory.setMtu(mtu);
        notifyStatus(CommunicationServiceStatus.Connecting);
        startScanTimer();
        connectionFactory.scanForAndConnectToAny();
    }

    public void scanForAndConnectToDeviceName(String deviceName) {
        resetConnection();
        autoReconnect = true;
        notifyStatus(CommunicationServiceStatus.Connecting);
        connectionFactory.scanForAndConnectToDeviceName(deviceName);
    }

    private void notifyStatus(CommunicationServiceStatus status) {
        logger.d("BleManager", "updateStatus(" + status + ")");
        this.status = status;
        callbacks.onConnectionUpdated(status);
    }

    public static boolean isScanActive(BleManager manager) {
        boolean active;
        synchronized(manager) {
            active = manager.scanActive;
        }
        return active;
    }
    public static void resetConnectionOf(BleManager manager) {
        manager.resetConnection();
    }
    public static Callbacks getCallbacks(BleManager manager) {
        return manager.callbacks;
    }
    public static Logger getLogger(BleManager manager) {
        return manager.logger;
    }
    /**
     * Scans again only when autoReconnect is on and a deviceName is known, otherwise reports
     * ConnectionLost. No reset is done first, the stored scanTimeoutSeconds is reused, and the
     * factory keeps its last MTU.
     */
    public static void reconnect(BleManager manager) {
        if(!manager.autoReconnect || manager.deviceName == null) {
            manager.notifyStatus(CommunicationServiceStatus.ConnectionLost);
            return;
        }
        manager.notifyStatus(CommunicationServiceStatus.Reconnecting);
        manager.startScanTimer();
        manager.connectionFactory.scanForAndConnectToDeviceName(manager.deviceName);
    }
    public static BleConnection getConnection(BleManager manager) {
        return manager.connection;
    }
    public static void setDeviceName(BleManager manager, String deviceName) {
        manager.deviceName = deviceName;
    }

    public static CommunicationServiceStatus getCurrentStatus(BleManager manager) {
        return manager.status;
    }
    public static void setScanActive(BleManager manager, boolean scanActive) {
        synchronized(manager) {
            manager.scanActive = scanActive;
        }
    }
    public static void updateStatus(BleManager manager, CommunicationServiceStatus status) {
        manager.notifyStatus(status);
    }
    public static void setConnection(BleManager manager, BleConnection connection) {
        manager.connection = connection;
    }

    /**
     * The factory gets a Handler on a new HandlerThread, so connections it posts are built on that
     * thread.
     */
    public BleManager(Context context, Callbacks callbacks) {
        ConnectionCallbacks connectionCallbacks = new ConnectionCallbacks(this);
        BleFactoryCallbacks factoryCallbacks = new BleFactoryCallbacks(this);
        this.callbacks = callbacks;
        this.connection = null;
        this.autoReconnect = true;
        this.scanTimeoutSeconds = 0;
        HandlerThread handlerThread = new HandlerThread("connectionFactoryThread");
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper());
        this.deviceName = null;
        this.status = CommunicationServiceStatus.Disconnected;
        this.connectionFactory = new BleConnectionFactory(context, handler, connectionCallbacks, factoryCallbacks);
    }
    /**
     * Stops the scan and cancels the timeout before dropping the connection. The disconnect time
     * is recorded only when the connection's status is not UNKNOWN, so the factory's 10 s wait
     * applies only after connections that got that far.
     */
    private void resetConnection() {
        this.connectionFactory.stopScan();
        if(this.scanTimer != null) {
            this.scanTimer.cancel();
            this.scanTimer.purge();
            this.scanTimer = null;
        }

        if(this.connection != null) {
            if(this.connection.getStatus() != ConnectionState.UNKNOWN) {
                this.connectionFactory.setLastDisconnectTime(System.currentTimeMillis());
            }
            this.connection.disconnect();
            this.connection = null;
        }
    }
    public void disconnect() {
        // Cleared before the reset so that reconnect(), if it runs afterwards, reports
        // ConnectionLost instead of scanning.
        this.autoReconnect = false;
        resetConnection();
        this.deviceName = null;
        notifyStatus(CommunicationServiceStatus.Disconnected);
        // Reset so that a timer started later without a new value falls back to 300 s.
        this.scanTimeoutSeconds = 0;
    }

    /**
     * Sets Scanning rather than Connecting and leaves autoReconnect as it is.
     */
    public void discoverRavens(int scanTimeoutSeconds) {
        resetConnection();
        this.scanTimeoutSeconds = scanTimeoutSeconds;
        notifyStatus(CommunicationServiceStatus.Scanning);
        startScanTimer();
        connectionFactory.discoverRavens();
    }

    /**
     * true means only that a connection existed and the request was passed to it, not that the
     * request succeeded.
     */
    public boolean getRecordsFromTripId(byte[] tripId) {
        if(this.connection != null) {
            this.connection.sendRecordRequest(tripId);
            return true;
        } else {
            logger.e("BleManager", "Error requesting records: no connection");
            return false;
        }
    }

    public CommunicationServiceStatus getStatus() {
        return this.status;
    }

    public boolean getTripList(byte[] tripRequest) {
        if(this.connection != null) {
            this.connection.sendTripListRequest(tripRequest);
            return true;
        } else {
            logger.e("BleManager", "Error requesting trip list: no connection");
            return false;
        }
    }

    /**
     * Takes effect at the next reconnect(); each connect and scan-and-connect method sets it back
     * to true.
     */
    public void setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
    }

}
