/*
 * Receives engine data from a BLE device as JSON text and forwards it to ECMDataManager. connect
 * opens an auto-reconnecting GATT link whose callback starts service discovery after a successful
 * connect. Discovery turns on change notifications for the data characteristic and issues a read,
 * and a successful descriptor write issues another read. Values that arrive by read or by
 * notification pass through processECMCharacteristic, which turns the bytes into text, and then
 * processECMCharacteristicValues, which parses the JSON, checks each field against ProcessorsUtils
 * bounds, broadcasts it with the record's timestamp and writes a log line. No read is requested
 * after a record, so later records depend on notifications.
 */
package ecm.processors.inhandble;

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
import ecm.processors.ProcessorsUtils;

import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

import utils.MyApplication;
import utils.Utils;

/**
 * Holds one GATT link at a time; connect closes any previous handle before it opens a new one.
 */
public class InhandBLEGattBluetooth
{
    /* region VARIABLES */
    private static InhandBLEGattBluetooth instance;
    /**
     * Set by connect and cleared by disconnect or by a disconnected callback; discovery and every
     * read go through this field.
     */
    public BluetoothGatt mBluetoothGatt;
    public final UUID CHARACTERISTIC_UUID = UUID.fromString("D901B45B-4916-412E-ACCA-376ECB603B2C");
    /**
     * Written with ENABLE_NOTIFICATION_VALUE so the device sends changes of the data
     * characteristic.
     */
    public final UUID DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
    public final UUID SERVICE_UUID = UUID.fromString("50DB505C-8AC4-4738-8448-3B1D9CC09CC5");

    public static final String TAG = "InhandBLEGattBluetooth";
    /**
     * Holds BluetoothProfile state values and starts at STATE_DISCONNECTED.
     */
    public int connectionState = 0;

    private static final String endLine = "}";
    private static final String startLine = "{";


    public static InhandBLEGattBluetooth getInstance()
    {
        try
        {
            if (instance != null)
            {
                return instance;
            }
            else
            {
                instance = new InhandBLEGattBluetooth();
            }
        }
        catch (Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getInstance(): ", e.getMessage());
        }

        return instance;
    }

    /* endregion */

    /* region BLE GATT CALLBACKS*/

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback()
    {
        // Setup counter: 0 after discovery lets EnableDescriptorNotification run, and a successful
        // descriptor write moves it above 0.
        private int mState = 0;

        private void reset() { mState = 0; }

        private void advance()
        {
            mState++;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
        {
            // Disconnection is handled regardless of status: the handle is closed and dropped, so
            // isConnected turns false.
            if (newState == BluetoothProfile.STATE_DISCONNECTED)
            {
                connectionState = BluetoothProfile.STATE_DISCONNECTED;

                if (mBluetoothGatt != null)
                {
                    mBluetoothGatt.close();
                }
                mBluetoothGatt = null;
            }
            else if (newState == BluetoothProfile.STATE_CONNECTING && status == BluetoothGatt.GATT_SUCCESS)
            {
                connectionState = BluetoothProfile.STATE_CONNECTING;
            }
            else if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS)
            {
                connectionState = BluetoothProfile.STATE_CONNECTED;
                // Uses the stored handle, so discovery depends on connect having assigned it.
                mBluetoothGatt.discoverServices();
            }
            else if (newState == BluetoothProfile.STATE_DISCONNECTING)
            {
                connectionState = BluetoothProfile.STATE_DISCONNECTING;
            }
            else
            {
                // Reached for connecting or connected states with a non-success status, and for
                // any other state value.
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".onConnectionStateChange(): ", "Unhandled state change: newState=" + newState + ", status=" + status);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status)
        {
            // A non-success status is dropped without a report, leaving the link up with no
            // notifications enabled and no reads issued.
            if (status == BluetoothGatt.GATT_SUCCESS)
            {
                try
                {
                    BluetoothGattService gattService = gatt.getService(SERVICE_UUID);
                    if (gattService != null)
                    {
                        this.reset();
                        EnableDescriptorNotification(gatt);
                    }
                }
                catch (Exception e)
                {
                    Utils.SendErrorToFirebaseCrashlytics(TAG + ".onServicesDiscovered(): ", e.getMessage());
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
        {
            if (status == BluetoothGatt.GATT_SUCCESS)
            {
                try
                {
                    this.advance();
                    // The counter is above 0 after this increment whenever it started at 0 or
                    // more, so the usual path is a second read of the data characteristic.
                    if (this.mState > 0)
                    {
                        performNotificationRequest(SERVICE_UUID, CHARACTERISTIC_UUID);
                    } else
                    {
                        EnableDescriptorNotification(gatt);
                    }
                }
                catch (Exception e)
                {
                    Utils.SendErrorToFirebaseCrashlytics(TAG + ".onCharacteristicWrite(): ", e.getMessage());
                }
            }
            else
            {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".onCharacteristicWrite(). Status: ", String.valueOf(status));
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
        {
            super.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status)
        {
            super.onCharacteristicRead(gatt, characteristic, status);

            // Failed reads are not retried here; later data comes through notifications.
            if (status == BluetoothGatt.GATT_SUCCESS)
            {
                if(characteristic == null || characteristic.getValue() == null)
                    return;

                processECMCharacteristic(characteristic);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic charac, int status)
        {
            super.onCharacteristicWrite(gatt, charac, status);
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, BluetoothGattCharacteristic charac)
        {
            //The system will call this function after we register an notification and it changes

            if (charac == null) return;

            try
            {
                // Handled the same way as a read result, so each notified value is parsed and
                // broadcast on its own.
                if(charac.getValue() == null) return;

                processECMCharacteristic(charac);
            }
            catch (Exception e)
            {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".onCharacteristicWrite(): ", e.getMessage());
            }
        }

        /*
         * Enable notification of changes on the data characteristic and request a first read
         */
        private void EnableDescriptorNotification(BluetoothGatt gatt)
        {
            try {
                // Runs once per discovery; the missing-characteristic branch advances the counter,
                // so its recursive call returns here.
                if (mState != 0) return;

                BluetoothGattService gattService = gatt.getService(SERVICE_UUID);
                if (gattService == null) return;

                BluetoothGattCharacteristic gattChar = gattService.getCharacteristic(CHARACTERISTIC_UUID);

                if (gattChar != null) {
                    // Enables local delivery of notifications; the descriptor write below asks the
                    // device to send them and is skipped when the descriptor is absent.
                    gatt.setCharacteristicNotification(gattChar, true);

                    BluetoothGattDescriptor descriptor = gattChar.getDescriptor(DESCRIPTOR_UUID);
                    if (descriptor != null) {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        gatt.writeDescriptor(descriptor);
                    }

                    // The first read is requested straight after the descriptor write request,
                    // without waiting for onDescriptorWrite.
                    performNotificationRequest(SERVICE_UUID, CHARACTERISTIC_UUID);
                } else {
                    this.advance();
                    EnableDescriptorNotification(gatt);
                }
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".EnableCharacteristic(): ", e.getMessage());
            }
        }
    };

    public void performNotificationRequest(UUID SERVICE_UUID, UUID CHARAC_UUID)
    {
        // The service and characteristic are looked up before the connection check; the read
        // happens only when connected or connecting.
        BluetoothGattCharacteristic gattChar = mBluetoothGatt.getService(SERVICE_UUID).getCharacteristic(CHARAC_UUID);

        if (isConnected() &&  gattChar != null)
        {
            mBluetoothGatt.readCharacteristic(gattChar);
        }
    }

    public void processECMCharacteristic(BluetoothGattCharacteristic characteristic)
    {
        if(characteristic == null) return;

        try
        {
            // A missing or empty value returns without logging or broadcasting.
            if (characteristic.getValue() != null  && characteristic.getValue().length>0)
            {
                String hexData = Utils.bytesToHex(characteristic.getValue());
                if(hexData.isEmpty()) return;

                // Turns the hex string back into text that is expected to hold one JSON object;
                // empty text stops here.
                String jsonData = Utils.hexToText(hexData);
                if(jsonData.isEmpty()) return;

                processECMCharacteristicValues(jsonData);
            }
        }
        catch (Exception e)
        {
            /* generate ECM CRASH LOGS*/
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".processECMCharacteristic(): ", e.getMessage());
        }
    }

    private void processECMCharacteristicValues(String jsonData)
    {
        try
        {
            if(jsonData != null && !jsonData.isEmpty())
            {
                JSONObject jObject  = new JSONObject(jsonData);
                if(jObject.length() == 0) return;

                // Every key is required: getLong, getString and getDouble throw when a key is
                // missing or has the wrong type, and the catch then skips every broadcast and the
                // log file for this record.
                long obd_ts = jObject.getLong("obd_ts");
                String obd_vin = jObject.getString("obd_vin");

                double obd_rpm = jObject.getDouble("obd_rpm");
                double obd_odo = jObject.getDouble("obd_odo");
                double obd_speed = jObject.getDouble("obd_speed");
                double obd_engine_total_hours = jObject.getDouble("obd_engine_total_hours");

                // obd_ts is in seconds and multiplying by 1000 gives the milliseconds Date
                // expects, so 60 becomes 60000 ms; each value broadcast below carries this time.
                Date ecmDate = new Date(obd_ts * 1000);
                StringBuilder ecm =  new StringBuilder();

                // Any non-empty VIN is broadcast, with no length check.
                if(!obd_vin.isEmpty())
                {
                    ecm.append(" VIN = ").append(obd_vin);

                    /* broadcast VIN */
                    ECMDataManager.getInstance().OnVIN(new ECMStringValue(obd_vin));
                }

                if(obd_rpm >= ProcessorsUtils.MIN_RPM && obd_rpm < ProcessorsUtils.MAX_RPM)
                {
                    ecm.append(" RPM = ").append(obd_rpm);

                    /* broadcast RPM */
                    ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(obd_rpm, ecmDate), true);
                }

                // obd_odo is converted from kilometers to miles before the range check, and the
                // logged value is the miles figure.
                double odometer_miles = Utils.ConvertKmToMiles(obd_odo);
                if(odometer_miles >= ProcessorsUtils.MIN_ODOMETER && odometer_miles < ProcessorsUtils.MAX_ODOMETER)
                {
                    ecm.append(" BUS ODO(km) = ").append(odometer_miles);

                    /* broadcast ODOMETER */
                    ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odometer_miles, ecmDate));
                }

                // The range check uses the mph value, while the log line records the original km/h
                // figure.
                double speed_miles = Utils.ConvertKmhToMPH(obd_speed);
                if(speed_miles >= ProcessorsUtils.MIN_SPEED && speed_miles < ProcessorsUtils.MAX_SPEED)
                {
                    ecm.append(" SPEED(Km) = ").append(obd_speed);

                    /* broadcast SPEED */
                    ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(speed_miles, ecmDate));
                }

                if(obd_engine_total_hours >= ProcessorsUtils.MIN_ENGINE_HOURS && obd_engine_total_hours < ProcessorsUtils.MAX_ENGINE_HOURS)
                {
                    ecm.append(" ENG_HOURS = ").append(obd_engine_total_hours);

                    /* broadcast TOTAL ENGINE HOURS */
                    ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(obd_engine_total_hours, ecmDate));
                }

                // Written even when no field passed its check, giving an empty line.
                Utils.CreateECMLogFile(ecm.toString());
            }
        }
        catch (Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".processECMCharacteristic(): ", e.getMessage());
        }
    }

    /*
     * Connect to BLE
     */
    public void connect(final BluetoothDevice device)
    {
        // A null device leaves any existing link untouched.
        if (device == null) return;

        if (mBluetoothGatt != null)
        {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }

        // autoConnect is true, so the system keeps trying to connect and reconnects after a drop;
        // the singleton's callback receives the events.
        mBluetoothGatt = device.connectGatt(MyApplication.GetAppContext(), true, getInstance().mGattCallback);
    }

    /*
     * Disconnect to a device after former connections
     */
    public void disconnect()
    {
        if (mBluetoothGatt != null)
        {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }

        // Set whether or not a handle existed, so isConnected is false right after this call.
        connectionState = BluetoothProfile.STATE_DISCONNECTED;
    }

    public boolean isConnected()
    {
        // Connecting counts as connected, so reads can be attempted before the link is fully up.
        return mBluetoothGatt != null && ((connectionState == BluetoothProfile.STATE_CONNECTED) || (connectionState == BluetoothProfile.STATE_CONNECTING));
    }

    /* endregion */
}
