/*
 * Wraps PackageManager and PackageInfo calls whose signatures changed across API levels, so
 * callers can always pass plain int flags. Newer releases get the flag-object or long form, and
 * older ones get the deprecated int form.
 */
package app.device.util

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.P
import android.os.Build.VERSION_CODES.TIRAMISU

fun PackageManager.getApplicationInfoCompat(packageName: String, flags: Int): ApplicationInfo =
    if (SDK_INT >= TIRAMISU) {
        getApplicationInfo(packageName, PackageManager.ApplicationInfoFlags.of(flags.toLong()))
    } else {
        @Suppress("DEPRECATION")
        getApplicationInfo(packageName, flags)
    }

fun PackageInfo.getVersionCodeCompat(): Long =
    if (SDK_INT >= P) longVersionCode else @Suppress("DEPRECATION") versionCode.toLong()

fun PackageManager.getPackageInfoCompat(packageName: String, flags: Int): PackageInfo =
    if (SDK_INT >= TIRAMISU) {
        getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
    } else {
        @Suppress("DEPRECATION", "NewApi") getPackageInfo(packageName, flags)
    }
