/*
 * Support code for the landscape organizer: a view model factory, the thumbnail size, and the
 * action-bar menu builder. ActionMenuBuilder adds items in call order, taking titles from the
 * SectionMenu and icons for the share and surprise items.
 */
package yo.host.ui.landscape

import android.content.Context
import android.view.Menu
import android.view.MenuItem
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidutil.DisplayUtil
import organizer.LandscapeOrganizerViewModel
import organizer.SectionMenu
import yo.app.R

class ViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = LandscapeOrganizerViewModel() as T

    companion object {
        fun create(): ViewModelProvider.Factory = ViewModelFactory()
    }
}

object ThumbnailMetrics {
    /** The side of a square thumbnail in pixels. */
    fun getSize(context: Context) = DisplayUtil.dpToPx(context, 100)
}

/** Puts the selected landscape's menu items into a menu: actions with icons, the rest in the overflow. */
object ActionMenuBuilder {
    /**
     * Only share and surprise have icons; other action items show just their title.
     */
    private val ICONS = mapOf(
        LandscapeOrganizerViewModel.MENU_SHARE to R.drawable.ic_menu_share,
        LandscapeOrganizerViewModel.MENU_SURPRISE to R.drawable.ic_menu_cake,
    )

    fun addActionItem(context: Context, menu: Menu, sectionMenu: SectionMenu, id: Int): MenuItem =
        add(menu, sectionMenu, id).apply {
            ICONS[id]?.let { icon = ContextCompat.getDrawable(context, it) }
            // IF_ROOM lets the bar move the item to the overflow when space runs out.
            setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        }

    fun addOverflowItem(context: Context, menu: Menu, sectionMenu: SectionMenu, id: Int): MenuItem =
        add(menu, sectionMenu, id).apply { setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER) }

    /**
     * Each item's order is menu.size() at the time it is added, so items keep their adding order;
     * an id missing from the SectionMenu gets an empty title.
     */
    private fun add(menu: Menu, sectionMenu: SectionMenu, id: Int): MenuItem =
        menu.add(Menu.NONE, id, menu.size(), sectionMenu.find(id)?.title ?: "")

    /** Shows the menu's items enabled, in the order added. */
    fun finishMenu(menu: Menu) {
        // Re-enables every item, including any that were disabled earlier.
        for (i in 0 until menu.size()) menu.getItem(i).isEnabled = true
    }
}
