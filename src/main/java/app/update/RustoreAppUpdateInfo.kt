/*
 * Wraps a RuStore AppUpdateInfo behind AppUpdateInfoWrapper, translating update availability into
 * Play Core constants so shared code compares against one set of values.
 */
package app.update

import com.google.android.play.core.install.model.UpdateAvailability
import core.AppLog
import ru.rustore.sdk.appupdate.model.AppUpdateInfo
import appupdate.AppUpdateInfoWrapper

class RustoreAppUpdateInfo(val nativeInfo: AppUpdateInfo) : AppUpdateInfoWrapper {
    override fun installStatus(): Int {
        // Returned raw, without the mapping that RustoreAppUpdate.onStateUpdate applies to
        // listener states.
        return nativeInfo.installStatus
    }

    override fun isUpdateTypeAllowed(updateType: Int): Boolean {
        // Only 0, 1 and 2 are accepted and forwarded unchanged; any other type throws instead of
        // answering false.
        val allowedType = when (updateType) {
            0 -> 0
            1 -> 1
            2 -> 2
            else -> throw IllegalArgumentException("Unknown update type: $updateType")
        }
        val result = nativeInfo.isUpdateTypeAllowed(allowedType)
        AppLog.info("isUpdateTypeAllowed($allowedType) = $result")
        return result
    }

    override fun updateAvailability(): Int {
        // For example, store value 2 becomes UPDATE_AVAILABLE; any value except 1 or 2 becomes
        // UNKNOWN.
        return when (nativeInfo.updateAvailability) {
            1 -> UpdateAvailability.UPDATE_NOT_AVAILABLE
            2 -> UpdateAvailability.UPDATE_AVAILABLE
            else -> UpdateAvailability.UNKNOWN
        }
    }
}
