// Stand-in for the UTS host runtime: only what the UTS plugins call. The host example sets the
// activity and hands on the activity results it receives.
package io.dcloud.uts

import android.app.Activity
import android.content.Intent
import java.util.concurrent.CopyOnWriteArrayList

object UTSAndroid {

    private var activity: Activity? = null
    private val resultCallbacks = CopyOnWriteArrayList<(Int, Int, Intent?) -> Unit>()

    /** The host's current activity, or null when the host has none. */
    @JvmStatic
    fun getUniActivity(): Activity? = activity

    /** Called by the host when its activity changes. */
    @JvmStatic
    fun setUniActivity(activity: Activity?) {
        this.activity = activity
    }

    /** Registers a callback for every activity result the host receives. */
    @JvmStatic
    fun onAppActivityResult(callback: (requestCode: Int, resultCode: Int, data: Intent?) -> Unit) {
        resultCallbacks.add(callback)
    }

    /** Called by the host from its Activity.onActivityResult. */
    @JvmStatic
    fun dispatchActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        for (callback in resultCallbacks) {
            callback(requestCode, resultCode, data)
        }
    }

    /** The script's typeof of a value. */
    @JvmStatic
    fun `typeof`(value: Any?): String = when (value) {
        is String -> "string"
        is Number -> "number"
        is Boolean -> "boolean"
        is Function<*>, is UTSCallback -> "function"
        else -> "object"
    }
}

/** The script's String.toLowerCase(). */
fun String.toLowerCase(): String = lowercase()
