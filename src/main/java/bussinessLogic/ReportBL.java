/*
 * Wraps every DVIR report operation on the MySQLClass singleton in a try/catch that sends
 * exceptions to Crashlytics and returns a fallback instead: the report as passed, null, or an
 * empty list. ValidateNotExistPendingInspection relies on the first report of GetDVIRAllReports
 * being the tractor's latest. DeleteOldDVIRReportsAndFiles uses the list, file and delete helpers
 * together to remove finished reports and both of their files from the album folder.
 */
package bussinessLogic;

import dataAccess.MySQLClass;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import modelClasses.ReportService;
import modelClasses.VehicleProfile;
import modelClasses.dvir.AssetDVIRDefect;
import modelClasses.dvir.DVIRProgress;

import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/**
 * DVIR reports kept in the dvirReport table. A report's status is its upload state (0 the report
 * file is pending, 1 the full file is pending, 2 nothing is left to send).
 */
public class ReportBL {

    private static final String TAG = "ReportBL";

    /**
     * Stores the report and returns it with its new local id. When the insert fails the report is
     * returned as it came.
     */
    public static ReportService addDVIRReport(ReportService reportService) {
        try {
            int localId = MySQLClass.getInstance(MyApplication.GetAppContext()).AddDVIRReport(reportService);
            // A non-positive id is taken as a failed insert, so the local id is left unchanged.
            if (localId > 0) {
                reportService.setLocalDVIRReportId(localId);
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".addDVIRReport: ", ex.getMessage());
        }
        return reportService;
    }

    public static void delete(int localDVIRReportId) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteDVIRReport(localDVIRReportId);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".delete: ", ex.getMessage());
        }
    }

    public static void deleteAll() {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteAllDVIRReport();
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".deleteAll: ", ex.getMessage());
        }
    }

    /**
     * Deletes the reports older than 15 days that have nothing left to upload and are not in
     * progress, with their files.
     */
    public static void DeleteOldDVIRReportsAndFiles() {
        try {
            Calendar calendar = Calendar.getInstance();
            // Steps the calendar back 15 days from now, so a report qualifies only if its
            // timestamp is earlier than that moment.
            calendar.add(Calendar.DAY_OF_MONTH, -15);
            // The limit is in seconds, the unit that the comparison with getTimestamp assumes.
            long limitTimestamp = calendar.getTimeInMillis() / 1000;
            File folder = Utils.getAlbumStorageDirHOS();

            // A null tractor number lists every report.
            for (ReportService report : MySQLClass.getInstance(MyApplication.GetAppContext()).GetDVIRReports(null)) {
                // All three conditions must hold: the report is old, has status 2 and is not in
                // progress. Integer.equals makes a null progress count as not in progress.
                if (report.getTimestamp() < limitTimestamp && report.getStatus() == 2
                        && !Integer.valueOf(DVIRProgress.IN_PROGRESS.getCode()).equals(report.getReportProgress())) {
                    // Without a storage folder the files stay, but the row is still deleted.
                    if (folder != null) {
                        // String.valueOf turns a null file name into the text "null", and
                        // deleteFile acts only if a regular file exists at that path.
                        deleteFile(new File(folder, String.valueOf(report.getFileName())));
                        deleteFile(new File(folder, String.valueOf(report.getFileNameFull())));
                    }
                    // delete() catches its own errors, so a row that fails to delete is reported
                    // and the loop goes on to the next report.
                    delete(report.getLocalDVIRReportId());
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".DeleteOldDVIRReportsAndFiles: ", ex.getMessage());
        }
    }

    private static void deleteFile(File file) {
        // Directories and missing paths are skipped, and the result of delete is ignored.
        if (file.isFile()) {
            file.delete();
        }
    }

    public static ReportService GeDVIRReportById(int localDVIRReportId) {
        try {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetDVIRReportById(localDVIRReportId);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".GeDVIRReportById: ", ex.getMessage());
        }
        return null;
    }

    /**
     * The reports of a tractor, newest first; a null tractor number gives every report.
     */
    public static List<ReportService> GetDVIRAllReports(String tractorNumber) {
        try {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetDVIRReports(tractorNumber);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".GetDVIRAllReports: ", ex.getMessage());
        }
        // An empty list on failure, so callers can iterate without checking for null.
        return new ArrayList<>();
    }

    public static ReportService GetLastDVIRReportsByTractor(String tractorNumber, long startTimestamp, long endTimestamp) {
        try {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetLastDVIRReportsByTractor(tractorNumber, startTimestamp, endTimestamp);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".GetLastDVIRReportsByTractor: ", ex.getMessage());
        }
        // Null when the query throws.
        return null;
    }

    /**
     * Reports with a file still to upload (status other than 2).
     */
    public static List<ReportService> GetPendingReports() {
        try {
            return MySQLClass.getInstance(MyApplication.GetAppContext()).GetDVIRReportsForUpload();
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".GetPendingReports: ", ex.getMessage());
        }
        return new ArrayList<>();
    }

    /**
     * Returns the current tractor's latest report when it is still open: an inspection in
     * progress, or a certified report with defects whose review (mechanic, other) is not done.
     * Returns null when a new inspection can start.
     */
    public static ReportService ValidateNotExistPendingInspection() {
        try {
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            // With no vehicle profile there is nothing to check, so a new inspection may start.
            if (vehicleProfile == null) {
                return null;
            }
            List<ReportService> reports = GetDVIRAllReports(vehicleProfile.getTractorNumber());
            if (reports == null || reports.isEmpty()) {
                return null;
            }
            // Only the first report is checked; older open reports do not block.
            ReportService last = reports.get(0);
            Integer progress = last.getReportProgress();
            // A report without a progress value never blocks.
            if (progress == null) {
                return null;
            }
            if (progress == DVIRProgress.IN_PROGRESS.getCode()) {
                return last;
            }
            // A report certified by the driver, co-driver or mechanic blocks while any asset has a
            // defect. For example, a driver-certified report whose second asset has a defect is
            // returned.
            if ((progress == DVIRProgress.CERTIFIED_BY_DRIVER.getCode() || progress == DVIRProgress.CERTIFIED_BY_CO_DRIVER.getCode()
                    || progress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) && last.getListAssetDVIRDefect() != null
                    && last.getListAssetDVIRDefect().getAssetDVIRDefects() != null) {
                // Returns at the first asset that reports a defect.
                for (AssetDVIRDefect assetDVIRDefect : last.getListAssetDVIRDefect().getAssetDVIRDefects()) {
                    if (assetDVIRDefect.existDefect()) {
                        return last;
                    }
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ValidateNotExistPendingInspection: ", ex.getMessage());
        }
        // Also reached when no asset has a defect or the progress is any other code.
        return null;
    }

    /**
     * Like the other updates, this logs and swallows errors, so callers get no sign of a failure.
     */
    public static void updateDVIRReport(ReportService reportService) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).UpdateDVIRReport(reportService);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".updateDVIRReport: ", ex.getMessage());
        }
    }

    public static void updateHosDVIRReportId(ReportService reportService) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).UpdateHosDVIRReportId(reportService);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".updateHosDVIRReportId: ", ex.getMessage());
        }
    }

    public static void updateHosDVIRReportStatus(ReportService reportService) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).UpdateHosDVIRReportStatus(reportService);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".updateHosDVIRReportStatus: ", ex.getMessage());
        }
    }
}
