/*
 * Shows one day of the active driver's duty-status log: a header with carrier, driver, tractor,
 * trailers and odometers, lists of the day's shipments and events, and a 24-hour grid that the
 * inner LogbookView draws. The day comes from VsLogsActivity.dates at positionDates, turned into
 * startTimestamp and endTimestamp (epoch seconds in the driver's time zone), and those two bound
 * every query. onResume runs InitCollection, InitUI, LoadingUI and LoadingEvent in that order. On
 * its first draw after LoadingUI, LogbookView calls refreshDataCollection, which turns events into
 * step-line points in pointList and pointListFilter and exemption spans in pointListExemption.
 * onDraw then paints those points with per-status durations and totals. Time maps linearly to x:
 * the chart width stands for 24 hours, so GetXFromTimestamp and GetTimestampFromX are inverses
 * over that span.
 */
package helios.hos.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MenuItem;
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apollo.hos.R;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.EldBL;
import bussinessLogic.EventBL;
import bussinessLogic.ExportBL;
import bussinessLogic.ShipmentBL;
import bussinessLogic.rulesets.EventManagerUtil;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import helios.hos.adapters.VsLogEventsAdapter;
import helios.hos.adapters.VsLogShipmentsAdapter;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateLogListOnclick;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import modelClasses.Coordinates;
import modelClasses.Driver;
import modelClasses.ELD;
import modelClasses.PointLogbook;
import modelClasses.Shipment;
import modelClasses.event.Event;
import modelClasses.event.EventCode;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import modelClasses.export.LogbookCMV;
import modelClasses.requests.AdjusterTaskParams;

import tasks.AdjusterTaskController;

import utils.LocaleManager;
import utils.MySingleton;
import utils.Utils;

import utilsGraph.TimeFormatter;

public class VsLogDetailsActivity extends AppCompatActivity implements IDelegateLogListOnclick, IDelegateAdjusterTaskControl {

    /**
     * Prefix for the method names reported to Firebase Crashlytics by the catch blocks that use
     * it.
     */
    private static final String TAG = "VsLogDetailsActivity";

    /**
     * Formats the header date as weekday, month name, day and year, using the language
     * LocaleManager reports, so the header follows the app language rather than the device
     * default.
     */
    @SuppressLint("SimpleDateFormat")
    private DateFormat dateFormat = new SimpleDateFormat("EEE, MMMM dd, yyyy", new Locale(LocaleManager.getLanguage()));
    /**
     * The grid view is created anew on every LoadingUI call, and the previous instance is first
     * removed from rlChart.
     */
    LogbookView logbookView;
    /**
     * Shared paint for all chart lines, exemption shading and exemption circles. onDraw changes
     * its colour and dash effect many times per frame and resets it to solid red at the end, which
     * is the state the first pass over pointList expects.
     */
    Paint brushColorRed;
    MotionEvent motionEvent;
    /**
     * Recreated at the start of each onDraw; it turns fractional hours into the text shown on
     * segments and in the four totals.
     */
    TimeFormatter timeFormatterHour;
    private AlertDialog alertDialogTime;
    private AppCompatImageButton acivStartArrow;
    private MaterialTextView mtvCarrierDot;
    private MaterialTextView mtvLogDate;
    /**
     * Shipments of the active driver inside the day, ordered ascending, loaded by InitCollection
     * and shown by refreshShipments.
     */
    private List<Shipment> shipments;

    private EditText etLocation;
    private Button btConfirmChanges;
    private Button btCancelChanges;
    private ImageView ivEditPoint;
    private ImageView ivSearchLocation;
    private TextView tvStartDate;
    private TextView tvEndDate;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private TextView tvElapsedTime;

    private EditText etTextAreaReason;

    /**
     * Chart points built from events; each pair of neighbours is one drawn segment, and a status
     * change is a horizontal run followed by a vertical step at the same x.
     */
    List<PointLogbook> pointList;
    /**
     * The list onDraw actually paints. CreatePointListFromEvent fills it in step with pointList,
     * and CreateFilterList and FillFakePoint can rebuild it.
     */
    List<PointLogbook> pointListFilter;

    private TextView tvMiles;
    private TextView tvHours;
    private TextView tvDistanceUnit;
    private AppCompatImageButton acivEndArrow;
    private TextView tvTotalON;
    private TextView tvTotalD;
    private TextView tvTotalSB;
    private MaterialTextView mtvEndOdometer;
    private LinearLayoutCompat llEventsHeader;
    private LinearLayoutCompat llAddStatus;
    private MaterialButton mbBack;
    private TextView tvTotalOff;
    private MaterialTextView mtvStartOdometer;
    private RecyclerView rvEvents;
    private List<Event> events;
    private LinearLayoutCompat llShipmentsHeader;
    private MaterialTextView mtvDistanceDriven;
    private LinearLayoutCompat llTrailers;
    private MaterialTextView mtvTractorNumber;
    private MaterialTextView mtvTrailers;
    private RecyclerView rvShipments;
    private VsLogEventsAdapter vsLogEventsAdapter;
    private VsLogShipmentsAdapter vsLogShipmentsAdapter;

    private ViewGroup space;

    private MaterialTextView mtvDriver;
    private LogbookCMV tractor;

    private MaterialTextView mtvCarrierName;

    private RelativeLayout rlChart;
    private LinearLayout llParentParentR3;

    /**
     * Index into VsLogsActivity.dates for the shown day. The arrows change it and write it back to
     * the intent, so a later onResume reopens the same day.
     */
    private int positionDates;
    private Calendar date;

    private Driver activeDriver;

    /**
     * Epoch milliseconds of the shown day as stored in VsLogsActivity.dates; it is not rounded to
     * midnight.
     */
    private long currentDateLong;

    /**
     * Epoch seconds of 00:00:00 on the shown day in the driver's time zone; x = 0 on the chart.
     */
    private long startTimestamp;

    /**
     * Epoch seconds of 23:59:59 on the shown day; refreshData instead sets it to the next
     * midnight, one second later.
     */
    private long endTimestamp;

    /**
     * Chart width in pixels, standing for 24 hours. LoadingUI reads it from rlChart, and each
     * onDraw overwrites it from the canvas.
     */
    float withCanvas;

    float highCanvas;

    /**
     * One quarter of the chart height: the grid has four status rows, and each point's y is a row
     * middle taken from this value.
     */
    float withRow;

    /**
     * Width of one hour column. LoadingUI divides the width by 23 and onDraw by 24; the drawing
     * uses the onDraw value.
     */
    float withColumn;
    /**
     * Hours per status summed while onDraw walks pointListFilter; all four are reset to zero at
     * the start of every draw.
     */
    private float totalOFF = 0f;
    private float totalSB = 0f;
    private float totalD = 0f;
    private float totalON = 0f;
    /**
     * False until the first onDraw after LoadingUI has loaded the data; LoadingUI clears it again,
     * so a day change forces a reload.
     */
    private boolean loadData;
    private Driver coDriver;

    // variables for draw events

    private float downX = 0;
    private float downY = 0;
    private float upX = 0;
    private float upY = 0;

    /**
     * Dash pattern of 10 px drawn and 4 px gap, used for OFF and SB lines and for the exemption
     * span line.
     */
    private DashPathEffect dashPathEffect;
    /**
     * upAction and moveAction stop the first pass over pointList in onDraw. drawAction must be
     * true for that pass and for the CreateFilterList rebuild. The move, remark, assign and remove
     * flags let RemoveViewFromCanvas hide overlay views.
     */
    private boolean upAction;
    private boolean moveAction;
    private boolean drawAction;
    private boolean assignAction;
    private boolean removeAction;
    /**
     * Only ever switched from false to true, in CreatePointListFromEvent, when EventBL reports an
     * event as automatic driving.
     */
    private boolean existAutomaticDriving = false;
    private boolean existChange = false;
    private LinearLayout endDateTimeLinearLayout;
    private RelativeLayout startDateRelativeLayout;
    private RelativeLayout startTimeRelativeLayout;
    private Spinner statusesSpinner;
    private Calendar startCalendar;
    private Calendar endCalendar;
    /**
     * First event after endTimestamp, loaded by refreshDataCollection.
     */
    private Event afterEndOfDay;
    /**
     * Last event before startTimestamp. FillFakePoint uses its status as the status the day opens
     * with.
     */
    private Event beforeOfStarDay;
    /**
     * Set to true by FillExemptionList when any exemption event falls in or just before the day.
     */
    private boolean exemptionEnable = false;
    private List<Event> exemptionEvents;
    private LinearLayout llExemptionReason;
    private TextView tvExemptionReason;
    /**
     * Exemption points in start/end pairs; onDraw reads them two at a time, so an unpaired last
     * point is not drawn.
     */
    List<PointLogbook> pointListExemption;
    /**
     * Language-specific exemption labels chosen in LoadImageForExemption: the vertical one for
     * narrow spans and the horizontal one for wide spans.
     */
    private Bitmap exemptionHorizontal;
    private Bitmap exemptionVertical;
    /**
     * A single rectangle reused for every exemption bitmap, so drawing allocates no Rect per span.
     */
    private Rect rectangleExemption;

    private double drivenDistance;
    private SimpleDateFormat dateFormatter;
    private SimpleDateFormat timeFormatter;
    TimeZone timeZone;

    /**
     * Stays 0 when the singleton has no co-driver; it is passed to the PointLogbook constructor
     * for synthetic points.
     */
    private int hosCoDriverId = 0;

    private boolean remarkAction;
    private GregorianCalendar lastDate;
    private View viewEditLog;

    private AlertDialog alertDialogEdit;
    private View viewEditActions;

    /**
     * Makes the painted line start at x = 0 when the first filtered point lies to the right of the
     * left edge. With no event before the day, a non-OFF first point gets an OFF point at x = 0
     * and an OFF middle point at its own x put in front of it. Example: with ON at x 150, the line
     * runs OFF 0→150 and then steps to ON. An OFF first point is simply moved to x = 0 and
     * startTimestamp. With a prior event, the same is done using that event's status instead of
     * OFF.
     */
    private void FillFakePoint() {
        try {
            // An empty list is left as it is.
            if (pointListFilter.size() > 0) {
                PointLogbook pointLogbookFilter = pointListFilter.get(0);
                if (beforeOfStarDay == null) {
                    // Code 1 is OFF in this class, so this inserts an OFF run from midnight up to
                    // the first status.
                    if (pointLogbookFilter.getEventCode() != 1 && pointLogbookFilter.getCoordinates().x > 0) {
                        Coordinates coordinates = new Coordinates(0, withRow / 2);

                        PointLogbook newEvent = new PointLogbook(this, activeDriver.getHosDriverId(), hosCoDriverId);
                        newEvent.setCoordinates(coordinates);
                        newEvent.setMotionAction(MotionEvent.ACTION_DOWN);
                        newEvent.setEventType(EventType.DUTY_STATUS.getCode());
                        newEvent.setEventCode(1);
                        newEvent.setEventOrigin(EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
                        newEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
                        newEvent.setEventName("OFF");
                        newEvent.setMiddleY(withRow / 2);
                        newEvent.setTimestamp(startTimestamp);

                        Coordinates coordinates_FirstEvent = new Coordinates(pointLogbookFilter.getCoordinates().x, withRow / 2);
                        PointLogbook newChangeEvent = new PointLogbook(this, activeDriver.getHosDriverId(), hosCoDriverId);
                        newChangeEvent.setCoordinates(coordinates_FirstEvent);
                        newChangeEvent.setMotionAction(MotionEvent.ACTION_DOWN);
                        newChangeEvent.setEventType(EventType.DUTY_STATUS.getCode());
                        newChangeEvent.setEventCode(1);
                        newChangeEvent.setEventOrigin(EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
                        newChangeEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
                        newChangeEvent.setEventName("OFF");
                        newChangeEvent.setMiddleY(withRow / 2);
                        newChangeEvent.setTimestamp(pointLogbookFilter.getTimestamp());
                        newChangeEvent.setIsMiddlePoint(true);
                        pointListFilter.add(0, newEvent);
                        pointListFilter.add(1, newChangeEvent);
                    } else if (pointLogbookFilter.getEventCode() == 1 && pointLogbookFilter.getCoordinates().x > 0) {
                        Coordinates coordinates = new Coordinates(0, withRow / 2);
                        pointListFilter.get(0).setTimestamp(startTimestamp);
                        pointListFilter.get(0).setCoordinates(coordinates);
                    }
                } else {
                    // The day opens in the prior event's status: a copy of that event is placed at
                    // startTimestamp, and a middle point on its row is placed at the first point's
                    // x, which draws the carried-over run.
                    if (pointLogbookFilter.getEventCode() != beforeOfStarDay.getEventCode() && pointLogbookFilter.getCoordinates().x > 0) {
                        PointLogbook pointLogbookFilterBeforeDay = CreatePointLogbookFromEvent(beforeOfStarDay);
                        pointLogbookFilterBeforeDay.setTimestamp(startTimestamp);
                        Coordinates coordinatesFirstEvent = new Coordinates(pointLogbookFilter.getCoordinates().x, pointLogbookFilterBeforeDay.getCoordinates().y);

                        PointLogbook newChangeEvent = new PointLogbook(this, activeDriver.getHosDriverId(), hosCoDriverId);
                        newChangeEvent.setCoordinates(coordinatesFirstEvent);
                        newChangeEvent.setMotionAction(MotionEvent.ACTION_DOWN);
                        newChangeEvent.setEventType(pointLogbookFilterBeforeDay.getEventType());
                        newChangeEvent.setEventCode(pointLogbookFilterBeforeDay.getEventCode());
                        newChangeEvent.setEventOrigin(pointLogbookFilterBeforeDay.getEventOrigin());
                        newChangeEvent.setEventStatus(pointLogbookFilterBeforeDay.getEventStatus());
                        newChangeEvent.setEventName(pointLogbookFilterBeforeDay.getEventName());
                        newChangeEvent.setMiddleY(pointLogbookFilterBeforeDay.getMiddleY());
                        newChangeEvent.setTimestamp(pointLogbookFilter.getTimestamp());
                        newChangeEvent.setIsMiddlePoint(true);
                        newChangeEvent.setRemark(pointLogbookFilterBeforeDay.getRemark());
                        newChangeEvent.setLocation(pointLogbookFilterBeforeDay.getLocation());
                        newChangeEvent.setDurationTime(pointLogbookFilterBeforeDay.getDurationTime());
                        pointListFilter.add(0, pointLogbookFilterBeforeDay);
                        pointListFilter.add(1, newChangeEvent);
                    } else if (pointLogbookFilter.getEventCode() == beforeOfStarDay.getEventCode() && pointLogbookFilter.getCoordinates().x > 0) {
                        Coordinates coordinates = new Coordinates(0, withRow / 2);
                        pointListFilter.get(0).setTimestamp(startTimestamp);
                        pointListFilter.get(0).setCoordinates(coordinates);
                    }
                }
            }
        } catch (Exception e) {
            // On failure the error is reported, and the list may keep any insertions already made.
            Utils.SendErrorToFirebaseCrashlytics("VsLogDetailsActivity.FillFakePoint: ", e.getMessage());
        }
    }

    /**
     * Copies a chart point back into an Event. The point's id goes into additionalData and its
     * event name becomes the new driver status. If a getter throws, a partly filled Event is
     * returned and the error is reported.
     */
    private Event CreateEventFromPointLogbook(PointLogbook pointLogbook) {
        Event event = new Event();
        try {
            event.setEventType(pointLogbook.getEventType());
            event.setEventCode(pointLogbook.getEventCode());
            event.setEventOrigin(pointLogbook.getEventOrigin());
            event.setEventStatus(pointLogbook.getEventStatus());
            event.setTimestamp(pointLogbook.getTimestamp());
            event.setNewDriverStatus(pointLogbook.getEventName());
            event.setHosHeaderId(pointLogbook.getHosHeaderId());
            event.setAdditionalData(pointLogbook.getIdPoint());
            event.setRemark(pointLogbook.getRemark());
            event.setDriverLocationDesc(pointLogbook.getLocation());
            event.setDurationTime(pointLogbook.getDurationTime());
            event.setHosDriverId(pointLogbook.getHosDriverId());
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VsLogDetailsActivity.CreateEventFromPointLogbook: ", e.getMessage());
        }
        return event;
    }

    /**
     * Turns an event into a non-middle chart point. x comes from GetXFromTimestamp, so an event
     * before the day sits at 0 and one after it sits at the right edge. y is the row middle that
     * PointLogbook.getNewMiddleYFromEventCode gives for the event's code and type. The point
     * carries the active driver id and the event's own co-driver id.
     */
    private PointLogbook CreatePointLogbookFromEvent(Event event) {
        PointLogbook pointLogbook = new PointLogbook(this, activeDriver.getHosDriverId(), event.getHosCoDriverId());
        try {
            // Example: with withCanvas 960, an event 6 hours after midnight gets x = 6 × 960 / 24
            // = 240.
            float x = GetXFromTimestamp(event.getTimestamp(), startTimestamp);
            float y = pointLogbook.getNewMiddleYFromEventCode(withRow, event.getEventCode(), event.getEventType(), event.getClientData1(), activeDriver, event);

            Coordinates coordinates = new Coordinates(x, y);
            pointLogbook.setCoordinates(coordinates);
            pointLogbook.setMotionAction(MotionEvent.ACTION_DOWN);
            pointLogbook.setEventType(event.getEventType());
            pointLogbook.setEventCode(event.getEventCode());
            pointLogbook.setEventOrigin(event.getEventOrigin());
            pointLogbook.setEventStatus(event.getEventStatus());
            pointLogbook.setEventName(event.getNewDriverStatus());
            pointLogbook.setMiddleY(y);
            pointLogbook.setTimestamp(event.getTimestamp());
            pointLogbook.setHosHeaderId(event.getHosHeaderId());
            // False marks a point that came from a real event; onDraw draws only such points of
            // event type 3 as dashed.
            pointLogbook.setIsMiddlePoint(false);
            pointLogbook.setRemark(event.getRemark());
            pointLogbook.setLocation(event.getLocation());
            pointLogbook.setDurationTime(event.getDurationTime());
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VsLogDetailsActivity.CreatePointLogbookFromEvent: ", e.getMessage());
        }

        return pointLogbook;
    }

    /**
     * Builds pointList and pointListFilter from the day's events as a step line. Each kept event
     * adds its own point. When the status changes, a middle point is added first at the new x on
     * the old row, so the line runs flat and then drops. The first kept event decides how the day
     * opens: an OFF run from midnight when there is no prior event, or the prior event's status
     * carried from x = 0. The last event gets a closing point at lastTimestamp. With no events,
     * the whole span up to lastTimestamp is one run in OFF or in the prior event's status.
     */
    private void CreatePointListFromEvent(Event before) {
        try {
            // lastTimestamp is now in seconds, capped at endTimestamp. A past day runs to its end,
            // while today stops at the current time.
            long lastTimestamp = System.currentTimeMillis() / 1000;
            if (endTimestamp < lastTimestamp) {
                lastTimestamp = endTimestamp;
            }

            PointLogbook newChangeEvent;

            if (events != null && events.size() > 0) {
                Event eventBefore = before;
                for (int i = 0; i < events.size(); i++) {
                    Event event = events.get(i);

                    if (!existAutomaticDriving) {
                        existAutomaticDriving = EventBL.isEventDrivingAutomatic(event);
                    }

                    // Events with code 0 add no point and, because of the continue, also do not
                    // become eventBefore for the next event.
                    if (event.getEventCode() == 0) {
                        continue;
                    }

                    PointLogbook pointLogbook = CreatePointLogbookFromEvent(event);

                    // Runs for index 0, or for any event while no earlier status is known. If
                    // index 0 was skipped and a prior event exists, index 1 goes to the later
                    // branches instead.
                    if (i == 0 || eventBefore == null) {
                        // Example: no prior event and a first event at 08:00 with width 960 gives
                        // OFF at x 0, OFF at x 320, then the event at x 320.
                        if (eventBefore == null) {
                            Coordinates coordinates = new Coordinates(0, withRow / 2);

                            PointLogbook newEvent = new PointLogbook(this, activeDriver.getHosDriverId(), event.getHosCoDriverId());
                            newEvent.setCoordinates(coordinates);
                            newEvent.setMotionAction(MotionEvent.ACTION_DOWN);
                            newEvent.setEventType(EventType.DUTY_STATUS.getCode());
                            newEvent.setEventCode(1);
                            newEvent.setEventOrigin(EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
                            newEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
                            newEvent.setEventName("OFF");
                            newEvent.setMiddleY(withRow / 2);
                            newEvent.setTimestamp(startTimestamp);
                            newEvent.setHosHeaderId(-1);
                            newEvent.setIsMiddlePoint(true);

                            float x = GetXFromTimestamp(event.getTimestamp(), startTimestamp);
                            Coordinates coordinatesOff_After = new Coordinates(x, withRow / 2);
                            newChangeEvent = new PointLogbook(this, activeDriver.getHosDriverId(), event.getHosCoDriverId());
                            newChangeEvent.setCoordinates(coordinatesOff_After);
                            newChangeEvent.setMotionAction(MotionEvent.ACTION_DOWN);
                            newChangeEvent.setEventType(EventType.DUTY_STATUS.getCode());
                            newChangeEvent.setEventCode(1);
                            newChangeEvent.setEventOrigin(EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
                            newChangeEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
                            newChangeEvent.setEventName("OFF");
                            newChangeEvent.setMiddleY(withRow / 2);
                            newChangeEvent.setTimestamp(event.getTimestamp());
                            newChangeEvent.setIsMiddlePoint(true);
                            pointList.add(newEvent);
                            pointList.add(newChangeEvent);
                            pointList.add(pointLogbook);
                            pointListFilter.add(newEvent);
                            pointListFilter.add(newChangeEvent);
                            pointListFilter.add(pointLogbook);
                        } else if ((event.getEventType() == eventBefore.getEventType() && event.getEventCode() == eventBefore.getEventCode())
                                || event.getTimestamp() < startTimestamp) {
                            // An OFF event at or after the day start is pulled to x = 0 and
                            // startTimestamp, which makes it the opening point.
                            if (event.getEventCode() == 1 && event.getTimestamp() >= startTimestamp) {
                                pointLogbook.setCoordinates(new Coordinates(0, pointLogbook.getCoordinates().y));
                                pointLogbook.setTimestamp(startTimestamp);
                                pointList.add(pointLogbook);
                                pointListFilter.add(pointLogbook);
                            } else if (event.getEventCode() == eventBefore.getEventCode() && event.getTimestamp() >= startTimestamp) {
                                PointLogbook newEvent = CreatePointLogbookFromEvent(eventBefore);
                                newEvent.setTimestamp(startTimestamp);
                                pointList.add(newEvent);
                                pointList.add(pointLogbook);

                                pointListFilter.add(newEvent);
                                pointListFilter.add(pointLogbook);
                            }
                        } else { // different event
                            PointLogbook pbBefore = CreatePointLogbookFromEvent(eventBefore);
                            pbBefore.setTimestamp(startTimestamp);

                            float x = GetXFromTimestamp(event.getTimestamp(), startTimestamp);
                            Coordinates coordinates = new Coordinates(x, pbBefore.getCoordinates().y);
                            newChangeEvent = new PointLogbook(this, activeDriver.getHosDriverId(), event.getHosCoDriverId());
                            newChangeEvent.setCoordinates(coordinates);
                            newChangeEvent.setMotionAction(MotionEvent.ACTION_DOWN);
                            newChangeEvent.setEventType(pbBefore.getEventType());
                            newChangeEvent.setEventCode(pbBefore.getEventCode());
                            newChangeEvent.setEventOrigin(pbBefore.getEventOrigin());
                            newChangeEvent.setEventStatus(pbBefore.getEventStatus());
                            newChangeEvent.setEventName(pbBefore.getEventName());
                            newChangeEvent.setMiddleY(pbBefore.getMiddleY());
                            newChangeEvent.setTimestamp(event.getTimestamp());
                            newChangeEvent.setIsMiddlePoint(true);
                            newChangeEvent.setRemark(event.getRemark());
                            newChangeEvent.setLocation(event.getLocation());
                            newChangeEvent.setDurationTime(event.getDurationTime());
                            pointList.add(pbBefore);
                            pointList.add(newChangeEvent);
                            pointList.add(pointLogbook);
                            pointListFilter.add(pbBefore);
                            pointListFilter.add(newChangeEvent);
                            pointListFilter.add(pointLogbook);
                        }

                        // A sole kept event is also the last one, so a closing point on its row at
                        // lastTimestamp ends the line.
                        if (i == events.size() - 1) {
                            float x = GetXFromTimestamp(lastTimestamp, startTimestamp);
                            Coordinates coordinates = new Coordinates(x, pointLogbook.getCoordinates().y);
                            newChangeEvent = new PointLogbook(this, activeDriver.getHosDriverId(), event.getHosCoDriverId());
                            newChangeEvent.setCoordinates(coordinates);
                            newChangeEvent.setMotionAction(MotionEvent.ACTION_DOWN);
                            newChangeEvent.setEventType(pointLogbook.getEventType());
                            newChangeEvent.setEventCode(pointLogbook.getEventCode());
                            newChangeEvent.setEventOrigin(pointLogbook.getEventOrigin());
                            newChangeEvent.setEventStatus(pointLogbook.getEventStatus());
                            newChangeEvent.setEventName(pointLogbook.getEventName());
                            newChangeEvent.setMiddleY(pointLogbook.getMiddleY());
                            newChangeEvent.setTimestamp(lastTimestamp);
                            newChangeEvent.setIsMiddlePoint(true);
                            newChangeEvent.setRemark(pointLogbook.getRemark());
                            newChangeEvent.setLocation(pointLogbook.getLocation());
                            newChangeEvent.setDurationTime(pointLogbook.getDurationTime());
                            pointList.add(newChangeEvent);
                            pointListFilter.add(newChangeEvent);
                        }
                    } else if (i == events.size() - 1) {
                        if ((event.getEventType() != eventBefore.getEventType() || event.getEventCode() != eventBefore.getEventCode())
                                && event.getTimestamp() >= startTimestamp && pointListFilter.size() > 0) { // different event
                            PointLogbook pointLogbookFilter = pointListFilter.get(pointListFilter.size() - 1);
                            Coordinates coordinates = new Coordinates(pointLogbook.getCoordinates().x, pointLogbookFilter.getCoordinates().y);
                            newChangeEvent = new PointLogbook(this, activeDriver.getHosDriverId(), event.getHosCoDriverId());
                            newChangeEvent.setCoordinates(coordinates);
                            newChangeEvent.setMotionAction(MotionEvent.ACTION_DOWN);
                            newChangeEvent.setEventType(pointLogbookFilter.getEventType());
                            newChangeEvent.setEventCode(pointLogbookFilter.getEventCode());
                            newChangeEvent.setEventOrigin(pointLogbookFilter.getEventOrigin());
                            newChangeEvent.setEventStatus(pointLogbookFilter.getEventStatus());
                            newChangeEvent.setEventName(pointLogbookFilter.getEventName());
                            newChangeEvent.setMiddleY(pointLogbookFilter.getMiddleY());
                            newChangeEvent.setTimestamp(pointLogbook.getTimestamp());
                            newChangeEvent.setIsMiddlePoint(true);
                            newChangeEvent.setHosHeaderId(-1);
                            newChangeEvent.setRemark(pointLogbookFilter.getRemark());
                            newChangeEvent.setLocation(pointLogbookFilter.getLocation());
                            newChangeEvent.setDurationTime(pointLogbookFilter.getDurationTime());
                            pointList.add(newChangeEvent);
                            pointListFilter.add(newChangeEvent);
                        }

                        float x = GetXFromTimestamp(lastTimestamp, startTimestamp);
                        // The closing segment is added only when lastTimestamp lies to the right
                        // of the event. An event at or after the cap ends the line at the event
                        // itself.
                        if (x > pointLogbook.getCoordinates().x) {
                            Coordinates coordinates = new Coordinates(x, pointLogbook.getCoordinates().y);
                            newChangeEvent = new PointLogbook(this, activeDriver.getHosDriverId(), event.getHosCoDriverId());
                            newChangeEvent.setCoordinates(coordinates);
                            newChangeEvent.setMotionAction(MotionEvent.ACTION_DOWN);
                            newChangeEvent.setEventType(pointLogbook.getEventType());
                            newChangeEvent.setEventCode(pointLogbook.getEventCode());
                            newChangeEvent.setEventOrigin(pointLogbook.getEventOrigin());
                            newChangeEvent.setEventStatus(pointLogbook.getEventStatus());
                            newChangeEvent.setEventName(pointLogbook.getEventName());
                            newChangeEvent.setMiddleY(pointLogbook.getMiddleY());
                            newChangeEvent.setTimestamp(lastTimestamp);
                            newChangeEvent.setIsMiddlePoint(true);
                            newChangeEvent.setRemark(pointLogbook.getRemark());
                            newChangeEvent.setLocation(pointLogbook.getLocation());
                            newChangeEvent.setDurationTime(pointLogbook.getDurationTime());
                            pointList.add(pointLogbook);
                            pointListFilter.add(pointLogbook);
                            pointList.add(newChangeEvent);
                            pointListFilter.add(newChangeEvent);
                        } else {
                            pointList.add(pointLogbook);
                            pointListFilter.add(pointLogbook);
                        }
                    } else {
                        if ((event.getEventType() != eventBefore.getEventType() || event.getEventCode() != eventBefore.getEventCode())
                                && event.getTimestamp() >= startTimestamp && pointListFilter.size() > 0) { // different event
                            PointLogbook pointLogbookFilter = pointListFilter.get(pointListFilter.size() - 1);
                            Coordinates coordinates = new Coordinates(pointLogbook.getCoordinates().x, pointLogbookFilter.getCoordinates().y);
                            newChangeEvent = new PointLogbook(this, activeDriver.getHosDriverId(), event.getHosCoDriverId());
                            newChangeEvent.setCoordinates(coordinates);
                            newChangeEvent.setMotionAction(MotionEvent.ACTION_DOWN);
                            newChangeEvent.setEventType(pointLogbookFilter.getEventType());
                            newChangeEvent.setEventCode(pointLogbookFilter.getEventCode());
                            newChangeEvent.setEventOrigin(pointLogbookFilter.getEventOrigin());
                            newChangeEvent.setEventStatus(pointLogbookFilter.getEventStatus());
                            newChangeEvent.setEventName(pointLogbookFilter.getEventName());
                            newChangeEvent.setMiddleY(pointLogbookFilter.getMiddleY());
                            newChangeEvent.setTimestamp(pointLogbook.getTimestamp());
                            newChangeEvent.setIsMiddlePoint(true);
                            newChangeEvent.setRemark(pointLogbookFilter.getRemark());
                            newChangeEvent.setLocation(pointLogbookFilter.getLocation());
                            newChangeEvent.setDurationTime(pointLogbookFilter.getDurationTime());
                            newChangeEvent.setHosDriverId(pointLogbookFilter.getHosDriverId());
                            pointList.add(newChangeEvent);
                            pointListFilter.add(newChangeEvent);
                        }
                        pointList.add(pointLogbook);
                        pointListFilter.add(pointLogbook);
                    }

                    // Only events that produced points reach this line, so eventBefore is the last
                    // drawn status.
                    eventBefore = event;
                }
            } else {
                // No events and no prior event: one OFF run from midnight to lastTimestamp. Both
                // points are middle points with header id -1.
                if (before == null) {
                    Coordinates coordinates = new Coordinates(0, withRow / 2);

                    PointLogbook newEvent = new PointLogbook(this, activeDriver.getHosDriverId(), hosCoDriverId);
                    newEvent.setCoordinates(coordinates);
                    newEvent.setMotionAction(MotionEvent.ACTION_DOWN);
                    newEvent.setEventType(EventType.DUTY_STATUS.getCode());
                    newEvent.setEventCode(1);
                    newEvent.setEventOrigin(EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
                    newEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
                    newEvent.setEventName("OFF");
                    newEvent.setMiddleY(withRow / 2);
                    newEvent.setTimestamp(startTimestamp);
                    newEvent.setHosHeaderId(-1);
                    newEvent.setIsMiddlePoint(true);

                    float x = GetXFromTimestamp(lastTimestamp, startTimestamp);
                    Coordinates coordinatesOff_After = new Coordinates(x, withRow / 2);
                    newChangeEvent = new PointLogbook(this, activeDriver.getHosDriverId(), hosCoDriverId);
                    newChangeEvent.setCoordinates(coordinatesOff_After);
                    newChangeEvent.setMotionAction(MotionEvent.ACTION_DOWN);
                    newChangeEvent.setEventType(EventType.DUTY_STATUS.getCode());
                    newChangeEvent.setEventCode(1);
                    newChangeEvent.setEventOrigin(EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal());
                    newChangeEvent.setEventStatus(EventStatus.ACTIVE.ordinal());
                    newChangeEvent.setEventName("OFF");
                    newChangeEvent.setMiddleY(withRow / 2);
                    newChangeEvent.setTimestamp(lastTimestamp);
                    newChangeEvent.setIsMiddlePoint(true);
                    pointList.add(newEvent);
                    pointList.add(newChangeEvent);
                    pointListFilter.add(newEvent);
                    pointListFilter.add(newChangeEvent);
                } else {
                    if (!existAutomaticDriving) {
                        existAutomaticDriving = EventBL.isEventDrivingAutomatic(before);
                    }

                    PointLogbook pbBefore = CreatePointLogbookFromEvent(before);
                    pbBefore.setTimestamp(startTimestamp);

                    float x = GetXFromTimestamp(lastTimestamp, startTimestamp);
                    Coordinates coordinates = new Coordinates(x, pbBefore.getCoordinates().y);
                    newChangeEvent = new PointLogbook(this, activeDriver.getHosDriverId(), hosCoDriverId);
                    newChangeEvent.setCoordinates(coordinates);
                    newChangeEvent.setMotionAction(MotionEvent.ACTION_DOWN);
                    newChangeEvent.setEventType(pbBefore.getEventType());
                    newChangeEvent.setEventCode(pbBefore.getEventCode());
                    newChangeEvent.setEventOrigin(pbBefore.getEventOrigin());
                    newChangeEvent.setEventStatus(pbBefore.getEventStatus());
                    newChangeEvent.setEventName(pbBefore.getEventName());
                    newChangeEvent.setMiddleY(pbBefore.getMiddleY());
                    newChangeEvent.setTimestamp(lastTimestamp);
                    newChangeEvent.setIsMiddlePoint(true);
                    newChangeEvent.setRemark(pbBefore.getRemark());
                    newChangeEvent.setLocation(pbBefore.getLocation());
                    newChangeEvent.setDurationTime(pbBefore.getDurationTime());
                    pointList.add(pbBefore);
                    pointList.add(newChangeEvent);
                    pointListFilter.add(pbBefore);
                    pointListFilter.add(newChangeEvent);
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VsLogDetailsActivity.CreatePointListFromEvent: ", e.getMessage());
        }
    }

    /**
     * Collects exemption spans for the chart and the reason text. It starts from the day's
     * exemption-type events and puts the last such event before midnight in front when it is an
     * EXEMPTION start. Each start takes the next listed event as its end. A start with no next
     * event is closed at the current time by a cloned EXEMPTION_CLEAR. A clear found on its own
     * after startTimestamp gets a synthetic start at startTimestamp. Non-empty remarks are joined
     * with ", " into the reason label, which is hidden when there are none.
     */
    private void FillExemptionList() {
        try {
            // Current time in seconds, used as the end of a span that is still open.
            long timestamp = System.currentTimeMillis() / 1000;
            exemptionEvents = EventBL.GetExemptionsEventsByTimestamps(activeDriver.getHosDriverId(), startTimestamp, endTimestamp);
            // Range 0 to startTimestamp - 1 covers every earlier exemption event; only the latest
            // one matters.
            List<Event> eventsBefore = EventBL.GetExemptionsEventsByTimestamps(activeDriver.getHosDriverId(), 0, startTimestamp - 1);
            if (eventsBefore != null && eventsBefore.size() > 0) {
                Event eventTemp = eventsBefore.get(eventsBefore.size() - 1);
                if (eventTemp.getEventCode() == EventCode.EXEMPTION.getCode()) {
                    exemptionEvents.add(0, eventTemp);
                }
            }
            Event exemptionEvent;
            PointLogbook pointExemption;
            String reason = "";
            for (int i = 0; i < exemptionEvents.size(); i++) {
                exemptionEvent = exemptionEvents.get(i);
                pointExemption = EventBL.CreatePointLogbookFromEvent(exemptionEvent, activeDriver, VsLogDetailsActivity.this, startTimestamp, endTimestamp, withCanvas, withRow);

                // an exemption start consumes the following event as its end
                Event eventAfterExemption = null;
                // The ++i consumes the following event as this start's end whatever its code, so
                // the loop does not visit it again.
                if (i < exemptionEvents.size() - 1 && exemptionEvent.getEventCode() == EventCode.EXEMPTION.getCode()) {
                    eventAfterExemption = exemptionEvents.get(++i);
                }

                // A clear reached here had no start before it in the list. A clear at or before
                // startTimestamp adds nothing and its remark is not used.
                if (exemptionEvent.getEventCode() == EventCode.EXEMPTION_CLEAR.getCode() && exemptionEvent.getTimestamp() > startTimestamp) {
                    Event event = (Event) exemptionEvent.clone();
                    event.setTimestamp(startTimestamp);
                    event.setEventCode(EventCode.EXEMPTION.getCode());
                    PointLogbook pbExemption = EventBL.CreatePointLogbookFromEvent(event, activeDriver, this, startTimestamp, endTimestamp, withCanvas, withRow);

                    pointListExemption.add(pbExemption);
                    pointListExemption.add(pointExemption);

                    if (exemptionEvent.getRemark() != null && exemptionEvent.getRemark().length() > 0) {
                        if (reason.length() == 0) {
                            reason += exemptionEvent.getRemark();
                        } else {
                            reason += ", " + exemptionEvent.getRemark();
                        }
                    }
                } else if (exemptionEvent.getEventCode() == EventCode.EXEMPTION.getCode()) {
                    pointListExemption.add(pointExemption);

                    if (exemptionEvent.getRemark() != null && exemptionEvent.getRemark().length() > 0) {
                        if (reason.length() == 0) {
                            reason += exemptionEvent.getRemark();
                        } else {
                            reason += ", " + exemptionEvent.getRemark();
                        }
                    }

                    if (eventAfterExemption == null) {
                        eventAfterExemption = (Event) exemptionEvent.clone();
                        eventAfterExemption.setTimestamp(timestamp);
                        eventAfterExemption.setEventCode(EventCode.EXEMPTION_CLEAR.getCode());
                    }

                    PointLogbook pointAfterExemption = EventBL.CreatePointLogbookFromEvent(eventAfterExemption, activeDriver, this, startTimestamp, endTimestamp, withCanvas, withRow);
                    pointListExemption.add(pointAfterExemption);
                }
            }

            // Any exemption-type event in range enables the flag, even one that added no span.
            if (exemptionEvents.size() > 0) {
                exemptionEnable = true;
            }

            if (reason != null && reason.length() > 0) {
                llExemptionReason.setVisibility(View.VISIBLE);
                tvExemptionReason.setText(reason);
            } else {
                llExemptionReason.setVisibility(View.GONE);
                tvExemptionReason.setText("");
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".FillExemptionList: ", e.getMessage());
        }
    }

    /**
     * Inverse of GetXFromTimestamp: the result is start plus x × 24 / width hours, in seconds.
     * Example: width 960 and x 480 give 12 hours, so start + 43200. At or past the right edge, the
     * result is the activity's endTimestamp field.
     */
    public long GetTimestampFromX(float xValue, long startTimestamp, long endTimestamp, String timezoneString) {
        long result = 0L;
        try {
            float n = xValue * 24;
            result = startTimestamp + (long) (n / withCanvas * 3600.0);

            if (xValue >= withCanvas) {
                result = this.endTimestamp;
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VsLogDetailsActivity.GetTimestampFromX: ", e.getMessage());
        }
        return result;
    }

    /**
     * Timestamps before startTimestamp give 0, and later ones are clamped to withCanvas. Example:
     * start + 9000 s is 2.5 h, and 2.5 × 960 / 24 = 100.
     */
    public float GetXFromTimestamp(long timestamp, long startTimestamp) {
        float x = 0F;

        if (timestamp >= startTimestamp) {
            double timeInHour = (timestamp - startTimestamp) / 3600.0;

            try {
                x = (float) (timeInHour * (withCanvas / 24));

                if (x >= (withCanvas)) {
                    x = (withCanvas);
                }
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("VsLogDetailsActivity.GetTimestampFromX: ", e.getMessage());
            }
        }
        return x;
    }

    /**
     * Rebuilds pointListFilter, and the events list the adapter may hold, from pointList. For the
     * current point it finds the next point with a different code at the same or a larger x. It
     * then adds a middle point at that x on the current row plus a copy of the next point, and
     * jumps past that next point. When no change remains, a closing point on the current row is
     * added at lastX and the method returns. If pointList is empty, nothing is cleared and nothing
     * is added.
     */
    public void CreateFilterList() {
        try {
            if (pointList.size() > 0) {
                pointListFilter.clear();
                events.clear();
            }
            // chart
            long lastTimestamp = System.currentTimeMillis() / 1000; // Current Timestamp in  UTC
            // lastX is the right edge for past days, and the current time's x when the day is
            // still running.
            float lastX = withCanvas;
            if (endTimestamp > lastTimestamp) {
                lastX = GetXFromTimestamp(lastTimestamp, startTimestamp);
            }

            PointLogbook currentEvent;
            Event currentEventEvent;
            PointLogbook pointLogbookNextEvent;

            int indexEvents = 0;
            while (indexEvents < pointList.size()) {
                currentEvent = pointList.get(indexEvents);

                currentEventEvent = CreateEventFromPointLogbook(currentEvent);

                // Each point's y is snapped back to its row middle before it is copied.
                currentEvent.setCoordinates(new Coordinates(currentEvent.getCoordinates().x, currentEvent.getMiddleY()));

                // The first point seeds both lists; after that only transitions are added.
                if (pointListFilter.size() == 0) {
                    pointListFilter.add(currentEvent);
                    events.add(currentEventEvent);
                }

                pointLogbookNextEvent = getNextChangeEvent(currentEvent, indexEvents);
                if (pointLogbookNextEvent != null) {
                    int indexNextEvent = pointList.indexOf(pointLogbookNextEvent);

                    PointLogbook auxPointLogbook = new PointLogbook(this, activeDriver.getHosDriverId(), hosCoDriverId);
                    Coordinates auxCoordinates = new Coordinates(pointLogbookNextEvent.getCoordinates().x, currentEvent.getMiddleY());
                    auxPointLogbook.setCoordinates(auxCoordinates);
                    auxPointLogbook.setMotionAction(currentEvent.getMotionAction());
                    auxPointLogbook.setEventType(currentEvent.getEventType());
                    auxPointLogbook.setEventCode(currentEvent.getEventCode());
                    auxPointLogbook.setEventOrigin(currentEvent.getEventOrigin());
                    auxPointLogbook.setEventStatus(currentEvent.getEventStatus());
                    auxPointLogbook.setEventName(currentEvent.getEventName());
                    auxPointLogbook.setMiddleY(currentEvent.getMiddleY());
                    auxPointLogbook.setTimestamp(pointLogbookNextEvent.getTimestamp());
                    auxPointLogbook.setIsMiddlePoint(true);

                    PointLogbook auxPointLogbookNext = new PointLogbook(this, activeDriver.getHosDriverId(), hosCoDriverId);
                    Coordinates auxCoordinatesNext = new Coordinates(pointLogbookNextEvent.getCoordinates().x, pointLogbookNextEvent.getMiddleY());
                    auxPointLogbookNext.setCoordinates(auxCoordinatesNext);
                    auxPointLogbookNext.setMotionAction(pointLogbookNextEvent.getMotionAction());
                    auxPointLogbookNext.setEventType(pointLogbookNextEvent.getEventType());
                    auxPointLogbookNext.setEventCode(pointLogbookNextEvent.getEventCode());
                    auxPointLogbookNext.setEventOrigin(pointLogbookNextEvent.getEventOrigin());
                    auxPointLogbookNext.setEventStatus(pointLogbookNextEvent.getEventStatus());
                    auxPointLogbookNext.setEventName(pointLogbookNextEvent.getEventName());
                    auxPointLogbookNext.setMiddleY(pointLogbookNextEvent.getMiddleY());
                    auxPointLogbookNext.setTimestamp(pointLogbookNextEvent.getTimestamp());
                    auxPointLogbook.setIsMiddlePoint(true);

                    Event auxEvent = CreateEventFromPointLogbook(auxPointLogbookNext);

                    pointListFilter.add(auxPointLogbook);
                    pointListFilter.add(auxPointLogbookNext);

                    events.add(auxEvent);

                    // Resuming after the next change point skips the same-status points between
                    // them, which carry no new information for the step line.
                    indexEvents = indexNextEvent + 1;
                    continue;
                }

                // no more changes: close the line at the last x
                PointLogbook lastPointLogbook = new PointLogbook(this, activeDriver.getHosDriverId(), hosCoDriverId);
                lastPointLogbook.setCoordinates(new Coordinates(lastX, currentEvent.getMiddleY()));
                lastPointLogbook.setMotionAction(currentEvent.getMotionAction());
                lastPointLogbook.setEventType(currentEvent.getEventType());
                lastPointLogbook.setEventCode(currentEvent.getEventCode());
                lastPointLogbook.setEventOrigin(currentEvent.getEventOrigin());
                lastPointLogbook.setEventStatus(currentEvent.getEventStatus());
                lastPointLogbook.setEventName(currentEvent.getEventName());
                lastPointLogbook.setMiddleY(currentEvent.getMiddleY());
                // The closing timestamp is derived from lastX, so it equals now for today and
                // endTimestamp for a past day.
                lastPointLogbook.setTimestamp(GetTimestampFromX(lastX, startTimestamp, endTimestamp, activeDriver.getTimeZone()));
                lastPointLogbook.setIsMiddlePoint(true);
                pointListFilter.add(lastPointLogbook);
                return;
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VsLogDetailsActivity.CreateFilterList: ", e.getMessage());
        }
    }

    /**
     * Loads the day's shipments and events for the singleton's active driver and gives the three
     * point lists empty instances. It uses the startTimestamp and endTimestamp already set by
     * onCreate or an arrow click, because onResume calls it before InitUI recomputes them.
     */
    private void InitCollection() {
        shipments = ShipmentBL.GetShipmentsForADay(MySingleton.getInstance().getActiveDriver().getHosDriverId(), "ASC", startTimestamp, endTimestamp);

        events = EventBL.GetEventsByTimestamps(MySingleton.getInstance().getActiveDriver().getHosDriverId(), startTimestamp, endTimestamp);

        pointList = new ArrayList<>();

        pointListFilter = new ArrayList<>();

        pointListExemption = new ArrayList<>();

        dashPathEffect = new DashPathEffect(new float[]{10.0f, 4.0f}, 0.0F);
    }

    /**
     * Binds the header, list and chart views and replaces the LogbookView inside rlChart. Chart
     * sizes read here may still be 0 before the first layout, and onDraw recomputes them from the
     * canvas. It also clears upAction and loadData, so the next draw reloads the data, and loads
     * the exemption bitmaps.
     */
    private void LoadingUI() {
        mtvCarrierName = (MaterialTextView) findViewById(R.id.mtvCarrierName);
        mtvCarrierDot = (MaterialTextView) findViewById(R.id.mtvCarrierDot);
        acivStartArrow = (AppCompatImageButton) findViewById(R.id.acivStartArrow);
        mtvLogDate = (MaterialTextView) findViewById(R.id.mtvLogDate);
        acivEndArrow = (AppCompatImageButton) findViewById(R.id.acivEndArrow);
        mtvDriver = (MaterialTextView) findViewById(R.id.mtvDriver);
        mtvTractorNumber = (MaterialTextView) findViewById(R.id.mtvTractorNumber);
        llTrailers = (LinearLayoutCompat) findViewById(R.id.llTrailers);
        mtvTrailers = (MaterialTextView) findViewById(R.id.mtvTrailers);
        mtvStartOdometer = (MaterialTextView) findViewById(R.id.mtvStartOdometer);
        mtvEndOdometer = (MaterialTextView) findViewById(R.id.mtvEndOdometer);
        mtvDistanceDriven = (MaterialTextView) findViewById(R.id.mtvDrivenDistancen);
        llShipmentsHeader = (LinearLayoutCompat) findViewById(R.id.llShipmentsHeader);
        rvShipments = (RecyclerView) findViewById(R.id.rvShipments);
        llEventsHeader = (LinearLayoutCompat) findViewById(R.id.llEventsHeader);
        rvEvents = (RecyclerView) findViewById(R.id.rvEvents);
        llAddStatus = (LinearLayoutCompat) findViewById(R.id.llAddStatus);
        mbBack = (MaterialButton) findViewById(R.id.mbBack);

        tvMiles = (TextView) findViewById(R.id.tvMiles);
        tvHours = (TextView) findViewById(R.id.tvHours);
        tvDistanceUnit = (TextView) findViewById(R.id.tvDistanceUnit);

        // logbook

        rlChart = (RelativeLayout) findViewById(R.id.chart_layout);
        llParentParentR3 = (LinearLayout) findViewById(R.id.llParentParentR3);

        tvTotalOff = (TextView) findViewById(R.id.tvTotalOff);
        tvTotalSB = (TextView) findViewById(R.id.tvTotalSB);
        tvTotalD = (TextView) findViewById(R.id.tvTotalD);
        tvTotalON = (TextView) findViewById(R.id.tvTotalON);

        // Without removing the old view, each day change would stack another grid view in rlChart.
        if (logbookView != null) {
            rlChart.removeView(logbookView);
        }
        logbookView = new LogbookView(this);
        rlChart.addView(logbookView);

        brushColorRed = new Paint();
        brushColorRed.setColor(Color.RED);
        brushColorRed.setStrokeWidth(5.0f);

        // withRow is a quarter of the height because the grid has four status rows.
        withCanvas = rlChart.getWidth();
        highCanvas = rlChart.getHeight();
        withRow = highCanvas / 4;

        withColumn = withCanvas / 23;

        upAction = false;
        loadData = false;

        LoadImageForExemption();

        rectangleExemption = new Rect();

        // exemption
        llExemptionReason = (LinearLayout) findViewById(R.id.llSymbols);
        tvExemptionReason = (TextView) findViewById(R.id.tvExemptionReason);

    }

    /**
     * Chooses the exemption bitmaps by the ELD language, defaulting to "en". A code other than en,
     * es, fr or pl matches no case and leaves both bitmaps as they were. A missing ELD keeps "en",
     * and any decode failure is reported.
     */
    private void LoadImageForExemption() {
        try {
            ELD eld = MySingleton.getInstance().getEld();
            String lang = "en";
            if (eld != null && !eld.getLanguage().equals("en")) {
                lang = eld.getLanguage();
            }

            switch (lang) {
                case "en":
                    exemptionVertical = BitmapFactory.decodeResource(getResources(), R.drawable.vertical_exemption_en);
                    exemptionHorizontal = BitmapFactory.decodeResource(getResources(), R.drawable.horizontal_exemption_en);
                    break;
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
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".LoadImageForExemption: ", e.getMessage());
        }
    }

    /**
     * When a move, remark, assign or remove action is set, this hides every rlChart child after
     * the first one that has a non-empty content description. The grid view at index 0 is kept,
     * and views are hidden rather than detached.
     */
    private void RemoveViewFromCanvas() {
        try {
            if (rlChart.getChildCount() > 1) {
                if (moveAction || remarkAction || assignAction || removeAction) {
                    List<View> removeViews = new ArrayList<>();
                    for (int index = 1; index < rlChart.getChildCount(); index++) {
                        View child = rlChart.getChildAt(index);

                        if (child.getContentDescription() != null && child.getContentDescription().length() > 0)
                            child.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VsLogDetailsActivity.RemoveView: ", e.getMessage());
        }
    }

    /**
     * Fills the header and the lists for the current position and wires the controls. Both arrow
     * handlers move positionDates by one, store it in the intent, recompute the day's
     * midnight-to-23:59:59 bounds in the driver's time zone and rerun InitCollection, LoadingUI
     * and this method. The add-status row opens VsAddEditStatusActivity with the day's
     * milliseconds.
     */
    @SuppressLint("SetTextI18n")
    private void LoadingEvent() {
        // Run first so the arrows are disabled at the ends of dates, which keeps the handlers' ±1
        // index in range.
        checkEnableArrowButtons();
        currentDateLong = VsLogsActivity.dates.get(positionDates);
        date = new GregorianCalendar(TimeZone.getTimeZone(activeDriver.TimeZone()));
        date.setTimeInMillis(currentDateLong);

        mtvLogDate.setText(dateFormat.format(date.getTime()));
        mtvLogDate.requestFocus();
        acivStartArrow.setOnClickListener((View v) -> {
            positionDates -= 1;
            // Writing POSITION back makes onResume, which reads the intent, reopen the day the
            // user moved to.
            getIntent().putExtra("POSITION", positionDates);
            currentDateLong = VsLogsActivity.dates.get(positionDates);
            date = new GregorianCalendar(TimeZone.getTimeZone(activeDriver.TimeZone()));
            date.setTimeInMillis(currentDateLong);
            date.set(Calendar.HOUR_OF_DAY, 0);
            date.set(Calendar.MINUTE, 0);
            date.set(Calendar.SECOND, 0);

            startTimestamp = date.getTimeInMillis() / 1000;

            date.set(Calendar.HOUR_OF_DAY, 23);
            date.set(Calendar.MINUTE, 59);
            date.set(Calendar.SECOND, 59);

            endTimestamp = date.getTimeInMillis() / 1000;

            InitCollection();

            LoadingUI();
            LoadingEvent();
        });

        acivEndArrow.setOnClickListener((View v) -> {
            positionDates += 1;
            getIntent().putExtra("POSITION", positionDates);
            currentDateLong = VsLogsActivity.dates.get(positionDates);
            date = new GregorianCalendar(TimeZone.getTimeZone(activeDriver.TimeZone()));
            date.setTimeInMillis(currentDateLong);
            date.set(Calendar.HOUR_OF_DAY, 0);
            date.set(Calendar.MINUTE, 0);
            date.set(Calendar.SECOND, 0);

            startTimestamp = date.getTimeInMillis() / 1000;

            date.set(Calendar.HOUR_OF_DAY, 23);
            date.set(Calendar.MINUTE, 59);
            date.set(Calendar.SECOND, 59);

            endTimestamp = date.getTimeInMillis() / 1000;

            InitCollection();

            LoadingUI();
            LoadingEvent();
        });

        mtvCarrierName.setText(MySingleton.getInstance().getHosAppClient().getCarrierName());
        mtvCarrierDot.setText(String.valueOf(MySingleton.getInstance().getHosAppClient().getCarrierId()));
        mtvDriver.setText(MySingleton.getInstance().getActiveDriver().getFirstName() + " " + MySingleton.getInstance().getActiveDriver().getLastName());
        mtvStartOdometer.setText(String.valueOf(tractor.getStartOdometer()));
        mtvEndOdometer.setText(String.valueOf(tractor.getEndOdometer()));
        // The distance is rounded to two decimals by round before display.
        mtvDistanceDriven.setText(String.valueOf(round(tractor.getDistanceToday())));
        refreshShipments();

        refreshEvents();

        llAddStatus.setOnClickListener((View v) -> {
            Intent addEditIntent = new Intent(this, VsAddEditStatusActivity.class);
            addEditIntent.putExtra("EVENT_DATE", VsLogsActivity.dates.get(positionDates));
            startActivity(addEditIntent);
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        });

        mbBack.setOnClickListener((View v) -> onBackPressed());
    }

    /**
     * Rounds half-up to two decimals through the decimal string form, so the printed value is what
     * gets rounded. Example: 12.345 becomes "12.345" and then 12.35, not the lower value its
     * binary double would suggest.
     */
    private double round(double value) {
        BigDecimal bd = new BigDecimal(Double.toString(value));
        bd = bd.setScale(2, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    /**
     * Recomputes driver, co-driver and day bounds from the intent position, then fills the tractor
     * record. ExportBL computes odometer and engine hours from events, so InitCollection must have
     * loaded events first. Finally it switches the ELD's automatic location from 1 to 0 and saves
     * it; a missing ELD throws inside the try and is reported.
     */
    private void InitUI() {
        positionDates = getIntent().getIntExtra("POSITION", 0);
        activeDriver = MySingleton.getInstance().getActiveDriver();
        coDriver = MySingleton.getInstance().getCoDriver();
        if (coDriver != null) {
            hosCoDriverId = coDriver.getHosDriverId();
        }

        currentDateLong = VsLogsActivity.dates.get(positionDates);
        date = new GregorianCalendar(TimeZone.getTimeZone(activeDriver.TimeZone()));
        date.setTimeInMillis(currentDateLong);
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);

        startTimestamp = date.getTimeInMillis() / 1000;

        date.set(Calendar.HOUR_OF_DAY, 23);
        date.set(Calendar.MINUTE, 59);
        date.set(Calendar.SECOND, 59);

        endTimestamp = date.getTimeInMillis() / 1000;

        tractor = new LogbookCMV();
        tractor.setNumber(MySingleton.getInstance().getVehicleProfile().getTractorNumber());
        tractor.setVin(MySingleton.getInstance().getVehicleProfile().getTractorVin());

        // tractor.CalculateDistanceToday runs only after this call because it works from the
        // odometers set here.
        ExportBL.SetOdometerAndEngineHoursInformation(events, tractor, startTimestamp, endTimestamp, activeDriver.getHosDriverId());

        tractor.CalculateDistanceToday();

        try {
            if (MySingleton.getInstance().getEld().getAutomaticLocation() == 1) {
                MySingleton.getInstance().getEld().setAutomaticLocation(0);
                EldBL.AddEld(MySingleton.getInstance().getEld());
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".InitUI: ", e.getMessage());
        }
    }

    /**
     * Shows the tractor and trailers of the day's last event and binds the events adapter, with
     * this activity as observer for assign and remove clicks. Trailers join as "A&B" and are then
     * spaced, giving "A & B". Only a second trailer gives " & B". The trailer row is hidden when
     * the trimmed text is empty. With no events, the header fields are cleared and the list and
     * its header are hidden.
     */
    @SuppressLint("SetTextI18n")
    public void refreshEvents() {
        String trailers = "";
        if (events != null && events.size() > 0) {
            mtvTractorNumber.setText(events.get(events.size() - 1).getTractorNumber());

            if (events.get(events.size() - 1).getTrailerNumber() != null && !events.get(events.size() - 1).getTrailerNumber().trim().isEmpty())
                trailers += events.get(events.size() - 1).getTrailerNumber();

            if (events.get(events.size() - 1).getTrailer2Number() != null && !events.get(events.size() - 1).getTrailer2Number().trim().isEmpty())
                trailers += "&" + events.get(events.size() - 1).getTrailer2Number();

            trailers = trailers.replaceAll("&", " & ");

            mtvTrailers.setText(trailers);
            if (mtvTrailers.getText().toString().trim().isEmpty())
                llTrailers.setVisibility(View.GONE);
            else
                llTrailers.setVisibility(View.VISIBLE);

            // The adapter gets the exemption events EventBL returns for the range 0 to 0, not the
            // day's exemptions.
            List<Event> exemptionEvents = EventBL.GetExemptionsEventsByTimestamps(activeDriver.getHosDriverId(), 0, 0);
            vsLogEventsAdapter = new VsLogEventsAdapter(activeDriver, events, exemptionEvents, this);
            vsLogEventsAdapter.setObserver(this);
            rvEvents.setHasFixedSize(true);
            rvEvents.setLayoutManager(new LinearLayoutManager(this));
            rvEvents.setAdapter(vsLogEventsAdapter);
            llEventsHeader.setVisibility(View.VISIBLE);
            rvEvents.setVisibility(View.VISIBLE);
        } else {
            mtvTractorNumber.setText("");
            mtvTrailers.setText(trailers);
            vsLogEventsAdapter = null;
            rvEvents.setAdapter(vsLogEventsAdapter);
            llEventsHeader.setVisibility(View.GONE);
            rvEvents.setVisibility(View.GONE);
        }
    }

    /**
     * Binds a new shipments adapter when the day has shipments; otherwise hides the list and its
     * header.
     */
    public void refreshShipments() {
        if (shipments != null && shipments.size() > 0) {
            vsLogShipmentsAdapter = new VsLogShipmentsAdapter(shipments, this);
            rvShipments.setHasFixedSize(true);
            rvShipments.setLayoutManager(new LinearLayoutManager(this));
            rvShipments.setAdapter(vsLogShipmentsAdapter);
            llShipmentsHeader.setVisibility(View.VISIBLE);
            rvShipments.setVisibility(View.VISIBLE);
        } else {
            llShipmentsHeader.setVisibility(View.GONE);
            rvShipments.setVisibility(View.GONE);
        }
    }

    /**
     * Full reload for the chart: it clears all three point lists, hides overlay views, reloads
     * events, the events just before and after the day, rebuilds the step line and then the
     * exemption spans. The builder gets a clone of the prior event, so beforeOfStarDay remains its
     * own object for FillFakePoint.
     */
    private void refreshDataCollection() {
        if (activeDriver != null) {
            existChange = false;
            RemoveViewFromCanvas();
            pointList.clear();
            pointListFilter.clear();
            pointListExemption.clear();
            events = EventBL.GetEventsByTimestamps(activeDriver.getHosDriverId(), startTimestamp, endTimestamp);
            beforeOfStarDay = EventBL.GetBefore(activeDriver.getHosDriverId(), startTimestamp);
            afterEndOfDay = EventBL.GetAfter(activeDriver.getHosDriverId(), endTimestamp);
            Event before = null;
            if (beforeOfStarDay != null) {
                before = (Event) beforeOfStarDay.clone();
            }
            CreatePointListFromEvent(before);
            FillExemptionList();
        }
    }

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleManager.setLocale(context));
    }

    /**
     * After EventBL reassigns the event, onResume reloads the whole screen so the list and chart
     * show the change.
     */
    @Override
    public void eventOnAssignClick(int position, Event event, Driver driver, String remark) {
        EventBL.AssignEventToCoDriver(position, event, activeDriver, driver, remark);
        onResume();
    }

    @Override
    public void eventOnClickAddAnnotation(int position) {
    }

    @Override
    public void eventOnClickEditLog(int position) {
    }

    /**
     * A successful removal reloads the events and starts AdjusterTaskController over the driver's
     * cycle days, which calls onAdjustedTask when done. A refused removal shows the
     * automatic-driving message. A position no longer in the list is ignored.
     */
    @Override
    public void eventOnRemoveClick(int position) {
        try {
            if (EventBL.RemoveEvent(events.get(position))) {
                refreshData();
                AdjusterTaskController controller = new AdjusterTaskController();
                controller.setListener(this);
                controller.execute(new AdjusterTaskParams(activeDriver,
                        EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId()),
                                activeDriver.getRuleSet())));
            } else {
                Toast.makeText(this, getString(R.string.text_validate_driving_automatic), Toast.LENGTH_SHORT).show();
            }
        } catch (IndexOutOfBoundsException e) {
            // position is no longer in the list
        }
    }

    /**
     * Called back by AdjusterTaskController; a full onResume picks up the adjusted data.
     */
    @Override
    public void onAdjustedTask() {
        onResume();
    }

    /**
     * Scans from index + 1 up to, but not including, the last point for the first point with
     * another code at the same or a larger x. The last point is therefore never returned, and null
     * means no change before the end. Example: OFF, OFF, ON, ON searched from 0 returns the point
     * at index 2.
     */
    private PointLogbook getNextChangeEvent(PointLogbook pointLogbookCurrent, int index) {

        PointLogbook pointLogbookNextEvent = null;

        try {

            for (int i = index + 1; i < pointList.size() - 1; i++) {
                PointLogbook pointLogbookTemp = pointList.get(i);

                if (pointLogbookCurrent.getEventCode() != pointLogbookTemp.getEventCode() && pointLogbookTemp.getCoordinates().x >= pointLogbookCurrent.getCoordinates().x) {
                    pointLogbookNextEvent = pointLogbookTemp;
                    break;
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VsLogDetailsActivity.getNextChangeEvent: ", e.getMessage());
        }
        return pointLogbookNextEvent;
    }

    /**
     * Event-based variant: compares the event code and checks that the event's chart x is at least
     * withCol. It also stops before the last event and returns null when nothing qualifies.
     */
    private Event getNextChangeEvent(Event eventCurrent, int index, int withCol) {
        Event event = null;

        try {
            float xCoordinate;
            for (int i = index + 1; i < events.size() - 1; i++) {
                Event eventTemp = events.get(i);
                xCoordinate = GetXFromTimestamp(eventTemp.getTimestamp(), startTimestamp);

                if (eventCurrent.getEventCode() != eventTemp.getEventCode() && xCoordinate >= withCol) {
                    event = eventTemp;
                    break;
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("VsLogDetailsActivity.getNextChangeEvent: ", e.getMessage());
        }

        return event;
    }

    /**
     * The previous arrow works from index 1 and the next arrow up to size - 2. A disabled arrow is
     * tinted with the divider colour.
     */
    private void checkEnableArrowButtons() {
        acivStartArrow.setEnabled(positionDates > 0);

        acivStartArrow.setColorFilter(ContextCompat.getColor(this, acivStartArrow.isEnabled() ? R.color.colorPrimary : R.color.divider));

        acivEndArrow.setEnabled(positionDates < VsLogsActivity.dates.size() - 1);

        acivEndArrow.setColorFilter(ContextCompat.getColor(this, acivEndArrow.isEnabled() ? R.color.colorPrimary : R.color.divider));
    }

    /**
     * Reloads the day's events into the existing adapter without rebuilding the screen. Here the
     * day ends at the next midnight rather than 23:59:59, and startTimestamp and endTimestamp keep
     * those values for later draws.
     */
    public void refreshData() {
        try {
            if (activeDriver != null) {
                Date currentDate = new Date(currentDateLong);

                TimeZone tz = TimeZone.getTimeZone(activeDriver.TimeZone());
                GregorianCalendar calendar = new GregorianCalendar(tz);
                calendar.setTime(currentDate);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);

                startTimestamp = calendar.getTimeInMillis() / 1000;
                calendar.add(Calendar.DATE, 1);
                endTimestamp = calendar.getTimeInMillis() / 1000;

                events = EventBL.GetEventsByTimestamps(activeDriver.getHosDriverId(), startTimestamp, endTimestamp);
                if (vsLogEventsAdapter != null) {
                    vsLogEventsAdapter.setEvents(events);
                    vsLogEventsAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".refreshData: ", e.getMessage());
        }
    }

    /**
     * Closes the screen with the reverse slide animation of the one used to open the add-status
     * screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    /**
     * The action-bar up arrow behaves like the back button.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the position and drivers and sets the day bounds: 23:59:59 first, then 00:00:00 on the
     * same calendar. Missing or empty dates close the screen. getSupportActionBar must not be
     * null, or requireNonNull throws.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vs_log_details);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        setTitle(R.string.log_details);

        positionDates = getIntent().getIntExtra("POSITION", 0);
        activeDriver = MySingleton.getInstance().getActiveDriver();

        coDriver = MySingleton.getInstance().getCoDriver();
        if (coDriver != null) {
            hosCoDriverId = coDriver.getHosDriverId();
        }

        if (VsLogsActivity.dates != null && VsLogsActivity.dates.size() > 0) {
            currentDateLong = VsLogsActivity.dates.get(positionDates);
            date = new GregorianCalendar(TimeZone.getTimeZone(activeDriver.TimeZone()));
            date.setTimeInMillis(currentDateLong);

            date.set(Calendar.HOUR_OF_DAY, 23);
            date.set(Calendar.MINUTE, 59);
            date.set(Calendar.SECOND, 59);

            endTimestamp = date.getTimeInMillis() / 1000;

            date.set(Calendar.HOUR_OF_DAY, 0);
            date.set(Calendar.MINUTE, 0);
            date.set(Calendar.SECOND, 0);

            startTimestamp = date.getTimeInMillis() / 1000;
        } else {
            onBackPressed();
        }
    }

    /**
     * The order matters: data is loaded for the stored bounds, bounds and tractor are recomputed,
     * views are bound and the chart view is replaced, and then the text and lists are filled.
     */
    @Override
    public void onResume() {
        super.onResume();
        InitCollection();
        InitUI();
        LoadingUI();
        LoadingEvent();
    }

    /**
     * Grid view drawn on top of rlChart. Each onDraw paints hour and quarter-hour lines and the
     * status step line with per-run durations, updates the four total labels, extends today's last
     * run to the current time, shades exemption spans with a label bitmap, and then invalidates
     * itself.
     */
    public class LogbookView extends View {
        Canvas canvas;
        Bitmap logbookBitmap = null;

        public LogbookView(Context context) {
            super(context);
        }

        /**
         * Measures the text at 48 px and scales linearly to the target width. Example: text 100 px
         * wide at 48 and a target of 50 gives 48 × 50 / 100 = 24.
         */
        private void setTextSizeForWidth(Paint paint, float desiredWidth, String text) {
            // measure with a reference size, then scale to the desired width
            final float testTextSize = 48f;
            paint.setTextSize(testTextSize);

            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            float desiredTextSize = testTextSize * desiredWidth / bounds.width();
            paint.setTextSize(desiredTextSize);
        }

        public Canvas getCanvas() {
            return canvas;
        }

        /**
         * Captures the drawing cache of llParentParentR3 as a PNG in the app album folder, named
         * with the current milliseconds. It also stores the bitmap in logbookBitmap, and returns
         * null on an I/O failure.
         */
        public Bitmap getChartBitmap() {
            try {
                File outFile = new File(Utils.getAlbumStorageDirHOS(), String.format("Logbook_%d.png", System.currentTimeMillis()));
                FileOutputStream fOut = new FileOutputStream(outFile);
                llParentParentR3.buildDrawingCache();
                logbookBitmap = llParentParentR3.getDrawingCache();
                logbookBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
                fOut.close();
                return logbookBitmap;
            } catch (IOException e) {
                return null;
            }
        }

        /**
         * The frame is drawn in this order: sizes and totals are reset, data is loaded once, the
         * grid is drawn, an optional red pass over pointList runs, pointListFilter is drawn with
         * labels and totals, the last run is extended to now, exemption overlays are drawn, and
         * the brush is reset.
         */
        @Override
        public void onDraw(Canvas canvas) {
            try {
                timeFormatterHour = new TimeFormatter();
                this.canvas = canvas;
                withCanvas = canvas.getWidth();
                highCanvas = canvas.getHeight();
                withColumn = withCanvas / 24;
                withRow = highCanvas / 4;
                totalOFF = 0f;
                totalSB = 0f;
                totalD = 0f;
                totalON = 0f;
                tvTotalOff.setText("00:00");
                tvTotalSB.setText("00:00");
                tvTotalD.setText("00:00");
                tvTotalON.setText("00:00");

                // The bitmap is allocated once per view, at the first canvas size.
                if (logbookBitmap == null) {
                    logbookBitmap = Bitmap.createBitmap((int) withCanvas, (int) highCanvas, Bitmap.Config.ARGB_8888);
                }

                // Loading inside onDraw needs the canvas sizes set just above, because point x and
                // y come from withCanvas and withRow.
                if (!loadData) {
                    refreshDataCollection();
                    loadData = true;
                }

                Paint horizontalLinePaint = new Paint();
                horizontalLinePaint.setARGB(255, 10, 10, 10);
                Paint fontPaint = new Paint();
                fontPaint.setARGB(255, 10, 10, 10);
                fontPaint.setStyle(Paint.Style.STROKE);

                // hour lines
                for (int x = 0; x < 24; x++) {
                    if (x == 0) {
                        canvas.drawLine(0, 0, 0, highCanvas, horizontalLinePaint);
                    } else {
                        canvas.drawLine(x * withColumn, 0, x * withColumn, highCanvas, horizontalLinePaint);
                    }
                }

                // horizontal lines
                for (int x = 0; x < 5; x++) {
                    if (x == 0) {
                        canvas.drawLine(0, 0, withCanvas, 0, horizontalLinePaint);
                    } else {
                        canvas.drawLine(0, x * withRow, withCanvas, x * withRow, horizontalLinePaint);
                    }
                }

                // Quarter-hour ticks hang from the top of each row: the 15- and 45-minute ticks
                // are a fifth of the row high and the 30-minute tick a quarter. Example: with
                // withColumn 40, they sit 10, 20 and 30 px into each hour.
                float dVertical = withRow / 5;
                float dbNoon = withRow / 4;
                float doubleTick15 = withColumn / 4;

                for (int x = 0; x < 4; x++) {
                    for (int y = 0; y < 24; y++) {
                        // The first cell uses the same positions the general formula gives for row
                        // 0 and hour 0.
                        if (x == 0 && y == 0) {
                            canvas.drawLine(doubleTick15 * 1, x, doubleTick15 * 1, dVertical, horizontalLinePaint); //15 min
                            canvas.drawLine(doubleTick15 * 2, x, doubleTick15 * 2, dbNoon, horizontalLinePaint); //30 min
                            canvas.drawLine(doubleTick15 * 3, x, doubleTick15 * 3, dVertical, horizontalLinePaint); //45 min
                        } else {
                            canvas.drawLine(doubleTick15 * 1 + (y * withColumn), x * withRow, doubleTick15 * 1 + (y * withColumn), (x * withRow) + dVertical, horizontalLinePaint); //15 min
                            canvas.drawLine(doubleTick15 * 2 + (y * withColumn), x * withRow, doubleTick15 * 2 + (y * withColumn), (x * withRow) + dbNoon, horizontalLinePaint); //30 min
                            canvas.drawLine(doubleTick15 * 3 + (y * withColumn), x * withRow, doubleTick15 * 3 + (y * withColumn), (x * withRow) + dVertical, horizontalLinePaint); //45 min
                        }
                    }
                }

                horizontalLinePaint.setStyle(Paint.Style.FILL);
                horizontalLinePaint.setColor(Color.parseColor("#4CAF50"));

                int eventCode = 0;
                int eventCodeOld;
                // Red pass over pointList. It runs only while drawAction is set and no up or move
                // action is active, and it marks a circle wherever the code differs from the
                // previous segment's code.
                for (int i = 0; i < pointList.size() - 1; i++) {
                    if (upAction || moveAction || !drawAction) {
                        break;
                    }
                    PointLogbook firstPointLogbook = pointList.get(i);
                    PointLogbook secondPointLogbook = pointList.get(i + 1);

                    Coordinates firstCoordinate = firstPointLogbook.getCoordinates();

                    Coordinates secondCoordinate = secondPointLogbook.getCoordinates();

                    eventCodeOld = firstPointLogbook.getEventCode();

                    canvas.drawLine(firstCoordinate.x, firstCoordinate.y, secondCoordinate.x, secondCoordinate.y, brushColorRed);

                    if (eventCodeOld != eventCode) {
                        canvas.drawCircle(firstCoordinate.x, firstCoordinate.y, 5, horizontalLinePaint);
                    }

                    eventCode = eventCodeOld;
                }

                // The rebuild from pointList runs only in drawing mode and not mid-move; otherwise
                // the lists built by refreshDataCollection are painted as they are.
                if (!moveAction && drawAction) {
                    CreateFilterList();

                    FillFakePoint();
                }

                horizontalLinePaint.setStyle(Paint.Style.FILL);
                horizontalLinePaint.setColor(Color.parseColor("#4CAF50"));

                // Light grey is the colour a segment keeps when none of the cases below changes
                // it.
                brushColorRed.setColor(Color.parseColor("#EAEAEA"));

                for (int i = 0; i < pointListFilter.size() - 1; i++) {
                    PointLogbook firstPointLogbook = pointListFilter.get(i);
                    PointLogbook secondPointLogbook = pointListFilter.get(i + 1);

                    Coordinates firstCoordinate = firstPointLogbook.getCoordinates();

                    Coordinates secondCoordinate = secondPointLogbook.getCoordinates();

                    float x = (firstCoordinate.x + secondCoordinate.x) / 2;
                    float y = (firstCoordinate.y + secondCoordinate.y) / 2;

                    // set color and pathEffect for lines
                    if (firstPointLogbook.getEventType() == 3 && !firstPointLogbook.isMiddlePoint()) {
                        if (firstPointLogbook.getEventCode() == 1) { // OFF
                            brushColorRed.setARGB(255, 27, 119, 193);
                            brushColorRed.setPathEffect(dashPathEffect);
                        } else if (firstPointLogbook.getEventCode() == 2) { // SB
                            brushColorRed.setARGB(255, 27, 119, 193);
                            brushColorRed.setPathEffect(dashPathEffect);
                        }
                    } else {
                        horizontalLinePaint.setColor(Color.GREEN);
                        brushColorRed.setColor(Color.BLACK);
                        brushColorRed.setPathEffect(null);
                    }

                    // draw line
                    canvas.drawLine(firstCoordinate.x, firstCoordinate.y, secondCoordinate.x, secondCoordinate.y, brushColorRed);

                    // draw circle
                    canvas.drawCircle(firstCoordinate.x, firstCoordinate.y, 5, horizontalLinePaint);

                    // draw time
                    if (firstPointLogbook.getEventCode() == secondPointLogbook.getEventCode()) {
                        fontPaint.setColor(Color.BLACK);
                        String timeText = secondPointLogbook.getTimeDiff(timeFormatterHour, firstPointLogbook.getTimestamp());

                        setTextSizeForWidth(fontPaint, 50.0f, timeText);
                        canvas.drawText(timeText, x - 12, y - 8, fontPaint);

                        float difference = (float) ((secondPointLogbook.getTimestamp() - firstPointLogbook.getTimestamp()) / 3600.0);

                        switch (firstPointLogbook.getEventCode()) {
                            case 1: // OFF
                                totalOFF += difference;
                                String totalOFFString = timeFormatterHour.getFormattedValue(totalOFF);
                                tvTotalOff.setText(totalOFFString);
                                break;
                            case 2: // SB
                                totalSB += difference;
                                String totalSBString = timeFormatterHour.getFormattedValue(totalSB);
                                tvTotalSB.setText(totalSBString);
                                break;
                            case 3: // D
                                totalD += difference;
                                String totalDString = timeFormatterHour.getFormattedValue(totalD);
                                tvTotalD.setText(totalDString);
                                break;
                            case 4: // ON
                                totalON += difference;
                                String totalONString = timeFormatterHour.getFormattedValue(totalON);
                                tvTotalON.setText(totalONString);
                                break;
                        }
                    }
                }

                // When today is in range and the last point is a middle point closing a run of the
                // same name, the point is moved to the current time's x and timestamp, so the run
                // grows as onDraw repeats. It is moved only forward.
                if (pointListFilter.size() > 1) {
                    long currentTimestamp = System.currentTimeMillis() / 1000; // Current Timestamp in  UTC
                    int indexBeforeLast = pointListFilter.size() - 2;
                    PointLogbook firstPointLogbook = pointListFilter.get(indexBeforeLast);
                    int indexLast = pointListFilter.size() - 1;
                    PointLogbook secondPointLogbook = pointListFilter.get(indexLast);

                    if (secondPointLogbook.isMiddlePoint() && firstPointLogbook.getEventName().equals(secondPointLogbook.getEventName())
                            && (startTimestamp < currentTimestamp) && (currentTimestamp < endTimestamp)) {
                        float xCoordinateSecondPoint = EventBL.GetXFromTimestamp(currentTimestamp, startTimestamp, withCanvas);
                        if (xCoordinateSecondPoint > firstPointLogbook.getCoordinates().x) {
                            Coordinates coordinates = new Coordinates(xCoordinateSecondPoint, firstPointLogbook.getCoordinates().y);
                            secondPointLogbook.setCoordinates(coordinates);
                            secondPointLogbook.setTimestamp(currentTimestamp);
                            pointList.set(indexLast, secondPointLogbook);
                            pointListFilter.set(indexLast, secondPointLogbook);
                        }
                    }

                    Coordinates firstCoordinate = firstPointLogbook.getCoordinates();
                    Coordinates secondCoordinate = secondPointLogbook.getCoordinates();

                    float fx = firstCoordinate.x;
                    float sx = secondCoordinate.x;

                    float fy = firstCoordinate.y;
                    float sy = secondCoordinate.y;

                    // The end dot and a duration label for the last segment are drawn again after
                    // the extension, so they match the moved point.
                    canvas.drawCircle(sx, sy, 5, horizontalLinePaint);

                    // draw time

                    fontPaint.setColor(Color.BLACK);
                    String timeText = secondPointLogbook.getTimeDiff(timeFormatterHour, firstPointLogbook.getTimestamp());
                    canvas.drawText(timeText, (fx + sx) / 2 - 12, (fy + sy) / 2 - 8, fontPaint);

                }

                Rect jrect;
                Paint jbrush;
                Bitmap jbmp;

                // Exemption points are read in pairs, and an odd last point is skipped by the size
                // - 1 bound.
                for (int i = 0; i < pointListExemption.size() - 1; i = i + 2) {
                    PointLogbook firstPointExemption = pointListExemption.get(i);
                    PointLogbook secondPointExemption = pointListExemption.get(i + 1);
                    Coordinates coordinatesFirst = firstPointExemption.getCoordinates();
                    Coordinates coordinatesSecond = secondPointExemption.getCoordinates();
                    float x = (coordinatesFirst.x + coordinatesSecond.x) / 2;

                    long fTimestamp = firstPointExemption.getTimestamp();
                    long sTimestamp = secondPointExemption.getTimestamp();

                    // Times are clamped to the day only for the duration that picks the label; the
                    // drawn span uses the points' own x values.
                    if (firstPointExemption.getTimestamp() < startTimestamp) {
                        fTimestamp = startTimestamp;
                    }

                    if (secondPointExemption.getTimestamp() > endTimestamp) {
                        sTimestamp = endTimestamp;
                    }

                    long elapsed = sTimestamp - fTimestamp;
                    double difference = (double) elapsed / 3600.0;

                    // set empty line
                    brushColorRed.setARGB(0, 255, 255, 255);
                    brushColorRed.setPathEffect(dashPathEffect);
                    canvas.drawLine(coordinatesFirst.x, coordinatesFirst.y, coordinatesSecond.x, coordinatesSecond.y, brushColorRed);

                    // exemption borders
                    brushColorRed.setARGB(255, 255, 0, 0);
                    canvas.drawLine(coordinatesFirst.x, 0f, coordinatesFirst.x, highCanvas, brushColorRed);
                    canvas.drawLine(coordinatesSecond.x, 0f, coordinatesSecond.x, highCanvas, brushColorRed);

                    // Alpha 245 white fills the span almost opaquely over the grid and lines drawn
                    // before it.
                    brushColorRed.setARGB(245, 255, 255, 255);
                    canvas.drawRect(coordinatesFirst.x, 0f, coordinatesSecond.x, highCanvas, brushColorRed);

                    // The label is chosen by hours. From 2 to 6 the vertical bitmap is 80 px wide,
                    // centred on the span and 40 px in from top and bottom. Over 6 and under 12
                    // the horizontal bitmap is 150 × 60 px around the middle. From 12 up it is 200
                    // × 70 px. Under 2 hours no label is drawn. Example: a 3-hour span centred at
                    // x 300 gets left 260 and right 340.
                    if (difference >= 2 && difference <= 6) {
                        int imageSize40 = 40;
                        int left = (int) x - imageSize40;
                        int top = 40;
                        int right = left + imageSize40 * 2;
                        int bottom = (int) highCanvas - 40;
                        rectangleExemption.set(left, top, right, bottom);
                        jbmp = exemptionVertical;
                        jrect = rectangleExemption;
                        jbrush = brushColorRed;
                        canvas.drawBitmap(jbmp, null, jrect, jbrush);
                    } else if (difference > 6 && difference < 12) {
                        int imageSize80 = 80;
                        int left = (int) x - imageSize80;
                        int top = (int) (highCanvas / 2) - 30;
                        int right = left + imageSize80 + 70;
                        int bottom = (int) (highCanvas / 2) + 30;
                        rectangleExemption.set(left, top, right, bottom);
                        jbmp = exemptionHorizontal;
                        jrect = rectangleExemption;
                        jbrush = brushColorRed;
                        canvas.drawBitmap(jbmp, null, jrect, jbrush);
                    } else if (difference >= 12) {
                        int imageSize80 = 80;
                        int left = (int) x - imageSize80;
                        int top = (int) (highCanvas / 2) - 35;
                        int right = left + imageSize80 + 120;
                        int bottom = (int) (highCanvas / 2) + 35;
                        rectangleExemption.set(left, top, right, bottom);
                        jbmp = exemptionHorizontal;
                        jrect = rectangleExemption;
                        jbrush = brushColorRed;
                        canvas.drawBitmap(jbmp, null, jrect, jbrush);
                    }

                    // White dots cover the span's end points.
                    brushColorRed.setARGB(255, 255, 255, 255);
                    canvas.drawCircle(coordinatesFirst.x, coordinatesFirst.y, 5, brushColorRed);
                    canvas.drawCircle(coordinatesSecond.x, coordinatesSecond.y, 5, brushColorRed);
                }

                // The brush is reset so the next frame starts from solid red with no dash.
                brushColorRed.setPathEffect(null);
                brushColorRed.setColor(Color.RED);

                // Invalidating from onDraw schedules the next frame, so the view keeps redrawing;
                // this is what keeps today's last run and the totals moving with the clock.
                invalidate();
            } catch (Exception e) {
                // The same draw failure is reported under two labels.
                Utils.SendErrorToFirebaseCrashlytics("LogbookActivity.OnDraw: ", e.getMessage());
                Utils.SendErrorToFirebaseCrashlytics("LogbookNewFragment.OnDraw: ", e.getMessage());
            }
        }

        /**
         * Replaces the stored canvas reference; onDraw overwrites it again on every frame.
         */
        public void setCanvas(Canvas canvas) {
            this.canvas = canvas;
        }
    }
}
