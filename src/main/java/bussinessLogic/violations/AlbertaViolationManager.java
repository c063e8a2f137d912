/*
 * Predicts, for the Alberta rule set, upcoming hours-of-service violations from the driver's
 * newest duty-status event. It covers driving-break requirements, the driving and on-duty limits
 * per shift, and the elapsed-shift limit, and each private builder turns one rule into an absolute
 * epoch-seconds alarm or null. The public methods first decide whether the current rest, judged by
 * deferral day 0, 1 or 2, has reset the shift. If it has, nothing is reported; otherwise the five
 * builders run, and getNextViolation keeps the earliest result while getNextViolations returns all
 * of them. ON-WT blocks the on-duty and elapsed-shift builders and never resets the shift.
 */
package bussinessLogic.violations;

import apollo.hos.R;

import bussinessLogic.EventBL;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.rulesets.oilfieldCanada.EventManagerOilfieldCanada;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Violation;
import modelClasses.event.Event;
import modelClasses.event.Header;

import utils.MyApplication;

public class AlbertaViolationManager implements ViolationManager {
	/**
	 * For a non-driving period in progress, projects when a break taken after a driving stretch is
	 * still too short. It gives up once the current period has lasted half an hour or when either
	 * shift limit has already been reached. The stretch length is the gap between the driving
	 * event returned by EventBL.FindEventDriving and the event after it. A stretch under 3 h needs
	 * no break, 3 to 4 h needs 10 minutes, over 4 and up to 6 h needs 30 minutes, and a longer
	 * stretch returns null.
	 */
	private Violation buildNextBreakShiftDrivingViolation(
			DriverAcum driverAcum, String status, double lastPeriodInHours,
			long timestamp, Driver driver, Event event, long time,
			double shiftHrs, double onDutyHrs,
			double expectedOffsetInSeconds) {
		if (status.equals("D")) {
			return null;
		}
		if (lastPeriodInHours >= 0.5) {
			return null;
		}
		if (driverAcum.getDrvShiftAcum() >= shiftHrs) {
			return null;
		}
		if (driverAcum.getOnShiftAcum() >= onDutyHrs) {
			return null;
		}

		Header drivingEvent1 = EventBL.FindEventDriving(driver,
				driverAcum.getShiftStartTimestamp(), event);
		if (drivingEvent1 == null) {
			return null;
		}
		// Without a following event the stretch length cannot be measured, so null is returned.
		Header drivingEvent2 = EventBL.GetAfter(driver.getHosDriverId(),
				drivingEvent1.getTimestamp());
		if (drivingEvent2 == null) {
			return null;
		}
		// hours between the driving event and the event following it
		double drivingTimeBreakInHours = ((double) (drivingEvent2
				.getTimestamp() - drivingEvent1.getTimestamp())) / 3600;
		int minLiveHours = 3;// hardcoded 3 hours
		int maxLiveHours = 4;
		if (drivingTimeBreakInHours < minLiveHours) {
			return null;
		}

		// Whole minutes already spent in the current break, rounded down; for example, 0.1 h gives
		// 6.
		int actualBreakTime = (int) Math.floor((60 * lastPeriodInHours));

		if (drivingTimeBreakInHours >= minLiveHours
				&& drivingTimeBreakInHours <= maxLiveHours) {
			if (actualBreakTime >= 10) {
				return null;
			}

			int ruleSet = driver.getRuleSet();
			int violationCode = EventManagerUtil.getShiftBreakViolationCode(
					ruleSet, 10);

			// The remaining break minutes are converted to seconds and measured from now. Example:
			// a 3.5 h stretch with 6 minutes of break gives (10 - 6) * 60 = 240 s, so the alarm is
			// now + 240.
			long remainingTime = (10 - actualBreakTime) * 60;
			long nextViolationTime = time + remainingTime
					+ (long) (expectedOffsetInSeconds * 60 * 60);
			String violationDesc = " 10 Minutes break Shift Driving Violation";
			return new Violation(driverAcum.getHosDriverId(), nextViolationTime,
					nextViolationTime, violationCode, violationDesc);
		} else if (drivingTimeBreakInHours > maxLiveHours
				&& drivingTimeBreakInHours <= 6) {

			if (actualBreakTime >= 30) {
				return null;
			}

			int ruleSet = driver.getRuleSet();
			int violationCode = EventManagerUtil.getShiftBreakViolationCode(
					ruleSet, 30);

			long remainingTime = (30 - actualBreakTime) * 60;
			long nextViolationTime = time + remainingTime
					+ (long) (expectedOffsetInSeconds * 60 * 60);
			String violationDesc = " 30 Minutes break Shift Driving Violation";
			return new Violation(driverAcum.getHosDriverId(), nextViolationTime,
					nextViolationTime, violationCode, violationDesc);

		}
		return null;

	}

	/**
	 * While driving, alarms at the moment the current driving period reaches 6 hours. Example: 4.5
	 * h into the period leaves 1.5 h, so the alarm is now + 5400 s; at 6 h or more, null is
	 * returned.
	 */
	private Violation buildNextBreakShiftDrivingViolation2(
			DriverAcum driverAcum, String status, double lastPeriodInHours,
			long timestamp,

			Driver driver, Event event, long time, double shiftHrs,
			double onDutyHrs, double expectedOffsetInSeconds) {
		if (!status.equals("D")) {
			return null;
		}
		if (lastPeriodInHours >= 6) {
			return null;
		}

		int ruleSet = driver.getRuleSet();
		int violationCode = EventManagerUtil.getShiftBreakViolationCode(
				ruleSet, 31);

		long remainingTime = (long) ((6 - lastPeriodInHours) * 60 * 60);
		long nextViolationTime = time + remainingTime
				+ (long) (expectedOffsetInSeconds * 60 * 60);
		String violationDesc = " 30 Minutes break Shift Driving after 6 Hours Driving";
		return new Violation(driverAcum.getHosDriverId(), nextViolationTime,
				nextViolationTime, violationCode, violationDesc);

	}

	/**
	 * Runs only in status D and projects from now the hours left before the shift driving limit,
	 * subtracting the part of the current period not yet counted in drvShiftAcum. Example: violHrs
	 * 13, drvShiftAcum 10 and 1 h elapsed give now + 7200 s.
	 */
	private Violation buildNextShiftDrivingViolation(DriverAcum driverAcum,
			String status, double lastPeriodInHours, long time, int violHrs,
			int ruleSet, double expectedOffsetInSeconds) {
		if (status.equals("D")) {
			// lastPeriodInHours will change over time (current time is
			// repositioned), so we need to calculate the alarm time now!
			double nextViolation = (violHrs - driverAcum.getDrvShiftAcum() - lastPeriodInHours); // diff
																									// until
																									// max
			long nextViolationTime = (long) (time + nextViolation * 60 * 60)
					+ (long) (expectedOffsetInSeconds * 60 * 60);
			if (nextViolationTime > time) {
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
	 * Uses the same projection as the driving builder but against onShiftAcum, and runs for every
	 * working status except ON-WT.
	 */
	private Violation buildNextShiftOnDutyViolation(DriverAcum driverAcum,
			String status, double lastPeriodInHours, long time, int violHrs,
			int ruleSet, double expectedOffsetInSeconds) {
		// waiting time (ON-WT) does not count as on-duty shift time
		if (!status.equals("OFF") && !status.equals("PU")
				&& !status.equals("SB")
				&& !status.equals("ON-WT")

		) {
			// lastPeriodInHours will change over time (current time is
			// repositioned), so we need to calculate the alarm time now!
			double nextViolation = (violHrs - driverAcum.getOnShiftAcum() - lastPeriodInHours); // diff
																								// until
																								// max
			long nextViolationTime = (long) (time + nextViolation * 60 * 60)
					+ (long) (expectedOffsetInSeconds * 60 * 60);
			if (nextViolationTime > time) {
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
	 * Computes the elapsed-shift limit. The limit hours for the rule set and the driver's
	 * jurisdiction are lengthened by the off time that EventBL.GetOffTimeFromStartShift derives
	 * from the events between the shift start and this event, then reduced by the hours since the
	 * shift began. Example: a limit of 16, 2 h of off time and a shift started 10 h ago leave 8 h,
	 * so the alarm is now + 28800 s.
	 */
	private Violation buildNextShiftViolation(Event event,
			DriverAcum driverAcum, long timestamp, int ruleSet, String status,
			Driver driver, double expectedOffsetInSeconds) {
		// Rest and waiting statuses skip the elapsed-shift check altogether.
		if (status.equals("OFF") || status.equals("PU")
				|| status.equals("SB")
				|| status.equals("ON-WT")) {
			return null;
		}
		int violHrs = EventManagerUtil.getShiftHoursAmount(ruleSet,
				driver.getJurisdictionCode());

		// time Passed From begininng The Off Events After OnEvents TillShift
		// Start Time
		List<Event> eventArray = EventBL.GetEventsByTimestamps(
				driver.getHosDriverId(), driverAcum.getShiftStartTimestamp(),
				event.getTimestamp());

		double timePassedFrombeginningTheOffEventsAndTillShiftStartTime = EventBL
				.GetOffTimeFromStartShift(driver, driverAcum, event,
						eventArray);

		long driverStartShiftTime = driverAcum.getShiftStartTimestamp();

		long secondsPassedFromStartShift = timestamp - driverStartShiftTime;

		double diffLimitShift = violHrs
				+ timePassedFrombeginningTheOffEventsAndTillShiftStartTime
				- ((double) secondsPassedFromStartShift / 3600);
		long alarmTime = (long) (timestamp + diffLimitShift * 60 * 60)
				+ (long) (expectedOffsetInSeconds * 60 * 60);

		// An alarm that is not after now means the limit is already passed, so null is returned.
		if (alarmTime > timestamp) {
			int violationCode = EventManagerUtil
					.getShiftViolationCode(ruleSet);
			String violationDesc = MyApplication.GetAppContext().getString(
					R.string.hours_elapsed_shift, violHrs);
			return new Violation(driverAcum.getHosDriverId(), alarmTime,
					alarmTime, violationCode, violationDesc);
		} else {
			return null;
		}

	}

	/**
	 * Returns the earliest of the five candidate violations, or null when the current rest has
	 * reset the shift or nothing is pending.
	 */
	@Override
	public Violation getNextViolation(Driver driver, Event newDriverEvent,
			DriverAcum driverAcum, int ruleSet, int shiftHrs, int onDutyHrs,
			int cycleHrs, int deferralHrs, int waitingHrs,
			double expectedOffsetInSeconds) {
		Violation nextShiftOnDutyViolation = null;
		Violation nextShiftDrivingViolation = null;
		Violation nextDrivingBreakShiftViolation = null;
		Violation nextDrivingBreakShiftViolation2 = null;
		String status = EventBL.GetNewDutyStatus(newDriverEvent);
		long time = System.currentTimeMillis() / 1000; // secs since epoch
		double lastPeriodInHours = (double) (time - newDriverEvent
				.getTimestamp()) / 3600;
		// Off duration accumulated before this event, in hours. It is added to the time elapsed in
		// the current period to test for a reset.
		double countOffInDayAcum = EventManagerUtil.getOffDutyDuration(ruleSet,
				newDriverEvent);
		double countOffInDayArrayAcum = driverAcum.getOffDailyAcum();
		boolean resetShiftDeferral = false;
		if (status.equals("OFF") || status.equals("PU")
				|| status.equals("SB")
				|| status.equals("ON-WT")) {

			if (status.equals("ON-WT")) {
				// waiting time never resets the shift
				resetShiftDeferral = false;
			} else if (driverAcum.getDeferralDay() == 0) {
				// On deferral day 0, the current period alone reaching the shift reset hours is
				// enough. If only its sum with the earlier off time reaches them, the event before
				// this one is fetched, and countOffAcumWithoutWaitingTime must reach 8 h; when no
				// previous event exists, the shift is not reset.
				if ((lastPeriodInHours) >= EventManagerUtil
						.getShiftResetHours(ruleSet)) {
					resetShiftDeferral = true;
				} else if ((lastPeriodInHours + countOffInDayAcum) >= EventManagerUtil
						.getShiftResetHours(ruleSet)) {
					Event previousEvent = EventBL.GetBefore(
							driver.getHosDriverId(),
							newDriverEvent.getTimestamp());
					resetShiftDeferral = previousEvent != null
							&& EventManagerOilfieldCanada
									.countOffAcumWithoutWaitingTime(
											previousEvent, lastPeriodInHours,
											driver) >= 8;
				}

			} else if (driverAcum.getDeferralDay() == 1) {
				// On deferral day 1, the off time before and during the current period, plus the
				// deferred off duty (minutes converted to hours), must reach 8 h. Example: 5 h + 2
				// h + 60 min = 8 h resets the shift.
				resetShiftDeferral = ((countOffInDayAcum + lastPeriodInHours + driverAcum
						.getOffDutyTimeDeferred() / 60.0) >= 8);

			} else if (driverAcum.getDeferralDay() == 2) {
				// On deferral day 2, the deferred minutes must be made up on top of 8 h. Example:
				// 120 deferred minutes require 10 h of off time. Any other deferral-day value
				// leaves the shift unreset.
				resetShiftDeferral = (lastPeriodInHours + countOffInDayAcum) >= ((double) driverAcum
						.getOffDutyTimeDeferred() / 60) + 8;

			}

		}

		if (!resetShiftDeferral) {

			// All five builders run, and each returns null when its rule does not apply to the
			// current status.
			nextDrivingBreakShiftViolation = buildNextBreakShiftDrivingViolation(
					driverAcum, status, lastPeriodInHours,
					newDriverEvent.getTimestamp(), driver, newDriverEvent, time,
					shiftHrs, onDutyHrs, expectedOffsetInSeconds);

			nextDrivingBreakShiftViolation2 = buildNextBreakShiftDrivingViolation2(
					driverAcum, status, lastPeriodInHours,
					newDriverEvent.getTimestamp(), driver, newDriverEvent, time,
					shiftHrs, onDutyHrs, expectedOffsetInSeconds);

			nextShiftDrivingViolation = buildNextShiftDrivingViolation(
					driverAcum, status, lastPeriodInHours, time, shiftHrs,
					ruleSet, expectedOffsetInSeconds);
			nextShiftOnDutyViolation = buildNextShiftOnDutyViolation(
					driverAcum, status, lastPeriodInHours, time, onDutyHrs,
					ruleSet, expectedOffsetInSeconds);

			Violation nextShiftViolation = buildNextShiftViolation(newDriverEvent,
					driverAcum, time, ruleSet, status, driver,
					expectedOffsetInSeconds);

			// The earliest candidate wins by strict less-than, so on a tie the builder checked
			// first keeps its place: break, 6-hour break, shift driving, shift on-duty, elapsed
			// shift.
			Violation lowestViolation = null;
			if (nextDrivingBreakShiftViolation != null) {
				lowestViolation = nextDrivingBreakShiftViolation;
			}

			if (nextDrivingBreakShiftViolation2 != null) {
				if (lowestViolation == null
						|| nextDrivingBreakShiftViolation2
								.getViolationTimestamp() < lowestViolation
								.getViolationTimestamp())
					lowestViolation = nextDrivingBreakShiftViolation2;
			}
			if (nextShiftDrivingViolation != null) {
				if (lowestViolation == null
						|| nextShiftDrivingViolation.getViolationTimestamp() < lowestViolation
								.getViolationTimestamp())
					lowestViolation = nextShiftDrivingViolation;
			}
			if (nextShiftOnDutyViolation != null) {
				if (lowestViolation == null
						|| nextShiftOnDutyViolation.getViolationTimestamp() < lowestViolation
								.getViolationTimestamp())
					lowestViolation = nextShiftOnDutyViolation;
			}
			if (nextShiftViolation != null) {
				if (lowestViolation == null
						|| nextShiftViolation.getViolationTimestamp() < lowestViolation
								.getViolationTimestamp())
					lowestViolation = nextShiftViolation;
			}
			return lowestViolation;

		} else {
			return null;
		}

	}

	/**
	 * Applies the same reset test as getNextViolation. When the shift is not reset, it adds each
	 * non-null violation in builder order; otherwise it returns an empty list.
	 */
	@Override
	public List<Violation> getNextViolations(Driver driver,
			Event newDriverEvent, DriverAcum driverAcum, int ruleSet,
			int shiftHrs, int onDutyHrs, int cycleHrs, int deferralHrs,
			int waitingHrs, double expectedOffset) {
		List<Violation> nextViolations = new ArrayList<>();

		Violation nextShiftOnDutyViolation = null;
		Violation nextShiftDrivingViolation = null;
		Violation nextDrivingBreakShiftViolation = null;
		Violation nextDrivingBreakShiftViolation2 = null;
		String status = EventBL.GetNewDutyStatus(newDriverEvent);
		long time = System.currentTimeMillis() / 1000; // secs since epoch
		double lastPeriodInHours = (double) (time - newDriverEvent
				.getTimestamp()) / 3600;
		double countOffInDayAcum = EventManagerUtil.getOffDutyDuration(ruleSet,
				newDriverEvent);
		double countOffInDayArrayAcum = driverAcum.getOffDailyAcum();
		boolean resetShiftDeferral = false;

		if (status.equals("OFF") || status.equals("PU")
				|| status.equals("SB")
				|| status.equals("ON-WT")) {

			if (status.equals("ON-WT")) {
				// waiting time never resets the shift
				resetShiftDeferral = false;
			} else if (driverAcum.getDeferralDay() == 0) {
				if ((lastPeriodInHours) >= EventManagerUtil
						.getShiftResetHours(ruleSet)) {
					resetShiftDeferral = true;
				} else if ((lastPeriodInHours + countOffInDayAcum) >= EventManagerUtil
						.getShiftResetHours(ruleSet)) {
					Event previousEvent = EventBL.GetBefore(
							driver.getHosDriverId(),
							newDriverEvent.getTimestamp());
					resetShiftDeferral = previousEvent != null
							&& EventManagerOilfieldCanada
									.countOffAcumWithoutWaitingTime(
											previousEvent, lastPeriodInHours,
											driver) >= 8;
				}

			} else if (driverAcum.getDeferralDay() == 1) {
				resetShiftDeferral = ((countOffInDayAcum + lastPeriodInHours + driverAcum
						.getOffDutyTimeDeferred() / 60.0) >= 8);

			} else if (driverAcum.getDeferralDay() == 2) {
				resetShiftDeferral = (lastPeriodInHours + countOffInDayAcum) >= ((double) driverAcum
						.getOffDutyTimeDeferred() / 60) + 8;

			}

		}

		if (!resetShiftDeferral) {

			nextDrivingBreakShiftViolation = buildNextBreakShiftDrivingViolation(
					driverAcum, status, lastPeriodInHours,
					newDriverEvent.getTimestamp(), driver, newDriverEvent, time,
					shiftHrs, onDutyHrs, expectedOffset);

			nextDrivingBreakShiftViolation2 = buildNextBreakShiftDrivingViolation2(
					driverAcum, status, lastPeriodInHours,
					newDriverEvent.getTimestamp(), driver, newDriverEvent, time,
					shiftHrs, onDutyHrs, expectedOffset);

			nextShiftDrivingViolation = buildNextShiftDrivingViolation(
					driverAcum, status, lastPeriodInHours, time, shiftHrs,
					ruleSet, expectedOffset);
			nextShiftOnDutyViolation = buildNextShiftOnDutyViolation(
					driverAcum, status, lastPeriodInHours, time, onDutyHrs,
					ruleSet, expectedOffset);

			Violation nextShiftViolation = buildNextShiftViolation(
					newDriverEvent, driverAcum, time, ruleSet, status, driver,
					expectedOffset);

			// List order follows the builders, not the violation timestamps, so callers needing
			// the earliest must compare them.
			if (nextDrivingBreakShiftViolation != null) {
				nextViolations.add(nextDrivingBreakShiftViolation);
			}

			if (nextDrivingBreakShiftViolation2 != null) {
				nextViolations.add(nextDrivingBreakShiftViolation2);
			}

			if (nextShiftDrivingViolation != null) {
				nextViolations.add(nextShiftDrivingViolation);

			}

			if (nextShiftOnDutyViolation != null) {
				nextViolations.add(nextShiftOnDutyViolation);

			}

			if (nextShiftViolation != null) {
				nextViolations.add(nextShiftViolation);

			}

		}
		return nextViolations;

	}
}
