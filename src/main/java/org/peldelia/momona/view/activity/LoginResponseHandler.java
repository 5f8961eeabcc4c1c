/*
 * Turns the server's reply to a login request into either a stored account and the home screen, or
 * a toast. Both failure callbacks share one path that hides the loading state and shows the
 * timeout message, whatever the status code. On success the loading state is hidden first, and
 * then the error string decides the outcome. An empty string means the login worked, and known
 * messages choose specific toasts.
 */
package org.peldelia.momona.view.activity;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.peldelia.momona.R;
import org.peldelia.momona.util.AccountManager;
import org.peldelia.momona.util.AccountStore;
import org.peldelia.momona.util.ToastUtil;
import org.json.JSONException;
import org.json.JSONObject;

class LoginResponseHandler extends JsonHttpResponseHandler {
    final LoginActivity activity;

    LoginResponseHandler(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        activity.showLoading(false);
        ToastUtil.show(R.string.timeout);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // A body that is not JSON, such as an error page, is the same failure.
        onFailure(statusCode, headers, throwable, (JSONObject) null);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        activity.showLoading(false);
        try {
            // getString throws if the error field is missing, and that case falls into the catch
            // below with login_failed.
            String error = response.getString("error");
            if (error.equals("")) {
                // saveUser runs before openHome. If result is missing or not an object,
                // getJSONObject throws and the home screen is never opened.
                AccountStore.saveUser(response.getJSONObject("result"));
                ToastUtil.show(R.string.login_success);
                AccountManager.openHome(activity);
            } else if (error.equals("Username not exists")) {
                ToastUtil.show(R.string.no_user);
            } else if (error.equals("Password error")) {
                ToastUtil.show(R.string.login_error);
            } else if (error.equals("Login failed")) {
                ToastUtil.show(R.string.login_failed);
            } else {
                ToastUtil.show(R.string.login_failed);
            }
        } catch (JSONException e) {
            ToastUtil.show(R.string.login_failed);
            e.printStackTrace();
        }
    }
}
