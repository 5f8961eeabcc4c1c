/*
 * Supplies pages to the main screen's view pager. It always reports three pages and asks the
 * activity's getPage for each position, so getPage must handle positions 0 to 2.
 */
package org.peldelia.momona.view.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

class MainPagerAdapter extends FragmentPagerAdapter {
    final MainActivity activity;

    public MainPagerAdapter(MainActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        return activity.getPage(position);
    }

    @Override
    public int getCount() {
        return 3;
    }
}
