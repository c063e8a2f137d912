/*
 * Lets the active driver switch duty status with seven buttons, saves the new status event and
 * returns the outcome to VsMainActivity in a result intent. A tap re-reads the last duty, stops
 * with an alert while the vehicle is moving, and may run Canadian or Alberta deferral dialogs
 * before the per-status confirmation builds newDuty. showAnnotationsDialog then moves
 * annotationCheck through a remark for the previous status, a remark for the new one, location and
 * odometer, and saving. Saving calls AddNewDutyStatusChange directly, or, when a crossing-border
 * remark picks another rule set, first runs AdjusterTaskController and continues in
 * onAdjustedTask. lastDuty, newDuty, annotationCheck and the remark objects carry state between
 * these dialog callbacks.
 */
package helios.hos.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;

import apollo.hos.DeviceListActivity;
import apollo.hos.FirmwareUpgradeActivity;
import apollo.hos.R;
import apollo.hos.jurisdiction.JurisdictionDataManager;
import apollo.hos.notification.LocalNotificationManager;
import apollo.hos.widget.AppWidget;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.ECMLinkUpgradeBL;
import bussinessLogic.EldBL;
import bussinessLogic.EventBL;
import bussinessLogic.GeoLocationBL;
import bussinessLogic.HosClientBL;
import bussinessLogic.MovementSnapshotBL;
import bussinessLogic.RuleSetBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.VehicleProfileBL;
import bussinessLogic.controllers.PermissionController;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.rulesets.canada.DayEventManagerCanada;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.Gson;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.ConnectionManager;

import helios.hos.interfaces.OnCertifyLogsListener;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IUpdateLocationSelected;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import modelClasses.Dashboard;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.ECMLinkUpgrade;
import modelClasses.GPSLocation;
import modelClasses.HosClient;
import modelClasses.RuleSet;
import modelClasses.VehicleProfile;
import modelClasses.Violation;
import modelClasses.WidgetStatus;
import modelClasses.event.Event;
import modelClasses.event.EventAdditionalData;
import modelClasses.event.EventCode;
import modelClasses.event.EventCodeDeferral;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import modelClasses.event.EventTypeWidget;
import modelClasses.event.Header;
import modelClasses.geolocation.GeoLocation;
import modelClasses.requests.AdjusterTaskParams;
import modelClasses.viewObjects.RemarkONVO;
import modelClasses.viewObjects.RemarkPUVO;
import modelClasses.viewObjects.RemarkVO;
import modelClasses.viewObjects.RemarkYMVO;

import services.AlarmService;
import services.BluetoothService;
import services.TransferService;

import tasks.AdjusterTaskController;

import utils.Core;
import utils.KeyValue;
import utils.KeyValueSpinner;
import utils.LocaleManager;
import utils.MySingleton;
import utils.RuleSetSpinner;
import utils.Utils;

/**
 * Besides being the status screen, the activity takes three callbacks: onAdjustedTask when the log
 * adjuster task ends, OnLocationSelected and CancelLocationSelected from the location picker, and
 * certify, whose body here is empty. The status change itself is finished by whichever
 * OnCertifyLogsListener is stored in the static field.
 */
public class VsChangeStatusActivity extends AppCompatActivity implements IDelegateAdjusterTaskControl, IUpdateLocationSelected, OnCertifyLogsListener {
    /**
     * Static, so one listener is shared by every instance of this screen and outlives each of
     * them. updateAfterAlgorithm calls it with no null check, so setCertifyLogsListener must run
     * before any status is added. Otherwise the call throws, the catch in AddNewDutyStatusChange
     * logs it, and the remaining steps of updateAfterAlgorithm are skipped.
     */
    private static OnCertifyLogsListener onCertifyLogsListener;
    private final static String TAG = VsChangeStatusActivity.class.getSimpleName();
    /**
     * Both drivers come from MySingleton in InitUI. InitUI runs on every onResume, so these
     * references are replaced each time the screen comes back to the foreground.
     */
    private Driver activeDriver = null, coDriver;
    /**
     * Loaded in InitUI. AddNewDutyStatusChange replaces it with the accumulators returned by the
     * rules engine. activeButton reads its own fresh copy into a local variable instead of using
     * this field.
     */
    private DriverAcum activeDriverAcum = null;
    /**
     * Result intent handed to setResult. InitUI creates a new instance each time, so extras such
     * as VIOLATIONS or SHOW_FL_REGULATION_ALERT survive only if no InitUI runs between adding them
     * and returning. onAdjustedTask saves and restores the reference for that reason.
     */
    private Intent backIntent;
    /**
     * lastDuty is re-read from storage on every button tap and after a status is added. newDuty is
     * created by the confirmation dialog of the chosen status and filled in over the annotation
     * steps. While newDuty is null, the Save button just closes the screen.
     */
    private Event lastDuty, newDuty;
    /**
     * previousDutyRemark holds what the step 1 dialog entered for lastDuty, and currentDutyRemark
     * what step 2 entered for newDuty; setRemark picks the field from annotationCheck. Both are
     * read at step 4, and showAnnotationsDialog clears each one when its step starts.
     */
    private RemarkVO previousDutyRemark = null, currentDutyRemark = null;
    /**
     * Set when the rule-set change dialog is cancelled. The spinner reset that follows then fires
     * onItemSelected without reopening the dialog, and that same callback clears the flag again.
     */
    private boolean makeBack = false;
    /**
     * annotationCheck is the step counter for showAnnotationsDialog: 0 idle, 1 remark for the
     * previous status, 2 remark for the new status, 3 location and odometer, 4 save.
     * newJurisdictionSelected is the id confirmed in the jurisdiction dialog; cancelling sets it
     * to 0, and choosing a non-Canada rule set forces the USA code at step 4.
     */
    private int annotationCheck = 0, newJurisdictionSelected = 0;
    //Position select in status change for Canada
    private int positionSelectedRuleSet = 0, positionBackSelectedRuleSet = 0;
    //For Alerts
    private AlertDialog newDutyStatusAlert, remarkAlert, loadingDialog, alertDialog, alertDialogChangeRuleSet,
            alertDialogDay2Confirmation,
            alertDialogCancelDeferral;

    //Controller for task process
    private AdjusterTaskController task;
    /**
     * spinJurisdiction is bound only when a Canada rule set is picked and its jurisdiction view is
     * inflated; CreateAlertDialogForJurisdiction checks it for null. spCrossingBorderSpinner is
     * rebound each time an On Duty remark dialog is built, so it points at the most recent dialog.
     */
    private Spinner spinJurisdiction, spCrossingBorderSpinner;
    private MaterialTextView mtvMissingInformation;
    private MaterialButton mbCancel, mbSave;
    /**
     * Filled in InitUI. activeButton enables the Passenger button only when this list holds
     * exactly two drivers.
     */
    private List<Driver> drivers = null;
    /**
     * The three fields of the step 3 form that Save validates. The odometer pair must match after
     * trimming, and their visibility decides whether Save applies a manually entered odometer.
     */
    private TextInputLayout tilLocation, tilOdometer, tilOdometerConfirmation;
    private LinearLayoutCompat llDriving, llOnDuty, llOffDuty, llPassenger, llSleeper, llPU, llYardMoves;
    /**
     * The location picker launcher is registered as a field initializer, before the activity
     * starts, as the activity result API needs. openGeoLocationActivityForResult launches it, and
     * this callback fills the location field.
     */
    @SuppressLint({"UseCompatLoadingForDrawables", "SetTextI18n"})
    ActivityResultLauncher<Intent> GeoLocationActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // Only an OK result is used; any other result leaves the location text as it was.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    // The picker returns a serialized GeoLocation under the "LOCATION" extra. Its
                    // description replaces the text only when its geographical name is non-empty.
                    GeoLocation geoLocation = (GeoLocation) data.getSerializableExtra("LOCATION");
                    if ((geoLocation != null) && (geoLocation.getGeoGraphicalName().length() > 0)) {
                        tilLocation.getEditText().setText(geoLocation.GetDescription());
                    }
                }
                result.getResultCode();
            }
    );

    /**
     * Completes newDuty and passes it to the rules engine. Callers reach it at step 4 of
     * showAnnotationsDialog, or from onAdjustedTask after a rule-set change. It fills identity,
     * vehicle, origin, diagnostic and sequence fields, computes driven miles, asks
     * EventManagerUtil for new accumulators and violations, and then hands off to
     * updateAfterAlgorithm.
     */
    private void AddNewDutyStatusChange() {
        try {
            // A non-null event after the current time (in seconds) means a later event already
            // exists. newDuty is then set to null, so showAnnotationsDialog and onAdjustedTask do
            // not return RESULT_OK, and the driver only sees the toast.
            if (EventBL.GetAfter(activeDriver.getHosDriverId(), (System.currentTimeMillis() / 1000)) != null) {
                newDuty = null;
                Toast.makeText(this, getString(R.string.error_future_event_exist), Toast.LENGTH_LONG).show();
            } else {
                String mobileId = MySingleton.getInstance().getMobileId();
                long timestamp = (System.currentTimeMillis() / 1000);
                double elapsedEngineHours = Utils.GetElapsedEngineHours();
                HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                // The client id comes from the active driver, then from the app client in
                // MySingleton, and is 0 when neither exists.
                int hosClientId = activeDriver != null ? activeDriver.getHosClientId() : (hosClient != null ? hosClient.getHosClientId() : 0);

                newDuty.setMobileId(mobileId);
                newDuty.setHosClientId(hosClientId);
                newDuty.setTimestamp(timestamp);
                newDuty.setHosDriverId(activeDriver.getHosDriverId());
                newDuty.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
                // Copies lastDuty's ClientData1 into ClientData0, as buildNewEvent does. This runs
                // after step 4, which may have switched lastDuty's ClientData1 for waiting time,
                // so the new event carries the updated value.
                newDuty.setClientData0(lastDuty.getClientData1());
                EventBL.SetVehicleProfileInfo(newDuty, Boolean.FALSE);
                newDuty.setType(Core.HeaderType.EVENT.ordinal());
                newDuty.setVerifiedTime(0L);
                newDuty.setEventStatus(EventStatus.ACTIVE.ordinal());
                // The event is marked as active and as entered by the driver. The data check value
                // is computed from the event fields set up to this point and the active driver.
                newDuty.setEventOrigin(EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
                newDuty.setElapsedEngineHours(elapsedEngineHours);
                newDuty.setDrivenMiles(0);
                newDuty.setDataCheckValue(Utils.CalculateDataCheckValue(newDuty, activeDriver));
                newDuty.setExemption(Utils.isDriverUnderExemption(activeDriver));

                String lastDutyStatus = EventBL.GetNewDutyStatus(lastDuty), newDutyStatus = EventBL.GetNewDutyStatus(newDuty);

                // Driven miles are filled in only when the previous status was D, PU or YM and
                // both events have positive vehicle miles. For example, last 1200.0 and new 1245.5
                // give 45.5. Otherwise the value stays 0 from the line above.
                boolean isDrivingInLastEvent = ("D".equals(lastDutyStatus)) || ("PU".equals(lastDutyStatus)) || ("YM".equals(lastDutyStatus));
                if (isDrivingInLastEvent && (newDuty.getVehicleMiles() > 0) && (lastDuty.getVehicleMiles() > 0)) {
                    newDuty.setDrivenMiles(newDuty.getVehicleMiles() - lastDuty.getVehicleMiles());
                }

                // Diagnostic checks run with both drivers. The diagnostic and malfunction
                // indicators are stored as 1 or 0 from EventBL lookups by mobile id, and the
                // sequence id is taken from EventBL for this mobile id.
                EventBL.CheckDiagnosticForEvent(newDuty, activeDriver, coDriver);

                boolean isDiagnostic = EventBL.IsDiagnostic(mobileId, activeDriver.getHosDriverId());
                newDuty.setDiagnosticIndicator(isDiagnostic ? 1 : 0);
                boolean isMalFunction = EventBL.IsMalFunction(mobileId);
                newDuty.setMalFunctionIndicator(isMalFunction ? 1 : 0);
                newDuty.setEventSequenceId(EventBL.GetEventSequenceId(mobileId));
                if (lastDuty != null) {
                    // Additional data is rebuilt from the accumulators and both events, replacing
                    // the empty JSON that buildNewEvent stored. The home base comes from the
                    // active driver here; Save on the step 3 form had set it from lastDuty.
                    newDuty.setAdditionalData(EventBL.GetAdditionalData(activeDriver, activeDriverAcum, newDuty, lastDuty));
                    newDuty.setHOSHomeBaseId(activeDriver.getHomeBase().getHomeBaseId());
                }

                List<Violation> algorithmViolations = new ArrayList<>();
                // Runs the rules engine with the ADD_EVENT transfer motive and no extra argument.
                // It fills algorithmViolations and returns accumulators that replace
                // activeDriverAcum, so the check below and updateAfterAlgorithm work with the
                // returned totals.
                activeDriverAcum = EventManagerUtil.UpdateValuesForDutyStatusChange(newDuty, lastDuty, activeDriver, algorithmViolations, Core.TransferMotive.ADD_EVENT.ordinal(), null);

                //Florida or Michigan rule set: show the regulation alert if OnShift >= 12 and the new or last status is D
                if ((Utils.isFlorida(activeDriver.getRuleSet()) || Utils.isMichigan(activeDriver.getRuleSet())) && (activeDriverAcum.getOnShiftAcum() >= 12) && (newDutyStatus.equals("D") || "D".equals(lastDutyStatus))) {
                    // For a Florida or Michigan rule set, any open general alert is dismissed
                    // first. Then a flag is set so the main screen shows the regulation alert.
                    // Example: OnShift 12.5 with a new status of D sets the flag; 11.9 does not.
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                    backIntent.putExtra("SHOW_FL_REGULATION_ALERT", true);
                }
                // Schedules, dashboard, certification, notifications, violations and the firmware
                // prompt are handled there, after newDuty is complete.
                updateAfterAlgorithm(newDutyStatus, algorithmViolations);
            }
        } catch (Exception ex) {
            // Any failure is only logged. newDuty keeps whatever it held, so the caller may still
            // report a status that was not fully processed.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".AddNewDutyStatusChange: ", ex.getMessage());
        }
    }

    /**
     * Returns how many minutes of off-duty time to defer into day 2, or a code below zero. The
     * off-duty total is the daily off accumulator plus the time since the last off-time event,
     * measured up to the day start time from DayEventManagerCanada, when that gap is at least half
     * an hour. Example: 7.0 accumulated plus a 2.5 hour gap gives 9.5, and (10 - 9.5) * 60 returns
     * 30.
     */
    private int CalculateNewDeferredTime(long currentTimestamp) {
        try {
            double currentOffDuty = activeDriverAcum.getOffDailyAcum();

            long dayStartTimestamp = activeDriverAcum.getDayStartTimestamp(), timestamp = DayEventManagerCanada.GetDayStartTime(dayStartTimestamp, currentTimestamp);

            boolean isLastOffDuty = lastDuty != null && EventBL.newStatusIsOffTime(lastDuty);

            if (isLastOffDuty) {
                // The gap is in fractional hours. A gap under 0.5, which includes a negative gap
                // when the last event is later than the computed day start, adds nothing.
                double hoursLastEvent = ((double) (timestamp - lastDuty.getTimestamp())) / 3600;
                if (hoursLastEvent >= 0.5) {
                    currentOffDuty += hoursLastEvent; //Validate off time accumulate
                }
            }
            // Both bounds are inclusive: 8.0 hours returns 120 minutes and 10.0 returns 0. The
            // caller treats 0 as nothing to defer, because it acts only on values above 0 or below
            // 0.
            if ((currentOffDuty >= 8) && (currentOffDuty <= 10)) {
                return (int) ((10 - currentOffDuty) * 60); //Complete with 10 hours required off-duty
            } else if (currentOffDuty < 8) {
                // Below 8 hours the result is -1, which checkConfirmationDeferral turns into the
                // message about the required day 1 off-duty hours.
                return -1; //Not complete 8 hours required
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CalculateNewDeferredTime: ", ex.getMessage());
            // -2 is shared by two outcomes: an exception here, and a total above 10 hours from the
            // fall-through return. The caller shows the reset-hours message for both.
            return -2; //Error while calculating
        }
        return -2; //Exceed 10 hours of required off duty
    }

    /**
     * Method for validate the event type and call method for each type of status
     */
    private void CallByNewStatus(String status) {
        try {
            // The strings match the ones sent by the button listeners and
            // checkConfirmationDeferral. Any other value, such as "ON-WT", does nothing. PS has
            // its own branch even though buildNewEvent later stores that status as ON.
            switch (status) {
                case "ON": {
                    ONClickStatusChange();
                    break;
                }
                case "D": {
                    DClickStatusChange();
                    break;
                }
                case "OFF": {
                    OFFClickStatusChange();
                    break;
                }
                case "SB": {
                    SBClickStatusChange();
                    break;
                }
                case "PS": {
                    PSClickStatusChange();
                    break;
                }
                case "PU": {
                    PUClickStatusChange();
                    break;
                }
                case "YM": {
                    YMClickStatusChange();
                    break;
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CallByNewStatus: ", ex.getMessage());
        }
    }

    /**
     * Shows an alert that can only be closed with OK. The deferral is not recorded; the OK button
     * continues with the status change when callByNewStatus is set. Any earlier instance still
     * showing is closed first, so only one stays on screen.
     */
    private void CancelDeferral(String newStatus, long currentTimestamp, boolean callByNewStatus, String message) {
        try {
            if ((alertDialogCancelDeferral != null) && alertDialogCancelDeferral.isShowing()) {
                alertDialogCancelDeferral.dismiss();
            }
            alertDialogCancelDeferral = new AlertDialog.Builder(this, R.style.CustomAlertDialog)
                    .setTitle(getString(R.string.alert))
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (callByNewStatus) {
                                CallByNewStatus(newStatus);
                            }
                        }
                    })
                    .show();
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CancelDeferral: ", ex.getMessage());
        }
    }

    /**
     * Called from onResume when the launch intent's action names an EventTypeWidget constant. It
     * does nothing if the driver is already in that status. Otherwise it triggers the matching
     * button listener, so the same motion, exemption and deferral checks run as for a real tap.
     */
    private void ChangeStatusByWidget(EventTypeWidget eventTypeWidget) {
        String lastDutyStatus = EventBL.GetNewDutyStatus(lastDuty);
        if (!lastDutyStatus.equals(eventTypeWidget.name())) {
            switch (eventTypeWidget) {
                case ON:
                    llOnDuty.callOnClick();
                    break;
                case D:
                    // callOnClick runs the listener directly. For D, PS, PU and YM, the enable
                    // flags that updateWidget saved from the buttons take the place of the
                    // buttons' own enabled state; ON, OFF and SB are never gated.
                    if (MySingleton.getInstance().getWidgetStatus().isEnableD()) {
                        llDriving.callOnClick();
                    }
                    break;
                case OFF:
                    llOffDuty.callOnClick();
                    break;
                case PS:
                    if (MySingleton.getInstance().getWidgetStatus().isEnablePS()) {
                        llPassenger.callOnClick();
                    }
                    break;
                case PU:
                    if (MySingleton.getInstance().getWidgetStatus().isEnablePU()) {
                        llPU.callOnClick();
                    }
                    break;
                case SB:
                    llSleeper.callOnClick();
                    break;
                case YM:
                    if (MySingleton.getInstance().getWidgetStatus().isEnableYM()) {
                        llYardMoves.callOnClick();
                    }
                    break;
            }
        }
    }

    /**
     * Method for create the Alert for validate the jurisdiction change
     */
    private void CreateAlertDialogForJurisdiction(View view) {
        try {
            // Built but not shown; the crossing-border spinner listener decides whether to show
            // it. The view is the jurisdiction picker for Canada rule sets, or null for others,
            // and the positive button reads a jurisdiction only when that view exists.
            alertDialogChangeRuleSet = new AlertDialog.Builder(this, R.style.CustomAlertDialog)
                    .setView(view)
                    .setTitle(getString(R.string.confirm_changes))
                    .setMessage(getString(R.string.confirm_changes_rule_set))
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.cancel), (dialog, whichButton) -> {
                        // Cancel puts the spinner back at the last confirmed position. makeBack is
                        // set so that the onItemSelected fired by setSelection does not open this
                        // dialog again, and the pending jurisdiction is cleared to 0.
                        spCrossingBorderSpinner.setSelection(positionBackSelectedRuleSet);
                        positionSelectedRuleSet = positionBackSelectedRuleSet;
                        makeBack = true;
                        newJurisdictionSelected = 0;
                    })
                    .setPositiveButton(getString(R.string.ok), (dialog, whichButton) -> {
                        if (alertDialogChangeRuleSet.isShowing()) {
                            alertDialogChangeRuleSet.dismiss();
                        }
                        // OK confirms the new position as the one to return to on a later cancel.
                        // It then stores the jurisdiction id picked in the spinner, which step 4
                        // uses when the driver's rule set changes.
                        positionBackSelectedRuleSet = positionSelectedRuleSet;
                        if (view != null && spinJurisdiction != null) {
                            newJurisdictionSelected = (((KeyValue) spinJurisdiction.getSelectedItem()).getId());
                        }
                    })
                    .create();

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreateAlertDialogForJurisdiction: ", ex.getMessage());
        }
    }

    /**
     * Method for verify the change to D status - add the confirm message
     */
    @SuppressLint("StringFormatMatches")
    private void DClickStatusChange() {
        try {
            // The co-driver's current status is checked as well, so D cannot be chosen while
            // either driver is already in D.
            String lastDutyStatus = EventBL.GetNewDutyStatus(lastDuty), coDriverSecondStatus = "";
            if (coDriver != null) {
                coDriverSecondStatus = DriverBL.GetNewDutyStatus(coDriver.getHosDriverId());
            }
            if (!lastDutyStatus.equals("D") && !coDriverSecondStatus.equals("D")) {
                if (newDutyStatusAlert != null && newDutyStatusAlert.isShowing()) {
                    newDutyStatusAlert.dismiss();
                }
                newDutyStatusAlert = new AlertDialog.Builder(this, R.style.CustomAlertDialog)
                        .setTitle(getString(R.string.warning))
                        .setMessage(getString(R.string.change_status_question, getString(R.string.driving)))
                        .setCancelable(false)
                        .setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                            newDutyStatusAlert.dismiss();
                            resetTextButtonColors();
                        })
                        .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                            // Both statuses are read again when OK is pressed instead of relying
                            // on the values read before the dialog opened. The event is built only
                            // if neither driver is in D at that moment.
                            String currentLastDutyStatus = EventBL.GetNewDutyStatus(lastDuty);
                            String secondLastDutyStatus = "";
                            if (coDriver != null) {
                                secondLastDutyStatus = DriverBL.GetNewDutyStatus(coDriver.getHosDriverId());
                            }

                            if (!currentLastDutyStatus.equals("D") && !secondLastDutyStatus.equals("D")) {
                                // buildNewEvent returns null on any failure. In that case the
                                // button highlight and annotation steps are skipped, and the
                                // dialog just closes.
                                newDuty = buildNewEvent("D", EventType.DUTY_STATUS.ordinal(), 3);
                                if (newDuty != null) {
                                    // The button highlight is set first; starting at step 1
                                    // then opens the previous-status remark.
                                    resetTextButtonColors();
                                    llDriving.setSelected(true);

                                    // Step 1 starts the annotation chain. showAnnotationsDialog
                                    // may pass through steps that need no dialog within the same
                                    // call.
                                    annotationCheck = 1;
                                    showAnnotationsDialog();
                                }
                            }
                        })
                        .create()
                ;
                newDutyStatusAlert.show();
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".DClickStatusChange: ", ex.getMessage());
        }
    }

    /**
     * Used by activeButton on Canada rule sets when the driver is in YM or PU, no device is
     * connected and that mode is not allowed. Every button is turned off, then the current mode's
     * button is turned back on.
     */
    private void DisableAllButton() {
        llOffDuty.setEnabled(false);
        llPassenger.setEnabled(false);
        llSleeper.setEnabled(false);
        llDriving.setEnabled(false);
        llOnDuty.setEnabled(false);
        llPU.setEnabled(false);
        llYardMoves.setEnabled(false);
    }

    /**
     * activeButton starts from this state and then turns off whatever the driver, vehicle and rule
     * checks do not allow.
     */
    private void EnableAllButton() {
        llOffDuty.setEnabled(true);
        llPassenger.setEnabled(true);
        llSleeper.setEnabled(true);
        llDriving.setEnabled(true);
        llOnDuty.setEnabled(true);
        llPU.setEnabled(true);
        llYardMoves.setEnabled(true);
    }

    /**
     * Safe to call when no loading dialog was created or it is already closed. The picker
     * callbacks and the geolocation launch all call it.
     */
    private void HideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Method for start params and objects of the Change Status Activity
     */
    private void InitUI() {
        try {
            // Runs from onCreate and again from every onResume, including the one onAdjustedTask
            // calls directly. Each run reloads the driver, drivers, co-driver, result intent and,
            // when there is a driver, the last duty and accumulators.
            this.activeDriver = MySingleton.getInstance().getActiveDriver();
            this.drivers = DriverBL.GetDrivers();
            this.coDriver = MySingleton.getInstance().getCoDriver();
            this.backIntent = new Intent(this, VsMainActivity.class);
            // Without an active driver, lastDuty and activeDriverAcum keep whatever values they
            // had before this run.
            if (activeDriver != null) {
                this.lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);
                activeDriverAcum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());
            }
            // When the ELD's automatic location flag is 1, it is set to 0 and the ELD record is
            // saved through EldBL every time this screen loads.
            if (MySingleton.getInstance().getEld().getAutomaticLocation() == 1) {
                MySingleton.getInstance().getEld().setAutomaticLocation(0);
                EldBL.AddEld(MySingleton.getInstance().getEld());
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".InitUI: ", ex.getMessage());
        }
    }

    /**
     * Attaches the listeners for the seven status buttons and the form buttons. Each status
     * listener follows the same order: re-read lastDuty, alert and stop if the vehicle is moving,
     * and route an exempt driver to the exemption dialog. Otherwise it continues to
     * checkConfirmationDeferral.
     */
    @SuppressLint("StringFormatMatches")
    private void LoadingEvent() {
        //region Click Event
        llOnDuty.setOnClickListener(v -> {
            try {
                // lastDuty is re-read on every tap, so motion checks, deferral rules and the later
                // confirmation dialog all work with the stored state at tap time.
                lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);
                if (Utils.isVehicleInMotion(activeDriver, lastDuty)) {
                    Utils.ShowDialogAppCompatDialog(this, getString(R.string.alert), getString(R.string.drive_carefully));
                } else {
                    if (this.activeDriver.getExemption() >= 1) {
                        // The tapped view is passed along so the exemption dialog can trigger this
                        // listener again once the exemption is cleared.
                        ShowMessageDriverUnderExemption("ON", true, v);
                    } else {
                        lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);
                        checkConfirmationDeferral("ON", true);
                    }
                }
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".LoadingEvent.llOnDuty.setOnClickListener: ", ex.getMessage());
            }
        });
        // Driving follows the same sequence. DClickStatusChange then also blocks the change when
        // the co-driver is in D.
        llDriving.setOnClickListener(v -> {
            try {
                lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);
                if (Utils.isVehicleInMotion(activeDriver, lastDuty)) {
                    Utils.ShowDialogAppCompatDialog(this, getString(R.string.alert), getString(R.string.drive_carefully));
                } else {
                    if (this.activeDriver.getExemption() >= 1) {
                        ShowMessageDriverUnderExemption("D", true, v);
                    } else {
                        checkConfirmationDeferral("D", true);
                    }
                }
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".LoadingEvent.llDriving.setOnClickListener: ", ex.getMessage());
            }
        });
        // Sleeper follows the same sequence. After the status is saved, checkFirmwareUpgrade may
        // offer the device upgrade for OFF or SB.
        llSleeper.setOnClickListener(v -> {
            try {
                lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);
                if (Utils.isVehicleInMotion(activeDriver, lastDuty)) {
                    Utils.ShowDialogAppCompatDialog(this, getString(R.string.alert), getString(R.string.drive_carefully));
                } else {
                    if (this.activeDriver.getExemption() >= 1) {
                        ShowMessageDriverUnderExemption("SB", true, v);
                    } else {
                        checkConfirmationDeferral("SB", true);
                    }
                }
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".LoadingEvent.llSleeper.setOnClickListener: ", ex.getMessage());
            }
        });
        // Passenger follows the same sequence. buildNewEvent stores PS as ON with ClientData1 set
        // to 2.
        llPassenger.setOnClickListener(v -> {
            try {
                lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);
                if (Utils.isVehicleInMotion(activeDriver, lastDuty)) {
                    Utils.ShowDialogAppCompatDialog(this, getString(R.string.alert), getString(R.string.drive_carefully));
                } else {
                    if (this.activeDriver.getExemption() >= 1) {
                        ShowMessageDriverUnderExemption("PS", true, v);
                    } else {
                        checkConfirmationDeferral("PS", true);
                    }
                }
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".LoadingEvent.llPassenger.setOnClickListener: ", ex.getMessage());
            }
        });
        // Off Duty follows the same sequence; OFF is the other status that can lead to the
        // firmware upgrade prompt.
        llOffDuty.setOnClickListener(v -> {
            try {
                lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);
                if (Utils.isVehicleInMotion(activeDriver, lastDuty)) {
                    Utils.ShowDialogAppCompatDialog(this, getString(R.string.alert), getString(R.string.drive_carefully));
                } else {
                    if (this.activeDriver.getExemption() >= 1) {
                        ShowMessageDriverUnderExemption("OFF", true, v);
                    } else {
                        checkConfirmationDeferral("OFF", true);
                    }
                }
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".LoadingEvent.llOffDuty.setOnClickListener: ", ex.getMessage());
            }
        });
        // Personal Use follows the same sequence and is built as an ALLOWED_CONDITIONS event.
        llPU.setOnClickListener(v -> {
            try {
                lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);
                if (Utils.isVehicleInMotion(activeDriver, lastDuty)) {
                    Utils.ShowDialogAppCompatDialog(this, getString(R.string.alert), getString(R.string.drive_carefully));
                } else {
                    if (this.activeDriver.getExemption() >= 1) {
                        ShowMessageDriverUnderExemption("PU", true, v);
                    } else {
                        checkConfirmationDeferral("PU", true);
                    }
                }
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".LoadingEvent.llPU.setOnClickListener: ", ex.getMessage());
            }
        });
        // Yard Moves follows the same sequence and is built as an ALLOWED_CONDITIONS event.
        llYardMoves.setOnClickListener(v -> {
            try {
                lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);
                if (Utils.isVehicleInMotion(activeDriver, lastDuty)) {
                    Utils.ShowDialogAppCompatDialog(this, getString(R.string.alert), getString(R.string.drive_carefully));
                } else {
                    if (this.activeDriver.getExemption() >= 1) {
                        ShowMessageDriverUnderExemption("YM", true, v);
                    } else {
                        checkConfirmationDeferral("YM", true);
                    }
                }
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".LoadingEvent.llYardMoves.setOnClickListener: ", ex.getMessage());
            }
        });
        // The confirmation field is set up first. setEditTextFilter requests focus, so the
        // odometer field, set up second, ends with the focus.
        setEditTextFilter(Objects.requireNonNull(tilOdometerConfirmation.getEditText()));
        setEditTextFilter(Objects.requireNonNull(tilOdometer.getEditText()));

        mbCancel.setOnClickListener(v -> onBackPressed());
        // Save is only meaningful on the step 3 location and odometer form. The checks run in
        // order and the first failure shows its error and stops. When all pass, the odometer is
        // applied, and at step 3 the chain moves on to step 4.
        mbSave.setOnClickListener(v -> {
            tilLocation.setError(null);
            tilOdometer.setError(null);
            tilOdometerConfirmation.setError(null);
            // Without a pending event there is nothing to save, so Save acts like Cancel.
            if (newDuty == null) {
                onBackPressed();
            } else if ((newDuty.getCity().length() == 0) && ((tilLocation.getEditText().getText().toString().trim().length() < 3) || (tilLocation.getEditText().getText().toString().length() > 60))) {
                tilLocation.setError(getString(R.string.field_between, 3, 60));
            } else if ((newDuty != null) && (newDuty.getVehicleMiles() == 0) && (tilOdometer.getEditText().getText().toString().isEmpty())) {
                tilOdometer.setError(getString(R.string.field_required));
            } else if ((!tilOdometer.getEditText().getText().toString().trim().equals(tilOdometerConfirmation.getEditText().getText().toString().trim()))) {
                tilOdometerConfirmation.setError(getString(R.string.error_not_valid_odometer_confirmation));
            } else if ((!tilOdometer.getEditText().getText().toString().trim().isEmpty()) && (Double.parseDouble(tilOdometer.getEditText().getText().toString().trim()) == 0)) {
                tilOdometer.setError(getString(R.string.error_not_valid_odometer));
            } else if ((tilOdometer.getVisibility() == View.VISIBLE) && (!tilOdometerConfirmation.getEditText().getText().toString().trim().isEmpty()) && (Double.parseDouble(tilOdometerConfirmation.getEditText().getText().toString().trim()) == 0)) {
                tilOdometerConfirmation.setError(getString(R.string.error_not_valid_odometer_confirmation));
            } else {
                // The home base is taken from lastDuty here, or 0 without one.
                // AddNewDutyStatusChange later sets it again from the active driver.
                newDuty.setHOSHomeBaseId(lastDuty != null ? lastDuty.getHOSHomeBaseId() : 0);
                // The typed location becomes the event's location description only at step 3 and
                // only when the event has no city.
                if ((annotationCheck == 3) && (newDuty != null) && (newDuty.getCity().length() == 0)) {
                    newDuty.setDriverLocationDesc(tilLocation.getEditText().getText().toString());
                }

                if (tilOdometer.getVisibility() == View.VISIBLE) {
                    // The entered value is in the driver's unit. Unit code 2, which
                    // ShowLocationOdometer labels as kilometers, is converted to miles before any
                    // arithmetic.
                    double odometerValue = Double.parseDouble(tilOdometer.getEditText().getText().toString()), ecmVehicleMiles = 0;
                    double offset = MySingleton.getInstance().getVehicleProfile().getOffsetVehicleMile();

                    if (activeDriver.getDistanceUnitCode() == 2) {
                        odometerValue = Utils.ConvertKmToMiles(odometerValue);
                    }

                    // The ECM mileage is the entered reading minus the stored offset. Example:
                    // entered 100500 with offset 500 gives 100000.
                    ecmVehicleMiles = odometerValue - offset;

                    VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();

                    // When a time-based last odometer exists, the offset is recalculated against
                    // the last ECM read. Example: entered 100500 with a last read of 100000 stores
                    // offset 500, ECM 100000 and visual 100500 in the vehicle profile. The event
                    // gets the same values only at step 3. If either reading is not positive,
                    // nothing changes.
                    double lastODO = Utils.GetLastOdometerByTime();
                    if (lastODO > 0) {
                        double readLastOdometer = Utils.GetLastReadOdometer();

                        if ((readLastOdometer > 0) && (odometerValue > 0)) {
                            double newOffset = odometerValue - readLastOdometer;

                            vehicleProfile.setEcmVehicleMiles(readLastOdometer);
                            vehicleProfile.setOffsetVehicleMile(newOffset);
                            vehicleProfile.setVisualVehicleMile(odometerValue);
                            VehicleProfileBL.AddVehicleProfile(vehicleProfile);

                            if (annotationCheck == 3) {
                                newDuty.setVehicleMiles(readLastOdometer);
                                newDuty.setOffsetVehicleMiles(newOffset);
                                newDuty.setVisualVehicleMiles(odometerValue);
                                newDuty.setIsManualOdometerFromAdditionalData(1);
                            }

                        }
                    } else {
                        // Without an ECM odometer, the event keeps the old offset and the derived
                        // ECM miles. The profile's visual and last ECM values are updated and
                        // saved, and a running Bluetooth service has its last odometer value set
                        // to the same ECM miles.
                        if (annotationCheck == 3) {
                            newDuty.setVehicleMiles(ecmVehicleMiles);
                            newDuty.setVisualVehicleMiles(odometerValue);
                            newDuty.setOffsetVehicleMiles(offset);
                            newDuty.setIsManualOdometerFromAdditionalData(1);
                        }
                        vehicleProfile.setVisualVehicleMile(odometerValue);
                        vehicleProfile.getLastEcmVehicleMiles().setValue(ecmVehicleMiles);
                        VehicleProfileBL.AddVehicleProfile(vehicleProfile);
                        if (BluetoothService.isRunning() && BluetoothService.getLastOdometerValue() != null) {
                            BluetoothService.getLastOdometerValue().setValue(ecmVehicleMiles);
                        }
                    }
                } else {
                    // With the odometer field hidden, the event already has vehicle miles, so only
                    // offset and visual miles are copied from the vehicle profile.
                    newDuty.setOffsetVehicleMiles(MySingleton.getInstance().getVehicleProfile().getOffsetVehicleMile());
                    newDuty.setVisualVehicleMiles(MySingleton.getInstance().getVehicleProfile().getVisualVehicleMile());
                }
                // Moving to step 4 makes showAnnotationsDialog apply the remarks and save the
                // status. At any other step, Save applies the odometer to the profile but does not
                // move on.
                if (annotationCheck == 3) {
                    annotationCheck++;
                    showAnnotationsDialog();
                }
            }
        });
        //endregion
    }

    /**
     * Method for load UI control and their attributes from the component
     */
    private void LoadingUI() {
        // Must run after setContentView and before LoadingEvent and activeButton, because both
        // dereference these views without null checks.
        llOffDuty = findViewById(R.id.llOffDuty);
        llSleeper = findViewById(R.id.llSleeper);
        llDriving = findViewById(R.id.llDriving);
        llOnDuty = findViewById(R.id.llOnDuty);
        llPU = findViewById(R.id.llPU);
        llYardMoves = findViewById(R.id.llYardMoves);
        llPassenger = findViewById(R.id.llPassenger);

        mtvMissingInformation = findViewById(R.id.mtvMissingInformation);
        tilLocation = findViewById(R.id.tilLocation);
        tilOdometer = findViewById(R.id.tilOdometer);
        tilOdometerConfirmation = findViewById(R.id.tilOdometerConfirmation);
        mbCancel = findViewById(R.id.mbCancel);
        mbSave = findViewById(R.id.mbSave);
    }

    /**
     * Method for verify the change to Off Duty status - add the confirm message
     */
    @SuppressLint("StringFormatMatches")
    private void OFFClickStatusChange() {
        try {
            // Nothing happens when the driver is already Off Duty. The same check is repeated when
            // OK is pressed, using lastDuty at that moment.
            String lastDutyStatus = EventBL.GetNewDutyStatus(lastDuty);
            if (!lastDutyStatus.equals("OFF")) {
                if (newDutyStatusAlert != null && newDutyStatusAlert.isShowing()) {
                    newDutyStatusAlert.dismiss();
                }
                newDutyStatusAlert = new AlertDialog.Builder(this, R.style.CustomAlertDialog)
                        .setTitle(getString(R.string.warning))
                        .setMessage(getString(R.string.change_status_question, getString(R.string.off_duty)))
                        .setCancelable(false)
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                newDutyStatusAlert.dismiss();
                            }
                        })
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String lastDutyStatus = EventBL.GetNewDutyStatus(lastDuty);

                                if (!lastDutyStatus.equals("OFF")) {
                                    // Each confirmation builds the event with a fixed type and
                                    // code. showAnnotationsDialog later compares that pair with
                                    // EventCode constants to decide which remark dialog, if any,
                                    // step 2 shows.
                                    newDuty = buildNewEvent("OFF", EventType.DUTY_STATUS.ordinal(), 1);
                                    if (newDuty != null) {
                                        resetTextButtonColors();
                                        llOffDuty.setSelected(true);

                                        annotationCheck = 1;
                                        showAnnotationsDialog();
                                    }
                                }
                            }
                        })
                        .create()
                ;
                newDutyStatusAlert.show();
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".OFFClickStatusChange: ", ex.getMessage());
        }
    }

    /**
     * Method for verify the change to On Duty status - add the confirm message
     */
    @SuppressLint("StringFormatMatches")
    private void ONClickStatusChange() {
        try {
            String lastDutyStatus = EventBL.GetNewDutyStatus(lastDuty);
            // Nothing happens when the driver is already On Duty. A PS event is stored as ON, so
            // the status string shown for it decides whether this check passes.
            if (!lastDutyStatus.equals("ON")) {
                if (newDutyStatusAlert != null && newDutyStatusAlert.isShowing()) {
                    newDutyStatusAlert.dismiss();
                }
                newDutyStatusAlert = new AlertDialog.Builder(this, R.style.CustomAlertDialog)
                        .setTitle(getString(R.string.warning))
                        .setMessage(getString(R.string.change_status_question, getString(R.string.on_duty)))
                        .setCancelable(false)
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                newDutyStatusAlert.dismiss();
                            }
                        })
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String lastDutyStatus = EventBL.GetNewDutyStatus(lastDuty);

                                if (!lastDutyStatus.equals("ON")) {
                                    // The event is built as a duty status, and it gets its own
                                    // remark dialog at step 2 only if its type and code match
                                    // EventCode.ON_DUTY and ClientData1 is below 2.
                                    newDuty = buildNewEvent("ON", EventType.DUTY_STATUS.ordinal(), 4);
                                    if (newDuty != null) {
                                        resetTextButtonColors();
                                        llOnDuty.setSelected(true);

                                        annotationCheck = 1;
                                        showAnnotationsDialog();
                                    }
                                }
                            }
                        }).create();
                newDutyStatusAlert.show();
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ONClickStatusChange: ", ex.getMessage());
        }
    }

    /**
     * Method for verify the change to PS status - add the confirm message
     */
    @SuppressLint("StringFormatMatches")
    private void PSClickStatusChange() {
        try {
            String lastDutyStatus = EventBL.GetNewDutyStatus(lastDuty);
            // The check compares against "PS". The event built below is saved with status ON, so
            // what GetNewDutyStatus reports for it decides whether a second PS tap opens this
            // dialog again.
            if (!lastDutyStatus.equals("PS")) {
                if (newDutyStatusAlert != null && newDutyStatusAlert.isShowing()) {
                    newDutyStatusAlert.dismiss();
                }
                newDutyStatusAlert = new AlertDialog.Builder(this, R.style.CustomAlertDialog)
                        .setTitle(getString(R.string.warning))
                        .setMessage(getString(R.string.change_status_question, getString(R.string.passenger)))
                        .setCancelable(false)
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                newDutyStatusAlert.dismiss();
                            }
                        })
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String lastDutyStatus = EventBL.GetNewDutyStatus(lastDuty);
                                if (!lastDutyStatus.equals("PS")) {
                                    // buildNewEvent turns PS into status ON with ClientData1 2 and
                                    // a passenger remark. Because showAnnotationsDialog only shows
                                    // the On Duty remark when ClientData1 is below 2, step 2 shows
                                    // no remark dialog for a passenger change.
                                    newDuty = buildNewEvent("PS", EventType.DUTY_STATUS.ordinal(), 4);
                                    if (newDuty != null) {
                                        resetTextButtonColors();
                                        llPassenger.setSelected(true);

                                        annotationCheck = 1;
                                        showAnnotationsDialog();
                                    }
                                }
                            }
                        }).create();
                newDutyStatusAlert.show();
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".PSClickStatusChange: ", ex.getMessage());
        }
    }

    /**
     * Method for verify the change to PU status - add the confirm message
     */
    @SuppressLint("StringFormatMatches")
    private void PUClickStatusChange() {
        try {
            String lastDutyStatus = EventBL.GetNewDutyStatus(lastDuty);
            if (!lastDutyStatus.equals("PU")) {
                if (newDutyStatusAlert != null && newDutyStatusAlert.isShowing()) {
                    newDutyStatusAlert.dismiss();
                }
                newDutyStatusAlert = new AlertDialog.Builder(this, R.style.CustomAlertDialog)
                        .setTitle(getString(R.string.warning))
                        .setMessage(getString(R.string.change_status_question, getString(R.string.personal_use)))
                        .setCancelable(false)
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            // The handler is empty; an AlertDialog closes itself after either
                            // button is pressed, and the button highlight is left as it was.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String lastDutyStatus = EventBL.GetNewDutyStatus(lastDuty);

                                if (!lastDutyStatus.equals("PU")) {
                                    // Personal Use is built as an allowed-conditions event, so
                                    // step 2 can show the Personal Use remark dialog when its type
                                    // and code match.
                                    newDuty = buildNewEvent("PU", EventType.ALLOWED_CONDITIONS.ordinal(), 1);
                                    if (newDuty != null) {
                                        resetTextButtonColors();
                                        llPU.setSelected(true);

                                        annotationCheck = 1;
                                        showAnnotationsDialog();
                                    }
                                }
                            }
                        }).create()
                ;
                newDutyStatusAlert.show();
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".PUClickStatusChange: ", ex.getMessage());
        }
    }

    /**
     * Method for verify the change to SB status - add the confirm message
     */
    @SuppressLint("StringFormatMatches")
    private void SBClickStatusChange() {
        try {
            String lastDutyStatus = EventBL.GetNewDutyStatus(lastDuty);
            // Nothing happens when the driver is already in Sleeper. Otherwise the confirmation
            // follows the same pattern as Off Duty, with its own event code.
            if (!lastDutyStatus.equals("SB")) {
                if (newDutyStatusAlert != null && newDutyStatusAlert.isShowing()) {
                    newDutyStatusAlert.dismiss();
                }
                newDutyStatusAlert = new AlertDialog.Builder(this, R.style.CustomAlertDialog)
                        .setTitle(getString(R.string.warning))
                        .setMessage(getString(R.string.change_status_question, getString(R.string.sleeper)))
                        .setCancelable(false)
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                newDutyStatusAlert.dismiss();
                            }
                        })
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String lastDutyStatus = EventBL.GetNewDutyStatus(lastDuty);

                                if (!lastDutyStatus.equals("SB")) {
                                    newDuty = buildNewEvent("SB", EventType.DUTY_STATUS.ordinal(), 2);
                                    if (newDuty != null) {
                                        resetTextButtonColors();
                                        llSleeper.setSelected(true);

                                        annotationCheck = 1;
                                        showAnnotationsDialog();
                                    }
                                }
                            }
                        }).create();
                newDutyStatusAlert.show();
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".SBClickStatusChange: ", ex.getMessage());
        }
    }

    /**
     * Method for show the annotation alert for On Duty status
     */
    @SuppressLint("StringFormatMatches")
    private void ShowAnnotationForON(Event lastDuty) {
        try {
            // A new view is inflated on every call, so checkboxes start unchecked and are only
            // prefilled from the event passed in. Step 1 passes lastDuty and step 2 passes null,
            // so the new status's remark starts empty.
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.dialog_vs_list_onduty, null, false);

            CheckBox cbPreTi = view.findViewById(R.id.cbPreTi);
            CheckBox cbPostTi = view.findViewById(R.id.cbPostTi);
            CheckBox cbFueling = view.findViewById(R.id.cbFueling);
            // Fueling, the fuel amount and waiting time are hidden up front. Further down, only
            // the waiting-time checkbox is shown again, and only for certain rule sets.
            cbFueling.setVisibility(View.GONE);
            CheckBox cbLoading = view.findViewById(R.id.cbLoading);
            CheckBox cbUnloading = view.findViewById(R.id.cbUnloading);
            CheckBox cbHooking = view.findViewById(R.id.cbHooking);
            CheckBox cbDropping = view.findViewById(R.id.cbDropping);
            CheckBox cbRepairing = view.findViewById(R.id.cbRepairing);
            CheckBox cbDotInspection = view.findViewById(R.id.cbDotInspection);
            CheckBox cbWaitingTime = view.findViewById(R.id.cbWaitingTime);
            TextInputLayout tilOther = view.findViewById(R.id.tilOther);

            TextInputLayout tilFuelPurchased = view.findViewById(R.id.tilFuelPurchased);
            tilFuelPurchased.setVisibility(View.GONE);
            TextView tvError = view.findViewById(R.id.tvError);

            CheckBox cbCrossingBorder = view.findViewById(R.id.cbCrossingBorder);
            spCrossingBorderSpinner = view.findViewById(R.id.spCrossingBorderSpinner);

            // Binds the crossing-border spinner of this dialog to the rule sets the driver may
            // switch to. With only one, the crossing-border controls are hidden.
            loadRuleSetForAnnotationON(cbCrossingBorder);

            tvError.setVisibility(View.GONE);
            cbFueling.setVisibility(View.GONE);
            tilFuelPurchased.setVisibility(View.GONE);
            cbWaitingTime.setVisibility(View.GONE);

            if (lastDuty != null) {
                // The fuel amount filter allows up to 3 digits before the decimal point and 2
                // after, checking the current text with the typed text added at the end. Example:
                // "123" followed by "4" is rejected, and "12.34" followed by "5" is rejected. A
                // lone "." becomes "0.".
                tilFuelPurchased.getEditText().setFilters(new InputFilter[]{new DigitsKeyListener(false, true) {
                    int beforeDecimal = 3;
                    int afterDecimal = 2;

                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        String temp = tilFuelPurchased.getEditText().getText() + source.toString();
                        if (temp.equals(".")) {
                            return "0.";
                        } else if (!temp.contains(".")) {
                            if (temp.length() > beforeDecimal) {
                                return "";
                            }
                        } else {
                            temp = temp.substring(temp.indexOf(".") + 1);
                            if (temp.length() > afterDecimal) {
                                return "";
                            }
                        }
                        return super.filter(source, start, end, dest, dstart, dend);
                    }
                }});
                // When the fuel field loses focus, the fueling checkbox is ticked or cleared to
                // match whether an amount was typed.
                tilFuelPurchased.getEditText().setOnFocusChangeListener((fuelView, hasFocus) -> {
                    if (!hasFocus) {
                        cbFueling.setChecked(tilFuelPurchased.getEditText().getText().toString().length() > 0);
                    }
                });

                if (this.activeDriver.getFuelUnitCode() == 2) {
                    tilFuelPurchased.getEditText().setText(getString(R.string.liters));
                }
            }

            // Waiting time can only be chosen when the driver's rule set is asphalt, oilfield or
            // oversized.
            if (Utils.isAsphalt(this.activeDriver.getRuleSet())
                    || Utils.isOilfield(this.activeDriver.getRuleSet())
                    || Utils.isOversized(this.activeDriver.getRuleSet())) {
                cbWaitingTime.setVisibility(View.VISIBLE);
            }

            if ((lastDuty != null) && (lastDuty.getRemark().length() > 0)) {
                // The stored remark is split on commas and trimmed. Each piece is matched against
                // the localized labels, so it must have been saved in the same language. Pieces
                // that match nothing are joined into Other with ", ". Example: "<pre-TI label>,
                // gate check" ticks Pre-TI and puts "gate check" in Other.
                String[] remark = lastDuty.getRemark().split(",");

                for (String item : remark) {
                    item = item.trim();
                    if (item.equals(getString(R.string.pre_ti))) {
                        cbPreTi.setChecked(true);
                    } else if (item.equals(getString(R.string.post_ti))) {
                        cbPostTi.setChecked(true);
                    } else if (item.equals(getString(R.string.loading))) {
                        cbLoading.setChecked(true);
                    } else if (item.equals(getString(R.string.unloading))) {
                        cbUnloading.setChecked(true);
                    } else if (item.equals(getString(R.string.hooking))) {
                        cbHooking.setChecked(true);
                    } else if (item.equals(getString(R.string.dropping))) {
                        cbDropping.setChecked(true);
                    } else if (item.equals(getString(R.string.repairing))) {
                        cbRepairing.setChecked(true);
                    } else if (item.equals(getString(R.string.dot_inspection))) {
                        cbDotInspection.setChecked(true);
                    } else if (item.equals(getString(R.string.waiting_time))) {
                        cbWaitingTime.setChecked(true);
                    } else if (item.equals(getString(R.string.text_crossing_border))) {
                        cbCrossingBorder.setChecked(true);
                        // A stored crossing-border label ticks the checkbox and shows the rule-set
                        // spinner, whose selection starts at the adapter's first item.
                        spCrossingBorderSpinner.setVisibility(View.VISIBLE);
                    } else {
                        if (tilOther.getEditText().getText().length() > 0) {
                            item = tilOther.getEditText().getText() + ", " + item;
                        }
                        tilOther.getEditText().setText(item);
                    }
                }
            }

            // Any remark dialog still open from an earlier step is closed, so only one remark
            // dialog shows at a time.
            if ((remarkAlert != null) && remarkAlert.isShowing()) {
                remarkAlert.dismiss();
            }

            // The positive button gets no listener here and one is attached after show. That keeps
            // the dialog open when validation fails, because the attached listener replaces the
            // automatic dismissal. Cancel restores the button highlight from the event passed in.
            remarkAlert = new AlertDialog.Builder(this, R.style.CustomAlertDialog).setView(view)
                    .setCancelable(false)
                    .setTitle(getString(R.string.remark_title, getString(R.string.on_duty)))
                    .setPositiveButton(getString(R.string.ok), null)
                    .setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                        resetTextButtonColors();
                        activeButton(lastDuty);
                    })
                    .create()
            ;
            remarkAlert.show();
            remarkAlert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // Validation and saving are done by submitOnAnnotation, which receives every widget of
            // this dialog. On success it closes the dialog and moves the chain forward.
            remarkAlert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> submitOnAnnotation(tvError, tilFuelPurchased, lastDuty, cbFueling, cbPreTi, cbPostTi, cbLoading, cbUnloading, cbHooking, cbDropping, cbRepairing, cbDotInspection, cbWaitingTime, tilOther, cbCrossingBorder, v));
        } catch (
                Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowAnnotationForON: ", ex.getMessage());
        }
    }

    /**
     * Method for show the annotation alert for Personal Use status
     */
    @SuppressLint("StringFormatMatches")
    private void ShowAnnotationForPU(Event lastDuty) {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.dialog_vs_list_pu, null, false);

            TextView tvError = view.findViewById(R.id.tvError);
            CheckBox cbDrivingBobtail = view.findViewById(R.id.cb_driving_bobtail);
            CheckBox cbGoingWork = view.findViewById(R.id.cb_going_work_location);
            CheckBox cbReturningHome = view.findViewById(R.id.cb_returning_home);
            CheckBox cbGoingRest = view.findViewById(R.id.cb_going_rest_area);
            TextInputLayout tilOther = view.findViewById(R.id.tilOther);

            tvError.setVisibility(View.GONE);

            // Prefills the Personal Use checkboxes from the previous event's remark, in the same
            // way as the On Duty dialog: comma split, matched against localized labels, with
            // leftovers joined into Other.
            if ((lastDuty != null) && (lastDuty.getRemark().length() > 0)) {
                String[] remark = lastDuty.getRemark().split(",");

                for (String item : remark) {
                    item = item.trim();

                    if (item.equals(getString(R.string.driving_bobtail))) {
                        cbDrivingBobtail.setChecked(true);
                    } else if (item.equals(getString(R.string.going_work_location))) {
                        cbGoingWork.setChecked(true);
                    } else if (item.equals(getString(R.string.returning_home))) {
                        cbReturningHome.setChecked(true);
                    } else if (item.equals(getString(R.string.going_rest_area))) {
                        cbGoingRest.setChecked(true);
                    } else {
                        if (tilOther.getEditText().getText().length() > 0) {
                            item = tilOther.getEditText().getText() + ", " + item;
                        }

                        tilOther.getEditText().setText(item);
                    }
                }
            }

            if ((remarkAlert != null) && remarkAlert.isShowing()) {
                remarkAlert.dismiss();
            }

            // Same pattern as the On Duty dialog: the positive listener is attached after show so
            // failed validation keeps the dialog open, and cancel restores the button highlight
            // from the event passed in.
            remarkAlert = new AlertDialog.Builder(this, R.style.CustomAlertDialog).setView(view).setCancelable(false).setTitle(getString(R.string.remark_title, getString(R.string.personal_use))).setPositiveButton(getString(R.string.ok), null).setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                resetTextButtonColors();
                activeButton(lastDuty);
            }).create();
            remarkAlert.show();
            remarkAlert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            remarkAlert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(okButton -> {
                // The remark lists the ticked options and then Other, joined with ", ", and the
                // value object gets a flag for each. An empty remark only shows a toast and keeps
                // the dialog open, unlike the On Duty dialog, which accepts an empty remark.
                RemarkPUVO puvo = new RemarkPUVO();
                String remark = "";
                if (cbDrivingBobtail.isChecked()) {
                    puvo.setDrivingBobtail(true);
                    remark = remark + getString(R.string.driving_bobtail);
                }
                if (cbGoingWork.isChecked()) {
                    puvo.setGoingWork(true);
                    if (remark.length() > 0) {
                        remark += ", ";
                    }
                    remark = remark + getString(R.string.going_work_location);
                }
                if (cbReturningHome.isChecked()) {
                    puvo.setReturningHome(true);
                    if (remark.length() > 0) {
                        remark += ", ";
                    }
                    remark = remark + getString(R.string.returning_home);
                }
                if (cbGoingRest.isChecked()) {
                    puvo.setGoingRest(true);
                    if (remark.length() > 0) {
                        remark += ", ";
                    }
                    remark = remark + getString(R.string.going_rest_area);
                }
                if (tilOther.getEditText().getText().length() > 0) {
                    if (remark.length() > 0) {
                        remark += ", ";
                    }
                    remark = remark + tilOther.getEditText().getText();
                    puvo.setOther(tilOther.getEditText().getText().toString());
                }
                if (remark.length() > 0) {
                    // A non-empty remark must be 4 to 60 characters. Example: Other "ab" alone
                    // gives length 2 and shows the error.
                    if ((remark.length() < 4) || (remark.length() > 60)) {
                        tvError.setVisibility(View.VISIBLE);
                        tvError.setText(getString(R.string.field_between, 4, 60));
                        tvError.setTextColor(Color.RED);
                    } else {
                        if ((remarkAlert != null) && remarkAlert.isShowing()) {
                            remarkAlert.dismiss();
                        }
                        puvo.setRemark(remark);
                        // setRemark stores the object in the previous or current remark field
                        // according to the step. Then the counter moves on and the chain
                        // continues.
                        setRemark(puvo);
                        annotationCheck++;
                        showAnnotationsDialog();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.select_an_option_or_insert_remark_text), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowAnnotationForPU: ", ex.getMessage());
        }
    }

    /**
     * Method for show the annotation alert for Yard Moves status
     */
    @SuppressLint("StringFormatMatches")
    private void ShowAnnotationForYM(Event lastDuty) {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.dialog_vs_list_ym, null, false);

            final TextView tvError = view.findViewById(R.id.tvError);
            CheckBox cbLoading = view.findViewById(R.id.cb_loading);
            CheckBox cbUnloading = view.findViewById(R.id.cb_unloading);
            CheckBox cbInsideYard = view.findViewById(R.id.cb_inside_yard);
            TextInputLayout tilOther = view.findViewById(R.id.tilOther);

            tvError.setVisibility(View.GONE);

            // Prefills Loading, Unloading and Working inside yard from the previous remark. Other
            // pieces are joined into Other, as in the other remark dialogs.
            if ((lastDuty != null) && (lastDuty.getRemark().length() > 0)) {
                String[] remark = lastDuty.getRemark().split(",");

                for (String item : remark) {
                    item = item.trim();

                    if (item.equals(getString(R.string.loading))) {
                        cbLoading.setChecked(true);
                    } else if (item.equals(getString(R.string.unloading))) {
                        cbUnloading.setChecked(true);
                    } else if (item.equals(getString(R.string.working_inside_yard))) {
                        cbInsideYard.setChecked(true);
                    } else {
                        if (tilOther.getEditText().getText().length() > 0) {
                            item = tilOther.getEditText().getText() + ", " + item;
                        }
                        tilOther.getEditText().setText(item);
                    }
                }
            }
            if ((remarkAlert != null) && remarkAlert.isShowing()) {
                remarkAlert.dismiss();
            }
            // Built like the other remark dialogs: the positive listener is attached after show so
            // failed validation keeps the dialog open.
            remarkAlert = new AlertDialog.Builder(this, R.style.CustomAlertDialog).setView(view).setCancelable(false).setTitle(getString(R.string.remark_title, getString(R.string.yard_moves))).setPositiveButton(getString(R.string.ok), null).setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                resetTextButtonColors();
                activeButton(lastDuty);
            }).create();
            remarkAlert.show();
            remarkAlert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            remarkAlert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds the Yard Moves remark in a fixed order (loading, unloading, inside
                    // yard, other). The rules match Personal Use: an empty remark shows a toast,
                    // and a non-empty one must be 4 to 60 characters.
                    RemarkYMVO remarkymvo = new RemarkYMVO();
                    String remark = "";
                    if (cbLoading.isChecked()) {
                        remark += getString(R.string.loading);
                        remarkymvo.setLoading(true);
                    }
                    if (cbUnloading.isChecked()) {
                        if (remark.length() > 0) {
                            remark += ", ";
                        }
                        remark += getString(R.string.unloading);
                        remarkymvo.setUnloading(true);
                    }
                    if (cbInsideYard.isChecked()) {
                        if (remark.length() > 0) {
                            remark += ", ";
                        }
                        remark += getString(R.string.working_inside_yard);
                        remarkymvo.setWorkingYard(true);
                    }
                    if (tilOther.getEditText().getText().length() > 0) {
                        if (remark.length() > 0) {
                            remark += ", ";
                        }
                        remark += tilOther.getEditText().getText();
                        remarkymvo.setOther(tilOther.getEditText().getText().toString());
                    }
                    if (remark.length() > 0) {
                        if ((remark.length() < 4) || (remark.length() > 60)) {
                            tvError.setVisibility(View.VISIBLE);
                            tvError.setText(getString(R.string.field_between, 4, 60));
                            tvError.setTextColor(Color.RED);
                        } else {
                            if ((remarkAlert != null) && remarkAlert.isShowing()) {
                                remarkAlert.dismiss();
                            }
                            remarkymvo.setRemark(remark);
                            setRemark(remarkymvo);
                            annotationCheck++;
                            showAnnotationsDialog();
                        }
                    } else {
                        Toast.makeText(VsChangeStatusActivity.this, getString(R.string.select_an_option_or_insert_remark_text), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowAnnotationForYM: ", ex.getMessage());
        }
    }

    /**
     * Confirms deferring off-duty time into day 2, once per stored flag. The message shows the
     * minutes as HH:mm with the unit label. After the dialog is shown, the flag is set to "1", so
     * later calls skip the dialog and the deferral record and go straight on to the status change.
     * This class only ever writes "1" to that flag.
     */
    @SuppressLint("StringFormatInvalid")
    private void ShowDay2DeferralConfirmation(String newStatus, long currentTimestamp, boolean callByNewStatus, int newDeferredTime, String unit, String nextPeriod, String remarkEvent) {
        try {
            if (!"1".equals(getShowDay2DeferralConfirmation())) {
                if ((alertDialogDay2Confirmation != null) && alertDialogDay2Confirmation.isShowing()) {
                    alertDialogDay2Confirmation.dismiss();
                }
                alertDialogDay2Confirmation = new AlertDialog.Builder(this, R.style.CustomAlertDialog)
                        .setTitle(getString(R.string.alert))
                        .setMessage(getString(R.string.text_confirm_deferred_time, getTimeInText(newDeferredTime), unit))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // On OK, the deferred minutes are stored in the accumulators and a
                                // DAY_2 deferral event is created with the remark and minutes. The
                                // accumulators are saved and queued for transfer before the status
                                // change continues.
                                activeDriverAcum.setOffDutyTimeDeferred(newDeferredTime);

                                EventBL.createDeferralEvent(EventCodeDeferral.DAY_2.getCode(), EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal(), remarkEvent, currentTimestamp, newDeferredTime);

                                DriverAcumBL.UpdateDriverAcum(activeDriverAcum);
                                DriverAcumBL.AddDriverAcumToTransfer(activeDriverAcum);

                                dialog.dismiss();
                                if (callByNewStatus) {
                                    CallByNewStatus(newStatus);
                                }
                            }
                        })
                        .create();
                alertDialogDay2Confirmation.show();
                setShowDay2DeferralConfirmation("1");
            } else if (callByNewStatus) {
                CallByNewStatus(newStatus);
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowDay2DeferralConfirmation: ", ex.getMessage());
        }
    }

    /**
     * Shown when a Canada rule set is picked but the connected device type is not allowed for
     * Canada. Cancel puts the spinner back on its first item; position 0 does not reopen the
     * rule-set dialog. Scan opens the device list with origin "principal" and closes this screen.
     */
    private void ShowDeviceValidation() {
        try {
            new AlertDialog.Builder(this, R.style.CustomAlertDialog)
                    .setTitle(getString(R.string.alert))
                    .setMessage(Html.fromHtml(getString(R.string.text_not_device_for_canada)))
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                        dialog.dismiss();
                        spCrossingBorderSpinner.setSelection(0);
                    })
                    .setPositiveButton(getString(R.string.scan_devices), (dialog, which) -> {
                        dialog.dismiss();
                        Intent intent = new Intent(VsChangeStatusActivity.this, DeviceListActivity.class);
                        intent.putExtra("origin", "principal");
                        startActivity(intent);
                        onBackPressed();
                    })
                    .show();
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowDeviceValidation: ", ex.getMessage());
        }
    }

    /**
     * Method to load view and message in shown
     */
    private void ShowLoadingDialog(String message) {
        // Each call builds and shows a new non-cancelable dialog with the given message and
        // overwrites loadingDialog. HideLoadingDialog and onAdjustedTask dismiss whichever dialog
        // the field holds at that point.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.dialog_vs_loading, null, false);
        ((MaterialTextView) view.findViewById(R.id.mtvMessage)).setText(message);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        builder.setView(view)
                .setCancelable(false);
        loadingDialog = builder.create();
        loadingDialog.show();
    }

    /**
     * Step 3 form. It shows the missing-information banner, hides the location field when the
     * event already has a city, and prefills both odometer fields. The odometer pair is hidden
     * when the event already has vehicle miles, so Save uses the vehicle profile values instead.
     */
    private void ShowLocationOdometer() {
        mtvMissingInformation.setVisibility(View.VISIBLE);
        if ((annotationCheck == 3) && (newDuty != null) && (newDuty.getCity().length() > 0)) {
            tilLocation.clearFocus();
            tilLocation.setVisibility(View.GONE);
        } else {
            tilLocation.setVisibility(View.VISIBLE);
            tilLocation.requestFocus();
        }

        // When any stored location exists for the country tied to the driver's rule set, typing is
        // disabled and the end icon opens the picker, so the location can only come from that
        // list. Otherwise the field takes free text.
        if (GeoLocationBL.ExistAnyLocationByCountryCode(Core.CountryCode.getCountryCodeByRuleSetId(this.activeDriver.getRuleSet()).getValue())) {
            Objects.requireNonNull(tilLocation.getEditText()).setKeyListener(null);
            tilLocation.setEndIconMode(TextInputLayout.END_ICON_CUSTOM);
        } else {
            tilLocation.setEndIconMode(TextInputLayout.END_ICON_NONE);
        }

        // The error icon and the end icon both clear the error and open the location picker behind
        // a loading dialog. openGeoLocationActivityForResult hides that dialog right after
        // launching.
        tilLocation.setErrorIconOnClickListener(v -> {
            tilLocation.setError(null);
            tilLocation.clearFocus();
            ShowLoadingDialog(getString(R.string.text_loading_geolocations));
            openGeoLocationActivityForResult();
        });
        tilLocation.setEndIconOnClickListener(v -> {
            tilLocation.setError(null);
            tilLocation.clearFocus();
            ShowLoadingDialog(getString(R.string.text_loading_geolocations));
            openGeoLocationActivityForResult();
        });
        // The prefill is the last ECM read plus the stored offset, or the profile's visual mileage
        // when no read is positive. Example: read 100000 with offset 500 shows 100500. Unit code 2
        // converts the value to kilometers for display.
        Double odometer = Utils.GetLastReadOdometer();
        if (odometer > 0) {
            double offset = MySingleton.getInstance().getVehicleProfile().getOffsetVehicleMile();
            odometer = odometer + offset;
        } else {
            odometer = MySingleton.getInstance().getVehicleProfile().getVisualVehicleMile();
        }
        if (null != activeDriver && activeDriver.getDistanceUnitCode() == 2) {
            odometer = Utils.ConvertMilesToKm(odometer);
        }
        String odometerText = "";
        // Both fields get the same value and the cursor is placed at the end, so the confirmation
        // matches unless the driver edits one of them.
        tilOdometer.getEditText().setText(odometer.toString());
        tilOdometer.getEditText().setSelection(odometer.toString().length());
        tilOdometerConfirmation.getEditText().setText(odometer.toString());
        tilOdometerConfirmation.getEditText().setSelection(odometer.toString().length());
        odometerText = getString(this.activeDriver.getDistanceUnitCode() == 1 ? R.string.miles : R.string.kilometers);
        tilOdometer.setHint(getString(R.string.visual_odometer, odometerText));
        tilOdometerConfirmation.setHint(getString(R.string.visual_odometer_confirmation, odometerText));

        if ((newDuty != null) && (newDuty.getVehicleMiles() > 0)) {
            tilOdometer.setVisibility(View.GONE);
            tilOdometerConfirmation.setVisibility(View.GONE);
        } else {
            tilOdometer.setVisibility(View.VISIBLE);
            tilOdometerConfirmation.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Method for show alert when the driver have exemption
     */
    private void ShowMessageDriverUnderExemption(String newStatus, boolean status, final View v) {
        // Shown when the driver taps a status while under an exemption. The message includes the
        // stored reason. Confirming removes the exemption and taps the same button again; cancel
        // leaves everything as it is.
        try {
            if ((alertDialog != null) && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            AlertDialog.Builder confirmation = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
            confirmation.setTitle(getString(R.string.warning))
                    .setMessage(getString(R.string.text_remove_exemption) + " \"" + this.activeDriver.getReasonExemption() + "\", " + getString(R.string.text_alert_exemption))
                    .setCancelable(true)
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            alertDialog.dismiss();
                        }
                    })
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Before clearing the exemption, an unidentified event that is at
                            // least as recent as the driver's last status and is a D event under
                            // exemption is closed through EventBL. Then an exemption event with
                            // value 0 is built one second after the current time and stored.
                            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();

                            if ((activeDriver != null) && (vehicleProfile != null) && (activeDriver.getExemption() >= 1)) {
                                GPSLocation gpsLocation = Utils.GetGPSLocation();
                                long timestamp = (System.currentTimeMillis() / 1000);
                                Header lastActiveDriverEvent = EventBL.GetLastActiveDutyStatusChangeWithDriver(activeDriver.getHosDriverId());
                                Event lastActiveUnidentifiedEvent = EventBL.GetLastActiveDutyStatusChangeUnidentified(vehicleProfile.getTractorNumber(), vehicleProfile.getTractorVin());
                                if ((lastActiveUnidentifiedEvent != null) && (lastActiveDriverEvent != null) && (lastActiveUnidentifiedEvent.getTimestamp() >= lastActiveDriverEvent.getTimestamp())) {
                                    String newStatus = EventBL.GetNewDutyStatus(lastActiveUnidentifiedEvent);
                                    if (("D".equals(newStatus)) && (lastActiveUnidentifiedEvent.getExemption() >= 1)) {
                                        EventBL.CheckCloseUnidentifiedEvent(activeDriver, null);
                                    }
                                }
                                Event event = EventBL.buildExemptionEvent(0, EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal(), "", timestamp + 1, "");
                                if (event != null) {
                                    EventBL.SetLocationInfo(event, MySingleton.getInstance().getMobileId(), gpsLocation, "");
                                    EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                                    EventBL.AddEvent(event);
                                }

                                // The driver record is saved and queued with exemption 0 and an
                                // empty reason. The repeated tap then passes the exemption check
                                // and goes on to the deferral check. Without a vehicle profile
                                // this block is skipped and the same dialog opens again.
                                activeDriver.setExemption(0);
                                activeDriver.setReasonExemption("");
                                DriverBL.UpdateDriver(activeDriver);
                                DriverBL.AddDriverToTransfer(activeDriver);
                            }
                            alertDialog.dismiss();
                            v.callOnClick();
                        }
                    });
            alertDialog = confirmation.create();
            alertDialog.show();
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowMessageDriverUnderExemption: ", ex.getMessage());
        }
    }

    /**
     * The explanation view is built on the UI thread. Agree and close both save the
     * background-location key under its own name before calling askPermissions again. Once that
     * key is stored, askPermissions no longer shows this view and goes straight to the permission
     * requests.
     */
    @RequiresApi(api = Build.VERSION_CODES.S)
    private void ShowPermissionView(String title, String message) {
        try {
            runOnUiThread(() -> {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.view_alert_dialog, null, false);

                TextView tvTitle = view.findViewById(R.id.tvTitle);
                TextView tvMessage = view.findViewById(R.id.tvMessage);
                Button btnAgree = view.findViewById(R.id.btnAgree);
                ImageView ivClose = view.findViewById(R.id.ivClose);

                tvTitle.setText(title);
                tvMessage.setText(message);

                btnAgree.setOnClickListener(v -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        String key = "android.permission.ACCESS_BACKGROUND_LOCATION";
                        Utils.SaveKey(key, key);
                    }

                    askPermissions();

                    if ((alertDialog != null) && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                });

                ivClose.setOnClickListener(v -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        String key = "android.permission.ACCESS_BACKGROUND_LOCATION";
                        Utils.SaveKey(key, key);
                    }
                    askPermissions();
                    if ((alertDialog != null) && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                });

                alertDialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog).setView(view).setCancelable(false).create();
                alertDialog.getWindow().setWindowAnimations(R.style.DialogAnimationUp);
                alertDialog.show();
                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            });
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowPermissionView: ", ex.getMessage());
        }
    }

    /**
     * Clears the highlight of all seven buttons; activeButton then selects the ones that match the
     * current status.
     */
    private void UnSelectAllButton() {
        llOffDuty.setSelected(false);
        llPassenger.setSelected(false);
        llSleeper.setSelected(false);
        llDriving.setSelected(false);
        llOnDuty.setSelected(false);
        llPU.setSelected(false);
        llYardMoves.setSelected(false);
    }

    /**
     * Only when Canada rule sets are in use, any driver on a Canada rule set is logged out with a
     * locked-account message if this app build is not allowed to use Canada. The active driver and
     * the co-driver are checked separately.
     */
    private void VerifyCanadaPermission() {
        try {
            if (Utils.isRuleSetCanada()) {
                if ((activeDriver != null) && Utils.isCanada(activeDriver.getRuleSet()) && !Utils.isFlavorAllowToUseCanada()) {
                    TransferService.Logout(this, activeDriver.getHosDriverId(), "principal", "Driver " + getString(R.string.text_account_locked_canada));
                }
                if ((coDriver != null) && Utils.isCanada(coDriver.getRuleSet()) && !Utils.isFlavorAllowToUseCanada()) {
                    TransferService.Logout(this, coDriver.getHosDriverId(), "principal", "Co-Driver " + getString(R.string.text_account_locked_canada));
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".VerifyCanadaPermission: ", ex.getMessage());
        }
    }

    /**
     * Method for verify the change to YM status - add the confirm message
     */
    @SuppressLint("StringFormatMatches")
    private void YMClickStatusChange() {
        try {
            String lastDutyStatus = EventBL.GetNewDutyStatus(lastDuty);
            if (!lastDutyStatus.equals("YM")) {
                if (newDutyStatusAlert != null && newDutyStatusAlert.isShowing()) {
                    newDutyStatusAlert.dismiss();
                }

                newDutyStatusAlert = new AlertDialog.Builder(this, R.style.CustomAlertDialog)
                        .setTitle(getString(R.string.warning))
                        .setMessage(getString(R.string.change_status_question, getString(R.string.yard_moves)))
                        .setCancelable(false)
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                newDutyStatusAlert.dismiss();
                            }
                        })
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String lastDutyStatus = EventBL.GetNewDutyStatus(lastDuty);
                                if (!lastDutyStatus.equals("YM")) {
                                    // Yard Moves is built as an allowed-conditions event, so step
                                    // 2 can show the Yard Moves remark dialog when its type and
                                    // code match.
                                    newDuty = buildNewEvent("YM", EventType.ALLOWED_CONDITIONS.ordinal(), 2);
                                    if (newDuty != null) {
                                        resetTextButtonColors();
                                        llYardMoves.setSelected(true);

                                        annotationCheck = 1;
                                        showAnnotationsDialog();
                                    }
                                }
                            }
                        })
                        .create();
                newDutyStatusAlert.show();
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".YMClickStatusChange: ", ex.getMessage());
        }
    }

    /**
     * Method for  set and configuration the active buttons
     */
    private void activeButton(Event lastDuty) {
        // Enables every button and then narrows them. Driving is blocked with a co-driver while
        // the last status is YM, D or PU, and also after an automatic driving event whose
        // ClientData1 is 1. Passenger, Sleeper, Yard Moves and Personal Use follow the vehicle and
        // rule checks. The highlight is set last.
        try {
            EnableAllButton();
            if (coDriver != null) {
                if ((("YM".equals(lastDuty.getNewDriverStatus())) || ("D".equals(lastDuty.getNewDriverStatus())) || ("PU".equals(lastDuty.getNewDriverStatus())))) {
                    this.llDriving.setEnabled(false);
                } else {
                    this.llDriving.setEnabled(true);
                }
            } else {
                this.llDriving.setEnabled(true);
            }
            Event lastEvent = EventBL.GetBefore(activeDriver.getHosDriverId(), (System.currentTimeMillis() / 1000));
            if ((lastEvent != null) && (EventBL.isEventDrivingAutomatic(lastEvent)) && (lastEvent.getClientData1() == 1)) {
                this.llDriving.setEnabled(false);
            }

            // Passenger needs exactly two drivers and a vehicle whose asset id is not
            // Core.ASSET_ID_NOME.
            if ((drivers.size() == 2) && !MySingleton.getInstance().getVehicleProfile().getHosAssetId().equals(Core.ASSET_ID_NOME)) {
                this.llPassenger.setEnabled(true);
            } else {
                this.llPassenger.setEnabled(false);
            }
            if (MySingleton.getInstance().getVehicleProfile() != null) {
                this.llSleeper.setEnabled(true);
            } else {
                this.llSleeper.setEnabled(false);
            }

            boolean isYardMovesEnabled = EventManagerUtil.activateYardMoveButton(activeDriver, coDriver);
            this.llYardMoves.setEnabled(isYardMovesEnabled);

            // On a Canada rule set, a driver already in YM whose yard move is no longer allowed
            // keeps only the YM button when no device is connected. The button stays enabled so
            // the driver can still act on the current mode.
            if (Utils.isCanada(activeDriver.getRuleSet()) && ("YM".equals(lastDuty.getNewDriverStatus())) && !isYardMovesEnabled) {
                if (!ConnectionManager.getInstance().isDeviceConnected()) {
                    DisableAllButton();
                }
                this.llYardMoves.setEnabled(true);
            }

            // A local copy of the accumulators is read here, so the Personal Use decision uses
            // stored values rather than the field.
            DriverAcum activeDriverAcum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());

            if ((activeDriverAcum != null) && (lastDuty != null)) {
                boolean isPersonalUseEnabled = EventManagerUtil.ActivatePersonalUse(activeDriver, coDriver, activeDriverAcum, lastDuty);
                llPU.setEnabled(isPersonalUseEnabled);

                if (Utils.isCanada(activeDriver.getRuleSet()) && "PU".equals(lastDuty.getNewDriverStatus()) && !isPersonalUseEnabled) {
                    if (!ConnectionManager.getInstance().isDeviceConnected()) {
                        DisableAllButton();
                    }
                    llPU.setEnabled(true);
                }
            }

            UnSelectAllButton();

            String newDutyStatus = EventBL.GetNewDutyStatus(lastDuty);
            // Off Duty is the default highlight. Each matching case moves it to its own button,
            // and "ON-WT" highlights On Duty. On Canada rule sets, PU keeps Off Duty lit and YM
            // also lights On Duty.
            llOffDuty.setSelected(true);

            switch (newDutyStatus) {
                case "ON":
                case "ON-WT": {
                    llOnDuty.setSelected(true);
                    llOffDuty.setSelected(false);
                    break;
                }
                case "D": {
                    llDriving.setSelected(true);
                    llOffDuty.setSelected(false);
                    break;
                }
                case "SB": {
                    llSleeper.setSelected(true);
                    llOffDuty.setSelected(false);
                    break;
                }
                case "PU": {
                    llPU.setSelected(true);
                    llOffDuty.setSelected(false);
                    if (Utils.isCanada(activeDriver.getRuleSet())) {
                        llOffDuty.setSelected(true);
                    }
                    break;
                }
                case "PS": {
                    llPassenger.setSelected(true);
                    llOffDuty.setSelected(false);
                    break;
                }
                case "YM": {
                    llYardMoves.setSelected(true);
                    llOffDuty.setSelected(false);
                    if (Utils.isCanada(activeDriver.getRuleSet())) {
                        llOnDuty.setSelected(true);
                    }
                    break;
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".activeButton: ", ex.getMessage());
        }
    }

    /**
     * On Android Q and later, when the background-location key has never been saved and
     * permissions are still missing, the explanation view is shown first and true is returned.
     * Otherwise PermissionController requests the permissions. DVIR setups get their own
     * explanation text.
     */
    @RequiresApi(api = Build.VERSION_CODES.S)
    private boolean askPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String[] permissions = PermissionController.getPermissions();
            String backgroundPermission = Utils.GetValue("android.permission.ACCESS_BACKGROUND_LOCATION");
            if (backgroundPermission.equals("") && PermissionController.needPermission(this, permissions)) {
                String message = getString(R.string.text_information_location);
                if (Utils.isDVIRConfig()) {
                    message = getString(R.string.text_information_location_dvir);
                }
                ShowPermissionView(getString(R.string.text_title_information_location), message);

                return true;
            } else {
                return PermissionController.askPermissions(this);
            }
        } else {
            return PermissionController.askPermissions(this);
        }
    }

    /**
     * Method for add the new event with is values
     *
     * @return Event
     */
    private Event buildNewEvent(String newStatus, int eventType, int eventCode) {
        try {
            Event event = new Event();

            // The old status and ClientData0 come from lastDuty. If lastDuty is null, the
            // exception is caught and the method returns null.
            event.setOldDriverStatus(lastDuty.getNewDriverStatus());
            event.setClientData0(lastDuty.getClientData1());

            event.setNewDriverStatus(newStatus);
            // A passenger change is stored with status ON, ClientData1 2 and the passenger-seat
            // remark. Every other status gets ClientData1 0.
            if ("PS".equals(newStatus)) {
                event.setClientData1(2);
                event.setNewDriverStatus("ON");
                event.setRemark(getString(R.string.text_passenger_seat_remark));
            } else {
                event.setClientData1(0);
            }
            event.setEventType(eventType);
            event.setEventCode(eventCode);
            event.setHosRuleSetId(this.activeDriver == null ? 0 : this.activeDriver.getRuleSet());
            event.setJurisdictionCode(this.activeDriver != null ? this.activeDriver.getJurisdictionCode() : 0);

            // An empty additional-data object is stored as JSON so the field is not empty.
            // AddNewDutyStatusChange replaces it later with data built from both events.
            EventAdditionalData additionalData = new EventAdditionalData();

            String additionalDataJSON = new Gson().toJson(additionalData);
            event.setAdditionalData(additionalDataJSON);

            event.setHOSHomeBaseId(activeDriver.getHomeBase().getHomeBaseId());

            return event;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Runs before the status confirmation. On Alberta it handles shift deferral on deferral day 1;
     * otherwise the Canadian day 2 deferral. Each path ends in CallByNewStatus, either directly or
     * through a dialog's OK button.
     */
    private void checkConfirmationDeferral(String status, boolean callByNewStatus) {
        try {
            long timestamp = System.currentTimeMillis() / 1000;

            if (Utils.isAlberta(activeDriver.getRuleSet())) {
                boolean showAlert = false;

                // Alberta shift deferral only applies on deferral day 1 while the driver is in an
                // off-time status. Eight or more hours since that status began ends the deferral
                // with a message.
                if (activeDriverAcum.getDeferralDay() == 1) {
                    boolean isLastOffDuty = lastDuty != null && EventBL.newStatusIsOffTime(lastDuty);

                    if (isLastOffDuty) {
                        double hoursLastDuty = ((double) (timestamp - lastDuty.getTimestamp())) / 3600;
                        double alreadyDeferredTime = activeDriverAcum.getOffDutyTimeDeferred() / 60.0;

                        if (hoursLastDuty >= 8) {
                            String message = getString(R.string.min_deferral_hours_for_shift);

                            CancelDeferral(status, timestamp, callByNewStatus, message);
                        } else if ((hoursLastDuty + alreadyDeferredTime) >= 8) {
                            // When the elapsed off time plus the already deferred time reaches 8
                            // hours, the shortfall is rounded up to whole hours and turned into
                            // minutes. Example: 6.3 hours off with 120 minutes deferred gives 8.3,
                            // then ceil(1.7) = 2, so 120 minutes.
                            int missingTime = (int) Math.ceil(8D - hoursLastDuty), newDeferredTime = missingTime * 60;

                            if (newDeferredTime > 1) {
                                showAlert = true;

                                String unit = getString((newDeferredTime >= 60) ? R.string.hours : R.string.minutes),
                                        nextShift = getString(R.string.deferral_shift_2),
                                        remarkEvent = getString(R.string.text_remark_deferral_shift, String.valueOf(2));

                                ShowDay2DeferralConfirmation(status, timestamp, callByNewStatus, newDeferredTime, unit, nextShift, remarkEvent);
                            } else {
                                String message = getString(R.string.min_deferral_hours_for_shift);

                                CancelDeferral(status, timestamp, callByNewStatus, message);
                            }
                        }
                    }
                }
                // showAlert is set only on the day 2 confirmation path, where that dialog, or its
                // skip branch, continues the status change.
                if (callByNewStatus && !showAlert) {
                    CallByNewStatus(status);
                }
            } else {
                // True when at least 86400 seconds (24 hours) have passed since the deferral
                // timestamp.
                boolean show24Hours = (timestamp - activeDriverAcum.getDeferralTimestamp()) >= 86400;

                // && binds tighter than ||, so this reads as (not D, Canada rule set, deferral day
                // 1 and 24 hours passed) or deferral day 2. On day 2 the block runs for any status
                // and rule set.
                if (!"D".equals(status) && Utils.isCanada(activeDriver.getRuleSet()) && (activeDriverAcum.getDeferralDay() == 1) && show24Hours || (activeDriverAcum.getDeferralDay() == 2)) {
                    long deferredBeforeTimestamp;
                    int newDeferredTime = 0;

                    // Day 1 looks for a deferral in the following 24-hour window and computes the
                    // minutes to defer. Day 2 looks in the window starting at the day start and
                    // leaves the minutes at 0.
                    if (activeDriverAcum.getDeferralDay() == 1) {
                        deferredBeforeTimestamp = activeDriverAcum.getDayStartTimestamp() + 86400;

                        if (show24Hours) {
                            newDeferredTime = CalculateNewDeferredTime(timestamp);
                        }
                    } else {
                        deferredBeforeTimestamp = activeDriverAcum.getDayStartTimestamp();
                    }

                    // Minutes of 60 or more get the hours label and smaller values the minutes
                    // label. Example: 90 gives hours and 30 gives minutes.
                    String message, unit = getString((newDeferredTime >= 60) ? R.string.hours : R.string.minutes);

                    long dayStartTimestamp = deferredBeforeTimestamp, dayEndTimestamp = (deferredBeforeTimestamp + 86400) - 1;
                    // The window runs from its start through start + 86399 seconds. Only a missing
                    // deferral event, or one whose code is not 2, lets the dialogs below appear.
                    Event deferralEvent = EventBL.existDeferralEventForCanada(activeDriver.getHosDriverId(), dayStartTimestamp, dayEndTimestamp);
                    if ((deferralEvent == null) || (deferralEvent.getEventCode() != 2)) {
                        // A positive value opens the day 2 confirmation, which continues the
                        // status change itself, so this method returns.
                        if (newDeferredTime > 0) {
                            String nextDay = getString(R.string.deferral_day_2), remarkEvent = getString(R.string.text_remark_deferral_day, String.valueOf(2));

                            ShowDay2DeferralConfirmation(status, timestamp, callByNewStatus, newDeferredTime, unit, nextDay, remarkEvent);
                            return;
                        }
                        // A negative value on day 1 ends the deferral with a message: -1 for too
                        // little off time, -2 for an error or too much off time. CancelDeferral
                        // continues the change on OK.
                        if ((newDeferredTime < 0) && (activeDriverAcum.getDeferralDay() == 1)) {
                            if (newDeferredTime == -1) {
                                message = getString(R.string.required_off_daily_hours_day_1);
                            } else {
                                message = getString(R.string.min_deferral_hours_reset);
                            }
                            CancelDeferral(status, timestamp, callByNewStatus, message);
                            return;
                        }
                    }
                }
                if (callByNewStatus) {
                    CallByNewStatus(status);
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".checkConfirmationDeferral: ", ex.getMessage());
        }
    }

    /**
     * Method for link to the Firmware Upgrade if is possible
     */
    private void checkFirmwareUpgrade(String status) {
        // Only after switching to OFF or SB, with a connected device that can be upgraded and an
        // upgrade marked as available. After more than two declines, the upgrade screen opens
        // without asking. Example: the third "not ready" raises the count to 3, so the next time
        // it opens directly.
        if (BluetoothConnectionManager.getInstance().isDeviceUpgradeable() && BluetoothConnectionManager.getInstance().isDeviceConnected() && (status.equals("OFF") || status.equals("SB"))) {
            final ECMLinkUpgrade upgrade = ECMLinkUpgradeBL.GetECMLinkUpgrade();
            if (upgrade != null && upgrade.getUpgradeAvailable() == 1) {
                if (upgrade.getNumberTries() > 2) {
                    Intent intentFirmwareUpgrade = new Intent(this, FirmwareUpgradeActivity.class);
                    startActivity(intentFirmwareUpgrade);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
                    builder.setCancelable(false)
                            .setTitle(getString(R.string.ecm_upgrade_available))
                            .setMessage(getString(R.string.want_upgrade_firmware))
                            .setNegativeButton(getString(R.string.not_ready), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    upgrade.setNumberTries(upgrade.getNumberTries() + 1);
                                    ECMLinkUpgradeBL.UpdateECMLinkUpgrade(upgrade);
                                }
                            })
                            .setPositiveButton(getString(R.string.agree), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    VsChangeStatusActivity.this.startActivity(new Intent(VsChangeStatusActivity.this, FirmwareUpgradeActivity.class));
                                }
                            });
                    alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        }
    }

    /**
     * Fill the jurisdiction spinner with the Canada jurisdictions and select the driver's one
     */
    private void fillJurisdictionView(View view) {
        try {
            // Offers the two Canada jurisdictions, south and north. The selection is posted to run
            // after the spinner is laid out and picks the driver's current jurisdiction, or the
            // first item when it is not found. The empty listener means the choice is only read
            // when the rule-set dialog's OK is pressed.
            spinJurisdiction = view.findViewById(R.id.spinJurisdiction);
            ArrayList<KeyValue> jurisdictions = new ArrayList<>();
            jurisdictions.add(new KeyValue(Core.JurisdictionCoordinates.CANADA_SOUTH.getCode(), Core.JurisdictionCoordinates.CANADA_SOUTH.getValue()));
            jurisdictions.add(new KeyValue(Core.JurisdictionCoordinates.CANADA_NORTH.getCode(), Core.JurisdictionCoordinates.CANADA_NORTH.getValue()));
            KeyValueSpinner jurisdictionAdapter = new KeyValueSpinner(this, jurisdictions);
            spinJurisdiction.setAdapter(jurisdictionAdapter);
            spinJurisdiction.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        int index = ((KeyValueSpinner) spinJurisdiction.getAdapter()).getIndexById(activeDriver.getJurisdictionCode());
                        if (index != -1) {
                            spinJurisdiction.setSelection(index);
                        } else {
                            spinJurisdiction.setSelection(0);
                        }
                    } catch (Exception ex) {
                        Utils.SendErrorToFirebaseCrashlytics(TAG + ".fillJurisdictionView.spinJurisdiction.post: ", ex.getMessage());
                    }
                }
            });
            spinJurisdiction.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".fillJurisdictionView: ", ex.getMessage());
        }
    }

    /**
     * Turns a count of minutes into "HH:mm". Examples: 30 gives "00:30", 60 gives "01:00", 90
     * gives hour 1 and minute 30, so "01:30". Hours of 24 or more roll over in the lenient
     * Calendar, so 1500 minutes gives "01:00". On error it returns "00:00".
     */
    private String getTimeInText(double intmins) {
        try {
            DateFormat format = new SimpleDateFormat("HH:mm");
            Calendar calendar = Calendar.getInstance();
            int hour = (int) (intmins) / 60;
            int minute = (int) (intmins == 60 ? 0 : intmins <= 60 ? intmins : intmins - (hour * 60));
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            return format.format(calendar.getTime());
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getTimeInText: ", ex.getMessage());
        }
        return "00:00";
    }

    /**
     * Load the rule sets for crossing border in the On Duty annotation
     */
    private void loadRuleSetForAnnotationON(CheckBox cbCrossingBorder) {
        // With only one rule set available, crossing the border cannot change anything, so the
        // checkbox and spinner are hidden and no listener is attached.
        List<RuleSet> rulesetsForCrossingBorder = RuleSetBL.getRulesetsForCrossingBorder(activeDriver.getRuleSet());
        if (rulesetsForCrossingBorder.size() == 1) {
            spCrossingBorderSpinner.setVisibility(View.GONE);
            cbCrossingBorder.setVisibility(View.GONE);
        } else {
            ArrayList<RuleSet> ruleSets = new ArrayList<>();
            ruleSets.addAll(rulesetsForCrossingBorder);
            RuleSetSpinner ruleSetAdapter = new RuleSetSpinner(this, ruleSets);
            spCrossingBorderSpinner.setAdapter(ruleSetAdapter);
            spCrossingBorderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
                    // Position 0 and the selection that follows a cancel do not open the dialog. A
                    // Canada rule set inflates the jurisdiction view; a device not allowed for
                    // Canada shows ShowDeviceValidation instead. Any other rule set gets the plain
                    // confirmation.
                    if (position != 0 && !makeBack) {
                        RuleSet ruleSetSelected = (RuleSet) spCrossingBorderSpinner.getSelectedItem();
                        boolean showChangeAlert = true;
                        if (ruleSetSelected != null && Utils.isCanada(ruleSetSelected.getRulesetId())) {
                            BluetoothConnectionManager.getInstance();
                            BluetoothDevice device = BluetoothConnectionManager.getDevice();
                            if (device != null) {
                                Core.BTDeviceType deviceType = ConnectionManager.getInstance().getDeviceType(device.getName());
                                if (Utils.isAllowToUseCanada() && Utils.isCanada((int) id) && !Utils.isDeviceAllowToUseCanada(deviceType)) {
                                    ShowDeviceValidation();
                                    showChangeAlert = false;
                                }
                            }
                            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View jurisdictionView = inflater.inflate(R.layout.custom_select_jurisdiction, null, false);
                            CreateAlertDialogForJurisdiction(jurisdictionView);
                            fillJurisdictionView(jurisdictionView);
                        } else {
                            CreateAlertDialogForJurisdiction(null);
                        }
                        if (showChangeAlert) {
                            alertDialogChangeRuleSet.show();
                        }
                    }
                    // Positions move forward right away, while the dialog is still open. Example:
                    // from 0 the driver picks 2, giving back 0 and selected 2. Cancel resets the
                    // spinner to 0, whose event is skipped and leaves 0 and 0. OK sets back to 2.
                    makeBack = false;
                    positionBackSelectedRuleSet = positionSelectedRuleSet;
                    positionSelectedRuleSet = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Unticking hides the spinner but keeps its space in the layout. The selected rule set
            // is still read by submitOnAnnotation, which uses it only when the checkbox is ticked.
            cbCrossingBorder.setOnCheckedChangeListener((buttonView, isChecked) -> spCrossingBorderSpinner.setVisibility(!isChecked ? View.INVISIBLE : View.VISIBLE));
        }
    }

    @Override
    public void CancelLocationSelected() {
        // The picker was closed without a choice, so only the loading dialog is removed; the
        // location text stays as it was.
        HideLoadingDialog();
    }

    @Override
    public void attachBaseContext(Context context) {
        // The locale is applied before any resources load. The localized labels used in saved
        // remarks, and matched again when prefilling remark dialogs, depend on it.
        Context newContext = LocaleManager.setLocale(context);
        super.attachBaseContext(newContext);
    }

    @Override
    public void certify(Context context, Driver driver, DriverAcum acum, long startTimestamp, long endTimestamp) {

    }

    /**
     * Returns the shared static listener, which is null until setCertifyLogsListener has been
     * called.
     */
    public OnCertifyLogsListener getCertifyLogsListener() {
        return onCertifyLogsListener;
    }

    /**
     * Returns the stored "showDay2" value. It is "1" once the day 2 deferral confirmation has been
     * shown through this class.
     */
    public String getShowDay2DeferralConfirmation() {
        return Utils.GetValue("showDay2");
    }

    /**
     * Method that Notify when the controller task is completes the task process
     */
    @RequiresApi(api = Build.VERSION_CODES.S)
    @Override
    public void onAdjustedTask() {
        // Runs when AdjusterTaskController finishes after a rule-set change; only here is the new
        // status added on that path. It resets the step and spinner state, calls onResume to
        // reload the driver and last duty from storage, and returns RESULT_OK with the new status
        // once it was added.
        if ((loadingDialog != null) && loadingDialog.isShowing()) {
            // The loading dialog shown before the task started is removed before the status is
            // added.
            loadingDialog.dismiss();
        }

        AddNewDutyStatusChange();
        //Reset flags and position for selection of jurisdiction
        annotationCheck = 0;
        positionSelectedRuleSet = 0;
        positionBackSelectedRuleSet = 0;
        makeBack = false;
        // onResume runs InitUI, which replaces backIntent with a new intent. The reference is
        // saved and put back so the VIOLATIONS and regulation-alert extras added by
        // AddNewDutyStatusChange stay on the returned result.
        Intent resultIntent = backIntent;
        onResume();
        backIntent = resultIntent;
        if (newDuty != null) {
            backIntent.putExtra("STATUS", EventBL.GetNewDutyStatus(newDuty)).putExtra("RESET_TYPE", newDuty.getResetType());
            setResult(Activity.RESULT_OK, backIntent);
            onBackPressed();
        }
    }

    /**
     * Close the activity with the back transition
     */
    @Override
    public void onBackPressed() {
        // Every exit path calls this, so the screen always finishes with the left-to-right slide
        // transition.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    /**
     * Method called when the activity is first created
     *
     * @param savedInstanceState saved state Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vs_change_status);
        setTitle(R.string.change_status);

        // The action bar is assumed to exist for this theme; the up arrow is handled in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);

        // InitUI loads data, LoadingUI binds views and LoadingEvent attaches listeners to them.
        // activeButton needs both the views and lastDuty, so it runs last. onResume runs InitUI
        // again right after this.
        InitUI();

        LoadingUI();

        LoadingEvent();
        activeButton(lastDuty);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        // The up arrow returns RESULT_CANCELED with the current result intent, so the main screen
        // treats it as no change.
        if (id == android.R.id.home) {
            setResult(RESULT_CANCELED, backIntent);
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @RequiresApi(api = Build.VERSION_CODES.S)
    @Override
    public void onResume() {
        try {
            // Every resume reloads state through InitUI. A launch action that is not an
            // EventTypeWidget name makes valueOf throw; the catch logs it, and the permission and
            // Canada checks below are skipped for that resume.
            super.onResume();
            MySingleton.getInstance().setFlagStartActivity(true);
            MySingleton.getInstance().setCurrentForegroundActivity(this);
            InitUI();
            Intent intent = getIntent();
            if ((intent != null) && (intent.getAction() != null)) {
                ChangeStatusByWidget(EventTypeWidget.valueOf(intent.getAction()));
            }
            // Permissions are requested only while the vehicle is not in motion.
            // VerifyCanadaPermission can log a driver out of this build.
            if (!Utils.isVehicleInMotion(activeDriver, lastDuty)) {
                askPermissions();
            }
            VerifyCanadaPermission();
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".onResume: ", ex.getMessage());
        }
    }

    public void openGeoLocationActivityForResult() {
        // The result is handled by the launcher field's callback. The loading dialog shown by the
        // icon listeners is hidden right after launching, not when the picker returns.
        Intent intentGeoLocation = new Intent(this, VsGeolocationActivity.class);
        GeoLocationActivityResultLauncher.launch(intentGeoLocation);
        HideLoadingDialog();
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    @Override
    public void OnLocationSelected(GeoLocation geolocation) {
        HideLoadingDialog();
        if (geolocation != null && tilLocation != null) {
            tilLocation.getEditText().setText(geolocation.GetDescription());
        }
    }

    /**
     * Clears the highlight of all seven buttons, the same effect as UnSelectAllButton.
     * Confirmation handlers call it before selecting the new status's button.
     */
    private void resetTextButtonColors() {
        llDriving.setSelected(false);
        llOnDuty.setSelected(false);

        llOffDuty.setSelected(false);
        llSleeper.setSelected(false);
        llPassenger.setSelected(false);
        llPU.setSelected(false);
        llYardMoves.setSelected(false);
    }

    /**
     * Set limits the amount of digits and decimal to insert in the editText
     *
     * @param editText the editText View
     */
    private void setEditTextFilter(EditText editText) {
        // Limits the odometer fields to 7 digits before the decimal point and 2 after, with no
        // sign, by checking the text as it would look after the edit. The field also gets focus
        // and is masked whenever it loses focus.
        editText.setFilters(new InputFilter[]{new DigitsKeyListener(false, true) {
            int beforeDecimal = 7;
            int afterDecimal = 2;

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                try {
                    String sequence = source.toString(), backupSequence = sequence;
                    String currentString = editText.getText().toString();
                    // When the whole field is being set, or the field is empty, the input is
                    // accepted unchanged, except that a lone "." becomes "0.".
                    if (currentString.equals(source.toString()) || (dest.length() == 0)) {
                        if (sequence.equals(".")) {
                            backupSequence = "0.";
                        }
                        return backupSequence;
                    }
                    // The candidate text is built as text before the selection, plus the typed
                    // text, plus the text after the selection, then split on the decimal point.
                    String head = currentString.subSequence(0, dstart) + source.toString();

                    // Example: with "1234567" in the field, typing "8" gives 8 integer digits and
                    // is rejected. With "100500.12", one more decimal is rejected. A candidate of
                    // just "." splits into an empty array, so the length check returns the default
                    // digit filter's result.
                    String[] temp = (head + (currentString.subSequence(dend, currentString.length()).toString())).split("\\.");
                    if (temp.length < 1) {
                        return super.filter(source, start, end, dest, dstart, dend);
                    }

                    String entero = temp[0];
                    if (entero.length() > beforeDecimal) {
                        return "";
                    }
                    if (temp.length < 2) {
                        return super.filter(source, start, end, dest, dstart, dend);
                    }

                    String decimal = temp[1];
                    if (decimal.length() > afterDecimal) {
                        return "";
                    }
                } catch (Exception ex) {
                    // Any exception while building the candidate rejects the typed text.
                    return "";
                }

                return super.filter(source, start, end, dest, dstart, dend);
            }
        }});
        editText.requestFocus();
        // Out of focus, the value is shown as password dots; in focus, it is shown in plain
        // digits.
        editText.setOnFocusChangeListener((view, hasFocus) -> editText.setTransformationMethod(!hasFocus ? PasswordTransformationMethod.getInstance() : HideReturnsTransformationMethod.getInstance()));
    }

    private void setLocationAndOdometer() {
        // Runs every time step 3 is reached. The event gets the GPS distance, the time-based last
        // odometer and, when a vehicle profile exists, its offset and visual miles. Location info
        // is then filled in from GPS. ShowLocationOdometer opens only if the miles or the city
        // come back empty.
        GPSLocation gpsLocation = Utils.GetGPSLocation();
        this.newDuty.setDistanceLastCoordinates(gpsLocation.getDistanceLastCoordinates());
        this.newDuty.setVehicleMiles(Utils.GetLastOdometerByTime());

        VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
        if (vehicleProfile != null) {
            this.newDuty.setOffsetVehicleMiles(vehicleProfile.getOffsetVehicleMile());
            this.newDuty.setVisualVehicleMiles(vehicleProfile.getVisualVehicleMile());
        }

        String mobileId = MySingleton.getInstance().getMobileId();
        EventBL.SetLocationInfo(newDuty, mobileId, gpsLocation, "");
    }

    /**
     * Method for save and set the annotation description for the event
     */
    private void setRemark(RemarkVO remarkVO) {
        // Only steps 1 and 2 store a remark; calls at any other step are ignored.
        if (annotationCheck == 1) {
            this.previousDutyRemark = remarkVO;
        } else if (annotationCheck == 2) {
            this.currentDutyRemark = remarkVO;
        }
    }

    /**
     * Method for verify and control the flow of showing annotation alerts
     */
    private void showAnnotationsDialog() {
        // A state machine driven by annotationCheck. A step that needs no dialog increments the
        // counter and falls through to the next check in the same call. A step that shows a dialog
        // stops, and that dialog's OK increments the counter and calls this method again. Set
        // updateLastEvent when step 4 changes lastDuty's waiting-time flag.
        boolean updateLastEvent = false;
        if (annotationCheck == 1) {
            previousDutyRemark = null;
            // The dialog for the previous status depends on its type and code. On Duty only
            // qualifies with ClientData1 below 2, which leaves out passenger events. Any other
            // status skips straight to step 2.
            if ((lastDuty.getEventType() == EventType.DUTY_STATUS.getCode()) && (lastDuty.getEventCode() == EventCode.ON_DUTY.getCode()) && (lastDuty.getClientData1() < 2)) {
                ShowAnnotationForON(lastDuty);
            } else if ((lastDuty.getEventType() == EventType.ALLOWED_CONDITIONS.getCode()) && (lastDuty.getEventCode() == EventCode.PERSONAL_USE.getCode())) {
                ShowAnnotationForPU(lastDuty);
            } else if ((lastDuty.getEventType() == EventType.ALLOWED_CONDITIONS.getCode()) && (lastDuty.getEventCode() == EventCode.YARD_MOVE.getCode())) {
                ShowAnnotationForYM(lastDuty);
            } else {
                annotationCheck++;
            }
        }

        if (annotationCheck == 2) {
            currentDutyRemark = null;

            // The new status's dialog is picked by the same rules, but gets null so it starts
            // empty and has no fuel field. D, OFF, SB and passenger changes skip it.
            if ((newDuty.getEventType() == EventType.DUTY_STATUS.getCode()) && (newDuty.getEventCode() == EventCode.ON_DUTY.getCode()) && (newDuty.getClientData1() < 2)) {
                ShowAnnotationForON(null);
            } else if ((newDuty.getEventType() == EventType.ALLOWED_CONDITIONS.getCode()) && (newDuty.getEventCode() == EventCode.PERSONAL_USE.getCode())) {
                ShowAnnotationForPU(null);
            } else if ((newDuty.getEventType() == EventType.ALLOWED_CONDITIONS.getCode()) && (newDuty.getEventCode() == EventCode.YARD_MOVE.getCode())) {
                ShowAnnotationForYM(null);
            } else {
                annotationCheck++;
            }
        }
        if ((annotationCheck == 3)) {
            setLocationAndOdometer();
            // The step 3 form appears only when vehicle miles are zero or the city is empty;
            // otherwise saving follows at once.
            if ((newDuty.getVehicleMiles() == 0) || (newDuty.getCity().length() == 0)) {
                ShowLocationOdometer();
            } else {
                annotationCheck++;
            }
        }
        if (annotationCheck == 4) {
            RuleSet ruleSet = null;
            if (previousDutyRemark != null) {
                String previousRemark = "";
                if ((previousDutyRemark instanceof RemarkPUVO) || (previousDutyRemark instanceof RemarkYMVO)) {
                    previousRemark = previousDutyRemark.getRemark();
                } else if (previousDutyRemark instanceof RemarkONVO) {
                    ruleSet = ((RemarkONVO) previousDutyRemark).getRuleSet();
                    previousRemark = previousDutyRemark.getRemark();

                    RemarkONVO remarkONVO = ((RemarkONVO) previousDutyRemark);
                    // A waiting-time tick sets lastDuty's ClientData1 and newDuty's ClientData0 to
                    // 1, and removing it sets both to 0, so the two events stay linked. Either
                    // change forces lastDuty to be saved again.
                    if (remarkONVO.isWaitingTime() && (lastDuty.getClientData1() != 1)) {
                        lastDuty.setClientData1(1);
                        newDuty.setClientData0(1);
                        updateLastEvent = true;
                    } else if (!remarkONVO.isWaitingTime() && (lastDuty.getClientData1() == 1)) {
                        lastDuty.setClientData1(0);
                        newDuty.setClientData0(0);
                        updateLastEvent = true;
                    }

                    if (remarkONVO.isFueling()) {
                        remarkONVO.getFuelGallonsAmount();
                    }
                }
                // lastDuty is saved and queued when its flag changed or its remark text differs
                // from the one entered at step 1.
                if (updateLastEvent || (!lastDuty.getRemark().equals(previousDutyRemark.getRemark()))) {
                    lastDuty.setRemark(previousRemark);
                    EventBL.UpdateEvent(lastDuty);
                    EventBL.AddEventToTransfer(lastDuty, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                }
            }
            if (currentDutyRemark != null) {
                String remark = "";
                if ((currentDutyRemark instanceof RemarkPUVO) || (currentDutyRemark instanceof RemarkYMVO)) {
                    remark += currentDutyRemark.getRemark();
                } else if (currentDutyRemark instanceof RemarkONVO) {
                    // A rule set from the current remark overrides one from the previous remark,
                    // since it is assigned second. Waiting time on the new status sets its
                    // ClientData1 to 1.
                    ruleSet = ((RemarkONVO) currentDutyRemark).getRuleSet();
                    remark += currentDutyRemark.getRemark();

                    RemarkONVO remarkON = (RemarkONVO) currentDutyRemark;
                    if (remarkON.isWaitingTime()) {
                        newDuty.setClientData1(1);
                    }
                }

                //Check Adverse Conditions for add the annotation
                if (activeDriver.getAdverseConditions() >= 1) {
                    if (remark.length() > 0) {
                        remark += ", ";
                    }
                    remark += getString(R.string.text_adverse_conditions);
                }

                newDuty.setRemark(remark);
            }

            int ruleSetID = this.activeDriver.getRuleSet();

            // A rule set that differs from the driver's current one starts a rule-set change. The
            // driver is updated and saved, Canada is enabled when needed, and the log adjuster
            // task runs; the status itself is added later in onAdjustedTask.
            if ((ruleSet != null) && (ruleSet.getRulesetId() != ruleSetID)) {
                int jurisdictionSelected = ruleSet.getRulesetId();
                if (!Utils.isCanada(jurisdictionSelected)) {
                    // Any non-Canada rule set sets the USA jurisdiction code. For a Canada rule
                    // set, the code confirmed in the jurisdiction dialog is used, or 0 after a
                    // cancel.
                    activeDriver.setJurisdictionCode(Core.JurisdictionCode.USA.getCode());
                    newJurisdictionSelected = Core.JurisdictionCode.USA.getCode();
                }

                this.activeDriver.setAdverseConditions(0);
                this.activeDriver.setRuleSet(jurisdictionSelected);
                this.activeDriver.setRuleSetName(RuleSetBL.getRuleSetName(activeDriver.getRuleSet()).getRulesetName());
                this.activeDriver.setRuleSetTimestamp(System.currentTimeMillis() / 1000);

                this.activeDriver.setJurisdictionCode(newJurisdictionSelected);
                if (Utils.isCanada(this.activeDriver.getRuleSet())) {
                    // Moving to a Canada rule set enables Canada on the driver and, if needed, on
                    // the app client. The client is then queued for transfer, stored in
                    // MySingleton and handed to HosClientBL.
                    if (this.activeDriver.getCanadaEnabled() == 0) {
                        this.activeDriver.setCanadaEnabled(1);
                    }
                    HosClient hosClient = MySingleton.getInstance().getHosAppClient();
                    if ((hosClient != null) && (hosClient.getCanadaEnabled() == 0)) {
                        hosClient.setCanadaEnabled(1);
                        HosClientBL.AddHosClientToTransfer(hosClient, this.activeDriver);
                        MySingleton.getInstance().setHosAppClient(hosClient);

                        HosClientBL.ManageHosClient(hosClient);
                    }
                }

                MySingleton.getInstance().setActiveDriver(this.activeDriver);

                DriverBL.UpdateDriver(this.activeDriver);
                DriverBL.AddDriverToTransfer(this.activeDriver);

                // A jurisdiction event is recorded only when the old or the new rule set is
                // Canadian. It uses the chosen jurisdiction, the current time and the event's
                // location description. Local notification 7 is removed and the last jurisdiction
                // is cleared.
                if (Utils.isCanada(ruleSetID) || Utils.isCanada(jurisdictionSelected)) {
                    Event jurisdictionEvent = EventBL.buildJurisdictionEvent(newJurisdictionSelected, EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal(), getString(R.string.text_remark_jurisdiction, String.valueOf(newJurisdictionSelected)), (System.currentTimeMillis() / 1000), jurisdictionSelected, newDuty.getDriverLocationDesc());
                    if (jurisdictionEvent != null) {
                        EventBL.AddEventToTransfer(jurisdictionEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                        EventBL.AddEvent(jurisdictionEvent);
                    }
                    LocalNotificationManager.getInstance().removeNotifications(7);
                    JurisdictionDataManager.getInstance().setLastJurisdiction(null);
                }
                ShowLoadingDialog(getString(R.string.updating_logs));
                task = new AdjusterTaskController();
                task.setListener(this);
                // The task gets the updated driver and a day-cycle timestamp computed from freshly
                // read accumulators and the new rule set. This activity is the listener, so
                // onAdjustedTask runs when it finishes.
                AdjusterTaskParams taskParams = new AdjusterTaskParams(this.activeDriver, EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(this.activeDriver.getHosDriverId()), this.activeDriver.getRuleSet()));
                task.execute(taskParams);
            } else {
                AddNewDutyStatusChange();

                // newDuty is still non-null only when no later event blocked the change. Only then
                // are the steps and spinner state reset, the widget refreshed and RESULT_OK
                // returned with the status and reset type.
                if (newDuty != null) {
                    //Reset flags and position for selection of jurisdiction
                    annotationCheck = 0;
                    positionSelectedRuleSet = 0;
                    positionBackSelectedRuleSet = 0;
                    makeBack = false;

                    // The widget copies the current button states. The highlight shows the new
                    // status's button, set in its confirmation handler, and enablement is whatever
                    // activeButton left.
                    updateWidget();
                    backIntent.putExtra("STATUS", EventBL.GetNewDutyStatus(newDuty))
                            .putExtra("RESET_TYPE", newDuty.getResetType())
                    ;
                    setResult(RESULT_OK, backIntent);
                    onBackPressed();
                }
            }
        }
    }

    /**
     * Method for update the policies and acummulates after the algorithm change status
     */
    private void updateAfterAlgorithm(String newDutyStatus, List<Violation> algorithmViolations) {
        //Check and update Schedules
        ScheduleBL.UpdateChangeStatusSchedule(newDuty, this.activeDriver, this.activeDriver.getAdverseConditions() >= 1);
        // The dashboard is built from the accumulators returned by the rules engine, plus the new
        // status, its timestamp and location, and is queued with them for transfer.
        Dashboard driverDashboard = new Dashboard(activeDriver.getHosDriverId(), activeDriverAcum.getOnShiftAcum(), activeDriverAcum.getDrvShiftAcum(), activeDriverAcum.getOnCycleAcum(), activeDriverAcum.getLastBreakTimestamp(), newDutyStatus, newDuty.getTimestamp(), newDuty.getLocation(), this.activeDriver);

        if (newDutyStatus.equals("D")) {
            // Example: a last break at timestamp 1,000 gives the next break at 29,800 seconds.
            driverDashboard.setNext30Break(activeDriverAcum.getLastBreakTimestamp() + 28800); // + 8 horas
        }

        DriverAcumBL.AddDriverAcumDashboardToTransfer(activeDriverAcum, driverDashboard);

        // The static listener certifies the span from lastDuty's timestamp to newDuty's, using the
        // active driver and the new accumulators.
        VsChangeStatusActivity.onCertifyLogsListener.certify(this, this.activeDriver, this.activeDriverAcum, this.lastDuty.getTimestamp(), this.newDuty.getTimestamp());

        // On a Canada rule set, leaving YM or PU cancels system notification 4.
        if (Utils.isCanada(this.activeDriver.getRuleSet())) {
            if ("YM".equals(lastDuty.getNewDriverStatus()) || "PU".equals(lastDuty.getNewDriverStatus())) {
                NotificationManager notificationManager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
                if (notificationManager != null) {
                    notificationManager.cancel(4);
                }
            }
        }
        // lastDuty is re-read after the change, so later checks in this screen see the new status
        // as the last duty.
        lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);

        String violations = "";

        // Each violation is followed by a line break. Example: two violations A and B give
        // "A\nB\n". No extra is added when the list is empty.
        for (Violation violation : algorithmViolations) {
            violations = violations + violation.getViolation() + "\n";
        }

        if (violations.length() > 0) {
            backIntent.putExtra("VIOLATIONS", violations);
        }

        //Check Firmware Upgrade
        checkFirmwareUpgrade(newDutyStatus);

        // The movement snapshot process is reset and the alarm service's locked driver is cleared
        // after every added status.
        MovementSnapshotBL.resetProcess(MySingleton.getInstance().getMovementProcess());
        AlarmService.lockedDriver = null;
    }

    /**
     * Copies each button's highlight and the enabled state of D, PS, YM and PU into the shared
     * WidgetStatus. ChangeStatusByWidget later reads those enable flags. The home-screen widget is
     * redrawn only when a widget id other than 0 is stored.
     */
    private void updateWidget() {
        WidgetStatus widgetStatus = MySingleton.getInstance().getWidgetStatus();
        widgetStatus.resetStatus();
        widgetStatus.setON(llOnDuty.isSelected());
        widgetStatus.setD(llDriving.isSelected());
        widgetStatus.setOFF(llOffDuty.isSelected());
        widgetStatus.setSB(llSleeper.isSelected());
        widgetStatus.setPS(llPassenger.isSelected());
        widgetStatus.setYM(llYardMoves.isSelected());
        widgetStatus.setPU(llPU.isSelected());

        widgetStatus.setEnableD(llDriving.isEnabled());
        widgetStatus.setEnablePS(llPassenger.isEnabled());
        widgetStatus.setEnableYM(llYardMoves.isEnabled());
        widgetStatus.setEnablePU(llPU.isEnabled());

        MySingleton.getInstance().setWidgetStatus(widgetStatus);

        int appWidgetId = MySingleton.getInstance().getWidgetStatus().getmAppWidgetId();
        if (appWidgetId != 0) {
            Context mainContext = this;
            AppWidget.updateButtonsBackground(mainContext, AppWidgetManager.getInstance(mainContext), widgetStatus);
        }
    }

    /**
     * Sets the static listener shared by all instances. It has to be set before any status change
     * reaches updateAfterAlgorithm.
     */
    public void setCertifyLogsListener(OnCertifyLogsListener listener) {
        VsChangeStatusActivity.onCertifyLogsListener = listener;
    }

    /**
     * Stores the day 2 confirmation flag under "showDay2"; ShowDay2DeferralConfirmation writes "1"
     * the first time it shows.
     */
    public void setShowDay2DeferralConfirmation(String value) {
        Utils.SaveKey("showDay2", value);
    }

    /**
     * Method for add values the On Duty status - add description and remark for the change duty
     */
    private void submitOnAnnotation(TextView tvError, TextInputLayout tilFuelPurchased, Event lastDuty, CheckBox cbFueling, CheckBox cbPreTi, CheckBox cbPostTi, CheckBox cbLoading, CheckBox cbUnloading, CheckBox cbHooking, CheckBox cbDropping, CheckBox cbRepairing, CheckBox cbDotInspection, CheckBox cbWaitingTime, TextInputLayout tilOther, CheckBox cbCrossingBorder, final View view) {
        // Builds the On Duty remark in a fixed order: Pre-TI, Post-TI, fueling, loading,
        // unloading, hooking, dropping, repairing, DOT inspection, waiting time, other, crossing
        // border. Each is joined with ", " and sets its flag on the value object. On success it
        // stores the object through setRemark and moves the chain forward.
        RemarkONVO remarkON = new RemarkONVO();
        String remark = "";
        tvError.setText("");
        tilFuelPurchased.setError(null);

        // Fuel only applies at step 1, when the previous event is passed in. Any typed amount
        // ticks fueling even if the field never lost focus.
        if (lastDuty != null && tilFuelPurchased.getEditText().getText().toString().length() > 0) {
            cbFueling.setChecked(true);
        }
        if (cbPreTi.isChecked()) {
            remark += getString(R.string.pre_ti);
            remarkON.setPreti(true);
        }
        if (cbPostTi.isChecked()) {
            if (remark.length() > 0) {
                remark += ", ";
            }
            remark += getString(R.string.post_ti);
            remarkON.setPostti(true);
        }

        if (lastDuty != null && cbFueling.isChecked()) {
            if (remark.length() > 0) {
                remark += ", ";
            }
            remark += getString(R.string.fueling);
            remarkON.setFueling(true);
        }

        if (cbLoading.isChecked()) {
            if (remark.length() > 0) {
                remark += ", ";
            }
            remark += getString(R.string.loading);
            remarkON.setLoading(true);
        }

        if (cbUnloading.isChecked()) {
            if (remark.length() > 0) {
                remark += ", ";
            }
            remark += getString(R.string.unloading);
            remarkON.setUnloading(true);
        }

        if (cbHooking.isChecked()) {
            if (remark.length() > 0) {
                remark += ", ";
            }
            remark += getString(R.string.hooking);
            remarkON.setHooking(true);
        }

        if (cbDropping.isChecked()) {
            if (remark.length() > 0) {
                remark += ", ";
            }
            remark += getString(R.string.dropping);
            remarkON.setDropping(true);
        }

        if (cbRepairing.isChecked()) {
            if (remark.length() > 0) {
                remark += ", ";
            }
            remark += getString(R.string.repairing);
            remarkON.setRepairing(true);
        }

        if (cbDotInspection.isChecked()) {
            if (remark.length() > 0) {
                remark += ", ";
            }
            remark += getString(R.string.dot_inspection);
            remarkON.setDotInspection(true);
        }

        if (cbWaitingTime.isChecked()) {
            if (remark.length() > 0) {
                remark += ", ";
            }
            remark += getString(R.string.waiting_time);
            remarkON.setWaitingTime(true);
        }

        if (tilOther.getEditText().getText().length() > 0) {
            if (remark.length() > 0) {
                remark += ", ";
            }
            remark += tilOther.getEditText().getText();
            remarkON.setOther(tilOther.getEditText().getText().toString());
        }

        RuleSet ruleSetSelected = (RuleSet) spCrossingBorderSpinner.getSelectedItem();

        // Crossing the border attaches the selected rule set only when it differs from the
        // driver's current one; otherwise it attaches null. A non-Canada choice also sets the USA
        // jurisdiction. Step 4 changes the rule set only when a rule set is attached.
        if (cbCrossingBorder.isChecked()) {

            if (remark.length() > 0) {
                remark += ", ";
            }
            remark += getString(R.string.text_crossing_border);
            remarkON.setCrossingBorder(true);
            if ((ruleSetSelected != null) && (this.activeDriver.getRuleSet() != ruleSetSelected.getRulesetId())) {
                remarkON.setRuleSet(ruleSetSelected);
                if (!Utils.isCanada(ruleSetSelected.getRulesetId())) {
                    remarkON.setJurisdictionCode(Core.JurisdictionCode.USA);
                }
            } else {
                remarkON.setRuleSet(null);
            }
        }
        // Fueling with no amount is reported on the fuel field first. Then a non-empty remark must
        // be 4 to 60 characters; an empty remark is accepted. Example: Other "abc" alone gives
        // length 3 and shows the error.
        if (lastDuty != null && cbFueling.isChecked() && tilFuelPurchased.getEditText().getText().toString().length() == 0) {
            tilFuelPurchased.setError(getString(R.string.insert_fuel_gallons));
        } else if ((remark.length() > 0) && ((remark.length() < 4) || (remark.length() > 60))) {
            tvError.setVisibility(View.VISIBLE);
            tvError.setText(getString(R.string.field_between, 4, 60));
            tvError.setTextColor(Color.RED);
        } else {
            if ((remarkAlert != null) && remarkAlert.isShowing()) {
                remarkAlert.dismiss();
            }
            if (cbFueling.isChecked()) {
                // The amount is stored in gallons. Fuel unit code 2 is treated as liters and
                // converted before it is stored on the value object.
                double amount = Double.parseDouble(tilFuelPurchased.getEditText().getText().toString());
                if (this.activeDriver.getFuelUnitCode() == 2) {
                    amount = Utils.ConvertLitersToGallons(amount);
                }
                remarkON.setFuelGallonsAmount(amount);
            }

            remarkON.setRemark(remark);
            setRemark(remarkON);
            annotationCheck++;
            showAnnotationsDialog();
        }
    }
}
