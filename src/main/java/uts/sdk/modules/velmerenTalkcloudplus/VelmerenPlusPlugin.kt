/*
 * Connects RoomClient's join and in-room events to caller-set Kotlin handlers. Construction hides
 * the permission dialog and registers the instance as RoomClient's join callback and its notify
 * listener. The join methods pass the uni activity and the options or URL to RoomClient. Each
 * resulting event calls its handler only if it is set, and room destruction clears all the
 * handlers.
 */
package uts.sdk.modules.velmerenTalkcloudplus

import com.zalnotra.interfaces.JoinmeetingCallBack
import com.zalnotra.interfaces.MeetingNotify
import com.zalnotra.room.RoomClient
import com.zalnotra.tools.FunctionSetManage

import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid

open class VelmerenPlusPlugin : JoinmeetingCallBack, MeetingNotify {
    open var _onComplete:(()->Unit)? = null
    open var _onFailed:((code:String,msg:String)->Unit)?=null
    open var _onRoomState:((status:String)-> Unit)? = null
    open var _onLeaveRoom:(()->Unit)?=null
    open var _onOpenCameraError:(()->Unit)?=null
    open var _onKickOut:((msg:String)->Unit)?=null
    open var _onRoomDestroy:(()->Unit)? = null
    /**
     * Nulls every handler, so later events do nothing.
     */
    fun _destroy(){
        this._onComplete = null
        this._onFailed = null
        this._onRoomState = null
        this._onLeaveRoom = null
        this._onOpenCameraError = null
        this._onKickOut = null
        this._onRoomDestroy = null
    }
	/**
	 * Handlers are read when an event fires, so they can be assigned after construction.
	 */
	init {
        FunctionSetManage.getInstance().setHidePermissionDialog(true);
        // 加入房间的回调
        RoomClient.getInstance().setCallBack(this);
        // 房间回调
        RoomClient.getInstance().setNotify(this);
    }

    // 成功进入房间
    override fun joinRoomComplete() {
        this._onComplete?.invoke()
    }

    // 进入房间失败时回调
    override fun callBack(code:Int) {
        // Passes the failure on to onEnterRoomFailed with the fixed description "callBack", so
        // code 3 reaches _onFailed as ("3", "callBack").
        this.onEnterRoomFailed(code, "callBack");
    }

    // 被踢出房间
    override fun onKickOut(res:Int,fromID:String) {
        this._onKickOut?.invoke(res.toString())
    }

    override fun onClassBegin() {
        // Status "1" means formal class, and onClassDismiss sends "0".
        this._onRoomState?.invoke("1")
    }

    override fun onClassDismiss() {
        this._onRoomState?.invoke("0")
    }

    // 本人离开房间
    override fun onLeftRoomComplete() {
        this._onLeaveRoom?.invoke()
    }


    // 房间被销毁
    override fun onRoomDestroy() {
        this._onRoomDestroy?.invoke()
        // Handlers are cleared after the call, so the destroy handler still runs once.
        this._destroy()
    }

    // 进入房间失败
     override fun onEnterRoomFailed(result:Int,desc:String?) {
        // A null description becomes an empty string.
        this._onFailed?.invoke(result.toString(), desc ?: "")
    }

    // 打开摄像头发生故障
    override fun onCameraDidOpenError() {
        this._onOpenCameraError?.invoke()
    }

    // 无用方法必须实现
    override fun onWarning(code:Int){}
    override fun onOpenEyeProtection(isOpen: Boolean) {}

    open fun joinRoom(map: Map<String,Any>) {
        // The cast succeeds only if the map implements MutableMap at runtime.
        RoomClient.getInstance().joinRoom(UTSAndroid.getUniActivity(), map as MutableMap<Any?, Any?>);
    }

    open fun joinPlaybackRoom(map: Map<String,Any>) {
        RoomClient.getInstance().joinPlayBackRoom(UTSAndroid.getUniActivity(), map as MutableMap<Any?, Any?>);
    }

    open fun joinRoomWithUrl(url: String) {
        RoomClient.getInstance().joinRoom(UTSAndroid.getUniActivity(), url);
    }

        // 加入录制课件播放房间
    open fun joinRoomWithPlaybackPath(url: String) {
        RoomClient.getInstance().joinRoomWithMediaUrl(UTSAndroid.getUniActivity(), url)
    }

}
