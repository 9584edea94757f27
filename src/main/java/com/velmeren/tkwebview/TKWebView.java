/*
 * Provides a WebView that enables JavaScript, loads each clicked link itself and logs each
 * finished page. It also runs script strings in the loaded page and delivers their results to a
 * callback.
 */
package com.velmeren.tkwebview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import thirdpatry.elvishew.xlog.XLog;

public class TKWebView extends WebView {
    String TAG = "TKWebView";

    private WebViewClient client = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells WebView the link was handled, and the loadUrl call above does
            // the load in this same view.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            XLog.i("TKWebView onPageFinished", TAG, 0);
            super.onPageFinished(view, url);
        }

    };

    public TKWebView(Context context) {
        super(context);
        setWebViewClient(client);
        setWebChromeClient(new WebChromeClient());
        initWebViewSettings();
    }

    public TKWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(client);
        setWebChromeClient(new WebChromeClient());
        initWebViewSettings();
    }


    private void initWebViewSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
    }

    public void onLoadJavascript(String url,ValueCallback<String> cb){
        // The string is evaluated as script in the current page, and cb receives the result
        // asynchronously.
        evaluateJavascript(url,cb);
    }
}
