/*
 * Holds one shared BLE link to a GNX device and turns what it sends into engine readings and fault
 * codes. connect() opens the GATT connection. A successful connect starts service discovery.
 * Discovery then subscribes three characteristics one after another: each descriptor write waits
 * for onDescriptorWrite before the next is issued, because Android's GATT client handles one
 * pending operation at a time. Notifications are routed by UUID. ECM packets go to ECMDataManager
 * and VIN text to OnVIN. DTC fragments build up in dtcBuffer until a terminator arrives, and are
 * then parsed and passed to ConnectionManager. getDTCCodes sends the request that produces that
 * DTC reply, so it only works after the subscriptions are in place.
 */
package ecm.processors.gnx;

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

public class GNXGattBluetooth {
    private static final String TAG = "GNXGattBluetooth";
    /**
     * Created on the first getInstance call; nothing shown ever resets it.
     */
    private static GNXGattBluetooth instance;

    /**
     * Hosts both the ECM and VIN characteristics, and its presence is the only check
     * onServicesDiscovered makes before starting the subscription chain.
     */
    private final UUID SERVICE_UUID = UUID.fromString("569A1104-B87F-490C-92CB-11BA5EA5167C");
    private final UUID ECM_UUID = UUID.fromString("569A4001-B87F-490C-92CB-11BA5EA5167C");
    private final UUID VIN_UUID = UUID.fromString("569A4003-B87F-490C-92CB-11BA5EA5167C");

    /**
     * Descriptor on each subscribed characteristic; writing the enable value to it is what makes
     * the device start sending updates.
     */
    private final UUID DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Holds BluetoothProfile STATE_* values written by the callback and by disconnect();
     * isConnected() is the only reader.
     */
    private int connectionState = BluetoothProfile.STATE_DISCONNECTED;
    private BluetoothGatt mBluetoothGatt;

    /**
     * DTC_UUID receives the reply by indication, while DTC_RX_UUID is the characteristic
     * getDTCCodes writes its request to.
     */
    private UUID DTC_SERVICE_UUID = UUID.fromString("569A1103-B87F-490C-92CB-11BA5EA5167C");
    private UUID DTC_UUID = UUID.fromString("569A3001-B87F-490C-92CB-11BA5EA5167C");
    private UUID DTC_RX_UUID = UUID.fromString("569A3000-B87F-490C-92CB-11BA5EA5167C");
    /**
     * A DTC reply counts as complete only when the accumulated text ends with this terminator.
     */
    private String dtcEndLine = "OK\r\n";
    /**
     * Carries partial DTC text across notifications; emptied by getInstance and connect so an old
     * fragment never prefixes a new reply.
     */
    private String dtcBuffer;

    /**
     * Overwritten on every ECM packet and only read inside processECMCharacteristic.
     */
    private double derivedOdometer = 0;

    /**
     * Lazily builds the single instance; dtcBuffer starts as "" because concatenating onto null
     * would put the text "null" in front of the first DTC fragment.
     */
    public static GNXGattBluetooth getInstance() {
        try {
            if (instance == null) {
                instance = new GNXGattBluetooth();
                instance.dtcBuffer = "";
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getInstance(): ", e.getMessage());
        }

        return instance;
    }

    // Implements callback methods for GATT events that the app cares about.  For example,
    // connection change and services discovered.
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        // Descriptor notification steps.
        private int mState = 0;

        // Called on each service discovery, so every new connection subscribes all three
        // characteristics again from the first step.
        private void reset() {
            mState = 0;
        }

        private void advance() {
            mState++;
        }

        // Enables the characteristic notification.
        private void EnableDescriptorNotification(BluetoothGatt gatt) {
            try {
                BluetoothGattCharacteristic characteristic;

                // Step 0 is ECM, 1 is VIN, 2 is DTC, and anything higher ends the chain. A step
                // that writes a descriptor returns and waits for onDescriptorWrite to advance. A
                // step whose characteristic is absent advances and reaches the recursive call
                // below, trying the next step at once. For example, a device with no VIN
                // characteristic moves from step 1 straight to the DTC write. A missing service or
                // descriptor returns without advancing, so the chain stops at that step.
                switch (mState) {
                    case 0:
                        BluetoothGattService service = gatt.getService(SERVICE_UUID);
                        if (service == null) return;

                        characteristic = service.getCharacteristic(ECM_UUID);
                        if (characteristic != null) {
                            // This only routes updates to onCharacteristicChanged on the phone
                            // side; the descriptor write below is what asks the device to send
                            // them.
                            gatt.setCharacteristicNotification(characteristic, true);
                            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(DESCRIPTOR_UUID);
                            if (descriptor == null) return;

                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            gatt.writeDescriptor(descriptor);
                            return;
                        } else advance();
                        break;
                    case 1:
                        BluetoothGattService vinService = gatt.getService(SERVICE_UUID);
                        if (vinService == null) return;

                        characteristic = vinService.getCharacteristic(VIN_UUID);
                        if (characteristic != null) {
                            gatt.setCharacteristicNotification(characteristic, true);
                            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(DESCRIPTOR_UUID);
                            if (descriptor == null) return;

                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            gatt.writeDescriptor(descriptor);
                            return;
                        } else advance();
                        break;
                    case 2:
                        BluetoothGattService dtcService = gatt.getService(DTC_SERVICE_UUID);
                        if (dtcService == null) return;

                        characteristic = dtcService.getCharacteristic(DTC_UUID);
                        if (characteristic != null) {
                            gatt.setCharacteristicNotification(characteristic, true);
                            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(DESCRIPTOR_UUID);
                            if (descriptor == null) return;

                            // The DTC characteristic is subscribed with indications, which the
                            // receiver acknowledges, while ECM and VIN use plain notifications.
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                            gatt.writeDescriptor(descriptor);
                            return;
                        } else advance();
                        break;
                    default:
                        return;
                }

                // Reached only after a step advanced past a missing characteristic.
                EnableDescriptorNotification(gatt);
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".EnableCharacteristic(): ", e.getMessage());
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            try {
                byte[] value = characteristic.getValue();
                // Null or empty payloads are dropped before any UUID check.
                if (value != null && value.length > 0) {
                    // ECM data processing.
                    if (characteristic.getUuid().equals(ECM_UUID))
                        processECMCharacteristic(value);
                    else if (characteristic.getUuid().equals(VIN_UUID))
                        processVINCharacteristic(value);
                    else if (characteristic.getUuid().equals(DTC_UUID)) {
                        // Zero bytes are removed before decoding, and n counts the bytes kept; for
                        // example, {'O','K',0,0} becomes "OK".
                        byte[] buffer = new byte[value.length];
                        int n = 0;

                        for (byte b : value) {
                            if (b != 0) {
                                buffer[n] = b;
                                n++;
                            }
                        }

                        String val = new String(buffer, 0, n);
                        Log.i("GNX.DTC", val);

                        // Fragments are appended until the buffer ends with the terminator.
                        // Everything before its last occurrence is then parsed, and whatever
                        // follows it is kept. Since the buffer ends with the terminator at that
                        // point, the kept part is empty. For example, "J1939DTC\r\n" followed by
                        // "...\r\nOK\r\n" parses "J1939DTC\r\n...\r\n". If a fragment has text
                        // after an embedded terminator, nothing is parsed until a later fragment
                        // ends with one.
                        dtcBuffer = dtcBuffer + val;
                        if (dtcBuffer.endsWith(dtcEndLine)) {
                            int end = dtcBuffer.lastIndexOf(dtcEndLine);
                            String x = dtcBuffer.substring(0, end);
                            dtcBuffer = dtcBuffer.substring(end + dtcEndLine.length());
                            processDTCCharacteristic(x);
                        }
                    }
                }
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".onCharacteristicWrite(): ", e.getMessage());
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            try {
                // Only a successful write moves to the next step; a failed status is logged and
                // the remaining subscriptions are not attempted.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    advance();
                    EnableDescriptorNotification(gatt);
                } else Utils.SendErrorToFirebaseCrashlytics(TAG + ".onCharacteristicWrite(). Status: ", String.valueOf(status));
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".onCharacteristicWrite(): ", e.getMessage());
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            try {
                switch (newState) {
                    case BluetoothProfile.STATE_CONNECTED:
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            connectionState = BluetoothProfile.STATE_CONNECTED;
                            // Uses the object that connect() stored from connectGatt; the
                            // subscription chain continues in onServicesDiscovered.
                            mBluetoothGatt.discoverServices();
                        }
                        break;
                    case BluetoothProfile.STATE_CONNECTING:
                        if (status == BluetoothGatt.GATT_SUCCESS)
                            connectionState = BluetoothProfile.STATE_CONNECTING;
                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                        // Whichever side ends the link, the GATT object is closed and dropped, so
                        // isConnected() turns false and getDTCCodes does nothing until connect()
                        // is called again.
                        connectionState = BluetoothProfile.STATE_DISCONNECTED;
                        if (mBluetoothGatt != null) mBluetoothGatt.close();
                        mBluetoothGatt = null;
                        break;
                    case BluetoothProfile.STATE_DISCONNECTING:
                        connectionState = BluetoothProfile.STATE_DISCONNECTING;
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
                    // Only the main service is checked here; if the DTC service is missing, the
                    // chain simply stops at step 2.
                    BluetoothGattService service = gatt.getService(SERVICE_UUID);
                    if (service != null) {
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
    };

    /**
     * Splits the reply on CRLF and skips lines until a bus marker appears. Each marker sets t, and
     * the last marker read applies to every collected line. Each line holds space-separated
     * decimal byte values, joined as hex through DecToHex. Only J1939 and J1708 lines yield items;
     * for instance, hex "4300ABCD..." gives SID "43" and leaves "ABCD..." for the SPN, FMI and
     * count helpers. The first item with a given SPN is kept and later duplicates are skipped. A
     * non-numeric token throws, and then nothing is sent.
     */
    private void processDTCCharacteristic(String msg) {
        try {
            Log.i(TAG, "processDTCCharacteristic: " + msg);
            // Stays UNKNOWN when no marker line is present; lines is then empty, and a DTC with no
            // items is still sent.
            int t = Core.ECMBusType.UNKNOWN.ordinal();
            List<String> uniqueUnitIDs = new ArrayList<>();
            List<DTCItem> dtcItems = new ArrayList<>();

            List<String> lines = new ArrayList<>();

            String[] totalDTCs = msg.split("\r\n");

            // Once set, this stays true, so every later non-empty line is collected, including
            // lines under a following marker.
            boolean next = false;
            for (String d : totalDTCs) {
                if (d.length() > 0) {
                    if ("J1939DTC".equals(d) || "J1708DTC".equals(d) || "ODBDTC".equals(d)) {
                        next = true;
                        if ("J1939DTC".equals(d))
                            t = Core.ECMBusType.J1939.ordinal();
                        else if ("J1708DTC".equals(d))
                            t = Core.ECMBusType.J1708.ordinal();
                        else t = Core.ECMBusType.ODBII.ordinal();
                    } else if (next)
                        lines.add(d);
                }
            }

            // Set per parsed line, so the value sent reflects the last J1939 or J1708 line.
            boolean isMode43 = false;

            for (String d : lines) {
                String[] bytesString = d.split(" ");

                String message = "";
                for (String s : bytesString)
                    message += Utils.DecToHex(Integer.valueOf(s));

                String SID = "";

                if (t == Core.ECMBusType.J1939.ordinal() || t == Core.ECMBusType.J1708.ordinal()) {
                    SID = message.substring(0, 2);
                    isMode43 = "43".equals(SID);
                    message = message.substring(4);

                    String SPN = Utils.getSPNFromHexDTC(message);
                    if (SPN.length() > 0 && !uniqueUnitIDs.contains(SPN)) {
                        uniqueUnitIDs.add(SPN);
                        int FMI = Utils.getFMIFromHexDTC(message);
                        int OCC = Utils.getCountFromHexDTC(message);
                        dtcItems.add(new DTCItem(SPN, FMI, OCC, System.currentTimeMillis()));
                    }
                }
            }

            // Add new DTCs to dtc codes item
            DTC dtcCodes = new DTC(t, isMode43, dtcItems);
            // Forwarded even when dtcItems is empty.
            ConnectionManager.getInstance().updateDTCCodes(dtcCodes);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".processDTCCharacteristic(): ", e.getMessage());
        }
    }

    private void processECMCharacteristic(byte[] value) {
        try {
            String str = Utils.bytesToHex(value);
            Log.i(TAG, "processECMCharacteristic: " + str);
            String out = "ECM data: RAW_DATA = " + str;

            if (str.length() > 0) {
                // The hex string is read at fixed offsets: speed 0-2, bus odometer 2-10, derived
                // odometer 10-18, RPM 20-24, engine hours 24-32. Each field goes through
                // Utils.flipHEX before base-16 parsing. A shorter packet throws, and nothing is
                // written to the log file. The bus odometer is divided in double: 12345 / 100.0
                // gives 123.45.
                double BUS_odometer = Integer.parseInt(Utils.flipHEX(str.substring(2, 10)), 16) / 100.0;
                out += " BUS ODO = " + BUS_odometer;

                // The derived value is converted to miles right away, while the bus value is
                // converted only inside the branch below.
                derivedOdometer = Integer.parseInt(Utils.flipHEX(str.substring(10, 18)), 16) / 100.0;
                derivedOdometer = Utils.ConvertKmToMiles(derivedOdometer);
                out += " DERIVED ODO = " + derivedOdometer;

                // The bus odometer wins whenever it is above zero; the derived one is used only
                // when the bus field parses to 0. Either way, the mile value must be at least 1
                // and below 10,000,000. If a flipped field is above 7FFFFFFF, parseInt throws, and
                // every field after it in this packet is lost.
                if (BUS_odometer > 0) {
                    BUS_odometer = Utils.ConvertKmToMiles(BUS_odometer);
                    if (BUS_odometer >= 1 && BUS_odometer < 10000000)
                        ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(BUS_odometer));
                } else if (derivedOdometer > 0) {
                    if (derivedOdometer >= 1 && derivedOdometer < 10000000)
                        ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(derivedOdometer));
                }

                // Four hex digits allow 0 to 65535, but only 0 to 3999 is reported, while the raw
                // value is still logged.
                int rpm = Integer.parseInt(Utils.flipHEX(str.substring(20, 24)), 16);
                if (rpm >= 0 && rpm < 4000)
                    ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), true);
                out += " RPM = " + rpm;

                // The division is in double, so 6030 / 60.0 gives 100.5 and the partial hour is
                // kept. Values from 1 up to, but not including, 100000 are accepted.
                double engineHours = Integer.parseInt(Utils.flipHEX(str.substring(24, 32)), 16) / 60.0;
                if (engineHours >= 1 && engineHours < 100000)
                    ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(engineHours));
                out += " ENG_HOURS = " + engineHours;

                // A single byte, 0 to 255, parsed last, so any failure in an earlier field also
                // drops the speed. Values of 250 to 255 are skipped, and accepted values are
                // converted from km/h to mph before reporting.
                int speed = Integer.parseInt(Utils.flipHEX(str.substring(0, 2)), 16);
                if (speed >= 0 && speed < 250)
                    ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(Utils.ConvertKmhToMPH(speed)));
                out += " SPEED = " + speed;
            }

            // Write to the file
            Utils.CreateECMLogFile(out);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".processECMCharacteristic(): ", e.getMessage());
        }
    }

    /**
     * Decodes the whole payload with the default charset and accepts it only if it is longer than
     * 15 characters. Every '*' becomes a space and the result is trimmed, so "**ABCDEFGHIJKLMNOPQ"
     * is reported as "ABCDEFGHIJKLMNOPQ", while asterisks inside the text turn into spaces.
     */
    private void processVINCharacteristic(byte[] value) {
        try {
            String str = new String(value, 0, value.length);
            if (str.length() > 15) {
                str = str.replace('*', ' ');
                ECMDataManager.getInstance().OnVIN(new ECMStringValue(str.trim()));
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".processVINCharacteristic(): ", e.getMessage());
        }
    }

    /**
     * autoConnect is false, so this is a direct connection attempt. The callback comes from the
     * singleton, which is this same object when it is used through getInstance.
     */
    public void connect(BluetoothDevice device) {
        if (device != null) {
            dtcBuffer = "";
            mBluetoothGatt = device.connectGatt(MyApplication.GetAppContext(), false, getInstance().mGattCallback);
        }
    }

    public void disconnect() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            // After close the callback is no longer reliably delivered, so the state is reset here
            // instead of waiting for STATE_DISCONNECTED.
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            connectionState = BluetoothProfile.STATE_DISCONNECTED;
        }
    }

    /**
     * Writes an ASCII command ending in a carriage return to DTC_RX_UUID. The reply arrives
     * through DTC_UUID indications, so it is only seen once step 2 of the subscription chain has
     * finished. With no connection, service or characteristic, the call does nothing.
     */
    public void getDTCCodes() {
        // Get DIAG HOS codes.
        if (mBluetoothGatt != null) {
            BluetoothGattService service = mBluetoothGatt.getService(DTC_SERVICE_UUID);
            if (service != null) {
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(DTC_RX_UUID);
                if (characteristic != null) {
                    characteristic.setValue("AT!GXAPP DIAG HOS\r".getBytes());
                    mBluetoothGatt.writeCharacteristic(characteristic);
                }
            }
        }
    }

    public boolean isConnected() {
        // 2 and 1 are the values of BluetoothProfile.STATE_CONNECTED and STATE_CONNECTING, so a
        // link still being set up also counts as connected.
        return mBluetoothGatt != null && (connectionState == 2 || connectionState == 1);
    }
}
