package apollo.hos.fragments;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.DashPathEffect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import apollo.hos.CarrierEditListActivity;
import apollo.hos.LogbookTabActivity;
import apollo.hos.R;
import apollo.hos.SelectTractorActivity;
import apollo.hos.SelectTrailerActivity;

import bussinessLogic.AssetBL;
import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.rulesets.EventManagerUtil;
import com.github.clans.fab.FloatingActionMenu;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateDatePicker;
import interfaces.IDelegateLogEditOnClick;
import interfaces.IDelegateLogListOnclick;
import interfaces.IUpdateLocationSelected;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import modelClasses.Asset;
import modelClasses.Coordinates;
import modelClasses.Driver;
import modelClasses.PointLogbook;
import modelClasses.VehicleProfile;
import modelClasses.event.Event;
import modelClasses.event.Header;
import modelClasses.requests.AdjusterTaskParams;

import tasks.AdjusterTaskController;

import utils.AlertDialogsUtils;
import utils.MySingleton;
import utils.Utils;

/**
 * Logbook chart screen for the active driver: draws new duty segments by touch, drags existing
 * points, and edits date, time, tractor and trailers of the event being created or edited.
 * Timestamps here are in seconds, not milliseconds.
 */
public class LogBookNewFragment extends Fragment implements View.OnTouchListener, View.OnClickListener, IDelegateLogEditOnClick, IUpdateLocationSelected, IDelegateDatePicker, IDelegateAdjusterTaskControl, IDelegateLogListOnclick
{
    private final String TAG = LogBookNewFragment.class.getSimpleName();
    /**
     * Stays 0 when there is no co-driver, and is passed as-is to every new PointLogbook.
     */
    private int hosCoDriverId;
    LogbookTabActivity activity;
    private Driver driver;
    private Driver coDriver;
    private SimpleDateFormat dateFormatter;
    private SimpleDateFormat timeFormatter;
    private Calendar startCalendar;
    private long startTimestamp;
    private long endTimestamp;
    private VehicleProfile vehicleProfile;
    private Asset tractorSelected;
    private List<Asset> trailersSelected;
    private Event afterEndOfDay;
    private Event beforeOfStarDay;
    private Event eventTouched;
    private Event beforeTouched;
    private List<Event> duties;
    private List<Event> exemptionEvents;

    private DashPathEffect dashPathEffect;
    private AlertDialog alertDialogEdit;

    private TextView tvStartDate;
    private TextView tvStartTime;
    private EditText etTractorNumber;
    private EditText etTrailerNumbers;
    View viewFragment;
    View viewTouched;

    private PointLogbook oldBeforePointLogbook;
    private PointLogbook oldPointLogbook;
    private PointLogbook oldNextPointLogbook;
    private PointLogbook beforePointLogbook;
    private PointLogbook beforeOfBeforePointLogbook;
    private PointLogbook nextPointLogbook;
    private PointLogbook nextOfNextPointLogbook;
    private PointLogbook pointLogbookTouched;

    float withCanvas, highCanvas, withRow, withColumn;
    private float downX, downY, upX, upY;
    private FloatingActionMenu mBtnMenu;
    private boolean upAction;
    private boolean moveAction;
    private boolean removeAction;
    private boolean assignAction;
    private boolean drawAction;
    private boolean remarkAction;
    private boolean isEventEdit;
    private double drivenDistance;
    TimeZone timeZone;

    MotionEvent motionEvent;
    private int indexTouched;
    private boolean existChange;

    List<PointLogbook> pointList;
    List<PointLogbook> pointListFilter;

    private boolean loadData;

    /**
     * Uses request code 200 like the trailer picker. onActivityResult tells the two apart by the
     * result action, not by the request code.
     */
    public void StartSelectTractorActivity() {
        Intent intent = new Intent(activity, SelectTractorActivity.class);
        intent.setAction("action_select_tractor");
        Bundle bundle = new Bundle();
        bundle.putSerializable("tractor_selected", tractorSelected);
        intent.putExtras(bundle);
        Utils.hideKeyboard(activity);
        startActivityForResult(intent, 200);
    }

    /**
     * Seeds the picker with the current trailers. When editing, they come from the event: the
     * first trailer field plus up to two numbers from the second field, which is split on "&".
     * Otherwise they come from the three trailer slots of the vehicle profile. Lookups that find
     * no asset are skipped, so the list may be shorter than the source, or empty.
     */
    public void StartSelectTrailerActivity() {
        trailersSelected = new ArrayList<>();
        Asset asset;

        if (this.eventTouched != null) {
            if (eventTouched.getTrailerNumber() != null && !eventTouched.getTrailerNumber().isEmpty()) {
                asset = AssetBL.GetAssetsByFields(0, eventTouched.getTrailerNumber(), null, null, null);
                if (asset != null)
                    trailersSelected.add(asset);
            }

            if (eventTouched.getTrailer2Number() != null && !eventTouched.getTrailer2Number().isEmpty()) {
                // Only the first two parts are used; for "T1&T2&T3" the third number is ignored.
                String[] aux = eventTouched.getTrailer2Number().split("&");
                if (aux.length > 0) {
                    asset = AssetBL.GetAssetsByFields(0, aux[0], null, null, null);
                    if (asset != null)
                        trailersSelected.add(asset);

                    if (aux.length > 1) {
                        asset = AssetBL.GetAssetsByFields(0, aux[1], null, null, null);
                        if (asset != null)
                            trailersSelected.add(asset);
                    }
                }
            }
        }
        else {
            asset = AssetBL.GetAssetsByFields(vehicleProfile.getHosHomeBaseId(), vehicleProfile.getTrailerNumber(), vehicleProfile.getTrailerVin(), vehicleProfile.getTrailerLicensePlate(), vehicleProfile.getTrailerRegistration());
            if (asset != null)
                trailersSelected.add(asset);

            asset = AssetBL.GetAssetsByFields(vehicleProfile.getHosHomeBaseId(), vehicleProfile.getTrailerNumber2(), vehicleProfile.getTrailerVin2(), vehicleProfile.getTrailerLicensePlate2(), vehicleProfile.getTrailerRegistration2());
            if (asset != null)
                trailersSelected.add(asset);

            asset = AssetBL.GetAssetsByFields(vehicleProfile.getHosHomeBaseId(), vehicleProfile.getTrailerNumber3(), vehicleProfile.getTrailerVin3(), vehicleProfile.getTrailerLicensePlate3(), vehicleProfile.getTrailerRegistration3());
            if (asset != null)
                trailersSelected.add(asset);
        }

        Intent intent = new Intent(activity, SelectTrailerActivity.class);
        intent.setAction("action_select_trailer");
        Bundle bundle = new Bundle();
        bundle.putSerializable("trailer_selected", (Serializable) trailersSelected);
        intent.putExtras(bundle);
        Utils.hideKeyboard(activity);
        startActivityForResult(intent, 200);
    }

    @Override
    public void eventDatePicked(DatePicker view, int year, int month, int day, String message) {
        // Keeps the current hour and minute and changes only the date, so the candidate can be
        // validated before startCalendar is touched.
        Calendar c = Calendar.getInstance();
        c.setTimeZone(timeZone);
        c.set(year, month, day);
        c.set(Calendar.HOUR_OF_DAY, startCalendar.get(Calendar.HOUR_OF_DAY));
        c.set(Calendar.MINUTE, startCalendar.get(Calendar.MINUTE));
        long newTimestamp = c.getTimeInMillis() / 1000;
        boolean validateDate = true;

        // Only edits of an existing event are validated. A rejected date leaves startCalendar and
        // the shown fields unchanged.
        if (isEventEdit) {
            if (!validateEvent(newTimestamp))
                validateDate = false;
        }

        if (validateDate) {
            // Update date
            startCalendar.set(year, month, day);
            tvStartDate.setText(dateFormatter.format(startCalendar.getTime()));
            updateTimeElapsed();
            // The preceding event depends on the new start, so it is looked up again after every
            // accepted change.
            beforeTouched = EventBL.GetBefore(driver.getHosDriverId(), startCalendar.getTimeInMillis() / 1000);
            // The odometer is refreshed only for a new event. An edited event keeps its own
            // values.
            if (eventTouched == null)
                updateOdometer();
            updateAsset();
        }
    }

    @Override
    public void eventOnAssignClick(int position, Event event, Driver coDriver, String userId) {
        EventBL.AssignEventToCoDriver(position, event, driver, coDriver, userId);
    }

    @Override
    public void eventOnClickAddAnnotation(int position) {
        // A position past the end of duties is not caught here and throws.
        Header logBookEventForEdit = duties.get(position);
        if (logBookEventForEdit != null){
            if (EventBL.GetCarrierEditEvents(logBookEventForEdit.getHosDriverId()).size() > 0)
                startActivity(new Intent(getActivity(), CarrierEditListActivity.class));
        }
    }

    /**
     * A position out of range is swallowed by the empty catch and nothing happens.
     */
    @Override
    public void eventOnRemoveClick(int position) {
        try {
            boolean result = EventBL.RemoveEvent(duties.get(position));
            if (result) {
                refreshData();
                // After a removal, the remaining events are adjusted in the background over the
                // driver's cycle days. onAdjustedTask is the callback when it finishes.
                AdjusterTaskController adjusterTaskController = new AdjusterTaskController();
                adjusterTaskController.setListener(this);
                adjusterTaskController.execute(new AdjusterTaskParams(driver, EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(driver.getHosDriverId()), driver.getRuleSet())));
            }
            else {
                Toast.makeText(getActivity(), getString(R.string.text_validate_driving_automatic), Toast.LENGTH_SHORT).show();
            }
        }
        catch (IndexOutOfBoundsException e) {
        }
    }

    @Override
    public void eventTimePicked(TimePicker view, int hourOfDay, int minute, String message) {
        // Keeps the date already chosen and changes only hour and minute, mirroring
        // eventDatePicked.
        Calendar c = Calendar.getInstance();
        c.setTimeZone(timeZone);
        c.set(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DATE));
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, minute);
        long newTimestamp = c.getTimeInMillis() / 1000;
        boolean validateDate = true;

        if (isEventEdit) {
            if (!validateEvent(newTimestamp))
                validateDate = false;
        }

        if (validateDate) {
            // Update time
            startCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            startCalendar.set(Calendar.MINUTE, minute);
            tvStartTime.setText(timeFormatter.format(startCalendar.getTime()));
            updateTimeElapsed();
            beforeTouched = EventBL.GetBefore(driver.getHosDriverId(), startCalendar.getTimeInMillis() / 1000);
            if (eventTouched == null)
                updateOdometer();
            updateAsset();
        }
    }

    public double getDrivenDistance() {
        return drivenDistance;
    }

    /**
     * Turns the chart's screen offset into a sum of each nested container's position, plus the
     * toolbar height on Y. Callers subtract it from raw touch coordinates to get chart-local ones.
     * The view argument is not used. On any failure it returns (0, 0) and reports the error.
     */
    public Coordinates getPointParent(View v) {
        Coordinates result = new Coordinates(0, 0);
        try {
            View viewPager = activity.getmViewPager();
            View toolbar = activity.getAppBarLayout();
            LinearLayout llParentParentParentParentR1 = viewFragment.findViewById(R.id.llParentParentParentParentR1);
            LinearLayout llParentParentParentR2 = viewFragment.findViewById(R.id.llParentParentParentR2);
            LinearLayout llParentParentR3 = viewFragment.findViewById(R.id.llParentParentR3);
            LinearLayout llParentR4 = viewFragment.findViewById(R.id.llParentR4);
            RelativeLayout chart = viewFragment.findViewById(R.id.chart_layout);

            result.set((int) (viewPager.getX() + llParentParentParentParentR1.getX() + llParentParentParentR2.getX() + llParentParentR3.getX() + llParentR4.getX() + chart.getX()),
                    (int) (toolbar.getHeight() + viewPager.getY() + llParentParentParentParentR1.getY() + llParentParentParentR2.getY() + llParentParentR3.getY() + llParentR4.getY() + chart.getY()));
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getPointParent: ", e.getMessage());
        }

        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // 33 is handled by request code. The asset pickers are handled by result code 300,
            // whatever request code they were started with.
            if (requestCode == 33 && resultCode == Activity.RESULT_OK) {
                refreshDataCollection();
            }
            else if (resultCode == 300 && data != null){
                Bundle aBundle = data.getExtras();

                if (aBundle != null) {
                    if (data.getAction() != null && data.getAction().equals("action_select_tractor")) {
                        tractorSelected = (Asset)aBundle.getSerializable("tractor_selected");
                        if (tractorSelected != null) {
                            // Strips every hyphen from the VIN and puts one in front, e.g.
                            // "AB-12-C" becomes "-AB12C".
                            tractorSelected.setVin("-" + tractorSelected.getVin().replace("-", ""));
                            etTractorNumber.setText(tractorSelected.getNumber());
                        }
                    }
                    else if (data.getAction() != null && data.getAction().equals("action_select_trailer")){
                        // At most the first three trailers are shown, joined with " & ", e.g. "T1
                        // & T2 & T3". A missing list fails in addAll and ends in the catch.
                        List<Asset> trailers = (List<Asset>)aBundle.getSerializable("trailer_selected");
                        trailersSelected = new ArrayList<>();
                        trailersSelected.addAll(trailers);
                        String trailerNumbers = "";
                        if (trailersSelected.size() > 0)
                            trailerNumbers = trailersSelected.get(0).getNumber();
                        if (trailersSelected.size() > 1)
                            trailerNumbers += " & " + trailersSelected.get(1).getNumber();
                        if (trailersSelected.size() > 2)
                            trailerNumbers += " & " + trailersSelected.get(2).getNumber();
                        etTrailerNumbers.setText(trailerNumbers);
                    }
                }
            }
            // Runs for every result that does not throw, including ones neither branch handles.
            AlertDialogsUtils.HideLoadingDialog(activity);
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".onActivityResult: ", e.getMessage());
        }
    }

    @Override
    public void onAdjustedTask() {
        // Reloads only while an event is being edited.
        if (eventTouched != null) {
            initCollection();
            loadData = false;
        }
    }

    @Override
    public void onClick(View view) {
        try {
            if (view != null && view.getContentDescription() != null) {
                // The content description of a chart view carries the id of its point. An unknown
                // id clears the selection state.
                pointLogbookTouched = getPointLogbookById(view.getContentDescription().toString());
                if (pointLogbookTouched != null) {
                    if (alertDialogEdit != null && alertDialogEdit.isShowing())
                        alertDialogEdit.dismiss();

                    // Neighbours come from the filtered list. At the first or last point the
                    // missing side stays null.
                    indexTouched = pointListFilter.indexOf(pointLogbookTouched);
                    if (indexTouched >= 0) {
                        beforePointLogbook = null;
                        if (indexTouched > 0)
                            beforePointLogbook = pointListFilter.get(indexTouched-1);

                        nextPointLogbook = null;
                        if (indexTouched < pointListFilter.size()-1)
                            nextPointLogbook = pointListFilter.get(indexTouched+1);

                        FillEventTouched();
                        viewTouched = view;

                        // Only one mode acts per tap, with assign first, then remove, then remark.
                        if (assignAction) {
                            ShowAssignLogs();
                        }
                        else if (removeAction) {
                            ShowRemoveDialog();
                        }
                        else if (remarkAction){
                            ShowEditView();
                        }
                    }
                } else {
                    RemoveView();
                    ResetActions();
                }
            }
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".onClick: ", e.getMessage());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_logbook, container, false);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        String warningMsg, titleValidation;
        long currentTimestamp = System.currentTimeMillis() / 1000;
        motionEvent = event;
        // Every touch closes the floating menu and is consumed, even when no action is active.
        mBtnMenu.close(true);
        viewTouched = v;

        if (!isActiveActions())
            return true;

        // Dragging an existing point takes its own path. Otherwise each DOWN, MOVE and UP adds one
        // point to pointList.
        if (moveAction)
            onTouchForEdit(v, event);
        else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int) event.getX();;
                    downY = (int) event.getY();;
                    PointLogbook pointLogbook = new PointLogbook(activity, driver.getHosDriverId(), hosCoDriverId);
                    pointLogbook.setCoordinates(new Coordinates(downX, downY));
                    pointLogbook.setMotionAction(event.getAction());
                    pointLogbook.setEventInformation(withCanvas, highCanvas, withRow, withColumn, pointLogbook.getEventType());
                    // The time comes from the X position within the day shown. Points in the
                    // future or inside an exemption period are refused with a dialog and not
                    // added.
                    long timestamp = GetTimestampFromX(downX, startTimestamp, endTimestamp, driver.getTimeZone());
                    if (timestamp > currentTimestamp) {
                        titleValidation = getString(R.string.text_title_wrong_position);
                        warningMsg = getString(R.string.error_not_valid_date);
                        ShowWrongPositionDialog(titleValidation, warningMsg);
                        return true;
                    }
                    else if (EventBL.ValidateEventInsideExemptionMode(timestamp, exemptionEvents)) {
                        titleValidation = getString(R.string.text_title_wrong_position);
                        warningMsg = getString(R.string.error_date_inside_exemption_mode);
                        ShowWrongPositionDialog(titleValidation, warningMsg);
                        return true;
                    }
                    else
                        pointLogbook.setTimestamp(timestamp);

                    pointList.add(pointLogbook);
                    upAction = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    upX = (int) event.getX();
                    upY = (int) event.getY();
                    PointLogbook pointLogbookM = new PointLogbook(activity, driver.getHosDriverId(), hosCoDriverId);
                    // The point takes the previous sample's position (downX/downY). The cursor
                    // moves to this sample only after the point is added.
                    pointLogbookM.setCoordinates(new Coordinates(downX, downY));
                    pointLogbookM.setMotionAction(event.getAction());
                    pointLogbookM.setEventInformation(withCanvas, highCanvas, withRow, withColumn, pointLogbookM.getEventType());
                    timestamp = GetTimestampFromX(downX, startTimestamp, endTimestamp, driver.getTimeZone());
                    if (timestamp > currentTimestamp) {
                        titleValidation = getString(R.string.text_title_wrong_position);
                        warningMsg = getString(R.string.error_not_valid_date);
                        ShowWrongPositionDialog(titleValidation, warningMsg);
                        return true;
                    }
                    else if (EventBL.ValidateEventInsideExemptionMode(timestamp, exemptionEvents)) {
                        titleValidation = getString(R.string.text_title_wrong_position);
                        warningMsg = getString(R.string.error_date_inside_exemption_mode);
                        ShowWrongPositionDialog(titleValidation, warningMsg);
                        return true;
                    }
                    else
                        pointLogbookM.setTimestamp(timestamp);

                    pointList.add(pointLogbookM);
                    downX = upX;
                    downY = upY;
                    upAction = false;
                    break;
                case MotionEvent.ACTION_UP:
                    upX = (int) event.getX();
                    upY = (int) event.getY();
                    PointLogbook pointLogbookU = new PointLogbook(activity, driver.getHosDriverId(), hosCoDriverId);
                    // Like MOVE, UP records the last stored position, not the lift position
                    // itself.
                    pointLogbookU.setCoordinates(new Coordinates(downX, downY));
                    pointLogbookU.setMotionAction(event.getAction());
                    pointLogbookU.setEventInformation(withCanvas, highCanvas, withRow, withColumn, pointLogbookU.getEventType());
                    timestamp = GetTimestampFromX(downX, startTimestamp, endTimestamp, driver.getTimeZone());
                    if (timestamp > currentTimestamp) {
                        titleValidation = getString(R.string.text_title_wrong_position);
                        warningMsg = getString(R.string.error_not_valid_date);
                        ShowWrongPositionDialog(titleValidation, warningMsg);
                        return true;
                    }
                    else if (EventBL.ValidateEventInsideExemptionMode(timestamp, exemptionEvents)) {
                        titleValidation = getString(R.string.text_title_wrong_position);
                        warningMsg = getString(R.string.error_date_inside_exemption_mode);
                        ShowWrongPositionDialog(titleValidation, warningMsg);
                        return true;
                    }
                    else
                        pointLogbookU.setTimestamp(timestamp);

                    pointList.add(pointLogbookU);
                    // upAction is true only after a finished stroke. Only a finished stroke in
                    // draw mode counts as a change.
                    upAction = true;
                    if (drawAction) {
                        existChange = true;
                    }
                    break;
            }
        }

        return true;
    }

    public void onTouchForEdit(View view, MotionEvent event) {
        if (view.getContentDescription() != null) {
            pointLogbookTouched = getPointLogbookById(view.getContentDescription().toString());
            if (pointLogbookTouched != null) {
                indexTouched = pointListFilter.indexOf(pointLogbookTouched);
                if (indexTouched >= 0) {
                    beforePointLogbook = null;
                    if (indexTouched > 0) {
                        beforePointLogbook = pointListFilter.get(indexTouched - 1);
                        // beforeOfBeforePointLogbook and nextOfNextPointLogbook are only set when
                        // found, so otherwise they keep values from an earlier touch.
                        if (beforePointLogbook != null && indexTouched - 2 >= 0) {
                            beforeOfBeforePointLogbook = pointListFilter.get(indexTouched - 2);
                        }
                    }

                    nextPointLogbook = null;
                    if (indexTouched < pointListFilter.size() - 1) {
                        nextPointLogbook = pointListFilter.get(indexTouched + 1);
                        // Set only when index + 2 is below size - 1, so the last point of the list
                        // is never taken as next-of-next.
                        if (nextPointLogbook != null && indexTouched + 2 < pointListFilter.size() - 1) {
                            nextOfNextPointLogbook = pointListFilter.get(indexTouched + 2);
                        }
                    }

                    Coordinates coordinatesParent = getPointParent(view);
                    // Raw screen coordinates are used because the touched view itself moves while
                    // dragging. Subtracting the chart's offset gives chart-local coordinates.
                    float x = (event.getRawX() - coordinatesParent.x);
                    float y = (event.getRawY() - coordinatesParent.y);

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downX = x;
                            downY = y;
                            // Snapshots of the touched point and its neighbours are taken once per
                            // drag, on DOWN, before any of them is moved.
                            oldPointLogbook = pointLogbookTouched.clone(activity);
                            if (beforePointLogbook != null)
                                oldBeforePointLogbook = beforePointLogbook.clone(activity);
                            if (nextPointLogbook != null)
                                oldNextPointLogbook = nextPointLogbook.clone(activity);

                            break;

                        case MotionEvent.ACTION_MOVE:
                            upX = x;
                            upY = y;
                            // During MOVE the down position follows the finger, so the update
                            // below always uses the latest position.
                            downX = x;
                            downY = y;
                            break;

                        case MotionEvent.ACTION_UP:
                            upX = x;
                            upY = y;
                            break;
                    }

                    // Called for every action, so the point follows the finger and is placed once
                    // more on UP.
                    UpdatePointInNewPosition(new Coordinates(downX, downY), view, event.getAction(), false);
                }
            } else {
                RemoveView();
                ResetActions();
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Dashes 6 px long with 2 px gaps, starting at phase 0.
        dashPathEffect = new DashPathEffect(new float[]{6, 2}, 0);
        activity = (LogbookTabActivity) getActivity();
        driver = MySingleton.getInstance().getActiveDriver();
        coDriver = MySingleton.getInstance().getCoDriver();
        if (coDriver != null)
            hosCoDriverId = coDriver.getHosDriverId();
        // Must run before the two lookups below, which read startTimestamp and endTimestamp.
        setDateAndTime(null);
        beforeOfStarDay = EventBL.GetBefore(driver.getHosDriverId(), startTimestamp);
        afterEndOfDay = EventBL.GetAfter(driver.getHosDriverId(), endTimestamp);
        // Stored before initUI because getPointParent later looks up the chart containers through
        // it.
        viewFragment = view;
        initUI();
        initCollection();
        initRecyclerView();
        refreshData();
    }

}
