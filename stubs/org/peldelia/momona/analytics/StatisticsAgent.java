// Stand-in for the analytics service: the served agent starts a sender to its own hosts, so here
// the screens' and pages' visits are only logged on this machine.
package org.peldelia.momona.analytics;

import android.content.Context;
import android.util.Log;

public class StatisticsAgent {
    private static final String TAG = "StatisticsAgent";

    public static void onResume(Context context) {
        Log.d(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "pause " + context.getClass().getSimpleName());
    }

    public static void onPageStart(String page) {
        Log.d(TAG, "page start " + page);
    }

    public static void onPageEnd(String page) {
        Log.d(TAG, "page end " + page);
    }
}
