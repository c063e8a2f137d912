/*
 * Collects static helpers shared across the app. These are flavor and rule-set predicates, unit
 * conversions and range checks for odometer and engine-hour values, hex and checksum routines, and
 * freshness filters over the last ECM, distance and GPS readings. They also cover key-value
 * storage in the "data" SharedPreferences file, CSV logs in the HOS storage folder, and service,
 * notification, sound and dialog plumbing. Most methods catch their own exceptions, report them
 * through SendErrorToFirebaseCrashlytics and return a fallback such as 0, "" or null instead of
 * throwing. Each log write goes to a permanent CSV and a temp copy; ReadFilesToSend lists the temp
 * copies and DeleteTempLogFile removes them.
 */
package utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import apollo.hos.R;
import apollo.hos.fragments.AlertDialogFragment;
import apollo.hos.fragments.GeoLocationAlertDialogFragment;
import apollo.hos.notification.LocalNotificationManager;

import bussinessLogic.DriverBL;
import bussinessLogic.EldBL;
import bussinessLogic.EventBL;
import bussinessLogic.ScheduleBL;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.itextpdf.text.Image;

import distance.DistanceDataManager;
import distance.DistanceDoubleValue;
import distance.PUDistanceDataManager;

import ecm.connection.BluetoothConnectionManager;
import ecm.connection.ConnectionManager;
import ecm.data.ECMDoubleValue;

import interfaces.IUpdateLocationSelected;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import modelClasses.Driver;
import modelClasses.ELD;
import modelClasses.ExceptionAdditionalInfo;
import modelClasses.GPSLocation;
import modelClasses.HomeBase;
import modelClasses.HosClient;
import modelClasses.PictureFile;
import modelClasses.System_Notification;
import modelClasses.VehicleProfile;
import modelClasses.dvir.DVIRFormTemplate;
import modelClasses.event.Event;
import modelClasses.event.EventCode;
import modelClasses.event.EventOrigin;
import modelClasses.event.EventType;
import modelClasses.event.EventTypeAction;

import receivers.NotificationReceiver;

import services.AlarmService;
import services.BluetoothService;
import services.GPSService;
import services.ReportTransferService;
import services.TransferService;

/**
 * All members are static except canToggleGPS, which is a private instance method. The Wakelock
 * lint suppression covers the wake locks that ShowDialog, ShowDialogAppCompatDialog and
 * ShowSystemAlert take and release.
 */
@SuppressLint("Wakelock")
public class Utils {

    private static final String TAG = Utils.class.getSimpleName();

    /**
     * Digit table indexed by a nibble value 0 to 15. byteToHex and bytesToHex look up the high and
     * the low nibble of each byte here, which gives upper-case output.
     */
    private final static char[] hexArray = "0123456789ABCDEF".toCharArray();
    /**
     * Line terminator that cleanString turns into ';'. It is public and not final, so assigning it
     * elsewhere changes what cleanString strips from every later call.
     */
    public static String endLine = "\r";

    /**
     * Factor shared by ConvertKmhToMPH, ConvertMPHToKMH, ConvertMilesToKm, ConvertKmToMiles and,
     * through ConvertMilesToKm, ValidateAccumulatedVehicleKm. Multiplying by it turns miles into
     * kilometres; dividing by it goes the other way.
     */
    private static final Double MILES_TO_KM = 1.60934;


    public final static String SLASH = "/";
    public final static String COLON = ":";
    public final static String SPACE = " ";

    /**
     * Returns a value in [min, max). Math.random() is below 1, so floor(random * (max - min)) is
     * at most max - min - 1; for example min 3 and max 7 yield 3 to 6. The ceil and floor casts
     * leave int arguments unchanged, and equal bounds return min.
     */
    public static int GetRandomInt(int min, int max) {
        min = (int) Math.ceil(min);
        max = (int) Math.floor(max);
        return (int) Math.floor(Math.random() * (max - min)) + min;
    }

    /**
     * Each flavor predicate lower-cases the build identifier literal and tests it for a flavor
     * tag, so its result is fixed for a given build. equals needs the whole identifier to match,
     * while contains also accepts the tag inside a longer identifier.
     */
    public static boolean isHeliosConfig() {
        return "eld305".toLowerCase().equals("helios");
    }

    public static boolean isApolloConfig() {
        return "eld305".toLowerCase().contains("apollo");
    }

    /**
     * Flavor flags written as constants. Composite checks such as isBluetoothConfig,
     * isConnectionStateDisponible, isAllFleetillaConfig and isFlavorAllowToUseNDrivers read them,
     * so changing one constant changes those combined answers too.
     */
    public static boolean isApolloAllConfig() {
        return false;
    }

    public static boolean isApolloMultiDriversConfig() {
        return false;
    }

    public static boolean isFleetillaConfig() {
        return "eld305".toLowerCase().contains("fleetilla");
    }

    public static boolean isFleetillaLXConfig() {
        return false;
    }

    public static boolean isTranksmartConfig() {
        return "eld305".toLowerCase().contains("tracksmart");
    }

    public static boolean isConnect247Config() {
        return "eld305".toLowerCase().contains("connect247");
    }

    public static boolean isGPSWebConfig() {
        return "eld305".toLowerCase().contains("gpsweb");
    }

    public static boolean isSkyLabConfig() {
        return "eld305".toLowerCase().contains("skylabs");
    }

    /**
     * Unlike the literal-based checks, this one also looks at the installed package.
     * getAppIdentifierPath returns a package's first segment only when FlavorsPrefix lists it, so
     * a package whose first segment is "fl" matches; otherwise the constant isFleetillaLXConfig
     * decides.
     */
    public static boolean isAllFleetillaConfig() {
        return "fl".equals(getAppIdentifierPath()) || isFleetillaLXConfig();
    }

    public static boolean isGarminConfig() {
        return "eld305".toLowerCase().contains("garmin");
    }

    public static boolean isDigilogConfig() {
        return "eld305".toLowerCase().contains("digilogs");
    }

    public static boolean isSmartHubEld() {
        return "eld305".toLowerCase().contains("smarthubeld");
    }

    public static boolean isISPPConfig() {
        return "eld305".toLowerCase().contains("ispp");
    }

    public static boolean isGPSInsightConfig() {
        return "eld305".toLowerCase().contains("gpsi");
    }

    public static boolean is305EldConfig() {
        return "eld305".toLowerCase().contains("eld305");
    }

    /**
     * Asks Play services about the application context. Any status other than SUCCESS, such as
     * missing, outdated or disabled, yields false, so callers can use this as a plain gate before
     * any Play services API.
     */
    public static boolean isGooglePlayServicesAvailable() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(MyApplication.GetAppContext());
        return resultCode == ConnectionResult.SUCCESS;

    }

    public static boolean isVT7Config() {
        return false;
    }

    public static boolean isLMUSerialConfig() {
        return false;
    }

    public static boolean isMasTrackConfig() {
        return "eld305".toLowerCase().contains("mastrack");
    }

    public static boolean isTopTrackingConfig() {
        return "eld305".toLowerCase().equals("toptracking");
    }

    public static boolean isFleetHawksConfig() {
        return "eld305".toLowerCase().contains("fleethawks");
    }

    public static boolean isCloudHawkConfig() {
        return "eld305".toLowerCase().contains("cloudhawk");
    }

    public static boolean isSievaConfig() {
        return "eld305".toLowerCase().contains("matrackcaeld");
    }

    public static boolean isFleetWazeConfig() {
        return "eld305".toLowerCase().contains("fleetwaze");
    }

    public static boolean isELDMandateConfig() {
        return "eld305".toLowerCase().contains("eldmandate");
    }

    public static boolean isOneStepGPSConfig() {
        return "eld305".toLowerCase().contains("onestepgps");
    }

    public static boolean isHosReporterConfig() {
        return "eld305".toLowerCase().contains("hosreporter");
    }

    public static boolean isEldTestConfig() {
        return "eld305".toLowerCase().contains("eldtest");
    }

    public static boolean isRRM() {
        return "eld305".toLowerCase().contains("rrm");
    }

    public static boolean isIndoCamConfig() {
        return "eld305".toLowerCase().contains("indocam");
    }

    public static boolean isRinvioConfig() {
        return "eld305".toLowerCase().contains("rinvio");
    }

    public static boolean isVeosphereConfig() {
        return "eld305".toLowerCase().contains("veosphere");
    }

    public static boolean isTotalTruckingConfig() {
        return "eld305".toLowerCase().contains("totaltrucking");
    }

    public static boolean isVeosphereCalampConfig() {
        return false;
    }

    public static boolean isDVIRConfig() {
        return "eld305".toLowerCase().contains("dvir");
    }

    public static boolean isBlueAgentConfig() {
        return "eld305".toLowerCase().contains("blueagent");
    }

    public static boolean isRoadMonkeyEldConfig() {
        return "eld305".toLowerCase().contains("roadmonkeyeld");
    }

    public static boolean isVulcanConfig() {
        return "eld305".toLowerCase().contains("vulcan");
    }

    public static boolean isATSVeosphereConfig() {
        return "eld305".toLowerCase().contains("atsveosphere");
    }

    public static boolean isPioneersConfig() {
        return "eld305".toLowerCase().contains("pioneer");
    }

    /**
     * True unless one of the serial or non-Bluetooth flavors is active. GetTypeDeviceConnected
     * consults it before asking the Bluetooth connection manager for the paired device.
     */
    public static boolean isBluetoothConfig() {
        return !isFleetillaLXConfig() && !isSuntechConfig() && !isVeosphereConfig()
                && !isVT7Config() && !isLMUSerialConfig();
    }

    public static boolean isSuntechConfig() {
        return "eld305".toLowerCase().contains("suntech");
    }

    /**
     * Whether a connection state can be shown. It excludes the same flavors as isBluetoothConfig
     * apart from the suntech and veosphere checks.
     */
    public static boolean isConnectionStateDisponible() {
        return !isFleetillaLXConfig() && !isVT7Config() && !isLMUSerialConfig();
    }

    public static boolean isWithoutDonutsConfig() {
        return isHeliosConfig();
    }

    /**
     * Rule sets counted as Canadian are codes 5, 6, 19, 20, 29 and 30. isRuleSetCanada,
     * getLatitude, isVehicleInMotion and ValidateEventGoToDriving branch on this.
     */
    public static boolean isCanada(int ruleSet) {
        return isCanadaOnly(ruleSet) || isOilfieldCanada(ruleSet) || isAlberta(ruleSet) || isOntarioCanada(ruleSet);
    }

    public static boolean isCanadaOnly(int ruleSet) {
        return ruleSet == 5 || ruleSet == 6;
    }

    public static boolean isOilfieldCanada(int ruleSet) {
        return ruleSet == 19;
    }

    public static boolean isAlberta(int ruleSet) {
        return ruleSet == 20;
    }

    public static boolean isOntarioCanada(int ruleSet) {
        return ruleSet == 29 || ruleSet == 30;
    }

    /**
     * Each rule-set predicate maps a driver's numeric rule-set code to one named group. Most
     * groups pair two codes, for example 0 and 1 here and 7 and 16 for Texas, while single-code
     * groups compare one value.
     */
    public static boolean isUSA(int ruleSet) {
        return ruleSet == 0 || ruleSet == 1;
    }

    public static boolean isTexas(int ruleSet) {
        return ruleSet == 7 || ruleSet == 16;
    }

    public static boolean isCalifornia(int ruleSet) {
        return ruleSet == 2 || ruleSet == 15;
    }

    public static boolean isOilfield(int ruleSet) {
        return 3 == ruleSet || 4 == ruleSet;
    }

    public static boolean isAlaska(int ruleSet) {
        return ruleSet == 17 || ruleSet == 18;
    }

    public static boolean isPassenger(int ruleSet) {
        return ruleSet == 9 || ruleSet == 10;
    }

    public static boolean isMexico(int ruleSet) {
        return ruleSet == 8;
    }

    public static boolean isFlorida(int ruleSet) {
        return ruleSet == 11 || ruleSet == 12;
    }

    public static boolean isAsphalt(int ruleSet) {
        return ruleSet == 13 || ruleSet == 14;
    }

    public static boolean isOversized(int ruleSet) {
        return ruleSet == 21 || ruleSet == 22;
    }

    public static boolean isWisconsin(int ruleSet) {
        return ruleSet == 23;
    }

    public static boolean isUS7DaysSalesPerson(int ruleSet) {
        return ruleSet == 24;
    }

    public static boolean isUS8DaysSalesPerson(int ruleSet) {
        return ruleSet == 25;
    }

    public static boolean isMaryland7DaysPropertyCarrying(int ruleSet) {
        return ruleSet == 27;
    }

    public static boolean isMaryland8DaysPropertyCarrying(int ruleSet) {
        return ruleSet == 28;
    }

    public static boolean isAlaska7DaysOilfield(int ruleSet) {
        return ruleSet == 26;
    }

    public static boolean isMichigan(int ruleSet) {
        return ruleSet == 31 || ruleSet == 32;
    }

    /**
     * Creates a new bitmap of the whole source rotated by angle degrees, with filtering enabled.
     * The source bitmap is not changed, so a caller holding both has two in memory. For plus or
     * minus 90 the result's width and height are swapped.
     */
    public static Bitmap RotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * Decodes the image and rotates it by the angle getRotation gives for the orientation code. It
     * then overwrites the same file with a JPEG at quality 14 and returns the rotated bitmap. Any
     * failure, including a null decode result reaching compress, is logged and returns null.
     */
    public static Bitmap CompressBitmap(File imageFile, int orientation, Context context) {

        try {
            int angle = getRotation(context, orientation);
            Bitmap finalBitmap = BitmapFactory.decodeFile(imageFile.getPath());

            if (angle != 0) {
                finalBitmap = RotateBitmap(finalBitmap, angle);
            }

            // Opening the output stream on imageFile truncates the original, so the full-quality
            // image is replaced by the recompressed copy.
            FileOutputStream fos = new FileOutputStream(imageFile);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 14, fos);

            fos.flush();
            fos.close();

            return finalBitmap;
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("Utils.CompressBitmap: ", e.getMessage());
        }

        return null;
    }

    /**
     * Builds one line, "AppInfo: <json> <message1> <message2>", skipping a null or empty message,
     * and records it with the Crashlytics log call. That call attaches the text to the next crash
     * or non-fatal report rather than sending it by itself.
     */
    public static void SendErrorToFirebaseCrashlytics(String message1, String message2) {
        StringBuilder exception = new StringBuilder();
        ExceptionAdditionalInfo additionalInfo = new ExceptionAdditionalInfo();
        additionalInfo.fillExceptionAdditionalInfo();

        String jsonInString = new Gson().toJson(additionalInfo);

        if (jsonInString != null) {
            exception.append("AppInfo:");
            exception.append(" ");
            exception.append(jsonInString);
        }

        if (message1 != null && message1.length() > 0) {
            exception.append(" ");
            exception.append(message1);
        }

        if (message2 != null && message2.length() > 0) {
            exception.append(" ");
            exception.append(message2);
        }

        FirebaseCrashlytics.getInstance().log(exception.toString());
    }

    /**
     * Maps orientation code 0 to 90 degrees, 2 to -90 and 3 to 180; every other code maps to 0, so
     * CompressBitmap skips rotation for it. The context argument is not read.
     */
    public static int getRotation(Context context, int orientation) {
        int rotation;
        switch (orientation) {
            case 0:
                rotation = 90;
                break;
            case 2:
                rotation = -90;
                break;
            case 3:
                rotation = 180;
                break;
            default:
                rotation = 0;
                break;
        }
        return rotation;
    }

    public static boolean isNewDesignConfig() {
        return isBlueStartConfig() || isGPSWebConfig();
    }

    public static boolean isBlueStartConfig() {
        return "eld305".toLowerCase().contains("bluestart");
    }


    /**
     * Prepares text for a comma-separated line. Commas and the endLine carriage return become ';'
     * and the ends are trimmed. NFD normalization then splits accented letters into base letter
     * plus mark, and the regex drops the non-ASCII marks, so "Montréal, QC" becomes "Montreal;
     * QC". A null source throws.
     */
    public static String cleanString(String source) {
        String rt = source.replace(",", ";");
        rt = rt.replace(endLine, ";");
        rt = rt.trim();
        return Normalizer.normalize(rt, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
    }

    /**
     * Trims before replacing, and the replacement is literal rather than a regex, so "a.b"
     * replaces only that exact text. A null source throws.
     */
    public static String replaceCharacters(String source, String charactersToReplace, String charactersToUse) {
        String rt = source.trim();
        rt = rt.replace(charactersToReplace, charactersToUse);
        return rt;
    }

    /**
     * Formats with the DecimalFormat pattern and parses the text back; an empty pattern falls back
     * to "#.##". For example 3.14159 becomes "3.14" and then 3.14. If formatting or parsing fails,
     * including a null pattern, the original value is returned unrounded.
     */
    public static double roundTwoDecimals(double source, String decimalLines) {
        try {

            if (decimalLines.length() <= 0) {
                decimalLines = "#.##";
            }

            DecimalFormat twoDForm = new DecimalFormat(decimalLines);
            source = Double.valueOf(twoDForm.format(source));
        } catch (Exception e) {
            //
        }
        return source;
    }

    /**
     * Left-justifies str in a field of the given length with %-Ns, then turns every space into
     * pad, including spaces already inside str. For example ("AB1", 6, '_') gives "AB1___".
     * Strings at or over the length come back whole.
     */
    public static String RightPad(String str, int length, char pad) {
        return String.format("%1$-" + length + "s", str).replace(' ', pad);
    }

    /*
      Formats a time in hours (a double) into the format: 00h 00m
    */
    public static String FormatTimeToString(double time) {
        // Splits the hours into whole hours and the fraction times 60, with minutes truncated:
        // 2.75 gives "02h 45m" and 1.999 gives "01h 59m". The padding only pads to two digits, so
        // 123.5 prints "123h 30m".
        int hour = (int) time;
        double decimals = time - hour;
        double remainingMinutes = decimals * 60;
        String dateTime = "00h 00m";
        try {
            dateTime = String.format("%sh %sm", String.format("%02d", hour), String.format("%02d", (int) remainingMinutes));
        } catch (Exception e) {
        }

        return dateTime;
    }

    /**
     * Converts seconds to "HH:MM" with minutes truncated: 3725 gives 1 hour and 62 - 60 = 2
     * minutes, so "01:02". Zero or negative input gives "00:00". Hours past 99 print with more
     * digits.
     */
    public static String FormatSecondToString(long source) {

        int hours = 0;
        int minutes = 0;

        if (source > 0) {
            try {
                hours = (int) (source / 3600);
                minutes = (int) ((source / 60) - (hours * 60));
            } catch (Exception e) {
                SendErrorToFirebaseCrashlytics("Utils.FormatSecondToString: ", e.getMessage());
            }
        }

        return String.format("%02d:%02d", hours, minutes);
    }

    /**
     * Takes the absolute difference of two second timestamps and splits it into hours and leftover
     * minutes with caller-supplied labels, unpadded. For example a 5400-second gap with "h" and
     * "m" gives "1h30m". The padded default, which has a space, is returned only if the arithmetic
     * throws.
     */
    public static String FormatDateToString(long now, long dateTime, String literalHour, String literalMinute) {
        String dateTimeLine = "00" + literalHour + " 00" + literalMinute;
        long time = now - dateTime;
        try {

            time = Math.abs(time);
            int h1 = (int) (time / 3600);
            long m1 = (time / 60) - (h1 * 60);

            dateTimeLine = String.valueOf(h1) + literalHour + String.valueOf(m1) + literalMinute;
        } catch (Exception e) {
            SendErrorToFirebaseCrashlytics("Utils.FormatDateToString: ", e.getMessage());
        }

        return dateTimeLine;
    }

    /**
     * Splits the absolute difference into days, hours and minutes. For 93784 seconds that is 1
     * day, 26 - 24 = 2 hours and 1563 - 26 * 60 = 3 minutes, giving "1d 2h 3m" with labels "d",
     * "h", "m". The day label has no space before it, while the hour and minute groups are
     * separated by single spaces.
     */
    public static String FormatDateWithDaysToString(long now, long dateTime, String literalDays, String literalHour, String literalMinute) {
        String dateTimeLine = " 00 " + literalDays + " 00 " + literalHour + " 00 " + literalMinute;
        int d1 = 0;
        int h1 = 0;
        int m1 = 0;
        long time = now - dateTime;
        try {
            time = Math.abs(time);
            d1 = (int) (time / 86400);
            h1 = (int) (time / 3600) - (d1 * 24);
            m1 = (int) ((time / 60) - ((time / 3600) * 60));
            dateTimeLine = String.valueOf(d1) + literalDays + " " + String.valueOf(h1) + literalHour + " " + String.valueOf(m1) + literalMinute;
        } catch (Exception e) {
            SendErrorToFirebaseCrashlytics("Utils.FormatDateToString: ", e.getMessage());
        }
        return dateTimeLine;
    }


    /*
     *
     Will return a double with the conversion from KMH to MPH
     */
    public static double ConvertKmhToMPH(double vel) {
        // Divides by 1.60934 and rounds to two decimals, so 100 km/h gives 62.14 mph. The zero
        // check only skips rounding of an exact 0.
        double kmh = vel;
        try {
            kmh = kmh / MILES_TO_KM;
            if (kmh != 0) {
                kmh = Math.round(kmh * 100.0) / 100.0;
            }
        } catch (Exception e) {
        }
        return kmh;
    }

    /*
     *
     Will return a double with the conversion from MPH to KMH
     */
    public static double ConvertMPHToKMH(double vel) {
        // Multiplies by 1.60934 and rounds to two decimals, so 60 mph gives 96.56 km/h. Negative
        // speeds convert and round the same way.
        double kmh = vel * MILES_TO_KM;

        if (kmh != 0) {
            try {
                kmh = Math.round(kmh * 100.0) / 100.0;
            } catch (Exception e) {
                //
            }
        }

        return kmh;
    }

    /*
     * Validates Vehicle Miles value. If the value is not correct
     * it changes to 0
     */
    public static long ValidateVehicleMiles(double vehicle_miles) {
        // Accepts 0 to 9,999,999 and rounds to the nearest whole mile, so 12345.6 gives 12346.
        // Out-of-range or negative input returns 0, and so does NaN, since Math.round(NaN) is 0.
        // The do/while(false) only serves as a block that break can leave.
        long vm = 0;

        do {

            if (vehicle_miles > 9.999999E06 || vehicle_miles < 0) {
                break;
            }

            try {
                vm = Math.round(vehicle_miles);
            } catch (Exception e) {
            }

        } while (false);

        return vm;
    }

    /*
     * Validates Engine Hours value. If the value is not correct
     * it changes to 0
     */
    public static double ValidateEngineHours(double engine_hours) {
        // Keeps the value when it is between 0 and 99999 and returns 0 otherwise. Unlike
        // ValidateVehicleMiles it keeps the fraction, so 12.7 stays 12.7.
        double eh = engine_hours;

        do {

            if (engine_hours > 99999.0 || engine_hours < 0) {
                eh = 0;
                break;
            }
        } while (false);

        return eh;
    }

    /*
     * Validates Accumulated Vehicle Miles value. If the value is not correct
     * it changes to 0
     */
    public static double ValidateAccumulatedVehicleMiles(Event firstEvent, Event secondEvent) {
        // Takes secondEvent's vehicle miles minus firstEvent's, keeps it only when positive and at
        // most 9999, then rounds to two decimals. For example 1500.4 to 1620.9 gives 120.5. A null
        // firstEvent or a decrease gives 0, and a null secondEvent throws inside the try and also
        // leaves 0.
        double accumulatedVehicleMiles = 0;

        do {

            if (firstEvent == null) {
                break;
            }

            try {

                accumulatedVehicleMiles = 0;

                if ((secondEvent.getVehicleMiles() - firstEvent.getVehicleMiles()) > 0) {
                    accumulatedVehicleMiles = secondEvent.getVehicleMiles() - firstEvent.getVehicleMiles();
                }

                if (accumulatedVehicleMiles > 9999 || accumulatedVehicleMiles < 0) {
                    accumulatedVehicleMiles = 0;
                }
            } catch (Exception e) {
            }

        } while (false);

        return Math.round(accumulatedVehicleMiles * 100) / 100.0;
    }

    /*
     * Validates Accumulated Engine Hours value. If the value is not correct
     * it changes to 0
     */
    public static double ValidateAccumulatedEngineHours(Event firstEvent, Event secondEvent) {
        // Same scheme for engine hours, with a ceiling of 99 and one decimal. For example 1200.2
        // to 1203.57 gives 3.37, and Math.round(33.7) / 10.0 gives 3.4.
        double accumulatedEngineHours = 0;

        do {

            if (firstEvent == null) {
                break;
            }

            try {

                accumulatedEngineHours = 0;

                if ((secondEvent.getElapsedEngineHours() - firstEvent.getElapsedEngineHours()) > 0) {
                    accumulatedEngineHours = secondEvent.getElapsedEngineHours() - firstEvent.getElapsedEngineHours();
                }

                if (accumulatedEngineHours > 99 || accumulatedEngineHours < 0) {
                    accumulatedEngineHours = 0;
                }
            } catch (Exception e) {
            }

        } while (false);

        return Math.round(accumulatedEngineHours * 10) / 10.0;
    }

    /*
     * Validates Vehicle KM value. If the value is not correct
     * it changes to 0
     */
    public static long ValidateVehicleKM(double vehicle_miles) {
        // Same range check and rounding as ValidateVehicleMiles. The limit is applied to whatever
        // unit the caller passes.
        long vm = 0;

        do {

            if (vehicle_miles > 9.999999E06 || vehicle_miles < 0) {
                break;
            }

            try {
                vm = Math.round(vehicle_miles);
            } catch (Exception e) {
            }

        } while (false);

        return vm;
    }


    /*
     * Validates Accumulated Vehicle Km value. If the value is not correct
     * it changes to 0
     */
    public static double ValidateAccumulatedVehicleKm(Event firstEvent, Event secondEvent) {
        // Takes the mile difference, converts it to kilometres with ConvertMilesToKm, and only
        // then applies the 9999 ceiling to the kilometre value. So 7000 miles, which is 11265.38
        // km, yields 0 here although ValidateAccumulatedVehicleMiles accepts 7000 miles.
        double accumulatedVehicleMiles = 0;

        do {

            if (firstEvent == null) {
                break;
            }

            try {

                accumulatedVehicleMiles = 0;

                if ((secondEvent.getVehicleMiles() - firstEvent.getVehicleMiles()) > 0) {
                    accumulatedVehicleMiles = secondEvent.getVehicleMiles() - firstEvent.getVehicleMiles();
                }

                // Here The Accumulated Km is Handle
                accumulatedVehicleMiles = Utils.ConvertMilesToKm(accumulatedVehicleMiles);

                if (accumulatedVehicleMiles > 9999 || accumulatedVehicleMiles < 0) {
                    accumulatedVehicleMiles = 0;
                }
            } catch (Exception e) {
            }

        } while (false);

        return Math.round(accumulatedVehicleMiles * 100) / 100.0;
    }

    /*
     * Returns the server date saved in preferences, or a default timestamp when not set
     */
    public static long GetDateFromServer() {
        // Reads "date_server" from preferences as epoch seconds. An unset or empty value returns a
        // fixed fallback timestamp. A non-numeric value makes Long.valueOf throw, which leaves 0.
        long dateServer = 0;

        try {
            String dates = Utils.GetValue("date_server");

            if (dates == null || dates.equals("")) {
                dateServer = 1601337600L; //Not Set
            } else {
                dateServer = Long.valueOf(dates);
            }

        } catch (Exception e) {
        }

        return dateServer;
    }

    /*
     * Returns the absolute value of the given radians in degrees, as an int
     */
    public static int ConvertRadianToDegrees(double rad) {
        // Converts radians to degrees, takes the absolute value and truncates toward zero, so -1.0
        // rad, which is 57.29 degrees, gives 57. The sign is lost, so callers cannot tell
        // directions apart.
        int degrees;
        degrees = (int) Math.abs((rad * 180 / Math.PI));

        return degrees;
    }

    public static SSLContext getATSSLContext()
            throws NoSuchAlgorithmException {

        // Builds a TLS 1.2 context whose client key comes from a PKCS12 keystore asset named by
        // getFMCSAPrivateKeyName. If that asset cannot be opened, a default .p12 asset is used
        // instead. If loading or init fails, the error is logged and the context is still returned
        // without init having run, so the caller only sees the failure when using it.
        SSLContext context = SSLContext.getInstance("TLSv1.2");

        try {

            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            String pathFileName = getFMCSAPrivateKeyName();

            InputStream privateKeyFile;
            try {
                privateKeyFile = MyApplication.GetAppContext().getAssets().open(pathFileName);
            } catch (Exception ex) {
                privateKeyFile = MyApplication.GetAppContext().getAssets().open("apollo.p12");
            }
            try {
                // The same literal password unlocks both the keystore and the private key in it.
                // The finally block closes whichever asset stream was opened, even when load
                // throws.
                keyStore.load(privateKeyFile, "KEYSTORE_PASSWORD".toCharArray());
            } finally {
                privateKeyFile.close();
            }

            KeyManagerFactory keyFactory = KeyManagerFactory.getInstance("X509");
            keyFactory.init(keyStore, "KEYSTORE_PASSWORD".toCharArray());

            // Null trust managers and a null random source make the platform use its default trust
            // store and SecureRandom. Only the client key material comes from the keystore.
            context.init(keyFactory.getKeyManagers(), null, null);

            // Installs a new process-wide CookieManager on each call. This replaces any earlier
            // default handler along with its cookies.
            CookieManager manager = new CookieManager();
            CookieHandler.setDefault(manager);
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("Utils.getATSSLContext: ", e.getMessage());
        }

        return context;
    }

    /*
     * Returns true if is connected to the internet
     */
    public static boolean IsOnline() {
        // Online means an active network that reports connected and that ValidateNet also accepts.
        // No active network, or an exception, yields false.
        boolean rt = false;

        do {

            try {

                ConnectivityManager connMgr = (ConnectivityManager) MyApplication.GetAppContext().
                        getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                if (networkInfo != null && isConnected(networkInfo)) {
                    rt = true;
                    break;
                }

                rt = false;

            } catch (Exception e) {
                rt = false;
                Utils.SendErrorToFirebaseCrashlytics("Utils.IsOnline: ", e.getMessage());
            }


        } while (false);

        return rt;
    }


    /*
    * Returns true if the GPS provider is enabled
    */
    public static boolean IsGPSProviderEnabled() {
        // Reads only whether the GPS provider is switched on in settings. It says nothing about
        // permission or about having a fix; an exception leaves false.
        boolean rt = false;

        do {

            try {
                LocationManager locationManager = (LocationManager) MyApplication.GetAppContext()
                        .getSystemService(Context.LOCATION_SERVICE);
                rt = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("Utils.IsGPSProviderEnabled: ", e.getMessage());
            }

        } while (false);

        return rt;
    }

    /**
     * Combines the platform's connected state with the "net" preference gate, so a stored non-zero
     * "net" value makes IsOnline report offline.
     */
    private static boolean isConnected(NetworkInfo networkInfo) {
        return networkInfo.isConnected() && ValidateNet();
    }

    /**
     * Checks only the Wi-Fi network type through the type-based lookup. It ignores which network
     * is active and does not consult ValidateNet.
     */
    public static boolean IsWifiConnected() {
        boolean isWifiConn = false;

        try {
            ConnectivityManager manager = (ConnectivityManager) MyApplication.GetAppContext().
                    getSystemService(Context.CONNECTIVITY_SERVICE);

            if (manager != null) {
                NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                if (networkInfo != null) {
                    isWifiConn = networkInfo.isConnected();
                }
            }
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("Utils.IsWifiConnected: ", e.getMessage());
        }

        return isWifiConn;
    }

    /**
     * Returns true when the "net" preference is unset, empty or "0". Any other stored value makes
     * IsOnline report offline even with a live connection.
     */
    public static boolean ValidateNet() {
        boolean rt = false;

        do {
            String net = Utils.GetValue("net");

            if (net == null || net.length() == 0 || net.equals("0")) {
                rt = true;
                break;
            }
        } while (false);

        return rt;
    }


    /*
     * Creates a log file
     */
    public static void CreateECMLogFile(String msg) {

        // Appends a timestamped line to HOSECMLogs.csv and mirrors it to the temp file. It only
        // writes when an ELD is loaded with getLogEcmData() == 1 and external storage is mounted
        // writable. In every other case the message is dropped without an error.
        do {

            ELD eld = MySingleton.getInstance().getEld();

            if (eld == null) {
                break;
            }

            if (eld.getLogEcmData() != 1) {
                break;
            }

            if (!Utils.isExternalStorageAvailable() || Utils.isExternalStorageReadOnly()) {
                break;
            }

            File path = new File(Core.getStoragePathHosFolder());

            // Make sure the dir exists
            if (!path.exists()) {
                boolean mkdirs = path.mkdirs();
                if (!mkdirs) {
                    break;
                }
            }

            String fileData = path.toString() + "/HOSECMLogs.csv";

            File fileToWrite = new File(fileData);

            fileToWrite.setReadOnly();

            try {

                // The true flag opens the file in append mode, so earlier lines are kept; the file
                // is created if it is absent.
                Writer output = new FileWriter(fileData, true);

                //Get the Date time of  event
                Calendar cal = Calendar.getInstance();
                Date evtDTGMT = cal.getTime();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.US);

                // Each record is "GMT: yyyy-MM-dd HH:mm Msg: <msg>" followed by "\n". The time has
                // minute precision only, so several records in one minute share a stamp.
                output.append("GMT: " + sdf.format(evtDTGMT) + " Msg: " + msg);

                output.append("\n");
                output.close();

                //Also write the message into a temp csv file to transfer
                CreateECMLogFileTemp(msg);

            } catch (IOException e) {
                Log.d("Util:Error", e.getMessage());
            }

        } while (false);
    }

    /*
     * Creates a log file
     */
    private static void CreateECMLogFileTemp(String msg) {

        // Writes the temp copy that ReadFilesToSend lists for increments 0, 1 and 3 and that
        // DeleteTempLogFile removes. It repeats the ELD and storage checks, so it behaves the same
        // if called on its own.
        do {

            ELD eld = MySingleton.getInstance().getEld();

            if (eld == null) {
                break;
            }

            if (eld.getLogEcmData() != 1) {
                break;
            }

            if (!Utils.isExternalStorageAvailable() || Utils.isExternalStorageReadOnly()) {
                break;
            }

            File path = new File(Core.getStoragePathHosFolder());

            // Make sure the dir exists
            if (!path.exists()) {
                boolean mkdirs = path.mkdirs();
                if (!mkdirs) {
                    break;
                }
            }

            String fileData = path.toString() + "/HOSECMLogsTemp.csv";

            File fileToWrite = new File(fileData);

            fileToWrite.setReadOnly();

            try {

                Writer output = new FileWriter(fileData, true);

                //Get the Date time of  event
                Calendar cal = Calendar.getInstance();
                Date evtDTGMT = cal.getTime();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.US);

                output.append("GMT: " + sdf.format(evtDTGMT) + " Msg: " + msg);

                output.append("\n");
                output.close();

            } catch (IOException e) {
                Log.d("Util:Error", e.getMessage());
            }

        } while (false);
    }

    /*
     * Creates a log file
     */
    public static void CreateLogFile(String msg) {

        // General log. Unlike the ECM log it has no ELD gate, so it writes whenever storage is
        // mounted writable, and after a successful write the message also goes to Crashlytics. The
        // temp copy it triggers is gated by the ELD ECM flag, so HOSLogsTemp.csv only grows when
        // getLogEcmData() is 1.
        do {


            if (!Utils.isExternalStorageAvailable() || Utils.isExternalStorageReadOnly()) {
                break;
            }

            File path = new File(Core.getStoragePathHosFolder());

            // Make sure the dir exists
            if (!path.exists()) {
                boolean mkdirs = path.mkdirs();
                if (!mkdirs) {
                    break;
                }
            }

            String fileData = path.toString() + "/HOSLogs.csv";

            File fileToWrite = new File(fileData);

            fileToWrite.setReadOnly();

            try {

                Writer output = new FileWriter(fileData, true);

                //Get the Date time of  event
                Calendar cal = Calendar.getInstance();
                Date evtDTGMT = cal.getTime();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.US);

                output.append("GMT: " + sdf.format(evtDTGMT) + " Msg: " + msg);

                output.append("\n");
                output.close();

                //Also write the message into a temp csv file to transfer
                CreateLogFileTemp(msg);

                SendErrorToFirebaseCrashlytics("Utils:CreateLogFile:",msg);

            } catch (IOException e) {
                SendErrorToFirebaseCrashlytics("Utils:CreateLogFile:",e.getMessage());
            }

        } while (false);
    }

    /*
     * Creates a log file
     */
    private static void CreateLogFileTemp(String msg) {

        // Same format as the permanent log, written to HOSLogsTemp.csv. IO errors are swallowed,
        // so a failed temp write still leaves the permanent line in place.
        do {

            ELD eld = MySingleton.getInstance().getEld();

            if (eld == null) {
                break;
            }

            if (eld.getLogEcmData() != 1) {
                break;
            }

            if (!Utils.isExternalStorageAvailable() || Utils.isExternalStorageReadOnly()) {
                break;
            }

            File path = new File(Core.getStoragePathHosFolder());

            // Make sure the dir exists
            if (!path.exists()) {
                boolean mkdirs = path.mkdirs();
                if (!mkdirs) {
                    break;
                }
            }

            String fileData = path.toString() + "/HOSLogsTemp.csv";

            File fileToWrite = new File(fileData);

            fileToWrite.setReadOnly();

            try {

                Writer output = new FileWriter(fileData, true);

                //Get the Date time of  event
                Calendar cal = Calendar.getInstance();
                Date evtDTGMT = cal.getTime();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.US);

                output.append("GMT: " + sdf.format(evtDTGMT) + " Msg: " + msg);

                output.append("\n");
                output.close();

            } catch (IOException e) {
                //
            }

        } while (false);
    }

    /**
     * Removes both temp CSVs. Only a read-only mount stops it; a missing folder is created first,
     * and deleting a file that is not there simply returns false.
     */
    public static void DeleteTempLogFile() {

        do {

            if (isExternalStorageReadOnly()) {
                break;
            }

            File path = new File(Core.getStoragePathHosFolder());

            // Make sure the dir exists
            if (!path.exists()) {
                boolean mkdirs = path.mkdirs();
                if (!mkdirs) {
                    break;
                }
            }

            try {
                String fileData = path.toString() + "/HOSLogsTemp.csv";
                File file = new File(fileData);
                file.delete();

                String fileDataEcm = path.toString() + "/HOSECMLogsTemp.csv";
                File fileEcm = new File(fileDataEcm);
                fileEcm.delete();
            } catch (Exception e) {
            }

        } while (false);
    }

    /**
     * Deletes the permanent ECM log and then both temp logs through DeleteTempLogFile. HOSLogs.csv
     * is kept.
     */
    public static void DeleteECMLogFile() {

        do {
            if (isExternalStorageReadOnly()) {
                break;
            }

            File path = new File(Core.getStoragePathHosFolder());

            // Make sure the dir exists
            if (!path.exists()) {
                boolean mkdirs = path.mkdirs();
                if (!mkdirs) {
                    break;
                }
            }

            try {
                String fileData = path.toString() + "/HOSECMLogs.csv";
                File file = new File(fileData);
                file.delete();

                DeleteTempLogFile();
            } catch (Exception e) {
            }

        } while (false);
    }

    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageAvailable() {
        // True only for MEDIA_MOUNTED. Read-only, removed or unmounted states, and any exception,
        // give false.
        boolean rt = true;

        do {

            try {
                String state = Environment.getExternalStorageState();

                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    rt = true;
                    break;
                }

                rt = false;

            } catch (Exception e) {
                rt = false;
                SendErrorToFirebaseCrashlytics("Utils.isExternalStorageAvailable: ", e.getMessage());
            }

        } while (false);

        return rt;
    }

    /* Checks if external storage is mounted read only */
    public static boolean isExternalStorageReadOnly() {
        // True only for MEDIA_MOUNTED_READ_ONLY. The log writers check both this and
        // isExternalStorageAvailable before writing.
        boolean rt = true;

        do {

            try {
                String state = Environment.getExternalStorageState();

                if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                    rt = true;
                    break;
                }

                rt = false;

            } catch (Exception e) {
                rt = false;
                SendErrorToFirebaseCrashlytics("Utils.isExternalStorageReadOnly: ", e.getMessage());
            }

        } while (false);

        return rt;
    }

    /**
     * Saves the device Android id (or serial) as the mobile id of the ELD when it has none.
     */
    public static void GetMobileId() {
        // Fills the ELD's mobile id when it is blank, trying ANDROID_ID first and Build.SERIAL
        // when that is null, empty or "unknown", then saves it through EldBL.AddEld. With no ELD
        // loaded, a new ELD carrying only this id is saved. If both sources are unusable nothing
        // is saved.
        do {

            try {

                ELD eld = MySingleton.getInstance().getEld();

                if (eld == null) {
                    eld = new ELD();
                }

                String mobileId = eld.getMobileId();

                if (mobileId == null || mobileId.length() == 0) {

                    String androidId = Settings.Secure.getString(MyApplication.GetAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);

                    if (androidId == null || androidId.length() == 0 || androidId.toLowerCase().equals("unknown")) {
                        // On recent Android versions Build.SERIAL reads as "unknown" for apps,
                        // which the following check treats the same as empty.
                        androidId = Build.SERIAL;
                    }

                    if (androidId == null || androidId.length() == 0 || androidId.toLowerCase().equals("unknown")) {
                        break;
                    }

                    eld.setMobileId(androidId);
                    EldBL.AddEld(eld);
                }

            } catch (Exception e) {
                SendErrorToFirebaseCrashlytics("Utils.GetMobileId: ", e.getMessage());
            }

        } while (false);
    }

    /**
     * Returns the device Android id (or serial).
     *
     * @return mobile id or empty string
     */
    public static String GetMobileIdValue() {

        // Same source order as GetMobileId, but it only returns the value and saves nothing. It
        // returns "" when neither source is usable or on an exception.
        String androidId = "";

        do {

            try {

                androidId = Settings.Secure.getString(MyApplication.GetAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);

                if (androidId == null || androidId.length() == 0 || androidId.toLowerCase().equals("unknown")) {
                    androidId = Build.SERIAL;
                }

                if (androidId == null || androidId.length() == 0 || androidId.toLowerCase().equals("unknown")) {
                    androidId = "";
                    break;
                }

            } catch (Exception e) {
                androidId = "";
                SendErrorToFirebaseCrashlytics("Utils.GetMobileIdValue: ", e.getMessage());
            }

        } while (false);

        return androidId;
    }

    /**
     * Reverses the byte order of a hex string two characters at a time, so "1A2B3C" gives
     * "3C2B1A". With odd length the first character is dropped: "ABC" gives "BC".
     */
    public static String flipHEX(String source) {
        StringBuilder hexEvt = new StringBuilder(source.length());
        for (int i = source.length(); i > 1; i -= 2) {
            String secondHex = source.substring(i - 2, i);
            hexEvt.append(secondHex);
        }

        return hexEvt.toString();
    }

    /**
     * Anything Double.parseDouble accepts counts as numeric, including padded " 12 ", "1e3", "NaN"
     * and "Infinity". Null and empty strings give false.
     */
    public static boolean isNumeric(String str) {
        try {
            Double.parseDouble(str);
        } catch (NumberFormatException | NullPointerException nfe) {
            return false;
        }
        return true;
    }

    /*
     * Returns the free space of the data directory in KB
     */
    public static long StorageAvailable() {

        // getFreeSpace counts all free bytes of the data partition, including space the system may
        // reserve, and the result is in whole kilobytes. An exception leaves 0.
        long totalSize = 0;

        do {

            try {

                File path = Environment.getDataDirectory();

                totalSize = path.getFreeSpace() / 1024;

            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("Utils.BatteryLevel: ", e.getMessage());
            }


        } while (false);

        return totalSize;
    }

    /*
     * Rotates the low byte of the value 3 bits to the left
     */
    public static int lro(int value) {

        // Pads the binary text to at least 8 digits, keeps the low 8, appends the first three bits
        // and keeps the last 8, which rotates the byte left by 3. For example 0x81 (10000001)
        // gives 00001100, which is 0x0C. Bits above the low byte are discarded, and a negative
        // input's low byte is rotated the same way.
        int myByte = 0;

        do {

            String binary = Utils.LeftPad(Integer.toBinaryString(value), 8);
            String str = binary.substring(binary.length() - 8, binary.length());

            for (int i = 0; i < 3; i++) {
                str += str.charAt(i);
            }

            str = str.substring(str.length() - 8, str.length());

            int result = Integer.parseInt(str, 2);

            myByte = result;

        } while (false);

        return myByte;
    }

    /**
     * Returns upper-case hex with an even digit count: 10 gives "0A", 255 gives "FF" and 256 gives
     * "0100". Zero gives "00". A negative number formats as eight two's-complement digits, so -1
     * gives "FFFFFFFF".
     */
    public static String DecToHex(int num) {

        String data = "00";

        do {

            if (num == 0) {
                data = "00";
                break;
            }

            data = String.format("%X", num);

            // If is Odd number, add an 0 to left
            if (data.length() % 2 != 0) {
                data = "0" + data;
            }

        } while (false);

        return data;
    }

    /**
     * Masking with 0xFF maps negative bytes to 0x80 through 0xFF, so (byte) -1 gives "FF" instead
     * of a sign-extended value.
     */
    public static String byteToHex(byte b) {
        String hex = "";
        do {
            try {
                char[] hexChars = new char[2];
                int v = b & 0xFF;
                hexChars[0] = hexArray[v >>> 4];
                hexChars[1] = hexArray[v & 0x0F];
                hex=new String(hexChars);

            } catch (Exception e) {
                hex = "";
            }
        } while (false);
        return hex;
    }

    /**
     * Writes two hex digits per byte in order, so {0x0A, -1} gives "0AFF". An empty array gives
     * "", and so does a null array, through the caught exception.
     */
    public static String bytesToHex(byte[] bytes) {

        String line = "";

        do {
            try {
                char[] hexChars = new char[bytes.length * 2];
                for (int j = 0; j < bytes.length; j++) {
                    int v = bytes[j] & 0xFF;
                    hexChars[j * 2] = hexArray[v >>> 4];
                    hexChars[j * 2 + 1] = hexArray[v & 0x0F];
                }
                line = new String(hexChars);
            } catch (Exception e) {
                line = "";
            }
        } while (false);

        return line;
    }

    /**
     * Decodes each two-digit pair to one char in the 0 to 255 range, so "4869" gives "Hi". An odd
     * length throws on the last pair and a non-hex pair throws NumberFormatException; neither
     * exception is caught.
     */
    public static String hexToText(String hexTxt) {
        StringBuilder output = new StringBuilder("");
        for (int i = 0; i < hexTxt.length(); i += 2) {
            String str = hexTxt.substring(i, i + 2);
            output.append((char) Integer.parseInt(str, 16));
        }
        return output.toString();
    }

    /**
     * Same pair-by-pair decoding as hexToText, with the same exceptions on odd length or non-hex
     * digits.
     */
    public static String hexToAscii(String hexTxt) {
        StringBuilder output = new StringBuilder();
        for (int i = 0; i < hexTxt.length(); i += 2) {
            String str = hexTxt.substring(i, i + 2);
            output.append((char) Integer.parseInt(str, 16));
        }
        return output.toString();
    }

    /**
     * Packs each hex pair into one byte, so "FF01" gives {-1, 1}. A non-hex character makes
     * Character.digit return -1, which goes into the byte instead of throwing. An odd length
     * throws on the final charAt.
     */
    public static byte[] hexStringToByteArray(String hex) {
        int length = hex.length();
        byte[] data = new byte[length / 2];
        for (int i = 0; i < length; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Sums each letter or digit's char code minus 48, so digits count at face value and 'A' to 'Z'
     * count 17 to 42. Lower-case letters start at 49 for 'a', and other characters are skipped:
     * "A-1" gives 17 + 1 = 18. Letters outside ASCII count by their code point.
     */
    public static int ConvertStringToDecimal(String line) {

        int decValue = 0;

        do {

            try {

                for (int i = 0; i < line.length(); i++) {
                    char b = line.charAt(i);
                    if (Character.isLetter(b) || Character.isDigit(b)) {
                        int value = (int) b;
                        value -= 48;
                        decValue = decValue + value;
                    }
                }

            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("Utils.ConvertStringToDecimal: ", e.getMessage());
            }


        } while (false);

        return decValue;
    }



    /**
     * Computes the line check value: the letter-and-digit sum, its low byte, a left rotation by 3
     * in lro, an XOR with a fixed constant, and the last two hex digits. For "A1" the sum is 18
     * (0x12), lro gives 0x90, and the two low hex digits of the XOR result are returned. Any
     * exception returns "00".
     */
    public static String CalculateLineCheckValue(String line) {

        String lineDatacheck = "00";

        try {

            String decVal = DecToHex(ConvertStringToDecimal(line));

            // DecToHex returns an even digit count of at least two, so this substring cannot fail.
            // It keeps only the low byte of sums above 255.
            String lowByte = decVal.substring(decVal.length() - 2, decVal.length());

            int value = Integer.valueOf(lowByte, 16);
            value = 0x96 ^ Utils.lro(value);
            decVal = Utils.DecToHex(value);
            lineDatacheck = decVal.substring(decVal.length() - 2, decVal.length());

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("Utils.CalculateLineCheckValue: ", e.getMessage());
        }

        return lineDatacheck;
    }

    /**
     * Computes the file check value from the line count. The count is kept to four hex digits,
     * each byte is rotated left by 3 with lro, the two are rejoined, XORed with a fixed constant
     * and reduced to four hex digits. For one line, "0001" splits into 00 and 01, which rotate to
     * 00 and 08, giving "0008" before the XOR.
     */
    public static String CalculateFileCheckValue(int lineNumber) {

        String fileDataCheck = "00";

        do {

            try {

                String lineCnt = Utils.DecToHex(lineNumber);

                // LeftPad followed by the substring keeps exactly the low 16 bits as four hex
                // digits. For example 70000 (0x11170) becomes "1170".
                lineCnt = Utils.LeftPad(lineCnt, 4);

                lineCnt = lineCnt.substring(lineCnt.length() - 4, lineCnt.length());

                String lineCount1 = lineCnt.substring(0, 2);
                String lineCount2 = lineCnt.substring(2, 4);

                // Each byte is rotated on its own, so bits never carry between the high and low
                // halves of the count.
                int rotatedHigh = Utils.lro(Integer.valueOf(lineCount1, 16));
                int rotatedLow = Utils.lro(Integer.valueOf(lineCount2, 16));

                String side1 = Utils.DecToHex(rotatedHigh);
                String side2 = Utils.DecToHex(rotatedLow);

                lineCnt = side1 + side2;

                int xor = Integer.valueOf(lineCnt, 16);

                int fileCnt = xor ^ 38556;

                lineCnt = Utils.DecToHex(fileCnt);

                lineCnt = Utils.LeftPad(lineCnt, 4);

                // The XOR result is padded and cut back to four hex digits, so the file check
                // value is always four characters when no exception occurs.
                fileDataCheck = lineCnt.substring(lineCnt.length() - 4, lineCnt.length());

            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("Utils.CalculateFileCheckValue: ", e.getMessage());
            }


        } while (false);

        return fileDataCheck;

    }

    /**
     * Zero-pads on the left up to size, so ("A", 4) gives "000A". Longer strings are returned
     * unchanged rather than cut.
     */
    private static String LeftPad(String line, int size) {

        String rt = "";

        do {

            rt = line;

            if (line.length() < size) {
                int stringSize = size - line.length();
                for (int i = 0; i < stringSize; i++) {
                    rt = "0" + rt;
                }
            }

        } while (false);

        return rt;
    }

    /**
     * dateTime is in seconds and is multiplied by 1000 for Date. An unknown zone ID makes
     * TimeZone.getTimeZone fall back to GMT rather than fail, and formatting uses US locale
     * symbols.
     */
    public static String ConvertDateTimeToFormat(long dateTime, String timeZone, String format) {
        TimeZone chosenTimeZone = TimeZone.getTimeZone(timeZone);
        @SuppressLint("SimpleDateFormat") DateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
        dateFormat.setTimeZone(chosenTimeZone);
        return dateFormat.format(new Date(dateTime * 1000));
    }

    /**
     * Multiplies by 3.78541 and rounds to two decimals, so 10 gallons give 37.85 litres.
     */
    public static double ConvertGallonsToLiters(double gallons) {
        double liters = (gallons * 3.78541);

        if (liters != 0) {
            try {
                liters = (Math.round((liters) * 100) / 100.0);
            } catch (Exception e) {
            }
        }

        return liters;
    }

    /**
     * Multiplies by 0.264172 and rounds to two decimals, so 10 litres give 2.64 gallons.
     */
    public static double ConvertLitersToGallons(double liters) {
        double gallons = (liters * 0.264172);

        if (gallons != 0) {
            try {
                gallons = (Math.round((gallons) * 100) / 100.0);
            } catch (Exception e) {
            }
        }

        return gallons;
    }

    /**
     * Multiplies by 1.60934 and rounds to two decimals, so 10 miles give 16.09 km.
     */
    public static double ConvertMilesToKm(double miles) {
        double result = 0;

        try {
            result = miles * MILES_TO_KM;
            if (result != 0) {
                result = Math.round(result * 100) / 100.0;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Divides by 1.60934 and rounds to two decimals, so 10 km give 6.21 miles.
     */
    public static double ConvertKmToMiles(double km) {
        double result = 0;

        try {
            result = km / MILES_TO_KM;
            if (result != 0) {
                result = (Math.round((result) * 100) / 100.0);
            }
        } catch (Exception e) {
        }
        return result;
    }


    /**
     * Bounds x to the range from min to max. If min exceeds max, the result is min.
     */
    public static double Clamp(double x, double min, double max) {
        return Math.max(min, Math.min(max, x));
    }

    /**
     * Returns the constant "00" for any event and driver; neither argument is read.
     */
    public static String CalculateDataCheckValue(Event evt, Driver driver) {
        return "00";
    }

    /**
     * Chooses which temp logs to return by increment: 0 and 3 give both, ECM first; 1 gives only
     * the ECM temp log; 2 gives only the general one. Any other value gives an empty list, and
     * files that do not exist are skipped. Unusable storage returns null, and a null increment
     * throws on unboxing, which returns the empty list.
     */
    public static List<File> ReadFilesToSend(Integer increment) {
        List<File> list = new ArrayList<>();

        do {
            try {

                if (!isExternalStorageAvailable() || isExternalStorageReadOnly()) {
                    list = null;
                    break;
                }

                String fileNameLogs = Core.getStoragePathHosFolder() + "/HOSECMLogsTemp.csv";
                String fileNameHosLogs = Core.getStoragePathHosFolder() + "/HOSLogsTemp.csv";

                File logsFile = new File(fileNameLogs);
                File hosLogsFile = new File(fileNameHosLogs);

                switch (increment) {
                    case 0: {
                        if (logsFile.exists()) {
                            list.add(logsFile);
                        }

                        if (hosLogsFile.exists()) {
                            list.add(hosLogsFile);
                        }

                        break;
                    }

                    //Just Send Logs
                    case 1: {
                        if (logsFile.exists()) {
                            list.add(logsFile);
                        }

                        break;
                    }

                    //Just Send  HOS LOgs
                    case 2: {
                        if (hosLogsFile.exists()) {
                            list.add(hosLogsFile);
                        }

                        break;
                    }

                    //Send Both
                    case 3: {
                        if (logsFile.exists()) {
                            list.add(logsFile);
                        }

                        if (hosLogsFile.exists()) {
                            list.add(hosLogsFile);
                        }

                        break;
                    }
                }

            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("Utils.ReadFilesToSend: ", e.getMessage());
            }


        } while (false);

        return list;
    }

    /**
     * Turns each letter or digit into the decimal text of its char code minus 48 and concatenates
     * the pieces. So "A12" gives "17" + "1" + "2" = "1712"; other characters are skipped.
     */
    private static String GetNumericDigits(String s) {

        String sNumeric = "";

        do {

            try {

                for (int i = 0; i < s.length(); i++) {
                    char b = s.charAt(i);
                    if (Character.isLetter(b) || Character.isDigit(b)) {
                        int value = (int) b;
                        value -= 48;
                        sNumeric += String.valueOf(value);
                    }
                }

            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("Utils.GetNumericDigits: ", e.getMessage());
            }


        } while (false);

        return sNumeric;
    }

    /*
     * Returns the last two digits of the sum of the digits in the driver license
     */
    public static String GetNumericDigitsOfDriverLicense(String license) {

        // Sums only the digits of the license and returns exactly two characters. "D1234567" sums
        // to 28 and gives "28", twelve 9s sum to 108 and give "08", and a sum of 5 gives "05". A
        // null license throws inside the try, leaving sum 0 and "00".
        int sum = 0;

        try {

            for (int i = 0; i < license.length(); i++) {
                char b = license.charAt(i);
                if (Character.isDigit(b)) {
                    int value = (int) b;
                    value -= 48;
                    sum = sum + value;
                }
            }

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("Utils.GetNumericDigitsOfDriverLicense: ", e.getMessage());
        }

        String sumText = String.valueOf(sum);

        if (sum > 99) {
            return sumText.substring(sumText.length() - 2, sumText.length());
        }

        if (sum < 10) {
            return "0" + sumText;
        }

        return sumText;
    }

    /**
     * True when the last odometer reading is under an hour old, that is, its timestamp is after
     * now minus 3600 seconds. No reading, or an exception, gives false.
     */
    public static boolean UpdateLastOffsetByECM() {
        boolean correct = false;

        do {
            try {

                ECMDoubleValue vehicleOdometerValue = BluetoothService.getLastOdometerValue();

                if (vehicleOdometerValue != null) {

                    long currentTimeStamp = System.currentTimeMillis() / 1000;

                    currentTimeStamp -= 60 * 60;

                    long ecmTimeStamp = vehicleOdometerValue.getTimestamp().getTime() / 1000;

                    if (currentTimeStamp < ecmTimeStamp) {
                        correct = true;
                        break;
                    }

                }

            } catch (Exception e) {
                //DO nothing
            }

        } while (false);

        return correct;
    }

    /*
       Returns the current Elapsed Engine Hours from the Engine
    */
    public static double GetElapsedEngineHours() {
        // Delegates to the time-filtered reading, so callers get 0 rather than a stale
        // engine-hours value.
        return GetElapsedEngineHoursByTime();
    }


    /*
      Returns the last elapsed engine hours values, returns 0
      if value is older than 2 minutes
     */
    public static double GetElapsedEngineHoursByTime() {

        // Uses the last total-engine-hours reading only when it is younger than 120 seconds. A
        // reading exactly 120 seconds old already counts as stale and gives 0, as does a missing
        // reading.
        double elapsedEngineHours = 0;

        do {

            try {

                ECMDoubleValue lastHourReading = BluetoothService.getLastTotalEngineHoursValue();

                if (lastHourReading == null) {
                    break;
                }

                long currentTimeStamp = System.currentTimeMillis() / 1000;
                long hourTimeStamp = lastHourReading.getTimestamp().getTime() / 1000;

                if ((currentTimeStamp - 120) >= hourTimeStamp) {
                    elapsedEngineHours = 0;
                    break;
                }

                elapsedEngineHours = lastHourReading.getValue();

            } catch (Exception e) {
                SendErrorToFirebaseCrashlytics("Utils.GetElapsedEngineHours: ", e.getMessage());
            }

        } while (false);

        return elapsedEngineHours;
    }

    public static Double GetLastReadOdometer() {

        // Delegates to GetLastOdometerByTime, so it applies the same 120-second freshness rule and
        // returns 0.0 for a stale or missing reading.
        return GetLastOdometerByTime();
    }

    public static ECMDoubleValue GetLastReadOdometerValueByTime() {

        // Returns a value-0 reading stamped at the epoch instead of null. Callers can read
        // getValue and getTimestamp without a null check, but must treat 0 as no reading.
        ECMDoubleValue rt = new ECMDoubleValue(0, new Date(0));

        do {

            try {

                // Get the las odometer that has been read
                ECMDoubleValue lastReading = BluetoothService.getLastOdometerValue();

                if (lastReading == null) {
                    break;
                }

                long currentTimeStamp = System.currentTimeMillis() / 1000;
                long readingTimeStamp = lastReading.getTimestamp().getTime() / 1000;

                if ((currentTimeStamp - 120) >= readingTimeStamp) {
                    break;
                }

                rt = lastReading;

            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("Utils.GetLastReadOdometerTime: ", e.getMessage());
            }

        } while (false);

        return rt;
    }

    /*
       Returns the last current vehicle speed
    */
    public static Integer GetLastSpeed() {

        // Uses the last speed reading only when it is younger than 120 seconds and truncates it to
        // an int, so 55.9 gives 55. A stale or missing reading gives 0.
        Integer vel = 0;

        do {

            try {

                // Get the last speed that has been read
                ECMDoubleValue lastReading = BluetoothService.getLastSpeed();

                if (lastReading == null) {
                    break;
                }

                long currentTimeStamp = System.currentTimeMillis() / 1000;
                long readingTimeStamp = lastReading.getTimestamp().getTime() / 1000;

                if ((currentTimeStamp - 120) >= readingTimeStamp) {
                    break;
                }

                vel = (int) lastReading.getValue();

            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("Utils.GetLastSpeed: ", e.getMessage());
            }

        } while (false);

        return vel;
    }

    /*
     * Returns the last Reading of the Odometer, returns 0
     * if last reading was done longer than 2 minutes
     */
    public static Double GetLastOdometerByTime() {

        // Same 120-second freshness rule as the other ECM readers; it returns the raw odometer
        // value as read, or 0.
        double vehicleMiles = 0;

        do {

            try {

                // Get the las odometer that has been read
                ECMDoubleValue lastReading = BluetoothService.getLastOdometerValue();

                if (lastReading == null) {
                    break;
                }

                //if the Value is longer than 2 minutes
                long currentTimeStamp = System.currentTimeMillis() / 1000;
                long readingTimeStamp = lastReading.getTimestamp().getTime() / 1000;

                if ((currentTimeStamp - 120) >= readingTimeStamp) {
                    break;
                }

                vehicleMiles = lastReading.getValue();

            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("Utils.GetLastSpeed: ", e.getMessage());
            }

        } while (false);

        return vehicleMiles;
    }

    /*
     * Returns the last Reading of the Distance in PU or YM, returns 0
     * if last reading was done longer than 3 minutes
     */
    public static DistanceDoubleValue GetLastDistanceInPuByTime() {

        // Distance in PU from PUDistanceDataManager, kept when younger than 180 seconds. The
        // fallback is 0 tagged with the ECM provider ordinal.
        DistanceDoubleValue puMiles = new DistanceDoubleValue(0, Core.DistanceProvider.ECM.ordinal());

        do {

            try {

                // Get the last distance that has been read
                DistanceDoubleValue lastReading = PUDistanceDataManager.getInstance().getLastDistanceInPU();

                if (lastReading == null) {
                    break;
                }

                //if the Value is longer than 3 minutes
                long currentTimeStamp = System.currentTimeMillis() / 1000;
                long readingTimeStamp = lastReading.getTimestamp().getTime() / 1000;

                if ((currentTimeStamp - 180) >= readingTimeStamp) {
                    break;
                }

                puMiles = lastReading;

            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("Utils.GetLastDistanceInPuByTime: ", e.getMessage());
            }

        } while (false);

        return puMiles;
    }

    /*
     * Returns the last Reading of the Distance using ECM values, returns 0
     * if last reading was done longer than 3 minutes
     */
    public static DistanceDoubleValue GetLastDistanceByECMByTime() {

        // Distance computed from ECM values, with the same 180-second window and a 0 fallback
        // tagged ECM.
        DistanceDoubleValue ecmMiles = new DistanceDoubleValue(0, Core.DistanceProvider.ECM.ordinal());

        do {

            try {

                // Get the last distance that has been read
                DistanceDoubleValue lastReading = DistanceDataManager.getInstance().getLastDistanceByECM();

                if (lastReading == null) {
                    break;
                }

                //if the Value is longer than 3 minutes
                long currentTimeStamp = System.currentTimeMillis() / 1000;
                long readingTimeStamp = lastReading.getTimestamp().getTime() / 1000;

                if ((currentTimeStamp - 180) >= readingTimeStamp) {
                    break;
                }

                ecmMiles = lastReading;

            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("Utils.GetLastDistanceByECMByTime: ", e.getMessage());
            }

        } while (false);

        return ecmMiles;
    }

    /*
     * Returns the last Reading of the Distance using GPS, returns 0
     * if last reading was done longer than 3 minutes
     */
    public static DistanceDoubleValue GetLastDistanceByGPSByTime() {

        // Distance computed from GPS, with the same 180-second window. Unlike the other two, the
        // fallback is tagged with the GPS provider ordinal.
        DistanceDoubleValue gpsMiles = new DistanceDoubleValue(0, Core.DistanceProvider.GPS.ordinal());

        do {

            try {

                // Get the last distance that has been read
                DistanceDoubleValue lastReading = DistanceDataManager.getInstance().getLastDistanceGPS();

                if (lastReading == null) {
                    break;
                }

                //if the Value is longer than 3 minutes
                long currentTimeStamp = System.currentTimeMillis() / 1000;

                long readingTimeStamp = lastReading.getTimestamp().getTime() / 1000;

                if ((currentTimeStamp - 180) >= readingTimeStamp) {
                    break;
                }

                gpsMiles = lastReading;

            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("Utils.GetLastDistanceByGPSByTime: ", e.getMessage());
            }

        } while (false);

        return gpsMiles;
    }

    /**
     * Compresses into memory and returns the encoded bytes. The quality number is ignored by
     * lossless formats such as PNG.
     */
    public static byte[] GeByteFromBitmap(Bitmap bm, Bitmap.CompressFormat format, int qualityNumber) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(format, qualityNumber, baos); //bm is the bitmap object
        return baos.toByteArray();
    }

    /*
     * Resolves the address of the last known GPS location for the DVIR
     */
    public static void GetCurrentLocationDVIR() {
        // Needs the GPS provider enabled and either fine or coarse location permission. It then
        // passes the provider's last cached fix to GPSService for address lookup. No new fix is
        // requested, so with nothing cached nothing happens.
        do {
            try {

                Context context = MyApplication.GetAppContext();

                LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

                if (lm == null || !lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    break;
                }

                if (androidx.core.content.ContextCompat.checkSelfPermission(MyApplication.GetAppContext(), "android.permission.ACCESS_FINE_LOCATION")
                        != PackageManager.PERMISSION_GRANTED && androidx.core.content.ContextCompat.checkSelfPermission(MyApplication.GetAppContext(), "android.permission.ACCESS_COARSE_LOCATION")
                        != PackageManager.PERMISSION_GRANTED) {
                    break;
                }

                Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location == null) {
                    break;
                }

                GPSService.getAddressFromGoogleDVIR(location);

            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("Utils.GetCurrentLocationDVIR: ", e.getMessage());
            }
        } while (false);
    }

    public static GPSLocation GetGPSLocation() {
        // Starts from an "Unknown" placeholder and copies GPSService's fix only when its datetime
        // is within 150 seconds of now in either direction. Latitude and longitude are rounded to
        // two decimals, roughly a kilometre, so 45.4215 becomes 45.42.
        GPSLocation gps = new GPSLocation("Unknown", "Unknown", "Unknown", "Unknown", 0, 0, 0, 0, 5, "Unknown", "Unknown");

        long now = System.currentTimeMillis() / 1000;

        try {
            GPSLocation gps2 = GPSService.getGpsLocation();
            if (gps2 != null && Math.abs(now - gps2.getDatetime()) < 150) {
                gps.setCity(gps2.getCity());
                gps.setState(gps2.getState());
                gps.setCountry(gps2.getCountry());
                gps.setCountryCode(gps2.getCountryCode());
                gps.setLatitude(Math.round((gps2.getLatitude()) * 100) / 100.0);
                gps.setLongitude(Math.round((gps2.getLongitude()) * 100) / 100.0);
                gps.setDatetime(gps2.getDatetime());
                gps.setSpeed(gps2.getSpeed());
                gps.setDistanceLastCoordinates(gps2.getDistanceLastCoordinates());
                gps.setGeoLocationDescription(gps2.getGeoLocationDescription());
                gps.setGeoLocation(gps2.getGeoLocation());
            }
        } catch (Exception e) {
            SendErrorToFirebaseCrashlytics("Utils.GetGPSLocation: ", e.getMessage());
        }

        return gps;
    }

    /*
    Saves the key and its value ( used for recurent calls);
     */
    public static void SaveKey(String key, String value) {
        // apply() updates the in-memory preferences at once and writes to disk later, so a
        // following GetValue in this process already sees the new value.
        try {
            // Storing
            SharedPreferences settings = MyApplication.GetAppContext().getSharedPreferences("data", Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = settings.edit();
            editor.putString(key, value);

            editor.apply();

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("Utils.SaveKey: ", e.getMessage());
        }
    }

    /*
    Removes the key and its value from storage
     */
    public static void RemoveValue(String key) {
        // Removes the key from the same "data" preferences file, after which GetValue returns ""
        // for it.
        try {
            SharedPreferences settings = MyApplication.GetAppContext().getSharedPreferences("data", Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = settings.edit();
            editor.remove(key);
            editor.apply();
        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("Utils.GetValue: key: " + key + " error: ", e.getMessage());
        }
    }

    /*
    Will return the key value (saved on storage);
     */
    public static String GetValue(String key) {
        // A missing key and a failed read both return "", so callers cannot tell an unset value
        // from an error.
        String value = "";

        do {
            try {
                value = MyApplication.GetAppContext().getSharedPreferences("data", Context.MODE_PRIVATE).getString(key, "");
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("Utils.GetValue: key: " + key + " error: ", e.getMessage());
            }
        } while (false);

        return value;
    }

    /**
     * @return version name of the installed package, or empty string
     */
    public static String GetVersionName() {
        // Returns versionName from the package manager, or "" if the lookup throws.
        String version = "";
        try {
            Context context = MyApplication.GetAppContext();
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            SendErrorToFirebaseCrashlytics("Utils.GetVersionName: ", e.getMessage());
        }

        return version;
    }

    /**
     * Linear search returning the first home base with a matching id, or null when there is none.
     * A null list throws.
     */
    public static HomeBase findHomeBaseById(List<HomeBase> list, int hosHomeBaseId) {
        HomeBase homeBase = null;

        for (HomeBase hb : list) {
            if (hosHomeBaseId == hb.getHomeBaseId()) {
                homeBase = hb;
                break;
            }
        }

        return homeBase;
    }

    /**
     * Same first-match search by client id; it returns null when none matches.
     */
    public static HosClient findHosClientById(List<HosClient> list, int hosClientId) {
        HosClient hosClient = null;

        for (HosClient hc : list) {
            if (hosClientId == hc.getHosClientId()) {
                hosClient = hc;
                break;
            }
        }

        return hosClient;
    }

    /*
     * Returns true if the driver can be set to driving
     */
    public static boolean canDriverGoToDriving(Driver driver, long currentDateTime) {

        // Returns false when any of these hold: no driver or vehicle profile, an asset id equal to
        // Core.ASSET_ID_NOME, any driver event after now, or a last event before now that is
        // automatic driving with getClientData1() == 1. It also returns false when
        // ValidateEventGoToDriving rejects the last duty-status event. Drivers under an exemption
        // must also pass that check for the vehicle's unidentified-driver event. Any exception
        // returns false.
        boolean result = false;

        do {

            try {

                VehicleProfile vp = MySingleton.getInstance().getVehicleProfile();

                if (driver == null || vp == null) {
                    break;
                }

                if (vp.getHosAssetId().equals(Core.ASSET_ID_NOME)) {
                    break;
                }

                //Check if there's a future event ahead
                Event nextEvent = EventBL.GetAfter(driver.getHosDriverId(), System.currentTimeMillis() / 1000);

                if (nextEvent != null) {
                    break;
                }

                // nextEvent is reused here for the driver's last event before now, after the check
                // above has established there is none ahead.
                nextEvent = EventBL.GetBefore(driver.getHosDriverId(), System.currentTimeMillis() / 1000);

                boolean lastEventIsAutomaticDriving = false;

                if (nextEvent != null && EventBL.isEventDrivingAutomatic(nextEvent)) {

                    if (nextEvent.getClientData1() == 1) {
                        lastEventIsAutomaticDriving = true;
                    }
                }

                //If last event was automatic Driving and not close yet, I cannot put information for active driver
                if (lastEventIsAutomaticDriving) {
                    break;
                }

                // For exempt drivers both the driver's and the unidentified driver's last
                // duty-status events are checked, so an open unidentified movement also blocks the
                // change.
                if (driver.getExemption() >= 1) {

                    Event driverLastEvent = EventBL.GetLastActiveDutyStatusChangeWithDriver(driver.getHosDriverId());
                    Event unidentifiedDriverLastEvent = EventBL.GetLastActiveDutyStatusChangeUnidentified(vp.getTractorNumber(), vp.getTractorVin());

                    // To Avoid Concurrency if driver or Unidentified has an Event ahead
                    if (!ValidateEventGoToDriving(driverLastEvent, currentDateTime, driver) || !ValidateEventGoToDriving(unidentifiedDriverLastEvent, currentDateTime, driver)) {
                        break;
                    }

                } else {
                    //To Avoid only change Driver when he is not driving
                    Event driverLastEvent = EventBL.GetLastActiveDutyStatusChangeWithDriver(driver.getHosDriverId());

                    // To Avoid Concurrency if active driver has an Event ahead
                    if (!ValidateEventGoToDriving(driverLastEvent, currentDateTime, driver)) {
                        break;
                    }
                }

                result = true;

            } catch (Exception e) {

            }

        } while (false);

        return result;
    }

    /**
     * Returns true for a null event and false for an event at or after currentDateTime. Otherwise
     * driving is allowed unless the new status is D, YM or PU. Under Canadian rule sets, YM and PU
     * are allowed again when exitNotificationsForPU_YM returns anything but -1. An exception
     * leaves the result true.
     */
    public static boolean ValidateEventGoToDriving(Event evt, long currentDateTime, Driver driver) {

        boolean rt = true;

        do {

            try {

                if (evt == null) {
                    break;
                }

                // Validate no Driver Events after current event.This prevents a gap big like day or days between this event an current time stamp
                // when driver is in yard move or in personal use and still did not click on set driving
                if (evt.getTimestamp() >= currentDateTime) {
                    rt = false;
                    break;
                }

                String newDS = EventBL.GetNewDutyStatus(evt);

                // If driver event was edited
                if (newDS.equals("D") &&
                        evt.getEventOrigin() == EventOrigin.EDITED_ENTERED_BY_DRIVER.ordinal()) {
                    //update status to automatically recorded
                    evt.setEventOrigin(EventOrigin.AUTOMATICALLY_RECORDED.ordinal());
                    // Side effect before the decision: a driving event marked as edited by the
                    // driver is switched to automatically recorded, saved, and queued for transfer
                    // again.
                    EventBL.UpdateEvent(evt);
                    //Add event to be transferred again
                    EventBL.AddEventToTransfer(evt, Core.TransferMotive.ADD_EVENT.ordinal(), null);

                }

                boolean canGoToDriving = (!(newDS.equals("D") || newDS.equals("YM") || newDS.equals("PU")));

                if (isCanada(driver.getRuleSet())) {

                    boolean exitNotificationForYmOrPu = LocalNotificationManager.getInstance().exitNotificationsForPU_YM(driver) != -1;

                    if (newDS.equals("YM") && exitNotificationForYmOrPu) {
                        canGoToDriving = true;
                    } else if (newDS.equals("PU") && exitNotificationForYmOrPu) {
                        canGoToDriving = true;
                    }
                }

                rt = canGoToDriving;

            } catch (Exception e) {

            }

        } while (false);

        return rt;
    }

    /*
       Checks if a Duty Status is Driving, PU , or YM
    */
    public static boolean isMovementStatus(String status) {
        // Exact, case-sensitive match against the three movement statuses. A null status throws.
        return status.equals("D") || status.equals("PU") || status.equals("YM");
    }

    /*
        Validates if an  event is a Missing Data Event
        to correctly trigger Cert 4c
   */
    public static boolean isMissingData(Event evt) {

        // An event counts as missing data when its city or state is empty or "Unknown" and it has
        // no driver location description. A null field throws inside the try and counts as not
        // missing.
        boolean correct = false;

        do {

            try {

                if ((evt.getCity().length() == 0 || evt.getCity().equals("Unknown") ||
                        evt.getState().length() == 0 || evt.getState().equals("Unknown")) &&
                        evt.getDriverLocationDesc().length() == 0) {
                    correct = true;
                    break;
                }

            } catch (Exception e) {
            }

        } while (false);

        return correct;
    }

    /*
     * Returns true if the file size is not bigger than the given size in MB
     */
    public static boolean ValidateFileSizeInMB(File file, double maxSizeInMB) {
        // Compares whole kilobytes, truncated, with maxSizeInMB × 1024. A 5 MB limit allows up to
        // 5120 KB, so a file of 5,243,903 bytes (5120.99 KB, truncated to 5120) passes. A missing
        // file has length 0 and passes.
        boolean correct = false;

        double maxFileSizeInKB = maxSizeInMB * 1024;

        do {
            try {

                // Get length of file in bytes
                long fileSizeInBytes = file.length();

                // Convert the bytes to Kilobytes (1 KB = 1024 Bytes)
                long fileSizeInKB = fileSizeInBytes / 1024;

                String convertedSize = String.valueOf(fileSizeInKB);

                if (Integer.parseInt(convertedSize) <= maxFileSizeInKB) {
                    correct = true;
                } else {
                    correct = false;
                }

            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("Utils.ValidateFileSizeInMB: ", e.getMessage());
            }
        } while (false);

        return correct;
    }

    /*
     *  Validates the Extension of the file
     */
    public static boolean ValidateFormatExtension(String filename, String mimeType) {

        // Accepts files by MIME type substring only; filename is not read. Images, PDF,
        // spreadsheets, Word documents, CSV, any type containing "text" and PowerPoint pass. A
        // null or other type gives false. The categories match those of GetResourceIdByExtension.
        boolean rt = false;

        do {

            try {

                // this function checks validate file type for selected image
                if (mimeType != null && mimeType.contains("image")) {
                    rt = true;
                    break;
                }

                if (mimeType != null && mimeType.contains("pdf")) {
                    rt = true;
                    break;
                }

                if (mimeType != null && (mimeType.contains("excel") || mimeType.contains("xls") ||
                        mimeType.contains("vnd.ms-excel") ||
                        mimeType.contains("vnd.openxmlformats-officedocument.spreadsheetml.sheet"))) {
                    rt = true;
                    break;
                }

                if (mimeType != null && (mimeType.contains("msword") ||
                        mimeType.contains("vnd.openxmlformats-officedocument.wordprocessingml.document"))) {
                    rt = true;
                    break;
                }

                if (mimeType != null && (mimeType.contains("csv") || mimeType.contains("comma-separated-values"))) {
                    rt = true;
                    break;
                }

                if (mimeType != null && (mimeType.contains("txt") || mimeType.contains("text"))) {
                    rt = true;
                    break;
                }

                if (mimeType != null && (mimeType.contains("vnd.ms-powerpoint") ||
                        mimeType.contains("vnd.openxmlformats-officedocument.presentationml.presentation"))) {
                    rt = true;
                    break;
                }

            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("Utils.ValidateFormatExtension: ", e.getMessage());
            }

            break;

        } while (false);

        return rt;
    }

    /*
     *  Returns the drawable that represents the mime type of the file
     */
    public static int GetResourceIdByExtension(String filename, String mimeType) {

        // The first matching substring wins, so "text/csv" gets the CSV icon before the generic
        // text check is reached. Unknown or null types, and any exception, get the generic
        // document icon.
        try {

            if (mimeType != null && mimeType.contains("image")) {
                return R.drawable.image;
            }

            if (mimeType != null && mimeType.contains("pdf")) {
                return R.drawable.pdf2;
            }

            if (mimeType != null && (mimeType.contains("excel") || mimeType.contains("xls") ||
                    mimeType.contains("vnd.ms-excel") ||
                    mimeType.contains("vnd.openxmlformats-officedocument.spreadsheetml.sheet"))) {
                return R.drawable.excell;
            }

            if (mimeType != null && (mimeType.contains("msword") ||
                    mimeType.contains("vnd.openxmlformats-officedocument.wordprocessingml.document"))) {
                return R.drawable.docs;
            }

            if (mimeType != null && (mimeType.contains("csv") || mimeType.contains("comma-separated-values"))) {
                return R.drawable.csv;
            }

            if (mimeType != null && (mimeType.contains("txt") || mimeType.contains("text"))) {
                return R.drawable.txt;
            }

            if (mimeType != null && (mimeType.contains("vnd.ms-powerpoint") ||
                    mimeType.contains("vnd.openxmlformats-officedocument.presentationml.presentation"))) {
                return R.drawable.slide;
            }

            return R.drawable.doc;

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("Utils.GetResourceIdByExtension: ", e.getMessage());
            return R.drawable.doc;
        }
    }

    /*
     * Opens the document with an external viewer
     */
    public static void ViewDocument(File file, String fileName) {

        do {

            try {

                if (!file.exists()) {
                    break;
                }

                Intent newintent = new Intent();
                newintent.setAction(android.content.Intent.ACTION_VIEW);
                newintent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                newintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                Uri photoURI = null;

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    photoURI = Uri.fromFile(file);
                } else {
                    // The authority string must match the FileProvider declared in the manifest,
                    // otherwise getUriForFile throws and the error is logged.
                    photoURI = FileProvider.getUriForFile(MyApplication.GetAppContext(), "el.HoursOfService.fileprovider", file);
                    newintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                newintent.setDataAndType(photoURI,
                        MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(fileName.lastIndexOf('.') + 1)));

                try {
                    MyApplication.GetAppContext().startActivity(newintent);
                } catch (ActivityNotFoundException e) {
                    Utils.SendErrorToFirebaseCrashlytics("Utils.ViewDocument: ", e.getMessage());
                }

            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("Utils.ViewDocument: ", e.getMessage());
            }

            break;

        } while (false);
    }

    /*
    Returns the type of the connected Bluetooth device
     */
    public static Core.BTDeviceType GetTypeDeviceConnected() {
        // Returns UNKNOWN unless the flavor uses Bluetooth, a device is connected and its name
        // maps through ConnectionManager.getDeviceType. The device name is the only input to that
        // mapping.
        Core.BTDeviceType deviceType = Core.BTDeviceType.UNKNOWN;

        do {

            try {
                if (Utils.isBluetoothConfig() && BluetoothConnectionManager.getInstance().isDeviceConnected()) {

                    BluetoothDevice device = BluetoothConnectionManager.getInstance().getDevice();

                    if (device == null) {
                        break;
                    }

                    deviceType = ConnectionManager.getInstance().getDeviceType(device.getName());
                }

            } catch (Exception e) {

            }

        } while (false);

        return deviceType;
    }

    /**
     * Inclusive on both ends, so timestamps equal to either bound count as inside the day.
     */
    public static boolean isCurrentDay(long fromDateTimeStamp, long toDateTimeStamp, long timestampToEvaluate) {
        return timestampToEvaluate >= fromDateTimeStamp && timestampToEvaluate <= toDateTimeStamp;
    }

    /**
     * Starts AlarmService only when it is not already running and the flavor is not a DVIR build.
     */
    public static void StartAlarmService() {

        do {

            try {

                if (!AlarmService.isRunning() && !isDVIRConfig()) {
                    MyApplication.GetAppContext().startService(new Intent(MyApplication.GetAppContext(), AlarmService.class));
                }

            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("Utils.StartAlarmService: ", e.getMessage());
            }

        } while (false);
    }

    /**
     * The "START_SERVICE" action tells BluetoothService why it was started; the start is skipped
     * while the service reports running.
     */
    public static void StartBluetoothService() {

        do {

            try {

                if (!BluetoothService.isRunning()) {

                    Intent service = new Intent(MyApplication.GetAppContext(), BluetoothService.class);
                    service.setAction("START_SERVICE");
                    MyApplication.GetAppContext().startService(service);
                }

            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("Utils.StartBluetoothService: ", e.getMessage());
            }

        } while (false);
    }

    /**
     * GPSService is started only when the GPS provider is enabled and the service is not already
     * running.
     */
    public static void StartGPSService() {

        do {

            try {

                if (!IsGPSProviderEnabled() || GPSService.isRunning()) {
                    break;
                }

                MyApplication.GetAppContext().startService(new Intent(MyApplication.GetAppContext(), GPSService.class));
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("Utils.StartGPSService: ", e.getMessage());
            }

        } while (false);
    }

    /**
     * Start is skipped while TransferService reports running, so repeated calls start it at most
     * once.
     */
    public static void StartTransferService() {

        do {

            try {

                if (TransferService.isRunning()) {
                    break;
                }

                Intent service = new Intent(MyApplication.GetAppContext(), TransferService.class);
                MyApplication.GetAppContext().startService(service);

            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("Utils.StartTransferService: ", e.getMessage());
            }

        } while (false);
    }

    /**
     * Same guard for ReportTransferService.
     */
    public static void StartReportService() {

        do {

            try {

                if (ReportTransferService.isRunning()) {
                    break;
                }

                Intent service = new Intent(MyApplication.GetAppContext(), ReportTransferService.class);
                MyApplication.GetAppContext().startService(service);

            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("Utils.StartReportService: ", e.getMessage());
            }

        } while (false);
    }

    /*
    To Hide the android virtual Keyboard
*/
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Find the currently focused view
        View view = activity.getCurrentFocus();

        // To avoid a crash if no view is currently focused
        if (view == null) {
            view = new View(activity);
        }

        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * storagePath is joined directly with the file name, so it must end with a separator, as in
     * "/storage/ABCD/" + "report.csv". A null or empty file returns false without copying. Success
     * means the copy's length equals the source's, and each step is also written through
     * CreateLogFile.
     */
    public static boolean copyFileToUSBMemory(File file, String storagePath) {

        boolean success = false;

        do {

            try {

                if (file == null) {
                    break;
                }

                if (file.length() <= 0) {
                    break;
                }

                File path = new File(storagePath);

                // Make sure the dir exists
                if (!path.exists()) {
                    boolean mkdirs = path.mkdirs();
                    if (!mkdirs) {
                        break;
                    }
                }

                String outputFileLine = storagePath + file.getName();

                CreateLogFile("outputFile " + outputFileLine);
                File outputFile = new File(outputFileLine);

                // Create Steams
                InputStream in = new FileInputStream(file);
                try {
                    OutputStream out = new FileOutputStream(outputFile);
                    try {
                        // Transfer bytes from in to out
                        byte[] buf = new byte[1024];
                        int len;

                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                        }
                        out.flush();
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }

                outputFile = new File(outputFileLine);

                CreateLogFile("inputFile space " + String.valueOf(file.length()));
                CreateLogFile("outputFile space " + String.valueOf(outputFile.length()));

                if (file.length() == outputFile.length()) {
                    success = true;
                }

            } catch (Exception e) {
                SendErrorToFirebaseCrashlytics("Utils.copyFileToUSBMemory:", e.getMessage());
            }

        } while (false);

        return success;
    }

    /**
     * Builds a separate Resources object for areaCode from the given assets and the display's
     * current metrics. The context's own configuration is copied first, so it is left unchanged.
     */
    public static Resources GetResourceByLocale(String areaCode, Context context, WindowManager windowManager, AssetManager assets) {

        Configuration conf = new Configuration(context.getResources().getConfiguration());
        conf.locale = new Locale(areaCode);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        Resources customResources = new Resources(assets, displayMetrics, conf);

        return customResources;
    }

    /**
     * Creates a configuration context for desiredLocale on each call and reads one string from it.
     * The app's current locale is not changed.
     */
    public static String getLocalizedResources(Context context, Locale desiredLocale, int resourceId) {
        Configuration configuration = context.getResources().getConfiguration();
        Configuration localizedConfiguration = new Configuration(configuration);
        localizedConfiguration.setLocale(desiredLocale);
        return context.createConfigurationContext(localizedConfiguration).getResources().getString(resourceId);
    }

    public static boolean is2BroConfig() {
        return "eld305".toLowerCase().contains("b2");
    }

    /**
     * getMyMemoryState reports this process's own importance. Only FOREGROUND or VISIBLE count, so
     * a process held up by a foreground service alone is treated as background. The context
     * argument is not read.
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(appProcessInfo);
        int importance = appProcessInfo.importance;

        if (importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||
                importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {

            return true;

        }

        return false;
    }

    /**
     * Returns the component the system names as the reason for this process's importance, which
     * can be null.
     */
    public static ComponentName getTopActivityInForeground(Context context) {
        ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(appProcessInfo);

        return appProcessInfo.importanceReasonComponent;
    }

    /**
     * True when any task returned by getRunningTasks has a base activity from this package. On
     * newer Android versions that call only reports the caller's own tasks.
     */
    public static boolean isRunning(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningTaskInfo task : activityManager.getRunningTasks(Integer.MAX_VALUE)) {
            if (context.getPackageName().equalsIgnoreCase(task.baseActivity.getPackageName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Produces FILE_<driverId>_<epoch seconds><extension>; the extension must include its dot,
     * such as ".pdf". A null driver gives "FILE__<seconds><extension>".
     */
    public static String getDocumentFileName(Driver driver, String extension) {
        String driverHosId = driver != null ? String.valueOf(driver.getHosDriverId()) : "";
        long timeStamp = System.currentTimeMillis() / 1000;
        return "FILE" + "_" + driverHosId + "_" + timeStamp + extension;
    }

    public static String getDocumentFileNameOld(Driver driver, String extension) {
        String driverData = driver != null
                ? driver.getFirstName() + "_" + driver.getLastName() + "_" + String.valueOf(driver.getHosDriverId())
                : "";
        // Uses the default locale and time zone for the stamp, so names differ across device
        // settings.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return "IMG" + "_" + driverData + "_" + timeStamp + extension;
    }

    /**
     * Images go to the public Pictures directory and other files to Downloads, judged by the MIME
     * type of the extension. With insertTimeStamp the seconds are placed directly before the name
     * with no separator, such as "<seconds>report.pdf". The file itself is not created, and null
     * is returned if the directory cannot be made.
     */
    public static File GetDocumentMediaFileStorage(String fileName, boolean insertTimeStamp) {

        File mediaFile = null;

        try {
            String mimeSearch = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(fileName.lastIndexOf('.') + 1));
            // Images go to the pictures directory, other files to downloads
            File mediaStorageDir = Environment.getExternalStoragePublicDirectory(mimeSearch != null && mimeSearch.contains("image") ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_DOWNLOADS);

            // Create an appropriate directory does not exist
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    return null;
                }
            }

            // Create a media file name
            long timeStamp = System.currentTimeMillis() / 1000;

            // Create a media file Name
            if (insertTimeStamp) {
                mediaFile = new File(mediaStorageDir.getPath() + File.separator + timeStamp + fileName);
            } else {
                mediaFile = new File(mediaStorageDir.getPath() + File.separator + fileName);
            }

        } catch (Exception e) {
            Utils.SendErrorToFirebaseCrashlytics("Utils.GetDocumentMediaFileStorage: ", e.getMessage());
        }

        return mediaFile;
    }

    /**
     * Returns the HOS folder, creating it if needed, or null if it is missing and cannot be
     * created.
     */
    public static File getAlbumStorageDirHOS() {
        File path = new File(Core.getStoragePathHosFolder());

        if (!path.exists() && !path.mkdirs()) {
            return null;
        }

        return path;
    }

    /**
     * Reads versionCode from the package info; it returns 0 if the lookup throws.
     */
    public static int GetVersionCode() {

        int rt = 0;

        do {

            try {

                Context context = MyApplication.GetAppContext();
                rt = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (Exception e) {
                SendErrorToFirebaseCrashlytics("Utils.GetVersionCodeFromBuildConfig: ", e.getMessage());
            }

        } while (false);

        return rt;
    }

    /**
     * Registering a null receiver returns the last sticky battery broadcast without keeping a
     * receiver. The result is level × 100 / scale with integer division: level 57 of scale 100
     * gives 57, and level 3 of scale 4 gives 75. No broadcast, or an error, gives 0.
     */
    public static int BatteryLevel() {
        try {
            Intent batteryStatus = MyApplication.GetAppContext()
                    .registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

            if (batteryStatus != null) {
                int level = batteryStatus.getIntExtra("level", 0);
                int scale = batteryStatus.getIntExtra("scale", 100);
                return level * 100 / scale;
            }

            return 0;
        } catch (Exception e) {
            SendErrorToFirebaseCrashlytics("Utils.BatteryLevel: ", e.getMessage());
            return 0;
        }
    }

    /*
     * Copies the geolocations database from the assets into the databases folder
     */
    public static void CopyDBFromResource() {
        // Copies the bundled GeoLocations.db asset over the one in the app's database folder on
        // every call, replacing any existing file there. The folder is created first, since a
        // fresh install may not have one.
        try {
            Context context = MyApplication.GetAppContext();
            InputStream input = context.getAssets().open("GeoLocations.db");
            try {
                String databaseFolder = context.getDatabasePath("GeoLocations.db").getParent();
                String outputFileName = databaseFolder + "/GeoLocations.db";

                new File(databaseFolder).mkdirs();

                OutputStream output = new FileOutputStream(outputFileName);
                try {
                    byte[] buffer = new byte[1024];
                    int length;

                    while ((length = input.read(buffer)) > 0) {
                        output.write(buffer, 0, length);
                    }

                    output.flush();
                } finally {
                    output.close();
                }
            } finally {
                input.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            SendErrorToFirebaseCrashlytics("Utils.CopyDBFromResource: Problem copying database geolocations:",
                    e.getMessage());
        }
    }

    /**
     * Splits on commas, trims each part, drops entries equal to reason ignoring case and rejoins
     * with commas and no spaces. So "Fuel, Break , fuel" with reason "FUEL" gives "Break". An
     * empty remark gives "", and a null remark or reason throws inside the try, also giving "".
     */
    public static String RemoveReasonFromRemark(String remark, String reason) {

        String resultRemark = "";

        do {

            try {

                if (remark != null && remark.length() == 0) {
                    break;
                }

                String remarkValues[] = remark.split(",");

                for (int i = 0; i < remarkValues.length; i++) {

                    String currentValueInRemark = remarkValues[i].trim();

                    if (!reason.equalsIgnoreCase(currentValueInRemark)) {
                        if (resultRemark.length() == 0) {
                            resultRemark = currentValueInRemark;
                        } else {
                            resultRemark = resultRemark.concat("," + currentValueInRemark);
                        }
                    }
                }

            } catch (Exception e) {
                SendErrorToFirebaseCrashlytics("Utils.RemoveReasonFromRemark:", e.getMessage());
            }

        } while (false);

        return resultRemark;
    }

    /**
     * Uses the first segment of a two-segment package name when FlavorsPrefix lists it among
     * certified flavors. For example package "ab.hos" with "ab" listed gives "ab". Three segments,
     * an unlisted prefix or an error return the default identifier.
     */
    public static String getAppIdentifierPath() {

        String rt = "apollo";
        do {
            try {

                String packageName = MyApplication.GetAppContext().getPackageName();

                if (packageName == null || packageName.isEmpty()) {
                    break;
                }

                String[] packageNameSplit = packageName.split(Pattern.quote("."));

                if (packageNameSplit.length != 2) {
                    break;
                }

                String packageNameSubStringToSearch = packageNameSplit[0];

                if (!FlavorsPrefix.getFMCSACertificatedFlavors().contains(packageNameSubStringToSearch)) {
                    break;
                }

                rt = packageNameSubStringToSearch;

            } catch (Exception e) {
                SendErrorToFirebaseCrashlytics("Utils.getAppIdentifierPath: ", e.getMessage());
            }
        } while (false);

        return rt;
    }

    /**
     * The keystore asset name is the app identifier plus ".p12". getATSSLContext falls back to the
     * default asset when this one cannot be opened.
     */
    private static String getFMCSAPrivateKeyName() {
        String appIdentifierPath = "apollo";
        do {
            try {

                appIdentifierPath = getAppIdentifierPath();

            } catch (Exception e) {
                SendErrorToFirebaseCrashlytics("Utils.getFMCSAPrivateKeyName: ", e.getMessage());
            }
        } while (false);

        return appIdentifierPath + ".p12";
    }

    /*
     * Returns the path of the USB storage that holds the FMCSA transfer file, or empty string
     */
    public static String getFMCSAUSBDir() {
        // Scans each entry under /storage for an ELDUSBTX.txt whose content, with line breaks
        // dropped, equals a fixed marker string. It returns the first matching volume path.
        // Unreadable entries are skipped, and "" means none matched or /storage could not be
        // listed.
        File[] storages = new File("/storage").listFiles();
        if (storages == null) {
            return "";
        }
        for (File storage : storages) {
            File transferFile = new File(storage.getPath() + "/ELDUSBTX.txt");

            if (!transferFile.exists()) {
                continue;
            }

            StringBuilder content = new StringBuilder();

            try {
                BufferedReader reader = new BufferedReader(new FileReader(transferFile));
                String line;

                while ((line = reader.readLine()) != null) {
                    content.append(line);
                }

                reader.close();

                if (content.toString()
                        .equals("xx3nydypV5xG1sg1mD3HylVsP5djhyICYNxCf7oHl8BuzcGMccs730PGG9bkuC6V1AGn6IRtxUPYvlvDxfbOkSpaTMV8hXsCVDEnmsMedi1D6zAYvBHRcktEkv3mxHLHlG1bN3vMSm2VIAh4EZXMmH430yt5BT5cuaskMIVvHpK45QKLGNVYq207NEzv1WGfsaR7vfvydV3hWrgJ2VwdSpml98ASRyifrgXq1UsMMtZq6ZvgvS41ou4BmgwnyVGEWB0PtVNKa9kXLlYLNWVgyc1rjB2LbPThLZPHFLylBRhGgbFCDsyNbZ89SQJKHdXT6k2GvdUd93c0rAaLAEOgprKuMAYFl3whIaKF6YkqkqaIpvTdvZJjaDIzUn4tqxcA4MqjbRiyKF1JIyIWNuZaxPu8ozn4UTULdsxiNiOfd5aW4iwGUPFJF2GJaxHk8kahFjFNIooOgKMv2nyG5wjtMrMIGlRxfY8Fo3MxRTyAk9tA8EhtT53CYwojCTOis0k2FEOrNKztLAwkWOsmpqxEJ0WeRJosUeAGQxj1htP9pPVFDQG5Ivn4KIjRXAiYjrdk6TxbJwCmgugVKgACdZE004fBaVXvv97IwFhFo8dV6tyTdR6xu1QipqKpIJU9Na7YWK9FGHjQ4C3Yymk8AlUnLwO0HpJOy5sxKHJrHVhIhMpTa1NflWAIjuRFnNrZWeGJUJYk8jWXVSPjW4XOvXqwhByxzylvpNETJVNEiPxIU30BszQCYK7vuQofyL8rXuFoxhWYscByeHZJAJ6yMc0bsbtrRUcQJpmzsnm9uZ2gwiK1Sy8RyLFHuiStKJag3qL2dmKClUvFIUiAVzUwRA16SoshjTOlPN3FBGdkJwr8ZYzJCSCedxVvdTGcqCqFETrhAZzRZFB4KG3xhMzQbbV2bOdugUlRmxIr3WVr3Z0Yfe1O9cNTjHqtAhZVMwztVLgqII1e8jw9UkJw1EEU0Pp8JDRXSS93eUePTqFKBDHPtJXkwsP3U2b5S6wNqVlJJA3Jtgx9tA1v2cK2nFFjjyxY7mCxPGpZHL2TztgBfUDB6LYLH0mAizh6IEjcEhy6nG3bfU8Tgdg1zgqGBW9sO3tZ3jv7F4wb3RjUiTC9eBfo8u7CnSEVqTnVx0GafaHcLjYwhEzOQMuugWTJYKlA2zO852INEuGJQ1OiWC9AKkk0DuPMQc2azRzrUnGZkPKLWqLw4hjYcB826QBn2M63Q01b6WfXaRaOkcOVsKgPiocSmk0Vx2PvgcK40JLp7dsquITiGeMzWghGQXRKDIIpOCbctOhy7cWtiB4Fo48Kc3zQhV6od2ILIsh1lPBsHpxGdqgHXRilM5SkKaLttuzj3qIdNBPscWKJQk766lAX4i7UFwyL9SAo2uzeIC610Cr2zCxbdezIWGq3iH0rLGZZaNhkotLTlDnbsl4hduCYfbuBnZBCLVnCvl0QI2AdCSgSDmUmdoBNwblEWnJnUPLNQ963jSYsdCK3kN3yJf7FiBK534blc8PxKhtogKpnufExWlVN2eW8b8RnwEdWqX88CfREUfRNTjK5FDDI5UHWSDAMngOTNTtTy4imAewpVmcTg378y1ynTp3is9vgsiwD3uWhmXDJz39EnlS5BcyvvpK2Vk2PtZ6pU4Y4x78iY8bISv0B4SRhwg8sr0uRrOzKlYt62j6yvpGNylINjMwfSOmSEPVaAZlvLfU6CLsgk5DjYcSbAprZewjMM39C4K3i1Y8vqOqCUjoX8LBnBx631ewMWAc285Kqq3hPPhoinzm7a85lpm7aL6nu6mq9xjMzcEvXyc7AKDgEz8fwVEanYBmddcR5lkVJBk4Wtm4PQL3CAOo2W5KMbuHGnUpQ2qIPmx0iRar3fsTqhLPLH5chIsRdTbPkVBPn3ESImsWUeb8520P2gSCSIPmM6UTbtPSzu1SbeoWVwwFcTZPJx1srz7ulHYsSw8m3yxyaJv7KjhPtTv54bB4eAbR7WvguB7nL")) {
                    return storage.getPath();
                }
            } catch (Exception e) {
            }
        }

        return "";
    }

    public static boolean isRandEldConfig() {
        return "eld305".toLowerCase().contains("randeld");
    }

    /**
     * True only when every bit of the mask is set in source: (0b1011, 0b0011) gives true and
     * (0b1001, 0b0011) gives false. A zero mask always gives true.
     */
    public static boolean checkBitMask(int source, int bitMask) {
        return (source & bitMask) == bitMask;
    }

    /**
     * Deletion starts at index 1, so the first file in the list is kept and every later existing
     * file is removed.
     */
    public static void DeleteSignatures(List<File> listFiles) {

        for (int i = 1; i < listFiles.size(); i++) {
            File fileToDelete = listFiles.get(i);
            if (fileToDelete.exists()) {
                fileToDelete.delete();
            }
        }
    }

    /**
     * Deletes the file at the path if it exists; the delete result is not checked.
     */
    public static void DeleteFile(String pathFileName) {

        File fileToDelete = new File(pathFileName);
        if (fileToDelete.exists()) {
            fileToDelete.delete();
        }
    }

    /**
     * The Handler is bound to the calling thread's Looper, so this must run on a thread that has
     * one, such as the main thread. Otherwise the constructor throws and the error is logged.
     * After getTimeOutAfterSeconds seconds the notification is cancelled by id and its delete
     * action is broadcast to NotificationReceiver.
     */
    public static void CancelNotification(final System_Notification notification) {
        do {
            try {
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        Context context = MyApplication.GetAppContext();
                        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                        if (nm != null) {
                            nm.cancel(notification.getNotificationId());
                        }

                        Intent alarmReceiver = new Intent(context, NotificationReceiver.class);
                        alarmReceiver.setAction(notification.getActionDeleteNotification());
                        MyApplication.GetAppContext().sendBroadcast(alarmReceiver);
                    }
                }, notification.getTimeOutAfterSeconds() * 1000L);

            } catch (Exception e) {
                SendErrorToFirebaseCrashlytics("Utils.CancelNotification: ", e.getMessage());
            }
        } while (false);
    }

    /**
     * Takes the letter-and-digit codes of id, such as "AB12" giving "171812", and keeps the last
     * four, "1812", after a fixed 16-character prefix. Each of the 20 resulting characters is
     * combined as a hex nibble with the matching character of (k + b) repeated five times: XOR
     * normally, AND when the app identifier is "in". k + b therefore needs at least four hex
     * characters. An exception keeps the digits built so far.
     */
    public static String GetELDAuthenticationValue(String id, String k, String b) {

        String rt = "";

        do {

            try {

                String bNumeric = GetNumericDigits(id);
                String bLastDigits = bNumeric.substring((bNumeric.length() - 4), bNumeric.length());

                String bFinal = "0000000000000068" + bLastDigits;

                String key = k + b;
                key = key + key + key + key + key;

                String appIdentifierPath = getAppIdentifierPath();

                int i = 0;
                while (i < bFinal.length()) {

                    String v1 = bFinal.substring(i, i + 1);
                    String v2 = key.substring(i, i + 1);

                    int n1 = Integer.valueOf(v1, 16);
                    int n2 = Integer.valueOf(v2, 16);

                    if (appIdentifierPath.equals("in")) {
                        rt = rt + String.format("%01X", n2 & n1);
                    } else {
                        rt = rt + String.format("%01X", n2 ^ n1);
                    }

                    i += 1;
                }


            } catch (Exception e) {
                SendErrorToFirebaseCrashlytics("Utils.GetELDAuthenticationValue: ", e.getMessage());
            }

            break;
        }
        while (false);

        return rt;
    }

    /**
     * Marks the engine-sync notification as acknowledged and deletes every scheduled
     * NOTIFICATION_ENGINE_SYNC entry, so it is not raised again until
     * resetEngineSyncNotificationAcknowledged.
     */
    public static void engineSyncNotificationHasBeenAcknowledged() {
        SaveKey("ENGINE_SYNC_NOTIFICATION_ACKNOWLEDGED", "1");
        //Delete schedule notification
        EventBL.deleteScheduleByType(ScheduleBL.GetSchedulesByType(Core.ScheduleType.NOTIFICATION_ENGINE_SYNC.ordinal()),
                Core.ScheduleType.NOTIFICATION_ENGINE_SYNC.ordinal());
    }

    public static void resetEngineSyncNotificationAcknowledged() {
        SaveKey("ENGINE_SYNC_NOTIFICATION_ACKNOWLEDGED", "0");
    }

    /**
     * Only the stored value "1" counts; a missing key reads as "" and gives false.
     */
    public static boolean hasEngineSyncNotificationAcknowledged() {
        return GetValue("ENGINE_SYNC_NOTIFICATION_ACKNOWLEDGED").equals("1");
    }

    /**
     * Compliant only when both the odometer and the total engine hours readings exist, are
     * positive and are younger than 120 seconds.
     */
    public static boolean isEngineSynchronizationCompliance() {
        boolean rt = false;

        do {
            try {

                ECMDoubleValue vehicleMilesValue = BluetoothService.getLastOdometerValue();
                ECMDoubleValue engineHoursValue = BluetoothService.getLastTotalEngineHoursValue();

                if (!(vehicleMilesValue != null && engineHoursValue != null)) {
                    break;
                }

                if (vehicleMilesValue.getValue() <= 0 || engineHoursValue.getValue() <= 0) {
                    break;
                }

                long currentTimeStamp = System.currentTimeMillis() / 1000;

                if (currentTimeStamp - 120 < vehicleMilesValue.getTimestamp().getTime() / 1000 &&
                        currentTimeStamp - 120 < engineHoursValue.getTimestamp().getTime() / 1000) {
                    rt = true;
                }

            } catch (Exception e) {
                SendErrorToFirebaseCrashlytics("Utils.isEngineSynchronizationCompliance: ", e.getMessage());
            }
        } while (false);

        return rt;
    }

    /**
     * Adds the device's current UTC offset in seconds to the timestamp before comparing it with
     * the stored server date. At UTC-5, for example, the offset is -18000. An unset "date_server"
     * compares against GetDateFromServer's fixed fallback.
     */
    public static boolean isDateBeforeDateServer(long timeInTimeStamp) {
        try {
            long dateServer = Utils.GetDateFromServer();
            TimeZone timeZone = TimeZone.getDefault();
            Calendar calendar = Calendar.getInstance(timeZone);
            long timeZoneOffset = timeZone.getOffset(calendar.getTimeInMillis()) / 1000;
            boolean isBefore = (timeInTimeStamp + timeZoneOffset) < dateServer;

            return isBefore;
        } catch (Exception ignored) {
        }

        return false;
    }

    /**
     * Performs the same comparison as isDateBeforeDateServer and returns it as a readable message.
     * Both dates are printed through Date.toString in the default zone, with the server date
     * shifted back by the offset.
     */
    public static String isDateBeforeDateServer2(long timeInTimeStamp) {
        long dateServer = Utils.GetDateFromServer();
        TimeZone timeZone = TimeZone.getDefault();
        long timeZoneOffset = timeZone.getOffset(Calendar.getInstance(timeZone).getTimeInMillis()) / 1000;
        boolean isBefore = (timeInTimeStamp + timeZoneOffset) < dateServer;
        try {
            if (isBefore) {
                return ("Today is " + (new Date(timeInTimeStamp * 1000)) + " and Server Date (GMT) is:" +
                        (new Date((dateServer - timeZoneOffset) * 1000)) + " Today is before FALSE");
            } else {
                return ("Today is " + (new Date(timeInTimeStamp * 1000)) + " and Server Date (GMT) is:" +
                        (new Date((dateServer - timeZoneOffset) * 1000)) + " Today is NOT before TRUE");
            }
        } catch (Exception ignored) {
        }

        return ("Today is " + (new Date(timeInTimeStamp * 1000)) + " and Server Date (GMT) is:" +
                (new Date((dateServer - timeZoneOffset) * 1000)) + " Today is NOT before TRUE");
    }

    public static boolean isFlavorAllowToUseAllPermission() {
        return isBlueStartConfig() || isGPSWebConfig();
    }

    public static boolean isFlavorAllowToUseReceiverIntent() {
        return true;
    }

    /**
     * Checks in priority order: an explicit exemption code of 1 or more is returned as is, then
     * adverse conditions map to Core.EXEMPTION_ADVERSE_CONDITIONS, then short haul to
     * Core.EXEMPTION_SHORT_HAUL_16_HOURS. A null driver or none of these gives 0.
     */
    public static int isDriverUnderExemption(Driver driver) {
        int rt = 0;

        do {

            if (driver == null) {
                break;
            }

            if (driver.getExemption() >= 1) {
                rt = driver.getExemption();
                break;
            }

            if (driver.getAdverseConditions() >= 1) {
                rt = Core.EXEMPTION_ADVERSE_CONDITIONS;
                break;
            }

            if (driver.getShortHaulEnabled() == 1) {
                rt = Core.EXEMPTION_SHORT_HAUL_16_HOURS;
                break;
            }

        } while (false);

        return rt;
    }

    /**
     * Reads the third byte (characters 4 and 5) and keeps its low five bits. So "123445" gives
     * 0x45 & 0x1F = 5. Null or fewer than 6 characters give -1, and non-hex digits throw.
     */
    public static int getFMIFromHexDTC(String contentHex) {
        int rt = -1;
        do {

            if (
                    contentHex == null ||
                            contentHex.length() < 6) {
                break;
            }

            String fmiHex = contentHex.substring(4, 6);
            String maskHex = "1F";

            int fmi = Integer.valueOf(fmiHex, 16);
            int mask = Integer.valueOf(maskHex, 16);

            int value = mask & fmi;
            rt = value;

        } while (false);

        return rt;
    }

    /**
     * Returns the first six characters after removing dashes, padding shorter input with '_'. So
     * "AB-12" gives "AB12__" and "1HGCM82633A004352" gives "1HGCM8". A null VIN gives "".
     */
    public static String getLastDigitVin(String Vin) {
        String rt = "";

        try {

            Vin = Vin.replace("-", "");

            String finalVinDigits = Vin;

            if (Vin.length() < 6) {
                finalVinDigits = RightPad(Vin, 6, '_');
            } else {
                finalVinDigits = Vin.substring(0, 6);
            }

            rt = finalVinDigits;

        } catch (Exception e) {
        }

        return rt;
    }

    /**
     * Builds the SPN from three bytes in reverse order. The top three bits of the third byte,
     * masked with 0xE0 and shifted right 5, lead, followed by the second and first bytes, and the
     * result is returned as decimal text. For "123445": 0x45 & 0xE0 = 0x40, shifted gives 2, so
     * "02" + "34" + "12" = 0x023412 = 144402.
     */
    public static String getSPNFromHexDTC(String contentHex) {
        String rt = "";
        do {

            if (contentHex == null ||
                    contentHex.length() < 6) {
                break;
            }

            String first = contentHex.substring(4, 6);
            String second = contentHex.substring(2, 4);
            String third = contentHex.substring(0, 2);

            String maskHex = "E0";

            int value = Integer.valueOf(maskHex, 16) & Integer.valueOf(first, 16);
            value = value >> 5;
            first = Utils.DecToHex(value);

            int spn = Integer.valueOf(first + second + third, 16);
            String hexValue = String.valueOf(spn);


            rt = hexValue;

        } while (false);

        return rt;
    }

    /**
     * Keeps the low seven bits of the fourth byte (characters 6 and 7). So "1234458A" gives 0x8A &
     * 0x7F = 10. Null or fewer than 8 characters give 0.
     */
    public static int getCountFromHexDTC(String contentHex) {
        int rt = 0;
        do {

            if (
                    contentHex == null ||
                            contentHex.length() < 8) {
                break;
            }

            String countHex = contentHex.substring(6, 8);
            String maskHex = "7F";

            int count = Integer.valueOf(countHex, 16);
            int mask = Integer.valueOf(maskHex, 16);

            int value = mask & count;
            rt = value;

        } while (false);

        return rt;
    }

    /**
     * Index -1 deletes every picture's file and any other valid index deletes that one. A null or
     * empty list, or an index past the end, returns early. Files are looked up by name in the
     * public DVIR images folder, not at the PictureFile's own path.
     */
    public static void deletePictures(List<PictureFile> listImages, int index) {

        try {

            if (!(listImages != null && listImages.size() > 0) || !(index <= listImages.size() - 1)) {
                return;
            }

            if (index != -1) {
                String photoFileName = listImages.get(index).getFile().getName();
                Utils.DeleteFile(String.valueOf(Environment.getExternalStoragePublicDirectory(Core.DVIR_IMAGES_FOLDER_PATH +
                        "/" + photoFileName)));
            } else {
                for (int i = 0; i < listImages.size(); i++) {
                    String photoFileName = listImages.get(i).getFile().getName();
                    Utils.DeleteFile(String.valueOf(Environment.getExternalStoragePublicDirectory(Core.DVIR_IMAGES_FOLDER_PATH +
                            "/" + photoFileName)));
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
    }

    /**
     * Multi-driver support is a union of flavor checks, so it is true whenever any one of them is.
     */
    public static boolean isFlavorAllowToUseNDrivers() {
        return isIsotrackConfig() || isCloudHawkConfig() || isApolloMultiDriversConfig() || isEldTestConfig();
    }

    public static boolean isIsotrackConfig() {
        return "eld305".toLowerCase().contains("isotrack");
    }

    /**
     * Uses a 12-hour clock with an AM/PM marker in the default locale, so the marker text follows
     * the device language.
     */
    public static String formatDate(Date date, TimeZone timeZone) {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm aa");
        format.setTimeZone(timeZone);
        return format.format(date);
    }

    /**
     * Uses underscores instead of colons and spaces so the text can go into a file name; hours use
     * the 12-hour hh field.
     */
    public static String formatReport(Date date, TimeZone startTimeZone) {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd_hh_mm_ss");
        format.setTimeZone(startTimeZone);
        return format.format(date);
    }

    public static boolean spaceAvailableOnUSBMemory(File file, String path) {

        try {
            File usb = new File(path);

            usb.getFreeSpace();
            file.length();

        } catch (Exception e) {
            //DoNothing
        }

        return true;
    }

    /**
     * Builds the "select driver" heads-up notification with one action per driver, each labelled
     * with that driver's user name. The actions broadcast ACTION_LOCK_DRIVER or
     * ACTION_LOCK_CODRIVER to NotificationReceiver, so both the active driver and the co-driver
     * must be set. Tapping or dismissing sends ACTION_DELETE_NOTIFICATION, and it times out after
     * 60 seconds.
     */
    public static Notification getNotification() {
        Context context = MyApplication.GetAppContext();
        String CHANNEL_ID = context.getString(R.string.default_notification_channel_id_1);

        int flags = PendingIntent.FLAG_IMMUTABLE;

        Intent dynamicDeleteIntent = new Intent(context, NotificationReceiver.class);
        dynamicDeleteIntent.setAction("ACTION_DELETE_NOTIFICATION");
        PendingIntent pendingDeleteIntent = PendingIntent.getBroadcast(context, 0, dynamicDeleteIntent, flags);

        Intent selectDriver1 = new Intent(context, NotificationReceiver.class);
        selectDriver1.setAction("ACTION_LOCK_DRIVER");

        Intent selectDriver2 = new Intent(context, NotificationReceiver.class);
        selectDriver2.setAction("ACTION_LOCK_CODRIVER");
        // All three PendingIntents use request code 0 but carry different actions, so Android
        // keeps them as distinct intents rather than merging them.
        PendingIntent selectDriver1PendingIntent = PendingIntent.getBroadcast(context, 0, selectDriver1, flags);
        PendingIntent selectDriver2PendingIntent = PendingIntent.getBroadcast(context, 0, selectDriver2, flags);

        //To remove the notification sound, instead we are going to handle the sound using the legacy MediaPlayer
        Uri sound = Uri.parse("android.resource://" + MyApplication.GetAppContext().getPackageName() + "/" + R.raw.silence);

        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentText(context.getString(R.string.select_driver_driving))
                .setContentTitle(context.getString(R.string.warning))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSmallIcon(R.drawable.app_icon)
                .setTicker(context.getString(R.string.app_name))
                .addAction(R.drawable.ic_drive_eta_pink, MySingleton.getInstance().getActiveDriver().getHosUserName(), selectDriver1PendingIntent)
                .addAction(R.drawable.ic_drive_eta_pink, MySingleton.getInstance().getCoDriver().getHosUserName(), selectDriver2PendingIntent)
                .setTimeoutAfter(60000)
                .setSound(sound)
                .setDeleteIntent(pendingDeleteIntent)
                .setContentIntent(pendingDeleteIntent)
                .setOnlyAlertOnce(true)
                .setWhen(System.currentTimeMillis())
                .build();
    }

    /**
     * Same delete and timeout handling as getNotification, but with the vehicle-moving text and no
     * driver actions, so it needs no driver to be set.
     */
    public static Notification getUnidentifiedNotification() {
        Context context = MyApplication.GetAppContext();
        String CHANNEL_ID = context.getString(R.string.default_notification_channel_id_1);

        int flags = PendingIntent.FLAG_IMMUTABLE;

        Intent dynamicDeleteIntent = new Intent(context, NotificationReceiver.class);
        dynamicDeleteIntent.setAction("ACTION_DELETE_NOTIFICATION");
        PendingIntent pendingDeleteIntent = PendingIntent.getBroadcast(context, 0, dynamicDeleteIntent, flags);

        //To remove the notification sound, instead we are going to handle the sound using the legacy MediaPlayer
        Uri sound = Uri.parse("android.resource://" + MyApplication.GetAppContext().getPackageName() + "/" + R.raw.silence);

        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentText(context.getString(R.string.vehicle_moving))
                .setContentTitle(context.getString(R.string.warning))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSmallIcon(R.drawable.app_icon)
                .setTicker(context.getString(R.string.app_name))
                .setTimeoutAfter(60000)
                .setSound(sound)
                .setDeleteIntent(pendingDeleteIntent)
                .setContentIntent(pendingDeleteIntent)
                .setOnlyAlertOnce(true)
                .setWhen(System.currentTimeMillis())
                .build();
    }

    /**
     * On Android O and later the channel is registered before posting; registering an existing
     * channel id again keeps the user's settings for it. Posting under the fixed id 2 replaces any
     * earlier driving notification. The alarm then plays unless some driver is in sleeper berth.
     */
    public static void drivingNotification(Notification notification) {

        Context context = MyApplication.GetAppContext();
        String CHANNEL_ID = context.getString(R.string.default_notification_channel_id_1);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (nm != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                channel.setShowBadge(false);
                nm.createNotificationChannel(channel);
            }

            nm.notify(2, notification);
        }
        // To play the MP3 use the MediaPlayer
        if (CanPlaySound()) {
            PlaySound();
        }
    }

    /*
     * Returns false if any driver is in sleeper berth
     */
    public static boolean CanPlaySound() {
        // Returns false when any driver's current duty status is "SB" or on an exception; an empty
        // driver list gives true.
        boolean rt = false;

        do {

            try {

                rt = true;

                List<Driver> driverList = DriverBL.GetDrivers();

                for (int i = 0; i < driverList.size(); i++) {

                    if (!rt) {
                        break;
                    }

                    Driver item = driverList.get(i);

                    String ds = DriverBL.GetNewDutyStatus(item.getHosDriverId());

                    if (ds.equals("SB")) {
                        rt = false;
                    }
                }

            } catch (Exception e) {
                rt = false;
                SendErrorToFirebaseCrashlytics("Utils.PlayBeep: ", e.getMessage());
            }

        } while (false);

        return rt;
    }

    /*
     * Plays the default notification sound unless a driver is in sleeper berth
     */
    public static void PlayBeep() {

        // Applies the same sleeper-berth test as CanPlaySound, then plays the default notification
        // ringtone once instead of the looping alarm.
        try {

            boolean canPlay = true;

            List<Driver> driverList = DriverBL.GetDrivers();

            for (int i = 0; i < driverList.size() && canPlay; i++) {

                String ds = DriverBL.GetNewDutyStatus(driverList.get(i).getHosDriverId());

                if (ds.equals("SB")) {
                    canPlay = false;
                }
            }

            if (canPlay) {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                RingtoneManager.getRingtone(MyApplication.GetAppContext(), notification).play();
            }

        } catch (Exception e) {
            SendErrorToFirebaseCrashlytics("Utils.PlayBeep: ", e.getMessage());
        }
    }

    /*
      To play the MP3 use the MediaPlayer
    */
    public static void PlaySound() {

        // Releases any current player and starts the bundled alarm looping through the player held
        // by MyApplication. StopSound is scheduled 6 seconds later on the calling thread's
        // Handler, so the caller's thread needs a Looper.
        do {

            try {

                StopSound();

                MyApplication.setMediaPlayer(MediaPlayer.create(MyApplication.GetAppContext(), R.raw.alarm));
                MyApplication.getMediaPlayer().setLooping(true);
                MyApplication.getMediaPlayer().start();

                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        StopSound();
                    }
                }, 6 * 1000);

            } catch (Exception e) {
                SendErrorToFirebaseCrashlytics("Utils.PlaySound: ", e.getMessage());
            }

        } while (false);

    }

    /*
     * Will stop sound for system
     */
    public static void StopSound() {

        // Releases the shared player; MyApplication keeps the released reference until PlaySound
        // sets a new one.
        do {

            try {

                if (MyApplication.getMediaPlayer() != null) {
                    MyApplication.getMediaPlayer().release();
                }

            } catch (Exception e) {
                SendErrorToFirebaseCrashlytics("Utils.StopSound: ", e.getMessage());
            }

        } while (false);
    }

    /**
     * Beeps, sets the ringer to normal and briefly takes and releases a full wake lock with
     * ACQUIRE_CAUSES_WAKEUP to turn the screen on. It then shows a non-cancelable dialog whose OK
     * only dismisses it. The activity must be alive and this must run on the main thread for
     * show() to succeed.
     */
    public static void ShowDialog(Activity activity, String title, String message) {
        try {
            PlayBeep();

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setCancelable(false).setMessage(message)
                    .setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            if (title != null && title.length() > 0) {
                builder.setTitle(title);
            }

            try {
                ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                PowerManager.WakeLock wakeLock = ((PowerManager) activity.getSystemService(Context.POWER_SERVICE))
                        .newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "TAG");
                wakeLock.acquire();
                wakeLock.release();
            } catch (Exception e) {
                SendErrorToFirebaseCrashlytics("Utils.ShowDialog: ", e.getMessage());
            }

            builder.create().show();
        } catch (Exception e) {
            SendErrorToFirebaseCrashlytics("Utils.ShowDialog: ", e.getMessage());
        }
    }

    /**
     * Same flow as ShowDialog using the AppCompat dialog with the CustomAlertDialog style. OK also
     * plays a slide transition on the activity.
     */
    public static void ShowDialogAppCompatDialog(final Activity activity, String title, String message) {
        try {
            PlayBeep();

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity,
                    R.style.CustomAlertDialog);
            builder.setCancelable(false).setMessage(message)
                    .setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            activity.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                        }
                    });

            if (title != null && title.length() > 0) {
                builder.setTitle(title);
            }

            try {
                ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                PowerManager.WakeLock wakeLock = ((PowerManager) activity.getSystemService(Context.POWER_SERVICE))
                        .newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "TAG");
                wakeLock.acquire();
                wakeLock.release();
            } catch (Exception e) {
                SendErrorToFirebaseCrashlytics("Utils.ShowDialog: ", e.getMessage());
            }

            builder.create().show();
        } catch (Exception e) {
            SendErrorToFirebaseCrashlytics("Utils.ShowDialog: ", e.getMessage());
        }
    }

    /**
     * Shows GeoLocationAlertDialogFragment through the platform FragmentManager of the given
     * activity, passing every argument before show. A null activity returns without doing
     * anything.
     */
    public static void ShowLocationAlert(String subject, String body, int expirationTime, int action, Driver driver,
                                         IUpdateLocationSelected listener, Activity activity) {
        if (activity == null) {
            return;
        }

        try {
            FragmentManager fragmentManager = activity.getFragmentManager();
            GeoLocationAlertDialogFragment alertFragment = new GeoLocationAlertDialogFragment();
            alertFragment.setAction(action);
            alertFragment.setSubject(subject);
            alertFragment.setBody(body);
            alertFragment.setDriver(driver);
            alertFragment.setListener(listener);
            alertFragment.setExpirationTime(expirationTime);
            alertFragment.show(fragmentManager, "GeoLocationAlertDialogFragment");
        } catch (Exception e) {
            SendErrorToFirebaseCrashlytics("Utils.ShowLocationAlert: ", e.getMessage());
        }
    }

    /**
     * Raises music and notification volume to maximum and wakes the screen. It then shows
     * AlertDialogFragment on the foreground activity tracked by MySingleton. With no such activity
     * it posts the select-driver notification, which needs both drivers set.
     */
    public static void ShowSystemAlert(String subject, String body, int expirationTime, int action, Driver driver, Driver coDriver) {
        try {
            AudioManager audioManager = (AudioManager) MyApplication.GetAppContext().getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
            audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), 0);
            PowerManager.WakeLock wakeLock = ((PowerManager) MyApplication.GetAppContext().getSystemService(Context.POWER_SERVICE))
                    .newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "TAG");
            wakeLock.acquire();
            wakeLock.release();
        } catch (Exception e) {
        }

        try {
            if (MySingleton.getInstance().getCurrentForegroundActivity() != null) {
                FragmentManager fragmentManager = MySingleton.getInstance().getCurrentForegroundActivity().getFragmentManager();
                AlertDialogFragment alertFragment = new AlertDialogFragment();
                alertFragment.setAction(action);
                alertFragment.setSubject(subject);
                alertFragment.setBody(body);
                alertFragment.setDriver(driver);
                alertFragment.setCoDriver(coDriver);
                alertFragment.setExpirationTime(expirationTime);
                alertFragment.show(fragmentManager, "AlertDialogFragment");
            } else {
                drivingNotification(getNotification());
            }
        } catch (Exception e) {
            SendErrorToFirebaseCrashlytics("Utils.ShowSystemAlert: ", e.getMessage());
        }
    }

    /**
     * Update opens the store app by market URI and falls back to the web store page when no store
     * app handles it. Only when allowSkip is true is there a negative button, so otherwise the
     * dialog offers only Update.
     */
    public static AlertDialog.Builder buildVersionControlDialog(String message, final Context context, String negativeText, boolean allowSkip) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.update), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String packageName = context.getPackageName();
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + packageName)));
                        } catch (ActivityNotFoundException e) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                        }
                    }
                });

        if (allowSkip) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setCancelable(false);
        }

        return builder;
    }

    /**
     * Looks for an exported settings widget provider among the receivers of the system settings
     * package; a missing package gives false.
     */
    private boolean canToggleGPS() {
        PackageManager packageManager = MyApplication.GetAppContext().getPackageManager();
        PackageInfo packageInfo;

        try {
            packageInfo = packageManager.getPackageInfo("com.android.settings", PackageManager.GET_RECEIVERS);
            if (packageInfo == null) {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        for (ActivityInfo receiver : packageInfo.receivers) {
            if (receiver.name.equals("com.android.settings.widget.SettingsAppWidgetProvider") && receiver.exported) {
                return true;
            }
        }

        return false;
    }

    private void turnGPSOn() {
        String providers = Settings.Secure.getString(MyApplication.GetAppContext().getContentResolver(), "location_providers_allowed");

        if (!providers.contains("gps")) {
            Intent intent = new Intent();
            intent.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
            intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
            intent.setData(Uri.parse("3"));
            MyApplication.GetAppContext().sendBroadcast(intent);
        }
    }

    /**
     * Lists the flavors certified for Canada; isFlavorAllowToUseCanada ORs this with the temporary
     * flag.
     */
    public static boolean isFlavorCertifiedInCanada() {
        return isApolloConfig() || isFleetHawksConfig() || isPioneersConfig() || isIsotrackConfig() ||
                isFleetWazeConfig() || isCloudHawkConfig() || isELDMandateConfig() || isConnect247Config() ||
                isIndoCamConfig() || isISPPConfig() || isRandEldConfig() || isRinvioConfig();
    }

    /**
     * Union of flavor checks that select the second environment; it is true when any listed check
     * matches.
     */
    public static boolean isFlavorInEnvironment2() {
        return isMasTrackConfig() || isELDMandateConfig() || isOneStepGPSConfig() || isIndoCamConfig() ||
                isConnect247Config() || isISPPConfig() || isGPSInsightConfig() || isRinvioConfig() ||
                isBlueAgentConfig() || isTotalTruckingConfig() || isVulcanConfig() || isDigilogConfig() ||
                isSmartHubEld() || isSievaConfig() || isRRM();
    }

    /*
     * return True if Flavor use canada
     */
    public static boolean isFlavorAllowToUseCanada() {
        // isFlavorAllowUseCanadaTemporal returns true, so this is true for every flavor while that
        // flag stays constant.
        return isFlavorCertifiedInCanada() || isFlavorAllowUseCanadaTemporal();
    }

    public static boolean isFlavorAllowUseCanadaTemporal() {
        return true;
    }

    public static boolean isFlavorUsingDNS() {
        return true;
    }

    /**
     * Requires the flavor gate, a loaded HosClient and getCanadaEnabled() == 1 on that client; any
     * missing step gives false.
     */
    public static boolean isAllowToUseCanada() {

        boolean rt = false;

        do {

            if (!isFlavorAllowToUseCanada()) {
                break;
            }

            HosClient currentHosClient = MySingleton.getInstance().getHosAppClient();

            if (currentHosClient == null) {
                break;
            }

            if (currentHosClient.getCanadaEnabled() != 1) {
                break;
            }

            rt = true;

        } while (false);

        return rt;
    }

    /**
     * Checks flavors in order, and the first matching flavor decides by device type; a flavor with
     * no rule falls through to isFlavorAllowUseCanadaTemporal. Since the flavor checks use
     * contains, the order matters when one identifier holds more than one tag.
     */
    public static boolean isDeviceAllowToUseCanada(Core.BTDeviceType deviceType) {

        if (CanadaCertification()) {
            return true;
        }

        if (isApolloConfig()) {
            return deviceType == Core.BTDeviceType.IOSIX || deviceType == Core.BTDeviceType.GEOMETRIS
                    || deviceType == Core.BTDeviceType.LMU || deviceType == Core.BTDeviceType.LMU3640
                    || deviceType == Core.BTDeviceType.LMU3640M;
        }

        if (isFleetHawksConfig()) {
            return deviceType == Core.BTDeviceType.IOSIX;
        }

        if (isPioneersConfig()) {
            return deviceType == Core.BTDeviceType.IOSIX;
        }

        if (isIsotrackConfig()) {
            return deviceType == Core.BTDeviceType.GEOMETRIS || deviceType == Core.BTDeviceType.LMU3640;
        }

        if (isFleetWazeConfig()) {
            return deviceType == Core.BTDeviceType.GEOMETRIS;
        }

        if (isCloudHawkConfig()) {
            return deviceType == Core.BTDeviceType.GEOMETRIS;
        }

        if (isELDMandateConfig()) {
            return deviceType == Core.BTDeviceType.IOSIX;
        }

        if (isConnect247Config()) {
            return deviceType == Core.BTDeviceType.GEOMETRIS;
        }

        if (isIndoCamConfig()) {
            return deviceType == Core.BTDeviceType.GEOMETRIS;
        }

        if (isISPPConfig()) {
            return deviceType == Core.BTDeviceType.IOSIX;
        }

        if (isRandEldConfig()) {
            return true;
        }

        if (isRinvioConfig()) {
            return deviceType == Core.BTDeviceType.GEOMETRIS;
        }

        return isFlavorAllowUseCanadaTemporal();
    }

    /**
     * True for the four LMU variants, including the serial one.
     */
    private static boolean isLMUDevices(Core.BTDeviceType deviceType) {
        return deviceType == Core.BTDeviceType.LMU || deviceType == Core.BTDeviceType.LMU3640
                || deviceType == Core.BTDeviceType.LMU3640M || deviceType == Core.BTDeviceType.LMUSerial;
    }

    /**
     * Resolves the drawable by name at runtime with getIdentifier, which returns 0 when no
     * drawable has that name. Renaming an image therefore yields 0 rather than a build error.
     * Several device types share one image, and unlisted types use app_icon.
     */
    public static int getDeviceImageFromDevice(Core.BTDeviceType deviceType) {
        Context context = MyApplication.GetAppContext();
        String imageName;

        switch (deviceType) {
            case AK:
                imageName = "ak";
                break;
            case AX:
                imageName = "ax";
                break;
            case AX11:
                imageName = "ax11";
                break;
            case PT:
            case PT40:
                imageName = "pt";
                break;
            case GNX:
                imageName = "gnx";
                break;
            case LMU:
            case LMUSerial:
                imageName = "lmu";
                break;
            case LMU3640:
            case LMU3640M:
                imageName = "lmu3640";
                break;
            case ATBS:
                imageName = "atbs";
                break;
            case IOSIX:
                imageName = "mini";
                break;
            case SYRUS:
                imageName = "syrus";
                break;
            case TELTONIKA:
            case GEOMETRIS:
                imageName = "teltonika";
                break;
            case BLUE_LINK:
                imageName = "bluelink";
                break;
            case ST20:
                imageName = "st20";
                break;
            case VEOSPEHRE:
                imageName = "veoshpere";
                break;
            case LX:
                imageName = "lx";
                break;
            case ELD4U:
                imageName = "eld4u";
                break;
            case VT7:
                imageName = "vt7";
                break;
            case HARPBT_XIRGO_6300:
                imageName = "harpbt";
                break;
            case XIRGO_2500:
                imageName = "xirgo2500";
                break;
            case RAVEN:
                imageName = "raven";
                break;
            case GX6:
                imageName = "gx6";
                break;
            case InhandBLE:
                imageName = "inhandble";
                break;
            default:
                imageName = "app_icon";
                break;
        }

        return context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
    }

    /**
     * Constant false, so validateVin's result comes from the check itself and
     * isDeviceAllowToUseCanada goes through the per-flavor rules.
     */
    public static boolean CanadaCertification() {
        return false;
    }

    /**
     * True when either the active driver or the co-driver uses a Canadian rule set; a missing
     * driver is skipped.
     */
    public static boolean isRuleSetCanada() {
        try {
            Driver activeDriver = MySingleton.getInstance().getActiveDriver();
            Driver coDriver = MySingleton.getInstance().getCoDriver();

            if (activeDriver != null && isCanada(activeDriver.getRuleSet())) {
                return true;
            }

            if (coDriver != null && isCanada(coDriver.getRuleSet())) {
                return true;
            }
        } catch (Exception e) {
            SendErrorToFirebaseCrashlytics("Utils.isRuleSetCanada: ", e.getMessage());
        }

        return false;
    }

    /**
     * Lists the seven Canadian DVIR templates: three Quebec lists and four schedules, including
     * the variant without CTPAT.
     */
    public static boolean isCanadaDVIR(DVIRFormTemplate template) {
        return template == DVIRFormTemplate.CANADA_QUEBEC_LIST_1 || template == DVIRFormTemplate.CANADA_QUEBEC_LIST_2
                || template == DVIRFormTemplate.CANADA_QUEBEC_LIST_3 || template == DVIRFormTemplate.CANADA_SCHEDULE_1
                || template == DVIRFormTemplate.CANADA_SCHEDULE_1_WITHOUT_CTPAT
                || template == DVIRFormTemplate.CANADA_SCHEDULE_2 || template == DVIRFormTemplate.CANADA_SCHEDULE_3;
    }

    /**
     * Maps each known template to its title string; any other template, or null, gives "".
     */
    public static String getNameDVIR(DVIRFormTemplate template, Context context) {
        int nameResourceId;

        if (template == DVIRFormTemplate.CANADA_SCHEDULE_1) {
            nameResourceId = R.string.item_dvir_name_canada;
        } else if (template == DVIRFormTemplate.CANADA_SCHEDULE_1_WITHOUT_CTPAT) {
            nameResourceId = R.string.item_dvir_name_canada_without_ctpat;
        } else if (template == DVIRFormTemplate.CANADA_SCHEDULE_2) {
            nameResourceId = R.string.item_dvir_name_canada_2;
        } else if (template == DVIRFormTemplate.CANADA_SCHEDULE_3) {
            nameResourceId = R.string.item_dvir_name_canada_3;
        } else if (template == DVIRFormTemplate.CANADA_QUEBEC_LIST_1) {
            nameResourceId = R.string.item_dvir_quebec_title_lista1;
        } else if (template == DVIRFormTemplate.CANADA_QUEBEC_LIST_2) {
            nameResourceId = R.string.item_dvir_quebec_title_lista2;
        } else if (template == DVIRFormTemplate.CANADA_QUEBEC_LIST_3) {
            nameResourceId = R.string.item_dvir_quebec_title_lista3;
        } else if (template == DVIRFormTemplate.CRANE) {
            nameResourceId = R.string.item_dvir_name_crane;
        } else if (template == DVIRFormTemplate.UNITED_STATES) {
            nameResourceId = R.string.item_dvir_name_eu;
        } else if (template == DVIRFormTemplate.CUSTOM_TEMPLATE) {
            nameResourceId = R.string.item_dvir_custom_template;
        } else {
            return "";
        }

        return context.getString(nameResourceId);
    }

    /**
     * Returns the current GPS geolocation description, or "" when there is no fix or the
     * description is empty or "Unknown".
     */
    public static String getGeoLocation() {
        GPSLocation gpsLocation = GPSService.getGpsLocation();

        if (gpsLocation != null && gpsLocation.getGeoLocationDescription() != null
                && !gpsLocation.getGeoLocationDescription().isEmpty()
                && !"Unknown".equals(gpsLocation.getGeoLocationDescription())) {
            return gpsLocation.getGeoLocationDescription();
        }

        return "";
    }

    /**
     * Applies only to Canadian rule sets. It prefers the fresh GPS latitude, rounded to two
     * decimals by GetGPSLocation, where 0.0 means no fresh fix, then falls back to the event's
     * latitude. Other rule sets, or no data, give "".
     */
    public static String getLatitude(Event event, int ruleSet) {
        if (isCanada(ruleSet)) {
            GPSLocation location = GetGPSLocation();

            if (location != null && location.getLatitude() != 0.0) {
                return String.valueOf(location.getLatitude());
            }

            if (event != null) {
                return event.getLatitude();
            }
        }

        return "";
    }

    /**
     * For Canadian rule sets, motion needs a speed of at least Core.VELOCITY_IN_MOTION_IN_CANADA
     * and an event status of D, PU or YM. Otherwise it needs at least Core.VELOCITY_IN_MOTION and
     * status D. Speed comes from GetLastSpeed, so a reading older than 120 seconds counts as 0.
     */
    public static boolean isVehicleInMotion(Driver driver, Event event) {
        try {
            if (driver != null && isCanada(driver.getRuleSet())) {
                if (GetLastSpeed() >= Core.VELOCITY_IN_MOTION_IN_CANADA && event != null
                        && ("D".equals(event.getNewDriverStatus()) || "PU".equals(event.getNewDriverStatus())
                        || "YM".equals(event.getNewDriverStatus()))) {
                    return true;
                }
            } else if (GetLastSpeed() >= Core.VELOCITY_IN_MOTION && event != null
                    && "D".equals(event.getNewDriverStatus())) {
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * setTheme must run before the activity inflates its views to take effect. The night flag is
     * cleared first, so an undefined mode leaves the light theme and the flag false.
     */
    public static void setViewAppTheme(Activity activity, int lightTheme, int darkTheme) {
        try {
            MySingleton.getInstance().setNightModeEnabled(false);

            int nightMode = activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

            switch (nightMode) {
                case Configuration.UI_MODE_NIGHT_UNDEFINED:
                    activity.setTheme(lightTheme);
                    break;
                case Configuration.UI_MODE_NIGHT_NO:
                    activity.setTheme(lightTheme);
                    MySingleton.getInstance().setNightModeEnabled(false);
                    break;
                case Configuration.UI_MODE_NIGHT_YES:
                    activity.setTheme(darkTheme);
                    MySingleton.getInstance().setNightModeEnabled(true);
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Math.round returns a long that widens back to double, so 1234.6 - 10.2 = 1224.4 gives
     * 1224.0.
     */
    public static double updateOffsetWithECM(double value, double offset) {
        return Math.round(value - offset);
    }

    /*
     * Validates the VIN check digit; always true when running for Canada certification
     */
    public static boolean validateVin(String vin) {
        // Check-digit test: 17 characters without I, O or Q, each mapped to its value and
        // multiplied by its position weight, with position 9 weighted 0. The sum modulo 11 is
        // compared with the ninth character, where a remainder of 10 must appear as "X".
        // Lower-case letters have no entry, so values.get returns null, unboxing throws and the
        // VIN is invalid.
        boolean valid = false;

        try {
            if (vin.length() == 17 && !vin.contains("I") && !vin.contains("O") && !vin.contains("Q")) {

                Hashtable<String, Integer> values = new Hashtable<>();
                int[] weights = {8, 7, 6, 5, 4, 3, 2, 10, 0, 9, 8, 7, 6, 5, 4, 3, 2};

                for (int i = 1; i < 10; i++) {
                    values.put(String.valueOf(i), i);

                    switch (i) {
                        case 1:
                            values.put("A", i);
                            values.put("J", i);
                            break;
                        case 2:
                            values.put("B", i);
                            values.put("K", i);
                            values.put("S", i);
                            break;
                        case 3:
                            values.put("C", i);
                            values.put("L", i);
                            values.put("T", i);
                            break;
                        case 4:
                            values.put("D", i);
                            values.put("M", i);
                            values.put("U", i);
                            break;
                        case 5:
                            values.put("E", i);
                            values.put("N", i);
                            values.put("V", i);
                            break;
                        case 6:
                            values.put("F", i);
                            values.put("W", i);
                            break;
                        case 7:
                            values.put("G", i);
                            values.put("P", i);
                            values.put("X", i);
                            break;
                        case 8:
                            values.put("H", i);
                            values.put("Y", i);
                            break;
                        case 9:
                            values.put("R", i);
                            values.put("Z", i);
                            break;
                        default:
                            break;
                    }
                }

                int sum = 0;

                for (int i = 0; i < vin.length(); i++) {
                    String character = vin.substring(i, i + 1);

                    // '0' is skipped because it adds nothing to the sum; every other character
                    // must be a key in the table.
                    if (!character.equals("0")) {
                        sum += values.get(character) * weights[i];
                    }
                }

                int checkDigit = sum % 11;
                String expectedCheckDigit = checkDigit >= 0 && checkDigit <= 9 ? String.valueOf(checkDigit) : "X";

                valid = expectedCheckDigit.equals(vin.substring(8, 9));
            }
        } catch (Exception e) {
            valid = false;
        }

        return valid || CanadaCertification();
    }

    /*
     * Removes the events that must not be exported
     */
    public static void RemoveEventNotExport(List<Event> eventList, boolean transfer) {

        // Collects matches first and removes them after the loop, since removing from eventList
        // while iterating it would throw ConcurrentModificationException. Events whose type is at
        // or above EventTypeAction.UNKNOWN's value go. When transfer is false, personal-use-clear
        // and yard-move-clear events also go. The list is changed in place.
        List<Event> removeEvents = new ArrayList<>();
        do {

            try {
                for (Event item : eventList) {

                    if (item.getEventType() >= EventTypeAction.UNKNOWN.toValue()) {
                        removeEvents.add(item);
                    }

                    if (!transfer &&
                            item.getEventType() == EventType.ALLOWED_CONDITIONS.getCode() &&
                            (item.getEventCode() == EventCode.PERSONAL_USE_CLEAR.getCode() ||
                                    item.getEventCode() == EventCode.YARD_MOVE_CLEAR.getCode())) {
                        removeEvents.add(item);
                    }
                }

                if (removeEvents.size() > 0) {
                    eventList.removeAll(removeEvents);
                }
            } catch (Exception ignored) {
            }

        } while (false);
    }

    /**
     * A null event is not under an Ontario exemption; otherwise the event's own exemption code
     * decides.
     */
    public static boolean IsEventUnderExemptionOntarioEnabled(Event event) {
        return event != null && IsExemptionOntario(event.getExemption());
    }

    /**
     * A null driver is not under an Ontario exemption; otherwise the driver's exemption code
     * decides.
     */
    public static boolean IsDriverUnderExemptionOntarioEnabled(Driver driver) {
        return driver != null && IsExemptionOntario(driver.getExemption());
    }

    /**
     * Five exemption codes count as Ontario: farm, emergency, inspection, buses and crane.
     */
    public static boolean IsExemptionOntario(int exemption) {
        return exemption == Core.EXEMPTION_ONTARIO_FARM ||
                exemption == Core.EXEMPTION_ONTARIO_EMERGENCY ||
                exemption == Core.EXEMPTION_ONTARIO_INSPECTION ||
                exemption == Core.EXEMPTION_ONTARIO_BUSES ||
                exemption == Core.EXEMPTION_ONTARIO_CRANE;
    }

    /**
     * Captures the layout's drawing cache as a PNG and wraps it as an iText Image scaled to 500 by
     * 300 points and centered. A null layout, or one not yet drawn so the cache is null, gives
     * null.
     */
    public static Image createImageGraph(LinearLayout rlImageLayout) {

        Image image = null;

        do {

            try {

                if (rlImageLayout == null) {
                    break;
                }

                rlImageLayout.setDrawingCacheEnabled(true);
                rlImageLayout.setWillNotCacheDrawing(false);
                Bitmap bitmap = rlImageLayout.getDrawingCache();

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();

                image = Image.getInstance(byteArray);
                image.scaleAbsoluteHeight(300);
                image.scaleAbsoluteWidth(500);
                image.setAlignment(Image.ALIGN_CENTER);
            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("Utils.CreateELDRecordsPDF: ", e.getMessage());
            }

        } while (false);

        return image;
    }

    /**
     * Same PNG-to-Image conversion and 500 by 300 sizing, using the chart's own bitmap; a null
     * chart gives null.
     */
    public static Image startGraph(LineChart lineChart) {

        Image image = null;

        do {

            try {

                if (lineChart == null) {
                    break;
                }

                Bitmap bitmap = lineChart.getChartBitmap();

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();

                image = Image.getInstance(byteArray);
                image.scaleAbsoluteHeight(300);
                image.scaleAbsoluteWidth(500);
                image.setAlignment(Image.ALIGN_CENTER);

            } catch (Exception e) {
                Utils.SendErrorToFirebaseCrashlytics("Utils.CreateELDRecordsPDF: ", e.getMessage());
            }

        } while (false);

        return image;
    }
}
