package com.talmeno.http;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velmeren.utils.UserSig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicHeader;

/**
 * The classroom's HTTP requests: form parameters (files go as multipart) in, the parsed JSON
 * object out, on the main thread.
 */
public class HttpHelp {

    private static final HttpHelp INSTANCE = new HttpHelp();

    private final AsyncHttpClient client = new AsyncHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static HttpHelp getInstance() {
        return INSTANCE;
    }

    public void post(String url, RequestParams params, ResponseCallBack callBack) {
        client.post(url, params, handler(callBack));
    }

    /**
     * A POST signed for the room's user: the headers carry serial, userid, ts and
     * sign = UserSig(path, serial, userid, ts).
     */
    public void postSign(String url, String serial, String userId, RequestParams params, ResponseCallBack callBack) {
        String ts = String.valueOf(System.currentTimeMillis());
        Header[] headers = {new BasicHeader("serial", serial), new BasicHeader("userid", userId), new BasicHeader("ts", ts),
                new BasicHeader("sign", UserSig.GenerateUserSig(Uri.parse(url).getPath(), serial, userId, ts))};
        client.post(null, url, headers, params, null, handler(callBack));
    }

    public void onGet(String url, RequestParams params, ResponseCallBack callBack) {
        client.get(url, params, handler(callBack));
    }

    public void onGet(String url, ResponseCallBack callBack) {
        client.get(url, handler(callBack));
    }

    /** Cancels every request still running; their call-backs are not called. */
    public void cancel() {
        client.cancelAllRequests(true);
    }

    private JsonHttpResponseHandler handler(ResponseCallBack callBack) {
        if (callBack == null) {
            return new JsonHttpResponseHandler(); // a call whose answer nobody waits for
        }
        return new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                onMain(() -> callBack.success(statusCode, response));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                onMain(() -> callBack.failure(statusCode, new JSONException("not a JSON object: " + response), null));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                onMain(() -> callBack.failure(statusCode, new JSONException("not a JSON object: " + responseString), null));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                onMain(() -> callBack.failure(statusCode, throwable, errorResponse));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                onMain(() -> callBack.failure(statusCode, throwable, null));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onMain(() -> callBack.failure(statusCode, throwable, null));
            }
        };
    }

    private void onMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
