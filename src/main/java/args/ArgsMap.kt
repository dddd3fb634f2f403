package args

/** A screen's launch arguments read from its bundle. */
class ArgsMap(private val data: Map<String, Any?>) {
    fun getDouble(key: String): Double? = (data[key] as? Number)?.toDouble()
}
