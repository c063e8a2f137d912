/*
 * Builds, posts, tracks and clears the app's local status-bar notifications through one lazily
 * created shared instance. getNotification turns a System_Notification model into a platform
 * Notification, and showSystemNotification posts it. Below Android O, showSystemNotification also
 * appends the model to an in-memory list; from O on, it creates a high-importance channel instead.
 * Below O, the driving and PU/YM lookups read that list; from O on, they ask the system for active
 * notifications. checkNotifications scans the list for expired entries, and removeNotifications
 * drops an entry and cancels it by id. Several methods reach the list through the static instance
 * rather than this, so getInstance must have run first.
 */
package apollo.hos.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;

import apollo.hos.R;

import bussinessLogic.DriverBL;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Action_Notification;
import modelClasses.Driver;
import modelClasses.System_Notification;

import receivers.NotificationReceiver;

import utils.MyApplication;
import utils.Utils;

public class LocalNotificationManager {
    private static final String TAG = LocalNotificationManager.class.getSimpleName();
    private static LocalNotificationManager localNotificationManager;
    /**
     * Models of posted notifications. showSystemNotification only appends to this list below
     * Android O, so on newer versions it holds only what setNotificationList supplies.
     */
    private List<System_Notification> notificationList = new ArrayList<>();

    /**
     * Creates the instance on the first call. An exception is reported to Crashlytics, and the
     * current static value is returned, which may still be null.
     */
    public static LocalNotificationManager getInstance() {
        try {
            if (localNotificationManager == null) {
                localNotificationManager = new LocalNotificationManager();
                localNotificationManager.notificationList = new ArrayList<>();
            }
        } catch (Exception ex) {
            String msg = TAG + ".getInstance(): ";
            Utils.SendErrorToFirebaseCrashlytics(msg, ex.getMessage());
        }
        return localNotificationManager;
    }


    /**
     * Broadcasts the delete action of each entry whose timeout has passed. For example, timestamp
     * 1000 and timeout 60 fire once the current second reaches 1060. Entries with a timeout of 0
     * never expire. This method removes nothing, so an expired entry is broadcast again on every
     * call while it stays in the list.
     */
    public void checkNotifications() {
        try {
            long currentTimestamp = System.currentTimeMillis();
            // Milliseconds become whole seconds so they can be compared with getTimestamp and
            // getTimeOutAfterSeconds.
            currentTimestamp = currentTimestamp / 1000;
            if (existNotification()) {
                Context context = MyApplication.GetAppContext();
                for (System_Notification item : localNotificationManager.notificationList) {
                    if (item.getTimeOutAfterSeconds() != 0) {
                        if ((currentTimestamp - item.getTimestamp()) >= item.getTimeOutAfterSeconds()) {
                            // The intent is built from the entry's stored delete-action name and
                            // its driver id.
                            Intent action = DriverBL.createIntent(context, item.getActionDeleteNotification(), item.getHosDriverId());
                            MyApplication.GetAppContext().sendBroadcast(action);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            String msg = TAG + ".checkNotifications(): ";
            Utils.SendErrorToFirebaseCrashlytics(msg, ex.getMessage());
        }
    }


    /**
     * False for a null list as well as an empty one, so setNotificationList(null) makes the
     * lookups below skip the list.
     */
    public boolean existNotification() {
        return notificationList != null && notificationList.size() > 0;
    }

    /**
     * Returns 8 if a driving notification is present, otherwise -1, which is also returned after
     * any exception.
     */
    public int exitNotificationsForDriving() {
        try {
            // 8 is the id of the driving notification
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                if (existNotification()) {
                    for (System_Notification item : localNotificationManager.notificationList) {
                        if (item.getNotificationId() == 8) {
                            return item.getNotificationId();
                        }
                    }
                }
            } else {
                NotificationManager notificationManager = (NotificationManager) MyApplication.GetAppContext()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                // Returns only the notifications this app has posted that are still showing.
                StatusBarNotification[] notifications = notificationManager.getActiveNotifications();

                for (StatusBarNotification item : notifications) {
                    if (item.getId() == 8) {
                        return item.getId();
                    }
                }
            }

        } catch (Exception ex) {
            String msg = TAG + ".exitNotificationsForDriving(): ";
            Utils.SendErrorToFirebaseCrashlytics(msg, ex.getMessage());
        }

        return -1;
    }

    /**
     * Returns 4 or 5 for the first personal use or yard move notification found, otherwise -1.
     * Below O the list entry must also belong to the given driver's id. The O-and-later path
     * ignores the driver and accepts any 4 or 5.
     */
    public int exitNotificationsForPU_YM(Driver driver) {
        try {
            // 4 and 5 are the ids of the personal use and yard move notifications
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                if (existNotification()) {
                    for (System_Notification item : localNotificationManager.notificationList) {
                        if ((item.getNotificationId() == 4
                                || item.getNotificationId() == 5)
                                && item.getHosDriverId() == driver.getHosDriverId()) {

                            return item.getNotificationId();
                        }
                    }
                }
            } else {
                NotificationManager notificationManager = (NotificationManager) MyApplication.GetAppContext()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                StatusBarNotification[] notifications = notificationManager.getActiveNotifications();

                for (StatusBarNotification item : notifications) {
                    if (item.getId() == 4 || item.getId() == 5) {
                        return item.getId();
                    }
                }
            }

        } catch (Exception ex) {
            String msg = TAG + ".exitNotificationsForPU_YM(): ";
            Utils.SendErrorToFirebaseCrashlytics(msg, ex.getMessage());
        }

        return -1;
    }


    /**
     * Uses the silence resource as its sound, so posting makes no audible alert;
     * showSystemNotification plays its own beep. setAutoCancel(false) keeps the notification after
     * a tap. It is built on the model's channel id, which showSystemNotification creates on O and
     * later.
     */
    public Notification getNotification(System_Notification notification) {
        Context context = MyApplication.GetAppContext();
        Uri soundUri = Uri.parse("android.resource://"+ MyApplication.GetAppContext().getPackageName() +"/" + R.raw.silence);
        String textToShow = notification.getBody();
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, notification.getChannelId())
                .setContentText(textToShow)
                .setContentTitle(notification.getSubject())
                .setPriority(Notification.PRIORITY_HIGH)
                .setSmallIcon(R.drawable.app_icon)
                .setTicker(context.getString(R.string.app_name))
                .setSound(soundUri)
                .setOnlyAlertOnce(true)
                .setAutoCancel(false)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(textToShow))
                .setWhen(System.currentTimeMillis());

        if (notification.getTimeOutAfterSeconds() > 0) {
            // Seconds become milliseconds as a long, so 90 gives 90000. Multiplying by 1000L keeps
            // a large int timeout from overflowing before the widening.
            mBuilder.setTimeoutAfter(notification.getTimeOutAfterSeconds() * 1000L);
        }

        // This method has no catch, so a null action list throws to the caller.
        for (Action_Notification item : notification.getActionNotificationList()) {
            mBuilder.addAction(item.getActionIcon(), item.getActionName(), item.getPendingIntent());
        }

        // Prefers the model's own delete PendingIntent. Otherwise it builds a broadcast to
        // NotificationReceiver that carries the delete-action name, with request code 0. Intents
        // that differ only by action still yield distinct PendingIntents. FLAG_IMMUTABLE satisfies
        // the mutability flag required from Android 12.
        PendingIntent deletePending;
        if (notification.getActionDeleteNotificationObj() != null) {
            deletePending = notification.getActionDeleteNotificationObj().getPendingIntent();
        } else {
            Intent deleteIntent = new Intent(context, NotificationReceiver.class);
            deleteIntent.setAction(notification.getActionDeleteNotification());
            deletePending = PendingIntent.getBroadcast(context, 0, deleteIntent, PendingIntent.FLAG_IMMUTABLE);
        }

        mBuilder.setDeleteIntent(deletePending);
        return mBuilder.build();
    }

    public List<System_Notification> getNotificationList() {
        return notificationList;
    }

    /**
     * Removes only the first list entry with this id, even if duplicates exist. It then cancels
     * the status-bar notification by id. The cancel runs even when no entry matched, which is the
     * usual case on O and later.
     */
    public void removeNotifications(int notificationId) {
        try {
            System_Notification findRemove = null;
            for (System_Notification item : localNotificationManager.notificationList) {
                if (item.getNotificationId() == notificationId) {
                    findRemove = item;
                    break;
                }
            }

            if (findRemove != null)
                localNotificationManager.notificationList.remove(findRemove);

            NotificationManager notificationManager = (NotificationManager) MyApplication.GetAppContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancel(notificationId);
            }

        } catch (Exception ex) {
            String msg = TAG + ".removeNotifications(): ";
            Utils.SendErrorToFirebaseCrashlytics(msg, ex.getMessage());
        }

    }

    /**
     * Stores the given list reference as is, including null.
     */
    public void setNotificationList(List<System_Notification> notificationList) {
        this.notificationList = notificationList;
    }


    /**
     * Posts under the model's id, so a second post with the same id replaces the first. On O and
     * later the channel is re-created each time; re-creating an existing channel keeps its
     * importance and sound. Below O each call appends the model, even when the id is already in
     * the list.
     */
    public void showSystemNotification(Notification notification, System_Notification notificationObj) {
        Context context = MyApplication.GetAppContext();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String name = context.getString(R.string.app_name);

                NotificationChannel chan = new NotificationChannel(notificationObj.getChannelId(), name, NotificationManager.IMPORTANCE_HIGH);
                chan.setShowBadge(false);
                chan.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.silence), Notification.AUDIO_ATTRIBUTES_DEFAULT);
                notificationManager.createNotificationChannel(chan);
            } else {
                localNotificationManager.notificationList.add(notificationObj);
            }

            notificationManager.notify(notificationObj.getNotificationId(), notification);
        }

        // The beep plays even when the NotificationManager is unavailable and nothing was posted.
        Utils.PlayBeep();
    }


}
