/*
 * Gathers the layout resource ids of the organizer views in one object, where @JvmField exposes
 * each id to Java as a plain static field.
 */
package organizerres

import yo.app.R

object LayoutIds {
    @JvmField val landscapeItem = R.layout.landscape_item
    @JvmField val fillerItem = R.layout.filler_item
    @JvmField val createLandscapeItem = R.layout.create_landscape_item
    @JvmField val randomItem = R.layout.random_item
    @JvmField val loadingFooterItem = R.layout.loading_footer_item
    @JvmField val cardActivity = R.layout.landscape_card_activity
}
