/*
 * Shows a two-column checklist of inspection points in a RecyclerView, pairing the minor and major
 * lists by index so that row n holds minor point n beside major point n, with a side left empty
 * when its list is shorter. Binding reads each point's review-status fields and also writes to
 * them. The static report progress, mechanic-review flag and current item held by
 * InspectionActivity decide which stage's field is shown and which earlier value is copied
 * forward. Taps toggle a point's selection or set its repair status, push the changed point into
 * the shared InspectionData and then notify the listener given to setListener, which also receives
 * remark and photo requests with the row position. The context captured in onCreateViewHolder is
 * used by bind and changeTextView, so holders must be created before they are bound, which
 * RecyclerView does.
 */
package apollo.hos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.InspectionActivity;
import apollo.hos.R;

import interfaces.IUpdateItemInspectionPoint;

import java.util.List;

import modelClasses.dvir.DVIRDefectsStatus;
import modelClasses.dvir.DVIRProgress;
import modelClasses.dvir.InspectionData;
import modelClasses.dvir.InspectionPoint;

import utils.MySingleton;

/**
 * Keeps the caller's list references rather than copies, so getItemCount and onBindViewHolder
 * always read the lists as they are at that moment, and changes appear once the RecyclerView is
 * told to refresh.
 */
public class InspectionPointAdapter extends RecyclerView.Adapter<InspectionPointAdapter.InspectionPointViewHolder> {

    /**
     * Indexed in parallel with majorDefects; either list may be shorter than the other, but
     * neither may be null, because both sizes are read without a check.
     */
    private List<InspectionPoint> minorDefects;
    private List<InspectionPoint> majorDefects;
    /**
     * Taken from the parent in onCreateViewHolder and used by the holders to resolve string and
     * drawable resources; it stays null until the first holder is created.
     */
    private Context context;
    /**
     * Receives, through updateInspectionPoint, every point that a tap in any row changes.
     */
    private InspectionData inspectionData;
    /**
     * Called from the click handlers with no null check, so it must be set before the user can tap
     * anything in a row.
     */
    private IUpdateItemInspectionPoint listener;

    /**
     * Stores the three references as given; the listener is supplied separately through
     * setListener.
     */
    public InspectionPointAdapter(List<InspectionPoint> minorDefects, List<InspectionPoint> majorDefects, InspectionData inspectionData) {
        this.minorDefects = minorDefects;
        this.majorDefects = majorDefects;
        this.inspectionData = inspectionData;
    }

    // Create new views (invoked by the layout manager)
    @Override
    @NonNull
    public InspectionPointViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup,
                                                        int viewType) {
        // Create a new view.
        this.context = viewGroup.getContext();
        // Inflated with attachToRoot false because RecyclerView attaches the row view itself; the
        // holder then looks up all child views once.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_list_inspection_point3, viewGroup, false);

        return new InspectionPointViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(@NonNull InspectionPointViewHolder holder, final int position) {
        // A side is null once the position passes the end of its list. Example: with 5 minor and 3
        // major points, positions 3 and 4 bind a minor point with a null major point, so only the
        // minor column is drawn in those rows.
        holder.bind(position < minorDefects.size() ? minorDefects.get(position) : null,
                position < majorDefects.size() ? majorDefects.get(position) : null, position);
    }

    // Return the size of the larger of the two lists (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Example: sizes 5 and 3 give 5 rows, equal sizes give that size, and two empty lists give
        // 0 rows.
        return minorDefects.size() > majorDefects.size() ? minorDefects.size() : majorDefects.size();
    }

    public IUpdateItemInspectionPoint getListener() {
        return listener;
    }

    /**
     * The handlers read this adapter field when clicked, not when bound, so replacing the listener
     * redirects clicks in rows that are already on screen.
     */
    public void setListener(IUpdateItemInspectionPoint listener) {
        this.listener = listener;
    }

    /**
     * Caches one row's views for both sides; bind sets the icon, visibility and handlers of the
     * side it draws on every call, because a holder is reused for other positions.
     */
    public class InspectionPointViewHolder extends RecyclerView.ViewHolder{

        private TextView tvMinor;
        private TextView tvMajor;
        private ImageView minorCheckbox;
        private ImageView majorCheckbox;
        private LinearLayout llMinor;
        private LinearLayout llMajor;
        private ImageView minorRemark;
        private ImageView majorRemark;
        private ImageView ivPhotoMinor;
        private ImageView ivPhotoMajor;

        /**
         * The review row offers three choices per side, repair needed, repair made and repair not
         * needed, which changeTextView highlights and whose click handlers store the matching
         * status.
         */
        private LinearLayout llReviewMinor;
        TextView tvMinorRepairNeed;
        TextView tvMinorRepairMade;
        TextView tvMinorRepairNotNeed;

        private LinearLayout llReviewMajor;
        TextView tvMajorRepairNeed;
        TextView tvMajorRepairMade;
        TextView tvMajorRepairNotNeed;

        /**
         * Each lookup returns null if the id is missing from item_list_inspection_point3, so the
         * layout must define all of these ids.
         */
        public InspectionPointViewHolder(View view) {
            super(view);
            minorCheckbox = view.findViewById(R.id.checkbox_minor);
            majorCheckbox = view.findViewById(R.id.checkbox_major);
            llMinor = view.findViewById(R.id.ll_minor);
            llMajor = view.findViewById(R.id.ll_major);
            tvMinor = (TextView) view.findViewById(R.id.tv_minor);
            tvMajor = (TextView) view.findViewById(R.id.tv_major);
            minorRemark = view.findViewById(R.id.ivAddRemarkMinor);
            majorRemark = view.findViewById(R.id.ivAddRemarkMajor);
            ivPhotoMinor = view.findViewById(R.id.ivPhotoMinor);
            ivPhotoMajor = view.findViewById(R.id.ivPhotoMajor);
            llReviewMinor = view.findViewById(R.id.llReviewMinor);
            tvMinorRepairMade = view.findViewById(R.id.tvMinorRepairMade);
            tvMinorRepairNotNeed = view.findViewById(R.id.tvMinorRepairNotNeed);
            tvMinorRepairNeed = view.findViewById(R.id.tvMinorRepairNeed);

            llReviewMajor = view.findViewById(R.id.llReviewMajor);
            tvMajorRepairMade = view.findViewById(R.id.tvMajorRepairMade);
            tvMajorRepairNotNeed = view.findViewById(R.id.tvMajorRepairNotNeed);
            tvMajorRepairNeed = view.findViewById(R.id.tvMajorRepairNeed);
        }

        /**
         * Both sides follow the same steps: clear the review highlights, show the label, choose
         * the checkbox icon from the status that fits the report stage, show remark, photo and
         * review controls for selected points, and attach click handlers that capture this point
         * and position. The local status is reused as scratch for both sides.
         */
        public void bind(InspectionPoint inspectionPointMinor, InspectionPoint inspectionPointMajor, int position) {
            int status;

            if (inspectionPointMinor != null) {
                // Cleared first so that a recycled holder never keeps the highlight of the point
                // it showed before.
                resetTextView(tvMinorRepairNeed, tvMinorRepairMade, tvMinorRepairNotNeed);

                minorCheckbox.setVisibility(View.VISIBLE);
                tvMinor.setVisibility(View.VISIBLE);

                // A resource id of -1 marks a point whose label is stored as plain text instead of
                // a string resource.
                tvMinor.setText((inspectionPointMinor.getResourceId() != -1)?context.getString(inspectionPointMinor.getResourceId()):inspectionPointMinor.getResourceText());

                if (inspectionPointMinor.isSelected()) {
                    // At the mechanic stage the icon comes from the driver's status while the
                    // point still holds loaded data, and otherwise from the mechanic's own choice;
                    // loaded data is then copied into the mechanic field so it is filled even if
                    // no button is tapped. Example: isLoad true and a driver status of REPAIR_NEED
                    // give the red icon and set the mechanic status to REPAIR_NEED.
                    if (InspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {
                        status = inspectionPointMinor.isLoad() ? inspectionPointMinor.getDriverReviewSelected() : inspectionPointMinor.getMechanicReviewSelected();
                        if (status == DVIRDefectsStatus.REPAIR_MADE.ordinal())
                            minorCheckbox.setImageResource(R.drawable.defect_ok_green);
                        else if (status == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal())
                            minorCheckbox.setImageResource(R.drawable.defect_not_need_repair_yellow);
                        else
                            minorCheckbox.setImageResource(R.drawable.defect_error_red);
                        if (inspectionPointMinor.isLoad())
                            inspectionPointMinor.setMechanicReviewSelected(status);
                    } else if (InspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode()) {
                        // At the later stage the mechanic's status plays the role the driver's had
                        // above: it is read for loaded data, while the other reviewer's field is
                        // read once the point has been edited.
                        status = inspectionPointMinor.isLoad() ? inspectionPointMinor.getMechanicReviewSelected() : inspectionPointMinor.getOtherReviewSelected();
                        if (status == DVIRDefectsStatus.REPAIR_MADE.ordinal())
                            minorCheckbox.setImageResource(R.drawable.defect_ok_green);
                        else if (status == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal())
                            minorCheckbox.setImageResource(R.drawable.defect_not_need_repair_yellow);
                        else
                            minorCheckbox.setImageResource(R.drawable.defect_error_red);
                        // Without notMechanicReview the mechanic status read above is copied into
                        // the other field; with it, the driver's status is written into both the
                        // other and the mechanic fields.
                        if (inspectionPointMinor.isLoad()) {
                            if (!InspectionActivity.notMechanicReview)
                                inspectionPointMinor.setOtherReviewSelected(status);
                            else {
                                status = inspectionPointMinor.getDriverReviewSelected();
                                inspectionPointMinor.setOtherReviewSelected(status);
                                inspectionPointMinor.setMechanicReviewSelected(status);
                            }
                        }
                    } else {
                        // A selected point shows the red icon whenever the progress matches
                        // neither certification stage.
                        minorCheckbox.setImageResource(R.drawable.defect_error_red);
                        if (inspectionPointMinor.isLoad()) {
                            if (InspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {
                                status = inspectionPointMinor.getDriverReviewSelected();
                                inspectionPointMinor.setMechanicReviewSelected(status);

                            } else if (InspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode()) {
                                status = inspectionPointMinor.getDriverReviewSelected();
                                inspectionPointMinor.setOtherReviewSelected(status);
                                if (InspectionActivity.notMechanicReview) {
                                    status = inspectionPointMinor.getDriverReviewSelected();
                                    inspectionPointMinor.setMechanicReviewSelected(status);
                                }
                            }
                        }
                    }

                    minorRemark.setVisibility(View.VISIBLE);
                    // The photo button is hidden only when an active driver exists and has DVIR
                    // photos turned off; with no active driver it stays visible.
                    if (MySingleton.getInstance().getActiveDriver() != null && MySingleton.getInstance().getActiveDriver().getTakeDVIRPhotoEnabled() == 0) {
                        ivPhotoMinor.setVisibility(View.INVISIBLE);
                    } else {
                        ivPhotoMinor.setVisibility(View.VISIBLE);
                    }

                    // The review row appears only for points flagged as part of a review report;
                    // all other selected points show just the checkbox, remark and photo controls.
                    if (!inspectionPointMinor.isReviewReport()) {
                        llReviewMinor.setVisibility(View.GONE);
                    } else {
                        llReviewMinor.setVisibility(View.VISIBLE);

                        // Inspector values 0, 1, 2 and any value not listed keep REPAIR_NEED.
                        // Value 3 reads the driver status for loaded data and the mechanic's
                        // otherwise, and value 4 reads the mechanic status for loaded data and the
                        // other reviewer's otherwise. Example: inspector 4, isLoad false and an
                        // other status of REPAIR_MADE highlight the Made button.
                        status = DVIRDefectsStatus.REPAIR_NEED.ordinal();
                        switch (inspectionPointMinor.getInspector()) {
                            case 0:
                                break;
                            case 1:
                                status = DVIRDefectsStatus.REPAIR_NEED.ordinal();
                                break;
                            case 2:
                                status = DVIRDefectsStatus.REPAIR_NEED.ordinal();
                                break;
                            case 3:
                                status = inspectionPointMinor.isLoad() ? inspectionPointMinor.getDriverReviewSelected() : inspectionPointMinor.getMechanicReviewSelected();
                                break;
                            case 4:
                                status = !inspectionPointMinor.isLoad() ? inspectionPointMinor.getOtherReviewSelected() : inspectionPointMinor.getMechanicReviewSelected();
                                break;
                        }
                        changeTextView(tvMinorRepairNeed, tvMinorRepairMade, tvMinorRepairNotNeed, status);
                    }

                } else {
                    // An unselected point shows only the empty checkbox; its remark, photo and
                    // review controls are hidden, and the highlights are cleared again so none
                    // carry over.
                    minorCheckbox.setImageResource(R.drawable.defect_not_selected);

                    minorRemark.setVisibility(View.INVISIBLE);
                    ivPhotoMinor.setVisibility(View.INVISIBLE);
                    llReviewMinor.setVisibility(View.GONE);
                    resetTextView(tvMinorRepairNeed, tvMinorRepairMade, tvMinorRepairNotNeed);

                }

                // Selection can be toggled only while there is no current item or its progress is
                // below the mechanic certification code; from that stage on, only the repair
                // buttons change the point, and this binding attaches no toggle handler.
                if (InspectionActivity.item == null || InspectionActivity.item.getReportProgress() < DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {
                    llMinor.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Selecting sets the driver status to REPAIR_NEED and deselecting sets
                            // UNKNOWN, so after a tap the driver status follows the selected flag.
                            inspectionPointMinor.setSelected(!inspectionPointMinor.isSelected());
                            inspectionPointMinor.setDriverReviewSelected((inspectionPointMinor.isSelected()) ? DVIRDefectsStatus.REPAIR_NEED.ordinal() : DVIRDefectsStatus.UNKNOWN.ordinal());
                            inspectionData.updateInspectionPoint(inspectionPointMinor);
                            listener.OnChangedItem();
                            // The remark is cleared only after the update and the notification
                            // have run; getRemark must not return null here.
                            if (!inspectionPointMinor.isSelected() && inspectionPointMinor.getRemark().length() > 0)
                                inspectionPointMinor.setRemark("");
                        }
                    });
                }
                // Remark and photo taps only forward the point and the position captured at bind
                // time; the listener decides what to show.
                minorRemark.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.OnChangedItemRemark(inspectionPointMinor, position);
                    }
                });
                ivPhotoMinor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.OnChangedItemPicture(inspectionPointMinor, position);
                    }
                });

                // Each repair button highlights itself and stores its status in the field of the
                // current stage, and also in the mechanic field when notMechanicReview is set at
                // the later stage. It then clears the load flag, saves the point, sets the icon to
                // match and notifies the listener.
                tvMinorRepairMade.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        changeTextView(tvMinorRepairNeed, tvMinorRepairMade, tvMinorRepairNotNeed, DVIRDefectsStatus.REPAIR_MADE.ordinal());
                        if (InspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {
                            inspectionPointMinor.setMechanicReviewSelected(DVIRDefectsStatus.REPAIR_MADE.ordinal());
                        } else if (InspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode()) {
                            inspectionPointMinor.setOtherReviewSelected(DVIRDefectsStatus.REPAIR_MADE.ordinal());
                            if (InspectionActivity.notMechanicReview)
                                inspectionPointMinor.setMechanicReviewSelected(DVIRDefectsStatus.REPAIR_MADE.ordinal());
                        }
                        // Without this reset, the next bind would read the earlier stage's status
                        // again and write it over the choice just made.
                        inspectionPointMinor.setLoad(false);
                        inspectionData.updateInspectionPoint(inspectionPointMinor);
                        minorCheckbox.setImageResource(R.drawable.defect_ok_green);
                        listener.OnChangedItem();
                    }
                });
                // Same steps as the Made button, with REPAIR_NOT_NEED and the yellow icon.
                tvMinorRepairNotNeed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        changeTextView(tvMinorRepairNeed, tvMinorRepairMade, tvMinorRepairNotNeed, DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal());
                        if (InspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {
                            inspectionPointMinor.setMechanicReviewSelected(DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal());
                        } else if (InspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode()) {
                            inspectionPointMinor.setOtherReviewSelected(DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal());
                            if (InspectionActivity.notMechanicReview)
                                inspectionPointMinor.setMechanicReviewSelected(DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal());
                        }
                        inspectionPointMinor.setLoad(false);
                        inspectionData.updateInspectionPoint(inspectionPointMinor);
                        minorCheckbox.setImageResource(R.drawable.defect_not_need_repair_yellow);
                        listener.OnChangedItem();
                    }
                });
                // Same steps again, with REPAIR_NEED and the red icon.
                tvMinorRepairNeed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        changeTextView(tvMinorRepairNeed, tvMinorRepairMade, tvMinorRepairNotNeed, DVIRDefectsStatus.REPAIR_NEED.ordinal());
                        if (InspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {
                            inspectionPointMinor.setMechanicReviewSelected(DVIRDefectsStatus.REPAIR_NEED.ordinal());
                        } else if (InspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode()) {
                            inspectionPointMinor.setOtherReviewSelected(DVIRDefectsStatus.REPAIR_NEED.ordinal());
                            if (InspectionActivity.notMechanicReview)
                                inspectionPointMinor.setMechanicReviewSelected(DVIRDefectsStatus.REPAIR_NEED.ordinal());
                        }
                        inspectionPointMinor.setLoad(false);
                        inspectionData.updateInspectionPoint(inspectionPointMinor);
                        minorCheckbox.setImageResource(R.drawable.defect_error_red);
                        listener.OnChangedItem();
                    }
                });
            }else{
                // With no minor point for this row, the checkbox, label, buttons and review row are
                // hidden and the row click is cleared.
                minorCheckbox.setVisibility(View.GONE);
                tvMinor.setVisibility(View.GONE);
                llReviewMinor.setVisibility(View.GONE);
                minorRemark.setVisibility(View.INVISIBLE);
                ivPhotoMinor.setVisibility(View.INVISIBLE);
                llMinor.setOnClickListener(null);
            }

            // The major side repeats every step of the minor side, using the major views and the
            // major point.
            if (inspectionPointMajor != null) {
                resetTextView(tvMajorRepairNeed, tvMajorRepairMade, tvMajorRepairNotNeed);

                majorCheckbox.setVisibility(View.VISIBLE);
                tvMajor.setVisibility(View.VISIBLE);

                tvMajor.setText((inspectionPointMajor.getResourceId() != -1)?context.getString(inspectionPointMajor.getResourceId()):inspectionPointMajor.getResourceText());

                if (inspectionPointMajor.isSelected()) {
                    if (InspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {
                        status = inspectionPointMajor.isLoad() ? inspectionPointMajor.getDriverReviewSelected() : inspectionPointMajor.getMechanicReviewSelected();
                        if (status == DVIRDefectsStatus.REPAIR_MADE.ordinal())
                            majorCheckbox.setImageResource(R.drawable.defect_ok_green);
                        else if (status == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal())
                            majorCheckbox.setImageResource(R.drawable.defect_not_need_repair_yellow);
                        else
                            majorCheckbox.setImageResource(R.drawable.defect_error_red);

                        if (inspectionPointMajor.isLoad())
                            inspectionPointMajor.setMechanicReviewSelected(status);
                    } else if (InspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode()) {
                        status = inspectionPointMajor.isLoad() ? inspectionPointMajor.getMechanicReviewSelected() : inspectionPointMajor.getOtherReviewSelected();
                        if (status == DVIRDefectsStatus.REPAIR_MADE.ordinal())
                            majorCheckbox.setImageResource(R.drawable.defect_ok_green);
                        else if (status == DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal())
                            majorCheckbox.setImageResource(R.drawable.defect_not_need_repair_yellow);
                        else
                            majorCheckbox.setImageResource(R.drawable.defect_error_red);
                        // The statements are ordered differently from the minor side but end the
                        // same way: with notMechanicReview both the mechanic and other fields get
                        // the driver status, and without it the other field gets the mechanic
                        // status read above.
                        if (inspectionPointMajor.isLoad()) {
                            if (InspectionActivity.notMechanicReview) {
                                status = inspectionPointMajor.getDriverReviewSelected();
                                inspectionPointMajor.setMechanicReviewSelected(status);
                            }
                            inspectionPointMajor.setOtherReviewSelected(status);
                        }
                    } else {
                        // As on the minor side, a selected point shows red whenever the progress
                        // matches neither certification stage.
                        majorCheckbox.setImageResource(R.drawable.defect_error_red);
                        if (inspectionPointMajor.isLoad()) {
                            if (InspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {
                                status = inspectionPointMajor.getDriverReviewSelected();
                                inspectionPointMajor.setMechanicReviewSelected(status);

                            } else if (InspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode()) {
                                status = inspectionPointMajor.getDriverReviewSelected();
                                inspectionPointMajor.setOtherReviewSelected(status);
                                if (InspectionActivity.notMechanicReview) {
                                    status = inspectionPointMajor.getDriverReviewSelected();
                                    inspectionPointMajor.setMechanicReviewSelected(status);
                                }
                            }
                        }
                    }
                    majorRemark.setVisibility(View.VISIBLE);
                    if (MySingleton.getInstance().getActiveDriver() != null && MySingleton.getInstance().getActiveDriver().getTakeDVIRPhotoEnabled() == 0) {
                        ivPhotoMajor.setVisibility(View.INVISIBLE);
                    } else {
                        ivPhotoMajor.setVisibility(View.VISIBLE);
                    }


                    // The review row uses the same inspector mapping as the minor side, including
                    // REPAIR_NEED for unlisted values.
                    if (!inspectionPointMajor.isReviewReport()) {
                        llReviewMajor.setVisibility(View.GONE);
                    } else {
                        llReviewMajor.setVisibility(View.VISIBLE);

                        status = DVIRDefectsStatus.REPAIR_NEED.ordinal();
                        switch (inspectionPointMajor.getInspector()) {
                            case 0:
                                break;
                            case 1:
                                status = DVIRDefectsStatus.REPAIR_NEED.ordinal();
                                break;
                            case 2:
                                status = DVIRDefectsStatus.REPAIR_NEED.ordinal();
                                break;
                            case 3:
                                status = inspectionPointMajor.isLoad() ? inspectionPointMajor.getDriverReviewSelected() : inspectionPointMajor.getMechanicReviewSelected();
                                break;
                            case 4:
                                status = !inspectionPointMajor.isLoad() ? inspectionPointMajor.getOtherReviewSelected() : inspectionPointMajor.getMechanicReviewSelected();
                                break;
                        }
                        changeTextView(tvMajorRepairNeed, tvMajorRepairMade, tvMajorRepairNotNeed, status);
                    }
                } else {
                    majorCheckbox.setImageResource(R.drawable.defect_not_selected);
                    majorRemark.setVisibility(View.INVISIBLE);
                    ivPhotoMajor.setVisibility(View.INVISIBLE);
                    llReviewMajor.setVisibility(View.GONE);
                    resetTextView(tvMajorRepairNeed, tvMajorRepairMade, tvMajorRepairNotNeed);
                }
                // Same toggle rule as the minor side; this handler and the remark, photo and
                // repair handlers below mirror the minor ones for the major point.
                if (InspectionActivity.item == null || InspectionActivity.item.getReportProgress() < DVIRProgress.CERTIFIED_BY_MECHANIC.getCode()) {
                    llMajor.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            inspectionPointMajor.setSelected(!inspectionPointMajor.isSelected());
                            inspectionPointMajor.setDriverReviewSelected((inspectionPointMajor.isSelected()) ? DVIRDefectsStatus.REPAIR_NEED.ordinal() : DVIRDefectsStatus.UNKNOWN.ordinal());
                            inspectionData.updateInspectionPoint(inspectionPointMajor);
                            listener.OnChangedItem();
                            if (!inspectionPointMajor.isSelected() && inspectionPointMajor.getRemark().length() > 0)
                                inspectionPointMajor.setRemark("");
                        }
                    });
                }
                majorRemark.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.OnChangedItemRemark(inspectionPointMajor, position);
                    }
                });
                ivPhotoMajor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.OnChangedItemPicture(inspectionPointMajor, position);
                    }
                });
                tvMajorRepairMade.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        changeTextView(tvMajorRepairNeed, tvMajorRepairMade, tvMajorRepairNotNeed, DVIRDefectsStatus.REPAIR_MADE.ordinal());
                        if (InspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode())
                            inspectionPointMajor.setMechanicReviewSelected(DVIRDefectsStatus.REPAIR_MADE.ordinal());
                        else if (InspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode()) {
                            inspectionPointMajor.setOtherReviewSelected(DVIRDefectsStatus.REPAIR_MADE.ordinal());
                            if (InspectionActivity.notMechanicReview) {
                                inspectionPointMajor.setMechanicReviewSelected(DVIRDefectsStatus.REPAIR_MADE.ordinal());
                            }
                        }
                        // Cleared for the same reason as on the minor side, so that the next bind
                        // reads this stage's own field.
                        inspectionPointMajor.setLoad(false);
                        inspectionData.updateInspectionPoint(inspectionPointMajor);
                        majorCheckbox.setImageResource(R.drawable.defect_ok_green);
                        listener.OnChangedItem();
                    }
                });
                tvMajorRepairNotNeed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        changeTextView(tvMajorRepairNeed, tvMajorRepairMade, tvMajorRepairNotNeed, DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal());
                        if (InspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode())
                            inspectionPointMajor.setMechanicReviewSelected(DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal());
                        else if (InspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode()) {
                            inspectionPointMajor.setOtherReviewSelected(DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal());
                            if (InspectionActivity.notMechanicReview) {
                                inspectionPointMajor.setMechanicReviewSelected(DVIRDefectsStatus.REPAIR_NOT_NEED.ordinal());
                            }
                        }
                        inspectionPointMajor.setLoad(false);
                        inspectionData.updateInspectionPoint(inspectionPointMajor);
                        majorCheckbox.setImageResource(R.drawable.defect_not_need_repair_yellow);
                        listener.OnChangedItem();
                    }
                });
                tvMajorRepairNeed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        changeTextView(tvMajorRepairNeed, tvMajorRepairMade, tvMajorRepairNotNeed, DVIRDefectsStatus.REPAIR_NEED.ordinal());
                        if (InspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_MECHANIC.getCode())
                            inspectionPointMajor.setMechanicReviewSelected(DVIRDefectsStatus.REPAIR_NEED.ordinal());
                        else if (InspectionActivity.reportProgress == DVIRProgress.CERTIFIED_BY_OTHER.getCode()) {
                            inspectionPointMajor.setOtherReviewSelected(DVIRDefectsStatus.REPAIR_NEED.ordinal());
                            if (InspectionActivity.notMechanicReview) {
                                inspectionPointMajor.setMechanicReviewSelected(DVIRDefectsStatus.REPAIR_NEED.ordinal());
                            }
                        }
                        inspectionPointMajor.setLoad(false);
                        inspectionData.updateInspectionPoint(inspectionPointMajor);
                        majorCheckbox.setImageResource(R.drawable.defect_error_red);
                        listener.OnChangedItem();
                    }
                });
            }else{
                // With no major point for this row, the checkbox, label, buttons and review row are
                // hidden and the row click is cleared.
                majorCheckbox.setVisibility(View.GONE);
                tvMajor.setVisibility(View.GONE);
                llReviewMajor.setVisibility(View.GONE);
                majorRemark.setVisibility(View.INVISIBLE);
                ivPhotoMajor.setVisibility(View.INVISIBLE);
                llMajor.setOnClickListener(null);
            }
        }

        /**
         * Highlights the button that matches reviewStatus and clears the others, comparing raw int
         * values rather than enum constants. Value 1 highlights Made in green, 2 highlights Not
         * Needed in yellow, and 0 and 3 highlight Needed in red. Any other value returns without
         * touching the backgrounds, which in bind leaves them as resetTextView cleared them.
         */
        public void changeTextView(TextView tvNeed, TextView tvMade, TextView tvNotNeed, int reviewStatus) {
            switch (reviewStatus) {
                case 1:
                    tvNeed.setBackground(null);
                    tvMade.setBackground(context.getDrawable(R.drawable.green_style));
                    break;
                // Clears the other two itself and returns, skipping the shared clearing at the
                // end.
                case 2:
                    tvNeed.setBackground(null);
                    tvMade.setBackground(null);
                    tvNotNeed.setBackground(context.getDrawable(R.drawable.yellow_style));
                    return;
                case 0:
                case 3:
                    tvNeed.setBackground(context.getDrawable(R.drawable.red_style));
                    tvMade.setBackground(null);
                    break;
                default:
                    return;
            }
            // Reached only from values 0, 1 and 3, none of which highlight the Not Needed button.
            tvNotNeed.setBackground(null);
        }
        /**
         * Removes every highlight; bind calls it before drawing a point so that a reused holder
         * starts blank.
         */
        public void resetTextView(TextView tvNeed,TextView tvMade,TextView tvNotNeed){
            tvNeed.setBackground(null);
            tvMade.setBackground(null);
            tvNotNeed.setBackground(null);
        }
    }
}
