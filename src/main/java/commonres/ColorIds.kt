/*
 * Resource ids of the organizer's arrow tint and status bar colors, as Java fields.
 */
package commonres

import yo.app.R

object ColorIds {
    @JvmField val arrowTint = R.color.organizer_arrow_tint
    @JvmField val statusBarBackground = R.color.organizer_status_bar
}
