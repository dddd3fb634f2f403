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
    fun findSurprise(landscapeId: String): LandscapeSurpriseMenuItem? =
        prefs.getString(SURPRISE + landscapeId, null)?.let { surpriseOf(landscapeId, it) }

    /** Chooses the surprise of the landscape's menu with this id; null when it has none such. */
    fun setSurprise(landscapeId: String, id: String): LandscapeSurpriseMenuItem? {
        val item = surpriseOf(landscapeId, id) ?: return null
        prefs.edit().putString(SURPRISE + landscapeId, id).apply()
        onChange.dispatch(null)
        return item
    }

    private fun surpriseOf(landscapeId: String, id: String): LandscapeSurpriseMenuItem? =
        LandscapeInfoCollection.getOrNull(landscapeId)?.manifest?.surpriseMenuUi?.children?.firstOrNull { it.id == id }

    private companion object {
        const val SURPRISE = "surprise:"
    }
}
