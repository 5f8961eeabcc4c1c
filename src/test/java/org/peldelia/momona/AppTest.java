package org.peldelia.momona;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.peldelia.momona.view.activity.SplashActivity;
import org.peldelia.momona.view.fragment.DashboardFragment;
import org.peldelia.momona.view.fragment.SettingFragment;
import org.peldelia.momona.view.fragment.ThemeFragment;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;

/** Runs the app as a user does, from SplashActivity, against the stand-in server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StandInServer server = new StandInServer();
    protected Application app;
    /** The controller of the activity that next() built or brought back last. */
    protected static ActivityController<? extends Activity> controller;
    /** The activities that next() built, by class name. */
    private static final Map<String, ActivityController<? extends Activity>> running = new HashMap<>();

    @Before
    public void startServer() throws Exception {
        System.setProperty("momona.server", "http://127.0.0.1:" + server.start());
        app = RuntimeEnvironment.getApplication();
        resetPages();
    }

    protected static void resetPages() throws ReflectiveOperationException {
        // The pages are app-wide singletons; each test starts the app anew.
        running.clear();
        for (Class<?> page : new Class<?>[] {DashboardFragment.class, ThemeFragment.class, SettingFragment.class}) {
            java.lang.reflect.Field instance = page.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the launcher and follows the splash to the screen it opens. */
    protected Activity launch() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        return next(splash, null);
    }

    /** Builds the activity that `from` started, checking its class when one is given. */
    protected static Activity next(Activity from, Class<? extends Activity> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (expected != null) {
            assertEquals(expected.getName(), intent.getComponent().getClassName());
        }
        try {
            String name = intent.getComponent().getClassName();
            ActivityController<? extends Activity> back = running.get(name);
            // Robolectric applies no launch mode: as the system does, a running singleTask activity comes back.
            if (back != null && !back.get().isFinishing() && RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
                controller = back.pause().stop().newIntent(intent).restart().resume();
                return controller.get();
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
            controller = Robolectric.buildActivity(type, intent).setup();
            running.put(name, controller);
            return controller.get();
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Points the app at addresses that the server answers with an error page, not JSON. */
    protected static void errorPages() {
        System.setProperty("momona.server", System.getProperty("momona.server") + "/gone");
    }

    /** Lets the main looper run until the condition holds: answers of the server arrive there. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for a toast with the text of the string resource. */
    protected void awaitToast(int resId) {
        awaitToast(app.getString(resId));
    }

    protected static void awaitToast(String text) {
        await(() -> ShadowToast.showedToast(text));
    }

    /** Fills the login screen and sends it. */
    protected static Activity submitLogin(Activity login, String email, String password) {
        type(login, R.id.email, email);
        type(login, R.id.password, password);
        click(login, R.id.login_button);
        return login;
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
