/*
 * Calls Utils.isAppInForeground on each broadcast it receives and discards the result, sending any
 * exception to Crashlytics.
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import utils.Utils;

public class TimeChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Utils.isAppInForeground(context);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("TimeChangeReceiver.onReceive: ", e.getMessage());
        }
    }
}
