/*
 * Stand-in for part of the Suntech ST device library (com.norlera.library), whose other parts the
 * project holds. Written from what StConnection, BootloaderCommands and STDriver call; the ST
 * device, its USB link and its update web service are not here.
 */
package com.norlera.library.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {
    private final SharedPreferences preferences;

    public PreferenceHelper(Context context) {
        preferences = context.getSharedPreferences("st_library", Context.MODE_PRIVATE);
    }

    public long getLongPreference(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void setLongPreference(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }
}
