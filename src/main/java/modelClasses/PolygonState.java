/*
 * Maps one Polygons row both ways: ConvertToEntity copies a cursor row into the fields and
 * ConvertToValues builds the ContentValues for writing it back, under the same column names. The
 * outline stays as raw JSON text and is neither parsed nor checked here.
 */
package modelClasses;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import utils.Utils;

/**
 * A row of the Polygons table of GeoLocations.db: the outline of a state or province (a JSON
 * array of [lat, lon] pairs), its bounding box and its country and state codes.
 */
public class PolygonState {
    private int polygonId;
    private String countryCode = "";
    private String countryName = "";
    private String stateCode = "";
    /**
     * The bounding box has no getters; it only passes through ConvertToEntity and ConvertToValues.
     */
    private double minLat;
    private double maxLat;
    private double minLng;
    private double maxLng;
    private String coordinates = "";

    /**
     * Suppresses lint's warning that getColumnIndex can return -1 for a missing column. Reading
     * stops at the first failing column, which is logged; fields after it keep their earlier
     * values, and a NULL text column yields a null String.
     */
    @SuppressLint("Range")
    public void ConvertToEntity(Cursor cursor) {
        try {
            polygonId = cursor.getInt(cursor.getColumnIndex("polygonId"));
            countryCode = cursor.getString(cursor.getColumnIndex("Country_Code"));
            countryName = cursor.getString(cursor.getColumnIndex("Country_Name"));
            stateCode = cursor.getString(cursor.getColumnIndex("State_Code"));
            minLat = cursor.getDouble(cursor.getColumnIndex("MinLat"));
            maxLat = cursor.getDouble(cursor.getColumnIndex("MaxLat"));
            minLng = cursor.getDouble(cursor.getColumnIndex("MinLng"));
            maxLng = cursor.getDouble(cursor.getColumnIndex("MaxLng"));
            coordinates = cursor.getString(cursor.getColumnIndex("Coordinates"));
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("PolygonState.ConvertToEntity: ", ex.getMessage());
        }
    }

    /**
     * Includes polygonId, so these values carry the row's own key.
     */
    public ContentValues ConvertToValues() {
        ContentValues cv = new ContentValues();
        cv.put("polygonId", polygonId);
        cv.put("Country_Code", countryCode);
        cv.put("Country_Name", countryName);
        cv.put("State_Code", stateCode);
        cv.put("MinLat", minLat);
        cv.put("MaxLat", maxLat);
        cv.put("MinLng", minLng);
        cv.put("MaxLng", maxLng);
        cv.put("Coordinates", coordinates);
        return cv;
    }

    public String getCoordinates() {
        return coordinates;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getStateCode() {
        return stateCode;
    }
}
