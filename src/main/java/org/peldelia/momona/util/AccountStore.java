package org.peldelia.momona.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;
import org.peldelia.momona.view.application.MomonaApplication;

/**
 * The logged-in user: the token, the user id and the email that the server answered with.
 */
public class AccountStore {
    private static final String[] KEYS = {"token", "userId", "email"};

    private static SharedPreferences prefs() {
        return MomonaApplication.getAppContext().getSharedPreferences("account", Context.MODE_PRIVATE);
    }

    public static void saveUser(JSONObject result) {
        SharedPreferences.Editor editor = prefs().edit();
        for (String key : KEYS) {
            editor.putString(key, result.optString(key));
        }
        editor.apply();
    }

    /** Null when nothing is stored under the key. */
    public static String get(String key) {
        return prefs().getString(key, null);
    }

    public static void logout() {
        prefs().edit().clear().apply();
    }
}
