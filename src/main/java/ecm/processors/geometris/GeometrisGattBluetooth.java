/*
 * Connects to a Bluetooth LE device, sets up notifications on a measurement characteristic, and
 * collects its packets in OBDDataInfo. When a full set of packets yields GeoData, its readings are
 * range-checked, converted, sent to ECMDataManager and logged. After discovery, if the service has
 * a write characteristic, a two-byte identification is written first and the write callback then
 * requests notifications; otherwise notifications are requested directly. A notification request
 * reads the descriptor first, and onDescriptorRead enables notification for the matching
 * characteristic. mPendingCharacteristic links those steps and is overwritten by each lookup.
 */
package ecm.processors.geometris;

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

import java.util.UUID;

import utils.MyApplication;
import utils.Utils;

public class GeometrisGattBluetooth
{
	private static GeometrisGattBluetooth instance;

	/**
	 * Lazily creates the shared instance, and connect passes that instance's callback to
	 * connectGatt.
	 */
	public static GeometrisGattBluetooth getInstance()
	{
		if(instance == null) instance = new GeometrisGattBluetooth();
		return instance;
	}

	private BluetoothGatt mBluetoothGatt;

	private final UUID OBD_SERVICE = UUID.fromString("00001816-0000-1000-8000-00805f9b34fb");
	private final UUID OBD_WQ_DATA_POINT = UUID.fromString("00002a57-0000-1000-8000-00805f9b34fb");
	private final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private final UUID OBD_MEASUREMENT = UUID.fromString("0002a5b-0000-1000-8000-00805f9b34fb");

	// Current GATT connection state.
	private int connectionState = BluetoothProfile.STATE_DISCONNECTED;

	/**
	 * Last characteristic looked up by isCharacteristicExists or performNotificationRequest;
	 * onDescriptorRead compares against it.
	 */
	private BluetoothGattCharacteristic mPendingCharacteristic = null;

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback()
	{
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
							// onServicesDiscovered chooses the next step.
							mBluetoothGatt.discoverServices();
						}
						break;
					case BluetoothProfile.STATE_DISCONNECTING:
						connectionState = BluetoothProfile.STATE_DISCONNECTING;
						break;
					case BluetoothProfile.STATE_DISCONNECTED:
						connectionState = BluetoothProfile.STATE_DISCONNECTED;
						// Closing and clearing the handle makes the lookups in this class do
						// nothing until connect runs again.
						if(mBluetoothGatt != null) mBluetoothGatt.close();
						mBluetoothGatt = null;
						break;
				}
			}
			catch(Exception e)
			{
				// ignored
			}
		}

		// hasSupportVersionTwo needs connectionState already CONNECTED, which
		// onConnectionStateChange sets before it starts discovery.
		public void onServicesDiscovered(BluetoothGatt gatt, int status)
		{
			if(BluetoothGatt.GATT_SUCCESS == status)
			{
				try
				{
					if(hasSupportVersionTwo())
					{
						sendAppIdentification();
					}
					else
					{
						setTXNotification();
					}
				}
				catch (Exception e)
				{
					// ignored
				}
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
		{
			// Only successful reads feed packets; notifications take the same onData path.
			if(status == BluetoothGatt.GATT_SUCCESS)
			{
				onData(characteristic);
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
		{
			// Runs after any write completes, whatever its status, so notification setup follows
			// the identification write.
			setTXNotification();
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
		{
			onData(characteristic);
		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
		{
			// The descriptor read is the second step of a notification request. Notification is
			// enabled only when both the service and characteristic UUIDs match
			// mPendingCharacteristic. The read status is not checked.
			final BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();

			if(characteristic.getService().getUuid().compareTo(mPendingCharacteristic.getService().getUuid()) == 0 &&
								characteristic.getUuid().compareTo(mPendingCharacteristic.getUuid()) == 0)
			{
				enableNotification(characteristic);
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
		{
		}
	};

	/**
	 * Handles only the measurement characteristic in the OBD service and adds each packet to
	 * obdDataInfo. Once the collector reports full, readings are taken from GeoData and a new
	 * collector is created. A new collector is made even when GeoData is null, so the next packets
	 * start a fresh set.
	 */
	private void onData(BluetoothGattCharacteristic characteristic)
	{
		final UUID serviceUUID = characteristic.getService().getUuid();
		final UUID uuid = characteristic.getUuid();
		if(serviceUUID.compareTo(OBD_SERVICE) == 0)
		{
			if(uuid.compareTo(OBD_MEASUREMENT) == 0)
			{
				byte[] bytes = characteristic.getValue();
				obdDataInfo.insertPacket(bytes);
				if(obdDataInfo.isFull())
				{
					GeoData geoData = obdDataInfo.getGeoData();
					if(geoData != null)
					{
						String str = "ECM data:";

						// RPM
						double rpm = geoData.getEngineRPM();
						// RPM is accepted from 0 up to, but not including, 4000.
						if(rpm >= 0 && rpm < 4000)
						{
							ECMDataManager.getInstance().OnRPM (new ECMDoubleValue (rpm), true);
							str += " RPM = " + rpm;
						}

						// SPEED
						double speed = (int)Utils.ConvertKmhToMPH(geoData.getVehicleSpeed());
						if(speed >= 0 && speed <= 120)
						{
							ECMDataManager.getInstance().OnSpeed (new ECMDoubleValue (speed));
							str += " SPEED = " + speed;
						}

						// VIN
						String VIN = geoData.getVin();
						if(VIN != null && VIN.length() > 15)
						{
							// Each '*' becomes a space and trim removes those at the ends, so
							// "ABC**" becomes "ABC" while an inner '*' stays as a space.
							VIN = VIN.replace('*', ' ').trim();
							ECMDataManager.getInstance().OnVIN (new ECMStringValue(VIN));
						}

						// ODO
						double odo = Utils.ConvertKmToMiles(geoData.getOdometer());
						// The odometer is in miles and accepted from 1 up to under 10,000,000. The
						// log line includes it even when rejected.
						if(odo >= 1 && odo < 10000000)
						{
							ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odo));
						}
						str += " ODO = " + odo;

						// Engine hours
						double engineHours = geoData.getEngTotalHours();
						// Engine hours are accepted from 1 up to under 100,000 and logged either
						// way.
						if(engineHours >= 1 && engineHours < 100000)
						{
							ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(engineHours));
						}
						str += " ENG_HOURS = " + engineHours;

						Log.d("DATA GEOMETRIC:", str);

						Utils.CreateECMLogFile(str);
					}
					// Starts a new collector after each full set so old packets are not mixed with
					// the next set.
					initOBDDataInfo();
				}
			}
		}
	}

	/**
	 * True when the write characteristic exists. As a side effect, mPendingCharacteristic is set
	 * to it.
	 */
	public boolean hasSupportVersionTwo()
	{
		return isCharacteristicExists(OBD_SERVICE, OBD_WQ_DATA_POINT);
	}

	/**
	 * Returns false unless connectionState is CONNECTED. The lookup result is stored in
	 * mPendingCharacteristic, even when it is null.
	 */
	public boolean isCharacteristicExists(UUID serviceUUID, UUID characteristicUUID)
	{
		boolean res = false;
		if(isConnected())
		{
			if(mBluetoothGatt != null)
			{
				BluetoothGattService service = mBluetoothGatt.getService(serviceUUID);
				if(service != null)
				{
					mPendingCharacteristic = service.getCharacteristic(characteristicUUID);
					if(mPendingCharacteristic != null)
					{
						res = true;
					}
				}
			}
		}
		return res;
	}

	/**
	 * The write completes in onCharacteristicWrite, which then moves on to notification setup.
	 */
	public void sendAppIdentification()
	{
		byte[] writeBuff = new byte[2];
		writeBuff[0] = 0x01;
		writeBuff[1] = 0x02;
		writeCharacteristicValue(OBD_SERVICE, OBD_WQ_DATA_POINT, writeBuff);
	}

	/**
	 * The parameter hides the field of the same name. Returns false if the link is not CONNECTED,
	 * local enabling fails, the descriptor is absent, or the descriptor write does not start.
	 */
	private boolean enableNotification(BluetoothGattCharacteristic mPendingCharacteristic)
	{
		boolean res = false;
		if(isConnected())
		{
			if(mBluetoothGatt != null)
			{
				res = mBluetoothGatt.setCharacteristicNotification(mPendingCharacteristic, true);
				if(res)
				{
					final BluetoothGattDescriptor clientConfig = mPendingCharacteristic.getDescriptor(CCC);
					if(clientConfig != null)
					{
						clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
						res = mBluetoothGatt.writeDescriptor(clientConfig);
					}
					else
					{
						res = false;
					}
				}
			}
		}
		return res;
	}

	public void setTXNotification()
	{
		if(isConnected())
		{
			// A fresh collector is created before notifications begin, so partial packets from an
			// earlier session are not combined with new ones.
			initOBDDataInfo();
			requestCharacteristicNotification(OBD_SERVICE, OBD_MEASUREMENT);
		}
	}

	/**
	 * Only starts the connection; the state and the collector are updated later by the callback
	 * and setTXNotification.
	 */
	public void connect(BluetoothDevice device)
	{
		if(null == device)
			return;

		mBluetoothGatt = device.connectGatt(MyApplication.GetAppContext(), false, GeometrisGattBluetooth.getInstance().mGattCallback);
	}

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
	 * Null until initOBDDataInfo runs, which setTXNotification does before it requests
	 * notifications.
	 */
	private OBDDataInfo obdDataInfo = null;
	public void initOBDDataInfo()
	{
		obdDataInfo = new OBDDataInfo();
	}

	/**
	 * Does nothing when the link is not CONNECTED or the service or characteristic is absent. The
	 * result of writeCharacteristic is not checked.
	 */
	private void performCharacWrite(java.util.UUID serviceUUID, java.util.UUID charUUID, byte[] data)
	{
		if(isConnected())
		{
			if(mBluetoothGatt != null)
			{
				final BluetoothGattService rxService = mBluetoothGatt.getService(serviceUUID);
				if(rxService != null)
				{
					final BluetoothGattCharacteristic rxChar = rxService.getCharacteristic(charUUID);
					if(rxChar != null)
					{
						rxChar.setValue(data);
						mBluetoothGatt.writeCharacteristic(rxChar);
					}
				}
			}
		}
	}

	/**
	 * Reads the descriptor instead of writing it. Enabling happens later in onDescriptorRead,
	 * which compares against the mPendingCharacteristic stored here.
	 */
	private void performNotificationRequest(java.util.UUID serviceUUID, java.util.UUID charUUID)
	{
		if(isConnected())
		{
			if(mBluetoothGatt != null)
			{
				BluetoothGattService rxService = mBluetoothGatt.getService(serviceUUID);
				if (rxService != null)
				{
					mPendingCharacteristic = rxService.getCharacteristic(charUUID);
					if(mPendingCharacteristic != null)
					{
						BluetoothGattDescriptor desc = mPendingCharacteristic.getDescriptor(CCC);
						mBluetoothGatt.readDescriptor(desc);
					}
				}
			}
		}
	}

	public void writeCharacteristicValue(java.util.UUID serviceUUID, java.util.UUID charUUID, byte[] data)
	{
		performCharacWrite(serviceUUID, charUUID, data);
	}

	public void requestCharacteristicNotification(java.util.UUID serviceUUID, java.util.UUID charUUID)
	{
		performNotificationRequest(serviceUUID, charUUID);
	}

	public boolean isConnected()
	{
		// Only CONNECTED counts, so lookups and writes made while still connecting do nothing.
		return connectionState == BluetoothProfile.STATE_CONNECTED ;
	}
}
