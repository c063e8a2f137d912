/*
 * Builds one ongoing notification whose text reports that the app's services are running, then
 * caches it for the rest of the process. On Android O and later it first registers a silent,
 * hidden, badge-less channel, and the notification is then built on that channel. Tapping it sends
 * a broadcast to NotificationReceiver. getNotificationId supplies the fixed id that goes with it.
 */
package services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import apollo.hos.R;

import receivers.NotificationReceiver;

import utils.Utils;

public class ServiceNotificationCreator {
    /**
     * Built on the first call only, so later calls return the same object even if the context or
     * the DVIR setting has changed since.
     */
    private static Notification notification = null;

    @SuppressLint("NotificationTrampoline")
    public static Notification getNotification(Context ctx) {
        if (notification == null) {
            String channelId = ctx.getString(R.string.default_notification_channel_id_1);

            Intent notificationIntent = new Intent(ctx, NotificationReceiver.class);
            notificationIntent.setAction("ACTION_OPEN_APP");
            // The tap action is a broadcast with action "ACTION_OPEN_APP" rather than a direct
            // activity launch, which is why the trampoline lint check is suppressed; request code
            // 0 and FLAG_IMMUTABLE fix the intent's contents.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

            // Channels exist only from API 26; on older devices NotificationCompat ignores the
            // channel id passed to the builder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId, ctx.getString(R.string.my_services),
                        NotificationManager.IMPORTANCE_NONE);
                channel.setLightColor(Color.TRANSPARENT);
                channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
                channel.setShowBadge(false);
                NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(channel);
            }

            String contentText = ctx.getString(R.string.foreground_service_running_content);
            // The DVIR configuration swaps in different content text, chosen once when the
            // notification is first built.
            if (Utils.isDVIRConfig())
                contentText = ctx.getString(R.string.foreground_service_running_content_dvir);

            // setOngoing stops the user from swiping it away; PRIORITY_HIGH only matters below API
            // 26, since on newer devices the channel importance governs.
            notification = new NotificationCompat.Builder(ctx, channelId).setContentText(contentText).setContentTitle(ctx.getString(R.string.app_name))
                    .setOngoing(true).setPriority(NotificationCompat.PRIORITY_HIGH).setSmallIcon(R.drawable.app_icon)
                    .setTicker(ctx.getString(R.string.app_name)).setContentIntent(pendingIntent).setAutoCancel(false)
                    .setWhen(System.currentTimeMillis()).build();
        }
        return notification;
    }

    /**
     * Constant id 1; any code that posts or updates this notification must use the same id.
     */
    public static int getNotificationId() {
        return 1;
    }
}
