/*
 * Stand-in for the USB serial driver library (com.hoho.android.usbserial, refused on Maven), with
 * only what LMUSerialConnectionManager calls. No USB serial chip driver is included, so the prober
 * matches no device.
 */
package com.hoho.android.usbserial.driver;

import java.util.List;

public interface UsbSerialDriver {
    List<UsbSerialPort> getPorts();
}
