package modelClasses.viewObjects;

/**
 * The remark a driver writes with a duty status change; the subclasses add the checkboxes of each status.
 */
public class RemarkVO {
    private String remark = "";
    private String other = "";

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setOther(String other) {
        this.other = other;
    }
}
