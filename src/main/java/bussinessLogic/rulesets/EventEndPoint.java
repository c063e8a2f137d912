/*
 * Runs side effects when a driver's duty status changes: first for the status being entered, then
 * for the status being left. Entering PU under a Canadian ruleset starts PU distance tracking.
 * Leaving D clears a pending driving notification. Leaving YM or PU under a Canadian ruleset
 * clears the PU/YM notification, also stops distance tracking for PU, and records an
 * allow-condition event just before the new event, then saves it and queues it for transfer. Each
 * half catches its own exceptions and reports them to Crashlytics.
 */
package bussinessLogic.rulesets;

import apollo.hos.R;
import apollo.hos.notification.LocalNotificationManager;

import bussinessLogic.EventBL;

import distance.PUDistanceDataManager;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.event.Event;
import modelClasses.event.EventOrigin;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class EventEndPoint {

    private static final String TAG = EventEndPoint.class.getSimpleName();

    /**
     * Dispatches on the duty status that eventNew moves into. Only the PU case acts, and it
     * registers the PU distance listener only when the driver's ruleset is Canadian.
     */
    public static void ForNewDutyStatusChange(Event eventNew, Event eventCurrent, Driver driver, DriverAcum driverAcum) {
        try {

            String dutyStatus = EventBL.GetNewDutyStatus(eventNew);
            switch (dutyStatus) {
                case "ON":
                    break;
                case "SB":
                    break;
                case "D":
                    break;
                case "OFF":
                    break;
                case "PS":
                    break;
                case "YM": {
                    break;
                }
                case "PU": {
                    if (Utils.isCanada(driver.getRuleSet()))
                        PUDistanceDataManager.getInstance().addDataListener();

                    break;
                }
            }

        } catch (Exception ex){
            // Only the exception message is reported and nothing is rethrown, so ProcessEndPoint
            // still goes on to the old-status handling.
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ForNewDutyStatusChange: ", ex.getMessage());
        }
    }

    /**
     * Dispatches on eventCurrent's status, the one being left. The co-driver is read up front
     * because both allow-condition branches pass it to buildAllowConditionEvent.
     */
    public static void ForOldDutyStatusChange(Event eventNew, Event eventCurrent, Driver driver, DriverAcum driverAcum) {
        try {

            Driver codriver = MySingleton.getInstance().getCoDriver();

            String dutyStatus = EventBL.GetNewDutyStatus(eventCurrent);
            int localNotificationId;
            switch (dutyStatus) {
                case "ON":
                    break;
                case "SB":
                    break;
                case "D":
                    // exitNotificationsForDriving returns -1 when there is nothing to clear; any
                    // other value is used as the id of the notification to remove.
                    if ((localNotificationId = LocalNotificationManager.getInstance().exitNotificationsForDriving()) != -1) {
                        LocalNotificationManager.getInstance().removeNotifications(localNotificationId);
                    }
                    break;
                case "OFF":
                    break;
                case "PS":
                    break;
                case "YM": {
                    if (Utils.isCanada(driver.getRuleSet())) {
                        if ((localNotificationId = LocalNotificationManager.getInstance().exitNotificationsForPU_YM(driver)) != -1) {
                            LocalNotificationManager.getInstance().removeNotifications(localNotificationId);
                        }
                        // Builds the closing allow-condition event for YM, stamped one second
                        // before eventNew so that it falls right before the new status; the
                        // argument 2 here versus 1 in the PU branch is the only difference between
                        // the two builds.
                        Event event = EventBL.buildAllowConditionEvent(0, EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal(), dutyStatus,
                                MyApplication.GetAppContext().getString(R.string.text_remark_none), eventNew.getTimestamp() - 1, driver, codriver, "", 2, eventCurrent);
                        if (event != null) {
                            // The event is queued for transfer only when AddEvent reports a
                            // positive result, so a failed insert is never sent.
                            if (EventBL.AddEvent(event) > 0) {
                                EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                            }
                        }
                    }
                    break;
                }
                case "PU": {
                    if (Utils.isCanada(driver.getRuleSet())) {

                        // Undoes the addDataListener call made when PU was entered in
                        // ForNewDutyStatusChange.
                        PUDistanceDataManager.getInstance().removeDataListener();

                        if ((localNotificationId = LocalNotificationManager.getInstance().exitNotificationsForPU_YM(driver)) != -1) {
                            LocalNotificationManager.getInstance().removeNotifications(localNotificationId);
                        }

                        Event event = EventBL.buildAllowConditionEvent(0, EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal(), dutyStatus,
                                MyApplication.GetAppContext().getString(R.string.text_remark_none), eventNew.getTimestamp() - 1, driver, codriver, "", 1, eventCurrent);
                        if (event != null) {
                            if (EventBL.AddEvent(event) > 0) {
                                EventBL.AddEventToTransfer(event, Core.TransferMotive.ADD_EVENT.ordinal(), null);
                            }
                        }
                    }
                }
            }

        } catch (Exception ex){
            Utils.SendErrorToFirebaseCrashlytics(TAG + ".ForOldDutyStatusChange: ", ex.getMessage());
        }
    }

    /**
     * The new-status handler runs before the old-status handler, so on a PU to PU change under a
     * Canadian ruleset the distance listener is first added and then removed.
     */
    public static void ProcessEndPoint(Event eventNew, Event eventCurrent, Driver driver, DriverAcum driverAcum){
        ForNewDutyStatusChange(eventNew, eventCurrent, driver, driverAcum);
        ForOldDutyStatusChange(eventNew, eventCurrent, driver, driverAcum);
    }
}
