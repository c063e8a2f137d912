/*
 * Works out Texas hours-of-service totals each time a duty status event is recorded, and flags
 * limit violations. UpdateValuesForDutyStatusChange is the entry point. It loads or creates the
 * driver's DriverAcum and reads the previous status. It then adds the elapsed hours to the
 * on-duty, driving or off-duty totals, applying a cycle reset, a shift reset or a sleeper-berth
 * split where the off time qualifies. Finally it runs checkViolations and stores the event, the
 * violations and the DriverAcum. adjustCycle and checkAdjustCycle move the cycle start forward and
 * rebuild the cycle total from stored events through getOnDutyCycle, and ActivatePersonalUse
 * reuses checkViolations to decide whether personal use may be switched on.
 */
package bussinessLogic.rulesets.texas;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.EventBL;
import bussinessLogic.ViolationBL;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.split.SplitManagerBL;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Violation;
import modelClasses.event.Event;
import modelClasses.event.EventInformation;

import utils.Core;
import utils.Utils;

/**
 * Holds no state of its own; all running totals live in the DriverAcum object and the events read
 * and written through EventBL and DriverAcumBL.
 */
public class EventManagerTexas {

	private static final String TAG = "EventManagerTexas";

	/**
	 * Returns true when personal use may be activated: the driver has personal use enabled and no
	 * limit violation is found at the given event. Returns false for a null driver, a zero
	 * personal-use setting or any exception.
	 */
	public static boolean ActivatePersonalUse(Driver driver, DriverAcum driverAcum, Event event) {
		try {
			if (driver != null) {
				if (driver.getPersonalUse() != 0) {
					if(driverAcum != null && event != null) {
						// The status in effect just before the event, used as the previous status
						// for the violation checks.
						Event newEvent = EventBL.GetBefore(driver.getHosDriverId(), event.getTimestamp());
						List<Violation> violations = new ArrayList<>();
						// Violations can only be produced around driving, so the check runs only
						// if the event or the status before it is driving.
						if("D".equals(EventBL.GetNewDutyStatus(event)) || "D".equals(EventBL.GetNewDutyStatus(newEvent))){
							checkViolations(event, newEvent, driverAcum, driver, violations);
						}
						// checkViolations may set violation flags on this DriverAcum in memory,
						// but nothing here stores them.
						return violations.size() == 0;
					}
					// With no totals or no event there is nothing to check against, so activation
					// is allowed.
					return true;
				}
			}
		} catch (Exception ex) {
			Utils.SendErrorToFirebaseCrashlytics(TAG + ".ActivatePersonalUse: ", ex.getMessage());
		}
		return false;
	}

	/**
	 * Starts a new cycle at the event: cycle on-duty total becomes 0, and the shift, split,
	 * off-split and break timestamps all move to the event time. The cycle start is taken from
	 * GetStartingCycleTimestamp. The reset is stored before the previous event is touched.
	 */
	private static void CycleReset(Driver driver, DriverAcum driverAcum, Event event, Event newEvent) {
		try {
			UpdateDriverAcum(driverAcum, 0, event.getTimestamp(),
					EventManagerUtil.GetStartingCycleTimestamp(driver, event.getTimestamp()),
					event.getTimestamp(), event.getTimestamp(), event.getTimestamp());
			DriverAcumBL.UpdateDriverAcum(driverAcum);

			// Clears any reset marker on the previous event and queues it for transfer, so the
			// marker moves to the current event (the caller then gives it reset type 2).
			if (newEvent.getResetType() != 0) {
				newEvent.setResetType(0);
				EventBL.UpdateEvent(newEvent);
				EventBL.AddEventToTransfer(newEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
			}
		} catch (Exception ex) {
			Utils.SendErrorToFirebaseCrashlytics(TAG + ".CycleReset: ", ex.getMessage());
		}
	}

	/**
	 * Returns the hours of the interval that fall after the daily boundary it contains, where the
	 * boundary has the cycle start's time of day. newEventTs is the earlier end and oldEventTs the
	 * later one, as the callers pass them. Example: cycle start at 00:00 and interval 22:00 to
	 * 02:00 gives a boundary at midnight and 2.0 hours. With no boundary inside the interval the
	 * result is 0.
	 */
	private static double GetOnDuty24HBetweenStatus(long newEventTs, long oldEventTs,
														   long cycleStartTimestamp,
														   double offDuty24H) {

		double result = 0;
		try
		{
			long firstDay = GetStartDayInsideStatus(cycleStartTimestamp, newEventTs, oldEventTs);
			if(firstDay > 0)
			{
				// A non-zero offDuty24H shifts one end of the interval by that many hours. A
				// negative value measures from the boundary to the shifted later end; a positive
				// value measures from the shifted earlier end, or falls through to the plain case.
				if(offDuty24H != 0)
				{
					if(!(offDuty24H > 0))
					{
						if(firstDay < (oldEventTs + offDuty24H * 3600))
						{
							result = ((oldEventTs + offDuty24H * 3600) - firstDay) / 3600;
						}
						return result;
					}
					if(firstDay < (newEventTs +  offDuty24H * 3600))
					{
						return (oldEventTs - (newEventTs + offDuty24H * 3600)) / 3600;
					}
				}
				// Plain case: hours from the boundary to the later timestamp, using floating
				// division so fractions are kept.
				result = (oldEventTs - firstDay) / 3600.0;
			}

		}
		catch (Exception ex)
		{
			Utils.SendErrorToFirebaseCrashlytics("Utils.GetOnDuty24HBetweenStatus: ", ex.getMessage());
		}
		return result;
	}

	/**
	 * Finds a moment strictly between the two timestamps (seconds) whose time of day equals that
	 * of the reference, and returns it in seconds, or 0 if none. Example: reference 06:00,
	 * interval 20:00 day 1 to 07:00 day 2. The start-day candidate (06:00 day 1) is before the
	 * start, so the end-day candidate (06:00 day 2) is returned. Uses the default time zone.
	 */
	public static long GetStartDayInsideStatus(long firstDayTimestampRef, long newEventTimestamp, long oldEventTimestamp) {
		long firstDay = 0;
		try {
			Date firstDayTimestampRefDate = new Date(firstDayTimestampRef * 1000);
			Calendar firstDayTimestampRefCalender = Calendar.getInstance();
			firstDayTimestampRefCalender.setTime(firstDayTimestampRefDate);

			Date newEventTsDate = new Date(newEventTimestamp * 1000);
			Calendar newEventTsCalendar = Calendar.getInstance();
			newEventTsCalendar.setTime(newEventTsDate);
			// Hour, minute and second are copied from the reference; the milliseconds stay zero
			// because the inputs are whole seconds.
			newEventTsCalendar.set(Calendar.HOUR_OF_DAY, firstDayTimestampRefCalender.get(Calendar.HOUR_OF_DAY));
			newEventTsCalendar.set(Calendar.MINUTE, firstDayTimestampRefCalender.get(Calendar.MINUTE));
			newEventTsCalendar.set(Calendar.SECOND, firstDayTimestampRefCalender.get(Calendar.SECOND));

			Date oldEventTsDate = new Date(oldEventTimestamp * 1000);
			Calendar oldEventTsCalendar = Calendar.getInstance();
			oldEventTsCalendar.setTime(oldEventTsDate);
			oldEventTsCalendar.set(Calendar.HOUR_OF_DAY, firstDayTimestampRefCalender.get(Calendar.HOUR_OF_DAY));
			oldEventTsCalendar.set(Calendar.MINUTE, firstDayTimestampRefCalender.get(Calendar.MINUTE));
			oldEventTsCalendar.set(Calendar.SECOND, firstDayTimestampRefCalender.get(Calendar.SECOND));

			// The candidate on the start day is tried first, so the earliest boundary is returned
			// when both lie inside.
			if (newEventTsDate.before(newEventTsCalendar.getTime()) && oldEventTsDate.after(newEventTsCalendar.getTime())) {
				firstDay = newEventTsCalendar.getTimeInMillis() / 1000;
			} else if (newEventTsDate.before(oldEventTsCalendar.getTime()) && oldEventTsDate.after(oldEventTsCalendar.getTime())) {
				firstDay = oldEventTsCalendar.getTimeInMillis() / 1000;
			}
		} catch (Exception e) {
			Utils.SendErrorToFirebaseCrashlytics(TAG + ".GetStartDayInsideStatus: ", e.getMessage());
		}
		return firstDay;

	}

	/**
	 * If the consecutive off-duty hours carried on the event reach the rule set's shift reset
	 * hours, starts a new shift at the event and marks the event with reset type 1. The cycle
	 * total and cycle start are kept.
	 */
	private static void ShiftReset(Driver driver, DriverAcum driverAcum, Event event, Event newEvent) {
		try {
			double offAcumUSA = event.getOffAcumUSA();
			if (offAcumUSA > 0) {
				if (offAcumUSA >= EventManagerUtil.getShiftResetHours(driver.getRuleSet())) {
					// A shift-reset marker on the previous event is cleared and queued for
					// transfer so only the newest event in the off period carries it.
					if (newEvent.getResetType() == 1) {
						newEvent.setResetType(0);
						EventBL.UpdateEvent(newEvent);
						EventBL.AddEventToTransfer(newEvent, Core.TransferMotive.ADD_EVENT.ordinal(), null);
					}
					UpdateDriverAcum(driverAcum, driverAcum.getOnCycleAcum(), event.getTimestamp(),
							driverAcum.getCycleStartTimestamp(),
							event.getTimestamp(), event.getTimestamp(), event.getTimestamp());
					DriverAcumBL.UpdateDriverAcum(driverAcum);
					// The caller checks for this reset type to skip carrying the previous shift
					// totals forward.
					event.setResetType(1);
				}
			}
		} catch (Exception ex) {
			Utils.SendErrorToFirebaseCrashlytics(TAG + ".ShiftReset: ", ex.getMessage());
		}
	}

	/**
	 * Writes the per-event totals; offAcum is stored as both off total and off duty, and the
	 * consecutive off total (OffAcumUSA) is left unchanged.
	 */
	private static void UpdateAcum(Event event, double onAcum, double dAcum, int resetType, double offAcum, double onDuty, double onDuty24H) {
		try {
			event.setOnAcum(onAcum);
			event.setdAcum(dAcum);
			event.setResetType(resetType);
			event.setOffAcum(offAcum);
			event.setOffDuty(offAcum);
			event.setOnDuty(onDuty);
			event.setOnDuty24H(onDuty24H);
		} catch (Exception ex) {
			Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateAcum: ", ex.getMessage());
		}
	}

	/**
	 * Clears the shift totals, violation flags, sleeper and split values and break flag, and sets
	 * the given cycle total and timestamps. It only changes the object; callers store it with
	 * DriverAcumBL afterwards.
	 */
	private static void UpdateDriverAcum(DriverAcum driverAcum, double onAcum, long shiftTimestamp,
										 long cycleTimestamp, long sb8hTimestamp, long offSplitTimestamp,
										 long recordTimestamp) {

		try {
			driverAcum.setDrvShiftAcum(0);
			driverAcum.setOnShiftAcum(0);
			driverAcum.setOnCycleAcum(onAcum);
			driverAcum.setShiftStartTimestamp(shiftTimestamp);
			driverAcum.setCycleStartTimestamp(cycleTimestamp);
			driverAcum.setVioDrvShift(0);
			driverAcum.setVioOnShift(0);
			driverAcum.setVioOnCycle(0);
			driverAcum.setSb8H(0);
			driverAcum.setSbSplitDuration(0);
			driverAcum.setSbSplitTimestamp(sb8hTimestamp);
			driverAcum.setOffSplit(0);
			driverAcum.setOffSplitTimestamp(offSplitTimestamp);
			driverAcum.setVioBreak(0);
			driverAcum.setLastBreakTimestamp(recordTimestamp);
		} catch (Exception ex) {
			Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateDriverAcum: ", ex.getMessage());
		}
	}

	/**
	 * Computes the event's totals from the previous status and the time since it, then updates and
	 * stores the driver totals, the event and any violations. Returns the DriverAcum, which may be
	 * null or partly updated if an exception was logged.
	 */
	public static DriverAcum UpdateValuesForDutyStatusChange(
			Event event,
			Event lastEvent,
			Driver driver,
			List<Violation> violations,
			int transferMotive,
			EventInformation eventInformation) {

		DriverAcum driverAcum = null;
		if (violations == null) {
			violations = new ArrayList<>();
		}
		try {
			// Clears values the event may already carry, so a status with no case below keeps zero
			// totals.
			event.setResetType(0);
			event.setOnAcum(0);
			event.setdAcum(0);
			event.setOffAcumUSA(0);

			driverAcum = DriverAcumBL.GetDriverAcum(event.getHosDriverId());
			// Without a given previous event, the last active duty status change stored for the
			// driver is used.
			if (lastEvent == null) {
				lastEvent = EventBL.GetLastActiveDutyStatusChangeWithDriver(event.getHosDriverId());
			}

			// First event for the driver: a fresh DriverAcum is created with every start timestamp
			// at this event and stored.
			if (driverAcum == null) {
				driverAcum = new DriverAcum(driver.getHosDriverId(), 0, 0, 0,
						event.getTimestamp(),
						EventManagerUtil.GetStartingCycleTimestamp(driver, event.getTimestamp()),
						0, 0, 0, 0, 0, event.getTimestamp(), 0,
						event.getTimestamp(), 0, event.getTimestamp(), 0,
						event.getTimestamp(), 0, 0, 0, 0, 0, 0, 0,
						event.getTimestamp(), event.getTimestamp(),
						0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
				DriverAcumBL.AddDriverAcum(driverAcum);
			} else if (lastEvent == null){
				UpdateDriverAcum(driverAcum, 0, event.getTimestamp(),
						EventManagerUtil.GetStartingCycleTimestamp(driver, event.getTimestamp()),
						event.getTimestamp(), event.getTimestamp(), event.getTimestamp());
				DriverAcumBL.UpdateDriverAcum(driverAcum);
			}

			if (lastEvent != null) {
				String strLastStatus = EventBL.GetNewDutyStatus(lastEvent);
				String strNewStatus = EventBL.GetNewDutyStatus(event);
				// Elapsed hours since the previous event, e.g. 5400 seconds gives 1.5.
				double amountBD = (event.getTimestamp() - lastEvent.getTimestamp()) / 3600.0;
				event.setDurationTime(amountBD);
			    // A previous automatic driving event with client data 1 is not counted as driving.
			    // The status before it is used instead.
			    boolean isNotDriving = EventBL.isEventDrivingAutomatic(lastEvent) && lastEvent.getClientData1() == 1;

				if(isNotDriving){
					 Event lastEvent2 = EventBL.GetBefore(lastEvent.getHosDriverId(), lastEvent.getTimestamp());
					 // Without a usable previous status, count the period as off duty
					 if(lastEvent2 == null || (EventBL.isEventDrivingAutomatic(lastEvent2) && lastEvent2.getClientData1() == 1)) {
						   lastEvent2 = new Event();
						   lastEvent2.setNewDriverStatus("OFF");
						   lastEvent2.setEventType(1);
						   lastEvent2.setEventCode(1);
						   lastEvent2.setTimestamp(lastEvent.getTimestamp());
					 }
				     strLastStatus = EventBL.GetNewDutyStatus(lastEvent2);
				}

				switch (strLastStatus) {
					case "ON":
					case "YM":
					case "PS":
					case "ON-WT":
						amountBD = Math.max(0, amountBD - EventBL.GetAmountExemption(lastEvent, event, driver));
						// The earlier timestamp goes first, as GetOnDuty24HBetweenStatus expects.
						double onDuty24H = GetOnDuty24HBetweenStatus(lastEvent.getTimestamp(), event.getTimestamp(), driverAcum.getCycleStartTimestamp(), 0);
						UpdateAcum(event, lastEvent.getOnAcum() + amountBD, lastEvent.getdAcum(), 0, 0, amountBD, onDuty24H);
						driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + amountBD);
						// adjustCycle rebuilds the cycle total from stored events. The current
						// event is only stored near the end of this method, so that total lacks
						// the period just closed, which is added next.
						driverAcum = adjustCycle(driverAcum, driver);
						driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + amountBD);
						break;
					case "D":
						if(!isNotDriving) {
							amountBD = Math.max(0, amountBD - EventBL.GetAmountExemption(lastEvent, event, driver));
							double onDuty24HDriving = GetOnDuty24HBetweenStatus(lastEvent.getTimestamp(), event.getTimestamp(), driverAcum.getCycleStartTimestamp(), 0);
							UpdateAcum(event, lastEvent.getOnAcum() + amountBD, lastEvent.getdAcum() + amountBD, 0, 0, amountBD, onDuty24HDriving);
							driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() + amountBD);
							driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() + amountBD);
							driverAcum = adjustCycle(driverAcum, driver);
							driverAcum.setOnCycleAcum(driverAcum.getOnCycleAcum() + amountBD);
							// Checked right after the driving hours are added so the crossing time
							// can be placed inside this driving period.
							checkViolations(event, lastEvent, driverAcum, driver, violations);
						} else {
							// The previous status was an automatic driving event treated as not
							// driving: totals are carried over with nothing added.
							UpdateAcum(event, lastEvent.getOnAcum(), lastEvent.getdAcum(), 0, 0, 0, 0);
						}
						break;
					case "OFF":
					case "PU":
					case "SB":
						// Off, personal use and sleeper time add up across consecutive events,
						// e.g. 30 h already off plus 4 h gives 34 h. That sum is compared with the
						// cycle reset hours.
						event.setOffAcumUSA(lastEvent.getOffAcumUSA() + amountBD);
						if (event.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), driverAcum)) {
							CycleReset(driver, driverAcum, event, lastEvent);
							// Reset type 2 marks a cycle reset; all on-duty and driving totals
							// restart at zero.
							UpdateAcum(event, 0, 0, 2, amountBD, 0, 0);
						} else {
							driverAcum = adjustCycle(driverAcum, driver);
							event.setOffAcum(amountBD);
							event.setOffDuty(amountBD);
							// May set reset type 1 on the event and restart the shift.
							ShiftReset(driver, driverAcum, event, lastEvent);
							if (event.getResetType() != 1) {
								final double lastEventDAcum = lastEvent.getdAcum();
								final double lastEventOnAcum = lastEvent.getOnAcum();
								// A split is only looked for after a sleeper period of at least 2
								// hours; otherwise the previous totals are simply carried.
								if(!strLastStatus.equals("SB") || event.getDurationTime() < 2) {
									UpdateAcum(event, lastEventOnAcum, lastEventDAcum, 0, amountBD, 0, 0);
								} else {
									Event shiftStartEvent = EventBL.GetEvent(event.getHosDriverId(), driverAcum.getShiftStartTimestamp());
									// End of Shift  is end of SB period  -  OffDuty Time of SB period
									// Start of Shift is start of SB period   -  OffDuty time of Start Shift event
									long startShiftTimestamp = shiftStartEvent != null ? driverAcum.getShiftStartTimestamp() - (long) (shiftStartEvent.getOffAcumUSA()*3600) : driverAcum.getShiftStartTimestamp();
									// End is the start of the current off run, e.g. event at 20:00
									// with 3 off hours gives 17:00.
									long endShiftTimestamp = event.getTimestamp() - (long) (event.getOffAcumUSA()*3600);

							        List<Event> eventBetween = EventBL.GetEventsByTimestamps(event.getHosDriverId(), startShiftTimestamp, endShiftTimestamp);
                                    Event splitSleeperBerthEvent = SplitManagerBL.checkSBEventForSplitTexas(event.getOffAcumUSA(), eventBetween);
				                    // A qualifying earlier sleeper event counts only if it lies
				                    // after the current shift start.
				                    if(splitSleeperBerthEvent != null && splitSleeperBerthEvent.getTimestamp() > driverAcum.getShiftStartTimestamp()){
                                        // The totals built before the split event are removed, so
                                        // the shift is counted from the split event and its split
                                        // and sleeper values are cleared.
                                        double onAcumAdjusted = lastEventOnAcum - splitSleeperBerthEvent.getOnAcum();
                                        double dAcumAdjusted = lastEventDAcum - splitSleeperBerthEvent.getdAcum();
                                        driverAcum.setOnShiftAcum(driverAcum.getOnShiftAcum() - splitSleeperBerthEvent.getOnAcum());
                                        driverAcum.setDrvShiftAcum(driverAcum.getDrvShiftAcum() - splitSleeperBerthEvent.getdAcum());
                                        driverAcum.setShiftStartTimestamp(splitSleeperBerthEvent.getTimestamp());
					                    driverAcum.setSb8H(0);
		                                driverAcum.setSbSplitTimestamp(0);
		                                driverAcum.setSbSplitDuration(0);
                                        UpdateAcum(event, onAcumAdjusted, dAcumAdjusted, 0, amountBD, 0, 0);
									} else {
										 UpdateAcum(event, lastEventOnAcum, lastEventDAcum, 0, amountBD, 0, 0);
									}
								}

							}
						}
						break;
				}
				// Starting to drive can itself cause a violation when a limit is already exceeded.
				// The flags set on the first violation, and the de-duplication below, stop
				// repeats.
				if (strNewStatus.equals("D")) {
					checkViolations(event, lastEvent, driverAcum, driver, violations);
				}
			}
			// The event is stored first so its returned id is set before it is queued for
			// transfer.
			event.setHosHeaderId(EventBL.AddEvent(event));
			EventBL.AddEventToTransfer(event, transferMotive, eventInformation);
			violations = ViolationBL.RemoveRepeatedViolations(violations);
			for (Violation violation : violations) {
				violation.setLocalViolationId(ViolationBL.AddViolation(violation));
				ViolationBL.AddViolationToTransfer(violation);
			}
			// Stored last so flag and total changes made above are kept.
			DriverAcumBL.UpdateDriverAcum(driverAcum);
		} catch (Exception ex) {
			Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateValuesForNewDutyStatusChange: ", ex.getMessage());
		}
		return driverAcum;
	}

	/**
	 * Moves the cycle start forward to the rule set's day-window timestamp when that is later; it
	 * never moves back. Rebuilds the cycle on-duty total from stored events starting at the
	 * resulting start, and stores it. Exceptions are ignored and the same object is returned.
	 */
	private static DriverAcum adjustCycle(DriverAcum driverAcum, Driver driver) {
        if(driverAcum != null && driver != null ){
		try {
			long columSb8HAdjustedTimestamp = EventManagerUtil.GetDaysCycleTimestamp(driverAcum, driver.getRuleSet());
			long cycleStartTimestamp = driverAcum.getCycleStartTimestamp();
			if(columSb8HAdjustedTimestamp > cycleStartTimestamp) {
				driverAcum.setCycleStartTimestamp(columSb8HAdjustedTimestamp);
			} else {
				columSb8HAdjustedTimestamp = cycleStartTimestamp;
			}
			double onCycleAcum = getOnDutyCycle(driver.getHosDriverId(), columSb8HAdjustedTimestamp, 0);
			driverAcum.setOnCycleAcum(onCycleAcum);
			DriverAcumBL.UpdateDriverAcum(driverAcum);
		} catch (Exception e) {
            }
        }

		return driverAcum;
	}

	/**
	 * Same as adjustCycle, but the total is rebuilt and stored only when the cycle start actually
	 * moves forward; otherwise nothing changes.
	 */
	public static void checkAdjustCycle(DriverAcum driverAcum, Driver driver) {
		if(driverAcum != null && driver != null) {
			try {
				long columSb8HAdjustedTimestamp = EventManagerUtil.GetDaysCycleTimestamp(driverAcum, driver.getRuleSet());
				long cycleStartTimestamp = driverAcum.getCycleStartTimestamp();
				if (columSb8HAdjustedTimestamp > cycleStartTimestamp) {
					double onCycleAcum = getOnDutyCycle(driver.getHosDriverId(), columSb8HAdjustedTimestamp, 0);
					driverAcum.setOnCycleAcum(onCycleAcum);
					driverAcum.setCycleStartTimestamp(columSb8HAdjustedTimestamp);
					DriverAcumBL.UpdateDriverAcum(driverAcum);
				}
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Runs three checks in turn: shift driving, shift on-duty and cycle on-duty. Here event is the
	 * current event and newEvent the previous one. Each limit and code comes from the rule set and
	 * must be positive, and a violation is added only when its flag is still 0 and the total
	 * exceeds the limit. Adding a violation sets the flag, which stays set until UpdateDriverAcum
	 * clears it.
	 */
	private static void checkViolations(Event event, Event newEvent, DriverAcum driverAcum, Driver driver, List<Violation> violations) {
        if(event != null && newEvent != null && driverAcum != null && driver != null && violations != null) {
		try {
			String lastStatus = EventBL.GetNewDutyStatus(newEvent);
			String newStatus = EventBL.GetNewDutyStatus(event);
			int drivingShiftViolationCode = EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet());
			int drvShiftHours = EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(),0, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), event.getAdverseConditions()));
			if (drivingShiftViolationCode > 0) {
				if (drvShiftHours > 0) {
					if(driverAcum.getVioDrvShift() == 0){
						if(driverAcum.getDrvShiftAcum() > drvShiftHours){
							Violation newViolation = null;
							if (lastStatus.equals("D")) {
								// Works back to the moment the limit was crossed, e.g. limit 12 h,
								// total 12.5 h, event at T gives T minus 1800 s. The violation is
								// kept only if that moment falls within the driving period just
								// ended.
								long timestamp = (long)(event.getTimestamp() - ((driverAcum.getDrvShiftAcum() - drvShiftHours) * 3600.0));
								if(timestamp > newEvent.getTimestamp() && timestamp <= event.getTimestamp()){
									newViolation = new Violation(event.getHosDriverId(), newEvent.getTimestamp(), timestamp, drivingShiftViolationCode, String.valueOf(drvShiftHours)+"-Hours Shift Driving Limit");
								}
							} else if (newStatus.equals("D")) {
								// Over the limit while starting to drive: the violation begins and
								// ends at this event.
								newViolation = new Violation(event.getHosDriverId(), event.getTimestamp(), event.getTimestamp(), drivingShiftViolationCode, String.valueOf(drvShiftHours)+"-Hours Shift Driving Limit");
							}
							if (newViolation != null) {
								driverAcum.setVioDrvShift(1);
								violations.add(newViolation);
							}
						}
					}
				}
			}

		    // Short haul and adverse conditions both feed into the on-duty shift limit.
		    boolean isShortHaulEnabled = driver.getShortHaulEnabled() == 1;
			int onDutyShiftHours = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), event.getAdverseConditions()), isShortHaulEnabled);
            int onDutyShiftViolationCode =  EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());
			if(onDutyShiftViolationCode > 0){
				if(onDutyShiftHours > 0){
					if(driverAcum.getVioOnShift() == 0){
						if(driverAcum.getOnShiftAcum() > (onDutyShiftHours)){
							Violation newViolation = null;
							if (lastStatus.equals("D")) {
								long timestamp = (long)(event.getTimestamp() - ((driverAcum.getOnShiftAcum() - (onDutyShiftHours)) * 3600.0));
								if(timestamp > newEvent.getTimestamp() && timestamp <= event.getTimestamp()){
									newViolation = new Violation(event.getHosDriverId(), newEvent.getTimestamp(), timestamp, onDutyShiftViolationCode, String.valueOf(onDutyShiftHours)+"-Hours Shift OnDuty Limit");
								}
							} else if (newStatus.equals("D")) {
								newViolation = new Violation(event.getHosDriverId(), event.getTimestamp(), event.getTimestamp(), onDutyShiftViolationCode, String.valueOf(onDutyShiftHours)+"-Hours Shift OnDuty Limit");
							}
							if (newViolation != null) {
								driverAcum.setVioOnShift(1);
								violations.add(newViolation);
							}
						}
					}
				}
			}

		   // The cycle limit uses only the rule set, not adverse conditions or short haul.
		   int onDutyCycleHours = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet() , 0);
		   int onDutyCycleviolation = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());
        if(onDutyCycleviolation > 0){
           if(onDutyCycleHours >0){
			  if(driverAcum.getVioOnCycle() == 0){
			     if(driverAcum.getOnCycleAcum() > onDutyCycleHours){
					 Violation newViolation = null;
					 if (lastStatus.equals("D")) {
						 long timestamp = (long)(event.getTimestamp() - ((driverAcum.getOnCycleAcum() - (onDutyCycleHours)) * 3600.0));
						 if(timestamp > newEvent.getTimestamp() && timestamp <= event.getTimestamp()){
							 newViolation = new Violation(event.getHosDriverId(), newEvent.getTimestamp(), timestamp, onDutyCycleviolation, String.valueOf(onDutyCycleHours)+" Hours On-Duty Limit");
						 }
					 } else if (newStatus.equals("D")) {
						 newViolation = new Violation(event.getHosDriverId(), event.getTimestamp(), event.getTimestamp(), onDutyCycleviolation, String.valueOf(onDutyCycleHours)+ " Hours On-Duty Limit");
					 }
					 if (newViolation != null) {
						 driverAcum.setVioOnCycle(1);
						 violations.add(newViolation);
					 }
				   }
			   }
	       }
         }
		} catch (Exception ex) {
			Utils.SendErrorToFirebaseCrashlytics(TAG + ".CheckViolations: ", ex.getMessage());
		}
        }
	}
    /**
     * Sums the hours spent in ON, D, YM or PS status from startCycle up to the last listed event,
     * leaving out automatic driving events marked as errors. Example: start 08:00, status ON since
     * 06:00 and next event at 10:00 counts 2 hours. Exceptions are ignored and the partial sum is
     * returned.
     */
    public static double getOnDutyCycle(int hosDriverId, long startCycle, long endCycle) {
		double result = 0;
		Event currentStatus = null;

		// A non-positive start, or an end that is set but not after the start, gives 0.
		if (startCycle <= 0 || (endCycle != 0 && startCycle >= endCycle)) {
			return 0;
		}
  
		try {
			List<Event> lstEvents = EventBL.GetEventsByTimestamps(hosDriverId, startCycle, endCycle);
			for (Event event : lstEvents) {
				if (event.getTimestamp() > startCycle) {
					if (currentStatus == null) {
						// For the first event after the start, the status in effect is looked up
						// from before that event, which may precede startCycle.
						currentStatus = EventBL.GetBefore(hosDriverId, event.getTimestamp());
					}
					// No earlier event at all counts as off duty.
					if (currentStatus == null) {
						currentStatus = new Event();
						currentStatus.setNewDriverStatus("OFF");
					}

					String eventStatus = EventBL.GetNewDutyStatus(currentStatus);

					boolean statusCondition = ("ON".equals(eventStatus) || "D".equals(eventStatus) || "YM".equals(eventStatus) || "PS".equals(eventStatus));
					if(statusCondition && !EventBL.isAutomaticDrivingEventMarkedAsError(currentStatus)){
				    // Time before startCycle is cut off by measuring from startCycle instead of
				    // the status timestamp.
				    if (currentStatus.getTimestamp() >= startCycle) {
						long t = event.getTimestamp() - currentStatus.getTimestamp();
						result = result + (double) t / 3600;
					} else if (currentStatus.getTimestamp() < startCycle) {
						long t = event.getTimestamp() - startCycle;
						result = result + (double) t / 3600;
					}
				}

			}
			// Every listed event, including those at or before the start, becomes the status in
			// effect for the next one.
			currentStatus = event;
		  }
		} catch (Exception ex) {

		}
        return result;
	}

}
