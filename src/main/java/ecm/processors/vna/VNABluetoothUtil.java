package ecm.processors.vna;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import utils.Utils;

/**
 * Holds a single shared driver for the whole process.
 */
public class VNABluetoothUtil  {
	
	private static VNABluetoothDriver driver;

	
	public static VNABluetoothDriver connectDevice(final String address) 
	{
		try 
		{
			//Check if driver open
			if (driver!=null)
			{				
				// An open or still-connecting driver is reused. Otherwise it is closed and
				// replaced.
				if (driver.isOpen()==false && driver.isConnecting()==false)//Connection Lost Try Re-opening
				{
					driver.close();
					driver=null;
				}
				else//Already Open
					return driver;
			}
			//Get the Bluetooth device Object
			BluetoothDevice tmpDevice=null;
			tmpDevice = getDevice(address);
			
			//Was device closed or denied
			if(tmpDevice==null)//That Device address is not Known
				return null;
			//Create a new driver to open
			final VNABluetoothDriver newDriver = new VNABluetoothDriver(tmpDevice,"");
			driver = newDriver;
			// Opens on a background thread, so the returned driver may not be connected yet.
			// Callers check isOpen().
			new Thread()
			{
				public void run()
				{
					boolean isOpened=newDriver.open();				
					if(isOpened==true && newDriver != null)//open success
					{
						newDriver.run();
					}
				}	 
			}.start();
		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("VNABluetoothDriver.connectDevice: ", e.getMessage());
		}
		return driver;
	}

	public static boolean disconnectDevice() 
	{
		boolean isClosed=false;
		// Only an open driver is closed. One still connecting is left in place.
		if (driver!=null && driver.isOpen())//is driver open try close.				
		{
			isClosed=driver.close();//Close and Null Driver on Close
			driver=null;
		}
		return isClosed;
	}	

	
	public static BluetoothDevice getDevice(String myaddr)
	{
		if(myaddr==null || myaddr.length()==0) return null;
		BluetoothAdapter adapter=BluetoothAdapter.getDefaultAdapter();//Get local Bluetooth adapter
		// getRemoteDevice throws on a malformed address.
		return adapter.getRemoteDevice(myaddr);
	}

	public static boolean isConnected()
	{
		if(driver==null) return false;
		return driver.isOpen();
	}
	
	public static void onDeviceConnected(BluetoothDevice device) 
	{		
		if(device!=null)
			sendCommand(new String[]{VNABluetoothDriver.rpmCommand,VNABluetoothDriver.odoCommand,VNABluetoothDriver.highOdoCommand,VNABluetoothDriver.speedCommand,VNABluetoothDriver.vinCommand,VNABluetoothDriver.engineHoursCommand});
	}


	//Send command -----------------------------------------------------------------
	private static void sendCommand(String[] cmds)
	{
		// Each send starts its own thread, so these commands may reach the device in any order.
		for (String cmd : cmds) 
		{				
			if (driver !=null)
				driver.send(cmd);
		}
	}
}
