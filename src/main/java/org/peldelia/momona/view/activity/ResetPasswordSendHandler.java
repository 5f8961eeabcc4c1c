package org.peldelia.momona.view.activity;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.peldelia.momona.R;
import org.peldelia.momona.util.ToastUtil;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the reset-email request. On success the reset screen stays open for the code and the new
 * password, since it holds the email that the reset sends.
 */
class ResetPasswordSendHandler extends JsonHttpResponseHandler {
    final ResetPasswordActivity activity;

    ResetPasswordSendHandler(ResetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        // Any failure, whatever its status, hides loading and shows the timeout message.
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
            String error = response.getString("error");
            // An empty error string means the email was sent. Any other value or a missing key
            // shows the generic failure.
            if (error.equals("")) {
                ToastUtil.show(R.string.email_send_success);
            } else {
                ToastUtil.show(R.string.failed);
            }
        } catch (JSONException e) {
            ToastUtil.show(R.string.failed);
            e.printStackTrace();
        }
    }
}
