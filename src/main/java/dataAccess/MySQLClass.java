/*
 * Keeps the app's local SQLite store for drivers, duty-status events, shipments, vehicles, DVIR
 * and DTC reports, documents, fuel receipts and their lookup tables. One shared helper, obtained
 * through getInstance, builds the full schema in onCreate for a new file and brings an older file
 * forward in onUpgrade by calling upgrade once for each version in turn. Most of the rest are
 * single-statement add, get, update and delete methods that convert between cursor rows or
 * ContentValues and the model classes through their ConvertToEntity and ConvertToValues methods.
 * Event and shipment rows point at header rows through hosHeaderId, so nearly every event or
 * shipment read is an inner join on that key. Almost every method catches its own exceptions and
 * answers with null, an empty list, 0 or -1 instead of throwing.
 */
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
import android.util.Log;
import bussinessLogic.DriverBL;
import ecm.data.ECMDoubleValue;
import java.util.Date;
import modelClasses.Asset;
import modelClasses.AssetSubtype;
import modelClasses.CMV;
import modelClasses.CoDriverReport;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.DriverCMV;
import modelClasses.ECMLinkUpgrade;
import modelClasses.HomeBase;
import modelClasses.HosClient;
import modelClasses.Notification;
import modelClasses.ReportService;
import modelClasses.Schedule;
import modelClasses.Transfer;
import modelClasses.VehicleProfile;
import modelClasses.Violation;
import modelClasses.document.DocUploadStatus;
import modelClasses.document.Document;
import modelClasses.dtc.DTCCodeReport;
import modelClasses.dtc.DTCReport;
import modelClasses.dvir.CustomDVIRItem;
import modelClasses.dvir.CustomDVIRTemplate;
import modelClasses.dvir.TemplateByTypeAndSubtype;
import modelClasses.event.Event;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import modelClasses.event.EventTypeAction;
import modelClasses.event.Header;
import modelClasses.fuelReceipt.FuelReceipt;
import modelClasses.responses.HOSTransfer;
import utils.Core;

/**
 * Extends SQLiteOpenHelper, so the framework calls onCreate when the file is new and onUpgrade
 * when the stored version is below DATABASE_VERSION, handing each the already open database. The
 * helper must not be reopened through getReadableDatabase or getWritableDatabase from inside those
 * callbacks, which is why the schema helpers here (FillDTCFMITable, FillHosClientTable,
 * FillAssetSubtypesTable, GetLastEventSequenceId, isFieldExist) take an SQLiteDatabase parameter
 * instead.
 */
public class MySQLClass extends SQLiteOpenHelper {

    /**
     * File name passed to SQLiteOpenHelper. Changing it makes the helper open a different file,
     * which starts empty and goes through onCreate, while the rows in the old file stay behind
     * unused by this class.
     */
    private static final String DATABASE_NAME     = "hosCompliance.db";
    /**
     * Schema version passed to SQLiteOpenHelper and the upper bound of the loop in onUpgrade. It
     * equals the highest case in upgrade, 47; raising it to 48 without adding case 48 sends that
     * step to default, which changes nothing, and the file is still marked as version 48.
     */
    private static int          DATABASE_VERSION  = 47;

    /**
     * Single helper created lazily by getInstance. SQLiteOpenHelper keeps the database it opens,
     * so every caller of the shared instance works on the same open database rather than opening
     * the file again.
     */
    private static MySQLClass instance            = null;

    /**
     * Reads the device configuration from the first row the eld table returns, with no ordering,
     * and copies its thirteen columns into a new ELD through the setters. Returns null when the
     * table is empty or when any read fails; in the failure case the cursor is closed in the catch
     * block and the message is passed to Utils.SendErrorToFirebaseCrashlytics. Column names must
     * match those created in onCreate and the upgrade steps, since getColumnIndex gives -1 for an
     * unknown name and the getter then fails.
     */
    @SuppressLint("Range")
    public ELD GetELD() {
        Cursor cursor           = null;
        ELD result              = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.query("eld", new String[]{"*"}, null, null, null, null, null, null);
            // Only the first row is mapped; further rows, if AddELD was ever called twice, are
            // ignored.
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
            // Closed here on the normal path and in the catch block on the failure path, so the
            // cursor is released either way.
            cursor.close();

        } catch (Exception ex) {
            if(cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetELD: ", ex.getMessage());
        }

        return result;
    }

    /**
     * Finds the shipment whose originalTimestamp equals tsOriginal and whose header names exactly
     * this driver and this co-driver, unlike the two-argument overload that accepts the driver in
     * either role. Example: driverId 7, coDriverId 0 and tsOriginal 1000 add AND (h.hosDriverId =
     * 7 and h.hosCoDriverId = 0), so a shipment recorded with a co-driver is not found. Returns
     * the first matching row, or null when none matches or the query fails.
     */
    public Shipment GetShipmentById(int driverId, int coDriverId, long tsOriginal) {
        Cursor cursor = null;
        try{
            SQLiteDatabase db = this.getReadableDatabase();
            // The ids and timestamp are written into the SQL text as decimal strings.
            // originalTimestamp has no table prefix; it resolves to the shipment column because
            // header has no column of that name.
            String harja = "SELECT * FROM shipment s INNER JOIN header h ON s.hosHeaderId = h.hosHeaderId WHERE originalTimestamp = " + String.valueOf(tsOriginal);
            cursor = db.rawQuery(harja + " AND (h.hosDriverId = " + String.valueOf(driverId) + " and h.hosCoDriverId = " + String.valueOf(coDriverId) + ")", null);
            // The cursor is closed before the early return because the catch block only runs on
            // the failure path.
            if (cursor.moveToFirst()) {
                Shipment shipment = new Shipment();
                shipment.ConvertToEntity(cursor);
                cursor.close();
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
    /**
     * Returns every shipment joined with its header row, in whatever order SQLite produces,
     * mapping each through Shipment.ConvertToEntity. A shipment whose hosHeaderId has no header
     * row is dropped by the inner join. Unlike the other readers, a failure here is not reported;
     * the shipments read before the error are still returned.
     */
    public List<Shipment> GetShipments() {
        List<Shipment> sList = new ArrayList<>();
        Cursor cursor = null;
        try{
            SQLiteDatabase db = this.getReadableDatabase();
            String harja = "SELECT * FROM shipment s INNER JOIN header h ON s.hosHeaderId = h.hosHeaderId";

            cursor = db.rawQuery(harja, null);

            // moveToFirst is false on an empty result, so the do-while body never runs against a
            // cursor with no rows and an empty list comes back.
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

    /**
     * Same mapping as the parameterless GetELD, but reads through the database the caller passes,
     * so it can be used where the helper must not be reopened, such as inside onCreate or
     * onUpgrade. The caller keeps ownership of db; only the cursor is closed here.
     */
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

    /**
     * Finds the shipment with the given originalTimestamp whose header lists driverId as either
     * driver or co-driver. Example: driverId 7 and tsOriginal 1000 add AND (h.hosDriverId = 7 or
     * h.hosCoDriverId = 7), so a shipment where 7 rode as co-driver is also found. Returns the
     * first match in SQLite's order, or null when there is none or the query fails.
     */
    public Shipment GetShipmentById(int driverId, long tsOriginal) {
        Cursor cursor = null;
        try{
            SQLiteDatabase db = this.getReadableDatabase();
            String harja = "SELECT * FROM shipment s INNER JOIN header h ON s.hosHeaderId = h.hosHeaderId WHERE originalTimestamp = " + String.valueOf(tsOriginal);
            cursor = db.rawQuery(harja + " AND (h.hosDriverId = " + String.valueOf(driverId) + " or h.hosCoDriverId = " + String.valueOf(driverId) + ")", null);
            if (cursor.moveToFirst()) {
                Shipment shipment = new Shipment();
                shipment.ConvertToEntity(cursor);
                cursor.close();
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
    /**
     * Lists the shipments where hosDriverId appears as driver or co-driver, sorted by the header
     * timestamp. orderBy is appended to the SQL as given, so it must be a sort direction such as
     * ASC or DESC; an empty string leaves SQLite's default ascending order. On failure the error
     * is reported and the shipments read so far are returned.
     */
    public List<Shipment> GetShipments(int hosDriverId, String orderBy) {
        List<Shipment> sList = new ArrayList<>();
        Cursor cursor = null;
        try{
            SQLiteDatabase db = this.getReadableDatabase();
            // The OR between the two driver columns stands without parentheses, but nothing else
            // follows it in the WHERE clause, so it reads as driver or co-driver and the order by
            // applies to the whole result.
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

            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetShipments: ", ex.getMessage());
        }
        return sList;
    }

    /**
     * Private so instances only come from getInstance. The null CursorFactory tells
     * SQLiteOpenHelper to use its default cursor class.
     */
    private MySQLClass(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Returns the shared helper, creating it on the first call with the given Context; later calls
     * ignore their argument. synchronized keeps two threads that arrive together on the first call
     * from each building a helper and ending up with two open databases.
     */
    public static synchronized MySQLClass getInstance(Context context){
        if(instance == null)
            instance = new MySQLClass(context);
        return instance;
    }

    /**
     * Drops the listed tables, each with IF EXISTS so the call also succeeds on a new, empty file.
     * onCreate calls it first so the CREATE TABLE statements that follow, which have no IF NOT
     * EXISTS, do not meet a table of the same name; a table onCreate creates but this list omits
     * must therefore not exist yet when onCreate runs.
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

    /**
     * Seeds dtcFMI with 22 failure-mode descriptions, one row per list entry, so GetFMIDescription
     * can look the text up by id. onCreate calls it after creating the table, and upgrade step 17
     * calls it right after creating the table there. On an already filled table each insert meets
     * an existing primary key; SQLiteDatabase.insert returns -1 for such a row rather than
     * throwing, so the call leaves the old rows unchanged. Any exception that does escape is
     * swallowed without a report.
     */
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
            // Example: i = 3 stores dtcFMIId 3 with Voltage Above Normal, the fourth entry. An
            // entry added in the middle of the list shifts the id of every entry after it, while
            // one added at the end only takes the next id, 22.
            for (int i=0; i < fmi.size(); i++){
                values = new ContentValues();
                values.put("dtcFMIId", i);
                values.put("dtcFMIDesc", fmi.get(i));

                db.insert("dtcFMI", null, values);
            }

        }catch (Exception ex){

        }
    }

    /**
     * Copies the carrier columns (hosClientId, carrierId, carrierName, carrierAddress and the
     * dtcCodes, ecmAutomatic, forceVehicleSelection and forceECMLinkConnection flags) from every
     * driver row into hosClient with a single INSERT ... SELECT. Upgrade step 34 calls it after
     * creating hosClient and before rebuilding driver without those columns; after the rebuild the
     * SELECT would fail because driver no longer has them. If two driver rows share a hosClientId,
     * the primary key conflict aborts the whole statement and the error is reported with hosClient
     * left empty.
     */
    private void FillHosClientTable(SQLiteDatabase db){
        try{
            db.execSQL("INSERT INTO hosClient(hosClientId, carrierId, carrierName, carrierAddress, dtcCodes, ecmAutomatic, forceVehicleSelection, forceECMLinkConnection) " +
                    "SELECT hosClientId, carrierId, carrierName, carrierAddress, dtcCodes, ecmAutomatic, forceVehicleSelection, forceECMLinkConnection FROM driver");

        }catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.FillHosClientTable: ", ex.getMessage());
        }

    }

    /// <summary>
    /// Class for Data access
    /// </summary>

    private void upgrade(SQLiteDatabase db, int old_version) {
        // Statement run after the switch; cases that break without replacing it recreate the fuel receipt table
        String sql = "CREATE TABLE fuelReceipt (fuelReceiptId integer PRIMARY KEY AUTOINCREMENT, hosFuelReceiptId integer not null default 0, mobileId text not null default '', timestamp long not null default 0, hosClientId integer not null default 0 , hosAccountId integer not null default 0 , hosDriverId integer not null default 0, hosCoDriverId integer not null default 0, tractorNumber text not null default '',tractorVin text not null default '' ,hosAssetId integer not null default 0 ,vehicleMiles double not null default 0 , address text not null default '' ,city text not null default '' ,state text not null default '' ,latitude double not null default 0 , longitude double not null default 0 , fuelType integer not null default 0 , referenceNumber text not null default '' , fuelPurchased double not null default 0 , fuelExpenses double not null default '0', receipt text not null default '' , notes text not null default '', status integer not null default 0, canEdit integer not null default 0, serverTimestamp long not null default 0, documentOrigin integer not null default 0, filePath text not null default '', fileName text not null default '', gasUnit integer not null default 1, currencyUnit integer not null default 1 )";
        // Applies the change that brings the schema to one version. onUpgrade passes each target
        // version in turn, so despite its name old_version holds the version being reached: case
        // 47 turns a version-46 file into version 47. A step that ends in break leaves its final
        // statement in sql, which runs once after the switch; a step that ends in return has
        // already done all its work. sql_otro starts as a DROP of fuelReceipt and is run directly
        // by steps 26 and 45.
        String sql_otro = "DROP TABLE IF EXISTS fuelReceipt";
        // Each case covers only its own version; the order between steps comes from onUpgrade's
        // loop, so a file at version 30 runs cases 31, 32 and onward one by one.
        switch (old_version) {
            case 7:
                // Rebuilds driver with the version-7 column set. SQLite's ALTER TABLE cannot
                // change existing column definitions, so the step creates driverTemp, copies the
                // rows across with INSERT ... SELECT, drops driver, and leaves the rename to
                // driver in sql for after the switch.
                db.execSQL("CREATE TABLE driverTemp (" +
                        "hosDriverId integer PRIMARY KEY," +
                        " hosClientId integer not null," +
                        " hosUserName text not null," +
                        " hosPassword text not null," +
                        " carrierName text not null," +
                        " carrierId text not null," +
                        " carrierAddress text not null," +
                        " firstName text not null," +
                        " lastName text not null," +
                        " ruleSet integer not null," +
                        " ruleSetName text not null," +
                        " timeZone text not null," +
                        " active integer not null," +
                        " personalUse integer not null," +
                        " yardMove integer not null," +
                        " exemption integer not null," +
                        " startedLogin integer not null," +
                        " licenseState text not null," +
                        " licenseNumber text not null," +
                        " logged integer not null," +
                        " eldOperatingMode integer not null default 0," +
                        " starting24hTime integer not null default 0," +
                        " adverseConditions integer default 0," +
                        " hosAccountId integer default 0)");
                db.execSQL("INSERT INTO driverTemp (hosDriverId,hosClientId,hosUserName,hosPassword,carrierName,carrierId,firstName,lastName,ruleSet,ruleSetName,timeZone,active,personalUse,yardMove,exemption,startedLogin,licenseState,licenseNumber,logged,eldOperatingMode,hosAccountId) " +
                        "select hosDriverId,hosClientId,hosUserName,hosPassword,carrierName,carrierId,firstName,lastName,ruleSet,ruleSetName,timeZone,active,personalUse,yardMove,exemption,startedLogin,licenseState,licenseNumber,logged,eldOperatingMode,hosAccountId from driver");
                db.execSQL("DROP TABLE IF EXISTS driver");
                // Run after the switch, giving driverTemp the name driver that every other method
                // queries; until it runs the file has no driver table.
                sql = "ALTER TABLE driverTemp RENAME TO driver";
                break;
            case 8://Upgrade to new eld fields
                // SQLite adds one column per ALTER TABLE, hence five statements. Rows already in
                // eld take each new column's default, 'en' for language and NULL for the other
                // four until the UPDATE below sets the device fields.
                db.execSQL("ALTER TABLE eld ADD language text default 'en'");
                db.execSQL("ALTER TABLE eld ADD mobileId text");
                db.execSQL("ALTER TABLE eld ADD odometer_delta integer");
                db.execSQL("ALTER TABLE eld ADD device_address text");
                db.execSQL("ALTER TABLE eld ADD device_name text");

                // Quotes are doubled so the stored values cannot break the statement
                String deviceName = String.valueOf(utils.Utils.GetValue("bluetoothName")).replace("'", "''");
                String deviceAddress = String.valueOf(utils.Utils.GetValue("bluetoothAddress")).replace("'", "''");
                // The UPDATE has no WHERE clause, so every eld row gets the bluetooth name and
                // address read through Utils.GetValue. It runs after the switch as this step's
                // last statement.
                sql = "UPDATE eld SET device_address= '" + deviceAddress + "', device_name= '" + deviceName + "'";
                break;
            case 9:
                // Adds the unit columns to driver, then rebuilds header and event through the
                // temporary names in MyConfig: each table is renamed, recreated with its full
                // column list, refilled with INSERT ... SELECT of the columns the old table had,
                // and the temporary copy dropped. Columns missing from the old table take their
                // declared defaults in the copied rows.
                db.execSQL("ALTER TABLE driver ADD distanceUnitCode integer default 1");
                db.execSQL("ALTER TABLE driver ADD fuelUnitCode integer default 1");


                // Renaming first keeps the rows while the new header table is created under the
                // original name.
                db.execSQL("ALTER TABLE header RENAME TO " + MyConfig.table_header_temp);
                db.execSQL("CREATE TABLE header (" +
                        "hosHeaderId integer PRIMARY KEY AUTOINCREMENT, " +
                        "mobileId text not null, " +
                        "hosClientId integer, " +
                        "timestamp integer, " +
                        "hosDriverId integer, " +
                        "hosCoDriverId integer, " +
                        "tractorNumber text, " +
                        "tractorPlate text default '', " +
                        "trailerNumber text, " +
                        "trailerPlate text default '', " +
                        "tractorVin text, " +
                        "city text, " +
                        "state text, " +
                        "latitude text not null, " +
                        "longitude text not null, " +
                        "vehicleMiles double default 0, " +
                        "type integer, " +
                        "visualVehicleMile double default 0, " +
                        "offsetVehicleMile double default 0, " +
                        "trailer2Number text default '', " +
                        "trailer2Plate text default '', " +
                        "hosEventId integer default 0 " +
                        ",hosAssetId integer default 0 " +
                        ",hosHomeBaseId integer default 0 " +
                        ")");

                // hosHeaderId is copied explicitly, so event and shipment rows, which point at
                // header by that id, still find their header after the rebuild; AUTOINCREMENT
                // would otherwise hand out new ids.
                db.execSQL("INSERT INTO header" +
                        "(hosHeaderId, mobileId, hosClientId, timestamp, hosDriverId, hosCoDriverId, tractorNumber, trailerNumber, tractorVin, city, state, latitude, longitude, vehicleMiles ,type)" +
                        " SELECT hosHeaderId, mobileId, hosClientId, timestamp, hosDriverId, hosCoDriverId, tractorNumber, trailerNumber, tractorVin, city, state, latitude, longitude, vehicleMiles ,type " +
                        "FROM " + MyConfig.table_header_temp);

                db.execSQL("DROP TABLE " + MyConfig.table_header_temp);


                // The event table is rebuilt the same way; its rows keep their hosHeaderId, so the
                // join to the rebuilt header still pairs them.
                db.execSQL("ALTER TABLE event RENAME TO " + MyConfig.table_event_temp);

                db.execSQL("CREATE TABLE event (" +
                        "hosHeaderId integer, " +
                        "oldDriverStatus text, " +
                        "newDriverStatus text, " +
                        "verifiedTime integer default 0, " +
                        "clientData0 integer default 0, " +
                        "clientData1 integer default 0, " +
                        "eventSequenceId integer, " +
                        "eventStatus integer, " +
                        "eventOrigin integer, " +
                        "eventType integer, " +
                        "eventCode integer, " +
                        "elapsedEngineHours double not null default 0, " +
                        "distanceLastCoordinates real, " +
                        "driverLocationDesc text, " +
                        "drivenMiles double default 0, " +
                        "onAcum integer default 0, " +
                        "dAcum integer default 0, " +
                        "resetType integer default 0, " +
                        "offAcum integer default 0, " +
                        "durationTime integer default 0, " +
                        "onDuty integer default 0, " +
                        "onDuty24H integer default 0, " +
                        "offDuty integer default 0, " +
                        "offDuty24H integer default 0, " +
                        "driving integer default 0, " +
                        "driving24H integer default 0, " +
                        "diagnosticIndicator integer default 0, " +
                        "malFunctionIndicator integer default 0, " +
                        "diagnosticMalFunctionCode text, " +
                        "dataCheckValue text default 00, " +
                        "exemption integer not null default 0, " +
                        "remark text, " +
                        "editedTime integer default 0, " +
                        "adverseConditions integer default 0, " +
                        "offAcumUSA double default 0, " +
                        "rightOffDuty double default 0, " +
                        "offDutyTimeDeferred integer not null default 0, " +
                        "hosRuleSetId integer not null default 0, " +
                        "jurisdictionCode integer not null default 0, " +
                        "hosEventReferenceId integer not null default 0, " +
                        "additionalData text not null default '' " +
                        ")");

                // The columns absent from this list, such as adverseConditions, offAcumUSA,
                // rightOffDuty, offDutyTimeDeferred, hosRuleSetId, jurisdictionCode,
                // hosEventReferenceId and additionalData, start from their declared defaults in
                // every copied event.
                db.execSQL("INSERT INTO event" +
                        "(hosHeaderId, oldDriverStatus, newDriverStatus, verifiedTime, clientData0, clientData1, eventSequenceId, eventStatus, eventOrigin, eventType, eventCode, elapsedEngineHours, distanceLastCoordinates, driverLocationDesc, drivenMiles ,onAcum, dAcum, resetType, offAcum, durationTime, onDuty, onDuty24H, offDuty, offDuty24H, driving, driving24H, diagnosticIndicator ,malFunctionIndicator, diagnosticMalFunctionCode, dataCheckValue, exemption, remark, editedTime)" +
                        " SELECT hosHeaderId, oldDriverStatus, newDriverStatus, verifiedTime, clientData0, clientData1, eventSequenceId, eventStatus, eventOrigin, eventType, eventCode, elapsedEngineHours, distanceLastCoordinates, driverLocationDesc, drivenMiles ,onAcum, dAcum, resetType, offAcum, durationTime, onDuty, onDuty24H, offDuty, offDuty24H, driving, driving24H, diagnosticIndicator ,malFunctionIndicator, diagnosticMalFunctionCode, dataCheckValue, exemption, remark, editedTime" +
                        " FROM " + MyConfig.table_event_temp);

                db.execSQL("DROP TABLE " + MyConfig.table_event_temp);

                // The step's last statement; it runs after the switch and adds log_ecm_data with
                // default 0 to the eld row.
                sql = "ALTER TABLE eld ADD log_ecm_data integer default 0";
                break;

            // Each of the following small steps adds one or two columns; only the last statement
            // of a step is left in sql for after the switch.
            case 10://Upgrade to new eld fields
                db.execSQL("ALTER TABLE driver ADD starting24hTime integer default 0");
                sql = "ALTER TABLE eld ADD automatic_location integer default 0";
                break;
            case 11:
                db.execSQL("ALTER TABLE driver ADD adverseConditions integer default 0");
                db.execSQL("ALTER TABLE driver ADD carrierAddress text default ''");
                sql = "ALTER TABLE event ADD adverseConditions integer default 0";
                break;
            // Only one ALTER, so it goes straight into sql and the switch ends with break.
            case 12:
                sql = "ALTER TABLE event ADD offAcumUSA double default 0";
                break;
            case 13:
                // Eleven shipment columns are added one per statement; the description column is
                // left in sql and added after the switch.
                db.execSQL("ALTER TABLE driver ADD ruleSetTimestamp long default 0");
                db.execSQL("ALTER TABLE shipment ADD pickupTimestamp long default 0");
                db.execSQL("ALTER TABLE shipment ADD pickupBayAssignment text default ''");
                db.execSQL("ALTER TABLE shipment ADD pickupRecommendedParking text default ''");
                db.execSQL("ALTER TABLE shipment ADD pickupNotes text default ''");
                db.execSQL("ALTER TABLE shipment ADD deliveryTimestamp long default 0");
                db.execSQL("ALTER TABLE shipment ADD deliveryBayAssignment text default ''");
                db.execSQL("ALTER TABLE shipment ADD deliveryRecommendedParking text default ''");
                db.execSQL("ALTER TABLE shipment ADD deliveryNotes text default ''");
                db.execSQL("ALTER TABLE shipment ADD lastModified long default 0");
                sql = "ALTER TABLE shipment ADD description text default ''";
                break;
            case 14:
                // Creates dvirReport already holding every column later steps 36, 38 and 43 look
                // for, which is why those steps test isFieldExist before each ALTER instead of
                // adding blindly.
                db.execSQL("CREATE TABLE dvirReport(" +
                        "DVIRReportId INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "hosDriverId integer not null default 0," +
                        "timestamp integer not null default 0," +
                        "PDFFileName text not null default ''," +
                        "tractorNumber text not null default ''," +
                        "trailerNumber text not null default ''," +
                        "Condition integer not null default 0," +
                        "remark text not null default ''," +
                        "AppVersion text not null default ''," +
                        "FileStatus integer not null default 0," +
                        "WifiOnly integer not null default 0," +
                        "PDFFileNameFull text not null default ''," +
                        "hosAssetId integer not null default 0," +
                        "hosClientId integer not null default 0," +
                        "hosClientTimeZoneId integer not null default 0," +
                        "firstName text not null default ''," +
                        "lastName text not null default ''," +
                        "DefectiveItems text not null default ''," +
                        "ReportType integer not null default 1," +
                        "ReportProgress integer not null default 2," +
                        "TimeElapsed integer not null default 0 ," +
                        "LastInspector integer not null default 1," +
                        "formTemplate text not null default ''," +
                        "additionalDataReport text not null default ''," +
                        "hosDVIRReportId integer not null default 0)");

                // Extends vehicleProfile with tractor and trailer registration details; existing
                // rows take the empty-string default.
                db.execSQL("ALTER TABLE vehicleProfile ADD tractorLicensePlate text default ''");
                db.execSQL("ALTER TABLE vehicleProfile ADD tractorRegistration text default ''");
                db.execSQL("ALTER TABLE vehicleProfile ADD trailerVin text default ''");
                db.execSQL("ALTER TABLE vehicleProfile ADD trailerLicensePlate text default ''");
                db.execSQL("ALTER TABLE vehicleProfile ADD trailerRegistration text default ''");

                sql = "ALTER TABLE driver ADD wifi int default 0";
                break;

            case 15:
                // Adds the home base fields to driver and the long-haul and home-base fields to
                // driverAcum; the vioHomeBase ALTER is left in sql.
                db.execSQL("ALTER TABLE event ADD rightOffDuty double default 0");

                db.execSQL("ALTER TABLE driver ADD homeBaseAddress text not null default ''");
                db.execSQL("ALTER TABLE driver ADD homeBaseLatitude double not null default 0");
                db.execSQL("ALTER TABLE driver ADD homeBaseLongitude double not null default 0");

                db.execSQL("ALTER TABLE driverAcum ADD longHaulTimestamp long not null default 0");
                sql = "ALTER TABLE driverAcum ADD vioHomeBase integer not null default 0";
                break;
            case 16:
                sql = "ALTER TABLE driver ADD homeBaseName text not null default ''";
                break;
            case 17:
                // Adds the dtcCodes flag to driver, creates the three DTC tables and seeds dtcFMI
                // through FillDTCFMITable with this same database.
                db.execSQL("ALTER TABLE driver ADD dtcCodes int not null default 0");

                db.execSQL("CREATE TABLE dtcReport (" +
                        "dtcReportId INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "timestamp integer not null default 0," +
                        "hosClientId integer not null default 0," +
                        "hosDriverId integer not null default 0," +
                        "hosCoDriverId integer not null default 0," +
                        "tractorNumber text not null default ''," +
                        "tractorVin text not null default ''," +
                        "busType integer not null default 0)");
                db.execSQL("CREATE TABLE dtcCodeReport (" +
                        "dtcReportId integer not null," +
                        "dtcCode text not null default ''," +
                        "dtcCodeName text not null default ''," +
                        "dtcFMIId integer not null default -1," +
                        "dtcFMIDesc text not null default ''," +
                        "dtcCount integer not null default 0,"+
                        "timestamp long not null default 0)");
                db.execSQL("CREATE TABLE dtcFMI (" +
                        "dtcFMIId INTEGER PRIMARY KEY," +
                        "dtcFMIDesc text not null default '')");
                FillDTCFMITable(db);
                // return rather than break: sql still holds its initial fuelReceipt CREATE, and
                // leaving the switch through break would run it in this step.
                return;
            case 18:
                // motive defaults to -1 for existing transfers; the timestamp ALTER is left in
                // sql.
                db.execSQL("ALTER TABLE transfer ADD motive integer not null default -1");
                sql = "ALTER TABLE transfer ADD timestamp integer not null default 0";
                break;

            case 19:
                // Adds the visual and offset mileage columns to both header and vehicleProfile,
                // with the last one left in sql.
                db.execSQL("ALTER TABLE header ADD visualVehicleMile double not null default 0");
                db.execSQL("ALTER TABLE header ADD offsetVehicleMile double not null default 0");
                db.execSQL("ALTER TABLE vehicleProfile ADD visualVehicleMile double not null default 0");
                sql = "ALTER TABLE vehicleProfile ADD offsetVehicleMile double not null default 0";
                break;

            case 20:
                db.execSQL("ALTER TABLE header ADD tractorPlate text not null default ''");
                sql = "ALTER TABLE header ADD trailerPlate text not null default ''";
                break;
            case 21:
                sql = "ALTER TABLE vehicleProfile ADD ecmVehicleMile double not null default 0";
                break;
            case 22:
                db.execSQL("ALTER TABLE vehicleProfile ADD lastVehicleMilesValue double not null default 0");
                sql = "ALTER TABLE vehicleProfile ADD lastVehicleMilesTimestamp long not null default 0";
                break;
            case 23:
                sql = "ALTER TABLE driver ADD ecmAutomatic integer not null default 0";
                break;
            case 24:
                // Rebuilds the whole schema through onCreate, which drops and recreates the
                // tables, but only when the Utils configuration check passes; otherwise the step
                // changes nothing. Either way it returns, so the initial sql is not run.
                if (Utils.isFleetillaLXConfig()) {
                    this.onCreate(db);
                }
                return;
            case 26:
                // sql is set first, so the hosEventId ALTER runs last, after the switch. Before
                // that the step creates assets and driverCMV, extends driver, transfer,
                // vehicleProfile and header, and runs the trailer2Plate ALTER through sql_otro
                // directly. An exception in any earlier statement leaves upgrade at once, so the
                // statements after it in this step, including the one in sql, are skipped.
                sql = "ALTER TABLE header ADD hosEventId integer default 0";

                // assets is created with its full current column set, which is why steps 33, 44,
                // 46 and 47 check isFieldExist before adding ecmAddress, hosHomeBaseId,
                // hosAccountId, the template columns and fuelType.
                db.execSQL("CREATE TABLE assets (" +
                        "assetId integer PRIMARY KEY, " +
                        "hosClientId integer not null, " +
                        "number text, " +
                        "vin text, " +
                        "plate text, " +
                        "registrationState text, " +
                        "type integer default 0, " +
                        "timestamp integer not null default 0, " +
                        "ecmAddress text not null default '', " +
                        "hosHomeBaseId integer not null default 0, " +
                        "hosAccountId integer not null default 0, " +
                        "defaultCustomDVIRTemplateId integer not null default 0, " +
                        "isCustomDVIRTemplateRestricted integer not null default 0, " +
                        "hosAssetSubTypeId integer not null default 0, " +
                        "fuelType integer not null default 0 )");

                db.execSQL("ALTER TABLE driver ADD forceVehicleSelection integer not null default 0");

                db.execSQL("ALTER TABLE transfer ADD task integer not null default 0");


                db.execSQL("CREATE TABLE driverCMV (" +
                        "driverId integer PRIMARY KEY AUTOINCREMENT, " +
                        "hosDriverId integer not null, " +
                        "firstName text not null, " +
                        "lastName text not null, " +
                        "lastDrivingTime  long not null default 0 )");

                db.execSQL("ALTER TABLE vehicleProfile ADD trailerNumber_2 text default ''");
                db.execSQL("ALTER TABLE vehicleProfile ADD trailerVin_2 text default ''");
                db.execSQL("ALTER TABLE vehicleProfile ADD trailerLicensePlate_2 text default ''");
                db.execSQL("ALTER TABLE vehicleProfile ADD trailerRegistration_2 text default ''");

                db.execSQL("ALTER TABLE header ADD trailer2Number text default ''");
                sql_otro = "ALTER TABLE header ADD trailer2Plate text default ''";
                db.execSQL(sql_otro);
                break;
            case 27:
                // From here most steps guard each ALTER with isFieldExist: SQLite rejects adding a
                // column that already exists, and a file that got hosEventId in step 26 would
                // otherwise fail here. When the column is present the step returns without
                // touching sql.
                if (!this.isFieldExist(db, "header", "hosEventId")) {
                    sql = "ALTER TABLE header ADD hosEventId integer default 0";
                    break;
                }
                return;
            case 28:
                if (!this.isFieldExist(db, "eld", "version_app")) {
                    // Existing eld rows read version_app as 167 and version_timestamp as 0 after
                    // this step.
                    db.execSQL("ALTER TABLE eld ADD version_app integer default 167");
                    sql = "ALTER TABLE eld ADD version_timestamp long default 0";
                    break;
                }
                return;
            case 29:
                if (!this.isFieldExist(db, "dtcCodeReport", "timestamp")) {
                    sql = "ALTER TABLE dtcCodeReport ADD timestamp long not null default 0";
                    break;
                }
                return;
            case 30:
                if (!this.isFieldExist(db, "driver", "allowExemptionSelection")) {
                    sql = "ALTER TABLE driver ADD allowExemptionSelection integer not null default 0";
                    break;
                }
                return;
            case 31:
                if (!this.isFieldExist(db, "driverAcum", "off2HDailyAcum")) {
                    sql = "ALTER TABLE driverAcum ADD off2HDailyAcum double not null default 0";
                    break;
                }
                return;
            case 32:
                // Drops violation with all its rows and leaves the CREATE in sql, so the stored
                // violations are discarded and the table is recreated empty with hosRuleSetId and
                // jurisdictionCode.
                db.execSQL("DROP TABLE IF EXISTS violation");
                sql = "CREATE TABLE violation" +
                        " (localViolationId INTEGER PRIMARY KEY AUTOINCREMENT," +
                        " hosDriverId integer not null," +
                        " timestamp integer not null," +
                        "violationTimestamp integer not null," +
                        " violationCode integer not null," +
                        " violation text not null," +
                        " hosViolationId integer not null default 0," +
                        "hosRuleSetId integer not null default 0," +
                        "jurisdictionCode integer not null default 3)";
                break;
            case 33:
                // Three guarded additions; only the last one, on eld, is left to the shared
                // execSQL, and the step returns if that column already exists.
                if (!this.isFieldExist(db, "assets", "ecmAddress")) {
                    db.execSQL("ALTER TABLE assets ADD ecmAddress text not null default ''");
                }
                if (!this.isFieldExist(db, "driver", "forceECMLinkConnection")) {
                    db.execSQL("ALTER TABLE driver ADD forceECMLinkConnection integer not null default 0");
                }
                if (!this.isFieldExist(db, "eld", "forceECMLinkConnection")) {
                    sql = "ALTER TABLE eld ADD forceECMLinkConnection integer not null default 0";
                    break;
                }
                return;
            case 34:
                // A run of guarded ALTERs on event, driverAcum and driver, each added only when
                // missing, so a partly upgraded file can pass through this step again.
                if (!this.isFieldExist(db, "event", "offDutyTimeDeferred")) {
                    db.execSQL("ALTER TABLE event ADD offDutyTimeDeferred integer not null default 0");
                }

                if (!this.isFieldExist(db, "event", "hosRuleSetId")) {
                    db.execSQL("ALTER TABLE event ADD hosRuleSetId integer not null default 0");
                }

                if (!this.isFieldExist(db, "driverAcum", "offDutyTimeDeferred")) {
                    db.execSQL("ALTER TABLE driverAcum ADD offDutyTimeDeferred integer not null default 0");
                }

                if (!this.isFieldExist(db, "driverAcum", "puDailyAcum")) {
                    db.execSQL("ALTER TABLE driverAcum ADD puDailyAcum double not null default 0");
                }
                if (!this.isFieldExist(db, "driverAcum", "pu24HTimestamp")) {
                    db.execSQL("ALTER TABLE driverAcum ADD pu24HTimestamp long not null default 0");
                }

                if (!this.isFieldExist(db, "driver", "jurisdictionCode")) {
                    db.execSQL("ALTER TABLE driver ADD jurisdictionCode integer not null default 0");
                }

                if (!this.isFieldExist(db, "event", "jurisdictionCode")) {
                    db.execSQL("ALTER TABLE event ADD jurisdictionCode integer not null default 0");
                }

                if (!this.isFieldExist(db, "driver", "reasonExemption")) {
                    db.execSQL("ALTER TABLE driver ADD reasonExemption text not null default ''");
                }

                if (!this.isFieldExist(db, "event", "hosEventReferenceId")) {
                    db.execSQL("ALTER TABLE event ADD hosEventReferenceId integer not null default 0");
                }

                if (!this.isFieldExist(db, "event", "additionalData")) {
                    db.execSQL("ALTER TABLE event ADD additionalData text not null default ''");
                }

                // coDriver and hosTransfer are dropped and recreated, discarding their rows.
                db.execSQL("DROP TABLE IF EXISTS coDriver");
                db.execSQL("CREATE TABLE coDriver" +
                        " (driverId integer PRIMARY KEY AUTOINCREMENT," +
                        " hosDriverId integer not null," +
                        " hosUserName text not null," +
                        " firstName text not null," +
                        " lastName text not null )");

                db.execSQL("DROP TABLE IF EXISTS hosTransfer");
                db.execSQL("CREATE TABLE hosTransfer" +
                        " (hostTransferId integer PRIMARY KEY," +
                        " hosDriverId integer not null default 0," +
                        " type integer not null default 0," +
                        " jsonData text not null default ''," +
                        " status integer not null default 0 )");

                if (!this.isFieldExist(db, "vehicleProfile", "hosClientId")) {
                    db.execSQL("ALTER TABLE vehicleProfile ADD hosClientId integer not null default 0");
                }
                if (!this.isFieldExist(db, "vehicleProfile", "hosAssetId")) {
                    db.execSQL("ALTER TABLE vehicleProfile ADD hosAssetId integer not null default 0");
                }
                // hosClient is recreated empty and refilled at once from driver by
                // FillHosClientTable, which has to run before driver is rebuilt below without the
                // carrier columns.
                db.execSQL("DROP TABLE IF EXISTS hosClient");
                db.execSQL("CREATE TABLE hosClient" +
                        " (hosClientId integer PRIMARY KEY," +
                        " carrierName text not null default ''," +
                        " carrierId text not null default ''," +
                        " carrierAddress text not null default ''," +
                        " dtcCodes integer not null default 0 " +
                        ",ecmAutomatic integer not null default 0 " +
                        ",forceVehicleSelection integer not null default 0 " +
                        ",forceECMLinkConnection integer not null default 0 " +
                        ", timeZone integer not null default 0 " +
                        ", canadaEnabled integer not null default '0' " +
                        ",workOrderEnabled integer not null default '0' " +
                        ")");

                FillHosClientTable(db);
                // Rebuilds driver without the carrier columns now held in hosClient, using the
                // same create, copy, drop and rename sequence as step 7, all executed inside the
                // step.
                db.execSQL("CREATE TABLE driverTempClient" +
                        " (hosDriverId integer PRIMARY KEY," +
                        " hosClientId integer not null," +
                        " hosUserName text not null," +
                        " hosPassword text not null," +
                        " firstName text not null," +
                        " lastName text not null," +
                        " ruleSet integer not null," +
                        " ruleSetName text not null," +
                        " timeZone text not null," +
                        " active integer not null," +
                        " personalUse integer not null," +
                        " yardMove integer not null," +
                        " exemption integer not null," +
                        " startedLogin integer not null," +
                        " licenseState text not null," +
                        " licenseNumber text not null," +
                        " logged integer not null," +
                        " distanceUnitCode integer not null default 1," +
                        " fuelUnitCode integer not null default 1," +
                        " eldOperatingMode integer not null default 0," +
                        " starting24hTime integer not null default 0," +
                        " adverseConditions integer default 0," +
                        " ruleSetTimestamp long default 0," +
                        " wifi int default 0," +
                        " homeBaseAddress text not null default ''," +
                        " homeBaseLatitude double not null default 0," +
                        " homeBaseLongitude double not null default 0," +
                        " homeBaseName text not null default ''" +
                        " ,allowExemptionSelection integer not null default 0 " +
                        ", jurisdictionCode integer not null default 0 " +
                        ", reasonExemption text not null default '' " +
                        ")");
                db.execSQL("INSERT INTO driverTempClient" +
                        "(hosDriverId, hosClientId, hosUserName, hosPassword, firstName, lastName, ruleSet, ruleSetName, timeZone, active, personalUse, yardMove, exemption, startedLogin " +
                        ",licenseState, licenseNumber " +
                        ",logged, distanceUnitCode " +
                        ",fuelUnitCode, eldOperatingMode " +
                        ",starting24hTime, adverseConditions " +
                        ",ruleSetTimestamp, wifi " +
                        ",homeBaseAddress, homeBaseLatitude " +
                        ",homeBaseLongitude, homeBaseName " +
                        ",allowExemptionSelection, jurisdictionCode " +
                        ",reasonExemption) " +
                        "SELECT hosDriverId, hosClientId, hosUserName, hosPassword, firstName, lastName, ruleSet, ruleSetName, timeZone, active, personalUse, yardMove, exemption, startedLogin " +
                        ",licenseState, licenseNumber " +
                        ",logged, distanceUnitCode " +
                        ",fuelUnitCode, eldOperatingMode " +
                        ",starting24hTime, adverseConditions " +
                        ",ruleSetTimestamp, wifi " +
                        ",homeBaseAddress, homeBaseLatitude " +
                        ",homeBaseLongitude, homeBaseName " +
                        ",allowExemptionSelection, jurisdictionCode " +
                        ",reasonExemption " +
                        "FROM driver");
                db.execSQL("DROP TABLE IF EXISTS driver");
                db.execSQL("ALTER TABLE driverTempClient RENAME TO driver");


                // After the rebuild only the header hosAssetId column may remain; it is left to
                // the shared execSQL, or the step returns when the column is already there.
                if (!this.isFieldExist(db, "header", "hosAssetId")) {
                    sql = "ALTER TABLE header ADD hosAssetId integer  default 0";
                    break;
                }
                return;
            case 35:
                // The device's current highest eventSequenceId becomes the default of the new
                // column, so the existing eld row starts from it. Example: if this mobile id's
                // events reach sequence 120, the statement ends in default 120 and GetELD then
                // reports last_sequence_id 120. GetLastEventSequenceId receives db because the
                // helper cannot be reopened while onUpgrade is running.
                String mobileId = utils.Utils.GetMobileIdValue();
                int lastSequenceId = GetLastEventSequenceId(mobileId, db);
                if (!this.isFieldExist(db, "eld", "last_sequence_id")) {
                    sql = "ALTER TABLE eld ADD last_sequence_id integer not null default " + lastSequenceId;
                    break;
                }
                return;

            case 36:
                // Adds each DVIR column only when missing, since dvirReport made by step 14
                // already has them; the hosClient timeZone column is left to the shared execSQL
                // when absent.
                if (!this.isFieldExist(db, "dvirReport", "hosAssetId")) {
                    db.execSQL("ALTER TABLE dvirReport ADD hosAssetId integer not null default 0");
                }
                if (!this.isFieldExist(db, "dvirReport", "hosClientId")) {
                    db.execSQL("ALTER TABLE dvirReport ADD hosClientId integer not null default 0");
                }
                if (!this.isFieldExist(db, "dvirReport", "hosClientTimeZoneId")) {
                    db.execSQL("ALTER TABLE dvirReport ADD hosClientTimeZoneId integer not null default 0");
                }
                if (!this.isFieldExist(db, "dvirReport", "firstName")) {
                    db.execSQL("ALTER TABLE dvirReport ADD firstName text not null default ''");
                }
                if (!this.isFieldExist(db, "dvirReport", "lastName")) {
                    db.execSQL("ALTER TABLE dvirReport ADD lastName text not null default ''");
                }
                if (!this.isFieldExist(db, "hosClient", "timeZone")) {
                    sql = "ALTER TABLE hosClient ADD timeZone text not null default '-1'";
                    break;
                }
                return;
            case 37:
                // canadaEnabled is added to hosClient and driver when absent; only the driver one
                // goes through sql.
                if (!this.isFieldExist(db, "hosClient", "canadaEnabled")) {
                    db.execSQL("ALTER TABLE hosClient ADD canadaEnabled integer not null default 0");
                }
                if (!this.isFieldExist(db, "driver", "canadaEnabled")) {
                    sql = "ALTER TABLE driver ADD canadaEnabled integer not null default 0";
                    break;
                }
                return;
            case 38:
                if (!this.isFieldExist(db, "dvirReport", "DefectiveItems")) {
                    sql = "ALTER TABLE dvirReport ADD DefectiveItems text not null default ''";
                    break;
                }
                return;
            case 39:
                if (!this.isFieldExist(db, "hosClient", "workOrderEnabled")) {
                    sql = "ALTER TABLE hosClient ADD workOrderEnabled integer not null default 0";
                    break;
                }
                return;
            case 40:
                // Adds the third trailer's number, VIN, plate and registration to vehicleProfile,
                // each only when missing.
                if (!this.isFieldExist(db, "vehicleProfile", "trailerNumber_3")) {
                    db.execSQL("ALTER TABLE vehicleProfile ADD trailerNumber_3 text default ''");
                }
                if (!this.isFieldExist(db, "vehicleProfile", "trailerVin_3")) {
                    db.execSQL("ALTER TABLE vehicleProfile ADD trailerVin_3 text default ''");
                }
                if (!this.isFieldExist(db, "vehicleProfile", "trailerLicensePlate_3")) {
                    db.execSQL("ALTER TABLE vehicleProfile ADD trailerLicensePlate_3 text default ''");
                }
                if (!this.isFieldExist(db, "vehicleProfile", "trailerRegistration_3")) {
                    sql = "ALTER TABLE vehicleProfile ADD trailerRegistration_3 text default ''";
                    break;
                }
                return;
            case 41:
                // Adds the 72-hour off-duty flag and two more 24-hour timestamps to driverAcum
                // when missing.
                if (!this.isFieldExist(db, "driverAcum", "vio72Off")) {
                    db.execSQL("ALTER TABLE driverAcum ADD vio72Off integer not null default 0");
                }
                if (!this.isFieldExist(db, "driverAcum", "off24HTimestamp2")) {
                    db.execSQL("ALTER TABLE driverAcum ADD off24HTimestamp2 long not null default 0");
                }
                if (!this.isFieldExist(db, "driverAcum", "off24HTimestamp3")) {
                    sql = "ALTER TABLE driverAcum ADD off24HTimestamp3 long not null default 0";
                    break;
                }
                return;
            case 42:
                // Both DVIR flags default to 1, so existing drivers keep photo taking and DVIR
                // access switched on.
                if (!this.isFieldExist(db, "driver", "takeDVIRPhotoEnabled")) {
                    db.execSQL("ALTER TABLE driver ADD takeDVIRPhotoEnabled integer not null default 1");
                }

                if (!this.isFieldExist(db, "driver", "dvirAccess")) {
                    sql = "ALTER TABLE driver ADD dvirAccess integer not null default 1";
                    break;
                }
                return;

            case 43:
                // The DVIR progress columns default to ReportType 1, ReportProgress 2 and
                // LastInspector 1 for reports that existed before this step.
                if (!this.isFieldExist(db, "dvirReport", "ReportType")) {
                    db.execSQL("ALTER TABLE dvirReport ADD ReportType integer not null default 1");
                }

                if (!this.isFieldExist(db, "dvirReport", "ReportProgress")) {
                    db.execSQL("ALTER TABLE dvirReport ADD ReportProgress integer not null default 2");
                }

                if (!this.isFieldExist(db, "dvirReport", "TimeElapsed")) {
                    db.execSQL("ALTER TABLE dvirReport ADD TimeElapsed integer not null default 0");
                }

                if (!this.isFieldExist(db, "dvirReport", "LastInspector")) {
                    db.execSQL("ALTER TABLE dvirReport ADD LastInspector integer not null default 1");
                }

                if (!this.isFieldExist(db, "dvirReport", "formTemplate")) {
                    db.execSQL("ALTER TABLE dvirReport ADD formTemplate text not null default ''");
                }

                if (!this.isFieldExist(db, "dvirReport", "additionalDataReport")) {
                    db.execSQL("ALTER TABLE dvirReport ADD additionalDataReport text not null default ''");
                }

                if (!this.isFieldExist(db, "dvirReport", "hosDVIRReportId")) {
                    db.execSQL("ALTER TABLE dvirReport ADD hosDVIRReportId integer not null default 0");
                }

                if (!this.isFieldExist(db, "driver", "shortHaul")) {
                    db.execSQL("ALTER TABLE driver ADD shortHaul integer not null default 0");
                }

                if (!this.isFieldExist(db, "driver", "shortHaulTimestamp")) {
                    db.execSQL("ALTER TABLE driver ADD shortHaulTimestamp long not null default 0");
                }

                if (!this.isFieldExist(db, "violation", "hosRuleSetId")) {
                    db.execSQL("ALTER TABLE violation ADD hosRuleSetId integer not null default 0");
                }

                if (!this.isFieldExist(db, "violation", "jurisdictionCode")) {
                    // jurisdictionCode defaults to 3 for existing violations, matching the default
                    // in the violation CREATE statements.
                    sql = "ALTER TABLE violation ADD jurisdictionCode integer not null default 3";
                    break;
                }
                return;
            case 44:
                // Adds the account and home base keys to driver, header, assets and vehicleProfile
                // where missing, then creates table_home_base after the switch.
                if (!this.isFieldExist(db, "driver", "hosAccountId")) {
                    db.execSQL("ALTER TABLE driver ADD hosAccountId integer not null default 0");
                }
                if (!this.isFieldExist(db, "driver", "hosHomeBaseId")) {
                    db.execSQL("ALTER TABLE driver ADD hosHomeBaseId integer not null default 0");
                }
                if (!this.isFieldExist(db, "header", "hosHomeBaseId")) {
                    db.execSQL("ALTER TABLE header ADD hosHomeBaseId integer not null default 0");
                }
                if (!this.isFieldExist(db, "assets", "hosHomeBaseId")) {
                    db.execSQL("ALTER TABLE assets ADD hosHomeBaseId integer not null default 0");
                }
                if (!this.isFieldExist(db, "vehicleProfile", "hosHomeBaseId")) {
                    db.execSQL("ALTER TABLE vehicleProfile ADD hosHomeBaseId integer not null default 0");
                }
                if (!this.isFieldExist(db, "assets", "hosAccountId")) {
                    db.execSQL("ALTER TABLE assets ADD hosAccountId integer not null default 0");
                }

                sql = "CREATE TABLE table_home_base" +
                        " (hosHomeBaseId integer PRIMARY KEY AUTOINCREMENT," +
                        " homeBaseName text not null default ''," +
                        " homeBaseLatitude double not null default 0 ," +
                        " homeBaseLongitude double not null default 0 ," +
                        " homeBaseAddress text not null default '')";
                break;
            case 45:
                // Recreates table_document empty, discarding any stored documents, then drops
                // fuelReceipt through sql_otro so the fuelReceipt CREATE still held in sql can
                // rebuild it after the switch.
                db.execSQL("DROP TABLE IF EXISTS table_document");
                db.execSQL("CREATE TABLE table_document" +
                        " (localDocumentId integer PRIMARY KEY AUTOINCREMENT," +
                        " hosDocumentId integer not null default 0," +
                        " documentType integer not null default 7," +
                        " referenceNumber text not null default ''," +
                        " notes text not null default ''," +
                        " fileName text not null default ''," +
                        " timestamp long not null default 0," +
                        " hosDriverId integer not null default 0," +
                        " location text not null default ''," +
                        " hosClientId integer not null default 0," +
                        " hosAccountId integer not null default 0," +
                        " latitude double not null default 0," +
                        " longitude double not null default 0," +
                        " file text not null default ''," +
                        " status integer not null default 0," +
                        " canEdit integer not null default 1," +
                        " serverTimestamp long not null default 0," +
                        " documentOrigin integer not null default 0," +
                        " filePath text not null default ''" +
                        " )");
                db.execSQL(sql_otro);
                break;

            case 46:
                // Adds the custom DVIR template columns to assets and vehicleProfile where missing
                // and creates the template tables. Only hosAssetSubTypes is dropped first;
                // customDVIRTemplate, customItem, templateByTypeSubType and
                // templateItemByTypeSubType are created without a drop, so an existing one makes
                // its CREATE throw and the remaining statements of this step are skipped.
                if (!this.isFieldExist(db, "assets", "defaultCustomDVIRTemplateId")) {
                    db.execSQL("ALTER TABLE assets ADD defaultCustomDVIRTemplateId integer not null default 0");
                }
                if (!this.isFieldExist(db, "assets", "isCustomDVIRTemplateRestricted")) {
                    db.execSQL("ALTER TABLE assets ADD isCustomDVIRTemplateRestricted integer not null default 0");
                }
                if (!this.isFieldExist(db, "assets", "hosAssetSubTypeId")) {
                    db.execSQL("ALTER TABLE assets ADD hosAssetSubTypeId integer not null default 0");
                }
                if (!this.isFieldExist(db, "vehicleProfile", "defaultCustomDVIRTemplateId")) {
                    db.execSQL("ALTER TABLE vehicleProfile ADD defaultCustomDVIRTemplateId integer not null default 0");
                }
                if (!this.isFieldExist(db, "vehicleProfile", "isCustomDVIRTemplateRestricted")) {
                    db.execSQL("ALTER TABLE vehicleProfile ADD isCustomDVIRTemplateRestricted integer not null default 0");
                }
                if (!this.isFieldExist(db, "vehicleProfile", "hosAssetSubTypeId")) {
                    db.execSQL("ALTER TABLE vehicleProfile ADD hosAssetSubTypeId integer not null default 0");
                }
                if (!this.isFieldExist(db, "vehicleProfile", "hosHomeBaseId")) {
                    db.execSQL("ALTER TABLE vehicleProfile ADD hosHomeBaseId integer not null default 0");
                }

                db.execSQL("DROP TABLE IF EXISTS hosAssetSubTypes");
                db.execSQL("CREATE TABLE hosAssetSubTypes(" +
                        "hosAssetSubTypeId integer not null default 0, " +
                        "hosAssetSubTypeName text not null default ''," +
                        "hosAssetTypeId integer not null default 0," +
                        "language integer not null default 0)");

                db.execSQL("CREATE TABLE customDVIRTemplate(" +
                        "customDVIRTemplateId integer not null default 0, " +
                        "customDVIRTemplateName text not null default ''," +
                        "hosClientId integer not null default 0,"+
                        "hosAccountId integer not null default 0,"+
                        "hosAssetTypeId integer not null default 0," +
                        "active integer not null default 0," +
                        "lastUpdate long not null default 0," +
                        "language integer not null default 0)");

                db.execSQL("CREATE TABLE customItem(" +
                        "itemId integer not null default 0," +
                        "text text not null default ''," +
                        "customDVIRTemplateId integer not null default 0,"+
                        "active integer not null default 0,"+
                        "hosAssetTypeId integer not null default 0," +
                        "lastUpdate long not null default 0," +
                        "isMajor integer not null default 0," +
                        "parentId integer not null default 0)");

                db.execSQL("CREATE TABLE templateByTypeSubType(" +
                        "template integer not null default 0," +
                        "type integer not null default 0," +
                        "subtype integer not null default 0)");

                db.execSQL("CREATE TABLE templateItemByTypeSubType(" +
                        "item integer not null default 0," +
                        "type integer not null default 0," +
                        "subtype integer not null default 0)");


                // table_document is recreated in step 45 with all these columns, so on that path
                // every check finds its column and the step returns; the checks matter for files
                // whose table lacks them.
                if (!this.isFieldExist(db, "table_document", "hosClientId")) { db.execSQL("ALTER TABLE table_document ADD hosClientId integer not null default 0"); }
                if (!this.isFieldExist(db, "table_document", "hosAccountId")) { db.execSQL("ALTER TABLE table_document ADD hosAccountId integer not null default 0"); }
                if (!this.isFieldExist(db, "table_document", "latitude")) { db.execSQL("ALTER TABLE table_document ADD latitude double not null default 0"); }
                if (!this.isFieldExist(db, "table_document", "longitude")) { db.execSQL("ALTER TABLE table_document ADD longitude double not null default 0"); }
                if (!this.isFieldExist(db, "table_document", "file")) { db.execSQL("ALTER TABLE table_document ADD file text not null default ''"); }
                if (!this.isFieldExist(db, "table_document", "status")) { db.execSQL("ALTER TABLE table_document ADD status integer not null default 0"); }
                if (!this.isFieldExist(db, "table_document", "canEdit")) { db.execSQL("ALTER TABLE table_document ADD canEdit integer not null default 1"); }
                if (!this.isFieldExist(db, "table_document", "serverTimestamp")) { db.execSQL("ALTER TABLE table_document ADD serverTimestamp long not null default 0"); }
                if (!this.isFieldExist(db, "table_document", "documentOrigin")) { db.execSQL("ALTER TABLE table_document ADD documentOrigin integer not null default 0"); }
                if (!this.isFieldExist(db, "table_document", "filePath")) {
                    sql = "ALTER TABLE table_document ADD filePath text not null default ''";
                    break;
                }
                return;

            case 47:
                // Seeds hosAssetSubTypes through FillAssetSubtypesTable with this same database,
                // rebuilds fuelReceipt empty with the gas and currency unit columns, and adds
                // fuelType to assets and vehicleProfile where missing. This is the step
                // DATABASE_VERSION currently ends on.
                FillAssetSubtypesTable(db);

                db.execSQL("DROP TABLE IF EXISTS fuelReceipt");
                db.execSQL("CREATE TABLE fuelReceipt" +
                        " (fuelReceiptId integer PRIMARY KEY AUTOINCREMENT, " +
                        "hosFuelReceiptId integer not null default 0, " +
                        "mobileId text not null default '', " +
                        "timestamp long not null default 0, " +
                        "hosClientId integer not null default 0 , " +
                        "hosAccountId integer not null default 0 , " +
                        "hosDriverId integer not null default 0, " +
                        "hosCoDriverId integer not null default 0, " +
                        "tractorNumber text not null default ''," +
                        "tractorVin text not null default '' ," +
                        "hosAssetId integer not null default 0 ," +
                        "vehicleMiles double not null default 0 , " +
                        "address text not null default '' ," +
                        "city text not null default '' ," +
                        "state text not null default '' ," +
                        "latitude double not null default 0 , " +
                        "longitude double not null default 0 , " +
                        "fuelType integer not null default 0 , " +
                        "referenceNumber text not null default '' , " +
                        "fuelPurchased double not null default 0 , " +
                        "fuelExpenses double not null default '0', " +
                        "receipt text not null default '' , " +
                        "notes text not null default '', " +
                        "status integer not null default 0, " +
                        "canEdit integer not null default 0, " +
                        "serverTimestamp long not null default 0, " +
                        "documentOrigin integer not null default 0, " +
                        "filePath text not null default '', " +
                        "fileName text not null default '', " +
                        "gasUnit integer not null default 1, " +
                        "currencyUnit integer not null default 1 " +
                        ")");

                if (!this.isFieldExist(db, "assets", "fuelType")) { db.execSQL("ALTER TABLE assets ADD fuelType integer not null default 0"); }
                if (!this.isFieldExist(db, "vehicleProfile", "fuelType")) {
                    sql = "ALTER TABLE vehicleProfile ADD fuelType integer not null default 0";
                    break;
                }
                return;

            // Versions with no case, such as 25 or anything below 7, leave the schema unchanged.
            default:
                return;

        }
        // Runs the statement a breaking case left in sql. An exception here leaves upgrade and is
        // caught and reported by onUpgrade, which then goes on to the next version.
        db.execSQL(sql);
    }


	
	
	
	
	/**
	 * Inserts one asset row built by Asset.ConvertToValues. SQLiteDatabase.insert returns -1
	 * instead of throwing when a constraint fails, such as an assetId already present, and that
	 * result is not checked, so such a row is simply not stored; the catch only sees failures like
	 * opening the database or building the values.
	 */
	public void AddAsset(Asset item){
		try{
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = item.ConvertToValues();
			db.insert("assets", null, values);			
		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddAsset: ",e.getMessage());
		}
	}
	
	
	/**
	 * Inserts one asset subtype and logs the returned row id, which is -1 when the insert failed.
	 * hosAssetSubTypes has no primary key, so adding the same subtype twice stores two rows.
	 */
	public void AddAssetSubType(AssetSubtype item){
		try{
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = item.ConvertToValues();
			long id = db.insert("hosAssetSubTypes", null, values);
			Log.d("ContentValues", "AddAssetSubType: " + id);
		}catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddAssetSubtype: ",e.getMessage());
		}
	}
	
	
	/**
	 * Inserts one co-driver row; driverId is the table's AUTOINCREMENT key, so hosDriverId is not
	 * unique and the same co-driver can be stored more than once.
	 */
	public void AddCoDriver(CoDriverReport item){
		try{
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = item.ConvertToValues();
			db.insert("coDriver", null, values);				
		}catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddCoDriver: ",e.getMessage());
		}
	}
	
	
	/**
	 * Inserts one DVIR item row and logs the row id. customItem has no key, so itemId may repeat,
	 * which is why GetCustomDVIRItemById keeps the last matching row.
	 */
	public void AddCustomDVIRItem(CustomDVIRItem item){
		try{
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = item.ConvertToValues();
			long id = db.insert("customItem", null, values);
			Log.d("ContentValues", "AddCustomDVIRItem: " + id);
		}catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddCustomDVIRItem: ",e.getMessage());
		}
	}
	
	/**
	 * Inserts one template row and logs the row id; customDVIRTemplateId is not a key here either.
	 */
	public void AddCustomDVIRTemplate(CustomDVIRTemplate item){	
		try{
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = item.ConvertToValues();
			long result = db.insert("customDVIRTemplate", null, values);		
			Log.d("ContentValues", "AddCustomDVIRTemplate: " + result);
		}catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddCustomDVIRTemplate: ",e.getMessage());
		}
	}

	/**
	 * Inserts one DTC code line tied to the dtcReport row IdDTCReport, such as the id AddDTCReport
	 * returns. The fields are mapped by hand, so a new dtcCodeReport column also needs a put here
	 * and a read in GetDTCCodeReport. Exceptions are swallowed without a report.
	 */
	public void AddDTCCodeReport(int IdDTCReport ,DTCCodeReport item){
		try{
			SQLiteDatabase db = this.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("dtcReportId", IdDTCReport);
			values.put("dtcCode", item.getDtcCodeId());
			values.put("dtcCodeName", item.getDtcCodeName());
			values.put("dtcFMIId", item.getFmi());
			values.put("dtcFMIDesc", item.getFmiDesc());
			values.put("dtcCount", item.getCount());
			values.put("timestamp", item.getTimestamp());


			db.insert("dtcCodeReport", null, values);
		}catch (Exception e){

		}

	}
	/**
	 * Inserts the report header and returns its new dtcReportId so code lines can follow through
	 * AddDTCCodeReport. The result is -1 when insert fails and 0 when an exception is thrown;
	 * casting the long row id to int keeps it exact up to Integer.MAX_VALUE.
	 */
	public int AddDTCReport(DTCReport item){

		int id=0;
		try
		{
			SQLiteDatabase db = this.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("timestamp", item.getTimestamp());
			values.put("hosDriverId", item.getHosDriverId());
			values.put("hosCoDriverId", item.getHosCoDriverId());
			values.put("tractorVin", item.getTractorVin());
			values.put("tractorNumber", item.getTractorNumber());
			values.put("hosClientId", item.getHosClientId());
			values.put("busType", item.getBusType());

			// insert returns the AUTOINCREMENT value of dtcReportId, because an INTEGER PRIMARY
			// KEY column is the row id.
			id = (int)db.insert("dtcReport", null, values);

		}catch (Exception e)
		{

		}
		return id;

	}

	/**
	 * Inserts a DVIR report and returns the new DVIRReportId, which UpdateDVIRReport and the
	 * status updates later use as key. Returns -1 when the insert fails and 0 when an exception is
	 * thrown, without reporting it.
	 */
	public int AddDVIRReport(ReportService item){
		long result;
		try{
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues val = item.ConvertToValues();
			result = db.insert("dvirReport", null, val);
			return (int) result;
		}catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Inserts a document and returns the new localDocumentId. Both a failed insert and an
	 * exception give -1, so callers cannot tell them apart; only the exception is reported.
	 */
	public int AddDocument(Document item){
		long result;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues val = item.ConvertToValues();
			result = db.insert("table_document", null, val);
		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddDocument: ",e.getMessage());
			return -1;
		}
		return (int) result;
	}
	
	
	/**
	 * Inserts a driver and logs the row id. hosDriverId is the primary key, so inserting a driver
	 * already stored returns -1 and leaves the old row; UpdateDriver changes an existing one.
	 */
	public void AddDriver(Driver item){
		try{
			SQLiteDatabase db = this.getWritableDatabase();	
			ContentValues values = item.ConvertToValues();
			long id = db.insert("driver", null, values);
			Log.d("ContentValues", "AddDriver: " + id);
		}catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddDriver: ",e.getMessage());
		}
	}
	
	
	/**
	 * Inserts the accumulator row for a driver; hosDriverId is the primary key, so a second row
	 * for the same driver is rejected and UpdateDriverAcum has to be used instead.
	 */
	public void AddDriverAcum(DriverAcum item){
		try{
			SQLiteDatabase db = this.getWritableDatabase();	
			ContentValues values = item.ConvertToValues();
			db.insert("driverAcum", null, values);		
		}catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddDriverAcum: ",e.getMessage());
		}
	}
	
	/**
	 * Inserts one driver into driverCMV, the list GetDriversByCMV merges with drivers found
	 * through events.
	 */
	public void AddDriverCMV(DriverCMV item){
		try{
			SQLiteDatabase db = this.getWritableDatabase();	
			ContentValues values = item.ConvertToValues();
			db.insert("driverCMV", null, values);		
		}catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddDriverCMV: ",e.getMessage());
		}
	}

	/**
	 * Adds an ECM link upgrade row. GetECMLinkUpgrade reads only the first row and
	 * UpdateECMLinkUpgrade rewrites every row, so a single row is what the rest of the class works
	 * with.
	 */
	public void AddECMLinkUpgrade(ECMLinkUpgrade item)
	{
		try{
			SQLiteDatabase db = this.getWritableDatabase();

			ContentValues values = new ContentValues();

			values.put("checkTimestamp", item.getCheckTimestamp());
			values.put("numberTries", item.getNumberTries());
			values.put("upgradeAvailable", item.getUpgradeAvailable());

			db.insert("ecmLinkUpgrade", null, values);
		}catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddECMLinkUpgrade: ",e.getMessage());
		}

	}


	/**
	 * Writes the thirteen fields GetELD reads back, column for column; a new eld column needs a
	 * put here and a read in both GetELD overloads. A second call stores a second row, and GetELD
	 * maps only the first row returned.
	 */
	public void AddELD(ELD item){
		try{
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();

			values.put("operatingMode", item.getOperatingMode());
			values.put("configured", item.getConfigured());
			values.put("language", item.getLanguage());
			values.put("mobileId", item.getMobileId());
			values.put("odometer_delta", item.getOdometerDelta());
			values.put("device_address", item.getDeviceAddress());
			values.put("device_name", item.getDeviceName());
			values.put("log_ecm_data", item.getLogEcmData());
			values.put("automatic_location", item.getAutomaticLocation());
			values.put("version_app", item.getAppVersion());
			values.put("version_timestamp", item.getTimestampVersion());
			values.put("forceECMLinkConnection", item.getForceECMLinkConnection());
			values.put("last_sequence_id",item.getLastSequenceId());

			db.insert("eld", null, values);
		}catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddELD: ",e.getMessage());
		}
	}
	
	/**
	 * Inserts an event row whose hosHeaderId must name a header already stored with AddHeader.
	 * Every event reader inner joins event to header, so an event without its header is stored but
	 * never returned. Nothing here checks that the header exists.
	 */
	public void AddEvent(Event event){	
		try{
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = event.ConvertToValues();
			db.insert("event", null, values);		
		}catch (Exception e){					
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddDutyStatus: ",e.getMessage());
		}
	}
	
	/**
	 * Inserts a fuel receipt and returns the new local fuelReceiptId, or -1 when the insert fails
	 * or throws; only the exception is reported.
	 */
	public int AddFuelReceipt(FuelReceipt item){
		long result;
		try{
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues val = item.ConvertToValues();
			result = db.insert("fuelReceipt", null, val);
		}catch (Exception e){
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddFuelReceipt: ",e.getMessage());
			return -1;
		}
		return (int) result;	
	}


	/**
	 * Inserts one HOS transfer; hostTransferId is the primary key, so a transfer already stored
	 * makes insert return -1 and the old row stays.
	 */
	public void AddHOSTransfer(HOSTransfer itemList)
	{
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues val = itemList.ConvertToValues();
			db.insert("hosTransfer", null, val);
		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddHOSTransfer: ",e.getMessage());
		}
	}
	
	/**
	 * Inserts a header and returns its new hosHeaderId, which the caller then writes into the
	 * event, shipment or other rows that belong to it. Returns -1 when insert fails and 0 when an
	 * exception is thrown; both differ from any real AUTOINCREMENT id, which starts at 1.
	 */
	public int AddHeader(Header item){
		long result;
		try{
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = item.ConvertToHeaderValues();
			// the row id is left to the database
			values.remove("hosHeaderId");
			result = db.insert("header", null, values);
		}catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddHeader: ",e.getMessage());
			return 0;		
		}	
		return (int) result;									
	}
	
	/**
	 * Inserts a home base row; if ConvertToValues supplies a hosHomeBaseId already stored, insert
	 * returns -1 and the row is not added.
	 */
	public void AddHomeBase(HomeBase item){	
		try{
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = item.ConvertToValues();
			db.insert("table_home_base", null, values);	
		}catch (Exception e){					
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddDutyStatus: ",e.getMessage());	
		}
	}
	
	
	/**
	 * Inserts a client and logs the row id; a hosClientId already present gives -1 and leaves the
	 * old row for UpdateHosClient to change.
	 */
	public void AddHosClient(HosClient item){
		try{
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = item.ConvertToValues();
			long id = db.insert("hosClient", null, values);
			Log.d("ContentValues", "AddHosClient: " + id);
		}catch (Exception e){
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddHosClient: ",e.getMessage());
		}
	}
	
	
	/**
	 * Writes the four notification columns in table order: hosDriverId, occurrenceTime, subject,
	 * body. GetNotifications reads them back by position, so that order has to stay as it is.
	 */
	public void AddNotification(Notification item){	
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("hosDriverId", item.getHOSDriverId());
			values.put("occurrenceTime", item.getOccurrenceTime());
			values.put("subject", item.getSubject());
			values.put("body", item.getBody());
			db.insert("notification", null, values);
		}catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddNotification: ",e.getMessage());
		}						
	}	
	
	/**
	 * Inserts a schedule and returns its new id, -1 on a failed insert and 0 when an exception is
	 * thrown.
	 */
	public int AddSchedule(Schedule item){
		long result;
		try{
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = item.ConvertToValues();
			// the row id is left to the database
			values.remove("id");
			result = db.insert("schedule", null, values);
		}catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddSchedule: ",e.getMessage());
			return 0;		
		}	
		return (int) result;	
	}
	
	/**
	 * Inserts a shipment; its hosHeaderId must point at an existing header, since every shipment
	 * reader joins on it.
	 */
	public void AddShipment(Shipment item){		
		try{
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = item.ConvertToValues();
			db.insert("shipment", null, values);
		}catch (Exception e){					
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddShipment: ",e.getMessage());
		}
	}	
	
	/**
	 * Inserts one template-to-asset-type-and-subtype mapping and logs the row id; the table has no
	 * key, so the same mapping can be stored twice.
	 */
	public void AddTemplateByTypeAndSubtype(TemplateByTypeAndSubtype item){
		try{
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = item.ConvertToValues();		
			long result = db.insert("templateByTypeSubType", null, values);		
			Log.d("ContentValues", "AddTemplateByTypeAndSubtype: " + result);
		}catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddTemplateByTypeAndSubtype: ",e.getMessage());
		}
	}
	
	/**
	 * transferId is left out so AUTOINCREMENT assigns it; GetTransfers then returns transfers in
	 * that id order, which is insertion order.
	 */
	public void AddTransfer(Transfer item){	
		try{
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("hosDriverId", item.getHosDriverId());
			values.put("mobileId", item.getMobileId());
			values.put("data", item.getData());
			values.put("motive", item.getMotive());
			values.put("timestamp", item.getTimestamp());
			values.put("task", item.getTask());		
			db.insert("transfer", null, values);
		}catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddTransfer: ",e.getMessage());
		}
	}
	
	
	/**
	 * Inserts the vehicle profile column by column. getLastEcmVehicleMiles must be set and carry a
	 * timestamp; a null there throws, the catch reports it and no row is written. The template and
	 * subtype columns are not written and take their default 0. GetVehicleProfile reads only the
	 * first row, so a second profile does not change what it returns.
	 */
	public void AddVehicleProfile(VehicleProfile item){
		try{	
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();

			values.put("tractorNumber", item.getTractorNumber());
			values.put("trailerNumber", item.getTrailerNumber());
			values.put("tractorVin", item.getTractorVin());
			values.put("tractorLicensePlate", item.getTractorLicensePlate());	
			values.put("tractorRegistration", item.getTractorRegistration());
			values.put("trailerVin", item.getTrailerVin());
			values.put("trailerLicensePlate", item.getTrailerLicensePlate());
			values.put("trailerRegistration", item.getTrailerRegistration());
			values.put("visualVehicleMile", item.getVisualVehicleMile());
			values.put("offsetVehicleMile", item.getOffsetVehicleMile());
			values.put("ecmVehicleMile", item.getEcmVehicleMiles());

			// Stored as the value and the timestamp's epoch milliseconds; GetVehicleProfile
			// rebuilds the pair with new Date of those milliseconds.
			values.put("lastVehicleMilesValue", item.getLastEcmVehicleMiles().getValue());
			values.put("lastVehicleMilesTimestamp", item.getLastEcmVehicleMiles().getTimestamp().getTime());

			values.put("trailerNumber_2", item.getTrailerNumber2());
			values.put("trailerVin_2", item.getTrailerVin2());
			values.put("trailerLicensePlate_2", item.getTrailerLicensePlate2());	
			values.put("trailerRegistration_2", item.getTrailerRegistration2());
			values.put("hosClientId", item.getHosClientId());
			values.put("hosAssetId", item.getHosAssetId());	
			values.put("trailerNumber_3", item.getTrailerNumber3());
			values.put("trailerVin_3", item.getTrailerVin3());
			values.put("trailerLicensePlate_3", item.getTrailerLicensePlate3());
			values.put("trailerRegistration_3", item.getTrailerRegistration3());
			values.put("hosHomeBaseId", item.getHosHomeBaseId());
			values.put("fuelType", item.getFuelType());
	
			long result = db.insert("vehicleProfile", null, values);
			Log.d("ContentValues", "AddVehicleProfile: " + result);
		}catch (Exception e){			
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddVehicleProfile: ",e.getMessage());
			
		}		
	}
	
	/**
	 * Inserts a violation and returns its new localViolationId, or -1 on a failed insert and 0
	 * when an exception is thrown.
	 */
	public int AddViolation(Violation item){	
		long result;
		try{
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();

			values.put("hosDriverId", item.getHosDriverId());
			values.put("timestamp", item.getTimestamp());
			values.put("violationTimestamp", item.getViolationTimestamp());
			values.put("violationCode", item.getViolationCode());
			values.put("violation", item.getViolation());
			values.put("hosViolationId", item.getHosViolationId());
			values.put("hosRuleSetId", item.getHosRuleSetId());
			values.put("jurisdictionCode", item.getJurisdictionCode());
			result = db.insert("violation", null, values);
		}catch (Exception e) {	
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddViolation: ",e.getMessage());
			return 0;
		}
		return (int) result;
	}
	
	
	/**
	 * Empties hosAssetSubTypes; FillAssetSubtypesTable does its own delete before refilling and
	 * does not need this call.
	 */
	public void DeleteAllAssetSubtypes() {
		try{
			SQLiteDatabase db = this.getWritableDatabase();
		    db.delete("hosAssetSubTypes", null, null);
		}catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteAllAssetSubtypes: ",e.getMessage());
		}	    
	}
	
	public void DeleteAllAssets() {

		try {
			SQLiteDatabase db = this.getWritableDatabase();
		    db.delete("assets", null, null);	    
		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteAllAssets: ",e.getMessage());
		}
	}
	
	public void DeleteAllCoDriver() {

		try{
			SQLiteDatabase db = this.getWritableDatabase();
		    db.delete("coDriver", null, null);	    
		}catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteAllCoDriver: ",e.getMessage());
		}
	}
	
	/**
	 * Deletes every customItem row with this itemId; itemId is not a key, so more than one row can
	 * go.
	 */
	public void DeleteAllCustomDVIRItemById(int itemId) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			String where = "itemId= ? ";
			String[] whereArgs = new String[] { String.valueOf(itemId)};
			db.delete("customItem", where, whereArgs);		    
		} catch (Exception e) {	
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteAllCustomDVIRItems: ",e.getMessage());
		}	    
	}
	
	public void DeleteAllCustomDVIRItems() {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
		    db.delete("customItem", null, null);		    
		} catch (Exception e) {	
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteAllCustomDVIRItems: ",e.getMessage());
		}	    
	}
	
	/**
	 * Deletes all items of one template, the usual step before the template's items are stored
	 * again.
	 */
	public void DeleteAllCustomDVIRItemsByTemplateId(int customDVIRTemplateId) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			String where = "customDVIRTemplateId= ? ";
			String[] whereArgs = new String[] { String.valueOf(customDVIRTemplateId)};
			db.delete("customItem", where, whereArgs);		    
		} catch (Exception e) {	
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteAllCustomDVIRItems: ",e.getMessage());
		}	    
	}
	
	public void DeleteAllCustomDVIRTemplates() {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
		    db.delete("customDVIRTemplate", null, null);		    
		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteAllCustomDVIRTemplates: ",e.getMessage());
		}	    
	}
	
	/**
	 * Empties dvirReport; failures are swallowed without a report.
	 */
	public void DeleteAllDVIRReport() {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
		    db.delete("dvirReport", null, null);
		} catch (Exception e) {
		}	    
	}
	
	public void DeleteAllDriversCMV() {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
		    db.delete("driverCMV", null, null);
		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteAllDriversCMV: ",e.getMessage());
		}	    
	}
	
	/**
	 * Empties event without touching header, so the headers remain with no events attached.
	 * Failures are swallowed without a report.
	 */
	public void DeleteAllEvents() {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
		    db.delete("event", null, null);
		} catch (Exception e) {
		}	    
	}
	
	/**
	 * Empties header; events and shipments stay stored but no longer appear in any joined read.
	 * Failures are swallowed without a report.
	 */
	public void DeleteAllHeaders() {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
		    db.delete("header", null, null);
		} catch (Exception e) {		
		}	    
	}
	
	public void DeleteAllHosClient() {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
		    db.delete("hosClient", null, null);	    
		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteAllHosClient: ",e.getMessage());
		}
	}
	
	public void DeleteAllTemplateByTypeSubtype() {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
		    db.delete("templateByTypeSubType", null, null);		    
		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteAllTemplateByTypeSubtype: ",e.getMessage());
		}
	}
	
	/**
	 * Removes the mappings of one template from templateByTypeSubType, leaving the other
	 * templates' mappings in place.
	 */
	public void DeleteAllTemplateByTypeSubtypeByTemplateId(int templateId) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			String where = "template= ? ";
			String[] whereArgs = new String[] { String.valueOf(templateId)};
			db.delete("templateByTypeSubType", where, whereArgs);		    
		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteAllTemplateByTypeSubtypeByTemplateId: ",e.getMessage());
		}
	}
	
	/**
	 * Deletes by assetId, the assets primary key, so at most one row goes.
	 */
	public void DeleteAssetById(int assetId) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			String where = "assetId= ? ";
			String[] whereArgs = new String[] { String.valueOf(assetId)};
			db.delete("assets", where, whereArgs);	    
		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteAssetById: ",e.getMessage());
		}
	}	
	
	/**
	 * Deletes every coDriver row with this hosDriverId, which may be several since that column is
	 * not a key.
	 */
	public void DeleteCoDriverById(int driverId) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			String where = "hosDriverId= ? ";
			String[] whereArgs = new String[] { String.valueOf(driverId)};
			db.delete("coDriver", where, whereArgs);	    
		} catch (Exception e) {	
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteCoDriverById: ",e.getMessage());
		}
	}
	
	public void DeleteCustomDVIRTemplateById(int templateId) {	
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			String where = "customDVIRTemplateId= ? ";
			String[] whereArgs = new String[] { String.valueOf(templateId)};
			db.delete("customDVIRTemplate", where, whereArgs);	
		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteCustomDVIRTemplateById: ",e.getMessage());
		}		    
	}

	/**
	 * Empties dtcCodeReport; failures are swallowed without a report.
	 */
	public void DeleteDTCCodeReport() {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			db.delete("dtcCodeReport", null, null);
		} catch (Exception e) 	{
		}
	}

	/**
	 * Empties dtcReport; failures are swallowed without a report.
	 */
	public void DeleteDTCReport() {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			db.delete("dtcReport", null, null);
		} catch (Exception e) 	{
		}
	}
	/**
	 * Deletes by local DVIRReportId; failures are swallowed without a report.
	 */
	public void DeleteDVIRReport(int id) {

		try {
			SQLiteDatabase db = this.getWritableDatabase();
			String where = "DVIRReportId= ?";
			String[] whereArgs = new String[] { String.valueOf(id) };
			db.delete("dvirReport", where, whereArgs);

		} catch (Exception e) {

		}
	}
	/**
	 * Deletes by the server id hosDocumentId, not the local key used by DeleteDocumentByLocalId.
	 * Returns the number of rows removed, 0 when nothing matched or on error; an id of 0 matches
	 * every document still at the column's default 0.
	 */
	public int DeleteDocument(int id) {
		int result = 0;
		try{
			SQLiteDatabase db = this.getWritableDatabase();
			String where = "hosDocumentId= ?";
			String[] whereArgs = new String[] { String.valueOf(id)};
			result = db.delete("table_document", where, whereArgs);
		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteDocument: ",e.getMessage());
		}
		return result;
	}
	
	
	/**
	 * Deletes every document of one driver and returns how many rows went, 0 on error.
	 */
	public int DeleteDocumentByDriverId(int id) {
		int result = 0;
		try{
			SQLiteDatabase db = this.getWritableDatabase();
			String where = "hosDriverId= ?";
			String[] whereArgs = new String[] { String.valueOf(id)};
			result = db.delete("table_document", where, whereArgs);
		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteDocumentByDriverId: ",e.getMessage());			
		}
		return result;
	}
	
	


    /**
     * Deletes one document by its local key and returns 1 when it existed, otherwise 0.
     */
    public int DeleteDocumentByLocalId(int localDocumentId) {
        int result =0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            result= db.delete("table_document", "localDocumentId= ?", new String[]{String.valueOf(localDocumentId)});

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteDocumentByLocalId: ", e.getMessage());
        }
        return result;
    }
    /**
     * Deletes the driver's accumulator row; hosDriverId is the key, so at most one row goes.
     */
    public void DeleteDriverAcum(int hosDriverId) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("driverAcum", "hosDriverId= ?", new String[]{String.valueOf(hosDriverId)});
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteDriverAcum: ", e.getMessage());
        }
    }

    public void DeleteDriverCMVById(int hosDriverId) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("driverCMV", "hosDriverId= ? ", new String[]{String.valueOf(hosDriverId)});
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteDriverCMVById: ", e.getMessage());
        }
    }

    /**
     * Deletes every event attached to one header and returns the count; the header itself stays.
     */
    public int DeleteEvent(int hosHeaderId) {
        int result =0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            result= db.delete("event", "hosHeaderId= ?", new String[]{String.valueOf(hosHeaderId)});

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteEvent: ", e.getMessage());
        }
        return result;
    }

    /**
     * Removes the header and then its events in two separate deletes with no transaction around
     * them. If the second delete fails, the events stay stored but no joined read returns them any
     * more. Failures are swallowed without a report.
     */
    public void DeleteEventByHosHeaderId(int hosHeaderId) {
        try {

            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("header", "hosHeaderId= ?", new String[]{String.valueOf(hosHeaderId)});
            db.delete("event", "hosHeaderId= ?", new String[]{String.valueOf(hosHeaderId)});
        } catch (Exception e) {
        }
    }

    /**
     * Deletes by the server id hosFuelReceiptId and returns the count; an id of 0 matches every
     * receipt still at the column's default 0.
     */
    public int DeleteFuelReceipt(int hosFuelReceiptId) {
        int result =0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            result= db.delete("fuelReceipt", "hosFuelReceiptId= ?", new String[]{String.valueOf(hosFuelReceiptId)});

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteFuelReceipt: ", e.getMessage());
        }
        return result;
    }

    public int DeleteFuelReceiptByDriverId(int hosDriverId) {
        int result =0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            result= db.delete("fuelReceipt", "hosDriverId= ?", new String[]{String.valueOf(hosDriverId)});

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteFuelReceiptByDriverId: ", e.getMessage());
        }
        return result;
    }

    /**
     * Deletes one receipt by its local AUTOINCREMENT key and returns 1 when it existed, otherwise
     * 0.
     */
    public int DeleteFuelReceiptByLocalId(int localFuelReceiptId) {
        int result =0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            result = db.delete("fuelReceipt", "fuelReceiptId= ?", new String[]{String.valueOf(localFuelReceiptId)});

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteFuelReceiptByLocalId: ", e.getMessage());
        }
        return result;
    }

    /**
     * Deletes all HOS transfers of one driver; the key column is spelled hostTransferId, so that
     * name must be used in the other hosTransfer queries too.
     */
    public void DeleteHOSTransferByHosDriverId(int hosDriverId) {
        try {

            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("hosTransfer", "hosDriverId=? ", new String[]{String.valueOf(hosDriverId)});
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteHOSTransfers: ", e.getMessage());
        }
    }

    public void DeleteHOSTransferByTransferId(int hosTransferId) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("hosTransfer", "hostTransferId= ? ", new String[]{String.valueOf(hosTransferId)});
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteHOSTransfer: ", e.getMessage());
        }
    }

    public void DeleteHeader(int hosHeaderId) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("header", "hosHeaderId= ?", new String[]{String.valueOf(hosHeaderId)});
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteHeader: ", e.getMessage());
        }
    }

    public int DeleteHomeBase(int hosHomeBaseId) {
        int result =0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            result= db.delete("table_home_base", "hosHomeBaseId= ?", new String[]{String.valueOf(hosHomeBaseId)});

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteHomeBase: ", e.getMessage());
        }
        return result;
    }

    public void DeleteHosClientById(int hosClientId) {

        try {

            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("hosClient", "hosClientId= ? ", new String[]{String.valueOf(hosClientId)});

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteHosClientById: ", e.getMessage());
        }
    }

    public void DeleteNotifications() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("notification", null, null);
        } catch (Exception e) {
        }
    }

    public void DeleteNotificationsByDiverId(int hosDriverId) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("notification", "hosDriverId= ?", new String[]{String.valueOf(hosDriverId)});
        } catch (Exception e) {
        }
    }


    /**
     * Deletes one schedule by its AUTOINCREMENT id.
     */
    public void DeleteSchedule(int id) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("schedule", "id =? ", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteViolationSchedule: ", e.getMessage());

        }
    }
    /**
     * Deletes schedules whose type is in the comma-separated list types, for one driver or, when
     * driverId is -1 or less, for all drivers. Example: types "1,2" and driverId 7 run DELETE FROM
     * schedule WHERE type in (1,2) AND hosDriverId = 7. types is copied into the SQL as given, so
     * it must be a valid list of numbers.
     */
    public void DeleteSchedulesByTypes(String types, int driverId) {
        try
        {

            SQLiteDatabase db = this.getReadableDatabase();
            String sql = "DELETE FROM schedule WHERE type in ("+  types +")";
            if(driverId > -1)
            { sql += " AND hosDriverId = " + String.valueOf(driverId); }
            db.execSQL(sql);
        }
        catch(Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteScheduleByHosDriverId: ", e.getMessage());
        }
    }
    /**
     * Deletes schedules of the listed types for every driver except key. Example: key 7 and types
     * "3" run DELETE FROM schedule WHERE type in (3) AND hosDriverId <> 7, keeping driver 7's
     * schedules.
     */
    public void DeleteSchedulesForDutyStatusChange(int key , String types) {
        try
        {

            SQLiteDatabase db = this.getReadableDatabase();
            String sql = "DELETE FROM schedule WHERE type in ("+  types +")";

            sql += " AND hosDriverId <> " + String.valueOf(key);
            db.execSQL(sql);
        }
        catch(Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteSchedulesForDutyStatusChange: ", e.getMessage());
        }
    }
    /**
     * Deletes the shipments attached to one header and returns how many went.
     */
    public int DeleteShipment(int hosHeaderId) {
        int result =0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            result= db.delete("shipment", "hosHeaderId= ?", new String[]{String.valueOf(hosHeaderId)});

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteShipment: ", e.getMessage());
        }
        return result;
    }

    /**
     * Empties the named table but keeps its structure. The name is used as given, so an unknown
     * table name throws, the error is reported, and nothing is deleted.
     */
    public void DeleteTable(String nombreTabla) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete(nombreTabla, null, null);

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteAll: ", e.getMessage());
        }
    }

    /**
     * Deletes one transfer by its AUTOINCREMENT transferId.
     */
    public void DeleteTransfer(int hosTransferId) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("transfer", "transferId= ? ", new String[]{String.valueOf(hosTransferId)});

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteTransfer: ", e.getMessage());
        }
    }

    public void DeleteTransfers(int hosDriverId) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("transfer", "hosDriverId=? ", new String[]{String.valueOf(hosDriverId)});

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteTransfers: ", e.getMessage());
        }
    }

    /**
     * Deletes every violation of one driver.
     */
    public void DeleteViolations(int hosDriverId) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("violation", "hosDriverId=?", new String[]{String.valueOf(hosDriverId)});

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteViolation: ", e.getMessage());
        }
    }

    /**
     * Deletes the driver's violations whose timestamp or violationTimestamp is at or after
     * timestamp, and returns how many went. Example: timestamp 5000 removes a row with timestamp
     * 4000 and violationTimestamp 6000, since either column qualifies.
     */
    public int DeleteViolationsAfterEventTimestamp(int hosDriverId, long timestamp) {
        int result = 0;
        try {

            SQLiteDatabase db = this.getWritableDatabase();
            result = db.delete("violation", "hosDriverId=? and (timestamp >= ? or violationTimestamp >= ? )", new String[]{String.valueOf(hosDriverId), String.valueOf(timestamp),String.valueOf(timestamp)});

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteViolationsAfterEventTimestamp: ", e.getMessage());

        }
        return result;
    }
    /**
     * Deletes the driver's violations from timestamp on whose code is in codes. The list's
     * toString, such as [3, 5], has its brackets turned into spaces to give violationCode in ( 3,
     * 5 ). Only timestamp is compared here, not violationTimestamp.
     */
    public int DeleteViolationsAfterEventTimestampByCodes(int hosDriverId, long timestamp, List<Integer> codes) {
        int result = 0;
        try {

            SQLiteDatabase db = this.getWritableDatabase();
            result = db.delete("violation", "hosDriverId=? and timestamp >=? and violationCode in ("+ codes.toString().replace('[',' ').replace(']',' ') +") ", new String[]{String.valueOf(hosDriverId), String.valueOf(timestamp)});

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteViolationsAfterEventTimestampByCodes: ", e.getMessage());

        }
        return result;
    }

    /**
     * Deletes the driver's violations from timestamp on that were stored under exactly
     * hosRuleSetID, and returns the count.
     */
    public int DeleteViolationsAfterEventTimestampWithRuleSet(int hosDriverId, long timestamp, int hosRuleSetID) {
        int result = 0;
        try {

            SQLiteDatabase db = this.getWritableDatabase();
            result = db.delete("violation", "hosDriverId=? and timestamp >=? and hosRuleSetId =?", new String[]{String.valueOf(hosDriverId), String.valueOf(timestamp), String.valueOf(hosRuleSetID)});

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteViolationsAfterEventTimestampWithRuleSet: ", e.getMessage());

        }
        return result;
    }

    /**
     * Deletes the driver's violations from timestamp on for the rule-set family hosRuleSetID
     * belongs to, as decided by the Utils tests. The tests run in this order and the first match
     * wins, so an id several tests accept takes the earliest branch. When no test matches nothing
     * is deleted and 0 is returned.
     */
    public int DeleteViolationsAfterEventTimestampWithRuleSetAll(int hosDriverId, long timestamp, int hosRuleSetID) {
        int result = 0;
        try {

            SQLiteDatabase db = this.getWritableDatabase();
            // Rule set 8 is tested first and removes only violations stored under 8.
            if(hosRuleSetID == 8) {
                result = db.delete("violation", "hosDriverId=? and timestamp >=? and hosRuleSetId =?", new String[]{String.valueOf(hosDriverId), String.valueOf(timestamp), String.valueOf(8)});
            } else if(Utils.isOilfieldCanada(hosRuleSetID)) {
               // Any id Utils.isOilfieldCanada accepts removes the violations stored under 19,
               // whatever id was passed.
               result = db.delete("violation", "hosDriverId=? and timestamp >=? and (hosRuleSetId =?)", new String[]{String.valueOf(hosDriverId), String.valueOf(timestamp), String.valueOf(19)});
           }else if (Utils.isAlberta(hosRuleSetID)) {
                // Any id Utils.isAlberta accepts removes the violations stored under 20.
                result = db.delete("violation", "hosDriverId=? and timestamp >=? and (hosRuleSetId =?)", new String[]{String.valueOf(hosDriverId), String.valueOf(timestamp), String.valueOf(20)});
            }else if (Utils.isOntarioCanada(hosRuleSetID)) {
                // Ontario ids remove violations stored under 29 or 30.
                result = db.delete("violation", "hosDriverId=? and timestamp >=? and (hosRuleSetId =? or hosRuleSetId =?)", new String[]{String.valueOf(hosDriverId), String.valueOf(timestamp),String.valueOf(29), String.valueOf(30)});
            } else    if (Utils.isCanada(hosRuleSetID)) {
                  // From here each family removes a fixed pair of stored ids: Canada 5 and 6, USA
                  // 0 and 1, oilfield 3 and 4, Texas 7 and 16, passenger 9 and 10, Florida 11 and
                  // 12, asphalt 13 and 14, Alaska 17 and 18, California 2 and 15, oversized 21 and
                  // 22, Michigan 31 and 32. Example: an id that fails every earlier test and
                  // passes isUSA removes rows with hosRuleSetId 0 or 1.
                  result = db.delete("violation", "hosDriverId=? and timestamp >=? and (hosRuleSetId =? or hosRuleSetId =?)", new String[]{String.valueOf(hosDriverId), String.valueOf(timestamp), String.valueOf(5), String.valueOf(6)});
            }else if (Utils.isUSA(hosRuleSetID)) {
                result = db.delete("violation", "hosDriverId=? and timestamp >=? and (hosRuleSetId =? or hosRuleSetId =?)", new String[]{String.valueOf(hosDriverId), String.valueOf(timestamp), String.valueOf(0), String.valueOf(1)});
            }else  if (Utils.isOilfield(hosRuleSetID)) {
                result = db.delete("violation", "hosDriverId=? and timestamp >=? and (hosRuleSetId =? or hosRuleSetId =?)", new String[]{String.valueOf(hosDriverId), String.valueOf(timestamp), String.valueOf(3), String.valueOf(4)});
            }else  if (Utils.isTexas(hosRuleSetID)) {
                result = db.delete("violation", "hosDriverId=? and timestamp >=? and (hosRuleSetId =? or hosRuleSetId =?)", new String[]{String.valueOf(hosDriverId), String.valueOf(timestamp), String.valueOf(7), String.valueOf(16)});
            }else if (Utils.isPassenger(hosRuleSetID)) {
                result = db.delete("violation", "hosDriverId=? and timestamp >=? and (hosRuleSetId =? or hosRuleSetId =?)", new String[]{String.valueOf(hosDriverId), String.valueOf(timestamp), String.valueOf(9), String.valueOf(10)});
            }else  if (Utils.isFlorida(hosRuleSetID)) {
                result = db.delete("violation", "hosDriverId=? and timestamp >=? and (hosRuleSetId =? or hosRuleSetId =?)", new String[]{String.valueOf(hosDriverId), String.valueOf(timestamp), String.valueOf(11), String.valueOf(12)});
            }else   if (Utils.isAsphalt(hosRuleSetID)) {
                result = db.delete("violation", "hosDriverId=? and timestamp >=? and (hosRuleSetId =? or hosRuleSetId =?)", new String[]{String.valueOf(hosDriverId), String.valueOf(timestamp), String.valueOf(13), String.valueOf(14)});
            }else  if (Utils.isAlaska(hosRuleSetID)) {
                result = db.delete("violation", "hosDriverId=? and timestamp >=? and (hosRuleSetId =? or hosRuleSetId =?)", new String[]{String.valueOf(hosDriverId), String.valueOf(timestamp), String.valueOf(17), String.valueOf(18)});
            }else   if (Utils.isCalifornia(hosRuleSetID)) {
                result = db.delete("violation", "hosDriverId=? and timestamp >=? and (hosRuleSetId =? or hosRuleSetId =?)", new String[]{String.valueOf(hosDriverId), String.valueOf(timestamp), String.valueOf(2), String.valueOf(15)});
            }else    if (Utils.isOversized(hosRuleSetID)) {
                result = db.delete("violation", "hosDriverId=? and timestamp >=? and (hosRuleSetId =? or hosRuleSetId =?)", new String[]{String.valueOf(hosDriverId), String.valueOf(timestamp), String.valueOf(21), String.valueOf(22)});
            }else    if (Utils.isMichigan(hosRuleSetID)) {
              result = db.delete("violation", "hosDriverId=? and timestamp >=? and (hosRuleSetId =? or hosRuleSetId =?)", new String[]{String.valueOf(hosDriverId), String.valueOf(timestamp), String.valueOf(31), String.valueOf(32)});
            }else if (Utils.isWisconsin(hosRuleSetID)) {
                result = db.delete("violation", "hosDriverId=? and timestamp >=? and (hosRuleSetId =? or hosRuleSetId =?)", new String[]{String.valueOf(hosDriverId), String.valueOf(timestamp),String.valueOf(23)});
            }else if (Utils.isUS7DaysSalesPerson(hosRuleSetID)) {
                result = db.delete("violation", "hosDriverId=? and timestamp >=? and (hosRuleSetId =? or hosRuleSetId =?)", new String[]{String.valueOf(hosDriverId), String.valueOf(timestamp),String.valueOf(24)});
            }else if (Utils.isUS8DaysSalesPerson(hosRuleSetID)) {
                result = db.delete("violation", "hosDriverId=? and timestamp >=? and (hosRuleSetId =? or hosRuleSetId =?)", new String[]{String.valueOf(hosDriverId), String.valueOf(timestamp),String.valueOf(25)});
            }else if (Utils.isAlaska7DaysOilfield(hosRuleSetID)) {
                result = db.delete("violation", "hosDriverId=? and timestamp >=? and (hosRuleSetId =? or hosRuleSetId =?)", new String[]{String.valueOf(hosDriverId), String.valueOf(timestamp),String.valueOf(26)});
            }else if (Utils.isMaryland7DaysPropertyCarrying(hosRuleSetID)) {
                result = db.delete("violation", "hosDriverId=? and timestamp >=? and (hosRuleSetId =? or hosRuleSetId =?)", new String[]{String.valueOf(hosDriverId), String.valueOf(timestamp),String.valueOf(27)});
            }else if (Utils.isMaryland8DaysPropertyCarrying(hosRuleSetID)) {
                result = db.delete("violation", "hosDriverId=? and timestamp >=? and (hosRuleSetId =? or hosRuleSetId =?)", new String[]{String.valueOf(hosDriverId), String.valueOf(timestamp),String.valueOf(28)});
            } else if (Utils.isOntarioCanada(hosRuleSetID)) {
                result = db.delete("violation", "hosDriverId=? and timestamp >=? and (hosRuleSetId =? or hosRuleSetId =?)", new String[]{String.valueOf(hosDriverId), String.valueOf(timestamp),String.valueOf(30), String.valueOf(30)});
            } }catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteViolationsAfterEventTimestampWithRuleSet: ", e.getMessage());

        }
        return result;
    }
    /**
     * Deletes one violation by its local AUTOINCREMENT key.
     */
    public void DeleteViolationsByLocalId(int localViolationId) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("violation", "localViolationId= ?", new String[]{String.valueOf(localViolationId)});
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteViolationsByLocalId: ", e.getMessage());
        }
    }
    /**
     * Replaces the contents of hosAssetSubTypes with the list built by
     * Core.CreateAssetSubtypesList. onCreate and upgrade step 47 pass their own database; any
     * other caller can pass null and the helper's writable database is opened. When the list is
     * null or empty the current rows are kept, because the delete only runs inside the size check.
     */
    public void FillAssetSubtypesTable(SQLiteDatabase db)
    {
        try
        {
            if (db == null) {
                db = this.getWritableDatabase();
            }
            List<AssetSubtype> assets = Core.CreateAssetSubtypesList();
            if (assets != null && assets.size() > 0)
            {
                db.delete("hosAssetSubTypes",null, null);
                // Each subtype is converted with ConvertToValues and inserted; the rows are not
                // wrapped in a transaction, so each insert is committed on its own.
                for(AssetSubtype trailer : assets)
                {

                    ContentValues values = trailer.ConvertToValues();
                    db.insert("hosAssetSubTypes", null, values);
                }
            }
        }
        catch(Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.FillAssetSubtypesTable: ", e.getMessage());

        }
    }


    /**
     * Returns the first active event of the driver strictly after timestamp, excluding eventCode 0
     * and, when evetTypesParam is non-empty, limited to those event types. Example: events at 900,
     * 1000, 1200 and 1500 with timestamp 1000 give the one at 1200, since the comparison is
     * strict. Returns null when none follows or the query fails.
     */
    public Event GetAfterEvent(int driverId ,  String evetTypesParam , long timestamp) {
        Event event = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
           String sql = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId " +
                   "WHERE h.hosDriverId = "+ String.valueOf(driverId);
            sql += " and eventCode != 0 ";

            if(evetTypesParam!= null && evetTypesParam.length() > 0)
            {
                sql += " and e.eventType in ("+  evetTypesParam +")";
            }

            sql += " and e.eventStatus = " + String.valueOf(EventStatus.ACTIVE.ordinal());
            sql += " and h.timestamp > " + String.valueOf(timestamp);

            sql+= " order by h.timestamp ASC";


            sql += " LIMIT 1";

            cursor = db.rawQuery(sql, null);

            if (cursor.moveToFirst()) {
                event = new Event();
                event.ConvertToEntity(cursor);
            }
            cursor.close();

        } catch (Exception e) {
            if(cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetAfter: ", e.getMessage());

        }
        return event;
    }
   /**
    * Like GetAfterEvent but with no status or eventCode 0 filter, and optional lists of types,
    * codes and origins. Events with the same timestamp are ordered by the larger hosHeaderId
    * first; example: two events at 1200 with headers 40 and 41 give the one on header 41.
    */
   public Event GetAfterEventWithOutStatus(int driverId ,  String evetTypesParam ,  String evetCodeParam, String origin, long timestamp) {
        Event event = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
           String sql = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId " +
                   "WHERE h.hosDriverId = "+ String.valueOf(driverId);


            if(evetTypesParam!= null && evetTypesParam.length() > 0)
            {
                sql += " and e.eventType in ("+  evetTypesParam +")";
            }
            if(evetCodeParam!= null && evetCodeParam.length() > 0)
            {
                sql += " and e.eventCode in ("+  evetCodeParam +")";
            }
            if(origin != null && origin.length() > 0) {
                sql += " and e.eventOrigin in (" + origin + ")";
            }
            sql += " and h.timestamp > " + String.valueOf(timestamp);

            sql+= " order by h.timestamp ASC, ";
            sql += " h.hosHeaderId DESC";

            sql += " LIMIT 1";

            cursor = db.rawQuery(sql, null);

            if (cursor.moveToFirst()) {
                event = new Event();
                event.ConvertToEntity(cursor);
            }
            cursor.close();

        } catch (Exception e) {
            if(cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetAfterEventWithOutStatus: ", e.getMessage());

        }
        return event;
    }


	/**
	 * Lists the subtypes stored for one language, sorted by subtype id. assetTypeId 2 skips the
	 * type filter and returns the subtypes of every type; example: assetTypeId 1 and language 0
	 * query language = 0 and hosAssetTypeId = 1, while 2 with language 0 queries only language =
	 * 0.
	 */
	public List<AssetSubtype> GetAllAssetSubtypes(int assetTypeId, int language) {
		List<AssetSubtype> data = new ArrayList<>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();

			String query = "select * from hosAssetSubTypes where language = " + language;
			if (assetTypeId != 2) {
				query += " and hosAssetTypeId = " + assetTypeId;
			}
			query += " order by hosAssetSubTypeId ASC";

			cursor = db.rawQuery(query, null);

			if (cursor.moveToFirst()) {
				do {
					AssetSubtype entity = new AssetSubtype();
					entity.ConvertToEntity(cursor);
					data.add(entity);
				} while (cursor.moveToNext());
			}
			cursor.close();

		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetAllAssetSubtypes: ", e.getMessage());
		}
		return data;
	}

	/**
	 * Lists every stored asset ordered by assetId, or the assets read before a failure.
	 */
	public List<Asset> GetAllAssets() {
		List<Asset> data = new ArrayList<>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String query = "select * from assets";
			query += " order by assetId ASC";
			cursor = db.rawQuery(query, null);

			if (cursor.moveToFirst()) {
				do {
					Asset entity = new Asset();
					entity.ConvertToEntity(cursor);
					data.add(entity);
				} while (cursor.moveToNext());
			}
			cursor.close();

		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetAllAssets: ", e.getMessage());
		}
		return data;
	}

	/**
	 * Lists the assets of one home base; no ORDER BY, so the order is whatever SQLite returns.
	 */
	public List<Asset> GetAllAssetsByHosHomeBase(int hosHomeBaseId) {
		List<Asset> data = new ArrayList<>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String query = "select * from assets where hosHomeBaseId = " + hosHomeBaseId;

			cursor = db.rawQuery(query, null);

			if (cursor.moveToFirst()) {
				do {
					Asset entity = new Asset();
					entity.ConvertToEntity(cursor);
					data.add(entity);
				} while (cursor.moveToNext());
			}
			cursor.close();

		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetAllAssets: ", e.getMessage());
		}
		return data;
	}

	/**
	 * Lists the child items of one DVIR item, those whose parentId equals it, sorted by itemId.
	 */
	public ArrayList<CustomDVIRItem> GetAllCustomDVIRItemsByParent(int parentId) {
		ArrayList<CustomDVIRItem> data = new ArrayList<>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String query = "select * from customItem where parentId = " + String.valueOf(parentId);
			query += " order by itemId ASC";
			cursor = db.rawQuery(query, null);

			if (cursor.moveToFirst()) {
				do {
					CustomDVIRItem entity = new CustomDVIRItem();
					entity.ConvertToEntity(cursor);
					data.add(entity);
				} while (cursor.moveToNext());
			}
			cursor.close();

		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetAllCustomDVIRItemsByTemplateId: ", e.getMessage());
		}
		return data;
	}

	/**
	 * Lists the top-level items of one template, those with parentId 0, sorted by itemId; their
	 * children come from GetAllCustomDVIRItemsByParent.
	 */
	public ArrayList<CustomDVIRItem> GetAllCustomDVIRItemsByTemplateIdWithOutParent(int customDVIRTemplateId) {
		ArrayList<CustomDVIRItem> data = new ArrayList<>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String query = "select * from customItem where customDVIRTemplateId = " + String.valueOf(customDVIRTemplateId);
			query += " and parentId = 0";
			query += " order by itemId ASC";
			cursor = db.rawQuery(query, null);

			if (cursor.moveToFirst()) {
				do {
					CustomDVIRItem entity = new CustomDVIRItem();
					entity.ConvertToEntity(cursor);
					data.add(entity);
				} while (cursor.moveToNext());
			}
			cursor.close();

		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetAllCustomDVIRItemsByTemplateId: ", e.getMessage());
		}
		return data;
	}

	/**
	 * Lists the active templates that fit an asset type and subtype: a template matches when it
	 * belongs to hosAssetTypeId and one of its templateByTypeSubType rows names hosAssetSubTypeId,
	 * or when its hosAssetTypeId is 2. The group by folds the repeated rows produced by several
	 * mapping rows, so each template appears once, and ordering by hosAssetTypeId puts type 2
	 * after types 0 and 1. A template with no mapping row is never returned, since the join needs
	 * at least one. The language argument is not used in the query.
	 */
	public List<CustomDVIRTemplate> GetAllCustomDVIRTemplates(int hosAssetTypeId, int hosAssetSubTypeId, int language) {
		List<CustomDVIRTemplate> data = new ArrayList<>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String query = "select a.customDVIRTemplateId, a.customDVIRTemplateName, a.hosClientId, a.hosAccountId, a.hosAssetTypeId, a.active, a.lastUpdate, a.language" +
					" from customDVIRTemplate a";
			query += " inner join templateByTypeSubType b on a.customDVIRTemplateId = b.template";
			// Joining hosAssetSubTypes keeps only mappings whose subtype exists there; a subtype
			// stored in several languages yields several rows, which the group by collapses.
			query += " inner join hosAssetSubTypes c on c.hosAssetSubTypeId = b.subtype";
			query += " where a.active = 1";
			query += " and ((a.hosAssetTypeId = " + hosAssetTypeId + " and b.subtype = " + hosAssetSubTypeId + ")";
			query += " or a.hosAssetTypeId = 2)";
			query += " group by a.customDVIRTemplateId, a.customDVIRTemplateName, a.hosClientId, a.hosAccountId, a.hosAssetTypeId, a.active, a.lastUpdate, a.language";
			query += " order by a.hosAssetTypeId ASC";

			cursor = db.rawQuery(query, null);

			if (cursor.moveToFirst()) {
				do {
					CustomDVIRTemplate entity = new CustomDVIRTemplate();
					entity.ConvertToEntity(cursor);
					data.add(entity);
				} while (cursor.moveToNext());
			}
			cursor.close();

		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetAllCustomDVIRTemplates: ", e.getMessage());
		}
		return data;
	}

	public List<DriverCMV> GetAllDriversCMV() {
		List<DriverCMV> data = new ArrayList<>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String query = "select * from driverCMV";
			query += " order by driverId ASC";
			cursor = db.rawQuery(query, null);

			if (cursor.moveToFirst()) {
				do {
					DriverCMV entity = new DriverCMV();
					entity.ConvertToEntity(cursor);
					data.add(entity);
				} while (cursor.moveToNext());
			}
			cursor.close();

		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetAllDriversCMV: ", e.getMessage());
		}
		return data;
	}

	/**
	 * Collects, oldest first, the events inside [start, end] for a Canadian export: the driver's
	 * events of types 1 to 5 and 20 to 22, the driver's type 7 events with code 3 or 4, and every
	 * type 7 event with code 1 or 2 recorded under this mobile id whatever its driver. mobileId is
	 * bound as the only argument; a null becomes the text null and matches no row.
	 */
	public List<Event> GetAllEventsByDriverForExportELDDataCanada(int driverId, String mobileId, long start, long end) {
		List<Event> data = new ArrayList<>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();

			String query = " Where timestamp >= " + String.valueOf(start) + " and timestamp <= " + String.valueOf(end);

			query += " and (";
			query += "((hosDriverId = " + String.valueOf(driverId) + " and ((eventType in (1, 2, 3 ,4, 5, 20, 21, 22) or (eventType = 7 and (eventCode = 3 or eventCode = 4)))))";
			query += " or (eventType = 7 and (eventCode = 1 or eventCode = 2) and mobileId = ?))";
			query += ")";

			query = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId" + query;
			query += " order by timestamp asc";

			cursor = db.rawQuery(query, new String[]{String.valueOf(mobileId)});

			if (cursor.moveToFirst()) {
				do {
					Event entity = new Event();
					entity.ConvertToEntity(cursor);
					data.add(entity);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetEventsByDriverAndELDForExportELDData: ", e.getMessage());
		}
		return data;
	}

	/**
	 * Finds an asset by number, optionally narrowed by home base, VIN, plate and registration
	 * state; each optional part is added only when its argument is present and not blank. VINs are
	 * compared with dashes removed on both sides, so 1FT-123 matches 1FT123. LIMIT 1 is added only
	 * with the registration state; otherwise every matching row is read and the last one returned.
	 */
	public Asset GetAssetByFields(int homeBaseId, String assetNumber, String assetVin, String assetPlate, String assetRegistrationState) {
		Asset data = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			List<String> args = new ArrayList<>();
			String query = "select * from assets where number = ?";
			args.add(String.valueOf(assetNumber));
			// homeBaseId 0 or less means no home base filter.
			if (homeBaseId > 0) {
				query += " and hosHomeBaseId = " + homeBaseId;
			}
			if (assetVin != null && !assetVin.trim().isEmpty()) {
				query += " and Replace(vin, '-','') = ?";
				args.add(assetVin.replace("-", ""));
			}
			if (assetPlate != null && !assetPlate.trim().isEmpty()) {
				query += " and plate = ?";
				args.add(assetPlate);
			}
			if (assetRegistrationState != null && !assetRegistrationState.trim().isEmpty()) {
				query += " and registrationState = ? LIMIT 1 ";
				args.add(assetRegistrationState);
			}
			// args grows in the same order as the ? placeholders are appended, which keeps each
			// value paired with its column.
			cursor = db.rawQuery(query, args.toArray(new String[0]));

			if (cursor.moveToFirst()) {
				do {
					// only a fully converted row replaces the previous result
					Asset entity = new Asset();
					entity.ConvertToEntity(cursor);
					data = entity;
				} while (cursor.moveToNext());
			}
			cursor.close();

		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetAssetByFields: ", e.getMessage());
		}
		return data;
	}

	/**
	 * Reads the asset with this primary key, or null when absent or on error.
	 */
	public Asset GetAssetById(int assetId) {
		Asset data = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String query = "select * from assets where assetId = " + String.valueOf(assetId) + " LIMIT 1 ";
			cursor = db.rawQuery(query, null);

			if (cursor.moveToFirst()) {
				do {
					// only a fully converted row replaces the previous result
					Asset entity = new Asset();
					entity.ConvertToEntity(cursor);
					data = entity;
				} while (cursor.moveToNext());
			}
			cursor.close();

		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetAssetById: ", e.getMessage());
		}
		return data;
	}

	/**
	 * Reads one subtype in one language; the same subtype id exists once per language, hence both
	 * conditions.
	 */
	public AssetSubtype GetAssetSubtypeById(int assetSubTypeId, int language) {
		AssetSubtype data = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			String query = "select * from hosAssetSubTypes where hosAssetSubTypeId = " + assetSubTypeId;
			query += " and language = " + language + " LIMIT 1 ";
			cursor = db.rawQuery(query, null);

			if (cursor.moveToFirst()) {
				do {
					// only a fully converted row replaces the previous result
					AssetSubtype entity = new AssetSubtype();
					entity.ConvertToEntity(cursor);
					data = entity;
				} while (cursor.moveToNext());
			}
			cursor.close();

		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetAssetSubtypeById: ", e.getMessage());
		}
		return data;
	}

	/**
	 * Returns the newest active event before time, excluding eventCode 0, optionally limited to
	 * moreEventTypes, to one driver, and to one device. driverId -1 drops the driver filter. The
	 * tractorNumber argument is bound against the mobileId column. Returns null when no event
	 * precedes time.
	 */
	public Event GetBeforeEvent(int driverId, String tractorNumber, String moreEventTypes, long time) {
		Cursor cursor = null;
		Event data = null;
		try {
			SQLiteDatabase db = getReadableDatabase();

			String query = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId WHERE eventStatus =  " + String.valueOf(EventStatus.ACTIVE.ordinal());
			query += " and timestamp < " + String.valueOf(time);
			query += " and eventCode != 0 ";
			if (moreEventTypes != null && moreEventTypes.length() > 0) {
				query += " and eventType in (" + moreEventTypes + ")";
			}
			if (driverId > -1) {
				query += "  AND hosDriverId = " + String.valueOf(driverId);
			}
			String[] args = null;
			if (tractorNumber != null && tractorNumber.length() > 0) {
				query += "  AND mobileId = ? ";
				args = new String[]{tractorNumber};
			}
			query += " order by h.timestamp DESC";
			query += " LIMIT 1";

			cursor = db.rawQuery(query, args);
			if (cursor.moveToFirst()) {
				data = new Event();
				data.ConvertToEntity(cursor);
			}

			cursor.close();
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetBefore: ", e.getMessage());
		}
		return data;

	}

	/**
	 * Same search as GetBeforeEvent with an extra asset filter on header.hosAssetId when assetId
	 * is 0 or more; -1 drops it. Example: assetId 12 and time 5000 give the newest active event on
	 * asset 12 before 5000.
	 */
	public Event GetBeforeEventByTractor(int driverId, String tractorNumber, String moreEventTypes, long time, int assetId) {
		Cursor cursor = null;
		Event data = null;
		try {
			SQLiteDatabase db = getReadableDatabase();

			String query = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId WHERE eventStatus =  " + EventStatus.ACTIVE.ordinal();
			query += " and timestamp < " + time;
			query += " and eventCode != 0 ";
			if (moreEventTypes != null && moreEventTypes.length() > 0) {
				query += " and eventType in (" + moreEventTypes + ")";
			}
			if (assetId > -1) {
				query += "  AND hosAssetId = " + assetId;
			}
			if (driverId > -1) {
				query += "  AND hosDriverId = " + driverId;
			}
			String[] args = null;
			if (tractorNumber != null && tractorNumber.length() > 0) {
				query += "  AND mobileId = ? ";
				args = new String[]{tractorNumber};
			}
			query += " order by h.timestamp DESC";
			query += " LIMIT 1";

			cursor = db.rawQuery(query, args);
			if (cursor.moveToFirst()) {
				data = new Event();
				data.ConvertToEntity(cursor);
			}

			cursor.close();
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetBefore: ", e.getMessage());
		}
		return data;

	}

	/**
	 * Lists the distinct tractors, by number and dashless VIN, that the driver's active events of
	 * the listed types used within [start, end]. moreEventTypes has no null check; null becomes in
	 * (null), which matches nothing. DISTINCT works on the VIN after dashes are removed, so two
	 * spellings of one VIN count once. The trailer number is always set to the empty string.
	 */
	@SuppressLint("Range")
	public List<CMV> GetCMVs(int driverId, String moreEventTypes, long start, long end) {
		List<CMV> data = new ArrayList<>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();

			String query = "SELECT DISTINCT tractorNumber, replace(tractorVin, '-', '') as tractorVin" +
					" FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId";
			query += " where hosDriverId = " + String.valueOf(driverId);
			query += " and eventType in (" + moreEventTypes + ")";
			query += " and eventStatus = " + String.valueOf(EventStatus.ACTIVE.ordinal());
			query += " and timestamp >= " + String.valueOf(start);
			query += " and timestamp <= " + String.valueOf(end);
			query += " order by timestamp DESC";

			cursor = db.rawQuery(query,null);
			if (cursor.moveToFirst()) {
				do {
					CMV cmv = new CMV();

					cmv.setTractorNumber(cursor.getString(cursor.getColumnIndex("tractorNumber")));
					cmv.setTrailerNumber("");
					cmv.setTractorVin(cursor.getString(cursor.getColumnIndex("tractorVin")));

					data.add(cmv);
				} while (cursor.moveToNext());
			}

			cursor.close();
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetCMVs: ", e.getMessage());
		}

		return data;
	}

	public List<Event> GetCarrierEditEvents(int driverId) {
		List<Event> data = new ArrayList<>();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDatabase();
			// The ordinals are quoted as text; eventType, eventStatus and eventOrigin are declared
			// integer, so SQLite converts the quoted numbers before comparing.
			String eventTypes = "'" + String.valueOf(EventType.DUTY_STATUS.ordinal()) + "'";
			eventTypes += ",'" + String.valueOf(EventType.ALLOWED_CONDITIONS.ordinal()) + "'";

			String actionTypes = "'" + String.valueOf(EventTypeAction.ADD_DUTY_STATUS.toValue()) + "'";
			actionTypes += ",'" + String.valueOf(EventTypeAction.ADD_ALLOWED_CONDITIONS.toValue()) + "'";
			actionTypes += ",'" + String.valueOf(EventTypeAction.DELETE_DUTY_STATUS.toValue()) + "'";
			actionTypes += ",'" + String.valueOf(EventTypeAction.DELETE_ALLOWED_CONDITIONS.toValue()) + "'";
			actionTypes += ",'" + String.valueOf(EventTypeAction.ASSIGN_UNIDENTIFIED_DUTY_STATUS.toValue()) + "'";
			actionTypes += ",'" + String.valueOf(EventTypeAction.CHANGE_DUTY_STATUS_TO_UNIDENTIFIED.toValue()) + "'";
			actionTypes += ",'" + String.valueOf(EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER.toValue()) + "'";
			actionTypes += ",'" + String.valueOf(EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER_LOCAL.toValue()) + "'";

			String status = String.valueOf(EventStatus.ACTIVE.ordinal());
			status = "'" + String.valueOf(EventStatus.INACTIVE_CHANGED_REQUESTED.ordinal()) + "'";

			String origins = "'" + String.valueOf(EventOrigin.EDIT_REQUESTED_BY_OTHER_DRIVER.ordinal()) + "'";

			// Keeps the driver's events in status INACTIVE_CHANGED_REQUESTED that are either
			// duty-status or allowed-condition events whose origin is an edit requested by another
			// driver, or events of any listed action type whatever their origin; oldest first.
			String query = "  WHERE hosDriverId = " + String.valueOf(driverId);
			query += " AND ((eventType in (" + eventTypes + ") AND eventStatus = " + status + " AND eventOrigin = " + origins + ")"; //TYPE DUTY_STATUS ALLOWED_CONDITIONS
			query += " or (eventType in (" + actionTypes + ") AND eventStatus = " + status + ")";
			query += ")";

			query = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId" + query;
			query += " order by timestamp ASC";

			cursor = db.rawQuery(query, null);
			if (cursor.moveToFirst()) {
				do {
					Event entity = new Event();
					entity.ConvertToEntity(cursor);
					data.add(entity);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetCarrierEditEvents: ", e.getMessage());
		}
		return data;
	}


    /**
     * Finds one event of the given type for the driver at or after startDate, recorded under
     * mobile id fx and with clientData1 equal to value. There is no ORDER BY, so with several
     * matches the first in SQLite's order is returned.
     */
    public Event GetCloseEvent(int type, long startDate, int driverId, String fx, int value) {
        Event _event = null;
        Cursor cursor = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();

            String selectQueryD = "SELECT * FROM event e" +
                    " INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId";
            selectQueryD += " WHERE h.hosDriverId = " + String.valueOf(driverId);
            selectQueryD += " and e.eventType = " + type;

            selectQueryD += " and h.timestamp >= " + String.valueOf(startDate);
            selectQueryD += " and h.mobileId = ?";
            selectQueryD += " and e.clientData1 = " + value;
            selectQueryD += " LIMIT 1";

            cursor = db.rawQuery(selectQueryD, new String[]{String.valueOf(fx)});

            if (cursor.moveToFirst()) {
                _event = new Event();
                _event.ConvertToEntity(cursor);
            }

            cursor.close();

        } catch (Exception ex) {
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetEventByFields: ", ex.getMessage());
        }
        return _event;
    }

    /**
     * Reads the co-driver with this hosDriverId; LIMIT 1 keeps a single row even when the driver
     * was stored twice.
     */
    public CoDriverReport GetCoDriverById(int id) {
        CoDriverReport coDriver = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "select * from coDriver "
                    + "where hosDriverId = " + String.valueOf(id)
                    + " LIMIT 1 ";
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    CoDriverReport entity = new CoDriverReport();
                    entity.ConvertToEntity(cursor);
                    coDriver = entity;
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception ex) {
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetCoDriverById: ", ex.getMessage());
        }

        return coDriver;
    }

    /**
     * Reads the item with this itemId. There is no LIMIT, so when the id repeats the loop keeps
     * the last row returned.
     */
    public CustomDVIRItem GetCustomDVIRItemById(int id) {
        CustomDVIRItem customDVIRItem = null;
        Cursor cursor = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "select * from customItem "
                    + "where itemId = " + String.valueOf(id);
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    CustomDVIRItem entity = new CustomDVIRItem();
                    entity.ConvertToEntity(cursor);
                    customDVIRItem = entity;
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception ex) {
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetCustomDVIRItemById: ", ex.getMessage());
        }

        return customDVIRItem;
    }

    /**
     * Reads the template with this id, first row only.
     */
    public CustomDVIRTemplate GetCustomDVIRTemplateById(int id) {
        CustomDVIRTemplate customDVIRTemplate = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "select * from customDVIRTemplate "
                    + "where customDVIRTemplateId = " + String.valueOf(id)
                    + " LIMIT 1 ";
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    CustomDVIRTemplate entity = new CustomDVIRTemplate();
                    entity.ConvertToEntity(cursor);
                    customDVIRTemplate = entity;
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception ex) {
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetCustomDVIRTemplateById: ", ex.getMessage());
        }

        return customDVIRTemplate;
    }

    /**
     * Lists the code lines of one DTC report; the argument is matched against dtcReportId, the id
     * AddDTCReport returns. Rows are read column by column into the DTCCodeReport constructor, and
     * failures return the lines read so far without a report.
     */
    @SuppressLint("Range")
    public List<DTCCodeReport> GetDTCCodeReport(int dvirReportId) {
        List<DTCCodeReport> dtcCodeList = new ArrayList<>();
        Cursor cursor = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();

            cursor = db.query("dtcCodeReport",
                    new String[]{"*"},
                    "dtcReportId=?",
                    new String[]{String.valueOf(dvirReportId)}, null, null, null, null);

            if (cursor.moveToFirst()) {
                do {
                    String dtcCode = cursor.getString(cursor.getColumnIndex("dtcCode"));
                    String dtcCodeName = cursor.getString(cursor.getColumnIndex("dtcCodeName"));

                    int dtcFMIId = cursor.getInt(cursor.getColumnIndex("dtcFMIId"));
                    String dtcFMIDesc = cursor.getString(cursor.getColumnIndex("dtcFMIDesc"));

                    int dtcCount = cursor.getInt(cursor.getColumnIndex("dtcCount"));
                    long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));

                    DTCCodeReport dtcCodeReport = new DTCCodeReport(dtcCode,
                            dtcCodeName,
                            dtcFMIId,
                            dtcFMIDesc,
                            dtcCount,
                            timestamp);

                    dtcCodeList.add(dtcCodeReport);

                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception ex) {
            if (cursor != null)
                cursor.close();
        }

        return dtcCodeList;
    }


    /**
     * Reads one DVIR report by its local id; the ORDER BY has no effect since DVIRReportId is the
     * key.
     */
    @SuppressLint("Range")
    public ReportService GetDVIRReportById(int logReportId) {

        ReportService logReport = null;
        Cursor cursor = null;

        try {
            String selectQuery = "select * from dvirReport "
                    + "where DVIRReportId = " + String.valueOf(logReportId)
                    + " order by timestamp DESC";
            SQLiteDatabase db = this.getReadableDatabase();

            cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    ReportService entity = new ReportService();

                    entity.ConvertToEntity(cursor);
                    logReport = entity;
                } while (cursor.moveToNext());
            }

            cursor.close();

        } catch (Exception ex) {
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetDVIRReportById: ", ex.getMessage());
        }
        return logReport;
    }

    /**
     * Lists DVIR reports newest first, only those of one tractor number when assetNumber is not
     * null, otherwise all of them; an empty string is a filter, matching reports with an empty
     * tractor number.
     */
    @SuppressLint("Range")
    public List<ReportService> GetDVIRReports(String assetNumber) {

        List<ReportService> localReports = new ArrayList();
        Cursor cursor = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();

            if (assetNumber != null)
                cursor = db.query("dvirReport",
                        new String[]{"*"},
                        "tractorNumber=? ",
                        new String[]{assetNumber}, null, null, "timestamp DESC", null);
            else
                cursor = db.query("dvirReport",
                        new String[]{"*"},
                        null,
                        null, null, null, "timestamp DESC", null);

            if (cursor.moveToFirst()) {
                do {
                    ReportService localReport = new ReportService();
                    localReport.ConvertToEntity(cursor);
                    localReports.add(localReport);
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception ex) {
            if (cursor != null)
                cursor.close();
        }

        return localReports;
    }

    /**
     * Lists one tractor's DVIR reports newest first; a null assetNumber is bound as the text null
     * and matches nothing.
     */
    @SuppressLint("Range")
    public List<ReportService> GetDVIRReportsByAssetNumber(String assetNumber) {

        List<ReportService> localReports = new ArrayList();
        Cursor cursor = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String query = "select * from dvirReport where tractorNumber = ?"
                    + " order by timestamp DESC";

            cursor = db.rawQuery(query, new String[]{String.valueOf(assetNumber)});

            if (cursor.moveToFirst()) {
                do {
                    ReportService localReport = new ReportService();
                    localReport.ConvertToEntity(cursor);
                    localReports.add(localReport);
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception ex) {
            if (cursor != null)
                cursor.close();
        }

        return localReports;
    }

    /**
     * Lists one driver's DVIR reports newest first, or every report when driverId is 0 or less.
     */
    @SuppressLint("Range")
    public List<ReportService> GetDVIRReportsByDriverId(int driverId) {

        List<ReportService> localReports = new ArrayList();

        Cursor cursor = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();

            if (driverId > 0)
                cursor = db.query("dvirReport",
                        new String[]{"*"},
                        "hosDriverId=? ",
                        new String[]{String.valueOf(driverId)}, null, null, "timestamp DESC", null);
            else
                cursor = db.query("dvirReport",
                        new String[]{"*"},
                        null,
                        null, null, null, "timestamp DESC", null);

            if (cursor.moveToFirst()) {
                do {
                    ReportService localReport = new ReportService();
                    localReport.ConvertToEntity(cursor);

                    localReports.add(localReport);
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception ex) {
            if (cursor != null)
                cursor.close();
        }

        return localReports;
    }

    /**
     * Lists the reports whose FileStatus is not 2, in stored order, as the candidates for
     * uploading; UpdateHosDVIRReportStatus sets that column.
     */
    @SuppressLint("Range")
    public List<ReportService> GetDVIRReportsForUpload() {

        List<ReportService> localReports = new ArrayList();

        Cursor cursor = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();

            cursor = db.query("dvirReport",
                    new String[]{"*"},
                    "FileStatus!=?",
                    new String[]{String.valueOf(2)}, null, null, null, null);


            if (cursor.moveToFirst()) {
                do {
                    ReportService localReport = new ReportService();
                    localReport.ConvertToEntity(cursor);

                    localReports.add(localReport);
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception ex) {
            if (cursor != null)
                cursor.close();
        }

        return localReports;
    }

    /**
     * Reads the document with this server id hosDocumentId, or null when absent or on error; with
     * id 0 it returns the first document still at that default.
     */
    public Document GetDocumentById(int id) {
        Document document = null;
        Cursor cursor = null;
        try {
            String query = "SELECT * FROM table_document where hosDocumentId = " + String.valueOf(id);
            SQLiteDatabase db = this.getReadableDatabase();

            cursor = db.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                document = new Document();
                document.ConvertToEntity(cursor);
            }
            cursor.close();

        } catch (Exception ex) {
            document = null;
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetDocumentById: ", ex.getMessage());
        }
        return document;
    }


    /**
     * Reads the document with this local key, or null.
     */
    public Document GetDocumentByLocalId(int id) {
        Document document = null;
        Cursor cursor = null;
        try {
            String query = "SELECT * FROM table_document where localDocumentId = " + String.valueOf(id);
            SQLiteDatabase db = this.getReadableDatabase();

            cursor = db.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                document = new Document();
                document.ConvertToEntity(cursor);
            }
            cursor.close();

        } catch (Exception ex) {
            document = null;
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetDocumentByLocalId: ", ex.getMessage());
        }
        return document;
    }

    /**
     * Lists all documents by timestamp; sortingDirection is appended as given and must be ASC,
     * DESC or empty.
     */
    public List<Document> GetDocuments(String sortingDirection) {
        List<Document> documents = new ArrayList<Document>();
        Cursor cursor = null;
        try {
            String query = "SELECT * FROM table_document order by timestamp " + sortingDirection;
            SQLiteDatabase db = this.getReadableDatabase();

            cursor = db.rawQuery(query, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    Document document = new Document();
                    document.ConvertToEntity(cursor);
                    documents.add(document);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception ex) {
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetDocuments: ", ex.getMessage());
        }
        return documents;
    }

    /**
     * Lists one driver's documents by timestamp in the given direction.
     */
    public List<Document> GetDocumentsByDriver(int driverId, String sortingDirection) {
        List<Document> documents = new ArrayList<Document>();
        Cursor cursor = null;
        try {
            // Select All  from table_document
            String query = "SELECT * FROM table_document where hosDriverId"
                    + " = " + String.valueOf(driverId);
            query += " order by timestamp " + sortingDirection;

            SQLiteDatabase db = this.getReadableDatabase();

            cursor = db.rawQuery(query, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    Document document = new Document();
                    document.ConvertToEntity(cursor);
                    documents.add(document);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception ex) {
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetDocuments: ", ex.getMessage());
        }
        return documents;
    }

    /**
     * Reads a driver by primary key, or null when not stored or on error.
     */
    public Driver GetDriver(int driverId) {
        Driver _driver = null;

        Cursor cursor = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();

            cursor = db.query("driver", new String[]{"*"}, "hosDriverId=?",
                    new String[]{String.valueOf(driverId)}, null, null, null, null);

            if (cursor.moveToFirst()) {
                _driver = new Driver();
                _driver.ConvertToEntity(cursor);
            }

            cursor.close();
        } catch (Exception ex) {
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetDriver: ", ex.getMessage());
        }

        return _driver;
    }

    /**
     * Reads a driver's accumulators, or null. getCount is checked before moveToFirst, which gives
     * the same result as testing moveToFirst.
     */
    public DriverAcum GetDriverAcum(int driverId) {
        DriverAcum driverAcum = null;
        Cursor cursor = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();

            cursor = db.query("driverAcum", new String[]{"*"}, "hosDriverId=?",
                    new String[]{String.valueOf(driverId)}, null, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                driverAcum = new DriverAcum();
                driverAcum.ConvertToEntity(cursor);
            }

            if (cursor != null)
                cursor.close();

        } catch (Exception ex) {
            driverAcum = null;
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetDriverAcum: ", ex.getMessage());
        }

        return driverAcum;
    }

    /**
     * Returns the first logged-in driver whose active column equals value, or null; with several
     * matches the first in SQLite's order wins.
     */
    public Driver GetDriverByStatus(int value) {
        Driver _driver = null;
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT  * FROM driver Where active= " + String.valueOf(value);
            selectQuery += " and logged = 1";
            SQLiteDatabase db = this.getReadableDatabase();

            cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                _driver = new Driver();
                _driver.ConvertToEntity(cursor);
            }
            cursor.close();

        } catch (Exception ex) {
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetDriverByStatus: ", ex.getMessage());
        }
        return _driver;
    }

    /**
     * Lists logged-in drivers, highest hosDriverId first.
     */
    public List<Driver> GetDrivers() {
        List<Driver> drivers = new ArrayList<Driver>();
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT  * FROM driver";
            selectQuery += " where logged = 1";
            selectQuery += " order by hosDriverId DESC";

            SQLiteDatabase db = this.getReadableDatabase();

            cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    Driver driver = new Driver();
                    driver.ConvertToEntity(cursor);
                    drivers.add(driver);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception ex) {
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetDrivers: ", ex.getMessage());
        }
        return drivers;
    }

    /**
     * Lists the drivers who drove a truck in [fromDate, toDate], newest first, merging two
     * sources: drivers whose event of type 1 with code 3 under this client is on a header with
     * this tractor number and dashless VIN, and drivers in driverCMV whose lastDrivingTime falls
     * in the range, taken without any client or truck filter. The union is grouped per driver and
     * name and ordered by the latest driving time. truckSerialNo must not be null, or the replace
     * call throws and an empty list is reported.
     */
    public List<DriverCMV> GetDriversByCMV(int clientId, String truckNumber, String truckSerialNo, long fromDate, long toDate) {
        List<DriverCMV> drivers = new ArrayList<>();
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT data.hosDriverId, data.firstName, data.lastName, max(data.lastDrivingTime)";
            selectQuery += " FROM ";
            selectQuery += "(SELECT d.hosDriverId,firstName,lastName,timestamp as lastDrivingTime";
            selectQuery += " FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId";
            selectQuery += " inner join driver d on d.hosDriverId = h.hosDriverId";

            selectQuery += " where eventType = 1";
            selectQuery += " and eventCode = 3" ;

            selectQuery += " and  h.hosClientId =  " + String.valueOf(clientId);
            selectQuery += " and  h.hosDriverId > 0";

            selectQuery += " and timestamp >= " + String.valueOf(fromDate);
            selectQuery += " and h.timestamp <= " + String.valueOf(toDate);
            // The two ? placeholders are both in the event branch; the args array supplies the
            // tractor number and then the VIN with its dashes removed.
            selectQuery += " and tractorNumber = ?";
            selectQuery += " and Replace(tractorVin, '-','') = ?";
            selectQuery += " UNION " +
                    " SELECT hosDriverId,firstName,lastName,lastDrivingTime" +
                    " FROM driverCMV";
            selectQuery += " where lastDrivingTime BETWEEN " + String.valueOf(fromDate) + " AND " + String.valueOf(toDate) + " )" +
                    " data";
            selectQuery += " group by  data.hosDriverId ,data.firstName ,data.lastName";
            selectQuery += " order by max(data.lastDrivingTime) DESC";

            SQLiteDatabase db = this.getReadableDatabase();

            cursor = db.rawQuery(selectQuery,
                    new String[]{String.valueOf(truckNumber), truckSerialNo.replace("-", "")});

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                // A driver whose names differ between driver and driverCMV forms two groups; this
                // list keeps only the first, which has the later driving time because of the ORDER
                // BY.
                List<Integer> driverIds = new ArrayList<>();

                do {
                    int driverId = cursor.getInt(0);

                    if (!driverIds.contains(driverId)) {
                        driverIds.add(driverId);

                        DriverCMV driver = new DriverCMV();
                        driver.setHosDriverId(driverId);
                        driver.setFirstName(cursor.getString(1));
                        driver.setLastName(cursor.getString(2));
                        drivers.add(driver);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception ex) {
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetDriversByCMV: ", ex.getMessage());
        }
        return drivers;
    }


    /**
     * Lists the drivers, newest activity first, who have events of type 1 with code 3 on this
     * device within [startTime, endTime]. The query returns distinct driver and timestamp pairs,
     * so one driver repeats; only the first, newest, occurrence is kept. Example: rows (7, 3000),
     * (0, 2500), (7, 2000), (9, 1000) give driver 7, the unidentified driver and driver 9.
     */
    public List<Driver> GetDriversForReport(String mobileId, long startTime, long endTime)
    {
        List<Driver> drivers = new ArrayList<Driver>();
        Driver driver;

        Cursor cursor = null;

        try
        {
            SQLiteDatabase db = getReadableDatabase();

            String sql = "SELECT DISTINCT hosDriverId,timestamp FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId Where timestamp >= " + String.valueOf(startTime);
            sql += " and timestamp <= " + String.valueOf(endTime);
            sql += " and eventType = 1";
            sql += " and eventCode = 3";
            sql += " and mobileId = ?";

            sql += " order by timestamp DESC";

            cursor = db.rawQuery(sql, new String[] { String.valueOf(mobileId) });

            if (cursor.moveToFirst())
            {
                List<Integer> driversTmp = new ArrayList<Integer>();

                do
                {
                    int driverId = cursor.getInt(0);

                    if(!driversTmp.contains(driverId))
                    {
                        driversTmp.add(driverId);

                        // Driver id 0 has no driver row and is shown as a made-up Unidentified
                        // Driver; any other id is loaded with GetDriver and skipped when it is not
                        // stored.
                        if(driverId == 0)
                        {
                            driver = new Driver();
                            driver.setFirstName("Unidentified");
                            driver.setLastName("Driver");
                        }
                        else
                            driver = GetDriver(driverId);

                        if(driver != null)
                            drivers.add(driver);
                    }

                }
                while (cursor.moveToNext());
            }

            cursor.close();
        }
        catch (Exception e)
        {
            if(cursor != null)
                cursor.close();

            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetDriversForReport: ", e.getMessage());
        }

        return drivers;
    }

    /**
     * Reads the first ecmLinkUpgrade row into a new ECMLinkUpgrade, or null when the table is
     * empty or the read fails.
     */
    public ECMLinkUpgrade GetECMLinkUpgrade()
    {
        ECMLinkUpgrade ecmLinkUpgrade = null;

        Cursor cursor = null;

        try
        {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.query("ecmLinkUpgrade", new String[] {"*"}, null, null, null, null, null, null);


            if (cursor.moveToFirst())
            {
                @SuppressLint("Range") long checkTimestamp = cursor.getLong(cursor.getColumnIndex("checkTimestamp"));
                @SuppressLint("Range") int numberTries = cursor.getInt(cursor.getColumnIndex("numberTries"));
                @SuppressLint("Range") int upgradeAvailable = cursor.getInt(cursor.getColumnIndex("upgradeAvailable"));

                ecmLinkUpgrade = new ECMLinkUpgrade();
                ecmLinkUpgrade.setCheckTimestamp(checkTimestamp);
                ecmLinkUpgrade.setNumberTries(numberTries);
                ecmLinkUpgrade.setUpgradeAvailable(upgradeAvailable);
            }

            cursor.close();
        }
        catch (Exception e)
        {
            if(cursor != null)
                cursor.close();

            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetECMLinkUpgrade: ", e.getMessage());
        }

        return ecmLinkUpgrade;
    }

    /**
     * Finds one event by driver, type, exact header timestamp, mobile id and sequence id, the
     * fields that together identify one recorded event. LIMIT 1 without ORDER BY returns the first
     * match in SQLite's order.
     */
    public Event GetEventByFields(int eventType, long timeStamp, int driverId, String mobileId, int eventSequenceId)
    {
        Event _event = null;

        Cursor cursor = null;

        try
        {
            SQLiteDatabase db = getReadableDatabase();

            String sql = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId WHERE h.hosDriverId = " + String.valueOf(driverId);
            sql += " and e.eventType = " + eventType;
            sql += " and h.timestamp = " + String.valueOf(timeStamp);
            sql += " and h.mobileId = ?";
            sql += " and e.eventSequenceId = " + eventSequenceId;

            sql += " LIMIT 1";

            cursor = db.rawQuery(sql, new String[] { String.valueOf(mobileId) });

            if (cursor.moveToFirst())
            {
                _event = new Event();
                _event.ConvertToEntity(cursor);
            }

            cursor.close();
        }
        catch (Exception e)
        {
            if(cursor != null)
                cursor.close();

            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetEventByFields: ", e.getMessage());
        }

        return _event;
    }

    /**
     * Returns one event attached to the given header, or null; a header with several events yields
     * the first in SQLite's order.
     */
    public Event GetEventByHeaderId(int headerId)
    {
        Event _event = null;

        Cursor cursor = null;

        try
        {
            SQLiteDatabase db = getReadableDatabase();

            String sql = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId WHERE h.hosHeaderId = " + String.valueOf(headerId);

            sql += " LIMIT 1";

            cursor = db.rawQuery(sql, null);

            if (cursor.moveToFirst())
            {
                _event = new Event();
                _event.ConvertToEntity(cursor);
            }

            cursor.close();
        }
        catch (Exception e)
        {
            if(cursor != null)
                cursor.close();

            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetEventByHosHeaderId: ", e.getMessage());
        }

        return _event;
    }

    /**
     * Returns one event whose header carries this hosEventId, or null; with 0 it matches any
     * header still at that default.
     */
    public Event GetEventByHosEventId(int hosEventId)
    {
        Event _event = null;

        Cursor cursor = null;

        try
        {
            SQLiteDatabase db = getReadableDatabase();

            String sql = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId WHERE h.hosEventId = " + String.valueOf(hosEventId);

            sql += " LIMIT 1";

            cursor = db.rawQuery(sql, null);

            if (cursor.moveToFirst())
            {
                _event = new Event();
                _event.ConvertToEntity(cursor);
            }

            cursor.close();
        }
        catch (Exception e)
        {
            if(cursor != null)
                cursor.close();

            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetEventByHosEventId: ", e.getMessage());
        }

        return _event;
    }

    /**
     * General event search. Each filter is appended only when its argument is set: driverId above
     * -1, a non-empty mobileId (bound), start or end above 0, and the non-empty comma lists for
     * status, origin, type, code and diagnostic code, which are copied into IN clauses as given.
     * Example: driverId 0, start 100, end 200, status "1", type "1", all else empty give WHERE
     * hosDriverId = 0 and timestamp >= 100 and timestamp <= 200 and eventStatus in (1) and
     * eventType in (1) order by timestamp ASC.
     */
    public List<Event> GetEvents(int driverId, String mobileId, long start, long end, String eventStatus, String originEvent, String eventType, String eventCode,
                                 String diagnosticMalFunctionCode, String orderBy, String orderDirection, int limit)
    {
        List<Event> events = new ArrayList<Event>();
        Event _event;

        Cursor cursor = null;

        try
        {
            SQLiteDatabase db = getReadableDatabase();

            String where = "";
            List<String> args = new ArrayList<String>();

            if(driverId > -1)
                where = "  WHERE hosDriverId = " + String.valueOf(driverId);

            if (mobileId != null && mobileId.length() > 0)
            {
                // The first filter opens the clause with WHERE and every later one joins with and;
                // the same test repeats before each filter.
                if (where.length() > 0)
                    where += " and ";
                else
                    where += "  WHERE ";

                where += "mobileId = ? ";
                args.add(mobileId);
            }

            if(start > 0)
            {
                if(where.length() > 0)
                    where += " and ";
                else
                    where += "  WHERE ";

                where += "timestamp >= " + String.valueOf(start);
            }

            if(end > 0)
            {
                if(where.length() > 0)
                    where += " and ";
                else
                    where += "  WHERE ";

                where += "timestamp <= " + String.valueOf(end);
            }

            if(eventStatus != null && eventStatus.length() > 0)
            {
                if(where.length() > 0)
                    where += " and ";
                else
                    where += "  WHERE ";

                where += "eventStatus in (" + eventStatus + ")";
            }
            if(originEvent != null && originEvent.length() > 0)
            {
                if(where.length() > 0)
                    where += " and ";
                else
                    where += "  WHERE ";

                where += "eventOrigin in (" + originEvent + ")";
            }
            if(eventType != null && eventType.length() > 0)
            {
                if(where.length() > 0)
                    where += " and ";
                else
                    where += "  WHERE ";

                where += "eventType in (" + eventType + ")";
            }
            if(eventCode != null && eventCode.length() > 0)
            {
                if(where.length() > 0)
                    where += " and ";
                else
                    where += "  WHERE ";

                where += "eventCode in (" + eventCode + ")";
            }
            else
            {
                // Outside the Canadian rule sets, events with code 0 are left out for a known driver
                Driver driver = null;

                // driverId 0 skips the lookup, so unidentified events with code 0 stay in; so does
                // any driver DriverBL cannot find.
                if(driverId != 0)
                    driver = DriverBL.GetDriver(driverId);

                if(driver != null && !Utils.isCanada(driver.getRuleSet())) {
                    if (where.length() > 0)
                        where += " and ";
                    else
                        where += "  WHERE ";

                    where += "eventCode != 0";
                }
            }
            if(diagnosticMalFunctionCode != null && diagnosticMalFunctionCode.length() > 0)
            {
                if(where.length() > 0)
                    where += " and ";
                else
                    where += "  WHERE ";

                where += "diagnosticMalFunctionCode in (" + diagnosticMalFunctionCode + ")";
            }

            String sql = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId";

            sql += where;

            // orderBy and orderDirection are copied into the SQL as given and default to timestamp
            // and ASC; limit 0 or less leaves the result unlimited.
            if(orderBy == null || orderBy.length() == 0)
                orderBy = "timestamp";

            sql += " order by " + orderBy + " ";

            if(orderDirection ==  null || orderDirection.length() == 0)
                orderDirection = "ASC";

            sql += orderDirection;

            if(limit > 0)
                sql += " LIMIT " + String.valueOf(limit);

            cursor = db.rawQuery(sql, args.toArray(new String[0]));

            if (cursor.moveToFirst())
            {
                do
                {
                    _event = new Event();
                    _event.ConvertToEntity(cursor);
                    events.add(_event);
                }
                while (cursor.moveToNext());
            }

            cursor.close();
        }
        catch (Exception e)
        {
            if(cursor != null)
                cursor.close();

            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetEvents: ", e.getMessage());
        }

        return events;
    }

    /**
     * Lists, oldest first, the events within [start, end] recorded on one CMV: every type 6 event
     * and the unidentified type 1 events (driver 0), matched by tractor number and by VIN with
     * dashes removed on both sides. The CMV's VIN must not be null, or an empty list is reported.
     */
    public List<Event> GetEventsByCMVForExportELDData(CMV cmv, long start, long end)
    {
        List<Event> events = new ArrayList<Event>();
        Event _event;

        Cursor cursor = null;

        try
        {
            SQLiteDatabase db = getReadableDatabase();

            String where = " Where timestamp >= " + String.valueOf(start);

            where += " and timestamp <= " + String.valueOf(end);

            where += " AND (eventType = 6 or (eventType = 1 and HOSDriverId = 0))";

            where += " AND (tractorNumber = ? AND Replace(tractorVin, '-','') = ?)";

            String[] args = new String[] { String.valueOf(cmv.getTractorNumber()), cmv.getTractorVin().replace("-", "") };

            String sql = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId";

            sql += where;

            sql += " order by timestamp asc";

            cursor = db.rawQuery(sql, args);

            if (cursor.moveToFirst())
            {
                do
                {
                    _event = new Event();
                    _event.ConvertToEntity(cursor);
                    events.add(_event);
                }
                while (cursor.moveToNext());
            }

            cursor.close();
        }
        catch (Exception e)
        {
            if(cursor != null)
                cursor.close();

            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetEventsByCMVForExportELDData: ", e.getMessage());
        }

        return events;
    }

    /**
     * Lists, oldest first, the events within [start, end] for a driver export: the driver's events
     * of type 5 or less, the driver's type 7 events with code 3 or 4, and all type 7 events with
     * code 1 or 2 recorded under this mobile id whatever their driver.
     */
    public List<Event> GetEventsByDriverAndELDForExportELDData(int driverId, String mobileId, long start, long end)
    {
        List<Event> events = new ArrayList<Event>();
        Event _event;

        Cursor cursor = null;

        try
        {
            SQLiteDatabase db = getReadableDatabase();

            String where = " Where timestamp >= " + String.valueOf(start);

            where += " and timestamp <= " + String.valueOf(end);

            where += " and (";

            where += "(hosDriverId = " + String.valueOf(driverId) + " and ((eventType <= 5) or (eventType = 7 and (eventCode = 3 or eventCode = 4))))";

            where += " or (eventType = 7 and (eventCode = 1 or eventCode = 2) and mobileId = ?)";

            where += ")";

            String sql = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId";

            sql += where;

            sql += " order by timestamp asc";

            cursor = db.rawQuery(sql, new String[] { String.valueOf(mobileId) });

            if (cursor.moveToFirst())
            {
                do
                {
                    _event = new Event();
                    _event.ConvertToEntity(cursor);
                    events.add(_event);
                }
                while (cursor.moveToNext());
            }

            cursor.close();
        }
        catch (Exception e)
        {
            if(cursor != null)
                cursor.close();

            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetEventsByDriverAndELDForExportELDData: ", e.getMessage());
        }

        return events;
    }

    /**
     * Same filter building as GetEvents for driver, device, time range, status and type, plus
     * exact tractor number and VIN. Unlike the other tractor searches the VIN is compared as
     * stored, dashes included, and no ORDER BY is added, so the order is SQLite's.
     */
    public List<Event> GetEventsIntermediatesByTimeStampAndTractor(int driverId, String mobileId, long start, long end, String eventStatus, String eventType,
                                                                   String cmvNumber, String cmvVin)
    {
        List<Event> events = new ArrayList<Event>();
        Event _event;

        Cursor cursor = null;

        try
        {
            SQLiteDatabase db = getReadableDatabase();

            String where = "";
            List<String> args = new ArrayList<String>();

            if(driverId > -1)
                where = "  WHERE hosDriverId = " + String.valueOf(driverId);

            if (mobileId != null && mobileId.length() > 0)
            {
                if (where.length() > 0)
                    where += " and ";
                else
                    where += "  WHERE ";

                where += "mobileId = ? ";
                args.add(mobileId);
            }

            if(start > 0)
            {
                if(where.length() > 0)
                    where += " and ";
                else
                    where += "  WHERE ";

                where += "timestamp >= " + String.valueOf(start);
            }

            if(end > 0)
            {
                if(where.length() > 0)
                    where += " and ";
                else
                    where += "  WHERE ";

                where += "timestamp <= " + String.valueOf(end);
            }

            if(eventStatus != null && eventStatus.length() > 0)
            {
                if(where.length() > 0)
                    where += " and ";
                else
                    where += "  WHERE ";

                where += "eventStatus in (" + eventStatus + ")";
            }
            if(eventType != null && eventType.length() > 0)
            {
                if(where.length() > 0)
                    where += " and ";
                else
                    where += "  WHERE ";

                where += "eventType in (" + eventType + ")";
            }
            if(cmvNumber != null && cmvNumber.length() > 0)
            {
                if(where.length() > 0)
                    where += " and ";
                else
                    where += "  WHERE ";

                where += "tractorNumber = ? ";
                args.add(cmvNumber);
            }
            if(cmvVin != null && cmvVin.length() > 0)
            {
                if(where.length() > 0)
                    where += " and ";
                else
                    where += "  WHERE ";

                where += "tractorVin = ? ";
                args.add(cmvVin);
            }

            String sql = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId";

            sql += where;

            cursor = db.rawQuery(sql, args.toArray(new String[0]));

            if (cursor.moveToFirst())
            {
                do
                {
                    _event = new Event();
                    _event.ConvertToEntity(cursor);
                    events.add(_event);
                }
                while (cursor.moveToNext());
            }

            cursor.close();
        }
        catch (Exception e)
        {
            if(cursor != null)
                cursor.close();

            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetEvents: ", e.getMessage());
        }

        return events;
    }

    /**
     * Lists, oldest first, the unidentified (driver 0) type 1 events within [start, end] on one
     * CMV, matched by tractor number and dashless VIN.
     */
    public List<Event> GetEventsUnidentifiedByCMVForExportELDData(CMV cmv, long start, long end)
    {
        List<Event> events = new ArrayList<Event>();
        Event _event;

        Cursor cursor = null;

        try
        {
            SQLiteDatabase db = getReadableDatabase();

            String where = " Where timestamp >= " + String.valueOf(start);

            where += " and timestamp <= " + String.valueOf(end);

            where += " AND (eventType = 1 and HOSDriverId = 0)";

            where += " AND (tractorNumber = ? AND Replace(tractorVin, '-','') = ?)";

            String[] args = new String[] { String.valueOf(cmv.getTractorNumber()), cmv.getTractorVin().replace("-", "") };

            String sql = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId";

            sql += where;

            sql += " order by timestamp asc";

            cursor = db.rawQuery(sql, args);

            if (cursor.moveToFirst())
            {
                do
                {
                    _event = new Event();
                    _event.ConvertToEntity(cursor);
                    events.add(_event);
                }
                while (cursor.moveToNext());
            }

            cursor.close();
        }
        catch (Exception e)
        {
            if(cursor != null)
                cursor.close();

            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetEventsUnidentifiedByCMVForExportELDData: ", e.getMessage());
        }

        return events;
    }

    /**
     * Returns the description stored for one FMI id, or an empty string when the id is unknown or
     * the read fails. Example: 3 returns Voltage Above Normal, as seeded by FillDTCFMITable.
     */
    @SuppressLint("Range")
    public String GetFMIDescription(int fmiId)
    {
        String description = "";

        Cursor cursor = null;

        try
        {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.query("dtcFMI", new String[] {"*"}, "dtcFMIId=?", new String[] { String.valueOf(fmiId)}, null, null, null, null);

            if (cursor.moveToFirst())
            {
                description= cursor.getString(cursor.getColumnIndex("dtcFMIDesc"));
            }

            cursor.close();
        }
        catch (Exception e)
        {
            if(cursor != null)
                cursor.close();

            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetFMIDescription: ", e.getMessage());
        }

        return description;
    }

    /**
     * Reads the receipt with this server id hosFuelReceiptId, or null; the cursor is closed before
     * the early return because the catch only covers the failure path.
     */
    public FuelReceipt GetFuelReceiptById(int id)
    {
        FuelReceipt fuelReceipt;

        Cursor cursor = null;

        try
        {
            SQLiteDatabase db = getReadableDatabase();

            String sql = "SELECT * FROM fuelReceipt where hosFuelReceiptId = " + String.valueOf(id);

            cursor = db.rawQuery(sql, null);

            if (cursor.moveToFirst())
            {
                fuelReceipt = new FuelReceipt();
                fuelReceipt.ConvertToEntity(cursor);

                cursor.close();

                return fuelReceipt;
            }

            cursor.close();
        }
        catch (Exception e)
        {
            if(cursor != null)
                cursor.close();

            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetFuelReceiptById: ", e.getMessage());
        }

        return null;
    }

    /**
     * Lists every receipt by timestamp; orderDirection is appended as given.
     */
    public List<FuelReceipt> GetFuelReceipts(String orderDirection)
    {
        List<FuelReceipt> fuelReceipts = new ArrayList<FuelReceipt>();

        FuelReceipt fuelReceipt;

        Cursor cursor = null;

        try
        {
            SQLiteDatabase db = getReadableDatabase();

            String sql = "SELECT * FROM fuelReceipt order by timestamp " + orderDirection;

            cursor = db.rawQuery(sql, null);

            if (cursor.moveToFirst())
            {
                do
                {
                    fuelReceipt = new FuelReceipt();
                    fuelReceipt.ConvertToEntity(cursor);
                    fuelReceipts.add(fuelReceipt);
                }
                while (cursor.moveToNext());
            }

            cursor.close();
        }
        catch (Exception e)
        {
            if(cursor != null)
                cursor.close();

            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetFuelReceipt: ", e.getMessage());
        }

        return fuelReceipts;
    }


    /**
     * Lists one driver's receipts by timestamp in the direction sortOrder, appended as given.
     */
    public List<FuelReceipt> GetFuelReceiptsByDriver(int hosDriverId, String sortOrder) {
        List<FuelReceipt> list = new ArrayList<FuelReceipt>();

        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT * FROM fuelReceipt where hosDriverId = " + String.valueOf(hosDriverId);
            cursor = db.rawQuery(selectQuery + " order by timestamp " + sortOrder, null);
            if (cursor.moveToFirst()) {
                do {
                    FuelReceipt item = new FuelReceipt();
                    item.ConvertToEntity(cursor);
                    list.add(item);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetFuelReceiptByDriver: ", e.getMessage());
        }

        return list;
    }

    /**
     * Lists the driver's headers of one type at or after timestamp, in stored order. Returns null
     * for driver 0, for timestamp -1 and on error, and an empty list when nothing matches, so
     * callers have to tell null apart from empty.
     */
    public ArrayList<Header> GetFutureHeadersForDriver(int hosDriverId, long timestamp, int headerType) {
        if (hosDriverId == 0 || timestamp == -1) {
            return null;
        }

        ArrayList<Header> headers = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.query("header", null, "hosDriverId =? and timestamp >=? and type =? ",
                    new String[]{String.valueOf(hosDriverId), String.valueOf(timestamp), String.valueOf(headerType)}, null, null, null);

            // A new cursor sits before the first row, so moveToNext alone visits every row, none
            // on an empty result.
            while (cursor.moveToNext()) {
                Header entity = new Header();
                entity.ConvertToEntity(cursor);
                headers.add(entity);
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetFutureHeadersForDriver: ",  e.getMessage());
            return null;
        }
        return headers;
    }

    /**
     * Get Transfer
     * @param value - transfer id
     * @return HOSTransfer object
     */
    public HOSTransfer GetHOSTransfer(int value) {
        // hostTransferId is the table's primary key, so at most one row matches and the ORDER BY
        // has no effect; null when the id is missing or the read fails.
        HOSTransfer item = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "select * from hosTransfer where hostTransferId = " + String.valueOf(value);
            cursor = db.rawQuery(selectQuery + " order by hostTransferId ASC", null);
            if (cursor.moveToFirst()) {
                item = new HOSTransfer();
                item.ConvertToEntity(cursor);
            }
            cursor.close();
        } catch(Exception e) {
            if(cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetHOSTransfer: ",  e.getMessage());
        }

        return item;
    }

    /**
     * Lists one driver's HOS transfers in hostTransferId order.
     */
    public List<HOSTransfer> GetHOSTransfersByHosDriverId(int hosDriverId) {
        List<HOSTransfer> list = new ArrayList<HOSTransfer>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "select * from hosTransfer where hosDriverId = " + String.valueOf(hosDriverId);
            cursor = db.rawQuery(selectQuery + " order by hostTransferId ASC", null);
            if (cursor.moveToFirst()) {
                do {
                    HOSTransfer item = new HOSTransfer();
                    item.ConvertToEntity(cursor);
                    list.add(item);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch(Exception e) {
            if(cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetHOSTransfers: ",  e.getMessage());
        }

        return list;
    }

    /**
     * Lists the HOS transfers of one type in hostTransferId order.
     */
    public List<HOSTransfer> GetHOSTransfersByType(int type) {
        List<HOSTransfer> list = new ArrayList<HOSTransfer>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "select * from hosTransfer where type = " + String.valueOf(type);
            cursor = db.rawQuery(selectQuery + " order by hostTransferId ASC", null);
            if (cursor.moveToFirst()) {
                do {
                    HOSTransfer item = new HOSTransfer();
                    item.ConvertToEntity(cursor);
                    list.add(item);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch(Exception e) {
            if(cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetHOSTransfersByType: ",  e.getMessage());
        }

        return list;
    }

    /**
     * Reads one home base by id, or null; the cursor is closed before the early return.
     */
    public HomeBase GetHomeBaseById(int homeBaseId) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM table_home_base where hosHomeBaseId = " + homeBaseId, null);
            if (cursor.moveToFirst()) {
                HomeBase item = new HomeBase();
                item.ConvertToEntity(cursor);
                cursor.close();
                return item;
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetShipments: ", e.getMessage());
        }
        return null;
    }

    /**
     * Lists home bases sorted by name in the direction sortOrder, appended as given.
     */
    public List<HomeBase> GetHomeBases(String sortOrder) {
        List<HomeBase> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT * FROM table_home_base order by homeBaseName " + sortOrder;
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    HomeBase item = new HomeBase();
                    item.ConvertToEntity(cursor);
                    list.add(item);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetShipments: ", e.getMessage());
        }
        return list;
    }

    /**
     * Reads one client by primary key, or null when absent or on error.
     */
    public HosClient GetHosClientById(int hosClientId) {
        HosClient hosClient = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "select * from hosClient where hosClientId = " + String.valueOf(hosClientId) +
                    " LIMIT 1 ";
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    // only a fully converted row replaces the result
                    HosClient item = new HosClient();
                    item.ConvertToEntity(cursor);
                    hosClient = item;
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetHosClientById: ", e.getMessage());
        }

        return hosClient;
    }

    /**
     * Returns the first client row SQLite yields, with no ordering, or null when the table is
     * empty.
     */
    public HosClient GetHosClientTop() {
        HosClient hosClient = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "select * from hosClient LIMIT 1 ";
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    HosClient item = new HosClient();
                    item.ConvertToEntity(cursor);
                    hosClient = item;
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetHosClientTop: ", e.getMessage());
        }

        return hosClient;
    }

    /**
     * Get HosClients
     * @return List<HosClient>
     */
    public List<HosClient> GetHosClients() {
        // Lists every client in stored order, or those read before a failure.
        List<HosClient> list = new ArrayList<HosClient>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "select * from hosClient";
            cursor = db.rawQuery(selectQuery, null);
            if(cursor.moveToFirst()){
                do{
                    HosClient hosClient = new HosClient();
                    hosClient.ConvertToEntity(cursor);
                    list.add(hosClient);
                } while(cursor.moveToNext());
            }
            cursor.close();
        } catch(Exception e) {
            if(cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetHosClients: ", e.getMessage());
        }

        return list;
    }

    /**
     * Returns the driver's newest active duty-status or allowed-conditions event whose
     * jurisdictionCode is not 0, or null; events still at the default jurisdiction 0 are skipped.
     */
    public Event GetLastActiveDutyStatusWithDriver(int hosDriverId) {
        Event item = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId " +
                    "WHERE h.hosDriverId = " + String.valueOf(hosDriverId);
            selectQuery += " and jurisdictionCode != 0 ";
            selectQuery +=  " and e.eventStatus = " + String.valueOf(EventStatus.ACTIVE.ordinal());
            selectQuery += " and eventType in (" + EventType.DUTY_STATUS.ordinal() + " , " + EventType.ALLOWED_CONDITIONS.ordinal() + ")";
            selectQuery += " order by h.timestamp DESC";
            cursor = db.rawQuery(selectQuery + " LIMIT 1", null);			if (cursor.moveToFirst()) {
                item = new Event();
                item.ConvertToEntity(cursor);
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetLastActiveDutyStatusWithDriver: ", e.getMessage());
        }
        return item;
    }

    /**
     * Returns the asset with the highest timestamp, or null when the table is empty.
     */
    public Asset GetLastAsset() {
        Asset asset = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "select * from assets";
            cursor = db.rawQuery(selectQuery + " order by timestamp DESC LIMIT 1", null);			if (cursor.moveToFirst()) {
                do {
                    Asset item = new Asset();
                    item.ConvertToEntity(cursor);
                    asset = item;
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetLastAsset: ", e.getMessage());
        }
        return asset;
    }

    /**
     * Returns the template with the latest lastUpdate, or null.
     */
    public CustomDVIRTemplate GetLastCustomDVIRTemplate() {
        CustomDVIRTemplate template = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "select * from customDVIRTemplate";
            cursor = db.rawQuery(selectQuery + " order by lastUpdate DESC LIMIT 1", null);
            if (cursor.moveToFirst()) {
                do {
                    CustomDVIRTemplate item = new CustomDVIRTemplate();
                    item.ConvertToEntity(cursor);
                    template = item;
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetLastCustomDVIRTemplate: ", e.getMessage());
        }
        return template;
    }

    /**
     * Returns the first dtcReport row SQLite yields, with no ORDER BY, mapped column by column;
     * null when the table is empty, and failures are not reported.
     */
    @SuppressLint("Range")
    public DTCReport GetLastDTCReport() {
        DTCReport item = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.getReadableDatabase();
            String[] columns = { "*" };
            cursor = db.query("dtcReport", columns, null, null,
                    null, null, null,null);
            if(cursor.moveToFirst()){
                item = new DTCReport();
                item.setDtcReportId(cursor.getInt(cursor.getColumnIndex("dtcReportId")));
                item.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
                item.setHosDriverId(cursor.getInt(cursor.getColumnIndex("hosDriverId")));
                item.setHosCoDriverId(cursor.getInt(cursor.getColumnIndex("hosCoDriverId")));
                item.setTractorVin(cursor.getString(cursor.getColumnIndex("tractorVin")));
				item.setTractorNumber(cursor.getString(cursor.getColumnIndex("tractorNumber")));
                item.setHosClientId(cursor.getInt(cursor.getColumnIndex("hosClientId")));
                item.setBusType(cursor.getInt(cursor.getColumnIndex("busType")));
            }
            cursor.close();
        } catch(Exception e) {
            if(cursor != null)
                cursor.close();
        }

        return item;
    }

    /**
     * Returns the driver's newest DVIR report by timestamp, or null.
     */
    @SuppressLint("Range")
    public ReportService GetLastDVIRReports(int hosDriverId) {
        ReportService reports = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "select * from dvirReport where hosDriverId = " + String.valueOf(hosDriverId);
            cursor = db.rawQuery(selectQuery + " order by timestamp DESC LIMIT 1", null);
            if (cursor.moveToFirst()) {
                do {
                    ReportService item = new ReportService();
                    item.ConvertToEntity(cursor);
                    reports = item;
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetLastDVIRReports: ", e.getMessage());
        }
        return reports;
    }

    /**
     * Returns the newest DVIR report for a tractor number within [startTimestamp, endTimestamp],
     * or null; the number is bound, the bounds are written into the SQL.
     */
    @SuppressLint("Range")
    public ReportService GetLastDVIRReportsByTractor(String tractorNumber,
                                                     long startTimestamp, long endTimestamp) {
        ReportService reports = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "select * from dvirReport where tractorNumber = ? and timestamp >= " +
                    String.valueOf(startTimestamp) + " and timestamp <= " +
                    String.valueOf(endTimestamp);
            cursor = db.rawQuery(selectQuery +
                    " order by timestamp DESC LIMIT 1", new String[]{String.valueOf(tractorNumber)});
            if (cursor.moveToFirst()) {
                do {
                    ReportService item = new ReportService();
                    item.ConvertToEntity(cursor);
                    reports = item;
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetLastDVIRReports: ", e.getMessage());
        }
        return reports;
    }

    /**
     * Returns the document with the latest serverTimestamp among those whose status is not
     * ADD_NEW_DOCUMENT, or null.
     */
    public Document GetLastDocument() {
        Document document = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "select * from table_document where status != " + DocUploadStatus.ADD_NEW_DOCUMENT.ordinal();
            cursor = db.rawQuery(selectQuery + " order by serverTimestamp DESC LIMIT 1", null);			if (cursor.moveToFirst()) {
                do {
                    Document item = new Document();
                    item.ConvertToEntity(cursor);
                    document = item;
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetLastDocument: ", e.getMessage());
        }
        return document;
    }


    /**
     * Returns one active event with eventCode other than 0, optionally limited by types, driver
     * (-1 for any) and mobile id. order is appended as given: DESC yields the newest event and ASC
     * the oldest.
     */
    public Event GetLastDutyStatusEvent(int driverId, String mobileId, String incEventTypes, String order) {
        Cursor cursor = null;
        Event objEvent = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            String query = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId WHERE eventStatus =  "
                    + String.valueOf(EventStatus.ACTIVE.ordinal());

            query += " and eventCode != 0 ";

            if(incEventTypes != null && incEventTypes.length() > 0)
                query += " and eventType in (" + incEventTypes + ")";

            if(driverId > -1)
                query += "  AND hosDriverId = " + String.valueOf(driverId);

            String[] args = null;
            if(mobileId != null && mobileId.length() > 0) {
                query += "  AND mobileId = ? ";
                args = new String[]{mobileId};
            }

            query += " order by h.timestamp " + order;

            cursor = db.rawQuery(query + " LIMIT 1", args);

            if (cursor.moveToFirst()) {
                objEvent = new Event();
                objEvent.ConvertToEntity(cursor);
            }
            cursor.close();
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }

            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetLastDutyStatusEvent: ", ex.getMessage());
        }

        return objEvent;
    }

    /**
     * Returns the highest eventSequenceId among events recorded under mobileId, using the passed
     * database or, when it is null, the helper's readable one; upgrade step 35 passes its own
     * because the helper cannot be reopened inside onUpgrade. An aggregate query always returns
     * one row, so moveToFirst succeeds even with no events, and id keeps 0 only if the read fails.
     */
    public int GetLastEventSequenceId(String mobileId, SQLiteDatabase db) {
        int id = 0;
        Cursor cursor = null;

        try {
            if(db == null)
                db = this.getReadableDatabase();

            String query = "SELECT MAX(eventSequenceId) FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId where mobileId = ?";

            cursor = db.rawQuery(query, new String[]{String.valueOf(mobileId)});

            if (cursor.moveToFirst()) {
                id = cursor.getInt(0);
            }

            cursor.close();
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }

            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetLastEventSequenceId: ", ex.getMessage());
        }

        return id;
    }

    // The newest event is always taken; order is not used.
    public Event GetLastIgnOnEvent(String tractorNumber, String tractorVin, long dayStartTime, long dayEndTime, String order) {
        // Finds the newest type 6 event with code 1 or 2 between the day bounds on the given
        // tractor, comparing VINs with dashes removed. tractorVin must not be null; a null throws
        // inside the try, is reported, and null is returned.
        Cursor cursor = null;
        Event objEvent = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            String query = " Where timestamp >= " + String.valueOf(dayStartTime) + " and timestamp <= " + String.valueOf(dayEndTime);

            query += " AND eventType = 6";

            query += " AND (eventCode = 1 OR eventCode = 2)";

            query += " AND (tractorNumber = ? AND Replace(tractorVin, '-','') = ?)";
            String[] args = new String[]{String.valueOf(tractorNumber), tractorVin.replace("-","")};

            query = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId" + query + " order by timestamp DESC";

            cursor = db.rawQuery(query + " limit 1 ", args);

            if (cursor.moveToFirst()) {
                objEvent = new Event();
                objEvent.ConvertToEntity(cursor);
            }

            cursor.close();
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }

            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetLastIgnOnEvent: ", ex.getMessage());
        }

        return objEvent;
    }

    /**
     * Returns the newest active ENGINE_ON_OFF event on a tractor, matched by number and dashless
     * VIN, or null.
     */
    public Event GetLastIgnition(String tractorNumber, String tractorVin) {
        Cursor cursor = null;
        Event objEvent = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            String query = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId WHERE eventStatus =  "
                    + String.valueOf(EventStatus.ACTIVE.ordinal());

            query += " and eventType = " + EventType.ENGINE_ON_OFF.ordinal();

            query += " and tractorNumber = ? and Replace(tractorVin, '-','') = ?";
            String[] args = new String[]{String.valueOf(tractorNumber), tractorVin.replace("-", "")};

            query += " order by h.timestamp DESC";

            cursor = db.rawQuery(query + " LIMIT 1", args);

            if (cursor.moveToFirst()) {
                objEvent = new Event();
                objEvent.ConvertToEntity(cursor);
            }
            cursor.close();
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }

            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetLastIgnition: ", ex.getMessage());
        }

        return objEvent;
    }

    /**
     * Returns the template's item with the latest lastUpdate, or null.
     */
    public CustomDVIRItem GetLastModifiedCustomDVIRByTemplateId(int customDVIRTemplateId) {
        CustomDVIRItem objCustomDVIRItem = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            String query = "select * from customItem where customDVIRTemplateId = " + String.valueOf(customDVIRTemplateId);

            query += " order by lastUpdate DESC LIMIT 1";

            cursor = db.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                do {
                    CustomDVIRItem item = new CustomDVIRItem();
                    item.ConvertToEntity(cursor);
                    objCustomDVIRItem = item;
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }

            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetLastModifiedCustomDVIRByTemplateId: ", ex.getMessage());
        }

        return objCustomDVIRItem;
    }

    /**
     * Returns the largest eventCode among the driver's certification events whose verifiedTime
     * lies in [todayStartTime, todayEndTime). Example: certifications with codes 1 and 2 in the
     * window give 2, and a third one would raise it to 3. n starts at 0 and stays 0 if the read
     * fails.
     */
    public int GetLastNCertification(int driverId, long todayStartTime, long todayEndTime) {
        Cursor cursor = null;
        int n = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            String query = " SELECT MAX(eventCode) FROM event e inner join header h on "
                    + " e.hosHeaderId = h.hosHeaderId";

            query += " where h.hosDriverId = " + String.valueOf(driverId);

            query += " and e.eventType = " + String.valueOf(EventType.CERTIFICATION.ordinal());

            query += " and e.verifiedTime >= " + String.valueOf(todayStartTime);

            query += " and e.verifiedTime < " + String.valueOf(todayEndTime);

            cursor = db.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                n = cursor.getInt(0);
            }

            cursor.close();
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }

            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetLastNCertification: ", ex.getMessage());
        }
        return n;
    }

    /**
     * Returns the newest active unidentified (driver 0) duty-status event on a tractor, matched by
     * number and dashless VIN, or null. Failures are not reported.
     */
    public Event GetLastUnidentifiedByCMV(String tractorNumber, String tractorVin) {
        Cursor cursor = null;
        Event objEvent = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            String query = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId";

            query += " Where hosDriverId = 0";

            query += " and eventType = " + EventType.DUTY_STATUS.ordinal();

            query += " and eventStatus = " + EventStatus.ACTIVE.ordinal();

            query += " and tractorNumber = ? and Replace(tractorVin, '-','') = ?";
            String[] args = new String[]{String.valueOf(tractorNumber), tractorVin.replace("-", "")};

            query += " order by timestamp DESC";

            cursor = db.rawQuery(query + " LIMIT 1", args);

            if (cursor.moveToFirst()) {
                do {
                    objEvent = new Event();
                    objEvent.ConvertToEntity(cursor);
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
        }

        return objEvent;
    }

    /**
     * Lists one driver's notifications, newest first. Values are read by position, which follows
     * the table's column order: hosDriverId, occurrenceTime, subject, body; so the first
     * Notification constructor argument receives the hosDriverId column.
     */
    public List<Notification> GetNotifications(int driverId) {
        List<Notification> notificationList = new ArrayList<Notification>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            cursor = db.query("notification", new String[] { "*" },
                    "hosDriverId=? ", new String[]{String.valueOf(driverId)}, null, null, "occurrenceTime desc", null);

            if (cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(0);

                    long occurrenceTime = cursor.getLong(1);

                    String title = cursor.getString(2);

                    String body = cursor.getString(3);

                    Notification notification = new Notification(id, occurrenceTime, title, body);

                    notificationList.add(notification);
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }

            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetNotifications: ", ex.getMessage());
        }

        return notificationList;
    }

    /**
     * Counts one driver's notifications with getCount over the whole result; order only sorts and
     * must still be a valid direction.
     */
    public int GetNotificationsCount(int driverId, String order) {
        Cursor cursor = null;
        int counter = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            String query = "SELECT * FROM notification WHERE hosDriverId = " + String.valueOf(driverId);

            query += " order by occurrenceTime " + order;

            cursor = db.rawQuery(query, null);

            counter = cursor.getCount();

            cursor.close();
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }

            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetNotificationsCount: ", ex.getMessage());
        }

        return counter;
    }

    /**
     * Counts one driver's DVIR reports through getCount.
     */
    public int GetReportsCount(int driverId) {
        Cursor cursor = null;
        int counter = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            String query = "SELECT * FROM dvirReport WHERE hosDriverId = " + String.valueOf(driverId);

            query += " order by timestamp DESC";

            cursor = db.rawQuery(query, null);

            counter = cursor.getCount();

            cursor.close();
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }

            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetReportsCount: ", ex.getMessage());
        }

        return counter;
    }

    /**
     * Lists every schedule by occurrenceTime, earliest first.
     */
    public List<Schedule> GetSchedules() {
        List<Schedule> schedules = new ArrayList<>();
        Cursor cursor = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();

            cursor = db.query("schedule", new String[] { "*" }, null, null, null, null, "occurrenceTime ASC", null);

            if (cursor.moveToFirst()) {
                do {
                    Schedule schedule = new Schedule();
                    schedule.ConvertToEntity(cursor);

                    schedules.add(schedule);
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }

            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetSchedules: ", ex.getMessage());
        }

        return schedules;
    }

    /**
     * Lists the schedules whose occurrenceTime is at or before refTime, earliest first.
     */
    public List<Schedule> GetSchedulesBeforeATime(long refTime) {
        List<Schedule> schedules = new ArrayList<>();
        Cursor cursor = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();

            cursor = db.query("schedule", new String[] { "*" }, "occurrenceTime<=? ",
                    new String[]{String.valueOf(refTime)}, null, null, "occurrenceTime ASC", null);

            if (cursor.moveToFirst()) {
                do {
                    Schedule schedule = new Schedule();
                    schedule.ConvertToEntity(cursor);

                    schedules.add(schedule);
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }

            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetSchedulesBeforeATime: ", ex.getMessage());
        }

        return schedules;
    }

    /**
     * Reads the shipment attached to one header, or null; the cursor is closed before the early
     * return.
     */
    public Shipment GetShipmentByHosHeaderId(int hosHeaderId) {
        Cursor cursor = null;
        try {
             SQLiteDatabase db = this.getReadableDatabase();

            String query = "SELECT * FROM shipment s INNER JOIN header h ON s.hosHeaderId = h.hosHeaderId"
                            + " WHERE h.hosHeaderId = " + String.valueOf(hosHeaderId);

            cursor = db.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                Shipment shipment = new Shipment();
                shipment.ConvertToEntity(cursor);

                cursor.close();
                return shipment;
            }

            cursor.close();
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }

            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetShipmentByHosHeaderId: ", ex.getMessage());
        }

        return null;
    }

    /**
     * Lists the shipments where driverId is the header's driver, not co-driver, oldest first.
     */
    public List<Shipment> GetShipmentsByDriver(int driverId) {
        List<Shipment> shipments = new ArrayList<Shipment>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            String query = "SELECT * FROM shipment s INNER JOIN header h ON s.hosHeaderId = h.hosHeaderId"
                    + " WHERE h.hosDriverId = " + String.valueOf(driverId);

            query += " order by h.timestamp";

            cursor = db.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                do {
                    Shipment shipment = new Shipment();
                    shipment.ConvertToEntity(cursor);
                    shipments.add(shipment);
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }

            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetShipments: ", ex.getMessage());
        }

        return shipments;
    }

    /**
     * Counts the shipments where driverId is driver or co-driver; order only sorts and must be a
     * valid direction.
     */
    public int GetShipmentsCount(int driverId, String order) {
        Cursor cursor = null;
        int counter = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            String query = "SELECT * FROM shipment s INNER JOIN header h ON s.hosHeaderId = h.hosHeaderId"
                    + " WHERE h.hosDriverId = " + String.valueOf(driverId) + " or h.hosCoDriverId = " + String.valueOf(driverId) ;

            query += " order by h.timestamp " + order;

            cursor = db.rawQuery(query, null);

            counter = cursor.getCount();

            cursor.close();
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }

            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetShipmentsCount: ", ex.getMessage());
        }

        return counter;
    }

    /**
     * Lists the driver's or co-driver's shipments overlapping [fromDate, toDate]: those starting
     * or ending inside the range, or spanning all of it. Example with range 100 to 200: 50 to 150
     * and 150 to 250 match, as does 50 to 250, while 250 to 300 does not.
     */
    public List<Shipment> GetShipmentsForADay(int driverId, String order, long fromDate, long toDate) {
        List<Shipment> shipments = new ArrayList<Shipment>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            String query = "SELECT * FROM shipment s INNER JOIN header h ON s.hosHeaderId = h.hosHeaderId"
                    + " WHERE (h.hosDriverId = " + String.valueOf(driverId) + " or h.hosCoDriverId = " + String.valueOf(driverId) + ")";

            query += " and (";

            query += "((s.startTimeStamp between  " + String.valueOf(fromDate) + " and " + String.valueOf(toDate) + ")";
            query += " or (s.endTimeStamp between " + String.valueOf(fromDate) + " and " + String.valueOf(toDate) + ")";
            query += ")";

            query += " or ";

            query += "(s.startTimeStamp <= " + String.valueOf(fromDate) + " and s.endTimeStamp >= " + String.valueOf(toDate) + ")";

            query += ")";

            query += " order by h.timestamp " + order;

            cursor = db.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                do {
                    Shipment shipment = new Shipment();
                    shipment.ConvertToEntity(cursor);
                    shipments.add(shipment);
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }

            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetShipmentsForADay: ", ex.getMessage());
        }

        return shipments;
    }

    /**
     * Same overlap as GetShipmentsForADay written the other way round: a range end inside the
     * shipment, or a shipment end inside the range. Example with range 100 to 200: 50 to 250
     * matches because 100 lies inside it, and 120 to 180 matches because its start lies in the
     * range.
     */
    public List<Shipment> GetShipmentsForADay2(int driverId, String order, long fromDate, long toDate) {
        List<Shipment> shipments = new ArrayList<Shipment>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            String query = "SELECT * FROM shipment s INNER JOIN header h ON s.hosHeaderId = h.hosHeaderId"
                    + " WHERE (h.hosDriverId = " + String.valueOf(driverId) + " or h.hosCoDriverId = " + String.valueOf(driverId) + ")";

            query += " and (";

            query += "((" + String.valueOf(fromDate) + " >= s.startTimeStamp and " + String.valueOf(fromDate) + " <= s.endTimeStamp)";
            query += " or (" + String.valueOf(toDate) + " >= s.startTimeStamp and " + String.valueOf(toDate) + " <= s.endTimeStamp)";
            query += ")";

            query += " or ";

            query += "((s.startTimeStamp >=" + String.valueOf(fromDate) + " and s.startTimeStamp <= " + String.valueOf(toDate) + ")";
            query += " or (s.endTimeStamp >= " + String.valueOf(fromDate) + " and s.endTimeStamp <= " + String.valueOf(toDate) + ")";
            query += ")";

            query += ")";

            query += " order by h.timestamp " + order;

            cursor = db.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                do {
                    Shipment shipment = new Shipment();
                    shipment.ConvertToEntity(cursor);
                    shipments.add(shipment);
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }

            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetShipmentsForADay: ", ex.getMessage());
        }

        return shipments;
    }

    /**
     * Lists the driver's or co-driver's shipments whose [startTimeStamp, endTimeStamp] contains
     * eventTimestamp, ends included.
     */
    public List<Shipment> GetShipmentsForEvent(int driverId, String order, long eventTimestamp) {
        List<Shipment> shipments = new ArrayList<Shipment>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            String query = "SELECT * FROM shipment s INNER JOIN header h ON s.hosHeaderId = h.hosHeaderId"
                    + " WHERE (h.hosDriverId = " + String.valueOf(driverId) + " or h.hosCoDriverId = " + String.valueOf(driverId) + ")";

            query += " and s.startTimeStamp <= " + String.valueOf(eventTimestamp) + " and s.endTimeStamp >= " + String.valueOf(eventTimestamp);

            query += " order by h.timestamp " + order;

            cursor = db.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                do {
                    Shipment shipment = new Shipment();
                    shipment.ConvertToEntity(cursor);
                    shipments.add(shipment);
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }

            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetShipmentsForEvent: ", ex.getMessage());
        }

        return shipments;
    }

    /**
     * Lists shipments where driverId drove alone, with hosCoDriverId 0, sorted in the direction
     * order.
     */
    public List<Shipment> GetShipmentsOnlyDriver(int driverId, String order) {
        List<Shipment> shipments = new ArrayList<Shipment>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            String query = "SELECT * FROM shipment s INNER JOIN header h ON s.hosHeaderId = h.hosHeaderId"
                    + " WHERE h.hosDriverId = " + String.valueOf(driverId) + " and h.hosCoDriverId = 0";

            query += " order by h.timestamp " + order;

            cursor = db.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                do {
                    Shipment shipment = new Shipment();
                    shipment.ConvertToEntity(cursor);
                    shipments.add(shipment);
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }

            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetShipmentsOnlyDriver: ", ex.getMessage());
        }

        return shipments;
    }


    /**
     * Reads the mapping for one template, type and subtype; the table has no key, so with repeated
     * rows the loop keeps the last one.
     */
    public TemplateByTypeAndSubtype GetTemplateByTypeSubtype(int templateId, int assetType, int assetSubtypeId)
    {
        Cursor cursor = null;
        TemplateByTypeAndSubtype templateByTypeAndSubtype = null;
        try
        {
            SQLiteDatabase db = this.getReadableDatabase();


            String selectQuery = "select * from templateByTypeSubType where template"
                    + " = " + templateId + " and type = " + assetType
                    + " and subtype = " + assetSubtypeId;

            cursor = db.rawQuery(selectQuery, null);


            if (cursor.moveToFirst()) {
                do {
                    // Keep the last fully converted row if a later one fails
                    TemplateByTypeAndSubtype template = new TemplateByTypeAndSubtype();
                    template.ConvertToEntity(cursor);
                    templateByTypeAndSubtype = template;
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (Exception ex)
        {
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetCustomDVIRTemplateAssetTypeAndSubtype: ", ex.getMessage());
        }
        return templateByTypeAndSubtype;
    }

    // region Transfer
    public List<Transfer> GetTransfers(int hosDriverId)
    {
        // Lists one driver's transfers in transferId order, which is insertion order under
        // AUTOINCREMENT.
        SQLiteDatabase db;
        Cursor cursor = null;
        List<Transfer> result = new ArrayList<Transfer>();
        try
        {
            db = this.getReadableDatabase();
            String selectQuery = "select * from transfer where hosDriverId = " + String.valueOf(hosDriverId) + " order by transferId ASC";
            cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst())
            {
                do
                {
                    Transfer transfer = new Transfer();
                    transfer.ConvertToEntity(cursor);
                    result.add(transfer);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch(Exception ex)
        {
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetTransfers: ", ex.getMessage());
        }
        return result;
    }

    /**
     * Lists the transfers with one motive in insertion order; -1 is the motive column's default.
     */
    public List<Transfer> GetTransfersByMotive(int motive)
    {
        SQLiteDatabase db;
        Cursor cursor = null;
        List<Transfer> result = new ArrayList<Transfer>();
        try
        {
            db = this.getReadableDatabase();
            String selectQuery = "select * from transfer where motive = " + String.valueOf(motive) + " order by transferId ASC";
            cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst())
            {
                do
                {
                    Transfer transfer = new Transfer();
                    transfer.ConvertToEntity(cursor);
                    result.add(transfer);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch(Exception ex)
        {
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetTransfersFromTransferByMotive: ", ex.getMessage());
        }
        return result;
    }

    /**
     * Lists the transfers with one task value in insertion order.
     */
    public List<Transfer> GetTransfersByTypeOfTask(int typeOfTask)
    {
        SQLiteDatabase db;
        Cursor cursor = null;
        List<Transfer> result = new ArrayList<Transfer>();
        try
        {
            db = this.getReadableDatabase();
            String selectQuery = "select * from transfer where task = " + String.valueOf(typeOfTask) + " order by transferId ASC";
            cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst())
            {
                do
                {
                    Transfer transfer = new Transfer();
                    transfer.ConvertToEntity(cursor);
                    result.add(transfer);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch(Exception ex)
        {
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetTransfersByTypeOfTask: ", ex.getMessage());
        }
        return result;
    }
    // endregion

    // region Vehicle Profile
    @SuppressLint("Range")
    public VehicleProfile GetVehicleProfile()
    {
        // Reads the first vehicleProfile row into a VehicleProfile through its positional
        // constructor, whose argument order must match the variables below. The last ECM mileage
        // is rebuilt from its value and millisecond timestamp. Returns null when no profile is
        // stored or the read fails.
        VehicleProfile vehicleRegistration = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            cursor = db.query("vehicleProfile", // a. table
                    new String[]{"*"}, // b. column names
                    null, // c. selections
                    null, // d. selections args
                    null, // e. group by
                    null, // f. having
                    null, // g. order by
                    null); //  h. limit

            if (cursor.moveToFirst()) {
                String tractorNumber = cursor.getString(cursor.getColumnIndex("tractorNumber"));
                String trailerNumber = cursor.getString(cursor.getColumnIndex("trailerNumber"));
                String vinTractor = cursor.getString(cursor.getColumnIndex("tractorVin"));
                String plateTractor = cursor.getString(cursor.getColumnIndex("tractorLicensePlate"));
                String stateTractor = cursor.getString(cursor.getColumnIndex("tractorRegistration"));
                String vinTrailer = cursor.getString(cursor.getColumnIndex("trailerVin"));
                String plateTrailer = cursor.getString(cursor.getColumnIndex("trailerLicensePlate"));
                String stateTrailer = cursor.getString(cursor.getColumnIndex("trailerRegistration"));
                Double visualVehicleMile = cursor.getDouble(cursor.getColumnIndex("visualVehicleMile"));
                Double offsetVehicleMile = cursor.getDouble(cursor.getColumnIndex("offsetVehicleMile"));
                Double ecmVehicleMile = cursor.getDouble(cursor.getColumnIndex("ecmVehicleMile"));
                Double lastVehicleMilesValue = cursor.getDouble(cursor.getColumnIndex("lastVehicleMilesValue"));
                Long lastVehicleMilesTimestamp = cursor.getLong(cursor.getColumnIndex("lastVehicleMilesTimestamp"));
                ECMDoubleValue lastVehicleMIles = new ECMDoubleValue(lastVehicleMilesValue, new Date(lastVehicleMilesTimestamp));
                String trailerNumberDolly = cursor.getString(cursor.getColumnIndex("trailerNumber_2"));
                String vinTrailerDolly = cursor.getString(cursor.getColumnIndex("trailerVin_2"));
                String plateTrailerDolly = cursor.getString(cursor.getColumnIndex("trailerLicensePlate_2"));
                String stateTrailerDolly = cursor.getString(cursor.getColumnIndex("trailerRegistration_2"));
                Integer hosClientId = cursor.getInt(cursor.getColumnIndex("hosClientId"));
                Integer hosAssetId = cursor.getInt(cursor.getColumnIndex("hosAssetId"));
                String trailerNumberReefer = cursor.getString(cursor.getColumnIndex("trailerNumber_3"));
                String vinTrailerReefer = cursor.getString(cursor.getColumnIndex("trailerVin_3"));
                String plateTrailerReefer = cursor.getString(cursor.getColumnIndex("trailerLicensePlate_3"));
                String stateTrailerReefer = cursor.getString(cursor.getColumnIndex("trailerRegistration_3"));
                int homeBaseId = cursor.getInt(cursor.getColumnIndex("hosHomeBaseId"));
                int defaultTemplateId = cursor.getInt(cursor.getColumnIndex("defaultCustomDVIRTemplateId"));
                int isTemplateRestricted = cursor.getInt(cursor.getColumnIndex("isCustomDVIRTemplateRestricted"));
                int hosAssetSubTypeId = cursor.getInt(cursor.getColumnIndex("hosAssetSubTypeId"));
                int fuelType = cursor.getInt(cursor.getColumnIndex("fuelType"));
                vehicleRegistration = new VehicleProfile(tractorNumber, vinTractor, plateTractor, stateTractor,
                        trailerNumber, vinTrailer, plateTrailer, stateTrailer,
                        visualVehicleMile, offsetVehicleMile, ecmVehicleMile, lastVehicleMIles,
                        trailerNumberDolly, vinTrailerDolly, plateTrailerDolly, stateTrailerDolly,
                        hosClientId, hosAssetId,
                        trailerNumberReefer, vinTrailerReefer, plateTrailerReefer, stateTrailerReefer,
                        homeBaseId, defaultTemplateId, isTemplateRestricted,
                        hosAssetSubTypeId, fuelType);
            }
            cursor.close();
        }
        catch(Exception ex)
        {
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetVehicleProfile: ", ex.getMessage());
        }
        return vehicleRegistration;
    }
    // endregion

    public Violation GetViolationByLocalId(int localViolationId)
    {
        // Reads one violation by local id. Values are read by position, following the column order
        // of the violation CREATE statements: localViolationId, hosDriverId, timestamp,
        // violationTimestamp, violationCode, violation, hosViolationId, hosRuleSetId,
        // jurisdictionCode; the Violation constructor receives them in that order.
        Violation violation = null;
        Cursor cursor = null;
        try
        {
            SQLiteDatabase db = this.getReadableDatabase();

            cursor = db.query("violation",
                    new String[] {"*"},
                    "localViolationId= ?",
                    new String[] { String.valueOf(localViolationId) },
                    null,
                    null,
                    "violationTimestamp desc",
                    null);

            if (cursor.moveToFirst()) {
                int LocalViolationId = cursor.getInt(0);
                int HosDriverId = cursor.getInt(1);
                long TimestampFrom = cursor.getLong(2);
                long TimestampTo = cursor.getLong(3);
                int ViolationType = cursor.getInt(4);
                String Comment = cursor.getString(5);
                int DayOfCycleReportId = cursor.getInt(6);
                int HosViolationId = cursor.getInt(7);
                int Flags = cursor.getInt(8);
                violation = new Violation(LocalViolationId, HosDriverId, TimestampFrom, TimestampTo,
                        ViolationType, Comment, DayOfCycleReportId, HosViolationId, Flags);
            }
            cursor.close();
        }
        catch(Exception ex)
        {
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetViolationByLocalId: ", ex.getMessage());
        }
        return violation;
    }

    /**
     * Lists one driver's violations newest violationTimestamp first, read by position in the same
     * column order as GetViolationByLocalId.
     */
    public List<Violation> GetViolations(int hosDriverId)
    {
        List<Violation> violations = new ArrayList<Violation>();

        Cursor cursor = null;
        try
        {
            SQLiteDatabase db = this.getReadableDatabase();
            // Table Name
            String TABLE_VIOLATION = "violation";

            cursor = db.query(TABLE_VIOLATION, // a. table
                    new String[] {"*"}, // b. column names
                    "hosDriverId" + "=?", // c. selections
                    new String[] { String.valueOf(hosDriverId) }, // d. selections args
                    null, // e. group by
                    null, // f. having
                    "violationTimestamp desc", // g. order by
                    null); //  h. limit

            if (cursor.moveToFirst()) {
                do
                {
                    int LocalViolationId = cursor.getInt(0);
                    int HosDriverId = cursor.getInt(1);
                    long TimestampFrom = cursor.getLong(2);
                    long TimestampTo = cursor.getLong(3);
                    int ViolationType = cursor.getInt(4);
                    String Comment = cursor.getString(5);
                    int DayOfCycleReportId = cursor.getInt(6);
                    int HosViolationId = cursor.getInt(7);
                    int Flags = cursor.getInt(8);
                    Violation violation = new Violation(LocalViolationId, HosDriverId, TimestampFrom, TimestampTo,
                            ViolationType, Comment, DayOfCycleReportId, HosViolationId, Flags);
                    violations.add(violation);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch(Exception ex)
        {
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetViolations: ", ex.getMessage());
        }
        return violations;
    }

    /**
     * Lists the driver's violations whose violationTimestamp is at or after timestampFrom, newest
     * first, read by position.
     */
    public ArrayList<Violation> GetViolationsByTimestamp(int hosDriverId, long timestampFrom)
    {
        ArrayList<Violation> violations = new ArrayList<Violation>();
        Cursor cursor = null;
        try
        {
            SQLiteDatabase db = this.getReadableDatabase();
            // Table Name
            String TABLE_VIOLATION = "violation";

            cursor = db.query(TABLE_VIOLATION, // a. table
                    new String[] {"*"}, // b. column names
                    "hosDriverId" + "=?" + " AND violationTimestamp" + ">=?", // c. selections
                    new String[] { String.valueOf(hosDriverId), String.valueOf(timestampFrom) }, // d. selections args
                    null, // e. group by
                    null, // f. having
                    "violationTimestamp desc", // g. order by
                    null); //  h. limit

            if (cursor.moveToFirst()) {
                do
                {
                    int LocalViolationId = cursor.getInt(0);
                    int HosDriverId = cursor.getInt(1);
                    long TimestampFrom = cursor.getLong(2);
                    long TimestampTo = cursor.getLong(3);
                    int ViolationType = cursor.getInt(4);
                    String Comment = cursor.getString(5);
                    int DayOfCycleReportId = cursor.getInt(6);
                    int HosViolationId = cursor.getInt(7);
                    int Flags = cursor.getInt(8);
                    Violation violation = new Violation(LocalViolationId, HosDriverId, TimestampFrom, TimestampTo,
                            ViolationType, Comment, DayOfCycleReportId, HosViolationId, Flags);
                    violations.add(violation);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch(Exception ex)
        {
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetViolations: ", ex.getMessage());
        }
        return violations;
    }

    /**
     * Counts one driver's violations through getCount.
     */
    public int GetViolationsCount(int hosDriverId)
    {
        int count = 0;
        Cursor cursor = null;
        try
        {
            SQLiteDatabase db = this.getReadableDatabase();
            // Table Name
            String TABLE_VIOLATION = "violation";

            String selectQuery = "SELECT * FROM " + TABLE_VIOLATION + " WHERE hosDriverId = " + String.valueOf(hosDriverId);
            cursor = db.rawQuery(selectQuery, null);
            count = cursor.getCount();
            cursor.close();
        }
        catch(Exception ex)
        {
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetViolationsCount: ", ex.getMessage());
        }
        return count;
    }

    //region Update Methods
    public void UpdateAsset(Asset asset)
    {
        // Rewrites the asset row with the same assetId using ConvertToValues; a missing row is not
        // created, since update changes 0 rows and that count is not checked.
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();

            // 2. create ContentValues to add key "column"/value
            ContentValues values = asset.ConvertToValues();

            // 3. updating row
            int i = db.update("assets", //table
                values, // column/value
                "assetId=?",
                new String[] { String.valueOf(asset.getAssetId()) });
        }
        catch(Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddAsset: ", ex.getMessage());
        }
    }

    /**
     * Rewrites every hosAssetSubTypes row with this subtype id, in every language; the values come
     * from ConvertToValues, so the language stored there also goes to all of them.
     */
    public void UpdateAssetSubtype(AssetSubtype subtype)
    {
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();

            // 2. create ContentValues to add key "column"/value
            ContentValues values = subtype.ConvertToValues();

            // 3. updating row
            int i = db.update("hosAssetSubTypes", //table
                    values, // column/value
                    "hosAssetSubTypeId=?",
                    new String[] { String.valueOf(subtype.getSubtypeId()) });
        }
        catch(Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddAssetSubtype: ", ex.getMessage());
        }
    }

    /**
     * Rewrites every coDriver row with this hosDriverId.
     */
    public void UpdateCoDriver(CoDriverReport coDriverReport)
    {
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();

            // 2. create ContentValues to add key "column"/value
            ContentValues values = coDriverReport.ConvertToValues();

            // 3. updating row
            int i = db.update("coDriver", //table
                    values, // column/value
                    "hosDriverId=?",
                    new String[] { String.valueOf(coDriverReport.getHosDriverId()) });
        }
        catch(Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.UpdateCoDriver: ", ex.getMessage());
        }
    }

    /**
     * Rewrites every customItem row with this itemId.
     */
    public void UpdateCustomDVIRItem(CustomDVIRItem customDVIRItem)
    {
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = customDVIRItem.ConvertToValues();
            int i = db.update("customItem",
                    values,
                    "itemId= ? ",
                    new String[] { String.valueOf(customDVIRItem.getItemId()) });
        }
        catch(Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.UpdateCustomDVIRItem: ", ex.getMessage());
        }
    }

    /**
     * Rewrites every template row with this id.
     */
    public void UpdateCustomDVIRTemplate(CustomDVIRTemplate item)
    {
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = item.ConvertToValues();
            int i = db.update("customDVIRTemplate", //table
                    values, // column/value
                    "customDVIRTemplateId=?",
                    new String[] { String.valueOf(item.getTemplateId()) });
        }
        catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.UpdateCustomDVIRTemplate: ", ex.getMessage());
        }
    }

    /**
     * Rewrites the DVIR report row with its local DVIRReportId; failures are swallowed without a
     * report.
     */
    public void UpdateDVIRReport(ReportService reportService)
    {
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = reportService.ConvertToValues();
            int i = db.update("dvirReport", //table
                // column/value
                values,
                "DVIRReportId=?",
                new String[] { String.valueOf(reportService.getLocalDVIRReportId()) });
        }
        catch(Exception ex)
        {

        }
    }

    /**
     * Rewrites the document matched by its local key.
     */
    public void UpdateDocument(modelClasses.document.Document document)
    {
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = document.ConvertToValues();
            int i = db.update("table_document", //table
                    values, // column/value
                    "localDocumentId=?",
                    new String[] { String.valueOf(document.getLocalDocumentId()) });
        }
        catch(Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.UpdateDocument: ", ex.getMessage());
        }
    }

    /**
     * Rewrites the document matched by its server id; with id 0 every document still at that
     * default is overwritten with the same values.
     */
    public void UpdateDocumentByHOSDocumentId(modelClasses.document.Document document)
    {
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = document.ConvertToValues();
            int i = db.update("table_document", //table
                    values, // column/value
                    "hosDocumentId=?",
                    new String[] { String.valueOf(document.getHosDocumentId()) });
        }
        catch(Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.UpdateDocument: ", ex.getMessage());
        }
    }

    /**
     * Rewrites the driver row with this hosDriverId; a driver not stored is not added.
     */
    public void UpdateDriver(Driver driver)
    {
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();

            // 2. create ContentValues to add key "column"/value
            ContentValues values = driver.ConvertToValues();

            // 3. updating row
            int i = db.update("driver", //table
                values, // column/value
                "hosDriverId=?",
                new String[] { String.valueOf(driver.getHosDriverId()) });
        }
        catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.UpdateDriver: ", ex.getMessage());
        }
    }

    /**
     * Rewrites the driver's accumulator row.
     */
    public void UpdateDriverAcum(DriverAcum driverAcum)
    {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            // 2. create ContentValues to add key "column"/value
            ContentValues values = driverAcum.ConvertToValues();

            // 3. updating row
            int i = db.update("driverAcum", //table
                values, // column/value
                "hosDriverId=?",
                new String[] { String.valueOf(driverAcum.getHosDriverId()) });
        }
        catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.UpdateDriverAcum: ", ex.getMessage());
        }
    }

    /**
     * The update has no WHERE clause, so every ecmLinkUpgrade row gets these values.
     */
    public void UpdateECMLinkUpgrade(ECMLinkUpgrade ecmLinkUpgrade)
    {
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = ecmLinkUpgrade.ConvertToValues();
            db.update("ecmLinkUpgrade", //table
                    contentValues, // column/value
                    null,
                    null);
        }
        catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.UpdateECMLinkUpgrade: ", ex.getMessage());
        }
    }

    /**
     * Matches on hosHeaderId only, so every event attached to that header receives the same
     * values.
     */
    public void UpdateEvent(Event event)
    {
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();

            // 2. create ContentValues to add key "column"/value
            ContentValues values = event.ConvertToValues();

            // 3. updating row
            int i = db.update("event", //table
                values, // column/value
                "hosHeaderId=?",
                new String[] { String.valueOf(event.getHosHeaderId()) });
        }
        catch (Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.UpdateDutyStatus: ", ex.getMessage());
        }
    }

    /**
     * Rewrites the receipt matched by its local fuelReceiptId.
     */
    public void UpdateFuelReceipt(FuelReceipt fuelReceipt)
    {
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = fuelReceipt.ConvertToValues();
            int i = db.update("fuelReceipt", //table
                values, // column/value
                "fuelReceiptId=?",
                new String[] { String.valueOf(fuelReceipt.getLocalFuelReceiptId()) });
        }
        catch(Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.UpdateFuelReceipt: ", ex.getMessage());
        }
    }

    /**
     * Rewrites the header with this hosHeaderId using ConvertToHeaderValues, the same conversion
     * AddHeader uses.
     */
    public void UpdateHeader(Header header)
    {
        try
        {
            SQLiteDatabase database = this.getWritableDatabase();

            // 2. create ContentValues to add key "column"/value
            ContentValues contentValues = header.ConvertToHeaderValues();

            // 3. updating row
            database.update("header", // table
                    contentValues, // column/value
                    "hosHeaderId= ?",
                    new String[] { String.valueOf(header.getHosHeaderId()) });
        }
        catch(Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.UpdateHeaderHeaderId: ", ex.getMessage());
        }
    }

    /**
     * Rewrites the home base with this id.
     */
    public void UpdateHomeBase(HomeBase item)
    {
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = item.ConvertToValues();
            int i = db.update("table_home_base", //table
                    values, // column/value
                    "hosHomeBaseId=?",
                    new String[] { String.valueOf(item.getHomeBaseId())});
        } catch(Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.UpdateHomeBase: ", ex.getMessage());
        }
    }

    /**
     * Rewrites the client with this hosClientId.
     */
    public void UpdateHosClient(HosClient hosClient)
    {
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();

            // 2. create ContentValues to add key "column"/value
            ContentValues values = hosClient.ConvertToValues();

            // 3. updating row
            int i = db.update("hosClient", //table
                    values, // column/value

                    "hosClientId=?",
                    new String[] { String.valueOf(hosClient.getHosClientId()) });
        }
        catch(Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.UpdateHosClient: ", ex.getMessage());
        }
    }

    /**
     * Sets only hosDVIRReportId on the local report, leaving its other columns as they are;
     * failures are swallowed.
     */
    public void UpdateHosDVIRReportId(ReportService reportService)
    {
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("hosDVIRReportId", reportService.getHosDVIRReportId());
            // 3. updating row
            int i = db.update("dvirReport", //table
                    values, // column/value
                    "DVIRReportId=?",
                    new String[] { String.valueOf(reportService.getLocalDVIRReportId()) });

        }
        catch(Exception ex)
        {

        }
    }

    /**
     * Sets only FileStatus on the local report; a value of 2 takes it out of
     * GetDVIRReportsForUpload. Failures are swallowed.
     */
    public void UpdateHosDVIRReportStatus(ReportService reportService)
    {
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("FileStatus", reportService.getStatus());
            // 3. updating row
            int i = db.update("dvirReport", //table
                    values, // column/value
                    "DVIRReportId=?",
                    new String[] { String.valueOf(reportService.getLocalDVIRReportId()) });

        }
        catch(Exception ex)
        {

        }
    }

    /**
     * Rewrites every shipment attached to this header.
     */
    public void UpdateShipment(Shipment shipment)
    {
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();

            // 2. create ContentValues to add key "column"/value
            ContentValues values = shipment.ConvertToValues();

            // 3. updating row
            int i = db.update("shipment", //table
                values, // column/value
                "hosHeaderId=?",
                new String[] { String.valueOf(shipment.getHosHeaderId()) });
        }
        catch(Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.UpdateShipment: ", ex.getMessage());
        }
    }

    /**
     * Rewrites the transfer matched by transferId; transferId is put back with its own value, so
     * the key does not change.
     */
    public void UpdateTransfer(Transfer transfer)
    {
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            // 2. create ContentValues to add key "column"/value
            ContentValues values = new ContentValues();
            values.put("transferId", transfer.getTransferId());
            values.put("hosDriverId", transfer.getHosDriverId());
            values.put("mobileId", transfer.getMobileId());
            values.put("data", transfer.getData());
            values.put("motive", transfer.getMotive());
            values.put("timestamp", transfer.getTimestamp());
            values.put("task", transfer.getTask());
            // 3. updating row
            int i = db.update("transfer", //table
                    values, // column/value
                    "transferId = ?",
                    new String[] { String.valueOf(transfer.getTransferId()) });
        }
        catch(Exception ex)
        {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.UpdateTransfer: ", ex.getMessage());
        }
    }
    // endregion


    public void UpdateViolation(Violation v){
        // Both keys must match, so a row stored under a different hosDriverId is left untouched
        // even when its local id is the same.
        try {
            // The column values come from v, which also supplies the two key values used below.
            ContentValues values = v.ConvertToValues();
            SQLiteDatabase db = getWritableDatabase();
            String where = "hosDriverId= ? and localViolationId= ?";
            String[] whereArgs = new String[]{String.valueOf(v.getHosDriverId()), String.valueOf(v.getLocalViolationId())};
            db.update("violation", values, where, whereArgs);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.UpdateViolation: ", e.getMessage());
        }
    }

    /**
     * Lists the driver's events of every type except ENGINE_ON_OFF and DIAGNOSTIC, in stored
     * order; failures are not reported.
     */
    public List<Event> getDriverEventsToDelete(int driverId) {
        List<Event> events = new ArrayList();
        String query;
        SQLiteDatabase db;
        Cursor c = null;
        try {
            db = getReadableDatabase();
            query = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId"
                    + " Where eventType not in (" + EventType.ENGINE_ON_OFF.ordinal()
                    +"," + EventType.DIAGNOSTIC.ordinal() + ") and hosDriverId"
                    + " = " + String.valueOf(driverId);
            c = db.rawQuery(query, null);
            if (c.moveToFirst()) {
                do {
                    Event event = new Event();
                    event.ConvertToEntity(c);
                    events.add(event);
                } while (c.moveToNext());
            }
            c.close();
        }
        catch (Exception ex) {
            if (c!=null) c.close();
        }
        return events;
    }

    /**
     * Lists the events of every identified driver, hosDriverId other than 0, excluding
     * ENGINE_ON_OFF and DIAGNOSTIC types; failures are not reported.
     */
    public List<Event> getDriverEventsToDeleteInLogin() {
        List<Event> events = new ArrayList();
        String query;
        SQLiteDatabase db;
        Cursor c = null;
        try {
            db = getReadableDatabase();
            query = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId"
                    + " Where eventType not in (" + EventType.ENGINE_ON_OFF.ordinal()
                    +"," + EventType.DIAGNOSTIC.ordinal() + ") and hosDriverId"
                    + "!= 0";
            c = db.rawQuery(query, null);
            if (c.moveToFirst()) {
                do {
                    Event event = new Event();
                    event.ConvertToEntity(c);
                    events.add(event);
                } while (c.moveToNext());
            }
            c.close();
        }
        catch (Exception ex) {
            if (c!=null) c.close();
        }
        return events;
    }

    /**
     * Lists the events at or before timestamp that are either unidentified (driver 0) or of a type
     * whose ordinal is ENGINE_ON_OFF's or above; failures are not reported.
     */
    public List<Event> getELDEventsToDeleteInLogin(long timestamp) {
        List<Event> events = new ArrayList();
        String query;
        SQLiteDatabase db;
        Cursor c = null;
        try {
            db = getReadableDatabase();
            query = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId"
                    + " Where (eventType >= " + EventType.ENGINE_ON_OFF.ordinal()
                    + " or hosDriverId = 0 ) and timestamp <= "
                    + String.valueOf(timestamp);
            c = db.rawQuery(query, null);
            if (c.moveToFirst()) {
                do {
                    Event event = new Event();
                    event.ConvertToEntity(c);
                    events.add(event);
                } while (c.moveToNext());
            }
            c.close();
        }
        catch (Exception ex) {
            if (c!=null) c.close();
        }
        return events;
    }

    /**
     * Tells whether the driver, or the co-driver when coDriverId is not 0, has any event on this
     * tractor, matched by number and dashless VIN. A failure, including a null tractorVin, returns
     * false.
     */
    public Boolean getExistDriversInCurrentCMV(int hosDriverId, int hosCoDriverId, String tractorNumber, String tractorVin) {
        Boolean exists = false;
        String query;
        SQLiteDatabase db;
        Cursor c = null;
        try {
            db = getReadableDatabase();
            query = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId"
                    + " Where (hosDriverId = " + String.valueOf(hosDriverId);
            if (hosCoDriverId != 0) query += " or hosDriverId = " + String.valueOf(hosCoDriverId);
            // tractor number and VIN are bound as arguments; dashes are ignored when comparing the VIN
            query += ") and tractorNumber = ?"
                    + " and Replace(tractorVin, '-','') = ?";
            c = db.rawQuery(query, new String[]{tractorNumber, tractorVin.replace("-", "")});
            if (c.getCount() > 0)
                exists = true;
            c.close();
        }
        catch (Exception ex) {
            if (c!=null) c.close();
        }
        return exists;
    }

    /**
     * Returns the driver's oldest event of any status or type, or null.
     */
    public Event getFirstEvent(int hosDriverId) {
        Event event = null;
        String query;
        SQLiteDatabase db;
        Cursor c = null;
        try {
            db = getReadableDatabase();
            query = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId"
                    + " Where hosDriverId = "
                    + String.valueOf(hosDriverId);
            query += " order by timestamp ASC LIMIT 1";
            c = db.rawQuery(query, null);
            if (c.moveToFirst()) {
                event = new Event();
                event.ConvertToEntity(c);
            }
            c.close();
        }
        catch (Exception ex) {
            if (c!=null) c.close();
        }
        return event;
    }

    /**
     * Tells whether tableName has a column named fieldName. Selecting one row is enough, since the
     * cursor knows its column names even when the table is empty; a missing table throws, which is
     * caught, so the answer is false. The upgrade steps use it to skip an ALTER for a column that
     * is already there.
     */
    public boolean isFieldExist(SQLiteDatabase db, String tableName, String fieldName)
    {
        boolean isExist = false;
        Cursor res = null;
        try
        {
            res = db.rawQuery( "Select * from "+tableName+" limit 1", null );
            int colIndex = res.getColumnIndex(fieldName);
            if(colIndex!=-1){
                isExist = true;
            }
        }
        catch (Exception e) {}
        finally {
            try {
                if (res != null)res.close();
            }
            catch (Exception e){}
        }
        return isExist;
    }

    /**
     * Builds the whole current schema on a new file, or during upgrade step 24: it first drops the
     * listed tables, then creates each one with its full column set, then seeds dtcFMI and
     * hosAssetSubTypes through the passed database. Everything runs in one try block, so the first
     * CREATE that fails stops the rest, and the tables after it are missing.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        DropTables(sqLiteDatabase);

        try {
            String query;

            query = "CREATE TABLE header ("
                    + "hosHeaderId integer PRIMARY KEY AUTOINCREMENT, "
                    + "mobileId text not null, "
                    + "hosClientId integer, "
                    + "timestamp integer, "
                    + "hosDriverId integer, "
                    + "hosCoDriverId integer, "
                    + "tractorNumber text, "
                    + "tractorPlate text default '', "
                    + "trailerNumber text, "
                    + "trailerPlate text default '', "
                    + "tractorVin text, "
                    + "city text, "
                    + "state text, "
                    + "latitude text not null, "
                    + "longitude text not null, "
                    + "vehicleMiles double default 0, "
                    + "type integer, "
                    + "visualVehicleMile double default 0, "
                    + "offsetVehicleMile double default 0, "
                    + "trailer2Number text default '', "
                    + "trailer2Plate text default '', "
                    + "hosEventId integer default 0 ,"
                    + "hosAssetId integer default 0 ,"
                    + "hosHomeBaseId integer default 0 "
                    + ")";

            sqLiteDatabase.execSQL(query);

            query = "CREATE TABLE event ("
                    + "hosHeaderId integer, "
                    + "oldDriverStatus text, "
                    + "newDriverStatus text, "
                    + "verifiedTime integer default 0, "
                    + "clientData0 integer default 0, "
                    + "clientData1 integer default 0, "
                    + "eventSequenceId integer, "
                    + "eventStatus integer, "
                    + "eventOrigin integer, "
                    + "eventType integer, "
                    + "eventCode integer, "
                    + "elapsedEngineHours double not null default 0, "
                    + "distanceLastCoordinates real, "
                    + "driverLocationDesc text, "
                    + "drivenMiles double default 0, "
                    + "onAcum integer default 0, "
                    + "dAcum integer default 0, "
                    + "resetType integer default 0, "
                    + "offAcum integer default 0, "
                    + "durationTime integer default 0, "
                    + "onDuty integer default 0, "
                    + "onDuty24H integer default 0, "
                    + "offDuty integer default 0, "
                    + "offDuty24H integer default 0, "
                    + "driving integer default 0, "
                    + "driving24H integer default 0, "
                    + "diagnosticIndicator integer default 0, "
                    + "malFunctionIndicator integer default 0, "
                    + "diagnosticMalFunctionCode text, "
                    + "dataCheckValue text default 00, "
                    + "exemption integer not null default 0, "
                    + "remark text, "
                    + "editedTime integer default 0, "
                    + "adverseConditions integer default 0, "
                    + "offAcumUSA double default 0, "
                    + "rightOffDuty double default 0, "
                    + "offDutyTimeDeferred integer not null default 0, "
                    + "hosRuleSetId integer not null default 0, "
                    + "jurisdictionCode integer not null default 0, "
                    + "hosEventReferenceId integer not null default 0, "
                    + "additionalData text not null default '' "
                    + ")";

            sqLiteDatabase.execSQL(query);

            query = "CREATE TABLE shipment ("
                    + "hosHeaderId integer, "
                    + "originalTimestamp integer not null, "
                    + "startTimeStamp integer not null,"
                    + "endTimeStamp integer not null,"
                    + "shipperName text not null,"
                    + "shipmentNumber text not null,"
                    + "comodity text not null,"
                    + "action integer not null, "
                    + "lastModified long not null default 0, "
                    + "pickupTimestamp long not null default 0, "
                    + "pickupBayAssignment text not null, "
                    + "pickupRecommendedParking text not null, "
                    + "pickupNotes text not null, "
                    + "deliveryTimestamp long not null default 0, "
                    + "deliveryBayAssignment text not null, "
                    + "deliveryRecommendedParking text not null, "
                    + "deliveryNotes text not null, "
                    + "description text not null)";

            sqLiteDatabase.execSQL(query);

            query = "CREATE TABLE driverAcum ("
                    + "hosDriverId integer PRIMARY KEY, "
                    + "drvShiftAcum real not null default 0, "
                    + "onShiftAcum real not null default 0, "
                    + "onCycleAcum real not null default 0, "
                    + "shiftStartTimestamp integer not null default 0, "
                    + "cycleStartTimestamp integer not null default 0, "
                    + "vioDrvShift integer not null default 0, "
                    + "vioOnShift integer not null default 0, "
                    + "vioOnCycle integer not null default 0, "
                    + "sb8H integer not null default 0, "
                    + "sbSplitDuration real not null default 0, "
                    + "sbSplitTimestamp integer not null default 0, "
                    + "offSplit integer not null default 0, "
                    + "offSplitTimestamp integer not null default 0, "
                    + "vioBreak integer not null default 0, "
                    + "lastBreakTimestamp integer not null default 0, "
                    + "deferralDay integer not null default 0, "
                    + "deferralTimestamp integer not null default 0, "
                    + "drvDailyAcum real not null default 0, "
                    + "onDailyAcum real not null default 0, "
                    + "offDailyAcum real not null default 0, "
                    + "sbDailyAcum real not null default 0, "
                    + "sb10HDaily integer not null default 0, "
                    + "off8HDailyAcum real not null default 0, "
                    + "off10HDaily integer not null default 0, "
                    + "off24HTimestamp integer not null default 0, "
                    + "dayStartTimestamp integer not null default 0, "
                    + "vioDrvDaily integer not null default 0, "
                    + "vioOnDaily integer not null default 0, "
                    + "vioShift integer not null default 0, "
                    + "vio24HCycle2 integer not null default 0, "
                    + "vio24Off integer not null default 0, "
                    + "sb8HDaily integer not null default 0, "
                    + "longHaulTimestamp long not null default 0, "
                    + "vioHomeBase integer not null default 0, "
                    + "off2HDailyAcum double not null default 0, "
                    + "offDutyTimeDeferred int not null default 0, "
                    + "puDailyAcum double not null default 0, "
                    + "pu24HTimestamp long not null default 0, "
                    + "vio72Off integer not null default 0, "
                    + "off24HTimestamp2 long not null default 0, "
                    + "off24HTimestamp3 long not null default 0 "
                    + ")";

            sqLiteDatabase.execSQL(query);

            query = "CREATE TABLE driver ("
                    + "hosDriverId integer PRIMARY KEY, "
                    + "hosClientId integer not null, "
                    + "hosUserName text not null, "
                    + "hosPassword text not null, "
                    + "firstName text not null, "
                    + "lastName text not null, "
                    + "ruleSet integer not null, "
                    + "ruleSetName text not null, "
                    + "timeZone text not null, "
                    + "active integer not null, "
                    + "personalUse integer not null, "
                    + "yardMove integer not null, "
                    + "exemption integer not null, "
                    + "startedLogin integer not null, "
                    + "licenseState text not null, "
                    + "licenseNumber text not null, "
                    + "logged integer not null, "
                    + "distanceUnitCode integer not null default 1, "
                    + "fuelUnitCode integer not null default 1, "
                    + "eldOperatingMode integer not null default 0, "
                    + "starting24hTime integer not null default 0, "
                    + "adverseConditions integer default 0, "
                    + "ruleSetTimestamp long default 0, "
                    + "wifi int default 0, "
                    + "homeBaseAddress text not null default '', "
                    + "homeBaseLatitude double not null default 0, "
                    + "homeBaseLongitude double not null default 0, "
                    + "homeBaseName text not null default '' ,"
                    + "allowExemptionSelection integer not null default 0 , "
                    + "jurisdictionCode integer not null default 0 , "
                    + "reasonExemption text not null default '' , "
                    + "canadaEnabled integer not null default 0 ,"
                    + "takeDVIRPhotoEnabled integer not null default 1 ,"
                    + "dvirAccess integer not null default 1 ,"
                    + "shortHaul integer not null default 0 , "
                    + "shortHaulTimestamp long not null default 0 , "
                    + "hosAccountId integer not null default 0 ,"
                    + "hosHomeBaseId integer not null default 0 "
                    + ")";

            sqLiteDatabase.execSQL(query);

            query = "CREATE TABLE violation ("
                    + "localViolationId INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "hosDriverId integer not null, "
                    + "timestamp integer not null,"
                    + "violationTimestamp integer not null, "
                    + "violationCode integer not null, "
                    + "violation text not null, "
                    + "hosViolationId integer not null default 0,"
                    + "hosRuleSetId integer not null default 0,"
                    + "jurisdictionCode integer not null default 3"
                    + ")";
            sqLiteDatabase.execSQL(query);

            query = "CREATE TABLE notification ("
                    + "hosDriverId integer not null, "
                    + "occurrenceTime integer not null, "
                    + "subject text not null, "
                    + "body text not null"
                    + ")";
            sqLiteDatabase.execSQL(query);

            query = "CREATE TABLE schedule ("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "type INTEGER not null, "
                    + "hosDriverId integer not null, "
                    + "occurrenceTime integer not null,"
                    + "timestamp integer not null, "
                    + "subject text not null, "
                    + "body text not null"
                    + ")";
            sqLiteDatabase.execSQL(query);

            query = "CREATE TABLE transfer ("
                    + "transferId INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "hosDriverId integer,"
                    + "mobileId text,"
                    + "data text not null,"
                    + "motive integer not null default -1,"
                    + "timestamp integer not null default 0,"
                    + "task integer not null default 0"
                    + ")";
            sqLiteDatabase.execSQL(query);

            query = "CREATE TABLE vehicleProfile ("
                    + "tractorNumber text not null, "
                    + "trailerNumber text not null, "
                    + "tractorLicensePlate text not null default '', "
                    + "tractorRegistration text not null default '', "
                    + "trailerVin text not null default '', "
                    + "trailerLicensePlate text not null default '', "
                    + "trailerRegistration text not null default '', "
                    + "tractorVin text not null,"
                    + "visualVehicleMile double default 0,"
                    + "offsetVehicleMile double default 0,"
                    + "ecmVehicleMile double default 0,"
                    + "lastVehicleMilesValue double default 0,"
                    + "lastVehicleMilesTimestamp long default 0,"
                    + "trailerNumber_2 text default '',"
                    + "trailerVin_2 text  default '',"
                    + "trailerLicensePlate_2 text default '',"
                    + "trailerRegistration_2 text default '',"
                    + "hosClientId integer not null default 0,"
                    + "hosAssetId integer not null default 0 ,"
                    + "trailerNumber_3 text default '',"
                    + "trailerVin_3 text  default '',"
                    + "trailerLicensePlate_3 text default '',"
                    + "trailerRegistration_3 text default '',"
                    + "hosHomeBaseId integer not null default 0, "
                    + "defaultCustomDVIRTemplateId integer not null default 0, "
                    + "isCustomDVIRTemplateRestricted integer not null default 0, "
                    + "hosAssetSubTypeId integer not null default 0, "
                    + "fuelType integer not null default 0 "
                    + ")";
            sqLiteDatabase.execSQL(query);

            query = "CREATE TABLE eld ("
                    + "operatingMode integer not null, "
                    + "configured integer default 0, "
                    + "language text, "
                    + "mobileId text, "
                    + "odometer_delta text, "
                    + "device_address text, "
                    + "log_ecm_data integer default 0, "
                    + "automatic_location integer default 0, "
                    + "device_name text, "
                    + "version_app integer default 0, "
                    + "version_timestamp long default 0, "
                    + "forceECMLinkConnection integer not null default 0, "
                    + "last_sequence_id integer not null default 0"
                    + ")";
            sqLiteDatabase.execSQL(query);

            query = "CREATE TABLE ecmLinkUpgrade ("
                    + "checkTimestamp integer default 0,"
                    + "numberTries integer default 0,"
                    + "upgradeAvailable integer default 0"
                    + ")";
            sqLiteDatabase.execSQL(query);

            query = "CREATE TABLE dvirReport("
                    + "DVIRReportId INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "hosDriverId integer not null default 0,"
                    + "timestamp integer not null default 0,"
                    + "PDFFileName text not null default '',"
                    + "tractorNumber text not null default '',"
                    + "trailerNumber text not null default '',"
                    + "Condition integer not null default 0,"
                    + "remark text not null default '',"
                    + "AppVersion text not null default '',"
                    + "FileStatus integer not null default 0,"
                    + "WifiOnly integer not null default 0,"
                    + "PDFFileNameFull text not null default '',"
                    + "hosAssetId integer not null default 0,"
                    + "hosClientId integer not null default 0,"
                    + "hosClientTimeZoneId integer not null default 0,"
                    + "firstName text not null default '',"
                    + "lastName text not null default '',"
                    + "DefectiveItems text not null default '',"
                    + "ReportType integer not null default 1,"
                    + "ReportProgress integer not null default 2,"
                    + "TimeElapsed integer not null default 0 ,"
                    + "LastInspector integer not null default 1,"
                    + "formTemplate text not null default '',"
                    + "additionalDataReport text not null default '',"
                    + "hosDVIRReportId integer not null default 0"
                    + ")";
            sqLiteDatabase.execSQL(query);

            query = "CREATE TABLE dtcReport ("
                    + "dtcReportId INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "timestamp integer not null default 0,"
                    + "hosClientId integer not null default 0,"
                    + "hosDriverId integer not null default 0,"
                    + "hosCoDriverId integer not null default 0,"
                    + "tractorNumber text not null default '',"
                    + "tractorVin text not null default '',"
                    + "busType integer not null default 0"
                    + ")";
            sqLiteDatabase.execSQL(query);

            query = "CREATE TABLE dtcCodeReport ("
                    + "dtcReportId integer not null,"
                    + "dtcCode text not null default '',"
                    + "dtcCodeName text not null default '',"
                    + "dtcFMIId integer not null default -1,"
                    + "dtcFMIDesc text not null default '',"
                    + "dtcCount integer not null default 0,"
                    + "timestamp long not null default 0"
                    + ")";
            sqLiteDatabase.execSQL(query);

            query = "CREATE TABLE dtcFMI ("
                    + "dtcFMIId INTEGER PRIMARY KEY,"
                    + "dtcFMIDesc text not null default ''"
                    + ")";
            sqLiteDatabase.execSQL(query);

            query = "CREATE TABLE assets ("
                    + "assetId integer PRIMARY KEY, "
                    + "hosClientId integer not null, "
                    + "number text, "
                    + "vin text, "
                    + "plate text, "
                    + "registrationState text, "
                    + "type integer default 0, "
                    + "timestamp integer not null default 0, "
                    + "ecmAddress text not null default '', "
                    + "hosHomeBaseId integer not null default 0, "
                    + "hosAccountId integer not null default 0, "
                    + "defaultCustomDVIRTemplateId integer not null default 0, "
                    + "isCustomDVIRTemplateRestricted integer not null default 0, "
                    + "hosAssetSubTypeId integer not null default 0, "
                    + "fuelType integer not null default 0 "
                    + ")";
            sqLiteDatabase.execSQL(query);

            query = "CREATE TABLE driverCMV ("
                    + "driverId integer PRIMARY KEY AUTOINCREMENT, "
                    + "hosDriverId integer not null, "
                    + "firstName text not null, "
                    + "lastName text not null, "
                    + "lastDrivingTime  long not null default 0 "
                    + ")";
            sqLiteDatabase.execSQL(query);

            query = "CREATE TABLE coDriver ("
                    + "driverId integer PRIMARY KEY AUTOINCREMENT, "
                    + "hosDriverId integer not null, "
                    + "hosUserName text not null, "
                    + "firstName text not null, "
                    + "lastName text not null "
                    + ")";
            sqLiteDatabase.execSQL(query);

            query = "CREATE TABLE hosTransfer ("
                    + "hostTransferId integer PRIMARY KEY, "
                    + "hosDriverId integer not null default 0, "
                    + "type integer not null default 0, "
                    + "jsonData text not null default '', "
                    + "status integer not null default 0 "
                    + ")";
            sqLiteDatabase.execSQL(query);

            query = "CREATE TABLE hosClient ("
                    + "hosClientId integer PRIMARY KEY, "
                    + "carrierName text not null default '', "
                    + "carrierId text not null default '', "
                    + "carrierAddress text not null default '', "
                    + "dtcCodes integer not null default 0 ,"
                    + "ecmAutomatic integer not null default 0 ,"
                    + "forceVehicleSelection integer not null default 0 ,"
                    + "forceECMLinkConnection integer not null default 0 , "
                    + "timeZone integer not null default 0 , "
                    + "canadaEnabled integer not null default '0' ,"
                    + "workOrderEnabled integer not null default '0' "
                    + ")";
            sqLiteDatabase.execSQL(query);

            query = "CREATE TABLE table_home_base ("
                    + "hosHomeBaseId integer PRIMARY KEY AUTOINCREMENT, "
                    + "homeBaseName text not null default '', "
                    + "homeBaseLatitude double not null default 0 , "
                    + "homeBaseLongitude double not null default 0 , "
                    + "homeBaseAddress text not null default ''"
                    + ")";
            sqLiteDatabase.execSQL(query);

            query = "CREATE TABLE table_document ("
                    + "localDocumentId integer PRIMARY KEY AUTOINCREMENT, "
                    + "hosDocumentId integer not null default 0, "
                    + "documentType integer not null default 7, "
                    + "referenceNumber text not null default '', "
                    + "notes text not null default '', "
                    + "fileName text not null default '', "
                    + "timestamp long not null default 0, "
                    + "hosDriverId integer not null default 0, "
                    + "location text not null default '', "
                    + "hosClientId integer not null default 0, "
                    + "hosAccountId integer not null default 0, "
                    + "latitude double not null default 0, "
                    + "longitude double not null default 0, "
                    + "file text not null default '', "
                    + "status integer not null default 0, "
                    + "canEdit integer not null default 1, "
                    + "serverTimestamp long not null default 0, "
                    + "documentOrigin integer not null default 0, "
                    + "filePath text not null default '' "
                    + ")";
            sqLiteDatabase.execSQL(query);

            query = "CREATE TABLE fuelReceipt ("
                    + "fuelReceiptId integer PRIMARY KEY AUTOINCREMENT, "
                    + "hosFuelReceiptId integer not null default 0, "
                    + "mobileId text not null default '', "
                    + "timestamp long not null default 0, "
                    + "hosClientId integer not null default 0 , "
                    + "hosAccountId integer not null default 0 , "
                    + "hosDriverId integer not null default 0, "
                    + "hosCoDriverId integer not null default 0, "
                    + "tractorNumber text not null default '',"
                    + "tractorVin text not null default '' ,"
                    + "hosAssetId integer not null default 0 ,"
                    + "vehicleMiles double not null default 0 , "
                    + "address text not null default '' ,"
                    + "city text not null default '' ,"
                    + "state text not null default '' ,"
                    + "latitude double not null default 0 , "
                    + "longitude double not null default 0 , "
                    + "fuelType integer not null default 0 , "
                    + "referenceNumber text not null default '' , "
                    + "fuelPurchased double not null default 0 , "
                    + "fuelExpenses double not null default '0', "
                    + "receipt text not null default '' , "
                    + "notes text not null default '', "
                    + "status integer not null default 0, "
                    + "canEdit integer not null default 0, "
                    + "serverTimestamp long not null default 0, "
                    + "documentOrigin integer not null default 0, "
                    + "filePath text not null default '', "
                    + "fileName text not null default '', "
                    + "gasUnit integer not null default 1, "
                    + "currencyUnit integer not null default 1 "
                    + ")";
            sqLiteDatabase.execSQL(query);

            query = "CREATE TABLE hosAssetSubTypes("
                    + "hosAssetSubTypeId integer not null default 0, "
                    + "hosAssetSubTypeName text not null default '',"
                    + "hosAssetTypeId integer not null default 0,"
                    + "language integer not null default 0"
                    + ")";
            sqLiteDatabase.execSQL(query);

            query = "CREATE TABLE customDVIRTemplate("
                    + "customDVIRTemplateId integer not null default 0, "
                    + "customDVIRTemplateName text not null default '',"
                    + "hosClientId integer not null default 0,"
                    + "hosAccountId integer not null default 0,"
                    + "hosAssetTypeId integer not null default 0,"
                    + "active integer not null default 0,"
                    + "lastUpdate long not null default 0,"
                    + "language integer not null default 0"
                    + ")";
            sqLiteDatabase.execSQL(query);

            query = "CREATE TABLE customItem("
                    + "itemId integer not null default 0,"
                    + "text text not null default '',"
                    + "customDVIRTemplateId integer not null default 0,"
                    + "active integer not null default 0,"
                    + "hosAssetTypeId integer not null default 0,"
                    + "lastUpdate long not null default 0,"
                    + "isMajor integer not null default 0,"
                    + "parentId integer not null default 0"
                    + ")";
            sqLiteDatabase.execSQL(query);

            query = "CREATE TABLE templateByTypeSubType("
                    + "template integer not null default 0,"
                    + "type integer not null default 0,"
                    + "subtype integer not null default 0"
                    + ")";
            sqLiteDatabase.execSQL(query);

            query = "CREATE TABLE templateItemByTypeSubType("
                    + "item integer not null default 0,"
                    + "type integer not null default 0,"
                    + "subtype integer not null default 0"
                    + ")";
            sqLiteDatabase.execSQL(query);

            FillDTCFMITable(sqLiteDatabase);

            FillAssetSubtypesTable(sqLiteDatabase);
        }
        catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.onCreate: ", ex.getMessage());
        }
    }

    /**
     * Calls upgrade once for each version after oldVersion up to newVersion. Example: 44 to 47
     * runs steps 45, 46 and 47 in that order. Each step's exception is caught and reported so
     * later steps still run; SQLiteOpenHelper wraps this call in a transaction and then records
     * newVersion, so a failed step is not retried on the next open.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        if (oldVersion < newVersion) {
            for (int i = oldVersion+1; i <= newVersion; i++) {
                try {
                    upgrade(sqLiteDatabase, i);
                }
                catch (Exception ex) {
                    Utils.SendErrorToFirebaseCrashlytics("MySQLClass.onUpgrade: ", ex.getMessage());
                }
            }
        }
    }
}
