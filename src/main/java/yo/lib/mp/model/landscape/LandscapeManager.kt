package yo.lib.mp.model.landscape

import android.content.Context
import core.AppServices
import rs.lib.mp.event.Signal
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.ui.LandscapeSurpriseMenuItem
import yo.lib.mp.model.location.LocationInfoCollection
import yo.lib.mp.model.options.GeneralOptions

/**
 * Binds landscapes to locations. A location without a binding shows the landscape its data
 * names, or the default built-in one.
 */
class LandscapeManager {
    /** Receives the location id whose binding changed. */
    @JvmField
    val onChange = Signal()

    private val prefs
        get() = AppServices.getContext().getSharedPreferences("landscapes", Context.MODE_PRIVATE)

    fun findLandscapeIdForLocationId(locationId: String): String {
        val id = YoModel.locationManager.resolveId(locationId)
        return prefs.getString(id, null)
            ?: LocationInfoCollection.get(id)?.landscapeId
            ?: NativeLandscapeIds.DEFAULT
    }

    fun setLandscapeIdForLocationId(locationId: String, landscapeId: String) {
        val id = YoModel.locationManager.resolveId(locationId)
        prefs.edit().putString(id, landscapeId).apply()
        GeneralOptions.wasAnyLandscapeSelected = true
        onChange.dispatch(id)
    }

    /** The surprise last chosen for the landscape, shown with it on the main screen. */
    fun findSurprise(landscapeId: String): LandscapeSurpriseMenuItem? {
        val id = prefs.getString(SURPRISE + landscapeId, null) ?: return null
        return LandscapeInfoCollection.getOrNull(landscapeId)?.manifest?.surpriseMenuUi?.children?.firstOrNull { it.id == id }
    }

    fun setSurprise(landscapeId: String, item: LandscapeSurpriseMenuItem) {
        prefs.edit().putString(SURPRISE + landscapeId, item.id).apply()
        onChange.dispatch(null)
    }

    private companion object {
        const val SURPRISE = "surprise:"
    }
}
