/*
 * Runs on the Timer's thread when scheduled. Any status other than the three checked leaves the
 * manager untouched, so a timer that fires after the manager has left those states does nothing.
 */
package com.raven.ravensdk.ble;

import java.util.TimerTask;

/**
 * Disconnects the manager when it is still scanning, connecting or reconnecting once the timer elapses.
 */
public final class ScanTimeoutTask extends TimerTask {
    public final BleManager manager;

    public ScanTimeoutTask(BleManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        if (BleManager.getCurrentStatus(manager) == CommunicationServiceStatus.Scanning ||
                BleManager.getCurrentStatus(manager) == CommunicationServiceStatus.Connecting ||
                BleManager.getCurrentStatus(manager) == CommunicationServiceStatus.Reconnecting) {
            BleManager.getLogger(manager).e("BleManager", "scan timer elapsed, disconnecting");
            manager.disconnect();
        }
    }
}
