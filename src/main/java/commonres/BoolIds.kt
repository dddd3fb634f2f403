/*
 * Exposes the id of the use_map_style boolean resource as a Java field.
 */
package commonres

import yo.app.R

object BoolIds {
    @JvmField
    val useMapStyle = R.bool.use_map_style
}
