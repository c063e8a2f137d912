/*
 * Represents a home base as a name, address, coordinates and id, and converts it to and from a
 * database row and JSON. ConvertToEntity fills the fields from a Cursor, and ConvertToValues
 * builds ContentValues under the same column names, so a row that is written reads back into the
 * same values. Gson uses the short annotated keys, so field names can change without changing the
 * JSON.
 */
package modelClasses;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HomeBase implements Serializable {

    /**
     * The annotation fixes the JSON key, so renaming the field keeps serialized data compatible,
     * but changing the key string breaks it.
     */
    @SerializedName("hb1")
    private String homeBaseName;

    @SerializedName("hb2")
    private String homeBaseAddress;

    @SerializedName("hb3")
    private double homeBaseLatitude;

    @SerializedName("hb4")
    private double homeBaseLongitude;

    @SerializedName("hb5")
    private int homeBaseId;

    /**
     * Empty defaults: blank text and zero for the coordinates and id, never null.
     */
    public HomeBase() {
        homeBaseName = "";
        homeBaseAddress = "";
        homeBaseLatitude = 0;
        homeBaseLongitude = 0;
        homeBaseId = 0;
    }

    public HomeBase(String HomeBaseName, String HomeBaseAddress, double HomeBaseLatitude, double HomeBaseLongitude, int HomeBaseId) {
        homeBaseName = HomeBaseName;
        homeBaseAddress = HomeBaseAddress;
        homeBaseLatitude = HomeBaseLatitude;
        homeBaseLongitude = HomeBaseLongitude;
        homeBaseId = HomeBaseId;
    }

    /**
     * The lint suppression hides the warning that getColumnIndex returns -1 for an absent column,
     * so the cursor must already sit on a row and include all five columns.
     */
    @SuppressLint("Range")
    public void ConvertToEntity(Cursor cursor) {
        // The id comes from the hosHomeBaseId column, which is the same key ConvertToValues
        // writes, not a column named after the field.
        setHomeBaseId(cursor.getInt(cursor.getColumnIndex("hosHomeBaseId")));
        setHomeBaseName(cursor.getString(cursor.getColumnIndex("homeBaseName")));
        setHomeBaseAddress(cursor.getString(cursor.getColumnIndex("homeBaseAddress")));
        setHomeBaseLatitude(cursor.getDouble(cursor.getColumnIndex("homeBaseLatitude")));
        setHomeBaseLongitude(cursor.getDouble(cursor.getColumnIndex("homeBaseLongitude")));
    }

    public ContentValues ConvertToValues() {
        ContentValues values = new ContentValues();

        values.put("hosHomeBaseId", getHomeBaseId());
        values.put("homeBaseAddress", getHomeBaseAddress());
        values.put("homeBaseLatitude", getHomeBaseLatitude());
        values.put("homeBaseLongitude", getHomeBaseLongitude());
        values.put("homeBaseName", getHomeBaseName());

        return values;
    }

    public String getHomeBaseAddress() {
        return homeBaseAddress;
    }

    public int getHomeBaseId() {
        return homeBaseId;
    }

    public double getHomeBaseLatitude() {
        return homeBaseLatitude;
    }

    public double getHomeBaseLongitude() {
        return homeBaseLongitude;
    }

    public String getHomeBaseName() {
        return homeBaseName;
    }

    public void setHomeBaseAddress(String homeBaseAddress) {
        this.homeBaseAddress = homeBaseAddress;
    }

    public void setHomeBaseId(int homeBaseId) {
        this.homeBaseId = homeBaseId;
    }

    public void setHomeBaseLatitude(double homeBaseLatitude) {
        this.homeBaseLatitude = homeBaseLatitude;
    }

    public void setHomeBaseLongitude(double homeBaseLongitude) {
        this.homeBaseLongitude = homeBaseLongitude;
    }

    public void setHomeBaseName(String homeBaseName) {
        this.homeBaseName = homeBaseName;
    }
}
