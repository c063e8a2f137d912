/*
 * Wraps asset subtype persistence in static methods over the MySQLClass instance, fetched through
 * the application context. Every method catches any exception and reports it via
 * SendErrorToFirebaseCrashlytics rather than rethrowing. Callers get a fallback instead: nothing
 * for AddSubtype, 0 from DeleteAll, an empty list from the listing, or null from the lookup.
 */
package bussinessLogic;

import dataAccess.MySQLClass;

import java.util.ArrayList;
import java.util.List;

import modelClasses.AssetSubtype;

import utils.MyApplication;
import static utils.Utils.SendErrorToFirebaseCrashlytics;

public class AssetSubtypeBL {

    public static void AddSubtype(AssetSubtype assetSubtype) {

        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).AddAssetSubType(assetSubtype);
        } catch (Exception e) {
            SendErrorToFirebaseCrashlytics("AssetSubtypeBL.AddSubtype: ", e.getMessage());
        }
    }

    /**
     * Returns 1 when the delete completes and 0 when it throws.
     */
    public static int DeleteAll() {
        int operationSuccess = 1;

        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteAllAssetSubtypes();
        } catch (Exception e) {
            SendErrorToFirebaseCrashlytics("AssetSubtypeBL.DeleteAllSubtype: ", e.getMessage());
            operationSuccess = 0;
        }

        return operationSuccess;
    }

    /**
     * Filters by both asset type and language; an empty list is returned if the query throws.
     */
    public static List<AssetSubtype> GetAllSubtypesByAssetTypeAndLang(int assetTypeId, int languageId) {
        List<AssetSubtype> subtypesList = new ArrayList<>();

        try {
            subtypesList = MySQLClass.getInstance(MyApplication.GetAppContext()).GetAllAssetSubtypes(assetTypeId, languageId);
        } catch (Exception e) {
            SendErrorToFirebaseCrashlytics("AssetSubtypeBL.GetSubtypes: ", e.getMessage());
        }

        return subtypesList;
    }

    /**
     * The lookup needs the asset type as well as the subtype id; it returns null if the query
     * throws.
     */
    public static AssetSubtype GetAssetSubtypeById(int assetTypeId, int id) {
        AssetSubtype assetSubtype = null;

        try {
            assetSubtype = MySQLClass.getInstance(MyApplication.GetAppContext()).GetAssetSubtypeById(assetTypeId, id);
        } catch (Exception e) {
            SendErrorToFirebaseCrashlytics("AssetSubtypeBL.GetSubtypeById: ", e.getMessage());
        }

        return assetSubtype;
    }

}
