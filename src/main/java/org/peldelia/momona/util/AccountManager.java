package org.peldelia.momona.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.peldelia.momona.view.activity.LoginActivity;
import org.peldelia.momona.view.activity.MainActivity;

/**
 * Moves between the login screen and home.
 */
public class AccountManager {
    public static void openLogin(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
        activity.finish();
    }

    public static void openHome(Activity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }

    /** Opens the login screen, which logs the current user out as it opens. */
    public static void toggleLogin(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
