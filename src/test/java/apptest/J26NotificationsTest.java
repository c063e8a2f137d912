/*
 * Covers the app's notification paths after sign-in. A battery-low broadcast is stored and listed.
 * FCM messages are passed straight to MyFirebaseMessagingService.onMessageReceived and read back
 * from the shadow NotificationManager. Broadcasts for notification actions are checked by what
 * they start or change. The shipment test sends two messages and waits for each before sending the
 * next, because both show under the same notification id and the second replaces the first.
 */
package apptest;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import apollo.hos.DriverProfileActivity;
import apollo.hos.NotificationListActivity;
import apollo.hos.R;
import services.MyFirebaseMessagingService;

import static apptest.AppHost.idle;
import static apptest.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J26: a stored notification lists, a pushed message shows in the status bar, and a notification action opens its screen. */
@RunWith(HostRunner.class)
public class J26NotificationsTest {

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        AppHost.signIn();
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    @Test
    public void storedAndPushedNotificationsShowAndAct() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The low-battery broadcast is expected to be stored as a notification before the list
        // screen loads.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        idle();
        NotificationListActivity list = Robolectric.buildActivity(NotificationListActivity.class).setup().get();
        // (Robolectric also hands this implicit broadcast to the manifest's receiver, which a
        // device targeting SDK 26+ doesn't, so it may be stored twice here.)
        assertTrue(((ListView) list.findViewById(R.id.lvNotifications)).getAdapter().getCount() > 0);

        // A message from the server to the signed-in driver, as FCM hands it to the service.
        Bundle fcm = new Bundle();
        fcm.putString("NotificationType", "2");
        // HOSDriverId 101 matches the signed-in driver; the gcm.notification keys carry the title
        // and body that are checked below.
        fcm.putString("HOSDriverId", "101");
        fcm.putString("gcm.n.e", "1");
        fcm.putString("gcm.notification.title", "Dispatch");
        fcm.putString("gcm.notification.body", "Load 42 is ready");
        // Robolectric creates the service, and the message is handed to it directly, as FCM would.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(fcm));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The shown notification is looked up by id 3, and polling covers a post that comes later.
        waitFor(() -> shadowOf(manager).getNotification(3) != null);
        Notification shown = shadowOf(manager).getNotification(3);
        assertEquals("Dispatch", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Load 42 is ready", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The rule-set notification's action opens the driver profile.
        app.sendBroadcast(new Intent("ACTION_RULE_SET_NOTIFICATION").setPackage(app.getPackageName()));
        idle();
        // The receiver is expected to start DriverProfileActivity, keeping the broadcast's action
        // on the intent.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(DriverProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ACTION_RULE_SET_NOTIFICATION", next.getAction());

        // The co-driver's button of the who-is-driving notification locks the co-driver.
        modelClasses.Driver coDriver = new modelClasses.Driver();
        coDriver.setHosDriverId(102);
        // The co-driver is set before the broadcast, and the assertion reads driver 102 back from
        // AlarmService.lockedDriver.
        utils.MySingleton.getInstance().setCoDriver(coDriver);
        app.sendBroadcast(new Intent("ACTION_LOCK_CODRIVER").setPackage(app.getPackageName()));
        idle();
        assertEquals(102, services.AlarmService.lockedDriver.getHosDriverId());
    }

    @Test
    public void eachPushedShipmentOpensItsOwnShipment() throws Exception {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        int[] headerIds = new int[2];
        for (int i = 0; i < 2; i++) {
            Bundle fcm = new Bundle();
            // Every field the shipment message carries gets a value, "x" for text and "0" for
            // numbers, so only ShipmentNumber differs between the two messages.
            for (String key : "MobileId ShipperName Commodity Description PickupBayAssignment PickupRecommendedParking PickupNotes DeliveryBayAssignment DeliveryRecommendedParking DeliveryNotes".split(" "))
                fcm.putString(key, "x");
            for (String key : "HOSClientId Timestamp HOSCoDriverId OriginalTimeStamp StartTimeStamp EndTimeStamp Action LastModified PickupTimestamp DeliveryTimestamp".split(" "))
                fcm.putString(key, "0");
            fcm.putString("NotificationType", "1");
            fcm.putString("HOSDriverId", "101");
            fcm.putString("ShipmentNumber", "S" + i);
            Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(fcm));
            String number = "S" + i;
            // Both shipments use notification id 3, so the wait checks that the title is this
            // shipment's number before reading its intent.
            waitFor(() -> shadowOf(manager).getNotification(3) != null
                    && number.equals(shadowOf(manager).getNotification(3).extras.getString(Notification.EXTRA_TITLE)));
            // The header id comes from an extra on the intent saved in the notification's
            // PendingIntent.
            headerIds[i] = shadowOf(shadowOf(manager).getNotification(3).contentIntent).getSavedIntent().getIntExtra("shipment_hos_header_id", 0);
        }
        // A positive first id and a different second one show that each notification opens its own
        // shipment.
        assertTrue(headerIds[0] > 0 && headerIds[1] != headerIds[0]);
    }

}
