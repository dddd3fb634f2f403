package androidutil

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import androidx.core.content.ContextCompat

object BitmapLoader {
    /** Draws a drawable resource into a bitmap of the given size, or else of its intrinsic one; null if it has none. */
    @JvmStatic
    @JvmOverloads
    fun load(context: Context, drawableId: Int, width: Int = 0, height: Int = 0): Bitmap? {
        val drawable = ContextCompat.getDrawable(context, drawableId) ?: return null
        val w = if (width > 0) width else drawable.intrinsicWidth
        val h = if (height > 0) height else drawable.intrinsicHeight
        if (w <= 0 || h <= 0) return null
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, w, h)
        drawable.draw(Canvas(bitmap))
        return bitmap
    }

    /** Decodes a photo file no larger than needed for the given size, halving it while it may. */
    @JvmStatic
    fun decodeFile(path: String, width: Int, height: Int): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        var sample = 1
        while (bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height) sample *= 2
        return BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
    }
}
