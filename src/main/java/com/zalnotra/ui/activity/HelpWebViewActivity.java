/*
 * Shows the room's help page full screen in a WebView and hands the page the current user and room
 * details once each page finishes loading. initWebView sets up JavaScript, a bridge object,
 * host-limited navigation, SSL handling and dialog hooks, then loads the help address; initOnClick
 * wires the back and close icons. Both RoomInfo's help address and the view references set in
 * onCreate are shared by these steps, so onCreate must bind the views before either init method
 * runs.
 */
package com.zalnotra.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalnotra.R;
import com.zalnotra.interfaces.JSEduInterface;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.tools.TKToast;
import com.zalnotra.utils.TKUserUtil;
import com.velmeren.room.TKRoomManager;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpWebViewActivity extends Activity {

	private WebView help_wv;
	private ImageView help_back;
	private ImageView help_close;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_help_web_view);
		help_wv = (WebView) findViewById(R.id.help_wv);
		help_back = (ImageView) findViewById(R.id.help_back);
		help_close = (ImageView) findViewById(R.id.help_close);
		initWebView();
		initOnClick();
	}

	/**
	 * 初始化WebView
	 */
	private void initWebView() {

		// JavaScript must be on both for the page itself and for the setLayout and setInfo calls
		// injected after each load.
		help_wv.getSettings().setJavaScriptEnabled(true);
		help_wv.setBackgroundColor(0);
		// 开启调试
		if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
		// The page reaches the shared JSEduInterface singleton under the JavaScript name
		// JSWhitePadInterface.
		help_wv.addJavascriptInterface(JSEduInterface.getInstance(),
				"JSWhitePadInterface");
		help_wv.setWebViewClient(new WebViewClient() {
			// Returning true for a different host drops that link entirely; it is not opened
			// anywhere else. A URL with no host matches a help address with no host, since
			// TextUtils.equals treats two nulls as equal.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only pages on the help address host are loaded in this view.
				return !TextUtils.equals(Uri.parse(url).getHost(),
						Uri.parse(RoomInfo.getInstance().getHelpaddress()).getHost());
			}

			@Override
			public void onReceivedSslError(WebView view,
										   final SslErrorHandler handler, SslError error) {
				// The failing load is cancelled before the dialog appears, and the continue button
				// and the back key only close the dialog, so the page stays unloaded either way.
				handler.cancel();
				AlertDialog.Builder dialog = new AlertDialog.Builder(HelpWebViewActivity.this);
				dialog.setTitle(getResources().getString(R.string.ssl_error))
						.setMessage(getResources().getString(R.string.ssl_fail))
						.setPositiveButton(getResources().getString(R.string.ssl_continue), (dialog1, which) -> dialog1.dismiss())
						.setOnKeyListener((dialog1, keyCode, event) -> {
							// Only the key-up of back is consumed, so the key-down does not also
							// reach the activity.
							if(event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK){
								dialog1.dismiss();
								return true;
							} else {
								return false;
							}
						}).create().show();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				JSONObject info = new JSONObject();
				JSONObject layout = new JSONObject();
				JSONObject textJson = new JSONObject();
				try {
					// The serial key is left out when the room has no properties yet.
					if (TKRoomManager.getInstance().getRoomProperties() != null) {
						info.put("serial", TKRoomManager.getInstance().getRoomProperties().optString("serial"));
					}
					info.put("id", TKUserUtil.mySelf().getPeerId());
					info.put("nickname", TKUserUtil.mySelf().getNickName());
					info.put("role", TKUserUtil.mySelf_role());
					layout.put("width",50);
					layout.put("height",50);
					textJson.put("help","求助1");
					textJson.put("loading",getString(R.string.help_loading));
					layout.put("text", textJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(help_wv != null) {
					// setLayout is injected before setInfo.
					help_wv.loadUrl("javascript:window.setLayout(" + layout.toString() + ")");
					help_wv.loadUrl("javascript:window.setInfo(" + info.toString() + ")");

				}
			}
		});
		help_wv.setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				// Each alert, confirm or prompt first shows a long toast, then falls back to the
				// default WebChromeClient handling.
				TKToast.showToast(HelpWebViewActivity.this,"注意! onJsAlert",Toast.LENGTH_LONG);
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
				TKToast.showToast(HelpWebViewActivity.this,"注意! onJsConfirm",Toast.LENGTH_LONG);
				return super.onJsConfirm(view, url, message, result);
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
				TKToast.showToast(HelpWebViewActivity.this,"注意! onJsPrompt",Toast.LENGTH_LONG);
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}
		});
		help_wv.loadUrl(RoomInfo.getInstance().getHelpaddress());
	}

	/**
	 * 按钮监听事件初始化
	 */
	private void initOnClick() {
		help_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String currentUrl = help_wv.getUrl();
				if (help_wv.canGoBack() && !currentUrl.equals(RoomInfo.getInstance().getHelpaddress()) && !currentUrl.equals(RoomInfo.getInstance().getHelpaddress() + "/index")) {
					help_wv.goBack();
				} else {
					finish();
				}
			}
		});
		help_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before super.onDestroy.
		if (help_wv != null) {
			help_wv.destroy();
		}
		super.onDestroy();
	}
}
