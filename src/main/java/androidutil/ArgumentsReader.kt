package androidutil

import android.os.Bundle

object ArgumentsReader {
    @JvmStatic
    @Suppress("DEPRECATION")
    fun read(bundle: Bundle): Map<String, Any?> = bundle.keySet().associateWith { bundle.get(it) }
}
