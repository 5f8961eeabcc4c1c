/*
 * Tests the settings tab of the home screen. openSettings() stores a token so launch() opens home,
 * then taps the third tab. opened() clicks a row and returns the activity it started, or null.
 * network() replaces the active network and, when asked, broadcasts the change and idles the main
 * looper so receivers run. The cases cover row navigation, logging out and in again, offline
 * refusal, the push switch, update checks and the about screen.
 */
package org.peldelia.momona;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.umeng.update.UpdateResponse;

import org.junit.Test;
import org.peldelia.momona.view.activity.AboutActivity;
import org.peldelia.momona.view.activity.EmoticonActivity;
import org.peldelia.momona.view.activity.FeedbackActivity;
import org.peldelia.momona.view.activity.LoginActivity;
import org.peldelia.momona.view.activity.MainActivity;
import org.peldelia.momona.view.activity.SetPasswordActivity;
import org.peldelia.momona.view.fragment.SettingFragment;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

public class SettingTest extends AppTest {
    /**
     * Set by openSettings(); opened() reads the activities started from it.
     */
    private Activity home;

    private View settings() {
        return SettingFragment.getInstance().getView();
    }

    private void openSettings() {
        // A stored token makes launch() open the home screen rather than login.
        app.getSharedPreferences("account", Context.MODE_PRIVATE).edit().putString("token", "t").commit();
        home = launch();
        ((android.widget.TabWidget) home.findViewById(R.id.tabs)).getChildTabViewAt(2).performClick();
    }

    private void network(NetworkInfo info, boolean broadcast) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
        if (broadcast) {
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Intent opened(int row) {
        assertTrue(settings().findViewById(row).performClick());
        // The started intent is consumed, so each call sees only its own row's start; null means
        // the click started nothing.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void rowsOpenTheirScreensAndLoggingOutAndInAgainShowsTheUserAtHome() {
        openSettings();
        assertEquals(app.getString(R.string.app_name) + " v1.0", text(settings(), R.id.version_name));
        assertEquals(SetPasswordActivity.class.getName(), opened(R.id.setpassword_button).getComponent().getClassName());
        assertEquals(FeedbackActivity.class.getName(), opened(R.id.feedback_button).getComponent().getClassName());
        assertEquals(AboutActivity.class.getName(), opened(R.id.about_button).getComponent().getClassName());
        assertEquals(EmoticonActivity.class.getName(), opened(R.id.emoticon_button).getComponent().getClassName());
        assertEquals(app.getString(R.string.logout), text(settings(), R.id.logout_text));
        assertTrue(settings().findViewById(R.id.logout_button).performClick());
        Activity login = next(home, LoginActivity.class);
        // The fragment is resumed by hand so it re-reads the logged-out account state.
        SettingFragment.getInstance().onResume();
        assertEquals(app.getString(R.string.login), text(settings(), R.id.logout_text));
        assertEquals(View.GONE, settings().findViewById(R.id.setpassword_button).getVisibility());
        StandInServer.User user = server.addUser("mona@example.org", "secret1", 1000);
        // Waits until the login screen finishes after a successful sign-in.
        await(submitLogin(login, user.email, "secret1")::isFinishing);
        View page = next(login, MainActivity.class).findViewById(R.id.tabcontent);
        await(() -> text(page, R.id.love_lv).equals("Lv.2"));
        // Both fields are joined to compare ID and email in one assertion.
        assertEquals("ID:" + user.userId + user.email, text(page, R.id.user_id) + text(page, R.id.user_mail));
        assertEquals(app.getString(R.string.logout), text(settings(), R.id.logout_text));
    }

    @Test
    public void offlineEveryRowRefuses() {
        openSettings();
        // Broadcasting makes the fragment's receiver hide the account rows and show the offline
        // notice.
        network(null, true);
        assertEquals(View.VISIBLE, settings().findViewById(R.id.nonet).getVisibility());
        assertEquals(View.GONE, settings().findViewById(R.id.logout_button).getVisibility());
        assertEquals(View.GONE, settings().findViewById(R.id.setpassword_button).getVisibility());
        // Every remaining row must start nothing and explain why; the toast is reset so each row's
        // check reads its own toast.
        for (int row : new int[] {R.id.feedback_button, R.id.about_button, R.id.emoticon_button, R.id.update_button}) {
            assertNull(opened(row));
            assertEquals(app.getString(R.string.nonet_action), ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
    }

    @Test
    public void pushSwitchIsStoredAndRestoredQuietly() throws Exception {
        openSettings();
        View push = settings().findViewById(R.id.push_switch);
        push.performClick();
        assertFalse(PushManager.getInstance().isPushTurnedOn(app));
        assertFalse(app.getSharedPreferences("momona", Context.MODE_PRIVATE).getBoolean("canPush", true));
        push.performClick();
        assertTrue(PushManager.getInstance().isPushTurnedOn(app));
        push.performClick();
        // Pages are reset and push is turned on behind the app's back. Reopening must restore the
        // stored off state to both the switch and the push service.
        resetPages();
        PushManager.getInstance().turnOnPush(app);
        openSettings();
        assertFalse(((Checkable) settings().findViewById(R.id.push_switch)).isChecked());
        assertFalse(PushManager.getInstance().isPushTurnedOn(app));
    }

    @Test
    public void updateRowShowsTheAnswerOfTheCheck() {
        openSettings();
        View update = settings().findViewById(R.id.update_button);
        // The update agent answers 2 (wifi only, not on Wi-Fi) on the default network, 1 (no
        // update) on Wi-Fi and 3 with no network. These map to the nonewifi, no_update and timeout
        // toasts.
        update.performClick();
        awaitToast(R.string.nonewifi);
        // No broadcast is needed: the agent reads the active network when each check starts.
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED), false);
        update.performClick();
        awaitToast(R.string.no_update);
        network(null, false);
        update.performClick();
        awaitToast(R.string.timeout);
    }

    @Test
    public void anUpdateOpensTheDialogAndUnaskedAnswersAreIgnored() {
        openSettings();
        SettingFragment settings = SettingFragment.getInstance();
        // An answer arriving before the user asked for a check is ignored and shows no toast.
        settings.onUpdateReturned(1, null);
        assertNull(ShadowToast.getLatestToast());
        settings().findViewById(R.id.update_button).performClick();
        UpdateResponse response = new UpdateResponse();
        response.version = "2.0";
        // Status 0 with a response opens the update dialog. Idling afterwards confirms no toast
        // follows it.
        settings.onUpdateReturned(0, response);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aboutShowsItsTextAndConsumesALongPress() {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The about layout's root is the first child of the content frame; its second child holds
        // the about text.
        View content = ((android.view.ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((TextView) ((android.view.ViewGroup) content).getChildAt(1)).getText().toString()
                .equals(app.getString(R.string.about_text)));
        // performLongClick returns true only when a listener consumed the press.
        assertTrue(content.performLongClick());
    }
}
