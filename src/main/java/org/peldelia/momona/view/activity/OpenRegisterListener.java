/*
 * Click handler on the login screen that starts RegisterActivity with an explicit intent. The
 * login activity is not finished here, so it stays on the back stack.
 */
package org.peldelia.momona.view.activity;

import android.content.Intent;
import android.view.View;

class OpenRegisterListener implements View.OnClickListener {
    final LoginActivity activity;

    OpenRegisterListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, RegisterActivity.class);
        activity.startActivity(intent);
    }
}
