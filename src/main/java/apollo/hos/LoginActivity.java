/*
 * Runs the sign-in screen in one of two layouts, chosen by Utils.isWithoutDonutsConfig, and routes
 * a driver either to the credential login or straight to a working screen. onCreate builds the
 * views, restores saved login state and asks for permissions, and LoadAfterAllPermissions picks
 * the destination once no permission prompt is pending. loginProcedure validates the input and
 * starts LoginTaskController, which answers through onLogin, or through the server-config
 * callbacks when no HOS URL is stored. continueLogin then settles the carrier and starts
 * LoginContinueTaskController, whose onLoginContinue result may show a cycle-change dialog and
 * runs runDynamicAlgorithm, ending in onAdjustedTask and the vehicle profile screen. The
 * loginResponse field carries the pending result between these steps and across recreation.
 */
package apollo.hos;

import android.Manifest;
import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import apollo.hos.adapters.HOSClientListAdapter;
import apollo.hos.widget.AppWidget;

import bussinessLogic.DocumentBL;
import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EldBL;
import bussinessLogic.EventBL;
import bussinessLogic.FuelReceiptBL;
import bussinessLogic.GeoLocationBL;
import bussinessLogic.MovementSnapshotBL;
import bussinessLogic.RuleSetBL;
import bussinessLogic.TransferBL;
import bussinessLogic.controllers.PermissionController;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.Gson;

import helios.hos.ui.activity.VsDVIRReportsActivity;
import helios.hos.ui.activity.VsDevicesListActivity;
import helios.hos.ui.activity.VsDiagnosticActivity;
import helios.hos.ui.activity.VsMainActivity;
import helios.hos.ui.activity.VsVehicleProfileActivity;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateGetServerConfig;
import interfaces.IDelegateLoginContinueTaskControl;
import interfaces.IDelegateLoginTaskControl;
import interfaces.IUpdateLocationSelected;

import java.util.ArrayList;

import modelClasses.Driver;
import modelClasses.DriverConfig;
import modelClasses.HosClient;
import modelClasses.Transfer;
import modelClasses.document.Document;
import modelClasses.event.Event;
import modelClasses.geolocation.GeoLocation;
import modelClasses.requests.AdjusterTaskParams;
import modelClasses.requests.DocumentUpdateRequest;
import modelClasses.requests.FuelReceiptUpdateRequest;
import modelClasses.requests.LoginRequest;
import modelClasses.responses.LoginServerConfigResponse;
import modelClasses.responses.LoginTaskResponse;

import org.json.JSONObject;

import receivers.HosLinkReceiver;
import receivers.HosLinkUpdateReceiver;

import services.BluetoothService;
import services.FloatingSmallViewService;

import tasks.AdjusterTaskController;
import tasks.LoginContinueTaskController;
import tasks.LoginTaskController;

import utils.AlertDialogsUtils;
import utils.Core;
import utils.LocaleManager;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

import webServices.URLConnections;
import webServices.WebServiceControl;

/**
 * The five delegate interfaces let the login tasks, the adjuster task and the location picker call
 * back into this activity, so the activity holds the flow's state while work runs elsewhere.
 */
public class LoginActivity extends AppCompatActivity implements IDelegateLoginTaskControl,
        IDelegateLoginContinueTaskControl,
        IUpdateLocationSelected, IDelegateAdjusterTaskControl, IDelegateGetServerConfig {

    /**
     * Prefix for every error reported through Utils.SendErrorToFirebaseCrashlytics, so reports can
     * be traced back to this screen.
     */
    private static final String TAG = "LoginActivity";
    /**
     * The first two constants are permission request codes, and the last three are action codes
     * carried by LoginRequest and switched on in onLogin. LOGIN_REQUEST and ALLOW_FILE_ACCESS_PATH
     * share the value 2 but are read in different callbacks.
     */
    private static final int ACCESS_BACKGROUND_LOCATION_PATH = 1;
    private static final int ALLOW_FILE_ACCESS_PATH = 2;
    private static final int LOGIN_REQUEST = 2;
    private static final int CONFIG_ELD_REQUEST = 3;
    /**
     * Unlike the other action codes, CONFIG_SERVER is sent only by launchLoginTask, when no HOS
     * URL is stored, and its result comes back through onGetServerConfigSuccess or
     * onGetServerConfigFailure, not through onLogin.
     */
    private static final int CONFIG_SERVER = 4;
    private LinearLayout llCredentials;
    private LinearLayout llHOSClients;
    private LinearLayout llBtnLoginContainer;
    private LinearLayout llViewButtonsLogin;
    private ListView lvHOSClients;
    private VideoView videoSplash;
    private TextView tvAppVersion;
    private TextView tvEnvironment;
    /**
     * Shared slot for several plain dialogs: the configure-ELD prompt, the carrier confirmation
     * and the ELD-configured notice. Each new dialog replaces the reference, and onPause and
     * onDestroy dismiss whatever it holds.
     */
    private android.app.AlertDialog alertDialog = null;
    /**
     * Holds the permission explanation view or the permission-denied message of the classic
     * layout. onRequestPermissionsResult checks whether it is showing before it asks again or
     * shows another message.
     */
    private android.app.AlertDialog alertDialogPermission = null;
    /**
     * Required-update dialog built by Utils.buildVersionControlDialog in onLoginContinue. It is
     * kept so that onPause can dismiss it and so that a later failure replaces it rather than
     * stacking a second one.
     */
    private android.app.AlertDialog versionAlertDialog;
    private RelativeLayout rlLoginView;
    /**
     * Views whose names start with Vs are bound only when the activity_vs_login layout is in use.
     * With the classic layout they stay null, so every use sits behind a
     * Utils.isWithoutDonutsConfig check.
     */
    private LinearLayoutCompat VsllCredentials;
    private LinearLayoutCompat VsllHOSClients;
    private AppCompatTextView actvAppVersion;
    private AppCompatTextView actvEnvironment;
    private TextInputLayout tilUserName;
    private TextInputLayout tilPassword;
    private MaterialButton mbLogin;
    private AutoCompleteTextView actvLanguage;
    /**
     * AppCompat counterpart of alertDialog for the Vs layout. showAppCompatAlertDialog and the
     * carrier confirmation store the dialog they create here.
     */
    private androidx.appcompat.app.AlertDialog alertAppCompatDialog = null;
    /**
     * AppCompat counterpart of alertDialogPermission, used by ShowPermissionView when the Vs
     * layout is active.
     */
    private androidx.appcompat.app.AlertDialog alertAppCompatDialogPermission = null;
    private LinearLayoutCompat llSupport;
    private Button btnLogin;

    private Button btnShowLogin;
    private TextView btnSupport;
    private Button btnGoSupport;
    private TextView btnChangePassword;
    private TextView tvLoginError;
    private EditText etUserName;
    private EditText etPassword;
    private Spinner languages_spinner;
    /**
     * Index into LocaleManager.getLenOption of the current language. A language pick at a
     * different index restarts the activity, while a pick at this same index does not.
     */
    private int selectedLanguage = 0;
    /**
     * Becomes true only in processLoginByReceiver. While it is set, the permission steps and the
     * ELD configuration click login on their own, and showConfigureELDDialog starts the
     * configuration without asking.
     */
    private boolean isLoginAutomatic = false;
    /**
     * Carrier used for the login continuation. It is set when a list is built, on each pick, or
     * from a single-carrier response, and it is kept across recreation as JSON.
     */
    private HosClient hosClient = null;
    /**
     * Set in loginProcedure from the trimmed input fields. Only password is used later, passed to
     * LoginContinueTaskController and saved in the instance state. launchLoginTask reads the
     * fields again on its own.
     */
    private String username;
    private String password;
    /**
     * Non-null while a login result still waits to be handled. It is set by onLogin and
     * onLoginContinue and cleared after each path is done, except while the carrier list waits for
     * a pick; onResume calls continueLogin again whenever it is set.
     */
    private LoginTaskResponse loginResponse;
    /**
     * The running login task. launchLoginTask cancels the old one before it starts a new one,
     * onLogin clears the reference, and onPause detaches it and cancels it.
     */
    private LoginTaskController loginTaskController;
    private android.app.AlertDialog loadingDialog;
    private AlertDialog appCompatLoadingDialog;
    private ArrayAdapter<HosClient> adapter;
    /**
     * Kept as a field so that OnLocationSelected can write the picked place into the cycle-change
     * dialog. It stays null until ConfirmChangeCycle has built that dialog.
     */
    private EditText etLocation;
    /**
     * Server message from the last login response. continueLogin sets it and hands it to
     * LoginContinueTaskController, and it is saved across recreation.
     */
    private String message;

    /**
     * Alerta que provoca un cambio de ciclo del conductor
     *
     * @param config
     * @param driver
     */
    private void ConfirmChangeCycle(final DriverConfig config, final Driver driver) {
        // If building the dialog fails in any way, the error is reported and runDynamicAlgorithm
        // still runs, so the login goes on to the log recalculation without asking the driver.
        try {
            final LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View textEntryView = factory.inflate(R.layout.custom_cycle_change, null, false);
            final LinearLayout llCycleChange = textEntryView.findViewById(R.id.llCycleChange);
            final TextView tvCycleChange = textEntryView.findViewById(R.id.tvCycleChange);
            final LinearLayout llJurisdictionChange = textEntryView.findViewById(R.id.llJurisdictionChange);
            final LinearLayout llLocationTitle = textEntryView.findViewById(R.id.llLocationTitle);
            final LinearLayout llLocation = textEntryView.findViewById(R.id.llLocation);
            final LinearLayout llCycleDonat = textEntryView.findViewById(R.id.llCycleDonat);
            // Stored in the field instead of a local so that the location picker callback,
            // OnLocationSelected, can fill this box later.
            etLocation = textEntryView.findViewById(R.id.etLocation);
            final ImageView ivSearchLocation = textEntryView.findViewById(R.id.ivSearchLocation);
            final Button btnReject = textEntryView.findViewById(R.id.btnBack);
            btnReject.setText(getString(R.string.reject));
            final Button btnSave = textEntryView.findViewById(R.id.btnSave);
            btnSave.setText(getString(R.string.accept));

            final TextView tvJurisdictionChange = textEntryView.findViewById(R.id.tvJurisdictionChange);
            final TextView tvDriving = textEntryView.findViewById(R.id.tvDriving);
            final TextView tvOn = textEntryView.findViewById(R.id.tvOn);
            final TextView tvCycle = textEntryView.findViewById(R.id.tvCycle);
            final TextView tvError = textEntryView.findViewById(R.id.tvError);
            tvError.setText("");

            // The shift and cycle limits come from the new rule set and new jurisdiction, not the
            // driver's current ones, so the dialog previews the limits that accepting would bring.
            // The on-duty limit also depends on whether the driver's short-haul flag equals 1.
            final int driving = EventManagerUtil.getDrivingShiftHoursAmount(config.getNewRuleSet(),
                    config.getNewJurisdiction(), false);

            final int on = EventManagerUtil.getOnDutyShiftHoursAmount(config.getNewRuleSet(), config.getNewJurisdiction(), false, driver.getShortHaulEnabled() == 1);

            // Cycle hours use only the rule set and jurisdiction, with no short-haul input.
            int cycleHours = EventManagerUtil.getOnDutyCycleHoursAmount(config.getNewRuleSet(), config.getNewJurisdiction());

            // The values are shown with an "H" suffix, for example 11 becomes "11H".
            tvDriving.setText(String.format("%sH", String.valueOf(driving)));
            tvOn.setText(String.format("%sH", String.valueOf(on)));
            tvCycle.setText(String.format("%sH", String.valueOf(cycleHours)));


            // Each section appears only for the part of the config that changes. For an Oilfield
            // Canada rule set the llCycleDonat panel is hidden while the rest of the cycle section
            // stays visible.
            if (config.changeRuleSet()) {
                llCycleChange.setVisibility(View.VISIBLE);
                tvCycleChange.setText(getString(R.string.confirm_changes_cycle_set, RuleSetBL.getRuleSetName(config.getNewRuleSet()).getRulesetName()));
                if (Utils.isOilfieldCanada(config.getNewRuleSet())) {
                    llCycleDonat.setVisibility(View.GONE);
                }
            } else {
                llCycleChange.setVisibility(View.GONE);
            }

            // The jurisdiction text comes from the new jurisdiction code looked up in
            // Core.JurisdictionCoordinates.
            if (config.changeJurisdiction()) {
                llJurisdictionChange.setVisibility(View.VISIBLE);
                tvJurisdictionChange.setText(getString(R.string.confirm_changes_jurisdiction, Core.JurisdictionCoordinates.getJurisdictionByCode(config.getNewJurisdiction()).getValue()));
            } else {
                llJurisdictionChange.setVisibility(View.GONE);
            }

            // A location input is offered only when Utils.getGeoLocation returns empty text. The
            // same flag later decides whether Save takes the typed text or the stored location.
            final boolean showLocation = Utils.getGeoLocation().length() == 0;
            if (showLocation) {
                etLocation.setVisibility(View.VISIBLE);
                llLocationTitle.setVisibility(View.VISIBLE);
            } else {
                etLocation.setVisibility(View.GONE);
                llLocationTitle.setVisibility(View.GONE);
            }
            llLocation.setVisibility(showLocation ? View.VISIBLE : View.GONE);
            if (showLocation) {
                Core.CountryCode.USA.getValue();
                // The count uses the country of the driver's current rule set. When any
                // geolocations are stored for that country, the box cannot be typed in and the
                // driver must choose through the search icon; when none are stored, free typing is
                // allowed.
                int locationsByCountryCode = GeoLocationBL.CountGeoLocationsByCountryCode(Core.CountryCode.getCountryCodeByRuleSetId(driver.getRuleSet()).getValue());
                etLocation.setEnabled(locationsByCountryCode == 0);
                ivSearchLocation.setVisibility(View.VISIBLE);
            }
            // Focus is cleared so the soft keyboard does not open on the location box as soon as
            // the dialog appears.
            etLocation.clearFocus();
            // The search icon shows a loading dialog first, and CloseGeolocationDialog hides it
            // again from both location callbacks, whether a place is picked or the picker is
            // cancelled.
            ivSearchLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    etLocation.setError(null);
                    etLocation.clearFocus();
                    AlertDialogsUtils.ShowLoadingDialog(LoginActivity.this, getString(R.string.text_loading_geolocations), false);
                    Utils.ShowLocationAlert(getString(R.string.text_hin_search_location), "", 0, 0, driver, LoginActivity.this, LoginActivity.this);
                }
            });

            // The dialog cannot be cancelled, so the driver must choose Accept or Reject. Both
            // paths end in runDynamicAlgorithm, which continues the login flow.
            final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this)
                    .setView(textEntryView)
                    .setTitle(getString(R.string.confirm_carrier_edit_changes_rule_set))
                    .setCancelable(false);
            // This dialog is held only in a local variable, not in the alertDialog field, so
            // onPause and onDestroy do not dismiss it; only the two buttons close it.
            final android.app.AlertDialog alertDialog = builder.create();

            btnReject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Rejecting still records a pending jurisdiction change, using the stored
                    // location because the typed one is ignored on this path. The rule-set change
                    // itself goes to EventBL.RejectChangeCycle.
                    EventBL.RejectChangeCycle(driver, config, true);
                    if (config.changeJurisdiction()) {
                        EventBL.CreateChangeJurisdiction(config, Utils.getGeoLocation());
                    }

                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                    runDynamicAlgorithm(driver);
                }

            });

            btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean hasErrorLocation = false;

                    // The length check trims for the lower bound but uses the raw text for the
                    // upper bound. For example, "Waco" (4 characters) fails with the 5 to 60
                    // message, while "  El Paso  " passes.
                    if (showLocation && (etLocation.getText().toString().trim().length() < 5 || etLocation.getText().toString().length() > 60)) {
                        etLocation.setError(getString(R.string.field_between, 5, 60));
                        hasErrorLocation = true;
                    }

                    // Starts from the stored location and is replaced by the typed text only when
                    // the input was shown, so the event below always receives a location string.
                    String location = Utils.getGeoLocation();
                    if (hasErrorLocation == false) {
                        if (showLocation) {
                            location = etLocation.getText().toString().trim();
                        }
                        boolean saveToServer = true;
                        // A pending cycle change is checked against the driver's last active duty
                        // status. If the check fails, the error text appears and Save is disabled,
                        // which leaves Reject as the only way out while the dialog stays open.
                        if (config.changeCycle()) {
                            Event lastEvent = EventBL.GetLastActiveDutyStatusWithDriver(driver.getHosDriverId());
                            if (!EventBL.ValidateChangeCycle(driver, config, true, lastEvent, location)) {
                                saveToServer = false;
                                tvError.setText(getString(R.string.text_change_cycle_error));
                                btnSave.setEnabled(false);
                            }
                        }
                        // Only a change that saves successfully records the jurisdiction event,
                        // closes the dialog and starts the recalculation. On a failed check none
                        // of these happen.
                        if (saveToServer) {
                            if (config.changeJurisdiction()) {
                                EventBL.CreateChangeJurisdiction(config, location);
                            }

                            if (alertDialog != null && alertDialog.isShowing()) {
                                alertDialog.dismiss();
                            }
                            runDynamicAlgorithm(driver);
                        }
                    }
                }
            });
            alertDialog.show();

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ". : ", ex.getMessage());
            // Fallback so that the login still reaches the log recalculation and then the next
            // screen after the dialog has failed.
            runDynamicAlgorithm(driver);
        }
    }

    private void LoadAfterAllPermissions() {
        // Decides where the app goes once permissions are settled. It starts background services
        // first, then handles, in order, a restart after boot, pending system alerts, a login for
        // a given driver id, and an existing session. Any branch that opens another screen or
        // shows an alert returns early; only paths that fall through reach goToNextActivity.
        try {
            // Se inician los servicios según la configuración
            if (!Utils.isDVIRConfig()) {
                // In DVIR config the report service always starts. Otherwise the alarm service
                // starts only when an ELD is already configured.
                if (EldBL.isELDConfigured()) {
                    Utils.StartAlarmService();
                }
            } else {
                Utils.StartReportService();
            }

            // After a device boot with a driver still active, the app returns straight to the
            // right screen. When no vehicle profile is stored, control falls through to
            // goToNextActivity and the vehicle profile screen instead.
            if ("bootReceiver".equals(getIntent().getStringExtra("origin"))
                    && MySingleton.getInstance().getActiveDriver() != null) {
                // Inicio desde bootReceiver con un conductor activo
                if (MySingleton.getInstance().getVehicleProfile() != null) {
                    // The screen depends on config: DVIR opens the DVIR dashboard, Bluetooth opens
                    // the device list and any other config opens diagnostics, each in a classic or
                    // Vs form. The two non-DVIR screens receive origin "principal".
                    Intent i;
                    if (Utils.isDVIRConfig()) {
                        if (!Utils.isWithoutDonutsConfig()) {
                            i = new Intent(this, DashboardDVIRActivity.class);
                        } else {
                            i = new Intent(this, VsDVIRReportsActivity.class);
                            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                        }
                    } else if (Utils.isBluetoothConfig()) {
                        if (!Utils.isWithoutDonutsConfig()) {
                            i = new Intent(this, DeviceListActivity.class);
                        } else {
                            i = new Intent(this, VsDevicesListActivity.class);
                            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                        }
                        i.putExtra("origin", "principal");
                    } else {
                        if (!Utils.isWithoutDonutsConfig()) {
                            i = new Intent(this, DiagnosticDashboardActivity.class);
                        } else {
                            i = new Intent(this, VsDiagnosticActivity.class);
                            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                        }
                        i.putExtra("origin", "principal");
                    }
                    // NEW_TASK together with CLEAR_TASK makes the chosen screen the root of a
                    // fresh task, so the back button cannot return to this login screen.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // The driver status is checked before the activity switches, so the restored
                    // screen starts from up-to-date driver state.
                    DriverBL.VerifyDriverStatus();
                    startActivity(i);
                    finish();
                    return;
                }
            } else {
                // The origin extra is cleared on the activity's own intent before the alert shows.
                // A restart with getIntent, such as after a language change, therefore does not
                // show the alert a second time.
                if ("transfer".equals(getIntent().getStringExtra("origin"))) {
                    // Se muestra mensaje de Sistema.
                    getIntent().putExtra("origin", "");
                    Utils.ShowSystemAlert(getString(R.string.account_locked),
                            getString(R.string.driver_logged_different_device),
                            60, Core.SystemAlertMotive.EXEMPTION_DRIVER.ordinal(), null, null);
                    return;
                }

                // A server message carried with origin "principal" is shown once as a system
                // alert, and both extras are blanked so the alert cannot appear again after a
                // restart.
                if ("principal".equals(getIntent().getStringExtra("origin"))
                        && getIntent().getStringExtra("MessageFromServer") != null) {
                    String messageError = getIntent().getStringExtra("MessageFromServer");
                    getIntent().putExtra("origin", "");
                    getIntent().putExtra("MessageFromServer", "");
                    Utils.ShowSystemAlert(getString(R.string.account_locked),
                            messageError,
                            60, Core.SystemAlertMotive.EXEMPTION_DRIVER.ordinal(), null, null);
                    return;
                }
                // Verificar el estado del Login
                int driversCount = DriverBL.GetDrivers().size();
                // The HOSDriverId extra defaults to 0, so any value above 0 means a launch that
                // names a specific driver.
                Intent intent = getIntent();
                int driverId = intent.getIntExtra("HOSDriverId", 0);

                // Datos intuitivos
                if (driverId > 0) {
                    // The named driver is looked up among the drivers stored on this device. The
                    // branches below handle a driver who is missing locally and one who is
                    // present.
                    Driver intuitiveDriver = DriverBL.GetDriver(driverId);

                    // El conductor seleccionado no existe localmente
                    if (intuitiveDriver == null) {
                        // For a driver who is not stored locally: with no stored drivers the
                        // username is prefilled and the screen stays on login; with more than one
                        // stored driver an alert shows; with exactly one, the named driver goes to
                        // the PIN screen as a co-driver.
                        String driverName = intent.getStringExtra("HOSUserName");
                        if (driversCount == 0) {
                            etUserName.setText(driverName);
                            return;
                        }

                        if (driversCount > 1) {
                            Utils.ShowDialog(this, getString(R.string.alert),
                                    getString(R.string.two_drivers));
                            return;
                        }

                        // Ir al Pin
                        Intent coDriverIntent = new Intent(this, CoDriverActivity.class);
                        // CoDriverActivity receives only the user name. The login screen then
                        // finishes, so back does not return here.
                        coDriverIntent.putExtra("HOSUserName", driverName);
                        startActivity(coDriverIntent);
                        finish();
                        return;
                    }

                    // When a different driver is active, the active driver is switched before any
                    // screen opens. Flavors that allow N drivers switch to this exact driver;
                    // other flavors call the plain toggle, which takes no target.
                    Driver activeDriver = MySingleton.getInstance().getActiveDriver();
                    if (activeDriver != null && activeDriver.getHosDriverId() != intuitiveDriver.getHosDriverId()) {
                        // Si active driver no es igual a intuitive driver se toggle el active driver
                        if (Utils.isFlavorAllowToUseNDrivers()) {
                            DriverBL.ToggleDriverNew(intuitiveDriver);
                        } else {
                            DriverBL.ToggleDriver();
                        }
                    }

                    // Si el chofer seleccionado y la unidad son correctos
                    // Ir a la actividad Principal
                    if (MySingleton.getInstance().getVehicleProfile() != null) {
                        // With a vehicle profile present, the named driver goes to the main screen
                        // (classic or Vs) or, in DVIR config, to the DVIR screen.
                        Intent i = null;
                        if (!Utils.isDVIRConfig()) {
                            if (!Utils.isWithoutDonutsConfig()) {
                                i = new Intent(this, PrincipalActivity.class);
                            } else {
                                final MenuItem menuItem = VsMainActivity.diagnosticMenuItem;
                                i = new Intent(this, VsMainActivity.class);
                                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                            }
                        } else {
                            if (!Utils.isWithoutDonutsConfig()) {
                                i = new Intent(this, DashboardDVIRActivity.class);
                            } else {
                                i = new Intent(this, VsDVIRReportsActivity.class);
                                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                            }
                        }
                        // All launch extras are forwarded, including HOSDriverId, so the
                        // destination receives the same request data.
                        Bundle extras = intent.getExtras();
                        if (extras != null) {
                            i.putExtras(extras);
                        }
                        startActivity(i);
                        finish();
                        return;
                    }
                } else {
                    // Datos estandar
                    if (driversCount == 0) {
                        // No existe ningún conductor
                        // Ir al login
                        if (!EldBL.isELDConfigured() && !Utils.isApolloAllConfig()) {
                            // With no stored driver the screen stays on login, and the
                            // configure-ELD prompt shows only when no ELD is configured and the
                            // config is not ApolloAll.
                            showConfigureELDDialog();
                        }
                        return;
                    } else if (driversCount > 0) {
                        // Existe al menos un conductor seleccionado
                        if (MySingleton.getInstance().getVehicleProfile() != null) {
                            // Si el chofer seleccionado y la unidad son correctos
                            // Ir a la actividad Principal
                            Intent i = null;
                            // Same choice of destination as the named-driver branch above. The
                            // extras are forwarded here as well.
                            if (!Utils.isDVIRConfig()) {
                                if (!Utils.isWithoutDonutsConfig()) {
                                    i = new Intent(this, PrincipalActivity.class);
                                } else {
                                    final MenuItem menuItem = VsMainActivity.diagnosticMenuItem;
                                    i = new Intent(this, VsMainActivity.class);
                                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                }
                            } else {
                                if (!Utils.isWithoutDonutsConfig()) {
                                    i = new Intent(this, DashboardDVIRActivity.class);
                                } else {
                                    i = new Intent(this, VsDVIRReportsActivity.class);
                                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                }
                            }
                            Bundle extras = intent.getExtras();
                            if (extras != null) {
                                i.putExtras(extras);
                            }

                            startActivity(i);
                            finish();
                            return;
                        }
                    }
                }
            }

            // Reached when a driver exists but no vehicle profile is stored, or after a boot with
            // no vehicle profile. In both cases the vehicle must be chosen next.
            goToNextActivity();
        } catch (Exception t) {
            // Errors are only reported, so a failure here leaves the user on the login screen. The
            // report label reuses the onCreate tag.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".onCreate: ", t.getMessage());
        }
    }

    /**
     * Installs the listeners for whichever layout LoadingUI has bound, so it must run after
     * LoadingUI. In onCreate this order is fixed; onResume calls only LoadingUI again, which
     * refreshes the views but keeps these listeners on the same view objects.
     */
    @RequiresApi(api = Build.VERSION_CODES.S)
    private void LoadingEvent() {
        if (!Utils.isWithoutDonutsConfig()) {
            // The pick's position indexes LocaleManager.getLenOption, so the spinner's labels must
            // share that list's order. The locale is saved on every pick, while the activity
            // restarts only when the position differs from selectedLanguage; the initial selection
            // posted by LoadingUI therefore does not restart it.
            languages_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String lang = LocaleManager.getLenOption().get(position);
                    LocaleManager.setNewLocale(LoginActivity.this, lang);
                    if (position != selectedLanguage) {
                        // A registered home-screen widget has its text redrawn in the new language
                        // before the restart, so it does not keep the old language.
                        int mAppWidgetId = MySingleton.getInstance().getWidgetStatus().getmAppWidgetId();
                        if (mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(MyApplication.GetAppContext());
                            AppWidget.updateAllTextByLocale(MyApplication.GetAppContext(), appWidgetManager, mAppWidgetId);
                        }
                        // finish and then startActivity with the same intent rebuild the screen.
                        // attachBaseContext then applies the new locale, and extras such as an
                        // automatic-login request survive the restart.
                        finish();
                        startActivity(getIntent());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // Support opens only when no permission prompt is pending. ApolloAll config skips the
            // ELD check; any other config with an unconfigured ELD shows the configure prompt and
            // stays on this screen. Opening support finishes the login screen.
            btnSupport.setOnClickListener(v -> {
                if (!askPermissions(false)) {
                    if (Utils.isApolloAllConfig()) {
                        startActivity(new Intent(LoginActivity.this, LoginSupportActivity.class));
                    } else {
                        if (!EldBL.isELDConfigured()) {
                            showConfigureELDDialog();
                            return;
                        } else {
                            startActivity(new Intent(LoginActivity.this, LoginSupportActivity.class));
                        }
                    }
                    finish();
                }

            });

            // Change password opens on top of the login screen without finishing it, but only when
            // no permission prompt is pending.
            btnChangePassword.setOnClickListener(view -> {
                if (!askPermissions(false)) {
                    Intent intent = new Intent(this, ChangePasswordActivity.class);
                    startActivity(intent);
                }
            });

            // Every login click, including the automatic calls through callOnClick, goes through
            // loginProcedure.
            btnLogin.setOnClickListener(view -> loginProcedure());

        } else {
            // The Vs layout picks its language from an AutoCompleteTextView with the same index
            // rule and restart as the classic spinner.
            actvLanguage.setOnItemClickListener((parent, view, position, id) -> {
                String lang = LocaleManager.getLenOption().get(position);
                LocaleManager.setNewLocale(this, lang);
                if (position != selectedLanguage) {
                    int mAppWidgetId = MySingleton.getInstance().getWidgetStatus().getmAppWidgetId();
                    if (mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(MyApplication.GetAppContext());
                        AppWidget.updateAllTextByLocale(MyApplication.GetAppContext(), appWidgetManager, mAppWidgetId);
                    }
                    finish();
                    startActivity(getIntent());
                }
            });

            // In onCreate this replaces the llSupport listener set in LoadingUI, so support
            // finishes the login screen. onResume runs LoadingUI again and puts back LoadingUI's
            // version, which does not finish the screen.
            llSupport.setOnClickListener(v -> {
                if (!askPermissions(false)) {
                    if (EldBL.isELDConfigured()) {
                        Intent intent = new Intent(this, LoginSupportActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        showConfigureELDDialog();
                    }
                }
            });

            mbLogin.setOnClickListener(view -> loginProcedure());
        }
    }

    /**
     * Binds the views of the active layout, fills the language picker and shows the environment
     * and app version. It runs from onCreate and again on every onResume, so it must be safe to
     * repeat. If the saved language is missing from the options, it falls back to the first option
     * and restarts with it.
     */
    @SuppressLint("SetTextI18n")
    @RequiresApi(api = Build.VERSION_CODES.S)
    private void LoadingUI() {
        // Reset to 0 on every call so that the first option is the fallback when the current
        // language is not in the list.
        selectedLanguage = 0;
        String language = LocaleManager.getLanguage();
        ArrayList<String> lenOption = LocaleManager.getLenOption();
        // For example, if getLenOption holds "en" and "es" and the current language is "es",
        // selectedLanguage becomes 1.
        for (int i = 0; i < lenOption.size(); i++) {
            if (lenOption.get(i).equals(language)) {
                selectedLanguage = i;
                break;
            }
        }
        if (!Utils.isWithoutDonutsConfig()) {
            btnLogin = findViewById(R.id.btnLogin);
            btnSupport = findViewById(R.id.btnSupport);
            btnChangePassword = findViewById(R.id.btnChangePassword);
            tvLoginError = findViewById(R.id.tvLoginError);
            etUserName = findViewById(R.id.etUser);
            etPassword = findViewById(R.id.etPass);
            languages_spinner = findViewById(R.id.lenguages_spinner);
            llCredentials = findViewById(R.id.llCredentials);
            llHOSClients = findViewById(R.id.llHOSClients);
            lvHOSClients = findViewById(R.id.lvHOSClients);
            llBtnLoginContainer = findViewById(R.id.llBtnLoginContainer);

            tvEnvironment = findViewById(R.id.tv_env);
            tvAppVersion = findViewById(R.id.tv_app_version);

            // The spinner shows LocaleManager.getLenguageOption labels, while picks are read from
            // getLenOption codes, so the two lists must stay parallel by index.
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, LocaleManager.getLenguageOption());
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            languages_spinner.setAdapter(spinnerArrayAdapter);
            // The selection is posted so that it applies after the spinner is attached. A failure
            // is reported rather than crashing the screen.
            languages_spinner.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        languages_spinner.setSelection(selectedLanguage);
                    } catch (Exception ex) {
                        Utils.SendErrorToFirebaseCrashlytics(TAG + ".LoadingUI: ", ex.getMessage());
                    }
                }
            });

            // The environment label is read from URLConnections. onGetServerConfigSuccess
            // refreshes it after it stores a new HOS URL.
            tvEnvironment.setText(URLConnections.GetEnvironment());
            // The lowercased version prefix is joined directly to the version name, with no
            // separator added.
            tvAppVersion.setText(getString(R.string.version_initial).toLowerCase() + Utils.GetVersionName());
        } else {
            VsllCredentials = findViewById(R.id.llCredentials);
            VsllHOSClients = findViewById(R.id.llHOSClients);
            tilUserName = findViewById(R.id.tilUsername);
            tilPassword = findViewById(R.id.tilPassword);
            actvLanguage = findViewById(R.id.actvLanguage);
            mbLogin = findViewById(R.id.mbLogin);
            lvHOSClients = findViewById(R.id.lvHOSClients);


            actvLanguage.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, LocaleManager.getLenguageOption()));
            // Passing false sets the text without running the dropdown filter, so the field shows
            // the current language without opening a filtered list.
            actvLanguage.setText(LocaleManager.getLenguageOption().get(selectedLanguage), false);

            actvEnvironment = findViewById(R.id.actvEnv);
            actvAppVersion = findViewById(R.id.actvAppVersion);
            actvEnvironment.setText(URLConnections.GetEnvironment());
            actvAppVersion.setText("v " + Utils.GetVersionName());

            MaterialTextView forgotPasswordView = findViewById(R.id.mtvForgotMyPassword);
            // An UnderlineSpan over the whole text, from 0 to its length, makes the label look
            // like a link.
            final SpannableString forgotPasswordText = new SpannableString(getString(R.string.forgot_my_password));
            final UnderlineSpan underlineSpan = new UnderlineSpan();
            forgotPasswordText.setSpan(underlineSpan, 0, forgotPasswordText.length(), 0);

            forgotPasswordView.setText(forgotPasswordText);
            // On the Vs layout, forgot password opens ChangePasswordActivity with no permission
            // check, unlike the classic layout's change-password link.
            forgotPasswordView.setOnClickListener(view -> {
                Intent intent = new Intent(LoginActivity.this, ChangePasswordActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            });
            llSupport = findViewById(R.id.llSupport);

            // This listener does not finish the screen. LoadingEvent replaces it during onCreate,
            // and each later LoadingUI call installs it again.
            llSupport.setOnClickListener(v -> {
                if (!askPermissions(false)) {
                    if (EldBL.isELDConfigured()) {
                        Intent intent = new Intent(this, LoginSupportActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    } else {
                        showConfigureELDDialog();
                    }
                }
            });
        }

        // Taken from the resolved index, so with no match this is the first option. The locale is
        // then switched to it and the screen restarts once; the next run finds a match and does
        // not restart.
        String selectedLanguageCode = lenOption.get(selectedLanguage);
        if (!language.equals(selectedLanguageCode)) {
            LocaleManager.setNewLocale(this, selectedLanguageCode);
            finish();
            startActivity(getIntent());
        }
    }

    /**
     * Applies only on Android 10 (API 29) and later. On older versions neither the night mode nor
     * the singleton flag is touched.
     */
    private void SetMode() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                AppCompatDelegate.setDefaultNightMode(
                        AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                // The flag stored in MySingleton reflects whether the default night mode reads
                // back as MODE_NIGHT_YES right after the follow-system mode is set.
                if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                    MySingleton.getInstance().setNightModeEnabled(true);
                } else {
                    MySingleton.getInstance().setNightModeEnabled(false);
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ". : ", ex.getMessage());
        }
    }

    /**
     * Muestra mensaje para indicarle al usuario los permisos requeridos para absover una función de
     * la app
     *
     * @param permission
     */
    @RequiresApi(api = Build.VERSION_CODES.S)
    private void ShowPermissionDeniedMessage(String permission) {
        // Builds a message of the form "<name> was denied ... grant access to <name>" from the
        // permission's cleaned name. Nothing is shown when the permission is empty or when
        // PermissionController returns no name for it.
        StringBuffer description = new StringBuffer();
        String message = "";
        if (!permission.isEmpty()) {
            String Notification = PermissionController.getPermissionCleaned(permission);
            if (Notification != null && !Notification.isEmpty()) {
                description.append(Notification).append(" ").append(getString(R.string.permission_was_denied_but_is_required_to_use_this_app))
                        .append(" ").append(getString(R.string.please_go_to_settings_apps)).append(" ")
                        .append(getString(R.string.app_name)).append(" ").append(getString(R.string.permissions_and_grant_access_to))
                        .append(" ").append(Notification);
                message = description.toString();
                // For background location on Android 10 and later, the full location request is
                // made again before the explanation dialog appears.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && permission.equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                    PermissionController.requestFullLocationPermission(this);
                }
                // Se abre vista de dialogo
                if (alertDialogPermission == null || !alertDialogPermission.isShowing()) {
                    // A second dialog is not stacked on one that is already visible. The only
                    // button opens the app settings screen, and the dialog cannot be dismissed any
                    // other way.
                    final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.alert))
                            .setCancelable(false)
                            .setMessage(message)
                            .setPositiveButton(getString(R.string.ok), (dialog, which) -> PermissionController.GotoAppSettings(LoginActivity.this));
                    alertDialogPermission = builder.create();
                    alertDialogPermission.show();
                }
            }
        }
    }

    /**
     * Solicita los permisos requeridos por la app
     *
     * @param fromLoginProcedure Indica si la solicitud viene del proceso de login, en cuyo caso no
     *                           se repite el login automático
     * @return Indica si se mostró una solicitud de permisos
     */
    @RequiresApi(api = Build.VERSION_CODES.S)
    private boolean askPermissions(boolean fromLoginProcedure) {
        // Returns true when some prompt is now showing, so callers stop and wait for its result.
        // On Android 10 and later, the background-location explanation comes first, until its key
        // has been saved.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The explanation view shows while no value is stored under the background-location
            // permission name and at least one required permission is missing. ShowPermissionView
            // saves that key once the view is closed, so the next call goes on to the general
            // request.
            String[] permissions = PermissionController.getPermissions();
            // Permisos de ubicación adicionales
            if (Utils.GetValue(Manifest.permission.ACCESS_BACKGROUND_LOCATION).equals("") && PermissionController.needPermission(this, permissions)) {
                String message = getString(R.string.text_information_location);
                if (Utils.isDVIRConfig()) {
                    message = getString(R.string.text_information_location_dvir);
                }
                // The icon depends on the layout. The request code ACCESS_BACKGROUND_LOCATION_PATH
                // tells ShowPermissionView to save the key and retry.
                ShowPermissionView(getString(R.string.text_title_information_location), message, ACCESS_BACKGROUND_LOCATION_PATH, !Utils.isWithoutDonutsConfig() ? R.drawable.ic_location_on_gray : R.drawable.ic_vs_map_location);
                return true;
            } else {
                // Request de permisos generales
                boolean showAlertDialog = PermissionController.askPermissions(this);
                if (!showAlertDialog && isLoginAutomatic && !fromLoginProcedure) {
                    (!Utils.isWithoutDonutsConfig() ? btnLogin : mbLogin).callOnClick();
                }
                return showAlertDialog;
            }

        } else {
            // Before Android 10 there is no explanation step; only the general request runs, with
            // the same automatic-login rule.
            boolean showAlertDialog = PermissionController.askPermissions(this);
            if (!showAlertDialog && isLoginAutomatic && !fromLoginProcedure) {
                (!Utils.isWithoutDonutsConfig() ? btnLogin : mbLogin).callOnClick();
            }
            return showAlertDialog;
        }
    }

    /**
     * Handles a LOGIN_REQUEST result. It also runs again from onResume while loginResponse is
     * retained, which rebuilds the carrier list after a recreation; the response is kept only
     * while that list waits for a pick. Only LOGIN_SUCCESS and LOGIN_SUCCESS_OPTIONAL_UPDATE
     * proceed. With more than one carrier, the user picks one. With exactly one, it is used
     * directly. With none, only the message is shown.
     */
    private void continueLogin() {
        // The message is captured before the code check, so both success and failure branches can
        // show it and the carrier step can pass it on.
        message = loginResponse.getMessage();
        if (loginResponse.getCode() == Core.LoginCodeType.LOGIN_SUCCESS.getCode() ||
                loginResponse.getCode() == Core.LoginCodeType.LOGIN_SUCCESS_OPTIONAL_UPDATE.getCode()) {
            Utils.hideKeyboard(this);

            // Several carriers: the list is shown and the flow waits for a pick, while
            // loginResponse stays set so onResume can rebuild the list after recreation.
            if (loginResponse.getHosClients().size() > 1) {
                // Show Carrier Selection
                final Animation Showanimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_right2);
                final Animation Hideanimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_out_left2);
                final Animation HideanimationRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_out_right2);
                final Animation ShowanimationLeft = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_left2);
                if (!Utils.isWithoutDonutsConfig()) {
                    // The adapter receives the driver's current client id, which marks that
                    // carrier in the list.
                    final HOSClientListAdapter adapter = new HOSClientListAdapter(LoginActivity.this, loginResponse.getHosDriverResponse().getHosClientId(), loginResponse.getHosClients());
                    lvHOSClients.setAdapter(adapter);
                    // posSelected stays -1 when the driver's current client is not in the list. It
                    // is then used both to pre-select a row and to undo a cancelled pick.
                    int posSelected = -1;
                    if (loginResponse.getHosDriverResponse() != null) {
                        int clientId = loginResponse.getHosDriverResponse().getHosClientId();

                        for (int i = 0; i < loginResponse.getHosClients().size(); i++) {
                            if (clientId == loginResponse.getHosClients().get(i).getHosClientId()) {
                                hosClient = loginResponse.getHosClients().get(i);
                                posSelected = i;
                                break;
                            }
                        }
                        lvHOSClients.setSelection(posSelected);
                    }

                    final int finalPosSelected = posSelected;
                    // A tap moves the radio mark to the tapped row and asks for confirmation.
                    // getChildAt returns null when the old row is not laid out, and the reset is
                    // then skipped.
                    lvHOSClients.setOnItemClickListener((parent, view, position, id) -> {

                        // Se resetea la selección anterior
                        if (finalPosSelected != -1) {
                            View itemPrevious = lvHOSClients.getChildAt(finalPosSelected);
                            if (itemPrevious != null) {
                                ((RadioButton) itemPrevious.findViewById(R.id.rbSelected)).setChecked(false);
                            }
                        }

                        // Se establece la nueva selección
                        ((RadioButton) view.findViewById(R.id.rbSelected)).setChecked(true);
                        // hosClient changes as soon as a row is tapped, before confirmation.
                        // Cancel sets it back to the carrier at the original position.
                        hosClient = (HosClient) parent.getItemAtPosition(position);

                        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(LoginActivity.this);
                        builder.setCancelable(false)
                                .setTitle(getString(R.string.confirmation))
                                .setMessage(getString(R.string.carrier_selected_confirmation_message, hosClient.getCarrierName()))
                                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ((RadioButton) view.findViewById(R.id.rbSelected)).setChecked(false);
                                        // Se restablece la selección anterior
                                        if (finalPosSelected != -1) {
                                            View itemPrevious = lvHOSClients.getChildAt(finalPosSelected);
                                            if (itemPrevious != null) {
                                                ((RadioButton) itemPrevious.findViewById(R.id.rbSelected)).setChecked(true);
                                            }
                                        }

                                        hosClient = (HosClient) parent.getItemAtPosition(finalPosSelected);

                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                                    // A carrier that forces asset selection cannot be used when
                                    // the response holds no assets. The driver is logged out on
                                    // the server, the credentials view returns, and loginResponse
                                    // is dropped so onResume does not rebuild the list.
                                    if (hosClient.getForceAssetSelection() == 1 && loginResponse.getAssets().size() == 0) {
                                        WebServiceControl.Logout(loginResponse.getHosDriverResponse().getHosDriverId(), MySingleton.getInstance().getMobileId());
                                        tvLoginError.setText(getString(R.string.text_list_asset_empty));
                                        tvLoginError.setTextColor(Color.RED);

                                        llHOSClients.setVisibility(View.GONE);
                                        llHOSClients.startAnimation(HideanimationRight);

                                        llCredentials.setVisibility(View.VISIBLE);
                                        llCredentials.startAnimation(ShowanimationLeft);

                                        llBtnLoginContainer.setVisibility(View.VISIBLE);
                                        loginResponse = null;
                                    } else {
                                        dialog.dismiss();
                                        AlertDialogsUtils.ShowLoadingDialog(LoginActivity.this, getString(R.string.loading), false);
                                        // Confirming hands the response, the chosen carrier, the
                                        // server message and the saved password to
                                        // LoginContinueTaskController, whose result arrives in
                                        // onLoginContinue.
                                        LoginContinueTaskController task = new LoginContinueTaskController(LoginActivity.this, loginResponse, hosClient, message, password);
                                        task.execute();
                                    }
                                });
                        alertDialog = builder.create();
                        alertDialog.show();
                    });

                    // The login button and the credentials slide out and the carrier list slides
                    // in. The reverse animations are used when the flow returns to the
                    // credentials.
                    llBtnLoginContainer.setVisibility(View.GONE);
                    llCredentials.startAnimation(Hideanimation);
                    llCredentials.setVisibility(View.GONE);
                    llHOSClients.startAnimation(Showanimation);
                    llHOSClients.setVisibility(View.VISIBLE);

                } else {
                    // Vs layout: same selection, confirmation and asset rules, using the AppCompat
                    // dialog and a toast in place of the inline error text.
                    final HOSClientListAdapter adapter = new HOSClientListAdapter(this, loginResponse.getHosDriverResponse().getHosClientId(), loginResponse.getHosClients());
                    lvHOSClients.setAdapter(adapter);
                    int posSelected = -1;
                    if (loginResponse.getHosDriverResponse() != null) {
                        int clientId = loginResponse.getHosDriverResponse().getHosClientId();

                        for (int i = 0; i < loginResponse.getHosClients().size(); i++) {
                            if (clientId == loginResponse.getHosClients().get(i).getHosClientId()) {
                                hosClient = loginResponse.getHosClients().get(i);
                                posSelected = i;
                                break;
                            }
                        }
                        lvHOSClients.setSelection(posSelected);
                    }

                    final int finalPosSelected = posSelected;
                    lvHOSClients.setOnItemClickListener((parent, view, position, id) -> {

                        // Se resetea la selección anterior
                        if (finalPosSelected != -1) {
                            View itemPrevious = lvHOSClients.getChildAt(finalPosSelected);
                            if (itemPrevious != null) {
                                ((RadioButton) itemPrevious.findViewById(R.id.rbSelected)).setChecked(false);
                            }
                        }

                        // Se establece la nueva selección
                        ((RadioButton) view.findViewById(R.id.rbSelected)).setChecked(true);
                        hosClient = (HosClient) parent.getItemAtPosition(position);

                        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
                        builder.setCancelable(false)
                                .setTitle(getString(R.string.confirmation))
                                .setMessage(getString(R.string.carrier_selected_confirmation_message, hosClient.getCarrierName()))
                                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ((RadioButton) view.findViewById(R.id.rbSelected)).setChecked(false);
                                        // Se restablece la selección anterior
                                        if (finalPosSelected != -1) {
                                            View itemPrevious = lvHOSClients.getChildAt(finalPosSelected);
                                            if (itemPrevious != null) {
                                                ((RadioButton) itemPrevious.findViewById(R.id.rbSelected)).setChecked(true);
                                            }
                                        }

                                        hosClient = (HosClient) parent.getItemAtPosition(finalPosSelected);

                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                                    if (hosClient.getForceAssetSelection() == 1 && loginResponse.getAssets().size() == 0) {
                                        WebServiceControl.Logout(loginResponse.getHosDriverResponse().getHosDriverId(), MySingleton.getInstance().getMobileId());
                                        Toast.makeText(this, getString(R.string.text_list_asset_empty), Toast.LENGTH_SHORT).show();
                                        VsllHOSClients.setVisibility(View.GONE);
                                        VsllHOSClients.startAnimation(HideanimationRight);
                                        VsllCredentials.setVisibility(View.VISIBLE);
                                        VsllCredentials.startAnimation(ShowanimationLeft);
                                        loginResponse = null;
                                    } else {
                                        dialog.dismiss();
                                        AlertDialogsUtils.ShowLoadingDialog(LoginActivity.this, getString(R.string.loading), false);
                                        LoginContinueTaskController task = new LoginContinueTaskController(LoginActivity.this, loginResponse, hosClient, message, password);
                                        task.execute();
                                    }
                                });
                        alertAppCompatDialog = builder.create();
                        alertAppCompatDialog.show();
                    });

                    VsllCredentials.startAnimation(Hideanimation);
                    VsllCredentials.setVisibility(View.GONE);
                    VsllHOSClients.startAnimation(Showanimation);
                    VsllHOSClients.setVisibility(View.VISIBLE);
                }
                // The loading dialog is hidden because the flow now waits for the user to pick a
                // carrier.
                AlertDialogsUtils.HideLoadingDialog(LoginActivity.this);
            } else if (loginResponse.getHosClients().size() == 1) {
                // Set Client automatically
                hosClient = loginResponse.getHosClients().get(0);

                // A single carrier is used without asking, but it is still subject to the
                // forced-asset rule. With no assets the driver is logged out and the login stops
                // with a toast.
                if (hosClient.getForceAssetSelection() == 1 && loginResponse.getAssets().size() == 0) {
                    AlertDialogsUtils.HideLoadingDialog(LoginActivity.this);
                    Toast.makeText(this, getString(R.string.text_list_asset_empty), Toast.LENGTH_SHORT).show();
                    WebServiceControl.Logout(loginResponse.getHosDriverResponse().getHosDriverId(), MySingleton.getInstance().getMobileId());
                } else {
                    // Continue login process
                    LoginContinueTaskController task = new LoginContinueTaskController(this, loginResponse, hosClient, message, password);
                    task.execute();
                }
                // Cleared in both single-carrier cases so that onResume does not start the
                // continuation a second time.
                loginResponse = null;
            } else {
                // Zero carriers: the server message is shown and the login stops there.
                AlertDialogsUtils.HideLoadingDialog(LoginActivity.this);
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                loginResponse = null;
            }
        } else {
            // A login code other than the two success codes shows the message in the layout's
            // usual place. The movement-snapshot process is reset and
            // BluetoothService.canCheckSpeed is set back to true before the response is dropped.
            AlertDialogsUtils.HideLoadingDialog(LoginActivity.this);
            if (!Utils.isWithoutDonutsConfig()) {
                ((TextView) findViewById(R.id.tvLoginError)).setText(message);
                ((TextView) findViewById(R.id.tvLoginError)).setTextColor(Color.RED);
            } else {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
            MovementSnapshotBL.resetProcess(MySingleton.getInstance().getMovementProcess());
            BluetoothService.canCheckSpeed = true;
            loginResponse = null;
        }
    }

    /**
     * The classic layout shows one general message and also reports it to HosLinkReceiver with
     * status 0. The Vs layout marks only the first empty field: username when it is empty,
     * otherwise password.
     */
    private void displayValidationError() {
        if (!Utils.isWithoutDonutsConfig()) {
            tvLoginError.setText(R.string.fill_all_fields);
            HosLinkReceiver.notifyResponseInLoginProcess(this, 0, getString(R.string.fill_all_fields));
        } else {
            if (tilUserName.getEditText().getText().toString().trim().length() == 0) {
                tilUserName.setError(getString(R.string.fill_all_fields));
            } else if (tilPassword.getEditText().getText().toString().trim().length() == 0) {
                tilPassword.setError(getString(R.string.fill_all_fields));
            }
        }
    }

    /**
     * Opens the vehicle profile screen, classic or Vs, with origin "login" and finishes the login
     * screen. This is the normal end of a successful login and of LoadAfterAllPermissions when no
     * vehicle is chosen yet.
     */
    private void goToNextActivity() {
        try {
            if (!Utils.isWithoutDonutsConfig()) {
                Intent intent = new Intent(this, VehicleProfileActivity.class);
                Bundle b = new Bundle();
                b.putString("origin", "login");
                intent.putExtras(b);
                startActivity(intent);
                finish();
            } else {
                final int TRACTOR_TYPE = VsVehicleProfileActivity.TRACTOR_TYPE;
                final Intent intent = new Intent(this, VsVehicleProfileActivity.class);
                final Bundle bundle = new Bundle();
                bundle.putString("origin", "login");
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ". : ", ex.getMessage());
        }
    }

    /**
     * Realiza las validaciones iniciales al realizar login
     *
     * @return Indica si el login se detiene para configurar el ELD
     */
    private boolean handlePermissionsAndConfig() {
        // An unconfigured ELD normally stops the login at the configure prompt. ApolloAll config
        // without Canada certification goes on instead; launchLoginTask then fetches the server
        // config when no HOS URL is stored, and onGetServerConfigSuccess sends an unconfigured
        // device to the ELD setup.
        if (!EldBL.isELDConfigured()) {
            if (Utils.isApolloAllConfig() && !Utils.CanadaCertification()) {
                return false;
            }

            showConfigureELDDialog();
            return true;
        }

        return false;
    }

    /**
     * The checks run in a fixed order, and the first one that fails stops the login: driving
     * speed, permissions, ELD config, empty fields, connectivity, stored driver count and mobile
     * id. The classic layout shows errors inline and reports each to HosLinkReceiver with status
     * 0; the Vs layout uses toasts and field errors.
     */
    @RequiresApi(api = Build.VERSION_CODES.S)
    private void loginProcedure() {
        if (!Utils.isWithoutDonutsConfig()) {
            tvLoginError.setText("");
            // Login is refused while the last speed is above 10. For example, 12 shows the
            // drive-carefully alert, while exactly 10 passes.
            if ((Utils.GetLastSpeed() > 10)) {
                Utils.ShowDialog(LoginActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                return;
            }
            // true is passed so that askPermissions does not click login again from inside this
            // login procedure.
            if (askPermissions(true)) {
                return;
            }

            if (handlePermissionsAndConfig()) {
                return;
            }

            if (validateFields()) {
                tvLoginError.setText(R.string.fill_all_fields);
                HosLinkReceiver.notifyResponseInLoginProcess(this, 0, getString(R.string.fill_all_fields));
                return;
            }

            if (!Utils.IsOnline()) {
                tvLoginError.setText(HosLinkUpdateReceiver.ValidateMessage());
                HosLinkReceiver.notifyResponseInLoginProcess(this, 0, HosLinkUpdateReceiver.ValidateMessage());
                return;
            }

            // Login is refused when two or more drivers are already stored on the device. One
            // stored driver, or none, may proceed.
            int driversCount = DriverBL.GetDrivers().size();
            if (driversCount > 1) {
                tvLoginError.setText(R.string.two_drivers);
                HosLinkReceiver.notifyResponseInLoginProcess(this, 0, getString(R.string.two_drivers));
                return;
            }

            String mobileID = MySingleton.getInstance().getMobileId();

            // The mobile id must be non-null, non-empty and not one of the two placeholder
            // strings, because the server login identifies the device by it.
            if (mobileID == null || mobileID.length() == 0 || mobileID.equals("not available") || mobileID.equals("unknown")) {
                tvLoginError.setText(getString(R.string.invalid_eld));
                HosLinkReceiver.notifyResponseInLoginProcess(this, 0, getString(R.string.invalid_eld));
                return;
            }

            // Credentials are trimmed, so leading and trailing spaces in the password are dropped
            // as well.
            username = etUserName.getText().toString().trim();
            password = etPassword.getText().toString().trim();

            // In RandEld config the stored HOS URL and the singleton's ELD are cleared before each
            // login. launchLoginTask then finds no URL and, without Canada certification, fetches
            // the server config first.
            if (Utils.isRandEldConfig()) {
                Utils.RemoveValue("URL_HOS");
                MySingleton.getInstance().setEld(null);
            }
        } else {
            Utils.hideKeyboard(this);
            if ((Utils.GetLastSpeed() > 10)) {
                Utils.ShowDialog(LoginActivity.this, getString(R.string.alert), getString(R.string.drive_carefully));
                return;
            }
            if (askPermissions(true)) {
                return;
            }
            if (handlePermissionsAndConfig()) {
                return;
            }
            if (validateFields()) {
                displayValidationError();
                return;
            }
            if (!Utils.IsOnline()) {
                Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                return;
            }

            int driversCount = DriverBL.GetDrivers().size();
            if (driversCount > 1) {
                Toast.makeText(this, getString(R.string.two_drivers), Toast.LENGTH_SHORT).show();
                return;
            }

            String mobileID = MySingleton.getInstance().getMobileId();
            if (mobileID == null || mobileID.length() == 0 || mobileID.equals("not available") || mobileID.equals("unknown")) {
                Toast.makeText(this, (getString(R.string.invalid_eld)), Toast.LENGTH_SHORT).show();
                return;
            }

            username = tilUserName.getEditText().getText().toString().trim();
            password = tilPassword.getEditText().getText().toString().trim();
        }

        launchLoginTask(LOGIN_REQUEST, getString(R.string.authenticating));
    }

    /**
     * Lets an outside caller start a login with intent action ACTION_LOGIN_DRIVER and the extras
     * user, password and language, where language defaults to "en". Any error is reported and the
     * login is simply not started.
     */
    private void processLoginByReceiver() {
        try {
            Intent intent = getIntent();
            if (intent != null && intent.getExtras() != null && "ACTION_LOGIN_DRIVER".equals(intent.getAction())) {
                // Marks the login as automatic, so that the later permission and ELD steps click
                // login without waiting for the user.
                isLoginAutomatic = true;
                Bundle bundle = intent.getExtras();
                String username = bundle.getString("user", "");
                String password = bundle.getString("password", "");
                String language = bundle.getString("language", "en");

                etUserName.setText(username);
                etPassword.setText(password);

                // When the requested language differs from the current one, the locale is switched
                // and the activity restarts with this same intent. The new instance runs this
                // method again, finds the languages equal and clicks login.
                if (!LocaleManager.getLanguage().equals(language)) {
                    ArrayList<String> lenOption = LocaleManager.getLenOption();
                    for (int i = 0; i < lenOption.size(); i++) {
                        if (lenOption.get(i).equals(language)) {
                            selectedLanguage = i;
                            break;
                        }
                    }
                    languages_spinner.setSelection(selectedLanguage);

                    LocaleManager.setNewLocale(this, language);
                    finish();
                    startActivity(intent);
                    return;
                }

                (!Utils.isWithoutDonutsConfig() ? btnLogin : mbLogin).callOnClick();
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".processLoginByReceiver: ", ex.getMessage());
        }
    }

    /**
     * Muestra un AlertDialog a través de la clase android.app.AlertDialog y lo devuelve para
     * conservarlo en su campo
     */
    private android.app.AlertDialog showAndKeepAlertDialog(android.app.AlertDialog.Builder builder, android.app.AlertDialog previous) {
        // Dismisses the previous dialog only if it is showing, then shows the new one. If creating
        // or showing it fails, the previous reference is returned, so the caller's field keeps
        // pointing at the old dialog.
        try {
            if (previous != null && previous.isShowing()) {
                previous.dismiss();
            }
            android.app.AlertDialog dialog = builder.create();
            dialog.show();
            return dialog;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ". : ", e.getMessage());
            return previous;
        }
    }

    /**
     * Muestra el error de configuración del servidor según el layout activo
     */
    private void showServerConfigError(String text) {
        // The message goes inline on the classic layout and into a toast on the Vs layout.
        if (!Utils.isWithoutDonutsConfig()) {
            tvLoginError.setText(text);
        } else {
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Muestra un AlertDialog a través de la clase androidx.appcompat.app.AlertDialog
     */
    private void showAppCompatAlertDialog(AlertDialog.Builder builder, AlertDialog appCompatDialog) {
        // The passed dialog is dismissed even when it is not showing. The new dialog is always
        // stored in alertAppCompatDialog, whatever reference the caller passed in.
        try {
            if (appCompatDialog != null) {
                appCompatDialog.dismiss();
            }
            appCompatDialog = builder.create();
            appCompatDialog.show();
            alertAppCompatDialog = appCompatDialog;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ". : ", e.getMessage());
        }
    }

    /**
     * Starts the ELD or DVIR configuration as a CONFIG_ELD_REQUEST login task, whose result
     * onLogin handles. An automatic login starts it at once; a manual login first shows a
     * cancelable prompt whose Configure button does the same work.
     */
    private void showConfigureELDDialog() {
        try {
            int CONFIG_ELD_REQUEST = 3;
            // The configuration needs a real mobile id. Null, empty or placeholder values show the
            // invalid ELD or DVIR message instead of starting the task.
            if (isLoginAutomatic) {
                String mobileId = MySingleton.getInstance().getMobileId();
                if (mobileId != null && mobileId.length() != 0 && !mobileId.equals("not available") && !mobileId.equals("unknown")) {
                    launchLoginTask(CONFIG_ELD_REQUEST, getString(Utils.isDVIRConfig() ? R.string.configuring_dvir : R.string.configuring_eld));
                } else {
                    if (!Utils.isWithoutDonutsConfig()) {
                        tvLoginError.setText(getString(Utils.isDVIRConfig() ? R.string.invalid_dvir : R.string.invalid_eld));
                    } else {
                        Toast.makeText(this, getString(Utils.isDVIRConfig() ? R.string.invalid_dvir : R.string.invalid_eld), Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                // Classic layout: the prompt is kept in alertDialog through
                // showAndKeepAlertDialog, so an earlier copy is dismissed first.
                if (!Utils.isWithoutDonutsConfig()) {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                    builder.setCancelable(true)
                            .setMessage(getString(Utils.isDVIRConfig() ? R.string.dvir_not_configured : R.string.eld_not_configured))
                            .setPositiveButton(getString(R.string.configure), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String mobileId = MySingleton.getInstance().getMobileId();
                                    if (mobileId != null && mobileId.length() != 0 && !mobileId.equals("not available") && !mobileId.equals("unknown")) {
                                        launchLoginTask(CONFIG_ELD_REQUEST, getString(Utils.isDVIRConfig() ? R.string.configuring_dvir : R.string.configuring_eld));
                                    } else {
                                        if (!Utils.isWithoutDonutsConfig()) {
                                            tvLoginError.setText(getString(Utils.isDVIRConfig() ? R.string.invalid_dvir : R.string.invalid_eld));
                                        } else {
                                            Toast.makeText(LoginActivity.this, getString(Utils.isDVIRConfig() ? R.string.invalid_dvir : R.string.invalid_eld), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            });
                    alertDialog = showAndKeepAlertDialog(builder, alertDialog);
                } else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
                    builder.setCancelable(true)
                            .setMessage(getString(Utils.isDVIRConfig() ? R.string.dvir_not_configured : R.string.eld_not_configured))
                            .setPositiveButton(getString(R.string.configure), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String mobileId = MySingleton.getInstance().getMobileId();
                                    if (mobileId != null && mobileId.length() != 0 && !mobileId.equals("not available") && !mobileId.equals("unknown")) {
                                        launchLoginTask(CONFIG_ELD_REQUEST, getString(Utils.isDVIRConfig() ? R.string.configuring_dvir : R.string.configuring_eld));
                                    } else {
                                        if (!Utils.isWithoutDonutsConfig()) {
                                            tvLoginError.setText(getString(Utils.isDVIRConfig() ? R.string.invalid_dvir : R.string.invalid_eld));
                                        } else {
                                            Toast.makeText(LoginActivity.this, getString(Utils.isDVIRConfig() ? R.string.invalid_dvir : R.string.invalid_eld), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            });

                    // Vs layout: the same prompt, built with AppCompat and stored in
                    // alertAppCompatDialog.
                    showAppCompatAlertDialog(builder, alertAppCompatDialog);
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ". : ", ex.getMessage());
        }
    }

    /**
     * Validación de existencia de valores en los campos
     *
     * @return Indica si algún campo requerido está vacío
     */
    private boolean validateFields() {
        // True means a field is missing. Text is trimmed before the check, so a field holding only
        // spaces counts as empty.
        return !Utils.isWithoutDonutsConfig() ? etUserName.getText().toString().trim().isEmpty() || etPassword.getText().toString().trim().isEmpty() :
                tilUserName.getEditText().getText().toString().trim().isEmpty() || tilPassword.getEditText().getText().toString().trim().isEmpty();
    }

    /**
     * Se llama cuando se cancela o se cierra el mapa con la ubicación seleccionada.
     */
    @Override
    public void CancelLocationSelected() {
        // Cancelling the map picker only needs to close the loading dialog that the search icon
        // opened.
        CloseGeolocationDialog();
    }

    /**
     * Hides the loading dialog that ConfirmChangeCycle's search icon showed. Both location
     * callbacks go through here.
     */
    public void CloseGeolocationDialog() {
        try {
            AlertDialogsUtils.HideLoadingDialog(this);
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("CloseGeolocationDialog: ", ex.getMessage());
        }
    }

    /**
     * Interface delegate IUpdateLocationSelected
     *
     * @param geoLocationSelected
     */
    @Override
    public void OnLocationSelected(GeoLocation geoLocationSelected) {
        // The loading dialog closes first. The location box is filled only when a place was picked
        // and the cycle dialog has been built, so etLocation is not null.
        CloseGeolocationDialog();
        if (geoLocationSelected != null && etLocation != null) {
            etLocation.setText(geoLocationSelected.GetDescription());
        }
    }

    /**
     * Dialog para solicitar permisos.
     */
    @SuppressLint("NewApi")
    public void ShowPermissionView(final String title, final String message, final int requestCode, final int icon) {
        // Shows a permission explanation for the active layout and runs on the UI thread so that
        // callers on any thread can use it. Any permission view already showing is closed first.
        // The agree button and the close icon act the same way, chosen by requestCode.
        try {
            runOnUiThread(() -> {
                View inflatedView;
                if (!Utils.isWithoutDonutsConfig()) {
                    if (alertDialogPermission != null && alertDialogPermission.isShowing()) {
                        alertDialogPermission.dismiss();
                    }
                    inflatedView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_alert_dialog, (ViewGroup) null, false);
                } else {
                    if (alertAppCompatDialogPermission != null && alertAppCompatDialogPermission.isShowing()) {
                        alertAppCompatDialogPermission.dismiss();
                    }
                    inflatedView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_vs_permissions, (ViewGroup) null, false);
                }
                TextView tvTitle = inflatedView.findViewById(R.id.tvTitle);
                TextView tvMessage = inflatedView.findViewById(R.id.tvMessage);
                Button btnAgree = inflatedView.findViewById(R.id.btnAgree);
                ImageView ivClose = inflatedView.findViewById(R.id.ivClose);
                ImageView ivLogoPermission = inflatedView.findViewById(R.id.ivLogoPermission);
                tvTitle.setText(title);
                tvMessage.setText(message);
                ivLogoPermission.setImageResource(icon);

                // For file access and overlay, the system screen opens only while the permission
                // is still missing. When it is already granted, the chain reaches the last branch,
                // which asks again and goes on to LoadAfterAllPermissions when nothing else is
                // needed.
                btnAgree.setOnClickListener(view -> {
                    // Saving the background-location key marks the explanation as seen, so the
                    // next askPermissions call makes the general request instead of showing this
                    // view again.
                    if (requestCode == ACCESS_BACKGROUND_LOCATION_PATH) {
                        Utils.SaveKey(Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                        if (!askPermissions(false)) {
                            LoadAfterAllPermissions();
                        }
                    } else if (requestCode == PermissionController.PERMISSION_FULL_FILE_ACCESS_REQUEST_CODE && PermissionController.needFullFileAccessPermission(this)) {
                        PermissionController.requestFullAccessFilePermission(this);
                    } else if (requestCode == PermissionController.PERMISSION_MANAGE_OVERLAY_REQUEST_CODE && PermissionController.needOverlayPermission(this)) {
                        PermissionController.requestOverlayPermission(LoginActivity.this);
                    } else if (requestCode == PermissionController.PERMISSION_GENERAL_REQUEST_CODE) {
                        PermissionController.requestGeneralPermission(LoginActivity.this);
                    } else {
                        if (!askPermissions(false)) {
                            LoadAfterAllPermissions();
                        }
                    }

                    // The view is dismissed after its action runs, so a permission request made
                    // above is not cut short.
                    if (!Utils.isWithoutDonutsConfig()) {
                        if (alertDialogPermission != null && alertDialogPermission.isShowing()) {
                            alertDialogPermission.dismiss();
                        }
                    } else {
                        if (alertAppCompatDialogPermission != null && alertAppCompatDialogPermission.isShowing()) {
                            alertAppCompatDialogPermission.dismiss();
                        }
                    }
                });

                ivClose.setOnClickListener(v -> {
                    // For the background location view, closing it counts as acknowledging the
                    // explanation, just like the agree button.
                    if (requestCode == ACCESS_BACKGROUND_LOCATION_PATH) {
                        Utils.SaveKey(Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                        if (!askPermissions(false)) {
                            LoadAfterAllPermissions();
                        }
                    } else if (requestCode == PermissionController.PERMISSION_FULL_FILE_ACCESS_REQUEST_CODE && PermissionController.needFullFileAccessPermission(this)) {
                        PermissionController.requestFullAccessFilePermission(this);
                    } else if (requestCode == PermissionController.PERMISSION_MANAGE_OVERLAY_REQUEST_CODE && PermissionController.needOverlayPermission(LoginActivity.this)) {
                        PermissionController.requestOverlayPermission(LoginActivity.this);
                    } else if (requestCode == PermissionController.PERMISSION_GENERAL_REQUEST_CODE) {
                        PermissionController.requestGeneralPermission(LoginActivity.this);
                    } else {
                        if (!askPermissions(false)) {
                            LoadAfterAllPermissions();
                        }
                    }

                    if (!Utils.isWithoutDonutsConfig()) {
                        if (alertDialogPermission != null && alertDialogPermission.isShowing()) {
                            alertDialogPermission.dismiss();
                        }
                    } else {
                        if (alertAppCompatDialogPermission != null && alertAppCompatDialogPermission.isShowing()) {
                            alertAppCompatDialogPermission.dismiss();
                        }
                    }
                });

                if (!Utils.isWithoutDonutsConfig()) {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(LoginActivity.this);
                    builder.setView(inflatedView)
                            .setCancelable(false);

                    alertDialogPermission = builder.create();
                    // Only the classic dialog gets the upward window animation. Both dialogs keep
                    // the soft keyboard hidden, and the window is read after show.
                    alertDialogPermission.getWindow().setWindowAnimations(R.style.DialogAnimationUp);
                    alertDialogPermission.show();
                    alertDialogPermission.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this, R.style.CustomAlertDialog);
                    builder.setView(inflatedView)
                            .setCancelable(false);

                    alertAppCompatDialogPermission = builder.create();
                    alertAppCompatDialogPermission.show();
                    alertAppCompatDialogPermission.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
            });
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("LogbookActivity.ShowEditView: ", ex.getMessage());
        }
    }

    /**
     * Wraps the base context in the saved locale before any resources load. This is why a language
     * change only takes effect after the activity restarts.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    /**
     * Runs on return from the overlay or full file access settings screens. If the permission is
     * still missing, the explanation shows again and the method stops. Once it is granted, or
     * after a general request, askPermissions is called again to carry the chain on.
     */
    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PermissionController.PERMISSION_MANAGE_OVERLAY_REQUEST_CODE) {
            // Overlay access
            if (PermissionController.needOverlayPermission(LoginActivity.this)) {
                ShowPermissionView(getString(R.string.text_title_information_location), getString(R.string.text_overlay_permission), PermissionController.PERMISSION_MANAGE_OVERLAY_REQUEST_CODE, !Utils.isWithoutDonutsConfig() ? R.drawable.baseline_swipe_white : R.drawable.ic_vs_touch_screen);
                return;
            }
        } else if (requestCode == PermissionController.PERMISSION_FULL_FILE_ACCESS_REQUEST_CODE) {
            // Full file access
            if (PermissionController.needFullFileAccessPermission(LoginActivity.this)) {
                ShowPermissionView(getString(R.string.text_title_information_location), getString(R.string.text_full_file_access_permission), PermissionController.PERMISSION_FULL_FILE_ACCESS_REQUEST_CODE, !Utils.isWithoutDonutsConfig() ? R.drawable.baseline_save_as_white : R.drawable.ic_vs_floppy_disk);
                return;
            }
        } else if (requestCode != PermissionController.PERMISSION_GENERAL_REQUEST_CODE) {
            // Solo se reintenta la solicitud de permisos para los códigos conocidos
            return;
        }

        askPermissions(false);
    }

    /**
     * End of the log recalculation started by runDynamicAlgorithm. Drivers on the asphalt or
     * oversized rule sets get short haul enabled before the vehicle profile screen opens.
     */
    @Override
    public void onAdjustedTask() {
        AlertDialogsUtils.HideLoadingDialog(this);
        Driver driver = MySingleton.getInstance().getActiveDriver();
        if (driver != null && (Utils.isAsphalt(driver.getRuleSet()) || Utils.isOversized(driver.getRuleSet()))) {
            EventBL.EnabledShortHaulInDriver(driver, true);
        }
        goToNextActivity();
    }

    /**
     * Back launches the sibling package made from the first segment of this app's package name
     * plus ".edash"; for example "a.b.c" gives "a.edash". It is skipped when no such app is
     * installed, and the login screen finishes in either case.
     */
    @Override
    public void onBackPressed() {
        String pkg = getApplicationContext().getPackageName();
        if (pkg != null && pkg.length() > 0) {
            String[] splitPgk = pkg.split("\\.");
            if (splitPgk.length > 0) {
                Intent intent = getPackageManager().getLaunchIntentForPackage(splitPgk[0] + ".edash");
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        }
        finish();
    }

    /**
     * Sets up the screen and starts the flow in a fixed order: theme, layout, night mode, views,
     * listeners, restored state, permissions and routing, and finally any automatic login from the
     * intent.
     */
    @RequiresApi(api = Build.VERSION_CODES.S)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // In Veosphere Calamp config, a device that is not yet provisioned closes the app and
            // ends the process before any view is built.
            if (Utils.isVeosphereCalampConfig()
                    && Settings.Global.getInt(getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0) != 1) {
                // The app is closed while the device has not been provisioned
                finish();
                System.exit(0);
            }

            // The theme is applied before super.onCreate so that it takes effect for the window
            // that is created.
            Utils.setViewAppTheme(this,
                    R.style.AppTheme_NotActionBar,
                    R.style.AppThemeDayNight_NotActionBar);

            super.onCreate(savedInstanceState);
            // The singleton is told that a start activity is in front and which activity that is.
            // onPause and onResume set the same values again.
            MySingleton.getInstance().setFlagStartActivity(true);
            MySingleton.getInstance().setCurrentForegroundActivity(this);
            // The layout chosen here decides which view fields LoadingUI binds and which ones stay
            // null.
            if (!Utils.isWithoutDonutsConfig()) {
                setContentView(R.layout.activity_login);
            } else {
                setContentView(R.layout.activity_vs_login);
                getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            SetMode();

            LoadingUI();
            LoadingEvent();

            // The saved values are JSON strings. Gson turns a missing value or the text "null"
            // into null, so a state saved with no pending response restores loginResponse as null.
            if (savedInstanceState != null) {
                String loginResponseData = savedInstanceState.getString("LoginTaskResponse");
                loginResponse = new Gson().fromJson(loginResponseData, LoginTaskResponse.class);

                String hosClientData = savedInstanceState.getString("HosClient");
                hosClient = new Gson().fromJson(hosClientData, HosClient.class);

                message = savedInstanceState.getString("Message", message);
                password = savedInstanceState.getString("Password", password);
            }

            // Routing waits until no permission prompt is pending. Otherwise the prompt's result
            // handlers call LoadAfterAllPermissions later.
            if (!askPermissions(false)) {
                LoadAfterAllPermissions();
            }
            // Runs last, after routing, so an automatic login starts only on a screen that stayed
            // on login.
            processLoginByReceiver();

        } catch (Exception t) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".onCreate: ", t.getMessage());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.login, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Clears the start-activity flag and dismisses every dialog held in a field, so none
        // outlives the destroyed window.
        super.onDestroy();
        MySingleton.getInstance().setFlagStartActivity(false);
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        AlertDialogsUtils.HideLoadingDialog(this);

        if (alertDialogPermission != null) {
            alertDialogPermission.dismiss();
        }
        if (alertAppCompatDialogPermission != null) {
            alertAppCompatDialogPermission.dismiss();
        }
        if (alertAppCompatDialog != null) {
            alertAppCompatDialog.dismiss();
        }
    }

    /**
     * Work is posted to the UI thread, so the error text and the loading dialog are handled on the
     * main thread whichever thread calls back.
     */
    @Override
    public void onGetServerConfigFailure(Throwable t) {
        try {
            runOnUiThread(() -> {
                showServerConfigError(getString(R.string.text_error_config_server));
                AlertDialogsUtils.HideLoadingDialog(this);
            });
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".onGetServerConfigFailure:", ex.getMessage());
        }
    }

    /**
     * Response code 1 means success. A null response, or any other code, shows an error; a non-1
     * code shows the server's own message.
     */
    @Override
    public void onGetServerConfigSuccess(LoginServerConfigResponse response) {
        try {
            runOnUiThread(() -> {
                AlertDialogsUtils.HideLoadingDialog(this);

                if (response == null) {
                    showServerConfigError(getString(R.string.text_error_config_server));
                } else if (response.getCode() != 1) {
                    showServerConfigError(response.getMessage());
                } else if (response.getCode() == 1) {
                    // The whole response is stored as JSON under SERVER_CONFIG_DATA. A HOS URL,
                    // when present, is stored under URL_HOS and the environment label is refreshed
                    // from it.
                    Utils.SaveKey("SERVER_CONFIG_DATA", new Gson().toJson(response));

                    if (response.getData() != null && response.getData().getHOSAppURL() != null) {
                        Utils.SaveKey("URL_HOS", response.getData().getHOSAppURL());
                        (!Utils.isWithoutDonutsConfig() ? tvEnvironment : actvEnvironment).setText(URLConnections.GetEnvironment());
                    }

                    // Once the server is known, an unconfigured device is sent to ELD
                    // configuration. Otherwise the real login starts as LOGIN_REQUEST. Without a
                    // HOS URL either would fetch the config again, so the error shows instead.
                    if (response.getData() == null || response.getData().getHOSAppURL() == null) {
                        showServerConfigError(getString(R.string.text_error_config_server));
                    } else if (!EldBL.isELDConfigured()) {
                        showConfigureELDDialog();
                    } else {
                        launchLoginTask(LOGIN_REQUEST, getString(R.string.authenticating));
                    }
                }
            });
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".onGetServerConfigSuccess:", ex.getMessage());
        }
    }

    /**
     * Handles results of the login task started by launchLoginTask, dispatched on the action code
     * carried back by the response.
     */
    @Override
    public void onLogin(LoginTaskResponse response) {
        // Stored before the dispatch because continueLogin reads the field, not a parameter.
        // Clearing the controller shows that no login task is running any longer.
        loginResponse = response;
        loginTaskController = null;

        try {
            switch (loginResponse.getAction()) {
                case LOGIN_REQUEST:
                    continueLogin();
                    break;
                case CONFIG_ELD_REQUEST:
                    AlertDialogsUtils.HideLoadingDialog(this);
                    // A successful configuration clicks login again when the login is automatic. A
                    // manual login instead gets a notice whose OK reruns LoadAfterAllPermissions
                    // to route the now configured device.
                    if (loginResponse.getSuccessful()) {
                        if (isLoginAutomatic) {
                            (!Utils.isWithoutDonutsConfig() ? btnLogin : mbLogin).callOnClick();
                        } else {
                            if (!Utils.isWithoutDonutsConfig()) {
                                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                                builder.setMessage(getString(Utils.isDVIRConfig() ? R.string.dvir_configured : R.string.eld_configured))
                                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                LoadAfterAllPermissions();
                                            }
                                        });
                                alertDialog = showAndKeepAlertDialog(builder, alertDialog);
                            } else {
                                final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
                                builder.setMessage(getString(Utils.isDVIRConfig() ? R.string.dvir_configured : R.string.eld_configured))
                                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                LoadAfterAllPermissions();
                                            }
                                        });
                                showAppCompatAlertDialog(builder, alertAppCompatDialog);
                            }
                        }
                    } else {
                        // A failed configuration is reported to HosLinkReceiver with status 0 and
                        // the configure prompt comes back. For an automatic login,
                        // showConfigureELDDialog starts the configuration again at once.
                        HosLinkReceiver.notifyResponseInLoginProcess(this, 0, loginResponse.getMessage());
                        showConfigureELDDialog();
                    }
                    // The configuration path never waits for user input on the response, so it is
                    // dropped here.
                    loginResponse = null;
                    break;
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ". : ", ex.getMessage());
        }
    }

    /**
     * Handles the result of LoginContinueTaskController. On success it settles any rule-set or
     * jurisdiction change, recalculates the logs and queues document and fuel receipt downloads.
     * On failure it returns to the credentials, logs the driver out and shows why.
     */
    @Override
    public void onLoginContinue(LoginTaskResponse response) {
        AlertDialogsUtils.HideLoadingDialog(this);
        loginResponse = response;

        if (loginResponse.getSuccessful()) {
            if (loginResponse.getDriver() != null) {
                boolean restartDataTimestampTask = false;

                // Only flavors allowed to use Canada read the pending DriverConfig. A rule-set
                // change opens the cycle dialog, which later runs the recalculation itself; a
                // jurisdiction-only change is recorded at once with the stored location.
                String driverConfig = Utils.GetValue("DriverConfigKey");
                if (Utils.isAllowToUseCanada() && driverConfig != null && driverConfig.length() > 0) {
                    final DriverConfig config = new Gson().fromJson(driverConfig, DriverConfig.class);
                    if (config != null) {
                        if (config.changeRuleSet()) {
                            restartDataTimestampTask = true;
                            ConfirmChangeCycle(config, loginResponse.getDriver());
                        } else if (config.changeJurisdiction()) {
                            EventBL.CreateChangeJurisdiction(config, Utils.getGeoLocation());
                        }
                    }
                }

                // Set only when the cycle dialog took over, so the recalculation runs exactly once
                // in every case.
                if (!restartDataTimestampTask) {
                    runDynamicAlgorithm(loginResponse.getDriver());
                }

                Document lastDoc = DocumentBL.GetLastDocument();
                DocumentUpdateRequest request = new DocumentUpdateRequest();
                request.setHOSDriverId(loginResponse.getDriver().getHosDriverId());
                // Documents are requested from the last downloaded server timestamp. For example,
                // with no local document the value is 0, so every document is requested.
                request.setLastServerTimestampUpdate((lastDoc != null) ? lastDoc.getServerTimestamp() : 0L);
                DocumentBL.DownloadDocumentToTransfer(request);

                FuelReceiptUpdateRequest fuelRequest = new FuelReceiptUpdateRequest();
                fuelRequest.setHOSDriverId(loginResponse.getDriver().getHosDriverId());
                // Fuel receipts always start from timestamp 0, so every receipt is requested on
                // each login.
                fuelRequest.setLastServerTimestampUpdate(0L);
                FuelReceiptBL.AddFuelReceiptToTransfer(fuelRequest);
            }

            // Success is reported to HosLinkReceiver with status 1, whichever driver handling ran.
            HosLinkReceiver.notifyResponseInLoginProcess(this, 1, getString(R.string.login_success));
        } else {
            Animation Hideanimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_out_right2);
            Animation ShowanimationLeft = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pull_in_left2);

            if (!Utils.isWithoutDonutsConfig()) {
                llHOSClients.setVisibility(View.GONE);
                llHOSClients.startAnimation(Hideanimation);

                llCredentials.setVisibility(View.VISIBLE);
                llCredentials.startAnimation(ShowanimationLeft);
            } else {
                VsllHOSClients.setVisibility(View.GONE);
                VsllHOSClients.startAnimation(Hideanimation);

                VsllCredentials.setVisibility(View.VISIBLE);
                VsllCredentials.startAnimation(ShowanimationLeft);
            }

            // When the server returned a driver, it is logged out both locally and on the server,
            // so a failed continuation leaves no half-open session.
            if (loginResponse.getDriver() != null) {
                DriverBL.Logout(loginResponse.getDriver().getHosDriverId());
                WebServiceControl.Logout(loginResponse.getDriver().getHosDriverId(), MySingleton.getInstance().getMobileId());
            }

            // A required update shows a plain alert in Veosphere, Garmin or DVIR config. Other
            // configs show the version control dialog, kept in versionAlertDialog.
            if (loginResponse.getCode() == Core.LoginCodeType.LOGIN_ERROR_REQUIRED_UPDATE.getCode()) {
                if (Utils.isVeosphereConfig() || Utils.isGarminConfig() || Utils.isDVIRConfig()) {
                    Utils.ShowDialog(this, getString(R.string.alert), loginResponse.getMessage());
                } else {
                    versionAlertDialog = showAndKeepAlertDialog(Utils.buildVersionControlDialog(loginResponse.getMessage(), this, getString(R.string.cancel), true), versionAlertDialog);
                }
            }

            if (!Utils.isWithoutDonutsConfig()) {
                ((TextView) findViewById(R.id.tvLoginError)).setText(loginResponse.getMessage());
                ((TextView) findViewById(R.id.tvLoginError)).setTextColor(Color.RED);

                llBtnLoginContainer.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(this, loginResponse.getMessage(), Toast.LENGTH_SHORT).show();
            }

            HosLinkReceiver.notifyResponseInLoginProcess(this, 0, loginResponse.getMessage());
        }
        // Cleared on every path so that onResume does not run continueLogin on a finished
        // continuation.
        loginResponse = null;
    }

    /**
     * The Support menu item follows the same rules as the support button. The break inside skips
     * finish when the ELD still needs configuring. The method returns true whatever was selected.
     */
    @RequiresApi(api = Build.VERSION_CODES.S)
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case R.id.SupportMenu:
                    if (!askPermissions(false)) {
                        if (Utils.isApolloAllConfig()) {
                            startActivity(new Intent(LoginActivity.this, LoginSupportActivity.class));
                        } else {
                            if (!EldBL.isELDConfigured()) {
                                showConfigureELDDialog();
                                break;
                            } else {
                                startActivity(new Intent(LoginActivity.this, LoginSupportActivity.class));
                            }
                        }
                        finish();
                    }
                    break;
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ". : ", ex.getMessage());
        }


        return true;
    }

    /**
     * Re-marks this activity as the foreground one and closes its dialogs. A running login task
     * loses its listener before it is cancelled, so a late result cannot reach the paused screen;
     * that login must be started again.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            MySingleton.getInstance().setFlagStartActivity(true);
            MySingleton.getInstance().setCurrentForegroundActivity(this);
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            AlertDialogsUtils.HideLoadingDialog(this);

            if (versionAlertDialog != null && versionAlertDialog.isShowing()) {
                versionAlertDialog.dismiss();
            }

            if (loginTaskController != null) {
                loginTaskController.setListener(null);
                loginTaskController.cancel();
                loginTaskController = null;
            }

            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".onPause: ", ex.getMessage());
        }
    }

    /**
     * The Support item is hidden in DVIR config and shown in all others.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean isDVIR = Utils.isDVIRConfig();

        if (menu != null) {
            int size = menu.size();
            for (int i = 0; i < size; i++) {
                MenuItem item = menu.getItem(i);

                switch (item.getItemId()) {
                    case R.id.SupportMenu:
                        if (!isDVIR) {
                            item.setVisible(true);
                        } else {
                            item.setVisible(false);
                        }
                        break;
                }
            }
        }

        return true;
    }

    /**
     * Empty result arrays mean the request was interrupted, and nothing is done. Only request
     * codes 1 and 2 check the results; any other code goes straight to the retry at the end.
     */
    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            if (permissions.length == 0 || grantResults.length == 0) {
                return;
            }
            String permissiondenied = "";
            boolean grantedStatus = true;
            boolean retryGrantingPermissions = true;

            // Background-location path: the loop stops at the first denied permission. For
            // example, with COARSE granted and FINE denied after an earlier denial, the general
            // explanation view opens and retryGrantingPermissions becomes false.
            if (requestCode == ACCESS_BACKGROUND_LOCATION_PATH) {
                for (int i = 0; i < grantResults.length && grantedStatus; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        // An empty stored value under the permission name means this is the first
                        // denial; "1" is then saved, so the next denial of fine location counts as
                        // a repeat.
                        String status = Utils.GetValue(permissions[i]);
                        permissiondenied = permissions[i];
                        grantedStatus = false;

                        if (status != null && status.length() > 0) {
                            if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                // Request de permisos generales de ubicación
                                retryGrantingPermissions = false;
                                String message = getString(R.string.text_information_location);
                                if (Utils.isDVIRConfig()) {
                                    message = getString(R.string.text_information_location_dvir);
                                }
                                ShowPermissionView(getString(R.string.text_title_information_location), message, PermissionController.PERMISSION_GENERAL_REQUEST_CODE, !Utils.isWithoutDonutsConfig() ? R.drawable.ic_location_on_gray : R.drawable.ic_vs_map_location);
                                break;
                            }
                        } else {
                            // Primera vez que el app pide el permiso.
                            Utils.SaveKey(permissions[i], "1");
                        }

                        // Permiso denegado
                        break;
                    }
                }

                if (!grantedStatus) {
                    if (alertDialogPermission == null || !alertDialogPermission.isShowing()) {
                        ShowPermissionDeniedMessage(permissiondenied);
                    }
                }
            } else if (requestCode == ALLOW_FILE_ACCESS_PATH) {
                // File-access path: the loop also ends at the first denial, because grantedStatus
                // is part of its condition, and that permission is the one named in the message.
                for (int i = 0; i < grantResults.length && grantedStatus; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        // Permiso denegado
                        grantedStatus = false;
                        permissiondenied = permissions[i];
                    }
                }

                if (!grantedStatus) {
                    if (alertDialogPermission == null || !alertDialogPermission.isShowing()) {
                        ShowPermissionDeniedMessage(permissiondenied);
                    }
                }
            }

            // retryGrantingPermissions is false only after the fine-location case above opened the
            // general permission view. In that case an automatic login is pushed forward instead of
            // asking again.
            if (retryGrantingPermissions) {
                if (alertDialogPermission == null || !alertDialogPermission.isShowing()) {
                    askPermissions(false);
                }
            } else if (isLoginAutomatic) {
                (!Utils.isWithoutDonutsConfig() ? btnLogin : mbLogin).callOnClick();
            }

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ". : ", ex.getMessage());
        }
    }

    /**
     * Refreshes the screen each time it returns to the front. LoadingUI runs again here, so a
     * stored language missing from the options still restarts the activity. A pending carrier pick
     * is rebuilt, and the floating view service is stopped.
     */
    @RequiresApi(api = Build.VERSION_CODES.S)
    @Override
    public void onResume() {
        try {
            MySingleton.getInstance().setFlagStartActivity(true);
            MySingleton.getInstance().setCurrentForegroundActivity(this);
            // The inline error is cleared on the classic layout only; the Vs layout reports errors
            // through toasts and field errors.
            if (!Utils.isWithoutDonutsConfig()) {
                ((TextView) findViewById(R.id.tvLoginError)).setText("");
            }
            AlertDialogsUtils.HideLoadingDialog(this);
            super.onResume();
            SetMode();
            LoadingUI();

            // A response still pending, for example one restored in onCreate after recreation, is
            // handled again so that the carrier list reappears.
            if (loginResponse != null) {
                continueLogin();
            }

            stopService(new Intent(this, FloatingSmallViewService.class));
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ". : ", ex.getMessage());
        }
    }

    /**
     * The response and carrier are stored as Gson JSON strings through putSerializable, and
     * onCreate reads them back with getString. The message and password are stored as plain
     * strings.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putSerializable("LoginTaskResponse", new Gson().toJson(loginResponse));
        outState.putSerializable("HosClient", new Gson().toJson(hosClient));
        outState.putString("Message", message);
        outState.putString("Password", password);
        super.onSaveInstanceState(outState);
    }

    /**
     * Se ejecuta el recálculo de ciclo de conductor
     *
     * @param driver
     */
    public void runDynamicAlgorithm(Driver driver) {
        // A loading dialog shows until onAdjustedTask hides it. The cycle length comes from the
        // driver's accumulators and rule set, and its start timestamp marks where events are to be
        // cleared.
        try {
            AlertDialogsUtils.ShowLoadingDialog(this, getString(R.string.updating_logs), false);

            long cycle = EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(driver.getHosDriverId()), driver.getRuleSet());
            long startventsToDeleteTimestamp = EventManagerUtil.GetStartingCycleTimestamp(driver, cycle);

            // A DELETE_VIOLATIONS transfer is queued with data {"timestamp": start} for this
            // driver, before the local adjustment runs.
            JSONObject data = new JSONObject();
            data.put("timestamp", startventsToDeleteTimestamp);

            Transfer transfer = new Transfer();
            transfer.setData(data.toString());
            transfer.setHosDriverId(driver.getHosDriverId());
            transfer.setMotive(Core.TransferMotive.DELETE_VIOLATIONS.ordinal());
            TransferBL.AddTransferToTransfer(transfer);


            // The adjuster receives the driver and the cycle length and reports to onAdjustedTask.
            // If anything above throws, onAdjustedTask is called directly so that the flow still
            // reaches the vehicle profile screen.
            AdjusterTaskController task = new AdjusterTaskController();
            task.setListener(this);
            task.execute(new AdjusterTaskParams(driver, cycle));
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ". : ", ex.getMessage());
            onAdjustedTask();
        }
    }

    /**
     * Starts a login task for the given action and shows the given text in the loading dialog. The
     * parameter named message is only that loading text, not the server message held in the field.
     */
    private void launchLoginTask(int actionRequestCode, String message) {
        AlertDialogsUtils.HideLoadingDialog(this);

        // Only one login task runs at a time: an older task is cancelled before the new controller
        // is created.
        if (loginTaskController != null) {
            loginTaskController.cancel();
        }
        loginTaskController = new LoginTaskController();

        // A null or empty URL_HOS value means no server is known yet.
        boolean isUrlHosConfigured = true;
        String urlHosAppUrl = Utils.GetValue("URL_HOS");
        if (urlHosAppUrl == null || urlHosAppUrl.isEmpty()) {
            isUrlHosConfigured = false;
        }

        // Credentials are read again from the active layout's fields here. The username and
        // password fields are not used, so the configuration path gets the current input as well.
        String hosUsername = (!Utils.isWithoutDonutsConfig() ? etUserName : tilUserName.getEditText()).getText().toString().trim();
        String hosPassword = (!Utils.isWithoutDonutsConfig() ? etPassword : tilPassword.getEditText()).getText().toString().trim();

        // With no HOS URL, ApolloAll or RandEld config without Canada certification first fetches
        // the server config as CONFIG_SERVER, reported to the server-config callbacks. Those
        // callbacks then relaunch this method once the URL is stored.
        if (!isUrlHosConfigured
                && (Utils.isApolloAllConfig() || Utils.isRandEldConfig())
                && (!Utils.CanadaCertification())) {

            AlertDialogsUtils.ShowLoadingDialog(this, getString(Utils.isDVIRConfig() ? R.string.configuring_dvir : R.string.configuring_eld), false);

            loginTaskController.setDelegateGetServerConfig(this);
            loginTaskController.execute(new LoginRequest(CONFIG_SERVER, hosUsername, hosPassword));
        } else {
            // Otherwise the requested action runs, and its result is handled in onLogin.
            AlertDialogsUtils.ShowLoadingDialog(this, message, false);

            loginTaskController.setListener(this);
            loginTaskController.execute(new LoginRequest(actionRequestCode, hosUsername, hosPassword));
        }
    }
}
