/*
 * Keeps co-driver records in step with incoming data through static methods over the MySQLClass
 * instance. Each method makes one MySQLClass call, catches any exception, and reports it via
 * SendErrorToFirebaseCrashlytics. It then returns a fallback instead of throwing: null from the
 * lookup or 0 from the int-returning deletes. ManageCoDriver chains the lookup, update and add
 * methods into an upsert keyed by hosDriverId.
 */
package bussinessLogic;

import dataAccess.MySQLClass;

import java.util.List;

import modelClasses.CoDriverReport;

import utils.MyApplication;
import static utils.Utils.SendErrorToFirebaseCrashlytics;

public class CoDriverBL {

    public static void AddCoDriver(CoDriverReport coDriverReport) {

        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).AddCoDriver(coDriverReport);
        } catch (Exception e) {
            SendErrorToFirebaseCrashlytics("CoDriverBL.AddCoDriver: ", e.getMessage());
        }
    }

    /**
     * Clears the table by its literal name "coDriver" through a generic call and returns no
     * result.
     */
    public static void DeleteAll() {
        String tableName = "coDriver";

        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteTable(tableName);
        } catch (Exception e) {
            SendErrorToFirebaseCrashlytics("CoDriverBL.DeleteAll: ", e.getMessage());
        }
    }

    /**
     * Returns 1 when the call completes and 0 when it throws.
     */
    public static int DeleteAllCoDriver() {
        int operationSuccess = 1;

        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteAllCoDriver();
        } catch (Exception e) {
            SendErrorToFirebaseCrashlytics("CoDriverBL.DeleteAllCoDriver: ", e.getMessage());
            operationSuccess = 0;
        }

        return operationSuccess;
    }

    /**
     * Rows are keyed by hosDriverId; the method returns 1 on success and 0 if the delete throws.
     */
    public static int DeleteCoDriver(int hosDriverId) {
        int operationSuccess = 1;

        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteCoDriverById(hosDriverId);
        } catch (Exception e) {
            SendErrorToFirebaseCrashlytics("CoDriverBL.DeleteCoDriver: ", e.getMessage());
            operationSuccess = 0;
        }

        return operationSuccess;
    }

    /**
     * Returns null if the query throws, and ManageCoDriver treats null as absent.
     */
    public static CoDriverReport GetCoDriverById(Integer hosDriverId) {
        CoDriverReport coDriverReport = null;
        try {
            coDriverReport = MySQLClass.getInstance(MyApplication.GetAppContext()).GetCoDriverById(hosDriverId);
        } catch (Exception e) {
            SendErrorToFirebaseCrashlytics("CoDriverBL.GetCoDriverById: ", e.getMessage());
        }

        return coDriverReport;
    }

    /**
     * For each report, an existing hosDriverId is updated and an unknown one is added. No delete
     * flag is checked here, so this method never removes a record.
     */
    public static void ManageCoDriver(List<CoDriverReport> coDriverList) {
        CoDriverReport coDriver;
        try {
            // A null list throws here and is caught below; per-item errors are caught inside the
            // called methods, so the loop continues past them.
            for (CoDriverReport c : coDriverList) {
                coDriver = GetCoDriverById(c.getHosDriverId());

                if (coDriver != null) {
                    UpdateCoDriver(c);
                } else {
                    AddCoDriver(c);
                }
            }
        } catch (Exception e) {
            SendErrorToFirebaseCrashlytics("CoDriverBL.ManageCoDriver: ", e.getMessage());
        }
    }

    public static void UpdateCoDriver(CoDriverReport coDriver) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).UpdateCoDriver(coDriver);
        } catch (Exception e) {
            SendErrorToFirebaseCrashlytics("CoDriverBL.UpdateCoDriver: ", e.getMessage());
        }
    }

}
