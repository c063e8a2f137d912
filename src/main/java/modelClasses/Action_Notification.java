package modelClasses;

import android.app.PendingIntent;

/**
 * One action button of a System_Notification: its label, icon resource and the intent it fires.
 */
public class Action_Notification {
    private String actionName;
    private int actionIcon;
    private PendingIntent pendingIntent;

    public Action_Notification(String actionName, int actionIcon, PendingIntent pendingIntent) {
        this.actionName = actionName;
        this.actionIcon = actionIcon;
        this.pendingIntent = pendingIntent;
    }

    public int getActionIcon() {
        return actionIcon;
    }

    public String getActionName() {
        return actionName;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }
}
