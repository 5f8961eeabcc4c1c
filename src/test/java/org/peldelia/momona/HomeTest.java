/*
 * Tests MainActivity, covering its tabs, the dashboard and the settings fragment, against accounts
 * added to the server. home() writes token, userId and email into the "account" preferences before
 * launch(), so the app opens at home already logged in. The dashboard and settings are reached
 * through their fragments' getInstance() singletons. Tests drive views, send broadcasts and idle
 * the main looper. They then check view texts, layout heights and the intents the app broadcast,
 * which broadcasts() reads back by action.
 */
package org.peldelia.momona;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabWidget;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.peldelia.momona.view.activity.LoginActivity;
import org.peldelia.momona.view.activity.MainActivity;
import org.peldelia.momona.view.fragment.DashboardFragment;
import org.peldelia.momona.view.fragment.SettingFragment;
import org.peldelia.momona.view.service.LiveWallpaperService;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

public class HomeTest extends AppTest {
    /**
     * commit() writes synchronously, so the value is stored before launch() reads it.
     */
    private void store(String key, String value) {
        app.getSharedPreferences("account", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    private Activity home(StandInServer.User user) {
        // The token is set on the server's user record and also stored, so requests carrying the
        // stored token match this user.
        user.token = "token-" + user.userId;
        store("token", user.token);
        store("userId", user.userId);
        store("email", user.email);
        return launch();
    }

    private View dashboard() {
        // Fetched on every call, because the fragment's view is replaced when the activity is
        // recreated.
        return DashboardFragment.getInstance().getView();
    }

    private List<Intent> broadcasts(String action) {
        // Keeps only intents with the given action, in the order the app sent them.
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).toList();
    }

    @Test
    public void tabsFollowTheTapsAndSwipesAndBackAsksTwice() {
        Activity home = home(server.addUser("mona@example.org", "secret1", 0));
        TabWidget tabs = (TabWidget) home.findViewById(R.id.tabs);
        ViewPager pager = (ViewPager) home.findViewById(R.id.tabcontent);
        assertEquals(3, tabs.getTabCount());
        // Tapping tab 2 must move the pager, and moving the pager must move the tab selection
        // back, so the two stay in sync both ways.
        tabs.getChildTabViewAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(SettingFragment.getInstance().isAdded());
        pager.setCurrentItem(0);
        assertTrue(tabs.getChildTabViewAt(0).isSelected());
        assertFalse(tabs.getChildTabViewAt(2).isSelected());
        // The first back press only shows the press-again toast and must not finish the activity.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowToast.showedToast("再按一次退出程序"));
        assertFalse(home.isFinishing());
    }

    @Test
    public void broadcastsReachTheDashboardAndSettings() {
        home(server.addUser("mona@example.org", "secret1", 0));
        app.sendBroadcast(new Intent("org.peldelia.action.lovechange"));
        awaitToast(R.string.addlove);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Keeps the current network so it can be restored after the offline step.
        NetworkInfo up = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcast receivers run on the main looper, so it is idled before visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, dashboard().findViewById(R.id.nonet).getVisibility());
        assertEquals(View.VISIBLE, SettingFragment.getInstance().getView().findViewById(R.id.nonet).getVisibility());
        shadowOf(connectivity).setActiveNetworkInfo(up);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, dashboard().findViewById(R.id.nonet).getVisibility());
        assertEquals(View.GONE, SettingFragment.getInstance().getView().findViewById(R.id.nonet).getVisibility());
    }

    @Test
    public void loggedOutDashboardOffersLogin() {
        Activity login = launch();
        click(login, R.id.skipLogin);
        Activity home = next(login, MainActivity.class);
        assertEquals(app.getString(R.string.notlogin), text(dashboard(), R.id.love_text));
        assertTrue(dashboard().findViewById(R.id.login_button).performClick());
        next(home, LoginActivity.class);
    }

    @Test
    public void loveLevelAndCountdownFollowTheServer() throws Exception {
        // 500 love gives Lv.1 with a progress height of 50, and 5000 gives Lv.3 with a height of
        // 8, as asserted below.
        StandInServer.User first = server.addUser("mona@example.org", "secret1", 500);
        StandInServer.User second = server.addUser("nana@example.org", "secret1", 5000);
        second.token = "token-" + second.userId;
        home(first);
        await(() -> text(dashboard(), R.id.love_lv).equals("Lv.1"));
        assertEquals("ID:" + first.userId, text(dashboard(), R.id.user_id));
        assertEquals("mona@example.org", text(dashboard(), R.id.user_mail));
        assertEquals(50, dashboard().findViewById(R.id.love_per).getLayoutParams().height);
        // The countdown is shown once the server's time arrives; its minutes start with 0.
        await(() -> text(dashboard(), R.id.love_time).startsWith("距离下次亲密接触还剩0"));
        String before = text(dashboard(), R.id.love_time);
        // Real time passes and the looper is advanced two seconds so the countdown ticks. The text
        // must change and read 04:5x, between 4:50 and 4:59.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotEquals(before, text(dashboard(), R.id.love_time));
        assertTrue(text(dashboard(), R.id.love_time).matches("距离下次亲密接触还剩04:5\\d~"));

        store("token", second.token);
        store("userId", second.userId);
        store("email", second.email);
        // Pausing and resuming makes the dashboard reload with the account just stored, switching
        // to the second user.
        controller.pause().resume();
        await(() -> text(dashboard(), R.id.love_lv).equals("Lv.3"));
        assertEquals("ID:" + second.userId, text(dashboard(), R.id.user_id));
        assertEquals(8, dashboard().findViewById(R.id.love_per).getLayoutParams().height);
    }

    @Test
    public void anErrorPageOrTheServerDownEndsTheRequestAndAllowsTheNext() {
        StandInServer.User user = server.addUser("mona@example.org", "secret1", 500);
        errorPages();
        home(user);
        View progress = dashboard().findViewById(R.id.progressBar);
        // In each round the pending request must end, hiding the progress bar. A resume then
        // starts the next request, showing it again. The first round ends on an error page and the
        // second on the stopped server.
        for (int i = 0; i < 2; i++) {
            await(() -> progress.getVisibility() == View.GONE);
            server.stop();
            controller.pause().resume();
            assertEquals(View.VISIBLE, progress.getVisibility());
        }
    }

    @Test
    public void levelThresholdsAndTheCountdownWindow() {
        home(server.addUser("mona@example.org", "secret1", 0));
        DashboardFragment dashboard = DashboardFragment.getInstance();
        // Each case is {love, expected level, expected progress height}. Levels step at 1000 and
        // 4000, 999 truncates to 99, and 300000 stays at Lv.5 with a full height of 100.
        int[][] cases = {{0, 1, 0}, {999, 1, 99}, {1000, 2, 0}, {4000, 3, 0}, {255999, 5, 99}, {300000, 5, 100}};
        for (int[] c : cases) {
            dashboard.updateLoveLevel(c[0]);
            assertEquals("Lv." + c[1], text(dashboard(), R.id.love_lv));
            assertEquals(c[2], dashboard().findViewById(R.id.love_per).getLayoutParams().height);
        }
        // Only 1 to 300 seconds are shown as mm:ss: 300 reads 05:00, while 301 and 0 clear the
        // text.
        dashboard.setTime(300);
        assertEquals("距离下次亲密接触还剩05:00~", text(dashboard(), R.id.love_time));
        dashboard.setTime(301);
        assertEquals("", text(dashboard(), R.id.love_time));
        dashboard.setTime(0);
        assertEquals("", text(dashboard(), R.id.love_time));
    }

    @Test
    public void switchesAreStoredAndBroadcastAndRestoredQuietly() throws Exception {
        StandInServer.User user = server.addUser("mona@example.org", "secret1", 0);
        Activity home = home(user);
        dashboard().findViewById(R.id.touch_switch).performClick();
        dashboard().findViewById(R.id.voice_switch).performClick();
        dashboard().findViewById(R.id.lock_switch).performClick();
        // Each extra defaults to true here, so reading false proves the click sent the
        // switched-off value.
        assertFalse(broadcasts("org.peldelia.action.changetouch").get(0).getBooleanExtra("cantouch", true));
        assertFalse(broadcasts("org.peldelia.action.changevoice").get(0).getBooleanExtra("canspeak", true));
        assertFalse(broadcasts("org.peldelia.action.changemovable").get(0).getBooleanExtra("canMove", true));
        assertTrue(dashboard().findViewById(R.id.resetpos_button).performClick());
        assertEquals(1, broadcasts("org.peldelia.action.resetpos").size());

        home.finish();
        controller.destroy();
        // Old broadcasts are cleared so that only those sent while restoring are counted.
        shadowOf(app).clearBroadcastIntents();
        // The relaunched activity must be the dashboard's context, so the singleton fragment is
        // attached to the new home.
        assertEquals(home(user), dashboard().getContext());
        assertFalse(((android.widget.Checkable) dashboard().findViewById(R.id.touch_switch)).isChecked());
        assertTrue(((android.widget.Checkable) dashboard().findViewById(R.id.lock_switch)).isChecked());
        // Restoring the stored switches must not broadcast them again.
        assertTrue(broadcasts("org.peldelia.action.changetouch").isEmpty());
    }

    @Test
    public void changeButtonSetsTheWallpaperThenSwitchesTheLanguage() throws Exception {
        MainActivity home = (MainActivity) home(server.addUser("mona@example.org", "secret1", 0));
        assertEquals(app.getString(R.string.setbtn), text(dashboard(), R.id.change_button));
        assertTrue(dashboard().findViewById(R.id.change_button).performClick());
        // The change button asks for the live wallpaper picker with the app's own service as the
        // preselected component.
        Intent picker = shadowOf(home).getNextStartedActivityForResult().intent;
        ComponentName service = new ComponentName(app, LiveWallpaperService.class);
        assertEquals(service, picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        shadowOf(app).grantPermissions(android.Manifest.permission.SET_WALLPAPER_COMPONENT);
        // Granting the permission and setting the component stands for the user choosing this
        // wallpaper before the result arrives.
        WallpaperManager.getInstance(app).setWallpaperComponent(service);
        // Delivers the picker result under request code 1991; once the wallpaper is set, the
        // button turns into the language switch.
        DashboardFragment.getInstance().onActivityResult(1991, Activity.RESULT_OK, null);
        assertEquals(app.getString(R.string.chinese), text(dashboard(), R.id.change_button));
        assertTrue(dashboard().findViewById(R.id.change_button).performClick());
        assertEquals(app.getString(R.string.japanese), text(dashboard(), R.id.change_button));
        // Switching broadcasts lang 1 and stores the same value in the "momona" preferences.
        assertEquals(1, broadcasts("org.peldelia.action.changemodel").get(0).getIntExtra("lang", 0));
        assertEquals(1, app.getSharedPreferences("momona", Context.MODE_PRIVATE).getInt("lang", 0));
    }
}
