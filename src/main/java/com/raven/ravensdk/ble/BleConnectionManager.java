/*
 * Runs GATT requests through a single worker thread that polls a queue every 10 ms. Callers add
 * BleOperationType objects with queue(); run() takes them one by one under the manager's lock. An
 * operation with a nonzero timeout stays as currentOperation until finish() is called with an
 * operation of the same class or its time runs out. A failed or timed-out operation sets the
 * owner's connection status to ERROR, and for Connect, RequestMtu and DiscoverServices it also
 * empties the queue. The nested operations share the gatt field through getGatt and setGatt:
 * Connect sets it and Disconnect clears it.
 */
package com.raven.ravensdk.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.raven.ravensdk.util.Logger;

import ble.io.BleConnectionHolder;
import ble.io.BleLinkHolder;
import ble.io.ConnectionState;

import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Serialises GATT operations on its own thread, one at a time. An operation with a timeout holds
 * the queue until finish() is called for it or the timeout passes. The queue is created with the
 * manager, so operations may be queued before the thread is started.
 */
public class BleConnectionManager extends Thread {

    private final Logger logger = Logger.getInstance();
    /**
     * FIFO of waiting operations; a concurrent queue so queue() can add while the worker polls,
     * emptied by close() or when a setup step fails.
     */
    private final ConcurrentLinkedQueue operationQueue = new ConcurrentLinkedQueue();
    /**
     * Operation the worker is waiting on; while non-null no new operation is polled. Only
     * operations with a nonzero timeout are stored here.
     */
    private BleOperationType currentOperation;
    /**
     * Shared GATT handle: set by Connect, cleared by Disconnect and close(), and read by most
     * operations and by getService.
     */
    private BluetoothGatt gatt;
    private final BleLinkHolder connectionOwner;
    /**
     * Set by close(); from then on queue() drops new operations.
     */
    private boolean closed;
    /**
     * Start time in ms of currentOperation, used by run() to detect a timeout.
     */
    long operationStartTime;

    /**
     * timeout is in ms; with 0, run() executes the operation and moves on without waiting for
     * finish(). execute() returns false when the request could not be issued, which run() treats
     * as a failure.
     */
    public abstract static class BleOperationType {
        public long timeout = 0L;
        public abstract boolean execute();
    }

    public BleConnectionManager(BleLinkHolder connectionOwner) {
        logger.d("ConnectionManager", "New ConnectionManager");
        this.connectionOwner = connectionOwner;
        operationStartTime = 0L;
        closed = false;
    }
    /**
     * closed is set before the wait so nothing new joins the queue while it drains; an interrupt
     * of the calling thread ends the wait early. Only the queue is waited on, so an operation
     * still waiting for finish() is dropped by the reset below, which runs under the lock so it
     * cannot interleave with a step of run().
     */
    public void close() {
        closed = true;
        logger.d("ConnectionManager", "Closing ConnectionManager thread");
        int iter = 0;
        // Give queued operations up to one second to drain before shutting down.
        while (!this.operationQueue.isEmpty()) {
            try {
                Thread.sleep(10L);
                iter = iter + 10;
                // After 100 sleeps iter reaches 1000 and the loop breaks, even if operations
                // remain.
                if(iter < 1000)
                    continue;
            } catch (InterruptedException ex) {
                logger.w("ConnectionManager", "close sleep interrupted!");
            }
            break;
        }
        synchronized(this) {
            // Interrupts the worker thread, which is this manager, so its loop in run() ends.
            interrupt();
            this.operationQueue.clear();
            this.currentOperation = null;
            this.gatt = null;
        }
    }

    /**
     * Matches by class, not by instance, so a no-argument instance such as new Write() releases a
     * pending Write built with a characteristic. A class mismatch only logs and leaves the current
     * operation to time out; with nothing current the call does nothing.
     */
    public synchronized void finish(BleOperationType operation) {
        logger.d("ConnectionManager", "finish called for: " + operation.getClass().getName());
        if(this.currentOperation != null) {
            if(this.currentOperation.getClass().equals(operation.getClass())) {
                this.currentOperation = null;
                this.operationStartTime = 0L;
            } else {
                logger.w("ConnectionManager", "Unexpected callback: " + operation.getClass().getName());
            }
        }
    }

    /**
     * Null before Connect has run and after Disconnect or close().
     */
    public BluetoothGattService getService(UUID serviceUuid) {
        return this.gatt != null?this.gatt.getService(serviceUuid):null;
    }

    @SuppressLint("MissingPermission")
    public class Connect extends BleOperationType {
        private final BluetoothDevice device;
        private final Context context;
        private final BluetoothGattCallback gattCallback;
        public Connect() {
            this.device = null;
            this.context = null;
            this.gattCallback = null;
            timeout = 10000L;
        }
        @SuppressLint("MissingPermission")
        public Connect(BluetoothDevice device, Context context, GattCallback gattCallback) {
            this.device = device;
            this.context = context;
            this.gattCallback = gattCallback;
            this.timeout = 10000L;
        }
        @SuppressLint("MissingPermission")
        @Override
        public boolean execute() {
            // One GATT connection per manager: execute fails when a gatt is already set, or when
            // no device was given, as with the no-argument form.
            if(BleConnectionManager.getGatt(BleConnectionManager.this) == null && this.device != null) {
                logger.d("ConnectionManager", "Connect.execute()");
                // autoConnect is false, so this is a direct connection attempt; the handle is
                // stored while run() holds the lock, so the next operation sees it.
                BleConnectionManager.setGatt(BleConnectionManager.this, this.device.connectGatt(this.context, false, this.gattCallback, 2));
                return true;
            } else {
                return false;
            }
        }
    }
    @SuppressLint("MissingPermission")
    public class DiscoverServices extends BleOperationType {
        @SuppressLint("MissingPermission")
        public DiscoverServices() {
            // discoverServices() only starts discovery; the operation stays current until finish()
            // or 8 s pass.
            this.timeout = 8000L;
        }
        @SuppressLint("MissingPermission")
        @Override
        public boolean execute() {
            if(BleConnectionManager.getGatt(BleConnectionManager.this) != null) {
                logger.d("ConnectionManager", "DiscoverServices.execute()");
                return BleConnectionManager.getGatt(BleConnectionManager.this).discoverServices();
            } else {
                return false;
            }
        }
    }
    /**
     * Keeps the default timeout of 0, so the queue moves on right after the request. Closing and
     * clearing gatt lets a later Connect run and makes operations that use the shared handle fail
     * until then.
     */
    @SuppressLint("MissingPermission")
    public class Disconnect extends BleOperationType {
        @SuppressLint("MissingPermission")
        @Override
        public boolean execute() {
            if(BleConnectionManager.getGatt(BleConnectionManager.this) != null) {
                logger.d("ConnectionManager", "Disconnect.execute()");
                BleConnectionManager.getGatt(BleConnectionManager.this).disconnect();
                BleConnectionManager.getGatt(BleConnectionManager.this).close();
                BleConnectionManager.setGatt(BleConnectionManager.this, null);
                return true;
            } else {
                return false;
            }
        }
    }
    /**
     * Uses the gatt given at construction; its null check looks at that handle, not the shared
     * field.
     */
    @SuppressLint("MissingPermission")
    public class Read extends BleOperationType {
        private final BluetoothGattCharacteristic characteristic;
        private final BluetoothGatt gatt;
        public Read() {
            this.characteristic = null;
            this.gatt = null;
            this.timeout = 8000L;
        }

        @SuppressLint("MissingPermission")
        public Read(BluetoothGattCharacteristic characteristic, BluetoothGatt gatt) {
            this.characteristic = characteristic;
            this.gatt = gatt;
            this.timeout = 8000L;
        }
        @SuppressLint("MissingPermission")
        @Override
        public boolean execute() {
            if(this.gatt != null) {
                logger.d("ConnectionManager", "Read.execute()");
                return this.gatt.readCharacteristic(this.characteristic);
            } else {
                return false;
            }
        }
    }
    @SuppressLint("MissingPermission")
    public class RequestMtu extends BleOperationType {
        /**
         * The no-argument form requests 0; it can still act as a finish() key, because finish()
         * compares classes.
         */
        private final int mtu;
        @SuppressLint("MissingPermission")
        public RequestMtu() {
            this.mtu = 0;
            this.timeout = 8000L;
        }

        @SuppressLint("MissingPermission")
        public RequestMtu(int mtu) {
            this.mtu = mtu;
            this.timeout = 8000L;
        }
        @SuppressLint("MissingPermission")
        @Override
        public boolean execute() {
            if(BleConnectionManager.getGatt(BleConnectionManager.this) != null) {
                logger.d("ConnectionManager", "RequestMtu.execute()");
                return BleConnectionManager.getGatt(BleConnectionManager.this).requestMtu(this.mtu);
            } else {
                return false;
            }
        }
    }
    /**
     * Runs BleConnection.runSynchronizedTask on the worker thread, in queue order with the GATT
     * requests and under the lock held by run(). With timeout 0 the next operation follows at
     * once; it fails only when no holder was given.
     */
    public class SynchronizedTask extends BleOperationType {
        private final BleConnectionHolder task;
        public SynchronizedTask(BleConnectionHolder task) {
            this.task = task;
        }
        @Override
        public boolean execute() {
            if(this.task != null) {
                BleConnection.runSynchronizedTask(this.task.connection);
                return true;
            } else {
                return false;
            }
        }
    }
    @SuppressLint("MissingPermission")
    public class Write extends BleOperationType {
        private final BluetoothGattCharacteristic characteristic;

        public Write() {
            this.characteristic = null;
            this.timeout = 8000L;
        }

        @SuppressLint("MissingPermission")
        public Write(BluetoothGattCharacteristic characteristic) {
            this.characteristic = characteristic;
            this.timeout = 8000L;
        }
        @SuppressLint("MissingPermission")
        @Override
        public boolean execute() {
            if(BleConnectionManager.getGatt(BleConnectionManager.this) != null) {
                logger.d("ConnectionManager", "Write.execute()");
                return BleConnectionManager.getGatt(BleConnectionManager.this).writeCharacteristic(this.characteristic);
            } else {
                return false;
            }
        }
    }
    /**
     * Timeout stays 0, so nothing waits for a callback and the next queued operation runs right
     * after it.
     */
    @SuppressLint("MissingPermission")
    public class setCharacteristicNotification extends BleOperationType {
        private final BluetoothGattCharacteristic characteristic;
        private final boolean enabled;

        public setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
            this.characteristic = characteristic;
            this.enabled = enabled;
        }

        @Override
        public boolean execute() {
            if(BleConnectionManager.getGatt(BleConnectionManager.this) != null) {
                logger.d("ConnectionManager", "setCharacteristicNotification.execute()");
                return BleConnectionManager.getGatt(BleConnectionManager.this).setCharacteristicNotification(this.characteristic, this.enabled);
            } else {
                return false;
            }
        }
    }
    /**
     * Static accessors used by the nested operation classes; setGatt is how Connect and Disconnect
     * change the shared handle.
     */
    public static BluetoothGatt getGatt(BleConnectionManager connectionManager) {
        return connectionManager.gatt;
    }
    public static void setGatt(BleConnectionManager connectionManager, BluetoothGatt gatt) {
        connectionManager.gatt = gatt;
    }
    public static Logger getLogger(BleConnectionManager connectionManager) {
        return connectionManager.logger;
    }
    /**
     * After close() the operation is only logged and dropped; the caller gets no return value or
     * callback about it.
     */
    public synchronized void queue(BleOperationType operation) {
        if(!this.closed) {
            logger.d("ConnectionManager", "queue called for: " + operation.getClass().getName());
            this.operationQueue.add(operation);
        } else {
            logger.e("ConnectionManager", "queue closed, cannot queue: " + operation.getClass().getName());
        }
    }
    /**
     * Each pass takes the lock and either starts the next operation when none is current or checks
     * the current one for a timeout, then sleeps 10 ms.
     */
    @Override
    public void run() {
        // The queue is created with the manager, so operations queued before start() are kept.
        this.currentOperation = null;
        this.gatt = null;
        while(true) {
            // Runs one operation at a time; operations with a timeout block the queue until finished or timed out.
            while(!Thread.currentThread().isInterrupted()) {
                synchronized(this) {
                    if(this.currentOperation == null) {
                        BleOperationType iter =
                                (BleOperationType)this.operationQueue.poll();
                        if(iter != null) {
                            // currentOperation is set before execute() so that a finish() from
                            // another thread, which must wait for this lock, finds it afterwards;
                            // operations with timeout 0 are never stored.
                            if(iter.timeout > 0L) {
                                this.currentOperation = iter;
                                this.operationStartTime = System.currentTimeMillis();
                            }

                            // On failure the operation is released at once and the owner's
                            // connection is set to ERROR.
                            if(!iter.execute()) {
                                logger.e("ConnectionManager", "Operation failed: " + iter.getClass().getName());
                                this.currentOperation = null;
                                this.operationStartTime = 0L;
                                // A failed Connect, RequestMtu or DiscoverServices empties the
                                // queue, so operations queued behind it are dropped instead of
                                // run; other failures leave the queue as it is.
                                if(iter instanceof Connect || iter instanceof RequestMtu || iter instanceof DiscoverServices) {
                                    this.operationQueue.clear();
                                }
                                BleConnection.updateStatus(this.connectionOwner.connection, ConnectionState.ERROR);
                            }
                        }
                    } else if(System.currentTimeMillis() - this.operationStartTime > this.currentOperation.timeout) {
                        logger.e("ConnectionManager", "Operation timed out: " + this.currentOperation.getClass().getName());
                        if(this.currentOperation instanceof Connect || this.currentOperation instanceof RequestMtu || this.currentOperation instanceof DiscoverServices) {
                            this.operationQueue.clear();
                        }
                        BleConnection.updateStatus(this.connectionOwner.connection, ConnectionState.ERROR);
                        this.currentOperation = null;
                    }
                }
                try {
                    // The sleep is outside the lock, so queue(), finish() and close() can take it
                    // between passes.
                    Thread.sleep(10L);
                } catch (InterruptedException ex) {
                    logger.w("ConnectionManager", "thread sleep interrupted!");
                    // The interrupt from close() is cleared by the exception; setting it again ends the loop.
                    Thread.currentThread().interrupt();
                }
            }
            // Reached only after the thread is interrupted, as close() does; the thread then ends
            // and cannot be started again.
            logger.d("ConnectionManager", "ConnectionManager thread closed");
            return;
        }
    }
}
