/*
 * Loads a single landscape's thumbnail through the shared ThumbnailLoader queue. When it arrives,
 * the bitmap is run through the optional filter, optionally cut into a circle, and dispatched to
 * onBitmapReady listeners. filter and isCircular are read when the bitmap arrives, not when load
 * is called, so set them before loading.
 */
package thumbnails

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import imaging.ThumbnailFilter
import organizer.LandscapeViewItem
import rs.lib.mp.event.Signal

/** The selected landscape's icon for the action bar, optionally filtered and cut round. */
class IconThumbnailLoader(context: Context) : ThumbnailLoader(context) {
    @JvmField
    val onBitmapReady = Signal()
    var isCircular = false
    var filter: ThumbnailFilter? = null

    fun load(item: LandscapeViewItem) {
        // A null bitmap (no art and no photo) returns early, so listeners hear nothing when a load
        // fails.
        loadBitmap(item.landscapeId) { bitmap ->
            bitmap ?: return@loadBitmap
            // With no filter, the decoded bitmap passes through unchanged; the filter is also
            // given thumbSize.
            val filtered = filter?.apply(bitmap, thumbSize) ?: bitmap
            onBitmapReady.dispatch(if (isCircular) circle(filtered) else filtered)
        }
    }

    private fun circle(bitmap: Bitmap): Bitmap {
        val result = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        // The CLAMP shader paints the bitmap's own pixels inside the circle, and anti-aliasing
        // smooths its edge.
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP) }
        // The radius is half the shorter side: a 120x80 bitmap gives radius 40, centred at (60,
        // 40), and the corners of the result stay transparent.
        val r = minOf(bitmap.width, bitmap.height) / 2f
        Canvas(result).drawCircle(bitmap.width / 2f, bitmap.height / 2f, r, paint)
        return result
    }
}
