/*
 * Hosts the collaborative code editor web page and bridges it to the live room. Every constructor
 * builds the page URL from room and user state and starts loading it. The page calls back through
 * the "JSWhitePadInterface" bridge into coopEditorAction, which marks the editor ready and
 * republishes its scroll and message updates to the room. Room data flows the other way through
 * nativeToJavaScriptAction, which injects it into the page after a delay. isJsEditorReady stays
 * false until the page reports ready and again after reset.
 */
package com.zalnotra.ui.synchronousediting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talmeno.R;
import com.zalnotra.room.RoomControler;
import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.talmeno.utils.TKLog;
import com.zalnotra.room.RoomClient;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.ui.live.helper.TKLiveConstants;
import com.zalnotra.utils.TKUserUtil;
import com.velmeren.room.TKRoomManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TKSyncEditWebView extends WebView {

    private static String TAG = TKSyncEditWebView.class.getSimpleName();
    private Context mContext;
    /**
     * Set only by the page's CoopEditor_ready message and cleared by reset, so callers can check
     * it before pushing data.
     */
    private boolean isJsEditorReady = false;

    private WebSettings webSetting;
    private WebViewLoadUrlCallBack callBack;

    public TKSyncEditWebView(Context context) {
        super(context);
        this.mContext = context;
        initWebView();
    }

    public TKSyncEditWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initWebView();
    }

    public TKSyncEditWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initWebView();
    }

    /**
     * Every constructor runs this, so each instance begins loading the editor as soon as it
     * exists.
     */
    private void initWebView() {
        webSetting = this.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setDomStorageEnabled(true);
        // In playback the view is not focusable, so it cannot take keyboard focus.
        if (TKUserUtil.mySelf_isPlayback()) {
            setFocusable(false);
        } else {
            setFocusable(true);
        }
        //开启Chrome调试
        if ((mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        this.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                TKLog.d(TAG, ("shouldOverrideUrlLoading_" + url));
                // Returning true for every URL stops the WebView from navigating on its own.
                // Same-origin URLs are loaded explicitly, and any other URL is dropped.
                if (isEditorOrigin(url)) {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The load is cancelled before the dialog appears, and the dialog's button only
                // closes the dialog, so the page stays unloaded.
                handler.cancel(); // Android默认的处理方式
                new AlertDialog.Builder(mContext)
                        .setTitle(getResources().getString(com.zalnotra.R.string.ssl_error))// 标题
                        .setMessage(getResources().getString(com.zalnotra.R.string.ssl_fail))
                        .setPositiveButton(getResources().getString(R.string.ssl_continue), (dialog, which) -> {
                            dialog.dismiss();
                        })   //设置确定按钮
                        .setOnKeyListener((dialog, keyCode, event) -> {
                            //如果事件是弹出提示时 按返回键关闭dialog
                            if (event.getAction() == KeyEvent.ACTION_UP
                                    && keyCode == KeyEvent.KEYCODE_BACK) {
                                dialog.dismiss();
                                return true;
                            } else {
                                return false; // 默认返回 false
                            }
                        })
                        .create()  //创建对话框
                        .show(); //显示对话框
            }
        });

        this.setWebChromeClient(new WebChromeClient());
        //添加方法映射
        this.addJavascriptInterface(this, "JSWhitePadInterface");
        // 加载js
        this.loadUrl(getURL());

    }

    public void LoadWebUrl() {
        this.loadUrl(getURL());
    }

    /**
     * Matches on scheme, host and port only, so the path is ignored. A URL with an explicit port
     * does not match a base that has none, because Uri reports -1 for an absent port.
     */
    private static boolean isEditorOrigin(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(String.valueOf(TKLiveConstants.BASE_URL));
        return target.getScheme() != null && target.getScheme().equalsIgnoreCase(base.getScheme())
                && target.getHost() != null && target.getHost().equalsIgnoreCase(base.getHost())
                && target.getPort() == base.getPort();
    }

    /**
     * After this, ready stays false until LoadWebUrl reloads the editor and the page sends
     * CoopEditor_ready again.
     */
    public void reset() {
        this.clearHistory();
        isJsEditorReady = false;
        this.loadUrl("about:blank");
    }

    /**
     * Only the bridge is removed, so the page can no longer call coopEditorAction; the WebView
     * itself is not destroyed here.
     */
    public void onDestroy() {
        //解除方法映射
        this.removeJavascriptInterface("JSWhitePadInterface");
    }

    public boolean isJsEditorReady() {
        return isJsEditorReady;
    }

    @JavascriptInterface
    public void coopEditorAction(String params) {
        TKLog.d(TAG, "coopEditorAction : " + params);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(params);
            if (jsonObject.has("type")) {
                switch (jsonObject.getString("type")) {
                    case "CoopEditor_ready": {
                        isJsEditorReady = true;
                        if (callBack != null) {
                            this.callBack.loadUrlReady();
                        }
                    }
                    break;
                    case "CoopEditor_result": {

                    }
                    break;
                    case "CoopEditor_update_scroll": {
                        if (jsonObject.has("data")) {
                            JSONObject js = jsonObject.getJSONObject("data");
                            // Republishes the page's scroll data object to the room under the id
                            // and name "CoopEditor_scroll", addressed through RoomPubMsgToIdUtil
                            // and grouped under "CoopEditor".
                            TKRoomManager.getInstance().pubMsg("CoopEditor_scroll", "CoopEditor_scroll", RoomPubMsgToIdUtil.getInstance().getToExauditorAddSender(),
                                    js, true, "CoopEditor", null);
                        }
                    }
                    break;
                    case "CoopEditor_update_message": {
                        if (jsonObject.has("data")) {
                            // Here data must be an array, while the scroll case needs an object. A
                            // mismatch throws JSONException, is caught below, and nothing is
                            // published.
                            JSONArray js = jsonObject.getJSONArray("data");
                            TKRoomManager.getInstance().pubMsg("CoopEditor_message", "CoopEditor_message", RoomPubMsgToIdUtil.getInstance().getToExauditorAddSender(),
                                    js, true, "CoopEditor", null);
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将jsonData延迟传给网页编辑器，inList为true时延迟更长
     *
     * @param dic
     */
    public void nativeToJavaScriptAction(JSONObject dic) {
        // Expects {"inList": boolean, "jsonData": object}. Nothing reaches the page unless
        // jsonData is read successfully.
        if (null == dic) return;
        TKLog.d(TAG, "nativeToJavaScriptAction:" + dic.toString());
        boolean recording = false;
        int delay;
        JSONObject coopEditorInfo = null;
        try {
            // getBoolean runs first, so a missing or non-boolean inList skips reading jsonData,
            // leaves coopEditorInfo null, and no script is posted.
            recording = dic.getBoolean("inList");
            coopEditorInfo = dic.getJSONObject("jsonData");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // inList true waits 2000 ms; anything else waits 200 ms.
        if (recording) {
            delay = 2000;
        } else {
            delay = 200;
        }

        if (coopEditorInfo != null) {
            TKLog.d(TAG, "nativeToJavaScriptAction:" + coopEditorInfo.toString() + "  delayTime:" + delay);
            JSONObject finalCoopEditorInfo = coopEditorInfo;
            // postDelayed runs the load on the view's UI thread. The JSON is inlined as a literal,
            // so {"a":1} becomes javascript:window.nativeToCoopEditorAction({"a":1}).
            postDelayed(() -> {
                this.loadUrl("javascript:window.nativeToCoopEditorAction(" + finalCoopEditorInfo.toString() + ")");
            }, delay);
        }
    }

    /**
     * The room's syncediting version replaces the default only when the room bean exists and the
     * version is non-empty.
     */
    public String getURL() {
        String coopEditorVersion = "1.0.0.7";
        if (RoomClient.getInstance().getCheckRoomBean() != null) {
            String modifydoc = RoomClient.getInstance().getCheckRoomBean().getSynceditingversion();
            if(!TextUtils.isEmpty(modifydoc)){
                coopEditorVersion = modifydoc;
            }
        }
        String url = TKLiveConstants.BASE_URL + "/static/coop_editor_" + coopEditorVersion + "/index.html?";
        StringBuilder stringBuilder = new StringBuilder(url);
        try {
            stringBuilder.append("clientType=").append("app");
            stringBuilder.append("&cursor=").append(RoomControler.isShowWriteUpTheName());
            stringBuilder.append("&role=").append(TKUserUtil.mySelf_role());
            stringBuilder.append("&serial=").append(RoomInfo.getInstance().getSerial());
            // Only the nickname is URL-encoded; the cursor, role and serial values are appended as
            // they are.
            stringBuilder.append("&userName=").append(URLEncoder.encode(TKUserUtil.mySelf().getNickName(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        TKLog.d(TAG, stringBuilder.toString());
        return stringBuilder.toString();
    }

    public void setCallBack(WebViewLoadUrlCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * loadUrlReady fires each time the page sends CoopEditor_ready, on the JavaScript bridge
     * thread.
     */
    public interface WebViewLoadUrlCallBack {
        void loadUrlReady();
    }

}
