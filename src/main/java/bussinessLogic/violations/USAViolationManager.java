/*
 * Predicts when a driver will next exceed a US hours-of-service limit, working from the last duty
 * event, the driver's running totals and the current time in epoch seconds. The two public methods
 * first check whether the off-duty stretch in progress already resets the shift or the cycle. They
 * then ask the private builders for break, on-duty shift, driving shift and on-duty cycle
 * deadlines. Each builder turns the hours left into seconds, pushes the deadline out by the
 * vacation hours, and returns null when the deadline is not after now. getNextViolation keeps only
 * the earliest deadline, while getNextViolations returns every deadline that was built.
 */
package bussinessLogic.violations;

import apollo.hos.R;

import bussinessLogic.EventBL;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.split.SplitManagerBL;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Violation;
import modelClasses.event.Event;

import utils.MyApplication;
import utils.Utils;

/**
 * Holds no fields, so ViolationFactory can map many ruleset ids to instances of this class without
 * any state being shared between calls.
 */
public class USAViolationManager implements ViolationManager{
	
	/*
     * Private methods region
     */

	private Violation buildNextBreakViolation(Event last_event, DriverAcum driverAcum, String status,
			double timeInCurrentEvent, long now, int ruleset, double vacationHours)
	{
		// Calculates next break violation

		Event breakStartEvent = EventBL.GetEvent(last_event.getHosDriverId(), driverAcum.getLastBreakTimestamp());
		// The break clock starts at the event recorded at the driver's last break timestamp, and
		// with no such event no break deadline can be computed.
		if (breakStartEvent == null)
			return null;

		double breakHoursAmount = EventManagerUtil.GetShiftBreakHoursAmount(ruleset);
		// Hours left are the ruleset's break hours minus the driving accumulated since the break
		// event (the difference of the two dAcum values) and the time already spent in the current
		// event. For example, with 8 break hours, 5 driven since the break and 1.5 into this
		// event, 1.5 hours remain, giving now + 5400 s plus vacation seconds.
		long timeForNextViolation = (long)(now + (breakHoursAmount - (last_event.getdAcum() - breakStartEvent.getdAcum()) - timeInCurrentEvent)*3600.0 + (vacationHours*3600.0));

		if (timeForNextViolation > now)
		{
			String violationText = MyApplication.GetAppContext().getString(R.string.break_minutes);
			// The start and end timestamps are both set to the predicted instant.
			return new Violation(driverAcum.getHosDriverId(), timeForNextViolation, timeForNextViolation, 4, violationText);
		}

		return null;
	}

	private Violation buildNextOnDutyCycleViolation(DriverAcum driverAcum, String status, long last_event_timestamp,
			long now, int limit, int ruleset, double vacationHours)
	{
		// Calculates next on-duty cycle violation

		long timeForNextViolation = (long)((limit-driverAcum.getOnCycleAcum())*3600.0) + last_event_timestamp + (long)(vacationHours*3600.0);

		// Unlike the shift builders, the deadline is counted from the last event's start and not
		// from now. For example, a limit of 70 with 65 cycle hours accumulated gives the event
		// timestamp + 18000 s.
		if (timeForNextViolation > now)
		{
			int violationCode = EventManagerUtil.getOnDutyCycleViolationCode(ruleset);

			String violationText = MyApplication.GetAppContext().getString(R.string.hours_cycle_onDuty, limit);
			return new Violation(driverAcum.getHosDriverId(), timeForNextViolation, timeForNextViolation, violationCode, violationText);
		}

		return null;
	}

	private Violation buildNextShiftDrivingViolation(DriverAcum driverAcum, String status, double timeInCurrentEvent,
			long now, int limit, int ruleset, double vacationHours)
	{
		// Calculates next shift driving violation

		long timeForNextViolation = (long)((limit-driverAcum.getDrvShiftAcum()-timeInCurrentEvent)*3600.0) + now + (long)(vacationHours*3600.0);

		// For example, a limit of 11 with 9 driving hours in the shift and 0.5 hours into the
		// current event leaves 1.5 hours, giving now + 5400 s. A deadline that is already past
		// yields null.
		if (timeForNextViolation > now)
		{
			int violationCode = EventManagerUtil.getDrivingShiftViolationCode(ruleset);

			String violationText = MyApplication.GetAppContext().getString(R.string.hours_driving, limit);
			return new Violation(driverAcum.getHosDriverId(), timeForNextViolation, timeForNextViolation, violationCode, violationText);
		}

		return null;
	}

	private Violation buildNextShiftOnDutyViolation(Event last_event, DriverAcum driverAcum, long now,
			int limit, int ruleset, double vacationHours)
	{
		// Calculates next shift on-duty violation

		double timeInCurrentEvent = ((double)(now - last_event.getTimestamp()) / 3600.0);
		// Only these rulesets let rest in progress extend the on-duty shift window. All others use
		// just the limit minus the shift's on-duty total.
		boolean canReset = Utils.isUSA(ruleset) || Utils.isUS7DaysSalesPerson(ruleset) ||
				Utils.isUS8DaysSalesPerson(ruleset) || Utils.isFlorida(ruleset) ||
				Utils.isWisconsin(ruleset) || Utils.isMaryland7DaysPropertyCarrying(ruleset) ||
				Utils.isMaryland8DaysPropertyCarrying(ruleset) || Utils.isAlaska(ruleset) ||
				Utils.isAlaska7DaysOilfield(ruleset) || Utils.isCalifornia(ruleset) ||
				Utils.isAsphalt(ruleset) || Utils.isOversized(ruleset) ||
				Utils.isMichigan(ruleset) ;

		// Hours taken off the shift's on-duty total when a split rest pairing is found.
		double adjustment = 0;
		// Off-duty time added to the limit before the violation is reached
		double offTimeToAdd = 0;

		if (canReset)
		{
			String status = last_event.getNewDriverStatus();

			if ("SB".equals(status) || "OFF".equals(status) || "PU".equals(status) || "ON-WT".equals(status))
			{
				double newOffAcum = 0;
				// ON-WT leaves newOffAcum at 0, so it can never reach the 2-hour split check
				// below.
				if (status.equals("OFF") || status.equals("PU") || status.equals("SB"))
				{
					newOffAcum = EventManagerUtil.getOffDutyDuration(ruleset, last_event) + timeInCurrentEvent;
				}

				boolean isEventSB = "SB".equals(status);
				Event splitEvent = null;

				// A sleeper stretch of at least 7 hours with the driver's offSplit flag at 1
				// searches the shift's events for an earlier rest to pair with.
				if (isEventSB && timeInCurrentEvent >= 7 && driverAcum.getOffSplit()==1)
				{
					long newTimestamp = driverAcum.getShiftStartTimestamp();

					// Search for SB in shift
					List<Event> eventsOnCycle = EventBL.GetEventsByTimestamps(last_event.getHosDriverId(), newTimestamp, now);
					if (eventsOnCycle.size() > 0)
					{
						splitEvent = SplitManagerBL.checkOffTimeEventForSplit(driverAcum.getShiftStartTimestamp(), timeInCurrentEvent, eventsOnCycle);
						// A match on the current event itself is dropped, because the pairing
						// needs a separate rest period.
						if (splitEvent != null && splitEvent.getTimestamp() == last_event.getTimestamp())
							splitEvent = null;
						if (splitEvent != null)
						{
							// When the paired rest falls after shift start, its onAcum is removed
							// along with the event's off total. Otherwise only the off total is
							// removed.
							adjustment = splitEvent.getTimestamp() > driverAcum.getShiftStartTimestamp()? (splitEvent.getOnAcum() + last_event.getOffAcumUSA()) : last_event.getOffAcumUSA();
							offTimeToAdd = timeInCurrentEvent;
						}
					}
				}
				else if (newOffAcum >= 2)
				{
					// Otherwise, with at least 2 combined off hours, EventManagerUtil decides
					// whether a split exists.
					splitEvent = EventManagerUtil.VerifyExistSplit(last_event, driverAcum, newOffAcum);
					if (splitEvent != null)
					{
						// Adjust only when the event has less than 2 off-duty hours accumulated
						if (last_event.getOffAcumUSA() < 2)
							adjustment = splitEvent.getTimestamp() > driverAcum.getShiftStartTimestamp()?
									(splitEvent.getOnAcum() + last_event.getOffAcumUSA()) : last_event.getOffAcumUSA();

						offTimeToAdd = timeInCurrentEvent;
					}
				}

				// With no split, a sleeper stretch of 7 or more hours, or any PU time, still
				// pushes the deadline out by the time in the current event.
				if (splitEvent == null && (("SB".equals(last_event.getNewDriverStatus()) &&
						timeInCurrentEvent >= 7) || "PU".equals(last_event.getNewDriverStatus())))
				{
					offTimeToAdd+=timeInCurrentEvent;
				}
			}
		}

		double onAcum = driverAcum.getOnShiftAcum() - adjustment;
		// Anchored at the event's start. For example, a limit of 14 with an on-duty total of 10,
		// no adjustment and 8 hours of sleeper time in progress gives the event timestamp + 12
		// hours.
		long timeForNextViolation = last_event.getTimestamp() + (long)((offTimeToAdd + (limit-onAcum))*3600.0) + (long)(vacationHours*3600.0);

		if (timeForNextViolation > now)
		{
			int violationCode = EventManagerUtil.getOnDutyShiftViolationCode(ruleset);

			String violationText = MyApplication.GetAppContext().getString(R.string.hours_onDuty, limit);
			return new Violation(driverAcum.getHosDriverId(), timeForNextViolation, timeForNextViolation, violationCode, violationText);
		}

		return null;
	}
	
	/*
     * public methods region
     */
	
	@Override
	public Violation getNextViolation(Driver driver, Event lastEvent, DriverAcum driverAcum, int rulesetId, 
			int drivingLimit, int maxOnDuty, int maxOnDutyInCycle, int excInDrivingSec, int excInOnDutySec,
			double totalVacationHours)
	{
		Violation nextViolation = null;
		
		String status = EventBL.GetNewDutyStatus(lastEvent);
		// Seconds, so subtracting an event timestamp and dividing by 3600 gives hours.
		long now = System.currentTimeMillis()/1000;
		double timeInCurrentEvent = ((double)(now - lastEvent.getTimestamp()) / 3600.0);

		boolean isShiftReset = false;
		boolean isCycleReset = false;
		// Only these rest statuses can reset the shift or the cycle. They also skip the cycle
		// prediction below.
		boolean isEventOnDuty = status.equals("OFF") || status.equals("PU") || status.equals("SB");

		if (isEventOnDuty)
		{
			int shiftResetLimit = EventManagerUtil.getShiftResetHours(rulesetId);
			int cycleResetLimit = EventManagerUtil.getCycleResetHours(rulesetId, driverAcum);

			// For example, with a shift reset of 10 hours, 4 prior off hours and 6.5 hours into
			// this event, 10.5 ≥ 10 resets the shift, so no shift deadlines are built.
			double offDuty = timeInCurrentEvent + EventManagerUtil.getOffDutyDuration(rulesetId, lastEvent);

			isShiftReset = offDuty >= shiftResetLimit;
			isCycleReset = offDuty >= cycleResetLimit;
		}

		// ******************************************
		// Calculate next time for possible violation
		// ******************************************

		if (!isShiftReset)
		{
			// Search nextViolation break violation

			// Rulesets 7 and 16 have no break violation
			if ((rulesetId != 7) && (rulesetId != 16))
			{
				// Break deadlines are only predicted while driving.
				if (status.equals("D"))
				{
					Violation breakViolation = buildNextBreakViolation(lastEvent, driverAcum, status,
							timeInCurrentEvent, now, rulesetId, totalVacationHours);

					if (breakViolation != null) {nextViolation = breakViolation;}
				}
			}

			// Search nextViolation on-duty shift violation

			Violation onDutyShiftViolation = buildNextShiftOnDutyViolation(lastEvent, driverAcum, now,
					maxOnDuty, rulesetId, totalVacationHours);

			// Keeps the earliest deadline. On a tie the earlier candidate stays, because the
			// comparison is strict.
			if (onDutyShiftViolation != null &&
					(nextViolation == null || onDutyShiftViolation.getViolationTimestamp() < nextViolation.getViolationTimestamp()))
			{
				nextViolation = onDutyShiftViolation;
			}

			if (status.equals("D"))
			{
				// ********************************************
				// Search nextViolation driving shift violation
				// ********************************************
				
				
			
					Violation drivingShiftViolation = buildNextShiftDrivingViolation(driverAcum, 
							status, timeInCurrentEvent, now, drivingLimit, rulesetId, totalVacationHours);
											
					if (drivingShiftViolation != null && 
							(nextViolation == null || drivingShiftViolation.getViolationTimestamp() < nextViolation.getViolationTimestamp()))
					{
						nextViolation = drivingShiftViolation;			
					}
				
				
			}
		}

		// Search nextViolation On-duty cycle violation
		if (!isCycleReset && !isEventOnDuty)
		{
			// Reached only for non-rest statuses, where no cycle reset can have been detected.
			Violation nextCycleViolation = buildNextOnDutyCycleViolation(driverAcum, status, lastEvent.getTimestamp(),
					now, maxOnDutyInCycle, rulesetId, totalVacationHours);

			if (nextCycleViolation != null &&
					(nextViolation == null || nextCycleViolation.getViolationTimestamp() < nextViolation.getViolationTimestamp()))
			{
				nextViolation = nextCycleViolation;
			}
		}


		// Null when no builder produced a deadline after now.
		return nextViolation;
	}
	
	@Override
	public List<Violation> getNextViolations(Driver driver, Event lastEvent, DriverAcum driverAcum, int rulesetId,
			int drivingLimit, int maxOnDuty, int maxOnDutyInCycle, int excInDrivingSec, int excInOnDutySec,
			double totalVacationHours) {
		// The gating matches getNextViolation. The list holds break, on-duty shift, driving shift
		// and cycle deadlines in that order, without sorting by time, and is empty when none
		// applies.
		List<Violation> nextViolations = new ArrayList<Violation>();

		String status = EventBL.GetNewDutyStatus(lastEvent);
		long now = System.currentTimeMillis()/1000;
		double timeInCurrentEvent = ((double)(now - lastEvent.getTimestamp()) / 3600.0);

		boolean isShiftReset = false;
		boolean isCycleReset = false;
		boolean isEventOnDuty = status.equals("OFF") || status.equals("PU") || status.equals("SB");

		if (isEventOnDuty)
		{
			int shiftResetLimit = EventManagerUtil.getShiftResetHours(rulesetId);
			int cycleResetLimit = EventManagerUtil.getCycleResetHours(rulesetId, driverAcum);

			double offDuty = timeInCurrentEvent + EventManagerUtil.getOffDutyDuration(rulesetId, lastEvent);

			isShiftReset = offDuty >= shiftResetLimit;
			isCycleReset = offDuty >= cycleResetLimit;
		}

		// ******************************************
		// Calculate next time for possible violation
		// ******************************************

		if (!isShiftReset)
		{
			// Search nextViolation break violation

			// Rulesets 7 and 16 have no break violation
			if ((rulesetId != 7) && (rulesetId != 16))
			{
				if (status.equals("D"))
				{
					Violation breakViolation = buildNextBreakViolation(lastEvent, driverAcum, status,
							timeInCurrentEvent, now, rulesetId, totalVacationHours);

					if (breakViolation != null) {nextViolations.add(breakViolation);}
				}
			}

			// Search nextViolation on-duty shift violation

			Violation onDutyShiftViolation = buildNextShiftOnDutyViolation(lastEvent, driverAcum, now,
					maxOnDuty, rulesetId, totalVacationHours);

			if (onDutyShiftViolation != null)
			{
				nextViolations.add(onDutyShiftViolation);
			}

			if (status.equals("D"))
			{
				// ********************************************
				// Search nextViolation driving shift violation
				// ********************************************



				Violation drivingShiftViolation = buildNextShiftDrivingViolation(driverAcum, 
						status, timeInCurrentEvent, now, drivingLimit, rulesetId, totalVacationHours);

				if (drivingShiftViolation != null)
				{
					nextViolations.add(drivingShiftViolation);
				}


			}
		}

		// Search nextViolation On-duty cycle violation
		if (!isCycleReset && !isEventOnDuty)
		{
			Violation nextCycleViolation = buildNextOnDutyCycleViolation(driverAcum, status, lastEvent.getTimestamp(),
					now, maxOnDutyInCycle, rulesetId, totalVacationHours);

			if (nextCycleViolation != null)
			{
				nextViolations.add(nextCycleViolation);

			}
		}

		return nextViolations;
	}

}
