package ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

object ViewUtils {
    @JvmStatic
    fun setVisible(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    @JvmStatic
    fun inflaterFor(container: ViewGroup): LayoutInflater = LayoutInflater.from(container.context)
}
