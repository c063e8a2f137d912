/*
 * Holds one violation and turns it into ContentValues for the database. The short constructor
 * fills the rule set from the driver's record. The long one chains to it, then overwrites the rule
 * set and sets the local id, server id and jurisdiction from its arguments.
 */
package modelClasses;

import android.content.ContentValues;
import java.io.Serializable;

/**
 * An hours-of-service violation: driver, when the period started, when it is (or was) violated (seconds), code, description, rule set and jurisdiction, and its local and server ids.
 */
public class Violation implements Serializable {
    private int hosDriverId;
    private int hosRuleSetId;
    private int hosViolationId;
    private int jurisdictionCode;
    private int localViolationId;
    private long timestamp;
    private String violation = "";
    private int violationCode;
    private long violationTimestamp;

    public Violation(int hosDriverId, long timestamp, long violationTimestamp, int violationCode, String violation) {
        this.hosDriverId = hosDriverId;
        this.timestamp = timestamp;
        this.violationTimestamp = violationTimestamp;
        this.violationCode = violationCode;
        this.violation = violation;
        // computed under the driver's rule set: EventBL.ValidateViolation and the violation list read it
        Driver driver = bussinessLogic.DriverBL.GetDriver(hosDriverId);
        // A missing driver leaves the rule set at 0 instead of throwing.
        this.hosRuleSetId = driver != null ? driver.getRuleSet() : 0;
    }

    public Violation(int localViolationId, int hosDriverId, long timestamp, long violationTimestamp, int violationCode, String violation,
                     int hosViolationId, int hosRuleSetId, int jurisdictionCode) {
        // The chained constructor still calls DriverBL.GetDriver, and the rule set it finds is
        // then replaced by the hosRuleSetId argument assigned after it.
        this(hosDriverId, timestamp, violationTimestamp, violationCode, violation);
        this.localViolationId = localViolationId;
        this.hosViolationId = hosViolationId;
        this.hosRuleSetId = hosRuleSetId;
        this.jurisdictionCode = jurisdictionCode;
    }

    /**
     * Puts eight columns, every field except localViolationId, so writing these values never
     * changes the local id; jurisdictionCode is 0 unless the long constructor set it.
     */
    public ContentValues ConvertToValues() {
        ContentValues values = new ContentValues();
        values.put("hosDriverId", hosDriverId);
        values.put("timestamp", timestamp);
        values.put("violationTimestamp", violationTimestamp);
        values.put("violationCode", violationCode);
        values.put("violation", violation);
        values.put("hosViolationId", hosViolationId);
        values.put("hosRuleSetId", hosRuleSetId);
        values.put("jurisdictionCode", jurisdictionCode);
        return values;
    }

    public int getHosDriverId() {
        return hosDriverId;
    }

    public int getHosRuleSetId() {
        return hosRuleSetId;
    }

    public int getHosViolationId() {
        return hosViolationId;
    }

    public int getJurisdictionCode() {
        return jurisdictionCode;
    }

    public int getLocalViolationId() {
        return localViolationId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getViolation() {
        return violation;
    }

    public int getViolationCode() {
        return violationCode;
    }

    public long getViolationTimestamp() {
        return violationTimestamp;
    }

    /**
     * Besides the local id, this is the only field that can change after construction; the rest
     * are fixed by the constructors.
     */
    public void setHosViolationId(int hosViolationId) {
        this.hosViolationId = hosViolationId;
    }

    /**
     * Takes a long and narrows it with a cast, so values beyond int range wrap: 2147483648 becomes
     * -2147483648.
     */
    public void setLocalViolationId(long localViolationId) {
        this.localViolationId = (int) localViolationId;
    }
}
