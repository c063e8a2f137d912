/*
 * Holds extra values attached to an event, serialized by Gson under short keys beginning with
 * "ad". The constructor fills in context: the package name from MyApplication's context, the
 * version name from Utils, and the exemption code and reason of the active driver from
 * MySingleton. It sets the counters and flags to zero and creates empty nested EventAnnotationData
 * and DeviceECMData objects. After that, values are read and changed only through plain getters
 * and setters.
 */
package modelClasses.event;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import modelClasses.DeviceECMData;
import modelClasses.Driver;

import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class EventAdditionalData implements Serializable {

    //#region Members
    private static final String TAG = "EventAdditionalData";

    @SerializedName("ad1")
    private double onAcumShift;

    @SerializedName("ad2")
    private double onAcumCycle;

    @SerializedName("ad3")
    private double remainingOnAcumCycle;

    @SerializedName("ad5")
    private int transferReferenceId;

    @SerializedName("ad6")
    private double deltaInAllowCondition;

    @SerializedName("ad4")
    private EventAnnotationData eventAnnotationData;

    @SerializedName("ad8")
    private String packageName;

    @SerializedName("ad9")
    private String appVersion;

    /**
     * Stored as an int flag, 0 by default, not a boolean.
     */
    @SerializedName("ad10")
    private int shortHaulEnabled;

    @SerializedName("ad11")
    private long shortHaulTimestamp;

    @SerializedName("ad12")
    private long exemptionCode;

    @SerializedName("ad13")
    private String exemptionReason;

    @SerializedName("ad14")
    private DeviceECMData deviceECMData;

    /**
     * Int flag, 0 by default.
     */
    @SerializedName("ad15")
    private int isManualOdometer;

    /**
     * Starts as empty text, not null, when the constructor succeeds.
     */
    @SerializedName("ad16")
    private String logBookPointId;

    //#endregion

    //#region Constructor
    public EventAdditionalData(){
        // Assignments run in order, and a failure is only reported, so the object is still built.
        // Fields after the failing step keep Java defaults: for example, if the app context lookup
        // fails, packageName, appVersion, exemptionReason, deviceECMData and logBookPointId stay
        // null and the numbers stay 0.
        try {
            this.onAcumShift = 0.0;
            this.onAcumCycle = 0.0;
            this.remainingOnAcumCycle = 0.0;
            this.transferReferenceId = 0;
            this.deltaInAllowCondition = 0.0;
            // A fresh nested object, so getEventAnnotationData is non-null after a successful
            // construction.
            this.eventAnnotationData = new EventAnnotationData();
            this.packageName = MyApplication.GetAppContext().getPackageName();
            this.appVersion = Utils.GetVersionName();
            this.shortHaulEnabled = 0;
            this.shortHaulTimestamp = 0;
            // With no active driver, the exemption code becomes 0 and the reason empty text.
            Driver driver = MySingleton.getInstance().getActiveDriver();
            this.exemptionCode = (driver != null) ? driver.getExemption():0;
            this.exemptionReason = (driver != null) ? driver.getReasonExemption():"";
            this.deviceECMData = new DeviceECMData();
            this.isManualOdometer = 0;
            this.logBookPointId = "";
        }
        catch (Exception x){
            Utils.SendErrorToFirebaseCrashlytics(TAG+".EventAdditionalData", x.getMessage());
        }
    }
    //#endregion

    //#region Getters
    public String getAppVersion() {
        return appVersion;
    }

    public double getDeltaInAllowCondition() {
        return deltaInAllowCondition;
    }

    public DeviceECMData getDeviceECMData() {
        // Returns the held instance, so a caller's changes apply to this event data directly.
        return deviceECMData;
    }

    public EventAnnotationData getEventAnnotationData() {
        return eventAnnotationData;
    }

    public long getExemptionCode() {
        return exemptionCode;
    }

    public String getExemptionReason() {
        return exemptionReason;
    }

    public int getIsManualOdometer() {
        return isManualOdometer;
    }

    public String getLogBookPointId() {
        return logBookPointId;
    }

    public double getOnAcumCycle() {
        return onAcumCycle;
    }

    public double getOnAcumShift() {
        return onAcumShift;
    }

    public String getPackageName() {
        return packageName;
    }

    public double getRemainingOnAcumCycle() {
        return remainingOnAcumCycle;
    }

    public int getShortHaulEnabled() {
        return shortHaulEnabled;
    }

    public long getShortHaulTimestamp() {
        return shortHaulTimestamp;
    }

    public int getTransferReferenceId() {
        return transferReferenceId;
    }
    //#endregion

    //#region Setters

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDeltaInAllowCondition(double deltaInAllowCondition) {
        this.deltaInAllowCondition = deltaInAllowCondition;
    }

    public void setDeviceECMData(DeviceECMData deviceECMData) {
        // Accepts any value, including null, in place of the default empty object.
        this.deviceECMData = deviceECMData;
    }

    public void setEventAnnotationData(EventAnnotationData eventAnnotationData) {
        this.eventAnnotationData = eventAnnotationData;
    }

    public void setExemptionCode(long exemptionCode) {
        this.exemptionCode = exemptionCode;
    }

    public void setExemptionReason(String exemptionReason) {
        this.exemptionReason = exemptionReason;
    }

    public void setIsManualOdometer(int isManualOdometer) {
        this.isManualOdometer = isManualOdometer;
    }

    public void setLogBookPointId(String logBookPointId) {
        this.logBookPointId = logBookPointId;
    }

    public void setOnAcumCycle(double onAcumCycle) {
        this.onAcumCycle = onAcumCycle;
    }

    public void setOnAcumShift(double onAcumShift) {
        this.onAcumShift = onAcumShift;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setRemainingOnAcumCycle(double remainingOnAcumCycle) {
        this.remainingOnAcumCycle = remainingOnAcumCycle;
    }

    public void setShortHaulEnabled(int shortHaulEnabled) {
        this.shortHaulEnabled = shortHaulEnabled;
    }

    public void setShortHaulTimestamp(long shortHaulTimestamp) {
        this.shortHaulTimestamp = shortHaulTimestamp;
    }

    public void setTransferReferenceId(int transferReferenceId) {
        this.transferReferenceId = transferReferenceId;
    }

    //#endregion
}
