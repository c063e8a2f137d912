/*
 * Asks the system LocationManager for GPS fixes and passes each non-null fix to the result
 * listener given at construction. startLocationUpdates fetches the manager and registers the
 * single listener object, and removeLocationUpdates unregisters that same object, so the two calls
 * must share it.
 */
package services.providers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

import interfaces.IDelegateLocationProvider;
import interfaces.IDelegateLocationResult;

import utils.MyApplication;

/**
 * Requests fixes from the device's GPS provider (LocationManager) and forwards each one to the
 * listener, beside the fused provider of GoogleLocationProvider.
 */
public class AndroidLocationProvider implements IDelegateLocationProvider {

    private final IDelegateLocationResult locationResultListener;
    private LocationManager locationManager;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // With a null listener from the constructor, every fix is dropped instead of throwing.
            if (locationResultListener != null && location != null) {
                locationResultListener.onLocationResult(location);
            }
        }

        // The status and provider callbacks are empty, so turning GPS on or off triggers nothing
        // here.
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AndroidLocationProvider(IDelegateLocationResult locationResultListener) {
        this.locationResultListener = locationResultListener;
    }

    @Override
    public void removeLocationUpdates() {
        // Null until startLocationUpdates runs, so removing before starting does nothing.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    @Override
    public void startLocationUpdates() {
        try {
            locationManager = (LocationManager) MyApplication.GetAppContext().getSystemService(Context.LOCATION_SERVICE);
            // Without fine location permission no updates are requested, as in GoogleLocationProvider.
            if (locationManager != null && ContextCompat.checkSelfPermission(MyApplication.GetAppContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Asks for a fix every 30000 ms (30 s) with a minimum distance of 0 m, so fixes
                // arrive on time alone even when the device stands still; callbacks run on the
                // main looper.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30000L, 0f, locationListener, Looper.getMainLooper());
            }
        } catch (Exception e) {
            // Any exception is logged and not rethrown, so the caller gets no sign that updates
            // never started.
            Log.e("AndroidLocationProvider", "Could not request GPS location updates", e);
        }
    }
}
