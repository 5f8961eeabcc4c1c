/*
 * Passes a click on the login button straight to the activity's attemptLogin and does no checks of
 * its own.
 */
package org.peldelia.momona.view.activity;

import android.view.View;

class LoginClickListener implements View.OnClickListener {
    final LoginActivity activity;

    LoginClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.attemptLogin();
    }
}
