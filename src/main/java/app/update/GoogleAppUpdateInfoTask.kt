/*
 * Runs as an AppUpdateFlow that asks the Play Core manager for update info. On success the flow
 * wraps the result and finishes; on failure it ends through errorFinish with a localized message.
 */
package app.update

import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.gms.tasks.Task
import i18n.Strings
import rs.lib.mp.RsError
import appupdate.AppUpdateFlow

class GoogleAppUpdateInfoTask(private val appUpdate: GoogleAppUpdate) : AppUpdateFlow() {
    override fun doStart() {
        val appUpdateInfoTask: Task<AppUpdateInfo> = appUpdate.updateManager.appUpdateInfo

        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo: AppUpdateInfo ->
            setInfo(GoogleAppUpdateInfo(appUpdateInfo))
            // setInfo comes first so the info is already available when done() completes the flow.
            done()
        }

        appUpdateInfoTask.addOnFailureListener { e: Exception ->
            errorFinish(RsError("error", Strings.get("Error")))
        }
    }
}
