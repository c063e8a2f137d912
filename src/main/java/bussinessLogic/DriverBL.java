/*
 * Static helpers that sit between the rest of the app and the local database for driver records.
 * They read and write drivers through MySQLClass and keep MySingleton's active driver and
 * co-driver in step with the active and logged flags stored for each driver. Driver changes are
 * queued as transfers rather than sent directly. Logout and the two toggle methods rewrite those
 * flags and then update the singleton, and ValidateLogout and ValidateLogoutComplete return one of
 * the status constants saying whether a logout may go ahead. The notification methods build a
 * System_Notification whose action buttons carry PendingIntents that createIntent routes to
 * NotificationReceiver, and most methods catch every exception and fall back to a default result
 * instead of throwing.
 */
package bussinessLogic;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import apollo.hos.R;
import apollo.hos.jurisdiction.JurisdictionDataManager;
import apollo.hos.notification.LocalNotificationManager;

import com.google.gson.Gson;

import dataAccess.MySQLClass;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import modelClasses.Action_Notification;
import modelClasses.CoDriverReport;
import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.DriverCMV;
import modelClasses.HosClient;
import modelClasses.System_Notification;
import modelClasses.Transfer;
import modelClasses.VehicleProfile;
import modelClasses.event.Event;
import modelClasses.requests.UpdateDriverRequest;

import receivers.NotificationReceiver;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class DriverBL {

    /**
     * Status codes returned by ValidateLogout and ValidateLogoutComplete; those methods return an
     * empty string instead when the check itself throws.
     */
    public static final String NO_CONNECTION = "NO_CONNECTION";
    public static final String OFF_DUTY_BEFORE_LOGOUT = "OFF_DUTY_BEFORE_LOGOUT";
    public static final String PS_ACTIVE = "PS_ACTIVE";
    public static final String VALID_LOGOUT = "VALID_LOGOUT";
    public static final String TRANSFERS_PENDING = "TRANSFERS_PENDING";

    /**
     * Asks MySQLClass for the driver stored with status 0, in contrast to GetActiveDriver, which
     * asks for status 1. ToggleDriver relies on this pair to reload the singleton after flipping
     * the flags; null is returned when the lookup throws.
     */
    public static Driver GetCoDriver() {
        Driver driver = null;
        try {
            driver = MySQLClass.getInstance(MyApplication.GetAppContext()).GetDriverByStatus(0);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DriverBL.GetCoDriver: ", e.getMessage());
        }
        return driver;
    }

    /**
     * Resolves the co-driver named by an event into a Driver. When that id belongs to the
     * singleton active driver (1) or co-driver (2), the in-memory object is returned; otherwise a
     * Driver is built from the CoDriverReport. A missing report or any failure gives a placeholder
     * with only the id and empty names, so a returned value is never null.
     */
    public static Driver GetCoDriver(Event evt) {
        Driver driver = null;
        try {
            int driverLogged;
            // Passing -1 as the second id means only the event's co-driver id is compared against
            // the two singleton drivers.
            driverLogged = isDriverLoggedInThisELD(evt.getHosCoDriverId(), -1);
            // 0 means neither singleton driver has this id, so the names come from the co-driver
            // table instead.
            if (driverLogged == 0) {
                CoDriverReport coDriverReport = CoDriverBL.GetCoDriverById(evt.getHosCoDriverId());
                if (coDriverReport != null) {
                    driver = new Driver();
                    driver.setHosDriverId(coDriverReport.getHosDriverId());
                    driver.setFirstName(coDriverReport.getFirstName());
                    driver.setLastName(coDriverReport.getLastName());
                    driver.setHosUserName(coDriverReport.getHosUserName());
                }
            } else if (driverLogged == 1) {
                driver = MySingleton.getInstance().getActiveDriver();
            } else if (driverLogged == 2) {
                driver = MySingleton.getInstance().getCoDriver();
            }
        } catch (Exception e) {
        }
        // Reached both when no branch produced a driver and when the try block threw, since the
        // catch above is empty.
        if (driver == null) {
            driver = new Driver();
            driver.setHosDriverId(evt.getHosCoDriverId());
            driver.setFirstName("");
            driver.setLastName("");
            driver.setHosUserName("");
        }
        return driver;
    }

    /**
     * Failures are reported to Crashlytics and swallowed, so callers get no signal that the row
     * was not written.
     */
    public static void AddDriver(Driver d) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).AddDriver(d);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DriverBL.AddDriver: ", e.getMessage());
        }
    }

    /**
     * Queues the driver's rule set, exemption, unit, jurisdiction, Canada and client settings for
     * later sending. The fields are copied into an UpdateDriverRequest, serialized to JSON with
     * Gson and stored as a Transfer for this driver id. Only the fields copied here travel in the
     * payload.
     */
    public static void AddDriverToTransfer(Driver driver) {
        try {
            UpdateDriverRequest updateDriver = new UpdateDriverRequest();
            updateDriver.setHosDriverId(driver.getHosDriverId());
            updateDriver.setRuleSet(driver.getRuleSet());
            updateDriver.setExemption(driver.getExemption());
            updateDriver.setDistanceUnitCode(driver.getDistanceUnitCode());
            updateDriver.setFuelUnitCode(driver.getFuelUnitCode());
            updateDriver.setRuleSetTimestamp(driver.getRuleSetTimestamp());
            updateDriver.setJurisdictionCode(driver.getJurisdictionCode());
            updateDriver.setReasonExemption(driver.getReasonExemption());
            updateDriver.setCanadaEnabled(driver.getCanadaEnabled());
            updateDriver.setHosClient(driver.getHosClientId());

            Gson gson = new Gson();
            Transfer trx = new Transfer();
            trx.setData(gson.toJson(updateDriver));
            trx.setHosDriverId(driver.getHosDriverId());
            // The motive is stored as an enum ordinal, so the stored number depends on the
            // position of UPDATE_DRIVER_NEW within Core.TransferMotive.
            trx.setMotive(Core.TransferMotive.UPDATE_DRIVER_NEW.ordinal());
            TransferBL.AddTransferToTransfer(trx);

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DriverBL.AddDriverToTransfer: ", e.getMessage());
        }

    }

    /**
     * Removes one driver's local events, accumulators, violations, notifications, documents, fuel
     * receipts and queued transfers. There is no try/catch here, so an exception from any step
     * propagates and every later step is skipped.
     */
    public static void CleanDataForDriver(int hosDriverId, int idCoDriver) {
        EventBL.DeleteDriverEvents(hosDriverId);
        DriverAcumBL.DeleteDriverAcum(hosDriverId);
        ViolationBL.DeleteViolations(hosDriverId);
        NotificationBL.DeleteNotificationsByDriverId(hosDriverId);
        DocumentBL.DeleteDocumentByDriverId(hosDriverId);
        FuelReceiptBL.DeleteFuelReceiptByDriverId(hosDriverId);
        // With idCoDriver of -1 every report is deleted; any other value deletes that co-driver
        // id's shipments instead and keeps the reports, so exactly one of the two branches runs.
        if (idCoDriver == -1)
            ReportBL.deleteAll();
        if (idCoDriver != -1)
            ShipmentBL.DeleteShipmentsByDriver(idCoDriver);
        // This also drops any unsent changes for the driver, including those queued by
        // AddDriverToTransfer.
        TransferBL.DeleteTransferByHOSDriverId(hosDriverId);
    }

    /**
     * Wipes local tables before a login: the driver table first, then DVIR reports and files, ECM
     * link upgrades, DTC reports, driver/CMV links, ELD events, shipments, clients and home bases.
     * All steps share one try block, so an exception in one step skips every step after it, while
     * the earlier deletions stay done.
     */
    public static void CleanDataForLogin() {
        try {
            DeleteAll();
            ReportBL.DeleteOldDVIRReportsAndFiles();
            ECMLinkUpgradeBL.DeleteAll();
            DTCCodeBL.deleteDTCReport();
            DriverCMVBL.DeleteAll();
            EventBL.DeleteELDEventsInLogin();
            ShipmentBL.DeleteShipmentsInLogin();
            HosClientBL.DeleteAllHosClient();
            HomeBaseBL.DeleteAll();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DriverBL.CleanData: ", e.getMessage());
        }
    }

    /**
     * Empties the whole driver table, including both the active driver and the co-driver rows;
     * MySingleton is not touched here.
     */
    public static void DeleteAll() {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).DeleteTable("driver");
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DriverBL.DeleteAll: ", e.getMessage());
        }
    }

    /**
     * Counterpart of GetCoDriver using status 1; returns null when the lookup throws.
     */
    public static Driver GetActiveDriver() {
        Driver driver = null;
        try {
            driver = MySQLClass.getInstance(MyApplication.GetAppContext()).GetDriverByStatus(1);

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DriverBL.GetActiveDriver: ", e.getMessage());
        }
        return driver;
    }

    /**
     * Returns null when the lookup throws, and Logout treats a null result as nothing to log out.
     */
    public static Driver GetDriver(int HOSDriverId) {
        Driver driver = null;
        try {
            driver = MySQLClass.getInstance(MyApplication.GetAppContext()).GetDriver(HOSDriverId);

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DriverBL.GetDriver: ", e.getMessage());
        }
        return driver;
    }

    /**
     * Builds an in-memory placeholder driver that is not tied to a login. By default it gets rule
     * set 5 and the CANADA_SOUTH code. Time zone and client come from activeDriver when it is
     * given and from hosClient otherwise, so hosClient must be non-null when activeDriver is null
     * or those fields stay unset. On error the partly filled object is still returned.
     */
    public static Driver GetDriverUnidentified(HosClient hosClient, Driver activeDriver, VehicleProfile vehicle) {
        Driver lastDriver = new Driver();
        try {
            Core.JurisdictionCoordinates lastJurisdictionCoordinates = JurisdictionDataManager.getInstance().getLastJurisdiction();

            lastDriver.setFirstName("Unidentified Driver\u2019s");
            // The last name is Utils.getLastDigitVin of the tractor VIN, or empty when no vehicle
            // is given.
            lastDriver.setLastName(vehicle != null ? Utils.getLastDigitVin(vehicle.getTractorVin()) : "");
            lastDriver.setHosUserName(MySingleton.getInstance().getMobileId());
            lastDriver.setLicenseNumber("None");
            lastDriver.setRuleSet(5);
            lastDriver.setJurisdictionCode(Core.JurisdictionCoordinates.CANADA_SOUTH.getCode());
            lastDriver.setTimeZone(activeDriver != null ? activeDriver.getTimeZone() : hosClient.getTimeZone().toString());
            lastDriver.setHosClientId(activeDriver != null ? activeDriver.getHosClientId() : hosClient.getHosClientId());
            // When a last jurisdiction is known, it replaces the default code. USA, ALASKA and any
            // unlisted code map to rule set 0, and the two Canadian zones map to 5. For example,
            // ALASKA gives 0 and CANADA_NORTH gives 5.
            if (lastJurisdictionCoordinates != null) {
                if (lastJurisdictionCoordinates.getCode() == Core.JurisdictionCoordinates.USA.getCode() ||
                        lastJurisdictionCoordinates.getCode() == Core.JurisdictionCoordinates.ALASKA.getCode())
                    lastDriver.setRuleSet(0);
                else if (lastJurisdictionCoordinates.getCode() == Core.JurisdictionCoordinates.CANADA_SOUTH.getCode() ||
                        lastJurisdictionCoordinates.getCode() == Core.JurisdictionCoordinates.CANADA_NORTH.getCode())
                    lastDriver.setRuleSet(5);
                else
                    lastDriver.setRuleSet(0);
                lastDriver.setJurisdictionCode(lastJurisdictionCoordinates.getCode());
                lastDriver.setTimeZone(activeDriver != null ? activeDriver.getTimeZone() : hosClient.getTimeZone().toString());
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DriverBL.GetDriverUnidentified: ", e.getMessage());
        }
        return lastDriver;
    }

    /**
     * Starts from an empty list so callers receive an empty list, not null, when the query throws.
     */
    public static List<Driver> GetDrivers() {
        List<Driver> lst = new ArrayList<>();

        try {
            lst = MySQLClass.getInstance(MyApplication.GetAppContext()).GetDrivers();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DriverBL.GetDrivers: ", e.getMessage());
        }
        return lst;
    }

    /**
     * Dashes are stripped from baseUnitNumber before the query, so "AB-12" and "AB12" match the
     * same rows. Unlike most neighbouring methods, this one does not catch exceptions, so a null
     * baseUnitNumber throws to the caller.
     */
    public static List<DriverCMV> GetDriversByCMV(int hos_client_id, String cmv, String baseUnitNumber, long dateFrom, long dateTo) {
        return MySQLClass.getInstance(MyApplication.GetAppContext()).GetDriversByCMV(hos_client_id, cmv, baseUnitNumber.replace("-", ""), dateFrom, dateTo);
    }

    /**
     * Returns the drivers MySQLClass reports for the client and date range, making sure the logged
     * driver appears. If no entry shares its id, the logged driver is inserted at index 0. For
     * example, ids [7, 9] with a logged driver of id 3 give [3, 7, 9], while a logged id of 9
     * leaves the list unchanged.
     */
    public static List<Driver> GetDriversForReport(String hosClientId, long dateFrom, long dateTo, Driver loggedDriver) {
        List<Driver> driverList = new ArrayList<>();

        try {
            driverList = MySQLClass.getInstance(MyApplication.GetAppContext()).GetDriversForReport(hosClientId, dateFrom, dateTo);

            boolean founded = false;
            for (Driver driver : driverList) {
                if (driver.getHosDriverId() == loggedDriver.getHosDriverId()) {
                    founded = true;
                    break;
                }
            }
            if (!founded) {
                driverList.add(0, loggedDriver);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DriverBL.GetDriversForReport: ", e.getMessage());
        }
        return driverList;
    }

    /**
     * Lets EventBL turn the driver's last active duty-status change into a status code. Returns ""
     * on error, which ToggleDriverNew then compares with "D" and treats as not driving.
     */
    public static String GetNewDutyStatus(int hosDriverId) {
        String ret = "";
        try {
            Event evt = EventBL.GetLastActiveDutyStatusChangeWithDriver(hosDriverId);
            ret = EventBL.GetNewDutyStatus(evt);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DriverBL.GetNewDutyStatus: ", e.getMessage());
        }
        return ret;
    }

    /**
     * Logs a driver out on this device. Only a stored record whose active flag is 1 goes further.
     * If both singleton drivers are set, the co-driver is promoted and any third stored driver
     * becomes the new co-driver; otherwise the singleton is cleared along with ECM link upgrade
     * and DTC data. The leaving driver is then marked inactive and logged out, and a success
     * broadcast is sent. Errors are swallowed silently.
     */
    public static void Logout(int HOSDriverId) {
        try {

            // These deletions run whatever the driver's state, so changes not yet sent for this
            // driver are lost; ValidateLogoutComplete returns TRANSFERS_PENDING while such rows
            // exist.
            TransferBL.DeleteTransferByHOSDriverId(HOSDriverId);
            ScheduleBL.DeleteSchedulesForDriver(HOSDriverId);

            Driver activeDriver = GetDriver(HOSDriverId);
            if (activeDriver != null && activeDriver.getActive() == 1) {


                // The singleton, not the database, decides whether a co-driver takes over, so a
                // stored co-driver is ignored when MySingleton holds none.
                if (MySingleton.getInstance().getActiveDriver() != null && MySingleton.getInstance().getCoDriver() != null) {

                    Driver coDriver = MySingleton.getInstance().getCoDriver();

                    //switch de activo y codriver.
                    coDriver.setActive(1);
                    coDriver.setLogged(1);

                    // The promoted co-driver is written to the database before the singleton is
                    // switched to it.
                    UpdateDriver(coDriver);
                    MySingleton.getInstance().setActiveDriver(coDriver);
                    MySingleton.getInstance().setCoDriver(null);

                    List<Driver> driverList = DriverBL.GetDrivers();
                    // GetDrivers still includes the leaving driver. For example, with stored
                    // drivers A (leaving), B (promoted) and C, C is set inactive but logged in and
                    // becomes co-driver; with only A and B, the slot stays null.
                    if (driverList.size() < 2) {
                        MySingleton.getInstance().setCoDriver(null);
                    } else {
                        for (Driver driver : driverList) {
                            //que no sea ninguno de estos.
                            if (driver.getHosDriverId() != activeDriver.getHosDriverId() && driver.getHosDriverId() != coDriver.getHosDriverId()) {
                                driver.setActive(0);
                                driver.setLogged(1);
                                UpdateDriver(driver);
                                MySingleton.getInstance().setCoDriver(driver);
                                break;
                            }
                        }
                    }
                } else {
                    // With no co-driver, nobody remains logged in, so the ECM link upgrade and DTC
                    // report schedules and their stored data are also cleared.
                    MySingleton.getInstance().setActiveDriver(null);
                    ScheduleBL.DeleteECMLinkUpgradeSchedule();
                    ECMLinkUpgradeBL.DeleteAll();

                    ScheduleBL.DeleteDTCReportSchedule();
                    DTCCodeBL.deleteDTCReport();
                }

                // Written after the takeover, so the leaving driver's row ends with both active
                // and logged set to 0.
                activeDriver.setActive(0);
                activeDriver.setLogged(0);
                UpdateDriver(activeDriver);

                // The broadcast is addressed to the package stored under "packageName" via
                // Utils.GetValue and carries code 1, the logout message and this app's own package
                // name. FLAG_INCLUDE_STOPPED_PACKAGES lets it reach that package even while it is
                // in the stopped state.
                Intent intent = new Intent();
                intent.setAction("ACTION_LOGOUT_DRIVER");
                intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

                Bundle extras = new Bundle();
                extras.putInt("code", 1);
                extras.putString("message", MyApplication.GetAppContext().getString(R.string.logout_successful));

                intent.setPackage(Utils.GetValue("packageName"));
                extras.putString("packageName", MyApplication.GetAppContext().getPackageName());

                intent.putExtras(extras);
                MyApplication.GetAppContext().sendBroadcast(intent);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Stores a cycle start in seconds on currentDriverAcum. When the driver's Starting24hTime is
     * MIDNIGHT, the passed timestamp is ignored and the accumulator's existing cycle start is
     * moved back to local midnight of that day; otherwise timestamp is stored as given. For
     * example, 14:30:15 local becomes 00:00:00 local on the same day.
     */
    public static void SetCycleStartTimestampByStarting24hTime(Driver driver, DriverAcum currentDriverAcum, long timestamp) {
        if (driver.getStarting24hTime() == Core.Starting24hTime.MIDNIGHT.ordinal()) {
            long cycleStartTimestamp = currentDriverAcum.getCycleStartTimestamp();
            Calendar calendar = Calendar.getInstance();
            // The zone is set before the instant, so the hour fields below are reset in the
            // driver's local time.
            calendar.setTimeZone(TimeZone.getTimeZone(driver.TimeZone()));
            // Multiplying whole seconds by 1000 leaves the millisecond field at 0, so dividing by
            // 1000 below gives an exact second without resetting MILLISECOND.
            calendar.setTimeInMillis(cycleStartTimestamp * 1000);

            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            timestamp = calendar.getTimeInMillis() / 1000;
        }
        currentDriverAcum.setCycleStartTimestamp(timestamp);
    }

    /**
     * Shows a notification to the active driver only when its last active duty status is "D". The
     * DRIVING button sends ACTION_DRIVING_NOTIFICATION with no driver id. The ON DUTY button sends
     * ACTION_DRIVING_NOTIFICATION_DELETE carrying the driver's id, and that same action is
     * registered as the notification's delete action.
     */
    public static void ShowNotificationGoToOnDuty(Driver activeDriver) {
        try {
            Context context = MyApplication.GetAppContext();
            Event evt = EventBL.GetLastActiveDutyStatus(activeDriver, true);

            if (evt != null && "D".equals(evt.getNewDriverStatus())) {
                System_Notification no = new System_Notification(8, "ACTION_DRIVING_NOTIFICATION_DELETE", 60, context.getString(R.string.alert_for_driver, activeDriver.getHosUserName()),
                        context.getString(R.string.continue_with_last_status, evt.getNewDriverStatus()),
                        context.getString(R.string.default_notification_channel_id_6),
                        System.currentTimeMillis() / 1000, activeDriver.getHosDriverId());

                Intent i = createIntent(context, "ACTION_DRIVING_NOTIFICATION", 0);
                // Both buttons use request code 0, but their intents have different actions, so
                // Android keeps them as separate PendingIntents.
                PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
                Action_Notification an = new Action_Notification(context.getString(R.string.driving).toUpperCase(), R.drawable.driving_small, pi);
                no.getActionNotificationList().add(an);

                i = createIntent(context, "ACTION_DRIVING_NOTIFICATION_DELETE", activeDriver.getHosDriverId());
                // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, so
                // the HOSDriverId it carries is this driver's rather than one from an earlier
                // notification.
                pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                an = new Action_Notification(context.getString(R.string.on_duty).toUpperCase(), R.drawable.on_duty_small, pi);
                no.getActionNotificationList().add(an);
                no.setActionDeleteNotificationObj(an);

                Notification n = LocalNotificationManager.getInstance().getNotification(no);
                LocalNotificationManager.getInstance().showSystemNotification(n, no);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DriverBL.ShowNotificationGoToOnDuty: ", e.getMessage());
        }
    }

    /**
     * Acts only when exactly two drivers are stored, flipping each active flag between 0 and 1 and
     * writing both; the logged flag is left as it was. For example, A active 1 and B active 0
     * become A 0 and B 1.
     */
    public static void ToggleDriver() {
        try {

            List<Driver> drivers = GetDrivers();
            if (drivers != null && drivers.size() == 2) {
                Driver driver1 = drivers.get(0);
                Driver driver2 = drivers.get(1);

                int active = driver1.getActive() == 0 ? 1 : 0;
                driver1.setActive(active);
                UpdateDriver(driver1);

                active = driver2.getActive() == 0 ? 1 : 0;
                driver2.setActive(active);
                UpdateDriver(driver2);

                // The singleton is reloaded from the database rather than swapped in memory, so it
                // matches the rows that were actually written.
                MySingleton.getInstance().setActiveDriver(GetActiveDriver());
                MySingleton.getInstance().setCoDriver(GetCoDriver());
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DriverBL.ToggleDriver: ", e.getMessage());
        }
    }

    /**
     * Makes the stored record with nDriverAux's id active and every other stored driver inactive,
     * writing each one, then picks the singleton co-driver. If no stored driver has that id,
     * nDrver stays null and the comparison below throws; the catch reports it, leaving the
     * database updated but the singleton unchanged.
     */
    public static void ToggleDriverNew(Driver nDriverAux) {
        try {

            List<Driver> drivers = GetDrivers();
            Driver auxDriver = GetActiveDriver();
            Driver nDrver = null;

            auxDriver.setActive(0);
            for (Driver driver : drivers) {
                if (driver.getHosDriverId() == nDriverAux.getHosDriverId()) {
                    driver.setActive(1);
                    nDrver = driver;
                } else
                    driver.setActive(0);
                UpdateDriver(driver);
            }
            // The previous active driver is the default co-driver; if it is the newly chosen
            // driver, the current singleton co-driver is used instead.
            if (auxDriver.getHosDriverId() == nDrver.getHosDriverId())
                auxDriver = MySingleton.getInstance().getCoDriver();

            // Any other driver whose status is "D" overrides that default, and the first one in
            // list order wins. For example, with A newly active, B previously active and C
            // driving, the co-driver becomes C.
            for (Driver driver : drivers) {
                if (GetNewDutyStatus(driver.getHosDriverId()).equals("D") && driver.getHosDriverId() != nDrver.getHosDriverId()) {
                    auxDriver = driver;
                    break;
                }
            }
            MySingleton.getInstance().setActiveDriver(nDrver);
            MySingleton.getInstance().setCoDriver(auxDriver);

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DriverBL.ToggleDriverNew: ", e.getMessage());
        }
    }

    /**
     * Failures are only reported, so flag changes made by Logout and the toggles may fail to
     * persist while the singleton is still updated.
     */
    public static void UpdateDriver(Driver d) {
        try {
            MySQLClass.getInstance(MyApplication.GetAppContext()).UpdateDriver(d);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DriverBL.UpdateDriver: ", e.getMessage());
        }
    }

    /**
     * Decides whether the active driver may log out. Returns NO_CONNECTION when offline and
     * OFF_DUTY_BEFORE_LOGOUT when the last active duty-status change exists and is not "OFF".
     * Returns PS_ACTIVE when a given co-driver's status is "PS", and VALID_LOGOUT otherwise. A
     * driver with no last event counts as off duty, and any exception while online yields "".
     */
    public static String ValidateLogout(Driver aDriver, Driver cDriver) {
        String ret = "";
        try{
            if (Utils.IsOnline()) {

                Event evt = EventBL.GetLastActiveDutyStatusChangeWithDriver(aDriver.getHosDriverId());
                if (evt != null && !evt.getNewDriverStatus().equals("OFF")) {
                    ret = OFF_DUTY_BEFORE_LOGOUT;
                } else if (cDriver != null) {
                    Event co_evt = EventBL.GetLastActiveDutyStatusChangeWithDriver(cDriver.getHosDriverId());
                    String co_ds = EventBL.GetNewDutyStatus(co_evt);
                    if (co_ds.equals("PS")) {
                        ret = PS_ACTIVE;
                    } else {
                        ret = VALID_LOGOUT;
                    }
                } else {
                    ret = VALID_LOGOUT;
                }
            } else {
                ret = NO_CONNECTION;
            }
        }catch (Exception e){
            ret = "";
        }
        return ret;
    }

    /**
     * Runs the same checks as ValidateLogout plus two more before the co-driver step.
     * TRANSFERS_PENDING is returned when this driver has queued transfers or when ReportBL has any
     * pending reports, the latter not limited to this driver. The first matching check wins, so an
     * on-duty driver with pending transfers gets OFF_DUTY_BEFORE_LOGOUT.
     */
    public static String ValidateLogoutComplete(Driver aDriver, Driver cDriver) {
        String ret = "";
        try{
            if (Utils.IsOnline()) {

                Event evt = EventBL.GetLastActiveDutyStatusChangeWithDriver(aDriver.getHosDriverId());
                if (evt != null && !evt.getNewDriverStatus().equals("OFF")) {
                    ret = OFF_DUTY_BEFORE_LOGOUT;
                } else if (TransferBL.GetTransfersFromTransfer(aDriver.getHosDriverId()).size() > 0) {
                    ret = TRANSFERS_PENDING;
                } else if (ReportBL.GetPendingReports().size() > 0) {
                    ret = TRANSFERS_PENDING;
                } else if (cDriver != null) {
                    Event co_evt = EventBL.GetLastActiveDutyStatusChangeWithDriver(cDriver.getHosDriverId());
                    String co_ds = EventBL.GetNewDutyStatus(co_evt);
                    if (co_ds.equals("PS")) {
                        ret = PS_ACTIVE;
                    } else {
                        ret = VALID_LOGOUT;
                    }
                } else {
                    ret = VALID_LOGOUT;
                }
            } else {
                ret = NO_CONNECTION;
            }
        }catch (Exception e){
            ret = "";
        }
        return ret;
    }

    /**
     * Checks both singleton drivers. For each one whose last active duty status is "PU" or "YM",
     * it raises a notification with OK and cancel buttons. The active driver and co-driver get
     * separate actions, channels and driver ids, and the co-driver is checked only when present.
     */
    public static void VerifyDriverStatus() {
        try {
            Context context = MyApplication.GetAppContext();
            Driver activeDriver = MySingleton.getInstance().getActiveDriver();
            Driver coDriver = MySingleton.getInstance().getCoDriver();

            Event evt = EventBL.GetLastActiveDutyStatus(activeDriver, true);

            if (evt != null && ("PU".equals(evt.getNewDriverStatus()) || "YM".equals(evt.getNewDriverStatus()))) {
                System_Notification no = new System_Notification(4, "ACTION_PU_NOTIFICATION_DELETE_DRIVER", 0, context.getString(R.string.alert_for_driver, activeDriver.getHosUserName()),
                        context.getString(R.string.continue_with_last_status, evt.getNewDriverStatus()),
                        context.getString(R.string.default_notification_channel_id_2),
                        System.currentTimeMillis() / 1000, activeDriver.getHosDriverId());

                Intent i = createIntent(context, "ACTION_PU_NOTIFICATION_DRIVER", 0);
                PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
                Action_Notification an = new Action_Notification(context.getString(R.string.ok), R.drawable.edit_log, pi);
                no.getActionNotificationList().add(an);

                i = createIntent(context, "ACTION_PU_NOTIFICATION_DELETE_DRIVER", 0);
                pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
                an = new Action_Notification(context.getString(R.string.cancel), R.drawable.ic_delete_black, pi);
                no.getActionNotificationList().add(an);


                Notification n = LocalNotificationManager.getInstance().getNotification(no);
                LocalNotificationManager.getInstance().showSystemNotification(n, no);

            }

            if (coDriver != null) {
                Event evt_co = EventBL.GetLastActiveDutyStatus(coDriver, false);
                if (evt_co != null && ("PU".equals(evt_co.getNewDriverStatus()) || "YM".equals(evt_co.getNewDriverStatus()))) {
                    System_Notification no = new System_Notification(5, "ACTION_PU_NOTIFICATION_DELETE_CODRIVER", 0, context.getString(R.string.alert_for_driver, coDriver.getHosUserName()),
                            context.getString(R.string.continue_with_last_status, evt_co.getNewDriverStatus()),
                            context.getString(R.string.default_notification_channel_id_3),
                            System.currentTimeMillis() / 1000, coDriver.getHosDriverId());

                    Intent i = createIntent(context, "ACTION_PU_NOTIFICATION_CODRIVER", 0);
                    PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
                    Action_Notification an = new Action_Notification(context.getString(R.string.ok), R.drawable.edit_log, pi);
                    no.getActionNotificationList().add(an);

                    i = createIntent(context, "ACTION_PU_NOTIFICATION_DELETE_CODRIVER", 0);
                    pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
                    an = new Action_Notification(context.getString(R.string.cancel), R.drawable.ic_delete_black, pi);
                    no.getActionNotificationList().add(an);


                    Notification n = LocalNotificationManager.getInstance().getNotification(no);
                    LocalNotificationManager.getInstance().showSystemNotification(n, no);

                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DriverBL.VerifyDriverStatus: ", e.getMessage());
        }
    }

    /**
     * Returns false when the last speed is above 10 and either singleton driver's last active
     * duty-status change is "D", and true otherwise. For example, speed 25 with only the co-driver
     * driving gives false, while speed exactly 10 gives true. A null active driver throws inside
     * the try and leaves the default true.
     */
    public static boolean canCheckNotification() {
        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
        Driver coDriver = MySingleton.getInstance().getCoDriver();
        boolean ret = true;
        try {

            Event evtActiveDriver = EventBL.GetLastActiveDutyStatusChangeWithDriver(activeDriver.getHosDriverId());
            if (Utils.GetLastSpeed() > 10 && evtActiveDriver != null && "D".equals(evtActiveDriver.getNewDriverStatus())) {
                ret = false;
            }
            if (coDriver != null) {
                Event evtCoDriver = EventBL.GetLastActiveDutyStatusChangeWithDriver(coDriver.getHosDriverId());
                if (Utils.GetLastSpeed() > 10 && evtCoDriver != null && "D".equals(evtCoDriver.getNewDriverStatus())) {
                    ret = false;
                }
            }

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DriverBL.canCheckNotification: ", e.getMessage());
        }
        return ret;
    }

    /**
     * Builds an explicit intent for NotificationReceiver. The HOSDriverId extra is added only for
     * positive ids, so callers pass 0 to send none.
     */
    public static Intent createIntent(Context context, String action, int driverId) {
        Intent i = new Intent(context, NotificationReceiver.class);
        i.setAction(action);
        if (driverId > 0)
            i.putExtra("HOSDriverId", driverId);
        return i;
    }

    /**
     * True only when the singleton active driver has this id; unlike isDriverLoggedInThisELD, the
     * co-driver is not considered.
     */
    public static boolean isDriverLoggedInThisDevice(int hosDriverId) {
        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
        if (activeDriver != null && activeDriver.getHosDriverId() == hosDriverId) {
            return true;
        }
        return false;
    }

    // Returns 1 if the id belongs to the active driver, 2 if it belongs to the co-driver, 0 otherwise.
    public static int isDriverLoggedInThisELD(int hosDriverId, int hosCoDriverId) {
        // Either id may match, and GetCoDriver(Event) passes -1 as hosCoDriverId. The active
        // driver is checked first, so an id held by both singleton drivers gives 1.
        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
        if (activeDriver != null && (activeDriver.getHosDriverId() == hosDriverId || activeDriver.getHosDriverId() == hosCoDriverId)) {
            return 1;
        }
        Driver coDriver = MySingleton.getInstance().getCoDriver();
        if (coDriver != null && (coDriver.getHosDriverId() == hosDriverId || coDriver.getHosDriverId() == hosCoDriverId)) {
            return 2;
        }
        return 0;
    }

    /**
     * Runs only for drivers whose rule set Utils.isCanada accepts. Shows a notification with a
     * change-profile button and a cancel button that sends
     * ACTION_JURISDICTION_NOTIFICATION_CANCEL. A null activeDriver throws and is reported rather
     * than skipped.
     */
    public static void showChangeJurisdictionNotification(Driver activeDriver, Core.JurisdictionCoordinates jurisdictionCode) {
        try {
            Context context = MyApplication.GetAppContext();
            if (Utils.isCanada(activeDriver.getRuleSet())) {

                System_Notification no = new System_Notification(7, "ACTION_JURISDICTION_NOTIFICATION", 0, context.getString(R.string.alert_for_driver, activeDriver.getHosUserName()),
                        context.getString(R.string.text_change_jurisdiction),
                        context.getString(R.string.default_notification_channel_id_5),
                        System.currentTimeMillis() / 1000, activeDriver.getHosDriverId());

                Intent i = createIntent(context, "ACTION_JURISDICTION_NOTIFICATION", 0);
                PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
                Action_Notification an = new Action_Notification(context.getString(R.string.text_change_profile), R.drawable.edit_log, pi);
                no.getActionNotificationList().add(an);

                i = createIntent(context, "ACTION_JURISDICTION_NOTIFICATION_CANCEL", 0);
                pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
                an = new Action_Notification(context.getString(R.string.cancel), R.drawable.ic_delete_black, pi);
                no.getActionNotificationList().add(an);

                Notification n = LocalNotificationManager.getInstance().getNotification(no);
                LocalNotificationManager.getInstance().showSystemNotification(n, no);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DriverBL.showChangeJurisdictionNotification: ", e.getMessage());
        }
    }

    /**
     * Built like showChangeJurisdictionNotification, but a null driver is skipped quietly instead
     * of reported, and the text adds the rule-set name.
     */
    public static void showChangeRuleSetNotification(Driver activeDriver) {
        try {
            Context context = MyApplication.GetAppContext();
            if (activeDriver != null && Utils.isCanada(activeDriver.getRuleSet())) {
                // The text is text_ruleset_notification, then a newline, three spaces and the name
                // RuleSetBL gives for the driver's rule set.
                String text = context.getString(R.string.text_ruleset_notification) + "\n   " + RuleSetBL.getRuleSetName(activeDriver.getRuleSet());

                System_Notification no = new System_Notification(10, "ACTION_RULE_SET_NOTIFICATION", 0, context.getString(R.string.alert_for_driver, activeDriver.getHosUserName()),
                        text, context.getString(R.string.default_notification_channel_id_8), System.currentTimeMillis() / 1000, activeDriver.getHosDriverId());

                Intent i = createIntent(context, "ACTION_RULE_SET_NOTIFICATION", 0);
                PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
                Action_Notification an = new Action_Notification(context.getString(R.string.text_change_profile), R.drawable.edit_log, pi);
                no.getActionNotificationList().add(an);

                i = createIntent(context, "ACTION_RULE_SET_NOTIFICATION_CANCEL", 0);
                pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
                an = new Action_Notification(context.getString(R.string.cancel), R.drawable.ic_delete_black, pi);
                no.getActionNotificationList().add(an);

                Notification n = LocalNotificationManager.getInstance().getNotification(no);
                LocalNotificationManager.getInstance().showSystemNotification(n, no);
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DriverBL.showChangeRuleSetNotification: ", e.getMessage());
        }
    }

    /**
     * For Canadian rule sets, shows the text_pu_disable notification and then calls
     * EventBL.ExitOfPersonalUseYardMove for the active driver and singleton co-driver. Both
     * buttons send ACTION_PU_NOTIFICATION_DISABLE, so the receiver cannot tell OK from cancel by
     * action alone.
     */
    public static void showPUNotification(Driver activeDriver) {
        try {
            Context context = MyApplication.GetAppContext();
            if (Utils.isCanada(activeDriver.getRuleSet())) {

                System_Notification no = new System_Notification(6, "ACTION_PU_NOTIFICATION_DISABLE", 0, context.getString(R.string.alert_for_driver, activeDriver.getHosUserName()),
                        context.getString(R.string.text_pu_disable), context.getString(R.string.default_notification_channel_id_4), System.currentTimeMillis() / 1000, activeDriver.getHosDriverId());

                Intent i = createIntent(context, "ACTION_PU_NOTIFICATION_DISABLE", 0);
                PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
                Action_Notification an = new Action_Notification(context.getString(R.string.ok), R.drawable.edit_log, pi);
                no.getActionNotificationList().add(an);

                i = createIntent(context, "ACTION_PU_NOTIFICATION_DISABLE", 0);
                i.setAction("ACTION_PU_NOTIFICATION_DISABLE");
                pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
                an = new Action_Notification(context.getString(R.string.cancel), R.drawable.ic_delete_black, pi);
                no.getActionNotificationList().add(an);

                Notification n = LocalNotificationManager.getInstance().getNotification(no);
                LocalNotificationManager.getInstance().showSystemNotification(n, no);

                // Runs only after the notification is shown, so if building or showing it throws,
                // this exit from "PU"/"YM" is skipped.
                EventBL.ExitOfPersonalUseYardMove(activeDriver, MySingleton.getInstance().getCoDriver());
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("DriverBL.showPUNotification: ", e.getMessage());
        }
    }

}
