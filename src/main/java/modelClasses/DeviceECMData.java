/*
 * Builds a one-off snapshot of vehicle engine and position readings at construction, which Gson
 * writes to JSON under short ec-prefixed keys. The constructor reads the location from GPSService
 * when the GPS provider is on. It fills the device type, id, ECM validity, connection state and
 * four engine readings only when ConnectionManager reports a device type with an ordinal above
 * zero. Fields that are never filled keep their initializers, so -1 marks an engine value that was
 * never read and 0 marks no GPS.
 */
package modelClasses;

import com.google.gson.annotations.SerializedName;

import ecm.connection.ConnectionManager;
import ecm.data.ECMDataManager;

import java.io.Serializable;

import services.BluetoothService;
import services.GPSService;

import utils.Core;
import utils.Utils;

public class DeviceECMData implements Serializable {

    /* We will send
    1. speed
    2. rpm
    3. Odometer
    4. Engine hours
    5. whether ECM info is valid: [-1,0,1]: not set, false, true
    6. Connect Status
    7. GPS Status: [0,1,2]: not set or GPS off(0), On w/o valid gps data(1), On with valid gps data(2)
    8. Latitude
    9. Longitude
    10 ecmDeviceId
    11 ecmDeviceType
    */

    @SerializedName("ec1")
    private String ecmDeviceType = "";

    @SerializedName("ec2")
    private double speed = -1;

    @SerializedName("ec3")
    private double rpm = -1;

    @SerializedName("ec4")
    private double odometer = -1;

    @SerializedName("ec5")
    private double engineHours = -1;

    @SerializedName("ec6")
    private int isECMValid = -1;

    @SerializedName("ec7")
    private int ecmDeviceId = 0;

    @SerializedName("ec8")
    private int isDeviceConnected = -1;

    @SerializedName("ec9")
    private int isGPSEnabled = 0;

    /**
     * Latitude and longitude have no accessor in this class; only the constructor fills them.
     */
    @SerializedName("ec10")
    private double latitude = 0.0d;

    @SerializedName("ec11")
    private double longitude = 0.0d;

    public DeviceECMData() {
        try
        {
            // If the provider is on but GPSService returns null, isGPSEnabled stays 0 and both
            // coordinates stay 0.0, the same as when GPS is off.
            if (Utils.IsGPSProviderEnabled())
            {
                GPSLocation gpsLocation = GPSService.getGpsLocation();

                if (gpsLocation != null) {
                    // A coordinate of exactly 0.0 counts as no fix: a latitude of 0.0 with a
                    // longitude of 12.5 gives 1, while two nonzero coordinates give 2.
                    this.isGPSEnabled = (gpsLocation.getLatitude() != 0.0d && gpsLocation.getLongitude() != 0.0d) ? 2 : 1;
                    this.latitude = gpsLocation.getLatitude();
                    this.longitude = gpsLocation.getLongitude();
                }
            }

            Core.BTDeviceType btDeviceType = ConnectionManager.getInstance().getDeviceType("");
            // Ordinal 0 of the device type is treated as no device, so all ECM fields then keep
            // their -1, empty-string or 0 defaults.
            if (btDeviceType.ordinal() > 0) {
                this.ecmDeviceType = btDeviceType.name();
                this.ecmDeviceId = ConnectionManager.getInstance().getDeviceType("").ordinal();
                this.isECMValid = ECMDataManager.getInstance().isECMConnected() ? 1 : 0;
                // When the connection state is not available, isDeviceConnected stays at -1 rather
                // than reporting 0.
                if (Utils.isConnectionStateDisponible()) {
                    this.isDeviceConnected = ConnectionManager.getInstance().isDeviceConnected() ? 1 : 0;
                }
                // Each reading becomes 0.0 when BluetoothService has none; otherwise it is rounded
                // to two decimals, so 55.678 gives round(5567.8) = 5568 and then 55.68.
                this.speed = (BluetoothService.getLastSpeed() == null) ? 0.0d : Math.round(BluetoothService.getLastSpeed().getValue() * 100.0d) / 100.0d;
                this.rpm = (BluetoothService.getLastRPMValue() == null) ? 0.0d : Math.round(BluetoothService.getLastRPMValue().getValue() * 100.0d) / 100.0d;
                this.odometer = (BluetoothService.getLastOdometerValue() == null) ? 0.0d : Math.round(BluetoothService.getLastOdometerValue().getValue() * 100.0d) / 100.0d;
                this.engineHours = (BluetoothService.getLastTotalEngineHoursValue() == null) ? 0.0d : Math.round(BluetoothService.getLastTotalEngineHoursValue().getValue() * 100.0d) / 100.0d;
            }
        } catch (Exception ex) {
            // Only the message is reported. Fields assigned before the failure keep their new
            // values, and later ones keep their initializers.
            Utils.SendErrorToFirebaseCrashlytics("DeviceECMData.DeviceECMData: ", ex.getMessage());
        }

    }

    public int getEcmDeviceId() {
        return ecmDeviceId;
    }

    public String getEcmDeviceType() {
        return ecmDeviceType;
    }

    public double getEngineHours() {
        return engineHours;
    }

    public int getIsDeviceConnected() {
        return isDeviceConnected;
    }

    public int getIsECMValid() {
        return isECMValid;
    }

    public int getIsGPSEnabled() {
        return isGPSEnabled;
    }

    public double getOdometer() {
        return odometer;
    }

    public double getRpm() {
        return rpm;
    }

    public double getSpeed() {
        return speed;
    }

    /**
     * Setters store values exactly as given, without the null handling and rounding that the
     * constructor applies.
     */
    public void setEcmDeviceId(int ecmDeviceId) {
        this.ecmDeviceId = ecmDeviceId;
    }

    public void setEcmDeviceType(String ecmDeviceType) {
        this.ecmDeviceType = ecmDeviceType;
    }

    public void setEngineHours(double engineHours) {
        this.engineHours = engineHours;
    }

    public void setIsDeviceConnected(int isDeviceConnected) {
        this.isDeviceConnected = isDeviceConnected;
    }

    public void setIsECMValid(int isECMValid) {
        this.isECMValid = isECMValid;
    }

    public void setIsGPSEnabled(int isGPSEnabled) {
        this.isGPSEnabled = isGPSEnabled;
    }

    public void setOdometer(double odometer) {
        this.odometer = odometer;
    }

    public void setRpm(double rpm) {
        this.rpm = rpm;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }
}
