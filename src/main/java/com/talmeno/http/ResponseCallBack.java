package com.talmeno.http;

import org.json.JSONObject;

/**
 * Result of an HttpHelp request, delivered on the main thread.
 */
public interface ResponseCallBack {

    /** The server answered with a JSON object. */
    void success(int statusCode, JSONObject response);

    /** The request failed, or the answer was no JSON object; errorResponse is the JSON error body, if any. */
    default void failure(int statusCode, Throwable error, JSONObject errorResponse) {
    }
}
