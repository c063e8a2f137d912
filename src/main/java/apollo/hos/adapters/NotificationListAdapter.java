/*
 * Gives the classic UI its own adapter type, passing the activity and the notifications straight
 * to VsNotificationListAdapter without adding anything.
 */
package apollo.hos.adapters;

import androidx.appcompat.app.AppCompatActivity;

import helios.hos.adapters.VsNotificationListAdapter;

import java.util.List;

import modelClasses.Notification;

/**
 * Notification list adapter of the classic UI.
 */
public class NotificationListAdapter extends VsNotificationListAdapter {

    public NotificationListAdapter(AppCompatActivity context, List<Notification> items) {
        super(context, items);
    }
}
