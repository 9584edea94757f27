/*
 * Bridges uni-app calls to one shared VelmerenPlusPlugin for joining live rooms and playbacks. The
 * parameter-based entries copy every string-valued option into a map, store any supplied callbacks
 * on the plugin, then call joinRoom or joinPlaybackRoom. The URL and path entries pass straight
 * through, and setConfig turns the deviceTesting flag into a skip setting. The ByJs functions
 * rebuild typed options from JSON objects so both calling styles share one path.
 */
package uts.sdk.modules.velmerenTalkcloudplus

import com.zalnotra.tools.FunctionSetManage
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.resolveUTSKeyIterator

/**
 * One instance serves all calls, so callbacks stored on it stay until a later join replaces them.
 */
val TKplusPlugin: VelmerenPlusPlugin = VelmerenPlusPlugin()

//进入普通直播间
val joinRoomWithParams = {options: JoinRoomOptions -> 
	
	var params = Map<String, Any>()
	for(key in resolveUTSKeyIterator(options)){
		// Only string values reach params; callbacks and any non-string field are left out.
		if(UTSAndroid.`typeof`(options[key]) == "string"){
			params[key] = options[key] as String
		}
	}
	
	//登录成功回调
	if(options.onComplete != null){
		// A callback is replaced only when supplied; an omitted one keeps whatever an earlier join
		// stored.
		TKplusPlugin._onComplete = options.onComplete!!
	}
	//登录失败回调
	if(options.onFailed != null){
		TKplusPlugin._onFailed = options.onFailed!!
	}
	//房间状态改变
	if(options.onRoomState != null){
		TKplusPlugin._onRoomState = options.onRoomState!!
	}
	//离开房间
	if(options.onLeaveRoom != null){
		TKplusPlugin._onLeaveRoom = options.onLeaveRoom!!
	}
	//被踢出房间
	if(options.onKickOut != null){
		TKplusPlugin._onKickOut = options.onKickOut!!
	}
	//房间销毁
	if(options.onRoomDestroy != null){
		TKplusPlugin._onRoomDestroy = options.onRoomDestroy!!
	}
	//摄像头无法使用
	if(options.onOpenCameraError != null){
		TKplusPlugin._onOpenCameraError = options.onOpenCameraError!!
	}
	TKplusPlugin.joinRoom(params)
	
}

//进入回放
val joinRoomWithPlaybackParams = {options: JoinRoomPlaybackOptions -> 
	var params = Map<String, Any>()
	for(key in resolveUTSKeyIterator(options)){
		// Same string-only filtering as the live-room join.
		if(UTSAndroid.`typeof`(options[key]) == "string"){
			params[key] = options[key] as String
		}
	}
	
	//登录成功回调
	if(options.onComplete != null){
		// Playback sets only the complete and failed callbacks; room callbacks from an earlier
		// live join stay on the plugin.
		TKplusPlugin._onComplete = options.onComplete!!
	}
	//登录失败回调
	if(options.onFailed != null){
		TKplusPlugin._onFailed = options.onFailed!!
	}
	TKplusPlugin.joinPlaybackRoom(params)
}

//进入普通直播间
val joinRoomWithUrl = {url: String -> 
	TKplusPlugin.joinRoomWithUrl(url)
}

//进入回放
val joinRoomWithPlaybackPath = {url: String -> 
	TKplusPlugin.joinRoomWithPlaybackPath(url)
}


val setConfig = {option: ConfigOption -> 
	if(option.deviceTesting != null){
		// The flag is inverted: deviceTesting false sets skip to true, and true sets skip to
		// false.
		var skipVAlue = !option.deviceTesting!!
		//Android独有的方法
		FunctionSetManage.getInstance().setIsSkipDeviceTesting(UTSAndroid.getUniActivity()?.applicationContext ,skipVAlue)
	}
}

/**
 * Passes non-null wrappers for all seven callbacks, so each join from JS replaces every callback
 * on the shared plugin; a wrapper whose JS callback is null does nothing.
 */
fun joinRoomWithParamsByJs(options: JoinRoomOptionsJSONObject){
	joinRoomWithParams(JoinRoomOptions(
		serial = options.serial,
		nickname = options.nickname,
		userrole = options.userrole,
		password = options.password,
		userid = options.userid,
		onComplete = {
			if (options.onComplete != null) {
				options.onComplete!!();
			}
		},
		onFailed = {code, msg-> 
			if (options.onFailed != null) {
				options.onFailed!!(code,msg);
			}
		},
		onRoomState = {roomState: String-> 
			if (options.onRoomState != null) {
				options.onRoomState!!(roomState);
			}
		},
		onLeaveRoom = {
			if (options.onLeaveRoom != null) {
				options.onLeaveRoom!!();
			}
		},
		onKickOut = {reason: String-> 
			if (options.onKickOut != null) {
				options.onKickOut!!(reason);
			}
		},
		onRoomDestroy = {
			if (options.onRoomDestroy != null) {
				options.onRoomDestroy!!();
			}
		},
		onOpenCameraError = {
			if (options.onOpenCameraError != null) {
				options.onOpenCameraError!!();
			}
		}
		
	));
}

/**
 * Wraps only the two playback callbacks; the string fields are copied as given.
 */
fun joinRoomWithPlaybackParamsByJs(options: JoinRoomPlaybackOptionsJSONObject){
	joinRoomWithPlaybackParams(JoinRoomPlaybackOptions(
		onComplete = {
			if (options.onComplete != null) {
				options.onComplete!!();
			}
		},
		onFailed = {code, msg-> 
			if (options.onFailed != null) {
				options.onFailed!!(code,msg);
			}
		},
		serial = options.serial,
		recordtitle = options.recordtitle,
		nickname = options.nickname,
		userrole = options.userrole,
		userid = options.userid
	));
}

fun joinRoomWithUrlByJs(url: String){
	joinRoomWithUrl(url);
}

fun joinRoomWithPlaybackPathByJs(url: String){
	joinRoomWithPlaybackPath(url);
}

/**
 * A null deviceTesting reaches setConfig as null, which then changes nothing.
 */
fun setConfigByJs(options: ConfigOptionJSONObject){
	setConfig(ConfigOption(
		deviceTesting = options.deviceTesting
	));
}
