/*
 * Consumes every long click on the about screen by returning true, and stores its AboutActivity
 * without otherwise using it.
 */
package org.peldelia.momona.view.activity;

import android.view.View;

class AboutLongClickListener implements View.OnLongClickListener {
    final AboutActivity activity;

    AboutLongClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    public boolean onLongClick(View view) {
        return true;
    }
}
