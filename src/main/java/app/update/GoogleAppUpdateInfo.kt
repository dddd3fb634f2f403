/*
 * Wraps a Play Core AppUpdateInfo for the shared update code, forwarding each query unchanged;
 * GoogleAppUpdate.startUpdate casts back to read nativeInfo.
 */
package app.update

import com.google.android.play.core.appupdate.AppUpdateInfo
import appupdate.AppUpdateInfoWrapper

class GoogleAppUpdateInfo(val nativeInfo: AppUpdateInfo) : AppUpdateInfoWrapper {
    override fun installStatus(): Int {
        return nativeInfo.installStatus()
    }

    override fun isUpdateTypeAllowed(appUpdateType: Int): Boolean {
        return nativeInfo.isUpdateTypeAllowed(appUpdateType)
    }

    override fun updateAvailability(): Int {
        return nativeInfo.updateAvailability()
    }
}
