/*
 * Snapshot of one driver's duty state: accumulated values, the next break time, last status,
 * location, app version and an ECM data holder. It also carries hour limits derived from the
 * driver's rule set. The constructor does all the work, asking EventManagerUtil for cycle, shift
 * and driving limits based on the rule set, jurisdiction, adverse conditions and short-haul
 * setting. After construction the object is a plain bean that Gson serializes under keys db1 to
 * db18.
 */
package modelClasses;

import bussinessLogic.rulesets.EventManagerUtil;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import utils.Utils;

public class Dashboard  implements Serializable {
    @SerializedName("db1")
    private int hosDriverId;
    @SerializedName("db2")
    private double onAcum;
    @SerializedName("db3")
    private double dAcum;
    @SerializedName("db4")
    private double rstOnAcum;
    @SerializedName("db5")
    private long next30Break;
    @SerializedName("db6")
    private String lastStatus;
    @SerializedName("db7")
    private long lastUpdateTimestamp;
    @SerializedName("db8")
    protected String location;
    /**
     * The constructor assigns a new DeviceECMData; callers fill it or replace it through
     * setDeviceECMData.
     */
    @SerializedName("db9")
    private DeviceECMData deviceECMData;

    /**
     * The driver-derived fields start at zero or empty text and keep those values when the
     * constructor gets no driver.
     */
    @SerializedName("db10")
    private int adverseCondition = 0;
    @SerializedName("db11")
    private int shortHaul16hours = 0;
    @SerializedName("db12")
    private int exemptionCode = 0;
    @SerializedName("db13")
    private String exemptionReason = "";
    @SerializedName("db14")
    private int onDutyCycleHoursAmount = 0;
    @SerializedName("db15")
    private int onDutyShiftHoursAmount = 0;
    @SerializedName("db16")
    private int drivingShiftHoursAmount = 0;
    @SerializedName("db17")
    private String appVersion = "";
    @SerializedName("db18")
    private int isAndroid = 0;

    /**
     * All assignments run inside one try block. If a call such as GetVersionName or an
     * EventManagerUtil lookup throws, fields already set keep their values and the rest keep their
     * defaults. The error goes to Crashlytics and the partly filled object is still returned.
     */
    public Dashboard(int hosDriverId, double onAcum, double dAcum, double rstOnAcum, long next30Break, String lastStatus, long lastUpdateTimestamp, String location, Driver driver) {
        try {
            this.hosDriverId = hosDriverId;
            this.onAcum = onAcum;
            this.dAcum = dAcum;
            this.rstOnAcum = rstOnAcum;
            this.next30Break = next30Break;
            this.lastStatus = lastStatus;
            this.lastUpdateTimestamp = lastUpdateTimestamp;
            this.location = location;
            this.deviceECMData = new DeviceECMData();
            this.appVersion = Utils.GetVersionName();
            // Set only after the version lookup, so it stays 0 if that lookup throws.
            this.isAndroid = 1;
            // With a null driver the rule-based limits are skipped and stay 0.
            if(driver != null){
                this.adverseCondition = driver.getAdverseConditions();
                this.shortHaul16hours = driver.getShortHaulEnabled();
                this.exemptionCode = driver.getExemption();
                exemptionReason = driver.getReasonExemption();
                this.onDutyCycleHoursAmount = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode());
                // Adverse conditions count only when the rule set supports them and the driver's
                // flag is at least 1. A driver with flag 1, on a rule set where
                // useAdverseCondition is false, gets the normal limits. The same combined test
                // feeds both the shift and driving lookups.
                boolean isAdverseRuleset = EventManagerUtil.useAdverseCondition(driver.getRuleSet());
                // Short haul is passed as true only when the driver's value is exactly 1, while
                // shortHaul16hours keeps the raw value. The driving lookup below takes no
                // short-haul argument.
                this.onDutyShiftHoursAmount = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode(), (isAdverseRuleset && driver.getAdverseConditions() >= 1), driver.getShortHaulEnabled() == 1);
                this.drivingShiftHoursAmount = EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(), driver.getJurisdictionCode(), (isAdverseRuleset && driver.getAdverseConditions() >= 1));
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("Dashboard.constructor: ", ex.getMessage());
        }
    }

    public int getAdverseCondition() {
        return adverseCondition;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public DeviceECMData getDeviceECMData() {
        return deviceECMData;
    }

    /**
     * The hour amounts are stored as int and widened to double by these getters, so a stored 14
     * reads as 14.0. The matching setters accept only whole hours.
     */
    public double getDrivingShiftHoursAmount() {
        return drivingShiftHoursAmount;
    }

    public int getExemptionCode() {
        return exemptionCode;
    }

    public String getExemptionReason() {
        return exemptionReason;
    }

    public int getHosDriverId() {
        return hosDriverId;
    }

    public int getIsAndroid() {
        return isAndroid;
    }

    public String getLastStatus() {
        return lastStatus;
    }

    public long getLastUpdateTimestamp() {
        return lastUpdateTimestamp;
    }

    public String getLocation() {
        return location;
    }

    public long getNext30Break() {
        return next30Break;
    }

    public double getOnAcum() {
        return onAcum;
    }

    public double getOnDutyCycleHoursAmount() {
        return onDutyCycleHoursAmount;
    }

    public double getOnDutyShiftHoursAmount() {
        return onDutyShiftHoursAmount;
    }

    public double getRstOnAcum() {
        return rstOnAcum;
    }

    public int getShortHaul16hours() {
        return shortHaul16hours;
    }

    public double getdAcum() {
        return dAcum;
    }

    public void setAdverseCondition(int adverseCondition) {
        this.adverseCondition = adverseCondition;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDeviceECMData(DeviceECMData deviceECMData) {
        this.deviceECMData = deviceECMData;
    }

    public void setDrivingShiftHoursAmount(int drivingShiftHoursAmount) {
        this.drivingShiftHoursAmount = drivingShiftHoursAmount;
    }

    public void setExemptionCode(int exemptionCode) {
        this.exemptionCode = exemptionCode;
    }

    public void setExemptionReason(String exemptionReason) {
        this.exemptionReason = exemptionReason;
    }

    public void setHosDriverId(int hosDriverId) {
        this.hosDriverId = hosDriverId;
    }

    public void setIsAndroid(int isAndroid) {
        this.isAndroid = isAndroid;
    }

    public void setLastStatus(String lastStatus) {
        this.lastStatus = lastStatus;
    }

    public void setLastUpdateTimestamp(long lastUpdateTimestamp) {
        this.lastUpdateTimestamp = lastUpdateTimestamp;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setNext30Break(long next30Break) {
        this.next30Break = next30Break;
    }

    public void setOnAcum(double onAcum) {
        this.onAcum = onAcum;
    }

    public void setOnDutyCycleHoursAmount(int onDutyCycleHoursAmount) {
        this.onDutyCycleHoursAmount = onDutyCycleHoursAmount;
    }

    public void setOnDutyShiftHoursAmount(int onDutyShiftHoursAmount) {
        this.onDutyShiftHoursAmount = onDutyShiftHoursAmount;
    }

    public void setRstOnAcum(double rstOnAcum) {
        this.rstOnAcum = rstOnAcum;
    }

    public void setShortHaul16hours(int shortHaul16hours) {
        this.shortHaul16hours = shortHaul16hours;
    }

    public void setdAcum(double dAcum) {
        this.dAcum = dAcum;
    }
}
