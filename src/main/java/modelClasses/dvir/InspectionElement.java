/*
 * Groups the inspection points under one header defect into minor and major lists and applies
 * selection, remark and review changes to them. Each lookup method scans the minor list first,
 * then the major list, changes only the first point that matches and returns whether any point
 * matched. Both constructors start with two empty lists. The getters hand out the live lists, so
 * callers add points through them.
 */
package modelClasses.dvir;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InspectionElement implements Serializable {

    private int resourceId;
    private int hosHeaderDefectId;
    private String text;
    private List<InspectionPoint> minorDefects;
    private List<InspectionPoint> majorDefects;
    private int reportId;
    private int categoryId;


    /**
     * Leaves text null; use the other constructor or setText when a label is needed.
     */
    public InspectionElement(int resourceId, int hosHeaderDefectId, int reportId, int categoryId) {
        this.hosHeaderDefectId = hosHeaderDefectId;
        this.resourceId = resourceId;
        this.minorDefects = new ArrayList<>();
        this.majorDefects = new ArrayList<>();
        this.reportId = reportId;
        this.categoryId = categoryId;
    }

    public InspectionElement(int resourceId, int hosHeaderDefectId,  int reportId, int categoryId, String text) {
        this.hosHeaderDefectId = hosHeaderDefectId;
        this.resourceId = resourceId;
        this.text = text;
        this.reportId = reportId;
        this.categoryId = categoryId;
        this.minorDefects = new ArrayList<>();
        this.majorDefects = new ArrayList<>();
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getHosHeaderDefectId() {
        return hosHeaderDefectId;
    }

    /**
     * Returns the live list, not a copy, so points added or removed through it are seen by
     * getSizeItems, selectAll and the update methods.
     */
    public List<InspectionPoint> getMajorDefects() {
        return majorDefects;
    }

    public List<InspectionPoint> getMinorDefects() {
        return minorDefects;
    }

    public int getReportId() {
        return reportId;
    }

    public int getResourceId() {
        return resourceId;
    }

    /**
     * Counts both lists; for example, 2 minor and 3 major points give 5.
     */
    public int getSizeItems() {
        return this.minorDefects.size() + this.majorDefects.size();
    }

    public String getText() {
        return text;
    }

    /**
     * Sets the same flag on every point in both lists; when both lists are empty nothing changes.
     */
    public void selectAll(boolean selected){
        for(InspectionPoint i: this.minorDefects){
             i.setSelected(selected);
        }
        for(InspectionPoint i: this.majorDefects){
            i.setSelected(selected);
        }
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setHosHeaderDefectId(int hosHeaderDefectId) {
        this.hosHeaderDefectId = hosHeaderDefectId;
    }

    public void setReportId(int reportId) {
        this.reportId = reportId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Matches on the point's local id; if the same id appears in both lists, only the minor point
     * changes.
     */
    public boolean updatePoint(int id, boolean selected) {
        for (InspectionPoint i : this.minorDefects) {
            if (i.getId() == id) {
                i.setSelected(selected);
                return true;
            }
        }
        for (InspectionPoint i : this.majorDefects) {
            if (i.getId() == id) {
                i.setSelected(selected);
                return true;
            }
        }
        return false;
    }

    /**
     * Compares each point's hosDefectId with the defect's boxed defectId, which is unboxed for the
     * comparison, so a null defectId throws once any point is checked. On a match it copies the
     * selection flag, the defect's remark and three review statuses, the review flag and the
     * inspector type onto the point. For example, defect 42 found among the major points
     * overwrites that point and returns true.
     */
    public boolean updatePointByHosDefectId(DefectItem defect, boolean selected, boolean isReportReview, int inspectorType) {
        for (InspectionPoint i : this.minorDefects) {
            if (i.getHosDefectId() == defect.getDefectId()){
                i.setSelected(selected);
                i.setRemark(defect.getRemark());
                i.setDriverReviewSelected(defect.getDriverReviewSelected());
                i.setMechanicReviewSelected(defect.getMechanicReviewSelected());
                i.setOtherReviewSelected(defect.getOtherReviewSelected());
                i.setReviewReport(isReportReview);
                i.setInspector(inspectorType);
                return true;
            }
        }
        for (InspectionPoint i : this.majorDefects) {
            if (i.getHosDefectId() == defect.getDefectId()){
                i.setSelected(selected);
                i.setRemark(defect.getRemark());
                i.setDriverReviewSelected(defect.getDriverReviewSelected());
                i.setMechanicReviewSelected(defect.getMechanicReviewSelected());
                i.setOtherReviewSelected(defect.getOtherReviewSelected());
                i.setReviewReport(isReportReview);
                i.setInspector(inspectorType);

                return true;
            }
        }
        return false;
    }

    /**
     * Same search as updatePoint, but only the remark changes and the selection flag is left
     * alone.
     */
    public boolean updatePointRemark(int id, String remark) {
        for (InspectionPoint i : this.minorDefects) {
            if (i.getId() == id) {
                i.setRemark(remark);
                return true;
            }
        }
        for (InspectionPoint i : this.majorDefects) {
            if (i.getId() == id) {
                i.setRemark(remark);
                return true;
            }
        }
        return false;
    }
}
