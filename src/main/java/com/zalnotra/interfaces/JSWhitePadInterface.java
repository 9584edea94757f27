/*
 * A singleton exposed to JavaScript in a web view. jsBridge parses a JSON string's "status" and
 * forwards it as an int to the registered IWBCallback, and closeCustomerService hides the help
 * views. Until setCallBack has run, both bridge methods do nothing.
 */
package com.zalnotra.interfaces;

import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnotra.ui.view.X5HelpWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class JSWhitePadInterface {

    private static volatile JSWhitePadInterface mInstance;
    private IWBCallback callBack;
    public static boolean isClassbegin;
    private X5HelpWebView x5HelpWebView;
    private LinearLayout ll_help;
    private View.OnClickListener clickListener;
    private TextView tv_help;

    private JSWhitePadInterface() {

        // Throws if an instance already exists, so a second object cannot be built, even by
        // reflection.
        if (null != mInstance) {
            throw new RuntimeException("instance is exist!");
        }

    }

    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a half-built
     * instance.
     */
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


    /**
     * The next getInstance builds a fresh object with no callback or views registered.
     */
    public void resetInstance() {
        mInstance = null;
    }


    public void setCallBack(IWBCallback callBack, X5HelpWebView x5HelpWebView, LinearLayout ll_help, View.OnClickListener clickListener, TextView tv_help) {
        this.callBack = callBack;
        this.x5HelpWebView = x5HelpWebView;
        this.ll_help = ll_help;
        this.clickListener = clickListener;
        this.tv_help = tv_help;
    }


    @JavascriptInterface
    public void jsBridge(String data) {

        if (callBack != null) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(data);
                // A missing status becomes -1. A non-numeric status makes parseInt throw
                // NumberFormatException, which the JSONException catch does not handle.
                String status = jsonObject.optString("status", "-1");
                callBack.jsBridge(Integer.parseInt(status));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }

    @JavascriptInterface
    public void  closeCustomerService(boolean isFinish){

        if(x5HelpWebView!=null&&!isFinish) {
            // JavascriptInterface calls arrive off the UI thread, so the view changes are posted
            // to the web view's thread. They run only when isFinish is false.
            x5HelpWebView.post(new Runnable() {
                @Override
                public void run() {
                    tv_help.setVisibility(View.GONE);
                    x5HelpWebView.setVisibility(View.GONE);
                    ll_help.setFocusable(true);
                }
            });





        }
    }




    public interface IWBCallback {

        void jsBridge(int status);


    }



}
