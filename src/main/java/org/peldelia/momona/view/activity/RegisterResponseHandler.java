/*
 * Handles the server's reply to a registration request. Both failure callbacks end in one path
 * that clears the loading state, shows the timeout toast and then runs the library's default
 * failure handling. On success, an empty error string means the account was created, so the result
 * object is stored and the home screen opens. Any other error string shows register_failed, and so
 * does a missing field.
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

class RegisterResponseHandler extends JsonHttpResponseHandler {
    final RegisterActivity activity;

    RegisterResponseHandler(RegisterActivity activity) {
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
        activity.showLoading(false);
        try {
            // A missing error field throws and lands in the catch below.
            String error = response.getString("error");
            if (error.equals("")) {
                // If result is missing or not an object, getJSONObject throws before saveUser
                // runs, and openHome is skipped.
                AccountStore.saveUser(response.getJSONObject("result"));
                AccountManager.openHome(activity);
            } else {
                ToastUtil.show(R.string.register_failed);
            }
        } catch (JSONException e) {
            ToastUtil.show(R.string.register_failed);
            e.printStackTrace();
        }
    }
}
