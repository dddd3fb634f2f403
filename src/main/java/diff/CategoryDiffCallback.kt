/*
 * Diffs two snapshots of a category's items for RecyclerView: rows match by landscape id and are
 * unchanged only if selection, title and the category's edit mode all match.
 */
package diff

import androidx.recyclerview.widget.DiffUtil
import organizer.CategoryViewItem

/** Items are the same landscape; contents also match in selection, title and edit mode. */
class CategoryDiffCallback(private val old: CategoryViewItem, private val new: CategoryViewItem) : DiffUtil.Callback() {
    override fun getOldListSize() = old.items.size
    override fun getNewListSize() = new.items.size

    override fun areItemsTheSame(oldPosition: Int, newPosition: Int) =
        old.items[oldPosition].landscapeId == new.items[newPosition].landscapeId

    /**
     * Toggling edit mode alone marks every row as changed.
     */
    override fun areContentsTheSame(oldPosition: Int, newPosition: Int): Boolean {
        val a = old.items[oldPosition]
        val b = new.items[newPosition]
        return a.selected == b.selected && a.title == b.title && old.isEditMode == new.isEditMode
    }
}
