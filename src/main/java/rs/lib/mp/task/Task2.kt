/*
 * Every way of ending a task goes through finish, which takes effect only once. Any later done,
 * errorFinish or cancel is ignored, and doFinish runs before the signal's listeners. Subclasses
 * put their work in doStart and end it themselves.
 */
package rs.lib.mp.task

import rs.lib.mp.RsError
import rs.lib.mp.event.Signal

/**
 * A unit of work started once: doStart begins it, done() or errorFinish() end it, and
 * onFinishSignal then receives a TaskEvent.
 */
open class Task2 {
    @JvmField
    val onFinishSignal = Signal()
    /**
     * Always the shared main-thread controller.
     */
    val threadController: ThreadController = ThreadController.main
    var error: RsError? = null
        private set
    var isStarted = false
        private set
    var isFinished = false
        private set
    var isCancelled = false
        private set

    val isRunning: Boolean
        get() = isStarted && !isFinished

    /**
     * A cancelled task is never a success, even when it has no error.
     */
    val isSuccess: Boolean
        get() = isFinished && error == null && !isCancelled

    fun start() {
        // Starting the same task twice throws IllegalStateException.
        check(!isStarted) { "Task already started" }
        isStarted = true
        doStart()
    }

    protected open fun doStart() {}

    fun done() {
        finish()
    }

    fun errorFinish(error: RsError) {
        // Only the first ending counts: an error that arrives after done or cancel is dropped.
        if (isFinished) return
        this.error = error
        finish()
    }

    fun cancel() {
        if (isFinished) return
        // isCancelled is set before doCancel runs, and the task then finishes without an error.
        isCancelled = true
        doCancel()
        finish()
    }

    protected open fun doCancel() {}

    private fun finish() {
        if (isFinished) return
        isFinished = true
        val e = TaskEvent(this)
        doFinish(e)
        onFinishSignal.dispatch(e)
    }

    protected open fun doFinish(e: TaskEvent) {}
}
