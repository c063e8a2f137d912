/*
 * Shows the tractor or crane part of a DVIR inspection as a list of inspection elements whose
 * points can be selected, given remarks or photographed. The inspection data lives on the static
 * VsDVIRInspectionActivity.report. setupVehicleInspectionData builds it once from the selected
 * form template, stamps it with the vehicle profile's asset and pre-marks defects from the first
 * pending defect record. The adapter sits in a static field so the static updateAll can push a
 * select-all state into the visible list. onDestroyView clears that field, and onResume refills
 * the list through markCheckbox. Adapter callbacks open a remark dialog or the photo activity.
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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import helios.hos.adapters.VsInspectionElementAdapter;
import helios.hos.ui.activity.VsDVIRInspectionActivity;
import helios.hos.ui.activity.VsPhotosActivity;

import interfaces.IUpdateItemInspectionPointRemark;

import java.util.ArrayList;
import java.util.List;

import modelClasses.ReportService;
import modelClasses.VehicleProfile;
import modelClasses.dvir.AssetDVIRDefect;
import modelClasses.dvir.CustomDVIRTemplate;
import modelClasses.dvir.DVIRFormTemplate;
import modelClasses.dvir.DVIRProgress;
import modelClasses.dvir.DefectItem;
import modelClasses.dvir.InspectionElement;
import modelClasses.dvir.InspectionPoint;
import modelClasses.dvir.VehicleInspectionData;

import utils.MySingleton;
import utils.Utils;

public class VsTractorInspectionFragment extends Fragment implements IUpdateItemInspectionPointRemark
{
    private static final String TAG = "VsTractorInspectionFragment";
    private View root;

    private MaterialTextView mtvTitle;
    private MaterialTextView mtvTractorNumber;
    private RecyclerView rvInspectionItems;
    /**
     * This is static so that updateAll can reach it. It is null while no view of this fragment
     * exists, and updateAll then only updates the elements.
     */
    private static VsInspectionElementAdapter inspectionElementAdapter;
    /**
     * updateAll passes this flag to every element's selectAll, so whatever value it holds when
     * updateAll is called decides whether all points become selected or cleared.
     */
    public static boolean ALL_CHECKED = false;

    /**
     * Calls equals on formTemplate, so the template must be non-null here. CRANE shows the crane
     * title and any other template shows the tractor title. The tractor number is left blank when
     * there is no vehicle profile.
     */
    private void LoadingEvent()
    {
        mtvTitle.setText(getString(VsDVIRInspectionActivity.formTemplate.equals(DVIRFormTemplate.CRANE) ? R.string.crane_information : R.string.tractor_information));
        VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
        if (vehicleProfile != null)
        {
            mtvTractorNumber.setText(vehicleProfile.getTractorNumber());
        }
    }

    /**
     * Must run first in onCreateView, because LoadingEvent and setupRecyclerView use these views.
     */
    private void LoadingUI()
    {
        this.mtvTitle = root.findViewById(R.id.mtvTitle);
        this.mtvTractorNumber = root.findViewById(R.id.mtvTractorNumber);
        this.rvInspectionItems = root.findViewById(R.id.rvInspectionItems);
    }

    public static VsTractorInspectionFragment newInstance()
    {
        VsTractorInspectionFragment fragment = new VsTractorInspectionFragment();
        // Attaches an empty Bundle; nothing is read back from the arguments.
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }
    /**
     * Starts the adapter with an empty element list plus the inspection data, and registers this
     * fragment as the remark/picture callback. Assigning the static field makes updateAll target
     * this view's adapter. The real elements arrive in onResume through markCheckbox.
     */
    private void setupRecyclerView()
    {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        rvInspectionItems.setLayoutManager(linearLayoutManager);
        inspectionElementAdapter = new VsInspectionElementAdapter(new ArrayList<>(),setupVehicleInspectionData(),this);
        rvInspectionItems.setAdapter(inspectionElementAdapter);
    }
    /**
     * Builds the data only when the report has none, stores it on the report and then returns the
     * report's copy. Later calls, including the second call in onCreateView, just return the
     * stored object without rebuilding or re-marking defects.
     */
    private VehicleInspectionData setupVehicleInspectionData()
    {
        if (VsDVIRInspectionActivity.report.getVehicleInspectionData() == null)
        {
            VehicleInspectionData vehicleInspectionData = new VehicleInspectionData();

            // LOAD A SPECIFIC TEMPLATE FROM REGULATOR
            if (VsDVIRInspectionActivity.formTemplate == DVIRFormTemplate.CANADA_SCHEDULE_1)
            {
                vehicleInspectionData.fillForCanadaSchedule1();
            }
            else if (VsDVIRInspectionActivity.formTemplate == DVIRFormTemplate.CANADA_SCHEDULE_1_WITHOUT_CTPAT)
            {
                vehicleInspectionData.fillForCanadaSchedule1WithOutCTPAT();
            }
            else if (VsDVIRInspectionActivity.formTemplate == DVIRFormTemplate.CANADA_SCHEDULE_2)
            {
                vehicleInspectionData.fillForCanadaSchedule2();
            }
            else if (VsDVIRInspectionActivity.formTemplate == DVIRFormTemplate.CANADA_SCHEDULE_3)
            {
                vehicleInspectionData.fillForCanadaSchedule3();
            }
            else if (VsDVIRInspectionActivity.formTemplate == DVIRFormTemplate.CANADA_QUEBEC_LIST_1)
            {
                vehicleInspectionData.fillForCanadaQuebecList1();
            }
            else if (VsDVIRInspectionActivity.formTemplate == DVIRFormTemplate.CANADA_QUEBEC_LIST_2)
            {
                vehicleInspectionData.fillForCanadaQuebecList2();
            }
            else if (VsDVIRInspectionActivity.formTemplate == DVIRFormTemplate.CANADA_QUEBEC_LIST_3)
            {
                vehicleInspectionData.fillForCanadaQuebecList3();
            }
            else if(VsDVIRInspectionActivity.formTemplate==DVIRFormTemplate.CRANE){
                vehicleInspectionData.fillForCrane();
            }
            else if (VsDVIRInspectionActivity.formTemplate == DVIRFormTemplate.CUSTOM_TEMPLATE)
            {
                final CustomDVIRTemplate customDVIRTemplate = VsDVIRInspectionActivity.tractorTemplate;
                if (customDVIRTemplate != null)
                {
                    vehicleInspectionData.fillTractorCustomTemplate(customDVIRTemplate);
                }
            }
            else
            {
                vehicleInspectionData.fillForUSA();
            }

            VehicleProfile vehicleprofile = MySingleton.getInstance().getVehicleProfile();
            // Both the asset id and the asset number are set only when the profile has a non-empty
            // tractor number; otherwise both stay at their defaults.
            if (vehicleprofile != null && vehicleprofile.getTractorNumber() != null && vehicleprofile.getTractorNumber().length() > 0)
            {
                vehicleInspectionData.setAssetId(vehicleprofile.getHosAssetId());
                vehicleInspectionData.setAssetNumber(vehicleprofile.getTractorNumber());
            }

            // Stored before the defects are applied. The same object is then updated in place, so
            // the report sees the marked defects.
            VsDVIRInspectionActivity.report.setVehicleInspectionData(vehicleInspectionData);

            // VERIFICAMOS SI TIENE INSPECCIONES PREVIAS PENDIENTES
            ReportService report = VsDVIRInspectionActivity.item;
            if (report != null && report.getListAssetDVIRDefect() != null && report.getListAssetDVIRDefect().getAssetDVIRDefects() != null && report.getListAssetDVIRDefect().getAssetDVIRDefects().size() > 0)
            {
                List<AssetDVIRDefect> inspectionListDVIR = report.getListAssetDVIRDefect().getAssetDVIRDefects();
                // Only the first AssetDVIRDefect in the list is applied; any further records are
                // ignored.
                AssetDVIRDefect assetDVIRDefect = inspectionListDVIR.get(0);

                // Any progress code at or beyond CERTIFIED_BY_MECHANIC counts as certified, and
                // the same flag is passed for every defect item.
                boolean certified = report.getReportProgress() >= DVIRProgress.CERTIFIED_BY_MECHANIC.getCode();

                if (assetDVIRDefect != null && assetDVIRDefect.getDefectiveItems() != null && assetDVIRDefect.getDefectiveItems().size() > 0)
                {
                    for (DefectItem item : assetDVIRDefect.getDefectiveItems())
                    {
                        // Marks the inspection point matching each defect item's id as defective,
                        // with the shared certified flag and the report's last inspector.
                        vehicleInspectionData.updateInspectionPointByHosDefectId(item, true, certified, report.getLastInspector());
                    }
                }
            }
        }
        return VsDVIRInspectionActivity.report.getVehicleInspectionData();
    }

    /**
     * Static so it can be called without a fragment instance. It always updates the report's
     * elements, and it refreshes the list only when a view, and therefore an adapter, exists.
     */
    public static void updateAll()
    {

        List<InspectionElement> elements = VsDVIRInspectionActivity.report.getVehicleInspectionDataElements();
        for (InspectionElement elem : elements)
        {
            elem.selectAll(ALL_CHECKED);
        }

        if (inspectionElementAdapter != null)
        {
            inspectionElementAdapter.setElements(elements);
        }
    }

    /**
     * Assumes the adapter is non-null, which holds from onCreateView until onDestroyView. It
     * reloads the list from the report so that selections made through updateAll or elsewhere
     * become visible.
     */
    private void markCheckbox(){
        List<InspectionElement> elements = VsDVIRInspectionActivity.report.getVehicleInspectionDataElements();
        inspectionElementAdapter.setElements(elements);
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        root = inflater.inflate(R.layout.fragment_vs_tractor_inspection, container, false);
        LoadingUI();
        LoadingEvent();
        // The adapter is built here, before the extra setupVehicleInspectionData call below. That
        // call returns the data already stored by setupRecyclerView and has no further effect.
        setupRecyclerView();
        setupVehicleInspectionData();
        return root;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        if (rvInspectionItems != null)
        {
            // Clears the static field only if it still points at this view's adapter, so an
            // adapter that another instance installed meanwhile is kept.
            if (rvInspectionItems.getAdapter() == inspectionElementAdapter)
            {
                inspectionElementAdapter = null;
            }
            // Detaching the adapter drops the RecyclerView's reference to it along with the
            // destroyed view.
            rvInspectionItems.setAdapter(null);
        }
    }

    @Override
    public void OnChangedItemPicture(InspectionPoint inspectionPoint, int idElement) {
        try {
            // Does nothing unless the point is non-null, the index is non-negative and the device
            // reports a camera.
            if (inspectionPoint != null && idElement >= 0) {
                if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {

                    Intent intent = new Intent(getActivity(), VsPhotosActivity.class);
                    // Started through the activity, so the result goes to the hosting activity's
                    // onActivityResult under request code 303. The intent carries no extras.
                    getActivity().startActivityForResult(intent, 303);

                }
            }
        } catch (Exception e) {
            // Failures, for example a null activity, are reported with only the exception message
            // and otherwise swallowed.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".OnChangedItemPicture: ", e.getMessage());
        }
    }

    @Override
    public void OnChangedItemRemark(InspectionPoint inspectionPoint, int idElement)
    {
        if (inspectionPoint != null && idElement >= 0)
        {
            try
            {
                ShowDialogForRemark(inspectionPoint);
            }
            catch (Exception e)
            {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".OnChangedItemRemark: ", e.getMessage());
            }
        }
    }

    /**
     * Pre-fills the point's current remark and puts the cursor at its end. Cancel leaves the
     * remark unchanged. Save rejects blank or whitespace-only text by showing an error and keeping
     * the dialog open; otherwise it stores the trimmed text, so "  loose  " is saved as "loose".
     */
    public void ShowDialogForRemark(InspectionPoint inspectionPoint)
    {
        try
        {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View remarkLayout = inflater.inflate(R.layout.dialog_vs_remark_dvir, null, false);
            TextInputLayout tilRemark = remarkLayout.findViewById(R.id.tilRemark);

            MaterialButton mbCancel = remarkLayout.findViewById(R.id.mbCancel);
            MaterialButton mbSave = remarkLayout.findViewById(R.id.mbSave);

            tilRemark.getEditText().setText(inspectionPoint.getRemark());
            tilRemark.getEditText().setSelection(tilRemark.getEditText().getText().length()); // Put Cursor at the end.

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
            // Back presses and outside taps cannot close the dialog, so it closes only through
            // Cancel or a successful Save.
            dialogBuilder.setCancelable(false);
            dialogBuilder.setView(remarkLayout);

            AlertDialog alertDialog = dialogBuilder.create();

            mbCancel.setOnClickListener(view -> {
                alertDialog.cancel();
            });

            mbSave.setOnClickListener(view -> {
                if (tilRemark.getEditText().getText().toString().trim().isEmpty())
                {
                    tilRemark.setError(getString(R.string.text_description_remark));
                }
                else
                {
                    inspectionPoint.setRemark(tilRemark.getEditText().getText().toString().trim());
                    // Uses the static adapter, so the list is redrawn with the new remark as long
                    // as this fragment's view still exists.
                    inspectionElementAdapter.notifyDataSetChanged();
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
        }
        catch (Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowDialogForRemark: ", e.getMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the list on every resume, for example after returning from the photo activity,
        // so the report's current element state is shown.
        markCheckbox();
    }
}
