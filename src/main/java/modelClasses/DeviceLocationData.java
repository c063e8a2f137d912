/*
 * Builds a snapshot at construction of the current time, the device connection state and the GPS
 * position with its place names, which Gson writes to JSON under short ld-prefixed keys. The
 * constructor reads ConnectionManager, the GPS provider check in Utils and GPSService once each;
 * after that the object holds plain values that the accessors return. The latitude and longitude
 * setters round to four decimals, while the constructor stores coordinates unrounded.
 */
package modelClasses;

import com.google.gson.annotations.SerializedName;

import ecm.connection.ConnectionManager;

import java.io.Serializable;

import services.GPSService;

import utils.Utils;

public class DeviceLocationData implements Serializable {

    /**
     * Prefixes the method name in every error this class sends to Crashlytics.
     */
    private static final String TAG = "DeviceLocationData";

    // @SerializedName gives the name the field has in the json
    @SerializedName("ld7")
    private long timestamp;

    @SerializedName("ld6")
    private int isECMConnected;

    @SerializedName("ld5")
    private int isGPSEnabled;

    @SerializedName("ld3")
    private double latitude;

    @SerializedName("ld4")
    private double longitude;

    @SerializedName("ld1")
    private String city;

    @SerializedName("ld2")
    private String state;

    @SerializedName("ld8")
    private String driverLocationDesc;

    public DeviceLocationData() {
        // Any exception is reported and otherwise ignored. Fields assigned before it keep their values,
        // and the rest keep the Java defaults (0, 0.0 or null).
        try {
            // Integer division keeps whole seconds, so 1,234,567 ms gives 1,234.
            this.timestamp = System.currentTimeMillis() / 1000;
            // This value reflects the device connection reported by ConnectionManager, not ECM
            // data, stored as 1 or 0.
            this.isECMConnected = ConnectionManager.getInstance().isDeviceConnected() ? 1 : 0;
            this.isGPSEnabled = Utils.IsGPSProviderEnabled() ? 1 : 0;
            if (isGPSEnabled == 1) {
                GPSLocation gpsLocation = GPSService.getGpsLocation();
                // With GPS on but no location available, the coordinates stay 0.0 and city, state
                // and description stay null, unlike the empty strings the GPS-off branch sets.
                if (gpsLocation != null) {
                    this.latitude = gpsLocation.getLatitude();
                    this.longitude = gpsLocation.getLongitude();
                    this.city = gpsLocation.getCity();
                    this.state = gpsLocation.getState();
                    this.driverLocationDesc = gpsLocation.getGeoLocationDescription();
                }
            } else {
                this.city = "";
                this.state = "";
                this.driverLocationDesc = "";
                this.latitude = this.longitude = 0.0d;
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".DeviceLocationData: ", ex.getMessage());
        }
    }

    public String getCity() {
        return city;
    }

    public String getDriverLocationDesc() {
        return driverLocationDesc;
    }

    public int getIsECMConnected() {
        return isECMConnected;
    }

    public int getIsGPSEnabled() {
        return isGPSEnabled;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getState() {
        return state;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDriverLocationDesc(String driverLocationDesc) {
        this.driverLocationDesc = driverLocationDesc;
    }

    public void setIsECMConnected(int isECMConnected) {
        this.isECMConnected = isECMConnected;
    }

    public void setIsGPSEnabled(int isGPSEnabled) {
        this.isGPSEnabled = isGPSEnabled;
    }

    public void setLatitude(double latitude) {
        try {
            // Rounds to four decimals, so 12.345678 gives round(123456.78) = 123457 and then
            // 12.3457.
            this.latitude = Math.round(latitude * 10000.0d) / 10000.0d;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".setLatitude: ", e.getMessage());
        }
    }

    public void setLongitude(double longitude) {
        try {
            // Uses the same four-decimal rounding as setLatitude; halves round toward positive
            // infinity, so -0.00005 gives round(-0.5) = 0 and then 0.0.
            this.longitude = Math.round(longitude * 10000.0d) / 10000.0d;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".setLongitude: ", e.getMessage());
        }
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
