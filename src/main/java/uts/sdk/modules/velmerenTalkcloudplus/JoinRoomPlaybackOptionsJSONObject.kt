/*
 * Mirrors JoinRoomPlaybackOptions as a UTSJSONObject with UTSCallback handlers. Reading
 * recordtitle or serial before it is set throws, since both are lateinit.
 */
package uts.sdk.modules.velmerenTalkcloudplus

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class JoinRoomPlaybackOptionsJSONObject : UTSJSONObject() {
    open var nickname: String? = null
    open var onComplete: UTSCallback? = null
    open var onFailed: UTSCallback? = null
    open lateinit var recordtitle: String
    open lateinit var serial: String
    open var userid: String? = null
    open var userrole: String? = null
}
