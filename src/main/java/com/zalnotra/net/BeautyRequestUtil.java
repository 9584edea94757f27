/*
 * Sends paged POST requests for beauty and animation prop lists to the room's base URL and reports
 * parsed results through one listener held by a shared instance. Callers get the instance with
 * getmInstance, register a listener with setOnResponseCall, which returns the instance so the two
 * calls can chain, then start a request. The asynchronous callback reads the listener field when
 * the reply arrives, so whichever listener is set at that moment receives it. Animation replies
 * become BeautyAnimBean items plus a last-page flag taken from the reply's page info.
 */
package com.zalnotra.net;

import com.talmeno.http.HttpHelp;
import com.talmeno.http.ResponseCallBack;
import com.loopj.android.http.RequestParams;
import com.zalnotra.entity.BeautyAnimBean;
import com.zalnotra.room.RoomVariable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BeautyRequestUtil {

    /**
     * Single shared instance, created lazily by getmInstance; the field is public, so it can also
     * be read or replaced directly.
     */
    public static BeautyRequestUtil mInstance = null;

    /**
     * The null check and creation both run under the class lock, so concurrent first calls still
     * create only one instance; every later call takes the lock before returning the same object.
     */
    public static BeautyRequestUtil getmInstance() {
        synchronized (BeautyRequestUtil.class) {
            if (mInstance == null) {
                mInstance = new BeautyRequestUtil();
            }
        }
        return mInstance;
    }

    /**
     * Posts page number i and page size j as form parameters.
     */
    public void onRequestBeauty(int i, int j) {
        String requestUrl = "/ClientAPI/bandDucument";
        String url = RoomVariable.getInstance().getBaseUrl() + requestUrl;
        RequestParams params = new RequestParams();
        params.put("pagenum", i);
        params.put("pagesize", j);
        HttpHelp.getInstance().post(url, params, new ResponseCallBack() {
            @Override
            public void success(int statusCode, JSONObject response) {
                if (response.optInt("code") == 0) {
                    if (onResponseCall != null) {

                    }
                }
            }

            @Override
            public void failure(int statusCode, Throwable error, JSONObject errorResponse) {

            }
        });
    }

    /**
     * Requests one page of animation props with i as page number and j as page size; the last-page
     * decision below uses the reply's pageinfo, not these arguments.
     */
    public void onRequestAnim(int i, int j) {
        String requestUrl = "/ClientAPI/getAnimationProps";
        String url = RoomVariable.getInstance().getBaseUrl() + requestUrl;
        RequestParams params = new RequestParams();
        params.put("pagenum", i);
        params.put("pagesize", j);
        HttpHelp.getInstance().post(url, params, new ResponseCallBack() {
            @Override
            public void success(int statusCode, JSONObject response) {
                // Only a reply whose code is 0 is handled; any other code produces no callback, so
                // the listener hears neither success nor failure.
                if (response.optInt("code") == 0) {
                    if (onResponseCall != null) {
                        List<BeautyAnimBean> list = new ArrayList<>();
                        boolean isLastPage = false;
                        // Each data element becomes a bean with its imgUrl, zipUrl and a false
                        // flag; an element missing either string throws JSONException, which is
                        // logged, and that element is skipped while the rest are kept.
                        for (int index = 0; index < response.optJSONArray("data").length(); index++) {
                            try {
                                list.add(new BeautyAnimBean(response.optJSONArray("data").getJSONObject(index).getString("imgUrl"), false, response.optJSONArray("data").getJSONObject(index).getString("zipUrl")));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        int pageNum = response.optJSONObject("pageinfo").optInt("pagenum");
                        int pageSize = response.optJSONObject("pageinfo").optInt("pagesize");
                        int pageTotal = response.optJSONObject("pageinfo").optInt("pagetotal");
                        // A pagetotal of 0 or absent leaves isLastPage false. Otherwise the page
                        // is last once the pages so far cover the total: pagenum 3, pagesize 10,
                        // pagetotal 25 gives 30 >= 25, so true; pagenum 2 gives 20 < 25, so false.
                        if (pageTotal>0) {
                            if (pageNum * pageSize >= pageTotal) {
                                isLastPage = true;
                            }
                        }
                        onResponseCall.onSuccess(list, isLastPage);
                    }
                }
            }

            @Override
            public void failure(int statusCode, Throwable error, JSONObject errorResponse) {
                // Transport failures forward the error response body as text.
                if (onResponseCall != null){
                    onResponseCall.onFailure(errorResponse.toString());
                }
            }
        });
    }

    public void onDownloadZip(File file,String url){

    }

    public interface onResponseCall {
        void onSuccess(List<BeautyAnimBean> list, boolean isLastPage);

        void onDownLoadSuccess();

        void onFailure(String error);
    }

    private onResponseCall onResponseCall;

    public BeautyRequestUtil setOnResponseCall(BeautyRequestUtil.onResponseCall onResponseCall) {
        this.onResponseCall = onResponseCall;
        return this;
    }
}
