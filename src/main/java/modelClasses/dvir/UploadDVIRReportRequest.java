/*
 * Builds the upload body for a DVIR report from a ReportService and the report file's bytes. The
 * no-argument constructor leaves the declared defaults, then convertReportServiceToReportRequest
 * copies the driver, client, file and inspection values, Base64-encodes the file and chooses which
 * certification data blocks go into additionalData. Each field carries a short Gson key, r1 to
 * r20. Call the conversion once per instance, because it appends to additionalData instead of
 * replacing it.
 */
package modelClasses.dvir;

import android.util.Base64;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import modelClasses.AdditionalDataReportService;
import modelClasses.ReportService;

import org.json.JSONObject;

import utils.Utils;

/**
 * Nothing in this class puts entries into the inherited JSONObject; the request's values live only
 * in the annotated fields below.
 */
public class UploadDVIRReportRequest extends JSONObject implements Serializable {

    //region members
    @SerializedName("r1") private int hosDriverId;
    @SerializedName("r2") private String driverName = "";
    @SerializedName("r3") private String driverLastName = "";
    @SerializedName("r4") private int hosClientId = 0;
    /**
     * Boxed, unlike the other ids, so it can hold null if set that way through
     * setHosClientTimeZoneId.
     */
    @SerializedName("r5") private Integer hosClientTimeZoneId = 0;
    @SerializedName("r6") private int appVersion = 0;
    @SerializedName("r7") private long timestamp = 0;
    /**
     * Null until conversion runs with a non-null reportService; after that it holds the Base64
     * text of fileContent.
     */
    @SerializedName("r8") private String file;
    @SerializedName("r9") private String fileName = "";
    @SerializedName("r10") private String fileNameFull = "";
    @SerializedName("r11") private int condition = 0;
    @SerializedName("r12") private String remark = "";
    /**
     * Starts empty and is replaced only when the source defect list has at least one entry, so an
     * empty source keeps this empty list.
     */
    @SerializedName("r13") private List<AssetDVIRDefect> assetDVIRDefects = new ArrayList<>();
    /**
     * These defaults stay in place when reportService is null. They are pre-trip, certified by
     * driver, driver as last inspector and the United States template.
     */
    @SerializedName("r14") private int reportType = DVIRFormType.PRE_TRIP.getCode();
    @SerializedName("r15") private int reportProgress = DVIRProgress.CERTIFIED_BY_DRIVER.getCode();
    @SerializedName("r16") private long timeElapsed = 0;
    @SerializedName("r17") private int lastInspector = DVIReviewer.DRIVER.getCode();
    @SerializedName("r18") private int formTemplate = DVIRFormTemplate.UNITED_STATES.getCode();
    /**
     * Filled only by convertReportServiceToReportRequest, which appends; a second call adds the
     * same blocks again.
     */
    @SerializedName("r19") private List<AdditionalDataReportService> additionalData = new ArrayList<>();
    /**
     * Zero makes the conversion treat the report as new and resend the driver block along with
     * later ones.
     */
    @SerializedName("r20") private int hosDVIRReportId = 0;
    //endregion

    //region constructor
    public UploadDVIRReportRequest(){
    }

    //endregion

    public void convertReportServiceToReportRequest(ReportService reportService,
                                                    byte[] fileContent){
        // Any exception is reported and thrown on to the caller, so a partly filled request is
        // not sent.
        try {
            // With a null reportService nothing changes: all defaults stay and file stays null.
            if (reportService != null) {
                hosDriverId = reportService.getHosDriverId();
                driverName = reportService.getDriverName();
                driverLastName = reportService.getDriverLastName();
                hosClientId = reportService.getHosClientId();
                hosClientTimeZoneId = reportService.getHosClientTimeZoneId();
                appVersion = reportService.getAppVersion();
                timestamp = reportService.getTimestamp();
                fileName = reportService.getFileName();
                fileNameFull = reportService.getFileNameFull();
                condition = reportService.getCondition();
                remark = reportService.getRemark();
                // Both checks are needed: a missing defect holder or an empty list leaves the
                // default empty list in place.
                if(reportService.getListAssetDVIRDefect() != null) {
                    if (reportService.getListAssetDVIRDefect().getAssetDVIRDefects().size() > 0) {
                        assetDVIRDefects = reportService.getListAssetDVIRDefect().getAssetDVIRDefects();
                    }
                }

                // Base64.DEFAULT inserts a line break every 76 characters.
                file = Base64.encodeToString(fileContent, Base64.DEFAULT);
                reportType = reportService.getReportType();
                reportProgress = reportService.getReportProgress();
                timeElapsed = reportService.getTimeElapsed();
                lastInspector = reportService.getLastInspector();

                // The template name from the service is mapped to a DVIRFormTemplate, and its code
                // is stored.
                formTemplate = DVIRFormTemplate.getDDVIRFormTemplateByName(reportService.getFormTemplate()).getCode();

                // This check needs the defects copied above. A custom template is replaced by the
                // first defect's template id, so formTemplate then holds an id, not an enum code;
                // with no defects it keeps the custom code.
                if(formTemplate == DVIRFormTemplate.CUSTOM_TEMPLATE.getCode()){
                    if(assetDVIRDefects.size() > 0){
                        formTemplate = assetDVIRDefects.get(0).getTemplateId();
                    }
                }

                hosDVIRReportId = reportService.getHosDVIRReportId();

                // The branches rely on the numeric order of DVIRProgress codes: below mechanic,
                // exactly mechanic, between mechanic and other, and other or above, which includes
                // all. Below mechanic, only the driver block is sent, whether the report is new or
                // not.
                if(reportProgress < DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()){
                    additionalData.add(reportService.getDriverData());
                }
                else if(reportService.getHosDVIRReportId() == 0){
                    if(reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()){
                        additionalData.add(reportService.getDriverData());
                        additionalData.add(reportService.getMechanicData());
                    }
                    else if (reportProgress < DVIRProgress.CERTIFIED_BY_OTHER.getCode()){
                        // A code strictly between mechanic and other ends the method with
                        // additionalData empty; every other field is already set.
                        return;
                    }
                    else{
                        // Example: a new report certified by all is sent with progress
                        // CERTIFIED_BY_OTHER and additionalData holding the driver, mechanic and
                        // other blocks, in that order.
                        if(reportProgress == DVIRProgress.CERTIFIED_BY_ALL.getCode()){
                            reportProgress = DVIRProgress.CERTIFIED_BY_OTHER.getCode();
                        }

                        additionalData.add(reportService.getDriverData());
                        additionalData.add(reportService.getMechanicData());
                        additionalData.add(reportService.getOtherData());
                    }
                }
                else{
                    // An existing report sends only the newer certification blocks; the driver
                    // block is not sent again.
                    if(reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()){
                        additionalData.add(reportService.getMechanicData());
                    }
                    else{
                        if(reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode()){
                            additionalData.add(reportService.getOtherData());
                        }
                        else{
                            // Certified by all on an existing report sends the mechanic and other
                            // blocks and lowers progress to CERTIFIED_BY_OTHER.
                            if(reportProgress == DVIRProgress.CERTIFIED_BY_ALL.getCode()){
                                additionalData.add(reportService.getMechanicData());
                                additionalData.add(reportService.getOtherData());
                                reportProgress = DVIRProgress.CERTIFIED_BY_OTHER.getCode();
                            }
                            else{
                                // Any other code above mechanic leaves additionalData empty.
                                return;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception x){
            Utils.SendErrorToFirebaseCrashlytics("UploadDVIRReportRequest.convertReportServiceToReportRequest: ",
                    x.getMessage());
            // This compiles without a throws clause because the try block can raise only unchecked
            // exceptions.
            throw x;
        }
    }

    //region getters
    public List<AdditionalDataReportService> getAdditionalData() {
        // Returns the held list itself, so changes made by a caller show up in this request.
        return additionalData;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public List<AssetDVIRDefect> getAssetDVIRDefects() {
        return assetDVIRDefects;
    }

    public int getCondition() {
        return condition;
    }

    public String getDriverLastName() {
        return driverLastName;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getFile() {
        // Null before conversion, or if the conversion ran with a null reportService.
        return file;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileNameFull() {
        return fileNameFull;
    }

    public int getFormTemplate() {
        // Either a DVIRFormTemplate code or, for custom templates with defects, the first defect's
        // template id.
        return formTemplate;
    }

    public int getHosClientId() {
        return hosClientId;
    }

    public Integer getHosClientTimeZoneId() {
        return hosClientTimeZoneId;
    }

    public int getHosDVIRReportId() {
        return hosDVIRReportId;
    }

    public int getHosDriverId() {
        return hosDriverId;
    }

    public int getLastInspector() {
        return lastInspector;
    }

    public String getRemark() {
        return remark;
    }

    public int getReportProgress() {
        // After converting a report certified by all, this returns the CERTIFIED_BY_OTHER code.
        return reportProgress;
    }

    public int getReportType() {
        return reportType;
    }

    public long getTimeElapsed() {
        return timeElapsed;
    }

    public long getTimestamp() {
        return timestamp;
    }

    //endregion

    //region setters

    public void setAdditionalData(List<AdditionalDataReportService> additionalData) {
        // A later conversion appends its blocks to the list given here.
        this.additionalData = additionalData;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    public void setAssetDVIRDefects(List<AssetDVIRDefect> assetDVIRDefects) {
        this.assetDVIRDefects = assetDVIRDefects;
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

    public void setFile(String file) {
        this.file = file;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileNameFull(String fileNameFull) {
        this.fileNameFull = fileNameFull;
    }

    public void setFormTemplate(int formTemplate) {
        // No check is made here; any int is kept as the template value.
        this.formTemplate = formTemplate;
    }

    public void setHosClientId(int hosClientId) {
        this.hosClientId = hosClientId;
    }

    public void setHosClientTimeZoneId(Integer hosClientTimeZoneId) {
        this.hosClientTimeZoneId = hosClientTimeZoneId;
    }

    public void setHosDVIRReportId(int hosDVIRReportId) {
        this.hosDVIRReportId = hosDVIRReportId;
    }

    public void setHosDriverId(int hosDriverId) {
        this.hosDriverId = hosDriverId;
    }

    public void setLastInspector(int lastInspector) {
        this.lastInspector = lastInspector;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setReportProgress(int reportProgress) {
        this.reportProgress = reportProgress;
    }

    public void setReportType(int reportType) {
        this.reportType = reportType;
    }

    public void setTimeElapsed(long timeElapsed) {
        this.timeElapsed = timeElapsed;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    //endregion
}
