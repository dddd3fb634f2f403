package wf

import android.os.Looper

object ThreadGuard {
    /** Throws unless called on the main thread. */
    @JvmStatic
    fun check() {
        check(Looper.myLooper() == Looper.getMainLooper()) { "Not the main thread" }
    }
}
