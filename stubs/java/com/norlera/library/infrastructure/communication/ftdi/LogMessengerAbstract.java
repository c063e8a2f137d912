/*
 * Stand-in for part of the Suntech ST device library (com.norlera.library), whose other parts the
 * project holds. Written from what StConnection, BootloaderCommands and STDriver call; the ST
 * device, its USB link and its update web service are not here.
 */
package com.norlera.library.infrastructure.communication.ftdi;

import android.content.Context;
import android.util.Log;

/**
 * Base of the library's connection classes: keeps the context and writes log lines.
 */
public abstract class LogMessengerAbstract {
    protected Context mLogContext;

    protected void initialize(Context context) {
        mLogContext = context;
    }

    protected void logMessage(String tag, String message) {
        Log.d(tag, message);
    }
}
