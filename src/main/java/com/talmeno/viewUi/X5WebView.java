package com.talmeno.viewUi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.talmeno.manage.WBSession;

/**
 * The web view the whiteboard page runs in; native code drives the page with onLoadJavascript.
 */
public class X5WebView extends WebView {

    public X5WebView(Context context) {
        super(context);
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the page up (scripts, storage) and loads the whiteboard page from the room's web server. */
    @SuppressLint("SetJavaScriptEnabled")
    public void initWb() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        if (!TextUtils.isEmpty(WBSession.host)) {
            loadUrl("https://" + WBSession.host + ":" + WBSession.port + "/static/whiteboard/index.html");
        }
    }

    /** Runs a "javascript:..." call in the page, on the UI thread. */
    public void onLoadJavascript(String script, ValueCallback<String> callback) {
        String js = script.startsWith("javascript:") ? script.substring("javascript:".length()) : script;
        post(() -> evaluateJavascript(js, callback));
    }
}
