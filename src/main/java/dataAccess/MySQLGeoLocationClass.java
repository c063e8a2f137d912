/*
 * Reads and writes geographic reference data in a SQLite database bundled with the app and reached
 * through one lazily created helper. Place rows live in Geolocation, and state bounding boxes live
 * in Polygons. Each query opens the readable database, builds SQL, maps each cursor row into a
 * model object through ConvertToEntity, and closes the cursor. On any exception a method reports
 * to Crashlytics and returns a fallback (an empty list, null, zero or false), so callers cannot
 * tell "no data" from "error". GetJsonFromAssets is a static helper that does not touch the
 * database.
 */
package dataAccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import modelClasses.PolygonState;
import modelClasses.geolocation.GeoLocation;
import modelClasses.geolocation.PointLocation;

import utils.Utils;

public class MySQLGeoLocationClass extends SQLiteAssetHelper {

    private static int DATABASE_VERSION = 1;
    private static MySQLGeoLocationClass instance;

    private static final String DATABASE_NAME = "GeoLocations.db";

    private MySQLGeoLocationClass(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Reads a whole asset file as UTF-8 text; returns null if the file cannot be opened or read.
     */
    public static String GetJsonFromAssets(Context context, String filename) {
        String json = null;
        try {
            InputStream is = context.getAssets().open(filename);
            // The buffer is sized by available() and filled by a single read call.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Synchronized lazy creation, so all callers share one helper and one underlying database
     * connection.
     */
    public static synchronized MySQLGeoLocationClass getInstance(Context context) {
        if (instance == null) {
            instance = new MySQLGeoLocationClass(context);
        }

        return instance;
    }

    /**
     * Inserts the column values produced by ConvertToValues into Polygons. Errors are only logged,
     * so the caller gets no signal that the insert failed.
     */
    public void AddPolygonState(PolygonState polygonState) {
        SQLiteDatabase db = null;

        try {
            db = this.getWritableDatabase();
            ContentValues values = polygonState.ConvertToValues();
            db.insert("Polygons", null, values);
        }catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("MySQLPolygonClass.AddPolygonState: ", ex.getMessage());
        }
    }

    /**
     * Counts Geolocation rows, or the rows for one country. A null or empty countryCode counts the
     * whole table. Returns 0 on error as well as on no match.
     */
    public int CountGeoLocationsByCountryCode(String countryCode)
    {
        int counter = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getReadableDatabase();
            String query = "select * from Geolocation";
            String[] args = null;

            // Uses a bound parameter only when a country is given; otherwise args stays null and
            // rawQuery runs with no placeholders.
            if (countryCode!=null && countryCode.length() > 0) {
                query += " where Country_Code = ?";
                args = new String[]{countryCode};
            }

            query += " order by GeolocationId ASC";

            cursor = db.rawQuery(query, args);
            counter= cursor.getCount();
            cursor.close();
        } catch (Exception ex){
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLGeoLocationClass.CountGeoLocationsByCountryCode: ", ex.getMessage());
        }

        return counter;
    }

    //Returns true when the Geolocation table has a row for countryCode and the query succeeds
    public boolean ExistLocationByCountryCode(String countryCode)
    {
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = this.getReadableDatabase();
            String sql = "select * from Geolocation where Country_Code = ?";
            sql += " limit 1 ";

            cursor = db.rawQuery(sql, new String[]{String.valueOf(countryCode)});
            // The query has limit 1, so at most one row comes back and moveToFirst alone decides
            // the result.
            boolean exists = cursor.moveToFirst();
            if (exists) {
                do {
                    GeoLocation geoLocation= new GeoLocation();
                    geoLocation.ConvertToEntity(cursor);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return exists;
        } catch (Exception ex){
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLGeoLocationClass.GetGeoLocationsByCountryCode: ", ex.getMessage());
            return false;
        }
    }


    /**
     * Returns places whose latitude and longitude both fall inside the box held by pointLocation.
     * The list is ordered by GeolocationId and is empty on no match or error.
     */
    public List<GeoLocation> GetFilterGeoLocations(PointLocation pointLocation, String countryCode){
        List<GeoLocation> list= new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = this.getReadableDatabase();
            String query = "select * from Geolocation where ";
            String[] args = null;

            // SQL BETWEEN a AND b matches only when a <= b. Latitude uses End as the low bound and
            // Start as the high bound; longitude uses Start then End. Example: start 45.0 and end
            // 44.0 give "between 44.0 and 45.0". The coordinates are written into the SQL text
            // with String.valueOf.
            query += "(latitude between " + String.valueOf(pointLocation.getLatitudeEnd()) + " and " + String.valueOf(pointLocation.getLatitudeStart()) + ")";
            query += " and (longitude between " + String.valueOf(pointLocation.getLongitudeStart()) + " and " + String.valueOf(pointLocation.getLongitudeEnd()) + ")";
            // A null, empty or "Unknown" country skips the country clause, so such a call searches
            // every country within the box.
            if (countryCode!=null && countryCode.length() > 0 && !"Unknown".equals(countryCode)) {
                query += " and Country_Code = ?";
                args = new String[]{countryCode};
            }

            query += " order by GeolocationId ASC";

            cursor = db.rawQuery(query, args);
            if (cursor.moveToFirst()) {
                do {
                    GeoLocation geoLocation= new GeoLocation();
                    geoLocation.ConvertToEntity(cursor);
                    list.add(geoLocation);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex){
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLGeoLocationClass.GetFilterGeoLocations: ", ex.getMessage());
        }

        return list;
    }


    /**
     * Looks a place up by its id and returns null when no row has that id or the query fails.
     */
    public GeoLocation GetGeoLocationByCode(int geolocationId){
        SQLiteDatabase db = null;
        Cursor cursor = null;
        GeoLocation geoLocation= null;
        try {
            db = getReadableDatabase();

            cursor = db.query("Geolocation", new String[]{"*"}, "GeolocationId=?",
                    new String[]{String.valueOf(geolocationId)}, null, null, null, null);
            if (cursor.moveToFirst()) {
                geoLocation= new GeoLocation();
                geoLocation.ConvertToEntity(cursor);
            }
            cursor.close();

        } catch (Exception ex){
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLGeoLocationClass.GetGeoLocationByCode: ", ex.getMessage());
        }
        return geoLocation;
    }


    /**
     * Returns an empty GeoLocation, not null, when no row matches, but returns null on an
     * exception. Callers must handle both cases differently.
     */
    public GeoLocation GetGeoLocationByState(String state, String countryCode){
        SQLiteDatabase db = null;
        Cursor cursor = null;
        GeoLocation geoLocation= new GeoLocation();
        try {
            db = getReadableDatabase();
            // The parentheses group the Province/State_Code test, so the country condition applies
            // to both alternatives and not only to State_Code.
            String query = "select * from Geolocation where (Province = ?";
            query += " or State_Code = ? ) ";
            query += " and Country_Code = ?";
            query += " order by GeolocationId ASC";
            // With the ordering above, limit 1 makes the lowest GeolocationId win when several
            // rows match.
            query += " limit 1 ";

            // The same state string is bound twice, once for Province and once for State_Code, so
            // either a full name or a code can match.
            cursor = db.rawQuery(query, new String[]{String.valueOf(state), String.valueOf(state), String.valueOf(countryCode)});

            if (cursor.moveToFirst()) {
                geoLocation.ConvertToEntity(cursor);
            }
            cursor.close();
        } catch (Exception ex){
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLGeoLocationClass.GetGeoLocationByState: ", ex.getMessage());
            return null;
        }
        return geoLocation;
    }


    /**
     * Unlike GetGeoLocationsByCountryCode, this has no row limit. A null or empty countryCode
     * returns every row in the table.
     */
    public List<GeoLocation> GetGeoLocations(String countryCode) {
        List<GeoLocation> list= new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getReadableDatabase();
            String query = "select * from Geolocation";
            String[] args = null;

            if (countryCode!=null && countryCode.length() > 0)
            {
                query += " where Country_Code = ?";
                args = new String[]{countryCode};
            }

            query += " order by GeolocationId ASC";

            cursor = db.rawQuery(query, args);
            if (cursor.moveToFirst()) {
                do {
                    GeoLocation geoLocation= new GeoLocation();
                    geoLocation.ConvertToEntity(cursor);
                    list.add(geoLocation);
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception ex){
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLGeoLocationClass.GetGeoLocations: ", ex.getMessage());
        }

        return list;
    }


    public List<GeoLocation> GetGeoLocationsByCountryCode(String countryCode) {
        List<GeoLocation> list= new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.getReadableDatabase();
            String query = "select * from Geolocation where Country_Code = ?";
            query += " order by GeolocationId ASC";
            // Caps the result at the 100 lowest GeolocationIds for the country; any further rows
            // are never returned.
            query += " limit 100 ";

            cursor = db.rawQuery(query, new String[]{String.valueOf(countryCode)});
            if (cursor.moveToFirst()) {
                do {
                    GeoLocation geoLocation= new GeoLocation();
                    geoLocation.ConvertToEntity(cursor);
                    list.add(geoLocation);
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception ex){
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLGeoLocationClass.GetGeoLocationsByCountryCode: ", ex.getMessage());
        }

        return list;
    }


    public List<GeoLocation> GetGeoLocationsByCountryCodeFilter(String countryCode, String filter){
        List<GeoLocation> list= new ArrayList<>();
        // Lowercasing here, together with lower() on the columns, makes the match
        // case-insensitive.
        filter= filter.toLowerCase();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.getReadableDatabase();
            String query = "select * from Geolocation where Country_Code = ?";
            String[] args = new String[]{String.valueOf(countryCode)};

            // An empty filter leaves only the country condition, so the result is the first 100
            // places of that country.
            if (filter.length() > 0) {
                // Wraps the filter for a substring match. Example: "lake" becomes "%lake%", which
                // matches any name, province or generic term containing "lake".
                String likeFilter = "%" + filter + "%";
                query += " and (lower(GeographicalName) like ?";
                query += " or   lower(Province) like ?";
                query += " or   lower(GenericTerm) like ?)";
                // The args array is rebuilt with the country first, so the values follow the
                // placeholder order in the query: country, then the three LIKE patterns.
                args = new String[]{String.valueOf(countryCode), likeFilter, likeFilter, likeFilter};
            }

            query += " order by GeolocationId ASC";
            query += " limit 100 ";

            cursor = db.rawQuery(query, args);
            if (cursor.moveToFirst()) {
                do {
                    GeoLocation geoLocation= new GeoLocation();
                    geoLocation.ConvertToEntity(cursor);
                    list.add(geoLocation);
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception ex){
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLGeoLocationClass.GetGeoLocationsByCountryCode: ", ex.getMessage());
        }

        return list;
    }

    /**
     * Returns the polygon with this id, or null when none exists or the query fails.
     */
    public PolygonState GetPolygonById(int polygonId){
        SQLiteDatabase db = null;
        Cursor cursor = null;
        PolygonState polygon = null;

        try {
            db = this.getReadableDatabase();
            cursor = db.query("Polygons", new String[]{"*"}, "polygonId=?",
                    new String[]{String.valueOf(polygonId)}, null, null, null, null);

            // If several rows share the id, each replaces the previous one, so the last row read
            // is returned.
            while (cursor.moveToNext()){
                polygon = new PolygonState();
                polygon.ConvertToEntity(cursor);
            }
            cursor.close();
        } catch (Exception ex){
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLPolygonClass.GetPolygon: ", ex.getMessage());
        }

        return polygon;
    }

    /**
     * Returns every polygon whose stored min/max bounds contain the point. Overlapping boxes can
     * all match, so the list may hold several entries.
     */
    public List<PolygonState> GetPolygonStateByLatitudeAndLongitude(double latitude, double longitude) {
        List<PolygonState> list = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = this.getReadableDatabase();
            String query = "select * from Polygons";
            // The point values are written into the SQL text, and CAST makes the bound columns
            // compare as numbers. Example: latitude 45.5 matches a row with MinLat 44 and MaxLat
            // 47.
            query += " where " + latitude + " between CAST(MinLat as Double) and CAST(MaxLat as Double)";
            query += " and " + longitude + " between CAST(MinLng as Double) and CAST(MaxLng as Double)";
            cursor = db.rawQuery(query, null);

            while (cursor.moveToNext()){
                PolygonState polygon = new PolygonState();
                polygon.ConvertToEntity(cursor);

                list.add(polygon);
            }

            cursor.close();
        }catch (Exception ex){
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLPolygonClass.GetPolygonStateByLatitudeAndLongitude: ", ex.getMessage());
        }

        return list;
    }
}
