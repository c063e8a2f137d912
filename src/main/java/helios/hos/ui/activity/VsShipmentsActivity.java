/*
 * Shows the active driver's shipments in a list and lets the driver add one through a dialog.
 * onCreate sends the user to login when there is no active driver; otherwise it, and every
 * onResume, runs InitUI to load shipments, LoadingUI to find views and LoadingEvent to bind the
 * adapter and buttons, in that order. The add dialog keeps its start and end times in
 * startDateLong and endDateLong and shares one calendar with the pickers. A field click opens a
 * DatePickerDialog, onDateSet chains into a TimePickerDialog, and onTimeSet writes the chosen
 * moment to the field that isStartDate names. Saving validates the fields, builds a Shipment,
 * stores it, queues it for transfer and reloads the list.
 */
package helios.hos.ui.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.LoginActivity;
import apollo.hos.R;

import bussinessLogic.EventBL;
import bussinessLogic.ShipmentBL;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import helios.hos.adapters.VsShipmentsAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.GPSLocation;
import modelClasses.Shipment;

import utils.Core;
import utils.LocaleManager;
import utils.MySingleton;
import utils.Utils;

/**
 * The activity is itself the listener for both pickers, so the date and time steps talk only
 * through the calendar and isStartDate fields.
 */
public class VsShipmentsActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    private final static String TAG = VsShipmentsActivity.class.getName();
    public static final int INITIAL_VALUE = 0;
    private Driver activeDriver;
    private List<Shipment> shipments;
    private VsShipmentsAdapter vsShipmentsAdapter;
    /**
     * Epoch milliseconds of the dialog's chosen times. Each dialog opening sets both to the
     * current time, onTimeSet updates them, and save divides them by 1000.
     */
    private long startDateLong, endDateLong;
    /**
     * Chooses which field the pending date-then-time sequence writes to. The field's click handler
     * sets it before the date picker opens.
     */
    private boolean isStartDate;
    /**
     * Recreated for each dialog in the driver's time zone. onDateSet and onTimeSet change it in
     * place, which is how the picked date survives into the time step.
     */
    private Calendar calendar;
    /**
     * Kept as a field so the save and cancel listeners, onPause and onDestroy can dismiss the
     * current dialog.
     */
    private AlertDialog alertDialog;
    private TextInputLayout tilStartDate, tilEndDate, tilShipper, tilDocNumber, tilCommodity, tilComments;
    private RecyclerView rvShipments;
    private MaterialButton mbBack, mbNewShipment;

    @Override
    public void attachBaseContext(Context context) {
        // Wraps the base context with the locale from LocaleManager, so resources resolve in the
        // chosen language.
        super.attachBaseContext(LocaleManager.setLocale(context));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireNonNull throws if the theme supplies no action bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.shipments);
        activeDriver = MySingleton.getInstance().getActiveDriver();
        // Without an active driver the task is cleared and login is started. The return comes
        // before setContentView, so no view or list is bound.
        if (activeDriver == null) {
            Intent activityLogin = new Intent(this, LoginActivity.class);
            activityLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(activityLogin);
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.push_out_right);
            return;
        }
        setContentView(R.layout.activity_vs_shipments);
        InitUI();
        LoadingUI();
        LoadingEvent();
    }

    private void InitUI() {
        // The driver id is read from the singleton again, not from activeDriver. The result may be
        // null, which LoadingEvent checks before binding.
        shipments = ShipmentBL.GetShipments(MySingleton.getInstance().getActiveDriver().getHosDriverId(), "DESC");
    }

    private void LoadingUI() {
        rvShipments = findViewById(R.id.rvShipments);
        mbBack = findViewById(R.id.mbBack);
        mbNewShipment = findViewById(R.id.mbNewShipment);
    }

    private void LoadingEvent() {
        // A new adapter replaces the old one on each call, which is how the list refreshes after a
        // save and on resume. If shipments is null, the recycler keeps its previous adapter, but
        // the buttons are still wired.
        if (shipments != null) {
            vsShipmentsAdapter = new VsShipmentsAdapter(shipments, this);
            rvShipments.setHasFixedSize(true);
            rvShipments.setLayoutManager(new LinearLayoutManager(this));
            rvShipments.setAdapter(vsShipmentsAdapter);
        }
        mbBack.setOnClickListener(v -> onBackPressed());
        mbNewShipment.setOnClickListener(view -> ShowAlertDialogAddShipment());
    }

    private void ShowAlertDialogAddShipment() {
        // Uses a 12-hour clock with an AM/PM marker, in the language LocaleManager reports.
        DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a", new Locale(LocaleManager.getLanguage()));
        calendar = new GregorianCalendar(TimeZone.getTimeZone(activeDriver.TimeZone()));
        // The formatter and the calendar share the driver's time zone, so the text shown matches
        // the millisecond value that is stored.
        dateFormat.setTimeZone(calendar.getTimeZone());
        calendar.setTimeInMillis(System.currentTimeMillis());
        View layoutView = getLayoutInflater().inflate(R.layout.dialog_vs_create_shipment, null);
        AlertDialog.Builder dialogAddShipment = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        dialogAddShipment.setView(layoutView).setCancelable(false);
        tilStartDate = layoutView.findViewById(R.id.tilStartDate);
        tilEndDate = layoutView.findViewById(R.id.tilEndDate);
        tilShipper = layoutView.findViewById(R.id.tilShipper);
        tilDocNumber = layoutView.findViewById(R.id.tilDocNumber);
        tilCommodity = layoutView.findViewById(R.id.tilCommodity);
        tilComments = layoutView.findViewById(R.id.tilComments);
        tilStartDate.getEditText().setText(dateFormat.format(calendar.getTime()));
        // Both fields start at the same instant. The start-before-end check therefore rejects a
        // save until one of the times is changed.
        startDateLong = calendar.getTimeInMillis();
        tilEndDate.getEditText().setText(dateFormat.format(calendar.getTime()));
        endDateLong = calendar.getTimeInMillis();
        tilStartDate.getEditText().setOnClickListener(startDateField -> {
            isStartDate = true;
            // One calendar serves both fields, and each picker opens on the field's own value.
            calendar.setTimeInMillis(startDateLong);
            new DatePickerDialog(this, this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
        });
        tilEndDate.getEditText().setOnClickListener(endDateField -> {
            isStartDate = false;
            calendar.setTimeInMillis(endDateLong);
            new DatePickerDialog(this, this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
        });
        MaterialButton mbCancel, mbSave;
        mbCancel = layoutView.findViewById(R.id.mbCancel);
        // Cancel only dismisses. The next opening builds a fresh dialog with both times reset to
        // now.
        mbCancel.setOnClickListener(cancelButton -> alertDialog.dismiss());
        // GRABAR
        mbSave = layoutView.findViewById(R.id.mbSave);
        mbSave.setOnClickListener(saveButton -> {
            // Every save attempt clears these errors first. The checks then run in order, and the
            // first failing one shows its message and returns, so only one error is set per
            // attempt.
            tilStartDate.setError("");
            tilEndDate.setError("");
            tilDocNumber.setError("");
            tilShipper.setError("");
            tilCommodity.setError("");
            try {
                if (tilStartDate.getEditText().getText().toString().isEmpty()) {
                    tilStartDate.setError(getString(R.string.please_provide_start_date));
                    return;
                }
                if (tilEndDate.getEditText().getText().toString().isEmpty()) {
                    tilEndDate.setError(getString(R.string.please_provide_end_date));
                    return;
                }
                // Equal times are rejected as well as reversed ones.
                if (startDateLong >= endDateLong) {
                    tilEndDate.setError(getString(R.string.validate_date_shipment));
                    return;
                }
                // A shipment needs a document number, or else both a shipper and a commodity. For
                // example, an empty number with the shipper filled and the commodity empty passes
                // this check and the next, then fails on commodity.
                if (
                        tilDocNumber.getEditText().getText().toString().isEmpty() &&
                                tilShipper.getEditText().getText().toString().isEmpty() &&
                                tilCommodity.getEditText().getText().toString().isEmpty()
                ) {
                    tilDocNumber.setError(getString(R.string.please_provide_shipment_number));
                    return;
                }
                if (tilDocNumber.getEditText().getText().toString().isEmpty() && tilShipper.getEditText().getText().toString().isEmpty()) {
                    tilShipper.setError(getString(R.string.please_provide_shipper));
                    return;
                }
                if (tilDocNumber.getEditText().getText().toString().isEmpty() && tilCommodity.getEditText().getText().toString().isEmpty()) {
                    tilCommodity.setError(getString(R.string.please_provide_commodity));
                    return;
                }
                if (activeDriver == null) {
                    Toast.makeText(this, getString(R.string.shipment_not_saved), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only under a Mexican rule set must the comments be non-empty.
                if (Utils.isMexico(activeDriver.getRuleSet()) && tilComments.getEditText().getText().toString().length() == 0) {
                    tilComments.setError(getString(R.string.error_description_empty));
                    return;
                }
                // Seconds since the epoch. The same value goes into timestamp, lastModified and
                // originalTimeStamp, so the three match.
                long currentTimeStamp = System.currentTimeMillis() / 1000L;
                Shipment shipment = new Shipment();
                shipment.setMobileId(MySingleton.getInstance().getMobileId());
                shipment.setHosClientId(activeDriver.getHosClientId());
                shipment.setHosDriverId(activeDriver.getHosDriverId());
                Driver coDriver = MySingleton.getInstance().getCoDriver();
                // 0 is stored when there is no co-driver.
                shipment.setHosCoDriverId(coDriver == null ? 0 : coDriver.getHosDriverId());
                shipment.setTimestamp(currentTimeStamp);
                EventBL.SetVehicleProfileInfo(shipment, true);
                GPSLocation location = Utils.GetGPSLocation();
                shipment.setCity(location.getCity());
                shipment.setState(location.getState());
                shipment.setLatitude(String.valueOf(location.getLatitude()));
                shipment.setLongitude(String.valueOf(location.getLongitude()));
                shipment.setVehicleMiles(Utils.GetLastReadOdometer());
                // Integer division turns milliseconds into seconds and drops the remainder, so
                // 90500 ms becomes 90.
                shipment.setStartTimeStamp(startDateLong / 1000);
                shipment.setEndTimeStamp(endDateLong / 1000);
                shipment.setShipperName(tilShipper.getEditText().getText().toString());
                shipment.setShipmentNumber(tilDocNumber.getEditText().getText().toString());
                shipment.setCommodity(tilCommodity.getEditText().getText().toString());
                shipment.setDescription(tilComments.getEditText().getText().toString());
                shipment.setLastModified(currentTimeStamp);
                // Type and action are stored as enum ordinals, so reordering those enums would
                // change the stored values.
                shipment.setType(Core.HeaderType.SHIPMENT.ordinal());
                shipment.setOriginalTimeStamp(currentTimeStamp);
                shipment.setAction(Core.ShipmentAction.INSERT.ordinal());
                // The shipment is saved locally and then queued for transfer. The list is rebuilt
                // from storage before the dialog closes.
                ShipmentBL.AddShipment(shipment);
                ShipmentBL.AddShipmentToTransfer(shipment);
                Toast.makeText(this, getString(R.string.shipment_saved), Toast.LENGTH_SHORT).show();
                InitUI();
                LoadingEvent();
                alertDialog.dismiss();
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".mbSave.setOnClickListener: ", e.getMessage());
                Toast.makeText(this, getString(R.string.shipment_not_saved), Toast.LENGTH_SHORT).show();
            }
        });
        alertDialog = dialogAddShipment.create();
        alertDialog.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);
        // Pausing dismisses the add dialog, and any input not yet saved is lost.
        if (alertDialog != null && alertDialog.isShowing())
            alertDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);
        // The list reloads on every resume. On first launch it is therefore loaded in onCreate and
        // again here.
        InitUI();
        LoadingUI();
        LoadingEvent();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Sets only the year, month and day; month is zero-based, as DatePicker delivers it. The
        // time picker then opens on the hour and minute the calendar already holds.
        calendar.set(year, month, day);
        // The final false selects a 12-hour picker, matching the display format.
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
        timePickerDialog.show();
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        // Seconds and milliseconds are not reset, so they keep whatever the calendar held before.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a", new Locale(LocaleManager.getLanguage()));
        dateFormat.setTimeZone(calendar.getTimeZone());
        String dateTime = dateFormat.format(calendar.getTime());
        TextInputLayout tilDateTime;
        if (isStartDate) {
            startDateLong = calendar.getTimeInMillis();
            tilDateTime = tilStartDate;
        } else {
            endDateLong = calendar.getTimeInMillis();
            tilDateTime = tilEndDate;
        }
        tilDateTime.getEditText().setText(dateTime);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The action-bar up arrow takes the same path as the back button. The item is still passed
        // to super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Finishes with a custom slide animation instead of calling super.
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the adapter so it no longer holds the recycler. The start-activity flag set in
        // onPause and onResume is cleared here.
        if (rvShipments != null)
            rvShipments.setAdapter(null);
        MySingleton.getInstance().setFlagStartActivity(false);
        if (alertDialog != null && alertDialog.isShowing())
            alertDialog.dismiss();
    }
}
