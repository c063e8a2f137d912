/*
 * Finds a USB serial device that matches one fixed vendor and product pair, gets USB permission
 * for it, and hands an opened connection and its first serial port to LMUSerialDriver. getInstance
 * builds the single instance, registers mUsbReceiver, looks up UsbManager and builds the
 * permission PendingIntent. connectDevice goes through requestPermissionGranted, which connects at
 * once if permission is already held; otherwise the system's answer reaches mUsbReceiver, which
 * stores the device and calls connect. reconnectDevice scans the attached devices itself, and all
 * of these paths share mDevice as the device that connect opens.
 */
package ecm.connection;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;

import ecm.processors.lmu.serial.LMUSerialDriver;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

public class LMUSerialConnectionManager {

    private final static String TAG = LMUSerialConnectionManager.class.getSimpleName();

    private static LMUSerialConnectionManager connectionManager;
    private UsbDevice mDevice;
    private UsbManager mUsbManager;
    private PendingIntent mPermissionIntent = null;
    public final String ACTION_USB_PERMISSION = "USB_PERMISSION";

    /**
     * Probes mDevice with the default prober, takes the port at index 0, opens the device through
     * UsbManager and passes both to LMUSerialDriver. Each step stops quietly on null, and any
     * exception is swallowed, such as one from a null mDevice or a driver with no ports, so a
     * failed attempt leaves no trace and changes no state here.
     */
    private void connect() {
        try {
            UsbSerialDriver driver = UsbSerialProber.getDefaultProber().probeDevice(mDevice);
            UsbSerialPort port = null;
            if (driver != null)
                port = driver.getPorts().get(0);

            if (port != null) {
                UsbDeviceConnection connection = mUsbManager.openDevice(mDevice);
                if (connection != null) {
                    LMUSerialDriver.getInstance().connect(connection, port);
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * The instance is created on the first call. registerBroadcast runs before mUsbManager is set,
     * which works because it needs only the app context and the action string. If any step throws,
     * the error goes to Crashlytics and the instance is returned as far as it was built.
     */
    public static LMUSerialConnectionManager getInstance() {

        try {
            if (connectionManager == null) {
                connectionManager = new LMUSerialConnectionManager();
                connectionManager.registerBroadcast();
                connectionManager.mDevice = null;
                connectionManager.mUsbManager = (UsbManager) MyApplication.GetAppContext().getSystemService(Context.USB_SERVICE);
                // FLAG_MUTABLE lets the system add the device and permission-granted extras to
                // this intent when it answers. setPackage limits delivery of the broadcast to this
                // app's package.
                connectionManager.mPermissionIntent = PendingIntent.getBroadcast(MyApplication.GetAppContext(), 0, new Intent(connectionManager.ACTION_USB_PERMISSION).setPackage(MyApplication.GetAppContext().getPackageName()), PendingIntent.FLAG_MUTABLE);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getInstance(): ", e.getMessage());
        }

        return connectionManager;
    }

    private boolean isLMUDevice(UsbDevice usbDevice) {
        return usbDevice.getVendorId() == 1659 && usbDevice.getProductId() == 8963;
    }

    /**
     * Registers on the application context, so the receiver stays active for as long as that
     * context lives.
     */
    private void registerBroadcast() {
        IntentFilter filters = new IntentFilter();
        filters.addAction(ACTION_USB_PERMISSION);
        filters.addAction(android.hardware.usb.UsbManager.ACTION_USB_DEVICE_DETACHED);
        MyApplication.GetAppContext().registerReceiver(mUsbReceiver, filters);
    }

    /**
     * A null device is ignored. Without permission, a system request is made, and the outcome
     * arrives later as ACTION_USB_PERMISSION in mUsbReceiver rather than being returned here.
     */
    private void requestPermissionGranted(UsbDevice usbDevice) {
        if (usbDevice != null) {
            if (mUsbManager.hasPermission(usbDevice)) {
                mDevice = usbDevice;
                connect();
            } else {
                mUsbManager.requestPermission(usbDevice, mPermissionIntent);
            }
        }
    }

    /**
     * On a granted permission, the device from the intent becomes mDevice and connect runs. A
     * denied request leaves mDevice unchanged. synchronized (this) locks the anonymous receiver
     * object, not the manager.
     */
    public final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            final UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        mDevice = usbDevice;
                        connect();
                    }
                }
            } else if (android.hardware.usb.UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                synchronized (this) {
                    if (mDevice != null) {
                        if (usbDevice.getDeviceId() == mDevice.getDeviceId()) {

                        }
                    }
                }
            } else if (android.hardware.usb.UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                synchronized (this) {
                    if (isLMUDevice(usbDevice))
                        requestPermissionGranted(usbDevice);
                }
            }
        }
    };

    public void connectDevice(UsbDevice usbDevice) {
        requestPermissionGranted(usbDevice);
    }

    public Core.BTDeviceType getDeviceType() {
        return Core.BTDeviceType.LMUSerial;
    }

    /**
     * The driver's connection state must equal exactly 2 for this to return true.
     */
    public boolean isDeviceConnected() {
        return (LMUSerialDriver.getInstance().getConnectionState() == 2);
    }

    /**
     * Does nothing while connected. Every attached matching device that already has permission is
     * tried in turn, and mDevice ends on the last one tried. Matching devices without permission
     * are skipped, and no permission request is made for them.
     */
    public void reconnectDevice() {
        if (!isDeviceConnected()) {
            for (UsbDevice usbDevice : mUsbManager.getDeviceList().values()) {
                if (isLMUDevice(usbDevice) && mUsbManager.hasPermission(usbDevice)) {
                    mDevice = usbDevice;
                    connect();
                }
            }
        }
    }
}
