/*
 * Receives calls from web page JavaScript through methods marked @JavascriptInterface and passes
 * them on to app code. One instance is created lazily and shared. setCallBack must run first to
 * supply the callback and the help views; until then jsBridge does nothing and
 * closeCustomerService skips its work. jsBridge turns a JSON status into an int for IWBCallback,
 * and closeCustomerService hides the help views on the UI thread through View.post. resetInstance
 * drops the instance, so the next getInstance builds a fresh one with no callback set.
 */
package com.zalnotra.interfaces;

import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnotra.ui.view.X5HelpWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页消息统一处理(单例)
 */
public class JSEduInterface {
    private static volatile JSEduInterface mInstance;
    public static boolean isClassbegin;
    private IWBCallback callBack;
    private LinearLayout ll_help;
    private X5HelpWebView x5HelpWebView;
    private TextView tv_help;
    private View.OnClickListener clickListener;

    private JSEduInterface() {
        // Stops a second instance from being built while one already exists.
        if (mInstance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    public static JSEduInterface getInstance() {
        if (mInstance == null) {
            synchronized (JSEduInterface.class) {
                if (mInstance == null) {
                    mInstance = new JSEduInterface();
                }
            }
        }
        return mInstance;
    }

    public void resetInstance() {
        mInstance = null;
    }

    /**
     * 事件回调
     *
     * @param callBack IWBCallback
     */
    public void setCallBack(IWBCallback callBack, X5HelpWebView x5HelpWebView, LinearLayout ll_help, View.OnClickListener clickListener, TextView tv_help) {
        this.callBack = callBack;
        this.x5HelpWebView = x5HelpWebView;
        this.ll_help = ll_help;
        this.clickListener = clickListener;
        this.tv_help = tv_help;
    }

    /**
     * WebBridge 返回Html消息状态
     *
     * @param json String
     */
    @JavascriptInterface
    public void jsBridge(String json) {
        if (callBack != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // When the "status" key is missing, the default "-1" is used, so the callback
                // receives -1.
                String status = jsonObject.optString("status", "-1");
                int flag = Integer.parseInt(status);
                callBack.jsBridge(flag);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public void closeCustomerService(boolean hide) {
        // Only a false argument hides the views; true leaves them as they are.
        if (x5HelpWebView != null && !hide) {
            x5HelpWebView.post(new Runnable() {
                @Override
                public void run() {
                    tv_help.setVisibility(View.GONE);
                    x5HelpWebView.setVisibility(View.GONE);
                    ll_help.setFocusable(true);//获取焦点
                }
            });
        }
    }

    public interface IWBCallback {
        void jsBridge(int status);
    }
}
