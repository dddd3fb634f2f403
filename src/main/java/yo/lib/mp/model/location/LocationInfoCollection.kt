/*
 * Parses the bundled locations JSON into a map keyed by id that keeps file order. get looks up one
 * entry by id, and getAll copies the values in that same order.
 */
package yo.lib.mp.model.location

import core.AppServices
import org.json.JSONObject
import yo.app.R

/**
 * The locations shipped with the app in res/raw/locations.json; the first is the home one.
 */
object LocationInfoCollection {
    /**
     * Lazy, so the resource is read and parsed on the first get or getAll call, and a parse error
     * surfaces in that caller.
     */
    private val infos: LinkedHashMap<String, LocationInfo> by lazy { load() }

    /**
     * A null or unknown id yields null.
     */
    @JvmStatic
    fun get(id: String?): LocationInfo? = infos[id]

    @JvmStatic
    fun getAll(): List<LocationInfo> = infos.values.toList()

    private fun load(): LinkedHashMap<String, LocationInfo> {
        val text = AppServices.readRawText(R.raw.locations)
        val array = JSONObject(text).getJSONArray("locations")
        val result = LinkedHashMap<String, LocationInfo>()
        for (i in 0 until array.length()) {
            val o = array.getJSONObject(i)
            val providers = HashMap<String, String>()
            // A location without a providers object gets an empty map.
            o.optJSONObject("providers")?.let { p -> p.keys().forEach { providers[it] = p.getString(it) } }
            val info = LocationInfo(
                o.getString("id"),
                o.getString("name"),
                o.getDouble("latitude"),
                o.getDouble("longitude"),
                if (o.has("station")) o.getString("station") else null,
                providers,
                if (o.has("landscape")) o.getString("landscape") else null,
                o.optBoolean("radar")
            )
            // A later entry with the same id replaces the earlier value but keeps the earlier
            // position in iteration order.
            result[info.id] = info
        }
        return result
    }
}
