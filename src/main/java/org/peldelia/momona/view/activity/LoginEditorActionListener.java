/*
 * Lets the keyboard start a login from a text field without pressing the button.
 */
package org.peldelia.momona.view.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.peldelia.momona.R;

class LoginEditorActionListener implements TextView.OnEditorActionListener {
    final LoginActivity activity;

    LoginEditorActionListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        // Either the login action id or IME_NULL, which Enter on a hardware keyboard sends, starts
        // a login. Returning true consumes the event, and false leaves other actions to default
        // handling.
        if (id == R.id.login || id == EditorInfo.IME_NULL) {
            activity.attemptLogin();
            return true;
        }
        return false;
    }
}
