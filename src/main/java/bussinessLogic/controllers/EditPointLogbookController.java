/*
 * Validates and diffs edits to a logbook point. It applies the same ordered checks and result
 * codes as the event edit path, but the caller supplies the neighbouring points, and "same status"
 * means equal event names. checkFromApp returns the first failing code, or 200. The isXUpdated
 * helpers each compare one proposed value with the stored point.
 */
package bussinessLogic.controllers;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.rulesets.EventManagerUtil;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.PointLogbook;

import utils.MySingleton;

public class EditPointLogbookController {
    /**
     * Either neighbour may be null, in which case its 502 or 503 check is skipped.
     */
    public static int checkFromApp(PointLogbook pointLogbook, PointLogbook pointLogbookBefore, PointLogbook pointLogbookAfter, long date, Driver driver) {
        if (!checkLocationFormat(pointLogbook))
            return 504;
        if (!checkReasonFormat(pointLogbook))
            return 505;
        if (isEventLaterThanCurrentTime(pointLogbook))
            return 506;
        if (eventEqualToBefore(pointLogbook, pointLogbookBefore, date))
            return 502;
        if (eventEqualToAfter(pointLogbook, pointLogbookAfter, date))
            return 503;
        if (EventBL.ValidateEventInsideExemptionMode(driver, date))
            return 507;

        return 200;
    }

    private static boolean checkLocationFormat(PointLogbook pointLogbook) {
        // The location must be 5 to 60 characters: the lower bound is measured after trimming and
        // the upper one before.
        if (pointLogbook.getLocation() == null || pointLogbook.getLocation().trim().length() <= 4 || pointLogbook.getLocation().length() > 60) {
            return false;
        } else
            return true;
    }

    private static boolean checkReasonFormat(PointLogbook pointLogbook) {
        // The remark allows exactly 4 trimmed characters, one fewer than the location minimum.
        if (pointLogbook.getRemark() == null || pointLogbook.getRemark().trim().length() < 4 || pointLogbook.getRemark().length() > 60) {
            return false;
        } else
            return true;
    }

    private static boolean eventEqualToAfter(PointLogbook pointLogbook, PointLogbook pointLogbookAfter, long date) {
        if (pointLogbookAfter != null)
            if (date != pointLogbookAfter.getTimestamp() && pointLogbookAfter.getEventName().equals(pointLogbook.getEventName()))
                return true;
        return false;
    }

    private static boolean eventEqualToBefore(PointLogbook pointLogbook, PointLogbook pointLogbookBefore, long date) {
        if (pointLogbookBefore != null)
            if (date != pointLogbookBefore.getTimestamp() && pointLogbookBefore.getEventName().equals(pointLogbook.getEventName()))
                return true;
        return false;
    }

    // true when the point is older than the start of the active driver's cycle
    private static boolean eventIsBeforeDaysTimestamp(PointLogbook pointLogbook) {
        DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(pointLogbook.getHosDriverId());
        Driver driver = MySingleton.getInstance().getActiveDriver();
        if (driverAcum != null && driver != null) {
            if (pointLogbook.getTimestamp() < EventManagerUtil.GetDaysCycleTimestamp(driverAcum, driver.getRuleSet()))
                return true;
        }
        return false;
    }

    public static boolean isDateUpdated(PointLogbook pointLogbook, long newTimestamp) {
        if (newTimestamp != pointLogbook.getTimestamp())
            return true;
        return false;
    }

    private static boolean isEventLaterThanCurrentTime(PointLogbook pointLogbook) {
        // The point's timestamp is in seconds, so the current time is converted before comparing.
        if (pointLogbook.getTimestamp() > System.currentTimeMillis() / 1000)
            return true;
        return false;
    }

    public static boolean isLocationUpdated(PointLogbook pointLogbook, String newLocation) {
        if (!newLocation.equals(pointLogbook.getLocation()))
            return true;
        return false;
    }


    public static boolean isRemarkUpdated(PointLogbook pointLogbook, String newRemark) {
        if (!newRemark.equals(pointLogbook.getRemark()))
            return true;
        return false;
    }

    public static boolean isStatusUpdated(PointLogbook pointLogbook, String newDutyState) {
        // For points, the duty state is matched against the event name.
        if (!newDutyState.equals(pointLogbook.getEventName()))
            return true;
        return false;
    }
}
