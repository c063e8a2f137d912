package dataAccess;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.util.List;
import modelClasses.AssetSubtype;
import modelClasses.event.Event;
import modelClasses.event.EventStatus;

import utils.Core;
import utils.Utils;

/**
 * SQLiteOpenHelper subclass for the local tables. Each method gets its own database handle and
 * catches every exception. Most report it to Crashlytics, and returning methods give 0 or null on
 * failure, which cannot be told apart from no match.
 */
public class MySQLClass extends SQLiteOpenHelper {

    /**
     * Returns the number of rows removed, or 0 on failure.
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
     * Removes events only; the header row is left in place.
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
     * The header is deleted before its events. If that delete throws, the events stay. Errors here
     * are dropped without reporting.
     */
    public void DeleteEventByHosHeaderId(int hosHeaderId) {
        try {

            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("header", "hosHeaderId= ?", new String[]{String.valueOf(hosHeaderId)});
            db.delete("event", "hosHeaderId= ?", new String[]{String.valueOf(hosHeaderId)});
        } catch (Exception e) {
        }
    }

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
     * Matches on the fuelReceiptId column, not hosFuelReceiptId.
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

    /**
     * Clears notifications for every driver. Errors are dropped without reporting.
     */
    public void DeleteNotifications() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("notification", null, null);
        } catch (Exception e) {
        }
    }

    /**
     * Errors are dropped without reporting.
     */
    public void DeleteNotificationsByDiverId(int hosDriverId) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("notification", "hosDriverId= ?", new String[]{String.valueOf(hosDriverId)});
        } catch (Exception e) {
        }
    }


    /**
     * Removes a single schedule row by its id column.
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
     * types is spliced into the IN clause unchanged and must be a comma-separated list of SQL
     * values. A driverId of -1 or less removes matching schedules for every driver.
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
     * Unlike DeleteSchedulesByTypes, this keeps the given driver's schedules and removes the
     * listed types for every other driver.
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
     * Returns the count of shipment rows removed for this header, or 0 on failure.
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
     * The name is used directly as the table and is not bound. All rows are removed and the table
     * itself stays.
     */
    public void DeleteTable(String nombreTabla) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete(nombreTabla, null, null);

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteAll: ", e.getMessage());
        }
    }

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

    public void DeleteViolations(int hosDriverId) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("violation", "hosDriverId=?", new String[]{String.valueOf(hosDriverId)});

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteViolation: ", e.getMessage());
        }
    }

    /**
     * Returns the number of removed rows, or 0 on failure.
     */
    public int DeleteViolationsAfterEventTimestamp(int hosDriverId, long timestamp) {
        int result = 0;
        try {

            SQLiteDatabase db = this.getWritableDatabase();
            // A row goes if either timestamp or violationTimestamp is at or after the cutoff,
            // inclusive.
            result = db.delete("violation", "hosDriverId=? and (timestamp >= ? or violationTimestamp >= ? )", new String[]{String.valueOf(hosDriverId), String.valueOf(timestamp),String.valueOf(timestamp)});

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteViolationsAfterEventTimestamp: ", e.getMessage());

        }
        return result;
    }
    public int DeleteViolationsAfterEventTimestampByCodes(int hosDriverId, long timestamp, List<Integer> codes) {
        int result = 0;
        try {

            SQLiteDatabase db = this.getWritableDatabase();
            // List.toString gives "[3, 7]". Swapping the brackets for spaces leaves " 3, 7 ",
            // which is spliced into the IN clause as is. A null list throws inside the try and the
            // method returns 0.
            result = db.delete("violation", "hosDriverId=? and timestamp >=? and violationCode in ("+ codes.toString().replace('[',' ').replace(']',' ') +") ", new String[]{String.valueOf(hosDriverId), String.valueOf(timestamp)});

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteViolationsAfterEventTimestampByCodes: ", e.getMessage());

        }
        return result;
    }

    /**
     * Only rows with exactly this rule set ID are removed; see the All variant for grouped IDs.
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
     * Rule set IDs are grouped, and rows for every ID in the matched group are removed, not just
     * the given ID. The first predicate that accepts the ID wins, so branch order decides the
     * group. If no predicate matches, nothing is deleted and 0 is returned.
     */
    public int DeleteViolationsAfterEventTimestampWithRuleSetAll(int hosDriverId, long timestamp, int hosRuleSetID) {
        int result = 0;
        try {

            SQLiteDatabase db = this.getWritableDatabase();
            // ID 8 removes only its own rows.
            if(hosRuleSetID == 8) {
                result = db.delete("violation", "hosDriverId=? and timestamp >=? and hosRuleSetId =?", new String[]{String.valueOf(hosDriverId), String.valueOf(timestamp), String.valueOf(8)});
            } else if(Utils.isOilfieldCanada(hosRuleSetID)) {
               result = db.delete("violation", "hosDriverId=? and timestamp >=? and (hosRuleSetId =?)", new String[]{String.valueOf(hosDriverId), String.valueOf(timestamp), String.valueOf(19)});
           }else if (Utils.isAlberta(hosRuleSetID)) {
                result = db.delete("violation", "hosDriverId=? and timestamp >=? and (hosRuleSetId =?)", new String[]{String.valueOf(hosDriverId), String.valueOf(timestamp), String.valueOf(20)});
            }else if (Utils.isOntarioCanada(hosRuleSetID)) {
                result = db.delete("violation", "hosDriverId=? and timestamp >=? and (hosRuleSetId =? or hosRuleSetId =?)", new String[]{String.valueOf(hosDriverId), String.valueOf(timestamp),String.valueOf(29), String.valueOf(30)});
            } else    if (Utils.isCanada(hosRuleSetID)) {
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
    public void DeleteViolationsByLocalId(int localViolationId) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("violation", "localViolationId= ?", new String[]{String.valueOf(localViolationId)});
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.DeleteViolationsByLocalId: ", e.getMessage());
        }
    }
    /**
     * Pass the handle when one is already open, for example inside onCreate, where calling
     * getWritableDatabase again throws. With null, the helper's own writable handle is used.
     */
    public void FillAssetSubtypesTable(SQLiteDatabase db)
    {
        try
        {
            if (db == null) {
                db = this.getWritableDatabase();
            }
            List<AssetSubtype> assets = Core.CreateAssetSubtypesList();
            // A null or empty list leaves the existing rows untouched, so the table is never
            // emptied without replacement.
            if (assets != null && assets.size() > 0)
            {
                // No transaction wraps the clear and the inserts. A failure partway leaves the
                // table holding only the rows inserted so far.
                db.delete("hosAssetSubTypes",null, null);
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
     * Returns the earliest active event with a nonzero eventCode whose header timestamp is
     * strictly later than the given timestamp, or null if none is found or the query fails. An
     * event at exactly that timestamp is excluded.
     */
    public Event GetAfterEvent(int driverId ,  String evetTypesParam , long timestamp) {
        Event event = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
           String sql = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId " +
                   "WHERE h.hosDriverId = "+ String.valueOf(driverId);
            sql += " and eventCode != 0 ";

            // The type list is spliced into SQL unchanged, so it must already be a comma-separated
            // list of SQL values such as "1,3".
            if(evetTypesParam!= null && evetTypesParam.length() > 0)
            {
                sql += " and e.eventType in ("+  evetTypesParam +")";
            }

            // Status is matched by enum ordinal, so reordering EventStatus changes which stored
            // rows count as active.
            sql += " and e.eventStatus = " + String.valueOf(EventStatus.ACTIVE.ordinal());
            sql += " and h.timestamp > " + String.valueOf(timestamp);

            sql+= " order by h.timestamp ASC";


            sql += " LIMIT 1";

            cursor = db.rawQuery(sql, null);

            // Only the first row matters because of LIMIT 1. With no row, event stays null.
            if (cursor.moveToFirst()) {
                event = new Event();
                event.ConvertToEntity(cursor);
            }
            cursor.close();

        } catch (Exception e) {
            // The cursor is closed on the error path too, since the close in the try is skipped
            // when rawQuery or ConvertToEntity throws.
            if(cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetAfter: ", e.getMessage());

        }
        return event;
    }
   /**
    * Same lookup as GetAfterEvent, but with no status or eventCode filter. Empty or null type,
    * code and origin lists leave that filter off. Ties on header timestamp go to the highest
    * hosHeaderId.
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
            // Strictly later than the timestamp, as in GetAfterEvent.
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
}
