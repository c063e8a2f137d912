/*
 * Thin static wrappers that store, read, count and delete notifications through the MySQLClass
 * database singleton, and queue the device push token for upload as a Transfer. Each method
 * catches every exception, reports it to Firebase Crashlytics and goes on, so callers never see a
 * failure. Reads then return an empty list or 0.
 */
package bussinessLogic;

import dataAccess.MySQLClass;

import java.util.ArrayList;
import java.util.List;

import modelClasses.Notification;
import modelClasses.Transfer;

import org.json.JSONObject;

import utils.Core;
import utils.MyApplication;
import utils.Utils;

public class NotificationBL {

    /**
     * A failed insert is only reported, never retried.
     */
    public static void AddNotification(Notification notification) {
        try {
            MySQLClass mSQLite = MySQLClass.getInstance(MyApplication.GetAppContext());
            mSQLite.AddNotification(notification);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("NotificationBL.AddNotification: ", e.getMessage());
        }
    }

    /**
     * Clears the whole notification table for every driver.
     */
    public static void DeleteAll() {
        try {
            MySQLClass mSQLite = MySQLClass.getInstance(MyApplication.GetAppContext());
            mSQLite.DeleteTable("notification");
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("NotificationBL.DeleteAll: ", e.getMessage());
        }
    }

    public static void DeleteNotificationsByDriverId(int driverId) {
        try {
            MySQLClass mSQLite = MySQLClass.getInstance(MyApplication.GetAppContext());
            mSQLite.DeleteNotificationsByDiverId(driverId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("NotificationBL.DeleteNotificationsByDriverId: ", e.getMessage());
        }
    }

    /**
     * Starts from an empty list, so a database exception still gives the caller a list to iterate.
     */
    public static List<Notification> GetNotifications(int driverId) {
        List<Notification> returnList = new ArrayList<Notification>();
        try {
            MySQLClass mSQLite = MySQLClass.getInstance(MyApplication.GetAppContext());
            returnList = mSQLite.GetNotifications(driverId);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("NotificationBL.GetNotifications: ", e.getMessage());
        }
        return returnList;
    }

    /**
     * Returns 0 when the count query throws, which callers cannot tell apart from "no
     * notifications".
     */
    public static int GetNotificationsCount(int driverId, String result) {

        int returnValue;
        List<Notification> returnList = new ArrayList<>();
        try {
            MySQLClass mSQLite = MySQLClass.getInstance(MyApplication.GetAppContext());
            returnValue = mSQLite.GetNotificationsCount(driverId, result);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("NotificationBL.GetNotificationsCount: ", e.getMessage());
            returnValue = 0;
        }
        return returnValue;
    }

    /**
     * Does not send anything itself: it builds a JSON body with the token and sender id and hands
     * it to TransferBL as an UPDATE_TOKEN transfer. hosDriverId 0 means the transfer is tied to no
     * driver.
     */
    public static void UpdateToken(String token) {
        try {
            JSONObject json = new JSONObject();
            json.put("deviceToken", token);
            String sender = "YOUR_FIREBASE_SENDER_ID";
            json.put("firebaseSenderId", sender);

            Transfer transfer = new Transfer();
            transfer.setData(json.toString());
            transfer.setHosDriverId(0);
            transfer.setMotive(Core.TransferMotive.UPDATE_TOKEN.ordinal());

            TransferBL.AddTransferToTransfer(transfer);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("NotificationBL.UpdateToken: ", e.getMessage());
        }
    }

}
