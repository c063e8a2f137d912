/*
 * Connects to a Bluetooth LE device over GATT, finds one fixed service and enables notifications
 * on up to four of its characteristics, one descriptor write at a time. Each notified
 * comma-separated payload becomes an RPM or odometer reading, which is passed to ECMDataManager
 * and written to the ECM log. All state is static: the device, the GATT handle, the connection
 * state and one shared callback, whose mState counter chooses the next characteristic to enable.
 * The constructor must run before open(), which connects to the stored device. isOpen() reports
 * only whether a handle is held, not whether the link is up.
 */
package ecm.processors.starlink;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;

import java.util.UUID;

import utils.MyApplication;
import utils.Utils;

public class StarLinkGattBluetoothDriver {
    final private static String TAG = StarLinkGattBluetoothDriver.class.getSimpleName();
    /**
     * Notifications are enabled only after discovery finds this service, and all four
     * characteristics are looked up under it.
     */
    private final static UUID SERVICE_UUID = UUID.fromString("2445524d-a526-c174-ab07-afcebbdce200");
    /**
     * This is the standard Client Characteristic Configuration descriptor; writing
     * ENABLE_NOTIFICATION_VALUE to it makes the device send notifications.
     */
    private final static UUID DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private final static UUID RPM_UUID = UUID.fromString("2445524d-a526-c174-ab07-afcebbdce211");
    private final static UUID ODOMETER_HIGH_UUID = UUID.fromString("2445524d-a526-c174-ab07-afcebbdce212");
    private final static UUID ENGINE_UUID = UUID.fromString("2445524d-a526-c174-ab07-afcebbdce213");
    private final static UUID ODOMETER_UUID = UUID.fromString("2445524d-a526-c174-ab07-afcebbdce214");
    /**
     * This handle is static, so every instance shares it, and each open() overwrites it with the
     * newest connection.
     */
    private static BluetoothGatt mBluetoothGatt = null;
    private static BluetoothDevice device = null;
    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTED = 2;
    /**
     * Only setConnectionState writes this, from the callback; close() reads it to decide whether
     * to close the handle at once.
     */
    private static int connectionState = STATE_DISCONNECTED;

    /**
     * The device goes into a static field, so the most recently constructed instance decides which
     * device any open() connects to.
     */
    public StarLinkGattBluetoothDriver(BluetoothDevice deviceAdapter) {
        device = deviceAdapter;
    }

    /**
     * One callback object serves every connection, so mState survives reconnects; it is reset only
     * when discovery succeeds and finds the service.
     */
    private static final BluetoothGattCallback mGattCallback =
            new BluetoothGattCallback() {
                // Index into the enable order RPM (0), ENGINE (1), ODOMETER (2), ODOMETER_HIGH
                // (3); 4 or more reaches the default case and ends the chain.
                private int mState = 0;

                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                    try {
                        switch (newState) {
                            case BluetoothProfile.STATE_CONNECTED:
                                setConnectionState(STATE_CONNECTED);
                                Log.i(TAG + ".mGattCallback", "Connected to GATT server.");
                                // Discovery runs asynchronously and its result arrives in
                                // onServicesDiscovered, which starts enabling notifications.
                                gatt.discoverServices();
                                break;
                            case BluetoothProfile.STATE_DISCONNECTED:
                                setConnectionState(STATE_DISCONNECTED);

                                // With a link up, the handle is closed and cleared only here, so
                                // isOpen() stays true after close() until this callback arrives.
                                gatt.close();
                                // The check compares the handle with this gatt, so a handle stored
                                // by a newer open() is left alone when an older connection drops.
                                if (mBluetoothGatt == gatt) {
                                    mBluetoothGatt = null;
                                }
                                break;
                            default:
                                Log.i(TAG + ".mGattCallback", "STATE_OTHER: " + String.valueOf(newState));
                                break;
                        }
                    } catch (Exception exception) {
                        Log.e(TAG + ".mGattCallback", "onConnectionStateChange failed", exception);
                    }
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    try {
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            BluetoothGattService gattService = gatt.getService(SERVICE_UUID);
                            if (gattService != null) {
                                // Restarting at 0 makes every successful discovery enable the
                                // characteristics from RPM onward again.
                                reset();
                                EnableDescriptorNotification(gatt);
                            }
                        } else {
                            Log.w(TAG + ".onServicesDiscovered", "onServicesDiscovered received: " + status);
                        }
                    } catch(Exception exception) {
                        Log.e(TAG + ".onServicesDiscovered", exception.getMessage());
                    }
                }

                @Override
                public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                    try {
                        // processData catches its own errors; anything else thrown here is dropped
                        // without a log entry.
                        processData(characteristic.getValue(), characteristic);
                    } catch (Exception exception) {

                    }
                }

                @Override
                public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                    // On a failed write mState does not advance and no further descriptor is
                    // requested, so the characteristics after it stay disabled.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        try {
                            // Advancing before the call selects the next characteristic. After the
                            // write for state 3 succeeds, mState becomes 4 and the default case
                            // ends the chain.
                            advance();
                            EnableDescriptorNotification(gatt);
                        } catch (Exception exception) {
                            Log.e(TAG + ".onDescriptorWrite", exception.getMessage());
                        }
                    }
                }

                private void reset() {
                    mState = 0;
                }

                private void advance() {
                    mState++;
                }

                // Enables notifications one characteristic at a time; the next one is
                // requested from onDescriptorWrite once the previous write succeeded.
                private void EnableDescriptorNotification(BluetoothGatt gatt) {
                    try {
                        switch (mState) {
                            // RPM is enabled first.
                            case 0: {
                                BluetoothGattService gattService = gatt.getService(SERVICE_UUID);
                                if (gattService == null) {
                                    // Returning without a write means no onDescriptorWrite
                                    // follows, so the chain stops here.
                                    return;
                                }
                                BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(RPM_UUID);
                                if (characteristic != null) {
                                    gatt.setCharacteristicNotification(characteristic, true);
                                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(DESCRIPTOR_UUID);
                                    // Notification is set locally, but without this descriptor no
                                    // write is issued, so the chain stops and later
                                    // characteristics are never enabled.
                                    if (descriptor == null) {
                                        return;
                                    }
                                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                    gatt.writeDescriptor(descriptor);
                                } else {
                                    // A characteristic the device lacks is skipped by recursing
                                    // into the next state; the recursion is at most four levels
                                    // deep.
                                    advance();
                                    EnableDescriptorNotification(gatt);
                                }
                            }
                            break;
                            // Notifications from ENGINE_UUID reach processData, which has no
                            // branch for this UUID, so they produce no reading and no log line.
                            case 1: {
                                BluetoothGattService gattService = gatt.getService(SERVICE_UUID);
                                if (gattService == null) {
                                    return;
                                }
                                BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(ENGINE_UUID);
                                if (characteristic != null) {
                                    gatt.setCharacteristicNotification(characteristic, true);
                                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(DESCRIPTOR_UUID);
                                    if (descriptor == null) {
                                        return;
                                    }
                                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                    gatt.writeDescriptor(descriptor);
                                } else {
                                    advance();
                                    EnableDescriptorNotification(gatt);
                                }
                            }
                            break;
                            // ODOMETER is enabled third and reported in miles after conversion in
                            // processData.
                            case 2: {
                                BluetoothGattService gattService = gatt.getService(SERVICE_UUID);
                                if (gattService == null) {
                                    return;
                                }
                                BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(ODOMETER_UUID);
                                if (characteristic != null) {
                                    gatt.setCharacteristicNotification(characteristic, true);
                                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(DESCRIPTOR_UUID);
                                    if (descriptor == null) {
                                        return;
                                    }
                                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                    gatt.writeDescriptor(descriptor);
                                } else {
                                    advance();
                                    EnableDescriptorNotification(gatt);
                                }
                            }
                            break;
                            // ODOMETER_HIGH is enabled last; its values pass through a different
                            // scale in processData.
                            case 3: {
                                BluetoothGattService gattService = gatt.getService(SERVICE_UUID);
                                if (gattService == null) {
                                    return;
                                }
                                BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(ODOMETER_HIGH_UUID);
                                if (characteristic != null) {
                                    gatt.setCharacteristicNotification(characteristic, true);
                                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(DESCRIPTOR_UUID);
                                    if (descriptor == null) {
                                        return;
                                    }
                                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                    gatt.writeDescriptor(descriptor);
                                } else {
                                    advance();
                                    EnableDescriptorNotification(gatt);
                                }
                            }
                            break;
                            // Reached once mState is 4 or more, when every characteristic has been
                            // handled.
                            default:
                                break;
                        }
                    } catch (Exception exception) {

                    }
                }
            };

    /**
     * Decodes the bytes with the platform default charset and splits them on commas. Field 0 is
     * ignored and field 1 is the number. A payload with one field throws at array[1], and the
     * error is caught and reported below.
     */
    private static void processData(byte[] data, BluetoothGattCharacteristic characteristic) {
        try {
            if (data != null && data.length > 0) {
                final StringBuilder stringBuilder = new StringBuilder(data.length);
                // The StringBuilder only wraps the decoded text, so line equals new String(data).
                String line = stringBuilder.append(new String(data, 0, data.length)).toString();
                String[] array = line.split(",");
                if (array.length > 0) {
                    int rpm = 0;
                    String message = "ECM data:";

                    if (characteristic.getUuid().equals(RPM_UUID)) {
                        // intValue truncates, so "x,1500.9" gives 1500. Only 0 to 3999 is passed
                        // on, and an out-of-range value leaves the message unchanged.
                        rpm = Double.valueOf(array[1]).intValue();
                        if (rpm >= 0 && rpm < 4000) {
                            ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), true);
                            message += " RPM = " + rpm;
                        }
                    } else if (characteristic.getUuid().equals(ODOMETER_UUID)) {
                        // Dividing by 1.60934 turns kilometres into miles, for example 16093.4 →
                        // 10000. The value is logged even when it falls outside the accepted
                        // range.
                        double odometer = Double.valueOf(array[1]) / 1.60934;
                        if(odometer >= 1 && odometer < 10000000) {
                            ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odometer));
                        }
                        message += " ODO = " + odometer;
                    } else if (characteristic.getUuid().equals(ODOMETER_HIGH_UUID)) {
                        // The raw value is multiplied by 0.0621371192 and then divided by 1.60934;
                        // for example 1000 gives about 38.61.
                        double odometer = Double.valueOf(array[1]) * 0.0621371192 / 1.60934;
                        if(odometer >= 1 && odometer < 10000000) {
                            ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odometer));
                        }
                        message += " ODO = " + odometer;
                    }

                    // The log is written only if some branch appended a value, so an out-of-range
                    // RPM or an ENGINE notification writes nothing.
                    if (!"ECM data:".equals(message)) {
                        Utils.CreateECMLogFile(message);
                    }
                }
            }
        } catch (Exception exception) {
            // Parse failures, such as a non-numeric field 1, are reported here and the
            // notification is dropped.
            Utils.SendErrorToFirebaseCrashlytics("StartLink.processStartLink: ", exception.getMessage());
        }
    }

    public boolean open() {
        // autoConnect is true, so the stack connects when the device becomes available. The method
        // returns true regardless of the outcome.
        mBluetoothGatt = device.connectGatt(MyApplication.GetAppContext(), true, mGattCallback);
        return true;
    }

    public final boolean close() {
        // Requests a disconnect. With a link up, closing and clearing the handle happen in
        // onConnectionStateChange; otherwise they happen here.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            // With no link up, no disconnect callback will clean up, so the handle is closed and
            // cleared here.
            if (connectionState != STATE_CONNECTED) {
                mBluetoothGatt.close();
                mBluetoothGatt = null;
            }
        }
        return true;
    }

    /**
     * This is true from open() until the handle is cleared, either here in close() or in the
     * disconnect callback.
     */
    public final boolean isOpen() {
        return mBluetoothGatt != null;
    }

    /**
     * The callback calls this on connect and disconnect, and close() uses the value.
     */
    public static void setConnectionState(final int newState) {
        connectionState = newState;
    }

}
