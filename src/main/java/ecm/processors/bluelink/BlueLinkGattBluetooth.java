/*
 * Connects to a Bluetooth LE device over GATT, reads engine data from one characteristic and a VIN
 * from another, and forwards the decoded values to ECMDataManager. A shared singleton does the
 * work: connect() opens the GATT link with the instance's callback, and a successful connection
 * starts service discovery. Discovery starts a main-thread Handler loop that re-reads the ECM
 * characteristic and issues a one-time VIN read. Each read result comes back through
 * onCharacteristicRead, which passes ECM bytes to processData as hex text. A disconnect from
 * either side closes the GATT object, clears it and stops the polling loop.
 */
package ecm.processors.bluelink;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;

import java.util.UUID;

import utils.MyApplication;
import utils.Utils;

public class BlueLinkGattBluetooth {

    private static final String TAG = "BlueLinkGattBluetooth";

    private static BlueLinkGattBluetooth instance;
    private Handler handler;

    /**
     * Set by connect() and cleared to null on disconnect; the polling runnable and isConnected()
     * both treat null as no link.
     */
    private BluetoothGatt mBluetoothGatt;
    private final UUID SERVICE_UUID = UUID.fromString("00000000-cb73-437d-8fad-842c16c7aa6f");
    private final UUID VIN_UUID = UUID.fromString("00001b01-cb73-437d-8fad-842c16c7aa6f");

    private final UUID ECM_UUID = UUID.fromString("00001b02-cb73-437d-8fad-842c16c7aa6f");

    /**
     * Holds the last state reported to the callback. CONNECTED and CONNECTING are stored only when
     * the status is GATT_SUCCESS, while DISCONNECTED and DISCONNECTING are stored whatever the
     * status.
     */
    private int connectionState = BluetoothProfile.STATE_DISCONNECTED;

    /**
     * The ECM characteristic found during service discovery; it stays null until discovery finds
     * it, and the polling runnable skips the read while it is null.
     */
    private BluetoothGattCharacteristic bluetoothGattCharacteristic = null;

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            try {

                byte[] value = characteristic.getValue();
                String data = "";
                // Read results are told apart by characteristic UUID. The ECM payload is binary
                // and is turned into hex text before its fields are decoded, while the VIN payload
                // is taken as text.
                if (characteristic.getUuid().equals(ECM_UUID)) {
                    data = Utils.bytesToHex(value);
                    processData(data);
                } else if (characteristic.getUuid().equals(VIN_UUID)) {
                    data = new String(value, 0, value.length);
                    Log.i(TAG, "VIN: " + data);
                    // Only VIN strings longer than 15 characters are reported. A value padded with
                    // '*' is cut at the first '*', so "1ABCDEFGHJKLMNOP**" yields
                    // "1ABCDEFGHJKLMNOP". If '*' is the first character, neither branch matches
                    // and nothing is reported.
                    if (data.length() > 15) {
                        if (!data.contains("*")) {
                            ECMDataManager.getInstance().OnVIN(new ECMStringValue(data));
                        } else if (data.indexOf("*") > 0) {
                            ECMDataManager.getInstance().OnVIN(new ECMStringValue(data.substring(0, data.indexOf("*"))));
                        }
                    }
                }

                Log.i(TAG, "processData: " + data);
            }

            catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".onCharacteristicWrite(): ", e.getMessage());
            }

        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            try {
                switch (newState) {
                    case BluetoothProfile.STATE_CONNECTED:{
                        // Service discovery starts only on a successful connect; a CONNECTED event
                        // with an error status leaves the state unchanged and discovers nothing.
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            connectionState = BluetoothProfile.STATE_CONNECTED;

                            // Discover remote services
                            mBluetoothGatt.discoverServices();
                        }
                    }
                    break;

                    case BluetoothProfile.STATE_DISCONNECTED: {
                        connectionState = BluetoothProfile.STATE_DISCONNECTED;
                        // A remote disconnect releases the GATT object and stops polling here, so
                        // a later connect() starts from a new object and the runnable stops
                        // rescheduling itself.
                        if (mBluetoothGatt != null)
                            mBluetoothGatt.close();
                        mBluetoothGatt = null;
                        if (handler != null)
                            handler.removeCallbacks(mRunnable);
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

                    // The ECM polling loop starts only when that characteristic exists. The VIN
                    // read is issued separately, so a device that offers only one of the two still
                    // gets that one read.
                    if (service != null) {
                        bluetoothGattCharacteristic = service.getCharacteristic(ECM_UUID);
                        if (bluetoothGattCharacteristic != null) {
                            executeJobUsingHandler();
                        }

                        BluetoothGattCharacteristic bluetoothGattCharacteristicVIN  = service.getCharacteristic(VIN_UUID);
                        if (bluetoothGattCharacteristicVIN != null) {
                            gatt.readCharacteristic(bluetoothGattCharacteristicVIN);
                        }
                    }
                } else {
                    // When discovery fails, nothing is polled or read; only the status code is
                    // reported.
                    Utils.SendErrorToFirebaseCrashlytics(TAG + ".onServicesDiscovered().Status: ", String.valueOf(status));
                }
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".onServicesDiscovered(): ", e.getMessage());
            }
        }
    };

    // Polls the ECM characteristic every 5 seconds
    private final Runnable mRunnable = new Runnable() {
        public void run() {
            try {
                if (mBluetoothGatt != null && bluetoothGattCharacteristic != null) {
                    mBluetoothGatt.readCharacteristic(bluetoothGattCharacteristic);
                }
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".mRunnable.run: ", e.getMessage());
            }

            // Rescheduling sits outside the try, so the loop keeps going even when a read throws.
            // It stops only through removeCallbacks in a disconnect path.
            handler.postDelayed(this, 5000);
        }
    };

    /**
     * Creates the main-looper Handler on first use and posts the runnable with no delay, so the
     * first ECM read comes at once and later ones follow every 5000 ms. Each call queues another
     * copy of the runnable, and each copy reschedules itself.
     */
    private void executeJobUsingHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        handler.postDelayed(mRunnable, 0);
    }

    /**
     * Creates the shared instance lazily, without locking; connect() hands this instance's
     * callback to the GATT stack.
     */
    public static BlueLinkGattBluetooth getInstance() {
        try {
            if (instance == null)
                instance = new BlueLinkGattBluetooth();
        }
        catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getInstance(): ", e.getMessage());
        }
        return instance;
    }

    /**
     * Decodes fixed character positions of the hex string: speed from 4-8, odometer 8-16, engine
     * hours 32-40, ignition 40-42 and RPM 50-54. Each slice passes through Utils.flipHEX before it
     * is parsed as hex. Each value is published as soon as it is decoded, so if a later substring
     * or parse throws, the earlier values have already reached ECMDataManager and the rest are
     * skipped.
     */
    private void processData(String data) {
        try {
            int offset = 0;
            String data_SPEED = data.substring(offset + 4, offset + 8);
            int C0 = Integer.parseInt(Utils.flipHEX(data_SPEED), 16);
            // The raw value is in units of 1/256: a parsed 25600 gives 100.0 before
            // ConvertKmhToMPH is applied. Only results in [0, 250) are published.
            double SPEED = C0/256.0;
            SPEED = Utils.ConvertKmhToMPH(SPEED);
            String stringForLog = "ECM data: SPEED: " + SPEED;
            if (SPEED >= 0.0 && SPEED < 250.0)
                ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(SPEED));
            Log.i(TAG, "speed: " + SPEED);

            String data_ODOMETER = data.substring(offset + 8, offset + 16);
            // Eight hex digits above 7FFFFFFF do not fit in an int, so parseInt throws and the
            // remaining fields of this payload are skipped.
            int C1 = Integer.parseInt(Utils.flipHEX(data_ODOMETER), 16);
            // Each unit counts as 0.005: a parsed 200000 gives 1000.0 before ConvertKmToMiles is
            // applied.
            double ODOMETER = (C1 * 0.005);
            ODOMETER = Utils.ConvertKmToMiles(ODOMETER);
            stringForLog += " ODO: " + ODOMETER;
            if (ODOMETER >= 0.0 && ODOMETER < 1E07)
                ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(ODOMETER));
            Log.i(TAG, "odometer: " + ODOMETER);

            String data_ENGINE_HOURS = data.substring(offset + 32, offset + 40);
            int B0 = Integer.parseInt(Utils.flipHEX(data_ENGINE_HOURS), 16);
            // The raw value counts seconds: 7200 gives 2.0 hours.
            double ENGINE_HOURS = B0/3600.0;
            stringForLog += " ENG: " + ENGINE_HOURS;
            if (ENGINE_HOURS >= 0.0 && ENGINE_HOURS < 9.999999E06)
                ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(ENGINE_HOURS));
            Log.i(TAG, "engine hours: " + ENGINE_HOURS);

            String data_RPM = data.substring(offset + 50, offset + 54);
            int C6 = Integer.parseInt(Utils.flipHEX(data_RPM), 16);
            // The raw value is in quarter-RPM units: 6000 gives 1500.0. Only values under 4000 are
            // published.
            double RPM = (C6 * 0.25);
            stringForLog += " RPM: " + RPM;
            if (RPM >= 0.0 && RPM < 4000.0)
                ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(RPM), false);
            Log.i(TAG, "RPM: " + RPM);

            String data_IGNITION = data.substring(offset + 40, offset + 42);
            int B3 = Integer.parseInt(Utils.flipHEX(data_IGNITION), 16);
            int IGNITION = B3;
            stringForLog += " IGNITION: " + IGNITION;
            // Any non-zero value counts as engine on; unlike the other fields, this one has no
            // range check.
            ECMDataManager.getInstance().OnEngineState(IGNITION > 0);
            Log.i(TAG, "IGNITION: " + IGNITION);

            if (!"ECM data:".equals(stringForLog)) {
                Utils.CreateECMLogFile(stringForLog);
            }

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".processData: ", e.getMessage());
        }
    }

    /**
     * Passes autoConnect false to connectGatt. A null device leaves the current GATT object
     * untouched.
     */
    public void connect(BluetoothDevice device) {
        if (device != null)
            mBluetoothGatt = device.connectGatt(MyApplication.GetAppContext(), false, BlueLinkGattBluetooth.getInstance().mGattCallback);

    }

    /**
     * A local disconnect cleans up at once instead of waiting for the callback. If a DISCONNECTED
     * callback still arrives, it finds mBluetoothGatt null and only resets the state and polling.
     */
    public void disconnect() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            connectionState = BluetoothProfile.STATE_DISCONNECTED;
            if (handler != null)
                handler.removeCallbacks(mRunnable);
        }
    }

    /**
     * A pending connection counts as connected, so this can return true before services are
     * discovered.
     */
    public boolean isConnected() {
        return (mBluetoothGatt != null
                && (connectionState == BluetoothProfile.STATE_CONNECTED
                || connectionState == BluetoothProfile.STATE_CONNECTING));
    }
}
