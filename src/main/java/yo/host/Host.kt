/*
 * Application subclass that stores itself for getInstance, sets up app services, starts the ANR
 * watchdog with a daemon timer that checks it periodically, and asks billing for purchases.
 * startAppUpdate picks the Google or RuStore update controller by build flag and fetches update
 * info. It starts a flexible update when one is available and allowed, and prompts for install
 * once the download finishes.
 */
package yo.host

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import app.profiler.AnrWatchdog
import app.update.GoogleAppUpdate
import app.update.RustoreAppUpdate
import appupdate.AppUpdateController
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import config.BuildFlags
import core.AppLog
import core.AppServices
import i18n.Strings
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
        // instance is set first so getInstance works for code run by the calls that follow.
        instance = this
        AppServices.init(this)
        AnrWatchdog.start()
        // The watchdog is checked off the main thread, where a stall can be seen.
        watchdogTimer = timer("AnrWatchdog", daemon = true, initialDelay = WATCHDOG_PERIOD_MS, period = WATCHDOG_PERIOD_MS) {
            AnrWatchdog.check()
        }
        YoModel.billingModel.requestPurchases()
    }

    fun getModel(): YoModel = YoModel

    /** Runs the app-update flow of the store the app is built for. */
    fun startAppUpdate(activity: Activity) {
        val controller = if (BuildFlags.store == BuildFlags.STORE_GOOGLE) GoogleAppUpdate() else RustoreAppUpdate()
        controller.receiver = AppUpdateController.StatusReceiver { status ->
            AppLog.info("App update status $status")
            // Only DOWNLOADED opens the prompt; every other status is just logged.
            if (status == InstallStatus.DOWNLOADED) showInstallPrompt(activity, controller)
        }
        val flow = controller.createFlow()
        flow.onFinishSignal.add {
            val info = flow.info
            // Missing info or a failed flow is only logged, and no update starts.
            if (info == null || !flow.isSuccess) {
                AppLog.info("App update info failed: ${flow.error}")
            } else if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                // Only the flexible type is ever started here, using APP_UPDATE_REQUEST_CODE.
                controller.startUpdate(info, AppUpdateType.FLEXIBLE, activity, APP_UPDATE_REQUEST_CODE)
            }
        }
        flow.start()
    }

    /** Restart installs the downloaded update; Later aborts it. */
    private fun showInstallPrompt(activity: Activity, controller: AppUpdateController) {
        // The activity may have finished during the download; no dialog is shown then.
        if (activity.isFinishing) return
        AlertDialog.Builder(activity)
            .setMessage(Strings.get("An update has been downloaded."))
            .setPositiveButton(Strings.get("Restart")) { _, _ -> controller.completeInstall() }
            .setNegativeButton(Strings.get("Later")) { _, _ -> controller.abortUpdate() }
            .show()
    }

    companion object {
        private const val WATCHDOG_PERIOD_MS = 5000L
        private const val APP_UPDATE_REQUEST_CODE = 22
        /**
         * lateinit: calling getInstance before onCreate throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var instance: Host

        @JvmStatic
        fun getInstance(): Host = instance
    }
}
