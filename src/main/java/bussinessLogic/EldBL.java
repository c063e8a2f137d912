/*
 * Keeps the stored ELD record and the copy cached in MySingleton in step, and answers ELD flags
 * from that cached copy. It also packs a version update request or a Bluetooth device choice into
 * a Transfer and hands it to TransferBL. forceECMLinkConnection and isELDConfigured read only the
 * cache, so they return false until something has put an ELD there, for example AddEld. Most
 * methods report failures to Crashlytics and swallow them.
 */
package bussinessLogic;

import com.google.gson.Gson;

import dataAccess.MySQLClass;

import modelClasses.BluetoothDeviceSelection;
import modelClasses.ELD;
import modelClasses.Transfer;
import modelClasses.requests.VersionUpdateRequest;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class EldBL {
    public static void AddELDToTransfer(VersionUpdateRequest versionUpdateRequest, int motive){
        try {
            Gson gson = new Gson();
            String data = gson.toJson(versionUpdateRequest);

            Transfer transfer = new Transfer();
            transfer.setData(data);
            // The task and motive are stored as enum ordinals, so reordering those enums changes
            // the numbers written.
            transfer.setTask(Core.TypeTaskTransfer.DOWNLOAD.ordinal());
            // With no active driver the transfer is stored under driver id 0 instead of failing.
            transfer.setHosDriverId(MySingleton.getInstance().getActiveDriver() != null ? MySingleton.getInstance().getActiveDriver().getHosDriverId() : 0);
            transfer.setMotive(motive);

            TransferBL.AddTransferToTransfer(transfer);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EldBL.AddELDToTransfer: ", e.getMessage());
        }
    }

    public static void AddEld(ELD eld){
        try{
            // Clearing the table first means this path leaves exactly the one ELD it inserts.
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteTable("eld");
            MySQLClass.getInstance(MyApplication.GetAppContext()).AddELD(eld);

            // The cache is updated only after both database calls succeed; on an exception it
            // keeps its previous ELD.
            MySingleton.getInstance().setEld(eld);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EldBL.AddEld: ", e.getMessage());
        }
    }

    public static ELD GetELD(){
        try {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetELD();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("EldBL.GetELD: ", e.getMessage());
        }
        // Null is returned only when the database read throws; otherwise the caller gets whatever
        // GetELD returned.
        return null;
    }

    public static boolean forceECMLinkConnection(){
        ELD eld = MySingleton.getInstance().getEld();
        // Only the value 1 counts as forced; 0 or any other value gives false.
        if(eld != null && eld.getForceECMLinkConnection() == 1)
            return true;

        return false;
    }

    public static boolean isELDConfigured (){
        try{
            ELD eld = MySingleton.getInstance().getEld();
            // Exceptions here are dropped without a report, and the method answers false.
            if(eld != null && eld.getConfigured() == 1)
                return true;
        }catch (Exception ignore){

        }
        return false;
    }

    public static void updateEldConnection(int hosDriverId, int deviceId, String name, String mac_address, String device_type){
        // The timestamp is in whole seconds, for example 12345678 ms becomes 12345.
        BluetoothDeviceSelection data = new BluetoothDeviceSelection(deviceId, System.currentTimeMillis() / 1000L, name, mac_address, device_type);

        Transfer transfer = new Transfer();
        transfer.setData(data.ConvertToJSON().toString());
        transfer.setHosDriverId(hosDriverId);
        transfer.setMotive(Core.TransferMotive.BLUETOOTH_DEVICE_SELECTION.ordinal());

        // Unlike the other methods here there is no try/catch, so any failure reaches the caller.
        TransferBL.AddTransferToTransfer(transfer);
    }
}
