package services;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import bussinessLogic.MovementSnapshotBL;

import ecm.connection.ConnectionManager;
import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;
import ecm.data.IECMData;

import modelClasses.MovementProcess;
import modelClasses.MovementSnapshot;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

/**
 * Foreground service that links the app to the ECM device: it starts the connection of the
 * configured device and listens to ECMDataManager, keeping the last reading of each kind in static
 * fields for the rest of the app. While speed checks are allowed, each speed reading also moves
 * the ECM movement snapshots and runs the idle and running checks.
 */
public class BluetoothService extends Service implements IECMData {
    private static boolean isRunning;

    /**
     * Cleared while a login is in progress, so speed readings then move no duty status.
     */
    public static boolean canCheckSpeed = true;
    public static boolean lasEngineState;

    private static ECMDoubleValue lastOdometerValue;
    private static ECMDoubleValue lastRPMValue;
    private static ECMDoubleValue lastSpeed;
    private static ECMDoubleValue lastTotalEngineHoursValue;
    private static ECMStringValue lastVINValue;

    public BluetoothService() {
    }

    public static boolean isRunning() {
        return isRunning;
    }

    public static ECMDoubleValue getLastOdometerValue() {
        return lastOdometerValue;
    }

    public static void setLastOdometerValue(ECMDoubleValue odometer) {
        lastOdometerValue = odometer;
    }

    public static ECMDoubleValue getLastRPMValue() {
        return lastRPMValue;
    }

    public static ECMDoubleValue getLastSpeed() {
        return lastSpeed;
    }

    public static ECMDoubleValue getLastTotalEngineHoursValue() {
        return lastTotalEngineHoursValue;
    }

    public static ECMStringValue getLastVINValue() {
        return lastVINValue;
    }

    /**
     * Forgets every reading, so nothing from a previous device is carried over to the next one.
     */
    public static void ResetECMVariables() {
        lastOdometerValue = null;
        lastRPMValue = null;
        lastSpeed = null;
        lastTotalEngineHoursValue = null;
        lastVINValue = null;
        lasEngineState = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= 26) {
            int idNotification = ServiceNotificationCreator.getNotificationId();
            Notification notification = ServiceNotificationCreator.getNotification(this);
            startForeground(idNotification, notification);
        }
    }

    private void startService() {
        try {
            if (!BluetoothService.isRunning) {
                BluetoothService.isRunning = true;
                ECMDataManager.getInstance().addDataListener(this);
                // Configurations without a Bluetooth device connect here. A Bluetooth device is
                // connected from the device list and reconnected by AlarmService.
                ConnectionManager.getInstance().connectDevice();
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("BluetoothService.startService: ", e.getMessage());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startService();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        BluetoothService.isRunning = false;
        ECMDataManager.getInstance().removeDataListener(this);

        if (Build.VERSION.SDK_INT >= 26) {
            stopForeground(true);
        }

        super.onDestroy();
    }

    @Override
    public void OnEngineState(boolean isOn) {
        lasEngineState = isOn;
    }

    @Override
    public void OnOdometer(ECMDoubleValue value) {
        lastOdometerValue = value;
    }

    /**
     * Drivers that pass isEngineOn false report the engine state on their own.
     */
    @Override
    public void OnRPM(ECMDoubleValue value, boolean isEngineOn) {
        lastRPMValue = value;
        if (isEngineOn)
            lasEngineState = value.getValue() > 0;
    }

    @Override
    public void OnSpeed(ECMDoubleValue value) {
        lastSpeed = value;
        if (canCheckSpeed) {
            updateMovementProcess(value);
            AlarmService.checkIdleAndRunningTimeFromBluetoothService();
        }
    }

    @Override
    public void OnTotalEngineHours(ECMDoubleValue value) {
        lastTotalEngineHoursValue = value;
    }

    @Override
    public void OnVIN(ECMStringValue value) {
        lastVINValue = value;
    }

    /**
     * A speed at or above VELOCITY_IN_MOTION is motion, anything lower a stop. The first snapshot
     * of a state is taken when that state begins, the last one on every reading in it.
     */
    private static void updateMovementProcess(ECMDoubleValue speed) {
        try {
            MovementProcess process = MySingleton.getInstance().getMovementProcess();
            if (process == null) return;

            long timestamp = speed.getTimestamp().getTime();
            process.setECMValid(true);

            if (speed.getValue() >= Core.VELOCITY_IN_MOTION.intValue()) {
                if (process.getFirstInMotion().getTimestamp() == 0
                        || process.getLastStopped().getTimestamp() > process.getLastInMotion().getTimestamp())
                    updateSnapshot(process.getFirstInMotion(), timestamp);
                updateSnapshot(process.getLastInMotion(), timestamp);
            } else {
                if (process.getFirstStopped().getTimestamp() == 0
                        || process.getLastInMotion().getTimestamp() > process.getLastStopped().getTimestamp())
                    updateSnapshot(process.getFirstStopped(), timestamp);
                updateSnapshot(process.getLastStopped(), timestamp);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("BluetoothService.updateMovementProcess: ", e.getMessage());
        }
    }

    private static void updateSnapshot(MovementSnapshot move, long timestamp) {
        MovementSnapshotBL.updateMovementSnapshot(move, timestamp);
        move.setOdometer(Utils.GetLastReadOdometer());
        move.setEngineHours(Utils.GetElapsedEngineHours());
    }
}
