/*
 * Checks where launch() lands: the login screen on a fresh install, or the home screen when the
 * "account" preferences hold a token.
 */
package org.peldelia.momona;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.peldelia.momona.view.activity.LoginActivity;
import org.peldelia.momona.view.activity.MainActivity;

public class StartTest extends AppTest {
    @Test
    public void freshInstallOpensLogin() {
        assertTrue(launch() instanceof LoginActivity);
    }

    @Test
    public void storedTokenOpensHome() {
        app.getSharedPreferences("account", Context.MODE_PRIVATE).edit().putString("token", "t").commit();
        assertTrue(launch() instanceof MainActivity);
    }
}
