/*
 * Turns a map of plain values into a Bundle with one typed put per entry; any other value type
 * throws IllegalArgumentException, so no bundle is returned.
 */
package androidutil

import android.os.Bundle

object BundleConverter {
    @JvmStatic
    fun toBundle(map: Map<String, Any?>): Bundle = Bundle().apply {
        for ((key, value) in map) {
            when (value) {
                // A null value is stored as a null string, so the key is still present in the
                // bundle.
                null -> putString(key, null)
                is String -> putString(key, value)
                is Boolean -> putBoolean(key, value)
                is Int -> putInt(key, value)
                is Long -> putLong(key, value)
                is Float -> putFloat(key, value)
                is Double -> putDouble(key, value)
                else -> throw IllegalArgumentException("Unsupported value for $key: $value")
            }
        }
    }
}
