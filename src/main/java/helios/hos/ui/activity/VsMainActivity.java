/*
 * Hosts the main driver screen: a navigation drawer bound to a NavController, toolbar diagnostic
 * and malfunction icons, and dialogs for co-driver login, rule-set change, log certification and
 * logout. Init copies the active driver, co-driver, accumulator and last duty status from
 * MySingleton, and the drawer builders read that state, so each path that changes drivers calls
 * Init before rebuilding the drawer. Logout is a chain: pending data is pushed, DriverBL
 * validates, a Bluetooth notice and a certification prompt may intervene, then
 * LogoutTaskController reports back through the delegate callbacks. dialogOpenedCode records the
 * open dialog so onCreate can reopen it after recreation.
 */
package helios.hos.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.UiModeManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.LoginActivity;
import apollo.hos.R;
import apollo.hos.widget.AppWidget;

import bussinessLogic.DocumentBL;
import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.DriverCMVBL;
import bussinessLogic.ECMLinkUpgradeBL;
import bussinessLogic.EventBL;
import bussinessLogic.FuelReceiptBL;
import bussinessLogic.ReportBL;
import bussinessLogic.RuleSetBL;
import bussinessLogic.TransferBL;
import bussinessLogic.rulesets.EventManagerUtil;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.google.gson.Gson;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.BluetoothHelper;
import ecm.connection.ConnectionManager;
import ecm.data.ECMDataManager;

import helios.hos.adapters.VsCertifyDateLogsAdapter;
import helios.hos.interfaces.OnCertifyLogsListener;
import helios.hos.interfaces.UIRefreshPage;
import helios.hos.ui.fragment.VsAboutELDFragment;
import helios.hos.ui.fragment.VsDTCCodesFragment;
import helios.hos.ui.fragment.VsELDCertificationFragment;
import helios.hos.ui.fragment.VsFirmwareFragment;
import helios.hos.ui.fragment.VsHelpAndSupportFragment;
import helios.hos.ui.fragment.VsHomeFragment;
import helios.hos.ui.fragment.VsNotificationsFragment;
import helios.hos.ui.fragment.VsViolationsFragment;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateLoginTaskControl;
import interfaces.IDelegateLogoutTaskController;
import interfaces.IUpdateLocationSelected;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.DriverConfig;
import modelClasses.ELD;
import modelClasses.HosClient;
import modelClasses.ReportService;
import modelClasses.Transfer;
import modelClasses.VehicleProfile;
import modelClasses.WidgetStatus;
import modelClasses.document.Document;
import modelClasses.dtc.DTCReport;
import modelClasses.event.Event;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import modelClasses.geolocation.GeoLocation;
import modelClasses.requests.AdjusterTaskParams;
import modelClasses.requests.DocumentUpdateRequest;
import modelClasses.requests.FuelReceiptUpdateRequest;
import modelClasses.requests.LoginRequest;
import modelClasses.responses.LoginTaskResponse;

import org.json.JSONObject;

import services.ReportTransferService;
import services.TransferService;

import tasks.AdjusterTaskController;
import tasks.CoDriverLoginTaskController;
import tasks.LogoutTaskController;

import utils.Core;
import utils.LocaleManager;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

import webServices.WebServiceControl;

/**
 * Implements five listener interfaces. The activity passes itself as listener to the logout,
 * co-driver login and adjuster task controllers, receives location picks through
 * IUpdateLocationSelected, and its certify callback opens a single-day certification prompt.
 */
public class VsMainActivity extends AppCompatActivity implements
    IDelegateLogoutTaskController,
    IDelegateLoginTaskControl,
    IDelegateAdjusterTaskControl,
    IUpdateLocationSelected,
    OnCertifyLogsListener {

  private static final String TAG = "VsMainActivity";
  /**
   * Never assigned in this class; checkBluetoothAndECMConnectionIcons skips each icon while it is
   * null and, for the Bluetooth one, also while it is not visible.
   */
  public static AppCompatImageView acivECMConnection;
  public static AppCompatImageView acivBluetoothConnection;
  /**
   * Never assigned in this class; onBackPressed picks its navigation action from this object's
   * runtime type, and driver switching and co-driver login call refreshPage on it.
   */
  public static UIRefreshPage uiRefreshPage;
  @SuppressLint("StaticFieldLeak")
  private static Context context;
  /**
   * Request type placed in the LoginRequest when the co-driver login dialog starts authentication.
   */
  private static final int LOGIN_REQUEST = 2;
  /**
   * Navigation drawer menu captured by showMenu; checkCheckEngineIcon toggles the DTC entry
   * through it, so showMenu must have run before that method is called.
   */
  private static Menu menu_2;
  /**
   * Static so that static helpers and the certification callback can read them; Init refreshes
   * both from MySingleton, mbChangeDriver overwrites both after a toggle, and onLogin overwrites
   * coDriver.
   */
  public static Driver activeDriver;
  public static Driver coDriver;
  /**
   * Set on every onCreateOptionsMenu to the inflated toolbar items; both stay null until the
   * options menu has been created.
   */
  public static MenuItem diagnosticMenuItem;
  public static MenuItem malfunctionMenuItem;
  private AppBarConfiguration mAppBarConfiguration;

  /**
   * Adapter of the most recent uncertified-days list; ShowSignatureDialog reads its selected dates
   * after that list has been dismissed, so it must outlive the list dialog.
   */
  public static VsCertifyDateLogsAdapter vsCertifyDateLogsAdapter;
  private DrawerLayout drawer;
  private NavigationView navigationView;
  private TextView tvUserNameHeader;
  private MaterialButton mbChangeDriver;
  private SwitchCompat scNightMode;
  private SwitchCompat scAlwaysOn;
  private UiModeManager uiModeManager;
  private AlertDialog loadingDialog;
  private AlertDialog ConfirmChangeCycleDialog;
  private AlertDialog coDriverLoginDialog;
  private AlertDialog alertDialog;
  /**
   * Last active duty status of the active driver, set by Init; showMenu and the co-driver login
   * item use it to decide whether the vehicle counts as moving.
   */
  private Event lastDuty = null;
  /**
   * Scratch list refilled for each certified day in ShowSignatureDialog.
   */
  private List<Event> events = null;
  private List<Long> dates = null;
  /**
   * Polling rounds counted by the runnable from getRunnable; reset to 0 before each new wait so
   * the cap of 10 applies to each wait separately.
   */
  private int logoutWaitingTries = 0;
  /**
   * Built during construction on the main thread, so delayed logout polls run there and may touch
   * dialogs; onDestroy removes every pending callback.
   */
  private final Handler handlerLogout = new Handler();
  private Runnable runnable;
  private LogoutTaskController logoutTaskController;
  private DriverAcum activeDriverAcum;
  /**
   * Which dialog is open: 0 none, 1 loading, 2 co-driver login, 3 uncertified list, 3.1 certify
   * agreement, 3.2 signature, 4 certification-before-logout alert, 4.1 exemption notice. A double
   * allows the sub-steps; exact comparison with 3.1 works because the same literal is written,
   * saved with putDouble and read back.
   */
  private double dialogOpenedCode = 0;
  /**
   * Text of the last loading dialog started by the logout or log-update flows; onCreate passes it
   * to ShowLoadingDialog when restoring code 1.
   */
  private String message = "";
  /**
   * Location field of the current rule-set change dialog; the geolocation result handlers write
   * into it only when it is non-null.
   */
  private TextInputLayout tilLocation;
  /**
   * Keeps at most one co-driver login in flight: launchLoginTask cancels the previous one, onPause
   * detaches and cancels it, and onLogin clears the reference.
   */
  private CoDriverLoginTaskController loginTaskController;

  @SuppressLint("SetTextI18n")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_vs_main);

    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    // Init must precede the drawer builders, which read activeDriver, coDriver and lastDuty.
    // checkNightMode binds scNightMode and sets its checked state before LoadingDrawerEvents
    // attaches the listener, so that initial state does not switch the night mode.
    Init();

    LoadingDrawerMenu();
    checkNightMode();
    LoadingDrawerEvents();

    // Reopens the dialog that was showing when state was saved. Codes with no branch here, such as
    // 0 and 4.1, reopen nothing; code 4, saved while the certification alert was open, goes
    // straight to executeLogout instead of showing the alert again.
    if (savedInstanceState != null) {
      dialogOpenedCode = savedInstanceState.getDouble("dialogOpenedCode", dialogOpenedCode);

      if (dialogOpenedCode == 1) {
        ShowLoadingDialog(message);
      } else if (dialogOpenedCode == 2) {
        ShowAlertDialogCoDriverLogin();
      } else if (dialogOpenedCode == 3) {
        ShowUncertifiedLogs(false);
      } else if (dialogOpenedCode == 3.1) {
        ShowCertifyAgreementDialog(false);
      } else if (dialogOpenedCode == 3.2) {
        ShowSignatureDialog(false);
      } else if (dialogOpenedCode == 4) {
        executeLogout();
      }
    }
  }

  @Override
  public void attachBaseContext(Context context) {
    // The locale-adjusted context becomes the base context; only the unwrapped argument is kept in
    // the static field.
    super.attachBaseContext(LocaleManager.setLocale(context));
    VsMainActivity.context = context;
  }

  private void Init() {
    // Reloads shared driver state; with no active driver both the accumulator and lastDuty become
    // null, and showMenu then hides the gated drawer entries.
    activeDriver = MySingleton.getInstance().getActiveDriver();
    activeDriverAcum = activeDriver != null ? DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId()) : null;
    coDriver = MySingleton.getInstance().getCoDriver();

    lastDuty = activeDriver != null ? EventBL.GetLastActiveDutyStatus(activeDriver, true) : null;
  }

  @SuppressLint({"InternalInsetResource", "DiscouragedApi"})
  private void LoadingDrawerMenu() {
    // getIdentifier returns 0 when the platform has no such dimension, in which case the drawer
    // gets no top margin; otherwise the drawer starts below the status bar.
    int statusBarHeightResource =
        getResources()
            .getIdentifier("status_bar_height", "dimen", "android");
    int statusBarHeight =
        statusBarHeightResource > 0 ? getResources()
            .getDimensionPixelSize(statusBarHeightResource) : 0;

    DrawerLayout.LayoutParams layoutParams =
        new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.WRAP_CONTENT,
                                      DrawerLayout.LayoutParams.MATCH_PARENT,
                                      Gravity.START);
    layoutParams.setMargins(0, statusBarHeight, 0, 0);

    drawer = findViewById(R.id.drawer_layout);
    navigationView = findViewById(R.id.nav_view);
    navigationView.setLayoutParams(layoutParams);
    // The cast requires the navigation view's background to be a MaterialShapeDrawable; its
    // top-right and bottom-right corners are rounded by drawer_round_corner.
    MaterialShapeDrawable backgroundDrawable = (MaterialShapeDrawable) navigationView.getBackground();
    backgroundDrawable.setShapeAppearanceModel(
        backgroundDrawable.getShapeAppearanceModel()
            .toBuilder()
            .setTopRightCorner(0, getResources().getDimension(R.dimen.drawer_round_corner))
            .setBottomRightCorner(0, getResources().getDimension(R.dimen.drawer_round_corner))
            .build()
    );
    // Listing these destinations as top-level makes the toolbar show the drawer toggle instead of
    // an Up arrow on each of them. The configuration is rebuilt on every call, and
    // onSupportNavigateUp reads the latest instance.
    mAppBarConfiguration =
        new AppBarConfiguration.Builder(R.id.nav_home,
                                        R.id.nav_dtc_code,
                                        R.id.nav_notifications,
                                        R.id.nav_violations,
                                        R.id.nav_documents,
                                        R.id.nav_eld_certification,
                                        R.id.nav_firmware,
                                        R.id.nav_help_and_support,
                                        R.id.nav_about_eld)
            .setDrawerLayout(drawer)
            .build();
    NavController navController =
        Navigation.findNavController(this, R.id.nav_host_fragment_content_main);
    NavigationUI.setupActionBarWithNavController(
        this, navController, mAppBarConfiguration);

    NavigationUI.setupWithNavController(navigationView, navController);
    // Header controls all come from header view 0; scNightMode is bound separately in
    // checkNightMode.
    tvUserNameHeader = navigationView.getHeaderView(0).findViewById(R.id.tvUserNameHeader);
    mbChangeDriver = navigationView.getHeaderView(0).findViewById(R.id.mbChangeDriver);
    scAlwaysOn = navigationView.getHeaderView(0).findViewById(R.id.scScreenOnOff);

    // Item visibility depends on lastDuty and activeDriver, so Init must have run before this
    // call.
    showMenu();
  }

  @SuppressLint({"UseCompatLoadingForDrawables", "SetTextI18n"})
  private void LoadingDrawerEvents() {
    // Closes the drawer, stores the choice in MySingleton, then applies it both system-wide
    // through UiModeManager and to AppCompat, which recreates activities whose mode changes; the
    // thumb shows a moon or a sun.
    scNightMode.setOnCheckedChangeListener((buttonView, isChecked) -> {
      drawer.closeDrawer(GravityCompat.START);

      try {
        if (isChecked) {
          MySingleton.getInstance().setNightModeEnabled(true);
          uiModeManager.setNightMode(UiModeManager.MODE_NIGHT_YES);
          AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
          scNightMode.setThumbDrawable(getResources().getDrawable(R.drawable.ic_vs_moon));
        } else {
          MySingleton.getInstance().setNightModeEnabled(false);
          uiModeManager.setNightMode(UiModeManager.MODE_NIGHT_NO);
          AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
          scNightMode.setThumbDrawable(getResources().getDrawable(R.drawable.ic_vs_sun));
        }
      } catch (Exception ex) {
        Utils.SendErrorToFirebaseCrashlytics(TAG + ".LoadingDrawerEvents: ", ex.getMessage());
      }
    });

    // Persists "ON" or "OFF" both in MySingleton and under the "ScreenConfig" key, and adds or
    // clears FLAG_KEEP_SCREEN_ON on this window.
    scAlwaysOn.setOnCheckedChangeListener((buttonView, isChecked) -> {
      try {
        if (isChecked) {
          scAlwaysOn.setThumbDrawable(getResources().getDrawable(R.drawable.ic_vs_screen_on));
          MySingleton.getInstance().setScreenConfig("ON");
          Utils.SaveKey("ScreenConfig", "ON");
          getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
          scAlwaysOn.setThumbDrawable(getResources().getDrawable(R.drawable.ic_vs_screen_off));
          MySingleton.getInstance().setScreenConfig("OFF");
          Utils.SaveKey("ScreenConfig", "OFF");
          getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
      } catch (Exception ex) {
        Utils.SendErrorToFirebaseCrashlytics(TAG + ".LoadingDrawerEvents: ", ex.getMessage());
      }
    });

    // The listener is attached first, so setChecked applies the stored choice: with "ON" the
    // switch becomes checked and the listener adds the keep-screen-on flag. setChecked does not
    // fire when the state is unchanged, so "OFF" on an unchecked switch does nothing.
    boolean screenConfig = MySingleton.getInstance().getScreenConfig().equals("ON");
    scAlwaysOn.setChecked(screenConfig);

    // With exactly two logged-in drivers the button swaps active driver and co-driver and
    // refreshes header, menu and page; with any other count it offers co-driver login, refused
    // with a warning while the vehicle is moving.
    mbChangeDriver.setOnClickListener(view -> {
      try {
        List<Driver> list = DriverBL.GetDrivers();

        if (list != null && list.size() == 2) {
          DriverBL.ToggleDriver();
          activeDriver = MySingleton.getInstance().getActiveDriver();
          coDriver = MySingleton.getInstance().getCoDriver();

          if (activeDriver != null) {
            tvUserNameHeader.setText(activeDriver.getFirstName() + " " + activeDriver.getLastName());
          } else {
            tvUserNameHeader.setText("");
          }

          drawer.closeDrawer(GravityCompat.START);

          // Init must follow the toggle so lastDuty and the accumulator belong to the new active
          // driver before showMenu recomputes visibility.
          Init();
          showMenu();
          uiRefreshPage.refreshPage();
        } else {
          Event e = EventBL.GetLastActiveDutyStatus(activeDriver, true);
          if (Utils.isVehicleInMotion(activeDriver, e)) {
            Utils.ShowDialog(VsMainActivity.this,
                             getString(R.string.alert),
                             getString(R.string.drive_carefully));
          } else {
            drawer.closeDrawer(GravityCompat.START);
            ShowAlertDialogCoDriverLogin();
          }
        }

        // Rebuilds navigation and item visibility after either branch; it does not reattach these
        // listeners.
        LoadingDrawerMenu();
      } catch (Exception e) {
        Utils.SendErrorToFirebaseCrashlytics(TAG + ".LoadingDrawerEvents: ", e.getMessage());
      }
    });

    if (activeDriver != null) {
      tvUserNameHeader.setText(activeDriver.getFirstName() + " " + activeDriver.getLastName());
    } else {
      tvUserNameHeader.setText("");
    }

    Menu menu = navigationView.getMenu();
    // Returning false from each drawer item listener leaves the click unconsumed, so the
    // navigation view's own selection handling still runs after the activity is started.
    menu.findItem(R.id.nav_driver_profile).setOnMenuItemClickListener(menuItem -> {
      drawer.closeDrawer(GravityCompat.START);

      Intent i = new Intent(this, VsDriverProfileActivity.class);
      startActivity(i);

      overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
      return false;
    });

    // Co-driver login is offered only while no co-driver is set.
    if (coDriver == null) {
      menu.findItem(R.id.nav_co_driver_login).setVisible(true);
      menu.findItem(R.id.nav_co_driver_login).setOnMenuItemClickListener(menuItem -> {
        drawer.closeDrawer(GravityCompat.START);

        if (!Utils.isVehicleInMotion(activeDriver, lastDuty)) {
          ShowAlertDialogCoDriverLogin();
        } else {
          AlertDialog.Builder builder =
              new AlertDialog.Builder(this, R.style.CustomAlertDialog);
          builder.setCancelable(false);
          builder.setTitle(R.string.warning);
          builder.setMessage(R.string.drive_carefully);
          builder.setPositiveButton(getString(R.string.accept), (dialog, which) -> {
            dialog.dismiss();
          });
          AlertDialog dialog = builder.create();
          dialog.show();

          // Closes the motion warning after 5000 ms if the driver has not tapped Accept by then.
          new Handler().postDelayed(() -> {
            if ((dialog != null) && dialog.isShowing()) {
              dialog.dismiss();
            }
          }, 5000);
        }
        return false;
      });
    } else {
      menu.findItem(R.id.nav_co_driver_login).setVisible(false);
    }

    menu.findItem(R.id.nav_scan_devices).setOnMenuItemClickListener(menuItem -> {
      drawer.closeDrawer(GravityCompat.START);

      Intent i = new Intent(this, VsDevicesListActivity.class);
      i.putExtra("origin", "principal");
      startActivity(i);

      overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
      return false;
    });

    menu.findItem(R.id.nav_diagnostic).setOnMenuItemClickListener(menuItem -> {
      drawer.closeDrawer(GravityCompat.START);

      Intent i;
      i = new Intent(this, VsDiagnosticActivity.class);
      i.putExtra("origin", "principal");
      startActivity(i);

      overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
      return false;
    });

    menu.findItem(R.id.nav_documents).setOnMenuItemClickListener(menuItem -> {
      drawer.closeDrawer(GravityCompat.START);

      Intent i;
      i = new Intent(this, VsDocumentsActivity.class);
      i.putExtra("origin", "principal");
      startActivity(i);

      overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
      return false;
    });

    menu.findItem(R.id.nav_fuel_receipts).setOnMenuItemClickListener(menuItem -> {
      drawer.closeDrawer(GravityCompat.START);

      Intent i;
      i = new Intent(this, VsFuelReceiptsActivity.class);
      i.putExtra("origin", "principal");
      startActivity(i);

      overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
      return false;
    });

    menu.findItem(R.id.nav_certify_logs).setOnMenuItemClickListener(menuItem -> {
      drawer.closeDrawer(GravityCompat.START);

      ShowUncertifiedLogs(false);
      return false;
    });

    // The firmware entry appears only when the device is both upgradeable and connected.
    if ((ConnectionManager.getInstance().isDeviceUpgradeable())
        && (ConnectionManager.getInstance().isDeviceConnected())) {
      menu.findItem(R.id.nav_firmware).setVisible(true);
    } else {
      menu.findItem(R.id.nav_firmware).setVisible(false);
    }

    menu.findItem(R.id.nav_logout).setOnMenuItemClickListener(menuItem -> {
      if (drawer.isDrawerOpen(GravityCompat.START)) {
        drawer.closeDrawer(GravityCompat.START);
      }

      // Pushes pending transfers and reports before validation; the returned count is not used
      // here.
      executeTransfer();

      // ValidateLogout returns a reason code; the three codes below block logout with a toast, and
      // any other value continues to processLogout.
      String isAllowed = DriverBL.ValidateLogout(activeDriver, coDriver);
      switch (isAllowed) {
        case "OFF_DUTY_BEFORE_LOGOUT":
          Toast.makeText(this, getString(R.string.to_go_off), Toast.LENGTH_LONG).show();
          break;
        case "PS_ACTIVE":
          Toast.makeText(this, getString(R.string.exit_passenger_seat), Toast.LENGTH_LONG).show();
          break;
        case "NO_CONNECTION":
          Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
          break;
        default:
          processLogout();
          break;
      }
      return false;
    });
  }

  /**
   * With a Bluetooth device connected the driver first sees which device remains connected; either
   * way the flow continues with certifyAndLogout.
   */
  private void processLogout() {
    if (BluetoothConnectionManager.getInstance().isDeviceConnected()) {
      showBluetoothAlert();
    } else {
      certifyAndLogout();
    }
  }

  @SuppressLint("StringFormatMatches")
  private void showBluetoothAlert() {
    // Reads the current device from BluetoothConnectionManager; processLogout calls this only
    // while a device is connected.
    String deviceName = BluetoothConnectionManager.getDevice().getName();
    String deviceAddress = BluetoothConnectionManager.getDevice().getAddress();

    AlertDialog.Builder builder = new AlertDialog.Builder(VsMainActivity.this, R.style.CustomAlertDialog);

    // Both buttons lead to certifyAndLogout; Disconnect first clears the stored Bluetooth device
    // and refreshes the connection icons. The message is formatted with the device name first,
    // then its address.
    builder.setTitle(getString(R.string.warning))
        .setMessage(String.format(getString(R.string.bluetooth_message_logout), deviceName, deviceAddress))
        .setNegativeButton(getString(R.string.disconnect), (dialog, which) -> {
          dialog.dismiss();
          BluetoothHelper.clearBluetoothDevice(true);
          VsMainActivity.checkBluetoothAndECMConnectionIcons();
          certifyAndLogout();
        })
        .setPositiveButton(getString(R.string.logout), (dialog, which) -> {
          dialog.dismiss();
          certifyAndLogout();
        });

    AlertDialog alertDialog = builder.create();
    alertDialog.show();
  }

  private void certifyAndLogout() {
    // Uncertified days trigger the certification prompt; otherwise logout proceeds at once.
    if (hasDaysToCertify()) {
      showCertificationAlert();
    } else {
      executeLogout();
    }
  }

  private boolean hasDaysToCertify() {
    // Uses the accumulator cached by Init, so the result reflects the active driver as of the last
    // Init call.
    List<Long> dates = EventBL.getDatesForCertifying(activeDriverAcum, activeDriver);
    return dates.size() > 0;
  }

  private void showCertificationAlert() {
    AlertDialog.Builder builder =
        new AlertDialog.Builder(VsMainActivity.this, R.style.CustomAlertDialog);
    // Certify opens the uncertified list in logout mode, so a finished certification continues
    // into logout; Logout skips certification. Code 4 is set after show so a recreation resumes
    // the logout.
    builder.setTitle(getString(R.string.warning))
        .setMessage(getString(R.string.certify_log_message))
        .setNegativeButton(getString(R.string.certify_log), (dialog, which) -> {
          dialog.dismiss();
          dialogOpenedCode = 0;
          ShowUncertifiedLogs(true);
        }).setPositiveButton(getString(R.string.logout), (dialog, which) -> {
          dialog.dismiss();
          dialogOpenedCode = 0;
          executeLogout();
        });
    AlertDialog alertDialog = builder.create();
    alertDialog.show();
    dialogOpenedCode = 4;
  }

  /**
   * Registered as a field initializer because AndroidX requires registration before the activity
   * is started. On RESULT_OK with a LOCATION extra, a non-empty geographical name is copied into
   * tilLocation; other results leave the field unchanged.
   */
  @SuppressLint("UseCompatLoadingForDrawables")
  ActivityResultLauncher<Intent>
      GeoLocationActivityResultLauncher = registerForActivityResult(
          new ActivityResultContracts.StartActivityForResult(),
          result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
              Intent intent = result.getData();
              GeoLocation geolocation =
                  (GeoLocation) intent.getSerializableExtra("LOCATION");

              if (geolocation != null) {
                if ((tilLocation != null) && (geolocation.getGeoGraphicalName().length() > 0)) {
                  tilLocation.getEditText().setText(geolocation.getGeoGraphicalName());
                }
              }
            }
            result.getResultCode();
          }
      );

  /**
   * The loading dialog shown by the location end icon is closed as soon as the picker starts, and
   * the code is reset so a recreation does not reopen it.
   */
  public void openGeoLocationActivityForResult() {
    Intent intent = new Intent(VsMainActivity.this, VsGeolocationActivity.class);
    GeoLocationActivityResultLauncher.launch(intent);
    HideLoadingDialog();
    dialogOpenedCode = 0;
    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
  }

  @Override
  public void CancelLocationSelected() {
    HideLoadingDialog();
  }

  @Override
  public void OnLocationSelected(GeoLocation geoLocation) {
    HideLoadingDialog();

    if (geoLocation != null) {
      if (tilLocation != null) {
        tilLocation.getEditText().setText(geoLocation.GetDescription());
      }
    }
  }

  public void CloseGeolocationDialog() {
    HideLoadingDialog();
  }

  /**
   * Confirms a rule-set or jurisdiction change for a driver; onLogin calls it with the co-driver
   * and its saved DriverConfig. Both buttons end in runDynamicAlgorithm, and an exception while
   * building the dialog also runs it, so the log update follows in every case.
   */
  private void ConfirmChangeCycle(DriverConfig driverConfig, Driver driver) {
    try {
      LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View view = inflater.inflate(R.layout.dialog_vs_cycle_change, null, false);

      MaterialCheckBox mcbCycleChange = view.findViewById(R.id.mcbCycleChange);
      MaterialCheckBox mcbJurisdictionChange = view.findViewById(R.id.mcbJurisdictionChange);
      MaterialTextView mtvDriving = view.findViewById(R.id.mtvDriving);
      MaterialTextView mtvOnDuty = view.findViewById(R.id.mtvOnDuty);
      MaterialTextView mtvOnCycle = view.findViewById(R.id.mtvOnCycle);
      MaterialTextView mtvMissingLocation = view.findViewById(R.id.mtvMissingLocation);

      tilLocation = view.findViewById(R.id.tilLocation);
      MaterialButton mbCancel = view.findViewById(R.id.mbCancel);
      MaterialButton mbSave = view.findViewById(R.id.mbSave);

      // The limits shown are those of the new rule set and jurisdiction; the on-duty figure uses
      // the short-haul variant when the driver's short-haul flag is 1. Each gets an H suffix, so 8
      // is shown as "8H".
      int hoursDriving = EventManagerUtil.getDrivingShiftHoursAmount(driverConfig.getNewRuleSet(),
                                                                     driverConfig.getNewJurisdiction(),
                                                                     false);
      int hoursOnDuty = EventManagerUtil.getOnDutyShiftHoursAmount(driverConfig.getNewRuleSet(),
                                                                   driverConfig.getNewJurisdiction(),
                                                                   false, driver.getShortHaulEnabled() == 1);
      int hoursOnCycle = EventManagerUtil.getOnDutyCycleHoursAmount(driverConfig.getNewRuleSet(),
                                                                    driverConfig.getNewJurisdiction());
      mtvDriving.setText(String.format("%sH", hoursDriving));
      mtvOnDuty.setText(String.format("%sH", hoursOnDuty));
      mtvOnCycle.setText(String.format("%sH", hoursOnCycle));

      // Each confirmation checkbox appears only for the part that actually changes.
      if (driverConfig.changeRuleSet()) {
        mcbCycleChange
            .setText(getString(R.string.confirm_changes_cycle_set,
                               RuleSetBL.getRuleSetName(driverConfig.getNewRuleSet()).getRulesetName()));
        mcbCycleChange.setVisibility(View.VISIBLE);
      } else {
        mcbCycleChange.setVisibility(View.GONE);
      }

      if (driverConfig.changeJurisdiction()) {
        mcbJurisdictionChange
            .setText(
                getString(R.string.confirm_changes_jurisdiction,
                          Core.JurisdictionCoordinates
                              .getJurisdictionByCode(driverConfig.getNewJurisdiction()).getValue()));
        mcbJurisdictionChange.setVisibility(View.VISIBLE);
      } else {
        mcbJurisdictionChange.setVisibility(View.GONE);
      }

      // The location field appears only when no current geolocation is known. Otherwise the save
      // path uses the current geolocation.
      boolean showLocationInput = Utils.getGeoLocation().length() == 0;

      if (showLocationInput) {
        mtvMissingLocation.setVisibility(View.VISIBLE);
        tilLocation.setVisibility(View.VISIBLE);
      } else {
        mtvMissingLocation.setVisibility(View.GONE);
        tilLocation.setVisibility(View.GONE);
      }

      // For a Canadian new rule set with no known location the field accepts no keyboard input and
      // shows no end icon; in every other case it takes text and the custom end icon opens the
      // geolocation picker.
      if (showLocationInput && Utils.isCanada(driverConfig.getNewRuleSet())) {
        Objects.requireNonNull(tilLocation.getEditText()).setInputType(InputType.TYPE_NULL);
        tilLocation.setEndIconMode(TextInputLayout.END_ICON_NONE);
      } else {
        Objects.requireNonNull(tilLocation.getEditText()).setInputType(InputType.TYPE_CLASS_TEXT);
        tilLocation.setEndIconMode(TextInputLayout.END_ICON_CUSTOM);
      }

      tilLocation.clearFocus();
      tilLocation.setEndIconOnClickListener(endIcon -> {
        tilLocation.setError(null);
        tilLocation.getEditText().clearFocus();
        ShowLoadingDialog(getString(R.string.text_loading_geolocations));
        openGeoLocationActivityForResult();
      });

      AlertDialog.Builder dialogBuilder =
          new AlertDialog.Builder(this, R.style.CustomAlertDialog);
      dialogBuilder.setCancelable(false).setView(view).setCancelable(false);
      ConfirmChangeCycleDialog = dialogBuilder.create();

      // Cancel rejects the rule-set change but still records a jurisdiction change, located at the
      // current geolocation.
      mbCancel.setOnClickListener(cancelButton -> {
        EventBL.RejectChangeCycle(driver, driverConfig, false);
        if (driverConfig.changeJurisdiction()) {
          EventBL.CreateChangeJurisdiction(driverConfig, Utils.getGeoLocation());
        }

        if ((ConfirmChangeCycleDialog != null) && ConfirmChangeCycleDialog.isShowing()) {
          ConfirmChangeCycleDialog.dismiss();
        }

        runDynamicAlgorithm(driver);
      });

      boolean finalShowLocationInput = showLocationInput;
      // Save uses the current geolocation, or the typed location when the field is shown. The
      // typed text must hold 5 to 60 characters: the minimum is checked after trimming and the
      // maximum before, so "  ab  " fails with 2 characters.
      mbSave.setOnClickListener(saveButton -> {
        String location = Utils.getGeoLocation();
        boolean hasErrors = false;
        boolean canProcess = true;

        if (finalShowLocationInput) {
          if ((tilLocation.getEditText().getText().toString().trim().length() < 5)
              || (tilLocation.getEditText().getText().toString().length() > 60)) {
            tilLocation.setError(getString(R.string.field_between, 5, 60));
            hasErrors = true;
          }
        }

        if (!hasErrors) {
          if (finalShowLocationInput) {
            location = tilLocation.getEditText().getText().toString().trim();
          }

          // A rejected cycle change shows a toast and disables Save, leaving Cancel as the only
          // way out of this non-cancelable dialog; nothing further is recorded in that case.
          if (driverConfig.changeCycle()) {
            Event dutyStatus =
                EventBL.GetLastActiveDutyStatusWithDriver(driver.getHosDriverId());
            if (!EventBL
                .ValidateChangeCycle(driver, driverConfig, false, dutyStatus, location)) {
              Toast.makeText(this, getString(R.string.text_change_cycle_error),
                             Toast.LENGTH_SHORT).show();
              mbSave.setEnabled(false);
              canProcess = false;
            }
          }

          // On success the jurisdiction change is recorded with the chosen location before the
          // dialog closes and the log update runs.
          if (canProcess) {
            if (driverConfig.changeJurisdiction()) {
              EventBL.CreateChangeJurisdiction(driverConfig, location);
            }

            if ((ConfirmChangeCycleDialog != null) && ConfirmChangeCycleDialog.isShowing()) {
              ConfirmChangeCycleDialog.dismiss();
            }

            runDynamicAlgorithm(driver);
          }
        }
      });
      ConfirmChangeCycleDialog.show();
    } catch (Exception e) {
      Utils.SendErrorToFirebaseCrashlytics(TAG + ".ConfirmChangeCycle:", e.getMessage());
      runDynamicAlgorithm(driver);
    }
  }

  @SuppressLint("UseCompatLoadingForDrawables")
  @Override
  public boolean onCreateOptionsMenu(@NonNull Menu menu) {
    getMenuInflater().inflate(R.menu.vs_menu_main, menu);

    diagnosticMenuItem = menu.findItem(R.id.diagnostic);
    malfunctionMenuItem = menu.findItem(R.id.malfunction);

    ELD e = MySingleton.getInstance().getEld();

    if ((e != null) && (e.getOperatingMode() == 1)) {
      diagnosticMenuItem.setIcon(getResources().getDrawable(R.drawable.ic_vs_diagnostic_notification));
      malfunctionMenuItem.setIcon(getResources().getDrawable(R.drawable.ic_vs_malfunction_notification));
    } else {
      diagnosticMenuItem.setIcon(getResources().getDrawable(R.drawable.ic_vs_diagnostic_ok));
      malfunctionMenuItem.setIcon(getResources().getDrawable(R.drawable.ic_vs_malfunction_ok));
    }

    return true;
  }

  /**
   * Saves the signature as SIGN_<driver id>.jpg in the HOS album directory, replacing any earlier
   * file; driver 42 gives SIGN_42.jpg, and 0 is used with no active driver. saveBitmapToJPG logs
   * its own failures without rethrowing, so a failed write still returns true.
   */
  private boolean addSignatureToGallery(Bitmap signature) {
    boolean result = false;

    try {
      Driver driver = MySingleton.getInstance().getActiveDriver();
      int hosDriverId = 0;

      if (driver != null) {
        hosDriverId = driver.getHosDriverId();
      }

      File photo = new File(Utils.getAlbumStorageDirHOS(), String.format("SIGN_%s.jpg", hosDriverId));
      saveBitmapToJPG(signature, photo);
      result = true;
    } catch (IOException e) {
      Utils.SendErrorToFirebaseCrashlytics(TAG + ".addSignatureToGallery: ", e.getMessage());
    }

    return result;
  }

  private void saveBitmapToJPG(Bitmap bitmap, File photo) throws IOException {
    try {
      if (photo.exists()) {
        //noinspection ResultOfMethodCallIgnored
        photo.delete();
      }

      // The signature is drawn over white because JPEG has no alpha channel; transparent pixels
      // would otherwise encode as black. The copy is compressed at quality 100.
      Bitmap newBitmap =
          Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(newBitmap);
      canvas.drawColor(Color.WHITE);
      canvas.drawBitmap(bitmap, 0, 0, null);

      FileOutputStream stream;
      stream = new FileOutputStream(photo);

      newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
      stream.close();
    } catch (Exception e) {
      Utils.SendErrorToFirebaseCrashlytics(TAG + ".saveBitmapToJPG: ", e.getMessage());
    }
  }

  @SuppressLint("NonConstantResourceId")
  @Override
  public boolean onOptionsItemSelected(@NonNull MenuItem item) {
    int id = item.getItemId();
    StringBuilder sb;

    // Each icon shows the logged codes as one comma-separated toast, for example "<first>,
    // <second>", and nothing when none are logged. Diagnostics are filtered by mobile and driver
    // (0 without an active driver), malfunctions by mobile only.
    if (id == R.id.diagnostic) {
      String mobileId = MySingleton.getInstance().getMobileId();
      int driverId = 0;
      if (activeDriver != null) {
        driverId = activeDriver.getHosDriverId();
      }
      List<Core.DiagnosticCode> codes = EventBL.GetDiagnosticsLogged(mobileId, driverId);

      if (codes.size() > 0) {
        sb = new StringBuilder();
        for (Core.DiagnosticCode i : codes) {
          if (sb.length() > 0) {
            sb.append(", ");
          }
          sb.append(i.getValue());
        }

        Toast.makeText(this, sb.toString(), Toast.LENGTH_LONG).show();
      }
    } else if (id == R.id.malfunction) {
      String mobileId = MySingleton.getInstance().getMobileId();
      List<Core.MalfunctionCode> codes = EventBL.GetMalfunctionsLogged(mobileId);

      if (codes.size() > 0) {
        sb = new StringBuilder();
        for (Core.MalfunctionCode i : codes) {
          if (sb.length() > 0) {
            sb.append(", ");
          }
          sb.append(i.getValue());
        }

        Toast.makeText(this, sb.toString(), Toast.LENGTH_LONG).show();
      }
    }

    // The superclass still receives every item, handled here or not.
    return super.onOptionsItemSelected(item);
  }

  @Override
  public boolean onSupportNavigateUp() {
    NavController navController =
        Navigation.findNavController(this, R.id.nav_host_fragment_content_main);
    return NavigationUI.navigateUp(navController, mAppBarConfiguration)
        || super.onSupportNavigateUp();
  }

  /**
   * Returns how many items are still waiting: pending transfers for the active driver plus pending
   * reports, so 3 transfers and 2 reports give 5. Each service is nudged on a new thread only when
   * it is running and not already sending. Any exception, including a null active driver, returns
   * 0, which getRunnable treats as nothing pending.
   */
  private int executeTransfer() {
    try {
      int pendingData = 0;
      int size = TransferBL.GetTransfersFromTransfer(activeDriver.getHosDriverId()).size();

      pendingData += size;

      if (size > 0) {
        if (TransferService.isRunning()) {
          if (!(TransferService.isIsSendingData())) {
            new Thread(new Runnable() {
              @Override
              public void run() {
                TransferService.sendData();
              }
            }).start();
          }
        }
      }

      List<ReportService> pendingReports = ReportBL.GetPendingReports();
      if (pendingReports != null) {
        if (pendingReports.size() > 0) {
          // Pending reports flagged wifi-only have the flag cleared and saved, so they may be sent
          // over any connection before logout.
          for (ReportService r : pendingReports) {
            if (r.getWifiOnly() == 1) {
              r.setWifiOnly(0);
              ReportBL.updateDVIRReport(r);
            }
          }
          if (pendingReports.size() > 0) {
            if (ReportTransferService.isRunning()) {
              if (!(ReportTransferService.isIsSendingData())) {
                new Thread(new Runnable() {
                  @Override
                  public void run() {
                    ReportTransferService.runService();
                  }
                }).start();
              }
            }
          }

          pendingData += pendingReports.size();
        }
      }

      return pendingData;
    } catch (Exception e) {
      Utils.SendErrorToFirebaseCrashlytics(TAG + ".executeTransfer:", e.getMessage());
      return 0;
    }
  }

  /**
   * The controller receives tErrorCode as its number of tries and reports back through onLogout,
   * onLogoutFailureByTransfers or onLogoutFailure, each of which closes the loading dialog shown
   * here.
   */
  private void EndPointLogout(int tErrorCode) {
    try {
      message = getString(R.string.logging_out);
      ShowLoadingDialog(message);

      logoutTaskController = new LogoutTaskController();
      logoutTaskController.setListener(this);
      logoutTaskController.setNumberTries(tErrorCode);
      logoutTaskController.execute(1);
    } catch (Exception e) {
      Utils.SendErrorToFirebaseCrashlytics(TAG + ".EndPointLogout: ", e.getMessage());
    }
  }

  @Override
  public void onLogout() {
    if ((loadingDialog != null) && loadingDialog.isShowing()) {
      loadingDialog.dismiss();
      dialogOpenedCode = 0;
    }

    ECMLinkUpgradeBL.DeleteAll();
    DriverCMVBL.DeleteAllDriverCMV();

    updateWidgetLogout();

    Intent intent = new Intent(this, LoginActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    startActivity(intent);
    finish();
    overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
  }

  /**
   * Polls until pending data drains, then logs out. Each run calls executeTransfer; while items
   * remain it reschedules itself after 5000 ms, and on the tenth pending result it gives up with a
   * toast. Started with delay 0, that allows 10 checks over about 45 seconds. Once nothing is
   * pending it closes the loading dialog and calls EndPointLogout with tempErrorCode.
   */
  private Runnable getRunnable(int tempErrorCode) {
    return new Runnable() {
      @Override
      public void run() {
        if (executeTransfer() > 0) {
          logoutWaitingTries++;
          if (logoutWaitingTries < 10) {
            handlerLogout.postDelayed(this, 5000);
          } else {
            if ((loadingDialog != null) && loadingDialog.isShowing()) {
              loadingDialog.dismiss();
              dialogOpenedCode = 0;
            }

            Toast.makeText(VsMainActivity.this,
                           getString(R.string.cannot_logout),
                           Toast.LENGTH_LONG).show();
          }
        } else {
          if ((loadingDialog != null) && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            dialogOpenedCode = 0;
          }

          EndPointLogout(tempErrorCode);
        }
      }
    };
  }

  @Override
  public void onLogoutFailureByTransfers(int tErrorCode) {
    if ((loadingDialog != null) && loadingDialog.isShowing()) {
      loadingDialog.dismiss();
    }

    if (tErrorCode == 1) {
      //Espera a que se envíen los datos y vuelve a hacer el logout
      message = getString(R.string.data_to_transfer);
      ShowLoadingDialog(message);

      logoutWaitingTries = 0;
      runnable = getRunnable(tErrorCode + 1);
      handlerLogout.postDelayed(runnable, 0);
    } else {
      Toast.makeText(this,
                     getString(R.string.cannot_logout),
                     Toast.LENGTH_LONG).show();
    }
  }

  @Override
  public void onLogoutFailure() {
    if ((loadingDialog != null) && loadingDialog.isShowing()) {
      loadingDialog.dismiss();
      dialogOpenedCode = 0;
    }

    Toast.makeText(this, getString(R.string.cannot_logout), Toast.LENGTH_LONG).show();
  }

  @Override
  public void onBackPressed() {
    if (drawer.isDrawerOpen(GravityCompat.START)) {
      drawer.closeDrawer(GravityCompat.START);
    } else {
      if (uiRefreshPage instanceof VsNotificationsFragment) {
        Navigation.findNavController(((VsNotificationsFragment) uiRefreshPage).getView())
            .navigate(R.id.action_nav_notifications_to_nav_home);
      } else if (uiRefreshPage instanceof VsViolationsFragment) {
        Navigation.findNavController(((VsViolationsFragment) uiRefreshPage).getView())
            .navigate(R.id.action_nav_violations_to_nav_home);
      } else if (uiRefreshPage instanceof VsDTCCodesFragment) {
        Navigation.findNavController(((VsDTCCodesFragment) uiRefreshPage).getView())
            .navigate(R.id.action_nav_dtc_code_to_nav_home);
      } else if (uiRefreshPage instanceof VsELDCertificationFragment) {
        Navigation.findNavController(((VsELDCertificationFragment) uiRefreshPage).getView())
            .navigate(R.id.action_nav_eld_certification_to_nav_home);
      } else if (uiRefreshPage instanceof VsFirmwareFragment) {
        Navigation.findNavController(((VsFirmwareFragment) uiRefreshPage).getView())
            .navigate(R.id.action_nav_firmware_to_nav_home);
      } else if (uiRefreshPage instanceof VsHelpAndSupportFragment) {
        Navigation.findNavController(((VsHelpAndSupportFragment) uiRefreshPage).getView())
            .navigate(R.id.action_nav_help_and_support_to_nav_home);
      } else if (uiRefreshPage instanceof VsAboutELDFragment) {
        Navigation.findNavController(((VsAboutELDFragment) uiRefreshPage).getView())
            .navigate(R.id.action_nav_about_eld_to_nav_home);
      } else if (uiRefreshPage instanceof VsHomeFragment) {
        this.finish();
      }
    }
  }

  @Override
  public void onAnotherDriverLogged() {
    if ((loadingDialog != null) && loadingDialog.isShowing()) {
      loadingDialog.dismiss();
      dialogOpenedCode = 0;
    }

    recreate();
  }

  @Override
  public void onCarrierEdit() {
    if ((loadingDialog != null) && loadingDialog.isShowing()) {
      loadingDialog.dismiss();
      dialogOpenedCode = 0;
    }

    Intent intent = new Intent(VsMainActivity.this, VsCarrierEditListActivity.class);
    intent.putExtra("origin", "principal");
    startActivity(intent);
    finish();
    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
  }

  @SuppressLint("UseCompatLoadingForDrawables")
  public static void checkBluetoothAndECMConnectionIcons() {
    boolean activeWidget;

    activeWidget = MySingleton.getInstance().getWidgetStatus().getmAppWidgetId() != 0;

    if ((acivBluetoothConnection != null)
        && (acivBluetoothConnection.getVisibility() == View.VISIBLE)) {
      if (ConnectionManager.getInstance().isDeviceConnected()) {
        acivBluetoothConnection.setImageDrawable(ContextCompat.getDrawable(context,
                                                                           R.drawable.ic_vs_bluetooth_connection_ok));
        if (activeWidget) {
          MySingleton.getInstance().getWidgetStatus().setActiveBluetooth(true);
        }
      } else {
        acivBluetoothConnection.setImageDrawable(ContextCompat.getDrawable(context,
                                                                           R.drawable.ic_vs_bluetooth_connection_fail));
        if (activeWidget) {
          MySingleton.getInstance().getWidgetStatus().setActiveBluetooth(false);
        }
      }
    }

    if (acivECMConnection != null) {
      if (ECMDataManager.getInstance().isECMConnected()) {
        acivECMConnection.setImageDrawable(ContextCompat.getDrawable(context,
                                                                     R.drawable.ic_vs_ecm_connection_ok));
        if (activeWidget) {
          MySingleton.getInstance().getWidgetStatus().setActiveECM(true);
        }
      } else {
        acivECMConnection.setImageDrawable(ContextCompat.getDrawable(context,
                                                                     R.drawable.ic_vs_ecm_connection_fail));
        if (activeWidget) {
          MySingleton.getInstance().getWidgetStatus().setActiveECM(false);
        }
      }
    }
  }

  /**
   * Shows the check-engine icon and the DTC drawer entry together only when the Bluetooth
   * configuration is active, an active driver and client exist, the client's DTC flag is 1 and the
   * last DTC report has codes; every other case hides both. When the home icon is null nothing
   * changes. menu_2 must already be set by showMenu.
   */
  public static void checkCheckEngineIcon() {
    if (VsHomeFragment.acivCheckEngine != null) {
      HosClient client = MySingleton.getInstance().getHosAppClient();

      if (Utils.isBluetoothConfig()) {
        if ((activeDriver != null) && (client != null)) {
          if (client.getDtcCodes() == 1) {
            DTCReport lastReport = MySingleton.getInstance().getLastDTCReport();
            if ((lastReport != null) && (lastReport.getCodes().size() != 0)) {
              VsHomeFragment.acivCheckEngine.setVisibility(View.VISIBLE);
              menu_2.findItem(R.id.nav_dtc_code).setVisible(true);
            } else {
              menu_2.findItem(R.id.nav_dtc_code).setVisible(false);
              VsHomeFragment.acivCheckEngine.setVisibility(View.GONE);
            }
          } else {
            VsHomeFragment.acivCheckEngine.setVisibility(View.GONE);
            menu_2.findItem(R.id.nav_dtc_code).setVisible(false);
          }
        } else {
          VsHomeFragment.acivCheckEngine.setVisibility(View.GONE);
          menu_2.findItem(R.id.nav_dtc_code).setVisible(false);
        }
      } else {
        VsHomeFragment.acivCheckEngine.setVisibility(View.GONE);
        menu_2.findItem(R.id.nav_dtc_code).setVisible(false);
      }
    }
  }

  @SuppressLint("UseCompatLoadingForDrawables")
  private void checkNightMode() {
    // Reads the system night mode rather than the saved preference, so the switch matches what
    // UiModeManager reports.
    uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);

    scNightMode = navigationView.getHeaderView(0).findViewById(R.id.scNightMode);

    if (uiModeManager.getNightMode() == UiModeManager.MODE_NIGHT_YES) {
      scNightMode.setChecked(true);
      scNightMode.setThumbDrawable(getResources().getDrawable(R.drawable.ic_vs_moon));
    } else {
      scNightMode.setChecked(false);
      scNightMode.setThumbDrawable(getResources().getDrawable(R.drawable.ic_vs_sun));
    }

    scNightMode.setVisibility(View.VISIBLE);
  }

  /**
   * Each call builds a new non-cancelable dialog and replaces loadingDialog, so only the latest
   * one can be closed through that field; it sets code 1.
   */
  private void ShowLoadingDialog(String message) {
    AlertDialog.Builder builder =
        new AlertDialog.Builder(this, R.style.CustomAlertDialog);
    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = inflater.inflate(R.layout.dialog_vs_loading, null);
    builder.setView(view);
    builder.setCancelable(false);

    MaterialTextView mtvMessage = view.findViewById(R.id.mtvMessage);
    mtvMessage.setText(message);

    loadingDialog = builder.create();
    loadingDialog.show();

    dialogOpenedCode = 1;
  }

  /**
   * Unlike the inline dismiss blocks elsewhere, this leaves dialogOpenedCode unchanged; callers
   * reset it when needed.
   */
  private void HideLoadingDialog() {
    if (loadingDialog != null && loadingDialog.isShowing()) {
      loadingDialog.dismiss();
    }
  }

  /**
   * Login checks run in order: empty name, empty password, name equal to the active driver's user
   * name, then connectivity. Only the password check marks the password field; the others mark the
   * name field. The name is compared untrimmed, so " driver1" does not match "driver1", while the
   * request sends trimmed values. The dialog stays open while authenticating; onLogin closes it on
   * success.
   */
  private void ShowAlertDialogCoDriverLogin() {
    AlertDialog.Builder builder =
        new AlertDialog.Builder(this, R.style.CustomAlertDialog);
    View view = getLayoutInflater().inflate(R.layout.dialog_vs_co_driver_login, null);

    TextInputLayout tilName = view.findViewById(R.id.tilName);
    TextInputLayout tilPassword = view.findViewById(R.id.tilPassword);

    builder.setView(view);
    builder.setCancelable(false);

    coDriverLoginDialog = builder.create();

    MaterialButton mbCancel = view.findViewById(R.id.mbCancel);
    mbCancel.setOnClickListener(v -> {
      coDriverLoginDialog.dismiss();
      dialogOpenedCode = 0;
    });

    MaterialButton mbLogin = view.findViewById(R.id.mbLogin);

    mbLogin.setOnClickListener(v -> {
      Utils.hideKeyboard(this);

      String validationError;

      if (Objects.requireNonNull(tilName.getEditText()).getText().toString().trim().isEmpty()) {
        validationError = getString(R.string.insert_username);
      } else if (Objects.requireNonNull(tilPassword.getEditText()).getText().toString().trim().isEmpty()) {
        tilPassword.setError(getString(R.string.insert_password));
        return;
      } else if (tilName.getEditText().getText().toString().equals(activeDriver.getHosUserName())) {
        validationError = getString(R.string.driver_already_logged_in, activeDriver.getHosUserName());
      } else if (Utils.IsOnline()) {
        launchLoginTask(LOGIN_REQUEST,
                        getString(R.string.authenticating),
                        tilName.getEditText().getText().toString().trim(),
                        tilPassword.getEditText().getText().toString().trim());
        return;
      } else {
        validationError = getString(R.string.no_internet);
      }

      tilName.setError(validationError);
    });

    coDriverLoginDialog.show();

    dialogOpenedCode = 2;
  }

  /**
   * Shows the loading dialog first, then replaces any running login controller with a new one
   * listening to this activity.
   */
  private void launchLoginTask(int requestType, String message, String username, String password) {
    ShowLoadingDialog(message);

    if (loginTaskController != null) {
      loginTaskController.cancel();
    }

    loginTaskController = new CoDriverLoginTaskController();
    loginTaskController.setListener(this);
    LoginRequest request = new LoginRequest(requestType, username, password);
    loginTaskController.execute(request);
  }

  /**
   * Recomputes violations for a driver: it queues a DELETE_VIOLATIONS transfer whose JSON holds
   * the starting-cycle timestamp, such as {"timestamp": <start>}, then runs AdjusterTaskController
   * from the start of the days cycle; onAdjustedTask follows when it finishes, and the loading
   * dialog stays up until then.
   */
  public void runDynamicAlgorithm(Driver driver) {
    try {
      message = getString(R.string.updating_logs);
      ShowLoadingDialog(message);

      DriverAcum acum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
      long tStartDay = EventManagerUtil.GetDaysCycleTimestamp(acum, driver.getRuleSet());
      long startCycleTimestamp =
          EventManagerUtil.GetStartingCycleTimestamp(driver, tStartDay);

      JSONObject json = new JSONObject();
      json.put("timestamp", startCycleTimestamp);

      Transfer t = new Transfer();
      t.setData(json.toString());
      t.setHosDriverId(driver.getHosDriverId());
      t.setMotive(Core.TransferMotive.DELETE_VIOLATIONS.ordinal());

      TransferBL.AddTransferToTransfer(t);

      AdjusterTaskController task = new AdjusterTaskController();
      task.setListener(this);

      // The days-cycle timestamp is computed again from a fresh accumulator rather than reusing
      // tStartDay.
      AdjusterTaskParams params =
          new AdjusterTaskParams(driver,
                                 EventManagerUtil
                                     .GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(
                                         driver.getHosDriverId()), driver.getRuleSet()));
      task.execute(params);
    } catch (Exception e) {
      Utils.SendErrorToFirebaseCrashlytics(TAG + ".runDynamicAlgorithm: ", e.getMessage());
      // The loading dialog is hidden and the login flow continues as after the adjustment.
      onAdjustedTask();
    }
  }

  @Override
  public void onAdjustedTask() {
    if ((loadingDialog != null) && loadingDialog.isShowing()) {
      loadingDialog.dismiss();
      dialogOpenedCode = 0;
    }

    if (coDriver != null) {
      String mobileId = MySingleton.getInstance().getMobileId();
      String tractor = MySingleton.getInstance().getVehicleProfile().getTractorNumber();

      if (EventBL.GetUnidentifiedEventsLogsList(coDriver.getHosDriverId(), mobileId, tractor).size()
          > 0) {
        Intent intent = new Intent(VsMainActivity.this, VsUnidentifiedListActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
      }
    }
  }

  /**
   * Computes one flag for nine drawer entries. For a Canadian rule set they show while the vehicle
   * is not in motion; otherwise they show only when a last duty status exists and its new status
   * is not "D", so a null lastDuty hides them. It also captures menu_2 for checkCheckEngineIcon.
   */
  public void showMenu() {
    boolean isToMonky;

    if (activeDriver != null && Utils.isCanada(activeDriver.getRuleSet())) {
      isToMonky = !(Utils.isVehicleInMotion(activeDriver, lastDuty));
    } else {
      isToMonky = !((lastDuty == null) || "D".equals(lastDuty.getNewDriverStatus()));
    }

    menu_2 = navigationView.getMenu();
    menu_2.findItem(R.id.nav_driver_profile).setVisible(isToMonky);
    menu_2.findItem(R.id.nav_notifications).setVisible(isToMonky);
    menu_2.findItem(R.id.nav_certify_logs).setVisible(isToMonky);
    menu_2.findItem(R.id.nav_violations).setVisible(isToMonky);
    menu_2.findItem(R.id.nav_documents).setVisible(isToMonky);
    menu_2.findItem(R.id.nav_fuel_receipts).setVisible(isToMonky);
    menu_2.findItem(R.id.submenu_devices).setVisible(isToMonky);
    menu_2.findItem(R.id.submenu_about_eld).setVisible(isToMonky);
    menu_2.findItem(R.id.nav_logout).setVisible(isToMonky);
  }

  /**
   * Lists uncertified days for the active driver. With none it shows a toast and, in logout mode,
   * logs out. With some, Certify needs at least one selected day to continue to the agreement
   * dialog; with none selected it shows the same toast, leaves the list open and, in logout mode,
   * logs out.
   */
  private void ShowUncertifiedLogs(boolean processLogout) {
    DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());
    boolean canBeCertify = true;
    dates = EventBL.getDatesForCertifying(driverAcum, activeDriver);
    if (dates == null || dates.size() <= 0) {
      canBeCertify = false;
    }

    if (canBeCertify) {
      AlertDialog.Builder builder =
          new AlertDialog.Builder(VsMainActivity.this, R.style.CustomAlertDialog);
      LayoutInflater inflater =
          (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View view = inflater.inflate(R.layout.dialog_vs_uncertified_logs, null);

      MaterialCheckBox cbCheckAll = view.findViewById(R.id.cbCheckAll);
      RecyclerView rvLogs = view.findViewById(R.id.rvLogs);

      MaterialButton mbCancel = view.findViewById(R.id.mbCancel);
      mbCancel.setOnClickListener(cancelButton -> {
        alertDialog.dismiss();
        dialogOpenedCode = 0;
      });

      MaterialButton mbCertify = view.findViewById(R.id.mbCertify);
      events = new ArrayList<>();

      if (activeDriver != null && driverAcum != null) {
        dates = EventBL.getDatesForCertifying(driverAcum, activeDriver);

        vsCertifyDateLogsAdapter = new VsCertifyDateLogsAdapter(dates, this);

        rvLogs.setLayoutManager(new LinearLayoutManager(this));
        rvLogs.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        rvLogs.setAdapter(vsCertifyDateLogsAdapter);

        if (dates.size() == 0) {
          rvLogs.setVisibility(View.GONE);
          mbCertify.setEnabled(true);
        }
      }

      // Check all selects or clears every date in the adapter.
      cbCheckAll.setOnCheckedChangeListener((buttonView, isChecked) -> {
        vsCertifyDateLogsAdapter.changeAllCheck(isChecked);
      });

      builder.setView(view).setCancelable(false);

      alertDialog = builder.create();
      alertDialog.show();

      dialogOpenedCode = 3;

      // Replaces the cancel listener set above; both close the list and reset the code.
      mbCancel.setOnClickListener(cancelButton -> {
        dialogOpenedCode = 0;
        alertDialog.dismiss();
      });

      mbCertify.setOnClickListener(certifyButton -> {
        if ((vsCertifyDateLogsAdapter != null) && (vsCertifyDateLogsAdapter.getSelectedDates() != null) &&
            (vsCertifyDateLogsAdapter.getSelectedDates().size() > 0)) {
          dialogOpenedCode = 0;
          alertDialog.dismiss();
          ShowCertifyAgreementDialog(processLogout);
        } else {
          Toast.makeText(this, getString(R.string.there_are_no_certify_log), Toast.LENGTH_LONG)
              .show();
          dialogOpenedCode = 0;

          if (processLogout) {
            executeLogout();
          }
        }
      });
    } else {
      Toast.makeText(this, getString(R.string.there_are_no_certify_log), Toast.LENGTH_LONG)
          .show();
      dialogOpenedCode = 0;

      if (processLogout) {
        executeLogout();
      }
    }
  }

  /**
   * Not ready ends the flow; Agree opens the signature dialog and carries the logout flag on.
   * alertDialog is shared by the list, agreement and signature dialogs, so each step replaces the
   * previous reference.
   */
  private void ShowCertifyAgreementDialog(boolean processLogout) {
    AlertDialog.Builder builder =
        new AlertDialog.Builder(VsMainActivity.this, R.style.CustomAlertDialog);
    LayoutInflater inflater =
        (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = inflater.inflate(R.layout.dialog_vs_certify_log, null);

    MaterialButton mbNotReady = view.findViewById(R.id.mbNotReady);
    MaterialButton mbAgree = view.findViewById(R.id.mbAgree);

    mbNotReady.setOnClickListener(notReadyButton -> {
      alertDialog.dismiss();
      dialogOpenedCode = 0;
    });
    mbAgree.setOnClickListener(agreeButton -> {
      alertDialog.dismiss();
      dialogOpenedCode = 0;
      ShowSignatureDialog(processLogout);
    });

    builder.setView(view).setCancelable(false);

    alertDialog = builder.create();
    alertDialog.show();


    dialogOpenedCode = 3.1;
  }

  /**
   * Accept requires a non-empty pad. It saves the signature, then for each selected day writes a
   * CERT certification event and stamps that day's events as verified. In logout mode, logout
   * continues only once no uncertified days remain.
   */
  private void ShowSignatureDialog(boolean processLogout) {
    AlertDialog.Builder builder =
        new AlertDialog.Builder(VsMainActivity.this, R.style.CustomAlertDialog);
    LayoutInflater inflater =
        (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = inflater.inflate(R.layout.dialog_vs_signature, null);

    SignaturePad mSignaturePad = view.findViewById(R.id.signature_pad);
    AppCompatImageView acivSignature = view.findViewById(R.id.acivSignature);
    MaterialButton mbCancel = view.findViewById(R.id.mbCancel);
    MaterialButton mbClear = view.findViewById(R.id.mbClear);

    MaterialButton mbSignAgain = view.findViewById(R.id.mbSignAgain);
    MaterialButton mbAccept = view.findViewById(R.id.mbAccept);

    TextView signature_pad_description = view.findViewById(R.id.signature_pad_description);

    acivSignature.setVisibility(View.GONE);
    mSignaturePad.setVisibility(View.VISIBLE);

    mbSignAgain.setVisibility(View.GONE);
    mbAccept.setVisibility(View.VISIBLE);

    mbCancel.setOnClickListener(cancelButton -> {
      alertDialog.dismiss();
      dialogOpenedCode = 0;
    });
    mbClear.setOnClickListener(clearButton -> mSignaturePad.clear());
    mbAccept.setOnClickListener(acceptButton -> {
      if (mSignaturePad.isEmpty()) {
        Toast.makeText(VsMainActivity.this, getString(R.string.driver_signature), Toast.LENGTH_SHORT)
            .show();
      } else {
        addSignatureToGallery(mSignaturePad.getTransparentSignatureBitmap());
        VehicleProfile vp = MySingleton.getInstance().getVehicleProfile();
        if (vsCertifyDateLogsAdapter != null &&
            vsCertifyDateLogsAdapter.getSelectedDates() != null &&
            vsCertifyDateLogsAdapter.getSelectedDates().size() > 0 && vp != null) {
          String mobileId = MySingleton.getInstance().getMobileId();
          // Timestamps in this flow are Unix seconds; selected dates are seconds too, hence the
          // multiplication by 1000 below.
          long currentTimeStamp = System.currentTimeMillis() / 1000L;
          HosClient hc = MySingleton.getInstance().getHosAppClient();

          int hosClientId = 0;
          if (activeDriver != null) {
            hosClientId = activeDriver.getHosClientId();
          }
          else if (hc != null) {
            hosClientId = hc.getHosClientId();
          }

          // One Event is filled once with the shared fields and then refilled per day with
          // sequence id, event code, check value and verified time before each AddEvent.
          Event e = new Event();

          e.setMobileId(mobileId);
          e.setHosClientId(hosClientId);
          e.setTimestamp(currentTimeStamp);
          e.setHosDriverId(activeDriver.getHosDriverId());

          Driver codriver = MySingleton.getInstance().getCoDriver();
          e.setHosDriverId(activeDriver == null ? 0 : activeDriver.getHosDriverId());
          e.setHosCoDriverId(codriver == null ? 0 : codriver.getHosDriverId());
          e.setHosRuleSetId(activeDriver == null ? 0 : activeDriver.getRuleSet());
          e.setJurisdictionCode(activeDriver == null ? 0 : activeDriver.getJurisdictionCode());

          EventBL.SetVehicleProfileInfo(e,false);
          e.setCity("");
          e.setState("");
          e.setLatitude("");
          e.setLongitude("");
          e.setDistanceLastCoordinates(0);
          e.setVehicleMiles(0);
          e.setElapsedEngineHours(0);
          e.setType(Core.HeaderType.EVENT.ordinal());
          e.setOldDriverStatus("");
          e.setNewDriverStatus("CERT");
          e.setEventStatus(EventStatus.ACTIVE.ordinal());
          e.setEventOrigin(EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
          e.setEventType(EventType.CERTIFICATION.ordinal());
          e.setExemption(Utils.isDriverUnderExemption(activeDriver));

          // The window runs from the selected date to the same clock time one calendar day later,
          // so it spans 23 or 25 hours across a daylight-saving change. Events inside it get the
          // certification time as their verified time.
          for (Long dateToCertify : vsCertifyDateLogsAdapter.getSelectedDates()) {
            Date date = new Date(dateToCertify * 1000);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.DATE, 1);

            events = EventBL.GetEventsForCertifiying(activeDriver.getHosDriverId(),
                date.getTime() / 1000,
                calendar.getTime().getTime() / 1000);

            for (Event event : events) {
              if (dateToCertify <= event.getTimestamp() &&
                  event.getTimestamp() <= calendar.getTimeInMillis() / 1000) {
                event.setVerifiedTime(e.getTimestamp());
                EventBL.UpdateEvent(event);
              }
            }

            // The event code counts certifications already logged for that day plus one, so a
            // day's second certification gets code 2. The event is queued for transfer only when
            // AddEvent returns a positive value.
            e.setEventSequenceId(EventBL.GetEventSequenceId(mobileId));
            e.setEventCode(
                EventBL.GetLastNCertification(activeDriver.getHosDriverId(), dateToCertify,
                                              calendar.getTimeInMillis() / 1000) + 1);
            e.setDataCheckValue(Utils.CalculateDataCheckValue(e, activeDriver));

            e.setVerifiedTime(dateToCertify);

            if (EventBL.AddEvent(e) > 0) {
              EventBL.AddEventToTransfer(e, Core.TransferMotive.ADD_EVENT.ordinal(), null);
            }
          }
        }

        // Reloads the uncertified days after saving; in logout mode, logout runs only when the
        // list is empty.
        dates = EventBL.getDatesForCertifying(DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId()),activeDriver);
        if (dates.size() == 0 && processLogout) {
          String isAllowed = DriverBL.ValidateLogout(activeDriver, MySingleton.getInstance().getCoDriver());

          // "TRANSFERS_PENDING" starts the transfer service and polls for the data first, with the
          // first check after 5000 ms; any other result goes straight to executeLogout.
          if ("TRANSFERS_PENDING".equals(isAllowed)) {
            Utils.StartTransferService();
            //Espera a que se envíen los datos y vuelve a hacer el logout
            message = getString(R.string.data_to_transfer);
            ShowLoadingDialog(message);

            // Error code 0 is passed through to EndPointLogout once the transfers drain.
            logoutWaitingTries = 0;
            runnable = getRunnable(0);
            handlerLogout.postDelayed(runnable, 5000);
          } else {
            executeLogout();
          }
        }

        // The signature dialog closes after the save and any logout step has started.
        alertDialog.dismiss();
        dialogOpenedCode = 0;
      }
    });

    builder.setView(view).setCancelable(false);

    alertDialog = builder.create();
    alertDialog.show();


    dialogOpenedCode = 3.2;
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    // Only the dialog code survives recreation; onCreate uses it to reopen the dialog. State is
    // saved after onPause, which already dismisses a showing loading dialog and resets the code to
    // 0.
    outState.putDouble("dialogOpenedCode", dialogOpenedCode);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Drops pending logout polls so none runs against a destroyed activity.
    handlerLogout.removeCallbacksAndMessages(null);
    MySingleton.getInstance().setFlagStartActivity(Boolean.FALSE);
  }

  @Override
  public void onPause() {
    super.onPause();

    // Sets the start-activity flag to TRUE, which onDestroy sets back to FALSE, and records this
    // activity as the current foreground one.
    MySingleton.getInstance().setFlagStartActivity(Boolean.TRUE);
    MySingleton.getInstance().setCurrentForegroundActivity(this);

    // The loading dialog and any co-driver login do not survive a pause; the login controller's
    // listener is cleared before it is cancelled.
    if ((loadingDialog != null) && loadingDialog.isShowing()) {
      loadingDialog.dismiss();
      dialogOpenedCode = 0;
    }

    if (loginTaskController != null) {
      loginTaskController.setListener(null);
      loginTaskController.cancel();
      loginTaskController = null;
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // Reloads shared driver state on every return. With no active driver it starts LoginActivity
    // in a cleared task; otherwise it rebuilds the drawer and reattaches its listeners.
    Init();

    if (activeDriver == null) {
      Intent intent = new Intent(this, LoginActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      startActivity(intent);
      overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    } else {
      LoadingDrawerMenu();
      LoadingDrawerEvents();
    }
  }

  @Override
  public void certify(Context context, Driver driver, DriverAcum acum, long lastCertified, long currentTimeMilis) {
    ShowCertifyingLog(context,driver,acum,lastCertified,currentTimeMilis);
  }

  /**
   * Offers certification of one day. EventManagerUtil returns the end of that day in seconds, and
   * a non-positive result shows nothing; the dialog also needs events inside the day. Button 1
   * closes, button 2 certifies the day, and button 3 opens the full uncertified list without
   * closing this dialog. Any exception is logged and nothing is shown.
   */
  private void ShowCertifyingLog(Context context, Driver driver, DriverAcum acum, long lastCertified, long currentTimeMilis) {
    long dateCertifying = 0;

    if (acum != null) {
      try {
        dateCertifying =
            EventManagerUtil.GetStartDayInsideStatus(driver, acum, lastCertified, currentTimeMilis);

        if (dateCertifying > 0) {
          AlertDialog.Builder builder =
              new AlertDialog.Builder(context, R.style.CustomAlertDialog);

          // The day to certify ends at the returned timestamp and starts one day earlier
          Date endDate = new Date(dateCertifying * 1000);
          Calendar calendar = Calendar.getInstance();
          calendar.setTime(endDate);
          calendar.add(Calendar.DATE, -1);
          Date startDate = calendar.getTime();

          List<Event> events = EventBL.GetEventsForCertifiying(VsMainActivity.activeDriver.getHosDriverId(),
              startDate.getTime() / 1000,
              endDate.getTime() / 1000);

          if (events.size() > 0) {
            LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.dialog_vs_certifing_log, null, false);

            builder.setView(view);
            builder.setCancelable(false);

            AlertDialog alertDialog = builder.create();

            MaterialButton mbAction1 = view.findViewById(R.id.mbAction1);
            MaterialButton mbAction2 = view.findViewById(R.id.mbAction2);
            MaterialButton mbAction3 = view.findViewById(R.id.mbAction3);

            mbAction1.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                alertDialog.dismiss();
              }
            });

            // The certify action appears only when the driver has events from time 0 up to the
            // window start.
            if (EventBL.GetEventsForCertifiying(VsMainActivity.activeDriver.getHosDriverId(),
                0,
                startDate.getTime() / 1000).size() > 0) {
              mbAction2.setVisibility(View.VISIBLE);
            } else {
              mbAction2.setVisibility(View.GONE);
            }

            mbAction2.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                // Builds one CERT event whose verified time is the window start, marks every event
                // in the window verified at the current time, and queues the event for transfer
                // when AddEvent returns a positive value. Driver fields come from the passed
                // driver, while the event code, check value and exemption use the static
                // activeDriver.
                alertDialog.dismiss();

                String mobileId = MySingleton.getInstance().getMobileId();
                long currentTimeStamp = System.currentTimeMillis() / 1000L;
                HosClient hc = MySingleton.getInstance().getHosAppClient();

                int hosClientId = 0;
                if (activeDriver != null) {
                  hosClientId = activeDriver.getHosClientId();
                } else if (hc != null) {
                  hosClientId = hc.getHosClientId();
                }

                Event e = new Event();

                e.setMobileId(mobileId);
                e.setHosClientId(hosClientId);
                e.setTimestamp(currentTimeStamp);

                Driver codriver = VsMainActivity.coDriver;
                e.setHosDriverId(driver == null ? 0 : driver.getHosDriverId());
                e.setHosCoDriverId(codriver == null ? 0 : codriver.getHosDriverId());
                e.setHosRuleSetId(driver == null ? 0 : driver.getRuleSet());
                e.setJurisdictionCode(driver == null ? 0 : driver.getJurisdictionCode());

                EventBL.SetVehicleProfileInfo(e,false);
                e.setCity("");
                e.setState("");
                e.setLatitude("");
                e.setLongitude("");
                e.setDistanceLastCoordinates(0);
                e.setVehicleMiles(0);
                e.setElapsedEngineHours(0);
                e.setType(Core.HeaderType.EVENT.ordinal());
                e.setOldDriverStatus("");
                e.setNewDriverStatus("CERT");
                e.setVerifiedTime(startDate.getTime() / 1000);
                e.setClientData0(0);
                e.setClientData1(0);
                e.setEventSequenceId(EventBL.GetEventSequenceId(mobileId));
                e.setEventStatus(EventStatus.ACTIVE.ordinal());
                e.setEventOrigin(EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
                e.setEventType(EventType.CERTIFICATION.ordinal());
                e.setEventCode(EventBL.GetLastNCertification(
                    VsMainActivity.activeDriver.getHosDriverId(),
                    startDate.getTime() / 1000,
                    endDate.getTime() / 1000) + 1);
                e.setDataCheckValue(Utils.CalculateDataCheckValue(e, VsMainActivity.activeDriver));
                e.setExemption(Utils.isDriverUnderExemption(VsMainActivity.activeDriver));

                for (Event event : events) {
                  event.setVerifiedTime(e.getTimestamp());
                  EventBL.UpdateEvent(event);
                }

                if (EventBL.AddEvent(e) > 0){
                  EventBL.AddEventToTransfer(e, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                }
              }
            });

            mbAction3.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                ShowUncertifiedLogs(false);
              }
            });

            alertDialog.show();
          }
        }
      } catch (Exception e) {
        Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowCertifyingLog: ", e.getMessage());
      }
    }
  }

  /**
   * A driver whose exemption value is 1 or more first sees the exemption reason and logs out after
   * OK; otherwise logout starts at once. Both paths call EndPointLogout(1), so one automatic
   * transfer-wait retry is possible.
   */
  private void executeLogout() {
    if (activeDriver.getExemption() >= 1) {
      AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
      dialog.setTitle(getString(R.string.exemption_mode_subject))
          .setCancelable(false)
          .setMessage(getString(R.string.exemption_mode_title) + "\n" + getString(R.string.text_reason_exemption) +
                          " " + activeDriver.getReasonExemption())
          .setPositiveButton(getString(R.string.ok), (dialogInterface, which) -> {
            dialogInterface.dismiss();
            dialogOpenedCode = 0;
            EndPointLogout(1);
          });
      AlertDialog alert = dialog.create();
      alert.show();
      dialogOpenedCode = 4.1;
    } else {
      EndPointLogout(1);
    }
  }

  /**
   * Runs only when a widget is placed (widget id not 0): resets its WidgetStatus, stores it back,
   * and pushes the reset buttons, time text, violation text, user name and logout buttons to the
   * widget.
   */
  public void updateWidgetLogout() {
    if (MySingleton.getInstance().getWidgetStatus().getmAppWidgetId() != 0) {
      AppWidgetManager appWidgetManager =
          AppWidgetManager.getInstance(MyApplication.GetAppContext());

      WidgetStatus widgetStatus = MySingleton.getInstance().getWidgetStatus();
      widgetStatus.resetAll();
      MySingleton.getInstance().setWidgetStatus(widgetStatus);

      int appWidgetId = widgetStatus.getmAppWidgetId();

      AppWidget.updateButtonsBackground(MyApplication.GetAppContext(), appWidgetManager,
                                        widgetStatus);

      AppWidget.updateTextTimeStatus(MyApplication.GetAppContext(), appWidgetManager,
                                     widgetStatus);

      AppWidget.updateTextViolation(MyApplication.GetAppContext(), appWidgetManager, widgetStatus);

      AppWidget.updateTextUserName(MyApplication.GetAppContext(), appWidgetManager, widgetStatus);

      AppWidget.updateButtonsLogout(MyApplication.GetAppContext(), appWidgetManager, appWidgetId);
    }
  }

  @Override
  public void onLogin(LoginTaskResponse response) {
    loginTaskController = null;

    if ((loadingDialog != null) && loadingDialog.isShowing()) {
      loadingDialog.dismiss();
      dialogOpenedCode = 0;
    }

    if (response.getSuccessful()) {
      if (response.getDriver() != null) {
        if ((coDriverLoginDialog != null) && coDriverLoginDialog.isShowing()) {
          coDriverLoginDialog.dismiss();
        }

        Driver codriver = response.getDriver();
        coDriver = codriver;

        boolean codriverDataChange = false;
        // A saved co-driver configuration applies only when Canadian rules are allowed. A rule-set
        // change opens ConfirmChangeCycle, which runs the log update itself, so codriverDataChange
        // skips the direct call below; a jurisdiction-only change is recorded at the current
        // geolocation.
        String configData = Utils.GetValue("CoDriverConfigKey");
        if ((Utils.isAllowToUseCanada()) && ((configData != null) && (configData.length() > 0))) {

          Gson gson = new Gson();
          DriverConfig driverConfig = gson.fromJson(configData, DriverConfig.class);

          if (driverConfig != null) {
            if (driverConfig.changeRuleSet()) {
              ConfirmChangeCycle(driverConfig, codriver);
              codriverDataChange = true;
            } else if (driverConfig.changeJurisdiction()) {
              EventBL.CreateChangeJurisdiction(driverConfig, Utils.getGeoLocation());
            }
          }
        }

        // Requests documents newer than the last stored document's server timestamp, using 0 when
        // no document is stored; fuel receipts are always requested from 0.
        Document lastDocument = DocumentBL.GetLastDocument();
        DocumentUpdateRequest request = new DocumentUpdateRequest();
        request.setHOSDriverId(response.getDriver().getHosDriverId());
        long lastServerTimestamp = 0;

        if (lastDocument != null) {
          lastServerTimestamp = lastDocument.getServerTimestamp();
        }

        request.setLastServerTimestampUpdate(lastServerTimestamp);

        DocumentBL.DownloadDocumentToTransfer(request);


        FuelReceiptUpdateRequest fuelReceiptUpdateRequest = new FuelReceiptUpdateRequest();
        fuelReceiptUpdateRequest.setHOSDriverId(response.getDriver().getHosDriverId());
        fuelReceiptUpdateRequest.setLastServerTimestampUpdate(0);
        FuelReceiptBL.AddFuelReceiptToTransfer(fuelReceiptUpdateRequest);

        // Runs the log update for the co-driver unless the change-cycle dialog will run it.
        if (!codriverDataChange) {
          runDynamicAlgorithm(codriver);
        }

        // Rebuilds the drawer and header in place so they include the new co-driver.
        Init();
        LoadingDrawerMenu();
        LoadingDrawerEvents();
        if (uiRefreshPage != null) {
          uiRefreshPage.refreshPage();
        }
      } else {
        // A successful response without a driver ends this activity.
        finish();
      }
    } else {
      Toast.makeText(this, response.getMessage(), Toast.LENGTH_SHORT).show();

      if (response.getDriver() != null) {
        // A driver returned with a failed result is logged out both locally and through the web
        // service for this mobile.
        DriverBL.Logout(response.getDriver().getHosDriverId());

        WebServiceControl.Logout(response.getDriver().getHosDriverId(),
                                 MySingleton.getInstance().getMobileId());
      }
    }
  }
}
