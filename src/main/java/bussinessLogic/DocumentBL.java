/*
 * Wraps the document-table operations of the MySQLClass singleton (insert, delete by several keys,
 * lookup, listing and update) and queues document-download requests as JSON transfers for
 * TransferBL. Every method catches any exception, reports it to Crashlytics with the TAG prefix
 * and returns a fallback instead of throwing: -1 from AddDocument, null from single lookups and an
 * empty list from list queries. ManageDocument ties the lookup, update and insert together into an
 * upsert keyed on the hos document id.
 */
package bussinessLogic;

import com.google.gson.Gson;

import dataAccess.MySQLClass;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Transfer;
import modelClasses.document.Document;
import modelClasses.requests.DocumentUpdateRequest;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

public class DocumentBL {

    /**
     * Prefix for every Crashlytics message sent from this class, so a report can be traced back to
     * its method.
     */
    private static final String TAG = "DocumentBL";

    /**
     * Passes through whatever MySQLClass.AddDocument returns; -1 is returned only when that call
     * throws, so callers can treat a negative result as a failed insert.
     */
    public static int AddDocument(Document _document) {
        try {
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());
            return mySQLClass.AddDocument(_document);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".AddDocument: ", ex.getMessage());
        }

        return -1;
    }

    public static void DeleteAll() {
        try {
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());
            // Clears the whole "table_document" table for all drivers, unlike the per-driver and
            // per-id deletes below.
            mySQLClass.DeleteTable("table_document");
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".DeleteAll: ", ex.getMessage());
        }
    }

    public static void DeleteDocumentByDriverId(int _driverId) {
        try {
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());
            mySQLClass.DeleteDocumentByDriverId(_driverId);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".DeleteDocumentByDriverId: ", ex.getMessage());
        }
    }

    public static void DeleteDocumentById(int _id) {
        try {
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());
            mySQLClass.DeleteDocument(_id);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".DeleteDocumentById: ", ex.getMessage());
        }
    }

    public static void DeleteDocumentByLocalId(int id) {
        try {
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());
            mySQLClass.DeleteDocumentByLocalId(id);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".DeleteDocumentByLocalId: ", ex.getMessage());
        }
    }

    /**
     * Only enqueues the request. The transfer carries the serialized request, the requesting
     * driver's id, task 1 and the download-driver-documents motive.
     */
    public static void DownloadDocumentToTransfer(DocumentUpdateRequest request) {
        try {
            //Guardamos la data a ser enviada
            Gson gson = new Gson();
            String data = gson.toJson(request);
            Transfer _transfer = new Transfer();
            _transfer.setData(data);
            _transfer.setHosDriverId(request.getHOSDriverId());
            // Among the transfers built in these classes, only this one sets a task; the others
            // keep whatever default Transfer has.
            _transfer.setTask(1);
            _transfer.setMotive(Core.TransferMotive.DOWNLOAD_DRIVER_DOCUMENTS.ordinal());
            TransferBL.AddTransferToTransfer(_transfer);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".DownloadDocumentToTransfer: ", ex.getMessage());
        }
    }

    /**
     * Looks up by the hos document id. ManageDocument treats a null result, including one caused
     * by a thrown query, as "not stored yet".
     */
    public static Document GetDocumentById(int hos_document_id) {
        try {
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());
            return mySQLClass.GetDocumentById(hos_document_id);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".GetDocument: ", ex.getMessage());
        }

        return null;
    }

    public static Document GetDocumentByLocalId(int _id) {
        try {
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());
            return mySQLClass.GetDocumentByLocalId(_id);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".GetDocument: ", ex.getMessage());
        }

        return null;
    }

    /**
     * The list starts empty, so a query that throws yields an empty list rather than null; "ASC"
     * is the ordering handed to MySQLClass.
     */
    public static List<Document> GetDocuments() {
        List<Document> documentList = new ArrayList<>();
        try {
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());
            documentList = mySQLClass.GetDocuments("ASC");
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".GetDocuments: ", ex.getMessage());
        }
        return documentList;
    }

    /**
     * Same as GetDocuments, restricted to one driver: an empty list on failure, and ascending
     * order as requested from MySQLClass.
     */
    public static List<Document> GetDocumentsByDriver(int driverId) {
        List<Document> documentList = new ArrayList<>();
        try {
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());
            documentList = mySQLClass.GetDocumentsByDriver(driverId, "ASC");
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".GetDocumentsByDriver: ", ex.getMessage());
        }

        return documentList;
    }

    /**
     * Returns null when the query throws, so callers must null-check.
     */
    public static Document GetLastDocument() {
        try {
            MySQLClass mysql = MySQLClass.getInstance(MyApplication.GetAppContext());
            return mysql.GetLastDocument();
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".GetLastDocument: ", ex.getMessage());
        }

        return null;
    }

    /**
     * Upsert: if a row with the same hos document id exists, it is updated in place by that id;
     * otherwise the document is inserted as a new row. A failed lookup also leads to an insert.
     */
    public static void ManageDocument(Document _document) {
        try {
            Document item = DocumentBL.GetDocumentById(_document.getHosDocumentId());
            if (item != null) {//Actualizamos el documento
                UpdateDocumentByHOSDocumentId(_document);
            } else { //Agregar nuevo documento
                AddDocument(_document);
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ManageAddDocument: ", ex.getMessage());
        }
    }

    /**
     * Unlike UpdateDocumentByHOSDocumentId below, this leaves it to MySQLClass.UpdateDocument to
     * decide which key matches the row.
     */
    public static void UpdateDocument(Document _document) {
        try {
            MySQLClass mysql = MySQLClass.getInstance(MyApplication.GetAppContext());
            mysql.UpdateDocument(_document);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateDocument: ", ex.getMessage());
        }
    }

    /**
     * The update path ManageDocument uses, because its existence check matched on the same hos
     * document id.
     */
    public static void UpdateDocumentByHOSDocumentId(Document _document) {
        try {
            MySQLClass mysql = MySQLClass.getInstance(MyApplication.GetAppContext());
            mysql.UpdateDocumentByHOSDocumentId(_document);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateDocumentByHOSDocumentId: ", ex.getMessage());
        }
    }
}
