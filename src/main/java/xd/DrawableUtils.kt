/*
 * Builds tinted drawables from resources; both shortcut methods end in getTintedDrawable.
 */
package xd

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

object DrawableUtils {
    @JvmStatic
    fun getTintedDrawable(context: Context, resId: Int, color: Int): Drawable {
        // mutate keeps the tint off other drawables loaded from the same resource; a missing
        // resource throws through checkNotNull.
        val drawable = DrawableCompat.wrap(checkNotNull(ContextCompat.getDrawable(context, resId)).mutate())
        DrawableCompat.setTint(drawable, color)
        return drawable
    }

    @JvmStatic
    fun createTinted(context: Context, resId: Int, color: Int): Drawable = getTintedDrawable(context, resId, color)

    /**
     * Resolves the colour resource with the context's theme before tinting.
     */
    @JvmStatic
    fun createTintedFromColorRes(context: Context, resId: Int, colorRes: Int): Drawable =
        getTintedDrawable(context, resId, ContextCompat.getColor(context, colorRes))
}
