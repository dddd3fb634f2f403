/*
 * Static entry points, through @JvmStatic, that pass analytics events and user properties straight
 * to AnalyticsService.
 */
package pf

import analytics.AnalyticsService

object AnalyticsLogger {
    @JvmStatic
    fun logEvent(name: String, properties: Map<String, String>?) = AnalyticsService.logEvent(name, properties)

    @JvmStatic
    fun setUserProperty(name: String, value: String?) = AnalyticsService.setUserProperty(name, value)
}
