/*
 * Tracks main thread stalls. A main-looper message re-posts itself every 64 ms and keeps the
 * largest gap between its runs. check compares the time since the last run with a 5000 ms limit.
 * check does nothing until start has run, reports at most one ANR, and otherwise passes on the
 * largest delay seen.
 */
package app.profiler

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import app.device.util.HangDetectorStatistics
import app.device.util.logMessage
import kotlin.math.max

private const val HANG_TIME_TO_ANR_REPORT = 5000L

internal object AnrWatchdog {

    private val TICK_MS = 64L

    // Re-posts itself every tick; the largest gap between ticks is the longest main thread stall.
    private val handler = Handler(Looper.getMainLooper()) { message ->
        val currentTimestamp = SystemClock.elapsedRealtime()
        maxDelay = max(maxDelay, currentTimestamp - lastTickTime)
        lastTickTime = currentTimestamp
        message.target.sendEmptyMessageDelayed(0, TICK_MS)
        true
    }

    @Volatile
    private var anrReported = false
    private var running = false
    private var lastTickTime = 0L
    @Volatile
    private var maxDelay = 0L

    fun start() {
        if (running) return
        running = true
        lastTickTime = SystemClock.elapsedRealtime()
        handler.sendEmptyMessageDelayed(0, TICK_MS)
    }

    fun check() {
        if (!running) return
        val delay = SystemClock.elapsedRealtime() - lastTickTime
        // Example: if the last tick was 6000 ms ago, the delay is 6000, which is over 5000, so
        // onAnr(6000) fires once, and later checks take the else branch even while the thread
        // stays hung.
        if (delay > HANG_TIME_TO_ANR_REPORT
            && !anrReported
        ) {
            HangDetectorStatistics.onAnr(delay)
            anrReported = true
        } else {
            logMessage("No ANR spotted.")
            maxDelay = max(maxDelay, delay)
            HangDetectorStatistics.onWatchdogCheck(maxDelay)
        }
    }
}
