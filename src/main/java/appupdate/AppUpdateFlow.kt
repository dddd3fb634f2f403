package appupdate

import rs.lib.mp.task.Task2

/**
 * Reads the store's update info; on success info holds it.
 */
abstract class AppUpdateFlow : Task2() {
    private var updateInfo: AppUpdateInfoWrapper? = null

    val info: AppUpdateInfoWrapper?
        get() = updateInfo

    fun setInfo(info: AppUpdateInfoWrapper) {
        updateInfo = info
    }
}
