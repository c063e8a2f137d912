/*
 * Handles taps and dismissals of the app's notifications by matching the intent action against a
 * fixed set of action strings in one if/else chain. Most branches only remove a notification by
 * id, either through the system NotificationManager or through LocalNotificationManager. Some also
 * change driver state: the lock actions store a driver in the static AlarmService.lockedDriver,
 * the personal-use delete actions call EventBL.ExitOfPersonalUseYardMove with driver and co-driver
 * in swapped order, and the driving action resets the movement process. The jurisdiction and
 * rule-set actions open a driver profile screen. Every broadcast, matched or not, ends with
 * Utils.StopSound().
 */
package receivers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import apollo.hos.DriverProfileActivity;
import apollo.hos.LoginActivity;
import apollo.hos.notification.LocalNotificationManager;

import bussinessLogic.DriverBL;
import bussinessLogic.EventBL;
import bussinessLogic.MovementSnapshotBL;

import helios.hos.ui.activity.VsDriverProfileActivity;

import java.util.Objects;

import modelClasses.Driver;

import services.AlarmService;

import utils.MySingleton;
import utils.Utils;

public class NotificationReceiver extends BroadcastReceiver {
    /**
     * Simple class name, joined directly to the action name when errors are sent to Crashlytics.
     */
    private static final String TAG = NotificationReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        // Both drivers are read once here and shared by the branches below, but the lock branches
        // read their driver again.
        Driver driver = MySingleton.getInstance().getActiveDriver();
        Driver coDriver = MySingleton.getInstance().getCoDriver();


        // Objects.equals keeps a null action from throwing; such an intent falls through every
        // branch and only reaches StopSound.
        if (Objects.equals(intent.getAction(), "ACTION_LOCK_DRIVER")) {
            // lockedDriver is a static field on AlarmService that several branches write: the
            // co-driver lock overwrites it, so whichever lock action arrives last wins, and the
            // driving action sets it back to null.
            AlarmService.lockedDriver = MySingleton.getInstance().getActiveDriver();

            // getSystemService can return null, hence the check before cancelling notification id
            // 2 through the system manager.
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.cancel(2);
            }
        }
        else if (Objects.equals(intent.getAction(), "ACTION_LOCK_CODRIVER")) {
            AlarmService.lockedDriver = MySingleton.getInstance().getCoDriver();

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.cancel(2);
            }
        }
        else if (Objects.equals(intent.getAction(), "ACTION_OPEN_APP")) {
            // The login screen is started only when the app is in the background. NEW_TASK is
            // needed to start an activity from a receiver's context, and CLEAR_TASK removes the
            // activities already in that task, so login becomes the only one.
            if(!Utils.isAppInForeground(context)) {
                Intent loginIntent = new Intent(context, LoginActivity.class);
                        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(loginIntent);
            }
        }
        else if (Objects.equals(intent.getAction(), "ACTION_DELETE_NOTIFICATION")) {
            // Cancels id 4 through the system manager, whereas the personal-use branches below
            // remove id 4 through LocalNotificationManager.
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.cancel(4);
            }
        }
        else if (Objects.equals(intent.getAction(), "ACTION_PU_NOTIFICATION_DELETE_DRIVER")) {
            // The driver copies read at the top are passed without a null check. The co-driver
            // variant below swaps the two arguments and removes id 5 instead of 4.
            LocalNotificationManager.getInstance().removeNotifications(4);
            EventBL.ExitOfPersonalUseYardMove(driver, coDriver);
        }
        else if (Objects.equals(intent.getAction(), "ACTION_PU_NOTIFICATION_DELETE_CODRIVER")) {
            LocalNotificationManager.getInstance().removeNotifications(5);
            EventBL.ExitOfPersonalUseYardMove(coDriver, driver);
        }
        else if (Objects.equals(intent.getAction(), "ACTION_PU_NOTIFICATION_DRIVER")) {
            // Tapping a personal-use notification only removes it; unlike the delete actions
            // above, it does not call ExitOfPersonalUseYardMove.
            LocalNotificationManager.getInstance().removeNotifications(4);
        }
        else if (Objects.equals(intent.getAction(), "ACTION_PU_NOTIFICATION_CODRIVER")) {
            LocalNotificationManager.getInstance().removeNotifications(5);
        }
        else if (Objects.equals(intent.getAction(), "ACTION_PU_NOTIFICATION_DISABLE")) {
            LocalNotificationManager.getInstance().removeNotifications(6);
        }
        else if (Objects.equals(intent.getAction(), "ACTION_JURISDICTION_NOTIFICATION")) {
            // The canCheckNotification check guards both the removal of id 7 and the screen
            // launch; when it is false, the notification stays shown.
            if (DriverBL.canCheckNotification()) {
                LocalNotificationManager.getInstance().removeNotifications(7);
                if (driver != null) {
                    Intent i = null;
                    // Utils.isWithoutDonutsConfig decides which profile activity opens:
                    // DriverProfileActivity directly, or VsDriverProfileActivity loaded by name
                    // through Class.forName.
                    if(!Utils.isWithoutDonutsConfig())
                        i = new Intent(context, DriverProfileActivity.class);
                    else {
                        try {
                            Class c = Class.forName("helios.hos.ui.activity.VsDriverProfileActivity");
                            int defaultCode = VsDriverProfileActivity.DEFAULT_CODE;
                            i = new Intent(context, c);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    // The launched intent carries the same action string that matched this branch.
                    i.setAction("ACTION_JURISDICTION_NOTIFICATION");
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(i);
                }
            }
        }
        else if (Objects.equals(intent.getAction(), "ACTION_JURISDICTION_NOTIFICATION_CANCEL")) {
            LocalNotificationManager.getInstance().removeNotifications(7);
        }
        else if (Objects.equals(intent.getAction(), "ACTION_DRIVING_NOTIFICATION")) {
            // Removes id 8, resets the movement process held by MySingleton, and clears any driver
            // locked by the lock actions.
            LocalNotificationManager.getInstance().removeNotifications(8);
            MovementSnapshotBL.resetProcess(MySingleton.getInstance().getMovementProcess());
            AlarmService.lockedDriver = null;
        }
        else if (Objects.equals(intent.getAction(), "ACTION_DRIVING_NOTIFICATION_DELETE")) {
            try {
                if(intent.hasExtra("HOSDriverId")) {
                    // A missing extra reads as 0, and the check below skips anything not positive.
                    // For example, HOSDriverId = 0 leaves id 8 shown and does not validate. If
                    // extras are null, requireNonNull throws and the catch below reports it.
                    int hosDriverId = Objects.requireNonNull(intent.getExtras()).getInt("HOSDriverId", 0);
                    if (hosDriverId > 0) {
                        EventBL.ValidateDriving(hosDriverId);
                        LocalNotificationManager.getInstance().removeNotifications(8);
                    }
                }
            } catch (Exception e) {
                // The tag and action name are joined without a separator, giving
                // "NotificationReceiverACTION_DRIVING_NOTIFICATION_DELETE".
                Utils.SendErrorToFirebaseCrashlytics(TAG + "ACTION_DRIVING_NOTIFICATION_DELETE", e.getMessage());
            }
        }
        else if(Objects.equals(intent.getAction(), "ACTION_RULE_SET_NOTIFICATION")){
            // Mirrors the jurisdiction branch, with notification id 10 and this action set on the
            // launched intent.
            if(DriverBL.canCheckNotification()) {
                LocalNotificationManager.getInstance().removeNotifications(10);
                if (driver != null) {
                    Intent i = null;
                    if(!Utils.isWithoutDonutsConfig())
                        i = new Intent(context, DriverProfileActivity.class);
                    else {
                        try {
                            Class c = Class.forName("helios.hos.ui.activity.VsDriverProfileActivity");
                            int defaultCode = VsDriverProfileActivity.DEFAULT_CODE;
                            i = new Intent(context, c);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    i.setAction("ACTION_RULE_SET_NOTIFICATION");
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(i);
                }
            }
        }
        else if(Objects.equals(intent.getAction(), "ACTION_RULE_SET_NOTIFICATION_CANCEL")){
            LocalNotificationManager.getInstance().removeNotifications(10);
        }

        // Runs after every branch, including when no action matched.
        Utils.StopSound();
    }
}
