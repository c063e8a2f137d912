/*
 * Shows one day's duty events for the active driver in a list and lets the driver edit, remove,
 * assign or annotate them. onViewCreated sets the day to today's midnight in the driver's time
 * zone and calls refreshData, which loads the events between that midnight and the next one and
 * hands them to the LogListAdapter. The adapter calls back through IDelegateLogListOnclick with a
 * list position that indexes the same duties list. Removing an event starts an
 * AdjusterTaskController, whose completion callback clears the task and reloads. Annotating opens
 * one of three remark dialogs, and a changed remark replaces the event with a disabled original
 * plus a new copy queued for transfer.
 */
package apollo.hos.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import apollo.hos.CarrierEditListActivity;
import apollo.hos.EditLogActivity;
import apollo.hos.LogbookTabActivity;
import apollo.hos.R;
import apollo.hos.adapters.LogListAdapter;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.rulesets.EventManagerUtil;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateLogListOnclick;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.event.Event;
import modelClasses.requests.AdjusterTaskParams;

import tasks.AdjusterTaskController;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

/**
 * Acts as both the adapter's click delegate and the adjuster task's listener, so both kinds of
 * callback work on the same duties list and end in the same refreshData.
 */
public class LogsFragment extends Fragment implements IDelegateLogListOnclick, IDelegateAdjusterTaskControl {

    /**
     * Prefix for every Crashlytics report sent from this fragment, followed by the method name.
     */
    private static final String TAG = "LogsFragment";
    /**
     * Request code passed to startActivityForResult for EditLogActivity; onActivityResult reloads
     * only when it sees this code together with RESULT_OK.
     */
    private final int REQUEST_EDIT_LOG_CODE = 0x21;

    private ListView logsListView = null;
    private TextView emptyViewTextView;
    /**
     * Events of the selected day. refreshData replaces this reference and hands the new list to
     * the adapter, and every click callback indexes it by the adapter's position, so the fragment
     * and the adapter must hold the same list.
     */
    private List<Event> duties = new ArrayList<>();
    /**
     * Active driver read from MySingleton in onViewCreated; when it is null, refreshData does
     * nothing and lastDate is never set.
     */
    private Driver driver;
    /**
     * Selected day; only its date matters, because refreshData moves it to midnight in the
     * driver's time zone.
     */
    private GregorianCalendar lastDate;
    /**
     * Bounds of the loaded day in epoch seconds, rewritten by every refreshData.
     */
    private long startTimestamp = 0, endTimestamp = 0;
    private LogListAdapter adapter;
    /**
     * Only one remark dialog is kept; each ShowAnnotation method dismisses a still-showing one
     * before replacing it.
     */
    private AlertDialog remarkAlert;
    /**
     * Adjuster task in progress. onPause cancels it but leaves this field set so that onResume
     * restarts it, and only onAdjustedTask clears it.
     */
    private AdjusterTaskController task;

    /**
     * Constructor.
     */
    public LogsFragment() {
    }

    public static LogsFragment newInstance() {
        return new LogsFragment();
    }

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_logs, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (task != null) {
            // The listener is detached before cancelling, so this fragment stops being notified by
            // the cancelled task.
            task.setListener(null);
            task.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A task cancelled by onPause before it finished is started again.
        if (task != null) {
            startAdjusterTask();
        }
    }

    /**
     * Builds a fresh AdjusterTaskController, registers this fragment as its listener and runs it
     * with the driver and the cycle timestamp that EventManagerUtil derives from DriverAcumBL's
     * record for the driver and from the driver's rule set. Needs driver to be non-null;
     * completion arrives in onAdjustedTask.
     */
    private void startAdjusterTask() {
        task = new AdjusterTaskController();
        task.setListener(this);
        task.execute(new AdjusterTaskParams(driver, EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(driver.getHosDriverId()), driver.getRuleSet())));
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final MySingleton singleton = MySingleton.getInstance();
        driver = singleton.getActiveDriver();

        if (driver != null) {
            // Starts the selected day at today's midnight in the driver's own zone, not the device
            // zone, so the loaded day follows the driver's time zone even when the device is set
            // to another one.
            lastDate = new GregorianCalendar(TimeZone.getTimeZone(driver.TimeZone()));
            lastDate.setTime(Calendar.getInstance().getTime());
            lastDate.set(Calendar.HOUR_OF_DAY, 0);
            lastDate.set(Calendar.MINUTE, 0);
            lastDate.set(Calendar.SECOND, 0);
        }

        logsListView = (ListView) view.findViewById(R.id.lvLogs);
        ColorDrawable color = new ColorDrawable(getResources().getColor(R.color.listDivider));
        logsListView.setDivider(color);
        logsListView.setDividerHeight(1);

        // The adapter gets the same duties list and the driver, and setObserver routes its row
        // actions back to this fragment's callbacks.
        adapter = new LogListAdapter(getActivity(), duties, driver);
        adapter.setObserver(this);
        logsListView.setAdapter(adapter);

        emptyViewTextView = (TextView) view.findViewById(R.id.tv_empty_view);

        // Loads today's events right away; without this call the list stays empty until some later
        // callback triggers a reload.
        refreshData();
    }

    /**
     * Reloads the events of the selected day for the active driver.
     */
    public void refreshData() {
        try {
            if (driver == null) {
                return;
            }
            // Midnight is recomputed from lastDate rather than used as is, so a calendar passed to
            // setLastDate at any time of day still yields the whole day.
            final Date lastDateTime = lastDate.getTime();
            final TimeZone timeZone = TimeZone.getTimeZone(driver.TimeZone());
            final GregorianCalendar startDate = new GregorianCalendar(timeZone);
            startDate.setTime(lastDateTime);
            startDate.set(Calendar.HOUR_OF_DAY, 0);
            startDate.set(Calendar.MINUTE, 0);
            startDate.set(Calendar.SECOND, 0);
            // The millisecond field is not reset above, but it is below 1000, so integer division
            // by 1000 drops it and the start lands on the whole second of midnight.
            startTimestamp = startDate.getTimeInMillis() / 1000;

            // Adding one calendar day instead of 86400 seconds keeps the end at the next midnight
            // on days that a daylight saving change makes 23 or 25 hours long; on a plain day a
            // start of 1700000000 gives an end of 1700086400.
            startDate.add(Calendar.DAY_OF_MONTH, 1);
            endTimestamp = startDate.getTimeInMillis() / 1000;

            // This replaces the list reference, which is why the adapter must be given the new
            // list before notifyDataSetChanged.
            duties = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), startTimestamp, endTimestamp);
            // adapter is null until onViewCreated runs; the events are still loaded into duties in
            // that case, but the views are not touched.
            if (adapter != null) {
                adapter.setDuties(duties);
                adapter.notifyDataSetChanged();
                updateViewsVisibility();
            }
        } catch (Exception ex) {
            // Any failure, including a null calendar passed to setLastDate, is only reported, and
            // the previous list stays on screen.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".refreshData:", ex.getMessage());
        }
    }

    /**
     * Updates the current lastDate calendar.
     *
     * @param lastDate new lastDate to set.
     */
    public void setLastDate(final GregorianCalendar lastDate) {
        // Only stores the calendar; the caller must call refreshData to load that day.
        this.lastDate = lastDate;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // A cancelled edit or any other request code leaves the list as it is.
        if (requestCode == REQUEST_EDIT_LOG_CODE && resultCode == Activity.RESULT_OK) {
            refreshData();
        }
    }

    /**
     * Shows the empty view when there are no events, the list otherwise.
     */
    private void updateViewsVisibility() {
        // A null list falls to the else branch and shows the list view, so the empty view appears
        // only for a loaded list with no events.
        if (duties != null && duties.size() == 0) {
            emptyViewTextView.setVisibility(View.VISIBLE);
            logsListView.setVisibility(View.GONE);
        } else {
            emptyViewTextView.setVisibility(View.GONE);
            logsListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void eventOnClickEditLog(final int position) {
        try {
            final Event log = duties.get(position);
            final Intent intent = new Intent(getActivity(), EditLogActivity.class);
            // The whole event travels as an intent extra, so Event must be storable in an Intent;
            // EditLogActivity answers through onActivityResult.
            intent.putExtra("event", log);
            startActivityForResult(intent, REQUEST_EDIT_LOG_CODE);
        } catch (final IndexOutOfBoundsException e) {
            // Position no longer in the list; nothing to do.
        }
    }

    @Override
    public void eventOnRemoveClick(final int position) {
        try {
            final Event event = duties.get(position);
            // RemoveEvent's boolean decides the path: true reloads the list and starts the
            // adjuster task, whose completion reloads it a second time; false leaves the list
            // untouched and shows a toast.
            boolean success = EventBL.RemoveEvent(event);
            if (success) {
                refreshData();

                // Runs after refreshData, so the list already reflects the removal while the
                // adjustment is running.
                startAdjusterTask();
            } else {
                // Notify here for an invalid removed event.
                Toast.makeText(getActivity(), getString(R.string.text_validate_driving_automatic), Toast.LENGTH_SHORT).show();
            }
        } catch (final IndexOutOfBoundsException e) {
            // Position no longer in the list; nothing to do.
        }
    }

    @Override
    public void eventOnClickAddAnnotation(final int position) {
        // An out-of-range position throws IndexOutOfBoundsException to the caller here, since this
        // callback has no catch.
        final Event log = duties.get(position);
        if (log != null) {
            // When the driver has any carrier edit events, the list of those edits opens instead
            // of the remark dialog, so remarks stay unavailable while any such events exist.
            if (EventBL.GetCarrierEditEvents(log.getHosDriverId()).size() > 0) {
                startActivity(new Intent(getActivity(), CarrierEditListActivity.class));
            } else {
                ShowCreateRemark(log);
            }
        }
    }


    @Override
    public void onAdjustedTask() {
        // Clearing task first stops onResume from restarting a finished adjustment; the reload
        // then shows the adjusted events.
        task = null;
        refreshData();
    }

    @Override
    public void eventOnAssignClick(final int position, final Event event, final Driver associatedDriver, final String assignedBy) {
        // The fragment's active driver is passed along with the co-driver chosen in the row; the
        // list is not reloaded here.
        EventBL.AssignEventToCoDriver(position, event, driver, associatedDriver, assignedBy);
    }

    /**
     * Shows the remark dialog matching the event's type and code.
     *
     * @param log: Object Event
     */
    private void ShowCreateRemark(final Event log) {
        if (log == null) {
            return;
        }

        // Event type 1 opens the dialog built from custom_list_onduty; type 3 opens the
        // custom_list_pu dialog for event code 1 and the custom_list_ym dialog for code 2; every
        // other type or code shows nothing.
        if (log.getEventType() == 1) {
            ShowAnnotationForON(log);
        } else if (log.getEventType() == 3) {
            if (log.getEventCode() == 1) {
                ShowAnnotationForPU(log);
            } else if (log.getEventCode() == 2) {
                ShowAnnotationForYM(log);
            }
        }
    }

    /**
     * Alert Dialog to Select a Remark for an On Duty Activity
     *
     * @param log: Object Event
     */
    private void ShowAnnotationForON(final Event log) {
        try {
            // The host must be a LogbookTabActivity; any other host throws ClassCastException,
            // which the catch below reports. Without an active driver no dialog opens.
            final LogbookTabActivity activity = (LogbookTabActivity) getActivity();
            if (activity == null || activity.getActiveDriver() == null) {
                return;
            }

            final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent because the AlertDialog supplies its own container.
            final View view = inflater.inflate(R.layout.custom_list_onduty, null, false);

            CheckBox cbPreTi = (CheckBox) view.findViewById(R.id.cbPreTi);
            CheckBox cbPostTi = (CheckBox) view.findViewById(R.id.cbPostTi);
            final CheckBox cbFueling = (CheckBox) view.findViewById(R.id.cbFueling);
            CheckBox cbLoading = (CheckBox) view.findViewById(R.id.cbLoading);
            CheckBox cbUnloading = (CheckBox) view.findViewById(R.id.cbUnloading);
            CheckBox cbHooking = (CheckBox) view.findViewById(R.id.cbHooking);
            CheckBox cbDropping = (CheckBox) view.findViewById(R.id.cbDropping);
            CheckBox cbRepairing = (CheckBox) view.findViewById(R.id.cbRepairing);
            CheckBox cbDotInspection = (CheckBox) view.findViewById(R.id.cbDotInspection);
            final CheckBox cbWaitingTime = (CheckBox) view.findViewById(R.id.cbWaitingTime);
            final EditText etOther = (EditText) view.findViewById(R.id.etOther);
            final EditText etFuelPurchased = (EditText) view.findViewById(R.id.etFuelPurchased);
            final TextView tvGallons = (TextView) view.findViewById(R.id.tvGallons);
            final TextView tvError = (TextView) view.findViewById(R.id.tvError);
            final CheckBox cbCrossingBorder = view.findViewById(R.id.cbCrossingBorder);
            final Spinner spCrossingBorderSpinner = view.findViewById(R.id.spCrossingBorderSpinner);
            // The border spinner and the fueling, gallons, fuel amount and waiting-time widgets
            // stay hidden, so they never feed the remark.
            spCrossingBorderSpinner.setVisibility(View.INVISIBLE);

            tvError.setVisibility(View.GONE);
            etFuelPurchased.setVisibility(View.GONE);
            cbFueling.setVisibility(View.GONE);
            tvGallons.setVisibility(View.GONE);
            cbWaitingTime.setVisibility(View.GONE);

            // Prefills the dialog from the saved remark: each comma-separated piece, trimmed,
            // ticks the checkbox whose string resource it equals, and unmatched pieces are joined
            // with ", " into the Other field. A remark made of the pre_ti label, then "foo", then
            // "bar" ticks Pre-TI and leaves Other reading "foo, bar".
            String remark = log.getRemark();
            if (remark.length() > 0) {
                for (String string : remark.split(",")) {
                    string = string.trim();
                    if (string.equals(getString(R.string.pre_ti))) {
                        cbPreTi.setChecked(true);
                    } else if (string.equals(getString(R.string.post_ti))) {
                        cbPostTi.setChecked(true);
                    } else if (string.equals(getString(R.string.loading))) {
                        cbLoading.setChecked(true);
                    } else if (string.equals(getString(R.string.unloading))) {
                        cbUnloading.setChecked(true);
                    } else if (string.equals(getString(R.string.hooking))) {
                        cbHooking.setChecked(true);
                    } else if (string.equals(getString(R.string.dropping))) {
                        cbDropping.setChecked(true);
                    } else if (string.equals(getString(R.string.repairing))) {
                        cbRepairing.setChecked(true);
                    } else if (string.equals(getString(R.string.dot_inspection))) {
                        cbDotInspection.setChecked(true);
                    } else if (string.equals(getString(R.string.text_crossing_border))) {
                        cbCrossingBorder.setChecked(true);
                    } else {
                        if (etOther.getText().length() > 0) {
                            string = etOther.getText() + ", " + string;
                        }

                        etOther.setText(string);
                    }
                }
            }

            // Dismissing an open dialog first keeps remarkAlert pointing at the only visible one.
            if (remarkAlert != null && remarkAlert.isShowing()) {
                remarkAlert.dismiss();
            }

            // OK gets a null listener here and its real listener only after show(), because
            // getButton returns null before show and a listener set this way keeps the dialog open
            // when validation fails.
            remarkAlert = (new AlertDialog.Builder(getActivity())).setView(view).setTitle(getString(R.string.remark))
                    .setCancelable(true).setPositiveButton(getString(R.string.ok), null)
                    .setNegativeButton(getString(R.string.cancel), null).create();
            remarkAlert.show();

            // Keeps the soft keyboard closed when the dialog opens, even though the Other field
            // can take focus.
            remarkAlert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            remarkAlert.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                public void onClick(final View view) {
                    tvError.setText("");
                    tvError.setVisibility(View.GONE);
                    // Rebuilds the remark from the current ticks in a fixed order, joined with ",
                    // ", so the saved text does not keep the order of the original remark; Other
                    // text comes before the crossing border label.
                    String remark = "";
                    if (cbPreTi.isChecked()) {
                        remark += getString(R.string.pre_ti);
                    }

                    if (cbPostTi.isChecked()) {
                        if (remark.length() > 0) {
                            remark += ", ";
                        }

                        remark += getString(R.string.post_ti);
                    }

                    if (cbLoading.isChecked()) {
                        if (remark.length() > 0) {
                            remark += ", ";
                        }

                        remark += getString(R.string.loading);
                    }

                    if (cbUnloading.isChecked()) {
                        if (remark.length() > 0) {
                            remark += ", ";
                        }
                        remark += getString(R.string.unloading);
                    }

                    if (cbHooking.isChecked()) {
                        if (remark.length() > 0) {
                            remark += ", ";
                        }
                        remark += getString(R.string.hooking);
                    }

                    if (cbDropping.isChecked()) {
                        if (remark.length() > 0) {
                            remark += ", ";
                        }
                        remark += getString(R.string.dropping);
                    }

                    if (cbRepairing.isChecked()) {
                        if (remark.length() > 0) {
                            remark += ", ";
                        }
                        remark += getString(R.string.repairing);
                    }

                    if (cbDotInspection.isChecked()) {
                        if (remark.length() > 0) {
                            remark += ", ";
                        }
                        remark += getString(R.string.dot_inspection);
                    }

                    if (etOther.getText().length() > 0) {
                        if (remark.length() > 0) {
                            remark += ", ";
                        }
                        remark += etOther.getText();
                    }

                    if (cbCrossingBorder.isChecked()) {
                        if (remark.length() > 0) {
                            remark += ", ";
                        }
                        remark += getString(R.string.text_crossing_border);
                    }

                    // The limits are inclusive, 4 to 60 characters. With nothing ticked and Other
                    // empty the length is 0, so unlike the PU and YM dialogs this one demands a
                    // remark; "abc" at 3 characters fails, as does any remark of 61.
                    if (remark.length() < 4 || remark.length() > 60) {
                        tvError.setVisibility(View.VISIBLE);
                        final String errorMessage = getString(R.string.field_between, 4, 60);
                        tvError.setText(errorMessage);
                        tvError.setTextColor(Color.RED);
                    } else {
                        if (remarkAlert != null && remarkAlert.isShowing()) {
                            remarkAlert.dismiss();
                        }
                        // An unchanged remark only closes the dialog and creates no replacement
                        // event.
                        if (!log.getRemark().equals(remark)) {
                            updateEvent(log, remark);
                        }
                    }
                }// end onClick
            });
        } catch (final Exception ex) {
            // Any failure while building the dialog, such as a null saved remark, is reported and
            // ends the method.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowAnnotationForON: ", ex.getMessage());
        }
    } // end ShowAnnotationForON

    /**
     * Alert Dialog to Select a Remark for an Off Duty (Personal Use) Activity
     *
     * @param log: Object Event
     */
    private void ShowAnnotationForPU(final Event log) {
        try {
            final LogbookTabActivity activity = (LogbookTabActivity) getActivity();
            if (activity == null || activity.getActiveDriver() == null) {
                return;
            }

            final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = inflater.inflate(R.layout.custom_list_pu, null, false);

            final TextView tvError = view.findViewById(R.id.tvError);
            final CheckBox cbDrivingBobtail = view.findViewById(R.id.cb_driving_bobtail);
            final CheckBox cbWorkLocation = view.findViewById(R.id.cb_going_work_location);
            final CheckBox cbReturningHome = view.findViewById(R.id.cb_returning_home);
            final CheckBox cbRestArea = view.findViewById(R.id.cb_going_rest_area);
            final EditText etOther = view.findViewById(R.id.etOther);

            tvError.setVisibility(View.GONE);

            // Same prefill scheme as the on-duty dialog, with four labels; unmatched pieces go to
            // Other.
            final String remark = log.getRemark();
            if (remark.length() > 0) {
                for (String string : remark.split(",")) {
                    string = string.trim();
                    if (string.equals(getString(R.string.driving_bobtail))) {
                        cbDrivingBobtail.setChecked(true);
                    } else if (string.equals(getString(R.string.going_work_location))) {
                        cbWorkLocation.setChecked(true);
                    } else if (string.equals(getString(R.string.returning_home))) {
                        cbReturningHome.setChecked(true);
                    } else if (string.equals(getString(R.string.going_rest_area))) {
                        cbRestArea.setChecked(true);
                    } else {
                        if (etOther.getText().length() > 0) {
                            string = etOther.getText() + ", " + string;
                        }

                        etOther.setText(string);
                    }
                }
            }

            if (remarkAlert != null && remarkAlert.isShowing()) {
                remarkAlert.dismiss();
            }

            remarkAlert = (new AlertDialog.Builder(activity)).setView(view)
                    .setTitle(getString(R.string.remark)).setPositiveButton(getString(R.string.ok), null)
                    .setNegativeButton(getString(R.string.cancel), null).create();
            remarkAlert.show();

            remarkAlert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            remarkAlert.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                public void onClick(final View view) {
                    String remark = "";
                    if (cbDrivingBobtail.isChecked()) {
                        remark += getString(R.string.driving_bobtail);
                    }

                    if (cbWorkLocation.isChecked()) {
                        if (remark.length() > 0) {
                            remark += ", ";
                        }

                        remark += getString(R.string.going_work_location);
                    }

                    if (cbReturningHome.isChecked()) {
                        if (remark.length() > 0) {
                            remark += ", ";
                        }

                        remark += getString(R.string.returning_home);
                    }

                    if (cbRestArea.isChecked()) {
                        if (remark.length() > 0) {
                            remark += ", ";
                        }
                        remark += getString(R.string.going_rest_area);
                    }

                    if (etOther.getText().length() > 0) {
                        if (remark.length() > 0) {
                            remark += ", ";
                        }
                        remark += etOther.getText();
                    }

                    // An empty remark is ignored: OK does nothing and the dialog stays open until
                    // cancelled, so an existing remark cannot be cleared from this dialog.
                    if (remark.length() > 0) {
                        // Lengths 1 to 3 or above 60 show the error and keep the dialog open.
                        if (remark.length() < 4 || remark.length() > 60) {
                            tvError.setVisibility(View.VISIBLE);
                            final String errorMessage = getString(R.string.field_between, 4, 60);
                            tvError.setText(errorMessage);
                            tvError.setTextColor(Color.RED);
                        } else {
                            if (remarkAlert != null && remarkAlert.isShowing()) {
                                remarkAlert.dismiss();
                            }
                            if (!log.getRemark().equals(remark)) {
                                updateEvent(log, remark);
                            }
                        }
                    }
                }// end onClick
            });
        } catch (final Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowAnnotationForPU: ", ex.getMessage());
        }
    } // end ShowAnnotationForPU

    /**
     * Alert Dialog to Select a Remark for an Off Duty (Yard Moves) Activity
     *
     * @param log: Object Event
     */
    private void ShowAnnotationForYM(final Event log) {
        try {
            final LogbookTabActivity activity = (LogbookTabActivity) getActivity();
            if (activity == null || activity.getActiveDriver() == null) {
                return;
            }

            final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = inflater.inflate(R.layout.custom_list_ym, null, false);

            final TextView tvError = view.findViewById(R.id.tvError);
            final CheckBox cbLoading = view.findViewById(R.id.cb_loading);
            final CheckBox cbUnloading = view.findViewById(R.id.cb_unloading);
            final CheckBox cbInsideYard = view.findViewById(R.id.cb_inside_yard);
            final EditText etOther = view.findViewById(R.id.etOther);

            tvError.setVisibility(View.GONE);

            // Prefills with the loading, unloading and working_inside_yard labels; the loading and
            // unloading labels are the same string resources the on-duty dialog uses.
            final String remark = log.getRemark();
            if (remark.length() > 0) {
                for (String string : remark.split(",")) {
                    string = string.trim();
                    if (string.equals(getString(R.string.loading))) {
                        cbLoading.setChecked(true);
                    } else if (string.equals(getString(R.string.unloading))) {
                        cbUnloading.setChecked(true);
                    } else if (string.equals(getString(R.string.working_inside_yard))) {
                        cbInsideYard.setChecked(true);
                    } else {
                        if (etOther.getText().length() > 0) {
                            string = etOther.getText() + ", " + string;
                        }

                        etOther.setText(string);
                    }
                }
            }

            if (remarkAlert != null && remarkAlert.isShowing()) {
                remarkAlert.dismiss();
            }

            remarkAlert = (new AlertDialog.Builder(activity)).setView(view)
                    .setTitle(getString(R.string.remark)).setPositiveButton(getString(R.string.ok), null)
                    .setNegativeButton(getString(R.string.cancel), null).create();
            remarkAlert.show();

            remarkAlert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            remarkAlert.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                public void onClick(final View view) {
                    String remark = "";
                    if (cbLoading.isChecked()) {
                        remark += getString(R.string.loading);
                    }

                    if (cbUnloading.isChecked()) {
                        if (remark.length() > 0) {
                            remark += ", ";
                        }

                        remark += getString(R.string.unloading);
                    }

                    if (cbInsideYard.isChecked()) {
                        if (remark.length() > 0) {
                            remark += ", ";
                        }

                        remark += getString(R.string.working_inside_yard);
                    }

                    if (etOther.getText().length() > 0) {
                        if (remark.length() > 0) {
                            remark += ", ";
                        }
                        remark += etOther.getText();
                    }

                    // As in the PU dialog, an empty remark leaves the dialog open and changes
                    // nothing.
                    if (remark.length() > 0) {

                        if (remark.length() < 4 || remark.length() > 60) {
                            tvError.setVisibility(View.VISIBLE);
                            final String errorMessage = getString(R.string.field_between, 4, 60);
                            tvError.setText(errorMessage);
                            tvError.setTextColor(Color.RED);
                        } else {
                            if (remarkAlert != null && remarkAlert.isShowing()) {
                                remarkAlert.dismiss();
                            }
                            if (!log.getRemark().equals(remark)) {
                                updateEvent(log, remark);
                            }
                        }
                    }
                }// end onClick
            });
        } catch (final Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowAnnotationForYM: ", ex.getMessage());
        }
    } // end ShowAnnotationForYM

    /**
     * Disables the event and adds a copy of it carrying the new remark.
     *
     * @param log    Event to replace.
     * @param remark Remark string.
     */
    private void updateEvent(final Event log, final String remark) {
        try {

            // The clone is taken before disableEvent, so the copy comes from the event as it was
            // before disabling, and the original is never given the new remark.
            final Event preEvent = (Event) log.clone();
            EventBL.disableEvent(log);
            // The copy gets id 0 and a new sequence id drawn from the device's mobile id, so it
            // does not carry the original's identifiers.
            preEvent.setHosEventId(0);
            preEvent.setRemark(remark);
            preEvent.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
            // Called with both events before AddEvent, so the copy is filled in before it is
            // stored and queued.
            EventBL.UpdateAdditionalDataForEdit(log, preEvent);
            EventBL.AddEvent(preEvent);
            // Queues the copy for transfer, passing the ordinal of the ADD_EVENT motive.
            EventBL.AddEventToTransfer(preEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
            // Reloads the day so the list picks up both the disabled original and the new copy.
            refreshData();

        } catch (final Exception ex) {
            // A failure stops the remaining steps and is only reported; steps that already ran are
            // not rolled back.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".updateEvent: ", ex.getMessage());
        }
    }
}
