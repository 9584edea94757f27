package com.zalnotra.viewutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalnotra.R;
import com.zalnotra.room.RoomClient;

/**
 * 教室里的网页（帮助、协议）：打开 js、站内跳转，证书出错时提示并取消
 */
public class WebViewUtil {

    /**
     * 协议页：https://webServer/static/protocol/<page>.html?appname=..，serial、userid 不为空时也带上
     */
    public static void onHelpWebInit(Activity activity, WebView webView, String appName, String page, String serial, String userid) {
        Uri.Builder url = Uri.parse("https://" + RoomClient.webServer + "/static/protocol/" + page + ".html").buildUpon()
                .appendQueryParameter("appname", appName);
        if (!TextUtils.isEmpty(serial)) {
            url.appendQueryParameter("serial", serial);
        }
        if (!TextUtils.isEmpty(userid)) {
            url.appendQueryParameter("userid", userid);
        }
        loadUrl(activity, webView, url.build().toString());
    }

    public static void loadUrl(final Activity activity, WebView webView, String url) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setBlockNetworkImage(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.ssl_error))
                        .setMessage(activity.getString(R.string.ssl_fail))
                        .setPositiveButton(activity.getString(R.string.ssl_continue), (dialog, which) -> dialog.dismiss())
                        .setOnKeyListener((dialog, keyCode, event) -> {
                            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                                dialog.dismiss();
                                return true;
                            }
                            return false;
                        }).create().show();
            }
        });
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }
}
