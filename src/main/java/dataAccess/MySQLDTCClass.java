/*
 * Looks up diagnostic trouble codes in a prepackaged SQLite database, opened through one shared
 * helper instance. Callers get the helper with getInstance and then call GetDTCCode. That method
 * returns null when no row matches or the query fails, and it reports failures to Crashlytics
 * instead of throwing.
 */
package dataAccess;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import modelClasses.dtc.DTCCode;

import utils.Utils;

public class MySQLDTCClass extends SQLiteAssetHelper {

    private static int DATABASE_VERSION = 1;
    /**
     * Shared helper, created on the first getInstance call; the Context passed on that first call
     * is the one kept for the life of the process.
     */
    private static MySQLDTCClass instance;

    private static final String DATABASE_NAME = "dtcCodes.db";

    private MySQLDTCClass(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so that two threads calling at the same moment cannot each create a separate
     * helper on the same database file.
     */
    public static synchronized MySQLDTCClass getInstance(Context context) {
        if (instance == null) {
            instance = new MySQLDTCClass(context);
        }

        return instance;
    }

    /**
     * Returns a DTCCode built from the caller's code string plus the row's name and bus type, or
     * null on no match or error.
     */
    public DTCCode GetDTCCode(String dtcCode) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        String _dtcCodeName;
        int _busType;
        DTCCode _dtcCode=null;
        try {
            db = getReadableDatabase();
            cursor = db.query("dtcCode", new String[]{"*"}, "dtcCode=?",
                    new String[]{dtcCode}, null, null, null, null);

            // Only the first matching row is read; if several rows share a code, the rest are
            // ignored.
            if (cursor.moveToFirst()) {
                _dtcCodeName = cursor.getString(cursor.getColumnIndex("dtcCodeName"));
                _busType = cursor.getInt(cursor.getColumnIndex("busType"));
                _dtcCode= new DTCCode(dtcCode, _dtcCodeName, _busType);
            }
            cursor.close();

        } catch (Exception ex){
            if (cursor != null)
                cursor.close();
            Utils.SendErrorToFirebaseCrashlytics("MySQLClass.getDTCCode: ", ex.getMessage());
        }
        return _dtcCode;
    }
}
