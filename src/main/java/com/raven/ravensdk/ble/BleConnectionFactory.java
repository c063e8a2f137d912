/*
 * Finds a BLE peripheral that advertises the fixed service UUID and turns it into a BleConnection
 * handed to FactoryCallbacks.onConnection. The three public scan methods build a filter on that
 * UUID, sometimes with a device name, and go through startScan. startScan checks that no scan is
 * running, that Bluetooth is on and that permissions are granted before starting
 * BluetoothLeScannerCompat with a ScanResultCallback. onScanResult, the entry for a matching
 * result, and connectToDevice both stop the scan and hand the device to connectAfterDelay.
 * connectAfterDelay keeps a 10 s gap after the last disconnect, either posting the connection to
 * the handler or deferring it with a Timer.
 */
package com.raven.ravensdk.ble;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.ParcelUuid;

import androidx.core.content.ContextCompat;

import com.raven.ravensdk.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.UUID;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

public class BleConnectionFactory {

    /**
     * Error codes passed to FactoryCallbacks.onError. startScan passes the literal values 1, 2
     * and 3, which must stay in step with the first three constants.
     */
    public static final int ERROR_BLUETOOTH_PERMISSION_NOT_GRANTED = 1;
    public static final int ERROR_BLUETOOTH_OFF = 2;
    public static final int SCAN_FAILED_ALREADY_STARTED = 3;
    public static final int SCAN_FAILED_APPLICATION_REGISTRATION_FAILED = 4;
    public static final int SCAN_FAILED_INTERNAL_ERROR = 5;
    public static final int SCAN_FAILED_FEATURE_UNSUPPORTED = 6;
    public static final int SCAN_FAILED_OUT_OF_HARDWARE_RESOURCES = 7;
    public static final int SCAN_FAILED_SCANNING_TOO_FREQUENTLY = 8;
    /**
     * UUID used as the scan filter by all three scan methods and as the service passed to
     * connections made through connectToDevice; onScanResult passes on whatever UUID it is given
     * instead.
     */
    private final UUID serviceUuid;
    private final Logger logger = Logger.getInstance();
    private final Context context;
    private final Handler handler;
    private final BleConnection.Callbacks connectionCallbacks;
    private final FactoryCallbacks factoryCallbacks;
    /**
     * Raw map cleared at the start of every scan so entries from an earlier scan never carry over;
     * helpers reach it through getFoundDevices.
     */
    private final HashMap foundDevices = new HashMap();
    /**
     * Holds the one pending delayed connection; a newer delayed attempt cancels it, so only the
     * latest device and UUID are connected after the wait.
     */
    private Timer connectTimer;
    /**
     * MTU given to each BleConnection created from now on; it starts at 23, the default BLE ATT
     * MTU, until setMtu changes it.
     */
    private int mtu;
    /**
     * Time in ms of the last disconnect, 0 until set; with 0 the wait computed in
     * connectAfterDelay is far below zero, so the first connection is made at once.
     */
    long lastDisconnectTime;
    /**
     * Non-null marks a running scan: startScan refuses to start while it is set, and stopScan or
     * clearScanCallback reset it.
     */
    private ScanCallback scanCallback;
    public BleConnectionFactory(Context context, Handler handler, BleConnection.Callbacks connectionCallbacks, FactoryCallbacks factoryCallbacks) {
        this.serviceUuid = UUID.fromString("481e69e3-e763-475f-9275-dcd5f2c67432");
        this.scanCallback = null;
        // Only the application context is kept, so the factory does not hold on to an Activity
        // passed in.
        this.context = context.getApplicationContext();
        this.handler = handler;
        this.connectionCallbacks = connectionCallbacks;
        this.factoryCallbacks = factoryCallbacks;
        this.mtu = 23;
        this.lastDisconnectTime = 0L;
    }
    // Connects only once 10 s have passed since the last disconnect; otherwise schedules the attempt for later.
    private void connectAfterDelay(BluetoothDevice bluetoothDevice, UUID uuid) {
        // Remaining wait: a disconnect 4000 ms ago gives 10000 - 4000 = 6000 ms; one 12000 ms ago
        // gives -2000, so the else branch connects now.
        long waitTime = 10000 - (System.currentTimeMillis() - this.lastDisconnectTime);
        if (waitTime > 0) {
            // Only one delayed attempt may be pending; cancel and purge drop the earlier task
            // before a new Timer is made.
            if (connectTimer != null) {
                connectTimer.cancel();
                connectTimer.purge();
            }
            logger.i("BleConnectionFactory", String.format("Waiting %d ms before connection attempt to: %s",
                    waitTime, bluetoothDevice.getAddress()));
            connectTimer = new Timer();
            // DelayedConnectTask runs on the Timer's own thread after waitTime ms, with the device
            // and UUID captured at this call.
            connectTimer.schedule(new DelayedConnectTask(this, bluetoothDevice, uuid), waitTime);
        } else {
            logger.i("BleConnectionFactory", "Connecting to: " + bluetoothDevice.getAddress());
            // Posted to the handler so onConnection and the BleConnection constructor run on the
            // handler's thread, not the caller's.
            this.handler.post(() -> connectNow(bluetoothDevice, uuid));
        }
    }
    /**
     * Reads mtu at the moment the connection is built, so setMtu has to come before the connect is
     * triggered to take effect.
     */
    private void connectNow(BluetoothDevice bluetoothDevice, UUID uuid) {
        factoryCallbacks.onConnection(new BleConnection(bluetoothDevice, this.context, uuid, this.connectionCallbacks, this.mtu));
    }
    /**
     * These static accessors give helper classes such as ScanResultCallback and DelayedConnectTask access
     * to private state.
     */
    public static void notifyError(BleConnectionFactory factory, int errorCode) {
        factory.factoryCallbacks.onError(errorCode);
    }
    public static Context getContext(BleConnectionFactory factory) {
        return factory.context;
    }
    public static FactoryCallbacks getFactoryCallbacks(BleConnectionFactory factory) {
        return factory.factoryCallbacks;
    }
    public static Handler getHandler(BleConnectionFactory factory) {
        return factory.handler;
    }
    public static BleConnection.Callbacks getConnectionCallbacks(BleConnectionFactory factory) {
        return factory.connectionCallbacks;
    }
    public static int getMtu(BleConnectionFactory factory) {
        return factory.mtu;
    }
    public static ScanCallback getScanCallback(BleConnectionFactory factory) {
        return factory.scanCallback;
    }
    public static HashMap getFoundDevices(BleConnectionFactory factory) {
        return factory.foundDevices;
    }
    public static Logger getLogger(BleConnectionFactory factory) {
        return factory.logger;
    }
    public static UUID getServiceUuid(BleConnectionFactory factory) {
        return factory.serviceUuid;
    }
    public static void clearScanCallback(BleConnectionFactory factory) {
        factory.scanCallback = null;
    }
    /**
     * Stops the scan first so the scanner stops reporting and scanCallback is cleared, then sends
     * the device down the same delayed-connect path as connectToDevice, with the given service
     * UUID.
     */
    public static void onScanResult(BleConnectionFactory factory, UUID service, ScanResult result) {
        factory.stopScan();
        BluetoothDevice device = result.getDevice();
        factory.connectAfterDelay(device, service);
    }
    /**
     * Checks run in order: a scan already running gives error 3, a missing BluetoothManager or a
     * missing or disabled adapter gives 2, missing permissions give 1; the scan starts only when
     * all pass.
     */
    private void startScan(ArrayList filters, ScanSettings settings) {
        if(this.scanCallback != null) {
            this.logger.e("BleConnectionFactory", "cannot perform BLE scan. Scan already started.");
            this.factoryCallbacks.onError(3);
            return;
        }
        BluetoothManager btManager = (BluetoothManager)this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        if(btManager != null) {
            BluetoothAdapter btAdapter = btManager.getAdapter();
            if(btAdapter != null && btAdapter.isEnabled()) {
                // Either the BLUETOOTH_CONNECT plus BLUETOOTH_SCAN pair or the older BLUETOOTH
                // plus BLUETOOTH_ADMIN pair is enough; one permission of a pair on its own is not.
                if((ContextCompat.checkSelfPermission(this.context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this.context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(this.context, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this.context, Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED)) {
                    this.foundDevices.clear();
                    // Set before the scanner starts, so from here on the guard at the top of
                    // startScan treats the scan as running.
                    this.scanCallback = new ScanResultCallback(this);
                    BluetoothLeScannerCompat.getScanner().startScan(filters, settings, this.scanCallback);
                } else {
                    this.logger.e("BleConnectionFactory", "cannot perform BLE scan. No bluetooth permission.");
                    this.factoryCallbacks.onError(1);
                }
            } else {
                this.logger.e("BleConnectionFactory", "cannot perform BLE scan. Bluetooth is off.");
                this.factoryCallbacks.onError(2);
            }
        }
        else {
            // A null BluetoothManager is reported the same way as a disabled adapter, with code 2.
            this.logger.e("BleConnectionFactory", "cannot perform BLE scan. Bluetooth is off.");
            this.factoryCallbacks.onError(2);
        }
    }
    /**
     * Skips scanning: stops any running scan, then connects to the given device on the factory's
     * service UUID, still subject to the 10 s wait.
     */
    public void connectToDevice(BluetoothDevice device) {
        stopScan();
        connectAfterDelay(device, this.serviceUuid);
    }
    /**
     * Uses CALLBACK_TYPE_ALL_MATCHES, so every matching advertisement is reported while the scan
     * runs, unlike the FIRST_MATCH settings of the two connect scans.
     */
    public void discoverRavens() {
        ArrayList<ScanFilter> filters = new ArrayList<>();
        filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(this.serviceUuid)).build());
        // Hardware batching, callback types and filtering are turned off, so the compat library
        // does the filtering and reporting itself; aggressive matching and low-latency mode favour
        // fast detection.
        ScanSettings settings = new ScanSettings.Builder()
                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                .setNumOfMatches(ScanSettings.MATCH_NUM_ONE_ADVERTISEMENT)
                .setUseHardwareBatchingIfSupported(false)
                .setUseHardwareCallbackTypesIfSupported(false)
                .setUseHardwareFilteringIfSupported(false)
                .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();
        logger.i("BleConnectionFactory", "starting scan for serviceUuid " + this.serviceUuid);
        startScan(filters, settings);
    }
    public void scanForAndConnectToAny() {
        ArrayList<ScanFilter> filters = new ArrayList<>();
        filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(this.serviceUuid)).build());
        // FIRST_MATCH reports a device once, when it first matches the filter.
        ScanSettings settings = new ScanSettings.Builder()
                .setCallbackType(ScanSettings.CALLBACK_TYPE_FIRST_MATCH)
                .setNumOfMatches(ScanSettings.MATCH_NUM_ONE_ADVERTISEMENT)
                .setUseHardwareBatchingIfSupported(false)
                .setUseHardwareCallbackTypesIfSupported(false)
                .setUseHardwareFilteringIfSupported(false)
                .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();
        logger.i("BleConnectionFactory", "starting scan for serviceUuid " + this.serviceUuid.toString());
        startScan(filters, settings);
    }
    public void scanForAndConnectToDeviceName(String deviceName) {
        ArrayList<ScanFilter> filters = new ArrayList<>();
        // A result must carry both the service UUID and exactly this advertised device name.
        filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(this.serviceUuid)).setDeviceName(deviceName).build());
        ScanSettings settings = new ScanSettings.Builder()
                .setCallbackType(ScanSettings.CALLBACK_TYPE_FIRST_MATCH)
                .setNumOfMatches(ScanSettings.MATCH_NUM_ONE_ADVERTISEMENT)
                .setUseHardwareBatchingIfSupported(false)
                .setUseHardwareCallbackTypesIfSupported(false)
                .setUseHardwareFilteringIfSupported(false)
                .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();
        logger.i("BleConnectionFactory", "starting scan for serviceUuid " + this.serviceUuid.toString() + " and deviceName " + deviceName);
        startScan(filters, settings);
    }
    /**
     * Read by connectAfterDelay; passing System.currentTimeMillis() at disconnect makes the 10 s
     * wait count from that moment.
     */
    public void setLastDisconnectTime(long time) {
        this.lastDisconnectTime = time;
    }
    /**
     * Only connections built after this call see the new value; an existing BleConnection got the
     * int by value.
     */
    public void setMtu(int mtu) {
        this.mtu = mtu;
    }
    /**
     * Does nothing when no scan is running. Clearing scanCallback lets startScan run again.
     */
    public void stopScan() {
        if(this.scanCallback != null) {
            logger.i("BleConnectionFactory", "canceling scan for serviceUuid " + this.serviceUuid.toString());
            BluetoothLeScannerCompat.getScanner().stopScan(this.scanCallback);
            this.scanCallback = null;
        }
    }
    /**
     * onConnection arrives on the handler thread. onError from startScan arrives on the thread
     * that started the scan.
     */
    public interface FactoryCallbacks {
        void onConnection(BleConnection connection);
        void onDeviceFound(BluetoothDevice device, int rssi);
        void onError(int errorCode);
    }
}
