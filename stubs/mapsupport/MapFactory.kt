// Stand-in for the map provider factory (no map service can run here): makes the plain map.
package mapsupport

import android.app.Activity
import maps.MapController

class MapFactory {
    fun createMap(activity: Activity): MapController = MapController(activity)

    companion object {
        private val default = MapFactory()

        @JvmStatic
        fun getDefault(): MapFactory = default
    }
}
