/*
 * Maps one header record between three forms: Gson JSON under the short e-keys of the annotations,
 * an Android Cursor row read by ConvertToEntity, and ContentValues built by ConvertToHeaderValues
 * with the same column names. The two conversion methods must stay in step, so a column added or
 * renamed in one needs the same change in the other. isEqual compares by reflection over Header's
 * own fields, so new Header fields join the comparison without code changes, while subclass fields
 * never do. Each conversion catches any exception, reports only its message and carries on with a
 * partly filled result.
 */
package modelClasses.event;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.reflect.Field;

import utils.Utils;

/**
 * The row of the header table: who, where and with which vehicle an event (or another header
 * record, see Core.HeaderType) happened. Event extends it with the event-table columns.
 */
public class Header implements Serializable {
    /**
     * Gson reads and writes this field under the key e1. The annotation key, not the field name,
     * is the JSON name, so renaming the field keeps JSON compatible while changing the key does
     * not.
     */
    @SerializedName("e1")
    protected int hosHeaderId = 0;
    @SerializedName("e2")
    private String mobileId = "";
    @SerializedName("e3")
    private int hosClientId = 0;
    @SerializedName("e4")
    private long timestamp = 0;
    @SerializedName("e5")
    private int hosDriverId = 0;
    @SerializedName("e6")
    private int hosCoDriverId = 0;
    /**
     * String fields start as empty strings, but ConvertToEntity can store null when a column is
     * NULL, and isEqual treats two nulls as equal.
     */
    @SerializedName("e7")
    private String tractorNumber = "";
    @SerializedName("e8")
    private String trailerNumber = "";
    @SerializedName("e9")
    private String tractorVin = "";
    @SerializedName("e10")
    private String city = "";
    @SerializedName("e11")
    private String state = "";
    @SerializedName("e12")
    private String latitude = "";
    @SerializedName("e13")
    private String longitude = "";
    @SerializedName("e14")
    private double vehicleMiles = 0.0d;
    @SerializedName("e15")
    private int type = 0;
    @SerializedName("e16")
    private String tractorPlate = "";
    @SerializedName("e17")
    private String trailerPlate = "";
    @SerializedName("e18")
    private int hosEventId = 0;
    /**
     * The keys jump from e18 to e54 here. Gson puts Header and subclass fields into one JSON
     * object and rejects duplicate serialized names, so a new key must not reuse a key used by a
     * subclass.
     */
    @SerializedName("e54")
    private double visualVehicleMiles = 0.0d;
    @SerializedName("e55")
    private double offsetVehicleMiles = 0.0d;
    @SerializedName("e56")
    private String trailer2Number = "";
    @SerializedName("e62")
    private String trailer2Plate = "";
    @SerializedName("e63")
    private int hosAssetId = 0;
    @SerializedName("e64")
    private int hosHomeBaseId = 0;

    /**
     * Reads the header columns of the current row. Event calls it before reading its own columns.
     */
    @SuppressLint("Range")
    public void ConvertToEntity(Cursor cursor) {
        // Column indexes are looked up by name on every call. getColumnIndex gives -1 for a
        // missing column and the getter then throws, which ends the copy at that column: setters
        // that already ran keep their values, later fields keep what they had, and only the
        // message is reported.
        try {
            setHosHeaderId(cursor.getInt(cursor.getColumnIndex("hosHeaderId")));
            setMobileId(cursor.getString(cursor.getColumnIndex("mobileId")));
            setHosClientId(cursor.getInt(cursor.getColumnIndex("hosClientId")));
            setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
            setHosDriverId(cursor.getInt(cursor.getColumnIndex("hosDriverId")));
            setHosCoDriverId(cursor.getInt(cursor.getColumnIndex("hosCoDriverId")));
            setTractorNumber(cursor.getString(cursor.getColumnIndex("tractorNumber")));
            setTractorPlate(cursor.getString(cursor.getColumnIndex("tractorPlate")));
            setTrailerNumber(cursor.getString(cursor.getColumnIndex("trailerNumber")));
            setTrailerPlate(cursor.getString(cursor.getColumnIndex("trailerPlate")));
            setTractorVin(cursor.getString(cursor.getColumnIndex("tractorVin")));
            setCity(cursor.getString(cursor.getColumnIndex("city")));
            setState(cursor.getString(cursor.getColumnIndex("state")));
            setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
            setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
            setVehicleMiles(cursor.getDouble(cursor.getColumnIndex("vehicleMiles")));
            setType(cursor.getInt(cursor.getColumnIndex("type")));
            // The column keys visualVehicleMile and offsetVehicleMile differ from the field names.
            // They must match the keys written in ConvertToHeaderValues.
            setVisualVehicleMiles(cursor.getDouble(cursor.getColumnIndex("visualVehicleMile")));
            setOffsetVehicleMiles(cursor.getDouble(cursor.getColumnIndex("offsetVehicleMile")));
            setTrailer2Number(cursor.getString(cursor.getColumnIndex("trailer2Number")));
            setTrailer2Plate(cursor.getString(cursor.getColumnIndex("trailer2Plate")));
            setHosEventId(cursor.getInt(cursor.getColumnIndex("hosEventId")));
            setHosAssetId(cursor.getInt(cursor.getColumnIndex("hosAssetId")));
            setHOSHomeBaseId(cursor.getInt(cursor.getColumnIndex("hosHomeBaseId")));
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("Header.ConvertToEntity: ", ex.getMessage());
        }
    }

    /**
     * The header-table row. Keys are the column names read in ConvertToEntity.
     */
    public ContentValues ConvertToHeaderValues() {
        // A fresh ContentValues is built on each call. If a put throws, the entries added before
        // it are still returned.
        ContentValues cv = new ContentValues();
        try {
            // hosHeaderId is written like any other column, so a row built here carries the
            // in-memory id, which is 0 by default.
            cv.put("hosHeaderId", getHosHeaderId());
            cv.put("mobileId", getMobileId());
            cv.put("hosClientId", getHosClientId());
            cv.put("timestamp", getTimestamp());
            cv.put("hosDriverId", getHosDriverId());
            cv.put("hosCoDriverId", getHosCoDriverId());
            cv.put("tractorNumber", getTractorNumber());
            cv.put("tractorPlate", getTractorPlate());
            cv.put("trailerNumber", getTrailerNumber());
            cv.put("trailerPlate", getTrailerPlate());
            cv.put("tractorVin", getTractorVin());
            cv.put("city", getCity());
            cv.put("state", getState());
            cv.put("latitude", getLatitude());
            cv.put("longitude", getLongitude());
            cv.put("vehicleMiles", getVehicleMiles());
            cv.put("type", getType());
            cv.put("visualVehicleMile", getVisualVehicleMiles());
            cv.put("offsetVehicleMile", getOffsetVehicleMiles());
            cv.put("trailer2Number", getTrailer2Number());
            cv.put("trailer2Plate", getTrailer2Plate());
            cv.put("hosEventId", getHosEventId());
            cv.put("hosAssetId", getHosAssetId());
            cv.put("hosHomeBaseId", getHOSHomeBaseId());
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("Header.ConvertToHeaderValues: ", ex.getMessage());
        }
        return cv;
    }

    /**
     * Compares every field declared in Header by reflection (see Event.isEqual).
     */
    public boolean isEqual(Header header) {
        try {
            // getDeclaredFields returns Header's own fields in no fixed order, without inherited
            // or subclass fields. Any field added to Header, even a static one, enters the
            // comparison.
            for (Field f : Header.class.getDeclaredFields()) {
                Object value = f.get(this);
                // A null value matches only null; otherwise equals runs on the boxed value, so 0.0
                // and -0.0 differ while NaN equals NaN. Example: city "A" against city null
                // returns false at once.
                if (value == null ? f.get(header) != null : !value.equals(f.get(header))) {
                    return false;
                }
            }
            return true;
        } catch (Exception ex) {
            // A null argument makes f.get throw NullPointerException, which lands here and yields
            // false.
            Utils.SendErrorToFirebaseCrashlytics("Header.isEqual: ", ex.getMessage());
        }
        return false;
    }

    public String getCity() {
        return city;
    }

    /**
     * Backs the column hosHomeBaseId and the JSON key e64.
     */
    public int getHOSHomeBaseId() {
        return hosHomeBaseId;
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

    public int getHosEventId() {
        return hosEventId;
    }

    /**
     * Subclasses can also read the protected field directly.
     */
    public int getHosHeaderId() {
        return hosHeaderId;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getMobileId() {
        return mobileId;
    }

    public double getOffsetVehicleMiles() {
        return offsetVehicleMiles;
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

    public String getTractorPlate() {
        return tractorPlate;
    }

    public String getTractorVin() {
        return tractorVin;
    }

    public String getTrailer2Number() {
        return trailer2Number;
    }

    public String getTrailer2Plate() {
        return trailer2Plate;
    }

    public String getTrailerNumber() {
        return trailerNumber;
    }

    public String getTrailerPlate() {
        return trailerPlate;
    }

    public int getType() {
        return type;
    }

    public double getVehicleMiles() {
        return vehicleMiles;
    }

    public double getVisualVehicleMiles() {
        return visualVehicleMiles;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setHOSHomeBaseId(int hosHomeBaseId) {
        this.hosHomeBaseId = hosHomeBaseId;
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

    public void setHosEventId(int hosEventId) {
        this.hosEventId = hosEventId;
    }

    public void setHosHeaderId(int hosHeaderId) {
        this.hosHeaderId = hosHeaderId;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setMobileId(String mobileId) {
        this.mobileId = mobileId;
    }

    public void setOffsetVehicleMiles(double offsetVehicleMiles) {
        this.offsetVehicleMiles = offsetVehicleMiles;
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

    public void setTractorPlate(String tractorPlate) {
        this.tractorPlate = tractorPlate;
    }

    public void setTractorVin(String tractorVin) {
        this.tractorVin = tractorVin;
    }

    public void setTrailer2Number(String trailer2Number) {
        this.trailer2Number = trailer2Number;
    }

    public void setTrailer2Plate(String trailer2Plate) {
        this.trailer2Plate = trailer2Plate;
    }

    public void setTrailerNumber(String trailerNumber) {
        this.trailerNumber = trailerNumber;
    }

    public void setTrailerPlate(String trailerPlate) {
        this.trailerPlate = trailerPlate;
    }

    /**
     * Stored and written as the type column with no range check, so any int is kept.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setVehicleMiles(double vehicleMiles) {
        this.vehicleMiles = vehicleMiles;
    }

    public void setVisualVehicleMiles(double visualVehicleMiles) {
        this.visualVehicleMiles = visualVehicleMiles;
    }
}
