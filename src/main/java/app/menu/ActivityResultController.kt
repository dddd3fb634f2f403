/*
 * Routes activity results either to a listener registered for that request code or to one default
 * request code, whose signal listeners are notified once and then dropped. Callers start an
 * activity through startForResult, startFromActivity or startFromFragment, and the host then
 * forwards its onActivityResult call here. A per-code listener stays registered until addListener
 * replaces it or clear runs. If no activity can handle the intent, the launch methods log the
 * error and show a short toast instead of failing.
 */
package app.menu

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.util.SparseArray
import android.widget.Toast
import androidx.fragment.app.Fragment
import logging.Logger
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal

/**
 * requestCode is the default code: startFromActivity and startFromFragment launch with it, and
 * results carrying it go to resultEvent.
 */
class ActivityResultController(private val requestCode: Int) {

    class ActivityResult {
        @JvmField
        var success = false
        @JvmField
        var data: Intent? = null
        @JvmField
        var extras: Array<Any?> = emptyArray()
        @JvmField
        var requestCode = 0
        @JvmField
        var resultCode = 0
    }

    /**
     * Without an argument the default request code is 50.
     */
    constructor() : this(50)

    @JvmField
    var resultEvent = Signal()
    /**
     * Keyed by request code, and put replaces any earlier listener for the same code, so each code
     * has at most one listener.
     */
    private val listeners = SparseArray<EventListener>()

    private fun handleDefault(code: Int, result: Int, data: Intent?, extras: Array<Any?>) {
        resultEvent.dispatch(newResult(code, result, data, extras))
        // listeners of the default request are notified only once
        resultEvent.removeAll()
    }

    fun clear() {
        resultEvent.removeAll()
        listeners.clear()
    }

    /**
     * Returns true when the result was handled. A per-code listener wins, even for the default
     * code. With default 50: code 7 with a listener goes to that listener, code 50 with no
     * listener goes to resultEvent, and code 8 with no listener returns false. Null extras become
     * an empty array.
     */
    fun onActivityResult(code: Int, result: Int, data: Intent?, extras: Array<Any?>? = null): Boolean {
        Logger.debugf(TAG, "onActivityResult: code=%d, result=%d, data=%s", code, result, data)
        val args = extras ?: emptyArray()
        val listener = listeners[code]
        if (null != listener) {
            listener.onEvent(newResult(code, result, data, args))
            return true
        }
        if (code != requestCode) return false
        handleDefault(code, result, data, args)
        return true
    }

    fun addListener(code: Int, listener: EventListener) {
        listeners.put(code, listener)
    }

    fun startForResult(code: Int, fragment: Fragment, intent: Intent) {
        Logger.debugf(TAG, "start: code=%d, %s", code, intent)
        try {
            fragment.startActivityForResult(intent, code)
        } catch (e: ActivityNotFoundException) {
            // The toast names the intent action when it has one, otherwise it says only "the
            // intent".
            Logger.error(e)
            Toast.makeText(
                fragment.activity, "No activity or application found to handle" +
                        if (intent.action != null) ": " + intent.action else " the intent",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Always uses the default request code, so its result reaches resultEvent unless a listener
     * was added for that code.
     */
    fun startFromActivity(activity: Activity, intent: Intent) {
        Logger.debugf(TAG, "start: code=%d, %s", requestCode, intent)
        try {
            activity.startActivityForResult(intent, requestCode)
        } catch (e: ActivityNotFoundException) {
            Logger.error(e)
            Toast.makeText(
                activity, "No activity or application found to handle" +
                        if (intent.action != null) ": " + intent.action else " the intent",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    fun startFromFragment(fragment: Fragment, intent: Intent) {
        startForResult(requestCode, fragment, intent)
    }

    companion object {
        private const val TAG = "ActivityResultController"

        private fun newResult(
            code: Int,
            result: Int,
            data: Intent?,
            extras: Array<Any?>
        ): ActivityResult {
            val activityResult = ActivityResult()
            // success is true only when the result code equals Activity.RESULT_OK. The raw code is
            // kept in resultCode for callers that need other values.
            activityResult.success = Activity.RESULT_OK == result
            activityResult.data = data
            activityResult.requestCode = code
            activityResult.extras = extras
            activityResult.resultCode = result
            return activityResult
        }
    }
}
