/*
 * Hosts a questionnaire web page in a WebView inside a rounded layout with an optional header
 * area, and passes messages between the page and native code. The page calls webFormAction through
 * the JSWhitePadInterface object with a JSON action. Close, submit and error go to an
 * OnLiveFormListener, save stores the page's answers, and ready in "write" mode sends the stored
 * answers back. Native code sends actions to the page through native2WebFormAction, which calls
 * window.nativeToWebFormAction after a delay. Main-frame load errors trigger a limited number of
 * reloads, and onDestroy blanks the page and resets that count.
 */
package com.zalnotra.ui.live;

import android.app.AlertDialog;
import android.content.Context;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zalnotra.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问卷的View
 */
public class TKLiveWebView extends LinearLayout {

    private Context mContext;
    private WebView mWebView;
    private WebSettings webSetting;
    private FrameLayout mHeaderContainerFl;
    /**
     * Only the value "write" is checked; it enables sending stored answers back when the page
     * reports ready.
     */
    private String mode;
    /**
     * Answers from the page's save action, held so they can be sent back later; null until the
     * first save or setAnswerData call.
     */
    private JSONObject answerData;
    /**
     * Counts reloads of the current main-frame page. It is reset when the limit is reached and in
     * onDestroy, but not after a successful load.
     */
    private int errorCount;

    public TKLiveWebView(Context context) {
        this(context, null);
    }

    public TKLiveWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TKLiveWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView(context);
        initWebView();
    }

    public WebView getWebView() {
        return mWebView;
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.tk_layout_live_webview, this);
        setBackgroundResource(R.drawable.bg_white_r12);

        mHeaderContainerFl = (FrameLayout) findViewById(R.id.fl_wv_header_container);
        mWebView = (WebView) findViewById(R.id.wv_live);
    }

    private void initWebView() {
        webSetting = mWebView.getSettings();
        webSetting.setJavaScriptEnabled(true); // 设置js可用
        webSetting.setUseWideViewPort(true); // 支持viewport
        // With caching off, each load fetches the page again.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setVerticalScrollBarEnabled(false); // 垂直不显示
        mWebView.setHorizontalScrollBarEnabled(false); // 水平不显示

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link loads inside this WebView instead of being handed to another app.
                view.loadUrl(url);
                return true;
            }

            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main-frame errors with a known URL are retried; other errors get the
                // default handling. Example: the first three errors raise the count to 1, 2 and 3
                // and reload the same URL. The fourth finds the count at 3, resets it to 0 and
                // stops, so a later failure starts a new cycle of three.
                if (request.isForMainFrame() && !TextUtils.isEmpty(mWebView.getUrl())) {
                    if (errorCount >= 3) {
                        super.onReceivedError(view, request, error);
                        errorCount = 0;
                        return;
                    }
                    errorCount++;
                    view.loadUrl(mWebView.getUrl());
                }
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load. The dialog only informs the user: its
                // button and the back key just close it and do not resume the load.
                handler.cancel();
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(getResources().getString(R.string.ssl_error))
                        .setMessage(getResources().getString(R.string.ssl_fail))
                        .setPositiveButton(getResources().getString(com.talmeno.R.string.ssl_continue), (dialog, which) -> dialog.dismiss())
                        .setOnKeyListener((dialog, keyCode, event) -> {
                            // Acts only on key release, so one back press closes the dialog once.
                            if (event.getAction() != KeyEvent.ACTION_UP) {
                                return false;
                            }
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                dialog.dismiss();
                                return true;
                            }
                            return false;
                        });
                builder.create().show();
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient());
        // Page scripts can call this view's @JavascriptInterface methods, here only webFormAction,
        // through an object with this name.
        mWebView.addJavascriptInterface(this, "JSWhitePadInterface"); // 第二个参数为js中调用本类方法时使用的对象名
    }

    /**
     * 添加顶部布局
     *
     * @param view
     */
    public void setHeaderLayout(ViewGroup view) {
        // Only the first header is kept; later calls are ignored while the container holds a
        // child.
        if (mHeaderContainerFl != null && mHeaderContainerFl.getChildCount() == 0) {
            mHeaderContainerFl.addView(view);
        }
    }

    public FrameLayout getHeaderLayout() {
        return mHeaderContainerFl;
    }

    /**
     * 设置模式
     *
     * @param mode
     */
    public void setMode(String mode) {
        this.mode = mode;
    }

    /**
     * 加载url
     *
     * @param url
     */
    public void loadUrl(String url) {
        if (mWebView == null) {
            return;
        }

        mWebView.loadUrl(url);
    }

    public void onDestroy() {
        errorCount = 0;
        if (mWebView != null) {
            // Loading a blank page replaces the questionnaire page. The WebView itself stays in
            // place and can load again.
            mWebView.loadUrl("about:blank");
        }
    }

    private OnLiveFormListener onLiveFormListener;

    public void setOnLiveFormListener(OnLiveFormListener onLiveFormListener) {
        this.onLiveFormListener = onLiveFormListener;
    }

    public JSONObject getAnswerData() {
        return answerData;
    }

    public void setAnswerData(JSONObject answerData) {
        this.answerData = answerData;
    }

    /**
     * Page script calls this on the WebView's JavaScript bridge thread, not the main thread, so
     * the listener callbacks run there too. Malformed JSON or a missing required field is caught
     * and logged. A message without "type", or with an unknown type, does nothing.
     */
    @JavascriptInterface
    public void webFormAction(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            if (!jsonObject.has("type")) {
                return;
            }

            String type = jsonObject.getString("type");
            switch (type) {
                case "webFormAction_close":
                    if (onLiveFormListener != null) {
                        onLiveFormListener.onCloseListener();
                    }
                    break;
                case "webFormAction_submit":
                    // web表示表单提交完成后执行的方法
                    if (onLiveFormListener != null) {
                        onLiveFormListener.onSubmitListener();
                    }
                    break;
                case "webFormAction_ready":
                    // 如果是填写问卷则立即回调表单已填写的表单数据（原生这边的表单数据）
                    String currentMode = mode;
                    // Any other mode, including null, skips restoring answers.
                    if (currentMode != null && currentMode.equals("write")) {
                        readyQuestionnaire();
                    }
                    break;
                case "webFormAction_save":
                    // web表示表单暂存
                    answerData = jsonObject.getJSONObject("data");
                    setAnswerData(answerData);
                    break;
                case "webFormAction_error":
                    // web表示表单出错返回的错误信息
                    if (onLiveFormListener != null) {
                        // The listener gets an empty string when the data has no "message" field.
                        String errorMessage = "";
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        if (jsonData != null && jsonData.has("message")) {
                            errorMessage = jsonData.getString("message");
                        }
                        onLiveFormListener.onErrorListener(errorMessage);
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 原生向webview发送数据信息
     */
    public void native2WebFormAction(final JSONObject jsonObj) {
        // The posted Runnable runs on the UI thread, so this can be called from the bridge thread.
        // Every message waits 500 ms. The JSON text is spliced in directly as a JavaScript object
        // literal: {"type":"webFormAction_forceSubmit"} becomes
        // window.nativeToWebFormAction({"type":"webFormAction_forceSubmit"}).
        mWebView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("javascript:window.nativeToWebFormAction(" + jsonObj.toString() + ")");
            }
        }, 500);
    }

    /**
     * 填写问卷的时候，readyQuestionnaire主要恢复暂存数据，保证用户输入的数据不丢失
     */
    private void readyQuestionnaire() {
        // With no saved answers nothing is sent, so a first opening gets no continue action.
        if (answerData == null) {
            return;
        }
        try {
            JSONObject formActionObject = new JSONObject();
            formActionObject.put("type", "webFormAction_continue");
            // The answers are attached only in "write" mode; the ready handler already requires
            // that mode before calling here.
            if ("write".equals(mode)) {
                formActionObject.put("data", answerData);
            }
            native2WebFormAction(formActionObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 结束答题方法，主要是发送消息到web端
     */
    public void endQuestionnaire() {
        try {
            JSONObject formActionObject = new JSONObject();
            // This message carries no data; the page submits whatever it currently holds.
            formActionObject.put("type", "webFormAction_forceSubmit");
            native2WebFormAction(formActionObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public interface OnLiveFormListener {
        void onCloseListener();

        void onSubmitListener();

        void onErrorListener(String message);
    }
}
