/*
 * Click handler on the login screen that goes straight to the home screen through
 * AccountManager.openHome without calling any login.
 */
package org.peldelia.momona.view.activity;

import android.view.View;

import org.peldelia.momona.util.AccountManager;

class OpenHomeListener implements View.OnClickListener {
    final LoginActivity activity;

    OpenHomeListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AccountManager.openHome(activity);
    }
}
