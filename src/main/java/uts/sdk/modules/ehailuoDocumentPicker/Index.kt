/*
 * Opens the system document picker for one PDF, copies the chosen document into the app cache and
 * reports it through the success, fail and complete callbacks. pickPdf checks for an activity and
 * for a request already in flight, installs the activity-result listener once, stores the options
 * in pendingOptions and starts the picker. When the result arrives, the listener clears
 * pendingOptions, and copyToCache streams the content into a timestamped file and builds the path,
 * name, size and ext object. Every outcome ends in finishSuccess or finishFailure, which call
 * complete after success or fail.
 */
package uts.sdk.modules.ehailuoDocumentPicker

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uA
import io.dcloud.uts._uO
import io.dcloud.uts.toLowerCase
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Tags the picker request so the shared result listener ignores activity results meant for other
 * callers.
 */
val REQUEST_CODE = 7041

/**
 * Options of the request in flight; non-null means busy, and the listener clears it before calling
 * back, so each request is answered once.
 */
var pendingOptions: PickPdfOptions? = null
/**
 * Keeps installResultListener from registering the app-wide listener more than once.
 */
var resultListenerInstalled = false

fun finishSuccess(options: PickPdfOptions, files: UTSArray<UTSJSONObject>) {
	options.success?.invoke(files)
	options.complete?.invoke()
}

fun finishFailure(options: PickPdfOptions, code: String, message: String) {
	options.fail?.invoke(_uO(
		"errCode" to code,
		"errMsg" to message
	))
	options.complete?.invoke()
}

/**
 * Returns "homework.pdf" when there is no activity, no cursor, an empty cursor or no display-name
 * column.
 */
fun queryDisplayName(uri: Uri): String {
	val activity = UTSAndroid.getUniActivity() ?: return "homework.pdf"
	val cursor = activity.contentResolver.query(uri, null, null, null, null)
		?: return "homework.pdf"
	cursor.use {
		if (!it.moveToFirst()) return "homework.pdf"
		val index = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
		if (index < 0) return "homework.pdf"
		return it.getString(index)
	}
}

@Throws(IOException::class)
fun copyToCache(uri: Uri): UTSJSONObject {
	val activity = UTSAndroid.getUniActivity()!!
	val originalName = queryDisplayName(uri)
	// "Notes" becomes "Notes.pdf" and "Scan.PDF" stays as is; this name is only reported, while
	// the cache file gets its own name.
	val fileName = if (originalName.toLowerCase().endsWith(".pdf")) originalName else "$originalName.pdf"
	// The millisecond timestamp gives separate picks separate copies in the cache.
	val target = File(activity.cacheDir, "ai-homework-${System.currentTimeMillis()}.pdf")
	val input = activity.contentResolver.openInputStream(uri)!!
	val output = FileOutputStream(target)
	try {
		val buffer = ByteArray(8192)
		var read = input.read(buffer)
		// Copies in 8 KB chunks until read returns -1 at end of stream.
		while (read > 0) {
			output.write(buffer, 0, read)
			read = input.read(buffer)
		}
	} finally {
		input.close()
		output.close()
	}
	// size is the byte length of the copied cache file.
	return _uO(
		"path" to target.getAbsolutePath(),
		"name" to fileName,
		"size" to target.length(),
		"ext" to "pdf"
	)
}

fun installResultListener() {
	if (resultListenerInstalled) return
	resultListenerInstalled = true
	UTSAndroid.onAppActivityResult { requestCode, resultCode, data ->
		if (requestCode != REQUEST_CODE) return@onAppActivityResult
		// A result that arrives after pendingOptions was cleared is dropped.
		val options = pendingOptions ?: return@onAppActivityResult
		// Cleared before any callback, so a callback may start a new pickPdf without hitting the
		// busy check.
		pendingOptions = null
		// A cancelled picker, a missing intent and a missing URI are all reported as a
		// cancellation.
		if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
			finishFailure(options, "PICK_PDF_CANCELLED", "已取消选择")
			return@onAppActivityResult
		}
		try {
			val selected = copyToCache(data.getData()!!)
			finishSuccess(options, _uA(selected))
		} catch (e: Throwable) {
			finishFailure(options, "PICK_PDF_COPY_FAILED", "无法读取所选 PDF")
		}
	}
}

fun pickPdf(options: PickPdfOptions) {
	val activity = UTSAndroid.getUniActivity()
	if (activity == null) {
		finishFailure(options, "PICK_PDF_NO_ACTIVITY", "当前页面无法选择文件")
		return
	}
	// Only one picker runs at a time; a second call fails at once and leaves the first request
	// untouched.
	if (pendingOptions != null) {
		finishFailure(options, "PICK_PDF_BUSY", "文件选择器正在使用中")
		return
	}
	installResultListener()
	// Set before startActivityForResult so the listener finds it when the result returns.
	pendingOptions = options
	// CATEGORY_OPENABLE limits the picker to documents that can be opened as a stream, filtered to
	// the PDF MIME type.
	val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
		addCategory(Intent.CATEGORY_OPENABLE)
		type = "application/pdf"
		addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
	}
	activity.startActivityForResult(intent, REQUEST_CODE)
}

/**
 * Wraps the JS callbacks in a PickPdfOptions so both entry points share pickPdf; a JS callback
 * that is absent becomes a no-op.
 */
fun pickPdfByJs(options: PickPdfOptionsJSONObject) {
	pickPdf(PickPdfOptions(
		success = { files -> options.success?.invoke(files) },
		fail = { error -> options.fail?.invoke(error) },
		complete = { options.complete?.invoke() }
	))
}
