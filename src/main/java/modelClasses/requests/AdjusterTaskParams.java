/*
 * Bundles a driver, a start timestamp and a run-current-rule-set flag so they can be passed around
 * together; the driver and timestamp are fixed at construction, while the flag can still be
 * changed later through its setter.
 */
package modelClasses.requests;

import modelClasses.Driver;

/**
 * Helper class that contains all neccessary data from AdjusterTask
 */
public class AdjusterTaskParams {

    private Driver driver;
    private long startTimestamp;
    private boolean runCurrentRuleSet;

    /**
     * The two-argument form leaves the flag false, the same as passing false to the three-argument
     * constructor.
     */
    public AdjusterTaskParams(Driver driver, long startTimestamp){
        this.driver = driver;
        this.startTimestamp = startTimestamp;
        this.runCurrentRuleSet = false ;
    }

    public AdjusterTaskParams(Driver driver, long startTimestamp, boolean runCurrentRuleSet){
        this.driver = driver;
        this.startTimestamp = startTimestamp;
        this.runCurrentRuleSet = runCurrentRuleSet;
    }

    public Driver getDriver() {
        return driver;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public boolean isRunCurrentRuleSet() {
        return runCurrentRuleSet;
    }

    public void setRunCurrentRuleSet(boolean runCurrentRuleSet) {
        this.runCurrentRuleSet = runCurrentRuleSet;
    }
}
