/*
 * Builds ELD record files for an export request on a background thread and, depending on the
 * action code, copies them to USB memory or emails them, returning a numeric status to the
 * listener. The action selects the format: PDF only for 4, 6 and 8, and CSV otherwise, with a PDF
 * added for action 7 under a Canadian rule set. It also selects the delivery: USB for 2 and email
 * for 5 through 8. The status equals the action code on success; on failure it is -1 for a null
 * request or an unexpected error, -2 to -4 for USB problems and -5 for email failures.
 */
package tasks;

import android.util.Base64;

import apollo.hos.export.ExportDataManager;

import interfaces.IDelegateELDDataFileCreatorTaskControl;

import java.io.File;
import java.io.FileInputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.csv.ELDDataFile;
import modelClasses.csv.ELDDataFileResponse;
import modelClasses.requests.FilesRequest;
import modelClasses.responses.ActionResponse;

import utils.MyApplication;
import utils.Utils;

import webServices.WebServiceControl;

public class ELDDataFileCreatorTaskController extends AsyncTaskExecutorService<ELDDataFile,String, ELDDataFileResponse> {
    private IDelegateELDDataFileCreatorTaskControl listener;

    public ELDDataFileCreatorTaskController() {

    }

    @Override
    public ELDDataFileResponse doInBackground(ELDDataFile eldDataFile) {
        List<File> dataFiles = new ArrayList<>();
        // Starts at -1, so a null request returns a failure status.
        ELDDataFileResponse response = new ELDDataFileResponse(-1);
        if(eldDataFile!= null)
        {
            try {
                File file = null;
                // Examples: action 7 under a Canadian rule set produces a CSV followed by a PDF,
                // while action 6 produces only a PDF.
                if(eldDataFile.getAction() != 4 &&
                        eldDataFile.getAction() != 6 &&
                        eldDataFile.getAction() != 8){
                    file =  ExportDataManager.getInstance().CreateELDRecordsCSV(eldDataFile);
                    dataFiles.add(file);
                    if(Utils.isCanada(eldDataFile.getDriver().getRuleSet()) && eldDataFile.getAction() == 7)
                    {
                        // Canadian rulesets also get the PDF records for this action
                        file =  ExportDataManager.getInstance().CreateELDRecordsPDF(eldDataFile);
                        dataFiles.add(file);
                    }
                }else{
                    file =  ExportDataManager.getInstance().CreateELDRecordsPDF(eldDataFile);
                    dataFiles.add(file);
                }

                // Without any file, the -1 status is returned.
                if(dataFiles.size() == 0){
                    return response;
                }

                response.setFilesRequestList(dataFiles);
                // The status becomes the action code here; later steps only replace it with a
                // negative code, or with the same action code on the Canadian email path.
                response.setResponse(eldDataFile.getAction());

                // Only the first file is copied to USB; the status becomes -2 when no USB
                // directory is found, -3 when space is short and -4 when the copy fails.
                if(eldDataFile.getAction() == 2) {
                    String usbDir = Utils.getFMCSAUSBDir();
                    if(usbDir.length()>0) {
                        boolean isSpaceAvailable = Utils.spaceAvailableOnUSBMemory(dataFiles.get(0), usbDir);
                        if(isSpaceAvailable) {
                            boolean isFileCopied = Utils.copyFileToUSBMemory(dataFiles.get(0), usbDir + "/");
                            if(!isFileCopied) {
                                response.setResponse(-4);
                            }
                        }
                        else {
                            response.setResponse(-3);
                        }
                    }
                    else {
                        response.setResponse(-2);
                    }
                }
                else if(eldDataFile.getAction() == 5 ||
                        eldDataFile.getAction() == 6 ||
                        eldDataFile.getAction() == 7 ||
                        eldDataFile.getAction() == 8)
                {
                    String fileComment = "";
                    // An empty comment is replaced by the first file's name.
                    if(eldDataFile.getFileComment().length() == 0)
                        fileComment = dataFiles.get(0).getName();
                    else
                        fileComment = eldDataFile.getFileComment();

                    // Period dates use the driver's time zone and US month abbreviations in the
                    // "MMM dd, yyyy" pattern.
                    TimeZone timezone = TimeZone.getTimeZone(eldDataFile.getDriver().TimeZone());

                    DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
                    dateFormat.setTimeZone(timezone);

                    String details = "";
                    // Carrier name and DOT number are left blank when the request has no client.
                    details += "Carrier Name: " + (eldDataFile.getHosClient() == null ? "" : eldDataFile.getHosClient().getCarrierName()) + "\n";
                    details += "Carrier DOT Number: " + (eldDataFile.getHosClient() != null ? eldDataFile.getHosClient().getCarrierId() : "");
                    details += "\nPeriod: " + dateFormat.format(eldDataFile.getStartDate()) + " - " + dateFormat.format(eldDataFile.getEndDate());

                    try {
                        List<FilesRequest> filesRequestList = new ArrayList<>();
                        for (File filePDF : dataFiles) {
                            FilesRequest filesRequest = new FilesRequest();

                            // Convert to Byte Array
                            int size = (int) filePDF.length();
                            byte[] bytes = new byte[size];
                            FileInputStream inputStream = new FileInputStream(filePDF);
                            try {
                                inputStream.read(bytes);
                            } finally {
                                inputStream.close();
                            }

                            // Base64 text is added only under a Canadian rule set; the raw bytes
                            // are always set.
                            if(utils.Utils.isCanada(eldDataFile.getDriver().getRuleSet()))
                                filesRequest.setDataFile(Base64.encodeToString(bytes,Base64.DEFAULT));

                            filesRequest.setFileByte(bytes);
                            filesRequest.setFileName(filePDF.getName());
                            filesRequestList.add(filesRequest);
                        }

                        // Canadian actions 7 and 8 send every file through the Canadian export
                        // call and copy the returned messages into the response; all other email
                        // actions send only the first file plus the details text, and a result of
                        // 0 from SendEmail means failure.
                        if( Utils.isCanada(eldDataFile.getDriver().getRuleSet()) &&
                                (eldDataFile.getAction() == 7 || eldDataFile.getAction() == 8)) {
                            String packageName = MyApplication.GetAppContext().getPackageName();
                            ActionResponse messageActionResponse = WebServiceControl.SendEldExportEmailToCanadaWithFilesNew(
                                    eldDataFile.getDriver().getHosClientId(),
                                    eldDataFile.getDriver().getHosDriverId(),
                                    fileComment,
                                    packageName,
                                    eldDataFile.getRecipient(),
                                    filesRequestList, eldDataFile.getDriver());

                            response.setResponse(eldDataFile.getAction());
                            response.setMessageList(messageActionResponse.getData());
                        }
                        else {
                            int responseEmail = WebServiceControl.SendEmail(
                                    eldDataFile.getDriver().getHosClientId(),
                                    eldDataFile.getDriver().getHosDriverId(),
                                    fileComment,
                                    details,
                                    eldDataFile.getRecipient(),
                                    filesRequestList.get(0).getFileByte(),
                                    filesRequestList.get(0).getFileName());

                            if (responseEmail == 0) {
                                response.setResponse(-5);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // Any error while reading files or sending the email sets -5.
                        response.setResponse(-5);
                    }
                }
            } catch (Exception e) {
               // Other exceptions are reported to Crashlytics. The response is set to -1 so that a
               // failed step is never reported with the success code.
               Utils.SendErrorToFirebaseCrashlytics("ELDDataFileCreatorTaskController.doInBackground:", e.getMessage());
               response.setResponse(-1);
            }
        }

        return response;
    }

    @Override
    public void onPostExecute(ELDDataFileResponse eldDataFileResponse) {
        // The response is dropped when no listener is set.
        if(listener != null)
            listener.onResponse(eldDataFileResponse);
    }

    public void setListener(IDelegateELDDataFileCreatorTaskControl listener) {
        this.listener = listener;
    }
}
