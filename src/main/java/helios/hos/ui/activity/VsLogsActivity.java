/*
 * Lists the active driver's log dates and lets the driver email an ELD data file for a chosen date
 * range. onCreate runs InitUI, which reads the driver, vehicle profile and client from MySingleton
 * and loads the log dates in milliseconds. It then runs Loading, which binds the views, and
 * LoadingEvent, which fills the name and list and wires the buttons. The email button opens a form
 * whose date pickers are bounded by the first and last log dates. Send validates the form, widens
 * the range to whole days in the driver's time zone, prepares DataManager for the chart and runs
 * ELDDataFileCreatorTaskController. onResponse then closes the loading dialog and shows a message
 * chosen by the response code.
 */
package helios.hos.ui.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import helios.hos.adapters.VsDatesOfLogsAdapter;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateELDDataFileCreatorTaskControl;
import interfaces.IDelegateLogListOnclick;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.HosClient;
import modelClasses.VehicleProfile;
import modelClasses.csv.ELDDataFile;
import modelClasses.csv.ELDDataFileResponse;
import modelClasses.event.Event;

import tasks.ELDDataFileCreatorTaskController;

import utils.LocaleManager;
import utils.MySingleton;
import utils.Utils;

import utilsGraph.DataManager;

public class VsLogsActivity extends AppCompatActivity implements IDelegateLogListOnclick, IDelegateAdjusterTaskControl, IDelegateELDDataFileCreatorTaskControl {
    private final String TAG = VsLogsActivity.class.getSimpleName();
    private VsDatesOfLogsAdapter adapter;
    private Driver activeDriver;
    private VehicleProfile vehicleProfile;
    private HosClient hosClient;
    /**
     * Holds whichever dialog is current: the email form, then the loading dialog, then the result
     * dialog. Each one replaces the previous reference, so Cancel and onResponse dismiss the
     * dialog that is showing at that moment.
     */
    private AlertDialog alertDialog;
    /**
     * Set by the field that was tapped, so the shared picker knows whether to write the start or
     * the end date.
     */
    private boolean startDateRange;
    /**
     * Epoch milliseconds at midnight in the driver's time zone; 0 means no date was picked, and
     * the Send validation relies on that.
     */
    private long startDateSelected, endDateSelected;
    private TimeZone timeZone;
    private MaterialTextView mtvDriverName, mtvDriverEmail;
    private RecyclerView rvLogs;
    private MaterialButton mbBack, mbEmailLogs;
    private DriverAcum driverAcum;
    /**
     * Seconds, not milliseconds: the whole-day range passed to DataManager and EventBL.
     */
    private long startTimestamp, endTimestamp;
    private LineChart chart;
    /**
     * Static, so it is shared across instances. If no DriverAcum is found it is not reassigned and
     * keeps any earlier value. The adapter and the picker bounds both read it.
     */
    public static List<Long> dates;

    /**
     * Codes compared with ELDDataFileResponse.getResponse() in onResponse. The negative values are
     * failures. PRINT_DISPLAY_LOGS_EMAIL is both the mode given to ELDDataFile and the success
     * code.
     */
    private final int ERROR_GENERATING_FILE = -1;
    private final int USB_NOT_DETECTED = -2;
    private final int USB_NOT_SPACE = -3;
    private final int ERROR_COPYING_FILE = -4;
    private final int ERROR_SENDING_EMAIL = -5;
    private final int PRINT_DISPLAY_LOGS_EMAIL = 6;

    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    private final int REQUEST_EDIT_LOG_CODE = 33;
    float withCanvas = 0.0f;
    float withRow = 0.0f;

    private void InitUI(){
        activeDriver = MySingleton.getInstance().getActiveDriver();
        vehicleProfile = MySingleton.getInstance().getVehicleProfile();
        hosClient = MySingleton.getInstance().getHosAppClient();
        // The driver's time zone drives the picker parsing and the day boundaries of the emailed
        // range.
        timeZone  = TimeZone.getTimeZone(activeDriver.TimeZone());

        if (activeDriver != null) {
            // Log dates are loaded only when the driver has a DriverAcum record.
            driverAcum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());
            if (driverAcum != null) {
                dates = new ArrayList<>();
                dates = EventBL.getDatesForLogs(activeDriver);
                // Each value is scaled by 1000, so 86400 becomes 86400000. The list can then serve
                // as epoch milliseconds for the DatePicker bounds.
                for (int i = 0; i < dates.size(); i++) {
                    dates.set(i, dates.get(i) * 1000);
                }
            }
        }
    }

    private void Loading(){
        mtvDriverName = findViewById(R.id.mtvDriverName);
        mtvDriverEmail = findViewById(R.id.mtvDriverEmail);
        rvLogs = findViewById(R.id.rvLogs);
        mbBack = findViewById(R.id.mbBack);
        mbEmailLogs = findViewById(R.id.mbEmailLogs);
        chart = findViewById(R.id.chart);
    }

    @SuppressLint("SetTextI18n")
    private void LoadingEvent(){
        mtvDriverName.setText(activeDriver.getFirstName() + " " + activeDriver.getLastName());
        mtvDriverEmail.setText(activeDriver.getFirstName() + " " + activeDriver.getLastName());

        adapter = new VsDatesOfLogsAdapter(dates,activeDriver, this);
        rvLogs.setLayoutManager(new LinearLayoutManager(this));
        rvLogs.setAdapter(adapter);

        mbBack.setOnClickListener(view -> onBackPressed());
        mbEmailLogs.setOnClickListener(view -> ShowDialogToSendLogs());
    }

    private void ShowDialogToSendLogs() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        View viewDialog = getLayoutInflater().inflate(R.layout.dialog_vs_emails_logs, null);
        builder.setView(viewDialog).setCancelable(false);

        TextInputLayout tilStartDate = viewDialog.findViewById(R.id.tilStartDate);
        TextInputLayout tilEndDate = viewDialog.findViewById(R.id.tilEndDate);
        TextInputLayout tilFileComments = viewDialog.findViewById(R.id.tilFileComments);
        TextInputLayout tilFileEmail = viewDialog.findViewById(R.id.tilFileEmail);
        MaterialButton mbCancel = viewDialog.findViewById(R.id.mbCancel);
        MaterialButton mbSend = viewDialog.findViewById(R.id.mbSend);

        Calendar cal = Calendar.getInstance(); // creates calendar
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        // One picker serves both fields. selectedMonth is zero-based, so selectedMonth = 2 becomes
        // "03". The parsed date is midnight in the driver's time zone.
        DatePickerDialog pickerDate = new DatePickerDialog(this, (datePicker, selectedYear, selectedMonth, selectedDay) -> {
            SimpleDateFormat parseFormat = new SimpleDateFormat("dd/MM/yyyy");
            SimpleDateFormat displayFormat = new SimpleDateFormat("EEEE, MMMM dd, yyyy");
            parseFormat.setTimeZone(timeZone);
            displayFormat.setTimeZone(timeZone);
            Date date = null;
            String dMonth = (selectedMonth + 1) < 10 ? "0" + (selectedMonth + 1) : String.valueOf(selectedMonth + 1);

            try {
                if (startDateRange) {
                    date = parseFormat.parse(selectedDay + "/" + dMonth + "/" + selectedYear);
                    startDateSelected = date.getTime();
                    tilStartDate.getEditText().setText(displayFormat.format(date.getTime()));
                } else {
                    date = parseFormat.parse(selectedDay + "/" + dMonth + "/" + selectedYear);
                    endDateSelected = date.getTime();
                    tilEndDate.getEditText().setText(displayFormat.format(date.getTime()));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }, year, month, day);

        // The first and last list entries become the minimum and maximum selectable dates. With an
        // empty list the picker has no bounds.
        if (dates != null && dates.size() > 0) {
            pickerDate.getDatePicker().setMinDate(dates.get(0));
            pickerDate.getDatePicker().setMaxDate(dates.get(dates.size() - 1));
        }

        // Both fields open the same picker instance; only the startDateRange flag set here tells
        // it which field to fill.
        tilStartDate.getEditText().setOnClickListener(startDateField -> {
            startDateRange = true;
            pickerDate.show();
        });

        tilEndDate.getEditText().setOnClickListener(endDateField -> {
            startDateRange = false;
            pickerDate.show();
        });

        mbCancel.setOnClickListener(cancelButton -> alertDialog.dismiss());

        mbSend.setOnClickListener(sendButton -> {
            Calendar calendar = new GregorianCalendar(timeZone);
            Date date;
            calendar.setTimeInMillis(startDateSelected);
            date = calendar.getTime();
            dateFormat.format(date);

            if (dates != null && !dates.isEmpty()) {
                calendar.setTimeInMillis(dates.get(0));
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                date = calendar.getTime();
                dateFormat.format(date);
            }

            calendar.setTimeInMillis(endDateSelected);
            date = calendar.getTime();
            dateFormat.format(date);

            if (dates != null && !dates.isEmpty()) {
                calendar.setTimeInMillis(dates.get(dates.size()-1));
                date = calendar.getTime();
                dateFormat.format(date);
            }

            // The checks run in order, and only the first failing one is reported per tap. Trimmed
            // comments shorter than 4 characters fail, so " abc " (3 after trimming) is rejected.
            if (startDateSelected == 0) {
                tilStartDate.setError(getString(R.string.field_required));
            } else if (endDateSelected == 0) {
                tilEndDate.setError(getString(R.string.field_required));
            } else if (startDateSelected > endDateSelected) {
                Toast.makeText(this, R.string.startdate_greater_enddate, Toast.LENGTH_LONG).show();
            }else if (tilFileComments.getEditText().getText().toString().trim().length() < 4) {
                tilFileComments.setError(getString(R.string.field_between, 4, 60));
            }else if (tilFileEmail.getEditText().getText().toString().trim().isEmpty()) {
                tilFileEmail.setError(getString(R.string.field_required));
            } else {
                Utils.hideKeyboard(this);
                String comments = tilFileComments.getEditText().getText().toString().trim();
                String email = tilFileEmail.getEditText().getText().toString().trim();
                // The form is dismissed before showDialogLoading reassigns alertDialog, which
                // would otherwise lose the reference to the form.
                alertDialog.dismiss();
                showDialogLoading();

                ELDDataFileCreatorTaskController eldDataFileCreatorTaskController = new ELDDataFileCreatorTaskController();
                // The listener is what makes onResponse receive the task's result.
                eldDataFileCreatorTaskController.setListener(this);

                Date dateStart = new Date(startDateSelected);
                Date dateEnd = new Date(endDateSelected);

                Calendar calendarStart = new GregorianCalendar(timeZone);
                calendarStart.setTime(dateStart);
                // The start is set to 00:00:00 and the end to 23:59:59 in the driver's time zone,
                // then divided by 1000 into seconds. Milliseconds are not reset, but picked dates
                // are already parsed at midnight. Picking the same day for both gives a range
                // 86,399 seconds long.
                calendarStart.set(Calendar.HOUR_OF_DAY, 0);
                calendarStart.set(Calendar.MINUTE, 0);
                calendarStart.set(Calendar.SECOND, 0);
                date = calendarStart.getTime();
                dateFormat.format(date);
                startTimestamp = calendarStart.getTimeInMillis() / 1000;

                Calendar calendarEnd = new GregorianCalendar(timeZone);
                calendarEnd.setTime(dateEnd);
                calendarEnd.set(Calendar.HOUR_OF_DAY, 23);
                calendarEnd.set(Calendar.MINUTE, 59);
                calendarEnd.set(Calendar.SECOND, 59);
                date = calendarEnd.getTime();
                dateFormat.format(date);
                endTimestamp = calendarEnd.getTimeInMillis() / 1000;

                // Looks up the unidentified-driver record for this client, driver and vehicle; it
                // is passed into the data file with the active driver.
                Driver unidentifiedDriver = DriverBL.GetDriverUnidentified(hosClient, activeDriver, vehicleProfile);

                // DataManager is loaded with the same driver and range before the file is built,
                // because the chart view is handed to ELDDataFile for the file's graph.
                DataManager.getInstance().setData(activeDriver, startTimestamp, endTimestamp, timeZone, this, 0.f, 0.f);

                // Distance travelled over the selected range, included in the file.
                double distanceTravel = EventBL.CalculateDistanceToday(activeDriver, startTimestamp, endTimestamp);

                ELDDataFile eldDataFile = new ELDDataFile(PRINT_DISPLAY_LOGS_EMAIL, hosClient, activeDriver, unidentifiedDriver,
                        comments, calendarStart.getTime(), calendarEnd.getTime(), chart, chart, distanceTravel, false, email);

                // Runs asynchronously; the loading dialog stays up until onResponse.
                eldDataFileCreatorTaskController.execute(eldDataFile);
            }
        });

        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Stored in alertDialog so that onResponse can dismiss it when the task finishes.
     */
    private void showDialogLoading(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        builder.setView(R.layout.dialog_vs_loading).setCancelable(false);
        alertDialog = builder.create();
        alertDialog.show();
    }

    //#region Localization
    @Override
    public void attachBaseContext(Context newBase) {
        // Wraps the context with the locale from LocaleManager, so strings and date formats follow
        // the app language.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }
    //#endregion

    //#region Interface
    @Override
    public void onAdjustedTask() {}

    @Override
    public void eventOnAssignClick(int position, Event itemToChange, Driver driver, String comment) {}

    @Override
    public void eventOnClickEditLog(int position) {}

    @Override
    public void eventOnClickAddAnnotation(int position) {}

    @Override
    public void eventOnRemoveClick(int position) {}

    @Override
    public void onResponse(ELDDataFileResponse eldDataFileResponse) {
        // Any exception while building the result dialog is reported to Firebase Crashlytics
        // instead of crashing the screen.
        try {
            if (alertDialog != null)
                alertDialog.dismiss();

            // With a null response the loading dialog is closed and no message is shown.
            if (eldDataFileResponse != null) {
                int response = eldDataFileResponse.getResponse();
                String message = "";

                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
                builder.setCancelable(false)
                        .setTitle(getString(R.string.warning))
                        .setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> dialogInterface.dismiss());

                // A code not listed here leaves the message unset, so the dialog shows only the
                // warning title and the OK button.
                switch (response) {
                    case ERROR_GENERATING_FILE:
                        message = getString(R.string.error_generating_file);
                        builder.setMessage(message);

                        break;

                    case USB_NOT_DETECTED:
                        message = getString(R.string.no_fmcsa_usb_detected);
                        builder.setMessage(message);

                        break;

                    case USB_NOT_SPACE:
                        message = getString(R.string.fmcsa_usb_not_space);
                        builder.setMessage(message);

                        break;

                    case ERROR_COPYING_FILE:
                        message = getString(R.string.error_copying_file);
                        builder.setMessage(message);

                        break;

                    case ERROR_SENDING_EMAIL:
                        message = getString(R.string.error_sending_email);
                        builder.setMessage(message);

                        break;

                    case PRINT_DISPLAY_LOGS_EMAIL:
                        message = getString(R.string.email_sent);
                        builder.setMessage(message);
                        break;
                }

                alertDialog = builder.create();
                alertDialog.show();
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".onResponse: ", e.getMessage());
        }
    }
    //#endregion

    //#region
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vs_log_book_recap);

        // requireNonNull throws if the theme provides no action bar; the up arrow is handled in
        // onOptionsItemSelected.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.logs);

        InitUI();
        Loading();
        LoadingEvent();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // finish and the slide-out transition follow super, so both the back key and the up arrow
        // leave with the same animation.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }
    //#endregion
}
