/*
 * Confirm button of the register dialog: it calls the activity's fetchImei first and then
 * dismisses the dialog, so that call begins while the dialog is still shown.
 */
package org.peldelia.momona.view.activity;

import android.content.DialogInterface;

class RegisterConfirmListener implements DialogInterface.OnClickListener {
    final RegisterActivity activity;

    RegisterConfirmListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.fetchImei();
        dialog.dismiss();
    }
}
