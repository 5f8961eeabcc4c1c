/*
 * Confirm button of the feedback dialog: it calls the activity's onSubmit first and only then
 * dismisses the dialog.
 */
package org.peldelia.momona.view.activity;

import android.content.DialogInterface;

class FeedbackSubmitListener implements DialogInterface.OnClickListener {
    final FeedbackActivity activity;

    FeedbackSubmitListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.onSubmit();
        dialog.dismiss();
    }
}
