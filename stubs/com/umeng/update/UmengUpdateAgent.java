// Stand-in for the update service's agent (the service is not served). It knows of no newer
// version here, so a check answers from what it can know: 3 with no network, 2 when set to check
// on Wi-Fi only and not on Wi-Fi, else 1 (no update). The answer reaches the listener through the
// main looper, as a network answer would.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
    private static boolean onlyWifi = false;
    private static boolean autoPopup = true;
    private static UmengUpdateListener listener;

    /** Check on Wi-Fi only. */
    public static void setUpdateOnlyWifi(boolean wifiOnly) {
        onlyWifi = wifiOnly;
    }

    /** Show the update dialog by itself when an update is found. */
    public static void setUpdateAutoPopup(boolean popup) {
        autoPopup = popup;
    }

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    /** The check at start. */
    public static void update(Context context) {
        check(context);
    }

    /** The check that the user asks for. */
    public static void forceUpdate(Context context) {
        check(context);
    }

    /** Shows the update dialog. */
    public static void showUpdateDialog(Context context, UpdateResponse response) {
        new AlertDialog.Builder(context).setTitle("New version " + response.version)
                .setMessage(response.updateLog).setPositiveButton(android.R.string.ok, null).show();
    }

    private static void check(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        final int status;
        if (info == null || !info.isConnected()) {
            status = 3;
        } else if (onlyWifi && info.getType() != ConnectivityManager.TYPE_WIFI) {
            status = 2;
        } else {
            status = 1;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onUpdateReturned(status, null);
                }
            }
        });
    }
}
