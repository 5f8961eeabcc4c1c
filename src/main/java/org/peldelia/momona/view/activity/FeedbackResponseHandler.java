/*
 * Turns the server's JSON reply to a feedback submission into a toast and updates to the feedback
 * screen. Both failure callbacks end in the JSON-object onFailure, so a transport error and a body
 * that is not JSON both show the same feedfail message. onSuccess reads the integer status field
 * to choose between the success and failure branches. The handler works directly on the activity's
 * loadingAnimation and loadingView fields, so both must be non-null by the time any reply arrives.
 */
package org.peldelia.momona.view.activity;

import android.view.View;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.peldelia.momona.R;
import org.peldelia.momona.util.ToastUtil;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every outcome stops the animation and hides loadingView. Only a success also finishes the
 * activity.
 */
class FeedbackResponseHandler extends JsonHttpResponseHandler {
    final FeedbackActivity activity;

    FeedbackResponseHandler(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        ToastUtil.show(R.string.feedfail);
        activity.loadingAnimation.stop();
        activity.loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // A body that is not JSON, such as an error page, is the same failure.
        onFailure(statusCode, headers, throwable, (JSONObject) null);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        try {

            // Any non-zero status counts as accepted. For example, status 1 shows feedsuccess and
            // finishes the screen, while status 0 keeps it open so the user can send again.
            if (response.getInt("status") != 0) {
                ToastUtil.show(R.string.feedsuccess);
                activity.loadingAnimation.stop();
                activity.loadingView.setVisibility(View.GONE);
                activity.finish();
            } else {
                ToastUtil.show(R.string.feedfail);
                activity.loadingAnimation.stop();
                activity.loadingView.setVisibility(View.GONE);
            }
        } catch (JSONException e) {

            // getInt throws when status is missing or not numeric, and that case is reported the
            // same way as status 0.
            ToastUtil.show(R.string.feedfail);
            activity.loadingAnimation.stop();
            activity.loadingView.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }
}
