/*
 * Stores DriverCMV records in the local database through the MySQLClass singleton. Adding a driver
 * replaces any record already stored for the same hos driver id. Reading and clearing go straight
 * to MySQLClass. Every method reports exceptions to Crashlytics instead of throwing.
 */
package bussinessLogic;

import dataAccess.MySQLClass;

import java.util.ArrayList;
import java.util.List;

import modelClasses.DriverCMV;

import utils.MyApplication;
import utils.Utils;

public class DriverCMVBL {

    public static void AddDriver(DriverCMV _driver) {
        try {
            // Deleting the existing record first turns the add into a replace for this hos driver
            // id. DeleteDriverCMVById catches its own exceptions, so a failed delete does not stop
            // the insert.
            DeleteDriverCMVById(_driver.getHosDriverId());
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());
            mySQLClass.AddDriverCMV(_driver);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("DriverCMVBL.AddDriver: ", ex.getMessage());
        }
    }

    /**
     * Clears the table through the generic DeleteTable with the "driverCMV" name;
     * DeleteAllDriverCMV below goes through a dedicated MySQLClass method instead.
     */
    public static void DeleteAll() {
        try {
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());
            mySQLClass.DeleteTable("driverCMV");
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("DriverCMVBL.DeleteAll: ", ex.getMessage());
        }
    }

    public static void DeleteAllDriverCMV() {
        try {
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());
            mySQLClass.DeleteAllDriversCMV();
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("DriverCMVBL.DeleteAllDriverCMV: ", ex.getMessage());
        }
    }

    public static void DeleteDriverCMVById(int hosDriverId) {
        try {
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());
            mySQLClass.DeleteDriverCMVById(hosDriverId);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("DriverCMVBL.DeleteDriverCMVById: ", ex.getMessage());
        }
    }

    /**
     * Starts with an empty list, so a query that throws yields an empty list rather than null.
     */
    public static List<DriverCMV> GetDriversCMV() {
        List<DriverCMV> driverCMVList = new ArrayList<>();

        try {
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());
            driverCMVList = mySQLClass.GetAllDriversCMV();
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("DriverCMVBL.GetDriversCMV: ", ex.getMessage());
        }

        return driverCMVList;
    }
}
