/*
 * Keeps per-driver accumulator records in the local database and queues them as JSON transfers for
 * TransferBL, either alone or paired with a dashboard. UpdateLastDistance reads the active driver
 * and co-driver from MySingleton. For each one that EventBL.isDriverInPU reports as in PU, it adds
 * a travelled distance to that driver's stored daily PU accumulator. Every method catches its
 * exceptions and reports them to Crashlytics rather than throwing.
 */
package bussinessLogic;

import com.google.gson.Gson;

import dataAccess.MySQLClass;

import distance.DistanceDoubleValue;

import modelClasses.Dashboard;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.DriverAcumDashboard;
import modelClasses.Transfer;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class DriverAcumBL {

    /**
     * Prefix for the Crashlytics messages from this class.
     */
    private static String TAG = "DriverAcumBL";

    public static void AddDriverAcum(DriverAcum _driverAcum) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).AddDriverAcum(_driverAcum);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".AddDriverAcum: ", ex.getMessage());
        }
    }

    /**
     * Wraps both objects in one DriverAcumDashboard, so they travel as a single JSON payload under
     * their own motive. The transfer's driver id comes from the accumulator, not from the
     * dashboard.
     */
    public static void AddDriverAcumDashboardToTransfer(DriverAcum _driverAcum, Dashboard _dashboard) {
        try {
            Gson gson = new Gson();
            DriverAcumDashboard itemDashboard = new DriverAcumDashboard();
            itemDashboard.setDriverAcum(_driverAcum);
            itemDashboard.setDashboard(_dashboard);

            String data = gson.toJson(itemDashboard);

            Transfer transfer = new Transfer();
            transfer.setData(data);
            transfer.setHosDriverId(_driverAcum.getHosDriverId());
            transfer.setMotive(Core.TransferMotive.UPDATE_DRIVER_ACUM_DASHBOARD.ordinal());
            TransferBL.AddTransferToTransfer(transfer);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".AddDriverAcumDashboardToTransfer: ", ex.getMessage());
        }
    }

    /**
     * Sends the accumulator alone, under the update-driver-acum motive, keyed to the accumulator's
     * driver.
     */
    public static void AddDriverAcumToTransfer(DriverAcum _driverAcum) {
        try {
            Gson gson = new Gson();
            Transfer transfer = new Transfer();
            transfer.setData(gson.toJson(_driverAcum));
            transfer.setHosDriverId(_driverAcum.getHosDriverId());
            transfer.setMotive(Core.TransferMotive.UPDATE_DRIVER_ACUM.ordinal());
            TransferBL.AddTransferToTransfer(transfer);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".AddDriverAcumToTransfer: ", ex.getMessage());
        }
    }

    public static void DeleteAll() {
        try {
            // Empties the whole "driverAcum" table for every driver, not just one.
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteTable("driverAcum");
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".DeleteAll: ", ex.getMessage());
        }
    }

    public static void DeleteDriverAcum(int _id) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteDriverAcum(_id);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".DeleteDriverAcum: ", ex.getMessage());
        }
    }

    /**
     * Returns null when the query throws; UpdateLastDistance then skips that driver instead of
     * failing.
     */
    public static DriverAcum GetDriverAcum(int _hosDriverId) {
        try {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetDriverAcum(_hosDriverId);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".GetDriverAcum: ", ex.getMessage());
        }

        return null;
    }

    public static void UpdateDriverAcum(DriverAcum _driverAcum) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).UpdateDriverAcum(_driverAcum);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateDriverAcum: ", ex.getMessage());
        }
    }

    /**
     * Each qualifying driver gets the full distance. For example, with a distance of 2.5 and
     * stored puDailyAcum values of 10.0 and 4.0, both driver and co-driver in PU end at 12.5 and
     * 6.5. A driver who is not in PU keeps its value.
     */
    public static void UpdateLastDistance(DistanceDoubleValue _distance) {

        try {
            //Actualizamos el conductor
            Driver lastActiveDriver = MySingleton.getInstance().getActiveDriver();
            if (EventBL.isDriverInPU(MySingleton.getInstance().getLastDutyDriver(), lastActiveDriver)) {
                DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(lastActiveDriver.getHosDriverId());
                if (driverAcum != null) {
                    // Read-modify-write on the database copy: the value is loaded fresh by hos
                    // driver id, incremented and saved back. The Driver objects in MySingleton are
                    // not changed.
                    driverAcum.setPuDailyAcum(driverAcum.getPuDailyAcum() + _distance.getValue());
                    UpdateDriverAcum(driverAcum);
                }
            }

            //Actualizamos el copiloto
            Driver coDriver = MySingleton.getInstance().getCoDriver();
            if (EventBL.isDriverInPU(MySingleton.getInstance().getLastDutyCoDriver(), coDriver)) {
                // The co-driver's accumulator is read by its own hos driver id, so the two totals
                // grow independently.
                DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(coDriver.getHosDriverId());
                if (driverAcum != null) {
                    driverAcum.setPuDailyAcum(driverAcum.getPuDailyAcum() + _distance.getValue());
                    UpdateDriverAcum(driverAcum);
                }
            }
        } catch (Exception ex) {
            // Both branches share one try block, so an exception in the driver branch also skips
            // the co-driver update.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateLastDistance: ", ex.getMessage());
        }

    }

}
