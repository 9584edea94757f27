/*
 * Holds the optional success, fail and complete callbacks that pickPdf invokes; any left null is
 * skipped.
 */
package uts.sdk.modules.ehailuoDocumentPicker

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

open class PickPdfOptions (
  var success: ((files: UTSArray<UTSJSONObject>) -> Unit)? = null,
  var fail: ((error: UTSJSONObject) -> Unit)? = null,
  var complete: (() -> Unit)? = null
): UTSObject() {
}
