package data

/** A map of plain values (strings, numbers, booleans) that goes into and out of Bundles. */
class DataMap(map: Map<String, Any?> = emptyMap()) {
    private val values = LinkedHashMap(map)

    fun toMap(): Map<String, Any?> = values
    fun getString(key: String): String? = values[key] as? String
    fun getBoolean(key: String): Boolean = values[key] as? Boolean ?: false
    fun getInt(key: String, default: Int): Int = values[key] as? Int ?: default
    fun put(key: String, value: Any?): DataMap = apply { values[key] = value }
}
