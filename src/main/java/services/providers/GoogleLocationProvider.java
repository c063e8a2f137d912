/*
 * Passes device locations to a listener using the fused location client. startLocationUpdates
 * creates the client, the callback and the request in that order, then subscribes. Each delivered
 * batch reports only its latest non-null location. removeLocationUpdates unsubscribes the same
 * callback and does nothing until startLocationUpdates has created the client.
 */
package services.providers;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import interfaces.IDelegateLocationProvider;
import interfaces.IDelegateLocationResult;

import utils.MyApplication;

public class GoogleLocationProvider implements IDelegateLocationProvider {

    private FusedLocationProviderClient mFusedLocationClient;

    private LocationRequest mLocationRequest;

    /**
     * Received through the constructor; may be null, in which case locations are dropped.
     */
    private IDelegateLocationResult locationResultListener;
    private LocationCallback mLocationCallback;

    public GoogleLocationProvider(IDelegateLocationResult locationResultListener) {
        this.locationResultListener = locationResultListener;
    }

    private void createLocationCallback() {
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // getLastLocation takes the most recent fix in the batch; a null result is skipped
                // rather than forwarded.
                Location location = locationResult.getLastLocation();
                if (locationResultListener != null && location != null) {
                    locationResultListener.onLocationResult(location);
                }
            }
        };
    }

    private void createLocationRequest() {
        mLocationRequest = LocationRequest.create();
        // Asks for updates about every 60 seconds but accepts them as often as every 30 seconds,
        // for example when another app's request produces fixes sooner, at high accuracy.
        mLocationRequest.setInterval(60000L);
        mLocationRequest.setFastestInterval(30000L);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    private void requestLocationUpdates() {
        try {
            // Without fine location permission no updates are requested and no error is reported.
            // Exceptions from the request are logged.
            if (ContextCompat.checkSelfPermission(MyApplication.GetAppContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // A null looper makes the client deliver callbacks on the calling thread's Looper.
                mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, null);
            }
        } catch (Exception e) {
            Log.e("GoogleLocationProvider", "Location update request failed", e);
        }
    }

    @Override
    public void removeLocationUpdates() {
        if (mFusedLocationClient != null) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
    }

    @Override
    public void startLocationUpdates() {
        // A new client is made on every start; requestLocationUpdates depends on the callback and
        // request that the next two calls create.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(MyApplication.GetAppContext());
        createLocationCallback();
        createLocationRequest();
        requestLocationUpdates();
    }
}
