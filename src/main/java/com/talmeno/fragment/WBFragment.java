/*
 * Hosts the classroom courseware view: dynamic slides and HTML documents load in a WebView driven
 * through JsSocket script calls, while plain page images load into an ImageView through Glide. The
 * page script calls back through the IWBCallback methods (pubMsg, delMsg, docLoadSuccess,
 * docLoadFail, changePage, iframeToNative), which relay to TKRoomManager and WhiteBoardManager.
 * Room events registered in onAttach are ignored until the page script reports ready, then run on
 * the UI thread. isLoadSuccess decides whether document actions go to the page at once or wait in
 * msgList and testMsgList until docLoadSuccess or changePage flushes them. Load failures raise a
 * reload counter and rotate docBaseUrl across the primary, backup and backup-list servers before
 * retrying through onCourseLoad.
 */
package com.talmeno.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.talmeno.Constant;
import com.talmeno.R;
import com.talmeno.TKH5DocumentManage;
import com.talmeno.bean.ShareDoc;
import com.talmeno.bean.ShowPageBean;
import com.talmeno.bean.WhiteBroadActionBean;
import com.talmeno.common.JSWhitePadInterface;
import com.talmeno.common.Packager;
import com.zalnotra.room.RoomControler;
import com.talmeno.http.HttpHelp;
import com.talmeno.http.ResponseCallBack;
import com.talmeno.interfaces.IWBCallback;
import com.talmeno.interfaces.LoadImageCourseInterface;
import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.talmeno.manage.SharePadMgr;
import com.talmeno.manage.WBSession;
import com.talmeno.manage.WhiteBoardConfig;
import com.talmeno.manage.WhiteBoardManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.loopj.android.http.RequestParams;
import com.talmeno.utils.NotificationCenter;
import com.talmeno.utils.TKLog;
import com.talmeno.utils.Tools;
import com.talmeno.viewUi.X5WebView;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts at once as a room-event observer, the JavaScript bridge callback, the SharePadMgr show/hide
 * listener and the image-course loader, so its state is touched from all four paths.
 */
public class WBFragment extends Fragment implements NotificationCenter.NotificationCenterDelegate,
		IWBCallback, SharePadMgr.ShowWbFragmentViewListener,  LoadImageCourseInterface {

	/**
	 * Courseware WebView; every message to the page goes through onLoadJavascript with a
	 * javascript:JsSocket call.
	 */
	private X5WebView x5WebView;
	/**
	 * Host put in front of relative document paths; starts as WBSession.DocServerAddr, is rotated
	 * by onErrorReLoadCourse and is replaced by a changeCdnIp remote control.
	 */
	private String docBaseUrl;
	private ImageView imgCourse;
	private ShareDoc loadDoc;

	/**
	 * Last measured container size, used to detect real resizes and as the Glide target size for
	 * page images.
	 */
	private int relWbContainerWid;
	private int relWbContainerHid;
	/**
	 * Failed load attempts in the current retry cycle; reset to 0 on success, after the last
	 * attempt, and in onDestroy.
	 */
	private int reload;
	/**
	 * Attempts allowed before the backup list is used; the total limit is this plus the backup
	 * list size.
	 */
	private static final int reloadCount = 2;
	/**
	 * Set by the failure paths and cleared on success; onErrorReLoadCourse does nothing while it
	 * is false.
	 */
	private boolean isReload;
	/**
	 * Width divided by height of the last loaded page image; stays 0 until an image loads, which
	 * keeps the resize fitting switched off.
	 */
	private double ratio;
	/**
	 * Local class state changed only by ClassBegin publish and delete messages; other checks in
	 * this class read WBSession.isClassBegin instead.
	 */
	private boolean isClassBegin = false;
	/**
	 * When true, onShow leaves the WebView hidden; set by hideWalkView.
	 */
	public boolean setHide;
	private boolean isPlayBack = false;

	/**
	 * Only read by onWebLoad, so it affects documents loaded after the call.
	 */
	public void setPlayBack(boolean playback) {
		this.isPlayBack = playback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the layout's root params are not applied until the
		// fragment manager attaches the view.
		View view = inflater.inflate(R.layout.tk_fragment_white_pad, null);
		// The base host is captured here once per view; later failovers change only the field.
		docBaseUrl = WBSession.DocServerAddr;
		x5WebView = view.findViewById(R.id.wb_h5_course);
		imgCourse = view.findViewById(R.id.iv_img_course);
		docLoading = view.findViewById(R.id.tk_doc_loading);
		x5WebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		x5WebView.setHorizontalScrollBarEnabled(false);
		WebView.setWebContentsDebuggingEnabled(true);

		// Points the shared bridge at this fragment so calls made from page script reach the
		// IWBCallback methods here.
		JSWhitePadInterface.getInstance().setWBCallBack(this);

		// Lets courseware audio and video start without a tap.
		x5WebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		// Exposes the bridge singleton under the name the page script calls.
		x5WebView.addJavascriptInterface(
				JSWhitePadInterface.getInstance(), "JSWhitePadInterface");

		x5WebView.getSettings().setTextZoom(100);// 强制固定页面字体缩放比例
		// Fully transparent background so the image page and whiteboard layers behind the WebView
		// show through.
		x5WebView.setBackgroundColor(Color.argb(0, 0, 0, 0));

		// Forwards page console errors and logs to the uploaded log.
		x5WebView.setWebChromeClient(new android.webkit.WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage){
				if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
					TKLog.uploadLog("[WB_FLOW]:CONSOLE:error:" + consoleMessage.message());
				}
				if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.LOG) {
					TKLog.uploadLog("[WB_FLOW]:CONSOLE:info:" + consoleMessage.message());
				}
				return super.onConsoleMessage(consoleMessage);
			}
		});

		// Applies a touch setting made through setEnableTouch before the view existed.
		x5WebView.setEnabled(isEnableTouch);
		// A WebView holds one chrome client, so this one replaces the client set above; it repeats
		// the console logging and adds permission and alert handling.
		x5WebView.setWebChromeClient(new android.webkit.WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
					TKLog.uploadLog("[WB_FLOW]:CONSOLE:error:" + consoleMessage.message());
				}
				if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.LOG) {
					TKLog.uploadLog("[WB_FLOW]:CONSOLE:info:" + consoleMessage.message());
				}
				return super.onConsoleMessage(consoleMessage);
			}

			@Override
			public void onPermissionRequest(PermissionRequest request) {
				// Page permission requests are granted only when the origin host equals the room
				// host or a known document server; a null host (an origin with no host part) is
				// denied.
				String host = request.getOrigin().getHost();
				if (host != null && (host.equals(WBSession.host) || isKnownDocServer(host))) {
					request.grant(request.getResources());
				} else {
					request.deny();
				}
			}

			/**
			 * 重写 JS 弹窗
			 */
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				// Confirming at once closes the alert with no dialog, so page script waiting on it
				// continues.
				result.confirm();
				return true;
			}
		});

		x5WebView.setWebViewClient(new WebViewClient() {
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
				return super.shouldInterceptRequest(view, request);
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				// Only non-empty descriptions are logged; a null error gets its own log line.
				if (error != null) {
					String msg = String.valueOf(error.getDescription());
					if (!TextUtils.isEmpty(msg)) {
						TKLog.uploadLog("[WB_FLOW]:[WebViewClient]:onReceivedError code=" + error.getErrorCode() + " msg:" + msg);
					}
				} else {
					TKLog.uploadLog("[WB_FLOW]:[WebViewClient]:onReceivedError : [null]");
				}
			}

			@Override
			public void onPageStarted(WebView view, String s, Bitmap bitmap) {
				super.onPageStarted(view, s, bitmap);
				TKLog.uploadLog("[WB_FLOW]:[WebViewClient]:onPageStarted:" + (TextUtils.isEmpty(s) ? "" : s));
			}

			@Override
			public void onPageFinished(WebView webView, String s) {
				super.onPageFinished(webView, s);
				TKLog.uploadLog("[WB_FLOW]:[WebViewClient]:onPageFinished:" + (TextUtils.isEmpty(s) ? "" : s));
			}

			@Override
			public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
				// SSL errors for URLs containing this fixed image path are neither logged nor
				// shown to the user.
				if (sslError.getUrl().contains("traffic-manager/tk.jpg")) {
					return;
				}
				TKLog.uploadLog("[WB_FLOW]:[WebViewClient]:onReceivedSslError:" + sslError.getUrl());
				// Picks which SSL message to show. With a backup list of 3 hosts this is true only
				// when reload is 4 (4 - 2 == 3 - 1); with no list it is true when reload is 1.
				boolean isLastBackupUrl = (WBSession.DocServerAddrBackupList != null) && (WBSession.DocServerAddrBackupList.size() > 0) ?
						reload - 2 == (WBSession.DocServerAddrBackupList.size() - 1) : reload == 1;
				boolean ishowfirst = isLastBackupUrl;
				// The failing load is cancelled before asking; both the button and the back key
				// end in docLoadFail, which reports the failure and starts the retry cycle.
				sslErrorHandler.cancel();
				new AlertDialog.Builder(getContext())
						.setTitle(getString(R.string.ssl_error))
						.setMessage(getResources().getString(ishowfirst ? R.string.ssl_fail : R.string.tkedu_sslfail1))
						.setPositiveButton(getResources().getString(R.string.ssl_continue), (dialog, which) -> {
							dialog.dismiss();
							docLoadFail(sslError.getUrl());
						})
						.setOnKeyListener((dialog, keyCode, event) -> {
							if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
								dialog.dismiss();
								docLoadFail(sslError.getUrl());
								return true;
							}
							return false;
						})
						.create()
						.show();
			}
		});

		// Lets documents served from other hosts set cookies inside this WebView.
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptThirdPartyCookies(x5WebView, true);

		x5WebView.initWb();

		// Global layout fires on many passes; the width and height check below limits the work to
		// real size changes.
		view.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						int newWid = view.getMeasuredWidth();
						int newHid = view.getMeasuredHeight();
						if (newWid != relWbContainerWid
								|| newHid != relWbContainerHid) {
							relWbContainerWid = newWid;
							relWbContainerHid = newHid;
							// The page is asked to resize only once its script has reported
							// finished, since JsSocket is not there before.
							if (JSWhitePadInterface.getInstance().isPageFinished) {
								x5WebView.onLoadJavascript(
										"javascript:JsSocket.webviewResize()",
										null
								);
							}

							// Fits the image inside the container keeping its ratio. For a
							// 1000x600 container: ratio 1.5 gives 600*1.5=900<1000, so 600 high
							// and 900 wide; ratio 2 gives 1200>=1000, so 500 high and 1000 wide.
							if (imgCourse.getVisibility() == View.VISIBLE
									&& ratio != 0) {
								RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) imgCourse.getLayoutParams();
								// 通过调整width、height来适应容器的宽高
								rlParams.height = relWbContainerHid * ratio < relWbContainerWid ?
										relWbContainerHid :(int) (relWbContainerWid / ratio);
								rlParams.width = (int) (rlParams.height * ratio);
								imgCourse.setLayoutParams(rlParams);
								Log.i("GlobalLayoutListener", rlParams.toString());
							}
						}
					}
				}
		);
		// Signals WBSession once the WebView, bridge and listeners are in place.
		WBSession.getInstance().onPageFinished();
		return view;
	}

	/**
	 * Kept so onCreateView can apply the value when setEnableTouch runs before the view exists.
	 */
	private boolean isEnableTouch ;

	/**
	 * Disabling the WebView stops it from taking touches; the value is stored in either case.
	 */
	public void setEnableTouch(boolean enable) {
		isEnableTouch = enable;
		if (x5WebView != null) {
			x5WebView.setEnabled(enable);
		}
	}

	/**
	 * 获取图片
	 */
	public View getImgCourse() {
		return imgCourse;
	}

	/**
	 * 获取加载的课件数据
	 */
	public ShareDoc getLoadDoc() {
		return loadDoc;
	}

	/**
	 * 刷新课件
	 */
	public void refreshCourse() {
		ShareDoc shareDoc = WhiteBoardManager.getInstance().getCurrentFileDoc();
		if (shareDoc.isDynamicPPT() || shareDoc.isH5Document()) {
			if (x5WebView != null) {
				x5WebView.onLoadJavascript("javascript:JsSocket.loadCourseware()", null);
			}
		}
	}

	/**
	 * Drops the observers added in onAttach and releases the session when the fragment leaves its
	 * activity.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		TKLog.uploadLog("[WB_FLOW]:onDetach");
		NotificationCenter.getInstance().removeObserver(this);
		WBSession.getInstance().onRelease();
	}

	// 存储action数据
	private final Map<String, LinkedHashMap<String, String>> actionDataGroups = new HashMap<>();
	private ProgressBar docLoading;

	/**
	 * Records an action for later replay only when a document is loaded and has finished loading;
	 * messages with no data.actionId are ignored. For {"data":{"actionId":"a7"}} under file "12",
	 * it lands in actionDataGroups["12"]["a7"].
	 */
	private void saveWhiteboardActionData(String jsonObject) {
		try {
			if (loadDoc != null) {
				String id = loadDoc.getFileid();
				if (jsonObject != null && isLoadSuccess) {
					JSONObject json = new JSONObject(jsonObject);
					JSONObject dataJson = json.optJSONObject("data");
					if (dataJson != null && dataJson.has("actionId")) {
						String key = dataJson.getString("actionId"); // 获取唯一的actionId
						LinkedHashMap<String, String> actions = null;
						if (actionDataGroups.get(id) == null) {
							actions = new LinkedHashMap<>();
							actionDataGroups.put(id, actions);
						} else {
							actions = actionDataGroups.get(id);
						}
						// 按插入顺序存储数据，使用 actionId 作为 key
						actions.put(key, jsonObject);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called by page script for each action it wants published.
	 */
	@Override
	public void pubMsg(String jsonObjectStr) {
		// For documents with fileprop 4 the action is also stored so restoreAndSendAllActions can
		// replay it after a reload.
		if (WhiteBoardManager.getInstance().getCurrentFileDoc().getFileprop() == 4) {
			saveWhiteboardActionData(jsonObjectStr);
		}

		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(jsonObjectStr);
			String name = jsonObject.optString("name");
			String newPptTriggerList = jsonObject.optString("newPptTriggerList");
			String dataStr = jsonObject.optString("data");
			// H5 document actions are handed to the app listener whether or not they are relayed
			// to the room.
			if (name.equals("H5DocumentAction")) {
				if (listener != null) {
					listener
							.h5DocumentListener(dataStr);
				}
			}
			// Before class begins, the clicked file and page are cached in WhiteBoardConfig;
			// delMsg clears the cache when the same file and page is deleted.
			if (name.equals("NewPptTriggerActionClick")) {
				if (!WBSession.isClassBegin) {
					WhiteBoardConfig.getsInstance().setCatchDocPptTClick
							(loadDoc.getFileid(), loadDoc.getCurrentPage());
				}
			}
			JSONObject superData = jsonObject.optJSONObject("data");
			// A sender flagged isSuper in its data may publish even without the role or property
			// checks below.
			boolean isSuperUser = superData != null && superData.has("isSuper") ?
					superData.optBoolean("isSuper") : false;
			// Relayed to the room only during class and only for role 0, a super sender, or a user
			// whose totalauthority or candraw property is true.
			if (WBSession.isClassBegin &&
					(TKRoomManager.getInstance().getMySelf().getRole() == 0
							|| isSuperUser
							|| Tools.isTure(TKRoomManager
							.getInstance().getMySelf()
							.getProperties().get("totalauthority"))
							|| Tools.isTure(TKRoomManager
							.getInstance().getMySelf().getProperties().get("candraw")))) {
				JSONObject data = new JSONObject(dataStr);
				String id = jsonObject.optString("id");
				String toId = jsonObject.optString("toID");
				String associatedMsgId = jsonObject.optString("associatedMsgID");
				String associatedUsrId = jsonObject.optString("associatedUserID");
				// Defaults to saving; a message with a save key uses its boolean, and a
				// non-boolean value reads as false.
				boolean save = true;
				if (jsonObject.has("save")) {
					save = jsonObject.optBoolean("save", false);
				}
				// Marks the payload so receivers can tell it came from the H5 side.
				data.put("toType", "h5-sdk");
				data.toString();
				HashMap<String, Object> extensionObj = new HashMap<>();
				HashMap<String, Object> extensionObj2;
				if (!TextUtils.isEmpty(newPptTriggerList)) {
					extensionObj.put("newPptTriggerList", newPptTriggerList);
				}
				// When expandParams converts to a map, that map is used as the whole extension and
				// newPptTriggerList is not added; otherwise the built map is used, with fixed
				// merge and throttle hints and the message name added in customized builds.
				if (Tools.toHashMap(jsonObject.optString("expandParams")) == null) {
					if (Constant.IS_CUSTOMZIED) {
						extensionObj.put("mergeWithHistory", "vipKidCourseware");
						extensionObj.put("isThrottle", false);
						extensionObj.put("name", name);
						extensionObj2 = extensionObj;
					} else {
						extensionObj2 = extensionObj;
					}
				} else {
					extensionObj2 = Tools.toHashMap(jsonObject
							.optString("expandParams"));
				}
				TKRoomManager.getInstance().pubMsg(name, id, toId, data.toString(), save, associatedMsgId, associatedUsrId, extensionObj2);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mirror of pubMsg for deletions from page script; the permission check here has no isSuper
	 * case.
	 */
	@Override
	public void delMsg(String jsonObjectStr) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(jsonObjectStr);
			String name = jsonObject.optString("name");
			String id = jsonObject.optString("id");
			String toId = jsonObject.optString("toID");
			String dataStr = jsonObject.optString("data");

			// The cached click is cleared only if it matches both the loaded file id and its
			// current page.
			if (name.equals("NewPptTriggerActionClick")) {
				if (!WBSession.isClassBegin) {
					if (WhiteBoardConfig.getsInstance().getCatchDocPptClickBean() != null) {
						if (WhiteBoardConfig.getsInstance().getCatchDocPptClickBean().getFileId
								().equals(loadDoc.getFileid()) && WhiteBoardConfig.getsInstance().getCatchDocPptClickBean().getCurrentPage() == loadDoc.getCurrentPage()) {
							WhiteBoardConfig.getsInstance().setCatchDocPptClickBean(null);
						}
					}
				}
			}
			if (WBSession.isClassBegin
					&& (TKRoomManager.getInstance().getMySelf().getRole() == 0
							|| Tools.isTure(TKRoomManager
							.getInstance().getMySelf().getProperties().get("totalauthority"))
							|| Tools.isTure(TKRoomManager
							.getInstance().getMySelf().getProperties().get("candraw")))) {
				JSONObject data = new JSONObject(dataStr);
				data.put("toType", "h5-sdk");
				data.toString();
				TKRoomManager.getInstance().delMsg(name, id, toId, data.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Created lazily by the Glide failure listener to post docLoadFail; its pending posts are
	 * removed in onDestroy.
	 */
	private Handler handler;

	/**
	 * Runs when the page script reports that the shell page is ready.
	 */
	@Override
	public void onPageFinished() {
		// A listener set through setH5DocumentCustomMessageCallback takes priority; the config's
		// listener is used only when none is set.
		if (listener == null) {
			if (WhiteBoardConfig.getsInstance().getOnH5DocumentListener() != null) {
				listener = WhiteBoardConfig.getsInstance().getOnH5DocumentListener();
			}
		}

		// Replays room events that WBSession buffered before the page was ready; code list and
		// message list are read by the same index, so both must hold the same number of entries,
		// and both are cleared afterwards.
		if (WBSession.getInstance().getTkRoomJoinCatchCodeList() != null && !WBSession.getInstance()
				.getTkRoomJoinCatchCodeList().isEmpty()) {
			for (int i = 0; i < WBSession.getInstance().getTkRoomJoinCatchCodeList().size(); i++) {
				int event = (Integer) WBSession.getInstance().getTkRoomJoinCatchCodeList().get(i);
				Object[] args = (Object[]) WBSession.getInstance().getTkRoomJoinCatchMsgList().get(i);
				didReceivedNotification(event, args);
			}
			WBSession.getInstance().getTkRoomJoinCatchCodeList().clear();
			WBSession.getInstance().getTkRoomJoinCatchMsgList().clear();
		}
		// A document requested before the page was ready is loaded now; posting runs it on the UI
		// thread after this callback returns.
		if (catchDoc != null) {
			x5WebView.post(() -> onCourseLoad(false));
		}
	}

	/**
	 * Sends every stored action for the loaded file back to the page in stored order, each marked
	 * isRestore so the page can treat it as history.
	 */
	private void restoreAndSendAllActions() {
		if (loadDoc == null) {
			return;
		}
		String id = loadDoc.getFileid();
		LinkedHashMap<String, String> actions = actionDataGroups.get(id);
		if (actions != null) {
			for (String action : actions.values()) {
				try {
					JSONObject jsonObject = new JSONObject(action);
					jsonObject.put("isRestore", true);
					x5WebView.onLoadJavascript("javascript:JsSocket.pubMsg(" + jsonObject.toString() + ")", null);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Called by page script once the requested document has loaded.
	 */
	@Override
	public void docLoadSuccess(String param) {
		// isLoadSuccess must be set before the queued messages below are saved, because
		// saveWhiteboardActionData ignores input while it is false.
		isReload = false;
		isLoadSuccess = true;
		if (testMsgList != null && !testMsgList.isEmpty() && WhiteBoardManager.getInstance().getCurrentFileDoc().getFileprop() == 4) {
			for (String msg : testMsgList) {
				saveWhiteboardActionData(msg);
			}
			testMsgList.clear();
		}
		if (WhiteBoardManager.getInstance().getCurrentFileDoc().getFileprop() == 4) {
			// 解析并重发所有事件
			restoreAndSendAllActions();
		}
		// Posted because this callback may arrive off the UI thread.
		docLoading.post(() -> docLoading.setVisibility(View.GONE));
		boolean isTotalAuthority = Tools.isTure(TKRoomManager
				.getInstance().getMySelf().getProperties().get("totalauthority"));
		// Role 0, or role 2 with totalauthority, enables native video in dynamic slides once class
		// has begun.
		if (TKRoomManager.getInstance().getMySelf().getRole() == 0
				|| (TKRoomManager.getInstance().getMySelf().getRole() == 2
				&& isTotalAuthority)) {
			if (WBSession.isClassBegin) {
				onUpdateConfig(true);
			}
		}

		// A second replay of WBSession's buffered events, for events buffered while the document
		// was loading.
		if (WBSession.getInstance().getTkRoomJoinCatchCodeList() != null && !WBSession.getInstance()
				.getTkRoomJoinCatchCodeList().isEmpty()) {
			for (int i = 0; i < WBSession.getInstance().getTkRoomJoinCatchCodeList().size(); i++) {
				int event = (Integer) WBSession.getInstance().getTkRoomJoinCatchCodeList().get(i);
				Object[] args = (Object[]) WBSession.getInstance().getTkRoomJoinCatchMsgList().get(i);
				didReceivedNotification(event, args);
			}
			WBSession.getInstance().getTkRoomJoinCatchCodeList().clear();
			WBSession.getInstance().getTkRoomJoinCatchMsgList().clear();
		}

		// A successful load ends the retry cycle, so the next failure starts again from the
		// primary host.
		reload = 0;
		ShareDoc doc = WhiteBoardManager.getInstance().getCurrentFileDoc();
		if (doc.isH5Document()) {
			onSetUserList();
		}

		// Moves the page to the document's stored page and step; false marks this as not
		// user-initiated, so nothing is broadcast.
		interactiveJSSelectPage(doc.getCurrentPage(), doc.getPptstep(), false);

		// Builds the scale command: scale is fixed at 2 and irregular comes from the page's scale.
		// If scale is missing, optDouble gives NaN, which put rejects, so the command goes out
		// without irregular.
		final ShowPageBean pageInfo = Packager.getShowPageBean(
				WhiteBoardManager.getInstance().getCurrentFileDoc());
		if (WhiteBoardManager.getInstance().getCurrentFileDoc().isDynamicPPT()
				|| WhiteBoardManager.getInstance().getCurrentFileDoc().isH5Document() || pageInfo.isSvg()) {
			JSONObject actionJson = new JSONObject();
			try {
				JSONObject pc = new JSONObject(param);
				final double ir = pc.optDouble("scale");
				actionJson.put("scale", 2);
				actionJson.put("irregular", ir);
				if (WhiteBoardManager.getInstance().getCurrentFileDoc().isH5Document()) {
					actionJson.put("isLoadSuccess", true);
					if (pc.has("isHideToolbar")) {
						actionJson.put("isHideToolbar", pc.optBoolean("isHideToolbar"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			WhiteBoardManager.getInstance().onWhiteBoardReceiveActionCommand
					(actionJson.toString(), false);
		}
		// Resends the page-turn lock and asks the page to lay itself out again for the current
		// container.
		refreshInhibitTurnPage();
		x5WebView.onLoadJavascript("javascript:JsSocket.webviewResize()", null);
	}

	/**
	 * Scratch objects shared by the message builders below; each builder must call initJsonObject
	 * first or keys from the previous message are carried over. iframeToNative also overwrites
	 * data with the page payload.
	 */
	private JSONObject data;
	private JSONObject action;

	/**
	 * Sends the full current user list as a join event, nested as action.data.data.
	 */
	private void onSetUserList() {
		try {
			initJsonObject();
			action.put("action", "onUserChange");
			data.put("type", "join");
			JSONArray arrays = new JSONArray();
			for (String id : TKRoomManager.getInstance().getUsers().keySet()) {
				JSONObject ele = new JSONObject();
				ele.put("id", id);
				ele.put("nickname", TKRoomManager.getInstance().getUsers()
						.get(id).getNickName());
				ele.put("role", TKRoomManager.getInstance().getUsers()
						.get(id).getRole());
				arrays.put(ele);
			}
			data.put("users", arrays);
			JSONObject dataJson = new JSONObject();
			dataJson.put("data", data);
			action.put("data", dataJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		x5WebView.onLoadJavascript("javascript:JsSocket.nativeToIframe(" + action.toString() + ")", null);
	}

	/**
	 * Sends the page-turn lock to the page as the string "true" or "false".
	 */
	public void refreshInhibitTurnPage() {
		try {
			initJsonObject();
			action.put("action", "isInhibitTurnPage");
			data.put("isInhibitTurnPage", getIsInhibitTurnPage());
			action.put("data", data);
			if (x5WebView != null) {
				x5WebView.onLoadJavascript("javascript:JsSocket.nativeToIframe(" + action.toString() + ")", null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 音频录制成功后通知课件
	public void onUpdateWav(JSONObject jsonObject, String id) {
		// The URL comes from data.objectUrl of the upload response; sample rate and type are fixed
		// values sent with it.
		initJsonObject();
		try {
			action.put("action", "recordSuccess");
			data.put("url", jsonObject.optJSONObject("data").optString("objectUrl"));
			data.put("id", id);
			data.put("sampleRate", 48000);
			data.put("type", "wav");
			action.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		x5WebView.onLoadJavascript("javascript:JsSocket.nativeToIframe(" + action + ")", null);
	}

	// 结束课件评测通知课件
	public void uploadAssessmentResult(int code, double score) {
		// Result is nested as action.data.data with code and score.
		initJsonObject();
		JSONObject subJSon = new JSONObject();
		JSONObject dataJson = new JSONObject();
		try {
			subJSon.put("code", code);
			action.put("action", "assessmentEnd");
			subJSon.put("score", score);
			dataJson.put("data", subJSon);
			action.put("data", dataJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		x5WebView.onLoadJavascript("javascript:JsSocket.nativeToIframe(" + action + ")", null);
	}

	// 课件开启评测通知课件
	public void startAssessmentResult(int code) {
		// Same nesting as uploadAssessmentResult, carrying only the code.
		initJsonObject();
		JSONObject subJSon = new JSONObject();
		JSONObject dataJson = new JSONObject();
		try {
			subJSon.put("code", code);
			action.put("action", "startAssessmentRes");
			dataJson.put("data", subJSon);
			action.put("data", dataJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		x5WebView.onLoadJavascript("javascript:JsSocket.nativeToIframe(" + action + ")", null);
	}


	/**
	 * Action names the page sends through iframeToNative.
	 */
	private static final String NATIVE_ACTION_STARTASS = "startAssessment";
	private static final String NATIVE_ACTION_FINISHASS = "finishAssessment";
	private static final String NATIVE_ACTION_RECORD = "record";
	private static final String NATIVE_ACTION_PPTINSIDEVIDEOPLAY = "pptInsideVideoPlay";
	private static final String NATIVE_ACTION_PPTINSIDEAUDIOPLAY = "pptInsideAudioPlay";

	/**
	 * Handles requests the page sends to native code. If the JSON does not parse, action stays
	 * empty and the default case ignores it.
	 */
	@Override
	public void iframeToNative(String dataStr) {
		if (!dataStr.isEmpty()) {
			String action = "";
			try {
				JSONObject dataJson = new JSONObject(dataStr);
				action = dataJson.optString("action");
				data = dataJson.optJSONObject("data");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			switch (action) {
				case NATIVE_ACTION_STARTASS:
					// Start passes the page payload on; finish passes null.
					WhiteBoardManager.getInstance().onAssessment(0, data);
					break;
				case NATIVE_ACTION_FINISHASS:
					WhiteBoardManager.getInstance().onAssessment(1, null);
					break;
				case NATIVE_ACTION_RECORD:
					// Reads state and id from the payload stored in the shared data field.
					WhiteBoardManager.getInstance().onRecordAudio(data.optInt("state"),
							data.optString("id"));
					break;
				case NATIVE_ACTION_PPTINSIDEVIDEOPLAY:
					if (getActivity() != null) {
						// The audio service is looked up once and cached; the two play cases only
						// log the music stream's current and maximum volume.
						if (audioManager == null) {
							audioManager = (AudioManager) WBFragment.this.getActivity().getSystemService(Context.AUDIO_SERVICE);
						}
						int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
						int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
						TKLog.uploadLog("[pptInsideVideoPlay] ---volume="+volume+"----maxVolume="+maxVolume);
					}
					break;
				case NATIVE_ACTION_PPTINSIDEAUDIOPLAY:
					if (getActivity() != null) {
						if (audioManager == null) {
							audioManager = (AudioManager) WBFragment.this.getActivity().getSystemService(Context.AUDIO_SERVICE);
						}
						int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
						int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
						TKLog.uploadLog("[pptInsideAudioPlay] ---volume="+volume+"----maxVolume="+maxVolume);
					}
					break;
				default:
					break;
			}
		}
	}

	private final String PPTURL = "/newppt.html";
	/**
	 * Milliseconds, sent to the page as pptPageTimeout.
	 */
	private final int COURSE_TIME_OUT = 5 * 1000;

	/**
	 * Called by page script, the SSL dialog or the Glide listener when a document fails to load.
	 */
	@Override
	public void docLoadFail(final String url) {
		// Clearing loadDoc when the URL contains its file id makes the retry's onCourseLoad load
		// the file again instead of treating it as already shown.
		if (loadDoc != null && url.contains(loadDoc.getFileid())) {
			loadDoc = null;
		}
		docLoading.post(() -> docLoading.setVisibility(View.GONE));
		// Role -1 users neither report the failure nor retry.
		if (TKRoomManager.getInstance().getMySelf().getRole() == -1) {
			return;
		}
		RequestParams params = new RequestParams();
		params.put("serial", WhiteBoardManager.getInstance().getSerial());
		params.put("userid", WhiteBoardManager.getInstance().getPeerId());
		// Timestamp in whole seconds.
		params.put("ts", System.currentTimeMillis() / 1000);
		initJsonObject();
		try {
			action.put("notice", "loadFail");
			// Reports the document whose swfpath appears in the URL; if none matches, data stays
			// the empty object from initJsonObject.
			for (ShareDoc doc : WhiteBoardManager.getInstance().getDocList()) {
				if (url.contains(doc.getSwfpath())) {
					data = Packager.pageSendData(doc);
					break;
				}
			}
			action.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("detail", action);
		// The report is sent to the room host; its result is read but not used.
		HttpHelp.getInstance().post("https://" + WBSession.host + ":" + WBSession.port + "/ClientAPI/addcoursewareinfo", params, new ResponseCallBack() {
			@Override
			public void success(int code, JSONObject response) {
				if (response != null) {
					response.optInt("result");
				}
			}

			@Override
			public void failure(int code, Throwable throwable, JSONObject response) {
			}
		});
		// Arms the retry before calling it, since onErrorReLoadCourse returns at once while
		// isReload is false.
		isReload = true;
		onErrorReLoadCourse();
	}

	/**
	 * Resets the shared data and action objects.
	 */
	private void initJsonObject() {
		data = new JSONObject();
		action = new JSONObject();
	}

	/**
	 * 课件翻页时，通过js唤起
	 */

	@Override
	public void changePage(String param) {
		// Posted to the UI thread to flush pending actions: a stored restored action is sent
		// first, wrapped as H5DocumentAction, then every queued msgList entry; both are emptied
		// afterwards.
		x5WebView.post(new Runnable() {
			@Override
			public void run() {
				if (!TextUtils.isEmpty(urlmsg)) {
					try {
						initJsonObject();
						action.put("name", "H5DocumentAction");
						action.put("data", urlmsg);
						x5WebView.onLoadJavascript("javascript:JsSocket.pubMsg(" + action.toString() + ")", null);
						urlmsg = "";
						if (!msgList.isEmpty()) {
							for (String json:msgList){
								x5WebView.onLoadJavascript("javascript:JsSocket.pubMsg(" + json + ")", null);
							}
							msgList.clear();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					if (!msgList.isEmpty()) {
						for (String json:msgList){
							x5WebView.onLoadJavascript("javascript:JsSocket.pubMsg(" + json + ")", null);
						}
						msgList.clear();
					}
				}
			}
		});
		JSONObject pcJson = new JSONObject();
		try {
			JSONObject pc = new JSONObject(param);
			// True when the turn came from the local user rather than a sync.
			boolean initiative = pc.optBoolean("initiative");

			pcJson.put("fileTypeMark", WhiteBoardManager.getInstance()
					.getCurrentFileDoc().getFiletype());

			JSONObject subJson = new JSONObject();
			subJson.put("totalPage", pc.optInt("pageTotal"));
			subJson.put("currentPage", pc.optInt("currentPage"));
			subJson.put("pptStep", pc.optInt("pptStep"));
			subJson.put("stepTotal", pc.optInt("stepTotal"));
			// Navigation flags. For page 3 of 5 at step 0 of 4: prevStep false, prevPage true,
			// nextPage true, nextStep true (0+1<4); at step 3, nextStep is false (4<4 fails).
			subJson.put("prevStep", pc.optInt("pptStep") > 1);
			subJson.put("prevPage", pc.optInt("currentPage") > 1);
			subJson.put("nextPage", pc.optInt("currentPage") < pc
					.optInt("pageTotal"));
			subJson.put("nextStep", pc.optInt("stepTotal") > 1
					&& pc.optInt("pptStep") + 1 < pc.optInt("stepTotal"));

			// The current document model follows the page's report, so later comparisons in
			// onCourseLoad see the new page and step.
			WhiteBoardManager.getInstance().getCurrentFileDoc()
					.setCurrentPage(pc.optInt("currentPage"));
			WhiteBoardManager.getInstance().getCurrentFileDoc()
					.setPptstep(pc.optInt("pptStep"));
			pcJson.put("page", subJson);

			// A user turn is broadcast to everyone as ShowPage only during class and only with
			// role 0, totalauthority or candraw.
			if (initiative) {
				if (WBSession.isClassBegin) {
					if (TKRoomManager.getInstance().getMySelf().getRole() == 0
							|| Tools.isTure(TKRoomManager
							.getInstance().getMySelf().getProperties().get("totalauthority"))
							|| Tools.isTure(TKRoomManager
							.getInstance().getMySelf().getProperties().get("candraw"))) {
						// A ShareDoc is rebuilt from the current document's send data and given
						// the page's reported page, step and step total before publishing.
						ShareDoc doc = Packager.pageDoc(Packager.pageSendData(WhiteBoardManager
								.getInstance().getCurrentFileDoc()));
						doc.setCurrentPage(pc.optInt("currentPage"));
						doc.setPptstep(pc.optInt("pptStep"));
						doc.setSteptotal(pc.optInt("stepTotal"));
						TKRoomManager.getInstance().pubMsg("ShowPage",
								"DocumentFilePage_ShowPage", RoomPubMsgToIdUtil
										.getInstance().getToAll(), Packager.pageSendData(doc)
								, true, "", "");
					}
				}
			}
			// The page info goes to WhiteBoardManager on every turn, broadcast or not.
			WhiteBoardManager.getInstance().onWhiteBoardReceiveActionCommand(pcJson.toString(), initiative);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void closeNewPptVideo() {
		if (x5WebView != null) {
			x5WebView.onLoadJavascript("javascript:JsSocket.closeDynamicPptWebPlay()", null);
		}
	}

	/**
	 * The flag is sent to the page as notPlayAV.
	 */
	public void changePptOptions(boolean isAllowVideoInNative) {
		try {
			JSONObject jsonPcSoptions = new JSONObject();
			JSONObject jsonPcsoptionspar = new JSONObject();
			JSONObject jsonPptOptions = new JSONObject();
			jsonPcSoptions.put("action", "changePptOptions");
			jsonPptOptions.put("notPlayAV", isAllowVideoInNative);
			jsonPcsoptionspar.put("options", jsonPptOptions);
			jsonPcSoptions.put("data", jsonPcsoptionspar);
			if (x5WebView != null) {
				x5WebView.onLoadJavascript("javascript:JsSocket.nativeToIframe(" + jsonPcSoptions.toString() + ")", null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 隐藏或显示动态课件 webview
	 */
	public void hideWalkView(boolean hide) {
		// Only dynamic slides and HTML documents are affected; the image view is hidden in both
		// cases and the WebView uses INVISIBLE, which keeps its layout.
		if (x5WebView != null && imgCourse != null) {
			this.setHide = hide;
			ShareDoc doc = WhiteBoardManager.getInstance().getCurrentFileDoc();
			if (doc != null && (doc.isDynamicPPT() || doc.isH5Document())) {
				if (hide) {
					x5WebView.setVisibility(View.INVISIBLE);
					imgCourse.setVisibility(View.GONE);
				} else {
					imgCourse.setVisibility(View.GONE);
					x5WebView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * 通知课件跳转到指定页和步数
	 */
	public void interactiveJSSelectPage(int currentPage, int pptStep, boolean initiative) {
		// Does nothing until a document has been loaded.
		if (loadDoc != null) {
			JSONObject pageJson = new JSONObject();
			try {
				pageJson.put("fileId", loadDoc.getFileid());
				pageJson.put("currentPage", currentPage);
				pageJson.put("pptStep", pptStep);
				pageJson.put("initiative", initiative);
				// Dynamic slides get forceGoPage for page 1.
				if (loadDoc.isDynamicPPT() && currentPage == 1) {
					pageJson.put("forceGoPage", true);
				}
				// loadDoc is updated first so onCourseLoad's page and step comparison sees it in
				// sync with the page.
				loadDoc.setCurrentPage(currentPage);
				loadDoc.setPptstep(pptStep);
				x5WebView.onLoadJavascript("javascript:JsSocket.changePage(" + pageJson + ")", null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Only a role 2 user's own totalauthority change is handled, and it toggles native video in
	 * dynamic slides.
	 */
	private void onUserChanged(RoomUser roomUser, Map<String, Object> fromMap,
			String id, JSONObject properties) {
		if (TKRoomManager.getInstance().getMySelf().getRole() == 2
				&& roomUser.getPeerId().equals(
				TKRoomManager.getInstance().getMySelf().getPeerId())) {
			if (fromMap.containsKey("totalauthority")) {
				onUpdateConfig(Tools.isTure(fromMap.get("totalauthority")));
			}
		}
	}

	/**
	 * Tells the page one user left, using the same nesting as onSetUserList.
	 */
	private void onUserLeft(RoomUser roomUser, String id) {
		if (getActivity() != null && x5WebView != null) {
			try {
				initJsonObject();
				action.put("action", "onUserChange");
				data.put("type", "leave");
				JSONArray arrays = new JSONArray();
				JSONObject ele = new JSONObject();
				ele.put("id", roomUser.getUserId());
				ele.put("nickname", roomUser.getNickName());
				ele.put("role", roomUser.getRole());
				arrays.put(ele);
				data.put("users", arrays);
				JSONObject dataJ = new JSONObject();
				dataJ.put("data", data);
				action.put("data", dataJ);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			x5WebView.onLoadJavascript("javascript:JsSocket.nativeToIframe(" + action.toString() + ")", null);
		}
	}

	/**
	 * Tells the page one user joined, with the same nesting as onSetUserList.
	 */
	private void onUserJoined(RoomUser roomUser) {
		if (getActivity() != null && x5WebView != null) {
			try {
				initJsonObject();
				action.put("action", "onUserChange");
				data.put("type", "join");
				JSONArray arrays = new JSONArray();
				JSONObject ele = new JSONObject();
				ele.put("id", roomUser.getUserId());
				ele.put("nickname", roomUser.getNickName());
				ele.put("role", roomUser.getRole());
				arrays.put(ele);
				data.put("users", arrays);
				JSONObject dataJ = new JSONObject();
				dataJ.put("data", data);
				action.put("data", dataJ);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			x5WebView.onLoadJavascript("javascript:JsSocket.nativeToIframe(" + action.toString() + ")", null);
		}
	}

	/**
	 * Set by an allTurnPage publish and cleared by its delete; while true, page turning is not
	 * locked.
	 */
	private boolean allTurnPage = false;

	/**
	 * 是否禁止翻页
	 */
	private String getIsInhibitTurnPage() {
		// Checked in order: role 0, role 2 with totalauthority, the room's student-turn setting,
		// and allTurnPage each unlock; otherwise the lock follows the local class state.
		if (TKRoomManager.getInstance().getMySelf().getRole() == 0) {
			return "false";
		}
		if (TKRoomManager.getInstance().getMySelf().getRole() == 2
				&& Tools.isTure(TKRoomManager.getInstance().getMySelf()
				.getProperties().get("totalauthority"))) {
			return "false";
		}

		if (RoomControler.isStudentCanTurnPage()) {
			return "false";
		}
		if (allTurnPage) {
			return "false";
		}
		if (isClassBegin) {
			return "true";
		} else {
			return "false";
		}
	}

	/**
	 * 更新动态课件配置 isAllowVideoInNative
	 */
	private void onUpdateConfig(boolean video) {
		// Only dynamic slides get this config, as a flat object with isAllowVideoInNative.
		if (WhiteBoardManager.getInstance().getCurrentFileDoc().isDynamicPPT()) {
			if (getActivity() != null && x5WebView != null) {
				initJsonObject();
				try {
					action.put("isAllowVideoInNative", video);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				x5WebView.onLoadJavascript("javascript:JsSocket.updateConfig(" + action.toString() + ")", null);
			}
		}
	}

	public void onClientVideoPlayerStatusChange(String str) {
		if (WhiteBoardManager.getInstance().getCurrentFileDoc().isH5Document()
				|| WhiteBoardManager.getInstance().getCurrentFileDoc().isDynamicPPT()) {
			if (getActivity() != null && x5WebView != null) {
				initJsonObject();
				try {
					// File id "0" is sent when nothing is loaded; the action key is sent exactly
					// as the page expects it.
					data.put("fileId", loadDoc != null ? loadDoc.getFileid() : "0");
					data.put("url", JSWhitePadInterface.getInstance().getUrl());
					data.put("type", str);
					action.put("action", "clinetVideoPlayerStatusChange");
					action.put("data", data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				x5WebView.onLoadJavascript("javascript:JsSocket.nativeToIframe(" + action.toString() + ")", null);
			}
		}
	}

	/**
	 * Last restored history action sent to the page; changePage sends it again wrapped as
	 * H5DocumentAction and then empties it.
	 */
	String urlmsg = "";
	/**
	 * Action messages held while the document loads; flushed by changePage and dropped when a
	 * ShowPage message arrives.
	 */
	List<String> msgList = new ArrayList<>();
	/**
	 * Splits room messages into publish and delete handling by the first flag.
	 */
	private void onRemoteMsg(boolean pubMsg, String id, String name, long ts,
			Object data, boolean inList, String ID, String fromID,
			String toID, JSONObject extensionObj) {
		if (pubMsg) {
			onRemotePubMsg(id, name, ts, data, inList, ID, fromID, toID, extensionObj);
		} else {
			onRemoteDelMsg(id, name, ts, data, inList, ID, fromID, toID, extensionObj);
		}

	}

	private void onRemoteDelMsg(String id, String name, long ts, Object data,
			boolean inList, String ID, String fromID, String toID,
			JSONObject extensionObj) {
		switch (name) {
			case "ClassBegin":
				acceptDelClassBegin();
				break;
			case "allTurnPage":
				allTurnPage = false;
				refreshInhibitTurnPage();
				break;
			case "H5DocumentAction":
			case "NewPptTriggerActionClick":
				// Deletion of a document action is passed to the page with the whole extension
				// object.
				x5WebView.onLoadJavascript("javascript:JsSocket.delMsg(" + extensionObj.toString() + ")", null);
				break;
			default:
				break;
		}
	}

	/**
	 * Clears both the local flag and the bridge's copy.
	 */
	private void acceptDelClassBegin() {
		isClassBegin = false;
		JSWhitePadInterface.isClassBegin = false;
	}

	/**
	 * Copies of fileprop 4 actions received before the load finished; docLoadSuccess stores them
	 * once storing is allowed.
	 */
	List<String> testMsgList = new ArrayList<>();

	private void onRemotePubMsg(String id, String name, long ts, Object data,
			boolean inList, String ID, String fromID, String toID,
			JSONObject extensionObj) {
		String jsonStr = null;
		// Payloads arrive as a string or a map and are turned into a JSON string; any other type
		// leaves jsonStr null.
		if (data instanceof String) {
			jsonStr = (String) data;
		} else if (data instanceof Map) {
			jsonStr = new JSONObject((Map<?, ?>) data).toString();
		}
		switch (name) {
			case "DocumentChange":
				acceptDocumentChange(jsonStr);
				break;
			case "ClassBegin":
				acceptClassBegin(inList);
				break;
			case "ShowPage":
				acceptDocumentFilePageShowPage(jsonStr);
				// A new page makes queued actions for the old page obsolete, so they are dropped.
				msgList.clear();
				break;
			case "H5DocumentAction":
			case "NewPptTriggerActionClick":
				// For fileprop 4 documents the remote action is rebuilt in the shape pubMsg
				// receives and stored for replay; before load success it is also queued in
				// testMsgList.
				if (WhiteBoardManager.getInstance().getCurrentFileDoc().getFileprop() == 4) {
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("name", "H5DocumentAction");
						jsonObject.put("id", id);
						jsonObject.put("toID", toID);
						jsonObject.put("save", true);
						if (!TextUtils.isEmpty(jsonStr)) {
							jsonObject.put("data", new JSONObject(jsonStr));
						}
						if (!isLoadSuccess) {
							testMsgList.add(jsonObject.toString());
						}
						saveWhiteboardActionData(jsonObject.toString());
					} catch (JSONException e) {
						// Unlike the other handlers, a JSON error here is thrown on as an
						// unchecked exception.
						throw new RuntimeException(e);
					}
				}
				// History messages are marked isRestore and isMsgList; before the load finishes
				// they wait in msgList, otherwise they are sent and kept in urlmsg for the next
				// changePage.
				if (inList) {
					try {
						JSONObject dataJson = new JSONObject(data.toString());
						dataJson.put("isRestore", true);
						extensionObj.put("data", dataJson.toString());
						extensionObj.put("isMsgList", true);
						if (!isLoadSuccess) {
							msgList.add(extensionObj.toString());
							return;
						}
						urlmsg = dataJson.toString();
						x5WebView.onLoadJavascript("javascript:JsSocket.pubMsg(" + urlmsg + ")", null);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// Live actions also wait in msgList until the document has loaded.
					if (!isLoadSuccess) {
						msgList.add(extensionObj.toString());
						return;
					}
					x5WebView.onLoadJavascript("javascript:JsSocket.pubMsg(" + extensionObj.toString() + ")", null);
				}
				break;
			case "RemoteControl":
				doRemoteControl(jsonStr, fromID);
				break;
			case "allTurnPage":
				allTurnPage = true;
				refreshInhibitTurnPage();
				break;
			default:
				break;
		}
	}

	private void doRemoteControl(String data, String fromID) {
		try {
			JSONObject jso = new JSONObject(data);
			if (jso.has("action")) {
				String action = jso.optString("action");
				if (action != null) {
					// Answers only the requesting user with the current document server.
					if (action.equals("nowSomeoneCdnIp")) {
						JSONObject serverInfo = new JSONObject();
						serverInfo.put("serverKey",
								WBSession.DocServerAddr);

						JSONObject dataJson = new JSONObject();
						dataJson.put("action", "callCdnIp");
						dataJson.put("serverInfo", serverInfo);
						TKRoomManager.getInstance().pubMsg("RemoteControl",
								"RemoteControl", fromID, dataJson.toString(), true, null, null);
					} else if (action.equals("changeCdnIp")) {
						String CdnIp = jso.optString("key");
						// A new server is accepted only when isKnownDocServer recognises it; the
						// current document is then loaded again from it through the web or image
						// path.
						if (CdnIp != null && isKnownDocServer(CdnIp)) {
							docBaseUrl = CdnIp;
							WBSession.DocServerAddr = CdnIp;
							ShareDoc doc = WhiteBoardManager.getInstance().getCurrentFileDoc();
							if (doc.isDynamicPPT()
									|| doc.isH5Document()) {
								onWebLoad(doc, doc.isH5Document());
							} else {
								onImgLoad(doc);
							}
						}

					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True for the primary, the backup, the current base host or any host in the backup list; null
	 * or empty input is false.
	 */
	private boolean isKnownDocServer(String host) {
		if (TextUtils.isEmpty(host)) {
			return false;
		}
		if (host.equals(WBSession.DocServerAddr) || host.equals(WBSession.DocServerAddrBackup)
				|| host.equals(docBaseUrl)) {
			return true;
		}
		return WBSession.DocServerAddrBackupList != null
				&& WBSession.DocServerAddrBackupList.contains(host);
	}

	private void acceptDocumentChange(String jsonStr) {
		if (jsonStr != null) {
			ShareDoc document = new ShareDoc();
			try {
				JSONObject dataJson = new JSONObject(jsonStr);
				// get throws when isDel is missing, so such a change is skipped entirely by the
				// catch.
				boolean isDel = Tools.isTure(dataJson.get("isDel"));
				document = Packager.pageDoc(dataJson);
				// Before class, changing the file that is being shared as media stops that share
				// first.
				if (!isClassBegin && document.getFileid().equals(WhiteBoardManager.getInstance()
						.getCurrentMediaDoc().getFileid())) {
					TKRoomManager.getInstance().stopShareMedia();
				}
				WhiteBoardManager.getInstance().onRoomFileChange(document, isDel,
						false, isClassBegin);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void acceptDocumentFilePageShowPage(String jsonSre) {
	}

	/**
	 * Handles a ClassBegin message; inList is true when it comes from history rather than live.
	 */
	private void acceptClassBegin(boolean inList) {
		isClassBegin = true;
		JSWhitePadInterface.isClassBegin = true;
		// A live class start ends any video playing in a loaded dynamic slide.
		if (loadDoc != null && loadDoc.isDynamicPPT()) {
			if (!inList) {
				WhiteBoardConfig.getsInstance().onClientVideoPlayerStatusChange("end");
			}
		}
		if (TKRoomManager.getInstance().getMySelf().getRole() == 0) {
			onUpdateConfig(true);
		}
		if (TKRoomManager.getInstance().getMySelf().getRole() == 0) {
			// With a cached slide click, only a live start on a dynamic slide resets the page's
			// actions and goes on; every other case returns before the ShowPage broadcast below.
			if (WhiteBoardConfig.getsInstance().getCatchDocPptClickBean() != null) {
				if (!inList) {
					if (loadDoc.isDynamicPPT()) {
						x5WebView.onLoadJavascript("javascript:JsSocket.resetAction()", null);
					} else {
						return;
					}
				} else {
					return;
				}
			}
			// When class is not started automatically, a live start makes role 0 with draw rights
			// rebroadcast the current page to the exauditor target.
			if (!RoomControler.isAutoClassBegin() && !inList) {
				currentFile = WhiteBoardManager.getInstance().getCurrentFileDoc();
				if (currentFile != null && TKRoomManager.getInstance().getMySelf().isCanDraw()) {
					JSONObject jsonSend = Packager.pageSendData(currentFile);
					TKRoomManager.getInstance().pubMsg("ShowPage",
							"DocumentFilePage_ShowPage", RoomPubMsgToIdUtil
									.getInstance().getToExauditor(), jsonSend.toString(), true, null, null);
				}
			}
		}

	}

	private ShareDoc currentFile;
	/**
	 * App callback for H5 document actions; set directly or taken from WhiteBoardConfig in
	 * onPageFinished.
	 */
	private TKH5DocumentManage.OnH5DocumentListener listener;
	private AudioManager audioManager;

	/**
	 * Destroys the WebView, drops posts still pending on the handler, such as queued docLoadFail
	 * calls, and resets the retry count.
	 */
	@Override
	public void onDestroy() {
		if (x5WebView != null) {
			x5WebView.destroy();
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		reload = 0;
		super.onDestroy();
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// Registers as SharePadMgr's view and image listener and observes the room events listed;
		// onDetach removes the observers.
		SharePadMgr.getInstance().setShowWbFragmentViewListener(this);
		SharePadMgr.getInstance().setLoadImageCourseListener(this);
		TKLog.uploadLog("[WB_FLOW]:onAttach");
		NotificationCenter center = NotificationCenter.getInstance();
		center.addObserver(this, 103); // 接收信息
		center.addObserver(this, 105);// 用户加入
		center.addObserver(this, 1);// 首次成功加入完成
		center.addObserver(this, 106);// 用户离开
		center.addObserver(this, 107);// 用户属性变更
	}

	@Override
	public void didReceivedNotification(final int event, final Object... args) {
		// Events are ignored until the page script is ready; WBSession keeps earlier ones for
		// onPageFinished to replay.
		if (args == null || !JSWhitePadInterface.getInstance().isPageFinished) {
			return;
		}
		// Notifications may come from other threads, so handling moves to the UI thread; args are
		// read by position and cast to the types each event carries.
		getActivity().runOnUiThread(() -> {
			switch (event) {
				case 1:
					// Event 1 loads the current dynamic slide or HTML document into the page.
					ShareDoc doc = WhiteBoardManager.getInstance().getCurrentFileDoc();
					if (doc.isDynamicPPT() || doc.isH5Document()) {
						onWebLoad(doc, doc.isH5Document());
					}

					break;
				case 103:
					onRemoteMsg((Boolean) args[0], (String) args[1],
							(String) args[2], (Long) args[3], args[4], (Boolean) args[5],
							(String) args[6], (String) args[7], (String) args[8], (JSONObject) args[9]);
					break;
				case 105:
					onUserJoined((RoomUser) args[0]);
					break;
				case 106:
					onUserLeft((RoomUser) args[0], (String) args[1]);
					break;
				case 107:
					onUserChanged((RoomUser) args[0], (Map<String, Object>) args[1],
							(String) args[2], (JSONObject) args[3]);
					break;
			}
		});
	}

	/**
	 * 显示WhiteBoardFragment webview view
	 */
	@Override
	public void onShow(ShowPageBean PageInfo) {
		// Shows the WebView unless hideWalkView asked for it to stay hidden.
		if (getActivity() != null && x5WebView != null) {
			if (!setHide){
				imgCourse.setVisibility(View.GONE);
				x5WebView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 隐藏WhiteBoardFragment webview view
	 */
	@Override
	public void onHide() {
		if (getActivity() != null && x5WebView != null) {
			// Shows the image layer and hides the WebView while keeping its layout.
			if (imgCourse.getVisibility() != View.VISIBLE) {
				imgCourse.setVisibility(View.VISIBLE);
			}
			x5WebView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 把自定义画笔画在 WhiteBoardFragment 上面
	 */
	@Override
	public void onShowWhiteBoard() {
		// Hides both layers so the custom pen drawing is the only content shown.
		if (getActivity() != null && x5WebView != null) {
			if (imgCourse != null && x5WebView != null) {
				imgCourse.setVisibility(View.INVISIBLE);
				x5WebView.setVisibility(View.INVISIBLE);
			}

		}
	}

	/**
	 * Returns null once the fragment is detached or before the view is created.
	 */
	public WebView getWebView() {
		if (getActivity() != null && x5WebView != null) {
			return x5WebView;
		} else {
			return null;
		}
	}

	/**
	 * Forwards a touch event to the WebView on the UI thread; the same event object is used after
	 * posting.
	 */
	public void scrollXWalkView(MotionEvent event) {
		if (getActivity() == null) {
			return;
		}
		final MotionEvent mev = event;
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (x5WebView != null) {
					x5WebView.onTouchEvent(mev);
				}
			}
		});
	}

	/**
	 * Set when a web document arrives before the page is ready; cleared by onCourseLoad once
	 * loaded or when an image document is chosen.
	 */
	private ShareDoc catchDoc; // 等待插入的课件

	/**
	 * Decides how to show the current document: a missing file sets loadDoc and clears the page; a
	 * web document gets a full load when the file differs or a page jump when only page or step
	 * differ, or is parked until the page is ready; an image document loads again when the file or
	 * page differs.
	 */
	@Override
	public void onCourseLoad(boolean forece) {
		if (getActivity() == null) {
			return;
		}
		ShareDoc doc = WhiteBoardManager.getInstance().getCurrentFileDoc();
		if (doc != null) {
			if (doc.isNotExists()) {
				loadDoc = doc;
				if (x5WebView != null) {
					x5WebView.onLoadJavascript("javascript:JsSocket.loadCourseware()", null);
				}
			} else {
				if (doc.isDynamicPPT()
						|| doc.isH5Document()) {
					if (imgCourse != null && imgCourse.getVisibility() != View.GONE) {
						imgCourse.setVisibility(View.GONE);
					}
					if (JSWhitePadInterface.getInstance().isPageFinished) {
						catchDoc = null;
						if (loadDoc == null || loadDoc.getFileid() == null ||
								!loadDoc.getFileid().equals(doc.getFileid())) {
							onWebLoad(doc, doc.isH5Document());
						} else {
							if (loadDoc.getCurrentPage() != WhiteBoardManager.getInstance()
									.getCurrentFileDoc().getCurrentPage() ||
									loadDoc.getPptstep() != doc.getPptstep()) {
								interactiveJSSelectPage(doc.getCurrentPage(), doc.getPptstep(), false);
							}
						}
					} else {
						catchDoc = doc;

					}
				} else {
					catchDoc = null;
					if (loadDoc == null || loadDoc.getFileid() == null ||
							!loadDoc.getFileid().equals(doc.getFileid())
							|| loadDoc.getCurrentPage() != doc
							.getCurrentPage()
					) {
						onImgLoad(doc);
					}
				}
			}
		}
	}

	/**
	 * False from the start of onWebLoad until docLoadSuccess; decides whether actions are sent or
	 * queued.
	 */
	private boolean  isLoadSuccess = false;
	/**
	 * Last seen role 0 user id, kept between loads so it is still sent when the teacher is not in
	 * the room.
	 */
	private String teacherId;

	/**
	 * 刷新白板组件
	 */
	private void onWebLoad(ShareDoc docProperty, boolean isDocument) {
		isLoadSuccess = false;
		// HTML documents get a fixed scale command before loading.
		if (isDocument) {
			JSONObject actionJson1 = new JSONObject();
			try {
				actionJson1.put("scale", 2);
				actionJson1.put("irregular", 2);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			WhiteBoardManager.getInstance().onWhiteBoardReceiveActionCommand(actionJson1.toString(),
					false);
		}

		JSONObject jsonPc = new JSONObject();
		JSONObject pcSoptionspar = new JSONObject();

		try {
			String url;
			if (docProperty.getSwfpath().startsWith("http://") ||
					docProperty.getSwfpath().startsWith("https:")) {
				if (Constant.IS_CUSTOMZIED) {
					Uri uri = Uri.parse(docProperty.getSwfpath());
					String hostName = uri.getHost();
					if (hostName.contains("talk-cloud")) {
						url = docProperty.getSwfpath().replace(hostName, docBaseUrl) +
								(docProperty.isDynamicPPT() ? "/newppt.html" : "");
					} else {
						// 其它域名的绝对路径
						url = docProperty.getSwfpath() +
								(docProperty.isDynamicPPT() ? "/newppt.html" : "");
					}
				} else {
					url = docProperty.getSwfpath() +
							(docProperty.isDynamicPPT() ? "/newppt.html" : "");
				}
			} else {
				url = "https://" + docBaseUrl + docProperty.getSwfpath() +
						(docProperty.isDynamicPPT() ? "/newppt.html" : "");
			}
			// Setup 2 with a base URL loads that URL instead and tells the page to play media from
			// docBaseUrl over https on port 443.
			if (docProperty.getFilesetup() == 2) {
				if (!TextUtils.isEmpty(docProperty.getBaseurl())) {
					url = docProperty.getBaseurl();
					pcSoptionspar.put("playProtocol", "https");
					pcSoptionspar.put("playHostname", docBaseUrl);
					pcSoptionspar.put("playPort", "443");
					jsonPc.put("swfpath", docProperty.getSwfpath());
				}
			}
			jsonPc.put("url", url);
			jsonPc.put("fileId", docProperty.getFileid());
			jsonPc.put("wbId", "default");
			jsonPc.put("fileType", docProperty.isDynamicPPT() ? "dynamicPPT" :
					"h5Document");
			jsonPc.put("role", TKRoomManager.getInstance().getMySelf().getRole());

			jsonPc.put("userId", TKRoomManager.getInstance().getMySelf().getPeerId());
			jsonPc.put("userName", TKRoomManager.getInstance().getMySelf().getNickName());
			if (TKRoomManager.getInstance().getRoomEntity() != null) {
				jsonPc.put("serial", TKRoomManager.getInstance().getRoomEntity().getRoomId());
			}
			jsonPc.put("playback", isPlayBack);
			jsonPc.put("isAllowVideoInNative", false);
			jsonPc.put("dynamicPptDebug", false);
			
			if (WBSession.getInstance().h5docpar != null && !WBSession
					.getInstance().h5docpar.isEmpty()) {
				pcSoptionspar.put("h5docpar",WBSession.getInstance().h5docpar);
			}

			// The last role 0 user found in the user map is the one sent.
			for (String key : TKRoomManager.getInstance().getUsers().keySet()) {
				if (TKRoomManager.getInstance().getUsers().get(key)
						.getRole() == 0) {
					teacherId = key;
					pcSoptionspar.put("teacherId",key);
				}
			}
			if (!pcSoptionspar.has("teacherId")) {
				pcSoptionspar.put("teacherId", teacherId);
			}
			// 根据上传时间判断课件使用新旧定位方式
			if (!TextUtils.isEmpty(docProperty.getUploadtime()) &&
					Integer.parseInt(docProperty.getUploadtime()) > 1748941800) {
				JSWhitePadInterface.getInstance().setPosition(true);
			} else {
				JSWhitePadInterface.getInstance().setPosition(false);
			}

			jsonPc.put("extraParams", pcSoptionspar);
			jsonPc.put("pageLoadingText",
					getActivity().getResources().getString(R
							.string.wk_tk_course_error));
			jsonPc.put("pptPageTimeout",COURSE_TIME_OUT);
			// Added after extraParams is put into jsonPc; org.json stores the object itself, so
			// these keys still appear in the sent config.
			if (WhiteBoardManager.getInstance().getCurrentFileDoc().getFileprop() == 4) {
				pcSoptionspar.put("lang",
						getString(R.string.test_courseware_target_language));
				pcSoptionspar.put("from",
						"talk_classroom");
				pcSoptionspar.put("token", WhiteBoardManager.getInstance().getTestCoursewareToken());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The spinner is hidden again by docLoadSuccess or docLoadFail.
		if (docProperty != null && !docProperty.isDynamicPPT()) {//动态PPT自己展示
			// 控制课件默认显示状态
			docLoading.setVisibility(View.VISIBLE);
		}
		// loadDoc is set before the load call so a failure report can be matched by file id.
		loadDoc = Packager.pageDoc(Packager.pageSendData(docProperty));
		x5WebView.onLoadJavascript("javascript:JsSocket.loadCourseware(" + jsonPc.toString() + ")", null);
	}

	private void onImgLoad(final ShareDoc doc) {
		// Nothing loads for an empty path.
		if (TextUtils.isEmpty(doc.getSwfpath())) {
			return;
		}
		if (x5WebView != null) {
			// Clears any courseware in the page before the image page is shown.
			x5WebView.onLoadJavascript("javascript:JsSocket.loadCourseware()", null);
		}
		String url;
		String pageUrl = ".jpg";
		// Splits off an extension only when the last dot comes after the last slash. Page 3 of
		// "/d/file.png" gives "/d/file-3.png"; "/d/file" and "/d.x/file" give "/d/file-3.jpg" and
		// "/d.x/file-3.jpg".
		int dot = doc.getSwfpath().lastIndexOf('.');
		String[] swfs = dot > doc.getSwfpath().lastIndexOf('/') ?
				new String[]{doc.getSwfpath().substring(0, dot), doc.getSwfpath().substring(dot + 1)} :
				new String[]{doc.getSwfpath()};
		if (swfs != null) {
			if(swfs.length>=2) {
				pageUrl = swfs[0] + "-" + doc.getCurrentPage() + "." + swfs[1];
			}else{
				pageUrl = swfs[0] + "-" + doc.getCurrentPage() + ".jpg";
			}
		}
		// Absolute page URLs are used as they are; others are put under https and docBaseUrl.
		if (pageUrl.startsWith("http://") || pageUrl.startsWith("https://")) {
			url = pageUrl;
		} else {
			url = "https://" + docBaseUrl + pageUrl;
		}
		loadDoc = Packager.pageDoc(Packager.pageSendData(doc));
		TKLog.uploadLog("[WB_FLOW]:CourseLoadImgurl:" + url);
		final String fileaddress = url;
		(Glide.with(this)
				.load(url)
				.skipMemoryCache(true))
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.override(relWbContainerWid, relWbContainerHid)
				.error(Glide.with(this).load(url))
				.addListener(new RequestListener<Drawable>() {
					@Override
					public boolean onLoadFailed(GlideException e,
							Object model, Target<Drawable> target,
							boolean isFirstResource) {
						// A failed image clears loadDoc and arms the retry; SSL peer errors ask
						// the user first, other errors post docLoadFail at once.
						TKLog.uploadLog("[WB_FLOW]:CourseLoadFailed url:"+fileaddress+"-msg:"+(e != null ? e.getMessage() : null));
						isReload = true;
						loadDoc = null;
						if (handler == null) {
							handler = new Handler();
						}
						if (e != null && e.getMessage() != null && e.getMessage().contains("SSLPeerUnverifiedException")){// SSL 加载失败提示
							boolean isLastBackupUrl = (WBSession.DocServerAddrBackupList != null) && (WBSession.DocServerAddrBackupList.size() > 0) ?
									reload - 2 == (WBSession.DocServerAddrBackupList.size() - 1) : reload == 1;
							boolean ishowfirst = isLastBackupUrl;
							new AlertDialog.Builder(getContext())
									.setTitle(getString(R.string.ssl_error))
									.setMessage(getResources().getString(ishowfirst ? R.string.ssl_fail : R.string.tkedu_sslfail1))
									.setPositiveButton(getResources().getString(R.string.ssl_continue), (dialog, which) -> {
										dialog.dismiss();
										handler.post(()->{
											docLoadFail(fileaddress);
										});
									})
									.setOnKeyListener((dialog, keyCode, event) -> {
										if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
											dialog.dismiss();
											handler.post(()->{
												docLoadFail(fileaddress);
											});
											return true;
										}
										return false;
									})
									.create()
									.show();
						}else {
							// 其它错误类型，继续重试
							handler.post(()->{
								docLoadFail(fileaddress);
							});
						}
						// Returning false lets Glide go on to its own error handling.
						return false;
					}

					@Override
					public boolean onResourceReady(Drawable drawable,
							Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
						TKLog.uploadLog("[WB_FLOW]:onResourceReady url:"+fileaddress+" isFirst:"+isFirstResource);
						// A loaded image ends the retry cycle.
						reload = 0;
						isReload = false;
						// Fitting is skipped if the current document has changed to a web or
						// missing document while the image was loading.
						if (!WhiteBoardManager.getInstance().getCurrentFileDoc()
								.isNotExists() && !WhiteBoardManager
								.getInstance().getCurrentFileDoc()
								.isH5Document() &&!WhiteBoardManager
								.getInstance()
								.getCurrentFileDoc().isDynamicPPT()) { // 按图片比例适配尺寸
							int pWidth = ((android.widget.RelativeLayout) imgCourse.getParent()).getWidth();
							int pHeight = ((android.widget.RelativeLayout) imgCourse.getParent()).getHeight();
							int dWidth = drawable.getIntrinsicWidth();
							int dHeight = drawable.getIntrinsicHeight();
							// Example: a 1600x900 image in a 1000x600 parent gives ratio about
							// 1.78; 600*1.78=1067>=1000, so 562 high and 999 wide. The ratio is
							// also sent as the irregular scale.
							ratio = dWidth * 1.0 / dHeight;
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgCourse.getLayoutParams();
							params.height = pHeight * ratio < pWidth ? pHeight : (int)(pWidth / ratio);
							params.width = (int)(params.height * ratio);
							WhiteBroadActionBean actionBean = new WhiteBroadActionBean();
							actionBean.setScale(2);
							actionBean.setIrregular(ratio);
							WhiteBoardManager.getInstance().onWhiteBoardReceiveActionCommand(actionBean.toString(), false);
						}
						return false;
					}
				})
				.into(imgCourse);
	}

	/**
	 * Synchronized because failures arrive from both the page bridge and Glide callbacks.
	 */
	synchronized public void onErrorReLoadCourse() {
		if (!isReload) {
			return;
		}
		// Trace with a backup list of 2 (limit 4): attempt 1 moves from the primary to the backup,
		// attempt 2 uses list[0], attempt 3 uses list[1], attempt 4 resets reload to 0 and stops.
		// With no list (limit 2) only attempt 1 retries, on the backup.
		reload++;
		TKLog.uploadLog("[WB_FLOW]:onErrorReLoadCourse:" + reload);
		if (reload < reloadCount + (WBSession.DocServerAddrBackupList != null ?
				WBSession.DocServerAddrBackupList.size() : 0)) {
			// The primary is matched with contains on the current base, not equality.
			if (docBaseUrl.contains(WBSession.DocServerAddr)) {
				docBaseUrl = WBSession.DocServerAddrBackup;
			} else if (WBSession.DocServerAddrBackupList != null) {
				if (WBSession.DocServerAddrBackupList.size() > (reload - reloadCount) &&
						(reload - reloadCount) >= 0) {
					docBaseUrl = WBSession.DocServerAddrBackupList.get(reload - reloadCount);
				} else {
					docBaseUrl = WBSession.DocServerAddr;
				}
			}

			// Posted so the retry runs on the UI thread after the failing callback has returned.
			x5WebView.post(
					new Runnable() {
						@Override
						public void run() {
							onCourseLoad(true);
						}
					}
			);
		} else {
			reload = 0;
		}
	}

	/**
	 * Only the height is applied; errors such as layout params of another type are swallowed.
	 */
	public void transmitWindowSize(int width, int height) {
		try {
			if (x5WebView != null) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) x5WebView.getLayoutParams();
				params.height = height;
				x5WebView.setLayoutParams(params);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Sends a custom message to the page using the param's method field as the action and the
	 * whole param as data, on the UI thread.
	 */
	public void setH5DocumentCustomMessage(String param) {
		try {
			JSONObject json = new JSONObject();
			JSONObject data = new JSONObject(param);
			json.put("action",data.optString("method"));
			json.put("data",data);
			if (getActivity() != null) {
				getActivity().runOnUiThread(() -> {
					if (x5WebView != null) {
						x5WebView.onLoadJavascript("javascript:JsSocket.nativeToIframe(" + json + ")", null);
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A listener set here is kept by onPageFinished instead of the one from WhiteBoardConfig.
	 */
	public void setH5DocumentCustomMessageCallback(
			TKH5DocumentManage.OnH5DocumentListener l) {
		this.listener = l;
	}
}
