package org.peldelia.momona.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.net.URI;

/**
 * Posts requests to the app's servers. The system property momona.server (for example
 * http://127.0.0.1:8080) replaces the scheme and host of every URL; without it the named host is
 * used.
 */
public class HttpHelper {
    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static String url(String url) {
        String server = System.getProperty("momona.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        URI uri = URI.create(url);
        return server + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
    }

    public static void request(String url, RequestParams params, ResponseHandlerInterface handler) {
        client.post(url(url), params, handler);
    }

    public static void accountRequest(String url, RequestParams params, ResponseHandlerInterface handler) {
        request(url, params, handler);
    }
}
