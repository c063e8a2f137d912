/*
 * Shows one day of the active driver's duty log as a 24-hour chart plus a list, and lets the user
 * draw, move, remove, reassign or annotate duty points on it. Stored events for the day are turned
 * by CreatePointListFromEvent, or after drawing by CreateFilterList, into a step line held in
 * pointListFilter. The inner LogbookView draws that line on each onDraw, and the edit code reads
 * and rewrites it through indexTouched and its neighbours. Edits pass EditLogController or
 * EditPointLogbookController checks, are saved through EventBL, and then an AdjusterTaskController
 * run recalculates. onViewCreated must set the day window before initUI and initCollection, and
 * setting loadData to false makes the next draw reload from storage.
 */
package apollo.hos.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import apollo.hos.EditLogActivity;
import apollo.hos.LogbookTabActivity;
import apollo.hos.R;
import apollo.hos.adapters.LogListAdapterNew;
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
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import modelClasses.Asset;
import modelClasses.Coordinates;
import modelClasses.Driver;
import modelClasses.PointLogbook;
import modelClasses.VehicleProfile;
import modelClasses.event.Event;
import utils.Utils;
import utilsGraph.TimeFormatter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import apollo.hos.CarrierEditListActivity;
import apollo.hos.SelectTractorActivity;
import apollo.hos.SelectTrailerActivity;
import bussinessLogic.AssetBL;
import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.controllers.EditLogController;
import bussinessLogic.controllers.EditPointLogbookController;
import bussinessLogic.rulesets.EventManagerUtil;
import com.google.gson.Gson;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import modelClasses.ELD;
import modelClasses.GPSLocation;
import modelClasses.event.EventAdditionalData;
import modelClasses.event.EventCode;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import modelClasses.event.Header;
import modelClasses.geolocation.GeoLocation;
import modelClasses.requests.AdjusterTaskParams;
import tasks.AdjusterTaskController;
import utils.AlertDialogsUtils;
import utils.Core;
import utils.CustomTimePicker;
import utils.MySingleton;
import utilsGraph.DataManager;

/**
 * Fragment that drives the logbook screen: the duty chart, the list of logs
 * and the editing of log points.
 */
public class LogBookNewFragment extends Fragment implements View.OnTouchListener, View.OnClickListener, IDelegateLogEditOnClick, IUpdateLocationSelected, IDelegateDatePicker
        , IDelegateAdjusterTaskControl, IDelegateLogListOnclick {

    /**
     * Prefix for every crash report sent from this class; each report appends the method name,
     * such as ".onClick: ", to it.
     */
    private final String TAG = LogBookNewFragment.class.getSimpleName();


    /**
     * Tractor used when an edited event is saved. updateAsset sets it from the touched event, the
     * event before it or the vehicle profile, and the tractor picker result in onActivityResult
     * replaces it.
     */
    private Asset tractorSelected;
    /**
     * Up to three trailer assets for the edited event. GetTrailersByFields,
     * StartSelectTrailerActivity or the trailer picker result rebuild it, and it is passed to
     * UpdateEventTractorAndTrailers and areTrailersUpdated.
     */
    private List<Asset> trailersSelected;


    /**
     * Date and time labels of the edit dialog. initDialogUI rebinds all four each time a dialog is
     * built, so they refer to the latest dialog only.
     */
    private TextView tvStartDate;
    private TextView tvStartTime;
    private TextView tvEndDate;
    private TextView tvEndTime;

    private LinearLayout endDateTimeLinearLayout;
    private ViewGroup space;

    private TextView tvOdometerLabel;
    /**
     * Odometer entry read by addEvent and editEvent. editEvent reports an empty or non-numeric
     * value as an odometer error, while addEvent rejects empty, "." and "," before parsing.
     */
    private EditText etOdometer;
    /**
     * Show the tractor number and the trailer numbers joined with " & ". These fields are display
     * only: the values saved come from tractorSelected and trailersSelected.
     */
    private EditText etTractorNumber;
    private EditText etTrailerNumbers;
    private ImageView ivSearchTractor;
    private ImageView ivSearchTrailers;


    private ImageView ivSearchLocation;
    /**
     * Entry text for Location
     */
    private EditText etLocation;


    /**
     * Request code for the edit log activity. The new-log button and onActivityResult use the
     * literal 33 for the same request, so all three must stay equal.
     */
    private final int REQUEST_EDIT_LOG_CODE = 33;

    private Button btCancelChanges;
    private Button btConfirmChanges;
    private ImageView ivEditPoint;

    private RelativeLayout startDateRelativeLayout;
    private RelativeLayout startTimeRelativeLayout;
    /**
     * Epoch seconds of the first second of the shown day in the driver's time zone. setDateAndTime
     * sets it, and both GetTimestampFromX and EventBL.GetXFromTimestamp measure chart positions
     * from it.
     */
    private long startTimestamp;
    /**
     * Epoch seconds of the last second of the shown day, one second before the next midnight. A
     * chart x at or past the canvas width maps to this value.
     */
    private long endTimestamp;
    /**
     * Date selected for the edited event
     */
    private Calendar startCalendar;
    /**
     * End of the edited interval shown in the dialog. It is the time of the next event, or now
     * when the touched point has nothing after it. The confirm button requires it to be later than
     * startCalendar.
     */
    private Calendar endCalendar;

    private Driver driver;
    private Driver coDriver;
    private VehicleProfile vehicleProfile;
    /**
     * Raw points in drawing order, including every point onTouch appends while drawing.
     * CreateFilterList reads this list to rebuild pointListFilter.
     */
    List<PointLogbook> pointList;
    /**
     * Points currently drawn on the logbook
     */
    List<PointLogbook> pointListFilter;
    /**
     * Exemption band points stored as start and end pairs. onDraw reads them two at a time, so an
     * odd trailing point is not drawn.
     */
    List<PointLogbook> pointListExemption;


    /**
     * Date formatter with pattern yyyy-MM-dd in the driver's zone. setDateAndTime sets it, so it
     * stays null until that method has run with a driver.
     */
    private SimpleDateFormat dateFormatter;
    private SimpleDateFormat timeFormatter;
    /**
     * Edit dialog shown by ShowEditView. onClick dismisses an open one before handling a newly
     * touched point.
     */
    private AlertDialog alertDialogEdit;
    /**
     * Wrong position dialog. Both ShowWrongPositionDialog variants dismiss a showing one first, so
     * only one is visible at a time.
     */
    private AlertDialog alertDialogTime;
    /**
     * Spinner of Duities
     */
    private Spinner statusesSpinner;
    /**
     * Status codes offered in the edit dialog spinner, in display order. fillStatusSpinner
     * rebuilds the list for each dialog.
     */
    private List<String> statusList;
    LinearLayout llExemptionReason;
    private LinearLayout llParentParentR3;
    TextView tvExemptionReason;


    private TextView tvTotalOff;
    private TextView tvTotalSB;
    private TextView tvTotalD;
    private TextView tvTotalON;
    /**
     * Hours per status for the day. onDraw sums them from horizontal segments and resets them to
     * zero at the start of each draw. totalOFF counts event code 1, totalSB code 2, totalD code 3
     * and totalON code 4.
     */
    private float totalOFF = 0;
    private float totalSB = 0;
    private float totalD = 0;
    private float totalON = 0;

    /**
     * Chart view added as the first child of rlChart. The overlay removal methods start at child
     * index 1, so this view stays in place.
     */
    LogbookView logbookView;
    private LinearLayout llDrivenMiles;
    private TextView tvDrivenMilesLabel;
    private TextView tvDrivenMiles;
    private TextView tvMiles;
    private TextView tvDistanceUnit;
    private EditText etTextAreaReason;
    private EditText etDistanceUnit;
    private TextView tvHours;
    private TextView tvElapsedTime;
    /**
     * When false, the next LogbookView draw calls refreshDataCollection and then sets the flag to
     * true. refreshData, onAdjustedTask, confirmUpdateEvent and the confirm changes dialog set it
     * to false to force a reload.
     */
    private boolean loadData;


    /**
     * Duty events shown on the logbook
     */
    private List<Event> duties;
    /**
     * Exemption events that overlap the shown day, optionally headed by a still-open exemption
     * from an earlier day. The position checks use this list to reject times inside an exemption.
     */
    private List<Event> exemptionEvents;
    /**
     * First event after the day's end. It serves as the end of the edited interval, and as
     * nextTouched when no saved neighbour exists.
     */
    private Event afterEndOfDay;
    /**
     * Last event before the day's start. The chart carries its status in from the left edge.
     */
    private Event beforeOfStarDay;

    /**
     * Logbook before point logbook of point logbook touched
     */
    private PointLogbook beforePointLogbook;
    /**
     * Logbook after point logbook of point logbook touched
     */
    private PointLogbook nextPointLogbook;

    /**
     * Before of before point logbook
     */
    private PointLogbook beforeOfBeforePointLogbook;
    /**
     * Next of next point logbook
     */
    private PointLogbook nextOfNextPointLogbook;

    /**
     * Clones of the touched point and its two direct neighbours, taken on ACTION_DOWN in
     * onTouchForEdit. RestoreOldValuesOfPoint puts them back into pointListFilter when a move is
     * rejected or cancelled.
     */
    private PointLogbook oldBeforePointLogbook;
    private PointLogbook oldPointLogbook;
    private PointLogbook oldNextPointLogbook;

    /**
     * Point Touched
     */
    private PointLogbook pointLogbookTouched;
    /**
     * Day being shown. setDateAndTime takes it from the activity, or uses today's midnight, and
     * derives startTimestamp and endTimestamp from it.
     */
    private GregorianCalendar lastDate;

    private RecyclerView recyclerView;
    private LogListAdapterNew logListAdapterNew;

    private FloatingActionMenu mBtnMenu;
    private FloatingActionButton mFabNewLog;
    private FloatingActionButton mFabEditLog;
    private RelativeLayout rlChart;
    private View viewEditLog;
    /**
     * Root view of the fragment layout, kept from onViewCreated for the findViewById lookups in
     * initUI and getPointParent.
     */
    View viewFragment;
    /**
     * Distance for the day in miles, as returned by CalculateDistanceToday. refreshData converts
     * it to kilometres only for display.
     */
    private double drivenDistance;
    private View viewEditActions;


    /**
     * Co-driver id put on new points. It stays 0 when there is no co-driver.
     */
    private int hosCoDriverId = 0;
    /**
     * Hosting activity, cast in onViewCreated. Its view pager paging is turned off while editing
     * and back on when the edits end.
     */
    LogbookTabActivity activity;

    // ****************************************** VARIABLES TO DRAW **********************************

    /**
     * Virtual Width Canvas
     */
    float withCanvas = 0;
    /**
     * Virtual High Canvas
     */
    float highCanvas = 0;
    /**
     * Height of one status row: the canvas height divided by 4, one row per status. A status line
     * runs along the middle of its row, for example withRow / 2 for the first row, which the OFF
     * points use.
     */
    float withRow = 0;
    /**
     * Width of one hour column. onDraw sets it to the canvas width divided by 24.
     */
    float withColumn = 0;
    /**
     * Shared paint whose colour and dash effect onDraw changes many times. The end of onDraw
     * resets it to solid red.
     */
    Paint brushColorRed;
    /**
     * Dash pattern of 6 pixels drawn and 2 skipped, used for the dashed duty lines and the
     * exemption borders.
     */
    private DashPathEffect dashPathEffect;

    // ******************** TOUCH EVENT *********************
    private float downX = 0f;
    /**
     * downX and downY hold the last recorded touch position. In draw mode new points use it, and
     * in move mode it becomes the new location of the dragged point.
     */
    private float downY = 0f;
    private float upX = 0f;
    private float upY = 0f;
    /**
     * Latest touch event received by onTouch. UpdatePointInNewPosition and validatePointLogbook
     * read its action, so they rely on onTouch having run first.
     */
    MotionEvent motionEvent;
    /**
     * View Touched
     */
    View viewTouched;


    /**
     * True when the touched point belongs to a saved event. The confirm button then goes through
     * editEvent instead of editPointLogbook, and the date and time pickers run validateEvent.
     */
    private boolean isEventEdit = false;
    /**
     * Event before the touched event
     */
    private Event beforeTouched;
    /**
     * Event after the touched event
     */
    private Event nextTouched;
    /**
     * Corresponding event to View Touched
     */
    private Event eventTouched;
    /**
     * Index of point Touched
     */
    private int indexTouched = -1;
    /**
     * Edit modes chosen from the actions panel. ResetActions clears them all before one is set, so
     * at most one of assign, remove, remark and move is on at a time.
     */
    private boolean assignAction;
    private boolean removeAction;
    private boolean remarkAction;
    private boolean drawAction;
    /**
     * Set when any loaded event is automatic driving. refreshData clears it; once it is true,
     * CreatePointListFromEvent leaves it true.
     */
    private boolean existAutomaticDriving = false;
    /**
     * Marks that a drawing touch ended while draw mode was on. It is cleared after the changes are
     * confirmed or the data is reloaded.
     */
    private boolean existChange = false;
    /**
     * Turned on by FillExemptionList when the day has any exemption event.
     */
    private boolean exemptionEnable = false;
    /**
     * Static change flags. editEvent or editPointLogbook computes them, and confirmUpdateEvent and
     * validatePointLogbook read them. Because they are static, every instance of this fragment
     * shares them.
     */
    private static boolean isLocationUpdated;

    private static boolean isRemarkUpdated;
    private static boolean isStatusUpdated;
    private static boolean isOdometerUpdated;
    private static boolean isTractorUpdated;
    private static boolean isDateUpdated;
    private static boolean areTrailersUpdated;

    /**
     * upAction becomes true once a drawing touch is lifted, which stops onDraw from drawing the
     * raw touch path. moveAction makes onTouch send touches to onTouchForEdit.
     */
    private boolean moveAction, upAction;
    /**
     * Bounds reused for the exemption label image; onDraw resets them for each band.
     */
    Rect rectangleExemption;

    /**
     * Exemption label images in the ELD language, chosen by LoadImageForExemption. onDraw uses the
     * vertical one for bands of 2 to 6 hours and the horizontal one for longer bands.
     */
    Bitmap exemptionVertical;
    Bitmap exemptionHorizontal;
    /**
     * Formats hour amounts for the totals and the segment labels. onDraw creates a new one on each
     * pass.
     */
    TimeFormatter timeFormatterHour;
    /**
     * Driver's time zone, applied to the formatters, the calendars and the time picker.
     */
    TimeZone timeZone;

    /**
     * Shows a blocking message after a rejected drag. Pressing OK calls RestoreOldValuesOfPoint,
     * so the dragged icon and its neighbours return to where they were at ACTION_DOWN.
     */
    private void ShowWrongPositionDialog(View view, String paramEntityName, String message) {
        try {
            if (alertDialogTime != null && alertDialogTime.isShowing()) {
                alertDialogTime.dismiss();
            }
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setTitle(paramEntityName);
            dialog.setMessage(message);
            dialog.setCancelable(false);

            dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RestoreOldValuesOfPoint(view);
                    dialog.cancel();
                }
            });

            alertDialogTime = dialog.create();
            alertDialogTime.getWindow().setWindowAnimations(R.style.DialogAnimationUp);
            alertDialogTime.show();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowWrongPositionDialog: ", e.getMessage());
        }
    }


    /**
     * Shows the same blocking message as the variant above but restores nothing. onTouch uses it
     * in draw mode, where the rejected touch was never added.
     */
    private void ShowWrongPositionDialog(String paramEntityName, String message) {
        try {
            if (alertDialogTime != null && alertDialogTime.isShowing()) {
                alertDialogTime.dismiss();
            }
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setTitle(paramEntityName);
            dialog.setMessage(message);
            dialog.setCancelable(false);

            dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            alertDialogTime = dialog.create();
            alertDialogTime.getWindow().setWindowAnimations(R.style.DialogAnimationUp);
            alertDialogTime.show();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowWrongPositionDialog: ", e.getMessage());
        }
    }


    /**
     * Copies a point's type, code, origin, status, time, status name, header id, point id, remark,
     * location, duration and driver id into a new event. If an exception occurs, the event is
     * returned with only the fields copied so far.
     */
    private Event CreateEventFromPointLogbook(PointLogbook pointLogbook) {
        Event newEvent = new Event();
        try {
            newEvent.setEventType(pointLogbook.getEventType());
            newEvent.setEventCode(pointLogbook.getEventCode());
            newEvent.setEventOrigin(pointLogbook.getEventOrigin());
            newEvent.setEventStatus(pointLogbook.getEventStatus());
            newEvent.setTimestamp(pointLogbook.getTimestamp());
            newEvent.setNewDriverStatus(pointLogbook.getEventName());
            newEvent.setHosHeaderId(pointLogbook.getHosHeaderId());
            newEvent.setLogBookPointIdForEvent(pointLogbook.getIdPoint());
            newEvent.setRemark(pointLogbook.getRemark());
            newEvent.setDriverLocationDesc(pointLogbook.getLocation());
            newEvent.setDurationTime(pointLogbook.getDurationTime());
            newEvent.setHosDriverId(pointLogbook.getHosDriverId());

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreateEventFromPointLogbook: ", e.getMessage());
        }
        return newEvent;
    }


    /**
     * Scans pointList forward from the point after indexPoint for the first point whose event code
     * differs and whose x is not left of the given point. The loop stops before the last index, so
     * the final point is not returned. Example: codes 1,1,3,3 with rising x and indexPoint 0
     * return the point at index 2, while codes 1,1,1,3 return null because index 3 is the last.
     */
    private PointLogbook getNextChangeEvent(PointLogbook pointLogbook, int indexPoint) {
        try {
            for (int i = indexPoint + 1; i < pointList.size() - 1; i++) {
                PointLogbook tempPoint = pointList.get(i);
                if (pointLogbook.getEventCode() != tempPoint.getEventCode() && tempPoint.getCoordinates().x >= pointLogbook.getCoordinates().x) {
                    return tempPoint;
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getNextChangeEvent: ", e.getMessage());
        }
        return null;
    }

    /**
     * Runs the same scan over duties. Each event time is converted to an x with GetXFromTimestamp
     * and compared with posicion2 instead of a point's x, and the last duty is likewise skipped.
     */
    private Event getNextChangeEvent(Event pointLogbook, int indexPoint, int posicion2) {
        try {
            for (int i = indexPoint + 1; i < duties.size() - 1; i++) {
                Event tempPoint = duties.get(i);
                float x = EventBL.GetXFromTimestamp(tempPoint.getTimestamp(), startTimestamp, withCanvas);
                if (pointLogbook.getEventCode() != tempPoint.getEventCode() && x >= posicion2) {
                    return tempPoint;
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".getNextChangeEvent: ", e.getMessage());
        }
        return null;
    }

    /**
     * Opens the edit activity for the duty at that list position, using request code
     * REQUEST_EDIT_LOG_CODE. onActivityResult reloads the chart when the activity returns
     * RESULT_OK. A position outside duties is ignored.
     */
    @Override
    public void eventOnClickEditLog(int paramCodeIndexPoint) {
        try {
            Intent intent = new Intent(getActivity(), EditLogActivity.class);
            intent.putExtra("event", duties.get(paramCodeIndexPoint));
            startActivityForResult(intent, REQUEST_EDIT_LOG_CODE);
        } catch (IndexOutOfBoundsException e) {
        }
    }

    /**
     * Moves every point with this id to the given coordinates through updatePointLogbook. A null
     * or empty id does nothing.
     */
    @Override
    public void eventOnClickEditLog(String paramCodeIndexPoint, Coordinates coordinateX, View view, MotionEvent motionEvent1) {
        if (paramCodeIndexPoint != null && paramCodeIndexPoint.length() > 0) {
            updatePointLogbook(paramCodeIndexPoint, coordinateX);
        }
    }

    /**
     * Builds pointList and pointListFilter from duties as a step line. Each status gets a start
     * point at its event time, plus a corner point at the next status's x on the old row, so a
     * vertical jump joins the two rows. eventPrevious is the status carried in from before the
     * day, or null to assume OFF. The method appends to the lists without clearing them, so
     * callers clear them first. Any exception is swallowed and leaves the lists partly filled.
     */
    private void CreatePointListFromEvent(Event eventPrevious) {
        try {
            // Right end of the chart: now while the day is still running, otherwise the day's end.
            // For example, at 14:00 today the line stops at 14:00; on a past day it stops at
            // 23:59:59.
            long timestampCanvas = System.currentTimeMillis() / 1000L;
            if (endTimestamp < timestampCanvas)
                timestampCanvas = endTimestamp;
            if (duties != null && duties.size() > 0) {
                Event eventPreviousAux = eventPrevious;
                for (int i = 0; i < duties.size(); i++) {
                    Event event = duties.get(i);
                    // Checked before the code 0 skip, so every event, including a skipped one, can
                    // set the automatic driving mark.
                    if (!existAutomaticDriving)
                        existAutomaticDriving = EventBL.isEventDrivingAutomatic(event);

                    // Events with code 0 add no point. The continue also skips the assignment at
                    // the end of the loop, so eventPreviousAux still refers to the last non-zero
                    // event.
                    if (event.getEventCode() == 0)
                        continue;
                    PointLogbook pointLogbook = EventBL.CreatePointLogbookFromEvent(event, driver, activity,
                            startTimestamp, endTimestamp, withCanvas, withRow);
                    // First drawn event, or no previous event yet: the chart is opened from its
                    // left edge before this event's point is added.
                    if (i == 0 || eventPreviousAux == null) {
                        //todo LINEA RECTA ANTES DE UN CAMBIO DE STATUS
                        if (eventPrevious == null) {
                            //Primera linea de la grafica comienza en 0;
                            float x = 0;
                            // Nothing is known before the day, so an OFF segment runs from x 0 to
                            // the first event's x. It is added as two points on the middle of the
                            // OFF row, withRow / 2, followed by the event's own point.
                            Coordinates coordinates = new Coordinates(x, withRow / 2.0f);
                            PointLogbook point = new PointLogbook(activity, driver.getHosDriverId(), event.getHosCoDriverId());
                            point.setCoordinates(coordinates);
                            point.setMotionAction(MotionEvent.ACTION_DOWN);
                            point.setEventType(EventType.DUTY_STATUS.getCode());
                            point.setEventCode(1);
                            point.setEventOrigin(EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
                            point.setEventStatus(EventStatus.ACTIVE.ordinal());
                            point.setEventName("OFF");
                            point.setMiddleY(withRow / 2.0f);
                            point.setTimestamp(startTimestamp);
                            // Header id -1 marks a point with no saved event. FillEventTouched
                            // treats such a point as having no stored event to load.
                            point.setHosHeaderId(-1);
                            point.setIsMiddlePoint(true);

                            x = EventBL.GetXFromTimestamp(event.getTimestamp(), startTimestamp, withCanvas);
                            coordinates = new Coordinates(x, withRow / 2.0f);
                            PointLogbook point2 = new PointLogbook(activity, driver.getHosDriverId(), event.getHosCoDriverId());
                            point2.setCoordinates(coordinates);
                            point2.setMotionAction(MotionEvent.ACTION_DOWN);
                            point2.setEventType(EventType.DUTY_STATUS.getCode());
                            point2.setEventCode(1);
                            point2.setEventOrigin(EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
                            point2.setEventStatus(EventStatus.ACTIVE.ordinal());
                            point2.setEventName("OFF");
                            point2.setMiddleY(withRow / 2.0f);
                            point2.setTimestamp(event.getTimestamp());
                            point2.setIsMiddlePoint(true);

                            pointList.add(point);
                            pointList.add(point2);
                            pointList.add(pointLogbook);

                            pointListFilter.add(point);
                            pointListFilter.add(point2);
                            pointListFilter.add(pointLogbook);

                        } else {

                            // The status changed from the carried-in event, and this event lies
                            // inside the day. The old status runs from the left edge, with its
                            // timestamp pinned to startTimestamp, to a corner at this event's x on
                            // the old row. This event's point then starts the new row.
                            if ((event.getEventType() != eventPreviousAux.getEventType() || event.getEventCode() != eventPreviousAux.getEventCode())
                                    && event.getTimestamp() >= startTimestamp) {
                                PointLogbook auxPointLog = EventBL.CreatePointLogbookFromEvent(eventPreviousAux, driver, activity,
                                        startTimestamp, endTimestamp, withCanvas, withRow);
                                auxPointLog.setTimestamp(startTimestamp);
                                float x = EventBL.GetXFromTimestamp(event.getTimestamp(), startTimestamp, withCanvas);
                                Coordinates coordinates = new Coordinates(x, auxPointLog.getCoordinates().y);
                                PointLogbook point2 = new PointLogbook(activity, driver.getHosDriverId(), event.getHosCoDriverId());
                                point2.setCoordinates(coordinates);
                                point2.setMotionAction(MotionEvent.ACTION_DOWN);
                                point2.setEventType(auxPointLog.getEventType());
                                point2.setEventCode(auxPointLog.getEventCode());
                                point2.setEventOrigin(auxPointLog.getEventOrigin());
                                point2.setEventStatus(auxPointLog.getEventStatus());
                                point2.setEventName(auxPointLog.getEventName());
                                point2.setMiddleY(auxPointLog.getMiddleY());
                                point2.setTimestamp(event.getTimestamp());
                                point2.setIsMiddlePoint(true);
                                point2.setRemark(event.getRemark());
                                point2.setLocation(event.getLocation());
                                point2.setDurationTime(event.getDurationTime());

                                pointList.add(auxPointLog);
                                pointList.add(point2);
                                pointList.add(pointLogbook);

                                pointListFilter.add(auxPointLog);
                                pointListFilter.add(point2);
                                pointListFilter.add(pointLogbook);

                            } else if (event.getEventCode() == 1 && event.getTimestamp() >= startTimestamp) {
                                // Reached only when type and code match the carried-in event. For
                                // an OFF event (code 1), the point itself is moved to x 0 and
                                // startTimestamp, so the OFF line starts at the left edge.
                                float x = 0;
                                Coordinates coordinates = new Coordinates(x, pointLogbook.getCoordinates().y);
                                pointLogbook.setCoordinates(coordinates);
                                pointLogbook.setTimestamp(startTimestamp);

                                pointList.add(pointLogbook);

                                pointListFilter.add(pointLogbook);
                            } else if (event.getEventCode() == eventPreviousAux.getEventCode() && event.getTimestamp() >= startTimestamp) {
                                // Same status as the carried-in event but not OFF: the carried-in
                                // point at startTimestamp and this event's point are both added on
                                // the same row. An event earlier than startTimestamp matches none
                                // of these branches and adds no start point.
                                PointLogbook auxPointLog = EventBL.CreatePointLogbookFromEvent(eventPreviousAux, driver, activity,
                                        startTimestamp, endTimestamp, withCanvas, withRow);
                                auxPointLog.setTimestamp(startTimestamp);

                                pointList.add(auxPointLog);
                                pointList.add(pointLogbook);

                                pointListFilter.add(auxPointLog);
                                pointListFilter.add(pointLogbook);

                            }
                        }

                        // A single drawn event: a closing point at timestampCanvas on the event's
                        // row ends the line at now or at the day's end.
                        if (i == duties.size() - 1) {
                            //SI ESTA EN PUNTO DE INICIO ENTONCES AGREGAR PUNTO FINAL  EQUIVALENTE AL MOMENTO ACTUAL
                            float x = EventBL.GetXFromTimestamp(timestampCanvas, startTimestamp, withCanvas);
                            Coordinates coordinatesAux = new Coordinates(x, pointLogbook.getCoordinates().y);
                            PointLogbook logPointAux = new PointLogbook(activity, driver.getHosDriverId(), event.getHosCoDriverId());
                            logPointAux.setCoordinates(coordinatesAux);
                            logPointAux.setMotionAction(MotionEvent.ACTION_DOWN);
                            logPointAux.setEventType(pointLogbook.getEventType());
                            logPointAux.setEventCode(pointLogbook.getEventCode());
                            logPointAux.setEventOrigin(pointLogbook.getEventOrigin());
                            logPointAux.setEventStatus(pointLogbook.getEventStatus());
                            logPointAux.setEventName(pointLogbook.getEventName());
                            logPointAux.setMiddleY(pointLogbook.getMiddleY());
                            logPointAux.setTimestamp(timestampCanvas);
                            logPointAux.setIsMiddlePoint(true);
                            logPointAux.setRemark(pointLogbook.getRemark());
                            logPointAux.setLocation(pointLogbook.getLocation());
                            logPointAux.setDurationTime(pointLogbook.getDurationTime());

                            pointList.add(logPointAux);

                            pointListFilter.add(logPointAux);
                        }
                    } else if (i == (duties.size() - 1)) { //punto final
                        // Last of several events. If the status changed, a corner is added at this
                        // event's x but on the row of the last added point, so the old line ends
                        // exactly where the new one begins; it is marked with header id -1. The
                        // line is then closed at timestampCanvas.
                        if ((event.getEventType() != eventPreviousAux.getEventType() || event.getEventCode() != eventPreviousAux.getEventCode())
                                && event.getTimestamp() >= startTimestamp && pointListFilter.size() > 0) {
                            PointLogbook lastPoint = pointListFilter.get(pointListFilter.size() - 1);
                            PointLogbook point = new PointLogbook(activity, driver.getHosDriverId(), event.getHosCoDriverId());
                            point.setCoordinates(new Coordinates(pointLogbook.getCoordinates().x, lastPoint.getCoordinates().y));
                            point.setMotionAction(MotionEvent.ACTION_DOWN);
                            point.setEventType(lastPoint.getEventType());
                            point.setEventCode(lastPoint.getEventCode());
                            point.setEventOrigin(lastPoint.getEventOrigin());
                            point.setEventStatus(lastPoint.getEventStatus());
                            point.setEventName(lastPoint.getEventName());
                            point.setMiddleY(lastPoint.getMiddleY());
                            point.setTimestamp(pointLogbook.getTimestamp());
                            point.setIsMiddlePoint(true);
                            point.setHosHeaderId(-1);
                            point.setRemark(lastPoint.getRemark());
                            point.setLocation(lastPoint.getLocation());
                            point.setDurationTime(lastPoint.getDurationTime());

                            pointList.add(point);

                            pointListFilter.add(point);
                        }

                        float x = EventBL.GetXFromTimestamp(timestampCanvas, startTimestamp, withCanvas);
                        // The closing point is added only if timestampCanvas lies right of the
                        // event. For example, an event logged at the current minute gets no
                        // zero-length tail.
                        if (x > pointLogbook.getCoordinates().x) {
                            Coordinates coordinatesAux = new Coordinates(x, pointLogbook.getCoordinates().y);
                            PointLogbook logPointAux = new PointLogbook(activity, driver.getHosDriverId(), event.getHosCoDriverId());
                            logPointAux.setCoordinates(coordinatesAux);
                            logPointAux.setMotionAction(MotionEvent.ACTION_DOWN);
                            logPointAux.setEventType(pointLogbook.getEventType());
                            logPointAux.setEventCode(pointLogbook.getEventCode());
                            logPointAux.setEventOrigin(pointLogbook.getEventOrigin());
                            logPointAux.setEventStatus(pointLogbook.getEventStatus());
                            logPointAux.setEventName(pointLogbook.getEventName());
                            logPointAux.setMiddleY(pointLogbook.getMiddleY());
                            logPointAux.setTimestamp(timestampCanvas);
                            logPointAux.setIsMiddlePoint(true);
                            logPointAux.setRemark(pointLogbook.getRemark());
                            logPointAux.setLocation(pointLogbook.getLocation());
                            logPointAux.setDurationTime(pointLogbook.getDurationTime());

                            pointList.add(pointLogbook);
                            pointListFilter.add(pointLogbook);

                            pointList.add(logPointAux);
                            pointListFilter.add(logPointAux);
                        } else {
                            pointList.add(pointLogbook);

                            pointListFilter.add(pointLogbook);
                        }
                    } else {
                        // Event between the first and the last: a corner point on the previous row
                        // is added when the status changes, then the event's own point.
                        if ((event.getEventType() != eventPreviousAux.getEventType() || event.getEventCode() != eventPreviousAux.getEventCode())
                                && event.getTimestamp() >= startTimestamp && pointListFilter.size() > 0) {
                            PointLogbook lastPoint = pointListFilter.get(pointListFilter.size() - 1);
                            PointLogbook point2 = new PointLogbook(activity, driver.getHosDriverId(), event.getHosCoDriverId());
                            point2.setCoordinates(new Coordinates(pointLogbook.getCoordinates().x, lastPoint.getCoordinates().y));
                            point2.setMotionAction(MotionEvent.ACTION_DOWN);
                            point2.setEventType(lastPoint.getEventType());
                            point2.setEventCode(lastPoint.getEventCode());
                            point2.setEventOrigin(lastPoint.getEventOrigin());
                            point2.setEventStatus(lastPoint.getEventStatus());
                            point2.setEventName(lastPoint.getEventName());
                            point2.setMiddleY(lastPoint.getMiddleY());
                            point2.setTimestamp(pointLogbook.getTimestamp());
                            point2.setIsMiddlePoint(true);
                            point2.setRemark(lastPoint.getRemark());
                            point2.setLocation(lastPoint.getLocation());
                            point2.setDurationTime(lastPoint.getDurationTime());
                            // The corner keeps the previous point's driver id, because it belongs
                            // to the previous status.
                            point2.setHosDriverId(lastPoint.getHosDriverId());

                            pointList.add(point2);

                            pointListFilter.add(point2);
                        }

                        pointList.add(pointLogbook);

                        pointListFilter.add(pointLogbook);
                    }
                    // Remembered so the next event is compared with this one for a change of
                    // status.
                    eventPreviousAux = event;
                }
            } else {
                // No hay ningun evento creado
                if (eventPrevious == null) {
                    // No events in the day and nothing before it: the whole chart up to
                    // timestampCanvas is OFF, drawn as a left point and a right point on the OFF
                    // row.
                    Coordinates coordinates = new Coordinates(0, withRow / 2.0f);
                    PointLogbook logPoint = new PointLogbook(activity, driver.getHosDriverId(), hosCoDriverId);
                    logPoint.setCoordinates(coordinates);
                    logPoint.setMotionAction(MotionEvent.ACTION_DOWN);
                    logPoint.setEventType(EventType.DUTY_STATUS.getCode());
                    logPoint.setEventCode(1);
                    logPoint.setEventOrigin(EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
                    logPoint.setEventStatus(EventStatus.ACTIVE.ordinal());
                    logPoint.setEventName("OFF");
                    logPoint.setMiddleY(withRow / 2.0f);
                    logPoint.setTimestamp(startTimestamp);
                    logPoint.setHosHeaderId(-1);
                    logPoint.setIsMiddlePoint(true);
                    float x = EventBL.GetXFromTimestamp(timestampCanvas, startTimestamp, withCanvas);
                    Coordinates coordinatesAux = new Coordinates(x, withRow / 2.0f);
                    PointLogbook logPointAux = new PointLogbook(activity, driver.getHosDriverId(), hosCoDriverId);
                    logPointAux.setCoordinates(coordinatesAux);
                    logPointAux.setMotionAction(MotionEvent.ACTION_DOWN);
                    logPointAux.setEventType(EventType.DUTY_STATUS.getCode());
                    logPointAux.setEventCode(1);
                    logPointAux.setEventOrigin(EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
                    logPointAux.setEventStatus(EventStatus.ACTIVE.ordinal());
                    logPointAux.setEventName("OFF");
                    logPointAux.setMiddleY(withRow / 2.0f);
                    logPointAux.setTimestamp(timestampCanvas);
                    logPointAux.setIsMiddlePoint(true);

                    pointList.add(logPoint);
                    pointList.add(logPointAux);

                    pointListFilter.add(logPoint);
                    pointListFilter.add(logPointAux);
                } else {
                    // No events in the day but a status before it: that status runs from the left
                    // edge to timestampCanvas on its own row.
                    if (!existAutomaticDriving) {
                        if (EventBL.isEventDrivingAutomatic(eventPrevious))
                            existAutomaticDriving = true;
                    }

                    PointLogbook logPoint = EventBL.CreatePointLogbookFromEvent(eventPrevious, driver, activity,
                            startTimestamp, endTimestamp, withCanvas, withRow);
                    logPoint.setTimestamp(startTimestamp);
                    float x = EventBL.GetXFromTimestamp(timestampCanvas, startTimestamp, withCanvas);
                    Coordinates coordinatesAux = new Coordinates(x, logPoint.getCoordinates().y);
                    PointLogbook logPointAux = new PointLogbook(activity, driver.getHosDriverId(), hosCoDriverId);
                    logPointAux.setCoordinates(coordinatesAux);
                    logPointAux.setMotionAction(MotionEvent.ACTION_DOWN);
                    logPointAux.setEventType(logPoint.getEventType());
                    logPointAux.setEventCode(logPoint.getEventCode());
                    logPointAux.setEventOrigin(logPoint.getEventOrigin());
                    logPointAux.setEventStatus(logPoint.getEventStatus());
                    logPointAux.setEventName(logPoint.getEventName());
                    logPointAux.setMiddleY(logPoint.getMiddleY());
                    logPointAux.setTimestamp(timestampCanvas);
                    logPointAux.setIsMiddlePoint(true);
                    logPointAux.setRemark(logPoint.getRemark());
                    logPointAux.setLocation(logPoint.getLocation());
                    logPointAux.setDurationTime(logPoint.getDurationTime());

                    pointList.add(logPoint);
                    pointList.add(logPointAux);

                    pointListFilter.add(logPoint);
                    pointListFilter.add(logPointAux);

                }
            }
        } catch (Exception ex) {

        }

    }

    /**
     * Sets eventTouched from the touched point's header. It sets beforeTouched and nextTouched
     * from the points two steps away, which in the layout CreateFilterList builds are the start
     * points of the previous and next statuses (one step away is a corner). When no saved event
     * exists, the method uses the event before or after the day, then an event made from the
     * point, and finally an OFF event at the day's edge.
     */
    private void FillEventTouched() {
        try {
            // Reset first, so a point without a saved event leaves eventTouched null and the point
            // path of the edit is used.
            eventTouched = null;
            // isEventEdit is only set to true here; initDialogUI sets it back to false when no
            // event was found.
            if (pointLogbookTouched.getHosHeaderId() != -1) {
                isEventEdit = true;
                eventTouched = EventBL.GetEventByHeaderId(pointLogbookTouched.getHosHeaderId());
            }

            //beforeTouched
            if (beforeOfBeforePointLogbook != null && beforeOfBeforePointLogbook.getHosHeaderId() != -1) {
                beforeTouched = EventBL.GetEventByHeaderId(beforeOfBeforePointLogbook.getHosHeaderId());
            } else if (beforeOfStarDay != null) {
                beforeTouched = beforeOfStarDay;
            } else {
                if (beforeOfBeforePointLogbook != null && beforeOfBeforePointLogbook.getTimestamp() >= startTimestamp) {
                    //Sin evento guardado: tomar los datos del punto anterior
                    beforeTouched = new Event();
                    beforeTouched.setTimestamp(beforeOfBeforePointLogbook.getTimestamp());
                    beforeTouched.setNewDriverStatus(beforeOfBeforePointLogbook.getEventName());
                    beforeTouched.setEventType(beforeOfBeforePointLogbook.getEventType());
                    beforeTouched.setEventCode(beforeOfBeforePointLogbook.getEventCode());
                } else {
                    // Last fallback: an OFF duty status (type 1, code 1) at the day's start, so
                    // the later checks have a lower bound.
                    beforeTouched = new Event();
                    beforeTouched.setTimestamp(startTimestamp);
                    beforeTouched.setNewDriverStatus("OFF");
                    beforeTouched.setEventType(1);
                    beforeTouched.setEventCode(1);
                }
            }

            //nextTouched
            if (nextOfNextPointLogbook != null && nextOfNextPointLogbook.getHosHeaderId() != -1) {
                nextTouched = EventBL.GetEventByHeaderId(nextOfNextPointLogbook.getHosHeaderId());
            } else if (afterEndOfDay != null) {
                nextTouched = afterEndOfDay;
            } else {
                // Mirrors the before case. A point within the day supplies its own data; otherwise
                // an OFF event at endTimestamp bounds the interval.
                if (nextOfNextPointLogbook != null && nextOfNextPointLogbook.getTimestamp() <= endTimestamp) {
                    //Sin evento guardado: tomar los datos del punto siguiente
                    nextTouched = new Event();
                    nextTouched.setTimestamp(nextOfNextPointLogbook.getTimestamp());
                    nextTouched.setNewDriverStatus(nextOfNextPointLogbook.getEventName());
                    nextTouched.setEventType(nextOfNextPointLogbook.getEventType());
                    nextTouched.setEventCode(nextOfNextPointLogbook.getEventCode());
                } else {
                    nextTouched = new Event();
                    nextTouched.setTimestamp(endTimestamp);
                    nextTouched.setNewDriverStatus("OFF");
                    nextTouched.setEventType(1);
                    nextTouched.setEventCode(1);
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".FillEventTouched: ", e.getMessage());
        }
    }


    // endregion

    // region METHODS

    private void LoadImageForExemption() {
        // Picks the exemption label images by the ELD language. English is used when there is no
        // ELD or its language is en; an unlisted language leaves both images as they were.
        try {
            String lang = "en";
            ELD eld = MySingleton.getInstance().getEld();
            if (eld != null && !eld.getLanguage().equals("en")) {
                lang = eld.getLanguage();
            }
            switch (lang) {
                case "es":
                    exemptionVertical = BitmapFactory.decodeResource(getResources(), R.drawable.vertical_exemption_es);
                    exemptionHorizontal = BitmapFactory.decodeResource(getResources(), R.drawable.horizontal_exemption_es);
                    break;
                case "fr":
                    exemptionVertical = BitmapFactory.decodeResource(getResources(), R.drawable.vertical_exemption_fr);
                    exemptionHorizontal = BitmapFactory.decodeResource(getResources(), R.drawable.horizontal_exemption_fr);
                    break;
                case "pl":
                    exemptionVertical = BitmapFactory.decodeResource(getResources(), R.drawable.vertical_exemption_pl);
                    exemptionHorizontal = BitmapFactory.decodeResource(getResources(), R.drawable.horizontal_exemption_pl);
                    break;
                case "en":
                    exemptionVertical = BitmapFactory.decodeResource(getResources(), R.drawable.vertical_exemption_en);
                    exemptionHorizontal = BitmapFactory.decodeResource(getResources(), R.drawable.horizontal_exemption_en);
                    break;
                default:
                    // Unsupported language: images are left unchanged
                    break;
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".LoadImageForExemption: ", ex.getMessage());
        }
    }

    /**
     * Loads the day's exemption events and turns them into start and end pairs in
     * pointListExemption, then shows their joined remarks. An exemption start takes the next event
     * as its end, and a start with no later event ends at the current time. A clear that was not
     * taken as an end gets a start at the left edge. Any exception is swallowed.
     */
    private void FillExemptionList() {
        try {
            long nowTimestamp = System.currentTimeMillis() / 1000l;
            this.exemptionEvents = EventBL.GetExemptionsEventsByTimestamps(this.driver.getHosDriverId(), startTimestamp, endTimestamp);
            // Reads events from the beginning up to the second before the day. If the latest of
            // them is an exemption start, that exemption is still open at midnight and is put
            // first in the list.
            List<Event> exemptionEventList = EventBL.GetExemptionsEventsByTimestamps(this.driver.getHosDriverId(), 0, startTimestamp - 1);
            if (exemptionEventList != null && exemptionEventList.size() > 0) {
                Event lastEvent = exemptionEventList.get(exemptionEventList.size() - 1);
                if (lastEvent.getEventCode() == EventCode.EXEMPTION.getCode()) {
                    this.exemptionEvents.add(0, lastEvent);
                }
            }
            // Non-empty remarks are joined with ", "; for example, remarks A and B give "A, B".
            String remarks = "";
            for (int i = 0; i < this.exemptionEvents.size(); i++) {
                Event event = this.exemptionEvents.get(i);
                PointLogbook point = EventBL.CreatePointLogbookFromEvent(event, this.driver, this.activity, startTimestamp, endTimestamp, withCanvas, withRow);
                Event nextEvent = null;
                if (i < this.exemptionEvents.size() - 1 && event.getEventCode() == EventCode.EXEMPTION.getCode().intValue()) {
                    // An exemption start consumes the following event as its end
                    i++;
                    nextEvent = this.exemptionEvents.get(i);
                }
                // A clear inside the day with no opening event before it means the exemption began
                // on an earlier day. A begin point is made at startTimestamp so the band starts at
                // the left edge.
                if (event.getEventCode() == EventCode.EXEMPTION_CLEAR.getCode().intValue() && event.getTimestamp() > startTimestamp) {
                    Event beginExemption = (Event) event.clone();
                    beginExemption.setTimestamp(startTimestamp);
                    beginExemption.setEventCode(EventCode.EXEMPTION.getCode());
                    PointLogbook pointLogBegin = EventBL.CreatePointLogbookFromEvent(beginExemption, this.driver, this.activity, startTimestamp, endTimestamp, withCanvas, withRow);
                    pointListExemption.add(pointLogBegin);
                    pointListExemption.add(point);
                    if (event.getRemark() != null && event.getRemark().length() > 0) {
                        if (remarks.length() == 0) {
                            remarks = event.getRemark();
                        } else {
                            remarks = remarks + ", " + event.getRemark();
                        }
                    }
                } else {
                    // Start of an exemption: its point is added, followed by an end point built
                    // from nextEvent, or from a clear made for now, forming one pair.
                    if (event.getEventCode() == EventCode.EXEMPTION.getCode().intValue()) {
                        pointListExemption.add(point);
                        if (event.getRemark() != null && event.getRemark().length() > 0) {
                            if (remarks.length() == 0) {
                                remarks = event.getRemark();
                            } else {
                                remarks = remarks + ", " + event.getRemark();
                            }
                        }
                        // No end event exists, so a copy of the start moved to the current time
                        // and marked as a clear closes the band at now.
                        if (nextEvent == null) {
                            nextEvent = (Event) event.clone();
                            nextEvent.setTimestamp(nowTimestamp);
                            nextEvent.setEventCode(EventCode.EXEMPTION_CLEAR.getCode());
                        }
                        PointLogbook pointLogBegin = EventBL.CreatePointLogbookFromEvent(nextEvent, this.driver, this.activity, startTimestamp, endTimestamp, withCanvas, withRow);
                        pointListExemption.add(pointLogBegin);
                    }
                }
            }
            if (this.exemptionEvents.size() > 0) {
                exemptionEnable = true;
            }
            // The reason row is shown only when some remark was found; otherwise it is hidden and
            // emptied.
            if (remarks != null && remarks.length() > 0) {
                llExemptionReason.setVisibility(View.VISIBLE);
                tvExemptionReason.setText(remarks);
            } else {
                llExemptionReason.setVisibility(View.GONE);
                tvExemptionReason.setText("");
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Makes the drawn line start at the left edge after CreateFilterList has rebuilt it from
     * touches. Without an event before the day, a first point that is not OFF gets an OFF segment
     * in front of it, and a first OFF point is moved to x 0. With an event before the day, the
     * same is done using that event's status.
     */
    private void FillFakePoint() {
        try {
            if (pointListFilter.size() > 0) {
                PointLogbook firstPoint = pointListFilter.get(0);
                if (beforeOfStarDay == null) {
                    // For example, a first drawn point on the driving row at x 200 gets OFF points
                    // at x 0 and x 200 inserted at indexes 0 and 1.
                    if (firstPoint.getEventCode() != 1 && firstPoint.getCoordinates().x > 0) {
                        Coordinates newCoordinate = new Coordinates(0, withRow / 2);
                        PointLogbook offDuty = new PointLogbook(this.activity, this.driver.getHosDriverId(), this.hosCoDriverId);
                        offDuty.setCoordinates(newCoordinate);
                        offDuty.setMotionAction(MotionEvent.ACTION_DOWN);
                        offDuty.setEventType(EventType.DUTY_STATUS.getCode());
                        offDuty.setEventCode(1);
                        offDuty.setEventOrigin(EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
                        offDuty.setEventStatus(EventStatus.ACTIVE.ordinal());
                        offDuty.setEventName("OFF");
                        offDuty.setMiddleY(withRow / 2);
                        offDuty.setTimestamp(startTimestamp);

                        Coordinates coordinate2 = new Coordinates(firstPoint.getCoordinates().x, withRow / 2);
                        PointLogbook point2 = new PointLogbook(this.activity, this.driver.getHosDriverId(), this.hosCoDriverId);
                        point2.setCoordinates(coordinate2);
                        point2.setMotionAction(MotionEvent.ACTION_DOWN);
                        point2.setEventType(EventType.DUTY_STATUS.getCode());
                        point2.setEventCode(1);
                        point2.setEventOrigin(EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
                        point2.setEventStatus(EventStatus.ACTIVE.ordinal());
                        point2.setEventName("OFF");
                        point2.setMiddleY(withRow / 2);
                        point2.setTimestamp(firstPoint.getTimestamp());
                        point2.setIsMiddlePoint(true);

                        // Inserted at the head in this order, so the OFF start comes first and the
                        // corner second.
                        pointListFilter.add(0, offDuty);
                        pointListFilter.add(1, point2);
                    } else if (firstPoint.getEventCode() == 1 && firstPoint.getCoordinates().x > 0) {
                        Coordinates newCoordinate = new Coordinates(0, withRow / 2);
                        pointListFilter.get(0).setTimestamp(startTimestamp);
                        pointListFilter.get(0).setCoordinates(newCoordinate);
                    }
                } else {
                    // The carried-in status differs from the first drawn one, so its point at
                    // startTimestamp and a corner at the first point's x on its row are inserted
                    // in front.
                    if (firstPoint.getEventCode() != beforeOfStarDay.getEventCode() && firstPoint.getCoordinates().x > 0) {
                        PointLogbook beforePoint = EventBL.CreatePointLogbookFromEvent(beforeOfStarDay, this.driver, this.activity, startTimestamp, endTimestamp, withCanvas, withRow);
                        beforePoint.setTimestamp(startTimestamp);

                        Coordinates coordinate2 = new Coordinates(firstPoint.getCoordinates().x, beforePoint.getCoordinates().y);
                        PointLogbook point2 = new PointLogbook(this.activity, this.driver.getHosDriverId(), this.hosCoDriverId);
                        point2.setCoordinates(coordinate2);
                        point2.setMotionAction(MotionEvent.ACTION_DOWN);
                        point2.setEventType(beforePoint.getEventType());
                        point2.setEventCode(beforePoint.getEventCode());
                        point2.setEventOrigin(beforePoint.getEventOrigin());
                        point2.setEventStatus(beforePoint.getEventStatus());
                        point2.setEventName(beforePoint.getEventName());
                        point2.setMiddleY(beforePoint.getMiddleY());
                        point2.setTimestamp(firstPoint.getTimestamp());
                        point2.setIsMiddlePoint(true);
                        point2.setRemark(beforePoint.getRemark());
                        point2.setLocation(beforePoint.getLocation());
                        point2.setDurationTime(beforePoint.getDurationTime());

                        pointListFilter.add(0, beforePoint);
                        pointListFilter.add(1, point2);
                    } else if (firstPoint.getEventCode() == beforeOfStarDay.getEventCode() && firstPoint.getCoordinates().x > 0) {
                        // Same status as before the day: the first point is moved to x 0 and
                        // startTimestamp, with y set to withRow / 2.
                        Coordinates newCoordinate = new Coordinates(0, withRow / 2);
                        pointListFilter.get(0).setTimestamp(startTimestamp);
                        pointListFilter.get(0).setCoordinates(newCoordinate);
                    }
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".FillFakePoint: ", ex.getMessage());
        }
    }

    /**
     * Commits the drawn duties. Every stored event in the day is removed first; then each entry of
     * duties is completed by buildNewEventForDraw and added, so the day ends up holding only the
     * drawn events. An adjuster task then runs over the driver's cycle days, with this fragment as
     * its listener.
     */
    private void GenerateFinalsEvents() {
        try {
            List<Event> oldEvents = EventBL.GetEventsByTimestamps(this.driver.getHosDriverId(), startTimestamp, endTimestamp);
            for (Event event : oldEvents) {
                EventBL.RemoveEvent(event);
            }

            for (Event event : this.duties) {
                EventBL.buildNewEventForDraw(event, this.beforeOfStarDay, Utils.getGeoLocation(), "");
                EventBL.ConfirmAddEvent(event);
            }

            AdjusterTaskController adjuster = new AdjusterTaskController();
            adjuster.setListener(this);
            adjuster.execute(new AdjusterTaskParams(this.driver,
                    EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(this.driver.getHosDriverId()), this.driver.getRuleSet())));
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".GenerateFinalsEvents: ", ex.getMessage());
        }
    }

    /**
     * Finds the duty whose logbook point id matches idPoint. Duties with null additional data are
     * skipped, and null is returned when nothing matches.
     */
    private Event GetEventByIdPoint(String idPoint) {
        try {
            for (int i = 0; i < this.duties.size(); i++) {
                Event item = this.duties.get(i);
                if (item.getAdditionalData() != null) {
                    String idPointForEvent = item.getLogBookPointIdForEvent();
                    if (idPointForEvent.equals(idPoint)) {
                        return item;
                    }
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".GetEventByIdPoint: ", ex.getMessage());
        }
        return null;
    }

    /**
     * Linear search of pointListFilter by point id; returns the first match or null.
     */
    private PointLogbook GetLogbookPointById(String idPoint) {
        try {
            for (int i = 0; i < this.pointListFilter.size(); i++) {
                PointLogbook logbookPoint = this.pointListFilter.get(i);
                if (logbookPoint.getIdPoint().equals(idPoint)) {
                    return logbookPoint;
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".GetLogbookPointById: ", ex.getMessage());
        }
        return null;
    }

    /**
     * Resolves each given trailer through AssetBL by home base, number, VIN and plate, in order.
     * Null arguments are skipped, so the new list holds zero to three entries.
     */
    private void GetTrailersByFields(Asset tr1, Asset tr2, Asset tr3) {
        this.trailersSelected = new ArrayList<>();
        if (tr1 != null) {
            this.trailersSelected.add(AssetBL.GetAssetsByFields(tr1.getHosHomeBaseId(), tr1.getNumber(), tr1.getVin(), tr1.getPlate(), null));
        }
        if (tr2 != null) {
            this.trailersSelected.add(AssetBL.GetAssetsByFields(tr2.getHosHomeBaseId(), tr2.getNumber(), tr2.getVin(), tr2.getPlate(), null));
        }
        if (tr3 != null) {
            this.trailersSelected.add(AssetBL.GetAssetsByFields(tr3.getHosHomeBaseId(), tr3.getNumber(), tr3.getVin(), tr3.getPlate(), null));
        }
    }

    private void RemoveView() {
        try {
            // Removes all overlay icons from the chart while an edit mode is on; the LogbookView
            // at index 0 stays. The views are collected first and removed afterwards, because
            // removing inside the index loop would shift the remaining children.
            if (this.rlChart.getChildCount() > 1 && (this.moveAction || this.remarkAction || this.assignAction || this.removeAction)) {
                List<View> rlViewsRemove = new ArrayList<>();
                for (int i = 1; i < this.rlChart.getChildCount(); i++) {
                    rlViewsRemove.add(this.rlChart.getChildAt(i));
                }
                for (int r = 0; r < rlViewsRemove.size(); r++) {
                    this.rlChart.removeView(rlViewsRemove.get(r));
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".RemoveView: ", ex.getMessage());
        }
    }

    /**
     * Removes only the overlay icons whose content description equals idEvent, the point id each
     * icon was tagged with when it was added.
     */
    private void RemoveViewById(String idEvent) {
        try {
            if (this.rlChart.getChildCount() > 1 && (this.moveAction || this.remarkAction || this.assignAction || this.removeAction)) {
                List<View> rlViewsRemove = new ArrayList<>();
                for (int i = 1; i < this.rlChart.getChildCount(); i++) {
                    if (this.rlChart.getChildAt(i).getContentDescription().equals(idEvent)) {
                        rlViewsRemove.add(this.rlChart.getChildAt(i));
                    }
                }
                for (int r = 0; r < rlViewsRemove.size(); r++) {
                    this.rlChart.removeView(rlViewsRemove.get(r));
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".RemoveView: ", ex.getMessage());
        }
    }

    /**
     * Hides tagged overlay icons instead of removing them; untagged children stay visible.
     */
    private void RemoveViewFromCanvas() {
        try {
            if (this.rlChart.getChildCount() > 1 && (this.moveAction || this.remarkAction || this.assignAction || this.removeAction)) {
                List<View> rlViewsRemove = new ArrayList<>();
                for (int i = 1; i < this.rlChart.getChildCount(); i++) {
                    View view = this.rlChart.getChildAt(i);
                    if (view.getContentDescription() != null && view.getContentDescription().length() > 0) {
                        view.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".RemoveView: ", ex.getMessage());
        }
    }

    private void ResetActions() {
        this.drawAction = false;
        this.moveAction = false;
        this.remarkAction = false;
        this.removeAction = false;
        this.assignAction = false;
    }

    /**
     * Undoes a move. The touched point and its direct neighbours are put back from the ACTION_DOWN
     * clones, and the icon is placed 12 pixels up and left of the old coordinates, the same offset
     * used when icons are added. Outside move mode this does nothing.
     */
    private void RestoreOldValuesOfPoint(View view) {
        try {
            if (this.moveAction) {
                if (oldPointLogbook != null) {
                    this.pointListFilter.set(this.indexTouched, this.oldPointLogbook);
                    float x = this.oldPointLogbook.getCoordinates().x;
                    float y = this.oldPointLogbook.getCoordinates().y;
                    view.setX(x - 12);
                    view.setY(y - 12);
                }
                // The index checks keep indexTouched - 1 and indexTouched + 1 inside
                // pointListFilter.
                if (this.oldBeforePointLogbook != null && this.indexTouched - 1 >= 0) {
                    this.pointListFilter.set(this.indexTouched - 1, this.oldBeforePointLogbook);
                }
                if (this.oldNextPointLogbook != null && this.indexTouched + 1 < this.pointListFilter.size()) {
                    this.pointListFilter.set(this.indexTouched + 1, this.oldNextPointLogbook);
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".RestoreOldValuesOfPoint: ", ex.getMessage());
        }
    }

    /**
     * Asks for a reason before assigning the touched saved event to the co-driver. Nothing is
     * shown when the touched point has no saved event.
     */
    private void ShowAssignLogs() {
        try {
            if (eventTouched != null) {
                final Context activity = this.activity;
                final Driver coDriver = DriverBL.GetCoDriver(eventTouched);
                LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View promptsView = li.inflate(R.layout.custom_remark, null, false);
                final EditText etTextAreaReason = promptsView.findViewById(R.id.etReasonTextArea);
                if (MySingleton.getInstance().isNightModeEnabled()) {
                    etTextAreaReason.setBackgroundColor(Color.TRANSPARENT);
                }
                etTextAreaReason.setText(this.eventTouched.getRemark());
                etTextAreaReason.setSelection(etTextAreaReason.getText().length());
                // The title names the co-driver by last name, then first name, when a first name
                // is present; otherwise it uses the generic title.
                String title = (coDriver.getFirstName() != null && coDriver.getFirstName().length() > 0) ? String.format(activity.getString(R.string.title_assing_log), coDriver.getLastName(), coDriver.getFirstName()) : String.format(activity.getString(R.string.title_assing_log_2));
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                builder.setTitle(title);
                builder.setMessage(activity.getString(R.string.text_assign_log_content));
                builder.setCancelable(false);
                builder.setView(promptsView);
                builder.setPositiveButton(activity.getString(R.string.ok), null);
                builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                final androidx.appcompat.app.AlertDialog assignDialog = builder.show();
                // The positive button keeps the dialog open until the reason is valid.
                assignDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String reason = etTextAreaReason.getText().toString().trim();
                        // The reason must be 4 to 60 characters after trimming. For example, "abc"
                        // is refused and the dialog stays open with an error on the field.
                        if (reason.length() >= 4 && reason.length() <= 60) {
                            EventBL.AssignEventToCoDriver(indexTouched, eventTouched, driver, coDriver, reason);
                            assignDialog.dismiss();
                        } else {
                            etTextAreaReason.setError(activity.getString(R.string.remark_validation));
                        }
                    }
                });
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowAssignLogs: ", ex.getMessage());
        }
    }

    /**
     * On OK, writes the drawn duties through GenerateFinalsEvents, clears the overlay icons, edit
     * modes and touch state, and lets the view pager page again. Cancel leaves everything as
     * drawn.
     */
    private void ShowConfirmChangesDialog(final View view) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setTitle(getString(R.string.confirm_changes));
            builder.setMessage(getString(R.string.text_save_change_in_logs));
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Saving comes first, and clearing the icons and modes afterwards leaves the
                    // chart ready for the reloaded data.
                    GenerateFinalsEvents();
                    RemoveView();
                    ResetActions();
                    downX = 0;
                    downY = 0;
                    upX = 0;
                    upY = 0;
                    existChange = false;
                    loadData = false;
                    activity.getmViewPager().setPagingEnabled(true);
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowConfirmChangesDialog: ", ex.getMessage());
        }
    }


    /**
     * Lower bound shown in the location validation message
     */
    private static final int MIN_NUMBER_OF_MINUTES = 5;
    /**
     * Upper bound shown in the location validation message
     */
    private static final int MAX_NUMBER_OF_MINUTES = 60;
    /**
     * Builds and shows the edit dialog on the UI thread. initDialogUI fills the fields from the
     * touched point and its neighbours, so pointLogbookTouched and the neighbour fields must be
     * set before this call.
     */
    private void ShowEditView() {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View vista = inflater.inflate(R.layout.custom_edit_log, null, false);
                    initDialogUI(vista);
                    alertDialogEdit = new AlertDialog.Builder(activity)
                            .setView(vista)
                            .setTitle(getString(R.string.edit_log_title))
                            .setCancelable(false)
                            .create();
                    alertDialogEdit.getWindow().setWindowAnimations(R.style.DialogAnimationUp);
                    alertDialogEdit.show();
                    // initDialogUI also moves focus to the elapsed time label, away from the text
                    // fields.
                    alertDialogEdit.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
            });
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowEditView: ", ex.getMessage());
        }

    }

    /**
     * Confirms deletion of the touched point. A saved event is removed through EventBL and the
     * adjuster is run. Without a saved event, the matching entry in duties is removed locally
     * along with its points and overlay icons, and the neighbouring statuses are joined.
     */
    private void ShowRemoveDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(getString(R.string.delete_log));
            builder.setMessage(getString(R.string.delete_log_content));
            builder.setCancelable(false);
            builder.setPositiveButton(
                    getString(R.string.delete),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (eventTouched != null) {
                                try {
                                    // RemoveEvent returns false when it refuses the removal; that
                                    // case is reported with the automatic driving message.
                                    if (EventBL.RemoveEvent(eventTouched)) {

                                        AdjusterTaskController controller = new AdjusterTaskController();
                                        controller.setListener(LogBookNewFragment.this);
                                        controller.execute(new AdjusterTaskParams(driver, EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(driver.getHosDriverId()), driver.getRuleSet())));
                                    } else {
                                        Toast.makeText(activity, getString(R.string.text_validate_driving_automatic), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (IndexOutOfBoundsException exception) {
                                }
                            } else {
                                if (pointLogbookTouched != null) {
                                    // Looks the event up by the touched point's id, because
                                    // FillEventTouched only searched by header id.
                                    eventTouched = GetEventByIdPoint(pointLogbookTouched.getIdPoint());
                                    if (eventTouched != null) {
                                        //Remove Before point logbook before, after point
                                        //previously validate next duty have the same status
                                        //if not this, modify coordinates of before point logbook
                                        int index = duties.indexOf(eventTouched);
                                        //Get before event and next event
                                        Event beforeEvent = null;
                                        if (index - 1 >= 0) {
                                            beforeEvent = duties.get(index - 1);
                                        }
                                        Event nextEvent = null;
                                        if (index + 1 < duties.size()) {
                                            nextEvent = duties.get(index + 1);
                                        }
                                        //Validate Status of before duty to compare with next duty
                                        String beforeStatus = "OFF";
                                        if (beforeEvent != null)
                                            beforeStatus = EventBL.GetNewDutyStatus(beforeEvent);

                                        //Compare statuses
                                        if (nextEvent != null) {
                                            // The previous and next statuses match, for example
                                            // OFF, D, OFF. Removing D would leave two OFF
                                            // stretches, so the next event and its start point are
                                            // removed too, together with the corner before the
                                            // touched point, and the OFF line runs on.
                                            if (EventBL.GetNewDutyStatus(nextEvent).equals(beforeStatus)) {
                                                //Next duty has the same status of before event
                                                //Must remove this point in the middle and also remove next point.
                                                RemoveViewById(nextEvent.getLogBookPointIdForEvent());

                                                //Remove this event on list
                                                duties.remove(nextEvent);
                                                //Get nextOfNextPointLogbook and remove
                                                nextOfNextPointLogbook = GetLogbookPointById(nextEvent.getLogBookPointIdForEvent());
                                                if (nextOfNextPointLogbook != null) {
                                                    RemoveViewById(nextOfNextPointLogbook.getIdPoint());
                                                    pointListFilter.remove(nextOfNextPointLogbook);

                                                    //Remove nextEvent
                                                    duties.remove(nextEvent);

                                                    //Remove also before point
                                                    RemoveViewById(beforePointLogbook.getIdPoint());
                                                    pointListFilter.remove(beforePointLogbook);
                                                }

                                            } else {
                                                //If next event have a different status of before point
                                                //Adjust Coordinates of before point
                                                if (beforePointLogbook != null && nextPointLogbook != null) {
                                                    // The statuses on the two sides differ: the corner
                                                    // before the touched point moves to the next point's
                                                    // x and takes the matching timestamp, so the
                                                    // previous status now runs up to the next one.
                                                    int beforeIndex = pointListFilter.indexOf(beforePointLogbook);
                                                    //Move before point to the x of the next point
                                                    Coordinates coordinatesBefore = new Coordinates();
                                                    coordinatesBefore.set(nextPointLogbook.getCoordinates().x, beforePointLogbook.getCoordinates().y);
                                                    beforePointLogbook.setCoordinates(coordinatesBefore);
                                                    //Get Timestamp from x after
                                                    long timestamp = GetTimestampFromX(coordinatesBefore.x,startTimestamp, endTimestamp, driver.getTimeZone());
                                                    beforePointLogbook.setTimestamp(timestamp);
                                                    //Modify point in list
                                                    pointListFilter.set(beforeIndex, beforePointLogbook);
                                                }
                                            }
                                        }
                                        //Remove next point logbook
                                        if (nextPointLogbook != null) {
                                            // In both cases the corner after the touched point and
                                            // the touched point itself are removed with their
                                            // icons, and the event is dropped from duties.
                                            RemoveViewById(nextPointLogbook.getIdPoint());
                                            pointListFilter.remove(nextPointLogbook);
                                        }
                                        //REmove point touched
                                        RemoveViewById(pointLogbookTouched.getIdPoint());
                                        pointListFilter.remove(pointLogbookTouched);
                                        //Remove event
                                        duties.remove(eventTouched);
                                    } else {
                                        Toast.makeText(activity, getString(R.string.text_validate_driving_automatic), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                    });
            builder.setNegativeButton(
                    getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            builder.show();
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowRemoveDialog: ", ex.getMessage());
        }
    }

    /**
     * Moves the touched point and adjusts its neighbours; on release, validates the new position
     * and opens the edit view or a wrong position dialog.
     */
    private void UpdatePointInNewPosition(Coordinates coordinates, View view, int motionAction, boolean skipValidation) {
        try {
            // The touch height is replaced by getNewMiddleY for the current row height. The icon
            // is drawn 12 pixels up and left of the point, the offset used for every icon.
            float newMiddleY = pointLogbookTouched.getNewMiddleY(withRow, coordinates.y);
            view.setX(coordinates.x - 12.0F);
            view.setY(newMiddleY - 12.0F);
            coordinates.set(coordinates.x, newMiddleY);
            // Time at the new x within the day, from GetTimestampFromX. It is used for the touched
            // point and for any neighbour moved sideways.
            long timestamp = GetTimestampFromX(coordinates.x, startTimestamp, endTimestamp, driver.getTimeZone());
            //Adjust before point
            if (beforePointLogbook != null && beforePointLogbook.getCoordinates().y != coordinates.y) {
                // The previous corner is adjusted only when it lies on a different row from the
                // new position.
                Coordinates coordinatesBefore = beforePointLogbook.getCoordinates();
                // A corner of another status, or one with the same code but another type, follows
                // the new x, so the vertical jump stays under the dragged point.
                if (coordinates.x != coordinatesBefore.x && (beforePointLogbook.getEventCode() != pointLogbookTouched.getEventCode()
                        || beforePointLogbook.getEventCode() == pointLogbookTouched.getEventCode()
                        && beforePointLogbook.getEventType() != pointLogbookTouched.getEventType())) {
                    coordinatesBefore.set(coordinates.x, coordinatesBefore.y);
                    beforePointLogbook.setCoordinates(coordinatesBefore);
                    beforePointLogbook.setTimestamp(timestamp);
                }
                // A neighbour with the same status is moved onto the new row. If the point before
                // it also has that status, the neighbour keeps that point's row middle, so the
                // stretch stays level.
                if (coordinates.y != coordinatesBefore.y && beforePointLogbook.getEventCode() == pointLogbookTouched.getEventCode()) {
                    float middleY;
                    if (beforeOfBeforePointLogbook != null
                            && beforeOfBeforePointLogbook.getEventCode() == beforePointLogbook.getEventCode()
                            && beforePointLogbook.getEventCode() == pointLogbookTouched.getEventCode()) {
                        middleY = beforeOfBeforePointLogbook.getMiddleY();
                    } else {
                        middleY = coordinates.y;
                    }
                    coordinatesBefore.set(coordinatesBefore.x, middleY);
                    beforePointLogbook.setCoordinates(coordinatesBefore);
                    beforePointLogbook.setEventInformation(withCanvas, highCanvas, withRow, withColumn, beforePointLogbook.getEventType());
                }
                updatePositionView(beforePointLogbook);
                // beforePointLogbook is only set when indexTouched is above 0, so indexTouched - 1
                // is a valid index here.
                pointListFilter.set(indexTouched - 1, beforePointLogbook);
            }
            //Adjust next point
            if (nextPointLogbook != null) {
                // The next corner is handled the same way, but unlike the previous corner it is
                // adjusted whether or not its row differs, and it takes the new row directly.
                Coordinates coordinatesNext = nextPointLogbook.getCoordinates();
                if (coordinates.x != coordinatesNext.x && (nextPointLogbook.getEventCode() != pointLogbookTouched.getEventCode()
                        || nextPointLogbook.getEventCode() == pointLogbookTouched.getEventCode()
                        && nextPointLogbook.getEventType() != pointLogbookTouched.getEventType())) {
                    coordinatesNext.set(coordinates.x, coordinatesNext.y);
                    nextPointLogbook.setCoordinates(coordinatesNext);
                    nextPointLogbook.setTimestamp(timestamp);
                }
                if (coordinates.y != coordinatesNext.y && nextPointLogbook.getEventCode() == pointLogbookTouched.getEventCode()) {
                    coordinatesNext.set(coordinatesNext.x, coordinates.y);
                    nextPointLogbook.setCoordinates(coordinatesNext);
                    nextPointLogbook.setEventInformation(withCanvas, highCanvas, withRow, withColumn, nextPointLogbook.getEventType());
                }
                updatePositionView(nextPointLogbook);
                pointListFilter.set(indexTouched + 1, nextPointLogbook);
            }
            //Update touched point and its event
            Event event = findEventForPointLogbook(pointLogbookTouched);
            // The duty is looked up before the touched point gets its new timestamp, because
            // findEventForPointLogbook matches on timestamp, code, type and status and would miss
            // the event afterwards.
            int eventIndex;
            if (event != null) {
                eventIndex = duties.indexOf(event);
            } else {
                eventIndex = -1;
            }
            pointLogbookTouched.setCoordinates(coordinates);
            pointLogbookTouched.setMotionAction(motionEvent.getAction());
            pointLogbookTouched.setEventInformation(withCanvas, highCanvas, withRow, withColumn, pointLogbookTouched.getEventType());
            pointLogbookTouched.setTimestamp(timestamp);
            pointListFilter.set(indexTouched, pointLogbookTouched);
            // The matching duty is replaced by a new event built from the moved point, so duties
            // follows the drag.
            if (eventIndex != -1) {
                Event newEvent = CreateEventFromPointLogbook(pointLogbookTouched);
                duties.set(eventIndex, newEvent);
            }
            // Validation runs only when the finger is lifted and the caller did not ask to skip
            // it. validatePointLogbook asks to skip because it has already checked the position.
            if (motionAction == MotionEvent.ACTION_UP && !skipValidation) {
                if (pointLogbookTouched != null) {
                    long now = System.currentTimeMillis() / 1000L;
                    //Points may not be placed after the current time
                    float maxX = withCanvas;
                    // For today the limit is the x of the current time; for example, at 12:00 on a
                    // 1200 pixel wide canvas the limit is 600.
                    if (endTimestamp > now) {
                        maxX = EventBL.GetXFromTimestamp(now, startTimestamp, withCanvas);
                    }
                    String title;
                    String message;
                    if (EventBL.ValidateEventInsideExemptionMode(timestamp, exemptionEvents)) {
                        title = getString(R.string.text_title_wrong_position);
                        message = getString(R.string.error_date_inside_exemption_mode);
                    } else {
                        // The position is accepted when the new x is right of the previous status
                        // start, not left of the previous corner, left of the next corner and not
                        // past maxX. For example, with those points at 100, 150 and 300 and maxX
                        // at 600, x 200 opens the edit dialog and x 300 does not.
                        if ((beforeOfBeforePointLogbook == null || !(pointLogbookTouched.getCoordinates().x <= beforeOfBeforePointLogbook.getCoordinates().x))
                                && (beforePointLogbook == null || !(pointLogbookTouched.getCoordinates().x < beforePointLogbook.getCoordinates().x))
                                && (nextPointLogbook == null || !(pointLogbookTouched.getCoordinates().x >= nextPointLogbook.getCoordinates().x))
                                && !(pointLogbookTouched.getCoordinates().x > maxX)) {
                            ShowEditView();
                            return;
                        }
                        // A position past now gets the invalid date message; any other rejection
                        // gets the general wrong position message.
                        if (pointLogbookTouched.getCoordinates().x > maxX) {
                            title = getString(R.string.text_title_wrong_position);
                            message = getString(R.string.error_not_valid_date);
                        } else {
                            title = getString(R.string.text_title_wrong_position);
                            message = getString(R.string.text_message_wrong_position);
                        }
                    }
                    ShowWrongPositionDialog(view, title, message);
                } else {
                    Toast.makeText(activity, getString(R.string.text_message_wrong_position), Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdatePointInNewPosition: ", ex.getMessage());
        }
    }

    /**
     * Saves an edit of a saved event, disabling the old event first. A status or date change goes
     * through EventBL.confirmUpdateEvent with the neighbours and then runs the adjuster. Otherwise
     * the event is added as a new one and queued for transfer, and if an event was touched the
     * chart reloads on the next draw.
     */
    private void confirmUpdateEvent(Event event) {
        EventBL.disableEvent(eventTouched);
        if (isStatusUpdated || isDateUpdated) {
            EventBL.confirmUpdateEvent(event, eventTouched, nextTouched, beforeTouched, isStatusUpdated, isLocationUpdated);
            AdjusterTaskController controller = new AdjusterTaskController();
            controller.setListener(this);
            controller.execute(new AdjusterTaskParams(driver, EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(driver.getHosDriverId()), driver.getRuleSet())));
        } else {
            // Geolocation  or Manual Odometer was updated
            EventBL.AddEvent(event);
            // Queue the event for transfer
            EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(), null);
            // initCollection drops the lists, and setting loadData to false makes the next onDraw
            // rebuild them from storage.
            if (eventTouched != null) {
                initCollection();
                loadData = false;
            }
        }
    }

    /**
     * Create Event
     *
     * @param event event to create
     */
    private void createEvent(Event event) {
        // A new driving event is confirmed first, with its duration from its time to the next
        // stored header, or the current driving text when no header follows. OK adds the event and
        // Cancel restores the dragged point. Other statuses are added at once.
        if ("D".equals(EventBL.GetNewDutyStatus(event))) {
            String diference = getString(R.string.current_status_driving);
            Header after = EventBL.GetAfter(driver.getHosDriverId(), event.getTimestamp());
            if (after != null) {
                diference = Utils.FormatDateToString(event.getTimestamp(), after.getTimestamp(), "h ", "m");
            }
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
            builder.setTitle(getString(R.string.create_driving_title));
            builder.setMessage(getString(R.string.create_driving_message) + " " + diference);
            builder.setCancelable(false);
            builder.setPositiveButton(
                    getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            confirmAddEvent(event);
                        }
                    });
            builder.setNegativeButton(
                    getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            //Back to old coordinates into touched view
                            RestoreOldValuesOfPoint(viewTouched);
                            dialog.cancel();
                        }
                    });
            builder.show();
        } else {
            confirmAddEvent(event);
        }

    }

    /**
     * Stores the event and runs the adjuster over the driver's cycle days, with this fragment as
     * its listener.
     */
    private void confirmAddEvent(Event event) {
        EventBL.ConfirmAddEvent(event);
        AdjusterTaskController controller = new AdjusterTaskController();
        controller.setListener(this);
        controller.execute(new AdjusterTaskParams(driver, EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(driver.getHosDriverId()), driver.getRuleSet())));
    }

    /**
     * Builds an event from the dialog fields and saves it once it passes the checks. The odometer
     * is read from the field, tractor and trailers are applied, and then validateEvent and
     * EditLogController.checkFromApp decide. A result of 200 creates or updates; each listed error
     * code restores the dragged point and shows a message; any other result does nothing.
     */
    private void addEvent() {
        Event event = EventBL.buildNewEvent(eventTouched, beforeTouched, startCalendar.getTimeInMillis() / 1000, String.valueOf(statusesSpinner.getSelectedItem()), isLocationUpdated, isDateUpdated, etLocation.getText().toString(), etTextAreaReason.getText().toString());
        // The event stores its additional data as JSON, so Gson parses it, the manual odometer
        // flag is set to 1, and the JSON is written back.
        EventAdditionalData eventAdditionalData = new Gson().fromJson(event.getAdditionalData(), EventAdditionalData.class);
        eventAdditionalData.setIsManualOdometer(1);
        event.setAdditionalData(new Gson().toJson(eventAdditionalData));
        // Empty text, "." or "," are rejected before parseDouble is called.
        if (etOdometer.getText().toString().isEmpty() || etOdometer.getText().toString().equals(".") || etOdometer.getText().toString().equals(",")) {
            Toast.makeText(activity, getString(R.string.error_odometer_cant_be_zero_or_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        // Unit code 2 means the entry is in kilometres and is converted to miles for storage. For
        // example, 100 typed with code 2 is stored as ConvertKmToMiles(100); with any other code
        // it is stored as 100.
        double odometer = (driver != null && driver.getDistanceUnitCode() == 2) ? Utils.ConvertKmToMiles(Double.parseDouble(etOdometer.getText().toString())) : Double.parseDouble(etOdometer.getText().toString());
        event.setVehicleMiles(odometer);
        EventBL.UpdateEventTractorAndTrailers(event, tractorSelected, trailersSelected, driver);
        if (validateEvent(startCalendar.getTimeInMillis() / 1000)) {
            // 0 when creating, because there is no original time to compare with.
            long originalTimestamp = eventTouched != null ? eventTouched.getTimestamp() : 0;
            final int eventResult = EditLogController.checkFromApp(event, originalTimestamp, driver);
            switch (eventResult) {
                case 502:
                case 503:
                    RestoreOldValuesOfPoint(viewTouched);
                    Toast.makeText(activity, getString(R.string.error_not_valid_status), Toast.LENGTH_SHORT).show();
                    break;
                case 504:
                    RestoreOldValuesOfPoint(viewTouched);
                    // 504 puts the error on the location field, and 505 puts it on the remark
                    // field; both also show it as a toast.
                    etLocation.setError(getString(R.string.field_between, MIN_NUMBER_OF_MINUTES, MAX_NUMBER_OF_MINUTES));
                    Toast.makeText(activity, getString(R.string.field_between, MIN_NUMBER_OF_MINUTES, MAX_NUMBER_OF_MINUTES), Toast.LENGTH_SHORT).show();
                    break;
                case 505:
                    RestoreOldValuesOfPoint(viewTouched);
                    etTextAreaReason.setError(getString(R.string.remark_validation));
                    Toast.makeText(activity, getString(R.string.remark_validation), Toast.LENGTH_SHORT).show();
                    break;
                case 506:
                    RestoreOldValuesOfPoint(viewTouched);
                    Toast.makeText(activity, getString(R.string.error_not_valid_date), Toast.LENGTH_SHORT).show();
                    break;
                case 507:
                    RestoreOldValuesOfPoint(viewTouched);
                    Toast.makeText(activity, getString(R.string.error_date_inside_exemption_mode), Toast.LENGTH_SHORT).show();
                    break;
                case 200:
                    // A null eventTouched means the touched point had no saved event, so a new
                    // event is created rather than updated.
                    if(eventTouched==null)
                        createEvent(event);
                    else
                        updateEvent(event);
                    break;
            }


        }
    }

    /**
     * Replaces the five lists with new empty ones. refreshDataCollection later passes the new
     * duties to the list adapter through setDataNotify.
     */
    private void initCollection() {
        duties = new ArrayList<>();
        pointList = new ArrayList<>();
        pointListFilter = new ArrayList<>();
        exemptionEvents = new ArrayList<>();
        pointListExemption = new ArrayList<>();
    }


    /**
     * Fills the status spinner with ON, OFF, SB, PS, YM, PU and D, plus ON-WT for the asphalt,
     * oversized and oilfield rule sets. The selection starts at the touched event's status. While
     * moving, or when there is no event, it uses the touched point's name, and it starts at ON
     * when nothing was touched.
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
        if (Utils.isAsphalt(this.driver.getRuleSet()) || Utils.isOversized(this.driver.getRuleSet()) || Utils.isOilfield(this.driver.getRuleSet()) || Utils.isOilfieldCanada(this.driver.getRuleSet()))
            statusList.add("ON-WT");

        ArrayAdapter<String> statusesDataAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, statusList);
        statusesDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        statusesSpinner.setAdapter(statusesDataAdapter);

        if (eventTouched != null && !moveAction)
            statusesSpinner.setSelection(statusList.indexOf(EventBL.GetNewDutyStatus(eventTouched)));
        else
        {
            if (pointLogbookTouched == null)
                statusesSpinner.setSelection(0);
            else
                statusesSpinner.setSelection(statusList.indexOf(pointLogbookTouched.getEventName()));
        }

        // Choosing ON-WT puts the waiting time text in front of the remark. For example, remark
        // "Dock 4" becomes the waiting text, a comma and "Dock 4". A remark that already contains
        // the text is left alone, and other statuses keep the remark as typed.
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
     * Handles the confirm button for a point with no saved event; the four change flags come from
     * EditPointLogbookController. A new time must lie strictly between the previous and next
     * status starts; for example, with those at 08:00 and 10:00, both 08:00 and 10:00 are refused.
     * Accepted changes go to validatePointLogbook; otherwise the point is restored and a toast
     * explains why.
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
                RestoreOldValuesOfPoint(viewTouched);
                Toast.makeText(activity, getString(R.string.date_time_wrong), Toast.LENGTH_SHORT).show();
            }
        } else {
            RestoreOldValuesOfPoint(viewTouched);
            Toast.makeText(activity, getString(R.string.event_no_edited), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both search icons open a picker after showing a loading dialog, which onActivityResult
     * hides.
     */
    private void createSearchAsset() {
        ivSearchTractor.setOnClickListener(view -> onTractorSearchClick(view));
        ivSearchTrailers.setOnClickListener(view -> onTrailerSearchClick(view));
    }


    /**
     * Handles the confirm button for a saved event; each change flag comes from EditLogController,
     * and tractor and trailers are compared only when some are selected. If nothing changed, the
     * point is restored and a no-edit toast is shown. With a date change, the new time must be
     * after beforeTouched and before nextTouched.
     */
    private void editEvent(String location, String status, long timestamp, String remark) {
        isLocationUpdated = EditLogController.isLocationUpdated(this.eventTouched, location);
        isStatusUpdated = EditLogController.isStatusUpdated(this.eventTouched, status);
        isDateUpdated = EditLogController.isDateUpdated(this.eventTouched, timestamp);
        boolean remarkUpdated = EditLogController.isRemarkUpdated(this.eventTouched, remark);
        // An empty or non-numeric odometer field makes parseDouble throw NumberFormatException,
        // which is reported as an invalid odometer.
        try {
            isOdometerUpdated = EditLogController.isOdometerUpdated(this.eventTouched, Double.parseDouble(etOdometer.getText().toString()));
        } catch (NumberFormatException e) {
            Toast.makeText(this.activity, getString(R.string.error_odometer_cant_be_zero_or_empty), Toast.LENGTH_SHORT).show();
            return;
        }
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
     * Matches a duty to a point by timestamp, event code, type and status, returning the first
     * match. Two duties equal in all four cannot be told apart.
     */
    private Event findEventForPointLogbook(PointLogbook pointLogbook) {
        for (Event event : this.duties) {
            if (event.getTimestamp() == pointLogbook.getTimestamp() && event.getEventCode() == pointLogbook.getEventCode() && event.getEventType() == pointLogbook.getEventType() && event.getEventStatus() == pointLogbook.getEventStatus()) {
                return event;
            }
        }
        return null;
    }
    /**
     * Returns the first point in pointListFilter with this id, or null.
     */
    private PointLogbook findPointLogbook(String eventkey, Coordinates coordinates) {
        for (PointLogbook pointLogbook : this.pointListFilter) {
            if (pointLogbook.getIdPoint().equals(eventkey)) {
                return pointLogbook;
            }
        }
        return null;
    }

    /**
     * Same id search as GetLogbookPointById, with exceptions reported and null returned.
     */
    private PointLogbook getPointLogbookById(String idPoint) {

        try{
            for (int i = 0; i < this.pointListFilter.size(); i++) {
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

    /**
     * Binds the edit dialog's views and fills them from the touched point. FillEventTouched runs
     * first, because everything after it reads eventTouched, beforeTouched and nextTouched.
     * startCalendar is set before updateOdometer, which reads it, and the buttons, spinner and
     * time picker are wired last.
     */
    private void initDialogUI(final View currentView) {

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

            // Unit code 1 shows miles; any other code shows kilometres.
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
            FillEventTouched();
            long eventFromTime = pointLogbookTouched.getTimestamp();

            // isEventEdit may still be true from an earlier point, so it is cleared when no event
            // was found.
            if (eventTouched == null)
                isEventEdit = false;


            // End of the interval: nextTouched's time, else afterEndOfDay's time, else 0.
            long eventToTime = 0;
            if (nextTouched != null || afterEndOfDay != null) {
                if (nextTouched != null)
                    eventToTime = nextTouched.getTimestamp();
                else
                    eventToTime = afterEndOfDay.getTimestamp();
            }


            startCalendar = Calendar.getInstance();
            startCalendar.setTimeZone(timeZone);
            // Event times are in seconds and calendars in milliseconds, hence the factor of 1000.
            startCalendar.setTimeInMillis(pointLogbookTouched.getTimestamp() * 1000);
            tvStartDate.setText(dateFormatter.format(startCalendar.getTime()));
            tvStartTime.setText(timeFormatter.format(startCalendar.getTime()));

            endCalendar = Calendar.getInstance();

            // Nothing follows the touched point: the end shows the current time, the driven
            // distance row is hidden, and the elapsed time runs to now.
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
                    // The distance row is shown only when the edited status is D, PU or YM and the
                    // next event carries a positive driven distance. The distance is rounded to
                    // whole units; for example, 12.6 miles shows as 13.
                    boolean drivingNextEvent = "D".equals(EventBL.GetNewDutyStatus(eventTouched)) || "PU".equals(EventBL.GetNewDutyStatus(eventTouched)) || "YM".equals(EventBL.GetNewDutyStatus(eventTouched));
                    if (drivingNextEvent && nextTouched.getDrivenMiles() > 0) {
                        double drivenMiles = nextTouched.getDrivenMiles();
                        String distanceUnit = getString(R.string.miles);
                        // Distance unit code 2 means kilometers
                        if (driver != null && driver.getDistanceUnitCode() == 2) {
                            distanceUnit = getString(R.string.kilometers);
                            drivenMiles = Utils.ConvertMilesToKm(drivenMiles);
                        }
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


            // A saved event shows its own location and remark; a new point starts from the current
            // GPS description.
            if (eventTouched != null) {
                etLocation.setText(eventTouched.getLocation());
                etTextAreaReason.setText(eventTouched.getRemark());
            } else {
                final GPSLocation gpsLocation = Utils.GetGPSLocation();
                etLocation.setText(gpsLocation.getGeoLocationDescription());
            }
            ivSearchLocation.setVisibility(View.VISIBLE);
            ivSearchLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // CloseGeolocationDialog closes this loading dialog when a location is chosen
                    // or the search is cancelled.
                    etLocation.clearFocus();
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
                    long timestamp = startCalendar.getTimeInMillis() / 1000;
                    long timestampEnd = endCalendar.getTimeInMillis() / 1000;
                    boolean errorFlag = false;
                    // The location must be 4 to 60 characters after trimming.
                    if (location.trim().length() < 4 || location.trim().length() > 60) {
                        errorFlag = true;
                        etLocation.setError(getString(R.string.field_between, 5, 60));
                    }

                    if (remark.trim().length() < 4 || remark.trim().length() > 60) {
                        errorFlag = true;
                        etTextAreaReason.setError(getString(R.string.remark_validation));


                    }
                    // The new start must be after the previous status start, and the end must be
                    // after the start. Each failure shows its message and keeps the dialog open.
                    if (beforeOfBeforePointLogbook != null  && beforeOfBeforePointLogbook.getTimestamp() >= timestamp ) {
                        errorFlag = true;
                        Toast.makeText(activity, getString(R.string.date_time_wrong), Toast.LENGTH_SHORT).show();

                    }
                    if (timestampEnd<= timestamp){
                        errorFlag = true;
                        Toast.makeText(activity, getString(R.string.date_time_wrong), Toast.LENGTH_SHORT).show();

                    }
                    // Points without a saved event are edited locally; saved events go through the
                    // stored event path.
                    if (!errorFlag) {
                        if (!isEventEdit) {
                            editPointLogbook(location, status, timestamp, remark);
                        } else {
                            editEvent(location, status, timestamp, remark);
                        }
                        alertDialogEdit.dismiss();
                        // A valid edit closes the dialog and shows the floating menu again.
                        mBtnMenu.setVisibility(View.VISIBLE);
                    }

                }
            });

            btCancelChanges.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel puts the dragged point back before closing the dialog.
                    RestoreOldValuesOfPoint(viewTouched);
                    if (alertDialogEdit.isShowing()) {
                        alertDialogEdit.dismiss();
                    }
                }
            });

            fillStatusSpinner();
            setStartDateEvent();
            setStartTimeEvent();

        }

          catch (Exception e){
              Utils.SendErrorToFirebaseCrashlytics(TAG + ".initDialogUI: ", e.getMessage());
          }
    }


    /**
     * The adapter gets duties as loaded now and reports item clicks to this fragment through
     * setObserver.
     */
    private void initRecyclerView() {
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        final DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, linearLayoutManager.getOrientation());
        logListAdapterNew = new LogListAdapterNew(activity, duties, driver);

        logListAdapterNew.setObserver(this);
        recyclerView.setAdapter(logListAdapterNew);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(dividerItemDecoration);
    }

    /**
     * Finds the fragment's views, adds the chart view to the chart layout and wires the floating
     * buttons. The canvas size read here may still be 0 if layout has not yet run; onDraw sets the
     * sizes again from the real canvas.
     */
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
            // Touches on the empty chart area reach onTouch, which acts only in draw or move mode.
            rlChart.setOnTouchListener(this);

            brushColorRed = new Paint();
            brushColorRed.setColor(Color.RED);
            brushColorRed.setStrokeWidth(5);

            withCanvas = rlChart.getWidth();
            highCanvas = rlChart.getHeight();

            // Four rows and the column width are set here from the layout size; onDraw replaces
            // both values.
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
                    // Uses the same request code 33 as REQUEST_EDIT_LOG_CODE, so a RESULT_OK
                    // return reloads the chart.
                    startActivityForResult(intent, 33);
                }
            });

            mFabEditLog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBtnMenu.close(true);
                    mBtnMenu.setVisibility(View.GONE);
                    // Paging stays off until refreshData or the confirm changes dialog turns it
                    // back on.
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
     * Touches are handled only in draw or move mode.
     */
    private boolean isActiveActions() {
        return drawAction || moveAction;
    }

    /**
     * Manage the event click for tractor search button
     */
    private void onTractorSearchClick(View v) {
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
     * Finds the point in pointListFilter closest to (x, y) by passing the pixel coordinates to
     * Location as latitude and longitude; only the order of the distances matters. A later point
     * replaces the current one only when it is strictly closer, so ties keep the earlier point. An
     * empty list gives null.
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

    /**
     * Takes no arguments, because all state is loaded in onViewCreated.
     */
    public static LogBookNewFragment newInstance() {
        LogBookNewFragment logBookFragment = new LogBookNewFragment();
        return logBookFragment;
    }

    /**
     * Reloads the day from storage. It hides the overlay icons, closes the actions panel, clears
     * the point lists, reads duties and the events just before and after the day, rebuilds the
     * points, and refreshes the list and the exemptions. It does nothing without a driver.
     */
    private void refreshDataCollection() {
        if (driver != null) {
            existChange = false;
            RemoveViewFromCanvas();
            CloseViewEditActions();
            pointList.clear();
            pointListFilter.clear();
            pointListExemption.clear();
            ResetActions();

            /*Logs-*/
            duties = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), startTimestamp, endTimestamp);
            beforeOfStarDay = EventBL.GetBefore(driver.getHosDriverId(), startTimestamp);
            afterEndOfDay = EventBL.GetAfter(driver.getHosDriverId(), endTimestamp);

            // The point builder gets the result of clone() rather than beforeOfStarDay itself.
            Event eventToEdit = beforeOfStarDay != null ? (Event)beforeOfStarDay.clone() : null;
            CreatePointListFromEvent(eventToEdit);

            logListAdapterNew.setDataNotify(duties);

            FillExemptionList();
        }
    }

    /**
     * Sets the formatters to the driver's zone and computes the day window, using today when the
     * argument is null. The start is that day's midnight in the driver's zone and the end is one
     * second before the next midnight, for example 00:00:00 to 23:59:59. Because a calendar day is
     * added, a day with a clock change spans 23 or 25 hours.
     */
    private void setDateAndTime(GregorianCalendar timestamp) {
        try {
            if (driver != null) {
                timeFormatterHour = new TimeFormatter();

                // The zone id from driver.TimeZone() is used for every formatter and calendar
                // here.
                timeZone = TimeZone.getTimeZone(driver.TimeZone());
                dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
                dateFormatter.setTimeZone(timeZone);

                timeFormatter = new SimpleDateFormat("HH:mm");
                timeFormatter.setTimeZone(timeZone);

                if (timestamp == null) {
                    lastDate = new GregorianCalendar(timeZone);
                    lastDate.setTime(Calendar.getInstance().getTime());
                    lastDate.set(Calendar.HOUR_OF_DAY, 0);
                    lastDate.set(Calendar.MINUTE, 0);
                    lastDate.set(Calendar.SECOND, 0);
                } else {
                    lastDate = timestamp;
                }

                Date dateStartTime = lastDate.getTime();
                GregorianCalendar calendar1 = new GregorianCalendar(timeZone);
                calendar1.setTime(dateStartTime);
                calendar1.set(Calendar.HOUR_OF_DAY, 0);
                calendar1.set(Calendar.MINUTE, 0);
                calendar1.set(Calendar.SECOND, 0);
                // Milliseconds are divided down to epoch seconds, the unit of all event timestamps
                // in this class.
                startTimestamp = calendar1.getTimeInMillis() / 1000;

                calendar1.add(Calendar.DAY_OF_MONTH, 1);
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

    /**
     * The time picker starts at startCalendar in the driver's zone and reports back through
     * eventTimePicked.
     */
    private void setStartTimeEvent() {
        if (startTimeRelativeLayout != null) {
            startTimeRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomTimePicker customTimePicker = new CustomTimePicker();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(startCalendar.getTimeInMillis());
                    calendar.setTimeZone(timeZone);
                    customTimePicker.initValues(calendar);
                    customTimePicker.setObserver(LogBookNewFragment.this);
                    customTimePicker.show(activity.getSupportFragmentManager(), "timePicker");
                }
            });
        }
    }

    /**
     * Fills tractorSelected, trailersSelected and the two display fields. The source is the
     * touched saved event, else the event before it, else the vehicle profile. A second trailer
     * field holding "A & B" becomes two trailers.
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
                    trailer1.setPlate(eventTouched.getTrailer2Plate() != null ? eventTouched.getTrailer2Plate().trim() : null);
                    trailer1.setHosHomeBaseId(eventTouched.getHOSHomeBaseId());
                } else {
                    // A combined value such as "A & B" is split into two trailers. Parts after the
                    // second are ignored; a plate part that is missing is left unset.
                    trailer1.setNumber(eventTouched.getTrailer2Number().split("&")[0].trim());
                    trailer1.setPlate(EditLogActivity.getPlatePart(eventTouched.getTrailer2Plate(), 0));
                    trailer1.setHosHomeBaseId(eventTouched.getHOSHomeBaseId());
                    trailer2 = new Asset();
                    trailer2.setNumber(eventTouched.getTrailer2Number().split("&")[1].trim());
                    trailer2.setPlate(EditLogActivity.getPlatePart(eventTouched.getTrailer2Plate(), 1));
                    trailer2.setHosHomeBaseId(eventTouched.getHOSHomeBaseId());
                }
            }

            // For a touched event under a Canadian rule set, the tractor search is shown only when
            // the VIN is missing or starts with "-", the form onActivityResult gives a picked
            // tractor.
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
                    trailer1.setPlate(beforeTouched.getTrailer2Plate() != null ? beforeTouched.getTrailer2Plate().trim() : null);
                    trailer1.setHosHomeBaseId(beforeTouched.getHOSHomeBaseId());
                } else {
                    trailer1.setNumber(beforeTouched.getTrailer2Number().split("&")[0].trim());
                    trailer1.setPlate(EditLogActivity.getPlatePart(beforeTouched.getTrailer2Plate(), 0));
                    trailer1.setHosHomeBaseId(beforeTouched.getHOSHomeBaseId());
                    trailer2 = new Asset();
                    trailer2.setNumber(beforeTouched.getTrailer2Number().split("&")[1].trim());
                    trailer2.setPlate(EditLogActivity.getPlatePart(beforeTouched.getTrailer2Plate(), 1));
                    trailer2.setHosHomeBaseId(beforeTouched.getHOSHomeBaseId());
                }
            }

        } else {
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

        // The display text joins the numbers with " & "; for example, T1, T2 and T3 give "T1 & T2
        // & T3", and a missing first trailer gives " & T2".
        String stringTrailers = (trailer != null && !trailer.getNumber().isEmpty() ? trailer.getNumber() : "")
                + (trailer1 != null && !trailer1.getNumber().isEmpty() ? " & " + trailer1.getNumber() : "")
                + (trailer2 != null && !trailer2.getNumber().isEmpty() ? " & " + trailer2.getNumber() : "");

        etTractorNumber.setText(tractorSelected.getNumber());
        etTrailerNumbers.setText(stringTrailers);
    }

    /**
     * A date change involving driving needs confirmation: when the edited or the previous event is
     * D and the date changed, OK saves and Cancel restores the point. Any other edit is saved at
     * once.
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
        // Fills the odometer with the last known reading before the edited time. That is the
        // previous event's miles or, if that event was driving, the latest intermediate event of
        // the same tractor up to startCalendar, when its reading is higher and positive. A missing
        // previous event is replaced by an OFF placeholder. The value is shown in km when the unit
        // code is 2.
        try {
            if (beforeTouched == null) {
                beforeTouched = new Event();
                beforeTouched.setNewDriverStatus("OFF");
            }
            double milesTmp = beforeTouched != null ? beforeTouched.getVehicleMiles() : 0;
            if (beforeTouched != null && "D".equalsIgnoreCase(beforeTouched.getNewDriverStatus())) {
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
     * Gives every point with this id the same Coordinates object, so a later change to that object
     * moves all of them.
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

 // last motion event on the layout

    private void updateTimeElapsed() {
        // Recomputes the interval label from startCalendar to endCalendar, in whole seconds, after
        // a picker change. Nothing happens when the label is missing or hidden.
        try {
            if (tvElapsedTime != null && tvElapsedTime.getVisibility() == View.VISIBLE) {
                String elapsed = Utils.FormatDateToString(startCalendar.getTimeInMillis() / 1000L,
                        endCalendar.getTimeInMillis() / 1000L, "h ", "m");
                tvElapsedTime.setText(elapsed);
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".updateTimeElapsed: ", ex.getMessage());
        }
    }

    /**
     * Checks a new time for an event. A previous event must exist, automatic driving before the
     * time may not be cut, an automatic driving event may not be moved later, and a stored header
     * must follow the time. Each failure shows a toast and returns false; an exception is reported
     * and the result is true.
     */
    private boolean validateEvent(long timestamp) {
        try {
            Event before = this.beforeTouched;
            if (before == null) {
                before = EventBL.GetBefore(driver.getHosDriverId(), timestamp);
            }
            if (before == null) {
                Toast.makeText(getActivity(), getString(R.string.date_time_wrong), Toast.LENGTH_SHORT).show();
                return false;
            }
            // automatic driving time can't be altered
            if (EventBL.isEventDrivingAutomatic(before)) {
                // The next header after the automatic driving event, whatever its status. A time
                // before that header would cut into the driving.
                Header header = EventBL.GetAfterWithOutStatus(driver.getHosDriverId(), before.getTimestamp());
                if (header != null && header.getTimestamp() > timestamp) {
                    Toast.makeText(activity, getString(R.string.error_driving_time_altered), Toast.LENGTH_LONG).show();
                    return false;
                }
            }
            if (eventTouched != null && EventBL.isEventDrivingAutomatic(eventTouched)
                    && eventTouched.getTimestamp() < timestamp) {
                Toast.makeText(activity, getString(R.string.error_driving_time_altered), Toast.LENGTH_LONG).show();
                return false;
            }
            if (EventBL.GetAfter(driver.getHosDriverId(), timestamp) == null) {
                Toast.makeText(activity, getString(R.string.error_valid_not_create_event), Toast.LENGTH_LONG).show();
                return false;
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".validateEvent: ", ex.getMessage());
        }
        return true;
    }

    /**
     * Checks an edited point that has no saved event. A clone gets the new location, status, time
     * and remark, its x from the time and, when the status changed, a new row height.
     * EditPointLogbookController judges the clone against the previous and next status starts. On
     * 200 the real point is moved there without the release checks.
     */
    private void validatePointLogbook(String location, String eventName, long timestamp, String remark, View view) {
        PointLogbook pointLogbook = pointLogbookTouched.clone(activity);
        pointLogbook.setLocation(location);
        pointLogbook.setEventName(eventName);
        pointLogbook.setTimestamp(timestamp);
        pointLogbook.setRemark(remark);
        float x = EventBL.GetXFromTimestamp(timestamp, startTimestamp, withCanvas);
        float middleY = pointLogbook.getMiddleY();
        if (isStatusUpdated) {
            middleY = pointLogbook.getNewMiddleYFromEventStatus(withRow, eventName);
            pointLogbook.setMiddleY(middleY);
        }
        Coordinates coordinates = new Coordinates(x, middleY);
        pointLogbook.setCoordinates(coordinates);
        pointLogbook.setEventInformation(withCanvas, highCanvas, withRow, withColumn, pointLogbook.getEventType());
        int result = EditPointLogbookController.checkFromApp(pointLogbook, beforeOfBeforePointLogbook,
                nextOfNextPointLogbook, timestamp, driver);
        if (result != 200) {
            String message;
            switch (result) {
                case 502:
                case 503:
                    RestoreOldValuesOfPoint(view);
                    message = getString(R.string.error_not_valid_status);
                    break;
                case 504:
                    RestoreOldValuesOfPoint(view);
                    etLocation.setError(getString(R.string.field_between, Integer.valueOf(5), Integer.valueOf(60)));
                    message = getString(R.string.field_between, Integer.valueOf(5), Integer.valueOf(60));
                    break;
                case 505:
                    RestoreOldValuesOfPoint(view);
                    etTextAreaReason.setError(getString(R.string.remark_validation));
                    message = getString(R.string.remark_validation);
                    break;
                case 506:
                    RestoreOldValuesOfPoint(view);
                    message = getString(R.string.error_not_valid_date);
                    break;
                case 507:
                    RestoreOldValuesOfPoint(view);
                    message = getString(R.string.error_date_inside_exemption_mode);
                    break;
                // Any other result returns quietly, with no restore and no message.
                default:
                    return;
            }
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        } else {
            UpdatePointInNewPosition(coordinates, view, motionEvent.getAction(), true);
        }
    }

    /**
     * Puts the chosen location in the field and clears its error. The loading dialog is closed
     * even when nothing was chosen.
     */
    @Override
    public void OnLocationSelected(GeoLocation objLongLat) {
        CloseGeolocationDialog();

        if (objLongLat != null && etLocation != null) {

            etLocation.setError(null);
            etLocation.setText(objLongLat.GetDescription());
        }
    }


    @Override
    public void CancelLocationSelected() {
        CloseGeolocationDialog();
    }

    public void CloseGeolocationDialog() {
        try {

            AlertDialogsUtils.HideLoadingDialog(activity);

        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics("CloseGeolocationDialog: ",ex.getMessage());
        }

    }

    /**
     * Hides the edit actions panel with a slide-down animation and shows the floating menu again.
     * Nothing happens when the panel is already hidden.
     */
    public void CloseViewEditActions() {
        if (viewEditActions.getVisibility() == View.VISIBLE) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ||
                    getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                Animation slide = AnimationUtils.loadAnimation(activity.getApplicationContext(),
                        R.anim.slide_bottom);
                viewEditActions.startAnimation(slide);
            }
            viewEditActions.setVisibility(View.GONE);
            mBtnMenu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds pointListFilter and duties from the raw touch points after drawing. Starting at the
     * first point, it finds the next point of another status, adds a corner at that x on the
     * current row plus a start point of the new status, and jumps past it. When none follows, it
     * adds an end point and stops. Example: codes 1,1,3,3 at x 0,50,200,250 give points at 0, a
     * corner at 200, a change at 200 and an end.
     */
    public void CreateFilterList() {
        try {
            // The lists are cleared only when raw points exist; otherwise the filter keeps its
            // current content.
            if (pointList.size() > 0) {
                pointListFilter.clear();
                duties.clear();
                exemptionEvents.clear();
            }
            long now = System.currentTimeMillis() / 1000L;
            // the last point ends at the current time when the day isn't over yet
            float lastX = withCanvas;
            if (endTimestamp > now) {
                lastX = EventBL.GetXFromTimestamp(now, startTimestamp, lastX);
            }
            int i = 0;
            while (i < pointList.size()) {
                PointLogbook pointLogbook = pointList.get(i);
                Event event = CreateEventFromPointLogbook(pointLogbook);
                // Each raw point is first moved onto its row's middle height.
                pointLogbook.setCoordinates(new Coordinates(pointLogbook.getCoordinates().x, pointLogbook.getMiddleY()));
                if (pointListFilter.size() == 0) {
                    pointListFilter.add(pointLogbook);
                    duties.add(event);
                }
                PointLogbook nextChangeEvent = getNextChangeEvent(pointLogbook, i);
                if (nextChangeEvent != null) {
                    int nextIndex = pointList.indexOf(nextChangeEvent);
                    // end of the current status at the x of the next change
                    PointLogbook middlePoint = new PointLogbook(activity, driver.getHosDriverId(), hosCoDriverId);
                    middlePoint.setCoordinates(new Coordinates(nextChangeEvent.getCoordinates().x, pointLogbook.getMiddleY()));
                    middlePoint.setMotionAction(pointLogbook.getMotionAction());
                    middlePoint.setEventType(pointLogbook.getEventType());
                    middlePoint.setEventCode(pointLogbook.getEventCode());
                    middlePoint.setEventOrigin(pointLogbook.getEventOrigin());
                    middlePoint.setEventStatus(pointLogbook.getEventStatus());
                    middlePoint.setEventName(pointLogbook.getEventName());
                    middlePoint.setMiddleY(pointLogbook.getMiddleY());
                    middlePoint.setTimestamp(nextChangeEvent.getTimestamp());
                    middlePoint.setIsMiddlePoint(true);
                    PointLogbook changePoint = new PointLogbook(activity, driver.getHosDriverId(), hosCoDriverId);
                    changePoint.setCoordinates(new Coordinates(nextChangeEvent.getCoordinates().x,
                            nextChangeEvent.getMiddleY()));
                    changePoint.setMotionAction(nextChangeEvent.getMotionAction());
                    changePoint.setEventType(nextChangeEvent.getEventType());
                    changePoint.setEventCode(nextChangeEvent.getEventCode());
                    changePoint.setEventOrigin(nextChangeEvent.getEventOrigin());
                    changePoint.setEventStatus(nextChangeEvent.getEventStatus());
                    changePoint.setEventName(nextChangeEvent.getEventName());
                    changePoint.setMiddleY(nextChangeEvent.getMiddleY());
                    changePoint.setTimestamp(nextChangeEvent.getTimestamp());
                    middlePoint.setIsMiddlePoint(true);
                    Event changeEvent = CreateEventFromPointLogbook(changePoint);
                    pointListFilter.add(middlePoint);
                    pointListFilter.add(changePoint);
                    duties.add(changeEvent);
                    // Continues after the change point, which the loop would otherwise visit
                    // again.
                    i = nextIndex + 1;
                    continue;
                }
                PointLogbook endPoint = new PointLogbook(activity, driver.getHosDriverId(), hosCoDriverId);
                endPoint.setCoordinates(new Coordinates(lastX, pointLogbook.getMiddleY()));
                endPoint.setMotionAction(pointLogbook.getMotionAction());
                endPoint.setEventType(pointLogbook.getEventType());
                endPoint.setEventCode(pointLogbook.getEventCode());
                endPoint.setEventOrigin(pointLogbook.getEventOrigin());
                endPoint.setEventStatus(pointLogbook.getEventStatus());
                endPoint.setEventName(pointLogbook.getEventName());
                endPoint.setMiddleY(pointLogbook.getMiddleY());
                endPoint.setTimestamp(GetTimestampFromX(lastX, startTimestamp, endTimestamp, driver.getTimeZone()));
                endPoint.setIsMiddlePoint(true);
                pointListFilter.add(endPoint);
                // The end point closes the line, so the method stops here.
                return;
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreateFilterList: ", ex.getMessage());
        }
    }

    /**
     * Maps a chart x to epoch seconds: start plus x divided by the canvas width, times 24 hours.
     * For example, with a 1200 pixel canvas, x 300 gives 24 × 300 / 1200 = 6 hours, so the result
     * is start + 21600. An x at or past the width returns endTimestamp.
     */
    public long GetTimestampFromX(float x, long start, long end, String timeZone) {
        float hours = 24.0F * x;
        long timestamp = 0L;
        try {
            timestamp = start + (long) (hours / withCanvas * 3600.0);
            if (x >= withCanvas) {
                timestamp = endTimestamp;
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".GetTimestampFromX: ", ex.getMessage());
        }
        return timestamp;
    }

    /**
     * Places the floating edit view at the point's pixel position and slides it in.
     */
    public void ShowEditFloatingView(PointLogbook pointLogbook) {
        viewEditLog.setX((int) pointLogbook.getCoordinates().x);
        viewEditLog.setY((int) pointLogbook.getCoordinates().y);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ||
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Animation slide = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.slide);
            viewEditLog.setVisibility(View.VISIBLE);
            viewEditLog.startAnimation(slide);
        }
    }

    /**
     * Opens the edit actions panel with four modes. Each mode clears old icons and modes, sets its
     * own flag, adds a round icon tagged with the point id on every non-corner point it allows,
     * and closes the panel. A later tap or drag on an icon is handled by onClick or onTouch.
     */
    public void ShowViewEditActions() {
        viewEditActions.setVisibility(View.VISIBLE);
        activity.getmViewPager().setPagingEnabled(false);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ||
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            Animation slide = AnimationUtils.loadAnimation(activity.getApplicationContext(),
                    R.anim.slide_up);
            viewEditActions.startAnimation(slide);
        }

        ImageView btnClose = (ImageView) viewEditActions.findViewById(R.id.ivClose);
        LinearLayout llAssign = (LinearLayout) viewEditActions.findViewById(R.id.llAssignLogs);
        LinearLayout llRemove = (LinearLayout) viewEditActions.findViewById(R.id.llRemove);
        LinearLayout llMove = (LinearLayout) viewEditActions.findViewById(R.id.llMove);
        LinearLayout llRemark = (LinearLayout) viewEditActions.findViewById(R.id.llRemark);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloseViewEditActions();
            }
        });

        llAssign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RemoveView();
                ResetActions();
                assignAction = true;
                boolean isAllFleetillaConfig = utils.Utils.isAllFleetillaConfig();
                for (int i = 0; i < pointListFilter.size(); i++) {
                    PointLogbook pointLogbook = pointListFilter.get(i);
                    Event event = new Event();
                    event.setEventOrigin(pointLogbook.getEventOrigin());
                    event.setNewDriverStatus(pointLogbook.getEventName());
                    event.setEventType(pointLogbook.getEventType());
                    event.setEventCode(pointLogbook.getEventCode());
                    event.setEventStatus(pointLogbook.getEventStatus());
                    boolean eventDrivingAutomatic = EventBL.isEventDrivingAutomatic(event);
                    boolean isExemptionMode = EventBL.isPointLogbookBeforeExemptionMode(pointLogbook,driver);
                    // Corner points are skipped, so only status start points get icons.
                    if (pointLogbook.isMiddlePoint()) {
                        continue;
                    }

                    //Assign logs to coDriver
                    if ((isAllFleetillaConfig == false && isExemptionMode == false && eventDrivingAutomatic && pointLogbook.getHosCoDriverId() > 0)) {
                        // Assign icons go only on automatic driving points that have a co-driver
                        // id, when isPointLogbookBeforeExemptionMode is false and the all-config
                        // check is off.
                        Coordinates coordinate = pointLogbook.getCoordinates();
                        ivEditPoint = new ImageView(activity);
                        ivEditPoint.setBackgroundResource(R.drawable.circle_style);
                        ivEditPoint.setImageResource(R.drawable.baseline_people_alt_white);
                        ivEditPoint.setOnClickListener(LogBookNewFragment.this);
                        ivEditPoint.setX(coordinate.x - 12.0F);
                        ivEditPoint.setY(coordinate.y - 12.0F);
                        ivEditPoint.setContentDescription(pointLogbook.getIdPoint());
                        rlChart.addView(ivEditPoint);
                    }
                }
                CloseViewEditActions();
            }
        });

        llRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RemoveView();
                ResetActions();
                removeAction = true;
                boolean isAllFleetillaConfig = utils.Utils.isAllFleetillaConfig();
                for (int i = 0; i < pointListFilter.size(); i++) {
                    PointLogbook pointLogbook = pointListFilter.get(i);
                    Event event = new Event();
                    event.setEventOrigin(pointLogbook.getEventOrigin());
                    event.setNewDriverStatus(pointLogbook.getEventName());
                    event.setEventType(pointLogbook.getEventType());
                    event.setEventCode(pointLogbook.getEventCode());
                    event.setEventStatus(pointLogbook.getEventStatus());
                    boolean eventDrivingAutomatic = EventBL.isEventDrivingAutomatic(event);
                    boolean isExemptionMode = EventBL.isPointLogbookBeforeExemptionMode(pointLogbook,driver);
                    if (pointLogbook.isMiddlePoint()) {
                        continue;
                    }

                    // Remove icons go on points that are not automatic driving, when
                    // isPointLogbookBeforeExemptionMode is false and the all-config check is off,
                    // or on every point when the flavor allows all permissions.
                    if (((eventDrivingAutomatic == false && isAllFleetillaConfig == false && isExemptionMode == false) || utils.Utils.isFlavorAllowToUseAllPermission() == true)) {
                        Coordinates coordinate = pointLogbook.getCoordinates();
                        ivEditPoint = new ImageView(activity);
                        ivEditPoint.setBackgroundResource(R.drawable.circle_style);
                        ivEditPoint.setImageResource(R.drawable.baseline_delete_white);
                        ivEditPoint.setOnClickListener(LogBookNewFragment.this);
                        ivEditPoint.setX(coordinate.x - 12.0F);
                        ivEditPoint.setY(coordinate.y - 12.0F);
                        ivEditPoint.setContentDescription(pointLogbook.getIdPoint());
                        rlChart.addView(ivEditPoint);
                    }
                }
                CloseViewEditActions();
            }
        });

        llMove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RemoveView();
                ResetActions();
                moveAction = true;
                boolean isAllFleetillaConfig = utils.Utils.isAllFleetillaConfig();
                for (int i = 0; i < pointListFilter.size(); i++) {
                    PointLogbook pointLogbook = pointListFilter.get(i);
                    Event event = new Event();
                    event.setEventOrigin(pointLogbook.getEventOrigin());
                    event.setNewDriverStatus(pointLogbook.getEventName());
                    event.setEventType(pointLogbook.getEventType());
                    event.setEventCode(pointLogbook.getEventCode());
                    event.setEventStatus(pointLogbook.getEventStatus());
                    boolean eventDrivingAutomatic = EventBL.isEventDrivingAutomatic(event);
                    boolean isExemptionMode = EventBL.isPointLogbookBeforeExemptionMode(pointLogbook,driver);
                    if (pointLogbook.isMiddlePoint()) {
                        continue;
                    }

                    if ((eventDrivingAutomatic == false && isAllFleetillaConfig == false && isExemptionMode == false) || utils.Utils.isFlavorAllowToUseAllPermission()) {
                        Coordinates coordinate = pointLogbook.getCoordinates();
                        ivEditPoint = new ImageView(activity);
                        ivEditPoint.setBackgroundResource(R.drawable.circle_style);
                        ivEditPoint.setImageResource(R.drawable.baseline_touch_app_white);
                        // Move icons get a touch listener instead of a click listener, so drags
                        // reach onTouch and then onTouchForEdit.
                        ivEditPoint.setOnTouchListener(LogBookNewFragment.this);
                        ivEditPoint.setX(coordinate.x - 12.0F);
                        ivEditPoint.setY(coordinate.y - 12.0F);
                        ivEditPoint.setContentDescription(pointLogbook.getIdPoint());
                        rlChart.addView(ivEditPoint);
                    }
                }
                CloseViewEditActions();
            }
        });

        llRemark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RemoveView();
                ResetActions();
                remarkAction = true;
                // Remark icons go on every status start point, with no further checks.
                for (int i = 0; i < pointListFilter.size(); i++) {
                    PointLogbook pointLogbook = pointListFilter.get(i);
                    if (pointLogbook.isMiddlePoint()) {
                        continue;
                    }

                     Coordinates coordinate = pointLogbook.getCoordinates();

                    ivEditPoint = new ImageView(activity);
                    ivEditPoint.setBackgroundResource(R.drawable.circle_style);
                    ivEditPoint.setImageResource(R.drawable.baseline_create_white);
                    ivEditPoint.setOnClickListener(LogBookNewFragment.this);
                    ivEditPoint.setX(coordinate.x - 12.0F);
                    ivEditPoint.setY(coordinate.y - 12.0F);
                    ivEditPoint.setContentDescription(pointLogbook.getIdPoint());
                    rlChart.addView(ivEditPoint);
                }
                CloseViewEditActions();
            }
        });
    }


    /**
     * Opens the tractor picker with the current tractor. The result arrives in onActivityResult
     * with result code 300 and this action string.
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
     * Collects the current trailers to preselect in the picker, either from the touched event's
     * trailer fields, splitting "A & B", or from the vehicle profile's three trailers. Assets that
     * are not found are left out.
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

    /**
     * Checks the picked date combined with the current start time. For a saved event,
     * validateEvent may refuse it and leave startCalendar unchanged. When accepted, the previous
     * event, the odometer (for new points only) and the assets are refreshed for the new time.
     */
    @Override
    public void eventDatePicked(DatePicker view, int year, int month, int day, String message) {
        Calendar c = Calendar.getInstance();
        c.setTimeZone(timeZone);
        c.set(year, month, day);
        c.set(Calendar.HOUR_OF_DAY, startCalendar.get(Calendar.HOUR_OF_DAY));
        c.set(Calendar.MINUTE, startCalendar.get(Calendar.MINUTE));
        long newTimestamp = c.getTimeInMillis() / 1000;
        boolean validateDate = true;

        if (isEventEdit) {
            if (!validateEvent(newTimestamp))
                validateDate = false;
        }

        if (validateDate) {
            // Update date
            startCalendar.set(year, month, day);
            tvStartDate.setText(dateFormatter.format(startCalendar.getTime()));
            updateTimeElapsed();
            beforeTouched = EventBL.GetBefore(driver.getHosDriverId(), startCalendar.getTimeInMillis() / 1000);
            if (eventTouched == null)
                updateOdometer();
            updateAsset();
        }
    }

    /**
     * An assignment from the list passes the list position and the given id straight to EventBL.
     */
    @Override
    public void eventOnAssignClick(int position, Event event, Driver coDriver, String userId) {
        EventBL.AssignEventToCoDriver(position, event, driver, coDriver, userId);
    }

    /**
     * Opens the carrier edit list only when the duty's driver has carrier edit events.
     */
    @Override
    public void eventOnClickAddAnnotation(int position) {
        Header logBookEventForEdit = duties.get(position);
        if (logBookEventForEdit != null){
            if (EventBL.GetCarrierEditEvents(logBookEventForEdit.getHosDriverId()).size() > 0)
                startActivity(new Intent(getActivity(), CarrierEditListActivity.class));
        }
    }

    /**
     * Removes the listed duty, reloads the day and runs the adjuster. A refusal shows the
     * automatic driving message, and a position outside duties is ignored.
     */
    @Override
    public void eventOnRemoveClick(int position) {
        try {
            boolean result = EventBL.RemoveEvent(duties.get(position));
            if (result) {
                refreshData();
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

    /**
     * Works like eventDatePicked, but sets the hour and minute on the current start date.
     */
    @Override
    public void eventTimePicked(TimePicker view, int hourOfDay, int minute, String message) {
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
     * Converts a touch's raw screen position into chart coordinates by summing the x and y offsets
     * of the view pager and the nested layouts down to the chart, plus the toolbar height for y.
     * For example, raw x 500 with offsets summing to 40 gives chart x 460. Returns (0, 0) when a
     * lookup fails.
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

    /**
     * Request 33 with RESULT_OK reloads the day after the edit activity. Result code 300 carries a
     * picked tractor or picked trailers, told apart by the intent action. The loading dialog from
     * the search buttons is hidden whenever no exception occurs.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 33 && resultCode == Activity.RESULT_OK) {
                refreshDataCollection();
            }
            else if (resultCode == 300 && data != null){
                Bundle aBundle = data.getExtras();

                if (aBundle != null) {
                    if (data.getAction() != null && data.getAction().equals("action_select_tractor")) {
                        tractorSelected = (Asset)aBundle.getSerializable("tractor_selected");
                        if (tractorSelected != null) {
                            // The VIN is stored with its dashes removed and a single "-" in front;
                            // for example, "AB-12" becomes "-AB12". The Canadian check in
                            // updateAsset then shows the tractor search for it.
                            tractorSelected.setVin("-" + tractorSelected.getVin().replace("-", ""));
                            etTractorNumber.setText(tractorSelected.getNumber());
                        }
                    }
                    else if (data.getAction() != null && data.getAction().equals("action_select_trailer")){
                        List<Asset> trailers = (List<Asset>)aBundle.getSerializable("trailer_selected");
                        trailersSelected = new ArrayList<>();
                        trailersSelected.addAll(trailers);
                        String trailerNumbers = "";
                        // Up to three trailer numbers are shown, joined with " & ".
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
            AlertDialogsUtils.HideLoadingDialog(activity);
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".onActivityResult: ", e.getMessage());
        }
    }

    /**
     * Listener callback of the adjuster task. When a point was being edited, the lists are reset
     * and the next draw reloads them.
     */
    @Override
    public void onAdjustedTask() {
        if (eventTouched != null) {
            initCollection();
            loadData = false;
        }
    }

    /**
     * Handles taps on overlay icons in assign, remove and remark modes. The icon's content
     * description gives the point, whose index and direct neighbours are stored before
     * FillEventTouched runs. A tag that matches no point clears the icons and modes.
     */
    @Override
    public void onClick(View view) {
        try {
            if (view != null && view.getContentDescription() != null) {
                pointLogbookTouched = getPointLogbookById(view.getContentDescription().toString());
                if (pointLogbookTouched != null) {
                    if (alertDialogEdit != null && alertDialogEdit.isShowing())
                        alertDialogEdit.dismiss();

                    // An id not found in pointListFilter gives -1, and then nothing else happens.
                    indexTouched = pointListFilter.indexOf(pointLogbookTouched);
                    if (indexTouched >= 0) {
                        // The neighbours are reset first, so a point at either end of the list
                        // leaves them null.
                        beforePointLogbook = null;
                        if (indexTouched > 0)
                            beforePointLogbook = pointListFilter.get(indexTouched-1);

                        nextPointLogbook = null;
                        if (indexTouched < pointListFilter.size()-1)
                            nextPointLogbook = pointListFilter.get(indexTouched+1);

                        FillEventTouched();
                        viewTouched = view;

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

    /**
     * Receives touches on the chart and on move icons, and does nothing unless draw or move mode
     * is on. Move mode passes touches to onTouchForEdit. Draw mode appends a raw point for each
     * down, move and up event, after checking that its time is not in the future or inside an
     * exemption. Returning true keeps the gesture's later events coming here.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        String warningMsg, titleValidation;
        long currentTimestamp = System.currentTimeMillis() / 1000;
        motionEvent = event;
        // Any touch closes the floating menu.
        mBtnMenu.close(true);
        viewTouched = v;

        if (!isActiveActions())
            return true;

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
                    long timestamp = GetTimestampFromX(downX, startTimestamp, endTimestamp, driver.getTimeZone());
                    // A time after now, or inside an exemption, shows the wrong position dialog
                    // and the point is not added.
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
                    // The move point is placed at the previous sample, and then the stored
                    // position advances to this sample, so each point trails the finger by one
                    // event.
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
                    // The up point is likewise placed at the last stored sample, not at the
                    // release position.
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
                    // Lifting stops onDraw from drawing the raw touch path.
                    upAction = true;
                    if (drawAction) {
                        existChange = true;
                    }
                    break;
            }
        }

        return true;
    }

    /**
     * Drags a move icon. It finds the point by the icon's tag, stores the points one and two steps
     * on either side, converts the raw touch into chart coordinates, and on each action calls
     * UpdatePointInNewPosition, which validates only on ACTION_UP. ACTION_DOWN also clones the
     * point and its direct neighbours for RestoreOldValuesOfPoint.
     */
    public void onTouchForEdit(View view, MotionEvent event) {
        if (view.getContentDescription() != null) {
            pointLogbookTouched = getPointLogbookById(view.getContentDescription().toString());
            if (pointLogbookTouched != null) {
                indexTouched = pointListFilter.indexOf(pointLogbookTouched);
                if (indexTouched >= 0) {
                    beforePointLogbook = null;
                    beforeOfBeforePointLogbook = null;
                    if (indexTouched > 0) {
                        beforePointLogbook = pointListFilter.get(indexTouched - 1);
                        // beforeOfBeforePointLogbook and nextOfNextPointLogbook are cleared first
                        // and only set when found.
                        if (beforePointLogbook != null && indexTouched - 2 >= 0) {
                            beforeOfBeforePointLogbook = pointListFilter.get(indexTouched - 2);
                        }
                    }

                    nextPointLogbook = null;
                    nextOfNextPointLogbook = null;
                    if (indexTouched < pointListFilter.size() - 1) {
                        nextPointLogbook = pointListFilter.get(indexTouched + 1);
                        if (nextPointLogbook != null && indexTouched + 2 < pointListFilter.size() - 1) {
                            nextOfNextPointLogbook = pointListFilter.get(indexTouched + 2);
                        }
                    }

                    // Raw coordinates are used because the event's own x and y are relative to the
                    // small icon being dragged.
                    Coordinates coordinatesParent = getPointParent(view);
                    float x = (event.getRawX() - coordinatesParent.x);
                    float y = (event.getRawY() - coordinatesParent.y);

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downX = x;
                            downY = y;
                            // UpdatePointInNewPosition changes these point objects in place, so
                            // the values to restore are kept through clone.
                            oldPointLogbook = pointLogbookTouched.clone(activity);
                            if (beforePointLogbook != null)
                                oldBeforePointLogbook = beforePointLogbook.clone(activity);
                            if (nextPointLogbook != null)
                                oldNextPointLogbook = nextPointLogbook.clone(activity);

                            break;

                        case MotionEvent.ACTION_MOVE:
                            upX = x;
                            upY = y;
                            downX = x;
                            downY = y;
                            break;

                        case MotionEvent.ACTION_UP:
                            upX = x;
                            upY = y;
                            break;
                    }

                    UpdatePointInNewPosition(new Coordinates(downX, downY), view, event.getAction(), false);
                }
            } else {
                RemoveView();
                ResetActions();
            }
        }
    }

    /**
     * The order matters: the day window must exist before the events around it are loaded, the
     * views before the collections, and the collections before the list adapter and refreshData,
     * which clears them.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dashPathEffect = new DashPathEffect(new float[]{6, 2}, 0);
        activity = (LogbookTabActivity) getActivity();
        driver = MySingleton.getInstance().getActiveDriver();
        coDriver = MySingleton.getInstance().getCoDriver();
        if (coDriver != null)
            hosCoDriverId = coDriver.getHosDriverId();
        setDateAndTime(null);
        // Events just before and after the day; refreshDataCollection reads them again on the
        // first draw.
        beforeOfStarDay = EventBL.GetBefore(driver.getHosDriverId(), startTimestamp);
        afterEndOfDay = EventBL.GetAfter(driver.getHosDriverId(), endTimestamp);
        viewFragment = view;
        initUI();
        initCollection();
        initRecyclerView();
        refreshData();
    }


    /**
     * Resets the screen for the day chosen in the activity. It sets the day window, passes it to
     * DataManager, shows the driven distance and the hours elapsed so far, and clears all lists
     * and edit state. It also sets loadData to false, so the next draw reloads from storage.
     */
    public void refreshData() {
        try {
            if (activity != null) {
                setDateAndTime(activity.getLastDate());
                DataManager.getInstance().setData(driver, startTimestamp, endTimestamp, timeZone, activity, withCanvas, withRow);
                drivenDistance = EventBL.CalculateDistanceToday(driver, startTimestamp, endTimestamp);
                if (driver.getDistanceUnitCode() == 2) {
                    tvDistanceUnit.setText(getString(R.string.kilometers));
                    tvMiles.setText(String.valueOf((int) Utils.ConvertMilesToKm(drivenDistance)));
                } else
                    tvMiles.setText(String.valueOf((int) drivenDistance));
                long currentTimestamp = System.currentTimeMillis() / 1000;
                // The hours shown run to the day's end for a past day and to now otherwise. For
                // example, 10:30 today gives 10.5, a past day just under 24, and a future day 0.
                long lastEventTimestamp = endTimestamp < currentTimestamp ? endTimestamp : currentTimestamp;
                float totalHours = (float) ((lastEventTimestamp - startTimestamp) / 3600.0);
                if (totalHours < 0) totalHours = 0;
                tvHours.setText(timeFormatterHour.getFormattedValue(totalHours));
                RemoveView();
                CloseViewEditActions();
                duties.clear();
                pointList.clear();
                pointListFilter.clear();
                exemptionEvents.clear();
                pointListExemption.clear();
                existAutomaticDriving = false;
                ResetActions();
                activity.getmViewPager().setPagingEnabled(true);
                mBtnMenu.close(true);
                loadData = false;
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + "refreshData", e.getMessage());
        }
    }

    /**
     * Chart view drawn inside the chart layout. Each draw recomputes the grid size from the
     * canvas, reloads data when needed, and draws the duty line, the totals and the exemption
     * bands.
     */
    public class LogbookView extends View {

        Canvas canvas;
        Bitmap logbookBitmap = null;

        public LogbookView(Context context) {
            super(context);
        }

        /**
         * Scales the paint so the text is about desiredWidth pixels wide, by measuring at size 48
         * and scaling. For example, text 120 pixels wide at size 48 with a target of 50 gets size
         * 48 × 50 / 120 = 20.
         */
        private void setTextSizeForWidth(Paint paint, float desiredWidth,
                                         String text) {

            // Pick a reasonably large value for the test.
            final float testTextSize = 48f;
            paint.setTextSize(testTextSize);
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);

            // Calculate the desired size as a proportion of our testTextSize.
            float desiredTextSize = testTextSize * desiredWidth / bounds.width();

            // Set the paint for that size.
            paint.setTextSize(desiredTextSize);
        }

        public Canvas getCanvas() {
            return canvas;
        }

        public void setCanvas(Canvas canvas) {
            this.canvas = canvas;
        }

        /**
         * Saves a PNG of the chart container, named with the current milliseconds, in the album
         * directory, and returns the same bitmap. An I/O failure returns null; the finally block
         * closes the stream in either case.
         */
        public Bitmap getChartBitmap() {
            FileOutputStream fos = null;
            try {
                File imageFile = new File(Utils.getAlbumStorageDirHOS(), String.format("Logbook_%d.png", System.currentTimeMillis()));
                fos = new FileOutputStream(imageFile);
                llParentParentR3.buildDrawingCache();
                logbookBitmap = llParentParentR3.getDrawingCache();
                logbookBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                return logbookBitmap;
            } catch (IOException e) {
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            return null;
        }

        /**
         * One draw pass, in order: sizes from the canvas, totals reset, data reloaded if loadData
         * is false, the grid, the raw path while drawing, the rebuilt point line with its labels
         * and totals, the last segment, and the exemption bands.
         */
        @Override
        public void onDraw(Canvas canvas) {
            try {
                timeFormatterHour = new TimeFormatter();
                setCanvas(canvas);
                withCanvas = canvas.getWidth();
                highCanvas = canvas.getHeight();
                withColumn = withCanvas / 24;
                withRow = highCanvas / 4;
                totalOFF = 0;
                totalSB = 0;
                totalD = 0;
                totalON = 0;
                tvTotalOff.setText("00:00");
                tvTotalSB.setText("00:00");
                tvTotalD.setText("00:00");
                tvTotalON.setText("00:00");
                if (logbookBitmap == null) {
                    logbookBitmap = Bitmap.createBitmap((int) withCanvas, (int) highCanvas, Bitmap.Config.ARGB_8888);
                }
                // The reload happens inside the draw, so the points exist before they are drawn
                // below.
                if (!loadData) {
                    refreshDataCollection();
                    loadData = true;
                }
                Paint paint = new Paint();
                paint.setARGB(255, 10, 10, 10);
                Paint creditsPaint = new Paint();
                creditsPaint.setARGB(255, 10, 10, 10);
                creditsPaint.setStyle(Paint.Style.STROKE);
                // Hour lines at each column boundary, starting at x 0.
                for (int i = 0; i < 24; i++) {
                    if (i == 0) canvas.drawLine(0, 0, 0, highCanvas, paint);
                    else canvas.drawLine(i * withColumn, 0, i * withColumn, highCanvas, paint);
                }
                // Five horizontal lines frame the four status rows.
                for (int i = 0; i < 5; i++) {
                    if (i == 0) canvas.drawLine(0, 0, withCanvas, 0, paint);
                    else canvas.drawLine(0, i * withRow, withCanvas, i * withRow, paint);
                }
                // Tick lengths: the quarter and three-quarter hour ticks are a fifth of a row and
                // the half-hour tick a quarter. For example, a 100 pixel row gives 20 and 25.
                float partSpace = withRow / 5;
                float partBigSpace = withRow / 4;
                float quarterHour = withColumn / 4;
                for (int i = 0; i < 4; i++) {
                    for (int count = 0; count < 24; count++) {
                        if (i == 0 && count == 0) {
                            canvas.drawLine(1 * quarterHour, i, 1 * quarterHour, partSpace, paint);
                            canvas.drawLine(2 * quarterHour, i, 2 * quarterHour, partBigSpace, paint);
                            canvas.drawLine(3 * quarterHour, i, 3 * quarterHour, partSpace, paint);
                        } else {
                            float xLinePosition = count * withColumn + quarterHour;
                            float xLinePosition2 = xLinePosition + quarterHour;
                            float xLinePosition3 = xLinePosition2 + quarterHour;
                            canvas.drawLine(xLinePosition, i * withRow, xLinePosition, i * withRow + partSpace, paint);
                            canvas.drawLine(xLinePosition2, i * withRow, xLinePosition2, i * withRow + partBigSpace, paint);
                            canvas.drawLine(xLinePosition3, i * withRow, xLinePosition3, i * withRow + partSpace, paint);
                        }
                    }
                }
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.parseColor("#4CAF50"));
                int soloEventCode = 0;
                // The raw touch path is drawn only while a drawing gesture is in progress, with a
                // dot wherever the status code changes from the point before.
                for (int i = 0; i < (pointList.size() - 1) && !upAction && !moveAction && drawAction; i++) {
                    PointLogbook pointFirst = pointList.get(i);
                    PointLogbook pointLast = pointList.get(i + 1);
                    Coordinates startPoint = pointFirst.getCoordinates();
                    Coordinates endPoint = pointLast.getCoordinates();
                    int typeFirst = pointFirst.getEventCode();
                    canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, brushColorRed);
                    if (typeFirst != soloEventCode)
                        canvas.drawCircle(startPoint.x, startPoint.y, 5, paint);
                    soloEventCode = typeFirst;
                }
                // In drawing mode the drawn line is rebuilt from the touches on every pass.
                if (!moveAction && drawAction) {
                    CreateFilterList();
                    FillFakePoint();
                }
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.parseColor("#4CAF50"));
                brushColorRed.setColor(Color.parseColor("#EAEAEA"));
                for (int i = 0; i < (pointListFilter.size() - 1); i++) {
                    PointLogbook pointFirst = pointListFilter.get(i);
                    PointLogbook pointLast = pointListFilter.get(i + 1);
                    Coordinates startPoint = pointFirst.getCoordinates();
                    Coordinates endPoint = pointLast.getCoordinates();
                    int typeFirst = pointFirst.getEventCode();
                    float X = (startPoint.x + endPoint.x) / 2;
                    float Y = (startPoint.y + endPoint.y) / 2;

                    // Points of event type 3 with code 1 or 2 draw their segment dashed in blue;
                    // any other start point resets to a solid black line.
                    if (pointFirst.getEventType() == 3 && !pointFirst.isMiddlePoint()) {
                        if (pointFirst.getEventCode() == 1) {
                            brushColorRed.setARGB(255, 27, 119, 193);
                            brushColorRed.setPathEffect(dashPathEffect);
                        } else if (pointFirst.getEventCode() == 2) {
                            brushColorRed.setARGB(255, 27, 119, 193);
                            brushColorRed.setPathEffect(dashPathEffect);
                        }
                    } else {
                        paint.setColor(Color.GREEN);
                        brushColorRed.setColor(Color.BLACK);
                        brushColorRed.setPathEffect(null);
                    }
                    canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, brushColorRed);
                    canvas.drawCircle(startPoint.x, startPoint.y, 5, paint);
                    // A segment with the same code at both ends is a stretch of one status. It
                    // gets a duration label at its middle and adds its hours to that status's
                    // total; for example, 08:00 to 10:30 adds 2.5.
                    if (pointFirst.getEventCode() == pointLast.getEventCode()) {
                        creditsPaint.setColor(Color.BLACK);
                        String timeSpent = pointLast.getTimeDiff(timeFormatterHour, pointFirst.getTimestamp());
                        setTextSizeForWidth(creditsPaint, 50, timeSpent);
                        canvas.drawText(timeSpent, X - 12, Y - 8, creditsPaint);
                        float diff = (float) ((pointLast.getTimestamp() - pointFirst.getTimestamp()) / 3600d);
                        switch (pointFirst.getEventCode()) {
                            case 1:
                                totalOFF += diff;
                                tvTotalOff.setText(timeFormatterHour.getFormattedValue(totalOFF));
                                break;
                            case 2:
                                totalSB += diff;
                                tvTotalSB.setText(timeFormatterHour.getFormattedValue(totalSB));
                                break;
                            case 3:
                                totalD += diff;
                                tvTotalD.setText(timeFormatterHour.getFormattedValue(totalD));
                                break;
                            case 4:
                                totalON += diff;
                                tvTotalON.setText(timeFormatterHour.getFormattedValue(totalON));
                                break;
                        }
                    }
                }

                // The last segment is labelled again after the loop, and its end point gets a dot.
                if (pointListFilter.size() > 1) {
                    long currentTimestamp = System.currentTimeMillis() / 1000;
                    PointLogbook firstPointCard = pointListFilter.get(pointListFilter.size() - 2);
                    int lastIndex = pointListFilter.size() - 1;
                    PointLogbook lastPointCard = pointListFilter.get(lastIndex);

                    // Extend the open last segment up to the current time while the day is in progress
                    if (lastPointCard.isMiddlePoint() && firstPointCard.getEventName().equals(lastPointCard.getEventName()) && startTimestamp < currentTimestamp && currentTimestamp < endTimestamp) {
                        // While the day is running, an open last stretch is extended to now on
                        // each draw, but never to the left of its start.
                        float xPos = EventBL.GetXFromTimestamp(currentTimestamp, startTimestamp, withCanvas);
                        if (xPos > firstPointCard.getCoordinates().x) {
                            lastPointCard.setCoordinates(new Coordinates(xPos, firstPointCard.getCoordinates().y));
                            lastPointCard.setTimestamp(currentTimestamp);
                            pointList.set(lastIndex, lastPointCard);
                            pointListFilter.set(lastIndex, lastPointCard);
                        }
                    }

                    Coordinates coordinates0 = firstPointCard.getCoordinates();
                    Coordinates coordinates1 = lastPointCard.getCoordinates();
                    float X0 = coordinates0.x;
                    float X1 = coordinates1.x;
                    float Y0 = coordinates0.y;
                    float Y1 = coordinates1.y;
                    float xLast = ((X0 + X1) / 2);
                    float yLast = ((Y0 + Y1) / 2);
                    canvas.drawCircle(X1, Y1, 5, paint);
                    creditsPaint.setColor(Color.BLACK);
                    String timeSpent = lastPointCard.getTimeDiff(timeFormatterHour, firstPointCard.getTimestamp());
                    canvas.drawText(timeSpent, xLast - 12, yLast - 8, creditsPaint);
                }

                // Each exemption pair becomes a full-height band: a transparent dashed line, red
                // dashed edges, a nearly opaque white fill, and a label image sized by the band's
                // hours within the day.
                for (int i = 0; i < pointListExemption.size() - 1; i = i + 2) {

                    PointLogbook pointStart = pointListExemption.get(i);
                    PointLogbook pointEnd = pointListExemption.get(i + 1);

                    Coordinates startPoint = pointStart.getCoordinates();
                    Coordinates endPoint = pointEnd.getCoordinates();
                    float xLast = ((startPoint.x + endPoint.x) / 2);

                    long timestampStart = pointStart.getTimestamp();
                    long timestampEnd = pointEnd.getTimestamp();

                    // Band hours count only the part inside the day; for example, an exemption
                    // from 20:00 the day before to 03:00 counts 3 hours.
                    if (pointStart.getTimestamp() < startTimestamp) {
                        timestampStart = startTimestamp;
                    }

                    if (pointEnd.getTimestamp() > endTimestamp) {
                        timestampEnd = endTimestamp;
                    }

                    double diff = (timestampEnd - timestampStart) / 3600d;
                    brushColorRed.setARGB(0, 255, 255, 255);
                    brushColorRed.setPathEffect(dashPathEffect);
                    canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, brushColorRed);

                    brushColorRed.setARGB(255, 255, 0, 0);
                    canvas.drawLine(startPoint.x, 0, startPoint.x, highCanvas, brushColorRed);
                    canvas.drawLine(endPoint.x, 0, endPoint.x, highCanvas, brushColorRed);

                    brushColorRed.setARGB(245, 255, 255, 255);
                    canvas.drawRect(startPoint.x, 0, endPoint.x, highCanvas, brushColorRed);

                    // Under 2 hours there is no image. From 2 to 6 hours a vertical image 80
                    // pixels wide is drawn; over 6 and under 12, a horizontal one 150 wide; at 12
                    // or more, one 200 wide. Each is placed around the band's middle.
                    if (diff >= 2 && diff <= 6) {
                        int left = (int) xLast - 40;
                        int top = 40;
                        int right = left + 80;
                        int bottom = (int) highCanvas - 40;


                        rectangleExemption.set(left, top, right,
                                bottom);
                        canvas.drawBitmap(exemptionVertical, null, rectangleExemption, brushColorRed);


                    } else if (diff > 6 && diff < 12) {
                        int left = (int) xLast - 80;
                        int top = (int) (highCanvas / 2) - 30;
                        int right = left + 150;
                        int bottom = (int) (highCanvas / 2) + 30;


                        rectangleExemption.set(left, top, right,
                                bottom);

                        canvas.drawBitmap(exemptionHorizontal, null, rectangleExemption, brushColorRed);

                    } else if (diff >= 12) {
                        int left = (int) xLast - 80;
                        int top = (int) (highCanvas / 2) - 35;
                        int right = left + 200;
                        int bottom = (int) (highCanvas / 2) + 35;


                        rectangleExemption.set(left, top, right,
                                bottom);

                        canvas.drawBitmap(exemptionHorizontal, null, rectangleExemption, brushColorRed);

                    }


                    brushColorRed.setARGB(255, 255, 255, 255);
                    canvas.drawCircle(startPoint.x, startPoint.y, 5, brushColorRed);
                    canvas.drawCircle(endPoint.x, endPoint.y, 5, brushColorRed);
                }
                brushColorRed.setPathEffect(null);
                brushColorRed.setColor(Color.RED);
                // Requests another draw, so the chart keeps redrawing, which also advances the
                // open last segment to the current time.
                invalidate();
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".OnDraw: ", e.getMessage());
            }
        }
    }
}
