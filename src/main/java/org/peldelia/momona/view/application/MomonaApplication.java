package org.peldelia.momona.view.application;

import android.app.Application;
import android.content.Context;

import org.peldelia.momona.util.NetworkUtil;

public class MomonaApplication extends Application {
    private static Context appContext;

    /** Whether the network is up: set at start, refreshed by MainActivity's connectivity receiver. */
    public static boolean networkAvailable = true;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        networkAvailable = NetworkUtil.isNetworkConnected(this);
    }
}
