/*
 * Adds a new duty-status event to the active driver's log, or edits an existing one, and saves it
 * through the business-logic classes. The "event" extra picks the mode: with it, initEditUI loads
 * the surrounding events (before, next) and locks fields by rule set; without it, initAddUI starts
 * from a given timestamp or the current time. The date and time pickers call back into
 * eventDatePicked and eventTimePicked, which check the new start time with validateEvent before
 * moving startCalendar. On confirm, editEvent works out which fields changed and then hands off to
 * addEvent. addEvent builds the event, checks it with EditLogController.checkFromApp, and either
 * shows errors or saves through createEvent or updateEvent. When a save starts an
 * AdjusterTaskController, its onAdjustedTask callback closes the screen with RESULT_OK.
 */
package apollo.hos;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import bussinessLogic.AssetBL;
import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.controllers.EditLogController;
import bussinessLogic.rulesets.EventManagerUtil;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateDatePicker;
import interfaces.IUpdateLocationSelected;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import modelClasses.Asset;
import modelClasses.Driver;
import modelClasses.VehicleProfile;
import modelClasses.event.Event;
import modelClasses.event.EventOrigin;
import modelClasses.event.Header;
import modelClasses.geolocation.GeoLocation;
import modelClasses.requests.AdjusterTaskParams;

import services.FloatingSmallViewService;

import tasks.AdjusterTaskController;

import utils.AlertDialogsUtils;
import utils.Core;
import utils.CustomDatePicker;
import utils.CustomTimePicker;
import utils.KeyValue;
import utils.KeyValueSpinner;
import utils.MyActivity;
import utils.MySingleton;
import utils.Utils;

/**
 * Serves as its own date/time picker observer, as the listener for the adjuster task, and as the
 * receiver for location-search results.
 */
public class EditLogActivity extends MyActivity implements IDelegateDatePicker, IDelegateAdjusterTaskControl, IUpdateLocationSelected {

    /**
     * Prefix used for every crash report this screen sends.
     */
    private final static	String  TAG = "EditLogActivity";
    /**
     * Start time taken from the "startTimeStamp" extra, in seconds (initAddUI multiplies it by
     * 1000). 0 means no extra was given, and add mode then starts at the current time.
     */
    private long startTimestampLogbook = 0;
    /**
     * Value of the "endTimeStamp" extra, or 0 when the extra is absent.
     */
    private long endTimestampLogbook = 0;
    /**
     * Event being edited. Null means add mode, and nearly every branch below depends on that.
     */
    private Event currentEvent;
    /**
     * Event just before the start time. It is reloaded after each accepted date or time pick.
     * updateOdometer may replace a null value with a placeholder OFF event.
     */
    private Event before;
    /**
     * Event just after currentEvent. It is loaded only in edit mode and stays null in add mode.
     */
    private Event next;
    private RelativeLayout startDateRelativeLayout;
    private RelativeLayout startTimeRelativeLayout;
    private TextView tvStartDate;
    private TextView tvStartTime;
    private TextView tvEndDate;
    private TextView tvEndTime;
    private TextView tvElapsedTime;
    private EditText etOdometer;
    private EditText etTextAreaReason;
    private EditText etDistanceUnit;
    private EditText etTractorNumber;
    private EditText etTrailerNumbers;
    private TextView tvDrivenMiles;
    private TextView tvDrivenMilesLabel;
    private TextView tvOdometerLabel;
    private LinearLayout llDrivenMiles;
    private LinearLayout llReasonStatus;
    private Spinner spReason;
    private EditText etLocation;
    /**
     * Formats dates as "yyyy-MM-dd" in the driver's time zone; onCreate creates it before either
     * init*UI method uses it.
     */
    private SimpleDateFormat dateFormatter;
    /**
     * Formats times as "HH:mm" in the driver's time zone.
     */
    private SimpleDateFormat timeFormatter;
    private Button confirmChangesButton;
    private Spinner statusesSpinner;
    private Driver driver;
    private VehicleProfile vehicleProfile;
    /**
     * Driver's time zone. It is applied to every calendar and formatter so displayed times match
     * the driver's log.
     */
    private TimeZone timeZone;
    /**
     * Status codes in spinner order. initEditUI selects the event's status by its index in this
     * list.
     */
    private List<String> statusList;
    /**
     * Start time being edited, and the one source of the event timestamp: every save and check
     * uses getTimeInMillis() / 1000, in seconds.
     */
    private Calendar startCalendar;
    /**
     * End of the edited event's period. Only initEditUI sets it; updateTimeElapsed reads it only
     * while the elapsed-time view is visible, and add mode hides that view.
     */
    private Calendar endCalendar;
    /**
     * Static, so this flag and the next two are shared by every instance of the activity.
     * editEvent sets them, and addEvent and confirmUpdateEvent read them.
     */
    private static boolean isDateUpdated;
    private static boolean isStatusUpdated;
    private static boolean isLocationUpdated;
    /**
     * Change flags that editEvent computes by comparing the form with currentEvent.
     */
    private boolean isOdometerUpdated;
    private boolean isRemarkUpdated;
    private boolean isReasonChange;
    private boolean isTractorUpdated;
    private boolean areTrailersUpdated;
    /**
     * True when the location is the only change in status, date, odometer, reason, tractor or
     * trailers. Remark edits are not counted.
     */
    private boolean didChangeLocationOnly;
    private boolean isOriginalEventAssumedFromUnidentified;
    /**
     * When true, addEvent gives the rebuilt event the ASSUMED_FROM_UNIDENTIFIED_DRIVER origin
     * again.
     */
    private boolean shouldKeepEventSourceAsOriginal = false;
    private TextView elapsedTimeTitle;
    private LinearLayout endDateTimeLinearLayout;
    private ImageView ivSearchTractor;
    private ImageView ivSearchTrailers;
    private ImageView ivSearchLocation;
    /**
     * Tractor shown in the form. It is loaded by updateAsset or chosen in SelectTractorActivity,
     * and applied to the saved event.
     */
    private Asset tractorSelected;
    /**
     * Trailers shown in the form, filled by updateAsset, StartSelectTrailerActivity or a selection
     * result.
     */
    private List<Asset> trailersSelected;


    /**
     * Builds a candidate time from the picked date and the current hour and minute of
     * startCalendar. The candidate goes through validateEvent first, so a rejected pick leaves the
     * form and startCalendar unchanged.
     */
    @Override
    public void eventDatePicked(DatePicker view, int year, int monthOfYear, int dayOfMonth, String tag) {

        Calendar auxCalendar = Calendar.getInstance();
        auxCalendar.setTimeZone(timeZone);
        auxCalendar.set(year, monthOfYear, dayOfMonth);

        auxCalendar.set(Calendar.HOUR_OF_DAY, startCalendar.get(Calendar.HOUR_OF_DAY));
        auxCalendar.set(Calendar.MINUTE, startCalendar.get(Calendar.MINUTE));

        // validateEvent still sees the stored before, which belongs to the previous start time;
        // before is refreshed only after the check passes.
        long timestampOnSecond = (auxCalendar.getTimeInMillis() / 1000);
        if(!validateEvent(timestampOnSecond))
            return;

        startCalendar.set(year, monthOfYear, dayOfMonth);
        tvStartDate.setText(dateFormatter.format(startCalendar.getTime()));
        updateTimeElapsed();
        // Refreshes before for the new position, because the odometer and the asset fields below
        // are taken from it.
        before = EventBL.GetBefore(driver.getHosDriverId(), startCalendar.getTimeInMillis() / 1000);

        // Only add mode recomputes the odometer from the new before event; edit mode keeps the
        // event's own reading.
        if(currentEvent == null){
            updateOdometer();
        }

        // In edit mode this reloads the assets from currentEvent; in add mode it reloads them from
        // the refreshed before event or from the vehicle profile.
        updateAsset();
    }

    /**
     * Same flow as eventDatePicked, except the date stays from startCalendar and only the hour and
     * minute change.
     */
    @Override
    public void eventTimePicked(TimePicker view, int hourOfDay, int minute, String tag) {

        Calendar auxCalendar = Calendar.getInstance();
        auxCalendar.setTimeZone(timeZone);
        auxCalendar.set(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH));
        auxCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        auxCalendar.set(Calendar.MINUTE, minute);

        long timestampOnSecond = (auxCalendar.getTimeInMillis() / 1000);
        if(!validateEvent(timestampOnSecond))
            return;

        // Hour and minute are written to startCalendar only after validation succeeds.
        startCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        startCalendar.set(Calendar.MINUTE, minute);
        tvStartTime.setText(timeFormatter.format(startCalendar.getTime()));
        updateTimeElapsed();
        before = EventBL.GetBefore(driver.getHosDriverId(), startCalendar.getTimeInMillis() / 1000);

        if(currentEvent == null){
            updateOdometer();
        }

        updateAsset();
    }

    /**
     * The order matters: the theme is set before super.onCreate, the driver is checked before
     * anything reads it, and the formatters, spReason and llReasonStatus exist before initEditUI
     * or initAddUI uses them.
     */
    @SuppressLint("SimpleDateFormat")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        Utils.setViewAppTheme(this, R.style.AppTheme, R.style.AppThemeDayNight);
        super.onCreate(savedInstanceState);

        // Marks the screen as started and in the foreground. onPause sets the same values again
        // and onDestroy clears the flag.
        MySingleton.getInstance().setFlagStartActivity(Boolean.TRUE);
        MySingleton.getInstance().setCurrentForegroundActivity(this);

        setContentView(R.layout.activity_edit_log);
        setTitle(getString(R.string.edit_log_title));

        //Get the current vehicle profile
        vehicleProfile = MySingleton.getInstance().getVehicleProfile();
        driver = MySingleton.getInstance().getActiveDriver();

        // With no active driver, checkLogout opens the login screen and finishes; the return below
        // stops setup, which would otherwise dereference the null driver.
        checkLogout();
        if (driver == null)
            return;

        timeZone = TimeZone.getTimeZone(driver.TimeZone());

        initUI();

        // The extra is cast to Long, so the caller has to put a long value; an Integer extra would
        // throw ClassCastException.
        if (getIntent().getExtras() != null && getIntent().hasExtra("startTimeStamp")) {
            startTimestampLogbook = (Long) getIntent().getExtras().get("startTimeStamp");
        }

        if (getIntent().getExtras() != null && getIntent().hasExtra("endTimeStamp")) {
            endTimestampLogbook = (Long) getIntent().getExtras().get("endTimeStamp");
        }

        // The presence of this extra alone switches the screen to edit mode.
        if (getIntent().getExtras() != null && getIntent().hasExtra("event")) {
            currentEvent = (Event) getIntent().getExtras().get("event");
        }

        //Formatting
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
        dateFormatter.setTimeZone(timeZone);
        timeFormatter = new SimpleDateFormat("HH:mm");
        timeFormatter.setTimeZone(timeZone);

        spReason = findViewById(R.id.spReason);
        llReasonStatus = findViewById(R.id.llReasonStatus);

        if(currentEvent != null){
            initEditUI();
        } else {
            initAddUI();
        }

        // Listeners are attached last; their handlers read startCalendar, which init*UI has set by
        // now.
        initEvents();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Only the start flag is cleared here; the foreground-activity reference set in onCreate
        // stays as it is.
        MySingleton.getInstance().setFlagStartActivity(Boolean.FALSE);
    }

    /**
     * Fills the status spinner.
     */
    private void fillStatusSpinner(){

        // List order is the spinner position order, so adding or reordering entries changes which
        // status an index selects.
        statusList = new ArrayList<>();
        statusList.add("ON");
        statusList.add("OFF");
        statusList.add("SB");
        statusList.add("PS");
        statusList.add("YM");
        statusList.add("PU");
        statusList.add("D");

        // Load ON-WT status only for some configurations
        if(Utils.isAsphalt(driver.getRuleSet()) ||
          Utils.isOversized(driver.getRuleSet()) ||
                Utils.isOilfield(driver.getRuleSet()) ||
          Utils.isOilfieldCanada(driver.getRuleSet())) {
            // ON-WT is appended after "D" and only for these rule sets; any other rule set never
            // offers it.
            statusList.add("ON-WT");
        }

        //Create adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, statusList);

        //Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        //Load the data in the spinner
        statusesSpinner.setAdapter(dataAdapter);
    }

    /**
     * The reason row is visible only when editing an automatically recorded driving event; add
     * mode and every other event hide it.
     */
    private void fillReasonStatusSpinner() {
        if (currentEvent != null && EventBL.isEventDrivingAutomatic(currentEvent)) {
            llReasonStatus.setVisibility(View.VISIBLE);
        } else {
            llReasonStatus.setVisibility(View.GONE);
        }

        // Id 0 means no reason and id 1 means system or user error.
        // UpdateNewEventDrivingWithReason stores the choice in ClientData1, and editEvent compares
        // the selected item id with ClientData1 to detect a change.
        ArrayList<KeyValue> reasonItems = new ArrayList<KeyValue>();
        reasonItems.add(new KeyValue(0, getString(R.string.text_remark_none)));
        reasonItems.add(new KeyValue(1, getString(R.string.text_system_or_user_error)));
        KeyValueSpinner adapter = new KeyValueSpinner(this, reasonItems);
        spReason.setAdapter(adapter);
        // The selection is posted to the spinner's message queue instead of being set right after
        // setAdapter.
        spReason.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (currentEvent != null) {
                        // Selects the error reason only when the stored ClientData1 is 1 and the
                        // event is still automatic driving; every other case shows "none".
                        if (currentEvent.getClientData1() == 1 && EventBL.isEventDrivingAutomatic(currentEvent)) {
                            spReason.setSelection(1);
                        } else {
                            spReason.setSelection(0);
                        }
                    } else {
                        spReason.setSelection(0);
                    }
                } catch (Exception e) {
                    Utils.SendErrorToFirebaseCrashlytics(TAG + ".fillReasonStatusSpinner: ", e.getMessage());
                }
            }
        });
    }

    /**
     * Initializes all the events.
     */
    private void initEvents(){

        //set onclick action for startDate/time and confirm button
        setStartDateEvent();
        setStartTimeEvent();
        setConfirmChangesEvent();
    }

    /**
     * Initializes all the interface variables.
     */
    private void initUI(){

        statusesSpinner = findViewById(R.id.spStatus);
        // Keeps the waiting-time text in the remark in step with the status. Picking ON-WT with
        // remark "Fuel" gives "<waiting time>,Fuel". Picking another status drops that exact
        // comma-separated piece again.
        statusesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String spinnerText = String.valueOf(statusesSpinner.getSelectedItem());
                final String ONWaitingTime = getString(R.string.waiting_time);
                String remark;
                // etTextAreaReason is assigned further down in initUI; the listener reads it only
                // when a selection event fires.
                String reasonText = etTextAreaReason.getText().toString();

                //Add text 'Waiting time' in remark
                if (spinnerText.equals("ON-WT")) {
                    // The marker is added only once: a remark that already contains it is left as
                    // it is.
                    if (!reasonText.contains(ONWaitingTime)) {
                        if (reasonText.length() > 0)
                            remark = ONWaitingTime + "," + reasonText;
                        else {
                            remark = ONWaitingTime;
                        }
                    } else {
                        remark = reasonText;
                    }
                } else {
                    // Remove waiting time if exists
                    if (reasonText.contains(ONWaitingTime)) {
                        remark = createRemarkForNotONWT(reasonText, ONWaitingTime);
                    } else {
                        remark = reasonText;
                    }
                }
                etTextAreaReason.setText(remark);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parennt) {
            }

        });
        startDateRelativeLayout = findViewById(R.id.rl_start_date);
        startTimeRelativeLayout = findViewById(R.id.rl_start_time);
        tvStartDate = findViewById(R.id.tvPickStartDate);
        tvStartTime = findViewById(R.id.tvPickStartTime);
        tvEndDate = findViewById(R.id.tvPickEndDate);
        tvEndTime = findViewById(R.id.tvPickEndTime);
        tvElapsedTime = findViewById(R.id.tvTimeElapsed);
        tvOdometerLabel = findViewById(R.id.tvOdometerLabel);
        etOdometer = findViewById(R.id.etOdometer);
        etDistanceUnit = findViewById(R.id.etDistanceUnit);
        tvDrivenMiles = findViewById(R.id.tvDrivenMiles2);
        tvDrivenMilesLabel = findViewById(R.id.tvDrivenMilesLabel);
        llDrivenMiles = findViewById(R.id.llDrivenMiles);
        etLocation = findViewById(R.id.etLocation);
        etTextAreaReason = findViewById(R.id.etReasonTextArea);
        confirmChangesButton = findViewById(R.id.btConfirmChanges);
        endDateTimeLinearLayout = findViewById(R.id.llEndDateTime);
        elapsedTimeTitle = findViewById(R.id.tv_time_elapsed_title);
        // Distance unit code 1 shows miles and any other code shows kilometres. Conversions
        // elsewhere happen only for code 2.
        etDistanceUnit.setText(driver != null && driver.getDistanceUnitCode() == 1
                ? getString(R.string.miles) : getString(R.string.kilometers));

        etTractorNumber = findViewById(R.id.etTractorNumber);
        etTrailerNumbers = findViewById(R.id.etTrailerNumbers);
        ivSearchTractor = findViewById(R.id.ivSearchTractor);
        ivSearchTrailers = findViewById(R.id.ivSearchTrailers);

        // In night mode the remark box gets a transparent background.
        if(MySingleton.getInstance().isNightModeEnabled())
            etTextAreaReason.setBackgroundColor(Color.TRANSPARENT);

        ivSearchLocation = findViewById(R.id.ivSearchLocation);
        ivSearchLocation.setVisibility(View.VISIBLE);
        // Shows a loading dialog, then opens the location search with this activity as receiver.
        // OnLocationSelected and CancelLocationSelected hide the dialog again.
        ivSearchLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears focus from the location field before the search dialog opens.
                etLocation.clearFocus();
                AlertDialogsUtils.ShowLoadingDialog(EditLogActivity.this, getString(R.string.text_loading_geolocations), true);
                String searchTitle = getString(R.string.text_hin_search_location);
                Utils.ShowLocationAlert(searchTitle, "", 0, 0, driver, EditLogActivity.this, EditLogActivity.this);
            }
        });
    }

    /**
     * Shows a date picker when the user clicks on the start date layout.
     */
    private void setStartDateEvent(){
        // Opens a date picker seeded from startCalendar. The chosen date returns through
        // eventDatePicked.
        startDateRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker gets a separate Calendar copy, so changing the picker never touches
                // startCalendar before validation.
                CustomDatePicker customDatePicker = new CustomDatePicker();
                Calendar currentCalendar = Calendar.getInstance();
                currentCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
                currentCalendar.setTimeZone(timeZone);
                customDatePicker.initValues(currentCalendar);
                customDatePicker.setObserver(EditLogActivity.this);
                customDatePicker.show(getSupportFragmentManager(), "datePicker");
            }
        });
    }

    /**
     * Shows a time picker when the user clicks on the start time layout.
     */
    private void setStartTimeEvent(){
        // Opens a time picker seeded from a copy of startCalendar. The chosen time returns through
        // eventTimePicked.
        startTimeRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CustomTimePicker customTimePicker = new CustomTimePicker();
                Calendar currentCalendar = Calendar.getInstance();
                currentCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
                currentCalendar.setTimeZone(timeZone);
                customTimePicker.initValues(currentCalendar);
                customTimePicker.setObserver(EditLogActivity.this);
                customTimePicker.show(getSupportFragmentManager(), "timePicker");
            }
        });
    }

    /**
     * Calls the action associated with the add or edit events
     */
    private void setConfirmChangesEvent() {

        // Checks that the odometer is numeric and then dispatches by mode. The edit path runs its
        // own change checks and then also ends in addEvent.
        confirmChangesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // This check runs before either path, so editEvent can parse the odometer without
                // a further check.
                if (!Utils.isNumeric(etOdometer.getText().toString())) {
                    Toast.makeText(EditLogActivity.this, getString(R.string.error_odometer_cant_be_zero_or_empty), Toast.LENGTH_SHORT).show();
                    return;
                }

                if(currentEvent == null)
                    addEvent();
                else
                    editEvent();
            }
        });
    }

    /**
     * Builds the event from the form and adds or updates it.
     */
    private void addEvent() {
        // Builds the event from the form, the loaded neighbours and the static change flags.
        // currentEvent is null in add mode, and EventBL.buildNewEvent decides how to use it.
        Event newEvent = EventBL.buildNewEvent(currentEvent, before, startCalendar.getTimeInMillis() / 1000, String.valueOf(statusesSpinner.getSelectedItem()), isLocationUpdated, isDateUpdated, etLocation.getText().toString(), etTextAreaReason.getText().toString());

        // Rejects an empty value or a lone "." or ","; Double.parseDouble below would throw
        // NumberFormatException on these.
        if(   etOdometer.getText().toString().isEmpty()
           || etOdometer.getText().toString().equals(".")
           || etOdometer.getText().toString().equals(","))  {
            Toast.makeText(EditLogActivity.this, getString(R.string.error_odometer_cant_be_zero_or_empty), Toast.LENGTH_SHORT).show();
            return;
        }

        // Odometer values are kept in miles. A driver with unit code 2 types kilometres, which are
        // converted back here; initEditUI and updateOdometer apply the opposite conversion when
        // filling the field.
        double editedOdometer = Double.parseDouble(etOdometer.getText().toString());
        editedOdometer = (driver != null && driver.getDistanceUnitCode() == 2)
                ? Utils.ConvertKmToMiles(editedOdometer)
                : editedOdometer;
        newEvent.setVehicleMiles(editedOdometer);
        // Marks the odometer as entered by hand. initEditUI uses this flag to keep the field
        // editable on later edits.
        newEvent.setIsManualOdometerFromAdditionalData(1);

        // Applies the tractor and trailers shown in the form. Either one may be null when nothing
        // was loaded or picked.
        EventBL.UpdateEventTractorAndTrailers(newEvent, tractorSelected, trailersSelected, driver);

        //Verify the new event timestamp with event before
        if(validateEvent(startCalendar.getTimeInMillis() / 1000)){

            // The original timestamp in edit mode, and 0 in add mode, is passed so checkFromApp
            // can tell the two apart.
            long cdtTimestamp = currentEvent != null ? currentEvent.getTimestamp() : 0;
            int responseCodeCheckADD = EditLogController.checkFromApp(newEvent, cdtTimestamp, driver);

            // msgError holds either a string resource id for a toast or the inline-error codes 1
            // and 2 used with txtErrorTarget. A response code not listed leaves it at 0, and
            // nothing is shown.
            int msgError = 0;
            TextView txtErrorTarget = null;

            switch (responseCodeCheckADD){
                // 200 means the check passed; the event is added or replaced.
                case 200: {   //check is correct
                    if(currentEvent == null) {    //Add event

                        createEvent(newEvent);
                    } else { //Edit event

                        // When an event that came from the unidentified driver only had its
                        // location changed, it keeps that origin instead of the one buildNewEvent
                        // gave it.
                        if (shouldKeepEventSourceAsOriginal) {
                            newEvent.setEventOrigin(EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal());
                        }

                        updateEvent(newEvent);

                        //Re-add the intermediate events of a driving event
                        if(newEvent.getNewDriverStatus().equals("D")) {
                            long initTime = newEvent.getTimestamp();
                            long endTime = next.getTimestamp();

                            List<Event> intermediateEvents = EventBL.GetIntermediateEventsByTimestamps(driver.getHosDriverId(), initTime,  endTime);

                            for (Event event : intermediateEvents) {
                                Event clonedEvent = (Event) event.clone();
                                EventBL.disableEvent(event);

                                clonedEvent.setHosEventId(0);
                                clonedEvent.setEventSequenceId(EventBL.GetEventSequenceId(MySingleton.getInstance().getMobileId()));
                                EventBL.UpdateEventTractorAndTrailers(clonedEvent, tractorSelected, trailersSelected, driver);

                                EventBL.AddEvent(clonedEvent);
                                EventBL.AddEventToTransfer(clonedEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                            }
                        }
                        // Checks diagnostics for the replaced event against the driver and the
                        // co-driver.
                        EventBL.CheckDiagnosticForEvent(newEvent, driver, MySingleton.getInstance().getCoDriver());
                    }
                    break;
                }
                case 502:
                case 503: {   //not is correct Status
                    msgError = R.string.error_not_valid_status;
                    break;
                }
                // Example: code 504 sets the location field as target with code 1, so the location
                // field shows the "between 5 and 60" message inline instead of a toast.
                case 504: {   //Not valid Location
                    txtErrorTarget = etLocation;
                    msgError = 1;
                    break;
                }
                case 505: {   //Not valid Remark
                    txtErrorTarget = etTextAreaReason;
                    msgError = 2;
                    break;
                }
                case 506: {   //Not valid Date time
                    msgError = R.string.error_not_valid_date;
                    break;
                }
                case 507: {   //Date inside exemption mode
                    msgError = R.string.error_date_inside_exemption_mode;
                    break;
                }
            }
            if( txtErrorTarget != null ){
                switch(msgError){
                    case 1: {
                        // The two numbers are the format arguments of the field_between string.
                        txtErrorTarget.setError(getString(R.string.field_between, 5, 60));
                        break;
                    }
                    case 2: {
                        txtErrorTarget.setError(getString(R.string.remark_validation));
                        break;
                    }
                }
            } else if( msgError > 0 ){
                Toast.makeText(EditLogActivity.this, getString(msgError), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * With no active driver, opens the login screen as a fresh task, clears the back stack and
     * closes this screen.
     */
    private void checkLogout() {
        if (driver == null) {
            Intent localItem = new Intent(this, LoginActivity.class);
            localItem.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(localItem);
            finish();
        }
    }

    /**
     * Saves the new event and then starts the adjuster task. The task gets the driver and the
     * cycle start timestamp derived from the driver's accumulators and rule set; its completion
     * calls onAdjustedTask, which closes the screen.
     */
    private void confirmAddEvent (Event newEvent){

        EventBL.ConfirmAddEvent(newEvent);
        AdjusterTaskController adjusterTaskController = new AdjusterTaskController();
        adjusterTaskController.setListener(EditLogActivity.this);

        AdjusterTaskParams params = new AdjusterTaskParams(driver, EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(driver.getHosDriverId()), driver.getRuleSet()));
        adjusterTaskController.execute(params);
    }

    /**
     * A new driving event needs confirmation first; any other status is saved at once. Cancel only
     * closes the dialog, so the form stays open for changes.
     */
    private void createEvent (final Event newEvent) {
        //Ask confirmation if event including become a driving event
        String conditionalMessage = getString(R.string.current_status_driving);

        // For driving, the message adds the time from the new event to the following one,
        // formatted with "h " and "m" suffixes. With no following event, the generic driving text
        // stays.
        if("D".equals(EventBL.GetNewDutyStatus(newEvent))){
            Header gapEvent = EventBL.GetAfter(driver.getHosDriverId(), newEvent.getTimestamp());
            if (gapEvent != null){
                conditionalMessage = Utils.FormatDateToString(newEvent.getTimestamp(), gapEvent.getTimestamp(), "h ", "m");
            }

            AlertDialog.Builder dialog = new AlertDialog.Builder(EditLogActivity.this);
            dialog.setTitle(getString(R.string.create_driving_title));
            dialog.setMessage(getString(R.string.create_driving_message) + " " + conditionalMessage);
            dialog.setCancelable(false);
            dialog.setPositiveButton(getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface buttonPressed, int id) {
                            //Proceed with the add or update
                            confirmAddEvent(newEvent);
                        }
                    });
            dialog.setNegativeButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface buttonPressed, int id) {
                            buttonPressed.cancel();
                        }
                    });
            dialog.show ();
        } else
            confirmAddEvent(newEvent);


    }

    /**
     * Only for automatically recorded driving events: writes the chosen reason into the remark and
     * ClientData1. Exceptions are reported and leave newEvent as it was.
     */
    private void UpdateNewEventDrivingWithReason(Event newEvent) {
        try {
            if (currentEvent != null && EventBL.isEventDrivingAutomatic(currentEvent)) {
                KeyValue selectedItem = (KeyValue) spReason.getSelectedItem();
                // update remark
                String remarkText = getString(R.string.text_system_or_user_error);
                // A chosen reason is put in front of the remark. For example, remark "Wrong unit"
                // becomes "<reason>, Wrong unit" and ClientData1 becomes 1. initEditUI strips this
                // text before display, so it does not pile up across edits.
                if (selectedItem.getId() > 0) {
                    String comment = selectedItem.getValue();
                    String remark = newEvent.getRemark();
                    remark = remark != null && remark.length() > 0 ? comment + ", " + remark : comment;
                    newEvent.setRemark(remark);
                    newEvent.setClientData1(1);
                } else {
                    // With "none" chosen, the reason text is removed from the remark and
                    // ClientData1 is set back to 0.
                    newEvent.setRemark(Utils.RemoveReasonFromRemark(newEvent.getRemark(), remarkText));
                    newEvent.setClientData1(0);
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateNewEventDrivingWithReason: ", e.getMessage());
        }
    }

    /**
     * Replaces currentEvent with newEvent. The cycle is recalculated when the status, date or
     * reason changed; otherwise the screen closes at once with RESULT_OK.
     */
    private void confirmUpdateEvent(Event newEvent) {
        boolean updateCycle = isStatusUpdated || isDateUpdated || isReasonChange;

        boolean isCanada = Utils.isFlavorAllowToUseAllPermission();
        UpdateNewEventDrivingWithReason(newEvent);

        // Without the all-permission flavor, the old event is disabled and the new one added in
        // its place.
        if (!isCanada) {

            EventBL.disableEvent(currentEvent);
            EventBL.confirmAddEvent(newEvent, currentEvent, next, before, isStatusUpdated, isLocationUpdated);
        } else {

            //Replace event keeping the original EventSequenceId and HosHeaderId
            newEvent.setEventSequenceId(currentEvent.getEventSequenceId());
            newEvent.setHosHeaderId(currentEvent.getHosHeaderId());
            EventBL.confirmUpdateEvent(newEvent, currentEvent, next, before,
                    isStatusUpdated, isLocationUpdated);

        }

        // onAdjustedTask finishes the screen once recalculation ends, so only the else branch
        // finishes here.
        if (updateCycle) {
            AdjusterTaskController adjusterTaskController = new AdjusterTaskController();
            adjusterTaskController.setListener(this);

            AdjusterTaskParams params = new AdjusterTaskParams(driver, EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(driver.getHosDriverId()), driver.getRuleSet()));
            adjusterTaskController.execute(params);
        } else {
            setResult(RESULT_OK, getIntent());
            finish();
        }

    }

    /**
     * Updates the existing event.
     */
    private void updateEvent(final Event newEvent) {

        //Ask confirmation if event including affect a driving event
        if( ("D".equals(EventBL.GetNewDutyStatus(currentEvent)) || "D".equals(EventBL.GetNewDutyStatus(before)) )
                && isDateUpdated ) {

            AlertDialog.Builder dialog = new AlertDialog.Builder(EditLogActivity.this);
            dialog.setTitle(getString(R.string.edit_driving_title));
            dialog.setMessage(getString(R.string.edit_driving_message));
            dialog.setCancelable(false);
            dialog.setPositiveButton(getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface buttonPressed, int id) {
                            //Proceed with the add or update
                            confirmUpdateEvent(newEvent);
                        }
                    });
            dialog.setNegativeButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface buttonPressed, int id) {
                            buttonPressed.cancel();
                        }
                    });
            dialog.show ();
        } else {
            confirmUpdateEvent(newEvent);
        }
    }

    /**
     * Compares each form field with currentEvent to set the change flags, checks any moved time
     * against the neighbouring events, and then saves through addEvent.
     */
    private void editEvent(){

        // The click listener has already checked that this text is numeric.
        double editedOdometer = Double.parseDouble(etOdometer.getText().toString());
        String editedLocation = etLocation.getText().toString().trim();
        String editedStatus = String.valueOf(statusesSpinner.getSelectedItem());
        String editedRemark = etTextAreaReason.getText().toString().trim();

        long editedDateTimestamp;

        isLocationUpdated = EditLogController.isLocationUpdated(currentEvent, editedLocation);
        isStatusUpdated = EditLogController.isStatusUpdated(currentEvent, editedStatus);
        editedDateTimestamp = startCalendar.getTimeInMillis() / 1000;
        isDateUpdated = EditLogController.isDateUpdated(currentEvent, editedDateTimestamp);
        isRemarkUpdated = EditLogController.isRemarkUpdated(currentEvent, editedRemark);
        // Compares the reason spinner's selected item id with the stored ClientData1 (0 or 1).
        isReasonChange = spReason.getSelectedItemId() != currentEvent.getClientData1();
        isOdometerUpdated = EditLogController.isOdometerUpdated(currentEvent, editedOdometer);

        // The tractor and trailer flags are recomputed only when an asset is present; otherwise
        // they keep the value they already had.
        if (tractorSelected != null)
            isTractorUpdated = EditLogController.isTractorUpdated(currentEvent, tractorSelected);

        if (trailersSelected != null && !trailersSelected.isEmpty()) {
            areTrailersUpdated = EditLogController.areTrailersUpdated(currentEvent, trailersSelected);
        }

        didChangeLocationOnly = isLocationUpdated && !isStatusUpdated && !isDateUpdated && !isOdometerUpdated && !isReasonChange && !isTractorUpdated && !areTrailersUpdated;
        isOriginalEventAssumedFromUnidentified = currentEvent.getEventOrigin() == EventOrigin.ASSUMED_FROM_UNIDENTIFIED_DRIVER.ordinal();
        // The unidentified-driver origin survives only when the event came from it and nothing but
        // the location changed.
        shouldKeepEventSourceAsOriginal = isOriginalEventAssumedFromUnidentified && didChangeLocationOnly;

        if(isLocationUpdated || isStatusUpdated || isDateUpdated || isRemarkUpdated || isReasonChange || isOdometerUpdated || isTractorUpdated || areTrailersUpdated) {
            // A moved event needs both neighbours and must stay strictly between them. With before
            // at 1000 and next at 2000, 1000 and 2000 are rejected and 1999 is accepted.
            if(isDateUpdated){

                if(before == null ){
                    Toast.makeText(this, getString(R.string.error_cannot_edit_without_before_event), Toast.LENGTH_SHORT).show();
                    return;
                }
                if(next == null){
                    Toast.makeText(this, getString(R.string.error_cannot_edit_without_next_event), Toast.LENGTH_SHORT).show();
                    return;
                }
                long beforeTimestamp = before.getTimestamp();
                if( beforeTimestamp >= editedDateTimestamp){
                    Toast.makeText(this, getString(R.string.error_date_time_lower_before_date), Toast.LENGTH_SHORT).show();
                    return;
                }
                long afterTimestamp = next.getTimestamp();
                if( afterTimestamp <= editedDateTimestamp ){
                    Toast.makeText(this, getString(R.string.error_date_time_greater_next_date), Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            addEvent();
        } else {
            // Nothing changed, so nothing is saved and the screen stays open.
            Toast.makeText(this, getString(R.string.event_no_edited), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Initializes the Activity and creates an event
     */
    private void initAddUI() {

        // Looks up the previous event at startTimestampLogbook, which is 0 when no extra was
        // passed.
        before = EventBL.GetBefore(driver.getHosDriverId(), startTimestampLogbook);
        endDateTimeLinearLayout.setVisibility(View.GONE);
        tvElapsedTime.setVisibility(View.GONE);
        elapsedTimeTitle.setVisibility(View.GONE);
        llDrivenMiles.setVisibility(View.GONE);
        llReasonStatus.setVisibility(View.GONE);
        fillStatusSpinner();
        createSearchAsset();

        startCalendar = Calendar.getInstance();
        startCalendar.setTimeZone(timeZone);

        // Multiplies by 1000 because the extra is in seconds and Calendar works in milliseconds.
        if(startTimestampLogbook > 0){
            startCalendar.setTimeInMillis(startTimestampLogbook * 1000);
        }
        tvStartDate.setText(dateFormatter.format(startCalendar.getTime()));
        tvStartTime.setText(timeFormatter.format(startCalendar.getTime()));

        String geoLocation = Utils.getGeoLocation();
        etLocation.setText(geoLocation);

        tvOdometerLabel.setText(getString(R.string.manual_odometer));
        etOdometer.setEnabled(true);
        etOdometer.setTextColor(ContextCompat.getColor(this, R.color.statusBlueColor));

        // updateOdometer runs before updateAsset and may replace a null before with a placeholder,
        // which updateAsset then reads.
        updateOdometer();
        updateAsset();
    }

    /**
     * Recomputes the elapsed time from startCalendar to endCalendar, but only while the view is
     * visible; add mode hides it and never sets endCalendar.
     */
    private void updateTimeElapsed() {

        try {

            if (tvElapsedTime != null && tvElapsedTime.getVisibility() == View.VISIBLE) {

                String timeElapsed = Utils.FormatDateToString(startCalendar.getTimeInMillis() / 1000, endCalendar.getTimeInMillis() / 1000, "h ", "m");
                tvElapsedTime.setText(timeElapsed);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".updateTimeElapsed: ", e.getMessage());
        }
    }

    /**
     * Sets the starting odometer from the event before.
     */
    @SuppressLint("ResourceAsColor")
    private void updateOdometer(){
        try {
            // The placeholder is stored in the before field, so later null checks on before,
            // including the one in validateEvent, see this event.
            if(before == null){
                before = new Event();
                before.setNewDriverStatus("OFF");
            }

            double startOdometer = 0;

            if(before != null){
                startOdometer = before.getVehicleMiles();

                // When the previous event is driving, events up to the start time for the same
                // tractor may have a higher reading. For example, before at 50,000 and last
                // intermediate at 50,120 gives 50,120. Lower or zero readings are ignored.
                if("D".equalsIgnoreCase(before.getNewDriverStatus())){
                    List<Event> intermediateList = EventBL.GetIntermediateEventsByTimestampsAndTractor(driver.getHosDriverId(), before.getTimestamp(),  startCalendar.getTimeInMillis()/1000, before.getTractorNumber(), before.getTractorVin());
                    if(intermediateList != null && intermediateList.size() > 0 && intermediateList.get(intermediateList.size() -1).getVehicleMiles() > before.getVehicleMiles()){
                        if(intermediateList.get(intermediateList.size() -1).getVehicleMiles() > 0){
                            startOdometer = intermediateList.get(intermediateList.size() -1).getVehicleMiles();
                        }
                    }
                }
            }

            tvOdometerLabel.setText(getString(R.string.manual_odometer));
            etOdometer.setTextColor(ContextCompat.getColor(this, R.color.statusBlueColor));
            etOdometer.setEnabled(true);
            // The field shows kilometres for unit code 2 and miles otherwise.
            startOdometer = (driver != null && driver.getDistanceUnitCode() == 2)
                    ? Utils.ConvertMilesToKm(startOdometer)
                    : startOdometer;
            etOdometer.setText(String.valueOf(startOdometer));
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".updateOdometer: ", e.getMessage());
        }
    }

    /**
     * Initializes the Activity and edits an event
     */
    @SuppressLint("ResourceAsColor")
    private void initEditUI() {

        before = EventBL.GetBefore(driver.getHosDriverId(), currentEvent.getTimestamp());
        next = EventBL.GetAfter(driver.getHosDriverId(), currentEvent.getTimestamp());
        fillStatusSpinner();
        fillReasonStatusSpinner();
        createSearchAsset();

        // Selects the event's status by its position in statusList.
        statusesSpinner.setSelection(statusList.indexOf(EventBL.GetNewDutyStatus(currentEvent)));

        startCalendar = Calendar.getInstance();
        startCalendar.setTimeZone(timeZone);
        startCalendar.setTimeInMillis(currentEvent.getTimestamp()*1000);
        tvStartDate.setText(dateFormatter.format(startCalendar.getTime()));
        tvStartTime.setText(timeFormatter.format(startCalendar.getTime()));

        etLocation.setText(currentEvent.getLocation());

        double manualOdometer = currentEvent.getVehicleMiles();
        if (driver != null && driver.getDistanceUnitCode() == 2) {
            manualOdometer = Utils.ConvertMilesToKm(currentEvent.getVehicleMiles());
        }

        etOdometer.setText(String.valueOf(manualOdometer));

        // Only an odometer first entered by hand can be edited again.
        if(currentEvent.getIsManualOdometerFromAdditionalData() == 1){
            tvOdometerLabel.setText(getString(R.string.manual_odometer));
            etOdometer.setEnabled(true);
            etOdometer.setTextColor(ContextCompat.getColor(this, R.color.statusBlueColor));
        } else {
            tvOdometerLabel.setText(getString(R.string.odometer));
            etOdometer.setEnabled(false);
        }
        // remove reason from remark
        String remarkText = getString(R.string.text_system_or_user_error);
        String remarkFill = currentEvent.getRemark();
        etTextAreaReason.setText(Utils.RemoveReasonFromRemark(remarkFill, remarkText));

        startDateRelativeLayout.setEnabled(true);
        startTimeRelativeLayout.setEnabled(true);

        boolean allFleetillaConfig = Utils.isAllFleetillaConfig();
        boolean eventFromAutomatic = EventBL.isEventDrivingAutomatic(currentEvent);
        boolean beforeAutomaticExemptionMode = EventBL.isEventBeforeExemptionMode(currentEvent);

        // Automatic driving events, the all-Fleetilla configuration and events before exemption
        // mode lock the status, date and time.
        if (currentEvent != null && (eventFromAutomatic || allFleetillaConfig || beforeAutomaticExemptionMode)) {
            statusesSpinner.setEnabled(false);
            startDateRelativeLayout.setEnabled(false);
            startTimeRelativeLayout.setEnabled(false);
        }

        // Under the all-Fleetilla configuration, an event that follows a driving event also cannot
        // be moved.
        if (before != null && "D".equals(EventBL.GetNewDutyStatus(before)) && allFleetillaConfig) {
            startDateRelativeLayout.setEnabled(false);
            startTimeRelativeLayout.setEnabled(false);
        }

        // Runs last on purpose: the all-permission flavor unlocks status, date and time again,
        // except for events before exemption mode.
        if (Utils.isFlavorAllowToUseAllPermission() && !beforeAutomaticExemptionMode) {
            statusesSpinner.setEnabled(true);
            startDateRelativeLayout.setEnabled(true);
            startTimeRelativeLayout.setEnabled(true);
        }

        // Without a next event, the end time shown is the current time.
        endCalendar = Calendar.getInstance();

        if(next != null) {
            endCalendar.setTimeInMillis(next.getTimestamp() * 1000);
            tvEndDate.setText(dateFormatter.format(endCalendar.getTime()));
            tvEndTime.setText(timeFormatter.format(endCalendar.getTime()));

            // Distance driven is shown only for D, PU and YM, and only when the next event reports
            // more than zero. It is rounded to whole units after any kilometre conversion.
            boolean showDrivenMiles = "D".equals(EventBL.GetNewDutyStatus(currentEvent))
                    || "PU".equals(EventBL.GetNewDutyStatus(currentEvent))
                    || "YM".equals(EventBL.GetNewDutyStatus(currentEvent));

            if(showDrivenMiles && next.getDrivenMiles() > 0){
                double drivenMiles = next.getDrivenMiles();
                String labelUnit = getString(R.string.miles);
                if (driver != null && driver.getDistanceUnitCode() == 2) {
                    labelUnit = getString(R.string.kilometers);
                    drivenMiles = Utils.ConvertMilesToKm(drivenMiles);
                }

                tvDrivenMiles.setText(String.valueOf(Math.round(drivenMiles)));
                tvDrivenMilesLabel.setText(getString(R.string.driven_distance, labelUnit));
            } else {
                llDrivenMiles.setVisibility(View.GONE);
            }
            tvElapsedTime.setText(Utils.FormatDateToString(currentEvent.getTimestamp(), next.getTimestamp(), "h", "m"));
        } else {
            llDrivenMiles.setVisibility(View.GONE);
            tvEndDate.setText(dateFormatter.format(endCalendar.getTime()));
            tvEndTime.setText(timeFormatter.format(endCalendar.getTime()));
            tvElapsedTime.setText(Utils.FormatDateToString(currentEvent.getTimestamp(), endCalendar.getTimeInMillis() / 1000, "h", "m"));
        }
        updateAsset();
    }

    /**
     * Opens the trailer selection with the trailers of the current event or the vehicle profile.
     */
    public void StartSelectTrailerActivity() {
        trailersSelected = new ArrayList<>();
        if (currentEvent != null) {
            if (currentEvent.getTrailerNumber() != null && !currentEvent.getTrailerNumber().isEmpty()) {
                // Event trailers are looked up by number only, with home base 0.
                Asset trailer_to_add = AssetBL.GetAssetsByFields(0, currentEvent.getTrailerNumber(), null, null,null);
                if (trailer_to_add != null) trailersSelected.add(trailer_to_add);
            }

            if (currentEvent.getTrailer2Number() != null && !currentEvent.getTrailer2Number().isEmpty()) {
                // The second trailer field may hold two numbers joined by "&"; at most the first
                // two parts are used.
                String[] trailer2NumberList = currentEvent.getTrailer2Number().split("&");

                if (trailer2NumberList.length > 0) {
                    Asset trailer_to_add = AssetBL.GetAssetsByFields(0, trailer2NumberList[0], null, null,null);
                    if (trailer_to_add != null) trailersSelected.add(trailer_to_add);
                }

                if (trailer2NumberList.length > 1) {
                    Asset trailer_to_add = AssetBL.GetAssetsByFields(0, trailer2NumberList[1], null, null,null);
                    if (trailer_to_add != null) trailersSelected.add(trailer_to_add);
                }

            }
        } else {
            Asset trailer1, trailer2, trailer3;

            // The profile lookups use the profile's home base together with number, VIN, plate and
            // registration. Assets not found are skipped.
            trailer1 = AssetBL.GetAssetsByFields(vehicleProfile.getHosHomeBaseId(), vehicleProfile.getTrailerNumber(), vehicleProfile.getTrailerVin(), vehicleProfile.getTrailerLicensePlate(), vehicleProfile.getTrailerRegistration());
            if (trailer1 != null) trailersSelected.add(trailer1);

            trailer2 = AssetBL.GetAssetsByFields(vehicleProfile.getHosHomeBaseId(), vehicleProfile.getTrailerNumber2(), vehicleProfile.getTrailerVin2(), vehicleProfile.getTrailerLicensePlate2(), vehicleProfile.getTrailerRegistration2());
            if (trailer2 != null) trailersSelected.add(trailer2);

            trailer3 = AssetBL.GetAssetsByFields(vehicleProfile.getHosHomeBaseId(), vehicleProfile.getTrailerNumber3(), vehicleProfile.getTrailerVin3(), vehicleProfile.getTrailerLicensePlate3(), vehicleProfile.getTrailerRegistration3());
            if (trailer3 != null) trailersSelected.add(trailer3);
        }
        Intent i_trailer = new Intent(this, SelectTrailerActivity.class);
        i_trailer.setAction("action_select_trailer");
        Bundle bundle = new Bundle();
        bundle.putSerializable("trailer_selected", (Serializable) trailersSelected);
        i_trailer.putExtras(bundle);
        Utils.hideKeyboard(this);
        startActivityForResult(i_trailer, 200);
    }

    /**
     * Opens the tractor picker with the current tractor, which may be null. The result returns
     * through onActivityResult with the "action_select_tractor" action.
     */
    public void StartSelectTractorActivity(){
        Intent loadTruckActivity = new Intent(this, SelectTractorActivity.class);
        loadTruckActivity.setAction("action_select_tractor");
        Bundle bundle = new Bundle();

        bundle.putSerializable("tractor_selected", tractorSelected);
        loadTruckActivity.putExtras(bundle);
        Utils.hideKeyboard(this);
        startActivityForResult(loadTruckActivity, 200);
    }

    /**
     * Accepts results only with result code 300 and a known action. The loading dialog opened by
     * the search icons is hidden whatever the result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (resultCode == 300)
                if (data != null && data.getExtras() != null)
                    if (data.getAction() != null && data.getAction().equals("action_select_tractor")) {
                        Bundle extras = data.getExtras();
                        tractorSelected = (Asset) extras.getSerializable("tractor_selected");

                        if (tractorSelected != null) {
                            // prefix the VIN with '-'
                            tractorSelected.setVin("-" + tractorSelected.getVin().replace("-", ""));
                            etTractorNumber.setText(tractorSelected.getNumber());
                        }
                    } else if (data.getAction() != null && data.getAction().equals("action_select_trailer")) {
                        Bundle extras = data.getExtras();
                        // Copies the returned list. Up to three trailers are joined with " & " for
                        // display, and null entries are skipped.
                        List<Asset> auxList = (List<Asset>) extras.getSerializable("trailer_selected");

                        trailersSelected = new ArrayList<>();

                        trailersSelected.addAll(auxList);
                        String trailers = "";
                        if (trailersSelected.size() > 0 && trailersSelected.get(0) != null) {
                            trailers = trailersSelected.get(0).getNumber();
                        }
                        if (trailersSelected.size() > 1 && trailersSelected.get(1) != null) {
                            trailers = trailers + " & " + trailersSelected.get(1).getNumber();
                        }
                        if (trailersSelected.size() > 2 && trailersSelected.get(2) != null) {
                            trailers = trailers + " & " + trailersSelected.get(2).getNumber();
                        }
                        etTrailerNumbers.setText(trailers);
                    }
            AlertDialogsUtils.HideLoadingDialog(this);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".updateTimeElapsed: ", e.getMessage());
        }
    }


    /**
     * Called when the adjuster task finishes after a save; passes the launching intent back with
     * RESULT_OK.
     */
    @Override
    public void onAdjustedTask() {

        setResult(RESULT_OK, getIntent());
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Registers this screen as the foreground activity again when it goes into the background.
        MySingleton.getInstance().setFlagStartActivity(Boolean.TRUE);
        MySingleton.getInstance().setCurrentForegroundActivity(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Stops the floating overlay service whenever this screen is shown.
        Intent stopIntent = new Intent(this, FloatingSmallViewService.class);
        stopService(stopIntent);
    }

    /**
     * Method to clear input from event notes
     *
     * @param s (String)
     * @param sub (String)
     */
    public static String createRemarkForNotONWT (String s, String sub) {
        String result = "";
        if (s.length() > 0) {
            String[] val = s.split(",");
            if (val != null) {
                for (String value : val) {
                    if (! value.equals(sub)) {
                        if (result.length() > 0) result += ",";
                        result += value;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void OnLocationSelected(GeoLocation selectedLocation) {

        // Hides the loading dialog shown when the search started. A null result leaves the
        // location field unchanged.
        AlertDialogsUtils.HideLoadingDialog(EditLogActivity.this);

        if (selectedLocation != null && etLocation != null) {
            etLocation.setText(selectedLocation.GetDescription());
        }
    }

    @Override
    public void CancelLocationSelected() {

        try {
            AlertDialogsUtils.HideLoadingDialog(EditLogActivity.this);
        }
        catch(Exception ex){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CancelLocationSelected: ", ex.getMessage());
        }
    }

    /**
     * Replaces trailersSelected with a lookup for each given asset by home base, number, VIN and
     * plate. A lookup result is added as it is, so an entry can be null when nothing matches.
     */
    private void GetTrailersByFields ( Asset trailer1, Asset trailer2 , Asset trailer3 ) {
        trailersSelected = new ArrayList<>();
        if (trailer1 != null) {
            trailersSelected.add(AssetBL.GetAssetsByFields(trailer1.getHosHomeBaseId(), trailer1.getNumber(), trailer1.getVin(), trailer1.getPlate(), null));
        }
        if (trailer2 != null) {
            trailersSelected.add(AssetBL.GetAssetsByFields(trailer2.getHosHomeBaseId(), trailer2.getNumber(), trailer2.getVin(), trailer2.getPlate(), null));
        }
        if (trailer3 != null) {
            trailersSelected.add(AssetBL.GetAssetsByFields(trailer3.getHosHomeBaseId(), trailer3.getNumber(), trailer3.getVin(), trailer3.getPlate(), null));
        }
    }

    /**
     * Returns the trimmed index-th part of an "&"-joined plate list, or null when the list is null
     * or too short. For example, "P2 & P3" gives "P3" for index 1 and null for index 2.
     */
    public static String getPlatePart(String plates, int index) {
        if (plates == null) return null;
        String[] parts = plates.split("&");
        return parts.length > index ? parts[index].trim() : null;
    }

    /**
     * Fills the tractor and trailer fields. The source is currentEvent in edit mode, the previous
     * event in add mode when there is one, and otherwise the vehicle profile. Built trailers are
     * also resolved into trailersSelected.
     */
    private void updateAsset() {

        String tractor = "";
        String trailers = "";

        Asset buildAsset1 = null;
        Asset buildAsset2 = null;
        Asset buildAsset3 = null;

        if (currentEvent != null) {
            // The tractor comes from the event's asset id. Trailers are rebuilt from the number
            // and plate fields stored on the event.
            tractorSelected = AssetBL.GetAssetsById(currentEvent.getHosAssetId());
            if (currentEvent.getTrailerNumber() != null && !currentEvent.getTrailerNumber().isEmpty()) {
                buildAsset1 = new Asset();
                buildAsset1.setNumber(currentEvent.getTrailerNumber());
                buildAsset1.setPlate(currentEvent.getTrailerPlate());
                buildAsset1.setHosHomeBaseId(currentEvent.getHOSHomeBaseId());

            }

            if (currentEvent.getTrailer2Number() != null && !currentEvent.getTrailer2Number().isEmpty()) {
                buildAsset2 = new Asset();

                if (!currentEvent.getTrailer2Number().contains("&")) {
                    buildAsset2.setNumber(currentEvent.getTrailer2Number().trim());
                    buildAsset2.setPlate(currentEvent.getTrailer2Plate() != null ? currentEvent.getTrailer2Plate().trim() : null);
                    buildAsset2.setHosHomeBaseId(currentEvent.getHOSHomeBaseId());
                } else {
                    buildAsset2.setNumber(currentEvent.getTrailer2Number().split("&")[0].trim());
                    buildAsset2.setPlate(getPlatePart(currentEvent.getTrailer2Plate(), 0));
                    buildAsset2.setHosHomeBaseId(currentEvent.getHOSHomeBaseId());

                    buildAsset3 = new Asset();
                    buildAsset3.setNumber(currentEvent.getTrailer2Number().split("&")[1].trim());
                    buildAsset3.setPlate(getPlatePart(currentEvent.getTrailer2Plate(), 1));
                    buildAsset3.setHosHomeBaseId(currentEvent.getHOSHomeBaseId());
                }
            }

            // For Canadian rule sets, the tractor search icon is hidden when the event carries a
            // VIN that does not start with "-"; otherwise it is shown.
            if(Utils.isCanada(currentEvent.getHosRuleSetId()))
                if(currentEvent.getTractorVin() != null && !currentEvent.getTractorVin().isEmpty() && !currentEvent.getTractorVin().startsWith("-"))
                    ivSearchTractor.setVisibility(View.GONE);
                else
                    ivSearchTractor.setVisibility(View.VISIBLE);


        } else if (before != null && currentEvent == null) {
            tractorSelected = AssetBL.GetAssetsById(before.getHosAssetId());

            if (before.getTrailerNumber() != null && !before.getTrailerNumber().isEmpty()) {
                buildAsset1 = new Asset();
                buildAsset1.setNumber(before.getTrailerNumber());
                buildAsset1.setPlate(before.getTrailerPlate());
                buildAsset1.setHosHomeBaseId(before.getHOSHomeBaseId());

            }

            if (before.getTrailer2Number() != null && !before.getTrailer2Number().isEmpty()) {
                buildAsset2 = new Asset();

                if (!before.getTrailer2Number().contains("&")) {
                    buildAsset2.setNumber(before.getTrailer2Number().trim());
                    buildAsset2.setPlate(before.getTrailer2Plate() != null ? before.getTrailer2Plate().trim() : null);
                    buildAsset2.setHosHomeBaseId(before.getHOSHomeBaseId());
                } else {
                    buildAsset2.setNumber(before.getTrailer2Number().split("&")[0].trim());
                    buildAsset2.setPlate(getPlatePart(before.getTrailer2Plate(), 0));
                    buildAsset2.setHosHomeBaseId(before.getHOSHomeBaseId());

                    buildAsset3 = new Asset();
                    buildAsset3.setNumber(before.getTrailer2Number().split("&")[1].trim());
                    buildAsset3.setPlate(getPlatePart(before.getTrailer2Plate(), 1));
                    buildAsset3.setHosHomeBaseId(before.getHOSHomeBaseId());
                }
            }
        } else if (currentEvent == null) {
            // The vehicle profile is the fallback when there is neither an event to edit nor a
            // previous event. Its three trailer slots map directly onto the three built assets.
            tractorSelected = AssetBL.GetAssetsById(vehicleProfile.getHosAssetId());
            if (vehicleProfile.getTrailerNumber() != null && !vehicleProfile.getTrailerNumber().isEmpty()) {
                buildAsset1 = new Asset();
                buildAsset1.setNumber(vehicleProfile.getTrailerNumber());
                buildAsset1.setVin(vehicleProfile.getTrailerVin());
                buildAsset1.setPlate(vehicleProfile.getTrailerLicensePlate());
                buildAsset1.setHosHomeBaseId(vehicleProfile.getHosHomeBaseId());
            }

            if (vehicleProfile.getTrailerNumber2() != null && !vehicleProfile.getTrailerNumber2().isEmpty()) {
                buildAsset2 = new Asset();
                buildAsset2.setNumber(vehicleProfile.getTrailerNumber2());
                buildAsset2.setVin(vehicleProfile.getTrailerVin2());
                buildAsset2.setPlate(vehicleProfile.getTrailerLicensePlate2());
                buildAsset2.setHosHomeBaseId(vehicleProfile.getHosHomeBaseId());
            }

            if (vehicleProfile.getTrailerNumber3() != null && !vehicleProfile.getTrailerNumber3().isEmpty()) {
                buildAsset3 = new Asset();
                buildAsset3.setNumber(vehicleProfile.getTrailerNumber3());
                buildAsset3.setVin(vehicleProfile.getTrailerVin3());
                buildAsset3.setPlate(vehicleProfile.getTrailerLicensePlate3());
                buildAsset3.setHosHomeBaseId(vehicleProfile.getHosHomeBaseId());
            }
        }

        tractor = tractorSelected == null ? "" : tractorSelected.getNumber();
        etTractorNumber.setText(tractor);
        // Rebuilds trailersSelected from the assets built above, replacing any list from an
        // earlier call.
        GetTrailersByFields(buildAsset1, buildAsset2, buildAsset3);

        String trailer1 = buildAsset1 != null && !buildAsset1.getNumber().isEmpty() ? buildAsset1.getNumber() : "";
        // The second trailer field can hold two numbers joined by "&". For example, "T2&T3" splits
        // into trailer 2 "T2" and trailer 3 "T3". The plate field is split the same way; a
        // missing plate part leaves that trailer without a plate.
        String trailer2 = buildAsset2 != null && !buildAsset2.getNumber().isEmpty() ? " & " + buildAsset2.getNumber() : "";
        String trailer3 = buildAsset3 != null && !buildAsset3.getNumber().isEmpty() ? " & " + buildAsset3.getNumber() : "";

        trailers = trailer1 + trailer2 + trailer3;
        etTrailerNumbers.setText(trailers);
    }

    /**
     * Each search icon shows a loading dialog and then opens its picker; onActivityResult hides
     * the dialog again.
     */
    private void createSearchAsset() {
        ivSearchTractor.setOnClickListener(v -> {
            AlertDialogsUtils.ShowLoadingDialog(EditLogActivity.this, getString(R.string.loading), true);
            StartSelectTractorActivity();
        });

        ivSearchTrailers.setOnClickListener(v -> {
            AlertDialogsUtils.ShowLoadingDialog(EditLogActivity.this, getString(R.string.loading), true);
            StartSelectTrailerActivity();
        });
    }

    /**
     * validate a new timestamp
     *
     * @param timestamp (long) current timestamp to validate
     * @return (boolean) true if ok or false if isn't valid
     */
    private boolean validateEvent(long timestamp) {


        try {
            // The stored before is used when present; the lookup by timestamp happens only when it
            // is null.
            Event _tBefore = before;
            if (_tBefore == null) {
                _tBefore = EventBL.GetBefore(driver.getHosDriverId(), timestamp);
            }

            if (_tBefore == null) {
                Toast.makeText(this, getString(R.string.error_cannot_edit_without_before_event), Toast.LENGTH_SHORT).show();
                return false;
            }

            // When the previous event is automatic driving, the time must not fall before the next
            // header of any status. With automatic driving at 1000 and the next header at 2000,
            // 1500 is refused and 2000 passes.
            if (EventBL.isEventDrivingAutomatic(_tBefore)) {

                Header _tAfter = EventBL.GetAfterWithOutStatus(driver.getHosDriverId(), _tBefore.getTimestamp());
                if (_tAfter != null && _tAfter.getTimestamp() > timestamp) {
                    Toast.makeText(this, getString(R.string.error_driving_time_altered), Toast.LENGTH_SHORT).show();
                    return false;
                }
            }

            // An automatically recorded driving event may move earlier or stay where it is, never
            // later.
            if (currentEvent != null && EventBL.isEventDrivingAutomatic(currentEvent)) {
                if (currentEvent.getTimestamp() < timestamp) {
                    Toast.makeText(this, getString(R.string.error_driving_time_altered), Toast.LENGTH_SHORT).show();
                    return false;
                }
            }

            // A time with no later event is refused.
            if (EventBL.GetAfter(driver.getHosDriverId(), timestamp) == null) {
                Toast.makeText(this, getString(R.string.error_valid_not_create_event), Toast.LENGTH_SHORT).show();
                return false;
            }

            if (EventBL.ValidateEventInsideExemptionMode(driver, timestamp)) {
                Toast.makeText(this, getString(R.string.error_date_inside_exemption_mode), Toast.LENGTH_SHORT).show();
                return false;
            }

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".validateEvent: ", e.getMessage());
        }

        return true;
    }
}
