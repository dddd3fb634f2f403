/*
 * Gives profiler code the application held by AppServices, which throws before init.
 */
package app.profiler

import android.app.Application
import core.AppServices

internal object DeviceUtils {
    fun getApplication(): Application = AppServices.getApplication()
}
