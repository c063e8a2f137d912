/*
 * Fetches the server's DVIR reports for the tractor in the request and compares them with the
 * reports stored locally for that tractor. Each server report with no stored match is saved
 * through ReportBL. doInBackground returns how many were saved, and onPostExecute ignores that
 * count.
 */
package tasks;

import bussinessLogic.ReportBL;

import java.util.List;

import modelClasses.ReportService;
import modelClasses.requests.DVIRReportsRequest;

import utils.Utils;

import webServices.WebServiceControl;

/**
 * After a tractor change, fetches the tractor's last DVIR reports from the server and stores the
 * ones not kept yet (matched by the server report id), as the login does.
 */
public class UpdateDVIRTaskController extends AsyncTaskExecutorService<DVIRReportsRequest, Void, Integer> {

    private static final String TAG = "UpdateDVIRTaskController";

    @Override
    public Integer doInBackground(DVIRReportsRequest request) {
        // Returned even after an exception, so it then holds the reports saved before the failure.
        int added = 0;
        try {
            List<ReportService> serverReports = WebServiceControl.GetReports(request);
            // A null list means the fetch failed, so nothing is compared and the result is null;
            // an empty list yields 0.
            if (serverReports == null) {
                return null;
            }
            List<ReportService> localReports = ReportBL.GetDVIRAllReports(request.getTractorNumber());
            for (ReportService report : serverReports) {
                boolean exists = false;
                for (ReportService local : localReports) {
                    // Only positive ids match, so a server report with id 0 or less always counts
                    // as new and is saved.
                    if (report.getHosDVIRReportId() > 0 && local.getHosDVIRReportId() == report.getHosDVIRReportId()) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    ReportBL.addDVIRReport(report);
                    added++;
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".doInBackground: ", ex.getMessage());
        }
        return added;
    }

    @Override
    public void onPostExecute(Integer added) {
    }
}
