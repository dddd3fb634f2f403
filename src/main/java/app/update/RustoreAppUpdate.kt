/*
 * Connects the RuStore update SDK to the same AppUpdateController contract as the Play Core
 * version. RuStore install states are translated into Play Core InstallStatus constants, so the
 * status receiver handles both stores alike. createFlow returns a RustoreAppUpdateInfoTask bound
 * to updateManager. startUpdate registers the listener, then builds AppUpdateOptions from the
 * update type and starts the SDK flow. abortUpdate and a failed launch remove the listener.
 */
package app.update

import android.app.Activity
import android.content.IntentSender
import com.google.android.play.core.install.model.InstallStatus
import core.AppLog
import core.AppServices
import ru.rustore.sdk.appupdate.manager.RuStoreAppUpdateManager
import ru.rustore.sdk.appupdate.listener.InstallStateUpdateListener
import ru.rustore.sdk.appupdate.manager.factory.RuStoreAppUpdateManagerFactory
import errorreport.ErrorReporter
import ru.rustore.sdk.appupdate.model.AppUpdateOptions
import ru.rustore.sdk.appupdate.model.InstallState
import appupdate.AppUpdateController
import appupdate.AppUpdateFlow
import appupdate.AppUpdateInfoWrapper

class RustoreAppUpdate : AppUpdateController() {
    private val updateManager: RuStoreAppUpdateManager = RuStoreAppUpdateManagerFactory.create(AppServices.instance.context())

    private val installStateListener: InstallStateUpdateListener = InstallStateUpdateListener { state: InstallState ->
        onStateUpdate(state)
    }

    private fun onStateUpdate(state: InstallState) {
        // Map the store's install status to the app's status codes
        val status : Int = when (state.installStatus) {
            // For example, store status 1 becomes InstallStatus.DOWNLOADED. Every value outside 1
            // to 3 becomes UNKNOWN.
            1 -> InstallStatus.DOWNLOADED
            2 -> InstallStatus.DOWNLOADING
            3 -> InstallStatus.FAILED
            else -> InstallStatus.UNKNOWN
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
        updateManager.registerListener(installStateListener)
        try {
            // Types 0, 1 and 2 are passed to the builder unchanged. Any other value throws
            // IllegalArgumentException, which the SendIntentException catch below does not handle,
            // so it propagates after registerListener has already run.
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
            // The cast needs info from RustoreAppUpdateInfoTask. This SDK call takes no activity
            // or request code, so those parameters go unused here.
            updateManager.startUpdateFlow((appUpdateInfo as RustoreAppUpdateInfo).nativeInfo, options)
        } catch (e: IntentSender.SendIntentException) {
            AppLog.info("Exception...\n$e")
            ErrorReporter.instance.report(e)
            updateManager.unregisterListener(installStateListener)
        }
    }

    override fun abortUpdate() {
        // Same abort order as the Play Core version: report status 20, then remove the listener.
        statusReceiver().onStatus(20)
        updateManager.unregisterListener(installStateListener)
    }
}
