package dataAccess;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import modelClasses.ELD;
import modelClasses.Shipment;
import utils.Utils;

/**
 * Single shared helper for hosCompliance.db. Its readers return null or a list instead of
 * throwing, and they send most errors to Crashlytics.
 */
public class MySQLClass extends SQLiteOpenHelper {

    private static final String DATABASE_NAME     = "hosCompliance.db";
    /**
     * SQLiteOpenHelper compares this number with the version stored in the database file and runs
     * its upgrade or downgrade callback when they differ, so raising it triggers a migration on
     * the next open.
     */
    private static int          DATABASE_VERSION  = 47;

    private static MySQLClass instance            = null;

    @SuppressLint("Range")
    public ELD GetELD() {
        Cursor cursor           = null;
        ELD result              = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.query("eld", new String[]{"*"}, null, null, null, null, null, null);
            // Only the first row of eld is read. An empty table returns null, the same as a
            // failure.
            if (cursor.moveToFirst()) {
                // getColumnIndex returns -1 for a missing column, and reading index -1 throws. The
                // catch block then returns null. The Range lint check is suppressed for this
                // reason.
                final int operatingMode = cursor.getInt(cursor.getColumnIndex("operatingMode"));
                final int configured = cursor.getInt(cursor.getColumnIndex("configured"));
                final String language = cursor.getString(cursor.getColumnIndex("language"));
                final String mobileId = cursor.getString(cursor.getColumnIndex("mobileId"));
                final int odometer_delta = cursor.getInt(cursor.getColumnIndex("odometer_delta"));
                final String device_address = cursor.getString(cursor.getColumnIndex("device_address"));
                final String device_name = cursor.getString(cursor.getColumnIndex("device_name"));
                final int log_ecm_data = cursor.getInt(cursor.getColumnIndex("log_ecm_data"));
                final int automatic_location = cursor.getInt(cursor.getColumnIndex("automatic_location"));
                final int version_app = cursor.getInt(cursor.getColumnIndex("version_app"));
                final long version_timestamp = cursor.getLong(cursor.getColumnIndex("version_timestamp"));
                final int forceECMLinkConnection = cursor.getInt(cursor.getColumnIndex("forceECMLinkConnection"));
                final int last_sequence_id = cursor.getInt(cursor.getColumnIndex("last_sequence_id"));

                // The ELD is built only after every column has been read, so a failed read returns
                // null rather than a half-filled object.
                result = new ELD();

                result.setOperatingMode(operatingMode);
                result.setConfigured(configured);
                result.setLanguage(language);
                result.setMobileId(mobileId);
                result.setOdometerDelta(odometer_delta);
                result.setDeviceAddress(device_address);
                result.setDeviceName(device_name);
                result.setLogEcmData(log_ecm_data);
                result.setAutomaticLocation(automatic_location);
                result.setAppVersion(version_app);
                result.setTimestampVersion(version_timestamp);
                result.setForceECMLinkConnection(forceECMLinkConnection);
                result.setLastSequenceId(last_sequence_id);
            }
            cursor.close();

        } catch (Exception ex) {
            if(cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetELD: ", ex.getMessage());
        }

        return result;
    }

    public Shipment GetShipmentById(int driverId, int coDriverId, long tsOriginal) {
        Cursor cursor = null;
        try{
            SQLiteDatabase db = this.getReadableDatabase();
            String harja = "SELECT * FROM shipment s INNER JOIN header h ON s.hosHeaderId = h.hosHeaderId WHERE originalTimestamp = " + String.valueOf(tsOriginal);
            // Both roles must match exactly, so a header with the two drivers swapped is not
            // found. The single-driver overload matches either role instead.
            cursor = db.rawQuery(harja + " AND (h.hosDriverId = " + String.valueOf(driverId) + " and h.hosCoDriverId = " + String.valueOf(coDriverId) + ")", null);
            if (cursor.moveToFirst()) {
                Shipment shipment = new Shipment();
                shipment.ConvertToEntity(cursor);
                return shipment;
            }
            cursor.close();
        }catch (Exception ex){
            if(cursor != null)
                cursor.close();

            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetShipments: ", ex.getMessage());
        }
        return null;
    }
    public List<Shipment> GetShipments() {
        List<Shipment> sList = new ArrayList<>();
        Cursor cursor = null;
        try{
            SQLiteDatabase db = this.getReadableDatabase();
            String harja = "SELECT * FROM shipment s INNER JOIN header h ON s.hosHeaderId = h.hosHeaderId";

            // Returns every shipment joined with its header. On failure it returns the rows
            // gathered so far and reports nothing.
            cursor = db.rawQuery(harja, null);

            if (cursor.moveToFirst()) {
                do {
                    Shipment shipment = new Shipment();
                    shipment.ConvertToEntity(cursor);
                    sList.add(shipment);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception ex){
            if(cursor != null)
                cursor.close();
        }
        return sList;
    }

    @SuppressLint("Range")
    public ELD GetELD(SQLiteDatabase db) {
        Cursor cursor           = null;
        ELD result              = null;
        try {
            cursor = db.query("eld", new String[]{"*"}, null, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                final int operatingMode = cursor.getInt(cursor.getColumnIndex("operatingMode"));
                final int configured = cursor.getInt(cursor.getColumnIndex("configured"));
                final String language = cursor.getString(cursor.getColumnIndex("language"));
                final String mobileId = cursor.getString(cursor.getColumnIndex("mobileId"));
                final int odometer_delta = cursor.getInt(cursor.getColumnIndex("odometer_delta"));
                final String device_address = cursor.getString(cursor.getColumnIndex("device_address"));
                final String device_name = cursor.getString(cursor.getColumnIndex("device_name"));
                final int log_ecm_data = cursor.getInt(cursor.getColumnIndex("log_ecm_data"));
                final int automatic_location = cursor.getInt(cursor.getColumnIndex("automatic_location"));
                final int version_app = cursor.getInt(cursor.getColumnIndex("version_app"));
                final long version_timestamp = cursor.getLong(cursor.getColumnIndex("version_timestamp"));
                final int forceECMLinkConnection = cursor.getInt(cursor.getColumnIndex("forceECMLinkConnection"));
                final int last_sequence_id = cursor.getInt(cursor.getColumnIndex("last_sequence_id"));

                result = new ELD();

                result.setOperatingMode(operatingMode);
                result.setConfigured(configured);
                result.setLanguage(language);
                result.setMobileId(mobileId);
                result.setOdometerDelta(odometer_delta);
                result.setDeviceAddress(device_address);
                result.setDeviceName(device_name);
                result.setLogEcmData(log_ecm_data);
                result.setAutomaticLocation(automatic_location);
                result.setAppVersion(version_app);
                result.setTimestampVersion(version_timestamp);
                result.setForceECMLinkConnection(forceECMLinkConnection);
                result.setLastSequenceId(last_sequence_id);
            }
            cursor.close();

        } catch (Exception ex) {
            if(cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetELD: ", ex.getMessage());
        }

        return result;
    }

    public Shipment GetShipmentById(int driverId, long tsOriginal) {
        Cursor cursor = null;
        try{
            SQLiteDatabase db = this.getReadableDatabase();
            String harja = "SELECT * FROM shipment s INNER JOIN header h ON s.hosHeaderId = h.hosHeaderId WHERE originalTimestamp = " + String.valueOf(tsOriginal);
            // The driver may be either the main driver or the co-driver of the header. Only the
            // first matching row is returned.
            cursor = db.rawQuery(harja + " AND (h.hosDriverId = " + String.valueOf(driverId) + " or h.hosCoDriverId = " + String.valueOf(driverId) + ")", null);
            if (cursor.moveToFirst()) {
                Shipment shipment = new Shipment();
                shipment.ConvertToEntity(cursor);
                return shipment;
            }
            cursor.close();
        }catch (Exception ex){
            if(cursor != null)
                cursor.close();

            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetShipments: ", ex.getMessage());
        }
        return null;
    }
    public List<Shipment> GetShipments(int hosDriverId, String orderBy) {
        List<Shipment> sList = new ArrayList<>();
        Cursor cursor = null;
        try{
            SQLiteDatabase db = this.getReadableDatabase();
            // orderBy is appended as-is after "order by h.timestamp", so it is expected to be a
            // direction such as "ASC" or "DESC". An empty string gives SQLite's default ascending
            // order.
            String harja = "SELECT * FROM shipment s INNER JOIN header h ON s.hosHeaderId = h.hosHeaderId WHERE h.hosDriverId = " + String.valueOf(hosDriverId) + " or h.hosCoDriverId = " + String.valueOf(hosDriverId) + " order by h.timestamp " + orderBy;

            cursor = db.rawQuery(harja, null);

            if (cursor.moveToFirst()) {
                do {
                    Shipment shipment = new Shipment();
                    shipment.ConvertToEntity(cursor);
                    sList.add(shipment);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception ex){
            if(cursor != null)
                cursor.close();

            // Errors are reported and the caller gets the partial or empty list, never an
            // exception.
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetShipments: ", ex.getMessage());
        }
        return sList;
    }

    /**
     * Private so that instances are created only through getInstance.
     */
    private MySQLClass(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so that concurrent first calls create only one helper. Once the instance
     * exists, the context argument of later calls is ignored.
     */
    public static synchronized MySQLClass getInstance(Context context){
        if(instance == null)
            instance = new MySQLClass(context);
        return instance;
    }

    /**
     * IF EXISTS lets this run against any earlier schema. A table left out of this list is not
     * dropped and keeps its old data.
     */
    private void DropTables(SQLiteDatabase db){
        db.execSQL("DROP TABLE IF EXISTS header");
        db.execSQL("DROP TABLE IF EXISTS event");
        db.execSQL("DROP TABLE IF EXISTS shipment");
        db.execSQL("DROP TABLE IF EXISTS driverAcum");
        db.execSQL("DROP TABLE IF EXISTS driver");
        db.execSQL("DROP TABLE IF EXISTS violation");
        db.execSQL("DROP TABLE IF EXISTS notification");
        db.execSQL("DROP TABLE IF EXISTS schedule");
        db.execSQL("DROP TABLE IF EXISTS transfer");
        db.execSQL("DROP TABLE IF EXISTS vehicleProfile");
        db.execSQL("DROP TABLE IF EXISTS eld");
        db.execSQL("DROP TABLE IF EXISTS ecmLinkUpgrade");
        db.execSQL("DROP TABLE IF EXISTS dvirReport");
        db.execSQL("DROP TABLE IF EXISTS dtcReport");
        db.execSQL("DROP TABLE IF EXISTS dtcCodeReport");
        db.execSQL("DROP TABLE IF EXISTS dtcFMI");
        db.execSQL("DROP TABLE IF EXISTS assets");
        db.execSQL("DROP TABLE IF EXISTS driverCMV");
        db.execSQL("DROP TABLE IF EXISTS coDriver");
        db.execSQL("DROP TABLE IF EXISTS hosTransfer");
        db.execSQL("DROP TABLE IF EXISTS hosClient");
        db.execSQL("DROP TABLE IF EXISTS table_home_base");
        db.execSQL("DROP TABLE IF EXISTS table_document");
        db.execSQL("DROP TABLE IF EXISTS hosAssetSubTypes");
        db.execSQL("DROP TABLE IF EXISTS customDVIRTemplate");
        db.execSQL("DROP TABLE IF EXISTS customItem");
        db.execSQL("DROP TABLE IF EXISTS templateByTypeSubType");
        db.execSQL("DROP TABLE IF EXISTS templateItemByTypeSubType");
    }

    private void FillDTCFMITable(SQLiteDatabase db){
        try {
            List<String> fmi = new ArrayList<>();
            fmi.add("High \u2013 most severe (3)");
            fmi.add("Low \u2013 most severe (3)");
            fmi.add("Erratic, Intermittent, or Incorrect");
            fmi.add("Voltage Above Normal");
            fmi.add("Voltage Below Normal");
            fmi.add("Current Below Normal");
            fmi.add("Current Above Normal");
            fmi.add("Not Responding Properly");
            fmi.add("Abnormal Frequency, Pulse Width, or Period");
            fmi.add("Abnormal Update Rate");
            fmi.add("Abnormal Rate of Change");
            fmi.add("Other Failure Mode");
            fmi.add("Failure");
            fmi.add("Out of Calibration");
            fmi.add("Special Instruction");
            fmi.add("High \u2013 least severe (1)");
            fmi.add("High \u2013 moderate severity (2)");
            fmi.add("Low \u2013 least severe (1)");
            fmi.add("Low \u2013 moderate severity (2)");
            fmi.add("Data Error");
            fmi.add("Data Drifted High");
            fmi.add("Data Drifted Low");

            // The list position is used as the FMI id
            ContentValues values;
            // With 22 entries the ids run from 0 to 21. Reordering or inserting entries changes
            // the ids of every entry after that point. Insert failures are ignored.
            for (int i=0; i < fmi.size(); i++){
                values = new ContentValues();
                values.put("dtcFMIId", i);
                values.put("dtcFMIDesc", fmi.get(i));

                db.insert("dtcFMI", null, values);
            }

        }catch (Exception ex){

        }
    }

    private void FillHosClientTable(SQLiteDatabase db){
        try{
            // Copies the client columns from driver into hosClient, one row per driver row. It
            // must run while driver still has these columns, before that table is dropped.
            db.execSQL("INSERT INTO hosClient(hosClientId, carrierId, carrierName, carrierAddress, dtcCodes, ecmAutomatic, forceVehicleSelection, forceECMLinkConnection) " +
                    "SELECT hosClientId, carrierId, carrierName, carrierAddress, dtcCodes, ecmAutomatic, forceVehicleSelection, forceECMLinkConnection FROM driver");

        }catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.FillHosClientTable: ", ex.getMessage());
        }

    }

}
