package org.peldelia.momona.view.fragment;

import android.view.View;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * The getlove answer: {"error": "", "result": {"love": value, "time": seconds until the next
 * contact}}. Whatever the outcome, onLoveFinished(false) lets the next request go.
 */
class LoveRequestCallback extends JsonHttpResponseHandler {
    final DashboardFragment fragment;

    LoveRequestCallback(DashboardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        fragment.progressBar.setVisibility(View.GONE);
        fragment.onLoveFinished(false);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // A body that is not JSON, such as an error page, is the same failure.
        onFailure(statusCode, headers, throwable, (JSONObject) null);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        fragment.progressBar.setVisibility(View.GONE);
        JSONObject result = response.optJSONObject("result");
        if ("".equals(response.optString("error", null)) && result != null) {
            fragment.updateLoveLevel(result.optInt("love"));
            fragment.loveTimestamp = result.optLong("time");
            fragment.scheduleCountdown();
        }
        fragment.onLoveFinished(false);
    }
}
