/*
 * Wraps asset persistence and sync queuing in static methods. Each persistence method gets the
 * MySQLClass instance through the application context and makes one call. On any exception it
 * reports the message under a method tag via SendErrorToFirebaseCrashlytics instead of throwing.
 * It then returns a fallback: an empty list, null, or 0 for the int-returning deletes. ManageAsset
 * combines GetAssetsById, DeleteAsset, UpdateAsset and AddAsset to reconcile an incoming list. The
 * two transfer methods serialize data with Gson and hand a Transfer to TransferBL.
 */
package bussinessLogic;

import com.google.gson.Gson;

import dataAccess.MySQLClass;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Asset;
import modelClasses.Transfer;
import modelClasses.requests.AddAssetRequest;

import utils.Core;
import utils.MyApplication;
import static utils.Utils.SendErrorToFirebaseCrashlytics;

public class AssetBL {

    /**
     * Failures are only reported, never rethrown, so the caller cannot tell whether the insert
     * took place.
     */
    public static void AddAsset(Asset asset) {

        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).AddAsset(asset);
        } catch (Exception e) {
            SendErrorToFirebaseCrashlytics("AssetBL.AddAsset: ", e.getMessage());
        }
    }

    /**
     * The whole request is serialized into the transfer's data, and its hosDriverId is also copied
     * onto the Transfer itself.
     */
    public static void AddAssetToTransfer(AddAssetRequest request) {
        try {
            Gson gson = new Gson();
            String jsonString = gson.toJson(request);

            Transfer transfer = new Transfer();
            transfer.setData(jsonString);
            transfer.setHosDriverId(request.getHosDriverId());
            // The motive is stored as the enum ordinal, so reordering TransferMotive constants
            // changes the value recorded for this kind of transfer.
            transfer.setMotive(Core.TransferMotive.ADD_ASSETS_MOA.ordinal());

            // Queuing is the last step, so an exception during serialization or setup means no
            // transfer is handed to TransferBL.
            TransferBL.AddTransferToTransfer(transfer);
        } catch (Exception e) {
            SendErrorToFirebaseCrashlytics("AssetBL.AddAssetToTransfer: ", e.getMessage());
        }
    }

    public static void DeleteAll() {
        String tableName = "assets";

        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteTable(tableName);
        } catch (Exception e) {
            SendErrorToFirebaseCrashlytics("AssetBL.DeleteAll: ", e.getMessage());
        }
    }

    /**
     * Returns 1 if the call completes and 0 if it throws, unlike DeleteAll, which gives the caller
     * no result.
     */
    public static int DeleteAllAsset() {
        int operationSuccess = 1;

        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteAllAssets();
        } catch (Exception e) {
            SendErrorToFirebaseCrashlytics("AssetBL.DeleteAllAsset: ", e.getMessage());
            operationSuccess = 0;
        }

        return operationSuccess;
    }

    /**
     * Uses the same 1/0 result convention; ManageAsset calls this and discards the result.
     */
    public static int DeleteAsset(int assetId) {
        int operationSuccess = 1;

        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteAssetById(assetId);
        } catch (Exception e) {
            SendErrorToFirebaseCrashlytics("AssetBL.DeleteAsset: ", e.getMessage());
            operationSuccess = 0;
        }

        return operationSuccess;
    }

    public static List<Asset> GetAssets() {
        // Starts as an empty list so a throwing query yields an empty list; a successful call
        // replaces it with whatever MySQLClass returns.
        List<Asset> assetsList = new ArrayList<>();

        try {
            assetsList = MySQLClass.getInstance(MyApplication.GetAppContext()).GetAllAssets();
        } catch (Exception e) {
            SendErrorToFirebaseCrashlytics("AssetBL.GetAssets: ", e.getMessage());
        }

        return assetsList;
    }

    /**
     * Returns null if the query throws, so callers must null-check the result.
     */
    public static Asset GetAssetsByFields(int assetTypeId, String make, String model, String serialNumber, String unitNumber) {
        Asset assets = null;

        try {
            assets = MySQLClass.getInstance(MyApplication.GetAppContext()).GetAssetByFields(assetTypeId, make, model, serialNumber, unitNumber);
        } catch (Exception e) {
            SendErrorToFirebaseCrashlytics("AssetBL.GetAssetByFields: ", e.getMessage());
        }

        return assets;
    }

    public static List<Asset> GetAssetsByHosHomeBaseId(int hosHomeBaseId) {
        List<Asset> assetsList = new ArrayList<>();

        try {
            assetsList = MySQLClass.getInstance(MyApplication.GetAppContext()).GetAllAssetsByHosHomeBase(hosHomeBaseId);
        } catch (Exception e) {
            SendErrorToFirebaseCrashlytics("AssetBL.GetAssets: ", e.getMessage());
        }

        return assetsList;
    }

    /**
     * ManageAsset depends on this result: null, including null caused by a caught error, makes it
     * insert instead of update.
     */
    public static Asset GetAssetsById(Integer assetId) {
        Asset assets = null;

        try {
            assets = MySQLClass.getInstance(MyApplication.GetAppContext()).GetAssetById(assetId);
        } catch (Exception e) {
            SendErrorToFirebaseCrashlytics("AssetBL.GetAssetsById: ", e.getMessage());
        }

        return assets;
    }

    public static Asset GetLastAssets() {
        Asset assets = null;

        try {
            assets = MySQLClass.getInstance(MyApplication.GetAppContext()).GetLastAsset();
        } catch (Exception e) {
            SendErrorToFirebaseCrashlytics("AssetBL.GetAssets: ", e.getMessage());
        }

        return assets;
    }

    /**
     * For each item, statusToDelete == 1 deletes by assetId. Otherwise the item updates an
     * existing row with that id or is inserted. For example, with {id 5, delete 1} and {id 7,
     * delete 0, not stored}, 5 is deleted and 7 is added.
     */
    public static void ManageAsset(List<Asset> assetList) {
        Asset asset;

        try {
            // A null list throws here and is caught below. The called methods catch their own
            // errors, so one failing item does not stop the loop.
            for (Asset c : assetList) {
                if(c.getStatusToDelete() == 1){
                    DeleteAsset(c.getAssetId());
                }else {
                    asset = GetAssetsById(c.getAssetId());

                    if (asset != null) {
                        UpdateAsset(c);
                    } else {
                        AddAsset(c);
                    }
                }
            }
        } catch (Exception e) {
            SendErrorToFirebaseCrashlytics("AssetBL.ManageAsset: ", e.getMessage());
        }
    }

    public static void UpdateAsset(Asset asset) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).UpdateAsset(asset);
        } catch (Exception e) {
            SendErrorToFirebaseCrashlytics("AssetBL.UpdateAsset: ", e.getMessage());
        }
    }

    /**
     * Follows the same queuing path as AddAssetToTransfer, but serializes the full asset and takes
     * the driver id as a separate argument.
     */
    public static void UpdateAssetFuelTypeToTransfer(Asset asset, int hosDriverId) {
        try {
            Gson gson = new Gson();
            String jsonString = gson.toJson(asset);

            Transfer transfer = new Transfer();
            transfer.setData(jsonString);
            transfer.setHosDriverId(hosDriverId);
            transfer.setMotive(Core.TransferMotive.UPDATE_ASSET_FUEL_TYPE.ordinal());

            TransferBL.AddTransferToTransfer(transfer);
        } catch (Exception e) {
            SendErrorToFirebaseCrashlytics("AssetBL.AddAssetToTransfer: ", e.getMessage());
        }
    }

}
