/*
 * Predicts the next hours-of-service limit a driver will reach under the oversized rule set, as a
 * Violation carrying a future epoch-second timestamp. Both public entry points sort the last
 * event's status into off duty (OFF, PU, SB) or working, and check from accumulated off time
 * whether the shift or cycle has already reset. They then call private builders that project each
 * limit from the DriverAcum totals, shifted by togglingRS hours. getNextViolation keeps only the
 * earliest projection, including home-base and cycle-reset notices, while getNextViolations
 * returns the shift, driving and cycle projections together. Each builder returns null when its
 * projected time is not after now.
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

public class OversizedViolationManager implements ViolationManager {

	private static boolean underShortHaul = true;

	@Override
	public Violation getNextViolation(Driver driver, Event lastEvent,
			DriverAcum acum, int hoursRequired, int drivingHoursRequired,
			int dailyHours, int cycleHours, int hoursRequiredLonghaul,
			int cycleHoursLonghaul, double togglingRS) {

		String statusCode = EventBL.GetNewDutyStatus(lastEvent);
		// Epoch seconds; every builder compares against this one value, so all candidates are
		// judged against the same instant.
		long currentTimestamp =(System.currentTimeMillis()/1000);

		// Fractional hours since the last event, e.g. 5400 seconds gives 1.5.
		double differenceInHours = (double) (currentTimestamp - lastEvent.getTimestamp()) / 3600;

		// Only these three statuses count as off duty here; ON and D do not.
		boolean offDuty = statusCode.equals("OFF") || statusCode.equals("PU") || statusCode.equals("SB");

		boolean shiftReset = false;
		boolean cycleReset = false;
		if (offDuty) {
			int shiftResetHours = EventManagerUtil.getShiftResetHours(hoursRequired);
			int cycleResetHours = EventManagerUtil.getCycleResetHours(hoursRequired, acum);

			// Off time accumulated before the last event plus the time since it, e.g. 8 h before
			// plus 2.5 h since gives 10.5, which counts as a shift reset if getShiftResetHours
			// returns 10 or less.
			double offDutyHours = EventManagerUtil.getOffDutyDuration(hoursRequired, lastEvent) + differenceInHours;
			shiftReset = offDutyHours >= shiftResetHours;
			cycleReset = offDutyHours >= cycleResetHours;
		}

		Violation fVio = null; // the earliest of the upcoming violations

		// Once the shift has reset, none of the shift, driving or home-base projections are built.
		if (!shiftReset) {
			boolean isOnHomeBase = driver.getShortHaulEnabled() == 1;
			// The shift limit comes from the driver's rule set, with the short-haul flag as the
			// home-base argument; it is passed as shiftHours, while hoursRequired still picks the
			// violation code.
			int hoursRequiredAux = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, false, isOnHomeBase);
			Violation nextShiftViolation = buildNextShiftOnDutyViolation(
					lastEvent, acum, currentTimestamp, hoursRequiredAux, hoursRequired, togglingRS);

			if (nextShiftViolation != null) {
				fVio = nextShiftViolation;
			}

			// The driving limit is projected only while the last status is D.
			if (statusCode.equals("D")) {
				Violation nextShiftDrivingViolation = buildNextShiftDrivingViolation(
						acum, statusCode, differenceInHours, currentTimestamp, drivingHoursRequired, hoursRequired, togglingRS);

				// The strict less-than means that on a tie the candidate chosen earlier stays.
				if (nextShiftDrivingViolation != null
						&& (fVio == null || (nextShiftDrivingViolation
								.getViolationTimestamp() < fVio.getViolationTimestamp()))) {    /*fVio could be null if the nextShiftViolation was null*/
					fVio = nextShiftDrivingViolation;
				}
			}

			// The home-base reset notice is considered only when the last event belongs to this
			// same driver and that driver is away from home base.
			if (driver.getHosDriverId() == lastEvent.getHosDriverId() && !isDriverInHomeBase(driver, lastEvent)){
				Violation nextShiftResetViolation = buildNextHomeBaseReset(acum, currentTimestamp, lastEvent, driver, togglingRS);
				if (nextShiftResetViolation != null && (fVio == null || (nextShiftResetViolation
						.getViolationTimestamp() < fVio.getViolationTimestamp()))) {
					fVio = nextShiftResetViolation;
				}
			}
		}

		// The cycle on-duty projection is made only while working; when off duty, the cycle-reset
		// notice below is considered instead.
		if (!cycleReset && !offDuty) {
			Violation nextCycleViolation = buildNextOnDutyCycleViolation(
					acum, statusCode, lastEvent.getTimestamp(), currentTimestamp, cycleHours, hoursRequired, togglingRS);

			if (nextCycleViolation != null
					&& (fVio == null || nextCycleViolation.getViolationTimestamp() < fVio.getViolationTimestamp())) {
				fVio = nextCycleViolation;
			}
		}

		if (offDuty) {
			Violation nextCycleResetViolation = buildNextCycleReset(
					acum, currentTimestamp, lastEvent, togglingRS);

			if (nextCycleResetViolation != null
					&& (fVio == null || (nextCycleResetViolation
					.getViolationTimestamp() < fVio
					.getViolationTimestamp()))) {
				fVio = nextCycleResetViolation;
			}
		}

		return fVio;
	}

	/**
	 * Applies the same reset tests as getNextViolation but collects candidates in build order
	 * without ranking them; home-base and cycle-reset notices are not included, and the list is
	 * empty when no limit lies ahead.
	 */
	@Override
	public List<Violation> getNextViolations(Driver driver, Event lastEvent,
			DriverAcum acum, int hoursRequired, int drivingHoursRequired,
			int dailyHours, int cycleHours, int hoursRequiredLonghaul,
			int cycleHoursLonghaul, double togglingRS) {

		List<Violation> violations = new ArrayList<Violation>();
		String statusCode = EventBL.GetNewDutyStatus(lastEvent);
		long currentTimestamp = (System.currentTimeMillis() / 1000);

		double differenceInHours = (double) (currentTimestamp - lastEvent
				.getTimestamp()) / 3600; 

		boolean offDuty = statusCode.equals("OFF") || statusCode.equals("PU") || statusCode.equals("SB");

		boolean shiftReset = false;
		boolean cycleReset = false;
		if (offDuty) {
			int shiftResetHours = EventManagerUtil.getShiftResetHours(hoursRequired);
			int cycleResetHours = EventManagerUtil.getCycleResetHours(hoursRequired, acum);

			double offDutyHoursAt = EventManagerUtil.getOffDutyDuration(hoursRequired,lastEvent) + differenceInHours;
			shiftReset = offDutyHoursAt >= shiftResetHours;
			cycleReset = offDutyHoursAt >= cycleResetHours;
		}

		if (!shiftReset) {
			boolean isOnHomeBase = driver.getShortHaulEnabled() == 1;
			int hoursRequiredAux = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, false, isOnHomeBase);
			Violation nVio = buildNextShiftOnDutyViolation(lastEvent, acum,
					currentTimestamp, hoursRequiredAux,hoursRequired, togglingRS);
			if (nVio != null) {
				violations.add(nVio);
			}

			if (statusCode.equals("D")) {
				Violation onDrivingViolation = buildNextShiftDrivingViolation(
						acum, statusCode, differenceInHours, currentTimestamp,
						drivingHoursRequired, hoursRequired, togglingRS);
				if (onDrivingViolation != null) {
					violations.add(onDrivingViolation);
				}
			}
		}

		if (!cycleReset && !offDuty) {
			Violation onDutyCycleViolation = buildNextOnDutyCycleViolation(acum,
					statusCode, lastEvent.getTimestamp(), currentTimestamp,
					cycleHours, hoursRequired, togglingRS);
			if (onDutyCycleViolation != null) {
				violations.add(onDutyCycleViolation);
			}
		}
		
		return violations;
	}

	/**
	 * Projects the end of the on-duty shift as last event time plus hadtoAddOffDutyFor25 plus the
	 * remaining shift hours (shiftHours minus onShiftAcum, less offDutyCAcum), plus togglingRS.
	 * For example, shiftHours 14 and onShiftAcum 10 with no split credit give the last event plus
	 * 4 h.
	 */
	private Violation buildNextShiftOnDutyViolation(Event lastEvent,
			DriverAcum acum, long currentTimestamp, int shiftHours, int hoursRequired,
			double togglingRS) {

		double differenceInHours = (double) (currentTimestamp - lastEvent
				.getTimestamp()) / 3600;
		// Hours handed back to the shift when a split is found; subtracted from onShiftAcum below.
		double offDutyCAcum = 0;
		// Off-duty hours that push the end of the shift further away
		double hadtoAddOffDutyFor25 = 0;

		String newDriverStatus = lastEvent.getNewDriverStatus();
		// The off-duty and split adjustments apply only to the rule sets listed here.
		boolean isOnAcumModeIncludeOFF = Utils.isUSA(hoursRequired) || Utils.isFlorida(hoursRequired) ||
				Utils.isMichigan(hoursRequired) || Utils.isAlaska(hoursRequired) || Utils.isCalifornia(hoursRequired) ||
				Utils.isAsphalt(hoursRequired) || Utils.isOversized(hoursRequired);

		// For ON-WT every adjustment below stays zero, because offDutyHours remains 0 and neither
		// the SB nor the PU branch matches.
		boolean isOffDutyStatus = "SB".equals(newDriverStatus) || "OFF".equals(newDriverStatus) || "PU".equals(newDriverStatus) || "ON-WT".equals(newDriverStatus);
		
		if (isOnAcumModeIncludeOFF && isOffDutyStatus) {
			double offDutyHours = 0;
			if (newDriverStatus.equals("OFF") || newDriverStatus.equals("PU") || newDriverStatus.equals("SB")){
				offDutyHours = EventManagerUtil.getOffDutyDuration(hoursRequired,lastEvent) + differenceInHours;
			}

			Event split = null;
			// A sleeper period of at least 7 h with the split flag set triggers a search of the
			// events since shift start for a qualifying split.
			if ("SB".equals(newDriverStatus) && differenceInHours >= 7 && acum.getOffSplit() == 1){
				List<Event> split_events = EventBL.GetEventsByTimestamps(lastEvent.getHosDriverId(),
						acum.getShiftStartTimestamp(), currentTimestamp);
				if (split_events.size() > 0) {
					split = SplitManagerBL.checkOffTimeEventForSplit(acum.getShiftStartTimestamp(), differenceInHours, split_events);
					// A split found at the last event itself is discarded.
					if (split != null && split.getTimestamp() == lastEvent.getTimestamp())
						split = null;
					if (split != null) {
						// If the split began after shift start, the on time recorded at the split
						// plus the off accumulation is credited back; otherwise only the off
						// accumulation is.
						if (split.getTimestamp() > acum.getShiftStartTimestamp()){
							offDutyCAcum = split.getOnAcum() + lastEvent.getOffAcumUSA();
						}else{
							offDutyCAcum = lastEvent.getOffAcumUSA();
						}
						// The time elapsed since the last event is also added, pushing the
						// deadline later by that much.
						hadtoAddOffDutyFor25 += differenceInHours;
					}
				}
			}else if (offDutyHours >= 2){
				split = EventManagerUtil.VerifyExistSplit(lastEvent, acum, offDutyHours);
				if (split != null){
					// offDutyCAcum is set only when the last event's off accumulation is under 2
					// h, but the elapsed time is added either way.
					if (lastEvent.getOffAcumUSA() < 2){
						if(split.getTimestamp() > acum.getShiftStartTimestamp()){
							offDutyCAcum = split.getOnAcum() + lastEvent.getOffAcumUSA();
						}else{
							offDutyCAcum = lastEvent.getOffAcumUSA();
						}
					}
					hadtoAddOffDutyFor25 += differenceInHours;
				}
			}
			// Without a split, a sleeper period of 7 h or more, or any PU, still extends the
			// deadline by the elapsed time.
			if (split == null){
				if ("SB".equals(lastEvent.getNewDriverStatus()) && differenceInHours >= 7){
					hadtoAddOffDutyFor25 = differenceInHours;
				}else if ("PU".equals(lastEvent.getNewDriverStatus())){
					hadtoAddOffDutyFor25 = differenceInHours;
				}
			}
		}
		double shiftConsumedTime = acum.getOnShiftAcum() - offDutyCAcum;
		// Each hour term is converted to seconds and truncated separately, so the toggling part
		// can lose a fraction of a second on its own.
		long onDutyTimestamp = lastEvent.getTimestamp() + (long) ((hadtoAddOffDutyFor25 + (shiftHours - shiftConsumedTime)) * 3600) + (long) (togglingRS * 3600);

		// A deadline that is already past yields null, not a violation.
		if (onDutyTimestamp > currentTimestamp) {
			int violationCode = EventManagerUtil.getOnDutyShiftViolationCode(hoursRequired);
			String message = MyApplication.GetAppContext().getString(R.string.hours_onDuty, shiftHours);

			return new Violation(
				acum.getHosDriverId(),
				onDutyTimestamp,
				onDutyTimestamp,
				violationCode,
				message);
		}

		return null;
	}

	/**
	 * Since currentTimestamp minus differenceInHours in seconds is the last event time, the result
	 * equals the last event plus (drivingHoursRequired minus drvShiftAcum) hours plus togglingRS.
	 * For example, an 11 h limit, 6 h accumulated and 2 h since the last event give now plus 3 h.
	 */
	private Violation buildNextShiftDrivingViolation(DriverAcum acum,
			String statusCode, double differenceInHours, long currentTimestamp,
			int drivingHoursRequired, int hoursRequired, double togglingRS) {

		double drivingTimeToUse = ((drivingHoursRequired - acum.getDrvShiftAcum()) - differenceInHours) * 3600;
		long drivingViolationTimestamp = (long) drivingTimeToUse + currentTimestamp + (long) (togglingRS * 3600);

		if (drivingViolationTimestamp > currentTimestamp) {
			int violationCode = EventManagerUtil.getDrivingShiftViolationCode(hoursRequired);
			String message = MyApplication.GetAppContext().getString(R.string.hours_driving, drivingHoursRequired);

			return new Violation(
				acum.getHosDriverId(),
				drivingViolationTimestamp,
				drivingViolationTimestamp,
				violationCode,
				message);
		}

		return null;
	}

	/**
	 * Measured from the last event, not from now: for example, cycleHours 70 with onCycleAcum 65
	 * gives the last event plus 5 h.
	 */
	private Violation buildNextOnDutyCycleViolation(DriverAcum acum,
			String statusCode, long lastEventTimestamp, long currentTimestamp,
			int cycleHours, int hoursRequired, double togglingRS) {

		long cycleViolationTimestamp = (long) ((cycleHours - acum.getOnCycleAcum()) * 3600) + lastEventTimestamp + (long) (togglingRS * 3600);

		if (cycleViolationTimestamp > currentTimestamp) {
			int violationCode = EventManagerUtil.getOnDutyCycleViolationCode(hoursRequired);
			String message = MyApplication.GetAppContext().getString(R.string.hours_cycle_onDuty, cycleHours);

			return new Violation(
				acum.getHosDriverId(),
				cycleViolationTimestamp,
				cycleViolationTimestamp,
				violationCode,
				message);
		}

		return null;
	}

	/**
	 * Cycle reset needs 34 h off when a long-haul timestamp is set (greater than 0), otherwise 24
	 * h, counted down from the last event's offAcumUSA. For example, long haul with 10 h already
	 * off gives the last event plus 24 h. It uses code -1 instead of a code from EventManagerUtil.
	 */
	private Violation buildNextCycleReset(DriverAcum acum, long currentTimestamp, Event lastEvent, double togglingRS) {
		boolean isOnLonghaul = acum.getLongHaulTimestamp() > 0;
		int hours = isOnLonghaul ? 34:24;

		long resetTimestamp = lastEvent.getTimestamp()+ (long)((hours - lastEvent.getOffAcumUSA()) * 3600) + (long) (togglingRS * 3600);
		
		if(resetTimestamp > currentTimestamp){
			String message = MyApplication.GetAppContext().getString(R.string.hours_to_reset_cycle);
			return new Violation(acum.getHosDriverId(), resetTimestamp, resetTimestamp, -1, message);
		}
		
		return null;
	}	
	
	/**
	 * Time until the driver's rule-set shift limit is used up, counted from the last event with
	 * onShiftAcum; like the cycle reset, it carries code -1.
	 */
	private Violation buildNextHomeBaseReset(DriverAcum acum, long currentTimestamp, Event lastEvent, Driver driver, double togglingRS) {
		boolean isOnHomeBase = driver.getShortHaulEnabled() == 1;
		int hours = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, false, isOnHomeBase);

		long resetTimestamp = lastEvent.getTimestamp()+ (long)((hours - acum.getOnShiftAcum()) * 3600) + (long) (togglingRS * 3600);
		
		if(resetTimestamp > currentTimestamp){
			String message = MyApplication.GetAppContext().getString(R.string.hours_to_reset_home_base);
			return new Violation(acum.getHosDriverId(), resetTimestamp, resetTimestamp, -1, message);
		}
		
		return null;
	}
	
	private static boolean isDriverInHomeBase(Driver driver, Event lastEvent) {
		return EventBL.isDriverInHomeBase(driver, lastEvent);
	}

}
