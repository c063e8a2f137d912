/*
 * Holds one rule set's id and name with plain accessors.
 */
package modelClasses;

/**
 * An hours-of-service rule set: its id and display name.
 */
public class RuleSet {
    private int rulesetId;
    private String rulesetName = "";

    public int getRulesetId() {
        return rulesetId;
    }

    public String getRulesetName() {
        return rulesetName;
    }

    public void setRulesetId(int rulesetId) {
        this.rulesetId = rulesetId;
    }

    public void setRulesetName(String rulesetName) {
        this.rulesetName = rulesetName;
    }

    /**
     * Returns only the name, so printing or listing a RuleSet shows its name; before
     * setRulesetName it is the empty string.
     */
    @Override
    public String toString() {
        return rulesetName;
    }
}
