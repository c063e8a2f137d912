package apptest;

import android.app.Activity;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import apollo.hos.R;
import bussinessLogic.DriverAcumBL;
import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.ViolationBL;
import bussinessLogic.rulesets.EventManagerUtil;
import helios.hos.ui.activity.VsTimeRemainingActivity;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.Violation;
import modelClasses.event.Event;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventStatus;
import modelClasses.event.EventType;
import modelClasses.requests.AdjusterTaskParams;
import tasks.AdjusterTaskController;
import utils.Core;
import utils.MySingleton;

import static apptest.AppHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * J10: a day of duty-status events, stored through EventBL and recomputed the way the app does after
 * an edit (AdjusterTaskController, the rule set's dynamic manager), gives the rule set's used and
 * remaining hours and its violations. The day: ON 20 h ago, driving from 19.5 h ago for 16 h, then OFF.
 */
@RunWith(HostRunner.class)
public class J10RulesTest {

    private long now;
    private Driver driver;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        driver = login("driver1", "pass1");
        now = System.currentTimeMillis() / 1000 / 60 * 60;
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    @Test
    public void usaDayGivesRemainingHoursAndViolations() throws Exception {
        assertEquals("the server's driver works under USA 70 h / 8 days", 1, driver.getRuleSet());
        assertEquals("2@-360 3@-510 4@-690", storeDay(1, MANUAL));
        assertEquals("2@-360 3@-510 4@-690", recompute(1));
        DriverAcum acum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
        assertEquals(16.0, acum.getDrvShiftAcum(), 0.01);
        assertEquals(16.5, acum.getOnShiftAcum(), 0.01);
        assertEquals(16.5, acum.getOnCycleAcum(), 0.01);

        Activity screen = Robolectric.buildActivity(VsTimeRemainingActivity.class).setup().get();
        idle();
        assertEquals("11:00", text(screen, R.id.mtvDriveAmount));
        assertEquals("14:00", text(screen, R.id.mtvShiftAmount));
        assertEquals("70:00", text(screen, R.id.mtvCycleAmount));
        assertEquals("16:00", text(screen, R.id.mtvDriveUsed));
        assertEquals("00:00", text(screen, R.id.mtvDriveRemaining));
        assertEquals("53:30", text(screen, R.id.mtvCycleRemaining));
    }

    /**
     * One row per rule-set manager (each a different class): the status changes as the app records
     * them (EventManagerUtil, as VsChangeStatusActivity calls it) and the recompute after an edit
     * both give the rule set's violations, dated (minutes from now) when each published limit passed.
     * Now is the driver's last local 23:00, so the day holds no midnight; the last row's is 04:00:
     * the daily limits and the 10 h off of the day that closed at midnight, during the driving.
     */
    @Test
    public void eachRuleSetAppliesItsOwnLimits() throws Exception {
        Object[][] rows = {
                {5, "10@-240 30@-360 6@-390 8@-390 9@-360"},   // Canada south: 13 h drive, 14 h on, 16 h elapsed, daily 13/14
                {29, "10@-240 30@-360 6@-390 8@-390 9@-360"},  // Ontario
                {19, "10@-240 30@-360 6@-390 8@-390 9@-360"},  // Canada oil well service
                {20, "8@-390 9@-300"},                          // Alberta: 13 h drive, 15 h on
                {7, "18@-450 21@-300"},                         // Texas: 12 h drive, 15 h on, no break rule
                {2, "18@-450 19@-240 4@-690"},                  // California 80/8: 12 h drive, 16 h, break
                {15, "2@-360 26@-570 4@-690"},                  // California 60/7
                {17, "27@-270"},                                // Alaska: 15 h drive, 20 h on, no break rule
                {3, "2@-360 3@-510 4@-690"},                    // USA oilfield: 11/14 and the break
                {9, "24@-300 25@-570"},                         // passenger: 10 h drive, 15 h on
                {13, "2@-360 3@-510"},                          // asphalt
                {21, "2@-360 3@-510"},                          // oversized
                {5, "10@-240 15@-240 30@-360 6@-390 8@-390 9@-360", 4},   // Canada, midnight 30 min before the OFF
        };
        for (Object[] row : rows) {
            now = lastLocal(row.length > 2 ? (Integer) row[2] : 23);
            int ruleSet = (Integer) row[0];
            String expected = sorted((String) row[1]);
            assertEquals("status changes under rule set " + ruleSet, expected, sorted(storeDay(ruleSet, MANUAL)));
            assertEquals("recompute under rule set " + ruleSet, expected, sorted(recompute(ruleSet)));
            assertEquals("driving under rule set " + ruleSet, 16.0, DriverAcumBL.GetDriverAcum(driver.getHosDriverId()).getDrvShiftAcum(), 0.01);
        }
    }

    /**
     * A split sleeper berth (8 h in the berth, later 2 h off) pairs up (SplitManagerBL): the shift
     * is counted from the end of the berth period, so 14 h of driving in 25 h break no limit. One
     * row per manager that looks for the pair.
     */
    @Test
    public void splitSleeperBerthRestartsTheShift() throws Exception {
        for (int ruleSet : new int[]{1, 7, 15, 13}) {
            splitDay(ruleSet);
            assertEquals("status changes under rule set " + ruleSet, "", violations());
            assertEquals("recompute under rule set " + ruleSet, "", recompute(ruleSet));
            DriverAcum acum = DriverAcumBL.GetDriverAcum(driver.getHosDriverId());
            assertEquals(now - 12 * 3600, acum.getShiftStartTimestamp());
            assertEquals(9.0, acum.getDrvShiftAcum(), 0.01);
        }
    }

    /** The paired 2 h off leaves the shift's on-duty total too: 9 h of driving since the berth. */
    @Test
    public void splitSleeperBerthTakesThePairedOffTimeOutOfTheShift() throws Exception {
        for (int ruleSet : new int[]{1, 21}) {
            splitDay(ruleSet);
            assertEquals("status changes under rule set " + ruleSet, 9.0, DriverAcumBL.GetDriverAcum(driver.getHosDriverId()).getOnShiftAcum(), 0.01);
            recompute(ruleSet);
            assertEquals("recompute under rule set " + ruleSet, 9.0, DriverAcumBL.GetDriverAcum(driver.getHosDriverId()).getOnShiftAcum(), 0.01);
        }
    }

    /**
     * Asphalt: a recompute whose window (the rule set's start, 72 h ago) opens during 3 h on duty
     * away from home base counts those hours from the window's start, so they break nothing.
     */
    @Test
    public void asphaltRecomputeCountsHomeBaseHoursFromItsStart() throws Exception {
        reset(13);
        Event e = changeStatus(null, now - 100 * 3600, "OFF", 1, MANUAL);
        e = changeStatus(e, now - 74 * 3600, "ON", 4, MANUAL);
        Event d = changeStatus(e, now - 71 * 3600, "D", 3, MANUAL);
        changeStatus(d, now - 69 * 3600, "OFF", 1, MANUAL);
        d.setLatitude("41.88");   // about 300 km from the home base
        d.setLongitude("-87.63");
        bussinessLogic.HeaderBL.UpdateHeader(d);
        assertEquals("", recompute(13));
    }

    /** Oversized: short haul turned on after a cycle reset (45 h off) stays on through a recompute that replays that reset. */
    @Test
    public void oversizedRecomputeKeepsShortHaulTurnedOnAfterACycleReset() throws Exception {
        reset(21);
        Event e = changeStatus(null, now - 48 * 3600, "OFF", 1, MANUAL);
        e = changeStatus(e, now - 3 * 3600, "ON", 4, MANUAL);
        changeStatus(e, now - 5 * 1800, "D", 3, MANUAL);
        driver.setShortHaulEnabled(1);   // as the home screen turns it on
        driver.setShortHaulTimestamp(System.currentTimeMillis() / 1000);
        DriverBL.UpdateDriver(driver);
        MySingleton.getInstance().setActiveDriver(driver);
        recompute(21);
        assertEquals(1, (int) DriverBL.GetDriver(driver.getHosDriverId()).getShortHaulEnabled());
    }

    /**
     * Canada cycle 1 (70 h in 7 days): six days of 12.5 h driving fill the cycle total, as the
     * status changes are recorded and in the recompute, and pass 70 h on the sixth day.
     */
    @Test
    public void canadaCountsTheCycle() throws Exception {
        reset(5);
        Event e = changeStatus(null, now - 8 * 86400, "OFF", 1, MANUAL);
        for (int day = 6; day >= 1; day--) {
            e = changeStatus(e, now - day * 86400 + 3600, "D", 3, MANUAL);
            e = changeStatus(e, now - day * 86400 + 3600 + 45000, "OFF", 1, MANUAL);
        }
        assertEquals("12@-930", violations());
        assertEquals(75.0, DriverAcumBL.GetDriverAcum(driver.getHosDriverId()).getOnCycleAcum(), 0.01);
        assertEquals("12@-930", recompute(5));
        assertEquals(75.0, DriverAcumBL.GetDriverAcum(driver.getHosDriverId()).getOnCycleAcum(), 0.01);
        Activity screen = Robolectric.buildActivity(VsTimeRemainingActivity.class).setup().get();
        idle();
        assertEquals("75:00", text(screen, R.id.mtvCycleUsed));
    }

    /**
     * USA 70 h / 8 days: six days of 12 h on duty fill 72 h, so driving that starts after them
     * breaks the cycle limit at its start, as the status change records it and in the recompute.
     */
    @Test
    public void usaCycleLimitBrokenWhenDrivingStarts() throws Exception {
        reset(1);
        Event e = changeStatus(null, now - 8 * 86400, "OFF", 1, MANUAL);
        for (int day = 6; day >= 1; day--) {
            e = changeStatus(e, now - day * 86400 + 3600, "ON", 4, MANUAL);
            e = changeStatus(e, now - day * 86400 + 3600 + 43200, "OFF", 1, MANUAL);
        }
        changeStatus(e, now - 3600, "D", 3, MANUAL);
        assertEquals("5@-60", violations());
        assertEquals("5@-60", recompute(1));
    }

    /** Mexico counts the driving the ELD recorded: 5 h of it take a 30 min break; 14 h are the limit. */
    @Test
    public void mexicoCountsRecordedDriving() throws Exception {
        for (String violations : new String[]{storeDay(8, EventOrigin.AUTOMATICALLY_RECORDED.ordinal()), recompute(8)}) {
            assertEquals(16.0, DriverAcumBL.GetDriverAcum(driver.getHosDriverId()).getDrvShiftAcum(), 0.01);
            assertTrue(violations, violations.contains("4@-870") && violations.contains("22@") && violations.contains("23@"));
        }
    }

    /** Canada: a day that ends 4 h after going off (8 h off in it) is closed when the next event comes two days later. */
    @Test
    public void canadaClosesTheDayOfAnOffPeriodSpanningTwoMidnights() throws Exception {
        now = lastLocal(23);
        reset(5);
        Event e = changeStatus(null, now - 96 * 3600, "OFF", 1, MANUAL);
        e = changeStatus(e, now - 67 * 3600, "ON", 4, MANUAL);
        e = changeStatus(e, now - 51 * 3600, "OFF", 1, MANUAL);
        changeStatus(e, now - 13 * 3600, "ON", 4, MANUAL);
        for (String violations : new String[]{violations(), recompute(5)}) {
            assertTrue(violations, violations.contains("15@-2820"));
        }
    }

    /** After a 30 min break the shift still counts all its driving: 4.5 h and 10 h pass the 14 h. */
    @Test
    public void mexicoCountsTheShiftDrivingAcrossABreak() throws Exception {
        reset(8);
        int recorded = EventOrigin.AUTOMATICALLY_RECORDED.ordinal();
        Event e = changeStatus(null, now - 48 * 3600, "OFF", 1, MANUAL);
        e = changeStatus(e, now - 20 * 3600, "D", 3, recorded);
        e = changeStatus(e, now - 31 * 1800, "OFF", 1, MANUAL);
        e = changeStatus(e, now - 15 * 3600, "D", 3, recorded);
        changeStatus(e, now - 5 * 3600, "OFF", 1, MANUAL);
        for (String violations : new String[]{violations(), recompute(8)}) {
            assertTrue(violations, violations.contains("22@"));
        }
    }

    /**
     * A second driving status after the shift limits passed raises each limit once, in the
     * recompute as in the status changes (Canada, Alberta); the day holds no midnight.
     */
    @Test
    public void drivingOnPastTheShiftLimitsRaisesEachOnce() throws Exception {
        now = lastLocal(23);
        for (int ruleSet : new int[]{5, 20}) {
            reset(ruleSet);
            Event e = changeStatus(null, now - 48 * 3600, "OFF", 1, MANUAL);
            e = changeStatus(e, now - 20 * 3600, "ON", 4, MANUAL);
            e = changeStatus(e, now - 39 * 1800, "D", 3, MANUAL);
            e = changeStatus(e, now - 4 * 3600, "D", 3, MANUAL);
            changeStatus(e, now - 7 * 1800, "OFF", 1, MANUAL);
            String changes = violations();
            assertEquals("recompute under rule set " + ruleSet, sorted(changes), sorted(recompute(ruleSet)));
            List<String> codes = new ArrayList<>();
            for (String v : changes.split(" ")) {
                String code = v.split("@")[0];
                assertTrue("rule set " + ruleSet + ": " + changes, !codes.contains(code));
                codes.add(code);
            }
        }
    }

    /**
     * While driving (on duty 3 h ago, driving for 2.5 h) the time-remaining screen names the next
     * limit of each violation manager and when it comes. The driver's zone is one in which those
     * 3 h lie in one day, so a day's limits meet the shift's as they do away from midnight.
     */
    @Test
    public void theNextViolationWhileDriving() throws Exception {
        for (String zone : new String[]{"6", "0", "1", "2", "3", "4", "5"}) {   // UTC-4 to UTC-10
            driver.setTimeZone(zone);
            if (java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone(driver.TimeZone())).get(java.util.Calendar.HOUR_OF_DAY) >= 4)
                break;
        }
        Object[][] rows = {
                {1, "Break minutes", "5h "},
                {5, "Hours driving daily: 13", "10h "},
                {29, "Hours driving daily: 13", "10h "},
                {19, "Hours driving daily: 13", "10h "},
                {20, "30 Minutes break Shift Driving after 6 Hours Driving", "3h "},
                {2, "Break minutes", "5h "},
                {17, "Hours driving: 15", "12h "},
                {3, "Break minutes", "5h "},
                {9, "Hours driving: 10", "7h "},
                {13, "Hours driving: 11", "8h "},
                {21, "Hours driving: 11", "8h "},
                {8, "Break minutes", "2h "},
        };
        for (Object[] row : rows) {
            int ruleSet = (Integer) row[0];
            reset(ruleSet);
            Event off = changeStatus(null, now - 48 * 3600, "OFF", 1, MANUAL);
            Event on = changeStatus(off, now - 3 * 3600, "ON", 4, MANUAL);
            changeStatus(on, now - 5 * 1800, "D", 3, ruleSet == 8 ? EventOrigin.AUTOMATICALLY_RECORDED.ordinal() : MANUAL);
            Activity screen = Robolectric.buildActivity(VsTimeRemainingActivity.class).setup().get();
            idle();
            assertEquals("rule set " + ruleSet, row[1], text(screen, R.id.mtvPossibleViolation).trim());
            assertTrue("rule set " + ruleSet + ": " + text(screen, R.id.mtvViolationTimeRemaining),
                    text(screen, R.id.mtvViolationTimeRemaining).startsWith((String) row[2]));
        }
    }

    /**
     * The adverse driving conditions extension may be taken in the last half hour before the
     * driving limit and is past once the limit is passed; one row per conditions manager.
     */
    @Test
    public void adverseConditionsOpenInTheLastHalfHourBeforeTheLimit() throws Exception {
        int[][] rows = {{1, 11}, {5, 13}, {17, 15}};   // USA, Canada, Alaska: the driving limit
        for (int[] row : rows) {
            String[] seen = new String[3];
            double[] drivenHours = {2, row[1] - 0.25, row[1] + 0.25};
            for (int i = 0; i < 3; i++) {
                reset(row[0]);
                Event off = changeStatus(null, now - 48 * 3600, "OFF", 1, MANUAL);
                Event on = changeStatus(off, now - (long) (drivenHours[i] * 3600) - 1800, "ON", 4, MANUAL);
                changeStatus(on, now - (long) (drivenHours[i] * 3600), "D", 3, MANUAL);
                Event last = EventBL.GetLastActiveDutyStatusChangeWithDriver(driver.getHosDriverId());
                seen[i] = bussinessLogic.currentStatus.CurrentStatusManager.checkAdverseConditionStatus(row[0],
                        driver.getJurisdictionCode(), "D", last, DriverAcumBL.GetDriverAcum(driver.getHosDriverId()), driver);
            }
            assertEquals("rule set " + row[0], "NORMAL_COND ENABLE_ADV_COND DISABLE_ADV_COND", String.join(" ", seen));
        }
    }

    /** Ontario: hours given as an offset move the daily driving deadline as they move the other limits. */
    @Test
    public void ontarioDailyDrivingDeadlineTakesTheHoursOffset() throws Exception {
        reset(29);
        Event off = changeStatus(null, now - 48 * 3600, "OFF", 1, MANUAL);
        Event on = changeStatus(off, now - 3 * 3600, "ON", 4, MANUAL);
        Event d = changeStatus(on, now - 5 * 1800, "D", 3, MANUAL);
        long[] at = new long[2];
        for (int i = 0; i < 2; i++) {
            for (Violation v : new bussinessLogic.violations.OntarioViolationManager().getNextViolations(driver, d,
                    DriverAcumBL.GetDriverAcum(driver.getHosDriverId()), 29, 13, 14, 70, 13, 14, i * 2.0)) {
                if (v.getViolation().equals("Hours driving daily: 13")) at[i] = v.getViolationTimestamp();
            }
        }
        assertEquals(7200.0, at[1] - at[0], 2);
    }

    /** The recompute under a Canadian rule set drops the stored violations and queues that drop for the server. */
    @Test
    public void canadaRecomputeQueuesTheDropOfItsOldViolations() throws Exception {
        storeDay(5, MANUAL);
        recompute(5);
        boolean queued = false;
        for (modelClasses.Transfer t : bussinessLogic.TransferBL.GetTransfersByMotive(Core.TransferMotive.DELETE_VIOLATIONS.ordinal()))
            queued |= t.getData().contains("\"ruleSet\":5");
        assertTrue(queued);
    }

    // ----- the day, recorded and recomputed as the app does -----

    private static final int MANUAL = EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal();

    private void reset(int ruleSet) {
        EventBL.DeleteDriverEvents(driver.getHosDriverId());
        ViolationBL.DeleteViolations(driver.getHosDriverId());
        driver.setRuleSet(ruleSet);
        driver.setRuleSetTimestamp(now - 72 * 3600);
        DriverBL.UpdateDriver(driver);
        MySingleton.getInstance().setActiveDriver(driver);
    }

    /** Under the rule set: OFF, ON 20 h ago, driving from 19.5 h ago for 16 h, OFF; gives the violations stored. */
    private String storeDay(int ruleSet, int drivingOrigin) {
        reset(ruleSet);
        Event off = changeStatus(null, now - 48 * 3600, "OFF", 1, MANUAL);
        Event on = changeStatus(off, now - 20 * 3600, "ON", 4, MANUAL);
        Event d = changeStatus(on, now - 39 * 1800, "D", 3, drivingOrigin);
        changeStatus(d, now - 7 * 1800, "OFF", 1, MANUAL);
        return violations();
    }

    /** Under the rule set: 8 h in the berth (20 h to 12 h ago), later 2 h off (7 h to 5 h ago). */
    private void splitDay(int ruleSet) {
        reset(ruleSet);
        Event e = changeStatus(null, now - 48 * 3600, "OFF", 1, MANUAL);
        Object[][] day = {{26, "ON", 4}, {25, "D", 3}, {20, "SB", 2}, {12, "D", 3}, {7, "OFF", 1}, {5, "D", 3}, {1, "OFF", 1}};
        for (Object[] s : day) {
            e = changeStatus(e, now - (Integer) s[0] * 3600, (String) s[1], (Integer) s[2], MANUAL);
        }
    }

    /** The recompute the app runs after an edit (AdjusterTaskController); gives the violations stored. */
    private String recompute(int ruleSet) throws Exception {
        AdjusterTaskController task = new AdjusterTaskController();
        final boolean[] done = {false};
        task.setListener(() -> done[0] = true);
        task.execute(new AdjusterTaskParams(driver, EventManagerUtil.GetDaysCycleTimestamp(
                DriverAcumBL.GetDriverAcum(driver.getHosDriverId()), ruleSet)));
        for (int i = 0; i < 400 && !done[0]; i++) {
            idle();
            Thread.sleep(25);
        }
        assertTrue("recompute finished", done[0]);
        return violations();
    }

    /** The driver's last local hour:00 before the real time. */
    private long lastLocal(int hour) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone(driver.TimeZone()));
        c.add(Calendar.HOUR_OF_DAY, -hour);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    private String violations() {
        List<String> out = new ArrayList<>();
        for (Violation v : ViolationBL.GetViolations(driver.getHosDriverId())) {
            out.add(v.getViolationCode() + "@" + (v.getViolationTimestamp() - now) / 60);
        }
        return String.join(" ", out);
    }

    private Event changeStatus(Event before, long timestamp, String status, int code, int origin) {
        Event e = new Event();
        e.setMobileId(MySingleton.getInstance().getMobileId());
        e.setHosDriverId(driver.getHosDriverId());
        e.setHosClientId(driver.getHosClientId());
        e.setTimestamp(timestamp);
        e.setNewDriverStatus(status);
        e.setType(Core.HeaderType.EVENT.ordinal());
        e.setEventType(EventType.DUTY_STATUS.ordinal());
        e.setEventCode(code);
        e.setEventStatus(EventStatus.ACTIVE.ordinal());
        e.setEventOrigin(origin);
        e.setHosRuleSetId(driver.getRuleSet());
        EventBL.SetVehicleProfileInfo(e, Boolean.FALSE);
        EventManagerUtil.UpdateValuesForDutyStatusChange(e, before, driver, new ArrayList<>(), Core.TransferMotive.ADD_EVENT.ordinal(), null);
        assertTrue("stored", e.getHosHeaderId() > 0);
        return e;
    }

    private static String sorted(String s) {
        List<String> parts = new ArrayList<>(List.of(s.split(" ")));
        Collections.sort(parts);
        return String.join(" ", parts);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // ----- a real login through the app against the server stand-in -----

    /** The device grants what the app asks for; the driver signs in on the launcher and reaches the next screen. */
    static Driver login(String user, String password) throws Exception {
        AppHost.newProcess(); // a new app process for each of the tests
        J07VehicleTest.login(user, password);
        Driver driver = MySingleton.getInstance().getActiveDriver();
        assertNotNull(driver);
        // on the vehicle screen the driver takes tractor T101 (as VehicleProfileActivity stores it)
        for (modelClasses.Asset a : bussinessLogic.AssetBL.GetAssets()) {
            if ("T101".equals(a.getNumber())) {
                modelClasses.VehicleProfile vp = new modelClasses.VehicleProfile();
                vp.setTractorNumber(a.getNumber());
                vp.setTractorVin(a.getVin());
                vp.setHosAssetId(a.getAssetId());
                vp.setHomeBaseId(a.getHosHomeBaseId());
                vp.setHosClientId(driver.getHosClientId());
                assertTrue(bussinessLogic.VehicleProfileBL.AddVehicleProfile(vp));
            }
        }
        assertNotNull(MySingleton.getInstance().getVehicleProfile());
        return driver;
    }
}
