/*
 * Stand-in for the USB serial driver library (com.hoho.android.usbserial, refused on Maven), with
 * only what LMUSerialConnectionManager calls. No USB serial chip driver is included, so the prober
 * matches no device.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

public class UsbSerialProber {
    private static final UsbSerialProber defaultProber = new UsbSerialProber();

    public static UsbSerialProber getDefaultProber() {
        return defaultProber;
    }

    /**
     * Returns the driver for a device, or null when no known driver matches it.
     */
    public UsbSerialDriver probeDevice(UsbDevice device) {
        return null;
    }
}
