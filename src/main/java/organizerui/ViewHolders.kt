/*
 * View holders for the organizer list: a landscape item, a random entry, a banner row and the
 * create-landscape row. Each forwards user actions to the listener or controller it was given at
 * construction. ItemViewHolder puts the placeholder back before asking the listener for the real
 * thumbnail, so a recycled view does not keep showing the previous item's picture. The three row
 * holders report the fixed view types 5, 6 and 7.
 */
package organizerui

import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import ads.BannerAdController
import holders.CategoryHolder
import holders.CategoryListHolder
import holders.ItemHolder
import i18n.Strings
import organizer.CategoryViewItem
import organizer.LandscapeViewItem
import organizerres.ViewIds
import ui.ViewUtils
import java.lang.ref.WeakReference

/** A landscape's thumbnail with its selection mark, title and, in edit mode, its options button. */
class ItemViewHolder(view: View, private val listener: ItemListener) : ItemHolder(view) {
    private val thumbnail: ImageView = view.findViewById(ViewIds.thumbnail)
    /**
     * When this is null, the thumbnail is cleared on each bind.
     */
    private var placeholder: Drawable? = null

    fun setPlaceholder(drawable: Drawable?) {
        placeholder = drawable
    }

    override fun bindItem(position: Int, category: CategoryViewItem, item: LandscapeViewItem) {
        thumbnail.setImageDrawable(placeholder)
        listener.onLoadThumbnail(position, item, thumbnail)
        ViewUtils.setVisible(itemView.findViewById(ViewIds.selectedMark), item.selected)
        itemView.findViewById<TextView>(ViewIds.itemTitle).apply {
            text = item.title
            ViewUtils.setVisible(this, item.showTitle)
        }
        itemView.findViewById<View>(ViewIds.itemAction).apply {
            // The options button is shown only while the category is in edit mode.
            ViewUtils.setVisible(this, category.isEditMode)
            setOnClickListener { listener.onItemAction(item) }
        }
        // Both click handlers read bindingAdapterPosition when the click happens, not the position
        // at bind time, so they report the current position after moves. If the holder has been
        // removed, that value is RecyclerView.NO_POSITION.
        itemView.setOnClickListener { listener.onItemClick(bindingAdapterPosition, item) }
        itemView.setOnLongClickListener { listener.onItemLongClick(bindingAdapterPosition, item) }
    }
}

class RandomViewHolder(view: View, private val listener: RandomItemListener) : CategoryListHolder(view) {
    override fun getViewType() = 5

    override fun bind(position: Int, category: CategoryViewItem) {
        // The category title is used as a key into Strings.
        itemView.findViewById<TextView>(ViewIds.randomTitle).text = Strings.get(category.title)
        // Needs at least one item in the category; the click always reports position 0 and the
        // first item.
        itemView.setOnClickListener { listener.onItemClick(0, category.items[0]) }
    }
}

/** The banner row; the ad view is added on bind and dropped on dispose. */
class BannerViewHolder(view: View, private val controller: BannerAdController) : CategoryListHolder(view) {
    private val container: FrameLayout = view.findViewById(ViewIds.bannerContainer)

    override fun getViewType() = 6

    override fun bind(position: Int, category: CategoryViewItem) {
        // The ad view is added only when the container is empty, so rebinding the same holder does
        // not create a second ad view. After dispose, the next bind creates a new one.
        if (container.childCount == 0) container.addView(controller.createAdView(container.context))
    }

    fun dispose() = container.removeAllViews()
}

/** The create row: camera, gallery and photo buttons, and the one-time showcase. */
class CreateLandscapeViewHolder(view: View, private val listener: CreateLandscapeListener) : CategoryHolder(view) {
    /**
     * Held weakly so the holder does not keep the activity alive. The showcase is shown only while
     * the activity still exists.
     */
    private var activity: WeakReference<Activity>? = null

    fun setActivity(activity: WeakReference<Activity>) {
        this.activity = activity
    }

    override fun getViewType() = 7

    /**
     * Relabels and rewires all three buttons on every call. It then shows the showcase on the
     * camera button only if the section state asks for one and the activity is still alive.
     */
    fun update() {
        val camera = button(ViewIds.createCamera, "Camera") { listener.onCreateFromCamera() }
        button(ViewIds.createGallery, "Gallery") { listener.onCreateFromGallery() }
        button(ViewIds.createPhoto, "Photo") { listener.onCreateFromPhoto() }
        if (listener.getSectionState()?.showcase == true && activity?.get() != null) listener.showShowcase(camera)
    }

    /**
     * Every button press hides the showcase first, then runs its own action.
     */
    private fun button(id: Int, label: String, action: () -> Unit): Button = itemView.findViewById<Button>(id).apply {
        text = Strings.get(label)
        setOnClickListener {
            listener.hideShowcase()
            action()
        }
    }
}
