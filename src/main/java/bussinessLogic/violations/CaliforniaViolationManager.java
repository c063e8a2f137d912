/*
 * Predicts the next hours-of-service limit for a driver from the latest duty event and accumulated
 * totals, using a break-timer check alongside shift and cycle limits. Both public methods read now
 * from the system clock in epoch seconds and work out whether off-duty time since the event
 * reaches the shift or cycle reset hours. They then call the private builders that still apply;
 * each returns a Violation with a deadline after now, or null. getNextViolation keeps the earliest
 * candidate, and getNextViolations returns all of them in build order. Neither method adds
 * home-base or cycle-reset candidates.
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

public class CaliforniaViolationManager implements ViolationManager {

	/**
	 * Finds when driving since the last break uses up the break allowance. Driving since the break
	 * is the event's dAcum minus the dAcum of the event stored at the last-break timestamp. The
	 * deadline is now plus the break hours minus that driving minus the hours elapsed since the
	 * event. Example: 8 break hours, 5 driven and 1 elapsed give now + 7200. The code is fixed at
	 * 4, and the result is null if no event exists at that timestamp.
	 */
	private Violation buildNextBreakViolation(Event currentEvent, DriverAcum currentAcum, String newDriverStatus, double offDutyHours, long newTimestamp, int ruleSetID, double adjustExtraHours) {
		long violationTimestamp;
		Event lastBreakEvent = EventBL.GetEvent(currentEvent.getHosDriverId(), currentAcum.getLastBreakTimestamp());
		if (lastBreakEvent != null) {
			violationTimestamp = (long) (newTimestamp + (EventManagerUtil.GetShiftBreakHoursAmount(ruleSetID) - (currentEvent.getdAcum() - lastBreakEvent.getdAcum()) - offDutyHours) * 3600.0) + (long) (adjustExtraHours * 3600.0);
			if (violationTimestamp > newTimestamp) { // The violation is in the future
				String description = MyApplication.GetAppContext().getString(R.string.break_minutes);
				return new Violation(currentAcum.getHosDriverId(), violationTimestamp, violationTimestamp, 4, description);
			}
		}
		return null;
	}
	
	/**
	 * The deadline is anchored at the event timestamp passed in and compared with now. Example:
	 * maxHours 60 and onCycleAcum 58 give event + 7200.
	 */
	private Violation buildNextOnDutyCycleViolation(DriverAcum currentAcum, String newDriverStatus, long currentTimestamp, long newTimestamp, int maxHours, int ruleSetID, double adjustExtraHours) {
		long violationTimestamp;
		violationTimestamp = (long) ((maxHours - currentAcum.getOnCycleAcum()) * 3600.0) + currentTimestamp + (long) (adjustExtraHours * 3600.0);
		if (violationTimestamp > newTimestamp) { // The violation is in the future
			int violationCode = EventManagerUtil.getOnDutyCycleViolationCode(ruleSetID);
			String description = MyApplication.GetAppContext().getString(R.string.hours_cycle_onDuty, maxHours);
			return new Violation(currentAcum.getHosDriverId(), violationTimestamp, violationTimestamp, violationCode, description);
		}
		
		return null;
	}
	
	/**
	 * The deadline is anchored at now, and the hours elapsed since the event are subtracted.
	 * Example: max 11, drvShiftAcum 9 and 0.5 elapsed give now + 5400.
	 */
	private Violation buildNextShiftDrivingViolation(DriverAcum currentAcum, String newDriverStatus, double offDutyHoursAmount, long newTimestamp, int maxHours, int ruleSetID, double adjustExtraHours) {
		long violationTimestamp;
		violationTimestamp = (long) ((maxHours - currentAcum.getDrvShiftAcum() - offDutyHoursAmount) * 3600.0) + newTimestamp + (long) (adjustExtraHours * 3600.0);
		if (violationTimestamp > newTimestamp) { // The violation is in the future
			int violationCode = EventManagerUtil.getDrivingShiftViolationCode(ruleSetID);
			String description = MyApplication.GetAppContext().getString(R.string.hours_driving, maxHours);
			return new Violation(currentAcum.getHosDriverId(), violationTimestamp, violationTimestamp, violationCode, description);
		}
		
		return null;
	}
	
	/**
	 * Finds the on-duty shift deadline from the event timestamp. For rest-type statuses it extends
	 * the deadline by the elapsed hours and subtracts on-duty time covered by a qualifying split,
	 * as worked through below.
	 */
	private  Violation buildNextShiftOnDutyViolation(Event currentEvent, DriverAcum currentAcum, long newTimestamp, int maxHours, int ruleSetID, double adjustExtraHours) {
		long violationTimestamp;
		int violationCode;
		double offDutyHours = ((double) newTimestamp - (double) currentEvent.getTimestamp()) / 3600.0;
		boolean verifySplitForAsphalt = Utils.isUSA(ruleSetID) || Utils.isFlorida(ruleSetID) || Utils.isMichigan(ruleSetID) || Utils.isAlaska(ruleSetID) || Utils.isCalifornia(ruleSetID) || Utils.isAsphalt(ruleSetID) || Utils.isOversized(ruleSetID);
		String newDutyStatus = currentEvent.getNewDriverStatus();
		boolean onSB_PU_Status = "SB".equals(newDutyStatus) || "OFF".equals(newDutyStatus) || "PU".equals(newDutyStatus) || "ON-WT".equals(newDutyStatus);
		double extraHours = 0;
		double tempOnAcum = 0;
		if(verifySplitForAsphalt && onSB_PU_Status){
			double offDuty = 0;
			if (newDutyStatus.equals("OFF") || newDutyStatus.equals("PU") || newDutyStatus.equals("SB")) {
				// Combined off time; for example, 1 elapsed + 1.5 prior = 2.5, which enters the
				// 2-hour split branch.
				offDuty = offDutyHours + EventManagerUtil.getOffDutyDuration(ruleSetID, currentEvent);
			}
			Event stillExistSplit = null;
			// The SB path needs at least 7 elapsed hours and offSplit equal to 1 before the events
			// since shift start are searched for a split.
			if ("SB".equals(newDutyStatus) && offDutyHours >= 7 && currentAcum.getOffSplit() == 1) {
				List<Event> events = EventBL.GetEventsByTimestamps(currentEvent.getHosDriverId(), currentAcum.getShiftStartTimestamp(), newTimestamp);
				if(events.size() > 0) {
					stillExistSplit = SplitManagerBL.checkOffTimeEventForSplit(currentAcum.getShiftStartTimestamp(), offDutyHours, events);
					if (stillExistSplit != null && stillExistSplit.getTimestamp() == currentEvent.getTimestamp()) //Verify if the split isn't the same current event
						stillExistSplit = null;
					if (stillExistSplit != null) {
						if (stillExistSplit.getTimestamp() > currentAcum.getShiftStartTimestamp()) {
							tempOnAcum = stillExistSplit.getOnAcum() + currentEvent.getOffAcumUSA();
						} else {
							tempOnAcum = currentEvent.getOffAcumUSA();
						}
						extraHours += offDutyHours;
					}
				}
			} else if (offDuty >= 2) {
				// When the event's offAcumUSA is 2 or more, nothing is subtracted (tempOnAcum
				// stays 0), but the elapsed hours are still added.
				stillExistSplit = EventManagerUtil.VerifyExistSplit(currentEvent, currentAcum, offDuty);
				if (stillExistSplit != null) {
					if (currentEvent.getOffAcumUSA() < 2) {
						if (stillExistSplit.getTimestamp() > currentAcum.getShiftStartTimestamp()) {
							tempOnAcum = stillExistSplit.getOnAcum() + currentEvent.getOffAcumUSA();
						} else {
							tempOnAcum = currentEvent.getOffAcumUSA();
						}
					} else {
						tempOnAcum = 0;
					}
					extraHours += offDutyHours;
				}
			}
			if(stillExistSplit == null){ //For OFF_ON-WT-PU-SB
				if(("SB".equals(currentEvent.getNewDriverStatus()) && offDutyHours >= 7) || "PU".equals(currentEvent.getNewDriverStatus())){
					extraHours += offDutyHours;
				}
			}
		}

		// Example: maxHours 16, onShiftAcum 12, tempOnAcum 0 and extraHours 2.5 give (16 - 12) +
		// 2.5 = 6.5 hours. The deadline is then event + 23400.
		violationTimestamp = currentEvent.getTimestamp() + (long) (((maxHours - (currentAcum.getOnShiftAcum() - tempOnAcum)) + extraHours) * 3600.0) + (long) (adjustExtraHours * 3600.0);
		if (violationTimestamp > newTimestamp) { // The violation is in the future
			violationCode = EventManagerUtil.getOnDutyShiftViolationCode(ruleSetID);
			String description = MyApplication.GetAppContext().getString(R.string.hours_onDuty, maxHours);
			return new Violation(currentAcum.getHosDriverId(), violationTimestamp, violationTimestamp, violationCode, description);
		}
		return null;
	}
	
	
	/**
	 * Candidates are built in this order: break, on-duty shift, driving, then cycle. A later
	 * candidate replaces the current one only when strictly earlier, so ties keep the first found.
	 * Unlike the other manager, the on-duty limit comes from the onDutyLimitAmount argument.
	 */
	@Override
	public Violation getNextViolation(Driver currentDriver, Event newEvent, DriverAcum currentAcum, int ruleSetID, int drivingLimitAmount, int onDutyLimitAmount, int cycleOnDutyLimitAmount, int cycleUSADays, int shiftUSAHours, double adjustExtraHours) {
		String newDutyStatus = EventBL.GetNewDutyStatus(newEvent);
		long newTimestamp = System.currentTimeMillis() / 1000; // Current time
		double offDutyHours = ((double) newTimestamp - (double) newEvent.getTimestamp()) / 3600.0;
		boolean resetShift = false;
		boolean resetCycle = false;
		boolean isOff_PU_SB = newDutyStatus.equals("OFF") || newDutyStatus.equals("PU") || newDutyStatus.equals("SB");
		// Only OFF, PU and SB count toward a reset. Example: 12 elapsed plus 0 prior against a
		// 10-hour shift reset skips every shift candidate.
		if (isOff_PU_SB) {
			int shiftResetHours = EventManagerUtil.getShiftResetHours(ruleSetID);
			int cycleResetHours = EventManagerUtil.getCycleResetHours(ruleSetID,currentAcum);
			double timeResetShift = offDutyHours + EventManagerUtil.getOffDutyDuration(ruleSetID,newEvent);
			resetShift = timeResetShift >= shiftResetHours; //Check reset shift
			resetCycle = timeResetShift >= cycleResetHours;  //Check reset cycle
		}
		
		Violation nextDrivingShiftViolation = null;
		if (!resetShift) {
			// The break deadline is only checked while the status is D.
			if (newDutyStatus.equals("D")) {
				Violation nextBreakViolation = buildNextBreakViolation(newEvent, currentAcum, newDutyStatus, offDutyHours, newTimestamp, ruleSetID, adjustExtraHours);
				if (nextBreakViolation != null) {
					nextDrivingShiftViolation = nextBreakViolation;
				}
			}
			Violation nextShiftOnDutyViolation = buildNextShiftOnDutyViolation(newEvent, currentAcum, newTimestamp, onDutyLimitAmount, ruleSetID, adjustExtraHours);
			if (nextShiftOnDutyViolation != null) {
				if (nextDrivingShiftViolation == null) {
					nextDrivingShiftViolation = nextShiftOnDutyViolation;
				} else if (nextShiftOnDutyViolation.getViolationTimestamp() < nextDrivingShiftViolation.getViolationTimestamp()) {
					nextDrivingShiftViolation = nextShiftOnDutyViolation;
				}
			}
			
			if (newDutyStatus.equals("D")) {
				Violation nextShiftDrivingViolation = buildNextShiftDrivingViolation(currentAcum, newDutyStatus, offDutyHours, newTimestamp, drivingLimitAmount, ruleSetID, adjustExtraHours);
				if (nextShiftDrivingViolation != null) {
					if (nextDrivingShiftViolation == null) {
						nextDrivingShiftViolation = nextShiftDrivingViolation;
					} else if (nextShiftDrivingViolation.getViolationTimestamp() < nextDrivingShiftViolation.getViolationTimestamp()) {
						nextDrivingShiftViolation = nextShiftDrivingViolation;
					}
				}
			}
		}

		Violation nextOnDutyCycleViolation = null;
		// An OFF, PU or SB status suppresses the cycle candidate even without a cycle reset.
		if(!resetCycle && !isOff_PU_SB) {
			nextOnDutyCycleViolation = buildNextOnDutyCycleViolation(currentAcum, newDutyStatus, newEvent.getTimestamp(), newTimestamp, cycleOnDutyLimitAmount, ruleSetID, adjustExtraHours);
			if (nextOnDutyCycleViolation != null) {
				if(nextDrivingShiftViolation == null) {
					nextDrivingShiftViolation = nextOnDutyCycleViolation;
				} else if(nextOnDutyCycleViolation.getViolationTimestamp() < nextDrivingShiftViolation.getViolationTimestamp()) {
					nextDrivingShiftViolation = nextOnDutyCycleViolation;
				}
			}
		}
		
		return nextDrivingShiftViolation;
	}

	/**
	 * Uses the same reset rules and adds each non-null candidate in the order break, on-duty
	 * shift, driving, then cycle. The list is unsorted and empty when nothing is pending.
	 */
	@Override
	public List<Violation> getNextViolations(Driver currentDriver, Event newEvent, DriverAcum currentAcum, int ruleSetID, int drivingLimitAmount, int onDutyLimitAmount, int cycleOnDutyLimitAmount, int cycleUSADays, int shiftUSAHours, double adjustExtraHours) {
		List<Violation> resultViolationCollection = new ArrayList<Violation>();
		String newDutyStatus = EventBL.GetNewDutyStatus(newEvent);
		long newTimestamp = System.currentTimeMillis() / 1000; // Current time
		double offDutyHours = ((double) newTimestamp - (double) newEvent.getTimestamp()) / 3600.0;
		boolean resetShift = false;
		boolean resetCycle = false;
		boolean isOff_PU_SB = newDutyStatus.equals("OFF") || newDutyStatus.equals("PU") || newDutyStatus.equals("SB");
		if (isOff_PU_SB) {
			int shiftResetHours = EventManagerUtil.getShiftResetHours(ruleSetID);
			int cycleResetHours = EventManagerUtil.getCycleResetHours(ruleSetID,currentAcum);
			double timeResetShift = offDutyHours + EventManagerUtil.getOffDutyDuration(ruleSetID,newEvent);
			resetShift = timeResetShift >= shiftResetHours; //Check reset shift
			resetCycle = timeResetShift >= cycleResetHours;  //Check reset cycle
		}

		if (!resetShift) {
			if (newDutyStatus.equals("D")) {
				Violation nextBreakViolation = buildNextBreakViolation(newEvent, currentAcum, newDutyStatus, offDutyHours, newTimestamp, ruleSetID, adjustExtraHours);
				if (nextBreakViolation != null) {
					resultViolationCollection.add(nextBreakViolation);
				}
			}
			Violation nextShiftOnDutyViolation = buildNextShiftOnDutyViolation(newEvent, currentAcum, newTimestamp, onDutyLimitAmount, ruleSetID, adjustExtraHours);
			if (nextShiftOnDutyViolation != null) {
				resultViolationCollection.add(nextShiftOnDutyViolation);
			}
			
			if (newDutyStatus.equals("D")) {
				Violation nextShiftDrivingViolation = buildNextShiftDrivingViolation(currentAcum, newDutyStatus, offDutyHours, newTimestamp, drivingLimitAmount, ruleSetID, adjustExtraHours);
				if (nextShiftDrivingViolation != null) {
					resultViolationCollection.add(nextShiftDrivingViolation);
				}
			}
		}

		if (!resetCycle  && !isOff_PU_SB) {
			Violation nextOnDutyCycleViolation = buildNextOnDutyCycleViolation(currentAcum, newDutyStatus, newEvent.getTimestamp(), newTimestamp, cycleOnDutyLimitAmount, ruleSetID, adjustExtraHours);
			if (nextOnDutyCycleViolation != null) {
				resultViolationCollection.add(nextOnDutyCycleViolation);
			}
		}

		return resultViolationCollection;
	}

}
