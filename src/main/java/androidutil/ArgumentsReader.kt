package androidutil

import android.os.Bundle

object ArgumentsReader {
    /** The bundle's plain values (nested bundles and parcelables are left out); empty for null. */
    @JvmStatic
    fun toMap(bundle: Bundle?): Map<String, Any?> {
        bundle ?: return emptyMap()
        return bundle.keySet().associateWith { @Suppress("DEPRECATION") bundle.get(it) }
            .filterValues { it == null || it is String || it is Boolean || it is Int || it is Long || it is Double }
    }
}
