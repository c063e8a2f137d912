/*
 * Counts the characters of the combined remark text for a Report without keeping the text. The
 * order is the general remarks, then the major and minor defect remarks of the vehicle's
 * inspection elements, then the same for each trailer index below trailers.size(). Each non-empty
 * piece is followed by ", ", so remarks "Ok" and one defect remark "Flat" build "Ok, Flat, " and
 * give 10. Exceptions are logged and the length built so far is returned.
 */
package modelClasses.dvir;

import java.util.List;

import modelClasses.Asset;
import modelClasses.Report;

import utils.Utils;

public class CalculateDVIRRemarksCharacterLimits {

    private static final String TAG = CalculateDVIRRemarksCharacterLimits.class.getSimpleName();

    /**
     * Returns 0 for a null report. trailers supplies only a count; the trailer data comes from the
     * report. A null trailers list throws inside the try, and the call then returns the vehicle
     * part only.
     */
    public static int calculateRemarksLength(Report report, List<Asset> trailers){
        StringBuilder remark = new StringBuilder();

        if(report != null){
            if(report.getRemarks() != null && report.getRemarks().length() > 0) {
                remark.append(report.getRemarks());
                remark.append(", ");
            }

            //calculate vehicle remarks
            try {
                String vehicleRemarks = getDefectRemarksForAsset(true, 0, report);
                if(vehicleRemarks != null && vehicleRemarks.length() > 0){
                    remark.append(vehicleRemarks);
                }

                //calculate trailer remarks
                for (int trailerIndex=0; trailerIndex < trailers.size(); trailerIndex++) {
                    // Trailer indexes with no inspection elements are skipped.
                    if(report.getTrailerInspectionDataElements(trailerIndex) != null && report.getTrailerInspectionDataElements(trailerIndex).size() > 0) {
                        String trailerRemarks = getDefectRemarksForAsset(false, trailerIndex, report);
                        if(trailerRemarks != null && trailerRemarks.length() > 0){
                            remark.append(trailerRemarks);
                        }
                    }
                }
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".calculateRemarksLength: ", ex.getMessage());
            }
        }

        return remark.length();
    }

    /**
     * Joins each non-empty remark followed by ", ". A null list throws inside the try and yields
     * "".
     */
    private static String getDefectRemarks(List<InspectionPoint> inspectionPoints) {
        StringBuilder remark = new StringBuilder();

        try {
            for (InspectionPoint point : inspectionPoints) {
                if(point.getRemark() != null && point.getRemark().length() > 0) {
                    remark.append(point.getRemark());
                    remark.append(", ");
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getDefectRemarks: ", ex.getMessage());
        }
        return remark.toString();
    }

    /**
     * isVehicle picks the vehicle list; otherwise trailerPosition picks a trailer list. Within
     * each element, major defect remarks come before minor ones. A null report or an empty list
     * yields "".
     */
    public static String getDefectRemarksForAsset(boolean isVehicle, int trailerPosition, Report report) {
        StringBuilder remark = new StringBuilder();

        try {
            List<InspectionElement> list;

            if(isVehicle) {
                list = report.getVehicleInspectionDataElements();
            } else {
                list = report.getTrailerInspectionDataElements(trailerPosition);
            }

            if(list != null && list.size() > 0) {
                for (InspectionElement element : list) {
                    String elementRemarks = getDefectRemarks(element.getMajorDefects());
                    if(elementRemarks != null && elementRemarks.length() > 0){
                        remark.append(elementRemarks);
                    }

                    elementRemarks = getDefectRemarks(element.getMinorDefects());
                    if(elementRemarks != null && elementRemarks.length() > 0){
                        remark.append(elementRemarks);
                    }
                }
            }

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getDefectRemarksForVehicle: ", ex.getMessage());
        }
        return remark.toString();
    }


}
