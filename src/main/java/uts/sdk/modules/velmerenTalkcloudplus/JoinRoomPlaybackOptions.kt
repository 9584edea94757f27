/*
 * Holds the options for joining a playback room. Only serial and recordtitle are marked
 * @JsonNotNull. The user fields and both callbacks default to null.
 */
package uts.sdk.modules.velmerenTalkcloudplus

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class JoinRoomPlaybackOptions (

	// 基本必传
    // 房间号
    @JsonNotNull
    open var serial:String,
    @JsonNotNull
    open var recordtitle:String,

    open var nickname:String?=null, // 用户昵称
    open var userrole:String?=null, // 用户角色
    open var userid:String?=null, // 用户ID
	open var onComplete:(()->Unit)?=null, // 加入房间成功
	open var onFailed:((code:String,msg:String)->Unit)?=null, // 加入房间失败

) : UTSObject() {}
