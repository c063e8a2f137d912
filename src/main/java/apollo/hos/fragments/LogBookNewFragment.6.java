package apollo.hos.fragments;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import apollo.hos.EditLogActivity;
import apollo.hos.LogbookTabActivity;
import apollo.hos.R;
import apollo.hos.adapters.LogListAdapterNew;

import bussinessLogic.AssetBL;
import bussinessLogic.EventBL;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateDatePicker;
import interfaces.IDelegateLogEditOnClick;
import interfaces.IDelegateLogListOnclick;
import interfaces.IUpdateLocationSelected;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import modelClasses.Asset;
import modelClasses.Coordinates;
import modelClasses.Driver;
import modelClasses.PointLogbook;
import modelClasses.VehicleProfile;
import modelClasses.event.Event;

import utils.AlertDialogsUtils;
import utils.CustomTimePicker;
import utils.Utils;
import utilsGraph.TimeFormatter;

public class LogBookNewFragment extends Fragment implements View.OnTouchListener, View.OnClickListener, IDelegateLogEditOnClick, IUpdateLocationSelected, IDelegateDatePicker, IDelegateAdjusterTaskControl, IDelegateLogListOnclick {
    /**
     * Prefix for the messages sent to Crashlytics by each catch block.
     */
    private final String TAG = LogBookNewFragment.class.getSimpleName();
    View viewFragment;
    private RelativeLayout rlChart;
    LogbookView logbookView;
    Paint brushColorRed;
    View viewTouched;
    private boolean drawAction, moveAction, upAction;
    private View viewEditLog,viewEditActions;
    float withCanvas, highCanvas, withRow, withColumn;
    private TextView tvMiles, tvHours, tvDistanceUnit, tvOdometerLabel, tvTotalOff, tvTotalSB, tvTotalD, tvTotalON;
    TextView tvExemptionReason;
    private FloatingActionMenu mBtnMenu;
    private FloatingActionButton mFabNewLog, mFabEditLog;
    Rect rectangleExemption;
    private LinearLayout llParentParentR3;
    LinearLayout llExemptionReason;
    LogbookTabActivity activity;
    /**
     * Static, so the flag is shared by every instance of this fragment.
     */
    private static boolean isDateUpdated;
    private SimpleDateFormat dateFormatter;
    private GregorianCalendar lastDate;
    TimeZone timeZone;
    private EditText etTractorNumber, etOdometer, etTrailerNumbers;
    private ImageView ivSearchTractor;
    private Event beforeOfStarDay, afterEndOfDay, beforeTouched,eventTouched;
    private Driver driver;
    private List<Event> duties;
    private Asset tractorSelected;
    private VehicleProfile vehicleProfile;
    private boolean loadData, existChange;
    private RecyclerView recyclerView;
    private long startTimestamp, endTimestamp;
    private RelativeLayout startDateRelativeLayout, startTimeRelativeLayout;
    private Calendar startCalendar;
    private LogListAdapterNew logListAdapterNew;
    TimeFormatter timeFormatterHour;
    private SimpleDateFormat timeFormatter;
    List<PointLogbook> pointList, pointListFilter, pointListExemption;

    private void initUI() {
        try {
            tvMiles = viewFragment.findViewById(R.id.tvMiles);
            tvHours = viewFragment.findViewById(R.id.tvHours);
            tvDistanceUnit = viewFragment.findViewById(R.id.tvDistanceUnit);
            rlChart = viewFragment.findViewById(R.id.chart_layout);
            mFabNewLog = viewFragment.findViewById(R.id.newLog);
            mBtnMenu = viewFragment.findViewById(R.id.btn_menu);
            mFabEditLog = viewFragment.findViewById(R.id.editLog);
            viewEditLog = viewFragment.findViewById(R.id.viewEditLog);
            viewEditLog.setVisibility(View.GONE);
            viewEditActions = viewFragment.findViewById(R.id.viewEditActions);
            viewEditActions.setVisibility(View.GONE);
            llParentParentR3 = viewFragment.findViewById(R.id.llParentParentR3);
            tvTotalOff = viewFragment.findViewById(R.id.tvTotalOff);
            tvTotalSB = viewFragment.findViewById(R.id.tvTotalSB);
            tvTotalD = viewFragment.findViewById(R.id.tvTotalD);
            tvTotalON = viewFragment.findViewById(R.id.tvTotalON);
            /*-Recycler View-*/
            recyclerView = viewFragment.findViewById(R.id.recycler_view);

            logbookView = new LogbookView(activity);
            rlChart.addView(logbookView);
            rlChart.setOnTouchListener(this);

            brushColorRed = new Paint();
            brushColorRed.setColor(Color.RED);
            brushColorRed.setStrokeWidth(5);

            withCanvas = rlChart.getWidth();
            highCanvas = rlChart.getHeight();

            // Height is split into 4 rows and width into 23 columns. If rlChart has not been laid
            // out yet, getWidth and getHeight return 0, so these sizes are 0 too.
            withRow = highCanvas / 4;
            withColumn = withCanvas / 23;

            upAction = false;
            loadData = false;

            ResetActions();
            LoadImageForExemption();

            rectangleExemption = new Rect();
            llExemptionReason = viewFragment.findViewById(R.id.llReasonExemption);
            tvExemptionReason = viewFragment.findViewById(R.id.tvReasonExemption);

            mFabNewLog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBtnMenu.close(true);
                    Intent intent = new Intent(getActivity(), EditLogActivity.class);
                    intent.putExtra("startTimeStamp", startTimestamp);
                    intent.putExtra("endTimeStamp", endTimestamp);
                    // The day bounds go to EditLogActivity so a new log is made within the day on
                    // screen. The result comes back with request code 33.
                    startActivityForResult(intent, 33);
                }
            });

            mFabEditLog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBtnMenu.close(true);
                    mBtnMenu.setVisibility(View.GONE);
                    // Paging stays disabled for as long as the edit actions are shown.
                    activity.getmViewPager().setPagingEnabled(false);
                    RemoveView();
                    ShowViewEditActions();
                }
            });
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".initUI: ", ex.getMessage());
        }
    }

    /**
     * Editing is active while a draw or move action is under way.
     */
    private boolean isActiveActions() {
        return drawAction || moveAction;
    }

    /**
     * Manage the event click for tractor search button
     */
    private void onTractorSearchClick(View v) {
        // The loading dialog cannot be dismissed by the user. It is shown before the selection
        // screen starts.
        AlertDialogsUtils.ShowLoadingDialog(activity, getString(R.string.loading), false);
        StartSelectTractorActivity();
    }

    /**
     * Manage the event click for trailer search button
     */
    private void onTrailerSearchClick(View v) {
        AlertDialogsUtils.ShowLoadingDialog(activity, getString(R.string.loading), false);
        StartSelectTrailerActivity();
    }

    /**
     * Returns the point in pointListFilter nearest to (x, y), measured with Location.distanceTo.
     * Ties keep the earlier point because the comparison is strict. Returns null when the list is
     * null or empty. On an exception it returns the best point found so far.
     */
    private PointLogbook nearPointLogbook(int x, int y) {
        PointLogbook logbook = null;
        Location locationAction, locationNear;
        double distanceNear;
        try {
            if (pointListFilter != null && pointListFilter.size() > 0) {
                locationAction = new Location("Point A");
                locationAction.setLatitude(x);
                locationAction.setLongitude(y);

                PointLogbook pointFirst = pointListFilter.get(0);
                locationNear = new Location("Point B");
                locationNear.setLatitude(pointFirst.getCoordinates().x);
                locationNear.setLongitude(pointFirst.getCoordinates().y);
                distanceNear = locationAction.distanceTo(locationNear);
                logbook = pointFirst;

                for (int i = 1; i < pointListFilter.size(); i++) {
                    PointLogbook pointTmp = pointListFilter.get(i);
                    // One Location object is reused for every candidate point, so no new object is
                    // made per point.
                    locationNear.setLatitude(pointTmp.getCoordinates().x);
                    locationNear.setLongitude(pointTmp.getCoordinates().y);
                    double distanceTmp = locationAction.distanceTo(locationNear);

                    if (distanceTmp < distanceNear) {
                        logbook = pointTmp;
                        distanceNear = distanceTmp;
                    }
                }
            }
            return logbook;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".nearPointLogbook: ", e.getMessage());
            return logbook;
        }
    }

    public static LogBookNewFragment newInstance() {
        LogBookNewFragment logBookFragment = new LogBookNewFragment();
        return logBookFragment;
    }

    private void refreshDataCollection() {
        // Nothing is refreshed until a driver is set. pointList, pointListFilter and
        // pointListExemption must already exist, or clear() throws.
        if (driver != null) {
            existChange = false;
            RemoveViewFromCanvas();
            CloseViewEditActions();
            // The old points are cleared before the day's events are loaded, so points from an
            // earlier day don't remain on the chart.
            pointList.clear();
            pointListFilter.clear();
            pointListExemption.clear();
            ResetActions();

            /*Logs-*/
            duties = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), startTimestamp, endTimestamp);
            beforeOfStarDay = EventBL.GetBefore(driver.getHosDriverId(), startTimestamp);
            afterEndOfDay = EventBL.GetAfter(driver.getHosDriverId(), endTimestamp);

            // CreatePointListFromEvent gets a clone rather than beforeOfStarDay itself. It gets
            // null when there is no event before the day.
            Event eventToEdit = beforeOfStarDay != null ? (Event)beforeOfStarDay.clone() : null;
            CreatePointListFromEvent(eventToEdit);

            logListAdapterNew.setDataNotify(duties);

            FillExemptionList();
        }
    }

    private void setDateAndTime(GregorianCalendar timestamp) {
        try {
            // Without a driver, the formatters and the day bounds keep their previous values.
            if (driver != null) {
                timeFormatterHour = new TimeFormatter();

                timeZone = TimeZone.getTimeZone(driver.TimeZone());
                dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
                dateFormatter.setTimeZone(timeZone);

                timeFormatter = new SimpleDateFormat("HH:mm");
                timeFormatter.setTimeZone(timeZone);

                // With no date given, the view opens on today in the driver's time zone. The hour,
                // minute and second are set to zero.
                if (timestamp == null) {
                    lastDate = new GregorianCalendar(timeZone);
                    lastDate.setTime(Calendar.getInstance().getTime());
                    lastDate.set(Calendar.HOUR_OF_DAY, 0);
                    lastDate.set(Calendar.MINUTE, 0);
                    lastDate.set(Calendar.SECOND, 0);
                } else {
                    // lastDate takes the caller's own calendar object. Normalising to midnight is
                    // done on calendar1, so the caller's calendar keeps its hour and minute.
                    lastDate = timestamp;
                }

                Date dateStartTime = lastDate.getTime();
                GregorianCalendar calendar1 = new GregorianCalendar(timeZone);
                calendar1.setTime(dateStartTime);
                calendar1.set(Calendar.HOUR_OF_DAY, 0);
                calendar1.set(Calendar.MINUTE, 0);
                calendar1.set(Calendar.SECOND, 0);
                // startTimestamp is the driver's local midnight in epoch seconds. The division by
                // 1000 drops the milliseconds, which are never zeroed here or in lastDate.
                startTimestamp = calendar1.getTimeInMillis() / 1000;

                calendar1.add(Calendar.DAY_OF_MONTH, 1);
                // The day ends one second before the next local midnight. If midnight is
                // 1,700,000,000, a 24-hour day ends at 1,700,086,399. Because the day is added in
                // the driver's time zone, a daylight-saving change gives a 23 or 25 hour span.
                endTimestamp = (calendar1.getTimeInMillis() / 1000) - 1;
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".setDateAndTime: ", e.getMessage());
        }
    }

    private void setStartDateEvent() {
        if (startDateRelativeLayout != null) {
            startDateRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    private void setStartTimeEvent() {
        if (startTimeRelativeLayout != null) {
            startTimeRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomTimePicker customTimePicker = new CustomTimePicker();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(startCalendar.getTimeInMillis());
                    // The time zone is set after the instant, so the picker shows the same moment
                    // in the driver's local time.
                    calendar.setTimeZone(timeZone);
                    customTimePicker.initValues(calendar);
                    customTimePicker.setObserver(LogBookNewFragment.this);
                    customTimePicker.show(activity.getSupportFragmentManager(), "timePicker");
                }
            });
        }
    }

    /**
     * The source of the tractor and trailers depends on which field is set. eventTouched comes
     * first, then beforeTouched, and otherwise the vehicle profile.
     */
    private void updateAsset() {
        Asset trailer = null, trailer1 = null, trailer2 = null;

        if (eventTouched != null) {
            tractorSelected = AssetBL.GetAssetsById(eventTouched.getHosAssetId());
            if (eventTouched.getTrailerNumber() != null && !eventTouched.getTrailerNumber().isEmpty()) {
                trailer = new Asset();
                trailer.setNumber(eventTouched.getTrailerNumber());
                trailer.setPlate(eventTouched.getTrailerPlate());
                trailer.setHosHomeBaseId(eventTouched.getHOSHomeBaseId());
            }
            if (eventTouched.getTrailer2Number() != null && !eventTouched.getTrailer2Number().isEmpty()) {
                trailer1 = new Asset();
                if (!eventTouched.getTrailer2Number().contains("&")) {
                    trailer1.setNumber(eventTouched.getTrailer2Number().trim());
                    trailer1.setPlate(eventTouched.getTrailer2Plate().trim());
                    trailer1.setHosHomeBaseId(eventTouched.getHOSHomeBaseId());
                } else {
                    // A combined value such as "A & B" is split into two trailers. Parts after the
                    // second are ignored. The plate must hold an "&" as well, or split("&")[1]
                    // throws.
                    trailer1.setNumber(eventTouched.getTrailer2Number().split("&")[0].trim());
                    trailer1.setPlate(eventTouched.getTrailer2Plate().split("&")[0].trim());
                    trailer1.setHosHomeBaseId(eventTouched.getHOSHomeBaseId());
                    trailer2 = new Asset();
                    trailer2.setNumber(eventTouched.getTrailer2Number().split("&")[1].trim());
                    trailer2.setPlate(eventTouched.getTrailer2Plate().split("&")[1].trim());
                    trailer2.setHosHomeBaseId(eventTouched.getHOSHomeBaseId());
                }
            }

            // This only applies to Canadian rule sets. The tractor search shows when the VIN is
            // missing, empty or starts with "-". Other rule sets leave the button as it was.
            if (Utils.isCanada(eventTouched.getHosRuleSetId())) {
                if (eventTouched.getTractorVin() == null || eventTouched.getTractorVin().isEmpty() || eventTouched.getTractorVin().startsWith("-")) {
                    ivSearchTractor.setVisibility(View.VISIBLE);
                } else {
                    ivSearchTractor.setVisibility(View.GONE);
                }
            }

        } else if (beforeTouched != null) {
            tractorSelected = AssetBL.GetAssetsById(beforeTouched.getHosAssetId());
            if (beforeTouched.getTrailerNumber() != null && !beforeTouched.getTrailerNumber().isEmpty()) {
                trailer = new Asset();
                trailer.setNumber(beforeTouched.getTrailerNumber());
                trailer.setPlate(beforeTouched.getTrailerPlate());
                trailer.setHosHomeBaseId(beforeTouched.getHOSHomeBaseId());
            }

            if (beforeTouched.getTrailer2Number() != null && !beforeTouched.getTrailer2Number().isEmpty()) {
                trailer1 = new Asset();
                if (!beforeTouched.getTrailer2Number().contains("&")) {
                    trailer1.setNumber(beforeTouched.getTrailer2Number().trim());
                    trailer1.setPlate(beforeTouched.getTrailer2Plate().trim());
                    trailer1.setHosHomeBaseId(beforeTouched.getHOSHomeBaseId());
                } else {
                    trailer1.setNumber(beforeTouched.getTrailer2Number().split("&")[0].trim());
                    trailer1.setPlate(beforeTouched.getTrailer2Plate().split("&")[0].trim());
                    trailer1.setHosHomeBaseId(beforeTouched.getHOSHomeBaseId());
                    trailer2 = new Asset();
                    trailer2.setNumber(beforeTouched.getTrailer2Number().split("&")[1].trim());
                    trailer2.setPlate(beforeTouched.getTrailer2Plate().split("&")[1].trim());
                    trailer2.setHosHomeBaseId(beforeTouched.getHOSHomeBaseId());
                }
            }

        } else {
            // vehicleProfile must be non-null when neither event is set.
            tractorSelected = AssetBL.GetAssetsById(vehicleProfile.getHosAssetId());
            if (vehicleProfile.getTrailerNumber() != null && !vehicleProfile.getTrailerNumber().isEmpty()) {
                trailer = new Asset();
                trailer.setNumber(vehicleProfile.getTrailerNumber());
                trailer.setVin(vehicleProfile.getTrailerVin());
                trailer.setPlate(vehicleProfile.getTrailerLicensePlate());
                trailer.setHosHomeBaseId(vehicleProfile.getHosHomeBaseId());
            }
            if (vehicleProfile.getTrailerNumber2() != null && !vehicleProfile.getTrailerNumber2().isEmpty()) {
                trailer1 = new Asset();
                trailer1.setNumber(vehicleProfile.getTrailerNumber2());
                trailer1.setVin(vehicleProfile.getTrailerVin2());
                trailer1.setPlate(vehicleProfile.getTrailerLicensePlate2());
                trailer1.setHosHomeBaseId(vehicleProfile.getHosHomeBaseId());
            }
            if (vehicleProfile.getTrailerNumber3() != null && !vehicleProfile.getTrailerNumber3().isEmpty()) {
                trailer2 = new Asset();
                trailer2.setNumber(vehicleProfile.getTrailerNumber3());
                trailer2.setVin(vehicleProfile.getTrailerVin3());
                trailer2.setPlate(vehicleProfile.getTrailerLicensePlate3());
                trailer2.setHosHomeBaseId(vehicleProfile.getHosHomeBaseId());
            }
        }

        GetTrailersByFields(trailer,trailer1,trailer2);

        // Trailers "T1", "T2" and none give "T1 & T2". If only trailer1 is set, the text starts
        // with the separator: " & T1".
        String stringTrailers = (trailer != null && !trailer.getNumber().isEmpty() ? trailer.getNumber() : "")
                + (trailer1 != null && !trailer1.getNumber().isEmpty() ? " & " + trailer1.getNumber() : "")
                + (trailer2 != null && !trailer2.getNumber().isEmpty() ? " & " + trailer2.getNumber() : "");

        // tractorSelected must not be null here, or setText fails.
        etTractorNumber.setText(tractorSelected.getNumber());
        etTrailerNumbers.setText(stringTrailers);
    }

    /**
     * Confirmation is asked only when the touched event or the one before it is driving ("D") and
     * isDateUpdated is set. Cancelling puts the dragged point back where it was.
     */
    private void updateEvent(Event event) {
        if (("D".equals(EventBL.GetNewDutyStatus(eventTouched)) || "D".equals(EventBL.GetNewDutyStatus(beforeTouched)))
                && isDateUpdated) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setTitle(getString(R.string.edit_driving_title));
            dialog.setMessage(getString(R.string.edit_driving_message));
            dialog.setCancelable(false);
            dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    confirmUpdateEvent(event);
                }
            });
            dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RestoreOldValuesOfPoint(viewTouched);
                    dialog.cancel();
                }
            });
            dialog.show();
        }else {

            confirmUpdateEvent(event);
        }
    }

    @SuppressLint("ResourceAsColor")
    private void updateOdometer() {
        try {
            // A missing beforeTouched is replaced by an OFF event. From then on it stays non-null
            // for this and later calls, so the null checks below always pass.
            if (beforeTouched == null) {
                beforeTouched = new Event();
                beforeTouched.setNewDriverStatus("OFF");
            }
            double milesTmp = beforeTouched != null ? beforeTouched.getVehicleMiles() : 0;
            if (beforeTouched != null && "D".equalsIgnoreCase(beforeTouched.getNewDriverStatus())) {
                // While driving, the reading comes from the last intermediate event on the same
                // tractor up to the selected start time. It is used only if it is positive and
                // above the reading of beforeTouched. startCalendar is converted to seconds to
                // match the event timestamps.
                List<Event> events = EventBL.GetIntermediateEventsByTimestampsAndTractor(driver.getHosDriverId(),
                        beforeTouched.getTimestamp(), startCalendar.getTimeInMillis() / 1000,
                        beforeTouched.getTractorNumber(), beforeTouched.getTractorVin());
                if (events != null && events.size() > 0 && events.get(events.size() - 1).getVehicleMiles() > beforeTouched.getVehicleMiles() && events.get(events.size() - 1).getVehicleMiles() > 0) {
                    milesTmp = events.get(events.size() - 1).getVehicleMiles();
                }
            }
            tvOdometerLabel.setText(getString(R.string.manual_odometer));
            etOdometer.setTextColor(ContextCompat.getColor(activity, R.color.statusBlueColor));
            etOdometer.setEnabled(true);
            // Distance unit code 2 means kilometers
            if (driver != null && driver.getDistanceUnitCode() == 2)
                milesTmp = Utils.ConvertMilesToKm(milesTmp);
            etOdometer.setText(String.valueOf(milesTmp));
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".updateOdometer:", e.getMessage());

        }
    }

    /**
     * Every point with a matching id is updated, not just the first.
     */
    private void updatePointLogbook(String idPoint, Coordinates coordinates) {
        for (PointLogbook point : pointListFilter) {
            if (point.getIdPoint().equals(idPoint)) {
                point.setCoordinates(coordinates);
            }
        }
    }

    /**
     * Change the position of point LogBook to Canvas
     *
     * @param point -Point Updated
     */
    private View updatePositionView(PointLogbook point) {
        try {
            for (int i = 0; i < rlChart.getChildCount(); i++) {
                View view = rlChart.getChildAt(i);
                if (view != null && view.getContentDescription() != null
                        && view.getContentDescription().equals(point.getIdPoint())) {
                    // The view is placed 12 px left of and above the point's coordinates. Only the
                    // first child whose content description equals the point id is moved. Returns
                    // null when none matches or on an error.
                    view.setX(point.getCoordinates().x - 12.0F);
                    view.setY(point.getCoordinates().y - 12.0F);
                    return view;
                }
            }
            return null;
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".updatePositionView: ", ex.getMessage());
            return null;
        }

    }
}
