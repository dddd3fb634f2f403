// Stand-in for the RuStore app-update manager, which is not served here. An update is available
// only when the store offers a versionCode newer than the installed one; the store offers none
// until a test's own call sets storeVersionCode. startUpdateFlow downloads it (listeners get
// downloading, then downloaded); completeUpdate installs it.
package ru.rustore.sdk.appupdate.manager

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat
import ru.rustore.sdk.appupdate.model.AppUpdateInfo
import ru.rustore.sdk.appupdate.model.AppUpdateOptions
import ru.rustore.sdk.appupdate.model.InstallState
import ru.rustore.sdk.appupdate.listener.InstallStateUpdateListener
import ru.rustore.sdk.core.tasks.Task

class RuStoreAppUpdateManager(private val context: Context) {
    private val listeners = ArrayList<InstallStateUpdateListener>()
    private var installStatus = 0

    val appUpdateInfo: Task<AppUpdateInfo>
        get() = Task.success(AppUpdateInfo(if (storeVersionCode > installedVersionCode()) 2 else 1, installStatus))

    fun registerListener(listener: InstallStateUpdateListener) {
        if (listener !in listeners) listeners.add(listener)
    }

    fun unregisterListener(listener: InstallStateUpdateListener) {
        listeners.remove(listener)
    }

    fun startUpdateFlow(info: AppUpdateInfo, options: AppUpdateOptions) {
        check(info.isUpdateTypeAllowed(options.appUpdateType)) { "Update not available" }
        setStatus(2)
        setStatus(1)
    }

    fun completeUpdate() {
        check(installStatus == 1) { "No downloaded update" }
        installedUpdate = storeVersionCode
        installStatus = 0
    }

    private fun setStatus(status: Int) {
        installStatus = status
        ArrayList(listeners).forEach { it.onStateUpdated(InstallState(status)) }
    }

    private fun installedVersionCode(): Long = maxOf(installedUpdate,
        PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0)))

    companion object {
        /** The newest versionCode the store offers. */
        @JvmStatic
        var storeVersionCode = 0L
        /** The versionCode an update installed; 0 until one is. */
        @JvmStatic
        var installedUpdate = 0L
    }
}
