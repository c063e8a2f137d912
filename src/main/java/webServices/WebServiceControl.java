/*
 * Builds and sends the app's calls to the HOS web services. Most methods build a SOAP 1.1 envelope
 * by string concatenation and post it synchronously through callWebService to the URL from
 * GetUrlToConnect, with NAMESPACE plus the operation name as the SOAPAction. They then pass the
 * reply body to WebServicesHelper.parseXML and turn the returned string into a Gson object, a
 * number, a boolean or a file URL. ChangePassword, GetServerConfig and Logout are asynchronous and
 * report through OkHttp callbacks, while sendELDDataFile posts a SOAP 1.2 envelope to the FMCSA
 * ELD submission service. Most request methods first check Utils.IsOnline and turn offline state,
 * failed replies and exceptions into a null, false, zero or bare result instead of throwing.
 * ExecuteJSON and updateFailTransferService share the static TransferService counters that track a
 * run of failed transfers.
 */
package webServices;

import android.util.Base64;

import androidx.annotation.NonNull;

import apollo.hos.R;
import apollo.hos.eld.EldDataManager;

import bussinessLogic.EventBL;
import bussinessLogic.ExecuteJsonResponse;

import com.google.gson.Gson;

import interfaces.IDelegateChangePassword;
import interfaces.IDelegateDocument;
import interfaces.IDelegateFuelReceipt;
import interfaces.IDelegateGetServerConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import modelClasses.Driver;
import modelClasses.ELDInformation;
import modelClasses.ReportService;
import modelClasses.Transfer;
import modelClasses.document.Document;
import modelClasses.dvir.UploadDVIRReportRequest;
import modelClasses.fmcsa.FMCSAResponse;
import modelClasses.fuelReceipt.FuelReceipt;
import modelClasses.requests.AppLoginRequest;
import modelClasses.requests.ChangePasswordRequest;
import modelClasses.requests.DVIRReportsRequest;
import modelClasses.requests.DocumentActionRequest;
import modelClasses.requests.DocumentRequest;
import modelClasses.requests.ExportELDCanadaRequest;
import modelClasses.requests.FilesRequest;
import modelClasses.requests.FuelReceiptActionRequest;
import modelClasses.requests.FuelReceiptRequest;
import modelClasses.responses.ActionResponse;
import modelClasses.responses.ChangePasswordResponse;
import modelClasses.responses.DriverResponse;
import modelClasses.responses.EventsResponse;
import modelClasses.responses.LoginDataResponse;
import modelClasses.responses.LoginResponse;
import modelClasses.responses.LoginServerConfigResponse;
import modelClasses.responses.LoginSupportResponse;
import modelClasses.responses.ReportsActionResponse;
import modelClasses.responses.UploadDocumentResponse;
import modelClasses.responses.UploadFuelReceiptResponse;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import receivers.HosLinkUpdateReceiver;

import services.TransferService;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/**
 * Every member is static and the class has no instance state; the only mutable state its methods
 * touch lives in TransferService, MySingleton and the delegates passed in.
 */
public class WebServiceControl {
    /**
     * Prefix for the Crashlytics messages, so each logged error names this class and then the
     * failing method.
     */
    private static final String TAG = WebServiceControl.class.getSimpleName();

    // constants to method soap
    private static final String SOAP_SERVICE_LOGIN = "LogInMOA2";
    private static final String SOAP_SERVICE_LOGIN_SUPPORT = "LogInForAppSupportUser";
    private static final String SOAP_SERVICE_LOGIN_DVIR= "LogInForDVIRMOA";
    /**
     * Each SOAP operation name serves twice: after NAMESPACE it is the SOAPAction header, and
     * alone it is the key handed to parseXML. The envelopes spell their element names out
     * literally, so a constant and its envelope text must be changed together.
     */
    private static final String SOAP_SERVICE_GET_REPORTS = "GetLastDVIRReportByTractor";
    private static final String SOAP_SERVICE_IS_NEW_VERSION_AVAILABLE = "IsNewVersionAvailable";
    private static final String SOAP_SERVICE_DOWNLOAD_PDF_FILE = "DownloadDVIRReportFileUrl";
    private static final String SOAP_SERVICE_UPLOAD_FULL_FILE = "UploadFullDVIRReport2";
    private static final String SOAP_DVIR_REPORT_WITH_DEFECTS = "UploadDVIRReportWithDefects3";
    private static final String SOAP_SERVICE_UPLOAD_DRIVER_DOC = "UploadDriverDoc";
    private static final String SOAP_SERVICE_UPLOAD_FUEL_RECEIPT = "UploadDriverFuelReceipt";
    private static final String SOAP_SERVICE_LOGOUT = "Logout";
     // constants to WebServices interface
    private static final String WEB_SERVICE_CHANGE_PASSWORD = "/HOSDriver/ChangePassword";


    /**
     * Both operations carry a JSON document inside the SOAP result, which the callers hand to
     * Gson.
     */
    private static final String SOAP_SERVICE_GET_DATA_BY_HOS_DRIVER = "GetDataByHOSDriver";
    private static final String SOAP_SERVICE_GET_EVENTS_BY_ELD = "GetEventsByELD";

    /**
     * ExecuteJson carries one queued Transfer per call, and its outcome drives the TransferService
     * failure counters.
     */
    private static final String SOAP_SERVICE_EXECUTE_JSON = "ExecuteJson";
    /**
     * Submit is an operation of the FMCSA submission service rather than of the HOS service;
     * sendELDDataFile places it inside fmc: prefixed elements.
     */
    private static final String SOAP_SERVICE_SEND_DATA_FILE = "Submit";
    private static final String SOAP_SERVICE_SEND_ELD_EXPORT_EMAIL_TO_CANADA = "SendEldExportEmailToCanadaNew";
    private static final String SOAP_SERVICE_SEND_EMAIL = "SendEmail";

    // Documents
    private static final String SOAP_SERVICE_DELETE_DOC = "DeleteDriverDoc";
    /**
     * This operation, like the fuel receipt one below, returns a file URL that GetDataFileFromUrl
     * then fetches with a plain GET.
     */
    private static final String SOAP_SERVICE_DOWNLOAD_DOCUMENT_FILE_URL = "GetDriverDocFileUrl";
    // Fuel Receipt
    private static final String SOAP_SERVICE_DOWNLOAD_FUEL_RECEIPT_FILE_URL = "GetHOSFuelReceiptFileUrl";
    private static final String SOAP_SERVICE_DELETE_FUEL_RECEIPT = "DeleteDriverFuelReceipt";


    // namespace to soap request
    private static final String NAMESPACE = "http://tempuri.org/";

    /**
     * REST path appended to URLConnections.GetServerURL; GetServerConfig uses the Backbone variant
     * further down for QA and DEV and this one otherwise.
     */
    private static final String WEB_SERVICE_GET_SERVER_CONFIG = "/ELDServerConfiguration/GetELDServerConfiguration2";
    private static final String XML_VERSION_TAG = "<!--?xml version=\"1.0\" encoding= \"UTF-8\" ?-->";

    /**
     * The two endpoint file names GetUrlToConnect appends to URLConnections.GetHOSServicesURL; the
     * HOSExternal one is chosen whenever ShouldUseSubdomain is true.
     */
    public static final String HOS_WEB_SERVICE = "HOSWebService.asmx";
    public static final String HOSExternal_WEB_SERVICE = "HOSExternal/HOSWebService.asmx";

    private static final String WEB_SERVICE_BACKBONE_GET_SERVER_CONFIG = "/Backbone/ELDServerConfiguration/GetELDServerConfiguration2";


    /**
     * Fetches a stored driver document in two calls: it asks the server for the document's file
     * URL, downloads the bytes, and returns the same request object with its image set. It returns
     * null when offline, for a null request, when any step yields nothing, or when the download is
     * empty. An exception goes to the delegate, tagged with the request's action, and the method
     * still ends in null.
     */
    public static DocumentActionRequest DownloadDriverDocumentFileUrl(DocumentActionRequest documentRequest, IDelegateDocument delegate) {
        try {
            if (Utils.IsOnline()) {

                // A null request returns here before anything can fail, which matters because the
                // catch block reads the request's action.
                if (documentRequest == null) {
                    return null;
                }
                // creating the xml request
                String request = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                        "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                        "  <soap:Body>\n" +
                        "    <GetDriverDocFileUrl xmlns=\"http://tempuri.org/\">\n" +
                        "      <HOSDriverId>" + documentRequest.getHosDriverId() + "</HOSDriverId>\n" +
                        "      <HOSDriverDocId>" + documentRequest.getHosDocumentId() + "</HOSDriverDocId>\n" +
                        "    </GetDriverDocFileUrl>\n" +
                        "  </soap:Body>\n" +
                        "</soap:Envelope>";
                // SoapRequest
                Response response = callWebService(GetUrlToConnect(), request, NAMESPACE + SOAP_SERVICE_DOWNLOAD_DOCUMENT_FILE_URL);
                // callWebService returns null when there is no client or the call throws, and a
                // closed response for a non-2xx status, so all three tests must pass before the
                // body is read.
                if (response != null && response.isSuccessful() && response.body() != null) {
                    // OkHttp's string() reads the whole body and closes it, so this path needs no
                    // separate close.
                    String responseSoap = response.body().string();

                    if (responseSoap != null && !responseSoap.isEmpty()) {
                        // fetch response to object
                        String jsonResponse = WebServicesHelper.parseXML(responseSoap, SOAP_SERVICE_DOWNLOAD_DOCUMENT_FILE_URL);
                        if (jsonResponse != null && !jsonResponse.isEmpty()) {
                            // find file from url
                            byte[] file = GetDataFileFromUrl(jsonResponse);
                            if (file != null) {
                                // An empty download is treated like a failed one, so callers never
                                // get a document request carrying a zero-length image.
                                if (file.length != 0) {
                                    documentRequest.setImage(file);
                                    return documentRequest;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Exceptions from the network, the body read or the download are reported
            // synchronously on the calling thread; afterwards the method falls through to the
            // final null.
            delegate.onFailure(new Throwable(ex), documentRequest.getAction());
        }
        return null;
    }

    /**
     * Fuel receipt version of the same two-step flow: it asks for the receipt's file URL by
     * receipt id alone, downloads it, and returns the request with the image set. Unlike the
     * document version, it rejects only a null download, so a zero-length array is set and
     * returned. Offline state, a null request or an empty step gives null, and exceptions are
     * reported to the delegate first.
     */
    public static FuelReceiptActionRequest DownloadDriverDocumentFileUrl(FuelReceiptActionRequest fuelRequest, IDelegateFuelReceipt delegate) {
        // The offline and null checks sit outside the try, so these early nulls never reach the
        // delegate.
        if (!Utils.IsOnline()) {
            return null;
        }
        if (fuelRequest == null) {
            return null;
        }
        try {
            // creating the xml request
            String request = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                    "  <soap:Body>\n" +
                    "    <GetHOSFuelReceiptFileUrl xmlns=\"http://tempuri.org/\">\n" +
                    "      <hosFuelReceiptId>" + fuelRequest.getHosFuelReceiptId() + "</hosFuelReceiptId>\n" +
                    "    </GetHOSFuelReceiptFileUrl>\n" +
                    "  </soap:Body>\n" +
                    "</soap:Envelope>";
            // SoapRequest
            Response response = callWebService(GetUrlToConnect(), request, NAMESPACE + SOAP_SERVICE_DOWNLOAD_FUEL_RECEIPT_FILE_URL);
            if (response != null && response.isSuccessful() && response.body() != null) {
                String responseSoap = response.body().string();

                if (responseSoap != null && !responseSoap.isEmpty()) {
                    // fetch response to object
                    String jsonResponse = WebServicesHelper.parseXML(responseSoap, SOAP_SERVICE_DOWNLOAD_FUEL_RECEIPT_FILE_URL);
                    if (jsonResponse != null && !jsonResponse.isEmpty()) {
                        // find file from url
                        byte[] file = GetDataFileFromUrl(jsonResponse);
                        // Only null is rejected here; GetDataFileFromUrl returns the body bytes of
                        // any 2xx reply, which can be empty.
                        if (file != null) {
                            fuelRequest.setImage(file);
                            return fuelRequest;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // The delegate gets the receipt request's action so it can tell which fuel operation
            // failed.
            delegate.onFailure(new Throwable(ex), fuelRequest.getAction());
        }
        return null;
    }

    // OTHER METHODS ----------------------------------------------------------------------------------------------------
    public static void ChangePassword(ChangePasswordRequest request, IDelegateChangePassword listener) {
        if (!Utils.IsOnline()) {
            listener.onChangePasswordFailure(new Exception("No internet connection"));
            return;
        }
        try {
            // GetServerURL supplies the host, and the path constant begins with a slash, so the
            // base is expected not to end with one.
            String uri = URLConnections.GetServerURL() + WEB_SERVICE_CHANGE_PASSWORD;
            Callback callback;
            callback = new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Covers network-level failures such as no route, a timeout or a cancelled
                    // call; HTTP error statuses arrive in onResponse instead.
                    listener.onChangePasswordFailure(e);
                }

                @Override
                public void onResponse(Call call, @NonNull Response response) {
                    try {
                        // The status code is not checked. A body that is not JSON makes Gson throw
                        // and ends in the catch as a failure, while an empty body makes Gson
                        // return null, and that null is passed to onChangePasswordSuccess.
                        String res = response.body().string();
                        ChangePasswordResponse changePasswordResponse = new Gson().fromJson(res, ChangePasswordResponse.class);
                        listener.onChangePasswordSuccess(changePasswordResponse);
                    } catch (Exception ex) {
                        // log this error to Firebase
                        Utils.SendErrorToFirebaseCrashlytics(TAG + ".ChangePassword.onResponse: ", ex.getMessage());
                        // A missing body also lands here, because body() is dereferenced without a
                        // null check.
                        listener.onChangePasswordFailure(ex);
                    }
                }
            };
            String requestData = new Gson().toJson(request);
            // When callWebServiceWithCallBack finds no client, it returns without calling the
            // callback, so the listener then hears nothing.
            callWebServiceWithCallBack(uri, requestData, callback);
        } catch (Exception ex) {
            // log this error to Firebase
            Utils.SendErrorToFirebaseCrashlytics("ChangePassword.ChangePassword: ", ex.getMessage());
            listener.onChangePasswordFailure(ex);
        }
    }

    /**
     * Asks the server to delete a driver document by document id and driver id, and stores the
     * reply, parsed as an integer, as the request's response code. It returns the request for any
     * numeric reply, whatever its value. It returns null when offline, for a null request, or when
     * the call yields nothing.
     */
    public static DocumentActionRequest DeleteDriverDocument(DocumentActionRequest documentRequest, IDelegateDocument delegate) {
        if (!Utils.IsOnline()) {
            return null;
        }
        if (documentRequest == null) {
            return null;
        }
        try {

            // creating the xml request
            String request = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                    "  <soap:Body>\n" +
                    "    <DeleteDriverDoc xmlns=\"http://tempuri.org/\">\n" +
                    "      <HOSDriverDocId>" + documentRequest.getHosDocumentId() + "</HOSDriverDocId>\n" +
                    "      <HOSDriverId>" + documentRequest.getHosDriverId() + "</HOSDriverId>\n" +
                    "    </DeleteDriverDoc>\n" +
                    "  </soap:Body>\n" +
                    "</soap:Envelope>";
            // SoapRequest
            Response response = callWebService(GetUrlToConnect(), request, NAMESPACE + SOAP_SERVICE_DELETE_DOC);

            if (response != null && response.isSuccessful() && response.body() != null) {
                String responseSoap = response.body().string();

                if (responseSoap != null && !responseSoap.isEmpty()) {
                    // fetch response to object
                    String jsonResponse = WebServicesHelper.parseXML(responseSoap, SOAP_SERVICE_DELETE_DOC);
                    if (jsonResponse != null && !jsonResponse.isEmpty()) {
                        // return object response
                        documentRequest.setResponseCode(Integer.valueOf(jsonResponse));
                        return documentRequest;
                    }
                }
            }
        } catch (Exception ex) {
            // After the delegate is told, the method still returns null, so callers see both the
            // callback and a null result.
            delegate.onFailure(new Throwable(ex), documentRequest.getAction());
        }
        return null;
    }

    /**
     * Same flow as DeleteDriverDocument for fuel receipts: the receipt id comes first in the
     * envelope, and the numeric reply becomes the request's response code.
     */
    public static FuelReceiptActionRequest DeleteDriverFuelReceipt(FuelReceiptActionRequest fuelRequest, IDelegateFuelReceipt delegate) {
        if (!Utils.IsOnline()) {
            return null;
        }
        if (fuelRequest == null) {
            return null;
        }
        try {
            // creating the xml request
            String request = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                    "  <soap:Body>\n" +
                    "    <DeleteDriverFuelReceipt xmlns=\"http://tempuri.org/\">\n" +
                    "      <HOSFuelReceiptId>" + fuelRequest.getHosFuelReceiptId() + "</HOSFuelReceiptId>\n" +
                    "      <HOSDriverId>" + fuelRequest.getHosDriverId() + "</HOSDriverId>\n" +
                    "    </DeleteDriverFuelReceipt>\n" +
                    "  </soap:Body>\n" +
                    "</soap:Envelope>";
            // SoapRequest
            Response response = callWebService(GetUrlToConnect(), request, NAMESPACE + SOAP_SERVICE_DELETE_FUEL_RECEIPT);

            // A non-2xx reply returns null without informing the delegate; only exceptions reach
            // it.
            if (response != null && response.isSuccessful() && response.body() != null) {
                String responseSoap = response.body().string();

                if (responseSoap != null && !responseSoap.isEmpty()) {
                    // fetch response to object
                    String jsonResponse = WebServicesHelper.parseXML(responseSoap, SOAP_SERVICE_DELETE_FUEL_RECEIPT);
                    if (jsonResponse != null && !jsonResponse.isEmpty()) {
                        // return object response
                        fuelRequest.setResponseCode(Integer.valueOf(jsonResponse));
                        return fuelRequest;
                    }
                }
            }
        } catch (Exception ex) {
            delegate.onFailure(new Throwable(ex), fuelRequest.getAction());
        }
        return null;
    }

    /**
     * Downloads a DVIR report PDF in two steps, asking for its URL and then fetching it, and saves
     * it under the HOS storage folder using the given name. It returns true once the file is
     * written. It returns false when offline, on a missing or empty download, for a name that
     * escapes the folder, or on any exception. It returns null when the SOAP call gives no
     * successful response, so callers must handle three states of the boxed Boolean.
     */
    public static Boolean DownloadPDFFileUrl(int hosDriverId, String PDFFileName) {
        if (!Utils.IsOnline()) {
            return false;
        }
        try {
            // creating the xml request
            String request = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                    "  <soap:Body>\n" +
                    "    <DownloadDVIRReportFileUrl xmlns=\"http://tempuri.org/\">\n" +
                    "      <HOSDriverId>" + hosDriverId + "</HOSDriverId>\n" +
                    "      <PDFFileName>" + PDFFileName + "</PDFFileName>\n" +
                    "    </DownloadDVIRReportFileUrl>\n" +
                    "  </soap:Body>\n" +
                    "</soap:Envelope>";

            // SoapRequest
            Response response = callWebService(GetUrlToConnect(), request, NAMESPACE + SOAP_SERVICE_DOWNLOAD_PDF_FILE);

            if (response != null && response.isSuccessful() && response.body() != null) {
                // parseXML's result goes straight to GetDataFileFromUrl, which returns null for a
                // null or empty URL, so no separate check is needed here.
                byte[] file = GetDataFileFromUrl(WebServicesHelper.parseXML(response.body().string(), SOAP_SERVICE_DOWNLOAD_PDF_FILE));
                if (file == null) {
                    return false;
                }
                if (file.length != 0) {
                    //save File
                    File storageDir = new File(Core.getStoragePathHosFolder());
                    // A folder that cannot be created becomes an exception, so the catch logs it
                    // and the method returns false.
                    if (!storageDir.exists()) {
                        if (!storageDir.mkdirs()) {
                            throw new Exception("Unable to create directory");
                        }
                    }
                    // The name comes from the caller, so the joined path is verified below before
                    // anything is written.
                    File archivo = new File(storageDir, PDFFileName);
                    // Canonical paths resolve ".." and symbolic links, so a name such as
                    // "../x.pdf" resolves outside storageDir and is rejected.
                    String basePath = storageDir.getCanonicalPath();
                    // The trailing separator keeps a sibling folder whose name merely starts with
                    // the same text from passing the startsWith test.
                    if (!basePath.endsWith(File.separator)) {
                        basePath += File.separator;
                    }
                    if (!archivo.getCanonicalPath().startsWith(basePath)) {
                        throw new Exception("Invalid file name");
                    }
                    // An existing file with the same name is overwritten, and try-with-resources
                    // closes the stream even when write throws.
                    try (FileOutputStream fos = new FileOutputStream(archivo)) {
                        fos.write(file);
                    }
                    return true;
                }
                // Reached for a zero-length download.
                return false;
            }
        } catch (Exception ex) {
            // log this error to Firebase
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".DownloadPDFFile: ", ex.getMessage());
            return false;
        }
        // Reached only when callWebService gave no successful response; the boxed return type lets
        // this case be told apart from false.
        return null;
    }

    /**
     * Sends one queued Transfer to the ExecuteJson operation and returns the parsed
     * ExecuteJsonResponse, resetting the shared TransferService failure count and interval on
     * success. Offline state, a non-2xx or missing response, and exceptions each count as a failed
     * attempt through updateFailTransferService and return null. A 2xx reply whose body or payload
     * is empty also returns null but is not counted as a failure.
     */
    public static ExecuteJsonResponse ExecuteJSON(Transfer transfer) {

        // getting driver to current transfer
        Driver driver = MySingleton.getInstance().getDriverByHosDriverId(transfer.getHosDriverId());

        // checking if has an active internet connection
        if (!Utils.IsOnline()) {
            updateFailTransferService(driver, transfer);
            return null;
        }
        // Only DataJson is XML-escaped; for example, data containing "a<b" is sent as "a&lt;b", so
        // the envelope stays well-formed. The other values are inserted as their plain string
        // form.
        try {

            // creating the xml request
            String request = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                    "  <soap:Body>\n" +
                    "    <ExecuteJson xmlns=\"http://tempuri.org/\">\n" +
                    "      <MobileId>" + transfer.getMobileId() + "</MobileId>\n" +
                    "      <HOSDriverId>" + transfer.getHosDriverId() + "</HOSDriverId>\n" +
                    "      <Version>" + transfer.getVersion() + "</Version>\n" +
                    "      <Motive>" + transfer.getMotive() + "</Motive>\n" +
                    "      <Timestamp>" + transfer.getTimestamp() + "</Timestamp>\n" +
                    "      <DataJson>" + escapeXml(transfer.getData()) + "</DataJson>\n" +
                    "    </ExecuteJson>\n" +
                    "  </soap:Body>\n" +
                    "</soap:Envelope>";

            // SoapRequest
            Response response = callWebService(GetUrlToConnect(), request, NAMESPACE + SOAP_SERVICE_EXECUTE_JSON);

            if (response != null && response.isSuccessful() && response.body() != null) {

                String responseSoap = response.body().string();
                if (responseSoap != null && !responseSoap.isEmpty()) {
                    // fetch response to object
                    String jsonResponse = WebServicesHelper.parseXML(responseSoap, SOAP_SERVICE_EXECUTE_JSON);

                    // An empty payload here returns null without touching the counters, so it is
                    // counted neither as a success nor as a failure.
                    if (jsonResponse != null && !jsonResponse.isEmpty()) {

                        // return object response
                        ExecuteJsonResponse executeResponse = new Gson().fromJson(jsonResponse, ExecuteJsonResponse.class);
                        // Gson yields null for a payload such as the JSON literal null, and that
                        // case also leaves the counters as they are.
                        if (executeResponse == null) {
                            return null;
                        }

                        // -1 tells updateFailTransferService that no failure run is in progress,
                        // and 0 clears the interval it sets to 5; both are static fields read by
                        // TransferService.
                        TransferService.countTransferFail = -1;
                        TransferService.transferServiceTime = 0;
                        return executeResponse;
                    }
                }
            } else {
                // A null response, which includes having no client, or a non-2xx status already
                // closed by callWebService, counts as a failed transfer.
                updateFailTransferService(driver,transfer);
            }
        } catch (Exception ex) {
            // The failure is counted before logging, so it is recorded even if building the log
            // message were to throw.
            updateFailTransferService(driver,transfer);
            // log this error to Firebase
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ExecuteJSON: Error ", ex.getMessage() + " Data: " + transfer.getData());
        }
        return null;
    }

    /**
     * Sends the driver as JSON from DriverResponse.ConvertToJSON inside the HOSDriver element and
     * returns the server's LoginDataResponse. It returns null when offline, on any empty step, or
     * on an exception, including a null driverResponse. Unlike most envelopes here, this one
     * carries no XML declaration line.
     */
    public static LoginDataResponse GetDataByHOSDriver(DriverResponse driverResponse) {
        if (!Utils.IsOnline()) {
            return null;
        }
        try {

            // creating the xml request
            String request = "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><GetDataByHOSDriver xmlns=\"http://tempuri.org/\"><HOSDriver>" + driverResponse.ConvertToJSON().toString() + "</HOSDriver></GetDataByHOSDriver></soap:Body></soap:Envelope>";

            // SoapRequest
            Response response = callWebService(GetUrlToConnect(), request, NAMESPACE + SOAP_SERVICE_GET_DATA_BY_HOS_DRIVER);

            if (response != null && response.isSuccessful() && response.body() != null) {
                String responseSoap = response.body().string();
                if (responseSoap != null && !responseSoap.isEmpty()) {

                    // fetch response to object
                    String jsonResponse = WebServicesHelper.parseXML(responseSoap, SOAP_SERVICE_GET_DATA_BY_HOS_DRIVER);
                    if (jsonResponse != null && !jsonResponse.isEmpty()) {
                        // return object response
                        return new Gson().fromJson(jsonResponse, LoginDataResponse.class);
                    }
                }
            }
        } catch (Exception ex) {
            // log this error to Firebase
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".GetDataByHOSDriver: ", ex.getMessage());
        }
        return null;
    }

    /**
     * Fetches a URL returned by the server with a plain GET on the shared client and returns the
     * whole body as bytes. It returns null for a null or empty URL, when there is no client, for a
     * non-2xx status, or on an exception. A 2xx reply with an empty body gives a zero-length
     * array, not null.
     */
    private static byte[] GetDataFileFromUrl(String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        try {
            // Passes the same null argument as the SOAP calls; only sendELDDataFile passes an SSL
            // context.
            OkHttpClient okHttpClient = WebServicesHelper.GetClient(null);
            if (okHttpClient == null) return null;

            //prepare call
            Request request = new Request.Builder().url(url).get().build();
            //make the call
            Response response = okHttpClient.newCall(request).execute();
            if (response != null && response.isSuccessful() && response.body() != null) {
                // bytes() reads the body fully and closes it, so only the non-success path below
                // needs an explicit close.
                return response.body().bytes();
            }
            if (response != null) {
                response.close();
            }
        } catch (Exception ex) {
            // log this error to Firebase
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".GetDataFileFromUrl: ", ex.getMessage());
        }
        return null;
    }

    /**
     * Fetches the events stored for a mobile id and returns them as an EventsResponse, or null
     * when offline, on an empty step, or on an exception. This envelope uses CRLF line endings,
     * which XML parsers normalise to the same newlines the other envelopes use.
     */
    public static EventsResponse GetEventsByELD(String mobileId) {
        if (!Utils.IsOnline()) {
            return null;
        }
        try {
            // creating the xml request
            String request = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\r\n" +
                    "  <soap:Body>\r\n" +
                    "    <GetEventsByELD xmlns=\"http://tempuri.org/\">\r\n" +
                    "      <MobileId>" + mobileId + "</MobileId>\r\n" +
                    "    </GetEventsByELD>\r\n" +
                    "  </soap:Body>\r\n" +
                    "</soap:Envelope>";

            // SoapRequest
            Response response = callWebService(GetUrlToConnect(), request, NAMESPACE + SOAP_SERVICE_GET_EVENTS_BY_ELD);

            if (response != null && response.isSuccessful() && response.body() != null) {
                String responseSoap = response.body().string();
                if (responseSoap != null && !responseSoap.isEmpty()) {

                    // fetch response to object
                    String jsonResponse = WebServicesHelper.parseXML(responseSoap, SOAP_SERVICE_GET_EVENTS_BY_ELD);
                    if (jsonResponse != null && !jsonResponse.isEmpty()) {
                        // return object response
                        return new Gson().fromJson(jsonResponse, EventsResponse.class);
                    }
                }
            }
        } catch (Exception ex) {
            // log this error to Firebase
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".GetEventsByELD: ", ex.getMessage());
        }
        return null;
    }

    /**
     * Fetches the last DVIR reports for a tractor and maps each returned item into a ReportService
     * with the requested tractor number and status 2. It returns null when offline, on a non-2xx
     * or missing response, on an empty body or payload, or when the reply code is not 1 or carries
     * no data. A code-1 reply with an empty data list gives an empty list.
     */
    public static List<ReportService> GetReports(DVIRReportsRequest reportRequestData) {
        if (!Utils.IsOnline()) {
            return null;
        }
        List<ReportService> reportsList = null;
        try {
            // creating the xml request
            String request = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                    "  <soap:Body>\n" +
                    "    <GetLastDVIRReportByTractor xmlns=\"http://tempuri.org/\">\n" +
                    "      <TractorId>" + reportRequestData.getTractorId() + "</TractorId>\n" +
                    "      <TractorNumber>" + reportRequestData.getTractorNumber() + "</TractorNumber>\n" +
                    "      <HOSClientId>" + reportRequestData.getHOSClientId() + "</HOSClientId>\n" +
                    "    </GetLastDVIRReportByTractor>\n" +
                    "  </soap:Body>\n" +
                    "</soap:Envelope>";

            // SoapRequest
            Response response = callWebService(GetUrlToConnect(), request, NAMESPACE + SOAP_SERVICE_GET_REPORTS);

            if (response != null && response.isSuccessful() && response.body() != null) {
                String responseSoap = response.body().string();
                if (responseSoap == null || responseSoap.isEmpty()) {
                    return null;
                }

                // fetch response to object
                String jsonResponse = WebServicesHelper.parseXML(responseSoap, SOAP_SERVICE_GET_REPORTS);
                if (jsonResponse == null || jsonResponse.isEmpty()) {
                    return null;
                }

                // return object response
                ReportsActionResponse reportsResponse = new Gson().fromJson(jsonResponse, ReportsActionResponse.class);
                // Code 1 is the only accepted reply code; for example, a reply with code 0 returns
                // null even when data is present.
                if (reportsResponse == null || reportsResponse.getCode() != 1 || reportsResponse.getData() == null) {
                    return null;
                }

                List<ReportService> reports = new ArrayList<>();
                for (int i = 0; i < reportsResponse.getData().size(); i++) {
                    ReportService r = new ReportService();
                    r.convertReportServiceToReportRequest(reportsResponse.getData().get(i));
                    r.setTractorNumber(reportRequestData.getTractorNumber());
                    // Set after the conversion, so the tractor number and status 2 replace any
                    // values the conversion assigned.
                    r.setStatus(2);
                    reports.add(r);

                }
                // Assigned only after the whole loop, so a conversion error partway through leaves
                // reportsList null instead of partly filled.
                reportsList = reports;
            } else {
                return null;
            }
        } catch (Exception ex) {
            // log this error to Firebase
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".GetDVIRReports: ", ex.getMessage());
        }

        // Only the exception path arrives here with a null list, because every other failure
        // returns early. Under Canada certification that case yields an empty list instead of
        // null, while the offline case still returns null.
        if (Utils.CanadaCertification()) {
            if (reportsList == null) {
                reportsList = new ArrayList<>();
            }
        }
        return reportsList;
    }

    /**
     * Posts the login user name, password, language and app version as a JSON object to the server
     * configuration endpoint and reports the parsed LoginServerConfigResponse to the delegate.
     * Offline state and setup errors are reported on the calling thread. Network failures, a
     * missing body and parse errors are reported from OkHttp's callback thread.
     */
    public static void GetServerConfig(AppLoginRequest appLoginRequest, IDelegateGetServerConfig delegate) {
        if (!Utils.IsOnline()) {
            delegate.onGetServerConfigFailure(new Exception("No internet connection"));
            return;
        }
        try {
            JSONObject params = new JSONObject();
            params.put("Username", appLoginRequest.getHOSUserName());
            params.put("Password", appLoginRequest.getPassword());
            params.put("Language", appLoginRequest.getLanguage());
            params.put("AppVersion",appLoginRequest.getAppVersion());

            String serverUrl = URLConnections.GetServerURL();
            // QA and DEV use the Backbone path, and every other value uses the plain one. A null
            // connectTo would throw here and be reported as a failure by the catch below.
            if(URLConnections.connectTo.equals("QA") || URLConnections.connectTo.equals("DEV")){
                serverUrl+=WEB_SERVICE_BACKBONE_GET_SERVER_CONFIG;
            }else{
                serverUrl += WEB_SERVICE_GET_SERVER_CONFIG;
            }

            Callback callback;
            callback = new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    delegate.onGetServerConfigFailure(e);
                }

                @Override
                public void onResponse(Call call, @NonNull Response response) {
                    try {
                        // The status code is not examined, so an error body is also handed to
                        // Gson. An empty body string makes Gson return null, which is then passed
                        // to onGetServerConfigSuccess.
                        if (response.body() != null) {
                            String res = response.body().string();
                            LoginServerConfigResponse eldServerConfig = new Gson().fromJson(res, LoginServerConfigResponse.class);
                            delegate.onGetServerConfigSuccess(eldServerConfig);
                        } else {
                            delegate.onGetServerConfigFailure(new Exception("Empty response"));
                        }
                    } catch (Exception ex) {
                        // log this error to Firebase
                        Utils.SendErrorToFirebaseCrashlytics(TAG + ".GetServerConfig.onResponse: ", ex.getMessage());
                        delegate.onGetServerConfigFailure(ex);
                    }
                }
            };

            // JSONObject.put with a null value removes the key, so a null language or version is
            // simply absent from the posted JSON.
            String requestData = params.toString();
            callWebServiceWithCallBack(serverUrl, requestData, callback);
        } catch (Exception ex) {
            // log this error to Firebase
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".GetServerConfig: ", ex.getMessage());
            delegate.onGetServerConfigFailure(ex);
        }
    }

    /**
     * Joins the services base URL with one of the two .asmx paths without adding a separator, so
     * the base must end with one. For example, in DEV or QA the HOSExternal path is the one
     * appended.
     */
    public static String GetUrlToConnect() {
        return URLConnections.GetHOSServicesURL() + (ShouldUseSubdomain() ? HOSExternal_WEB_SERVICE : HOS_WEB_SERVICE);
    }

    // escapes XML special characters of a value placed inside a SOAP element
    private static String escapeXml(String value) {
        // Null passes through, and the callers' string concatenation then writes it as the text
        // "null".
        if (value == null) {
            return null;
        }
        // & is replaced first so that the entities made by later steps are not escaped again. For
        // example, "a<b&c" becomes "a&lt;b&amp;c", whereas replacing & last would turn "&lt;" into
        // "&amp;lt;".
        return value.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;");
    }

    // multiuse method to authenticate the user in application
    public static LoginResponse LogInCanada(AppLoginRequest appLoginRequest) {
        // There are three outcomes. The server's reply can be parsed into a LoginResponse. Null is
        // returned when the call reached the server but produced no usable payload. Offline state
        // or an exception gives this locally built object with code 0 and a message. Callers must
        // check for null before reading the code.
        LoginResponse loginResponse = new LoginResponse();
        String messageResponse;
        int codeResponse = 0;
        // Only the user name and password are XML-escaped; the remaining fields are inserted as
        // their plain string form.
        if (Utils.IsOnline()) {
            try {
                // creating the xml request
                String request = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                        "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                        "  <soap:Body>\n" +
                        "    <LogInMOA2 xmlns=\"http://tempuri.org/\">\n" +
                        "      <HOSUserName>" + escapeXml(appLoginRequest.getHOSUserName()) + "</HOSUserName>\n" +
                        "      <Password>" + escapeXml(appLoginRequest.getPassword()) + "</Password>\n" +
                        "      <MobileId>" + appLoginRequest.getMobileId() + "</MobileId>\n" +
                        "      <AndroidSDKVersion>" + appLoginRequest.getAndroidSDKVersion() + "</AndroidSDKVersion>\n" +
                        "      <HOSHomeBaseId>" + appLoginRequest.getHOSHomeBaseId() + "</HOSHomeBaseId>\n" +
                        "      <DeviceToken>" + appLoginRequest.getDeviceToken() + "</DeviceToken>\n" +
                        "      <FirebaseSenderId>" + appLoginRequest.getFirebaseSenderId() + "</FirebaseSenderId>\n" +
                        "      <LastModifiedAssetTimestamp>" + appLoginRequest.getLastModifiedAssetTimestamp() + "</LastModifiedAssetTimestamp>\n" +
                        "      <HOSHomeBaseIdAsset>" + appLoginRequest.getHOSHomeBaseIdAsset() + "</HOSHomeBaseIdAsset>\n" +
                        "      <PackageName>" + appLoginRequest.getPackageName() + "</PackageName>\n" +
                        "      <AppVersion>" + appLoginRequest.getAppVersion() + "</AppVersion>\n" +
                        "      <Language>" + appLoginRequest.getLanguage() + "</Language>\n" +
                        "    </LogInMOA2>\n" +
                        "  </soap:Body>\n" +
                        "</soap:Envelope>";

                // SoapRequest
                Response response = callWebService(GetUrlToConnect(), request, NAMESPACE + SOAP_SERVICE_LOGIN);
                if (response != null && response.isSuccessful() && response.body() != null) {
                    String responseSoap = response.body().string();

                    if (responseSoap != null && !responseSoap.isEmpty()) {
                        // fetch response to object
                        String jsonResponse = WebServicesHelper.parseXML(responseSoap, SOAP_SERVICE_LOGIN);
                        if (jsonResponse != null && !jsonResponse.isEmpty()) {
                            // return object response
                            return new Gson().fromJson(jsonResponse, LoginResponse.class);
                        }
                    }
                }
                // Also returned for a non-2xx status or a missing response, so null stands for
                // every case without a server result.
                return null;
            } catch (Exception ex) {
                // log this error to Firebase
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".LogInCanada: ", ex.getMessage());
                // A localised retry text from resources; codeResponse is never changed from 0, so
                // every locally built response carries code 0.
                messageResponse = MyApplication.GetAppContext().getString(R.string.please_try_it_again);

            }
        } else {
            // creating response with error message
            messageResponse = HosLinkUpdateReceiver.ValidateMessage();
        }
        // messageResponse is definitely assigned whenever this line is reached, because the try
        // either returns or the catch assigns it.
        loginResponse.setMessage(messageResponse);
        loginResponse.setCode(codeResponse);
        return loginResponse;
    }

    /**
     * Same flow and three outcomes as LogInCanada, but it calls the DVIR login operation, whose
     * envelope declares the xsi and xsd namespaces. The fields sent are identical, and only the
     * user name and password are escaped.
     */
    public static LoginResponse LogInDVIR(AppLoginRequest appLoginRequest) {
        LoginResponse loginResponse = new LoginResponse();
        String messageResponse;
        int codeResponse = 0;
        if (Utils.IsOnline()) {
            try {
                // creating the xml request
                String request = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                        "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                        "  <soap:Body>\n" +
                        "    <LogInForDVIRMOA xmlns=\"http://tempuri.org/\">\n" +
                        "      <HOSUserName>" + escapeXml(appLoginRequest.getHOSUserName()) + "</HOSUserName>\n" +
                        "      <Password>" + escapeXml(appLoginRequest.getPassword()) + "</Password>\n" +
                        "      <MobileId>" + appLoginRequest.getMobileId() + "</MobileId>\n" +
                        "      <AndroidSDKVersion>" + appLoginRequest.getAndroidSDKVersion() + "</AndroidSDKVersion>\n" +
                        "      <HOSHomeBaseId>" + appLoginRequest.getHOSHomeBaseId() + "</HOSHomeBaseId>\n" +
                        "      <DeviceToken>" + appLoginRequest.getDeviceToken() + "</DeviceToken>\n" +
                        "      <FirebaseSenderId>" + appLoginRequest.getFirebaseSenderId() + "</FirebaseSenderId>\n" +
                        "      <LastModifiedAssetTimestamp>" + appLoginRequest.getLastModifiedAssetTimestamp() + "</LastModifiedAssetTimestamp>\n" +
                        "      <HOSHomeBaseIdAsset>" + appLoginRequest.getHOSHomeBaseIdAsset() + "</HOSHomeBaseIdAsset>\n" +
                        "      <PackageName>" + appLoginRequest.getPackageName() + "</PackageName>\n" +
                        "      <AppVersion>" + appLoginRequest.getAppVersion() + "</AppVersion>\n" +
                        "      <Language>" + appLoginRequest.getLanguage() + "</Language>\n" +
                        "    </LogInForDVIRMOA>\n" +
                        "  </soap:Body>\n" +
                        "</soap:Envelope>";

                // creating soap http transport to send request
                Response response = callWebService(GetUrlToConnect(), request, NAMESPACE + SOAP_SERVICE_LOGIN_DVIR);
                if (response != null && response.isSuccessful() && response.body() != null) {
                    String responseSoap = response.body().string();

                    if (responseSoap != null && !responseSoap.isEmpty()) {
                        // fetch response to object
                        String jsonResponse = WebServicesHelper.parseXML(responseSoap, SOAP_SERVICE_LOGIN_DVIR);
                        if (jsonResponse != null && !jsonResponse.isEmpty()) {
                            // return object response
                            return new Gson().fromJson(jsonResponse, LoginResponse.class);
                        }
                    }
                }
                return null;
            } catch (Exception ex) {
                // log this error to Firebase
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".Authenticate: ", ex.getMessage());
                messageResponse = MyApplication.GetAppContext().getString(R.string.please_try_it_again);
            }
        } else {
            // creating response with error message
            messageResponse = HosLinkUpdateReceiver.ValidateMessage();
        }

        loginResponse.setMessage(messageResponse);
        loginResponse.setCode(codeResponse);
        return loginResponse;
    }

    /**
     * Logs in a support user with only a user name and password. It returns the parsed
     * LoginSupportResponse, or null for a non-2xx status or an empty body. Offline state or an
     * exception gives a local object that carries only a message.
     */
    public static LoginSupportResponse LogInForAppSupportUser(AppLoginRequest appLoginRequest) {
        LoginSupportResponse loginSupportResponse = new LoginSupportResponse();
        String messageResponse;
        if (Utils.IsOnline()) {
            try {
                // creating the xml request
                String request = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                        "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                        "  <soap:Body>\n" +
                        "    <LogInForAppSupportUser xmlns=\"http://tempuri.org/\">\n" +
                        "      <SupportUserName>" + escapeXml(appLoginRequest.getHOSUserName()) + "</SupportUserName>\n" +
                        "      <SupportPassword>" + escapeXml(appLoginRequest.getPassword()) + "</SupportPassword>\n" +
                        "    </LogInForAppSupportUser>\n" +
                        "  </soap:Body>\n" +
                        "</soap:Envelope>";

                // SoapRequest
                Response response = callWebService(GetUrlToConnect(), request, NAMESPACE + SOAP_SERVICE_LOGIN_SUPPORT);
                if (response != null && response.isSuccessful() && response.body() != null) {
                    String responseSoap = response.body().string();

                    if (responseSoap != null && !responseSoap.isEmpty()) {
                        // fetch response to object
                        String jsonResponse = WebServicesHelper.parseXML(responseSoap, SOAP_SERVICE_LOGIN_SUPPORT);
                        // The payload is not checked for emptiness; Gson returns null for a null
                        // or empty string, so such a reply also ends as null.
                        return new Gson().fromJson(jsonResponse, LoginSupportResponse.class);
                    }
                }
                return null;
            } catch (Exception ex) {
                // log this error to Firebase
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".LogInForAppSupportUser: ", ex.getMessage());
                messageResponse = MyApplication.GetAppContext().getString(R.string.please_try_it_again);
                // Unlike the driver logins, this sets no code, so the object keeps
                // LoginSupportResponse's default for that field.
                loginSupportResponse.setMessage(messageResponse);
            }
        } else {
            // creating response with error message
            messageResponse = HosLinkUpdateReceiver.ValidateMessage();
            loginSupportResponse.setMessage(messageResponse);
        }
        return loginSupportResponse;
    }

    /**
     * Fire-and-forget: it sends the Logout operation off the calling thread and only logs
     * failures, so the caller learns nothing of the outcome. When offline, the call is skipped
     * silently.
     */
    public static void Logout(int HOSDriverId, String MobileId) {

        // checking has an active internet connection
        if (!Utils.IsOnline())
            return;

        try {
            String request = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                    "  <soap:Body>\n" +
                    "    <Logout xmlns=\"http://tempuri.org/\">\n" +
                    "      <HOSDriverId>" + HOSDriverId + "</HOSDriverId>\n" +
                    "      <MobileId>" + MobileId + "</MobileId>\n" +
                    "    </Logout>\n" +
                    "  </soap:Body>\n" +
                    "</soap:Envelope>";

            // creating callback
            Callback callback = new Callback() {

                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    // Log this error to Firebase Crashlytics
                    Utils.SendErrorToFirebaseCrashlytics(TAG + ".Logout: ", e.getMessage());
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull final Response response) throws IOException {

                    // check if the response is successfully
                    if (!response.isSuccessful()) {
                        // The body is not read on this path, so closing here releases the
                        // connection.
                        response.close();
                        return;
                    }

                    // check if body is not empty or null
                    if (response.body() == null)
                        return;

                    // string() reads and closes the body; the value parseXML returns is not used.
                    String responseSoap = response.body().string();

                    WebServicesHelper.parseXML(responseSoap, SOAP_SERVICE_LOGOUT);
                }
            };

            // calling to soap request
            callWebServiceAsync(GetUrlToConnect(), request, NAMESPACE + SOAP_SERVICE_LOGOUT, callback);

        } catch (Exception ex) {
            // Log this error to Firebase Crashlytics
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".Logout: ", ex.getMessage());
        }
    }

    /**
     * Builds an ExportELDCanadaRequest from the arguments, the driver's user name, the ELD
     * identifier, the certification id and the current ELD language. It serializes the request
     * with Gson and sends it inside the Request element. It returns the parsed ActionResponse, or
     * null when offline, on a failed step, or on an exception such as a null driver.
     */
    public static ActionResponse SendEldExportEmailToCanadaWithFilesNew(int hosClientId, int hosDriverId, String fileComment, String fileName, String destinations, List<FilesRequest> files, Driver driver) {
        if (!Utils.IsOnline()) {
            return null;
        }
        try {
            ExportELDCanadaRequest exportELDCanadaRequest = new ExportELDCanadaRequest();
            exportELDCanadaRequest.setHOSClientId(hosClientId);
            exportELDCanadaRequest.setHOSDriverId(hosDriverId);
            exportELDCanadaRequest.setFileComment(fileComment);
            exportELDCanadaRequest.setDestinations(destinations);
            exportELDCanadaRequest.setHOSUserName(driver.getHosUserName());
            exportELDCanadaRequest.setFiles(files);

            ELDInformation eldInformation = EldDataManager.getInstance().GetEldInformation(driver);
            // Missing ELD information gives empty strings for both ids rather than stopping the
            // export.
            exportELDCanadaRequest.setELDIdentifier(eldInformation != null ? eldInformation.getEldIdentifier() : "");
            exportELDCanadaRequest.setELDCertificationId(eldInformation != null ? eldInformation.getEldCertification() : "");
            // A null ELD from the singleton throws here; the exception is logged and the method
            // returns null.
            exportELDCanadaRequest.setLanguage(MySingleton.getInstance().getEld().getLanguage());

            // creating the json to request
            Gson gson = new Gson();
            String json = gson.toJson(exportELDCanadaRequest);

            // creating the xml request
            String request = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                    "  <soap:Body>\n" +
                    "    <SendEldExportEmailToCanadaNew xmlns=\"http://tempuri.org/\">\n" +
                    "      <Request>" + json + "</Request>\n" +
                    "    </SendEldExportEmailToCanadaNew>\n" +
                    "  </soap:Body>\n" +
                    "</soap:Envelope>";
            // SoapRequest
            Response response = callWebService(GetUrlToConnect(), request, NAMESPACE + SOAP_SERVICE_SEND_ELD_EXPORT_EMAIL_TO_CANADA);
            if (response != null && response.isSuccessful() && response.body() != null) {
                String responseSoap = response.body().string();
                if (responseSoap != null && !responseSoap.isEmpty()) {
                    // return object response
                    return new Gson().fromJson(WebServicesHelper.parseXML(responseSoap, SOAP_SERVICE_SEND_ELD_EXPORT_EMAIL_TO_CANADA), ActionResponse.class);
                }
            }

        } catch (Exception ex) {
            // log error to Firebase
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".SendEldExportEmailToCanadaWithFilesNew: ", ex.getMessage());
        }
        return null;
    }

    /**
     * Sends an email request with one attachment and returns the reply's "result" field as an int.
     * It returns 0 when offline, on a failed step, or on an exception.
     */
    public static int SendEmail(int hosClientId, int driverId, String subject, String body, String destinations, byte[] file, String fileName) {
        if (!Utils.IsOnline()) {
            return 0;
        }
        // The text fields are XML-escaped. The attachment uses Base64.DEFAULT, which breaks the
        // output into 76-character lines of letters, digits, +, / and =, so it needs no escaping.
        // A null file makes encodeToString throw, which ends in 0.
        try {
            // creating the xml request
            String request = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                    "  <soap:Body>\n" +
                    "    <SendEmail xmlns=\"http://tempuri.org/\">\n" +
                    "      <HOSClientId>" + hosClientId + "</HOSClientId>\n" +
                    "      <HOSDriverId>" + driverId + "</HOSDriverId>\n" +
                    "      <Subject>" + escapeXml(subject) + "</Subject>\n" +
                    "      <Body>" + escapeXml(body) + "</Body>\n" +
                    "      <Destinations>" + escapeXml(destinations) + "</Destinations>\n" +
                    "      <File>" + Base64.encodeToString(file, Base64.DEFAULT) + "</File>\n" +
                    "      <FileName>" + escapeXml(fileName) + "</FileName>\n" +
                    "    </SendEmail>\n" +
                    "  </soap:Body>\n" +
                    "</soap:Envelope>";

            // SoapRequest
            Response response = callWebService(GetUrlToConnect(), request, NAMESPACE + SOAP_SERVICE_SEND_EMAIL);

            if (response != null && response.isSuccessful() && response.body() != null) {
                String responseSoap = response.body().string();

                // fetch response to object
                String jsonResponse = WebServicesHelper.parseXML(responseSoap, SOAP_SERVICE_SEND_EMAIL);
                if (jsonResponse != null && !jsonResponse.isEmpty()) {
                    // return object response
                    JSONObject objResponse = new JSONObject(jsonResponse);
                    // result is read as a string before parsing, so {"result":"1"} and
                    // {"result":1} both give 1, because getString converts a number to its text.
                    return Integer.parseInt(objResponse.getString("result"));
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".SendEmail: ", ex.getMessage());
        }
        return 0;
    }

    /**
     * True in the DEV and QA environments, or when the flavour's HOS DNS name contains a fixed
     * host fragment; GetUrlToConnect then appends the HOSExternal path.
     */
    public static boolean ShouldUseSubdomain() {
        return URLConnections.connectTo.equals("DEV") || URLConnections.connectTo.equals("QA") || URLConnections.getDNSByFlavorHOS().contains("backend-gw.fleetapi.example");
    }

    /**
     * Converts the report and its file bytes into an UploadDVIRReportRequest, sends it as JSON
     * inside the Report element, and returns the reply parsed as an int. It returns 0 when
     * offline, for an empty body or payload, for a non-2xx status, or on any exception, including
     * a non-numeric reply. A returned 0 therefore cannot be told apart from a server reply of 0.
     */
    public static int UploadDVIRReportWithDefectsSoup(byte[] reportFileByte, ReportService reportService) {
        // checking has an active internet connection
        if (!Utils.IsOnline()) {
            return 0;
        }
        try {
            Gson gson = new Gson();
            UploadDVIRReportRequest reportDVIR = new UploadDVIRReportRequest();
            reportDVIR.convertReportServiceToReportRequest(reportService, reportFileByte);

            // creating the xml request
            String request = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                    "  <soap:Body>\n" +
                    "    <UploadDVIRReportWithDefects3 xmlns=\"http://tempuri.org/\">\n" +
                    "      <Report>" + gson.toJson(reportDVIR) + "</Report>\n" +
                    "    </UploadDVIRReportWithDefects3>\n" +
                    "  </soap:Body>\n" +
                    "</soap:Envelope>";
            // SoapRequest
            Response response = callWebService(GetUrlToConnect(), request, NAMESPACE + SOAP_DVIR_REPORT_WITH_DEFECTS);
            if (response != null && response.isSuccessful() && response.body() != null) {

                String responseSoap = response.body().string();
                if (responseSoap == null || responseSoap.isEmpty()) {
                    return 0;
                }
                // fetch response to object
                String jsonResponse = WebServicesHelper.parseXML(responseSoap, SOAP_DVIR_REPORT_WITH_DEFECTS);
                if (jsonResponse == null || jsonResponse.isEmpty()) {
                    return 0;
                }
                // return object response
                return Integer.parseInt(jsonResponse);
            }
        } catch (Exception ex) {
            // log error to Firebase
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UploadDVIRReportWithDefectsSoup: ", ex.getMessage());
        }
        return 0;
    }

    /**
     * Converts the Document into a DocumentRequest, sends it as JSON inside the Doc element, and
     * returns the parsed UploadDocumentResponse. It returns null when offline, for a null
     * document, on an empty step, or on an exception.
     */
    public static UploadDocumentResponse UploadDriverDocument(Document document) {
        if (!Utils.IsOnline()) {
            return null;
        }
        if (document != null) {
            try {
                // creating document request
                DocumentRequest documentRequest = new DocumentRequest();
                documentRequest.convertToDocumentRequest(document);
                // creating the json to request
                Gson gson = new Gson();
                String json = gson.toJson(documentRequest);

                // creating the xml request
                String request = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                        "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                        "  <soap:Body>\n" +
                        "    <UploadDriverDoc xmlns=\"http://tempuri.org/\">\n" +
                        "      <Doc>" + json + "</Doc>\n" +
                        "    </UploadDriverDoc>\n" +
                        "  </soap:Body>\n" +
                        "</soap:Envelope>"
                        ;
                // SoapRequest
                Response response = callWebService(GetUrlToConnect(), request, NAMESPACE + SOAP_SERVICE_UPLOAD_DRIVER_DOC);

                if (response != null && response.isSuccessful() && response.body() != null) {

                    String responseSoap = response.body().string();
                    if (responseSoap != null && !responseSoap.isEmpty()) {
                        // fetch response to object
                        String jsonResponse = WebServicesHelper.parseXML(responseSoap, SOAP_SERVICE_UPLOAD_DRIVER_DOC);
                        if (jsonResponse != null && !jsonResponse.isEmpty()) {
                            // return object response
                            return new Gson().fromJson(jsonResponse, UploadDocumentResponse.class);
                        }
                    }
                }
            } catch (Exception ex) {
                // log this error to Firebase
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".UploadDriverDocument: ", ex.getMessage());
            }
        }
        return null;
    }

    /**
     * Same upload flow as UploadDriverDocument, but for fuel receipts: the FuelReceiptRequest JSON
     * also travels in a Doc element, and the reply is parsed into UploadFuelReceiptResponse.
     */
    public static UploadFuelReceiptResponse UploadDriverFuelReceipt(FuelReceipt fuelReceipt) {
        if (!Utils.IsOnline()) {
            return null;
        }
        if (fuelReceipt == null) {
            return null;
        }
        try {
            // creating fuel receipt request
            FuelReceiptRequest fuelReceiptRequest = new FuelReceiptRequest();
            fuelReceiptRequest.convertToFuelRequest(fuelReceipt);
            // creating the json to request
            Gson gson = new Gson();
            String json = gson.toJson(fuelReceiptRequest);

            // creating the xml request
            String request = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                    "  <soap:Body>\n" +
                    "    <UploadDriverFuelReceipt xmlns=\"http://tempuri.org/\">\n" +
                    "      <Doc>" + json + "</Doc>\n" +
                    "    </UploadDriverFuelReceipt>\n" +
                    "  </soap:Body>\n" +
                    "</soap:Envelope>";

            // SoapRequest
            Response response = callWebService(GetUrlToConnect(), request, NAMESPACE + SOAP_SERVICE_UPLOAD_FUEL_RECEIPT);

            if (response != null && response.isSuccessful() && response.body() != null) {
                String responseSoap = response.body().string();

                if (responseSoap != null && !responseSoap.isEmpty()) {
                    // fetch response to object
                    String jsonResponse = WebServicesHelper.parseXML(responseSoap, SOAP_SERVICE_UPLOAD_FUEL_RECEIPT);
                    if (jsonResponse != null && !jsonResponse.isEmpty()) {
                        // return object response
                        return new Gson().fromJson(jsonResponse, UploadFuelReceiptResponse.class);
                    }
                }
            }
        } catch (Exception ex) {
            // log this error to Firebase
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UploadDriverFuelReceipt: ", ex.getMessage());
        }
        return null;
    }

    /**
     * Uploads a finished DVIR PDF as Base64 together with its file name, report id and driver id.
     * It returns true only when the server's payload parses as true; offline state, empty steps
     * and exceptions all give false.
     */
    public static boolean UploadFullFile(byte[] reportFileByte, ReportService reportService) {
        if (!Utils.IsOnline()) {
            return false;
        }
        try {
            String request = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                    "  <soap:Body>\n" +
                    "    <UploadFullDVIRReport2 xmlns=\"http://tempuri.org/\">\n" +
                    "      <File>" + Base64.encodeToString(reportFileByte, Base64.DEFAULT) + "</File>\n" +
                    "      <PDFFileName>" + reportService.getFileNameFull() + "</PDFFileName>\n" +
                    "      <DVIRReportId>" + reportService.getHosDVIRReportId() + "</DVIRReportId>\n" +
                    "      <HOSDriverId>" + reportService.getHosDriverId() + "</HOSDriverId>\n" +
                    "    </UploadFullDVIRReport2>\n" +
                    "  </soap:Body>\n" +
                    "</soap:Envelope>";

            // SoapRequest
            Response response = callWebService(GetUrlToConnect(), request, NAMESPACE + SOAP_SERVICE_UPLOAD_FULL_FILE);

            if (response != null && response.isSuccessful() && response.body() != null) {
                String responseSoap = response.body().string();
                if (responseSoap != null && !responseSoap.isEmpty()) {
                    // fetch response to object
                    String jsonResponse = WebServicesHelper.parseXML(responseSoap, SOAP_SERVICE_UPLOAD_FULL_FILE);
                    if (jsonResponse != null && !jsonResponse.isEmpty()) {
                        // save response to object
                        boolean result = Boolean.parseBoolean(jsonResponse);
                        if (result) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Synchronous SOAP 1.1 POST shared by most operations. It blocks the calling thread until the
     * reply arrives, so it must run off the Android main thread. It returns the response for any
     * HTTP status, or null when there is no client or the call throws, for example on a timeout.
     */
    public static Response callWebService(String URL, String xml, String soapAction) {
        try {

            OkHttpClient client = WebServicesHelper.GetClient(null);
            if (client == null) {
                return null;
            }
            // RequestBody.create encodes the text with the media type's charset, UTF-8 here, which
            // matches the encoding the envelopes declare.
            RequestBody body = RequestBody.create(MediaType.parse("text/xml; charset=utf-8"), xml);
            Request request = new Request.Builder()
                    .url(URL)
                    .post(body)
                    .addHeader("Content-Type", "text/xml; charset=utf-8")
                    .addHeader("SOAPAction", soapAction)
                    .build();
            Response response = client.newCall(request).execute();
            // Callers read the body only on success, so any other response is closed here.
            if (!response.isSuccessful())
                response.close();
            // A non-2xx response comes back already closed, so callers may check isSuccessful but
            // must not read its body.
            return response;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".callWebService: ", ex.getMessage());
        }
        return null;
    }

    /**
     * Starts a new thread that obtains the client and enqueues the POST, and the callback then
     * runs on OkHttp's dispatcher thread. When there is no client, the thread ends quietly and the
     * callback never runs; exceptions while building the request are only logged.
     */
    public static void callWebServiceAsync(String URL, String xml, String soapAction, Callback callback) {
        new Thread(() -> {
            try {
                OkHttpClient client = WebServicesHelper.GetClient(null);
                if (client == null) {
                    return;
                }
                RequestBody body = RequestBody.create(MediaType.parse("text/xml; charset=utf-8"), xml);
                Request request = new Request.Builder()
                        .url(URL)
                        .post(body)
                        .addHeader("Content-Type", "text/xml; charset=utf-8")
                        .addHeader("SOAPAction", soapAction)
                        .build();
                client.newCall(request).enqueue(callback);
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".callWebServiceAsync: ", ex.getMessage());
            }
        }).start();
    }

    /**
     * JSON POST for the REST endpoints: the client lookup and request building run on the calling
     * thread, and only the network call is queued. When GetClient returns null or building the
     * request throws, the callback is never called.
     */
    public static void callWebServiceWithCallBack(String URL, String requestData, Callback callback) {
        try {
            OkHttpClient client = WebServicesHelper.GetClient(null);
            if (client == null) {
                return;
            }
            // With no charset in the media type, OkHttp encodes the string as UTF-8 and adds that
            // charset to the content type; the separate Charset header does not affect the
            // encoding.
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), requestData);
            Request request = new Request.Builder()
                    .url(URL)
                    .post(body)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Charset", StandardCharsets.UTF_8.name())
                    .build();
            client.newCall(request).enqueue(callback);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".callWebServiceWithCallBack: ", ex.getMessage());
        }
    }

    /**
     * Submits an ELD output file to the FMCSA ELD submission service as a SOAP 1.2 envelope with a
     * WS-Addressing Submit action. It returns an FMCSAResponse filled by that class's own parseXML
     * and stamped with a timestamp. Every return hands back the same object, so it is never null.
     * It comes back unfilled when the active driver's ELD information is missing, there is no
     * client, the reply is not 2xx or is empty, or an exception occurs.
     */
    public static FMCSAResponse sendELDDataFile(String OutputFileName, String OutputFileBody, String OutputFileComment) {
        FMCSAResponse outFMCSAResponse = new FMCSAResponse();
        try {
            Driver driver = MySingleton.getInstance().getActiveDriver();
            EldDataManager eldDataManager = EldDataManager.getInstance();
            ELDInformation eldInformation = eldDataManager.GetEldInformation(driver);
            // Only the comment is XML-escaped; the file body goes into a CDATA section, where
            // markup needs no escaping.
            OutputFileComment = escapeXml(OutputFileComment);

            // The ELD identifier sent is the model identifier, and the Test and Version elements
            // are fixed to false and V1.
            String requestBody = "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:fmc=\"http://www.fmcsa.dot.gov/schemas/FMCSA.ELD.Infrastructure\"><soap:Header xmlns:wsa=\"http://www.w3.org/2005/08/addressing\"><wsa:Action>http://www.fmcsa.dot.gov/schemas/FMCSA.ELD.Infrastructure/IELDSubmissionService/Submit</wsa:Action></soap:Header><soap:Body><fmc:" + SOAP_SERVICE_SEND_DATA_FILE + "><fmc:data><fmc:ELDIdentifier>" + eldInformation.getModelIdentifier() + "</fmc:ELDIdentifier><fmc:ELDRegistrationId>" + eldInformation.getRegistrationId() + "</fmc:ELDRegistrationId><fmc:OutputFileBody><![CDATA[" + OutputFileBody + "]]></fmc:OutputFileBody><fmc:OutputFileComment>" + OutputFileComment + "</fmc:OutputFileComment><fmc:OutputFilename>" + OutputFileName + "</fmc:OutputFilename><fmc:Test>false</fmc:Test><fmc:Version>V1</fmc:Version></fmc:data></fmc:" + SOAP_SERVICE_SEND_DATA_FILE + "></soap:Body></soap:Envelope>";
            RequestBody body = RequestBody.create(MediaType.parse("application/soap+xml; charset=utf-8"), requestBody);
            // GetELDSubmissionURL receives the service address as an argument, while the Host and
            // action headers stay fixed to that service whatever URL it returns.
            Request request = new Request.Builder()
                    .url(URLConnections.GetELDSubmissionURL("https://eldws.fmcsa.dot.gov/ELDSubmissionService.svc"))
                    .post(body)
                    .addHeader("Content-Type", "application/soap+xml; charset=utf-8")
                    .addHeader("action", "http://www.fmcsa.dot.gov/schemas/FMCSA.ELD.Infrastructure/IELDSubmissionService/Submit")
                    .addHeader("Host", "eldws.fmcsa.dot.gov")
                    .addHeader("Connection", "Keep-Alive")
                    .build();
            // This is the only call here that gives GetClient an SSL context, obtained from
            // Utils.getATSSLContext.
            OkHttpClient okHttpClient = WebServicesHelper.GetClient(Utils.getATSSLContext());
            if (okHttpClient == null) {
                return outFMCSAResponse;
            }
            Response response = okHttpClient.newCall(request).execute();
            if (response != null && response.isSuccessful() && response.body() != null) {
                String responseSoap = response.body().string();
                if (responseSoap == null || responseSoap.isEmpty()) {
                    return outFMCSAResponse;
                }
                outFMCSAResponse.parseXML(responseSoap);
                // Converts milliseconds to whole seconds, for example 123456789 ms becomes 123456;
                // it is set only after a parse, so an unfilled response keeps its default
                // timestamp.
                outFMCSAResponse.setTimestamp(System.currentTimeMillis() / 1000);
            }
        } catch (Exception ex) {
            // log error to Firebase
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".sendELDDataFile: ", ex.getMessage());
        }
        return outFMCSAResponse;
    }

    /**
     * Counts consecutive failed transfers in the static TransferService fields and triggers the
     * data-transfer diagnostic after twelve of them; for an exempt driver it only resets the
     * count.
     */
    public static void updateFailTransferService(Driver driver, Transfer transfer) {
        try {
            // notExemption is true when the driver is null or its exemption value is 0; any other
            // value counts as exempt and only resets the count to -1.
            boolean notExemption = (driver != null && driver.getExemption() != 0) == false;

            if (notExemption) {
                // Set on every counted failure, and ExecuteJSON puts it back to 0 on success.
                TransferService.transferServiceTime = 5;
                // -1 means no run is in progress, so the first failure starts the count at 12 and
                // drops it straight to 11. Failures one to twelve give 11, 10 and so on down to 0,
                // and the twelfth triggers the diagnostic and resets the count to -1. A thirteenth
                // failure therefore starts a new run at 11.
                if (TransferService.countTransferFail == -1) {
                    TransferService.countTransferFail = 12;
                    TransferService.countTransferFail -= 1;
                }else if(TransferService.countTransferFail < 12){
                    TransferService.countTransferFail -= 1;
                }


                if(TransferService.countTransferFail==0){
                    // Passes the current time in epoch seconds and true, then resets the count so
                    // the diagnostic fires once per run of twelve failures.
                    EventBL.checkDataTransferDiagnostic(System.currentTimeMillis() / 1000, true);
                    TransferService.countTransferFail=-1;
                }

            }else{
                // An exempt driver clears any run in progress but leaves transferServiceTime as it
                // was.
                TransferService.countTransferFail=-1;
            }

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".updateFailTransferService : Error2 ", ex.getMessage());
        }
    }


}
