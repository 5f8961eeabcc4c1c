package org.peldelia.momona.view.fragment;

import org.peldelia.momona.util.TimeUtil;

/**
 * One tick of the countdown: loveTimestamp is the wait that the server gave, lastLoveTime the
 * moment (in seconds) its answer arrived, so the seconds left follow this device's clock.
 */
class CountdownTask implements Runnable {
    final DashboardFragment fragment;

    CountdownTask(DashboardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        long now = TimeUtil.currentTimeMillis() / 1000;
        long left = fragment.loveTimestamp - (now - fragment.lastLoveTime);
        fragment.setTime(left);
        if (left > 0) {
            fragment.scheduleCountdown();
        }
    }
}
