package ecm.processors.vna;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import utils.Utils;

public class VNABluetoothDriver 
{
	// Fields ----------------------------------------------

	private BluetoothDevice device;
	private OutputStream writer=null;
	private String TAG=VNABluetoothDriver.class.getName();
	/**
	 * Standard Bluetooth Serial Port Profile UUID. The constructor replaces it only when given a
	 * non-empty string.
	 */
	private UUID UUID_SPP=UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private InputStream inputStream=null;
	private boolean isConnecting=false;
	private volatile boolean isClosing=false;
	private BluetoothSocket bluetoothSocket=null;
	// Partial frame state, kept across reads so a frame split between reads is still decoded.
	// Caps accumulation until the two length bytes have been read.
	private int packetLength=0x00FFFF;
	private boolean skipFrame=false;
	private String theData="";
	private boolean escapeNext=false;

	public static String rpmCommand="C00006010000F00405";
	public static String odoCommand="C00006010000FEE01B";
	public static String speedCommand="C00006010000FEF10A";
	public static String vinCommand="C00006010000FEEC0F";
	public static String engineHoursCommand="C00006010000FEE516";
	public static String highOdoCommand="C00006010000FEC13A";


	// Constructors ----------------------------------------------

	public VNABluetoothDriver(BluetoothDevice dev,String UUIDstring)
	{		
		device=dev;
		if(UUIDstring!=null && UUIDstring.length()>0)
			UUID_SPP=UUID.fromString(UUIDstring);
	}

	//Write method ------------------------------------------------------------------------------------

	public void send(final String snd)
	{
		// Each command gets its own thread. Writes are serialized on this driver's lock, and the
		// 500 ms sleep inside the lock keeps consecutive writes at least 500 ms apart.
		new Thread(new Runnable() 
		   {public void run() 
		      {
		       try 
		       {synchronized(VNABluetoothDriver.this)
		        {try{
		        	
		        byte[] bytCMD=Utils.hexStringToByteArray(snd);	
				Thread.sleep(500);

		        // The output stream is fetched lazily in case run() has not set it yet. A null
		        // socket throws here, the outer catch swallows it, and the command is dropped.
		        if(writer==null)
		        	writer = bluetoothSocket.getOutputStream(); //OutputStream used to write Data
		        	if(writer!=null)
		        	{
		        		writer.write(bytCMD);
		        		writer.flush();
		        		Log.w("VNABluetoothDriver send", snd);				       
		        	}

		        }catch(IOException e){onError(new IOException(e));} 	        
		        catch (InterruptedException e) 
		        {
					e.printStackTrace();
				}}//end synch
		       }catch(Exception e){}}}).start();
		}

	public void run() 
	{				
		try
		{
			writer = bluetoothSocket.getOutputStream(); 
			inputStream = bluetoothSocket.getInputStream();

			//Create a new Thread to read Data
			Thread readerThread = new Thread(new Runnable() //Implement runnable interface
			{
				public void run() 
				{
					try 
					{
						int byteCount = 0; //Used to store the number of byte read
						// Polls available() instead of blocking on read, so the loop can leave
						// once isOpen() turns false after close(). It sleeps 100 ms when nothing
						// is waiting.
						while(isOpen())
						{							    
							byteCount=0;

							if(bluetoothSocket.isConnected())
								byteCount=inputStream.available();
							if (byteCount > 0)
							{ 
								byte[] rawBytes = new byte[byteCount];
								byteCount=inputStream.read(rawBytes);
								if (byteCount>0){
									rawBytes=java.util.Arrays.copyOf(rawBytes, byteCount);
									Log.w("VNABluetoothDriver Data",Utils.bytesToHex(rawBytes));									
									dataVNA(rawBytes);
								}

							}
							else
								Thread.sleep(100); //Pause and wait for rest of data
						}
					} 
					catch(Exception e) 
					{
						// Any read or parse failure ends the reader and closes the driver.
						e.printStackTrace(System.err);
						Utils.SendErrorToFirebaseCrashlytics(TAG+".run: ", e.getMessage());
						close();
					}
					System.err.println("Reading thread finished");    
				}
			});
			readerThread.start();					
		}
		catch (IOException e1) 
		{
			Utils.SendErrorToFirebaseCrashlytics(TAG+".run.e1: ", e1.getMessage());
			e1.printStackTrace(System.err);	
			close();
		}
	}



	// Unframes escaped packets (C0 delimiter, DB escape) and hands data packets to processData
	private void dataVNA(byte[] rawBytes)
	{
		try
		{
		int len=rawBytes.length;

		for(int i=0;i<len;i++)
		{
			String rawByte=Utils.byteToHex(rawBytes[i]);
			// C0 delimits frames. It drops any partial packet and clears a bad-escape state.
			if(rawByte.equals("C0")){
				skipFrame=false;
				theData="";
				continue;
			}
			if(skipFrame)
				continue;		
			if(rawByte.equals("DB")){
				escapeNext=true;
				continue;
			}
			
			if(escapeNext){
				escapeNext=false;					
				switch (rawByte) {
				case "DC":{rawByte="C0";break;}
				case "DD":{rawByte="DB";break;}
				// DB followed by anything other than DC or DD marks the frame bad. Bytes are then
				// skipped until the next C0.
				default:skipFrame=true;}
			}
			if(theData.length()<packetLength*2)
				theData+=rawByte;
			// The first two bytes are added to give the body length, plus 2 for themselves. For
			// example, bytes 00 06 give packetLength 8, which is 16 hex chars.
			if(theData.length()==4){
				int L1=Integer.parseInt(theData.substring(0,2), 16);
				int L2=Integer.parseInt(theData.substring(2,4), 16);
				int DL=L1+L2;
				packetLength=DL+2;
			}	
			if(theData.length()==packetLength*2){
				// Only frames whose third byte is 06 are decoded. Others are discarded at the same
				// length.
				if(theData.length()>6 && theData.substring(4,6).equals("06")) //Data Packet PPP 06
					processData(theData);
				theData="";}				
		}
		
		}catch(Exception e){Utils.SendErrorToFirebaseCrashlytics("ProcessData.dataVNA: ", e.getMessage());}
	}

	public static void processData(String theData)
	{
		try
		{
		// PGN is taken from bytes 5–6 of the unescaped frame. All offsets below count hex chars,
		// two per byte.
		String PGN=theData.substring(10,14);
		switch (PGN) {
		
		case "FEE0":
			//FF FFBC C0 DB FF 06 001000 |FEE0FFFF FEYY 00000000 F9F9F9F9 FEE0FFFF C0 
			//FF FF18 C0 DB FF 06 003F00 |FEE00800 FEZZ 00010000 FF000000 FEE00800 AABBCCDD
			theData=theData.substring(28,36); //Odometer
			theData=Utils.flipHEX(theData);
			// A parsed value of 1600 gives 1600*0.125/1.60934 ≈ 124.3. Eight hex chars above
			// 7FFFFFFF make parseInt throw, and the catch below reports it.
			double odometer = (double)Integer.parseInt(theData, 16 )*0.125/1.60934;
			if(odometer>=1 && odometer<10000000)
				ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odometer));		
			break;
			
		case "FEC1":
			//FF FFC4 FE 00 20 C1 FF FE DB 06 00 EF F9FDFDFF  FEC1FF00 FEEE0001 C2000000 001CB900 ----- FEC1FF00 AABBCCDD
			theData=theData.substring(20,28); //High resolution odometer
			// A parsed value of 1000 gives 1000*0.005/1.60934 ≈ 3.1.
			double hrOdometer = (double)Integer.parseInt(Utils.flipHEX(theData), 16)*0.005/1.60934;
			
			if(hrOdometer>=1 && hrOdometer<10000000)
				ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(hrOdometer));		
			break;

		case "FEEC":
			//C00006FE00 FEECFFFF|FECA 46494E0000000000|AAFECB524F504100|AABFEC155263003C C0
			theData=Utils.hexToAscii(theData.substring(20,theData.length()-2)).replace('*',' ').trim(); //VIN
			ECMDataManager.getInstance().OnVIN(new ECMStringValue(theData));
			break;

		case "FEE5":
			//FF FF18 C0 DB FF 06 00 01A500 |FEE5FFFF FEZZ AAAAAAAB FFFFFFFF FEE5FFFF C0
			//FF FF E7 C0 DB FF 06 000000 |FEE50000  FECC 00000000 000A3145  FEE50000  C0
			theData=theData.substring(20,28); // total hours
			// A parsed value of 20000 gives 1000 hours. Results outside 1 to 100000 are dropped.
			double hrs = (double)Integer.parseInt(Utils.flipHEX(theData), 16)*0.05; 		
			if(hrs>=1 && hrs<100000)
				ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(hrs));
			break;

		case "F004":
			//FF FF 40 FF FF 06 XX | FE F004 FCFFF8FF 7D0000FF  FEF004AA  FEF004FF C0
			theData=theData.substring(26,30); //RPM
			// A parsed value of 6400 gives 800 rpm. Four hex chars allow up to 8191, but only
			// values below 4000 are forwarded.
			int rpm = (int) (Integer.parseInt(Utils.flipHEX(theData), 16)*0.125); 
			if(rpm>=0 && rpm<4000)
				ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm),true);		
			break;

		case "FEF1":
			//FF FF 18 FF FF 06 017F08 |FEF1FFFF FEY1 0000 0000 001F0000 0000 FFFFFFFF FEF1FFFF C0			
			//C00006FE00 FEF1FFFF|DB FFFE E0 FEYY 0000 0000 x | E000100F FFFFFFFF E53300FF C0
			theData=theData.substring(22,26); //Speed
			// Integer division: 7936/256 gives 31. The fractional part is discarded.
			int speed = Integer.parseInt(Utils.flipHEX(theData), 16)/256;		
			if(speed>=0 && speed<=120)
				ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(Utils.ConvertKmhToMPH(speed)));
			break;
		}
		}catch(Exception e){Utils.SendErrorToFirebaseCrashlytics("ProcessData.processVNA: ", e.getMessage());}
	}

	//Close Methods -------------------------------------------------------------------
	private boolean isClosing() {
		return isClosing;
	}

	public  boolean  close()
	{ if(isClosing()) return false;
	// isClosing is cleared once the background close has released the socket.
	isClosing=true;
	Thread thr_closeBT =new Thread()
	{
		@Override public void run() 
		{ 
			// The delays let the reader loop see isClosing and stop before its stream is closed.
			try {sleep(1000);} catch (InterruptedException e) {Utils.SendErrorToFirebaseCrashlytics(TAG+".close.InterruptedException: ", e.getMessage());}
			//Kill Input Stream
			if(inputStream!=null)
				try {
					inputStream.close();
				} catch (IOException e) {Utils.SendErrorToFirebaseCrashlytics(TAG+".close.IOException: ", e.getMessage());}

			try {sleep(500);} catch (InterruptedException e) {Utils.SendErrorToFirebaseCrashlytics(TAG+".close.InterruptedException2: ", e.getMessage());}

			if(writer!=null)
				//Kill OutPut Stream
				try {
					writer.close();
				} catch (IOException e) {Utils.SendErrorToFirebaseCrashlytics(TAG+".close.IOException2: ", e.getMessage());}


			try {sleep(500);} catch (InterruptedException e) {Utils.SendErrorToFirebaseCrashlytics(TAG+".close.InterruptedException3: ", e.getMessage());}
			//Release Pairing Connection

			if(bluetoothSocket!=null)
			try {
				bluetoothSocket.close();
			} catch (IOException e) {Utils.SendErrorToFirebaseCrashlytics(TAG+".close.IOException3: ", e.getMessage());}

			// Cleared last, because open() waits for isClosing to clear before reconnecting.
			bluetoothSocket=null;
			isClosing=false;
		}
	};
	thr_closeBT.start();
	return true;
	}

	private void onError(IOException e)
	{
		Utils.SendErrorToFirebaseCrashlytics(TAG+".onError: ", e.getMessage());
	}

	public final boolean  isConnecting() 
	{
		return isConnecting;
	}
	public final boolean isOpen()
	{
		return !isClosing() &&
				bluetoothSocket!=null &&
				bluetoothSocket.isConnected();			
	}

	public boolean open()
	{	
		if(device==null) return false;
		if(!BluetoothAdapter.getDefaultAdapter().isEnabled()) return false;
		if (BluetoothAdapter.getDefaultAdapter().isDiscovering()) {BluetoothAdapter.getDefaultAdapter().cancelDiscovery();}

		if(isOpen()){
			close();
		}
		// Waits for any background close to finish releasing the old socket.
		while(isClosing())
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {Utils.SendErrorToFirebaseCrashlytics(TAG+".open.InterruptedException: ", e.getMessage());}

		BluetoothSocket socket;
		try {socket= device.createInsecureRfcommSocketToServiceRecord(UUID_SPP); bluetoothSocket=socket;} catch (IOException e){Utils.SendErrorToFirebaseCrashlytics(TAG+".open.IOException: ", e.getMessage());return false;}
		if(socket==null) return false;

		try 
		{
			// Marks the blocking connect() so connectDevice does not discard this driver
			// mid-connect.
			isConnecting=true;
			socket.connect();
			while (!bluetoothSocket.isConnected())
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {Utils.SendErrorToFirebaseCrashlytics(TAG+".open.InterruptedException2: ", e.getMessage());}

		}
		catch (IOException connectException) 
		{
			Utils.SendErrorToFirebaseCrashlytics(TAG+".IOException2: ", connectException.getMessage());
			connectException.printStackTrace(System.err);
			close();
			return false;
		}
		catch (NullPointerException e1)
		{
			Utils.SendErrorToFirebaseCrashlytics(TAG+".open.NullPointerException: ", e1.getMessage());
			close();
			return false;
		}
		finally
		{
			isConnecting=false;
		}
		return true;
	}
}
