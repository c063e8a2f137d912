/*
 * Bridges a Raven ELD device, reached over Bluetooth through the RavenELD SDK, to the app's ECM
 * data layer. A single lazily built instance owns the RavenELD object and registers itself as its
 * callback target. Connect and disconnect calls go out through the SDK, and data comes back
 * through the overridden callbacks. Live records are range-checked, converted and pushed to
 * ECMDataManager one reading at a time, and each record with at least one reading is written to
 * the ECM log file. Firmware version and serial number are cached from their callbacks, and SDK
 * exceptions are caught and reported to Crashlytics rather than thrown.
 */
package ecm.processors.raven;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.raven.ravensdk.RavenDTCList;
import com.raven.ravensdk.RavenELD;
import com.raven.ravensdk.RavenELDRecord;
import com.raven.ravensdk.RavenUnidentifiedDriverTrip;
import com.raven.ravensdk.RavenUnidentifiedDriverTripRecordList;
import com.raven.ravensdk.ble.CommunicationServiceStatus;

import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;
import ecm.processors.ProcessorsUtils;

import java.util.List;

import utils.MyApplication;
import utils.Utils;

public class RavenSdkDriver implements RavenELD.AppCallbacks {

    private static final String TAG = RavenSdkDriver.class.getSimpleName();

    private static RavenSdkDriver instance;
    private Context context;
    private RavenELD ravenELD;
    /**
     * Holds the last non-null serial from onRavenSerialUpdated and starts as an empty string.
     */
    private String serialNumber;
    /**
     * Holds the last non-null version from onRavenFirmwareVersionUpdated, so getFirmwareVersion
     * returns an empty string until the device reports one.
     */
    private String firmwareVersion;


    /**
     * The first call creates the singleton, takes the application context and constructs RavenELD
     * with this instance as its callback receiver and 0 as the third argument. Later calls return
     * the same object, so every SDK callback updates the one shared instance.
     */
    public static RavenSdkDriver getInstance() {
        if (instance == null){
            instance = new RavenSdkDriver();
            instance.context = MyApplication.GetAppContext();
            instance.ravenELD = new RavenELD(instance.context, instance, 0);
            instance.firmwareVersion = "";
            instance.serialNumber = "";
        }
        return instance;
    }

    /**
     * Hands the device to the SDK without waiting. onConnectionUpdated is empty, so connection
     * state is read back only through isConnected, which asks the SDK directly.
     */
    public void connectDevice(BluetoothDevice bluetoothDevice){
        try {
            ravenELD.connectToDevice(bluetoothDevice);
        }
        catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".connectDevice: ", ex.getMessage());
        }
    }

    public void disconnectDevice(){
        try {
            ravenELD.disconnect();
        }
        catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".disconnectDevice: ", ex.getMessage());
        }
    }

    public String getFirmwareVersion(){
        return firmwareVersion;
    }

    /**
     * A connection still in progress counts as connected, so this returns true as soon as the SDK
     * reports Connecting. Any exception from the SDK is reported and yields false.
     */
    public boolean isConnected() {

        try {
            if (ravenELD.getConnectionStatus() == CommunicationServiceStatus.Connected
                    || ravenELD.getConnectionStatus() == CommunicationServiceStatus.Connecting)
                return true;
        }
        catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".isConnected: ", ex.getMessage());
        }

        return false;
    }

    /**
     * Device discovery, connection changes, DTC lists and the unidentified-driver callbacks below
     * are received but not acted on.
     */
    @Override
    public void onDeviceFound(BluetoothDevice device, int commProtocol) {

    }

    @Override
    public void onRavenFirmwareVersionUpdated(String version) {
        // A null version is ignored, so the previous value, initially empty, stays in place.
        try {
            if (version != null)
                instance.firmwareVersion = version;
        }
        catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".onRavenFirmwareVersionUpdated: ", ex.getMessage());
        }
    }

    @Override
    public void onRavenSerialUpdated(String serial) {
        try {
            // As with the firmware version, a null serial leaves the cached value unchanged.
            if (serial != null)
                instance.serialNumber = serial;
        }
        catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".onRavenSerialUpdated: ", ex.getMessage());
        }
    }

    @Override
    public void onConnectionUpdated(CommunicationServiceStatus communicationServiceStatus) {

    }

    @Override
    public void onLiveRecord(RavenELDRecord ravenELDRecord) {
        // Each reading is handled independently. A null field is skipped, and an out-of-range
        // value is logged but not forwarded, while the other readings still go through. The log
        // line records raw values before any division or unit conversion.
        try {
            if (ravenELDRecord != null) {
                String sLog = "ECM data:";

                if(ravenELDRecord.getTotalEngineRuntime() != null) {
                    // The range check applies to the value after the division by 60. For
                    // example, 6000 is checked as 100.0 and reported as 100.0.
                    double engineHours = Double.valueOf(ravenELDRecord.getTotalEngineRuntime().intValue());
                    sLog = sLog + " ENG_HOURS = " + engineHours;
                    // Only the divided value reaches ECMDataManager, while the log line above
                    // keeps the raw runtime after intValue has dropped any fraction.
                    if (engineHours / 60D >= ProcessorsUtils.MIN_ENGINE_HOURS && engineHours / 60D < ProcessorsUtils.MAX_ENGINE_HOURS) {
                        ECMDoubleValue ecmDoubleValue = new ECMDoubleValue(engineHours / 60D);
                        ECMDataManager.getInstance().OnTotalEngineHours(ecmDoubleValue);
                    }
                }
                if(ravenELDRecord.getOdometer() != null) {
                    double valueOdo = Double.valueOf(ravenELDRecord.getOdometer().intValue());
                    sLog = sLog + " ODO = " + valueOdo;
                    // The bounds apply to the raw odometer before ConvertKmToMiles, so a reading
                    // of 0 is dropped and MAX_ODOMETER is compared against the unconverted figure.
                    if (valueOdo >= 1 && valueOdo < ProcessorsUtils.MAX_ODOMETER) {
                        valueOdo = Utils.ConvertKmToMiles(valueOdo);
                        ECMDoubleValue ecmDoubleValue = new ECMDoubleValue(valueOdo);
                        ECMDataManager.getInstance().OnOdometer(ecmDoubleValue);
                    }
                }
                if(ravenELDRecord.getRPM() != null) {
                    double value = Double.valueOf(ravenELDRecord.getRPM().intValue());
                    sLog = sLog + " RPM = " + value;
                    if (value >= ProcessorsUtils.MIN_RPM && value < ProcessorsUtils.MAX_RPM) {
                        ECMDoubleValue ecmDoubleValue = new ECMDoubleValue(value);
                        ECMDataManager.getInstance().OnRPM(ecmDoubleValue, true);
                    }
                }
                if(ravenELDRecord.getVehicleSpeed() != null) {
                    double value = Double.valueOf(ravenELDRecord.getVehicleSpeed().intValue());
                    sLog = sLog + " SPEED = " + value;
                    // Speed is accepted from 0 to 255 inclusive before conversion. The int cast
                    // then drops the fraction of the converted value, so 62.9 is sent as 62.0.
                    if (value >= 0 && value <= 255) {
                        value = (int) Utils.ConvertKmhToMPH(value);
                        ECMDoubleValue ecmDoubleValue = new ECMDoubleValue(value);
                        ECMDataManager.getInstance().OnSpeed(ecmDoubleValue);
                    }
                }
                // The log is written only when at least one field was appended to the prefix, so a
                // record with all four readings null leaves no log entry.
                if (!"ECM data:".equals(sLog)) {
                    Utils.CreateECMLogFile(sLog);
                }
            }
        }
        catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".requestEvents: ", ex.getMessage());
        }
    }

    @Override
    public void onDtcList(RavenDTCList ravenDTCList) {

    }

    @Override
    public void onVinUpdated(String vin) {
        try {
            // Only a VIN longer than 15 characters is forwarded and logged, and null or shorter
            // values are ignored without a log entry.
            if(vin != null && vin.length() > 15) {
                ECMStringValue ecmStringValue = new ECMStringValue(vin);
                ECMDataManager.getInstance().OnVIN(ecmStringValue);
                Utils.CreateECMLogFile(" VIN = " + vin);
            }
        }
        catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".onVinUpdated: ", ex.getMessage());
        }
    }

    @Override
    public void onUnidentifiedDriverTripList(List<RavenUnidentifiedDriverTrip> list) {

    }

    @Override
    public void onUnidentifiedDriverRecordList(RavenUnidentifiedDriverTripRecordList ravenUnidentifiedDriverTripRecordList) {

    }

    @Override
    public void onSendTripListRequestComplete(boolean b) {

    }

    @Override
    public void onSendTripRecordRequestComplete(boolean b) {

    }
}
