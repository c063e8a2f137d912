/*
 * Runs the support-login screen, which has two layouts chosen by Utils.isWithoutDonutsConfig():
 * one with plain views, the other with TextInputLayout and MaterialButton views. A click validates
 * the fields and calls launchLoginTask, which runs a LoginSupportTaskController. If no URL_HOS is
 * stored and the build config calls for it, a server-config request runs first, and its success
 * callback stores the URL and starts the login. onLoginSupport stores the returned client and
 * assets, sets the support-login flag and opens the vehicle profile screen. onPause cancels any
 * request still running.
 */
package apollo.hos;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import bussinessLogic.AssetBL;
import bussinessLogic.HosClientBL;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import helios.hos.ui.activity.VsVehicleProfileActivity;

import interfaces.IDelegateGetServerConfig;
import interfaces.IDelegateLoginSupportTaskControl;

import java.util.List;

import modelClasses.Asset;
import modelClasses.HosClient;
import modelClasses.requests.LoginRequest;
import modelClasses.responses.LoginServerConfigResponse;
import modelClasses.responses.LoginSupportResponse;

import services.FloatingSmallViewService;

import tasks.LoginSupportTaskController;

import utils.AlertDialogsUtils;
import utils.Core;
import utils.LocaleManager;
import utils.MySingleton;
import utils.Utils;

import webServices.URLConnections;

public class LoginSupportActivity extends AppCompatActivity implements IDelegateLoginSupportTaskControl,
        IDelegateGetServerConfig {

    /**
     * The plain-layout views; they stay null when isWithoutDonutsConfig() is true.
     */
    private Button btnLogin;
    private TextView tvLoginError;
    private EditText etUserName;
    private EditText etPassword;
    private TextView tvEnvironment;
    private TextView tvAppVersion;

    /**
     * The Material-layout views; they stay null when isWithoutDonutsConfig() is false, so each use
     * is guarded by the same check.
     */
    private TextInputLayout tilUserName;
    private TextInputLayout tilPassword;
    private AppCompatTextView actvEnvironment;
    private AppCompatTextView actvAppVersion;
    private MaterialButton mbLogin;

    /**
     * Request types put into LoginRequest: one for the support login and one for the server-config
     * lookup run before it.
     */
    private static final int LOGIN_REQUEST_SUPPORT = 4;
    private static final int CONFIG_SERVER = 5;
    private static final String TAG = LoginSupportActivity.class.getSimpleName();

    /**
     * Set on click from the untrimmed field text; launchLoginTask reads and trims the views again
     * into locals of the same names, so these fields are not what gets sent.
     */
    private String username;
    private String password;
    private LoginSupportTaskController loginTaskController;

    /**
     * Must run before LoadingEvent, because the listeners are attached to views found here; in the
     * Material branch the login button is found only in the second if block.
     */
    private void LoadingUI() {
        if(!Utils.isWithoutDonutsConfig()) {
            btnLogin = findViewById(R.id.btnLogin);
            tvLoginError = findViewById(R.id.tvLoginError);
            etUserName = findViewById(R.id.etUser);
            etPassword = findViewById(R.id.etPass);
            tvEnvironment = findViewById(R.id.tv_env);
            tvAppVersion = findViewById(R.id.tv_app_version);
        } else {
            tilUserName = findViewById(R.id.tilUsername);
            tilPassword = findViewById(R.id.tilPassword);
            actvEnvironment = findViewById(R.id.actvEnv);
            actvAppVersion = findViewById(R.id.actvAppVersion);
        }
        if(!Utils.isWithoutDonutsConfig()) {
            tvEnvironment.setText(URLConnections.GetEnvironment());
            tvAppVersion.setText(String.format("v%s", utils.Utils.GetVersionName()));
        } else {
            actvEnvironment.setText(URLConnections.GetEnvironment());
            actvAppVersion.setText(String.format("v%s", utils.Utils.GetVersionName()));
            mbLogin = findViewById(R.id.mbLogin);
        }
    }

    /**
     * An empty or whitespace-only username or password stops the click before any request is made.
     */
    private void LoadingEvent() {
        if(!Utils.isWithoutDonutsConfig()) {
            btnLogin.setOnClickListener(view -> {
                tvLoginError.setText("");
                if (etUserName.getText().toString().trim().isEmpty()) {
                    tvLoginError.setText(R.string.fill_all_fields);
                    return;
                }
                if (etPassword.getText().toString().trim().isEmpty()) {
                    tvLoginError.setText(R.string.fill_all_fields);
                    return;
                }
                username = etUserName.getText().toString();
                password = etPassword.getText().toString();
                // Dropping the stored URL_HOS and the singleton's ELD makes launchLoginTask take
                // the server-config branch, so each login under this config fetches the server URL
                // again.
                if(Utils.isRandEldConfig()) {
                    Utils.RemoveValue("URL_HOS");
                    MySingleton.getInstance().setEld(null);
                }
                launchLoginTask(LOGIN_REQUEST_SUPPORT, getString(R.string.authenticating));
            });
        } else {
            mbLogin.setOnClickListener(v -> {
                   if(tilUserName.getEditText().getText().toString().trim().isEmpty()) {
                       tilUserName.setError(getString(R.string.fill_all_fields));
                       return;
                   }
                   if(tilPassword.getEditText().getText().toString().trim().isEmpty()) {
                       tilPassword.setError(getString(R.string.fill_all_fields));
                       return;
                   }
                   username = tilUserName.getEditText().getText().toString();
                   password = tilPassword.getEditText().getText().toString();
                   launchLoginTask(LOGIN_REQUEST_SUPPORT, getString(R.string.authenticating));
            });
        }
    }

    /**
     * Cancels any earlier controller so that only one request is live. Example under the RandEld
     * config: the click removes URL_HOS, so hosUrlSaved is false and a CONFIG_SERVER request runs;
     * onGetServerConfigSuccess saves URL_HOS and calls this again, and now the else branch sends
     * the requestType login.
     */
    private void launchLoginTask(int requestType, String message) {
        if (loginTaskController != null)
            loginTaskController.cancel();
        loginTaskController = new LoginSupportTaskController();
        String url = Utils.GetValue("URL_HOS");
        boolean hosUrlSaved = url != null && !url.isEmpty();

        String username = (Utils.isWithoutDonutsConfig() ? tilUserName.getEditText() : etUserName).getText().toString().trim();
        String password = (Utils.isWithoutDonutsConfig() ? tilPassword.getEditText() : etPassword).getText().toString().trim();
        // The config lookup runs only when no URL is saved, the build is ApolloAll or RandEld, and
        // CanadaCertification is off; in every other case the login request is sent straight away.
        if (!hosUrlSaved && (Utils.isApolloAllConfig() || Utils.isRandEldConfig())
                && !Utils.CanadaCertification()) {
            // Config requests report to the IDelegateGetServerConfig callbacks and login requests
            // to onLoginSupport, so each branch registers a different callback on the controller.
            loginTaskController.setDelegateGetServerConfig(this);
            loginTaskController.execute(new LoginRequest(CONFIG_SERVER, username, password));
            int title = Utils.isDVIRConfig()? R.string.configuring_dvir : R.string.configuring_eld;
            AlertDialogsUtils.ShowLoadingDialog(this, getString(title), false);
        } else {
            loginTaskController.setListener(this);
            loginTaskController.execute(new LoginRequest(requestType, username, password));
            AlertDialogsUtils.ShowLoadingDialog(this, message, false);
        }
    }

    /**
     * Shows the error inline in the plain layout and as a short Toast in the Material layout,
     * which has no error TextView.
     */
    private void showLoginError(String message) {
        if (!Utils.isWithoutDonutsConfig())
            tvLoginError.setText(message);
        else Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with the saved locale before the activity uses it, so strings and
        // layouts load in that language.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() already finishes the activity; the plain layout then opens
        // LoginActivity, and the Material layout plays a slide-out animation instead.
        super.onBackPressed();
        if (Utils.isWithoutDonutsConfig()) {
            finish();
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        }
        else {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView, so that it applies when the
        // layout is inflated.
        Utils.setViewAppTheme(this,R.style.AppTheme_NoActionBar,R.style.AppThemeDayNight_NotActionBar);
        super.onCreate(savedInstanceState);
        if(!Utils.isWithoutDonutsConfig()) {
            setContentView(R.layout.activity_login_support);
        } else {
            setContentView(R.layout.activity_vs_login_support);
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));
        }
        LoadingUI();
        LoadingEvent();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Hides the loading dialog so that it does not stay on screen after the activity is gone.
        AlertDialogsUtils.HideLoadingDialog(this);
    }

    @Override
    public void onGetServerConfigFailure(Throwable t) {
        try {
            // onGetServerConfigFailure and onGetServerConfigSuccess hand their UI work to the main
            // thread; an exception raised while posting is only sent to Crashlytics.
            runOnUiThread(() -> { // this method is called from thread, to alter UI we need to run on UI thread
                showLoginError(getString(R.string.text_error_config_server));
                AlertDialogsUtils.HideLoadingDialog(LoginSupportActivity.this);
            });
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".onGetServerConfigFailure", ex.getMessage());
        }
    }


    @Override
    public void onGetServerConfigSuccess(LoginServerConfigResponse loginServerConfigResponse) {
        try {
            runOnUiThread(() -> {
                AlertDialogsUtils.HideLoadingDialog(LoginSupportActivity.this);
                // Outcomes: a null response or a code other than 1 shows an error; code 1 with a
                // HOSAppURL saves the URL and starts the login; code 1 without data or a URL shows
                // the config error.
                if (loginServerConfigResponse == null) {
                    showLoginError(getString(R.string.text_error_config_server));
                    return;
                }
                if (loginServerConfigResponse.getCode() != 1) {
                    showLoginError(loginServerConfigResponse.getMessage());
                    return;
                }
                if (loginServerConfigResponse.getCode() == 1) { // SUCCESS_SERVER
                    // The whole response is kept as JSON under SERVER_CONFIG_DATA, even when it
                    // has no HOS URL.
                    Utils.SaveKey("SERVER_CONFIG_DATA", new Gson().toJson(loginServerConfigResponse)); // Guardo como Cadena el Objeto
                    if (loginServerConfigResponse.getData() != null && loginServerConfigResponse.getData().getHOSAppURL() != null) {
                        Utils.SaveKey("URL_HOS", loginServerConfigResponse.getData().getHOSAppURL());
                        (!Utils.isWithoutDonutsConfig() ? tvEnvironment : actvEnvironment).setText(URLConnections.GetEnvironment());
                        launchLoginTask(LOGIN_REQUEST_SUPPORT, getString(R.string.authenticating));
                    } else {
                        showLoginError(getString(R.string.text_error_config_server));
                    }
                }
            });
        }catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".onGetServerConfigSuccess", ex.getMessage());
        }
    }

    @Override
    public void onLoginSupport(LoginSupportResponse loginResponse) {
        try {
            // Success means the response code equals LOGIN_SUCCESS's code. A null response goes to
            // the else branch, where getMessage() throws, and the catch then shows the generic
            // authentication failure.
            if (loginResponse != null && loginResponse.getCode().equals(Core.LoginCodeType.LOGIN_SUCCESS.getCode())) {
                HosClient client = loginResponse.getHosAppClient();
                if (client != null) {
                    MySingleton.getInstance().setHosAppClient(client);
                    HosClientBL.ManageHosClient(client);
                }
                // The stored assets are replaced only when the response has at least one asset; a
                // null or empty list leaves the old ones in place.
                if (loginResponse.getAssets() != null && loginResponse.getAssets().size() > 0) {
                    //save assets
                    List<Asset> assetList = loginResponse.getAssets();
                    AssetBL.DeleteAll();
                    for (Asset asset : assetList)
                        AssetBL.AddAsset(asset);
                }
                // Marks the session as a support login before the vehicle profile opens; the
                // "origin"="support" extra tells that screen where it was opened from.
                MySingleton.getInstance().setLoginSupport(true);
                Intent intent;
                if (!Utils.isWithoutDonutsConfig())
                    intent = new Intent(this, VehicleProfileActivity.class);
                else {
                    int tractorType = VsVehicleProfileActivity.TYPE_NORMAL;
                    intent = new Intent(this, VsVehicleProfileActivity.class);
                }
                Bundle bundle = new Bundle();
                bundle.putString("origin", "support");
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            } else {
                String message = getString(R.string.authentication_failure);
                if (loginResponse.getMessage() != null && loginResponse.getMessage().length() > 0) {
                    message = loginResponse.getMessage();
                }
                if (!Utils.isWithoutDonutsConfig())
                    tvLoginError.setText(message);
                else Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            if(!Utils.isWithoutDonutsConfig())
                tvLoginError.setText(getString(R.string.authentication_failure));
            else Toast.makeText(this, getString(R.string.authentication_failure), Toast.LENGTH_SHORT).show();
        }
        // Runs after every path, including the catch, so that the dialog opened in launchLoginTask
        // is always closed.
        AlertDialogsUtils.HideLoadingDialog(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the login listener is cleared before cancelling; the controller is dropped, so the
        // next click creates a new one.
        if (loginTaskController != null) {
            loginTaskController.setListener(null);
            loginTaskController.cancel();
            loginTaskController = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stops the floating view service every time this screen becomes visible.
        stopService(new Intent(this, FloatingSmallViewService.class));
    }
}
