package modelClasses;

/**
 * A driver's rule set and jurisdiction before (from the last event) and after (from the server)
 * a login, saved as JSON until the driver confirms or rejects the change.
 */
public class DriverConfig {
    private int hosDriverId;
    private int oldRuleSet;
    private int newRuleSet;
    private int oldJurisdiction;
    private int newJurisdiction;

    /**
     * A change of rule set is a change of cycle.
     */
    public boolean changeCycle() {
        return changeRuleSet();
    }

    public boolean changeJurisdiction() {
        return oldJurisdiction != newJurisdiction;
    }

    public boolean changeRuleSet() {
        return oldRuleSet != newRuleSet;
    }

    public int getNewJurisdiction() {
        return newJurisdiction;
    }

    public int getNewRuleSet() {
        return newRuleSet;
    }

    public int getOldJurisdiction() {
        return oldJurisdiction;
    }

    public int getOldRuleSet() {
        return oldRuleSet;
    }

    public void setHosDriverId(int hosDriverId) {
        this.hosDriverId = hosDriverId;
    }

    public void setNewJurisdiction(int newJurisdiction) {
        this.newJurisdiction = newJurisdiction;
    }

    public void setNewRuleSet(int newRuleSet) {
        this.newRuleSet = newRuleSet;
    }

    public void setOldJurisdiction(int oldJurisdiction) {
        this.oldJurisdiction = oldJurisdiction;
    }

    public void setOldRuleSet(int oldRuleSet) {
        this.oldRuleSet = oldRuleSet;
    }
}
