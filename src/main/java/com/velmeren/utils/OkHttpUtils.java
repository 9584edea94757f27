package com.velmeren.utils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * SDK 的 HTTP 请求：表单 POST 与 GET，异步回调
 */
public class OkHttpUtils {

    public interface NetCall {
        void success(Call call, Response response) throws IOException;

        void failed(Call call, IOException e);
    }

    private static volatile OkHttpUtils sInstance;

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build();

    public static OkHttpUtils getInstance() {
        if (sInstance == null) {
            synchronized (OkHttpUtils.class) {
                if (sInstance == null) {
                    sInstance = new OkHttpUtils();
                }
            }
        }
        return sInstance;
    }

    public void postDataAsyn(String url, Map<String, String> params, NetCall netCall) {
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) params).entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    body.add(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                }
            }
        }
        enqueue(new Request.Builder().url(url).post(body.build()).build(), netCall);
    }

    public void getDataAsyn(String url, NetCall netCall) {
        enqueue(new Request.Builder().url(url).get().build(), netCall);
    }

    /**
     * 取消所有进行中的请求
     */
    public void cancelCall() {
        client.dispatcher().cancelAll();
    }

    private void enqueue(Request request, final NetCall netCall) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                netCall.failed(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    netCall.success(call, response);
                } catch (IOException e) {
                    netCall.failed(call, e);
                } finally {
                    response.close();
                }
            }
        });
    }
}
