package ecm.processors.lmu.serial;

import android.hardware.usb.UsbDeviceConnection;

import com.hoho.android.usbserial.driver.UsbSerialPort;

/**
 * Stand-in for the LMU USB serial driver, a device that is not here and whose protocol the
 * project does not show. It keeps the port LMUSerialConnectionManager hands it; with no device
 * answering it stays in state 0 (disconnected), 2 meaning connected.
 */
public class LMUSerialDriver {
    private static LMUSerialDriver instance;
    private UsbSerialPort port;
    private int connectionState = 0;

    public static LMUSerialDriver getInstance() {
        if (instance == null)
            instance = new LMUSerialDriver();
        return instance;
    }

    public void connect(UsbDeviceConnection connection, UsbSerialPort port) {
        this.port = port;
    }

    public int getConnectionState() {
        return connectionState;
    }
}
