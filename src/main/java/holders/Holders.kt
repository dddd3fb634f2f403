package holders

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import organizer.CategoryViewItem
import organizer.LandscapeViewItem

/** A row of the outer list; view type 0 gets no binding. */
abstract class CategoryHolder(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun getViewType(): Int
}

abstract class CategoryListHolder(view: View) : CategoryHolder(view) {
    abstract fun bind(position: Int, category: CategoryViewItem)
}

/** An item of a category's row. */
abstract class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun bindItem(position: Int, category: CategoryViewItem, item: LandscapeViewItem)
}

/** Empty space of a thumbnail's height at the end of the list. */
class FillerHolder(view: View, size: Int) : CategoryHolder(view) {
    init {
        view.layoutParams.height = size
    }

    override fun getViewType() = 0

    companion object {
        fun createView(size: Int, parent: ViewGroup): View = FrameLayout(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(size, size)
        }
    }
}

/** The back arrow: goes back as the back button does. */
class NavigationClickListener(private val activity: Activity) : View.OnClickListener {
    override fun onClick(v: View?) = activity.onBackPressed()
}

/** A promo item: a tap goes to the listener. */
class PromoItemHolder(view: View, private val listener: organizerui.ItemListener) : ItemHolder(view) {
    override fun bindItem(position: Int, category: CategoryViewItem, item: LandscapeViewItem) {
        itemView.setOnClickListener { listener.onItemClick(position, item) }
    }
}
