/*
 * Moves a DVIR report between three forms: a dvirReport cursor row (ConvertToEntity),
 * ContentValues for writing that row (ConvertToValues), and an UploadDVIRReportRequest
 * (convertReportServiceToReportRequest). The defects and the per-reviewer sections travel through
 * the table as Gson JSON text, written as "" when absent and skipped on read when empty, so a
 * missing section comes back as null or as an empty list. getDriverData, getMechanicData and
 * getOtherData each pick one section out of additionalData by reviewer code.
 */
package modelClasses;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import modelClasses.dvir.DVIRFormTemplate;
import modelClasses.dvir.DVIRProgress;
import modelClasses.dvir.DVIReviewer;
import modelClasses.dvir.ListAssetDVIRDefect;
import modelClasses.dvir.UploadDVIRReportRequest;
import utils.Utils;

/**
 * A row of the dvirReport table: a DVIR report as stored and uploaded.
 */
public class ReportService implements Serializable {
    /**
     * Starts as an empty list, so getAdditionalData returns no sections rather than null until the
     * list is filled.
     */
    private List<AdditionalDataReportService> additionalData = new ArrayList<>();
    private int appVersion;
    private int condition;
    /**
     * Not read or written by ConvertToEntity, ConvertToValues or
     * convertReportServiceToReportRequest; it lives only on the object and in its Java
     * serialization.
     */
    private List<Integer> customTemplateIds = new ArrayList<>();
    private String driverLastName = "";
    private String driverName = "";
    private String fileName = "";
    private String fileNameFull = "";
    private String formTemplate = "";
    private int hosClientId;
    /**
     * Boxed, so setHosClientTimeZoneId accepts null and ConvertToValues then writes a NULL column;
     * it starts at 0.
     */
    private Integer hosClientTimeZoneId = 0;
    private int hosDVIRReportId;
    private int hosDriverId;
    private int lastInspector;
    /**
     * Null until ConvertToEntity finds non-empty DefectiveItems text, a request is converted, or
     * the setter runs.
     */
    private ListAssetDVIRDefect listAssetDVIRDefect;
    /**
     * The table's own DVIRReportId, kept apart from hosDVIRReportId, which comes from the request.
     */
    private int localDVIRReportId;
    private String remark = "";
    /**
     * A new report starts at the CERTIFIED_BY_DRIVER progress code until a row, a request or the
     * setter replaces it.
     */
    private Integer reportProgress = DVIRProgress.CERTIFIED_BY_DRIVER.getCode();
    private int reportType;
    private int status;
    private long timeElapsed;
    private long timestamp;
    private String tractorNumber = "";
    private int wifiOnly;
    private int hosAssetId;
    private String trailerNumber = "";

    /**
     * Reads a dvirReport row. The defects and the certification sections are kept as JSON text.
     */
    @SuppressLint("Range")
    public void ConvertToEntity(Cursor cursor) {
        // All reads sit in one try: the first column that fails stops the rest and is logged, so
        // later fields keep their earlier values, and a Gson parse error in DefectiveItems or
        // additionalDataReport skips every column after it, hosDVIRReportId included.
        try {
            Gson gson = new Gson();
            // DVIRReportId is the key column; it lands in localDVIRReportId, the one field
            // ConvertToValues does not write back.
            localDVIRReportId = cursor.getInt(cursor.getColumnIndex("DVIRReportId"));
            hosDriverId = cursor.getInt(cursor.getColumnIndex("hosDriverId"));
            timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
            fileName = cursor.getString(cursor.getColumnIndex("PDFFileName"));
            tractorNumber = cursor.getString(cursor.getColumnIndex("tractorNumber"));
            trailerNumber = cursor.getString(cursor.getColumnIndex("trailerNumber"));
            condition = cursor.getInt(cursor.getColumnIndex("Condition"));
            remark = cursor.getString(cursor.getColumnIndex("remark"));
            appVersion = cursor.getInt(cursor.getColumnIndex("AppVersion"));
            status = cursor.getInt(cursor.getColumnIndex("FileStatus"));
            wifiOnly = cursor.getInt(cursor.getColumnIndex("WifiOnly"));
            fileNameFull = cursor.getString(cursor.getColumnIndex("PDFFileNameFull"));
            hosAssetId = cursor.getInt(cursor.getColumnIndex("hosAssetId"));
            hosClientId = cursor.getInt(cursor.getColumnIndex("hosClientId"));
            hosClientTimeZoneId = cursor.getInt(cursor.getColumnIndex("hosClientTimeZoneId"));
            driverName = cursor.getString(cursor.getColumnIndex("firstName"));
            driverLastName = cursor.getString(cursor.getColumnIndex("lastName"));
            String defects = cursor.getString(cursor.getColumnIndex("DefectiveItems"));
            // Null or empty text leaves listAssetDVIRDefect unchanged, which on a fresh object
            // means null; this matches ConvertToValues writing "" for a null defect list.
            if (defects != null && defects.length() > 0) {
                listAssetDVIRDefect = gson.fromJson(defects, ListAssetDVIRDefect.class);
            }
            reportType = cursor.getInt(cursor.getColumnIndex("ReportType"));
            reportProgress = cursor.getInt(cursor.getColumnIndex("ReportProgress"));
            timeElapsed = cursor.getLong(cursor.getColumnIndex("TimeElapsed"));
            lastInspector = cursor.getInt(cursor.getColumnIndex("LastInspector"));
            formTemplate = cursor.getString(cursor.getColumnIndex("formTemplate"));
            String additional = cursor.getString(cursor.getColumnIndex("additionalDataReport"));
            // The TypeToken carries the List element type past erasure so Gson builds
            // AdditionalDataReportService objects; empty text keeps the current list, which on a
            // fresh object is the empty default.
            if (additional != null && additional.length() > 0) {
                additionalData = gson.fromJson(additional, new TypeToken<List<AdditionalDataReportService>>() {
                }.getType());
            }
            hosDVIRReportId = cursor.getInt(cursor.getColumnIndex("hosDVIRReportId"));
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("ReportService.ConvertToEntity: ", ex.getMessage());
        }
    }

    /**
     * The dvirReport row without its key DVIRReportId.
     */
    public ContentValues ConvertToValues() {
        Gson gson = new Gson();
        ContentValues values = new ContentValues();
        values.put("hosDriverId", hosDriverId);
        values.put("timestamp", timestamp);
        values.put("PDFFileName", fileName);
        values.put("tractorNumber", tractorNumber);
        values.put("trailerNumber", trailerNumber);
        values.put("Condition", condition);
        values.put("remark", remark);
        values.put("AppVersion", appVersion);
        values.put("FileStatus", status);
        values.put("WifiOnly", wifiOnly);
        values.put("PDFFileNameFull", fileNameFull);
        values.put("hosAssetId", hosAssetId);
        values.put("hosClientId", hosClientId);
        values.put("hosClientTimeZoneId", hosClientTimeZoneId);
        values.put("firstName", driverName);
        values.put("lastName", driverLastName);
        // A null defect list is written as "" rather than "null", and ConvertToEntity skips "" on
        // read, so null survives the round trip.
        values.put("DefectiveItems", listAssetDVIRDefect != null ? gson.toJson(listAssetDVIRDefect) : "");
        values.put("ReportType", reportType);
        values.put("ReportProgress", reportProgress);
        values.put("TimeElapsed", timeElapsed);
        values.put("LastInspector", lastInspector);
        values.put("formTemplate", formTemplate);
        // A null list is written as ""; an empty list is written as "[]", which reads back as an
        // empty list.
        values.put("additionalDataReport", additionalData != null ? gson.toJson(additionalData) : "");
        values.put("hosDVIRReportId", hosDVIRReportId);
        return values;
    }

    /**
     * Fills this report from one the server sent back.
     */
    public void convertReportServiceToReportRequest(UploadDVIRReportRequest request) {
        // A null request changes nothing. Fields the request does not carry, such as
        // localDVIRReportId, tractorNumber, trailerNumber, status, wifiOnly and hosAssetId, keep
        // their current values.
        if (request != null) {
            hosDriverId = request.getHosDriverId();
            driverName = request.getDriverName();
            driverLastName = request.getDriverLastName();
            hosClientId = request.getHosClientId();
            hosClientTimeZoneId = request.getHosClientTimeZoneId();
            appVersion = request.getAppVersion();
            timestamp = request.getTimestamp();
            fileName = request.getFileName();
            fileNameFull = request.getFileNameFull();
            condition = request.getCondition();
            remark = request.getRemark();
            // The defect holder is replaced whenever a request is given, so earlier defects are
            // dropped even when the request has none; it is then non-null and ConvertToValues
            // writes its JSON, not "".
            listAssetDVIRDefect = new ListAssetDVIRDefect();
            if (request.getAssetDVIRDefects() != null) {
                listAssetDVIRDefect.setAssetDVIRDefects(request.getAssetDVIRDefects());
            }
            reportType = request.getReportType();
            reportProgress = request.getReportProgress();
            timeElapsed = request.getTimeElapsed();
            lastInspector = request.getLastInspector();
            // The request's template is mapped through DVIRFormTemplate and stored as that
            // constant's value.
            formTemplate = DVIRFormTemplate.getDDVIRFormTemplate(request.getFormTemplate()).getValue();
            hosDVIRReportId = request.getHosDVIRReportId();
            // Unlike the defects, a null section list in the request keeps the current
            // additionalData.
            if (request.getAdditionalData() != null) {
                additionalData = request.getAdditionalData();
            }
        }
    }

    /**
     * The certification section of the given reviewer, or null when the report has none.
     */
    private AdditionalDataReportService getDataByReviewer(DVIReviewer reviewer) {
        // Returns the first section whose type matches, so an entry with a repeated reviewer code
        // is shadowed by the earlier one; null entries are skipped. The reviewer must be non-null
        // once the list holds a non-null entry, since its code is read in the loop.
        if (additionalData != null) {
            for (AdditionalDataReportService data : additionalData) {
                if (data != null && data.getTypeReviewer() == reviewer.getCode()) {
                    return data;
                }
            }
        }
        return null;
    }

    /**
     * Null when no section has the driver code; the returned object is the list's own entry, so
     * changes to it reach ConvertToValues.
     */
    public AdditionalDataReportService getDriverData() {
        return getDataByReviewer(DVIReviewer.DRIVER);
    }

    public AdditionalDataReportService getMechanicData() {
        return getDataByReviewer(DVIReviewer.MECHANIC);
    }

    public AdditionalDataReportService getOtherData() {
        return getDataByReviewer(DVIReviewer.OTHER);
    }

    /**
     * Returns the live list, not a copy, so edits to it are written by ConvertToValues.
     */
    public List<AdditionalDataReportService> getAdditionalData() {
        return additionalData;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public int getCondition() {
        return condition;
    }

    public List<Integer> getCustomTemplateIds() {
        return customTemplateIds;
    }

    public String getDriverLastName() {
        return driverLastName;
    }

    /**
     * driverName holds the firstName column and driverLastName the lastName column.
     */
    public String getDriverName() {
        return driverName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileNameFull() {
        return fileNameFull;
    }

    public String getFormTemplate() {
        return formTemplate;
    }

    public int getHosClientId() {
        return hosClientId;
    }

    public Integer getHosClientTimeZoneId() {
        return hosClientTimeZoneId;
    }

    public int getHosDriverId() {
        return hosDriverId;
    }

    public int getHosDVIRReportId() {
        return hosDVIRReportId;
    }

    public int getLastInspector() {
        return lastInspector;
    }

    public ListAssetDVIRDefect getListAssetDVIRDefect() {
        return listAssetDVIRDefect;
    }

    public int getLocalDVIRReportId() {
        return localDVIRReportId;
    }

    public String getRemark() {
        return remark;
    }

    public Integer getReportProgress() {
        return reportProgress;
    }

    public int getReportType() {
        return reportType;
    }

    public int getStatus() {
        return status;
    }

    public long getTimeElapsed() {
        return timeElapsed;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTractorNumber() {
        return tractorNumber;
    }

    public int getWifiOnly() {
        return wifiOnly;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    public void setCondition(int condition) {
        this.condition = condition;
    }

    public void setDriverLastName(String driverLastName) {
        this.driverLastName = driverLastName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileNameFull(String fileNameFull) {
        this.fileNameFull = fileNameFull;
    }

    public void setFormTemplate(String formTemplate) {
        this.formTemplate = formTemplate;
    }

    public void setHosAssetId(int hosAssetId) {
        this.hosAssetId = hosAssetId;
    }

    public void setHosClientId(int hosClientId) {
        this.hosClientId = hosClientId;
    }

    public void setHosClientTimeZoneId(Integer hosClientTimeZoneId) {
        this.hosClientTimeZoneId = hosClientTimeZoneId;
    }

    public void setHosDriverId(int hosDriverId) {
        this.hosDriverId = hosDriverId;
    }

    public void setHosDVIRReportId(int hosDVIRReportId) {
        this.hosDVIRReportId = hosDVIRReportId;
    }

    public void setLastInspector(int lastInspector) {
        this.lastInspector = lastInspector;
    }

    /**
     * Passing null makes ConvertToValues write "" for DefectiveItems.
     */
    public void setListAssetDVIRDefect(ListAssetDVIRDefect listAssetDVIRDefect) {
        this.listAssetDVIRDefect = listAssetDVIRDefect;
    }

    public void setLocalDVIRReportId(int localDVIRReportId) {
        this.localDVIRReportId = localDVIRReportId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Null is accepted and then written as a NULL ReportProgress column.
     */
    public void setReportProgress(Integer reportProgress) {
        this.reportProgress = reportProgress;
    }

    public void setReportType(int reportType) {
        this.reportType = reportType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTimeElapsed(long timeElapsed) {
        this.timeElapsed = timeElapsed;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTractorNumber(String tractorNumber) {
        this.tractorNumber = tractorNumber;
    }

    /**
     * trailerNumber has a setter and a column but no getter here; it is filled back only through
     * ConvertToEntity.
     */
    public void setTrailerNumber(String trailerNumber) {
        this.trailerNumber = trailerNumber;
    }

    public void setWifiOnly(int wifiOnly) {
        this.wifiOnly = wifiOnly;
    }
}
