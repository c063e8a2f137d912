/*
 * Background service that starts a worker pass every 60 seconds to upload pending items in three
 * stages: DVIR reports, then signed driver documents, then fuel receipts. DVIR reports move
 * through status 0 (first file), 1 (full file) and 2 (done). Documents and receipts move to
 * COMPLETED after a successful upload. Two static flags are shared by all instances and exposed to
 * callers. isRunning keeps the timer from starting twice, and a tick starts a pass only while
 * isSendingData is false. Fuel receipts are processed only when the document list is not null,
 * because that stage is nested inside the document stage.
 */
package services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import bussinessLogic.DocumentBL;
import bussinessLogic.FuelReceiptBL;
import bussinessLogic.ReportBL;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import modelClasses.ReportService;
import modelClasses.document.DocOrigin;
import modelClasses.document.DocUploadStatus;
import modelClasses.document.Document;
import modelClasses.fuelReceipt.FuelReceipt;
import modelClasses.responses.UploadDocumentResponse;
import modelClasses.responses.UploadFuelReceiptResponse;

import utils.Utils;

import webServices.WebServiceControl;

public class ReportTransferService extends Service {

    /**
     * Set true while a stage loop runs and reset after each stage and at the end of a pass,
     * including after an exception.
     */
    private static boolean isSendingData = false;
    private static boolean isRunning = false;
    /**
     * Created in startService on the thread that calls onStartCommand, so the ticks run on that
     * thread's Looper.
     */
    private Handler handler;
    /**
     * Each tick starts at most one worker thread and then always re-posts itself after 60000 ms,
     * even when a pass is still running.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (!isSendingData) {
                    Thread mThread = new Thread(new Runnable() {
                        public void run() {
                            runService();
                        }
                    });

                    mThread.start();
                }
            } catch (Exception ex) {
                isSendingData = false;
                Utils.SendErrorToFirebaseCrashlytics("ReportTransferService: ", ex.getMessage());
            }
            handler.postDelayed(mRunnable, 60000);
        }
    };

    /**
     * Copies the server id to every later list entry that shares the uploaded report's local DVIR
     * id, and saves both the id and the status. Example: [A(local 7), B(local 7), C(local 8)] with
     * index 0 updates only B.
     */
    public static void UpdatePendingDVIR(List<ReportService> list, int HosDVIRReportId, ReportService reportService, int index) {
        try {
            for (int i = index + 1; i < list.size(); i++) {
                if (list.get(i).getLocalDVIRReportId() == reportService.getLocalDVIRReportId()) {
                    list.get(i).setHosDVIRReportId(HosDVIRReportId);
                    ReportBL.updateHosDVIRReportId(list.get(i));
                    ReportBL.updateHosDVIRReportStatus(list.get(i));
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ReportTransferService:UpdatePendingDVIR: ", ex.getMessage());
        }
    }

    public static boolean isIsSendingData() {
        return isSendingData;
    }

    public static boolean isRunning() {
        return isRunning;
    }

    public static void runService() {
        try {
            /*Enviamos los reportes DVIR pendientes*/
            List<ReportService> reportServices = ReportBL.GetPendingReports();
            if (reportServices != null) {
                isSendingData = true;
                for (ReportService reportService : reportServices) {
                    // Status 0 uploads the first file. Status 1 uploads the full file, but only
                    // when wifiOnly is 0 or Wi-Fi is connected. Any other status is skipped.
                    if (reportService.getStatus() == 0) {
                        File mediaStorageDir = Utils.getAlbumStorageDirHOS();
                        String path = mediaStorageDir.toString();
                        path += "/" + reportService.getFileName();
                        File fileServ = new File(path);
                        // An empty file name or a missing file takes the else branch, which
                        // deletes the report or promotes its full file.
                        if (!reportService.getFileName().equals("") && fileServ.exists()) {
                            byte[] bytes;
                            // The whole file is read into a single array sized by its length, cast
                            // to int.
                            bytes = new byte[(int) fileServ.length()];
                            FileInputStream fs;
                            try {
                                fs = new FileInputStream(fileServ);
                                //read file into bytes[]
                                fs.read(bytes);
                                fs.close();

                                // The upload returns the server id. A value of 0 or less leaves
                                // the report at status 0, so it is retried on the next pass.
                                int HosDVIRReportId = WebServiceControl.UploadDVIRReportWithDefectsSoup(bytes, reportService);
                                // The report is re-read so the status advances only when its
                                // progress has not changed during the upload. The server id is
                                // stored either way.
                                ReportService report = ReportBL.GeDVIRReportById(reportService.getLocalDVIRReportId());
                                int index = reportServices.indexOf(reportService);
                                // Runs only when the upload returned a positive id.
                                if (HosDVIRReportId > 0) {
                                    UpdatePendingDVIR(reportServices, HosDVIRReportId, reportService, index);
                                    if (report != null && report.getReportProgress().equals(reportService.getReportProgress())) {
                                        // A report with a full file moves to status 1 for the
                                        // second upload; otherwise it is finished at status 2.
                                        if (reportService.getFileNameFull() != null && reportService.getFileNameFull().length() > 0)
                                            reportService.setStatus(1);
                                        else
                                            reportService.setStatus(2);
                                        ReportBL.updateHosDVIRReportStatus(reportService);
                                    }
                                    reportService.setHosDVIRReportId(HosDVIRReportId);
                                    ReportBL.updateHosDVIRReportId(reportService);
                                }

                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        } else {
                            String pathFull = mediaStorageDir.toString() + "/" + reportService.getFileNameFull();
                            File fileServFull = new File(pathFull);

                            // With neither file available, the report is deleted and the loop
                            // moves on.
                            if ("".equals(reportService.getFileNameFull()) || !fileServFull.exists()) {
                                ReportBL.delete(reportService.getLocalDVIRReportId());
                                continue;
                            }
                            // The full file becomes the first-phase file and the full name is
                            // cleared, so the next pass uploads it as status 0 and then finishes
                            // at status 2.
                            reportService.setFileName(reportService.getFileNameFull());
                            reportService.setFileNameFull("");
                            ReportBL.updateDVIRReport(reportService);
                        }
                    } else if (reportService.getStatus() == 1 && (reportService.getWifiOnly() == 0 || Utils.IsWifiConnected())) {
                        File mediaStorageDir = Utils.getAlbumStorageDirHOS();
                        String pathFull = mediaStorageDir.toString();
                        pathFull += "/" + reportService.getFileNameFull();
                        File fileServFull = new File(pathFull);
                        if (!"".equals(reportService.getFileNameFull()) && fileServFull.exists()) {
                            byte[] bytes;
                            bytes = new byte[(int) fileServFull.length()];
                            FileInputStream fs;
                            try {
                                fs = new FileInputStream(fileServFull);
                                //read file into bytes[]
                                fs.read(bytes);
                                fs.close();

                                boolean uploaded = WebServiceControl.UploadFullFile(bytes, reportService);
                                if (uploaded) {
                                    reportService.setStatus(2);
                                    ReportBL.updateDVIRReport(reportService);
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        } else {
                            // A status-1 report whose full file is missing is marked done without
                            // uploading.
                            reportService.setStatus(2);
                            ReportBL.updateDVIRReport(reportService);
                        }
                    }
                }
                isSendingData = false;
            }

            /*Enviamos documentos firmados*/
            List<Document> pendingDocuments = DocumentBL.GetDocuments();
            if (pendingDocuments != null) {
                isSendingData = true;
                for (Document document : pendingDocuments) {
                    // Only documents that are not completed, have a file name and a known origin
                    // are processed.
                    if (document.getStatus() != DocUploadStatus.COMPLETED.ordinal() && document.getFileName() != null && document.getFileName().length() > 0 && document.getOriginDocument() != DocOrigin.UNKNOWN.ordinal()) {
                        File fileServ = null;
                        // An explicit file path takes priority; otherwise the file is looked up by
                        // name in document storage.
                        if (document.getFilePath() != null && document.getFilePath().length() > 0) {
                            fileServ = new File(document.getFilePath());
                        } else {
                            File mediaStorageDir = Utils.GetDocumentMediaFileStorage(document.getFileName(), false);
                            if (mediaStorageDir != null)
                                fileServ = mediaStorageDir;
                        }
                        // UPDATE_DOCUMENT_WITHOUT_IMAGE documents upload without file bytes. For
                        // them a missing file only skips the document instead of deleting it.
                        boolean isMediaFileStorageValidated = document.getStatus() == DocUploadStatus.UPDATE_DOCUMENT_WITHOUT_IMAGE.ordinal() ? false : true;
                        if (fileServ != null && isMediaFileStorageValidated && !fileServ.exists()) {
                            DocumentBL.DeleteDocumentByLocalId(document.getLocalDocumentId());
                            continue;
                        }
                        // A null or missing file leaves the document in place for a later pass.
                        if (fileServ == null || !fileServ.exists()) {
                            continue;
                        }
                        try {
                            if (isMediaFileStorageValidated) {
                                byte[] bytes = new byte[(int) fileServ.length()];
                                FileInputStream fs = new FileInputStream(fileServ);
                                fs.read(bytes);
                                fs.close();
                                document.EncodeDocument(bytes);
                            }
                            UploadDocumentResponse response = WebServiceControl.UploadDriverDocument(document);
                            // On success the encoded content is cleared, and the server id, the
                            // server timestamp and COMPLETED are saved. A failed response leaves
                            // the document pending for the next pass.
                            if (response != null && response.getHosDocumentId() > 0) {
                                document.setFile("");
                                document.setHosDocumentId(response.getHosDocumentId());
                                document.setServerTimestamp(response.getServerTimestamp());
                                document.setStatus(DocUploadStatus.COMPLETED.ordinal());
                                DocumentBL.UpdateDocument(document);
                            }
                            continue;
                        } catch (Exception e) {
                            Utils.SendErrorToFirebaseCrashlytics("ReportTransferService:runService:Documents:", e.getMessage());
                        }
                        // Reached only when reading or uploading threw an exception; the local
                        // document is then deleted.
                        DocumentBL.DeleteDocumentByLocalId(document.getLocalDocumentId());

                    }
                }
                isSendingData = false;

                /*Enviamos los recibos de combustible*/
                List<FuelReceipt> fuelReceipts = FuelReceiptBL.GetFuelReceipts();
                if (fuelReceipts != null) {
                    isSendingData = true;
                    for (FuelReceipt fuelReceipt : fuelReceipts) {
                        // Also requires a positive asset id, so receipts without an asset are
                        // never uploaded.
                        if (fuelReceipt.getStatus() != DocUploadStatus.COMPLETED.ordinal() && fuelReceipt.getHosAssetId() > 0 && fuelReceipt.getFileName() != null && fuelReceipt.getFileName().length() > 0 && fuelReceipt.getOriginDocument() != DocOrigin.UNKNOWN.ordinal()) {
                            File fileServ = null;
                            if (fuelReceipt.getFilePath() != null && fuelReceipt.getFilePath().length() > 0) {
                                fileServ = new File(fuelReceipt.getFilePath());
                            } else {
                                File mediaStorageDir = Utils.GetDocumentMediaFileStorage(fuelReceipt.getFileName(), false);
                                if (mediaStorageDir != null)
                                    fileServ = mediaStorageDir;
                            }
                            boolean isMediaFileStorageValidated = fuelReceipt.getStatus() == DocUploadStatus.UPDATE_DOCUMENT_WITHOUT_IMAGE.ordinal() ? false : true;
                            if (fileServ != null && isMediaFileStorageValidated && !fileServ.exists()) {
                                FuelReceiptBL.DeleteFuelReceiptById(fuelReceipt.getLocalFuelReceiptId());
                                continue;
                            }
                            if (fileServ == null || !fileServ.exists()) {
                                continue;
                            }
                            try {
                                if (isMediaFileStorageValidated) {
                                    byte[] bytes = new byte[(int) fileServ.length()];
                                    FileInputStream fs = new FileInputStream(fileServ);
                                    fs.read(bytes);
                                    fs.close();
                                    fuelReceipt.EncodeDocument(bytes);
                                }
                                UploadFuelReceiptResponse response = WebServiceControl.UploadDriverFuelReceipt(fuelReceipt);
                                if (response != null && response.getHosFuelReceiptId() > 0) {
                                    fuelReceipt.setReceipt("");
                                    fuelReceipt.setHosFuelReceiptId(response.getHosFuelReceiptId());
                                    fuelReceipt.setServerTimestamp(response.getServerTimestamp());
                                    fuelReceipt.setStatus(DocUploadStatus.COMPLETED.ordinal());
                                    FuelReceiptBL.UpdateFuelReceipt(fuelReceipt);
                                    continue;
                                } else {
                                    // A failed or empty response stops the rest of the receipts in
                                    // this pass; they are tried again on the next tick.
                                    break;
                                }
                            } catch (Exception e) {
                                Utils.SendErrorToFirebaseCrashlytics("ReportTransferService:runService:FuelReceipt:", e.getMessage());
                            }
                            // Reached only after an exception, which deletes the local receipt.
                            FuelReceiptBL.DeleteFuelReceiptById(fuelReceipt.getLocalFuelReceiptId());

                        }
                    }
                    isSendingData = false;
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ReportTransferService:runService: ", ex.getMessage());
        }
        // Also runs after the outer catch, so a failed pass never leaves isSendingData set.
        isSendingData = false;
    }

    private void startService() {
        try {
            // Repeated start commands are ignored while isRunning is set, so only one tick chain
            // exists.
            if (!isRunning) {
                isRunning = true;
                if (handler != null)
                    handler.removeCallbacks(mRunnable);
                handler = new Handler();
                // A delay of 0 runs the first pass right away; each later pass follows 60 seconds
                // after the previous tick.
                handler.postDelayed(mRunnable, 0);
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ReportTransferService: ", ex.getMessage());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service can only be started.
        return null;
    }

    @Override
    public void onDestroy() {
        // Stops future ticks and resets both flags; a pass already running on its worker thread
        // keeps going.
        if (handler != null)
            handler.removeCallbacks(mRunnable);
        isRunning = false;
        isSendingData = false;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Any failure while starting is ignored. START_STICKY asks the system to recreate the
            // service after it is killed, which calls startService again.
            startService();
        } catch (Exception e) {
            // se ignora
        }

        return START_STICKY;
    }


}
