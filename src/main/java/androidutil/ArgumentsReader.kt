package androidutil

import android.os.Bundle

object ArgumentsReader {
    @JvmStatic
    @Suppress("DEPRECATION")
    fun read(bundle: Bundle): Map<String, Any?> = bundle.keySet().associateWith { bundle.get(it) }

    /** The bundle's plain values (nested bundles and parcelables are left out); empty for null. */
    @JvmStatic
    fun toMap(bundle: Bundle?): Map<String, Any?> {
        bundle ?: return emptyMap()
        return read(bundle).filterValues { it == null || it is String || it is Boolean || it is Int || it is Long || it is Double }
    }
}
