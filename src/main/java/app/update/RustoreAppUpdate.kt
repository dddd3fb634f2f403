package app.update

import android.app.Activity
import android.content.IntentSender
import core.AppLog
import core.AppServices
import rustoremanager.RustoreUpdateManager
import rustorelistener.RustoreInstallStateListener
import rustorefactory.RustoreUpdateManagerFactory
import errorreport.ErrorReporter
import ru.rustore.sdk.appupdate.model.AppUpdateOptions
import ru.rustore.sdk.appupdate.model.InstallState
import appupdate.AppUpdateController
import appupdate.AppUpdateFlow
import appupdate.AppUpdateInfoWrapper

class RustoreAppUpdate : AppUpdateController() {
    private val updateManager: RustoreUpdateManager = RustoreUpdateManagerFactory.create(AppServices.instance.context())

    /**
     * Held in a field so register and unregister receive the same listener instance.
     */
    private val installStateListener: RustoreInstallStateListener = RustoreInstallStateListener { state: InstallState ->
        onStateUpdate(state)
    }

    private fun onStateUpdate(state: InstallState) {
        // Map the store's install status to the app's status codes
        val status : Int = when (state.installStatus) {
            1 -> 11
            2 -> 2
            3 -> 5
            else -> 0
        }
        AppLog.info("RustoreAppUpdate.onStateUpdate(), state.status=$status")
        statusReceiver().onStatus(status)
    }

    override fun completeInstall() {
        updateManager.completeUpdate()
    }

    override fun unregisterListener() {
        updateManager.unregisterListener(installStateListener)
    }

    override fun createFlow(): AppUpdateFlow {
        return RustoreAppUpdateInfoTask(updateManager)
    }

    override fun startUpdate(appUpdateInfo: AppUpdateInfoWrapper, appUpdateType: Int, activity: Activity, requestCode: Int) {
        // Registered before the update starts. It is unregistered only when SendIntentException is
        // caught.
        updateManager.registerListener(installStateListener)
        try {
            // Only types 0, 1 and 2 are accepted and passed through unchanged. Any other type
            // throws IllegalArgumentException to the caller.
            val options: AppUpdateOptions = when (appUpdateType) {
                0 -> {
                    AppUpdateOptions.Builder().appUpdateType(0).build()
                }

                1 -> {
                    AppUpdateOptions.Builder().appUpdateType(1).build()
                }

                2 -> {
                    AppUpdateOptions.Builder().appUpdateType(2).build()
                }

                else -> {
                    throw IllegalArgumentException("Unknown update type: $appUpdateType")
                }
            }
            // appUpdateInfo must be a RustoreAppUpdateInfo produced by RustoreAppUpdateInfoTask;
            // otherwise the cast throws.
            updateManager.startUpdate((appUpdateInfo as RustoreAppUpdateInfo).nativeInfo, options)
        } catch (e1: IntentSender.SendIntentException) {
            AppLog.info("Exception...\n$e1")
            ErrorReporter.instance.report(e1)
            updateManager.unregisterListener(installStateListener)
        }
    }

    override fun abortUpdate() {
        // Same order as the Play controller: status 20 is reported first, then the listener is
        // detached.
        statusReceiver().onStatus(20)
        updateManager.unregisterListener(installStateListener)
    }
}
