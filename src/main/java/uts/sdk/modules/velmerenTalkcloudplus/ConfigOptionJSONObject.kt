/*
 * JSON-object form of ConfigOption for JS callers, copied field by field in setConfigByJs.
 */
package uts.sdk.modules.velmerenTalkcloudplus

import io.dcloud.uts.UTSJSONObject

@Suppress("INAPPLICABLE_JVM_NAME")
open class ConfigOptionJSONObject: UTSJSONObject() {

	@get:JvmName("getDeviceTesting")
	@set:JvmName("setDeviceTesting")
	var deviceTesting: Boolean? = null
}
