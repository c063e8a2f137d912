/*
 * Shows a driver's duty events in a RecyclerView. Position 0 always renders as a header row, and
 * each later row shows one event with its end time and elapsed time taken from the neighbouring
 * event. For the first and last real rows, the neighbour comes from EventBL.GetBefore or
 * EventBL.GetAfter rather than from the list. Button visibility depends on the event's status,
 * origin and neighbours, and taps go to an IDelegateLogListOnclick observer, with confirmation
 * dialogs for assigning and removing. setDataNotify inserts the header placeholder at index 0;
 * setDuties does not.
 */
package apollo.hos.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;

import interfaces.IDelegateLogListOnclick;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.event.Event;
import modelClasses.event.EventType;

import utils.MySingleton;
import utils.Utils;

/**
 * Rows are bound by position, so a row's previous and next rows in the list double as its
 * neighbouring events.
 */
public class LogListAdapterNew extends RecyclerView.Adapter<LogListAdapterNew.LogsViewHolder> {

    private Context context;
    private List<Event> duties;
    private IDelegateLogListOnclick observer;
    /**
     * Formats timestamps in the driver's time zone once the constructor sets it, for example
     * "2024-01-05 03:12:40 PM (EST)". Without a driver, the device default zone is used.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a (z)", Locale.US);
    private Driver driver;
    private DriverAcum driverAcum;

    @Override
    public void onBindViewHolder(@NonNull LogsViewHolder holder, int position) {
        Event logsItem = duties.get(position);
        holder.bind(logsItem, position, holder);
    }

    @NonNull
    @Override
    public LogsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            Context context = parent.getContext();
            int layoutIdForListItem = R.layout.list_item_log_new;
            LayoutInflater inflater = LayoutInflater.from(context);
            boolean shouldAttachToParentImmediately = false;
            View view = inflater.inflate(layoutIdForListItem, parent, shouldAttachToParentImmediately);
            LogsViewHolder viewHolder = new LogsViewHolder(view);
            return viewHolder;


    }


    /**
     * The driver may be null, in which case the zone and the accumulator lookup are both skipped.
     */
    public LogListAdapterNew(Context context, List<Event> duties, Driver driver) {
        this.context = context;
        this.duties = duties;
        this.driver = driver;

        if (driver != null) {
            this.dateFormat.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
            this.driverAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
        }
    }

    @Override
    public int getItemCount() {
        // The count includes the header placeholder at index 0 when the list was loaded through
        // setDataNotify.
        return duties.size();
    }


    /**
     * Holds one row's views and fills them for either the header or an event.
     */
    public class LogsViewHolder extends RecyclerView.ViewHolder {
        private final Context context;
        private SimpleDateFormat dateFormat;
        private TextView tvPosition;
        private TextView tvStatus;
        private TextView tvStart;
        private TextView tvEnd;
        private TextView tvTimeElapsed;
        private TextView tvLocation;
        private TextView tvRemark;
        private TextView tvDrivenMilesLabel;
        private TextView tvDrivenMiles;
        private TextView tvCertified;
        private ImageButton btnEditLog;
        private ImageButton btnAddAnnotation;
        private ImageButton btnRemoveEvent;
        private ImageButton btnAssignLog;
        private LinearLayout llBackgroundStatus;
        private LinearLayout llContainer;

        public LogsViewHolder(View itemView) {
            super(itemView);

            this.context = itemView.getContext();
            // Each holder gets its own formatter, set to the driver's zone when a driver is
            // present.
            this.dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a (z)", Locale.US);
            if (driver != null) {
                this.dateFormat.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
            }

            this.tvPosition = itemView.findViewById(R.id.tvPosition);
            this.tvStatus = itemView.findViewById(R.id.tvStatus);
            this.tvStart = itemView.findViewById(R.id.tvStartTime);
            this.tvEnd = itemView.findViewById(R.id.tvEndTime);
            this.tvTimeElapsed = itemView.findViewById(R.id.tvTimeElapsed);
            this.tvLocation = itemView.findViewById(R.id.tvLocation);
            this.tvRemark = itemView.findViewById(R.id.tvRemark);
            this.tvDrivenMilesLabel = itemView.findViewById(R.id.textView6);
            this.tvDrivenMiles = itemView.findViewById(R.id.tvDrivenMiles);
            this.tvCertified = itemView.findViewById(R.id.tvCertified);
            this.btnEditLog = itemView.findViewById(R.id.ivEditLog);
            this.btnAddAnnotation = itemView.findViewById(R.id.ivAddAnnotation);
            this.btnRemoveEvent = itemView.findViewById(R.id.ivRemoveLog);
            this.btnAssignLog = itemView.findViewById(R.id.ivAssignLog);
            this.llBackgroundStatus = itemView.findViewById(R.id.llBackgroundStatus);
            this.llContainer = itemView.findViewById(R.id.llContainer);

            // The assign button starts hidden and is shown only for the driving events chosen in
            // bind.
            btnAssignLog.setVisibility(View.INVISIBLE);

            if (driver != null) {
                // Distance unit code 2 selects the kilometers label; any other code selects miles.
                this.tvDrivenMilesLabel.setText(driver.getDistanceUnitCode() == 2 ? context.getString(R.string.driven_distance, context.getString(R.string.kilometers)) : context.getString(R.string.driven_distance, context.getString(R.string.miles)));

            }
        }

        /**
         * Position 0 fills the header labels. Every other position computes the row's status,
         * times, distance and button visibility from the event and its neighbours, then attaches
         * click listeners that capture this position.
         */
        public void bind(Event event, final int position, LogsViewHolder holder) {
            if (event != null) {
                // Any event object at index 0, including the blank placeholder, is drawn as column
                // headers.
                if (position == 0) {
                    // Headers
                    this.tvPosition.setVisibility(View.INVISIBLE);
                    this.tvStart.setText(context.getString(R.string.start_time));
                    this.tvEnd.setText(context.getString(R.string.end_time));
                    this.tvStatus.setText(context.getString(R.string.status));
                    this.tvLocation.setText(context.getString(R.string.location));
                    this.tvRemark.setText(context.getString(R.string.remark));
                    this.tvTimeElapsed.setText(context.getString(R.string.time_elapsed));
                    this.tvCertified.setText(context.getString(R.string.certified));
                    // Header rows get a tinted container. Event rows clear it, so a recycled
                    // header view does not keep the tint.
                    this.llContainer.setBackground(ContextCompat.getDrawable(context, R.color.statusDisabledColorStart));
                    this.tvStatus.setBackground(null);
                    this.tvStatus.setTypeface(null, Typeface.NORMAL);
                } else {
                    this.tvPosition.setVisibility(View.VISIBLE);
                    // The number shown equals the adapter position, so the first real event is
                    // numbered 1.
                    this.tvPosition.setText(String.valueOf(position));

                    this.llContainer.setBackground(null);

                    // Current duty event
                    String status = EventBL.GetNewDutyStatus(event);
                    // Event timestamps are in seconds, and Date takes milliseconds. For example,
                    // 1,000 s becomes 1,000,000 ms.
                    String startTimeStr = this.dateFormat.format(new Date(event.getTimestamp() * 1000L));
                    this.btnRemoveEvent.setVisibility(View.VISIBLE);
                    this.btnEditLog.setVisibility(View.VISIBLE);
                    this.btnAddAnnotation.setVisibility(View.VISIBLE);

                    this.tvDrivenMilesLabel.setVisibility(View.VISIBLE);
                    this.tvDrivenMiles.setVisibility(View.VISIBLE);

                    Event firstEvent = null;
                    Event lastEvent = null;
                    String endTimeStr = "";
                    String elapsedTimeStr = "";

                    // Previous event
                    if (position == 1) {
                        // Position 1 is the first real event, because index 0 is the header. Its
                        // predecessor is looked up by driver id and timestamp, and may be null.
                        firstEvent = EventBL.GetBefore(event.getHosDriverId(), event.getTimestamp());
                    } else {
                        // From position 2 on, the previous row holds the previous event.
                        firstEvent = duties.get(position - 1);
                    }
                    String firstStatus = EventBL.GetNewDutyStatus(firstEvent);

                    // Next event
                    if (position < duties.size() - 1) {
                        lastEvent = duties.get(position + 1);
                    } else {
                        lastEvent = EventBL.GetAfter(event.getHosDriverId(), event.getTimestamp());
                    }
                    String lastStatus = EventBL.GetNewDutyStatus(lastEvent);

                    // Validate if event is the current duty
                    if (lastEvent != null) {
                        endTimeStr = this.dateFormat.format(new Date(1000L * lastEvent.getTimestamp()));
                        // Elapsed time runs from this event's start to the next event's start,
                        // shown with "h " and "m" as unit suffixes.
                        elapsedTimeStr = Utils.FormatDateToString(event.getTimestamp(), lastEvent.getTimestamp(), "h ", "m");

                        // Driven miles
                        boolean isDriving = "D".equals(status) || "PU".equals(status) || "YM".equals(status);
                        if (isDriving && lastEvent.getDrivenMiles() > 0) {
                            double drivenMiles = lastEvent.getDrivenMiles();

                            // With unit code 2, miles are converted and the label switches to
                            // kilometers. The value is then rounded, so 12.4 miles shown in miles
                            // gives 12.
                            if (driver != null && driver.getDistanceUnitCode() == 2) {
                                drivenMiles = Utils.ConvertMilesToKm(drivenMiles);
                                this.tvDrivenMilesLabel.setText(context.getString(R.string.driven_distance, context.getString(R.string.kilometers)));
                            } else {
                                this.tvDrivenMilesLabel.setText(context.getString(R.string.driven_distance, context.getString(R.string.miles)));
                            }

                            long drivenMilesRounded = Math.round(drivenMiles);

                            this.tvDrivenMilesLabel.setVisibility(View.VISIBLE);
                            this.tvDrivenMiles.setText(String.valueOf(drivenMilesRounded));
                        } else {
                            this.tvDrivenMilesLabel.setVisibility(View.GONE);
                            this.tvDrivenMiles.setVisibility(View.GONE);
                        }

                        // Because && binds tighter than ||, removal is hidden when the previous
                        // event is ON-WT and the next is ON, or when the previous is ON and this
                        // event is ON-WT. Both cases also need a previous event.
                        if (firstEvent != null && ("ON-WT".equals(firstStatus) && "ON".equals(lastStatus) || "ON".equals(firstStatus) && "ON-WT".equals(status))) {
                            this.btnRemoveEvent.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        this.tvDrivenMilesLabel.setVisibility(View.GONE);
                        this.tvDrivenMiles.setVisibility(View.GONE);

                        // An event with neither a previous nor a next event cannot be removed.
                        if (firstEvent == null) {
                            this.btnRemoveEvent.setVisibility(View.INVISIBLE);
                        }
                    }

                    // set values
                    this.tvStatus.setText(status);
                    this.tvStart.setText(startTimeStr);
                    this.tvEnd.setText(endTimeStr);
                    this.tvTimeElapsed.setText(elapsedTimeStr);
                    this.tvLocation.setText(event.getLocation());

                    // Driving events from origin 1 or 4, with fleet config or before exemption mode cannot be removed
                    boolean isAllowFleet = Utils.isAllFleetillaConfig();
                    boolean isDutyEventAllowFleetOrigin = "D".equals(EventBL.GetNewDutyStatus(event)) || "PU".equals(EventBL.GetNewDutyStatus(event));
                    boolean isJ1939OrEventOrigin = event.getEventOrigin() == 1 || event.getEventOrigin() == 4;
                    boolean isOnDutyOrigin = EventBL.isEventBeforeExemptionMode(event);

                    // D or PU events from origin 1 or 4, under the fleet config, or recorded
                    // before exemption mode, lose the remove button. When they carry a co-driver
                    // id above 0, the assign button is shown instead.
                    if (isDutyEventAllowFleetOrigin && (isJ1939OrEventOrigin || isAllowFleet || isOnDutyOrigin)) {
                        this.btnRemoveEvent.setVisibility(View.INVISIBLE);
                        if (event.getHosCoDriverId() >0)
                        btnAssignLog.setVisibility(View.VISIBLE);
                    }

                    // Under the fleet config, an event that follows a D event cannot be removed
                    // either.
                    if (isAllowFleet && "D".equals(firstStatus)) {
                        this.btnRemoveEvent.setVisibility(View.INVISIBLE);
                    }

                    // Cleared conditions
                    if (event.getEventType() == EventType.ALLOWED_CONDITIONS.getCode() && event.getEventCode() == 0) {
                        this.tvStatus.setText(status + "-CLR");
                        this.tvEnd.setText(startTimeStr);
                        this.btnEditLog.setVisibility(View.INVISIBLE);
                        this.btnAddAnnotation.setVisibility(View.INVISIBLE);
                        this.btnRemoveEvent.setVisibility(View.INVISIBLE);
                    }

                    // Set background colors
                    this.llBackgroundStatus.setVisibility(View.VISIBLE);
                    // Duty codes 1 to 4 each get their own strip and status colour. Other codes
                    // set no colour in this switch.
                    if (event.getEventType() == EventType.DUTY_STATUS.ordinal()) {
                        switch (event.getEventCode()) {
                            case 1:
                                this.llBackgroundStatus.setBackgroundColor(Color.rgb(141, 191, 225));
                                this.tvStatus.setBackgroundColor(Color.rgb(141, 191, 225));
                                break;
                            case 2:
                                this.llBackgroundStatus.setBackgroundColor(Color.rgb(29, 119, 191));
                                this.tvStatus.setBackgroundColor(Color.rgb(29, 119, 191));
                                break;
                            case 3:
                                this.llBackgroundStatus.setBackgroundColor(Color.rgb(251, 177, 47));
                                this.tvStatus.setBackgroundColor(Color.rgb(251, 177, 47));
                                break;
                            case 4:
                                this.llBackgroundStatus.setBackgroundColor(Color.rgb(244, 218, 154));
                                this.tvStatus.setBackgroundColor(Color.rgb(244, 218, 154));
                                break;
                        }
                    } else if (event.getEventType() == EventType.ALLOWED_CONDITIONS.ordinal()) {
                        this.llBackgroundStatus.setBackgroundColor(Color.rgb(214, 209, 164));// Conditions
                        this.tvStatus.setBackgroundColor(Color.rgb(214, 209, 164));// Conditions
                    } else if (event.getEventType() == EventType.INTERMEDIATE_LOG.ordinal()) {
                        this.llBackgroundStatus.setBackgroundColor(Color.rgb(94, 180, 191));// Intermediate log
                        this.tvStatus.setBackgroundColor(Color.rgb(94, 180, 191));// Intermediate log
                    } else {
                        // Other event types hide the strip; it is shown again before these
                        // branches on every bind.
                        this.llBackgroundStatus.setVisibility(View.GONE);
                        this.tvStatus.setBackground(null);
                    }

                    // Set button events
                    this.btnEditLog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (observer != null) {
                                observer.eventOnClickEditLog(position);
                            }
                        }
                    });
                    // Before showing the dialog, the tap looks up the co-driver for this event.
                    // The dialog prefills the event's remark, and its OK button passes the trimmed
                    // remark to the observer.
                    this.btnAssignLog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Driver codriver = DriverBL.GetCoDriver(event);
                            if (observer != null) {
                                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View view = layoutInflater.inflate(R.layout.custom_remark, null, false);
                                final EditText etTextAreaReason = view.findViewById(R.id.etReasonTextArea);
                                // In night mode the text area's background is made transparent.
                                if (MySingleton.getInstance().isNightModeEnabled()) {
                                    etTextAreaReason.setBackgroundColor(Color.TRANSPARENT);
                                }
                                etTextAreaReason.setText(event.getRemark());
                                // Places the cursor after the prefilled remark.
                                etTextAreaReason.setSelection(etTextAreaReason.getText().length());

                                String str;
                                // The title names the co-driver by last and first name when a
                                // first name exists. Otherwise a generic title is used.
                                if (  codriver.getFirstName() != null && codriver.getFirstName().length() > 0) {
                                    str = String.format(context.getString(R.string.title_assing_log), codriver.getLastName(),codriver.getFirstName());
                                } else
                                     {
                                        str =  String.format(context.getString(R.string.title_assing_log_2));
                                }


                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle(str);
                                builder.setMessage(context.getString(R.string.text_assign_log_content));
                                builder.setCancelable(false);
                                builder.setView(view);
                                // OK gets a null listener here and a real one after show(), so the
                                // dialog stays open when the remark fails validation.
                                builder.setPositiveButton(context.getString(R.string.ok), null);
                                builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }

                                });
                                // getButton only returns the button once the dialog is showing, so
                                // the listener must be attached after show().
                                final AlertDialog assignDialog = builder.show();
                                assignDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String remark = etTextAreaReason.getText().toString().trim();
                                        // The trimmed remark must be 4 to 60 characters. "ok" (2)
                                        // shows the validation error, while "Team driving" (12) is
                                        // sent and the dialog closes.
                                        if (remark.length() >= 4 && remark.length() <= 60) {
                                            observer.eventOnAssignClick(position,event,codriver,remark);
                                            assignDialog.dismiss();
                                        } else {
                                            etTextAreaReason.setError(context.getString(R.string.remark_validation));
                                        }
                                    }
                                });

                            }
                        }
                    });
                    // Removal asks for confirmation in a non-cancelable dialog, and only Delete
                    // forwards the position to the observer.
                    this.btnRemoveEvent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (observer != null) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle(context.getString(R.string.delete_log));
                                builder.setMessage(context.getString(R.string.delete_log_content));
                                builder.setCancelable(false);
                                builder.setPositiveButton(context.getString(R.string.delete), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        observer.eventOnRemoveClick(position);
                                    }
                                });
                                builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }

                                });
                                builder.show();
                            }
                        }
                    });
                    this.btnAddAnnotation.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (observer != null) {
                                // Annotations are handled by the observer, keyed by the row
                                // position captured at bind time.
                                observer.eventOnClickAddAnnotation(position);
                            }
                        }
                    });

                    // Set values for certified and remark
                    this.tvCertified.setText((event.getVerifiedTime() > 0) ? "Yes" : "No");
                    this.tvRemark.setText(event.getRemark());

                    this.btnRemoveEvent.setVisibility(View.GONE);
                    this.btnEditLog.setVisibility(View.GONE);
                    this.btnAssignLog.setVisibility(View.GONE);
                    this.btnAddAnnotation.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The placeholder Event is added to the caller's own list, so that list grows by one and its
     * first element becomes the header row.
     */
    public void setDataNotify(List<Event> duties) {
        this.duties = duties;
        Event logsItem = new Event();
        this.duties.add(0,logsItem);

        notifyDataSetChanged();
    }

    /**
     * Unlike setDataNotify, this neither inserts a header placeholder nor notifies the view.
     * Whatever sits at index 0 is still drawn as the header.
     */
    public void setDuties(List<Event> duties) {
        this.duties = duties;
    }

    /**
     * While no observer is set, edit, annotate, assign and remove taps do nothing.
     */
    public void setObserver(IDelegateLogListOnclick observer) {
        this.observer = observer;
    }
}
