/*
 * Static helpers used across the library: an XOR checksum, buffer resets, signed-to-unsigned byte
 * conversion, window and system screen brightness, GMT-based timestamps, update-status labels and
 * removing the first byte of an array.
 */
package com.norlera.library;

import android.content.Context;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Utilities {

    public static byte createChecksum(byte[] data) {
        return createChecksum(data, 0);
    }

    public static void resetBuffer(StringBuffer buffer) {
        buffer.delete(0, buffer.length());
    }

    /**
     * Starts from the low byte of sum and XORs each data byte into it. {0x12, 0x34} starting from
     * 0 gives 0x26, and empty data returns (byte) sum.
     */
    public static byte createChecksum(byte[] data, int sum) {
        byte checkSum = (byte) sum;

        // XOR every byte of the data into the starting value
        for (byte b : data) {
            checkSum = (byte) (checkSum ^ b);
        }

        return checkSum;
    }

    public static void resetBuffer(ByteBuffer buffer) {
        ((Buffer) buffer).clear();
        // Zeroes the whole backing array, whatever the position and limit are. array() throws for
        // buffers without an accessible array, such as direct or read-only ones.
        Arrays.fill(buffer.array(), (byte) 0);
        ((Buffer) buffer).clear();
    }

    public static int[] byteArray2IntArray(byte[] buffer) {
        int[] retBuffer = new int[buffer.length];
        for (int i = 0, j = 0; i < buffer.length; i++, j++) {
            // Masking maps each signed byte to 0..255, so (byte) 0xFE becomes 254 rather than -2.
            retBuffer[j] = buffer[i] & 0xFF;
        }
        return retBuffer;
    }

    private static void changeBrightnessValueGlobally(Context context, int brightness) {
        // Switches to manual mode first so the automatic setting does not override the level
        // written next. Writing to Settings.System needs the WRITE_SETTINGS permission.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
    }

    /**
     * Change the screen brightness of the given window
     *
     * @param currentWindow current Window, which is owner of the view
     * @param brightness    updating brightness value
     */
    public static void changeCurrentWindowBrightness(Window currentWindow, int brightness) {
        if (currentWindow != null) {
            WindowManager.LayoutParams layoutParams = currentWindow.getAttributes();
            // Scales 0..255 to the 0..1 fraction that screenBrightness takes, so 128 becomes about
            // 0.502. A null window is ignored.
            float brightnessValuePercentage = brightness / 255.0F;
            layoutParams.screenBrightness = brightnessValuePercentage;
            currentWindow.setAttributes(layoutParams);
        }
    }

    /**
     * @param context the app context
     * @return brightness level [0,255] and 0 if not found
     */
    public static int getCurrentBrightnessLevel(Context context) {
        try {
            return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    private static String getFormattedDateTime(String format) {
        DateFormat sdf = new SimpleDateFormat(format, Locale.US);
        return sdf.format(new Date(Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis()));
    }

    public static String getFormattedDatetime() {
        return getFormattedDateTime("");
    }

    public static String getTimeStamp() {
        return getFormattedDateTime("");
    }

    /**
     * Codes 1 to 12 map to fixed labels. Any other value, including 0 and negatives, gives
     * "UNKNOWN".
     */
    public static String getUpdateStatusText(int status) {
        switch (status) {
            case 1:
                return "STARTED";
            case 2:
                return "SUCCESS";
            case 3:
                return "FAILED";
            case 4:
                return "CHECKING";
            case 5:
                return "AVAILABLE";
            case 6:
                return "NOT_NECESSARY";
            case 7:
                return "DOWNLOAD_SUCCESSFUL";
            case 8:
                return "DOWNLOAD_FAILED";
            case 9:
                return "DOWNLOAD_IN_PROGRESS";
            case 10:
                return "CHECK_FAILED";
            case 11:
                return "RESULT_SENT";
            case 12:
                return "RESULT_FAILED";
            default:
                return "UNKNOWN";
        }
    }

    public static byte[] removeFirstByte(final byte[] data) {
        // {1, 2, 3} gives {2, 3}. An empty array makes the new size negative, which throws
        // NegativeArraySizeException.
        byte[] newData = new byte[data.length - 1];
        System.arraycopy(data, 1, newData, 0, data.length - 1);
        return newData;
    }

    public static void setBrightness(Context context, Window currentWindow, int brightness) {
        // The window change applies at once to this window only, while the global write changes
        // the system value.
        Utilities.changeCurrentWindowBrightness(currentWindow, brightness);
        Utilities.changeBrightnessValueGlobally(context, brightness);
    }
}
