/*
 * Connects to a Bluetooth LE device over GATT and turns on notifications for one characteristic.
 * It then parses the comma-separated text the device streams into engine readings for
 * ECMDataManager. connect starts the link with the shared callback, and a successful connection
 * starts service discovery. Discovery leads to enabling notification on the characteristic and
 * writing its descriptor. Each notification is appended to a text buffer, and every complete
 * record ending in "<\r" is split off and parsed while the unfinished tail waits for later chunks.
 * The connection state, the GATT handle and the buffer are shared by the public methods and the
 * callback.
 */
package ecm.processors.eld4u;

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

public class ELD4UGattBluetooth
{
	private static final String TAG = "ELD4UGattBluetooth";

	private final UUID SERVICE_UUID = UUID.fromString("c9b88775-394a-49cc-a0e9-17d75c91a6a6");
	private final UUID ECM_UUID 	= UUID.fromString("c9b88775-394a-49cc-a0e9-17d75c91a6a6");
	/**
	 * Descriptor that receives ENABLE_NOTIFICATION_VALUE in EnableDescriptorNotification so the
	 * device starts sending changes.
	 */
	private final UUID DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private static ELD4UGattBluetooth instance;

	/**
	 * Creates the shared instance on first use and starts its buffer as an empty string. Without
	 * that, the first += in onCharacteristicChanged would begin the buffer with the text "null".
	 */
	public static ELD4UGattBluetooth getInstance()
	{
		try
		{
			if(instance == null)
			{
				instance = new ELD4UGattBluetooth();
				instance.buffer = "";
			}
		}
		catch (Exception e)
		{
			Utils.SendErrorToFirebaseCrashlytics(TAG +".getInstance(): ", e.getMessage());
		}
		return instance;
	}

	/**
	 * Handle returned by connectGatt; it is set back to null after close, and isConnected reports
	 * false while it is null.
	 */
	private BluetoothGatt mBluetoothGatt;

	// Current GATT connection state.
	private int connectionState = BluetoothProfile.STATE_DISCONNECTED;

	/**
	 * Received text that has not yet reached a "<\r" terminator, carried over from one
	 * notification to the next.
	 */
	private String buffer;

	/**
	 * Parses one record whose fields are separated by commas: index 2 is the VIN, 3 the engine
	 * state, 4 RPM, 5 odometer in km, 6 speed in km/h and 7 engine hours. Records with 7 or fewer
	 * fields are ignored. Each value is forwarded only inside its ProcessorsUtils range. All
	 * fields share one try, so a number that fails to parse stops the rest of the record, while
	 * values already forwarded stay sent.
	 */
	private void processECMCharacteristic(String dataStr)
	{
		try
		{
			String[] splitStr = dataStr.split(",");
			// For example, "a,b,VIN,1,800,1200,60,15" splits into 8 fields, so indices up to 7
			// exist and the record is parsed.
			if(splitStr.length > 7)
			{
				// VIN
				String VIN = splitStr[2];
				if(VIN != null && VIN.length() > ProcessorsUtils.MAX_VIN_LENGTH)
				{
					ECMDataManager.getInstance().OnVIN (new ECMStringValue(VIN));
				}

				// Engine STATE
				int engineStateNo = Integer.valueOf(splitStr[3]);
				// Only the value 1 reports the engine as on, and any other number reports it as
				// off.
				ECMDataManager.getInstance().OnEngineState(engineStateNo == 1);

				// RPM
				int rpm = Integer.parseInt(splitStr[4]);
				if(rpm >= ProcessorsUtils.MIN_RPM &&  rpm < ProcessorsUtils.MAX_RPM)
				{
					ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), false);
				}

				// ODO
				double odoMeters = Double.valueOf(splitStr[5]);
				// The odometer is converted from km to miles before the check, so MAX_ODOMETER is
				// compared in miles.
				odoMeters = Utils.ConvertKmToMiles(odoMeters);
				if(odoMeters < ProcessorsUtils.MAX_ODOMETER)
				{
					ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odoMeters));
				}

				// SPEED
				double speedKph = Double.valueOf(splitStr[6]);
				// After conversion the value is in mph, and MIN_SPEED and MAX_SPEED are compared
				// in mph.
				speedKph = Utils.ConvertKmhToMPH(speedKph);
				if(speedKph >= ProcessorsUtils.MIN_SPEED && speedKph < ProcessorsUtils.MAX_SPEED)
				{
					ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(speedKph));
				}

				// Engine Hours
				double engineHours = Double.valueOf(splitStr[7]);
				if(engineHours >= ProcessorsUtils.MIN_ENGINE_HOURS &&  engineHours < ProcessorsUtils.MAX_ENGINE_HOURS)
				{
					ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(engineHours));
				}
			}
		}
		catch (Exception e)
		{
			Utils.SendErrorToFirebaseCrashlytics(TAG +".processECMCharacteristic(): ", e.getMessage());
		}
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback()
	{
		// Setup step counter: EnableDescriptorNotification acts only at 0, onServicesDiscovered
		// resets it, and each successful descriptor write advances it.
		private int mState = 0;

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
		{
			try
			{
				switch (newState)
				{
					case BluetoothProfile.STATE_CONNECTING:
						if(status == BluetoothGatt.GATT_SUCCESS)
						{
							connectionState = BluetoothProfile.STATE_CONNECTING;
						}
						break;
					case BluetoothProfile.STATE_CONNECTED:
						if(status == BluetoothGatt.GATT_SUCCESS)
						{
							connectionState = BluetoothProfile.STATE_CONNECTED;
							// Discovery starts only after a successful connection, and
							// onServicesDiscovered continues the setup.
							mBluetoothGatt.discoverServices();
						}
						break;
					case BluetoothProfile.STATE_DISCONNECTING:
						connectionState = BluetoothProfile.STATE_DISCONNECTING;
						break;
					case BluetoothProfile.STATE_DISCONNECTED:
						connectionState = BluetoothProfile.STATE_DISCONNECTED;
						// Closing releases the GATT client, and clearing the handle makes
						// isConnected false so a later connect gets a new handle.
						if(mBluetoothGatt != null)
						{
							mBluetoothGatt.close();
						}
						mBluetoothGatt = null;
						break;
				}
			}
			catch(Exception e)
			{
				Utils.SendErrorToFirebaseCrashlytics(TAG + ".onConnectionStateChange(): ", e.getMessage());
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
		{
			try
			{
				final byte[] value = characteristic.getValue();
				// Empty or missing values are dropped before any buffering.
				if(value != null && value.length > 0)
				{
					final UUID uuid = characteristic.getUuid();
					if(uuid.equals(ELD4UGattBluetooth.this.ECM_UUID))
					{
						// ELD4You
						String dataStr = new String(value, 0, value.length);
						Log.i(TAG, "processECMCharacteristic: "+ dataStr);
						// A record can arrive split over several notifications, so chunks are
						// joined here before looking for terminators.
						buffer += dataStr;

						// Process everything up to the last "<\r" terminator, keep the rest
						if(buffer.contains("<\r"))
						{
							// The last terminator is used so all complete records are taken at
							// once. For example, "A<\rB<\rC" takes "A<\rB" and keeps "C"; the +2
							// skips "<\r". Each record is then processed on its own.
							int startFrom = buffer.lastIndexOf("<\r");
							String data = buffer.substring(0, startFrom);

							buffer = buffer.substring(startFrom + 2);
							// String.split drops trailing empty strings, and an empty record
							// between two terminators yields one field, which
							// processECMCharacteristic ignores.
							for(String record : data.split("<\r"))
							{
								processECMCharacteristic(record);
							}
						}
					}
				}

			} catch (Exception e)
			{
				Utils.SendErrorToFirebaseCrashlytics(TAG + ".onCharacteristicWrite(): ", e.getMessage());
			}
		}

		private void reset()
		{
			mState = 0;
		}

		private void advance()
		{
			mState++;
		}

		// At step 0 it looks up the service and characteristic, enables local notification and
		// writes the descriptor. onDescriptorWrite then moves the step to 1, so the next call does
		// nothing. If the characteristic is absent, the step advances and the recursive call
		// returns at once because mState is no longer 0.
		private void EnableDescriptorNotification(BluetoothGatt gatt)
		{
			try
			{
				if (mState == 0)
				{
					BluetoothGattService service = gatt.getService(SERVICE_UUID);
					if(service != null)
					{
						BluetoothGattCharacteristic characteristic = service.getCharacteristic(ECM_UUID);
						if(characteristic != null)
						{
							gatt.setCharacteristicNotification(characteristic, true);

							BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(DESCRIPTOR_UUID);

							// When the descriptor is absent, no write is made, so
							// onDescriptorWrite is not reached and the step stays at 0.
							if(clientConfig != null)
							{
								clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
								gatt.writeDescriptor(clientConfig);
							}
						}
						else
						{
							// skip
							advance();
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

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
		{
			try
			{
				// Only a successful write advances the step; a failed status is reported and setup
				// stops there.
				if (status == BluetoothGatt.GATT_SUCCESS)
				{
					advance();
					EnableDescriptorNotification(gatt);
				}
				else
				{
					Utils.SendErrorToFirebaseCrashlytics(TAG + ".onCharacteristicWrite(). Status: ", String.valueOf(status));
				}

			} catch (Exception e)
			{
				Utils.SendErrorToFirebaseCrashlytics(TAG+ ".onCharacteristicWrite(): ", e.getMessage());
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status)
		{
			try
			{
				if (status == BluetoothGatt.GATT_SUCCESS)
				{
					BluetoothGattService services = gatt.getService(SERVICE_UUID);
					if(services != null)
					{
						// Resetting to step 0 lets setup run again on each discovery, for example
						// after a reconnect.
						reset();
						EnableDescriptorNotification(gatt);
					}
				}
				else
				{
					Utils.SendErrorToFirebaseCrashlytics(TAG+ ".onServicesDiscovered(). Status: ", String.valueOf(status));
				}
			}
			catch(Exception e)
			{
				Utils.SendErrorToFirebaseCrashlytics(TAG+ ".onServicesDiscovered(): ", e.getMessage());
			}
		}
	};

	/**
	 * Clears the buffer so leftover text from an earlier link is not joined to new data. It passes
	 * false for autoConnect, so connectGatt makes a direct connection attempt. The callback events
	 * then drive the rest of the setup.
	 */
	public void connect(BluetoothDevice device)
	{
		if(device != null)
		{
			instance.buffer = "";
			mBluetoothGatt = device.connectGatt(MyApplication.GetAppContext(), false, ELD4UGattBluetooth.getInstance().mGattCallback);
		}
	}

	/**
	 * Closes the handle at once and sets the state here instead of waiting for a state-change
	 * callback.
	 */
	public void disconnect()
	{
		if(mBluetoothGatt != null)
		{
			mBluetoothGatt.disconnect();
			mBluetoothGatt.close();
			mBluetoothGatt = null;
			connectionState = BluetoothProfile.STATE_DISCONNECTED;
		}
	}

	/**
	 * A link that is still connecting counts as connected, provided a GATT handle exists.
	 */
	public boolean isConnected()
	{
		return mBluetoothGatt != null && (connectionState == BluetoothProfile.STATE_CONNECTED ||
				connectionState == BluetoothProfile.STATE_CONNECTING);
	}
}
