/*
 * Polls a BLE device for live engine records and forwards the decoded values to ECMDataManager.
 * connect opens GATT with the singleton's callback. A successful connection starts service
 * discovery, and discovery issues the first read of the live-record characteristic. Each
 * successful read is unpacked from MessagePack into Xirgo2500Data, range-checked, broadcast and
 * logged, and is followed by another read, so records arrive through a chain of reads rather than
 * notifications. Connection state and the GATT handle are shared between the callback and the
 * public methods, and both decide whether the next read in the chain is issued.
 */
package ecm.processors.harpbt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.google.gson.Gson;

import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;

import java.io.ByteArrayInputStream;
import java.util.Map;
import java.util.UUID;

import org.msgpack.MessagePack;
import org.msgpack.type.Value;

import utils.MyApplication;
import utils.Utils;

/**
 * Reads live ECM records over BLE GATT as a chain of reads. Each successful read of the
 * live-record characteristic is decoded, broadcast through ECMDataManager, and then requests the
 * next read. A failed read is retried; the chain stops when a read returns no bytes.
 */
public class Xirgo2500GattBluetooth
{
    /* region VARIABLES */

    // GATT SERVICE AND CHARACTERISTICS
    private final UUID SERVICE_UUID = UUID.fromString("9e675d27-6168-435f-aeab-8b3b55b88352");
    /**
     * Read target for every request in the chain: the first read, each follow-up read after a
     * decoded record, and the retry after a failed status.
     */
    private final UUID ELD_LIVEREC_UUID = UUID.fromString("edf3390e-7595-44ec-b0ec-78c0994ec480");


    /**
     * Set by connect and cleared by disconnect or by a disconnected callback; follow-up and retry
     * reads go through this field rather than the callback's gatt argument, so they are skipped
     * once it is null.
     */
    private BluetoothGatt mBluetoothGatt;
    /**
     * Lazily created by getInstance; connect passes this instance's callback, so callback updates
     * land on this instance's fields.
     */
    private static Xirgo2500GattBluetooth instance;


    private final UUID DESCRIPTOR_UUID = UUID.fromString("00002901-0000-1000-8000-00805f9b34fb");
    private static final String TAG = "Xirgo2500GattBluetooth";
    /**
     * Local connection states; only CONNECTED and CONNECTING make isConnected return true.
     */
    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;
    private static final int STATE_DISCONNECTING = 3;
    private int connectionState = STATE_DISCONNECTED;
    /**
     * Replaced from a decoded record's firmware field only when that field is non-empty;
     * getInstance starts it as an empty string.
     */
    private String firmwareVersion;
    /* endregion */

    public static Xirgo2500GattBluetooth getInstance()
    {
        try
        {
            // Created on the first call only; later calls return the same object.
            if (instance == null)
            {
                instance = new Xirgo2500GattBluetooth();
                instance.firmwareVersion = "";
            }
        }
        catch (Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getInstance(): ", e.getMessage());
        }

        return instance;
    }

    /* region BLE GATT CALLBACKS*/

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback()
    {
        // Setup counter: reset to 0 on service discovery, and EnableDescriptorNotification issues
        // its read only while it is 0.
        private int mState = 0;
        private void reset() { mState = 0; }
        private void advance() { mState++; }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
        {
            try
            {
                switch (newState)
                {
                    case BluetoothProfile.STATE_CONNECTED:

                        try
                        {
                            // Service discovery runs only for a successful connect; a connected
                            // state with an error status leaves connectionState unchanged.
                            if (status == BluetoothGatt.GATT_SUCCESS)
                            {
                                connectionState = STATE_CONNECTED;
                                // Calls the stored handle rather than the gatt argument, so it
                                // relies on connect having assigned it from connectGatt.
                                mBluetoothGatt.discoverServices();
                            }
                        }
                        catch (Exception e)
                        {
                            Utils.SendErrorToFirebaseCrashlytics(TAG + ".onConnectionStateChange(): ", e.getMessage());
                        }

                        break;

                    case BluetoothProfile.STATE_CONNECTING:

                        try
                        {
                            if (status == BluetoothGatt.GATT_SUCCESS)
                            {
                                connectionState = STATE_CONNECTING;
                            }
                        }
                        catch (Exception e)
                        {
                            Utils.SendErrorToFirebaseCrashlytics(TAG + ".onConnectionStateChange(): ", e.getMessage());
                        }

                        break;

                    case BluetoothProfile.STATE_DISCONNECTED:

                        try
                        {
                            // A disconnect is handled whatever the status: the handle is closed
                            // and dropped, which makes isConnected false and ends the read chain.
                            connectionState = STATE_DISCONNECTED;

                            if (mBluetoothGatt != null)
                            {
                                mBluetoothGatt.close();
                            }
                            mBluetoothGatt = null;
                        }
                        catch (Exception e)
                        {
                            Utils.SendErrorToFirebaseCrashlytics(TAG + ".onConnectionStateChange(): ", e.getMessage());
                        }

                        break;

                    case BluetoothProfile.STATE_DISCONNECTING:

                        try
                        {
                            connectionState = STATE_DISCONNECTING;
                        }
                        catch (Exception e)
                        {
                            Utils.SendErrorToFirebaseCrashlytics(TAG + ".onConnectionStateChange(): ", e.getMessage());
                        }

                        break;

                    default:
                        break;
                }
            }
            catch (Exception e)
            {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".onConnectionStateChange(): ", e.getMessage());
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status)
        {
            try
            {
                if (status == BluetoothGatt.GATT_SUCCESS)
                {
                    // The first read starts only when the expected service is present; otherwise
                    // nothing further happens on this connection.
                    BluetoothGattService gattService = gatt.getService(SERVICE_UUID);
                    if (gattService != null)
                    {
                        // Clearing the counter lets EnableDescriptorNotification issue its read
                        // for this connection, even if an earlier connection advanced it.
                        this.reset();
                        EnableDescriptorNotification(gatt);
                    }
                } else
                {
                    Utils.SendErrorToFirebaseCrashlytics(TAG + ".onServicesDiscovered(). Status: ", String.valueOf(status));
                }
            }
            catch (Exception e)
            {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".onServicesDiscovered(): ", e.getMessage());
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
        {
            try
            {
                if (status == BluetoothGatt.GATT_SUCCESS)
                {
                    // Counts a successful descriptor write; EnableDescriptorNotification is called
                    // again only while the counter is still at or below 0.
                    this.advance();
                    if (this.mState <= 0)
                    {
                        EnableDescriptorNotification(gatt);
                    }
                }
                else
                {
                    Utils.SendErrorToFirebaseCrashlytics(TAG + ".onCharacteristicWrite(). Status: ", String.valueOf(status));
                }
            }
            catch (Exception e)
            {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".onCharacteristicWrite(): ", e.getMessage());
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

            // Success with a value array goes to processECMCharacteristic, which also requests the
            // next read; success without a value array returns with no new read, and a non-success
            // status re-reads the same characteristic instead.
            if(status == BluetoothGatt.GATT_SUCCESS)
            {
                if(characteristic == null || characteristic.getValue() == null)
                    return;

                processECMCharacteristic(characteristic);
            }
            else
                retryGetNotificationRequest(SERVICE_UUID, characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic charac, int status)
        {
            super.onCharacteristicWrite(gatt, charac, status);
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, BluetoothGattCharacteristic charac)
        {
            // Live records are polled through reads, so change notifications are ignored
        }

        /*
         * Request the first read of the live-record characteristic
         */
        private void EnableDescriptorNotification(BluetoothGatt gatt)
        {
            try
            {
                // Acts only while the counter is 0, which keeps the recursive call below from
                // repeating.
                if (mState == 0)
                {
                    BluetoothGattService gattService = gatt.getService(SERVICE_UUID);
                    if (gattService != null)
                    {
                        BluetoothGattCharacteristic gattChar = gattService.getCharacteristic(ELD_LIVEREC_UUID);
                        if (gattChar != null)
                        {
                            gatt.readCharacteristic(gattChar);
                        }
                        else
                        {
                            // When the characteristic is missing the counter moves to 1, so the
                            // recursive call returns at once and no read is issued.
                            this.advance();
                            EnableDescriptorNotification(gatt);
                        }
                    }
                }
            }
            catch (Exception e)
            {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".EnableCharacteristic(): ", e.getMessage());
            }
        }
    };

    private void performNotificationRequest(UUID SERVICE_UUID, UUID defualt)
    {
        // Reads only while connected or connecting with a live handle and a found service and
        // characteristic; any miss returns silently and the chain stops there.
        if (isConnected() && mBluetoothGatt != null)
        {
            BluetoothGattService gattService = mBluetoothGatt.getService(SERVICE_UUID);

            if (gattService != null)
            {
                BluetoothGattCharacteristic gattChar = gattService.getCharacteristic(defualt);
                if (gattChar != null)
                {
                    mBluetoothGatt.readCharacteristic(gattChar);
                }
            }
        }
    }

    private void retryGetNotificationRequest(UUID SERVICE_UUID, BluetoothGattCharacteristic characteristic)
    {
        // Re-reads the characteristic object passed to the failed callback without looking it up
        // again; only the service's presence is rechecked.
        if (isConnected() && mBluetoothGatt != null && characteristic != null)
        {
            BluetoothGattService gattService = mBluetoothGatt.getService(SERVICE_UUID);
            if (gattService != null)
            {
                mBluetoothGatt.readCharacteristic(characteristic);
            }
        }
    }

    private void processECMCharacteristic(BluetoothGattCharacteristic characteristic)
    {
        try
        {
            // A zero-length value skips decoding, the next read and the log file, so the read
            // chain ends on an empty record.
            if (characteristic != null
                    && characteristic.getValue() != null
                    && characteristic.getValue().length > 0)
            {
                // The hex form is used only for the debug log; decoding works on the raw bytes.
                String data = Utils.bytesToHex(characteristic.getValue());
                Log.i(TAG, "processECMCharacteristic: " + data);

                // Gains a text part for each field present, whether or not it passed its range
                // check; stays empty when decoding returns null.
                String ecm = "";
                Xirgo2500Data package2500model;
                // Null when the bytes are not a non-empty MessagePack map; the field checks are
                // then skipped, but the next read is still requested.
                package2500model = deserializeGenericMap(characteristic.getValue());
                if (package2500model != null)
                {
                    int rpm;
                    double odo, odo2, hrs, speedKm, speedMph;

                    if (package2500model.getSpeed() != null)
                    {
                        // Truncated toward zero before the range check, so a value of 99.7 is
                        // treated as 99; only values from 0 up to but not including 250 are
                        // converted and broadcast.
                        speedKm = package2500model.getSpeed().intValue();

                        if (speedKm >= 0.0 && speedKm < 250.0)
                        {
                            speedMph = Utils.ConvertKmhToMPH(speedKm);

                            /* broadcast SPEED */
                            ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(speedMph));
                        }

                        ecm += " SPEED(Km) = " + speedKm;
                    }

                    if (package2500model.getOdometerData() != null && package2500model.getOdometerData().length > 1)
                    {
                        // Uses the second entry of the odometer array, so at least two entries are
                        // required; the value is treated as meters and truncated to a whole
                        // number.
                        odo = package2500model.getOdometerData()[1].intValue(); // odo in meters (m)

                        if (odo > 0)
                        {
                            // Meters become kilometers before the miles conversion, so 1500 m is
                            // passed on as 1.5 km; the result is broadcast only from 1 up to but
                            // not including 1E7 miles.
                            odo2 = Utils.ConvertKmToMiles((odo / 1000));
                            if(odo2 >= 1.0 && odo2 < 1E7)
                            {
                                /* broadcast ODOMETER */
                                ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odo2));
                            }
                        }

                        ecm += " BUS ODO(meter) = " + odo;
                    }

                    if (package2500model.getRpm() != null)
                    {
                        rpm = package2500model.getRpm();

                        // Broadcast only from 0 to 3999; out-of-range values are still added to
                        // the log text.
                        if(rpm >= 0 && rpm < 4000)
                        {
                            /* broadcast RPM */
                            ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), true);
                        }

                        ecm += " RPM = " + rpm;
                    }

                    if (package2500model.getEngineHour2() != null && package2500model.getEngineHour2().length > 0)
                    {
                        // Uses the first entry of the engine-hour array, truncated to a whole
                        // number and broadcast only from 1 up to but not including 100000.
                        hrs = package2500model.getEngineHour2()[0].intValue();

                        if(hrs >= 1.0 && hrs < 100000.0)
                        {
                            /* broadcast ENGINE HOURS */
                            ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(hrs));
                        }

                        ecm += " ENG_HOURS = " + hrs;
                    }

                    if (package2500model.getVin() != null)
                    {
                        // Broadcast only for 16 or more characters, so a 17-character VIN passes
                        // and a shorter value is only logged.
                        if(package2500model.getVin().length() > 15)
                        {
                            ECMDataManager.getInstance().OnVIN(new ECMStringValue(package2500model.getVin()));
                        }

                        ecm += " VIN = " + package2500model.getVin();

                        // The accumulated text goes to the debug log only when the record has a
                        // VIN or a firmware field; the log file below is written regardless.
                        Log.i(TAG, "ALL DATA ECM LOGS: " + ecm);
                    }

                    if(package2500model.getFirmware() != null)
                    {
                        if(package2500model.getFirmware().length() > 0)
                        {
                            firmwareVersion = package2500model.getFirmware();
                        }

                        ecm += " FIRMWARE = " + package2500model.getFirmware();

                        Log.i(TAG, "ALL DATA ECM LOGS: " + ecm);
                    }
                }

                /* request the next live record */
                performNotificationRequest(SERVICE_UUID, ELD_LIVEREC_UUID);

                /* generate ECM LOG FILES */
                Utils.CreateECMLogFile(ecm);
            }
        }
        catch (Exception e)
        {
            /* generate ECM CRASH LOGS*/
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".processECMCharacteristic(): ", e.getMessage());

            /* request the next live record */
            performNotificationRequest(SERVICE_UUID, ELD_LIVEREC_UUID);
        }
    }

    /*
     * Connect to BLE
     */
    public void connect(final BluetoothDevice device)
    {
        if (device != null)
        {
            // autoConnect is false, so a single direct connection is attempted; the callback
            // belongs to the singleton, so state changes update its fields.
            mBluetoothGatt = device.connectGatt(MyApplication.GetAppContext(), false, getInstance().mGattCallback);
        }
    }

    /*
     * Unpack a MessagePack map received from the BLE device
     */
    public Xirgo2500Data deserializeGenericMap(byte[] client_res)
    {
        Xirgo2500Data converted_data;
        try
        {
            MessagePack messagePack = new MessagePack();
            // Reads one value from the start of the buffer and ignores any bytes after it; a value
            // that is not a map throws in asMapValue and ends in the catch.
            Value object = messagePack.createUnpacker(new ByteArrayInputStream(client_res)).readValue();
            Map<Value, Value> map = object.asMapValue();
            if (map != null && map.values().size() > 0)
            {
                // Gson parses the map's text form into Xirgo2500Data, so field binding depends on
                // that text reading as JSON with keys that match the class's fields.
                converted_data = new Gson().fromJson(map.toString(), Xirgo2500Data.class);
                if (converted_data != null)
                {
                    return converted_data;
                }
            }
        } catch (Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".deserializeGenericMap(): ", e.getMessage());
        }

        // Null covers an empty map and any unpacking or parsing failure.
        return null;
    }

    /*
     * Disconnect to a device after former connections
     */
    public void disconnect()
    {
        // Does nothing when no handle exists, so connectionState keeps whatever the callback last
        // set.
        if (mBluetoothGatt != null)
        {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            connectionState = STATE_DISCONNECTED;
        }
    }

    public boolean isConnected()
    {
        // Connecting counts as connected, so reads may be attempted before the link is fully up.
        return mBluetoothGatt != null && (connectionState == STATE_CONNECTED || connectionState == STATE_CONNECTING);
    }

    /* endregion */
}
