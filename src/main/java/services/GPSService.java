/*
 * Tracks the device position: fixes from up to two location providers update static snapshots read
 * through static getters and feed GPS distance, jurisdiction, rule-set, home-base, IFTA
 * state-crossing and timing checks. startService must run first; it creates the providers, resets
 * shared fix state and takes a wake lock that onDestroy releases. onLocationResult handles each
 * fix on its own thread under the class lock, then findCityAndStateInDataBaseLocal starts a
 * polygon-database place lookup when the place is unknown or far from the last resolved address.
 * Geocode callbacks and other lookups fill the same place fields; the DVIR lookup writes a
 * separate snapshot.
 */
package services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.Toast;

import apollo.hos.R;
import apollo.hos.jurisdiction.JurisdictionDataManager;
import apollo.hos.ruleset.RuleSetDataManager;

import bussinessLogic.DriverAcumBL;
import bussinessLogic.EldBL;
import bussinessLogic.EventBL;
import bussinessLogic.GeoLocationBL;
import bussinessLogic.PolygonStateBL;
import bussinessLogic.TransferBL;

import com.garmin.android.fleet.api.NavigationSearchResultCode;
import com.google.gson.Gson;

import distance.DistanceDataManager;
import distance.DistanceDoubleValue;

import ecm.data.ECMDoubleValue;

import interfaces.IDelegateGetGeoCodeRandMcNallyTaskControl;
import interfaces.IDelegateGetGeoCodeTaskControl;
import interfaces.IDelegateLocationProvider;
import interfaces.IDelegateLocationResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import modelClasses.Driver;
import modelClasses.DriverAcum;
import modelClasses.GPSLocation;
import modelClasses.MovementProcess;
import modelClasses.PolygonState;
import modelClasses.Transfer;
import modelClasses.VehicleProfile;
import modelClasses.geolocation.GeoLocation;
import modelClasses.geolocation.PointLocation;
import modelClasses.ifta.IFTAMileage;

import services.providers.AndroidLocationProvider;
import services.providers.GoogleLocationProvider;

import utils.Core;
import utils.MyApplication;
import utils.MySingleton;
import utils.Utils;

/**
 * Receives fixes through IDelegateLocationResult and reverse-geocode outcomes through two
 * task-control callbacks whose success paths do the same work. Most state lives in static fields,
 * so other classes read the latest position through the static getters without holding a reference
 * to the service.
 */
public class GPSService extends Service implements IDelegateLocationResult, IDelegateGetGeoCodeTaskControl, IDelegateGetGeoCodeRandMcNallyTaskControl {
    /**
     * True between startService and onDestroy. startService does nothing while it is set, so
     * repeated onStartCommand calls don't create extra providers or wake locks.
     */
    private static boolean isRunning;
    /**
     * Current position snapshot shared with other classes. Coordinates, speed and timestamp come
     * from the latest fix of the selected provider, while city, state and country are filled later
     * by whichever lookup finishes, so the place can lag behind the coordinates. It is null until
     * the first such fix and isn't reset by startService.
     */
    private static GPSLocation gpsLocation;
    /**
     * Separate snapshot for DVIR lookups. getAddressFromGoogleDVIR replaces it on each call, and
     * the fix pipeline never writes it.
     */
    private static GPSLocation gpsLocationDVIR;
    /**
     * Last fix that passed both the provider choice and the accuracy check. It is the baseline for
     * GPS distance, the 8000 m re-lookup test, the nearest-place search and the home-base range
     * test. It is reset to null on start and on destroy.
     */
    private static Location lastGPSLocation;
    /**
     * Odometer reading copied from BluetoothService on each fix of the selected provider;
     * startService seeds it so it is non-null from the start.
     */
    private static ECMDoubleValue lastReadOdometer;
    /**
     * In-memory copy of the persisted ECM_CONNECTION_REPORTED key. "1" means the ELD connection
     * update was already sent, so the geocode callbacks send it only once, including across
     * restarts.
     */
    private static String ecmConnectionReported = "0";
    /**
     * Created only when Google Play services is available. Whether it exists also decides which
     * provider's fixes drive the position, as onLocationResult shows.
     */
    private IDelegateLocationProvider locationProviderGoogle;
    /**
     * Always created by startService.
     */
    private IDelegateLocationProvider locationProviderAndroid;
    /**
     * Partial wake lock taken in startService and released in onDestroy; it keeps the CPU running
     * between fixes while the screen is off.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Distance from the previous gpsLocation coordinate to the newest fix, truncated to a whole
     * number and capped at 6. It is reset to 0 on each selected fix before being recomputed.
     */
    private int distanceLastCoordinates = 0;
    /**
     * Last state recorded for IFTA; a mileage transfer is queued only when the current state
     * differs from it. Clearing it on start means the first known state after a start is recorded,
     * provided the other conditions in checkIftaState hold.
     */
    private GPSLocation lastIftaLocation = null;
    /**
     * Together with longitudeAddress, the coordinates where a lookup last resolved a place (a
     * geocoder city or a polygon match). findCityAndStateInDataBaseLocal re-runs the lookup once
     * the last accurate fix is more than 8000 m from here. setUnknownLocation sets them back to 0.
     */
    private double latitudeAddress = 0;
    private double longitudeAddress = 0;

    public GPSService() {
    }

    /**
     * Reads the platform GPS provider switch through the application context, so it works without
     * a running service; it returns false when no LocationManager is available.
     */
    public static boolean isProviderEnabled() {

        LocationManager manager = (LocationManager) MyApplication.GetAppContext().getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isRunning() {
        return isRunning;
    }

    public static GPSLocation getGpsLocation() {
        return gpsLocation;
    }

    public static GPSLocation getGpsLocationDVIR() {
        return gpsLocationDVIR;
    }

    /**
     * Blocking platform reverse geocode that asks for at most one English-locale result. It
     * returns an empty list when no Geocoder backend exists or the lookup throws, and both callers
     * here run it on worker threads.
     */
    public static List<Address> getAddressFromLocation(double lat, double lng) {
        List<Address> addresses = new ArrayList<>();

        try {
            if (Geocoder.isPresent()) {
                Geocoder geocoder = new Geocoder(MyApplication.GetAppContext(), Locale.ENGLISH);
                addresses = geocoder.getFromLocation(lat, lng, 1);
            }
        } catch (Exception ex) {
            // The reporting call is wrapped again so that a failure while logging can't escape to
            // the worker thread that called this method.
            try {
                Utils.SendErrorToFirebaseCrashlytics("GPSService.getAddressFromLocationUsingGeocoder: ", ex.getMessage());
            }
            catch (Exception exception){
                Utils.SendErrorToFirebaseCrashlytics("GPSService.getAddressFromLocation: ", exception.getMessage());
            }
        }

        return addresses;
    }

    public static Location getLastGPSLocation() {
        return lastGPSLocation;
    }

    public static ECMDoubleValue getLastReadOdometer() {
        return lastReadOdometer;
    }

    /**
     * Overwrites the cached odometer. onLocationResult also overwrites it from BluetoothService on
     * each fix of the selected provider, so a value set here lasts only until the next such fix.
     */
    public static void setLastReadOdometer(ECMDoubleValue odometer) {
        lastReadOdometer = odometer;
    }

    /**
     * Persists the flag first and then updates the cache, so the value onCreate reads back matches
     * what was last set here.
     */
    public static void setEcmConnectionReported(String status) {
        Utils.SaveKey("ECM_CONNECTION_REPORTED", status);
        ecmConnectionReported = status;
    }

    /**
     * Returning null means the service can be started but not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Loads the persisted ELD-connection flag before any geocode callback can use it. On API 26
     * and later the service is moved to the foreground with a notification, so background
     * execution limits don't stop it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        ecmConnectionReported = Utils.GetValue("ECM_CONNECTION_REPORTED");
        if (Build.VERSION.SDK_INT >= 26) {
            int idNotification = ServiceNotificationCreator.getNotificationId();
            Notification notification = ServiceNotificationCreator.getNotification(this);
            startForeground(idNotification, notification);
        }
    }

    /**
     * Called on every onStartCommand, but does work only when isRunning is false. It starts the
     * providers, resets distance, fix and IFTA state, seeds the odometer, takes the wake lock, and
     * shows a toast when the GPS provider is off. Any exception is logged and not rethrown.
     */
    @SuppressLint("InvalidWakeLockTag")
    private void startService() {
        try {
            if (!GPSService.isRunning) {

                if (Utils.isGooglePlayServicesAvailable()) {
                    this.locationProviderGoogle = new GoogleLocationProvider(this);
                    this.locationProviderGoogle.startLocationUpdates();
                }

                this.locationProviderAndroid = new AndroidLocationProvider(this);
                this.locationProviderAndroid.startLocationUpdates();

                // Fresh baselines: with lastGPSLocation null the first fix adds no GPS distance,
                // and with lastIftaLocation null the first known state is recorded.
                distanceLastCoordinates = 0;
                GPSService.isRunning = true;
                GPSService.lastGPSLocation = null;
                lastIftaLocation = null;
                // Value 0 stamped at the epoch, so lastReadOdometer is non-null before the first
                // fix arrives.
                GPSService.lastReadOdometer = new ECMDoubleValue(0, new Date(0));

                PowerManager powerManager = (PowerManager) MyApplication.GetAppContext().getSystemService(Context.POWER_SERVICE);
                // The tag isn't in the package:name form that lint expects, which is why the
                // InvalidWakeLockTag suppression sits on this method.
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DoNotSleep");

                // The lock is acquired with no timeout, so it is held until onDestroy releases it.
                if (!wakeLock.isHeld()) {
                    wakeLock.acquire();
                }

                if (!Utils.IsGPSProviderEnabled()) {
                    Toast.makeText(MyApplication.GetAppContext(), MyApplication.GetAppContext().getString(R.string.gps_provider_disabled), Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("GPSService.startService: ", e.getMessage());
        }
    }

    /**
     * Clears the running flag and the last fix first, so static readers and a later startService
     * see a stopped service. It then releases the wake lock, stops updates from both providers and
     * removes the foreground notification. Wake-lock errors are swallowed so the providers are
     * still stopped.
     */
    @Override
    public void onDestroy() {
        GPSService.isRunning = false;
        GPSService.lastGPSLocation = null;

        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }

        } catch (Exception e) {

        }

        if (locationProviderGoogle != null) {
            locationProviderGoogle.removeLocationUpdates();
        }

        if (locationProviderAndroid != null) {
            locationProviderAndroid.removeLocationUpdates();
        }

        if (Build.VERSION.SDK_INT >= 26) {
            stopForeground(true);
        }

        super.onDestroy();
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed and to call this
     * again with a null intent. startService never reads the intent, so a restart behaves like a
     * normal start.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            startService();
        } catch (Exception e) {
        }

        return START_STICKY;
    }

    /**
     * Each fix gets its own thread, and all of those threads serialize on the GPSService class
     * lock, so shared state is changed by one fix at a time. Java doesn't promise that waiting
     * threads take the lock in arrival order, so two close fixes may be processed out of order.
     */
    @Override
    public void onLocationResult(Location location) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                synchronized (GPSService.class) {
                try {
                    // A fix whose latitude or longitude is exactly 0 counts as no fix and is
                    // dropped entirely, including the timing check.
                    if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {

                        // Device clock in seconds. This value, not the fix time, becomes
                        // gpsLocation's timestamp and the "now" of the timing check.
                        long currentTime = System.currentTimeMillis() / 1000;
                        boolean isGPS = location.getProvider().equals(LocationManager.GPS_PROVIDER);
                        // Gap between fix times in whole seconds, or 0 before any accepted fix.
                        // Example: fix times of 1,000,000 ms and 1,185,500 ms give 185 s after
                        // integer division.
                        long secondsInterval = (GPSService.lastGPSLocation != null) ? (location.getTime() - GPSService.lastGPSLocation.getTime()) / 1000 : 0;

                        // Provider choice: while the Google provider runs, only non-GPS fixes
                        // drive the position; without it, only GPS fixes do. Fixes of the other
                        // kind go straight to the timing check.
                        if ((locationProviderGoogle != null && !isGPS) || (locationProviderGoogle == null && isGPS)) {
                            // Only fixes reporting an accuracy under 100 m add distance, become
                            // lastGPSLocation and seed the movement baselines. A fix without an
                            // accuracy value fails this test.
                            if (location.hasAccuracy() && location.getAccuracy() < 100) {

                                if (!Utils.isDVIRConfig()) {
                                    // Distance is counted only between accepted fixes at most 180
                                    // s apart; after a longer gap, the new fix just becomes the
                                    // baseline. distanceTo gives metres, which are divided by 1000
                                    // before conversion. Example: fixes 240 s apart add nothing,
                                    // while fixes 60 s and 500 m apart pass 0.5 to the converter.
                                    if (lastGPSLocation != null && secondsInterval <= 180) {
                                        double distance = Utils.ConvertKmToMiles((lastGPSLocation.distanceTo(location) / 1000));
                                        DistanceDoubleValue dataOdometer = new DistanceDoubleValue(distance, Core.DistanceProvider.GPS.ordinal());

                                        // Segments whose converted value is below 0.1 are dropped
                                        // rather than carried over. Because lastGPSLocation moves
                                        // on anyway, slow movement in hops under 0.1 per fix adds
                                        // no distance.
                                        if (dataOdometer.getValue() >= 0.1) {
                                            DistanceDataManager.getInstance().onDistanceResultByLocation(dataOdometer);
                                        }
                                    }
                                }

                                // Updated even when the distance was skipped, so the next segment
                                // is measured from this fix.
                                GPSService.lastGPSLocation = location;

                                // Fills the movement and idle baselines (location, odometer and
                                // engine hours) only when the stored location is still null;
                                // existing baselines are left untouched.
                                MovementProcess movementProgress = MySingleton.getInstance().getMovementProcess();

                                if (movementProgress != null) {
                                    if (movementProgress.getLastMovementKnownLocation() == null) {
                                        movementProgress.setLastMovementKnownLocation(location);
                                        movementProgress.setLastMovementOdometer(Utils.GetLastReadOdometer());
                                        movementProgress.setLastMovementEngineHours(Utils.GetElapsedEngineHours());

                                    }

                                    if (movementProgress.getLastIdleKnownLocation() == null) {
                                        movementProgress.setLastIdleKnownLocation(location);
                                        movementProgress.setLastIdleOdometer(Utils.GetLastReadOdometer());
                                        movementProgress.setLastIdleEngineHours(Utils.GetElapsedEngineHours());

                                    }
                                }
                            }

                            // This part runs for every fix of the selected provider, even an
                            // inaccurate one. gpsLocation can therefore move to a fix that
                            // lastGPSLocation rejected.
                            distanceLastCoordinates = 0;
                            GPSService.lastReadOdometer = BluetoothService.getLastOdometerValue();

                            if (gpsLocation != null) {
                                Location currentLocation = new Location("Provider");
                                currentLocation.setLatitude(gpsLocation.getLatitude());
                                currentLocation.setLongitude(gpsLocation.getLongitude());

                                // Straight-line distance from the previous gpsLocation to this
                                // fix, in metres divided by 1000 and converted, then truncated by
                                // the int cast. Example: a converted 3.8 becomes 3, and a
                                // converted 14.2 becomes 6 after the cap.
                                int distance = (int) Utils.ConvertKmToMiles((currentLocation.distanceTo(location) / 1000));

                                if (distance > 6) {
                                    distance = 6;
                                }

                                distanceLastCoordinates = distance;

                            } else {
                                // First selected fix since the process started. The place fields
                                // start as Unknown, which makes findCityAndStateInDataBaseLocal
                                // start a lookup.
                                gpsLocation = new GPSLocation();
                                gpsLocation.setCity("Unknown");
                                gpsLocation.setState("Unknown");
                                gpsLocation.setCountry("Unknown");
                                gpsLocation.setCountryCode("Unknown");
                                gpsLocation.setGeoLocationDescription("Unknown");
                            }

                            gpsLocation.setLongitude(location.getLongitude());
                            gpsLocation.setLatitude(location.getLatitude());
                            gpsLocation.setDatetime(currentTime);
                            // Location speed is in metres per second, and multiplying by 2.237
                            // gives miles per hour; for example, 25 m/s becomes about 55.9.
                            gpsLocation.setSpeed(location.getSpeed() * 2.237);
                            gpsLocation.setDistanceLastCoordinates(distanceLastCoordinates);

                            // Runs for every selected fix, but starts a new lookup only when the
                            // place is unknown or the last accurate fix has moved away from the
                            // last resolved address.
                            findCityAndStateInDataBaseLocal();

                            // Home-base, jurisdiction and rule-set updates use only accurate fixes
                            // and are skipped in DVIR configuration. They read the gpsLocation
                            // just updated, whose place fields may still come from an earlier
                            // lookup.
                            if (location.hasAccuracy() && location.getAccuracy() < 100 && !Utils.isDVIRConfig()) {
                                checkOutsideHomeBaseRange(currentTime);
                                JurisdictionDataManager.getInstance().onJurisdictionResultByGPS(gpsLocation);
                                RuleSetDataManager.getInstance().onGeolocationResultByGPS(gpsLocation);
                            }

                            Location lastGPSAddress = new Location("lastGPSAddress");
                            lastGPSAddress.setLatitude(latitudeAddress);
                            lastGPSAddress.setLongitude(longitudeAddress);

                        }

                        // Timing checks use only GPS-provider fixes, whether or not those fixes
                        // drove the position, and pass the fix time and the device time, both in
                        // seconds.
                        if (!Utils.isDVIRConfig() & isGPS) {
                            checkTimingMalfunction((location.getTime() / 1000), currentTime);
                        }
                    }
                } catch (Exception ex) {
                    Utils.SendErrorToFirebaseCrashlytics("GPSService.onLocationResult: ", ex.getMessage());
                }
                }
            }
        }).start();
    }

    /**
     * Decides whether the place needs a fresh lookup: it does when city or state is Unknown, or
     * when the last accurate fix is more than 8000 m from the address anchor. Example: after the
     * anchor is set, a 9 km move gives 9000 > 8000, so the fields reset and the polygon lookup
     * starts. While the fields stay Unknown, every following fix passes this test again.
     */
    public void findCityAndStateInDataBaseLocal() {
        try {

            Location lastGPSAddress = new Location("lastGPSAddress");
            lastGPSAddress.setLatitude(latitudeAddress);
            lastGPSAddress.setLongitude(longitudeAddress);

            // By precedence this reads as (city Unknown) or (state Unknown) or (moved far). The
            // distance uses lastGPSLocation, the last accurate fix, rather than gpsLocation.
            if (gpsLocation.getCity() != null && gpsLocation.getCity().equals("Unknown") ||
                    (gpsLocation.getState() != null && gpsLocation.getState().equals("Unknown")) ||
                    (lastGPSLocation != null && lastGPSLocation.distanceTo(lastGPSAddress) > 8000)) {

                // Reset before the lookup thread starts, so readers see Unknown rather than the
                // old place while the lookup runs.
                gpsLocation.setCity("Unknown");
                gpsLocation.setState("Unknown");
                gpsLocation.setCountry("Unknown");
                gpsLocation.setCountryCode("Unknown");
                gpsLocation.setGeoLocationDescription("Unknown");

                getCountryAndStateFromPolygonDataBase();
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("GPSService.GPSLocationListener.onLocationChanged.findCityAndStateInDataBaseLocal: ", e.getMessage());
        }
    }

    /**
     * Callback for a successful reverse geocode. It reports the ELD connection once, builds city,
     * state and country from the address with Unknown for missing parts, maps the state name to a
     * code, and writes these plus a description into gpsLocation. It then runs the IFTA and
     * missing-data checks. A null address or any exception sets the place to Unknown.
     */
    @Override
    public void onTaskGetGeoCodeSuccess(Address address) {
        try {
            if (address != null) {

                // The flag is set before updateEldConnection is called, so later addresses skip
                // this block whatever the outcome of that call.
                if (MySingleton.getInstance().getActiveDriver() != null) {
                    if (!"1".equals(ecmConnectionReported)) {
                        GPSService.setEcmConnectionReported("1");
                        EldBL.updateEldConnection(MySingleton.getInstance().getActiveDriver().getHosDriverId(), MySingleton.getInstance().getActiveDriver().getHosClientId(), MySingleton.getInstance().getMobileId(), Core.BTDeviceType.VT7.name(), "MOV");
                    }
                }

                String stateFinal = "Unknown";
                String cityFinal = "Unknown";
                String countryFinal = "Unknown";
                String countryCodeFinal = "Unknown";
                String geoLocationDescription;

                if (address.getAdminArea() != null && address.getAdminArea().length() > 0) {
                    stateFinal = address.getAdminArea();
                }
                // The anchor moves only when a city is known; an address without a locality leaves
                // the 8000 m test measuring from the previous anchor.
                if (address.getLocality() != null && address.getLocality().length() > 0) {
                    cityFinal = address.getLocality();

                    latitudeAddress = gpsLocation.getLatitude();
                    longitudeAddress = gpsLocation.getLongitude();
                }
                if (address.getCountryName() != null && address.getCountryName().length() > 0) {
                    countryFinal = address.getCountryName();
                }

                if (address.getCountryCode() != null && address.getCountryCode().length() > 0) {
                    countryCodeFinal = address.getCountryCode();
                }

                // Example: admin area Ontario with country code CA is looked up by
                // GetGeoLocationByState. If a row is found, the state becomes its state code;
                // otherwise the full name stays.
                if (!"Unknown".equals(countryCodeFinal) && !"Unknown".equals(stateFinal)) {
                    GeoLocation geoLocation = GeoLocationBL.GetGeoLocationByState(stateFinal, countryCodeFinal);

                    if (geoLocation != null) {
                        String stateCode = geoLocation.getStateCode();
                        stateFinal = geoLocation.getStateCode();
                    }
                }

                gpsLocation.setCity(cityFinal);
                gpsLocation.setState(stateFinal);
                gpsLocation.setCountry(countryFinal);
                gpsLocation.setCountryCode(countryCodeFinal);

                // Example: city Toronto and state ON give "Toronto , ON"; any Unknown part gives
                // plain Unknown.
                if ("Unknown".equals(cityFinal) || "Unknown".equals(stateFinal)) {
                    geoLocationDescription = "Unknown";
                } else {
                    geoLocationDescription = String.format("%s , %s", cityFinal, stateFinal);
                }

                gpsLocation.setGeoLocationDescription(geoLocationDescription);

                // In DVIR configuration neither check runs. Otherwise the IFTA check needs a known
                // state, while the missing-data diagnostic runs either way.
                if (!Utils.isDVIRConfig()) {

                    if (!"Unknown".equals(stateFinal)) {
                        checkIftaState();
                    }

                    EventBL.checkMissingDataDiagnostic();
                }
            } else {

                setUnknownLocation();
            }

        } catch (Exception ex) {

            setUnknownLocation();

            Utils.SendErrorToFirebaseCrashlytics("GPSService.onTaskGetGeoCodeSuccess: ", ex.getMessage());
        }
    }

    /**
     * A failure resets the place and zeroes the anchor; the Unknown city then makes the next fix
     * start the polygon lookup.
     */
    @Override
    public void onTaskGetGeoCodeFailure(Throwable throwable) {

        setUnknownLocation();

        Utils.SendErrorToFirebaseCrashlytics("GPSService.onTaskGetGeoCodeFailure: ", throwable.getMessage());
    }

    /**
     * Mirrors onTaskGetGeoCodeSuccess step for step for the second geocode task interface. The two
     * differ only in the label sent with a logged error.
     */
    @Override
    public void onTaskGetGeoCodeRandSuccess(Address address) {
        try {
            if (address != null) {

                if (MySingleton.getInstance().getActiveDriver() != null) {
                    if (!"1".equals(ecmConnectionReported)) {
                        GPSService.setEcmConnectionReported("1");
                        EldBL.updateEldConnection(MySingleton.getInstance().getActiveDriver().getHosDriverId(), MySingleton.getInstance().getActiveDriver().getHosClientId(), MySingleton.getInstance().getMobileId(), Core.BTDeviceType.VT7.name(), "MOV");
                    }
                }

                String stateFinal = "Unknown";
                String cityFinal = "Unknown";
                String countryFinal = "Unknown";
                String countryCodeFinal = "Unknown";
                String geoLocationDescription;

                if (address.getAdminArea() != null && address.getAdminArea().length() > 0) {
                    stateFinal = address.getAdminArea();
                }
                if (address.getLocality() != null && address.getLocality().length() > 0) {
                    cityFinal = address.getLocality();

                    latitudeAddress = gpsLocation.getLatitude();
                    longitudeAddress = gpsLocation.getLongitude();
                }
                if (address.getCountryName() != null && address.getCountryName().length() > 0) {
                    countryFinal = address.getCountryName();
                }

                if (address.getCountryCode() != null && address.getCountryCode().length() > 0) {
                    countryCodeFinal = address.getCountryCode();
                }

                if (!"Unknown".equals(countryCodeFinal) && !"Unknown".equals(stateFinal)) {
                    GeoLocation geoLocation = GeoLocationBL.GetGeoLocationByState(stateFinal, countryCodeFinal);

                    if (geoLocation != null) {
                        String stateCode = geoLocation.getStateCode();
                        stateFinal = geoLocation.getStateCode();
                    }
                }

                gpsLocation.setCity(cityFinal);
                gpsLocation.setState(stateFinal);
                gpsLocation.setCountry(countryFinal);
                gpsLocation.setCountryCode(countryCodeFinal);

                if ("Unknown".equals(cityFinal) || "Unknown".equals(stateFinal)) {
                    geoLocationDescription = "Unknown";
                } else {
                    geoLocationDescription = String.format("%s , %s", cityFinal, stateFinal);
                }

                gpsLocation.setGeoLocationDescription(geoLocationDescription);

                if (!Utils.isDVIRConfig()) {
                    if (!"Unknown".equals(stateFinal)) {
                        checkIftaState();
                    }

                    EventBL.checkMissingDataDiagnostic();
                }
            } else {

                setUnknownLocation();
            }

        } catch (Exception ex) {

            setUnknownLocation();

            Utils.SendErrorToFirebaseCrashlytics("GPSService.onTaskGetGeoCodeRandSuccess: ", ex.getMessage());
        }
    }

    /**
     * Same handling as onTaskGetGeoCodeFailure: the place becomes Unknown and the error message is
     * logged.
     */
    @Override
    public void onTaskGetGeoCodeRandFailure(Throwable throwable) {
        setUnknownLocation();

        Utils.SendErrorToFirebaseCrashlytics("GPSService.onTaskGetGeoCodeRandFailure: ", throwable.getMessage());
    }

    /**
     * Shared reset for failures: all five place fields become Unknown and the anchor returns to
     * 0,0. It needs gpsLocation to be non-null, which is true once one selected fix has arrived.
     */
    private void setUnknownLocation() {
        gpsLocation.setCity("Unknown");
        gpsLocation.setState("Unknown");
        gpsLocation.setCountry("Unknown");
        gpsLocation.setCountryCode("Unknown");
        gpsLocation.setGeoLocationDescription("Unknown");
        latitudeAddress = 0;
        longitudeAddress = 0;
    }

    /**
     * Asks a fleet navigation receiver for the nearest address through an ordered broadcast
     * carrying gpsLocation's coordinates. The anonymous receiver runs last, after every ordered
     * receiver, and reads the final result code and extras. It fills gpsLocation like the geocode
     * callbacks, but sends no ELD update and leaves the place unchanged on an error, missing
     * extras or a null address.
     */
    private void getAddressFromGarmin() {

        Intent nearestAddressIntent = new Intent("com.garmin.android.fleet.intent.action.NAVSEARCHER_REQUEST_NEAREST_ADDRESS");
        nearestAddressIntent.putExtra("com.garmin.android.fleet.intent.extra.LATITUDE", gpsLocation.getLatitude());
        nearestAddressIntent.putExtra("com.garmin.android.fleet.intent.extra.LONGITUDE", gpsLocation.getLongitude());
        nearestAddressIntent.putExtra("com.garmin.android.fleet.intent.extra.NAVSEARCHER_REQUEST_COUNT", 200);

        try {
            // After the receiver come no scheduler handler (so it runs on the main thread),
            // initial result code 200, and no initial data or extras. The code stays 200 unless a
            // receiver changes it.
            sendOrderedBroadcast(nearestAddressIntent, null, new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Any code other than the error and not-found values counts as success,
                    // including an initial code that no receiver changed.
                    if ((getResultCode() != NavigationSearchResultCode.RESULT_ERROR.getValue()) && (getResultCode() != NavigationSearchResultCode.RESULT_NOT_FOUND.getValue())) {
                        Bundle resultExtras = getResultExtras(false);

                        if (resultExtras != null) {
                            String cityFinal;
                            String stateFinal;
                            String countryCodeFinal;
                            String geoLocationDescription;
                            String countryFinal;

                            Address address = resultExtras.getParcelable("com.garmin.android.fleet.intent.extra.NAVSEARCHER_RESULT_ADDRESS");

                            if (address != null) {
                                stateFinal = (address.getAdminArea() != null && address.getAdminArea().length() > 0) ? address.getAdminArea() : "Unknown";
                                cityFinal = (address.getLocality() != null && address.getLocality().length() > 0) ? address.getLocality() : "Unknown";
                                countryFinal = (address.getCountryName() != null && address.getCountryName().length() > 0) ? address.getCountryName() : "Unknown";
                                countryCodeFinal = (address.getCountryCode() != null && address.getCountryCode().length() > 0) ? address.getCountryCode() : "Unknown";

                                if (!"Unknown".equals(cityFinal)) {
                                    latitudeAddress = gpsLocation.getLatitude();
                                    longitudeAddress = gpsLocation.getLongitude();
                                }

                                if (!"Unknown".equals(countryCodeFinal) && !"Unknown".equals(stateFinal)) {
                                    GeoLocation geoLocation = GeoLocationBL.GetGeoLocationByState(stateFinal, countryCodeFinal);

                                    if (geoLocation != null) {
                                        String stateCode = geoLocation.getStateCode();
                                        stateFinal = geoLocation.getStateCode();
                                    }
                                }

                                gpsLocation.setCity(cityFinal);
                                gpsLocation.setState(stateFinal);
                                gpsLocation.setCountry(countryFinal);
                                gpsLocation.setCountryCode(countryCodeFinal);

                                if ("Unknown".equals(cityFinal) || "Unknown".equals(stateFinal)) {
                                    geoLocationDescription = "Unknown";
                                } else {
                                    geoLocationDescription = String.format("%s , %s", cityFinal, stateFinal);
                                }

                                gpsLocation.setGeoLocationDescription(geoLocationDescription);

                                if (!Utils.isDVIRConfig()) {
                                    if (!"Unknown".equals(stateFinal)) {

                                        checkIftaState();
                                    }

                                    EventBL.checkMissingDataDiagnostic();
                                }
                            }
                        }
                    }
                }
            }, null, 200, null, null);
        } catch (SecurityException exc) {
            // Failures to send the broadcast are shown to the user as a short toast and are not
            // logged.
            Toast.makeText(this, "SecurityException:\n" + exc.getMessage(), Toast.LENGTH_SHORT).show();
        } catch (Exception exc) {
            Toast.makeText(this, "Exception:\n" + exc.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Platform Geocoder lookup on its own thread. It is skipped when offline or when gpsLocation
     * has 0 latitude or longitude, uses the first address, and fills gpsLocation and the anchor
     * like the geocode callbacks, without the ELD update. An empty result leaves the place as it
     * was; an exception resets it to Unknown and zeroes the anchor.
     */
    private void getAddressFromGoogle() {
        try {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        if (Utils.IsOnline() && gpsLocation.getLatitude() != 0 && gpsLocation.getLongitude() != 0) {
                            List<Address> addresses = getAddressFromLocation(gpsLocation.getLatitude(), gpsLocation.getLongitude());

                            if (addresses != null && addresses.size() > 0) {
                                String cityFinal;
                                String stateFinal;
                                String countryCodeFinal;
                                String geoLocationDescription;
                                String countryFinal;

                                Address address = addresses.get(0);

                                stateFinal = (address.getAdminArea() != null && address.getAdminArea().length() > 0) ? address.getAdminArea() : "Unknown";
                                cityFinal = (address.getLocality() != null && address.getLocality().length() > 0) ? address.getLocality() : "Unknown";
                                countryFinal = (address.getCountryName() != null && address.getCountryName().length() > 0) ? address.getCountryName() : "Unknown";
                                countryCodeFinal = (address.getCountryCode() != null && address.getCountryCode().length() > 0) ? address.getCountryCode() : "Unknown";

                                if (!"Unknown".equals(cityFinal)) {
                                    latitudeAddress = gpsLocation.getLatitude();
                                    longitudeAddress = gpsLocation.getLongitude();
                                }

                                if (!"Unknown".equals(countryCodeFinal) && !"Unknown".equals(stateFinal)) {
                                    GeoLocation geoLocation = GeoLocationBL.GetGeoLocationByState(stateFinal, countryCodeFinal);

                                    if (geoLocation != null) {
                                        String stateCode = geoLocation.getStateCode();
                                        stateFinal = geoLocation.getStateCode();
                                    }
                                }

                                gpsLocation.setCity(cityFinal);
                                gpsLocation.setState(stateFinal);
                                gpsLocation.setCountry(countryFinal);
                                gpsLocation.setCountryCode(countryCodeFinal);

                                if ("Unknown".equals(cityFinal) || "Unknown".equals(stateFinal)) {
                                    geoLocationDescription = "Unknown";
                                } else {
                                    geoLocationDescription = String.format("%s , %s", cityFinal, stateFinal);
                                }

                                gpsLocation.setGeoLocationDescription(geoLocationDescription);

                                if (!Utils.isDVIRConfig()) {
                                    if (!"Unknown".equals(stateFinal)) {
                                        checkIftaState();
                                    }

                                    EventBL.checkMissingDataDiagnostic();
                                }
                            }
                        }

                    } catch (Exception ex) {
                        gpsLocation.setCity("Unknown");
                        gpsLocation.setState("Unknown");
                        gpsLocation.setCountry("Unknown");
                        gpsLocation.setCountryCode("Unknown");
                        gpsLocation.setGeoLocationDescription("Unknown");

                        latitudeAddress = 0;
                        longitudeAddress = 0;

                        Utils.SendErrorToFirebaseCrashlytics("GPSService.GPSLocationListener.GetAddressTask: ", ex.getMessage());
                    }
                }
            });
            thread.start();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("GPSService.getAddress: ", e.getMessage());
        }
    }

    /**
     * Resolves a place for the given location into gpsLocationDVIR. The snapshot is replaced with
     * an all-Unknown object before the worker starts, so a caller reading getGpsLocationDVIR right
     * away sees Unknown until the thread fills it. The anchor, IFTA and diagnostics aren't
     * touched, and the method is static so it works without a service instance.
     */
    public static void getAddressFromGoogleDVIR(final Location loc) {
        gpsLocationDVIR = new GPSLocation("Unknown", "Unknown", "Unknown", "Unknown", 0.0, 0.0, 0L, 0.0, 5, "Unknown", "Unknown");
        try {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        if (Utils.IsOnline() && loc.getLatitude() != 0 && loc.getLongitude() != 0) {
                            List<Address> addresses = getAddressFromLocation(loc.getLatitude(), loc.getLongitude());

                            if (addresses != null && addresses.size() > 0) {
                                String cityFinal;
                                String stateFinal;
                                String countryCodeFinal;
                                String geoLocationDescription;
                                String countryFinal;

                                Address address = addresses.get(0);

                                stateFinal = (address.getAdminArea() != null && address.getAdminArea().length() > 0) ? address.getAdminArea() : "Unknown";
                                cityFinal = (address.getLocality() != null && address.getLocality().length() > 0) ? address.getLocality() : "Unknown";
                                countryFinal = (address.getCountryName() != null && address.getCountryName().length() > 0) ? address.getCountryName() : "Unknown";
                                countryCodeFinal = (address.getCountryCode() != null && address.getCountryCode().length() > 0) ? address.getCountryCode() : "Unknown";

                                if (!"Unknown".equals(countryCodeFinal) && !"Unknown".equals(stateFinal)) {
                                    GeoLocation geoLocation = GeoLocationBL.GetGeoLocationByState(stateFinal, countryCodeFinal);

                                    if (geoLocation != null) {
                                        String stateCode = geoLocation.getStateCode();
                                        stateFinal = geoLocation.getStateCode();
                                    }
                                }

                                gpsLocationDVIR.setCity(cityFinal);
                                gpsLocationDVIR.setState(stateFinal);
                                gpsLocationDVIR.setCountry(countryFinal);
                                gpsLocationDVIR.setCountryCode(countryCodeFinal);

                                if ("Unknown".equals(cityFinal) || "Unknown".equals(stateFinal)) {
                                    geoLocationDescription = "Unknown";
                                } else {
                                    geoLocationDescription = String.format("%s , %s", cityFinal, stateFinal);
                                }

                                gpsLocationDVIR.setGeoLocationDescription(geoLocationDescription);
                            }
                        }
                    } catch (Exception ex) {
                        gpsLocationDVIR.setCity("Unknown");
                        gpsLocationDVIR.setState("Unknown");
                        gpsLocationDVIR.setCountry("Unknown");
                        gpsLocationDVIR.setCountryCode("Unknown");
                        gpsLocationDVIR.setGeoLocationDescription("Unknown");

                        Utils.SendErrorToFirebaseCrashlytics("GPSService.getAddressFromGoogleDVIR: ", ex.getMessage());
                    }
                }
            });
            thread.start();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("GPSService.getAddressFromGoogleDVIR: ", e.getMessage());
        }
    }

    /**
     * Offline place lookup on its own thread. It finds the state polygon containing gpsLocation to
     * get state and country, then the nearest stored place to build a "distance unit bearing name
     * state" description and the city. IFTA and missing-data checks run only when a polygon
     * matched. Exceptions reset the place to Unknown and zero the anchor.
     */
    private void getCountryAndStateFromPolygonDataBase() {
        try {

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        if (gpsLocation.getLatitude() != 0 && gpsLocation.getLongitude() != 0) {
                            String cityFinal;
                            String stateFinal = "Unknown";
                            String countryCodeFinal = "Unknown";
                            String countryFinal;
                            String geoLocationDescription;
                            String distanceUnit = "mi";

                            PolygonState polygonState = PolygonStateBL.GetPolygonStateByLatLng(gpsLocation.getLatitude(), gpsLocation.getLongitude());

                            // A polygon match moves the anchor even though no city is known yet.
                            // With no match, state and country code stay Unknown, and the
                            // nearest-place search runs with "Unknown" as the country code.
                            if (polygonState != null) {
                                latitudeAddress = gpsLocation.getLatitude();
                                longitudeAddress = gpsLocation.getLongitude();

                                stateFinal = (polygonState.getStateCode() != null && polygonState.getStateCode().length() > 0) ? polygonState.getStateCode() : "Unknown";
                                countryCodeFinal = (polygonState.getCountryCode() != null && polygonState.getCountryCode().length() > 0) ? polygonState.getCountryCode() : "Unknown";
                                countryFinal = (polygonState.getCountryName() != null && polygonState.getCountryName().length() > 0) ? polygonState.getCountryName() : "Unknown";

                                gpsLocation.setState(stateFinal);
                                gpsLocation.setCountry(countryFinal);
                                gpsLocation.setCountryCode(countryCodeFinal);
                                gpsLocation.setPolygonState(polygonState);
                            }

                            // The search centres on lastGPSLocation, the last accurate fix, which
                            // may differ from gpsLocation's coordinates.
                            GeoLocation geoLocation = getGetNearGeolocationDataBase(countryCodeFinal);

                            if (geoLocation != null) {
                                double distance = geoLocation.getDistance();
                                Core.JurisdictionCoordinates jurisdiction = JurisdictionDataManager.getInstance().getJurisdictionByCoordinates(gpsLocation);

                                // Kilometres are used when the rule set is Canadian, when the
                                // coordinates fall in either Canadian jurisdiction, or when the
                                // country code is CA; otherwise the stored distance is printed
                                // with mi. Example: a distance of 12.0 outside Canada prints "12.0
                                // mi" followed by the bearing, the place name and the state code.
                                if (Utils.isRuleSetCanada() || Core.JurisdictionCoordinates.CANADA_NORTH == jurisdiction || Core.JurisdictionCoordinates.CANADA_SOUTH == jurisdiction || countryCodeFinal.equals("CA")) {
                                    distanceUnit = "km";
                                    distance = Utils.ConvertMilesToKm(distance);
                                }

                                String bearing = GeoLocationBL.GetBearing(geoLocation.getLatitude(), geoLocation.getLongitude(), gpsLocation.getLatitude(), gpsLocation.getLongitude());
                                geoLocationDescription = String.format("%s %s %s %s %s", distance, distanceUnit, bearing, geoLocation.getGeoGraphicalName(), geoLocation.getStateCode());

                                gpsLocation.setGeoLocationDescription(geoLocationDescription);
                                gpsLocation.setGeoLocation(geoLocation);

                                // The city field holds the nearest stored place's name, which need
                                // not be the town the fix lies in.
                                cityFinal = geoLocation.getGeoGraphicalName();

                                gpsLocation.setCity(cityFinal);
                            }

                            if (polygonState != null && !Utils.isDVIRConfig()) {

                                if (!"Unknown".equals(stateFinal)) {

                                    checkIftaState();
                                }

                                // Under Canada certification, the missing-data diagnostic is
                                // skipped on this path.
                                if (!Utils.CanadaCertification()) {
                                    EventBL.checkMissingDataDiagnostic();
                                }
                            }
                        }
                    } catch (Exception ex) {
                        gpsLocation.setCity("Unknown");
                        gpsLocation.setState("Unknown");
                        gpsLocation.setCountry("Unknown");
                        gpsLocation.setCountryCode("Unknown");
                        gpsLocation.setGeoLocationDescription("Unknown");

                        latitudeAddress = 0;
                        longitudeAddress = 0;

                        Utils.SendErrorToFirebaseCrashlytics("GPSService.GPSLocationListener.GetAddressTask: ", ex.getMessage());
                    }
                }
            });
            thread.start();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("GPSService.getAddressFromPolygonDataBase: ", e.getMessage());
        }
    }

    /**
     * Returns the stored place nearest to lastGPSLocation. The candidates are places filtered
     * around that point and by country code, or every place of that country when the filter finds
     * none. It returns null when there is no fix or on any exception.
     */
    public static GeoLocation getGetNearGeolocationDataBase(String countryCode) {
        try {
            if (lastGPSLocation != null) {
                Location targetLocation = new Location(LocationManager.GPS_PROVIDER);
                targetLocation.setLatitude(lastGPSLocation.getLatitude());
                targetLocation.setLongitude(lastGPSLocation.getLongitude());

                List<GeoLocation> geoLocations = GeoLocationBL.GetFilterGeoLocations(new PointLocation(lastGPSLocation.getLatitude(), lastGPSLocation.getLongitude()), countryCode);
                GeoLocation geoLocation = GeoLocationBL.GetNearGeolocation(targetLocation, geoLocations.size() == 0 ? GeoLocationBL.GetGeoLocations(countryCode) : geoLocations);

                return geoLocation;
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("GPSService.getAddressFromCanada: ", e.getMessage());
        }

        return null;
    }

    /**
     * Queues an IFTA mileage record on its own thread when the vehicle enters a new state. It
     * needs a vehicle profile, an odometer above 0, a non-empty mobile id, and a non-empty state
     * that differs from lastIftaLocation's. Example: states TX, TX, OK in turn queue records for
     * TX and OK only.
     */
    private void checkIftaState() {
        try {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        VehicleProfile vehicleProfile = MySingleton.getInstance().getVehicleProfile();
                        double odometer = Utils.GetLastReadOdometer();

                        if (vehicleProfile != null && odometer > 0 && !MySingleton.getInstance().getMobileId().isEmpty()) {
                            if (gpsLocation != null && gpsLocation.getState().length() > 0) {

                                // lastIftaLocation is replaced before the active-driver check, so
                                // a state change seen with no active driver is consumed without
                                // queuing a record.
                                if (lastIftaLocation == null || !gpsLocation.getState().equals(lastIftaLocation.getState())) {
                                    GPSLocation iftaLocation = new GPSLocation();
                                    iftaLocation.setState(gpsLocation.getState());
                                    iftaLocation.setLatitude(gpsLocation.getLatitude());
                                    iftaLocation.setLongitude(gpsLocation.getLongitude());
                                    iftaLocation.setDatetime(gpsLocation.getDatetime());
                                    lastIftaLocation = iftaLocation;
                                    Driver activeDriver = MySingleton.getInstance().getActiveDriver();
                                    if (activeDriver != null) {
                                        Driver coDriver = MySingleton.getInstance().getCoDriver();
                                        int hosDriverIdActiveDriver = activeDriver.getHosDriverId();
                                        // A missing co-driver is sent as id 0.
                                        int hosDriverIdCoDriver = (coDriver == null) ? 0 : coDriver.getHosDriverId();
                                        int hosCustomerId = activeDriver.getHosClientId();
                                        String vehicleId = vehicleProfile.getTractorNumber();
                                        String vehicleVinNumber = vehicleProfile.getTractorVin();

                                        // The record is serialized to JSON and stored as a
                                        // Transfer with the IFTA_MILEAGE motive under the active
                                        // driver's id.
                                        IFTAMileage iftaMileage = new IFTAMileage(MySingleton.getInstance().getMobileId(), lastIftaLocation.getDatetime(), hosCustomerId, hosDriverIdActiveDriver, hosDriverIdCoDriver, vehicleId, vehicleVinNumber, lastIftaLocation.getState(), lastIftaLocation.getLatitude(), lastIftaLocation.getLongitude(), odometer, vehicleProfile.getHosAssetId());
                                        Transfer transfer = new Transfer();
                                        transfer.setData(new Gson().toJson(iftaMileage));
                                        transfer.setHosDriverId(hosDriverIdActiveDriver);
                                        transfer.setMotive(Core.TransferMotive.IFTA_MILEAGE.ordinal());

                                        TransferBL.AddTransferToTransfer(transfer);
                                    }
                                }
                            }
                        }

                    } catch (Exception ex) {
                        Utils.SendErrorToFirebaseCrashlytics("GPSService.GPSLocationListener.CheckStateTask: ", ex.getMessage());
                    }
                }
            });
            thread.start();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("GPSService.checkIftaState: ", e.getMessage());
        }
    }

    /**
     * Hands the fix time and the device time, both in epoch seconds, to EventBL on a new thread,
     * so the check runs outside the class lock held by the fix thread.
     */
    private void checkTimingMalfunction(final long gpsDateTime, final long dateTimeNow) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                EventBL.checkTimingMalfunction(gpsDateTime, dateTimeNow);
            }
        });
        thread.start();
    }

    /**
     * Handles the active driver and then the co-driver, each independently. If a driver's rule set
     * is asphalt or oversized and the last accurate fix is outside their home-base range, it
     * stamps their DriverAcum long-haul timestamp with the device time in seconds and saves it. It
     * runs on the fix thread while the class lock is held.
     */
    private void checkOutsideHomeBaseRange(long dateTimeNow) {
        Driver activeDriver = MySingleton.getInstance().getActiveDriver();
        if (activeDriver != null) {
            if (Utils.isAsphalt(activeDriver.getRuleSet()) || Utils.isOversized(activeDriver.getRuleSet())) {
                if (isOutsideHomeBaseRange(activeDriver)) {
                    DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(activeDriver.getHosDriverId());
                    if (driverAcum != null) {
                        driverAcum.setLongHaulTimestamp(dateTimeNow);
                        DriverAcumBL.UpdateDriverAcum(driverAcum);
                    }
                }
            }
        }

        Driver coDriver = MySingleton.getInstance().getCoDriver();
        if (coDriver != null) {
            if (Utils.isAsphalt(coDriver.getRuleSet()) || Utils.isOversized(coDriver.getRuleSet())) {
                if (isOutsideHomeBaseRange(coDriver)) {
                    DriverAcum driverAcum = DriverAcumBL.GetDriverAcum(coDriver.getHosDriverId());
                    if (driverAcum != null) {
                        driverAcum.setLongHaulTimestamp(dateTimeNow);
                        DriverAcumBL.UpdateDriverAcum(driverAcum);
                    }
                }
            }
        }
    }

    /**
     * Returns false unless the driver has a home base with a non-empty address and an accurate fix
     * exists. Otherwise it returns true only when that fix is more than 241402 m (about 241 km)
     * from the home-base coordinates. Example: 250 km away gives true, and 200 km gives false.
     */
    private boolean isOutsideHomeBaseRange(Driver driver) {
        if (driver.getHomeBase() != null) {
            if (!"".equals(driver.getHomeBase().getHomeBaseAddress())) {
                Location homeBaseLocation = new Location("newLocation");
                homeBaseLocation.setLatitude(driver.getHomeBase().getHomeBaseLatitude());
                homeBaseLocation.setLongitude(driver.getHomeBase().getHomeBaseLongitude());

                if (lastGPSLocation != null) {
                    float distance = lastGPSLocation.distanceTo(homeBaseLocation);
                    float radio = 241402;
                    if (distance > radio) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        return false;
    }
}
