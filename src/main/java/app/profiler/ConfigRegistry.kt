/*
 * Keeps profiler configs per application in one HashMap that callers edit directly.
 */
package app.profiler

import android.app.Application

internal object ConfigRegistry {
    private val configs = HashMap<Application, ProfilerConfig>()

    fun getConfigs(): MutableMap<Application, ProfilerConfig> = configs
}
