package dataAccess;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import modelClasses.Violation;
import modelClasses.event.Event;
import modelClasses.event.EventType;
import utils.Utils;

/**
 * Owns the local SQLite schema. onCreate builds every table and fills the lookup tables, onUpgrade
 * applies versioned steps, and the query methods read events joined with their headers.
 */
public class MySQLClass extends SQLiteOpenHelper {

    public void UpdateViolation(Violation v){
        try {
            // The column values come from app.cgm, while v supplies only the two key values used
            // below.
            ContentValues values = app.cgm.ConvertToValues();
            SQLiteDatabase db = getWritableDatabase();
            // Only the row matching both the driver id and the local id of v is updated. If none
            // matches, update changes nothing and no error is logged.
            String where = "hosDriverId= ? and localViolationId= ?";
            String[] whereArgs = new String[]{String.valueOf(v.getHosDriverId()), String.valueOf(v.getLocalViolationId())};
            db.update("violation", values, where, whereArgs);
        } catch (Exception e) {
            // Failures are reported and swallowed, so callers never learn whether the update
            // happened.
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.UpdateViolation: ", e.getMessage());
        }
    }

    /**
     * This returns every non-engine, non-diagnostic event for the given driver, across all
     * headers.
     */
    public List<Event> getDriverEventsToDelete(int driverId) {
        List<Event> events = new ArrayList();
        String query;
        SQLiteDatabase db;
        Cursor c = null;
        try {
            db = getReadableDatabase();
            // eventType is compared to enum ordinals, so stored rows depend on the declaration
            // order of EventType. Reordering or inserting constants changes which rows match here
            // and in the queries below.
            query = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId"
                    + " Where eventType not in (" + EventType.ENGINE_ON_OFF.ordinal()
                    +"," + EventType.DIAGNOSTIC.ordinal() + ") and hosDriverId"
                    + " = " + String.valueOf(driverId);
            // hosDriverId and timestamp resolve to header columns because event has no columns
            // with those names. The INNER JOIN drops events whose header row is missing.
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
            // The cursor is closed only here or on the success path. An exception thrown after the
            // close above would close it a second time.
            if (c!=null) c.close();
        }
        // Any exception returns the rows read so far, or an empty list. Callers cannot tell a
        // failure from a driver with no matching events.
        return events;
    }

    /**
     * The method has no parameters and returns events of every driver except driver 0.
     */
    public List<Event> getDriverEventsToDeleteInLogin() {
        List<Event> events = new ArrayList();
        String query;
        SQLiteDatabase db;
        Cursor c = null;
        try {
            db = getReadableDatabase();
            // This is the complement of getELDEventsToDeleteInLogin on the driver side. It takes
            // every non-zero driver and leaves out engine and diagnostic events, which that method
            // picks up together with driver 0.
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
     * The timestamp is compared with the header timestamp, in the same unit that is stored there.
     */
    public List<Event> getELDEventsToDeleteInLogin(long timestamp) {
        List<Event> events = new ArrayList();
        String query;
        SQLiteDatabase db;
        Cursor c = null;
        try {
            db = getReadableDatabase();
            // Every event type whose ordinal is at or above ENGINE_ON_OFF matches, not just that
            // type, as do events with driver 0. The timestamp bound is inclusive.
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
     * The return value is never null, because exists starts false and is only set to true.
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
            // A co-driver id of 0 means there is no co-driver. The OR sits inside the parenthesis
            // opened above, so the tractor conditions apply to both drivers.
            if (hosCoDriverId != 0) query += " or hosDriverId = " + String.valueOf(hosCoDriverId);
            // tractor number and VIN are bound as arguments; dashes are ignored when comparing the VIN
            query += ") and tractorNumber = ?"
                    + " and Replace(tractorVin, '-','') = ?";
            // Dashes are stripped from the argument as well as from the column, so a VIN with or
            // without dashes compares equal. A null tractorVin throws here, and the method returns
            // false.
            c = db.rawQuery(query, new String[]{tractorNumber, tractorVin.replace("-", "")});
            // A single matching event for either driver on this tractor is enough. Any exception
            // also yields false, so false does not prove that no match exists.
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
     * This returns the driver's earliest event with its header columns, or null.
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
            // The order is by header timestamp, oldest first. Events sharing the earliest
            // timestamp come back in no fixed order.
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
        // The result is null when the driver has no events and also when the query fails.
        return event;
    }

    /**
     * This checks the db passed in rather than calling getReadableDatabase, so it can be used from
     * onCreate or onUpgrade. Calling getReadableDatabase or getWritableDatabase from inside those
     * callbacks makes SQLiteOpenHelper throw for recursive access.
     */
    public boolean isFieldExist(SQLiteDatabase db, String tableName, String fieldName)
    {
        boolean isExist = false;
        Cursor res = null;
        try
        {
            // Column names come from the cursor's metadata, so the check also works on an empty
            // table, where LIMIT 1 returns no rows.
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
        // The result is false when the column is absent and also when the query fails, for example
        // when the table does not exist.
        return isExist;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // None of the CREATE TABLE statements below use IF NOT EXISTS. Any table still present
        // when they run makes execSQL throw.
        DropTables(sqLiteDatabase);

        // All tables share one try block, so the first failing statement skips every table after
        // it and both fill steps. onCreate still returns normally, so the helper records the
        // version, and onCreate does not run again for this database file.
        try {
            String query;

            // hosHeaderId is the key that event and shipment rows point to. AUTOINCREMENT keeps
            // ids of deleted headers from being handed out again.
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

            // event has no primary key of its own. Its rows are tied to a header only through
            // hosHeaderId, and nothing in the schema enforces that link.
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

            // long is not an SQLite type name. By SQLite's affinity rules it gets NUMERIC
            // affinity, double gets REAL, and int gets INTEGER.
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

            // There is one row per driver, keyed by hosDriverId, so writing a driver that already
            // exists conflicts rather than adding a second row.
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

            // localViolationId is the local key that UpdateViolation matches on, together with
            // hosDriverId. The jurisdictionCode default here is 3, unlike the 0 used in other
            // tables.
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

            // driverId is a local counter, separate from hosDriverId, which is not unique here.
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

            // The quoted '0' defaults are converted to the integer 0 by the column's integer
            // affinity.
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

            // The quoted '0' default on fuelExpenses is stored as the real value 0 because of the
            // column's affinity.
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

            // These run after every CREATE TABLE because they fill dtcFMI and hosAssetSubTypes,
            // which must already exist.
            FillDTCFMITable(sqLiteDatabase);

            FillAssetSubtypesTable(sqLiteDatabase);
        }
        catch (Exception ex) {
            // The message goes to Crashlytics, but the exception does not propagate, so opening
            // the database still succeeds even when some tables are missing.
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.onCreate: ", ex.getMessage());
        }
    }

    /**
     * Versions are applied one at a time, so each upgrade step only needs to know the schema left
     * by the step before it. For example, oldVersion 5 and newVersion 8 run upgrade for 6, then 7,
     * then 8.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        if (oldVersion < newVersion) {
            // If oldVersion is not lower than newVersion, nothing runs here.
            for (int i = oldVersion+1; i <= newVersion; i++) {
                try {
                    upgrade(sqLiteDatabase, i);
                }
                catch (Exception ex) {
                    // A failing step is logged, and the loop goes on with the next version. The
                    // helper still records newVersion once this method returns, so a step that
                    // failed here is never retried, and later steps may find its changes missing.
                    Utils.SendErrorToFirebaseCrashlytics("MySQLClass.onUpgrade: ", ex.getMessage());
                }
            }
        }
    }

}
