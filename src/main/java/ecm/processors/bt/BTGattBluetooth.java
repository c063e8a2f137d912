/*
 * Receives engine data from a Bluetooth LE device as text notifications and forwards the parsed
 * fields to ECMDataManager. connect() clears the receive buffer and opens a GATT link on the
 * shared instance. A successful connection starts service discovery, and the callback then enables
 * notifications on the ECM characteristic by writing its descriptor. Notification chunks are
 * appended to a buffer and split into records at "<\r", and each record is parsed as
 * comma-separated fields. A disconnect from either side closes and clears the GATT object.
 */
package ecm.processors.bt;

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
import ecm.data.ECMStringValue;
import ecm.processors.ProcessorsUtils;

import java.util.UUID;

import utils.MyApplication;
import utils.Utils;

public class BTGattBluetooth {
    private static final String TAG = "BTGattBluetooth";

    private static BTGattBluetooth instance;

    private BluetoothGatt mBluetoothGatt;
    private final UUID SERVICE_UUID = UUID.fromString("c9b88775-394a-49cc-a0e9-17d75c91a6a6");
    /**
     * The service and the ECM characteristic share one UUID, so the same value finds both.
     */
    private final UUID ECM_UUID = UUID.fromString("c9b88775-394a-49cc-a0e9-17d75c91a6a6");
    /**
     * This descriptor on the ECM characteristic is written with ENABLE_NOTIFICATION_VALUE so that
     * the device sends notifications.
     */
    private final UUID DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * CONNECTED and CONNECTING are stored only on GATT_SUCCESS; the two disconnect states are
     * stored whatever the status.
     */
    private int connectionState = BluetoothProfile.STATE_DISCONNECTED;

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            try {
                switch (newState) {
                    case BluetoothProfile.STATE_CONNECTED:{
                        // Discovery starts only after a successful connect; the rest of the
                        // notification setup follows from onServicesDiscovered.
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            connectionState = BluetoothProfile.STATE_CONNECTED;
                            mBluetoothGatt.discoverServices(); // Discover remote services
                        }
                    }
                    break;

                    case BluetoothProfile.STATE_DISCONNECTED: {
                        // A remote disconnect releases the GATT object. The buffer keeps any
                        // partial record it holds until the next connect() clears it.
                        connectionState = BluetoothProfile.STATE_DISCONNECTED;
                        if (mBluetoothGatt != null)
                            mBluetoothGatt.close();
                        mBluetoothGatt = null;
                    }
                    break;

                    case BluetoothProfile.STATE_CONNECTING:{
                        if (status == BluetoothGatt.GATT_SUCCESS)
                            connectionState = BluetoothProfile.STATE_CONNECTING;
                    }
                    break;

                    case BluetoothProfile.STATE_DISCONNECTING:{
                        connectionState = BluetoothProfile.STATE_DISCONNECTING;
                    }
                    break;

                }
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".onConnectionStateChange(): ", e.getMessage());
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            try {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    BluetoothGattService service = gatt.getService(SERVICE_UUID);

                    if (service != null) {
                        // The setup sequence restarts from state 0 on each discovery, so a
                        // reconnect enables notifications again.
                        reset();
                        EnableDescriptorNotification(gatt);
                    }
                } else {
                    Utils.SendErrorToFirebaseCrashlytics(TAG + ".onServicesDiscovered(). Status: ", String.valueOf(status));
                }
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".onServicesDiscovered(): ", e.getMessage());
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            try {
                byte[] value = characteristic.getValue();
                // Empty or null payloads are ignored rather than appended.
                if (value != null && value.length > 0) {
                    if (characteristic.getUuid().equals(ECM_UUID)) {
                        String chunk = new String(value, 0, value.length);
                        Log.i(TAG, "processECMCharacteristic: " + chunk);
                        buffer += chunk;
                        // Records end with "<\r"; process everything up to the last terminator
                        if (buffer.contains("<\r")) {
                            // Everything before the last terminator is split into records, each
                            // processed in its own call. The tail after it stays buffered for the next
                            // chunk. For "a,b<\rc,d<\re", data is "a,b<\rc,d" and buffer keeps
                            // "e".
                            int index = buffer.lastIndexOf("<\r");
                            String data = buffer.substring(0, index);
                            buffer = buffer.substring(index + 2);
                            // Each record is parsed on its own and processECMCharacteristic
                            // catches its own errors, so a bad record does not stop the ones after
                            // it.
                            for (String record : data.split("<\r")) {
                                processECMCharacteristic(record);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".onCharacteristicWrite(): ", e.getMessage());
            }
        }

        // Runs after the descriptor write started in EnableDescriptorNotification. On success the
        // state moves to 1, and the follow-up call returns without acting, since only state 0 does
        // work. A failed write leaves notifications off and is only reported.
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            try {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    advance();
                    EnableDescriptorNotification(gatt);
                } else {
                    Utils.SendErrorToFirebaseCrashlytics(TAG + ".onCharacteristicWrite().Status: ", String.valueOf(status));
                }
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".onCharacteristicWrite(): ", e.getMessage());
            }
        }

        // Step counter for the notification setup. It is reset to 0 on service discovery and moves
        // forward after a successful descriptor write or when the characteristic is missing.
        private int mState = 0;

        private void reset() {
            mState = 0;
        }

        private void advance() {
            mState++;
        }

        /**
         * Enable notification of changes on the ECM characteristic
         */
        private void EnableDescriptorNotification(BluetoothGatt gatt) {
            try {
                // Only state 0 does work. It turns on local delivery with
                // setCharacteristicNotification, then writes the descriptor, and onDescriptorWrite
                // reports when that write completes.
                if (mState == 0) {
                    /**
                     * Enable the notification
                     */
                    BluetoothGattService service = gatt.getService(SERVICE_UUID);
                    if (service != null) {
                        BluetoothGattCharacteristic characteristic = service.getCharacteristic(ECM_UUID);
                        if (characteristic != null) {
                            gatt.setCharacteristicNotification(characteristic, true);
                            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(DESCRIPTOR_UUID);
                            // Without the descriptor only local delivery is enabled and nothing is
                            // written, so onDescriptorWrite never runs and the state stays 0.
                            if (descriptor != null) {
                                //Enable the notification on the peripheral device
                                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                gatt.writeDescriptor(descriptor);
                            }
                        } else {
                            // A missing characteristic moves the state to 1, so the recursive call
                            // returns at once instead of looping.
                            advance();
                            EnableDescriptorNotification(gatt);
                        }
                    }
                }
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".EnableCharacteristic(): ", e.getMessage());
            }
        }

    };

    /**
     * Creates the instance lazily, without locking, and sets the buffer to empty so the first
     * append never starts from null.
     */
    public static BTGattBluetooth getInstance() {
        try {
            if (instance == null) {
                instance = new BTGattBluetooth();
                instance.buffer = "";
            }
        }
        catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getInstance(): ", e.getMessage());
        }
        return instance;
    }

    /**
     * Holds notification text received after the last "<\r". The GATT callback writes it, and
     * getInstance() and connect() reset it.
     */
    private String buffer;

    /**
     * Needs at least eight comma-separated fields: index 2 is the VIN, 3 the engine state, 4 RPM,
     * 5 the odometer, 6 speed and 7 engine hours; shorter records are ignored. For
     * "a,b,VIN,1,1500,1000,80,12.5" the engine is on, and RPM 1500 and engine hours 12.5 are
     * checked against the ProcessorsUtils limits. The odometer and speed pass through their Utils
     * conversions before their checks.
     */
    private void processECMCharacteristic (String data) {
        try {
            String[] values = data.split(",");
            if (values.length > 7) {
                String vin = values[2];
                if (vin != null && vin.length() > ProcessorsUtils.MAX_VIN_LENGTH) {
                    ECMDataManager.getInstance().OnVIN(new ECMStringValue(vin));
                }

                // Fields are published in order, so a non-numeric value here or later throws and
                // is reported. Earlier fields have already gone out and the rest are not sent.
                // Only the value 1 counts as engine on.
                int engineState = Integer.valueOf(values[3]);
                ECMDataManager.getInstance().OnEngineState(engineState == 1);

                int rpm = Integer.parseInt(values[4]);
                if (rpm >= ProcessorsUtils.MIN_RPM && rpm < ProcessorsUtils.MAX_RPM) {
                    ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), false);
                }

                double odometer = Utils.ConvertKmToMiles(Double.valueOf(values[5]));
                // The odometer has only an upper limit, so a negative reading is still published.
                if (odometer < ProcessorsUtils.MAX_ODOMETER) {
                    ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odometer));
                }

                double speed = Utils.ConvertKmhToMPH(Double.valueOf(values[6]));
                if (speed >= ProcessorsUtils.MIN_SPEED && speed < ProcessorsUtils.MAX_SPEED) {
                    ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(speed));
                }

                double engineHours = Double.valueOf(values[7]);
                if (engineHours >= ProcessorsUtils.MIN_ENGINE_HOURS && engineHours < ProcessorsUtils.MAX_ENGINE_HOURS) {
                    ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(engineHours));
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".processECMCharacteristic(): ", e.getMessage());
        }

    }

    public void connect(BluetoothDevice device) {
        if (device != null) {
            // Clears the buffer on the static instance so that a partial record from an earlier
            // link is not joined to new data. The instance must already exist through
            // getInstance().
            instance.buffer = "";
            mBluetoothGatt = device.connectGatt(MyApplication.GetAppContext(), false, BTGattBluetooth.getInstance().mGattCallback);
        }
    }

    /**
     * Closes locally without waiting for a callback; the buffer stays as it is until the next
     * connect().
     */
    public void disconnect() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            connectionState = BluetoothProfile.STATE_DISCONNECTED;
        }
    }

    /**
     * A pending connection counts as connected, so this can return true before notifications are
     * enabled.
     */
    public boolean isConnected() {
        return (mBluetoothGatt != null
                && (connectionState == BluetoothProfile.STATE_CONNECTED
                || connectionState == BluetoothProfile.STATE_CONNECTING));
    }
}
