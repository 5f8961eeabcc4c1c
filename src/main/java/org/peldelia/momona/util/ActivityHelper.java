package org.peldelia.momona.util;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import org.peldelia.momona.R;

public class ActivityHelper {
    /** Colours the status bar in the theme's dark primary colour. */
    public static void setup(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
        }
    }
}
