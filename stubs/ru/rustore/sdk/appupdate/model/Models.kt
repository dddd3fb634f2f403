// Stand-in for the RuStore app-update SDK's models, which are not served here. Availability:
// 1 = no update, 2 = update available; install status: 0 = unknown, 1 = downloaded,
// 2 = downloading, 3 = failed.
package ru.rustore.sdk.appupdate.model

class AppUpdateInfo(val updateAvailability: Int, val installStatus: Int) {
    fun isUpdateTypeAllowed(appUpdateType: Int): Boolean = updateAvailability == 2 && appUpdateType in 0..2
}

class AppUpdateOptions(val appUpdateType: Int) {
    class Builder {
        private var type = 0

        fun appUpdateType(type: Int) = apply { this.type = type }

        fun build() = AppUpdateOptions(type)
    }
}

class InstallState(val installStatus: Int)
