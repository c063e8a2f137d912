package apollo.hos.fragments;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import apollo.hos.LogbookTabActivity;
import apollo.hos.R;
import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.controllers.EditLogController;
import bussinessLogic.rulesets.EventManagerUtil;
import com.google.gson.Gson;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateDatePicker;
import interfaces.IDelegateLogEditOnClick;
import interfaces.IDelegateLogListOnclick;
import interfaces.IUpdateLocationSelected;
import java.util.Calendar;
import java.util.List;

import modelClasses.Asset;
import modelClasses.Coordinates;
import modelClasses.Driver;
import modelClasses.PointLogbook;
import modelClasses.event.Event;
import modelClasses.event.EventAdditionalData;
import modelClasses.event.Header;
import modelClasses.requests.AdjusterTaskParams;

import tasks.AdjusterTaskController;
import utils.Core;
import utils.Utils;

/**
 * Logbook screen where duty points can be dragged, edited, created and removed. Every persisted
 * change goes through EventBL and is followed by an AdjusterTaskController run over the driver's
 * cycle days.
 */
public class LogBookNewFragment extends Fragment implements View.OnTouchListener, View.OnClickListener, IDelegateLogEditOnClick, IUpdateLocationSelected, IDelegateDatePicker, IDelegateAdjusterTaskControl, IDelegateLogListOnclick {

    /**
     * These flags are static, so every instance of the fragment shares them. confirmUpdateEvent
     * reads them to choose between a full update with recalculation and a plain add.
     */
    private static boolean isDateUpdated;
    private static boolean isLocationUpdated;
    private static boolean isStatusUpdated;
    /**
     * Lower bound shown in the location validation message
     */
    private static final int MIN_NUMBER_OF_MINUTES = 5;
    /**
     * Upper bound shown in the location validation message
     */
    private static final int MAX_NUMBER_OF_MINUTES = 60;
    LogbookTabActivity activity;
    /**
     * Duty events shown on the logbook
     */
    private List<Event> duties;
    /**
     * Index of point Touched
     */
    private int indexTouched;
    /**
     * Virtual Width Canvas
     */
    float withCanvas;
    /**
     * Virtual High Canvas
     */
    float highCanvas;
    /**
     * Point Touched
     */
    private PointLogbook pointLogbookTouched;
    /**
     * Width Row
     */
    float withRow;
    /**
     * View Touched
     */
    View viewTouched;
    /**
     * Corresponding event to View Touched
     */
    private Event eventTouched;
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
     * Event before the touched event
     */
    private Event beforeTouched;
    /**
     * Event after the touched event
     */
    private Event nextTouched;
    /**
     * Spinner of Duities
     */
    private Spinner statusesSpinner;
    /**
     * Entry text for Location
     */
    private EditText etLocation;
    /**
     * Date selected for the edited event
     */
    private Calendar startCalendar;
    private EditText etOdometer, etTextAreaReason;
    private Asset tractorSelected;
    private List<Asset> trailersSelected;
    private AlertDialog alertDialogEdit;
    /**
     * Points currently drawn on the logbook
     */
    List<PointLogbook> pointListFilter;
    float withColumn;
    private final String TAG = LogBookNewFragment.class.getSimpleName();
    private Driver driver;
    /**
     * A point released at a timestamp inside one of these events is rejected before any position
     * check runs.
     */
    private List<Event> exemptionEvents;
    private boolean loadData;
    /**
     * Both bounds are in seconds, the same unit as System.currentTimeMillis() / 1000 below. They
     * map an x on the canvas to a timestamp and back.
     */
    private long startTimestamp;
    private long endTimestamp;
    /**
     * The last touch event. UpdatePointInNewPosition reads its action, so it must be set before
     * that method runs, or the update stops in the catch.
     */
    MotionEvent motionEvent;
    /**
     * Inflation and dialog creation are posted to the UI thread, so this can be called from any
     * thread. The soft input mode is set after show() so that the keyboard stays hidden when the
     * dialog opens.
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
                    alertDialogEdit.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
            });
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowEditView: ", ex.getMessage());
        }

    }

    /**
     * With a stored event, the removal is persisted and then recalculated. With only a touched
     * point, the points and duties lists change in memory and nothing is saved.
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
                                    eventTouched = GetEventByIdPoint(pointLogbookTouched.getIdPoint());
                                    if (eventTouched != null) {
                                        //Remove Before point logbook before, after point
                                        //previously validate next duty have the same status
                                        //if not this, modify coordinates of before point logbook
                                        int index = duties.indexOf(eventTouched);
                                        //Get before event and next event
                                        Event beforeEvent = null;
                                        // A missing neighbour stays null. The first duty is then
                                        // compared as if it followed an "OFF" status.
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
                                            // The previous and following duties share a status.
                                            // Deleting only the middle one would leave two
                                            // adjacent segments with that status, so the following
                                            // event, its point and the previous point are dropped
                                            // as well.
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
                                                    // The statuses differ. The previous point slides to
                                                    // the next point's x, keeping its own row, and its
                                                    // timestamp is recomputed from that x so the time
                                                    // stays consistent with the drawing.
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
                                            // In both branches the next point and the touched
                                            // point are removed, and then the touched event leaves
                                            // duties.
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
            // y is snapped to the middle of the row under the finger. The view is offset by 12 on
            // both axes from the point coordinates.
            float newMiddleY = pointLogbookTouched.getNewMiddleY(withRow, coordinates.y);
            view.setX(coordinates.x - 12.0F);
            view.setY(newMiddleY - 12.0F);
            coordinates.set(coordinates.x, newMiddleY);
            // One timestamp, taken from the snapped x, is shared by the touched point and by every
            // neighbour whose x follows it.
            long timestamp = GetTimestampFromX(coordinates.x, startTimestamp, endTimestamp, driver.getTimeZone());
            //Adjust before point
            if (beforePointLogbook != null && beforePointLogbook.getCoordinates().y != coordinates.y) {
                Coordinates coordinatesBefore = beforePointLogbook.getCoordinates();
                // && binds tighter than ||. x follows when the codes differ, or when the codes
                // match but the types differ. In both cases there is a vertical step between the
                // two points.
                if (coordinates.x != coordinatesBefore.x && (beforePointLogbook.getEventCode() != pointLogbookTouched.getEventCode()
                        || beforePointLogbook.getEventCode() == pointLogbookTouched.getEventCode()
                        && beforePointLogbook.getEventType() != pointLogbookTouched.getEventType())) {
                    coordinatesBefore.set(coordinates.x, coordinatesBefore.y);
                    beforePointLogbook.setCoordinates(coordinatesBefore);
                    beforePointLogbook.setTimestamp(timestamp);
                }
                if (coordinates.y != coordinatesBefore.y && beforePointLogbook.getEventCode() == pointLogbookTouched.getEventCode()) {
                    float middleY;
                    // If the two earlier points share the event code, the previous point keeps the
                    // row of the one before it. It does not jump to the finger's row.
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
                // This assumes the previous point sits right before the touched one in
                // pointListFilter. Index 0 would make this set throw.
                pointListFilter.set(indexTouched - 1, beforePointLogbook);
            }
            //Adjust next point
            if (nextPointLogbook != null) {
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
                // This assumes the next point sits right after the touched one in pointListFilter.
                pointListFilter.set(indexTouched + 1, nextPointLogbook);
            }
            //Update touched point and its event
            Event event = findEventForPointLogbook(pointLogbookTouched);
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
            if (eventIndex != -1) {
                Event newEvent = CreateEventFromPointLogbook(pointLogbookTouched);
                duties.set(eventIndex, newEvent);
            }
            // Validation happens only when the finger is lifted, and only when the caller has not
            // asked to skip it.
            if (motionAction == MotionEvent.ACTION_UP && !skipValidation) {
                if (pointLogbookTouched != null) {
                    long now = System.currentTimeMillis() / 1000L;
                    //Points may not be placed after the current time
                    float maxX = withCanvas;
                    // If the shown range ends after now, the right limit becomes the x of the
                    // current time, so a point cannot be placed in the future.
                    if (endTimestamp > now) {
                        maxX = EventBL.GetXFromTimestamp(now, startTimestamp, withCanvas);
                    }
                    String title;
                    String message;
                    // The exemption check comes first. A point inside an exemption gets that
                    // message even if its position is also out of order.
                    if (EventBL.ValidateEventInsideExemptionMode(timestamp, exemptionEvents)) {
                        title = getString(R.string.text_title_wrong_position);
                        message = getString(R.string.error_date_inside_exemption_mode);
                    } else {
                        // A valid x is strictly after the point two back, at or after the previous
                        // point, strictly before the next point, and not past maxX. Equality with
                        // the previous point is the only tie allowed.
                        if ((beforeOfBeforePointLogbook == null || !(pointLogbookTouched.getCoordinates().x <= beforeOfBeforePointLogbook.getCoordinates().x))
                                && (beforePointLogbook == null || !(pointLogbookTouched.getCoordinates().x < beforePointLogbook.getCoordinates().x))
                                && (nextPointLogbook == null || !(pointLogbookTouched.getCoordinates().x >= nextPointLogbook.getCoordinates().x))
                                && !(pointLogbookTouched.getCoordinates().x > maxX)) {
                            ShowEditView();
                            return;
                        }
                        // Being past maxX is reported as an invalid date. Any other failure is
                        // reported as a wrong position.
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
     * The touched event is disabled first in both branches. A status or date change goes through
     * EventBL.confirmUpdateEvent and a recalculation. Otherwise the edited event is added as a new
     * record and queued for transfer.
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
            if (eventTouched != null) {
                // The collections are reloaded only when an existing event was edited.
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
        // A driving status ("D") needs confirmation. The message shows the time until the next
        // header, or the current driving text when nothing follows.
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
     * The event is saved first, then the adjuster task recalculates over the cycle days of the
     * driver's rule set.
     */
    private void confirmAddEvent(Event event) {
        EventBL.ConfirmAddEvent(event);
        AdjusterTaskController controller = new AdjusterTaskController();
        controller.setListener(this);
        controller.execute(new AdjusterTaskParams(driver, EventManagerUtil.GetDaysCycleTimestamp(DriverAcumBL.GetDriverAcum(driver.getHosDriverId()), driver.getRuleSet())));
    }

    private void addEvent() {
        Event event = EventBL.buildNewEvent(eventTouched, beforeTouched, startCalendar.getTimeInMillis() / 1000, String.valueOf(statusesSpinner.getSelectedItem()), isLocationUpdated, isDateUpdated, etLocation.getText().toString(), etTextAreaReason.getText().toString());
        // The event is marked as having a manual odometer before the entry is validated. If
        // validation fails, the return below discards the event, so the flag has no effect.
        EventAdditionalData eventAdditionalData = new Gson().fromJson(event.getAdditionalData(), EventAdditionalData.class);
        eventAdditionalData.setIsManualOdometer(1);
        event.setAdditionalData(new Gson().toJson(eventAdditionalData));
        // Entries that are empty or only a decimal separator are rejected before parsing.
        if (etOdometer.getText().toString().isEmpty() || etOdometer.getText().toString().equals(".") || etOdometer.getText().toString().equals(",")) {
            Toast.makeText(activity, getString(R.string.error_odometer_cant_be_zero_or_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        // With distance unit code 2, the entry goes through ConvertKmToMiles before it is stored
        // as vehicle miles. Any other code stores it unchanged.
        double odometer = (driver != null && driver.getDistanceUnitCode() == 2) ? Utils.ConvertKmToMiles(Double.parseDouble(etOdometer.getText().toString())) : Double.parseDouble(etOdometer.getText().toString());
        event.setVehicleMiles(odometer);
        EventBL.UpdateEventTractorAndTrailers(event, tractorSelected, trailersSelected, driver);
        // The local check on the chosen time runs before the controller validation.
        if (validateEvent(startCalendar.getTimeInMillis() / 1000)) {
            // 0 marks a new event that has no original timestamp.
            long originalTimestamp = eventTouched != null ? eventTouched.getTimestamp() : 0;
            final int eventResult = EditLogController.checkFromApp(event, originalTimestamp, driver);
            // 502/503 reject the status, 504 the location, 505 the remark, 506 the date and 507 an
            // exemption overlap. Each of these also restores the dragged point. 200 creates or
            // updates. Any other result leaves the dialog and the point as they are.
            switch (eventResult) {
                case 502:
                case 503:
                    RestoreOldValuesOfPoint(viewTouched);
                    Toast.makeText(activity, getString(R.string.error_not_valid_status), Toast.LENGTH_SHORT).show();
                    break;
                case 504:
                    RestoreOldValuesOfPoint(viewTouched);
                    // The message is formatted with MIN_NUMBER_OF_MINUTES and
                    // MAX_NUMBER_OF_MINUTES, giving a range of 5 to 60.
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
                    // A null touched event means the dialog was opened for a new duty.
                    if(eventTouched==null)
                        createEvent(event);
                    else
                        updateEvent(event);
                    break;
            }


        }
    }
}
