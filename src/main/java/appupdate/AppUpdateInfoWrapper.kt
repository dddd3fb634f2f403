package appupdate

/**
 * A store's update info in the Play library's numbering: availability 2 = update available,
 * type 0 = flexible, 1 = immediate.
 */
interface AppUpdateInfoWrapper {
    fun installStatus(): Int

    fun isUpdateTypeAllowed(appUpdateType: Int): Boolean

    fun updateAvailability(): Int
}
