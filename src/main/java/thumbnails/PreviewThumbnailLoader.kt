/*
 * Adds a cache of bitmaps, keyed per landscape photo, for list previews on top of ThumbnailLoader.
 * requestThumbnail sets a cached bitmap at once. Otherwise it starts one load per key, caches the
 * result and dispatches a ReadyEvent so that position gets rebound. A size change empties the
 * cache and fires onInvalidated, and dispose stops caching and drops all listeners.
 */
package thumbnails

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import organizer.LandscapeViewItem
import rs.lib.mp.event.Signal
import rs.lib.mp.pixi.Size

/** The items' previews: cached ones are shown at once, others load and then onThumbnailReady says which item to rebind. */
class PreviewThumbnailLoader(context: Context) : ThumbnailLoader(context) {
    @JvmField
    val onThumbnailReady = Signal()
    @JvmField
    val onInvalidated = Signal()
    var isActive = true
    private val cache = HashMap<String, Bitmap>()
    private val loading = HashSet<String>()

    override fun setSize(size: Size) {
        if (size == thumbSize) return
        thumbSize = size
        cache.clear()
        onInvalidated.dispatch(null)
    }

    fun requestThumbnail(position: Int, item: LandscapeViewItem, view: ImageView) {
        val key = keyOf(item.landscapeId)
        cache[key]?.let { return view.setImageBitmap(it) }
        // A key that is already loading is not queued again; a later view for it is filled when
        // the ReadyEvent causes its rebind.
        if (!loading.add(key)) return
        loadBitmap(item.landscapeId) { bitmap ->
            loading.remove(key)
            // After dispose, isActive is false, so late loads are dropped instead of cached.
            if (bitmap != null && isActive) {
                cache[key] = bitmap
                onThumbnailReady.dispatch(ReadyEvent(position, item))
            }
        }
    }

    fun dispose() {
        isActive = false
        cache.clear()
        onThumbnailReady.removeAll()
        onInvalidated.removeAll()
    }
}
