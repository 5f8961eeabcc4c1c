/*
 * Checks the feedback form when the send button is pressed. Contact and content must both be
 * non-empty, and only then does the activity's confirmation dialog appear.
 */
package org.peldelia.momona.view.activity;

import android.view.View;

import org.peldelia.momona.R;
import org.peldelia.momona.util.ToastUtil;

class FeedbackSendClickListener implements View.OnClickListener {
    final FeedbackActivity activity;

    FeedbackSendClickListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Contact is checked before content, so when both are empty only the contact message
        // shows.
        if (activity.contact.getText().length() == 0) {
            ToastUtil.show(R.string.contactnull);
        } else if (activity.content.getText().length() == 0) {
            ToastUtil.show(R.string.contentnull);
        } else {

            activity.dialog.show();
        }
    }
}
