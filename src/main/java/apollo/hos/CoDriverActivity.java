/*
 * Logs in a second driver alongside the active driver held in MySingleton, then reconciles that
 * driver's logs before leaving the screen. If there is no active driver, onCreate forwards to
 * LoginActivity; otherwise it builds the form, may prefill the user name, and may submit stored
 * credentials on its own when launched with ACTION_LOGIN_CO_DRIVER. The login button checks the
 * input and runs CoDriverLoginTaskController, whose result arrives in onLogin. On success onLogin
 * can open a rule-set or jurisdiction confirmation dialog, queues document and fuel receipt
 * downloads, and reaches runDynamicAlgorithm. That method queues a violation reset and runs
 * AdjusterTaskController, and its callback onAdjustedTask picks the next screen and finishes. Each
 * login outcome is also reported through HosLinkReceiver.
 */
package apollo.hos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import bussinessLogic.DocumentBL;
import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.FuelReceiptBL;
import bussinessLogic.GeoLocationBL;
import bussinessLogic.RuleSetBL;
import bussinessLogic.TransferBL;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.gson.Gson;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateLoginTaskControl;
import interfaces.IUpdateLocationSelected;

import modelClasses.Driver;
import modelClasses.DriverConfig;
import modelClasses.Transfer;
import modelClasses.document.Document;
import modelClasses.event.Event;
import modelClasses.geolocation.GeoLocation;
import modelClasses.requests.AdjusterTaskParams;
import modelClasses.requests.DocumentUpdateRequest;
import modelClasses.requests.FuelReceiptUpdateRequest;
import modelClasses.requests.LoginRequest;
import modelClasses.responses.LoginTaskResponse;

import org.json.JSONObject;

import receivers.HosLinkReceiver;

import services.FloatingSmallViewService;

import tasks.AdjusterTaskController;
import tasks.CoDriverLoginTaskController;

import utils.AlertDialogsUtils;
import utils.Core;
import utils.MySingleton;
import utils.Utils;

import webServices.WebServiceControl;

/**
 * Receives three kinds of callback: the login task result (onLogin), the location picker result
 * (OnLocationSelected, CancelLocationSelected) and the adjuster task completion (onAdjustedTask).
 */
public class CoDriverActivity extends AppCompatActivity implements IDelegateLoginTaskControl, IUpdateLocationSelected,
        IDelegateAdjusterTaskControl {

    private Button btnLogin;

    private TextView tvLoginError;
    private TextView btnChangePassword;

    /**
     * Passed as the request type into every LoginRequest this screen builds.
     */
    private final static int LOGIN_REQUEST = 0x002;

    private EditText etUserName;
    private EditText etPassword;

    /**
     * Driver already signed in, read once in onCreate; its user name is rejected as a second
     * login.
     */
    private Driver activeDriver;

    private CoDriverLoginTaskController loginTaskController;

    /**
     * Set in onLogin when the login succeeds with a driver, and read later in onAdjustedTask to
     * route the next screen.
     */
    private Driver coDriver;

    /**
     * Kept as a field so OnLocationSelected can write the picked place into it; it stays null
     * until ConfirmChangeCycle has built the dialog.
     */
    private EditText etLocation;
    /**
     * True only when the screen was opened with ACTION_LOGIN_CO_DRIVER; onAdjustedTask then opens
     * PrincipalActivity instead of just finishing.
     */
    private boolean isLoginAutomatic = false;

    /**
     * Shows a non-cancelable dialog with the limits of the new rule set and asks the user to
     * accept or reject it. Both buttons, and any exception, end in runDynamicAlgorithm, so onLogin
     * skips its own call while this dialog is in charge. The activeDriver parameter hides the
     * field of the same name: onLogin passes the newly logged-in driver here, not the driver
     * already signed in.
     */
    private void ConfirmChangeCycle(final DriverConfig driverConfig, final Driver activeDriver) {
        try {
            // Creating the view for the main alert
            LayoutInflater layoutInflater =
                    (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = layoutInflater.inflate(R.layout.custom_cycle_change,
                    null, false);

            LinearLayout llCycleChange = dialogView.findViewById(R.id.llCycleChange);
            TextView tvCycleChange = dialogView.findViewById(R.id.tvCycleChange);

            LinearLayout llJurisdictionChange = dialogView.findViewById(R.id.llJurisdictionChange);

            LinearLayout llLocationTitle = dialogView.findViewById(R.id.llLocationTitle);
            LinearLayout llLocation = dialogView.findViewById(R.id.llLocation);
            LinearLayout llCycleDonat = dialogView.findViewById(R.id.llCycleDonat);
            etLocation = dialogView.findViewById(R.id.etLocation);
            ImageView ivSearchLocation = dialogView.findViewById(R.id.ivSearchLocation);

            Button btnReject = dialogView.findViewById(R.id.btnBack);
            btnReject.setText(getString(R.string.reject));
            Button btnSave = dialogView.findViewById(R.id.btnSave);
            btnSave.setText(getString(R.string.accept));

            TextView tvJurisdictionChange = dialogView.findViewById(R.id.tvJurisdictionChange);

            TextView tvDriving = dialogView.findViewById(R.id.tvDriving);

            TextView tvOn = dialogView.findViewById(R.id.tvOn);
            TextView tvCycle = dialogView.findViewById(R.id.tvCycle);
            TextView tvError = dialogView.findViewById(R.id.tvError);
            tvError.setText("");

            int ruleSet = driverConfig.getNewRuleSet();

            // All three limits use the new rule set and new jurisdiction; on-duty shift hours also
            // depend on whether this driver has short haul enabled (value 1).
            int driving = EventManagerUtil.getDrivingShiftHoursAmount(ruleSet, driverConfig.getNewJurisdiction(),
                    false);
            int onShift = EventManagerUtil.getOnDutyShiftHoursAmount(driverConfig.getNewRuleSet(), driverConfig.getNewJurisdiction(),
                    false, activeDriver.getShortHaulEnabled() == 1);
            int onCycle = EventManagerUtil.getOnDutyCycleHoursAmount(driverConfig.getNewRuleSet(), driverConfig.getNewJurisdiction());

            // Each limit is shown as hours, e.g. a driving amount of 13 becomes "13H".
            tvDriving.setText(String.format("%sH", String.valueOf(driving)));
            tvOn.setText(String.format("%sH", String.valueOf(onShift)));
            tvCycle.setText(String.format("%sH", String.valueOf(onCycle)));

            if (driverConfig.changeRuleSet()) {
                llCycleChange.setVisibility(View.VISIBLE);
                tvCycleChange.setText(getString(R.string.confirm_changes_cycle_set,
                        RuleSetBL.getRuleSetName(driverConfig.getNewRuleSet()).getRulesetName()));
                // For Oilfield Canada rule sets the llCycleDonat section is hidden even though the
                // cycle change block is shown.
                if (Utils.isOilfieldCanada(driverConfig.getNewRuleSet()) ) {
                    llCycleDonat.setVisibility(View.GONE);
                }
            } else {
                llCycleChange.setVisibility(View.GONE);
            }

            boolean showLocation;

            if (driverConfig.changeJurisdiction()) {
                llJurisdictionChange.setVisibility(View.VISIBLE);
                tvJurisdictionChange.setText(getString(R.string.confirm_changes_jurisdiction,
                        Core.JurisdictionCoordinates.getJurisdictionByCode(
                                driverConfig.getNewJurisdiction()
                        ).getValue()));
            } else {
                llJurisdictionChange.setVisibility(View.GONE);
            }

            // The location entry appears only when Utils.getGeoLocation() returns an empty string;
            // in that case Save requires a typed or picked location.
            showLocation = Utils.getGeoLocation().length() == 0;

            if (showLocation) {
                etLocation.setVisibility(View.VISIBLE);
                llLocationTitle.setVisibility(View.VISIBLE);
            } else {
                etLocation.setVisibility(View.GONE);
                llLocationTitle.setVisibility(View.GONE);
            }

            // The llLocation row uses the same flag, so title, field and row are shown or hidden
            // together.
            llLocation.setVisibility(showLocation ? View.VISIBLE : View.GONE);

            if (showLocation) {
                // Free typing is allowed only when no stored geolocations exist for the country of
                // the new rule set; e.g. with 0 stored the field is editable, with 12 stored it is
                // disabled and the search icon is the only way to fill it.
                String countryCode = Core.CountryCode.getCountryCodeByRuleSetId(driverConfig.getNewRuleSet()).getValue();
                int count = GeoLocationBL.CountGeoLocationsByCountryCode(countryCode);
                etLocation.setEnabled(count == 0);
                ivSearchLocation.setVisibility(View.VISIBLE);
            }

            etLocation.clearFocus();
            // The search icon clears any field error, shows a loading dialog and opens the
            // location picker; the picker answers through OnLocationSelected or
            // CancelLocationSelected, and both hide that loading dialog.
            ivSearchLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    etLocation.setError(null);
                    etLocation.clearFocus();

                    AlertDialogsUtils.ShowLoadingDialog(
                            CoDriverActivity.this,
                            getString(R.string.text_loading_geolocations),
                            false
                    );

                    Utils.ShowLocationAlert(
                            getString(R.string.text_hin_search_location),
                            "",
                            0,
                            0,
                            activeDriver,
                            CoDriverActivity.this,
                            CoDriverActivity.this
                    );
                }
            });

            // Not cancelable, so the dialog closes only through Reject or Accept, and each of them
            // leads to runDynamicAlgorithm.
            final AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setView(dialogView)
                    .setTitle(getString(R.string.confirm_carrier_edit_changes_rule_set))
                    .setCancelable(false)
                    .create();

            btnReject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rejecting records the refusal of the rule-set change, but a pending
                    // jurisdiction change is still written with the current geolocation.
                    EventBL.RejectChangeCycle(activeDriver, driverConfig, false);

                    if (driverConfig.changeJurisdiction()) {
                        //Create change jurisdiction event
                        EventBL.CreateChangeJurisdiction(driverConfig, Utils.getGeoLocation());
                    }

                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }

                    runDynamicAlgorithm(activeDriver);
                }
            });

            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Defaults to the device geolocation; it is replaced by the typed text only
                    // when the location entry is shown.
                    String location = Utils.getGeoLocation();
                    boolean error = false;

                    if (showLocation) {
                        // The minimum is checked on trimmed text and the maximum on raw text; e.g.
                        // "  ab  " trims to 2 characters and fails, while 61 characters fails the
                        // upper bound.
                        error = etLocation.getText().toString().trim().length() < 5
                                || etLocation.getText().toString().length() > 60;

                        if (error) {
                            String sNf = getString(
                                    R.string.field_between,
                                    5,
                                    60
                            );
                            etLocation.setError(sNf);
                        }
                    }

                    if (!error) {
                        boolean acceptChanges = true;

                        if (showLocation) {
                            location = etLocation.getText().toString().trim();
                        }

                        // Only when the configuration reports a cycle change is the change
                        // validated, against the driver's last active duty status and the chosen
                        // location.
                        if (driverConfig.changeCycle()) {
                            Event lastCycleChange = EventBL.GetLastActiveDutyStatusWithDriver(activeDriver.getHosDriverId());
                            boolean validAcceptChanges = EventBL.ValidateChangeCycle(
                                    activeDriver,
                                    driverConfig,
                                    false,
                                    lastCycleChange,
                                    location
                            );

                            if (validAcceptChanges) {
                                acceptChanges = true;
                            } else {
                                acceptChanges = false;
                                tvError.setText(getString(R.string.text_change_cycle_error));
                                btnSave.setEnabled(false);
                            }
                        }

                        if (acceptChanges) {
                            // The jurisdiction event is written only after any cycle validation
                            // has passed, using the typed location when the entry was shown.
                            if (driverConfig.changeJurisdiction()) {
                                //Create change jurisdiction event
                                EventBL.CreateChangeJurisdiction(driverConfig, location);
                            }

                            if (alertDialog != null && alertDialog.isShowing()) {
                                alertDialog.dismiss();
                            }

                            runDynamicAlgorithm(activeDriver);
                        }
                    }
                }
            });

            alertDialog.show();
        } catch (Exception e) {
            // If the dialog cannot be built, the error is reported and the log update still runs,
            // so the login flow does not stall.
            Utils.SendErrorToFirebaseCrashlytics("CoDriverActivity.ConfirmChangeCycle: ", e.getMessage());
            runDynamicAlgorithm(activeDriver);
        }
    }

    /**
     * Initializes UI elements
     */
    private void LoadingUI() {
        btnLogin = findViewById(R.id.btnLogin);

        tvLoginError = findViewById(R.id.tvLoginError);

        etUserName = findViewById(R.id.etUser);
        etPassword = findViewById(R.id.etPass);

        btnChangePassword = findViewById(R.id.btnChangePassword);

        TextView tvVersion = findViewById(R.id.tv_app_version);
        // Shows the version string prefixed with "Version ".
        tvVersion.setText(String.format("%s%s", "Version ", Utils.GetVersionName()));
    }

    /**
     * Sets the click listeners of the login and change password buttons
     */
    private void LoadingEvent() {
        // Checks the input locally before launching the login task; any local failure sets error
        // to a string resource id.
        btnLogin.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                tvLoginError.setText("");
                int error = 0;

                // Emptiness is tested without trimming, so fields holding only spaces pass this
                // check.
                if (etUserName.getText().toString().length() != 0 && etPassword.getText().toString().length() != 0) {
                    // Check if the person login is the same that the active driver
                    if (etUserName.getText().toString().equals(activeDriver.getHosUserName())) {
                        error = R.string.driver_already_logged_in;

                        tvLoginError.setText(getString(error,
                                activeDriver.getHosUserName()));
                        tvLoginError.setTextColor(Color.RED);
                    } else {
                        if (Utils.IsOnline()) {
                            launchLoginTask(
                                    LOGIN_REQUEST,
                                    getString(R.string.authenticating));
                        } else {
                            error = R.string.no_internet;

                            tvLoginError.setText(error);
                            tvLoginError.setTextColor(Color.RED);
                        }
                    }
                } else {
                    error = R.string.fill_all_fields;

                    tvLoginError.setText(error);
                    tvLoginError.setTextColor(Color.RED);
                }

                // Only local failures are reported here, with status 0; a launched task reports
                // its outcome later from onLogin.
                if (error != 0) {
                    HosLinkReceiver.notifyResponseInLoginProcess(CoDriverActivity.this,
                            0, getString(error));
                }
            }
        });

        btnChangePassword.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(CoDriverActivity.this, ChangePasswordActivity.class));
            }
        });
    }

    /**
     * Shows a loading dialog and cancels any earlier task so only one login request is in flight;
     * onLogin receives the result and hides the dialog.
     */
    private void launchLoginTask(int typeRequest, String dialogMessage) {
        AlertDialogsUtils.ShowLoadingDialog(
                this,
                dialogMessage,
                false
        );

        if (loginTaskController != null) {
            loginTaskController.cancel();
        }

        loginTaskController = new CoDriverLoginTaskController();
        loginTaskController.setListener(this);
        LoginRequest loginRequest = new LoginRequest(typeRequest, etUserName.getText().toString(),
                etPassword.getText().toString());

        loginTaskController.execute(loginRequest);
    }

    /**
     * When the intent action is ACTION_LOGIN_CO_DRIVER and extras exist, fills the "user" and
     * "password" extras (empty when absent) and runs the login click handler directly, so the same
     * checks apply. The click listener must already be set by LoadingEvent for callOnClick to do
     * anything.
     */
    private void processLoginByReceiver() {
        try {
            Intent intent = getIntent();
            if (intent != null && intent.getExtras() != null) {
                String action = intent.getAction();
                if ("ACTION_LOGIN_CO_DRIVER".equals(action)) {
                    isLoginAutomatic = true;
                    Bundle bundle = intent.getExtras();

                    String userName = bundle.getString("user", "");
                    String userPass = bundle.getString("password", "");

                    etUserName.setText(userName);
                    etPassword.setText(userPass);

                    btnLogin.callOnClick();
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("CoDriverActivity.processLoginByReceiver: ", e.getMessage());
        }
    }

    @Override
    public void CancelLocationSelected() {
        CloseGeolocationDialog();
    }

    public void CloseGeolocationDialog() {
        try {
            AlertDialogsUtils.HideLoadingDialog(this);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("CoDriverActivity.CloseGeolocationDialog: ", e.getMessage());
        }
    }

    /**
     * The field is null when the confirmation dialog was never built, so the picked place is
     * dropped in that case.
     */
    @Override
    public void OnLocationSelected(GeoLocation geoLocation) {
        CloseGeolocationDialog();

        if (geoLocation != null && etLocation != null) {
            etLocation.setText(geoLocation.GetDescription());
        }
    }

    /**
     * Runs when the adjuster task completes or runDynamicAlgorithm fails. It hides the loading
     * dialog and, for a logged-in driver, turns off short haul on asphalt and oversized rule sets.
     * It then opens UnidentifiedListActivity if unidentified events exist for this driver, mobile
     * id and tractor, or opens PrincipalActivity after an automatic login. The screen finishes in
     * every case.
     */
    @Override
    public void onAdjustedTask() {
        AlertDialogsUtils.HideLoadingDialog(CoDriverActivity.this);

        if (coDriver != null) {
            if (Utils.isAsphalt(coDriver.getRuleSet()) || Utils.isOversized(coDriver.getRuleSet())) {
                EventBL.EnabledShortHaulInDriver(coDriver, false);
            }

            String mobileId = MySingleton.getInstance().getMobileId();
            String vehicleID = MySingleton.getInstance().getVehicleProfile().getTractorNumber();

            if (EventBL.GetUnidentifiedEventsLogsList(coDriver.getHosDriverId(),
                    mobileId,
                    vehicleID).size() > 0) {
                Intent intent = new Intent(CoDriverActivity.this, UnidentifiedListActivity.class);
                startActivity(intent);
            } else {
                if (isLoginAutomatic) {
                    Intent intent = new Intent(CoDriverActivity.this, PrincipalActivity.class);
                    startActivity(intent);
                }
            }
        }

        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView.
        Utils.setViewAppTheme(
                this,
                R.style.AppTheme_NoActionBar,
                R.style.AppThemeDayNight_NotActionBar
        );
        super.onCreate(savedInstanceState);

        // The start-activity flag set here is cleared in onDestroy; onResume and onPause set it
        // again.
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);

        activeDriver = MySingleton.getInstance().getActiveDriver();

        // Without an active driver the task is cleared and LoginActivity opens; an automatic
        // co-driver request is forwarded as ACTION_LOGIN_DRIVER with the same extras, so those
        // credentials log in as the main driver instead.
        if (activeDriver == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            if (getIntent().getExtras() != null) {
                if ("ACTION_LOGIN_CO_DRIVER".equals(getIntent().getAction())) {
                    intent.setAction("ACTION_LOGIN_DRIVER");
                    intent.putExtras(getIntent().getExtras());
                }
            }

            startActivity(intent);
            finish();
        } else {
            setContentView(R.layout.activity_co_driver);

            LoadingUI();
            LoadingEvent();
            Bundle extras = getIntent().getExtras();

            // A non-empty HOSUserName extra prefills the user name field.
            if (extras != null && extras.containsKey("HOSUserName")) {
                String userName = getIntent().getStringExtra("HOSUserName");

                if (userName != null && userName.length() > 0) {
                    etUserName.setText(userName);
                }
            }

            // Runs after LoadingEvent so the login button already has its listener when it is
            // clicked programmatically.
            processLoginByReceiver();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        MySingleton.getInstance().setFlagStartActivity(false);
    }

    /**
     * Handles the login result on success, success without a driver, and failure. A successful
     * login with a driver stores it as coDriver and applies the stored CoDriverConfigKey
     * configuration when Canada is allowed, then queues document and fuel receipt downloads. A
     * failure shows the server message, and if the response still carries a driver, that driver is
     * logged out locally and on the server. Every path reports to HosLinkReceiver with 1 for
     * success and 0 otherwise.
     */
    @Override
    public void onLogin(LoginTaskResponse response) {
        loginTaskController = null;
        boolean success = false;
        AlertDialogsUtils.HideLoadingDialog(this);

        if (response.getSuccessful()) {
            success = true;

            if (response.getDriver() != null) {
                Driver codriver = response.getDriver();
                coDriver = codriver;
                // Set when the cycle change dialog takes over running the algorithm
                boolean confirmingCycle = false;

                String sDriverConfigCoDriver = Utils.GetValue("CoDriverConfigKey");

                // A rule-set change opens the confirmation dialog, which then runs the algorithm
                // itself; a jurisdiction-only change is written at once with the current
                // geolocation.
                if (Utils.isAllowToUseCanada() && sDriverConfigCoDriver != null && sDriverConfigCoDriver.length() > 0) {
                    Gson oG = new Gson();
                    DriverConfig driverConfig = oG.fromJson(sDriverConfigCoDriver, DriverConfig.class);

                    if (driverConfig != null) {
                        if (driverConfig.changeRuleSet()) {
                            this.ConfirmChangeCycle(driverConfig, codriver);
                            confirmingCycle = true;
                        } else if (driverConfig.changeJurisdiction()) {
                            //Create change jurisdiction event
                            EventBL.CreateChangeJurisdiction(driverConfig, Utils.getGeoLocation());
                        }
                    }
                }

                Document lastDocument = DocumentBL.GetLastDocument();
                DocumentUpdateRequest documentUpdateRequest = new DocumentUpdateRequest();

                documentUpdateRequest.setHOSDriverId(response.getDriver().getHosDriverId());
                // Documents are requested from the server timestamp of the newest stored document,
                // or from 0 when none is stored.
                documentUpdateRequest.setLastServerTimestampUpdate(lastDocument != null ? lastDocument.getServerTimestamp() : 0L);

                //requesting new document list
                DocumentBL.DownloadDocumentToTransfer(documentUpdateRequest);

                //requesting new fuel receipt list
                FuelReceiptUpdateRequest fuelReceiptUpdateRequest = new FuelReceiptUpdateRequest();
                fuelReceiptUpdateRequest.setHOSDriverId(response.getDriver().getHosDriverId());
                // Fuel receipts are always requested from timestamp 0.
                fuelReceiptUpdateRequest.setLastServerTimestampUpdate(0L);

                FuelReceiptBL.AddFuelReceiptToTransfer(fuelReceiptUpdateRequest);

                if (!confirmingCycle) {
                    runDynamicAlgorithm(codriver);
                }
            } else {
                // A successful response without a driver closes the screen without running the
                // algorithm.
                finish();
            }
        } else {
            ((TextView)findViewById(R.id.tvLoginError)).setText(response.getMessage());
            ((TextView)findViewById(R.id.tvLoginError)).setTextColor(Color.RED);

            Driver coDriver = response.getDriver();

            if (coDriver != null) {
                DriverBL.Logout(response.getDriver().getHosDriverId());
                WebServiceControl.Logout(response.getDriver().getHosDriverId(), MySingleton.getInstance().getMobileId());
            }
        }

        HosLinkReceiver.notifyResponseInLoginProcess(CoDriverActivity.this,
                success ? 1 : 0, response.getMessage());
    }

    /**
     * Detaches the listener before cancelling, so a login still in flight never reaches onLogin
     * after the screen leaves the foreground; the user must press login again.
     */
    @Override
    public void onPause() {
        super.onPause();

        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);

        AlertDialogsUtils.HideLoadingDialog(CoDriverActivity.this);

        if (loginTaskController != null) {
            loginTaskController.setListener(null);
            loginTaskController.cancel();
            loginTaskController = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);

        // The floating view service is stopped whenever this screen comes to the front.
        stopService(new Intent(CoDriverActivity.this, FloatingSmallViewService.class));
    }

    /**
     * Shows a loading dialog that onAdjustedTask later hides. It first queues a DELETE_VIOLATIONS
     * transfer carrying the start of the driver's current cycle, derived from the driver's stored
     * accumulation and rule set. Then it runs AdjusterTaskController with the driver and a
     * days-cycle timestamp, which is read again from the accumulation after the transfer is
     * queued. Completion comes back through onAdjustedTask.
     */
    public void runDynamicAlgorithm(Driver driver) {
        try {
            AlertDialogsUtils.ShowLoadingDialog(
                    CoDriverActivity.this,
                    getString(R.string.updating_logs),
                    false
            );

            //region Reset the due time
            long timestampDaysCycle = EventManagerUtil.GetDaysCycleTimestamp(
                    DriverAcumBL.GetDriverAcum(driver.getHosDriverId()), driver.getRuleSet());
            long lastEvent = EventManagerUtil.GetStartingCycleTimestamp(driver, timestampDaysCycle);

            //Add to transfer
            JSONObject jsonObject = new JSONObject();
            // The transfer body is a single field, e.g. {"timestamp":1700000000000} when the cycle
            // start is that timestamp.
            jsonObject.put("timestamp", lastEvent);

            Transfer transfer = new Transfer();
            transfer.setData(jsonObject.toString());
            transfer.setHosDriverId(driver.getHosDriverId());
            transfer.setMotive(Core.TransferMotive.DELETE_VIOLATIONS.ordinal());

            TransferBL.AddTransferToTransfer(transfer);
            //endregion

            AdjusterTaskController adjusterTaskController = new AdjusterTaskController();
            adjusterTaskController.setListener(this);

            timestampDaysCycle = EventManagerUtil.GetDaysCycleTimestamp(
                    DriverAcumBL.GetDriverAcum(driver.getHosDriverId()), driver.getRuleSet());

            AdjusterTaskParams params = new AdjusterTaskParams(
                    driver,
                    timestampDaysCycle
            );

            adjusterTaskController.execute(params);
        } catch (Exception ee) {
            // On failure the error is reported and onAdjustedTask is called directly, so the
            // loading dialog is hidden and the login flow continues.
            Utils.SendErrorToFirebaseCrashlytics("CoDriverActivity.runDynamicAlgorithm: ", ee.getMessage());
            onAdjustedTask();
        }
    }
}
