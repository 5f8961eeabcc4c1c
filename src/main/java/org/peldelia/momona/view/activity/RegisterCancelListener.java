/*
 * Button handler for a dialog on the register screen; a click only cancels that dialog and calls
 * nothing on the activity.
 */
package org.peldelia.momona.view.activity;

import android.content.DialogInterface;

class RegisterCancelListener implements DialogInterface.OnClickListener {
    final RegisterActivity activity;

    RegisterCancelListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
