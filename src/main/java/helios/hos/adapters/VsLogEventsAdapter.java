/*
 * Binds one driver's log events into rows showing time, duty status with a colour, location and
 * remark, plus assign, edit and delete icons whose visibility follows EventBL and DriverBL rules.
 * For each row the neighbouring events are looked up so that canRemoveEvent can judge deletion. At
 * the list ends they come from EventBL instead of the list. Assign and delete open dialogs and
 * report back through the observer set by setObserver, while edit starts VsAddEditStatusActivity
 * directly. The list is replaced by setEvents or setDataNotify, and only setDataNotify notifies
 * the view.
 */
package helios.hos.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import helios.hos.ui.activity.VsAddEditStatusActivity;

import interfaces.IDelegateLogListOnclick;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.event.Event;
import modelClasses.event.EventType;

import utils.LocaleManager;
import utils.Utils;

/**
 * {@link RecyclerView.Adapter} that can display a {@link Event} and makes a call to the
 * specified {@link IDelegateLogListOnclick}.
 */
public class VsLogEventsAdapter extends RecyclerView.Adapter<VsLogEventsAdapter.ViewHolder> {

    /**
     * Shared by all rows: 12-hour time with seconds in the LocaleManager language, switched to the
     * driver's time zone in the constructor.
     */
    private final DateFormat dateFormat;
    private Context context;
    private Driver driver;
    private List<Event> events;
    private IDelegateLogListOnclick observer;
    /**
     * Passed to ValidateOFFEventIsBeforeExemptionMode when binding OFF events.
     */
    private List<Event> exemptionEvents;

    @SuppressLint("SimpleDateFormat")
    public VsLogEventsAdapter(Driver driver, List<Event> items, List<Event> exemptionEvents, Context context) {
        dateFormat = new SimpleDateFormat("hh:mm:ss a", new Locale(LocaleManager.getLanguage()));
        this.driver = driver;
        this.events = items;
        this.exemptionEvents = exemptionEvents;
        this.context = context;
        dateFormat.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(final ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        Event item = events.get(position);
        // Only used for the status label of cleared allowed-condition events below.
        String duty_state = EventBL.GetNewDutyStatus(item);

        // Neighbours for canRemoveEvent: inside the list they are the adjacent items. The first
        // row's predecessor comes from EventBL.GetBefore and the last row's successor from
        // EventBL.GetAfter, both keyed by driver id and timestamp.
        Event before = null, after = null;
        if (position == 0) {
            before = EventBL.GetBefore(item.getHosDriverId(), item.getTimestamp());
        } else {
            before = events.get(position - 1);
        }
        EventBL.GetNewDutyStatus(before);

        if (position < events.size() - 1) {
            after = events.get(position + 1);
        } else {
            after = EventBL.GetAfter(item.getHosDriverId(), item.getTimestamp());
        }
        EventBL.GetNewDutyStatus(after);

        // Timestamps are seconds; multiplying by the long 1000L gives milliseconds as a long, e.g.
        // 1,700,000,000 s becomes 1,700,000,000,000 ms.
        holder.getMtvTime().setText(dateFormat.format(new Date(item.getTimestamp() * 1000L)));
        holder.getMtvStatus().setText(getStatus(item.getNewDriverStatus()));
        // Background colour per status code. PS, PU, OFF, ON-WT and YM share one colour, and a
        // code not listed leaves the background as it was.
        switch (item.getNewDriverStatus()) {
            case "D":
                holder.getMtvStatus().setBackgroundColor(Color.parseColor("#FFA726"));
                break;
            case "PS":
                holder.getMtvStatus().setBackgroundColor(Color.parseColor("#82B1FF"));
                break;
            case "PU":
                holder.getMtvStatus().setBackgroundColor(Color.parseColor("#82B1FF"));
                break;
            case "ON":
                holder.getMtvStatus().setBackgroundColor(Color.parseColor("#FFD180"));
                break;
            case "OFF":
            case "ON-WT":
                holder.getMtvStatus().setBackgroundColor(Color.parseColor("#82B1FF"));
                break;
            case "SB":
                holder.getMtvStatus().setBackgroundColor(Color.parseColor("#1976D2"));
                break;
            case "YM":
                holder.getMtvStatus().setBackgroundColor(Color.parseColor("#82B1FF"));
                break;
        }

        holder.getMtvLocation().setText(item.getLocation());
        holder.getMtvRemark().setText(item.getRemark());

        // Assign starts hidden and is shown only for automatic driving events with a co-driver id
        // above zero. In flavours allowed all permissions it is hidden again when
        // isDriverLoggedInThisELD returns 0 for that co-driver.
        holder.getAcivAssign().setVisibility(View.GONE);
        if (EventBL.isEventDrivingAutomatic(item) && item.getHosCoDriverId() > 0) {
            holder.getAcivAssign().setVisibility(View.VISIBLE);
            if (Utils.isFlavorAllowToUseAllPermission() && DriverBL.isDriverLoggedInThisELD(item.getHosCoDriverId(), -1) == 0)
                holder.getAcivAssign().setVisibility(View.GONE);
        }
        // Holders are recycled, so edit and delete are shown again before the checks below hide
        // them. Delete is hidden for events before exemption mode, or when canRemoveEvent rejects
        // the before/item/after sequence.
        holder.getAcivEdit().setVisibility(View.VISIBLE);
        holder.getAcivDelete().setVisibility(View.VISIBLE);
        if (EventBL.isEventBeforeExemptionMode(item))
            holder.getAcivDelete().setVisibility(View.GONE);
        if (!EventBL.canRemoveEvent(before, item, after))
            holder.getAcivDelete().setVisibility(View.GONE);

        // A cleared allowed-condition event (event code 0) is labelled with its duty status
        // followed by -CLR and can be neither edited nor deleted.
        if (item.getEventType() == EventType.ALLOWED_CONDITIONS.getCode() && item.getEventCode() == 0) {
            holder.getMtvStatus().setText(duty_state + "-CLR");
            holder.getAcivEdit().setVisibility(View.GONE);
            holder.getAcivDelete().setVisibility(View.GONE);
        }

        // Does nothing without an observer. Otherwise it opens a non-cancelable remark dialog
        // prefilled with the event's remark. The title shows the co-driver's last and first name
        // when a first name exists, else a generic title.
        holder.getAcivAssign().setOnClickListener(v -> {
            Driver driver = DriverBL.GetCoDriver(item);
            if (observer != null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.dialog_vs_remark_dvir, null, false);
                MaterialTextView titleRemarkDialog = dialogView.findViewById(R.id.titleRemarkDialog);
                TextInputLayout tilRemark = dialogView.findViewById(R.id.tilRemark);
                MaterialButton mbSave = dialogView.findViewById(R.id.mbSave);
                MaterialButton mbCancel = dialogView.findViewById(R.id.mbCancel);
                Objects.requireNonNull(tilRemark.getEditText()).setText(item.getRemark());
                tilRemark.getEditText().setSelection(tilRemark.getEditText().getText().length());

                titleRemarkDialog.setText(driver.getFirstName() != null && driver.getFirstName().length() > 0 ? String.format(context.getString(
                        R.string.title_assing_log), driver.getLastName(), driver.getFirstName()) : context.getString(R.string.title_assing_log_2));


                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialog);

                builder.setCancelable(false);
                builder.setView(dialogView);

                AlertDialog dialog = builder.create();
                dialog.show();

                // Cancel closes the dialog; save closes it only after a valid remark.
                mbCancel.setOnClickListener(cancelButton -> dialog.dismiss());
                mbSave.setOnClickListener(saveButton -> {
                    String comment = tilRemark.getEditText().getText().toString().trim();
                    // The trimmed remark must be 4 to 60 characters. For example, "  ok  " trims
                    // to 2 characters, shows the error and leaves the dialog open. A valid remark
                    // goes to eventOnAssignClick with the bind-time position, the event and the
                    // co-driver.
                    if (comment.length() >= 4 && comment.length() <= 60) {
                        observer.eventOnAssignClick(position, item, driver, comment);
                        dialog.dismiss();
                    } else {
                        tilRemark.setError(context.getString(R.string.remark_validation));
                    }
                });

            }
        });
        // Edit needs no observer: it passes the event under the EVENT extra. The transition call
        // casts context to Activity, so the adapter must be built with an Activity context.
        holder.getAcivEdit().setOnClickListener(v -> {
            context.startActivity(new Intent(context, VsAddEditStatusActivity.class).putExtra("EVENT", item));
            ((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        });
        holder.getAcivDelete().setOnClickListener(v -> {
            if (observer != null) {
                // Delete asks for confirmation in a non-cancelable dialog; cancel just closes it.
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialog);
                builder.setTitle(context.getString(R.string.delete_log));
                builder.setMessage(context.getString(R.string.delete_log_content));
                builder.setCancelable(false);

                builder.setPositiveButton(context.getString(R.string.delete), (dialog, which) -> {
                    // Only notifies the observer with the bind-time position; removing the event
                    // and refreshing the list are left to it.
                    observer.eventOnRemoveClick(position);
                });

                builder.setNegativeButton(context.getString(R.string.cancel), (dialog, which) -> {
                    dialog.cancel();
                });

                builder.show();
            }
        });

        // Runs after every other visibility rule, so for an OFF event this check alone decides
        // whether delete shows. It can re-show delete even if an earlier rule hid it.
        if (item.getNewDriverStatus().equalsIgnoreCase("OFF")) {
            if (EventBL.ValidateOFFEventIsBeforeExemptionMode(driver, item, exemptionEvents))
                holder.getAcivDelete().setVisibility(View.GONE);
            else holder.getAcivDelete().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vs_recyclerview_log_events, parent, false);
        return new VsLogEventsAdapter.ViewHolder(view);
    }

    /**
     * Maps a status code to its display string resource.
     */
    private String getStatus(String status) {
        // Unknown statuses and OFF are shown as off duty
        int idString = R.string.off_duty;
        switch (status) {
            case "D":
                idString = R.string.driving;
                break;
            case "ON":
                idString = R.string.on_duty;
                break;
            case "OFF":
                idString = R.string.off_duty;
                break;
            case "SB":
                idString = R.string.sleeper;
                break;
            case "PU":
                idString = R.string.pu;
                break;
            case "YM":
                idString = R.string.yard_moves;
                break;
            case "PS":
                idString = R.string.passenger;
                break;
            case "ON-WT":
                idString = R.string.waiting_time;
                break;
        }
        return context.getString(idString);
    }

    public Event getItem(int index) {
        return this.events.get(index);
    }

    @Override
    public int getItemCount() {
        return this.events.size();
    }

    /**
     * Ids and view types both equal the position, so each position gets its own view type and
     * holders are reused only for that same position.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Replaces the list and inserts a blank Event at index 0 of the passed list itself before
     * notifying. The caller's list grows by one, and row 0 binds that blank event.
     */
    public void setDataNotify(List<Event> lst) {
        this.events = lst;
        Event item = new Event();
        events.add(0, item);
        notifyDataSetChanged();
    }

    /**
     * Replaces the list without notifying; the caller must refresh the adapter.
     */
    public void setEvents(List<Event> events) {
        this.events = events;
    }

    /**
     * Without an observer, taps on assign and delete do nothing.
     */
    public void setObserver(IDelegateLogListOnclick observer) {
        this.observer = observer;
    }

    /**
     * Holds the views of one log event row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayoutCompat llContainer;

        private final AppCompatImageView acivAssign;
        private final AppCompatImageView acivEdit;
        private final AppCompatImageView acivDelete;

        private final MaterialTextView mtvTime;
        private final MaterialTextView mtvStatus;
        private final MaterialTextView mtvLocation;
        private final MaterialTextView mtvRemark;

        @SuppressLint("CutPasteId")
        public ViewHolder(View view) {
            super(view);
            // Looks up the row views once per holder so binding avoids repeated lookups.
            llContainer = view.findViewById(R.id.llContainer);
            mtvTime = view.findViewById(R.id.mtvTime);
            mtvStatus = view.findViewById(R.id.mtvStatus);
            mtvLocation = view.findViewById(R.id.mtvLocation);
            mtvRemark = view.findViewById(R.id.mtvRemark);
            acivAssign = view.findViewById(R.id.acivAssign);
            acivEdit = view.findViewById(R.id.acivEdit);
            acivDelete = view.findViewById(R.id.acivDelete);
        }

        public AppCompatImageView getAcivAssign() {
            return acivAssign;
        }

        public AppCompatImageView getAcivDelete() {
            return acivDelete;
        }

        public AppCompatImageView getAcivEdit() {
            return acivEdit;
        }

        public LinearLayoutCompat getLlContainer() {
            return llContainer;
        }

        public MaterialTextView getMtvLocation() {
            return mtvLocation;
        }

        public MaterialTextView getMtvRemark() {
            return mtvRemark;
        }

        public MaterialTextView getMtvStatus() {
            return mtvStatus;
        }

        public MaterialTextView getMtvTime() {
            return mtvTime;
        }
    }
}
