/*
 * Visibility and inflation helpers for Java callers.
 */
package ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

object ViewUtils {
    /** VISIBLE or GONE. */
    @JvmStatic
    fun setVisible(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** VISIBLE or INVISIBLE: the view keeps its place. */
    @JvmStatic
    fun setShown(view: View, shown: Boolean) {
        view.visibility = if (shown) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both give false.
     */
    @JvmStatic
    fun isVisible(view: View) = view.visibility == View.VISIBLE

    /**
     * The inflater uses the container's context, so that context's theme applies to the views it
     * inflates.
     */
    @JvmStatic
    fun inflaterFor(container: ViewGroup): LayoutInflater = LayoutInflater.from(container.context)
}
