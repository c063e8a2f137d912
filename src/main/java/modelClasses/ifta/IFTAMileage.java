/*
 * Carries one mileage record: driver, co-driver, client and asset ids, tractor number and VIN,
 * state, position and vehicle miles. The only constructor takes all twelve values.
 * ConvertToIFTAMillage can then overwrite them from a FuelReceipt plus the current vehicle
 * profile, and ConvertToJSON renders the record with readable keys. Gson uses the compact im1 to
 * im12 names from the annotations instead, so the two outputs use different keys for the same
 * fields.
 */
package modelClasses.ifta;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import modelClasses.fuelReceipt.FuelReceipt;

import org.json.JSONObject;

import utils.MySingleton;
import utils.Utils;

/**
 * Java serialization through Serializable works on the field names and is independent of the Gson
 * keys declared below.
 */
public class IFTAMileage implements Serializable {

    /**
     * The keys im1 to im12 follow field order and run parallel to the if keys of the fuel record.
     * im10 holds vehicle miles where the fuel record holds fuel purchased.
     */
    @SerializedName("im1")
    private String mobileId;

    @SerializedName("im2")
    private long timestamp;

    @SerializedName("im3")
    private int hosDriverId;

    @SerializedName("im4")
    private int hosCoDriverId;

    @SerializedName("im5")
    private String tractorNumber;

    @SerializedName("im6")
    private String tractorVin;

    @SerializedName("im7")
    private String state;

    @SerializedName("im8")
    private double latitude;

    @SerializedName("im9")
    private double longitude;

    @SerializedName("im10")
    private double vehicleMiles;

    @SerializedName("im11")
    private int hosClientId;

    @SerializedName("im12")
    private int hosAssetId;


    /**
     * The parameter order puts hosClientId third, after the timestamp, even though its Gson key is
     * im11. Positional callers must follow this order, not the key numbering.
     */
    public IFTAMileage(String mobileId,
                       long timeStamp,
                       int hosClientId,
                       int hosDriverId,
                       int hosCoDriverId,
                       String tractorNumber,
                       String tractorVin,
                       String state,
                       double latitude,
                       double longitude,
                       double vehicleMiles,
                       int hosAssetId){
        this.mobileId = mobileId;
        this.timestamp = timeStamp;
        this.hosClientId = hosClientId;
        this.hosDriverId = hosDriverId;
        this.hosCoDriverId = hosCoDriverId;
        this.tractorNumber = tractorNumber;
        this.tractorVin = tractorVin;
        this.state = state;
        this.latitude = latitude;
        this.longitude = longitude;
        this.vehicleMiles = vehicleMiles;
        this.hosAssetId = hosAssetId;
    }

    /**
     * Copies eleven fields from the receipt, including its vehicle miles, and reads the asset id
     * from MySingleton's vehicle profile. Any exception, such as one from a null receipt or
     * profile, is logged to Crashlytics and swallowed, leaving earlier fields updated and later
     * ones unchanged.
     */
    public void ConvertToIFTAMillage(FuelReceipt fuelReceipt)
    {
        try
        {
            setMobileId(fuelReceipt.getMobileId());
            setTimestamp(fuelReceipt.getTimestamp());
            setHosClientId(fuelReceipt.getHosClientId());
            setHosDriverId(fuelReceipt.getHosDriverId());
            setHosCoDriverId(fuelReceipt.getHosCoDriverId());
            setTractorNumber(fuelReceipt.getTractorNumber());
            setTractorVin(fuelReceipt.getTractorVin());
            setState(fuelReceipt.getState());
            setLatitude(fuelReceipt.getLatitude());
            setLongitude(fuelReceipt.getLongitude());
            setVehicleMiles(fuelReceipt.getVehicleMiles());
            // Because this step comes last, a failing profile lookup leaves every receipt value
            // copied and only the asset id unchanged.
            setHosAssetId(MySingleton.getInstance().getVehicleProfile().getHosAssetId());
        }
        catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("IFTAFuel.ConvertToIFTAMillage: ", ex.getMessage());
        }
    }

    /**
     * Returns null when building fails, so callers must check the result. A NaN or infinite
     * latitude, longitude or mileage makes org.json's put throw and takes that path.
     */
    public JSONObject ConvertToJSON()
    {
        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mobileId", getMobileId());
            jsonObject.put("timestamp", getTimestamp());
            jsonObject.put("hosClientId", getHosClientId());
            jsonObject.put("hosDriverId", getHosDriverId());
            jsonObject.put("hosCoDriverId", getHosCoDriverId());
            // A null string value makes org.json omit the key, so a missing tractor number, VIN or
            // state leaves that key absent rather than written as null.
            jsonObject.put("tractorNumber", getTractorNumber());
            jsonObject.put("tractorVin", getTractorVin());
            jsonObject.put("state", getState());
            jsonObject.put("latitude", getLatitude());
            jsonObject.put("longitude", getLongitude());
            jsonObject.put("vehicleMiles", getVehicleMiles());
            jsonObject.put("hosAssetId", getHosAssetId());

            return jsonObject;
        }
        catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("IFTAMileage.ConvertToJSON: ", ex.getMessage());
            return null;
        }
    }

    public int getHosAssetId() {
        return hosAssetId;
    }

    public int getHosClientId() {
        return hosClientId;
    }

    public int getHosCoDriverId() {
        return hosCoDriverId;
    }

    public int getHosDriverId() {
        return hosDriverId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getMobileId() {
        return mobileId;
    }

    public String getState() {
        return state;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTractorNumber() {
        return tractorNumber;
    }

    public String getTractorVin() {
        return tractorVin;
    }

    public double getVehicleMiles() {
        return vehicleMiles;
    }

    public void setHosAssetId(int hosAssetId) {
        this.hosAssetId = hosAssetId;
    }

    public void setHosClientId(int hosClientId) {
        this.hosClientId = hosClientId;
    }

    public void setHosCoDriverId(int hosCoDriverId) {
        this.hosCoDriverId = hosCoDriverId;
    }

    public void setHosDriverId(int hosDriverId) {
        this.hosDriverId = hosDriverId;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMobileId(String mobileId) {
        this.mobileId = mobileId;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTractorNumber(String tractorNumber) {
        this.tractorNumber = tractorNumber;
    }

    public void setTractorVin(String tractorVin) {
        this.tractorVin = tractorVin;
    }

    public void setVehicleMiles(double vehicleMiles) {
        this.vehicleMiles = vehicleMiles;
    }
}
