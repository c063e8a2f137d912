/*
 * Connects to a BLE device, subscribes to notifications on one characteristic, and turns the
 * comma-separated text records it pushes into engine readings for ECMDataManager. connect opens
 * the GATT link. The callback then discovers services and writes the notification descriptor.
 * After that, it reassembles notification chunks in the shared buffer and parses each complete
 * record. A single instance owns the GATT handle, the buffer and the connection state that
 * isConnected reports.
 */
package ecm.processors.uc;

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
import ecm.processors.ProcessorsUtils;

import java.util.UUID;

import utils.MyApplication;
import utils.Utils;

public class UCGattBluetooth {

    private final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private final UUID ECM_UUID = UUID.fromString("c9b88775-394a-49cc-a0e9-17d75c91a6a6");
    /**
     * Standard Client Characteristic Configuration descriptor, written with
     * ENABLE_NOTIFICATION_VALUE so the device starts sending notifications.
     */
    private final UUID DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final String TAG = "UCGattBluetooth";

    ////////////////  Singleton
    private static UCGattBluetooth instance = null;

    /**
     * Creates the instance lazily and starts it with an empty buffer, so later string appends
     * never see null.
     */
    public static UCGattBluetooth getInstance() {
        try {
			if (instance == null) {
				instance = new UCGattBluetooth();
				instance.buffer = "";
			}
        } catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics(TAG + ".getInstance(): ", e.getMessage());
        }
		return instance;
    }

    private BluetoothGatt mBluetoothGatt;
    /**
     * Text received but not yet ended by the record terminator, carried across notifications and
     * cleared on connect and disconnect.
     */
    private String buffer;
    private int connectionState = BluetoothProfile.STATE_DISCONNECTED;

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        // Setup step counter: reset to 0 on service discovery, and EnableDescriptorNotification
        // acts only while it is 0, so after one successful descriptor write further calls do
        // nothing.
        private int mState = 0;

        private void reset() {
            mState = 0;
        }

        private void advance() {
            mState++;
        }

        private void processECMCharacteristic(String _data) {
            try {
				String splittedData[] = _data.split(",");
				// A record needs at least eight fields, and fields 0 and 1 are ignored. For
				// "a,b,VIN,1,700,1000,60,1234.5" the values are VIN, engine running, 700 rpm, 1000
				// km, 60 km/h and 1234.5 hours, each range-checked before being passed on.
				if (splittedData.length > 7) {
					String VIN = splittedData[2];
					if ((VIN != null && VIN.length() > ProcessorsUtils.MAX_VIN_LENGTH))
						ECMDataManager.getInstance().OnVIN(new ECMStringValue(VIN));

					// A non-numeric field throws here or below, so the rest of that record is
					// dropped while earlier fields have already been sent.
					int engineState = Integer.valueOf(splittedData[3]);
					ECMDataManager.getInstance().OnEngineState(engineState == 1);

					int rpm = Integer.parseInt(splittedData[4]);
					if (rpm >= ProcessorsUtils.MIN_RPM && rpm < ProcessorsUtils.MAX_RPM)
						ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), false);

					// Odometer and speed arrive in km and km/h and are converted before the range
					// checks.
					double odometerInMiles = Utils.ConvertKmToMiles(Double.valueOf(splittedData[5]));
					if (odometerInMiles < ProcessorsUtils.MAX_ODOMETER)
						ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odometerInMiles));

					double speedInMPH = Utils.ConvertKmhToMPH(Double.valueOf(splittedData[6]));
					if (speedInMPH >= ProcessorsUtils.MIN_SPEED && speedInMPH < ProcessorsUtils.MAX_SPEED)
						ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(speedInMPH));

					double engineHours = Double.valueOf(splittedData[7]);
					if (engineHours >= ProcessorsUtils.MIN_ENGINE_HOURS && engineHours < ProcessorsUtils.MAX_ENGINE_HOURS)
						ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(engineHours));
				}
            } catch (Exception e) {
				Utils.SendErrorToFirebaseCrashlytics(TAG + ".processECMCharacteristic(): ", e.getMessage());
            }
        }

        private void EnableDescriptorNotification(BluetoothGatt gatt) {

            try {
				BluetoothGattService service = null;
				BluetoothGattCharacteristic characteristic = null;
				BluetoothGattDescriptor descriptor = null;
				// If the characteristic is missing, advancing makes the recursive call return at
				// once. If only the descriptor is missing, nothing is written, so
				// onDescriptorWrite never advances the state.
				if (mState == 0) {

					service = gatt.getService(SERVICE_UUID);
					if (service != null) {
						characteristic = service.getCharacteristic(ECM_UUID);
						if (characteristic != null) {
							gatt.setCharacteristicNotification(characteristic, true);
							descriptor = characteristic.getDescriptor(DESCRIPTOR_UUID);
							if (descriptor != null) {
								descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
								gatt.writeDescriptor(descriptor);
							}
						} else {
							advance();
							EnableDescriptorNotification(gatt);
						}
					}
				}
            } catch (Exception e) {
				Utils.SendErrorToFirebaseCrashlytics(TAG + ".EnableCharacteristic(): ", e.getMessage());
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            try {
				switch (newState) {
					case BluetoothProfile.STATE_CONNECTED:
						// Status 0 is GATT_SUCCESS, and only then does service discovery start.
						if (status == 0) {
							connectionState = BluetoothProfile.STATE_CONNECTED;
							mBluetoothGatt.discoverServices();
						}
						break;
					case BluetoothProfile.STATE_CONNECTING:
						if (status == 0) {
							connectionState = BluetoothProfile.STATE_CONNECTING;
						}
						break;
					// Any disconnect, whatever its status, closes and drops the handle, so a new
					// connect is needed.
					case BluetoothProfile.STATE_DISCONNECTED:
						connectionState = BluetoothProfile.STATE_DISCONNECTED;
						if (mBluetoothGatt != null) {
							mBluetoothGatt.close();
						}
						mBluetoothGatt = null;
						break;
					case BluetoothProfile.STATE_DISCONNECTING:
						connectionState = BluetoothProfile.STATE_DISCONNECTING;
						break;
					default:
						break;
				}
            } catch (Exception e) {
				Utils.SendErrorToFirebaseCrashlytics(TAG + ".onConnectionStateChange(): ", e.getMessage());
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt _gatt, BluetoothGattCharacteristic _characteristic) {
            final String syntax = "\r";

            try {
				final byte[] data = _characteristic.getValue();
				if (data != null && data.length > 0) {
					if (_characteristic.getUuid().equals(ECM_UUID)) {
						// Chunks are decoded with the platform default charset and appended,
						// because one record may span several notifications.
						String incomingMesssage = new String(data, 0, data.length);
						Log.i(TAG, "processECMCharacteristic: " + incomingMesssage);
						buffer += incomingMesssage;
						// Incoming data is accumulated until the "<\r" terminator arrives
						if (buffer.contains("<" + syntax)) {
							// Everything before the last terminator is split into records, each
							// processed on its own, and the rest stays buffered. For example,
							// "A,B<\rC" sends "A,B" and keeps "C". The +2 skips '<' and '\r'.
							int index = buffer.lastIndexOf("<" + syntax);
							String current = buffer.substring(0, index);
							buffer = buffer.substring(index + 2);
							// Trailing empty strings are dropped by split, and short records fail
							// the eight-field check.
							for (String record : current.split("<" + syntax))
								processECMCharacteristic(record);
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
				// A failed write is only reported, with no retry, leaving notifications off.
				if (status == BluetoothGatt.GATT_SUCCESS) {
					advance();
					EnableDescriptorNotification(gatt);
				} else {
					Utils.SendErrorToFirebaseCrashlytics(TAG + ".onCharacteristicWrite(). Status: ", String.valueOf(status));
				}
            } catch (Exception e) {
				Utils.SendErrorToFirebaseCrashlytics(TAG + ".onCharacteristicWrite(): ", e.getMessage());
            }
        }


        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            try {
				if (status == BluetoothGatt.GATT_SUCCESS) {
					BluetoothGattService service = gatt.getService(SERVICE_UUID);
					if (service != null) {
						// The counter is reset so each new discovery performs the descriptor write
						// again.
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

    public void connect(BluetoothDevice _device) {
        if (_device == null) {
            return;
        }
        // Leftovers from a previous link are cleared so they can't join the first new record.
        // autoConnect false requests a direct connection.
        instance.buffer = "";
        mBluetoothGatt = _device.connectGatt(MyApplication.GetAppContext(), false, getInstance().mGattCallback);
    }

    /**
     * Does nothing when no handle is held, as after a remote disconnect already closed it.
     */
    public void disconnect() {
		if (mBluetoothGatt != null) {
			this.mBluetoothGatt.disconnect();
			this.mBluetoothGatt.close();
			this.mBluetoothGatt = null;
			this.connectionState = BluetoothProfile.STATE_DISCONNECTED;
			this.buffer = "";
		}
    }

    /**
     * A link still connecting also counts as connected, as long as a handle is held.
     */
    public boolean isConnected() {
		if ((mBluetoothGatt != null) && (connectionState == BluetoothProfile.STATE_CONNECTED || connectionState == BluetoothProfile.STATE_CONNECTING)) {
			return true;
		} else
			return false;
    }
}
