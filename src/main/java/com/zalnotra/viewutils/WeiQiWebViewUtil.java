/*
 * Keeps one static WebView that shows the Go board web page and links it to room messages.
 * onWebInit stores the activity and WebView, turns on script and DOM storage, adds the Java bridge
 * and clients, and loads the page. When the page finishes loading, every entry held in MSGMAP is
 * replayed into it through WeiQiAndroidToJsUtil.remoteMsg. openWeiQi publishes or deletes the
 * room's "WeiQi" message, and on close it unloads the page. showDialog asks before closing, and
 * reset clears all shared state, so showDialog does nothing until onWebInit has run again.
 */
package com.zalnotra.viewutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.zalnotra.R;
import com.zalnotra.room.RoomClient;
import com.zalnotra.room.RoomSession;
import com.zalnotra.tools.TKToast;
import com.zalnotra.tools.Tools;
import com.zalnotra.utils.TKUserUtil;
import com.zalnotra.utils.WeiQiAndroidToJsUtil;
import com.velmeren.room.TKRoomManager;

import java.util.HashMap;
import java.util.Map;

public class WeiQiWebViewUtil {

    /**
     * Shared by every static method here; set only by onWebInit and set to null by reset or by
     * openWeiQi(false).
     */
    private static WebView mWb;
    private static Activity mActivity;
    // 是否被打开
    public static boolean WEIQISHOESTATE = false;
    // webview页面加载结束
    public static boolean WEBVIEWPAGEFINSH = false;
    // 保存所有有关围棋的的send信令
    public static Map<String, Object> MSGMAP = new HashMap<>();

    // 重置原始状态
    public static void reset() {
        // 是否被打开
        WeiQiWebViewUtil.WEIQISHOESTATE = false;
        // webview页面加载结束
        WeiQiWebViewUtil.WEBVIEWPAGEFINSH = false;
        // 保存所有有关围棋的的send信令
        MSGMAP.clear();
        // Dropping both references here also stops showDialog from showing anything until
        // onWebInit is called again.
        WeiQiWebViewUtil.mActivity = null;
        WeiQiWebViewUtil.mWb = null;
    }

    // 围棋初始化
    public static void onWebInit(final Activity activity, final WebView mWb) {
        // weview
        WeiQiWebViewUtil.mWb = mWb;
        // This activity is the one showDialog later checks and uses to build its dialog.
        WeiQiWebViewUtil.mActivity = activity;
        WebSettings weiQiWebSetting = mWb.getSettings();

        // Scripts must run for the board page and for the bridge added below to be callable.
        weiQiWebSetting.setJavaScriptEnabled(true);// 设置js可用
        // 谷歌浏览器支持页面调试
        WebView.setWebContentsDebuggingEnabled((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        weiQiWebSetting.setBuiltInZoomControls(false);
        weiQiWebSetting.setBlockNetworkImage(false);
        weiQiWebSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        weiQiWebSetting.setBlockNetworkLoads(false);

        weiQiWebSetting.setDomStorageEnabled(true);
        // Page script can reach the methods of this WeiQiAndroidToJsUtil instance under the global
        // name "JSWhitePadInterface".
        mWb.addJavascriptInterface(new WeiQiAndroidToJsUtil(activity, mWb), "JSWhitePadInterface");
        // 支持alert弹框提示
        mWb.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // The alert text is shown as a toast, and the super call then handles the
                // JsResult.
                TKToast.showToast(activity.getApplicationContext(),message);
                return super.onJsAlert(view, url, message, result);
            }

        });
        // 设置webview 打开页面的映射规则，可以控制页面加载
        mWb.setWebViewClient(new WebViewClient() {
            // 安全错误处理
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error aborts the load, and the dialog below only informs the
                // user: its "continue" button just dismisses it and does not resume the load.
                handler.cancel();
                // 解决activity已经销毁了，还要去弹出dialog，然后activity的内存就泄露了
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed() && activity.getWindow() != null) {
                    AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.ssl_error))
                            .setMessage(activity.getResources().getString(R.string.ssl_fail))
                            .setPositiveButton(activity.getResources().getString(R.string.ssl_continue), (dialog1, which) -> dialog1.dismiss()).setOnKeyListener((dialog12, keyCode, event) -> {
                                // Only the back key's release closes the dialog; returning true
                                // consumes it so the key press goes no further.
                                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                                    dialog12.dismiss();
                                    return true;
                                }
                                return false;
                            }).create();
                    dialog.show();
                }
            }

            // 图形界面加载完毕
            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
                // The flag is set before the replay loop below runs.
                WeiQiWebViewUtil.WEBVIEWPAGEFINSH = true;
                for (String key : WeiQiWebViewUtil.MSGMAP.keySet()) {
                    String msg = WeiQiWebViewUtil.MSGMAP.get(key).toString();
                    // 1对多围棋的playid 特殊处理
                    if (key.contains("WeiQi_playId_")) {
                        WeiQiAndroidToJsUtil.remoteMsg(msg, "WeiQi_play", true);
                    } else {
                        WeiQiAndroidToJsUtil.remoteMsg(msg, key, true);
                    }
                }
            }

        });
        // A new URL is built on each init, so its ts value differs every time.
        mWb.loadUrl(weiQiUrl());
    }

    private static String weiQiUrl(){
        String https = "https://";
        String content = https + RoomClient.webServer+"/static/wei_qi/index.html?client_type=app&role=";
        content = content + TKUserUtil.mySelf_role() + "&ts=" + System.currentTimeMillis();
        return content;
    }

    // 打开围棋
    public static void openWeiQi(boolean open) {
        // In both branches the recipient is getToExauditor() once RoomSession.isClassBegin is
        // true, and otherwise only this user's own peer id.
        if (open) {
            // 发送围棋开启信令
            TKRoomManager.getInstance().pubMsg("WeiQi", "WeiQi",
                    RoomSession.isClassBegin ? RoomPubMsgToIdUtil.getInstance().getToExauditor() : TKUserUtil.mySelf().getPeerId(), null,
                    true, "ClassBegin", "");
        } else {
            // 发送围棋关闭信令
            TKRoomManager.getInstance().delMsg("WeiQi", "WeiQi",
                    RoomSession.isClassBegin ? RoomPubMsgToIdUtil.getInstance().getToExauditor() : TKUserUtil.mySelf().getPeerId(), null);
            // 卸载围棋，防止内存泄漏
            if (mWb != null) {
                // Loading a blank page unloads the board before the references are dropped; the
                // flags and MSGMAP are left as they are, and only reset clears those.
                mWb.loadUrl("about:blank");
                mWb = null;
                mActivity = null;
            }
        }
    }

    public static void showDialog() {
        // Skips the dialog when no activity is stored, for example after reset or
        // openWeiQi(false), or when it is finishing or destroyed.
        if (WeiQiWebViewUtil.mActivity != null && !WeiQiWebViewUtil.mActivity.isDestroyed() && !WeiQiWebViewUtil.mActivity.isFinishing()) {
            Tools.showDialog(WeiQiWebViewUtil.mActivity, R.string.weiqi_dialog_title,
                    WeiQiWebViewUtil.mActivity.getString(R.string.weiqi_dialog_content),
                    WeiQiWebViewUtil.mActivity.getString(R.string.cancel),
                    WeiQiWebViewUtil.mActivity.getString(R.string.ensure),
                    WeiQiWebViewUtil.mActivity.getDrawable(R.drawable.bg_eb4e3d_26),
                    new Tools.OnDialogClickListener() {
                        @Override
                        public void dialog_ok(Dialog dialog) {
                            // Confirming closes the board through openWeiQi(false), which deletes
                            // the room message and unloads the page.
                            WeiQiWebViewUtil.openWeiQi(false);
                            dialog.dismiss();
                        }

                        @Override
                        public void dialog_cancle(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
        }
    }

}
