/*
 * Runs the tractor page of a DVIR inspection. onViewCreated fills the header from the vehicle
 * profile, then creates the adapter. The tractor's inspection data is built only once from the
 * form template and stored on InspectionActivity.report, so a rebuilt view gets the same object
 * back. onResume loads the report's elements into the adapter. updateAll, called from outside
 * after ALL_CHECKED is set, rewrites every point and reloads that same static adapter. Picture and
 * remark taps come back through the IUpdateItemInspectionPointRemark methods, and a remark dialog
 * writes its text straight into the point.
 */
package apollo.hos.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.InspectionActivity;
import apollo.hos.PicturesActivity;
import apollo.hos.R;
import apollo.hos.adapters.InspectionElementAdapter;

import interfaces.IUpdateItemInspectionPointRemark;

import java.util.ArrayList;
import java.util.List;

import modelClasses.ReportService;
import modelClasses.VehicleProfile;
import modelClasses.dvir.AssetDVIRDefect;
import modelClasses.dvir.DVIRFormTemplate;
import modelClasses.dvir.DVIRProgress;
import modelClasses.dvir.DefectItem;
import modelClasses.dvir.InspectionElement;
import modelClasses.dvir.InspectionPoint;
import modelClasses.dvir.VehicleInspectionData;

import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/**
 * Shows the inspection points of the tractor (or crane). It works on the static report, template
 * and item held by InspectionActivity, as the trailer pages do.
 */
public class InspectionTractorFragment extends Fragment implements IUpdateItemInspectionPointRemark {
    /**
     * updateAll selects every point when this is true and clears them when it is false.
     */
    public static boolean ALL_CHECKED = false;
    private static final String TAG = "InspectionTractorFragment";
    /**
     * Static so that updateAll can reach it; it is set by setupRecyclerView and cleared when that
     * view is destroyed.
     */
    private static InspectionElementAdapter inspectionElementAdapter;
    /**
     * Kept so that onDestroyView can check whether it still owns the static adapter and then
     * detach it.
     */
    private RecyclerView recyclerView;

    /**
     * Takes no arguments because all of its data comes from InspectionActivity's static fields.
     */
    public static Fragment newInstance() {
        return new InspectionTractorFragment();
    }

    private void setupRecyclerView(View v) {
        recyclerView = v.findViewById(R.id.recycler_view);
        LinearLayoutManager verticalMannager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(verticalMannager);
        // The divider uses the application context and follows the manager's vertical orientation.
        recyclerView.addItemDecoration(new DividerItemDecoration(MyApplication.GetAppContext(), verticalMannager.getOrientation()));
        // The adapter starts empty and gets the report's elements in onResume.
        inspectionElementAdapter = new InspectionElementAdapter(new ArrayList<InspectionElement>(), setupVehicleInspectionData(), this);
        recyclerView.setAdapter(inspectionElementAdapter);
    }

    /**
     * Builds the tractor's inspection data only when the report has none yet, from the form
     * template, the vehicle profile and the defects of a pending report.
     */
    private VehicleInspectionData setupVehicleInspectionData() {
        // Runs each time the view is created. When the report already holds data it is returned as
        // it is, so marks made before the view was rebuilt survive.
        if (InspectionActivity.report.getVehicleInspectionData() == null) {
            VehicleInspectionData inspectionData = new VehicleInspectionData();
            DVIRFormTemplate formTemplate = InspectionActivity.formTemplate;
            // Each template fills its own set of points. Any template not listed, including a null
            // one, falls through to the USA fill.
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
            } else if (formTemplate == DVIRFormTemplate.CRANE) {
                inspectionData.fillForCrane();
            } else if (formTemplate == DVIRFormTemplate.CUSTOM_TEMPLATE) {
                // A custom template with no tractor template makes no fill call at all.
                if (InspectionActivity.tractorTemplate != null) {
                    inspectionData.fillTractorCustomTemplate(InspectionActivity.tractorTemplate);
                }
            } else {
                inspectionData.fillForUSA();
            }

            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            // Asset id and number are set only when the profile has a non-empty tractor number.
            if (vehicleProfile != null && vehicleProfile.getTractorNumber() != null && vehicleProfile.getTractorNumber().length() > 0) {
                inspectionData.setAssetId(vehicleProfile.getHosAssetId());
                inspectionData.setAssetNumber(vehicleProfile.getTractorNumber());
            }
            // Stored before the defects are applied. The loop below changes this same object, so
            // the report holds those changes too.
            InspectionActivity.report.setVehicleInspectionData(inspectionData);

            // The tractor's defects are the first entry of a pending report.
            ReportService reportService = InspectionActivity.item;
            if (reportService != null && reportService.getListAssetDVIRDefect() != null && reportService.getListAssetDVIRDefect().getAssetDVIRDefects() != null
                    && reportService.getListAssetDVIRDefect().getAssetDVIRDefects().size() > 0) {
                AssetDVIRDefect defect = reportService.getListAssetDVIRDefect().getAssetDVIRDefects().get(0);
                // Is true once the report's progress code is at or above CERTIFIED_BY_MECHANIC's
                // code, and the same flag is passed for every defect item.
                boolean defectStatus = reportService.getReportProgress() >= DVIRProgress.CERTIFIED_BY_MECHANIC.getCode();
                if (defect != null && defect.getDefectiveItems() != null) {
                    // Each defective item updates its matching point, passing true, the shared
                    // flag and the report's last inspector.
                    for (DefectItem item : defect.getDefectiveItems()) {
                        inspectionData.updateInspectionPointByHosDefectId(item, true, defectStatus, reportService.getLastInspector());
                    }
                }
            }
        }
        // Reads back from the report, so both branches return the one object the report holds.
        return InspectionActivity.report.getVehicleInspectionData();
    }

    /**
     * Sets every point of the tractor to ALL_CHECKED, then reloads the adapter.
     */
    public static void updateAll() {
        // selectAll runs whether or not a view exists. The adapter reload is skipped when the
        // static adapter is null, as it is after onDestroyView.
        List<InspectionElement> elements = InspectionActivity.report.getVehicleInspectionDataElements();
        for (InspectionElement inspectionElement : elements) {
            inspectionElement.selectAll(ALL_CHECKED);
        }
        if (inspectionElementAdapter != null) inspectionElementAdapter.setElements(elements);
    }

    @Override
    public void OnChangedItemPicture(InspectionPoint item, int position) {
        try {
            // The point and position only gate the call. Neither is passed to PicturesActivity.
            if (item != null && position >= 0) {
                // The result for request code 303 goes to the host activity, which starts it.
                if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    Intent pictureActivity = new Intent(getActivity(), PicturesActivity.class);
                    getActivity().startActivityForResult(pictureActivity, 303);
                }
            }
        } catch (Exception ex) {
            // Failures, such as no attached activity, are reported here instead of being thrown.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".OnChangedItemPicture: ", ex.getMessage());
        }
    }

    @Override
    public void OnChangedItemRemark(InspectionPoint item, int position) {
        try {
            if (item != null && position >= 0) {
                ShowDialogForRemark(item);
            }
        } catch (Exception ex) {

        }
    }

    public void ShowDialogForRemark(final InspectionPoint item) {
        try {
            // The cast requires the host to be InspectionActivity. Any other host throws
            // ClassCastException, which is caught and reported below.
            final InspectionActivity inspectionActivity = (InspectionActivity) getActivity();
            if (inspectionActivity != null) {
                final LayoutInflater inflater = (LayoutInflater) inspectionActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View dialogView = inflater.inflate(R.layout.custom_remark_dvir, null, false);
                final EditText etTextAreaReason = dialogView.findViewById(R.id.etReasonTextArea);
                if (MySingleton.getInstance().isNightModeEnabled())
                    etTextAreaReason.setBackgroundColor(Color.TRANSPARENT);

                etTextAreaReason.setText(item.getRemark());
                // Puts the cursor after the existing remark so typing extends it. A null remark
                // leaves the field empty.
                etTextAreaReason.setSelection(etTextAreaReason.getText().length());
                final AlertDialog.Builder builder = new AlertDialog.Builder(inspectionActivity);
                builder.setTitle(R.string.remark);
                builder.setMessage(R.string.text_description_remark);
                // Not cancelable, so only OK or Cancel closes the dialog and tapping outside it
                // does nothing.
                builder.setCancelable(false);
                builder.setView(dialogView);
                builder.setPositiveButton(inspectionActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The text is trimmed before it is stored. For example, "  loose belt "
                        // becomes "loose belt", and input of only spaces becomes an empty remark.
                        item.setRemark(etTextAreaReason.getText().toString().trim());
                        // Redraws the whole list through the static adapter so the row shows the
                        // new remark.
                        inspectionElementAdapter.notifyDataSetChanged();
                    }
                });
                builder.setNegativeButton(inspectionActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel leaves the point's remark as it was.
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowDialogForRemark: ", ex.getMessage());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The trailer page's layout serves: an image, the unit number and the list of points.
        return inflater.inflate(R.layout.fragment_inspection_trailer, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The static adapter is cleared only if this view still holds it, so an adapter created
        // later by another instance is kept.
        if (recyclerView != null && recyclerView.getAdapter() == inspectionElementAdapter) inspectionElementAdapter = null;
        // Detaching the adapter drops the destroyed view's link to it.
        if (recyclerView != null) recyclerView.setAdapter(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onViewCreated runs before onResume and creates the adapter. The elements are therefore
        // loaded here each time the page returns to view.
        inspectionElementAdapter.setElements(InspectionActivity.report.getVehicleInspectionDataElements());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The ids carry trailer names because the layout is shared; on this page they hold a truck
        // icon and the tractor number.
        ImageView ivTractor = view.findViewById(R.id.ivTrailer);
        TextView tvTractorNumber = view.findViewById(R.id.tvTrailerNumber);
        ivTractor.setImageResource(R.drawable.baseline_local_shipping_black);
        VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
        // With no profile or no tractor number, the field keeps the text from the layout.
        if (vehicleProfile != null && vehicleProfile.getTractorNumber() != null) {
            tvTractorNumber.setText(vehicleProfile.getTractorNumber());
        }
        // Runs last, after the header. It creates the adapter and, when needed, the report's
        // inspection data.
        setupRecyclerView(view);
    }
}
