/*
 * Adds four personal conveyance reason flags to the remark text of RemarkVO; all are write-only,
 * default to false, and nothing stops several being set at once.
 */
package modelClasses.viewObjects;

/**
 * The personal conveyance remark: the reason checked.
 */
public class RemarkPUVO extends RemarkVO {
    private boolean drivingBobtail;
    private boolean goingRest;
    private boolean goingWork;
    private boolean returningHome;

    public void setDrivingBobtail(boolean drivingBobtail) {
        this.drivingBobtail = drivingBobtail;
    }

    public void setGoingRest(boolean goingRest) {
        this.goingRest = goingRest;
    }

    public void setGoingWork(boolean goingWork) {
        this.goingWork = goingWork;
    }

    public void setReturningHome(boolean returningHome) {
        this.returningHome = returningHome;
    }
}
