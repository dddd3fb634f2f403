/*
 * Static ids of the choice item's title, subtitle and radio button.
 */
package uiresources

import yo.app.R

object ItemIds {
    @JvmField val title = R.id.item_title
    @JvmField val subtitle = R.id.item_subtitle
    @JvmField val radioButton = R.id.radio_button
}
