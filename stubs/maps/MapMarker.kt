// Stand-in for the map library's marker (no map service can run here): a view on the plain map.
package maps

import android.view.View
import android.widget.ImageView

class MapMarker internal constructor(val id: String, internal val view: ImageView, internal val options: MarkerOptions) {
    var isVisible: Boolean
        get() = view.visibility == View.VISIBLE
        set(value) {
            view.visibility = if (value) View.VISIBLE else View.GONE
        }
}
