/*
 * Exposes the raw resource id of the map style as a Java field.
 */
package commonres

import yo.app.R

object StyleIds {
    @JvmField
    val mapStyle = R.raw.map_style
}
