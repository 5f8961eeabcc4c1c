/*
 * Chooses the first screen after the splash. With no stored token, or an empty one, the login
 * screen opens; otherwise the home screen opens.
 */
package org.peldelia.momona.view.activity;

import android.text.TextUtils;

import org.peldelia.momona.util.AccountManager;
import org.peldelia.momona.util.AccountStore;

class SplashRunnable implements Runnable {
    final SplashActivity activity;

    SplashRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String token = AccountStore.get("token");
        // The token is only checked for presence here, not checked with the server.
        if (token == null || TextUtils.isEmpty(token)) {
            AccountManager.openLogin(activity);
        } else {
            AccountManager.openHome(activity);
        }
    }
}
