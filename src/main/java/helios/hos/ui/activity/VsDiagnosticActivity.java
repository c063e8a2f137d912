/*
 * Runs a vehicle-readiness checklist and marks each row (Bluetooth link, GPS location, engine
 * data, RPM, odometer, speed, engine hours, storage, battery, firmware, VIN) as passed or failed,
 * using an icon, a text and a colour. onResume and the run-test button start a background thread
 * that repeats the whole check every five seconds, up to ten times, until the shared diagOk flag
 * becomes true. Meanwhile the ECM data callbacks deliver RPM, odometer, speed and engine-hour
 * readings. Each reading sets its own ok flag, and updateEngineState folds those four flags into
 * engineDataOk. The continue button then sends the driver to login, to pending-event review or to
 * the main screen.
 */
package helios.hos.ui.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import apollo.hos.LoginActivity;
import apollo.hos.R;

import bussinessLogic.EventBL;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.ConnectionManager;
import ecm.connection.IBluetoothListener;
import ecm.data.ECMDataManager;
import ecm.data.ECMDoubleValue;
import ecm.data.ECMStringValue;
import ecm.data.IECMData;

import java.text.SimpleDateFormat;
import java.util.Locale;

import modelClasses.Driver;
import modelClasses.GPSLocation;

import services.BluetoothService;
import services.GPSService;

import utils.Core;
import utils.LocaleManager;
import utils.MySingleton;
import utils.Utils;

/**
 * The activity registers itself with ECMDataManager and BluetoothConnectionManager in onCreate and
 * removes itself in onDestroy, so the callbacks below can arrive at any point between those two
 * calls.
 */
public class VsDiagnosticActivity extends AppCompatActivity implements IECMData, IBluetoothListener {

    private static final String TAG = "VsDiagnosticActivity";
    /**
     * A reading counts only if its timestamp is strictly above this value, so a zero timestamp is
     * handled the same as no reading at all.
     */
    public static final int zeroValue = 0;

    private @SuppressLint("StaticFieldLeak") AppCompatImageView acivBtConnection;
    private @SuppressLint("StaticFieldLeak") AppCompatImageView acivLocation;
    private @SuppressLint("StaticFieldLeak") AppCompatImageView acivEngineData;
    private @SuppressLint("StaticFieldLeak") AppCompatImageView acivRPM;
    private @SuppressLint("StaticFieldLeak") AppCompatImageView acivOdometer;
    private @SuppressLint("StaticFieldLeak") AppCompatImageView acivSpeed;
    private @SuppressLint("StaticFieldLeak") AppCompatImageView acivEngineHours;
    private @SuppressLint("StaticFieldLeak") AppCompatImageView acivStorage;
    private @SuppressLint("StaticFieldLeak") AppCompatImageView acivBatteryLevel;
    private @SuppressLint("StaticFieldLeak") AppCompatImageView acivFirmware;
    private @SuppressLint("StaticFieldLeak") AppCompatImageView acivVin;
    private @SuppressLint("StaticFieldLeak") MaterialTextView mtvBtConnection;
    private @SuppressLint("StaticFieldLeak") MaterialTextView mtvLocation;
    private @SuppressLint("StaticFieldLeak") MaterialTextView mtvEngineData;
    private @SuppressLint("StaticFieldLeak") MaterialTextView mtvRPM;
    private @SuppressLint("StaticFieldLeak") MaterialTextView mtvOdometer;
    private @SuppressLint("StaticFieldLeak") MaterialTextView mtvSpeed;
    private @SuppressLint("StaticFieldLeak") MaterialTextView mtvEngineHours;
    private @SuppressLint("StaticFieldLeak") MaterialTextView mtvStorage;
    private @SuppressLint("StaticFieldLeak") MaterialTextView mtvBatteryLevel;
    private @SuppressLint("StaticFieldLeak") MaterialTextView mtvFirmware;
    private @SuppressLint("StaticFieldLeak") MaterialTextView mtvVin;
    private MaterialButton mbRunTest;
    private MaterialButton mbContinue;

    /**
     * Holds the screen the continue button chose; it is reused for each navigation.
     */
    private Intent intent;

    /**
     * Pass flags shared by the checks. Each status method resets its flag to false and sets it
     * true only on success. diagOk, which ends the background loop, is derived from the other
     * flags in updateOtherFeatures.
     */
    private boolean diagOk;
    private boolean speedOk;
    private boolean rpmOk;
    private boolean odometerOk;
    private boolean engHoursOk;
    private boolean engineDataOk;
    private boolean locationOk;
    private boolean storageOk;
    private boolean batteryOk;
    private boolean btConnectionOk;

    @SuppressLint("StaticFieldLeak")
    private AlertDialog loadingDialog;
    /**
     * The running diagnostic loop. onStop and onDestroy interrupt it, which ends its sleep and
     * lets its finally block restore the buttons.
     */
    private Thread thread;

    /**
     * The last odometer reading that passed the freshness test; updateLastEngineHours falls back
     * on it for ATBS devices.
     */
    private ECMDoubleValue odo = null;

    /**
     * The device read from BluetoothConnectionManager at the last Bluetooth check. A null value
     * means no paired device, which updateOtherFeatures counts as a pass for the connection part.
     */
    private BluetoothDevice device;
    /**
     * Formats reading times as a 12-hour clock with AM/PM, followed by the zone abbreviation in
     * parentheses, such as 03:07:45 PM and then the zone.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm:ss a (z)", Locale.US);
    /**
     * Both values come from the launching intent. If the intent has no extras, origin stays null
     * and isFromLogin stays false, and the continue button then goes through the pending-event
     * checks.
     */
    private boolean isFromLogin;
    private String origin;

    double lastSpeed = 0.0;
    double lastRpm = 0.0;

    /**
     * Wires the two buttons. Run test clears diagOk first, because the loop in
     * DoDiagnosticInBackground exits at once while diagOk is still true from an earlier run.
     */
    private void LoadingEvent() {

        mbRunTest.setOnClickListener(v -> {
            diagOk = false;
            showDialogLoading();
            DoDiagnosticInBackground();
        });

        mbContinue.setOnClickListener(v -> {
            // Continue requires an enabled GPS provider; without one, the toast branch at the
            // bottom runs instead.
            if (Utils.IsGPSProviderEnabled()) {
                Driver driver = MySingleton.getInstance().getActiveDriver();

                // With no active driver, a confirmation dialog opens LoginActivity with origin
                // "diagnostic" and closes this screen.
                if (driver == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(VsDiagnosticActivity.this);
                    builder.setCancelable(false)
                            .setTitle("")
                            .setMessage(getString(R.string.device_ready))
                            .setPositiveButton(getString(R.string.ok), (dialog, id) -> {
                                dialog.dismiss();
                                Bundle bundle = new Bundle();
                                bundle.putString("origin", "diagnostic");
                                intent = new Intent(VsDiagnosticActivity.this, LoginActivity.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                finish();
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    // The pending-event checks run when the driver arrives from login, or when
                    // origin is anything other than the three listed screens, including null. For
                    // example, origin "principal" with isFromLogin false goes straight to
                    // VsMainActivity.
                    if (isFromLogin || (!"principal".equals(origin)
                            && !"vehicle_profile".equals(origin)
                            && !"devices_list".equals(origin))) {

                        String mobileId = MySingleton.getInstance().getMobileId();
                        String tractorNumber = MySingleton.getInstance().getVehicleProfile().getTractorNumber();

                        // Unidentified event logs for this driver, mobile id and tractor take
                        // precedence over carrier edits. The main screen is reached only when both
                        // lists are empty.
                        if (EventBL.GetUnidentifiedEventsLogsList(driver.getHosDriverId(), mobileId, tractorNumber).size() > 0) {
                            intent = new Intent(VsDiagnosticActivity.this, VsUnidentifiedListActivity.class);
                        } else {
                            if (EventBL.GetCarrierEditEvents(driver.getHosDriverId()).size() > 0) {
                                intent = new Intent(VsDiagnosticActivity.this, VsCarrierEditListActivity.class);
                            } else {
                                intent = new Intent(VsDiagnosticActivity.this, VsMainActivity.class);
                            }
                        }
                    } else {
                        intent = new Intent(VsDiagnosticActivity.this, VsMainActivity.class);
                    }
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                }
            } else {
                // With GPS off, the button is disabled and greyed out. The finally block of the
                // next diagnostic run enables it again.
                Toast.makeText(VsDiagnosticActivity.this, getString(R.string.enable_gps_provider), Toast.LENGTH_LONG).show();
                mbContinue.setEnabled(false);
                mbContinue.setTextColor(ContextCompat.getColor(this, R.color.statusDisabledTextColor));
            }
        });
    }

    /**
     * Looks up every row's icon and text view plus the two buttons. This must run after
     * setContentView and before LoadingEvent or cleanUI, which use these fields.
     */
    private void LoadingUI() {
        acivBtConnection = findViewById(R.id.acivBtConnection);
        acivLocation = findViewById(R.id.acivLocation);
        acivEngineData = findViewById(R.id.acivEngineData);
        acivRPM = findViewById(R.id.acivRPM);
        acivOdometer = findViewById(R.id.acivOdometer);
        acivSpeed = findViewById(R.id.acivSpeed);
        acivEngineHours = findViewById(R.id.acivEngineHours);
        acivStorage = findViewById(R.id.acivStorage);
        acivBatteryLevel = findViewById(R.id.acivBatteryLevel);
        acivVin = findViewById(R.id.acivTractorVin);
        acivFirmware = findViewById(R.id.acivFirmware);
        mtvBtConnection = findViewById(R.id.mtvBtConnection);
        mtvLocation = findViewById(R.id.mtvLocation);
        mtvEngineData = findViewById(R.id.mtvEngineData);
        mtvRPM = findViewById(R.id.mtvRPM);
        mtvOdometer = findViewById(R.id.mtvOdometer);
        mtvSpeed = findViewById(R.id.mtvSpeed);
        mtvEngineHours = findViewById(R.id.mtvEngineHours);
        mtvStorage = findViewById(R.id.mtvStorage);
        mtvBatteryLevel = findViewById(R.id.mtvBatteryLevel);
        mtvFirmware = findViewById(R.id.mtvFirmware);
        mtvVin = findViewById(R.id.mtvTractorVin);
        mbRunTest = findViewById(R.id.mbRunTest);
        mbContinue = findViewById(R.id.mbContinue);
    }

    /**
     * Performs one diagnostic pass by posting the work to the UI thread. Activity.runOnUiThread
     * runs an action at once when it is already on that thread, so the nested status updates set
     * their flags immediately, and updateOtherFeatures reads the new values. The background loop
     * sees the resulting diagOk on its next check, after the five-second sleep.
     */
    private void doDiagnostic() {
        diagOk = false;
        try {
            runOnUiThread(() -> {
                // Recomputes engineDataOk from the flags left by the ECM callbacks before
                // updateOtherFeatures reads it.
                updateEngineState();
                updateOtherFeatures();
            });
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".doDiagnostic: ", e.getMessage());
        }
    }

    /**
     * Shows a non-cancelable loading dialog. Any dialog still showing is dismissed first, so
     * overlapping runs (resume plus the button) leave only one dialog for the loop's finally block
     * to close.
     */
    private void showDialogLoading() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, (R.style.CustomAlertDialog));
        builder.setCancelable(false)
                .setView(R.layout.dialog_vs_loading);

        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = builder.create();
        loadingDialog.show();
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void updateBatteryLevel() {
        try {
            // The battery check passes at 15 or above: 15 passes and 14 fails, in the units
            // returned by Utils.BatteryLevel.
            final int MIN_BATTERY_LEVEL = 15;
            updateBatteryStatus(Utils.BatteryLevel() >= MIN_BATTERY_LEVEL);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".updateBatteryLevel: ", e.getMessage());
        }
    }

    /**
     * Every status method follows the same pattern. It starts from the failure text, cross icon
     * and red colour, switches to passed, check icon and primary colour on success, and then
     * paints both views on the UI thread. batteryOk is written here, not by the caller.
     */
    private void updateBatteryStatus(boolean ok) {
        runOnUiThread(() -> {
            String text = getString(R.string.failure);
            Drawable icon = ContextCompat.getDrawable(this, R.drawable.ic_vs_x_check);
            int color = ContextCompat.getColor(this, R.color.backgroundRed);

            batteryOk = false;

            if (ok) {
                text = getString(R.string.passed);
                icon = ContextCompat.getDrawable(this, R.drawable.ic_vs_check);
                color = ContextCompat.getColor(this, R.color.colorPrimary);
                batteryOk = true;
            }

            mtvBatteryLevel.setText(text);
            acivBatteryLevel.setImageDrawable(icon);
            mtvBatteryLevel.setTextColor(color);
            acivBatteryLevel.setColorFilter(color);
        });
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void updateBluetoothConnection() {
        // Without a Bluetooth configuration, the row is hidden, and btConnectionOk and device keep
        // their previous values.
        if (!Utils.isBluetoothConfig()) {
            mtvBtConnection.setVisibility(View.GONE);
            acivBtConnection.setVisibility(View.GONE);
        } else {
            device = BluetoothConnectionManager.getInstance().getDevice();

            //IF DEVICE IS NULL, THERE IS NO DEVICE PAIR
            if (device == null) {
                updateBluetoothState(false);
            } else {
                // With a paired device, the row reflects the live connection state reported by the
                // manager.
                btConnectionOk = BluetoothConnectionManager.getInstance().isDeviceConnected();
                updateBluetoothState(btConnectionOk);
            }
        }
    }

    /**
     * A failure also invalidates the engine readings. The four engine flags are cleared, their
     * rows show missing, and engineDataOk is recomputed, so a lost link does not leave earlier
     * readings shown as passed.
     */
    private void updateBluetoothState(boolean ok) {
        runOnUiThread(() -> {
            String text = getString(R.string.failure);
            Drawable icon = ContextCompat.getDrawable(this, R.drawable.ic_vs_x_check);
            int color = ContextCompat.getColor(this, R.color.backgroundRed);

            if (ok) {
                text = getString(R.string.passed);
                icon = ContextCompat.getDrawable(this, R.drawable.ic_vs_check);
                color = ContextCompat.getColor(this, R.color.colorPrimary);
            } else {
                // Reset flags
                speedOk = false;
                rpmOk = false;
                odometerOk = false;
                engHoursOk = false;

                // Update UI
                updateSpeedStatus(false, getString(R.string.missing));
                updateLastRPMStatus(false, null);
                updateLastOdometerStatus(false, getString(R.string.missing));
                updateEngineHoursStatus(false, getString(R.string.missing));

                // Update engine state
                updateEngineState();
            }

            mtvBtConnection.setText(text);
            acivBtConnection.setImageDrawable(icon);
            mtvBtConnection.setTextColor(color);
            acivBtConnection.setColorFilter(color);
        });
    }

    /**
     * Shows the given text as it is; callers pass either a formatted reading or the missing
     * string.
     */
    private void updateEngineHoursStatus(boolean ok, String value) {
        runOnUiThread(() -> {
            Drawable icon = ContextCompat.getDrawable(this, R.drawable.ic_vs_x_check);
            int color = ContextCompat.getColor(this, R.color.backgroundRed);

            engHoursOk = false;
            if (ok) {
                icon = ContextCompat.getDrawable(this, R.drawable.ic_vs_check);
                color = ContextCompat.getColor(this, R.color.colorPrimary);
                engHoursOk = true;
            }

            mtvEngineHours.setText(value);
            acivEngineHours.setImageDrawable(icon);
            mtvEngineHours.setTextColor(color);
            acivEngineHours.setColorFilter(color);
        });
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void updateEngineState() {
        try {
            //CHECK VALUES
            engineDataOk = rpmOk && odometerOk && speedOk && engHoursOk;
            updateEngineStateStatus(engineDataOk);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".updateEngineState: ", e.getMessage());
        }
    }

    private void updateEngineStateStatus(boolean ok) {
        runOnUiThread(() -> {
            String text = getString(R.string.failure);
            Drawable icon = ContextCompat.getDrawable(this, R.drawable.ic_vs_x_check);
            int color = ContextCompat.getColor(this, R.color.backgroundRed);

            if (ok) {
                text = getString(R.string.passed);
                icon = ContextCompat.getDrawable(this, R.drawable.ic_vs_check);
                color = ContextCompat.getColor(this, R.color.colorPrimary);
            }

            mtvEngineData.setText(text);
            acivEngineData.setImageDrawable(icon);
            mtvEngineData.setTextColor(color);
            acivEngineData.setColorFilter(color);

        });
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void updateFirmware() {
        // The firmware row passes when the version string is non-empty and shows that string;
        // otherwise it shows "not available" in red. No flag is kept, so this row does not affect
        // diagOk.
        runOnUiThread(() -> {
            try {
                String value = (ConnectionManager.getInstance().getFirmwareVersion().length() > 0) ? ConnectionManager.getInstance().getFirmwareVersion() : getString(R.string.not_available);
                Drawable icon = ContextCompat.getDrawable(this, R.drawable.ic_vs_x_check);
                int color = ContextCompat.getColor(this, R.color.backgroundRed);

                if (ConnectionManager.getInstance().getFirmwareVersion().length() > 0) {
                    icon = ContextCompat.getDrawable(this, R.drawable.ic_vs_check);
                    color = ContextCompat.getColor(this, R.color.colorPrimary);
                }

                mtvFirmware.setText(value);
                acivFirmware.setImageDrawable(icon);
                mtvFirmware.setTextColor(color);
                acivFirmware.setColorFilter(color);

            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".updateFirmware: ", e.getMessage());
            }
        });
    }

    @SuppressLint({"SetTextI18n", "UseCompatLoadingForDrawables"})
    private void updateLastEngineHours(ECMDoubleValue totalHours, long begin) {
        try {
            String value;

            // A reading is fresh if it is newer than begin minus 120 seconds, where begin is in
            // seconds and the timestamp is in milliseconds divided by 1000. With begin 1000, a
            // timestamp of 900000 ms gives 900, which is above 880, so it passes. A timestamp of
            // 870000 gives 870, which fails and shows missing.
            if ((null != totalHours) && (totalHours.getTimestamp().getTime() > zeroValue)) {
                // Hours are shown with one decimal in the US locale, so 1234.56 becomes 1234.6.
                value = dateFormat.format(totalHours.getTimestamp().getTime()) + " - " + String.format(Locale.US, "%.1f", totalHours.getValue()) + " " + getString(R.string.hours);

                if (((begin - 2 * 60) < (totalHours.getTimestamp().getTime() / 1000))) {
                    updateEngineHoursStatus(true, value);
                } else {
                    updateEngineHoursStatus(false, getString(R.string.missing));
                }
            } else {
                // When there is no usable engine-hours reading, ATBS devices fall back to the last
                // fresh odometer divided by 30 and are marked passed. An odometer of 3000.0 shows
                // 100.0 hours. Other device types, or no fresh odometer, show missing.
                if ((ConnectionManager.getInstance().getDeviceType("") == Core.BTDeviceType.ATBS) && (null != odo)) {
                    value = dateFormat.format(odo.getTimestamp().getTime()) + " - " + (odo.getValue() / 30) + " " + getString(R.string.hours);
                    updateEngineHoursStatus(true, value);
                } else {
                    updateEngineHoursStatus(false, getString(R.string.missing));
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".updateLastEngineHours: ", e.getMessage());
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void updateLastOdometer(ECMDoubleValue odometer, long begin) {
        try {
            String value;

            // Uses the same two-minute freshness rule as engine hours. The value is taken as
            // miles; drivers with distance unit code 2 see it converted through ConvertMilesToKm.
            // In both cases the int cast truncates, so 12345.9 shows 12345.
            if ((null != odometer) && (odometer.getTimestamp().getTime() > zeroValue)) {
                Driver driver = MySingleton.getInstance().getActiveDriver();

                String unit = getString(R.string.miles);
                int odoToDisplay = (int) odometer.getValue();

                if ((null != driver) && (driver.getDistanceUnitCode() == 2)) {   //Km
                    unit = getString(R.string.kilometers);
                    odoToDisplay = (int) Utils.ConvertMilesToKm(odometer.getValue());
                }

                value = dateFormat.format(odometer.getTimestamp().getTime()) + " - " + odoToDisplay + " " + unit;

                if (((begin - 2 * 60) < (odometer.getTimestamp().getTime() / 1000))) {
                    updateLastOdometerStatus(true, value);
                    // Only fresh readings are kept in odo for the engine-hours fallback; a stale
                    // reading leaves the previous value in place.
                    odo = odometer;
                } else {
                    updateLastOdometerStatus(false, getString(R.string.missing));
                }
            } else {
                updateLastOdometerStatus(false, getString(R.string.missing));
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".updateLastOdometer: ", e.getMessage());
        }
    }

    private void updateLastOdometerStatus(boolean ok, String value) {
        runOnUiThread(() -> {
            Drawable icon = ContextCompat.getDrawable(this, R.drawable.ic_vs_x_check);
            int color = ContextCompat.getColor(this, R.color.backgroundRed);

            odometerOk = false;
            if (ok) {
                icon = ContextCompat.getDrawable(this, R.drawable.ic_vs_check);
                color = ContextCompat.getColor(this, R.color.colorPrimary);
                odometerOk = true;
            }

            mtvOdometer.setText(value);
            acivOdometer.setImageDrawable(icon);
            mtvOdometer.setTextColor(color);
            acivOdometer.setColorFilter(color);
        });
    }

    @SuppressLint({"SetTextI18n", "UseCompatLoadingForDrawables"})
    private void updateLastRPM(ECMDoubleValue rpm, long begin) {
        try {
            // Uses the same 120-second window. Unlike the other rows, the reading itself is passed
            // on, so a stale reading that has a timestamp is still shown with its time while
            // marked failed.
            if ((null != rpm) && (rpm.getTimestamp().getTime() > zeroValue))
                updateLastRPMStatus(((begin - 2 * 60) < (rpm.getTimestamp().getTime() / 1000)), rpm);
            else
                updateLastRPMStatus(false, null);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".updateLastRPM: ", e.getMessage());
        }
    }

    private void updateLastRPMStatus(boolean ok, ECMDoubleValue rpm) {
        runOnUiThread(() -> {
            // The text falls back to missing for null or zero-timestamp readings, such as the null
            // passed by cleanUI and updateBluetoothState. Otherwise the RPM is truncated, so
            // 1499.7 shows 1499.
            String value = getString(R.string.missing);
            if ((rpm != null) && (rpm.getTimestamp().getTime() > zeroValue))
                value = dateFormat.format(rpm.getTimestamp().getTime()) + " - " + (int) rpm.getValue();

            Drawable icon = ContextCompat.getDrawable(this, R.drawable.ic_vs_x_check);
            int color = ContextCompat.getColor(this, R.color.backgroundRed);

            rpmOk = false;
            if (ok) {
                rpmOk = true;
                icon = ContextCompat.getDrawable(this, R.drawable.ic_vs_check);
                color = ContextCompat.getColor(this, R.color.colorPrimary);
            }

            mtvRPM.setText(value);
            acivRPM.setImageDrawable(icon);
            mtvRPM.setTextColor(color);
            acivRPM.setColorFilter(color);
        });
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void updateLastSpeed(ECMDoubleValue speed, long begin) {
        try {
            String value;
            // Speed gets the same unit handling and truncation as the odometer, shown as mph or
            // km/h. A stale reading is replaced by missing rather than shown.
            if ((null != speed) && (speed.getTimestamp().getTime() > zeroValue)) {
                Driver driver = MySingleton.getInstance().getActiveDriver();
                String unit = getString(R.string.mph);
                int speedValue = (int) speed.getValue();

                if ((driver != null) && (driver.getDistanceUnitCode() == 2)) { //Km
                    unit = getString(R.string.kmh);
                    speedValue = (int) Utils.ConvertMilesToKm(speed.getValue());
                }

                value = dateFormat.format(speed.getTimestamp().getTime()) + " - " + speedValue + " " + unit;

                if (((begin - 2 * 60) < (speed.getTimestamp().getTime() / 1000)))
                    updateSpeedStatus(true, value);
                else
                    updateSpeedStatus(false, getString(R.string.missing));
            } else {
                value = getString(R.string.missing);
                updateSpeedStatus(false, value);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".updateLastSpeed: ", e.getMessage());
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void updateLocation() {
        try {
            GPSLocation gps = GPSService.getGpsLocation();
            // Location passes only when GPS is enabled, a location object exists and its longitude
            // is non-zero. A fix at longitude exactly 0 counts as no fix.
            updateLocationStatus(Utils.IsGPSProviderEnabled()
                    && gps != null
                    && gps.getLongitude() != 0);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".updateLocation: ", e.getMessage());
        }
    }

    private void updateLocationStatus(boolean ok) {
        runOnUiThread(() -> {
            String text = getString(R.string.failure);
            Drawable icon = ContextCompat.getDrawable(this, R.drawable.ic_vs_x_check);
            int color = ContextCompat.getColor(this, R.color.backgroundRed);

            locationOk = false;

            if (ok) {
                text = getString(R.string.passed);
                icon = ContextCompat.getDrawable(this, R.drawable.ic_vs_check);
                color = ContextCompat.getColor(this, R.color.colorPrimary);
                locationOk = true;
            }

            mtvLocation.setText(text);
            acivLocation.setImageDrawable(icon);
            mtvLocation.setTextColor(color);
            acivLocation.setColorFilter(color);
        });
    }

    /**
     * Runs the non-engine checks and then derives diagOk. Firmware and VIN are shown but do not
     * count toward it.
     */
    private void updateOtherFeatures() {
        updateBatteryLevel();
        updateStorageSpace();
        updateLocation();
        updateFirmware();
        updateVin();
        updateBluetoothConnection();

        // Without a Bluetooth configuration, engine data must pass. With a configuration but no
        // paired device, this part passes regardless. With a paired device, engine data must pass.
        // For example, configured, device null and engineDataOk false gives true, so diagOk then
        // depends only on location, storage and battery.
        boolean stateConnBT = ((!Utils.isBluetoothConfig()) && engineDataOk)
                || ((Utils.isBluetoothConfig()) && (device == null))
                || ((Utils.isBluetoothConfig()) && (device != null) && engineDataOk);
        diagOk = locationOk && storageOk && batteryOk && stateConnBT;
    }

    private void updateSpeedStatus(boolean ok, String value) {
        runOnUiThread(() -> {
            Drawable icon = ContextCompat.getDrawable(this, R.drawable.ic_vs_x_check);
            int color = ContextCompat.getColor(this, R.color.backgroundRed);

            speedOk = false;
            if (ok) {
                icon = ContextCompat.getDrawable(this, R.drawable.ic_vs_check);
                color = ContextCompat.getColor(this, R.color.colorPrimary);
                speedOk = true;
            }

            mtvSpeed.setText(value);
            acivSpeed.setImageDrawable(icon);
            mtvSpeed.setTextColor(color);
            acivSpeed.setColorFilter(color);
        });
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void updateStorageSpace() {
        try {
            // Storage passes at 1024 or more in the units returned by Utils.StorageAvailable; 1023
            // fails.
            updateStorageStatus(Utils.StorageAvailable() >= 1024);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".updateStorageSpace: ", e.getMessage());
        }
    }

    private void updateStorageStatus(boolean ok) {
        runOnUiThread(() -> {
            String text = getString(R.string.failure);
            Drawable icon = ContextCompat.getDrawable(this, R.drawable.ic_vs_x_check);
            int color = ContextCompat.getColor(this, R.color.backgroundRed);

            storageOk = false;

            if (ok) {
                text = getString(R.string.passed);
                icon = ContextCompat.getDrawable(this, R.drawable.ic_vs_check);
                color = ContextCompat.getColor(this, R.color.colorPrimary);
                storageOk = true;
            }

            mtvStorage.setText(text);
            acivStorage.setImageDrawable(icon);
            mtvStorage.setTextColor(color);
            acivStorage.setColorFilter(color);
        });
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void updateVin() {
        runOnUiThread(() -> {
            try {
                String value = getString(R.string.not_available);
                Drawable icon = ContextCompat.getDrawable(this, R.drawable.ic_vs_x_check);
                int color = ContextCompat.getColor(this, R.color.backgroundRed);

                // Any non-empty last VIN is displayed, even an invalid one. Only a VIN accepted by
                // Utils.validateVin gets the check icon and primary colour; anything else stays
                // red.
                if ((null != BluetoothService.getLastVINValue())
                        && (null != BluetoothService.getLastVINValue().getValue())
                        && (BluetoothService.getLastVINValue().getValue().length() > 0)) {

                    value = BluetoothService.getLastVINValue().getValue();

                    if (Utils.validateVin(value)) {
                        icon = ContextCompat.getDrawable(this, R.drawable.ic_vs_check);
                        color = ContextCompat.getColor(this, R.color.colorPrimary);
                    }
                }

                mtvVin.setText(value);
                acivVin.setImageDrawable(icon);
                mtvVin.setTextColor(color);
                acivVin.setColorFilter(color);

            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".updateVin: ", e.getMessage());
            }
        });
    }

    @SuppressLint("LongLogTag")
    public void DoDiagnosticInBackground() {
        cleanUI();
        mbContinue.setEnabled(false);
        mbContinue.setTextColor(ContextCompat.getColor(this, R.color.statusDisabledTextColor));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        thread = new Thread(() -> {
            int cont = 0;
            try {
                // diagOk is checked before each pass. A pass that succeeds is noticed only after
                // the sleep that follows it, so success on the first pass ends the loop after
                // about five seconds.
                while ((cont < 10) && !diagOk) {
                    doDiagnostic();
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        Utils.SendErrorToFirebaseCrashlytics(TAG + ".DoDiagnosticInBackground:",
                                (null != e.getMessage()) ? e.getMessage() : "InterruptedException");
                        break;
                    }
                    cont = cont + 1;
                }
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ". : ", e.getMessage());
            } finally {
                // The finally block runs after success, after ten passes, after an interrupt or
                // after an error, and re-enables both buttons. The dialog is dismissed only while
                // the activity is neither finishing nor destroyed, so the window of a screen being
                // torn down is left alone.
                runOnUiThread(() -> {
                    mbRunTest.setEnabled(true);
                    mbContinue.setEnabled(true);
                    mbContinue.setTextColor(ContextCompat.getColor(this, R.color.saveTextColor));
                    if (!isFinishing() && !isDestroyed()) {
                        if (null != loadingDialog && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                });
            }
        });
        thread.start();
    }

    @Override
    public void OnEngineState(boolean canEngineBeStarted) {
        // The argument is ignored; only engineDataOk is recomputed from the current flags.
        updateEngineState();
    }

    @Override
    public void OnOdometer(ECMDoubleValue odometer) {
        // Null readings are ignored and leave the earlier row state. Each reading is judged
        // against the current time in seconds, so it counts only if it was stamped within the last
        // two minutes.
        if ((null == odometer)) {
            return;
        }
        updateLastOdometer(odometer, System.currentTimeMillis() / 1000);
        updateEngineState();
    }

    @Override
    public void OnRPM(ECMDoubleValue rpm, boolean rpmStreamEnabled) {
        if (null == rpm) {
            return;
        }
        // RPM is checked and formatted with the same two-minute rule before engine data is
        // recomputed.
        lastRpm = rpm.getValue();
        updateLastRPM(rpm, System.currentTimeMillis() / 1000);
        updateEngineState();
    }

    @Override
    public void OnSpeed(ECMDoubleValue speed) {
        if (null == speed) {
            return;
        }
        lastSpeed = speed.getValue();
        updateLastSpeed(speed, System.currentTimeMillis() / 1000);
        // Each speed sample also reruns every non-engine check and recomputes diagOk, so it
        // refreshes as often as speed arrives, not only at the loop's five-second cadence.
        updateOtherFeatures();
        updateEngineState();
    }

    @Override
    public void OnTotalEngineHours(ECMDoubleValue totalEngineHours) {
        if (null == totalEngineHours) {
            return;
        }
        updateLastEngineHours(totalEngineHours, System.currentTimeMillis() / 1000);
        updateEngineState();
    }

    @Override
    public void OnVIN(ECMStringValue vin) {
        if (null == vin) {
            return;
        }
        // The reading's content is not used; updateVin reads the value from
        // BluetoothService.getLastVINValue instead.
        updateVin();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the base context with the app locale, so getString and the layouts follow the
        // chosen language.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    /**
     * Text-only rows are set to failure and keep their current icons. The engine rows go through
     * their status methods, which also clear their flags immediately, because this runs on the UI
     * thread.
     */
    public void cleanUI() {
        mtvBtConnection.setText(getString(R.string.failure));
        mtvLocation.setText(getString(R.string.failure));
        mtvStorage.setText(getString(R.string.failure));
        mtvBatteryLevel.setText(getString(R.string.failure));
        mtvFirmware.setText(getString(R.string.failure));
        mtvVin.setText(getString(R.string.failure));
        mtvEngineData.setText(getString(R.string.failure));

        updateLastRPMStatus(false, null);

        updateLastOdometerStatus(false, getString(R.string.missing));

        updateSpeedStatus(false, getString(R.string.missing));

        updateEngineHoursStatus(false, getString(R.string.missing));
    }

    @Override
    public void onAdapterStateChanged(int fromState) {
        // When the reported state is off or turning off, GATT is closed and the Bluetooth row
        // fails, which through updateBluetoothState also clears the engine readings.
        if ((fromState == BluetoothAdapter.STATE_OFF) || (fromState == BluetoothAdapter.STATE_TURNING_OFF)) {
            BluetoothConnectionManager.closeGattBluetooth();
            updateBluetoothState(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vs_diagnostic);
        setTitle(R.string.diagnostic);

        if ((getIntent() != null) && (getIntent().getExtras() != null)) {
            Bundle extras = getIntent().getExtras();
            // If extras exist but have no origin, origin defaults to "principal", which sends
            // continue straight to the main screen unless the login flag is set.
            origin = extras.getString("origin", "principal");
            isFromLogin = extras.getBoolean("login", false);
        }

        LoadingUI();
        LoadingEvent();
        // Registration comes last, after the views are bound, because callbacks immediately update
        // rows through those fields.
        ECMDataManager.getInstance().addDataListener(this);
        BluetoothConnectionManager.getInstance().addListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The device-scan menu appears only when Bluetooth is configured.
        if (Utils.isBluetoothConfig()) {
            inflater.inflate(R.menu.vs_menu_diagnostic, menu);
        }
        return true;
    }

    @Override
    public void onDeviceBonded(BluetoothDevice device) {

    }

    @Override
    public void onDeviceConnected(BluetoothDevice device) {

    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice device) {
        // Only GATT is closed here; the Bluetooth row changes at the next diagnostic pass or speed
        // sample.
        BluetoothConnectionManager.closeGattBluetooth();
    }

    @Override
    public void onDeviceFound(BluetoothDevice device) {

    }

    @Override
    public void onDeviceUnbonded(BluetoothDevice device) {

    }

    @Override
    public void onDiscoveryFinished() {

    }

    @Override
    public void onDiscoveryStarted() {

    }

    @Override
    public void onNameChanged(BluetoothDevice device, String name) {

    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        //noinspection SimplifiableIfStatement
        if (item.getItemId() == R.id.scanDevices) {
            // Opens the device list tagged with origin "diagnostic", carries the login flag only
            // if the launching intent had one, and closes this screen.
            Intent intent = new Intent(this, VsDevicesListActivity.class);
            intent.putExtra("origin", "diagnostic");
            Intent intentExtras = getIntent();
            if ((intentExtras != null)
                    && (intentExtras.getExtras() != null)
                    && intentExtras.getExtras().containsKey("login")) {
                intent.putExtra("login", intentExtras.getExtras().getBoolean("login", false));
            }
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume, including a return from another screen, starts a fresh run with its own
        // dialog. onStop has already interrupted the previous thread.
        showDialogLoading();
        DoDiagnosticInBackground();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // The thread is interrupted and both listeners are removed before super.onDestroy, so no
        // callback or pass targets the destroyed activity's views.
        if (null != thread) {
            thread.interrupt();
        }
        ECMDataManager.getInstance().removeDataListener(this);
        BluetoothConnectionManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onStop() {
        // Interrupting here stops the polling while the screen is hidden; the next onResume starts
        // a new thread.
        if (null != thread) {
            thread.interrupt();
        }
        super.onStop();
    }
}
