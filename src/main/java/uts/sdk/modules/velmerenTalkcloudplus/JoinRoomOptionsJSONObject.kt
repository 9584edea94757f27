/*
 * Declares the same join-room keys as JoinRoomOptions as a UTSJSONObject, with each callback held
 * as an untyped UTSCallback.
 */
package uts.sdk.modules.velmerenTalkcloudplus

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class JoinRoomOptionsJSONObject : UTSJSONObject() {
    /**
     * Required keys are lateinit, so reading one before it is set throws.
     */
    open lateinit var nickname: String
    open var onComplete: UTSCallback? = null
    open var onFailed: UTSCallback? = null
    open var onKickOut: UTSCallback? = null
    open var onLeaveRoom: UTSCallback? = null
    open var onOpenCameraError: UTSCallback? = null
    open var onRoomDestroy: UTSCallback? = null
    open var onRoomState: UTSCallback? = null
    open var password: String? = null
    open lateinit var serial: String
    open var userid: String? = null
    open lateinit var userrole: String
}
