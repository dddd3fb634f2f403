// Stand-in for the map library's MarkerOptions (no map service can run here).
package maps

import android.graphics.Bitmap

data class MarkerOptions(
    val markerIcon: Bitmap? = null,
    val position: LatLng,
    val zIndex: Float = 0f,
    val markerIconId: Int = 0,
)
