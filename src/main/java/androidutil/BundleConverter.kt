package androidutil

import android.os.Bundle

object BundleConverter {
    @JvmStatic
    fun toBundle(map: Map<String, Any?>): Bundle = Bundle().apply {
        for ((k, v) in map) when (v) {
            is String -> putString(k, v)
            is Boolean -> putBoolean(k, v)
            is Int -> putInt(k, v)
            is Long -> putLong(k, v)
            is Double -> putDouble(k, v)
        }
    }
}
