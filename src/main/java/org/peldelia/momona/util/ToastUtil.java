package org.peldelia.momona.util;

import android.widget.Toast;

import org.peldelia.momona.view.application.MomonaApplication;

/**
 * Short toasts through the application context, so they outlive the screen that shows them.
 */
public class ToastUtil {
    public static void show(int resId) {
        Toast.makeText(MomonaApplication.getAppContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void showText(String text) {
        Toast.makeText(MomonaApplication.getAppContext(), text, Toast.LENGTH_SHORT).show();
    }
}
