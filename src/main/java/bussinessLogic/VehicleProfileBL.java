package bussinessLogic;

import dataAccess.MySQLClass;

import ecm.data.ECMDoubleValue;

import modelClasses.Transfer;
import modelClasses.VehicleProfile;

import org.json.JSONObject;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/**
 * Static helpers that keep the vehicleProfile table and the profile cached in MySingleton in step.
 * No method throws: failures are sent to Crashlytics and mapped to false, null or no action.
 */
public class VehicleProfileBL {

    /**
     * The table is emptied before the insert, so this method leaves at most one stored profile. If
     * the delete succeeds and the insert throws, the table is left empty while the singleton still
     * holds the previous profile, and false is returned.
     */
    public static boolean AddVehicleProfile(VehicleProfile vehicleProfile) {
        try {

            // Inicializamos el objeto para el acceso a la BBDD
            MySQLClass dbObj = MySQLClass.getInstance(MyApplication.GetAppContext());

            // Vaciamos la tabla vehicleProfile
            dbObj.DeleteTable("vehicleProfile");

            // Agregamos el objeto a la tabla vehicleProfile
            dbObj.AddVehicleProfile(vehicleProfile);
            // Actualizamos el vehicle profile del singleton
            MySingleton.getInstance().setVehicleProfile(vehicleProfile);

            return true;

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VehicleProfileBL.AddVehicleProfile: ", e.getMessage());
            return false;
        }
    }

    /**
     * Elimina el VehicleProfile actual, vaciando la tabla VehicleProfile
     *
     * @return true si se realizó la operación sin problemas, false en cualquier otro caso
     */
    public static boolean DeleteVehicleProfile() {
        try {

            // The table is cleared before the cached profile is nulled. If DeleteTable throws, the
            // singleton keeps its profile.
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteTable("vehicleProfile");
            MySingleton.getInstance().setVehicleProfile(null);

            return true;

        } catch (Exception e) {

            Utils.SendErrorToFirebaseCrashlytics("VehicleProfileBL.DeleteVehicleProfile: ", e.getMessage());
            return false;

        }
    }

    /**
     * Queues a request only when there is an active driver; otherwise it silently does nothing. A
     * null vehicleProfile throws inside the try and is only logged.
     */
    public static void DownloadDriversByCMV(VehicleProfile vehicleProfile) {
        try {

            if (MySingleton.getInstance().getActiveDriver() != null) {
                JSONObject obj = new JSONObject();
                obj.put("tractorNumber", vehicleProfile.getTractorNumber());
                obj.put("tractorVin", vehicleProfile.getTractorVin());
                obj.put("hosClientId", MySingleton.getInstance().getActiveDriver().getHosClientId());

                // Creamos el objeto Transfer
                Transfer transferObj = new Transfer();
                transferObj.setData(obj.toString());
                transferObj.setHosDriverId(MySingleton.getInstance().getActiveDriver().getHosDriverId());
                // The enum ordinal is what gets stored, so reordering the TransferMotive or
                // TypeTaskTransfer constants changes the value sent.
                transferObj.setMotive(Core.TransferMotive.DOWNLOAD_DRIVERS_CMV.ordinal());
                transferObj.setTask(Core.TypeTaskTransfer.DOWNLOAD.ordinal());

                // Añadimos el objeto a la cola de transfers
                TransferBL.AddTransferToTransfer(transferObj);
            }

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VehicleProfileBL: DownloadDriversByCMV: ", e.getMessage());
        }
    }

    /**
     * Same payload as DownloadDriversByCMV; only the motive differs.
     */
    public static void DownloadEventsAndDriversByCMV(VehicleProfile vehicleProfile) {
        try {

            if (MySingleton.getInstance().getActiveDriver() != null) {
                JSONObject obj = new JSONObject();
                obj.put("tractorNumber", vehicleProfile.getTractorNumber());
                obj.put("tractorVin", vehicleProfile.getTractorVin());
                obj.put("hosClientId", MySingleton.getInstance().getActiveDriver().getHosClientId());

                // Creamos el objeto Transfer
                Transfer transferObj = new Transfer();
                transferObj.setData(obj.toString());
                transferObj.setHosDriverId(MySingleton.getInstance().getActiveDriver().getHosDriverId());
                transferObj.setMotive(Core.TransferMotive.DOWNLOAD_DRIVERS_EVENTS_CMV.ordinal());
                transferObj.setTask(Core.TypeTaskTransfer.DOWNLOAD.ordinal());

                // Añadimos el objeto a la cola de transfers
                TransferBL.AddTransferToTransfer(transferObj);
            }

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VehicleProfileBL: DownloadEventsAndDriversByCMV: ", e.getMessage());
        }
    }

    public static VehicleProfile GetVehicleProfile() {
        try {
            // Inicializamos el objeto de acceso a la BBDD y realizamos una consulta
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetVehicleProfile();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VehicleProfileBL.GetVehicleProfile: ", e.getMessage());
        }
        return null;
    }

    /**
     * Compares whole miles only. For example, 1000.2 stored against 1000.9 new gives 1000 == 1000,
     * so nothing is written, while 1000.9 against 1001.1 does write. There is no try block, so a
     * null argument or a null stored odometer throws to the caller.
     */
    public static void UpdateLastECMVehicleMilesVehicleProfile(ECMDoubleValue ecmVehicleMiles) {
        VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
        // Si los odómetros son distintos, se actualiza el registro en la BBDD, con el nuevo valor del odómetro
        if (vehicleProfile != null && (int) vehicleProfile.getLastEcmVehicleMiles().getValue() != (int) ecmVehicleMiles.getValue()) {

            // Actualizamos el odómetro del objeto vehicleProfile.
            vehicleProfile.setLastEcmVehicleMiles(ecmVehicleMiles);

            // Guardamos el objeto en la tabla vehicleProfile.
            AddVehicleProfile(vehicleProfile);
        }
    }

    /**
     * Actualiza el VIN en el VehicleProfile si el VIN guardado empieza por "-" y,
     * sin guiones, coincide con el nuevo valor
     *
     * @param newVin Nuevo valor de VIN a asignar al VehicleProfile
     */
    public static void UpdateVINVehicleProfile(String newVin) {
        VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
        if (vehicleProfile != null) {
            String vin = vehicleProfile.getTractorVin();
            String vinWithoutHyphen = Utils.replaceCharacters(vin, "-", "");
            // Only a stored VIN starting with "-" is ever replaced, and only when newVin equals it
            // after replaceCharacters drops the hyphens. There is no try block here, so a null
            // stored VIN or a null newVin throws to the caller.
            if (vin.startsWith("-") && newVin.equals(vinWithoutHyphen)){
                vehicleProfile.setTractorVin(newVin);

                // Guardamos el objeto en la tabla vehicleProfile.
                AddVehicleProfile(vehicleProfile);
            }

        }
    }

    public static void UpdateVisualOdometerVehicleProfile(double visualVehicleMiles) {
        VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
        // Exact double comparison: any fractional change triggers a write, unlike the ECM
        // odometer, which is compared in whole miles.
        if (vehicleProfile != null && vehicleProfile.getVisualVehicleMile() != visualVehicleMiles) {

            // Actualizamos el cuentakilómetros, del objeto vehicleProfile
            vehicleProfile.setVisualVehicleMile(visualVehicleMiles);

            // Guardamos el objeto en la tabla vehicleProfile.
            AddVehicleProfile(vehicleProfile);
        }
    }

    /**
     * The driver id goes on the transfer itself, while the co-driver and client ids travel only
     * inside the JSON payload.
     */
    public static void addNewVINToTransfer(int driverId, int coDriverId, String newVin, int hosClientId){
        try {
            // Creamos el JSON a subir en el transfer
            JSONObject obj = new JSONObject();
            obj.put("tractorVin", newVin);
            obj.put("hosCoDriverId", coDriverId);
            obj.put("hosClientId", hosClientId);

            // Creamos el transfer
            Transfer transferObj = new Transfer();
            transferObj.setData(obj.toString());
            transferObj.setHosDriverId(driverId);
            transferObj.setMotive(Core.TransferMotive.UPDATE_TRACTOR_VIN.ordinal());

            //Añadimos el transfer a la cola
            TransferBL.AddTransferToTransfer(transferObj);
        } catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("VehicleProfileBL::addNewVINToTransfer: ", e.getMessage());
        }
    }
}
