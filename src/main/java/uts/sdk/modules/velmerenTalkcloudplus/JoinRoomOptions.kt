package uts.sdk.modules.velmerenTalkcloudplus

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class JoinRoomOptions (

	// 基本必传
    // 房间号
    @JsonNotNull
    open var serial:String,
    // 用户昵称
    @JsonNotNull
    open var nickname:String,
    // 用户角色
    @JsonNotNull
    open var userrole:String,

    open var password:String?=null,
    // 用户ID
    open var userid:String?=null,
    // 加入房间成功
	open var onComplete:(()->Unit)?=null,
    // 加入房间失败
    /*
        code: String 错误码
        msg: String 错误提示文字
     */
	open var onFailed:((code:String,msg:String)->Unit)?=null,

    /*
        status: String 房间状态
        '0' 非正式上课
        '1' 正式上课
     */
	open var onRoomState:((status:String)->Unit)?=null,

    // 本人离开房间
	open var onLeaveRoom:(()->Unit)?=null,

    // 被踢出房间
	open var onKickOut:((msg:String)->Unit)?=null,

    // 房间被销毁
    open var onRoomDestroy:(()->Unit)?=null, 

    // 打开摄像头发生故障
    open var onOpenCameraError:(()->Unit)?=null,

) : UTSObject() {}
