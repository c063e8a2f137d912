/*
 * Connects to a Bluetooth LE device over GATT, enables notifications on a single characteristic
 * and joins the notified text into records that end in '<'. Each record is parsed as
 * semicolon-separated name=value fields, and the RPM, speed, odometer, engine-hour and VIN values
 * go to ECMDataManager. The device, the handle and the text buffer are static and shared by all
 * instances, and one callback object drives connection, discovery and notification setup. The
 * constructor must run before open(). close() only asks for a disconnect, and the handle is closed
 * and cleared when the disconnect callback arrives. Errors are reported through Utils to
 * Crashlytics.
 */
package ecm.processors.syrus;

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

import java.util.UUID;

import utils.MyApplication;
import utils.Utils;

public class SyrusGattBluetoothDriver {
    final private static String TAG = SyrusGattBluetoothDriver.class.getSimpleName();
    private final static UUID SERVICE_UUID = UUID.fromString("00000000-dc70-0080-dc70-a07ba85ee4d6");
    private final static UUID SYRUS_UUID = UUID.fromString("00000000-dc70-0280-dc70-a07ba85ee4d6");
    private final static UUID DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private final static boolean checkIgnition = true;

    /**
     * Static and shared; each open() replaces it, and only the disconnect callback for this same
     * handle clears it.
     */
    private static BluetoothGatt mBluetoothGatt = null;
    private static BluetoothDevice device = null;

    /**
     * Holds text received after the last '<' until the rest of that record arrives, across
     * notifications.
     */
    private static String line = "";

    public SyrusGattBluetoothDriver(BluetoothDevice deviceAdapter) {
        device = deviceAdapter;
    }

    private static final BluetoothGattCallback mGattCallback =
            new BluetoothGattCallback() {
                // Only state 0 (SYRUS_UUID) enables anything; any higher value reaches the default
                // case.
                private int mState = 0;

                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                    try {
                        switch (newState) {
                            case BluetoothProfile.STATE_CONNECTED:
                                // Dropping leftover text from the previous connection keeps a
                                // partial record from joining the first record of the new one.
                                line = "";
                                gatt.discoverServices();
                                break;
                            case BluetoothProfile.STATE_DISCONNECTED:
                                gatt.close();
                                // Comparing with this gatt keeps a handle stored by a newer open()
                                // from being cleared.
                                if (mBluetoothGatt == gatt) {
                                    mBluetoothGatt = null;
                                }
                                break;
                            default:
                                break;
                        }
                    } catch (Exception exception) {
                        Utils.SendErrorToFirebaseCrashlytics(TAG + ".onConnectionStateChange(): ", exception.getMessage());
                    }
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    try {
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            BluetoothGattService gattService = gatt.getService(SERVICE_UUID);
                            if (gattService != null) {
                                reset();
                                EnableDescriptorNotification(gatt);
                            }
                        } else {
                            Utils.SendErrorToFirebaseCrashlytics(TAG + ".onServicesDiscovered(). Status: ", String.valueOf(status));
                        }
                    } catch (Exception exception) {
                        Utils.SendErrorToFirebaseCrashlytics(TAG + ".onServicesDiscovered(): ", exception.getMessage());
                    }
                }

                @Override
                public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                    try {
                        byte[] data = characteristic.getValue();
                        // Decoded with the platform default charset; the chunk may hold part of a
                        // record, one record or several.
                        String newLine = new String(data, 0, data.length);
                        line += newLine;

                        // A record is complete once the '<' marker has arrived
                        int end;
                        // Example: buffer "OE=T1500;<OS" yields record "OE=T1500;<" and leaves
                        // "OS" buffered. The loop repeats while more '<' remain, so several
                        // records in one chunk are each processed.
                        while ((end = line.indexOf('<')) >= 0) {
                            // The buffer up to and including '<' is processed as one record.
                            // Anything received after '<' is kept as the start of the next record.
                            processData(line.substring(0, end + 1).trim());
                            line = line.substring(end + 1);
                        }
                    } catch (Exception exception) {
                        Utils.SendErrorToFirebaseCrashlytics(TAG + ".onCharacteristicWrite(): ", exception.getMessage());
                    }
                }

                @Override
                public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                    try {
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            // After the one characteristic is enabled, mState becomes 1 and the
                            // next call ends in the default case.
                            advance();
                            EnableDescriptorNotification(gatt);
                        } else {
                            // A failed write is reported but not retried, so no data arrives until
                            // discovery runs again.
                            Utils.SendErrorToFirebaseCrashlytics(TAG + ".onCharacteristicWrite(). Status: ", String.valueOf(status));
                        }
                    } catch (Exception exception) {
                        Utils.SendErrorToFirebaseCrashlytics(TAG + ".onCharacteristicWrite(): ", exception.getMessage());
                    }
                }

                private void reset() {
                    mState = 0;
                }

                private void advance() {
                    mState++;
                }

                private void EnableDescriptorNotification(BluetoothGatt gatt) {
                    try {
                        switch (mState) {
                            case 0: {
                                BluetoothGattService gattService = gatt.getService(SERVICE_UUID);
                                if (gattService == null) {
                                    return;
                                }
                                BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(SYRUS_UUID);
                                if (characteristic != null) {
                                    gatt.setCharacteristicNotification(characteristic, true);
                                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(DESCRIPTOR_UUID);
                                    if (descriptor == null) {
                                        return;
                                    }
                                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                    gatt.writeDescriptor(descriptor);
                                } else {
                                    // If the characteristic is missing, the code advances to 1 and
                                    // the recursive call does nothing, so no notifications are
                                    // enabled.
                                    advance();
                                    EnableDescriptorNotification(gatt);
                                }
                            }
                            break;
                            default:
                                break;
                        }
                    } catch (Exception exception) {
                        Utils.SendErrorToFirebaseCrashlytics(TAG + ".EnableCharacteristic(): ", exception.getMessage());
                    }
                }
            };

    /**
     * Splits the record on ';' and reads each "name=value" field. OE, OS, OD and OH need a value
     * starting with 'T', and the number after it is parsed. count starts at 5 and drops for each
     * recognised field, including repeated names; once it reaches 0, later fields are ignored.
     */
    private static void processData(String line) {
        try {
            if (line != null && line.length() > 0) {
                String[] array = line.split(";");

                double rpm = 0;
                double speed = 0;
                double odometer = 0;
                double engineHours = 0;

                boolean hasRPM = false;
                boolean hasSpeed = false;
                boolean hasOdometer = false;
                boolean hasEngineHours = false;

                final int maxFields = 5;
                int count = maxFields;
                String message = "ECM data:";

                for (int i = 0; count != 0 && i < array.length; i++) {
                    String[] param = array[i].split("=");
                    // Fields with no '=' or with several '=' are skipped, such as the "<" left
                    // after the last ';'. So is "OE=", whose trailing empty part split drops.
                    if (param.length == 2) {
                        String name = param[0];
                        String value = param[1];

                        if (name.length() > 0 && value.length() > 0) {
                            if (name.equals("OE") && value.charAt(0) == 'T') {
                                count--;
                                // Example: "OE=T1500" gives 1500.0, which is inside 0 to 3999 and
                                // is sent and logged.
                                rpm = Double.parseDouble(value.substring(1));
                                hasRPM = rpm >= 0 && rpm < 4000;
                                if (hasRPM) {
                                    ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), true);
                                    message += " RPM = " + rpm;
                                }
                            } else if (name.equals("OS") && value.charAt(0) == 'T') {
                                count--;
                                // Only speeds from 0 to 249 are passed on, after
                                // Utils.ConvertKmhToMPH; the log records the unconverted number.
                                speed = Double.parseDouble(value.substring(1));
                                hasSpeed = speed >= 0 && speed < 250;
                                if (hasSpeed) {
                                    ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(Utils.ConvertKmhToMPH(speed)));
                                    message += " SPEED = " + speed;
                                }
                            } else if (name.equals("OD") && value.charAt(0) == 'T') {
                                count--;
                                // Dividing by 1000 gives, for example, 12345 from "OD=T12345000"
                                // before Utils.ConvertKmToMiles. Zero or negative values are
                                // neither sent nor logged.
                                odometer = Double.parseDouble(value.substring(1)) / 1000;
                                hasOdometer = odometer > 0;
                                if (hasOdometer) {
                                    odometer = Utils.ConvertKmToMiles(odometer);
                                    if(odometer >= 1 && odometer < 10000000) {
                                        ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odometer));
                                    }
                                    message += " ODO = " + odometer;
                                }
                            } else if (name.equals("OH") && value.charAt(0) == 'T') {
                                count--;
                                // Dividing by 100 gives, for example, 1234.56 from "OH=T123456".
                                // Only 1 ≤ hours < 100000 is sent, though the value is logged
                                // either way.
                                engineHours = Double.parseDouble(value.substring(1)) / 100;
                                hasEngineHours = engineHours >= 1 && engineHours < 100000;
                                if (hasEngineHours) {
                                    ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(engineHours));
                                }
                                message += " ENG_HOURS = " + engineHours;
                            } else if (name.equals("ZV")) {
                                count--;
                                String vin = value.substring(1);
                                ECMDataManager.getInstance().OnVIN(new ECMStringValue(vin));
                            }
                        }
                    }
                }

                // The log is written only if at least one value was appended to the message.
                if (!"ECM data:".equals(message)) {
                    Utils.CreateECMLogFile(message);
                }
            }
        } catch (Exception exception) {
            // A number that fails to parse aborts the remaining fields, but values already sent to
            // ECMDataManager stay sent.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".processData: ", exception.getMessage());
        }
    }

    public boolean open() {
        try {
            // autoConnect is true. If connectGatt throws, the old handle stays stored, and the
            // method still returns true.
            mBluetoothGatt = device.connectGatt(MyApplication.GetAppContext(), true, mGattCallback);
        } catch (Exception exception) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".open(): ", exception.getMessage());
        }
        return true;
    }

    /**
     * The handle is only disconnected here; it is closed and cleared in onConnectionStateChange,
     * so isOpen() stays true until that callback arrives.
     */
    public final boolean close() {
        if (mBluetoothGatt != null)
            mBluetoothGatt.disconnect();
        return true;
    }

    /**
     * This reports whether a handle is held, not whether the link is currently connected.
     */
    public final boolean isOpen() {
        return mBluetoothGatt != null;
    }
}
