package modelClasses.dvir;

/**
 * A defect of a DVIR template as the server defines it: defect, parent defect, report and category ids and description.
 */
public class DefectItemFillServer {
    private int defectId;
    private int categoryId;
    private String description = "";
    private int parentDefectId;
    private int reportId;

    public int getDefectId() {
        return defectId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setDefectId(int defectId) {
        this.defectId = defectId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setParentDefectId(int parentDefectId) {
        this.parentDefectId = parentDefectId;
    }

    public void setReportId(int reportId) {
        this.reportId = reportId;
    }
}
