/*
 * Picks the runtime permission list for the device's SDK level and the active build configuration,
 * and steps the user through granting it. askPermissions checks three stages in a fixed order: the
 * listed permissions, then background location, then drawing over other apps. It starts at most
 * one stage per call and returns false only when none is needed. The other methods open system
 * settings screens, each with its own request code that the calling activity's result handler can
 * match. getPermissionCleaned turns a permission string into a readable label.
 */
package bussinessLogic.controllers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.annotation.RequiresApi;

import apollo.hos.LoginActivity;
import apollo.hos.R;

import utils.Utils;

public class PermissionController {

    /**
     * Request codes for startActivityForResult. The calling activity tells each returning settings
     * screen apart by these values. The overlay code is also passed to
     * LoginActivity.ShowPermissionView.
     */
    public static final int PERMISSION_MANAGE_OVERLAY_REQUEST_CODE = 101;
    public static final int PERMISSION_MANAGE_LOCATION_REQUEST_CODE = 102;
    public static final int PERMISSION_FULL_FILE_ACCESS_REQUEST_CODE = 103;
    public static final int PERMISSION_GENERAL_REQUEST_CODE = 104;
    /**
     * Equals the literal 1 that askPermissions uses for the main permission request, so result
     * callbacks can compare against this constant.
     */
    public static final int PERMISSION_REQUEST_CODE =1;

    /**
     * Kept apart from code 1 so a result callback can tell the background location answer from the
     * main permission batch.
     */
    public final static int PERMISSION_REQUEST_CODE_ACCESS_BACKGROUND_LOCATION = 2;

    /**
     * Default list for Android 11 (R) when no configuration flag matches. It is also the starting
     * value in getPermissions before the SDK tiers are checked.
     */
    private static final String[] PERMISSION_ALL_NEW = new String[]{
            "android.permission.BLUETOOTH",
            "android.permission.BLUETOOTH_ADMIN",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    /**
     * Same as the default list plus the vendor navigation-provider permission. It is chosen only
     * when Utils.isGarminConfig() is true.
     */
    private static final String[] PERMISSION_ALL_GARMIN_NEW = new String[]{
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.BLUETOOTH",
            "android.permission.BLUETOOTH_ADMIN",
            "com.garmin.android.fleet.permission.NAVIGATION_PROVIDER",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    /**
     * Used on Android 12 and 12L (up to S_V2). Adds BLUETOOTH_SCAN and BLUETOOTH_CONNECT on top of
     * the older Bluetooth and storage permissions.
     */
    @RequiresApi(api = Build.VERSION_CODES.S)
    private static final String[] PERMISSION_ALL_API_31 = new String[]{
            "android.permission.BLUETOOTH",
            "android.permission.BLUETOOTH_ADMIN",
            "android.permission.BLUETOOTH_SCAN",
            "android.permission.BLUETOOTH_CONNECT",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.ACCESS_FINE_LOCATION",
    };

    @RequiresApi(api = Build.VERSION_CODES.S)
    private static final String[] PERMISSION_ALL_GARMIN_API_31 = new String[]{
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.BLUETOOTH",
            "android.permission.BLUETOOTH_ADMIN",
            "android.permission.BLUETOOTH_SCAN",
            "android.permission.BLUETOOTH_CONNECT",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "com.garmin.android.fleet.permission.NAVIGATION_PROVIDER"
    };

    /**
     * Used on Android 13 and later. The storage permissions are replaced by READ_MEDIA_IMAGES, and
     * POST_NOTIFICATIONS is added.
     */
    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    private static final String[] PERMISSION_ALL_API_33 = new String[]{
            "android.permission.BLUETOOTH",
            "android.permission.BLUETOOTH_ADMIN",
            "android.permission.BLUETOOTH_SCAN",
            "android.permission.BLUETOOTH_CONNECT",
            "android.permission.POST_NOTIFICATIONS",
            "android.permission.READ_MEDIA_IMAGES",
            "android.permission.ACCESS_FINE_LOCATION"
    };

    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    private static final String[] PERMISSION_ALL_GARMIN_API_33 = new String[]{
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.BLUETOOTH",
            "android.permission.BLUETOOTH_ADMIN",
            "android.permission.BLUETOOTH_SCAN",
            "android.permission.BLUETOOTH_CONNECT",
            "android.permission.POST_NOTIFICATIONS",
            "android.permission.READ_MEDIA_IMAGES",
            "com.garmin.android.fleet.permission.NAVIGATION_PROVIDER"
    };

    /**
     * From R onward the Veosphere and FleetillaLX configurations ask only for fine location,
     * whatever the SDK tier.
     */
    private static final String[] PERMISSION_ALL_VEOSPHERE_NEW = new String[]{
            "android.permission.ACCESS_FINE_LOCATION"
    };

    private static final String[] PERMISSION_ALL_FLEETILLALX_NEW = new String[]{
            "android.permission.ACCESS_FINE_LOCATION"
    };

    /**
     * Lists for Q and below. They request write storage but not read storage.
     */
    private static final String[] PERMISSION_ALL_OLD = new String[]{
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.BLUETOOTH",
            "android.permission.BLUETOOTH_ADMIN",
    };

    private static final String[] PERMISSION_ALL_GARMIN_OLD = new String[]{
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.BLUETOOTH",
            "android.permission.BLUETOOTH_ADMIN",
            "com.garmin.android.fleet.permission.NAVIGATION_PROVIDER"

    };

    private static final String[] PERMISSION_ALL_VEOSPHERE_OLD = new String[]{
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.ACCESS_FINE_LOCATION",
    };

    private static final String[] PERMISSION_ALL_FLEETILLALX_OLD = new String[]{
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.ACCESS_FINE_LOCATION",
    };



    /**
     * Prefix for the messages sent to Crashlytics.
     */
    private final static String TAG = PermissionController.class.getSimpleName();

    /**
     * Opens this app's system details page. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context,
     * such as an application context, start it.
     */
    public static void GotoAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS , Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }



    /**
     * Runs one stage per call: the permission batch first. Background location is checked only
     * when the batch is fully granted, and overlay only after that. Example: fine location granted
     * but background location missing on Android 10 starts request code 2 and returns true.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static boolean askPermissions(Activity activity) {
        boolean result = false;
        String[] permission = getPermissions();
        if (PermissionController.needPermission(activity,permission)) {
            result = true;
            // Uses the literal 1, the same value as PERMISSION_REQUEST_CODE.
            activity.requestPermissions(permission, 1);

        } else if (PermissionController.needAccessBackgroundLocation(activity)){
            // Asked for on its own after the main batch. needAccessBackgroundLocation only returns
            // true once fine location is already granted.
            result = true;
            activity.requestPermissions(
                    new String[]{
                            android.Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                    PERMISSION_REQUEST_CODE_ACCESS_BACKGROUND_LOCATION
            );
        } else if (PermissionController.needOverlayPermission(activity)) {
            result = true;
            // The overlay prompt is shown only through LoginActivity's view. From any other
            // activity this branch still returns true but shows nothing.
            if (activity instanceof LoginActivity){
                ((LoginActivity)activity).ShowPermissionView(activity.getString(R.string.text_title_information_location),
                        activity.getString(R.string.text_overlay_permission),
                        PermissionController.PERMISSION_MANAGE_OVERLAY_REQUEST_CODE, Utils.isWithoutDonutsConfig() ? R.drawable.ic_vs_touch_screen :R.drawable.baseline_swipe_white);
            }
        }

        // True means a stage is still outstanding. False means all three checks passed.
        return  result;
    }

    /**
     * Upper-cases the first non-space character after each space and lower-cases the rest. Spaces
     * are kept as they are. Example: "ACCESS FINE LOCATION" becomes "Access Fine Location". Null
     * or empty input is returned unchanged.
     */
    public static String convertToTitleCaseIteratingChars(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }

        StringBuilder converted = new StringBuilder();

        boolean convertNext = true;
        for (char ch : text.toCharArray()) {
            // isSpaceChar covers Unicode space separators but not tabs or line breaks, so those do
            // not start a new word.
            if (Character.isSpaceChar(ch)) {
                convertNext = true;
            } else if (convertNext) {
                ch = Character.toTitleCase(ch);
                convertNext = false;
            } else {
                ch = Character.toLowerCase(ch);
            }
            converted.append(ch);
        }

        return converted.toString();
    }

    /**
     * Takes the last dot-separated segment, turns underscores into spaces and title-cases the
     * result. Example: "android.permission.READ_MEDIA_IMAGES" gives "Read Media Images". Null or
     * empty input gives "".
     */
    public static String getPermissionCleaned(String permission){
        String result = "";

        if (permission!=null && !permission.isEmpty()){
            String[] names = permission.split("\\.");

            // Checked before taking the segment, so BLUETOOTH, BLUETOOTH_ADMIN, BLUETOOTH_SCAN and
            // BLUETOOTH_CONNECT all become the single label "Bluetooth".
            if (permission.contains("BLUETOOTH")){
                permission = "BLUETOOTH";
            }else if (names!=null &&  names.length>0)
                permission = names[names.length-1];

            permission = permission.replace("_"," ");

            result = convertToTitleCaseIteratingChars(permission);
        }

        return result;
    }

    /**
     * Chooses by SDK tier first (Q and below, R, up to S_V2, then later). Within each tier the
     * order is Veosphere, then FleetillaLX, then Garmin, then the default list. Example: SDK 32
     * with the Garmin flag returns PERMISSION_ALL_GARMIN_API_31.
     */
    public static String[] getPermissions(){
        String[] permissions = PERMISSION_ALL_NEW;
        int version  = Build.VERSION.SDK_INT;

        // SDK 29 and below use the old lists, which contain WRITE_EXTERNAL_STORAGE.
        if (version <= Build.VERSION_CODES.Q){
            if (Utils.isVeosphereConfig())
                permissions =  PERMISSION_ALL_VEOSPHERE_OLD;
            else
                if (Utils.isFleetillaLXConfig())
                    permissions = PERMISSION_ALL_FLEETILLALX_OLD;
                else if (Utils.isGarminConfig())
                permissions = PERMISSION_ALL_GARMIN_OLD;
            else
                permissions = PERMISSION_ALL_OLD;
        } else if (version <= Build.VERSION_CODES.R){
            // Android 11 uses the NEW lists, which hold both read and write storage permissions.
            if (Utils.isVeosphereConfig())
                permissions =  PERMISSION_ALL_VEOSPHERE_NEW;
            else
                if (Utils.isFleetillaLXConfig())
                    permissions = PERMISSION_ALL_FLEETILLALX_NEW;
                else if (Utils.isGarminConfig())
                    permissions = PERMISSION_ALL_GARMIN_NEW;
                else
                    permissions = PERMISSION_ALL_NEW;
        } else  if (version <= Build.VERSION_CODES.S_V2){
            // Android 12 and 12L add the Bluetooth scan and connect permissions for the Garmin and
            // default configurations.
            if (Utils.isVeosphereConfig())
                permissions =  PERMISSION_ALL_VEOSPHERE_NEW;
            else
                if (Utils.isFleetillaLXConfig())
                    permissions = PERMISSION_ALL_FLEETILLALX_NEW;
                else if (Utils.isGarminConfig())
                    permissions = PERMISSION_ALL_GARMIN_API_31;
                else
                    permissions = PERMISSION_ALL_API_31;
        }   else {
            // Android 13 and above, the only tier with POST_NOTIFICATIONS and READ_MEDIA_IMAGES.
            if (Utils.isVeosphereConfig())
                permissions =  PERMISSION_ALL_VEOSPHERE_NEW;
            else
                if (Utils.isFleetillaLXConfig())
                    permissions = PERMISSION_ALL_FLEETILLALX_NEW;
                else if (Utils.isGarminConfig())
                    permissions = PERMISSION_ALL_GARMIN_API_33;
                else
                    permissions = PERMISSION_ALL_API_33;
        }


        return permissions;
    }

    /**
     * Opens the all-files-access screen with plain startActivity, so no result code comes back,
     * unlike requestFullAccessFilePermission. Any exception is reported to Crashlytics and not
     * rethrown.
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    public static void manageExternalStoragePermission(Activity activity) {
        try {
            if (!Environment.isExternalStorageManager()){
                Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                activity.startActivity(intent);
            }
        }catch (Exception e){
            Utils.SendErrorToFirebaseCrashlytics(TAG + "manageExternalStoragePermission: ", e.getMessage());
        }
    }


    /**
     * True only when all of these hold: the device is on Q or later, fine location is granted, the
     * DVIR configuration is off, and background location is not yet granted.
     */
    private static boolean needAccessBackgroundLocation(Activity activity) {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && !Utils.isDVIRConfig())
            if (activity.checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                result = true;
            }
        return result;
    }

    /**
     * Always false below R. From R on, it is true until the app is an external storage manager.
     */
    public static boolean needFullFileAccessPermission(Activity activity) {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager())
            result =true;
        return result;
    }

    /**
     * Returns false below M without checking. From M on, it is true while Settings.canDrawOverlays
     * denies this app.
     */
    public static boolean needOverlayPermission(Activity activity) {
        boolean result= false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            if (!Settings.canDrawOverlays(activity)) {
                result = true;
            }
        return result;
    }

    /**
     * Stops at the first permission that is not granted. An empty array, or an SDK below M, gives
     * false.
     */
    public static boolean needPermission(Context context, String[] permissions) {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String p: permissions) {
                if (context.checkSelfPermission(p) !=  PackageManager.PERMISSION_GRANTED) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Opens the settings screen only when needed. The answer comes back with request code 103.
     */
    public static void requestFullAccessFilePermission(Activity activity) {
        if (needFullFileAccessPermission(activity)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
            activity.startActivityForResult(intent, PERMISSION_FULL_FILE_ACCESS_REQUEST_CODE);
        }
    }

    /**
     * Opens the same app details screen as requestGeneralPermission. Only the request code
     * differs, so the result handler knows which prompt sent the user there.
     */
    public static void requestFullLocationPermission(Activity activity) {
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(i, PERMISSION_MANAGE_LOCATION_REQUEST_CODE);
    }

    public static void requestGeneralPermission(Activity activity) {
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(i, PERMISSION_GENERAL_REQUEST_CODE);
    }

    /**
     * Does nothing when overlays are already allowed. Otherwise the answer comes back with request
     * code 101.
     */
    public static void requestOverlayPermission(Activity activity) {
        if (needOverlayPermission(activity)){
            Intent i = new Intent();
            i.setAction(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            i.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(i, PERMISSION_MANAGE_OVERLAY_REQUEST_CODE);
        }
    }
}
