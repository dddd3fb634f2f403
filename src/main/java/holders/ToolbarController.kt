/*
 * Holds the current section menu and an optional listener; update replaces the menu, while dispose
 * drops the listener but keeps the last menu. The activity argument is never stored.
 */
package holders

import androidx.appcompat.app.AppCompatActivity
import organizer.SectionMenu

interface ToolbarListener {
    fun onItemSelected(id: Int)
    fun onAction()
}

/** Keeps the selected landscape's menu and the listener for its picks. */
class ToolbarController(@Suppress("UNUSED_PARAMETER") activity: AppCompatActivity) {
    private var listener: ToolbarListener? = null
    var menu: SectionMenu? = null
        private set

    fun setListener(listener: ToolbarListener) {
        this.listener = listener
    }

    fun update(menu: SectionMenu) {
        this.menu = menu
    }

    fun dispose() {
        listener = null
    }
}
