package dataAccess;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import bussinessLogic.DriverBL;

import java.util.ArrayList;
import java.util.List;
import modelClasses.CMV;
import modelClasses.Driver;
import modelClasses.ECMLinkUpgrade;
import modelClasses.event.Event;
import modelClasses.fuelReceipt.FuelReceipt;
import utils.Utils;

/**
 * Every read below opens the readable database, catches any exception, reports it to Crashlytics
 * and then returns an empty list, null or an empty string. Callers cannot tell "no rows" apart
 * from a failed query.
 */
public class MySQLClass extends SQLiteOpenHelper
{
    public List<Driver> GetDriversForReport(String mobileId, long startTime, long endTime)
    {
        List<Driver> drivers = new ArrayList<Driver>();
        Driver driver;

        Cursor cursor = null;

        try
        {
            SQLiteDatabase db = getReadableDatabase();

            // DISTINCT is taken over the pair (hosDriverId, timestamp), so one driver can still
            // come back on many rows. The Java loop below removes those repeats. Both time bounds
            // are inclusive.
            String sql = "SELECT DISTINCT hosDriverId,timestamp FROM event e INNER JOIN header h ON e.hosHeaderId = h.hosHeaderId Where timestamp >= " + String.valueOf(startTime);
            sql += " and timestamp <= " + String.valueOf(endTime);
            sql += " and eventType = 1";
            sql += " and eventCode = 3";
            sql += " and mobileId = ?";

            // Newest first, so that the returned list is ordered by each driver's most recent
            // matching event.
            sql += " order by timestamp DESC";

            cursor = db.rawQuery(sql, new String[] { String.valueOf(mobileId) });

            if (cursor.moveToFirst())
            {
                List<Integer> driversTmp = new ArrayList<Integer>();

                do
                {
                    int driverId = cursor.getInt(0);

                    // Only the first row per driver is kept. Because rows come newest first, that
                    // row is the driver's latest event. The id is recorded even when the lookup
                    // below gives null, so a missing driver is not looked up again.
                    if(!driversTmp.contains(driverId))
                    {
                        driversTmp.add(driverId);

                        // Driver id 0 is never looked up. It gets a placeholder named
                        // "Unidentified Driver", matching the HOSDriverId = 0 rows that the
                        // unidentified export queries select.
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
     * Only the first row of ecmLinkUpgrade is read. The result is null when the table is empty or
     * the read fails.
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
                // @SuppressLint only silences the lint check that getColumnIndex can return -1.
                // The three columns are expected to exist by name.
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
     * All five fields must match. Only mobileId is bound as a parameter. With no ORDER BY, LIMIT 1
     * returns any one of several matching rows, and the result is null when none match.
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
     * Filter rules: driverId -1 means any driver, while 0 selects only driver 0. An empty or null
     * mobileId and a start or end of 0 or less add no condition. The String list filters are
     * comma-separated values placed inside IN (...), e.g. eventType "1,2" gives "eventType in
     * (1,2)". Column names are unqualified, so each one must exist in only one of event and
     * header.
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

            // The clause stays empty until the first filter adds "  WHERE". Every later filter
            // checks the length and prefixes " and " instead.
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
                // Bound arguments must be added in the same order as their "?" placeholders appear
                // in the clause. mobileId is the only one here.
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

                // A driverId of -1 is still passed to the lookup. The code-0 exclusion applies
                // only when a driver record comes back and its rule set is not Canadian.
                if(driverId != 0)
                    driver = DriverBL.GetDriver((int)driverId);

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

            // Defaults are "timestamp ASC". Both values are appended as written, so they must be a
            // column name and a direction.
            if(orderBy == null || orderBy.length() == 0)
                orderBy = "timestamp";

            sql += " order by " + orderBy + " ";

            if(orderDirection ==  null || orderDirection.length() == 0)
                orderDirection = "ASC";

            sql += orderDirection;

            // A limit of 0 or less returns every matching row.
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
     * Returns every eventType 6 event, plus eventType 1 events of driver 0, for one vehicle in the
     * time range. The VIN is compared with hyphens removed on both sides, so "1AB-23" matches a
     * stored "1AB23". A null VIN throws in replace, which ends in the catch and gives an empty
     * list.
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
     * The outer parentheses group the two branches so that the time bounds apply to both. The
     * first branch is the driver's events with type 5 or lower, or type 7 with code 3 or 4. The
     * second is type 7 events with code 1 or 2 for this mobileId, whatever the driver.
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
     * Same filter rules as GetEvents for driver, mobileId, time and status/type lists. There is no
     * eventCode filter, and tractorNumber and tractorVin are compared exactly, with no hyphen
     * removal. With no ORDER BY, row order is whatever SQLite returns.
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
                // Placeholders appear in the order mobileId, tractorNumber, tractorVin, and the
                // arguments are added in that same order. Moving a block changes the binding.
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
     * Only the driver-0, eventType 1 subset of the vehicle export. It uses the same
     * hyphen-stripped VIN match and ascending time order.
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
     * Returns an empty string, not null, when the FMI id has no row or the read fails.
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
     * The cursor is closed before the early return. Null means no receipt with that id, or a
     * failed read.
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

    public List<FuelReceipt> GetFuelReceipts(String orderDirection)
    {
        List<FuelReceipt> fuelReceipts = new ArrayList<FuelReceipt>();

        FuelReceipt fuelReceipt;

        Cursor cursor = null;

        try
        {
            SQLiteDatabase db = getReadableDatabase();

            // orderDirection is appended as written. "ASC" or "DESC" sets the order, and an empty
            // string leaves SQLite's default ascending order.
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
}
