/*
 * Drives the main hours-of-service home screen for the active driver: current duty status, drive,
 * shift and cycle limits with time used and remaining, the next possible violation, and switches
 * for adverse conditions, deferral and the 16-hour short-haul exemption. onStart registers four
 * non-exported receivers and the ECM listener, and onStop removes them again. onResume reloads the
 * driver, accumulators and last duty event (InitUI), wires the views (LoadingEvent) and restarts a
 * one-minute Handler loop. Each tick runs UpdateRemainingTimes, which posts to the UI thread,
 * recomputes limits through the rule-set helpers and copies the figures into the shared
 * WidgetStatus for the home-screen widget. lastDuty, activeDriverAcum and the static
 * VsMainActivity.activeDriver are shared by the toggles, dialogs and timers, so InitUI must run
 * before LoadingEvent and before the first tick.
 */
package helios.hos.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import apollo.hos.R;
import apollo.hos.widget.AppWidget;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EldBL;
import bussinessLogic.EventBL;
import bussinessLogic.RuleSetBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.VehicleProfileBL;
import bussinessLogic.adverseConditions.AdverseConditionFactory;
import bussinessLogic.adverseConditions.AdverseConditionsManager;
import bussinessLogic.controllers.PermissionController;
import bussinessLogic.currentStatus.CurrentStatusManager;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.rulesets.canada.DayEventManagerCanada;
import bussinessLogic.violations.ViolationFactory;
import bussinessLogic.violations.ViolationManager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;

import helios.hos.interfaces.OnCertifyLogsListener;
import helios.hos.interfaces.UIRefreshPage;
import helios.hos.ui.activity.VsCarrierEditListActivity;
import helios.hos.ui.activity.VsChangeStatusActivity;
import helios.hos.ui.activity.VsDVIRReportsActivity;
import helios.hos.ui.activity.VsLogsActivity;
import helios.hos.ui.activity.VsMainActivity;
import helios.hos.ui.activity.VsRoadInspectionActivity;
import helios.hos.ui.activity.VsShipmentsActivity;
import helios.hos.ui.activity.VsVehicleProfileActivity;

import interfaces.OnECMChangeListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.ELD;
import modelClasses.GPSLocation;
import modelClasses.RuleSet;
import modelClasses.VehicleProfile;
import modelClasses.Violation;
import modelClasses.WidgetStatus;
import modelClasses.event.Event;
import modelClasses.event.EventCode;
import modelClasses.event.EventCodeDeferral;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventTypeAction;
import modelClasses.responses.CheckAppVersionResponse;

import services.TransferService;

import utils.Core;
import utils.LocaleManager;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

import utilsGraph.TimeFormatter;

/**
 * Implements OnECMChangeListener so ECM odometer readings can open the odometer dialog, and
 * UIRefreshPage so VsMainActivity can ask for a full reload through refreshPage, which simply
 * reruns onResume.
 */
public class VsHomeFragment extends Fragment implements OnECMChangeListener, UIRefreshPage {
    private final static String TAG = "VsHomeFragment";
    /**
     * Static, so the check-engine icon can be reached without a fragment reference; LoadingUI
     * reassigns it every time a new layout is inflated, so it always points at the latest view.
     */
    public static AppCompatImageView acivCheckEngine;
    /**
     * Last status string returned by checkAdverseConditionStatus during a refresh, such as
     * NORMAL_COND or DISABLE_ADV_COND, or empty when the manager returned a status this screen
     * does not handle.
     */
    private String advCondStatus;
    /**
     * Cleared at the start of every refresh that has both accumulators and a last duty event; the
     * adverse-conditions switch only saves a change to the driver while this is false.
     */
    private boolean resetShift;
    private OnCertifyLogsListener onCertifyLogsListener;
    private View root;
    private Activity activity;
    /**
     * Formats hour amounts for the limit, used and remaining columns of the time table.
     */
    private TimeFormatter timeFormatter = new TimeFormatter();
    /**
     * Refresh interval of the UpdateUI loop in milliseconds: 60 * 1000 = 60000, so one refresh per
     * minute.
     */
    private int refreshTime = 60 * 1000;
    /**
     * Main-thread Handler that drives the refresh loop; it is null while the loop is stopped, and
     * that null is what keeps UpdateUI from queuing itself again.
     */
    private Handler handler;
    /**
     * Most recent active duty-status event of the active driver; the motion, limit, deferral, DVIR
     * and inbox checks read it, InitUI refills it, and UpdateRemainingTimes reloads it from the
     * database when it is null.
     */
    private Event lastDuty;
    private Driver coDriver;
    private AlertDialog versionAlertDialog;

    /**
     * The odometer dialog's OK button moves this from 3 to 4; any other value is left unchanged
     * there.
     */
    private int annotationCheck = 0;

    private AlertDialog alertDialog;
    private MaterialTextView mtvDeferral;
    private AlertDialog alertDialogOdometer;
    private AlertDialog alertDialogDeferral;
    /**
     * Accumulated-hours record of the active driver, loaded by InitUI; the deferral dialogs write
     * the chosen deferral into this object and the deferral panel reads its figures from it.
     */
    private DriverAcum activeDriverAcum;
    private AlertDialog shortHaulDialog;
    private AlertDialog violationsAlertDialog;
    /**
     * Number of counted carrier edits from the last refreshInbox pass, reused by
     * RestoreAllWhenDriverIsNotUnderExemption to decide whether the inbox icon stays enabled.
     */
    private int carrierEditsCount = 0;

    /**
     * DECLARACION DE ELEMENTOS DEL LAYOUT (PRINCIPAL)
     */
    private MaterialCardView mcvPossibleViolation;
    private MaterialTextView mtvCurrentStatus;
    private LinearLayoutCompat llCurrentStatus;
    private MaterialTextView mtvDriver;
    private MaterialTextView mtvRuleset;
    private MaterialTextView mtvTractorNumber;
    private MaterialTextView mtvTrailers;
    private LinearLayoutCompat llTrailers;
    private LinearLayoutCompat llDeferral;
    private LinearLayoutCompat llShortHaulExemption;
    private SwitchMaterial smShortHaulExemption;
    private AppCompatImageView acivCurrentStatus;
    private MaterialTextView mtvTimeInCurrentStatus;
    private MaterialTextView mtvCycleHeader;
    private MaterialTextView mtvCycleAmount;
    private MaterialTextView mtvShiftAmount;
    private MaterialTextView mtvDriveAmount;
    private MaterialTextView mtvCycleUsed;
    private MaterialTextView mtvShiftUsed;
    private MaterialTextView mtvDriveUsed;
    private MaterialTextView mtvCycleRemaining;
    private MaterialTextView mtvShiftRemaining;
    private MaterialTextView mtvDriveRemaining;
    private MaterialTextView mtvViolationHeader;
    private MaterialTextView mtvViolationTimeRemaining;
    private MaterialTextView mtvPossibleViolation;
    private MaterialTextView mtvAdverseConditions;
    private SwitchMaterial smAdverseConditions;
    private SwitchMaterial smDeferral;
    private LinearLayoutCompat llStartBreak;
    private LinearLayoutCompat llRoadInspection;
    private LinearLayoutCompat llDVIR;
    private LinearLayoutCompat llCycleRecap;
    private LinearLayoutCompat llShipments;
    private LinearLayoutCompat llViewLogs;
    private LinearLayoutCompat llVehicleAndTrailersProfile;

    private AppCompatImageView acivInbox;
    private AlertDialog engineSyncAlertDialog;

    //LAYOUT DESPLEGABLE POR TIEMPOS DIFERIDOS
    private View viewDeferralInfo;
    private TextView tvDeferralDay;
    private TextView tvOffDutyTimeValue;
    private TextView tvDeferralTimeValue;
    private TextView tvDiffTimeValue;
    /**
     * Collapsed tab of the deferral panel; it is shown when the full panel is closed and hidden
     * when the panel opens, so only one of the two is visible at a time.
     */
    private View viewTimeDeferredCollapse;
    private TextView tvDiffTimeValueCollapse;
    private ImageView ivLeft;
    private ImageView ivRight;
    private ImageView closeViewDeferral;

    /**
     * Launches VsChangeStatusActivity and handles its result. On RESULT_OK it maps the returned
     * STATUS code to the status icon and label, shows the document-driving-time alert and any
     * violation text, then checks whether a DVIR is required. Registration has to happen before
     * the fragment starts, and a field initializer meets that.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    ActivityResultLauncher<Intent> ChangeStatusActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    // STATUS has no default; the switch below handles D, ON, ON-WT, PS, SB, YM,
                    // OFF and PU and leaves the icon and label unchanged for any other code.
                    String status = data.getStringExtra("STATUS");
                    String violations = data.getStringExtra("VIOLATIONS");
                    boolean show_fl_regulation_alert = data.getBooleanExtra("SHOW_FL_REGULATION_ALERT", false);
                    // RESET_TYPE defaults to 0; any value above 0 is one of the conditions that
                    // make ShowDVIR ask for an inspection report.
                    int resetType = data.getIntExtra("RESET_TYPE", 0);
                    switch(status){
                        case "D":
                            acivCurrentStatus.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_vs_driving));
                            mtvCurrentStatus.setText(R.string.driving);
                            break;
                        case "ON":
                            acivCurrentStatus.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_vs_packaging));
                            mtvCurrentStatus.setText(R.string.on_duty);
                            break;
                        case "ON-WT":
                            acivCurrentStatus.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_vs_packaging));
                            mtvCurrentStatus.setText(R.string.waiting_time);
                            break;
                        case "PS":
                            acivCurrentStatus.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_vs_passenger));
                            mtvCurrentStatus.setText(R.string.passenger);
                            break;
                        case "SB":
                            acivCurrentStatus.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_vs_sleep));
                            mtvCurrentStatus.setText(R.string.sleeper);
                            break;
                        case "YM":
                            acivCurrentStatus.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_vs_parking));
                            mtvCurrentStatus.setText(R.string.yard_moves);
                            break;
                        case "OFF":
                            acivCurrentStatus.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_vs_rest));
                            mtvCurrentStatus.setText(R.string.off_duty);
                            break;
                        case "PU":
                            acivCurrentStatus.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_vs_driver));
                            mtvCurrentStatus.setText(R.string.pu);
                            break;
                    }

                    // The status screen sets this flag when the document-driving-time alert has to
                    // be shown; it defaults to false when the extra is absent.
                    if(show_fl_regulation_alert)
                        Utils.ShowDialogAppCompatDialog(activity, getString(R.string.document_driving_time_title), getString(R.string.document_driving_time_content));

                    // The violation dialog appears only when VIOLATIONS is present and not empty.
                    if(Objects.nonNull(violations) && !violations.isEmpty())
                        Utils.ShowDialogAppCompatDialog(activity, getString(R.string.violation), violations);

                    // Runs after the other dialogs are opened, so the DVIR reminder is the last
                    // dialog created for this result.
                    ShowDVIR(status, resetType);
                }
            });

    /**
     * Handles refreshPrincipalView broadcasts. When the co-driver, matched by hosDriverId, has
     * just gone to driving, DriverBL.ToggleDriver swaps the roles and both the static active
     * driver and coDriver are reloaded from MySingleton. Every refreshPrincipalView broadcast then
     * recreates the activity.
     */
    private BroadcastReceiver refreshViewReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null)
                return;
            if("refreshPrincipalView".equals(intent.getAction())){
                // A missing hosDriverId defaults to 0, which only matches a co-driver whose id is
                // 0.
                int  driverId = intent.getIntExtra("hosDriverId", 0);
                String  status = intent.getStringExtra("status");

                if(coDriver != null && coDriver.getHosDriverId() == driverId && "D".equals(status))
                {
                    DriverBL.ToggleDriver();

                    VsMainActivity.activeDriver = MySingleton.getInstance().getActiveDriver();
                    coDriver = MySingleton.getInstance().getCoDriver();
                }
                // recreate rebuilds the activity and this fragment, so every view and value is
                // reloaded through the normal lifecycle instead of being patched here.
                activity.recreate();
            }
        }
    };

    /**
     * Shows pending server messages when a showMessageServer broadcast arrives;
     * ShowMessageFromServer decides what, if anything, appears.
     */
    private BroadcastReceiver messageServerViewReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null)
                return;
            if("showMessageServer".equals(intent.getAction())){
                ShowMessageFromServer();
            }
        }
    };

    /**
     * Shows a non-cancelable engine-sync dialog for an ENGINE_SYNC_NOTIFICATION_ACKNOWLEDGED
     * broadcast; its agree button records the acknowledgement through Utils and closes the dialog.
     */
    private final BroadcastReceiver engineSyncAlertReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent){
            if(Objects.isNull(intent) || !"ENGINE_SYNC_NOTIFICATION_ACKNOWLEDGED".equals(intent.getAction()) ){
                return;
            }

            // Drops the broadcast while an earlier engine-sync dialog is still open, so repeated
            // broadcasts do not stack dialogs.
            if(Objects.nonNull(engineSyncAlertDialog) && engineSyncAlertDialog.isShowing()) return;

            String engineSyncNotificationMessage = context.getString(R.string.text_engine_sync_notification_message);
            String engineSyncNotificationAcknowledgement = context.getString(R.string.text_engine_sync_notification_ack);
            AlertDialog.Builder engineSyncAlertDialogBuilder = new AlertDialog.Builder(activity, R.style.CustomAlertDialog);
            engineSyncAlertDialogBuilder.setTitle(R.string.alert);
            // The notification message and the acknowledgement text are joined with a blank line
            // between them.
            engineSyncAlertDialogBuilder.setMessage(engineSyncNotificationMessage + "\n\n" + engineSyncNotificationAcknowledgement);
            engineSyncAlertDialogBuilder.setCancelable(false);

            engineSyncAlertDialogBuilder.setPositiveButton(
                R.string.agree,
                (dialog, which) -> {
                    Utils.engineSyncNotificationHasBeenAcknowledged();
                    dialog.dismiss();
                }
            );

            engineSyncAlertDialog = engineSyncAlertDialogBuilder.create();
            engineSyncAlertDialog.show();
        }
    };

    /**
     * Shows the text of the message extra from a VIOLATION_ACKNOWLEDGED broadcast in a
     * non-cancelable dialog. The broadcast is dropped when the action differs, a violations dialog
     * is already open, or the extra is absent, null or empty.
     */
    private final BroadcastReceiver violationsAlertReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent){
            if(Objects.isNull(intent)) return;
            if(!"VIOLATION_ACKNOWLEDGED".equals(intent.getAction())) return;
            if(Objects.nonNull(violationsAlertDialog) && violationsAlertDialog.isShowing()) return;
            if(!intent.hasExtra("message")) return;

            String violationsList = intent.getStringExtra("message");
            if(Objects.isNull(violationsList) || violationsList.isEmpty()) return;

            AlertDialog.Builder violationsAlertDialogBuilder = new AlertDialog.Builder(activity, R.style.CustomAlertDialog);
            violationsAlertDialogBuilder.setTitle(R.string.alert);
            violationsAlertDialogBuilder.setMessage(violationsList);
            violationsAlertDialogBuilder.setCancelable(false);

            violationsAlertDialogBuilder.setPositiveButton(
                R.string.agree,
                (dialog, which) -> {
                    dialog.dismiss();
                }
            );

            violationsAlertDialog = violationsAlertDialogBuilder.create();
            violationsAlertDialog.show();
        }
    };

    public VsHomeFragment() {
    }

    /**
     * Keeps the host Activity, which the dialogs, receivers, animations and activity launches here
     * use; a context that is not an Activity leaves the field null.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Activity)
            this.activity = (Activity) context;
        else
            this.activity = null;
    }

    /**
     * Inflates the home layout, registers this fragment as VsMainActivity.uiRefreshPage so the
     * activity can call refreshPage, and binds the views; data is loaded later, in onResume.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_vs_home, container, false);
        VsMainActivity.uiRefreshPage = this;
        LoadingUI();
        return root;
    }

    /**
     * Looks up every view the fragment uses, including the Bluetooth and ECM icons stored in
     * static VsMainActivity fields and the static check-engine icon. Children of the deferral
     * panel come from viewDeferralInfo and children of the collapsed tab from
     * viewTimeDeferredCollapse, so both included layouts must exist in fragment_vs_home.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private void LoadingUI()
    {
        acivInbox = root.findViewById(R.id.acivInbox);
        VsMainActivity.acivBluetoothConnection = root.findViewById(R.id.acivBluetoothConnection);
        VsMainActivity.acivECMConnection = root.findViewById(R.id.acivECMConnection);
        acivCheckEngine = root.findViewById(R.id.acivCheckEngine);
        mtvTimeInCurrentStatus = root.findViewById(R.id.mtvTimeInCurrentStatus);
        acivCurrentStatus = root.findViewById(R.id.acivCurrentStatus);
        mtvDriver = root.findViewById(R.id.mtvDriver);
        mtvTractorNumber = root.findViewById(R.id.mtvTractorNumber);
        llTrailers = root.findViewById(R.id.llTrailers);
        mtvTrailers = root.findViewById(R.id.mtvTrailers);
        llDeferral = root.findViewById(R.id.llDeferral);
        mtvDeferral = root.findViewById(R.id.mtvDeferral);
        llShortHaulExemption = root.findViewById(R.id.llShortHaulExemption);
        smShortHaulExemption = root.findViewById(R.id.smShortHaulExemption);
        mtvRuleset = root.findViewById(R.id.mtvRuleset);
        mtvCycleHeader = root.findViewById(R.id.mtvCycleHeader);
        mtvDriveAmount = root.findViewById(R.id.mtvDriveAmount);
        mtvShiftAmount = root.findViewById(R.id.mtvShiftAmount);
        mtvCycleAmount = root.findViewById(R.id.mtvCycleAmount);
        mtvDriveUsed = root.findViewById(R.id.mtvDriveUsed);
        mtvShiftUsed = root.findViewById(R.id.mtvShiftUsed);
        mtvCycleUsed = root.findViewById(R.id.mtvCycleUsed);
        mtvDriveRemaining = root.findViewById(R.id.mtvDriveRemaining);
        mtvShiftRemaining = root.findViewById(R.id.mtvShiftRemaining);
        mtvCycleRemaining = root.findViewById(R.id.mtvCycleRemaining);
        mcvPossibleViolation = root.findViewById(R.id.mvcPossibleViolation);
        mtvViolationHeader = root.findViewById(R.id.mtvViolationHeader);
        mtvViolationTimeRemaining = root.findViewById(R.id.mtvViolationTimeRemaining);
        mtvPossibleViolation = root.findViewById(R.id.mtvPossibleViolation);
        mtvCurrentStatus = root.findViewById(R.id.mtvCurrentStatus);
        llCurrentStatus = root.findViewById(R.id.llCurrentStatus);
        smAdverseConditions = root.findViewById(R.id.smAdverseConditions);
        mtvAdverseConditions = root.findViewById(R.id.mtvAdverseConditions);
        smDeferral = root.findViewById(R.id.smDeferral);
        llStartBreak = root.findViewById(R.id.llStartBreak);
        llRoadInspection = root.findViewById(R.id.llRoadInspection);
        llDVIR = root.findViewById(R.id.llDVIR);
        llCycleRecap = root.findViewById(R.id.llCycleRecap);
        llShipments = root.findViewById(R.id.llShipment);
        llViewLogs = root.findViewById(R.id.llViewLogs);

        viewDeferralInfo = root.findViewById(R.id.viewTimeDeferred);
        tvDeferralDay = viewDeferralInfo.findViewById(R.id.tvDeferralDay);
        tvOffDutyTimeValue = viewDeferralInfo.findViewById(R.id.tvOffDutyTimeValue);
        tvDeferralTimeValue = viewDeferralInfo.findViewById(R.id.tvDeferralTimeValue);
        tvDiffTimeValue = viewDeferralInfo.findViewById(R.id.tvDiffTimeValue);
        viewTimeDeferredCollapse = root.findViewById(R.id.viewTimeDeferredCollapse);
        closeViewDeferral = viewDeferralInfo.findViewById(R.id.ivCloseDeferral);
        tvDiffTimeValueCollapse = viewTimeDeferredCollapse.findViewById(R.id.tvDiffTimeValueCollapse);
        ivLeft = viewTimeDeferredCollapse.findViewById(R.id.ivLeft);
        // The left arrow starts hidden; LoadingEvent and CloseDeferralView choose the arrow by
        // screen orientation later.
        ivLeft.setVisibility(View.GONE);
        ivRight = viewTimeDeferredCollapse.findViewById(R.id.ivRight);
        llVehicleAndTrailersProfile = root.findViewById(R.id.llVehicleAndTrailersProfile);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Reloads everything each time the fragment returns to the foreground: records the foreground
     * activity in MySingleton, loads driver data (InitUI) before wiring views (LoadingEvent), asks
     * for permissions only when the vehicle is not moving, applies the Canada flavor check and
     * restarts the refresh loop. An exception is logged and the remaining steps are skipped.
     */
    @RequiresApi(api = Build.VERSION_CODES.S)
    @Override
    public void onResume() {
        try {
            super.onResume();
            MySingleton.getInstance().setFlagStartActivity(true);
            MySingleton.getInstance().setCurrentForegroundActivity(activity);
            InitUI();
            LoadingEvent();
            // Permission dialogs are held back while moving; isVehicleInMotion uses the lastDuty
            // that InitUI has just refreshed.
            if (!Utils.isVehicleInMotion(VsMainActivity.activeDriver, lastDuty))
                askPermissions();

            VerifyCanadaPermission();
            // StartUIHandler also runs in onStart; it removes the pending tick before queuing a
            // new one, so calling it twice still leaves a single loop.
            StartUIHandler();
        }
        catch (Exception ex)
        {
            Log.e(TAG, "VsHomeFragment: onResume: ", ex);
        }
    }

    /**
     * Clears the activity's refresh hook only if it still points at this instance, so a newer
     * fragment that registered itself in onCreateView keeps its hook.
     */
    @Override
    public void onDestroy() {
        if (VsMainActivity.uiRefreshPage == this)
            VsMainActivity.uiRefreshPage = null;
        super.onDestroy();
    }

    /**
     * Registers the four receivers as not exported, so broadcasts from other apps are not
     * delivered to them, sets this fragment as the ECM listener, marks the principal screen as
     * shown in the widget status and starts the refresh loop. Each step is undone in onStop; the
     * pairing matters because unregistering a receiver that was never registered throws.
     */
    @Override
    public void onStart() {
        super.onStart();

        ContextCompat.registerReceiver(activity, refreshViewReceiver, new IntentFilter("refreshPrincipalView"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(activity, messageServerViewReceiver, new IntentFilter("showMessageServer"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(activity, engineSyncAlertReceiver, new IntentFilter("ENGINE_SYNC_NOTIFICATION_ACKNOWLEDGED"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(activity, violationsAlertReceiver, new IntentFilter("VIOLATION_ACKNOWLEDGED"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ECMDataManager.getInstance().setOnECMChangeListener(this);
        MySingleton.getInstance().getWidgetStatus().setPrincipalActivityShow(true);
        StartUIHandler();
    }

    /**
     * Mirrors onStart: unregisters the same four receivers, clears the ECM listener, marks the
     * principal screen as hidden and stops the loop, so no refresh ticks run while the fragment is
     * not visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        activity.unregisterReceiver(refreshViewReceiver);
        activity.unregisterReceiver(messageServerViewReceiver);
        activity.unregisterReceiver(engineSyncAlertReceiver);
        activity.unregisterReceiver(violationsAlertReceiver);
        ECMDataManager.getInstance().setOnECMChangeListener(null);
        MySingleton.getInstance().getWidgetStatus().setPrincipalActivityShow(false);
        StopUIHandler();
    }

    /**
     * Copies the active driver from MySingleton into VsMainActivity.activeDriver and, when there
     * is one, loads its accumulators, its last active duty status and the co-driver, then calls
     * refreshUIAfterNewDutyStatusChange. It also turns an ELD automatic-location value of 1 back
     * to 0 and saves the ELD.
     */
    private void InitUI()
    {
        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
        VsMainActivity.activeDriver = activeDriver;

        try {
            if (activeDriver != null) {
                activeDriverAcum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());
                lastDuty = EventBL.GetLastActiveDutyStatus(VsMainActivity.activeDriver, true);
                coDriver = MySingleton.getInstance().getCoDriver();
                refreshUIAfterNewDutyStatusChange();
                if(activeDriverAcum != null) {
                    // While a deferral is in progress (deferral day 1 or more) and the full panel
                    // is open, the collapsed tab is hidden so the two are not shown together.
                    if (activeDriverAcum.getDeferralDay() >= 1 && viewDeferralInfo.getVisibility() == View.VISIBLE) {
                        viewTimeDeferredCollapse.setVisibility(View.GONE);
                    }
                }
            }
            // Only a value of exactly 1 is reset to 0 and persisted through EldBL.AddEld; any
            // other value is left as it is.
            if (MySingleton.getInstance().getEld().getAutomaticLocation() == 1) {
                MySingleton.getInstance().getEld().setAutomaticLocation(0);
                EldBL.AddEld(MySingleton.getInstance().getEld());
            }
        }
        catch (Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".InitUI: ", e.getMessage());
        }
    }

    /**
     * Fills the labels and attaches every click and check listener. It runs on every onResume,
     * replacing the earlier listeners, and relies on InitUI having set VsMainActivity.activeDriver
     * and lastDuty; with no active driver the first access fails and the catch block reports it.
     */
    @SuppressLint("SetTextI18n")
    private void LoadingEvent()
    {
        try
        {

            // Mexico and Alberta rule sets have no cycle column, so its four cells are hidden;
            // every other rule set shows them.
            if (Utils.isMexico(VsMainActivity.activeDriver.getRuleSet()) || Utils.isAlberta(VsMainActivity.activeDriver.getRuleSet())) {
                mtvCycleHeader.setVisibility(View.GONE);
                mtvCycleAmount.setVisibility(View.GONE);
                mtvCycleUsed.setVisibility(View.GONE);
                mtvCycleRemaining.setVisibility(View.GONE);
            } else {
                mtvCycleHeader.setVisibility(View.VISIBLE);
                mtvCycleAmount.setVisibility(View.VISIBLE);
                mtvCycleUsed.setVisibility(View.VISIBLE);
                mtvCycleRemaining.setVisibility(View.VISIBLE);
            }

            // Any adverse-conditions value above 0 shows as checked. If a listener from an earlier
            // pass sees this change, it finds the state already matching the driver's value and
            // does nothing.
            smAdverseConditions.setChecked(VsMainActivity.activeDriver.getAdverseConditions() > 0);

            // The deferral row appears only for rule sets that Utils.isCanada accepts.
            if(Utils.isCanada(VsMainActivity.activeDriver.getRuleSet()))
                llDeferral.setVisibility(View.VISIBLE);
            else
                llDeferral.setVisibility(View.GONE);
            // In landscape the collapsed deferral tab uses the left arrow, in portrait the right
            // one.
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ivRight.setVisibility(View.GONE);
                ivLeft.setVisibility(View.VISIBLE);
            } else {
                ivRight.setVisibility(View.VISIBLE);
                ivLeft.setVisibility(View.GONE);
            }
            // For asphalt or oversized rule sets the short-haul switch is turned on when the
            // driver already has short haul enabled (value 1); this block only turns it on.
            if(VsMainActivity.activeDriver != null && (Utils.isAsphalt(VsMainActivity.activeDriver.getRuleSet()) || Utils.isOversized(VsMainActivity.activeDriver.getRuleSet()))
                    && VsMainActivity.activeDriver.getShortHaulEnabled() == 1 && !smShortHaulExemption.isChecked()) {
                smShortHaulExemption.setChecked(true);
            }
            // Driver name is the first and last name joined by one space.
            mtvDriver.setText(MySingleton.getInstance().getActiveDriver().getFirstName() + " " + MySingleton.getInstance().getActiveDriver().getLastName());
            RuleSet ruleSet = RuleSetBL.getRuleSetName(VsMainActivity.activeDriver.getRuleSet());
            // An unknown rule set leaves the rule-set label empty.
            mtvRuleset.setText(ruleSet != null? ruleSet.getRulesetName() : "");
            if (MySingleton.getInstance().getVehicleProfile() != null) {
                mtvTractorNumber.setText(MySingleton.getInstance().getVehicleProfile().getTractorNumber());
                // Trailer numbers are joined with commas and blank ones are skipped; for example
                // T1, T2 and T3 give "T1, T2, T3". The trailer row is hidden when the resulting
                // text is blank.
                if(MySingleton.getInstance().getVehicleProfile().getTrailerNumber() != null && !MySingleton.getInstance().getVehicleProfile().getTrailerNumber().trim().isEmpty())
                {
                    mtvTrailers.setText(MySingleton.getInstance().getVehicleProfile().getTrailerNumber());
                }
                if(MySingleton.getInstance().getVehicleProfile().getTrailerNumber2() != null && !MySingleton.getInstance().getVehicleProfile().getTrailerNumber2().trim().isEmpty())
                {
                    mtvTrailers.setText(mtvTrailers.getText().toString().trim() + ", " + MySingleton.getInstance().getVehicleProfile().getTrailerNumber2());
                }
                if(MySingleton.getInstance().getVehicleProfile().getTrailerNumber3() != null && !MySingleton.getInstance().getVehicleProfile().getTrailerNumber3().trim().isEmpty())
                {
                    mtvTrailers.setText(mtvTrailers.getText().toString().trim() + ", " + MySingleton.getInstance().getVehicleProfile().getTrailerNumber3());
                }
                if(mtvTrailers.getText().toString().trim().isEmpty())
                    llTrailers.setVisibility(View.GONE);
                else
                    llTrailers.setVisibility(View.VISIBLE);

            }

            // Bluetooth connection state
            if (!Utils.isConnectionStateDisponible()) {
                VsMainActivity.acivBluetoothConnection.setVisibility(View.GONE);
            }else
                VsMainActivity.acivBluetoothConnection.setVisibility(View.VISIBLE);

            // Tapping the check-engine icon navigates with the
            // action_nav_notifications_to_nav_home navigation action.
            acivCheckEngine.setOnClickListener(v -> Navigation.findNavController(root).navigate(R.id.action_nav_notifications_to_nav_home));
            // Opens the change-status screen through the result launcher, so the launcher's
            // handler updates the status display when it returns.
            llCurrentStatus.setOnClickListener(v -> openChangeStatusActivityForResult());
            smAdverseConditions.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (VsMainActivity.activeDriver == null)
                    return;
                // Acts only when the new check state disagrees with the driver's stored value (1
                // or more counts as on), so setChecked calls that already match are ignored.
                // Example: stored 0 and the user checks the switch, so the value becomes 1, the
                // driver is saved, limits are recomputed and the violation schedule is rebuilt
                // with adverse conditions on.
                if ((VsMainActivity.activeDriver.getAdverseConditions() >= 1 && !isChecked) || (VsMainActivity.activeDriver.getAdverseConditions() == 0 && isChecked)) {
                    if(!resetShift) {
                        VsMainActivity.activeDriver.setAdverseConditions(isChecked ? 1 : 0);
                        DriverBL.UpdateDriver(VsMainActivity.activeDriver);
                        UpdateRemainingTimes();
                        // The last argument is true when the driver's value is 1 or more after the
                        // update, meaning adverse conditions are on.
                        ScheduleBL.UpdateViolationsSchedule(lastDuty, VsMainActivity.activeDriver, !(VsMainActivity.activeDriver.getAdverseConditions() < 1));
                    }
                    // The label follows the switch even when resetShift blocks the save.
                    mtvAdverseConditions.setText(isChecked ? R.string.adverse_conditions : R.string.normal_conditions);
                }

            });
            // Opens the vehicle and trailer profile screen with origin set to principal.
            llVehicleAndTrailersProfile.setOnClickListener(v -> {
                Bundle bundle = new Bundle();
                bundle.putString("origin", "principal");
                startActivity(new Intent(activity, VsVehicleProfileActivity.class).putExtras(bundle));
                activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            });
            // Deferral switch handler with an Alberta branch tested first and a general Canada
            // branch of the same shape. Checking asks EventManagerUtil whether deferral is
            // possible: 1 opens the time picker, while 2 (no mandatory hours), 3 (below the
            // minimum deferral) and 4 (off-hours limit) reset the switch and show the reason.
            // Unchecking keeps a day-2 deferral locked on; otherwise it clears the deferral, saves
            // and queues the accumulators and records a NONE deferral event.
            smDeferral.setOnCheckedChangeListener((buttonView, isChecked) -> {
                DriverAcum driverAcum;
                if(Utils.isAlberta(VsMainActivity.activeDriver.getRuleSet())){
                    driverAcum = DriverAcumBL.GetDriverAcum(VsMainActivity.activeDriver.getHosDriverId());

                    if(isChecked) {
                        // Availability codes: 1 available, 2 not mandatory hours, 3 minimum
                        // deferral hours, 4 off-hours limit; any other value does nothing here.
                        int deferralAvailability = EventManagerUtil.IsDeferralAvailableForAlbertaCanada( VsMainActivity.activeDriver, lastDuty, driverAcum );

                        if(deferralAvailability == 1){ // available
                            ShowOffDutyTimeDeferredAlberta();
                        } else if(deferralAvailability == 2){ // not mandatory hours
                            mtvDeferral.setText(R.string.deferral);
                            smDeferral.setChecked(false);
                            smDeferral.setEnabled(true);

                            Utils.ShowDialogAppCompatDialog(activity, getString(R.string.alert), getString(R.string.not_mandatory_hours));
                        } else if(deferralAvailability == 3){ // minimum deferral hours
                            smDeferral.setChecked(false);
                            mtvDeferral.setText(R.string.deferral);
                            smDeferral.setEnabled(true);

                            Utils.ShowDialogAppCompatDialog(activity, getString(R.string.alert), getString(R.string.min_deferral_hours));
                        } else if(deferralAvailability == 4){ // off hours limit
                            mtvDeferral.setText(R.string.deferral);
                            smDeferral.setChecked(false);
                            smDeferral.setEnabled(true);

                            Utils.ShowDialogAppCompatDialog(activity, getString(R.string.alert), getString(R.string.text_off_hours_limit));
                        }
                    }
                    else {
                        // The freshly fetched accumulators replace activeDriverAcum, so later
                        // deferral displays use this record.
                        activeDriverAcum = driverAcum;
                        if (driverAcum != null) {
                            // A second-day deferral cannot be undone from here: the switch is
                            // checked again and disabled.
                            if (driverAcum.getDeferralDay() == 2){
                                smDeferral.setChecked(true);
                                mtvDeferral.setText(R.string.deferral_day_2);
                                smDeferral.setEnabled(false);
                            } else {
                                mtvDeferral.setText(R.string.deferral);
                                smDeferral.setEnabled(true);

                                // Clearing sets deferral day and timestamp to 0, saves the record
                                // locally and queues it for transfer, then creates a NONE deferral
                                // event stamped with the current epoch seconds and 0 minutes.
                                driverAcum.setDeferralDay(0);
                                driverAcum.setDeferralTimestamp(0);
                                DriverAcumBL.UpdateDriverAcum(driverAcum);
                                DriverAcumBL.AddDriverAcumToTransfer(driverAcum);

                                EventBL.createDeferralEvent(
                                        EventCodeDeferral.NONE.getCode(),
                                        EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal(),
                                        getString(R.string.text_remark_none),
                                        System.currentTimeMillis()/1000,
                                        0
                                );

                                // Both the full panel and the collapsed tab close once no deferral
                                // is active.
                                CloseDeferralView();
                                CloseDeferralViewCollapse();
                            }
                        }
                    }
                }
                else if(Utils.isCanada(VsMainActivity.activeDriver.getRuleSet())){
                        // Same flow as the Alberta branch, but availability comes from
                        // IsDeferralAvailable and code 1 opens the Canada picker with the fetched
                        // accumulators.
                        driverAcum = DriverAcumBL.GetDriverAcum(VsMainActivity.activeDriver.getHosDriverId());

                        if(isChecked) {
                            int deferralAvailability = EventManagerUtil.IsDeferralAvailable( VsMainActivity.activeDriver, lastDuty, driverAcum );

                            if(deferralAvailability == 1){ // available
                                ShowOffDutyTimeDeferred(driverAcum);
                            } else if(deferralAvailability == 2){ // not mandatory hours
                                mtvDeferral.setText(R.string.deferral);
                                smDeferral.setChecked(false);
                                smDeferral.setEnabled(true);

                                Utils.ShowDialogAppCompatDialog(activity, getString(R.string.alert), getString(R.string.not_mandatory_hours));
                            } else if(deferralAvailability == 3){ // minimum deferral hours
                                smDeferral.setChecked(false);
                                mtvDeferral.setText(R.string.deferral);
                                smDeferral.setEnabled(true);

                                Utils.ShowDialogAppCompatDialog(activity, getString(R.string.alert), getString(R.string.min_deferral_hours));
                            } else if(deferralAvailability == 4){ // off hours limit
                                mtvDeferral.setText(R.string.deferral);
                                smDeferral.setChecked(false);
                                smDeferral.setEnabled(true);

                                Utils.ShowDialogAppCompatDialog(activity, getString(R.string.alert), getString(R.string.text_off_hours_limit));
                            }
                        }
                        else {
                            // As in the Alberta branch, the fetched record becomes
                            // activeDriverAcum before it is checked or cleared.
                            activeDriverAcum = driverAcum;
                            if (driverAcum != null) {
                                if (driverAcum.getDeferralDay() == 2){
                                    smDeferral.setChecked(true);
                                    mtvDeferral.setText(R.string.deferral_day_2);
                                    smDeferral.setEnabled(false);
                                } else {
                                    mtvDeferral.setText(R.string.deferral);
                                    smDeferral.setEnabled(true);

                                    driverAcum.setDeferralDay(0);
                                    driverAcum.setDeferralTimestamp(0);
                                    DriverAcumBL.UpdateDriverAcum(driverAcum);
                                    DriverAcumBL.AddDriverAcumToTransfer(driverAcum);

                                    EventBL.createDeferralEvent(
                                            EventCodeDeferral.NONE.getCode(),
                                            EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal(),
                                            getString(R.string.text_remark_none),
                                            System.currentTimeMillis()/1000,
                                            0
                                    );

                                    CloseDeferralView();
                                    CloseDeferralViewCollapse();
                                }
                            }
                        }
                }
            });
            // Repeats the InitUI check after the listeners are attached, so the collapsed tab
            // stays hidden while the full panel is open during a deferral.
            if(activeDriverAcum != null) {
                if (activeDriverAcum.getDeferralDay() >= 1 && viewDeferralInfo.getVisibility() == View.VISIBLE) {
                    viewTimeDeferredCollapse.setVisibility(View.GONE);
                }
            }
            // Closing the panel reveals the collapsed tab; tapping the tab hides it and reopens
            // the panel.
            closeViewDeferral.setOnClickListener(v -> {
                CloseDeferralView();
                viewTimeDeferredCollapse.setVisibility(View.VISIBLE);
            });
            viewTimeDeferredCollapse.setOnClickListener(v -> {
                viewTimeDeferredCollapse.setVisibility(View.GONE);
                ShowDeferralView();
            });
            // A click listener rather than a check listener, so programmatic setChecked calls do
            // not run it. enable is true when the driver does not yet have short haul.
            // validateShortHaulIn7Days returns 1 when it may be enabled, which opens the
            // confirmation, while 2 and 3 show the taken-short-haul and not-returned-to-home-base
            // messages and uncheck the switch. Disabling goes straight to the confirmation.
            smShortHaulExemption.setOnClickListener(v -> {
                boolean enable = VsMainActivity.activeDriver.getShortHaulEnabled() != 1;
                if(enable) {
                    int option = EventBL.validateShortHaulIn7Days(VsMainActivity.activeDriver);
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomAlertDialog);
                    builder.setCancelable(false);
                    builder.setTitle(R.string.alert);
                    builder.setPositiveButton(activity.getString(R.string.accept), (dialog, which) -> dialog.dismiss());
                    switch (option) {
                        case 1:
                            ShortHaulExemptionDialog(true);
                            break;
                        case 2:
                            builder.setMessage(R.string.text_taken_short_haul);
                            shortHaulDialog = builder.create();
                            shortHaulDialog.show();
                            smShortHaulExemption.setChecked(false);
                            break;
                        case 3:
                            builder.setMessage(R.string.text_not_return_home_bases);
                            shortHaulDialog = builder.create();
                            shortHaulDialog.show();
                            smShortHaulExemption.setChecked(false);
                            break;
                    }
                }
                else
                    ShortHaulExemptionDialog(false);
            });
            // Each action row from here on is blocked while the vehicle is moving and shows the
            // drive-carefully dialog instead.
            llStartBreak.setOnClickListener(v -> {
                if (Utils.isVehicleInMotion(VsMainActivity.activeDriver, lastDuty))
                    showDrivingAlertDialog();
                else
                    showAlertDialogStartBreak();
            });
            llRoadInspection.setOnClickListener(v -> {
                if (Utils.isVehicleInMotion(VsMainActivity.activeDriver, lastDuty))
                    showDrivingAlertDialog();
                else {
                    startActivity(new Intent(activity, VsRoadInspectionActivity.class));
                    activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            });
            llDVIR.setOnClickListener(v -> {
                if (Utils.isVehicleInMotion(VsMainActivity.activeDriver, lastDuty))
                    showDrivingAlertDialog();
                else
                {
                    VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
                    // DVIR reports need a selected vehicle profile whose asset id is not
                    // Core.ASSET_ID_NOME; otherwise a toast is shown and nothing opens.
                    if (vehicleProfile == null || vehicleProfile.getHosAssetId().equals(Core.ASSET_ID_NOME))
                    {
                        Toast.makeText(MyApplication.GetAppContext(), R.string.text_not_allow_to_select_trailer, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    startActivity(new Intent(activity, VsDVIRReportsActivity.class));
                    activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            });
            llCycleRecap.setOnClickListener(v -> {
                if (Utils.isVehicleInMotion(VsMainActivity.activeDriver, lastDuty))
                    showDrivingAlertDialog();
                else
                    showAlertDialogCycleRecap();
            });

            llShipments.setOnClickListener(v -> {
                if (Utils.isVehicleInMotion(VsMainActivity.activeDriver, lastDuty))
                    showDrivingAlertDialog();
                else {
                    startActivity(new Intent(activity, VsShipmentsActivity.class));
                    activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            });

            llViewLogs.setOnClickListener(v -> {
                if (Utils.isVehicleInMotion(VsMainActivity.activeDriver, lastDuty))
                    showDrivingAlertDialog();
                else {
                    startActivity(new Intent(activity, VsLogsActivity.class));
                    activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            });
        }
        catch (Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".LoadingEvent: ", e.getMessage());
        }
    }

    /**
     * Sets the status icon and label from the duty status that EventBL.GetNewDutyStatus returns
     * for lastDuty; an unmatched code leaves both unchanged. PU uses the personal label here,
     * unlike the result handler of the launcher.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private void activeButton()
    {
        String newDutyStatus = EventBL.GetNewDutyStatus(lastDuty);
        switch(newDutyStatus){
            case "D":
                acivCurrentStatus.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_vs_driving));
                mtvCurrentStatus.setText(R.string.driving);
                break;
            case "ON":
                acivCurrentStatus.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_vs_packaging));
                mtvCurrentStatus.setText(R.string.on_duty);
                break;
            case "OFF":
                acivCurrentStatus.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_vs_rest));
                mtvCurrentStatus.setText(R.string.off_duty);
                break;
            case "SB":
                acivCurrentStatus.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_vs_sleep));
                mtvCurrentStatus.setText(R.string.sleeper);
                break;
            case "ON-WT":
                acivCurrentStatus.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_vs_packaging));
                mtvCurrentStatus.setText(R.string.waiting_time);
                break;
            case "PU":
                acivCurrentStatus.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_vs_driver));
                mtvCurrentStatus.setText(R.string.personal);
                break;
            case "YM":
                acivCurrentStatus.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_vs_parking));
                mtvCurrentStatus.setText(R.string.yard_moves);
                break;
            case "PS":
                acivCurrentStatus.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_vs_passenger));
                mtvCurrentStatus.setText(R.string.passenger);
                break;
        }
    }

    /**
     * Shows a server message stored as JSON under UpdateAppData or already held in MySingleton.
     * Nothing happens while the vehicle moves or in the device configurations Utils flags through
     * isVeosphereConfig, isGarminConfig and isDVIRConfig. Parsing copies code and message into
     * MySingleton and clears a required-update message once the installed version code reaches the
     * minimum. The login code then picks the reaction: optional update dialog, required update
     * dialog, forced logout, or a plain alert.
     */
    private void ShowMessageFromServer() {
        try {
            if (Utils.isVehicleInMotion(VsMainActivity.activeDriver, lastDuty) || Utils.isVeosphereConfig() || Utils.isGarminConfig() || Utils.isDVIRConfig())
                return;

            // UpdateAppData holds the last version-check response as JSON; a null or empty value
            // skips parsing and only the message already in MySingleton is considered.
            String value = Utils.GetValue("UpdateAppData");
            if (value != null && value.length() > 0) {
                CheckAppVersionResponse checkAppVersionResponse = new Gson().fromJson(value, new TypeToken<CheckAppVersionResponse>() {
                }.getType());
                if (checkAppVersionResponse != null) {
                    MySingleton.getInstance().setCodeLogin(checkAppVersionResponse.getCode());
                    MySingleton.getInstance().setMessageFromServer(checkAppVersionResponse.getMessage());
                    int versionApp = Utils.GetVersionCode();
                    if (checkAppVersionResponse.getCode().equals(Core.LoginCodeType.LOGIN_ERROR_REQUIRED_UPDATE.getCode())) {
                        // Example: minimum version 120 with installed version 125 means the update
                        // is already done, so the stored message is cleared before anything is
                        // shown.
                        if (checkAppVersionResponse.getMinAppVersion() <= versionApp)
                            clearMessageFromServer();
                    }
                }
            }

            if (MySingleton.getInstance().getMessageFromServer() != null && MySingleton.getInstance().getMessageFromServer().length() > 0) {
                // A login code of 0 means nothing is pending, and the method falls through to
                // clearing.
                if (MySingleton.getInstance().getCodeLogin() != 0) {
                    if (MySingleton.getInstance().getCodeLogin().equals(Core.LoginCodeType.LOGIN_SUCCESS_OPTIONAL_UPDATE.getCode())) {
                        // Optional update: the next button only dismisses, the update button opens
                        // the store listing, and the message is cleared right after the dialog is
                        // shown, so it appears once.
                        AlertDialog.Builder versionAlertDialogBuilder = new AlertDialog.Builder(activity, R.style.CustomAlertDialog);
                        versionAlertDialogBuilder.setCancelable(false)
                            .setMessage(MySingleton.getInstance().getMessageFromServer())
                            .setNegativeButton(activity.getString(R.string.next), (dialog, id) -> dialog.dismiss())
                            .setPositiveButton(activity.getString(R.string.update),
                                (dialog, id) -> {
                                String appPackageName = activity.getPackageName();
                                try {
                                    // Falls back to the web store page when no installed app can
                                    // open the market scheme.
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                } catch (ActivityNotFoundException anfe) {
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                }
                                }
                            );
                        versionAlertDialog = versionAlertDialogBuilder.create();
                        versionAlertDialog.show();
                    } else if (MySingleton.getInstance().getCodeLogin().equals(Core.LoginCodeType.LOGIN_ERROR_REQUIRED_UPDATE.getCode())) {

                            // Required update: the dialog offers only the update button, and the
                            // early return below skips clearing, so the dialog is shown again on
                            // each call.
                            AlertDialog.Builder versionAlertDialogBuilder = new AlertDialog.Builder(activity, R.style.CustomAlertDialog);
                            versionAlertDialogBuilder.setCancelable(false)
                                .setMessage(MySingleton.getInstance().getMessageFromServer())
                                .setPositiveButton(activity.getString(R.string.update), (dialog, id) -> {
                                    String appPackageName = activity.getPackageName();
                                    try {
                                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                    } catch (ActivityNotFoundException anfe) {
                                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                    }
                                });
                            versionAlertDialog = versionAlertDialogBuilder.create();
                            versionAlertDialog.show();
                            // the message stays until the app is updated
                            return;

                    }else if(MySingleton.getInstance().getCodeLogin().equals(Core.LoginCodeType.FORCED_LOGOUT_UNAUTHORIZED.getCode())){
                        // Unauthorized: logs the active driver out, passing the server message as
                        // the reason.
                        TransferService.Logout(activity, VsMainActivity.activeDriver.getHosDriverId(), "principal", MySingleton.getInstance().getMessageFromServer());
                    }
                    else if (MySingleton.getInstance().getCodeLogin().equals(Core.LoginCodeType.LOGIN_SUCCESS.getCode()))
                        Utils.ShowDialogAppCompatDialog(activity, getString(R.string.alert), MySingleton.getInstance().getMessageFromServer());
                    else
                        return;
                }
            }
            // Reached after the optional-update, logout and success cases and when nothing is
            // pending, so those messages are shown at most once.
            clearMessageFromServer();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowMessageFromServer: ", e.getMessage());
        }
    }

    /**
     * Asks the rule set's AdverseConditionsManager whether adverse conditions apply, syncs
     * smAdverseConditions to the answer and returns the status string. ENABLE_ADV_COND enables a
     * disabled switch in D or ON and otherwise unchecks it; DISABLE_ADV_COND disables the switch
     * but forces it checked when the driver's value equals the rule set's code; NORMAL_COND
     * disables and unchecks it. Unknown statuses return an empty string; with no manager the
     * switch is disabled and unchecked and DISABLE_ADV_COND is returned.
     */
    private String checkAdverseConditionStatus(int ruleSetId, String truckOdometer, String dutyStatus){
        AdverseConditionsManager adverseConditionsManager = AdverseConditionFactory.MakeAdverseConditionsManager( ruleSetId, VsMainActivity.activeDriver, lastDuty );
        String status = "";

        if(Objects.nonNull(adverseConditionsManager)) {
            status = adverseConditionsManager.getAdverseConditionStatus( ruleSetId, activeDriverAcum, VsMainActivity.activeDriver.getJurisdictionCode(), lastDuty);
            switch (status){
                case "ENABLE_ADV_COND": {
                    // adverse conditions enabled
                    if(!smAdverseConditions.isEnabled()){
                        if(dutyStatus.equals("D") || dutyStatus.equals("ON")) {
                            smAdverseConditions.setEnabled(true);
                        } else {
                            if(smAdverseConditions.isChecked())
                                smAdverseConditions.setChecked(false);
                        }
                    }

                    break;
                }
                case "DISABLE_ADV_COND": {
                    // adverse conditions disabled

                    if(smAdverseConditions.isEnabled())
                        smAdverseConditions.setEnabled(false);

                    if (VsMainActivity.activeDriver.getAdverseConditions() == AdverseConditionFactory.getRuleSetCode(ruleSetId)) {
                        if( !smAdverseConditions.isChecked() )
                            smAdverseConditions.setChecked(true);
                    }

                    // When the switch is on but lastDuty lacks this rule set's adverse-condition
                    // flag, the flag is added through enableAdverseCondition, the event is saved
                    // and queued as ADD_EVENT, so the transfer carries the change.
                    if( smAdverseConditions.isChecked() && !EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(ruleSetId, lastDuty.getAdverseConditions()) ) {
                        lastDuty.setAdverseConditions(EventManagerUtil.enableAdverseCondition(ruleSetId, lastDuty.getAdverseConditions()));
                        EventBL.UpdateEvent(lastDuty);
                        EventBL.AddEventToTransfer(lastDuty, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                    }
                    break;
                }
                case "NORMAL_COND": {
                    // normal conditions - adverse conditions disabled

                    if(smAdverseConditions.isEnabled())
                        smAdverseConditions.setEnabled(false);

                    if(smAdverseConditions.isChecked())
                        smAdverseConditions.setChecked(false);
                    break;
                }
                default:
                    status = "";
                    break;
            }
        }
        else {
            // disable adverse conditions
            if(smAdverseConditions.isEnabled())
                smAdverseConditions.setEnabled(false);

            if(smAdverseConditions.isChecked())
                smAdverseConditions.setChecked(false);

            status = "DISABLE_ADV_COND";
        }

        return status;
    }

    /**
     * Shows a non-cancelable DVIR reminder after a change to D or ON when lastDuty has timestamp
     * 0, the change reset hours (resetType above 0), or the selected vehicle's tractor number and
     * VIN differ from those on lastDuty. Other statuses never show it.
     */
    private void ShowDVIR(String status, int resetType){
        try {
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            if ((status.equals("D") || status.equals("ON")) && (lastDuty.getTimestamp() == 0 || resetType > 0 || (vehicleProfile != null && !EventBL.isSameVehicleProfileCMV(vehicleProfile.getTractorNumber(), vehicleProfile.getTractorVin(), lastDuty.getTractorNumber(), lastDuty.getTractorVin()))))
                new AlertDialog.Builder(activity, R.style.CustomAlertDialog)
                    .setTitle(getString(R.string.alert))
                    .setMessage(getString(R.string.require_dvir))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
        catch (Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowDVIR: ", e.getMessage());
        }
    }

    //Metodo usado para actualizar el tiempo restante de cada violacion
    @SuppressLint("SetTextI18n")
    private void UpdateRemainingTimes() {
        // All work is posted to the UI thread, so callers that start it on a new thread (the loop
        // and refreshUIAfterNewDutyStatusChange) only hand it over. The body refreshes connection
        // icons, recomputes limits and the next violation, fills the time table and the shared
        // WidgetStatus, then refreshes the PU button, inbox, short-haul row and exemption state.
        try {
            activity.runOnUiThread(() -> {
                long tsPrincipalCurrentDate = System.currentTimeMillis() / 1000;
                VsMainActivity.checkBluetoothAndECMConnectionIcons();
                VsMainActivity.checkCheckEngineIcon();
                // With no active driver the session has ended: the host activity logs out and this
                // refresh stops.
                if (VsMainActivity.activeDriver == null) {
                    ((VsMainActivity) activity).onLogout();
                    return;
                }

                checkOperatingMode();

                // Falls back to the database when no last duty event has been loaded yet.
                if (lastDuty == null)
                    lastDuty = EventBL.GetLastActiveDutyStatusChangeWithDriver(VsMainActivity.activeDriver.getHosDriverId());

                DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(VsMainActivity.activeDriver.getHosDriverId());
                int ruleset = VsMainActivity.activeDriver.getRuleSet();

                // after 24 hours on deferral day 1 the driver moves to deferral day 2
                if (driverAcum != null && Utils.isCanada(ruleset) && smDeferral.isChecked() && driverAcum.getDeferralDay() == 1) {
                    // 24 * 3600 = 86400 seconds. The day-2 values are set on the record fetched
                    // above and feed the limit and violation calculations of this pass.
                    if ((tsPrincipalCurrentDate - driverAcum.getDeferralTimestamp()) >= 24 * 3600) {
                        long startDayTime = DayEventManagerCanada.GetDayStartTime(driverAcum.getDayStartTimestamp(), tsPrincipalCurrentDate);
                        driverAcum.setDeferralDay(2);
                        driverAcum.setDayStartTimestamp(startDayTime);
                    }
                }

                boolean isDeferralActive = false;
                // A synthetic OFF event stamped now closes the open interval, so
                // GetAmountExemption can measure exemption time up to this moment.
                Event dummyEvent = new Event();
                dummyEvent.setTimestamp(System.currentTimeMillis() / 1000);
                dummyEvent.setHosHeaderId(0);
                dummyEvent.setNewDriverStatus("OFF");
                double exemptionTime = EventBL.GetAmountExemption(lastDuty, dummyEvent, VsMainActivity.activeDriver);
                String truckOdometer = Utils.getLatitude(lastDuty, ruleset);

                boolean IsAdverseConditions = EventManagerUtil.useAdverseCondition(VsMainActivity.activeDriver.getRuleSet());
                // Rule-set limits in hours; shift and drive use the adverse-condition values only
                // when the rule set supports adverse conditions and the driver has them on, and
                // shift also depends on short haul being enabled.
                int cycle = EventManagerUtil.getOnDutyCycleHoursAmount(ruleset, VsMainActivity.activeDriver.getJurisdictionCode());
                int shift = EventManagerUtil.getOnDutyShiftHoursAmount(ruleset, VsMainActivity.activeDriver.getJurisdictionCode(),
                        IsAdverseConditions && VsMainActivity.activeDriver.getAdverseConditions() >= 1, VsMainActivity.activeDriver.getShortHaulEnabled() == 1);
                int driving = EventManagerUtil.getDrivingShiftHoursAmount(ruleset, VsMainActivity.activeDriver.getJurisdictionCode(),
                        IsAdverseConditions && VsMainActivity.activeDriver.getAdverseConditions() >= 1);
                Violation violation;
                String violationText = "";
                String violationText1 = "";
                String timeStatus = "";

                if (driverAcum != null && lastDuty != null) {
                    String status = EventBL.GetNewDutyStatus(lastDuty);
                    resetShift = false;
                    int drivingDaily = EventManagerUtil.getDrivingDailyHoursAmount(ruleset, VsMainActivity.activeDriver.getJurisdictionCode(), driverAcum.getDeferralDay(), VsMainActivity.activeDriver.getAdverseConditions() >= 1);
                    int shiftDaily = EventManagerUtil.getOnDutyDailyHoursAmount(ruleset, VsMainActivity.activeDriver.getJurisdictionCode(), VsMainActivity.activeDriver.getAdverseConditions() >= 1);
                    // NORMAL_COND means adverse conditions do not apply now, so all four limits
                    // are recomputed with the adverse flag false even if the driver's value is on.
                    advCondStatus = checkAdverseConditionStatus(ruleset, truckOdometer, status);
                    if(advCondStatus.equals("NORMAL_COND")) {
                        driving = EventManagerUtil.getDrivingShiftHoursAmount(ruleset, VsMainActivity.activeDriver.getJurisdictionCode(), false);
                        shift = EventManagerUtil.getOnDutyShiftHoursAmount(ruleset, VsMainActivity.activeDriver.getJurisdictionCode(), false, VsMainActivity.activeDriver.getShortHaulEnabled() == 1);
                        drivingDaily = EventManagerUtil.getDrivingDailyHoursAmount(ruleset, VsMainActivity.activeDriver.getJurisdictionCode(), driverAcum.getDeferralDay(), false);
                        shiftDaily = EventManagerUtil.getOnDutyDailyHoursAmount(ruleset, VsMainActivity.activeDriver.getJurisdictionCode(), false);
                    }

                    // The amount column shows the limits chosen above, which the used and
                    // remaining columns are then measured against.
                    mtvDriveAmount.setText(timeFormatter.getFormattedValue(driving));
                    mtvShiftAmount.setText(timeFormatter.getFormattedValue(shift));
                    mtvCycleAmount.setText(timeFormatter.getFormattedValue(cycle));

                    ViolationManager violationManager = ViolationFactory.MakeViolationManager(ruleset, VsMainActivity.activeDriver, lastDuty);
                    if (violationManager != null) {
                        // The violation manager predicts the next violation from the limits, the
                        // daily amounts and the exemption time; only a violation still in the
                        // future is displayed.
                        violation = violationManager.getNextViolation(VsMainActivity.activeDriver, lastDuty, driverAcum, ruleset, driving, shift, cycle, drivingDaily, shiftDaily, exemptionTime);
                        if (violation != null) {
                            // Example: a violation 3 h 20 m away is under 86400 seconds and uses
                            // the hours-and-minutes form; one 30 hours away uses the days, hours
                            // and minutes form.
                            if (violation.getViolationTimestamp() > tsPrincipalCurrentDate) {
                                if (Math.abs(violation.getViolationTimestamp() - tsPrincipalCurrentDate) < 86400) // diferencia menor a un dias
                                    violationText = Utils.FormatDateToString(violation.getViolationTimestamp(), tsPrincipalCurrentDate, "h ", "m");
                                else
                                    violationText = Utils.FormatDateWithDaysToString(violation.getViolationTimestamp(), tsPrincipalCurrentDate, "d ", "h ", "m");

                                mtvViolationHeader.setVisibility(View.VISIBLE);
                                mtvViolationTimeRemaining.setText(violationText);
                                mtvViolationTimeRemaining.setTextSize(34);
                                mtvViolationTimeRemaining.setVisibility(View.VISIBLE);
                                mtvPossibleViolation.setText(getString(R.string.possible_violation) + " " + violation.getViolation());
                                mtvPossibleViolation.setVisibility(View.VISIBLE);
                                mcvPossibleViolation.setVisibility(View.VISIBLE);
                                // The widget line depends on the code: -1 is worded as a reset
                                // countdown, the Alberta 10- and 30-minute break codes as a
                                // do-not-drive countdown, anything else as a possible-violation
                                // countdown.
                                if (violation.getViolationCode() == -1)
                                    violationText1 = getString(R.string.reset_in) + " " + violationText;
                                else if (violation.getViolationCode() == Core.ALBERTA_VIOLATION_CODE.MINUTES_BREAK_10.getCode()
                                        || violation.getViolationCode() == Core.ALBERTA_VIOLATION_CODE.MINUTES_BREAK_30.getCode()) {
                                    violationText1 = getString(R.string.text_not_go_driving) + " " + violationText;
                                } else
                                    violationText1 = getString(R.string.possible_violation_in) + " " + violationText;
                            }
                        } else {
                            mtvViolationTimeRemaining.setText("");
                            mtvPossibleViolation.setText("");
                            mcvPossibleViolation.setVisibility(View.GONE);
                        }
                    } else {
                        mtvViolationTimeRemaining.setText("");
                        mtvPossibleViolation.setText("");
                        mcvPossibleViolation.setVisibility(View.GONE);
                    }

                    // Time in the current status is now minus lastDuty's timestamp; it is shown
                    // only up to 720 hours (30 days) and the label stays empty beyond that.
                    // Example: 5400 seconds is 1.5 hours and passes the check.
                    long remainingTime = (tsPrincipalCurrentDate - lastDuty.getTimestamp());
                    double remainingTimeHour = remainingTime / 3600.0;
                    if (remainingTimeHour <= 720)
                        timeStatus = Utils.FormatSecondToString(remainingTime);

                    // Deferral counts as active for Canada rule sets when the stored deferral day
                    // is not 0 or the switch is already on; the value is applied to the switch
                    // near the end of the refresh.
                    isDeferralActive = ((Utils.isCanada(ruleset) && (driverAcum.getDeferralDay() != 0 || smDeferral.isChecked())));
                }
                // Drive time is computed the same way for every rule set; the three branches below
                // differ in how on-duty time and the cycle are handled.
                double timeDriving = CurrentStatusManager.GetDrivingShift(driverAcum, lastDuty, ruleset, VsMainActivity.activeDriver, exemptionTime);
                // Mexico: on-duty time is hours since the last break, the shift amount label shows
                // 5 hours, and the cycle column is hidden with zero cycle figures sent to the
                // widget.
                if (Utils.isMexico(ruleset)) {
                    double timeOn = CurrentStatusManager.GetHoursSinceBreak(VsMainActivity.activeDriver, driverAcum, lastDuty, exemptionTime);
                    mtvShiftAmount.setText(timeFormatter.getFormattedValue(5F));
                    // Used values are clamped to the limit and remaining ones floored at 0.
                    // Example: limit 11 with 12.5 h driven shows 11 used and 0 remaining; 7.25 h
                    // driven shows 7.25 used and 3.75 remaining.
                    if (driving > timeDriving)
                        mtvDriveUsed.setText(timeDriving > 0 ? timeFormatter.getFormattedValue((float) timeDriving) : timeFormatter.getFormattedValue(0F));
                    else
                        mtvDriveUsed.setText(timeFormatter.getFormattedValue(driving));
                    if (shift > timeOn)
                        mtvShiftUsed.setText(timeOn > 0 ? timeFormatter.getFormattedValue((float) timeOn) : timeFormatter.getFormattedValue(0F));
                    else
                        mtvShiftUsed.setText(timeFormatter.getFormattedValue(shift));
                    mtvCycleHeader.setVisibility(View.GONE);
                    mtvCycleAmount.setVisibility(View.GONE);
                    mtvCycleUsed.setVisibility(View.GONE);
                    mtvCycleRemaining.setVisibility(View.GONE);
                    double remD = driving - timeDriving;
                    if (remD <= 0)
                        remD = 0;
                    double remS = shift - timeOn;
                    if (remS <= 0)
                        remS = 0;
                    mtvDriveRemaining.setText(timeFormatter.getFormattedValue((float) remD));
                    mtvShiftRemaining.setText(timeFormatter.getFormattedValue((float) remS));
                    // The same figures go into WidgetStatus so the home-screen widget shows what
                    // this screen shows.
                    MySingleton.getInstance().getWidgetStatus().setCurrentAmountDriving(timeDriving);
                    MySingleton.getInstance().getWidgetStatus().setCurrentAmountShift(timeOn);
                    MySingleton.getInstance().getWidgetStatus().setCurrentAmountCycle(0);
                    MySingleton.getInstance().getWidgetStatus().setDrivingShiftHoursAmount(driving);
                    MySingleton.getInstance().getWidgetStatus().setOnDutyShiftHoursAmount(shift);
                    MySingleton.getInstance().getWidgetStatus().setCycleHoursAmount(0);
                } else if (Utils.isAlberta(ruleset)) {
                    double timeOn = CurrentStatusManager.GetHoursSinceBreak(VsMainActivity.activeDriver, driverAcum, lastDuty, exemptionTime);
                    if (driving > timeDriving)
                        mtvDriveUsed.setText(timeDriving > 0 ? timeFormatter.getFormattedValue((float) timeDriving) : timeFormatter.getFormattedValue(0F));
                    else
                        mtvDriveUsed.setText(timeFormatter.getFormattedValue(driving));
                    if (shift > timeOn)
                        mtvShiftUsed.setText(timeOn > 0 ? timeFormatter.getFormattedValue((float) timeOn) : timeFormatter.getFormattedValue(0F));
                    else
                        mtvShiftUsed.setText(timeFormatter.getFormattedValue(shift));
                    mtvCycleHeader.setVisibility(View.GONE);
                    mtvCycleAmount.setVisibility(View.GONE);
                    mtvCycleUsed.setVisibility(View.GONE);
                    mtvCycleRemaining.setVisibility(View.GONE);
                    double remD = driving - timeDriving;
                    if (remD <= 0)
                        remD = 0;
                    double remS = shift - timeOn;
                    if (remS <= 0)
                        remS = 0;
                    mtvDriveRemaining.setText(timeFormatter.getFormattedValue((float) remD));
                    mtvShiftRemaining.setText(timeFormatter.getFormattedValue((float) remS));
                    MySingleton.getInstance().getWidgetStatus().setCurrentAmountDriving(timeDriving);
                    MySingleton.getInstance().getWidgetStatus().setCurrentAmountShift(timeOn);
                    MySingleton.getInstance().getWidgetStatus().setCurrentAmountCycle(0);
                    MySingleton.getInstance().getWidgetStatus().setDrivingShiftHoursAmount(driving);
                    MySingleton.getInstance().getWidgetStatus().setOnDutyShiftHoursAmount(shift);
                    MySingleton.getInstance().getWidgetStatus().setCycleHoursAmount(0);
                } else {
                    double timeOn = CurrentStatusManager.GetOnDutyShift(driverAcum, lastDuty, ruleset, VsMainActivity.activeDriver, exemptionTime);
                    double timeCycle = CurrentStatusManager.GetOnDutyCycle(driverAcum, lastDuty, ruleset, VsMainActivity.activeDriver, exemptionTime);
                    if (driving > timeDriving)
                        mtvDriveUsed.setText(timeDriving > 0 ? timeFormatter.getFormattedValue((float) timeDriving) : timeFormatter.getFormattedValue(0F));
                    else
                        mtvDriveUsed.setText(timeFormatter.getFormattedValue(driving));
                    if (shift > timeOn)
                        mtvShiftUsed.setText(timeOn > 0 ? timeFormatter.getFormattedValue((float) timeOn) : timeFormatter.getFormattedValue(0F));
                    else
                        mtvShiftUsed.setText(timeFormatter.getFormattedValue(shift));
                    if (cycle > timeCycle)
                        mtvCycleUsed.setText(timeCycle > 0 ? timeFormatter.getFormattedValue((float) timeCycle) : timeFormatter.getFormattedValue(0F));
                    else
                        mtvCycleUsed.setText(timeFormatter.getFormattedValue(cycle));
                    double remD = driving - timeDriving;
                    if (remD <= 0)
                        remD = 0;
                    double remS = shift - timeOn;
                    if (remS <= 0)
                        remS = 0;
                    double remC = cycle - timeCycle;
                    if (remC <= 0)
                        remC = 0;
                    mtvDriveRemaining.setText(timeFormatter.getFormattedValue((float) remD));
                    mtvShiftRemaining.setText(timeFormatter.getFormattedValue((float) remS));
                    mtvCycleRemaining.setText(timeFormatter.getFormattedValue((float) remC));
                    mtvCycleHeader.setVisibility(View.VISIBLE);
                    mtvCycleAmount.setVisibility(View.VISIBLE);
                    mtvCycleUsed.setVisibility(View.VISIBLE);
                    mtvCycleRemaining.setVisibility(View.VISIBLE);
                    MySingleton.getInstance().getWidgetStatus().setCurrentAmountDriving(timeDriving);
                    MySingleton.getInstance().getWidgetStatus().setCurrentAmountShift(timeOn);
                    MySingleton.getInstance().getWidgetStatus().setCurrentAmountCycle(timeCycle);
                    MySingleton.getInstance().getWidgetStatus().setDrivingShiftHoursAmount(driving);
                    MySingleton.getInstance().getWidgetStatus().setOnDutyShiftHoursAmount(shift);
                    MySingleton.getInstance().getWidgetStatus().setCycleHoursAmount(cycle);
                }

                // violationText1 stays empty when no future violation exists, which clears the
                // widget's violation line.
                MySingleton.getInstance().getWidgetStatus().setNextViolation(violationText1);
                mtvTimeInCurrentStatus.setText(timeStatus);

                // ejecuta el codigo para refrescar el texto del tiempo actual de status en el widget
                MySingleton.getInstance().getWidgetStatus().setTimeStatus(timeStatus);
                MySingleton.getInstance().getWidgetStatus().setUserName(VsMainActivity.activeDriver.getHosUserName());

                // setChecked fires the deferral switch listener whenever it flips the state, so
                // the availability check or the clearing logic from LoadingEvent can run from this
                // refresh.
                if (smDeferral != null)
                    smDeferral.setChecked(isDeferralActive);

                updatePUButtonWidget();
                refreshInbox();
                updateShortHaulExemption();
                // An exemption value of 1 or more puts the screen into exemption mode; otherwise
                // the controls are re-enabled on every refresh.
                if(VsMainActivity.activeDriver.getExemption() >= 1)
                    ResetAllWhenDriverIsUnderExemption();
                else
                    RestoreAllWhenDriverIsNotUnderExemption();
            });

        }catch (Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateRemainingTimes: ", e.getMessage());
        }
    }

    /**
     * Updates the diagnostic and malfunction menu icons from EventBL's checks for this mobile id,
     * but only while the ELD exists and its operating mode is 0.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private void checkOperatingMode()
    {
        ELD eld = MySingleton.getInstance().getEld();
        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
        Driver coDriver = MySingleton.getInstance().getCoDriver();
        if((eld != null && eld.getOperatingMode() != 0) || (activeDriver != null && activeDriver.getEldOperatingMode() != 0) || (coDriver != null && coDriver.getEldOperatingMode() != 0))
        {
            TimeZone tz = TimeZone.getTimeZone(MySingleton.getInstance().getActiveDriver().TimeZone());
            Calendar calendarTimeZone = Calendar.getInstance();
            calendarTimeZone.setTimeZone(tz);
            calendarTimeZone.set(Calendar.YEAR, 2019);
            calendarTimeZone.set(Calendar.MONTH, 11);
            calendarTimeZone.set(Calendar.DAY_OF_MONTH, 16);
            calendarTimeZone.set(Calendar.HOUR_OF_DAY, 1);
            calendarTimeZone.set(Calendar.MINUTE, 0);
            calendarTimeZone.set(Calendar.SECOND, 0);
            calendarTimeZone.set(Calendar.MILLISECOND, 0);
        }

        if(MySingleton.getInstance().getEld() != null && MySingleton.getInstance().getEld().getOperatingMode() == 0)
        {
            boolean isDiagnostic = EventBL.IsDiagnostic(MySingleton.getInstance().getMobileId(), activeDriver != null ? activeDriver.getHosDriverId() : 0);
            if(activity != null) {
                if(VsMainActivity.diagnosticMenuItem != null)
                    VsMainActivity.diagnosticMenuItem.setIcon(ContextCompat.getDrawable(activity, isDiagnostic ? R.drawable.ic_vs_diagnostic_notification : R.drawable.ic_vs_diagnostic_ok));
            }
            boolean isMalfunction = EventBL.IsMalFunction(MySingleton.getInstance().getMobileId());
            if(activity != null) {
                if(VsMainActivity.malfunctionMenuItem != null)
                    VsMainActivity.malfunctionMenuItem.setIcon( ContextCompat.getDrawable(activity, isMalfunction ? R.drawable.ic_vs_malfunction_notification : R.drawable.ic_vs_malfunction_ok));
            }
        }
    }

    /**
     * Decides whether the widget's personal-use button is enabled:
     * EventManagerUtil.ActivatePersonalUse decides, and for Canada rule sets the button stays
     * enabled while lastDuty is PU. The result is stored in WidgetStatus and pushed to the widget
     * only when a widget id is set (non-zero).
     */
    private void updatePUButtonWidget(){
        DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(VsMainActivity.activeDriver.getHosDriverId());

        if(driverAcum != null && lastDuty != null) {

            boolean showPersonalUseWarning = EventManagerUtil.ActivatePersonalUse(VsMainActivity.activeDriver, coDriver, driverAcum, lastDuty);

            if (Utils.isCanada(VsMainActivity.activeDriver.getRuleSet())) {
                if ("PU".equals(lastDuty.getNewDriverStatus())) {
                    if (!showPersonalUseWarning) {
                        showPersonalUseWarning = true;
                    }
                }
            }

            WidgetStatus widgetStatus = MySingleton.getInstance().getWidgetStatus();
            widgetStatus.setEnablePU(showPersonalUseWarning);

            MySingleton.getInstance().setWidgetStatus(widgetStatus);

            if (MySingleton.getInstance().getWidgetStatus().getmAppWidgetId() != 0) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activity);
                AppWidget.updatePUButton(MyApplication.GetAppContext(), appWidgetManager, widgetStatus);
            }
        }
    }

    /**
     * Counts pending carrier edits for the inbox icon. Unidentified and co-driver assignment types
     * count only with event code 3; all other types always count. Example: two edits of another
     * type plus one co-driver assignment with code 2 give a count of 2. The final check overrides
     * the icon: it is enabled with the notification drawable only when showMenu allows it and
     * edits exist.
     */
    private void refreshInbox() {
        try {
            carrierEditsCount = 0;
            List<Event> carrierEditEvents = EventBL.GetCarrierEditEvents(VsMainActivity.activeDriver.getHosDriverId());
            boolean hasCarrierEdits;
            if (carrierEditEvents.size() > 0) {
                for (Event event : carrierEditEvents) {
                    // unidentified and co-driver assignments only count with event code 3
                    if (event.getEventType() == EventTypeAction.ASSIGN_UNIDENTIFIED_DUTY_STATUS.toValue()
                            || event.getEventType() == EventTypeAction.CHANGE_DUTY_STATUS_TO_UNIDENTIFIED.toValue()
                            || event.getEventType() == EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER.toValue()
                            || event.getEventType() == EventTypeAction.ASSIGN_DUTY_STATUS_TO_CO_DRIVER_LOCAL.toValue()) {
                        if (event.getEventCode() != 3)
                            continue;
                    }
                    carrierEditsCount++;
                }
                if (carrierEditsCount > 0) {
                    acivInbox.setEnabled(true);
                    acivInbox.setImageDrawable(getResources().getDrawable(R.drawable.ic_vs_mail_notification));
                    // The click listener is attached only when edits exist; while the icon is
                    // disabled, taps do not reach it.
                    acivInbox.setOnClickListener(v -> {
                        startActivity(new Intent(activity, VsCarrierEditListActivity.class));
                        activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    });
                    hasCarrierEdits = true;
                } else {
                    acivInbox.setEnabled(false);
                    hasCarrierEdits = false;
                }
            } else {
                acivInbox.setEnabled(false);
                acivInbox.setImageDrawable(getResources().getDrawable(R.drawable.ic_vs_mail_without_notifications));
                hasCarrierEdits = false;
            }

            if (showMenu() && hasCarrierEdits) {
                acivInbox.setEnabled(true);
                acivInbox.setImageDrawable(getResources().getDrawable(R.drawable.ic_vs_mail_notification));
            } else {
                acivInbox.setEnabled(false);
                acivInbox.setImageDrawable(getResources().getDrawable(R.drawable.ic_vs_mail_without_notifications));
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".refreshInbox: ", e.getMessage());
        }
    }

    /**
     * Stores the listener used to certify logs after a login.
     */
    public void setCertifyLogsListener(OnCertifyLogsListener onCertifyLogsListener)
    {
        this.onCertifyLogsListener = onCertifyLogsListener;
    }

    /**
     * Needs both the active driver and lastDuty. On the first pass after a login (startedLogin 1,
     * accumulators loaded) it clears the flag, asks the host activity, cast to
     * OnCertifyLogsListener, to certify logs from lastDuty's timestamp to now, shows the login
     * information dialog and saves the driver. It then shows any server message, sets the status
     * button and starts a refresh.
     */
    private void refreshUIAfterNewDutyStatusChange() {
        try {
            if (VsMainActivity.activeDriver == null || lastDuty == null)
                return;

            if (activeDriverAcum != null) {
                if (VsMainActivity.activeDriver.getStartedLogin() == 1) {
                    // The flag is cleared before the dialogs and saved afterwards, so the login
                    // steps run once per login.
                    VsMainActivity.activeDriver.setStartedLogin(0);
                    setCertifyLogsListener((OnCertifyLogsListener) activity);
                    if (onCertifyLogsListener != null)
                        onCertifyLogsListener.certify(activity, VsMainActivity.activeDriver, activeDriverAcum, lastDuty.getTimestamp(), (Calendar.getInstance().getTimeInMillis() / 1000));

                    ShowDialogForLogin();
                    DriverBL.UpdateDriver(VsMainActivity.activeDriver);
                }
                ShowMessageFromServer();
            }

            activeButton();
            // Runs on a new thread, but UpdateRemainingTimes posts its body to the UI thread, so
            // the views are touched there.
            new Thread(this::UpdateRemainingTimes).start();
        }
        catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".refreshUIAfterNewDutyStatusChange: ", ex.getMessage());
        }
    }

    /**
     * ----------  PERMISOS ------------------------
     */

    @RequiresApi(api = Build.VERSION_CODES.S)
    private boolean askPermissions(){
        // From API 29 an explanation dialog precedes the system request: while the stored value
        // for the background-location key is empty and permissions are still needed,
        // ShowPermissionView opens and true is returned. Its buttons save the key and call this
        // method again, which then goes straight to PermissionController.askPermissions. Older
        // versions ask directly.
        if (Build.VERSION.SDK_INT >= 29) {
            String[] perms = PermissionController.getPermissions();
            if (Utils.GetValue(Manifest.permission.ACCESS_BACKGROUND_LOCATION).equals("") && PermissionController.needPermission(activity, perms)) {
                String content = getString(R.string.text_information_location);
                String CONTENT = Utils.isDVIRConfig() ? getString(R.string.text_information_location_dvir) : content;
                ShowPermissionView(getString(R.string.text_title_information_location), CONTENT);
                return true;
            }
            return PermissionController.askPermissions(activity);
        } else {
            return PermissionController.askPermissions(activity);
        }
    }

    /**
     * Builds the non-cancelable explanation dialog on the UI thread; agree and close behave the
     * same way: save the key, request permissions, dismiss.
     */
    @RequiresApi(api = Build.VERSION_CODES.S)
    private void ShowPermissionView(String title, String message) {
        try {
            activity.runOnUiThread(() -> {
                View view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_vs_permissions, null, false);
                TextView tvTitle = view.findViewById(R.id.tvTitle);
                TextView tvMessage = view.findViewById(R.id.tvMessage);
                Button btnAgree = view.findViewById(R.id.btnAgree);
                ImageView ivClose = view.findViewById(R.id.ivClose);

                tvTitle.setText(title);
                tvMessage.setText(message);

                btnAgree.setOnClickListener(v -> {
                    Utils.SaveKey(Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                    askPermissions();
                    if (alertDialog != null && alertDialog.isShowing())
                        alertDialog.dismiss();
                });

                ivClose.setOnClickListener(closeIcon -> {
                    Utils.SaveKey(Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                    askPermissions();
                    if (alertDialog != null && alertDialog.isShowing())
                        alertDialog.dismiss();
                });

                AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomAlertDialog);
                builder.setView(view).setCancelable(false);
                alertDialog = builder.create();
                // The window animation is set before show, and the soft keyboard is hidden after
                // it.
                alertDialog.getWindow().setWindowAnimations(R.style.DialogAnimationUp);
                alertDialog.show();
                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

            });
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowPermissionView: ", e.getMessage());
        }
    }

    /**
     * When Canada rule sets are in use but the build flavor may not use them, logs out the active
     * driver and the co-driver whose rule set is Canadian, with a message naming which one.
     * Exceptions are ignored.
     */
    private void VerifyCanadaPermission() {
        try {
            if (Utils.isRuleSetCanada()) {
                if (VsMainActivity.activeDriver != null && Utils.isCanada(VsMainActivity.activeDriver.getRuleSet()) && !Utils.isFlavorAllowToUseCanada())
                    TransferService.Logout(activity, VsMainActivity.activeDriver.getHosDriverId(), "principal", "Driver " + getString(R.string.text_account_locked_canada));
                if (coDriver != null  && Utils.isCanada(coDriver.getRuleSet()) && !Utils.isFlavorAllowToUseCanada())
                    TransferService.Logout(activity, coDriver.getHosDriverId(), "principal", "Co-Driver " + getString(R.string.text_account_locked_canada));
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Restarts the refresh loop: cancels the tick queued on the old Handler, creates a Handler on
     * the calling main thread and queues UpdateUI after refreshTime, so the first tick from the
     * loop comes 60 seconds later.
     */
    private void StartUIHandler() {
        try {
            if (handler != null)
                handler.removeCallbacks(UpdateUI);

            handler = new Handler();
            handler.postDelayed(UpdateUI, refreshTime);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".StartUIHandler: ", e.getMessage());
        }
    }

    /**
     * Cancels the queued tick and nulls the Handler; UpdateUI checks for null before queuing
     * itself, so a tick already running does not schedule another.
     */
    private void StopUIHandler() {
        try {
            if (handler != null) {
                handler.removeCallbacks(UpdateUI);
            }
            handler = null;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".StopUIHandler: ", e.getMessage());
        }
    }

    /**
     * Each tick starts UpdateRemainingTimes on a new thread and queues itself again after
     * refreshTime while the Handler exists, giving one refresh per minute.
     */
    private Runnable UpdateUI = new Runnable() {
        @Override
        public void run() {
            try {
                Thread thread = new Thread(() -> UpdateRemainingTimes());
                thread.start();
                if (handler != null)
                    handler.postDelayed(this, refreshTime);
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateUI: ", ex.getMessage());
            }
        }
    };

    /**
     * Opens the visual-odometer dialog on the UI thread with an entry and a confirmation field.
     * The prefill is the last ECM reading plus the stored offset, or the visual mileage when there
     * is no reading, converted to kilometres when the distance unit code is 2. OK checks that the
     * entry is not empty, both fields match and neither is 0, then stores the value in miles on
     * the vehicle profile.
     */
    @SuppressLint({"SetTextI18n", "MissingInflatedId"})
    private void ShowLocationOdometer() {
        try {
            activity.runOnUiThread(() -> {
                View view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_vs_odometer, null, false);
                TextInputLayout tilOdometer = view.findViewById(R.id.tilOdometer);
                TextInputLayout tilOdometerConfirmation = view.findViewById(R.id.tilOdometerConfirmation);

                Double odometer = Utils.GetLastReadOdometer();

                // Example: an ECM reading of 100000 miles with an offset of 250 prefills 100250.0.
                if(odometer > 0)
                    odometer += MySingleton.getInstance().getVehicleProfile().getOffsetVehicleMile();
                else
                    odometer = MySingleton.getInstance().getVehicleProfile().getVisualVehicleMile();

                if(VsMainActivity.activeDriver != null && VsMainActivity.activeDriver.getDistanceUnitCode() == 2)
                    odometer = Utils.ConvertMilesToKm(odometer);

                setEditTextFilter(Objects.requireNonNull(tilOdometer.getEditText()));
                setEditTextFilter(Objects.requireNonNull(tilOdometerConfirmation.getEditText()));

                tilOdometer.getEditText().setText(odometer.toString());
                tilOdometerConfirmation.getEditText().setText(odometer.toString());

                // Unit code 1 labels the hints in miles and any other code in kilometres, while
                // only code 2 converts the value.
                String kmMiText = getString(VsMainActivity.activeDriver.getDistanceUnitCode() == 1 ? R.string.miles : R.string.kilometers);

                tilOdometer.getEditText().setHint(getString(R.string.visual_odometer, kmMiText));
                tilOdometerConfirmation.getEditText().setHint(getString(R.string.visual_odometer_confirmation, kmMiText));

                alertDialogOdometer = new AlertDialog.Builder(activity, R.style.CustomAlertDialog)
                    .setView(view)
                    .setTitle(getString(R.string.enter_missing_information))
                    .setCancelable(true)
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            tilOdometer.setError(null);
                            tilOdometerConfirmation.setError(null);

                            if( tilOdometer.getEditText().getText().toString().trim().length() == 0 ) {
                                tilOdometer.setError(getString(R.string.field_required));
                                return;
                            }

                            if( !tilOdometer.getEditText().getText().toString().trim().equals(tilOdometerConfirmation.getEditText().getText().toString().trim()) ) {
                                tilOdometer.setError(getString(R.string.error_not_valid_odometer_confirmation));
                                return;
                            }

                            // Zero in either field is rejected while the entry field is visible.
                            if(tilOdometer.getVisibility() == View.VISIBLE && (Double.parseDouble(tilOdometer.getEditText().getText().toString().trim()) == 0 || Double.parseDouble(tilOdometerConfirmation.getEditText().getText().toString().trim()) == 0))
                            {
                                tilOdometer.setError(getString(R.string.error_not_valid_odometer));
                                return;
                            }

                            if(tilOdometer.getVisibility() == View.VISIBLE)
                            {
                                double odometer = Double.parseDouble(tilOdometer.getEditText().getText().toString());

                                // Kilometres entered by the driver are converted back to miles
                                // before they are stored.
                                if(VsMainActivity.activeDriver.getDistanceUnitCode() == 2)
                                    odometer = Utils.ConvertKmToMiles(odometer);

                                VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();

                                // With a recent ECM odometer the entry becomes an offset against
                                // the ECM reading: entering 100500 with an ECM reading of 100000
                                // stores ECM 100000, offset 500 and visual 100500. Without one,
                                // only the visual mileage is stored and the last ECM value is set
                                // to 0.0.
                                if(Utils.GetLastOdometerByTime() > 0) {
                                    double previous = Utils.GetLastReadOdometer();

                                    if(previous > 0 && odometer > 0) {
                                        vehicleProfile.setEcmVehicleMiles(previous);
                                        vehicleProfile.setOffsetVehicleMile(odometer - previous);
                                        vehicleProfile.setVisualVehicleMile(odometer);

                                        VehicleProfileBL.AddVehicleProfile(vehicleProfile);
                                    }
                                }
                                else {
                                    vehicleProfile.setVisualVehicleMile(odometer);
                                    vehicleProfile.getLastEcmVehicleMiles().setValue(0.0);

                                    VehicleProfileBL.AddVehicleProfile(vehicleProfile);
                                }
                            }

                            // Only moves annotationCheck from 3 to 4; other values stay as they
                            // are.
                            if(annotationCheck == 3)
                                annotationCheck += 1;

                            if(alertDialogOdometer.isShowing())
                                alertDialogOdometer.dismiss();
                        }
                    })
                    .create();

                alertDialogOdometer.show();
            });
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowLocationOdometer: ", ex.getMessage());
        }
    }

    /**
     * Replaces any open short-haul dialog with a confirmation worded for enabling or disabling. OK
     * stores the enabled flag (1 or 0) and a timestamp in epoch seconds (0 when disabling), saves
     * the driver, puts it back in MySingleton, refreshes the times and sets the switch to match;
     * Cancel dismisses and unchecks the switch.
     */
    private void ShortHaulExemptionDialog(boolean shortHaulEnable){
        try {
            if (shortHaulDialog != null && shortHaulDialog.isShowing())
                shortHaulDialog.dismiss();
            AlertDialog.Builder alertDialogShortHaul = new AlertDialog.Builder(activity, R.style.CustomAlertDialog)
                    .setTitle(getString(R.string.warning));

            String message = shortHaulEnable ? getString(R.string.text_enabled_short_haul) : getString(R.string.text_disable_short_haul);
            alertDialogShortHaul.setMessage(message);
            alertDialogShortHaul.setCancelable(true);

            alertDialogShortHaul.setNegativeButton(getString(R.string.cancel),
                    (dialog, which) -> {
                        dialog.dismiss();
                        smShortHaulExemption.setChecked(false);
                    });
            alertDialogShortHaul.setPositiveButton(getString(R.string.ok),
                    (dialog, which) -> {
                        VsMainActivity.activeDriver.setShortHaulEnabled(shortHaulEnable ? 1 : 0);
                        VsMainActivity.activeDriver.setShortHaulTimestamp(shortHaulEnable ? (System.currentTimeMillis()/1000) : 0);
                        DriverBL.UpdateDriver(VsMainActivity.activeDriver);
                        MySingleton.getInstance().setActiveDriver(VsMainActivity.activeDriver);
                        UpdateRemainingTimes();
                        smShortHaulExemption.setChecked(shortHaulEnable);
                        dialog.dismiss();
                    });

            shortHaulDialog = alertDialogShortHaul.create();
            shortHaulDialog.show();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShortHaulExemptionDialog: ", e.getMessage());
        }
    }

    /**
     * Limits odometer input to unsigned decimals with at most 7 digits before and 2 after the
     * point, by building the text the edit would produce and returning an empty result when a part
     * is too long. Example: with 1234567 in the field, typing 8 at the end gives 12345678, whose
     * whole part has 8 digits, so nothing is inserted. The focus listener shows the text plainly
     * while focused and masks it otherwise.
     */
    private void setEditTextFilter(EditText editText) {
        editText.setFilters(new InputFilter[]{new DigitsKeyListener(false, true) {
            int beforeDecimal = 7, afterDecimal = 2;

            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                try{
                    String temp = source.toString();
                    String currentValue = editText.getText().toString();
                    // Edits into a non-empty field go through the length check and then
                    // DigitsKeyListener; input into an empty field, or input equal to the whole
                    // current text, skips both and is returned as typed, except that a lone point
                    // becomes 0. .
                    if (!currentValue.equals(source.toString()) && dest.length() != 0) {
                        String dS = currentValue.subSequence(0, dstart) + source.toString();
                        String removedS = currentValue.subSequence(dend, currentValue.length()).toString();

                        String[] valueArray = (dS + removedS).split("\\.");
                        if (valueArray.length >= 1) {
                            if (valueArray[0].length() > beforeDecimal)
                                return "";
                            else if (valueArray.length >= 2 && valueArray[1].length() > afterDecimal)
                                return "";
                        }
                        return super.filter(source, start, end, dest, dstart, dend);
                    }
                    if (temp.equals("."))
                        return "0.";
                    return temp;
                }catch (Exception ex){
                    return "";
                }
            }
        }});

        editText.getId();
        editText.setOnFocusChangeListener((view, hasFocus) -> {
            editText.setTransformationMethod(hasFocus ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        });
    }

    /**
     * Resets the held message, sets the login code to 0 and empties the stored UpdateAppData JSON,
     * so the same message is not parsed and shown again.
     */
    private void clearMessageFromServer()
    {
        try {
            MySingleton.getInstance().setMessageFromServer("");
            MySingleton.getInstance().setCodeLogin(0);
            Utils.SaveKey("UpdateAppData", "");
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".clearMessageFromServer: ", e.getMessage());
        }
    }

    /**
     * Formats a minute amount as HH:mm by setting hour and minute on the current calendar.
     * Example: 90 gives 01:30, 45 gives 00:45 and 720 gives 12:00; fractions of a minute are
     * truncated. Errors are reported and return 00:00.
     */
    private String getTimeInText(double minutesAmount) {
        try {
            DateFormat dateFormat = new SimpleDateFormat("HH:mm");
            Calendar calendar = Calendar.getInstance();
            int hours = (int) minutesAmount / 60;
            int minutes = minutesAmount == 60 ? 0 : (int) (minutesAmount <= 60 ? minutesAmount : minutesAmount - hours * 60);
            calendar.set(Calendar.HOUR_OF_DAY, hours);
            calendar.set(Calendar.MINUTE, minutes);
            return dateFormat.format(calendar.getTime());
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getTimeInText: ", e.getMessage());
            return "00:00";
        }
    }

    /**
     * Records an exemption change when the driver's exemption flag disagrees with the last
     * exemption event up to now: enable when there is none or the last one was cleared and the
     * flag is 1 or more, clear when the last one is an exemption and the flag is 0. If the event
     * before now is not OFF or PU, an OFF event of type EVENT_BEFORE_EXEMPT is added first. Both
     * events get location info, are stored and queued for transfer.
     */
    private void CreateExemptionEvent() {
        try {
            long tsCurrentTime = System.currentTimeMillis() / 1000;
            List<Event> exemptionEvents = EventBL.GetExemptionsEventsByTimestamps(VsMainActivity.activeDriver.getHosDriverId(), 0L, tsCurrentTime);
            Event lastExemptionEvent = null;
            if (exemptionEvents != null && exemptionEvents.size() > 0)
                lastExemptionEvent = exemptionEvents.get(exemptionEvents.size() - 1);

            boolean enableExemption = (lastExemptionEvent == null || lastExemptionEvent.getEventCode() == EventCode.EXEMPTION_CLEAR.getCode())
                    && VsMainActivity.activeDriver.getExemption() >= 1;
            boolean clearExemption = lastExemptionEvent != null && lastExemptionEvent.getEventCode() == EventCode.EXEMPTION.getCode()
                    && VsMainActivity.activeDriver.getExemption() == 0;

            if (enableExemption || clearExemption) {
                GPSLocation gpsLocation = Utils.GetGPSLocation();
                String reasonExemption = VsMainActivity.activeDriver.getReasonExemption();
                Event previousEvent = EventBL.GetBefore(VsMainActivity.activeDriver.getHosDriverId(), tsCurrentTime);
                if (previousEvent != null && !"OFF".equals(previousEvent.getNewDriverStatus()) && !"PU".equals(previousEvent.getNewDriverStatus())) {
                    Event offDutyEvent = EventBL.buildNewEvent(null, previousEvent, tsCurrentTime, "OFF", false, false, Utils.getGeoLocation(), "");
                    offDutyEvent.setType(Core.HeaderType.EVENT_BEFORE_EXEMPT.ordinal());
                    EventBL.SetLocationInfo(offDutyEvent, MySingleton.getInstance().getMobileId(), gpsLocation, "");
                    EventBL.AddEvent(offDutyEvent);
                    EventBL.AddEventToTransfer(offDutyEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                }
                // Stamped one second after the OFF event, so it orders after it.
                Event exemptionEvent = EventBL.buildExemptionEvent(VsMainActivity.activeDriver.getExemption(),
                        EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal(), reasonExemption, tsCurrentTime + 1, Utils.getGeoLocation());
                if (exemptionEvent != null) {
                    EventBL.SetLocationInfo(exemptionEvent, MySingleton.getInstance().getMobileId(), gpsLocation, "");
                    EventBL.AddEventToTransfer(exemptionEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                    EventBL.AddEvent(exemptionEvent);
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VsHomeFragment.CreateExemptionEvent: ", e.getMessage());
        }
    }

    /**
     * Exemption mode: unless adverse conditions or the 16-hour short haul apply, hides the
     * short-haul row and uses the violation card to show the exemption text with its reason.
     * Exemptions other than Ontario's also shrink that text to size 20, hide the
     * possible-violation line and disable the deferral switch, the diagnostic and malfunction menu
     * items and the inbox.
     */
    @SuppressLint("SetTextI18n")
    private void ResetAllWhenDriverIsUnderExemption() {
        try {
            if (VsMainActivity.activeDriver != null) {
                if (!isAdverseConditionEnabled() && !isShortHaul16HEnabled()) {
                    llShortHaulExemption.setVisibility(View.GONE);
                    mcvPossibleViolation.setVisibility(View.VISIBLE);
                    mtvViolationHeader.setVisibility(View.GONE);
                    mtvViolationTimeRemaining.setText(getString(R.string.text_under_exemption_mode) + "\n (" + VsMainActivity.activeDriver.getReasonExemption() + ")");
                }
                if (!Utils.IsExemptionOntario(VsMainActivity.activeDriver.getExemption())) {
                    mtvViolationTimeRemaining.setTextSize(20);
                    mtvViolationTimeRemaining.setVisibility(View.VISIBLE);
                    mtvPossibleViolation.setVisibility(View.GONE);
                    smDeferral.setEnabled(false);
                    VsMainActivity.diagnosticMenuItem.setEnabled(false);
                    VsMainActivity.malfunctionMenuItem.setEnabled(false);
                    acivInbox.setEnabled(false);
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ResetAllWhenDriverIsUnderExemption: ", e.getMessage());
        }
    }

    /**
     * Runs on each refresh without an exemption: re-enables the status row, deferral switch and
     * menu items, while the inbox follows showMenu and the count kept by refreshInbox.
     */
    private void RestoreAllWhenDriverIsNotUnderExemption() {
        try {
            llCurrentStatus.setEnabled(true);
            smDeferral.setEnabled(true);
            if (VsMainActivity.diagnosticMenuItem != null)
                VsMainActivity.diagnosticMenuItem.setEnabled(true);
            if (VsMainActivity.malfunctionMenuItem != null)
                VsMainActivity.malfunctionMenuItem.setEnabled(true);
            acivInbox.setEnabled(showMenu() && carrierEditsCount > 0);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".RestoreAllWhenDriverIsNotUnderExemption: ", e.getMessage());
        }
    }

    /**
     * True when the driver's adverse-conditions value is 1 or more or lastDuty carries the
     * adverse-conditions exemption code.
     */
    public boolean isAdverseConditionEnabled() {
        return (VsMainActivity.activeDriver != null && VsMainActivity.activeDriver.getAdverseConditions() >= 1) || (lastDuty != null && lastDuty.getExemption() == Core.EXEMPTION_ADVERSE_CONDITIONS);
    }

    /**
     * True when the driver has short haul enabled (value 1) or lastDuty carries the 16-hour
     * short-haul exemption code.
     */
    public boolean isShortHaul16HEnabled() {
        return (VsMainActivity.activeDriver != null && VsMainActivity.activeDriver.getShortHaulEnabled().equals(1)) || (lastDuty != null && lastDuty.getExemption() == Core.EXEMPTION_SHORT_HAUL_16_HOURS);
    }

    /**
     * Decides whether the inbox can be used: for Canada rule sets only while the vehicle is not
     * moving, for others whenever lastDuty is not D; with no lastDuty outside Canada it returns
     * false.
     */
    public boolean showMenu() {
        if (VsMainActivity.activeDriver != null && Utils.isCanada(VsMainActivity.activeDriver.getRuleSet())) {
            return !Utils.isVehicleInMotion(VsMainActivity.activeDriver, lastDuty);
        }
        else if (lastDuty != null)
            return !"D".equals(lastDuty.getNewDriverStatus());
        else
            return false;
    }

    /**
     * Non-cancelable drive-carefully warning that closes itself after 5000 ms (5 seconds) if it is
     * still open.
     */
    public void showDrivingAlertDialog()
    {
        AlertDialog.Builder alertDialogDriving = new AlertDialog.Builder(activity, R.style.CustomAlertDialog);
        alertDialogDriving.setCancelable(false);
        alertDialogDriving.setTitle(R.string.warning);
        alertDialogDriving.setMessage(R.string.drive_carefully);

        alertDialogDriving.setPositiveButton(activity.getString(R.string.accept), (dialog, which) -> dialog.dismiss());

        AlertDialog dialog = alertDialogDriving.create();
        dialog.show();

        new Handler().postDelayed(() -> {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }, 5000);
    }

    /**
     * Dismisses the given dialog, if any, then creates and shows a new one from the builder.
     */
    private void showAlertDialog(AlertDialog.Builder builder, AlertDialog dialog) {
        try {
            if (dialog != null)
                dialog.dismiss();
            builder.create().show();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".showAlertDialog: ", e.getMessage());
        }
    }

    /**
     * Shows when cycle hours come back. In OFF or SB with at least the rule set's reset hours
     * since lastDuty, and a reset of more than 0 hours, it shows the no-recap text. Otherwise it
     * shows the first cycle day's on-duty hours (on-duty counted from the cycle start minus that
     * counted from one day later, capped at 24) and the cycle end, cycle start plus days times
     * 86400 seconds, in the driver's time zone.
     */
    public void showAlertDialogCycleRecap()
    {
        AlertDialog.Builder alertDialogCycleRecap = new AlertDialog.Builder(activity, R.style.CustomAlertDialog);
        View recapView = getLayoutInflater().inflate(R.layout.dialog_vs_cycle_recap, null);
        alertDialogCycleRecap.setView(recapView);
        alertDialogCycleRecap.setCancelable(false);

        MaterialTextView cycleRecap = recapView.findViewById(R.id.mtvCycleRecap);
        MaterialButton back = recapView.findViewById(R.id.mbBack);

        try {
            boolean show;
            if (activeDriverAcum != null)
            {
                show = false;
                if ("OFF".equals(EventBL.GetNewDutyStatus(lastDuty)) || "SB".equals(EventBL.GetNewDutyStatus(lastDuty))) {
                    // Whole hours by integer division: 33 h 50 m off counts as 33.
                    long time = ((System.currentTimeMillis()/1000) - lastDuty.getTimestamp())/3600;
                    int hours = EventManagerUtil.getCycleResetHours(VsMainActivity.activeDriver.getRuleSet(), activeDriverAcum);
                    if (hours > 0 && time >= hours)
                    {
                        cycleRecap.setText(getString(R.string.no_recap));
                        show = true;
                    }
                }
                if (!show)
                {
                    // Example: a 7-day cycle ends 7 * 86400 = 604800 seconds after the cycle start
                    // timestamp.
                    long timeEnd = activeDriverAcum.getCycleStartTimestamp() + (EventManagerUtil.getDaysCycle(VsMainActivity.activeDriver.getRuleSet()) * 24 * 3600);
                    double tfFirstDay = EventManagerUtil.GetOnDutyCycle(VsMainActivity.activeDriver, activeDriverAcum.getCycleStartTimestamp(), 0l);
                    double restFirstDay = EventManagerUtil.GetOnDutyCycle(VsMainActivity.activeDriver, activeDriverAcum.getCycleStartTimestamp() + (24 * 3600), 0l);
                    double totalTime = tfFirstDay - restFirstDay;
                    if (totalTime > 24)
                        totalTime = 24;

                    String timeText = Utils.FormatTimeToString(totalTime);

                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a (z)", new Locale(LocaleManager.getLanguage()));
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone(VsMainActivity.activeDriver.TimeZone()));
                    String date = simpleDateFormat.format(timeEnd*1000);

                    cycleRecap.setText(getString(R.string.recap, timeText, date));
                }
            }
        }catch (Exception e)
        {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".showAlertDialogCycleRecap: ", e.getMessage());
        }

        // The dialog is built even when the calculation failed, keeping the layout's text; the
        // back button dismisses it.
        AlertDialog alertDialog = alertDialogCycleRecap.create();
        back.setOnClickListener(v -> alertDialog.dismiss());
        alertDialog.show();
    }

    /**
     * Shows the start-break dialog with a yes or no choice for an end-of-break alarm; cancel
     * dismisses it and touches outside the dialog do not.
     */
    public void showAlertDialogStartBreak()
    {
        AlertDialog.Builder alertDialogStartBreak = new AlertDialog.Builder(activity, R.style.CustomAlertDialog);
        View startBreakView = getLayoutInflater().inflate(R.layout.dialog_vs_start_break, null);
        String[] items = new String[]{activity.getString(R.string.yes), activity.getString(R.string.no)};
        AutoCompleteTextView actvItemsReport = startBreakView.findViewById(R.id.actvEndofBreakAlarm);
        ArrayAdapter<String> adapterItems = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, items);
        actvItemsReport.setAdapter(adapterItems);
        alertDialogStartBreak.setView(startBreakView);
        AlertDialog alertDialog = alertDialogStartBreak.create();


        MaterialButton cancel = startBreakView.findViewById(R.id.mbCancel);
        MaterialButton save = startBreakView.findViewById(R.id.mbSave);

        cancel.setOnClickListener(v -> alertDialog.dismiss());

        save.setOnClickListener(v -> {

        });

        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Syncs the deferral label, switch and panel with activeDriverAcum. Alberta labels are per
     * shift, Canada per day; a checked switch on day 1 stays editable and day 2 is locked on. For
     * Canada, day 1 already shows as day 2 once 86400 seconds have passed since the deferral
     * timestamp. Without an active deferral the switch is reset and both panel and collapsed tab
     * close; other rule sets return untouched.
     */
    private void updateDeferral() {
        try {
            if (VsMainActivity.activeDriver == null)
                return;

            int ruleSet = VsMainActivity.activeDriver.getRuleSet();
            if (Utils.isAlberta(ruleSet)) {
                if (smDeferral.isChecked()) {
                    if (activeDriverAcum.getDeferralDay() == 1) {
                        mtvDeferral.setText(R.string.deferral_shift_1);
                        smDeferral.setEnabled(true);
                        updateTimesOfDeferralAlberta(activeDriverAcum.getOffDutyTimeDeferred());
                        return;
                    }
                    if (activeDriverAcum.getDeferralDay() == 2) {
                        mtvDeferral.setText(R.string.deferral_shift_2);
                        smDeferral.setChecked(true);
                        smDeferral.setEnabled(false);
                        updateTimesOfDeferralAlberta(activeDriverAcum.getOffDutyTimeDeferred());
                        return;
                    }
                }
                mtvDeferral.setText(R.string.deferral);
                smDeferral.setEnabled(true);
                smDeferral.setChecked(false);
                CloseDeferralView();
            } else if (Utils.isCanada(ruleSet)) {
                if (smDeferral.isChecked()) {
                    long tsCurrentTime = System.currentTimeMillis() / 1000;
                    if (activeDriverAcum.getDeferralDay() == 1) {
                        mtvDeferral.setText(R.string.deferral_day_1);
                        smDeferral.setEnabled(true);
                        if ((tsCurrentTime - activeDriverAcum.getDeferralTimestamp()) >= 24 * 3600) {
                            mtvDeferral.setText(R.string.deferral_day_2);
                            smDeferral.setChecked(true);
                            smDeferral.setEnabled(false);
                        }
                        updateTimesOfDeferral(activeDriverAcum.getOffDutyTimeDeferred());
                        return;
                    }
                    if (activeDriverAcum.getDeferralDay() == 2) {
                        mtvDeferral.setText(R.string.deferral_day_2);
                        smDeferral.setChecked(true);
                        smDeferral.setEnabled(false);
                        updateTimesOfDeferral(activeDriverAcum.getOffDutyTimeDeferred());
                        return;
                    }
                }
                mtvDeferral.setText(R.string.deferral);
                smDeferral.setEnabled(true);
                smDeferral.setChecked(false);
                CloseDeferralView();
            } else
                return;

            CloseDeferralViewCollapse();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".updateDeferral: ", e.getMessage());
        }
    }

    /**
     * Fills the deferral panel for Alberta: off-duty time so far (only while lastDuty is an off
     * status), the deferred minutes, and a target of 480 minutes minus the deferral on shift 1 or
     * plus it on shift 2. Example: 120 deferred minutes give 06:00 on shift 1 and 10:00 on shift
     * 2. Other day values leave the panel as it is.
     */
    private void updateTimesOfDeferralAlberta(int time) {
        try {
            if (VsMainActivity.activeDriver == null || activeDriverAcum == null)
                return;

            long tsPrincipalCurrentDate = System.currentTimeMillis() / 1000;
            boolean isOffDutyTimeNow = lastDuty != null && EventBL.newStatusIsOffTime(lastDuty);
            // Hours since lastDuty while off duty; for example 2.5 h becomes 150 minutes and shows
            // as 02:30.
            double offHoursNow = isOffDutyTimeNow ? (tsPrincipalCurrentDate - lastDuty.getTimestamp()) / 3600d : 0d;

            int dayDeferred = activeDriverAcum.getDeferralDay();
            switch (dayDeferred) {
                case 1:
                    String offTimeFirstValue = getTimeInText(offHoursNow * 60);

                    tvOffDutyTimeValue.setText(offTimeFirstValue);
                    String timeFirstValue = getTimeInText(time);
                    tvDeferralTimeValue.setText(timeFirstValue);
                    String timeDiffFirst = getTimeInText(480 - time);
                    tvDiffTimeValue.setText(timeDiffFirst);
                    tvDiffTimeValueCollapse.setText(timeDiffFirst);
                    this.tvDeferralDay.setText(getString(R.string.deferral_shift_1_toolbar));
                    break;
                case 2:
                    String offTimeSecondValue = getTimeInText(offHoursNow * 60);

                    tvOffDutyTimeValue.setText(offTimeSecondValue);
                    String timeSecondValue = getTimeInText(time);
                    tvDeferralTimeValue.setText(timeSecondValue);
                    String timeDiffSecond = getTimeInText(480 + time);
                    tvDiffTimeValue.setText(timeDiffSecond);
                    tvDiffTimeValueCollapse.setText(timeDiffSecond);
                    this.tvDeferralDay.setText(getString(R.string.deferral_shift_2_toolbar));
                    break;
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".updateTimesOfDeferralAlberta: ", e.getMessage());
        }
    }

    /**
     * Canada version with a 10-hour base: the target is 600 minutes minus the deferral on day 1
     * and plus it on day 2, and day 1 already switches to the day-2 label and target once 86400
     * seconds have passed since the deferral timestamp. Example: 90 deferred minutes give 08:30 on
     * day 1 and 11:30 on day 2.
     */
    private void updateTimesOfDeferral(int time) {
        try {
            if (VsMainActivity.activeDriver == null || activeDriverAcum == null)
                return;
            double offAmount = activeDriverAcum.getOffDailyAcum();
            long tsPrincipalCurrentDate = System.currentTimeMillis() / 1000;
            long dayStart = activeDriverAcum.getDayStartTimestamp();
            long startTime = DayEventManagerCanada.GetDayStartTime(activeDriverAcum.getDayStartTimestamp(), tsPrincipalCurrentDate);

            boolean isOffTime = lastDuty != null && EventBL.newStatusIsOffTime(lastDuty);
            double offAmountNow = 0d;
            // While off duty, the current off stretch is measured from the computed day start once
            // a full day has passed since the stored day start (the daily total then restarts at
            // 0), otherwise from lastDuty. It joins the daily total only when it is at least 0.5
            // hours, so 20 minutes off are not added.
            if (isOffTime) {
                if ((tsPrincipalCurrentDate > startTime) && ((tsPrincipalCurrentDate - dayStart) >= (3600 * 24))) {
                    offAmountNow = (tsPrincipalCurrentDate - startTime) / 3600d;
                    offAmount = 0;
                } else
                    offAmountNow = (tsPrincipalCurrentDate - lastDuty.getTimestamp()) / 3600d;
                if (offAmountNow >= 0.5)
                    offAmount += offAmountNow;
            }

            int dayDeferred = activeDriverAcum.getDeferralDay();
            switch (dayDeferred) {
                case 1:
                    // When the deferral started at a different moment than the stored day start,
                    // only the current off stretch is shown; otherwise the daily off total.
                    String offTimeFirstValue = activeDriverAcum.getDeferralTimestamp() != activeDriverAcum.getDayStartTimestamp() ? getTimeInText(offAmountNow * 60) : getTimeInText(offAmount * 60);

                    tvOffDutyTimeValue.setText(offTimeFirstValue);
                    String timeFirstValue = getTimeInText(time);
                    tvDeferralTimeValue.setText(timeFirstValue);
                    String timeDiffFirst = getTimeInText(10 * 60 - time);
                    tvDiffTimeValue.setText(timeDiffFirst);
                    tvDiffTimeValueCollapse.setText(timeDiffFirst);
                    if ((tsPrincipalCurrentDate - activeDriverAcum.getDeferralTimestamp()) >= (3600 * 24)) {
                        this.tvDeferralDay.setText(getString(R.string.deferral_day_2_toolbar));
                        String timeDiffSecond = getTimeInText(10 * 60 + time);
                        tvDiffTimeValue.setText(timeDiffSecond);
                        tvDiffTimeValueCollapse.setText(timeDiffSecond);
                    } else
                        this.tvDeferralDay.setText(getString(R.string.deferral_day_1_toolbar));
                    break;
                case 2:
                    String offTimeSecondValue = getTimeInText(offAmount * 60);

                    tvOffDutyTimeValue.setText(offTimeSecondValue);
                    String timeSecondValue = getTimeInText(time);
                    tvDeferralTimeValue.setText(timeSecondValue);
                    String timeDiffSecond = getTimeInText(10 * 60 + time);
                    tvDiffTimeValue.setText(timeDiffSecond);
                    tvDiffTimeValueCollapse.setText(timeDiffSecond);
                    this.tvDeferralDay.setText(getString(R.string.deferral_day_2_toolbar));
                    break;
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".updateTimesOfDeferral: ", e.getMessage());
        }
    }

    /**
     * Shows the short-haul row only for rule sets allowed to use the 16-hour short-haul exemption;
     * ResetAllWhenDriverIsUnderExemption runs after it in each refresh and can hide the row again.
     */
    private void updateShortHaulExemption() {
        try {
            if (VsMainActivity.activeDriver != null && EventManagerUtil.isRuleSetAllowToUse16ShortHaulExemption(VsMainActivity.activeDriver.getRuleSet())) {
                llShortHaulExemption.setVisibility(View.VISIBLE);
            } else {
                llShortHaulExemption.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".updateShortHaulExemption: ", e.getMessage());
        }
    }

    /**
     * Swaps the collapsed tab for the full panel and slides it in with the landscape or portrait
     * animation; for any other orientation the panel appears without animation.
     */
    public void ShowDeferralView() {
        viewTimeDeferredCollapse.setVisibility(View.GONE);
        viewDeferralInfo.setVisibility(View.VISIBLE);
        Animation move_in;
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            move_in = AnimationUtils.loadAnimation(activity, R.anim.move_right_to_left);
        else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            move_in = AnimationUtils.loadAnimation(activity, R.anim.move);
        else
            return;
        viewDeferralInfo.startAnimation(move_in);
    }

    /**
     * Acts only on a visible panel: plays the slide-out animation for the orientation, sets the
     * arrow of the collapsed tab, hides the panel and stores showDay2 as 0.
     */
    public void CloseDeferralView() {
        if(viewDeferralInfo.getVisibility() == View.VISIBLE) {
            Animation move_out;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                move_out = AnimationUtils.loadAnimation(activity, R.anim.move_out_right);
                ivRight.setVisibility(View.GONE);
                ivLeft.setVisibility(View.VISIBLE);
                viewDeferralInfo.startAnimation(move_out);
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                move_out = AnimationUtils.loadAnimation(activity, R.anim.move_out);
                viewDeferralInfo.startAnimation(move_out);
                ivRight.setVisibility(View.VISIBLE);
                ivLeft.setVisibility(View.GONE);
            }
            viewDeferralInfo.setVisibility(View.GONE);
            setShowDay2DeferralConfirmation("0");
        }
    }

    /**
     * Saves the value under the showDay2 key through Utils.SaveKey.
     */
    public void setShowDay2DeferralConfirmation(String value) {
        Utils.SaveKey("showDay2", value);
    }

    /**
     * Post-login summary of the driver's permissions: the PU and YM boxes are checked for a value
     * of 1, and the exemption box and reason row show for an exemption of 1 or more. The
     * non-cancelable dialog's OK button calls CreateExemptionEvent, which records a change only
     * when the flag differs from the last exemption event.
     */
    public void ShowDialogForLogin() {
        try {
            View deviceView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_vs_information, null, false);
            MaterialCheckBox mcbPU = deviceView.findViewById(R.id.mcbPU);
            MaterialCheckBox mcbYM = deviceView.findViewById(R.id.mcbYM);
            MaterialCheckBox mcbExemption = deviceView.findViewById(R.id.mcbExemption);
            LinearLayoutCompat llReasonExemption = deviceView.findViewById(R.id.llReasonExemption);
            MaterialTextView mtvReasonExemption = deviceView.findViewById(R.id.mtvReasonExemption);
            mcbPU.setChecked(VsMainActivity.activeDriver.getPersonalUse() == 1);
            mcbYM.setChecked(VsMainActivity.activeDriver.getYardMove() == 1);
            if(VsMainActivity.activeDriver.getExemption() >= 1) {
                mcbExemption.setChecked(true);
                llReasonExemption.setVisibility(View.VISIBLE);
                mtvReasonExemption.setText(VsMainActivity.activeDriver.getReasonExemption());
            }
            else {
                mcbExemption.setChecked(false);
                llReasonExemption.setVisibility(View.GONE);
            }

            alertDialog = new AlertDialog.Builder(activity, R.style.CustomAlertDialog)
                    .setTitle(getString(R.string.exemption_mode_title))
                    .setView(deviceView)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            CreateExemptionEvent();
                            dialog.dismiss();
                        }
                    })
                    .create();

            alertDialog.show();

        }catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics("VsHomeFragment.showDialogForLogin: ", ex.getMessage());
        }
    }

    /**
     * Confirms the picked deferral and applies it on OK: accumulators go to day 1 with the given
     * timestamp and minutes, label and switch show the deferral, the record is saved and queued, a
     * DAY_1 deferral event stamped now with the minutes and remark is created, and the panel opens
     * with times from the Alberta or Canada helper. It closes alertDialogDeferral, which the
     * picker creates before this can be reached. Cancel keeps the picker open.
     */
    private void ConfirmDeferralTime(int time, String valueText, String textText, long timeStamp, String deferralText, String remark) {
        try {
            new AlertDialog.Builder(activity, R.style.CustomAlertDialog)
                    .setTitle(getString(R.string.alert))
                    .setMessage(getString(R.string.text_confirm_deferred_time, valueText, textText))
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.ok),
                            (dialog, which) -> {
                                long tsCurrentTime = System.currentTimeMillis() / 1000;

                                activeDriverAcum.setDeferralDay(1);
                                activeDriverAcum.setDeferralTimestamp(timeStamp);
                                activeDriverAcum.setOffDutyTimeDeferred(time);

                                mtvDeferral.setText(deferralText);
                                smDeferral.setEnabled(true);
                                smDeferral.setChecked(true);
                                activeDriverAcum.setOffDutyTimeDeferred(time);

                                DriverAcumBL.UpdateDriverAcum(activeDriverAcum);
                                DriverAcumBL.AddDriverAcumToTransfer(activeDriverAcum);

                                EventBL.createDeferralEvent(
                                        EventCodeDeferral.DAY_1.getCode(),
                                        EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal(),
                                        remark,
                                        tsCurrentTime,
                                        time
                                );

                                ShowDeferralView();
                                if(Utils.isAlberta(VsMainActivity.activeDriver.getRuleSet()))
                                updateTimesOfDeferralAlberta(time);
                                else
                                updateTimesOfDeferral(time);

                                if(alertDialogDeferral.isShowing())
                                    alertDialogDeferral.dismiss();

                                dialog.dismiss();
                            }
                    ).show();

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ConfirmDeferralTime: ", e.getMessage());
        }
    }

    /**
     * Canada picker for the off-duty minutes to defer. The maximum is 120, reduced by the off time
     * in getOff2HDailyAcum while that is below 2 hours: 0.5 h gives ceil(120 - 30) = 90. The
     * buttons are rewired after show so OK can keep the dialog open when 0 is picked; otherwise OK
     * confirms with the computed day start as timestamp, and Cancel resets the switch.
     */
    private void ShowOffDutyTimeDeferred(DriverAcum driverAcum) {
        try {
            activity.runOnUiThread(() -> {
                View deferralView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_vs_off_duty_time_deferred, null, false);

                SeekBar seekBar = deferralView.findViewById(R.id.seekBar);
                TextView deferralTimeValue = deferralView.findViewById(R.id.tvHoursValue);
                TextView tvHours = deferralView.findViewById(R.id.tvHours);
                TextView tvError = deferralView.findViewById(R.id.tvError);
                tvError.setVisibility( View.INVISIBLE );

                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                Calendar calendar = Calendar.getInstance();

                int maxMinutes;
                if (driverAcum != null && driverAcum.getOff2HDailyAcum() < 2)
                    maxMinutes = (int) Math.ceil(120 - (driverAcum.getOff2HDailyAcum() * 60));
                else
                    maxMinutes = 120;

                seekBar.setProgress( maxMinutes );
                seekBar.setMax( maxMinutes );

                tvHours.setText(maxMinutes >= 60 ? R.string.hours : R.string.minutes);

                int hour = maxMinutes / 60;
                // Splits minutes for the 0 to 120 range: 90 becomes 1 h and 30 m, and 120 becomes
                // 2 h and 0 m because a leftover of 60 is set to 0.
                int minutes = maxMinutes < 60 ? maxMinutes : maxMinutes - 60;
                minutes = minutes == 60 ? 0 : minutes;

                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minutes);
                deferralTimeValue.setText(sdf.format(calendar.getTime()));

                if (maxMinutes == 0)
                    tvError.setVisibility(View.VISIBLE);

                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                            tvError.setVisibility( View.INVISIBLE );
                            tvHours.setText(progress >= 60 ? R.string.hours : R.string.minutes);

                            int hour = progress / 60;
                            int minutes = progress < 60 ? progress : progress - 60;
                            minutes = minutes == 60 ? 0 : minutes;

                            calendar.set(Calendar.HOUR_OF_DAY, hour);
                            calendar.set(Calendar.MINUTE, minutes);
                            String deferralTimeText = sdf.format(calendar.getTime());
                            deferralTimeValue.setText(deferralTimeText);

                            if (progress == 0)
                                tvError.setVisibility( View.VISIBLE );
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    });


                alertDialogDeferral = new AlertDialog.Builder(activity, R.style.CustomAlertDialog)
                        .setView(deferralView)
                        .setTitle(getString(R.string.enter_deferred_time_information))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok), null)
                        .setNegativeButton(getString(R.string.cancel),  null)
                        .create();

                alertDialogDeferral.show();

                // Fetching the buttons after show and giving them new click listeners replaces the
                // default handling that would always dismiss the dialog.
                Button negativeButton = alertDialogDeferral.getButton(AlertDialog.BUTTON_NEGATIVE);
                negativeButton.setOnClickListener(view -> {

                    smDeferral.setChecked( false );
                    smDeferral.setEnabled( true );

                    if(alertDialogDeferral.isShowing())
                        alertDialogDeferral.dismiss();
                });

                Button positiveButton = alertDialogDeferral.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(view -> {

                    if (seekBar.getProgress() == 0) {
                        tvError.setVisibility( View.VISIBLE );
                        return;
                    }

                    long startTime = (DayEventManagerCanada.GetDayStartTime(activeDriverAcum.getDayStartTimestamp(), (System.currentTimeMillis() / 1000))) ;
                    ConfirmDeferralTime(seekBar.getProgress(), deferralTimeValue.getText().toString(), tvHours.getText().toString(), startTime,  getString(R.string.deferral_day_1), getString(R.string.text_remark_deferral_day, String.valueOf(1)));

                });
            });
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowOffDutyTimeDeferred: ", e.getMessage());
        }
    }

    /**
     * Alberta picker: up to 240 minutes, or, while off duty for more than 4 and less than 8 hours,
     * 480 minutes minus the off time so far; 5.5 h off gives ceil(480 - 330) = 150. Minutes are
     * split with / 60 and % 60, so 150 shows as 02:30. Buttons are rewired as in the Canada
     * picker.
     */
    private void ShowOffDutyTimeDeferredAlberta() {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    View deferralView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_off_duty_time_deferred_alberta, null, false);

                    SeekBar seekBar = deferralView.findViewById(R.id.seekBar);
                    TextView deferralTimeValue = deferralView.findViewById(R.id.tvHoursValue);
                    TextView tvHours = deferralView.findViewById(R.id.tvHours);
                    TextView tvError = deferralView.findViewById(R.id.tvError);
                    tvError.setVisibility( View.INVISIBLE );

                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                    Calendar calendar = Calendar.getInstance();

                    // Captured when the picker opens and later passed to ConfirmDeferralTime as
                    // the deferral timestamp.
                    long tsCurrentTime = (System.currentTimeMillis() / 1000);

                    int maxMinutes;
                    if (EventBL.newStatusIsOffTime(lastDuty)) {
                        double offAmountNow = (tsCurrentTime - lastDuty.getTimestamp()) / 3600d;
                        if (offAmountNow > 4 && offAmountNow < 8)
                            maxMinutes = (int) Math.ceil(480 - (offAmountNow * 60));
                        else
                            maxMinutes = 240;
                    }
                    else
                        maxMinutes = 240;

                    seekBar.setProgress( maxMinutes );
                    seekBar.setMax( maxMinutes );

                    tvHours.setText(maxMinutes >= 60 ? R.string.hours : R.string.minutes);

                    int hour = maxMinutes / 60;
                    int minutes = maxMinutes % 60;

                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                    calendar.set(Calendar.MINUTE, minutes);
                    deferralTimeValue.setText(sdf.format(calendar.getTime()));

                    if (maxMinutes == 0)
                        tvError.setVisibility(View.VISIBLE);

                    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                            tvError.setVisibility( View.INVISIBLE );
                            tvHours.setText(progress >= 60 ? R.string.hours : R.string.minutes);

                            int hour = progress / 60;
                            int minutes = progress % 60;

                            calendar.set(Calendar.HOUR_OF_DAY, hour);
                            calendar.set(Calendar.MINUTE, minutes);
                            String deferralTimeText = sdf.format(calendar.getTime());
                            deferralTimeValue.setText(deferralTimeText);

                            if (progress == 0)
                                tvError.setVisibility( View.VISIBLE );
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    });

                    alertDialogDeferral = new AlertDialog.Builder(activity, R.style.CustomAlertDialog)
                            .setView(deferralView)
                            .setTitle(getString(R.string.enter_deferred_time_information))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.ok), null)
                            .setNegativeButton(getString(R.string.cancel),  null)
                            .create();

                    alertDialogDeferral.show();

                    Button negativeButton = alertDialogDeferral.getButton(AlertDialog.BUTTON_NEGATIVE);
                    negativeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            smDeferral.setChecked(false);
                            smDeferral.setEnabled(true);

                            if(alertDialogDeferral.isShowing())
                                alertDialogDeferral.dismiss();
                        }
                    });

                    Button positiveButton = alertDialogDeferral.getButton(AlertDialog.BUTTON_POSITIVE);
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (seekBar.getProgress() == 0) {
                                tvError.setVisibility( View.VISIBLE );
                                return;
                            }

                            ConfirmDeferralTime(seekBar.getProgress(), deferralTimeValue.getText().toString(), tvHours.getText().toString(), tsCurrentTime, getString(R.string.deferral_shift_1), getString(R.string.text_remark_deferral_shift, String.valueOf(1)));

                        }
                    });
                }
            });
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowOffDutyTimeDeferredAlberta: ", e.getMessage());
        }
    }

    /**
     * Hides the collapsed deferral tab only if it is visible.
     */
    public void CloseDeferralViewCollapse() {
        if(viewTimeDeferredCollapse.getVisibility() == View.VISIBLE)
            viewTimeDeferredCollapse.setVisibility(View.GONE);
    }

    /**
     * Launches VsChangeStatusActivity through the result launcher, so its result updates this
     * screen; the host activity is cast to OnCertifyLogsListener and has to implement it.
     */
    public void openChangeStatusActivityForResult() {
        new VsChangeStatusActivity().setCertifyLogsListener((OnCertifyLogsListener) activity);
        ChangeStatusActivityResultLauncher.launch(new Intent(activity, VsChangeStatusActivity.class));
        activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    /**
     * Reloads the screen by running the whole onResume sequence again.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.S)
    public void refreshPage() {
        onResume();
    }

    /**
     * Opens the odometer dialog when an ECM odometer value above 0 arrives while the vehicle is
     * not moving and no odometer dialog is showing, so repeated readings do not stack dialogs.
     */
    @Override
    public void OnECMOdometerChange(ECMDoubleValue value) {
        if((Objects.isNull(alertDialogOdometer) || !alertDialogOdometer.isShowing())&& ( !Utils.isVehicleInMotion(VsMainActivity.activeDriver, lastDuty) &&  Objects.nonNull(value) &&  value.getValue() > 0.00)){
            ShowLocationOdometer();
        }
    }

}
