/*
 * Connects the Play Core in-app update manager to the app's AppUpdateController. createFlow
 * returns a GoogleAppUpdateInfoTask that fetches update info from updateManager. startUpdate
 * registers installStateListener and then launches the update flow for the given activity and
 * request code. Each install state change then reaches statusReceiver() as the raw Play Core
 * status int. The listener stays registered until unregisterListener, abortUpdate or a failed
 * launch removes it.
 */
package app.update

import android.app.Activity
import android.content.IntentSender
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import core.AppLog
import appcontext.AppContextHolder
import errorreport.ErrorReporter
import appupdate.AppUpdateController
import appupdate.AppUpdateFlow
import appupdate.AppUpdateInfoWrapper

class GoogleAppUpdate : AppUpdateController() {
    /**
     * Public so that GoogleAppUpdateInfoTask can request appUpdateInfo from the same manager.
     */
    val updateManager: AppUpdateManager = AppUpdateManagerFactory.create(AppContextHolder.instance.get().context())

    private val installStateListener: InstallStateUpdatedListener =  InstallStateUpdatedListener { state: InstallState ->
        onStateUpdate(state)
    }

    private fun onStateUpdate(state: InstallState) {
        val status : Int = state.installStatus()
        AppLog.info("GoogleAppUpdate.onStateUpdate(), state.status=" + status)

        statusReceiver().onStatus(status)
    }

    override fun completeInstall() {
        updateManager.completeUpdate()
    }

    override fun unregisterListener() {
        updateManager.unregisterListener(installStateListener)
    }

    override fun createFlow(): AppUpdateFlow {
        return GoogleAppUpdateInfoTask(this)
    }

    override fun startUpdate(appUpdateInfo: AppUpdateInfoWrapper, appUpdateType: Int, activity: Activity, requestCode: Int) {
        // Registered before the flow starts, so any state change the flow triggers reaches
        // onStateUpdate.
        updateManager.registerListener(installStateListener)
        try {
            // The cast needs info produced by GoogleAppUpdateInfoTask; any other wrapper throws
            // ClassCastException, which this catch does not handle.
            updateManager.startUpdateFlowForResult((appUpdateInfo as GoogleAppUpdateInfo).nativeInfo, appUpdateType, activity, requestCode)
        } catch (e: IntentSender.SendIntentException) {
            AppLog.info("Exception...\n" + e)
            ErrorReporter.instance.report(e)
            // A failed launch removes the listener again, leaving nothing registered.
            updateManager.unregisterListener(installStateListener)
        }
    }

    override fun abortUpdate() {
        // Reports status 20 to the receiver before the listener is removed, so the receiver learns
        // of the abort.
        statusReceiver().onStatus(20)
        updateManager.unregisterListener(installStateListener)
    }
}
