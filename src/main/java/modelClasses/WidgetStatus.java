/*
 * Gathers the widget's state in one object: duty status flags, which status buttons are enabled,
 * texts, connection states and hour totals. resetStatus clears only the seven status flags;
 * resetAll calls it and also clears the four enable flags and the three texts. Neither reset
 * touches the widget id, the Bluetooth and ECM flags, principalActivityShow or the hour totals,
 * which keep their values until set again.
 */
package modelClasses;

/**
 * What the home-screen widget shows: the duty status buttons (current and enabled), times, next violation, driver name and connection states.
 */
public class WidgetStatus {
    /**
     * Texts start empty, and resetAll sets them back to empty rather than null.
     */
    private String nextViolation = "";
    private String timeStatus = "";
    private String userName = "";
    /**
     * Kept across resetAll and resetStatus, so one instance stays tied to the same widget id.
     */
    private int mAppWidgetId;
    /**
     * Connection flags are set only by their setters; neither reset method clears them.
     */
    private boolean activeBluetooth;
    private boolean activeECM;
    /**
     * Seven status flags. Each setter changes only its own flag, so nothing here stops two from
     * being true at once; resetStatus is the only method that clears them all together.
     */
    private boolean d;
    /**
     * Enable flags exist only for D, PS, PU and YM; OFF, SB and ON have none.
     */
    private boolean enableD;
    private boolean enablePS;
    private boolean enablePU;
    private boolean enableYM;
    private boolean oFF;
    private boolean oN;
    private boolean pS;
    private boolean pU;
    /**
     * Like the connection flags, left as is by both resets.
     */
    private boolean principalActivityShow;
    private boolean sB;
    private boolean yM;
    /**
     * The three current amounts are doubles and the three hour amounts below are ints; neither
     * reset clears any of them.
     */
    private double currentAmountCycle;
    private double currentAmountDriving;
    private double currentAmountShift;
    private int cycleHoursAmount;
    private int drivingShiftHoursAmount;
    private int onDutyShiftHoursAmount;

    /**
     * Clears every status and enabled flag and the texts.
     */
    public void resetAll() {
        // Runs resetStatus first, so after resetAll no status flag and no enable flag is true.
        resetStatus();
        enableD = false;
        enablePS = false;
        enablePU = false;
        enableYM = false;
        timeStatus = "";
        nextViolation = "";
        userName = "";
    }

    /**
     * Clears the current duty status.
     */
    public void resetStatus() {
        // Clears all seven flags even if several were true, so calling it before a single setter
        // leaves exactly that status set.
        oFF = false;
        sB = false;
        d = false;
        oN = false;
        pU = false;
        yM = false;
        pS = false;
    }

    public int getmAppWidgetId() {
        return mAppWidgetId;
    }

    public String getNextViolation() {
        return nextViolation;
    }

    public String getTimeStatus() {
        return timeStatus;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isActiveBluetooth() {
        return activeBluetooth;
    }

    public boolean isActiveECM() {
        return activeECM;
    }

    public boolean isD() {
        return d;
    }

    public boolean isEnableD() {
        return enableD;
    }

    public boolean isEnablePS() {
        return enablePS;
    }

    public boolean isEnablePU() {
        return enablePU;
    }

    public boolean isEnableYM() {
        return enableYM;
    }

    public boolean isOFF() {
        return oFF;
    }

    public boolean isON() {
        return oN;
    }

    public boolean isPrincipalActivityShow() {
        return principalActivityShow;
    }

    public boolean isPS() {
        return pS;
    }

    public boolean isPU() {
        return pU;
    }

    public boolean isSB() {
        return sB;
    }

    public boolean isYM() {
        return yM;
    }

    public void setActiveBluetooth(boolean activeBluetooth) {
        this.activeBluetooth = activeBluetooth;
    }

    public void setActiveECM(boolean activeECM) {
        this.activeECM = activeECM;
    }

    public void setCurrentAmountCycle(double currentAmountCycle) {
        this.currentAmountCycle = currentAmountCycle;
    }

    public void setCurrentAmountDriving(double currentAmountDriving) {
        this.currentAmountDriving = currentAmountDriving;
    }

    public void setCurrentAmountShift(double currentAmountShift) {
        this.currentAmountShift = currentAmountShift;
    }

    public void setCycleHoursAmount(int cycleHoursAmount) {
        this.cycleHoursAmount = cycleHoursAmount;
    }

    /**
     * Sets only d; the other status flags keep their values.
     */
    public void setD(boolean d) {
        this.d = d;
    }

    public void setDrivingShiftHoursAmount(int drivingShiftHoursAmount) {
        this.drivingShiftHoursAmount = drivingShiftHoursAmount;
    }

    public void setEnableD(boolean enableD) {
        this.enableD = enableD;
    }

    public void setEnablePS(boolean enablePS) {
        this.enablePS = enablePS;
    }

    public void setEnableYM(boolean enableYM) {
        this.enableYM = enableYM;
    }

    public void setEnablePU(boolean enablePU) {
        this.enablePU = enablePU;
    }

    public void setmAppWidgetId(int mAppWidgetId) {
        this.mAppWidgetId = mAppWidgetId;
    }

    public void setNextViolation(String nextViolation) {
        this.nextViolation = nextViolation;
    }

    public void setOFF(boolean oFF) {
        this.oFF = oFF;
    }

    public void setON(boolean oN) {
        this.oN = oN;
    }

    public void setOnDutyShiftHoursAmount(int onDutyShiftHoursAmount) {
        this.onDutyShiftHoursAmount = onDutyShiftHoursAmount;
    }

    public void setPrincipalActivityShow(boolean principalActivityShow) {
        this.principalActivityShow = principalActivityShow;
    }

    public void setPS(boolean pS) {
        this.pS = pS;
    }

    public void setPU(boolean pU) {
        this.pU = pU;
    }

    public void setSB(boolean sB) {
        this.sB = sB;
    }

    public void setTimeStatus(String timeStatus) {
        this.timeStatus = timeStatus;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setYM(boolean yM) {
        this.yM = yM;
    }
}
