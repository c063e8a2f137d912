/*
 * Validates and diffs edits to a stored log event. The isXUpdated helpers compare one proposed
 * value with the stored event. checkFromApp and checkFromServer run their checks in a fixed order
 * and return the first failing code, or 200 when all pass. The app path adds location and remark
 * format checks ahead of the shared ones. The neighbour checks fetch the driver's adjacent events
 * through EventBL using the event's stored timestamp.
 */
package bussinessLogic.controllers;

import bussinessLogic.EventBL;

import java.util.List;

import modelClasses.Asset;
import modelClasses.Driver;
import modelClasses.event.Event;

public class EditLogController {
    /**
     * Trailer numbers, then plates, are joined with "&" and compared case-insensitively. For
     * example, event numbers "A" and "B" match a list of "a" then "b".
     */
    public static boolean areTrailersUpdated(Event event, List<Asset> trailers) {
        String eventTrailer = event.getTrailerNumber() + "&" + event.getTrailer2Number();
        String newTrailers = "";
        for (Asset trailer : trailers) {
            newTrailers += trailer.getNumber() + "&";
        }
        // Math.max keeps an empty list from producing a negative substring end. An empty list then
        // yields "", which never equals the event string because that string always contains "&".
        if (!eventTrailer.equalsIgnoreCase(newTrailers.substring(0, Math.max(0, newTrailers.length() - 1))))
            return true;

        //check plates of 2 trailers
        eventTrailer = event.getTrailerPlate() + "&" + event.getTrailer2Plate();
        String trailersVin = "";
        for (Asset trailer : trailers) {
            trailersVin += trailer.getPlate() + "&";
        }
        // This point is reached only when the list is non-empty, because the number check above
        // already returned true for an empty list.
        if (!eventTrailer.equalsIgnoreCase(trailersVin.substring(0, trailersVin.length() - 1)))
            return true;
        return false;
    }

    /**
     * Codes: 504 bad location, 505 bad remark, 506 in the future, 502 or 503 same status as the
     * previous or next event, 507 inside exemption mode.
     */
    public static int checkFromApp(Event event, long date, Driver driver) {
        if (!checkLocationFormat(event)) {
            return 504;
        }
        if (!checkReasonFormat(event)) {
            return 505;
        }
        if (isEventLaterThanCurrentTime(event)) {
            return 506;
        }
        if (eventEqualToBefore(event, date))
            return 502;
        if (eventEqualToAfter(event, date))
            return 503;
        if (eventEqualToAfter(event, date))
            return 503;
        if (EventBL.ValidateEventInsideExemptionMode(driver, date))
            return 507;

        return 200;
    }

    public static int checkFromServer(Event event, long date, Driver driver) {
        if (isEventLaterThanCurrentTime(event))
            return 506;
        if (eventEqualToBefore(event, date))
            return 502;
        if (eventEqualToAfter(event, date))
            return 503;
        if (EventBL.ValidateEventInsideExemptionMode(driver, date))
            return 507;

        return 200;
    }

    /**
     * The location must be at least 5 characters after trimming and at most 60 untrimmed. A remark
     * needs only 4, so "Main" fails here but passes the remark check.
     */
    private static boolean checkLocationFormat(Event event) {
        if (event.getLocation() == null || event.getLocation().trim().length() <= 4 || event.getLocation().length() > 60) {
            return false;
        } else
            return true;
    }

    private static boolean checkReasonFormat(Event event) {
        if (event.getRemark() == null || event.getRemark().trim().length() < 4 || event.getRemark().length() > 60) {
            return false;
        } else
            return true;
    }

    /**
     * The neighbour is looked up by the event's current timestamp. If the proposed date equals
     * that neighbour's timestamp, the match is not flagged.
     */
    private static boolean eventEqualToAfter(Event event, long date) {
        Event eventAfter = EventBL.GetAfter(event.getHosDriverId(), event.getTimestamp());
        if (eventAfter != null)
            if (date != eventAfter.getTimestamp() && EventBL.GetNewDutyStatus(eventAfter).equals(
                    EventBL.GetNewDutyStatus(event)))
                return true;
        return false;
    }

    private static boolean eventEqualToBefore(Event event, long date) {
        Event eventBefore = EventBL.GetBefore(event.getHosDriverId(), event.getTimestamp());
        if (eventBefore != null)
            if (date != eventBefore.getTimestamp() && EventBL.GetNewDutyStatus(eventBefore).equals(
                    EventBL.GetNewDutyStatus(event)))
                return true;
        return false;
    }

    public static boolean isDateUpdated(Event event, long newTimestamp) {
        if (newTimestamp != event.getTimestamp())
            return true;
        return false;
    }

    private static boolean isEventLaterThanCurrentTime(Event event) {
        // Timestamps are compared in whole seconds.
        if (event.getTimestamp() > System.currentTimeMillis() / 1000)
            return true;
        return false;
    }

    public static boolean isLocationUpdated(Event event, String newLocation) {
        if (!newLocation.equals(event.getLocation()))
            return true;
        return false;
    }

    public static boolean isOdometerUpdated(Event event, double newOdometer) {
        if (newOdometer != event.getVehicleMiles())
            return true;
        return false;
    }

    public static boolean isRemarkUpdated(Event event, String newRemark) {
        if (!newRemark.equals(event.getRemark()))
            return true;
        return false;
    }

    public static boolean isStatusUpdated(Event event, String newDutyState) {
        if (!newDutyState.equals(EventBL.GetNewDutyStatus(event)))
            return true;
        return false;
    }

    public static boolean isTractorUpdated(Event event, Asset tractor) {
        // Dashes are removed only from the event's VIN before the case-insensitive compare, and a
        // change in any one of asset id, VIN or plate counts as updated.
        if (!(event.getHosAssetId() == tractor.getAssetId())
                || !event.getTractorVin().replace("-","").equalsIgnoreCase(tractor.getVin())
                || !event.getTractorPlate().equalsIgnoreCase(tractor.getPlate()))
            return true;
        return false;
    }
}
