/*
 * Decides from GPS fixes and ECM speed snapshots whether the app should create an automatic
 * Driving ("D") or On Duty ("ON") duty-status event. A caller keeps a MovementProcess holding
 * first/last in-motion and first/last stopped snapshots, plus the last idle and last movement
 * locations, and refreshes them through updateMovementSnapshot and the reset methods.
 * shouldGoToDriving and shouldGoToOnDuty read that state, the current GPS fix and the singletons,
 * then return a filled EventInformation or null. The private distance and time checks are the
 * building blocks. The in-motion time threshold is static state that shouldGoToDriving rewrites on
 * every call, so it is shared by all callers.
 */
package bussinessLogic;

import android.location.Location;
import android.util.Log;

import bussinessLogic.adverseConditions.AdverseConditionFactory;

import ecm.data.ECMDataManager;

import modelClasses.Driver;
import modelClasses.ELD;
import modelClasses.HosClient;
import modelClasses.MovementProcess;
import modelClasses.MovementSnapshot;
import modelClasses.event.Event;
import modelClasses.event.EventInformation;

import services.GPSService;

import utils.Core;
import utils.MySingleton;
import utils.Utils;

import webServices.URLConnections;

public class MovementSnapshotBL {

    /**
     * Log tag for the movement decision trace; TAG below labels the crash reports instead.
     */
    private static final String MOV_PROCESS = "MOV_PROCESS";
    private static final String TAG = "MovementSnapshotBL";

    private static final int DISTANCE_CONSIDERED_STOPPED = 100;  //100 meters
    private static final int DISTANCE_CONSIDERED_IN_MOTION = 1600;  //1 mile

    /**
     * Not final. shouldGoToDriving sets this to 120 at the start of each call and to 0 when speed
     * criteria apply.
     */
    private static int TIME_CONSIDERED_IN_MOTION = 120;  //120 seconds
    private static final int TIME_CONSIDERED_STOPPED = 300;  //300 seconds

    /**
     * True only when a newer GPS fix lies at least 1600 m (Location.distanceTo, metres) from
     * lastKnownLoc; e.g. 1650 m gives true and 1599 m gives false. A null argument, no current
     * fix, or a fix not newer than lastKnownLoc all give false.
     */
    public static boolean isDistanceBetweenLastKnownLocationAndCurrentLocationConsideredInMotion(Location lastKnownLoc) {
        Log.i(MOV_PROCESS, "isDistanceBetweenLastKnownLocationAndCurrentLocationConsideredInMotion");
        boolean isConsideredMoving = false;

        if (lastKnownLoc != null) {
            Location currentLoc = GPSService.getLastGPSLocation();

            if (currentLoc != null && currentLoc.getTime() > lastKnownLoc.getTime()) {
                Log.i(MOV_PROCESS, "Current location distance to last known location: " + currentLoc.distanceTo(lastKnownLoc));
                if (currentLoc.distanceTo(lastKnownLoc) >= DISTANCE_CONSIDERED_IN_MOTION) {
                    isConsideredMoving = true;
                }
            }
        }

        return isConsideredMoving;
    }

    /**
     * Both conditions must hold: the fixes are at least 300 s apart and at most 100 m apart. The
     * seconds are truncated by integer division, so 299,999 ms counts as 299 s and fails; 360 s
     * apart and 80 m apart passes.
     */
    private static boolean isDistanceBetweenLastKnownLocationAndCurrentLocationConsideredStopped(Location lastKnownLoc) {
        Log.i(MOV_PROCESS, "isDistanceBetweenLastKnownLocationAndCurrentLocationConsideredStopped");
        boolean isConsideredStopped = false;

        if (lastKnownLoc != null) {
            Location currentLoc = GPSService.getLastGPSLocation();

            if (currentLoc != null && currentLoc.getTime() > lastKnownLoc.getTime()) {
                long diffInMillis = currentLoc.getTime() - lastKnownLoc.getTime();
                if (diffInMillis/1000 >= TIME_CONSIDERED_STOPPED) {
                    Log.i(MOV_PROCESS, "Current location distance to last known location: " + currentLoc.distanceTo(lastKnownLoc));
                    if (currentLoc.distanceTo(lastKnownLoc) <= DISTANCE_CONSIDERED_STOPPED) {
                        isConsideredStopped = true;
                    }
                }
            }
        }

        return isConsideredStopped;
    }

    /**
     * Reset snapshots have timestamp 0, so with lastStopped null a reset lastInMotion still counts
     * as "not later". If both have timestamp 0, the result is false.
     */
    private static boolean isLastInMotionLaterThanLastStopped(MovementSnapshot lastStopped, MovementSnapshot lastInMotion) {
        Log.i(MOV_PROCESS, "isLastInMotionLaterThanLastStopped");
        boolean isLastInMotionLaterThanLastStopped = false;

        if (lastInMotion != null) {
            if (lastStopped != null) {
                Log.i(MOV_PROCESS, "Last in motion later than last stopped: " + (lastInMotion.getTimestamp() > lastStopped.getTimestamp()));
                isLastInMotionLaterThanLastStopped = lastInMotion.getTimestamp() > lastStopped.getTimestamp();
            } else {
                isLastInMotionLaterThanLastStopped = lastInMotion.getTimestamp() > 0;
            }
        }

        return isLastInMotionLaterThanLastStopped;
    }

    /**
     * Mirror of isLastInMotionLaterThanLastStopped with the roles swapped; equal timestamps give
     * false in both, so neither driving nor the ECM on-duty path fires on a tie.
     */
    private static boolean isLastStoppedLaterThanLastInMotion(MovementSnapshot lastStopped, MovementSnapshot lastInMotion) {
        Log.i(MOV_PROCESS, "isLastStoppedLaterThanLastInMotion");
        boolean isLastStoppedLaterThanLastInMotion = false;

        if (lastStopped != null) {
            if (lastInMotion != null) {

                Log.i(MOV_PROCESS, "lastStopped timestamp: " + lastStopped.getTimestamp() + " lastInMotion timestamp: " + lastInMotion.getTimestamp());
                isLastStoppedLaterThanLastInMotion = lastStopped.getTimestamp() > lastInMotion.getTimestamp();
            } else {
                isLastStoppedLaterThanLastInMotion = lastStopped.getTimestamp() > 0;
            }
        }

        return isLastStoppedLaterThanLastInMotion;
    }

    /**
     * Compares the span of the current motion run against TIME_CONSIDERED_IN_MOTION, whose value
     * is whatever shouldGoToDriving last set. With 120, a 119,999 ms span truncates to 119 s and
     * fails. With 0, any span of zero or more passes, so one ECM in-motion reading is enough.
     */
    private static boolean isTimeBetweenLastInMotionAndFirstInMotionConsideredInMotion(MovementSnapshot firstInMotion, MovementSnapshot lastInMotion) {
        Log.i(MOV_PROCESS, "isTimeBetweenLastInMotionAndFirstInMotionConsideredInMotion");
        boolean isTimeBetweenInMotionConsideredInMotion = false;

        if (lastInMotion != null && firstInMotion != null) {
            Log.i(MOV_PROCESS, "Time moving: " + ((lastInMotion.getTimestamp() - firstInMotion.getTimestamp())/1000));
            if ((lastInMotion.getTimestamp() - firstInMotion.getTimestamp())/1000 >= TIME_CONSIDERED_IN_MOTION) {
                isTimeBetweenInMotionConsideredInMotion = true;
            }
        }

        return isTimeBetweenInMotionConsideredInMotion;
    }

    /**
     * Measures from the given snapshot to the wall clock, not to a GPS fix; e.g. a snapshot taken
     * 301 s ago passes the 300 s threshold.
     */
    private static boolean isTimeBetweenLastStoppedAndNowConsideredStopped(MovementSnapshot lastStopped) {
        Log.i(MOV_PROCESS, "isTimeBetweenLastStoppedAndNowConsideredStopped");
        boolean isTimeBetweenLastStoppedAndNowConsideredStopped = false;

        if (lastStopped != null) {
            Log.i(MOV_PROCESS, "Stopped time: " + ((System.currentTimeMillis() - lastStopped.getTimestamp())/1000) + " seconds");
            if ((System.currentTimeMillis() - lastStopped.getTimestamp())/1000 >= TIME_CONSIDERED_STOPPED) {
                isTimeBetweenLastStoppedAndNowConsideredStopped = true;
            }
        }

        return isTimeBetweenLastStoppedAndNowConsideredStopped;
    }

    /**
     * Clears only the four snapshots and the ECM flag. The last idle and movement locations,
     * odometers and engine hours are kept, so the GPS checks still have their reference points
     * afterwards.
     */
    public static void resetECMProcess(MovementProcess process) {
        Log.i(MOV_PROCESS, "resetECMProcess");

        resetMovementSnapshot(process.getFirstInMotion());
        resetMovementSnapshot(process.getLastInMotion());
        resetMovementSnapshot(process.getFirstStopped());
        resetMovementSnapshot(process.getLastStopped());

        process.setECMValid(false);
    }

    /**
     * Timestamp 0 is what the "later than" checks treat as "never recorded". Null snapshots are
     * skipped.
     */
    private static void resetMovementSnapshot(MovementSnapshot move) {
        if (move != null) {
            move.setLocation(null);
            move.setTimestamp(0);
            move.setOdometer(0.0D);
            move.setEngineHours(0.0D);
        }
    }

    /**
     * Full reset: everything resetECMProcess clears, plus both known locations and the idle and
     * movement odometer and engine-hour values. With null locations, neither GPS check can fire
     * until the caller stores new ones.
     */
    public static void resetProcess(MovementProcess process) {
        Log.i(MOV_PROCESS, "resetProcess");

        resetMovementSnapshot(process.getFirstInMotion());
        resetMovementSnapshot(process.getLastInMotion());
        resetMovementSnapshot(process.getFirstStopped());
        resetMovementSnapshot(process.getLastStopped());

        process.setLastIdleKnownLocation(null);
        process.setLastMovementKnownLocation(null);
        process.setECMValid(false);

        process.setLastIdleOdometer(0.0D);
        process.setLastMovementOdometer(0.0D);
        process.setLastIdleEngineHours(0.0D);
        process.setLastMovementEngineHours(0.0D);
    }

    /**
     * Returns a "D" event or null. Identified driver: the ECM route is tried first; it needs ECM
     * speed connected, the last in-motion snapshot newer than the last stopped one, and enough
     * motion time. Otherwise, with GPS on, the route needs a 1600 m move from the last movement
     * location. Unidentified driver: only the ECM route with the 120 s threshold is used.
     */
    public static EventInformation shouldGoToDriving(MovementProcess process){
        Log.i(MOV_PROCESS, "shouldGoToDriving");
        if(process != null) {
            EventInformation event = null;
            ELD eld = MySingleton.getInstance().getEld();
            Core.TransferMotive motive = null;

            // We get the active driver from the singleton
            Driver activeDriver = MySingleton.getInstance().getActiveDriver();


            HosClient hosAppClient = MySingleton.getInstance().getHosAppClient();
            // A missing HOS client counts as "not automatic", which keeps the 120 s threshold
            // unless the Canada ruleset applies.
            int ecmAutomatic = hosAppClient == null? 0 : hosAppClient.getEcmAutomatic().intValue();

            // Restored on every call because the static value may still be 0 from an earlier call
            // with speed criteria.
            TIME_CONSIDERED_IN_MOTION = 120;
            if (activeDriver != null) {

                boolean speedCriteria = (ecmAutomatic == 1 || Utils.isRuleSetCanada());
                boolean isLocationEnabled = GPSService.isProviderEnabled();
                if (speedCriteria) {
                    TIME_CONSIDERED_IN_MOTION = 0;
                }
                // Without speed criteria and with location enabled, only the location is checked
                if ((speedCriteria || !isLocationEnabled) && ECMDataManager.getInstance().isSpeedECMConnected() && isLastInMotionLaterThanLastStopped(process.getLastStopped(), process.getLastInMotion()) && isTimeBetweenLastInMotionAndFirstInMotionConsideredInMotion(process.getFirstInMotion(), process.getLastInMotion())) {
                    motive = Core.TransferMotive.ADD_EVENT_BY_ECM;
                } else if (isLocationEnabled) {

                    Log.i(MOV_PROCESS, "GPS Enabled");

                    // The GPS route needs automatic location set to 1, or set to 0 with ECM speed
                    // connected; any other value blocks it.
                    if (eld.getAutomaticLocation() == 1 || (eld.getAutomaticLocation() == 0 && ECMDataManager.getInstance().isSpeedECMConnected())) {
                        if (isDistanceBetweenLastKnownLocationAndCurrentLocationConsideredInMotion(process.getLastMovementKnownLocation())) {
                            motive = Core.TransferMotive.ADD_EVENT_BY_LOCATION;
                        }
                    }
                }
            } else {
                Log.i(MOV_PROCESS, "Unidentified process to driving");
                if (ECMDataManager.getInstance().isSpeedECMConnected() && isLastInMotionLaterThanLastStopped(process.getLastStopped(), process.getLastInMotion()) && isTimeBetweenLastInMotionAndFirstInMotionConsideredInMotion(process.getFirstInMotion(), process.getLastInMotion())) {
                    motive = Core.TransferMotive.ADD_EVENT_BY_ECM;
                }
            }

            if (motive != null) {
                event = buildAutomaticEventInformation(process, motive, "D");
            }

            return event;
        }
        else{
            return null;
        }
    }

    /**
     * Returns an "ON" event or null. First, for the driver and then the co-driver: if one is on an
     * Alaska ruleset, their adverse-conditions value equals the ruleset code, and their last
     * active duty-status change is "D", nothing is produced. After that, the ECM check wins over
     * the GPS check.
     */
    public static EventInformation shouldGoToOnDuty(MovementProcess process){
        Log.i(MOV_PROCESS, "shouldGoToOnDuty");
        if(process != null) {
            EventInformation event = null;

            Driver driver = MySingleton.getInstance().getActiveDriver();
            Driver coDriver = MySingleton.getInstance().getCoDriver();

            if(driver != null && Utils.isAlaska(driver.getRuleSet())){
                if(driver.getAdverseConditions() == AdverseConditionFactory.getRuleSetCode(driver.getRuleSet())){
                    Event lastDSChangeEv = EventBL.GetLastActiveDutyStatusChangeWithDriver(driver.getHosDriverId());

                    if(lastDSChangeEv != null) {
                        if ("D".equals(EventBL.GetNewDutyStatus(lastDSChangeEv))) {
                            return null;
                        }
                    }
                }
            }

            if(coDriver != null && Utils.isAlaska(coDriver.getRuleSet())){
                if(coDriver.getAdverseConditions() == AdverseConditionFactory.getRuleSetCode(coDriver.getRuleSet())){
                    Event lastDSChangeEv = EventBL.GetLastActiveDutyStatusChangeWithDriver(coDriver.getHosDriverId());

                    if(lastDSChangeEv != null) {
                        if ("D".equals(EventBL.GetNewDutyStatus(lastDSChangeEv))) {
                            return null;
                        }
                    }
                }
            }

            event = shouldGoToOnDutyByECM(process);
            if(event != null){
                return event;
            }

            // The GPS check runs only when URLConnections.shouldGoToOnDutyByGPS() returns false.
            if(!URLConnections.shouldGoToOnDutyByGPS()) {
                event = shouldGoToOnDutyByGPS(process);
                if (event != null) {
                    return event;
                }
            }

            return null;
        }
        else{
            return null;
        }

    }

    /**
     * The stop must be the most recent snapshot, and at least 300 s must have passed since the
     * first stopped snapshot. Any exception is reported to Crashlytics and yields null.
     */
    public static EventInformation shouldGoToOnDutyByECM(MovementProcess process){
        EventInformation event = null;
        try{

            if(isLastStoppedLaterThanLastInMotion(process.getLastStopped(), process.getLastInMotion())
                    && isTimeBetweenLastStoppedAndNowConsideredStopped(process.getFirstStopped())){
                event = buildAutomaticEventInformation(process, Core.TransferMotive.ADD_EVENT_BY_ECM, "ON");
            }
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".shouldGoToOnDutyByECM: ", e.getMessage());
        }

        return event;
    }

    /**
     * Needs the GPS provider on, a current fix, and a last idle location with a non-zero time. The
     * vehicle then counts as stopped if the newest fix is at least 300 s and at most 100 m from
     * that idle location. Exceptions yield null after reporting.
     */
    public static EventInformation shouldGoToOnDutyByGPS(MovementProcess process){
        EventInformation event = null;
        try{

            if(GPSService.isProviderEnabled() && GPSService.getLastGPSLocation() != null
                    && process.getLastIdleKnownLocation() != null && process.getLastIdleKnownLocation().getTime() != 0) {
                Log.i(MOV_PROCESS, "GPS Enabled");

                if (isDistanceBetweenLastKnownLocationAndCurrentLocationConsideredStopped(process.getLastIdleKnownLocation())) {
                    event = buildAutomaticEventInformation(process, Core.TransferMotive.ADD_EVENT_BY_LOCATION, "ON");
                }
            }
        }
        catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".shouldGoToOnDutyByGPS: ", e.getMessage());
        }

        return event;
    }

    /**
     * Records the evidence behind an automatic event: provider and ECM state, the current fix as
     * the pivot, both known locations, and the four snapshot timestamps. Each field is copied only
     * when its source is non-null. The motive is stored as its enum ordinal, so reordering
     * Core.TransferMotive changes the stored values.
     */
    private static EventInformation buildAutomaticEventInformation(MovementProcess process, Core.TransferMotive motive, String status){
        EventInformation eventInformation = new EventInformation();

        eventInformation.setLocationEnabled(GPSService.isProviderEnabled());
        eventInformation.setEcmConnected(ECMDataManager.getInstance().isSpeedECMConnected());

        Location lastGPSLocation = GPSService.getLastGPSLocation();
        if(lastGPSLocation != null){
            eventInformation.setPivotLocationLatitude(lastGPSLocation.getLatitude());
            eventInformation.setPivotLocationLongitude(lastGPSLocation.getLongitude());
            eventInformation.setPivotLocationTimestamp(lastGPSLocation.getTime());
        }

        if(process != null){
            Location lastIdleLocation = process.getLastIdleKnownLocation();
            if(lastIdleLocation != null){
                eventInformation.setLastIdleLocationLatitude(lastIdleLocation.getLatitude());
                eventInformation.setLastIdleLocationLongitude(lastIdleLocation.getLongitude());
                eventInformation.setLastIdleLocationTimestamp(lastIdleLocation.getTime());
            }

            Location lastMovementLocation = process.getLastMovementKnownLocation();
            if(lastMovementLocation != null){
                eventInformation.setLastMovementLocationLatitude(lastMovementLocation.getLatitude());
                eventInformation.setLastMovementLocationLongitude(lastMovementLocation.getLongitude());
                eventInformation.setLastMovementLocationTimestamp(lastMovementLocation.getTime());
            }

            MovementSnapshot firstStopped = process.getFirstStopped();
            if(firstStopped != null){
                eventInformation.setFirstStopped(firstStopped.getTimestamp());
            }

            MovementSnapshot lastStopped = process.getLastStopped();
            if(lastStopped != null){
                eventInformation.setLastStopped(lastStopped.getTimestamp());
            }

            MovementSnapshot firstInMotion = process.getFirstInMotion();
            if(firstInMotion != null){
                eventInformation.setFirstInMotion(firstInMotion.getTimestamp());
            }

            MovementSnapshot lastInMotion = process.getLastInMotion();
            if(lastInMotion != null){
                eventInformation.setLastInMotion(lastInMotion.getTimestamp());
            }
        }

        eventInformation.setStatus(status);
        eventInformation.setMotive(motive.ordinal());

        return eventInformation;
    }

    /**
     * Stamps the snapshot with the current GPS fix, which may be null, and the caller's timestamp.
     * Odometer and engine hours are left as they were.
     */
    public static void updateMovementSnapshot(MovementSnapshot move, long timestamp){
        if(move != null){
            move.setLocation(GPSService.getLastGPSLocation());
            move.setTimestamp(timestamp);
        }
    }
}
