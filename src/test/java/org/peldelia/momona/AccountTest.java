/*
 * Drives the login, register, reset-password and change-password screens against the server that
 * AppTest starts. It checks toasts, the stored account and which screen opens next. Login screens
 * come through launch(); the other screens are built directly. Answers arrive on the main looper,
 * so steps after a request wait with awaitToast or await. Checks on the fields show their toasts
 * at once. After errorPages(), every later request in the test gets a non-JSON page.
 */
package org.peldelia.momona;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.peldelia.momona.util.AccountStore;
import org.peldelia.momona.view.activity.LoginActivity;
import org.peldelia.momona.view.activity.MainActivity;
import org.peldelia.momona.view.activity.RegisterActivity;
import org.peldelia.momona.view.activity.ResetPasswordActivity;
import org.peldelia.momona.view.activity.SetPasswordActivity;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {
    /**
     * Each call goes through the splash again and gets a new login screen. It assumes the splash
     * opens login.
     */
    private Activity login(String email, String password) {
        return submitLogin(launch(), email, password);
    }

    /**
     * getNextStartedActivity takes the oldest start not yet read, so checks must follow the order
     * in which the screen started activities.
     */
    private void assertOpened(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void loginWithTheRightPasswordStoresTheUserAndOpensHome() {
        server.addUser("mona@example.org", "secret1", 0);
        Activity login = login("mona@example.org", "secret1");
        awaitToast(R.string.login_success);
        assertEquals("mona@example.org", AccountStore.get("email"));
        assertEquals(server.user("mona@example.org").token, AccountStore.get("token"));
        assertTrue(login.isFinishing());
        assertOpened(login, MainActivity.class);
    }

    @Test
    public void loginTellsEachServerAnswerApart() {
        server.addUser("mona@example.org", "secret1", 0);
        // An unknown address and a wrong password for a known address get different toasts. The
        // failed login stores no token and leaves the screen open.
        login("nobody@example.org", "secret1");
        awaitToast(R.string.no_user);
        Activity login = login("mona@example.org", "wrong11");
        awaitToast(R.string.login_error);
        assertNull(AccountStore.get("token"));
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginWithAnErrorPageOrTheServerDownShowsTimeout() {
        errorPages();
        Activity login = login("mona@example.org", "secret1");
        awaitToast(R.string.timeout);
        assertEquals(View.GONE, login.findViewById(R.id.loading_view).getVisibility());
        // The first timeout toast is cleared, so the next wait can only pass on a new toast. That
        // toast comes from the request that fails to connect once the server is stopped.
        ShadowToast.reset();
        server.stop();
        click(login, R.id.login_button);
        awaitToast(R.string.timeout);
    }

    @Test
    public void blankLoginShowsBothToastsAndFocusesTheEmail() {
        Activity login = login("", "");
        // These toasts are checked without waiting. The field checks run on the click, before any
        // request, and report both fields rather than stopping at the first.
        assertTrue(ShadowToast.showedToast(app.getString(R.string.error_invalid_password)));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.error_blank_email)));
        assertTrue(login.findViewById(R.id.email).isFocused());
    }

    @Test
    public void keyboardActionLogsInAndTheLinksOpenTheirScreens() {
        server.addUser("mona@example.org", "secret1", 0);
        Activity login = launch();
        // Each link's start is read right after its click, so the queue holds one start at a time.
        click(login, R.id.register_button);
        assertOpened(login, RegisterActivity.class);
        click(login, R.id.forgetPassword);
        assertOpened(login, ResetPasswordActivity.class);
        click(login, R.id.skipLogin);
        assertOpened(login, MainActivity.class);
        type(login, R.id.email, "mona@example.org");
        TextView password = (TextView) login.findViewById(R.id.password);
        password.setText("secret1");
        // The test expects an editor action with id R.id.login to log in the same way the button
        // does.
        password.onEditorAction(R.id.login);
        awaitToast(R.string.login_success);
        assertOpened(login, MainActivity.class);
    }

    private Activity register(String email, String password, String confirm) {
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.email, email);
        type(register, R.id.password, password);
        type(register, R.id.confirm_password, confirm);
        click(register, R.id.register_button);
        return register;
    }

    @Test
    public void registerANewAccountStoresItAndOpensHome() {
        Activity register = register("new@example.org", "secret1", "secret1");
        // Success is awaited as the screen finishing, since no toast is checked for it.
        await(register::isFinishing);
        assertEquals("new@example.org", AccountStore.get("email"));
        assertOpened(register, MainActivity.class);
        // Registering the same address a second time gets register_failed.
        register("new@example.org", "secret2", "secret2");
        awaitToast(R.string.register_failed);
        errorPages();
        register("two@example.org", "secret1", "secret1");
        awaitToast(R.string.timeout);
    }

    @Test
    public void registerChecksEachFieldAndAsksAgainForTheDeviceId() {
        // Without the phone permission the device id can't be read, and the screen asks again in a
        // dialog.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        register("", "", "");
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(retry.isShowing());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        // Once permission is granted and a device id exists, the retry closes the dialog and opens
        // no new one. The field checks then report the blank fields.
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(retry.isShowing());
        assertEquals(retry, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.error_blank_password)));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.error_blank_email)));
        // Every field fails: the address is malformed, "abc" is shorter than the 6 characters
        // Validator requires, and the confirmation differs.
        Activity bad = register("not-an-email", "abc", "abd");
        assertTrue(ShadowToast.showedToast(app.getString(R.string.error_invalid_email)));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.error_invalid_password)));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.error_invalid_confirm_password)));
        assertTrue(bad.findViewById(R.id.email).isFocused());
        assertEquals(View.GONE, bad.findViewById(R.id.loading_view).getVisibility());
    }

    @Test
    public void resetAForgottenPasswordWithTheMailedCode() {
        server.addUser("mona@example.org", "secret1", 0);
        Activity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        click(reset, R.id.sendButton);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.error_invalid_email)));
        type(reset, R.id.email, "mona@example.org");
        click(reset, R.id.sendButton);
        awaitToast(R.string.email_send_success);
        assertFalse(reset.isFinishing());
        // Prefixing x to the mailed code makes a wrong code, which gets the failed toast.
        type(reset, R.id.verifyCode, "x" + server.user("mona@example.org").code);
        type(reset, R.id.newPassword, "secret2");
        type(reset, R.id.confirmPassword, "secret2");
        click(reset, R.id.confirmButton);
        awaitToast(R.string.failed);
        type(reset, R.id.verifyCode, server.user("mona@example.org").code);
        click(reset, R.id.confirmButton);
        awaitToast(R.string.set_password_success);
        // Logging in with the new password shows that the reset reached the server.
        login("mona@example.org", "secret2");
        awaitToast(R.string.login_success);
        errorPages();
        click(reset, R.id.sendButton);
        awaitToast(R.string.timeout);
        // Both the send and confirm requests end in a timeout toast with the same text, so toasts
        // are cleared between them.
        ShadowToast.reset();
        click(reset, R.id.confirmButton);
        awaitToast(R.string.timeout);
    }

    @Test
    public void resetChecksTheCodeFirst() {
        Activity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        click(reset, R.id.confirmButton);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.error_invalid_confirm_password)));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.error_invalid_password)));
        assertTrue(reset.findViewById(R.id.verifyCode).isFocused());
    }

    private Activity setPassword(String old, String password) {
        // The confirmation always repeats the new password, so only the old password and the
        // validity of the new one vary.
        Activity screen = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        type(screen, R.id.oldPassword, old);
        type(screen, R.id.newPassword, password);
        type(screen, R.id.confirmPassword, password);
        click(screen, R.id.confirmButton);
        return screen;
    }

    @Test
    public void changePasswordWhileLoggedIn() {
        server.addUser("mona@example.org", "secret1", 0);
        // Only the email is stored, with commit, in the file that AccountStore reads. The test
        // expects this alone to count as logged in.
        app.getSharedPreferences("account", Context.MODE_PRIVATE).edit().putString("email", "mona@example.org").commit();
        Activity wrong = setPassword("secret9", "secret2");
        awaitToast(R.string.failed);
        assertFalse(wrong.isFinishing());
        Activity right = setPassword("secret1", "secret2");
        awaitToast(R.string.set_password_success);
        // After a successful change, the screen sends the user to log in again.
        assertOpened(right, LoginActivity.class);
        login("mona@example.org", "secret2");
        awaitToast(R.string.login_success);
        errorPages();
        setPassword("secret2", "secret3");
        awaitToast(R.string.timeout);
    }

    @Test
    public void changePasswordLoggedOutOpensLogin() {
        // With nothing in the account file, the screen reports not logged in. It still checks the
        // blank old password, and it opens login.
        Activity screen = setPassword("", "secret2");
        assertTrue(ShadowToast.showedToast(app.getString(R.string.notlogin)));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.error_blank_oldpassword)));
        assertOpened(screen, LoginActivity.class);
    }
}
