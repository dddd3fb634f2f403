package app.device.util

/**
 * What the ANR watchdog saw: the ANRs reported and the longest main thread stall checked.
 */
object HangDetectorStatistics {
    @Volatile
    var anrCount = 0
        private set
    @Volatile
    var lastAnrDelay = 0L
        private set
    @Volatile
    var maxDelay = 0L
        private set

    fun onAnr(delay: Long) {
        anrCount++
        lastAnrDelay = delay
        logMessage("ANR: main thread stalled for $delay ms")
    }

    fun onWatchdogCheck(maxDelay: Long) {
        this.maxDelay = maxDelay
    }
}
