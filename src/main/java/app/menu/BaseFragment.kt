/*
 * Base class for fragments that stay inert when the host activity is not ready. Readiness is
 * checked once in onCreate. If the host was not ready, onCreateView returns no view, createView is
 * never called and onDispose is skipped on destroy, so subclass setup and teardown always come as
 * a pair. It also offers attach and detach dispatchers and optional lifecycle logging.
 */
package app.menu

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import events.Dispatcher
import logging.Logger

abstract class BaseFragment : Fragment() {
    /**
     * Defaults to the subclass's simple name and is used as the log tag. Subclasses may replace
     * it.
     */
    var logTag: String = javaClass.simpleName
        protected set
    @JvmField
    var attachListeners = Dispatcher()
    @JvmField
    var detachListeners = Dispatcher()
    /**
     * Captured in onCreate and not rechecked afterwards.
     */
    private var ready = false
    private var enabled = true
    private var optionsMenuEnabled = false


    /**
     * Only a HostActivity can report not ready; any other host counts as ready. requireActivity
     * throws if the fragment is not attached.
     */
    private val isActivityReady: Boolean
        get() = requireActivity().let {
            if (it is HostActivity) it.isReady()
            else true
        }

    protected fun findView(id: Int): View? {
        return requireActivity().findViewById(id)
    }

    protected val hostIntent: Intent
        get() = requireActivity().intent

    protected fun invalidateMenu() {
        requireActivity().invalidateOptionsMenu()
    }

    /**
     * Takes effect only if it is called before onCreateView, where the flag is passed to
     * setHasOptionsMenu.
     */
    fun setOptionsMenuEnabled(isEnabled: Boolean) {
        this.optionsMenuEnabled = isEnabled
    }

    protected fun setHostTitle(title: String) {
        requireActivity().title = title
    }

    /**
     * The result is set before finish so that it travels with the finishing activity.
     */
    protected fun finishWithResult(resultCode: Int, data: Intent?) {
        requireActivity().run {
            setResult(resultCode, data)
            finish()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (debugLogging) {
            Logger.log(logTag, "onAttach")
        }
        attachListeners.dispatch(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (debugLogging) {
            Logger.log(logTag, "onCreate")
        }
        ready = isActivityReady
    }

    open fun isFullscreen(): Boolean {
        return false
    }

    open fun isBackAllowed(): Boolean {
        return true
    }

    /** True when the fragment used the back press. */
    open fun doBackPressed(): Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (debugLogging) {
            Logger.logf(logTag, "onCreateView: myIsReady=%b", ready)
        }
        return if (!ready) null else {
            // Reached only when ready, so a fragment that was not ready never declares an options
            // menu.
            setHasOptionsMenu(optionsMenuEnabled)
            createView(inflater, container, savedInstanceState)
        }
    }

    abstract fun createView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?

    override fun onDestroy() {
        if (debugLogging) {
            Logger.logf(logTag, "onDestroy: myIsReady=%b", ready)
        }
        // Mirrors onCreateView: onDispose runs only if createView could have run.
        if (ready) {
            onDispose()
        }
        // Attach listeners are dropped here, while detach listeners survive until onDetach has
        // notified them.
        attachListeners.removeAll()
        super.onDestroy()
    }

    override fun onDetach() {
        // Listeners are notified first and then removed, so each is notified at most once.
        detachListeners.dispatch(this)
        detachListeners.removeAll()
        super.onDetach()
    }

    open fun onDispose() {}

    override fun onPause() {
        if (debugLogging) {
            Logger.log(logTag, "onPause")
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (debugLogging) {
            Logger.log(logTag, "onResume")
        }
    }

    override fun onStart() {
        super.onStart()
        if (debugLogging) {
            Logger.log(logTag, "onStart")
        }
    }

    override fun onStop() {
        if (debugLogging) {
            Logger.log(logTag, "onStop")
        }
        super.onStop()
    }

    companion object {
        /**
         * Shared by every BaseFragment instance and off by default.
         */
        @JvmField
        var debugLogging = false
    }
}
