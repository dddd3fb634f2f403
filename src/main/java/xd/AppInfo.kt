/*
 * Reads the installed package's version code; the long code is narrowed to Int by toInt.
 */
package xd

import android.content.Context
import app.device.util.getPackageInfoCompat
import app.device.util.getVersionCodeCompat

object AppInfo {
    @JvmStatic
    fun getVersionCode(context: Context): Int =
        context.packageManager.getPackageInfoCompat(context.packageName, 0).getVersionCodeCompat().toInt()
}
