/*
 * Shows the carrier's proposed changes to the active driver's logs, each paired with the driver's
 * current event, and applies or rejects the rows the driver selects. onCreate sends the user to
 * login when no driver is active; otherwise LoadData builds two parallel lists and hands them to
 * the adapter. The review button opens a three-way dialog. ProcessSelected writes each choice
 * through EventBL, then starts an AdjusterTaskController. Its onAdjustedTask callback hides the
 * loading dialog and calls LoadData again, which leaves for the next screen as soon as the reload
 * comes back empty.
 */
package apollo.hos;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;

import apollo.hos.adapters.CarrierEditListAdapter;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.rulesets.EventManagerUtil;

import interfaces.IDelegateAdjusterTaskControl;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.event.Event;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import modelClasses.event.EventTypeAction;
import modelClasses.requests.AdjusterTaskParams;

import tasks.AdjusterTaskController;

import utils.AlertDialogsUtils;
import utils.Core;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

/**
 * Lists the edits the carrier proposed for the active driver's logs and lets the driver accept or
 * reject the selected ones. Once none is left it moves on to the main screen.
 */
public class CarrierEditListActivity extends MyActivity implements IDelegateAdjusterTaskControl {
    private static final String TAG = CarrierEditListActivity.class.getSimpleName();
    private Driver activeDriver;
    private CarrierEditListAdapter adapter;
    private ListView carrierEditListView;
    private Button btnReview;
    /**
     * Line up by index: items holds what the driver has now (the active event an edit replaces,
     * or the proposed record itself) and carrierItems the carrier's proposed record.
     */
    private List<Event> items = new ArrayList<>();
    private List<Event> carrierItems = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no active driver the login screen is opened in a cleared task, so back cannot
        // return to this screen, and this activity finishes without setting any layout.
        activeDriver = MySingleton.getInstance().getActiveDriver();
        if (activeDriver == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            // The unidentified-logs layout serves: a list of rows and one action button.
            setContentView(R.layout.activity_unidentified_list);
            setTitle(getString(R.string.review_logs));
            carrierEditListView = findViewById(R.id.lvUnidentifiedLogs);
            btnReview = findViewById(R.id.btnAssume);
            btnReview.setText(R.string.review_logs);
            btnReview.setOnClickListener(v -> ShowReviewDialog());
            // LoadData may finish this activity right away when there is nothing to review.
            LoadData();
        }
    }

    public void LoadData() {
        // New lists are built on every load and a new adapter is set below, so row positions from
        // an earlier load are never reused.
        items = new ArrayList<>();
        carrierItems = new ArrayList<>();
        for (Event carrierEvent : EventBL.GetCarrierEditEvents(activeDriver.getHosDriverId())) {
            Event original = null;
            // Only duty-status and allowed-condition proposals look up the active event at the
            // same timestamp. For other types, or when no active event is found, the proposal
            // itself fills items, so items.get(i) == carrierItems.get(i) means there is no
            // original; AcceptCarrierEdit relies on that identity.
            if (isEdit(carrierEvent)) {
                original = EventBL.GetOriginalActiveForCarrierEdit(activeDriver.getHosDriverId(), carrierEvent.getTimestamp());
            }
            items.add(original != null ? original : carrierEvent);
            carrierItems.add(carrierEvent);
        }
        // The return skips the adapter, so on a first load with no proposals adapter stays null
        // and the review button does nothing.
        if (items.size() == 0) {
            GoToNextActivity();
            return;
        }
        adapter = new CarrierEditListAdapter(this, items, carrierItems, TimeZone.getTimeZone(activeDriver.TimeZone()));
        carrierEditListView.setAdapter(adapter);
    }

    /**
     * Compares the stored type with the ordinals of EventType, not with the EventTypeAction values
     * used for adds and deletes.
     */
    private static boolean isEdit(Event event) {
        return event.getEventType() == EventType.DUTY_STATUS.ordinal() || event.getEventType() == EventType.ALLOWED_CONDITIONS.ordinal();
    }

    private void ShowReviewDialog() {
        if (adapter == null)
            return;
        // Copied so the dialog acts on the rows selected at the moment of the click.
        final List<Integer> selected = new ArrayList<>(adapter.getSelectedItems());
        if (selected.size() == 0)
            return;
        // Not cancelable, so only one of the three buttons closes it; Cancel changes nothing.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getString(R.string.review_logs))
                .setPositiveButton(getString(R.string.accept), (dialog, which) -> {
                    dialog.dismiss();
                    ProcessSelected(selected, true);
                })
                .setNegativeButton(getString(R.string.reject), (dialog, which) -> {
                    dialog.dismiss();
                    ProcessSelected(selected, false);
                })
                .setNeutralButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss())
                .create().show();
    }

    /**
     * Accepts or rejects the selected rows, then recalculates the driver's hours; the list is
     * reloaded when the adjuster task is done.
     */
    private void ProcessSelected(List<Integer> positions, boolean accept) {
        try {
            AlertDialogsUtils.ShowLoadingDialog(this, getString(R.string.loading), false);
            // Each position indexes both parallel lists, which LoadData keeps the same length.
            for (int position : positions) {
                if (accept)
                    AcceptCarrierEdit(items.get(position), carrierItems.get(position));
                else
                    // Only the proposal is rejected; the driver's own event stays as it is.
                    EventBL.RejectCarrierLog(carrierItems.get(position), null);
            }

            // Recalculation starts from the cycle timestamp derived from the driver's accumulated
            // hours and rule set.
            DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());
            long timestamp = EventManagerUtil.GetDaysCycleTimestamp(driverAcum, activeDriver.getRuleSet());
            AdjusterTaskController adjusterTask = new AdjusterTaskController();
            adjusterTask.setListener(this);
            adjusterTask.execute(new AdjusterTaskParams(activeDriver, timestamp));
        } catch (Exception e) {
            // On this path onAdjustedTask is never called, so the loading dialog is hidden here.
            // Rows handled before the failure keep their changes, but the list is not reloaded.
            AlertDialogsUtils.HideLoadingDialog(this);
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ProcessSelected: ", e.getMessage());
        }
    }

    /**
     * An edit replaces the active event it was proposed for. A delete (or a move to the
     * unidentified driver) removes the event at its time. Any other proposal (add, assignment)
     * becomes an active event of the driver. Every changed event is queued for transfer.
     */
    private void AcceptCarrierEdit(Event item, Event carrierEvent) {
        // Collects every event this acceptance touches; all of them are queued for transfer at the
        // end.
        List<Event> changedEvents = new ArrayList<>();
        int type = carrierEvent.getEventType();
        // item != carrierEvent holds only when LoadData found an active original. An edit without
        // one falls through to the last branch and is added as a new event.
        if (isEdit(carrierEvent) && item != carrierEvent) {
            // The event before the original is passed so the edit can link its old status to what
            // precedes it.
            Event previous = EventBL.GetBefore(activeDriver.getHosDriverId(), item.getTimestamp());
            EventBL.EditEventCarrierEdit(item, carrierEvent, previous, changedEvents);
        } else if (type == EventTypeAction.DELETE_DUTY_STATUS.toValue() || type == EventTypeAction.DELETE_ALLOWED_CONDITIONS.toValue()
                || type == EventTypeAction.CHANGE_DUTY_STATUS_TO_UNIDENTIFIED.toValue()) {
            // Looked up again by the proposal's timestamp; when none is found, only the proposal
            // itself is retired.
            Event original = EventBL.GetOriginalActiveForCarrierEdit(activeDriver.getHosDriverId(), carrierEvent.getTimestamp());
            if (original != null)
                EventBL.RemoveEventFromCarrierLog(original, changedEvents);
            carrierEvent.setEventStatus(EventStatus.INACTIVE_CHANGED.ordinal());
            EventBL.UpdateEvent(carrierEvent);
            changedEvents.add(carrierEvent);
        } else {
            // The event before the proposal gives its starting status; with none, it starts from
            // "OFF" and a client data value of 0.
            Event previous = EventBL.GetBefore(activeDriver.getHosDriverId(), carrierEvent.getTimestamp());
            carrierEvent.setEventType(type == EventTypeAction.ADD_ALLOWED_CONDITIONS.toValue()
                    ? EventType.ALLOWED_CONDITIONS.ordinal() : EventType.DUTY_STATUS.ordinal());
            carrierEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
            // Links the chain: this event's old status and clientData0 take the previous event's
            // new status and clientData1.
            carrierEvent.setOldDriverStatus(previous == null ? "OFF" : previous.getNewDriverStatus());
            carrierEvent.setClientData0(previous == null ? 0 : previous.getClientData1());
            carrierEvent.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
            // Computed after every other field is set, since it is calculated from the event's
            // values.
            carrierEvent.setDataCheckValue(Utils.CalculateDataCheckValue(carrierEvent, activeDriver));
            EventBL.UpdateEvent(carrierEvent);
            changedEvents.add(carrierEvent);

            // The following event now starts from the accepted status.
            Event next = EventBL.GetAfter(activeDriver.getHosDriverId(), carrierEvent.getTimestamp());
            if (next != null) {
                next.setOldDriverStatus(carrierEvent.getNewDriverStatus());
                next.setClientData0(carrierEvent.getClientData1());
                EventBL.UpdateEvent(next);
                changedEvents.add(next);
            }
        }
        // Each changed event is queued once with the ADD_EDITED_EVENT motive.
        for (Event event : changedEvents) {
            EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EDITED_EVENT.ordinal(), null);
        }
    }

    /**
     * Protected so a subclass can choose a different target screen.
     */
    protected Class<?> GetNextActivity() {
        return PrincipalActivity.class;
    }

    private void GoToNextActivity() {
        Intent intent = new Intent(this, GetNextActivity());
        // CLEAR_TOP removes any screens above the target when it is already in the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back always goes forward to the next screen, even with proposals left.
        GoToNextActivity();
    }

    @Override
    public void onAdjustedTask() {
        AlertDialogsUtils.HideLoadingDialog(this);
        // Reloading closes the screen when every proposal has been handled.
        LoadData();
    }
}
