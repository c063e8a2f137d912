package apollo.hos.fragments;

import android.view.MotionEvent;
import android.view.View;
import androidx.fragment.app.Fragment;
import apollo.hos.LogbookTabActivity;
import bussinessLogic.EventBL;

import interfaces.IDelegateAdjusterTaskControl;
import interfaces.IDelegateDatePicker;
import interfaces.IDelegateLogEditOnClick;
import interfaces.IDelegateLogListOnclick;
import interfaces.IUpdateLocationSelected;
import java.util.List;
import modelClasses.Coordinates;
import modelClasses.Driver;
import modelClasses.PointLogbook;
import modelClasses.event.Event;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import utils.Utils;

public class LogBookNewFragment extends Fragment implements View.OnTouchListener, View.OnClickListener,
        IDelegateLogEditOnClick, IUpdateLocationSelected, IDelegateDatePicker, IDelegateAdjusterTaskControl,
        IDelegateLogListOnclick {
    private final String TAG = LogBookNewFragment.class.getSimpleName();
    private int hosCoDriverId;
    float withCanvas;
    float withRow;
    List<PointLogbook> pointList;
    LogbookTabActivity activity;
    List<PointLogbook> pointListFilter;
    private boolean isEventEdit;
    private long startTimestamp;
    private long endTimestamp;
    private Event eventTouched;
    private PointLogbook pointLogbookTouched;
    private PointLogbook beforeOfBeforePointLogbook;
    private Event beforeOfStarDay;
    private PointLogbook nextOfNextPointLogbook;
    private Event afterEndOfDay;
    private Event beforeTouched;
    private Event nextTouched;
    private List<Event> duties;
    private Driver driver;
    private boolean existAutomaticDriving;

    /**
     * Appends graph points for the day's duties to pointList and pointListFilter, starting from
     * eventPrevious, the status in force before the day (null when none). It adds to the lists
     * without clearing them.
     */
    private void CreatePointListFromEvent(Event eventPrevious) {
        // Any exception is swallowed without a report. pointList and pointListFilter keep whatever
        // was added before the failure.
        try {
            // Timestamps here are epoch seconds, so the clock is divided by 1000 before comparing
            // with endTimestamp. Clamping means a past day is drawn to its end, while the current
            // day stops at the present moment. For example, if endTimestamp is start + 86,400 and
            // now is start + 43,200, the closing points use start + 43,200.
            long timestampCanvas = System.currentTimeMillis() / 1000L;
            if (endTimestamp < timestampCanvas)
                timestampCanvas = endTimestamp;
            if (duties != null && duties.size() > 0) {
                Event eventPreviousAux = eventPrevious;
                for (int i = 0; i < duties.size(); i++) {
                    Event event = duties.get(i);
                    // Once true, this stays true for the rest of the loop. Every event in duties
                    // is tested, including the ones skipped below.
                    if (!existAutomaticDriving)
                        existAutomaticDriving = EventBL.isEventDrivingAutomatic(event);

                    // Events with code 0 are not drawn. Because of continue, eventPreviousAux is
                    // not advanced past them. existAutomaticDriving is still updated from them
                    // first, because that check runs before the skip.
                    if (event.getEventCode() == 0)
                        continue;
                    PointLogbook pointLogbook = EventBL.CreatePointLogbookFromEvent(event, driver, activity,
                            startTimestamp, endTimestamp, withCanvas, withRow);
                    if (i == 0) {
                        //todo LINEA RECTA ANTES DE UN CAMBIO DE STATUS
                        if (eventPrevious == null) {
                            //Primera linea de la grafica comienza en 0;
                            float x = 0;
                            // Code 1 is drawn as "OFF" in this file, centred in its row at withRow
                            // / 2. With no earlier event, the day is assumed to open OFF from x =
                            // 0 up to the first event.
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

                            // Both lists receive the same points in the same order, left to right.
                            // Later branches read the last point of pointListFilter to build
                            // corners.
                            pointList.add(point);
                            pointList.add(point2);
                            pointList.add(pointLogbook);

                            pointListFilter.add(point);
                            pointListFilter.add(point2);
                            pointListFilter.add(pointLogbook);

                        } else {

                            // A status change inside the day is drawn as a step. The previous
                            // status runs from the start of the day to the new event's x at the
                            // old y, then the new event's point follows. If the event is before
                            // startTimestamp, none of the three branches adds anything for it.
                            if ((event.getEventType() != eventPreviousAux.getEventType() || event.getEventCode() != eventPreviousAux.getEventCode())
                                    && event.getTimestamp() >= startTimestamp) {
                                PointLogbook auxPointLog = EventBL.CreatePointLogbookFromEvent(eventPreviousAux, driver, activity,
                                        startTimestamp, endTimestamp, withCanvas, withRow);
                                // Only the timestamp is moved to the start of the day. The
                                // coordinates stay as CreatePointLogbookFromEvent produced them.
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
                                // Reached only when type and code both match the previous event
                                // and the code is 1. No carry point is added here. The event's own
                                // point is moved to the left edge and the start of the day.
                                float x = 0;
                                Coordinates coordinates = new Coordinates(x, pointLogbook.getCoordinates().y);
                                pointLogbook.setCoordinates(coordinates);
                                pointLogbook.setTimestamp(startTimestamp);

                                pointList.add(pointLogbook);

                                pointListFilter.add(pointLogbook);
                            } else if (event.getEventCode() == eventPreviousAux.getEventCode() && event.getTimestamp() >= startTimestamp) {
                                // Reached only when type and code both match the previous event,
                                // so the code test above is always true here. The carried status
                                // starts at the start of the day and runs into the event's point.
                                PointLogbook auxPointLog = EventBL.CreatePointLogbookFromEvent(eventPreviousAux, driver, activity,
                                        startTimestamp, endTimestamp, withCanvas, withRow);
                                auxPointLog.setTimestamp(startTimestamp);

                                pointList.add(auxPointLog);
                                pointList.add(pointLogbook);

                                pointListFilter.add(auxPointLog);
                                pointListFilter.add(pointLogbook);

                            }
                        }

                        // When the first drawn event is also the last, the line is closed at
                        // timestampCanvas at this event's y. The closing point is added even when
                        // the event itself was not.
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
                        // A corner point is placed at the new event's x with the y of the last
                        // drawn point, so the line goes flat, then vertical. The size check guards
                        // against get(-1) when nothing has been drawn yet.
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
                        // The line is extended to timestampCanvas only if that lies right of the
                        // last event. Otherwise the event's own point ends the line.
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

                            // The event point must come before the closing point so the list stays
                            // in x order.
                            pointList.add(pointLogbook);
                            pointListFilter.add(pointLogbook);

                            pointList.add(logPointAux);
                            pointListFilter.add(logPointAux);
                        } else {
                            pointList.add(pointLogbook);

                            pointListFilter.add(pointLogbook);
                        }
                    } else {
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
                            // Only this corner copies hosDriverId from the last point. The other
                            // generated points keep the driver's id.
                            point2.setHosDriverId(lastPoint.getHosDriverId());

                            pointList.add(point2);

                            pointListFilter.add(point2);
                        }

                        pointList.add(pointLogbook);

                        pointListFilter.add(pointLogbook);
                    }
                    // Reached only for drawn events, so each comparison is against the last drawn
                    // event, not simply the previous list entry.
                    eventPreviousAux = event;
                }
            } else {
                // No hay ningun evento creado
                if (eventPrevious == null) {
                    Coordinates coordinates = new Coordinates(0, withRow / 2.0f);
                    // The hosCoDriverId field is used here, since there is no event to take it
                    // from.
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
                    // Only in this branch is eventPrevious checked for automatic driving. When
                    // duties has entries, only the day's events are checked.
                    if (!existAutomaticDriving) {
                        if (EventBL.isEventDrivingAutomatic(eventPrevious))
                            existAutomaticDriving = true;
                    }

                    // The status carried in from before the day covers the whole day up to
                    // timestampCanvas.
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
     * Resolves the touched point and its neighbours into events for editing. A neighbour comes
     * from its saved event if it has one, otherwise from the event beyond the day's edge,
     * otherwise from the point itself. As a last resort, OFF is assumed at the day boundary.
     */
    private void FillEventTouched() {
        try {
            // Cleared first, so a point without a saved event leaves eventTouched null rather than
            // stale.
            eventTouched = null;
            // A header id of -1 marks a generated point that has no stored event.
            if (pointLogbookTouched.getHosHeaderId() != -1) {
                // Only ever set to true in this method.
                isEventEdit = true;
                eventTouched = EventBL.GetEventByHeaderId(pointLogbookTouched.getHosHeaderId());
            }

            //beforeTouched
            if (beforeOfBeforePointLogbook != null && beforeOfBeforePointLogbook.getHosHeaderId() != -1) {
                beforeTouched = EventBL.GetEventByHeaderId(beforeOfBeforePointLogbook.getHosHeaderId());
            } else if (beforeOfStarDay != null) {
                beforeTouched = beforeOfStarDay;
            } else {
                // A point before the start of the day is not used. The start-of-day default below
                // applies instead.
                if (beforeOfBeforePointLogbook != null && beforeOfBeforePointLogbook.getTimestamp() >= startTimestamp) {
                    //Sin evento guardado: tomar los datos del punto anterior
                    beforeTouched = new Event();
                    beforeTouched.setTimestamp(beforeOfBeforePointLogbook.getTimestamp());
                    beforeTouched.setNewDriverStatus(beforeOfBeforePointLogbook.getEventName());
                    beforeTouched.setEventType(beforeOfBeforePointLogbook.getEventType());
                    beforeTouched.setEventCode(beforeOfBeforePointLogbook.getEventCode());
                } else {
                    // With nothing before it, the touched span is bounded by OFF (type 1, code 1)
                    // at the start of the day.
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
                // A point after endTimestamp is not used. The end-of-day default below applies
                // instead.
                if (nextOfNextPointLogbook != null && nextOfNextPointLogbook.getTimestamp() <= endTimestamp) {
                    //Sin evento guardado: tomar los datos del punto siguiente
                    nextTouched = new Event();
                    nextTouched.setTimestamp(nextOfNextPointLogbook.getTimestamp());
                    nextTouched.setNewDriverStatus(nextOfNextPointLogbook.getEventName());
                    nextTouched.setEventType(nextOfNextPointLogbook.getEventType());
                    nextTouched.setEventCode(nextOfNextPointLogbook.getEventCode());
                } else {
                    // With nothing after it, the touched span is bounded by OFF (type 1, code 1)
                    // at the end of the day.
                    nextTouched = new Event();
                    nextTouched.setTimestamp(endTimestamp);
                    nextTouched.setNewDriverStatus("OFF");
                    nextTouched.setEventType(1);
                    nextTouched.setEventCode(1);
                }
            }
        } catch (Exception e) {
            // A failure, such as a null pointLogbookTouched, is reported. Any field not yet
            // reassigned keeps its value from the last call.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".FillEventTouched: ", e.getMessage());
        }
    }

}
