package bussinessLogic;

import com.google.gson.Gson;

import dataAccess.MySQLClass;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import modelClasses.Transfer;
import modelClasses.Violation;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

/**
 * Wrappers over MySQLClass for the violation table. No method throws: errors are sent to
 * Crashlytics and mapped to 0, null or an empty list.
 */
public class ViolationBL {
    private static final String TAG = "ViolationBL";

    /**
     * Inserta una violación en la tabla violations
     *
     * @param violation Objeto tipo violación a insertar
     * @return Valor devuelto por la inserción, 0 en caso de error
     */
    public static int AddViolation(Violation violation) {
        try {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).AddViolation(violation);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".AddViolation: ", e.getMessage());
        }
        return 0;
    }

    /**
     * Añade una violación a la cola de transfers
     *
     * @param violation Objeto tipo violación a añadir a transfers
     */
    public static void AddViolationToTransfer(Violation violation) {
        try {

            // Creamos un objeto para trabajar con Transfer
            Transfer transferData = new Transfer();
            // The whole Violation is serialized with Gson, so every field is uploaded and renaming
            // a field changes its JSON key.
            String data = new Gson().toJson(violation);

            transferData.setData(data);
            transferData.setHosDriverId(violation.getHosDriverId());

            // The enum ordinal is stored, so reordering the TransferMotive constants changes the
            // motive sent.
            transferData.setMotive(Core.TransferMotive.ADD_VIOLATION.ordinal());

            // Añadimos el transfer a la cola
            TransferBL.AddTransferToTransfer(transferData);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".AddDriverToTransfer: ", e.getMessage());
        }
    }
    /**
     * Identical to AddViolationToTransfer except for the motive.
     */
    public static void AddViolationToTransferByDynamicAlgorithm(Violation violation) {
        try {

            // Creamos un objeto para trabajar con Transfer
            Transfer transferData = new Transfer();
            String data = new Gson().toJson(violation);

            transferData.setData(data);
            transferData.setHosDriverId(violation.getHosDriverId());

            transferData.setMotive(Core.TransferMotive.ADD_VIOLATION_BY_DYNAMIC_ALGORITHM.ordinal());

            // Añadimos el transfer a la cola
            TransferBL.AddTransferToTransfer(transferData);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".AddDriverToTransfer: ", e.getMessage());
        }
    }

    /**
     * Empties the violation table for every driver. DeleteViolations limits the delete to one
     * driver.
     */
    public static void DeleteAll() {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteTable("violation");
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".DeleteAll: ", e.getMessage());
        }
    }

    public static void DeleteViolations(int hosDriverID) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteViolations(hosDriverID);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".AddViolation: ", e.getMessage());
        }
    }


    /**
     * Elimina de la tabla violations las violaciones posteriores al timestamp indicado
     *
     * @param localEventLineId             Id local del evento
     * @param eventOffDutyStartTimestamp   Timestamp a partir del cual se eliminan
     * @return Cantidad de violaciones eliminadas, 0 en caso de error
     */
    public static int DeleteViolationsAfterEventTimestamp(int localEventLineId, long eventOffDutyStartTimestamp) {
        try {

            return MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteViolationsAfterEventTimestamp(localEventLineId, eventOffDutyStartTimestamp);

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".DeleteViolationsAfterEventTimestamp: ", e.getMessage());
        }
        return 0;
    }


    /**
     * Elimina de la tabla violations las violaciones posteriores al timestamp indicado con los códigos dados
     *
     * @param localEventLineId   Id local del evento
     * @param timestamp          Timestamp a partir del cual se eliminan
     * @param violationCodesList Códigos de violación que se eliminarán
     * @return Cantidad de violaciones eliminadas, 0 en caso de error
     */
    public static int DeleteViolationsAfterEventTimestampByCodes(int localEventLineId, long timestamp, List<Integer> violationCodesList) {
        try {

            return MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteViolationsAfterEventTimestampByCodes(localEventLineId, timestamp, violationCodesList);

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".DeleteViolationsAfterEventTimestamp: ", e.getMessage());
        }
        return 0;
    }


    /**
     * Elimina de la tabla violations las violaciones posteriores al timestamp indicado para el conjunto de reglas dado
     *
     * @param localEventLineId   Id local del evento
     * @param timestamp          Timestamp a partir del cual se eliminan
     * @param ruleSet            Conjunto de reglas
     * @return Cantidad de violaciones eliminadas, 0 en caso de error
     */
    public static int DeleteViolationsAfterEventTimestampWithRuleSet(int localEventLineId, long timestamp, int ruleSet) {
        try {

            return MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteViolationsAfterEventTimestampWithRuleSet(localEventLineId, timestamp, ruleSet);

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".DeleteViolationsAfterEventTimestampWithRuleSet: ", e.getMessage());
        }
        return 0;
    }

    public static void DeleteViolationsByLocalId(int localViolationId) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteViolationsByLocalId(localViolationId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".DeleteViolationsByLocalId: ", e.getMessage());
        }
    }

    public static Violation GetViolationByLocalId(int localViolationId) {
        try {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetViolationByLocalId(localViolationId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".GetViolationByLocalId: ", e.getMessage());
        }
        return null;
    }

    /**
     * Devuelve las violaciones del conductor
     * @param  mHosDriverId Id del conductor
     * @return Lista de violaciones, vacía en caso de error
     */
    public static List<Violation> GetViolations(int mHosDriverId) {
        // This list is returned only on error, so callers always get a non-null list. On success
        // the database's list is returned directly.
        ArrayList<Violation> violations = new ArrayList<>();
        try {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetViolations(mHosDriverId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".GetViolations: ", e.getMessage());
        }
        return violations;
    }

    public static ArrayList<Violation> GetViolationsByTimestamp(int hosDriverId, long timestamp) {
        ArrayList<Violation> violations = new ArrayList<>();
        try {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetViolationsByTimestamp(hosDriverId,timestamp);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".GetViolations: ", e.getMessage());
        }
        return violations;
    }

    public static int GetViolationsCount(int hosDriverId) {
        ArrayList<Violation> violations = new ArrayList<>();
        try {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetViolationsCount(hosDriverId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".GetViolationsCount: ", e.getMessage());
        }
        return 0;
    }

    /**
     * Keeps the first violation for each timestamp/code/driver signature and preserves the input
     * order. Violations that differ only in other fields count as repeats. A null input is caught
     * and yields an empty list; an error midway returns the violations collected so far.
     */
    public static List<Violation> RemoveRepeatedViolations(List<Violation> violations) {
        List<Violation> newViolations = new ArrayList<>();
        try {
            Set<String> seenViolations = new HashSet<>();
            for (Violation v : violations) {
                // A signature that fails to build comes back as "", so all such violations
                // collapse into one entry.
                String signature = getSignatureFromViolation(v);
                if (!seenViolations.contains(signature)) {
                    seenViolations.add(signature);
                    newViolations.add(v);
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".RemoveRepeatedViolations: ", e.getMessage());
        }
        return newViolations;
    }

    /**
     * Actualiza la línea de violación que llega como parámetro
     * @param updatedViolation Nuevo valor a actualizar en la tabla violations
     */
    public static void UpdateViolation(Violation updatedViolation) {

        try {

            // Inicializamos el objeto de acceso a la BBDD y realizamos el update
            MySQLClass.getInstance(MyApplication.GetAppContext()).UpdateViolation(updatedViolation);


        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateViolation: ", e.getMessage());
        }
    }

    /**
     * Builds a signature string from violationTimestamp, violationCode and hosDriverId.
     *
     * @param violation The violation to sign
     * @return The signature, or an empty string on error
     */
    private static String getSignatureFromViolation(Violation violation) {
        try {
            // The "_" separator keeps distinct values apart. For example, timestamp 12 with code
            // 34 gives "12_34_7", while timestamp 123 with code 4 gives "123_4_7".
            return violation.getViolationTimestamp() + "_" + violation.getViolationCode() + "_" + violation.getHosDriverId();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getSignatureFromViolation: ", e.getMessage());
        }
        return "";
    }
}
