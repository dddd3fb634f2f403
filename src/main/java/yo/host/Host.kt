package yo.host

import android.app.Activity
import android.app.Application
import app.profiler.AnrWatchdog
import core.AppServices
import yo.lib.mp.model.YoModel
import java.util.Timer
import kotlin.concurrent.timer

/**
 * The application: sets up the app context, the model and the ANR watchdog.
 */
class Host : Application() {
    private var watchdogTimer: Timer? = null

    override fun onCreate() {
        super.onCreate()
        instance = this
        AppServices.init(this)
        AnrWatchdog.start()
        // The watchdog is checked off the main thread, where a stall can be seen.
        watchdogTimer = timer("AnrWatchdog", daemon = true, initialDelay = WATCHDOG_PERIOD_MS, period = WATCHDOG_PERIOD_MS) {
            AnrWatchdog.check()
        }
    }

    fun getModel(): YoModel = YoModel

    /** Runs the app-update flow of the store the app is built for. */
    fun startAppUpdate(activity: Activity) {}

    companion object {
        private const val WATCHDOG_PERIOD_MS = 5000L
        private lateinit var instance: Host

        @JvmStatic
        fun getInstance(): Host = instance
    }
}
