/*
 * Recomputes a driver's hours-of-service totals and violations by replaying duty-status events in
 * time order. The public entry point first finds a replay start: the last event in the first run
 * of consecutive shift-reset events at or after the cycle window start. It sums the on-duty hours
 * before that start. It then passes each cloned event and its predecessor to
 * updateValuesForNewDutyStatusChange, which fills the event's own totals and changes one shared
 * DriverAcum and one violation list. Changed events, the final DriverAcum with an optional
 * Dashboard, and new violations are then saved and queued as transfers, after stored violations
 * from the replay start are deleted.
 */
package bussinessLogic.rulesets.passenger;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.TransferBL;
import bussinessLogic.ViolationBL;
import bussinessLogic.rulesets.EventManagerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import modelClasses.Dashboard;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Transfer;
import modelClasses.Violation;
import modelClasses.event.Event;

import org.json.JSONObject;

import utils.Core;
import utils.Utils;

public class EventManagerDynamicPassengerBL {

    /**
     * Prefix for Crashlytics error reports, joined with the failing method's name.
     */
    private static final String TAG = EventManagerDynamicPassengerBL.class.getSimpleName();

    // <editor-fold defaultstate="collapsed" desc="Public Methods">
    // <editor-fold defaultstate="collapsed" desc="For New Driver (not Anonymous) Editable Events Methods">
    public static void UpdateValuesForDutyStatusChange(Driver driver) {
        // Any exception in the steps below is caught at the end and only reported. A failure
        // part-way can therefore leave some events updated and transfers queued without the rest.
        try
        {
        // 1. Get drivers current acum
           DriverAcum currentDriverAcum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
            // The fetched accumulator only serves as a presence check. Its values are not used
            // below, because a fresh DriverAcum is built from the replay.
            if (currentDriverAcum == null)
            {
                return;
            }
        // 2. Get the cycle start timestamp considering the cycle is cut in database
            double daysLongCycle = EventManagerUtil.getDaysCycle(driver.getRuleSet()) * 86400.0;
            long cycleResetTimestamp = (long)(System.currentTimeMillis()/1000 - daysLongCycle);
            long cycleValidTimestamp = EventManagerUtil.GetStartingCycleTimestamp(driver, cycleResetTimestamp);
        // 3. Get the first shift later than cycle timestampStart (due to cycle reset)
            long firstShiftLaterCycle = findFirstShiftLaterThanCycleReset(driver, EventBL.GetEventsByTimestamps(driver.getHosDriverId(), cycleValidTimestamp, 0), cycleValidTimestamp);
        // 4. Get the onDutyCycle
            double onDutyCycle = getOnDutyCycle(driver.getHosDriverId(), cycleValidTimestamp, firstShiftLaterCycle);
        // 5. Get all the events between cycle reset and end
            List<Event> listEvents = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), firstShiftLaterCycle, 0);
            // Called for its effect on listEvents, since no return value is used. The list it
            // leaves is what gets replayed and indexed in step 7.
            EventBL.RemoveDrivingAutomaticsDisableEvents(listEvents);

            // With no events from the replay start, nothing is saved: no acum update, no
            // transfers, no violation cleanup.
            if (listEvents != null && !listEvents.isEmpty())
            {
                // Fresh accumulator for the replay. Shift counters start at zero, cycle on-duty
                // starts at the hours summed before the start point, and every start, split and
                // break timestamp starts at firstShiftLaterCycle, so sbSplitTimestamp is non-zero
                // until moveDCP clears it.
                DriverAcum driverAcum = new DriverAcum(	driver.getHosDriverId(), 	//hos_driver_id
                                                    0.0, 						//drv_shift_acum
                                                    0.0, 						//on_shift_acum
                                                    onDutyCycle,				//on_cycle_acum
                                                    firstShiftLaterCycle,					//shift_start_timestamp
                                                    firstShiftLaterCycle,			//cycle_start_timestamp
                                                    0,							//vio_drv_shift
                                                    0,							//vio_on_shift
                                                    0,							//vio_on_cycle
                                                    0,							//sb_8h
                                                    0.0, 						//sb_split_duration
                                                    firstShiftLaterCycle,			//sb_split_timestamp
                                                    0,							//off_split
                                                    firstShiftLaterCycle,			//off_split_timestamp
                                                    0,							//vio_break
                                                    firstShiftLaterCycle, 		//last_break_timestamp
                                                    0,
                                                    firstShiftLaterCycle,
                                                    0.0,
                                                    0.0,
                                                    0.0,
                                                    0.0,
                                                    0,
                                                    0.0,
                                                    0,
                                                    firstShiftLaterCycle,
                                                    firstShiftLaterCycle,
                                                    0,
                                                    0,
                                                    0,
                                                    0,
                                                    0,
                                                    0,
                                                    0.0,
                                                    0,
                                                    0.0,
                                                    0L);
                
            	// Collects violations found during the replay; they are saved only in step 9,
            	// after de-duplication and validation.
            	ArrayList<Violation> violations = new ArrayList<>();
            	// Replayed copies in the same order as listEvents, so index i here matches index i
            	// there in step 7.
            	List<Event> listEventsUpdated = new ArrayList<>();
                
        // 6. Update each event
            for (int i = 0; i < listEvents.size(); i++)
            {
                // Cloning lets step 7 compare each replayed copy against the stored original.
                Event event = (Event)listEvents.get(i).clone();

                // Get Previous Event reference
                Event previousEvent = null;
                // The predecessor is the previous replayed copy, so it carries freshly computed
                // totals rather than stored ones.
                if (i != 0 && !listEventsUpdated.isEmpty()) {
                    previousEvent = listEventsUpdated.get(listEventsUpdated.size() - 1);
                }

                // If Previous Event is null, get Before
                if (previousEvent == null) {
                    // For the first event the predecessor is read from storage before its
                    // timestamp, and its stored totals seed the replay.
                    previousEvent = EventBL.GetBefore(driver.getHosDriverId(), event.getTimestamp());
                    if (previousEvent == null) {
                        // If Before Event is null, force OFF
                        previousEvent = new Event();
                        // With no earlier event, an OFF event at timestamp 0 is built instead, so
                        // the interval spans everything up to this event; e.g. an event at 100000
                        // seconds gives about 27.8 hours OFF, enough to trigger ShiftReset.
                        previousEvent.setNewDriverStatus("OFF");
                        previousEvent.setHosHeaderId(0);
                        previousEvent.setTimestamp(0);
                    }
                }
                
                //UpdateValuesForNewDutyStatusChange
                updateValuesForNewDutyStatusChange(event, previousEvent, driver, driverAcum, listEventsUpdated, violations);
                            
                if (listEventsUpdated.size() > 0) {
                    // The predecessor here is the list's last element itself, so this keeps that
                    // object in place along with any reset flag ShiftReset cleared on it. On the
                    // first iteration the list is empty and this is skipped.
                    listEventsUpdated.set((listEventsUpdated.size() - 1), previousEvent);
                }
                // Exactly one copy is appended per source event, which keeps the indexes aligned.
                listEventsUpdated.add(event);
            }

        // 7. After each event is updated, we check if it's needed to perform an update in the database and/or send transfers
            int idx = 0;
            for (Event e : listEventsUpdated) {
                // Relies on the one-to-one index alignment built in step 6.
                Event originalEvent = listEvents.get(idx);
                // Only events whose recomputed values differ from the stored ones are written and
                // queued.
                if (!e.isEqual(originalEvent)) {
                    // If there has been changes in the event then update event and add to transfer
                    EventBL.UpdateEvent(e);
                    EventBL.AddEventToTransfer(e, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                }
                idx++;
            }
            
        // 8. Update driver acum and add to transfer
            DriverAcumBL.UpdateDriverAcum(driverAcum);
            
            
            Dashboard dashboard = null;
            // listEvents is non-empty here and step 6 appends one entry per event, so a last
            // replayed entry always exists.
            Event mostRecentEvent = listEventsUpdated.get(listEventsUpdated.size() - 1);
            if(mostRecentEvent!=null)
            {
                // The schedule update uses the latest event's own ruleset id and
                // adverse-conditions flag, whereas checkViolations uses the driver's ruleset.
                ScheduleBL.UpdateChangeStatusSchedule(mostRecentEvent, driver, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(mostRecentEvent.getHosRuleSetId(), mostRecentEvent.getAdverseConditions()));
                String mostRecentEventStatus = EventBL.GetNewDutyStatus(mostRecentEvent);
                // The Dashboard snapshots the final shift and cycle totals and the latest status
                // for the transfer below.
                dashboard = new Dashboard(driverAcum.getHosDriverId(), driverAcum.getOnShiftAcum(), driverAcum.getDrvShiftAcum(), driverAcum.getOnCycleAcum(), driverAcum.getLastBreakTimestamp(), mostRecentEventStatus, mostRecentEvent.getTimestamp(), mostRecentEvent.getLocation(), driver);

                // While driving, the next break is due a fixed number of break hours after the
                // last break; e.g. a last break at 1000 with an 8-hour amount gives 1000 + 28800 =
                // 29800.
                if(mostRecentEventStatus.equals("D"))
                    dashboard.setNext30Break((long)(driverAcum.getLastBreakTimestamp() + EventManagerUtil.GetShiftBreakHoursAmount(driver.getRuleSet()) * 60.0 * 60));
            }
            
            // The dashboard is null only when the last replayed event was null, and then the acum
            // is queued alone.
            if(dashboard !=null)
            {
                DriverAcumBL.AddDriverAcumDashboardToTransfer(driverAcum, dashboard);
            }
            else
            {
                DriverAcumBL.AddDriverAcumToTransfer(driverAcum);
            }
            
        // 9. Delete all violations after firstShiftLaterCycle
            int rowsAffected = ViolationBL.DeleteViolationsAfterEventTimestamp(driver.getHosDriverId(), firstShiftLaterCycle);
            // Only when stored violations were actually removed is the deletion queued, as a
            // transfer whose data holds the replay start timestamp.
            if (rowsAffected > 0) {
                JSONObject data = new JSONObject();
                data.put("timestamp", firstShiftLaterCycle);

                Transfer t = new Transfer();
                t.setData(data.toString());
                t.setHosDriverId(driver.getHosDriverId());
                t.setMotive(Core.TransferMotive.DELETE_VIOLATIONS.ordinal());
                TransferBL.AddTransferToTransfer(t);
            }
            // Duplicates are removed before saving. Each kept violation is then validated against
            // the stored original events, not the replayed copies.
            List<Violation> updatedViolations = ViolationBL.RemoveRepeatedViolations(violations);
            for (Violation v : updatedViolations) {
                if (EventBL.ValidateViolation(v, listEvents)) {
                    // The local id returned by AddViolation is set on the violation before it is
                    // queued, so the transfer includes it.
                    v.setLocalViolationId(ViolationBL.AddViolation(v));
                    ViolationBL.AddViolationToTransferByDynamicAlgorithm(v);
                }
            }
        }
        }
        catch (Exception ex) {
            // Only the exception message is reported and nothing is rethrown, so callers see a
            // normal return even on failure.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateValuesForDutyStatusChange: ", ex.getMessage());
        }
    }

    
    // </editor-fold>
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="Private Methods">
    
    private static boolean canMoveDCP(DriverAcum driverAcum)
    {
         // Fixed shift limits in hours, both inclusive; e.g. 9.5 driving with 14 on duty allows
         // moving the duty cycle start, while 10.5 driving or 15.5 on duty does not.
         double drivingShiftLimit = 10;
         double onDutyLimit = 15;
        if(driverAcum.getDrvShiftAcum() <= drivingShiftLimit && driverAcum.getOnShiftAcum() <= onDutyLimit)
            return true;
        else
            return false;   
    }
    
	/**
	 * Starts a new shift at event. It clears the predecessor's reset mark, so in a run of
	 * consecutive reset events only the newest keeps the flag. It then zeroes the shift totals,
	 * violation flags and split state while keeping the cycle totals.
	 */
	private static void ShiftReset(DriverAcum driverAcum, Event event, Event previousEvent)
	{
		// The reset flag moves from the previous event to the current one
		if(previousEvent.getResetType() == 1)
			previousEvent.setResetType(0);
		
		// Shift start, split and last-break timestamps all move to this event; the on-cycle total
		// and cycle start pass through unchanged.
		UpdateDriverAcum(driverAcum, 0.0, driverAcum.getOnCycleAcum(), event.getTimestamp(), driverAcum.getCycleStartTimestamp(), event.getTimestamp(), event.getTimestamp(), event.getTimestamp());
		event.setResetType(1);
	}
	
	/**
	 * Writes an event's totals. OffAcum receives the offDuty argument, the same value as OffDuty.
	 * OffDuty24H, Driving and Driving24H stay as the caller zeroed them.
	 */
	private static void UpdateAcum(Event event, double onAcum, double dAcum, int resetType, double offDuty, double onDuty, double onDuty24H, double offAcumUSA)
	{
		try
		{	
			event.setOnAcum(onAcum);	

			event.setdAcum(dAcum);

			event.setResetType(resetType);

			event.setOffDuty(offDuty);

			event.setOnDuty(onDuty);

			event.setOnDuty24H(onDuty24H);
			
			event.setOffAcum(offDuty);
			
			event.setOffAcumUSA(offAcumUSA);
		}
		catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateAcum: ", ex.getMessage());}
	}
	
    /**
     * Replays the given events in place, with a scratch DriverAcum and a discarded violation list,
     * only to mark shift resets. It returns the timestamp of the last reset in the first
     * consecutive run of reset events at or after cycleStartTimestamp; e.g. resets at 100 and 200
     * followed by a plain event at 300 give 200. It returns cycleStartTimestamp for a null list or
     * when no such run is followed by a plain event.
     */
    private static long findFirstShiftLaterThanCycleReset(Driver driver, List<Event> events, long cycleStartTimestamp)
    {
        if (events!=null)
        {
            ArrayList<Violation> violations = new ArrayList<Violation>();
            List<Event> listEventsUpdated = new ArrayList<Event>();
            DriverAcum driverAcum = new DriverAcum();
            long previousCycle = 0;
            for (int i = 0; i < events.size(); i++)
            {
                Event previousEvent = null;
                // The predecessor is the previous list element, which the replay already rewrote
                // in the prior iteration.
                if (i>0)
                    previousEvent= events.get(i-1);

                if (previousEvent == null)
                    previousEvent = EventBL.GetBefore(driver.getHosDriverId(), events.get(i).getTimestamp());

                if (previousEvent == null) {
                    previousEvent = new Event();
                    previousEvent.setNewDriverStatus("OFF");
                    previousEvent.setHosHeaderId(0);
                    previousEvent.setTimestamp(0);
                }
                
        	//UpdateValuesForNewDutyStatusChange
            updateValuesForNewDutyStatusChange(events.get(i), previousEvent, driver, driverAcum, listEventsUpdated, violations);
            
            // The reset flag is read right after replay, before the next event's ShiftReset can
            // clear it.
            if(events.get(i).getResetType()>0 && events.get(i).getTimestamp() >= cycleStartTimestamp)
                previousCycle = events.get(i).getTimestamp();
            else if(previousCycle !=0)
                return previousCycle;
            }
        }
        return cycleStartTimestamp;
    }
        
    /**
     * Sums, in hours, the time spent in ON, D, YM or PS across the events fetched between the two
     * timestamps, crediting each gap to the status of the event that opens it. The first event's
     * predecessor is OFF, so time before it never counts, and time after the last fetched event is
     * not counted either. Returns 0 unless 0 < timestampStart < timestampEnd, and returns the
     * partial sum if an exception occurs.
     */
    private static double getOnDutyCycle(int driverId, long timestampStart, long timestampEnd)
    {
        double onDutyCycle = 0;
        if(timestampStart > 0 && timestampStart < timestampEnd)
        {
           try
           {
                List<Event> driverEvents = EventBL.GetEventsByTimestamps(driverId, timestampStart, timestampEnd);
                Event previousEvent = new Event();
                previousEvent.setNewDriverStatus("OFF");
                long previosTimestamp = 0;
                for(Event event : driverEvents)
                {
                    // indexOf gives the event's position, which is used to pick its predecessor in
                    // the fetched list.
                    int index = driverEvents.indexOf(event);
                    if (index > 0)
                        previousEvent = driverEvents.get(index - 1);
                    
                    String duty = EventBL.GetNewDutyStatus(previousEvent);

        			boolean isOnDutyTime = ("ON".equals(duty) || "D".equals(duty) || "YM".equals(duty) || "PS".equals(duty));

                    // if On Duty
                    if (isOnDutyTime)
                    {
                        // and not Errored
                        if(!EventBL.isAutomaticDrivingEventMarkedAsError(previousEvent))
                        {
                            // e.g. ON at 1000 followed by OFF at 4600 adds (4600 - 1000) / 3600 =
                            // 1.0 hour. The timestampStart branch applies only to the first event,
                            // whose predecessor is OFF.
                            double duration = (previosTimestamp == 0) ? (event.getTimestamp() - timestampStart) : (event.getTimestamp() - previosTimestamp);
                            onDutyCycle += duration/3600;
                        }
                    }

                    // Advanced for every event, counted or not, so each gap starts at the
                    // immediately preceding event.
                    previosTimestamp = event.getTimestamp();
                }
            }
            catch (Exception ex) { }
        }
        return onDutyCycle;
    }
    
	/**
	 * Resets shift-level fields for a new shift. The driving total and all violation,
	 * sleeper-berth and off-split counters go to zero regardless of arguments, while the on-shift
	 * and on-cycle totals and the timestamps take the given values. On an error, the fields
	 * already set stay set.
	 */
	private static void UpdateDriverAcum(DriverAcum driverAcum, double onShiftAcum, double onCycleAcum, long shiftStartTimestamp, long cycleStartTimestamp, long sbSplitTimestamp, long offSplitTimestamp, long lastBreakTimestamp)
	{
		try
		{	
			driverAcum.setDrvShiftAcum(0.0);
			
			driverAcum.setOnShiftAcum(onShiftAcum);
			
			driverAcum.setOnCycleAcum(onCycleAcum);
			
			driverAcum.setShiftStartTimestamp(shiftStartTimestamp);
			
			driverAcum.setCycleStartTimestamp(cycleStartTimestamp);
			
			driverAcum.setVioDrvShift(0);
			
			driverAcum.setVioOnShift(0);
			
			driverAcum.setVioOnCycle(0);
			
			driverAcum.setSb8H(0);
			
			driverAcum.setSbSplitDuration(0.0);
			
			driverAcum.setSbSplitTimestamp(sbSplitTimestamp);
			
			driverAcum.setOffSplit(0);
			
			driverAcum.setOffSplitTimestamp(offSplitTimestamp);
			
			driverAcum.setVioBreak(0);
			
			driverAcum.setLastBreakTimestamp(lastBreakTimestamp);
		}
		catch (Exception ex) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateDriverAcum: ", ex.getMessage());}
	}
        
        

	/**
	 * Appends at most one violation each for the shift driving, shift on-duty and cycle on-duty
	 * limits. It sets the matching flag on driverAcum, so that kind is not reported again until
	 * UpdateDriverAcum clears the flag. When the predecessor was driving, the breach time is
	 * back-computed from the excess; otherwise, if the event itself starts driving, the breach is
	 * placed at the event.
	 */
	private static void checkViolations(Event event, Event previousEvent, DriverAcum driverAcum, Driver driver, List<Violation> violations)
	{		
			try {
				int onDutyLimit;

				// Returns without adding anything if any argument is null.
				if (event == null || previousEvent == null || driverAcum == null || driver == null || violations == null)
					return;

				String previousStatusMark = EventBL.GetNewDutyStatus(previousEvent);
				String currentStatusMark = EventBL.GetNewDutyStatus(event);
				Violation shiftViolation = null;

				int shiftViolationCode = EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet());
				int shiftDrivingAmount = EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(), 0, false);
				// Checked only once the total strictly exceeds the limit and no shift-driving
				// violation has been raised in this shift.
				if (shiftViolationCode > 0 && shiftDrivingAmount > 0 && driverAcum.getVioDrvShift() == 0 && driverAcum.getDrvShiftAcum() > shiftDrivingAmount)
				{
						if (previousStatusMark.equals("D"))
						{
							// e.g. a limit of 11 and drvShiftAcum of 11.5 put the breach 0.5 *
							// 3600 = 1800 seconds before the event.
							long violationTimestamp = (long) (event.getTimestamp() - ((driverAcum.getDrvShiftAcum() - shiftDrivingAmount) * 3600));
							// The breach must fall inside the driving span just ended. If the
							// excess is longer than that span, no violation is added and the flag
							// stays 0.
							if (violationTimestamp > previousEvent.getTimestamp() && violationTimestamp <= event.getTimestamp())
							{
								shiftViolation = new Violation(event.getHosDriverId(), previousEvent.getTimestamp(), violationTimestamp, shiftViolationCode, String.valueOf(shiftDrivingAmount) + "-Hours Shift Driving Limit");
							}
						}
						else if (currentStatusMark.equals("D"))
						{
							// Entering driving with the limit already exceeded records a
							// zero-length violation at the event.
							shiftViolation = new Violation(event.getHosDriverId(), event.getTimestamp(), event.getTimestamp(), shiftViolationCode, String.valueOf(shiftDrivingAmount) + "-Hours Shift Driving Limit");

						}

						if (shiftViolation != null)
						{
							driverAcum.setVioDrvShift(1);
							violations.add(shiftViolation);
						}
				}

				boolean isAdverseCondition = EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), event.getAdverseConditions());
				// The on-duty limit depends on the event's adverse-conditions and short-haul
				// settings, while the driving limit above does not.
				int onDutyAmount = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, isAdverseCondition, event.getIsShortHaulEnabled());
				onDutyLimit = onDutyAmount;
				int onDutyViolationCode = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());

				if (onDutyViolationCode > 0 && onDutyLimit > 0 && driverAcum.getVioOnShift() == 0 && (driverAcum.getOnShiftAcum() > onDutyLimit))
				{
						// Cleared so a shift-driving violation from above is not added again here.
						shiftViolation = null;
						if (previousStatusMark.equals("D"))
						{
							long violationTimestamp = (long) (event.getTimestamp() - ((driverAcum.getOnShiftAcum() - onDutyLimit) * 3600));
							if (violationTimestamp > previousEvent.getTimestamp() && violationTimestamp <= event.getTimestamp())
							{
								shiftViolation = new Violation(event.getHosDriverId(), previousEvent.getTimestamp(), violationTimestamp, onDutyViolationCode, String.valueOf(onDutyLimit) + "-Hours Shift OnDuty Limit");
							}
						}
						else if (currentStatusMark.equals("D"))
						{
							shiftViolation = new Violation(event.getHosDriverId(), event.getTimestamp(), event.getTimestamp(), onDutyViolationCode, String.valueOf(onDutyLimit) + "-Hours Shift OnDuty Limit");
						}

						if (shiftViolation != null)
						{
							driverAcum.setVioOnShift(1);
							violations.add(shiftViolation);
						}
				}

				Violation cycleViolation = null;
				// The cycle limit uses the same excess back-computation, measured on onCycleAcum,
				// which includes the on-duty hours summed before the replay start.
				int onCycleLimit = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), 0);
				int onCycleViolationCode = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());

				if (onCycleViolationCode > 0 && onCycleLimit > 0 && driverAcum.getVioOnCycle() == 0 && driverAcum.getOnCycleAcum() > onCycleLimit)
				{
						if (previousStatusMark.equals("D"))
						{
							long violationTimestamp = (long) (event.getTimestamp() - ((driverAcum.getOnCycleAcum() - onCycleLimit) * 3600));
							if (violationTimestamp > previousEvent.getTimestamp() && violationTimestamp <= event.getTimestamp())
							{
								cycleViolation = new Violation(event.getHosDriverId(), previousEvent.getTimestamp(), violationTimestamp, onCycleViolationCode, String.valueOf(onCycleLimit) + " Hours On-Duty Limit");
							}
						}
						else if (currentStatusMark.equals("D"))
						{
							cycleViolation = new Violation(event.getHosDriverId(), event.getTimestamp(), event.getTimestamp(), onCycleViolationCode, String.valueOf(onCycleLimit) + " Hours On-Duty Limit");
						}

						if (cycleViolation != null)
						{
							driverAcum.setVioOnCycle(1);
							violations.add(cycleViolation);
						}
				}
			} catch (Exception ex) {
                                Utils.SendErrorToFirebaseCrashlytics(TAG + ".CheckViolations: ", ex.getMessage());
			}
	}

	/**
	 * Walks the replayed events newest first, keeping closerSB as the event just after the one
	 * being examined. Because an event's duration is the time since its predecessor, closerSB's
	 * duration is how long the examined status lasted. Returns the event that ends the newest SB
	 * period starting within [shiftStartTimestamp, sbSplitTimestamp] whose length, added to the
	 * current event's duration, reaches 8 hours; e.g. 3 + 5 = 8 qualifies. Returns null when there
	 * is none.
	 */
	private static Event findCloserEventToSplit(long shiftStartTimestamp, long sbSplitTimestamp, Event currentEvent, List<Event> listEventsUpdated)
	{  
            // Works on a copy so reversing does not reorder the caller's list.
            List<Event> listYourCopy = new ArrayList<>(listEventsUpdated);
            Collections.reverse(listYourCopy);
            Event closerSB = null;
            for(Event event : listYourCopy)
            {
                // SB inside the split range whose following event, together with the current one, reaches 8 hours
                if(event.getTimestamp() >= shiftStartTimestamp && event.getTimestamp() <= sbSplitTimestamp && "SB".equals(event.getNewDriverStatus())
                        && closerSB!=null && closerSB.getDurationTime()+currentEvent.getDurationTime() >= 8.0)
                {
                    return closerSB;
                }
                closerSB = event;
            }
        return null;
	}

    /**
     * Moves the shift start to event by taking out the on-duty and driving hours stored on that
     * event; e.g. onShiftAcum 12 minus an event onAcum of 5 leaves 7.
     */
    private static void moveDCP(DriverAcum driverAcum, Event event)
    {
        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - event.getOnAcum());
        driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() - event.getOnAcum());
        driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - event.getdAcum());
        driverAcum.setShiftStartTimestamp(event.getTimestamp());
    }


	/**
	 * Computes one event's totals from its predecessor and adds the interval between them to
	 * driverAcum. The interval is charged to the predecessor's status, since that status was in
	 * effect until this event. Errors are silently swallowed, leaving the event partly updated.
	 */
	private static void updateValuesForNewDutyStatusChange(Event event, Event previousEvent, Driver driver, DriverAcum driverAcum, List<Event> listEventsUpdated, List<Violation> violations)
	{
		try
		{
                    
			// All of the event's totals start from zero so stored values never carry into the
			// replay; a branch below then sets the ones that apply.
			event.setResetType(0);

			event.setOnAcum(0.0);

			event.setdAcum(0.0);

			event.setOnDuty(0.0);

			event.setOffAcum(0.0);

			event.setOnDuty24H(0.0);

			event.setOffDuty(0.0);

			event.setOffDuty24H(0.0);

			event.setDriving(0.0);

			event.setDriving24H(0.0);

			event.setOffAcumUSA(0.0);
			
			
		if(previousEvent != null)
		{
			// Interval in hours; e.g. 7200 seconds gives 2.0.
			double duration = (double)(event.getTimestamp() - previousEvent.getTimestamp()) / 3600;
						
			event.setDurationTime(duration);
			
			
			switch (EventBL.GetNewDutyStatus(previousEvent))
			{
			  case "OFF":
			  case "PU":
					// Off duty carries the on-duty and driving totals forward and adds the
					// interval to offAcumUSA, which keeps growing across consecutive OFF, PU and
					// SB intervals; e.g. 6 + 2.5 = 8.5 reaches 8 and resets the shift.
					UpdateAcum(event, previousEvent.getOnAcum(), previousEvent.getdAcum(), 0, duration, 0.0, 0.0, previousEvent.getOffAcumUSA() + duration);
				  
                                        if(event.getOffAcumUSA() >= 8.0)
                                                ShiftReset(driverAcum, event, previousEvent);
                                    
				  break;
			  case "SB":
                                            
					driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum());

				  // SB counts toward the same offAcumUSA, so OFF and SB periods together can reach
				  // the 8-hour reset.
				  UpdateAcum(event, previousEvent.getOnAcum(), previousEvent.getdAcum(), 0, duration, 0.0, 0.0, previousEvent.getOffAcumUSA() + duration);
				 	
				  if(event.getOffAcumUSA() >= 8.0)
                   ShiftReset(driverAcum, event, previousEvent);
                  else
                  {
                      // Sleeper periods under 2 hours take no part in the split.
                      if(event.getDurationTime()>=2)
                      {
                          // A zero split timestamp means no earlier qualifying SB is stored;
                          // within this replay that follows moveDCP clearing it.
                          if(driverAcum.getSbSplitTimestamp() == 0) //first sb
                          {
                              // An SB that starts the shift is not stored as a split half.
                              if(driverAcum.getShiftStartTimestamp() == event.getTimestamp())
                              {
                                  
                              } 
                              else
                              {
                                  driverAcum.setSbSplitTimestamp(event.getTimestamp());
                                  driverAcum.setSbSplitDuration(event.getDurationTime());
                              }
                          } 
                          else //normal sb
                          {
                              // The stored half plus this one reach 8 hours, e.g. 3 + 5. The duty
                              // cycle start then moves to this event when canMoveDCP allows, and
                              // the pair is cleared.
                              if(driverAcum.getSbSplitDuration() + event.getDurationTime() >= 8)
                              {
                                  if(canMoveDCP(driverAcum))
                                  {
                                      moveDCP(driverAcum, event);
                                      driverAcum.setSbSplitTimestamp(0);
                                      driverAcum.setSbSplitDuration(0);
                                  }
                              }
                              else
                              {  
                                  //find the closest SB to move the DCP 
                                  Event closerEvent = findCloserEventToSplit(driverAcum.getShiftStartTimestamp(),driverAcum.getSbSplitTimestamp(), event, listEventsUpdated);
                                  // closerEvent ends an earlier SB period within the current split
                                  // range; the start moves there only when canMoveDCP allows.
                                  if(closerEvent!=null && canMoveDCP(driverAcum))
                                  {
                                    driverAcum.setSbSplitTimestamp(closerEvent.getTimestamp());
                                    driverAcum.setSbSplitDuration(closerEvent.getDurationTime());
                                    moveDCP(driverAcum, closerEvent);
                                    driverAcum.setSbSplitTimestamp(0);
                                    driverAcum.setSbSplitDuration(0);
                                  }
                              }
                              
                              // This SB becomes the stored split half for the next pairing, unless
                              // the shift starts at it.
                              if(driverAcum.getShiftStartTimestamp() == event.getTimestamp())
                              {
                                  
                              }
                              else
                              {
                                  driverAcum.setSbSplitTimestamp(event.getTimestamp());
                                  driverAcum.setSbSplitDuration(event.getDurationTime());
                              }
                          }
                      }
                  }
                		  
				  break;
			  // dutyStatus: ON, YM, PS
			  case "ON":
			  case "YM":
			  case "PS":
			  {
				  // Exempt time from GetAmountExemption is subtracted and floored at 0, so an
				  // exemption longer than the interval adds nothing.
				  double onDutyDuration = Math.max(0, duration - EventBL.GetAmountExemption(previousEvent, event, driver));
				  // offAcumUSA is set to 0, so any off-duty run toward a reset starts over after
				  // on-duty time.
				  UpdateAcum(event, previousEvent.getOnAcum() + onDutyDuration, previousEvent.getdAcum(), 0, 0.0, onDutyDuration, 0.0, 0.0);
				 
                                    driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + onDutyDuration);
					driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + onDutyDuration);
				  break;
			  }
			  // dutyStatus: D
			  case "D":

			    // If we are driving and it is Automatic Driving and MarkerToDrive, do not affect Acums.
			    if ((EventBL.isEventDrivingAutomatic(previousEvent)) && (previousEvent.getClientData1() == 1))
			    {
					// Automatic driving marked by clientData1 == 1 carries the totals forward
					// unchanged and adds nothing to driverAcum, yet it still zeroes offAcumUSA.
					UpdateAcum(event, previousEvent.getOnAcum(), previousEvent.getdAcum(), 0, 0.0, 0.0, 0.0, 0.0);
			    }
			    // If we are driving and it is manual update acums
			    else
			    {
					double drivingDuration = Math.max(0, duration - EventBL.GetAmountExemption(previousEvent, event, driver));

					// Driving counts toward both the on-duty and driving totals, on the event and
					// on driverAcum.
					UpdateAcum(event, previousEvent.getOnAcum() + drivingDuration, previousEvent.getdAcum() + drivingDuration, 0, 0.0, drivingDuration, 0.0, 0.0);
					
					driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + drivingDuration);
					driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() + drivingDuration);
					driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + drivingDuration);
				  	// Checks the limits after adding the driving interval that just ended.
				  	checkViolations(event, previousEvent, driverAcum, driver, violations);
			    }
			    break;
			  // Any other status leaves the event's totals at zero, including onAcum and dAcum,
			  // which the next event then builds on.
			  default:
			    break;
			}
			
			// Entering driving is checked too, so a limit already exceeded by on-duty time is
			// reported at the start of driving. When both sides are D, the flags set by the first
			// call stop a second report of the same kind.
			if(EventBL.GetNewDutyStatus(event).equals("D"))
			{
				checkViolations(event, previousEvent, driverAcum, driver, violations);
			}
		}
		}
		catch (Exception ex) {
		}
	}

}
