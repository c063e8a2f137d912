/*
 * Talks to the device over Bluetooth Low Energy GATT through one shared instance, with each step
 * driven by callbacks. connect() opens the link; once it is connected, the callback discovers
 * services, picks out the TX and RX characteristics of the device's service and enables
 * notifications on TX, and when that descriptor write succeeds it writes a fixed value to RX. Each
 * TX notification is turned into hex and added to a buffer until a CRLF appears. The buffer is
 * then converted to text and parsed into VIN, odometer, speed, RPM and engine hours for
 * ECMDataManager. A disconnect clears the GATT handle, the characteristics and the buffer.
 */
package ecm.processors.lmu.lmu3640;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;

import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import utils.MyApplication;
import utils.Utils;

public class LMU3640GattBluetooth {
    private static LMU3640GattBluetooth instance;
    private static final String TAG = "LMU3640GattBluetooth";
    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattCharacteristic mRxCharacteristic;
    private BluetoothGattCharacteristic mTxCharacteristic;
    private UUID SERVICE_UUID = UUID.fromString("F3B3DC00-0451-1126-4029-BAB249EA4311");
    /**
     * Descriptor that subscribeTX() writes with ENABLE_NOTIFICATION_VALUE to turn on TX
     * notifications.
     */
    private UUID DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private UUID LMU3640_TX_UUID = UUID.fromString("F3B3DC01-0451-1126-4029-BAB249EA4311");
    private UUID LMU3640_RX_UUID = UUID.fromString("F3B3DC02-0451-1126-4029-BAB249EA4311");

    /**
     * Changed only by the connection callback and disconnect(); isConnected() reads it.
     */
    private int connectionState = BluetoothProfile.STATE_DISCONNECTED;
    /**
     * Hex text of the notifications received since the last complete line.
     */
    private String buffer = "";

    public static LMU3640GattBluetooth getInstance() {
        try {
            if (instance == null) {
                instance = new LMU3640GattBluetooth();
                instance.buffer = "";
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getInstance(): ", e.getMessage());
        }
        return instance;
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            try {
                // CONNECTING and CONNECTED are ignored when the status is not GATT_SUCCESS, while
                // DISCONNECTING and DISCONNECTED are applied whatever the status.
                switch (newState) {
                    case BluetoothProfile.STATE_CONNECTING: {
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            connectionState = BluetoothProfile.STATE_CONNECTING;
                        }
                        break;
                    }
                    case BluetoothProfile.STATE_CONNECTED: {
                        if (status != BluetoothGatt.GATT_SUCCESS) {
                            break;
                        } else {
                            connectionState = BluetoothProfile.STATE_CONNECTED;
                            // Discovery starts the subscription chain; its result arrives in
                            // onServicesDiscovered().
                            mBluetoothGatt.discoverServices();

                            break;
                        }
                    }
                    case BluetoothProfile.STATE_DISCONNECTING: {
                        connectionState = BluetoothProfile.STATE_DISCONNECTING;
                        break;
                    }
                    case BluetoothProfile.STATE_DISCONNECTED: {
                        connectionState = BluetoothProfile.STATE_DISCONNECTED;
                        // Clearing the handle, characteristics and buffer means nothing from the
                        // old link is reused by a later connect().
                        if (mBluetoothGatt != null) {
                            mBluetoothGatt.close();
                        }
                        mBluetoothGatt = null;
                        mRxCharacteristic = null;
                        mTxCharacteristic = null;
                        buffer = "";
                        break;
                    }
                }
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".onConnectionStateChange(): ", e.getMessage());
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            try {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // If the service is missing or lacks either characteristic, no subscription is
                    // made and the link stays connected without data.
                    BluetoothGattService lms3640GattService = gatt.getService(SERVICE_UUID);
                    if (lms3640GattService != null) {
                        List<BluetoothGattCharacteristic> characteristics = lms3640GattService.getCharacteristics();
                        for (BluetoothGattCharacteristic ch : characteristics) {
                            if (ch.getUuid().equals(LMU3640_TX_UUID)) {
                                mTxCharacteristic = ch;
                            } else if (ch.getUuid().equals(LMU3640_RX_UUID)) {
                                mRxCharacteristic = ch;
                            }
                        }
                    }

                    //Now subscribe to the LMU 3640 Characteristic responses
                    if (mRxCharacteristic != null && mTxCharacteristic != null) {
                        subscribeTX();
                    }

                } else {
                    Utils.SendErrorToFirebaseCrashlytics(TAG + ".onServicesDiscovered(). Status: ", String.valueOf(status));
                }
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".onServicesDiscovered(): ", e.getMessage());
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            try {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // Only the write to the TX descriptor, which completes notification setup,
                    // triggers the write to RX.
                    if (descriptor.getCharacteristic().getUuid().equals(LMU3640_TX_UUID)) {
                        grantLocalCredits();
                    }
                }
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".onDescriptorWrite(): ", e.getMessage());
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
            try {
                byte[] data = c.getValue();
                if (data != null && data.length > 0) {
                    String tmpbuffer = Utils.bytesToHex(data).substring(6); //remove first 6 chars
                    buffer += tmpbuffer;
                    // Hex is kept rather than text so the line end can be found as "0D0A"; the
                    // whole buffer, including anything after the line end, is converted and then
                    // cleared.
                    if (buffer.contains("0D0A")) {
                        processData(Utils.hexToAscii(buffer));
                        buffer = "";
                    }
                }
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".onCharacteristicWrite(): ", e.getMessage());
            }
        }
    };

    /**
     * Writes the bytes parsed from "FFFF" to RX; does nothing without a handle and an RX
     * characteristic.
     */
    private void grantLocalCredits() {
        if (mBluetoothGatt != null && mRxCharacteristic != null) {
            byte[] pump = Utils.hexStringToByteArray("FFFF");
            mRxCharacteristic.setValue(pump);
            mBluetoothGatt.writeCharacteristic(mRxCharacteristic);
        }
    }

    /**
     * A line with fewer fields is still used: each further field is parsed only if present, so
     * five parts report VIN, odometer and speed. Scaling and ranges match the serial driver's
     * processData(); a parse failure skips the log entry.
     */
    private void processData(String data) {
        try {
            String logdat = "ECM data:";
            data = data.replace("|", "");
            String[] parts = data.split(Pattern.quote("{"));
            int partsCount = parts.length;
            // With two or fewer parts nothing is reported and the log line is just "ECM data:";
            // three parts give the VIN only.
            if (partsCount > 0 && partsCount > 2) {
                String vinStr = parts[2];
                if (vinStr != null) {
                    if (vinStr.length() > 15) {
                        vinStr = vinStr.replace("*", "");
                        vinStr = vinStr.trim();
                    }
                }
                ECMDataManager.getInstance().OnVIN(new ECMStringValue(vinStr));
                if (partsCount > 3) {
                    double odo = Utils.ConvertKmToMiles(Double.parseDouble(parts[3]) / 1000);
                    if (odo >= 1 && odo < 10000000) {
                        ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odo));
                    }
                    // The log line starts over here, so it never holds the VIN.
                    logdat = "ECM data: ODO = " + odo;
                    if (partsCount > 4) {
                        int speed = (int) Utils.ConvertKmhToMPH(Double.parseDouble(parts[4]) * 0.036);
                        if (speed >= 0 && speed <= 120) {
                            ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(speed));
                            logdat += " SPEED = " + speed;
                        }
                        if (partsCount > 5) {
                            int rpm = (int) (Double.parseDouble(parts[5]) * 0.1);
                            if (rpm >= 0 && rpm < 4000) {
                                ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), true);
                                logdat += " RPM = " + rpm;
                            }
                            if (partsCount > 6) {
                                double engHours = Double.parseDouble(parts[6]) * 0.05;
                                if (engHours >= 1 && engHours < 100000) {
                                    ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(engHours));
                                }
                                logdat += " ENG_HOURS = " + engHours;
                            }
                        }
                    }
                }
            }
            Utils.CreateECMLogFile(logdat);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".processData: ", e.getMessage());
        }
    }

    /**
     * Notifications are turned on locally and, by the descriptor write, on the device; the result
     * of the write arrives in onDescriptorWrite().
     */
    private void subscribeTX() {
        if (mBluetoothGatt != null && mTxCharacteristic != null) {
            mBluetoothGatt.setCharacteristicNotification(mTxCharacteristic, true);
            BluetoothGattDescriptor descriptor = mTxCharacteristic.getDescriptor(DESCRIPTOR_UUID);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                mBluetoothGatt.writeDescriptor(descriptor);
            }
        }
    }

    public void connect(BluetoothDevice device) {
        if (device != null) {
            // autoConnect false makes a direct connection attempt. The callback of the shared
            // instance is used, so events update that instance's fields.
            mBluetoothGatt = device.connectGatt(MyApplication.GetAppContext(), false, getInstance().mGattCallback);
        }
    }

    public void disconnect() {
        if (mBluetoothGatt != null) {
            // Closes at once instead of waiting for the DISCONNECTED callback.
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            connectionState = BluetoothProfile.STATE_DISCONNECTED;
            buffer = "";
        }
    }

    public boolean isConnected() {
        // A link that is still connecting counts as connected.
        if (mBluetoothGatt != null && (connectionState == BluetoothProfile.STATE_CONNECTED || connectionState == BluetoothProfile.STATE_CONNECTING)) {
            return true;
        } else {
            return false;
        }
    }
}
