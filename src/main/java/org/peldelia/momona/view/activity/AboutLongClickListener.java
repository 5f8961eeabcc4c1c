package org.peldelia.momona.view.activity;

import android.view.View;

class AboutLongClickListener implements View.OnLongClickListener {
    final AboutActivity activity;

    AboutLongClickListener(AboutActivity paramAboutActivity) {
        activity = paramAboutActivity;
    }

    /**
     * Returning true consumes the long click, so no further long-click handling runs.
     */
    public boolean onLongClick(View paramView) {
        return true;
    }
}
