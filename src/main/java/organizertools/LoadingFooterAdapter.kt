/*
 * A one-row RecyclerView adapter whose row shows either a progress view or a Retry button, driven
 * by a LoadingItemState. setState stores the state and calls notifyItemChanged(0) so the single
 * row is rebound, and onBindViewHolder then toggles both views from the stored state. The Retry
 * click runs whatever onRetry holds when it is clicked, so onRetry can be set or replaced after
 * the row exists.
 */
package organizertools

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import i18n.Strings
import organizerres.LayoutIds
import organizerres.ViewIds
import ui.ViewUtils
import uistate.LoadingItemState

/** The last row of the list: a progress while loading, an error with Retry, or nothing. */
class LoadingFooterAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var onRetry: Runnable? = null
    private var state = LoadingItemState.DEFAULT

    fun setState(state: LoadingItemState) {
        // An equal state returns early, which avoids a needless rebind of the row.
        if (this.state == state) return
        this.state = state
        notifyItemChanged(0)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(LayoutIds.loadingFooterItem, parent, false)
        view.findViewById<Button>(ViewIds.loadingRetry).apply {
            text = Strings.get("Retry")
            setOnClickListener { onRetry?.run() }
        }
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        ViewUtils.setVisible(view.findViewById<View>(ViewIds.loadingProgress), state == LoadingItemState.PROGRESS)
        ViewUtils.setVisible(view.findViewById<View>(ViewIds.loadingRetry), state == LoadingItemState.ERROR)
    }

    /**
     * The row always exists; in the DEFAULT state both views are hidden, so the row is there but
     * blank.
     */
    override fun getItemCount() = 1

    /**
     * A fixed id, since there is only ever one row.
     */
    override fun getItemId(position: Int) = 0L
}
