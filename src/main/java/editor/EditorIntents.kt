package editor

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import sky.eraser.EnumIds
import sky.eraser.SkyEraserId
import sky.eraser.SkyEraserResult

object EditorIntents {
    const val ACTION_EDIT = "yo.skyeraser.activity.ACTION_EDIT_LANDSCAPE"
    const val EXTRA_MODE = "mode"
    const val EXTRA_LANDSCAPE_ID = "landscapeId"

    /** Opens the app's own editor on the photo; options carry the mode and landscape id. */
    @JvmStatic
    fun createIntent(context: Context, uri: Uri, options: Bundle): Intent = Intent(ACTION_EDIT)
        .setPackage(context.packageName)
        .setData(uri)
        .putExtras(options)

    /** The mode says whether a new landscape was made or one was updated; an unknown mode says neither. */
    @JvmStatic
    fun parseResult(data: Intent?): SkyEraserResult {
        val result = SkyEraserResult(landscapeId = data?.getStringExtra(EXTRA_LANDSCAPE_ID))
        val mode = data?.getStringExtra(EXTRA_MODE) ?: return result
        when (runCatching { EnumIds.findById(mode) }.getOrNull()) {
            SkyEraserId.OPEN_NEW_PHOTO -> result.newLandscape = true
            SkyEraserId.EDIT_LANDSCAPE -> result.landscapeUpdated = true
            null -> {}
        }
        return result
    }
}
