/*
 * Recomputes a driver's hours-of-service totals under the California rule set by replaying
 * duty-status events in time order and collecting limit violations along the way. The first public
 * method finds the cycle start and the first shift after it, and rebuilds a DriverAcum from that
 * point. It replays cloned events through updateValuesForNewDutyStatusChange, writes back events
 * whose values changed, queues totals, dashboard and violations for transfer, and replaces stored
 * violations. During a replay the DriverAcum holds running totals, each event holds the values for
 * the status period that ends at it, and the static adverse-conditions flag is shared. The second
 * public method replays only the current shift up to a time and copies back the break and shift
 * flags.
 */
package bussinessLogic.rulesets.california;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.ScheduleBL;
import bussinessLogic.TransferBL;
import bussinessLogic.ViolationBL;
import bussinessLogic.rulesets.EventManagerUtil;
import bussinessLogic.split.SplitManagerBL;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import modelClasses.Dashboard;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Transfer;
import modelClasses.Violation;
import modelClasses.event.Event;
import modelClasses.event.EventCode;
import modelClasses.event.EventType;
import modelClasses.event.Header;
import modelClasses.responses.ViolationResponse;

import org.json.JSONObject;

import utils.Core;
import utils.Utils;

public class EventManagerDynamicCaliforniaBL {

    private static final String TAG = "EventManagerDynamicCaliforniaBL";

    /**
     * Set when an event whose adverse conditions are enabled under the driver's rule set is
     * replayed, and cleared by resetAdverseConditions on shift and cycle resets; the limit lookups
     * receive it. Being static, one value is shared by every replay, so the first overload clears
     * it before each replay pass.
     */
    private static boolean isAdverseConditionsStarted;

    /**
     * Rebuilds all totals from the first shift after the current cycle start up to the latest
     * event, stores events whose values changed, and replaces stored violations from that shift
     * onward. Nothing is done when the driver has no DriverAcum or no events are found from the
     * first shift; an exception is reported and anything already stored stays.
     */
    public static void UpdateValuesForDutyStatusChange(Driver driver, long timestamp) {
        try {
            isAdverseConditionsStarted = false;
            DriverAcum acum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
            if (acum != null) {
                // Timestamps here are seconds; the pre-pass below starts its replay at this cycle
                // start.
                long cycleReset = EventManagerUtil.GetStartingCycleTimestamp(driver, timestamp);
                List<Event> events = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), cycleReset, 0);
                // The pre-pass replays these loaded events in place, which is why the list is
                // loaded again from firstShift below.
                long firstShift = findFirstShiftLaterThanCycleReset(driver, events, cycleReset);
                // The pre-pass may have set the shared adverse flag, so it is cleared again before
                // the real replay.
                isAdverseConditionsStarted = false;
                // On-duty hours between the cycle start and the first shift seed the cycle total,
                // because the replay itself starts at firstShift; when firstShift equals
                // cycleReset this is 0.
                double onCycle = getOnDutyCycle(driver.getHosDriverId(), cycleReset, firstShift);
                events = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), firstShift, 0);
                EventBL.RemoveDrivingAutomaticsDisableEvents(events);
                if (events != null && events.size() > 0) {
                    // Fresh totals seeded only with onCycle, firstShift and cycleReset and zeros
                    // elsewhere, so no value from the stored acum carries into the replay.
                    acum = new DriverAcum(driver.getHosDriverId(), 0, 0, onCycle, firstShift, cycleReset, 0, 0, 0,
                            0, 0, firstShift, 0, firstShift, 0, firstShift, 0, firstShift, 0, 0, 0, 0, 0, 0, 0, firstShift, firstShift, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
                    List<Violation> violations = new ArrayList<>();
                    // Replayed copies, one per loaded event and in the same order, so index i in
                    // the comparison loop matches events.get(i).
                    List<Event> mEvents = new ArrayList<>();
                    for (int i = 0; i < events.size(); i++) {
                        // Cloned so the loaded events keep their values for the comparison and the
                        // violation validation below.
                        Event ev1 = (Event) events.get(i).clone();
                        Event ev2 = null;
                        Event ev3 = null;
                        // mEvents holds exactly i entries at this point, so ev2 is the previous
                        // replayed event and ev3 the one before it.
                        if (i != 0 && mEvents.size() > 0) {
                            ev2 = mEvents.get(mEvents.size() - 1);
                        }
                        if (i > 1 && mEvents.size() > 1) {
                            ev3 = mEvents.get(mEvents.size() - 2);
                        }
                        if (ev2 == null) {
                            // For the first event the predecessor comes from storage; when there
                            // is none, a synthetic OFF event at timestamp 0 is used.
                            ev2 = EventBL.GetBefore(driver.getHosDriverId(), ev1.getTimestamp());
                            if (ev2 == null) {
                                ev2 = new Event();
                                ev2.setNewDriverStatus("OFF");
                                ev2.setHosHeaderId(0);
                                ev2.setTimestamp(0);
                            }
                        }
                        // Before the third event there is no second predecessor; an OFF event is
                        // used so the PS and SB checks on ev3 do not match.
                        if (ev3 == null) {
                            ev3 = new Event();
                            ev3.setNewDriverStatus("OFF");
                        }
                        updateValuesForNewDutyStatusChange(ev1, ev2, ev3, driver, acum, mEvents, violations);
                        if (mEvents.size() > 0) {
                            // The predecessor may have been rewritten by the replay (the SB branch
                            // changes its on-duty and off totals), so it is kept as the list's
                            // last entry before ev1 is appended.
                            mEvents.set(mEvents.size() - 1, ev2);
                        }
                        mEvents.add(ev1);
                    }
                    int i = 0;
                    // Only events whose replayed values differ from the loaded ones are written
                    // back and queued for transfer.
                    for (Event ev : mEvents) {
                        if (!ev.isEqual(events.get(i))) {
                            EventBL.UpdateEvent(ev);
                            EventBL.AddEventToTransfer(ev, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                        }
                        i++;
                    }
                    // Persists the driver, whose adverse-conditions value a reset during the
                    // replay may have cleared.
                    DriverBL.UpdateDriver(driver);
                    DriverAcumBL.AddDriverAcumToTransfer(acum);
                    Dashboard dashboard = null;
                    // The last replayed event gives the current status used for the schedule and
                    // the dashboard.
                    Event ev = mEvents.get(mEvents.size() - 1);
                    if (ev != null) {
                        ScheduleBL.UpdateChangeStatusSchedule(ev, driver, EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), ev.getAdverseConditions()));
                        String driverStatus = EventBL.GetNewDutyStatus(ev);
                        dashboard = new Dashboard(acum.getHosDriverId(), acum.getOnShiftAcum(), acum.getDrvShiftAcum(), acum.getOnCycleAcum(),
                                acum.getLastBreakTimestamp(), driverStatus, ev.getTimestamp(), ev.getLocation(), driver);
                        if (driverStatus.equals("D")) {
                            // Next break due is the break-hours amount after the last break; e.g.
                            // with 8 hours and a last break at T it is T + 28800.
                            double next30Break = EventManagerUtil.GetShiftBreakHoursAmount(driver.getRuleSet()) * 3600.0;
                            next30Break += acum.getLastBreakTimestamp();
                            dashboard.setNext30Break((long) next30Break);
                        }
                    }
                    if (dashboard != null) {
                        DriverAcumBL.AddDriverAcumDashboardToTransfer(acum, dashboard);
                    } else {
                        DriverAcumBL.AddDriverAcumToTransfer(acum);
                    }
                    // Stored violations from the first shift are deleted before the new ones are
                    // added, so the replay's violations replace them. One transfer carries the
                    // timestamp.
                    int c = ViolationBL.DeleteViolationsAfterEventTimestamp(driver.getHosDriverId(), firstShift);
                    // The delete transfer is queued only when local rows were actually removed.
                    if (c > 0) {
                        JSONObject transferId = new JSONObject();
                        transferId.put("timestamp", firstShift);
                        Transfer transfer = new Transfer();
                        transfer.setData(transferId.toString());
                        transfer.setHosDriverId(driver.getHosDriverId());
                        transfer.setMotive(Core.TransferMotive.DELETE_VIOLATIONS.ordinal()); // Eliminar ALL
                        TransferBL.AddTransferToTransfer(transfer);
                    }
                    // Duplicates are dropped, and each remaining violation must pass validation
                    // against the loaded events before it is stored and queued with its new local
                    // id.
                    violations = ViolationBL.RemoveRepeatedViolations(violations);
                    for (Violation vio : violations) {
                        if (EventBL.ValidateViolation(vio, events)) {
                            int id = ViolationBL.AddViolation(vio);
                            vio.setLocalViolationId(id);
                            ViolationBL.AddViolationToTransferByDynamicAlgorithm(vio);
                        }
                    }
                }
            }
        } catch (Exception exc) {
            // Only the message is reported; steps already stored are not undone.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateValuesForDutyStatusChange: ", exc.getMessage());
        }
    }

    /**
     * Replays the current shift, from acum's shift start up to dateTime, on clones and a temporary
     * DriverAcum, appending any violations to vioList. Only the break and shift violation flags
     * and the last break time are copied back to acum; acum's shift and cycle totals and the
     * stored events are left unchanged, and nothing is persisted here.
     */
    public static void UpdateValuesForDutyStatusChange(Driver driver, DriverAcum acum, List<Violation> vioList, long dateTime) {
        try {
            long shiftStartTimestamp = acum.getShiftStartTimestamp();
            List<Event> events = EventBL.GetEventsByTimestamps(driver.getHosDriverId(), acum.getShiftStartTimestamp(), dateTime);
            EventBL.RemoveDrivingAutomaticsDisableEvents(events);
            // Seeded from acum's cycle total, cycle start, cycle violation flag and last break
            // time, with shift totals at zero from the shift start.
            DriverAcum temDrvAcum = new DriverAcum(driver.getHosDriverId(), 0, 0, acum.getOnCycleAcum(), shiftStartTimestamp, acum.getCycleStartTimestamp(),
                    0, 0, acum.getVioOnCycle(), 0, 0, shiftStartTimestamp, 0, shiftStartTimestamp, 0, acum.getLastBreakTimestamp(),
                    0, shiftStartTimestamp, 0, 0, 0, 0, 0, 0, 0, shiftStartTimestamp, shiftStartTimestamp, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
            List<Event> mEvents = new ArrayList<>();

            for (int i = 0; i < events.size(); i++) {
                Event ev1 = (Event) events.get(i).clone();
                // Events later than dateTime are not replayed.
                if (ev1.getTimestamp() > dateTime) {
                    break;
                }
                Event ev2 = null;
                Event ev3 = null;
                if (i != 0 && mEvents.size() > 0) {
                    ev2 = mEvents.get(mEvents.size() - 1);
                }
                if (i > 1 && mEvents.size() > 1) {
                    ev3 = mEvents.get(mEvents.size() - 2);
                }
                // Unlike the first overload, the first event's predecessor is a synthetic OFF at
                // timestamp 0, never the stored event before it.
                if (ev2 == null) {
                    ev2 = new Event();
                    ev2.setNewDriverStatus("OFF");
                    ev2.setHosHeaderId(0);
                    ev2.setTimestamp(0);
                }
                if (ev3 == null) {
                    ev3 = new Event();
                    ev3.setNewDriverStatus("OFF");
                }
                updateValuesForNewDutyStatusChange(ev1, ev2, ev3, driver, temDrvAcum, mEvents, vioList);
                if (mEvents.size() > 0) {
                    mEvents.set(mEvents.size() - 1, ev2);
                }
                mEvents.add(ev1);
            }
            acum.setVioBreak(temDrvAcum.getVioBreak());
            acum.setLastBreakTimestamp(temDrvAcum.getLastBreakTimestamp());
            acum.setVioOnShift(temDrvAcum.getVioOnShift());
            acum.setVioDrvShift(temDrvAcum.getVioDrvShift());
        } catch (Exception exc) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateValuesForDutyStatusChange: ", exc.getMessage());
        }

    }

    /**
     * Runs when the event just replayed starts driving: if the shift on-duty or cycle total has
     * already reached its limit, a violation is stamped at the event time. The vio flags on acum
     * keep each limit to one violation until UpdateDriverAcum clears them; a violation code or
     * limit of 0 turns that check off.
     */
    private static void CheckViolationsForNewStatusDriving(Event ev1, Event ev2, DriverAcum acum, Driver driver, List<Violation> violations) {
        if (acum != null) {
            try {
                int amt = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), 0);
                int amtShift = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, isAdverseConditionsStarted, ev1.getIsShortHaulEnabled());
                int vioCode = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());
                if (vioCode > 0) {
                    // Uses >=, unlike the strict > in CheckViolationsForOldStatusDriving, so
                    // starting to drive exactly at the limit counts.
                    if ((amtShift > 0) && (acum.getOnShiftAcum() >= amtShift) && acum.getVioOnShift() == 0) {
                        Violation vio = new Violation(ev1.getHosDriverId(), ev1.getTimestamp(), ev1.getTimestamp(),
                                vioCode, String.valueOf(amtShift) + "-Hours Shift OnDuty Limit");
                        acum.setVioOnShift(1);
                        violations.add(vio);
                    }
                }
                vioCode = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());
                if (vioCode > 0) {
                    if (amt > 0 && acum.getVioOnCycle() == 0) {
                        if (acum.getOnCycleAcum() >= amt) {
                            Violation vio = new Violation(ev1.getHosDriverId(), ev1.getTimestamp(), ev1.getTimestamp(),
                                    vioCode, String.valueOf(amt) + "-Hours Cycle Limit");
                            acum.setVioOnCycle(1);
                            violations.add(vio);
                        }
                    }
                }
            } catch (Exception exc) {
                Utils.SendErrorToFirebaseCrashlytics(TAG + ".CheckViolationsForNewStatusDriving: ", exc.getMessage());
            }
        }

    }

    /**
     * Runs after a driving period that ev2 began and ev1 ends, once that period's hours are
     * already in acum. Each check places the violation at the moment inside the period when the
     * limit was passed, working back from ev1 by the overrun.
     */
    private static void CheckViolationsForOldStatusDriving(Event ev1, Event ev2, DriverAcum acum, Driver driver, List<Event> events, List<Violation> violations) {
        try {
            double diff = (ev1.getTimestamp() - acum.getLastBreakTimestamp()) / 3600.0;
            int vioCode = EventManagerUtil.getShiftBreakViolationCode(driver.getRuleSet());
            // Break rule: once more than the break-hours amount has passed since the last break,
            // the driving accumulated since the event at that break decides.
            if (diff > EventManagerUtil.GetShiftBreakHoursAmount(driver.getRuleSet())
                    && acum.getVioBreak() == 0) {
                // Looks the break event up among the replayed events; with no event stamped at the
                // last break time no break violation is made.
                Event evBefore = GetEvent(acum.getLastBreakTimestamp(), events);
                if (evBefore != null) {
                    diff = ev1.getdAcum() - evBefore.getdAcum();
                    if (diff > 8) {
                        // Time when the eighth driving hour was reached; e.g. 9.5 driving hours
                        // since the break puts it 1.5 hours, 5400 seconds, before ev1.
                        long timestamp = ev1.getTimestamp() - (long) ((diff - 8) * 3600);
                        Violation vio = new Violation(ev1.getHosDriverId(), ev2.getTimestamp(), timestamp,
                                vioCode, "30 Minutes break");
                        acum.setVioBreak(1);
                        violations.add(vio);
                    }
                }
            }
            int amt = EventManagerUtil.getOnDutyCycleHoursAmount(driver.getRuleSet(), 0);
            int amtShift = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0, isAdverseConditionsStarted, ev1.getIsShortHaulEnabled());
            int amtDriving = EventManagerUtil.getDrivingShiftHoursAmount(driver.getRuleSet(), 0, isAdverseConditionsStarted);
            vioCode = EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet());
            if (vioCode > 0) {
                if (amtDriving > 0 && acum.getVioDrvShift() == 0 && acum.getDrvShiftAcum() > amtDriving) {
                    // E.g. a limit of 11 with 12 hours driven puts the crossing 3600 seconds
                    // before ev1.
                    Violation vio = new Violation(ev1.getHosDriverId(), ev2.getTimestamp(),
                            (long) (ev1.getTimestamp() - (acum.getDrvShiftAcum() - amtDriving) * 3600),
                            vioCode, String.valueOf(amtDriving) + "-Hours Shift Driving Limit");
                    acum.setVioDrvShift(1);
                    violations.add(vio);
                }
            }
            vioCode = EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet());
            if (vioCode > 0) {
                if (amtShift > 0 && acum.getVioOnShift() == 0 && acum.getOnShiftAcum() > amtShift) {
                    // A long sleeper split (sb8H set) extends the shift window by the sleeper
                    // duration in hours.
                    double amountSeconds = amtShift * 3600.0;
                    if (acum.getSb8H() == 1) {
                        amountSeconds += (acum.getSbSplitDuration() * 3600);
                    }
                    // A violation is made only if the window end falls strictly inside this
                    // driving period; e.g. shift start S and a 14-hour window give S + 50400,
                    // which must lie between ev2 and ev1. Otherwise the flag stays 0 and the check
                    // on a later driving start can still report it.
                    if (acum.getShiftStartTimestamp() + amountSeconds > ev2.getTimestamp() &&
                            acum.getShiftStartTimestamp() + amountSeconds < ev1.getTimestamp()) {
                        // Overrun past the window end, so ev1 minus it is exactly the window end.
                        amountSeconds = ev1.getTimestamp() - acum.getShiftStartTimestamp() - amountSeconds;
                        Violation vio = new Violation(ev1.getHosDriverId(), ev2.getTimestamp(),
                                (long) (ev1.getTimestamp() - amountSeconds),
                                vioCode, String.valueOf(amtShift) + "-Hours Shift OnDuty Limit");
                        acum.setVioOnShift(1);
                        violations.add(vio);
                    }
                }
            }
            vioCode = EventManagerUtil.getOnDutyCycleViolationCode(driver.getRuleSet());
            if (vioCode > 0) {
                if (amt > 0 && acum.getVioOnCycle() == 0 && acum.getOnCycleAcum() > amt) {
                    // Same back-calculation for the cycle total; e.g. 2 hours over places the
                    // crossing 7200 seconds before ev1.
                    Violation vio = new Violation(ev1.getHosDriverId(), ev2.getTimestamp(),
                            (long) (ev1.getTimestamp() - (acum.getOnCycleAcum() - amt) * 3600),
                            vioCode, String.valueOf(amt) + " Hours On-Duty Limit");
                    acum.setVioOnCycle(1);
                    violations.add(vio);
                }
            }
        } catch (Exception exc) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CheckViolationsForOldStatusDriving: ", exc.getMessage());
        }

    }

    /**
     * Starts a new cycle and shift at ev1: all totals and flags are cleared, the cycle start is
     * recomputed from ev1, and the split and break timestamps move to ev1.
     */
    private static void CycleReset(Driver driver, DriverAcum acum, Event ev1, Event ev2) {
        try {
            UpdateDriverAcum(acum, 0, 0, ev1.getTimestamp(),
                    EventManagerUtil.GetStartingCycleTimestamp(driver, ev1.getTimestamp()), ev1.getTimestamp(),
                    ev1.getTimestamp(), ev1.getTimestamp());
            // Only the newest event of consecutive resets keeps a reset mark, so ev2's mark is
            // cleared with its other values kept; UpdateEventAcum also copies ev2's off-duty into
            // its off total.
            if (ev2.getResetType() != 0) {
                UpdateEventAcum(ev2, ev2.getOnAcum(),
                        ev2.getdAcum(), 0, ev2.getOffDuty(), ev2.getOnDuty(), ev2.getOnDuty24H());
            }

            resetAdverseConditions(driver);

        } catch (Exception exc) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".CycleReset: ", exc.getMessage());
        }

    }

    /**
     * Searches from the end for the event stamped exactly at timestamp; returns null when none
     * matches, including for an empty list.
     */
    private static Event GetEvent(long timestamp, List<Event> events) {
        try {
            for (int i = events.size() - 1; i >= 0; i--) {
                Event ev = events.get(i);
                if (ev.getTimestamp() == timestamp) {
                    return ev;
                }
            }
        } catch (Exception exc) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".GetEvent: ", exc.getMessage());
        }
        return null;
    }

    /**
     * Returns the hours of a status period that fall after the daily boundary, the cycle start's
     * time of day, when that boundary lies strictly inside the period, and 0 otherwise. Timestamps
     * are seconds, and the deprecated Date setters work in the default time zone. Every call in
     * this class passes adjAmount 0.
     */
    private static double GetOnDuty24HBetweenStatus(long timestampBefore, long timestampCurrent, long cycleTimestamp, double adjAmount) {
        try {
            Date dateBefore = new Date(timestampBefore * 1000);
            Date dateCurrent = new Date(timestampCurrent * 1000);
            Date dateCycle = new Date(cycleTimestamp * 1000);
            Date dateEval = null;
            // The boundary on the period start's day and on its end's day; the first one inside
            // the period is used.
            Date date1 = new Date(dateBefore.getTime());
            date1.setHours(dateCycle.getHours());
            date1.setMinutes(dateCycle.getMinutes());
            date1.setSeconds(dateCycle.getSeconds());
            Date date2 = new Date(dateCurrent.getTime());
            date2.setHours(dateCycle.getHours());
            date2.setMinutes(dateCycle.getMinutes());
            date2.setSeconds(dateCycle.getSeconds());
            if ((dateBefore.before(date1) && dateCurrent.after(date1))) {
                dateEval = date1;
            } else if ((dateBefore.before(date2) && dateCurrent.after(date2))) {
                dateEval = date2;
            }
            if (dateEval != null) {
                if (adjAmount == 0) {
                    // E.g. boundary 00:00 and a period from 22:00 to 03:00 next day: date1 is
                    // before the start, date2 is inside, giving 3 hours.
                    return ((double) timestampCurrent - ((double) dateEval.getTime() / 1000)) / 3600;
                } else if (adjAmount > 0) {
                    // Positive adjustment: counting starts no earlier than adjAmount hours after
                    // the period start.
                    if (dateEval.getTime() < dateBefore.getTime() + (3600000 * adjAmount)) {
                        return ((double) timestampCurrent - ((double) timestampBefore + (adjAmount * 3600))) / 3600;
                    }
                    return ((double) timestampCurrent - ((double) dateEval.getTime() / 1000)) / 3600;
                } else {
                    // Negative adjustment moves the end back by adjAmount hours; when the boundary
                    // is not before that end, 0 is returned.
                    if (dateEval.getTime() < dateCurrent.getTime() + (3600000 * adjAmount)) {
                        return ((double) timestampCurrent + (adjAmount * 3600) - ((double) dateEval.getTime() / 1000)) / 3600;
                    }
                }
            }
        } catch (Exception exc) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".GetOnDuty24HBetweenStatus: ", exc.getMessage());
        }
        return 0;
    }

    /**
     * Applies a shift reset when the off run ending at ev1 reaches the rule set's shift-reset
     * hours: a new shift starts, the cycle total and start are kept, and ev1 gets reset type 1.
     * Below the threshold nothing changes.
     */
    private static void ShiftReset(DriverAcum acum, Event ev1, Event ev2, Driver driver) {
        try {
            if (ev1.getOffAcumUSA() >= EventManagerUtil.getShiftResetHours(driver.getRuleSet())) {
                // Only the latest of consecutive shift resets keeps type 1, which is what
                // findFirstShiftLaterThanCycleReset looks for.
                if (ev2.getResetType() == 1) {
                    ev2.setResetType(0);
                }
                double onDuty = 0;
                long shiftStartTimestamp = ev1.getTimestamp();
                // When ev1 carries both off and on-duty hours, the shift starts onDuty hours
                // before ev1 with that time already counted; e.g. onDuty 1.5 moves the start back
                // 5400 seconds.
                if (ev1.getOffDuty() > 0 && ev1.getOnDuty() > 0) {
                    shiftStartTimestamp = (long) (shiftStartTimestamp - (ev1.getOnDuty() * 3600));
                    onDuty = ev1.getOnDuty();
                }
                UpdateDriverAcum(acum, onDuty, acum.getOnCycleAcum(), shiftStartTimestamp, acum.getCycleStartTimestamp(), shiftStartTimestamp, shiftStartTimestamp, shiftStartTimestamp);
                ev1.setResetType(1);
                resetAdverseConditions(driver);
            }
        } catch (Exception exc) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".DailyClean: ", exc.getMessage());
        }
    }

    /**
     * Overwrites every shift total and flag; the cycle violation flag is cleared too, even when a
     * shift reset passes the cycle total through unchanged.
     */
    private static void UpdateDriverAcum(DriverAcum acum, double onAcumHours, double onAcumCycle, long shiftStart,
                                         long cycleStart, long sbSplitTimestamp, long offSplitTimestamp, long lastBreakTimestamp) {
        try {
            acum.setDrvShiftAcum(0);
            acum.setOnShiftAcum(onAcumHours);
            acum.setOnCycleAcum(onAcumCycle);
            acum.setShiftStartTimestamp(shiftStart);
            acum.setCycleStartTimestamp(cycleStart);
            acum.setVioDrvShift(0);
            acum.setVioOnShift(0);
            acum.setVioOnCycle(0);
            acum.setSb8H(0);
            acum.setSbSplitDuration(0);
            acum.setSbSplitTimestamp(sbSplitTimestamp);
            acum.setOffSplit(0);
            acum.setOffSplitTimestamp(offSplitTimestamp);
            acum.setVioBreak(0);
            acum.setLastBreakTimestamp(lastBreakTimestamp);
        } catch (Exception exc) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateDriverAcum: ", exc.getMessage());
        }
    }

    /**
     * offAcum is written to both offAcum and offDuty; offAcumUSA, driving and offDuty24H keep
     * their values.
     */
    private static void UpdateEventAcum(Event ev, double onAcum, double dAcum, int reset, double offAcum, double onDuty, double on24H) {
        try {
            ev.setOnAcum(onAcum);
            ev.setdAcum(dAcum);
            ev.setResetType(reset);
            ev.setOffAcum(offAcum);
            ev.setOffDuty(offAcum);
            ev.setOnDuty(onDuty);
            ev.setOnDuty24H(on24H);
        } catch (Exception exc) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".UpdateEventAcum: ", exc.getMessage());
        }
    }

    // Replays the events to find the last reset of the first run of resets at or after the cycle start
    private static long findFirstShiftLaterThanCycleReset(Driver driver, List<Event> events, long cycleStart) {
        // Replays directly on the given events, not clones, with a throwaway DriverAcum; the
        // replayed-events list stays empty, so split lookups see no events, and the violations
        // found are discarded.
        long shiftStart = 0;
        if (events != null) {
            ArrayList<Violation> violations = new ArrayList<>();
            ArrayList<Event> mEvents = new ArrayList<>();
            DriverAcum acum = new DriverAcum();
            for (int i = 0; i < events.size(); i++) {
                Event ev1 = null;
                if (i > 0) {
                    // Predecessors are the earlier list entries, already replayed in this pass.
                    ev1 = events.get(i - 1);
                }
                Event ev2 = null;
                if (i > 1) {
                    ev2 = events.get(i - 2);
                }
                if (ev1 == null) {
                    ev1 = EventBL.GetBefore(driver.getHosDriverId(), events.get(i).getTimestamp());
                }
                if (ev1 == null) {
                    ev1 = new Event();
                    ev1.setNewDriverStatus("OFF");
                    ev1.setHosHeaderId(0);
                    ev1.setTimestamp(0);
                }
                if (ev2 == null) {
                    ev2 = new Event();
                    ev2.setNewDriverStatus("OFF");
                }
                updateValuesForNewDutyStatusChange(events.get(i), ev1, ev2, driver, acum, mEvents, violations);
                // Checked right after event i is replayed, before a following reset can clear its
                // mark, so each further consecutive reset moves shiftStart on. E.g. resets at t1
                // and t2 followed by a driving event return t2.
                if (events.get(i).getResetType() > 0 && events.get(i).getTimestamp() >= cycleStart) {
                    shiftStart = events.get(i).getTimestamp();
                } else if (shiftStart != 0) {
                    return shiftStart;
                }
            }
        }
        // Reached when the list is null or empty, no reset occurs at or after the cycle start, or
        // a run of resets lasts to the end of the list.
        return cycleStart;
    }

    /**
     * Sums the hours spent in ON, D and YM, and the on-duty part of PS, between timestamp and
     * dateTime, skipping automatic driving marked as error. Returns 0 unless 0 < timestamp <
     * dateTime; on an error it returns the hours summed so far.
     */
    public static double getOnDutyCycle(int driverId, long timestamp, long dateTime) {
        double hours = 0;
        if (timestamp > 0 && timestamp < dateTime) {
            try {
                List<Event> events = EventBL.GetEventsByTimestamps(driverId, timestamp, dateTime);
                double durationTime;
                Event ev1 = null;
                // ev1 is the previous event, so each period is counted when the event that ends it
                // is reached; time after the last event up to dateTime is not counted.
                for (Event ev2 : events) {
                    if (ev2.getTimestamp() > timestamp) {
                        if (ev1 == null) {
                            // For the first event after timestamp, the status in force comes from
                            // the stored event before it, or OFF when there is none.
                            ev1 = EventBL.GetBefore(driverId, ev2.getTimestamp());
                        }
                        if (ev1 == null) {
                            ev1 = new Event();
                            ev1.setNewDriverStatus("OFF");
                        }
                        String nStatus = EventBL.GetNewDutyStatus(ev1);
                        boolean isOn = "ON".equals(nStatus) || "D".equals(nStatus) || "YM".equals(nStatus);
                        if (isOn && !EventBL.isAutomaticDrivingEventMarkedAsError(ev1)) {
                            if (ev1.getTimestamp() >= timestamp) {
                                durationTime = ev2.getTimestamp() - ev1.getTimestamp();
                                hours += durationTime / 3600;
                            } else if (ev1.getTimestamp() < timestamp) {
                                durationTime = ev2.getTimestamp() - timestamp;
                                hours += durationTime / 3600;
                            }
                        } else if ("PS".equals(nStatus)) {
                            // PS counts only its on-duty part, kept on the event that closes it.
                            durationTime = ev2.getTimestamp() - Math.max(ev1.getTimestamp(), timestamp);
                            hours += Math.min(ev2.getOnDuty(), durationTime / 3600);
                        }
                    }
                    ev1 = ev2;
                }
            } catch (Exception e) {

            }
        }
        return hours;
    }

    /**
     * Clears both the shared replay flag and the driver's value; the first overload persists the
     * driver after its replay.
     */
    private static void resetAdverseConditions(Driver driver) {
        isAdverseConditionsStarted = false;
        driver.setAdverseConditions(0);
    }

    /**
     * Drops break, driving-shift and on-duty-shift violations from the current shift start onward,
     * both from the in-memory list and from storage, after a split moved that start, so they can
     * be recomputed for the new shift. The cycle code is not in the list, so cycle violations
     * stay. Exceptions are swallowed without a report.
     */
    private static void resetViolations(Event ev1, DriverAcum acum, List<Violation> violations, Driver driver, long timestamp) {
        try {
            List<Integer> vioCodes = new ArrayList<>();
            vioCodes.add(EventManagerUtil.getShiftBreakViolationCode(driver.getRuleSet()));
            vioCodes.add(EventManagerUtil.getDrivingShiftViolationCode(driver.getRuleSet()));
            vioCodes.add(EventManagerUtil.getOnDutyShiftViolationCode(driver.getRuleSet()));
            List<Violation> removeList = new ArrayList<>();
            if (violations != null && violations.size() != 0) {
                Violation vio;
                for (int i = 0; i < violations.size(); i++) {
                    vio = violations.get(i);
                    if (vioCodes.contains(vio.getViolationCode())) {
                        if (vio.getViolationTimestamp() >= acum.getShiftStartTimestamp()) {
                            removeList.add(violations.get(i));
                        }
                    }
                }
                violations.removeAll(removeList);
            }

            List<Violation> storedVioList = ViolationBL.GetViolationsByTimestamp(driver.getHosDriverId(), acum.getShiftStartTimestamp());
            if (storedVioList != null && storedVioList.size() > 0) {
                for (int i = 0; i < storedVioList.size(); i++) {
                    Violation storedVio = storedVioList.get(i);
                    if (vioCodes.contains(storedVio.getViolationCode())) {
                        Gson gson = new Gson();
                        String jsonResp;
                        // A violation with no server id (0) is sent whole for deletion, otherwise
                        // only its server id; the local row is then deleted by its local id.
                        if (storedVio.getHosViolationId() == 0) {
                            jsonResp = gson.toJson(storedVio);
                        } else {
                            ViolationResponse vioResp = new ViolationResponse();
                            vioResp.setHosViolationId(storedVio.getHosViolationId());
                            jsonResp = gson.toJson(vioResp);
                        }
                        Transfer t = new Transfer();
                        t.setData(jsonResp);
                        t.setHosDriverId(driver.getHosDriverId());
                        t.setMotive(Core.TransferMotive.DELETE_VIOLATIONS_BY_CODE.ordinal());
                        TransferBL.AddTransferToTransfer(t);

                        ViolationBL.DeleteViolationsByLocalId(storedVio.getLocalViolationId());
                    }
                }
            }
            // Recomputation runs only if something was removed in memory and driving exceeds 8
            // hours or on-duty exceeds the shift amount, which here uses ev1's adverse setting
            // rather than the shared flag.
            if (removeList.size() > 0) {
                int onDutyShiftAmount = EventManagerUtil.getOnDutyShiftHoursAmount(driver.getRuleSet(), 0,
                        EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), ev1.getAdverseConditions()), ev1.getIsShortHaulEnabled());
                if (acum.getDrvShiftAcum() > 8 || onDutyShiftAmount < acum.getOnShiftAcum()) {
                    EventManagerUtil.UpdateEventsForDutyStatusChange(driver, acum, violations, timestamp);
                }
            }
        } catch (Exception exc) {

        }
    }

    /**
     * Moves the last-break point, from which the break rule counts, to ev1 when the period just
     * ended, begun by ev2, qualifies.
     */
    private static void setLast30BreakTimestamp(Event ev1, Event ev2, DriverAcum acum, List<Event> events) {
        if (ev1.getTimestamp() == acum.getLastBreakTimestamp()) {
            return;
        }
        // A period of driving never counts as a break.
        if (ev2.getEventType() == EventType.DUTY_STATUS.ordinal() && ev2.getEventCode() == EventCode.DRIVING.ordinal()) {
            return;
        }

        // If ev2 was itself the break point, the point moves on to ev1 without clearing the break
        // flag.
        if (ev2.getTimestamp() == acum.getLastBreakTimestamp()) {
            acum.setLastBreakTimestamp(ev1.getTimestamp());
        } else if (ev1.getDurationTime() >= 0.5 || ev1.getOffAcumUSA() >= 0.5) {
            acum.setLastBreakTimestamp(ev1.getTimestamp());
            acum.setVioBreak(0);
        } else {
            // Shorter periods can add up: the time from the header returned by
            // getNextToFirstPreviousDriving, searched from the shift start, to ev1 must reach half
            // an hour.
            Header nextToDrv = EventBL.getNextToFirstPreviousDriving(events, acum.getShiftStartTimestamp(), ev1.getTimestamp());
            if(nextToDrv != null && ((ev1.getTimestamp() - nextToDrv.getTimestamp()) / 3600.0) >= 0.5){
                acum.setLastBreakTimestamp(ev1.getTimestamp());
                acum.setVioBreak(0);
            }
        }
    }

    /**
     * Replays one status change: ev1 is the event being replayed, ev2 the event that began the
     * period ending at ev1, and ev3 the one before ev2. The period's hours go, by ev2's status,
     * into ev1's stored totals and into acum, then resets, splits and violation checks run. ev2
     * itself may be rewritten (SB after PS), and events is the list replayed so far, used for
     * split and break lookups.
     */
    private static void updateValuesForNewDutyStatusChange(Event ev1, Event ev2, Event ev3, Driver driver, DriverAcum acum, List<Event> events, List<Violation> violations) {
        try {
            // All derived values are cleared first so that replaying the same event again gives
            // the same result.
            ev1.setResetType(0);
            ev1.setOnAcum(0);
            ev1.setdAcum(0);
            ev1.setOnDuty(0);
            ev1.setOffAcum(0);
            ev1.setOnDuty24H(0);
            ev1.setOffDuty(0);
            ev1.setOffDuty24H(0);
            ev1.setDriving(0);
            ev1.setDriving24H(0);
            ev1.setOffAcumUSA(0);
            ev1.setRightOffDuty(0);
            // Once set, the flag stays on until a reset clears it, so later events in the shift
            // keep using it.
            if (EventManagerUtil.isAdverseConditionEnabledUsingRuleSet(driver.getRuleSet(), ev1.getAdverseConditions())) {
                isAdverseConditionsStarted = true;
            }
            if (ev2 != null) {
                // Hours of ev2's period; e.g. events 5400 seconds apart give 1.5.
                double durationTime = (double) (ev1.getTimestamp() - ev2.getTimestamp()) / 3600;
                ev1.setDurationTime(durationTime);
                String nStatus = EventBL.GetNewDutyStatus(ev2);
                // The period's status is ev2's; statuses not listed add no time but still reach
                // the break and driving checks below.
                switch (nStatus) {
                    case "ON":
                    case "YM": {
                        // Exempted time is removed and the result clamped at zero; offAcumUSA
                        // stays 0, so any on-duty period ends the off run.
                        double onDutyTime = durationTime - EventBL.GetAmountExemption(ev2, ev1, driver);
                        onDutyTime = Math.max(0, onDutyTime);
                        double onDuty24H = GetOnDuty24HBetweenStatus(ev2.getTimestamp(), ev1.getTimestamp(), acum.getCycleStartTimestamp(), 0);
                        UpdateEventAcum(ev1, ev2.getOnAcum() + onDutyTime, ev2.getdAcum(), 0, 0, onDutyTime, onDuty24H);
                        acum.setOnShiftAcum(acum.getOnShiftAcum() + onDutyTime);
                        acum.setOnCycleAcum(acum.getOnCycleAcum() + onDutyTime);
                        break;
                    }
                    case "D":{
                        // Automatic driving with clientData1 equal to 1 adds no time, and ev1
                        // carries ev2's totals.
                        if((EventBL.isEventDrivingAutomatic(ev2) && ev2.getClientData1() == 1)){
                            UpdateEventAcum(ev1, ev2.getOnAcum(), ev2.getdAcum(), 0, 0, 0, 0);
                            break;
                        }
                        // An exemption larger than the period adds no time.
                        durationTime = durationTime - EventBL.GetAmountExemption(ev2, ev1, driver);
                        durationTime = Math.max(0, durationTime);
                        double onDuty24H = GetOnDuty24HBetweenStatus(ev2.getTimestamp(), ev1.getTimestamp(), acum.getCycleStartTimestamp(), 0);
                        UpdateEventAcum(ev1, ev2.getOnAcum() + durationTime, ev2.getdAcum() + durationTime, 0,  0,
                                durationTime, onDuty24H);
                        acum.setOnShiftAcum(acum.getOnShiftAcum() + durationTime);
                        acum.setDrvShiftAcum(acum.getDrvShiftAcum() + durationTime);
                        acum.setOnCycleAcum(acum.getOnCycleAcum() + durationTime);
                        // Limit checks run after the totals include this period, so the
                        // back-calculated crossing times fall inside it.
                        CheckViolationsForOldStatusDriving(ev1, ev2, acum, driver, events, violations);
                        break;
                    }
                    case "PS": {
                        double onDuty24H;
                        String nStatus3 = EventBL.GetNewDutyStatus(ev3);
                        // PS after a sleeper period of 8 hours or more, ev2's duration being that
                        // sleeper's length: up to 2 hours of PS, less what the PS before the
                        // sleeper already reclaimed (ev3's rightOffDuty), count as off. E.g. 1
                        // hour reclaimed before and 3 hours of PS give 1 hour off and 2 on.
                        if (nStatus3.equals("SB") && ev2.getDurationTime() >= 8) {
                            double offTime, onTime;
                            if (2 - ev3.getRightOffDuty() > durationTime) {
                                offTime = durationTime;
                            } else {
                                offTime = 2 - ev3.getRightOffDuty();
                            }
                            onTime = durationTime - offTime;
                            ev1.setOnDuty(onTime);
                            // onAcum restarts from onTime instead of adding ev2's total, and dAcum
                            // stays 0.
                            ev1.setOnAcum(onTime);
                            ev1.setOffAcum(offTime);
                            ev1.setOffDuty(offTime);
                            // Only a fully reclaimed PS extends the off run from ev2; otherwise
                            // the run ends here.
                            if (onTime == 0) {
                                ev1.setOffAcumUSA(ev2.getOffAcumUSA() + offTime);
                            } else {
                                ev1.setOffAcumUSA(0);
                            }
                            acum.setOnCycleAcum(acum.getOnCycleAcum() + onTime);
                            acum.setOnShiftAcum(acum.getOnShiftAcum() + onTime);
                        } else {
                            onDuty24H = GetOnDuty24HBetweenStatus(ev2.getTimestamp(), ev1.getTimestamp(), acum.getCycleStartTimestamp(), 0);
                            UpdateEventAcum(ev1, ev2.getOnAcum() + durationTime, ev2.getdAcum(), 0, 0, durationTime,
                                    onDuty24H);
                            acum.setOnShiftAcum(acum.getOnShiftAcum() + durationTime);
                            acum.setOnCycleAcum(acum.getOnCycleAcum() + durationTime);
                        }
                        // offAcumUSA is nonzero only when the whole PS counted as off, so only
                        // then can either reset apply.
                        if (ev1.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), acum)) {
                            CycleReset(driver, acum, ev1, ev2);
                            // Reset type 2 marks a cycle reset on ev1, with all on and driving
                            // totals zero.
                            UpdateEventAcum(ev1, 0, 0, 2, durationTime, 0, 0);
                        } else {
                            ShiftReset(acum, ev1, ev2, driver);
                        }
                        break;
                    }
                    case "PU":
                    case "ON-WT":
                    case "OFF": {
                        // The off run continues from ev2; PU and ON-WT extend it just as OFF does.
                        ev1.setOffAcumUSA(ev2.getOffAcumUSA() + durationTime);
                        if (ev1.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), acum)) {
                            CycleReset(driver, acum, ev1, ev2);
                            UpdateEventAcum(ev1, 0, 0, 2, durationTime, 0, 0);
                            break;
                        }
                        ev1.setOffAcum(durationTime);
                        ev1.setOffDuty(durationTime);
                        ShiftReset(acum, ev1, ev2, driver);
                        // After a shift reset ev1's totals stay at the zeros set above, starting
                        // the new shift from nothing.
                        if (ev1.getResetType() == 1) {
                            break;
                        }
                        double dAcum = ev2.getdAcum();
                        double onAcum = ev2.getOnAcum();
                        double shiftOnAcum = acum.getOnShiftAcum();
                        // OFF time is provisionally added to the shift on-duty total and onAcum;
                        // PU and ON-WT add nothing.
                        if ("OFF".equals(nStatus)) {
                            acum.setOnShiftAcum(shiftOnAcum + durationTime);
                            onAcum += durationTime;
                        }
                        boolean finalAcum = true;
                        // An off period of 2h or more may complete a split with an earlier sleeper period
                        if (ev1.getOffAcumUSA() >= 2) {
                            acum.setOffSplit(1);
                            acum.setOffSplitTimestamp(ev1.getTimestamp());
                            // The search window runs from the start of the off run behind the
                            // shift start, when that reset event is found, to the start of the
                            // current off run; e.g. a 3-hour off run ending at T gives offEnd T -
                            // 10800.
                            long offStart = acum.getShiftStartTimestamp();
                            Event oldShiftReset = EventBL.findEventOfShitReset(acum, events);
                            if (oldShiftReset != null) {
                                offStart = acum.getShiftStartTimestamp() - (long) (oldShiftReset.getOffAcumUSA() * 3600);
                            }
                            long offEnd = ev1.getTimestamp() - (long) (ev1.getOffAcumUSA() * 3600);
                            Event swithToOn = SplitManagerBL.checkSBEventForSplitDynamic(offStart, offEnd, ev1.getOffAcumUSA(), events);
                            if (swithToOn != null) {
                                // Applied only when the run first reached 2 hours at this event
                                // (ev2's run was under 2): the partner's totals, when it lies
                                // after the shift start, and ev2's off time leave the shift total,
                                // and the shift restarts at the partner.
                                if (ev2.getOffAcumUSA() < 2) {
                                    if (swithToOn.getTimestamp() > acum.getShiftStartTimestamp()) {
                                        onAcum -= swithToOn.getOnAcum() + ev2.getOffAcumUSA();
                                        dAcum -= swithToOn.getdAcum();
                                        acum.setOnShiftAcum(shiftOnAcum - (swithToOn.getOnAcum() + ev2.getOffAcumUSA()));
                                        acum.setDrvShiftAcum(acum.getDrvShiftAcum() - swithToOn.getdAcum());
                                    } else {
                                        onAcum -= ev2.getOffAcumUSA();
                                        acum.setOnShiftAcum(shiftOnAcum - ev2.getOffAcumUSA());
                                    }
                                    acum.setShiftStartTimestamp(swithToOn.getTimestamp());
                                    acum.setSb8H(0);
                                    acum.setSbSplitTimestamp( 0);
                                    acum.setSbSplitDuration(0);
                                    // The shift start moved, so the old window's violations are
                                    // cleared and recomputed.
                                    resetViolations(ev1, acum, violations, driver, offEnd);
                                    finalAcum = false;
                                }
                                // With a partner found, the OFF time added above is taken off
                                // again.
                                if ("OFF".equals(nStatus)) {
                                    onAcum -= durationTime;
                                    acum.setOnShiftAcum(shiftOnAcum - durationTime);
                                }
                            }
                        }
                        // Without an applied split, OFF adds its hours less exemption to ev2's
                        // totals, replacing the provisional additions above.
                        if (finalAcum) {
                            double onDutyTime = durationTime - EventBL.GetAmountExemption(ev2, ev1, driver);
                            onDutyTime = Math.max(0, onDutyTime);
                            if ("OFF".equals(nStatus)) {
                                onAcum = ev2.getOnAcum() + onDutyTime;
                                acum.setOnShiftAcum(shiftOnAcum + onDutyTime);
                            }
                        }
                        // ev1 records the period as off, with reset type 0 and onDuty 0.
                        UpdateEventAcum(ev1, onAcum, dAcum, 0, durationTime, 0, 0);
                        break;
                    }
                    case "SB": {
                        // SB of 8 hours or more after PS: up to 2 hours of the on-duty stored on
                        // ev2 become off. E.g. on-duty 3 leaves 1 with rightOffDuty 2 and an off
                        // run of 2; on-duty 1.5 is fully reclaimed, so the off run continues from
                        // ev3 through the whole PS.
                        if (durationTime >= 8 && EventBL.GetNewDutyStatus(ev3).equals("PS")) {
                            if (ev2.getOnDuty() > 0) {
                                double reduceOnDuty = 0;
                                if (ev2.getOnDuty() > 2) {
                                    reduceOnDuty = 2;
                                } else {
                                    reduceOnDuty = ev2.getOnDuty();
                                }
                                double newOnDuty = ev2.getOnDuty() - reduceOnDuty;
                                ev2.setOnDuty(newOnDuty);
                                ev2.setOnAcum(0);
                                ev2.setRightOffDuty(reduceOnDuty);
                                if (newOnDuty == 0) {
                                    ev2.setOffAcumUSA(ev3.getOffAcumUSA() + ev2.getDurationTime());
                                } else {
                                    ev2.setOffAcumUSA(reduceOnDuty);
                                }
                                // The cycle total drops by the reclaimed time only when it holds
                                // at least that much; the shift total is not changed here.
                                if (reduceOnDuty <= acum.getOnCycleAcum()) {
                                    acum.setOnCycleAcum(acum.getOnCycleAcum() - reduceOnDuty);
                                }
                            }
                        }
                        // The off run continues from ev2, including any reclaimed PS time.
                        ev1.setOffAcumUSA(ev2.getOffAcumUSA() + durationTime);
                        ev1.setOffAcum(durationTime);
                        ev1.setOffDuty(durationTime);
                        if (ev1.getOffAcumUSA() >= EventManagerUtil.getCycleResetHours(driver.getRuleSet(), acum)) {
                            CycleReset(driver, acum, ev1, ev2);
                            UpdateEventAcum(ev1, 0, 0, 2, durationTime, 0, 0);
                            break;
                        }
                        ShiftReset(acum, ev1, ev2, driver);
                        if (ev1.getResetType() == 1) {
                            break;
                        }
                        double dAcum = ev2.getdAcum();
                        double onAcum = ev2.getOnAcum();
                        double shiftOnAcum = acum.getOnShiftAcum();

                        Event splitEvent = null;
                        // A sleeper period of 7h or more starts a split; a shorter one may complete it
                        if (durationTime >= 7) {
                            // A partner found for the long sleeper, other than the current shift
                            // start, becomes the new shift start, and its on and driving totals
                            // leave the shift.
                            splitEvent = SplitManagerBL.checkOffTimeEventForSplitDynamic(acum.getShiftStartTimestamp(), ev2.getTimestamp(), durationTime, events);
                            if (splitEvent != null && splitEvent.getTimestamp() != acum.getShiftStartTimestamp()) {
                                acum.setShiftStartTimestamp(splitEvent.getTimestamp());
                                acum.setOnShiftAcum(shiftOnAcum - splitEvent.getOnAcum());
                                acum.setDrvShiftAcum(acum.getDrvShiftAcum() - splitEvent.getdAcum());
                                onAcum -= splitEvent.getOnAcum();
                                dAcum -= splitEvent.getdAcum();
                                resetViolations(ev1, acum, violations, driver, ev2.getTimestamp());
                            }
                            // Marks the long sleeper; the on-duty shift check extends its window
                            // by this duration, and the sleeper's own time adds nothing to
                            // on-duty.
                            acum.setSb8H(1);
                            acum.setSbSplitDuration(durationTime);
                            acum.setSbSplitTimestamp(ev1.getTimestamp());
                        } else if (ev1.getOffAcumUSA() >= 2) {
                            acum.setOffSplit(1);
                            acum.setOffSplitTimestamp(ev1.getTimestamp());
                            long offStart = acum.getShiftStartTimestamp();
                            Event oldShiftReset = EventBL.findEventOfShitReset(acum, events);
                            if (oldShiftReset != null) {
                                offStart = acum.getShiftStartTimestamp() - (long) (oldShiftReset.getOffAcumUSA() * 3600);
                            }
                            long offEnd = ev1.getTimestamp() - (long) (ev1.getOffAcumUSA() * 3600);
                            splitEvent = SplitManagerBL.checkSBEventForSplitDynamic(offStart, offEnd, ev1.getOffAcumUSA(), events);
                            if (splitEvent != null && ev2.getOffAcumUSA() < 2) {
                                if (splitEvent.getTimestamp() > acum.getShiftStartTimestamp()) {
                                    onAcum -= splitEvent.getOnAcum() + ev2.getOffAcumUSA();
                                    dAcum -= splitEvent.getdAcum();
                                    shiftOnAcum -= splitEvent.getOnAcum() + ev2.getOffAcumUSA();
                                    acum.setDrvShiftAcum(acum.getDrvShiftAcum() - splitEvent.getdAcum());
                                } else {
                                    onAcum -= ev2.getOffAcumUSA();
                                    shiftOnAcum -= ev2.getOffAcumUSA();
                                }
                                acum.setOnShiftAcum(shiftOnAcum);
                                acum.setShiftStartTimestamp(splitEvent.getTimestamp());
                                acum.setSb8H(0);
                                acum.setSbSplitTimestamp(0);
                                acum.setSbSplitDuration(0);
                                resetViolations(ev1, acum, violations, driver, offEnd);
                            }
                        }
                        // A short sleeper with no applied split counts toward the shift on-duty
                        // total less exemption, as OFF does; a sleeper of 7 hours or more never
                        // does.
                        if (splitEvent == null && durationTime < 7) {
                            double onDutyTime = durationTime - EventBL.GetAmountExemption(ev2, ev1, driver);
                            onDutyTime = Math.max(0, onDutyTime);
                            onAcum = onAcum + onDutyTime;
                            acum.setOnShiftAcum(shiftOnAcum + onDutyTime);
                        }
                        UpdateEventAcum(ev1, onAcum, dAcum, 0, durationTime, 0, 0);
                        break;
                    }
                }
                // Break tracking and the new-driving checks run for every status, after totals,
                // resets and splits are settled.
                setLast30BreakTimestamp(ev1, ev2, acum, events);
                if (EventBL.GetNewDutyStatus(ev1).equals("D")) {
                    CheckViolationsForNewStatusDriving(ev1, ev2, acum, driver, violations);
                }
            }
        } catch (Exception exc) {
            Utils.SendErrorToFirebaseCrashlytics(TAG + "UpdateValuesForNewDutyStatusChange: ", exc.getMessage());
        }
    }
}
