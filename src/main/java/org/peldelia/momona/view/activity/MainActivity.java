/*
 * Home screen with three swipeable pages under a tab strip. onCreate binds the TabWidget and
 * ViewPager and adds three tabs whose listeners carry indexes 0 to 2. It sets a MainPagerAdapter
 * built with this activity, and getPage maps those same positions to fragments. Swipes update the
 * tab strip through onPageSelected. It then makes sure the data directory exists, starts the Umeng
 * update check on Wi-Fi only and the push service, and registers a MainTabChangeReceiver that
 * onDestroy unregisters. isActive is true only between onResume and onPause.
 */
package org.peldelia.momona.view.activity;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;

import org.peldelia.momona.R;
import org.peldelia.momona.config.Constants;
import org.peldelia.momona.util.ActivityHelper;
import org.peldelia.momona.util.ToastUtil;
import org.peldelia.momona.view.fragment.DashboardFragment;
import org.peldelia.momona.view.fragment.SettingFragment;
import org.peldelia.momona.view.fragment.ThemeFragment;

public class MainActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {
    public String TAG = "Momona ";
    private PagerAdapter pagerAdapter;
    private TabWidget tabWidget;
    ViewPager viewPager;
    /**
     * Holds the next tab index. addTab hands the current value to the tab's listener and then
     * increments it, so tabs are numbered in the order they are added.
     */
    private int tabCount = 0;
    boolean isActive = true;
    private MainTabChangeReceiver receiver;
    private long exitTime=0;

    /**
     * Inflates a tab_layout view with no parent, sets its icon and caption, and appends it to the
     * strip. Its click listener carries the tab's index.
     */
    private void addTab(Context context, int caption, int iconId) {
        View tabView = LayoutInflater.from(context).inflate(R.layout.tab_layout, null);
        ((ImageView) tabView.findViewById(R.id.imageView)).setImageResource(iconId);
        ((TextView) tabView.findViewById(R.id.textView)).setText(caption);
        this.tabWidget.addView(tabView);
        tabView.setOnClickListener(new PageSwitchClickListener(this, this.tabCount));
        this.tabCount++;
    }

    private void dataInit() {
        ActivityHelper.setup(this);
        File f = new File(Constants.DATA_DIR);
        // mkdir creates only the last segment of the path, so the parent directory must already
        // exist.
        if(!f.exists()){f.mkdir();}
    }

    private void tabInit() {
        this.tabWidget.setStripEnabled(false);
        addTab(this, R.string.tab_dashboard, R.drawable.tab_icon_home);
        addTab(this, R.string.tab_theme, R.drawable.tab_icon_theme);
        addTab(this, R.string.tab_setting, R.drawable.tab_icon_setting);
        // Selects tab 0 to match the pager, which opens on its first page.
        this.tabWidget.setCurrentTab(0);
        this.pagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager());
        this.viewPager.setAdapter(this.pagerAdapter);
        // A limit of 3 covers all three pages, so every page is retained when it leaves the
        // screen.
        this.viewPager.setOffscreenPageLimit(3);
        this.viewPager.addOnPageChangeListener(this);
    }

    /**
     * Maps a pager position to a fragment singleton. Position 0 gives DashboardFragment and 1
     * gives ThemeFragment. Position 2 falls out of the switch and reaches SettingFragment. Any
     * other position, such as 3 or -1, hits default and returns null.
     */
    public Fragment getPage(int position) {
        switch (position) {
            default:
                return null;
            case 0:
                return DashboardFragment.getInstance();
            case 1:
                return ThemeFragment.getInstance();
            case 2:
        }
        return SettingFragment.getInstance();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.tabWidget = findViewById(R.id.tabs);
        this.viewPager = findViewById(R.id.tabcontent);
        tabInit();
        dataInit();
        UmengUpdateAgent.setUpdateOnlyWifi(true);
        UmengUpdateAgent.update(getApplicationContext());
        PushManager.getInstance().initialize(getApplicationContext());
        this.receiver = new MainTabChangeReceiver(this);
        // The receiver is registered once here and unregistered in onDestroy, so the two calls
        // stay paired over the activity's life.
        registerReceivers();
    }

    protected void onDestroy() {
        unregisterReceiver(this.receiver);
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // exitTime starts at 0, so the first back press always shows the toast. For example, a
        // press at time t records t. A second press at t+1500 ms is within 2000 ms and exits,
        // while one at t+2500 ms shows the toast again and records the new time. Returning true
        // stops the default back action from running.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
         // Back must be pressed twice within two seconds to exit
         if (System.currentTimeMillis()-exitTime>2000)
         {
             ToastUtil.showText("再按一次退出程序");
             exitTime=System.currentTimeMillis();
         }
            else
            {
                this.finish();
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    public void onPageScrollStateChanged(int state) {
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void onPageSelected(int position) {
        // Keeps the highlighted tab in step with the page the user swiped to.
        this.tabWidget.setCurrentTab(position);
    }

    public void onPause() {
        super.onPause();
        // isActive stays false from here until the next onResume. The field is package-visible.
        isActive = false;
        MobclickAgent.onPause(this);
    }

    public void onResume() {
        super.onResume();
        isActive = true;
        MobclickAgent.onResume(this);
    }

    public void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        // Both the custom action and connectivity changes are delivered to the same receiver
        // instance.
        filter.addAction("org.peldelia.action.lovechange");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(this.receiver, filter);
    }
}
