/*
 * Models one point on a four-band logbook chart: its coordinates, the duty-status event it stands
 * for, and the centre height of its band. Each band is yStep (or ySectionDiff) high, and its
 * centre is half a step plus the band index times the step. setEventInformation reads the point's
 * own y to fill in the event name, type, code and band centre. The getNewMiddleY methods compute
 * that centre from a raw y, from an event code, or from a status string. clone and
 * convertPointLogbook copy the point into this class or the chart library's class, and isEqual
 * compares it field by field with an Event.
 */
package modelClasses;

import android.content.Context;

import bussinessLogic.EventBL;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.UUID;

import modelClasses.event.Event;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import modelClasses.event.EventTypeInfo;

import utils.Utils;

import utilsGraph.TimeFormatter;

public class PointLogbook implements Serializable {
    /**
     * Starts at the origin until setCoordinates replaces the object; the point's y drives
     * setEventInformation.
     */
    private Coordinates point = new Coordinates(0f,0f);
    private String eventName = "OFF";
    private int eventType = EventType.DUTY_STATUS.getCode();
    private int eventCode = 1;
    /**
     * Origin and status are kept as enum ordinals, while eventType keeps the EventType code, so
     * the two kinds of value are compared differently.
     */
    private int eventOrigin = EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal();
    private int eventStatus = EventStatus.ACTIVE.ordinal();
    private int motionAction = 0;
    private float middleY = 0;
    /**
     * Each new instance gets a fresh random id; clone and convertPointLogbook overwrite it, so a
     * copy carries the same id as its source.
     */
    private String idPoint = UUID.randomUUID().toString();
    private long timestamp = 0L;
    private int hosHeaderId = -1;

    private boolean isMiddlePoint = false;

    //custom
    private String remark = "", location = "";
    private double durationTime = 0;

    private int hosDriverId, hosCoDriverId;

    /**
     * The context argument is accepted but not stored; only the two driver ids are kept.
     */
    public PointLogbook(Context context, int hosDriverId, int hosCoDriverId) {
        this.hosDriverId = hosDriverId;
        this.hosCoDriverId = hosCoDriverId;
    }

    /**
     * Builds a new Coordinates so that moving the copy's point leaves this one unchanged. Any
     * exception during copying makes this return null, so callers must handle null.
     */
    public PointLogbook clone(Context context)
    {
        try
        {
            PointLogbook pointLogbook = new PointLogbook(context, getHosDriverId(), getHosCoDriverId());

            Coordinates coordinates = new Coordinates();
            coordinates.set(getCoordinates().x, getCoordinates().y);

            pointLogbook.setCoordinates(coordinates);
            pointLogbook.setIdPoint(getIdPoint());
            pointLogbook.setEventName(getEventName());
            pointLogbook.setEventType(getEventType());
            pointLogbook.setEventCode(getEventCode());
            pointLogbook.setMotionAction(getMotionAction());
            pointLogbook.setMiddleY(getMiddleY());
            pointLogbook.setTimestamp(getTimestamp());
            pointLogbook.setHosHeaderId(getHosHeaderId());
            pointLogbook.setIsMiddlePoint(isMiddlePoint);
            pointLogbook.setRemark(getRemark());
            pointLogbook.setLocation(getLocation());
            pointLogbook.setDurationTime(getDurationTime());
            pointLogbook.setHosDriverId(getHosDriverId());
            pointLogbook.setHosCoDriverId(getHosCoDriverId());

            return pointLogbook;
        }
        catch (Exception ignore){}

        return null;
    }

    /**
     * Copies the same set of values as clone into the chart library's PointLogbook and Coordinates
     * types. It returns null if any step throws.
     */
    public com.github.mikephil.charting.data.PointLogbook convertPointLogbook(Context context)
    {
        try {
            com.github.mikephil.charting.data.PointLogbook pointLogbook = new com.github.mikephil.charting.data.PointLogbook(context, getHosDriverId(), getHosCoDriverId());

            com.github.mikephil.charting.data.Coordinates coordinates = new com.github.mikephil.charting.data.Coordinates();
            coordinates.set(getCoordinates().x, getCoordinates().y);

            pointLogbook.setCoordinates(coordinates);
            pointLogbook.setIdPoint(getIdPoint());
            pointLogbook.setEventName(getEventName());
            pointLogbook.setEventType(getEventType());
            pointLogbook.setEventCode(getEventCode());
            pointLogbook.setMotionAction(getMotionAction());
            pointLogbook.setMiddleY(getMiddleY());
            pointLogbook.setTimestamp(getTimestamp());
            pointLogbook.setHosHeaderId(getHosHeaderId());
            pointLogbook.setIsMiddlePoint(isMiddlePoint);
            pointLogbook.setRemark(getRemark());
            pointLogbook.setLocation(getLocation());
            pointLogbook.setDurationTime(getDurationTime());
            pointLogbook.setHosDriverId(getHosDriverId());
            pointLogbook.setHosCoDriverId(getHosCoDriverId());

            return pointLogbook;
        }
        catch (Exception ignore){}

        return null;
    }

    public Coordinates getCoordinates() {
        return point;
    }

    public double getDurationTime() {
        return durationTime;
    }

    public int getEventCode() {
        return eventCode;
    }

    public String getEventName() {
        return eventName;
    }

    public int getEventOrigin() {
        return eventOrigin;
    }

    public int getEventStatus() {
        return eventStatus;
    }

    public int getEventType() {
        return eventType;
    }

    public int getHosCoDriverId() {
        return hosCoDriverId;
    }

    public int getHosDriverId() {
        return hosDriverId;
    }

    public int getHosHeaderId() {
        return hosHeaderId;
    }

    public String getIdPoint() {
        return idPoint;
    }

    public String getLocation() {
        return location;
    }

    public float getMiddleY() {
        return middleY;
    }

    public int getMotionAction() {
        return motionAction;
    }

    /**
     * Maps a raw y to the centre of its band. For example, yStep 10 and y 15 fall in band 1,
     * giving 5 + 10 = 15. The top band includes 4 * yStep itself. A negative y, or one above 4 *
     * yStep, falls to the else branch and gets the first band's centre.
     */
    public float getNewMiddleY(float yStep, float yCoordinate)
    {
        float middleY = 0;
        float yMiddle = (float)(yStep / 2.0);

        if(yCoordinate >= 0 && yCoordinate < yStep)
        {
            middleY = yMiddle;
        }
        else if(yCoordinate >= yStep && yCoordinate < 2 * yStep)
        {
            middleY = yMiddle + (1 * yStep);
        }
        else if(yCoordinate >= 2 * yStep && yCoordinate < 3 * yStep)
        {
            middleY = yMiddle + (2 * yStep);
        }
        else if(yCoordinate >= 3 * yStep && yCoordinate <= 4 * yStep)
        {
            middleY = yMiddle + (3 * yStep);
        }
        else
        {
            middleY = yMiddle;
        }

        return middleY;
    }

    /**
     * Codes 1 to 4 map to bands 0, 1, 2 and 3. Code 2 under ALLOWED_CONDITIONS goes to band 3, and
     * code 4 goes to band 0 when drivingMode is 1. Any other code or type gives 0, and so does any
     * exception, such as a null driver or event on the exemption path.
     */
    public float getNewMiddleYFromEventCode(float yStep, int eventCode, int eventType, int drivingMode, Driver driver, Event event)
    {
        float middleY = 0;
        float yMiddle = (float)(yStep / 2.0);

        try
        {
            if(eventType == EventType.DUTY_STATUS.getCode() || eventType == EventType.ALLOWED_CONDITIONS.getCode())
            {
                if(eventCode == 1)
                {
                    middleY = yMiddle;
                }
                else if(eventCode == 2)
                {
                    middleY = eventType == EventType.ALLOWED_CONDITIONS.getCode() ? yMiddle + (3 * yStep) : yMiddle + (1 * yStep);
                }
                else if(eventCode == 3)
                {
                    middleY = yMiddle + (2 * yStep);
                }
                else if(eventCode == 4)
                {
                    middleY = drivingMode == 1 ? yMiddle : yMiddle + (3 * yStep);
                }
                else
                {
                    middleY = 0;
                }
            }
            else if(eventType == EventType.EXEMPTION.getCode())
            {
                // An exemption has no band of its own, so it takes the height of the driver's
                // event that comes before its timestamp.
                Event eventBefore = EventBL.GetBefore(driver.getHosDriverId(), event.getTimestamp());

                if(eventBefore == null)
                {
                    // With no earlier event, a synthetic off-duty status event with timestamp 0
                    // stands in, so the recursive call resolves it through the duty-status branch.
                    eventBefore = new Event();
                    eventBefore.setNewDriverStatus("OFF");
                    eventBefore.setEventType(EventType.DUTY_STATUS.getCode());
                    eventBefore.setEventCode(EventTypeInfo.DUTY_STATUS_OFF.getEventCode());
                    eventBefore.setHosHeaderId(0);
                    eventBefore.setTimestamp(0l);
                }

                // The earlier event's client data serves as drivingMode, and the recursion walks
                // back until it reaches an event that is not an exemption.
                middleY = getNewMiddleYFromEventCode(yStep, eventBefore.getEventCode(), eventBefore.getEventType(), eventBefore.getClientData1(), driver, eventBefore);
            }
            else
            {
                middleY = 0;
            }
        }
        catch (Exception ignore){}

        return middleY;
    }

    /**
     * Uses the same code-to-band mapping as getNewMiddleYFromEventCode, except that code 4 always
     * goes to band 3 because no driving mode is known here. If the status lookup returns null or
     * throws, the result is 0.
     */
    public float getNewMiddleYFromEventStatus(float yStep, String eventStatus)
    {
        float middleY = 0;
        float yMiddle = (float)(yStep / 2.0);

        try {
            Event event = EventBL.GetTypeCodeToEventStatus(eventStatus);

            if(event != null)
            {
                if(event.getEventCode() == 1)
                {
                    middleY = yMiddle;
                }
                else if(event.getEventCode() == 2)
                {
                    middleY = event.getEventType() == EventType.ALLOWED_CONDITIONS.getCode() ? yMiddle + (3 * yStep) : yMiddle + (1 * yStep);
                }
                else if(event.getEventCode() == 3)
                {
                    middleY = yMiddle + (2 * yStep);
                }
                else if(event.getEventCode() == 4)
                {
                    middleY = yMiddle + (3 * yStep);
                }
                else
                {
                    middleY = 0;
                }
            }
            else
            {
                middleY = 0;
            }
        }
        catch(Exception ignore){}

        return middleY;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * Returns the time from the given timestamp up to this point's timestamp, formatted by
     * timeFormatter. It returns an empty string when the given timestamp is later than this one,
     * when the formatted value is "00:00", or when formatting throws.
     */
    public String getTimeDiff(TimeFormatter timeFormatter, long timestamp)
    {
        String timeDiff = "";

        try
        {
            // Dividing by 3600.0 turns the difference into the hours value the formatter receives.
            // For example, 7200 minus 0 gives 2.0.
            float timeHours = (float)((this.timestamp - timestamp) / 3600.0);

            if(timeHours < 0)
                return "";

            String formattedValue = timeFormatter.getFormattedValue(timeHours);

            if(!formattedValue.equals("00:00"))
                timeDiff = formattedValue;
        }
        catch (Exception ignore){}

        return timeDiff;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Compares the fields declared in Event that this point also declares under the same name,
     * each read from its own object. Any exception makes the result false and sends it to
     * Crashlytics, and so does a null field value on this side. With no shared fields the result
     * is true.
     */
    public boolean isEqual(Event newEvent)
    {
        boolean isEqual = true;

        try
        {
            for (Field mField : Event.class.getDeclaredFields())
            {
                Field pointField;
                try { pointField = PointLogbook.class.getDeclaredField(mField.getName()); }
                catch (NoSuchFieldException notInPoint) { continue; }

                mField.setAccessible(true);
                if(!pointField.get(this).equals(mField.get(newEvent)))
                {
                    isEqual = false;
                    break;
                }
            }
        }
        catch(Exception exception)
        {
            isEqual = false;
            Utils.SendErrorToFirebaseCrashlytics("PointLogbook.isEqual: ", exception.getMessage());
        }

        return isEqual;
    }

    public boolean isMiddlePoint() {
        return isMiddlePoint;
    }

    public void setCoordinates(Coordinates point) {
        this.point = point;
    }

    public void setDurationTime(double durationTime) {
        this.durationTime = durationTime;
    }

    public void setEventCode(int eventCode) {
        this.eventCode = eventCode;
    }

    /**
     * Classifies the point by its own y using the same band limits as getNewMiddleY. When dutyType
     * is 3, band 0 becomes PU (ALLOWED_CONDITIONS, code 1) and band 3 becomes YM
     * (ALLOWED_CONDITIONS, code 2). These values map back to the same bands in
     * getNewMiddleYFromEventCode. A y outside 0 to 4 * ySectionDiff leaves every field unchanged.
     */
    public void setEventInformation(float yMin, float yMax, float ySectionDiff, float yAxisDiff, int dutyType)
    {
        try
        {
            float yMiddle = (float)(ySectionDiff / 2.0);

            if(point.y >= 0 && point.y < ySectionDiff)
            {
                // Both eventName and eventType depend on dutyType here, but eventCode is 1 either
                // way.
                eventName = dutyType == 3 ? "PU" : "OFF";
                eventType = dutyType == 3 ? EventType.ALLOWED_CONDITIONS.getCode() : EventType.DUTY_STATUS.getCode();
                eventCode = 1;

                middleY = yMiddle;
            }
            else if(point.y >= ySectionDiff && point.y < 2 * ySectionDiff)
            {
                eventName = "SB";
                eventType = EventType.DUTY_STATUS.getCode();
                eventCode = 2;

                middleY = yMiddle + (1 * ySectionDiff);
            }
            else if(point.y >= 2 * ySectionDiff && point.y < 3 * ySectionDiff)
            {
                eventName = "D";
                eventType = EventType.DUTY_STATUS.getCode();
                eventCode = 3;

                middleY = yMiddle + (2 * ySectionDiff);
            }
            else if(point.y >= 3 * ySectionDiff && point.y <= 4 * ySectionDiff)
            {
                eventName = dutyType == 3 ? "YM" : "ON";
                eventType = dutyType == 3 ? EventType.ALLOWED_CONDITIONS.getCode() : EventType.DUTY_STATUS.getCode();
                // YM is stored as code 2 rather than 4, which is why ALLOWED_CONDITIONS code 2
                // maps to the top band elsewhere.
                eventCode = dutyType == 3 ? 2 : 4;

                middleY = yMiddle + (3 * ySectionDiff);
            }
        }
        catch(Exception ignore){}
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setEventOrigin(int eventOrigin) {
        this.eventOrigin = eventOrigin;
    }

    public void setEventStatus(int eventStatus) {
        this.eventStatus = eventStatus;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setHosCoDriverId(int hosCoDriverId) {
        this.hosCoDriverId = hosCoDriverId;
    }

    public void setHosDriverId(int hosDriverId) {
        this.hosDriverId = hosDriverId;
    }

    public void setHosHeaderId(int hosHeaderId) {
        this.hosHeaderId = hosHeaderId;
    }

    public void setIdPoint(String idPoint) {
        this.idPoint = idPoint;
    }

    public void setIsMiddlePoint(boolean isMiddlePoint) {
        this.isMiddlePoint = isMiddlePoint;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setMiddleY(float middleY) {
        this.middleY = middleY;
    }

    public void setMotionAction(int motionAction) {
        this.motionAction = motionAction;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * The stored value is used by getTimeDiff as the later end of the interval.
     */
    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }
}
