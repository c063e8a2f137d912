package dataAccess;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ecm.data.ECMDoubleValue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import modelClasses.Asset;
import modelClasses.AssetSubtype;
import modelClasses.CoDriverReport;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.ECMLinkUpgrade;
import modelClasses.HomeBase;
import modelClasses.HosClient;
import modelClasses.ReportService;
import modelClasses.Shipment;
import modelClasses.Transfer;
import modelClasses.VehicleProfile;
import modelClasses.Violation;
import modelClasses.document.Document;
import modelClasses.dvir.CustomDVIRItem;
import modelClasses.dvir.CustomDVIRTemplate;
import modelClasses.dvir.TemplateByTypeAndSubtype;
import modelClasses.event.Event;
import modelClasses.event.Header;
import modelClasses.fuelReceipt.FuelReceipt;
import utils.Utils;

/**
 * Every read here reports failures through Crashlytics and never rethrows. List getters then
 * return an empty list and single-row getters return null, so callers cannot tell "no rows" from
 * "query failed".
 */
public class MySQLClass extends SQLiteOpenHelper {

    /**
     * Returns the template row matching all three ids, or null when no row matches or the first
     * row fails to convert.
     */
    public TemplateByTypeAndSubtype GetTemplateByTypeSubtype(int templateId, int assetType, int assetSubtypeId)
    {
        Cursor cursor = null;
        TemplateByTypeAndSubtype templateByTypeAndSubtype = null;
        try
        {
            SQLiteDatabase db = this.getReadableDatabase();


            // All three arguments are ints, so they are concatenated into the SQL as plain decimal
            // literals.
            String selectQuery = "select * from templateByTypeSubType where template"
                    + " = " + templateId + " and type = " + assetType
                    + " and subtype = " + assetSubtypeId;

            cursor = db.rawQuery(selectQuery, null);


            // There is no order by clause, so when several rows match, the one kept is whichever
            // SQLite returns last.
            if (cursor.moveToFirst()) {
                do {
                    // Keep the last fully converted row if a later one fails
                    TemplateByTypeAndSubtype template = new TemplateByTypeAndSubtype();
                    template.ConvertToEntity(cursor);
                    templateByTypeAndSubtype = template;
                }
                while (cursor.moveToNext());
            }
            // The exception path skips this close, so the catch block has to close the cursor as
            // well.
            cursor.close();
        }
        catch (Exception ex)
        {
            if (cursor != null)
                cursor.close();
            // The error tag names GetCustomDVIRTemplateAssetTypeAndSubtype, so Crashlytics reports
            // from this method appear under that name.
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetCustomDVIRTemplateAssetTypeAndSubtype: ", ex.getMessage());
        }
        return templateByTypeAndSubtype;
    }

    // region Transfer
    public List<Transfer> GetTransfers(int hosDriverId)
    {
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
     * Like GetTransfers, but every driver's transfers with the given motive are included.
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
            // The error tag reads GetTransfersFromTransferByMotive rather than this method's name.
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetTransfersFromTransferByMotive: ", ex.getMessage());
        }
        return result;
    }

    /**
     * Filters on the task column, in ascending transferId order. If a row fails, the transfers
     * converted before it are still returned.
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
        // This stays null when the table is empty or any column read fails, so callers must handle
        // a missing profile.
        VehicleProfile vehicleRegistration = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // Only the first row is read. Any further rows in vehicleProfile are ignored.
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
                // Cursor getDouble and getInt return 0 for a NULL column, so unset mileage and ids
                // arrive as 0 rather than null.
                Double visualVehicleMile = cursor.getDouble(cursor.getColumnIndex("visualVehicleMile"));
                Double offsetVehicleMile = cursor.getDouble(cursor.getColumnIndex("offsetVehicleMile"));
                Double ecmVehicleMile = cursor.getDouble(cursor.getColumnIndex("ecmVehicleMile"));
                Double lastVehicleMilesValue = cursor.getDouble(cursor.getColumnIndex("lastVehicleMilesValue"));
                Long lastVehicleMilesTimestamp = cursor.getLong(cursor.getColumnIndex("lastVehicleMilesTimestamp"));
                // The timestamp is taken as milliseconds since the epoch. A stored 0 gives a Date
                // at the epoch, not a missing value.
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
                // This flag is passed to the VehicleProfile constructor as a raw int and is not
                // converted to a boolean here.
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
                // Columns are read by position from select *, so the violation table's column
                // order must match indexes 0 to 8. Reordering columns or inserting one before
                // index 8 shifts every field.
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
     * Returns all of the driver's violations, newest first. The result is empty on failure or when
     * there are none.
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
                    // The same positional mapping as GetViolationByLocalId applies, so keep the
                    // three copies in step.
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
     * The lower bound is inclusive: a violation stamped exactly at timestampFrom is returned. The
     * result is ordered newest first.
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
                    // The same positional column mapping as the other violation readers applies.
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
            // This shares its error tag with GetViolations, so reports from the two methods look
            // identical.
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetViolations: ", ex.getMessage());
        }
        return violations;
    }

    /**
     * Counts rows by materialising the full result set. A failure yields 0, the same as a driver
     * with no violations.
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
            // Reports from here carry the tag AddAsset.
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.AddAsset: ", ex.getMessage());
        }
    }

    /**
     * Updates only the row with this hosAssetSubTypeId. A missing row is not inserted.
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
     * Every coDriver row with this hosDriverId receives the same values.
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
     * Updates by itemId only. An unknown id changes nothing and raises no error.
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
     * Exceptions are dropped with no report, so a failed update is indistinguishable from a
     * successful one.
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
     * Matches on the local id. UpdateDocumentByHOSDocumentId uses the HOS-side id instead.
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
     * Every document row sharing this hosDocumentId is overwritten with the same values.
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
            // This uses the same error tag as UpdateDocument, so reports do not show which key was
            // used.
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.UpdateDocument: ", ex.getMessage());
        }
    }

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
     * Every driverAcum row for this driver receives the same values.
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

    public void UpdateECMLinkUpgrade(ECMLinkUpgrade ecmLinkUpgrade)
    {
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = ecmLinkUpgrade.ConvertToValues();
            // With a null where clause, every row in ecmLinkUpgrade is overwritten, so the table
            // behaves as a single record.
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
     * Matches on hosHeaderId, not on an event id, so every event row under that header receives
     * these values.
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
            // Reports from here carry the tag UpdateDutyStatus.
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.UpdateDutyStatus: ", ex.getMessage());
        }
    }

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
     * Uses ConvertToHeaderValues rather than ConvertToValues, so only the columns that method
     * fills are written.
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
     * Updates by hosHomeBaseId only. A missing row is not created.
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
     * Writes only hosDVIRReportId and leaves the report's other columns unchanged. Errors are
     * dropped silently.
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
     * Writes only FileStatus on the local report row. Errors are dropped silently.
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
     * Every shipment row under this hosHeaderId receives the same values.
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
     * Only the seven columns put below are written. Any other transfer columns keep their stored
     * values.
     */
    public void UpdateTransfer(Transfer transfer)
    {
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            // 2. create ContentValues to add key "column"/value
            ContentValues values = new ContentValues();
            // The key column is written with the same value used in the where clause, so the row's
            // id does not change.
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

}
