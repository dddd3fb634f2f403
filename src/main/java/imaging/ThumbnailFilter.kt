package imaging

import android.graphics.Bitmap
import rs.lib.mp.pixi.Size

/** Crops the centre square of the image and scales it to the thumbnail size. */
class ThumbnailFilter {
    fun apply(bitmap: Bitmap, size: Size): Bitmap {
        val side = minOf(bitmap.width, bitmap.height)
        val square = Bitmap.createBitmap(bitmap, (bitmap.width - side) / 2, (bitmap.height - side) / 2, side, side)
        return Bitmap.createScaledBitmap(square, size.width, size.height, true)
    }
}
