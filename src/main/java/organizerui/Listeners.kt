/*
 * Callback interfaces through which the organizer view holders report clicks, long clicks,
 * thumbnail loads, edit and done actions, and create-button presses back to their owner.
 */
package organizerui

import android.view.View
import android.widget.ImageView
import organizer.CreateSectionState
import organizer.LandscapeViewItem

interface ItemListener {
    fun onItemClick(position: Int, item: LandscapeViewItem)
    fun onItemAction(item: LandscapeViewItem)
    fun onLoadThumbnail(position: Int, item: LandscapeViewItem, iv: ImageView)
    /**
     * Return whether the long click was handled; ItemViewHolder passes this value straight back to
     * Android's long-click listener.
     */
    fun onItemLongClick(position: Int, item: LandscapeViewItem): Boolean
}

interface RandomItemListener {
    fun onItemClick(pos: Int, item: LandscapeViewItem)
}

interface CategoryActionsListener {
    fun onEdit()
    fun onDone()
}

interface CreateLandscapeListener {
    fun showShowcase(view: View)
    fun hideShowcase()
    /**
     * Returning null shows no showcase.
     */
    fun getSectionState(): CreateSectionState?
    fun onCreateFromCamera()
    fun onCreateFromGallery()
    fun onCreateFromPhoto()
}
