/*
 * Connects to a Bluetooth LE device over GATT and sends it a fixed sequence of three request
 * writes. It then decodes the notifications the device sends back into odometer, RPM, engine
 * hours, VIN and speed values for ECMDataManager. open() starts the connection, and the callback
 * then discovers services, turns on notifications and chains the writes, each one starting only
 * after the previous one reports success. Incoming bytes go to dataVNA, which rebuilds frames
 * across notifications in static fields and passes complete frames of the right type to
 * processData. The client, device, connection state and frame state are all static, so every
 * instance shares them.
 */
package ecm.processors.vna;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;

import java.util.UUID;

import utils.MyApplication;
import utils.Utils;

public class VNAGattBluetoothDriver {

    private static final String TAG = VNAGattBluetoothDriver.class.getSimpleName();
    /**
     * Set by open() and cleared by close() or by the disconnect callback; isOpen() only tests it
     * for null.
     */
    private static BluetoothGatt mBluetoothGatt;
    /**
     * Static, so each new instance replaces the device that open() connects to.
     */
    private static BluetoothDevice device;
    private static final UUID SERVICE_UUID = UUID.fromString("4439C0C0-BD26-11E4-AAA3-0002A5D5C51B");
    private static final UUID VNA_UUID =     UUID.fromString("F8287520-BD28-11E4-B64D-0002A5D5C51B");
    private static final UUID VNA2_UUID =    UUID.fromString("C188C680-BD2A-11E4-BC8D-0002A5D5C51B");
    /**
     * The values 0 and 2 are the same as BluetoothProfile.STATE_DISCONNECTED and STATE_CONNECTED,
     * which is what lets setConnectionState store them as they arrive.
     */
    private static final int STATE_DISCONNECTED = 0;
    private static int connectionState = STATE_DISCONNECTED;
    private static final int STATE_CONNECTED = 2;
    private static String vnaMessage = "";
    /**
     * Expected frame length in bytes. Until a frame's header has been read, the previous frame's
     * value still caps the message, or 65535 at start.
     */
    private static int vnaTotalDataLen = 65535;
    private static boolean vnaEscapeSequence = false;
    private static boolean vnaSkipData = false;

    public VNAGattBluetoothDriver(BluetoothDevice dev) {
        device = dev;
    }

    public boolean open() {
        // With autoConnect true, the platform connects when the device becomes available. The
        // result arrives later through mGattCallback, and this method returns true without waiting
        // for it.
        mBluetoothGatt = device.connectGatt(MyApplication.GetAppContext(), true, mGattCallback);
        return true;
    }

    /**
     * True from open() until the client is cleared. It does not mean the link
     * is up.
     */
    final public boolean isOpen() {
        return mBluetoothGatt != null;
    }

    /**
     * Asks for a disconnect. With a link up, the client is closed and cleared later, in the
     * STATE_DISCONNECTED callback; otherwise it is closed and cleared here.
     */
    public final boolean close() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            if (connectionState != STATE_CONNECTED) {
                mBluetoothGatt.close();
                mBluetoothGatt = null;
            }
        }
        return true;
    }

    private static final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        // Index of the next request to write: 0, 1 or 2, then 3 once the chain is done.
        private int mState = 0;
        private void reset() { mState = 0; }
        private void advance() { mState++; }

        // Writes the request chosen by mState to the VNA2 characteristic. At mState 3 or higher no
        // string is chosen, so nothing is written and the write chain stops.
        private void EnableCharacteristic(BluetoothGatt gatt) {
            try {
                BluetoothGattService service = gatt.getService(SERVICE_UUID);
                if (service != null) {

                    BluetoothGattCharacteristic vnaCharacteristic = service.getCharacteristic(VNA2_UUID);
                    if (vnaCharacteristic != null) {
                        gatt.setCharacteristicNotification(vnaCharacteristic, true);
                        String StreamString = "";
                        switch (mState) {
                            case 0:
                                StreamString = "C00006010000F00405"; // F004
                                break;
                            case 1:
                                StreamString = "C00006010000FEE01B"; // FEE0
                                break;
                            case 2:
                                StreamString = "C00006010000FEC13A"; // FEC1
                                break;
                        }
                        if(StreamString.length() > 0) {
                            int len = StreamString.length();
                            byte[] StreamData = new byte[len / 2];
                            // Each pair of hex digits becomes one byte, so the 18-character
                            // strings give 9 bytes.
                            for (int i = 0; i < len; i += 2) {
                                StreamData[i / 2] = (byte) ((Character.digit(StreamString.charAt(i), 16) << 4)
                                        + Character.digit(StreamString.charAt(i+1), 16));
                            }
                            vnaCharacteristic.setValue(StreamData);
                            mBluetoothGatt.setCharacteristicNotification(vnaCharacteristic, true);
                            // When this write succeeds, onCharacteristicWrite advances mState and
                            // calls this method again for the next request.
                            mBluetoothGatt.writeCharacteristic(vnaCharacteristic);
                        }
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG+".EnableCharacteristic", ex.getMessage());
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            try {
                // Acts on gatt, the client this callback belongs to. Any exception here is logged.
                switch (newState) {
                    default:
                        Log.i(TAG+".mGattCallback","STATE_OTHER: " + String.valueOf(newState));
                    break;
                    case BluetoothProfile.STATE_CONNECTED:
                        setConnectionState(STATE_CONNECTED);
                        Log.i(TAG+".mGattCallback", "Connected to GATT server.");
                        // Services must be discovered before the getService lookups in
                        // onServicesDiscovered can find anything.
                        gatt.discoverServices();
                    break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                        setConnectionState(STATE_DISCONNECTED);
                        // Closing here finishes a close() that was made while connected. The field
                        // is cleared only if it still holds this client, so a client from a later
                        // open() is kept.
                        gatt.close();
                        if (mBluetoothGatt == gatt) {
                            mBluetoothGatt = null;
                        }
                    break;
                }
            } catch (Exception ex) {
                Log.e(TAG+".mGattCallback", "onConnectionStateChange failed", ex);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            try {
                switch (status) {
                    case BluetoothGatt.GATT_SUCCESS:
                        BluetoothGattService service = gatt.getService(SERVICE_UUID);
                        if (service != null) {
                            BluetoothGattCharacteristic vnaCharacteristic = service.getCharacteristic(VNA_UUID);
                            if (vnaCharacteristic != null) {
                                // Notifications on the VNA characteristic carry the data frames
                                // that dataVNA reads.
                                gatt.setCharacteristicNotification(vnaCharacteristic, true);
                            }
                            // Each discovery restarts the request chain at the first request.
                            reset();
                            EnableCharacteristic(gatt);
                        }
                        break;
                    default:
                        Log.w(TAG+".onServicesDiscovered", "onServicesDiscovered received: " + status);
                        break;
                }
            } catch (Exception ex) {
                Log.e(TAG+".onServicesDiscovered", ex.getMessage());
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic, int status) {
            try {
                // Only a successful write moves on to the next request. A failed write ends the
                // chain until the next service discovery.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    advance();
                    EnableCharacteristic(gatt);
                } else {
                    Log.i(TAG+".onCharacteristicWrite", "Callback: Error writing GATT Characteristic: " + status);
                }
            } catch (Exception ex) {
                Log.e(TAG+".onDescriptorWrite", ex.getMessage());
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            try {
                byte[] data = characteristic.getValue();
                Log.w(TAG+".Data", Utils.bytesToHex(data));
                // Only the VNA characteristic's data is decoded; any other notification, such as
                // one from VNA2, is only logged.
                if (characteristic.getUuid().equals(VNA_UUID)) {
                    dataVNA(data);
                }
            } catch (Exception e) {
            }
        }

    };

    /**
     * Frames are delimited by C0, with DB DC standing for C0 and DB DD standing for DB. The frame
     * state is kept between calls, so a frame split across two notifications is joined.
     */
    private static void dataVNA(byte[] Data) {
        try {
            // Works on local copies and stores them back after the loop, so an exception midway
            // leaves the stored state as it was before this call.
            String Message = vnaMessage;
            int TotalDataLen = vnaTotalDataLen;
            boolean EscapeSequence = vnaEscapeSequence;
            boolean SkipData = vnaSkipData;
            String TheByte;
            int length = Data.length;
            for (int i = 0; i < length; i++) {
                TheByte = Utils.byteToHex(Data[i]);
                switch (TheByte) {
                    case "C0":
                        // A C0 starts a new frame, drops any partial one and ends any skip.
                        Message = "";
                        SkipData = false;
                        break;
                    default:
                        if (!SkipData) {
                            if(TheByte.equals("DB")) {
                                EscapeSequence = true;
                            } else {
                                if (EscapeSequence) {
                                    switch (TheByte) {
                                        case "DC":
                                            TheByte = "C0";
                                            break;
                                        case "DD":
                                            TheByte = "DB";
                                            break;
                                        default:
                                            // Unknown escape: ignore the rest of the frame until the next C0
                                            SkipData = true;
                                            break;
                                    }
                                    EscapeSequence = false;
                                }
                                // Bytes beyond the expected length are not appended.
                                if (Message.length() < TotalDataLen * 2)
                                    Message += TheByte;
                                // Header: two length bytes followed by the SAD ID
                                if (Message.length() == 4) { // First 2 bytes = data length
                                    // The frame length is the sum of the two header bytes plus 2.
                                    // For example, header 00 10 gives 2 + 0 + 16 = 18 bytes, so
                                    // the frame is complete at 36 hex characters.
                                    TotalDataLen = 2 + (Integer.parseInt(Message.substring(0, 2), 16) + Integer.parseInt(Message.substring(2, 4), 16));
                                }
                                if (Message.length() == TotalDataLen * 2) {
                                    // Only frames whose third byte is 06 are decoded; the others
                                    // are dropped.
                                    if (Message.length() > 6 && Message.substring(4, 6).equals("06")) {
                                        processData(Message);
                                    }
                                    // Clearing the message lets the next frame begin without a C0.
                                    // TotalDataLen keeps this frame's value until the next header
                                    // is read.
                                    Message = "";
                                }
                            }
                        }
                        break;
                }
            }
            vnaMessage = Message;
            vnaTotalDataLen = TotalDataLen;
            vnaEscapeSequence = EscapeSequence;
            vnaSkipData = SkipData;
        } catch(Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ProcessData.dataVNA: ", ex.getMessage());
        }
    }

    private static void processData(String Data) {
        try {
            double miles;
            // Hex characters 10 to 13, the frame's sixth and seventh bytes, pick the decoder. Any
            // value not listed leaves myCase at -1, and nothing is reported.
            String ProprietaryPDUD = Data.substring(10, 14);
            int myCase = -1;
            switch (ProprietaryPDUD) {
                case "F004":
                    myCase = 2;
                    break;
                case "FEC1":
                    myCase = 1;
                    break;
                case "FEE0":
                    myCase = 0;
                    break;
                case "FEE5":
                    myCase = 3;
                    break;
                case "FEEC":
                    myCase = 4;
                    break;
                case "FEF1":
                    myCase = 5;
                    break;
            }
            switch (myCase) {
                case 0:
                    // Takes four bytes from hex offset 28, passed through Utils.flipHEX, at 0.125
                    // km per count: 80000 counts give 10000 km, about 6213.7 miles. Values above
                    // 7FFFFFFF make parseInt throw, and the catch below reports it.
                    double ODO_km = 0.125 * Integer.parseInt(Utils.flipHEX(Data.substring(28,36)),16);
					miles = ODO_km / 1.60934;
                    // Values under 1 mile, or at or above 10,000,000, are dropped.
                    if(miles >= 1 && miles < 10000000)
						ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(miles));
                    break;
                case 1:
                    // 5 m per count, reported through OnOdometer like case 0. For example, 100000
                    // counts give 500 km, about 310.7 miles.
                    double TRIP_km = 0.005 * Integer.parseInt(Utils.flipHEX(Data.substring(20,28)),16);
                    miles = TRIP_km / 1.60934;
					if(miles >= 1 && miles < 10000000)
						ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(miles));
                    break;
                case 2:
                    // Takes two bytes at 0.125 rpm per count, truncated to an int: 12000 counts
                    // give 1500 rpm. Values of 4000 and up are dropped.
                    int rpm = (int)(0.125 * Integer.parseInt(Utils.flipHEX(Data.substring(26,30)),16));
					if(rpm >= 0 && rpm < 4000)
						ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm),true);
                    break;
                case 3:
                    // Counts at 0.05 hour each: 20000 counts give 1000 hours.
                    double engHours = 0.05 * Integer.parseInt(Utils.flipHEX(Data.substring(20,28)),16);
					if(engHours >= 1 && engHours < 100000)
						ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(engHours));
                    break;
                case 4:
                    // The VIN's characters follow the 10 header bytes, up to the checksum byte. The
                    // '*' delimiter and padding are trimmed.
                    String vin = Utils.hexToAscii(Data.substring(20, Data.length() - 2)).replace('*', ' ').trim();
					ECMDataManager.getInstance().OnVIN(new ECMStringValue(vin));
                    break;
                case 5:
                    // Integer division by 256 drops the fraction, so 25856 gives 101 km/h. Speeds
                    // above 120 km/h are not reported.
                    int Speed = Integer.parseInt(Utils.flipHEX(Data.substring(22,26)),16) / 256;
					if(Speed <= 120)
						ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(Utils.ConvertKmhToMPH(Speed)));
                    break;
            }
        } catch(Exception ex) {
            // This also catches substring errors from frames too short for the chosen decoder.
            Utils.SendErrorToFirebaseCrashlytics("ProcessData.processVNA: ", ex.getMessage());
        }
    }

    private static void setConnectionState(int cs) {
        // close() reads this to decide whether the client is closed there or in the disconnect
        // callback.
        connectionState = cs;
    }

}
