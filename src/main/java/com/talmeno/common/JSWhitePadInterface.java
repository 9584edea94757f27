package com.talmeno.common;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.talmeno.interfaces.IWBCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JS bridge of the whiteboard page ("JSWhitePadInterface" in the page): the page's calls are
 * handed on, on the UI thread, to the whiteboard view (IWBCallback).
 */
public class JSWhitePadInterface {

    private static volatile JSWhitePadInterface mInstance;
    public static boolean isClassBegin;
    /** Set when the page says it has loaded. */
    public boolean isPageFinished;
    private IWBCallback callBack;
    /** Address of the video the courseware plays natively ("pptInsideVideoPlay"). */
    private String url = "";
    /** Whether the document uses the newer way of positioning its elements. */
    private boolean position;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static JSWhitePadInterface getInstance() {
        if (mInstance == null) {
            synchronized (JSWhitePadInterface.class) {
                if (mInstance == null) {
                    mInstance = new JSWhitePadInterface();
                }
            }
        }
        return mInstance;
    }

    public void setWBCallBack(IWBCallback callBack) {
        this.callBack = callBack;
    }

    public String getUrl() {
        return url;
    }

    public void resetUrl() {
        url = "";
    }

    public void setPosition(boolean position) {
        this.position = position;
    }

    @JavascriptInterface
    public boolean getPosition() {
        return position;
    }

    @JavascriptInterface
    public void pubMsg(String json) {
        handler.post(() -> {
            if (callBack != null) callBack.pubMsg(json);
        });
    }

    @JavascriptInterface
    public void delMsg(String json) {
        handler.post(() -> {
            if (callBack != null) callBack.delMsg(json);
        });
    }

    @JavascriptInterface
    public void onPageFinished() {
        handler.post(() -> {
            isPageFinished = true;
            if (callBack != null) callBack.onPageFinished();
        });
    }

    @JavascriptInterface
    public void docLoadSuccess(String param) {
        handler.post(() -> {
            if (callBack != null) callBack.docLoadSuccess(param);
        });
    }

    @JavascriptInterface
    public void docLoadFail(String docUrl) {
        handler.post(() -> {
            if (callBack != null) callBack.docLoadFail(docUrl);
        });
    }

    @JavascriptInterface
    public void changePage(String param) {
        handler.post(() -> {
            if (callBack != null) callBack.changePage(param);
        });
    }

    @JavascriptInterface
    public void iframeToNative(String json) {
        try {
            JSONObject action = new JSONObject(json);
            JSONObject data = action.optJSONObject("data");
            if ("pptInsideVideoPlay".equals(action.optString("action")) && data != null) {
                url = data.optString("url");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        handler.post(() -> {
            if (callBack != null) callBack.iframeToNative(json);
        });
    }
}
