package ecm.processors.teltonika;

import ecm.processors.ax.AXBluetoothUtil;

/**
 * Stand-in for the Teltonika FM classic Bluetooth driver, a device that is not here and whose protocol the project does
 * not show. Like AXBluetoothUtil, whose members it shares, it remembers the device it is asked to link, and no
 * link ever comes up.
 */
public class TeltonikaBluetoothClassicUtil extends AXBluetoothUtil {
}
