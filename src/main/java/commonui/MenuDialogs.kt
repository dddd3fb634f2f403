package commonui

import android.app.Activity
import android.app.Dialog
import android.widget.ListAdapter
import androidx.appcompat.app.AlertDialog

object MenuDialogs {
    /**
     * A list of the adapter's rows; a tap closes it and hands the row's index on.
     */
    @JvmStatic
    fun create(activity: Activity, adapter: ListAdapter, onItemIndex: (Int) -> Unit): Dialog =
        AlertDialog.Builder(activity)
            .setAdapter(adapter) { _, which -> onItemIndex(which) }
            .create()
}
