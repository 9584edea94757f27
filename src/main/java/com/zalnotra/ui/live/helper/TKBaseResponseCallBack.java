/*
 * Adapts ResponseCallBack to two abstract hooks. A reply whose result field is 0 reaches onSuccess
 * as the whole JSON text. A non-zero result, a missing or non-integer result, or a transport
 * failure reaches onFailure with the status code and a message.
 */
package com.zalnotra.ui.live.helper;

import com.talmeno.http.ResponseCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TKBaseResponseCallBack implements ResponseCallBack {

    @Override
    public void success(int statusCode, JSONObject response) {
        try {
            int result = response.getInt("result");
            if (result == 0) {
                // 成功
                onSuccess(response.toString());
            } else {
                onFailure(statusCode, "服务端返回失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onFailure(statusCode, e.getMessage());
        }
    }

    @Override
    public void failure(int statusCode, Throwable error, JSONObject errorResponse) {
        // error must be non-null, because its message is read directly.
        onFailure(statusCode, error.getMessage());
    }

    public abstract void onSuccess(String response);

    public abstract void onFailure(int statusCode,String msg);
}
