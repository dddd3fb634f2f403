/*
 * Keeps landscapes by id, in insertion order, and reads the built-in list on first access. put and
 * remove change only the in-memory map, never the file.
 */
package yo.lib.mp.model.landscape

import core.AppServices
import org.json.JSONObject
import yo.app.R
import yo.lib.mp.model.landscape.ui.LandscapeSurpriseMenuItem
import yo.lib.mp.model.landscape.ui.LandscapeSurpriseMenuUi

/**
 * The landscapes known to the app: the built-in ones from res/raw/landscapes.json and those
 * added while it runs.
 */
object LandscapeInfoCollection {
    /**
     * The first call to any accessor reads and parses the JSON; a parse error is thrown from that
     * call.
     */
    private val infos: LinkedHashMap<String, LandscapeInfo> by lazy { load() }

    @JvmStatic
    fun getOrNull(id: String?): LandscapeInfo? = infos[id]

    /**
     * Returns a snapshot copy, so later puts and removes do not change it.
     */
    @JvmStatic
    fun getAll(): List<LandscapeInfo> = infos.values.toList()

    @JvmStatic
    fun put(info: LandscapeInfo) {
        // An existing id is replaced but keeps its place in the order.
        infos[info.id] = info
    }

    @JvmStatic
    fun remove(id: String) {
        infos.remove(id)
    }

    private fun load(): LinkedHashMap<String, LandscapeInfo> {
        val text = AppServices.readRawText(R.raw.landscapes)
        val array = JSONObject(text).getJSONArray("landscapes")
        val result = LinkedHashMap<String, LandscapeInfo>()
        for (i in 0 until array.length()) {
            val o = array.getJSONObject(i)
            val info = LandscapeInfo(o.getString("id"), o.getString("name"))
            // Only entries with a surprises array get a manifest; the rest keep hasManifest false.
            val surprises = o.optJSONArray("surprises")
            if (surprises != null) {
                info.hasManifest = true
                info.manifest = LandscapeManifest(LandscapeSurpriseMenuUi((0 until surprises.length()).map {
                    val s = surprises.getJSONObject(it)
                    // Each surprise needs id, label and emoji; a missing field throws
                    // JSONException and the whole load fails.
                    LandscapeSurpriseMenuItem(s.getString("id"), s.getString("label"), s.getString("emoji"))
                }))
            }
            // A duplicate id in the file replaces the earlier entry, which keeps its position.
            result[info.id] = info
        }
        return result
    }
}
