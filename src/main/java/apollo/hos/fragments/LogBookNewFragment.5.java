package apollo.hos.fragments;
import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import apollo.hos.LogbookTabActivity;
import apollo.hos.R;
import apollo.hos.adapters.LogListAdapterNew;
import bussinessLogic.EventBL;
import bussinessLogic.controllers.EditLogController;
import bussinessLogic.controllers.EditPointLogbookController;
import com.github.clans.fab.FloatingActionMenu;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateDatePicker;
import interfaces.IDelegateLogEditOnClick;
import interfaces.IDelegateLogListOnclick;
import interfaces.IUpdateLocationSelected;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import modelClasses.Asset;
import modelClasses.Coordinates;
import modelClasses.Driver;
import modelClasses.GPSLocation;
import modelClasses.PointLogbook;
import modelClasses.VehicleProfile;
import modelClasses.event.Event;

import utils.AlertDialogsUtils;
import utils.MySingleton;
import utils.Utils;

public class LogBookNewFragment extends Fragment implements View.OnTouchListener, View.OnClickListener, IDelegateLogEditOnClick, IUpdateLocationSelected, IDelegateDatePicker, IDelegateAdjusterTaskControl, IDelegateLogListOnclick {

    private final String TAG = LogBookNewFragment.class.getSimpleName();

    LogbookTabActivity activity;
    TimeZone timeZone;

    private AlertDialog alertDialogEdit;

    private LogListAdapterNew logListAdapterNew;
    private FloatingActionMenu mBtnMenu;

    private SimpleDateFormat dateFormatter;
    private SimpleDateFormat timeFormatter;

    private Button btCancelChanges;
    private Button btConfirmChanges;

    private EditText etLocation;
    private EditText etOdometer;
    private EditText etDistanceUnit;

    private Spinner statusesSpinner;

    private Event eventTouched;
    private Event beforeTouched;
    private Event nextTouched;
    private Event afterEndOfDay;

    private Calendar startCalendar;
    private Calendar endCalendar;
    private TextView tvStartDate;
    private TextView tvStartTime;
    private TextView tvEndDate;
    private TextView tvEndTime;
    private EditText etTractorNumber;
    private EditText etTrailerNumbers;
    private EditText etTextAreaReason;
    private List<Event> duties;
    private List<Asset> trailersSelected;
    private VehicleProfile vehicleProfile;

    private RelativeLayout startDateRelativeLayout;
    private RelativeLayout startTimeRelativeLayout;

    private LinearLayout endDateTimeLinearLayout;

    private Asset tractorSelected;

    private static boolean isLocationUpdated;
    private static boolean isStatusUpdated;
    private static boolean isDateUpdated;
    private static boolean isRemarkUpdated;
    private static boolean isOdometerUpdated;
    private static boolean isTractorUpdated;
    private static boolean areTrailersUpdated;
    private List<String> statusList;

    private PointLogbook pointLogbookTouched;
    List<PointLogbook> pointList;
    List<PointLogbook> pointListFilter;
    private PointLogbook beforeOfBeforePointLogbook;
    private PointLogbook nextPointLogbook;
    private PointLogbook nextOfNextPointLogbook;


    private boolean isEventEdit;
    View viewTouched;
    List<PointLogbook> pointListExemption;
    private boolean moveAction;
    private List<Event> exemptionEvents;

    private ImageView ivSearchLocation;
    private ImageView ivSearchTractor;
    private ImageView ivSearchTrailers;
    private LinearLayout llDrivenMiles;
    private TextView tvDrivenMiles;
    private TextView tvDrivenMilesLabel;
    private TextView tvOdometerLabel;
    private TextView tvElapsedTime;
    private RecyclerView recyclerView;
    private Driver driver;

    /**
     * Creates every list as empty, so later loops over them run zero times instead of throwing.
     */
    private void initCollection() {
        duties = new ArrayList<>();
        pointList = new ArrayList<>();
        pointListFilter = new ArrayList<>();
        exemptionEvents = new ArrayList<>();
        pointListExemption = new ArrayList<>();
    }


    /**
     * The spinner entries are fixed codes in this order, and index 0 is "ON". The selection logic
     * and the confirm handler both read these exact strings.
     */
    private void fillStatusSpinner() {
        statusList = new ArrayList<String>();
        statusList.add("ON");
        statusList.add("OFF");
        statusList.add("SB");
        statusList.add("PS");
        statusList.add("YM");
        statusList.add("PU");
        statusList.add("D");
        // ON-WT is offered only under the asphalt, oversized, oilfield and oilfield Canada rule
        // sets.
        if (Utils.isAsphalt(this.driver.getRuleSet()) || Utils.isOversized(this.driver.getRuleSet()) || Utils.isOilfield(this.driver.getRuleSet()) || Utils.isOilfieldCanada(this.driver.getRuleSet()))
            statusList.add("ON-WT");

        ArrayAdapter<String> statusesDataAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, statusList);
        statusesDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        statusesSpinner.setAdapter(statusesDataAdapter);

        // An event that is not being moved picks its own duty status. Otherwise the touched
        // point's name decides, and with no point the first entry, ON, is chosen.
        if (eventTouched != null && !moveAction)
            statusesSpinner.setSelection(statusList.indexOf(EventBL.GetNewDutyStatus(eventTouched)));
        else
        {
            if (pointLogbookTouched == null)
                statusesSpinner.setSelection(0);
            else
                statusesSpinner.setSelection(statusList.indexOf(pointLogbookTouched.getEventName()));
        }

        statusesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String selectedStatus = String.valueOf(statusesSpinner.getSelectedItem());
                String waitingTime = getString(R.string.waiting_time);
                String reason = etTextAreaReason.getText().toString();
                // Waiting time status prefixes the remark with the waiting time text
                if (selectedStatus.equals("ON-WT")) {
                    if (!reason.contains(waitingTime)) {
                        if (reason.length() > 0) {
                            waitingTime += ",";
                            waitingTime += reason;
                        }
                    } else {
                        waitingTime = reason;
                    }
                } else {
                    waitingTime = reason;
                }
                etTextAreaReason.setText(waitingTime);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Points are judged only on location, status, date and remark. Odometer and assets are not
     * compared here.
     */
    private void editPointLogbook(String location, String status, long timestamp, String remark) {

        isLocationUpdated = EditPointLogbookController.isLocationUpdated(pointLogbookTouched, location);
        isStatusUpdated = EditPointLogbookController.isStatusUpdated(pointLogbookTouched, status);
        isDateUpdated = EditPointLogbookController.isDateUpdated(pointLogbookTouched, timestamp);
        isRemarkUpdated = EditPointLogbookController.isRemarkUpdated(pointLogbookTouched, remark);
        if (isLocationUpdated || isStatusUpdated || isDateUpdated || isRemarkUpdated) {
            if (!isDateUpdated) {
                validatePointLogbook(location, status, timestamp, remark, viewTouched);
            } else if (!((beforeOfBeforePointLogbook != null && beforeOfBeforePointLogbook.getTimestamp() >= timestamp) || (nextOfNextPointLogbook != null && nextOfNextPointLogbook.getTimestamp() <= timestamp))) {
                validatePointLogbook(location, status, timestamp, remark, viewTouched);
            } else {
                // A rejected or unchanged edit puts the touched view back to its old values.
                RestoreOldValuesOfPoint(viewTouched);
                Toast.makeText(activity, getString(R.string.date_time_wrong), Toast.LENGTH_SHORT).show();
            }
        } else {
            RestoreOldValuesOfPoint(viewTouched);
            Toast.makeText(activity, getString(R.string.event_no_edited), Toast.LENGTH_SHORT).show();
        }
    }

    private void createSearchAsset() {
        ivSearchTractor.setOnClickListener(view -> onSearchTractorClick(view));
        ivSearchTrailers.setOnClickListener(view -> onSearchTrailersClick(view));
    }


    /**
     * The flags are static, so they are shared by every instance of this fragment.
     */
    private void editEvent(String location, String status, long timestamp, String remark) {
        isLocationUpdated = EditLogController.isLocationUpdated(this.eventTouched, location);
        isStatusUpdated = EditLogController.isStatusUpdated(this.eventTouched, status);
        isDateUpdated = EditLogController.isDateUpdated(this.eventTouched, timestamp);
        boolean remarkUpdated = EditLogController.isRemarkUpdated(this.eventTouched, remark);
        // An empty or non-numeric odometer field makes parseDouble throw NumberFormatException.
        isOdometerUpdated = EditLogController.isOdometerUpdated(this.eventTouched, Double.parseDouble(etOdometer.getText().toString()));
        // isTractorUpdated and areTrailersUpdated are reassigned only when a selection exists.
        // Otherwise they keep whatever an earlier edit set.
        if (this.tractorSelected != null) {
            isTractorUpdated = EditLogController.isTractorUpdated(this.eventTouched, this.tractorSelected);
        }
        if (this.trailersSelected != null && this.trailersSelected.size() > 0) {
            areTrailersUpdated = EditLogController.areTrailersUpdated(this.eventTouched, this.trailersSelected);
        }
        if (isLocationUpdated || isStatusUpdated || isDateUpdated || remarkUpdated || isOdometerUpdated || isTractorUpdated || areTrailersUpdated) {
            if (!isDateUpdated) {
                addEvent();
            } else if (this.beforeTouched != null && this.nextTouched != null && (this.beforeTouched != null && this.beforeTouched.getTimestamp() < timestamp && (this.nextTouched == null || this.nextTouched.getTimestamp() > timestamp))) {
                // A new date must lie between the neighbouring events
                addEvent();
            } else {
                RestoreOldValuesOfPoint(this.viewTouched);
                Toast.makeText(this.activity, getString(R.string.date_time_wrong), Toast.LENGTH_SHORT).show();
            }
        } else {
            RestoreOldValuesOfPoint(this.viewTouched);
            Toast.makeText(this.activity, getString(R.string.event_no_edited), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * An event matches on timestamp, code, type and status together. The first match wins, and
     * null means the point has no event.
     */
    private Event findEventForPointLogbook(PointLogbook pointLogbook) {
        for (Event event : this.duties) {
            if (event.getTimestamp() == pointLogbook.getTimestamp() && event.getEventCode() == pointLogbook.getEventCode() && event.getEventType() == pointLogbook.getEventType() && event.getEventStatus() == pointLogbook.getEventStatus()) {
                return event;
            }
        }
        return null;
    }
    private PointLogbook findPointLogbook(String eventkey, Coordinates coordinates) {
        for (PointLogbook pointLogbook : this.pointListFilter) {
            if (pointLogbook.getIdPoint().equals(eventkey)) {
                return pointLogbook;
            }
        }
        return null;
    }

    private PointLogbook getPointLogbookById(String idPoint) {

        // Any exception is reported to Crashlytics and the method then returns null.
        try{
            for (int i = 1; i < this.pointListFilter.size(); i++) {
                PointLogbook pointLogbookItem = this.pointListFilter.get(i);
                if (pointLogbookItem.getIdPoint().equals(idPoint)) {
                    return pointLogbookItem;
                }
            }

        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getPointLogbookById: " , e.getMessage());
        }

        return null;

    }

    private void initDialogUI(final View currentView) {

        // All setup runs in one try block. Any exception stops it partway and is only reported.
        // For example, a null pointLogbookTouched leaves the buttons below without listeners.
        try{
            btConfirmChanges = (Button) currentView.findViewById(R.id.btConfirmChanges);
            btCancelChanges = (Button) currentView.findViewById(R.id.btCancelChanges);
            etTextAreaReason = (EditText) currentView.findViewById(R.id.etReasonTextArea);
            llDrivenMiles =  currentView.findViewById(R.id.llDrivenMiles);
            tvDrivenMilesLabel = currentView.findViewById(R.id.tvDrivenMiles);
            tvDrivenMiles = currentView.findViewById(R.id.tvDrivenMiles2);
            etLocation = (EditText) currentView.findViewById(R.id.etLocation);
            ivSearchLocation = (ImageView) currentView.findViewById(R.id.ivSearchLocation);
            tvOdometerLabel =  currentView.findViewById(R.id.tvOdometerLabel);
            etOdometer = (EditText) currentView.findViewById(R.id.etOdometer);
            etDistanceUnit = (EditText) currentView.findViewById(R.id.etDistanceUnit);
            tvElapsedTime = (TextView) currentView.findViewById(R.id.tvTimeElapsed);
            statusesSpinner = (Spinner) currentView.findViewById(R.id.spStatus);
            startDateRelativeLayout = (RelativeLayout) currentView.findViewById(R.id.rl_start_date);
            startTimeRelativeLayout = (RelativeLayout) currentView.findViewById(R.id.rl_start_time);

            endDateTimeLinearLayout = (LinearLayout) currentView.findViewById(R.id.llEndDateTime);

            // Only distance unit code 1 shows miles. Any other code, or no driver, shows
            // kilometers.
            etDistanceUnit.setText(getString(driver != null && driver.getDistanceUnitCode() == 1 ? R.string.miles : R.string.kilometers));
            etTractorNumber = (EditText) currentView.findViewById(R.id.etTractorNumber);
            etTrailerNumbers = (EditText) currentView.findViewById(R.id.etTrailerNumbers);
            ivSearchTractor = (ImageView) currentView.findViewById(R.id.ivSearchTractor);
            ivSearchTrailers = (ImageView) currentView.findViewById(R.id.ivSearchTrailers);
            vehicleProfile = MySingleton.getInstance().getVehicleProfile();

            tvStartDate = (TextView) currentView.findViewById(R.id.tvPickStartDate);
            tvStartTime = (TextView) currentView.findViewById(R.id.tvPickStartTime);
            tvEndDate = (TextView) currentView.findViewById(R.id.tvPickEndDate);
            tvEndTime = (TextView) currentView.findViewById(R.id.tvPickEndTime);
            // Runs before eventTouched, nextTouched and afterEndOfDay are read below.
            FillEventTouched();
            long eventFromTime = pointLogbookTouched.getTimestamp();

            // With no matching event, the confirm button edits the point instead of an event.
            if (eventTouched == null)
                isEventEdit = false;


            // The next event's time takes priority over afterEndOfDay. eventToTime stays 0 when
            // neither exists.
            long eventToTime = 0;
            if (nextTouched != null || afterEndOfDay != null) {
                if (nextTouched != null)
                    eventToTime = nextTouched.getTimestamp();
                else
                    eventToTime = afterEndOfDay.getTimestamp();
            }


            startCalendar = Calendar.getInstance();
            startCalendar.setTimeZone(timeZone);
            // Stored timestamps are in seconds and Calendar takes milliseconds. Example:
            // 1,700,000,000 s becomes 1,700,000,000,000 ms.
            startCalendar.setTimeInMillis(pointLogbookTouched.getTimestamp() * 1000);
            tvStartDate.setText(dateFormatter.format(startCalendar.getTime()));
            tvStartTime.setText(timeFormatter.format(startCalendar.getTime()));

            endCalendar = Calendar.getInstance();

            // With nothing after this point, the end is the current time. Elapsed time runs to now
            // and driven distance is hidden.
            if (nextTouched == null && nextPointLogbook == null) {
                llDrivenMiles.setVisibility(View.GONE);
                tvEndDate.setText(dateFormatter.format(endCalendar.getTime()));
                tvEndTime.setText(timeFormatter.format(endCalendar.getTime()));
                tvElapsedTime.setText(Utils.FormatDateToString(eventFromTime, endCalendar.getTimeInMillis()/1000, "h", "m"));
            } else {

                endCalendar.setTimeInMillis(eventToTime * 1000);
                tvEndDate.setText(dateFormatter.format(endCalendar.getTime()));
                tvEndTime.setText(timeFormatter.format(endCalendar.getTime()));

                if (nextTouched != null) {
                    // Driven distance is shown only for D, PU or YM, and only when the next event
                    // records more than zero miles.
                    boolean drivingNextEvent = "D".equals(EventBL.GetNewDutyStatus(eventTouched)) || "PU".equals(EventBL.GetNewDutyStatus(eventTouched)) || "YM".equals(EventBL.GetNewDutyStatus(eventTouched));
                    if (drivingNextEvent && nextTouched.getDrivenMiles() > 0) {
                        double drivenMiles = nextTouched.getDrivenMiles();
                        String distanceUnit = getString(R.string.miles);
                        // Distance unit code 2 means kilometers
                        if (driver != null && driver.getDistanceUnitCode() == 2) {
                            distanceUnit = getString(R.string.kilometers);
                            drivenMiles = Utils.ConvertMilesToKm(drivenMiles);
                        }
                        // Rounded to whole units, e.g. 12.6 shows as 13.
                        tvDrivenMiles.setText("" + Math.round(drivenMiles));
                        tvDrivenMilesLabel.setText(getString(R.string.driven_distance, distanceUnit));
                    }
                        else
                        llDrivenMiles.setVisibility(View.GONE);

                }
                else
                    llDrivenMiles.setVisibility(View.GONE);


                tvElapsedTime.setText(Utils.FormatDateToString(eventFromTime, eventToTime, "h", "m"));


            }


            if (eventTouched != null) {
                etLocation.setText(eventTouched.getLocation());
                etTextAreaReason.setText(eventTouched.getRemark());
            } else {
                // A point without an event starts with the current GPS location description.
                final GPSLocation gpsLocation = Utils.GetGPSLocation();
                etLocation.setText(gpsLocation.getGeoLocationDescription());
            }
            ivSearchLocation.setVisibility(View.VISIBLE);
            ivSearchLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    etLocation.clearFocus();
                    // The loading dialog opens before the search. Results come back through this
                    // fragment as the IUpdateLocationSelected listener.
                    AlertDialogsUtils.ShowLoadingDialog(activity, getString(R.string.text_loading_geolocations), false);
                    Utils.ShowLocationAlert(getString(R.string.text_hin_search_location), "", 0, 0, driver, LogBookNewFragment.this, activity);
                }
            });


            tvElapsedTime.requestFocus();
            createSearchAsset();
            updateOdometer();
            updateAsset();

            btConfirmChanges.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String location = etLocation.getText().toString().trim();
                    String status = String.valueOf(statusesSpinner.getSelectedItem());
                    String remark = etTextAreaReason.getText().toString().trim();
                    // Converted back to seconds to compare with stored timestamps.
                    long timestamp = startCalendar.getTimeInMillis() / 1000;
                    long timestampEnd = endCalendar.getTimeInMillis() / 1000;
                    boolean errorFlag = false;
                    // Location and remark must each be 4 to 60 characters after trimming.
                    if (location.trim().length() < 4 || location.trim().length() > 60) {
                        errorFlag = true;
                        etLocation.setError(getString(R.string.field_between, 5, 60));
                    }

                    if (remark.trim().length() < 4 || remark.trim().length() > 60) {
                        errorFlag = true;
                        etTextAreaReason.setError(getString(R.string.remark_validation));


                    }
                    // The start must be strictly after the point two before.
                    if (beforeOfBeforePointLogbook != null  && beforeOfBeforePointLogbook.getTimestamp() >= timestamp ) {
                        errorFlag = true;
                        Toast.makeText(activity, getString(R.string.date_time_wrong), Toast.LENGTH_SHORT).show();

                    }
                    // The end must be strictly after the start. A zero-length or reversed span is
                    // rejected.
                    if (timestampEnd<= timestamp){
                        errorFlag = true;
                        Toast.makeText(activity, getString(R.string.date_time_wrong), Toast.LENGTH_SHORT).show();

                    }
                    // On any error the dialog stays open so the values can be corrected. It closes
                    // and the menu returns only after a valid submit.
                    if (!errorFlag) {
                        if (!isEventEdit) {
                            editPointLogbook(location, status, timestamp, remark);
                        } else {
                            editEvent(location, status, timestamp, remark);
                        }
                        alertDialogEdit.dismiss();
                        mBtnMenu.setVisibility(View.VISIBLE);
                    }

                }
            });

            btCancelChanges.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel restores the touched view first, then dismisses the dialog only if it
                    // is still showing.
                    RestoreOldValuesOfPoint(viewTouched);
                    if (alertDialogEdit.isShowing()) {
                        alertDialogEdit.dismiss();
                    }
                }
            });

            // The spinner is filled after eventTouched and pointLogbookTouched are settled,
            // because its initial selection depends on them.
            fillStatusSpinner();
            setStartDateEvent();
            setStartTimeEvent();

        }

          catch (Exception e){
              Utils.SendErrorToFirebaseCrashlytics(TAG + ".initDialogUI: ", e.getMessage());
          }
    }


    private void initRecyclerView() {
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        final DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, linearLayoutManager.getOrientation());
        logListAdapterNew = new LogListAdapterNew(activity, duties, driver);

        // List item clicks are routed to this fragment, which implements IDelegateLogListOnclick.
        logListAdapterNew.setObserver(this);
        recyclerView.setAdapter(logListAdapterNew);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(dividerItemDecoration);
    }

}
