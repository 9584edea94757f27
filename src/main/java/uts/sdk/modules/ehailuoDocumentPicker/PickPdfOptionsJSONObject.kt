/*
 * JSON-object form of the picker options for JS callers; pickPdfByJs wraps these callbacks, and
 * JvmName fixes the generated accessor names.
 */
package uts.sdk.modules.ehailuoDocumentPicker

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

@Suppress("INAPPLICABLE_JVM_NAME")
open class PickPdfOptionsJSONObject: UTSJSONObject() {

	@get:JvmName("getSuccess")
	@set:JvmName("setSuccess")
	var success: UTSCallback? = null

	@get:JvmName("getFail")
	@set:JvmName("setFail")
	var fail: UTSCallback? = null

	@get:JvmName("getComplete")
	@set:JvmName("setComplete")
	var complete: UTSCallback? = null
}
