/*
 * Holds profiler settings built from optional providers, each falling back to a default through
 * FallbackDelegate; enabled defaults to false.
 */
package app.profiler

import mb.Provider

internal class ProfilerSettings private constructor(builder: Builder) : ProfilerConfig {

    val host: String? by FallbackDelegate(builder.host, "https://profiler.example")
    val statHost: String? by FallbackDelegate(builder.statHost, "https://profiler.example")
    val customAppKey: String? by FallbackDelegate(builder.customAppKey, null)
    val enabled: Boolean = builder.enabled ?: false

    internal class Builder {
        internal var host: Provider<String>? = null
        internal var statHost: Provider<String>? = null
        internal var enabled: Boolean? = null
        internal var customAppKey: Provider<String>? = null

        fun build() = ProfilerSettings(this)
    }

    companion object {
        /**
         * Uses the registered config for the application if it is a ProfilerSettings, otherwise
         * the settings of an empty Builder, so the hosts take their defaults and enabled is false.
         */
        fun getCurrent() = (ConfigRegistry.getConfigs().get(DeviceUtils.getApplication()) as? ProfilerSettings)
            ?: Builder().build()
    }
}
