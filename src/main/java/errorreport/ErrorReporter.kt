/*
 * Logs a handled throwable at error level, then passes it to the crash reporter; the instance
 * method and reportSevere both route to the same static report.
 */
package errorreport

import logging.Logger
import pf.CrashReporter

/**
 * Reports handled errors to the crash service.
 */
class ErrorReporter {
    @JvmName("reportError")
    fun report(e: Throwable) = Companion.report(e)

    companion object {
        @JvmField
        val instance = ErrorReporter()

        @JvmStatic
        fun report(e: Throwable) {
            Logger.error(e)
            CrashReporter.logException(e)
        }

        @JvmStatic
        fun reportSevere(e: Throwable) = report(e)
    }
}
