package appupdate

import android.app.Activity

/**
 * An in-app update through one store: createFlow() reads the update info, startUpdate() runs the
 * update, and install statuses go to the status receiver.
 */
abstract class AppUpdateController {
    fun interface StatusReceiver {
        fun onStatus(status: Int)
    }

    var receiver = StatusReceiver {}

    fun statusReceiver(): StatusReceiver = receiver

    abstract fun completeInstall()

    abstract fun unregisterListener()

    abstract fun createFlow(): AppUpdateFlow

    abstract fun startUpdate(appUpdateInfo: AppUpdateInfoWrapper, appUpdateType: Int, activity: Activity, requestCode: Int)

    abstract fun abortUpdate()
}
