/*
 * Gathers the view resource ids that the organizer view holders, the loading footer and the card
 * screen look up with findViewById, as static fields through @JvmField.
 */
package organizerres

import yo.app.R

object ViewIds {
    @JvmField val okButton = R.id.ok_button
    @JvmField val createLandscape = R.id.create_landscape
    @JvmField val categoriesList = R.id.categories_list
    @JvmField val thumbnail = R.id.thumbnail
    /**
     * ItemViewHolder shows this mark only for selected items.
     */
    @JvmField val selectedMark = R.id.selected_mark
    @JvmField val itemTitle = R.id.item_title
    @JvmField val itemAction = R.id.item_action
    @JvmField val createCamera = R.id.create_camera
    @JvmField val createGallery = R.id.create_gallery
    @JvmField val createPhoto = R.id.create_photo
    @JvmField val randomTitle = R.id.random_title
    @JvmField val bannerContainer = R.id.banner_container
    @JvmField val loadingProgress = R.id.loading_progress
    /**
     * LoadingFooterAdapter shows this button only in the ERROR state.
     */
    @JvmField val loadingRetry = R.id.loading_retry
    @JvmField val cardPreview = R.id.card_preview
    @JvmField val cardName = R.id.card_name
    @JvmField val cardSelect = R.id.card_select
}
