/*
 * Reads raw bytes from a serial device, gathers them into a text buffer, cuts that buffer into
 * JSON frames at each '}', and handles each frame by its msg_type. Type 1 frames carry engine
 * readings (rpm, speed, odometer, engine hours, uid); these are range-checked, forwarded to
 * ECMDataManager and written to the ECM log. Type 2 frames carry Wi-Fi credentials that make the
 * device join that network. The singleton tries to open the port when it is built; open() starts a
 * ReadThread that feeds every read into onDataReceived, and close() interrupts that thread and
 * releases the port.
 */
package ecm.processors.lx;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import android_serialport_api.SerialPort;

import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.processors.ProcessorsUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

import utils.MyApplication;
import utils.Utils;

public class LXSerialDriver {

    private static LXSerialDriver sharedInstance;

    String TAG = "LXSerialDriver";
    /**
     * Text carried between reads. After onDataReceived finishes without error it holds no '}',
     * only the start of an unfinished frame.
     */
    private String data;
    /**
     * Last values parsed from type 1 frames. They are kept even when out of range and not
     * forwarded.
     */
    private double totalEngineHours, rpm, speed, odometer;
    private String uid;
    protected SerialPort mSerialPort;
    protected OutputStream mOutputStream;
    private InputStream mInputStream;
    private ReadThread mReadThread;

    //---------------------------------------------------------------------------------------------
    private LXSerialDriver() {
        // If opening fails, mSerialPort stays null and the streams stay unset. open() then tries
        // again, and a ReadThread started with no input stream exits at once.
        try {
            mSerialPort = getSerialPort();
            mOutputStream = mSerialPort.getOutputStream();
            mInputStream = mSerialPort.getInputStream();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".LXSerialDriver: ", e.getMessage());
        }
    }

    //---------------------------------------------------------------------------------------------
    public static void checkWifiOnAndConnected(String ssid, String pswd) {
        // Does nothing while Wi-Fi is off. When connected to a network (id not -1), the SSID is
        // compared in quoted form, e.g. ssid Shop is matched against "\"Shop\"". A match returns
        // early. Otherwise the current network is disabled and the new one is added. With no
        // current connection it goes straight to saveWpaConfig.
        WifiManager wm = (WifiManager) MyApplication.GetAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm.isWifiEnabled()) {
            WifiInfo wifiInfo = wm.getConnectionInfo();
            if (wifiInfo.getNetworkId() != -1) {
                String newSsid = "\"" + ssid + "\"";
                String connectedSsid = wifiInfo.getSSID();
                if (connectedSsid.equals(newSsid)) {
                    return;
                } else {
                    wm.disableNetwork(wifiInfo.getNetworkId());
                }
            }
            saveWpaConfig(wm, ssid, pswd);
        }
    }
    //---------------------------------------------------------------------------------------------
    public static LXSerialDriver getInstance() {
        // The first call builds the driver and resets every reading, so getUId returns "" until a
        // frame supplies a uid.
        if (sharedInstance == null) {
            sharedInstance = new LXSerialDriver();
            sharedInstance.data = "";
            sharedInstance.odometer = 0.0;
            sharedInstance.totalEngineHours = 0.0;
            sharedInstance.rpm = 0.0;
            sharedInstance.speed = 0.0;
            sharedInstance.uid = "";
        }

        return sharedInstance;
    }

    //---------------------------------------------------------------------------------------------
    private SerialPort getSerialPort() throws IOException {
        if (mSerialPort == null) {
            // Opened at 38400 baud with flags 0. The port object is reused until close() sets it
            // back to null.
            mSerialPort = new SerialPort(new File("/dev/ttyS3"), 38400, 0);
        }
        return mSerialPort;
    }
    //---------------------------------------------------------------------------------------------
    private void onDataReceived(byte[] buffer, int size) {
        try {
            // CRLF pairs are removed before framing, so line breaks between frames do not end up
            // inside the JSON text.
            String s = new String(buffer, 0, size).replace("\r\n", "");
            this.data += s;

            // A frame ends at the first '}', so a message must be a flat JSON object. Every
            // complete frame in data is taken per read; a trailing partial frame waits in data
            // until more bytes arrive. Example: data "{"a":1}{"b"" gives line "{"a":1}" and
            // leaves "{"b"" buffered.
            int pos = this.data.indexOf("}");
            while(pos > -1)
            {
                String line = this.data.substring(0, pos+1);
                if(pos < this.data.length())
                {
                    this.data = this.data.substring(pos+1);
                }
                else
                {
                    this.data = "";
                }
                // processLine catches its own errors, so one bad frame is dropped and the loop
                // still goes on to the next '}'.
                processLine(line);
                pos = this.data.indexOf("}");
            }
        }
        catch (Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".onDataReceived: ", e.getMessage());
        }
    }

    //---------------------------------------------------------------------------------------------
    private void processLine(String line)
    {
        if(line.length() > 0)
        {
            try {
                String ecm = "ECM data:";
                JSONObject jo = new JSONObject(line);
                // getInt throws when msg_type is missing or not a number. The catch below then
                // drops the whole frame.
                int type = jo.getInt("msg_type");

                if (type == 1) {
                    // getString throws when a key is missing, which drops every field after it in
                    // this frame. A JSON null arrives as the text "null" and is skipped.
                    String value = jo.getString("rpm");
                    if (value != null && !value.equals("null")) {
                        this.rpm = Double.valueOf(value);
                        // RPM is forwarded and logged only in the range from MIN_RPM inclusive to
                        // MAX_RPM exclusive. It is stored in this.rpm either way.
                        if (this.rpm >= ProcessorsUtils.MIN_RPM && this.rpm < ProcessorsUtils.MAX_RPM) {
                            ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(this.rpm), true);
                            ecm += " RPM = " + this.rpm;
                        }
                    }

                    value = jo.getString("spd");
                    if (value != null && !value.equals("null")) {
                        this.speed = Double.valueOf(value);
                        // Speeds of 255 or more are stored raw and not forwarded. Smaller values
                        // are converted by ConvertKmhToMPH before they are stored and sent.
                        if (this.speed < 255.0) {
                            this.speed = Utils.ConvertKmhToMPH(this.speed);
                            ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(this.speed));
                            ecm += " SPEED = " + this.speed;
                        }
                    }

                    value = jo.getString("odo");
                    if (value != null && !value.equals("null")) {
                        this.odometer = Double.valueOf(value);
                        // The odometer goes through the same conversion as speed and is forwarded
                        // with no range check.
                        this.odometer = Utils.ConvertKmhToMPH(this.odometer);
                        ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(this.odometer));
                        ecm += " ODO = " + this.odometer;
                    }

                    value = jo.getString("eng_hrs");
                    if (value != null && !value.equals("null")) {
                        this.totalEngineHours = Double.valueOf(value);
                        if (this.totalEngineHours >= ProcessorsUtils.MIN_ENGINE_HOURS && this.totalEngineHours < ProcessorsUtils.MAX_ENGINE_HOURS) {
                            ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(this.totalEngineHours));
                        }
                        // Engine hours are logged even when outside MIN/MAX_ENGINE_HOURS and so
                        // not forwarded.
                        ecm += " ENG_HOURS = " + this.totalEngineHours;
                    }

                    value = jo.getString("uid");
                    if (value != null && !value.equals("null")) {
                        this.uid = value;
                    }
                }
                else if (type == 2)
                {
                    String ssid = jo.getString("ssid");
                    // An empty ssid ignores the frame. A missing pswd key throws and the frame is
                    // dropped.
                    if(ssid.length() > 0)
                    {
                        String pswd = jo.getString("pswd");
                        checkWifiOnAndConnected(ssid, pswd);
                    }
                }

                // The log is written only when at least one reading was appended, so type 2 frames
                // never write a log entry.
                if (!ecm.equals("ECM data:")) {
                    Utils.CreateECMLogFile(ecm);
                }
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".processLine: ", e.getMessage());
            }
        }
    }
    //---------------------------------------------------------------------------------------------
    private static void saveWpaConfig(WifiManager wifiManager, String ssid, String pswd) {
        WifiConfiguration wpaConfig = new WifiConfiguration();
        // WifiConfiguration expects the SSID and passphrase wrapped in double quotes.
        wpaConfig.SSID = "\"" + ssid + "\"";
        wpaConfig.preSharedKey = "\""+ pswd +"\"";
        int netId = wifiManager.addNetwork(wpaConfig);

        // addNetwork returns -1 on failure, and then nothing is enabled or saved. enableNetwork
        // with true also disables the other saved networks.
        if (netId != -1) {
            wifiManager.enableNetwork(netId, true);
            wifiManager.saveConfiguration();
        }
    }

    //---------------------------------------------------------------------------------------------
    public void close() {
        if (mReadThread != null) {
            // Interrupting only sets the flag that the read loop checks between reads.
            mReadThread.interrupt();
        }

        if (mSerialPort != null) {
            mSerialPort.close();
            // Set to null so a later open() builds the port again through getSerialPort.
            mSerialPort = null;
        }
    }

    //---------------------------------------------------------------------------------------------
    public String getUId()
    {
        return this.uid;
    }
    //---------------------------------------------------------------------------------------------
    public void open()
    {
        // Reuses a port that is already open and reopens one after close(). Each call starts a new
        // ReadThread.
        if (mSerialPort == null) {
            try {
                mSerialPort = getSerialPort();
                mOutputStream = mSerialPort.getOutputStream();
                mInputStream = mSerialPort.getInputStream();
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".open: ", e.getMessage());
            }
        }
        mReadThread = new ReadThread();
        mReadThread.start();
    }
    //---------------------------------------------------------------------------------------------
    public class ReadThread extends Thread {
        private ReadThread() {}

        @Override
        public void run() {
            super.run();
            while (!isInterrupted()) {
                try {
                    // Reads at most 64 bytes at a time. A frame longer than that is put back
                    // together in data across reads.
                    byte[] buffer = new byte[64];
                    if (mInputStream == null) {
                        // The port never opened, so the thread ends rather than loop with nothing
                        // to read.
                        return;
                    }
                    int size = mInputStream.read(buffer);
                    if (size > 0) {
                        onDataReceived(buffer, size);
                    }
                }
                catch (IOException e) {
                    Utils.SendErrorToFirebaseCrashlytics(TAG + ".ReadThread: ", e.getMessage());
                    // Any read error ends the thread. Readings stop until open() is called again.
                    return;
                }
            }
        }
    }

}
