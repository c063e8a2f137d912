// Stand-in for the PointLogbook class of the charting library's logbook data (not served here): it
// keeps the values of a logbook point that modelClasses.PointLogbook.convertPointLogbook sets.
package com.github.mikephil.charting.data;

import android.content.Context;

public class PointLogbook {
    private Coordinates coordinates;
    private String idPoint;
    private String eventName;
    private int eventType;
    private int eventCode;
    private int motionAction;
    private float middleY;
    private long timestamp;
    private int hosHeaderId;
    private boolean isMiddlePoint;
    private String remark;
    private String location;
    private double durationTime;
    private int hosDriverId;
    private int hosCoDriverId;

    public PointLogbook(Context context, int hosDriverId, int hosCoDriverId) {
        this.hosDriverId = hosDriverId;
        this.hosCoDriverId = hosCoDriverId;
    }

    public void setCoordinates(Coordinates coordinates) {
        this.coordinates = coordinates;
    }

    public void setIdPoint(String idPoint) {
        this.idPoint = idPoint;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setEventCode(int eventCode) {
        this.eventCode = eventCode;
    }

    public void setMotionAction(int motionAction) {
        this.motionAction = motionAction;
    }

    public void setMiddleY(float middleY) {
        this.middleY = middleY;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setHosHeaderId(int hosHeaderId) {
        this.hosHeaderId = hosHeaderId;
    }

    public void setIsMiddlePoint(boolean isMiddlePoint) {
        this.isMiddlePoint = isMiddlePoint;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setDurationTime(double durationTime) {
        this.durationTime = durationTime;
    }

    public void setHosDriverId(int hosDriverId) {
        this.hosDriverId = hosDriverId;
    }

    public void setHosCoDriverId(int hosCoDriverId) {
        this.hosCoDriverId = hosCoDriverId;
    }
}
