/*
 * Wraps the MySQLClass fuel receipt operations: add, update, look up, list and delete. It also
 * queues a fuel receipt download request as a Transfer. Each method catches its own exceptions,
 * reports them to Crashlytics and returns a fallback instead: -1, null or an empty list.
 * ManageFuelReceipt combines the lookup with the add and update methods to insert or overwrite a
 * receipt keyed by its HOS fuel receipt id.
 */
package bussinessLogic;

import com.google.gson.Gson;

import dataAccess.MySQLClass;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Transfer;
import modelClasses.fuelReceipt.FuelReceipt;
import modelClasses.requests.FuelReceiptUpdateRequest;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

public class FuelReceiptBL {
    /**
     * The result of MySQLClass.AddFuelReceipt is passed through unchanged; -1 is returned only
     * when that call throws.
     */
    public static int AddFuelReceipt(FuelReceipt fuelReceipt) {
        try {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).AddFuelReceipt(fuelReceipt);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("FuelReceiptBL.AddFuelReceipt: ", e.getMessage());
        }

        return -1;
    }

    public static void AddFuelReceiptToTransfer(FuelReceiptUpdateRequest fuelReceiptUpdateRequest) {
        try {
            Gson gson = new Gson();
            // The whole request is serialized with Gson as the transfer payload, and the driver id
            // is read from the same request.
            String data = gson.toJson(fuelReceiptUpdateRequest);


            Transfer transfer = new Transfer();
            transfer.setData(data);
            transfer.setHosDriverId(fuelReceiptUpdateRequest.getHOSDriverId());
            transfer.setTask(1);
            transfer.setMotive(Core.TransferMotive.DOWNLOAD_DRIVER_FUEL_RECEIPT.ordinal());
            TransferBL.AddTransferToTransfer(transfer);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("AddFuelReceiptBL.AddFuelReceiptToTransfer: ", e.getMessage());
        }
    }

    public static void DeleteAll () {
        try {
            // This drops every stored receipt for every driver, not just the active one's.
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteTable("fuelReceipt");
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("FuelReceiptBL.DeleteAll: ", e.getMessage());
        }
    }

    public static void DeleteFuelReceiptByDriverId(int driverId) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteFuelReceiptByDriverId(driverId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("FuelReceiptBL.DeleteFuelReceiptByDriverId: ", e.getMessage());
        }
    }

    public static void DeleteFuelReceiptById (int id) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteFuelReceipt(id);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("FuelReceiptBL.DeleteFuelReceiptById: ", e.getMessage());
        }
    }

    public static void DeleteFuelReceiptByLocalId (int localId) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteFuelReceiptByLocalId(localId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("FuelReceiptBL.DeleteFuelReceiptByLocalId: ", e.getMessage());
        }
    }

    /**
     * The value is passed to GetFuelReceiptById as the id to match.
     */
    public static FuelReceipt GetFuelReceiptByHosId(int hosId) {
        try {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetFuelReceiptById(hosId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("FuelReceiptBL.GetFuelReceiptByHosId: ", e.getMessage());
        }
        
        return null;
    }

    public static List<FuelReceipt> GetFuelReceipts () {
        List<FuelReceipt> fuelReceipts = new ArrayList<>();
        try {
            // "ASC" is passed as the sort direction; if the read throws, the empty list made above
            // is returned.
            fuelReceipts = MySQLClass.getInstance(MyApplication.GetAppContext()).GetFuelReceipts("ASC");
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("FuelReceiptBL.GetFuelReceipts: ", e.getMessage());
        }

        return fuelReceipts;
    }

    public static List<FuelReceipt> GetFuelReceiptsByDriver (int driverId) {
        List<FuelReceipt> fuelReceipts = new ArrayList<>();
        try {
            // The same ascending order is used, restricted to one driver; on failure the result is
            // an empty list.
            fuelReceipts = MySQLClass.getInstance(MyApplication.GetAppContext()).GetFuelReceiptsByDriver(driverId, "ASC");
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("FuelReceiptBL.GetFuelReceiptsByDriver: ", e.getMessage());
        }

        return fuelReceipts;
    }

    public static void ManageFuelReceipt(FuelReceipt fuelReceipt) {
        try {
            // The lookup itself swallows errors and returns null, so a failed lookup sends the
            // receipt down the add path.
            FuelReceipt fReceipt = GetFuelReceiptByHosId(fuelReceipt.getHosFuelReceiptId());

            if(fReceipt != null) {
                UpdateFuelReceipt(fuelReceipt);
            } else {
                // The value returned by AddFuelReceipt is discarded, so callers cannot tell here
                // whether the insert worked.
                AddFuelReceipt(fuelReceipt);
            }

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("AddFuelReceiptBL.ManageAddFuelReceipt: ", e.getMessage());
        }
    }

    public static void UpdateFuelReceipt(FuelReceipt fuelReceipt) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).UpdateFuelReceipt(fuelReceipt);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("FuelReceiptBL.UpdateFuelReceipt: ", e.getMessage());
        }
    }
}
