/*
 * Predicts, for the Alaska rule set, the earliest upcoming hours-of-service violation from the
 * driver's newest duty-status event and accumulated totals. Three private builders each project
 * one limit (on-duty per shift, driving per shift, on-duty per cycle) into an absolute
 * epoch-seconds timestamp. Each builder returns null when the status is OFF, PU or SB or when the
 * projected moment is not in the future. Both public methods share the same gating: the current
 * rest can reset the shift or the cycle, and adverse conditions suppress the shift checks.
 * getNextViolation keeps the earliest candidate, while getNextViolations returns every candidate.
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

public class AlaskaViolationManager implements ViolationManager {

	/**
	 * Anchors on the event's own timestamp rather than on now, so the time spent since the event
	 * is already inside the projection and need not be subtracted. Example: violHrs 70 and
	 * onCycleAcum 68.5 leave 1.5 h, so the violation lands 5400 s after the event (plus the
	 * offset); if that instant is not after now, null is returned.
	 */
	private Violation buildNextOnDutyCycleViolation(DriverAcum driverAcum,
			String status, long alarmTimestamp, long now, int violHrs,
			int ruleSet, double expectedOffsetInSeconds) {

		if (!status.equals("OFF") && !status.equals("PU")
				&& !status.equals("SB")) {
			double nextViolation = violHrs - driverAcum.getOnCycleAcum(); // diff
																			// until
																			// max
			long remainingTime = (long) (nextViolation * 60 * 60);
			// The offset is multiplied by 3600 like the hour values, so a positive offset moves
			// the alarm later.
			long nextViolationTime = alarmTimestamp + remainingTime
					+ (long) (expectedOffsetInSeconds * 60 * 60);
			if (nextViolationTime > now) {
				int violationCode = EventManagerUtil
						.getOnDutyCycleViolationCode(ruleSet);
				String violationDesc = MyApplication.GetAppContext().getString(
						R.string.hours_cycle_onDuty, violHrs);

				return new Violation(driverAcum.getHosDriverId(),
						nextViolationTime, nextViolationTime, violationCode,
						violationDesc);
			}
		}
		return null;
	}

	/**
	 * Starts from now and subtracts the hours already elapsed in the current period, since
	 * drvShiftAcum covers time only up to the last event. Example: violHrs 15, drvShiftAcum 12 and
	 * lastPeriodInHours 1 leave 2 h, giving now + 7200 s.
	 */
	private Violation buildNextShiftDrivingViolation(DriverAcum driverAcum,
			String status, double lastPeriodInHours, long timestamp,
			int violHrs, int ruleSet, double expectedOffsetInSeconds) {

		if (!status.equals("OFF") && !status.equals("PU")
				&& !status.equals("SB")) {

			// lastPeriodInHours will change over time (the current time is going
			// further), so we need to calculate the alarm time now!
			double nextViolation = (violHrs - driverAcum.getDrvShiftAcum() - lastPeriodInHours); // diff
																								// until
																								// max
			long remainingTime = (long) (nextViolation * 60 * 60);
			long nextViolationTime = timestamp + remainingTime
					+ (long) (expectedOffsetInSeconds * 60 * 60);
			// With a zero offset, this requires a positive remaining driving time; a limit already
			// reached gives null.
			if (nextViolationTime > timestamp) {
				// violation before shift reset
				int violationCode = EventManagerUtil
						.getDrivingShiftViolationCode(ruleSet);
				String violationDesc = MyApplication.GetAppContext().getString(
						R.string.hours_driving, violHrs);

				return new Violation(driverAcum.getHosDriverId(),
						nextViolationTime, nextViolationTime, violationCode,
						violationDesc);
			}
		}
		return null;
	}

	/**
	 * Reads the status directly from the event and, like the cycle builder, projects from the
	 * event timestamp: violHrs minus onShiftAcum hours after the event. The result is kept only if
	 * it is still later than the passed-in now.
	 */
	private Violation buildNextShiftOnDutyViolation(Event event,
			DriverAcum driverAcum, long timestamp, int violHrs, int ruleSet,
			double expectedOffsetInSeconds) {

		String status = event.getNewDriverStatus();
		if (!status.equals("OFF") && !status.equals("PU")
				&& !status.equals("SB")) {
			double diff = ((violHrs - driverAcum.getOnShiftAcum()) * 60 * 60); // diff
																				// until
																				// max
			long nextViolationTime = event.getTimestamp() + (long) (diff)
					+ (long) (expectedOffsetInSeconds * 60 * 60);
			if (nextViolationTime > timestamp) {
				// violation before shift reset
				int violationCode = EventManagerUtil
						.getOnDutyShiftViolationCode(ruleSet);
				String violationDesc = MyApplication.GetAppContext().getString(
						R.string.hours_onDuty, violHrs);

				return new Violation(driverAcum.getHosDriverId(),
						nextViolationTime, nextViolationTime, violationCode,
						violationDesc);
			}
		}
		return null;
	}

	/**
	 * Returns the soonest of the applicable shift on-duty, shift driving and cycle violations, or
	 * null when none is pending.
	 */
	@Override
	public Violation getNextViolation(Driver driver, Event newDriverEvent,
			DriverAcum driverAcum, int ruleSet, int shiftHrs, int onDutyHrs,
			int cycleHrs, int deferralHrs, int waitingHrs,
			double expectedOffsetInSeconds) {
		Violation nextOnDutyCycleViolation = null;
		Violation nextShiftOnDutyViolation = null;
		Violation nextShiftDrivingViolation = null;
		Violation lowestViolation = null;

		String status = EventBL.GetNewDutyStatus(newDriverEvent);
		// Event timestamps are subtracted from this value and divided by 3600 to get hours, so
		// both are in epoch seconds.
		long time = System.currentTimeMillis() / 1000; // secs since epoch

		// Time passed since the last event timestamp till now
		double lastPeriodInHours = (double) (time - newDriverEvent
				.getTimestamp()) / 3600;

		boolean resetShift = false;
		boolean resetCycle = false;

		// Only a rest status can reset a limit. The off duration accumulated before this event,
		// plus the time elapsed in it, is compared with each reset threshold. Example: 6.5 h of
		// prior off time plus 2 h now makes 8.5 h, which resets the shift when the threshold is 8.
		if (status.equals("OFF") || status.equals("PU")
				|| status.equals("SB")) {
			// Shift:
			double shiftReset = EventManagerUtil.getShiftResetHours(ruleSet);
			// Cycle:
			double cycleReset = EventManagerUtil.getCycleResetHours(ruleSet,
					driverAcum);

			// consecutive off is shift reset
			double offDutyDuration = EventManagerUtil.getOffDutyDuration(
					ruleSet, newDriverEvent);
			resetShift = (lastPeriodInHours + offDutyDuration) >= shiftReset;

			// consecutive off is also checked against the cycle reset
			resetCycle = (lastPeriodInHours + offDutyDuration) >= cycleReset;

		}

		// Shift limits are skipped after a shift reset and whenever adverse conditions hold any
		// non-zero value.
		if (!resetShift && driver.getAdverseConditions() == 0) {
			nextShiftOnDutyViolation = buildNextShiftOnDutyViolation(
					newDriverEvent, driverAcum, time, onDutyHrs, ruleSet,
					expectedOffsetInSeconds);
			if (nextShiftOnDutyViolation != null) {
				lowestViolation = nextShiftOnDutyViolation;
			}

			// The driving limit is projected only while the driver is in status D.
			if (status.equals("D")) {
				nextShiftDrivingViolation = buildNextShiftDrivingViolation(
						driverAcum, status, lastPeriodInHours, time, shiftHrs,
						ruleSet, expectedOffsetInSeconds);

				// Strict less-than means a tie keeps the shift on-duty violation already chosen.
				if (nextShiftDrivingViolation != null
						&& (lowestViolation == null || nextShiftDrivingViolation
								.getViolationTimestamp() < lowestViolation
								.getViolationTimestamp())) {
					lowestViolation = nextShiftDrivingViolation;
				}
			}
		}
		// The cycle limit is checked independently of the shift reset and of adverse conditions.
		if (!resetCycle) {
			// verify if driver's not in OFF/PU/SB
			if (!status.equals("OFF")
					&& !status.equals("PU")
					&& !status.equals("SB")) {
				nextOnDutyCycleViolation = buildNextOnDutyCycleViolation(
						driverAcum, status, newDriverEvent.getTimestamp(),
						time, cycleHrs, ruleSet, expectedOffsetInSeconds);

				if (nextOnDutyCycleViolation != null
						&& (lowestViolation == null || nextOnDutyCycleViolation
								.getViolationTimestamp() < lowestViolation
								.getViolationTimestamp())) {
					lowestViolation = nextOnDutyCycleViolation;
				}
			}
		}

		return lowestViolation;
	}

	/**
	 * Applies the same gating as getNextViolation but collects every pending violation, in the
	 * order shift on-duty, shift driving, cycle. Returns an empty list, never null, when nothing
	 * is pending.
	 */
	@Override
	public List<Violation> getNextViolations(Driver driver,
			Event newDriverEvent, DriverAcum driverAcum, int ruleSet,
			int shiftHrs, int onDutyHrs, int cycleHrs, int deferralHrs,
			int waitingHrs, double expectedOffset) {

		List<Violation> nextViolations = new ArrayList<>();

		Violation nextOnDutyCycleViolation = null;
		Violation nextShiftOnDutyViolation = null;
		Violation nextShiftDrivingViolation = null;

		String status = EventBL.GetNewDutyStatus(newDriverEvent);
		long time = System.currentTimeMillis() / 1000; // secs since epoch

		// Time passed since the last event timestamp till now
		double lastPeriodInHours = (double) (time - newDriverEvent
				.getTimestamp()) / 3600;

		boolean resetShift = false;
		boolean resetCycle = false;

		if (status.equals("OFF") || status.equals("PU")
				|| status.equals("SB")) {
			// Shift:
			double shiftReset = EventManagerUtil.getShiftResetHours(ruleSet);
			// Cycle:
			double cycleReset = EventManagerUtil.getCycleResetHours(ruleSet,
					driverAcum);

			// consecutive off is shift reset
			double offDutyDuration = EventManagerUtil.getOffDutyDuration(
					ruleSet, newDriverEvent);
			resetShift = (lastPeriodInHours + offDutyDuration) >= shiftReset;

			// consecutive off is also checked against the cycle reset
			resetCycle = (lastPeriodInHours + offDutyDuration) >= cycleReset;
		}

		if (!resetShift && driver.getAdverseConditions() == 0) {
			nextShiftOnDutyViolation = buildNextShiftOnDutyViolation(
					newDriverEvent, driverAcum, time, onDutyHrs, ruleSet,
					expectedOffset);
			if (nextShiftOnDutyViolation != null) {
				nextViolations.add(nextShiftOnDutyViolation);
			}

			if (status.equals("D")) {
				nextShiftDrivingViolation = buildNextShiftDrivingViolation(
						driverAcum, status, lastPeriodInHours, time,
						shiftHrs, ruleSet, expectedOffset);
				if (nextShiftDrivingViolation != null) {
					nextViolations.add(nextShiftDrivingViolation);
				}
			}
		}
		if (!resetCycle) {
			if (!status.equals("OFF")
					&& !status.equals("PU")
					&& !status.equals("SB")) {
				nextOnDutyCycleViolation = buildNextOnDutyCycleViolation(
						driverAcum, status, newDriverEvent.getTimestamp(),
						time, cycleHrs, ruleSet, expectedOffset);
				if (nextOnDutyCycleViolation != null) {
					nextViolations.add(nextOnDutyCycleViolation);

				}
			}
		}
		return nextViolations;

	}
}
