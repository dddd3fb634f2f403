package pf

import analytics.AnalyticsService

/**
 * Crash reports of the app, sent to the crash service.
 */
class CrashReporter {
    companion object {
        @JvmStatic
        fun setKey(key: String, value: String) = AnalyticsService.setCrashKey(key, value)

        @JvmStatic
        fun logException(e: Throwable) = AnalyticsService.recordException(e)

        fun recordException(e: Throwable) = logException(e)
    }
}
