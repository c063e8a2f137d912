package apollo.hos.fragments;

import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import apollo.hos.LogbookTabActivity;
import apollo.hos.R;
import bussinessLogic.EventBL;
import bussinessLogic.controllers.EditPointLogbookController;
import com.github.clans.fab.FloatingActionMenu;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateDatePicker;
import interfaces.IDelegateLogEditOnClick;
import interfaces.IDelegateLogListOnclick;
import interfaces.IUpdateLocationSelected;
import java.util.Calendar;
import java.util.List;
import modelClasses.Coordinates;
import modelClasses.Driver;
import modelClasses.PointLogbook;
import modelClasses.event.Event;
import modelClasses.event.Header;
import modelClasses.geolocation.GeoLocation;

import utils.AlertDialogsUtils;
import utils.Utils;

public class LogBookNewFragment extends Fragment  implements View.OnTouchListener, View.OnClickListener, IDelegateLogEditOnClick, IUpdateLocationSelected, IDelegateDatePicker, IDelegateAdjusterTaskControl, IDelegateLogListOnclick {

    private final String TAG = LogBookNewFragment.class.getSimpleName();

    LogbookTabActivity activity;
    float withCanvas; // total width
    float highCanvas;

    float withRow; // row size
    float withColumn; // column size

    private long startTimestamp; // first timestamp
    private long endTimestamp; // last timestamp
    private boolean assignAction; // flag to assign points
    private boolean removeAction; // flag to remove points
    private boolean moveAction; // flag to move points
    private boolean remarkAction; // flag to add a remark to points
    private Driver driver; // driver of the point list history
    private int hosCoDriverId;

    private RelativeLayout rlChart; // container with the chart
    private View viewEditLog;
    private View viewEditActions;  // container with the edit actions

    private FloatingActionMenu mBtnMenu;
    /**
     * Neighbouring points of the touched one, passed to the edit check as its surrounding points.
     */
    private PointLogbook pointLogbookTouched;
    private PointLogbook beforeOfBeforePointLogbook;
    private PointLogbook nextOfNextPointLogbook;
    private Event eventTouched;
    private Event beforeTouched;

    private EditText etLocation;
    private EditText etTextAreaReason;
    private TextView tvElapsedTime;

    /**
     * Besides the points kept from pointList, the filtered list holds the added middle, change and
     * end points used to draw segments.
     */
    List<PointLogbook> pointList ; // points to assign, remove or move
    List<PointLogbook> pointListFilter ; // filtered points shown for the edit actions


    private List<Event> duties;
    private List<Event> exemptionEvents;
    /**
     * Static, so the value is shared by every instance of this fragment.
     */
    private static boolean isStatusUpdated;

    private ImageView ivEditPoint; // edit icon
    private Calendar startCalendar;
    private Calendar endCalendar;
    MotionEvent motionEvent; // last motion event on the layout

    private void updateTimeElapsed() {
        try {
            // Updates only while the label is visible. The calendar times are passed to the
            // formatter in seconds.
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
     * Returns false and shows a toast for the first rule the timestamp breaks. The previous event
     * comes from beforeTouched when set, or is looked up by timestamp.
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
                Header header = EventBL.GetAfterWithOutStatus(driver.getHosDriverId(), before.getTimestamp());
                if (header != null && header.getTimestamp() > timestamp) {
                    Toast.makeText(activity, getString(R.string.error_driving_time_altered), Toast.LENGTH_LONG).show();
                    return false;
                }
            }
            // An automatic driving event that was touched cannot be moved to a later time.
            if (eventTouched != null && EventBL.isEventDrivingAutomatic(eventTouched)
                    && eventTouched.getTimestamp() < timestamp) {
                Toast.makeText(activity, getString(R.string.error_driving_time_altered), Toast.LENGTH_LONG).show();
                return false;
            }
            // An event is only accepted if at least one event exists after the timestamp.
            if (EventBL.GetAfter(driver.getHosDriverId(), timestamp) == null) {
                Toast.makeText(activity, getString(R.string.error_valid_not_create_event), Toast.LENGTH_LONG).show();
                return false;
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".validateEvent: ", ex.getMessage());
        }
        return true;
    }

    private void validatePointLogbook(String location, String eventName, long timestamp, String remark, View view) {
        // Works on a clone, so pointLogbookTouched keeps its old values for
        // RestoreOldValuesOfPoint when validation fails.
        PointLogbook pointLogbook = pointLogbookTouched.clone(activity);
        pointLogbook.setLocation(location);
        pointLogbook.setEventName(eventName);
        pointLogbook.setTimestamp(timestamp);
        pointLogbook.setRemark(remark);
        float x = EventBL.GetXFromTimestamp(timestamp, startTimestamp, withCanvas);
        float middleY = pointLogbook.getMiddleY();
        // The y position moves to a new row only when the status was changed. Otherwise the point
        // stays on its current row.
        if (isStatusUpdated) {
            middleY = pointLogbook.getNewMiddleYFromEventStatus(withRow, eventName);
            pointLogbook.setMiddleY(middleY);
        }
        Coordinates coordinates = new Coordinates(x, middleY);
        pointLogbook.setCoordinates(coordinates);
        pointLogbook.setEventInformation(withCanvas, highCanvas, withRow, withColumn, pointLogbook.getEventType());
        // Returns 200 when accepted. Other codes are 502/503 for an invalid status, 504 for a
        // location outside 5 to 60, 505 for the remark, 506 for the date and 507 for a date inside
        // exemption mode.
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
                default:
                    // Any other code returns without restoring the point or showing a message.
                    return;
            }
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        } else {
            // Needs motionEvent to hold the last touch on the layout. Its action is passed on with
            // the new coordinates.
            UpdatePointInNewPosition(coordinates, view, motionEvent.getAction(), true);
        }
    }

    @Override
    public void OnLocationSelected(GeoLocation objLongLat) {
        // The loading dialog is closed even when no location came back.
        CloseGeolocationDialog();

        if (objLongLat != null && etLocation != null) {

            // Clears any earlier location error before filling in the chosen description.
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

    public void CloseViewEditActions() {
        if (viewEditActions.getVisibility() == View.VISIBLE) {
            // The animation runs only in landscape or portrait. The panel is hidden and the menu
            // button shown again either way.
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

    public void CreateFilterList() {
        try {
            // When pointList is empty, the filtered lists and duties keep their previous contents.
            if (pointList.size() > 0) {
                pointListFilter.clear();
                duties.clear();
                exemptionEvents.clear();
            }
            long now = System.currentTimeMillis() / 1000L;
            // the last point ends at the current time when the day isn't over yet
            float lastX = withCanvas;
            // The last segment ends at the current time while the day is still running. Otherwise
            // it reaches the right edge of the canvas.
            if (endTimestamp > now) {
                lastX = EventBL.GetXFromTimestamp(now, startTimestamp, lastX);
            }
            int i = 0;
            // Each point with a later status change adds a middle point and a change point, then
            // jumps to the index after that change. The first point with no later change adds an
            // end point and ends the method, so points after it are not visited.
            while (i < pointList.size()) {
                PointLogbook pointLogbook = pointList.get(i);
                Event event = CreateEventFromPointLogbook(pointLogbook);
                // Redraws each point on the middle line of its status row, keeping its x.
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
                    // Only the middle point is flagged here. The change point stays a normal
                    // point, so the edit actions give it an icon.
                    middlePoint.setIsMiddlePoint(true);
                    Event changeEvent = CreateEventFromPointLogbook(changePoint);
                    pointListFilter.add(middlePoint);
                    pointListFilter.add(changePoint);
                    duties.add(changeEvent);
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
                // Derives the end point's time from lastX, so it is endTimestamp at the right edge
                // or close to now during the current day.
                endPoint.setTimestamp(GetTimestampFromX(lastX, startTimestamp, endTimestamp, driver.getTimeZone()));
                endPoint.setIsMiddlePoint(true);
                pointListFilter.add(endPoint);
                return;
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreateFilterList: ", ex.getMessage());
        }
    }

    /**
     * Maps an x on the chart to epoch seconds, treating the full canvas width as 24 hours from
     * start. For example, with withCanvas 960 and x 480, hours is 11520, divided by 960 gives 12,
     * times 3600 gives start + 43200. Any x at or past the right edge returns endTimestamp
     * instead.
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

    public void ShowEditFloatingView(PointLogbook pointLogbook) {
        viewEditLog.setX((int) pointLogbook.getCoordinates().x);
        viewEditLog.setY((int) pointLogbook.getCoordinates().y);
        // The floating view is made visible only inside the orientation check, and it is placed at
        // the point's coordinates cut to whole pixels.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ||
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Animation slide = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.slide);
            viewEditLog.setVisibility(View.VISIBLE);
            viewEditLog.startAnimation(slide);
        }
    }

    public void ShowViewEditActions() {
        viewEditActions.setVisibility(View.VISIBLE);
        // Paging is turned off while the panel is open, so swiping on the chart does not change
        // tabs.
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

        // These listeners are assigned again each time the panel is shown, replacing the previous
        // ones.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloseViewEditActions();
            }
        });

        llAssign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Icons and action flags are reset before this action's flag is set, so only one
                // edit mode is active at a time.
                RemoveView();
                ResetActions();
                assignAction = true;
                boolean isAllFleetillaConfig = utils.Utils.isAllFleetillaConfig();
                for (int i = 0; i < pointListFilter.size(); i++) {
                    PointLogbook pointLogbook = pointListFilter.get(i);
                    // This event is built only so isEventDrivingAutomatic can be asked about the
                    // point.
                    Event event = new Event();
                    event.setEventOrigin(pointLogbook.getEventOrigin());
                    event.setNewDriverStatus(pointLogbook.getEventName());
                    event.setEventType(pointLogbook.getEventType());
                    event.setEventCode(pointLogbook.getEventCode());
                    event.setEventStatus(pointLogbook.getEventStatus());
                    boolean eventDrivingAutomatic = EventBL.isEventDrivingAutomatic(event);
                    boolean isExemptionMode = EventBL.isPointLogbookBeforeExemptionMode(pointLogbook,driver);
                    // Middle and end points are never editable, so they get no icon.
                    if (pointLogbook.isMiddlePoint()) {
                        continue;
                    }

                    //Assign logs to coDriver
                    if ((isAllFleetillaConfig == false && isExemptionMode == false && eventDrivingAutomatic && pointLogbook.getHosCoDriverId() > 0)) {
                        Coordinates coordinate = pointLogbook.getCoordinates();
                        ivEditPoint = new ImageView(activity);
                        ivEditPoint.setBackgroundResource(R.drawable.circle_style);
                        ivEditPoint.setImageResource(R.drawable.baseline_people_alt_white);
                        ivEditPoint.setOnClickListener(LogBookNewFragment.this);
                        // Shifts the icon 12 up and to the left so it sits over the point rather
                        // than starting at it.
                        ivEditPoint.setX(coordinate.x - 12.0F);
                        ivEditPoint.setY(coordinate.y - 12.0F);
                        // The content description carries the point id, which ties the icon back
                        // to its point.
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

                    // Remove is offered on points that are not automatic driving, outside
                    // exemption mode, with isAllFleetillaConfig false. A flavor that allows all
                    // permission gets it on every point.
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
                        // Move icons take a touch listener instead of a click listener, so the
                        // point can be dragged.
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
                // Remark has no status or exemption rule, so every point that isn't a middle point
                // gets an icon.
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

}
