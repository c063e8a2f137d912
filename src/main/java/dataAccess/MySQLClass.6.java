package dataAccess;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import modelClasses.CoDriverReport;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.DriverCMV;
import modelClasses.ReportService;
import modelClasses.document.Document;
import modelClasses.dtc.DTCCodeReport;
import modelClasses.dvir.CustomDVIRItem;
import modelClasses.dvir.CustomDVIRTemplate;
import modelClasses.event.Event;
import utils.Utils;

/**
 * Read helpers over the local SQLite store. Every method here catches its own exceptions and does
 * not rethrow. Single-row lookups then return null. List lookups return whatever rows were added
 * before the failure, or an empty list. Cursors are closed on both paths, but the database from
 * getReadableDatabase() is left open for the helper to manage.
 */
public class MySQLClass extends SQLiteOpenHelper {

    /**
     * Returns at most one event of the given type for the driver, from headers at or after
     * startDate, whose clientData1 equals value. Without ORDER BY, the query does not fix which
     * matching row comes back when there are several. Returns null when nothing matches or the
     * query fails.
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

            // Only mobileId is bound as a parameter. String.valueOf turns a null fx into the text
            // "null", which is then compared like any other string.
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
     * LIMIT 1 means the loop body runs at most once.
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
     * There is no LIMIT here, so if several rows share itemId, each one overwrites the previous
     * and the last row read is returned.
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
     * The argument is matched against the dtcReportId column. Failures are not reported to
     * Crashlytics, and rows read before an error are still returned.
     */
    @SuppressLint("Range")
    public List<DTCCodeReport> GetDTCCodeReport(int dvirReportId) {
        List<DTCCodeReport> dtcCodeList = new ArrayList<>();
        Cursor cursor = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // Unlike the rawQuery lookups, the id is bound as a selection argument rather than
            // concatenated.
            cursor = db.query("dtcCodeReport",
                    new String[]{"*"},
                    "dtcReportId=?",
                    new String[]{String.valueOf(dvirReportId)}, null, null, null, null);

            if (cursor.moveToFirst()) {
                do {
                    // getColumnIndex gives -1 for a missing column, which the Range lint check
                    // would flag. Reading index -1 throws, and the catch below ends the loop.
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
     * Rows are read newest first and each one replaces the last, so the oldest matching row is
     * kept. For example, rows at timestamps 300, 200 and 100 return the one at 100.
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
     * A null assetNumber returns every DVIR report, newest first. Errors are not reported to
     * Crashlytics.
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
     * Unlike GetDVIRReports, a null assetNumber is not treated as "all". String.valueOf turns it
     * into the text "null", which only matches rows holding that text.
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
     * A driverId of zero or below drops the driver filter and returns every report, newest first.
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
     * Returns every report whose FileStatus is not 2, in no fixed order. A row with a NULL
     * FileStatus is also left out, because a comparison with NULL is never true in SQL.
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
     * On error the result is reset to null so that a partly filled Document is never returned.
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
     * Same as GetDocumentById, but keyed on localDocumentId.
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
     * sortingDirection goes into the SQL text unchanged, so it must be an ordering keyword such as
     * ASC or DESC.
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
     * Errors are logged under the GetDocuments tag, the same tag GetDocuments itself uses.
     */
    public List<Document> GetDocumentsByDriver(int driverId, String sortingDirection) {
        List<Document> documents = new ArrayList<Document>();
        Cursor cursor = null;
        try {
            // Select All  from table_document
            String query = "SELECT * FROM table_document where hosDriverId"
                    + " = " + String.valueOf(driverId);
            // As in GetDocuments, sortingDirection is appended verbatim after the timestamp
            // ordering.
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
     * Returns the first accumulator row for the driver, or null if there is none or the read
     * fails.
     */
    public DriverAcum GetDriverAcum(int driverId) {
        DriverAcum driverAcum = null;
        Cursor cursor = null;

        try {
            SQLiteDatabase db = this.getReadableDatabase();

            cursor = db.query("driverAcum", new String[]{"*"}, "hosDriverId=?",
                    new String[]{String.valueOf(driverId)}, null, null, null, null);

            // Checking getCount before moveToFirst has the same effect as testing moveToFirst in
            // the other lookups.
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
     * Only drivers with logged = 1 are considered. If several share the active value, the query
     * does not fix which one is returned.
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
     * Only logged-in drivers are returned, highest hosDriverId first.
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
     * Lists each driver once, most recent driving time first. Two sources feed the list: events in
     * the range for this client, truck number and VIN, and stored driverCMV rows in the range. The
     * driverCMV rows are not filtered by client or truck.
     */
    public List<DriverCMV> GetDriversByCMV(int clientId, String truckNumber, String truckSerialNo, long fromDate, long toDate) {
        List<DriverCMV> drivers = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The positions in the outer select fix the getInt(0), getString(1) and getString(2)
            // reads below.
            String selectQuery = "SELECT data.hosDriverId, data.firstName, data.lastName, max(data.lastDrivingTime)";
            selectQuery += " FROM ";
            selectQuery += "(SELECT d.hosDriverId,firstName,lastName,timestamp as lastDrivingTime";
            selectQuery += " FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId";
            selectQuery += " inner join driver d on d.hosDriverId = h.hosDriverId";

            selectQuery += " where eventType = 1";
            selectQuery += " and eventCode = 3" ;

            selectQuery += " and  h.hosClientId =  " + String.valueOf(clientId);
            // Headers with no driver (id 0 or below) are excluded from the event branch.
            selectQuery += " and  h.hosDriverId > 0";

            selectQuery += " and timestamp >= " + String.valueOf(fromDate);
            selectQuery += " and h.timestamp <= " + String.valueOf(toDate);
            selectQuery += " and tractorNumber = ?";
            // Dashes are removed on both sides, so a stored VIN "1A-2B" matches an argument of
            // "1A2B" or "1A-2B".
            selectQuery += " and Replace(tractorVin, '-','') = ?";
            // UNION drops rows that are identical across both branches before grouping.
            selectQuery += " UNION " +
                    " SELECT hosDriverId,firstName,lastName,lastDrivingTime" +
                    " FROM driverCMV";
            // BETWEEN includes both ends, which matches the >= and <= bounds of the event branch.
            selectQuery += " where lastDrivingTime BETWEEN " + String.valueOf(fromDate) + " AND " + String.valueOf(toDate) + " )" +
                    " data";
            // Grouping also uses the names, so one id stored with two different spellings yields
            // two rows.
            selectQuery += " group by  data.hosDriverId ,data.firstName ,data.lastName";
            selectQuery += " order by max(data.lastDrivingTime) DESC";

            SQLiteDatabase db = this.getReadableDatabase();

            // The bound values must follow the order of the ? marks: truck number first, then VIN.
            // A null truckSerialNo throws on replace, which leaves the list empty.
            cursor = db.rawQuery(selectQuery,
                    new String[]{String.valueOf(truckNumber), truckSerialNo.replace("-", "")});

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                List<Integer> driverIds = new ArrayList<>();

                do {
                    int driverId = cursor.getInt(0);

                    // This keeps only the first row per id. Because rows are ordered by latest
                    // time, that is the name pair with the most recent driving time. For example,
                    // id 7 as "Ann" at 500 and "Anne" at 400 keeps "Ann".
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
}
