/*
 * Connects to a Bluetooth LE vehicle unit over GATT, enables notifications on one characteristic,
 * and then polls five characteristics in a fixed loop: speed, odometer, RPM, engine hours, VIN,
 * then back to speed. The loop is driven by callbacks. A successful descriptor write issues the
 * first read, and each read result is parsed in processECMCharacteristic, which then requests the
 * next characteristic. The GATT handle and connectionState are shared between the public
 * connect/disconnect/isConnected methods and the callback. Parsed values within range go to
 * ECMDataManager, and each step is written to a log file.
 */
package ecm.processors.harpbt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;

import java.util.UUID;

import utils.MyApplication;
import utils.Utils;

/**
 * Used as a singleton through getInstance. It holds at most one GATT connection at a time in
 * mBluetoothGatt.
 */
public class HarpBTGattBluetooth {
    private final static String TAG = HarpBTGattBluetooth.class.getSimpleName();
    private static HarpBTGattBluetooth instance = null;
    /**
     * Set by connect. It is cleared to null by disconnect or by a disconnected state callback, and
     * every request method checks it before use.
     */
    private BluetoothGatt mBluetoothGatt;

    //UUID for Harp BT GATT service
    private final UUID SERVICE_UUID = UUID.fromString("a59611ba-78b7-4fd2-96fb-9b0f66d2311e");
    //UUID of respective Characteristic against each parameter.
    private final UUID VIN_UUID = UUID.fromString("a9b9f487-5e60-43d5-a249-4d1d3f317d7e");
    private final UUID SPEED_UUID = UUID.fromString("5eed6ea2-0390-11e5-8418-1697f925ec7b");
    private final UUID ODO_UUID = UUID.fromString("5eed6d4e-0390-11e5-8418-1697f925ec7b");
    private final UUID RPM_UUID = UUID.fromString("31e6e24b-f2fb-4bb9-a16b-9d17a9c4e4ad");
    private final UUID EH_UUID = UUID.fromString("95dbace5-fcee-467f-bbe9-fe42e195bb04");
    private final UUID ECM_UUID = UUID.fromString("5eed70e6-0390-11e5-8418-1697f925ec7b");

    //UUID for Notification
    private final UUID DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * isConnected counts both CONNECTING and CONNECTED as connected.
     */
    private int connectionState = STATE_DISCONNECTED;
    /**
     * These values match the BluetoothProfile newState codes 0–3 that the callback switches on.
     */
    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;
    private static final int STATE_DISCONNECTING = 3;

    //Variables for DTC
    private UUID DTC_SERVICE_UUID = UUID.fromString("569A1103-B87F-490C-92CB-11BA5EA5167C");
    private UUID DTC_UUID = UUID.fromString("569A3001-B87F-490C-92CB-11BA5EA5167C");
    private UUID DTC_RX_UUID = UUID.fromString("569A3000-B87F-490C-92CB-11BA5EA5167C");

    private String dtcBuffer;
    private String dtcEndLine = "OK\r\n";
    private double derivedOdometer = 0;
    /**
     * Collects the raw hex of each characteristic across one polling cycle. It is logged and
     * cleared after the VIN, and also cleared on an exception or on disconnect.
     */
    private String allData = "";

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        // Setup step counter. It is reset to 0 once the service is found and advanced after a
        // successful descriptor write or when the ECM characteristic is absent.
        private int mState = 0;

        private void reset() {
            mState = 0;
        }

        private void advance() {
            mState++;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            try {
                // If a connecting callback carries a failure status, the method returns without
                // recording the state. A connected state with a failure status leaves the state
                // unchanged and starts no discovery.
                switch (newState) {
                    case 0:
                        connectionState = STATE_DISCONNECTED;
                        if (mBluetoothGatt != null)
                            mBluetoothGatt.close();
                        mBluetoothGatt = null;
                        break;
                    case 1:
                        if (status != BluetoothGatt.GATT_SUCCESS)
                            return;
                        connectionState = STATE_CONNECTING;
                        break;
                    case 2:
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            connectionState = STATE_CONNECTED;
                            // The discovery result arrives in onServicesDiscovered, which begins
                            // notification setup.
                            mBluetoothGatt.discoverServices();
                        }
                        break;
                    case 3:
                        connectionState = STATE_DISCONNECTING;
                        break;
                    default:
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
                        // Setup restarts at step 0 each time services are discovered.
                        reset();
                        EnableDescriptorNotification(gatt);
                    }
                } else
                    Utils.SendErrorToFirebaseCrashlytics(TAG + ".onServicesDiscovered(). Status: ", String.valueOf(status));
            } catch (Exception exp) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".onServicesDiscovered(): ", exp.getMessage());
            }
        }

        // Acts only in step 0. It enables local notifications on the ECM characteristic and writes
        // ENABLE_NOTIFICATION_VALUE to its descriptor, and the write's result arrives in
        // onDescriptorWrite. If the characteristic is missing, it advances to step 1 and calls
        // itself, which reaches default and does nothing. In that case, and when the descriptor is
        // missing, no write happens and polling never starts.
        private void EnableDescriptorNotification(BluetoothGatt gatt) {
            try {
                switch (mState) {
                    case 0:
                        BluetoothGattService service = gatt.getService(SERVICE_UUID);
                        if (service != null) {
                            BluetoothGattCharacteristic characteristic = service.getCharacteristic(ECM_UUID);
                            if (characteristic != null) {
                                gatt.setCharacteristicNotification(characteristic, true);
                                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(DESCRIPTOR_UUID);

                                if (descriptor != null) {
                                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                    gatt.writeDescriptor(descriptor);
                                }
                            } else {
                                advance();
                                EnableDescriptorNotification(gatt);
                            }
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".EnableCharacteristic(): ", e.getMessage());
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);

            // A failed read is retried on the same characteristic, so the polling cycle continues.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (characteristic != null && characteristic.getValue() != null) {
                    processECMCharacteristic(characteristic);
                }
            } else {
                retryGetNotificationRequest(SERVICE_UUID, characteristic);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            try {
                switch (status) {
                    case BluetoothGatt.GATT_SUCCESS:
                        // mState starts at 0 and only ever increases or is reset to 0. After
                        // advance it is therefore at least 1, so the speed read that starts the
                        // polling loop is issued.
                        advance();
                        if (mState > 0) {
                            performNotificationRequest(SERVICE_UUID, SPEED_UUID);
                        } else
                            EnableDescriptorNotification(gatt);
                        break;
                    default:
                        // A failed descriptor write is only reported, and polling does not start.
                        Utils.SendErrorToFirebaseCrashlytics(TAG + ".onCharacteristicWrite(). Status: ", String.valueOf(status));
                        break;
                }
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".onCharacteristicWrite(): ", e.getMessage());
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
        }
    };

    /**
     * The instance is created lazily on first call, with dtcBuffer starting empty.
     */
    public static HarpBTGattBluetooth getInstance() {
        try {
            if (instance == null) {
                instance = new HarpBTGattBluetooth();
                instance.dtcBuffer = "";
            }
        } catch (Exception exp) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getInstance(): ", exp.getMessage());
        }
        return instance;
    }

    /**
     * Issues a read, not a notification request, and the value comes back in onCharacteristicRead.
     * If the link is down or the service or characteristic is missing, nothing is sent, and the
     * polling loop stops.
     */
    private void performNotificationRequest(UUID _serviceUUID, UUID _characteristicUUID) {
        if (isConnected() && mBluetoothGatt != null) {
            BluetoothGattService service = mBluetoothGatt.getService(_serviceUUID);
            if (service != null) {
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(_characteristicUUID);
                if (characteristic != null) {
                    mBluetoothGatt.readCharacteristic(characteristic);
                }
            }
        }
    }

    /**
     * Converts the value to hex and dispatches on the characteristic UUID. Each branch passes the
     * leading hex digits through Utils.flipHEX, parses the result in base 16, range-checks it, and
     * then requests the next characteristic in the loop. If a branch's length check fails, or the
     * UUID matches no branch, no next read is issued.
     */
    private void processECMCharacteristic(BluetoothGattCharacteristic characteristic) {
        try {
            if (characteristic != null
                    && characteristic.getValue() != null
                    && characteristic.getValue().length > 0) {
                String str = Utils.bytesToHex(characteristic.getValue());
                String logText = "";
                Log.i(TAG, "processECMCharacteristic: " + str);
                if (characteristic.getUuid().equals(SPEED_UUID)) {
                    if (str.length() >= 4) {
                        int value = Integer.parseInt(Utils.flipHEX(str.substring(0, 4)), 16);

                        // The raw unit is 0.1 km/h, so a parsed value of 1234 gives 123.4 km/h.
                        // This is accepted because it is below 250, and it is then reported in
                        // mph.
                        double speedInKM = value * 0.1; // Speed in Kilometers
                        if (speedInKM >= 0 && speedInKM < 250) {
                            double speedInMPH = Utils.ConvertKmhToMPH(speedInKM); // Speed in miles per hour
                            ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue((speedInMPH)));
                        }
                        allData += " SPEED(hex) = " + str;
                        logText += " SPEED(Km) = " + speedInKM;
                        performNotificationRequest(SERVICE_UUID, ODO_UUID);
                    }
                } else if (characteristic.getUuid().equals(ODO_UUID)) {
                    if (str.length() >= 8) {
                        // Integer.parseInt throws for eight hex digits above 7FFFFFFF. The catch
                        // block then restarts the loop at speed.
                        double value = Integer.parseInt(Utils.flipHEX(str.substring(0, 8)), 16); // meters

                        if (value > 0) {
                            // The value is in meters, so 160934 becomes 160.934 km, which is
                            // converted to miles. The result is accepted only from 1 up to below
                            // 10,000,000.
                            double odometer = Utils.ConvertKmToMiles(value / 1000);
                            if (odometer >= 1 && odometer < 1000 * 10000)
                                ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue((odometer)));
                        }
                        allData += " BUS ODO(hex) = " + str;
                        logText += " BUS ODO(meter) = " + value;
                        performNotificationRequest(SERVICE_UUID, RPM_UUID);
                    }
                } else if (characteristic.getUuid().equals(RPM_UUID)) {
                    if (str.length() >= 8) {
                        int value = Integer.parseInt(Utils.flipHEX(str.substring(0, 8)), 16);

                        // Only RPM values from 0 to 3999 are reported.
                        if (value >= 0 && value < 4000)
                            ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(value), true);
                        allData += " RPM(hex) = " + str;
                        logText += " RPM = " + value;
                        performNotificationRequest(SERVICE_UUID, EH_UUID);
                    }
                } else if (characteristic.getUuid().equals(EH_UUID)) {
                    if (str.length() >= 8) {
                        double value = Integer.parseInt(Utils.flipHEX(str.substring(0, 8)), 16);

                        // Only engine-hour values from 1 up to below 100000 are reported.
                        if (value >= 1 && value < 100000)
                            ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue((value)));

                        allData += " ENG_HOURS(hex) = " + str;
                        logText += " ENG_HOURS = " + value;
                        performNotificationRequest(SERVICE_UUID, VIN_UUID);
                    }
                } else if (characteristic.getUuid().equals(VIN_UUID)) {
                    if (str.length() >= 17) {
                        // If the decoded text is shorter than 17 characters, substring throws, and
                        // the catch block restarts the loop at speed.
                        String vin = Utils.hexToAscii(str).substring(0, 17);
                        vin = vin.trim();
                        // After trimming, a VIN is accepted only if it has 16 or 17 characters.
                        if (vin.length() > 15) {
                            ECMDataManager.getInstance().OnVIN(new ECMStringValue(vin));
                        }
                        allData += " VIN(Full) = " + str;
                        logText += " VIN = " + vin;

                        logText = logText + "\n" + allData;
                        Log.i(TAG, "ALL DATA ECM LOGS: " + logText);
                        // Wraps the loop back to speed. allData is cleared only after the full
                        // cycle has been logged.
                        performNotificationRequest(SERVICE_UUID, SPEED_UUID);
                        allData = "";
                    }
                }
                // Runs for every non-empty value, even when no branch added any text.
                Utils.CreateECMLogFile(logText);
            }
        } catch (Exception exp) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".processECMCharacteristic(): ", exp.getMessage());
            // Any parse failure discards the partial cycle and restarts polling at speed, so one
            // bad value does not halt the loop.
            allData = "";
            performNotificationRequest(SERVICE_UUID, SPEED_UUID);
        }
    }

    /**
     * Re-reads the same characteristic object, but only while connected and only if the main
     * service is still present.
     */
    private void retryGetNotificationRequest(UUID _serviceUUID, BluetoothGattCharacteristic mCharacteristic) {
        if (isConnected() && mBluetoothGatt != null) {
            if (mCharacteristic != null) {
                BluetoothGattService service = mBluetoothGatt.getService(_serviceUUID);
                if (service != null) {
                    mBluetoothGatt.readCharacteristic(mCharacteristic);
                }
            }
        }
    }

    /**
     * Connects with autoConnect false and uses the singleton's callback. The outcome arrives in
     * onConnectionStateChange.
     */
    public void connect(final BluetoothDevice device) {
        if (device != null) {
            dtcBuffer = "";
            mBluetoothGatt = device.connectGatt(MyApplication.GetAppContext(), false, getInstance().mGattCallback);
        }
    }

    /**
     * Closes the handle at once and resets the state and the partial cycle data.
     */
    public void disconnect() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            connectionState = STATE_DISCONNECTED;
            allData = "";
        }
    }

    /**
     * A null handle always counts as disconnected, whatever connectionState holds.
     */
    public boolean isConnected() {
        if (mBluetoothGatt == null)
            return false;

        switch (connectionState) {
            case STATE_CONNECTED:
            case STATE_CONNECTING:
                return true;
            default:
                return false;
        }
    }
}
