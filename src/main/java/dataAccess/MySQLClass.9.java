package dataAccess;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import modelClasses.Notification;
import modelClasses.Schedule;
import modelClasses.Shipment;
import modelClasses.dvir.CustomDVIRItem;
import modelClasses.event.Event;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import utils.Utils;

/**
 * Read-only queries over the local SQLite tables. Most methods catch every exception, report it
 * through Utils.SendErrorToFirebaseCrashlytics and return null, 0 or an empty list, so callers
 * cannot tell a failed read from a read with no rows. Filters compare against enum ordinals, so
 * reordering EventStatus or EventType constants changes which stored rows match.
 */
public class MySQLClass extends SQLiteOpenHelper {

    /**
     * Returns the first active event with a nonzero eventCode, after sorting by header timestamp.
     * With order "DESC" that is the newest event, and with "ASC" the oldest. A driverId below 0
     * drops the driver filter, and a null or empty mobileId drops the mobile filter. Returns null
     * when nothing matches.
     */
    public Event GetLastDutyStatusEvent(int driverId, String mobileId, String incEventTypes, String order) {
        Cursor cursor = null;
        Event objEvent = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            String query = "SELECT * FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId WHERE eventStatus =  "
                    + String.valueOf(EventStatus.ACTIVE.ordinal());

            query += " and eventCode != 0 ";

            // incEventTypes goes into IN (...) exactly as given, so it must already be a
            // comma-separated list of event type numbers, for example "1,3". Null or empty means
            // every type.
            if(incEventTypes != null && incEventTypes.length() > 0)
                query += " and eventType in (" + incEventTypes + ")";

            if(driverId > -1)
                query += "  AND hosDriverId = " + String.valueOf(driverId);

            // args stays null unless mobileId is bound, because rawQuery needs exactly one
            // argument for each '?'.
            String[] args = null;
            if(mobileId != null && mobileId.length() > 0) {
                query += "  AND mobileId = ? ";
                args = new String[]{mobileId};
            }

            // order is appended as-is, so it must be ASC, DESC or empty. Empty gives SQLite's
            // ascending default.
            query += " order by h.timestamp " + order;

            cursor = db.rawQuery(query + " LIMIT 1", args);

            if (cursor.moveToFirst()) {
                objEvent = new Event();
                objEvent.ConvertToEntity(cursor);
                cursor.close();
            }
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }

            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetLastDutyStatusEvent: ", ex.getMessage());
        }

        return objEvent;
    }

    /**
     * Highest eventSequenceId for the mobile id, across all statuses and types. MAX over no rows
     * still yields one row holding NULL, so moveToFirst succeeds and id comes from getInt on that
     * NULL.
     */
    public int GetLastEventSequenceId(String mobileId, SQLiteDatabase db) {
        int id = 0;
        Cursor cursor = null;

        try {
            // A caller can pass the handle it already holds, for example inside its own
            // transaction, so this read uses the same connection. Null falls back to a readable
            // handle.
            if(db == null)
                db = this.getReadableDatabase();

            String query = "SELECT MAX(eventSequenceId) FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId where mobileId = ?";

            // String.valueOf(null) yields the text "null", so a null mobileId is bound as that
            // four-letter string, not as SQL NULL.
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
        Cursor cursor = null;
        Event objEvent = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // Both ends are inclusive, so an event exactly at dayEndTime still counts for this
            // day.
            String query = " Where timestamp >= " + String.valueOf(dayStartTime) + " and timestamp <= " + String.valueOf(dayEndTime);

            // Unlike GetLastIgnition, eventStatus is not filtered here, so inactive events can be
            // returned.
            query += " AND eventType = 6";

            query += " AND (eventCode = 1 OR eventCode = 2)";

            // Dashes are stripped on both sides, so a stored "1HG-123" matches a passed "1HG123".
            query += " AND (tractorNumber = ? AND Replace(tractorVin, '-','') = ?)";
            // A null tractorVin throws here, which the catch turns into a null result.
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
     * Newest active ENGINE_ON_OFF event for the tractor, whoever the driver was. Returns null when
     * none exists or tractorVin is null.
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
                cursor.close();
            }
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }

            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetLastIgnition: ", ex.getMessage());
        }

        return objEvent;
    }

    /**
     * Because of LIMIT 1 the loop runs at most once. The result is the item with the latest
     * lastUpdate for the template, or null.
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
     * Highest certification eventCode for the driver with verifiedTime in [todayStartTime,
     * todayEndTime). The upper bound is exclusive, so a certification verified exactly at
     * todayEndTime belongs to the next day. As with MAX elsewhere, no rows gives a single NULL
     * row.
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
     * Newest active duty-status event on the tractor whose header has hosDriverId 0. Failures here
     * only close the cursor and return null. Nothing is reported.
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
     * Columns are read by position 0 to 3, so this relies on the notification table keeping id,
     * occurrenceTime, title, body as its first four columns. The list is newest first.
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
     * Only the row count is used, so order does not change the result. It is still appended as-is
     * and must be valid SQL.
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
     * Counts every DVIR report of the driver. The sort does not affect the count.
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
     * All schedules, oldest occurrenceTime first. Empty list when there are none or the read
     * fails.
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
     * refTime is inclusive, so a schedule occurring exactly at refTime is included.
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
     * Returns the first shipment joined to the header, or null when there is none or the read
     * fails.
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
     * Matches the driver only as hosDriverId, not as co-driver, sorted oldest header first.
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
     * Counts shipments where the driver is either main driver or co-driver.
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
     * Shipments overlapping [fromDate, toDate], with every bound inclusive. A shipment matches if
     * it starts inside the range, ends inside it, or spans all of it. Example with range 100–200:
     * 50–150 matches by its end, 150–250 by its start, 50–250 by spanning, and 10–90 does not
     * match.
     */
    public List<Shipment> GetShipmentsForADay(int driverId, String order, long fromDate, long toDate) {
        List<Shipment> shipments = new ArrayList<Shipment>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // The parentheses around the driver OR are needed so the time condition below applies
            // to both driver roles.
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
     * Same overlap rule, written as a range end falling inside the shipment or a shipment end
     * falling inside the range. For fromDate <= toDate and start <= end it selects the same rows
     * as GetShipmentsForADay.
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

            // Errors are reported under the GetShipmentsForADay tag, so reports from the two
            // methods look alike.
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.GetShipmentsForADay: ", ex.getMessage());
        }

        return shipments;
    }

    /**
     * Shipments in progress at eventTimestamp. Both ends are inclusive, so an event at a
     * shipment's exact start or end time matches it.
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

    public List<Shipment> GetShipmentsOnlyDriver(int driverId, String order) {
        List<Shipment> shipments = new ArrayList<Shipment>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            String query = "SELECT * FROM shipment s INNER JOIN header h ON s.hosHeaderId = h.hosHeaderId"
                    + " WHERE h.hosDriverId = " + String.valueOf(driverId) + " and h.hosCoDriverId = " ;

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

}
