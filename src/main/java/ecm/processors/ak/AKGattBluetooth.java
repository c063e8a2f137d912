/*
 * Runs a credit-based UART link over Bluetooth LE GATT to a vehicle data adapter and turns its
 * text lines into engine readings. The chain starts with connect(), then moves through GATT
 * callbacks: connection, then service discovery, then subscriptions to the TX-credits and TX
 * characteristics, then a grant of receive credits. Each step is started only from the callback
 * that ends the step before it. Incoming TX notifications are put together into CRLF-terminated
 * lines, parsed by processData and passed to ECMDataManager. A single instance and the static GATT
 * handle and connection state are shared by the callback and the static disconnectDevice().
 */
package ecm.processors.ak;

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

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import utils.MyApplication;
import utils.Utils;

/**
 * Lazily created singleton; connect() always registers the singleton's callback, so every GATT
 * event updates that one instance's credit and subscription state.
 */
public class AKGattBluetooth {

    private static final String TAG = "AKGattBluetooth";
    /**
     * Set on the first getInstance() call; disconnectDevice() resets fields on this object only
     * when it exists.
     */
    private static AKGattBluetooth instance;

    /**
     * Static and updated from the GATT callback; isConnected() reads it together with
     * mBluetoothGatt.
     */
    private static int connectionState = BluetoothProfile.STATE_DISCONNECTED;
    private boolean mTxSubscribed;
    private boolean mTxCreditsSubscribed;

    /**
     * Receive credits this side has granted to the peripheral and not yet used: raised to
     * CREDIT_BUFFER_RX_SIZE by each grant and lowered by one per TX notification.
     */
    private int mLocalCredits;
    /**
     * Write credits reported by the peripheral: added to on each TX-credits indication, capped at
     * CREDIT_BUFFER_RX_SIZE, and lowered by one on each completed RX write.
     */
    private int mRemoteCredits;
    private BluetoothGattCharacteristic mTxCreditsCharacteristic;
    private BluetoothGattCharacteristic mTxCharacteristic;
    private BluetoothGattCharacteristic mRxCreditsCharacteristic;
    private BluetoothGattCharacteristic mRxCharacteristic;

    private static final UUID UART_RX_UUID         = UUID.fromString("00000001-0000-1000-8000-008025000000"); // Central writes UART data here
    private static final UUID UART_TX_UUID         = UUID.fromString("00000002-0000-1000-8000-008025000000"); // Peripheral sends UART data here via notifications
    private static final UUID UART_RX_CREDITS_UUID = UUID.fromString("00000003-0000-1000-8000-008025000000"); // Central grants receive credits to the peripheral, writes.
    private static final UUID UART_TX_CREDITS_UUID = UUID.fromString("00000004-0000-1000-8000-008025000000"); // Peripheral reports its credits to the central, indications.
    private static final UUID SERVICE_UUID         = UUID.fromString("0000FEFB-0000-1000-8000-00805F9B34FB");

    private static final UUID CCC_BITS_UUID = UUID.fromString("00002902-0000-1000-8000-00805F9B34fB");

    /**
     * Holds received text after the last CRLF until a later chunk completes the line; emptied on
     * disconnect.
     */
    private String line = "";
    /**
     * While true, the next TX notification first sends the reset command; it starts true and is
     * set back to true by either disconnect path.
     */
    private boolean needReset = true;

    // GATT callback implementation.
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Exceptions from this handler are reported to Crashlytics and are not rethrown into
            // the Bluetooth stack.
            try {
                switch (newState) {
                    case BluetoothProfile.STATE_CONNECTED:
                        Log.i(TAG, "STATE_CONNECTED");
                        // Discovery is started only on a successful connect, and local credits
                        // start from zero so the first grant is the full 64.
                        if(status == BluetoothGatt.GATT_SUCCESS) {
                            mLocalCredits = 0;
                            connectionState = BluetoothProfile.STATE_CONNECTED;
                            mBluetoothGatt.discoverServices();
                        }
                        break;

                    case BluetoothProfile.STATE_CONNECTING:
                        if(status == BluetoothGatt.GATT_SUCCESS) {
                            connectionState = BluetoothProfile.STATE_CONNECTING;
                        }
                        break;

                    case BluetoothProfile.STATE_DISCONNECTING:
                        connectionState = BluetoothProfile.STATE_DISCONNECTING;
                        break;

                    // Clears all per-connection state and closes the handle so that a later
                    // connect() builds a fresh GATT client and runs the whole subscribe-and-grant
                    // sequence again.
                    case BluetoothProfile.STATE_DISCONNECTED:
                        Log.i(TAG, "STATE_DISCONNECTED");
                        connectionState = BluetoothProfile.STATE_DISCONNECTED;
                        mLocalCredits = 0;
                        mRemoteCredits = 0;
                        needReset = true;
                        line = "";

                        if (mBluetoothGatt != null) {
                            mBluetoothGatt.close();
                            mBluetoothGatt = null;
                        }

                        mTxCharacteristic = null;
                        mTxCreditsCharacteristic = null;
                        mRxCharacteristic = null;
                        mRxCreditsCharacteristic = null;
                        mTxSubscribed = false;
                        mTxCreditsSubscribed = false;
                        break;
                }
            }
            catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".onConnectionStateChange(): ", ex.getMessage());
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.i(TAG, "OnServicesDiscovered");
            // Only characteristics inside the UART service UUID are kept; a matching UUID in any
            // other service is ignored.
            if (status == BluetoothGatt.GATT_SUCCESS) {

                for (BluetoothGattService service : gatt.getServices()) {
                    if (service.getUuid().equals(SERVICE_UUID)) {
                        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                            if (characteristic.getUuid().equals(UART_TX_CREDITS_UUID))
                                mTxCreditsCharacteristic = characteristic;
                            else if (characteristic.getUuid().equals(UART_TX_UUID))
                                mTxCharacteristic = characteristic;
                            else if (characteristic.getUuid().equals(UART_RX_CREDITS_UUID))
                                mRxCreditsCharacteristic = characteristic;
                            else if (characteristic.getUuid().equals(UART_RX_UUID)) {
                                mRxCharacteristic = characteristic;
                                // Outgoing UART data on RX is written without response.
                                mRxCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                            }
                        }
                    }
                }

                // The handshake continues only when all four characteristics were found; otherwise
                // nothing more happens on this connection.
                if (null == mTxCharacteristic ||
                        null == mTxCreditsCharacteristic ||
                        null == mRxCharacteristic || null == mRxCreditsCharacteristic) {
                } else
                    csServiceDiscovered();

            } else {
                mTxCharacteristic = mTxCreditsCharacteristic = null;
            }

        }


        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor,
                                      int status) {
            BluetoothGattCharacteristic chr = descriptor.getCharacteristic();
            // Each successful CCC write moves the handshake one step forward: TX-credits
            // indications lead to the TX subscription, and TX notifications lead to the credit
            // grant.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (chr.getUuid().equals(UART_TX_UUID)) {
                    mTxSubscribed = true;
                    csTxSubscribed();
                } else if (chr.getUuid().equals(UART_TX_CREDITS_UUID)) {
                    mTxCreditsSubscribed = true;
                    csTxCreditsSubscribed();
                }
            } else if (chr.getUuid().equals(UART_TX_CREDITS_UUID)) {
                mTxCreditsSubscribed = false;
            }

        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {

            // A completed RX-credits write finishes the grant; each completed RX data write uses
            // up one remote credit.
            if (characteristic.getUuid().equals(UART_RX_CREDITS_UUID)) {
                onRxCredits(status);
            } else if (characteristic.getUuid().equals(UART_RX_UUID)) {
                onRemoteWriteCompletion();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            try {
                if (characteristic.getUuid().equals(UART_TX_UUID)) {
                    if (needReset) {
                        // The reset command is sent once per connection, on the first TX
                        // notification. Its write completion also goes through
                        // onRemoteWriteCompletion and lowers mRemoteCredits.
                        mRxCharacteristic.setValue("AT$REST=2\r\n");
                        mBluetoothGatt.writeCharacteristic(mRxCharacteristic);
                        needReset = false;
                    }

                    byte[] data = characteristic.getValue();
                    Log.i(TAG, new String(data, StandardCharsets.UTF_8));

                    // Empty notifications add no text, but onDataReceived below still counts them
                    // against the local credits.
                    if(data.length > 0) {

                            // Uses the platform default charset, not the explicit UTF-8 used for
                            // the log line above.
                            String stream = new String(data, 0, data.length);

                            line += stream;

                            // Chunks are joined until a CRLF appears. Each complete line up to a
                            // CRLF is trimmed and parsed; any text after the last CRLF is kept for
                            // the next chunk.
                            int end;
                            while ((end = line.indexOf("\r\n")) >= 0) {
                                processData(line.substring(0, end).trim());
                                line = line.substring(end + 2);
                            }
                        }

                    // Each TX notification uses one granted credit, whether it held a whole line,
                    // part of a line, or nothing.
                    onDataReceived();
                } else if (characteristic.getUuid().equals(UART_TX_CREDITS_UUID)) {
                    // The indication's value is read back from the stored TX-credits
                    // characteristic, not from the array handed to onRemoteCreditNotification.
                    onRemoteCreditNotification(characteristic.getValue());
                }
            }
            catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".onCharacteristicWrite(): ", ex.getMessage());
            }
        }

    };

    /**
     * Skips the TX-credits subscription when it is already flagged and goes straight to the next
     * step. This keeps to one outstanding GATT operation at a time, which Android's GATT client
     * needs.
     */
    private void csServiceDiscovered() {
        if (mTxCreditsSubscribed)
            csTxCreditsSubscribed();
        else
            subscribeTxCredits();
    }

    /**
     * The TX subscription is requested only after the TX-credits descriptor write has been
     * confirmed, never at the same time.
     */
    private void csTxCreditsSubscribed() {
        if (mTxSubscribed)
            csTxSubscribed();
        else
            subscribeTx();
    }

    // Notifications (including connection, indications, and credit exchange) enabled.
    private void csTxSubscribed() {
        // The last handshake step: once both subscriptions are in place, the peripheral gets its
        // receive credits. The completion arrives in onRxCredits.
        mTxCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        grantLocalCredits();
    }

    // Local credits granted and remote credits available; set write types for UART traffic.
    private void csConnected() {
        // Reached only from onRxCredits after a successful grant while the peripheral has already
        // reported nonzero credits.
        mTxCreditsCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        mTxCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
    }

    private boolean subscribeTxCredits() {
        // The credit characteristic must already be set by onServicesDiscovered; only a missing
        // GATT handle is checked. Success is reported through onDescriptorWrite.
        if (null == mBluetoothGatt)
            return false;

        mBluetoothGatt.setCharacteristicNotification(mTxCreditsCharacteristic, true);

        mTxCreditsCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        BluetoothGattDescriptor descriptor = mTxCreditsCharacteristic.getDescriptor(CCC_BITS_UUID);
        // Indications are used here, so each credit report from the peripheral is acknowledged,
        // unlike the data notifications enabled in subscribeTx.
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        return mBluetoothGatt.writeDescriptor(descriptor);
    }

    private boolean subscribeTx() {
        if (null == mBluetoothGatt)
            return false;

        mBluetoothGatt.setCharacteristicNotification(mTxCharacteristic, true);

        mTxCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        BluetoothGattDescriptor descriptor = mTxCharacteristic.getDescriptor(CCC_BITS_UUID);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        return mBluetoothGatt.writeDescriptor(descriptor);
    }

    /**
     * Receive window in credits. A grant tops the outstanding count back up to this value, and
     * remote credits are capped at it.
     */
    private static final int CREDIT_BUFFER_RX_SIZE = 64;

    private boolean grantLocalCredits() {

        // Grants only the shortfall. For example, with 16 still outstanding, credits = 48 and
        // mLocalCredits returns to 64. On a fresh connection it is 0, so the full 64 is sent. The
        // value always fits in the single byte written.
        int credits = CREDIT_BUFFER_RX_SIZE - mLocalCredits;
        mLocalCredits += credits;

        byte[] value = new byte[] {(byte) (credits & 0xFF)};
        mRxCreditsCharacteristic.setValue(value);
        return mBluetoothGatt.writeCharacteristic(mRxCreditsCharacteristic);
    }

    /**
     * A failed write or zero remote credits leaves the link without calling csConnected. A later
     * credit indication sets the same write types.
     */
    private void onRxCredits(int status) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
        } else if (mRemoteCredits == 0) {
        } else {
            csConnected();
        }
    }

    private void onDataReceived() {
        // Replenish credits if there're less than small credit threshold
        if ((--mLocalCredits) <= (CREDIT_BUFFER_RX_SIZE / 4)) {
            grantLocalCredits();
        }
    }

    private void onRemoteCreditNotification(byte[] value) {
        byte data_array[] = mTxCreditsCharacteristic.getValue();
        // The first byte is added as a Java byte, so values from 0 to 127 add as written. The sum
        // is then clipped: 60 held plus 10 reported gives 70, stored as 64.
        int credits = data_array[0];
        mRemoteCredits += credits;

        if (mRemoteCredits > CREDIT_BUFFER_RX_SIZE) {
            mRemoteCredits = CREDIT_BUFFER_RX_SIZE;
        }

        mTxCreditsCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        mTxCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
    }

    private void onRemoteWriteCompletion() {
        // Runs for every RX write completion, including the reset command, with no lower bound at
        // zero.
        --mRemoteCredits;
        Log.i(TAG, "Remote credits" + String.valueOf(mRemoteCredits));
    }

    public void connect (BluetoothDevice bluetoothDevice){
        if(bluetoothDevice != null) {
                // autoConnect is false, so this is a direct connection attempt. The returned
                // handle replaces any earlier one without closing it.
                mBluetoothGatt = bluetoothDevice.connectGatt(MyApplication.GetAppContext(), false, getInstance().mGattCallback);
        }
    }

    private static BluetoothGatt mBluetoothGatt = null;

    /**
     * Not synchronized; creation is lazy on first use, and any exception is reported and null
     * returned if creation failed.
     */
    public static AKGattBluetooth getInstance() {
        try {
            if (instance == null) {
                instance = new AKGattBluetooth();
            }
        }
        catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getInstance(): ", ex.getMessage());
        }

        return instance;
    }

    public boolean isConnected() {
        if (mBluetoothGatt == null)
            return false;

        // Counts a connection in progress as connected, as long as a GATT handle exists.
        if (connectionState != BluetoothProfile.STATE_CONNECTED && connectionState != BluetoothProfile.STATE_CONNECTING)
            return false;

        return true;
    }

    /**
     * Closes the handle at once instead of waiting for the disconnect callback. That callback may
     * then find mBluetoothGatt already null. Local credits and the partial line buffer are not
     * reset here.
     */
    public static void disconnectDevice() {
        if (mBluetoothGatt == null)
            return;
        mBluetoothGatt.disconnect();
        mBluetoothGatt.close();
        mBluetoothGatt = null;
        connectionState = BluetoothGatt.STATE_DISCONNECTED;
        if (instance != null) {
            instance.mRemoteCredits = 0;
            instance.needReset = true;
            instance.mTxSubscribed = false;
            instance.mTxCreditsSubscribed = false;
        }
    }

    /**
     * Parses one comma-separated line. Field 22 decides the layout: a "%CI" field lists value
     * codes whose values follow in fields 23 onward. Any other field 22 is read as a fixed layout
     * of RPM, speed, odometer, engine hours and VIN. Readings outside their ranges are dropped.
     * Any parse or index exception skips the log-file write and is reported instead.
     */
    private static void processData(String data) {

        try {
            double engHours = 0;
            double odometer = 0;

            String ecmLogData = "ECM data:";

            if(data != null && data.length() > 0) {
                String[] dataTokens = data.split(",");

                // Lines with 22 or fewer fields produce no readings, but the bare log prefix is
                // still written.
                if (dataTokens.length > 22) {

                    if (dataTokens[22].startsWith("%CI")) {
                        // Dropping the leading '%' and splitting gives ["CI", code1, code2, ...].
                        // So the code at index i pairs with field i + 22. For example, "%CI%RP%SM"
                        // pairs RP with field 23 and SM with field 24.
                        String[] commands = dataTokens[22].substring(1).split("%");

                        // If there are fewer value fields than codes, dataTokens[i + 22] throws,
                        // and the readings sent before that point stay sent.
                        for(int i = 1; i < commands.length; i++) {

                            String tok = commands[i];
                            int rpm, speed;
                            String data_tok = dataTokens[i + 22];

                            switch (tok) {

                                case "RP":
                                case "JH2":

                                    // Raw units of 0.125 rpm, truncated. A value of 8000 gives
                                    // 1000 rpm; anything at or above 4000 rpm is dropped.
                                    rpm = (int) (0.125 * Integer.parseInt(data_tok));

                                    if (rpm >= 0 && rpm < 4000) {

                                        ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), true);

                                        ecmLogData += " RPM = " + rpm;

                                    }

                                    break;

                                case "ZH3":

                                    rpm = (int) (0.25 * Integer.parseInt(data_tok));

                                    if (rpm >= 0 && rpm < 4000) {

                                        ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), true);

                                        ecmLogData += " RPM = " + rpm;

                                    }

                                    break;

                                case "JH1":
                                case "SM":

                                    // Raw units of 1/256 km/h, converted to mph and truncated. A
                                    // value of 25600 is 100 km/h before conversion. Only 0 to 120
                                    // mph is passed on.
                                    speed = (int) Utils.ConvertKmhToMPH(1.0/256.0 * Double.valueOf(data_tok));

                                    if (speed >= 0 && speed <= 120) {

                                        ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(speed));

                                        ecmLogData += " SPEED = " + speed;

                                    }

                                    break;

                                case "ZO6":

                                    // Raw units of 0.5, with no mph conversion, and the same 0 to
                                    // 120 range check.
                                    speed = (int) (0.5 * Double.valueOf(data_tok));

                                    if(speed >= 0 && speed <= 120) {
                                        ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(speed));
                                        ecmLogData += " SPEED = " + speed;
                                    }
                                    break;

                                case "VN":
                                case "JS1":
                                case "ZS1":

                                    String vin;

                                    // Needs at least 17 characters and keeps only the first 17.
                                    if (data_tok != null && data_tok.length() > 16) {

                                        vin = data_tok.substring(0, 17);

                                        ECMDataManager.getInstance().OnVIN(new ECMStringValue(vin));
                                    }
                                    break;

                                case "JL3":

                                    // The odometer is converted from km and is logged even when
                                    // out of range. ZL2 below scales by 0.1 instead, with no unit
                                    // conversion.
                                    odometer = Utils.ConvertKmToMiles(Double.valueOf(data_tok));

                                    if (odometer >= 1.0 && odometer < 10000000.0) {

                                        ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odometer));

                                    }

                                    ecmLogData += " ODO = " + odometer;
                                    break;

                                case "ZL2":

                                    odometer= 0.1 * Double.valueOf(data_tok);

                                    if(odometer >= 1.0 && odometer < 10000000.0) {

                                        ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odometer));

                                    }

                                    ecmLogData += " ODO = " + odometer;
                                    break;

                                case "JL2":
                                case "ZL4":

                                    // Raw units of 0.05 hours, truncated to whole hours. A value
                                    // of 12345 gives 617.25, which becomes 617. Values below 1
                                    // hour are not sent.
                                    engHours = (int)(0.05 * Integer.parseInt(data_tok));

                                    if (engHours >= 1.0 && engHours < 100000.0) {

                                        ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(engHours));

                                    }

                                    ecmLogData += " ENG_HOURS = " + engHours;
                                    break;

                            }
                       }

                    } else {
                        // Fixed layout: field 22 is RPM, with the same 0.125 scaling and range as
                        // the RP code. Each later field is read only if the line is long enough.
                        int rpm = (int) (0.125 * Integer.parseInt(dataTokens[22]));


                        if (rpm >= 0 && rpm < 4000) {

                            ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), true);

                            ecmLogData = "ECM data: RPM = " + rpm;
                        }

                        if (dataTokens.length > 23) {

                            // Integer division truncates to whole km/h before the range check. The
                            // check is done in km/h (below 250), and the value is converted to mph
                            // only when sent; the log shows km/h.
                            int speed = Integer.parseInt(dataTokens[23]) / 256;

                            if (speed >= 0 && speed < 250) {

                                ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(Utils.ConvertKmhToMPH(speed)));

                                ecmLogData += " SPEED = " + speed;

                            }

                            if (dataTokens.length > 24) {

                                odometer = Utils.ConvertKmToMiles(Integer.parseInt(dataTokens[24]));

                                if (odometer >= 1.0 && odometer < 10000000.0) {

                                    ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odometer));

                                }

                                ecmLogData += " ODO = " + odometer;

                                if (dataTokens.length > 25) {

                                    // Multiplies by 0.05 and truncates. A value of 20 gives
                                    // exactly 1 hour, the smallest that is sent.
                                    engHours = (int)(Integer.parseInt(dataTokens[25]) * 0.05);

                                    if (engHours >= 1.0 && engHours < 100000.0) {
                                        ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(engHours));
                                    }

                                    ecmLogData += " ENG_HOURS = " + engHours;

                                    if (dataTokens.length > 26) {

                                        String vin = dataTokens[26];

                                        if (vin != null && vin.length() > 15) {

                                            // Accepts 16 or more characters and turns '*' padding
                                            // into spaces, then trims them, so the stored VIN can
                                            // be shorter than 17 characters.
                                            vin = vin.replace('*', ' ').trim();

                                            ECMDataManager.getInstance().OnVIN(new ECMStringValue(vin));

                                        }

                                    }
                                }

                            }

                        }
                    }
                }
            }

            // Runs once per parsed line, even when no reading was accepted, and is skipped only
            // when parsing throws.
            Utils.CreateECMLogFile(ecmLogData);
        }
        catch (Exception ex) { Utils.SendErrorToFirebaseCrashlytics("AKSdkDriver.processData: ", ex.getMessage()); }

    }

}
