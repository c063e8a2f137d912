/*
 * Projects the next hours-of-service limit for the passenger rule set, and yields nothing while
 * the last status is OFF, PU or SB. Both entry points build the same three candidates from the
 * DriverAcum totals: the shift on-duty limit against dailyHours, the shift driving limit (only
 * while in D) and the cycle on-duty limit. Each is shifted by togglingRS hours and dropped unless
 * it lies after now. getNextViolation keeps the earliest of them; getNextViolations returns all
 * that remain.
 */
package bussinessLogic.violations;

import apollo.hos.R;

import bussinessLogic.EventBL;
import bussinessLogic.rulesets.EventManagerUtil;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Violation;
import modelClasses.event.Event;

import utils.MyApplication;

public class PassengerViolationManager implements ViolationManager {	

	public PassengerViolationManager() {}

	@Override
	public Violation getNextViolation(Driver driver, Event lastEvent,
			DriverAcum acum, int hoursRequired, int drivingHoursRequired,
			int dailyHours, int cycleHours, int hoursRequiredLonghaul,
			int cycleHoursLonghaul, double togglingRS) {

		String newDutyStatus = EventBL.GetNewDutyStatus(lastEvent);
		// Epoch seconds, shared by all three builders.
		long currentTimestamp = (System.currentTimeMillis() / 1000);

		double differenceInHours = (double) (currentTimestamp - lastEvent.getTimestamp()) / 3600;

		boolean offDuty = newDutyStatus.equals("OFF") || newDutyStatus.equals("PU") || newDutyStatus.equals("SB");
		// Off duty yields no projection at all; this manager builds no reset notices.
		if (offDuty) {
			return null;
		}

		// The shift limit here is dailyHours; hoursRequired only selects the violation code.
		Violation fVio = buildNextShiftOnDutyViolation(lastEvent, acum, currentTimestamp, dailyHours, hoursRequired, togglingRS);

		if (newDutyStatus.equals("D")) {
			Violation nextShiftDrivingViolation = buildNextShiftDrivingViolation(acum, newDutyStatus, differenceInHours, currentTimestamp, drivingHoursRequired, hoursRequired, togglingRS);
			if (nextShiftDrivingViolation != null) {
				// The strict less-than keeps the shift violation on a tie.
				if (fVio == null || (nextShiftDrivingViolation
								.getViolationTimestamp() < fVio.getViolationTimestamp())) {    /*fVio could be null if the nextShiftViolation was null*/
					fVio = nextShiftDrivingViolation;
				}
			}
		}	

		Violation nextCycleViolation = buildNextOnDutyCycleViolation(acum, lastEvent.getTimestamp(), currentTimestamp, cycleHours, hoursRequired, togglingRS);

		if (nextCycleViolation != null
				&& (fVio == null || nextCycleViolation.getViolationTimestamp() < fVio.getViolationTimestamp())) {
			fVio = nextCycleViolation;
		}
		return fVio;
	}



	@Override
	public List<Violation> getNextViolations(Driver driver, Event lastEvent,
			DriverAcum acum, int hoursRequired, int drivingHoursRequired,
			int dailyHours, int cycleHours, int hoursRequiredLonghaul,
			int cycleHoursLonghaul, double togglingRS ) {

		List<Violation> violations = new ArrayList<>();
		String newDutyStatus = EventBL.GetNewDutyStatus(lastEvent);
		long currentTimestamp = (System.currentTimeMillis() / 1000);

		double differenceInHours = (double) (currentTimestamp - lastEvent
				.getTimestamp()) / 3600;

		boolean offDuty = newDutyStatus.equals("OFF") || newDutyStatus.equals("PU") || newDutyStatus.equals("SB");
		// Returns an empty list, not null, when off duty.
		if (offDuty) {
			return violations;
		}

		Violation nVio = buildNextShiftOnDutyViolation(lastEvent, acum,
				currentTimestamp, dailyHours, hoursRequired, togglingRS);
		if (nVio != null) {
			violations.add(nVio);
		}

		if (newDutyStatus.equals("D")) {
			Violation onDrivingViolation = buildNextShiftDrivingViolation(
					acum, newDutyStatus, differenceInHours, currentTimestamp,
					drivingHoursRequired, hoursRequired, togglingRS);
			if (onDrivingViolation != null) {
				violations.add(onDrivingViolation);
			}
		}

		Violation onDutyCycleViolation = buildNextOnDutyCycleViolation(acum,
				lastEvent.getTimestamp(), currentTimestamp,
				cycleHours, hoursRequired, togglingRS);
		if (onDutyCycleViolation != null) {
			violations.add(onDutyCycleViolation);
		}

		return violations;
	}

	/**
	 * The last event time plus (shiftHours minus onShiftAcum) hours plus togglingRS, with no split
	 * or off-duty credit. For example, 15 and 11 give the last event plus 4 h.
	 */
	private Violation buildNextShiftOnDutyViolation(Event lastEvent,
			DriverAcum acum, long currentTimestamp, int shiftHours, int hoursRequired, double togglingRS) {

		long onDutyViolationTimestamp = lastEvent.getTimestamp() + (long) ((shiftHours - acum.getOnShiftAcum()) * 3600) + (long) (togglingRS * 3600);

		if (onDutyViolationTimestamp > currentTimestamp) {
			int violationCode = EventManagerUtil.getOnDutyShiftViolationCode(hoursRequired);
			String message = MyApplication.GetAppContext().getString(R.string.hours_onDuty, shiftHours);

			return new Violation(acum.getHosDriverId(),
					onDutyViolationTimestamp,
					onDutyViolationTimestamp,
					violationCode,
					message);
		}

		return null;
	}

	/**
	 * Equivalent to the last event plus (drivingHoursRequired minus drvShiftAcum) hours plus
	 * togglingRS. For example, a 10 h limit, 7 h accumulated and 1 h since the last event give now
	 * plus 2 h.
	 */
	private Violation buildNextShiftDrivingViolation(DriverAcum acum,
			String newDutyStatus, double differenceInHours,
			long currentTimestamp, int drivingHoursRequired, int hoursRequired, double togglingRS) {

		long onDrivingViolationTimestamp = (long) ((drivingHoursRequired - acum.getDrvShiftAcum() - differenceInHours) * 3600) + currentTimestamp + (long) (togglingRS * 3600);
		if (onDrivingViolationTimestamp > currentTimestamp) {
			int violationCode = EventManagerUtil.getDrivingShiftViolationCode(hoursRequired);
			String message = MyApplication.GetAppContext().getString(R.string.hours_driving, drivingHoursRequired);

			return new Violation(acum.getHosDriverId(),
					onDrivingViolationTimestamp,
					onDrivingViolationTimestamp,
					violationCode,
					message);
		}

		return null;
	}

	/**
	 * For example, cycleHours 60 with onCycleAcum 58.5 gives the last event plus 5400 seconds.
	 */
	private Violation buildNextOnDutyCycleViolation(DriverAcum acum,
			long lastEventTimestamp,
			long currentTimestamp, int cycleHours, int hoursRequired, double togglingRS) {

		long onDutyCycleViolationTimestamp = (long) ((cycleHours - acum.getOnCycleAcum()) * 3600) + lastEventTimestamp + (long) (togglingRS * 3600);
		if (onDutyCycleViolationTimestamp > currentTimestamp) {
			int violationCode = EventManagerUtil.getOnDutyCycleViolationCode(hoursRequired);
			String message = MyApplication.GetAppContext().getString(R.string.hours_cycle_onDuty, cycleHours);

			return new Violation(acum.getHosDriverId(),
					onDutyCycleViolationTimestamp,
					onDutyCycleViolationTimestamp,
					violationCode,
					message);			
		}

		return null;
	}

}
