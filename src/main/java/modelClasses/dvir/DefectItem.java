/*
 * Carries one DVIR defect in the JSON shape that Gson reads and writes under keys d1 to d6, with
 * each reviewer's status held as an int ordinal of DVIRDefectsStatus.
 * InspectionElement.updatePointByHosDefectId finds the point whose hosDefectId equals defectId and
 * copies the remark and the three statuses onto it.
 */
package modelClasses.dvir;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Class that defines a DVIR Defect retrieved from a DVIR
 */
public class DefectItem implements Serializable {

    /**
     * Boxed, and unboxed when compared with a point's hosDefectId, so it must not be null when a
     * defect is applied.
     */
    @SerializedName("d1")
    private Integer defectId;
    @SerializedName("d2")
    private Integer parentDefectId;
    /**
     * The order of the DVIRDefectsStatus constants gives these stored numbers their meaning.
     */
    @SerializedName("d3")
    private int driverReviewSelected;
    @SerializedName("d4")
    private int mechanicReviewSelected;
    @SerializedName("d5")
    private int otherReviewSelected;
    @SerializedName("d6")
    private String remark;

    /**
     * Constructor
     */
    public DefectItem() {
        // A new defect starts as needing repair for the driver and unknown for the mechanic and
        // other reviewers; with Gson, missing keys keep these values.
        this.parentDefectId = 0;
        this.defectId = 0;
        this.driverReviewSelected = DVIRDefectsStatus.REPAIR_NEED.ordinal();
        this.mechanicReviewSelected = DVIRDefectsStatus.UNKNOWN.ordinal();
        this.otherReviewSelected = DVIRDefectsStatus.UNKNOWN.ordinal();
        this.remark = "";
    }

    public Integer getDefectId() {
        return defectId;
    }

    public int getDriverReviewSelected() {
        return driverReviewSelected;
    }

    public int getMechanicReviewSelected() {
        return mechanicReviewSelected;
    }

    public int getOtherReviewSelected() {
        return otherReviewSelected;
    }

    public Integer getParentDefectId() {
        return parentDefectId;
    }

    public String getRemark() {
        return remark;
    }

    public void setDefectId(Integer defectId) {
        this.defectId = defectId;
    }

    public void setDriverReviewSelected(int driverReviewSelected) {
        this.driverReviewSelected = driverReviewSelected;
    }

    public void setMechanicReviewSelected(int mechanicReviewSelected) {
        this.mechanicReviewSelected = mechanicReviewSelected;
    }

    public void setOtherReviewSelected(int otherReviewSelected) {
        this.otherReviewSelected = otherReviewSelected;
    }

    public void setParentDefectId(Integer parentDefectId) {
        this.parentDefectId = parentDefectId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
