package interfaces;

import modelClasses.dvir.InspectionPoint;

/**
 * Changes to the inspection points of an inspection element.
 */
public interface IUpdateItemInspectionPoint {
    void OnChangedItem();
    void OnChangedItemPicture(InspectionPoint inspectionPoint, int inspectionType);
    void OnChangedItemRemark(InspectionPoint inspectionPoint, int inspectionType);
}
