/*
 * Reads and writes app settings by key in the "momona" preferences file, fetched anew through
 * MomonaApplication's context on every call, so the application's onCreate must have run first.
 */
package org.peldelia.momona.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.peldelia.momona.view.application.MomonaApplication;

/**
 * The app's settings (switches, language, background), kept in one SharedPreferences file.
 */
public class Preferences {
    private static SharedPreferences prefs() {
        return MomonaApplication.getAppContext().getSharedPreferences("momona", Context.MODE_PRIVATE);
    }

    /**
     * The default comes back only when the key is absent; a key stored with another type makes
     * SharedPreferences throw ClassCastException.
     */
    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static String get(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void setInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void setBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /**
     * apply updates the in-memory copy at once, so a following get sees the value while the disk
     * write finishes later.
     */
    public static void set(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
