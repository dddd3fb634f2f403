/*
 * Wraps a handler on the main looper: isThread compares loopers, checkThread throws
 * IllegalStateException off the main thread, and post queues a block to run there later.
 */
package rs.lib.mp.task

import android.os.Handler
import android.os.Looper

/**
 * The main thread, on which tasks run and finish.
 */
class ThreadController {
    private val handler = Handler(Looper.getMainLooper())

    fun isThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

    fun checkThread() {
        check(isThread()) { "Not on the main thread: " + Thread.currentThread().name }
    }

    fun post(block: () -> Unit) {
        handler.post(block)
    }

    companion object {
        @JvmField
        val main = ThreadController()
    }
}
