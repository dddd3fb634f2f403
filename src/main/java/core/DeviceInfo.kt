/*
 * Whether the device reports the leanback (TV) feature, read once at first access.
 */
package core

import android.content.pm.PackageManager

object DeviceInfo {
    @JvmField
    val isTv = AppServices.getContext().packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
}
