/*
 * Shows the active driver's hours-of-service status: driving, shift and cycle limits, the time
 * used and left against each, the next possible violation, and the time spent in the current duty
 * status. onCreate runs Init, LoadingUI and LoadingEvents in that order. After that,
 * UpdateRemainingTimes redraws the screen on the UI thread and mirrors the same figures into the
 * singleton's widget status. The UpdateUI runnable repeats this every refreshTime milliseconds
 * from the moment the activity resumes until it pauses. A separate dialog builds a cycle recap
 * from the accumulator loaded once in Init.
 */
package helios.hos.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import apollo.hos.R;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.currentStatus.CurrentStatusManager;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.rulesets.canada.DayEventManagerCanada;
import bussinessLogic.violations.ViolationFactory;
import bussinessLogic.violations.ViolationManager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Violation;
import modelClasses.event.Event;

import utils.LocaleManager;
import utils.MySingleton;
import utils.Utils;

import utilsGraph.TimeFormatter;

public class VsTimeRemainingActivity extends AppCompatActivity {
    private static final String TAG = VsTimeRemainingActivity.class.getSimpleName();
    private Handler handler;
    /**
     * Refresh period in milliseconds: 60 * 1000 = 60,000, so the screen is recomputed once a
     * minute.
     */
    private int refreshTime = 60 * 1000;
    private Driver activeDriver, coDriver;
    private DriverAcum activeDriverAcum;
    private List<Driver> drivers;
    /**
     * Once this is non-null it is never reloaded by this class, so every refresh measures from the
     * same duty event for the life of the activity.
     */
    private Event lastDuty;
    private TimeFormatter timeFormatter = new TimeFormatter();
    private boolean resetShift;
    private MaterialTextView mtvPossibleViolationLabel, mtvPossibleViolation, mtvViolationTimeRemaining, mtvTimeInCurrentStatus,
            mtvCycleHeader, mtvDriveAmount, mtvShiftAmount, mtvCycleAmount, mtvDriveUsed, mtvShiftUsed, mtvCycleUsed,
            mtvDriveRemaining, mtvShiftRemaining, mtvCycleRemaining;
    private MaterialButton mbBackToHome, mbViewRecap;

    /**
     * Taken from the launching intent; it defaults to false when the extra is absent. Only
     * Canadian rule sets consult it.
     */
    private boolean deferralIsChecked;
    /**
     * May be null when the intent carries no such extra. Only the exact value "NORMAL_COND"
     * changes the calculation.
     */
    private String advCond;

    /**
     * Reposts itself after each run, so one post starts a chain that lasts until removeCallbacks
     * is called in onPause or StartUIHandler.
     */
    private Runnable UpdateUI = new Runnable() {
        public void run() {
            try {
                // The worker thread only hands the work back through runOnUiThread inside
                // UpdateRemainingTimes, so every view update still happens on the main thread.
                new Thread(() -> UpdateRemainingTimes()).start();

                // every 60 seconds refresh data.
                if (handler != null)
                    handler.postDelayed(this, refreshTime);
            } catch (Exception ex) {
                utils.Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateUI: ", ex.getMessage());
            }
        }
    };

    /**
     * Reads the intent flags and loads the driver data the other methods depend on. It must run
     * before LoadingUI, because that method reads activeDriver to decide whether the cycle column
     * is shown.
     */
    private void Init() {
        Intent intent = getIntent();
        deferralIsChecked = intent.getBooleanExtra("DEFERRAL_IS_CHECKED", false);
        advCond = intent.getStringExtra("ADV_COND");

        activeDriver = MySingleton.getInstance().getActiveDriver();

        // With no active driver, every field below stays null, and UpdateRemainingTimes then
        // changes nothing.
        if (activeDriver != null) {
            try {
                activeDriverAcum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());
                lastDuty = EventBL.GetLastActiveDutyStatus(activeDriver, true);
                drivers = DriverBL.GetDrivers();
                coDriver = MySingleton.getInstance().getCoDriver();
            } catch (Exception ec) {
                utils.Utils.SendErrorToFirebaseCrashlytics(TAG + ".Init: ", ec.getMessage());
            }
        }
    }

    /**
     * Draws the figures once right away, so the screen is not blank for the first minute, then
     * starts the periodic refresh and wires up the two buttons.
     */
    private void LoadingEvents() {
        UpdateRemainingTimes();
        StartUIHandler();
        // Action of the back button
        mbBackToHome.setOnClickListener(view -> {
            onBackPressed();
        });

        // Action of the View Recap button
        mbViewRecap.setOnClickListener(view -> {
            showAlertDialogCycleRecap();
        });
    }

    /**
     * Binds all the views before any method writes to them. The cycle column is hidden for Mexican
     * rule sets, and UpdateRemainingTimes applies the same choice again on every pass.
     */
    private void LoadingUI() {
        mtvPossibleViolationLabel = findViewById(R.id.mtvPossibleViolationLabel);
        mtvPossibleViolation = findViewById(R.id.mtvPossibleViolation);
        mtvViolationTimeRemaining = findViewById(R.id.mtvViolationTimeRemaining);
        mtvTimeInCurrentStatus = findViewById(R.id.mtvTimeInCurrentStatus);
        mtvCycleHeader = findViewById(R.id.mtvCycleHeader);
        mtvDriveAmount = findViewById(R.id.mtvDriveAmount);
        mtvShiftAmount = findViewById(R.id.mtvShiftAmount);
        mtvCycleAmount = findViewById(R.id.mtvCycleAmount);
        mtvDriveUsed = findViewById(R.id.mtvDriveUsed);
        mtvShiftUsed = findViewById(R.id.mtvShiftUsed);
        mtvCycleUsed = findViewById(R.id.mtvCycleUsed);
        mtvDriveRemaining = findViewById(R.id.mtvDriveRemaining);
        mtvShiftRemaining = findViewById(R.id.mtvShiftRemaining);
        mtvCycleRemaining = findViewById(R.id.mtvCycleRemaining);
        mbBackToHome = findViewById(R.id.mbBackToHome);
        mbViewRecap = findViewById(R.id.mbViewRecap);
        if (activeDriver != null && Utils.isMexico(activeDriver.getRuleSet())) {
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
    }

    /**
     * Cancels any chain still pending on the old handler before creating a new one. This matters
     * because onCreate and onResume both call this method, and without the cancel two refresh
     * loops would run at once.
     */
    private void StartUIHandler() {
        try {
            if (handler != null) {
                handler.removeCallbacks(UpdateUI);
            }
            // The no-argument Handler binds to the looper of the calling thread, which here is the
            // main thread, because the caller is onCreate or onResume.
            handler = new Handler();
            handler.postDelayed(UpdateUI, refreshTime);
        } catch (Exception e) {
        }
    }

    /**
     * Recomputes every limit, used amount and remainder, then writes them to the views and the
     * widget status. The whole body is posted to the UI thread, so it is safe to call from the
     * UpdateUI worker thread.
     */
    private void UpdateRemainingTimes() {
        try {
            runOnUiThread(() -> {
                long currentTimestamp = System.currentTimeMillis() / 1000; // Seconds elapsed from 1/1/1970
                if (activeDriver != null) {
                    // Fallback lookup by driver id, used only when Init found no last duty status.
                    if (lastDuty == null) {
                        lastDuty = EventBL.GetLastActiveDutyStatusChangeWithDriver(activeDriver.getHosDriverId());
                    }
                    // The accumulator is fetched fresh on each pass, unlike activeDriverAcum,
                    // which the recap dialog uses.
                    DriverAcum dailyStatus = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());
                    int ruleSetApplied = activeDriver.getRuleSet();

                    // Deferral day 1 rolls over to day 2 once 24 * 60 * 60 = 86,400 seconds have
                    // passed since the deferral timestamp. Example: deferral at t = 1,000 and now
                    // = 87,400 gives a delta of 86,400, so the rollover applies and the day start
                    // is recalculated.
                    if (dailyStatus != null && Utils.isCanada(ruleSetApplied)
                            && deferralIsChecked) {
                        if (dailyStatus.getDeferralDay() == 1) {
                            // current day 1 deferral
                            long deferralTimestamp = dailyStatus.getDeferralTimestamp();
                            long deltaTimestamp = currentTimestamp - deferralTimestamp;
                            if (deltaTimestamp >= 24 * 60 * 60) {
                                long dayStartTimeStamp = DayEventManagerCanada.GetDayStartTime(dailyStatus.getDayStartTimestamp(), currentTimestamp);
                                dailyStatus.setDeferralDay(2);
                                dailyStatus.setDayStartTimestamp(dayStartTimeStamp);
                            }
                        }
                    }

                    // A synthetic OFF event stamped now, with header id 0, marks the end of the
                    // span for which exemptions are totalled against lastDuty.
                    Event tempNewDuty = new Event();
                    tempNewDuty.setTimestamp(System.currentTimeMillis() / 1000);
                    tempNewDuty.setHosHeaderId(0);
                    tempNewDuty.setNewDriverStatus("OFF");
                    double totalExemptions = EventBL.GetAmountExemption(lastDuty, tempNewDuty, activeDriver);
                    // The shift limits count adverse conditions only when the rule set allows them
                    // and the driver's adverse-conditions value is at least 1. The driving limit
                    // also takes the short-haul flag when it equals 1.
                    boolean useAdverseCondition = EventManagerUtil.useAdverseCondition(activeDriver.getRuleSet());
                    int onDutyCycleHoursAmount = EventManagerUtil.getOnDutyCycleHoursAmount(ruleSetApplied, activeDriver.getJurisdictionCode());
                    int onDutyShiftHoursAmount = EventManagerUtil.getOnDutyShiftHoursAmount(ruleSetApplied,
                            activeDriver.getJurisdictionCode(),
                            useAdverseCondition && activeDriver.getAdverseConditions() >= 1,
                            activeDriver.getShortHaulEnabled() == 1);
                    int drivingShiftHoursAmount = EventManagerUtil.getDrivingShiftHoursAmount(ruleSetApplied,
                            activeDriver.getJurisdictionCode(),
                            useAdverseCondition && activeDriver.getAdverseConditions() >= 1);

                    String textPossibleViolation = "";
                    String textViolationTimeRemaining = "";
                    String timeInStatus = "";
                    // Limits, violations and time in status are only set when both the accumulator
                    // and the last duty event exist. Otherwise the texts stay empty and the
                    // violation views are hidden below.
                    if (dailyStatus != null && lastDuty != null) {
                        resetShift = false;

                        // These daily limits test adverse conditions directly, without the
                        // useAdverseCondition check applied to the shift limits above. The daily
                        // driving limit also depends on the current deferral day.
                        int drivingDailyHoursAmount = EventManagerUtil.getDrivingDailyHoursAmount(ruleSetApplied,
                                activeDriver.getJurisdictionCode(),
                                dailyStatus.getDeferralDay(),
                                activeDriver.getAdverseConditions() >= 1);
                        int onDutyDailyHoursAmount = EventManagerUtil.getOnDutyDailyHoursAmount(ruleSetApplied,
                                activeDriver.getJurisdictionCode(),
                                activeDriver.getAdverseConditions() >= 1);

                        // "NORMAL_COND" recomputes all four shift and daily limits with adverse
                        // conditions forced to false. It overrides whatever the driver record
                        // says.
                        if (advCond != null && advCond.equals("NORMAL_COND")) {
                            drivingShiftHoursAmount = EventManagerUtil.getDrivingShiftHoursAmount(ruleSetApplied,
                                    activeDriver.getJurisdictionCode(),
                                    false);
                            onDutyShiftHoursAmount = EventManagerUtil.getOnDutyShiftHoursAmount(ruleSetApplied,
                                    activeDriver.getJurisdictionCode(),
                                    false,
                                    activeDriver.getShortHaulEnabled() == 1);
                            drivingDailyHoursAmount = EventManagerUtil.getDrivingDailyHoursAmount(ruleSetApplied,
                                    activeDriver.getJurisdictionCode(),
                                    dailyStatus.getDeferralDay(),
                                    false);
                            onDutyDailyHoursAmount = EventManagerUtil.getOnDutyDailyHoursAmount(ruleSetApplied,
                                    activeDriver.getJurisdictionCode(),
                                    false);
                        }

                        // The limit column is written here, inside the guard, so it keeps its
                        // previous text when the data is missing.
                        mtvDriveAmount.setText(timeFormatter.getFormattedValue(drivingShiftHoursAmount));
                        mtvShiftAmount.setText(timeFormatter.getFormattedValue(onDutyShiftHoursAmount));
                        mtvCycleAmount.setText(timeFormatter.getFormattedValue(onDutyCycleHoursAmount));

                        // Get possible violation
                        ViolationManager violationManager = ViolationFactory.MakeViolationManager(ruleSetApplied, activeDriver, lastDuty);

                        // The factory may return no manager for a rule set; in that case no
                        // violation is looked up and the countdown is cleared by the write after
                        // this block.
                        if (violationManager != null) {
                            Violation nextViolation = violationManager.getNextViolation(activeDriver,
                                    lastDuty,
                                    dailyStatus,
                                    ruleSetApplied,
                                    drivingShiftHoursAmount,
                                    onDutyShiftHoursAmount,
                                    onDutyCycleHoursAmount,
                                    drivingDailyHoursAmount,
                                    onDutyDailyHoursAmount,
                                    totalExemptions);

                            // Only a violation still in the future is shown, as the time between
                            // now and its timestamp, with "h " and "m" as unit labels.
                            if (nextViolation != null && nextViolation.getViolationTimestamp() > currentTimestamp) {
                                textViolationTimeRemaining = utils.Utils.FormatDateToString(nextViolation.getViolationTimestamp(), currentTimestamp, "h ", "m");
                                mtvViolationTimeRemaining.setText(textViolationTimeRemaining);
                                // A violation code of -1 keeps the countdown but leaves the
                                // violation name empty, which hides the possible-violation label
                                // further down.
                                if (nextViolation.getViolationCode() != -1) {
                                    textPossibleViolation = nextViolation.getViolation();
                                }
                            }
                        }
                        // Writes the countdown again, so an empty string clears a countdown left
                        // over from an earlier refresh.
                        mtvViolationTimeRemaining.setText(textViolationTimeRemaining);

                        // Time spent in the current duty status
                        long statusTime = currentTimestamp - lastDuty.getTimestamp();

                        // Elapsed seconds divided by 3,600 give hours. Time in status is only
                        // formatted below 400,000 hours; otherwise it stays an empty string.
                        if (((double) statusTime) / 3600.0 < 400000) {
                            timeInStatus = utils.Utils.FormatSecondToString(statusTime);
                        }
                    }

                    // Driving time used is computed for every rule set. The Mexican branch and the
                    // other branch differ only in how shift and cycle time are obtained.
                    double currentDriveShift = CurrentStatusManager.GetDrivingShift(dailyStatus, lastDuty, ruleSetApplied, activeDriver, totalExemptions);
                    // For Mexican rule sets, the shift column shows hours since the last break
                    // against a fixed displayed amount of 5. The remaining shift time is still
                    // computed from onDutyShiftHoursAmount, and the cycle column is hidden.
                    if (Utils.isMexico(ruleSetApplied)) {
                        double currentShift = CurrentStatusManager.GetHoursSinceBreak(activeDriver, dailyStatus, lastDuty, totalExemptions);

                        mtvShiftAmount.setText(timeFormatter.getFormattedValue(5F));
                        mtvDriveUsed.setText(timeFormatter.getFormattedValue((float) currentDriveShift));
                        mtvShiftUsed.setText(timeFormatter.getFormattedValue((float) currentShift));
                        mtvCycleHeader.setVisibility(View.GONE);
                        mtvCycleAmount.setVisibility(View.GONE);
                        mtvCycleUsed.setVisibility(View.GONE);
                        mtvCycleRemaining.setVisibility(View.GONE);

                        double remainingTimeDrivingD = (double) drivingShiftHoursAmount - currentDriveShift;
                        // Negative remainders clamp to 0, and the fraction is kept, so 2.25
                        // stays 2.25.
                        float remainingTimeDriving = (remainingTimeDrivingD <= 0) ? 0 : (float) remainingTimeDrivingD;

                        double remainingTimeShiftD = (double) onDutyShiftHoursAmount - currentShift;
                        float remainingTimeShift = (remainingTimeShiftD <= 0) ? 0 : (float) remainingTimeShiftD;

                        mtvDriveRemaining.setText(timeFormatter.getFormattedValue(remainingTimeDriving));
                        mtvShiftRemaining.setText(timeFormatter.getFormattedValue(remainingTimeShift));

                        // The widget gets the same figures, with both the cycle amount and the
                        // cycle limit set to zero.
                        MySingleton.getInstance().getWidgetStatus().setCurrentAmountDriving(currentDriveShift);
                        MySingleton.getInstance().getWidgetStatus().setCurrentAmountShift(currentShift);
                        MySingleton.getInstance().getWidgetStatus().setCurrentAmountCycle(0.0);
                        MySingleton.getInstance().getWidgetStatus().setDrivingShiftHoursAmount(drivingShiftHoursAmount);
                        MySingleton.getInstance().getWidgetStatus().setOnDutyShiftHoursAmount(onDutyShiftHoursAmount);
                        MySingleton.getInstance().getWidgetStatus().setCycleHoursAmount(0);
                    } else {
                        // For all other rule sets, shift and cycle use on-duty totals. Each
                        // remainder is clamped at zero, so 70 - 72.5 = -2.5 is shown as 0.
                        double currentShift = CurrentStatusManager.GetOnDutyShift(dailyStatus, lastDuty, ruleSetApplied, activeDriver, totalExemptions);
                        double currentCycle = CurrentStatusManager.GetOnDutyCycle(dailyStatus, lastDuty, ruleSetApplied, activeDriver, totalExemptions);

                        mtvDriveUsed.setText(timeFormatter.getFormattedValue((float) currentDriveShift));
                        mtvShiftUsed.setText(timeFormatter.getFormattedValue((float) currentShift));
                        mtvCycleUsed.setText(timeFormatter.getFormattedValue((float) currentCycle));

                        double remainingTimeDrivingD = (double) drivingShiftHoursAmount - currentDriveShift;
                        float remainingTimeDriving = (remainingTimeDrivingD <= 0) ? 0 : (float) remainingTimeDrivingD;

                        double remainingTimeShiftD = (double) onDutyShiftHoursAmount - currentShift;
                        float remainingTimeShift = (remainingTimeShiftD <= 0) ? 0 : (float) remainingTimeShiftD;

                        double remainingTimeCycleD = (double) onDutyCycleHoursAmount - currentCycle;
                        float remainingTimeCycle = (remainingTimeCycleD <= 0) ? 0 : (float) remainingTimeCycleD;

                        mtvDriveRemaining.setText(timeFormatter.getFormattedValue(remainingTimeDriving));
                        mtvShiftRemaining.setText(timeFormatter.getFormattedValue(remainingTimeShift));
                        mtvCycleRemaining.setText(timeFormatter.getFormattedValue(remainingTimeCycle));

                        // Visibility is reset on every pass, so a rule-set change between
                        // refreshes shows or hides the cycle column correctly.
                        mtvCycleHeader.setVisibility(View.VISIBLE);
                        mtvCycleAmount.setVisibility(View.VISIBLE);
                        mtvCycleUsed.setVisibility(View.VISIBLE);
                        mtvCycleRemaining.setVisibility(View.VISIBLE);

                        // The widget status receives exactly the values shown on screen, including
                        // the three limits.
                        MySingleton.getInstance().getWidgetStatus().setCurrentAmountDriving(currentDriveShift);
                        MySingleton.getInstance().getWidgetStatus().setCurrentAmountShift(currentShift);
                        MySingleton.getInstance().getWidgetStatus().setCurrentAmountCycle(currentCycle);
                        MySingleton.getInstance().getWidgetStatus().setDrivingShiftHoursAmount(drivingShiftHoursAmount);
                        MySingleton.getInstance().getWidgetStatus().setOnDutyShiftHoursAmount(onDutyShiftHoursAmount);
                        MySingleton.getInstance().getWidgetStatus().setCycleHoursAmount(onDutyCycleHoursAmount);
                    }

                    // The label and the violation text are shown or hidden together, depending on
                    // whether a violation name was found in this pass.
                    if (!textPossibleViolation.isEmpty()) {
                        mtvPossibleViolation.setText(textPossibleViolation);
                        mtvPossibleViolationLabel.setVisibility(View.VISIBLE);
                        mtvPossibleViolation.setVisibility(View.VISIBLE);
                    } else {
                        mtvPossibleViolationLabel.setVisibility(View.GONE);
                        mtvPossibleViolation.setVisibility(View.GONE);
                    }

                    // The widget's next-violation and time-in-status fields are overwritten even
                    // when empty, so stale values do not survive a pass that found nothing.
                    MySingleton.getInstance().getWidgetStatus().setNextViolation(textPossibleViolation);
                    setMtvTimeInCurrentStatus(timeInStatus);
                    MySingleton.getInstance().getWidgetStatus().setTimeStatus(timeInStatus);
                    MySingleton.getInstance().getWidgetStatus().setUserName(activeDriver.getHosUserName());
                }
            });
        } catch (Exception ex) {
            utils.Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateRemainingTimes: ", ex.getMessage());
        }
    }

    /**
     * Appends the localized name of lastDuty's status to the formatted time. Status codes not
     * listed leave the view's previous text unchanged.
     */
    @SuppressLint("SetTextI18n")
    private void setMtvTimeInCurrentStatus(String timeInString) {
        switch (EventBL.GetNewDutyStatus(lastDuty)) {
            case "ON":
                mtvTimeInCurrentStatus.setText(timeInString + " " + getString(R.string.on_duty));
                break;
            case "OFF":
                mtvTimeInCurrentStatus.setText(timeInString + " " + getString(R.string.off_duty));
                break;
            case "YM":
                mtvTimeInCurrentStatus.setText(timeInString + " " + getString(R.string.yard_moves));
                break;
            case "PU":
                mtvTimeInCurrentStatus.setText(timeInString + " " + getString(R.string.personal_use));
                break;
            case "SB":
                mtvTimeInCurrentStatus.setText(timeInString + " " + getString(R.string.sleeper));
                break;
            case "PS":
                mtvTimeInCurrentStatus.setText(timeInString + " " + getString(R.string.passenger));
                break;
            case "D":
                mtvTimeInCurrentStatus.setText(timeInString + " " + getString(R.string.driving));
                break;
            case "ON-WT":
                mtvTimeInCurrentStatus.setText(timeInString + " " + getString(R.string.waiting_time));
                break;
            default:
                break;
        }
    }

    /**
     * On the first launch, this repeats the draw and handler start already done in onCreate.
     * StartUIHandler's cancel keeps this to a single loop.
     */
    @Override
    public void onResume() {
        super.onResume();
        UpdateRemainingTimes();
        StartUIHandler();
    }

    /**
     * Stops the self-reposting loop while the screen is not visible; onResume restarts it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            handler.removeCallbacks(UpdateUI);
        }
    }

    /**
     * Init, LoadingUI and LoadingEvents must run in this order: data first, then views, then the
     * first draw and the listeners that use both.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vs_time_remaining);
        // Enables the up arrow, which onOptionsItemSelected routes to the same back handling as
        // the button.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        Init();
        LoadingUI();
        LoadingEvents();
    }

    /**
     * Wraps the base context with the stored locale, so every getString call on this screen
     * resolves in the chosen language.
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    /**
     * The home arrow goes through onBackPressed, so it gets the same slide-out animation as the
     * back button. The superclass result is still returned.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Finishes the activity and plays a left-in, right-out transition in place of the default one.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    /**
     * This method shows the alert dialog for cycle recap
     */
    public void showAlertDialogCycleRecap() {
        // The dialog body is filled before create, so the text is already in place when the dialog
        // appears.
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog);

        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_vs_cycle_recap, null);
        alertDialog.setView(dialogView);
        // Because the dialog is not cancelable, only the mbBack button closes it.
        alertDialog.setCancelable(false);

        MaterialTextView mtvCycleRecap = dialogView.findViewById(R.id.mtvCycleRecap);

        MaterialButton mbBack = dialogView.findViewById(R.id.mbBack);

        // load recap info and set recap body
        try {
            // Without an accumulator from Init, the recap view keeps the text from its layout.
            if (activeDriverAcum != null) {
                boolean resetCycle = false;
                // A cycle reset is assumed when the driver is OFF or SB and the hours since that
                // event reach the rule set's reset hours. A reset value of zero or less never
                // counts.
                if ("OFF".equals(EventBL.GetNewDutyStatus(lastDuty)) || "SB".equals(EventBL.GetNewDutyStatus(lastDuty))) {
                    // The seconds are divided as longs before being stored in a double, so the
                    // hours are whole. Example: 9,000 seconds gives 2, not 2.5.
                    double currentDutyTime = (System.currentTimeMillis() / 1000 - lastDuty.getTimestamp()) / 3600;
                    int resetHours = EventManagerUtil.getCycleResetHours(activeDriver.getRuleSet(), activeDriverAcum);
                    if (resetHours > 0 && currentDutyTime >= resetHours) {
                        mtvCycleRecap.setText(getString(R.string.no_recap));
                        resetCycle = true;
                    }
                }

                if (!resetCycle) {
                    // The cycle end is the start plus cycleDays * 86,400 seconds; for 7 days that
                    // is 604,800. The consolidated day is the on-duty total counted from the start
                    // minus the total counted from one day later. Example: 60 - 50 = 10 hours,
                    // capped at 24.
                    long elapseTheStartCycle = activeDriverAcum.getCycleStartTimestamp();
                    long cycleStartTimestamp = elapseTheStartCycle;
                    int cycleDays = EventManagerUtil.getDaysCycle(activeDriver.getRuleSet());

                    //Cycle end
                    long endCycleTimestamp = cycleStartTimestamp + (cycleDays * 24 * 3600);

                    //Get on duty cycle from the cycle start
                    double totalCycleT0 = EventManagerUtil.GetOnDutyCycle(activeDriver, cycleStartTimestamp, 0);

                    //Get on duty cycle from one day after the cycle start
                    double totalCycleT1 = EventManagerUtil.GetOnDutyCycle(activeDriver, cycleStartTimestamp + 24 * 3600, 0);

                    //Consolidated day
                    double totalConsolidatedDay = totalCycleT0 - totalCycleT1;

                    //Recap
                    if (totalConsolidatedDay > 24.00)
                        totalConsolidatedDay = 24.00;

                    String totalCycleConsolidated = utils.Utils.FormatTimeToString(totalConsolidatedDay);

                    // Uses a 12-hour clock with an AM/PM marker and a zone name, rendered in the
                    // driver's time zone and the app's language.
                    SimpleDateFormat curFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a (z)", new Locale(LocaleManager.getLanguage()));
                    curFormat.setTimeZone(TimeZone.getTimeZone(activeDriver.TimeZone()));

                    // Timestamps here are in seconds, so they are multiplied by 1,000 to get the
                    // milliseconds that SimpleDateFormat expects.
                    String strCycleEnd = curFormat.format(endCycleTimestamp * 1000);

                    // create the body recap message
                    String strRecap = getString(R.string.recap, totalCycleConsolidated, strCycleEnd);

                    mtvCycleRecap.setText(strRecap);
                }
            }
        } catch (Exception ex) {
            utils.Utils.SendErrorToFirebaseCrashlytics(TAG + ".showAlertDialogCycleRecap: ", ex.getMessage());
        }

        // The dialog is created before the listener is attached, because the lambda needs the
        // dialog instance to dismiss it.
        final AlertDialog dialog = alertDialog.create();

        //Back button
        mbBack.setOnClickListener(v -> dialog.dismiss());

        //Show the dialog
        dialog.show();
    }
}
