/*
 * Passes a click on the register button to the activity's attemptRegister, always with the
 * argument true.
 */
package org.peldelia.momona.view.activity;

import android.view.View;

class RegisterClickListener implements View.OnClickListener {
    final RegisterActivity activity;

    RegisterClickListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.attemptRegister(true);
    }
}
