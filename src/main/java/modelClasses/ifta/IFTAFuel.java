/*
 * Carries one fuel purchase record: driver, co-driver, client and asset ids, tractor number and
 * VIN, state, position and fuel purchased. An instance is either built whole by the
 * twelve-argument constructor or created empty and filled by ConvertToIFTAFuel from a FuelReceipt
 * plus the current vehicle profile. ConvertToJSON then renders it with readable keys. The
 * SerializedName annotations give Gson a separate compact naming, if1 to if12, so the two forms
 * use different keys for the same fields.
 */
package modelClasses.ifta;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import modelClasses.fuelReceipt.FuelReceipt;

import org.json.JSONObject;

import utils.MySingleton;
import utils.Utils;

public class IFTAFuel implements Serializable {

    /**
     * The Gson keys if1 to if12 follow field declaration order, which differs from the
     * constructor's parameter order. Renaming a field leaves its serialized key unchanged.
     */
    @SerializedName("if1")
    private String mobileId;

    @SerializedName("if2")
    private long timestamp;

    @SerializedName("if3")
    private int hosDriverId;

    @SerializedName("if4")
    private int hosCoDriverId;

    @SerializedName("if5")
    private String tractorNumber;

    @SerializedName("if6")
    private String tractorVin;

    @SerializedName("if7")
    private String state;

    @SerializedName("if8")
    private double latitude;

    @SerializedName("if9")
    private double longitude;

    @SerializedName("if10")
    private double fuelPurchased;

    @SerializedName("if11")
    private int hosClientId;

    @SerializedName("if12")
    private int hosAssetId;

    /**
     * The parameters run mobileId, timestamp, hosClientId, then the driver ids, so the client id
     * is third here even though its Gson key is if11. Positional calls must follow this order.
     */
    public IFTAFuel(String mobileId,
                    long timeStamp,
                    int hosClientId,
                    int hosDriverId,
                    int hosCoDriverId,
                    String tractorNumber,
                    String tractorVin,
                    String state,
                    double latitude,
                    double longitude,
                    double fuelPurchased,
                    int hosAssetId) {
        this.mobileId = mobileId;
        this.timestamp = timeStamp;
        this.hosClientId = hosClientId;
        this.hosDriverId = hosDriverId;
        this.hosCoDriverId=hosCoDriverId;
        this.tractorNumber = tractorNumber;
        this.tractorVin = tractorVin;
        this.state = state;
        this.latitude = latitude;
        this.longitude = longitude;
        this.fuelPurchased = fuelPurchased;
        this.hosAssetId = hosAssetId;
    }

    /**
     * Leaves strings null and numbers zero until ConvertToIFTAFuel or the setters fill them.
     */
    public IFTAFuel() {
    }

    /**
     * Copies eleven fields from the receipt and takes the asset id from MySingleton's vehicle
     * profile, not from the receipt. A thrown exception, for example from a null receipt or
     * profile, is reported to Crashlytics and swallowed, so fields set before the failure keep
     * their new values and the rest keep their old ones.
     */
    public void ConvertToIFTAFuel(FuelReceipt fuelReceipt)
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
            setFuelPurchased(fuelReceipt.getFuelPurchased());
            // Because this step comes last, a failing profile lookup still leaves every receipt
            // value copied and only the asset id unchanged.
            setHosAssetId(MySingleton.getInstance().getVehicleProfile().getHosAssetId());
        }
        catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("IFTAFuel.ConvertToIFTAFuel: ", ex.getMessage());
        }
    }

    /**
     * Returns null instead of throwing when building fails, so callers must check the result.
     * org.json's put rejects a NaN or infinite double, so a latitude of NaN, for example, takes
     * this path.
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
            // org.json drops a key whose value is null, so a null tractor number, VIN, state or
            // mobile id simply leaves that key out of the result.
            jsonObject.put("tractorNumber", getTractorNumber());
            jsonObject.put("tractorVin", getTractorVin());
            jsonObject.put("state", getState());
            jsonObject.put("latitude", getLatitude());
            jsonObject.put("longitude", getLongitude());
            jsonObject.put("fuelPurchased", getFuelPurchased());
            jsonObject.put("hosHosAssetId", getHosAssetId());

            return jsonObject;
        }
        catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("IFTAFuel.ConvertToJSON: ", ex.getMessage());
            return null;
        }
    }

    public double getFuelPurchased() {
        return fuelPurchased;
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

    public void setFuelPurchased(double fuelPurchased) {
        this.fuelPurchased = fuelPurchased;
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
}
