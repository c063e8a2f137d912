/*
 * Shows DVIR inspection points as two columns, minor defects on the left and major defects on the
 * right, with row i pairing the minor point at index i and the major point at index i. Binding
 * reads the point's own selection and review fields, plus the static report progress,
 * mechanic-review flag and current report on VsDVIRInspectionActivity, to pick the checkbox icon
 * and highlight one repair-status view. Clicks write the new status back into the InspectionPoint
 * and InspectionData, then notify the IUpdateItemInspectionPoint listener. The adapter therefore
 * shares mutable state with that activity, and it expects setListener to be called before the user
 * can tap a row.
 */
package helios.hos.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import helios.hos.ui.activity.VsDVIRInspectionActivity;

import interfaces.IUpdateItemInspectionPoint;

import java.util.List;

import modelClasses.ReportService;
import modelClasses.dvir.DVIRDefectsStatus;
import modelClasses.dvir.DVIRProgress;
import modelClasses.dvir.InspectionData;
import modelClasses.dvir.InspectionPoint;

import utils.MySingleton;

/**
 * The row count follows the longer of the two lists. The shorter column shows blank cells on the
 * rows past its end, so the two lists never need equal lengths.
 */
public class VsInspectionPointAdapter extends RecyclerView.Adapter<VsInspectionPointAdapter.InspectionPointViewHolder> {

    /**
     * Both lists are held by reference, not copied, so points toggled here are the same objects
     * the caller holds; changing a list's size outside needs a notify call before the next bind.
     */
    private List<InspectionPoint> majorDefects, minorDefects;
    /**
     * Every status change and selection toggle is pushed into this object through
     * updateInspectionPoint, keeping it in step with the bound points.
     */
    private InspectionData inspectionData;
    /**
     * Receives item-changed, remark and photo callbacks; it is only set through setListener, and
     * every click handler below calls it without a null check.
     */
    private IUpdateItemInspectionPoint listener;
    /**
     * Captured from the parent in onCreateViewHolder. bind and changeTextView need it for string
     * and drawable lookups, which works because RecyclerView always creates a holder before
     * binding it.
     */
    private Context context;

    /**
     * The parameter order is minor first, then major, the reverse of the field declaration;
     * callers must pass the lists in this order or the columns swap.
     */
    public VsInspectionPointAdapter(List<InspectionPoint> minorDefects, List<InspectionPoint> majorDefects, InspectionData inspectionData) {
        this.minorDefects = minorDefects;
        this.majorDefects = majorDefects;
        this.inspectionData = inspectionData;
    }


    @Override
    public void onBindViewHolder(@NonNull InspectionPointViewHolder holder, int position) {
        // An index past the end of either list gives null, which bind treats as an empty cell. For
        // example, with 5 minor and 3 major points, rows 3 and 4 get a minor point and a null
        // major.
        InspectionPoint minorInspection = position < minorDefects.size() ? minorDefects.get(position) : null;
        InspectionPoint majorInspection = position < majorDefects.size() ? majorDefects.get(position) : null;

        holder.bind(minorInspection, majorInspection, position);
    }

    @NonNull
    @Override
    public InspectionPointViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_list_inspection_point3, parent, false);
        return new InspectionPointViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Returns the larger size: 5 minor and 3 major give 5 rows; two empty lists give 0 rows
        // and no binds.
        return (minorDefects.size() > majorDefects.size()) ? minorDefects.size() : majorDefects.size();
    }

    /**
     * Holds one row's widgets. The minor and major halves have identical structures, and each half
     * is driven by the same bind logic using its own point.
     */
    public class InspectionPointViewHolder extends RecyclerView.ViewHolder {

        private AppCompatImageView minorCheckbox, majorCheckbox;
        private LinearLayout llMinor, llReviewMinor, llMajor, llReviewMajor;
        private TextView tvMinor, tvMajor;
        TextView tvMinorRepairMade, tvMinorRepairNotNeed, tvMinorRepairNeed, tvMajorRepairMade, tvMajorRepairNotNeed, tvMajorRepairNeed;
        private ImageView minorRemark, majorRemark, ivPhotoMinor, ivPhotoMajor;


        public InspectionPointViewHolder(View itemView) {
            super(itemView);

            //minor widget
            minorCheckbox = itemView.findViewById(R.id.checkbox_minor);
            llMinor = itemView.findViewById(R.id.ll_minor);
            tvMinor = itemView.findViewById(R.id.tv_minor);
            minorRemark = itemView.findViewById(R.id.ivAddRemarkMinor);
            ivPhotoMinor = itemView.findViewById(R.id.ivPhotoMinor);
            llReviewMinor = itemView.findViewById(R.id.llReviewMinor);
            tvMinorRepairMade = itemView.findViewById(R.id.tvMinorRepairMade);
            tvMinorRepairNotNeed = itemView.findViewById(R.id.tvMinorRepairNotNeed);
            tvMinorRepairNeed = itemView.findViewById(R.id.tvMinorRepairNeed);

            //major widget
            majorCheckbox = itemView.findViewById(R.id.checkbox_major);
            llMajor = itemView.findViewById(R.id.ll_major);
            tvMajor = itemView.findViewById(R.id.tv_major);
            majorRemark = itemView.findViewById(R.id.ivAddRemarkMajor);
            ivPhotoMajor = itemView.findViewById(R.id.ivPhotoMajor);
            llReviewMajor = itemView.findViewById(R.id.llReviewMajor);
            tvMajorRepairMade = itemView.findViewById(R.id.tvMajorRepairMade);
            tvMajorRepairNotNeed = itemView.findViewById(R.id.tvMajorRepairNotNeed);
            tvMajorRepairNeed = itemView.findViewById(R.id.tvMajorRepairNeed);

        }

        /**
         * Fills the minor half and then the major half with the same rules. The checkbox icon and
         * the review strip depend on whether the point is selected, on the activity's
         * reportProgress, and on the point's load flag. While a point's load flag is true, the
         * status shown comes from the previous stage's review and is copied forward into the
         * current stage's field. Tapping a status view clears the flag, so later binds read the
         * current stage's own value. Click listeners are attached on every bind and capture the
         * point and position of that bind.
         */
        public void bind(InspectionPoint minorInspection, InspectionPoint majorInspection, int position) {
            //minor
            if (minorInspection != null) {
                // Holders are recycled, so any highlight left from a previously bound point is
                // cleared before this point's status is applied.
                resetTextView(tvMinorRepairNeed,tvMinorRepairMade,tvMinorRepairNotNeed);
                int selected;
                minorCheckbox.setVisibility(View.VISIBLE);
                tvMinor.setVisibility(View.VISIBLE);
                // A resource id of -1 means the label is free text stored on the point; any other
                // value is looked up as a string resource through the captured context.
                String text = minorInspection.getResourceId() != -1 ? context.getString(minorInspection.getResourceId()) : minorInspection.getResourceText();
                tvMinor.setText(text);
                // Only selected points (marked as defects) get a status icon, remark and photo
                // buttons, and possibly a review strip. Unselected points fall to the unchecked
                // branch below.
                if (minorInspection.isSelected()) {
                    if (VsDVIRInspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {
                        // During the mechanic stage, a freshly loaded point shows the driver's
                        // status and then adopts it as the mechanic's. Example: the load flag is
                        // true and the driver status is REPAIR_MADE, so the icon turns green and
                        // the mechanic status becomes REPAIR_MADE. After a tap clears the flag,
                        // the mechanic status is read directly.
                        selected = minorInspection.isLoad() ? minorInspection.getDriverReviewSelected() : minorInspection.getMechanicReviewSelected();
                        if (selected == DVIRDefectsStatus.REPAIR_MADE.ordinal()) {
                            minorCheckbox.setImageResource(R.drawable.ic_vs_defect_ok_green);
                        } else if (selected == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal()) {
                            minorCheckbox.setImageResource(R.drawable.ic_vs_defect_not_need_repair);
                        } else {
                            minorCheckbox.setImageResource(R.drawable.ic_vs_defect_need_repair);
                        }
                        // Copying only while load is true seeds the mechanic field once, without
                        // overwriting a choice the mechanic has already made.
                        if (minorInspection.isLoad()) {
                            minorInspection.setMechanicReviewSelected(selected);
                        }
                    } else if (VsDVIRInspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode()) {
                        // In the other-certifier stage, the value shown is inherited from the
                        // mechanic's review while loading, and otherwise comes from the other
                        // reviewer's own field.
                        selected = minorInspection.isLoad() ? minorInspection.getMechanicReviewSelected() : minorInspection.getOtherReviewSelected();
                        if (selected == DVIRDefectsStatus.REPAIR_MADE.ordinal()) {
                            minorCheckbox.setImageResource(R.drawable.ic_vs_defect_ok_green);
                        } else if (selected == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal()) {
                            minorCheckbox.setImageResource(R.drawable.ic_vs_defect_not_need_repair);
                        } else {
                            minorCheckbox.setImageResource(R.drawable.ic_vs_defect_need_repair);
                        }
                        // When the activity's notMechanicReview flag is set, the driver's status
                        // is copied into both the other and the mechanic fields. Otherwise only
                        // the other field receives the inherited mechanic value.
                        if (minorInspection.isLoad()) {
                            if (VsDVIRInspectionActivity.notMechanicReview) {
                                int item = minorInspection.getDriverReviewSelected();
                                minorInspection.setOtherReviewSelected(item);
                                minorInspection.setMechanicReviewSelected(item);
                            } else {
                                minorInspection.setOtherReviewSelected(selected);
                            }

                        }
                    } else {
                        // In any other progress stage, a selected point always shows the
                        // repair-needed icon, whatever its stored review values are.
                        minorCheckbox.setImageResource(R.drawable.ic_vs_defect_need_repair);
                        if (minorInspection.isLoad()) {
                            selected = minorInspection.getDriverReviewSelected();
                            if (VsDVIRInspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode())
                                minorInspection.setMechanicReviewSelected(selected);
                            else if (VsDVIRInspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode()) {
                                minorInspection.setOtherReviewSelected(minorInspection.getDriverReviewSelected());
                                if (VsDVIRInspectionActivity.notMechanicReview)
                                    minorInspection.setMechanicReviewSelected(minorInspection.getDriverReviewSelected());
                            }
                        }
                    }


                    // The remark button appears for every selected point, while the photo button
                    // also depends on the active driver's setting; with no active driver the photo
                    // button stays visible.
                    minorRemark.setVisibility(View.VISIBLE);
                    // Hide the photo button when the active driver has DVIR photos disabled
                    if (MySingleton.getInstance().getActiveDriver() != null && MySingleton.getInstance().getActiveDriver().getTakeDVIRPhotoEnabled() == 0) {
                        ivPhotoMinor.setVisibility(View.INVISIBLE);
                    } else {
                        ivPhotoMinor.setVisibility(View.VISIBLE);
                    }

                    // The review strip with its three status views is shown only for points
                    // flagged as part of a review report.
                    if (!minorInspection.isReviewReport()) {
                        llReviewMinor.setVisibility(View.GONE);
                    } else {
                        llReviewMinor.setVisibility(View.VISIBLE);
                        // The starting value covers inspector codes outside 1 to 4, which leave
                        // the switch without matching a case. Codes 1 and 2 also resolve to
                        // REPAIR_NEED.
                        selected = DVIRDefectsStatus.REPAIR_NEED.ordinal();
                        switch (minorInspection.getInspector()) {
                            case 1:
                                selected = DVIRDefectsStatus.REPAIR_NEED.ordinal();
                                break;
                            case 2:
                                selected = DVIRDefectsStatus.REPAIR_NEED.ordinal();
                                break;
                            case 3:
                                // Inspector 3 reads the same source as the mechanic-stage icon
                                // above: the driver value while loading, and the mechanic value
                                // after that.
                                selected = minorInspection.isLoad() ? minorInspection.getDriverReviewSelected() : minorInspection.getMechanicReviewSelected();
                                break;
                            case 4:
                                // Inspector 4 reads the other reviewer's value once loading is
                                // done, and the mechanic's value while still loading.
                                selected = !minorInspection.isLoad() ? minorInspection.getOtherReviewSelected() : minorInspection.getMechanicReviewSelected();
                                break;
                        }

                        // The strip highlight uses the value resolved from the inspector code,
                        // which can differ from the value used for the checkbox icon above.
                        changeTextView(tvMinorRepairNeed,tvMinorRepairMade,tvMinorRepairNotNeed, selected);
                    }


                } else {
                    // An unselected point shows the unchecked icon and hides its remark, photo and
                    // review controls, so a recycled row does not keep a defect's controls
                    // visible.
                    minorCheckbox.setImageResource(R.drawable.ic_vs_defect_unchecked);
                    minorRemark.setVisibility(View.INVISIBLE);
                    ivPhotoMinor.setVisibility(View.INVISIBLE);
                    llReviewMinor.setVisibility(View.GONE);
                    resetTextView(tvMinorRepairNeed,tvMinorRepairMade,tvMinorRepairNotNeed);

                }
                // The row toggle is attached only while there is no current report or its progress
                // code is below the mechanic-certified code. Once a report reaches that stage, the
                // driver's defect selection can no longer be flipped from this row.
                ReportService item = VsDVIRInspectionActivity.item;
                if (item == null || item.getReportProgress() < DVIRProgress.CERTIFIED_BY_MECHANIC.getCode())
                    // Selection can only be toggled before the report is certified by a mechanic
                    llMinor.setOnClickListener(view -> {
                        // Toggling also resets the driver review: a newly selected point starts at
                        // REPAIR_NEED and a deselected one goes back to UNKNOWN. The point is then
                        // saved and the listener is notified.
                        minorInspection.setSelected(!minorInspection.isSelected());
                        int reviewStatus = minorInspection.isSelected() ? DVIRDefectsStatus.REPAIR_NEED.ordinal() : DVIRDefectsStatus.UNKNOWN.ordinal();
                        minorInspection.setDriverReviewSelected(reviewStatus);
                        inspectionData.updateInspectionPoint(minorInspection);
                        listener.OnChangedItem();
                        // Deselecting a defect discards any remark typed for it; an empty remark
                        // is left untouched.
                        if (!minorInspection.isSelected()) {
                            if (minorInspection.getRemark().length() > 0) {
                                minorInspection.setRemark("");
                            }
                        }
                    });
                // The remark and photo clicks pass the row position captured at bind time,
                // together with the point, so the listener can tell which row asked.
                minorRemark.setOnClickListener(view -> listener.OnChangedItemRemark(minorInspection, position));
                ivPhotoMinor.setOnClickListener(view -> listener.OnChangedItemPicture(minorInspection, position));
                // Each of the three status views follows the same sequence: it highlights itself
                // and writes the status into the field of the current stage. In the
                // other-certifier stage it also writes the mechanic field when notMechanicReview
                // is set. It then clears the load flag, saves the point, updates the icon and
                // notifies the listener.
                tvMinorRepairMade.setOnClickListener(view -> {
                    changeTextView(tvMinorRepairNeed,tvMinorRepairMade,tvMinorRepairNotNeed, DVIRDefectsStatus.REPAIR_MADE.ordinal());
                    if (VsDVIRInspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode())
                        minorInspection.setMechanicReviewSelected(DVIRDefectsStatus.REPAIR_MADE.ordinal());
                    else if (VsDVIRInspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode()) {
                        minorInspection.setOtherReviewSelected(DVIRDefectsStatus.REPAIR_MADE.ordinal());
                        if (VsDVIRInspectionActivity.notMechanicReview)
                            minorInspection.setMechanicReviewSelected(DVIRDefectsStatus.REPAIR_MADE.ordinal());
                    }
                    // Clearing the load flag stops later binds from copying the previous stage's
                    // value over the choice just made.
                    minorInspection.setLoad(false);
                    inspectionData.updateInspectionPoint(minorInspection);
                    minorCheckbox.setImageResource(R.drawable.ic_vs_defect_ok_green);
                    listener.OnChangedItem();
                });
                // Marks the defect as needing no repair, using the same stage-dependent writes as
                // the repair-made view.
                tvMinorRepairNotNeed.setOnClickListener(view -> {
                    changeTextView(tvMinorRepairNeed,tvMinorRepairMade,tvMinorRepairNotNeed, DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal());
                    if (VsDVIRInspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode())
                        minorInspection.setMechanicReviewSelected(DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal());
                    else if (VsDVIRInspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode()) {
                        minorInspection.setOtherReviewSelected(DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal());
                        if (VsDVIRInspectionActivity.notMechanicReview)
                            minorInspection.setMechanicReviewSelected(DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal());
                    }
                    minorInspection.setLoad(false);
                    inspectionData.updateInspectionPoint(minorInspection);
                    minorCheckbox.setImageResource(R.drawable.ic_vs_defect_not_need_repair);
                    listener.OnChangedItem();
                });
                // Marks the defect as still needing repair, using the same stage-dependent writes
                // as the other two status views.
                tvMinorRepairNeed.setOnClickListener(view -> {
                    changeTextView(tvMinorRepairNeed,tvMinorRepairMade,tvMinorRepairNotNeed, DVIRDefectsStatus.REPAIR_NEED.ordinal());
                    if (VsDVIRInspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode())
                        minorInspection.setMechanicReviewSelected(DVIRDefectsStatus.REPAIR_NEED.ordinal());
                    else if (VsDVIRInspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode()) {
                        minorInspection.setOtherReviewSelected(DVIRDefectsStatus.REPAIR_NEED.ordinal());
                        if (VsDVIRInspectionActivity.notMechanicReview)
                            minorInspection.setMechanicReviewSelected(DVIRDefectsStatus.REPAIR_NEED.ordinal());
                    }
                    minorInspection.setLoad(false);
                    inspectionData.updateInspectionPoint(minorInspection);
                    minorCheckbox.setImageResource(R.drawable.ic_vs_defect_need_repair);
                    listener.OnChangedItem();
                });


            } else {
                // With no minor point at this position, the checkbox, label, icons and review strip
                // are hidden and the row click is cleared.
                minorCheckbox.setVisibility(View.GONE);
                tvMinor.setVisibility(View.GONE);
                llReviewMinor.setVisibility(View.GONE);
                minorRemark.setVisibility(View.INVISIBLE);
                ivPhotoMinor.setVisibility(View.INVISIBLE);
                llMinor.setOnClickListener(null);
            }
            // The major half repeats the minor rules exactly, applied to the major point and major
            // widgets.
            if (majorInspection != null) {
                resetTextView(tvMajorRepairNeed,tvMajorRepairMade,tvMajorRepairNotNeed);
                int selected;
                majorCheckbox.setVisibility(View.VISIBLE);
                tvMajor.setVisibility(View.VISIBLE);
                String text = majorInspection.getResourceId() != -1 ? context.getString(majorInspection.getResourceId()) : majorInspection.getResourceText();
                tvMajor.setText(text);
                // The icon choice and load-flag copying here match the minor half: the mechanic
                // stage inherits from the driver, the other stage inherits from the mechanic, and
                // any other stage shows repair needed.
                if (majorInspection.isSelected()) {
                    if (VsDVIRInspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {
                        selected = majorInspection.isLoad() ? majorInspection.getDriverReviewSelected() : majorInspection.getMechanicReviewSelected();
                        if (selected == DVIRDefectsStatus.REPAIR_MADE.ordinal()) {
                            majorCheckbox.setImageResource(R.drawable.ic_vs_defect_ok_green);
                        } else if (selected == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal()) {
                            majorCheckbox.setImageResource(R.drawable.ic_vs_defect_not_need_repair);
                        } else {
                            majorCheckbox.setImageResource(R.drawable.ic_vs_defect_need_repair);
                        }
                        if (majorInspection.isLoad()) {
                            majorInspection.setMechanicReviewSelected(selected);
                        }
                    } else if (VsDVIRInspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode()) {
                        selected = majorInspection.isLoad() ? majorInspection.getMechanicReviewSelected() : majorInspection.getOtherReviewSelected();
                        if (selected == DVIRDefectsStatus.REPAIR_MADE.ordinal()) {
                            majorCheckbox.setImageResource(R.drawable.ic_vs_defect_ok_green);
                        } else if (selected == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal()) {
                            majorCheckbox.setImageResource(R.drawable.ic_vs_defect_not_need_repair);
                        } else {
                            majorCheckbox.setImageResource(R.drawable.ic_vs_defect_need_repair);
                        }
                        // With notMechanicReview set, the driver's status fills both the mechanic
                        // and other fields; the write order makes no difference because both
                        // receive the same value.
                        if (majorInspection.isLoad()) {
                            if (VsDVIRInspectionActivity.notMechanicReview) {
                                int item = majorInspection.getDriverReviewSelected();
                                majorInspection.setMechanicReviewSelected(item);
                                majorInspection.setOtherReviewSelected(item);
                            } else {
                                majorInspection.setOtherReviewSelected(selected);
                            }
                        }
                    } else {
                        // As in the minor half, any progress stage other than the two certified
                        // stages always shows the repair-needed icon for a selected major point.
                        majorCheckbox.setImageResource(R.drawable.ic_vs_defect_need_repair);
                        if (majorInspection.isLoad()) {
                            selected = majorInspection.getDriverReviewSelected();
                            if (VsDVIRInspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode())
                                majorInspection.setMechanicReviewSelected(selected);
                            else if (VsDVIRInspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode()) {
                                majorInspection.setOtherReviewSelected(majorInspection.getDriverReviewSelected());
                                if (VsDVIRInspectionActivity.notMechanicReview)
                                    majorInspection.setMechanicReviewSelected(majorInspection.getDriverReviewSelected());
                            }
                        }
                    }
                    // The remark button shows for every selected major point; the photo button is
                    // hidden only when an active driver exists and has DVIR photos turned off.
                    majorRemark.setVisibility(View.VISIBLE);

                    // Hide the photo button when the active driver has DVIR photos disabled
                    if (MySingleton.getInstance().getActiveDriver() != null && MySingleton.getInstance().getActiveDriver().getTakeDVIRPhotoEnabled() == 0) {
                        ivPhotoMajor.setVisibility(View.INVISIBLE);
                    } else {
                        ivPhotoMajor.setVisibility(View.VISIBLE);
                    }

                    if (!majorInspection.isReviewReport()) {
                        llReviewMajor.setVisibility(View.GONE);
                    } else {
                        llReviewMajor.setVisibility(View.VISIBLE);

                        selected = DVIRDefectsStatus.REPAIR_NEED.ordinal();

                        // The inspector code is resolved the same way as for minor points: 1, 2
                        // and unknown codes give REPAIR_NEED, 3 reads the driver or mechanic
                        // value, and 4 reads the other or mechanic value.
                        switch (majorInspection.getInspector()) {
                            case 1:
                                selected = DVIRDefectsStatus.REPAIR_NEED.ordinal();
                                break;
                            case 2:
                                selected = DVIRDefectsStatus.REPAIR_NEED.ordinal();
                                break;
                            case 3:
                                selected = majorInspection.isLoad() ? majorInspection.getDriverReviewSelected() : majorInspection.getMechanicReviewSelected();
                                break;
                            case 4:
                                selected = !majorInspection.isLoad() ? majorInspection.getOtherReviewSelected() : majorInspection.getMechanicReviewSelected();
                                break;
                        }

                        changeTextView(tvMajorRepairNeed,tvMajorRepairMade,tvMajorRepairNotNeed, selected);
                    }

                } else {
                    // An unselected major point hides its remark, photo and review controls and
                    // clears the strip highlight, just like an unselected minor point.
                    majorCheckbox.setImageResource(R.drawable.ic_vs_defect_unchecked);
                    majorRemark.setVisibility(View.INVISIBLE);
                    ivPhotoMajor.setVisibility(View.INVISIBLE);
                    llReviewMajor.setVisibility(View.GONE);
                    resetTextView(tvMajorRepairNeed,tvMajorRepairMade,tvMajorRepairNotNeed);
                }

                // The same progress check as the minor row limits toggling of the major defect
                // selection to reports that the mechanic has not yet certified.
                ReportService item = VsDVIRInspectionActivity.item;
                if (item == null || item.getReportProgress() < DVIRProgress.CERTIFIED_BY_MECHANIC.getCode())
                    // Selection can only be toggled before the report is certified by a mechanic
                    llMajor.setOnClickListener(view -> {
                        // Toggling resets the driver review to REPAIR_NEED or UNKNOWN, saves the
                        // point, notifies the listener, and drops any remark when the point is
                        // deselected.
                        majorInspection.setSelected(!majorInspection.isSelected());
                        int reviewStatus = majorInspection.isSelected() ? DVIRDefectsStatus.REPAIR_NEED.ordinal() : DVIRDefectsStatus.UNKNOWN.ordinal();
                        majorInspection.setDriverReviewSelected(reviewStatus);
                        inspectionData.updateInspectionPoint(majorInspection);
                        listener.OnChangedItem();
                        if (!majorInspection.isSelected()) {
                            if (majorInspection.getRemark().length() > 0) {
                                majorInspection.setRemark("");
                            }
                        }
                    });

                // These clicks send the major point and this bind's position, so the listener can
                // tell which row and which column asked.
                majorRemark.setOnClickListener(view -> listener.OnChangedItemRemark(majorInspection, position));
                ivPhotoMajor.setOnClickListener(view -> listener.OnChangedItemPicture(majorInspection, position));
                // Marks the major defect as repaired. It writes the stage field, also the mechanic
                // field under notMechanicReview in the other stage, then clears the load flag,
                // saves the point and shows the green icon.
                tvMajorRepairMade.setOnClickListener(view -> {
                    changeTextView(tvMajorRepairNeed,tvMajorRepairMade,tvMajorRepairNotNeed, DVIRDefectsStatus.REPAIR_MADE.ordinal());
                    if (VsDVIRInspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode())
                        majorInspection.setMechanicReviewSelected(DVIRDefectsStatus.REPAIR_MADE.ordinal());
                    else if (VsDVIRInspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode()) {
                        majorInspection.setOtherReviewSelected(DVIRDefectsStatus.REPAIR_MADE.ordinal());
                        if (VsDVIRInspectionActivity.notMechanicReview)
                            majorInspection.setMechanicReviewSelected(DVIRDefectsStatus.REPAIR_MADE.ordinal());
                    }
                    // Clearing the load flag here makes later binds read the stage's own value
                    // instead of the inherited one.
                    majorInspection.setLoad(false);
                    inspectionData.updateInspectionPoint(majorInspection);
                    majorCheckbox.setImageResource(R.drawable.ic_vs_defect_ok_green);
                    listener.OnChangedItem();
                });
                tvMajorRepairNotNeed.setOnClickListener(view -> {
                    changeTextView(tvMajorRepairNeed,tvMajorRepairMade,tvMajorRepairNotNeed, DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal());
                    if (VsDVIRInspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode())
                        majorInspection.setMechanicReviewSelected(DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal());
                    else if (VsDVIRInspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode()) {
                        majorInspection.setOtherReviewSelected(DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal());
                        if (VsDVIRInspectionActivity.notMechanicReview)
                            majorInspection.setMechanicReviewSelected(DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal());
                    }
                    majorInspection.setLoad(false);
                    inspectionData.updateInspectionPoint(majorInspection);
                    majorCheckbox.setImageResource(R.drawable.ic_vs_defect_not_need_repair);
                    listener.OnChangedItem();
                });
                // Marks the major defect as still needing repair, with the same stage-dependent
                // writes and save order as the other two status views.
                tvMajorRepairNeed.setOnClickListener(view -> {
                    changeTextView(tvMajorRepairNeed,tvMajorRepairMade,tvMajorRepairNotNeed, DVIRDefectsStatus.REPAIR_NEED.ordinal());
                    if (VsDVIRInspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode())
                        majorInspection.setMechanicReviewSelected(DVIRDefectsStatus.REPAIR_NEED.ordinal());
                    else if (VsDVIRInspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode()) {
                        majorInspection.setOtherReviewSelected(DVIRDefectsStatus.REPAIR_NEED.ordinal());
                        if (VsDVIRInspectionActivity.notMechanicReview)
                            majorInspection.setMechanicReviewSelected(DVIRDefectsStatus.REPAIR_NEED.ordinal());
                    }
                    majorInspection.setLoad(false);
                    inspectionData.updateInspectionPoint(majorInspection);
                    majorCheckbox.setImageResource(R.drawable.ic_vs_defect_need_repair);
                    listener.OnChangedItem();
                });
            } else {
                // With no major point at this position, its checkbox, label, icons and review
                // strip are hidden and the row click is cleared.
                majorCheckbox.setVisibility(View.GONE);
                tvMajor.setVisibility(View.GONE);
                llReviewMajor.setVisibility(View.GONE);
                majorRemark.setVisibility(View.INVISIBLE);
                ivPhotoMajor.setVisibility(View.INVISIBLE);
                llMajor.setOnClickListener(null);
            }

        }

        // Highlights the view matching the given status ordinal and clears the others
        @SuppressLint("UseCompatLoadingForDrawables")
        public void changeTextView(TextView tvMinorRepairNeed, TextView tvMinorRepairMade, TextView tvMinorRepairNotNeed, int selected) {
            // The switch works on raw ordinals, so it depends on DVIRDefectsStatus keeping its
            // constant order. Ordinals 0 and 3 both give the repair-needed view the red
            // background, 1 highlights repair made in green, and 2 highlights not needed in
            // yellow.
            switch (selected){
                case 0:
                    tvMinorRepairNeed.setBackground(context.getDrawable(R.drawable.red_style));
                    tvMinorRepairMade.setBackground(null);
                    tvMinorRepairNotNeed.setBackground(null);
                    break;
                case 1:
                    tvMinorRepairMade.setBackground(context.getDrawable(R.drawable.green_style));
                    tvMinorRepairNeed.setBackground(null);
                    tvMinorRepairNotNeed.setBackground(null);
                    break;
                case 2:
                    tvMinorRepairNotNeed.setBackground(context.getDrawable(R.drawable.yellow_style));
                    tvMinorRepairNeed.setBackground(null);
                    tvMinorRepairMade.setBackground(null);
                    break;
                case 3:
                    tvMinorRepairNeed.setBackground(context.getDrawable(R.drawable.red_style));
                    tvMinorRepairMade.setBackground(null);
                    tvMinorRepairNotNeed.setBackground(null);
                    break;
                // Any other ordinal leaves all three backgrounds as they were, so callers that
                // need a clean strip must call resetTextView first.
                default: break;
            }
        }
        /**
         * Removes the background from all three status views. bind uses it at the start of each
         * filled half and for unselected points, so a recycled row shows no stale highlight.
         */
        public void resetTextView(TextView tvMinorRepairNeed, TextView tvMinorRepairMade, TextView tvMinorRepairNotNeed) {
            tvMinorRepairNeed.setBackground(null);
            tvMinorRepairMade.setBackground(null);
            tvMinorRepairNotNeed.setBackground(null);
        }
    }

    /**
     * Returns the callback set through setListener, or null if none has been set yet.
     */
    public IUpdateItemInspectionPoint getListener() {
        return listener;
    }

    /**
     * Must be called before the user can interact with the list, because every click handler in
     * bind calls this listener directly.
     */
    public void setListener(IUpdateItemInspectionPoint listener) {
        this.listener = listener;
    }
}
