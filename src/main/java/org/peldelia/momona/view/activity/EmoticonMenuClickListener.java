/*
 * Handles the emoticon screen's menu. When the item's title is the save literal, it starts a new
 * SaveEmoticonTask for the held activity and returns true to mark the click handled. Any other
 * item returns false, which leaves it to the default menu handling.
 */
package org.peldelia.momona.view.activity;

import android.view.MenuItem;

class EmoticonMenuClickListener implements MenuItem.OnMenuItemClickListener {
    final EmoticonActivity activity;

    EmoticonMenuClickListener(EmoticonActivity activity) {
        this.activity = activity;
    }

    public boolean onMenuItemClick(MenuItem item) {
        if (item.getTitle() == "保存到手机") {
            new SaveEmoticonTask(activity).execute();
            return true;
        }
        return false;
    }
}
