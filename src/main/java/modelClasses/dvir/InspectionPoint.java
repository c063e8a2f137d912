/*
 * Models one checkable item of an inspection: a local id, server defect ids, resource ids and
 * texts for its label, a selection flag, a remark and a status for each of three reviewers. Both
 * constructors set every status to the UNKNOWN ordinal of DVIRDefectsStatus, the inspector to the
 * UNKNOWN code of DVIReviewer, the remark to empty, isLoad to true and isReviewReport to false.
 * The selected flag keeps Java's default of false. InspectionElement finds points by id or
 * hosDefectId and changes them through the setters, and getReviewSelected picks which reviewer's
 * status to report.
 */
package modelClasses.dvir;

import java.io.Serializable;

public class InspectionPoint implements Serializable {
    /**
     * Compared with DefectItem.defectId when a saved defect is applied to this point.
     */
    private int hosDefectId;
    private int hosParentDefectId;
    /**
     * Local identifier that InspectionElement.updatePoint and updatePointRemark use to find this
     * point.
     */
    private int id;
    private int resourceId;
    private int parentResourceId;
    private String resourceText;
    private String parentResourceText;
    private String remark;
    private boolean selected;
    private boolean isLoad;
    private boolean isReviewReport;
    /**
     * Each of the three statuses holds a DVIRDefectsStatus ordinal, so the order of that enum's
     * constants gives these numbers their meaning.
     */
    private int driverReviewSelected;
    private int mechanicReviewSelected;
    private int otherReviewSelected;
    /**
     * Starts as a DVIReviewer code; updatePointByHosDefectId overwrites it with the inspector type
     * passed to it.
     */
    private int inspector;
    private int reportId;
    private int categoryId;

    /**
     * Leaves resourceText and parentResourceText null.
     */
    public InspectionPoint(int id, int resourceId, int hosDefectId, int hosParentDefectId, int parentResourceId, int reportId, int categoryId) {
        this.id = id;
        this.resourceId = resourceId;
        remark = "";
        this.hosDefectId = hosDefectId;
        this.hosParentDefectId = hosParentDefectId;
        this.parentResourceId = parentResourceId;
        this.reportId = reportId;
        this.categoryId = categoryId;
        this.driverReviewSelected = DVIRDefectsStatus.UNKNOWN.ordinal();
        this.mechanicReviewSelected = DVIRDefectsStatus.UNKNOWN.ordinal();
        this.otherReviewSelected = DVIRDefectsStatus.UNKNOWN.ordinal();
        this.inspector = DVIReviewer.UNKNOWN.getCode();
        this.isReviewReport = false;
        this.isLoad = true;
    }

    public InspectionPoint(int id, int resourceId, int hosDefectId, int hosParentDefectId, int parentResourceId, int reportId, int categoryId, String resourceText, String parentResourceText) {
        this.id = id;
        this.resourceId = resourceId;
        remark = "";
        this.hosDefectId = hosDefectId;
        this.hosParentDefectId = hosParentDefectId;
        this.parentResourceId = parentResourceId;
        this.reportId = reportId;
        this.categoryId = categoryId;
        this.driverReviewSelected = DVIRDefectsStatus.UNKNOWN.ordinal();
        this.mechanicReviewSelected = DVIRDefectsStatus.UNKNOWN.ordinal();
        this.otherReviewSelected = DVIRDefectsStatus.UNKNOWN.ordinal();
        this.inspector = DVIReviewer.UNKNOWN.getCode();
        this.isReviewReport = false;
        this.isLoad = true;
        this.resourceText = resourceText;
        this.parentResourceText = parentResourceText;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getDriverReviewSelected() {
        return driverReviewSelected;
    }

    public int getHosDefectId() {
        return hosDefectId;
    }

    public int getHosParentDefectId() {
        return hosParentDefectId;
    }

    public int getId() {
        return id;
    }

    public int getInspector() {
        return inspector;
    }

    public int getMechanicReviewSelected() {
        return mechanicReviewSelected;
    }

    public int getOtherReviewSelected() {
        return otherReviewSelected;
    }

    public int getParentResourceId() {
        return parentResourceId;
    }

    public String getRemark() {
        return remark;
    }

    public int getReportId() {
        return reportId;
    }

    public int getResourceId() {
        return resourceId;
    }

    public String getResourceText() {
        return resourceText;
    }

    /**
     * Compares the given type with DVIRProgress codes: the CERTIFIED_BY_MECHANIC code returns the
     * mechanic status, the CERTIFIED_BY_OTHER code returns the other status, and any other value
     * returns the driver status. If evaluating the codes throws, the driver status is returned as
     * well.
     */
    public int getReviewSelected(int inspectorType) {
        try {
            if (inspectorType == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {
                return mechanicReviewSelected;
            } else if (inspectorType == DVIRProgress.CERTIFIED_BY_OTHER.getCode()) {
                return otherReviewSelected;
            } else {
                return driverReviewSelected;
            }
        } catch (Exception ex) {
            return driverReviewSelected;
        }
    }

    /**
     * True from construction; only setLoad changes it.
     */
    public boolean isLoad() {
        return isLoad;
    }

    public boolean isReviewReport() {
        return isReviewReport;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setDriverReviewSelected(int driverReviewSelected) {
        this.driverReviewSelected = driverReviewSelected;
    }

    public void setHosDefectId(int hosDefectId) {
        this.hosDefectId = hosDefectId;
    }

    public void setHosParentDefectId(int hosParentDefectId) {
        this.hosParentDefectId = hosParentDefectId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInspector(int inspector) {
        this.inspector = inspector;
    }

    public void setLoad(boolean load) {
        this.isLoad = load;
    }

    public void setMechanicReviewSelected(int mechanicReviewSelected) {
        this.mechanicReviewSelected = mechanicReviewSelected;
    }

    public void setOtherReviewSelected(int otherReviewSelected) {
        this.otherReviewSelected = otherReviewSelected;
    }

    public void setParentResourceId(int parentResourceId) {
        this.parentResourceId = parentResourceId;
    }

    /**
     * Accepts null, which replaces the empty-string default.
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setReportId(int reportId) {
        this.reportId = reportId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public void setResourceText(String resourceText) {
        this.resourceText = resourceText;
    }

    public void setReviewReport(boolean isReviewReport) {
        this.isReviewReport = isReviewReport;
    }

    /**
     * Called by InspectionElement both for single points and for selectAll.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
