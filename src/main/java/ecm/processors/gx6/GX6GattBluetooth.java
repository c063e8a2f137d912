/*
 * Receives engine data from a BLE GATT peripheral, rebuilds text lines from its characteristic
 * values and sends each in-range reading to ECMDataManager. Control runs from connect to
 * onConnectionStateChange, which starts service discovery once connected. onServicesDiscovered
 * then has EnableDescriptorNotification turn on notifications and issue a read. Each notified or
 * read value goes to processECMCharacteristic, which buffers text in fullData up to a "\r\n" and
 * hands the complete part to processECMCharacteristicValues. The singleton and its callback share
 * mBluetoothGatt, connectionState and fullData.
 */
package ecm.processors.gx6;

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

import java.util.UUID;

import utils.MyApplication;
import utils.Utils;

public class GX6GattBluetooth { //Singleton

    public static final String TAG = "GX6GattBluetooth";
    /**
     * Line terminator that marks where buffered text is complete enough to parse.
     */
    private static final String endLine = "\r\n";

    /**
     * Created lazily by getInstance without synchronization.
     */
    private static GX6GattBluetooth instance = null;
    private final int DESIRED_MTU = 512;
    /**
     * Cap in characters on fullData before a new chunk is appended; a longer buffer is discarded.
     */
    private final int MAX_READ_LENGTH = 500;

    public BluetoothGatt mBluetoothGatt;
    public final UUID SERVICE_UUID = UUID.fromString("0000abf0-0000-1000-8000-00805f9b34fb");
    public final UUID CHARACTERISTIC_UUID = UUID.fromString("0000abf1-0000-1000-8000-00805f9b34fb");
    public final UUID DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Set by the callback and by disconnect; CONNECTING is treated like CONNECTED by isConnected
     * and performNotificationRequest.
     */
    public int connectionState = BluetoothProfile.STATE_DISCONNECTED;
    /**
     * Holds decoded text received after the last "\r\n", so a line split across several values can
     * be rejoined.
     */
    private String fullData = "";

    public static GX6GattBluetooth getInstance() {
        try {
            if (instance == null) {
                instance = new GX6GattBluetooth();
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("GX6GattBluetooth.getInstance(): ", e.getMessage());
        }

        return instance;
    }

    /**
     * Splits the text on ";" and treats each piece containing "ELD" as a comma list of VIN,
     * odometer km, engine seconds, speed km/h and RPM, in that order. Fields missing from the end
     * are skipped. A number that fails to parse throws into the outer catch, which stops the rest
     * of the batch and the log write, though values already sent stay sent.
     */
    private void processECMCharacteristicValues(String value) {
        try {
            if (value != null && value.length() > 0) {
                String logText = "";
                String[] messages = value.split(";");
                for (String message : messages) {
                    if (message.contains("ELD")) {
                        // Every "ELD:" is removed, not only a leading one, before the comma split.
                        String[] messagesData = message.replace("ELD:", "").split(",");
                        if (messagesData.length > 0) {

                            String vin = messagesData[0];
                            // The VIN is passed on only if it has at least 17 characters; a
                            // shorter first field is ignored and does not stop the later fields.
                            if (vin.length() >= 17) {
                                logText += " VIN = " + vin;
                                ECMDataManager.getInstance().OnVIN(new ECMStringValue(messagesData[0]));
                            }

                            if (messagesData.length >= 2) {
                                //Odometer
                                double kmValue = Double.parseDouble(messagesData[1]);
                                double milesValue = Utils.ConvertKmToMiles(kmValue);
                                // Out-of-range odometer values are neither sent nor logged, unlike
                                // the fields below, which are logged even when rejected.
                                if (milesValue >= 1 && milesValue < 10000000) { //1 mile - 10,000,000 miles
                                    ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(milesValue));
                                    logText += " BUS ODO(km) = " + kmValue;
                                }
                            }

                            if (messagesData.length >= 3) {
                                //Engine work time

                                double sec = Double.parseDouble(messagesData[2]);
                                // For example, 7200 seconds gives 7200 / 3600 = 2.0 hours, which
                                // passes the range check below; 1800 seconds gives 0.5 and is not
                                // sent.
                                double engineHours = sec / 3600.0;
                                if (engineHours >= 1 && engineHours < 100000) { //1 work hour - 100,000 work hours
                                    ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(engineHours));
                                }
                                logText += " ENG_HOURS = " + engineHours;
                            }

                            if (messagesData.length >= 4) {
                                //Speed
                                double speedValue = Double.parseDouble(messagesData[3]);
                                if (speedValue >= 0 && speedValue < 250) { //0 km/h - 250 km/h
                                    // The range is checked in km/h, and only the converted mph
                                    // value is passed on.
                                    ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(Utils.ConvertKmhToMPH(speedValue)));
                                }
                                logText += " SPEED(Km) = " + speedValue;
                            }

                            if (messagesData.length >= 5) {
                                //RPM
                                int rpmValue = Integer.parseInt(messagesData[4]);
                                if (rpmValue >= 0 && rpmValue < 4000) { // 0 rpm - 4000 rpm
                                    ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpmValue), true);
                                }
                                logText += " RPM = " + rpmValue;
                            }
                        }
                    }
                }
                // A log line is written even when no ELD piece matched; the text is then empty.
                Utils.CreateECMLogFile(logText);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("GX6GattBluetooth.processECMCharacteristic(): ", e.getMessage());
        }
    }

    /**
     * Drives notification setup and feeds received values into processECMCharacteristic; its
     * callbacks arrive on a Bluetooth binder thread.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        // Setup step counter: reset to 0 on service discovery and incremented after each
        // successful descriptor write. EnableDescriptorNotification acts only at step 0.
        private int mState = 0;

        private void reset() {
            mState = 0;
        }

        private void advance() {
            mState++;
        }

        // Enables local notifications for the characteristic and writes the notification-enable
        // value to its descriptor, then requests a read of the same characteristic. If the service
        // is found but lacks the characteristic, the step counter is advanced and the recursive
        // call returns without acting, because mState is no longer 0.
        private void EnableDescriptorNotification(BluetoothGatt gatt) {
            try {
                if (mState == 0) {
                    BluetoothGattService setupService = gatt.getService(SERVICE_UUID);
                    if (setupService != null) {
                        BluetoothGattCharacteristic dateCharacteristic = setupService.getCharacteristic(CHARACTERISTIC_UUID);
                        if (dateCharacteristic != null) {
                            gatt.setCharacteristicNotification(dateCharacteristic, true);

                            BluetoothGattDescriptor config = dateCharacteristic.getDescriptor(DESCRIPTOR_UUID);
                            if (config != null) {
                                config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                gatt.writeDescriptor(config);
                            }

                            // The read is requested right after writeDescriptor, and
                            // onDescriptorWrite requests another read once the write completes.
                            performNotificationRequest(SERVICE_UUID, CHARACTERISTIC_UUID);
                        } else {
                            advance();
                            EnableDescriptorNotification(gatt);
                        }
                    }
                }
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("GX6GattBluetooth.EnableCharacteristic(): ", e.getMessage());
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);

            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d("MTU_CHANGED", "New MTU Value: " + mtu);
            } else {
                Log.e("MTU_CHANGE_FAILED", "MTU change request failed with status: " + status);
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Only a successful CONNECTED transition starts discovery; CONNECTED with a failure
            // status leaves connectionState unchanged.
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED: {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        connectionState = BluetoothProfile.STATE_CONNECTED;
                        // Uses the field rather than the gatt argument, so it depends on connect
                        // having stored the handle.
                        mBluetoothGatt.discoverServices();
                    }
                    break;
                }
                case BluetoothProfile.STATE_DISCONNECTED: {
                    connectionState = BluetoothProfile.STATE_DISCONNECTED;
                    if (mBluetoothGatt != null) {
                        // The handle is closed on every disconnect, so a later connection needs a
                        // new connect call. fullData is not cleared here and is reset only by
                        // connect or disconnect.
                        mBluetoothGatt.close();
                    }
                    mBluetoothGatt = null;

                    break;
                }
                case BluetoothProfile.STATE_CONNECTING: {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        connectionState = BluetoothProfile.STATE_CONNECTING;
                    }
                    break;
                }
                case BluetoothProfile.STATE_DISCONNECTING: {
                    try {
                        connectionState = BluetoothProfile.STATE_DISCONNECTING;
                    } catch (Exception e) {
                        Utils.SendErrorToFirebaseCrashlytics("GX6GattBluetooth.onConnectionStateChange(): ", e.getMessage());
                    }
                    break;
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                try {
                    BluetoothGattService bluetoothGattService = gatt.getService(SERVICE_UUID);
                    if (bluetoothGattService != null) {
                        // Restarts the setup sequence for each discovery so
                        // EnableDescriptorNotification runs from step 0.
                        reset();
                        EnableDescriptorNotification(gatt);
                    }
                } catch (Exception e) {
                    Utils.SendErrorToFirebaseCrashlytics("GX6GattBluetooth.onServicesDiscovered(): ", e.getMessage());
                }

            } else {
                Utils.SendErrorToFirebaseCrashlytics("GX6GattBluetooth.onServicesDiscovered(). Status: ", "" + status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            try {
                // processECMCharacteristic also rejects empty arrays, so this check only guards
                // against null.
                if (characteristic != null && characteristic.getValue() != null) {
                    processECMCharacteristic(characteristic);
                }
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("GX6GattBluetooth.onCharacteristicWrite(): ", e.getMessage());
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);

            // Read results reach the same buffering path as notifications, so both share fullData.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (characteristic != null && characteristic.getValue() != null) {
                    processECMCharacteristic(characteristic);
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                try {
                    // mState starts at 0 and is only incremented or reset, so after advance it is
                    // at least 1 and this branch requests a read.
                    advance();
                    if (mState > 0) {
                        performNotificationRequest(SERVICE_UUID, CHARACTERISTIC_UUID);
                    } else {
                        EnableDescriptorNotification(gatt);
                    }
                } catch (Exception e) {
                    Utils.SendErrorToFirebaseCrashlytics("GX6GattBluetooth.onCharacteristicWrite(): ", e.getMessage());
                }
            } else {
                Utils.SendErrorToFirebaseCrashlytics("GX6GattBluetooth.onCharacteristicWrite(). Status: ", "" + status);
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
        }
    };

    /**
     * Replaces any previous connection by closing its handle first. A null device does nothing.
     */
    public void connect(BluetoothDevice device) {
        if (device != null) {
            if (mBluetoothGatt != null) {
                mBluetoothGatt.close();
                mBluetoothGatt = null;
            }
            // autoConnect is true, and the callback comes from the singleton instance.
            mBluetoothGatt = device.connectGatt(MyApplication.GetAppContext(), true, getInstance().mGattCallback);
            // The MTU is requested immediately after connectGatt; onMtuChanged logs whether it was
            // granted.
            mBluetoothGatt.requestMtu(DESIRED_MTU);
            // Drops any partial line left from a previous link.
            fullData = "";
        }
    }

    /**
     * Sets connectionState directly, because closing the handle right after disconnect may keep
     * the DISCONNECTED callback from updating it.
     */
    public void disconnect() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            connectionState = BluetoothProfile.STATE_DISCONNECTED;
            fullData = "";
        }
    }

    /**
     * Besides reporting the state, each call that returns true also sends a new MTU request.
     */
    public boolean isConnected() {
        if (mBluetoothGatt != null && (connectionState == BluetoothProfile.STATE_CONNECTED || connectionState == BluetoothProfile.STATE_CONNECTING)) {
            mBluetoothGatt.requestMtu(DESIRED_MTU);
            return true;
        }

        return false;
    }

    /**
     * Does nothing unless a handle exists, the state is CONNECTED or CONNECTING and the service
     * and characteristic are found. The value arrives later in onCharacteristicRead.
     */
    public void performNotificationRequest(UUID serviceUUID, UUID charUUID) {
        if (mBluetoothGatt != null && (connectionState == BluetoothProfile.STATE_CONNECTED || connectionState == BluetoothProfile.STATE_CONNECTING)) {
            BluetoothGattService service = mBluetoothGatt.getService(serviceUUID);
            if (service != null) {
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(charUUID);
                if (characteristic != null) {
                    mBluetoothGatt.readCharacteristic(characteristic);
                }
            }
        }
    }

    /**
     * Turns the raw bytes into hex and then into text, appends it to fullData and parses
     * everything up to the last "\r\n", keeping the remainder. For example, with fullData
     * "ELD:A\r\nELD:B" the text "ELD:A" is parsed and "ELD:B" stays buffered for the next chunk.
     */
    public void processECMCharacteristic(BluetoothGattCharacteristic characteristic) {
        try {
            if (characteristic != null && characteristic.getValue() != null && characteristic.getValue().length > 0) {
                String hexValue = Utils.bytesToHex(characteristic.getValue());
                Log.i("GX6GattBluetooth", "processECMCharacteristicHEX: " + hexValue);
                if (hexValue.length() > 0) {
                    // The length is checked before appending, so the buffer can grow past 500
                    // characters by one chunk before it is discarded.
                    if (fullData.length() > MAX_READ_LENGTH)
                        fullData = "";
                    fullData += Utils.hexToText(hexValue);

                    if (fullData.contains(endLine)) {
                        // The last terminator is used, so several complete lines in one chunk are
                        // parsed together. The ";" split in processECMCharacteristicValues then
                        // separates their records, and the "\r\n" between lines stays inside the
                        // records.
                        int lastEndIndex = fullData.lastIndexOf(endLine);
                        String processingText = fullData.substring(0, lastEndIndex);
                        fullData = fullData.substring(lastEndIndex + endLine.length());
                        processECMCharacteristicValues(processingText);
                        // Logs the remainder kept in fullData, not the text just parsed.
                        Log.i("GX6GattBluetooth", "processECMCharacteristicText: " + fullData);
                    }
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("GX6GattBluetooth.processECMCharacteristic(): ", e.getMessage());
        }
    }

}
