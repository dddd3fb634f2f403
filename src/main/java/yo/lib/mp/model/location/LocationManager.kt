package yo.lib.mp.model.location

import core.AppServices
import rs.lib.mp.event.Signal
import android.content.Context

/**
 * The home location and the selected one. selectLocation stages a selection that apply()
 * commits, persists and announces on onChange.
 */
class LocationManager {
    @JvmField
    val onChange = Signal()
    private var pendingId: String? = null

    private val prefs
        get() = AppServices.getContext().getSharedPreferences("locations", Context.MODE_PRIVATE)

    /** "#home" stands for the home location. */
    val homeId: String
        get() = prefs.getString("home_id", null) ?: LocationInfoCollection.getAll().first().id

    fun setHomeId(id: String) {
        prefs.edit().putString("home_id", resolveId(id)).apply()
        onChange.dispatch(null)
    }

    val selectedId: String
        get() = resolveId(prefs.getString("selected_id", null) ?: HOME)

    val selectedLocation: LocationInfo?
        get() = LocationInfoCollection.get(selectedId)

    fun resolveHomeId(): String = homeId

    fun resolveId(id: String): String = if (id == HOME) homeId else id

    /**
     * Stages the location; with isApply it is committed at once.
     */
    fun selectLocation(id: String, isApply: Boolean) {
        pendingId = resolveId(id)
        if (isApply) apply()
    }

    fun apply() {
        val id = pendingId ?: return
        pendingId = null
        prefs.edit().putString("selected_id", id).apply()
        onChange.dispatch(null)
    }

    fun isGeoLocationEnabled(): Boolean = prefs.getBoolean("geo_location_enabled", false)

    /**
     * The provider chosen for the location and request ("current" or "forecast"), or null when
     * the default one is used.
     */
    fun findSelectedProviderId(locationId: String, requestId: String): String? =
        LocationInfoCollection.get(resolveId(locationId))?.providers?.get(requestId)

    companion object {
        const val HOME = "#home"
    }
}
