/*
 * A horizontal pair of buttons for a category row: Edit is shown outside edit mode, Done inside
 * it. bind sets their visibility and click handlers; pressing Edit notifies the listener and then
 * the optional onEdit callback.
 */
package yo.host.ui.landscape.view

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
import i18n.Strings
import organizer.CategoryViewItem
import organizerui.CategoryActionsListener
import ui.ViewUtils

/** The Edit / Done buttons of a category; Edit is disabled once pressed until the screen resumes. */
class CategoryActionsView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    @JvmField
    var onEdit: (() -> Unit)? = null
    val edit = Button(context).apply { text = Strings.get("Edit") }
    private val done = Button(context).apply { text = Strings.get("Done") }

    init {
        addView(edit)
        addView(done)
    }

    fun bind(position: Int, category: CategoryViewItem, listener: CategoryActionsListener) {
        ViewUtils.setVisible(edit, !category.isEditMode)
        // Rebinding in normal mode re-enables Edit after an earlier press.
        edit.isEnabled = !category.isEditMode
        ViewUtils.setVisible(done, category.isEditMode)
        edit.setOnClickListener {
            // Disabling Edit on click stops a second tap from reaching the listener before the
            // next bind.
            it.isEnabled = false
            listener.onEdit()
            onEdit?.invoke()
        }
        done.setOnClickListener { listener.onDone() }
    }

    /**
     * The next bind shows the correct button again.
     */
    fun hideActions() {
        ViewUtils.setVisible(edit, false)
        ViewUtils.setVisible(done, false)
    }

    /** Lays the buttons out again, as after a rotation. */
    fun resetLayout() = requestLayout()
}
