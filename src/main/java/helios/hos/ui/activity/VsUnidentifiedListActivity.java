/*
 * Shows the active driver the unidentified driving logs recorded on this device and tractor, lets
 * them select logs to assume, and then moves to the next screen. onCreate binds the views, wires
 * the assume button and loads the list. A confirmed selection goes to AssumeUnidentifiedSelected,
 * which rewrites each event through AssumeEvent, queues a dashboard from the last on-duty event
 * and starts an AdjusterTaskController. The controller reports back through onAdjustedTask, which
 * lists any violations before GoToNextActivity. activeDriver, adapter and loadingDialog are shared
 * by these steps, and the loading dialog stays up from confirmation until the callback.
 */
package helios.hos.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import apollo.hos.LoginActivity;
import apollo.hos.R;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.ViolationBL;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.android.material.textview.MaterialTextView;

import helios.hos.adapters.VsUnidentifiedListAdapter;

import interfaces.IDelegateAdjusterTaskControl;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Dashboard;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.UnidentifiedLog;
import modelClasses.Violation;
import modelClasses.event.Event;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.requests.AdjusterTaskParams;

import tasks.AdjusterTaskController;

import utils.Core;
import utils.LocaleManager;
import utils.MySingleton;
import utils.Utils;

/**
 * Implements IDelegateAdjusterTaskControl so that onAdjustedTask is called when the adjuster task
 * started in AssumeUnidentifiedSelected finishes.
 */
public class VsUnidentifiedListActivity extends AppCompatActivity implements IDelegateAdjusterTaskControl{

    private static final String TAG = "VsUnidentifiedListActivity";

    private ListView unidentifiedListView = null;
    /**
     * Replaced on each LoadData call; AssumeUnidentifiedSelected has a parameter of the same name
     * that hides this field.
     */
    private List<UnidentifiedLog> unidentifiedLogs = new ArrayList<>();
    private VsUnidentifiedListAdapter adapter;
    /**
     * Filled in onAdjustedTask from the violations stored for the active driver.
     */
    private List<Violation> violations = new ArrayList<>();
    private Button btnAssume;
    /**
     * Taken from the singleton in onCreate; the other methods run only after it was found
     * non-null.
     */
    private Driver activeDriver;
    /**
     * Stays null until ShowLoadingDialog first runs, so HideLoadingDialog checks for null.
     */
    private AlertDialog loadingDialog;

    /**
     * Assume all unidentified selected by the driver
     * @param unidentifiedLogs Unidentified logs selected by the driver
     * @param driver Driver selected
     */
    public void AssumeUnidentifiedSelected(List<UnidentifiedLog> unidentifiedLogs, Driver driver){
        try {
            Event drivingEvent;
            Event onDutyEvent;
            List<Event> movEvents;
            // With an empty selection no event is changed; the dialog is hidden and LoadData runs
            // again, which either prompts again or navigates away.
            if (unidentifiedLogs.size() > 0) {
                for (int i = 0; i < unidentifiedLogs.size(); i++) {
                    drivingEvent = unidentifiedLogs.get(i).getDrivingEvent();
                    onDutyEvent = unidentifiedLogs.get(i).getOnDutyEvent();
                    movEvents = unidentifiedLogs.get(i).getMovementEvents();

                    //The driving event is assumed before the other events
                    AssumeEvent(drivingEvent, driver, false);

                    for (Event movEvent : movEvents)
                        AssumeEvent(movEvent, driver, false);

                    // The on-duty event goes last and is the only one with disableNext set, so
                    // only an event right after it can be disabled.
                    AssumeEvent(onDutyEvent, driver, true);

                    // The dashboard is built once, from the last log's on-duty event, after all
                    // earlier logs have been assumed.
                    if( i == unidentifiedLogs.size() - 1 )
                        CreateDashboard(onDutyEvent);
                }

                // The start of the cycle window comes from the active driver's accumulators and
                // rule set; the adjuster runs asynchronously from there and calls back
                // onAdjustedTask, so the loading dialog is not hidden here.
                long from = EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId()), activeDriver.getRuleSet());
                AdjusterTaskController adjusterTask = new AdjusterTaskController();
                adjusterTask.setListener(this);
                adjusterTask.execute(new AdjusterTaskParams(activeDriver, from));

            }else {
                HideLoadingDialog();
                LoadData();
            }
        }catch (Exception ex){
            HideLoadingDialog();
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".AssumeUnidentifiedSelected: ", ex.getMessage());
        }
    }

    /**
     * Create the dashboard and send it to transfer table
     * @param event Last event create
     */
    private void CreateDashboard(Event event) {
        try {
            DriverAcum acum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());
            if( acum != null) {

                // An empty location description falls back to city and state joined by a comma,
                // e.g. "Austin,TX".
                String location = ( event.getDriverLocationDesc().length() > 0 ? event.getDriverLocationDesc() : (event.getCity() + "," + event.getState()) );
                String status = EventBL.GetNewDutyStatus(event);
                Dashboard dashboard

                        = new Dashboard(acum.getHosDriverId(), acum.getOnShiftAcum(), acum.getDrvShiftAcum(), acum.getOnCycleAcum(), acum.getLastBreakTimestamp(),
                        status, event.getTimestamp(), location, activeDriver);

                // Only for driving status, the next break time is the last break plus the rule
                // set's break hours times 3600; for example, 8 hours adds 28800 to the timestamp.
                if (status.equals("D"))
                    dashboard.setNext30Break(acum.getLastBreakTimestamp() + (EventManagerUtil.GetShiftBreakHoursAmount(activeDriver.getRuleSet()) * 3600));

                // The accumulator and its dashboard are queued for transfer together; with no
                // accumulator nothing is queued.
                DriverAcumBL.AddDriverAcumDashboardToTransfer(acum, dashboard);
            }
        }catch(Exception ex){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreateDashboard: ", ex.getMessage());
        }
    }

    /**
     * Disable the event next to the event parameter when it has the same type and code
     * @param event New duty status that has been assumed
     * @param driverSelected Driver that have assumed the event
     */
    private void DisableNextIfIsOnDuty(Event event, Driver driverSelected){
        // Looks up this driver's event that follows the assumed event's timestamp.
        Event nextEvent = EventBL.GetAfter(driverSelected.getHosDriverId(), event.getTimestamp());

        // Both event type and event code must match, so only a repeat of the same status right
        // after the assumed event is disabled.
        if( nextEvent != null && nextEvent.getEventType() == event.getEventType() && nextEvent.getEventCode() == event.getEventCode())
            EventBL.disableEvent(nextEvent);
    }

    /**
     * Go to the next activity (VsCarrierEditListActivity or VsMainActivity)
     */
    private void GoToNextActivity(){
        Intent next;
        List<Event> carrierEditEvents = EventBL.GetCarrierEditEvents(activeDriver.getHosDriverId());

        // Pending carrier edit events send the driver to that review screen before the main
        // screen.
        if( carrierEditEvents.size() > 0 )
            next = new Intent(this, VsCarrierEditListActivity.class);
        else
            next = new Intent(this, VsMainActivity.class);

        startActivity(next);
        // Finishing keeps back navigation from returning here; the slide transition is set after
        // the start and finish so it applies to this switch.
        finish();
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    /**
     * hide the loading dialog
     */
    private void HideLoadingDialog() {
        // The adjuster callback can arrive after the activity is finishing or destroyed, when
        // dismissing the dialog is not possible, so those states are skipped.
        if( !isFinishing() && !isDestroyed() && loadingDialog != null && loadingDialog.isShowing() )
            loadingDialog.dismiss();
    }

    /**
     * Show a dialog when waiting some async process (pass some text message that should be displayed on the loading dialog)
     * @param loadingText Text that should display on the loading dialog
     */
    private void ShowLoadingDialog(String loadingText) {
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        // No parent is given because the dialog builder attaches the layout.
        View loadingLayout = inflater.inflate(R.layout.dialog_vs_loading, null, false);

        MaterialTextView mtvMessage = loadingLayout.findViewById(R.id.mtvMessage);
        mtvMessage.setText(loadingText);

        AlertDialog.Builder loadingDialogBuilder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        // Not cancelable, so the driver cannot close it while the assume and adjust steps run.
        loadingDialogBuilder.setView(loadingLayout).setCancelable(false);

        // Each call replaces the field, so HideLoadingDialog can only dismiss the dialog shown
        // last.
        loadingDialog = loadingDialogBuilder.create();

        loadingDialog.show();
    }

    /**
     * Update the old driver status. This is call when the driver assume the event (update old driver data)
     * @param event New duty status that has been assumed
     * @param driverSelected Driver that have assumed the event
     */
    private void UpdateOldDriverStatus(Event event, Driver driverSelected){
        // Only a driving status gets an old status: the driver's last active duty status change,
        // or "OFF" and 0 when there is none.
        if ("D".equals(EventBL.GetNewDutyStatus(event))) {
            Event lastEvent = EventBL.GetLastActiveDutyStatusChangeWithDriver(driverSelected.getHosDriverId());
            event.setOldDriverStatus(lastEvent == null ? "OFF" : lastEvent.getNewDriverStatus());
            event.setClientData0(lastEvent == null ? 0 : lastEvent.getClientData1());
        }
    }

    /**
     * Update the new event assumed by the driver
     * @param event New duty status that has been assumed
     * @param driverSelected Driver that have assumed the event
     */
    private void UpdateUnidentifiedEvent(Event event, Driver driverSelected){
        // The data check value is computed last because it depends on the status, origin and IDs
        // set just before it.
        event.setEventStatus  ( EventStatus.ACTIVE.ordinal() );
        event.setEventOrigin  ( EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal() );
        event.setHosDriverId  ( driverSelected.getHosDriverId() );
        event.setHosClientId  ( driverSelected.getHosClientId() );
        event.setDataCheckValue( Utils.CalculateDataCheckValue(event, driverSelected));
    }

    /**
     * Assume the event by the driver
     * @param event New duty status that has been assumed
     * @param assumedDriver Driver that have assumed the event
     * @param disableNext Disable the event next to the event parameter
     */
    private void AssumeEvent(Event event, Driver assumedDriver, boolean disableNext){
        //Without full permissions the original event is marked as changed and a new event referencing it is added
        if( !Utils.isFlavorAllowToUseAllPermission() )
        {
            // The original ID is kept before it is reset so that the new copy can reference it.
            int hosEventId = event.getHosEventId();
            // The original record is saved as INACTIVE_CHANGED and queued, so the unchanged row is
            // kept beside the new one.
            event.setEventStatus(EventStatus.INACTIVE_CHANGED.ordinal());

            EventBL.UpdateEvent( event );
            EventBL.AddEventToTransfer( event, Core.TransferMotive.ADD_EVENT.ordinal(), null );

            // Reads the driver's last active duty status before the copy is added, so the copy
            // cannot be matched as its own predecessor.
            UpdateOldDriverStatus(event, assumedDriver);

            // Zeroing the event and header IDs makes AddEvent insert the object as a new record,
            // linked to the original through the reference ID.
            event.setHosEventId( 0 );
            event.setHosHeaderId( 0 );
            event.setHosEventReferenceId( hosEventId );

            UpdateUnidentifiedEvent(event, assumedDriver);

            // The copy gets a fresh sequence ID for this mobile device before it is inserted.
            event.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
            EventBL.AddEvent(event);
        }else
        {
            // The full-permission path edits the event in place instead of keeping an inactive
            // original.
            UpdateOldDriverStatus(event, assumedDriver);
            UpdateUnidentifiedEvent(event, assumedDriver);
            EventBL.UpdateEvent( event );
        }

        // Both paths end by queuing the object once more; in the first path it is now the new
        // copy, not the original.
        EventBL.AddEventToTransfer( event, Core.TransferMotive.ADD_EVENT.ordinal(), null );

        if( disableNext )
            DisableNextIfIsOnDuty(event, assumedDriver);
    }

    public void LoadData(){
        if( activeDriver != null ) {

            String mobileId = MySingleton.getInstance().getMobileId();
            String tractorNumber = MySingleton.getInstance().getVehicleProfile().getTractorNumber();

            // Logs are filtered by driver, mobile device and tractor number, and the adapter is
            // rebuilt around them.
            unidentifiedLogs = EventBL.GetUnidentifiedEventsLogsList(activeDriver.getHosDriverId(), mobileId, tractorNumber);
            adapter = new VsUnidentifiedListAdapter(this, unidentifiedLogs, activeDriver);
            unidentifiedListView.setAdapter(adapter);

            // When logs exist, Skip leaves the screen and Review Logs only closes the prompt so
            // the driver can select; with none the screen moves on at once.
            if (unidentifiedLogs.size() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);

                builder.setCancelable(false).setMessage(getString(R.string.there_are_unidentified_logs));
                builder.setNegativeButton(getString(R.string.skip), (dialog, which) -> {
                    dialog.dismiss();
                    GoToNextActivity();
                });
                builder.setPositiveButton(getString(R.string.review_logs), (dialog, which) -> {
                    dialog.dismiss();
                });
                builder.create().show();
            } else
                GoToNextActivity();
        }
    }

    public void LoadingEvent() {
        // The button only opens a confirmation; Cancel leaves the screen without assuming
        // anything.
        btnAssume.setOnClickListener((v) -> {

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);

            builder.setCancelable(false).setTitle(getString(R.string.warning)).setMessage(getString(R.string.assuming_unidentified));

            builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                dialog.dismiss();

                GoToNextActivity();
            });

            builder.setPositiveButton(getString(R.string.i_am_sure), (dialog, which) -> {

                dialog.dismiss();

                ShowLoadingDialog(getString(R.string.loading));

                // The selection is read from the adapter's items when the driver confirms; if
                // nothing is selected, AssumeUnidentifiedSelected reloads the list.
                final List<UnidentifiedLog> selectedLogs = new ArrayList<>();

                for (UnidentifiedLog unLog : adapter.getItems()) {
                    if (unLog.isSelect()) {
                        selectedLogs.add(unLog);
                    }
                }

                AssumeUnidentifiedSelected(selectedLogs, activeDriver);
            });

            builder.create().show();
        });
    }

    @SuppressLint("ResourceAsColor")
    public void LoadingUI() {
        unidentifiedListView = (ListView) findViewById(R.id.lvUnidentifiedLogs);
        btnAssume = findViewById(R.id.btnAssume);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with the saved locale so that the strings in this screen's
        // dialogs use it.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    public void onAdjustedTask() {
        try {
            // Runs after the adjuster task ends, so the loading dialog from the assume
            // confirmation is closed first.
            HideLoadingDialog();

            String auxViolations = "";
            this.violations = ViolationBL.GetViolations(activeDriver.getHosDriverId());

            // One violation per line; the dialog appears only if at least one exists, and the
            // screen moves on once it is closed.
            for (Violation violation : this.violations) {
                auxViolations += (violation.getViolation() + "\n");
            }

            if (auxViolations.length() > 0) {
                // The beep sounds only when there is at least one violation to show.
                Utils.PlayBeep();
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
                builder.setCancelable(false).setTitle(getString(R.string.violation)).setMessage(auxViolations);
                builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                    dialog.dismiss();
                    GoToNextActivity();
                });
                builder.create().show();
            } else
                GoToNextActivity();
        }
        catch(Exception ex){
            // Errors are only reported; the driver is not moved on in that case.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".onAdjustedTask:", ex.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        // Back always goes forward to the next screen, leaving any unassumed logs as they are.
        GoToNextActivity();
    }

    @Override
    public void onCreate( final Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        setTitle(R.string.unidentified_logs);

        activeDriver = MySingleton.getInstance().getActiveDriver();

        // Without an active driver the task is cleared and login opens, so nothing below runs.
        if( activeDriver == null ){
            Intent intent = new Intent( this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
        else {
            setContentView(R.layout.activity_vs_unidentified_list);

            // Views are bound before the listener is set and the adapter is attached, because both
            // use the bound fields.
            LoadingUI();
            LoadingEvent();
            LoadData();
        }
    }

}
