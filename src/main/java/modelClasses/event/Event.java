/*
 * Holds one event record and moves it between three forms: a JSON object read by PascalCase keys,
 * an Android database row read through a Cursor, and ContentValues written back under camelCase
 * column names. Gson maps the fields to short keys, e19 through e61. Event-specific columns are
 * handled here, and the shared header part is handled by Header through the super calls. Setters
 * for the duty and accumulator totals round to four decimals. Helper methods parse and rewrite the
 * JSON string in additionalData through EventAdditionalData. Each conversion catches every
 * exception and reports it to Crashlytics, so a failed conversion can leave the object partly
 * filled.
 */
package modelClasses.event;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;

import org.json.JSONObject;

import utils.Utils;

/**
 * Extends Header for the shared header fields and conversions. Implements Cloneable so that
 * Object.clone in clone() copies the object instead of throwing.
 */
public class Event extends Header implements Cloneable{
    /**
     * Used as the prefix of the error messages sent by the rounding setters.
     */
    private static final String TAG = "Event";

    /**
     * Gson uses the SerializedName values, not the field names, as JSON keys. Renaming a field
     * leaves the Gson form unchanged, but editing an annotation value changes it. The keys are not
     * in field order; for example, offAcumUSA uses e33.
     */
    @SerializedName("e20")
    private String newDriverStatus;
    @SerializedName("e19")
    private String oldDriverStatus;
    @SerializedName("e21")
    private long verifiedTime = 0;
    @SerializedName("e22")
    private int clientData0 = 0;
    @SerializedName("e23")
    private int clientData1 = 0;
    @SerializedName("e24")
    private int eventSequenceId = 0;
    @SerializedName("e25")
    private int eventStatus = 0;
    @SerializedName("e26")
    private int eventOrigin = 0;
    @SerializedName("e27")
    private int eventType = 0;
    @SerializedName("e28")
    private int eventCode = 0;
    @SerializedName("e29")
    private double elapsedEngineHours = 0.0d;
    @SerializedName("e30")
    private int distanceLastCoordinates = 0;
    @SerializedName("e31")
    private String driverLocationDesc = "";
    @SerializedName("e32")
    private double drivenMiles = 0.0d;
    @SerializedName("e43")
    private double onAcum = 0.0d;
    @SerializedName("e44")
    private double dAcum = 0.0d;
    @SerializedName("e35")
    private int resetType = 0;
    @SerializedName("e34")
    private double offAcum = 0.0d;
    @SerializedName("e36")
    private double durationTime = 0.0d;
    @SerializedName("e37")
    private double onDuty = 0.0d;
    @SerializedName("e38")
    private double onDuty24H = 0.0d;
    @SerializedName("e39")
    private double offDuty = 0.0d;
    @SerializedName("e40")
    private double offDuty24H = 0.0d;
    @SerializedName("e41")
    private double driving = 0.0d;
    @SerializedName("e42")
    private double driving24H = 0.0d;
    @SerializedName("e45")
    private int diagnosticIndicator = 0;
    @SerializedName("e46")
    private int malFunctionIndicator = 0;
    @SerializedName("e47")
    private String malFunctionDiagnosticCode = "";
    /**
     * Starts as the two-character string "00" and stays that way until a JSON or Cursor load
     * overwrites it.
     */
    @SerializedName("e48")
    private String dataCheckValue = "00";
    @SerializedName("e51")
    private long editedTime = 0;
    @SerializedName("e49")
    private int exemption = 0;
    @SerializedName("e50")
    protected String remark = "";
    @SerializedName("e52")
    private int adverseConditions = 0;
    @SerializedName("e33")
    private double offAcumUSA = 0.0d;
    @SerializedName("e53")
    private double rightOffDuty = 0.0d;
    @SerializedName("e57")
    private int offDutyTimeDeferred = 0;
    @SerializedName("e58")
    private int hosRuleSetId = 0;
    @SerializedName("e59")
    private int jurisdictionCode = 0;
    @SerializedName("e60")
    private int hosEventReferenceId = 0;
    /**
     * Holds a JSON document that is parsed again on every call to the additional-data helpers. An
     * empty or null value makes the getters return their defaults and the setters do nothing.
     */
    @SerializedName("e61")
    private String additionalData = "";

    /**
     * Fills the object from a JSON object by calling setters, so the rounding setters apply here
     * too. JSONObject.getString/getInt/getLong/getDouble throw when a key is absent or cannot be
     * converted. That throw ends the method early, so fields before the failing key are updated
     * and fields after it keep their old values.
     */
    public void ConvertJSONObjectToEntity(JSONObject jsonObject) {
        try {
            // The JSON form carries no header id, so it is reset to 0 here instead of keeping
            // whatever value this object had before.
            setHosHeaderId(0);
            setMobileId(jsonObject.getString("MobileId"));
            setHosClientId(jsonObject.getInt("HOSClientId"));
            setTimestamp(jsonObject.getLong("Timestamp"));
            setHosDriverId(jsonObject.getInt("HOSDriverId"));
            setHosCoDriverId(jsonObject.getInt("HOSCoDriverId"));
            setTractorNumber(jsonObject.getString("TractorNumber"));
            setTractorPlate(jsonObject.getString("TractorPlate"));
            setTractorVin(jsonObject.getString("TractorVin"));
            setTrailerNumber(jsonObject.getString("TrailerNumber"));
            setTrailerPlate(jsonObject.getString("TrailerPlate"));
            setCity(jsonObject.getString("City"));
            setState(jsonObject.getString("State"));
            // Latitude and longitude are read with getString, so they are stored as strings even
            // when the JSON holds numbers.
            setLatitude(jsonObject.getString("Latitude"));
            setLongitude(jsonObject.getString("Longitude"));
            setVehicleMiles(jsonObject.getDouble("VehicleMiles"));
            setType(jsonObject.getInt("Type"));
            setVisualVehicleMiles(jsonObject.getDouble("VisualVehicleMiles"));
            setOffsetVehicleMiles(jsonObject.getDouble("OffsetVehicleMiles"));
            setOldDriverStatus(jsonObject.getString("OldDriverStatus"));
            setNewDriverStatus(jsonObject.getString("NewDriverStatus"));
            setVerifiedTime(jsonObject.getLong("VerifiedTime"));
            setClientData0(jsonObject.getInt("ClientData0"));
            setClientData1(jsonObject.getInt("ClientData1"));
            setEventSequenceId(jsonObject.getInt("EventSequenceId"));
            setEventStatus(jsonObject.getInt("EventStatus"));
            setEventOrigin(jsonObject.getInt("EventOrigin"));
            setEventType(jsonObject.getInt("EventType"));
            setEventCode(jsonObject.getInt("EventCode"));
            setElapsedEngineHours(jsonObject.getDouble("ElapsedEngineHours"));
            setDistanceLastCoordinates(jsonObject.getInt("DistanceLastCoordinates"));
            setDriverLocationDesc(jsonObject.getString("DriverLocationDesc"));
            setDrivenMiles(jsonObject.getDouble("DrivenMiles"));
            // OffAcum is read before OnAcum and DAcum here, which differs from the field order.
            // Order does not matter, because each key is read independently.
            setOffAcum(jsonObject.getDouble("OffAcum"));
            setOnAcum(jsonObject.getDouble("OnAcum"));
            setdAcum(jsonObject.getDouble("DAcum"));
            setResetType(jsonObject.getInt("ResetType"));
            setDurationTime(jsonObject.getDouble("DurationTime"));
            setOnDuty(jsonObject.getDouble("OnDuty"));
            setOnDuty24H(jsonObject.getDouble("OnDuty24H"));
            setOffDuty(jsonObject.getDouble("OffDuty"));
            setOffDuty24H(jsonObject.getDouble("OffDuty24H"));
            setDriving(jsonObject.getDouble("Driving"));
            setDriving24H(jsonObject.getDouble("Driving24H"));
            setDiagnosticIndicator(jsonObject.getInt("DiagnosticIndicator"));
            setMalFunctionIndicator(jsonObject.getInt("MalFunctionIndicator"));
            setMalFunctionDiagnosticCode(jsonObject.getString("MalFunctionDiagnosticCode"));
            setDataCheckValue(jsonObject.getString("DataCheckValue"));
            setExemption(jsonObject.getInt("Exemption"));
            setRemark(jsonObject.getString("Remark"));
            setEditedTime(jsonObject.getLong("EditedTime"));
            setAdverseConditions(jsonObject.getInt("AdverseConditions"));
            setOffAcumUSA(jsonObject.getDouble("OffAcumUSA"));
            setRightOffDuty(jsonObject.getDouble("RightOffDuty"));
            setOffDutyTimeDeferred(jsonObject.getInt("OffDutyTimeDeferred"));
            // The JSON key is read exactly as spelled, "HosRuleSteId", while the database column
            // is "hosRuleSetId". JSON keys must match character for character.
            setHosRuleSetId(jsonObject.getInt("HosRuleSteId"));
            setJurisdictionCode(jsonObject.getInt("JurisdictionCode"));
            setHosEventReferenceId(jsonObject.getInt("HosEventReferenceId"));
            setAdditionalData(jsonObject.getString("AdditionalData"));
        } catch (Exception ex) {
            // The error is reported rather than rethrown, so the caller cannot tell a partial load
            // from a complete one.
            Utils.SendErrorToFirebaseCrashlytics("Event.ConvertJSONObjectToEntity: ", ex.getMessage());
        }
    }

    /**
     * SuppressLint("Range") silences the lint check that getColumnIndex can return -1. When a
     * column is absent, -1 reaches the Cursor getter, which throws, and the catch below stops the
     * load at that column.
     */
    @Override
    @SuppressLint("Range")
    public void ConvertToEntity(Cursor cursor) {
        try {
            // Header fills its own columns first, then the event columns below are read from the
            // same current row. The Cursor must already be positioned on a row.
            super.ConvertToEntity(cursor);
            // Reads hosHeaderId from the row after the super call, so this column's value is the
            // one that remains.
            setHosHeaderId(cursor.getInt(cursor.getColumnIndex("hosHeaderId")));
            setOldDriverStatus(cursor.getString(cursor.getColumnIndex("oldDriverStatus")));
            setNewDriverStatus(cursor.getString(cursor.getColumnIndex("newDriverStatus")));
            setVerifiedTime(cursor.getLong(cursor.getColumnIndex("verifiedTime")));
            setClientData0(cursor.getInt(cursor.getColumnIndex("clientData0")));
            setClientData1(cursor.getInt(cursor.getColumnIndex("clientData1")));
            setEventSequenceId(cursor.getInt(cursor.getColumnIndex("eventSequenceId")));
            setEventStatus(cursor.getInt(cursor.getColumnIndex("eventStatus")));
            setEventOrigin(cursor.getInt(cursor.getColumnIndex("eventOrigin")));
            setEventType(cursor.getInt(cursor.getColumnIndex("eventType")));
            setEventCode(cursor.getInt(cursor.getColumnIndex("eventCode")));
            setElapsedEngineHours(cursor.getDouble(cursor.getColumnIndex("elapsedEngineHours")));
            setDistanceLastCoordinates(cursor.getInt(cursor.getColumnIndex("distanceLastCoordinates")));
            setDriverLocationDesc(cursor.getString(cursor.getColumnIndex("driverLocationDesc")));
            setDrivenMiles(cursor.getDouble(cursor.getColumnIndex("drivenMiles")));
            setOnAcum(cursor.getDouble(cursor.getColumnIndex("onAcum")));
            setdAcum(cursor.getDouble(cursor.getColumnIndex("dAcum")));
            setResetType(cursor.getInt(cursor.getColumnIndex("resetType")));
            setOffAcum(cursor.getDouble(cursor.getColumnIndex("offAcum")));
            setDurationTime(cursor.getDouble(cursor.getColumnIndex("durationTime")));
            setOnDuty(cursor.getDouble(cursor.getColumnIndex("onDuty")));
            setOnDuty24H(cursor.getDouble(cursor.getColumnIndex("onDuty24H")));
            setOffDuty(cursor.getDouble(cursor.getColumnIndex("offDuty")));
            setOffDuty24H(cursor.getDouble(cursor.getColumnIndex("offDuty24H")));
            setDriving(cursor.getDouble(cursor.getColumnIndex("driving")));
            setDriving24H(cursor.getDouble(cursor.getColumnIndex("driving24H")));
            setDiagnosticIndicator(cursor.getInt(cursor.getColumnIndex("diagnosticIndicator")));
            setMalFunctionIndicator(cursor.getInt(cursor.getColumnIndex("malFunctionIndicator")));
            // The column is named diagnosticMalFunctionCode, not the field name. It must stay
            // identical to the key ConvertToValues writes, or a saved value will not read back.
            setMalFunctionDiagnosticCode(cursor.getString(cursor.getColumnIndex("diagnosticMalFunctionCode")));
            setDataCheckValue(cursor.getString(cursor.getColumnIndex("dataCheckValue")));
            setRemark(cursor.getString(cursor.getColumnIndex("remark")));
            setExemption(cursor.getInt(cursor.getColumnIndex("exemption")));
            setEditedTime(cursor.getLong(cursor.getColumnIndex("editedTime")));
            setAdverseConditions(cursor.getInt(cursor.getColumnIndex("adverseConditions")));
            setOffAcumUSA(cursor.getDouble(cursor.getColumnIndex("offAcumUSA")));
            setRightOffDuty(cursor.getDouble(cursor.getColumnIndex("rightOffDuty")));
            setOffDutyTimeDeferred(cursor.getInt(cursor.getColumnIndex("offDutyTimeDeferred")));
            setHosRuleSetId(cursor.getInt(cursor.getColumnIndex("hosRuleSetId")));
            setJurisdictionCode(cursor.getInt(cursor.getColumnIndex("jurisdictionCode")));
            setHosEventReferenceId(cursor.getInt(cursor.getColumnIndex("hosEventReferenceId")));
            setAdditionalData(cursor.getString(cursor.getColumnIndex("additionalData")));
        } catch (Exception ex) {
            // Any failure stops the load at the current column, and the preceding columns keep the
            // values just read.
            Utils.SendErrorToFirebaseCrashlytics("Event.ConvertToEntity: ", ex.getMessage());
        }
    }

    /**
     * Only delegates to Header. Header columns and event columns are produced separately, by this
     * method and by ConvertToValues.
     */
    @Override
    public ContentValues ConvertToHeaderValues(){
        return super.ConvertToHeaderValues();
    }

    /**
     * Builds the event columns with keys that match the names ConvertToEntity reads, so a row
     * written from this map can be read back into an equal object. Header columns are not
     * included; those come from ConvertToHeaderValues.
     */
    public ContentValues ConvertToValues() {
        ContentValues cv = new ContentValues();
        try {
            cv.put("hosHeaderId", getHosHeaderId());
            // Reads the field directly instead of through the getter; both give the same value.
            cv.put("oldDriverStatus", oldDriverStatus);
            cv.put("newDriverStatus", getNewDriverStatus());
            cv.put("verifiedTime", getVerifiedTime());
            cv.put("clientData0", getClientData0());
            cv.put("clientData1", getClientData1());
            cv.put("eventSequenceId", getEventSequenceId());
            cv.put("eventStatus", getEventStatus());
            cv.put("eventOrigin", getEventOrigin());
            cv.put("eventType", getEventType());
            cv.put("eventCode", getEventCode());
            cv.put("elapsedEngineHours", getElapsedEngineHours());
            cv.put("distanceLastCoordinates", getDistanceLastCoordinates());
            cv.put("driverLocationDesc", getDriverLocationDesc());
            cv.put("drivenMiles", getDrivenMiles());
            cv.put("onAcum", getOnAcum());
            cv.put("dAcum", getdAcum());
            cv.put("resetType", getResetType());
            cv.put("offAcum", getOffAcum());
            cv.put("durationTime", getDurationTime());
            cv.put("onDuty", getOnDuty());
            cv.put("onDuty24H", getOnDuty24H());
            cv.put("offDuty", getOffDuty());
            cv.put("offDuty24H", getOffDuty24H());
            cv.put("driving", getDriving());
            cv.put("driving24H", getDriving24H());
            cv.put("diagnosticIndicator", getDiagnosticIndicator());
            cv.put("malFunctionIndicator", getMalFunctionIndicator());
            // Written under diagnosticMalFunctionCode to match the column that ConvertToEntity
            // reads.
            cv.put("diagnosticMalFunctionCode", getMalFunctionDiagnosticCode());
            cv.put("dataCheckValue", getDataCheckValue());
            cv.put("exemption", getExemption());
            cv.put("remark", getRemark());
            cv.put("editedTime", getEditedTime());
            cv.put("adverseConditions", getAdverseConditions());
            cv.put("offAcumUSA", getOffAcumUSA());
            cv.put("rightOffDuty", getRightOffDuty());
            cv.put("offDutyTimeDeferred", getOffDutyTimeDeferred());
            cv.put("hosRuleSetId", getHosRuleSetId());
            cv.put("jurisdictionCode", getJurisdictionCode());
            cv.put("hosEventReferenceId", getHosEventReferenceId());
            cv.put("additionalData", getAdditionalData());
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("Event.ConvertToValues: ", ex.getMessage());
        }
        // Returned even after an exception, in which case it holds only the columns put before the
        // failure.
        return cv;
    }

    /**
     * Object.clone makes a shallow field-by-field copy, including the Header fields. The String
     * fields are shared, which is harmless because strings are immutable. Because the class
     * implements Cloneable, the null branch is reached only if a superclass clone throws. Callers
     * must cast the result to Event.
     */
    @Override
    public Object clone() {
        Object objClone = null;
        try {
            objClone = super.clone();
        } catch (CloneNotSupportedException ex) {
            return null;
        }

        return objClone;
    }

    public String getAdditionalData() {
        return additionalData;
    }

    public int getAdverseConditions() {
        return adverseConditions;
    }

    public int getClientData0() {
        return clientData0;
    }

    public int getClientData1() {
        return clientData1;
    }

    public String getDataCheckValue() {
        return dataCheckValue;
    }

    public int getDiagnosticIndicator() {
        return diagnosticIndicator;
    }

    public int getDistanceLastCoordinates() {
        return distanceLastCoordinates;
    }

    public double getDrivenMiles() {
        return drivenMiles;
    }

    public String getDriverLocationDesc() {
        return driverLocationDesc;
    }

    public double getDriving() {
        return driving;
    }

    public double getDriving24H() {
        return driving24H;
    }

    public double getDurationTime() {
        return durationTime;
    }

    public long getEditedTime() {
        return editedTime;
    }

    public double getElapsedEngineHours() {
        return elapsedEngineHours;
    }


    /**
     * Rounds to one decimal using half-up rounding. For example, 12.345 becomes 123.45, then 123,
     * then 12.3, and -1.25 becomes -12.5, then -12, then -1.2. Math.round returns a long, and
     * dividing by 10.0d makes the result a double again.
     */
    public double getElapsedEngineHoursRound() {
        return Math.round(elapsedEngineHours * 10.0d) / 10.0d;
    }

    public int getEventCode() {
        return eventCode;
    }

    public int getEventOrigin() {
        return eventOrigin;
    }

    public int getEventSequenceId() {
        return eventSequenceId;
    }

    public int getEventStatus() {
        return eventStatus;
    }

    public int getEventType() {
        return eventType;
    }

    public int getExemption() {
        return exemption;
    }

    public int getHosEventReferenceId() {
        return hosEventReferenceId;
    }

    /**
     * Reads the hosHeaderId field inherited from Header, which this class does not declare.
     */
    @Override
    public int getHosHeaderId() {
        return hosHeaderId;
    }

    public int getHosRuleSetId() {
        return hosRuleSetId;
    }

    /**
     * Builds a new Gson and parses additionalData on every call. It returns 0 when the string is
     * null or empty, or when Gson returns null, such as for the text "null". Malformed JSON makes
     * Gson throw, and this method does not catch it.
     */
    public int getIsManualOdometerFromAdditionalData() {
        if (additionalData != null && additionalData.length() > 0) {
            EventAdditionalData eventAdditionalData = new Gson().fromJson(additionalData, EventAdditionalData.class);
            if (eventAdditionalData != null) {
                return eventAdditionalData.getIsManualOdometer();
            }
        }
        return  0;
    }

    /**
     * Returns true only when the parsed shortHaulEnabled value equals 1. Any other number, an
     * empty string, or a null parse result gives false.
     */
    public boolean getIsShortHaulEnabled() {
        if (additionalData != null && additionalData.length() > 0) {
            EventAdditionalData eventAdditionalData = new Gson().fromJson(additionalData, EventAdditionalData.class);
            if (eventAdditionalData != null && eventAdditionalData.getShortHaulEnabled() == 1) {
                return true;
            }
        }
        return false;   //By Default it should be False
    }

    public int getJurisdictionCode() {
        return jurisdictionCode;
    }

    /**
     * Prefers driverLocationDesc and builds "City, State" only when the description is empty. For
     * example, with description "", city "Austin" and state "TX", the result is "Austin, TX". With
     * an empty city, it is "TX". With both empty, it is "". A non-empty description is returned
     * unchanged, and city and state are ignored.
     */
    public String getLocation() {
        String result = getDriverLocationDesc();
        if (result.length() == 0) {
            if (getCity().length() > 0) {
                result = getCity();
            }
            if (getState().length() > 0) {
                // The separator is added only when a city is already present, so a state alone has
                // no leading comma.
                if (result.length() > 0) {
                    result = result + ", ";
                }
                result = result + getState();
            }
        }
        return result;
    }

    /**
     * Returns "" when additionalData is null or empty. Otherwise it returns whatever
     * EventAdditionalData holds for the logbook point id.
     */
    public String getLogBookPointIdForEvent() {
        if (additionalData != null && additionalData.length() > 0) {
            EventAdditionalData eventAdditionalData = new Gson().fromJson(additionalData, EventAdditionalData.class);
            if (eventAdditionalData != null) {
                return eventAdditionalData.getLogBookPointId();
            }
        }
        return  "";
    }

    public String getMalFunctionDiagnosticCode() {
        return malFunctionDiagnosticCode;
    }

    /**
     * Matches the code string exactly, so it is case-sensitive: "e" gives "". Both "6" and "O" map
     * to "Other". Any code not listed returns an empty string instead of a label. A null code
     * makes the String switch throw a NullPointerException.
     */
    public String getMalFunctionDiagnosticDescription() {
        String description;
        switch (malFunctionDiagnosticCode) {
            case "1":
                description = "Power Data";
                break;
            case "2":
                description = "Engine Sync Data";
                break;
            case "3":
                description = "Missing Required Data";
                break;
            case "4":
                description = "Data Transfer Data";
                break;
            case "5":
                description = "Unidentified Driving Records";
                break;
            case "6":
                description = "Other";
                break;
            case "E":
                description = "Engine Sync";
                break;
            case "L":
                description = "Positioning";
                break;
            case "P":
                description = "Power Compliance";
                break;
            case "O":
                description = "Other";
                break;
            case "R":
                description = "Data Recording";
                break;
            case "S":
                description = "Data Transfer";
                break;
            case "T":
                description = "Timing";
                break;
            default:
                return "";
        }
        return description;
    }

    public int getMalFunctionIndicator() {
        return malFunctionIndicator;
    }

    public String getNewDriverStatus() {
        return newDriverStatus;
    }

    public double getOffAcum() {
        return offAcum;
    }

    public double getOffAcumUSA() {
        return offAcumUSA;
    }

    public double getOffDuty() {
        return offDuty;
    }

    public double getOffDuty24H() {
        return offDuty24H;
    }

    public int getOffDutyTimeDeferred() {
        return offDutyTimeDeferred;
    }

    public double getOnAcum() {
        return onAcum;
    }

    public double getOnDuty() {
        return onDuty;
    }

    public double getOnDuty24H() {
        return onDuty24H;
    }

    public String getRemark() {
        return remark;
    }

    public int getResetType() {
        return resetType;
    }

    public double getRightOffDuty() {
        return rightOffDuty;
    }

    public long getVerifiedTime() {
        return verifiedTime;
    }

    public double getdAcum() {
        return dAcum;
    }

    /**
     * Compares the Header part through super.isEqual first, then compares every field declared in
     * Event by reflection, including the static TAG, which always matches itself. Inherited fields
     * are checked only by the super call. Primitive fields are boxed, and Double.equals compares
     * bit patterns, so 0.0 and -0.0 are unequal while NaN equals NaN.
     */
    public boolean isEqual(Event event) {
        try {
            boolean isEqual = super.isEqual(event);
            if (isEqual) {
                // Access to the private fields succeeds without setAccessible because the
                // reflective caller is Event itself. The order of getDeclaredFields does not
                // matter, because every field must match.
                for (Field f : Event.class.getDeclaredFields()) {
                    // If any String field on this object is null, calling equals on it throws. The
                    // catch below turns that into a false result.
                    if (!f.get(this).equals(f.get(event))) {
                        return false;
                    }
                }
                return true;
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("Event.isEqual: ", ex.getMessage());
        }
        // Reached when the header parts differ or when an exception was caught, so an error reads
        // the same as "not equal".
        return false;
    }

    public void setAdditionalData(String additionalData) {
        this.additionalData = additionalData;
    }

    public void setAdverseConditions(int adverseConditions) {
        this.adverseConditions = adverseConditions;
    }

    public void setClientData0(int clientData0) {
        this.clientData0 = clientData0;
    }

    public void setClientData1(int clientData1) {
        this.clientData1 = clientData1;
    }

    public void setDataCheckValue(String dataCheckValue) {
        this.dataCheckValue = dataCheckValue;
    }

    public void setDiagnosticIndicator(int diagnosticIndicator) {
        this.diagnosticIndicator = diagnosticIndicator;
    }

    public void setDistanceLastCoordinates(int distanceLastCoordinates) {
        this.distanceLastCoordinates = distanceLastCoordinates;
    }

    public void setDrivenMiles(double drivenMiles) {
        this.drivenMiles = drivenMiles;
    }

    public void setDriverLocationDesc(String driverLocationDesc) {
        this.driverLocationDesc = driverLocationDesc;
    }

    /**
     * Rounds to four decimals before storing. For example, 1.234567 becomes 12345.67, then 12346,
     * then 1.2346. NaN becomes 0.0, because Math.round(NaN) is 0. Values above roughly 9.2e14
     * clamp at Long.MAX_VALUE divided by 10000.
     */
    public void setDriving(double driving) {
        try {
            this.driving = Math.round(driving * 10000.0d) / 10000.0d;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".setDriving: ", ex.getMessage());
        }
    }

    public void setDriving24H(double driving24H) {
        try {
            this.driving24H = Math.round(driving24H * 10000.0d) / 10000.0d;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".setDriving24H: ", ex.getMessage());
        }
    }

    public void setDurationTime(double durationTime) {
        try {
            this.durationTime = Math.round(durationTime * 10000.0d) / 10000.0d;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".setDurationTime: ", ex.getMessage());
        }
    }

    public void setEditedTime(long editedTime) {
        this.editedTime = editedTime;
    }

    /**
     * Stored unrounded. The one-decimal rounding happens only when the value is read through
     * getElapsedEngineHoursRound.
     */
    public void setElapsedEngineHours(double elapsedEngineHours) {
        this.elapsedEngineHours = elapsedEngineHours;
    }

    public void setEventCode(int eventCode) {
        this.eventCode = eventCode;
    }

    public void setEventOrigin(int eventOrigin) {
        this.eventOrigin = eventOrigin;
    }

    public void setEventSequenceId(int eventSequenceId) {
        this.eventSequenceId = eventSequenceId;
    }

    public void setEventStatus(int eventStatus) {
        this.eventStatus = eventStatus;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setExemption(int exemption) {
        this.exemption = exemption;
    }

    public void setHosEventReferenceId(int hosEventReferenceId) {
        this.hosEventReferenceId = hosEventReferenceId;
    }

    /**
     * Writes the hosHeaderId field inherited from Header. ConvertJSONObjectToEntity calls it with
     * 0.
     */
    @Override
    public void setHosHeaderId(int hosHeaderId) {
        this.hosHeaderId = hosHeaderId;
    }

    public void setHosRuleSetId(int hosRuleSetId) {
        this.hosRuleSetId = hosRuleSetId;
    }

    /**
     * Changes a value only when additionalData already holds JSON. When it is null or empty, the
     * call does nothing and the given value is not stored. The parse and re-serialize round trip
     * drops any keys EventAdditionalData does not map. Gson's default also omits fields that are
     * null.
     */
    public void setIsManualOdometerFromAdditionalData(int isManual) {
        if (additionalData != null && additionalData.length() > 0) {
            EventAdditionalData eventAdditionalData = new Gson().fromJson(additionalData, EventAdditionalData.class);
            if (eventAdditionalData != null) {
                eventAdditionalData.setIsManualOdometer(isManual);
                additionalData = new Gson().toJson(eventAdditionalData);
            }
        }
    }

    /**
     * Follows the same pattern as setIsManualOdometerFromAdditionalData. The int is stored as
     * given, and getIsShortHaulEnabled treats only 1 as enabled.
     */
    public void setIsShortHaulEnabled(int isShortHaulEnabled) {
        if (additionalData != null && additionalData.length() > 0) {
            EventAdditionalData eventAdditionalData = new Gson().fromJson(additionalData, EventAdditionalData.class);
            if (eventAdditionalData != null) {
                eventAdditionalData.setShortHaulEnabled(isShortHaulEnabled);
                additionalData = new Gson().toJson(eventAdditionalData);
            }
        }
    }

    public void setJurisdictionCode(int jurisdictionCode) {
        this.jurisdictionCode = jurisdictionCode;
    }

    /**
     * Also a no-op when additionalData is null or empty. Otherwise it rewrites the whole JSON
     * string with the new logbook point id.
     */
    public void setLogBookPointIdForEvent(String logBookPointId) {
        if (additionalData != null && additionalData.length() > 0) {
            EventAdditionalData eventAdditionalData = new Gson().fromJson(additionalData, EventAdditionalData.class);
            if (eventAdditionalData != null) {
                eventAdditionalData.setLogBookPointId(logBookPointId);
                additionalData = new Gson().toJson(eventAdditionalData);
            }
        }
    }

    public void setMalFunctionDiagnosticCode(String malFunctionDiagnosticCode) {
        this.malFunctionDiagnosticCode = malFunctionDiagnosticCode;
    }

    public void setMalFunctionIndicator(int malFunctionIndicator) {
        this.malFunctionIndicator = malFunctionIndicator;
    }

    public void setNewDriverStatus(String newDriverStatus) {
        this.newDriverStatus = newDriverStatus;
    }

    /**
     * Uses the same four-decimal rounding as setDriving. For example, 10.00005 becomes 100000.5,
     * then 100001 (rounding half up), then 10.0001.
     */
    public void setOffAcum(double offAcum) {
        try {
            this.offAcum = Math.round(offAcum * 10000.0d) / 10000.0d;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".setOffAcum: ", ex.getMessage());
        }
    }

    /**
     * Rounded to four decimals like the other accumulators. The separate USA total is stored and
     * compared independently of offAcum.
     */
    public void setOffAcumUSA(double offAcumUSA) {
        try {
            this.offAcumUSA = Math.round(offAcumUSA * 10000.0d) / 10000.0d;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".setOffAcumUSA: ", ex.getMessage());
        }
    }

    public void setOffDuty(double offDuty) {
        try {
            this.offDuty = Math.round(offDuty * 10000.0d) / 10000.0d;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".setOffDuty: ", ex.getMessage());
        }
    }

    public void setOffDuty24H(double offDuty24H) {
        try {
            this.offDuty24H = Math.round(offDuty24H * 10000.0d) / 10000.0d;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".setOffDuty24H: ", ex.getMessage());
        }
    }

    public void setOffDutyTimeDeferred(int offDutyTimeDeferred) {
        this.offDutyTimeDeferred = offDutyTimeDeferred;
    }

    public void setOldDriverStatus(String oldDriverStatus) {
        this.oldDriverStatus = oldDriverStatus;
    }

    public void setOnAcum(double onAcum) {
        try {
            this.onAcum = Math.round(onAcum * 10000.0d) / 10000.0d;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".setOnAcum: ", ex.getMessage());
        }
    }

    public void setOnDuty(double onDuty) {
        try {
            this.onDuty = Math.round(onDuty * 10000.0d) / 10000.0d;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".setOnDuty: ", ex.getMessage());
        }
    }

    public void setOnDuty24H(double onDuty24H) {
        try {
            this.onDuty24H = Math.round(onDuty24H * 10000.0d) / 10000.0d;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".setOnDuty24H: ", ex.getMessage());
        }
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setResetType(int resetType) {
        this.resetType = resetType;
    }

    /**
     * Stored without the four-decimal rounding the other duty totals receive, so it keeps full
     * double precision.
     */
    public void setRightOffDuty(double rightOffDuty) {
        this.rightOffDuty = rightOffDuty;
    }

    public void setVerifiedTime(long verifiedTime) {
        this.verifiedTime = verifiedTime;
    }

    /**
     * Rounded to four decimals. This setter is named setdAcum and reads the DAcum JSON key and the
     * dAcum column.
     */
    public void setdAcum(double dAcum) {
        try {
            this.dAcum = Math.round(dAcum * 10000.0d) / 10000.0d;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".setdAcum: ", ex.getMessage());
        }
    }
}
