/*
 * Manages custom DVIR templates, both locally and from the server. Its persistence methods call
 * the MySQLClass instance once each. They catch any exception, report it via
 * SendErrorToFirebaseCrashlytics, and return a fallback of 0, an empty list, or null.
 * downloadCustomDVIRTemplates builds a DOWNLOAD transfer request. It either runs the request at
 * once through WebServiceControl and passes the response to
 * TransferBL.processResponseFromDownload, or queues it with TransferBL for later processing.
 */
package bussinessLogic;

import dataAccess.MySQLClass;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Transfer;
import modelClasses.dvir.CustomDVIRTemplate;

import org.json.JSONObject;

import utils.Core;
import utils.MyApplication;
import static utils.Utils.SendErrorToFirebaseCrashlytics;

import webServices.WebServiceControl;

public class CustomDVIRTemplateBL {

    public static void AddTemplate(CustomDVIRTemplate customDVIRTemplate) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).AddCustomDVIRTemplate(customDVIRTemplate);
        } catch (Exception e) {
            SendErrorToFirebaseCrashlytics("CustomDVIRTemplateBL.AddTemplate: ", e.getMessage());
        }
    }

    /**
     * Returns 1 when the call completes and 0 when it throws.
     */
    public static int DeleteAll() {
        int operationSuccess = 1;

        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteAllCustomDVIRTemplates();
        } catch (Exception e) {
            SendErrorToFirebaseCrashlytics("CustomDVIRTemplateBL.DeleteAllTemplates: ", e.getMessage());
            operationSuccess = 0;
        }

        return operationSuccess;
    }

    /**
     * Deletes one template by id, returning 1 on completion and 0 on error.
     */
    public static int DeleteByTemplateId(int templateId) {
        int operationSuccess = 1;

        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteCustomDVIRTemplateById(templateId);
        } catch (Exception e) {
            SendErrorToFirebaseCrashlytics("CustomDVIRTemplateBL.DeleteAll: ", e.getMessage());
            operationSuccess = 0;
        }

        return operationSuccess;
    }

    /**
     * Filters templates by asset type, asset subtype and language together; an empty list is
     * returned if the query throws.
     */
    public static List<CustomDVIRTemplate> GetAllTemplatesByTypeAndSubtype(int assetTypeId, int assetSubtypeId, int languageId) {
        List<CustomDVIRTemplate> dvirTemplateList = new ArrayList<>();

        try {
            dvirTemplateList = MySQLClass.getInstance(MyApplication.GetAppContext()).GetAllCustomDVIRTemplates(assetTypeId, assetSubtypeId, languageId);
        } catch (Exception e) {
            SendErrorToFirebaseCrashlytics("CustomDVIRTemplateBL.GetAllSubtypesByFields: ", e.getMessage());
        }

        return dvirTemplateList;
    }

    public static CustomDVIRTemplate GetCustomDVIRTemplateById(int templateId) {
        CustomDVIRTemplate customDVIRTemplate = null;

        try {
            customDVIRTemplate = MySQLClass.getInstance(MyApplication.GetAppContext()).GetCustomDVIRTemplateById(templateId);
        } catch (Exception e) {
            SendErrorToFirebaseCrashlytics("CustomDVIRTemplateBL.GetSubtypeById: ", e.getMessage());
        }

        return customDVIRTemplate;
    }

    /**
     * Returns whatever GetLastCustomDVIRTemplate yields, or null if it throws.
     */
    public static CustomDVIRTemplate GetLastCustomDVIRTemplate() {
        CustomDVIRTemplate customDVIRTemplate = null;

        try {
            customDVIRTemplate = MySQLClass.getInstance(MyApplication.GetAppContext()).GetLastCustomDVIRTemplate();
        } catch (Exception e) {
            SendErrorToFirebaseCrashlytics("CustomDVIRTemplateBL.GetSubtypeById: ", e.getMessage());
        }

        return customDVIRTemplate;
    }

    /**
     * Makes the same MySQLClass call as GetLastCustomDVIRTemplate; only the reported error tag
     * differs.
     */
    public static CustomDVIRTemplate GetTemplateByLastModifiedDateTime() {
        CustomDVIRTemplate customDVIRTemplate = null;

        try {
            customDVIRTemplate = MySQLClass.getInstance(MyApplication.GetAppContext()).GetLastCustomDVIRTemplate();
        } catch (Exception e) {
            SendErrorToFirebaseCrashlytics("CustomDVIRTemplateBL.GetAllTemplatesByLastModifiedDateTime: ", e.getMessage());
        }

        return customDVIRTemplate;
    }

    public static void UpdateTemplate(CustomDVIRTemplate customDVIRTemplate) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).UpdateCustomDVIRTemplate(customDVIRTemplate);
        } catch (Exception e) {
            SendErrorToFirebaseCrashlytics("CustomDVIRTemplateBL.UpdateTemplate: ", e.getMessage());
        }
    }

    /**
     * The request body carries hosAccountId, hosClientId and lastModifiedTimeStamp, presumably so
     * the server can return only templates changed since that timestamp. Only executeNow == 1
     * triggers the immediate call; any other value, for example 0, queues the transfer.
     */
    public static void downloadCustomDVIRTemplates(int hosDriverId, int hosClientId, int hosAccountId, long lastModifiedTimeStamp, int executeNow) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("hosAccountId", hosAccountId);
            jsonObject.put("hosClientId", hosClientId);
            jsonObject.put("lastModifiedTimeStamp", lastModifiedTimeStamp);

            Transfer transfer = new Transfer();
            transfer.setData(jsonObject.toString());
            transfer.setHosDriverId(hosDriverId);
            transfer.setTask(Core.TypeTaskTransfer.DOWNLOAD.ordinal());
            // Task and motive are stored as enum ordinals, so their values depend on the
            // declaration order of Core.TypeTaskTransfer and Core.TransferMotive.
            transfer.setMotive(Core.TransferMotive.DOWNLOAD_CUSTOM_DVIR_TEMPLATES.ordinal());

            if (executeNow == 1) {
                // The web call and response processing run synchronously on the calling thread;
                // the response's getData() result is what gets processed.
                TransferBL.processResponseFromDownload(transfer, WebServiceControl.ExecuteJSON(transfer).getData());
            } else {
                TransferBL.AddTransferToTransfer(transfer);
            }
        } catch (Exception e) {
            SendErrorToFirebaseCrashlytics("VehicleProfileBL::addNewVINToTransfer: ", e.getMessage());
        }
    }

}
