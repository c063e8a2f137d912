/*
 * Shows the inspection checklist for one trailer, numbered 1 to 3, inside InspectionActivity and
 * keeps its answers in that activity's shared static report. When the view is created, the trailer
 * number label is filled in. setupTrailerInspectionData then builds this trailer's
 * TrailerInspectionData, but only while the report holds fewer trailer entries than
 * positionOfTrailer. It takes the asset from a stored report or from the vehicle profile, fills
 * the points from the chosen form template, appends the entry to InspectionActivity.report and
 * applies any stored defects. Later calls, and markCheckbox on every resume, read the entry back
 * at index positionOfTrailer - 1 and hand its elements to the adapter. Remark and picture taps
 * from the adapter come back through the IUpdateItemInspectionPointRemark callbacks.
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

import bussinessLogic.AssetBL;
import bussinessLogic.CustomDVIRItemBL;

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

import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class InspectionTrailerFragment extends Fragment implements IUpdateItemInspectionPointRemark {
    /**
     * Shared by every trailer fragment; updateAll passes it to selectAll on each element, so it
     * must be set before updateAll is called.
     */
    public static boolean ALL_CHECKED = false;
    private static final String TAG = "InspectionTrailerFragment";
    /**
     * This trailer's adapter, set by setupRecyclerView. markCheckbox, updateAll and the remark
     * dialog all act on it.
     */
    private InspectionElementAdapter inspectionElementAdapter;
    //Data
    public int positionOfTrailer;
    /**
     * Defect entries of the stored report in InspectionActivity.item, assigned in onViewCreated;
     * it stays null without a stored report, which makes setupTrailerInspectionData use the
     * vehicle profile instead.
     */
    private List<AssetDVIRDefect> reportTrailers;
    //UI
    private RecyclerView recyclerView;
    private ImageView ivTrailer;
    /**
     * Label showing the trailer number, taken from the stored report entry or from the vehicle
     * profile.
     */
    private TextView tvTrailerNumber;



    /**
     * The position is 1-based: 1, 2 and 3 are the trailers handled below, and the report's trailer
     * list is read at index pos - 1.
     */
    public InspectionTrailerFragment(int pos) {
        this.positionOfTrailer = pos;
        // The position is kept so a recreated fragment can read it again.
        Bundle args = new Bundle();
        args.putInt("PositionOfTrailer", pos);
        setArguments(args);
    }

    /**
     * Used when the framework recreates the fragment; positionOfTrailer then stays 0 until
     * onAttach reads it from the arguments.
     */
    public InspectionTrailerFragment() {
    }

    @Override
    public void onAttach(@NonNull Context c) {
        super.onAttach(c);
        // A zero position means the no-argument constructor ran, so the value comes from the
        // arguments bundle; requireArguments throws if no bundle was set.
        if (this.positionOfTrailer == 0) {
            this.positionOfTrailer = requireArguments().getInt("PositionOfTrailer");
        }
    }

    /**
     * Reloads the adapter with the stored inspection elements of this trailer
     */
    private void markCheckbox() {
        // Runs only when this trailer's entry exists; for example, position 2 needs at least two
        // entries and reads index 1, while position 0 loads nothing.
        if (positionOfTrailer > 0 && InspectionActivity.report.getListTrailerInspectionData().size() > positionOfTrailer - 1) {
            List<InspectionElement> elements = InspectionActivity.report.getTrailerInspectionDataElements(positionOfTrailer - 1);
            inspectionElementAdapter.setElements(elements);
        }
    }

    public static Fragment newInstance(int position) {
        return new InspectionTrailerFragment(position);
    }

    private void setupRecyclerView(View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        LinearLayoutManager verticalMannager = new LinearLayoutManager(getActivity());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(MyApplication.GetAppContext(), verticalMannager.getOrientation());
        recyclerView.setLayoutManager(verticalMannager);
        recyclerView.addItemDecoration(dividerItemDecoration);
        // The adapter starts with an empty element list that markCheckbox fills in onResume; the
        // TrailerInspectionData passed here is built or fetched now, which is why reportTrailers
        // must already be set.
        inspectionElementAdapter = new InspectionElementAdapter(new ArrayList<InspectionElement>(), setupTrailerInspectionData(), this);
        recyclerView.setAdapter(inspectionElementAdapter);
    }


    private TrailerInspectionData setupTrailerInspectionData() {
        // Builds a new entry only while the report holds fewer trailer entries than this position:
        // with one entry, position 2 builds (1 < 2), while position 1 falls through and returns
        // index 0. The entry is appended, so trailers are expected to be set up in the order 1, 2,
        // 3 for index positionOfTrailer - 1 to match.
        if (InspectionActivity.report.getListTrailerInspectionData().size() < positionOfTrailer) {
            TrailerInspectionData inspectionData = new TrailerInspectionData();
            // reportTrailers holds the stored report's defect entries, where entry 0 is the
            // tractor and entry n is trailer n.
            if (reportTrailers != null && reportTrailers.size() > 0) {
                if (positionOfTrailer == 1) {
                    // Looks up the asset by the report entry's HOS asset id; the result is
                    // appended to InspectionActivity.trailers even when null, and a missing asset
                    // leaves asset id 0 and no number.
                    Asset asset = AssetBL.GetAssetsById(reportTrailers.get(1).getHosAssetId());
                    InspectionActivity.trailers.add(asset);
                    inspectionData.setAssetId(asset == null ? 0 : asset.getAssetId());
                    if (asset != null) inspectionData.setAssetNumber(asset.getNumber());
                } else if (positionOfTrailer == 2) {
                    Asset asset = AssetBL.GetAssetsById(reportTrailers.get(2).getHosAssetId());
                    InspectionActivity.trailers.add(asset);
                    inspectionData.setAssetId(asset == null ? 0 : asset.getAssetId());
                    if (asset != null) inspectionData.setAssetNumber(asset.getNumber());
                } else if (positionOfTrailer == 3) {
                    Asset asset = AssetBL.GetAssetsById(reportTrailers.get(3).getHosAssetId());
                    InspectionActivity.trailers.add(asset);
                    inspectionData.setAssetId(asset == null ? 0 : asset.getAssetId());
                    if (asset != null) inspectionData.setAssetNumber(asset.getNumber());
                }
            } else {
                // Without stored report entries, the trailer comes from the vehicle profile's
                // numbered trailer fields; a null or empty trailer number leaves the data without
                // an asset and adds nothing to InspectionActivity.trailers.
                VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
                if (positionOfTrailer > 0) {
                    if (vehicleProfile != null) {
                        if (positionOfTrailer == 1) {
                            if (vehicleProfile.getTrailerNumber() != null && vehicleProfile.getTrailerNumber().length() > 0) {
                                // Searches by home base and the trailer's number, VIN, plate and
                                // registration; the number stored comes from the profile even when
                                // no asset matches.
                                Asset asset = AssetBL.GetAssetsByFields(vehicleProfile.getHosHomeBaseId(), vehicleProfile.getTrailerNumber(), vehicleProfile.getTrailerVin(), vehicleProfile.getTrailerLicensePlate(), vehicleProfile.getTrailerRegistration());
                                InspectionActivity.trailers.add(asset);
                                inspectionData.setAssetId(asset == null ? 0 : asset.getAssetId());
                                inspectionData.setAssetNumber(vehicleProfile.getTrailerNumber());
                            }

                        } else if (positionOfTrailer == 2) {
                            if (vehicleProfile.getTrailerNumber2() != null && vehicleProfile.getTrailerNumber2().length() > 0) {
                                Asset asset = AssetBL.GetAssetsByFields(vehicleProfile.getHosHomeBaseId(), vehicleProfile.getTrailerNumber2(), vehicleProfile.getTrailerVin2(), vehicleProfile.getTrailerLicensePlate2(), vehicleProfile.getTrailerRegistration2());
                                InspectionActivity.trailers.add(asset);
                                inspectionData.setAssetId(asset == null ? 0 : asset.getAssetId());
                                inspectionData.setAssetNumber(vehicleProfile.getTrailerNumber2());
                            }

                        } else if (positionOfTrailer == 3) {
                            if (vehicleProfile.getTrailerNumber3() != null && vehicleProfile.getTrailerNumber3().length() > 0) {
                                Asset asset = AssetBL.GetAssetsByFields(vehicleProfile.getHosHomeBaseId(), vehicleProfile.getTrailerNumber3(), vehicleProfile.getTrailerVin3(), vehicleProfile.getTrailerLicensePlate3(), vehicleProfile.getTrailerRegistration3());
                                InspectionActivity.trailers.add(asset);
                                inspectionData.setAssetId(asset == null ? 0 : asset.getAssetId());
                                inspectionData.setAssetNumber(vehicleProfile.getTrailerNumber3());
                            }
                        }
                    }
                }
            }
            // The form template decides which inspection points are filled in; any template not
            // listed here falls back to fillForUSA.
            if (InspectionActivity.formTemplate == DVIRFormTemplate.CANADA_SCHEDULE_1) {
                inspectionData.fillForCanadaSchedule1();
            } else if (InspectionActivity.formTemplate == DVIRFormTemplate.CANADA_SCHEDULE_1_WITHOUT_CTPAT) {
                inspectionData.fillForCanadaSchedule1WithOutCTPAT();
            } else if (InspectionActivity.formTemplate == DVIRFormTemplate.CANADA_SCHEDULE_2) {
                inspectionData.fillForCanadaSchedule2();
            } else if (InspectionActivity.formTemplate == DVIRFormTemplate.CANADA_SCHEDULE_3) {
                inspectionData.fillForCanadaSchedule3();
            } else if (InspectionActivity.formTemplate == DVIRFormTemplate.CANADA_QUEBEC_LIST_1) {
                inspectionData.fillForCanadaQuebecList1();
            } else if (InspectionActivity.formTemplate == DVIRFormTemplate.CANADA_QUEBEC_LIST_2) {
                inspectionData.fillForCanadaQuebecList2();
            } else if (InspectionActivity.formTemplate == DVIRFormTemplate.CANADA_QUEBEC_LIST_3) {
                inspectionData.fillForCanadaQuebecList3();
            } else if (InspectionActivity.formTemplate == DVIRFormTemplate.CUSTOM_TEMPLATE) {

                // Custom templates are kept per trailer: the matching template's items without
                // parent are loaded by its template id and stored on it before filling, and a null
                // template skips the fill.
                if (positionOfTrailer == 1) {
                    CustomDVIRTemplate trailer1Template = InspectionActivity.trailer1Template;
                    if (trailer1Template != null) {
                        //---- Get CustomItems by trailer template id-----
                        trailer1Template.setCustomItems(CustomDVIRItemBL.GetAllItemsByTemplateIdWithOutParent(trailer1Template.getTemplateId()));
                        inspectionData.fillTrailerCustomTemplate(InspectionActivity.trailer1Template);
                    }
                }
                if (positionOfTrailer == 2) {

                    CustomDVIRTemplate trailer2Template = InspectionActivity.trailer2Template;
                    if (trailer2Template != null) {
                        //---- Get CustomItems by trailer template id-----
                        trailer2Template.setCustomItems(CustomDVIRItemBL.GetAllItemsByTemplateIdWithOutParent(trailer2Template.getTemplateId()));
                        inspectionData.fillTrailerCustomTemplate(InspectionActivity.trailer2Template);
                    }
                }
                if (positionOfTrailer == 3) {
                    CustomDVIRTemplate trailer3Template = InspectionActivity.trailer3Template;
                    if (trailer3Template != null) {
                        //---- Get CustomItems by trailer template id-----
                        trailer3Template.setCustomItems(CustomDVIRItemBL.GetAllItemsByTemplateIdWithOutParent(trailer3Template.getTemplateId()));
                        inspectionData.fillTrailerCustomTemplate(InspectionActivity.trailer3Template);
                    }
                }
            } else {
                inspectionData.fillForUSA();
            }
            // The entry joins the shared report before the defects are applied, and since the same
            // object is updated next, the stored entry gets those defects too.
            InspectionActivity.report.getListTrailerInspectionData().add(inspectionData);
            ReportService reportService = InspectionActivity.item;
            // Stored defects are indexed like reportTrailers, with entry positionOfTrailer being
            // this trailer, so the size must exceed the position; with three entries only
            // positions 1 and 2 pass.
            if (reportService != null && reportService.getListAssetDVIRDefect() != null && reportService.getListAssetDVIRDefect().getAssetDVIRDefects() != null && reportService.getListAssetDVIRDefect().getAssetDVIRDefects().size() > positionOfTrailer) {
                AssetDVIRDefect defect = reportService.getListAssetDVIRDefect().getAssetDVIRDefects().get(positionOfTrailer);
                // True once the report's progress code has reached the mechanic-certified code; it
                // is passed to every defect update below.
                boolean defectStatus = reportService.getReportProgress() >= DVIRProgress.CERTIFIED_BY_MECHANIC.getCode();
                if (defect != null && defect.getDefectiveItems() != null && defect.getDefectiveItems().size() > 0) {
                    for (DefectItem item : defect.getDefectiveItems()) {
                        inspectionData.updateInspectionPointByHosDefectId(item, true, defectStatus, reportService.getLastInspector());
                    }
                }
            }
            return inspectionData;
        }

        // Returns the existing entry at the 1-based position; for example, position 3 with three
        // entries returns index 2.
        if (positionOfTrailer > 0 && InspectionActivity.report.getListTrailerInspectionData().size() > positionOfTrailer - 1) {
            return InspectionActivity.report.getListTrailerInspectionData().get(positionOfTrailer - 1);
        }
        // Position 0 gets a blank TrailerInspectionData that is not added to the report.
        return new TrailerInspectionData();
    }


    @Override
    public void OnChangedItemPicture(InspectionPoint item, int position) {
        try {
            if (item != null && position >= 0) {
                // Picture capture is offered only on devices with a camera; the activity, not this
                // fragment, starts PicturesActivity, so the result arrives in the host's
                // onActivityResult under request code 303.
                if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    Intent pictureActivity = new Intent(getActivity(), PicturesActivity.class);
                    getActivity().startActivityForResult(pictureActivity, 303);
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".OnChangedItemPicture: ", ex.getMessage());
        }
    }

    @Override
    public void OnChangedItemRemark(InspectionPoint item, int position) {
        try {
            // Same guard as the picture callback; the remark itself is edited in
            // ShowDialogForRemark.
            if (item != null && position >= 0) {
                ShowDialogForRemark(item, position);
            }
        } catch (Exception ex) {

        }
    }

    public void ShowDialogForRemark(final InspectionPoint item, int position) {
        try {
            // A detached fragment yields null and no dialog is shown; a host other than
            // InspectionActivity makes the cast throw, and the catch reports it.
            final InspectionActivity inspectionActivity = (InspectionActivity) getActivity();
            if (inspectionActivity != null) {
                final LayoutInflater inflater = (LayoutInflater) inspectionActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                final View dialogView = inflater.inflate(R.layout.custom_remark_dvir, null, false);
                final EditText etTextAreaReason = (EditText) dialogView.findViewById(R.id.etReasonTextArea);
                if (MySingleton.getInstance().isNightModeEnabled())
                    etTextAreaReason.setBackgroundColor(Color.TRANSPARENT);

                etTextAreaReason.setText(item.getRemark());
                // Places the cursor after the existing remark, so typing continues it.
                etTextAreaReason.setSelection(etTextAreaReason.getText().length());
                final AlertDialog.Builder builder = new AlertDialog.Builder(inspectionActivity);
                builder.setTitle(R.string.remark);
                builder.setMessage(R.string.text_description_remark);
                // Not cancelable, so only OK or Cancel closes the dialog.
                builder.setCancelable(false);
                builder.setView(dialogView);
                builder.setPositiveButton(inspectionActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The trimmed text replaces the remark on the InspectionPoint object
                        // itself; an entry of only whitespace becomes an empty remark.
                        String strRemark = etTextAreaReason.getText().toString().trim();
                        item.setRemark(strRemark);
                        // Redraws this trailer's adapter so the new remark shows.
                        inspectionElementAdapter.notifyDataSetChanged();
                    }
                });
                builder.setNegativeButton(inspectionActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel leaves the point's remark untouched.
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
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_inspection_trailer, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter field outlives the view, so detaching it lets the destroyed RecyclerView be
        // released; the next onViewCreated builds a new adapter.
        if (recyclerView != null) recyclerView.setAdapter(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the elements on every resume, so edits made to this trailer's report entry while
        // the fragment was not resumed show up.
        markCheckbox();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ivTrailer = view.findViewById(R.id.ivTrailer);
        tvTrailerNumber = view.findViewById(R.id.tvTrailerNumber);
        ivTrailer = view.findViewById(R.id.ivTrailer);

        // A stored report labels the trailer from its defect entries; otherwise the vehicle
        // profile's trailer number for this position is used.
        if (InspectionActivity.item != null && InspectionActivity.item.getListAssetDVIRDefect() != null) {
            reportTrailers = InspectionActivity.item.getListAssetDVIRDefect().getAssetDVIRDefects();
            // Needs more than the first entry, plus an entry at this position; with two entries,
            // only position 1 gets a label.
            if (reportTrailers != null && reportTrailers.size() > 1 && positionOfTrailer < reportTrailers.size()) {
                tvTrailerNumber.setText(reportTrailers.get(positionOfTrailer).getAssetNumber());
            }
        } else {
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            if (vehicleProfile != null) {
                if (positionOfTrailer == 1) {
                    if (vehicleProfile.getTrailerNumber() != null && vehicleProfile.getTrailerNumber().length() > 0) {
                        tvTrailerNumber.setText(vehicleProfile.getTrailerNumber());
                    }
                } else if (positionOfTrailer == 2) {
                    if (vehicleProfile.getTrailerNumber2() != null && vehicleProfile.getTrailerNumber2().length() > 0) {
                        tvTrailerNumber.setText(vehicleProfile.getTrailerNumber2());
                    }
                } else if (positionOfTrailer == 3) {
                    if (vehicleProfile.getTrailerNumber3() != null && vehicleProfile.getTrailerNumber3().length() > 0) {
                        tvTrailerNumber.setText(vehicleProfile.getTrailerNumber3());
                    }
                }
            }
        }
        // Set up once reportTrailers is assigned, so a stored report's trailer entry takes its
        // asset from the report.
        setupRecyclerView(view);
        // When the first call appended this trailer's entry, this call finds it and returns it
        // without building again.
        setupTrailerInspectionData();

        // Trailers 1 and 3 share one drawable; any other position keeps the layout's image.
        switch (positionOfTrailer) {
            case 1:
                ivTrailer.setImageResource(R.drawable.new_trailer_dvir2);
                break;
            case 2:
                ivTrailer.setImageResource(R.drawable.new_trailer_dvir3);
                break;
            case 3:
                ivTrailer.setImageResource(R.drawable.new_trailer_dvir2);
                break;
        }
    }

    /**
     * Sets every element of this trailer to ALL_CHECKED through selectAll, then reloads the
     * adapter; it does nothing while this trailer's entry does not exist yet.
     */
    public void updateAll() {
        if (positionOfTrailer > 0 && InspectionActivity.report.getListTrailerInspectionData().size() > positionOfTrailer - 1) {
            List<InspectionElement> elements = InspectionActivity.report.getTrailerInspectionDataElements(positionOfTrailer - 1);
            for (InspectionElement inspectionElement : elements) {
                inspectionElement.selectAll(ALL_CHECKED);
            }
            inspectionElementAdapter.setElements(elements);
        }
    }
}
