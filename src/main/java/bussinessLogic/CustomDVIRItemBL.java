/*
 * Wraps custom DVIR item persistence in static methods over the MySQLClass instance, fetched
 * through the application context. Items can be added, updated, fetched singly by id, or listed by
 * parent or by template without a parent. They can be deleted all at once, per template, or per
 * item. Each method catches any exception and reports it via SendErrorToFirebaseCrashlytics.
 * Callers then get a fallback: 0 from the deletes, an empty ArrayList from the listings, or null
 * from the single-item lookups.
 */
package bussinessLogic;

import dataAccess.MySQLClass;

import java.util.ArrayList;

import modelClasses.dvir.CustomDVIRItem;

import utils.MyApplication;
import static utils.Utils.SendErrorToFirebaseCrashlytics;

public class CustomDVIRItemBL {

    /**
     * Failures are reported and swallowed, so the caller cannot confirm the insert.
     */
    public static void AddItem(CustomDVIRItem customDVIRItem) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).AddCustomDVIRItem(customDVIRItem);
        } catch (Exception e) {
            SendErrorToFirebaseCrashlytics("CustomDVIRItemBL.AddItem: ", e.getMessage());
        }
    }

    /**
     * Returns 1 when the call completes and 0 when it throws.
     */
    public static int DeleteAll() {
        int operationSuccess = 1;

        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteAllCustomDVIRItems();
        } catch (Exception e) {
            SendErrorToFirebaseCrashlytics("CustomDVIRItemBL.DeleteAll: ", e.getMessage());
            operationSuccess = 0;
        }

        return operationSuccess;
    }

    /**
     * Removes only the items tied to the given template id and returns 1 or 0 like the other
     * deletes.
     */
    public static int DeleteAllCustomDVIRItemsByTemplateId(int templateId) {
        int operationSuccess = 1;

        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteAllCustomDVIRItemsByTemplateId(templateId);
        } catch (Exception e) {
            SendErrorToFirebaseCrashlytics("CustomDVIRItemBL.DeleteAllByTemplateId: ", e.getMessage());
            operationSuccess = 0;
        }

        return operationSuccess;
    }

    /**
     * The single id is passed to DeleteAllCustomDVIRItemById; the method returns 1 on completion
     * and 0 on error.
     */
    public static int DeleteByItemId(int id) {
        int operationSuccess = 1;

        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteAllCustomDVIRItemById(id);
        } catch (Exception e) {
            SendErrorToFirebaseCrashlytics("CustomDVIRItemBL.DeleteByItemId: ", e.getMessage());
            operationSuccess = 0;
        }

        return operationSuccess;
    }

    /**
     * Returns the items under one parent, or an empty ArrayList if the query throws.
     */
    public static ArrayList<CustomDVIRItem> GetAllItemsByParent(int parentId) {
        ArrayList<CustomDVIRItem> dvirItemsList = new ArrayList<>();

        try {
            dvirItemsList = MySQLClass.getInstance(MyApplication.GetAppContext()).GetAllCustomDVIRItemsByParent(parentId);
        } catch (Exception e) {
            SendErrorToFirebaseCrashlytics("CustomDVIRItemBL.GetAllItemsByTemplateId: ", e.getMessage());
        }

        return dvirItemsList;
    }

    /**
     * Returns the template's items selected by the without-parent query, or an empty list on
     * error.
     */
    public static ArrayList<CustomDVIRItem> GetAllItemsByTemplateIdWithOutParent(int id) {
        ArrayList<CustomDVIRItem> dvirItemsList = new ArrayList<>();

        try {
            dvirItemsList = MySQLClass.getInstance(MyApplication.GetAppContext()).GetAllCustomDVIRItemsByTemplateIdWithOutParent(id);
        } catch (Exception e) {
            SendErrorToFirebaseCrashlytics("CustomDVIRItemBL.GetAllItemsByTemplateId: ", e.getMessage());
        }

        return dvirItemsList;
    }

    /**
     * Returns null if the lookup throws, so callers must null-check.
     */
    public static CustomDVIRItem GetItemById(int id) {
        CustomDVIRItem customDVIRItem = null;

        try {
            customDVIRItem = MySQLClass.getInstance(MyApplication.GetAppContext()).GetCustomDVIRItemById(id);
        } catch (Exception e) {
            SendErrorToFirebaseCrashlytics("CustomDVIRItemBL.GetSubtypeById: ", e.getMessage());
        }

        return customDVIRItem;
    }

    /**
     * Passes hosAccountId unchanged to GetLastModifiedCustomDVIRByTemplateId; the result is null
     * if that call throws.
     */
    public static CustomDVIRItem GetLastModifiedItem(int hosAccountId) {
        CustomDVIRItem customDVIRItem = null;

        try {
            customDVIRItem = MySQLClass.getInstance(MyApplication.GetAppContext()).GetLastModifiedCustomDVIRByTemplateId(hosAccountId);
        } catch (Exception e) {
            SendErrorToFirebaseCrashlytics("CustomDVIRItemBL.GetAllItemsByLastModifiedDateTime: ", e.getMessage());
        }

        return customDVIRItem;
    }

    /**
     * Update failures are reported only, never propagated to the caller.
     */
    public static void UpdateItem(CustomDVIRItem customDVIRItem) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).UpdateCustomDVIRItem(customDVIRItem);
        } catch (Exception e) {
            SendErrorToFirebaseCrashlytics("CustomDVIRItemBL.UpdateItem: ", e.getMessage());
        }
    }

}
