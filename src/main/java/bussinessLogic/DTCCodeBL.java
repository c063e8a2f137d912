package bussinessLogic;

import com.google.gson.Gson;

import dataAccess.MySQLClass;
import dataAccess.MySQLDTCClass;

import ecm.connection.ConnectionManager;

import java.util.ArrayList;
import java.util.List;

import modelClasses.GPSLocation;
import modelClasses.Transfer;
import modelClasses.dtc.DTC;
import modelClasses.dtc.DTCCode;
import modelClasses.dtc.DTCCodeReport;
import modelClasses.dtc.DTCCodesResult;
import modelClasses.dtc.DTCItem;
import modelClasses.dtc.DTCReport;

import services.GPSService;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class DTCCodeBL {

    /**
     * Diffs the incoming DTC read against the last stored report. Storage is rewritten and a
     * transfer queued only when some code is new or has expired; otherwise nothing is stored or
     * sent.
     */
    private static void addDTCReport(DTC dtcReport) {
        DTCCodesResult result = updateLastDTCReport(MySingleton.getInstance().getLastDTCReport(), dtcReport);

        if (result.getFilterCodes().size() > 0) {
            // Report timestamp is in seconds, while each code's own timestamp is compared as
            // milliseconds in updateLastDTCReport.
            long timestamp = System.currentTimeMillis() / 1000;
            int hosDriver = MySingleton.getInstance().getActiveDriver().getHosDriverId();
            // The co-driver is optional; 0 is sent when there is none.
            int hosCodriverId = MySingleton.getInstance().getCoDriver() == null ? 0 : MySingleton.getInstance().getCoDriver().getHosDriverId();
            String vin = MySingleton.getInstance().getVehicleProfile() != null ? MySingleton.getInstance().getVehicleProfile().getTractorVin() : "";
            String tractorNumber = MySingleton.getInstance().getVehicleProfile() != null ? MySingleton.getInstance().getVehicleProfile().getTractorNumber() : "";
            int hosClientId = MySingleton.getInstance().getActiveDriver().getHosClientId();
            double latitude, longitude;

            GPSLocation currentLocation = GPSService.getGpsLocation();
            // With no GPS fix the report is stamped at 0,0 rather than skipped.
            if (currentLocation != null) {
                latitude = currentLocation.getLatitude();
                longitude = currentLocation.getLongitude();
            } else {
                latitude = 0;
                longitude = 0;
            }

            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());

            //Eliminar todos los repotres de fallas de la tabla
            mySQLClass.DeleteDTCReport();
            // Both tables are cleared before inserting, so storage only ever holds the newest
            // report and its codes.
            mySQLClass.DeleteDTCCodeReport();

            int hosAssetId = MySingleton.getInstance().getVehicleProfile() != null ? MySingleton.getInstance().getVehicleProfile().getHosAssetId() : 0;

            //Obtenemos el reporte de salida con todos los DTC
            DTCReport currentReport = new DTCReport(timestamp, hosDriver, hosCodriverId, latitude, longitude, vin, tractorNumber, hosClientId, result.getAllCodes(), dtcReport.getBusType(), hosAssetId);

            //Obtenemos el reporte con todos los DTC a filtrar (nuevos y eliminados)
            DTCReport filterReport = new DTCReport(timestamp, hosDriver, hosCodriverId, latitude, longitude, vin, tractorNumber, hosClientId, result.getFilterCodes(), dtcReport.getBusType(), hosAssetId);

            int reportId = mySQLClass.AddDTCReport(currentReport);

            // The codes are stored, the singleton updated and the transfer queued only when the
            // header insert returned a positive id.
            if (reportId > 0) {
                // Save result internally
                currentReport.setDtcReportId(reportId);
                for (DTCCodeReport item : currentReport.getCodes()) {
                    mySQLClass.AddDTCCodeReport(reportId, item);
                }
                // The next addDTCReport call diffs against this report.
                MySingleton.getInstance().setLastDTCReport(currentReport);
                ConnectionManager.getInstance().onDTCCodes(currentReport);
                // Only the delta is queued, not the full code list.
                addDTCReportToTransfer(filterReport);
            }
        }
    }

    /**
     * Serializes the report to JSON and queues it with motive DTC_REPORT. Errors are logged and
     * never thrown to the caller.
     */
    private static void addDTCReportToTransfer(DTCReport dtcReport) {
        try {
            Transfer _transfer = new Transfer();
            Gson gson = new Gson();
            _transfer.setData(gson.toJson(dtcReport));
            _transfer.setHosDriverId(dtcReport.getHosDriverId());
            _transfer.setMotive(Core.TransferMotive.DTC_REPORT.ordinal());
            TransferBL.AddTransferToTransfer(_transfer);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("DTCCodeBL.AddDriverToTransfer: ", ex.getMessage());
        }
    }

    /**
     * Does nothing until ConnectionManager holds a DTC read.
     */
    public static void checkDTCImages() {
        DTC dtcReport = ConnectionManager.getInstance().getDtc();
        if (dtcReport != null) addDTCReport(dtcReport);
    }

    /**
     * Builds one report entry. The code name stays empty when the code is not in the catalog. A
     * negative FMI gets an empty description without a lookup. Returns null on any exception, and
     * callers skip nulls.
     */
    private static DTCCodeReport createDTCCodeReport(DTCItem _item, MySQLClass mySQLClass) {
        try {
            String codeName = "";

            //Obtenemos los nombres del código y del FMI
            DTCCode code = getDTCCode(_item.getDtcCodeId());

            if (code != null) {
                codeName = code.getDtcCodeName();
            }

            String fmiDescription = _item.getFmi() >= 0 ? mySQLClass.GetFMIDescription(_item.getFmi()) : "";

            //Obtenemos el DTC para agregarlo a la lista de resultados
            return new DTCCodeReport(_item.getDtcCodeId(), codeName, _item.getFmi(), fmiDescription, _item.getCount(), _item.getTimestamp());
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DTCCodeBL.createDTCCodeReport ", e.getMessage());
        }

        return null;
    }

    /**
     * Clears the stored report, the in-memory baseline and the connection's pending DTC. The next
     * read is then treated as a first report, with every code new.
     */
    public static void deleteDTCReport() {
        MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());
        mySQLClass.DeleteDTCReport(); //Eliminar todos los reportes de fallas de la tabla
        mySQLClass.DeleteDTCCodeReport();
        MySingleton.getInstance().setLastDTCReport(null);
        ConnectionManager.getInstance().setDtc(null);
    }

    /**
     * A match needs both the same code id and the same FMI, so one code with two FMIs counts as
     * two entries. The object returned is the one in _list. An exception is logged and yields
     * null, which the caller treats as a new code.
     */
    private static DTCCodeReport existDTCInLastReport(DTCItem _item, List<DTCCodeReport> _list) {
        try {
            for (DTCCodeReport reportCode : _list) {
                if (_item.getDtcCodeId().equals(reportCode.getDtcCodeId()) && _item.getFmi() == reportCode.getFmi())
                    return reportCode;
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("DTCCodeBL.existDTCInLastReport: ", ex.getMessage());
        }
        return null;
    }

    private static DTCCode getDTCCode(String _DTCCodeId) {
        return MySQLDTCClass.getInstance(MyApplication.GetAppContext()).GetDTCCode(_DTCCodeId);
    }

    /**
     * Loads the latest header and then its codes. Returns null when no report exists or on error.
     */
    public static DTCReport getLastDTCCodesReport() {
        DTCReport report = null;
        try {
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());
            report = mySQLClass.GetLastDTCReport();
            if (report != null)
                report.setCodes(mySQLClass.GetDTCCodeReport(report.getDtcReportId()));
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("DTCCodeBL.getLastDTCCodesReport: ", ex.getMessage());
        }
        return report;
    }

    /**
     * Returns two lists. allCodes is the new baseline. filterCodes holds new codes plus expired
     * ones marked DELETE. On an exception, whatever was built so far is returned.
     */
    private static DTCCodesResult updateLastDTCReport(DTCReport lastDTCItem, DTC dtcReport) {
        DTCCodesResult result = new DTCCodesResult();

        try {
            MySQLClass mySQLClass = MySQLClass.getInstance(MyApplication.GetAppContext());

            // With no baseline every code is new, and no expiry check is made.
            if (lastDTCItem == null) {
                //Actualizamos el último reporte de códigos de fallas
                for (DTCItem codeItem : dtcReport.getCodes()) {
                    //Obtenemos el DTC para agregarlo a la lista de resultados
                    DTCCodeReport reportCode = createDTCCodeReport(codeItem, mySQLClass);
                    if (reportCode != null) {
                        result.getFilterCodes().add(reportCode);
                        result.getAllCodes().add(reportCode);
                    }
                }

            } else {

                //Actualizamos el último reporte de códigos de fallas
                result.getAllCodes().addAll(lastDTCItem.getCodes());

                //Analizamos si el DTC ya se había reportado
                for (DTCItem codeItem : dtcReport.getCodes()) {
                    //Buscamos si el código se encuentra en el último reporte de DTC
                    DTCCodeReport codeExist = existDTCInLastReport(codeItem, lastDTCItem.getCodes());

                    //Obtenemos solo los nuevos DTC reportados para ser enviados al servidor
                    //Si el código de la falla no existe lo agregamos a la lista de resultados
                    if (codeExist == null) {
                        // A code absent from the baseline goes into both lists.
                        DTCCodeReport reportCode = createDTCCodeReport(codeItem, mySQLClass);
                        if (reportCode != null) {
                            result.getFilterCodes().add(reportCode);
                            result.getAllCodes().add(reportCode);
                        }
                        //Si el código existe en el reporte anterior actualizamos el timestamp y volvemos
                        //a agregar el código de la falla a la lista de resultados
                    } else {
                        //Actualizamos el timestap del código existente
                        int index = result.getAllCodes().indexOf(codeExist);
                        // The timestamp is changed on the shared object, so the baseline report
                        // held in the singleton changes as well.
                        codeExist.setTimestamp(codeItem.getTimestamp());
                        //Lo volvemos a agregar a la lista de resultados con el timestamp actualizado
                        result.getAllCodes().set(index, codeExist);
                    }
                }

                // Holds objects, not indexes; removeAll drops them after the loop so the list is
                // not modified while it is being iterated.
                List<DTCCodeReport> indexesToRemove = new ArrayList<>();
                long epoch = System.currentTimeMillis() / 1000;
                for (DTCCodeReport codeReport : result.getAllCodes()) {
                    // Code timestamps are in milliseconds and epoch is in seconds. Example: epoch
                    // 1,000,100,000 and timestamp 1,000,000,000,000 ms give 100,000 s, which is
                    // over 86,400.
                    long seconds = epoch - (codeReport.getTimestamp() / 1000);
                    // Codes not seen for more than 24 hours are expired. New codes added above are
                    // checked too.
                    if (seconds > 86400) {
                        //Marcamos el código de la falla para ser eliminado del servidor
                        codeReport.setStatus(Core.DTCStatus.DELETE.ordinal());
                        result.getFilterCodes().add(codeReport);
                        indexesToRemove.add(codeReport);
                    }
                }

                //Eliminamos de la lista de resultados
                result.getAllCodes().removeAll(indexesToRemove);
            }

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("DTCCodeBL.updateLastDTCReport(List<String> codes): ", ex.getMessage());
        }

        return result;
    }

}
