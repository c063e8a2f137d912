package interfaces;

import modelClasses.dvir.InspectionPoint;

/**
 * Requests for a picture or a remark on an inspection point.
 */
public interface IUpdateItemInspectionPointRemark {
    void OnChangedItemPicture(InspectionPoint inspectionPoint, int position);
    void OnChangedItemRemark(InspectionPoint inspectionPoint, int position);
}
