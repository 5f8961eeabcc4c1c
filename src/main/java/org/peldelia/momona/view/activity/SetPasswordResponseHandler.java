/*
 * Handles the server's reply to setting a new password. Both failure callbacks share one path that
 * clears the loading state, shows the timeout toast and then runs the library's default failure
 * handling. On success, an empty error string means the password was changed, so the login screen
 * opens. Any other error, or a missing error field, shows the failed toast and keeps this screen
 * open for another try.
 */
package org.peldelia.momona.view.activity;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.peldelia.momona.R;
import org.peldelia.momona.util.AccountManager;
import org.peldelia.momona.util.ToastUtil;
import org.json.JSONException;
import org.json.JSONObject;

class SetPasswordResponseHandler extends JsonHttpResponseHandler {
    final SetPasswordActivity activity;

    SetPasswordResponseHandler(SetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        activity.showLoading(false);
        ToastUtil.show(R.string.timeout);
        super.onFailure(statusCode, headers, throwable, errorResponse);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // A body that is not JSON, such as an error page, is the same failure.
        onFailure(statusCode, headers, throwable, (JSONObject) null);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        // Loading is hidden before parsing, so it is cleared on every success path, including
        // replies that fail to parse.
        activity.showLoading(false);
        try {
            String error = response.getString("error");
            if (error.equals("")) {
                ToastUtil.show(R.string.set_password_success);
                AccountManager.openLogin(activity);
            } else {
                ToastUtil.show(R.string.failed);
            }
        } catch (JSONException e) {
            ToastUtil.show(R.string.failed);
            e.printStackTrace();
        }
    }
}
