/*
 * Exposes the station marker drawables, plain, paid and selected, as static fields for Java
 * callers.
 */
package stations

import yo.app.R

object MarkerIcons {
    @JvmField
    val station = R.drawable.marker_station

    @JvmField
    val paidStation = R.drawable.marker_station_paid

    @JvmField
    val selectedStation = R.drawable.marker_station_selected
}
