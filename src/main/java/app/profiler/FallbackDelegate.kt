/*
 * Property delegate that returns the provider's value, or the default when no provider is set or
 * its get throws an Exception.
 */
package app.profiler

import mb.Provider
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

internal class FallbackDelegate<T : Any>(
    private val provider: Provider<T>?,
    private val defaultValue: T?
) : ReadOnlyProperty<ProfilerConfig, T?> {

    override fun getValue(thisRef: ProfilerConfig, property: KProperty<*>): T? {
        val provider = provider ?: return defaultValue
        return try {
            provider.get()
        } catch (e: Exception) {
            defaultValue
        }
    }
}
