/*
 * Asset record that moves between three forms: Gson JSON with short keys such as a1 or a7, a
 * SQLite row read from a Cursor by ConvertToEntity, and ContentValues built by ConvertToValues.
 * The two database methods cover the same fifteen columns, so a row written and read back restores
 * those fields. statusToDelete, selected and byCarrier are in neither mapping and keep whatever
 * the object already holds. Ids default to zero and strings to empty text, except type, which
 * starts null.
 */
package modelClasses;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Asset implements Serializable {
    /**
     * Has no initializer and the constructor does not set it, so getType returns null until
     * setType or ConvertToEntity runs.
     */
    @SerializedName("a7")
    private Integer type;
    @SerializedName("a3")
    private String number = "";
    @SerializedName("a4")
    private String vin = "";
    @SerializedName("a5")
    private String plate = "";
    @SerializedName("a6")
    private String registrationState = "";
    @SerializedName("a10")
    private String ecmAddress ="";

    /**
     * These flags have no SerializedName, so Gson writes them under their field names. The
     * database methods neither read nor write them, and a row loaded with ConvertToEntity keeps
     * the flags' current values.
     */
    private boolean selected = false;
    private boolean byCarrier = true;

    @SerializedName("a8")
    private long timestamp;
    /**
     * Travels only through Gson and the accessors. After ConvertToEntity on a new object it still
     * reads as the constructor's 0.
     */
    @SerializedName("a9")
    private Integer statusToDelete;
    @SerializedName("a1")
    private Integer assetId;
    @SerializedName("a2")
    private Integer hosClientId;
    @SerializedName("a11")
    private int hosHomeBaseId;
    @SerializedName("a12")
    private int hosAccountId;
    @SerializedName("a15")
    private int subtypeId;

    @SerializedName("a14")
    private int isCustomDVIRRestricted;
    @SerializedName("a13")
    private int defaultCustomDVIRTemplateId;
    @SerializedName("a16")
    private int fuelType;

    /**
     * Repeats the defaults already given to selected and byCarrier and zeroes the boxed ids, so
     * getAssetId and getHosClientId return 0, not null, on a new object.
     */
    public Asset() {
        statusToDelete = 0;
        assetId = 0;
        hosClientId = 0;
        selected = false;
        timestamp = 0;
        byCarrier = true;
        hosHomeBaseId = 0;
        hosAccountId = 0;
        subtypeId = 0;
        isCustomDVIRRestricted = 0;
        defaultCustomDVIRTemplateId = 0;
        fuelType = 0;
    }

    /**
     * Fills this object from the cursor's current row, so the caller must first move the cursor
     * onto a row. Every named column must exist: getColumnIndex returns -1 for a missing one, and
     * reading that index fails. The Range suppression only silences lint's warning about that -1.
     */
    @SuppressLint("Range")
    public void ConvertToEntity(Cursor cursor) {
        this.setAssetId(cursor.getInt(cursor.getColumnIndex("assetId")));
        this.setHosClientId(cursor.getInt(cursor.getColumnIndex("hosClientId")));
        this.setNumber(cursor.getString(cursor.getColumnIndex("number")));
        this.setVin(cursor.getString(cursor.getColumnIndex("vin")));
        this.setPlate(cursor.getString(cursor.getColumnIndex("plate")));
        this.setRegistrationState(cursor.getString(cursor.getColumnIndex("registrationState")));
        this.setType(cursor.getInt(cursor.getColumnIndex("type")));
        this.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
        this.setEcmAddress(cursor.getString(cursor.getColumnIndex("ecmAddress")));
        this.setHosHomeBaseId(cursor.getInt(cursor.getColumnIndex("hosHomeBaseId")));
        this.setHosAccountId(cursor.getInt(cursor.getColumnIndex("hosAccountId")));
        // Some column names differ from field names here: subtypeId lives in hosAssetSubTypeId and
        // isCustomDVIRRestricted in isCustomDVIRTemplateRestricted. Keep them in step with
        // ConvertToValues.
        this.setSubtypeId(cursor.getInt(cursor.getColumnIndex("hosAssetSubTypeId")));
        this.setIsCustomDVIRRestricted(cursor.getInt(cursor.getColumnIndex("isCustomDVIRTemplateRestricted")));
        this.setDefaultCustomDVIRTemplateId(cursor.getInt(cursor.getColumnIndex("defaultCustomDVIRTemplateId")));
        this.setFuelType(cursor.getInt(cursor.getColumnIndex("fuelType")));
    }

    /**
     * Builds the row with the same keys that ConvertToEntity reads, so both methods must change
     * together when a column is added or renamed. A null string or a null type is stored as SQL
     * NULL.
     */
    public ContentValues ConvertToValues() {

        ContentValues values = new ContentValues();
        values.put("assetId", this.getAssetId());
        values.put("hosClientId", this.getHosClientId());
        values.put("number", this.getNumber());
        values.put("vin", this.getVin());
        values.put("plate", this.getPlate());
        values.put("registrationState", this.getRegistrationState());
        values.put("type", this.getType());
        values.put("timestamp", this.getTimestamp());
        values.put("ecmAddress", this.getEcmAddress());
        values.put("hosHomeBaseId", this.getHosHomeBaseId());
        values.put("hosAccountId", this.getHosAccountId());
        values.put("hosAssetSubTypeId", this.getSubtypeId());
        values.put("isCustomDVIRTemplateRestricted", this.getIsCustomDVIRRestricted());
        values.put("defaultCustomDVIRTemplateId", this.getDefaultCustomDVIRTemplateId());
        values.put("fuelType", this.getFuelType());

        return values;
    }

    public Integer getAssetId() {
        return assetId;
    }

    public int getDefaultCustomDVIRTemplateId() {
        return defaultCustomDVIRTemplateId;
    }

    public String getEcmAddress() {
        return ecmAddress;
    }

    public int getFuelType() {
        return fuelType;
    }

    public int getHosAccountId(){
        return  hosAccountId;
    }

    public Integer getHosClientId() {
        return hosClientId;
    }

    public int getHosHomeBaseId() {
        return hosHomeBaseId;
    }

    public int getIsCustomDVIRRestricted() {
        return isCustomDVIRRestricted;
    }

    public String getNumber() {
        return number;
    }

    public String getPlate() {
        return plate;
    }

    public String getRegistrationState() {
        return registrationState;
    }

    public Integer getStatusToDelete() {
        return statusToDelete;
    }

    public int getSubtypeId() {
        return subtypeId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Integer getType() {
        return type;
    }

    public String getVin() {
        return vin;
    }

    public boolean isByCarrier() {
        return byCarrier;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setAssetId(Integer assetId) {
        this.assetId = assetId;
    }

    public void setByCarrier(boolean byCarrier) {
        this.byCarrier = byCarrier;
    }

    public void setDefaultCustomDVIRTemplateId(int defaultCustomDVIRTemplateId) {
        this.defaultCustomDVIRTemplateId = defaultCustomDVIRTemplateId;
    }

    public void setEcmAddress(String ecmAddress) {
        this.ecmAddress = ecmAddress;
    }

    public void setFuelType(int fuelType) {
        this.fuelType = fuelType;
    }

    public void setHosAccountId(int hosAccountId) {
        this.hosAccountId = hosAccountId;
    }

    public void setHosClientId(Integer hosClientId) {
        this.hosClientId = hosClientId;
    }

    public void setHosHomeBaseId(int hosHomeBaseId) {
        this.hosHomeBaseId = hosHomeBaseId;
    }

    public void setIsCustomDVIRRestricted(int isCustomDVIRRestricted) {
        this.isCustomDVIRRestricted = isCustomDVIRRestricted;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public void setRegistrationState(String registrationState) {
        this.registrationState = registrationState;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }


    public void setStatusToDelete(Integer statusToDelete) {
        this.statusToDelete = statusToDelete;
    }

    public void setSubtypeId(int subtypeId) {
        this.subtypeId = subtypeId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }
}
