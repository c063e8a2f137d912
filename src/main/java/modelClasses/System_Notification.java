/*
 * Holds one tray notification's data for whatever builds and posts it. The constructor sets every
 * plain field at once. The two Action_Notification parts are filled afterward: buttons by adding
 * to the list that getActionNotificationList returns, and the dismiss action by
 * setActionDeleteNotificationObj. Only that object and the list's contents can change after
 * construction, since every other field has a getter only.
 */
package modelClasses;

import java.util.ArrayList;
import java.util.List;

/**
 * A notification the app shows in the system tray: its id, the broadcast action sent when it is
 * dismissed or times out, the timeout, texts, channel, creation time (seconds), the driver it is
 * for and its action buttons.
 */
public class System_Notification {
    private int notificationId;
    private String actionDeleteNotification;
    private int timeOutAfterSeconds;
    private String subject;
    private String body;
    private String channelId;
    private long timestamp;
    private int hosDriverId;
    /**
     * Starts empty and has no setter; the getter hands out this same list object, so whatever is
     * added through it is what the notification carries.
     */
    private List<Action_Notification> actionNotificationList = new ArrayList<>();
    /**
     * Stays null until setActionDeleteNotificationObj is called, because the constructor only
     * takes the action as a string in actionDeleteNotification.
     */
    private Action_Notification actionDeleteNotificationObj;

    public System_Notification(int notificationId, String actionDeleteNotification, int timeOutAfterSeconds, String subject, String body, String channelId, long timestamp, int hosDriverId) {
        this.notificationId = notificationId;
        this.actionDeleteNotification = actionDeleteNotification;
        this.timeOutAfterSeconds = timeOutAfterSeconds;
        this.subject = subject;
        this.body = body;
        this.channelId = channelId;
        this.timestamp = timestamp;
        this.hosDriverId = hosDriverId;
    }

    public String getActionDeleteNotification() {
        return actionDeleteNotification;
    }

    public Action_Notification getActionDeleteNotificationObj() {
        return actionDeleteNotificationObj;
    }

    public List<Action_Notification> getActionNotificationList() {
        return actionNotificationList;
    }

    public String getBody() {
        return body;
    }

    public String getChannelId() {
        return channelId;
    }

    public int getHosDriverId() {
        return hosDriverId;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public String getSubject() {
        return subject;
    }

    public int getTimeOutAfterSeconds() {
        return timeOutAfterSeconds;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setActionDeleteNotificationObj(Action_Notification actionDeleteNotificationObj) {
        this.actionDeleteNotificationObj = actionDeleteNotificationObj;
    }
}
