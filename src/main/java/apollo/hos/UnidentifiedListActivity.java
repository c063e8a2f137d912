/*
 * Lists the active driver's unidentified driving logs and lets the driver assume the selected
 * ones. onCreate sends the user to login when no driver is active; otherwise it finds the views,
 * wires the assume button and loads the logs, moving straight on when there are none or when the
 * driver skips. Assuming passes each selected log's driving, movement and on-duty events through
 * AssumeEvent, which queues every changed event for transfer. Afterwards an adjuster task
 * recomputes the accumulated totals and calls back onAdjustedTask, which shows any violations
 * before GoToNextActivity opens carrier edits or the main screen.
 */
package apollo.hos;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import apollo.hos.adapters.UnidentifiedListAdapter;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.ViolationBL;
import bussinessLogic.rulesets.EventManagerUtil;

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

import utils.AlertDialogsUtils;
import utils.Core;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

public class UnidentifiedListActivity extends MyActivity implements IDelegateAdjusterTaskControl {
    /**
     * Read from the singleton in onCreate; every later lookup uses its HOS driver id.
     */
    private Driver activeDriver;
    /**
     * Assigned in LoadData, after LoadingEvent has attached the click handler; the handler reads
     * the selection from this field when the button is clicked, so it sees the latest list.
     */
    private UnidentifiedListAdapter adapter;
    private ListView unidentifiedListView = null;

    /**
     * Replaced on each LoadData call, including the reload after an empty selection.
     */
    private List<UnidentifiedLog> unidentifiedLogs = new ArrayList<>();
    private List<Event> allDuties = new ArrayList<>();
    /**
     * Refilled in onAdjustedTask to build the violation message.
     */
    private List<Violation> violations = new ArrayList<>();
    private Button btnAssume;
    private static final String TAG = UnidentifiedListActivity.class.getSimpleName();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activeDriver = MySingleton.getInstance().getActiveDriver();

        // NEW_TASK together with CLEAR_TASK clears the existing task, so back cannot return to
        // this screen without a driver.
        if (activeDriver == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            // LoadingUI must run first, because LoadingEvent and LoadData both use the views it
            // finds.
            setContentView(R.layout.activity_unidentified_list);
            setTitle(getString(R.string.unidentified_logs));
            LoadingUI();
            LoadingEvent();
            LoadData();
        }
    }

    @SuppressLint("ResourceAsColor")
    public void LoadingUI() {
        unidentifiedListView = (ListView) findViewById(R.id.lvUnidentifiedLogs);
        unidentifiedListView.setDivider(new ColorDrawable(getResources().getColor(R.color.listDivider)));
        unidentifiedListView.setDividerHeight(1);
        btnAssume = (Button) findViewById(R.id.btnAssume);
    }

    /**
     * Fetches the logs for this driver, phone and tractor, binds them, then asks the driver to
     * review or skip, or moves on at once when the list is empty.
     */
    public void LoadData() {
        if (activeDriver != null) {
            String mobileId = MySingleton.getInstance().getMobileId();
            String tractor = MySingleton.getInstance().getVehicleProfile().getTractorNumber();
            unidentifiedLogs = EventBL.GetUnidentifiedEventsLogsList(activeDriver.getHosDriverId(),mobileId,tractor);
            UnidentifiedListAdapter adapter = new UnidentifiedListAdapter(this, unidentifiedLogs, activeDriver);
            this.adapter = adapter;
            unidentifiedListView.setAdapter(adapter);

            // With zero logs no prompt is shown and the screen forwards immediately.
            if (unidentifiedLogs.size() > 0) {
                AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
                // The dialog can't be cancelled: skip leaves the screen, while review only
                // dismisses it and leaves the list open for selection.
                builderSingle.setCancelable(false)
                        .setMessage(getString(R.string.there_are_unidentified_logs))
                        .setNegativeButton(getString(R.string.skip), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                GoToNextActivity();
                            }
                        }).setPositiveButton(getString(R.string.review_logs), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builderSingle.create().show();

            } else {
                GoToNextActivity();
            }
        }
    }

    public void LoadingEvent() {
        // Every assume click asks for confirmation first; cancelling also leaves the screen
        // without assuming anything.
        btnAssume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(UnidentifiedListActivity.this);
                builder.setCancelable(false)
                        .setTitle(getString(R.string.warning))
                        .setMessage(getString(R.string.assuming_unidentified))
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                GoToNextActivity();
                            }
                        }).setPositiveButton(getString(R.string.i_am_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // The loading dialog stays up until onAdjustedTask hides it, or until the
                        // empty-selection or error branch of AssumeUnidentifiedSelected does.
                        AlertDialogsUtils.ShowLoadingDialog(UnidentifiedListActivity.this, getString(R.string.loading), false);
                        List<UnidentifiedLog> selectItems = new ArrayList<>();
                        // Only logs flagged as selected are passed on; for example, three rows
                        // with one ticked give a list of one.
                        for (UnidentifiedLog item : adapter.getItems()) {
                            if (item.isSelect()) {
                                selectItems.add(item);
                            }
                        }
                        AssumeUnidentifiedSelected(selectItems, activeDriver);
                    }
                });
                builder.create().show();
            }
        });
    }

    /**
     * Expects the loading dialog to be showing, since every path out of here (the adjuster
     * callback, the empty branch or the catch) hides it.
     */
    public void AssumeUnidentifiedSelected(List<UnidentifiedLog> allUnidentifiedSelected, Driver driver) {
        try {
            // An empty selection hides the dialog and reloads, and the reload prompts again while
            // logs remain.
            if (allUnidentifiedSelected.size() > 0) {
                for (int i = 0; i < allUnidentifiedSelected.size(); i++) {
                    Event drivingEvent = allUnidentifiedSelected.get(i).getDrivingEvent();
                    Event onDutyEvent = allUnidentifiedSelected.get(i).getOnDutyEvent();
                    List<Event> movements = allUnidentifiedSelected.get(i).getMovementEvents();

                    // Per log, the order is driving, then movements, then on-duty; only the
                    // on-duty event may disable a following duplicate status.
                    AssumeEvent(drivingEvent, driver, false);

                    for (Event m : movements) {
                        AssumeEvent(m, driver, false);
                    }

                    AssumeEvent(onDutyEvent, driver, true);

                    // The dashboard is built only from the last selected log's on-duty event; with
                    // three logs that is when i is 2.
                    if (i == allUnidentifiedSelected.size() - 1) {
                        CreateDashboard(onDutyEvent);
                    }

                }

                DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());
                // This timestamp comes from the refreshed accumulators and the driver's rule set,
                // and it bounds the adjuster's work; the adjuster later calls onAdjustedTask on
                // this activity.
                long timestamp = EventManagerUtil.GetDaysCycleTimestamp(driverAcum, activeDriver.getRuleSet());

                // ADJUSTE DE EVENTOS
                //actualizo las acumuladas y miro si hay alguna violacion
                AdjusterTaskController adjusterTask = new AdjusterTaskController();
                adjusterTask.setListener(this);
                adjusterTask.execute(new AdjusterTaskParams(activeDriver, timestamp));

            } else {
                AlertDialogsUtils.HideLoadingDialog(this);
                LoadData();
            }

        } catch (Exception e) {
            AlertDialogsUtils.HideLoadingDialog(this);
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".AssumeUnidentifiedSelected: ", e.getMessage());
        }
    }

    /**
     * Handles any event of a log, not just driving ones, despite the parameter name.
     */
    private void AssumeEvent(Event drivingEvent, Driver driver, boolean disableNextIfIsOnDuty) {
        // In this branch the old record is inactivated and queued, and then the same object is
        // reused as a new record.
        if (!Utils.isFlavorAllowToUseAllPermission()) {

            int oldEventId = drivingEvent.getHosEventId();

            // INACTIVAR EL VIEJO
            drivingEvent.setEventStatus(EventStatus.INACTIVE_CHANGED.ordinal());
            EventBL.UpdateEvent(drivingEvent);
            EventBL.AddEventToTransfer(drivingEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);

            // SETEAR EL OLD DRIVER status
            UpdateOldDriverStatus(drivingEvent, driver);

            // CAMBIO EN EL NUEVO
            drivingEvent.setHosEventId(0);
            drivingEvent.setHosHeaderId(0);
            drivingEvent.setHosEventReferenceId(oldEventId);
            UpdateUnidentifiedEvent(drivingEvent, driver);

            // A fresh sequence id for this phone is taken just before the insert.
            drivingEvent.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
            EventBL.AddEvent(drivingEvent);
        } else {
            // In this branch the event is changed in place and keeps its id.
            UpdateOldDriverStatus(drivingEvent, driver);
            UpdateUnidentifiedEvent(drivingEvent, driver);
            EventBL.UpdateEvent(drivingEvent);
        }

        // Both branches queue the resulting event; in the first branch this is a second transfer
        // entry, after the inactivated one.
        EventBL.AddEventToTransfer(drivingEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);

        if(disableNextIfIsOnDuty){
            DisableNextIfIsOnDuty(drivingEvent, driver);
        }
    }

    /**
     * Takes the event GetAfter returns for this driver and timestamp; if it has the same type and
     * code, such as another on-duty right after the assumed one, it is disabled so the status
     * isn't repeated.
     */
    private void DisableNextIfIsOnDuty(Event drivingEvent, Driver driver) {
        Event next = EventBL.GetAfter(driver.getHosDriverId(), drivingEvent.getTimestamp());
        if (next != null && next.getEventType() == drivingEvent.getEventType() && next.getEventCode() == drivingEvent.getEventCode()) {
            EventBL.disableEvent(next);
        }
    }

    /**
     * Builds a snapshot from the stored totals and the given event and queues it with those
     * totals; it does nothing when no totals exist, and errors are reported without stopping the
     * caller.
     */
    private void CreateDashboard(Event event){

        try {
            DriverAcum dacum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());
            if (dacum != null) {
                // Falls back to "city,state" when the location description is empty.
                String location = event.getDriverLocationDesc().length() > 0 ? event.getDriverLocationDesc() : event.getCity() + "," + event.getState();
                String dutyStatus = EventBL.GetNewDutyStatus(event);
                Dashboard dashboard = new Dashboard(dacum.getHosDriverId(), dacum.getOnShiftAcum(), dacum.getDrvShiftAcum(), dacum.getOnCycleAcum(), dacum.getLastBreakTimestamp(), dutyStatus, event.getTimestamp(), location, activeDriver);

                // The next break is set only for driving status: last break plus the rule set's
                // hours times 3600 seconds, so 8 hours gives 28800 seconds after the last break.
                if (dutyStatus.equals("D")) {
                    int shiftBreakHours = EventManagerUtil.GetShiftBreakHoursAmount(activeDriver.getRuleSet());
                    dashboard.setNext30Break(dacum.getLastBreakTimestamp() + (shiftBreakHours * 3600));
                }

                DriverAcumBL.AddDriverAcumDashboardToTransfer(dacum, dashboard);
            }
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG+".CreateDashboard:",e.getMessage());
        }
    }

    /**
     * Only events whose new status is "D" are changed; they take the driver's last active status
     * and its clientData1, or "OFF" and 0 when there is none.
     */
    private void UpdateOldDriverStatus(Event event, Driver driver) {
        if("D".equals(EventBL.GetNewDutyStatus(event))){
            Event lastDutyChangeWithDriver = EventBL.GetLastActiveDutyStatusChangeWithDriver(driver.getHosDriverId());
            event.setOldDriverStatus(lastDutyChangeWithDriver == null ? "OFF" : lastDutyChangeWithDriver.getNewDriverStatus());
            event.setClientData0(lastDutyChangeWithDriver == null ? 0 : lastDutyChangeWithDriver.getClientData1());
        }
    }

    private void UpdateUnidentifiedEvent(Event event, Driver driver) {
        event.setEventStatus(EventStatus.ACTIVE.ordinal());
        event.setEventOrigin(EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal());
        event.setHosDriverId(driver.getHosDriverId());
        event.setHosClientId(driver.getHosClientId());
        // The data check value is computed after the status, origin and owner fields are set, so
        // it covers the updated event.
        event.setDataCheckValue(Utils.CalculateDataCheckValue(event, driver));
    }

    private void GoToNextActivity() {
        // Pending carrier edits take precedence over the main screen; finish keeps back from
        // returning here.
        List<Event> userProfileEventList = EventBL.GetCarrierEditEvents(activeDriver.getHosDriverId());
        Intent intentToGo;
        if (userProfileEventList.size() > 0) {
            intentToGo = new Intent(this, CarrierEditListActivity.class);
        } else {
            intentToGo = new Intent(this, PrincipalActivity.class);
        }
        startActivity(intentToGo);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back forwards like skip rather than leaving the flow.
        GoToNextActivity();
    }


    @Override
    public void onAdjustedTask() {
        try {
            AlertDialogsUtils.HideLoadingDialog(this);
            // Collects one line per stored violation; two violations give two lines.
            String message = "";
            violations = ViolationBL.GetViolations(activeDriver.getHosDriverId());
            for (Violation v : violations) {
                message += v.getViolation() + "\n";
            }

            // With violations, the screen moves on once their dialog is closed.
            if (message.length() > 0) {
                Utils.PlayBeep();
                new AlertDialog.Builder(this).setCancelable(false)
                        .setTitle(getString(R.string.violation))
                        .setMessage(message)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                GoToNextActivity();
                            }
                        }).create().show();
            } else {
                GoToNextActivity();
            }
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG+".onAdjustedTask:",e.getMessage());
        }

    }

}
