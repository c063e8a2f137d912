package apollo.hos.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import apollo.hos.LogbookTabActivity;
import apollo.hos.R;

import bussinessLogic.AssetBL;
import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.rulesets.EventManagerUtil;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateDatePicker;
import interfaces.IDelegateLogEditOnClick;
import interfaces.IDelegateLogListOnclick;
import interfaces.IUpdateLocationSelected;
import java.util.ArrayList;
import java.util.List;

import modelClasses.Asset;
import modelClasses.Coordinates;
import modelClasses.Driver;
import modelClasses.ELD;
import modelClasses.PointLogbook;
import modelClasses.event.Event;
import modelClasses.event.EventCode;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import modelClasses.requests.AdjusterTaskParams;

import tasks.AdjusterTaskController;
import utils.MySingleton;
import utils.Utils;

/**
 * Day logbook chart that lets the driver edit duty-status points by touch in draw, move, remark,
 * assign and remove modes, and overlays exemption periods.
 */
public class LogBookNewFragment extends Fragment implements View.OnTouchListener, View.OnClickListener, IDelegateLogEditOnClick, IUpdateLocationSelected, IDelegateDatePicker, IDelegateAdjusterTaskControl, IDelegateLogListOnclick {
    private final String TAG = LogBookNewFragment.class.getSimpleName();

    // region FLAGS
    private boolean existChange;
    private boolean drawAction;
    private boolean moveAction;
    private boolean removeAction;
    private boolean remarkAction;
    private boolean assignAction;
    private boolean loadData;
    private boolean exemptionEnable;
    // endregion

    // region FIELDS
    LogbookTabActivity activity;
    Bitmap exemptionVertical;
    Bitmap exemptionHorizontal;
    private RelativeLayout rlChart;
    private float downX, downY, upX, upY;
    /**
     * Bounds of the displayed day, in the same seconds-based timestamps used for events.
     */
    private long startTimestamp, endTimestamp;
    private int hosCoDriverId;
    /**
     * withRow / 2 is the y of the OFF row's middle line wherever points are made here.
     */
    float withCanvas, withRow;
    /**
     * Last event before the day window. When it is null, the day is assumed to begin OFF.
     */
    private Event beforeOfStarDay;
    private EditText etTextAreaReason;
    private Driver coDriver;
    private Driver driver;
    private List<Asset> trailersSelected;
    List<PointLogbook> pointListFilter;
    List<PointLogbook> pointListExemption;
    LinearLayout llExemptionReason;
    TextView tvExemptionReason;
    private List<Event> exemptionEvents;
    private List<Event> duties;
    private int indexTouched;
    /**
     * Snapshots of the dragged point and its neighbours, used to undo a move.
     */
    private PointLogbook oldPointLogbook;
    private PointLogbook oldBeforePointLogbook;
    private PointLogbook oldNextPointLogbook;
    private Event eventTouched;

    // endregion

    // region METHODS

    private void LoadImageForExemption() {
        try {
            String lang = "en";
            ELD eld = MySingleton.getInstance().getEld();
            // No ELD, or an English one, keeps "en". Only es, fr, pl and en have exemption images.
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

    private void FillExemptionList() {
        try {
            // Seconds, to match event timestamps; this closes an exemption that has no clear event
            // yet.
            long nowTimestamp = System.currentTimeMillis() / 1000l;
            this.exemptionEvents = EventBL.GetExemptionsEventsByTimestamps(this.driver.getHosDriverId(), startTimestamp, endTimestamp);
            // Looks at every exemption event before the day starts. If the latest one is an
            // EXEMPTION, an exemption was still open at midnight, so it is put first and the
            // pairing below treats it as the opening half.
            List<Event> exemptionEventList = EventBL.GetExemptionsEventsByTimestamps(this.driver.getHosDriverId(), 0, startTimestamp - 1);
            if (exemptionEventList != null && exemptionEventList.size() > 0) {
                Event lastEvent = exemptionEventList.get(exemptionEventList.size() - 1);
                if (lastEvent.getEventCode() == EventCode.EXEMPTION.getCode()) {
                    this.exemptionEvents.add(0, lastEvent);
                }
            }
            String remarks = "";
            for (int i = 0; i < this.exemptionEvents.size(); i++) {
                Event event = this.exemptionEvents.get(i);
                PointLogbook point = EventBL.CreatePointLogbookFromEvent(event, this.driver, this.activity, startTimestamp, endTimestamp, withCanvas, withRow);
                Event nextEvent = null;
                if (i < this.exemptionEvents.size() - 1) {
                    // The following event is consumed as the pair of the current one
                    i++;
                    nextEvent = this.exemptionEvents.get(i);
                }
                // A clear inside the day with no opening event before it means the exemption began
                // on an earlier day. A begin point is made at startTimestamp so the band starts at
                // the left edge. In this branch the event consumed as its pair is not drawn.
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
                    if (event.getEventCode() == EventCode.EXEMPTION.getCode().intValue()) {
                        pointListExemption.add(point);
                        if (event.getRemark() != null && event.getRemark().length() > 0) {
                            if (remarks.length() == 0) {
                                remarks = event.getRemark();
                            } else {
                                remarks = remarks + ", " + event.getRemark();
                            }
                        }
                        // An exemption with no closing event is drawn as running until now.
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
            // This only sets the flag. A day without exemptions leaves any earlier true value in
            // place.
            if (this.exemptionEvents.size() > 0) {
                exemptionEnable = true;
            }
            // Remarks from all drawn exemptions are joined with ", ". The reason panel is hidden
            // when none has text.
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
     * Makes the day's first segment start at x = 0 by adding a leading segment when the first
     * point begins later. Nothing changes when the list is empty or the first point is already at
     * x = 0.
     */
    private void FillFakePoint() {
        try {
            if (pointListFilter.size() > 0) {
                PointLogbook firstPoint = pointListFilter.get(0);
                if (beforeOfStarDay == null) {
                    // No status is known before the day, so OFF (code 1, named "OFF") is assumed.
                    // An OFF start point at startTimestamp and a middle point at the first point's
                    // x are inserted, both on y = withRow / 2.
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

                        pointListFilter.add(0, offDuty);
                        pointListFilter.add(1, point2);
                    } else if (firstPoint.getEventCode() == 1 && firstPoint.getCoordinates().x > 0) {
                        Coordinates newCoordinate = new Coordinates(0, withRow / 2);
                        pointListFilter.get(0).setTimestamp(startTimestamp);
                        pointListFilter.get(0).setCoordinates(newCoordinate);
                    }
                } else {
                    // The status in force before the day differs from the first point. That status
                    // is carried from startTimestamp up to the first point's x, and the middle
                    // point copies its type, code, name, row, remark and location.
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
     * Replaces the stored events of the day with the drawn duties. Removal comes first so old and
     * new events for the same window never coexist. The adjuster task then recalculates over the
     * rule set's cycle days and reports back through this fragment.
     */
    private void GenerateFinalsEvents() {
        try {
            List<Event> oldEvents = EventBL.GetEventsByTimestamps(this.driver.getHosDriverId(), startTimestamp, endTimestamp);
            for (Event event : oldEvents) {
                EventBL.RemoveEvent(event);
            }

            for (Event event : this.duties) {
                // Each duty is built against the status in force before the day, with the current
                // location and an empty string.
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
     * Returns the first duty whose logbook point id matches, or null. Duties with no additional
     * data are skipped before their point id is read.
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
     * Returns the first point with this id, or null if none matches or the lookup throws.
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
     * Rebuilds the list on every call, in tr1, tr2, tr3 order. A null argument adds nothing, so
     * the list holds 0 to 3 entries, each the asset returned for that trailer's fields.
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

    /**
     * Child 0 of rlChart is the chart itself and is always kept. The other children are collected
     * first and removed afterwards, because removing while indexing would shift the remaining
     * children and skip every other one. This only acts while an edit mode is active.
     */
    private void RemoveView() {
        try {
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
     * Removes only overlay views whose content description equals idEvent. The chart at index 0 is
     * never touched.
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
     * Hides rather than removes overlay views that have a non-empty content description. Views
     * without one stay visible, and nothing is detached from rlChart.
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

    /**
     * Clears only the mode flags. existChange, loadData and the touch coordinates are reset by the
     * caller.
     */
    private void ResetActions() {
        this.drawAction = false;
        this.moveAction = false;
        this.remarkAction = false;
        this.removeAction = false;
        this.assignAction = false;
    }

    /**
     * Undoes a move. The touched point and its two neighbours are put back from the snapshots
     * taken when the drag began, and neighbours are only restored when their index is inside the
     * list. This only runs in move mode.
     */
    private void RestoreOldValuesOfPoint(View view) {
        try {
            if (this.moveAction) {
                if (oldPointLogbook != null) {
                    this.pointListFilter.set(this.indexTouched, this.oldPointLogbook);
                    float x = this.oldPointLogbook.getCoordinates().x;
                    float y = this.oldPointLogbook.getCoordinates().y;
                    // The marker view's top-left sits 12 px left of and above the point, so this
                    // puts it back over the restored coordinates.
                    view.setX(x - 12);
                    view.setY(y - 12);
                }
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

    private void ShowAssignLogs() {
        try {
            if (eventTouched != null) {
                // A final local copy so the anonymous listeners can capture the context. The
                // dialog does nothing when no event has been touched.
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
                // Falls back to the generic title when the co-driver has no first name. Otherwise
                // the string gets the last name, then the first name.
                String title = (coDriver.getFirstName() != null && coDriver.getFirstName().length() > 0) ? String.format(activity.getString(R.string.title_assing_log), coDriver.getLastName(), coDriver.getFirstName()) : String.format(activity.getString(R.string.title_assing_log_2));
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                builder.setTitle(title);
                builder.setMessage(activity.getString(R.string.text_assign_log_content));
                builder.setCancelable(false);
                builder.setView(promptsView);
                builder.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String reason = etTextAreaReason.getText().toString().trim();
                        // A reason must be 4 to 60 characters after trimming. Outside that range
                        // nothing is assigned and only an error is set on the field.
                        if (reason.length() >= 4 && reason.length() <= 60) {
                            EventBL.AssignEventToCoDriver(indexTouched, eventTouched, driver, coDriver, reason);
                        } else {
                            etTextAreaReason.setError(activity.getString(R.string.remark_validation));
                        }
                    }
                });
                builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        } catch (Exception ex) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShowAssignLogs: ", ex.getMessage());
        }
    }

    private void ShowConfirmChangesDialog(final View view) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setTitle(getString(R.string.confirm_changes));
            builder.setMessage(getString(R.string.text_save_change_in_logs));
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Persists the edited day before anything is reset, because
                    // GenerateFinalsEvents reads duties, beforeOfStarDay and the day window.
                    GenerateFinalsEvents();
                    // RemoveView must run before ResetActions: it only clears the overlay views
                    // while one of the edit-mode flags is still set.
                    RemoveView();
                    ResetActions();
                    downX = 0;
                    downY = 0;
                    upX = 0;
                    upY = 0;
                    existChange = false;
                    loadData = false;
                    // Paging between days is enabled again only once the changes are saved. Cancel
                    // leaves the pending edits and the paging state as they are.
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

    // endregion
}
