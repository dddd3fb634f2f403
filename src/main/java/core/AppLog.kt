/*
 * Routes app logging to Logger: i and info log under the App tag, log and debug pass the given tag
 * through, warn logs at info level with a "warning: " prefix, and severe reports an
 * IllegalStateException built from the message.
 */
package core

import logging.Logger

object AppLog {
    private const val TAG = "App"

    @JvmStatic
    fun i(message: String) = Logger.info(TAG, message)

    @JvmStatic
    fun info(message: String) = Logger.info(TAG, message)

    @JvmStatic
    fun log(tag: String, message: String) = Logger.log(tag, message)

    @JvmStatic
    fun debug(tag: String, message: String) = Logger.log(tag, message)

    @JvmStatic
    fun logFormat(tag: String, format: String, vararg args: Any?) = Logger.logf(tag, format, *args)

    @JvmStatic
    fun warn(tag: String, message: String) = Logger.info(tag, "warning: $message")

    @JvmStatic
    fun severe(message: String) = Logger.error(IllegalStateException(message))
}
