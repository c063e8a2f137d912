/*
 * Holds one vehicle inspection report (tractor inspection data, a trailer list, per-reviewer data,
 * signature image files, remarks and file names) and turns it into a ReportService for sending.
 * getReportService copies these fields together with the active driver, co-driver, vehicle profile
 * and client from MySingleton. It then calls FillAssetAndDefectiveItem, which groups the selected
 * defect points per asset through AddDefectItem; that method puts a parent header row before the
 * first child of each parent defect. Signatures move between two forms: the reviewer-data setters
 * decode a signature string into a .jpg file and keep its path, and getReportService reads the
 * driver file back into Base64. ExistDefectiveItem and updateInspectionPoint walk the same tree as
 * the builder: tractor points first, then trailer points.
 */
package modelClasses;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import bussinessLogic.AssetBL;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import modelClasses.dvir.AssetDVIRDefect;
import modelClasses.dvir.DVIRDefectsStatus;
import modelClasses.dvir.DVIRProgress;
import modelClasses.dvir.DVIReviewer;
import modelClasses.dvir.DefectItem;
import modelClasses.dvir.DefectItemFillServer;
import modelClasses.dvir.InspectionData;
import modelClasses.dvir.InspectionElement;
import modelClasses.dvir.InspectionPoint;
import modelClasses.dvir.ListAssetDVIRDefect;
import modelClasses.dvir.TrailerInspectionData;
import modelClasses.dvir.VehicleInspectionData;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class Report implements Serializable {

    /**
     * Appends the DefectItem rows for one selected point to list, keeping each child defect after
     * a header row for its parent. A point with parent id 0 is top-level and becomes a single row
     * carrying its remark and all three reviewer selections. Example: on an empty list, a point
     * with id 12 and parent 5 adds header(5, parent 0, empty remark) and then child(12, parent 5).
     * A later point 13 with parent 5 finds the header at index 0 and adds only child(13, 5).
     * Exceptions are swallowed, so the point's rows may be partly or wholly missing.
     */
    public static void AddDefectItem(List<DefectItem> list, InspectionPoint item, Context context, InspectionData inspectionData){
        try {
            DefectItem defectItem;
            if (item.getHosParentDefectId() == 0) {
                defectItem = new DefectItem();
                defectItem.setDefectId(item.getHosDefectId());
                defectItem.setParentDefectId(item.getHosParentDefectId());
                defectItem.setRemark(item.getRemark());
                defectItem.setDriverReviewSelected(item.getDriverReviewSelected());
                defectItem.setMechanicReviewSelected(item.getMechanicReviewSelected());
                defectItem.setOtherReviewSelected(item.getOtherReviewSelected());
                list.add(defectItem);
            } else {
                int iIndex = findHeaderDefectItem(list, item.getHosParentDefectId());
                // The header is matched by defect id alone. A top-level row added earlier whose id
                // equals this parent id therefore serves as the header, and no second header is
                // inserted.
                if (iIndex == -1) {
                    // header item for the parent defect is added first
                    defectItem = new DefectItem();
                    defectItem.setDefectId(item.getHosParentDefectId());
                    defectItem.setParentDefectId(0);
                    // The header row gets an empty remark and no reviewer selections, so those
                    // keep whatever DefectItem starts with.
                    defectItem.setRemark("");
                    list.add(defectItem);

                    defectItem = new DefectItem();
                    defectItem.setDefectId(item.getHosDefectId());
                    defectItem.setParentDefectId(item.getHosParentDefectId());
                    defectItem.setRemark(item.getRemark());
                    defectItem.setDriverReviewSelected(item.getDriverReviewSelected());
                    defectItem.setMechanicReviewSelected(item.getMechanicReviewSelected());
                    defectItem.setOtherReviewSelected(item.getOtherReviewSelected());
                    list.add(defectItem);
                } else {
                    defectItem = new DefectItem();
                    defectItem.setDefectId(item.getHosDefectId());
                    defectItem.setParentDefectId(item.getHosParentDefectId());
                    defectItem.setRemark(item.getRemark());
                    defectItem.setDriverReviewSelected(item.getDriverReviewSelected());
                    defectItem.setMechanicReviewSelected(item.getMechanicReviewSelected());
                    defectItem.setOtherReviewSelected(item.getOtherReviewSelected());
                    list.add(defectItem);
                }
            }
        } catch (Exception ex){

        }
    }

    /**
     * Server-side counterpart of AddDefectItem. Its rows carry a localized description, the report
     * id and the category id instead of a remark and reviewer choices. Parent id 0 has no separate
     * branch: every point goes through the same header lookup on its parent id. When a header for
     * the parent is already in the list, only the child row is added.
     */
    public static void AddDefectItemFillServer(List<DefectItemFillServer> list, InspectionPoint item, Context context, InspectionData inspectionData){
        try {
            DefectItemFillServer defectItem;
            int iIndex = findHeaderDefectItemServer(list, item.getHosParentDefectId());
            if (iIndex != -1) {
                defectItem = new DefectItemFillServer();
                defectItem.setDefectId(item.getHosDefectId());
                defectItem.setParentDefectId(item.getHosParentDefectId());
                defectItem.setDescription(context.getString(item.getResourceId()));
                defectItem.setReportId(item.getReportId());
                defectItem.setCategoryId(item.getCategoryId());
                list.add(defectItem);
            } else {
                defectItem = new DefectItemFillServer();
                // The new header uses the parent id as both its defect id and its parent id,
                // unlike the AddDefectItem header, whose parent is 0. Its description comes from
                // the parent's string resource.
                defectItem.setDefectId(item.getHosParentDefectId());
                defectItem.setParentDefectId(item.getHosParentDefectId());
                defectItem.setDescription(context.getString(item.getParentResourceId()));
                defectItem.setReportId(item.getReportId());
                defectItem.setCategoryId(item.getCategoryId());
                DefectItemFillServer headerDefectItem = defectItem;

                defectItem = new DefectItemFillServer();
                defectItem.setDefectId(item.getHosDefectId());
                defectItem.setParentDefectId(item.getHosParentDefectId());
                defectItem.setDescription(context.getString(item.getResourceId()));
                defectItem.setReportId(item.getReportId());
                defectItem.setCategoryId(item.getCategoryId());

                // Both rows are added only after every setter and both getString lookups have run.
                // An exception there, such as a missing string resource, therefore leaves the list
                // with neither row rather than a header without its child.
                list.add(headerDefectItem);
                list.add(defectItem);
            }
        } catch (Exception ex){

        }
    }

    /**
     * Builds the ListAssetDVIRDefect for reportService. The tractor gets one AssetDVIRDefect, but
     * only when its inspection data has at least one element. Each trailer then gets one in list
     * order. Every entry holds the rows AddDefectItem makes for selected minor points, followed by
     * selected major points, element by element. The list is stored after the try block, so if an
     * exception stops the build (for example a null Asset from AssetBL), the entries finished
     * before it are still stored and the error goes to Crashlytics.
     */
    private void FillAssetAndDefectiveItem(ReportService reportService){
        final Context context = MyApplication.GetAppContext();
        ListAssetDVIRDefect listAssetDefect = new ListAssetDVIRDefect();
        MySingleton.getInstance().getHosAppClient();
        try{
            //get main asset list
            if ( vehicleInspectionData != null ) {
                if (vehicleInspectionData.getElements() != null && vehicleInspectionData.getElements().size() > 0) {
                    //add main asset
                    Asset asset = AssetBL.GetAssetsById(vehicleInspectionData.getAssetId());
                    AssetDVIRDefect assetDefect = new AssetDVIRDefect();
                    // The asset type is stored as the enum ordinal, so the number sent depends on
                    // the declaration order of Core.AssetType.
                    assetDefect.setAssetType(Core.AssetType.ASSET_TRACTOR.ordinal());
                    assetDefect.setHosAssetId(vehicleInspectionData.getAssetId());
                    assetDefect.setHosAssetSubTypeId(asset.getSubtypeId());
                    assetDefect.setAssetNumber(vehicleInspectionData.getAssetNumber());
                    // The first custom template id belongs to the tractor; trailers take the
                    // following ids by position.
                    if (reportService.getCustomTemplateIds()!= null && reportService.getCustomTemplateIds().size() > 0) {
                        assetDefect.setTemplateId(reportService.getCustomTemplateIds().get(0));
                    }
                    for (InspectionElement inspectionElement : vehicleInspectionData.getElements()) {
                        List<InspectionPoint> minorItems = inspectionElement.getMinorDefects();
                        List<InspectionPoint> majorItems = inspectionElement.getMajorDefects();
                        for (InspectionPoint item : minorItems) {
                            if (item.isSelected()) {
                                AddDefectItem(assetDefect.getDefectiveItems(), item, context, vehicleInspectionData);
                            }
                        }

                        for (InspectionPoint item : majorItems) {
                            if (item.isSelected()) {
                                AddDefectItem(assetDefect.getDefectiveItems(), item, context, vehicleInspectionData);
                            }
                        }
                    }
                    listAssetDefect.getAssetDVIRDefects().add(assetDefect);
                }
            }

            //add trailer(s)
            if (listTrailerInspectionData != null && listTrailerInspectionData.size() > 0) {
                // iCount starts at 1 because index 0 of the custom template ids goes to the
                // tractor, even when no tractor entry is built. Example: with ids [7, 8] and two
                // trailers, the tractor gets 7 and the first trailer 8. The second trailer gets no
                // template, because iCount 2 is not below size 2.
                int iCount = 1;
                for ( TrailerInspectionData trailerInspectionData : listTrailerInspectionData) {
                    Asset asset = AssetBL.GetAssetsById(trailerInspectionData.getAssetId());
                    AssetDVIRDefect assetDefect = new AssetDVIRDefect();
                    assetDefect.setAssetType(Core.AssetType.ASSET_TRAILER.ordinal());
                    assetDefect.setHosAssetId(trailerInspectionData.getAssetId());
                    assetDefect.setHosAssetSubTypeId(asset.getSubtypeId());
                    assetDefect.setAssetNumber(trailerInspectionData.getAssetNumber());
                    if (reportService.getCustomTemplateIds()!= null && reportService.getCustomTemplateIds().size() > 0 && iCount < reportService.getCustomTemplateIds().size()) {
                        assetDefect.setTemplateId(reportService.getCustomTemplateIds().get(iCount));
                    }
                    // A trailer entry is added even when none of its points is selected, which
                    // leaves an empty defect list. The tractor entry, by contrast, needs at least
                    // one element.
                    for (InspectionElement inspectionElement : trailerInspectionData.getElements()) {
                        List<InspectionPoint> minorItems = inspectionElement.getMinorDefects();
                        List<InspectionPoint> majorItems = inspectionElement.getMajorDefects();
                        for (InspectionPoint item : minorItems) {
                            if (item.isSelected()) {
                                AddDefectItem(assetDefect.getDefectiveItems(), item, context, trailerInspectionData);
                            }
                        }

                        for (InspectionPoint item : majorItems) {
                            if (item.isSelected()) {
                                AddDefectItem(assetDefect.getDefectiveItems(), item, context, trailerInspectionData);
                            }
                        }
                    }
                    listAssetDefect.getAssetDVIRDefects().add(assetDefect);

                    // Advancing once per trailer keeps iCount equal to the trailer's position plus
                    // one.
                    iCount++;
                }
            }
        } catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("Report.FillAssetAndDefectiveItem: ", ex.getMessage());
        }

        reportService.setListAssetDVIRDefect(listAssetDefect);
    }

    /**
     * Linear search that returns the position of the first row whose defect id equals defectId, or
     * -1 when there is none. AddDefectItem only tests for -1. A null list throws inside the try
     * and also gives -1.
     */
    public static int findHeaderDefectItem(List<DefectItem> list, int defectId){
        int iIndex = 0;
        try{
            for (DefectItem defectItem : list ){
                if (defectItem.getDefectId() == defectId)
                    return iIndex;
                iIndex++;
            }
        } catch (Exception ex){

        }
        return -1;
    }

    /**
     * The same search over server rows, used by AddDefectItemFillServer with the same -1
     * convention.
     */
    public static int findHeaderDefectItemServer(List<DefectItemFillServer> list, int defectId){
        int iIndex = 0;
        try{
            for (DefectItemFillServer defectItem : list ){
                if (defectItem.getDefectId() == defectId)
                    return iIndex;
                iIndex++;
            }
        } catch (Exception ex){

        }
        return -1;
    }

    /**
     * Summarizes, for one reviewer type, the review state of every selected point on the tractor
     * and the trailers as a DVIRDefectsStatus ordinal. The first selected point whose review value
     * is UNKNOWN or REPAIR_NEED returns REPAIR_NEED at once. Otherwise any selected point marked
     * REPAIR_MADE raises the result to REPAIR_MADE; with neither, the result stays
     * REPAIR_NOT_NEED. Unselected points never count. Examples: REPAIR_MADE then REPAIR_NEED gives
     * REPAIR_NEED; all REPAIR_MADE gives REPAIR_MADE; no selected point gives REPAIR_NOT_NEED.
     */
    public int ExistDefectiveItem(int reviewerType){
        int result = DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal(); //we have only issues resolved
        int currentValue;
        try {
            if ( vehicleInspectionData != null ) {
                if (vehicleInspectionData.getElements() != null && vehicleInspectionData.getElements().size() > 0) {
                    for (InspectionElement inspectionElement : vehicleInspectionData.getElements()) {
                        List<InspectionPoint> minorItems = inspectionElement.getMinorDefects();
                        List<InspectionPoint> majorItems = inspectionElement.getMajorDefects();
                        for (InspectionPoint item : minorItems) {
                            currentValue = item.getReviewSelected(reviewerType);
                            // A selected point with any other review value, such as
                            // REPAIR_NOT_NEED, leaves result unchanged.
                            if (item.isSelected() && (currentValue == DVIRDefectsStatus.UNKNOWN.ordinal() || currentValue == DVIRDefectsStatus.REPAIR_NEED.ordinal())) {
                                return DVIRDefectsStatus.REPAIR_NEED.ordinal(); //we have issue not resolved. No need to continue
                            } else if (item.isSelected() && currentValue == DVIRDefectsStatus.REPAIR_MADE.ordinal()){
                                result = DVIRDefectsStatus.REPAIR_MADE.ordinal();
                            }
                        }
                        for (InspectionPoint item : majorItems) {
                            currentValue = item.getReviewSelected(reviewerType);
                            if (item.isSelected() && (currentValue == DVIRDefectsStatus.UNKNOWN.ordinal() || currentValue == DVIRDefectsStatus.REPAIR_NEED.ordinal())) {
                                return DVIRDefectsStatus.REPAIR_NEED.ordinal(); //we have issue not resolved. No need to continue
                            }  else if (item.isSelected() && currentValue == DVIRDefectsStatus.REPAIR_MADE.ordinal()){
                                result = DVIRDefectsStatus.REPAIR_MADE.ordinal();
                            }
                        }
                    }

                }
            }

            // Trailers are scanned even after the tractor produced REPAIR_MADE, since only
            // REPAIR_NEED can end the scan early.
            if (listTrailerInspectionData != null && listTrailerInspectionData.size() > 0) {
                for ( TrailerInspectionData trailerInspectionData : listTrailerInspectionData) {

                    for (InspectionElement inspectionElement : trailerInspectionData.getElements()) {
                        List<InspectionPoint> minorItems = inspectionElement.getMinorDefects();
                        List<InspectionPoint> majorItems = inspectionElement.getMajorDefects();
                        for (InspectionPoint item : minorItems) {
                            currentValue = item.getReviewSelected(reviewerType);
                            if (item.isSelected() && (currentValue == DVIRDefectsStatus.UNKNOWN.ordinal() || currentValue == DVIRDefectsStatus.REPAIR_NEED.ordinal())) {
                                return DVIRDefectsStatus.REPAIR_NEED.ordinal(); //we have issue not resolved. No need to continue
                            } else if (item.isSelected() && currentValue == DVIRDefectsStatus.REPAIR_MADE.ordinal()){
                                result = DVIRDefectsStatus.REPAIR_MADE.ordinal();
                            }
                        }
                        for (InspectionPoint item : majorItems) {
                            currentValue = item.getReviewSelected(reviewerType);
                            if (item.isSelected() && (currentValue == DVIRDefectsStatus.UNKNOWN.ordinal() || currentValue == DVIRDefectsStatus.REPAIR_NEED.ordinal())) {
                                return DVIRDefectsStatus.REPAIR_NEED.ordinal(); //we have issue not resolved. No need to continue
                            }  else if (item.isSelected() && currentValue == DVIRDefectsStatus.REPAIR_MADE.ordinal()){
                                result = DVIRDefectsStatus.REPAIR_MADE.ordinal();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex){

        }
        // If an exception cut the scan short, this is the status reached up to that point.
        return result;
    }
    public String getCarrierName() {
        return carrierName;
    }

    public File getCarrierSignature() {
        return carrierSignature;
    }

    public VehicleCondition getCondition() {
        return condition;
    }

    /**
     * Created on first access with the driver reviewer code, so this getter never returns null.
     * After setDriverData(null), the next call creates a fresh empty block.
     */
    public AdditionalDataReportService getDriverData() {
        if (driverData == null){
            driverData = new AdditionalDataReportService();
            driverData.setTypeReviewer(DVIReviewer.DRIVER.getCode());
        }
        return driverData;
    }

    public String getDriverName() {
        return driverName;
    }

    public File getDriverSignature() {
        return driverSignature;
    }

    public String getFilename() {
        return filename;
    }

    public String getFilenameLarge() {
        return filenameLarge;
    }

    public int getHosDVIRReportId() {
        return hosDVIRReportId;
    }

    public List<TrailerInspectionData> getListTrailerInspectionData() {
        return listTrailerInspectionData;
    }

    public String getLocation() {
        return location;
    }

    /**
     * Lazily created with the mechanic reviewer code, like getDriverData.
     */
    public AdditionalDataReportService getMechanicData() {
        if (mechanicData == null){
            mechanicData = new AdditionalDataReportService();
            mechanicData.setTypeReviewer(DVIReviewer.MECHANIC.getCode());
        }
        return mechanicData;
    }

    public String getMechanicName() {
        return mechanicName;
    }

    public File getMechanicSignature() {
        return mechanicSignature;
    }

    public String getOdometer() {
        return odometer;
    }

    /**
     * Lazily created with the other reviewer code; its signature file is kept in carrierSignature.
     */
    public AdditionalDataReportService getOtherData() {
        if (otherData == null){
            otherData = new AdditionalDataReportService();
            otherData.setTypeReviewer(DVIReviewer.OTHER.getCode());
        }
        return otherData;
    }

    public List<PictureFile> getPictures() {
        return pictures;
    }

    public String getRemarks() {
        return remarks;
    }

    /**
     * Fills the given reportService from this report and from the session state in MySingleton,
     * then returns the same object. A missing driver, vehicle profile or client becomes 0 or an
     * empty string. The status decides whether the driver block is refreshed: below
     * CERTIFIED_BY_MECHANIC it takes this report's remarks and timestamp and the driver's
     * identity. The mechanic and other blocks are passed on as they are.
     */
    public ReportService getReportService(ReportService reportService, int iStatus, String barcode) {
        HosClient hosAppClient = MySingleton.getInstance().getHosAppClient();
        Driver driver = MySingleton.getInstance().getActiveDriver();
        Driver coDriver = MySingleton.getInstance().getCoDriver();
        VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();

        reportService.setFileName(filename);
        // A missing large file name is sent as an empty string, while filename is passed through
        // unchanged and is null unless it was set.
        reportService.setFileNameFull(filenameLarge != null ? filenameLarge : "");
        reportService.setHosDriverId(driver != null ? driver.getHosDriverId() : 0);

        reportService.setCondition(VehicleCondition.getValue(condition));

        reportService.setTractorNumber(vehicleProfile != null ? vehicleProfile.getTractorNumber() : "");
        reportService.setTrailerNumber(vehicleProfile != null ? vehicleProfile.getTrailerNumber() : "");
        reportService.setRemark(remarks);
        reportService.setAppVersion(Utils.GetVersionCode());
        reportService.setTimestamp(timestamp);
        reportService.setWifiOnly(driver != null ? driver.getWiFi() : 0);
        reportService.setHosAssetId(vehicleProfile != null ? vehicleProfile.getHosAssetId() : 0);
        reportService.setHosClientId(hosAppClient != null ? hosAppClient.getHosClientId() : 0);
        reportService.setHosClientTimeZoneId(hosAppClient != null ? hosAppClient.getTimeZone() : 0);
        reportService.setDriverName(driver != null ? driver.getFirstName() : "");
        reportService.setDriverLastName(driver != null ? driver.getLastName() : "");
        reportService.setHosDVIRReportId(hosDVIRReportId);

        // The asset and defect list is rebuilt from the current points on every call, before the
        // reviewer blocks are handled.
        FillAssetAndDefectiveItem(reportService);

        if (iStatus < DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {

            getDriverData().setRemark(remarks);
            getDriverData().setTimestamp(timestamp);
            getDriverData().setHosDriverId(driver != null ? driver.getHosDriverId() : 0);
            getDriverData().setName(driver != null ? driver.getFullName() : "");
            // At the co-driver-certified stage the co-driver's id and full name are used, or 0
            // and an empty name without a co-driver.
            if (iStatus == DVIRProgress.CERTIFIED_BY_CO_DRIVER.getCode()) {
                getDriverData().setHosDriverId(coDriver != null ? coDriver.getHosDriverId() : 0);
                getDriverData().setName(coDriver != null ? coDriver.getFullName() : "");
            }

            // The signature file is read only when the driver block has no signature yet, so a
            // signature received through setDriverData is kept rather than re-encoded.
            if (getDriverData().getSignature() == null || getDriverData().getSignature().length() == 0) {
                try {
                    //save driver sign
                    if (driverSignature != null && driverSignature.length() > 0) {
                        // The stream is closed in the finally before the bitmap is used, whether
                        // or not decoding succeeds. A file that does not decode as an image gives
                        // a null bitmap and leaves the signature empty.
                        FileInputStream fis = new FileInputStream(driverSignature);
                        Bitmap bitmap;
                        try {
                            bitmap = BitmapFactory.decodeStream(fis);
                        } finally {
                            fis.close();
                        }
                        if (bitmap != null) {
                            // The image is recompressed as JPEG at quality 100 and Base64-encoded
                            // with Android's DEFAULT flag, which inserts line breaks into the
                            // output.
                            byte[] byteArray = Utils.GeByteFromBitmap(bitmap, Bitmap.CompressFormat.JPEG, 100);
                            getDriverData().setSignature(Base64.encodeToString(byteArray, Base64.DEFAULT));
                        }
                    }
                } catch (Exception ex) {
                    // Read or encode failures are only logged, and the report is still built
                    // without a driver signature.
                    Utils.SendErrorToFirebaseCrashlytics("Report:getReportService:Read Driver Signature", ex.getMessage());
                }
            }

        }
        // The blocks are appended to whatever the additional data already holds, so calling this
        // twice with the same ReportService lists each block twice.
        reportService.getAdditionalData().add(getDriverData());
        reportService.getAdditionalData().add(getMechanicData());
        reportService.getAdditionalData().add(getOtherData());

        return reportService;
    }

    public String getSealNumber() {
        return sealNumber;
    }

    /**
     * Returns the signature files that belong to the given status. The driver file is included for
     * any status below CERTIFIED_BY_MECHANIC, the mechanic file only at exactly
     * CERTIFIED_BY_MECHANIC, and the carrier file only at exactly CERTIFIED_BY_OTHER. Null files
     * are skipped, so the list can be empty.
     */
    public List<File> getSignatureList(int iStatus) {
        List<File> result = new ArrayList<>();
        if (driverSignature != null && iStatus < DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()){
            result.add(driverSignature);
        }

        if ( mechanicSignature != null && iStatus == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()){
            result.add(mechanicSignature);
        }

        if ( carrierSignature != null && iStatus == DVIRProgress.CERTIFIED_BY_OTHER.getCode()){
            result.add(carrierSignature);
        }
        return result;
    }

    /**
     * Returns 1 under the same three conditions as getSignatureList and 0 otherwise. It is
     * therefore 1 exactly when that list would be non-empty, and it never counts above 1.
     */
    public int getSignatures(int iStatus) {
        if (driverSignature != null && iStatus < DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()){
            return 1;
        }

        if ( mechanicSignature != null && iStatus == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()){
            return 1;
        }

        if ( carrierSignature != null && iStatus == DVIRProgress.CERTIFIED_BY_OTHER.getCode()){
            return 1;
        }

        return 0;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Returns the elements of the trailer at position i, or null when the list is null or has no
     * such index. i must not be negative: -1 passes the size check, and get then throws.
     */
    public List<InspectionElement> getTrailerInspectionDataElements(int i) {
        if (listTrailerInspectionData != null && listTrailerInspectionData.size() > i ) {
            return listTrailerInspectionData.get(i).getElements();
        }
        return null;
    }

    public VehicleInspectionData getVehicleInspectionData() {
        return vehicleInspectionData;
    }

    /**
     * vehicleInspectionData is null after construction, so this throws until
     * setVehicleInspectionData has supplied a value.
     */
    public List<InspectionElement> getVehicleInspectionDataElements() {
        return vehicleInspectionData.getElements();
    }

    public void setCarrierName(String carrierName) {
        this.carrierName = carrierName;
    }

    public void setCarrierSignature(File carrierSignature) {
        this.carrierSignature = carrierSignature;
    }

    public void setCondition(VehicleCondition condition) {
        this.condition = condition;
    }

    /**
     * Stores the driver block. When it carries a signature, the decoded bytes are written to SIGN_
     * plus the name without spaces plus the timestamp, as a .jpg in the album directory, and
     * driverSignature points at that file. Example: name "First Last" with timestamp 1700 gives
     * SIGN_FirstLast1700.jpg. A null name throws before the file is chosen, leaving
     * driverSignature unchanged. A failed write leaves driverSignature pointing at the new path.
     * Errors are logged, and the block is assigned regardless.
     */
    public void setDriverData(AdditionalDataReportService driverData) {
        try {
            this.driverData = driverData;
            //save driver sign
            if (driverData != null && driverData.getSignature() != null && driverData.getSignature().length() > 0) {
                byte[] dataFile = driverData.DecodeSignature();
                if (dataFile != null) {
                    driverSignature = new File(Utils.getAlbumStorageDirHOS(), String.format("SIGN_%s%s.jpg", driverData.getName().replace(" ",""), driverData.getTimestamp()));
                    FileOutputStream fos = new FileOutputStream(driverSignature);
                    try {
                        fos.write(dataFile);
                    } finally {
                        fos.close();
                    }
                }
            }
        } catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("Report:setDriverData:", ex.getMessage());
        }
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public void setDriverSignature(File driverSignature) {
        this.driverSignature = driverSignature;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setFilenameLarge(String filenameLarge) {
        this.filenameLarge = filenameLarge;
    }

    public void setHosDVIRReportId(int hosDVIRReportId) {
        this.hosDVIRReportId = hosDVIRReportId;
    }

    public void setListTrailerInspectionData(List<TrailerInspectionData> listTrailerInspectionData) {
        this.listTrailerInspectionData = listTrailerInspectionData;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Works like setDriverData but fills mechanicSignature. All three setters share the file name
     * pattern, so reviewers with the same name and timestamp write the same file, and the later
     * write replaces the earlier one.
     */
    public void setMechanicData(AdditionalDataReportService mechanicData) {
        try {
            this.mechanicData = mechanicData;
            //save mechanic sign
            if (mechanicData != null && mechanicData.getSignature() != null && mechanicData.getSignature().length() > 0) {
                byte[] dataFile = mechanicData.DecodeSignature();
                if (dataFile != null){
                    mechanicSignature = new File(Utils.getAlbumStorageDirHOS(), String.format("SIGN_%s%s.jpg", mechanicData.getName().replace(" ",""), mechanicData.getTimestamp()));
                    FileOutputStream fos = new FileOutputStream(mechanicSignature);
                    try {
                        fos.write(dataFile);
                    } finally {
                        fos.close();
                    }
                }
            }
        } catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("Report:setMechanicData:", ex.getMessage());
        }
    }

    public void setMechanicName(String mechanicName) {
        this.mechanicName = mechanicName;
    }

    public void setMechanicSignature(File mechanicSignature) {
        this.mechanicSignature = mechanicSignature;
    }

    public void setOdometer(String odometer) {
        this.odometer = odometer;
    }

    /**
     * Works like setDriverData for the other reviewer; the written file becomes carrierSignature,
     * which getSignatureList offers at CERTIFIED_BY_OTHER.
     */
    public void setOtherData(AdditionalDataReportService otherData) {
        try {
            this.otherData = otherData;
            //save other sign
            if (otherData != null && otherData.getSignature() != null && otherData.getSignature().length() > 0) {
                byte[] dataFile = otherData.DecodeSignature();
                if (dataFile != null) {
                    carrierSignature = new File(Utils.getAlbumStorageDirHOS(), String.format("SIGN_%s%s.jpg", otherData.getName().replace(" ",""), otherData.getTimestamp()));
                    FileOutputStream fos = new FileOutputStream(carrierSignature);
                    try {
                        fos.write(dataFile);
                    } finally {
                        fos.close();
                    }
                }
            }
        } catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("Report:setOtherData:", ex.getMessage());
        }
    }

    public void setPictures(List<PictureFile> pictures) {
        this.pictures = pictures;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setSealNumber(String sealNumber) {
        this.sealNumber = sealNumber;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setVehicleInspectionData(VehicleInspectionData vehicleInspectionData) {
        this.vehicleInspectionData = vehicleInspectionData;
    }

    /**
     * Applies the selected flag of data to the point with the same id. It searches the tractor's
     * elements first and then each trailer's, and stops at the first element whose updatePoint
     * reports a match. A point matched on the tractor is never looked for on the trailers, and an
     * id matched nowhere simply ends the search.
     */
    public void updateInspectionPoint(InspectionPoint data){
        //try find pointer in main asset
        if ( vehicleInspectionData != null ) {
            for (InspectionElement element : vehicleInspectionData.getElements()) {
                boolean result = element.updatePoint(data.getId(), data.isSelected());
                if (result) {
                    //we found point and update it
                    return;
                }
            }
        }

        if ( listTrailerInspectionData != null) {
            for (TrailerInspectionData trailerInspectionData : listTrailerInspectionData) {
                boolean result = false;
                for (InspectionElement element : trailerInspectionData.getElements()) {
                    result = element.updatePoint(data.getId(), data.isSelected());
                    if (result) {
                        //we found point and update it
                        break;
                    }

                }
                // The inner break leaves only the element loop, so result is tested again here to
                // stop the trailer loop too.
                if (result) {
                    break;
                }
            }
        }
    }

    private int hosDVIRReportId;
    private List<PictureFile> pictures;
    private AdditionalDataReportService driverData;
    private AdditionalDataReportService mechanicData;
    private AdditionalDataReportService otherData;
    /**
     * Signature image files are either set directly or written by the reviewer-data setters, and
     * getSignatureList chooses among them by status.
     */
    private File driverSignature;
    private File mechanicSignature;
    private File carrierSignature;
    private VehicleCondition condition;
    private String driverName;
    private String mechanicName;
    private String carrierName;
    private long timestamp;
    private String filename;
    private String filenameLarge;
    private String remarks;
    private String odometer;
    private String sealNumber;
    private String location;

    private VehicleInspectionData vehicleInspectionData;
    /**
     * Starts as an empty list; later reads check for null only because the setter may store null.
     */
    private List<TrailerInspectionData> listTrailerInspectionData; //trailer

    /**
     * Defaults are a satisfactory condition and empty strings and lists. vehicleInspectionData,
     * the file names, the signature files and the three reviewer blocks start as null, and
     * timestamp starts at 0.
     */
    public Report() {
        this.condition = VehicleCondition.SATISFACTORY;
        this.pictures = new ArrayList<>();
        this.driverName = "";
        this.mechanicName = "";
        this.carrierName = "";
        this.remarks = "";
        this.odometer = "";
        this.sealNumber = "";
        this.location = "";
        this.listTrailerInspectionData = new ArrayList<>();
        this.hosDVIRReportId = 0;
    }

}
