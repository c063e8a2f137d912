/*
 * Tracks one stored vehicle Bluetooth unit and sends connect, disconnect, status and diagnostic
 * calls to the driver chosen by the unit's name prefix. The stored name and address live in static
 * caches. They are loaded lazily from the ELD record held by MySingleton and written back through
 * EldBL when a connection is made or the unit is unpaired. Discovery runs a BLE scan and then
 * classic discovery; both feed one de-duplicated device list and notify the registered
 * IBluetoothListener objects. The public BroadcastReceiver, once registered for these intents,
 * turns system Bluetooth events into listener callbacks and auto-connects when the stored address
 * is seen.
 */
package ecm.connection;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import bussinessLogic.EldBL;

import ecm.processors.ak.AKGattBluetooth;
import ecm.processors.atbs.ATBSBluetoothClassicUtil;
import ecm.processors.ax.AXBluetoothUtil;
import ecm.processors.ax.AXGattBluetooth;
import ecm.processors.ax.ax11.AX11GattBluetooth;
import ecm.processors.bluelink.BlueLinkGattBluetooth;
import ecm.processors.eld4u.ELD4UGattBluetooth;
import ecm.processors.geometris.GeometrisGattBluetooth;
import ecm.processors.gnx.GNXGattBluetooth;
import ecm.processors.gx6.GX6GattBluetooth;
import ecm.processors.harpbt.HarpBTGattBluetooth;
import ecm.processors.harpbt.Xirgo2500GattBluetooth;
import ecm.processors.inhandble.InhandBLEGattBluetooth;
import ecm.processors.iosix.IOSIXSdkDriver;
import ecm.processors.kt.KTBluetoothUtil;
import ecm.processors.laird.LairdBluetoothUtil;
import ecm.processors.lmu.LMUBluetoothUtil;
import ecm.processors.lmu.lmu3640.LMU3640GattBluetooth;
import ecm.processors.lmu.lmu3640M.LMU3640MGattBluetooth;
import ecm.processors.pt.PTSdkDriver;
import ecm.processors.raven.RavenSdkDriver;
import ecm.processors.starlink.StarLinkGattBluetoothUtil;
import ecm.processors.syrus.SyrusGattBluetoothUtil;
import ecm.processors.teltonika.TeltonikaBluetoothClassicUtil;
import ecm.processors.vna.VNABluetoothUtil;
import ecm.processors.vna.VNAGattBluetoothUtil;

import java.util.ArrayList;
import java.util.List;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class BluetoothConnectionManager {
    /**
     * Handles found, discovery, adapter-state, name, bond and ACL intents; by Android's rules it
     * receives nothing until registered with a Context for those actions.
     */
    public final BroadcastReceiver bluetoothListenerReceiver;
    /**
     * Fetched once in the constructor and reused by scanLeDevice for both startScan and stopScan.
     */
    private final BluetoothLeScanner bluetoothLeScanner;
    /**
     * Receives BLE results while scanLeDevice runs; filtered results are merged into the same
     * devices list the classic discovery path uses.
     */
    private final ScanCallback leScanCallback;
    private static final String TAG = "BluetoothConnectionManager";
    /**
     * Shared instance created lazily by getInstance; the static caches below are shared by every
     * instance.
     */
    private static BluetoothConnectionManager bluetoothConnectionManager;
    /**
     * Observers told about discovery, adapter, bond and connection events; addListener keeps
     * duplicates out.
     */
    private final ArrayList<IBluetoothListener> listeners;
    /**
     * Devices already reported in the current discovery session, so each one triggers
     * onDeviceFound once; startDiscovery empties it.
     */
    private final List<BluetoothDevice> devices;
    /**
     * Cached MAC address of the stored unit; while empty, getDeviceAddress reloads it from the ELD
     * record.
     */
    private static String deviceAddress = "";
    /**
     * Cached name of the stored unit; while empty, getDeviceName reloads it from the ELD record,
     * and getDeviceType falls back to it for unnamed devices.
     */
    private static String deviceName = "";
    /**
     * Taken once at class load; the default adapter is null on hardware without Bluetooth, which
     * the null checks in several methods allow for.
     */
    private static final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Cached handle for the stored unit, set by getDevice or by a matching ACTION_FOUND, and
     * cleared by disconnectDevice and getInstance.
     */
    private static BluetoothDevice deviceInfo;
    /**
     * Counts reconnectDevice calls; only every fourth counted call actually tries to reconnect.
     */
    private int attemptsToReconnect;
    /**
     * True while a BLE scan runs; isDiscovering ORs it with the adapter's classic discovery flag.
     */
    private boolean scanningLE;
    private static final long SCAN_PERIOD = 10000; // Stops scanning after 10 seconds.

    public BluetoothConnectionManager() {
        devices = new ArrayList<>();
        listeners = new ArrayList<>();
        bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
        leScanCallback =
                new ScanCallback() {

                    @Override
                    public void onScanFailed(int errorCode) {
                        super.onScanFailed(errorCode);
                        // Failures are only logged; there is no retry, and the delayed stop posted
                        // by scanLeDevice still runs and starts classic discovery.
                        Log.i("BLE", "error");
                    }

                    @Override
                    public void onScanResult(int callbackType, ScanResult result) {
                        super.onScanResult(callbackType, result);
                        BluetoothDevice device = result.getDevice();
                        String name = device.getName();
                        String address = device.getAddress();
                        // The name check matters even though getDeviceType accepts empty names: an
                        // empty name there would fall back to the stored unit's name and could
                        // classify an unrelated device.
                        if (address == null || address.isEmpty() || (name == null || name.isEmpty()))
                            return;
                        Core.BTDeviceType deviceType = getDeviceType(device.getName());
                        // Only names with a known prefix are reported; for example "GENX-1"
                        // becomes GNX, while "Speaker" is UNKNOWN and ignored.
                        if (deviceType == Core.BTDeviceType.UNKNOWN) return;

                        // FM3001 units are listed only when they are Bluetooth Classic, matching
                        // connectDevice, which has only a Classic path for this type.
                        if (deviceType == Core.BTDeviceType.TELTONIKA && device.getType() != BluetoothDevice.DEVICE_TYPE_CLASSIC)
                            return;

                        if (devices.contains(device)) return; // if there are device inside the list, the function ends.
                        // Added before notifying so a repeated result arriving during the listener
                        // calls is already filtered.
                        devices.add(device);
                        for (IBluetoothListener listener : listeners) {
                            listener.onDeviceFound(device);
                        }
                    }
                };
        bluetoothListenerReceiver =
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String action = intent.getAction();
                        // A classic discovery result is first compared with the stored address for
                        // auto-connect, then filtered and listed the same way as a BLE scan
                        // result.
                        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                            // Get the BluetoothDevice object from the Intent
                            BluetoothDevice btDevice =
                                    intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                            // The device extra can be missing; such intents are ignored.
                            if (btDevice == null) return;
                            if (btDevice.getAddress() == null || btDevice.getAddress().isEmpty() || btDevice.getName() == null || btDevice.getName().isEmpty())
                                return;

                            // Veo que dispositivo se encontro
                            String deviceAddress = getDeviceAddress();
                            // The stored unit is cached and connected whether or not the filters
                            // below would list it; the type filter only affects listing and
                            // onDeviceFound.
                            if (btDevice.getAddress().equals(deviceAddress)) {
                                deviceInfo = btDevice;
                                // Posting defers connectDevice until after onReceive returns and
                                // runs it on the main thread.
                                Handler mainHandler = new Handler(MyApplication.GetAppContext().getMainLooper());
                                Runnable connectionWorker =
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                connectDevice(btDevice);
                                            }
                                        };
                                // connectDevice returns early if the stored unit already reports
                                // connected, so repeated finds of it do not start a second
                                // session.
                                mainHandler.post(connectionWorker);
                            }
                            // Compruebo que el nombre sea de un dispositivo compatible
                            Core.BTDeviceType deviceType = getDeviceType(btDevice.getName());
                            if (deviceType == Core.BTDeviceType.UNKNOWN) return;

                            // Same Classic-only rule for FM3001 units as in the BLE scan path.
                            if (deviceType == Core.BTDeviceType.TELTONIKA && btDevice.getType() != BluetoothDevice.DEVICE_TYPE_CLASSIC)
                                return;

                            // si el dispositivo ya esta en la lista salgo
                            if (devices.contains(btDevice)) return;
                            devices.add(btDevice);
                            for (IBluetoothListener listener : listeners) {
                                listener.onDeviceFound(btDevice);
                            }

                        } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(intent.getAction())) {
                            // Discovery start and finish are forwarded to each listener; these
                            // intents come from the classic discovery that scanLeDevice starts
                            // after its BLE phase.
                            for (IBluetoothListener listener : listeners) {
                                scanningLE = true;
                                listener.onDiscoveryStarted();
                            }
                        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                            for (IBluetoothListener listener : listeners) {
                                scanningLE = false;
                                listener.onDiscoveryFinished();
                            }
                        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                            // ERROR is the fallback when the state extra is missing; it matches
                            // neither off state, so only listeners see it.
                            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                            // On STATE_TURNING_OFF or STATE_OFF the stored unit's session is torn
                            // down before listeners learn the new state.
                            if (state == BluetoothAdapter.STATE_OFF || state == BluetoothAdapter.STATE_TURNING_OFF) {
                                closeGattBluetooth();
                            }
                            for (IBluetoothListener listener : listeners) {
                                listener.onAdapterStateChanged(state);
                            }
                        } else if (BluetoothDevice.ACTION_NAME_CHANGED.equals(action)) {
                            final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                            if (device == null) return;
                            // Unnamed devices are skipped here, so a rename to a first name is not
                            // forwarded.
                            if (device.getAddress() == null || device.getAddress().isEmpty() || device.getName() == null || device.getName().isEmpty())
                                return;
                            // Listeners receive the new name; the cached deviceName and the ELD
                            // record are not changed here.
                            final String newName = intent.getStringExtra(BluetoothDevice.EXTRA_NAME);
                            for (IBluetoothListener listener : listeners) {
                                listener.onNameChanged(device, newName);
                            }
                        } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                            final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                            if (device == null) return;
                            if (device.getAddress() == null || device.getAddress().isEmpty() || device.getName() == null || device.getName().isEmpty())
                                return;
                            // -1 is the fallback; only BOND_BONDED and BOND_NONE are forwarded, so
                            // BOND_BONDING and a missing extra notify nobody.
                            final int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                            for (IBluetoothListener listener : listeners) {
                                switch (bondState) {
                                    case BluetoothDevice.BOND_BONDED:
                                        listener.onDeviceBonded(device);
                                        break;
                                    case BluetoothDevice.BOND_NONE:
                                        listener.onDeviceUnbonded(device);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                            final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                            Log.i("BT", BluetoothDevice.ACTION_ACL_CONNECTED);

                            if (device == null) return;
                            if (device.getAddress() == null || device.getAddress().isEmpty() || device.getName() == null || device.getName().isEmpty())
                                return;
                            String deviceAddress = getDeviceAddress();
                            // ACL events for any device other than the stored unit are ignored.
                            if (!device.getAddress().equals(deviceAddress)) return;

                            Core.BTDeviceType deviceType = getDeviceType(device.getName());
                            // Bonded Classic VNA units and bonded Classic or dual-mode ATBS units
                            // get their driver's onDeviceConnected hook before listeners are told;
                            // other types rely on their own driver's connect call.
                            if (deviceType == Core.BTDeviceType.VNA && device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC && device.getBondState() == BluetoothDevice.BOND_BONDED) {
                                VNABluetoothUtil.onDeviceConnected(device);
                            } else if (deviceType == Core.BTDeviceType.ATBS && (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC || device.getType() == BluetoothDevice.DEVICE_TYPE_DUAL) && device.getBondState() == BluetoothDevice.BOND_BONDED) {
                                ATBSBluetoothClassicUtil.onDeviceConnected(device);
                            }
                            for (IBluetoothListener listener : listeners) {
                                listener.onDeviceConnected(device);
                            }
                        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                            final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                            Log.i("BT", BluetoothDevice.ACTION_ACL_DISCONNECTED);
                            if (device == null) return;
                            // Unlike the connect branch, no name is required, so a disconnect of
                            // the stored unit is handled even when its name is unavailable.
                            if (device.getAddress() == null || device.getAddress().isEmpty()) return;
                            String deviceAddress = getDeviceAddress();
                            if (!device.getAddress().equals(deviceAddress)) return;

                            // closeDevice picks the driver from the stored name and cached device,
                            // not from this intent's device, which was already checked to have the
                            // stored address.
                            BluetoothConnectionManager.this.closeDevice();

                            for (IBluetoothListener listener : listeners) {
                                listener.onDeviceDisconnected(device);
                            }
                        }
                    }
                };
    }

    /**
     * Reconnect path for ATBS units, called by reconnectDevice. When the unit is not connected and
     * both a device and a non-empty stored address exist, the ATBS driver's onDeviceConnected hook
     * is invoked directly, with no discovery. Passing "" to getDeviceType makes it classify the
     * stored name.
     */
    private void checkATBSBluetoothClassicConnection(final boolean deviceConnected, final BluetoothDevice device, final String deviceAddress) {
        try {
            boolean deviceFound = !deviceConnected && device != null && deviceAddress != null && !deviceAddress.isEmpty();
            if (!deviceFound) return;
            Core.BTDeviceType deviceType = getDeviceType("");
            if (deviceType == Core.BTDeviceType.ATBS)
                ATBSBluetoothClassicUtil.onDeviceConnected(device);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(BluetoothConnectionManager.TAG + ".checkATBSBluetoothClassicConnection(): ", e.getMessage());
        }
    }

    /**
     * Reconnect path for other types. It does nothing if the unit is connected or nothing is
     * stored. GNX units, and units whose own name is missing, are found again through
     * startDiscovery; the ACTION_FOUND branch then auto-connects when the stored address appears.
     * Other known types are connected directly.
     */
    private void checkBluetoothDeviceConnection(final boolean deviceConnected, final BluetoothDevice device, final String deviceAddress) {
        try {
            boolean deviceFound = !deviceConnected && device != null && deviceAddress != null && !deviceAddress.isEmpty();
            if (!deviceFound) return;

            // A missing device name falls back to the stored name here, so an unnamed device can
            // pass this check and reach the empty-name test below.
            Core.BTDeviceType deviceType = getDeviceType(device.getName());
            if (deviceType == Core.BTDeviceType.UNKNOWN) return;

            // Example: a GNX unit named "GENX-7" goes to discovery; an AX unit named "AX-3" is
            // connected directly.
            boolean scanDevices = deviceType == Core.BTDeviceType.GNX || device.getName() == null || device.getName().isEmpty();

            if (scanDevices) {
                startDiscovery();
                return;
            }
            connectDevice(device);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(BluetoothConnectionManager.TAG + ".checkBluetoothDeviceConnection(): ", e.getMessage());
        }
    }

    @SuppressLint("MissingPermission")
    private void closeDevice() {
        try {
            BluetoothDevice device = BluetoothConnectionManager.getDevice();
            if (device == null) return;
            Core.BTDeviceType deviceType = getDeviceType(BluetoothConnectionManager.getDeviceName());
            if (deviceType == Core.BTDeviceType.UNKNOWN) return;

            if (deviceType == Core.BTDeviceType.ATBS) {
                ATBSBluetoothClassicUtil.disconnectDevice();
            } else if (deviceType == Core.BTDeviceType.VNA) {
                if (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                    VNABluetoothUtil.disconnectDevice();
                } else {
                    VNAGattBluetoothUtil.disconnectDevice();
                }
            } else if (deviceType == Core.BTDeviceType.STARTLINK) {
                StarLinkGattBluetoothUtil.disconnectDevice();
            } else if (deviceType == Core.BTDeviceType.GNX) {
                GNXGattBluetooth.getInstance().disconnect();
            } else if (deviceType == Core.BTDeviceType.AX) {
                if (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                    AXBluetoothUtil.disconnectDevice();
                } else {
                    AXGattBluetooth.getInstance().disconnect();
                }
            } else if (deviceType == Core.BTDeviceType.AX11) {
                AX11GattBluetooth.getInstance().disconnectDevice();
            } else if (deviceType == Core.BTDeviceType.PT || deviceType == Core.BTDeviceType.PT40) {
                PTSdkDriver.getInstance().disconnectDevice();
            } else if (deviceType == Core.BTDeviceType.LMU) {
                LMUBluetoothUtil.disconnectDevice();
            } else if (deviceType == Core.BTDeviceType.LMU3640) {
                LMU3640GattBluetooth.getInstance().disconnect();
            } else if (deviceType == Core.BTDeviceType.LMU3640M) {
                LMU3640MGattBluetooth.getInstance().disconnect();
            } else if (deviceType == Core.BTDeviceType.LAIRD) {
                LairdBluetoothUtil.disconnectDevice();
            } else if (deviceType == Core.BTDeviceType.SYRUS) {
                SyrusGattBluetoothUtil.disconnectDevice();
            } else if (deviceType == Core.BTDeviceType.IOSIX) {
                IOSIXSdkDriver.getInstance().disconnectDevice();
            } else if (deviceType == Core.BTDeviceType.TELTONIKA) {
                if (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                    TeltonikaBluetoothClassicUtil.disconnectDevice();
                }
            } else if (deviceType == Core.BTDeviceType.AK) {
                AKGattBluetooth.disconnectDevice();
            } else if (deviceType == Core.BTDeviceType.KT) {
                KTBluetoothUtil.disconnectDevice();
            } else if (deviceType == Core.BTDeviceType.BLUE_LINK) {
                BlueLinkGattBluetooth.getInstance().disconnect();
            } else if (deviceType == Core.BTDeviceType.GEOMETRIS) {
                GeometrisGattBluetooth.getInstance().disconnect();
            } else if (deviceType == Core.BTDeviceType.ELD4U) {
                ELD4UGattBluetooth.getInstance().disconnect();
            } else if (deviceType == Core.BTDeviceType.HARPBT_XIRGO_6300) {
                HarpBTGattBluetooth.getInstance().disconnect();
            } else if (deviceType == Core.BTDeviceType.XIRGO_2500) {
                Xirgo2500GattBluetooth.getInstance().disconnect();
            } else if (deviceType == Core.BTDeviceType.RAVEN) {
                RavenSdkDriver.getInstance().disconnectDevice();
            } else if (deviceType == Core.BTDeviceType.GX6) {
                GX6GattBluetooth.getInstance().disconnect();
            } else if (deviceType == Core.BTDeviceType.InhandBLE) {
                InhandBLEGattBluetooth.getInstance().disconnect();
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(BluetoothConnectionManager.TAG + ".closeDevice:", e.getMessage());
        }
    }

    /**
     * Static so the receiver can call it when the adapter turns off. It has branches for fewer
     * types than closeDevice. VNA and AX always use their GATT drivers without checking the device
     * type, ATBS uses its Classic util, and a type with no branch here gets no call.
     */
    public static void closeGattBluetooth() {
        try {
            BluetoothDevice device = BluetoothConnectionManager.getDevice();
            if (device == null) return;
            Core.BTDeviceType deviceType = getDeviceType(BluetoothConnectionManager.getDeviceName());
            if (deviceType == Core.BTDeviceType.AK) {
                AKGattBluetooth.disconnectDevice();
            } else if (deviceType == Core.BTDeviceType.ATBS) {
                ATBSBluetoothClassicUtil.disconnectDevice();
            } else if (deviceType == Core.BTDeviceType.AX) {
                AXGattBluetooth.getInstance().disconnect();
            } else if (deviceType == Core.BTDeviceType.AX11) {
                AX11GattBluetooth.getInstance().disconnectDevice();
            } else if (deviceType == Core.BTDeviceType.BLUE_LINK) {
                BlueLinkGattBluetooth.getInstance().disconnect();
            } else if (deviceType == Core.BTDeviceType.ELD4U) {
                ELD4UGattBluetooth.getInstance().disconnect();
            } else if (deviceType == Core.BTDeviceType.GEOMETRIS) {
                GeometrisGattBluetooth.getInstance().disconnect();
            } else if (deviceType == Core.BTDeviceType.GNX) {
                GNXGattBluetooth.getInstance().disconnect();
            } else if (deviceType == Core.BTDeviceType.GX6) {
                GX6GattBluetooth.getInstance().disconnect();
            } else if (deviceType == Core.BTDeviceType.HARPBT_XIRGO_6300) {
                HarpBTGattBluetooth.getInstance().disconnect();
            } else if (deviceType == Core.BTDeviceType.XIRGO_2500) {
                Xirgo2500GattBluetooth.getInstance().disconnect();
            } else if (deviceType == Core.BTDeviceType.LMU3640) {
                LMU3640GattBluetooth.getInstance().disconnect();
            } else if (deviceType == Core.BTDeviceType.LMU3640M) {
                LMU3640MGattBluetooth.getInstance().disconnect();
            } else if (deviceType == Core.BTDeviceType.VNA) {
                VNAGattBluetoothUtil.disconnectDevice();
            } else if (deviceType == Core.BTDeviceType.InhandBLE) {
                InhandBLEGattBluetooth.getInstance().disconnect();
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(BluetoothConnectionManager.TAG + ".closeDevice:", e.getMessage());
        }
    }

    /**
     * Resolves the stored unit lazily. With nothing cached, the stored address is turned into a
     * BluetoothDevice by the adapter and cached. It returns null when no address is stored. A
     * malformed address makes getRemoteDevice throw; that is reported and the cache stays null, so
     * the next call tries again.
     */
    public static BluetoothDevice getDevice() {
        if (deviceInfo == null) {
            String address = getDeviceAddress();
            if (address == null || address.isEmpty()) return null;
            try {
                deviceInfo = bluetoothAdapter.getRemoteDevice(address);
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics(BluetoothConnectionManager.TAG + ".getDevice(" + address + "): ", e.getMessage());
            }
        }
        return deviceInfo;
    }

    /**
     * Reads the ELD record only while the cache is empty. Any exception, such as a missing record,
     * is ignored, and the current cache value is returned as it is.
     */
    private static String getDeviceAddress() {
        try {
            if (deviceAddress == null || deviceAddress.isEmpty()) {
                deviceAddress = MySingleton.getInstance().getEld().getDeviceAddress();
            }
        } catch (Exception ignored) {
        }
        return deviceAddress;
    }

    /**
     * Returns "" without touching the cache when MySingleton has no ELD record; otherwise the
     * cache is filled from the record once and then reused.
     */
    private static String getDeviceName() {
        try {
            if (MySingleton.getInstance().getEld() == null) return "";
            if (deviceName == null || deviceName.isEmpty()) {
                deviceName = MySingleton.getInstance().getEld().getDeviceName();
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(BluetoothConnectionManager.TAG + ".getDeviceName(" + deviceName + "): ", e.getMessage());
        }
        return deviceName;
    }

    /**
     * Maps a name to a type by prefix, checked in order, so a longer prefix must stay ahead of the
     * shorter one it extends: "AX11" before "AX", "BT_BLE" before "BT", "PT40" before "PT",
     * "ELD3640M" before "ELD3640". Matching is case-sensitive; "ApolloELD3640" misses
     * "APOLLOELD3640" and becomes LMU. A null or empty name falls back to the stored name, and
     * UNKNOWN results when neither gives a match.
     */
    public static Core.BTDeviceType getDeviceType(String name) {
        try {
            if (name == null || name.isEmpty()) {
                name = getDeviceName();
            }

            if (name == null || name.isEmpty()) return Core.BTDeviceType.UNKNOWN;

            Core.BTDeviceType deviceType;
            if (name.startsWith("AX11")) {
                deviceType = Core.BTDeviceType.AX11;
            } else if (name.startsWith("AX") || name.startsWith("BT_BLE")) {
                deviceType = Core.BTDeviceType.AX;
            } else if (name.startsWith("BT")) {
                deviceType = Core.BTDeviceType.ATBS;
            } else if (name.startsWith("RNBT") || name.startsWith("VNA")) {
                deviceType = Core.BTDeviceType.VNA;
            } else if (name.startsWith("StarLink")) {
                deviceType = Core.BTDeviceType.STARTLINK;
            } else if (name.startsWith("GENX")) {
                deviceType = Core.BTDeviceType.GNX;
            } else if (name.startsWith("PT40")) {
                deviceType = Core.BTDeviceType.PT40;
            } else if (name.startsWith("PT") || name.startsWith("HOS-Reporter")) {
                deviceType = Core.BTDeviceType.PT;
            } else if (name.startsWith("ELD3640M") || name.startsWith("3640")) {
                deviceType = Core.BTDeviceType.LMU3640M;
            } else if (name.startsWith("APOLLOELD3640") || name.startsWith("ELD3640")) {
                deviceType = Core.BTDeviceType.LMU3640;
            } else if (name.startsWith("LMU") || name.startsWith("ApolloELD")) {
                deviceType = Core.BTDeviceType.LMU;
            } else if (name.startsWith("TR")) {
                deviceType = Core.BTDeviceType.LAIRD;
            } else if (name.startsWith("Syrus")) {
                deviceType = Core.BTDeviceType.SYRUS;
            } else if (name.startsWith("IOSiX")) {
                deviceType = Core.BTDeviceType.IOSIX;
            } else if (name.startsWith("FM3001")) {
                deviceType = Core.BTDeviceType.TELTONIKA;
            } else if (name.startsWith("AK")) {
                deviceType = Core.BTDeviceType.AK;
            } else if (name.startsWith("BlueLink")) {
                deviceType = Core.BTDeviceType.BLUE_LINK;
            } else if (name.startsWith("WQ")) {
                deviceType = Core.BTDeviceType.GEOMETRIS;
            } else if (name.startsWith("ELD4U")) {
                deviceType = Core.BTDeviceType.ELD4U;
            } else if (name.startsWith("HarpBT")) {
                deviceType = Core.BTDeviceType.HARPBT_XIRGO_6300;
            } else if (name.startsWith("ELD ")) {
                deviceType = Core.BTDeviceType.XIRGO_2500;
            } else if (name.startsWith("Raven")) {
                deviceType = Core.BTDeviceType.RAVEN;
            } else if (name.startsWith("GX6")) {
                deviceType = Core.BTDeviceType.GX6;
            } else if (name.startsWith("InhandBLE")) {
                deviceType = Core.BTDeviceType.InhandBLE;
            } else {
                deviceType = Core.BTDeviceType.UNKNOWN;
            }
            return deviceType;
        } catch (Exception e) {
            // Reached only if an exception is thrown, for example while reading the stored name;
            // the caller then gets UNKNOWN from the line below.
            Utils.SendErrorToFirebaseCrashlytics(BluetoothConnectionManager.TAG + ".getDeviceType(" + name + "): ", e.getMessage());
        }
        return Core.BTDeviceType.UNKNOWN;
    }

    /**
     * Creates the shared instance on first call, clears the cached device and the reconnect count,
     * then warms the name, address and device caches in that order, since getDevice needs the
     * address. If construction throws, the error is reported and null is returned.
     */
    public static BluetoothConnectionManager getInstance() {
        try {
            if (bluetoothConnectionManager == null) {
                bluetoothConnectionManager = new BluetoothConnectionManager();
                deviceInfo = null;
                bluetoothConnectionManager.attemptsToReconnect = 0;
                getDeviceName();
                getDeviceAddress();
                getDevice();
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(BluetoothConnectionManager.TAG + ".getInstance(): ", e.getMessage());
        }
        return bluetoothConnectionManager;
    }

    @SuppressLint("MissingPermission")
    private void scanLeDevice() {
        if (isDiscovering()) return;
        Handler mainHandler = new Handler();
        Runnable stopScanWorker = () -> {
            //stop scanning BLE devices
            bluetoothLeScanner.stopScan(leScanCallback);
            scanningLE = false;
            // The adapter's discovery broadcasts then drive the found and finished branches of
            // bluetoothListenerReceiver.
            bluetoothAdapter.startDiscovery();
        };
        mainHandler.postDelayed(stopScanWorker, SCAN_PERIOD);
        // Set before startScan so isDiscovering reports true at once and a second startDiscovery
        // call returns early.
        scanningLE = true;
        bluetoothLeScanner.startScan(leScanCallback);
    }

    @SuppressLint("MissingPermission")
    private void setDeviceAddress(String deviceAddress) {
        BluetoothConnectionManager.deviceAddress = deviceAddress;
        MySingleton.getInstance().getEld().setDeviceAddress(deviceAddress);
        EldBL.AddEld(MySingleton.getInstance().getEld());
    }

    @SuppressLint("MissingPermission")
    private void setDeviceName(String deviceName) {
        BluetoothConnectionManager.deviceName = deviceName;
        MySingleton.getInstance().getEld().setDeviceName(deviceName);
        EldBL.AddEld(MySingleton.getInstance().getEld());
    }

    /**
     * Adding the same listener twice has no effect, so each event reaches it once.
     */
    public void addListener(IBluetoothListener listener) {
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    @SuppressLint("MissingPermission")
    public final void cancelDiscovery() {
        if (BluetoothConnectionManager.bluetoothAdapter != null) {
            BluetoothConnectionManager.bluetoothAdapter.cancelDiscovery();
            scanningLE = false;
        }
    }

    @SuppressLint("MissingPermission")
    public final void connectDevice(BluetoothDevice device) {
        try {
            if (!isAdapterEnabled()) {
                enableAdapter();
            }
            if (device == null) return;
            String name = device.getName();
            String deviceAddress = device.getAddress();
            if (name == null || name.isEmpty() || deviceAddress == null || deviceAddress.isEmpty()) {
                return;
            }
            // This checks the stored unit, not the argument, so a different unit cannot be
            // connected while the current one reports connected.
            if (isDeviceConnected()) return;

            // The stored identity changes even when the name turns out UNKNOWN and no driver is
            // called.
            setDeviceName(name);
            setDeviceAddress(deviceAddress);

            Core.BTDeviceType deviceType = getDeviceType(getDeviceName());

            if (deviceType == Core.BTDeviceType.ATBS) {
                ATBSBluetoothClassicUtil.connectDevice(device.getAddress());
            } else if (deviceType == Core.BTDeviceType.VNA) {
                // VNA, like AX below, chooses the Classic util or the GATT driver from the
                // device's reported type.
                if (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                    VNABluetoothUtil.connectDevice(device.getAddress());
                } else {
                    VNAGattBluetoothUtil.connectDevice(device.getAddress());
                }
            } else if (deviceType == Core.BTDeviceType.STARTLINK) {
                StarLinkGattBluetoothUtil.connectDevice(device.getAddress());
            } else if (deviceType == Core.BTDeviceType.GNX) {
                GNXGattBluetooth.getInstance().connect(device);
            } else if (deviceType == Core.BTDeviceType.AX) {
                if (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                    AXBluetoothUtil.connectDevice(device.getAddress());
                } else {
                    AXGattBluetooth.getInstance().connect(device);
                }
            } else if (deviceType == Core.BTDeviceType.AX11) {
                AX11GattBluetooth.getInstance().connect(device);
            } else if (deviceType == Core.BTDeviceType.PT || deviceType == Core.BTDeviceType.PT40) {
                PTSdkDriver.getInstance().connectDevice(device);
            } else if (deviceType == Core.BTDeviceType.LMU) {
                LMUBluetoothUtil.connectDevice(device.getAddress());
            } else if (deviceType == Core.BTDeviceType.LMU3640) {
                LMU3640GattBluetooth.getInstance().connect(device);
            } else if (deviceType == Core.BTDeviceType.LMU3640M) {
                LMU3640MGattBluetooth.getInstance().connect(device);
            } else if (deviceType == Core.BTDeviceType.LAIRD) {
                LairdBluetoothUtil.connectDevice(device.getAddress());
            } else if (deviceType == Core.BTDeviceType.SYRUS) {
                SyrusGattBluetoothUtil.connectDevice(device.getAddress());
            } else if (deviceType == Core.BTDeviceType.IOSIX) {
                IOSIXSdkDriver.getInstance().connectDevice(device);
            } else if (deviceType == Core.BTDeviceType.TELTONIKA && device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                if (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                    TeltonikaBluetoothClassicUtil.connectDevice(device.getAddress());
                }
            } else if (deviceType == Core.BTDeviceType.AK) {
                AKGattBluetooth.getInstance().connect(device);
            } else if (deviceType == Core.BTDeviceType.KT) {
                KTBluetoothUtil.connectDevice(device.getAddress());
            } else if (deviceType == Core.BTDeviceType.BLUE_LINK) {
                BlueLinkGattBluetooth.getInstance().connect(device);
            } else if (deviceType == Core.BTDeviceType.GEOMETRIS) {
                GeometrisGattBluetooth.getInstance().connect(device);
            } else if (deviceType == Core.BTDeviceType.ELD4U) {
                ELD4UGattBluetooth.getInstance().connect(device);
            } else if (deviceType == Core.BTDeviceType.HARPBT_XIRGO_6300) {
                HarpBTGattBluetooth.getInstance().connect(device);
            } else if (deviceType == Core.BTDeviceType.XIRGO_2500) {
                Xirgo2500GattBluetooth.getInstance().connect(device);
            } else if (deviceType == Core.BTDeviceType.RAVEN) {
                RavenSdkDriver.getInstance().connectDevice(device);
            } else if (deviceType == Core.BTDeviceType.GX6) {
                GX6GattBluetooth.getInstance().connect(device);
            } else if (deviceType == Core.BTDeviceType.InhandBLE) {
                InhandBLEGattBluetooth.getInstance().connect(device);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(BluetoothConnectionManager.TAG + ".connectDevice: ", e.getMessage());
        }
    }

    /**
     * The same six types, PT, PT40, IOSIX, GNX, AX and AX11, have branches in getDTCCodes.
     */
    public boolean deviceSupportsDTC() {
        Core.BTDeviceType deviceType = getDeviceType(getDeviceName());
        return deviceType == Core.BTDeviceType.PT || deviceType == Core.BTDeviceType.PT40 || deviceType == Core.BTDeviceType.IOSIX || deviceType == Core.BTDeviceType.GNX || deviceType == Core.BTDeviceType.AX || deviceType == Core.BTDeviceType.AX11;
    }

    /**
     * Resets the reconnect counter and closes the driver session. With unpair true, the stored
     * name and address are blanked in both the cache and the ELD record, so getDevice then returns
     * null. The cached device is cleared at the end so the next getDevice resolves again from the
     * stored address.
     */
    public final void disconnectDevice(boolean unpair) {
        try {
            attemptsToReconnect = 0;
            closeDevice();
            if (unpair) {
                deviceName = "";
                deviceAddress = "";
                MySingleton.getInstance().getEld().setDeviceName(deviceName);
                MySingleton.getInstance().getEld().setDeviceAddress(deviceAddress);
                EldBL.AddEld(MySingleton.getInstance().getEld());
            }
            deviceInfo = null;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(BluetoothConnectionManager.TAG + ".disconnectDevice(): ", e.getMessage());
        }
    }

    @SuppressLint("MissingPermission")
    public final void enableAdapter() {
        if (BluetoothConnectionManager.bluetoothAdapter != null) {
            BluetoothConnectionManager.bluetoothAdapter.enable();
        }
    }

    /**
     * Asks the stored unit's driver to read trouble codes. It does nothing without a stored device
     * or for types outside the six listed in deviceSupportsDTC.
     */
    public void getDTCCodes() {
        if (BluetoothConnectionManager.getDevice() == null) return;

        Core.BTDeviceType deviceType = getDeviceType("");
        if (deviceType == Core.BTDeviceType.PT || deviceType == Core.BTDeviceType.PT40)
            PTSdkDriver.getInstance().getDTCCodes();
        else if (deviceType == Core.BTDeviceType.IOSIX)
            IOSIXSdkDriver.getInstance().getDTCCodes();
        else if (deviceType == Core.BTDeviceType.AX)
            AXGattBluetooth.getInstance().getDTCCodes();
        else if (deviceType == Core.BTDeviceType.AX11)
            AX11GattBluetooth.getInstance().getDTCCodes();
        else if (deviceType == Core.BTDeviceType.GNX) {
            GNXGattBluetooth.getInstance().getDTCCodes();
        }
    }

    /**
     * Only the PT, PT40, IOSIX and RAVEN drivers are asked; other types or an exception yield "".
     */
    public String getFirmwareVersion() {
        try {
            Core.BTDeviceType deviceType = getDeviceType("");
            if (deviceType == Core.BTDeviceType.PT || deviceType == Core.BTDeviceType.PT40) {
                return PTSdkDriver.getInstance().getFirmwareVersion();
            } else if (deviceType == Core.BTDeviceType.IOSIX) {
                return IOSIXSdkDriver.getInstance().getFirmwareVersion();
            }else if (deviceType == Core.BTDeviceType.RAVEN) {
                return RavenSdkDriver.getInstance().getFirmwareVersion();
            }
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }
        return "";
    }

    @SuppressLint("MissingPermission")
    public String getMacAddress() {
        BluetoothDevice device = BluetoothConnectionManager.getDevice();
        if (device == null) return "";

        Core.BTDeviceType deviceType = getDeviceType("");
        return deviceType == Core.BTDeviceType.PT || deviceType == Core.BTDeviceType.PT40 ? PTSdkDriver.getInstance().getSerialNumber() : device.getAddress();
    }

    @SuppressLint("MissingPermission")
    public final boolean isAdapterEnabled() {
        return BluetoothConnectionManager.bluetoothAdapter != null && BluetoothConnectionManager.bluetoothAdapter.isEnabled();
    }

    @SuppressLint("MissingPermission")
    public final boolean isDeviceConnected() {
        try {
            BluetoothDevice device = BluetoothConnectionManager.getDevice();
            if (device == null) return false;
            Core.BTDeviceType deviceType = getDeviceType(BluetoothConnectionManager.getDeviceName());
            if (deviceType == Core.BTDeviceType.UNKNOWN) return false;

            if (deviceType == Core.BTDeviceType.ATBS) {
                return ATBSBluetoothClassicUtil.isConnected();
            } else if (deviceType == Core.BTDeviceType.VNA) {
                if (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                    return VNABluetoothUtil.isConnected();
                }
                return VNAGattBluetoothUtil.isConnected();
            } else if (deviceType == Core.BTDeviceType.STARTLINK) {
                return StarLinkGattBluetoothUtil.isConnected();
            } else if (deviceType == Core.BTDeviceType.GNX) {
                return GNXGattBluetooth.getInstance().isConnected();
            } else if (deviceType == Core.BTDeviceType.AX) {
                if (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                    return AXBluetoothUtil.isConnected();
                } else {
                    return AXGattBluetooth.getInstance().isConnected();
                }
            } else if (deviceType == Core.BTDeviceType.AX11) {
                return AX11GattBluetooth.getInstance().isConnected();
            } else if (deviceType == Core.BTDeviceType.PT || deviceType == Core.BTDeviceType.PT40) {
                return PTSdkDriver.getInstance().isConnected();
            } else if (deviceType == Core.BTDeviceType.LMU) {
                return LMUBluetoothUtil.isConnected();
            } else if (deviceType == Core.BTDeviceType.LMU3640) {
                return LMU3640GattBluetooth.getInstance().isConnected();
            } else if (deviceType == Core.BTDeviceType.LMU3640M) {
                return LMU3640MGattBluetooth.getInstance().isConnected();
            } else if (deviceType == Core.BTDeviceType.LAIRD) {
                return LairdBluetoothUtil.isConnected();
            } else if (deviceType == Core.BTDeviceType.SYRUS) {
                return SyrusGattBluetoothUtil.isConnected();
            } else if (deviceType == Core.BTDeviceType.IOSIX) {
                return IOSIXSdkDriver.getInstance().isConnected();
            } else if (deviceType == Core.BTDeviceType.TELTONIKA && device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                return TeltonikaBluetoothClassicUtil.isConnected();
            } else if (deviceType == Core.BTDeviceType.AK) {
                return AKGattBluetooth.getInstance().isConnected();
            } else if (deviceType == Core.BTDeviceType.KT) {
                return KTBluetoothUtil.isConnected();
            } else if (deviceType == Core.BTDeviceType.BLUE_LINK) {
                return BlueLinkGattBluetooth.getInstance().isConnected();
            } else if (deviceType == Core.BTDeviceType.GEOMETRIS) {
                return GeometrisGattBluetooth.getInstance().isConnected();
            } else if (deviceType == Core.BTDeviceType.ELD4U) {
                return ELD4UGattBluetooth.getInstance().isConnected();
            } else if (deviceType == Core.BTDeviceType.HARPBT_XIRGO_6300) {
                return HarpBTGattBluetooth.getInstance().isConnected();
            } else if (deviceType == Core.BTDeviceType.XIRGO_2500) {
                return Xirgo2500GattBluetooth.getInstance().isConnected();
            } else if (deviceType == Core.BTDeviceType.RAVEN) {
                return RavenSdkDriver.getInstance().isConnected();
            } else if (deviceType == Core.BTDeviceType.GX6) {
                return GX6GattBluetooth.getInstance().isConnected();
            } else if (deviceType == Core.BTDeviceType.InhandBLE) {
                return InhandBLEGattBluetooth.getInstance().isConnected();
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(BluetoothConnectionManager.TAG + ".isDeviceConnected(): ", e.getMessage());
        }
        return false;
    }

    /**
     * Covers PT, PT40 and IOSIX; isUpgradeFirmwareAvailable asks only the PT and IOSIX drivers, so
     * for PT40 it returns false.
     */
    public boolean isDeviceUpgradeable() {
        Core.BTDeviceType deviceType = getDeviceType(getDeviceName());
        return deviceType == Core.BTDeviceType.PT || deviceType == Core.BTDeviceType.IOSIX || deviceType == Core.BTDeviceType.PT40;
    }

    @SuppressLint("MissingPermission")
    public final boolean isDiscovering() {
        // Evaluates as (adapter present and discovering) or scanningLE, so an active BLE scan
        // counts even when classic discovery is idle.
        return BluetoothConnectionManager.bluetoothAdapter != null && BluetoothConnectionManager.bluetoothAdapter.isDiscovering() || this.scanningLE;
    }

    /**
     * Any other type, or an exception from a driver, gives false.
     */
    public boolean isUpgradeFirmwareAvailable() {
        try {
            Core.BTDeviceType deviceType = getDeviceType(getDeviceName());
            if (deviceType == Core.BTDeviceType.PT) {
                return PTSdkDriver.getInstance().isUpgradeFirmwareAvailable();
            } else if (deviceType == Core.BTDeviceType.IOSIX) {
                return IOSIXSdkDriver.getInstance().isUpgradeFirmwareAvailable();
            }
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }
        return false;
    }

    /**
     * If the adapter is off, a call only requests enabling and is not counted. Otherwise the
     * counter rises and only the fourth call acts: calls 1 to 3 return, and call 4 resets the
     * counter to 0 and tries to reconnect. ATBS units use the direct onDeviceConnected path; other
     * types go through checkBluetoothDeviceConnection, which may start discovery.
     */
    public final void reconnectDevice() {
        try {
            if (!isAdapterEnabled()) {
                enableAdapter();
                return;
            }
            attemptsToReconnect++;
            BluetoothDevice device = BluetoothConnectionManager.getDevice();
            boolean deviceConnected = isDeviceConnected();
            String deviceAddress = getDeviceAddress();
            if (attemptsToReconnect >= 4) {
                attemptsToReconnect = 0;
                // The ATBS check uses the stored name, so an ATBS unit never reaches the discovery
                // path.
                if (getDeviceType(BluetoothConnectionManager.getDeviceName()) == Core.BTDeviceType.ATBS) {
                    checkATBSBluetoothClassicConnection(deviceConnected, device, deviceAddress);
                    return;
                }
                checkBluetoothDeviceConnection(deviceConnected, device, deviceAddress);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(BluetoothConnectionManager.TAG + ".reconnectDevice(): ", e.getMessage());
        }
    }

    public void removeListener(IBluetoothListener listener) {
        // Removing a listener that was never added has no effect.
        this.listeners.remove(listener);
    }

    /**
     * Moves the reconnect counter; for example, setting 3 makes the next counted reconnectDevice
     * call act.
     */
    public void setAttemptsToReconnect(int attemptsToReconnect) {
        this.attemptsToReconnect = attemptsToReconnect;
    }

    @SuppressLint("MissingPermission")
    public final void startDiscovery() {
        this.devices.clear();
        if (BluetoothConnectionManager.bluetoothAdapter != null) {
            scanLeDevice();
        }
    }

    /**
     * Starts a firmware upgrade through the driver chosen by the stored type; exceptions are only
     * logged.
     */
    public void upgradeFirmware() {
        try {
            Core.BTDeviceType deviceType = getDeviceType(getDeviceName());
            if (deviceType == Core.BTDeviceType.PT) {
                PTSdkDriver.getInstance().upgradeFirmware();
            } else if (deviceType == Core.BTDeviceType.IOSIX) {
                IOSIXSdkDriver.getInstance().upgradeFirmware();
            } else if (deviceType == Core.BTDeviceType.RAVEN) {
                PTSdkDriver.getInstance().upgradeFirmware();
            }
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }
    }
}
