/*
 * Assertions that throw only when BuildFlags.throwOnErrors is set and otherwise log the message
 * under the tag Assert, plus a reader of the screen size in pixels.
 */
package checks

import android.app.Activity
import config.BuildFlags
import logging.Logger

object Assert {
    @JvmStatic
    fun isTrue(value: Boolean, message: String) {
        if (!value) fail(message)
    }

    @JvmStatic
    fun notNull(value: Any?, message: String) {
        if (value == null) fail(message)
    }

    /**
     * The throw comes before the log call, so with the flag on the message is not logged.
     */
    private fun fail(message: String) {
        if (BuildFlags.throwOnErrors) throw IllegalStateException(message)
        Logger.log("Assert", message)
    }
}

object ScreenInfo {
    /** Width and height in pixels. */
    @JvmStatic
    fun getSize(activity: Activity): IntArray = activity.resources.displayMetrics.let { intArrayOf(it.widthPixels, it.heightPixels) }
}
