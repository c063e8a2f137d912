package services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service of the small floating status view. The screens stop it when they come to the front, and
 * the status refresh asks whether it runs before telling it to redraw ("updateServiceView").
 */
public class FloatingSmallViewService extends Service {
    private static boolean running = false;

    public static boolean isRunning() {
        return running;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
    }

    @Override
    public void onDestroy() {
        running = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
