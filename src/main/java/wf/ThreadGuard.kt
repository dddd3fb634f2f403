package wf

import rs.lib.mp.task.ThreadController

object ThreadGuard {
    /** Throws unless called on the main thread. */
    @JvmStatic
    fun check() = ThreadController.main.checkThread()
}
