package bussinessLogic;
import android.location.Location;
import bussinessLogic.rulesets.EventManagerUtil;

import dataAccess.MySQLClass;

import ecm.data.ECMDataManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import modelClasses.CMV;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.GPSLocation;
import modelClasses.PointLogbook;
import modelClasses.VehicleProfile;
import modelClasses.event.Event;
import modelClasses.event.EventCode;
import modelClasses.event.EventInformation;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import modelClasses.event.EventTypeInfo;

import services.AlarmService;
import services.BluetoothService;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class EventBL {

    public static Event existDeferralEventByCodeAndRuleSet(int driverId, long dateFromTs, long dateToTs, String eventCode, List<Integer> ruleSetIds){
        try{
            // Type and status are wrapped in single quotes because GetEvents takes them as quoted
            // lists. Results are requested newest first.
            String eventTypeString = "'"+EventType.DEFERRAL.getCode()+"'";
            String eventStatusString = "'"+EventStatus.ACTIVE.ordinal()+"'";
            List<Event> events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(driverId,"",dateFromTs,dateToTs,eventStatusString,null,eventTypeString,eventCode, null, null, "DESC",-1);
            for (Event event:events) {
                for(Integer ruleSetId:ruleSetIds) {
                    // Returns the first event whose rule set is in ruleSetIds. Null means either
                    // none was found or the query failed.
                    if (ruleSetId.equals(event.getHosRuleSetId())) {
                        return event;
                    }
                }
            }
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.existDeferralEvent: ", e.getMessage());
        }
        return null;
    }


    public static Event existDeferralEventForCanada(int driverId, long dateFromTs, long dateToTs){
        try{
            String eventTypeString = "'"+EventType.DEFERRAL.getCode()+"'";
            String eventStatusString = "'"+EventStatus.ACTIVE.ordinal()+"'";
            List<Event> events = MySQLClass.getInstance(MyApplication.GetAppContext()).GetEvents(driverId,"",dateFromTs,dateToTs,eventStatusString,null,eventTypeString,null, null, null, "DESC",-1);
            for (Event event:events) {
                // The first deferral under a Canada-only rule set is returned, newest first as
                // requested.
                if (Utils.isCanadaOnly(event.getHosRuleSetId())) {
                    return event;
                }
            }
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.existDeferralEvent: ", e.getMessage());
        }
        return null;
    }

    private static Event existEventInList(Event event, List<Event> events) {
        for (Event ev:events) {
            // Events match on type, timestamp, driver, mobile id and sequence id. Every event in
            // the list needs a non-null mobile id.
            if(ev.getEventType() == event.getEventType() &&
                    ev.getTimestamp() == event.getTimestamp() &&
                    ev.getHosDriverId() == event.getHosDriverId() &&
                    ev.getMobileId().equals(event.getMobileId()) &&
                    ev.getEventSequenceId() == event.getEventSequenceId()){
                return ev;
            }
        }
        return null;
    }



    public static Event findEventOfShitReset(DriverAcum driverAcum,List<Event> events){

        for (Event e:events) {
            // Only an active duty status or allowed-conditions event placed exactly at the shift
            // start counts.
            if(e.getEventStatus() == EventStatus.ACTIVE.ordinal()
                    && ((e.getEventType() == EventType.DUTY_STATUS.ordinal() || e.getEventType() == EventType.ALLOWED_CONDITIONS.ordinal())
                    && e.getTimestamp() == driverAcum.getShiftStartTimestamp())){
                return e;
            }
        }
        return null;
    }

    private static Event getBeforeEvent(int driverId,long timestamp){
        Event before = GetBefore(driverId, timestamp);
        if(before != null)
            return before;
        // The placeholder has only an OFF status set, so time before the driver's first event
        // reads as off duty.
        Event event = new Event();
        event.setNewDriverStatus(EventTypeInfo.DUTY_STATUS_OFF.getShortName());
        return event;
    }


    public static List<Long> getDatesForCertifying(DriverAcum driverAcum, Driver driver){
        List<Long> daysTs = new ArrayList<>();
        int ruleSet = driver.getRuleSet();
        Event firstEvent = getFirstEvent(driver.getHosDriverId());
        long initialTimestamp;
        // A first event at 1000 seconds or less is treated the same as having no first event.
        if(firstEvent != null && firstEvent.getTimestamp() > 1000)
            initialTimestamp = EventManagerUtil.GetStartingCycleTimestamp(driver,firstEvent.getTimestamp());
        else //no usable first event: start from the cycle days
            initialTimestamp = EventManagerUtil.GetDaysCycleTimestamp(driverAcum, ruleSet);

        // Event timestamps are Unix seconds, and Date needs milliseconds.
        Date dateFrom = new Date(initialTimestamp *1000);

        Date dateTmpFrom = new Date(initialTimestamp *1000);  //recap date
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateFrom);

        Date dateTo = Calendar.getInstance().getTime();

        // lateTs is in seconds and MAX_DELAY is 7 * 24 * 3600 * 12 = 7,257,600 s (84 days).
        // Math.abs also catches a start that lies in the future. When beyond the limit, the range
        // restarts 84 days before the current cycle start, and the calendar has to be moved with
        // it.
        long lateTs = dateTo.getTime() / 1000 - dateTmpFrom.getTime() / 1000;
        long MAX_DELAY = 7 * 3600 * 24 * 12;    //12 weeks
        if(Math.abs(lateTs) > MAX_DELAY){
            initialTimestamp = EventManagerUtil.GetStartingCycleTimestamp(driver,dateTo.getTime() / 1000) - MAX_DELAY;
            dateTmpFrom = new Date(initialTimestamp * 1000);
            calendar.setTime(dateTmpFrom);
        }

        Date dateAux;
        // Each pass checks one day as [dateTmpFrom, dateTmpFrom + 1 day) and then steps the
        // calendar. Because of <=, the day that contains the current time is included.
        while (dateTmpFrom.getTime() <= dateTo.getTime()) {
            calendar.add(Calendar.DATE, 1);
            dateAux = calendar.getTime();
            if(dayMustBeCertified(driver.getHosDriverId(), dateTmpFrom.getTime()/1000,dateAux.getTime()/1000)){
                daysTs.add(dateTmpFrom.getTime() / 1000);
            }
            dateTmpFrom = calendar.getTime();
        }
        return daysTs;
    }

    public static List<Long> getDatesForLogbookRecapOld(DriverAcum driverAcum,Driver driver ){
        List<Long> daysTs = new ArrayList<>();
        int ruleSet = driver.getRuleSet();
        Long initialTimestamp = EventManagerUtil.GetDaysCycleTimestamp(driverAcum, ruleSet);
        Date dateFrom = new Date(initialTimestamp *1000);
        Date dateTmpFrom = new Date(initialTimestamp *1000);  //recap date
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateFrom);

        Date dateTo = Calendar.getInstance().getTime();
        Date dateAux;

        // Every day from the cycle start up to now is listed, with no certification check.
        while (dateTmpFrom.getTime() <= dateTo.getTime()) {
            calendar.add(Calendar.DATE, 1);
            dateAux = calendar.getTime();
            daysTs.add(dateTmpFrom.getTime()/1000);
            dateTmpFrom = calendar.getTime();
        }
        return daysTs;

    }

    /**
     * Returns the list of timestamps to be shown in the Graph/Logs module.
     * Range: [start of the day (days of the ruleset cycle - 1) days ago, current time]
     */
    public static List<Long> getDatesForLogs(Driver driver) {
        List<Long> daysTs = new ArrayList<>();
        Calendar currentDate = Calendar.getInstance(TimeZone.getTimeZone(driver.TimeZone()));

        int dayRuleSet = EventManagerUtil.getDaysCycle(driver.getRuleSet());
        //Takes from dayRuleSet down to day 0 according to the ruleset
        int numberOfDays = dayRuleSet - 1;

        Calendar dateFrom = Calendar.getInstance(TimeZone.getTimeZone(driver.TimeZone()));
        // A cycle of 7 days gives a start at midnight 6 days ago in the driver's time zone. The
        // loop then yields 7 midnights, today included.
        dateFrom.add(Calendar.DATE, -numberOfDays);
        dateFrom.set(Calendar.HOUR_OF_DAY, 0);
        dateFrom.set(Calendar.MINUTE, 0);
        // Milliseconds are not cleared, but the division by 1000 drops them.
        dateFrom.set(Calendar.SECOND, 0);

        while(dateFrom.before(currentDate)){
            daysTs.add(dateFrom.getTimeInMillis() / 1000);
            dateFrom.add(Calendar.DATE, 1);

        }
        return daysTs;
    }

    /**
     * Get the latest engine on of the CMV before or equal to {@code timestamp},
     * or else its latest engine off
     */
    public static Event getEarlierIgnitionByCMV(CMV cmv, long timestamp) {
        List<Event> ignitionEvents = GetIgnitionsByTimestamps(-1, 0, timestamp);
        Event affectedIgnitionOff = null;

        // Walking from the end makes the first match count as the latest, which relies on the list
        // being in ascending time order. An engine on wins over any engine off seen after it.
        for (int i = ignitionEvents.size() - 1; i >= 0; i--) {
            Event event = ignitionEvents.get(i);
            if (event.getEventType() != EventType.ENGINE_ON_OFF.ordinal())
                continue;

            if(!isSameVehicleProfileCMV(cmv.getTractorNumber(),cmv.getTractorVin(), event.getTractorNumber(),event.getTractorVin()))
                continue;

            //Engine on
            if (event.getEventCode() == 1)
                return event;

            //Grab the latest engine off
            if (event.getEventCode() == 3 && affectedIgnitionOff == null)
                affectedIgnitionOff = event;
        }
        return affectedIgnitionOff;
    }

    //This returns the event if is the final event of that day. If it is not the final event, it returns null
    public static Event getFinalEventOfDay(Event currentEvent,long startDate, long endDate,List<Event> allEvents){
        int eventIdx = allEvents.indexOf(currentEvent);
        // An event is final when it is last in the list or the next event falls after endDate.
        if(eventIdx == allEvents.size()-1) return currentEvent;
        if(eventIdx < allEvents.size()-1){
            Event nextEvent = allEvents.get(eventIdx+1);
            if(nextEvent.getTimestamp() <= endDate) return null;
            return  currentEvent;
        }
        return null;
    }

    public static Event getFirstEvent(int driverId) {
        try{
            return MySQLClass.getInstance(MyApplication.GetAppContext()).getFirstEvent( driverId);
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.getFirstEvent: ", e.getMessage());
        }
        return null;
    }

    /**
     * Returns the given ignition on event if it is not later than the first duty event of the same CMV
     */
    private static Event getFirstIgnitionOnPreviousFirstDuty(CMV cmv, List<Event> allDayEvents, Event beforeEngineEvent) {
        if (beforeEngineEvent == null)
            return null;

        for (Event e : allDayEvents) {
            // Only event types ordered before CERTIFICATION are compared against the ignition.
            if (e.getEventType() >= EventType.CERTIFICATION.ordinal())
                continue;
            if (isSameVehicleProfileCMV(cmv.getTractorNumber(),cmv.getTractorVin(), e.getTractorNumber(),e.getTractorVin())) {
                if (beforeEngineEvent.getTimestamp() > e.getTimestamp())
                    beforeEngineEvent = null;
                // Only the first event of the same CMV decides. An ignition later than it is
                // discarded.
                break;
            }
        }
        return beforeEngineEvent;
    }

    /**
     * Get the first ignition on that occurred before the first unidentified duty status event
     */
    private static Event getFirstIgnitionOnPreviousUnidentifiedEvent(CMV cmv, List<Event> unidentifiedEvents) {
        Event finalPreviousEngineEvent = null;
        for (Event unidentifiedEvent : unidentifiedEvents) {

            if(!isSameVehicleProfileCMV(cmv.getTractorNumber(),cmv.getTractorVin(), unidentifiedEvent.getTractorNumber(),unidentifiedEvent.getTractorVin()))
                continue;

            //Break when reaching the first unidentified duty status event:
            // no need to keep looking for more engine events.
            if (unidentifiedEvent.getEventType() == EventType.DUTY_STATUS.ordinal() &&
                    unidentifiedEvent.getHosDriverId() == 0)
                break;

            if (unidentifiedEvent.getEventType() == EventType.ENGINE_ON_OFF.ordinal() &&
                    unidentifiedEvent.getEventCode() == 1) {
                finalPreviousEngineEvent = unidentifiedEvent;
                break;
            }
        }
        return finalPreviousEngineEvent;
    }

    /**
     * Get the first ignition on event previous to first unidentified event
     */
    public static Event getIgnitionOnBeforeEvents(CMV cmv, List<Event> unidentifiedEvents, List<Event> allDayEvents) {
        Event finalPreviousEngineEvent = getFirstIgnitionOnPreviousUnidentifiedEvent(cmv, unidentifiedEvents);
        if (finalPreviousEngineEvent != null)
            return getFirstIgnitionOnPreviousFirstDuty(cmv, allDayEvents, finalPreviousEngineEvent);
        return null;
    }

    public static Event getNextEventFromList(List<Event> events, long timestamp) {
        for (Event event:events){
            if(event.getTimestamp() > timestamp)
                return event;
        }
        return null;
    }

    /**
     * Returns the timestamp of the latest consecutive off time of 24h or more, or the
     * shifted start timestamp when there is none. Cycles shorter than 14 days return the timestamp as is.
     */
    public static long getOff24hTimestampForDriverId(int driverId, int ruleSet, long timestamp, long timestampTo){
        int daysCycle = EventManagerUtil.getDaysCycle(ruleSet);
        boolean isWeek6 = daysCycle >= 14;
        if(!isWeek6)
            return timestamp;
        // daysCycle is at least 14 here, so the shift is zero or negative. A 14-day cycle leaves
        // timestamp unchanged, and a 21-day cycle would move it 7 * 86400 = 604,800 s later.
        int daysDifference = 14- daysCycle;
        timestamp = (long) (timestamp - (daysDifference*86400.0));
        long resultTS = timestamp;
        //last consecutive (24hs or more) off-area
        long resultOff =  getTimestampForLatestConsecutiveOffTimeOf24hOrMoreForDriverId(driverId, timestamp, timestampTo);
        // 0 means no 24 h off run was found, so the shifted timestamp is kept.
        if(resultOff != 0)
            resultTS = resultOff;
        return resultTS;
    }

    /**
     * Get the latest engine on event of the given tractor before or equal to {@code timestamp}
     */
    public static Event getPreviousIgnitionOn(List<Event> events, long timestamp, String tractorNumber, String tractorVin) {
        Event res = null;

        for (Event event:events){
            if(event.getEventType() != EventType.ENGINE_ON_OFF.ordinal())
                continue;

            if (event.getEventCode() != 1) //Looking for Engine ON
                continue;

            //The engine should belong to the same tractor
            if(!isSameVehicleProfileCMV(tractorNumber,tractorVin, event.getTractorNumber(),event.getTractorVin()))
                continue;

            // Stops at the first engine on past timestamp, which relies on ascending order. res
            // then holds the last one at or before it.
            if(event.getTimestamp() > timestamp)
                break;

            res = event;
        }
        return res;
    }

    /**
     * Get the end of the latest consecutive off-time area of 24hs or more, or 0 if there is none
     */
    private static long getTimestampForLatestConsecutiveOffTimeOf24hOrMoreForDriverId(int driverId, long timestamp, long timestampTo) {
        List<Event> events = GetEventsByTimestamps(driverId,timestamp,timestampTo);
        events = EventBL.removingAutomaticDrivingEventsMarkedAsErrorFromList(events);
        Event beforeEvent = getBeforeEvent( driverId, timestamp);
        // The status in effect at the window start goes first, so the scan knows whether the
        // window opens off duty. With no earlier event, getBeforeEvent supplies an OFF
        // placeholder.
        events.add(0,beforeEvent);
        return getTimestampForLatestConsecutiveOffTimeOf24hOrMoreFromEvents(events, timestamp, timestampTo);
    }

    /**
     * Get the end of the latest consecutive off-time area of 24hs or more, or 0 if there is none
     */
    private static long getTimestampForLatestConsecutiveOffTimeOf24hOrMoreFromEvents(List<Event> events, long timestamp, long timestampTo) {
        if(events.isEmpty() || timestamp < 0  || timestampTo <= 0)
            return 0;
        Event currentEvent = events.get(0);
        if(currentEvent.getTimestamp() < timestamp)
            return 0;

        boolean isOff = newStatusIsOffTime(currentEvent);
        long result = 0;
        long offAcum = 0;
        long timeInit;

        Event previousEvent = currentEvent;
        for (int i = 1; i < events.size(); i++) {
            currentEvent = events.get(i);
            timeInit = previousEvent.getTimestamp();
            if(isOff) {
                // The first interval is counted from the window start, not from the prepended
                // event's own time. The off time before the window does not count.
                if(i == 1)
                    timeInit = timestamp;
                offAcum += (currentEvent.getTimestamp() - timeInit);
                // result keeps the latest event time at which a run reached 24 h. A later run that
                // qualifies overwrites it.
                if(offAcum >= 86400.0)
                    result = currentEvent.getTimestamp();
            }else{
                // Any non-off status breaks the run, so only consecutive off time adds up. For
                // example, off at the window start and the next event 30 h later gives 108,000 s,
                // which is at least 86,400, so result becomes that event's timestamp.
                offAcum = 0;
            }
            isOff = newStatusIsOffTime(currentEvent);
            previousEvent = currentEvent;
        }

        //if the last event is off time, count the off time up to timestampTo
        if(isOff){
            //get initial timestamp
            timeInit = events.size() > 1 ? previousEvent.getTimestamp() : timestamp;
            offAcum += (timestampTo - timeInit);
            if(offAcum >= 86400.0)
                return timestampTo;
        }
        return result;
    }

    public static void handleExemptionTransition(ExemptionBL.ExemptionTransition transition, int authorizationExemptionId){
        try{
            Driver activeDriver = MySingleton.getInstance().getActiveDriver();
            GPSLocation gpsLocation = Utils.GetGPSLocation();
            String mobileId = MySingleton.getInstance().getMobileId();
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            long timestamp = System.currentTimeMillis() / 1000;

            // ACTIVATE only opens and DEACTIVATE only closes. SWITCH closes the current exemption
            // and then opens the new one with the same timestamp, so the close has to come first.
            // Any other value writes nothing.
            switch (transition){
                case EXEMPTION_TRANSITION_ACTIVATE:
                    break;
                case EXEMPTION_TRANSITION_DEACTIVATE:
                    createCloseExemptionEventUsingDriver(activeDriver,vehicleProfile,timestamp,gpsLocation);
                    return;
                case EXEMPTION_TRANSITION_SWITCH:
                    createCloseExemptionEventUsingDriver(activeDriver,vehicleProfile,timestamp,gpsLocation);
                    break;
                default:
                    return;
            }
            createOpenExemptionEventFromCode(authorizationExemptionId,activeDriver,timestamp,gpsLocation,mobileId);
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.handleExemptionTransition: ", e.getMessage());
        }
    }

    public static boolean hasMinimumOffDutyTimeRequirementToChangeFromRuleSet(int from, int to, int currentDriverid) {
        boolean needsCheckForCanadaRule = Utils.isCanada(from) && Utils.isCanada(to);
        boolean needsCheckForAtx = Utils.isOilfieldCanada(from);
        boolean needsCheckForMinimumOffDuty = needsCheckForCanadaRule || needsCheckForAtx;

        // The off-duty minimum applies only between two Canada rule sets or when leaving oilfield
        // Canada. Every other change is allowed.
        if(!needsCheckForMinimumOffDuty) return true;
        Event lastChangeEvent = GetLastActiveDutyStatusChangeWithDriver(currentDriverid);
        Integer offAcumHours = EventManagerUtil.getCycleResetHours(from, null);
        // A driver with no duty status change has nothing to check and is allowed.
        if(lastChangeEvent == null) return true;

        long currTime = System.currentTimeMillis() / 1000;
        double tmpOffHours = 0;
        // When the driver is off right now, the time since that change is added to the stored off
        // hours. For example, 30 h stored plus 7 h currently off meets a 36 h requirement.
        if(newStatusIsOffTime(lastChangeEvent)){
            long tmpOffSecs = currTime - lastChangeEvent.getTimestamp();
            tmpOffHours = (double) tmpOffSecs / 3600;
        }

        double offAcumOfDriver = lastChangeEvent.getOffAcum();

        if(offAcumOfDriver >= offAcumHours) return true;
        if(offAcumOfDriver + tmpOffHours >= offAcumHours) return true;

        return false;
    }

    public static boolean isActivePersonalUse(Event event){
        boolean isActive = false;
        if(event == null ) return false;
        // Only an active personal use event counts. Inactive or edited ones return false.
        if(event.getEventType() == EventType.ALLOWED_CONDITIONS.getCode() &&
                event.getEventCode() == EventCode.PERSONAL_USE.getCode() &&
                event.getEventStatus() == EventStatus.ACTIVE.ordinal())
            isActive = true;
        return isActive;
    }

    public static boolean isAutomaticDrivingEventMarkedAsError(Event event) {
        if(isEventDrivingAutomatic(event))
            return (event.getClientData1() == 1);
        return false;
    }

    public static boolean isDriverInHomeBase(Driver driver, Event event) {
        // A driver with no home base, or with an empty address, always counts as at home base.
        if(driver.getHomeBase() == null || "".equals(driver.getHomeBase().getHomeBaseAddress()))
            return true;
        Location locationA = new Location("newLocation");
        locationA.setLatitude(driver.getHomeBase().getHomeBaseLatitude());
        locationA.setLongitude(driver.getHomeBase().getHomeBaseLongitude());
        Location locationB = new Location("eventLocation");
        double eventLatitude = 0.0;
        double eventLongitude = 0.0;
        // A latitude that is missing, one character long, or unparsable also counts as at home
        // base.
        if((event.getLatitude() != null) && (event.getLatitude().length() > 1)) {
            try {
                eventLatitude = Double.parseDouble(event.getLatitude());
                eventLongitude = Double.parseDouble(event.getLongitude());
                locationB.setLatitude(eventLatitude);
                locationB.setLongitude(eventLongitude);
                // within 2000 meters of the home base
                return locationB.distanceTo(locationA) <= 2000.0F;
            } catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics("EventBL.isDriverInHomeBase: ", ex.getMessage());
            }
        }
        return true;
    }

    public static boolean isDriverInPU(Event event, Driver driver){
        return (driver != null && event != null && "PU".equals(GetNewDutyStatus(event)));
    }

    public static boolean isDriverInYM(Event event, Driver driver){
        return (driver != null && event != null && "YM".equals(GetNewDutyStatus(event)));
    }

    private static boolean isDrivingEvent(Event event, long beginDrivingTs){
        return  ("D".equals(GetNewDutyStatus(event)) &&
                (event.getTimestamp() < beginDrivingTs));
    }

    public static boolean isEventBeforeExemptionMode(Event event){
        try{
            return event!= null && ("OFF".equals(GetNewDutyStatus(event)) && (event.getType()== Core.HeaderType.EVENT_BEFORE_EXEMPT.ordinal()));
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.isEventBeforeExemptionMode: ", e.getMessage());
        }
        return false;
    }

    public static boolean isEventDrivingAutomatic(Event event){
        try{
            if(event != null) {
                boolean isDrivingEvent = "D".equals(GetNewDutyStatus(event)) || "PU".equals(GetNewDutyStatus(event));
                // Only origins 1 and 4 count as automatic.
                boolean isEventAutomatic = event.getEventOrigin() == 1
                        || event.getEventOrigin() == 4;

                return isDrivingEvent && isEventAutomatic;
            }
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.canRemoveEvent: ", e.getMessage());
        }
        return false;
    }

    private  static boolean isEventFromThisMobileAndTractor(Event event,String mobileId, String tractorNumber){
        return (event != null && event.getMobileId() != null && event.getTractorNumber()!= null &&
                event.getTractorNumber().equals(tractorNumber) && event.getMobileId().equals(mobileId));
    }

    public static boolean isFirstDrivingAfterResetShift(Event event, DriverAcum driverAcum, Driver driver){
        Boolean isFirst = true;
        try{
            // The window ends one second before the event, so the event itself is not counted. An
            // exception leaves the result true.
            List<Event> events = GetActiveEventsByTimestamp(driver.getHosDriverId(),driverAcum.getShiftStartTimestamp(),event.getTimestamp()-1);
            for (Event e:events){
                if("D".equals(GetNewDutyStatus(e)))
                    return false;
            }
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.isFirstDrivingAfterResetShift: ", e.getMessage());
        }
        return isFirst;
    }

    public static boolean isPointLogbookBeforeExemptionMode(PointLogbook point, Driver driver){
        try{
            if(point != null){
                // Looks up the event stored at the point's exact timestamp. With no such event,
                // the point is not before exemption mode.
                Event evt = GetEvent(driver.getHosDriverId(), point.getTimestamp());
                if(evt !=null){
                    return isEventBeforeExemptionMode(evt);
                }
            }
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.isPointLogbookBeforeExemptionMode: ", e.getMessage());
        }
        return false;
    }
    public static Boolean isSameVehicleProfileCMV(String tractorNumber1, String vin1, String tractorNumber2, String vin2){
        // tractorNumber1 must not be null. The VINs are read only when the tractor numbers match,
        // then neither may be null, and they compare ignoring hyphens and case.
        return tractorNumber1.equals(tractorNumber2) && vin1.replace("-","").equalsIgnoreCase(vin2.replace("-",""))  ;
    }


    public static void moveToDriving(Driver driverFrom, Driver driverTo, EventInformation eventInformation){
        try{
            Event lastEventWithActiveDriver;
            VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
            if(vehicleProfile != null){
                if(driverFrom != null){
                    // An exempt driver may be behind either their own last change or the vehicle's
                    // unidentified one. If either is already driving, nothing is recorded.
                    if(driverFrom.getExemption() >=1) { //check the driver's and the vehicle's latest events and whether either is driving
                        Event defaultEvent = GetLastActiveDutyStatusChangeWithDriver(driverFrom.getHosDriverId());
                        Event unidentifiedEvent = GetLastActiveDutyStatusChangeUnidentified(vehicleProfile.getTractorNumber(), vehicleProfile.getTractorVin());
                        if("D".equals(GetNewDutyStatus(defaultEvent))){//if latest event is driving, we do nothing
                            return;
                        }
                        if("D".equals(GetNewDutyStatus(unidentifiedEvent))){
                            return;
                        }
                        // The unidentified change takes precedence over the driver's own when both
                        // exist.
                        if(unidentifiedEvent != null){
                            lastEventWithActiveDriver = unidentifiedEvent;
                        }else
                            lastEventWithActiveDriver = defaultEvent;

                    }else { //we just need the last active change of status of the driver
                        lastEventWithActiveDriver = GetLastActiveDutyStatusChangeWithDriver(driverFrom.getHosDriverId());
                    }
                }else {//no driver: check the last active unidentified change of status of the vehicle
                    lastEventWithActiveDriver = GetLastActiveDutyStatusChangeUnidentified(vehicleProfile.getTractorNumber(), vehicleProfile.getTractorVin());
                }
                // With the ECM speed connected and below the in-motion speed, no driving event is
                // created. The movement process and the locked driver are reset instead.
                if(ECMDataManager.getInstance().isSpeedECMConnected() && BluetoothService.getLastSpeed().getValue() < Core.VELOCITY_IN_MOTION.intValue()){
                    MovementSnapshotBL.resetProcess(MySingleton.getInstance().getMovementProcess());
                    AlarmService.lockedDriver = null;
                    return;
                }
                // A driving event is only created when the last status is not already D.
                if(!"D".equals(GetNewDutyStatus(lastEventWithActiveDriver))){
                    buildToDrivingAutomatic(driverFrom, driverTo, lastEventWithActiveDriver, EventOrigin.AUTOMATICALLY_RECORDED.ordinal(), eventInformation);
                }
            }
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics("EventBL.MoveToDriving: ", e.getMessage());
        }
    }


}
