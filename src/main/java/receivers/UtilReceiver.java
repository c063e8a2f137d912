/*
 * Reacts to low-battery and low-storage broadcasts by saving a warning notification for each
 * signed-in driver and showing a long toast. Both branches read the active driver and the
 * co-driver, return early when neither is present, build the title and message from string
 * resources, and store one Notification per present driver. The branches differ only in the
 * message resource and in where the co-driver comes from: MySingleton for battery,
 * DriverBL.GetCoDriver for storage. Exceptions are sent to Crashlytics.
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import apollo.hos.R;

import bussinessLogic.DriverBL;
import bussinessLogic.NotificationBL;

import modelClasses.Driver;
import modelClasses.Notification;

import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

public class UtilReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String title, message;
            // The action is checked for null before equals is called on it; any other action does
            // nothing.
            if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BATTERY_LOW)) {
                Driver driver = MySingleton.getInstance().getActiveDriver();
                Driver coDriver = MySingleton.getInstance().getCoDriver();

                // With nobody signed in, neither a notification nor a toast is produced.
                if(driver == null && coDriver == null)
                    return;

                title = MyApplication.GetAppContext().getString(R.string.warning);
                message = MyApplication.GetAppContext().getString(R.string.connect_device_charger);

                // One timestamp in seconds is shared, so the driver's and co-driver's records
                // carry the same time.
                long timeStamp = System.currentTimeMillis() / 1000L;
                if(driver != null){
                    Notification notification = new Notification(driver.getHosDriverId(), timeStamp, message, title);
                    NotificationBL.AddNotification(notification);
                }
                if(coDriver != null) {
                    Notification notification = new Notification(coDriver.getHosDriverId(), timeStamp, message, title);
                    NotificationBL.AddNotification(notification);
                }

                // The application context is used for the toast, not the receiver's context.
                Toast.makeText(MyApplication.GetAppContext(), message, Toast.LENGTH_LONG).show();
            } else if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_DEVICE_STORAGE_LOW)) {
                Driver driver = MySingleton.getInstance().getActiveDriver();
                // Unlike the battery branch, the co-driver is read through DriverBL here rather
                // than from MySingleton.
                Driver coDriver = DriverBL.GetCoDriver();

                if(driver == null && coDriver == null)
                    return;

                title = MyApplication.GetAppContext().getString(R.string.warning);
                message = MyApplication.GetAppContext().getString(R.string.device_capacity_low_level);

                long timeStamp = System.currentTimeMillis() / 1000L;
                if(driver != null){
                    Notification notification = new Notification(driver.getHosDriverId(), timeStamp, message, title);
                    NotificationBL.AddNotification(notification);
                }
                if(coDriver != null){
                    Notification notification = new Notification(coDriver.getHosDriverId(), timeStamp, message, title);
                    NotificationBL.AddNotification(notification);
                }

                Toast.makeText(MyApplication.GetAppContext(), message, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("UtilReceiver.onReceive: ", e.getMessage());
        }
    }
}
