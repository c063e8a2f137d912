/*
 * Reads vehicle engine data over a Bluetooth RFCOMM serial link and forwards it to ECMDataManager.
 * open() blocks while it creates and connects a socket to the device. run() then takes the
 * socket's streams and starts a reader thread that collects text up to each CRLF and hands
 * complete lines to processData(), which splits the newest line into fields, scales them and
 * reports those in range. close() returns at once and tears the link down on its own thread; the
 * volatile isClosing and bluetoothSocket fields let that thread, open() and the reader loop see
 * each other's progress. Call run() only after open() has returned true.
 */
package ecm.processors.lmu;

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
import java.util.regex.Pattern;

import utils.Utils;

public class LMUBluetoothDriver {
    private final String TAG = LMUBluetoothDriver.class.getName();

    /**
     * Log text of the current processData() call, rebuilt from scratch on each call; only
     * processData() uses it.
     */
    private String ecmLogMessage;

    private UUID UUID_SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private final BluetoothDevice device;
    private OutputStream writer = null;
    private InputStream inputStream = null;
    /**
     * True only while open() is inside its connect step; LMUBluetoothUtil checks it so it does not
     * replace a driver that is still connecting.
     */
    private boolean isConnecting = false;
    /**
     * Set by close() and cleared by its background thread once the socket is released; while it is
     * set, isOpen() is false and open() waits.
     */
    private volatile boolean isClosing = false;
    /**
     * Written by open() and set to null by the close thread, so threads reading it see the latest
     * socket.
     */
    private volatile BluetoothSocket bluetoothSocket = null;
    /**
     * Holds text received after the last CRLF until the rest of its line arrives; only the reader
     * thread touches it.
     */
    private String buffer = "";

    /**
     * A non-empty UUIDstr must parse as a UUID, or UUID.fromString throws IllegalArgumentException
     * out of the constructor; null or empty keeps the default in UUID_SPP.
     */
    public LMUBluetoothDriver(BluetoothDevice device, String UUIDstr) {
        this.device = device;
        if (UUIDstr != null && UUIDstr.length() > 0) {
            this.UUID_SPP = UUID.fromString(UUIDstr);
        }
    }

    private boolean isClosing() { return this.isClosing; }

    /**
     * Only the last CRLF-separated line is used, and it must split into exactly nine '{'-separated
     * fields, or nothing is reported. Fields 2 to 6 go to OnVIN, OnOdometer, OnSpeed, OnRPM and
     * OnTotalEngineHours in that order, each number scaled and range checked first.
     */
    private void processData(String data) {
        try {
            ecmLogMessage = "ECM data:";
            String[] linesArray = data.split("\r\n");
            // With data "A\r\nB" only "B" survives; every '|' is removed before the split, so none
            // ends up in field text.
            data = linesArray[linesArray.length - 1].replace("|", "");
            ecmLogMessage = ecmLogMessage + " Row: " + data;
            String[] parts = data.split(Pattern.quote("{"));
            if (parts.length == 9) {
                String vinStr = parts[2];
                if (vinStr != null) {
                    // A VIN of more than 15 characters has every '*' removed and is trimmed;
                    // shorter text is passed on unchanged.
                    if (vinStr.length() > 15) {
                        vinStr = vinStr.replace("*", "");
                        vinStr = vinStr.trim();
                    }
                }
                ECMDataManager.getInstance().OnVIN(new ECMStringValue(vinStr));
                // Field 3 is divided by 1000 before the km-to-miles conversion, so "1609344"
                // becomes 1609.344 first; the result is reported only in [1, 10000000) but logged
                // either way.
                double odo = Utils.ConvertKmToMiles(Double.parseDouble(parts[3]) / 1000);
                if (odo >= 1 && odo < 10000000) {
                    ECMDataManager.getInstance().OnOdometer(new ECMDoubleValue(odo));
                }
                ecmLogMessage = ecmLogMessage + " ODO = " + odo;
                // Field 4 times 0.036 is converted and truncated to int, for example "2778" gives
                // 100.008 before conversion; only 0 to 120 is reported and logged.
                int speed = (int) Utils.ConvertKmhToMPH(Double.parseDouble(parts[4]) * 0.036);
                if (speed >= 0 && speed <= 120) {
                    ECMDataManager.getInstance().OnSpeed(new ECMDoubleValue(speed));
                    ecmLogMessage = ecmLogMessage + " SPEED = " + speed;
                }
                // Field 5 times 0.1, truncated: "15000" gives 1500; 4000 or more is neither
                // reported nor logged.
                int rpm = (int) (Double.parseDouble(parts[5]) * 0.1);
                if (rpm >= 0 && rpm < 4000) {
                    ECMDataManager.getInstance().OnRPM(new ECMDoubleValue(rpm), true);
                    ecmLogMessage = ecmLogMessage + " RPM = " + rpm;
                }
                // Field 6 times 0.05: "20000" gives 1000.0; reported only in [1, 100000) but
                // always logged.
                double engHours = Double.parseDouble(parts[6]) * 0.05;
                if (engHours >= 1 && engHours < 100000) {
                    ECMDataManager.getInstance().OnTotalEngineHours(new ECMDoubleValue(engHours));
                }
                ecmLogMessage = ecmLogMessage + " ENG_HOURS = " + engHours;
            }
            if (!"ECM data:".equals(ecmLogMessage)) {
                Utils.CreateECMLogFile(ecmLogMessage);
                Log.d(TAG, "processData: " + ecmLogMessage);
            }
        } catch (Exception e) {
            // A non-numeric field makes parseDouble throw; values reported before it stay reported
            // and no log entry is written.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".processData: ", e.getMessage());
        }
    }

    /**
     * Returns true at once, and the streams and socket close later on a background thread, about 2
     * s after the call. A repeat call while closing returns false.
     */
    public boolean close() {
        if (this.isClosing)
            return false;
        this.isClosing = true;
        (new Thread() {
            @Override
            public void run() {
                try {
                    // The first pause gives the reader loop, which rechecks isOpen() between
                    // reads, time to leave before its stream is closed.
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    Utils.SendErrorToFirebaseCrashlytics(TAG + ".close.InterruptedException: ", e.getMessage());
                }
                // Input, output and socket close in that order with half-second gaps; each failure
                // is only reported, so the later steps still run.
                if (LMUBluetoothDriver.this.inputStream != null) {
                    try {
                        LMUBluetoothDriver.this.inputStream.close();
                    } catch (IOException e) {
                        Utils.SendErrorToFirebaseCrashlytics(TAG + ".close.IOException: ", e.getMessage());
                    }
                }
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    Utils.SendErrorToFirebaseCrashlytics(TAG + ".close.InterruptedException2: ", e.getMessage());
                }
                if (LMUBluetoothDriver.this.writer != null) {
                    try {
                        LMUBluetoothDriver.this.writer.close();
                    } catch (IOException e) {
                        Utils.SendErrorToFirebaseCrashlytics(TAG + ".close.IOException2: ", e.getMessage());
                    }
                }
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    Utils.SendErrorToFirebaseCrashlytics(TAG + ".close.InterruptedException3: ", e.getMessage());
                }
                if (LMUBluetoothDriver.this.bluetoothSocket != null)
                try {
                    LMUBluetoothDriver.this.bluetoothSocket.close();
                } catch (IOException e) {
                    Utils.SendErrorToFirebaseCrashlytics(TAG + ".close.IOException3: ", e.getMessage());
                }
                // open() polls for isClosing to clear to know the old socket is gone.
                LMUBluetoothDriver.this.bluetoothSocket = null;
                LMUBluetoothDriver.this.isClosing = false;
            }
        }).start();
        return true;
    }

    public final boolean isConnecting() { return this.isConnecting; }

    /**
     * False while a close is pending, even if the socket is still connected, and that also ends
     * the reader loop.
     */
    public final boolean isOpen() { return (!isClosing() && this.bluetoothSocket != null && this.bluetoothSocket.isConnected()); }

    /**
     * Blocks the calling thread, first up to about 2 s for a pending close and then for the whole
     * connect. Returns false with no device, with the adapter off, or on any failure; true leaves
     * a connected socket for run().
     */
    public boolean open() {
        BluetoothSocket tmp;
        if (this.device == null)
            return false;
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled())
            return false;
        // Discovery is cancelled before connecting, as the Android Bluetooth API advises, because
        // discovery slows a connection.
        if (BluetoothAdapter.getDefaultAdapter().isDiscovering())
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        // An open link is torn down first, so each open() starts with a new socket.
        if (isOpen())
            close();
        // Waits for any close thread to release the old socket, which takes about 2 s.
        while (isClosing()) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e2) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".open.InterruptedException: ", e2.getMessage());
            }
        }
        try {
            tmp = this.device.createInsecureRfcommSocketToServiceRecord(this.UUID_SPP);
            this.bluetoothSocket = tmp;
        } catch (IOException e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".open.IOException: ", e.getMessage());
            return false;
        }
        if (tmp == null) {
            return false;
        }
        try {
            this.isConnecting = true;
            tmp.connect();
            while (!this.bluetoothSocket.isConnected()) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e2) {
                    Utils.SendErrorToFirebaseCrashlytics(TAG + ".open.InterruptedException2: ", e2.getMessage());
                }
            }
        } catch (IOException e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".IOException2: ", e.getMessage());
            e.printStackTrace(System.err);
            // Failure closes the driver; a later open() waits for that close to finish.
            close();
            return false;
        } catch (NullPointerException e) {
            // A close() thread running meanwhile can set bluetoothSocket to null, which shows up
            // here as NullPointerException.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".open.NullPointerException: ", e.getMessage());
            close();
            return false;
        } finally {
            // Cleared on success and failure alike, so LMUBluetoothUtil never treats the driver as
            // connecting after open() has returned.
            this.isConnecting = false;
        }
        return true;
    }

    /**
     * Needs the socket from a successful open(). Returns right after starting the reader thread;
     * if the streams can't be obtained, it closes the driver instead.
     */
    public void run() {
        try {
            this.writer = this.bluetoothSocket.getOutputStream();
            this.inputStream = this.bluetoothSocket.getInputStream();
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (LMUBluetoothDriver.this.isOpen()) {
                            try {
                                // available() avoids a blocking read, so the loop can notice
                                // isOpen() turning false; 0 bytes leads to the 100 ms sleep below.
                                int bytesCount = (LMUBluetoothDriver.this.bluetoothSocket.isConnected()) ? LMUBluetoothDriver.this.inputStream.available() : 0;
                                if (bytesCount > 0) {
                                    byte[] localBuf = new byte[bytesCount];
                                    int readCount = LMUBluetoothDriver.this.inputStream.read(localBuf);
                                    if (readCount > 0) {
                                        // Decoded with the platform's default charset.
                                        String tmpbuffer = new String(localBuf, 0, readCount);
                                        Log.w("Data", tmpbuffer);
                                        if (tmpbuffer.length() > 0) {
                                            LMUBluetoothDriver.this.buffer = LMUBluetoothDriver.this.buffer + tmpbuffer;
                                            // Everything up to the last CRLF goes to processData()
                                            // and the rest stays buffered: "A\r\nB\r\nC" sends
                                            // "A\r\nB" and keeps "C", and processData() then uses
                                            // only "B".
                                            if (LMUBluetoothDriver.this.buffer.contains("\r\n")) {
                                                int idx = LMUBluetoothDriver.this.buffer.lastIndexOf("\r\n");
                                                tmpbuffer = LMUBluetoothDriver.this.buffer.substring(0, idx);
                                                LMUBluetoothDriver.this.buffer = LMUBluetoothDriver.this.buffer.substring(idx + 2);
                                                LMUBluetoothDriver.this.processData(tmpbuffer);
                                            }
                                        }
                                    }
                                    // Skips the sleep so that data already waiting is read at
                                    // once.
                                    continue;
                                }
                                Thread.sleep(100L);
                            } catch (Exception e) {
                                // A stream error means the link is gone: it is reported and the
                                // driver closes, which ends the loop.
                                Utils.SendErrorToFirebaseCrashlytics(TAG + ".while: ", e.getMessage());
                                LMUBluetoothDriver.this.close();
                            }
                        }
                    } catch (Exception e) {
                        // Reached for errors outside the per-read catch; the driver is closed
                        // there as well.
                        e.printStackTrace(System.err);
                        Utils.SendErrorToFirebaseCrashlytics(TAG + ".run: ", e.getMessage());
                        LMUBluetoothDriver.this.close();
                    }
                    // Runs however the loop ended, including after a normal close().
                    Utils.CreateLogFile(TAG + ".run: Reading thread finished");
                }
            })).start();
        } catch (IOException e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".run.e1: ", e.getMessage());
            e.printStackTrace(System.err);
            close();
        }
    }
}
