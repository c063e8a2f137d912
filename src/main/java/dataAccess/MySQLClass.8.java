package dataAccess;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Asset;
import modelClasses.HomeBase;
import modelClasses.HosClient;
import modelClasses.ReportService;
import modelClasses.document.DocUploadStatus;
import modelClasses.document.Document;
import modelClasses.dtc.DTCReport;
import modelClasses.dvir.CustomDVIRTemplate;
import modelClasses.event.Event;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import modelClasses.event.Header;
import modelClasses.fuelReceipt.FuelReceipt;
import modelClasses.responses.HOSTransfer;
import utils.Utils;

/**
 * Every query helper here opens the readable database, catches every exception, reports it to
 * Crashlytics under a method tag and falls back to an empty list or null. Callers therefore cannot
 * tell a failed query from one with no rows, except in GetFutureHeadersForDriver.
 */
public class MySQLClass extends SQLiteOpenHelper {
    public List<FuelReceipt> GetFuelReceiptsByDriver(int hosDriverId, String sortOrder) {
        List<FuelReceipt> list = new ArrayList<FuelReceipt>();

        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT * FROM fuelReceipt where hosDriverId = " + String.valueOf(hosDriverId);
            // sortOrder is appended verbatim after "order by timestamp", so it must be "ASC",
            // "DESC" or empty. Any other text makes the query throw, and the method then returns
            // an empty list.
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

        // If conversion throws partway through, the rows already added are still returned, so a
        // failure can yield a partial list.
        return list;
    }

    public ArrayList<Header> GetFutureHeadersForDriver(int hosDriverId, long timestamp, int headerType) {
        // 0 and -1 are treated as "no driver" and "no time", and the method returns null for them.
        // That is distinct from the empty list returned when nothing matches.
        if (hosDriverId == 0 || timestamp == -1) {
            return null;
        }

        ArrayList<Header> headers = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // The arguments are bound as strings in the order driver, timestamp, type. The
            // timestamp bound is inclusive, so a header stamped exactly at it counts as future.
            cursor = db.query("header", null, "hosDriverId =? and timestamp >=? and type =? ",
                    new String[]{String.valueOf(hosDriverId), String.valueOf(timestamp), String.valueOf(headerType)}, null, null, null);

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
            // Unlike the list helpers, a failure here returns null and drops any headers already
            // read.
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
        HOSTransfer item = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // The column is spelled hostTransferId. Since the filter fixes the id, the ordering
            // only matters if duplicates exist, and then the first row is the one kept.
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

    public HomeBase GetHomeBaseById(int homeBaseId) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // Errors here are logged under the GetShipments tag, the same tag GetHomeBases uses.
            cursor = db.rawQuery("SELECT * FROM table_home_base where hosHomeBaseId = " + homeBaseId, null);
            if (cursor.moveToFirst()) {
                HomeBase item = new HomeBase();
                item.ConvertToEntity(cursor);
                // Closed here because the early return skips the close below.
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

    public List<HomeBase> GetHomeBases(String sortOrder) {
        List<HomeBase> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // sortOrder follows the same rule as in GetFuelReceiptsByDriver. A bad value gives an
            // empty list.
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

    public HosClient GetHosClientTop() {
        HosClient hosClient = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // There is no ORDER BY, so "top" is whichever row SQLite returns first, not one chosen
            // by any column.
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

    public Event GetLastActiveDutyStatusWithDriver(int hosDriverId) {
        Event item = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // The driver id lives on the header, so events are joined to their header. Recency is
            // taken from the header timestamp, not the event.
            String selectQuery = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId " +
                    "WHERE h.hosDriverId = " + String.valueOf(hosDriverId);
            // Rows with jurisdictionCode 0 are excluded from the candidates.
            selectQuery += " and jurisdictionCode != 0 ";
            // Status and type are stored as enum ordinals. Reordering the EventStatus or EventType
            // constants changes which rows match.
            selectQuery +=  " and e.eventStatus = " + String.valueOf(EventStatus.ACTIVE.ordinal());
            selectQuery += " and eventType in (" + EventType.DUTY_STATUS.ordinal() + " , " + EventType.ALLOWED_CONDITIONS.ordinal() + ")";
            selectQuery += " order by h.timestamp DESC";
            // SELECT * over the join returns columns from both tables, including hosHeaderId
            // twice, and ConvertToEntity reads from that combined row.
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

    public Asset GetLastAsset() {
        Asset asset = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "select * from assets";
            // The newest asset by timestamp is returned, or null if the table is empty.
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

    public CustomDVIRTemplate GetLastCustomDVIRTemplate() {
        CustomDVIRTemplate template = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "select * from customDVIRTemplate";
            // The newest template is chosen by lastUpdate, not by insertion order.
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
     * getColumnIndex can return -1, which lint flags. A missing column makes the getter throw, and
     * the method then returns null.
     */
    @SuppressLint("Range")
    public DTCReport GetLastDTCReport() {
        DTCReport item = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.getReadableDatabase();
            String[] columns = { "*" };
            // No selection, order or limit is given, so the row read is the first one SQLite
            // returns for the table, not one picked by timestamp.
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

    @SuppressLint("Range")
    public ReportService GetLastDVIRReports(int hosDriverId) {
        ReportService reports = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "select * from dvirReport where hosDriverId = " + String.valueOf(hosDriverId);
            // The newest report for the driver by timestamp is returned.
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

    @SuppressLint("Range")
    public ReportService GetLastDVIRReportsByTractor(String tractorNumber,
                                                     long startTimestamp, long endTimestamp) {
        ReportService reports = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // Both timestamp bounds are inclusive. If startTimestamp is greater than endTimestamp,
            // nothing matches and null is returned.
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
            // This tag is shared with the driver-based GetLastDVIRReports, so log entries do not
            // say which overload failed.
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetLastDVIRReports: ", e.getMessage());
        }
        return reports;
    }

    public Document GetLastDocument() {
        Document document = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // Documents still in the ADD_NEW_DOCUMENT status are excluded. The comparison is
            // against the enum ordinal, so reordering DocUploadStatus changes the filter.
            String selectQuery = "select * from table_document where status != " + DocUploadStatus.ADD_NEW_DOCUMENT.ordinal();
            // The newest document is chosen by serverTimestamp, not by a local time.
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

}
