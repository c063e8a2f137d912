/*
 * Shows and edits one trailer's inspection points in the DVIR inspection. When its view is made,
 * it reads its trailer number from the arguments, finds or creates that trailer's
 * TrailerInspectionData in the activity's static report, and binds a VsInspectionElementAdapter
 * whose elements are loaded on each onResume. It shares static state with
 * VsDVIRInspectionActivity: report, item, trailers, formTemplate and the trailer templates. A new
 * entry is appended rather than placed at its index, so it sits at positionOfTrailer - 1 only when
 * trailer pages are created in order. Picture and remark callbacks from the adapter open the photo
 * screen or a remark dialog.
 */
package helios.hos.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import bussinessLogic.AssetBL;
import bussinessLogic.CustomDVIRItemBL;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import helios.hos.adapters.VsInspectionElementAdapter;
import helios.hos.ui.activity.VsDVIRInspectionActivity;
import helios.hos.ui.activity.VsPhotosActivity;

import interfaces.IUpdateItemInspectionPointRemark;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Asset;
import modelClasses.ReportService;
import modelClasses.VehicleProfile;
import modelClasses.dvir.AssetDVIRDefect;
import modelClasses.dvir.CustomDVIRTemplate;
import modelClasses.dvir.DVIRFormTemplate;
import modelClasses.dvir.DVIRProgress;
import modelClasses.dvir.DefectItem;
import modelClasses.dvir.InspectionElement;
import modelClasses.dvir.InspectionPoint;
import modelClasses.dvir.TrailerInspectionData;

import utils.MySingleton;
import utils.Utils;

/**
 * Trailer section (trailer 1 to 3) of the DVIR inspection. The trailer's data lives in
 * VsDVIRInspectionActivity.report's trailer list at index positionOfTrailer - 1.
 */
public class VsTrailerInspectionFragment extends Fragment implements IUpdateItemInspectionPointRemark {
    /**
     * Prefix for the crash reports sent from the callbacks.
     */
    private static final String TAG = "VsTrailerInspectionFragment";
    /**
     * Shared by every trailer page; updateAll applies it to every point of this trailer.
     */
    public static boolean ALL_CHECKED = false;
    private View root;
    private RecyclerView rvInspectionItems;
    private VsInspectionElementAdapter inspectionElementAdapter;
    /**
     * Counts from 1; it is 0 when the fragment has no arguments.
     */
    private int positionOfTrailer;

    /**
     * The number is stored under "position" and read back in onCreateView.
     */
    public static VsTrailerInspectionFragment newInstance(int position) {
        VsTrailerInspectionFragment fragment = new VsTrailerInspectionFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Trailer 2, for example, needs at least two entries in the report; position 0 always gives
     * false.
     */
    private boolean hasTrailerData() {
        return positionOfTrailer > 0 && VsDVIRInspectionActivity.report.getListTrailerInspectionData().size() > positionOfTrailer - 1;
    }

    /**
     * The trailer of a report being resumed comes from the report's defect entry at the same
     * position; for a new inspection it comes from the vehicle profile's trailer slot.
     */
    private Asset getTrailerAsset() {
        // Defect entries are indexed by positionOfTrailer itself, not minus one, so trailer 1
        // reads entry 1.
        ReportService item = VsDVIRInspectionActivity.item;
        if (item != null && item.getListAssetDVIRDefect() != null && item.getListAssetDVIRDefect().getAssetDVIRDefects() != null) {
            List<AssetDVIRDefect> defects = item.getListAssetDVIRDefect().getAssetDVIRDefects();
            // With too few entries there is no asset: a list of two entries gives null for trailer
            // 2.
            return defects.size() > positionOfTrailer ? AssetBL.GetAssetsById(defects.get(positionOfTrailer).getHosAssetId()) : null;
        }
        // With no vehicle profile there is no asset.
        VehicleProfile vp = MySingleton.getInstance().getVehicleProfile();
        if (vp == null) return null;
        // Each trailer slot has its own number, VIN, plate and registration fields; the home base
        // id is the same for all three.
        if (positionOfTrailer == 1)
            return AssetBL.GetAssetsByFields(vp.getHosHomeBaseId(), vp.getTrailerNumber(), vp.getTrailerVin(), vp.getTrailerLicensePlate(), vp.getTrailerRegistration());
        if (positionOfTrailer == 2)
            return AssetBL.GetAssetsByFields(vp.getHosHomeBaseId(), vp.getTrailerNumber2(), vp.getTrailerVin2(), vp.getTrailerLicensePlate2(), vp.getTrailerRegistration2());
        if (positionOfTrailer == 3)
            return AssetBL.GetAssetsByFields(vp.getHosHomeBaseId(), vp.getTrailerNumber3(), vp.getTrailerVin3(), vp.getTrailerLicensePlate3(), vp.getTrailerRegistration3());
        // Positions outside 1 to 3 find no asset.
        return null;
    }

    /**
     * Creates and appends this trailer's entry while the report holds fewer than positionOfTrailer
     * entries; otherwise returns the stored entry, so earlier answers are kept.
     */
    private TrailerInspectionData setupTrailerInspectionData() {
        // Reusing the stored entry keeps earlier answers when the page's view is rebuilt.
        if (hasTrailerData()) {
            return VsDVIRInspectionActivity.report.getListTrailerInspectionData().get(positionOfTrailer - 1);
        }
        TrailerInspectionData inspectionData = new TrailerInspectionData();
        Asset asset = getTrailerAsset();
        // Null is added too, so this list gains one item each time an entry is appended to the
        // report below.
        VsDVIRInspectionActivity.trailers.add(asset);
        // With no asset the id is 0 and the number is left unset.
        inspectionData.setAssetId(asset == null ? 0 : asset.getAssetId());
        if (asset != null) inspectionData.setAssetNumber(asset.getNumber());

        DVIRFormTemplate formTemplate = VsDVIRInspectionActivity.formTemplate;
        // A template not named here, including a null one, gets the USA points.
        if (formTemplate == DVIRFormTemplate.CANADA_SCHEDULE_1) {
            inspectionData.fillForCanadaSchedule1();
        } else if (formTemplate == DVIRFormTemplate.CANADA_SCHEDULE_1_WITHOUT_CTPAT) {
            inspectionData.fillForCanadaSchedule1WithOutCTPAT();
        } else if (formTemplate == DVIRFormTemplate.CANADA_SCHEDULE_2) {
            inspectionData.fillForCanadaSchedule2();
        } else if (formTemplate == DVIRFormTemplate.CANADA_SCHEDULE_3) {
            inspectionData.fillForCanadaSchedule3();
        } else if (formTemplate == DVIRFormTemplate.CANADA_QUEBEC_LIST_1) {
            inspectionData.fillForCanadaQuebecList1();
        } else if (formTemplate == DVIRFormTemplate.CANADA_QUEBEC_LIST_2) {
            inspectionData.fillForCanadaQuebecList2();
        } else if (formTemplate == DVIRFormTemplate.CANADA_QUEBEC_LIST_3) {
            inspectionData.fillForCanadaQuebecList3();
        } else if (formTemplate == DVIRFormTemplate.CUSTOM_TEMPLATE) {
            // Any position other than 1 or 2 uses the trailer 3 template.
            CustomDVIRTemplate template = positionOfTrailer == 1 ? VsDVIRInspectionActivity.trailer1Template
                    : positionOfTrailer == 2 ? VsDVIRInspectionActivity.trailer2Template : VsDVIRInspectionActivity.trailer3Template;
            // With no custom template the entry is appended without points.
            if (template != null) {
                // The template's items are loaded from storage before the entry is filled from it.
                template.setCustomItems(CustomDVIRItemBL.GetAllItemsByTemplateIdWithOutParent(template.getTemplateId()));
                inspectionData.fillTrailerCustomTemplate(template);
            }
        } else {
            inspectionData.fillForUSA();
        }
        // Appended at the end rather than set at positionOfTrailer - 1.
        VsDVIRInspectionActivity.report.getListTrailerInspectionData().add(inspectionData);

        // Pending defects of this trailer are in the defect entry at positionOfTrailer.
        ReportService reportService = VsDVIRInspectionActivity.item;
        if (reportService != null && reportService.getListAssetDVIRDefect() != null && reportService.getListAssetDVIRDefect().getAssetDVIRDefects() != null
                && reportService.getListAssetDVIRDefect().getAssetDVIRDefects().size() > positionOfTrailer) {
            AssetDVIRDefect defect = reportService.getListAssetDVIRDefect().getAssetDVIRDefects().get(positionOfTrailer);
            // Progress codes at or past the mechanic-certified code mark the restored defects as
            // certified.
            boolean certified = reportService.getReportProgress() >= DVIRProgress.CERTIFIED_BY_MECHANIC.getCode();
            if (defect != null && defect.getDefectiveItems() != null) {
                // Each defective item updates the point with the matching defect id, passing the
                // certified flag and the report's last inspector.
                for (DefectItem item : defect.getDefectiveItems()) {
                    inspectionData.updateInspectionPointByHosDefectId(item, true, certified, reportService.getLastInspector());
                }
            }
        }
        return inspectionData;
    }

    /**
     * Sets every point of this trailer to ALL_CHECKED, then reloads the adapter.
     */
    public void updateAll() {
        // Does nothing until this trailer's entry exists; the adapter is made in onCreateView, so
        // this relies on the view having been created.
        if (hasTrailerData()) {
            List<InspectionElement> elements = VsDVIRInspectionActivity.report.getTrailerInspectionDataElements(positionOfTrailer - 1);
            for (InspectionElement element : elements) {
                element.selectAll(ALL_CHECKED);
            }
            // The same element objects were changed in place, so the adapter shows the new states
            // at once.
            inspectionElementAdapter.setElements(elements);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no arguments the position is 0, which the title below shows as trailer 3.
        positionOfTrailer = getArguments() != null ? getArguments().getInt("position") : 0;
        // The tractor page's layout serves: a title, the unit number and the list of points.
        root = inflater.inflate(R.layout.fragment_vs_tractor_inspection, container, false);
        MaterialTextView mtvTitle = root.findViewById(R.id.mtvTitle);
        MaterialTextView mtvTrailerNumber = root.findViewById(R.id.mtvTractorNumber);
        rvInspectionItems = root.findViewById(R.id.rvInspectionItems);

        // Any position other than 1 or 2 gets the trailer 3 title.
        mtvTitle.setText(positionOfTrailer == 1 ? R.string.trailer_1 : positionOfTrailer == 2 ? R.string.trailer_2 : R.string.trailer_3);
        TrailerInspectionData inspectionData = setupTrailerInspectionData();
        mtvTrailerNumber.setText(inspectionData.getAssetNumber());

        rvInspectionItems.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts empty; onResume, which runs after onCreateView, loads the elements.
        inspectionElementAdapter = new VsInspectionElementAdapter(new ArrayList<>(), inspectionData, this);
        rvInspectionItems.setAdapter(inspectionElementAdapter);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the adapter drops the list's hold on it once the view is gone.
        if (rvInspectionItems != null) rvInspectionItems.setAdapter(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here shows changes made to the report while the page was hidden, such as from
        // updateAll.
        if (hasTrailerData()) {
            inspectionElementAdapter.setElements(VsDVIRInspectionActivity.report.getTrailerInspectionDataElements(positionOfTrailer - 1));
        }
    }

    @Override
    public void OnChangedItemPicture(InspectionPoint inspectionPoint, int idElement) {
        try {
            // A null point, a negative element id or a device without a camera does nothing.
            if (inspectionPoint != null && idElement >= 0
                    && getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                // The result for request code 303 goes to the activity.
                getActivity().startActivityForResult(new Intent(getActivity(), VsPhotosActivity.class), 303);
            }
        } catch (Exception e) {
            // A failure, such as having no activity, is reported and not rethrown.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".OnChangedItemPicture: ", e.getMessage());
        }
    }

    @Override
    public void OnChangedItemRemark(InspectionPoint inspectionPoint, int idElement) {
        // The same checks as for pictures guard the remark dialog.
        if (inspectionPoint != null && idElement >= 0) {
            ShowDialogForRemark(inspectionPoint);
        }
    }

    /**
     * Edits the remark of one inspection point; blank text is refused and keeps the dialog open.
     */
    public void ShowDialogForRemark(InspectionPoint inspectionPoint) {
        try {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View remarkLayout = inflater.inflate(R.layout.dialog_vs_remark_dvir, null, false);
            TextInputLayout tilRemark = remarkLayout.findViewById(R.id.tilRemark);
            MaterialButton mbCancel = remarkLayout.findViewById(R.id.mbCancel);
            MaterialButton mbSave = remarkLayout.findViewById(R.id.mbSave);

            // The current remark is prefilled and the cursor placed at its end.
            tilRemark.getEditText().setText(inspectionPoint.getRemark());
            tilRemark.getEditText().setSelection(tilRemark.getEditText().getText().length());

            // Not cancelable, so only Cancel or a valid Save closes it.
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog)
                    .setCancelable(false).setView(remarkLayout).create();
            mbCancel.setOnClickListener(view -> alertDialog.cancel());
            mbSave.setOnClickListener(view -> {
                // Trimming makes whitespace-only text count as blank and stores the remark without
                // surrounding spaces.
                String remark = tilRemark.getEditText().getText().toString().trim();
                if (remark.isEmpty()) {
                    tilRemark.setError(getString(R.string.text_description_remark));
                } else {
                    inspectionPoint.setRemark(remark);
                    // The adapter redraws so the row shows the new remark.
                    inspectionElementAdapter.notifyDataSetChanged();
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowDialogForRemark: ", e.getMessage());
        }
    }
}
