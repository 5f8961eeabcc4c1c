/*
 * Click handler tied to one pager index, fixed at construction, that moves the main screen's view
 * pager to that page.
 */
package org.peldelia.momona.view.activity;

import android.view.View;

class PageSwitchClickListener implements View.OnClickListener {
    final MainActivity activity;
    private final int page;

    PageSwitchClickListener(MainActivity activity, int page) {
        this.activity = activity;
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        activity.viewPager.setCurrentItem(page);
    }
}
