/*
 * Button handler for a dialog on the feedback screen; a click only cancels that dialog and calls
 * nothing on the activity.
 */
package org.peldelia.momona.view.activity;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
    final FeedbackActivity activity;

    DialogCancelListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
