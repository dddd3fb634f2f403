/*
 * Resource ids of the location and station markers and the landscape placeholder drawable.
 */
package commonres

import yo.app.R

object DrawableIds {
    @JvmField
    val locationMarker = R.drawable.marker_location

    @JvmField
    val stationIcon = R.drawable.marker_station

    @JvmField
    val landscapePlaceholder = R.drawable.landscape_placeholder
}
