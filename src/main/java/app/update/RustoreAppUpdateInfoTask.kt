/*
 * Runs as an AppUpdateFlow that fetches RuStore update info, wraps it for the shared code and
 * finishes, or ends with an error.
 */
package app.update

import ru.rustore.sdk.appupdate.manager.RuStoreAppUpdateManager
import i18n.Strings
import rs.lib.mp.RsError
import ru.rustore.sdk.appupdate.model.AppUpdateInfo
import appupdate.AppUpdateFlow

class RustoreAppUpdateInfoTask(private val updateManager: RuStoreAppUpdateManager) : AppUpdateFlow() {
    override fun doStart() {
        updateManager.appUpdateInfo
            .addOnSuccessListener { result: AppUpdateInfo -> onInfoLoaded(result) }
            .addOnFailureListener { throwable: Throwable -> onFailure(throwable) }
    }

    private fun onInfoLoaded(nativeInfo: AppUpdateInfo) {
        setInfo(RustoreAppUpdateInfo(nativeInfo))
        done()
    }

    private fun onFailure(throwable: Throwable) {
        // Unlike the Play Core task, this keeps the throwable as the cause inside the RsError.
        errorFinish(RsError("error", throwable, Strings.get("Error")))
    }
}
