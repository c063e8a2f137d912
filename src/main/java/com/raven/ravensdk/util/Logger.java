/*
 * Process-wide logger, reached through getInstance and the instance held by LoggerHolder. It
 * always writes to Android's Log and also appends lines to log.txt in the app's files directory
 * when the level allows. Until init runs with a level above 0, the level is 0 and no file is set,
 * so only Log output happens. The file thresholds are e at 1, w at 2, i at 3, d at 4 and v at 5,
 * so level 3 stores errors, warnings and info. Each file write opens the file in append mode,
 * writes one line and closes it, under the instance's lock.
 */
package com.raven.ravensdk.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Logger {

    // region Member Variables

    private Context context;

    private File file;

    private int level;

    // endregion

    // region Singleton Creator and Member

    private Logger() {
        level = 0;
    }

    /**
     * Used by {@link LoggerHolder} to create the single instance.
     */
    public Logger(int ignored) {
        // Delegates to the private constructor, which only sets the level to 0; the argument is
        // not used.
        this();
    }

    public static Logger getInstance() {
        return LoggerHolder.instance;
    }

    // endregion

    // region Private Methods

    private void writeToFile(String tag, String message, String seperator) {
        // A null file means init has not set up file logging, so the call returns without writing.
        if (file != null) {
            synchronized (this) {
                try {
                    BufferedWriter buf = new BufferedWriter(new FileWriter(file, true));
                    try {
                        TimeZone tz = TimeZone.getTimeZone("UTC");
                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                        df.setTimeZone(tz);
                        String formattedDate = df.format(new Date());
                        // Each line holds the UTC timestamp, the separator and the tag, each
                        // followed by a colon, then the message, all separated by spaces.
                        buf.append(String.format("%s %s %s %s", formattedDate + ":", seperator.concat(":"), tag + ":", message));
                        buf.newLine();
                    } catch (IOException e) {
                        Log.e("Logger", "error writing to file: " + e.getMessage());
                    } finally {
                        // Closing flushes the buffered line to the file. The outer catch covers a
                        // failure to open or close the file.
                        buf.close();
                    }
                } catch (IOException e) {
                    Log.e("Logger", "error writing to file: " + e.getMessage());
                }
            }
        }
    }

    // endregion

    // region Public Methods

    public void clearLogFile() {
        synchronized (this) {
            if (file != null) {
                try {
                    // Opening a FileWriter without append truncates the file to zero length.
                    FileWriter fw = new FileWriter(file.getAbsolutePath());
                    fw.close();
                } catch (IOException e) {
                    Log.e("Logger", "error clearing file: " + e.getMessage());
                }
            }
        }
    }

    public void d(String tag, String message) {
        Log.d(tag, message);

        if (this.level >= 4)
            this.writeToFile(tag, message, "");
    }

    public void e(String tag, String message) {
        Log.e(tag, message);

        if (this.level >= 1)
            this.writeToFile(tag, message, "");
    }

    public String getFilepath() {
        return file != null ? file.getAbsolutePath() : null;
    }

    public void i(String tag, String message) {
        Log.i(tag, message);

        if (this.level >= 3)
            this.writeToFile(tag, message, "");
    }

    public void init(Context context, int level) {
        this.context = context;
        this.level = level;

        // File logging
        if (this.level > 0) {
            synchronized (this) {
                // Create or get log file
                file = new File(this.context.getFilesDir(), "log.txt");

                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        Log.e("Logger", "error initializing file: " + e.getMessage());
                        // Dropping the level to 0 stops every log method from calling writeToFile.
                        this.level = 0;
                    }
                }

                // Do not let file grow bigger than 5 MB
                int size = Integer.parseInt(String.valueOf(file.length()));
                // 5242880 bytes is 5 × 1024 × 1024. The size is checked only here, so the file can
                // grow past it until the next init. clearLogFile takes the same lock again, which
                // Java's reentrant monitors allow.
                if (size > 5242880) {
                    clearLogFile();
                }
            }
        }
    }

    public void v(String tag, String message) {
        Log.v(tag, message);

        if (this.level >= 5)
            this.writeToFile(tag, message, "");
    }

    public void w(String tag, String message) {
        Log.w(tag, message);

        if (this.level >= 2)
            this.writeToFile(tag, message, "");
    }

    // endregion
}
