package ecm.processors.kt;

import ecm.processors.ax.AXBluetoothUtil;

/**
 * Stand-in for the KT classic Bluetooth driver, a device that is not here and whose protocol the project does
 * not show. Like AXBluetoothUtil, whose members it shares, it remembers the device it is asked to link, and no
 * link ever comes up.
 */
public class KTBluetoothUtil extends AXBluetoothUtil {
}
