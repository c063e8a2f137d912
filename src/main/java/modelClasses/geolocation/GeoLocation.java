/*
 * Holds one named place with its coordinates, province, state code and country code, and maps it
 * to and from a database row. ConvertToEntity fills an instance from a Cursor positioned on a row,
 * ConvertToValues builds ContentValues under the same eight column names, and GetDescription
 * formats a short label. The selected flag and distance are not part of either mapping, so they
 * keep their defaults after loading and are never written out.
 */
package modelClasses.geolocation;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

public class GeoLocation implements Serializable {
    private int geoLocationId;
    private String geoGraphicalName;
    private double latitude;
    private double longitude;
    private String genericTerm;
    private String province;
    private boolean selected;
    private double distance;
    private String stateCode;
    private String countryCode;

    /**
     * Starts every string at "" and every number at zero, so GetDescription and ConvertToValues
     * never see null on a freshly built instance.
     */
    public GeoLocation()
    {
        geoLocationId = 0;
        geoGraphicalName = "";
        latitude = 0d;
        longitude = 0d;
        genericTerm = "";
        province = "";
        selected = false;
        distance = 0d;
        stateCode = "";
        countryCode = "";
    }

    /**
     * Lint's Range check is suppressed because getColumnIndex can return -1. The cursor must
     * already be on a row and must expose all eight column names exactly as spelled here, which
     * are the same names ConvertToValues writes.
     */
    @SuppressLint("Range")
    public void ConvertToEntity(Cursor cursor)
    {
        setGeoLocationId(cursor.getInt(cursor.getColumnIndex("GeolocationId")));
        setGeoGraphicalName(cursor.getString(cursor.getColumnIndex("GeographicalName")));
        setLatitude(cursor.getDouble(cursor.getColumnIndex("Latitude")));
        setLongitude(cursor.getDouble(cursor.getColumnIndex("Longitude")));
        setGenericTerm(cursor.getString(cursor.getColumnIndex("GenericTerm")));
        setProvince(cursor.getString(cursor.getColumnIndex("Province")));
        setStateCode(cursor.getString(cursor.getColumnIndex("State_Code")));
        setCountryCode(cursor.getString(cursor.getColumnIndex("Country_Code")));
    }

    /**
     * The column keys match ConvertToEntity, so writing these values and reading the row back
     * restores the same eight fields. GeolocationId is included, so the id travels with the
     * values.
     */
    public ContentValues ConvertToValues()
    {
        ContentValues contentValues = new ContentValues();

        contentValues.put("GeolocationId", getGeoLocationId());
        contentValues.put("GeographicalName", getGeoGraphicalName());
        contentValues.put("Latitude", getLatitude());
        contentValues.put("Longitude", getLongitude());
        contentValues.put("GenericTerm", getGenericTerm());
        contentValues.put("Province", getProvince());
        contentValues.put("State_Code", getStateCode());
        contentValues.put("Country_Code",getCountryCode());

        return contentValues;
    }

    /**
     * Joins the name and state code with a comma: "Austin" and "TX" give "Austin, TX". A new
     * instance yields ", ", and a null field read from the cursor appends the text "null".
     */
    public String GetDescription()
    {
        StringBuffer stringBuffer = new  StringBuffer();

        stringBuffer.append(getGeoGraphicalName());
        stringBuffer.append(", ");
        stringBuffer.append(getStateCode());

        return stringBuffer.toString();
    }

    public String getCountryCode() {
        return countryCode;
    }

    public double getDistance() {
        return distance;
    }

    public String getGenericTerm() {
        return genericTerm;
    }

    public String getGeoGraphicalName() {
        return geoGraphicalName;
    }

    public int getGeoLocationId() {
        return geoLocationId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvince() {
        return province;
    }

    public String getStateCode() {
        return stateCode;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setGenericTerm(String genericTerm) {
        this.genericTerm = genericTerm;
    }

    public void setGeoGraphicalName(String geoGraphicalName) {
        this.geoGraphicalName = geoGraphicalName;
    }

    public void setGeoLocationId(int geoLocationId) {
        this.geoLocationId = geoLocationId;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }
}
