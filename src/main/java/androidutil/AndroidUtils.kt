/*
 * Small stateless helpers for dp-to-pixel conversion, permission rationale checks, system and
 * app-settings intents, toast durations and the edge-to-edge test, each a static function for Java
 * callers.
 */
package androidutil

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.Toast
import androidx.core.app.ActivityCompat

object DisplayUtil {
    /**
     * Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5, which rounds to 28.
     */
    @JvmStatic
    fun dpToPx(context: Context, dp: Int): Int = Math.round(dp * context.resources.displayMetrics.density)
}

object PermissionUtil {
    @JvmStatic
    fun shouldShowRationale(activity: Activity, permission: String) = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)

    /**
     * The package: URI names this app, so the settings screen opens on this app's own details
     * page.
     */
    @JvmStatic
    fun createAppSettingsIntent(activity: Activity) =
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
}

object SystemIntents {
    @JvmStatic
    fun createSettingsIntent() = Intent(Settings.ACTION_SETTINGS)

    @JvmStatic
    fun createGalleryIntent() = Intent(Intent.ACTION_PICK).setType("image/*")
}

object ToastUtil {
    @JvmStatic
    fun getDuration(isLong: Boolean) = if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
}

/**
 * isEdgeToEdge needs both the device and the app's target at SDK 35 or above; an app targeting 34
 * on an SDK 35 device gives false.
 */
object WindowUtil {
    /** Edge-to-edge is enforced from Android 15 for apps that target it. */
    @JvmStatic
    fun isEdgeToEdge(context: Context) = Build.VERSION.SDK_INT >= 35 && context.applicationInfo.targetSdkVersion >= 35
}
