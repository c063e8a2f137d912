/*
 * Lets a user change their password by entering a user name, driver license, new password and
 * confirmation, then checking the input and sending a request through a background task controller
 * that reports back through the success and failure callbacks. Utils.isWithoutDonutsConfig() picks
 * one of two layouts. One uses plain EditText fields and a shared error TextView; the other uses
 * TextInputLayout fields that show errors per field. onCreate, LoadingUI and LoadingEvent each
 * test that flag, so the views bound and the listener attached match the layout that was inflated.
 * The checked input is kept in fields that launchChangePassword later reads. A loading dialog
 * stays up during the request and is hidden on pause, on destroy or in either callback.
 */
package apollo.hos;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import interfaces.IDelegateChangePassword;

import modelClasses.requests.ChangePasswordRequest;
import modelClasses.responses.ChangePasswordResponse;

import services.FloatingSmallViewService;

import tasks.ChangePasswordTaskController;

import utils.AlertDialogsUtils;
import utils.LocaleManager;
import utils.Utils;

import webServices.URLConnections;

public class ChangePasswordActivity extends AppCompatActivity implements IDelegateChangePassword {
    private static final String TAG = "ChangePasswordActivity";

    /**
     * Task identifier passed as the first argument of every ChangePasswordRequest that
     * launchChangePassword builds.
     */
    private static final int CHANGE_PASSWORD = 6;

    //region Variables
    // region Generics

    private String userName;
    /**
     * Set from trimmed text on each click of the change button and read by launchChangePassword,
     * so the listener must fill these fields before it calls that method.
     */
    private String password;
    private String passwordConfirm;
    private String driverLicense;

    //endregion

    //region Referencias UI
    private Button btnChangePassword;
    /**
     * Bound only when the flag is false; in the other layout these stay null.
     */
    private TextView tvLoginError;
    private EditText etUserName;
    private EditText etPassword;
    private EditText etPassConfirmation;
    private EditText etDriverLicence;
    private TextView tvEnvironment;
    private TextView tvAppVersion;
    /**
     * Bound only when the flag is true, since only that layout has these ids.
     */
    private TextInputLayout tilUserName;
    private TextInputLayout tilLicense;
    private TextInputLayout tilNewPassword;
    private TextInputLayout tilConfirmPassword;
    private MaterialButton mbChangePassword;
    private AppCompatTextView actvEnvironment;
    private AppCompatTextView actvAppVersion;

    //endregion

    //endregion

    //region Eventos de ciclo de vida del activity

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate and before any layout is inflated, so the views below are
        // created with the chosen theme.
        Utils.setViewAppTheme(ChangePasswordActivity.this, R.style.AppTheme_NoActionBar, R.style.AppThemeDayNight_NotActionBar);
        super.onCreate(savedInstanceState);

        if (!Utils.isWithoutDonutsConfig()) {
            setContentView(R.layout.activity_change_password);
        } else {
            setContentView(R.layout.activity_vs_change_password);
            // The transparent status bar colour takes effect only when the window draws its system
            // bar backgrounds, which is why the flag is added first.
            Window window = getWindow();
            // let the window draw the system bar backgrounds:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));
        }

        // LoadingUI must run first because LoadingEvent attaches its listener to a view that
        // LoadingUI binds; otherwise setOnClickListener would be called on null.
        LoadingUI();
        LoadingEvent();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The flag is read to decide whether the exit gets a slide animation;
        // overridePendingTransition after finish applies it to this exit.
        boolean withoutDonuts = Utils.isWithoutDonutsConfig();
        finish();
        //Si el apk es para VS se anima la salida
        if (withoutDonuts) {
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Stops the floating view service while this screen is in the foreground.
        stopService(new Intent(this, FloatingSmallViewService.class));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AlertDialogsUtils.HideLoadingDialog(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the loading dialog so it is not left showing while the screen is paused or after
        // it is destroyed.
        AlertDialogsUtils.HideLoadingDialog(this);
    }
    //endregion

    //region Funcionalidad

    @Override
    public void onChangePasswordFailure(Throwable throwable) {
        AlertDialogsUtils.HideLoadingDialog(this);

        try {
            // A failure is shown as an error dialog, so pressing OK keeps the user on this screen
            // to try again.
            ShowDialog(true, getString(R.string.text_error_config_server));
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".onChangePasswordFailure", e.getMessage());
        }
    }

    @Override
    public void onChangePasswordSuccess(ChangePasswordResponse changePasswordResponse) {
        String message;

        try {
            AlertDialogsUtils.HideLoadingDialog(this);

            if (changePasswordResponse != null) {
                // Code 1 counts as success. Any other code shows the server's own message as an
                // error, and a null response shows the generic server error.
                if (changePasswordResponse.getCode() == 1) {
                    ShowDialog(false, getString(R.string.text_change_successfully));
                    return;
                }
                message = changePasswordResponse.getMessage();
            } else {
                message = getString(R.string.text_error_config_server);
            }
            ShowDialog(true, message);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".onChangePasswordSuccess", e.getMessage());
        }
    }

    //endregion

    //region Interface

    public void ShowDialog(boolean error, String message) {
        try {
            // Posted to the UI thread so the dialog is built and shown there even if the callback
            // arrives on another thread.
            runOnUiThread(() -> {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ChangePasswordActivity.this);
                // Agregando título y mensaje del mensaje
                alertDialogBuilder.setTitle(getString(R.string.alert))
                        .setCancelable(false)
                        .setMessage(message).setPositiveButton(R.string.ok,
                        (DialogInterface dialog, int id) -> {
                            dialog.dismiss();
                            // Si no fué error, obligamos al usuario a regresar al login
                            if (!error) {
                                // Only after a success does OK leave the screen, using
                                // onBackPressed so the exit animation rule also applies.
                                onBackPressed();
                            }
                        });

                // Creando el dialog
                AlertDialog alertDialog = alertDialogBuilder.create();
                // Mostrando el mensaje
                alertDialog.show();
            });
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".showMessage", e.getMessage());
        }
    }

    //endregion

    //region Métodos de carga
    private void LoadingEvent() {
        View view;
        View.OnClickListener onClickListener;

        //Si el APK no es el de VS:
        if (!Utils.isWithoutDonutsConfig()) {
            view = btnChangePassword;
            onClickListener = view1 -> {
                // Limpiando el error del ultimo intento
                tvLoginError.setText("");

                // Tomando los valores de texto de la vista
                userName = etUserName.getText().toString().trim();
                password = etPassword.getText().toString().trim();
                passwordConfirm = etPassConfirmation.getText().toString().trim();
                driverLicense = etDriverLicence.getText().toString().trim();

                // Comprobando que los datos no estén vacíos
                if (userName.length() != 0 && driverLicense.length() != 0 && password.length() != 0 && passwordConfirm.length() != 0) {
                    // Comprobando que las contraseñas coincidan
                    if (password.equals(passwordConfirm)) {
                        launchChangePassword(CHANGE_PASSWORD, getString(R.string.text_changing_password));
                        // The return skips the red colouring below, which only error messages
                        // reach.
                        return;
                    } else {
                        tvLoginError.setText(getString(R.string.text_dont_match));
                    }
                } else {
                    tvLoginError.setText(R.string.fill_all_fields);
                }
                tvLoginError.setTextColor(Color.RED);
            };
        } else {
            //Si es el APK de VS:
            view = mbChangePassword;
            // In this layout the error goes on the offending field rather than in a shared
            // TextView.
            onClickListener = view1 -> {
                // Tomando los valores de texto de la vista
                userName = tilUserName.getEditText().getText().toString().trim();
                driverLicense = tilLicense.getEditText().getText().toString().trim();
                password = tilNewPassword.getEditText().getText().toString().trim();
                passwordConfirm = tilConfirmPassword.getEditText().getText().toString().trim();

                TextInputLayout text;
                int errorResId = 0;

                // Fields are checked in the order user name, license, new password, confirmation,
                // and only the first empty one gets an error; for example, with license and
                // password both empty, only tilLicense is marked.
                if (userName.isEmpty()) {
                    text = tilUserName;
                    errorResId = R.string.fill_all_fields;
                } else if (driverLicense.isEmpty()) {
                    text = tilLicense;
                    errorResId = R.string.fill_all_fields;
                } else if (password.isEmpty()) {
                    text = tilNewPassword;
                    errorResId = R.string.fill_all_fields;
                } else if (passwordConfirm.isEmpty()) {
                    text = tilConfirmPassword;
                    errorResId = R.string.fill_all_fields;
                } else {
                    if (password.equals(passwordConfirm)) {
                        launchChangePassword(CHANGE_PASSWORD, getString(R.string.text_changing_password));
                        return;
                    }
                    // When the passwords differ, the mismatch message is placed on the
                    // confirmation field.
                    text = tilConfirmPassword;
                    errorResId = R.string.text_dont_match;
                }

                // Every branch that reaches this line has set both text and a nonzero errorResId,
                // so the initial 0 is never used.
                text.setError(getString(errorResId));
            };
        }

        view.setOnClickListener(onClickListener);
    }

    @SuppressLint("SetTextI18n")
    private void LoadingUI() {
        //Si el APK no es el de VS:
        if (!Utils.isWithoutDonutsConfig()) {
            btnChangePassword = findViewById(R.id.btnChangePassword);
            tvLoginError = findViewById(R.id.tvLoginError);
            etUserName = findViewById(R.id.etUser);
            etPassword = findViewById(R.id.etPass);
            etPassConfirmation = findViewById(R.id.etPassConfirmation);
            etDriverLicence = findViewById(R.id.etDriverLicence);
            tvEnvironment = findViewById(R.id.tv_env);
            tvAppVersion = findViewById(R.id.tv_app_version);
            // The environment label shows the value returned by URLConnections.GetEnvironment.
            tvEnvironment.setText(URLConnections.GetEnvironment());

            // The version label is the lowercased version prefix string followed by the app
            // version name.
            tvAppVersion.setText(getString(R.string.version_initial).toLowerCase() + Utils.GetVersionName());
        } else {
            //Si es un APK de VS:
            tilUserName = findViewById(R.id.tilUsername);
            tilLicense = findViewById(R.id.tilLicense);
            tilNewPassword = findViewById(R.id.tilPassword);
            tilConfirmPassword = findViewById(R.id.tilConfirmPassword);
            mbChangePassword = findViewById(R.id.mbChangePassword);
            actvEnvironment = findViewById(R.id.actvEnv);
            actvAppVersion = findViewById(R.id.actvAppVersion);
            actvEnvironment.setText(URLConnections.GetEnvironment());
            actvAppVersion.setText(getString(R.string.version_initial).toLowerCase() + Utils.GetVersionName());

        }
    }

    //endregion

    private void launchChangePassword(int task_id, String message) {
        // Built from the fields the click listener has just set, plus the current app language
        // from LocaleManager.
        ChangePasswordRequest request = new ChangePasswordRequest(task_id, userName, password, driverLicense, LocaleManager.getLanguage());
        ChangePasswordTaskController controller = new ChangePasswordTaskController();
        // The listener is set before execute so that this activity receives the success or failure
        // callback.
        controller.setListener(this);
        controller.execute(request);
        // The loading dialog is hidden again by either callback, or by onPause or onDestroy.
        AlertDialogsUtils.ShowLoadingDialog(this, message, false);
    }

    //region Overrides
    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with the locale from LocaleManager, so the getString calls in
        // this activity return text in the chosen language.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    //endregion
}
