/*
 * Connects to a BLE device that offers a credit-based UART service, writes AT-style text commands
 * to it and turns its text replies into bus type, DTC and engine readings. After connect, the GATT
 * callback drives a fixed chain: it discovers services and caches four characteristics. It then
 * subscribes to TX credits and then to TX, and grants receive credits. Incoming TX notifications
 * are gathered into CRLF-terminated lines and handed to processData. processData routes each line
 * to bus-type detection, error handling, processDTCLine (results go to ConnectionManager) or
 * processECMLine (results go to ECMDataManager). All state lives in one shared instance and is
 * read and written by both the public methods and the callback.
 */
package ecm.processors.ax.ax11;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import ecm.connection.ConnectionManager;
import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import modelClasses.dtc.DTC;
import modelClasses.dtc.DTCItem;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

/**
 * Every field is per-instance, but getInstance hands out one object, so the callback and the
 * public methods share the buffer, bus type, credits and cached characteristics.
 */
public class AX11GattBluetooth {

    private static final String TAG = "AX11GattBluetooth";
    private static AX11GattBluetooth instance;

    /**
     * The RX characteristics are written by this class (command text and granted credits), and the
     * TX ones are subscribed to and notify received text and the device's credits.
     */
    private static final UUID UART_RX_UUID = UUID.fromString("00000001-0000-1000-8000-008025000000");
    private static final UUID UART_TX_UUID = UUID.fromString("00000002-0000-1000-8000-008025000000");
    private static final UUID UART_RX_CREDITS_UUID= UUID.fromString("00000003-0000-1000-8000-008025000000");
    private static final UUID UART_TX_CREDITS_UUID = UUID.fromString("00000004-0000-1000-8000-008025000000");
    /**
     * Only characteristics inside this service are cached in onServicesDiscovered; all others are
     * ignored.
     */
    private static final UUID SERVICE_UUID = UUID.fromString("0000FEFB-0000-1000-8000-00805F9B34FB");
    /**
     * This descriptor is written with the enable-indication or enable-notification value in
     * subscribeTxCredits and subscribeTx.
     */
    private static final UUID CCC_BITS_UUID = UUID.fromString("00002902-0000-1000-8000-00805F9B34fB");

    /**
     * Set from connectGatt's return value in connect, and nulled by disconnectDevice and by the
     * disconnected callback; most writes test it for null first.
     */
    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattCharacteristic mRxCharacteristic;
    private BluetoothGattCharacteristic mTxCharacteristic;
    private BluetoothGattCharacteristic mRxCreditsCharacteristic;
    private BluetoothGattCharacteristic mTxCreditsCharacteristic;

    private int connectionState = 0; // STATE_DISCONNECTED = 0; STATE_CONNECTING = 1; STATE_CONNECTED = 2; STATE_DISCONNECTING = 3;

    /**
     * These flags let csServiceDiscovered and csTxCreditsSubscribed skip a descriptor write that
     * has already succeeded in this session.
     */
    private boolean mTxCreditsSubscribed;
    private boolean mTxSubscribed;

    /**
     * Credits granted by the device: raised by TX-credit notifications (capped at 64) and lowered
     * once per completed RX write; only onRxCredits reads it, to test for zero.
     */
    private int mRemoteCredits;
    /**
     * Credits granted to the device: zeroed on connect and disconnect, topped up to 64 by
     * grantLocalCredits and lowered once per TX notification in onDataReceived.
     */
    private int mLocalCredits;

    /**
     * Holds the text after the last CRLF seen so far, so a line split across two notifications is
     * joined before parsing.
     */
    private String buffer = "";
    /**
     * Ordinal of Core.ECMBusType; it stays UNKNOWN until a "$OBDS=" reply arrives, and it selects
     * the DTC command and the DTC parsing branch.
     */
    private int busType;
    /**
     * True until the first TX notification of a session sends the reset command; it is set again
     * by both disconnect paths.
     */
    private boolean needReset = true;

    /**
     * Creates the instance lazily and sets busType to UNKNOWN explicitly, because the int field
     * would otherwise start at 0, which need not be that ordinal.
     */
    public static AX11GattBluetooth getInstance() {
        try {
            if (instance == null) {
                instance = new AX11GattBluetooth();
                instance.busType = Core.ECMBusType.UNKNOWN.ordinal();
            }
        } catch(Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getInstance(): ", e.getMessage());
        }

        return instance;
    }

    /**
     * Needs a live handle and a state of CONNECTING (1) or CONNECTED (2), so a pending connection
     * already counts as connected.
     */
    public boolean isConnected() {
        if (mBluetoothGatt != null && (connectionState == 2 || connectionState == 1))
        {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A null device does nothing and keeps any earlier handle; autoConnect is false, and the
     * callback comes from the singleton, so every event updates the shared fields.
     */
    public void connect(BluetoothDevice device) {
        if(device != null) {
            mBluetoothGatt = device.connectGatt(MyApplication.GetAppContext(), false, getInstance().mGattCallback);
        }
    }

    /**
     * close() right after disconnect() stops further callbacks, so the handle, the state, the
     * buffer, needReset and the subscription flags are cleared here. The credits and the
     * characteristic handles keep their values.
     */
    public void disconnectDevice() {
        if(mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            connectionState = 0;
            buffer = "";
            needReset = true;
            mTxSubscribed = false;
            mTxCreditsSubscribed = false;
        }

        // busType is reset even when there was no handle, so the next session queries the bus type
        // again.
        busType = Core.ECMBusType.UNKNOWN.ordinal();
    }

    /**
     * Does nothing unless service discovery has cached the RX characteristic; the reply comes back
     * asynchronously through a TX notification and reaches processDTCLine through processData.
     */
    public void getDTCCodes() {

        if (mBluetoothGatt != null) {
            if (mRxCharacteristic != null) {

                String readMessage = "AT$GDTC=2\r\n";

                // ODBII gets parameter 0, and every other bus type, UNKNOWN included, keeps
                // parameter 2.
                if (busType == Core.ECMBusType.ODBII.ordinal()) {
                    readMessage = "AT$GDTC=0\r\n";
                }

                // RX was set to write-without-response in onServicesDiscovered, and completion is
                // counted by onRemoteWriteCompletion.
                mRxCharacteristic.setValue(readMessage);
                mBluetoothGatt.writeCharacteristic(mRxCharacteristic);
            }
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            try {
                if(characteristic.getUuid().equals(UART_TX_UUID))   {
                    // The reset command goes out on the first TX notification, which can only
                    // arrive after the subscription chain has finished; clearing the flag keeps it
                    // to once per session.
                    if (needReset){
                        mRxCharacteristic.setValue("AT$REST=2\r\n");
                        mBluetoothGatt.writeCharacteristic(mRxCharacteristic);
                        needReset = false;
                    }

                    // The bus type query is sent again with every TX notification until a "$OBDS="
                    // reply sets busType.
                    if (busType == Core.ECMBusType.UNKNOWN.ordinal()) {
                        getBusType();
                    }

                    byte[] value = characteristic.getValue();

                    if (value.length > 0) {

                        // The bytes are decoded with the platform default charset.
                        String strValue = new String(value, 0, value.length);

                        buffer += strValue;

                        if (buffer.contains("\r\n")) {

                            // Split at the last CRLF, not the first. Everything before it is taken
                            // as one block, and the partial tail waits for the next
                            // notification. For example, "A\r\nB\r\nC" takes "A\r\nB" and keeps
                            // "C".
                            int idx = buffer.lastIndexOf("\r\n");
                            String allLines = buffer.substring(0, idx);
                            buffer = buffer.substring(idx + 2);

                            // The block may hold several CRLF-separated lines, and processData
                            // tests each of them separately.
                            for (String oneLine : allLines.split("\r\n")) {
                                processData(oneLine);
                            }
                        }
                    }
                    // Runs for every TX notification, including empty ones, so each notification
                    // uses up one local credit.
                    onDataReceived();
                }
                else if(characteristic.getUuid().equals(UART_TX_CREDITS_UUID)) {
                    onRemoteCreditNotification( characteristic.getValue());
                }
            } catch(Exception e) {
                // Any exception here, for example a null RX characteristic, is reported and
                // dropped, so one bad notification does not stop later ones.
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".onCharacteristicWrite(): ", e.getMessage());
            }
        }
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (characteristic.getUuid().equals(UART_RX_CREDITS_UUID)) {
                onRxCredits(status);
            } else if (characteristic.getUuid().equals(UART_RX_UUID)) {
                onRemoteWriteCompletion();
            }
        }
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            try {
                switch (newState) {
                    case BluetoothProfile.STATE_CONNECTED:
                        Log.i(TAG, "STATE_CONNECTED");
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            mLocalCredits = 0;
                            connectionState = BluetoothProfile.STATE_CONNECTED;
                            // Uses the stored handle, which connect assigned from connectGatt;
                            // onServicesDiscovered continues the chain.
                            mBluetoothGatt.discoverServices();
                        }
                        break;
                    case BluetoothProfile.STATE_CONNECTING:
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            connectionState = BluetoothProfile.STATE_CONNECTING;
                        }
                        break;

                    case BluetoothProfile.STATE_DISCONNECTING:
                        connectionState = BluetoothProfile.STATE_DISCONNECTING;
                        break;

                    case BluetoothProfile.STATE_DISCONNECTED:
                        Log.i(TAG, "STATE_DISCONNECTED");
                        connectionState = BluetoothProfile.STATE_DISCONNECTED;
                        // Credits and needReset are reset so the next session starts from zero,
                        // but buffer and busType are cleared only by disconnectDevice.
                        mLocalCredits = 0;
                        mRemoteCredits = 0;
                        needReset = true;

                        if (mBluetoothGatt != null) {
                            mBluetoothGatt.close();
                            mBluetoothGatt = null;
                        }
                        // All four cached characteristics are dropped, so getDTCCodes and
                        // getBusType do nothing until discovery runs again.
                        mTxCharacteristic = null;
                        mTxCreditsCharacteristic = null;
                        mRxCharacteristic = null;
                        mRxCreditsCharacteristic = null;

                        mTxSubscribed = false;
                        mTxCreditsSubscribed = false;

                        break;
                }
            } catch(Exception e) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".onConnectionStateChange(): ", e.getMessage());
            }
        }
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
            if(status == BluetoothGatt.GATT_SUCCESS) {
                if(characteristic.getUuid().equals(UART_TX_CREDITS_UUID)) {
                    mTxCreditsSubscribed = true;
                    csTxCreditsSubscribed();
                }
                else if(characteristic.getUuid().equals(UART_TX_UUID)) {
                    mTxSubscribed = true;
                    csTxSubscribed();
                }
            } else {
                if (characteristic.getUuid().equals(UART_TX_CREDITS_UUID)) {
                    mTxCreditsSubscribed = false;
                }
            }
        }
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.i(TAG, "OnServicesDiscovered");
            if(status == BluetoothGatt.GATT_SUCCESS) {
                for(BluetoothGattService service : gatt.getServices()) {
                    if(service.getUuid().equals(SERVICE_UUID)) {
                        for(BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                            if (characteristic.getUuid().equals(UART_TX_CREDITS_UUID)) {
                                mTxCreditsCharacteristic = characteristic;
                            }
                            else if (characteristic.getUuid().equals(UART_TX_UUID)) {
                                mTxCharacteristic = characteristic;
                            }
                            else if (characteristic.getUuid().equals(UART_RX_CREDITS_UUID)) {
                                mRxCreditsCharacteristic = characteristic;
                            }
                            else if (characteristic.getUuid().equals(UART_RX_UUID)) {
                                mRxCharacteristic = characteristic;
                                // RX writes need no acknowledgement from the device; their
                                // completions still reach onCharacteristicWrite.
                                mRxCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                            }
                        }
                    }
                }
                if (mTxCharacteristic != null && mTxCreditsCharacteristic != null && mRxCharacteristic != null && mRxCreditsCharacteristic != null) {
                    csServiceDiscovered();
                }
            } else {
                // After a failed discovery only the two TX handles are cleared, and the RX handles
                // keep any earlier value.
                mTxCharacteristic = null;
                mTxCreditsCharacteristic = null;
            }
        }
    };

    //Credits SERVICE SM
    private void csConnected() {
        mTxCreditsCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        mTxCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
    }
    /**
     * TX credits is subscribed before TX, and each later step is started from the previous
     * descriptor write's callback, so only one descriptor write is pending at a time.
     */
    private void csServiceDiscovered() {
        if(mTxCreditsSubscribed)
            csTxCreditsSubscribed();
        else
            subscribeTxCredits();
    }
    private void csTxCreditsSubscribed() {
        if(mTxSubscribed)
            csTxSubscribed();
        else
            subscribeTx();
    }
    /**
     * This is the last step of the chain; granting local credits lets the device start sending on
     * TX.
     */
    private void csTxSubscribed() {
        mTxCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        grantLocalCredits();
    }

    /**
     * The reply, "$OBDS=0" or "$OBDS=19", is matched in processData and sets busType.
     */
    private void getBusType() {
        if (mBluetoothGatt != null && mRxCharacteristic != null) {
            String readMessage = "AT$OBDS=?\r\n";
            mRxCharacteristic.setValue(readMessage);
            mBluetoothGatt.writeCharacteristic(mRxCharacteristic);
        }
    }

    /**
     * Tops the local credits up to 64 and sends the difference as one byte. For example, with 16
     * left it sends 48, and after the write is accepted the count becomes 64; at connect it sends
     * 64. If the write is refused the count stays as it was, so onDataReceived tries again on the
     * next notification.
     */
    private boolean grantLocalCredits() {
        int responseCredits = 64;
        int newCredits = responseCredits - mLocalCredits;
        byte[] val = new byte[1];
        val[0] = (byte)(newCredits & 0xff);
        mRxCreditsCharacteristic.setValue(val);
        boolean written = mBluetoothGatt.writeCharacteristic(mRxCreditsCharacteristic);
        if (written)
            mLocalCredits += newCredits;
        return written;
    }

    /**
     * Enables the notification locally and writes the indication value to the CCC descriptor; the
     * result arrives in onDescriptorWrite, and the method returns false only when there is no
     * handle.
     */
    private boolean subscribeTxCredits(){
        if(mBluetoothGatt == null)
            return false;
        mBluetoothGatt.setCharacteristicNotification(mTxCreditsCharacteristic, true);
        mTxCreditsCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        BluetoothGattDescriptor descriptor = mTxCreditsCharacteristic.getDescriptor(CCC_BITS_UUID);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        return mBluetoothGatt.writeDescriptor(descriptor);
    }
    /**
     * Same as subscribeTxCredits, but writes the notification value instead of the indication
     * value to TX's CCC descriptor.
     */
    private boolean subscribeTx(){
        if(mBluetoothGatt == null)
            return false;
        mBluetoothGatt.setCharacteristicNotification(mTxCharacteristic, true);
        mTxCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        BluetoothGattDescriptor descriptor = mTxCharacteristic.getDescriptor(CCC_BITS_UUID);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        return mBluetoothGatt.writeDescriptor(descriptor);
    }
    private void onRemoteCreditNotification( byte[] value){
        // The first byte of the cached TX-credits value is the increment; as a signed Java byte it
        // lies in -128..127.
        byte numCredits = mTxCreditsCharacteristic.getValue()[0];
        mRemoteCredits += numCredits;
        final int kMaxCredits = 64;
        // The total is capped at 64, for example 10 held plus 60 granted gives 64 rather than 70.
        if(mRemoteCredits > kMaxCredits)
            mRemoteCredits = kMaxCredits;
        mTxCreditsCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        mTxCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
    }

    /**
     * One remote credit is used per completed RX write; the count has no lower bound.
     */
    private void onRemoteWriteCompletion(){
        mRemoteCredits --;
        Log.i(TAG, "Remote credits" + String.valueOf(mRemoteCredits));
    }

    /**
     * Starting from 64, the 48th notification brings the count to 16 and triggers a grant of 48,
     * which restores 64.
     */
    private void onDataReceived(){
        mLocalCredits--;
        if(mLocalCredits <= 16)
            grantLocalCredits();
    }

    /**
     * Only a successful credit write matters, and csConnected runs only if the device has already
     * granted some credits.
     */
    private void onRxCredits( int status){
        if(status == BluetoothGatt.GATT_SUCCESS){
            if(mRemoteCredits != 0) {
                csConnected();
            }
        }
    }

    /**
     * The order of tests matters: bus-type replies first, then any line containing "error" in any
     * case, then comma-separated data. A line needs more than 11 fields, and field 11 must parse
     * as an int or the catch drops the line. For example, under ODBII a line with 21 or more
     * fields and field 11 equal to 22 is a DTC line, and any other line goes to processECMLine.
     */
    private void processData(String line) {
        try {
            Log.i(TAG, line);

            if (line != null && line.length() > 0) {

                if (line.contains("$OBDS=0")) {
                    busType = Core.ECMBusType.ODBII.ordinal();
                }
                else if (line.contains("$OBDS=19")) {
                    busType = Core.ECMBusType.J1939.ordinal();
                } else if (line.toLowerCase().contains("error")) {
                    processErrorMessages(line);
                } else {
                    String[] parts = line.split(",");

                    if (parts.length > 11) {
                        int codeNum = Integer.parseInt(parts[11]);
                        if (parts.length >= 21 && isDTCLine(codeNum)) {
                            processDTCLine(parts, line);
                        } else {
                            processECMLine(parts);
                        }
                    }
                }
            }
        } catch(Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".processData: ", e.getMessage());
        }
    }


    /**
     * Depends on busType: with UNKNOWN it always returns false, so such lines go to
     * processECMLine.
     */
    private boolean isDTCLine(int dataLine) {

        if (busType == Core.ECMBusType.J1939.ordinal() && (dataLine == 245 || dataLine == 246)) {
            return true;
        } else if (busType == Core.ECMBusType.ODBII.ordinal() && dataLine == 22) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only the exact text "$ERROR=110" has an effect: it sends an empty DTC list with no MIL; any
     * other error line is only logged by processData.
     */
    private void processErrorMessages(String line) {

        if (line.equals("$ERROR=110")) {

            DTC dtc = new DTC(busType, false, new ArrayList<>());
            ConnectionManager.getInstance().updateDTCCodes(dtc);
        }
    }

    /**
     * Field 21 holds the codes. For ODBII they are separated by spaces and kept with FMI -1 and
     * count 0. For J1939 they are fixed 16-character hex chunks, so a 40-character field gives two
     * codes and its last 8 characters are ignored. Duplicates are dropped in both cases.
     */
    private void processDTCLine(String[] parts, String line) {
        try {

            String txt = "DTC data: " + line;

            if (busType == Core.ECMBusType.ODBII.ordinal()) {

                List<String> knownCodes = new ArrayList<String>();
                List<DTCItem> codes = new ArrayList<DTCItem>();

                String errorCodes = parts.length > 21 ? parts[21] : "";
                if (errorCodes.length() > 0) {
                    String[] codeStrings = errorCodes.split(" ");
                    for (String code : codeStrings) {
                        String trimmedCode = code.trim();
                        if (trimmedCode.length() > 0 && !knownCodes.contains(trimmedCode)) {
                            knownCodes.add(trimmedCode);
                            codes.add(new DTCItem(trimmedCode, -1, 0, System.currentTimeMillis()));
                        }
                    }
                }

                ConnectionManager.getInstance().updateDTCCodes(new DTC(busType, false, codes));
            }
            else if (busType == Core.ECMBusType.J1939.ordinal()) {

                int HEX_DTC_LEN = 16;
                boolean seenMIL = false;

                List<String> knownCodes = new ArrayList<String>();
                List<DTCItem> codes = new ArrayList<DTCItem>();

                String errorCodes = parts.length > 21 ? parts[21] : "";
                int numCodes = errorCodes.length() / HEX_DTC_LEN;

                for (int i = 0; i < numCodes; i++) {
                    String oneCode = errorCodes.substring(i * HEX_DTC_LEN, (i + 1) * HEX_DTC_LEN);
                    // Sets the MIL flag if any code's first byte has bit 0x40 set, for example
                    // "4A" gives 0x4A & 0x40 = 0x40, which is greater than 0.
                    seenMIL |= (Long.valueOf("40", 16) & Long.valueOf(oneCode.substring(0, 2), 16)) > 0L;

                    // Characters 4 to 11 of each chunk are passed to the Utils helpers and are
                    // also the key used to drop duplicates; a chunk whose SPN comes back empty is
                    // skipped.
                    String hexCodeNoMIL = oneCode.substring(4, 12);

                    String spn = Utils.getSPNFromHexDTC(hexCodeNoMIL);
                    if (spn.length() > 0 && !knownCodes.contains(hexCodeNoMIL)) {
                        knownCodes.add(hexCodeNoMIL);
                        int fmi = Utils.getFMIFromHexDTC(hexCodeNoMIL);
                        int occurrenceCount = Utils.getCountFromHexDTC(hexCodeNoMIL);
                        codes.add(new DTCItem(spn, fmi, occurrenceCount, System.currentTimeMillis()));
                    }
                }

                DTC dtc = new DTC(busType, seenMIL, codes);
                ConnectionManager.getInstance().updateDTCCodes(dtc);
            }

            // The raw line is logged for both bus-type branches after the DTC update has been
            // sent.
            Utils.CreateECMLogFile(txt);
        } catch(Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".processData: ", e.getMessage());
        }
    }

    /**
     * parts[22] lists formats such as "%CI%RP%OD", and the i-th format after "CI" takes its value
     * from parts[22 + i]. For example, RP reads parts[23] and OD reads parts[24]. substring(1)
     * drops the leading '%' so the split has no empty first element. A missing value field throws,
     * so the log for the whole line is skipped, but readings already sent stay delivered.
     */
    private static void processECMLine(String[] parts) {

        try {
            int MAX_RPM = 4000;
            int MAX_SPEED = 120;
            int MIN_VALID_ODO = 1;
            int MAX_ODO = 10000000;
            int MIN_VALID_HOURS = 1;
            int MAX_HOURS = 100000;

            String txt = "ECM data:";

            if (parts.length > 22 && parts[22].startsWith("%CI")) {

                String[] dataLines = parts[22].substring(1).split("%");

                for (int i = 1; i < dataLines.length; i++) {

                    String lineFormat = dataLines[i];
                    String lineValue = parts[22 + i];

                    switch(lineFormat) {
                        case "RP":
                            // value
                            int rpm = Integer.parseInt(lineValue);
                            // RPM is accepted only in 0..3999, and the log includes it only when
                            // accepted.
                            if (rpm >= 0 && rpm < MAX_RPM) {
                                ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), true);
                                txt += " RPM (" + lineFormat + ") = " + rpm;
                            }
                            break;
                        case "JH2":
                            // rev * 0.125
                            rpm = (int) (Integer.parseInt(lineValue) * 0.125);
                            if (rpm >= 0 && rpm < MAX_RPM) {
                                ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), true);
                                txt += " RPM (" + lineFormat + ") = " + rpm;
                            }
                            break;
                        case "ZH3":
                            // rev * 0.25
                            rpm = (int) (Integer.parseInt(lineValue) * 0.25);
                            if (rpm >= 0 && rpm < MAX_RPM) {
                                ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), true);
                                txt += " RPM (" + lineFormat + ") = " + rpm;
                            }
                            break;
                        case "OD":
                            // value * 0.1
                            double odo = Utils.ConvertKmToMiles(Double.valueOf(lineValue) * 0.1);

                            // check if odo value valid
                            if (odo >= 0 && odo < MAX_ODO) {
                                ECMDataManager.getInstance().OnOdometerWithVisual(new ECMDoubleValue(odo));
                            }

                            txt += " ODO (" + lineFormat + ") = " + odo;
                            break;
                        case "ZL2":
                            // value * 0.1
                            odo = Double.valueOf(lineValue) * 0.1;
                            if(odo >= MIN_VALID_ODO && odo < MAX_ODO){
                                ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odo));
                            }
                            txt += " ODO (" + lineFormat + ") = " + odo;
                            break;
                        case "JL3":
                            // value in km
                            odo = Utils.ConvertKmToMiles(Double.valueOf(lineValue));
                            if(odo >= MIN_VALID_ODO && odo < MAX_ODO){
                                ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odo));
                            }
                            txt += " ODO(" + lineFormat + ") = " + odo;
                            break;
                        case "EH":
                            // value * 0.1
                            double hrs = (int) (Integer.parseInt(lineValue) * 0.1);
                            // check if value of hours is valid
                            if (hrs >= MIN_VALID_HOURS && hrs < MAX_HOURS) {
                                ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(hrs));
                            }
                            txt += " ENG_HOURS (" + lineFormat + ") = " + hrs;
                            break;
                        case "JL2":
                        case "ZL4":
                            // value * 0.05
                            hrs = (int) (Integer.parseInt(lineValue) * 0.05);
                            // check if value of hours is valid
                            if (hrs >= MIN_VALID_HOURS && hrs < MAX_HOURS) {
                                ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(hrs));
                            }
                            txt += " ENG_HOURS (" + lineFormat + ") = " + hrs;
                            break;
                        case "ZO6":
                            // value * 0.5
                            int speed = (int) (Double.valueOf(lineValue) * 0.5);
                            // check if speed value valid
                            if (speed >= 0 && speed <= MAX_SPEED) {
                                ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(speed));
                                txt += " " + "SPEED (" + lineFormat + ") = " + speed;
                            }
                            break;
                        case "SM":
                        case "JH1":
                            // value / 256
                            speed = (int) Utils.ConvertKmhToMPH(Double.valueOf(lineValue) / 256.0);
                            // check if speed value valid
                            if (speed >= 0 && speed <= MAX_SPEED) {
                                ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(speed));
                                txt += " " + "SPEED (" + lineFormat + ") = " + speed;
                            }
                            break;
                        case "VS":
                            // value
                            speed = (int) Utils.ConvertKmhToMPH(Double.valueOf(lineValue));
                            // check if speed value valid
                            if (speed >= 0 && speed <= MAX_SPEED) {
                                ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(speed));
                                txt += " " + "SPEED (" + lineFormat + ") = " + speed;
                            }
                            break;
                        case "VN":
                        case "ZS1":
                        case "JS1":
                            // string
                            if ( lineValue != null && lineValue.length() > 16 ) {
                                String vin = lineValue.substring(0, 17);
                                ECMDataManager.getInstance().OnVIN(new ECMStringValue(vin));
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            Utils.CreateECMLogFile(txt);

        } catch(Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("AKSdkDriver.processData: ", e.getMessage());
        }
    }

    /**
     * Reads the same field layout as processECMLine, but RP is scaled by 0.125 like JH2. It has no
     * OD, EH or VS formats, and its log entries omit the format code.
     */
    private static void processECMLineOld(String[] parts) {

        try {
            int MAX_RPM = 4000;
            int MAX_SPEED = 120;
            int MIN_VALID_ODO = 1;
            int MAX_ODO = 10000000;
            int MIN_VALID_HOURS = 1;
            int MAX_HOURS = 100000;

            String txt = "ECM data:";

            if (parts.length > 22 && parts[22].startsWith("%CI")) {

                String[] dataLines = parts[22].substring(1).split("%");

                for (int i = 1; i < dataLines.length; i++) {

                    String lineFormat = dataLines[i];
                    String lineValue = parts[22 + i];

                    switch(lineFormat) {
                        case "RP":
                        case "JH2":
                            // rev * 0.125
                            int rpm = (int) (Integer.parseInt(lineValue) * 0.125);
                            if (rpm >= 0 && rpm < MAX_RPM) {
                                ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), true);
                                txt += " RPM = " + rpm;
                            }
                            break;

                        case "ZH3":
                            // rev * 0.25
                            rpm = (int) (Integer.parseInt(lineValue) * 0.25);
                            if (rpm >= 0 && rpm < MAX_RPM) {
                                ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), true);
                                txt += " RPM = " + rpm;
                            }
                            break;
                        case "SM":
                        case "JH1":
                            // value / 256
                            int speed = (int) Utils.ConvertKmhToMPH(Double.valueOf(lineValue) / 256.0);
                            if (speed >= 0 && speed <= MAX_SPEED) {
                                ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(speed));
                                txt += " SPEED = " + speed;
                            }
                            break;
                        case "ZO6":
                            // value * 0.5
                            speed = (int) (Double.valueOf(lineValue) * 0.5);
                            if (speed >= 0 && speed <= MAX_SPEED) {
                                ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(speed));
                                txt += " SPEED = " + speed;
                            }
                            break;
                        case "VN":
                        case "ZS1":
                        case "JS1":
                            if ( lineValue != null && lineValue.length() > 16 ) {
                                String vin = lineValue.substring(0, 17);
                                ECMDataManager.getInstance().OnVIN(new ECMStringValue(vin));
                            }
                            break;
                        case "JL3":
                            // value in km
                            double odo = Utils.ConvertKmToMiles(Double.valueOf(lineValue));
                            if(odo >= MIN_VALID_ODO && odo < MAX_ODO){
                                ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odo));
                            }
                            txt += " ODO = " + odo;
                            break;
                        case "ZL2":
                            // value * 0.1
                            odo = Double.valueOf(lineValue) * 0.1;
                            if(odo >= MIN_VALID_ODO && odo < MAX_ODO){
                                ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odo));
                            }
                            txt += " ODO = " + odo;
                            break;
                        case "JL2":
                        case "ZL4":
                            // value * 0.05
                            double hrs = (int) (Integer.parseInt(lineValue) * 0.05);
                            if (hrs >= MIN_VALID_HOURS && hrs < MAX_HOURS) {
                                ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(hrs));
                            }
                            txt += " ENG_HOURS = " + hrs;
                            break;
                        default:
                            break;
                    }
                }
            }

            Utils.CreateECMLogFile(txt);

        } catch(Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("AKSdkDriver.processData: ", e.getMessage());
        }
    }
}
