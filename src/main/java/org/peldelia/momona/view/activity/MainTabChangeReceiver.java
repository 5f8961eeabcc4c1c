/*
 * Pushes app-wide broadcasts into the main screen's pages. A love-change action tells the first
 * page, cast to DashboardFragment, that the action finished, and passes whether the activity is
 * active. A connectivity change recomputes the shared networkAvailable flag and then passes it to
 * the first page's login state and the third page's views.
 */
package org.peldelia.momona.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.peldelia.momona.util.NetworkUtil;
import org.peldelia.momona.view.application.MomonaApplication;
import org.peldelia.momona.view.fragment.DashboardFragment;
import org.peldelia.momona.view.fragment.SettingFragment;

class MainTabChangeReceiver extends BroadcastReceiver {
    final MainActivity activity;

    MainTabChangeReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent must carry an action, because a switch on a null String throws
        // NullPointerException. Any other action matches no case and is ignored.
        switch (intent.getAction()) {
            case "org.peldelia.action.lovechange":
                // A page that getPage returns as null is skipped, so an event that arrives before
                // that page exists is dropped.
                if (activity.getPage(0) != null) {
                    ((DashboardFragment) activity.getPage(0)).onLoveFinished(activity.isActive);
                }
                break;

            case ConnectivityManager.CONNECTIVITY_ACTION:
                // The static flag is written before either page reads it, so both pages get the
                // same fresh value.
                MomonaApplication.networkAvailable = NetworkUtil.isNetworkConnected(context);
                if (activity.getPage(0) != null) ((DashboardFragment) activity.getPage(0)).updateLoginState(MomonaApplication.networkAvailable);
                if (activity.getPage(2) != null) ((SettingFragment) activity.getPage(2)).updateViews(MomonaApplication.networkAvailable);
                break;
        }
    }
}
