/*
 * Thin wrappers over Android Log: log, logf and debugf write at debug level, info and verbose at
 * their own levels, and error logs a throwable with its stack trace under the fixed tag Logger.
 */
package logging

import android.util.Log

object Logger {
    @JvmStatic
    fun log(tag: String, message: String) {
        Log.d(tag, message)
    }

    @JvmStatic
    fun logf(tag: String, format: String, vararg args: Any?) {
        Log.d(tag, String.format(format, *args))
    }

    @JvmStatic
    fun debugf(tag: String, format: String, vararg args: Any?) = logf(tag, format, *args)

    @JvmStatic
    fun info(tag: String, message: String) {
        Log.i(tag, message)
    }

    @JvmStatic
    fun verbose(tag: String, message: String) {
        Log.v(tag, message)
    }

    @JvmStatic
    fun error(e: Throwable) {
        Log.e("Logger", e.toString(), e)
    }
}
