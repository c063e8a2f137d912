/*
 * Adds three yard move activity flags to the remark text of RemarkVO; they are write-only, default
 * to false, and may be set together.
 */
package modelClasses.viewObjects;

/**
 * The yard move remark: the activity checked.
 */
public class RemarkYMVO extends RemarkVO {
    private boolean loading;
    private boolean unloading;
    private boolean workingYard;

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setUnloading(boolean unloading) {
        this.unloading = unloading;
    }

    public void setWorkingYard(boolean workingYard) {
        this.workingYard = workingYard;
    }
}
