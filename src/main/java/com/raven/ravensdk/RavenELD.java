package com.raven.ravensdk;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import androidx.annotation.NonNull;

import com.galnerex.raven.RavenEld;
import com.raven.ravensdk.ble.BleManager;
import com.raven.ravensdk.ble.CommunicationServiceStatus;
import com.raven.ravensdk.util.Logger;

import java.util.List;

/**
 * Entry point of the SDK. It wraps a BleManager and caches the last VIN, serial and firmware
 * version reported by live records. Each cached value is null until its first report.
 */
public class RavenELD {

    /**
     * The Communication callbacks interface.
     */
    public interface AppCallbacks {

        /**
         * The connection status of the Raven has been updated.
         * <p>The values in the {@link CommunicationServiceStatus} enum can be read
         * to determine how the connection to a Raven has changed.</p>
         *
         * @param newStatus the new status of the connection
         */
        void onConnectionUpdated(CommunicationServiceStatus newStatus);

        /**
         * Called once per device while scanning for Bluetooth LE devices. Once a device
         * name is found that the user is interested in, that device should be passed
         * into the Raven SDK's connection methods.
         *
         * @param device   The found device
         * @param rssi The signal strength of the found device
         */
        void onDeviceFound(BluetoothDevice device, int rssi);

        /**
         * Called to pass DTC lists from the connected Raven to the application.
         *
         * @param dtcList the DTC list from the Raven
         */
        void onDtcList(RavenDTCList dtcList);

        /**
         * Called to pass Live Records from the connected Raven to the application.
         *
         * @param eldLiveRecord the Live Record from the Raven
         */
        void onLiveRecord(RavenELDRecord eldLiveRecord);

        /**
         * Called when the firmware version of the connected Raven has been read.
         * <p>In some cases, the connection event may take place
         * before this callback is called, so updating UI elements in the
         * onConnectionUpdated callback may show an incorrect version. Best
         * practice is to wait for the connected status and this method
         * before updating UI elements.</p>
         *
         * @param firmwareVersion the firmware version of the Raven device
         */
        void onRavenFirmwareVersionUpdated(String firmwareVersion);

        /**
         * Called when the serial number of the connected Raven has been read.
         * <p>In some cases, the connection event may take place
         * before this callback is called, so updating UI elements in the
         * onConnectionUpdated callback may show an incorrect serial#. Best
         * practice is to wait for the connected status and this method
         * before updating UI elements.</p>
         *
         * @param ravenSerial The serial number of the Raven device
         */
        void onRavenSerialUpdated(String ravenSerial);

        /**
         * Called when a trip list request has been sent to the connected Raven device as part
         * of an unidentified driver record transfer process.
         *
         * @param complete specifies if the list was dispatched successfully
         */
        void onSendTripListRequestComplete(boolean complete);

        /**
         * Called when a trip record request has been sent to the connected Raven device as part
         * of an unidentified driver record transfer process.
         *
         * @param complete specifies if the trip was dispatched successfully
         */
        void onSendTripRecordRequestComplete(boolean complete);

        /**
         * Called when a list of ELD records has been received from the
         * connected Raven device as part of an unidentified driver record transfer process.
         *
         * @param recordList the record list from the Raven
         */
        void onUnidentifiedDriverRecordList(RavenUnidentifiedDriverTripRecordList recordList);

        /**
         * Called when a list of ELD trips have been received from the
         * connected Raven device as part of an unidentified driver record transfer process.
         *
         * @param eldTripList the trip list requested
         */
        void onUnidentifiedDriverTripList(List<RavenUnidentifiedDriverTrip> eldTripList);

        /**
         * Called when the VIN number from the connected vehicle has been read
         * from a Live Record and differs from the previously known VIN.
         *
         * @param vin the new VIN number
         */
        void onVinUpdated(String vin);
    }

    private final Logger logger = Logger.getInstance();
    private final BleManager bleManager;
    private final AppCallbacks appCallbacks;

    private String vin;
    private String ravenSerial;
    private String ravenFirmwareVersion;

    /**
     * @param context The application context required to connect to BLE devices
     * @param appCallbacks The interface for callbacks
     * @param logLogLevel The log level passed to the logger
     */
    public RavenELD(@NonNull Context context, @NonNull AppCallbacks appCallbacks, int logLogLevel) {
        // The adapter gets this object before the constructor finishes. It reads and writes the
        // cached values through the static accessors below.
        EldCallbackAdapter adapterCallbacks = new EldCallbackAdapter(this, appCallbacks);

        this.bleManager = new BleManager(context, adapterCallbacks);
        // The logger is initialised after the BleManager is built. Any logging done while the
        // manager is being built reaches the logger before init.
        logger.init(context, logLogLevel);
        this.appCallbacks = appCallbacks;

        // The getters return null until a live record carrying each value has arrived.
        this.vin = null;
        this.ravenSerial = null;
        this.ravenFirmwareVersion = null;
    }

    /**
     * Clears the log file found at this.getLogFilePath()
     */
    public void clearLogFile() {
        logger.clearLogFile();
    }

    /**
     * Disconnects from connected Raven.
     */
    public void disconnect() {
        logger.i("RavenELD", "disconnect");
        bleManager.disconnect();
    }

    /**
     * Enables BLE discovery mode for the number of seconds passed in.
     *
     * @param durationSeconds number of seconds to have discoverability enabled
     */
    public void discoverRavens(int durationSeconds) {
        logger.i("RavenELD", String.format("discoverRavens: %d", durationSeconds));
        bleManager.discoverRavens(durationSeconds);
    }

    /**
     * Statuses without a case here map to "UNKNOWN". A null status throws NullPointerException,
     * because a switch on a null enum does so.
     */
    public String getCommunicationServiceStatusString(CommunicationServiceStatus status) {
        switch (status)
        {
            case Disconnected:
                return "DISCONNECTED";
            case PreconditionFailed:
                return "PRECONDITION FAILED";
            case Scanning:
                return "SCANNING";
            case ScanFailed:
                return "SCAN FAILED";
            case Connecting:
                return "CONNECTING";
            case Connected:
                return "CONNECTED";
            case Reconnecting:
                return "RECONNECTING";
            case ConnectionLost:
                return "CONNECTION LOST";
        }
        return "UNKNOWN";
    }

    /**
     * Gets the log file path so it can be displayed in UI for testing purposes.
     * @return path to the log file
     */
    public String getLogFilePath() {
        return logger.getFilepath();
    }


    /**
     * Returns the status of the connection to a Raven device and provides the
     * value as a CommunicationServiceStatus
     *
     * @return current connection status as a CommunicationServiceStatus enum value
     */
    public CommunicationServiceStatus getConnectionStatus() {
        return bleManager.getStatus();
    }

    /**
     * The firmware version of the connected Raven device.
     * @return the firmware version of the connected Raven device.
     */
    public String getRavenFirmwareVersion() {
        return ravenFirmwareVersion;
    }

    /**
     * The Raven serial number of the connected Raven device.
     * @return the serial number of the connected Raven device.
     */
    public String getRavenSerial() {
        return ravenSerial;
    }

    /**
     * The global SDK version.
     *
     * @return the SDK version
     */
    public String getSdkVersion() {
        return "1.0.0";
    }

    /**
     * The VIN number of the vehicle the Raven is connected to.
     * @return the current VIN found on the vehicle
     */
    public String getVin() {
        return vin;
    }

    /**
     * Requests the ELD records from the given trip from the connected Raven.
     * <p>The passed in tripId determines what entries will be returned. The
     * records arrive through the onUnidentifiedDriverRecordList callback.</p>
     *
     * @param tripId the unique ID of the desired trip from which to return records
     * @param includeDetailRecords value of the request's isRequested flag
     * @return returns true if the request message was sent to the BLE layer, false otherwise
     */
    public boolean requestUnassignedDriverRecordsFromTripId(long tripId, boolean includeDetailRecords) {
        // The request is serialised to protobuf bytes, and only those bytes reach the BLE layer.
        RavenEld.ELDUnidentifiedTripRecordsRequest request = RavenEld.ELDUnidentifiedTripRecordsRequest.newBuilder()
                .setIsRequested(includeDetailRecords)
                .setTripId(tripId)
                .build();

        return bleManager.getRecordsFromTripId(request.toByteArray());
    }

    /**
     * Requests a list of unidentified driver trips from the connected Raven.
     * <p>The trips arrive through the onUnidentifiedDriverTripList callback.</p>
     *
     * @param newerThan returns only trips more recent than this timestamp in seconds; null means the last 30 days
     * @param activeTrip value of the request's isActive flag
     * @return returns true if the request message was sent to the BLE layer, false otherwise
     */
    public boolean requestUnassignedTripList(Long newerThan, boolean activeTrip) {
        // A caller-supplied value is passed through unchanged. Only null is replaced by the
        // default.
        Long newerThanValue = newerThan;
        if (null == newerThan) {
            // default the newer than value to the last 30 days
            newerThanValue = System.currentTimeMillis() / 1000L - 2592000L;
        }

        // The timestamp is in seconds. With the default, now = 1,700,000,000 s gives 1,700,000,000
        // - 30 x 86,400 = 1,697,408,000.
        RavenEld.ELDUnidentifiedTripListRequest request = RavenEld.ELDUnidentifiedTripListRequest.newBuilder().setNewerThan(newerThanValue).setIsActive(activeTrip).build();
        return bleManager.getTripList(request.toByteArray());
    }

    /**
     * When set true, the SDK will automatically attempt to reconnect to the same Raven
     * device if the connection is lost.
     */
    public void setAutoReconnect(boolean autoReconnect) {
        logger.i("RavenELD", "setAutoReconnect");
        bleManager.setAutoReconnect(autoReconnect);
    }

    /**
     * These static accessors let EldCallbackAdapter update and compare the cached values. The
     * instance getters read the same fields.
     */
    public static void setRavenFirmwareVersion(RavenELD raven, String ravenFirmwareVersion) {
        raven.ravenFirmwareVersion = ravenFirmwareVersion;
    }

    public static void setRavenSerial(RavenELD raven, String ravenSerial) {
        raven.ravenSerial = ravenSerial;
    }

    public static void setVin(RavenELD raven, String vin) {
        raven.vin = vin;
    }

    public static String readRavenFirmwareVersion(RavenELD raven) {
        return raven.ravenFirmwareVersion;
    }

    public static String readRavenSerial(RavenELD raven) {
        return raven.ravenSerial;
    }

    public static String readVin(RavenELD raven) {
        return raven.vin;
    }

    public static Logger getLogger(RavenELD raven) { return raven.logger; }


    /**
     * Every optional field missing from the protobuf record becomes null, not zero. Only
     * sequenceId and timestamp are always set.
     */
    public static RavenELDRecord convertRecord(RavenELD eld, RavenEld.ELDLiveRecord eldLiveRecord) {
        Float totalEngineHours = null;
        Integer speed = eldLiveRecord.hasSpeed() ? eldLiveRecord.getSpeed().getValue() : null;

        if (eldLiveRecord.hasEngineHours()) {
            totalEngineHours = eldLiveRecord.getEngineHours().getValue();
        }

        Integer totalMiles = eldLiveRecord.hasOdometer() ? eldLiveRecord.getOdometer().getValue() : null;
        Integer rpm = eldLiveRecord.hasRpm() ? eldLiveRecord.getRpm().getValue() : null;
        Double longitude = eldLiveRecord.hasLongitude() ? eldLiveRecord.getLongitude().getValue() : null;
        Double latitude = eldLiveRecord.hasLatitude() ? eldLiveRecord.getLatitude().getValue() : null;
        Float accuracy = eldLiveRecord.hasAccuracy() ? eldLiveRecord.getAccuracy().getValue() : null;
        Float bearing = eldLiveRecord.hasBearing() ? eldLiveRecord.getBearing().getValue() : null;
        Integer totalRavenDistance = eldLiveRecord.hasCalculatedOdometer() ? eldLiveRecord.getCalculatedOdometer().getValue() : null;
        Float totalRavenEngineHours = null;
        Integer totalEngineRuntime = null;
        Integer totalRavenEngineRuntime = null;

        if (eldLiveRecord.hasCalculatedEngineHours()) {
            totalRavenEngineHours = eldLiveRecord.getCalculatedEngineHours().getValue();
        }

        // For example, 12.345 hours is 740.7 minutes, which gives 741. Math.round on a float
        // returns an int, and values beyond int range clamp to Integer.MAX_VALUE.
        if (totalEngineHours != null) {
            // Convert hours to minutes, rounded to the nearest whole minute
            totalEngineRuntime = Math.round(totalEngineHours * 60);
        }
        if (totalRavenEngineHours != null) {
            // Convert hours to minutes, rounded to the nearest whole minute
            totalRavenEngineRuntime = Math.round(totalRavenEngineHours * 60);
        }

        // The argument order must match the constructor exactly. Several adjacent parameters are
        // Integer, so a swap still compiles and silently mislabels values.
        return new RavenELDRecord(
                eldLiveRecord.getSequenceId(),
                eldLiveRecord.getTimestamp(),
                speed,
                totalEngineRuntime,
                totalMiles,
                rpm,
                latitude,
                longitude,
                accuracy,
                bearing,
                totalRavenDistance,
                totalRavenEngineRuntime
        );
    }

    /**
     * The permission lint check is suppressed, so the caller must already hold the Bluetooth
     * permissions. A null device throws in the log line before the BleManager is reached.
     */
    @SuppressLint("MissingPermission")
    public void connectToDevice(BluetoothDevice bluetoothDevice) {
        logger.i("RavenELD", "connectToDevice: " + bluetoothDevice.getName() + " : " +  bluetoothDevice.getAddress());
        bleManager.connectToDevice(bluetoothDevice);
    }

    @SuppressLint("MissingPermission")
    public void connectToDevice(int scanDurationSeconds, int delaySeconds, BluetoothDevice bluetoothDevice) {
        logger.i("RavenELD", String.format("connectToDevice: %d , %d, %s : %s", scanDurationSeconds, delaySeconds, bluetoothDevice.getName(), bluetoothDevice.getAddress()));
        bleManager.connectToDevice(scanDurationSeconds, delaySeconds, bluetoothDevice);
    }

    public void scanForAndConnectToAny() {
        logger.i("RavenELD", "scanForAndConnectToAny");
        bleManager.scanForAndConnectToAny();
    }

    /**
     * This logs the durations, then delegates to the BleManager with the same values.
     */
    public void scanForAndConnectToAny(int scanDurationSeconds, int delaySeconds) {
        logger.i("RavenELD", String.format("scanForAndConnectToAny: %d , %d", scanDurationSeconds, delaySeconds));
        bleManager.scanForAndConnectToAny(scanDurationSeconds, delaySeconds);
    }

    public void scanForAndConnectToDeviceName(int scanDurationSeconds, int delaySeconds, String deviceName) {
        logger.i("RavenELD", String.format("scanForAndConnectToDeviceName: %d , %d, %s", scanDurationSeconds, delaySeconds, deviceName));
        bleManager.scanForAndConnectToDeviceName(scanDurationSeconds, delaySeconds, deviceName);
    }

    public void scanForAndConnectToDeviceName(String deviceName) {
        logger.i("RavenELD", "scanForAndConnectToDeviceName: " + deviceName);
        bleManager.scanForAndConnectToDeviceName(deviceName);
    }

}
