/*
 * Base of the thumbnail loaders. loadBitmap wraps a decode in a task for the throttled group and
 * hands the bitmap, or null, to the callback. decode tries the built-in art first, then the photo
 * for file: ids, both sized to thumbSize. keyOf lets subclasses cache per photo version.
 */
package thumbnails

import android.content.Context
import android.graphics.Bitmap
import androidutil.BitmapLoader
import organizer.LandscapeViewItem
import rs.lib.mp.pixi.Size
import rs.lib.mp.task.Task2
import rs.lib.mp.task.ThrottledTaskGroup
import yo.app.R
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.landscape.LandscapeInfo

/**
 * Loads landscape thumbnails, at most two at once: built-in landscapes from their placeholder
 * art, the user's own from their photo.
 */
abstract class ThumbnailLoader(protected val context: Context) {
    /**
     * index is the list position the load was requested for; item is the landscape shown there.
     */
    class ReadyEvent(@JvmField val index: Int, @JvmField val item: LandscapeViewItem)

    protected var thumbSize = Size(100, 100)

    open fun setSize(size: Size) {
        thumbSize = size
    }
    private val group = ThrottledTaskGroup(2)

    protected fun loadBitmap(landscapeId: String, onLoaded: (Bitmap?) -> Unit) {
        val task = object : Task2() {
            override fun doStart() {
                // If the task is already finished when the posted block runs, onLoaded is never
                // called.
                threadController.post {
                    if (!isFinished) {
                        onLoaded(decode(landscapeId))
                        // done() finishes the task after the callback has run.
                        done()
                    }
                }
            }
        }
        group.addOrQueue(task)
    }

    private fun decode(landscapeId: String): Bitmap? {
        // A built-in id is decoded from its resource and never falls through to the disk.
        artOf(landscapeId)?.let { return BitmapLoader.load(context, it, thumbSize.width, thumbSize.height) }
        // Only file: ids can have a photo folder; any other id without art gives null.
        if (!LandscapeInfo.isLocal(landscapeId)) return null
        val file = YoModel.landscapeDiskRepository.photoFile(landscapeId) ?: return null
        // The decoded photo is scaled to exactly thumbSize, so a 400x300 photo becomes 100x100 at
        // the default size and is stretched out of proportion.
        return BitmapLoader.decodeFile(file.path, thumbSize.width, thumbSize.height)?.let { Bitmap.createScaledBitmap(it, thumbSize.width, thumbSize.height, true) }
    }

    /** Cache key: a new photo of the same landscape gets a new key. */
    protected fun keyOf(landscapeId: String) =
        landscapeId + (YoModel.landscapeDiskRepository.photoFile(landscapeId)?.lastModified() ?: 0)

    companion object {
        // Ids not listed here get null from artOf.
        private val ART = mapOf(
            "native.village" to R.drawable.landscape_village,
            "native.seaside" to R.drawable.landscape_seaside,
            "native.mountains" to R.drawable.landscape_mountains,
            "native.city" to R.drawable.landscape_city,
        )

        /** The placeholder art of a built-in landscape. */
        @JvmStatic
        fun artOf(landscapeId: String): Int? = ART[landscapeId]
    }
}
