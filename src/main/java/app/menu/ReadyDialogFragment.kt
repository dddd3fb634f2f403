/*
 * A dialog fragment that builds its real dialog only when the host activity is ready. When the
 * host is not ready, it falls back to the default dialog and dismisses itself in onStart, so
 * subclasses never see buildDialog called for a host that is not ready.
 */
package app.menu

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import logging.Logger

abstract class ReadyDialogFragment : DialogFragment() {
    private val logTag = this.javaClass.simpleName

    /**
     * No activity counts as not ready; a host that is not a HostActivity counts as ready.
     */
    private val isReady: Boolean
        get() = when {
            activity == null -> false
            activity is HostActivity -> (activity as HostActivity).isReady()
            else -> true
        }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val ready = isReady
        Logger.log(logTag, "onCreateDialog: ready=$ready")
        return if (!ready) super.onCreateDialog(savedInstanceState) else buildDialog(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        // Readiness is checked again here, so the dialog is also dismissed if the host stopped
        // being ready after the dialog was created.
        if (!isReady) {
            dismiss()
        }
    }

    protected abstract fun buildDialog(savedInstanceState: Bundle?): Dialog
}
