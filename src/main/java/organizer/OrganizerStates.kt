/*
 * View-state values for a landscape organizer screen: categories that hold landscape items with
 * display flags, and small change objects that tell a list which category or item to rebind, drop
 * or scroll to. CategoryViewItem.copy lets a new state be built without touching the list already
 * bound. SectionMenu wraps menu entries and derives its visibility from them.
 */
package organizer

import uistate.DialogState

class LandscapeViewItem(@JvmField val categoryId: String, @JvmField val landscapeId: String, @JvmField val title: String) {
    @JvmField
    var selected = false
    @JvmField
    var isPromo = false
    @JvmField
    var showTitle = false
}

class CategoryViewItem(@JvmField val id: String, @JvmField val title: String, @JvmField val items: MutableList<LandscapeViewItem> = ArrayList()) {
    /** 0 for the two-row grid, 1 for a single row. */
    @JvmField
    var rows = 1
    @JvmField
    var isFiller = false
    @JvmField
    var hasActions = false
    @JvmField
    var hasMore = false
    @JvmField
    var isNew = false
    @JvmField
    var hasLink = false
    @JvmField
    var isEditMode = false

    /**
     * Derived from the id's hash, so a copy keeps the same stable id. Two different ids whose hash
     * codes match get the same value.
     */
    val stableId: Long
        get() = id.hashCode().toLong()

    /**
     * Every flag is copied. The default list is a new ArrayList holding the same LandscapeViewItem
     * objects: adding or removing items in the copy leaves the original list alone, but changing
     * an item's fields shows in both.
     */
    fun copy(items: MutableList<LandscapeViewItem> = ArrayList(this.items)) = CategoryViewItem(id, title, items).also {
        it.rows = rows; it.isFiller = isFiller; it.hasActions = hasActions; it.hasMore = hasMore
        it.isNew = isNew; it.hasLink = hasLink; it.isEditMode = isEditMode
    }
}

/** A category changed (updated: rebind it; removed: drop it); itemIndex is the item to scroll to or -1. */
class CategoryState(@JvmField val categoryId: String, @JvmField val updated: Boolean, @JvmField val removed: Boolean = false, @JvmField val itemIndex: Int = -1)

class ItemState(val categoryId: String, @JvmField val position: Int, @JvmField val item: LandscapeViewItem, @JvmField val updated: Boolean, @JvmField val removed: Boolean = false)

class ItemScrollState(@JvmField val categoryId: String, @JvmField val itemIndex: Int) {
    @JvmField
    var scrollToCategory = true
    @JvmField
    var center = false
    @JvmField
    var immediate = false

    /**
     * For example, category "nature" and item 3 print as "nature:3".
     */
    override fun toString() = "$categoryId:$itemIndex"
}

class CreateSectionState(@JvmField val scroll: Boolean, val showcase: Boolean)

class CreateLandscapeEvent(@JvmField val dialogState: DialogState)

class LandscapeDialogState(visible: Boolean, @JvmField val landscape: String?) : DialogState(visible)

class SectionMenuItem(@JvmField val id: Int, val title: String, @JvmField val isAction: Boolean)

class SectionMenu(items: List<SectionMenuItem>) {
    /**
     * Fixed at construction: the menu is visible only if it was given at least one entry.
     */
    @JvmField
    val isVisible = items.isNotEmpty()
    @JvmField
    val itemList = Items(items)

    /**
     * Returns the first entry with that id, so with duplicate ids the earlier one wins. Returns
     * null when no entry matches.
     */
    fun find(id: Int) = itemList.toList().firstOrNull { it.id == id }

    class Items(private val items: List<SectionMenuItem>) {
        fun toList() = items
    }
}

class CurrentSectionState(val menu: SectionMenu, val selectedItem: LandscapeViewItem?) {
    /**
     * Prints "selected=null" when no item is selected.
     */
    override fun toString() = "selected=${selectedItem?.landscapeId}"
}
