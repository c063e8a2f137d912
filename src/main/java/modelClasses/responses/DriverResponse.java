/*
 * Holds one driver's settings as read from JSON whose keys are short codes "d1" to "d27", which
 * Gson's @SerializedName maps onto the named fields. The no-argument constructor seeds some fields
 * with defaults, so when Gson builds the object through it, a key missing from the payload keeps
 * its default instead of 0 or null. ConvertToJSON goes the other way but writes only twelve of the
 * keys, under the same codes. It returns null on failure, so callers must check the result before
 * use.
 */
package modelClasses.responses;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONObject;

import utils.Utils;

public class DriverResponse implements Serializable {

    /**
     * Key "d1" is written back by ConvertToJSON; a payload without it keeps the constructor's 0.
     */
    @SerializedName("d1")
    private int hosDriverId;

    @SerializedName("d2")
    private String hosUserName;

    @SerializedName("d3")
    private String firstName;

    @SerializedName("d4")
    private String lastName;

    @SerializedName("d5")
    private int ruleSet;

    @SerializedName("d6")
    private String ruleSetName;

    @SerializedName("d7")
    private String timeZone;

    @SerializedName("d8")
    private int personalUse;

    @SerializedName("d9")
    private int yardMove;

    @SerializedName("d10")
    private int exemption;

    @SerializedName("d11")
    private String licenseState;

    @SerializedName("d12")
    private String licenseNumber;

    @SerializedName("d13")
    private int eldOperatingMode;

    @SerializedName("d14")
    private int wiFi;

    @SerializedName("d15")
    private int distanceUnitCode;

    @SerializedName("d16")
    private int fuelUnitCode;

    @SerializedName("d17")
    private int starting24hTime;

    @SerializedName("d18")
    private long ruleSetTimestamp;

    @SerializedName("d19")
    private int homeBaseId;

    @SerializedName("d20")
    private int allowExemptionSelection;

    @SerializedName("d21")
    private int jurisdictionCode;

    @SerializedName("d22")
    private String reasonExemption;

    @SerializedName("d23")
    private int hosClientId;

    /**
     * The four fields from "d24" to "d27" are boxed Integers, unlike the other numeric fields, so
     * they can hold null when a setter or a JSON null puts one there.
     */
    @SerializedName("d24")
    private Integer canadaEnabled;

    @SerializedName("d25")
    private Integer takeDVIRPhotoEnabled;

    @SerializedName("d26")
    private Integer dvirAccess;

    @SerializedName("d27")
    private Integer HOSAccountId;

    /**
     * Only some fields get defaults: ids and codes start at 0, text at "", and the two DVIR fields
     * at 1. firstName, hosUserName, the license fields, timeZone and ruleSetName stay null, and
     * the unseeded ints stay 0.
     */
    public DriverResponse() {
        hosDriverId = 0;
        lastName = "";
        homeBaseId = 0;
        hosClientId = 0;
        allowExemptionSelection = 0;
        jurisdictionCode = 0;
        reasonExemption = "";
        canadaEnabled = 0;
        takeDVIRPhotoEnabled = 1;
        dvirAccess = 1;
        HOSAccountId = 0;
    }

    /**
     * Builds an org.json object from a subset of the fields: names, license data, time zone, the
     * "d2"-"d4", "d6"-"d9", "d11"-"d14", "d17", "d20", "d25" and "d26" keys are never written, so
     * a round trip through this method loses them.
     */
    public JSONObject ConvertToJSON() {

        // Left null so that the catch path and the success path share one return variable.
        JSONObject json = null;

        try {

            json = new JSONObject();
            json.put("d1", getHosDriverId());
            json.put("d5", getRuleSet());
            json.put("d15", getDistanceUnitCode());
            json.put("d16", getFuelUnitCode());
            // The timestamp is a long and goes through the long overload of put, so it is written
            // without narrowing.
            json.put("d18", getRuleSetTimestamp());
            json.put("d10", getExemption());
            json.put("d19", getHomeBaseId());
            json.put("d21", getJurisdictionCode());
            // reasonExemption starts as "", so "d22" is written unless a caller has set it to
            // null.
            json.put("d22", getReasonExemption());
            json.put("d23", getHosClientId());
            // getCanadaEnabled returns an Integer, so put takes it as an Object; if it is null,
            // org.json removes the key rather than writing a value, so "d24" is then missing from
            // the result.
            json.put("d24", getCanadaEnabled());
            // Same null rule as "d24": a null HOSAccountId leaves "d27" out of the output.
            json.put("d27", getHOSAccountId());

        } catch (Exception ex) {

            // Any exception from building the object is sent to Crashlytics with a method prefix;
            // only its message is passed, and the method then returns null instead of a partly
            // filled object.
            Utils.SendErrorToFirebaseCrashlytics("Driver.ConvertToJSON: ", ex.getMessage());
            return null;
        }

        return json;
    }

    public int getAllowExemptionSelection() {
        return allowExemptionSelection;
    }

    /**
     * May return null if set so, and unboxing the result into an int would then throw.
     */
    public Integer getCanadaEnabled() {
        return canadaEnabled;
    }

    public int getDistanceUnitCode() {
        return distanceUnitCode;
    }

    public Integer getDvirAccess() {
        return dvirAccess;
    }

    public int getEldOperatingMode() {
        return eldOperatingMode;
    }

    public int getExemption() {
        return exemption;
    }

    public String getFirstName() {
        return firstName;
    }

    public int getFuelUnitCode() {
        return fuelUnitCode;
    }

    /**
     * Feeds "d27" in ConvertToJSON; a null here drops that key.
     */
    public Integer getHOSAccountId() {
        return HOSAccountId;
    }

    public int getHomeBaseId() {
        return homeBaseId;
    }

    public int getHosClientId() {
        return hosClientId;
    }

    public int getHosDriverId() {
        return hosDriverId;
    }

    public String getHosUserName() {
        return hosUserName;
    }

    public int getJurisdictionCode() {
        return jurisdictionCode;
    }

    public String getLastName() {
        return lastName;
    }

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public String getLicenseState() {
        return licenseState;
    }

    public int getPersonalUse() {
        return personalUse;
    }

    public String getReasonExemption() {
        return reasonExemption;
    }

    public int getRuleSet() {
        return ruleSet;
    }

    public String getRuleSetName() {
        return ruleSetName;
    }

    public long getRuleSetTimestamp() {
        return ruleSetTimestamp;
    }

    public int getStarting24hTime() {
        return starting24hTime;
    }

    public Integer getTakeDVIRPhotoEnabled() {
        return takeDVIRPhotoEnabled;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public int getWiFi() {
        return wiFi;
    }

    public int getYardMove() {
        return yardMove;
    }

    public void setAllowExemptionSelection(int allowExemptionSelection) {
        this.allowExemptionSelection = allowExemptionSelection;
    }

    /**
     * Accepts null, which then removes "d24" from ConvertToJSON's output.
     */
    public void setCanadaEnabled(Integer canadaEnabled) {
        this.canadaEnabled = canadaEnabled;
    }

    public void setDistanceUnitCode(int distanceUnitCode) {
        this.distanceUnitCode = distanceUnitCode;
    }

    public void setDvirAccess(Integer dvirAccess) {
        this.dvirAccess = dvirAccess;
    }

    public void setEldOperatingMode(int eldOperatingMode) {
        this.eldOperatingMode = eldOperatingMode;
    }

    public void setExemption(int exemption) {
        this.exemption = exemption;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setFuelUnitCode(int fuelUnitCode) {
        this.fuelUnitCode = fuelUnitCode;
    }

    /**
     * Passing null removes "d27" from later ConvertToJSON output rather than writing 0.
     */
    public void setHOSAccountId(Integer HOSAccountId) {
        this.HOSAccountId = HOSAccountId;
    }

    public void setHomeBaseId(int homeBaseId) {
        this.homeBaseId = homeBaseId;
    }

    public void setHosClientId(int hosClientId) {
        this.hosClientId = hosClientId;
    }

    public void setHosDriverId(int hosDriverId) {
        this.hosDriverId = hosDriverId;
    }

    public void setHosUserName(String hosUserName) {
        this.hosUserName = hosUserName;
    }

    public void setJurisdictionCode(int jurisdictionCode) {
        this.jurisdictionCode = jurisdictionCode;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setLicenseNumber(String licenseNumber) {
        this.licenseNumber = licenseNumber;
    }

    public void setLicenseState(String licenseState) {
        this.licenseState = licenseState;
    }

    public void setPersonalUse(int personalUse) {
        this.personalUse = personalUse;
    }

    public void setReasonExemption(String reasonExemption) {
        this.reasonExemption = reasonExemption;
    }

    public void setRuleSet(int ruleSet) {
        this.ruleSet = ruleSet;
    }

    public void setRuleSetName(String ruleSetName) {
        this.ruleSetName = ruleSetName;
    }

    public void setRuleSetTimestamp(long ruleSetTimestamp) {
        this.ruleSetTimestamp = ruleSetTimestamp;
    }

    public void setStarting24hTime(int starting24hTime) {
        this.starting24hTime = starting24hTime;
    }

    /**
     * The constructor default is 1, so replacing it with null or 0 changes a value that callers
     * otherwise see set.
     */
    public void setTakeDVIRPhotoEnabled(Integer takeDVIRPhotoEnabled) {
        this.takeDVIRPhotoEnabled = takeDVIRPhotoEnabled;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setWiFi(int wiFi) {
        this.wiFi = wiFi;
    }

    public void setYardMove(int yardMove) {
        this.yardMove = yardMove;
    }
}
